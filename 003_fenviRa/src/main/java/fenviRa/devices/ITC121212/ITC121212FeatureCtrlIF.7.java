package fenviRa.devices.ITC121212;

import fenviRa.CommonDefs;
import fenviRa.Util;
import fenviRa.devices.GUICommonStrings;
import fenviRa.devices.IFFeatureControl;
import java.util.ArrayList;
import java.util.HashMap;

public class ITC121212FeatureCtrlIF implements IFFeatureControl
{
    /**
     * These strings serve as both the map keys in parameter_map and the register names sent to the
     * device. Changing one after construction breaks the lookups.
     */
    public String STR_REG_H80 = "NVM_DATA1";
    public String STR_REG_H81 = "NVM_DATA2";
    public String STR_REG_H82 = "NVM_DATA3";
    public String STR_REG_H83 = "NVM_DATA4";
    public String STR_REG_H84 = "NVM_DATA5";
    public String STR_REG_H85 = "NVM_DATA6";
    public String STR_REG_H86 = "NVM_DATA7";
    public String STR_REG_H87 = "NVM_DATA8";
    public String STR_REG_H88 = "NVM_DATA9";
    public String STR_REG_H89 = "NVM_DATA10";
    public String STR_REG_H8a = "NVM_DATA11";
    public String STR_REG_H8b = "NVM_DATA12";
    public String STR_REG_H8c = "NVM_DATA13";
    public String STR_REG_H8d = "NVM_DATA14";
    public String STR_REG_H8e = "NVM_DATA15";
    public String STR_REG_H8f = "NVM_DATA16";
    public String STR_REG_CGld = "BANK_Gold_CRC";
    public String STR_REG_CB1 = "BANK_A1_CRC";
    public String STR_REG_CB2 = "BANK_B2_CRC";
    public String STR_REG_CB3 = "BANK_C3_CRC";
    public String STR_REG_EB1 = "BANK_A1_ERRORS";
    public String STR_REG_EB2 = "BANK_B2_ERRORS";
    public String STR_REG_EB3 = "BANK_C3_ERRORS";

    /**
     * Every register read and write in the nested parameters goes through this object's register
     * control.
     */
    ITC121212Eval myEval;

    // ***************** TT mode *****************
    public class TTModeTest extends IFFeatureDef
    {
        public String STR_Select_Part = "Select Part";
        public String STR_Select_Pattern = "Select Pattern";
        public String STR_Select_Bank = "Select Bank";

        /**
         * Read/write view of one NVM data register. The value is cached after a successful read or
         * write.
         */
        class EEPROMRegData extends IFParameterDef {
            public EEPROMRegData(String name)
            {
                parameter_name = name;
                raw_code = null;
                value = 0;
                value_options = null;
                unit_options = null;
                unit = null;
                type = Data_Type.RW;
                group = Data_Group.Public;
                isMonitorEnabled = false;		// monitor mode is disabled
                isPlotEnabled = false;			// plot mode is disabled
            }
            // implement api required by parameter def
            public Object valueActionPerformed(Object new_value)
            {
                // Only stores the value locally; nothing is sent to the device here. Non-Integer
                // input is ignored.
                if (new_value instanceof Integer)
                {
                    value = new_value;
                }

                return null;
            }
            public Object read_parameter(String Unit)
            {
                ITC121212RegisterCtrlIF regCtrl = (ITC121212RegisterCtrlIF) myEval.getRegisterControlIF();
                // The register is addressed by its name string through the "I2CBus:Commands"
                // device, so parameter_name must match a register name known to that device.
                Long readValue = regCtrl.getIFDevice("I2CBus:Commands").getRegAccess().read_register_single(parameter_name);

                // A failed read returns null and keeps the previous cached value. A successful
                // read is narrowed from Long to int.
                if (readValue != null)
                {
                    value = readValue.intValue();
                    return value;
                }
                else
                    return null;
            }
            public int write_parameter(Object _newValue, String _unit_name)
            {
                // Accepts only an Integer. Any other type throws ClassCastException before the bus
                // is accessed.
                int selected = (Integer) _newValue;

                ITC121212RegisterCtrlIF regCtrl = (ITC121212RegisterCtrlIF) myEval.getRegisterControlIF();

                int result = regCtrl.getIFDevice("I2CBus:Commands").getRegAccess().write_register_single(parameter_name, selected);

                // Waits 20 ms after every write, whether or not it succeeded. Callers that write
                // many registers in a row pay this delay each time.
                Util.sleep(20);

                if (result != CommonDefs.RETURN_VALUE.NORMAL)
                    return result;
                else
                {
                    // The cached value follows the device only when the write returned NORMAL.
                    value = selected;

                    return result;
                }
            }

