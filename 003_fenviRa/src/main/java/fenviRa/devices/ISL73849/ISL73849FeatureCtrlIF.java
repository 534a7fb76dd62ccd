package fenviRa.devices.ISL73849;

import PeldaLor.Common.Enums;
import PeldaLor.Message.ParameterMessage;

import fenviRa.CommonDefs;
import fenviRa.Util;
import fenviRa.devices.Command;
import fenviRa.devices.GUICommonStrings;
import fenviRa.devices.IFFeatureControl;
import java.awt.Image;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Feature controls for the ISL73849 block diagram. They map diagram clicks to features and
 * implement OC programming and VOUT configuration over the PMBus register interface.
 */
public class ISL73849FeatureCtrlIF implements IFFeatureControl{
    Map<String, Integer> Telemetry_Value_Map = null;
	ISL73849Eval myEval;
	ISL73849PinCtrlIF myPinCtrl;
	
	String block_diagram_file = "data\\BlockDiagramISL73849.jpg";
	
	IFFeatureControl.FeatureProperties ISL73849FeatureProperties = null;
	@Override
	public IFFeatureControl.FeatureProperties getFeatureControlProperties() {
		return ISL73849FeatureProperties;
	}

	Map<String, IFFeatureControl.IFFeatureDef> Feature_Map = null;
	@Override
	public IFFeatureControl.IFFeatureDef getIFFeature(String IFName) {
		if(Feature_Map != null)
			return Feature_Map.get(IFName);
		else return null;
	}

	@Override
	public String getBlockDiagramFileName(Object fName) {
		return block_diagram_file;
	}

	@Override
	public Image processBlockDiagramImage(String fileName) {
		Image rm = null;
		try {
			// Null is returned on failure. ImageIO.read also yields null when no reader handles
			// the file.
			rm = ImageIO.read(new File(fileName));
		} catch (Exception e) {
			Util.errMsg("Failed in openning block diagram!\n");
		}
		return rm;
	}

	@Override
	public String getFeatureNameUsingRatios(double xRatio, double yRatio) {
		String fName = null;
		if (Feature_Map != null) {
			for (String feature : Feature_Map.keySet()) {
				IFFeatureControl.IFFeatureDef featureDef = Feature_Map.get(feature);
				IFFeatureControl.Feature_Range range = featureDef.getFeatureRangeInDiagram();
				if (range == null) continue;
				// Bounds are strict, so a ratio exactly on an edge matches nothing. When ranges
				// overlap, the first match in the map's iteration order wins. Null is returned
				// when nothing matches or the map is null.
				if(xRatio > range.getXLowerBound()) {
					if(xRatio < range.getXHigherBound() &&
							yRatio > range.getYLowerBound() &&
							yRatio < range.getYHigherBound()) {
						fName = feature;
						break;
					} 
				} 
			}
		}
		return fName;
	}
	//---------------------------------------OC Programming----------------------------------------------
	
