package fenviRa.devices.ISL73849;

import PeldaLor.Message.ParameterMessage;

import fenviRa.CommonDefs;
import fenviRa.Util;
import fenviRa.devices.Command;
import fenviRa.devices.GUICommonStrings;
import fenviRa.devices.IFFeatureControl;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ISL73849FeatureCtrlIF implements IFFeatureControl {

    /**
     * Every register access goes through myEval, so it must be set before any command or parameter
     * method runs.
     */
    ISL73849Eval myEval;

    /**
     * Fault response feature: each parameter selects the response of one bit
     * of the FAULT_RESPONSE register.
     */
    public class ISL73849FaultResponse extends IFFeatureDef {

        /**
         * The write callback calls readCommand to refresh after writing, so both commands must
         * exist before the constructor registers them.
         */
        ReadCommand readCommand = new ReadCommand();
        WriteCommand writeCommand = new WriteCommand();

        /*** inner class to implement command ***/
        class ReadCommand extends Command {

            /*** inner class for callback ***/
            class ReadCallback implements Command.CommandCallback {
                public Object runCallback(Object obj) {
                    try {
                        String rName = "FAULT_RESPONSE";

                        // get the interface device - register access
                        ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                        Long v = devPMBUS.getRegAccess().read_register_single(rName);
                        if( v != null ) {
                            // Only the low 16 bits are kept because FAULT_RESPONSE is a 16-bit
                            // register.
                            int rv = (int) (v & 0xffff);
                            if( obj instanceof ParameterMessage[] ) {
                                ParameterMessage[] paraMsgs = (ParameterMessage[]) obj;     // break down to parameter messages
                                for(int ii=0; ii<paraMsgs.length; ii++) {
                                    IFFeatureControl.IFParameterDef paraDef = parameter_map.get(paraMsgs[ii].Name);
                                    if (paraDef != null) {
                                        int bitPos = bitPosition_map.get(paraMsgs[ii].Name);
                                        // The value is always 0 or 1 and picks the option by
                                        // index. For example, rv = 0x0104 at bitPos 8 gives 1,
                                        // which is "Latch-off".
                                        int fv = (rv >> bitPos) & 0x1;
                                        paraDef.setValue(paraDef.getValueOptions()[fv]);
                                    }
                                }
                            }
                            // update view
                            if( myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel() != null && !currentFeature.getIsOnGUIUpdate()) {
                                myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel().updateView();
                            }
                            // NORMAL is returned whenever the register read succeeds, even if obj
                            // is not a ParameterMessage array and no parameter was updated.
                            return CommonDefs.RETURN_VALUE.NORMAL;
                        }
                    } catch( Exception e ) {
                        // Any exception, or a null register read, ends in the EXCEPTION return
                        // below.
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
                public Object runCallback(Object obj) {
                    try {
                        String rName = "FAULT_RESPONSE";

                        // get the interface device - register access
                        ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                        // Read-modify-write keeps every bit not named in the messages unchanged.
                        Long v = devPMBUS.getRegAccess().read_register_single(rName);
                        if( v != null ) {
                            int rv = (int) (v & 0xffff);
                            if( obj instanceof ParameterMessage[] ) {
                                ParameterMessage[] paraMsgs = (ParameterMessage[]) obj;     // break down to parameter messages
                                for(int ii=0; ii<paraMsgs.length; ii++) {
                                    IFFeatureControl.IFParameterDef paraDef = parameter_map.get(paraMsgs[ii].Name);
                                    if( paraDef != null ) {
                                        int bitPos = bitPosition_map.get(paraMsgs[ii].Name);
                                        int fv = Util.findObjectInArray(paraMsgs[ii].Data.getValue(), paraDef.getValueOptions());
                                        // Any index other than 0 or 1 leaves that bit exactly as
                                        // read.
                                        if( fv == 0 || fv == 1) {       // only valid value can modify the field
                                            int mask = 0x1 << bitPos;
                                            rv = (rv & (~mask)) & 0xffff;       // clear the respective bit
                                            if( fv == 1 ) {
                                                rv = (rv | (0x1 << bitPos));    // set the respective bit
                                            }
                                        }
                                    }
                                }
                                // There is a single write after all messages have been applied.
                                // Then the read callback re-reads the register, so the parameters
                                // show what the device holds, and its result is returned.
                                rv = devPMBUS.getRegAccess().write_register_single(rName,rv);
                                return readCommand.getCommandCallback().runCallback(obj);
                            }
                        }
                    } catch( Exception e ) {
                        Util.dbgMsg(e.getMessage() + "\n");
                    }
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
         * Index order matters: option 0 ("Hiccup") means the bit is clear and option 1
         * ("Latch-off") means it is set. Swapping the entries inverts every read and write.
         */
        String[] responseValueOptions = {"Hiccup", "Latch-off"};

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
             * The constructor loop applies responseValueOptions again here. Values read or written
             * index into whatever array is set, so it needs at least two entries.
             */
            public void setValueOptions(String[] sA) {
                this.value_options = sA;
            }

            public Object read_parameter(String unit) {

                String rName = "FAULT_RESPONSE";

                // get the interface device - register access
                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                Long v = devPMBUS.getRegAccess().read_register_single(rName);
                if( v != null ) {
                    // to get respective bit
                    int mask = 0x1 << bitPosition_map.get(parameter_name);
                    mask &= 0xffff;
                    // For example, with parameter "VOut overvoltage" (bit 9) and v = 0x0200, the
                    // mask becomes 0x0200, shifts to 1 and selects "Latch-off".
                    mask = (int) (mask & v);
                    mask = mask >> bitPosition_map.get(parameter_name);
                    mask = mask & 0x1;
                    // the selection is real value
                    value = value_options[mask];
                }
                // If the read fails, the last cached value is returned unchanged.
                return value;
            }

            public int write_parameter(Object val, String unit) {
                if (val != null) {
                    String rName = "FAULT_RESPONSE";
                    // get the interface device - register access
                    ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                    Long v = devPMBUS.getRegAccess().read_register_single(rName);
                    if( v != null ) {
                        // The register is handled as a 16-bit word, so bits above 15 are dropped
                        // before modifying.
                        int oriV = v.intValue() & 0xffff;       // need to strip the high word

                        // manipulate oriV
                        int mask = 0x1 << bitPosition_map.get(parameter_name);
                        oriV = oriV & (~mask);

                        int idx = Util.findObjectInArray(val, value_options);
                        if( idx >= 0 && idx < 2 ) {
                            // With option 0 the mask becomes 0, so the bit stays cleared by the
                            // step above.
                            if( idx == 0 ) {     // option 0 clears the bit, option 1 sets it
                                mask = 0x0;
                            }
                            oriV = (oriV | mask) & 0xffff;        // need to strip the high 16 bits

                            // Now write it out
                            idx = devPMBUS.getRegAccess().write_register_single(rName, oriV);  // device register name and value
                            // The cached value changes only when the device write reports NORMAL.
                            if( idx == CommonDefs.RETURN_VALUE.NORMAL ) {
                                value = val;
                            }
                            return idx;
                        }
                    }
                }
                // Reached for a null value, a failed register read, or a value not found in the
                // options.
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
            // The anonymous map initializers read the string fields above. Those fields are
            // already assigned when this constructor body runs, so the keys are never null.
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
            // Maps each parameter name to its bit in the 16-bit FAULT_RESPONSE register, using
            // bits 0 to 14; bit 15 is never touched. Every key in parameter_map needs an entry
            // here, because unboxing a missing entry throws NullPointerException.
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
            // These names must match the keys of commandCallback_map below, so a listed command
            // finds its callback.
            command_list.add(GUICommonStrings.Feature_Command_Read);
            command_list.add(GUICommonStrings.Feature_Command_Write);

            commandCallback_map = new HashMap<>();
            commandCallback_map.put(GUICommonStrings.Feature_Command_Read, readCommand);
            commandCallback_map.put(GUICommonStrings.Feature_Command_Write, writeCommand);
        }
    }
}
