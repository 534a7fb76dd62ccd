package fenviRa.devices.ISL73849;

import PeldaLor.Common.Enums;
import PeldaLor.Message.ParameterMessage;

import fenviRa.CommonDefs;
import fenviRa.Util;
import fenviRa.devices.Command;
import fenviRa.devices.GUICommonStrings;
import fenviRa.devices.IFFeatureControl;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Feature definitions for the ISL73849, each reading and writing through the "PMBus:Commands"
 * device.
 */
public class ISL73849FeatureCtrlIF implements IFFeatureControl {
	/**
	 * Maps telemetry read names to the code written to TELEMETRY_REQ. It is null until set, and
	 * VDroop uses it with no check.
	 */
	Map<String, Integer> Telemetry_Value_Map = null;
	ISL73849Eval myEval;
	
	
	/**
	 * Read-only status feature whose only command is Read.
	 */
	public class ISL73849PWMStatus extends IFFeatureDef {
		ReadCommand readCommand = new ReadCommand();
		
                class VDroop extends IFParameterDef {
    		@Override
    		public Object read_parameter(String rUnit) {
    			String rName="READ_VDROOP";
    		   	ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS=(ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
    			// The telemetry code for this reading must be requested before READ_VDROOP is
    			// read. Telemetry_Value_Map must hold READ_VDROOP by then.
    			int rv = devPMBUS.getRegAccess().write_register_single("TELEMETRY_REQ", Telemetry_Value_Map.get(rName));
    			if(rv<CommonDefs.RETURN_VALUE.NORMAL) {
    				return null;
    			}
    			
    			// Example: a raw value of 0x4F4 keeps 0x0F4 = 244, which is 122 mV, or 0.122 V.
    			long v = devPMBUS.getRegAccess().read_register_single(rName);
    			// Keep the 10-bit reading
    			v &= 0x3FFL;
                        
                        // 0.5 mV per LSB
                        double vVolts = ((double)v) * 0.5 / 1000.0;
    			// value is refreshed only when the selected unit is Volts. Otherwise the previous
    			// value stays, and that is what gets recorded below.
    			if( unit.equals(Enums.eUnitVolt.Volts.toString())) {
                            this.value = vVolts;
                        }
                        
    			// While a recording runs, each read adds one sample. It is stamped with the host
    			// time in milliseconds when time stamps are enabled.
    			if(isOnRecording && (!(isRecFinished))) {
                            if(this.getParamDataBuffer().getIsTimeStampEnable()) {
                                    Long ts = System.currentTimeMillis(); 
                                    this.getParamDataBuffer().addSamples(this.value, ts);
                            } else {
                                    this.getParamDataBuffer().addSamples(this.value, null);
                            }
                        }
                        
    			// Any unit other than Volts returns null, even though the read and the recording
    			// have already taken place.
    			if(rUnit.equals(Enums.eUnitVolt.Volts.toString()))
    				return vVolts;
     			
    			return null;
    		}

                @Override
    		public int write_parameter(Object val, String rUnit) {
    			return CommonDefs.RETURN_VALUE.EXCEPTION;
    		}

             	@Override
        		public void regOKActionPerformed() {
        		}

             	@Override
        		public void command_read_all() {
        		}
     			
    			public VDroop(String name) {
    				this.parameter_name=name;
    				this.value=0.0;
    				this.value_options=null;
    				this.unit_options= new String[]{Enums.eUnitVolt.Volts.toString()};
    				this.unit=this.unit_options[0];
    				this.type=Data_Type.RO;
    				this.group=Data_Group.Public;
    				this.isMonitorEnabled = true;
    				this.isPlotEnabled = true;
    			} 
    	};        

        String strVIn = "VIn";
        String strVOut = "Vout";
        String strIOut = "IOut";
        String strTemperature = "Temperature";
        String strFrequency = "Frequency";
        String strVRef = "VRef";
        String strVFBP = "VFBP";
        String strVFBN = "VFBN";
        String strISEN1 = "ISEN1";
        String strISEN2 = "ISEN2";
        String strVDroop = "VDRoop";
       