	public class ISL73849OCProg extends IFFeatureControl.IFFeatureDef{
		class ReadCommand extends Command{
			class ReadCallback implements Command.CommandCallback{
				@Override
				public Object runCallback(Object obj) {
					String rName = "OC_PROG";
					ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
					Long v = devPMBUS.getRegAccess().read_register_single(rName);
					if (v != null) {
						// OC_PROG bits 0-1 hold the OC1 index and bit 2 the OC2 index. For
						// example, a raw value of 6 (binary 110) gives OC1 index 2 and OC2 index
						// 1.
						int oc1_id = (int) (v & 3);
						int oc2_id = (int) ((v >> 2) & 1);
						
						((IFFeatureControl.IFParameterDef)parameter_map.get(strOC2)).setValue(((IFFeatureControl.IFParameterDef)parameter_map.get(strOC2)).getValueOptions()[oc2_id]);
					
						// manually reset OC1 value_options
						Object[] oc1ValOpt = new Object[ISL73849OCProg.this.OC1_value_options.length];
							for(int jj=0; jj<oc1ValOpt.length; jj++)
								oc1ValOpt[jj] = ISL73849OCProg.this.OC1_value_options[jj];
						// With OC2 at index 1 (50.0), every OC1 option is halved. Index 2 then
						// reads as 42.5 mV instead of 85.0.
						if (oc2_id == 1) {
							for(int jj=0; jj<oc1ValOpt.length; jj++) {
								oc1ValOpt[jj] = (Double)oc1ValOpt[jj]/2;
							}
						}
						((IFFeatureControl.IFParameterDef)parameter_map.get(strOC1)).setValueOptions(oc1ValOpt);
						
						((IFFeatureControl.IFParameterDef)parameter_map.get(strOC1)).setValue(oc1ValOpt[oc1_id]);

					}
					// The redraw is skipped while the GUI is itself mid-update, which avoids a
					// nested refresh.
					if (myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel() != null && 
							! currentFeature.getIsOnGUIUpdate())
						myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel().updateView();
					return CommonDefs.RETURN_VALUE.NORMAL;
				}
			}
			public ReadCommand() {
				command_name = GUICommonStrings.Feature_Command_Read;
				command_callback = new ReadCallback();
			}
		}
		class WriteCommand extends Command{
			class WriteCallback implements Command.CommandCallback{
				@Override
				public Object runCallback(Object obj) {
					// obj is parameter messages
					if(obj instanceof ParameterMessage[]) {
						Double oc1Val = 0.0;
						Double oc2Val = 0.0;
						int oc2Idx = -1;
						int oc1Idx = -1;
						ParameterMessage[] paraMsgs = (ParameterMessage[]) obj;
						for (int ii=0; ii<paraMsgs.length; ii++) {
							IFFeatureControl.IFParameterDef paraDef = (IFFeatureControl.IFParameterDef)parameter_map.get(paraMsgs[ii].Name);
							if (paraDef != null) {
								if (paraDef.getParamName().equals(strOC1)) {
									oc1Val = (Double)paraMsgs[ii].Data.getValue();
									// The lookup uses OC1's current options, which are halved or
									// not according to the OC2 setting in effect now. An OC1 value
									// from the other scale is rejected with EXCEPTION.
									oc1Idx = Util.findObjectInArray(oc1Val, paraDef.getValueOptions());
									if (oc1Idx < 0 || oc1Idx >= paraDef.getValueOptions().length)
										return CommonDefs.RETURN_VALUE.EXCEPTION;
								}
								else if (paraDef.getParamName().equals(strOC2)) {
									oc2Val = (Double)paraMsgs[ii].Data.getValue();
									oc2Idx = Util.findObjectInArray(oc2Val, paraDef.getValueOptions());
									if (oc2Idx < 0 || oc2Idx >= paraDef.getValueOptions().length)
										return CommonDefs.RETURN_VALUE.EXCEPTION;
								}								
							}
						}
						String rName = "OC_PROG";
						ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
						Long v = devPMBUS.getRegAccess().read_register_single(rName);
						if(v != null) {
							// Clears bits 0-2 and ORs in the new indexes. Only the low three bits
							// (v&7) are passed to the register write.
							v = (v >> 3) << 3;
							v = v | ((oc2Idx & 1)<< 2) | (oc1Idx & 3);
							v = Long.valueOf(devPMBUS.getRegAccess().write_register_single(rName, v&7));
							// The cached OC1 and OC2 values change only after the register write
							// returns NORMAL.
							if (v == CommonDefs.RETURN_VALUE.NORMAL) {
								((IFFeatureControl.IFParameterDef)parameter_map.get(strOC1)).setValue(((IFFeatureControl.IFParameterDef)parameter_map.get(strOC1)).getValueOptions()[oc1Idx]);
								((IFFeatureControl.IFParameterDef)parameter_map.get(strOC2)).setValue(((IFFeatureControl.IFParameterDef)parameter_map.get(strOC2)).getValueOptions()[oc2Idx]);
							}				
							return v;
						}
						return CommonDefs.RETURN_VALUE.EXCEPTION;
					} else {
						return CommonDefs.RETURN_VALUE.EXCEPTION;
					}
				}
			}
			public WriteCommand() {
				command_name = GUICommonStrings.Feature_Command_Write;
				command_callback = new WriteCallback();
			}

		}
		ReadCommand readCommand = new ReadCommand();
		WriteCommand writeCommand = new WriteCommand();
		/**
		 * Full-scale OC1 thresholds in mV. The array index equals the 2-bit OC1 field value.
		 */
		Double[] OC1_value_options = {75.0, 80.0, 85.0, 90.0};
		
