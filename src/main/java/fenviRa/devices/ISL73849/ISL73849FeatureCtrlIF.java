/*
 * Builds the GUI tabs and command panels for one power controller and carries out their register
 * reads and writes through the "PMBus:Commands" device of the evaluation board. The constructor
 * creates one IFFeatureDef per tab or panel and puts it in Feature_Map. Each definition holds a
 * parameter_map of IFParameterDef objects and a commandCallback_map of Command objects, whose
 * callbacks the GUI runs with arrays of ParameterMessage. Most parameters turn raw register codes
 * into volts, percentages or option strings and back. Writes to output limits, PWM enables and
 * soft start first drop the OPERATION enable and restore it afterwards. Telemetry readings write a
 * code from Telemetry_Value_Map to TELEMETRY_REQ before reading the matching result register.
 */
package fenviRa.devices.ISL73849;

import PeldaLor.Common.Enums;
import PeldaLor.Message.ParameterMessage;
import PeldaLor.MCUComm.SiliconLabs.HIDDongle.HIDDongle_USBHID;

import fenviRa.CommonDefs;
import fenviRa.Util;
import fenviRa.devices.Command;
import fenviRa.devices.GUICommonStrings;
import fenviRa.devices.IFFeatureControl;
import fenviRa.devices.ISL73849.ISL73849RegisterCtrlIF.ISL73849PMBUS;
import fenviRa.devices.PinDef;
import fenviRa.devices.Register;
import java.awt.Dimension;
import java.awt.Image;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

public class ISL73849FeatureCtrlIF implements IFFeatureControl{
    /**
     * Maps each telemetry result register name to the code written to TELEMETRY_REQ before that
     * register is read. It is filled at the very end of the constructor. The PWM status readings
     * look codes up here, and the telemetry command searches it in reverse, from a code back to a
     * register name, so every code must stay unique.
     */
    Map<String, Integer> Telemetry_Value_Map = null;
	/**
	 * Evaluation object that supplies the register control interface, the GUI settings and
	 * navigator, board communications and GUI parameters such as simulation mode and the I2C
	 * address. It is set first in the constructor and is read by nearly every callback in the
	 * inner classes.
	 */
	ISL73849Eval myEval;
	/**
	 * Pin control interface cast from the evaluation object in the constructor; in this class it
	 * is used only to read the SAlert pin state for the fault status tab.
	 */
	ISL73849PinCtrlIF myPinCtrl;
	
	/**
	 * Relative path of the block diagram image; it is resolved against the working directory when
	 * ImageIO reads it.
	 */
	String block_diagram_file = "data/BlockDiagramISL73849.jpg";
	
	/**
	 * Tab grid settings plus the lists of feature and command names, created in the constructor
	 * through an anonymous subclass whose instance initializer calls the setters.
	 */
	IFFeatureControl.FeatureProperties ISL73849FeatureProperties = null;
	@Override
	public IFFeatureControl.FeatureProperties getFeatureControlProperties() {
		return ISL73849FeatureProperties;
	}

	/**
	 * Tab or panel name to its definition. It stays null until the constructor fills it, which is
	 * why the lookups below check for null first.
	 */
	Map<String, IFFeatureControl.IFFeatureDef> Feature_Map = null;
	@Override
	public IFFeatureControl.IFFeatureDef getIFFeature(String IFName) {
		// Gives null for an unknown name as well as before the map exists, so callers must handle
		// null in both cases.
		if(Feature_Map != null)
			return Feature_Map.get(IFName);
		else return null;
	}

	@Override
	public String getBlockDiagramFileName(Object fName) {
		// Ignores its argument and returns the same path every time, so every caller gets the
		// single diagram image.
		return block_diagram_file;
	}

	@Override
	public Image processBlockDiagramImage(String fileName) {
		// Returns null when the file cannot be read; the error is shown through Util.errMsg.
		// ImageIO.read also returns null without throwing when no installed reader recognises the
		// format, so callers must handle null either way.
		Image rm = null;
		try {
			rm = ImageIO.read(new File(fileName));
		} catch (Exception e) {
			Util.errMsg("Failed in openning block diagram!\n");
		}
		return rm;
	}