        int channelNumber = -1; 
        public void setChannelNumber(int id) {
        	channelNumber = id;
        }
        
		public ISL73849PWMStatus(String name) {
			super(name);
			feature_type=IFFeatureControl.Data_Type.RO;
			feature_group=IFFeatureControl.Data_Group.Public;
			isMonitorSupported=true;
			isPlotSupported=true;
			// LinkedHashMap keeps the parameters in the order they are put here.
			parameter_map=new LinkedHashMap<String, IFParameterDef>() {{
                                put(strVIn, new VIn(strVIn));
				put(strVOut, new VOut(strVOut));
                                put(strIOut, new IOut(strIOut));
				put(strTemperature,new Temperature(strTemperature));
				put(strFrequency,new Frequency(strFrequency));
				put(strVRef,new VRef(strVRef));
                                put(strVFBP,new VFBP(strVFBP));
                                put(strVFBN,new VFBN(strVFBN));
                                put(strISEN1,new ISEN1(strISEN1));
                                put(strISEN2,new ISEN2(strISEN2));
                                put(strVDroop,new VDroop(strVDroop));
			}};
			command_list=new ArrayList<String>();
			command_list.add(GUICommonStrings.Feature_Command_Read);
			commandCallback_map=new HashMap<>();        
			commandCallback_map.put(GUICommonStrings.Feature_Command_Read, readCommand);
		}
	}
	
	/**
	 * Writable PWM settings. Changes to the PWM enable and the soft-start rate are made with the
	 * PWM switched off.
	 */
	public class ISL73849PWMConfig extends IFFeatureDef {
		ReadCommand readCommand = new ReadCommand();
		WriteCommand writeCommand = new WriteCommand();
		
		class ReadCommand extends Command {
			class ReadCallback implements Command.CommandCallback {
				public Object runCallback(Object obj) {
		    			Object ob=readRunCallback(obj);
		    			// The block diagram is redrawn only when the panel exists and the current
		    			// feature is not already in a GUI update.
		    			if(myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel()!=null)
		    				if(!currentFeature.getIsOnGUIUpdate())
		    					myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel().updateView();
		    			return ob;			
				}
			}
			public ReadCommand() {
				command_name=GUICommonStrings.Feature_Command_Read;
				command_callback=new ReadCallback();
			}
		}