		String strOC1="OC1";
		String strOC2="OC2";
		int channelNumber = -1;

		public void setChannelNumber(int id) {
			channelNumber = id;
		}

		class OC1 extends IFFeatureControl.IFParameterDef{
			@Override
			public Object read_parameter(String unit) {
				return null;
			}
			/**
			 * Change value_options based on oc2Idx
			 * @param oc2Idx selected OC2 index (0: full scale, otherwise halved)
			 * @return true if value_options were changed
			 */
			public boolean adjustValue(int oc2Idx) {
				// need to adjust value_options
				boolean rv = false;
				
				if(oc2Idx==0) {
					// Compares the first option with the full-scale 75.0 entry to tell whether the
					// list is already full scale. When nothing changes, false is returned and no
					// redraw follows.
					if(value_options[0] != OC1_value_options[0]) {
						// The position of the old value is found before rescaling so the same
						// index survives. For example, 80.0 at index 1 becomes 40.0 after halving,
						// and 40.0 becomes 80.0 on the way back.
						int oc1Idx = Util.findObjectInArray(value, value_options);
						value_options = OC1_value_options.clone();
						// If the old value is not in the old list, OC1 falls back to the first
						// option.
						if (oc1Idx < 0 || oc1Idx >= value_options.length)
							value = value_options[0];
						else 
							value = value_options[oc1Idx];
						rv = true;
					}
				} else {
					if((Double)value_options[0] != OC1_value_options[0]/2) {
						int oc1Idx = Util.findObjectInArray(value, value_options);
						// The clone is required: halving OC1_value_options in place would corrupt
						// the full-scale reference list for every later switch.
						value_options = OC1_value_options.clone();
						for(int jj=0; jj<value_options.length; jj++)
							value_options[jj] = (Double)value_options[jj] /2;
						if (oc1Idx < 0 || oc1Idx >= value_options.length)
							value = value_options[0];
						else 
							value = value_options[oc1Idx];
						rv = true;
					}
				}
				return rv;
			}

			@Override
			public int write_parameter(Object val, String unit) {
				return CommonDefs.RETURN_VALUE.EXCEPTION;
			}
			@Override
			public void regOKActionPerformed() {}
			@Override
			public void command_read_all() {}
			public OC1(String name) {
				parameter_name = name;
				// OC1 starts on the shared full-scale array. Later rescaling replaces
				// value_options and never edits that array.
				value_options = OC1_value_options;
				value = value_options[0];
				unit_options = new String[]{Enums.eUnitVolt.mVolts.toString()};
				unit = unit_options[0];
				type = IFFeatureControl.Data_Type.RW;
				group = IFFeatureControl.Data_Group.Public;
				isMonitorEnabled = false;
				isPlotEnabled = false;
			}
		}
		class OC2 extends IFFeatureControl.IFParameterDef{
			@Override
			public Object valueActionPerformed(Object o) {
				if(o instanceof Double) {
					int oc2Idx = Util.findObjectInArray(o, value_options);
					// Only index 0 or 1 is accepted. A value not in the options (-1) is only
					// logged, and nothing changes.
					switch (oc2Idx) {
						case 0:
						case 1:
							boolean rb = ((OC1)parameter_map.get(strOC1)).adjustValue(oc2Idx);
							value = value_options[oc2Idx];
							// The block diagram is redrawn only when OC1's options actually
							// changed and no GUI update is already running. Update-with-read is
							// off during the redraw and is set back to true afterwards, not to its
							// earlier value.
							if (rb && ISL73849OCProg.this.currentFeature != null && ! ISL73849OCProg.this.currentFeature.getIsOnGUIUpdate()) {
									ISL73849OCProg.this.setIsUpdateWithRead(false);
									myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel().updateView();
									ISL73849OCProg.this.setIsUpdateWithRead(true);
							}
							break;
						default:
							Util.dbgMsg("Incorrect data in OC2 selection!\n");
							break;
					}
				}
				return null;
			}

