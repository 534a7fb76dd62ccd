package fenviRa.devices.ISL73849;

import PeldaLor.Common.Enums;

import fenviRa.CommonDefs;
import fenviRa.Util;
import fenviRa.devices.Command;
import fenviRa.devices.GUICommonStrings;
import fenviRa.devices.IFFeatureControl;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Feature definitions for the ISL73849. Every parameter reaches the PMBus register device through
 * myEval, so myEval must be set before any read or write.
 */
public class ISL73849FeatureCtrlIF implements IFFeatureControl {
    // ====================================
    // Structure that has all the device specific members

    // -- own global members
    ISL73849Eval myEval;

// ====================================
// Features
// ====================================

    // -------------------------------------------
    // VOUT Config Feature

    public class ISL73849VOutConfig extends IFFeatureDef {
        // Parameter Definitions
        class VOUTMax extends IFParameterDef {
            @Override
            public Object read_parameter(String rUnit) {
                String rName = "VOUT_MAX";
                // The PMBus device is looked up on every call, so the register interface must be
                // in place before the first read.
                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                long v;

                // Read Register
                Long o = devPMBUS.getRegAccess().read_register_single(rName);
                if (o != null) {
                    // Only the low 8 bits hold the code, at 8 mV per step. For example, raw 125
                    // reads as 1.0 V.
                    v = o & 0xFF;

                    // Compute Volts
                    double vVolts = v * 0.008;

                    // Check if units have changed
                    if (unit.equals(Enums.eUnitVolt.Volts.toString())) {
                        // The cached value follows the parameter's display unit, which can differ
                        // from rUnit. It is updated even when rUnit is unknown and null is
                        // returned.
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

                // A null value is refused before any bus access.
                if (val == null) {
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                }

                // val must be a Double in rUnit. mV input is scaled to volts before clamping, so
                // 500 mV and 0.5 V write the same code. Any other unit is rejected.
                try {
                    // Format Input
                    double vVolts = (double) val;

                    // Convert to volts
                    if (rUnit.equals(Enums.eUnitVolt.mVolts.toString())) {
                        vVolts = vVolts / 1000.0;
                    } else if (!rUnit.equals(Enums.eUnitVolt.Volts.toString())) {
                        Util.dbgMsg("Failed in write_parameter for " + "VOUT_MAX" + ".\n");
                        return CommonDefs.RETURN_VALUE.EXCEPTION;
                    }

                    // Check ranges
                    if (vVolts < 0.00) {
                        // Clamping to 0..1.20 V keeps the code at or below 150, which fits in one
                        // byte.
                        vVolts = 0.0;
                    }
                    if (vVolts > 1.20) {
                        vVolts = 1.20;
                    }

                    // Convert to a byte
                    long iv = (int) (vVolts / 0.008);

                    // Write register
                    int result;
                    // The int cast truncates, so the code rounds down. For example, 0.5 V gives
                    // 62, which reads back as 0.496 V.
                    result = devPMBUS.getRegAccess().write_register_single(rName, iv);

                    if (result == CommonDefs.RETURN_VALUE.NORMAL) {
                        // Check if units have changed
                        if (unit.equals(Enums.eUnitVolt.Volts.toString())) {
                            // value keeps the clamped request, not the truncated code. It can
                            // therefore be up to 8 mV above what a later read returns.
                            value = vVolts;
                        } else if (unit.equals(Enums.eUnitVolt.mVolts.toString())) {
                            value = vVolts * 1000.0;
                        }
                    }
                } catch (Exception e) {
                    Util.dbgMsg("Failed in write_parameter for " + "VOUT_MAX" + ".\n");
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

                // The parameter starts at 0.0 in Volts until the first read or write. The offered
                // units are those of eUnitVolt.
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
                String rName = "VOUT_MIN";
                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                long v;

                // Read Register
                Long o = devPMBUS.getRegAccess().read_register_single(rName);
                if (o != null) {
                    // Same encoding as VOUT Max: the low 8 bits at 8 mV per step.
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
                        // Same unit scaling and 0..1.20 V clamp as VOUT Max, so the code stays
                        // within one byte.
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
                    // Truncation rounds down here as well, so 0.3 V gives 37 and reads back as
                    // 0.296 V.
                    result = devPMBUS.getRegAccess().write_register_single(rName, iv);

                    if (result == CommonDefs.RETURN_VALUE.NORMAL) {
                        // Check if units have changed
                        if (unit.equals(Enums.eUnitVolt.Volts.toString())) {
                            value = vVolts;
                        } else if (unit.equals(Enums.eUnitVolt.mVolts.toString())) {
                            value = vVolts * 1000.0;
                        }
                    }
                } catch (Exception e) {
                    Util.dbgMsg("Failed in write_parameter for " + "VOUT_MIN" + ".\n");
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
                // Same defaults as VOUT Max: 0.0 V, read-write, with no monitoring or plotting.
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

        class VOUTOVLimit extends IFParameterDef {
            @Override
            public Object read_parameter(String rUnit) {
                String rName = "VOUT_OV_LIMIT";
                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                long v;

                // Read Register
                Long o = devPMBUS.getRegAccess().read_register_single(rName);
                if (o != null) {
                    // Three bits select one of the eight options, so the index is always in range.
                    // For example, raw 2 gives 110.0 %. rUnit is ignored because % is the only
                    // unit.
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

                // Both a null value and a missing PMBus device are refused before OPERATION is
                // touched.
                if (val == null || devPMBUS == null) {
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                }

                try {
                    // Temporarily turn off device
                    int orig_op = -1;
                    Long op = devPMBUS.getRegAccess().read_register_single("OPERATION");
                    if (op == null) {
                        Util.dbgMsg("Failed in write_parameter for " + "VOUT_OV_LIMIT" + ".\n");
                        return CommonDefs.RETURN_VALUE.EXCEPTION;
                    }
                    // The limit code is only written while the low two bits of OPERATION are 0.
                    // When they read 2, the whole register is written as 0, and orig_op records
                    // this so every later return path writes 2 back.
                    if ((op & 0x03) == 2) {
                        orig_op = 2;
                        op = (long) 0;
                        devPMBUS.getRegAccess().write_register_single("OPERATION", op);
                    }
                    op = devPMBUS.getRegAccess().read_register_single("OPERATION");
                    // Rereading confirms the turn-off took effect. A starting state of 1 or 3 in
                    // the low bits is never cleared here, so it ends in EXCEPTION without touching
                    // the limit.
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
                    // The value must be one of value_options, and the position found is the raw
                    // code written. For example, 112.5 gives 3.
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

                    if (result == CommonDefs.RETURN_VALUE.NORMAL) {
                        value = value_options[iv];
                    }

                    // Restore operation
                    if (orig_op == 2) {
                        devPMBUS.getRegAccess().write_register_single("OPERATION", orig_op);
                    }
                    return result;
                } catch (Exception e) {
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

                // Array order is the register code order. The default at index 2 is 110.0 %.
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

        class VOUTUVLimit extends IFParameterDef {
            @Override

            public Object read_parameter(String rUnit) {
                String rName = "VOUT_UV_LIMIT";
                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                long v;

                // Read Register
                Long o = devPMBUS.getRegAccess().read_register_single(rName);
                if (o != null) {
                    // Three bits index the eight options. For example, raw 5 reads as 90.0 %.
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
                    Long op = devPMBUS.getRegAccess().read_register_single("OPERATION");
                    if (op == null) {
                        Util.dbgMsg("Failed in write_parameter for " + "VOUT_UV_LIMIT" + ".\n");
                        return CommonDefs.RETURN_VALUE.EXCEPTION;
                    }
                    // The output is turned off, checked and restored in the same way as for VOUT
                    // OV Limit.
                    if ((op & 0x03) == 2) {
                        orig_op = 2;
                        op = (long) 0;
                        devPMBUS.getRegAccess().write_register_single("OPERATION", op);
                    }
                    op = devPMBUS.getRegAccess().read_register_single("OPERATION");
                    // A low-bit state other than 0 or 2 is never cleared, so it ends in EXCEPTION
                    // before the limit is written.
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
                    // The position of val in value_options is the raw code, so 85.0 writes 3.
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

                // Array order is the register code order. The default at index 5 is 90.0 %.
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

        class VRefStable extends IFParameterDef {
            @Override
            public Object read_parameter(String rUnit) {
                String rName = "VOUT_MAX";
                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                long v;

                // Read Register
                Long o = devPMBUS.getRegAccess().read_register_single(rName);
                if (o != null) {
                    // Bit 0 of the register read picks the state: 0 is Reached and 1 is Changing.
                    // value becomes a String here, not a number.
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
                // This is a read-only status, so every write is refused.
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
                // The options are strings, and the array position is the bit value.
                value_options = new String[]{"Reached", "Changing"};
                value = value_options[0];
                unit_options = null;
                type = Data_Type.RO;
                group = Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled = false;
            }
        }

        class VOUTTransitionRate extends IFParameterDef {
            @Override
            public Object read_parameter(String rUnit) {
                String rName = "VOUT_TRANSRATE";
                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");
                long v;

                // Read Register
                Long o = devPMBUS.getRegAccess().read_register_single(rName);
                if (o != null) {
                    // Four bits give the index, and codes 0 to 10 map onto the eleven rates. For
                    // example, raw 4 gives 200.0 mV/ms.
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

                // Unlike the OV and UV limits, the rate is written without turning the output off.
                try {
                    // Find the index of the value
                    int iv = Util.findObjectInArray(val, value_options);
                    if (iv < 0 || iv >= value_options.length) {
                        Util.dbgMsg("Failed in write_parameter for " + "VOUT_TRANSRATE" + ". Wrong index found.\n");
                        return CommonDefs.RETURN_VALUE.EXCEPTION;
                    }

                    // Write register
                    int result;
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

                // Each rate doubles the previous one, starting from 12.5 mV/ms. The array position
                // is the register code, and the default at index 4 is 200.0 mV/ms.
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

        ReadCommand readCommand = new ReadCommand();
        WriteCommand writeCommand = new WriteCommand();

        // Use this to vary the VOUT Command of each channel specific to the channel
        int channelNumber = -1;

        /**
         * channelNumber stays -1 until this is called.
         */
        public void setChannelNumber(int id) {
            channelNumber = id;
        }

        // =========================================================================
        // CONSTRUCTOR
        public ISL73849VOutConfig(String name) {
            super(name);

            //Initialize the members
            feature_type = Data_Type.RW;
            feature_group = Data_Group.Public;
            isMonitorSupported = false;

            // Parameter Map
            parameter_map = new HashMap<String, IFParameterDef>() {
                {
                    // The string fields are initialized after super(name) returns and before this
                    // body runs, so the map keys are set. The anonymous HashMap subclass keeps a
                    // reference to this feature.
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
            // Each command listed here needs a matching entry in commandCallback_map below, so
            // keep the two in step.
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

        class ReadCommand extends Command {
            class ReadCallback implements CommandCallback {
                @Override
                public Object runCallback(Object obj) {
                    Object ob = readRunCallback(obj);
                    // The block diagram is refreshed only when its panel exists and the feature is
                    // not already in a GUI update. This way a read made during an update does not
                    // start another refresh.
                    if (myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel() != null && !currentFeature.getIsOnGUIUpdate()) {
                        myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel().updateView();
                    }
                    return ob;
                }
            }

            /**
             * The read callback runs the shared read first and then refreshes the view. The object
             * read is returned unchanged.
             */
            public ReadCommand() {
                command_name = GUICommonStrings.Feature_Command_Read;
                command_callback = new ReadCallback();
            }
        }

        // =========================================================================
        // FEATURE MEMBERS

        ReadCommand readCommand = new ReadCommand();

    }

}