            public void regOKActionPerformed() {}

            public void command_read_all() {}
        }

        /**
         * Read-only view of a bank CRC register.
         */
        class BankCRC extends IFParameterDef {
            public BankCRC(String name)
            {
                parameter_name = name;
                raw_code = null;
                value = 0;
                value_options = null;
                unit_options = null;
                unit = null;
                type = Data_Type.RO;
                group = Data_Group.Public;
                isMonitorEnabled = false;		// monitor mode is disabled
                isPlotEnabled = false;			// plot mode is disabled
            }

            // implement 4 api required by parameter def
            public Object read_parameter(String Unit)
            {
                ITC121212RegisterCtrlIF regCtrl = (ITC121212RegisterCtrlIF) myEval.getRegisterControlIF();
                Long readValue = regCtrl.getIFDevice("I2CBus:Commands").getRegAccess().read_register_single(parameter_name);

                if (readValue != null)
                {
                    value = readValue.intValue();
                    return value;
                }
                else
                    return null;
            }

            public int write_parameter(Object _newValue, String _unit_name)
            {
                // Read-only parameter: any write is refused with EXCEPTION and the device is not
                // accessed.
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

            public void regOKActionPerformed() {}

            public void command_read_all() {}
        }

        /**
         * Read-only view of a bank error count register.
         */
        class BankErrorCnt extends IFParameterDef {
            public BankErrorCnt(String name)
            {
                parameter_name = name;
                raw_code = null;
                value = 0;
                value_options = null;
                unit_options = null;
                unit = null;
                type = Data_Type.RO;
                group = Data_Group.Public;
                isMonitorEnabled = false;		// monitor mode is disabled
                isPlotEnabled = false;			// plot mode is disabled
            }

            // implement 4 api required by parameter def
            public Object read_parameter(String Unit)
            {
                ITC121212RegisterCtrlIF regCtrl = (ITC121212RegisterCtrlIF) myEval.getRegisterControlIF();
                Long readValue = regCtrl.getIFDevice("I2CBus:Commands").getRegAccess().read_register_single(parameter_name);

                if (readValue != null)
                {
                    value = readValue.intValue();
                    return value;
                }
                else
                    return null;
            }

            public int write_parameter(Object _newValue, String _unit_name)
            {
                // Read-only parameter: any write is refused with EXCEPTION and the device is not
                // accessed.
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

            public void regOKActionPerformed() {}

            public void command_read_all() {}
        }

        /**
         * Selects a test pattern and programs it into all sixteen NVM data registers.
         */
        class SelectPattern extends IFParameterDef {
            public SelectPattern(String name)
            {
                parameter_name = name;
                raw_code = null;
                value_options = new String[] {"0x5555","0xaaaa","all ones"};
                value = value_options[0];
                unit_options = null;
                unit = null;
                type = IFFeatureControl.Data_Type.RW;
                group = Data_Group.Public;
                isMonitorEnabled = false;		// monitor mode is disabled
                isPlotEnabled = false;			// plot mode is disabled
            }
            // implement api required by parameter def
            public Object valueActionPerformed(Object newValue)
            {
                if (newValue instanceof String)
                {
                    // Nothing is written and the value is not stored until the block diagram panel
                    // exists.
                    if (myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel() != null)      // GUI ready, parameter def ready
                    {
                        // Writes are skipped while the view is being refreshed. This keeps a GUI
                        // update that sets this value from writing the whole NVM pattern again.
                        if (!TTModeTest.this.currentFeature.getIsOnGUIUpdate())
                        {
                            write_parameter(newValue, null);

                            // The view is refreshed only after all sixteen registers have been
                            // written and the value has been stored.
                            myEval.getGlobalSettings().getNavigatorGUI().updateView();
                        }
                    }
                }

                return null;
            }
            public Object read_parameter(String cUnit)
            {
                return value;
            }