	    class WriteCommand extends Command {
	    	class WriteCallback implements CommandCallback {
	    		@Override
	    		public Object runCallback(Object obj) {
	    			// Only a ParameterMessage array is handled. Both parameters are optional and
	    			// are matched by display name.
	    			if(obj instanceof ParameterMessage[]) {
	    				ParameterMessage [] paraMsgs =(ParameterMessage[]) obj;
	    			   	ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS=(ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
		    			if(devPMBUS==null) {
		    				return CommonDefs.RETURN_VALUE.EXCEPTION;
		    			}
	    				// switch off the pwm before writing the enables
	    				int PN_idx = Util.findStringInParameterMessageNames(strPWMEnable, paraMsgs);
	    				int SS_idx = Util.findStringInParameterMessageNames(strSSConfig, paraMsgs);
	    				// OPERATION is touched only if the message carries the PWM enable or the
	    				// soft-start rate.
	    				if( (PN_idx>=0) || ( SS_idx>=0 ) ) {
	    					int orig_op = -1;										
			    			Long op=(Long)devPMBUS.getRegAccess().read_register_single("OPERATION");
			    			if(op==null) {
						    	Util.dbgMsg("Failed in write_parameter for PWMConfig.\n");
			    				return CommonDefs.RETURN_VALUE.EXCEPTION;
			    			}
		    				// Only bits [1:0] equal to 2 count as running here. In that case the
		    				// PWM is stopped by writing 0, and orig_op records that it must be
		    				// turned back on. Any other setting is left as it is.
		    				if((op&3)==2) {
		    					orig_op = 2;
		    					op = 0L;
		    					devPMBUS.getRegAccess().write_register_single("OPERATION", op);
		    				}
			    			// This re-read makes the enable and soft-start writes happen only
			    			// while OPERATION bits [1:0] read 0. If the original bits were 1 or 3,
			    			// this check fails and nothing is written.
			    			op=(Long)devPMBUS.getRegAccess().read_register_single("OPERATION");
			    			if(op==null || (op&3)!=0) {
						    	Util.dbgMsg("Failed in write_parameter for PWMConfig.\n");
	    						if(orig_op == 2) {
	    							//restore original operation
	    							devPMBUS.getRegAccess().write_register_single("OPERATION", orig_op);
	    						}
			    				return CommonDefs.RETURN_VALUE.EXCEPTION;
			    			}


		    				if(PN_idx>=0) {
		    					// Write EN_PWM_PH register
			    				IFParameterDef para_LIMIT = (IFParameterDef) parameter_map.get(strPWMEnable);
			    				// The register code is the position of the chosen text in the
			    				// value options, so "PWM2 Only" is written as 2.
			    				int iv = Util.findObjectInArray(paraMsgs[PN_idx].Data.getValue(), para_LIMIT.getValueOptions());
			    				if(iv>=0) {
				    				iv=devPMBUS.getRegAccess().write_register_single("EN_PWM_PH", iv);
				    				if(iv<CommonDefs.RETURN_VALUE.NORMAL) {
				    					Util.dbgMsg("Failed in WriteCommand for PWM Config.\n");
		    						}
			    				} else {
			    					Util.dbgMsg("Failed in WriteCommand for PWM Config.\n");	    					
			    				}
		    				}
	    				
		    				if(SS_idx>=0) {
		    					// Write SS_CONFIG register
			    				IFParameterDef para_LIMIT = (IFParameterDef) parameter_map.get(strSSConfig);
			    				// Same rule as above: a soft-start rate of 8 is at position 3 of
			    				// {1, 2, 4, 8, 16, 32}, so 3 is written, not 8.
			    				int iv = Util.findObjectInArray(paraMsgs[SS_idx].Data.getValue() , para_LIMIT.getValueOptions());
			    				if(iv>=0) {
				    				iv=devPMBUS.getRegAccess().write_register_single("SS_CONFIG", iv);
				    				if(iv<CommonDefs.RETURN_VALUE.NORMAL) {
				    					Util.dbgMsg("Failed in WriteCommand for PWM Config.\n");
		    						}
			    				} else {
			    					Util.dbgMsg("Failed in WriteCommand for PWM Config.\n");	    					
			    				}
		    				}
		    			
		    				// This runs only after both writes were tried. The restore writes the
		    				// whole register as 2, not the value read at the start.
		    				if(orig_op == 2) {
		    					//restore original operation
		    					int rv=devPMBUS.getRegAccess().write_register_single("OPERATION", orig_op);
		    					if(rv<CommonDefs.RETURN_VALUE.NORMAL) {
		    						Util.dbgMsg("Failed in write_parameter for PWMConfig.\n");
		    						return CommonDefs.RETURN_VALUE.EXCEPTION;
		    					}
		    				}
	    				}
	    			}
	    			// Only OPERATION failures give EXCEPTION. A failed register write or an
	    			// unmatched option is only logged and still ends here with NORMAL. Input that
	    			// is not a ParameterMessage array also returns NORMAL without touching the
	    			// device.
	    			return CommonDefs.RETURN_VALUE.NORMAL;
	    		}
	    	}
	    	public WriteCommand () {
	   			this.command_name = GUICommonStrings.Feature_Command_Write; //IFDevice command string
	   			command_callback = new WriteCallback();
	    	}
	    }
	    
		class PWMEnable extends IFParameterDef {
		