			@Override
			public Object read_parameter(String unit) {
				return null;
			}
			@Override
			public int write_parameter(Object val, String unit) {
				return CommonDefs.RETURN_VALUE.EXCEPTION;
			}
			@Override
			public void regOKActionPerformed() {}
			@Override
			public void command_read_all() {}
			public OC2(String name) {
				parameter_name = name;
				// Index 0 (100.0) means bit 2 is clear, and index 1 (50.0) means bit 2 is set.
				value_options = new Double[]{100.0, 50.0};
				value = value_options[0];
				unit_options = new String[]{Enums.eUnitVolt.mVolts.toString()};
				unit = unit_options[0];
				type = IFFeatureControl.Data_Type.RW;
				group = IFFeatureControl.Data_Group.Public;
				isMonitorEnabled = false;
				isPlotEnabled = false;
			}
		}
		public ISL73849OCProg(String name) {
			super(name);
			feature_type = IFFeatureControl.Data_Type.RW;	
			feature_group = IFFeatureControl.Data_Group.Public;
			isMonitorSupported = false;
			@SuppressWarnings("serial")
			Map<String, IFFeatureControl.IFParameterDef> new_map = new HashMap<String, IFFeatureControl.IFParameterDef>() {
				{
		        	// OC2's handler casts the strOC1 entry to OC1, so that key must always map to
		        	// an OC1 instance.
		        	put(strOC1, new OC1(strOC1));
		        	put(strOC2, new OC2(strOC2));
				}
			};
			parameter_map = new_map;
			
			command_list = new ArrayList<String>();
			command_list.add(GUICommonStrings.Feature_Command_Read);
			command_list.add(GUICommonStrings.Feature_Command_Write);

			commandCallback_map = new HashMap<String, Command>();
			commandCallback_map.put(GUICommonStrings.Feature_Command_Read, readCommand);	
			commandCallback_map.put(GUICommonStrings.Feature_Command_Write, writeCommand);	
		}
	}
    

    //---------------------------------------------------VOUTConfig-----------------------------------------------------
    public class ISL73849VOutConfig extends IFFeatureControl.IFFeatureDef {
        
        class ReadCommand extends Command {
            class ReadCallback implements Command.CommandCallback {
                @Override
                public Object runCallback(Object obj) {
                    // Reading is delegated to readRunCallback, and the redraw follows the same
                    // GUI-update rule as OC programming.
                    Object ob = readRunCallback(obj);
                    if (myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel() != null &&    
                            ! currentFeature.getIsOnGUIUpdate())
                        myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel().updateView();                    
                    return ob;
                }
            }

            public ReadCommand() {
                command_name = GUICommonStrings.Feature_Command_Read;
                command_callback = new ReadCallback();
            }
        }