            public int write_parameter(Object newValue, String rUnit)
            {
                int regValue = 0;

                switch ((String)newValue)
                {
                    // Each option maps to a 16-bit word: "0x5555" gives 21845, "0xaaaa" gives
                    // 43690, and "all ones" gives 65535 (0xFFFF).
                    case "0x5555":
                        regValue = 21845;
                        break;
                    case "0xaaaa":
                        regValue = 43690;
                        break;
                    case "all ones":
                        regValue = 65535;
                        break;

                    // Any other string returns EXCEPTION before any register is touched. A null
                    // value makes the string switch throw NullPointerException.
                    default:
                        return CommonDefs.RETURN_VALUE.EXCEPTION;
                }

                // write seleted pattern to NVM space
                ((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_H80)).write_parameter(regValue, null);
                ((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_H81)).write_parameter(regValue, null);
                ((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_H82)).write_parameter(regValue, null);
                ((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_H83)).write_parameter(regValue, null);
                ((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_H84)).write_parameter(regValue, null);
                ((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_H85)).write_parameter(regValue, null);
                ((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_H86)).write_parameter(regValue, null);
                ((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_H87)).write_parameter(regValue, null);
                ((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_H88)).write_parameter(regValue, null);
                ((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_H89)).write_parameter(regValue, null);
                ((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_H8a)).write_parameter(regValue, null);
                ((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_H8b)).write_parameter(regValue, null);
                ((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_H8c)).write_parameter(regValue, null);
                ((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_H8d)).write_parameter(regValue, null);
                ((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_H8e)).write_parameter(regValue, null);
                ((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_H8f)).write_parameter(regValue, null);

                // The selection is stored only after the register sweep. A cast failure on a
                // non-String value leaves it unchanged.
                value = newValue;

                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            public void regOKActionPerformed() {}

            public void command_read_all() {}
        }

        /**
         * Holds the bank selection locally without writing the device.
         */
        class SelectBank extends IFParameterDef {
            public SelectBank(String name)
            {
                parameter_name = name;
                raw_code = null;
                value_options = new String[] {"Round Robin", "Bank1 only", "Bank2 only", "Bank3 only"};
                value = value_options[0];
                unit_options = null;
                unit = null;
                type = IFFeatureControl.Data_Type.RW;
                group = Data_Group.Public;
                isMonitorEnabled = false;		// monitor mode is disabled
                isPlotEnabled = false;			// plot mode is disabled
            }
            // implement api required by parameter def
            public Object valueActionPerformed(Object newValue)
            {
                if (newValue instanceof String)
                {
                    int itemIndex = Util.findStringInArray((String) newValue, (String[]) value_options);

                    // The upper bound 4 equals the number of options. It must change if
                    // value_options grows or shrinks.
                    if ((itemIndex < 0) || (itemIndex >= 4))       // invalid selection
                        return null;
                    else
                    {
                        // The selection is only stored; no register is written for the bank
                        // choice.
                        value = newValue;
                    }
                }

                return null;
            }
            public Object read_parameter(String cUnit)
            {
                return value;
            }

            public int write_parameter(Object newValue, String rUnit)
            {
                int itemIndex = Util.findStringInArray((String) newValue, (String[]) value_options);

                // Same bound as valueActionPerformed: only the four listed options are accepted,
                // and the stored value changes only on success.
                if ((itemIndex < 0) || (itemIndex >= 4))  // invalid selection
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                else
                {
                    value = newValue;

                    return CommonDefs.RETURN_VALUE.NORMAL;
                }
            }

            public void regOKActionPerformed() {}

            public void command_read_all() {}
        }

        ProgramCommand programCommand = new ProgramCommand();
        ICellBeforeCommand iCellBeforeCommand= new ICellBeforeCommand();
        StartCommand startCommand = new StartCommand();
        ICellAfterCommand iCellAfterCommand = new ICellAfterCommand();
        PreviewCommand previewCommand = new PreviewCommand();
        SaveCommand saveCommand = new SaveCommand();
        ClearCommand clearCommand = new ClearCommand();


