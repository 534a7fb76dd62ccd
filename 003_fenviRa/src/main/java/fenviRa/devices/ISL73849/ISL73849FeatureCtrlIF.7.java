package fenviRa.devices.ISL73849;
import PeldaLor.Message.ParameterMessage;

import fenviRa.CommonDefs;
import fenviRa.Util;
import fenviRa.devices.Command;
import fenviRa.devices.GUICommonStrings;
import fenviRa.devices.IFFeatureControl;
import fenviRa.devices.ISL73849.ISL73849RegisterCtrlIF.ISL73849PMBUS;
import fenviRa.devices.PinDef;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ISL73849FeatureCtrlIF implements IFFeatureControl {

    ISL73849Eval myEval;

    ISL73849PinCtrlIF myPinCtrl;

    //+++++++++++++++++++++++++++++++++++ ISL73849FaultStatus ++++++++++++++
    public class ISL73849FaultStatus extends IFFeatureDef {

        class ReadCommand extends Command {

            class ReadCallback implements CommandCallback {

                @Override
                public Object runCallback(Object obj) {
                    // One FAULT_STATUS read serves every requested parameter, so a batch costs a
                    // single bus transaction instead of one per fault bit.
                    try {
                        String rName = "FAULT_STATUS";
                        ISL73849PMBUS devPMBUS = (ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                        Long v = devPMBUS.getRegAccess().read_register_single(rName);
                        if (v != null) {
                            // Only the low 16 bits of FAULT_STATUS are decoded; every bit position
                            // in bitPosition_map is 0 to 14, so all fit.
                            int rv = (int) (v & 0xFFFF);
                            if ((obj != null) && (obj instanceof ParameterMessage[])) {
                                ParameterMessage[] paraMsgs = (ParameterMessage[]) obj;
                                for (int ii = 0; ii < paraMsgs.length; ii++) {
                                    // SAlert is not in the register (its bit position is -1) and
                                    // must be routed to the pin read here; shifting by -1 would
                                    // give a meaningless bit.
                                    if (paraMsgs[ii].Name.equals(strSAlert)) {
                                        ((IFParameterDef)parameter_map.get(strSAlert)).read_parameter(null);
                                    }
                                    else {
                                        IFParameterDef paraDef = parameter_map.get(paraMsgs[ii].Name);
                                        if (paraDef != null) {
                                            // Every non-SAlert name in parameter_map has an entry
                                            // in bitPosition_map. A name added to one map must be
                                            // added to the other, or this unboxing throws.
                                            int bitPos = bitPosition_map.get(paraMsgs[ii].Name).intValue();
                                            // For example, rv = 0x0204 gives bit 2 = 1 and bit 9 =
                                            // 1, so both "Phase 1 negative overcurrent" and "VOut
                                            // overvoltage" take value_options[1].
                                            int fv = (rv >> bitPos) & 1;
                                            paraDef.setValue(paraDef.getValueOptions()[fv]);
                                        }

                                    }


                                }
                            }
                            // The block diagram is refreshed only when this read did not come from
                            // a GUI update already in progress.
                            if ((myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel()!=null) && !currentFeature.getIsOnGUIUpdate())
                                myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel().updateView();
                            // NORMAL is returned only after a non-null register read. A null read
                            // or any exception falls through to EXCEPTION.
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

        class ClearCommand extends Command {
            class ClearCallback implements CommandCallback {

                @Override
                public Object runCallback(Object obj) {
                    String rName = "CLEAR_FAULTS";
                    ISL73849PMBUS devPMBUS = (ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                    // Writes 0 to CLEAR_FAULTS and hands the write's status code straight back to
                    // the caller.
                    return devPMBUS.getRegAccess().write_register_single(rName, 0L);
                }

            }

            public ClearCommand() {
                command_name = GUICommonStrings.Feature_Command_ClearAll;
                command_callback = new ClearCallback();
            }
        }

        /**
         * Bit value 0 maps to "On" and 1 maps to "Off". FaultStatus entries all share this one
         * array instance.
         */
        String[] statusValueOptions = {"On", "Off"};

        class SAlertStatus extends IFParameterDef {

            @Override
            public Object read_parameter(String unit) {
                // If the pin read returns null, value keeps its previous state and null is
                // returned.
                PinDef.Pin_State pin0 = myPinCtrl.getIFDevice(GUICommonStrings.IC_ISL73849).getPinAccess().read_pin_state(myPinCtrl.getPinNames().SAlert_pin);
                if (pin0 != null) {
                    // value holds the Pin_State object itself, while value_options holds its
                    // string forms.
                    value = pin0;
                    // Samples are appended only while a recording is active and not finished. The
                    // timestamp is wall-clock milliseconds, or null when timestamps are off.
                    if (isOnRecording && !isRecFinished) {
                        if (getParamDataBuffer().getIsTimeStampEnable()) {
                            Long ts = System.currentTimeMillis();
                            getParamDataBuffer().addSamples(value, ts);
                        } else
                            getParamDataBuffer().addSamples(value, null);
                    }
                }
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

        class FaultStatus extends IFParameterDef {

            @Override
            public Object read_parameter(String unit) {
                String rName = "FAULT_STATUS";
                ISL73849PMBUS devPMBUS = (ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                Long v = devPMBUS.getRegAccess().read_register_single(rName);
                if (v != null) {
                    // Extract this parameter's bit from the 16-bit fault status word
                    int mask = 1 << bitPosition_map.get(parameter_name).intValue();
                    // For example, bit position 9 with v = 0x0200 gives mask 0x0200, so fv = 1 and
                    // value becomes value_options[1].
                    mask &= 0xFFFF;
                    mask = (int) (mask & v);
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
                // On a failed read, the last known value is returned unchanged.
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
        /**
         * Stays -1 until setChannelNumber is called.
         */
        int channelNumber = -1;

        public void setChannelNumber(int id) {
            this.channelNumber = id;
        }

        public ISL73849FaultStatus(String name) {
            super(name);
            feature_type = Data_Type.RW;
            feature_group = Data_Group.Public;
            isMonitorSupported = true;
            // LinkedHashMap keeps the put order, so iteration lists SAlert first and then the
            // fault bits in register order.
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
                // -1 marks the pin-backed entry and must never be used as a shift amount.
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


            // Re-applies the shared options array to every register-backed entry and skips the
            // pin-backed SAlert entry.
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

        class ReadCommand extends Command {
            class ReadCallback implements CommandCallback {
                @Override
                public Object runCallback(Object obj) {
                    // Reading is delegated to readRunCallback, and the block diagram is refreshed
                    // afterwards under the same GUI-update guard as the fault read.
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

        class DeviceEnable extends IFParameterDef {

            @Override
            public Object read_parameter(String unit) {
                String rName = "OPERATION";
                ISL73849PMBUS devPMBUS = (ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                Long v = devPMBUS.getRegAccess().read_register_single(rName);
                if (v != null) {
                    // Bit 1 of OPERATION gives the enable state. For example, 0x02 gives index 1,
                    // "Enable", and 0x00 gives "Disable".
                    int rv = (int) ((v >> 1) & 0x01);
                    value = value_options[rv];
                    return value;
                }
                // On a read failure this returns the EXCEPTION code rather than one of the option
                // strings, so callers must tell the two apart.
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

            @Override
            public int write_parameter(Object val, String unit) {
                String rName = "OPERATION";
                ISL73849PMBUS devPMBUS = (ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                if (val == null)
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                int idx = Util.findObjectInArray(val, value_options);
                // Only the two known options are written; an unmatched value returns EXCEPTION
                // without touching the bus.
                if ((idx == 0) || (idx == 1)) {
                    // The whole register is written as 0x00 or 0x02, so every other OPERATION bit
                    // is written as zero.
                    int v = devPMBUS.getRegAccess().write_register_single(rName, (idx << 1));
                    if (v == CommonDefs.RETURN_VALUE.NORMAL) {
                        // value is updated only after the write reports NORMAL.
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

        class WriteProtection extends IFParameterDef {

            @Override
            public Object read_parameter(String unit) {
                String rName = "WRITE_PROTECT";
                ISL73849PMBUS devPMBUS = (ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                Long v = devPMBUS.getRegAccess().read_register_single(rName);
                if (v != null) {
                    // Returns null when the register read fails or the current value is not one of
                    // the options.
                    int rv = Util.findObjectInArray(value, value_options);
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
                int idx = Util.findObjectInArray(val, value_options);
                // valNum is indexed in parallel with valStr, so both arrays must keep the same
                // length and order.
                if ((idx >= 0) && (idx < value_options.length)) {
                    // For example, "Enable WP/OP only" is index 2 and writes 1 << 6 = 0x40. The
                    // variable is then reused for the write's status code.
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
            /**
             * One-hot codes for bits 5, 6 and 7, with 0 for "Enable all".
             */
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
            // A plain HashMap is used here, so parameter iteration order is not the put order.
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
}
