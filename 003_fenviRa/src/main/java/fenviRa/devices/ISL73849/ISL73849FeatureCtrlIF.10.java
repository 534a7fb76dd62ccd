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
    ISL73849Eval myEval;
    /**
     * Maps register name to telemetry code for TelemetryValue. It must be filled before Output
     * Value is read.
     */
    Map<String, Integer> Telemetry_Value_Map = null;

    /**
     * Read-only device information feature. Every parameter's write_parameter returns EXCEPTION,
     * and the only command offered is Read.
     */
    public class ISL73849GetDevInfo extends IFFeatureDef {

        class ReadCommand extends Command {
            class ReadCallback implements CommandCallback {
                @Override
                public Object runCallback(Object obj) {
                    Object rv = readRunCallback(obj);
                    // The block diagram is refreshed only when the panel exists and currentFeature
                    // is not already in a GUI update, so a read made during the view's own update
                    // does not trigger another refresh.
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
                    // Only the low four bits are kept, 0 to 15. Only 0, 1 and 2 have a label; any
                    // larger value returns EXCEPTION and leaves value unchanged.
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
                // This default is shown until a read succeeds; a read that returns EXCEPTION
                // leaves it in place.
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
                    // Integer.toHexString gives lowercase digits without leading zeros, so a raw
                    // 0x0C01 becomes "c01".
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
                    // Integer.toHexString gives lowercase digits without leading zeros, so a raw
                    // 0x0C01 becomes "c01".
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
                    // Bit 7 of CAPABILITY. The shift and mask leave 0 or 1, which is always a
                    // valid index into value_options.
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
                    // Bits 6:5 of CAPABILITY. Worked example for the three capability fields: a
                    // raw byte of 0xD0 (1101 0000) has bit 7 = 1, so Packet Error Checking is
                    // "Yes". Bits 6:5 = 2, so Max Bus Speed is "1MHz". Bit 4 = 1, so SALERT Pin
                    // Support is "Yes".
                    int rv = (int) ((v >> 5) & 0x03);
                    // field value 2 is the only one reported as "1MHz"
                    rv = (rv == 2 ? 0 : 1);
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
                    // Bit 4 of CAPABILITY, 0 or 1, indexing {"No", "Yes"}.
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

            // The name strings are field initializers, which run after super(name) and before this
            // line, so they are already set when the map is built. Each key is also passed as that
            // parameter's parameter_name.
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
     * Writing Code stores it in TELEMETRY_REQ, and Output Value then reads the register that
     * Telemetry_Value_Map pairs with that code.
     */
    public class ISL73849Telemetry extends IFFeatureDef {
        class ExecuteCommand extends Command {
            class ExecuteCallback implements CommandCallback {
                @Override
                public Object runCallback(Object obj) {
                        if (obj instanceof ParameterMessage[]) {
                            ParameterMessage [] paraMsgs = (ParameterMessage[]) obj;
                            for (int ii=0; ii<paraMsgs.length; ii++) {
                                IFParameterDef paraDef =
                                    (IFParameterDef) parameter_map.get(paraMsgs[ii].Name);

                                if (paraDef != null) {
                                    // Only the Code message is written to the device; messages for
                                    // other parameters, including Output Value, are ignored. A
                                    // failed write returns null before any read or view refresh.
                                    if (paraMsgs[ii].Name.equals(strTelemetryCode)) {
                                        int rv = paraDef.write_parameter(((Object) paraMsgs[ii].Data.getValue()), null);
                                        if (rv != CommonDefs.RETURN_VALUE.NORMAL) {
                                            Util.dbgMsg("Failed in writing code in Telemetry.\n");
                                            return null;
                                        }
                                    }
                                }
                            }
                        }

                    // Reading Output Value re-reads TELEMETRY_REQ, so the result belongs to the
                    // code just written. The Long from the register is narrowed to an Integer for
                    // the caller.
                    Integer rv = ((Long)(((IFParameterDef)parameter_map.get(strTelemetryValue))
                                         .read_parameter(null))).intValue();

                    if (myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel() != null) {
                        // The same guard as the Read command: no refresh while currentFeature is
                        // in a GUI update.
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
                int idx = (Integer) val;
                // The range 0 to 15 matches the four-bit field that read_parameter masks out of
                // TELEMETRY_REQ. A val that is not an Integer fails the cast above with
                // ClassCastException rather than returning EXCEPTION.
                if (idx < 0 || idx > 15) {
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                }

                int v = devPMBUS.getRegAccess().write_register_single(rName, idx);
                if (v == CommonDefs.RETURN_VALUE.NORMAL) {
                    // The cached value changes only after the register write reports NORMAL.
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
                // Code is the one read-write parameter here; the Execute command writes it before
                // reading Output Value.
                isAlwaysChecked = true;
            }
        }

        class TelemetryValue extends IFParameterDef {
            @Override
            public Object read_parameter(String unit) {
                // The code is read back from TELEMETRY_REQ on the device rather than taken from
                // the last write, so the register chosen always follows what the device holds.
                Integer code = (Integer) ((IFParameterDef)parameter_map.get(strTelemetryCode))
                                .read_parameter(null);

                if (code == null || code < 0 || code > 15) {
                    return null;
                }
                // Codes past the end of the map are clamped to the last code. For example, with 5
                // entries a code of 9 reads the register mapped to 4. An empty map gives -1, which
                // matches no entry, so null is returned.
                if (code >= Telemetry_Value_Map.size()) {
                    code = Telemetry_Value_Map.size()-1;
                }

                for (String rName : Telemetry_Value_Map.keySet()) {
                    // Scans Telemetry_Value_Map for the register whose code equals the requested
                    // one. When nothing matches, or the register read returns null, the loop falls
                    // through and the method returns null.
                    if (Telemetry_Value_Map.get(rName) == code) {
                        ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                        Long v = devPMBUS.getRegAccess().read_register_single(rName);
                        if (v != null) {
                            // Only the low six bits are kept, giving 0 to 63.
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
            // Keys must equal the names carried in incoming ParameterMessages, since
            // ExecuteCallback looks parameters up by message name. The name strings are field
            // initializers, which run after super(name) and before this line, so they are already
            // set here.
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

}
