package fenviRa.devices.ITC121212;

import fenviRa.CommonDefs;
import fenviRa.Util;
import fenviRa.devices.GUICommonStrings;
import fenviRa.devices.IFFeatureControl;
import fenviRa.devices.PinDef;

public class ITC121212FeatureCtrlIF implements IFFeatureControl {
    /**
     * These names are the keys into parameter_map. They must match the names the register
     * parameters were registered under. They are public and not final, so changing one redirects
     * every lookup below.
     */
    public String      STR_REG_H80         = "NVM_DATA1";
    public String      STR_REG_H81         = "NVM_DATA2";
    public String      STR_REG_H82         = "NVM_DATA3";
    public String      STR_REG_H83         = "NVM_DATA4";
    public String      STR_REG_H84         = "NVM_DATA5";
    public String      STR_REG_H85         = "NVM_DATA6";
    public String      STR_REG_H86         = "NVM_DATA7";
    public String      STR_REG_H87         = "NVM_DATA8";
    public String      STR_REG_H88         = "NVM_DATA9";
    public String      STR_REG_H89         = "NVM_DATA10";
    public String      STR_REG_H8a         = "NVM_DATA11";
    public String      STR_REG_H8b         = "NVM_DATA12";
    public String      STR_REG_H8c         = "NVM_DATA13";
    public String      STR_REG_H8d         = "NVM_DATA14";
    public String      STR_REG_H8e         = "NVM_DATA15";
    public String      STR_REG_H8f         = "NVM_DATA16";
    public String      STR_REG_CGld        = "BANK_Gold_CRC";
    public String      STR_REG_CB1         = "BANK_A1_CRC";
    public String      STR_REG_CB2         = "BANK_B2_CRC";
    public String      STR_REG_CB3         = "BANK_C3_CRC";
    
    /**
     * Every read and write below goes through myEval, so it must be set before any parameter is
     * used.
     */
    ITC121212Eval       myEval;

    public class NonTTModeTest extends IFFeatureDef{

        class NumberFormat extends IFParameterDef {
            public NumberFormat(final String name) {
                parameter_name      = name;
                raw_code            = null;
                value_options       = CommonDefs.eNumberFormat.toStringArray();
                // Hex is the default format, and value is kept equal to the format's name.
                setNumberFormat(CommonDefs.eNumberFormat.hex);
                value               = getNumberFormat().toString();
                unit_options        = null;
                unit                = null;
                type                = Data_Type.RW;
                group               = Data_Group.Public;
                isMonitorEnabled    = false;
                isPlotEnabled       = false;
            }