        class WriteCommand extends Command {
            class WriteCallback implements Command.CommandCallback {
                @Override
                public Object runCallback(Object obj) {
                    // obj is parameter messages
                    if(obj instanceof ParameterMessage[]) {
                        ParameterMessage[] paraMsgs = (ParameterMessage[]) obj;
                        
                        ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) 
                                myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                        if (devPMBUS == null)   return CommonDefs.RETURN_VALUE.EXCEPTION;
                        // adjust LIMIT before normal process
                        int OV_idx = Util.findStringInParameterMessageNames("VOUT_OV_LIMIT", paraMsgs);
                        int UV_idx = Util.findStringInParameterMessageNames("VOUT_UV_LIMIT", paraMsgs);
                        // The limits are written only after bits 0-1 of OPERATION read back as 0.
                        // If they were 2, this code clears them first and restores them
                        // afterwards.
                        if(OV_idx >= 0 || UV_idx >= 0) {
                            // turn the output off through OPERATION before changing the limits
                            Long op;
                            int orig_op = -1;
                            op = devPMBUS.getRegAccess().read_register_single("OPERATION");
                            if(op == null) {
                                Util.dbgMsg("Failed in write_parameter for VOUTConfig.\n");
                                return CommonDefs.RETURN_VALUE.EXCEPTION;
                            } else if ((op & 0x3) == 2) {
                                orig_op = 2;
                                op = Long.valueOf(0);
                                devPMBUS.getRegAccess().write_register_single("OPERATION", op);
                            }
                            op = devPMBUS.getRegAccess().read_register_single("OPERATION");
                            // Any other nonzero setting, or a readback failure, aborts with
                            // EXCEPTION. In that case the cleared value 2 is written back if this
                            // code cleared it.
                            if(op == null || (op & 0x3) != 0) {
                                Util.dbgMsg("Failed in write_parameter for VOUTConfig.\n");
                                if (orig_op == 2) {
                                    devPMBUS.getRegAccess().write_register_single("OPERATION", orig_op);
                                }
                                return CommonDefs.RETURN_VALUE.EXCEPTION;
                            }
                            // write OV first
                            if (OV_idx >= 0) {
                                IFFeatureControl.IFParameterDef para_LIMIT = (IFFeatureControl.IFParameterDef)parameter_map.get("VOUT_OV_LIMIT");
                                int iv = Util.findObjectInArray(paraMsgs[OV_idx].Data.getValue(), para_LIMIT.getValueOptions());
                                // The option index, masked to three bits, is passed as the value,
                                // and the register name is passed in the unit argument.
                                para_LIMIT.write_parameter(iv & 0x07, "VOUT_OV_LIMIT");
                            }
                            if (UV_idx >= 0) {
                                IFFeatureControl.IFParameterDef para_LIMIT = (IFFeatureControl.IFParameterDef)parameter_map.get("VOUT_UV_LIMIT");
                                int iv = Util.findObjectInArray(paraMsgs[UV_idx].Data.getValue(), para_LIMIT.getValueOptions());
                                para_LIMIT.write_parameter(iv & 0x07, "VOUT_UV_LIMIT");
                            }
                            if(orig_op==2) {
                                int rv = devPMBUS.getRegAccess().write_register_single("OPERATION", orig_op);
                                if (rv < CommonDefs.RETURN_VALUE.NORMAL) {
                                    Util.dbgMsg("Failed in write_parameter for VOUTConfig.\n");
                                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                                }
                            }
                        }  
                        // OV and UV are skipped here because they were handled above, and
                        // read-only parameters are never written. The first non-NORMAL result is
                        // returned, and the remaining messages are not written.
                        for (int ii=0; ii<paraMsgs.length; ii++) {
                            IFFeatureControl.IFParameterDef paraDef = (IFFeatureControl.IFParameterDef)parameter_map.get(paraMsgs[ii].Name);
                            if (paraDef != null && !paraMsgs[ii].Name.equals("VOUT_OV_LIMIT") && !paraMsgs[ii].Name.equals("VOUT_UV_LIMIT") && !paraDef.getParameterType().equals(IFFeatureControl.Data_Type.RO)) {
                                String unitValue = null;
                                if(paraMsgs[ii].Unit != null)
                                    unitValue = (String)paraMsgs[ii].Unit.getValue();
                                int rv = paraDef.write_parameter(paraMsgs[ii].Data.getValue(), unitValue);
                                if(rv != CommonDefs.RETURN_VALUE.NORMAL)
                                    return rv;
                            }
                        }
                    } 
                    // Returned both after a full successful pass and when obj is not a
                    // ParameterMessage array.
                    return null;
                }
            }