        public TTModeTest(String name)
        {
            super(name);

            feature_type = Data_Type.RW;
            feature_group = Data_Group.Public;
            isMonitorSupported = false;
            isPlotSupported = false;

            // Every key used by the setGridPosition calls below must be put here first. A missing
            // key makes get return null and throws NullPointerException.
            parameter_map = new HashMap<String, IFParameterDef>()
            {
                {
                    put(GUICommonStrings.Number_Format, new NumberFormat(GUICommonStrings.Number_Format));

                    put(STR_Select_Part, new SelectPart(STR_Select_Part));
                    put(STR_Select_Pattern, new SelectPattern(STR_Select_Pattern));
                    put(STR_Select_Bank, new SelectBank(STR_Select_Bank));
                    // Bank CRC
                    put(STR_REG_CGld, new BankCRC(STR_REG_CGld));
                    put(STR_REG_CB1, new BankCRC(STR_REG_CB1));
                    put(STR_REG_CB2, new BankCRC(STR_REG_CB2));
                    put(STR_REG_CB3, new BankCRC(STR_REG_CB3));
                    // Bank Error Cnt
                    put(STR_REG_EB1, new BankErrorCnt(STR_REG_EB1));
                    put(STR_REG_EB2, new BankErrorCnt(STR_REG_EB2));
                    put(STR_REG_EB3, new BankErrorCnt(STR_REG_EB3));
                    // EEPROM register
                    put(STR_REG_H80, new EEPROMRegData(STR_REG_H80));
                    put(STR_REG_H81, new EEPROMRegData(STR_REG_H81));
                    put(STR_REG_H82, new EEPROMRegData(STR_REG_H82));
                    put(STR_REG_H83, new EEPROMRegData(STR_REG_H83));
                    put(STR_REG_H84, new EEPROMRegData(STR_REG_H84));
                    put(STR_REG_H85, new EEPROMRegData(STR_REG_H85));
                    put(STR_REG_H86, new EEPROMRegData(STR_REG_H86));
                    put(STR_REG_H87, new EEPROMRegData(STR_REG_H87));
                    put(STR_REG_H88, new EEPROMRegData(STR_REG_H88));
                    put(STR_REG_H89, new EEPROMRegData(STR_REG_H89));
                    put(STR_REG_H8a, new EEPROMRegData(STR_REG_H8a));
                    put(STR_REG_H8b, new EEPROMRegData(STR_REG_H8b));
                    put(STR_REG_H8c, new EEPROMRegData(STR_REG_H8c));
                    put(STR_REG_H8d, new EEPROMRegData(STR_REG_H8d));
                    put(STR_REG_H8e, new EEPROMRegData(STR_REG_H8e));
                    put(STR_REG_H8f, new EEPROMRegData(STR_REG_H8f));
                }
            };

            setIsGridPosAvailable(true);
            // The first grid index runs from 0 to 3 and the second from 0 to 10. Rows 1, 3 and 6
            // are left empty as spacers.
            setGridDimension(4, 11);

            parameter_map.get(GUICommonStrings.Number_Format).setGridPosition(0,0);

            parameter_map.get(STR_Select_Part).setGridPosition(0, 2);
            parameter_map.get(STR_Select_Pattern).setGridPosition(1, 2);
            parameter_map.get(STR_Select_Bank).setGridPosition(2, 2);

            parameter_map.get(STR_REG_CGld).setGridPosition(0, 4); parameter_map.get(STR_REG_CB1).setGridPosition(1, 4); parameter_map.get(STR_REG_CB2).setGridPosition(2, 4); parameter_map.get(STR_REG_CB3).setGridPosition(3, 4);
            parameter_map.get(STR_REG_EB1).setGridPosition(0, 5); parameter_map.get(STR_REG_EB2).setGridPosition(1, 5); parameter_map.get(STR_REG_EB3).setGridPosition(2, 5);

            // The sixteen NVM data registers fill rows 7 to 10, four per row, in register order.
            parameter_map.get(STR_REG_H80).setGridPosition(0, 7);parameter_map.get(STR_REG_H81).setGridPosition(1, 7);parameter_map.get(STR_REG_H82).setGridPosition(2, 7);parameter_map.get(STR_REG_H83).setGridPosition(3, 7);
            parameter_map.get(STR_REG_H84).setGridPosition(0, 8);parameter_map.get(STR_REG_H85).setGridPosition(1, 8);parameter_map.get(STR_REG_H86).setGridPosition(2, 8);parameter_map.get(STR_REG_H87).setGridPosition(3, 8);
            parameter_map.get(STR_REG_H88).setGridPosition(0, 9);parameter_map.get(STR_REG_H89).setGridPosition(1, 9);parameter_map.get(STR_REG_H8a).setGridPosition(2, 9);parameter_map.get(STR_REG_H8b).setGridPosition(3, 9);
            parameter_map.get(STR_REG_H8c).setGridPosition(0, 10);parameter_map.get(STR_REG_H8d).setGridPosition(1, 10);parameter_map.get(STR_REG_H8e).setGridPosition(2, 10);parameter_map.get(STR_REG_H8f).setGridPosition(3, 10);

            // Each label here must match a key in commandCallback_map exactly, or the command has
            // no callback.
            command_list = new ArrayList<String>();
            command_list.add("Program NVM");
            command_list.add("ICell before test");
            command_list.add("Start");
            command_list.add("ICell after test");
            command_list.add("Preview results");
            command_list.add("Save");
            command_list.add("Clear results");

            commandCallback_map = new HashMap<>();
            commandCallback_map.put("Program NVM", programCommand);
            commandCallback_map.put("ICell before test", iCellBeforeCommand);
            commandCallback_map.put("Start", startCommand);
            commandCallback_map.put("ICell after test", iCellAfterCommand);
            commandCallback_map.put("Preview results", previewCommand);
            commandCallback_map.put("Save", saveCommand);
            commandCallback_map.put("Clear results", clearCommand);
        }
    }

}