            @Override
            public Object valueActionPerformed(Object v_option) {
                if (v_option instanceof String) {
                    // Only an index inside value_options is accepted; any other input leaves the
                    // format and the registers unchanged.
                    int n = Util.findStringInArray((String) v_option, (String[]) value_options);
                    if (n >= 0 && n < value_options.length) {
                        this.value = value_options[n];
                        // The format is applied to this parameter first and then to all twenty
                        // register parameters. Every key must be in parameter_map, or the lookup
                        // gives null and the call throws.
                        setNumberFormat(CommonDefs.eNumberFormat.valueOf((String) value));
                        // set the number format of the NVM data and bank CRC registers
                        ((IFParameterDef)parameter_map.get(STR_REG_H80)).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String) value));
                        ((IFParameterDef)parameter_map.get(STR_REG_H81)).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String) value));
                        ((IFParameterDef)parameter_map.get(STR_REG_H82)).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String) value));
                        ((IFParameterDef)parameter_map.get(STR_REG_H83)).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String) value));
                        ((IFParameterDef)parameter_map.get(STR_REG_H84)).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String) value));
                        ((IFParameterDef)parameter_map.get(STR_REG_H85)).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String) value));
                        ((IFParameterDef)parameter_map.get(STR_REG_H86)).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String) value));
                        ((IFParameterDef)parameter_map.get(STR_REG_H87)).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String) value));
                        ((IFParameterDef)parameter_map.get(STR_REG_H88)).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String) value));
                        ((IFParameterDef)parameter_map.get(STR_REG_H89)).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String) value));
                        ((IFParameterDef)parameter_map.get(STR_REG_H8a)).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String) value));
                        ((IFParameterDef)parameter_map.get(STR_REG_H8b)).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String) value));
                        ((IFParameterDef)parameter_map.get(STR_REG_H8c)).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String) value));
                        ((IFParameterDef)parameter_map.get(STR_REG_H8d)).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String) value));
                        ((IFParameterDef)parameter_map.get(STR_REG_H8e)).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String) value));
                        ((IFParameterDef)parameter_map.get(STR_REG_H8f)).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String) value));
                        ((IFParameterDef)parameter_map.get(STR_REG_CGld)).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String) value));
                        ((IFParameterDef)parameter_map.get(STR_REG_CB1)).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String) value));
                        ((IFParameterDef)parameter_map.get(STR_REG_CB2)).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String) value));
                        ((IFParameterDef)parameter_map.get(STR_REG_CB3)).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String) value));
                        // The view is refreshed only when the panel exists and the feature is not
                        // already in a GUI update.
                        if (myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel() != null && !currentFeature.getIsOnGUIUpdate())
                            myEval.getGlobalSettings().getNavigatorGUI().updateView();
                    }
                }
                return null;
            }

            @Override
            public Object read_parameter(String rUnit) {
                // The number format exists only on the GUI side: reads return the cached value and
                // writes touch no hardware.
                return value;
            }

            @Override
            public int write_parameter(final Object value, String rUnit) {
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            @Override
            public void command_read_all() {
            }

            @Override
            public void regOKActionPerformed() {
            }
        }

        class SelectPart extends IFParameterDef {
            public SelectPart(final String name) {
                parameter_name   = name;
                raw_code            = null;
                // The four options are every combination of the two address pins A1 and A0.
                value_options       = new Integer[]{0,1,2,3};
                value               = value_options[0];
                unit_options        = null;
                unit                = null;
                type                = Data_Type.RW;
                group               = Data_Group.Public;
                isMonitorEnabled    = false;
                isPlotEnabled       = false;
            }

            @Override
            public Object valueActionPerformed(Object new_val) {
                if (new_val instanceof Integer) {
                    // The result of the pin write is not passed on; this always returns null.
                    write_parameter(new_val, null);
                }
                return null;
            }

            @Override
            public Object read_parameter(String rUnit) {
                ITC121212PinCtrlIF pinIF = (ITC121212PinCtrlIF)myEval.getPinControlIF();
                PinDef.Pin_State pA0 = pinIF.getIFDevice(GUICommonStrings.IC_ITC121212).getPinAccess().read_pin_state(pinIF.getPinNames().A0_pin);
                PinDef.Pin_State pA1 = pinIF.getIFDevice(GUICommonStrings.IC_ITC121212).getPinAccess().read_pin_state(pinIF.getPinNames().A1_pin);
                int bA0, bA1;
                // If either pin state cannot be read, this returns null and leaves the cached
                // value unchanged.
                if (pA0 == null || pA1 == null) {
                    return null;
                }
                bA0 = (pA0 == PinDef.Pin_State.High)?1:0;
                bA1 = (pA1 == PinDef.Pin_State.High)?1:0;
                // A1 is the high bit and A0 the low bit; A1 high with A0 low reads back as 2.
                value = (bA1<<1)|bA0;
                return value;
            }

            @Override
            public int write_parameter(final Object new_val, String wUnit) {
                // The cast needs an Integer; valueActionPerformed only forwards Integer values,
                // and any other caller must do the same.
                int select = (int)new_val;
                // Only the low two bits are used, so 2 gives A0=0 and A1=1, and 5 drives the same
                // pins as 1.
                int bA0 = (select)&1, bA1 = (select>>1)&1;
                int return_value;
                PinDef.Pin_State pA0 = (bA0==0)?PinDef.Pin_State.Low:PinDef.Pin_State.High;
                PinDef.Pin_State pA1 = (bA1==0)?PinDef.Pin_State.Low:PinDef.Pin_State.High;
                ITC121212PinCtrlIF pinIF = (ITC121212PinCtrlIF)myEval.getPinControlIF();
                // A0 is written before A1. If A0 fails, A1 is left as it was. If A1 fails, A0 has
                // already changed but value still holds the old selection.
                return_value = pinIF.getIFDevice(GUICommonStrings.IC_ITC121212).getPinAccess().write_pin_state(pinIF.getPinNames().A0_pin, pA0); //LSB-A0
                if (return_value != CommonDefs.RETURN_VALUE.NORMAL)
                    return return_value;
                return_value = pinIF.getIFDevice(GUICommonStrings.IC_ITC121212).getPinAccess().write_pin_state(pinIF.getPinNames().A1_pin, pA1); //MSB-A1
                if (return_value != CommonDefs.RETURN_VALUE.NORMAL)
                    return return_value;
                value = select;
                return return_value;
            }

            @Override
            public void command_read_all() {
            }

            @Override
            public void regOKActionPerformed() {
            }
        }

        class SelectPattern extends IFParameterDef {
            public SelectPattern(final String name) {
                parameter_name      = name;
                raw_code            = null;
                // These strings must match the switch cases in write_parameter exactly, or the
                // write returns EXCEPTION.
                value_options       = new String[]{"0x5555","0xaaaa", "all ones"};
                value               = value_options[0];
                unit_options        = null;
                unit                = null;
                type                = Data_Type.RW;
                group               = Data_Group.Public;
                isMonitorEnabled    = false;
                isPlotEnabled       = false;
            }

            @Override
            public Object valueActionPerformed(Object new_val) {
                if (new_val instanceof String) {
                    // The device is written only when the block diagram panel exists and no GUI
                    // update is in progress. Otherwise the selection is dropped and value keeps
                    // its old pattern.
                    if (myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel() != null && !currentFeature.getIsOnGUIUpdate()) {
                        write_parameter(new_val,null);
                        myEval.getGlobalSettings().getNavigatorGUI().updateView();
                    }
                }
                return null;
            }

            @Override
            public Object read_parameter(String rUnit) {
                return value;
            }

            @Override
            public int write_parameter(final Object new_val, String wUnit) {
                int pattern;
                switch ((String) new_val) {
                    case "0x5555":
                        pattern = 0x5555;
                        break;
                    case "0xaaaa":
                        pattern = 0xaaaa;
                        break;
                    case "all ones":
                        pattern = 0xffff;
                        break;
                    default:
                    // An unknown string writes no register and leaves the value unchanged.
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                }
                ((IFParameterDef)parameter_map.get(STR_REG_H80)).write_parameter(pattern,null);
                ((IFParameterDef)parameter_map.get(STR_REG_H81)).write_parameter(pattern,null);
                ((IFParameterDef)parameter_map.get(STR_REG_H82)).write_parameter(pattern,null);
                ((IFParameterDef)parameter_map.get(STR_REG_H83)).write_parameter(pattern,null);
                ((IFParameterDef)parameter_map.get(STR_REG_H84)).write_parameter(pattern,null);
                ((IFParameterDef)parameter_map.get(STR_REG_H85)).write_parameter(pattern,null);
                ((IFParameterDef)parameter_map.get(STR_REG_H86)).write_parameter(pattern,null);
                ((IFParameterDef)parameter_map.get(STR_REG_H87)).write_parameter(pattern,null);
                ((IFParameterDef)parameter_map.get(STR_REG_H88)).write_parameter(pattern,null);
                ((IFParameterDef)parameter_map.get(STR_REG_H89)).write_parameter(pattern,null);
                ((IFParameterDef)parameter_map.get(STR_REG_H8a)).write_parameter(pattern,null);
                ((IFParameterDef)parameter_map.get(STR_REG_H8b)).write_parameter(pattern,null);
                ((IFParameterDef)parameter_map.get(STR_REG_H8c)).write_parameter(pattern,null);
                ((IFParameterDef)parameter_map.get(STR_REG_H8d)).write_parameter(pattern,null);
                ((IFParameterDef)parameter_map.get(STR_REG_H8e)).write_parameter(pattern,null);
                ((IFParameterDef)parameter_map.get(STR_REG_H8f)).write_parameter(pattern,null);
                // The value and the NORMAL result reflect the chosen pattern only; the results of
                // the sixteen register writes above are not checked.
                value = new_val;
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            @Override
            public void command_read_all() {
            }

            @Override
            public void regOKActionPerformed() {
            }
        }

        class EEPROMRegData extends IFParameterDef {
            public EEPROMRegData(final String name) {
                parameter_name   = name;
                raw_code            = null;
                value               = 0;
                value_options       = null;
                unit_options        = null;
                unit                = null;
                type                = Data_Type.RW;
                group               = Data_Group.Public;
                isMonitorEnabled    = false;
                isPlotEnabled       = false;
            }

            @Override
            public Object valueActionPerformed(Object new_val) {
                // This only updates the cached value; nothing reaches the device until
                // write_parameter is called.
                if (new_val instanceof Integer) {
                    value = new_val;
                }
                return null;
            }

            @Override
            public Object read_parameter(String rUnit) {
                ITC121212RegisterCtrlIF regIF = (ITC121212RegisterCtrlIF)myEval.getRegisterControlIF();
                // parameter_name is used as the register name on the "I2CBus:Commands" device, so
                // the name given to the constructor must be a register that device knows.
                Long rv = regIF.getIFDevice("I2CBus:Commands").getRegAccess().read_register_single(parameter_name);
                if (rv != null) {
                    // The Long is narrowed to int, keeping only its low 32 bits.
                    value = (int)rv.longValue();
                    return value;
                }
                // On a failed read, null is returned and the cached value keeps its last good
                // reading.
                return null;
            }

            @Override
            public int write_parameter(final Object new_val, String rUnit) {
                int reg_data = (int)new_val;
                ITC121212RegisterCtrlIF regIF = (ITC121212RegisterCtrlIF)myEval.getRegisterControlIF();
                int return_value = regIF.getIFDevice("I2CBus:Commands").getRegAccess().write_register_single(parameter_name, reg_data);
                // The 20 ms pause comes before the result check, so it happens even after a failed
                // write. A pattern write over sixteen registers therefore takes at least 320 ms.
                Util.sleep(20);
                if (return_value != CommonDefs.RETURN_VALUE.NORMAL)
                    return return_value;
                // The cached value changes only after the device reports NORMAL.
                value = reg_data;
                return return_value;
            }

            @Override
            public void command_read_all() {
            }

            @Override
            public void regOKActionPerformed() {
            }
        }

        class BankCRC extends IFParameterDef {
            public BankCRC(final String name) {
                parameter_name   = name;
                raw_code            = null;
                value               = 0;
                value_options       = null;
                unit_options        = null;
                unit                = null;
                // Bank CRC registers are read-only, and write_parameter always rejects a write
                // with EXCEPTION.
                type                = Data_Type.RO;
                group               = Data_Group.Public;
                isMonitorEnabled    = false;
                isPlotEnabled       = false;
            }

            @Override
            public Object read_parameter(String rUnit) {
                ITC121212RegisterCtrlIF regIF = (ITC121212RegisterCtrlIF)myEval.getRegisterControlIF();
                Long rv = regIF.getIFDevice("I2CBus:Commands").getRegAccess().read_register_single(parameter_name);
                if (rv != null) {
                    value = (int)rv.longValue();
                    return value;
                }
                return null;
            }

            @Override
            public int write_parameter(final Object new_val, String rUnit) {
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

            @Override
            public void command_read_all() {
            }

            @Override
            public void regOKActionPerformed() {
            }
        }
    }
}