            public WriteCommand() {
                command_name = GUICommonStrings.Feature_Command_Write;
                command_callback = new WriteCallback();
            }

        }

        ReadCommand readCommand = new ReadCommand();
        WriteCommand writeCommand = new WriteCommand();
        
        class VOUTCommand extends IFFeatureControl.IFParameterDef {
            
            public VOUTCommand(String name) {
                parameter_name = name;
                value = 0.000;
                value_options = null;
                unit_options = Enums.eUnitVolt.toStringArray();
                unit = Enums.eUnitVolt.Volts.toString();
                type = IFFeatureControl.Data_Type.RW;
                group = IFFeatureControl.Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled = false;
                
            }

            @Override
            public Object read_parameter(String rUnit) {
                String rName = "VOUT_COMMAND";
                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) 
                        myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");

                Long v = devPMBUS.getRegAccess().read_register_single(rName);
                // convert to Volts
                if (v != null) {
                    // Only the low 8 bits count, at 8 mV per step. A raw 125 gives 1.000 V.
                    v = v & 0xFF;
                    double vVolts = v * 0.008;
                    // The cached value follows the parameter's own unit. The return value follows
                    // rUnit. An unknown rUnit still updates the cache but returns null.
                    if (unit.equals(Enums.eUnitVolt.Volts.toString())) {
                        value = vVolts;
                    } else if (unit.equals(Enums.eUnitVolt.mVolts.toString())) {
                        value = vVolts * 1000;
                    }
                    
                    if (rUnit.equals(Enums.eUnitVolt.Volts.toString())) {
                        return vVolts;
                    } else if (rUnit.equals(Enums.eUnitVolt.mVolts.toString())) {
                        return vVolts * 1000;
                    } else {
                        return null;
                    }                    
                } else
                    return null;
            }

            @Override
            public int write_parameter(Object val, String rUnit) {
                String rName = "VOUT_COMMAND";
                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) 
                        myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");

                if(val == null) {
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                }
                try {
                    double vVolts = (Double)val;
                    // An mV input is scaled to volts first; any unit other than V or mV is
                    // rejected.
                    if (rUnit.equals(Enums.eUnitVolt.mVolts.toString())) {
                        vVolts /= 1000;
                    } else if (! rUnit.equals(Enums.eUnitVolt.Volts.toString())){
                        Util.dbgMsg("Failed in write_parameter for VOUT_COMMAND.\n");
                        return CommonDefs.RETURN_VALUE.EXCEPTION;
                    }
                    
                    // The request is clamped to 0-1.2 V, which is at most about 150 steps of 8 mV.
                    if(vVolts < 0) vVolts = 0.0;
                    if(vVolts > 1.200) vVolts = 1.200;
                    
                    // The cast truncates toward zero. For example, 0.5 V gives 62 steps, which is
                    // 0.496 V on the device.
                    long iv = (int)(vVolts / 0.008);
                    int v = devPMBUS.getRegAccess().write_register_single(rName, iv);
                    if (v == CommonDefs.RETURN_VALUE.NORMAL) {
                        if (unit.equals(Enums.eUnitVolt.Volts.toString())) {
                            // The clamped requested voltage is cached, not the truncated step
                            // value.
                            value = vVolts;
                        } else if (unit.equals(Enums.eUnitVolt.mVolts.toString())) {
                            value = vVolts * 1000;
                        } 
                    } 
                    
                } catch (Exception e) {
                    Util.dbgMsg("Failed in write_parameter for VOUT_COMMAND.\n");
                }                
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            @Override
            public void regOKActionPerformed() {
            }

            @Override
            public void command_read_all() {
            }
        }

    }

}