	/**
	 * Finds the feature whose diagram rectangle contains a click position given as fractions of
	 * the image width and height. Bounds are exclusive, so a point exactly on an edge matches
	 * nothing. Features without a range are skipped. When rectangles overlap, the first one in
	 * HashMap iteration order wins because the loop breaks. Example: a range of x 0.1 to 0.3 and y
	 * 0.2 to 0.4 accepts (0.2, 0.3) but not (0.3, 0.3). Returns null when nothing matches or the
	 * map is absent.
	 */
	@Override
	public String getFeatureNameUsingRatios(double xRatio, double yRatio) {
		String fName = null;
		if (Feature_Map != null) {
			for (String feature : Feature_Map.keySet()) {
				IFFeatureControl.IFFeatureDef featureDef = Feature_Map.get(feature);
				IFFeatureControl.Feature_Range range = featureDef.getFeatureRangeInDiagram();
				if (range == null) continue;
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
		/**
		 * Read command of the overcurrent tab. It refreshes both selections from a single OC_PROG
		 * read, because the parameters' own read_parameter methods return null and cannot do it
		 * themselves.
		 */
		class ReadCommand extends Command{
			class ReadCallback implements Command.CommandCallback{
				@Override
				public Object runCallback(Object obj) {
					String rName = "OC_PROG";
					ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
					// OC_PROG bits 0 and 1 index the OC1 options and bit 2 indexes the OC2
					// options. Example: a read of 0x6 gives OC1 index 2 and OC2 index 1. A null
					// read skips the update, and the previous selections stay as they were.
					Long v = devPMBUS.getRegAccess().read_register_single(rName);
					if (v != null) {
						int oc1_id = (int) (v & 3);
						int oc2_id = (int) ((v >> 2) & 1);
						
						// OC2 is updated first because its index decides which OC1 scale is built
						// below.
						parameter_map.get(strOC2).setValue(parameter_map.get(strOC2).getValueOptions()[oc2_id]);
					
						// manually reset OC1 value_options
						Object[] oc1ValOpt = new Object[ISL73849OCProg.this.OC1_value_options.length];
							// Works on a copy so the shared full-scale OC1_value_options array is
							// never halved in place, which would corrupt every later rescale.
							for(int jj=0; jj<oc1ValOpt.length; jj++)
								oc1ValOpt[jj] = ISL73849OCProg.this.OC1_value_options[jj];
						// OC2 index 1 halves every OC1 option, so 75, 80, 85, 90 become 37.5, 40,
						// 42.5, 45. Example: OC_PROG = 0x6 shows OC1 as 42.5 and OC2 as 50.
						if (oc2_id == 1) {
							for(int jj=0; jj<oc1ValOpt.length; jj++) {
								oc1ValOpt[jj] = (Double)oc1ValOpt[jj]/2;
							}
						}
						// The option list is replaced before the value is set, so the value is
						// always one of the listed options when the GUI shows it.
						parameter_map.get(strOC1).setValueOptions(oc1ValOpt);
						
						parameter_map.get(strOC1).setValue(oc1ValOpt[oc1_id]);

					}
					// The block diagram is redrawn only when a panel exists and this feature is
					// not already inside a GUI update, so a read started by a redraw does not
					// start another redraw.
					if (myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel() != null && 
							! currentFeature.getIsOnGUIUpdate())
						myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel().updateView();
					// Returns NORMAL even when the OC_PROG read failed; in that case the
					// parameters simply keep their previous values.
					return CommonDefs.RETURN_VALUE.NORMAL;
				}
			}
			public ReadCommand() {
				command_name = GUICommonStrings.Feature_Command_Read;
				command_callback = new ReadCallback();
			}
		}
		/**
		 * Write command of the overcurrent tab. It folds any OC1 and OC2 selections from the
		 * messages into one read-modify-write of the low three bits of OC_PROG.
		 */
		class WriteCommand extends Command{
			class WriteCallback implements Command.CommandCallback{
				@Override
				public Object runCallback(Object obj) {
					// obj is parameter messages
					if(obj instanceof ParameterMessage[]) {
						// An index left at -1 means that parameter was absent from the messages,
						// and its field is later taken from the register as read.
						Double oc1Val = 0.0;
						Double oc2Val = 0.0;
						int oc2Idx = -1;
						int oc1Idx = -1;
						ParameterMessage[] paraMsgs = (ParameterMessage[]) obj;
						for (int ii=0; ii<paraMsgs.length; ii++) {
							// Messages naming unknown parameters are skipped without error.
							IFFeatureControl.IFParameterDef paraDef = parameter_map.get(paraMsgs[ii].Name);
							if (paraDef != null) {
								if (paraDef.getParamName().equals(strOC1)) {
									oc1Val = (Double)paraMsgs[ii].Data.getValue();
									// Each value is looked up in the options the parameter
									// currently holds. An OC1 value must therefore come from the
									// scale in effect before this write. For example, with OC2 at
									// 50, an OC1 value of 85 is not found, and EXCEPTION is
									// returned before anything is written.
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
							// Absent fields are filled from the current register so only the
							// requested field changes. Example: register 0x5 (OC1 index 1, OC2
							// index 1) with a message setting only OC1 to index 3 gives 0x7.
							if (oc1Idx < 0)
								oc1Idx = (int) (v & 3);
							if (oc2Idx < 0)
								oc2Idx = (int) ((v >> 2) & 1);
							// Clears the low three bits while keeping any higher bits, then
							// inserts the OC2 index at bit 2 and the OC1 index at bits 0 and 1.
							v = (v >> 3) << 3;
							v = v | ((oc2Idx & 1)<< 2) | (oc1Idx & 3);
							// Only the low three bits are sent. The int result is boxed into a
							// Long and compared with NORMAL by value after unboxing.
							v = Long.valueOf(devPMBUS.getRegAccess().write_register_single(rName, v&7));
							if (v == CommonDefs.RETURN_VALUE.NORMAL) {
								// The stored selections change only after a successful write.
								// OC1's option list is not rescaled here; that happens through
								// OC2's valueActionPerformed or on the next read.
								parameter_map.get(strOC1).setValue(parameter_map.get(strOC1).getValueOptions()[oc1Idx]);
								parameter_map.get(strOC2).setValue(parameter_map.get(strOC2).getValueOptions()[oc2Idx]);
							}				
							// Returns the write result code, so a device write failure reaches the
							// caller unchanged.
							return v;
						}
						// Returned when OC_PROG could not be read; in that case nothing is
						// written.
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
		 * Full-scale OC1 options in mV. adjustValue and the read callback build the halved scale
		 * from copies of this array, so it must keep these four values.
		 */
		Double[] OC1_value_options = {75.0, 80.0, 85.0, 90.0};
		
		String strOC1="OC1";
		String strOC2="OC2";
		/**
		 * Stays -1 unless setChannelNumber is called; the constructor of the outer class does not
		 * call it for this tab.
		 */
		int channelNumber = -1;

		public void setChannelNumber(int id) {
			channelNumber = id;
		}

		/**
		 * OC1 threshold parameter. Reads and writes go only through the tab's commands, because
		 * read_parameter returns null and write_parameter returns EXCEPTION. Its option list
		 * switches between the full and the halved scale.
		 */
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
				
				// Nothing changes when the list already matches the requested scale, which is
				// detected by comparing the first option with 75 or 37.5. rv then stays false and
				// the caller skips the redraw.
				if(oc2Idx==0) {
					if(value_options[0] != OC1_value_options[0]) {
						// The position of the current value in the old list carries over to the
						// new list. Example: value 85 at index 2 becomes 42.5 when switching to
						// half scale, and switches back to 85 later.
						int oc1Idx = Util.findObjectInArray(value, value_options);
						// clone gives a fresh array, so halving it below leaves OC1_value_options
						// untouched.
						value_options = OC1_value_options.clone();
						// A value not found in the old list falls back to the first option of the
						// new list.
						if (oc1Idx < 0 || oc1Idx >= value_options.length)
							value = value_options[0];
						else 
							value = value_options[oc1Idx];
						rv = true;
					}
				} else {
					if((Double)value_options[0] != OC1_value_options[0]/2) {
						int oc1Idx = Util.findObjectInArray(value, value_options);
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
				// Starts on the shared full-scale array itself. adjustValue later replaces it with
				// copies rather than editing it.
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
		/**
		 * OC2 scale selection, 100 or 50 mV. Picking it in the GUI rescales the OC1 options
		 * through valueActionPerformed, without writing the device.
		 */
		class OC2 extends IFFeatureControl.IFParameterDef{
			@Override
			public Object valueActionPerformed(Object o) {
				if(o instanceof Double) {
					// Only indexes 0 and 1 exist. Any other result, including -1 for a value not
					// in the list, is logged and ignored, and the stored value stays unchanged.
					int oc2Idx = Util.findObjectInArray(o, value_options);
					switch (oc2Idx) {
						case 0:
						case 1:
							// OC1 is rescaled before OC2's own value is stored, so both agree by
							// the time the redraw runs.
							boolean rb = ((OC1)parameter_map.get(strOC1)).adjustValue(oc2Idx);
							value = value_options[oc2Idx];
							// The diagram is redrawn only when OC1's options actually changed and
							// no GUI update is running. Update-with-read is switched off around
							// the redraw and turned back on right after it.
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
				// Always returns null, whether or not the selection was accepted.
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
		/**
		 * Registers OC1 and OC2 and the Read and Write commands. The anonymous HashMap fills
		 * itself in its instance initializer, which can read strOC1 and strOC2 because field
		 * initializers of this inner class run before the constructor body.
		 */
		public ISL73849OCProg(String name) {
			super(name);
			feature_type = IFFeatureControl.Data_Type.RW;	
			feature_group = IFFeatureControl.Data_Group.Public;
			isMonitorSupported = false;
			@SuppressWarnings("serial")
			Map<String, IFFeatureControl.IFParameterDef> new_map = new HashMap<String, IFFeatureControl.IFParameterDef>() {
				{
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
        
        /**
         * Runs the base class readRunCallback to read the parameters. It then redraws the block
         * diagram unless a GUI update is in progress, and returns whatever the base call returned.
         */
        class ReadCommand extends Command {
            class ReadCallback implements Command.CommandCallback {
                @Override
                public Object runCallback(Object obj) {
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

        /**
         * Write command for the VOUT settings. The OV and UV limits are written first, with the
         * output turned off; the remaining writable parameters are then written one by one through
         * their own write_parameter.
         */
        class WriteCommand extends Command {
            class WriteCallback implements Command.CommandCallback {
                @Override
                public Object runCallback(Object obj) {
                    // obj is parameter messages
                    if(obj instanceof ParameterMessage[]) {
                        ParameterMessage[] paraMsgs = (ParameterMessage[]) obj;
                        
                        ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) 
                                myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                        // A missing register device ends the write before any register access.
                        if (devPMBUS == null)   return CommonDefs.RETURN_VALUE.EXCEPTION;
                        // adjust LIMIT before normal process
                        int OV_idx = Util.findStringInParameterMessageNames("VOUT_OV_LIMIT", paraMsgs);
                        int UV_idx = Util.findStringInParameterMessageNames("VOUT_UV_LIMIT", paraMsgs);
                        // OPERATION is touched only when at least one limit appears in the
                        // messages; otherwise the output state is left alone.
                        if(OV_idx >= 0 || UV_idx >= 0) {
                            // turn the output off through OPERATION before changing the limits
                            Long op;
                            int orig_op = -1;
                            // A value of 2 in the low two bits of OPERATION is treated as running.
                            // It is recorded, 0 is written, and 2 is written back after the
                            // limits. Any other state is left as it was found.
                            op = devPMBUS.getRegAccess().read_register_single("OPERATION");
                            if(op == null) {
                                Util.dbgMsg("Failed in write_parameter for VOUTConfig.\n");
                                return CommonDefs.RETURN_VALUE.EXCEPTION;
                            } else if ((op & 0x3) == 2) {
                                orig_op = 2;
                                op = Long.valueOf(0);
                                devPMBUS.getRegAccess().write_register_single("OPERATION", op);
                            }
                            // OPERATION is read again to confirm its low two bits are now 0. If
                            // they are not, the original state is restored and EXCEPTION is
                            // returned before any limit is changed.
                            op = devPMBUS.getRegAccess().read_register_single("OPERATION");
                            if(op == null || (op & 0x3) != 0) {
                                Util.dbgMsg("Failed in write_parameter for VOUTConfig.\n");
                                if (orig_op == 2) {
                                    devPMBUS.getRegAccess().write_register_single("OPERATION", orig_op);
                                }
                                return CommonDefs.RETURN_VALUE.EXCEPTION;
                            }
                            // write OV first
                            if (OV_idx >= 0) {
                                // Passes the index of the requested percentage, masked to three
                                // bits, to the limit's own write_parameter, whose result is not
                                // checked here. That method repeats the OPERATION off, confirm and
                                // restore sequence on its own.
                                IFFeatureControl.IFParameterDef para_LIMIT = parameter_map.get("VOUT_OV_LIMIT");
                                int iv = Util.findObjectInArray(paraMsgs[OV_idx].Data.getValue(), para_LIMIT.getValueOptions());
                                para_LIMIT.write_parameter(iv & 0x07, "VOUT_OV_LIMIT");
                            }
                            if (UV_idx >= 0) {
                                IFFeatureControl.IFParameterDef para_LIMIT = parameter_map.get("VOUT_UV_LIMIT");
                                int iv = Util.findObjectInArray(paraMsgs[UV_idx].Data.getValue(), para_LIMIT.getValueOptions());
                                para_LIMIT.write_parameter(iv & 0x07, "VOUT_UV_LIMIT");
                            }
                            // OPERATION is set back to 2 only when it was 2 at the start. A failed
                            // restore returns EXCEPTION, and the other parameters are not written.
                            if(orig_op==2) {
                                int rv = devPMBUS.getRegAccess().write_register_single("OPERATION", orig_op);
                                if (rv < CommonDefs.RETURN_VALUE.NORMAL) {
                                    Util.dbgMsg("Failed in write_parameter for VOUTConfig.\n");
                                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                                }
                            }
                        }  
                        // Other parameters are written in message order. The two limits already
                        // handled, names not in the map and read-only entries are skipped. The
                        // first result other than NORMAL stops the loop and is returned.
                        for (int ii=0; ii<paraMsgs.length; ii++) {
                            IFFeatureControl.IFParameterDef paraDef = parameter_map.get(paraMsgs[ii].Name);
                            if (paraDef != null && !paraMsgs[ii].Name.equals("VOUT_OV_LIMIT") && !paraMsgs[ii].Name.equals("VOUT_UV_LIMIT") && !paraDef.getParameterType().equals(IFFeatureControl.Data_Type.RO)) {
                                String unitValue = null;
                                // The unit stays null when the message carries none, and each
                                // parameter decides whether that is acceptable.
                                if(paraMsgs[ii].Unit != null)
                                    unitValue = (String)paraMsgs[ii].Unit.getValue();
                                int rv = paraDef.write_parameter(paraMsgs[ii].Data.getValue(), unitValue);
                                if(rv != CommonDefs.RETURN_VALUE.NORMAL)
                                    return rv;
                            }
                        }
                    } 
                    // null is returned after all writes succeed and also when the input is not a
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
        
        /**
         * Output voltage setpoint held in VOUT_COMMAND at 8 mV per code, shown in V or mV.
         */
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

                // Only the low byte counts. Example: 0x7D = 125 codes gives 1.0 V, or 1000 mV. A
                // failed read returns null and leaves value as it was.
                Long v = devPMBUS.getRegAccess().read_register_single(rName);
                // convert to Volts
                if (v != null) {
                    v = v & 0xFF;
                    double vVolts = v * 0.008;
                    // The stored value follows the parameter's display unit, while the return
                    // follows the requested rUnit. An unrecognised rUnit returns null even though
                    // value was already updated.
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

                // Null input is refused before any conversion.
                if(val == null) {
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                }
                try {
                    double vVolts = (Double)val;
                    // Input may be in mV or V and anything else is refused. Example: 500 mV
                    // becomes 0.5 V.
                    if (rUnit.equals(Enums.eUnitVolt.mVolts.toString())) {
                        vVolts /= 1000;
                    } else if (! rUnit.equals(Enums.eUnitVolt.Volts.toString())){
                        Util.dbgMsg("Failed in write_parameter for VOUT_COMMAND.\n");
                        return CommonDefs.RETURN_VALUE.EXCEPTION;
                    }
                    
                    // Clamped to 0 to 1.2 V before encoding, so an out-of-range request is written
                    // at the nearest limit instead of being refused.
                    if(vVolts < 0) vVolts = 0.0;
                    if(vVolts > 1.200) vVolts = 1.200;
                    
                    // Divides by 8 mV and truncates to whole codes. Example: 0.1 V gives 12.5,
                    // which becomes 12 and reads back as 0.096 V. The stored value keeps the
                    // unrounded 0.1 V.
                    long iv = (int)(vVolts / 0.008);
                    int v = devPMBUS.getRegAccess().write_register_single(rName, iv);
                    // value changes only on a successful write. A failed write returns the
                    // device's code.
                    if (v == CommonDefs.RETURN_VALUE.NORMAL) {
                        if (unit.equals(Enums.eUnitVolt.Volts.toString())) {
                            value = vVolts;
                        } else if (unit.equals(Enums.eUnitVolt.mVolts.toString())) {
                            value = vVolts * 1000;
                        } 
                    } else {
                        return v;
                    }
                    
                } catch (Exception e) {
                    // A non-Double val fails the cast and arrives here, as does a null rUnit.
                    Util.dbgMsg("Failed in write_parameter for VOUT_COMMAND.\n");
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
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
        // Parameter Definitions
        class VOUTMax extends IFParameterDef {
            @Override
            public Object read_parameter(String rUnit) {
                // VOUT_MAX uses the same low-byte, 8 mV-per-code format as VOUT_COMMAND. Example:
                // 0x64 = 100 codes reads as 0.8 V, or 800 mV when mV is requested.
                String rName = "VOUT_MAX";
                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                long v;

                // Read Register
                Long o = devPMBUS.getRegAccess().read_register_single(rName);
                if (o != null) {
                    v = o & 0xFF;

                    // Compute Volts
                    double vVolts = v * 0.008;

                    // Check if units have changed
                    if (unit.equals(Enums.eUnitVolt.Volts.toString())) {
                        value = vVolts;
                    } else if (unit.equals(Enums.eUnitVolt.mVolts.toString())) {
                        value = vVolts * 1000.0;
                    }

                    // Return Values as asked
                    if (rUnit.equals(Enums.eUnitVolt.Volts.toString())) {
                        return vVolts;
                    } else if (rUnit.equals(Enums.eUnitVolt.mVolts.toString())) {
                        return vVolts * 1000.0;
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            }

            @Override
            public int write_parameter(Object val, String rUnit) {
                String rName = "VOUT_MAX";
                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");

                // Null input returns EXCEPTION without reading or writing the device.
                if (val == null) {
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                }

                try {
                    // Format Input
                    double vVolts = (double) val;

                    // Convert to volts
                    if (rUnit.equals(Enums.eUnitVolt.mVolts.toString())) {
                        // mV input is scaled down to V; any unit other than mV or V is refused
                        // with a debug message.
                        vVolts = vVolts / 1000.0;
                    } else if (!rUnit.equals(Enums.eUnitVolt.Volts.toString())) {
                        Util.dbgMsg("Failed in write_parameter for " + "VOUT_MAX" + ".\n");
                        return CommonDefs.RETURN_VALUE.EXCEPTION;
                    }

                    // Check ranges
                    if (vVolts < 0.00) {
                        // Negative requests become 0 V and requests above 1.2 V become 1.2 V, the
                        // same clamp as VOUT_COMMAND.
                        vVolts = 0.0;
                    }
                    if (vVolts > 1.20) {
                        vVolts = 1.20;
                    }

                    // Convert to a byte
                    long iv = (int) (vVolts / 0.008);

                    // Write register
                    int result;
                    // The register code is the voltage divided by 8 mV and truncated. Example: 0.5
                    // V gives 62.5, which becomes 62 and reads back as 0.496 V.
                    result = devPMBUS.getRegAccess().write_register_single(rName, iv);
                    // value is updated in the display unit only on success; a failed write returns
                    // the device's code.
                    if (result == CommonDefs.RETURN_VALUE.NORMAL) {
                        // Check if units have changed
                        if (unit.equals(Enums.eUnitVolt.Volts.toString())) {
                            value = vVolts;
                        } else if (unit.equals(Enums.eUnitVolt.mVolts.toString())) {
                            value = vVolts * 1000.0;
                        }
                    } else {
                        return result;
                    }
                } catch (Exception e) {
                    // A non-Double val fails the primitive cast and lands here with EXCEPTION.
                    Util.dbgMsg("Failed in write_parameter for " + "VOUT_MAX" + ".\n");
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                }
                return CommonDefs.RETURN_VALUE.NORMAL;
            }


            @Override
            public void regOKActionPerformed() {
            }

            @Override
            public void command_read_all() {
            }

            public VOUTMax(String name) {

                parameter_name = name;
                value = 0.0;
                value_options = null;
                unit_options = Enums.eUnitVolt.toStringArray();
                unit = Enums.eUnitVolt.Volts.toString();
                type = Data_Type.RW;
                group = Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled = false;
            }
        }

        class VOUTMin extends IFParameterDef {
            @Override

            public Object read_parameter(String rUnit) {
                // Reads VOUT_MIN with the same low byte at 8 mV per code as VOUT_MAX. Example:
                // 0x32 = 50 codes reads as 0.4 V.
                String rName = "VOUT_MIN";
                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                long v;

                // Read Register
                Long o = devPMBUS.getRegAccess().read_register_single(rName);
                if (o != null) {
                    v = o & 0xFF;

                    // Compute Volts
                    double vVolts = v * 0.008;

                    // Check if units have changed
                    if (unit.equals(Enums.eUnitVolt.Volts.toString())) {
                        value = vVolts;
                    } else if (unit.equals(Enums.eUnitVolt.mVolts.toString())) {
                        value = vVolts * 1000.0;
                    }

                    // Return Values as asked
                    if (rUnit.equals(Enums.eUnitVolt.Volts.toString())) {
                        return vVolts;
                    } else if (rUnit.equals(Enums.eUnitVolt.mVolts.toString())) {
                        return vVolts * 1000.0;
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            }

            @Override
            public int write_parameter(Object val, String rUnit) {
                // Same null check, unit conversion, 0 to 1.2 V clamp and truncation as VOUT_MAX,
                // applied to VOUT_MIN.
                String rName = "VOUT_MIN";
                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                if (val == null) {
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                }

                try {
                    // Format Input
                    double vVolts = (double) val;

                    // Convert to volts
                    if (rUnit.equals(Enums.eUnitVolt.mVolts.toString())) {
                        vVolts = vVolts / 1000.0;
                    } else if (!rUnit.equals(Enums.eUnitVolt.Volts.toString())) {
                        Util.dbgMsg("Failed in write_parameter for " + "VOUT_MIN" + ".\n");
                        return CommonDefs.RETURN_VALUE.EXCEPTION;
                    }

                    // Check ranges
                    if (vVolts < 0.00) {
                        vVolts = 0.0;
                    }
                    if (vVolts > 1.20) {
                        vVolts = 1.20;
                    }

                    // Convert to a byte
                    long iv = (int) (vVolts / 0.008);

                    // Write register
                    int result;
                    // value is stored only after a NORMAL write result; otherwise that result is
                    // returned unchanged.
                    result = devPMBUS.getRegAccess().write_register_single(rName, iv);
                    if (result == CommonDefs.RETURN_VALUE.NORMAL) {
                        // Check if units have changed
                        if (unit.equals(Enums.eUnitVolt.Volts.toString())) {
                            value = vVolts;
                        } else if (unit.equals(Enums.eUnitVolt.mVolts.toString())) {
                            value = vVolts * 1000.0;
                        }
                    } else {
                        return result;
                    }
                } catch (Exception e) {
                    Util.dbgMsg("Failed in write_parameter for " + "VOUT_MIN" + ".\n");
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                }
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            @Override
            public void regOKActionPerformed() {
            }

            @Override
            public void command_read_all() {
            }

            public VOUTMin(String name) {
                parameter_name = name;
                value = 0.0;
                value_options = null;
                unit_options = Enums.eUnitVolt.toStringArray();
                unit = Enums.eUnitVolt.Volts.toString();
                type = Data_Type.RW;
                group = Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled = false;
            }
        }

        /**
         * Overvoltage limit chosen from eight percentages. The register's low three bits index
         * value_options.
         */
        class VOUTOVLimit extends IFParameterDef {
            @Override
            public Object read_parameter(String rUnit) {
                String rName = "VOUT_OV_LIMIT";
                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                long v;

                // Read Register
                Long o = devPMBUS.getRegAccess().read_register_single(rName);
                if (o != null) {
                    // Example: code 3 reads as 112.5 %, and code 7 as 125 %. A failed read returns
                    // null and keeps the old value.
                    v = o & 0x7;

                    // Return Values as asked
                    value = (double) (value_options[(int) v]);
                    return value;
                } else {
                    return null;
                }
            }

            @Override
            public int write_parameter(Object val, String rUnit) {
                String rName = "VOUT_OV_LIMIT";
                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");

                // A null value or a missing register device is refused before OPERATION is
                // touched.
                if (val == null || devPMBUS == null) {
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                }

                try {
                    // Temporarily turn off device
                    int orig_op = -1;
                    // The limit is written with the output off. If the low two bits of OPERATION
                    // are 2, the code writes 0, confirms it by reading back, and writes 2 again
                    // before the returns below.
                    Long op = devPMBUS.getRegAccess().read_register_single("OPERATION");
                    if (op == null) {
                        Util.dbgMsg("Failed in write_parameter for " + "VOUT_OV_LIMIT" + ".\n");
                        return CommonDefs.RETURN_VALUE.EXCEPTION;
                    }
                    if ((op & 0x03) == 2) {
                        orig_op = 2;
                        op = (long) 0;
                        devPMBUS.getRegAccess().write_register_single("OPERATION", op);
                    }
                    op = devPMBUS.getRegAccess().read_register_single("OPERATION");
                    // If OPERATION did not reach 0, the original state is restored and the limit
                    // is left untouched.
                    if (op == null || (op & 0x03) != 0) {
                        Util.dbgMsg("Failed in write_parameter for " + "VOUT_OV_LIMIT" + ".\n");
                        // Restore operation
                        if (orig_op == 2) {
                            devPMBUS.getRegAccess().write_register_single("OPERATION", orig_op);
                        }
                        return CommonDefs.RETURN_VALUE.EXCEPTION;
                    }


                    // Find the index of the value
                    int iv = Util.findObjectInArray(val, value_options);
                    // val must equal one of the percentages exactly. For example, 110.0 gives
                    // index 2, and that index is the code written; 111.0 is refused.
                    if (iv < 0 || iv >= value_options.length) {
                        Util.dbgMsg("Failed in write_parameter for " + "VOUT_OV_LIMIT" + ". Wrong index found.\n");
                        // Restore operation
                        if (orig_op == 2) {
                            devPMBUS.getRegAccess().write_register_single("OPERATION", orig_op);
                        }
                        return CommonDefs.RETURN_VALUE.EXCEPTION;
                    }

                    // Write register
                    int result;
                    result = devPMBUS.getRegAccess().write_register_single(rName, iv);

                    // value changes only on success. OPERATION is restored either way, and the
                    // write result is returned.
                    if (result == CommonDefs.RETURN_VALUE.NORMAL) {
                        value = value_options[iv];
                    }

                    // Restore operation
                    if (orig_op == 2) {
                        devPMBUS.getRegAccess().write_register_single("OPERATION", orig_op);
                    }
                    return result;
                } catch (Exception e) {
                    // An exception thrown during the sequence returns EXCEPTION straight from
                    // here.
                    Util.dbgMsg("Failed in write_parameter for " + "VOUT_OV_LIMIT" + ".\n");
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                }
            }

            @Override
            public void regOKActionPerformed() {
            }

            @Override
            public void command_read_all() {
            }

            public VOUTOVLimit(String name) {
                parameter_name = name;

                // Index positions are the register codes, so the default 110 % is code 2.
                value_options = new Double[]{105.0, 107.5, 110.0, 112.5, 115.0, 117.5, 120.0, 125.0};
                value = (double) value_options[2];
                unit_options = new String[]{"%"};
                unit = unit_options[0];
                type = Data_Type.RW;
                group = Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled = false;
            }
        }

        /**
         * Undervoltage limit with the same index-as-code scheme and OPERATION sequence as the OV
         * limit, using its own eight percentages. The default, index 5, is 90 %.
         */
        class VOUTUVLimit extends IFParameterDef {
            @Override

            public Object read_parameter(String rUnit) {
                String rName = "VOUT_UV_LIMIT";
                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                long v;

                // Read Register
                Long o = devPMBUS.getRegAccess().read_register_single(rName);
                if (o != null) {
                    // Example: code 0 reads as 75 % and code 7 as 95 %. A failed read returns
                    // null.
                    v = o & 0x7;

                    // Return Values as asked
                    value = (double) (value_options[(int) v]);
                    return value;
                } else {
                    return null;
                }
            }

            @Override
            public int write_parameter(Object val, String rUnit) {
                String rName = "VOUT_UV_LIMIT";
                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");

                if (val == null || devPMBUS == null) {
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                }

                try {
                    // Temporarily turn off device
                    int orig_op = -1;
                    // Same disable, confirm, write and restore sequence as the OV limit. A failed
                    // OPERATION read returns EXCEPTION before anything is written.
                    Long op = devPMBUS.getRegAccess().read_register_single("OPERATION");
                    if (op == null) {
                        Util.dbgMsg("Failed in write_parameter for " + "VOUT_UV_LIMIT" + ".\n");
                        return CommonDefs.RETURN_VALUE.EXCEPTION;
                    }
                    if ((op & 0x03) == 2) {
                        orig_op = 2;
                        op = (long) 0;
                        devPMBUS.getRegAccess().write_register_single("OPERATION", op);
                    }
                    op = devPMBUS.getRegAccess().read_register_single("OPERATION");
                    if (op == null || (op & 0x03) != 0) {
                        Util.dbgMsg("Failed in write_parameter for " + "VOUT_UV_LIMIT" + ".\n");
                        // Restore operation
                        if (orig_op == 2) {
                            devPMBUS.getRegAccess().write_register_single("OPERATION", orig_op);
                        }
                        return CommonDefs.RETURN_VALUE.EXCEPTION;
                    }


                    // Find the index of the value
                    int iv = Util.findObjectInArray(val, value_options);
                    // An exact match is required. For example, 87.5 writes code 4, and 88.0 is
                    // refused after OPERATION is restored.
                    if (iv < 0 || iv >= value_options.length) {
                        Util.dbgMsg("Failed in write_parameter for " + "VOUT_UV_LIMIT" + ". Wrong index found.\n");
                        // Restore operation
                        if (orig_op == 2) {
                            devPMBUS.getRegAccess().write_register_single("OPERATION", orig_op);
                        }
                        return CommonDefs.RETURN_VALUE.EXCEPTION;
                    }

                    // Write register
                    int result;
                    // The index itself is written as the register value, and value is updated only
                    // when the write reports NORMAL.
                    result = devPMBUS.getRegAccess().write_register_single(rName, iv);

                    if (result == CommonDefs.RETURN_VALUE.NORMAL) {
                        value = value_options[iv];
                    }

                    // Restore operation
                    if (orig_op == 2) {
                        devPMBUS.getRegAccess().write_register_single("OPERATION", orig_op);
                    }
                    return result;
                } catch (Exception e) {
                    Util.dbgMsg("Failed in write_parameter for " + "VOUT_UV_LIMIT" + ".\n");
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                }
            }

            @Override
            public void regOKActionPerformed() {
            }

            @Override
            public void command_read_all() {
            }

            public VOUTUVLimit(String name) {
                parameter_name = name;

                value_options = new Double[]{75.0, 80.0, 82.5, 85.0, 87.5, 90.0, 92.5, 95.0};
                value = (double) value_options[5];
                unit_options = new String[]{"%"};
                unit = unit_options[0];
                type = Data_Type.RW;
                group = Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled = false;
            }
        }

        /**
         * Read-only status from bit 0 of VREF_STABLE: 0 reads as "Reached" and 1 as "Changing".
         * Writes are always refused with EXCEPTION.
         */
        class VRefStable extends IFParameterDef {
            @Override
            public Object read_parameter(String rUnit) {
                String rName = "VREF_STABLE";
                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                long v;

                // Read Register
                Long o = devPMBUS.getRegAccess().read_register_single(rName);
                if (o != null) {
                    v = o & 0x1;

                    // Return Values as asked
                    value = (value_options[(int) v]);
                    return value;
                } else {
                    return null;
                }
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

            public VRefStable(String name) {
                parameter_name = name;
                value_options = new String[]{"Reached", "Changing"};
                value = value_options[0];
                unit_options = null;
                type = Data_Type.RO;
                group = Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled = false;
            }
        }

        /**
         * Ramp rate in mV/ms chosen from eleven options, doubling from 12.5 up to 12800. The
         * option index is the register code.
         */
        class VOUTTransitionRate extends IFParameterDef {
            @Override
            public Object read_parameter(String rUnit) {
                String rName = "VOUT_TRANSRATE";
                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                long v;

                // Read Register
                Long o = devPMBUS.getRegAccess().read_register_single(rName);
                if (o != null) {
                    // The low four bits index the options. Example: code 4 reads as 200 mV/ms and
                    // code 0 as 12.5.
                    v = o & 0xF;

                    // Return Values as asked
                    value = (double) (value_options[(int) v]);
                    return value;
                } else {
                    return null;
                }
            }

            @Override
            public int write_parameter(Object val, String rUnit) {
                String rName = "VOUT_TRANSRATE";
                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");

                if (val == null || devPMBUS == null) {
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                }

                try {
                    // Find the index of the value
                    int iv = Util.findObjectInArray(val, value_options);
                    // Unlike the limits, no OPERATION change is made here. The value must match an
                    // option exactly; for example, 400.0 writes code 5.
                    if (iv < 0 || iv >= value_options.length) {
                        Util.dbgMsg("Failed in write_parameter for " + "VOUT_TRANSRATE" + ". Wrong index found.\n");
                        return CommonDefs.RETURN_VALUE.EXCEPTION;
                    }

                    // Write register
                    int result;
                    // value is updated only after a successful write, and the write result is
                    // returned.
                    result = devPMBUS.getRegAccess().write_register_single(rName, iv);

                    if (result == CommonDefs.RETURN_VALUE.NORMAL) {
                        value = value_options[iv];
                    }

                    return result;
                } catch (Exception e) {
                    Util.dbgMsg("Failed in write_parameter for " + "VOUT_TRANSRATE" + ".\n");
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                }
            }

            @Override
            public void regOKActionPerformed() {
            }

            @Override
            public void command_read_all() {
            }

            public VOUTTransitionRate(String name) {
                parameter_name = name;

                value_options = new Double[]{12.5, 25.0, 50.0, 100.0, 200.0, 400.0, 800.0, 1600.0, 3200.0, 6400.0, 12800.0};
                value = (double) value_options[4];
                unit_options = new String[]{"mV/ms"};
                unit = unit_options[0];
                type = Data_Type.RW;
                group = Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled = false;
            }
        }

        // =========================================================================
        // FEATURE MEMBERS
        String strVOUTCommand = "VOUT Command";
        String strVOUTMax = "VOUT Max";
        String strVOUTMin = "VOUT Min";
        String strVOUTOVLimit = "VOUT OV Limit";
        String strVOUTUVLimit = "VOUT UV Limit";

        String strVRefStable = "VRefStable";
        String strVOUTTransitionRate = "VOUT Trans Rate";


        // Use this to vary the VOUT Command of each channel specific to the channel
        int channelNumber = -1;

        public void setChannelNumber(int id) {
            channelNumber = id;
        }

        // =========================================================================
        // CONSTRUCTOR
        public ISL73849VOutConfig(String name) {
            // Registers the seven VOUT parameters and the Read and Write commands. The parameter
            // map is a HashMap, unlike the status tab's LinkedHashMap, so its iteration order is
            // not the insertion order.
            super(name);

            //Initialize the members
            feature_type = Data_Type.RW;
            feature_group = Data_Group.Public;
            isMonitorSupported = false;

            // Parameter Map
            parameter_map = new HashMap<String, IFParameterDef>() {
                {
                    put(strVOUTCommand, new VOUTCommand(strVOUTCommand));
                    put(strVOUTMax, new VOUTMax(strVOUTMax));
                    put(strVOUTMin, new VOUTMin(strVOUTMin));
                    put(strVOUTOVLimit, new VOUTOVLimit(strVOUTOVLimit));
                    put(strVOUTUVLimit, new VOUTUVLimit(strVOUTUVLimit));
                    put(strVRefStable, new VRefStable(strVRefStable));
                    put(strVOUTTransitionRate, new VOUTTransitionRate(strVOUTTransitionRate));
                }
            };

            // Command List
            command_list = new ArrayList<>();
            command_list.add(GUICommonStrings.Feature_Command_Read);
            command_list.add(GUICommonStrings.Feature_Command_Write);

            // command call back
            commandCallback_map = new HashMap<>();
            commandCallback_map.put(GUICommonStrings.Feature_Command_Read, readCommand);
            commandCallback_map.put(GUICommonStrings.Feature_Command_Write, writeCommand);

        }

    }

    // -------------------------------------------
    // PWM Status
    public class ISL73849PWMStatus extends IFFeatureDef {

        /**
         * Runs the base readRunCallback for the requested readings, then redraws the block diagram
         * unless a GUI update is running, and passes the base result through.
         */
        class ReadCommand extends Command {
            class ReadCallback implements CommandCallback {
                @Override
                public Object runCallback(Object obj) {
                    Object ob = readRunCallback(obj);
                    if (myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel() != null && !currentFeature.getIsOnGUIUpdate()) {
                        myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel().updateView();
                    }
                    return ob;
                }
            }

            public ReadCommand() {
                command_name = GUICommonStrings.Feature_Command_Read;
                command_callback = new ReadCallback();
            }
        }

        // =========================================================================
        // FEATURE MEMBERS

        ReadCommand readCommand = new ReadCommand();
        
        /**
         * Input voltage telemetry. It writes code 4 from Telemetry_Value_Map to TELEMETRY_REQ,
         * then reads READ_VIN.
         */
        class VIn extends IFParameterDef{
            public VIn(String name){
                parameter_name = name;
                value = 0.0;
                value_options = null;
                unit_options = new String[]{Enums.eUnitVolt.Volts.toString()};
                unit = unit_options[0];
                type = Data_Type.RO;
                group = Data_Group.Public;
                isMonitorEnabled = true;
                isPlotEnabled = true;
            }

            public void command_read_all(){
            }

            public void regOKActionPerformed(){
            }

            public Object read_parameter(String rUnit){
                String rName = "READ_VIN";

                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");

                // Write Telemetry Request
                int rv = devPMBUS.getRegAccess().write_register_single("TELEMETRY_REQ", Telemetry_Value_Map.get(rName));
                // Any result below NORMAL counts as a failed request and returns null before the
                // result register is read.
                if(rv < CommonDefs.RETURN_VALUE.NORMAL)
                    return null;

                Long rd = devPMBUS.getRegAccess().read_register_single(rName);
                if (rd == null)
                    return null;
                long v = rd;
                // Keeps 10 bits and scales by 0.5 × 12.5 / 1000, which is 6.25 mV per code.
                // Example: 800 codes gives 5.0 V; the 10-bit limit of 1023 codes gives about 6.39
                // V.
                v &= 0x03FF;
                double vVolts = (double)v * 0.5 * 12.5/1000.0;
                
                // value follows the display unit, which has only the V option here. With any other
                // unit, value keeps its previous reading.
                if(unit.equals(Enums.eUnitVolt.Volts.toString()))
                    value = vVolts;
                else if(unit.equals(Enums.eUnitVolt.mVolts.toString()))
                    value = vVolts * 1000.0;
                
                //record the sample while recording
                if(isOnRecording && !isRecFinished){ 
                    // While recording is active, each reading is added to the parameter's data
                    // buffer. It carries the current wall-clock time only when the buffer has
                    // timestamps enabled.
                    if(getParamDataBuffer().getIsTimeStampEnable()){
                        Long ts = System.currentTimeMillis();
                        getParamDataBuffer().addSamples(value, ts);
                    }else{
                        getParamDataBuffer().addSamples(value, null);                        
                    }
                }
                
                //return value
                if(rUnit.equals(Enums.eUnitVolt.Volts.toString()))
                    return vVolts;
                else if(rUnit.equals(Enums.eUnitVolt.mVolts.toString()))
                    return vVolts * 1000.0;
                else
                    return null;
            }

            public int write_parameter(Object val, String rUnit){
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

        }
        
        
        /**
         * Output voltage telemetry, code 0, with the same request-then-read sequence and 6.25
         * mV-per-code scale as VIn. Example: 160 codes gives 1.0 V.
         */
        class VOut extends IFParameterDef{
            public VOut(String name){
                parameter_name = name;
                value = 0.0;
                value_options = null;
                unit_options = new String[]{Enums.eUnitVolt.Volts.toString()};
                unit = unit_options[0];
                type = Data_Type.RO;
                group = Data_Group.Public;
                isMonitorEnabled = true;
                isPlotEnabled = true;
            }

            public void command_read_all(){
            }

            public void regOKActionPerformed(){
            }

            public Object read_parameter(String rUnit){
                String rName = "READ_VOUT";

                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");

                // Write Telemetry Request
                int rv = devPMBUS.getRegAccess().write_register_single("TELEMETRY_REQ", Telemetry_Value_Map.get(rName));
                // A request write below NORMAL returns null, so no result is converted for a
                // request that did not reach the device.
                if(rv < CommonDefs.RETURN_VALUE.NORMAL)
                    return null;

                Long rd = devPMBUS.getRegAccess().read_register_single(rName);
                if (rd == null)
                    return null;
                long v = rd;
                v &= 0x03FF;
                double vVolts = (double)v * 0.5 * 12.5/1000.0;
                
                if(unit.equals(Enums.eUnitVolt.Volts.toString()))
                    value = vVolts;
                else if(unit.equals(Enums.eUnitVolt.mVolts.toString()))
                    value = vVolts * 1000.0;
                
                //record the sample while recording
                if(isOnRecording && !isRecFinished){ 
                    if(getParamDataBuffer().getIsTimeStampEnable()){
                        Long ts = System.currentTimeMillis();
                        getParamDataBuffer().addSamples(value, ts);
                    }else{
                        getParamDataBuffer().addSamples(value, null);                        
                    }
                }
                
                //return value
                if(rUnit.equals(Enums.eUnitVolt.Volts.toString()))
                    return vVolts;
                else if(rUnit.equals(Enums.eUnitVolt.mVolts.toString()))
                    return vVolts * 1000.0;
                else
                    return null;
            }

            public int write_parameter(Object val, String rUnit){
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

        }  
        
        
        /**
         * Output current telemetry, code 7. The 10-bit reading is multiplied by 0.0005; for
         * example, 200 codes gives 0.1. It returns null unless the requested unit is the single
         * listed one.
         */
        class IOut extends IFParameterDef{
            public IOut(String name){
                parameter_name = name;
                value = 0.0;
                value_options = null;
                unit_options = new String[]{Enums.eUnitVolt.Volts.toString()};
                unit = unit_options[0];
                type = Data_Type.RO;
                group = Data_Group.Public;
                isMonitorEnabled = true;
                isPlotEnabled = true;
            }

            public void command_read_all(){
            }

            public void regOKActionPerformed(){
            }

            public Object read_parameter(String rUnit){
                String rName = "READ_IOUT";

                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");

                // Write Telemetry Request
                int rv = devPMBUS.getRegAccess().write_register_single("TELEMETRY_REQ", Telemetry_Value_Map.get(rName));
                if(rv < CommonDefs.RETURN_VALUE.NORMAL)
                    return null;

                Long rd = devPMBUS.getRegAccess().read_register_single(rName);
                if (rd == null)
                    return null;
                long v = rd;
                v &= 0x03FF;
                // The same 0.5/1000 factor is used by the temperature, reference, feedback, sense
                // and droop readings in this tab.
                double iAmps = (double)v * 0.5/1000.0;
                
                if(unit.equals(Enums.eUnitVolt.Volts.toString()))
                    value = iAmps;
                
                //record the sample while recording
                if(isOnRecording && !isRecFinished){ 
                    if(getParamDataBuffer().getIsTimeStampEnable()){
                        Long ts = System.currentTimeMillis();
                        getParamDataBuffer().addSamples(value, ts);
                    }else{
                        getParamDataBuffer().addSamples(value, null);                        
                    }
                }
                
                //return value
                if(rUnit.equals(Enums.eUnitVolt.Volts.toString()))
                    return iAmps;
                else
                    return null;
            }

            public int write_parameter(Object val, String rUnit){
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

        }         
        
        
        /**
         * Temperature telemetry, code 9, using the same request-then-read sequence. The 10-bit
         * reading is multiplied by 0.0005; for example, 600 codes gives 0.3.
         */
        class Temperature extends IFParameterDef{
            public Temperature(String name){
                parameter_name = name;
                value = 0.0;
                value_options = null;
                unit_options = new String[]{Enums.eUnitVolt.Volts.toString()};
                unit = unit_options[0];
                type = Data_Type.RO;
                group = Data_Group.Public;
                isMonitorEnabled = true;
                isPlotEnabled = true;
            }

            public void command_read_all(){
            }

            public void regOKActionPerformed(){
            }

            public Object read_parameter(String rUnit){
                String rName = "READ_TEMP";

                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");

                // Write Telemetry Request
                int rv = devPMBUS.getRegAccess().write_register_single("TELEMETRY_REQ", Telemetry_Value_Map.get(rName));
                if(rv < CommonDefs.RETURN_VALUE.NORMAL)
                    return null;

                Long rd = devPMBUS.getRegAccess().read_register_single(rName);
                if (rd == null)
                    return null;
                long v = rd;
                v &= 0x03FF;
                // The result is stored and returned only for the single listed unit; any other
                // requested unit returns null.
                double vVolts = (double)v * 0.5/1000.0;
                
                if(unit.equals(Enums.eUnitVolt.Volts.toString()))
                    value = vVolts;
                
                //record the sample while recording
                if(isOnRecording && !isRecFinished){ 
                    if(getParamDataBuffer().getIsTimeStampEnable()){
                        Long ts = System.currentTimeMillis();
                        getParamDataBuffer().addSamples(value, ts);
                    }else{
                        getParamDataBuffer().addSamples(value, null);                        
                    }
                }
                
                //return value
                if(rUnit.equals(Enums.eUnitVolt.Volts.toString()))
                    return vVolts;
                else
                    return null;
            }

            public int write_parameter(Object val, String rUnit){
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

        }        
        
        
        /**
         * Frequency reading in kHz. The 10-bit reading is multiplied by 0.000125; for example, 800
         * codes gives 0.1. Recording works as in the other readings.
         */
        class Frequency extends IFParameterDef{
            public Frequency(String name){
                parameter_name = name;
                value = 0.0;
                value_options = null;
                unit_options = new String[]{Enums.eUnitFrequency.KHz.toString()};
                unit = unit_options[0];
                type = Data_Type.RO;
                group = Data_Group.Public;
                isMonitorEnabled = true;
                isPlotEnabled = true;
            }

            public void command_read_all(){
            }

            public void regOKActionPerformed(){
            }

            public Object read_parameter(String rUnit){
                String rName = "READ_FREQ";

                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");

                // Frequency is read directly, without a telemetry request
                Long rd = devPMBUS.getRegAccess().read_register_single(rName);
                if (rd == null)
                    return null;
                long v = rd;
                v &= 0x03FF;
                // Any requested unit other than kHz returns null after the recording step.
                double vFreq = (double)v * 0.000125;
                
                if(unit.equals(Enums.eUnitFrequency.KHz.toString()))
                    value = vFreq;
                
                //record the sample while recording
                if(isOnRecording && !isRecFinished){ 
                    if(getParamDataBuffer().getIsTimeStampEnable()){
                        Long ts = System.currentTimeMillis();
                        getParamDataBuffer().addSamples(value, ts);
                    }else{
                        getParamDataBuffer().addSamples(value, null);                        
                    }
                }
                
                //return value
                if(rUnit.equals(Enums.eUnitFrequency.KHz.toString()))
                    return vFreq;
                else
                    return null;
            }

            public int write_parameter(Object val, String rUnit){
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

        } 

        
        /**
         * Reference telemetry, code 1. The 10-bit reading is multiplied by 0.0005; for example,
         * 1000 codes gives 0.5 V.
         */
        class VRef extends IFParameterDef{
            public VRef(String name){
                parameter_name = name;
                value = 0.0;
                value_options = null;
                unit_options = new String[]{Enums.eUnitVolt.Volts.toString()};
                unit = unit_options[0];
                type = Data_Type.RO;
                group = Data_Group.Public;
                isMonitorEnabled = true;
                isPlotEnabled = true;
            }

            public void command_read_all(){
            }

            public void regOKActionPerformed(){
            }

            public Object read_parameter(String rUnit){
                String rName = "READ_VREF";

                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");

                // Write Telemetry Request
                int rv = devPMBUS.getRegAccess().write_register_single("TELEMETRY_REQ", Telemetry_Value_Map.get(rName));
                if(rv < CommonDefs.RETURN_VALUE.NORMAL)
                    return null;

                Long rd = devPMBUS.getRegAccess().read_register_single(rName);
                if (rd == null)
                    return null;
                long v = rd;
                v &= 0x03FF;
                double vVolts = (double)v * 0.5/1000.0;
                
                if(unit.equals(Enums.eUnitVolt.Volts.toString()))
                    value = vVolts;
                
                //record the sample while recording
                if(isOnRecording && !isRecFinished){ 
                    if(getParamDataBuffer().getIsTimeStampEnable()){
                        Long ts = System.currentTimeMillis();
                        getParamDataBuffer().addSamples(value, ts);
                    }else{
                        getParamDataBuffer().addSamples(value, null);                        
                    }
                }
                
                //return value
                if(rUnit.equals(Enums.eUnitVolt.Volts.toString()))
                    return vVolts;
                else
                    return null;
            }

            public int write_parameter(Object val, String rUnit){
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

        }        
        
        
        /**
         * Positive feedback telemetry, code 3, with the same 0.5 mV-per-code scale. Example: 400
         * codes gives 0.2 V.
         */
        class VFBP extends IFParameterDef{
            public VFBP(String name){
                parameter_name = name;
                value = 0.0;
                value_options = null;
                unit_options = new String[]{Enums.eUnitVolt.Volts.toString()};
                unit = unit_options[0];
                type = Data_Type.RO;
                group = Data_Group.Public;
                isMonitorEnabled = true;
                isPlotEnabled = true;
            }

            public void command_read_all(){
            }

            public void regOKActionPerformed(){
            }

            public Object read_parameter(String rUnit){
                String rName = "READ_VFBP";

                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");

                // Write Telemetry Request
                int rv = devPMBUS.getRegAccess().write_register_single("TELEMETRY_REQ", Telemetry_Value_Map.get(rName));
                if(rv < CommonDefs.RETURN_VALUE.NORMAL)
                    return null;

                Long rd = devPMBUS.getRegAccess().read_register_single(rName);
                if (rd == null)
                    return null;
                long v = rd;
                v &= 0x03FF;
                double vVolts = (double)v * 0.5/1000.0;
                
                if(unit.equals(Enums.eUnitVolt.Volts.toString()))
                    value = vVolts;
                
                //record the sample while recording
                if(isOnRecording && !isRecFinished){ 
                    if(getParamDataBuffer().getIsTimeStampEnable()){
                        Long ts = System.currentTimeMillis();
                        getParamDataBuffer().addSamples(value, ts);
                    }else{
                        getParamDataBuffer().addSamples(value, null);                        
                    }
                }
                
                //return value
                if(rUnit.equals(Enums.eUnitVolt.Volts.toString()))
                    return vVolts;
                else
                    return null;
            }

            public int write_parameter(Object val, String rUnit){
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

        }         
        
        
        /**
         * Negative feedback telemetry, code 10, the largest code in the map. Same 0.5 mV-per-code
         * scale as VFBP.
         */
        class VFBN extends IFParameterDef{
            public VFBN(String name){
                parameter_name = name;
                value = 0.0;
                value_options = null;
                unit_options = new String[]{Enums.eUnitVolt.Volts.toString()};
                unit = unit_options[0];
                type = Data_Type.RO;
                group = Data_Group.Public;
                isMonitorEnabled = true;
                isPlotEnabled = true;
            }

            public void command_read_all(){
            }

            public void regOKActionPerformed(){
            }

            public Object read_parameter(String rUnit){
                String rName = "READ_VFBN";

                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");

                // Write Telemetry Request
                int rv = devPMBUS.getRegAccess().write_register_single("TELEMETRY_REQ", Telemetry_Value_Map.get(rName));
                if(rv < CommonDefs.RETURN_VALUE.NORMAL)
                    return null;

                Long rd = devPMBUS.getRegAccess().read_register_single(rName);
                if (rd == null)
                    return null;
                long v = rd;
                v &= 0x03FF;
                double vVolts = (double)v * 0.5/1000.0;
                
                if(unit.equals(Enums.eUnitVolt.Volts.toString()))
                    value = vVolts;
                
                //record the sample while recording
                if(isOnRecording && !isRecFinished){ 
                    if(getParamDataBuffer().getIsTimeStampEnable()){
                        Long ts = System.currentTimeMillis();
                        getParamDataBuffer().addSamples(value, ts);
                    }else{
                        getParamDataBuffer().addSamples(value, null);                        
                    }
                }
                
                //return value
                if(rUnit.equals(Enums.eUnitVolt.Volts.toString()))
                    return vVolts;
                else
                    return null;
            }

            public int write_parameter(Object val, String rUnit){
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

        }         
        
        
        /**
         * First current sense telemetry, code 5. The reading is multiplied by 0.0005, giving 0.05
         * for 100 codes.
         */
        class ISEN1 extends IFParameterDef{
            public ISEN1(String name){
                parameter_name = name;
                value = 0.0;
                value_options = null;
                unit_options = new String[]{Enums.eUnitVolt.Volts.toString()};
                unit = unit_options[0];
                type = Data_Type.RO;
                group = Data_Group.Public;
                isMonitorEnabled = true;
                isPlotEnabled = true;
            }

            public void command_read_all(){
            }

            public void regOKActionPerformed(){
            }

            public Object read_parameter(String rUnit){
                String rName = "READ_ISEN1";

                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");

                // Write Telemetry Request
                int rv = devPMBUS.getRegAccess().write_register_single("TELEMETRY_REQ", Telemetry_Value_Map.get(rName));
                if(rv < CommonDefs.RETURN_VALUE.NORMAL)
                    return null;

                Long rd = devPMBUS.getRegAccess().read_register_single(rName);
                if (rd == null)
                    return null;
                long v = rd;
                v &= 0x03FF;
                double iAmps = (double)v * 0.5/1000.0;
                
                if(unit.equals(Enums.eUnitVolt.Volts.toString()))
                    value = iAmps;
                
                //record the sample while recording
                if(isOnRecording && !isRecFinished){ 
                    if(getParamDataBuffer().getIsTimeStampEnable()){
                        Long ts = System.currentTimeMillis();
                        getParamDataBuffer().addSamples(value, ts);
                    }else{
                        getParamDataBuffer().addSamples(value, null);                        
                    }
                }
                
                //return value
                if(rUnit.equals(Enums.eUnitVolt.Volts.toString()))
                    return iAmps;
                else
                    return null;
            }

            public int write_parameter(Object val, String rUnit){
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

        }        
        
        
        /**
         * Second current sense telemetry, code 6, with the same scaling and recording as ISEN1.
         */
        class ISEN2 extends IFParameterDef{
            public ISEN2(String name){
                parameter_name = name;
                value = 0.0;
                value_options = null;
                unit_options = new String[]{Enums.eUnitVolt.Volts.toString()};
                unit = unit_options[0];
                type = Data_Type.RO;
                group = Data_Group.Public;
                isMonitorEnabled = true;
                isPlotEnabled = true;
            }

            public void command_read_all(){
            }

            public void regOKActionPerformed(){
            }

            public Object read_parameter(String rUnit){
                String rName = "READ_ISEN2";

                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");

                // Write Telemetry Request
                int rv = devPMBUS.getRegAccess().write_register_single("TELEMETRY_REQ", Telemetry_Value_Map.get(rName));
                if(rv < CommonDefs.RETURN_VALUE.NORMAL)
                    return null;

                Long rd = devPMBUS.getRegAccess().read_register_single(rName);
                if (rd == null)
                    return null;
                long v = rd;
                v &= 0x03FF;
                double iAmps = (double)v * 0.5/1000.0;
                
                if(unit.equals(Enums.eUnitVolt.Volts.toString()))
                    value = iAmps;
                
                //record the sample while recording
                if(isOnRecording && !isRecFinished){ 
                    if(getParamDataBuffer().getIsTimeStampEnable()){
                        Long ts = System.currentTimeMillis();
                        getParamDataBuffer().addSamples(value, ts);
                    }else{
                        getParamDataBuffer().addSamples(value, null);                        
                    }
                }
                
                //return value
                if(rUnit.equals(Enums.eUnitVolt.Volts.toString()))
                    return iAmps;
                else
                    return null;
            }

            public int write_parameter(Object val, String rUnit){
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

        }       
		
                /**
                 * Droop voltage telemetry, code 2, requested through TELEMETRY_REQ and read from
                 * READ_VDROOP.
                 */
                class VDroop extends IFParameterDef {
    		@Override
    		public Object read_parameter(String rUnit) {
    			String rName="READ_VDROOP";
    		   	ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS=(ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
    			int rv = devPMBUS.getRegAccess().write_register_single("TELEMETRY_REQ", Telemetry_Value_Map.get(rName));
    			if(rv<CommonDefs.RETURN_VALUE.NORMAL) {
    				return null;
    			}
    			
    			Long rd = devPMBUS.getRegAccess().read_register_single(rName);
    			if (rd == null) {
    				return null;
    			}
    			long v = rd;
    			// Keep the 10-bit reading
    			v &= 0x3FFL;
                        
                        // 0.5 mV per LSB
                        double vVolts = ((double)v) * 0.5 / 1000.0;
    			if( unit.equals(Enums.eUnitVolt.Volts.toString())) {
                            this.value = vVolts;
                        }
                        
    			if(isOnRecording && (!(isRecFinished))) {
                            if(this.getParamDataBuffer().getIsTimeStampEnable()) {
                                    Long ts = System.currentTimeMillis(); 
                                    this.getParamDataBuffer().addSamples(this.value, ts);
                            } else {
                                    this.getParamDataBuffer().addSamples(this.value, null);
                            }
                        }
                        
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

        /**
         * Keys of parameter_map. ParameterMessage names must match these strings exactly,
         * including their spelling and case.
         */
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
        
		/**
		 * Registers eleven read-only readings and only a Read command. The LinkedHashMap keeps
		 * them in the insertion order shown, and monitoring and plotting are both enabled for this
		 * tab.
		 */
		public ISL73849PWMStatus(String name) {
			super(name);
			feature_type=IFFeatureControl.Data_Type.RO;
			feature_group=IFFeatureControl.Data_Group.Public;
			isMonitorSupported=true;
			isPlotSupported=true;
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
	 * PWM configuration tab: the PWM enable pattern and the soft start rate, both written with the
	 * output disabled.
	 */
	public class ISL73849PWMConfig extends IFFeatureDef {
		/**
		 * These field initializers run before the constructor body, so the command map built there
		 * refers to these instances.
		 */
		ReadCommand readCommand = new ReadCommand();
		WriteCommand writeCommand = new WriteCommand();
		
		class ReadCommand extends Command {
			class ReadCallback implements Command.CommandCallback {
				public Object runCallback(Object obj) {
		    			Object ob=readRunCallback(obj);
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

	    /**
	     * Writes the PWM enable and soft start codes straight to EN_PWM_PH and SS_CONFIG with the
	     * output disabled, instead of calling the parameters' write_parameter. As a result, this
	     * command leaves the parameters' stored values unchanged.
	     */
	    class WriteCommand extends Command {
	    	class WriteCallback implements CommandCallback {
	    		@Override
	    		public Object runCallback(Object obj) {
	    			int result = CommonDefs.RETURN_VALUE.NORMAL;
	    			if(obj instanceof ParameterMessage[]) {
	    				ParameterMessage [] paraMsgs =(ParameterMessage[]) obj;
	    			   	ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS=(ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
		    			if(devPMBUS==null) {
		    				return CommonDefs.RETURN_VALUE.EXCEPTION;
		    			}
	    				// switch off the pwm before writing the enables
	    				int PN_idx = Util.findStringInParameterMessageNames(strPWMEnable, paraMsgs);
	    				int SS_idx = Util.findStringInParameterMessageNames(strSSConfig, paraMsgs);
	    				// OPERATION is touched only when at least one of the two parameters is
	    				// present in the messages.
	    				if( (PN_idx>=0) || ( SS_idx>=0 ) ) {
	    					int orig_op = -1;										
			    			Long op=devPMBUS.getRegAccess().read_register_single("OPERATION");
			    			if(op==null) {
						    	Util.dbgMsg("Failed in write_parameter for PWMConfig.\n");
			    				return CommonDefs.RETURN_VALUE.EXCEPTION;
			    			}
		    				// Same sequence as the VOUT limits: a low-bit value of 2 is dropped to
		    				// 0, the change is confirmed by reading back, and 2 is restored after
		    				// the writes.
		    				if((op&3)==2) {
		    					orig_op = 2;
		    					op = 0L;
		    					devPMBUS.getRegAccess().write_register_single("OPERATION", op);
		    				}
			    			op=devPMBUS.getRegAccess().read_register_single("OPERATION");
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
			    				IFParameterDef para_LIMIT = parameter_map.get(strPWMEnable);
			    				// The option index is the register code. For example, "PWM2 Only"
			    				// writes 2 and "Both ON" writes 3.
			    				int iv = Util.findObjectInArray(paraMsgs[PN_idx].Data.getValue(), para_LIMIT.getValueOptions());
			    				// An unmatched option or a failed write marks the result as
			    				// EXCEPTION, but the soft start write is still tried and OPERATION
			    				// is still restored.
			    				if(iv>=0) {
				    				iv=devPMBUS.getRegAccess().write_register_single("EN_PWM_PH", iv);
				    				if(iv<CommonDefs.RETURN_VALUE.NORMAL) {
				    					result = CommonDefs.RETURN_VALUE.EXCEPTION;
				    					Util.dbgMsg("Failed in WriteCommand for PWM Config.\n");
		    						}
			    				} else {
			    					result = CommonDefs.RETURN_VALUE.EXCEPTION;
			    					Util.dbgMsg("Failed in WriteCommand for PWM Config.\n");	    					
			    				}
		    				}
	    				
		    				if(SS_idx>=0) {
		    					// Write SS_CONFIG register
			    				IFParameterDef para_LIMIT = parameter_map.get(strSSConfig);
			    				// The soft start index is the code. For example, a rate of 8
			    				// writes 3 and a rate of 32 writes 5.
			    				int iv = Util.findObjectInArray(paraMsgs[SS_idx].Data.getValue() , para_LIMIT.getValueOptions());
			    				if(iv>=0) {
				    				iv=devPMBUS.getRegAccess().write_register_single("SS_CONFIG", iv);
				    				if(iv<CommonDefs.RETURN_VALUE.NORMAL) {
				    					result = CommonDefs.RETURN_VALUE.EXCEPTION;
				    					Util.dbgMsg("Failed in WriteCommand for PWM Config.\n");
		    						}
			    				} else {
			    					result = CommonDefs.RETURN_VALUE.EXCEPTION;
			    					Util.dbgMsg("Failed in WriteCommand for PWM Config.\n");	    					
			    				}
		    				}
		    			
		    				// A failed restore returns EXCEPTION at once, even if both register
		    				// writes succeeded.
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
	    			// A failed register write or an unmatched option is logged and gives
	    			// EXCEPTION once both writes were tried. Input that
	    			// is not a ParameterMessage array also returns NORMAL without touching the
	    			// device.
	    			return result;
	    		}
	    	}
	    	public WriteCommand () {
	   			this.command_name = GUICommonStrings.Feature_Command_Write; //IFDevice command string
	   			command_callback = new WriteCallback();
	    	}
	    }
	    
		/**
		 * Enable pattern for the two PWM outputs, held in the low two bits of EN_PWM_PH, with one
		 * option for each code from 0 to 3.
		 */
		class PWMEnable extends IFParameterDef {
		
			@Override
			public Object read_parameter(String rUnit) {
				String rName="EN_PWM_PH";
			   	ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS=(ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
	     	    Long v=devPMBUS.getRegAccess().read_register_single(rName);
	    	    if(v!=null) {
	    	    	// Example: a read of 0x6 keeps 2 and shows "PWM2 Only".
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
                // A null value or missing device skips everything and returns EXCEPTION at the
                // end.
                if(val!=null && devPMBUS!=null) {
                     try {  
                     	// switch it off if it is already enabled

		    			int orig_op = -1;
		    			// Same OPERATION disable, confirm and restore sequence as the command, so
		    			// a single-parameter write also happens with the output off.
		    			Long op=devPMBUS.getRegAccess().read_register_single("OPERATION");
		    			if(op==null) {
					    	Util.dbgMsg("Failed in write_parameter for PWM_ENABLE.\n");
		    				return CommonDefs.RETURN_VALUE.EXCEPTION;
		    			}
	    				if((op&3)==2) {
	    					orig_op = 2;
	    					op = 0L;
	    					devPMBUS.getRegAccess().write_register_single("OPERATION", op);
	    				}
		    			op=devPMBUS.getRegAccess().read_register_single("OPERATION");
		    			if(op==null || (op&3)!=0) {
					    	Util.dbgMsg("Failed in write_parameter for PWM_ENABLE.\n");
    						if(orig_op == 2) {
    							//restore original operation
    							devPMBUS.getRegAccess().write_register_single("OPERATION", orig_op);
    						}
		    				return CommonDefs.RETURN_VALUE.EXCEPTION;
		    			}


		    			int iv= Util.findObjectInArray(val,value_options);
                        // A string not in the four options is refused after OPERATION is restored.
                        if(iv>=0 && iv<value_options.length) {
                     	  int v=devPMBUS.getRegAccess().write_register_single(rName, iv);
                     	  if(v==CommonDefs.RETURN_VALUE.NORMAL) {
                     		 this.value=value_options[iv];
                          }
                          if(orig_op == 2) {
                        	  //restore original operation
                        	  devPMBUS.getRegAccess().write_register_single("OPERATION", orig_op);
                          }
                          // Returns the register write result after the restore, whatever that
                          // result was.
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
		/**
		 * Soft start rate from 1 to 32 in powers of two. The option index is the SS_CONFIG code,
		 * so the default of 8 is code 3.
		 */
		class SSConfig extends IFParameterDef {
		
			@Override
			public Object read_parameter(String rUnit) {
				String rName="SS_CONFIG";
			   	ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS=(ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
	     	    Long v=devPMBUS.getRegAccess().read_register_single(rName);
	    	    if(v!=null) {
	    	    	// The low three bits index the options. Example: code 4 reads as 16.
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
		    			Long op=devPMBUS.getRegAccess().read_register_single("OPERATION");
		    			if(op==null) {
					    	Util.dbgMsg("Failed in write_parameter for SS_CONFIG.\n");
		    				return CommonDefs.RETURN_VALUE.EXCEPTION;
		    			}
	    				if((op&3)==2) {
	    					orig_op = 2;
	    					op = 0L;
	    					devPMBUS.getRegAccess().write_register_single("OPERATION", op);
	    				}
		    			op=devPMBUS.getRegAccess().read_register_single("OPERATION");
		    			if(op==null || (op&3)!=0) {
					    	Util.dbgMsg("Failed in write_parameter for SS_CONFIG.\n");
    						if(orig_op == 2) {
    							//restore original operation
    							devPMBUS.getRegAccess().write_register_single("OPERATION", orig_op);
    						}
		    				return CommonDefs.RETURN_VALUE.EXCEPTION;
		    			}


		    			// The value must be one of the six Integers. For example, 4 writes code 2,
		    			// and 5 is refused after the restore.
		    			int iv= Util.findObjectInArray(val,value_options);
                        if(iv>=0 && iv<value_options.length) {
                     	  int v=devPMBUS.getRegAccess().write_register_single(rName, iv);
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
	 * ADC acquisition time tab with one numeric parameter. Reading uses the base readRunCallback
	 * and writing the base writeRunCallback.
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
	    			// Hands the messages to the base class writeRunCallback and returns its result
	    			// unchanged.
	    			return writeRunCallback(obj);
	    		}
	    	}
	    	public WriteCommand () {
	   			this.command_name = GUICommonStrings.Feature_Command_Write; //IFDevice command string
	   			command_callback = new WriteCallback();
	    	}
	    }
	    
    	/**
    	 * Acquisition time held as a raw 8-bit number in READ_ACQTIME, which is used for both
    	 * reading and writing.
    	 */
    	class ACQTime extends IFParameterDef {
		
			@Override
			public Object read_parameter(String unit) {
			    String rName="READ_ACQTIME";
	         	ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS=(ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
	         	Long v=devPMBUS.getRegAccess().read_register_single(rName);
                if(v!=null) {
                	// value is stored as a Long masked to 8 bits, while the return is an int.
                	// Example: register 0x128 reads as 40.
                	value=v&255; 
	    		return (int)(v&255);
                }
                return null;
			}

    	    @Override
			public int write_parameter(Object val, String unit) {
				 String rName="READ_ACQTIME";
                 ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS=(ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                 if(val==null)
		    		return CommonDefs.RETURN_VALUE.EXCEPTION;
                 // val is an Integer, or a Long once a read has set value. Only the low 8
                 // bits are written, so 300 becomes 44.
                 long iv=255&((Number)val).intValue();
                 int v=devPMBUS.getRegAccess().write_register_single(rName,iv);
                 if(v==CommonDefs.RETURN_VALUE.NORMAL) {
                       	this.value=iv;
                 }
                 // The write's result is returned. value is updated only when the
                 // write succeeded.
                 return v;
			}

    		@Override
    		public void regOKActionPerformed() {
    		}

    		@Override
    		public void command_read_all() {
    		}
			
			public ACQTime(String name) {
				this.parameter_name=name;
				// Default shown before the first read, stored as an Integer.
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

    /**
     * Fault response feature: each parameter selects the response of one bit
     * of the FAULT_RESPONSE register.
     */
    public class ISL73849FaultResponse extends IFFeatureDef {

        /**
         * Field initializers build both commands before the constructor body puts them in the
         * command map.
         */
        ReadCommand readCommand = new ReadCommand();
        WriteCommand writeCommand = new WriteCommand();

        /*** inner class to implement command ***/
        class ReadCommand extends Command {

            /*** inner class for callback ***/
            class ReadCallback implements Command.CommandCallback {
                /**
                 * Reads FAULT_RESPONSE once and sets every parameter named in the messages from
                 * its bit, so many fields cost one register access. Example: 0x0100 sets "VOut
                 * undervoltage" (bit 8) to "Latch-off" and every other named field to "Hiccup".
                 */
                public Object runCallback(Object obj) {
                    try {
                        String rName = "FAULT_RESPONSE";

                        // get the interface device - register access
                        ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                        Long v = devPMBUS.getRegAccess().read_register_single(rName);
                        if( v != null ) {
                            // Only the low 16 bits are used, matching the 16-bit masks applied on
                            // write.
                            int rv = (int) (v & 0xffff);
                            if( obj instanceof ParameterMessage[] ) {
                                ParameterMessage[] paraMsgs = (ParameterMessage[]) obj;     // break down to parameter messages
                                for(int ii=0; ii<paraMsgs.length; ii++) {
                                    IFFeatureControl.IFParameterDef paraDef = parameter_map.get(paraMsgs[ii].Name);
                                    if (paraDef != null) {
                                        // The name comes from a message whose parameter exists,
                                        // and every parameter name has a bit position, so this
                                        // lookup finds a value.
                                        int bitPos = bitPosition_map.get(paraMsgs[ii].Name);
                                        int fv = (rv >> bitPos) & 0x1;
                                        paraDef.setValue(paraDef.getValueOptions()[fv]);
                                    }
                                }
                            }
                            // update view
                            if( myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel() != null && !currentFeature.getIsOnGUIUpdate()) {
                                // The redraw runs only when a diagram panel exists and no GUI
                                // update is in progress.
                                myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel().updateView();
                            }
                            // NORMAL is returned even when obj carries no messages. A failed read
                            // or any exception falls through to EXCEPTION.
                            return CommonDefs.RETURN_VALUE.NORMAL;
                        }
                    } catch( Exception e ) {
                        Util.dbgMsg(e.getMessage() + "\n");
                    }
                    Util.dbgMsg("Failed in ReadCommand for FaultResponse.\n");
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                }
            }

            public ReadCommand() {
                command_name = GUICommonStrings.Feature_Command_Read;
                command_callback = new ReadCallback();
            }
        }

        class WriteCommand extends Command {

            /*** inner class for callback ***/
            class WriteCallback implements Command.CommandCallback {
                /**
                 * Folds every message into one 16-bit value, writes it in a single register write,
                 * then reruns the read callback so the parameters show what the device now holds.
                 */
                public Object runCallback(Object obj) {
                    try {
                        String rName = "FAULT_RESPONSE";

                        // get the interface device - register access
                        ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                        Long v = devPMBUS.getRegAccess().read_register_single(rName);
                        if( v != null ) {
                            int rv = (int) (v & 0xffff);
                            if( obj instanceof ParameterMessage[] ) {
                                ParameterMessage[] paraMsgs = (ParameterMessage[]) obj;     // break down to parameter messages
                                for(int ii=0; ii<paraMsgs.length; ii++) {
                                    IFFeatureControl.IFParameterDef paraDef = parameter_map.get(paraMsgs[ii].Name);
                                    if( paraDef != null ) {
                                        int bitPos = bitPosition_map.get(paraMsgs[ii].Name);
                                        // The message value is matched against "Hiccup" and
                                        // "Latch-off"; any other value leaves that bit as it was
                                        // read.
                                        int fv = Util.findObjectInArray(paraMsgs[ii].Data.getValue(), paraDef.getValueOptions());
                                        if( fv == 0 || fv == 1) {       // only valid value can modify the field
                                            // Example: register 0x0003 with "ON Fault" (bit 1) set
                                            // to "Hiccup" gives 0x0001, and setting it to
                                            // "Latch-off" instead would keep 0x0003.
                                            int mask = 0x1 << bitPos;
                                            rv = (rv & (~mask)) & 0xffff;       // clear the respective bit
                                            if( fv == 1 ) {
                                                rv = (rv | (0x1 << bitPos));    // set the respective bit
                                            }
                                        }
                                    }
                                }
                                // The write result is overwritten by the read-back, so the caller
                                // sees the read callback's result rather than the write's.
                                rv = devPMBUS.getRegAccess().write_register_single(rName,rv);
                                return readCommand.getCommandCallback().runCallback(obj);
                            }
                        }
                    } catch( Exception e ) {
                        Util.dbgMsg(e.getMessage() + "\n");
                    }
                    // Reached when the register read fails, the input is not a message array, or
                    // an exception was caught.
                    Util.dbgMsg("Failed in WriteCommand for FaultResponse.\n");
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                }
            }

            public WriteCommand() {
                command_name = GUICommonStrings.Feature_Command_Write;
                command_callback = new WriteCallback();
            }
        }

        /**
         * Option 0, "Hiccup", is a clear bit and option 1, "Latch-off", is a set bit. Every
         * parameter of this tab shares this array.
         */
        String[] responseValueOptions = {"Hiccup", "Latch-off"};

        /**
         * One bit of FAULT_RESPONSE, found by looking up the parameter's own name in
         * bitPosition_map.
         */
        class FaultResponse extends IFParameterDef {

            public FaultResponse(String name) {
                parameter_name = name;
                this.value_options = responseValueOptions;
                value = value_options[0];       // default value
                unit_options = null;
                type = IFFeatureControl.Data_Type.RW;
                group = IFFeatureControl.Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled = false;
            }

            /**
             * Used by the constructor to give every parameter the same shared option array.
             */
            public void setValueOptions(String[] sA) {
                this.value_options = sA;
            }

            public Object read_parameter(String unit) {

                String rName = "FAULT_RESPONSE";

                // get the interface device - register access
                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                // A failed read returns the previous value instead of null, so callers cannot tell
                // a stale value from a fresh one.
                Long v = devPMBUS.getRegAccess().read_register_single(rName);
                if( v != null ) {
                    // to get respective bit
                    int mask = 0x1 << bitPosition_map.get(parameter_name);
                    // Shifts the register bit down to 0 or 1. Example: register 0x0200 for "VOut
                    // overvoltage" (bit 9) gives 1, which selects "Latch-off".
                    mask &= 0xffff;
                    mask = (int) (mask & v);
                    mask = mask >> bitPosition_map.get(parameter_name);
                    mask = mask & 0x1;
                    // the selection is real value
                    value = value_options[mask];
                }
                return value;
            }

            public int write_parameter(Object val, String unit) {
                if (val != null) {
                    String rName = "FAULT_RESPONSE";
                    // get the interface device - register access
                    ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                    Long v = devPMBUS.getRegAccess().read_register_single(rName);
                    if( v != null ) {
                        // Read-modify-write of one bit. The other 15 bits are written back exactly
                        // as read.
                        int oriV = v.intValue() & 0xffff;       // need to strip the high word

                        // manipulate oriV
                        int mask = 0x1 << bitPosition_map.get(parameter_name);
                        oriV = oriV & (~mask);

                        int idx = Util.findObjectInArray(val, value_options);
                        // Only option indices 0 and 1 are accepted; anything else is logged and
                        // returns EXCEPTION.
                        if( idx >= 0 && idx < 2 ) {
                            if( idx == 0 ) {     // option 0 clears the bit, option 1 sets it
                                mask = 0x0;
                            }
                            // Index 0 zeroes the mask, so only the cleared bit remains. Index 1
                            // ORs the bit back in.
                            oriV = (oriV | mask) & 0xffff;        // need to strip the high 16 bits

                            // Now write it out
                            idx = devPMBUS.getRegAccess().write_register_single(rName, oriV);  // device register name and value
                            if( idx == CommonDefs.RETURN_VALUE.NORMAL ) {
                                // value keeps the object that was passed in, not the element of
                                // the option array.
                                value = val;
                            }
                            return idx;
                        }
                    }
                }
                Util.dbgMsg("Illegal value in write_parameter for " + parameter_name);
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

            public void regOKActionPerformed() {
                // not supported
            }

            public void command_read_all() {
            }
        }

        /** ***************** start actual definition ********************* **/
        /** **************** FLTb: bit0 ************************ **/
        String strFLTb = "FLTb";
        String strOnFault = "ON Fault";
        String strNOC_PH1 = "Input over voltage PH1";
        String strNOC_PH2 = "Input over voltage PH2";
        String strOC1_PH1 = "NTC over temperature PH1";
        String strOC1_PH2 = "NTC over temperature PH2";
        String strOC2_PH1 = "Input over current PH1";
        String strOC2_PH2 = "Input over current PH2";
        String strVOutUV = "VOut undervoltage";
        String strVOutOV = "VOut overvoltage";
        String strVOutUVSevere = "VOut undervoltage severe";
        String strVOutOVSevere = "VOut overvoltage severe";
        String strCML = "CML";
        String strVOUT_OOR = "VOUT OOR";
        String strVOUT_TRANS = "VOUT Trans";
        /**
         * Bit index of each named fault within FAULT_RESPONSE. It is built right after
         * parameter_map in the constructor, so it exists before any command or parameter looks a
         * name up.
         */
        Map<String, Integer> bitPosition_map = null;
        int channelNumber = -1;

        public void setChannelNumber(int id) {
            channelNumber = id;
        }

        public ISL73849FaultResponse(String name) {
            super(name);
            feature_type = IFFeatureControl.Data_Type.RW;
            feature_group = IFFeatureControl.Data_Group.Public;
            isMonitorSupported = false;
            // Fifteen parameters, one per bit from 0 to 14. Bit 15 has no parameter and is written
            // back as read.
            parameter_map = new HashMap<String, IFParameterDef>() {
                {
                    put(strFLTb, new FaultResponse(strFLTb));
                    put(strOnFault, new FaultResponse(strOnFault));
                    put(strNOC_PH1, new FaultResponse(strNOC_PH1));
                    put(strNOC_PH2, new FaultResponse(strNOC_PH2));
                    put(strOC1_PH1, new FaultResponse(strOC1_PH1));
                    put(strOC1_PH2, new FaultResponse(strOC1_PH2));
                    put(strOC2_PH1, new FaultResponse(strOC2_PH1));
                    put(strOC2_PH2, new FaultResponse(strOC2_PH2));
                    put(strVOutUV, new FaultResponse(strVOutUV));
                    put(strVOutOV, new FaultResponse(strVOutOV));
                    put(strVOutUVSevere, new FaultResponse(strVOutUVSevere));
                    put(strVOutOVSevere, new FaultResponse(strVOutOVSevere));
                    put(strCML, new FaultResponse(strCML));
                    put(strVOUT_OOR, new FaultResponse(strVOUT_OOR));
                    put(strVOUT_TRANS, new FaultResponse(strVOUT_TRANS));
                }

            };
            bitPosition_map = new HashMap<String, Integer>() {
                {
                    put(strFLTb, 0);
                    put(strOnFault, 1);
                    put(strNOC_PH1, 2);
                    put(strNOC_PH2, 3);
                    put(strOC1_PH1, 4);
                    put(strOC1_PH2, 5);
                    put(strOC2_PH1, 6);
                    put(strOC2_PH2, 7);
                    put(strVOutUV, 8);
                    put(strVOutOV, 9);
                    put(strVOutUVSevere, 10);
                    put(strVOutOVSevere, 11);
                    put(strCML, 12);
                    put(strVOUT_OOR, 13);
                    put(strVOUT_TRANS, 14);
                }
            };
            // set the parameter value options
            for(IFFeatureControl.IFParameterDef faultPara : parameter_map.values()) {
                ((FaultResponse)faultPara).setValueOptions(responseValueOptions);
            }

            // commands
            command_list = new ArrayList<>();
            command_list.add(GUICommonStrings.Feature_Command_Read);
            command_list.add(GUICommonStrings.Feature_Command_Write);

            commandCallback_map = new HashMap<>();
            commandCallback_map.put(GUICommonStrings.Feature_Command_Read, readCommand);
            commandCallback_map.put(GUICommonStrings.Feature_Command_Write, writeCommand);
        }
    }
    
    /**
     * Masks for nine faults in FAULT_MASK bits 0 to 8. It uses the same read, and
     * write-then-read-back, scheme as the fault response tab.
     */
    public class ISL73849FaultMask extends IFFeatureDef {
        /**
         * Index 0, "Unmasked", is a clear bit and index 1, "Masked", is a set bit. All nine
         * parameters share this array.
         */
        String maskValueOptions[] = {"Unmasked", "Masked"};
        
        String strFLTb = "FLTb";
        String strOnFault = "ON Fault";
        String strNOC = "Input over voltage";
        String strOC1 = "NTC over temperature";
        String strOC2 = "Input over current";
        String strVOutUV = "VOut undervoltage";
        String strVOutOV = "VOut overvoltage";
        String strVOutUVSevere = "VOut undervoltage severe";
        String strVOutOVSevere = "VOut overvoltage severe";
        
        /**
         * Bit index of each fault name, filled in the constructor after parameter_map.
         */
        Map<String, Integer> bitPosition_map = null;

        int channelNumber = -1;
        public void setChannelNumber(int id) {
            channelNumber = id;
        }

        class ReadCommand extends Command {
            class ReadCallback implements CommandCallback {
                @Override
                public Object runCallback(Object obj) {
                    try {
                        String rName = "FAULT_MASK";
                        ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS)(myEval.getRegisterControlIF().getIFDevice("PMBus:Commands"));
                        // One FAULT_MASK read serves every named parameter. A failed read or an
                        // exception gives EXCEPTION, and the values are left as they were.
                        Long v = devPMBUS.getRegAccess().read_register_single(rName);
                        if (v != null) {
                            int rv = (int)(v & 0xFFFF);
                            if (obj instanceof ParameterMessage[]) {
                                ParameterMessage[] paraMsgs = (ParameterMessage[])obj;
                                for (int ii = 0; ii < paraMsgs.length; ii++) {
                                    IFParameterDef paraDef = parameter_map.get(paraMsgs[ii].Name);
                                    if (paraDef != null) {
                                        int bitPos = bitPosition_map.get(paraMsgs[ii].Name);
                                        // A 1 bit means "Masked" and a 0 bit means "Unmasked",
                                        // because fv indexes maskValueOptions directly.
                                        int fv = (rv >> bitPos) & 0x01;
                                        paraDef.setValue(paraDef.getValueOptions()[fv]);
                                    }
                                }
                            }
                            // refresh the block diagram
                            if (myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel() != null 
                                    && !(currentFeature.getIsOnGUIUpdate())) {
                                myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel().updateView();
                            }
                            return CommonDefs.RETURN_VALUE.NORMAL;
                        }
                    } catch (Exception e) {
                        Util.dbgMsg(e.getMessage() + "\n");
                    }
                    Util.dbgMsg("Failed in ReadCommand for FaultMask.\n");
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                }
            }
            
            public ReadCommand() {
                command_name = GUICommonStrings.Feature_Command_Read;    
                command_callback = new ReadCallback();
            }
        }
        
        class WriteCommand extends Command {
            class WriteCallback implements CommandCallback {
                @Override
                public Object runCallback(Object obj) {
                    try {
                        String rName = "FAULT_MASK";
                        ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS)(myEval.getRegisterControlIF().getIFDevice("PMBus:Commands"));
                        Long v = devPMBUS.getRegAccess().read_register_single(rName);
                        if (v != null) {
                            int rv = (int)(v & 0xFFFF);
                            if (obj instanceof ParameterMessage[]) {
                                ParameterMessage[] paraMsgs = (ParameterMessage[])obj;
                                for (int ii = 0; ii < paraMsgs.length; ii++) {
                                    IFParameterDef paraDef = parameter_map.get(paraMsgs[ii].Name);
                                    if (paraDef != null) {
                                        int bitPos = bitPosition_map.get(paraMsgs[ii].Name);
                                        int fv = Util.findObjectInArray(paraMsgs[ii].Data.getValue(), paraDef.getValueOptions());
                                        // Only "Unmasked" (index 0) or "Masked" (index 1) changes
                                        // the bit. A value not found in the options leaves that
                                        // bit as it was read, and the other messages are still
                                        // applied.
                                        if (fv == 0 || fv == 1) {
                                            // masked / unmasked
                                            int mask = (1 << bitPos);
                                            // The bit is cleared first, so "Unmasked" leaves 0 and
                                            // "Masked" ORs in 1.
                                            rv &= ((~mask) & 0xFFFF);
                                            if (fv == 1) {
                                                // masked
                                                rv |= (1 << bitPos);
                                            }
                                        }
                                    }                                    
                                }
                                // All messages are folded into one read-modify-write, so there is
                                // a single register write per command. Example: FAULT_MASK reads
                                // 0x0010 and "VOut undervoltage" (bit 5) is set to Masked, so
                                // 0x0030 is written.
                                rv = devPMBUS.getRegAccess().write_register_single(rName, rv);
                                // Returns the result of the read-back, not the result of the
                                // register write.
                                return readCommand.getCommandCallback().runCallback(obj);
                            }
                        }
                    } catch (Exception e) {
                        Util.dbgMsg(e.getMessage() + "\n");
                    }
                    Util.dbgMsg("Failed in WriteCommand for FaultMask.\n");
                    return CommonDefs.RETURN_VALUE.EXCEPTION;                    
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
         * Single-bit access to FAULT_MASK for one named fault; it is the per-parameter counterpart
         * of the tab commands.
         */
        class FaultMask extends IFParameterDef {
            @Override
            public void command_read_all() {
                
            }    
            
            @Override
            public void regOKActionPerformed() {
            }   
    
            public void setValueOptions(String sA[]) {
                value_options = sA;
            }
            
            public FaultMask(String name) {
                parameter_name = name;
                value_options = maskValueOptions;
                // Each fault starts as "Unmasked" until it is read from the device.
                value = value_options[0];
                unit_options = null;
                type = Data_Type.RW;
                group = Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled = false;
            }   
            
            @Override
            public Object read_parameter(String unit) {
                String rName = "FAULT_MASK";
                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS)(myEval.getRegisterControlIF().getIFDevice("PMBus:Commands"));
                Long v = devPMBUS.getRegAccess().read_register_single(rName);
                if (v != null) {
                    // Example: FAULT_MASK 0x0005 shows "Masked" for FLTb (bit 0) and "Unmasked"
                    // for "ON Fault" (bit 1).
                    int mask = (1 << bitPosition_map.get(parameter_name));
                    mask = (mask & 0xFFFF);
                    mask &= v;
                    mask = (mask >> bitPosition_map.get(parameter_name)) & 0x01;
                    value = value_options[mask];
                }                
                // A failed read returns the previous value unchanged.
                return value;
            }

            @Override
            public int write_parameter(Object val, String unit) {
                if (val != null) {
                    String rName = "FAULT_MASK";
                    ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS)(myEval.getRegisterControlIF().getIFDevice("PMBus:Commands"));
                    Long v = devPMBUS.getRegAccess().read_register_single(rName);
                    if (v != null) {
                        // Read-modify-write that keeps the other 15 bits as read and sets or
                        // clears only this parameter's bit.
                        int oriV = (int)(v.longValue() & 0xFFFF);
                        
                        int mask = (1 << bitPosition_map.get(parameter_name));
                        oriV &= ((~mask) & 0xFFFF);
                        
                        int idx = Util.findObjectInArray(val, value_options);
                        // Values other than "Unmasked" and "Masked" are logged as illegal and
                        // return EXCEPTION without writing.
                        if (idx >= 0 && idx < 2) {
                            if (idx == 0)
                                mask = 0;
                            oriV |= mask;
                            oriV &= 0xFFFF;
                            idx = devPMBUS.getRegAccess().write_register_single(rName, oriV);
                            if(idx == CommonDefs.RETURN_VALUE.NORMAL)
                                value = val;
                            return idx;
                        }
                    }
                }
                
                Util.dbgMsg("Illegal value in write_parameter for " + parameter_name);
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }
        };
        
        public ISL73849FaultMask(String name) {
            super(name);
            
            feature_type = Data_Type.RW;
            feature_group = Data_Group.Public;
            
            isMonitorSupported = false;
            
            parameter_map = 
            new HashMap<String, IFParameterDef>() {{ 
                put(strFLTb, new FaultMask(strFLTb));
                put(strOnFault, new FaultMask(strOnFault));
                put(strNOC, new FaultMask(strNOC));
                put(strOC1, new FaultMask(strOC1));
                put(strOC2, new FaultMask(strOC2));
                put(strVOutUV, new FaultMask(strVOutUV));
                put(strVOutOV, new FaultMask(strVOutOV));
                put(strVOutUVSevere, new FaultMask(strVOutUVSevere));
                put(strVOutOVSevere, new FaultMask(strVOutOVSevere));
            }};

            // Positions 0 to 8. Names here must match the parameter_map keys exactly, or a lookup
            // would unbox null and throw.
            bitPosition_map = 
            new HashMap<String, Integer>() {{ 
                put(strFLTb, 0);
                put(strOnFault, 1);
                put(strNOC, 2);
                put(strOC1, 3);
                put(strOC2, 4);
                put(strVOutUV, 5);
                put(strVOutOV, 6);
                put(strVOutUVSevere, 7);
                put(strVOutOVSevere, 8);
            }};   
            
            for(IFParameterDef faultPara : parameter_map.values()) {
                ((FaultMask)faultPara).setValueOptions(maskValueOptions);
            }

            command_list = new ArrayList<>();
            command_list.add(GUICommonStrings.Feature_Command_Read);
            command_list.add(GUICommonStrings.Feature_Command_Write);

            commandCallback_map = new HashMap<>();
            commandCallback_map.put(GUICommonStrings.Feature_Command_Read, readCommand);
            commandCallback_map.put(GUICommonStrings.Feature_Command_Write, writeCommand);
        }
    }

    //+++++++++++++++++++++++++++++++++++ ISL73849FaultStatus ++++++++++++++
    public class ISL73849FaultStatus extends IFFeatureDef {

        /**
         * Reads FAULT_STATUS once for all bit-backed names in the messages. The SAlert entry is
         * read from its pin instead, through its own read_parameter.
         */
        class ReadCommand extends Command {

            class ReadCallback implements CommandCallback {

                @Override
                public Object runCallback(Object obj) {
                    try {
                        String rName = "FAULT_STATUS";
                        ISL73849PMBUS devPMBUS = (ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                        Long v = devPMBUS.getRegAccess().read_register_single(rName);
                        if (v != null) {
                            int rv = (int) (v & 0xFFFF);
                            if ((obj != null) && (obj instanceof ParameterMessage[])) {
                                ParameterMessage[] paraMsgs = (ParameterMessage[]) obj;
                                for (int ii = 0; ii < paraMsgs.length; ii++) {
                                    if (paraMsgs[ii].Name.equals(strSAlert)) {
                                        // SAlertStatus ignores the unit, so null is passed to it.
                                        parameter_map.get(strSAlert).read_parameter(null);
                                    }
                                    else {
                                        IFParameterDef paraDef = parameter_map.get(paraMsgs[ii].Name);
                                        if (paraDef != null) {
                                            int bitPos = bitPosition_map.get(paraMsgs[ii].Name).intValue();
                                            // Bit value 1 maps to "Off" and 0 maps to "On",
                                            // because the bit indexes statusValueOptions directly.
                                            int fv = (rv >> bitPos) & 1;
                                            paraDef.setValue(paraDef.getValueOptions()[fv]);
                                        }

                                    }


                                }
                            }
                            if ((myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel()!=null) && !currentFeature.getIsOnGUIUpdate())
                                myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel().updateView();
                            // NORMAL also covers the case of no messages. A failed FAULT_STATUS
                            // read gives EXCEPTION, even if only SAlert was asked for.
                            return CommonDefs.RETURN_VALUE.NORMAL;
                        }
                    } catch (Exception e) {
                        Util.dbgMsg(e.getMessage() + "\n");
                    }
                    Util.dbgMsg("Failed in ReadCommand for FaultStatus.\n");
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                }
            }

            public ReadCommand() {
                command_name = GUICommonStrings.Feature_Command_Read;
                command_callback = new ReadCallback();
            }
        }

        /**
         * Clears the faults by writing 0 to CLEAR_FAULTS and returns the write result. It takes no
         * parameters and does not re-read the status values.
         */
        class ClearCommand extends Command {
            class ClearCallback implements CommandCallback {

                @Override
                public Object runCallback(Object obj) {
                    String rName = "CLEAR_FAULTS";
                    ISL73849PMBUS devPMBUS = (ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                    return devPMBUS.getRegAccess().write_register_single(rName, 0L);
                }

            }

            public ClearCommand() {
                command_name = GUICommonStrings.Feature_Command_ClearAll;
                command_callback = new ClearCallback();
            }
        }

        String[] statusValueOptions = {"On", "Off"};

        /**
         * SAlert pin state read through the pin control interface and added to the recording
         * buffer while recording is active.
         */
        class SAlertStatus extends IFParameterDef {

            @Override
            public Object read_parameter(String unit) {
                PinDef.Pin_State pin0 = myPinCtrl.getIFDevice(GUICommonStrings.IC_ISL73849).getPinAccess().read_pin_state(myPinCtrl.getPinNames().SAlert_pin);
                if (pin0 != null) {
                    value = pin0;
                    if (isOnRecording && !isRecFinished) {
                        if (getParamDataBuffer().getIsTimeStampEnable()) {
                            Long ts = System.currentTimeMillis();
                            getParamDataBuffer().addSamples(value, ts);
                        } else
                            getParamDataBuffer().addSamples(value, null);
                    }
                }
                // Returns the pin state object, or null when the pin could not be read; value then
                // keeps its last state.
                return pin0;
            }

            @Override
            public int write_parameter(Object value, String unit) {
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

            @Override
            public void regOKActionPerformed() {
            }

            @Override
            public void command_read_all() {
            }

            public SAlertStatus(String name) {
                parameter_name = name;
                value_options = PinDef.Pin_State.Low.toStringArray();
                value = PinDef.Pin_State.Low.toString();
                unit = null;
                unit_options = null;
                type = Data_Type.RO;
                group = Data_Group.Public;
                isMonitorEnabled = true;
                isPlotEnabled = false;

            }
        }

        /**
         * One bit of FAULT_STATUS, shown through statusValueOptions and recorded while recording
         * is active.
         */
        class FaultStatus extends IFParameterDef {

            @Override
            public Object read_parameter(String unit) {
                String rName = "FAULT_STATUS";
                ISL73849PMBUS devPMBUS = (ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                Long v = devPMBUS.getRegAccess().read_register_single(rName);
                if (v != null) {
                    // Extract this parameter's bit from the 16-bit fault status word
                    int mask = 1 << bitPosition_map.get(parameter_name).intValue();
                    mask &= 0xFFFF;
                    mask = (int) (mask & v);
                    // Shift then mask; >> binds tighter than &, so this evaluates as (mask >> bit)
                    // & 1. Example: FAULT_STATUS 0x0200 gives "Off" for "VOut overvoltage" (bit
                    // 9).
                    int fv = mask >> bitPosition_map.get(parameter_name).intValue() & 1;
                    value = value_options[fv];
                    if (isOnRecording && !isRecFinished) {
                        if (getParamDataBuffer().getIsTimeStampEnable()) {
                            Long ts = System.currentTimeMillis();
                            getParamDataBuffer().addSamples(value, ts);
                        } else
                            getParamDataBuffer().addSamples(value, null);
                    }
                }
                // A failed read returns the previous value, and no sample is recorded.
                return value;
            }

            @Override
            public int write_parameter(Object val, String unit) {
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

            @Override
            public void regOKActionPerformed() {
            }

            @Override
            public void command_read_all() {
            }

            public FaultStatus(String name) {
                parameter_name = name;
                value_options = statusValueOptions;
                value = value_options[0];
                unit = null;
                unit_options = null;
                type = Data_Type.RO;
                group = Data_Group.Public;
                isMonitorEnabled = true;
                isPlotEnabled = false;

            }

            public void setValueOptions(String[] sA) {
                this.value_options = sA;
            }
        }

        String strSAlert = "SAlert";
        String strFLTb = "FLTb";
        String strOnFault = "ON Fault";
        String strNOCPH1 = "Phase 1 negative overcurrent";
        String strNOCPH2 = "Phase 2 negative overcurrent";
        String strOC1PH1 = "Phase 1 overcurrent 1";
        String strOC1PH2 = "Phase 2 overcurrent 1";
        String strOC2PH1 = "Phase 1 overcurrent 2";
        String strOC2PH2 = "Phase 2 overcurrent 2";
        String strVOutUV = "VOut undervoltage";
        String strVOutOV = "VOut overvoltage";
        String strVOutUVSevere = "VOut undervoltage severe";
        String strVOutOVSevere = "VOut overvoltage severe";
        String strCML = "Communications Warning";
        String strVOutOOR = "VOut out of range";
        String strVOutTransition = "VOut transition fault";

        ReadCommand readCommand = new ReadCommand();
        ClearCommand clearCommand = new ClearCommand();

        Map<String, Integer> bitPosition_map = null;
        int channelNumber = -1;

        public void setChannelNumber(int id) {
            this.channelNumber = id;
        }

        /**
         * The LinkedHashMap keeps SAlert first, followed by the fault bits in register order.
         * Clear All takes the place of a Write command.
         */
        public ISL73849FaultStatus(String name) {
            super(name);
            feature_type = Data_Type.RW;
            feature_group = Data_Group.Public;
            isMonitorSupported = true;
            parameter_map = new LinkedHashMap<String, IFParameterDef>() {
                {

                    put(strSAlert, new SAlertStatus(strSAlert));
                    put(strFLTb, new FaultStatus(strFLTb));
                    put(strOnFault, new FaultStatus(strOnFault));
                    put(strNOCPH1, new FaultStatus(strNOCPH1));
                    put(strNOCPH2, new FaultStatus(strNOCPH2));
                    put(strOC1PH1, new FaultStatus(strOC1PH1));
                    put(strOC1PH2, new FaultStatus(strOC1PH2));
                    put(strOC2PH1, new FaultStatus(strOC2PH1));
                    put(strOC2PH2, new FaultStatus(strOC2PH2));
                    put(strVOutUV, new FaultStatus(strVOutUV));
                    put(strVOutOV, new FaultStatus(strVOutOV));
                    put(strVOutUVSevere, new FaultStatus(strVOutUVSevere));
                    put(strVOutOVSevere, new FaultStatus(strVOutOVSevere));
                    put(strCML, new FaultStatus(strCML));
                    put(strVOutOOR, new FaultStatus(strVOutOOR));
                    put(strVOutTransition, new FaultStatus(strVOutTransition));
                }
            };

            // Bit position of each fault in the FAULT_STATUS register (SAlert is read from a pin)
            bitPosition_map = new HashMap<String, Integer>() {{
                // -1 marks SAlert as having no register bit. The read command never shifts by it,
                // because it checks for the SAlert name first.
                put(strSAlert, -1);
                put(strFLTb, 0);
                put(strOnFault, 1);
                put(strNOCPH1, 2);
                put(strNOCPH2, 3);
                put(strOC1PH1, 4);
                put(strOC1PH2, 5);
                put(strOC2PH1, 6);
                put(strOC2PH2, 7);
                put(strVOutUV, 8);
                put(strVOutOV, 9);
                put(strVOutUVSevere, 10);
                put(strVOutOVSevere, 11);
                put(strCML, 12);
                put(strVOutOOR, 13);
                put(strVOutTransition, 14);
            }};


            // SAlertStatus is skipped, since its options come from the pin states.
            for (IFParameterDef faultPara : parameter_map.values()) {
                if (faultPara instanceof ISL73849FaultStatus.FaultStatus) {
                    ((ISL73849FaultStatus.FaultStatus) faultPara).setValueOptions(statusValueOptions);
                }
            }

            command_list = new ArrayList<>();
            command_list.add(GUICommonStrings.Feature_Command_Read);
            command_list.add(GUICommonStrings.Feature_Command_ClearAll);

            commandCallback_map = new HashMap<>();
            commandCallback_map.put(GUICommonStrings.Feature_Command_Read, readCommand);
            commandCallback_map.put(GUICommonStrings.Feature_Command_ClearAll, clearCommand);

        }

    }

    //+++++++++++++++++++++++++++++++++++ ISL73849DeviceConfig ++++++++++++++
    public class ISL73849DeviceConfig extends IFFeatureDef {

        /**
         * Runs the base read for the enable and write-protect parameters, then redraws the diagram
         * unless a GUI update is in progress.
         */
        class ReadCommand extends Command {
            class ReadCallback implements CommandCallback {
                @Override
                public Object runCallback(Object obj) {
                    Object o = readRunCallback(obj);
                    if ((myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel()!=null) && !currentFeature.getIsOnGUIUpdate())
                        myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel().updateView();
                    return o;
                }
            }

            public ReadCommand() {
                command_name = GUICommonStrings.Feature_Command_Read;
                command_callback = new ReadCallback();
            }
        }

        /**
         * Execute is handled by the base writeRunCallback. Its command_name is the Write string,
         * while the command map stores it under the Execute key.
         */
        class ExecuteCommand extends Command {
            class ExecuteCallback implements CommandCallback {

                @Override
                public Object runCallback(Object obj) {
                    return writeRunCallback(obj);
                }

            }

            public ExecuteCommand() {
                command_name = GUICommonStrings.Feature_Command_Write;
                command_callback = new ExecuteCallback();
            }
        }

        /**
         * Output enable held in bit 1 of OPERATION.
         */
        class DeviceEnable extends IFParameterDef {

            @Override
            public Object read_parameter(String unit) {
                String rName = "OPERATION";
                ISL73849PMBUS devPMBUS = (ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                Long v = devPMBUS.getRegAccess().read_register_single(rName);
                if (v != null) {
                    // Example: OPERATION 0x2 reads as "Enable", while 0x0 and 0x1 read as
                    // "Disable". A failed read returns the EXCEPTION code instead of null.
                    int rv = (int) ((v >> 1) & 0x01);
                    value = value_options[rv];
                    return value;
                }
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

            @Override
            public int write_parameter(Object val, String unit) {
                String rName = "OPERATION";
                ISL73849PMBUS devPMBUS = (ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                if (val == null)
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                int idx = Util.findObjectInArray(val, value_options);
                if ((idx == 0) || (idx == 1)) {
                    // Writes the whole register: "Enable" gives 2 and "Disable" gives 0, so other
                    // OPERATION bits end up cleared. This 2 is the same value the limit writes
                    // check for in the low two bits.
                    int v = devPMBUS.getRegAccess().write_register_single(rName, (idx << 1));
                    if (v == CommonDefs.RETURN_VALUE.NORMAL) {
                        value = value_options[idx];
                        return CommonDefs.RETURN_VALUE.NORMAL;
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

            public DeviceEnable(String name) {
                parameter_name = name;
                value_options = new String[]{"Disable", "Enable"};
                value = value_options[0];
                unit_options = null;
                type = Data_Type.RW;
                group = Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled = false;
            }
        }

        /**
         * Write-protect level stored as one of four register codes. valNum[i] is the register
         * value for option i.
         */
        class WriteProtection extends IFParameterDef {

            @Override
            public Object read_parameter(String unit) {
                String rName = "WRITE_PROTECT";
                ISL73849PMBUS devPMBUS = (ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                Long v = devPMBUS.getRegAccess().read_register_single(rName);
                if (v != null) {
                    // Returns null when the register read fails or the register holds none of
                    // the option codes.
                    int rv = Util.findObjectInArray(v.intValue(), valNum);
                    // The register must equal one code exactly. For example, 0x40 reads as "Enable
                    // WP/OP only".
                    if ((rv >= 0) && (rv < value_options.length)) {
                        value = value_options[rv];
                        return value;
                    }
                }
                return null;
            }

            @Override
            public int write_parameter(Object val, String unit) {
                String rName = "WRITE_PROTECT";
                ISL73849PMBUS devPMBUS = (ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                if (val == null)
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                // Example: "Enable WP/OP only" is index 2, so 1<<6 = 0x40 is written.
                int idx = Util.findObjectInArray(val, value_options);
                if ((idx >= 0) && (idx < value_options.length)) {
                    int v = valNum[idx];
                    v = devPMBUS.getRegAccess().write_register_single(rName, v);
                    if (v == CommonDefs.RETURN_VALUE.NORMAL) {
                        value = value_options[idx];
                        return CommonDefs.RETURN_VALUE.NORMAL;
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

            String[] valStr = {"Enable all",
                    "Enable WP/OP/VoutCOmm only",
                    "Enable WP/OP only",
                    "Enable WP only"};
            Integer[] valNum = {
                    Integer.valueOf(0),
                    Integer.valueOf(1 << 5),
                    Integer.valueOf(1 << 6),
                    Integer.valueOf(1 << 7)
            };

            public WriteProtection(String name) {
                parameter_name = name;
                value_options = valStr;
                value = value_options[0];
                unit_options = null;
                type = Data_Type.RW;
                group = Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled = false;
            }
        }

        String strDeviceEnable = "Device Enable";
        String strWriteProtection = "Dev Write Protection";

        ReadCommand readCommand = new ReadCommand();
        ExecuteCommand executeCommand = new ExecuteCommand();

        int channelNumber = -1;

        public void setChannelNumber(int id) {
            this.channelNumber = id;
        }

        public ISL73849DeviceConfig(String name) {
            super(name);

            feature_type = Data_Type.RW;
            feature_group = Data_Group.Public;
            isMonitorSupported = false;
            parameter_map = new HashMap<String, IFParameterDef>() {{
                put(strDeviceEnable, new DeviceEnable(strDeviceEnable));
                put(strWriteProtection, new WriteProtection(strWriteProtection));
            }};

            command_list = new ArrayList<>();
            command_list.add(GUICommonStrings.Feature_Command_Read);
            command_list.add(GUICommonStrings.Feature_Command_Execute);
            commandCallback_map = new HashMap<>();
            commandCallback_map.put(GUICommonStrings.Feature_Command_Read, readCommand);
            commandCallback_map.put(GUICommonStrings.Feature_Command_Execute, executeCommand);

        }

    }
	
	//Get HID/DLL information
	public class HIDGetInfo extends IFFeatureDef{
		//parameters
		class HIDDLLInfo extends IFParameterDef{
			
			//General:
			@Override 
			public int write_parameter(Object value, String unit) {
				// The value of this parameter is filled only by the Read command below. Its own
				// read and write do nothing and report NORMAL.
				return CommonDefs.RETURN_VALUE.NORMAL;
			}
			@Override 
			public Object read_parameter(String unit) {
				return CommonDefs.RETURN_VALUE.NORMAL;
			}
			@Override 
			public void command_read_all() {
			}
			@Override
			public void regOKActionPerformed() {
			}
			public HIDDLLInfo(String name){
				super();
				parameter_name = name;
				value_options = null;
				value = "";
				unit_options = null;
				type = Data_Type.RO;
				group = Data_Group.Public;
				isMonitorEnabled= false;
				isPlotEnabled = false;
			}
		}
		/**
		 * Holds the dongle's server version string, set by the Read command; it has no device
		 * access of its own.
		 */
		class HIDInfo extends IFParameterDef{
			
			//General:
			@Override 
			public int write_parameter(Object value, String unit) {
				return CommonDefs.RETURN_VALUE.NORMAL;
			}
			@Override 
			public Object read_parameter(String unit) {
				return CommonDefs.RETURN_VALUE.NORMAL;
			}
			@Override 
			public void command_read_all() {
			}
			@Override
			public void regOKActionPerformed() {
			}
			public HIDInfo(String name){
				super();
				parameter_name = name;
				value = "";
				value_options = null;
				unit_options = null;
				type = Data_Type.RO;
				group = Data_Group.Public;
				isMonitorEnabled= false;
				isPlotEnabled = false;
			}
		}
		String strHIDInfo = "HID info";
		String strHIDDLLInfo = "HID DLL info";
		//Constructor
		public HIDGetInfo(String name) {
			super(name);
			//define parameter list
			feature_type = Data_Type.RO;
			feature_group = Data_Group.Public;
			//command
			isMonitorSupported = false;
			parameter_map = new HashMap<String, IFParameterDef>(){
				{
					put(strHIDInfo, new HIDInfo(strHIDInfo));
					put(strHIDDLLInfo, new HIDDLLInfo(strHIDDLLInfo));
				}
			};
			//Set Callback
			command_list = new ArrayList<String>();
			command_list.add(GUICommonStrings.Feature_Command_Read);
			//command
			commandCallback_map = new HashMap<>();
			// readCommand is a field whose initializer runs before this constructor body, so the
			// map receives the live instance even though the field is declared further down.
			commandCallback_map.put(GUICommonStrings.Feature_Command_Read, readCommand);
		}
		//Command
		ReadCommand readCommand = new ReadCommand();
		class ReadCommand extends Command{
			class ReadCallback implements CommandCallback{
				@Override
				public Object runCallback(Object obj/*args*/) {
					//if it is in simulation mode, just return
					if (myEval.getGUIParameters().getIsSimMode())
						return null;	
					
					//run command
					HIDDongle_USBHID hid_usb = (HIDDongle_USBHID)(myEval.getBoard().getMCUComm().getPCComms().get(Enums.ePCInterface.USB_HID.toString()));
					// Asks the USB HID dongle for its DLL and server version strings. A null
					// result leaves the matching parameter's previous text.
					String dll_ver = (String)(hid_usb.Command(HIDDongle_USBHID.Command.GET_DLL_INFO, null, null, null)).GetResult();
					String hid_ver =  (String)(hid_usb.Command(HIDDongle_USBHID.Command.GET_SERVER_INFO, null, null, null)).GetResult();					
					if(dll_ver != null){
						IFParameterDef dll_info = parameter_map.get(strHIDDLLInfo);
						dll_info.setValue(dll_ver);
					}
					if(hid_ver != null){
						IFParameterDef hid_info = parameter_map.get(strHIDInfo);
						hid_info.setValue(hid_ver);						
					}
					//update GUI
					if (myEval.getGlobalSettings()!= null && myEval.getGlobalSettings().getNavigatorGUI() != null && !currentFeature.getIsOnGUIUpdate())
						myEval.getGlobalSettings().getNavigatorGUI().updateView();
					//return
					return CommonDefs.RETURN_VALUE.NORMAL;
				}
			}
			
			public ReadCommand(){
				command_name = GUICommonStrings.Feature_Command_Read;
				command_callback = new ReadCallback();
			}
		}
		//Override
		@Override 
		public Object updateParameters() {
			// Refreshing the panel runs the Read callback of currentFeature with no messages.
			currentFeature.getCommandCallbacks().get(GUICommonStrings.Feature_Command_Read).getCommandCallback().runCallback(null);
			return null;
		}
		int channelNumber = -1;
		public void setChannelNumber(int id) {
	    channelNumber = id;
	  }
	}

	//
	// HID I2C configuration
	//
	public class HIDI2CConfig extends IFFeatureDef{
		//Parameter
		class I2CRepeatStart extends IFParameterDef{
			//General:
			@Override 
			public int write_parameter(Object value, String unit) {
				return CommonDefs.RETURN_VALUE.NORMAL;
			}
			@Override 
			public Object read_parameter(String unit) {
				return CommonDefs.RETURN_VALUE.NORMAL;
			}
			@Override 
			public void command_read_all() {
			}
			@Override
			public void regOKActionPerformed() {
			}		
			//set Value
			
			public I2CRepeatStart(String name){
				super();
				parameter_name = name;
				value_options = CommonDefs.eEnable.Disabled.toStringArray();  //disabled/enabled
				value = value_options[0];
				unit_options = null;  
				type = Data_Type.RW;
				group = Data_Group.Public;
				isMonitorEnabled= false;
				isPlotEnabled = false;
			}
			/**
			 * Turns an option string into 0 or 1 by its position in value_options. Null, blank or
			 * unknown strings give null.
			 */
			@Override 
			public Object fromStringValue(String inValue){
				Integer val = null;
				if (inValue ==null || inValue.isBlank())
					return val;
				if (inValue.equals(value_options[0])){
					val = 0;
				}else if(inValue.equals(value_options[1])){
					val = 1;
				}
				return val;
			}
		}
		class I2CFrequency extends IFParameterDef{
			//General:
			@Override 
			public int write_parameter(Object value, String unit) {
				return CommonDefs.RETURN_VALUE.NORMAL;
			}
			@Override 
			public Object read_parameter(String unit) {
				return CommonDefs.RETURN_VALUE.NORMAL;
			}
			@Override 
			public void command_read_all() {
			}
			@Override
			public void regOKActionPerformed() {
			}		
			//set Value			
			
			public I2CFrequency(String name){
				super();
				parameter_name = name;
				// Dongle I2C clock options, with kHz as the default unit and 400 as the default
				// value.
				value_options = new Integer[]{100,200,400,600,800,1000};
				value = value_options[2];
				//unit
				unit_options = Enums.eUnitFrequency.toStringArray();
				unit = (Enums.eUnitFrequency.KHz).toString();
				type = Data_Type.RW;
				group = Data_Group.Public;
				isMonitorEnabled= false;
				isPlotEnabled = false;
			}
		}
		String strI2CRepeatStart = "I2C Repeat Start";
		String strI2CFrequency = "I2C Frequency";
		//Constructor
		public HIDI2CConfig(String name) {
			super(name);
			//define parameter list
			feature_type = Data_Type.RW;
			feature_group = Data_Group.Public;
			//command
			isMonitorSupported = false;
			parameter_map = new HashMap<String, IFParameterDef>(){
				{
					put(strI2CFrequency, new I2CFrequency(strI2CFrequency));
					put(strI2CRepeatStart, new I2CRepeatStart(strI2CRepeatStart));
				}
			};
			//Set Parameter name for mcu comm
			parameter_map.get(strI2CFrequency).setParamMCUCommName(HIDDongle_USBHID.Command.ParamMsg.I2C_FREQ);
			// Links each parameter to the dongle's parameter message key, so messages sent to the
			// dongle use its names.
			parameter_map.get(strI2CRepeatStart).setParamMCUCommName(HIDDongle_USBHID.Command.ParamMsg.I2C_READ_START_TYPE);
			//Set Callback
			command_list = new ArrayList<String>();
			command_list.add(GUICommonStrings.Feature_Command_Read);
			command_list.add(GUICommonStrings.Feature_Command_Write);
			//command
			commandCallback_map = new HashMap<>();
			commandCallback_map.put(GUICommonStrings.Feature_Command_Read, readCommand);
			// The Write command is still registered but disabled, so the GUI can list it without
			// running it.
			writeCommand.setIsEnable(false); //Please modify here if user needs Write function
			commandCallback_map.put(GUICommonStrings.Feature_Command_Write, writeCommand);
		}
		//Command
		ReadCommand readCommand = new ReadCommand();
		WriteCommand writeCommand = new WriteCommand();
		class ReadCommand extends Command{
			class ReadCallback implements CommandCallback{
				@Override
				public Object runCallback(Object obj/*args*/) {
					//if it is in simulation mode, just return
					if (myEval.getGUIParameters().getIsSimMode())
						return null;	
					
					//run command					
					HIDDongle_USBHID hid_usb = (HIDDongle_USBHID)(myEval.getBoard().getMCUComm().getPCComms().get(Enums.ePCInterface.USB_HID.toString()));
					// Request array in fixed order: index 0 is the repeat-start type and index 1
					// the frequency. The dongle fills in their Data and Unit fields.
					ParameterMessage[] i2c_configs = new ParameterMessage[] {new ParameterMessage(HIDDongle_USBHID.Command.ParamMsg.I2C_READ_START_TYPE, null, null), //i2c read start type
																																	 new ParameterMessage(HIDDongle_USBHID.Command.ParamMsg.I2C_FREQ, null, null)
																																	 }; 
					Enums.eStatus es = (hid_usb.Command(HIDDongle_USBHID.Command.GET_I2C_CONFIG, null, i2c_configs, null));
					if (es == Enums.eStatus.SUCCESS){
						//Repeat Start
						IFParameterDef i2c_start = parameter_map.get(strI2CRepeatStart); //Repeat start type
						if (i2c_configs[0].Data != null){
							// The returned number is used as an index into the repeat-start option
							// strings.
							int idx = (int)(i2c_configs[0].Data.getValue());
							i2c_start.setValue(i2c_start.getValueOptions()[idx]);
						}
						//Frequency
						IFParameterDef i2c_freq = parameter_map.get(strI2CFrequency); //Frequency
						if (i2c_configs[1].Data!=null)
							i2c_freq.setValue(i2c_configs[1].Data.getValue());
						// The frequency unit is taken from the dongle's reply when it provides
						// one.
						if (i2c_configs[1].Unit!=null)
							i2c_freq.setUnit(i2c_configs[1].Unit.getValue().toString());
					}else{
						// On failure the callback returns null instead of the array, and the view
						// is still refreshed.
						i2c_configs = null;
					}
					//update GUI
					if (myEval.getGlobalSettings()!= null && myEval.getGlobalSettings().getNavigatorGUI() != null && !currentFeature.getIsOnGUIUpdate())
						myEval.getGlobalSettings().getNavigatorGUI().updateView();
					//return
					return i2c_configs;
				}
			}
			
			public ReadCommand(){
				command_name = GUICommonStrings.Feature_Command_Read;
				command_callback = new ReadCallback();
			}
		}
		class WriteCommand extends Command{
			class WriteCallback implements CommandCallback{
				@Override
				public Object runCallback(Object obj/*args*/) {
					//if it is in simulation mode, just return
					if (myEval.getGUIParameters().getIsSimMode())
						return null;	
					
					//check input parameter
					if (obj == null || !(obj instanceof ParameterMessage[])){
						// Anything that is not a ParameterMessage array is refused before the
						// dongle is used.
						return CommonDefs.RETURN_VALUE.EXCEPTION;	
					}
					
					//run command					
					HIDDongle_USBHID hid_usb = (HIDDongle_USBHID)(myEval.getBoard().getMCUComm().getPCComms().get(Enums.ePCInterface.USB_HID.toString()));
					ParameterMessage[] i2c_configs = (ParameterMessage[])obj; 
					if (i2c_configs.length>0){
						//Send parameters to DLL
						Enums.eStatus es = (hid_usb.Command(HIDDongle_USBHID.Command.SET_I2C_CONFIG, null, i2c_configs, null));
						//Parse results
						if (es == Enums.eStatus.SUCCESS){
							// Only after the dongle accepts the whole array are the matching
							// parameters updated from the messages. Names other than the two
							// parameters are ignored.
							for (ParameterMessage i2c_config:i2c_configs){
								if(i2c_config.Name.equals(strI2CRepeatStart)){
									//set value
									if (i2c_config.Data!=null){
										parameter_map.get(strI2CRepeatStart).setValue(i2c_config.Data.getValue());
									}
								}else if(i2c_config.Name.equals(strI2CFrequency)){
									//set value
									if (i2c_config.Data!=null){
										parameter_map.get(strI2CFrequency).setValue(i2c_config.Data.getValue());
									}
									//set unit
									if (i2c_config.Unit!=null){
										parameter_map.get(strI2CFrequency).setUnit(i2c_config.Unit.getValue().toString());
									}
								}									
							}
						}else{
							return CommonDefs.RETURN_VALUE.EXCEPTION;	
						}
					}else{
						return CommonDefs.RETURN_VALUE.EXCEPTION;						
					}
					//return
					return CommonDefs.RETURN_VALUE.NORMAL;
				}
			}
			
			public WriteCommand(){
				command_name = GUICommonStrings.Feature_Command_Write;
				command_callback = new WriteCallback();
			}
		}
		//Override
		@Override 
		public Object updateParameters() {
			// Same refresh as the info panel: it runs currentFeature's Read callback with no
			// messages.
			currentFeature.getCommandCallbacks().get(GUICommonStrings.Feature_Command_Read).getCommandCallback().runCallback(null);
			return null;
		}
		int channelNumber = -1;
		public void setChannelNumber(int id) {
	    channelNumber = id;
	  }
	}

	/**
	 * Register test panel. It reads or writes one register by address, with or without a trailing
	 * PEC byte, computes a PEC over bytes the user types in, and runs read and write sweeps over
	 * all registers.
	 */
	public class PECTest extends IFFeatureDef{
		String strI2CRegAddr = "I2C Reg Addr";
		String strI2CRegValue = "I2C Reg Value";
		String strI2CRegPEC = "I2C Reg PEC";
		String strI2CPECEn = "I2C PEC Enable";
		String strPECCalculated = "PEC Calculated";
		String strPECCalc = "PEC Calc"; //Command
		String strPECTestRead = "Test Read";
		String strPECTestWrite = "Test Write";
		//Command
		ReadCommand readCommand = new ReadCommand();
		/**
		 * All five commands are field-initialised here and mapped in the constructor under the
		 * names listed there.
		 */
		WriteCommand writeCommand = new WriteCommand();
		PECCommand pecCommand = new PECCommand();
		TestReadCommand testReadCommand = new TestReadCommand();
		TestWriteCommand testWriteCommand = new TestWriteCommand();
		class ReadCommand extends Command{
			class ReadCallback implements CommandCallback{
				@Override
				public Object runCallback(Object obj/*args*/) {
					//check input parameter
					int addr = -1;
					boolean isPECEnabled = false;	
					try {
						// Only the address and PEC-enable messages are used. A message whose name
						// has no parameter throws here; the exception is caught and logged, and
						// any later messages are not read.
						if (obj != null && obj instanceof ParameterMessage[]){
							ParameterMessage[] paraMsgs = (ParameterMessage[])(obj);
							for (int ii=0;ii<paraMsgs.length;ii++){
								IFParameterDef paraDef = parameter_map.get(paraMsgs[ii].Name);								
								if (paraDef.getParamName().equals(strI2CRegAddr)){
									addr = (int)(paraMsgs[ii].Data.getValue());
									paraDef.setValue(paraMsgs[ii].Data.getValue());
								}else if (paraDef.getParamName().equals(strI2CPECEn)){
									isPECEnabled = (paraMsgs[ii].Data.getValue().toString().equals(CommonDefs.eEnable.Enabled.toString()))? true:false;
									paraDef.setValue(paraMsgs[ii].Data.getValue());
								}
							}
						}							
					} catch (Exception e) {
						Util.errMsg("Illegal input:"+e.toString());
					}
					//command and parameters
					String ifType = "PMBus:Commands";
					ISL73849RegisterCtrlIF regCtrlIF = (ISL73849RegisterCtrlIF)(myEval.getRegisterControlIF());
					// Register width in bytes for each address. An address without an entry,
					// including the initial -1, aborts with null.
					Map<Integer, Integer> valWidMap = regCtrlIF.getIFDevice(ifType).getValueWidInBytesByAddMap();
					if (!valWidMap.containsKey(addr)){
						Util.errMsg("Address is invalid for selected device!");
						return null;
					}
					//run command
					Long val = null;
					Integer pecCode = null;
					if (isPECEnabled){
						// With PEC on, one more byte is read: the bit length is width×8+8, and the
						// PEC sits just above the data. Example: a 2-byte register gives 24 bits,
						// with the PEC in bits 16 to 23.
						val = regCtrlIF.getIFDevice(ifType).getRegAccess().read_register_by_address(addr, 0,  valWidMap.get(addr)*8+1*8, 1);
						if (val!= null){
							//parse PEC
							pecCode =  ((int)(val>>(valWidMap.get(addr)*8)))&0xFF;//get PEC code
							parameter_map.get(strI2CRegPEC).setValue(pecCode);
						}
					}else{
						val = regCtrlIF.getIFDevice(ifType).getRegAccess().read_register_by_address(addr, 0,  valWidMap.get(addr)*8, valWidMap.get(addr));
					}
					// Masks off the PEC so only the data bytes remain. For a width of 2 the mask
					// is 0xFFFF.
					if (val != null){
						//mask the register value
						val = val&((1<<(8*valWidMap.get(addr)))-1);
						//set value
						parameter_map.get(strI2CRegValue).setValue(val);
					}
					//update GUI
					if (myEval.getGlobalSettings()!= null && myEval.getGlobalSettings().getNavigatorGUI() != null && !currentFeature.getIsOnGUIUpdate())
						myEval.getGlobalSettings().getNavigatorGUI().updateView();
					// Returns the masked register value, or null when the read failed.
					return val;
				}
			}
			
			public ReadCommand(){
				command_name = GUICommonStrings.Feature_Command_Read;
				command_callback = new ReadCallback();
			}
		}
		class WriteCommand extends Command{
			class WriteCallback implements CommandCallback{
				@Override
				public Object runCallback(Object obj/*args*/) {
					int rv = CommonDefs.RETURN_VALUE.EXCEPTION;
					//check input parameter
					Long regValue = null;
					Integer addr = null;
					boolean isPECEnabled = false;								
					try {
						if (obj instanceof ParameterMessage[]){
							ParameterMessage[] paraMsgs = (ParameterMessage[])(obj);
							for (int ii=0;ii<paraMsgs.length;ii++){
								IFParameterDef paraDef = parameter_map.get(paraMsgs[ii].Name);								
								if (paraDef.getParamName().equals(strI2CRegAddr)){
									addr = (int)(paraMsgs[ii].Data.getValue());
									paraDef.setValue(paraMsgs[ii].Data.getValue());
								}else if (paraDef.getParamName().equals(strI2CPECEn)){
									isPECEnabled = (paraMsgs[ii].Data.getValue().toString().equals(CommonDefs.eEnable.Enabled.toString()))? true:false;
									paraDef.setValue(paraMsgs[ii].Data.getValue());
								}else if (paraDef.getParamName().equals(strI2CRegValue)){
									// The cast needs a Long value; any other type throws and ends
									// in the illegal-input message.
									regValue = (long)(paraMsgs[ii].Data.getValue());
									paraDef.setValue(paraMsgs[ii].Data.getValue());
								}						
							}
						}
					} catch (Exception e) {
						Util.errMsg("Illegal input:"+e.toString());
					}
					//run command
					if (regValue == null || addr ==  null){
						// Both the address and the register value must have arrived in the
						// messages, or nothing is written.
						Util.errMsg("Illegal input in reg value or addr.");
						return null;
					}
					//command and parameters
					String ifType = "PMBus:Commands";
					ISL73849RegisterCtrlIF regCtrlIF = (ISL73849RegisterCtrlIF)(myEval.getRegisterControlIF());
					Map<Integer, Integer> valWidMap = regCtrlIF.getIFDevice(ifType).getValueWidInBytesByAddMap();
					if (!valWidMap.containsKey(addr)){
						Util.errMsg("Address is invalid for selected device!");
						return null;
					}					
					//calculate PEC					
					byte pecCode = 0x00;
					if (isPECEnabled){
						// The PEC input is the I2C address shifted left with the write bit 0, then
						// the command byte, then the data with the least significant byte first.
						// Example: width 2 and value 0x1234 give [addr<<1, cmd, 0x34, 0x12].
						byte[] pecBytes= new byte[2+valWidMap.get(addr)]; //<address><cmd><lsb><msb>
						pecBytes[0] = (byte)(myEval.getGUIParameters().getI2CAddr()<<1);		//address
						pecBytes[1] = addr.byteValue(); //command
						long regVal = regValue;
						for (int jj=2;jj<pecBytes.length;jj++){
							pecBytes[jj] = (byte)(regVal&0xFF);
							regVal>>=8;
						}
						pecCode = Util.calculatePEC(pecBytes);
						// The calculated PEC is shown as 0 to 255; & 0xFF removes the sign of the
						// byte.
						parameter_map.get(strPECCalculated).setValue(pecCode & 0xFF);
						
						//run command
						long pCode = pecCode&0xFF;
						// The PEC byte is placed just above the data bytes and written in one
						// longer transfer of width×8+8 bits.
						regVal = ((pCode&0xFF)<<(valWidMap.get(addr)*8))|(regValue&((1<<(8*valWidMap.get(addr)))-1));
						rv = regCtrlIF.getIFDevice(ifType).getRegAccess().write_register_by_address(addr, regVal, 0,  valWidMap.get(addr)*8+1*8, 1);							
					}else{
						// Without PEC, exactly width×8 bits are written.
						rv = regCtrlIF.getIFDevice(ifType).getRegAccess().write_register_by_address(addr, regValue, 0,  valWidMap.get(addr)*8, valWidMap.get(addr));							
					}
					//update GUI
					if (myEval.getGlobalSettings()!= null && myEval.getGlobalSettings().getNavigatorGUI() != null && !currentFeature.getIsOnGUIUpdate())
						myEval.getGlobalSettings().getNavigatorGUI().updateView();
					//return value
					return rv;
				}
			}
			
			public WriteCommand(){
				command_name = GUICommonStrings.Feature_Command_Write;
				command_callback = new WriteCallback();
			}
		}

        // ---------------- PEC commands ----------------

        class PECCommand extends Command {
            public PECCommand() {
                super();
                command_name     = strPECCalc;
                command_callback = new PECCallback();
            }

            /**
             * Computes a PEC over the comma-separated hex text in "PEC to be Calculated" and shows
             * it in "PEC Calculated".
             */
            class PECCallback implements CommandCallback {
                @Override
                public Object runCallback(Object obj) {
                    int rv = CommonDefs.RETURN_VALUE.EXCEPTION;
                    String inValueStr = null;
                    try {
                        if (obj instanceof ParameterMessage[]) {
                            ParameterMessage[] paraMsgs = (ParameterMessage[])obj;
                            for (int ii=0; ii<paraMsgs.length; ii++) {
                                IFParameterDef paraDef = parameter_map.get(paraMsgs[ii].Name);
                                // The loop stops at the first message for the input text. A
                                // message naming an unknown parameter throws first, and that is
                                // logged.
                                if (paraDef.getParamName().equals(strToCalculate)) {
                                    inValueStr = (String)paraMsgs[ii].Data.getValue();
                                    if (null!=inValueStr) {
                                        paraDef.setValue(paraMsgs[ii].Data.getValue());
                                    }
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Util.errMsg("Illegal input:" + e.toString());
                    }

                    if (null==inValueStr) {
                        Util.errMsg("Illegal input in input value.");
                        return null;
                    } else {
                        try {
                            // The input is comma-separated hex bytes; for example, "B4,21,34,12"
                            // gives four bytes. A non-hex entry throws, is logged, and leaves rv
                            // as EXCEPTION.
                            String[] strValues = inValueStr.split(",");
                            if (strValues.length>0) {
                                byte[] inBytes = new byte[strValues.length];

                                for (int jj=0; jj<strValues.length; jj++) {
                                    inBytes[jj] = (byte)Integer.valueOf(strValues[jj], 16).intValue();
                                }
                                byte pecCode = Util.calculatePEC(inBytes);

                                // Stored as 0 to 255 through & 0xFF, since the Java byte is
                                // signed.
                                parameter_map.get(strPECCalculated).setValue(pecCode & 0xFF);
                                rv = CommonDefs.RETURN_VALUE.NORMAL;
                            }
                        } catch (Exception e) {
                            Util.errMsg("Failed in calculating PEC: "+e.toString());
                        }
                    }
                    if (myEval.getGlobalSettings()!=null && myEval.getGlobalSettings().getNavigatorGUI()!=null && !currentFeature.getIsOnGUIUpdate())
                        myEval.getGlobalSettings().getNavigatorGUI().updateView();

                    // NORMAL only when the PEC was computed; otherwise EXCEPTION, or null when no
                    // input text arrived.
                    return rv;
                }
            }
        }

        class TestReadCommand extends Command {
            public TestReadCommand() {
                super();
                command_name     = strPECTestRead;
                command_callback = new TestReadCallback();
            }

            class TestReadCallback implements CommandCallback {
                @Override
                public Object runCallback(Object obj) {
                    // Read sweep. Every RO or RW register in the command list is read once,
                    // optionally checking its PEC, and each value is shown in "I2C Reg Value" as
                    // the sweep goes.
                    int rv = CommonDefs.RETURN_VALUE.NORMAL;
                    boolean isPECEnabled = false;
                    try {
                        if (obj instanceof ParameterMessage[]) {
                            ParameterMessage[] paraMsgs = (ParameterMessage[])obj;
                            for (int ii=0; ii<paraMsgs.length; ii++) {
                                IFParameterDef paraDef = parameter_map.get(paraMsgs[ii].Name);
                                // Only the PEC-enable message is read, and the loop stops at the
                                // first match.
                                if (paraDef.getParamName().equals(strI2CPECEn)) {

                                    isPECEnabled = (paraMsgs[ii].Data.getValue().toString().equals(CommonDefs.eEnable.Enabled.toString()));

                                    paraDef.setValue(paraMsgs[ii].Data.getValue());
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Util.errMsg("Illegal input:" + e.toString());
                    }

                    String ifType = "PMBus:Commands";

                    ISL73849RegisterCtrlIF regCtrlIF = (ISL73849RegisterCtrlIF)myEval.getRegisterControlIF();

                    Map<Integer, Integer> valWidMap = regCtrlIF.getIFDevice(ifType).getValueWidInBytesByAddMap();

                    Map<String, Register> commandList = regCtrlIF.getIFDevice(ifType).getCommandList();

                    Util.infoMsg("\n\nStart Read test:\n");
                    // Each register's address must have an entry in valWidMap for its width to be
                    // found.
                    for (Register currReg : commandList.values()) {
                        if (currReg.getType()==Register.Register_Type.RO
                                ||  currReg.getType()==Register.Register_Type.RW
                        ) {
                            Util.infoMsg("Testing "+currReg.getName()+"\n");
                            int    addr = currReg.getAddress();
                            Long   val  = null;
                            Integer pecCode  = null;
                            if (isPECEnabled) {
                                val = regCtrlIF.getIFDevice(ifType).getRegAccess().read_register_by_address(addr, 0, valWidMap.get(addr) * 8 + 8, 1);
                                if (null!=val) {
                                    pecCode = (int)(val >> valWidMap.get(addr) * 8) & 0xFF;
                                    parameter_map.get(strI2CRegPEC).setValue(pecCode);

                                    // Calculate PEC code ...
                                    byte[] pecData = new byte[3 + valWidMap.get(addr)];
                                    // The expected PEC covers the write address, the command, the
                                    // read address (address<<1 with bit 0 set) and the data bytes.
                                    // A mismatch is logged, and the sweep continues.
                                    pecData[0] = (byte)(myEval.getGUIParameters().getI2CAddr()<<1);
                                    pecData[1] = (byte)addr;
                                    pecData[2] = (byte)((myEval.getGUIParameters().getI2CAddr()<<1) | 0x1);
                                    long regVal = val;
                                    for (int jj=3; jj< pecData.length; jj++) {
                                        pecData[jj] = (byte)(regVal&0xFF);
                                        regVal = regVal>>8;
                                    }
                                    byte pecCalculated = Util.calculatePEC(pecData);
                                    if (pecCalculated!=((byte)(pecCode&0xFF))) {
                                        // PEC code doesn't match ...
                                        Util.errMsg("pec code does NOT match at "+addr+"\n");
                                    }
                                }
                            } else {
                                val = regCtrlIF.getIFDevice(ifType).getRegAccess().read_register_by_address(addr, 0, valWidMap.get(addr) * 8, valWidMap.get(addr));
                            }

                            if (null!=val) {
                                // Drops the PEC byte before showing the value, as the single read
                                // does.
                                val = val & (((1<<(valWidMap.get(addr)*8)))-1);
                                parameter_map.get(strI2CRegValue).setValue(val);
                            }
                            Util.infoMsg("...... Done!\n");
                        }
                    }
                    Util.infoMsg("All done with Read Test!\n");

                    // NORMAL whatever the results for individual registers; mismatches and
                    // failures show only in the log.
                    return rv;
                }
            }
        }

        class TestWriteCommand extends Command {
            public TestWriteCommand() {
                super();
                command_name     = strPECTestWrite;
                command_callback = new TestWriteCallback();
            }

            class TestWriteCallback implements CommandCallback {
                @Override
                public Object runCallback(Object obj) {
                    int rv = CommonDefs.RETURN_VALUE.NORMAL;
                    boolean isPECEnabled = false;
                    try {
                        if (obj instanceof ParameterMessage[]) {
                            ParameterMessage[] paraMsgs = (ParameterMessage[])obj;
                            for (int ii=0; ii<paraMsgs.length; ii++) {
                                IFParameterDef paraDef = parameter_map.get(paraMsgs[ii].Name);
                                if (paraDef.getParamName().equals(strI2CPECEn)) {

                                    isPECEnabled = paraMsgs[ii].Data.getValue().toString().equals(CommonDefs.eEnable.Enabled.toString());

                                    paraDef.setValue(paraMsgs[ii].Data.getValue());
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Util.errMsg("Illegal input:" + e.toString());
                    }

                    String ifType = "PMBus:Commands";

                    ISL73849RegisterCtrlIF regCtrlIF = (ISL73849RegisterCtrlIF)myEval.getRegisterControlIF();

                    Map<Integer, Integer> valWidMap = regCtrlIF.getIFDevice(ifType).getValueWidInBytesByAddMap();

                    Map<String, Register> commandList = regCtrlIF.getIFDevice(ifType).getCommandList();

                    Random rand = new Random();

                    Util.infoMsg("\n\nStart Write test:\n");
                    for (Register currReg : commandList.values()) {
                        // WO and RW registers are written, except OPERATION, CLEAR_FAULTS and
                        // WRITE_PROTECT.
                        if ((currReg.getType()==Register.Register_Type.WO
                                ||  currReg.getType()==Register.Register_Type.RW)
                                &&  !currReg.getName().equals("OPERATION")
                                &&  !currReg.getName().equals("CLEAR_FAULTS")
                                &&  !currReg.getName().equals("WRITE_PROTECT")
                        ) {
                            Util.infoMsg("Testing "+currReg.getName()+"\n");
                            int    addr = currReg.getAddress();
                            // The current value is read first so bits outside the register's field
                            // are kept. A failed read logs the error and skips that register.
                            Long   prevRd  = regCtrlIF.getIFDevice(ifType).getRegAccess().read_register_by_address(addr, 0, valWidMap.get(addr) * 8, valWidMap.get(addr));
                            if (prevRd == null) {
                                Util.errMsg("Failed in reading register at"+currReg.getName()+":"+currReg.getAddress());
                                continue;
                            }
                            long   prevVal = prevRd;
                            int    bitLen  = currReg.getBitLen();
                            // Random field value in the range 0 to 2^bitLen − 1.
                            int    bitVal = rand.nextInt(1<<bitLen);
                            int    bitLoc  = currReg.getBitLoc();
                            // Replaces bits bitLoc through bitLoc+bitLen−1 with bitVal and keeps
                            // all other bits. Example: prevVal 0xABCD, bitLoc 4, bitLen 4 and
                            // bitVal 3 give 0xAB3D.
                            long   regValue = (((( (prevVal>>(bitLoc + bitLen))<<bitLen )|(bitVal&(((1<<bitLen))-1)))<<(bitLoc))|(prevVal&(((1<<bitLoc))-1)));

                            Integer pecCode  = null;
                            if (isPECEnabled) {
                                // Same PEC layout as the single write: address<<1, command, then
                                // the data with the least significant byte first.
                                byte[] pecBytes = new byte[2+valWidMap.get(addr)];
                                pecBytes[0] = (byte)(myEval.getGUIParameters().getI2CAddr()<<1);
                                pecBytes[1] = (byte)addr;
                                long regVal = regValue;
                                for (int jj=2; jj<pecBytes.length; jj++) {
                                    pecBytes[jj] = (byte)(regVal&0xFF);
                                    regVal = regVal>>8;
                                }
                                pecCode  = Util.calculatePEC(pecBytes) & 0xFF;

                                // Set PEC value ...
                                parameter_map.get(strPECCalculated).setValue(pecCode);


                                // Write PEC value with register value ...
                                long pCode = (((long)pecCode)&0xFF);
                                // The PEC byte goes above the data bytes, as in the single write.
                                regVal = (pCode<<(valWidMap.get(addr) * 8))|(regValue&(((1<<(valWidMap.get(addr) * 8)))-1));
                                rv = regCtrlIF.getIFDevice(ifType).getRegAccess().write_register_by_address(addr, regVal, 0, valWidMap.get(addr) * 8 + 8, 1);
                            } else {
                                rv = regCtrlIF.getIFDevice(ifType).getRegAccess().write_register_by_address(addr, regValue, 0, valWidMap.get(addr) * 8, valWidMap.get(addr));
                            }

                            // A failure is logged with the field and register values, and the
                            // sweep moves on to the next register.
                            if (rv!=CommonDefs.RETURN_VALUE.NORMAL) {
                                Util.errMsg("Failed in writing register at"+currReg.getName()+":"+currReg.getAddress()+" with value "+Integer.toString(bitVal, 16)+":"+Integer.toString((int)regValue, 16));
                            }
                            parameter_map.get(strI2CRegValue).setValue(regValue);
                            Util.infoMsg("...... Done!\n");
                        }
                    }
                    Util.infoMsg("All done with Write Test!\n");

                    // Returns the result for the last register written; earlier failures show only
                    // in the log.
                    return rv;
                }
            }
        }

        // ---------------- Parameters ----------------

        class I2CRegAddr extends IFParameterDef {
            /**
             * Holds the last address taken from a message. Its own read and write do nothing and
             * report NORMAL.
             */
            public I2CRegAddr(String name) {
                parameter_name = name;
                value_options  = null;
                value          = 0xAD;
                unit_options   = null;
                unit           = null;
                type           = Data_Type.RW;
                group          = Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled    = false;
            }

            @Override
            public Object read_parameter(String unit) {
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            @Override
            public int write_parameter(Object value,String unit) {
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            @Override
            public void regOKActionPerformed() {
            }

            @Override
            public void command_read_all() {
            }
        }

        /**
         * Shows the last register value read or written by this panel's commands.
         */
        class I2CRegValue extends IFParameterDef {
            public I2CRegValue(String name) {
                parameter_name = name;
                value_options  = null;
                value          = 0L;
                unit_options   = null;
                type           = IFFeatureControl.Data_Type.RW;
                group          = IFFeatureControl.Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled    = false;
            }

            @Override
            public Object read_parameter(String unit) {
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            @Override
            public int write_parameter(Object value,String unit) {
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            @Override
            public void regOKActionPerformed() {
            }

            @Override
            public void command_read_all() {
            }
        }

        /**
         * Shows the PEC byte received with the last PEC-enabled read.
         */
        class I2CRegPEC extends IFParameterDef {
            public I2CRegPEC(String name) {
                parameter_name = name;
                value_options  = null;
                value          = 0;
                unit_options   = null;
                type           = Data_Type.RW;
                group          = Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled    = false;
            }

            @Override
            public Object read_parameter(String unit) {
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            @Override
            public int write_parameter(Object value,String unit) {
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            @Override
            public void regOKActionPerformed() {
            }

            @Override
            public void command_read_all() {
            }
        }

        /**
         * Enable switch that the commands compare with the Enabled string to decide whether a PEC
         * byte is added.
         */
        class I2CPECEnable extends IFParameterDef {
            public I2CPECEnable(String name) {
                parameter_name = name;
                value_options  = CommonDefs.eEnable.Disabled.toStringArray();
                value          = value_options[0];
                unit_options   = null;
                type           = IFFeatureControl.Data_Type.RW;
                group          = IFFeatureControl.Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled    = false;
            }

            @Override
            public Object read_parameter(String unit) {
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            @Override
            public int write_parameter(Object value,String unit) {
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            @Override
            public void regOKActionPerformed() {
            }

            @Override
            public void command_read_all() {
            }
        }

        /**
         * Shows the PEC from the last write, PEC Calc or write sweep, always in the range 0 to
         * 255.
         */
        class PECCalculated extends IFParameterDef {
            public PECCalculated(String name) {
                parameter_name   = name;
                value_options    = null;
                value            = 0;
                unit_options     = null;
                type             = Data_Type.RW;
                group            = Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled    = false;
            }

            @Override
            public Object read_parameter(String unit) {
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            @Override
            public int write_parameter(Object value,String unit) {
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            @Override
            public void regOKActionPerformed() {
            }

            @Override
            public void command_read_all() {
            }
        }

        /**
         * Holds the comma-separated hex text that PEC Calc reads; it starts empty.
         */
        class PECToCalculate extends IFParameterDef {
            public PECToCalculate(String name) {
                parameter_name = name;
                value_options  = null;
                value          = "";
                unit_options   = null;
                type           = Data_Type.RW;
                group          = Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled    = false;
            }

            @Override
            public Object read_parameter(String unit) {
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            @Override
            public int write_parameter(Object value,String unit) {
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            @Override
            public void regOKActionPerformed() {
            }

            @Override
            public void command_read_all() {
            }
        }

        String strToCalculate  = "PEC to be Calculated";

        /**
         * Registers six parameters and five commands, then places the parameters on a grid at
         * (0,0) to (0,3), with the calculated PEC at (1,3) and its input text at (1,2).
         */
        public PECTest(String name) {
            super(name);
            feature_type         = Data_Type.RW;
            feature_group        = Data_Group.Public;
            isMonitorSupported   = false;
            parameter_map = new HashMap<String, IFParameterDef>() {{
                put(strI2CRegAddr,    new I2CRegAddr(strI2CRegAddr));
                put(strI2CRegValue,   new I2CRegValue(strI2CRegValue));
                put(strI2CRegPEC,     new I2CRegPEC(strI2CRegPEC));
                put(strI2CPECEn,      new I2CPECEnable(strI2CPECEn));
                put(strPECCalculated, new PECCalculated(strPECCalculated));
                put(strToCalculate,   new PECToCalculate(strToCalculate));
            }};
            command_list   = new ArrayList<String>();
            command_list.add(GUICommonStrings.Feature_Command_Read);
            command_list.add(GUICommonStrings.Feature_Command_Write);
            command_list.add(strPECCalc);
            command_list.add(strPECTestRead);
            command_list.add(strPECTestWrite);

            commandCallback_map = new HashMap<>();
            commandCallback_map.put(GUICommonStrings.Feature_Command_Read,  readCommand);
            commandCallback_map.put(GUICommonStrings.Feature_Command_Write, writeCommand);
            commandCallback_map.put(strPECCalc,                             pecCommand);
            commandCallback_map.put(strPECTestRead,                         testReadCommand);
            commandCallback_map.put(strPECTestWrite,                        testWriteCommand);

            // GridBag placement ...
            setIsGridPosAvailable(true);
            parameter_map.get(strI2CPECEn).setGridPosition(0, 0);
            parameter_map.get(strI2CRegAddr).setGridPosition(0, 1);
            parameter_map.get(strI2CRegValue).setGridPosition(0, 2);
            parameter_map.get(strI2CRegPEC).setGridPosition(0, 3);
            parameter_map.get(strPECCalculated).setGridPosition(1, 3);
            parameter_map.get(strToCalculate).setGridPosition(1, 2);
        }
    }
    /**
     * Read-only identity panel: PMBus revision, device ID and revision, and three capability
     * flags, each read through the base read callback.
     */
    public class ISL73849GetDevInfo extends IFFeatureDef {

        class ReadCommand extends Command {
            class ReadCallback implements CommandCallback {
                @Override
                public Object runCallback(Object obj) {
                    Object rv = readRunCallback(obj);
                    if (myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel() != null) {
                        if (!currentFeature.getIsOnGUIUpdate()) {
                            myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel().updateView();
                        }
                    }
                    return rv;
                }
            }

            public ReadCommand() {
                command_name = GUICommonStrings.Feature_Command_Read;
                command_callback = new ReadCallback();
            }
        }


        class PMBusRev  extends IFParameterDef {
            @Override
            public Object read_parameter(String unit) {
                String rName = "PMBUS_REV";
                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                Long v = devPMBUS.getRegAccess().read_register_single(rName);
                if (v != null) {
                    // The low four bits index "1.0" to "1.2". Codes 3 and above return the
                    // EXCEPTION code instead of a string.
                    v &= 0x0000000FL;
                    if (v < value_options.length) {
                        value = value_options[v.intValue()];
                        return value;
                    }
                }
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

            @Override
            public int write_parameter(Object value, String unit) {
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }
            @Override
            public void regOKActionPerformed() {}
            @Override
            public void command_read_all() {}

            public PMBusRev(String name) {
                parameter_name = name;
                value_options = new String[]{"1.0", "1.1", "1.2"};
                value = value_options[2];
                unit_options = null;
                type = IFFeatureControl.Data_Type.RO;
                group = IFFeatureControl.Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled = false;
            }
        }
        class ICDevID extends IFParameterDef {
            @Override
            public Object read_parameter(String unit) {
                String rName = "IC_DEVICE_ID";
                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                Long v = devPMBUS.getRegAccess().read_register_single(rName);
                if (v != null) {
                    v &= 0x0000FFFFL;
                    // Shown as lowercase hex without leading zeros, so 0x0C01 becomes "c01".
                    value = Integer.toHexString(v.intValue());
                    return value;
                }
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }
            @Override
            public int write_parameter(Object value, String unit) {
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }
            @Override
            public void regOKActionPerformed() {}
            @Override
            public void command_read_all() {}

            public ICDevID(String name) {
                parameter_name = name;
                value_options = null;
                value = "8229";
                unit_options = null;
                type = IFFeatureControl.Data_Type.RO;
                group = IFFeatureControl.Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled = false;
            }
        }
        class ICDevRev extends IFParameterDef {
            @Override
            public Object read_parameter(String unit) {
                String rName = "IC_DEVICE_REV";
                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                Long v = devPMBUS.getRegAccess().read_register_single(rName);
                if (v != null) {
                    v &= 0x0000FFFFL;
                    value = Integer.toHexString(v.intValue());
                    return value;
                }
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }
            @Override
            public int write_parameter(Object value, String unit) {
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }
            @Override
            public void regOKActionPerformed() {}
            @Override
            public void command_read_all() {}

            public ICDevRev(String name) {
                parameter_name = name;
                value_options = null;
                value = "0c01";
                unit_options = null;
                type = IFFeatureControl.Data_Type.RO;
                group = IFFeatureControl.Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled = false;
            }
        }
        class PacketErrCheck  extends IFParameterDef {
            @Override
            public Object read_parameter(String unit) {
                String rName = "CAPABILITY";
                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                Long v = devPMBUS.getRegAccess().read_register_single(rName);
                if (v != null) {
                    v &= 0x000000FFL;
                    // Bit 7 of the low byte of CAPABILITY: 0 gives "No" and 1 gives "Yes".
                    v = (v >> 7) & 0x01;
                    value = value_options[v.intValue()];
                    return value;
                }
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

            @Override
            public int write_parameter(Object value, String unit) {
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }
            @Override
            public void regOKActionPerformed() {}
            @Override
            public void command_read_all() {}

            public PacketErrCheck(String name) {
                parameter_name = name;
                value_options = new String[]{"No", "Yes"};
                value = value_options[1];
                unit_options = null;
                type = IFFeatureControl.Data_Type.RO;
                group = IFFeatureControl.Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled = false;
            }
        }
        class MaxBusSpeed extends IFParameterDef {
            @Override
            public Object read_parameter(String unit) {
                String rName = "CAPABILITY";
                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                Long v = devPMBUS.getRegAccess().read_register_single(rName);
                if (v != null) {
                    int rv = (int) ((v >> 5) & 0x03);
                    // field value 2 is the only one reported as "1MHz"
                    rv = (rv == 2 ? 0 : 1);
                    // Example: CAPABILITY 0x40 gives field 2, shown as "1MHz", while 0x20 gives
                    // field 1, shown as "Unknown".
                    value = value_options[rv];
                    return value;
                }
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }
            @Override
            public int write_parameter(Object value, String unit) {
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }
            @Override
            public void regOKActionPerformed() {}
            @Override
            public void command_read_all() {}

            public MaxBusSpeed(String name) {
                parameter_name = name;
                value_options = new String[]{"1MHz", "Unknown"};
                value = value_options[0];
                unit_options = null;
                type = IFFeatureControl.Data_Type.RO;
                group = IFFeatureControl.Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled = false;
            }
        }
        class SMBAlert  extends IFParameterDef {
            @Override
            public Object read_parameter(String unit) {
                String rName = "CAPABILITY";
                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                Long v = devPMBUS.getRegAccess().read_register_single(rName);
                if (v != null) {
                    v &= 0x000000FFL;
                    // Bit 4 of the low byte of CAPABILITY selects "No" or "Yes".
                    v = (v >> 4) & 0x01;
                    value = value_options[v.intValue()];
                    return value;
                }
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

            @Override
            public int write_parameter(Object value, String unit) {
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }
            @Override
            public void regOKActionPerformed() {}
            @Override
            public void command_read_all() {}

            public SMBAlert(String name) {
                parameter_name = name;
                value_options = new String[]{"No", "Yes"};
                value = value_options[1];
                unit_options = null;
                type = IFFeatureControl.Data_Type.RO;
                group = IFFeatureControl.Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled = false;
            }
        }

        ReadCommand readCommand = new ReadCommand();

        String strPMBusRev = "PMBus Rev";
        String strICDevID = "IC Device ID";
        String strICDevRev = "IC Device Rev";
        String strPacketErrCheck = "Packet Error Checking";
        String strMaxBusSpeed = "Max Bus Speed";
        String strSMBAlert = "SALERT Pin Support";

        int channelNumber = -1;

        public void setChannelNumber(int id) { channelNumber = id; }
        public ISL73849GetDevInfo(String name) {
            super(name);
            feature_type = IFFeatureControl.Data_Type.RO;
            feature_group = IFFeatureControl.Data_Group.Public;
            isMonitorSupported = false;

            parameter_map = new HashMap<String, IFParameterDef>() {
                {
                    put(strPMBusRev, new PMBusRev(strPMBusRev));
                    put(strICDevID, new ICDevID(strICDevID));
                    put(strICDevRev, new ICDevRev(strICDevRev));
                    put(strPacketErrCheck, new PacketErrCheck(strPacketErrCheck));
                    put(strMaxBusSpeed, new MaxBusSpeed(strMaxBusSpeed));
                    put(strSMBAlert, new SMBAlert(strSMBAlert));
                }
            };

            command_list = new ArrayList<String>();
            command_list.add(GUICommonStrings.Feature_Command_Read);
            commandCallback_map = new HashMap<>();
            commandCallback_map.put(GUICommonStrings.Feature_Command_Read, readCommand);
        }
    }


    /**
     * Telemetry command panel. It writes a code to TELEMETRY_REQ and reads back the low six bits
     * of the matching result register.
     */
    public class ISL73849Telemetry extends IFFeatureDef {
        class ExecuteCommand extends Command {
            class ExecuteCallback implements CommandCallback {
                @Override
                public Object runCallback(Object obj) {
                        // Only the Code message is acted on. A failed code write returns null
                        // before anything is read.
                        if (obj instanceof ParameterMessage[]) {
                            ParameterMessage [] paraMsgs = (ParameterMessage[]) obj;
                            for (int ii=0; ii<paraMsgs.length; ii++) {
                                IFParameterDef paraDef =
                                    parameter_map.get(paraMsgs[ii].Name);

                                if (paraDef != null) {
                                    if (paraMsgs[ii].Name.equals(strTelemetryCode)) {
                                        int rv = paraDef.write_parameter(paraMsgs[ii].Data.getValue(), null);
                                        if (rv != CommonDefs.RETURN_VALUE.NORMAL) {
                                            Util.dbgMsg("Failed in writing code in Telemetry.\n");
                                            return null;
                                        }
                                    }
                                }
                            }
                        }

                    // Reads the value for whatever code the device now reports, so without a Code
                    // message the last requested code is used.
                    Object rd = parameter_map.get(strTelemetryValue)
                                         .read_parameter(null);
                    // The value comes back as a Long and is narrowed to Integer, or null when the
                    // read failed.
                    Integer rv = (rd == null) ? null : ((Long)rd).intValue();

                    if (myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel() != null) {
                        if (!currentFeature.getIsOnGUIUpdate()) {
                            myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel().updateView();
                        }
                    }
                    return rv;
                }
            }
            public ExecuteCommand() {
                command_name = GUICommonStrings.Feature_Command_Write;
                command_callback = new ExecuteCallback();
            }
        }

        class TelemetryCode extends IFParameterDef {
            @Override
            public Object read_parameter(String unit) {
                String rName = "TELEMETRY_REQ";
                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                Long v = devPMBUS.getRegAccess().read_register_single(rName);
                if (v != null) {
                    v &= 0x0000000FL;
                    value = v.intValue();
                    return value;
                }
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

            @Override
            public int write_parameter(Object val, String unit) {
                String rName = "TELEMETRY_REQ";
                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                if (val == null) {
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                }
                // val must be an Integer. Codes outside 0 to 15 are refused without writing.
                int idx = (Integer) val;
                if (idx < 0 || idx > 15) {
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                }

                int v = devPMBUS.getRegAccess().write_register_single(rName, idx);
                if (v == CommonDefs.RETURN_VALUE.NORMAL) {
                    value = idx;
                    return CommonDefs.RETURN_VALUE.NORMAL;
                }
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

            @Override
            public void regOKActionPerformed() {}
            @Override
            public void command_read_all() {}

            public TelemetryCode(String name) {
                parameter_name = name;
                value_options = null;
                value = 0;
                unit_options = null;
                type = IFFeatureControl.Data_Type.RW;
                group = IFFeatureControl.Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled = false;
                isAlwaysChecked = true;
            }
        }

        class TelemetryValue extends IFParameterDef {
            @Override
            public Object read_parameter(String unit) {
                // The code is read again from TELEMETRY_REQ rather than taken from the stored
                // value.
                Integer code = (Integer) parameter_map.get(strTelemetryCode)
                                .read_parameter(null);

                if (code == null || code < 0 || code > 15) {
                    return null;
                }
                // Codes above the largest mapped code are treated as the largest one, 10, since
                // the map holds eleven entries. Example: code 13 reads READ_VFBN.
                if (code >= Telemetry_Value_Map.size()) {
                    code = Telemetry_Value_Map.size()-1;
                }

                // Finds the register name whose code matches and reads that register. A code with
                // no match, or a failed read, gives null.
                for (String rName : Telemetry_Value_Map.keySet()) {
                    if (Telemetry_Value_Map.get(rName) == code) {
                        ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                        Long v = devPMBUS.getRegAccess().read_register_single(rName);
                        if (v != null) {
                            // Keeps six bits, so the result is between 0 and 63.
                            value = v & 0x0000003FL;
                            return value;
                        }
                    }
                }
                return null;
            }
            @Override
            public int write_parameter(Object value, String unit) {
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }
            @Override
            public void regOKActionPerformed() {}
            @Override
            public void command_read_all() {}

            public TelemetryValue(String name) {
                parameter_name = name;
                value_options = null;
                value = 0;
                unit_options = null;
                type = IFFeatureControl.Data_Type.RO;
                group = IFFeatureControl.Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled = false;
            }
        }

        ExecuteCommand executeCommand = new ExecuteCommand();
        String strTelemetryCode = "Code";
        String strTelemetryValue = "Output Value";

        int channelNumber = -1;

        public void setChannelNumber(int id) { channelNumber = id; }

        public ISL73849Telemetry(String name) {
            super(name);
            feature_type = IFFeatureControl.Data_Type.RW;
            feature_group = IFFeatureControl.Data_Group.Public;
            isMonitorSupported = false;
            parameter_map = new HashMap<String, IFParameterDef>() {
                {
                    put(strTelemetryCode, new TelemetryCode(strTelemetryCode));
                    put(strTelemetryValue, new TelemetryValue(strTelemetryValue));
                }
            };

            command_list = new ArrayList<String>();
            command_list.add(GUICommonStrings.Feature_Command_Execute);
            commandCallback_map = new HashMap<>();
            commandCallback_map.put(GUICommonStrings.Feature_Command_Execute, executeCommand);
        }
    }

    
    /**
     * Test mode panel that only holds the mode and code selections. Its parameters and its Execute
     * command never access the device.
     */
    public class ISL73849TestMode extends IFFeatureControl.IFFeatureDef {
        
        /**
         * Analog test names mapped to codes 1 to 46; the names become AnalogModeCode's options.
         */
        Map<String, Integer> Analog_Test_Mode_Map = new HashMap<String, Integer>() {
            {
                put("test_vbg",  1);
                put("test_vref1p2",  2);
                put("test_pwm1_hi",  3);
                put("test_pwm1_mid",  4);
                put("test_pwm2_hi",  5);
                put("test_pwm2_mid",  6);
                put("test_ph1_vrsns[0]",  7);
                put("test_ph1_vrsns[1]",  8);
                put("test_ph1_vrsns[2]",  9);
                put("test_ph2_vrsns[0]",  10);
                put("test_ph2_vrsns[1]",  11);
                put("test_ph2_vrsns[2]",  12);
                put("test_ph1_vos_csa[0]",  13);
                put("test_ph1_vos_csa[1]",  14);
                put("test_ph1_vos_csa[2]",  15);
                put("test_ph2_vos_csa[0]",  16);
                put("test_ph2_vos_csa[1]",  17);
                put("test_ph2_vos_csa[2]",  18);
                put("test_ph1_slcomp[0]",  19);
                put("test_ph1_slcomp[1]",  20);
                put("test_ph1_slcomp[2]",  21);
                put("test_ph2_slcomp[0]",  22);
                put("test_ph2_slcomp[1]",  23);
                put("test_ph2_slcomp[2]",  24);
                put("test_vbg_fbn",  25);
                put("test_vrefdac_fbn",  26);
                put("test_adc_char",  27);
                put("test_adc_atpg",  28);
                put("test_adcbuf_trim",  29);
                put("test_vdd_sense",  30);
                put("test_vout1_sense",  31);
                put("test_vout2_sense",  32);
                put("test_i_iout1_os",  33);
                put("test_i_iout2_os",  34);
                put("test_v_iout",  35);
                put("test_v_iout1",  36);
                put("test_v_iout2",  37);
                put("ov_flt_ref_filt",  38);
                put("ov_ref_filt",  39);
                put("uv_flt_ref_filt",  40);
                put("uv_ref_filt",  41);
                put("ss_ref",  42);
                put("ss_ramp",  43);
                put("VFB_BG_REF",  44);
                put("vdac",  45);
                put("Fault_Delay",  46);
            }
        };
        /**
         * Digital test names mapped to codes 1 to 24; the names become DigitalModeCode's options.
         */
        Map<String, Integer> Digital_Test_Mode_Map = new HashMap<String, Integer>() {{
                put("noc_ph1_fault",  1);
                put("noc_ph2_fault",  2);
                put("oc1_ph1_fault",  3);
                put("oc1_ph2_fault",  4);
                put("oc2_ph1_fault",  5);
                put("oc2_ph2_fault",  6);
                put("ov_fault",  7);
                put("uv_fault",  8);
                put("pgood_ov_flt",  9);
                put("pgood_uv_flt",  10);
                put("on_ph1_flt",  11);
                put("on_ph2_flt",  12);
                put("fltb_int_flt",  13);
                put("oc1_ph1_flt_observ",  14);
                put("oc2_ph2_flt_observ",  15);
                put("parity_err",  16);
                put("vcc_ok",  17);
                put("bg_ok",  18);
                put("iref_ok",  19);
                put("vin_ok",  20);
                put("slope_ok",  21);
                put("hiccup_active",  22);
                put("holdwait_active",  23);
                put("latoff_active",  24);
            }};
        
        ExecuteCommand executeCommand = new ExecuteCommand();
        class ExecuteCommand extends Command {
            class ExecuteCallback implements CommandCallback {
                @Override
                public Object runCallback(Object obj) {
                    // Returns null without acting on the selections.
                    return null;
                }
            }
            public ExecuteCommand()
            {
                command_name = GUICommonStrings.Feature_Command_Write;
                command_callback = new ExecuteCallback();
            }
        }
        class TestModeEnable extends IFParameterDef
        {
            @Override
            public Object read_parameter(String unit) {
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            @Override
            public int write_parameter(Object value, String unit) {
               return CommonDefs.RETURN_VALUE.NORMAL;
            }
            
            @Override
            public void regOKActionPerformed() {
            }
            
            @Override
            public void command_read_all() {}

            public TestModeEnable(String name)
            {
                parameter_name = name;
                value_options = new String[]{"Digital", "Analog", "Both", "None"};
                value = value_options[0];
                unit_options = null;
                type = Data_Type.RW;
                group = Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled = false;
            }
        }
        class DigitalModeCode extends IFParameterDef
        {
            @Override
            public Object read_parameter(String unit) {
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            @Override
            public int write_parameter(Object value, String unit) {
               return CommonDefs.RETURN_VALUE.NORMAL;
            }
            
            @Override
            public void regOKActionPerformed() {
            }
            
            @Override
            public void command_read_all() {}

            public DigitalModeCode(String name)
            {
                parameter_name = name;
                // The options come from HashMap key iteration, so their order does not follow the
                // code numbers, and the default is whichever name comes first.
                Object[] oArray = Digital_Test_Mode_Map.keySet().toArray();
                value_options = new String[oArray.length];
                for(int ii=0; ii<oArray.length; ii++)
                    value_options[ii] = (String) oArray[ii];
                value = value_options[0];
                unit_options = null;
                type = Data_Type.RW;
                group = Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled = false;
            }
        }
        
        class AnalogModeCode extends IFParameterDef
        {
            @Override
            public Object read_parameter(String unit) {
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            @Override
            public int write_parameter(Object value, String unit) {
               return CommonDefs.RETURN_VALUE.NORMAL;
            }
            
            @Override
            public void regOKActionPerformed() {
            }
             
            @Override
            public void command_read_all() {}

            public AnalogModeCode(String name)
            {
                parameter_name = name;
                // Built the same way from the analog map, so its order also depends on hashing.
                Object[] oArray = Analog_Test_Mode_Map.keySet().toArray();
                value_options = new String[oArray.length];
                for(int ii=0; ii<oArray.length; ii++)
                    value_options[ii] = (String) oArray[ii];
                value = value_options[0];
                unit_options = null;
                type = Data_Type.RW;
                group = Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled = false;
                isAlwaysChecked = true;
            }
        }
        
        String strTestModeEnable = "Mode Enable"; 
        String strDigitalModeCode = "Digital Mode";
        String strAnalogModeCode ="Analog Mode";
        
        int channelNumber= -1;
        public void setChannelNumber(int id)
        {
            channelNumber = id;
        }
        public ISL73849TestMode(String name)
        {
            super(name);
            feature_type = IFFeatureControl.Data_Type.RW;
            feature_group = IFFeatureControl.Data_Group.Public;
            isMonitorSupported = false;
            parameter_map = new HashMap<String, IFParameterDef>() {
                {
                    put(strTestModeEnable, new TestModeEnable(strTestModeEnable));
                    put(strDigitalModeCode, new DigitalModeCode(strDigitalModeCode));
                    put(strAnalogModeCode, new AnalogModeCode(strAnalogModeCode));
                }
            };
            
            command_list = new ArrayList<>();
            command_list.add(GUICommonStrings.Feature_Command_Execute);
            
            commandCallback_map = new HashMap<>();
            commandCallback_map.put(GUICommonStrings.Feature_Command_Execute, executeCommand);
            
            // Places the mode selector at (0,0) and the digital and analog codes at (0,1) and
            // (0,2).
            setIsGridPosAvailable(true);
            parameter_map.get(strTestModeEnable).setGridPosition(0, 0);
            parameter_map.get(strDigitalModeCode).setGridPosition(0, 1);
            parameter_map.get(strAnalogModeCode).setGridPosition(0, 2);
        }
    }

    /**
     * Name used both as a command-list entry and as the key of the PEC test panel in Feature_Map.
     */
    String strPECTest = "PEC Test";

    @Override
    public void updateLicCode()
    {
        
    }
    /**
     * myEval must be set first, because the pin control interface and every feature created below
     * depend on it.
     */
    public ISL73849FeatureCtrlIF(ISL73849Eval cEval)
    {
        myEval = cEval;
        myPinCtrl = (ISL73849PinCtrlIF) myEval.getPinControlIF();
        
        // Eight tab names go in the feature list and seven panels in the command list. Grid
        // placement is switched off for both lists, although dimensions of 3 by 4 and 3 by 3 are
        // still set.
        ISL73849FeatureProperties = new IFFeatureControl.FeatureProperties()
        {
            {
                setFeatureNames(new String[]{GUICommonStrings.ISL73849_VOut_Config,
                                             GUICommonStrings.ISL73849_ADC_Config,
                                             GUICommonStrings.ISL73849_PWM_Config,
                                             GUICommonStrings.ISL73849_Fault_Response,
                                             GUICommonStrings.ISL73849_Fault_Mask,
                                             GUICommonStrings.ISL73849_Fault_Status,
                                             GUICommonStrings.ISL73849_PWM_Status,
                                             GUICommonStrings.ISL73849_OC_PROG
                                            });
                setCommandNames(new String[]{GUICommonStrings.HIDDongle_HIDGetInfo,
                                             GUICommonStrings.ISL73849_GetDevInfo,
                                             GUICommonStrings.ISL73849_DeviceConfig, 
                                             GUICommonStrings.HIDDongle_HIDI2CConfig, 
                                             GUICommonStrings.ISL73849_Telemetry,
                                             GUICommonStrings.ISL73849_TestMode,
                                             strPECTest
                                            });
                setIsFeatureGridPosAvailable(false);
                setIsCommandGridPosAvailable(false);
                setFeatureGridDimension(new Dimension(3, 4));
                setCommandGridDimension(new Dimension(3, 3));
            }
        };
        
        // Holds all fifteen definitions, tabs and command panels alike, under their GUI names.
        // These names are what getIFFeature and the grid calls below look up.
        Feature_Map =  new HashMap<String, IFFeatureControl.IFFeatureDef>()
        {
            {
                put(GUICommonStrings.ISL73849_VOut_Config, new ISL73849VOutConfig(GUICommonStrings.ISL73849_VOut_Config));
                put(GUICommonStrings.ISL73849_ADC_Config, new ISL73849ADCConfig(GUICommonStrings.ISL73849_ADC_Config));
                put(GUICommonStrings.ISL73849_PWM_Config, new ISL73849PWMConfig(GUICommonStrings.ISL73849_PWM_Config));
                put(GUICommonStrings.ISL73849_Fault_Response, new ISL73849FaultResponse(GUICommonStrings.ISL73849_Fault_Response));
                put(GUICommonStrings.ISL73849_Fault_Mask, new ISL73849FaultMask(GUICommonStrings.ISL73849_Fault_Mask));
                put(GUICommonStrings.ISL73849_Fault_Status, new ISL73849FaultStatus(GUICommonStrings.ISL73849_Fault_Status));
                put(GUICommonStrings.ISL73849_PWM_Status, new ISL73849PWMStatus(GUICommonStrings.ISL73849_PWM_Status));
                put(GUICommonStrings.ISL73849_OC_PROG, new ISL73849OCProg(GUICommonStrings.ISL73849_OC_PROG));
                put(GUICommonStrings.HIDDongle_HIDGetInfo, new HIDGetInfo(GUICommonStrings.HIDDongle_HIDGetInfo));
                put(GUICommonStrings.HIDDongle_HIDI2CConfig, new HIDI2CConfig(GUICommonStrings.HIDDongle_HIDI2CConfig));
                put(GUICommonStrings.ISL73849_GetDevInfo, new ISL73849GetDevInfo(GUICommonStrings.ISL73849_GetDevInfo));
                put(GUICommonStrings.ISL73849_DeviceConfig, new ISL73849DeviceConfig(GUICommonStrings.ISL73849_DeviceConfig));
                put(GUICommonStrings.ISL73849_Telemetry, new ISL73849Telemetry(GUICommonStrings.ISL73849_Telemetry));
                put(GUICommonStrings.ISL73849_TestMode, new ISL73849TestMode(GUICommonStrings.ISL73849_TestMode));
                put(strPECTest, new PECTest(strPECTest));
            }
        };

        //Set Feature's Grid Positions
        Feature_Map.get(GUICommonStrings.ISL73849_VOut_Config).setGridPosition(0, 2);
        // Grid positions and sizes are set for seven tabs; the overcurrent tab and the PEC test
        // panel get none here.
        Feature_Map.get(GUICommonStrings.ISL73849_PWM_Config).setGridPosition(0, 0);
        Feature_Map.get(GUICommonStrings.ISL73849_ADC_Config).setGridPosition(0, 1);
        Feature_Map.get(GUICommonStrings.ISL73849_Fault_Response).setGridPosition(1, 0);
        Feature_Map.get(GUICommonStrings.ISL73849_Fault_Mask).setGridPosition(1, 2);
        Feature_Map.get(GUICommonStrings.ISL73849_Fault_Status).setGridPosition(2, 0);
        Feature_Map.get(GUICommonStrings.ISL73849_PWM_Status).setGridPosition(2, 2);
               
        //set tab's dimensions
        Feature_Map.get(GUICommonStrings.ISL73849_VOut_Config).setGridDimension(1, 1);
        Feature_Map.get(GUICommonStrings.ISL73849_PWM_Config).setGridDimension(1, 1);
        Feature_Map.get(GUICommonStrings.ISL73849_ADC_Config).setGridDimension(1, 1);
        Feature_Map.get(GUICommonStrings.ISL73849_Fault_Response).setGridDimension(1, 2);
        Feature_Map.get(GUICommonStrings.ISL73849_Fault_Mask).setGridDimension(1, 2);
        Feature_Map.get(GUICommonStrings.ISL73849_Fault_Status).setGridDimension(1, 2);
        Feature_Map.get(GUICommonStrings.ISL73849_PWM_Status).setGridDimension(1, 2);
        
        // Every command panel except the PEC test is placed at (0,0).
        Feature_Map.get(GUICommonStrings.HIDDongle_HIDGetInfo).setGridPosition(0, 0);
        Feature_Map.get(GUICommonStrings.HIDDongle_HIDI2CConfig).setGridPosition(0, 0);
        Feature_Map.get(GUICommonStrings.ISL73849_GetDevInfo).setGridPosition(0, 0);
        Feature_Map.get(GUICommonStrings.ISL73849_DeviceConfig).setGridPosition(0, 0);
        Feature_Map.get(GUICommonStrings.ISL73849_Telemetry).setGridPosition(0, 0);
        Feature_Map.get(GUICommonStrings.ISL73849_TestMode).setGridPosition(0, 0);
        
        //here we also set the channel number for the tab which needs it
        ((ISL73849VOutConfig)Feature_Map.get(GUICommonStrings.ISL73849_VOut_Config)).setChannelNumber(0);
        ((ISL73849PWMStatus)Feature_Map.get(GUICommonStrings.ISL73849_PWM_Status)).setChannelNumber(0);
        
        ((ISL73849PWMConfig)Feature_Map.get(GUICommonStrings.ISL73849_PWM_Config)).setChannelNumber(1);
        ((ISL73849ADCConfig)Feature_Map.get(GUICommonStrings.ISL73849_ADC_Config)).setChannelNumber(1);
        
        // Filled last, after every feature exists. The PWM status readings and the telemetry
        // command look codes up here only when they run.
        Telemetry_Value_Map = new HashMap<>();
        Telemetry_Value_Map.put("READ_VOUT", 0);
        Telemetry_Value_Map.put("READ_VREF", 1);
        Telemetry_Value_Map.put("READ_VDROOP", 2);
        Telemetry_Value_Map.put("READ_VFBP", 3);
        Telemetry_Value_Map.put("READ_VIN", 4);
        Telemetry_Value_Map.put("READ_ISEN1", 5);
        Telemetry_Value_Map.put("READ_ISEN2", 6);
        Telemetry_Value_Map.put("READ_IOUT", 7);
        Telemetry_Value_Map.put("READ_FREQ", 8);
        Telemetry_Value_Map.put("READ_TEMP", 9);
        Telemetry_Value_Map.put("READ_VFBN", 10);
    }
}