			@Override
			public Object read_parameter(String rUnit) {
				String rName="EN_PWM_PH";
			   	ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS=(ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
	     	    Long v=(Long)devPMBUS.getRegAccess().read_register_single(rName);
	    	    if(v!=null) {
	    	    	// Bits [1:0] index the four options, so a register value of 3 reads as "Both
	    	    	// ON".
	    	    	v&=3;
	    		    value=value_options[v.intValue()];
	    		    return value;
	    	    }
	    	    return null;
			}

	    	@Override
				public int write_parameter(Object val, String rUnit) {
				String rName="EN_PWM_PH";
				ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS=(ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                if(val!=null && devPMBUS!=null) {
                     try {  
                     	// switch it off if it is already enabled

		    			int orig_op = -1;
		    			Long op=(Long)devPMBUS.getRegAccess().read_register_single("OPERATION");
		    			if(op==null) {
					    	Util.dbgMsg("Failed in write_parameter for PWM_ENABLE.\n");
		    				return CommonDefs.RETURN_VALUE.EXCEPTION;
		    			}
	    				if((op&3)==2) {
	    					orig_op = 2;
	    					op = 0L;
	    					devPMBUS.getRegAccess().write_register_single("OPERATION", op);
	    				}
		    			op=(Long)devPMBUS.getRegAccess().read_register_single("OPERATION");
		    			if(op==null || (op&3)!=0) {
					    	Util.dbgMsg("Failed in write_parameter for PWM_ENABLE.\n");
    						if(orig_op == 2) {
    							//restore original operation
    							devPMBUS.getRegAccess().write_register_single("OPERATION", orig_op);
    						}
		    				return CommonDefs.RETURN_VALUE.EXCEPTION;
		    			}


		    			int iv= Util.findObjectInArray(val,value_options);
                        if(iv>=0 && iv<value_options.length) {
                     	  // The result of the register write is returned, and the result of
                     	  // restoring OPERATION is ignored. this.value changes only on NORMAL.
                     	  int v=(int) devPMBUS.getRegAccess().write_register_single(rName, iv);
                     	  if(v==CommonDefs.RETURN_VALUE.NORMAL) {
                     		 this.value=value_options[iv];
                          }
                          if(orig_op == 2) {
                        	  //restore original operation
                        	  devPMBUS.getRegAccess().write_register_single("OPERATION", orig_op);
                          }
                          return v;
                     	}
                        else {
			    	    	Util.dbgMsg("Failed in write_parameter for PWM_ENABLE. Wrong index found.\n");
  						if(orig_op == 2) {
  							//restore original operation
  							devPMBUS.getRegAccess().write_register_single("OPERATION", orig_op);
  						}
		    				return CommonDefs.RETURN_VALUE.EXCEPTION;
                     	}
                     } catch(Exception e) {
		    			Util.dbgMsg("Failed in write_parameter for PWM_ENABLE.\n");
		    			return CommonDefs.RETURN_VALUE.EXCEPTION;
                     }
                }
                // Reached when val is null or the PMBus device is missing.
                return CommonDefs.RETURN_VALUE.EXCEPTION;
			}

    		@Override
    		public void regOKActionPerformed() {
    		}

    		@Override
    		public void command_read_all() {
    		}
			
			public PWMEnable(String name) {
				this.parameter_name=name;
				this.value_options= new String[] {"Both OFF", "PWM1 Only", "PWM2 Only", "Both ON"};
				this.value=this.value_options[0];
				this.unit_options=null;
				this.type=Data_Type.RW;
				this.group=Data_Group.Public;
				this.isMonitorEnabled = false;
				this.isPlotEnabled = false;
			}
		};
		class SSConfig extends IFParameterDef {
		
			@Override
			public Object read_parameter(String rUnit) {
				String rName="SS_CONFIG";
			   	ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS=(ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
	     	    Long v=(Long)devPMBUS.getRegAccess().read_register_single(rName);
	    	    if(v!=null) {
	    	    	// Bits [2:0] index the six options, so a register value of 3 reads as 8.
	    	    	v&=7;
	    		    value=value_options[v.intValue()];
	    		    return value;
	    	    }
	    	    return null;
			}

	    	@Override
				public int write_parameter(Object val, String rUnit) {
				String rName="SS_CONFIG";
				ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS=(ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                if(val!=null && devPMBUS!=null) {
                     try {  
                     	// switch it off if it is already enabled

		    			int orig_op = -1;
		    			Long op=(Long)devPMBUS.getRegAccess().read_register_single("OPERATION");
		    			if(op==null) {
					    	Util.dbgMsg("Failed in write_parameter for SS_CONFIG.\n");
		    				return CommonDefs.RETURN_VALUE.EXCEPTION;
		    			}
	    				if((op&3)==2) {
	    					orig_op = 2;
	    					op = 0L;
	    					devPMBUS.getRegAccess().write_register_single("OPERATION", op);
	    				}
		    			op=(Long)devPMBUS.getRegAccess().read_register_single("OPERATION");
		    			if(op==null || (op&3)!=0) {
					    	Util.dbgMsg("Failed in write_parameter for SS_CONFIG.\n");
    						if(orig_op == 2) {
    							//restore original operation
    							devPMBUS.getRegAccess().write_register_single("OPERATION", orig_op);
    						}
		    				return CommonDefs.RETURN_VALUE.EXCEPTION;
		    			}


		    			int iv= Util.findObjectInArray(val,value_options);
                        if(iv>=0 && iv<value_options.length) {
                     	  int v=(int) devPMBUS.getRegAccess().write_register_single(rName, iv);
                     	  if(v==CommonDefs.RETURN_VALUE.NORMAL) {
                     		 this.value=value_options[iv];
                          }
                          if(orig_op == 2) {
                        	  //restore original operation
                        	  devPMBUS.getRegAccess().write_register_single("OPERATION", orig_op);
                          }
                          return v;
                     	}
                        else {
			    	    	Util.dbgMsg("Failed in write_parameter for SS_CONFIG. Wrong index found.\n");
  						if(orig_op == 2) {
  							//restore original operation
  							devPMBUS.getRegAccess().write_register_single("OPERATION", orig_op);
  						}
		    				return CommonDefs.RETURN_VALUE.EXCEPTION;
                     	}
                     } catch(Exception e) {
		    			Util.dbgMsg("Failed in write_parameter for SS_CONFIG.\n");
		    			return CommonDefs.RETURN_VALUE.EXCEPTION;
                     }
                }
                return CommonDefs.RETURN_VALUE.EXCEPTION;
			}

    		@Override
    		public void regOKActionPerformed() {
    		}

    		@Override
    		public void command_read_all() {
    		}
			
			public SSConfig(String name) {
				this.parameter_name=name;
				this.value_options= new Integer[] {1, 2, 4, 8, 16, 32};
				// The default shown before the first read is 8, at position 3.
				this.value=this.value_options[3];
				this.unit_options=null;
				this.type=Data_Type.RW;
				this.group=Data_Group.Public;
				this.isMonitorEnabled = false;
				this.isPlotEnabled = false;
			}
		};
		
        String strPWMEnable = "PWM Enable";
        String strSSConfig = "Soft Start Rate";
        
        int channelNumber = -1; 
        public void setChannelNumber(int id) {
        	channelNumber = id;
        }
        
		public ISL73849PWMConfig(String name) {
			super(name);
			feature_type=IFFeatureControl.Data_Type.RW;
			feature_group=IFFeatureControl.Data_Group.Public;
			isMonitorSupported=false;
			// This is a plain HashMap, so parameter order does not follow the order of the puts.
			parameter_map=new HashMap<String, IFParameterDef>() {{
                                put(strPWMEnable, new PWMEnable(strPWMEnable));
				put(strSSConfig, new SSConfig(strSSConfig));
			}};
			command_list=new ArrayList<String>();
			command_list.add(GUICommonStrings.Feature_Command_Read);
			command_list.add(GUICommonStrings.Feature_Command_Write);
			commandCallback_map=new HashMap<>();
			commandCallback_map.put(GUICommonStrings.Feature_Command_Read, readCommand);
			commandCallback_map.put(GUICommonStrings.Feature_Command_Write, writeCommand);        
		}
	}
	

	/**
	 * Writable ADC settings. Writes go through the generic writeRunCallback.
	 */
	public class ISL73849ADCConfig extends IFFeatureDef {
		ReadCommand readCommand = new ReadCommand();
		WriteCommand writeCommand = new WriteCommand();
		
		class ReadCommand extends Command {
			class ReadCallback implements Command.CommandCallback {
				public Object runCallback(Object obj) {
		    			Object o=readRunCallback(obj);
		    			if(myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel()!=null)
		    				if(!currentFeature.getIsOnGUIUpdate())
		    					myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel().updateView();
		    			return o;			
				}
			}
			public ReadCommand() {
				command_name=GUICommonStrings.Feature_Command_Read;
				command_callback=new ReadCallback();
			}
		}

	    class WriteCommand extends Command {
	    	class WriteCallback implements CommandCallback {
	    		@Override
	    		public Object runCallback(Object obj) {
	    			return writeRunCallback(obj);
	    		}
	    	}
	    	public WriteCommand () {
	   			this.command_name = GUICommonStrings.Feature_Command_Write; //IFDevice command string
	   			command_callback = new WriteCallback();
	    	}
	    }
	    
    	class ACQTime extends IFParameterDef {
		
			@Override
			public Object read_parameter(String unit) {
			    String rName="READ_ACQTIME";
	         	ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS=(ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
	         	Long v=(Long)devPMBUS.getRegAccess().read_register_single(rName);
                if(v!=null) {
                	// value keeps the masked Long, while the caller gets an int in 0..255.
                	value=v&255; 
	    		return (int)(v&255);
                }
                return null;
			}

    	    @Override
			public int write_parameter(Object val, String unit) {
				 // The same register name is used for both reading and writing.
				 String rName="READ_ACQTIME";
                 ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS=(ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                 if(val==null)
		    		return CommonDefs.RETURN_VALUE.EXCEPTION;
                 // val must be an Integer, or the cast throws outside any catch. Only the low 8
                 // bits are written, so 300 becomes 44.
                 long iv=255&(int)val;
                 int v=(int) devPMBUS.getRegAccess().write_register_single(rName,iv);
                 if(v==CommonDefs.RETURN_VALUE.NORMAL) {
                       	this.value=iv;
                 }
                 // NORMAL is returned whatever the write gave. value is updated only when the
                 // write succeeded.
                 return CommonDefs.RETURN_VALUE.NORMAL;
			}

    		@Override
    		public void regOKActionPerformed() {
    		}

    		@Override
    		public void command_read_all() {
    		}
			
			public ACQTime(String name) {
				this.parameter_name=name;
				this.value=40;
				this.value_options = null;
				this.unit_options=null;
				this.type=Data_Type.RW;
				this.group=Data_Group.Public;
				this.isMonitorEnabled = false;
				this.isPlotEnabled = false;
			}
		};
		
        String strACQTime = "ADC ACQ Time";
        
        int channelNumber = -1; 
        public void setChannelNumber(int id) {
        	channelNumber = id;
        }
        
		public ISL73849ADCConfig(String name) {
			super(name);
			feature_type=IFFeatureControl.Data_Type.RW;
			feature_group=IFFeatureControl.Data_Group.Public;
			isMonitorSupported=false;
			parameter_map=new HashMap<String, IFParameterDef>() {{
				put(strACQTime, new ACQTime(strACQTime));
			}};
			command_list=new ArrayList<String>();
			command_list.add(GUICommonStrings.Feature_Command_Read);
			command_list.add(GUICommonStrings.Feature_Command_Write);
			commandCallback_map=new HashMap<>();        
			commandCallback_map.put(GUICommonStrings.Feature_Command_Read, readCommand);
			commandCallback_map.put(GUICommonStrings.Feature_Command_Write, writeCommand);
		}
	}
}
