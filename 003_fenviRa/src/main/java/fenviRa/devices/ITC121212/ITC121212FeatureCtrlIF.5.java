package fenviRa.devices.ITC121212;
import PeldaLor.Message.ParameterMessage;

import fenviRa.CommonDefs;
import fenviRa.Util;
import fenviRa.devices.Command;
import fenviRa.devices.GUICommonStrings;
import fenviRa.devices.IFFeatureControl;
import java.util.ArrayList;
import java.util.HashMap;

// Feature control for the ITC121212: builds the non-TT and TT mode feature tests, their EEPROM
// register parameters, grid layout, and the commands that run, save, preview and clear test results.
public class ITC121212FeatureCtrlIF implements IFFeatureControl {

    /**
     * These strings are the parameter_map keys and are compared with incoming message names, so
     * changing one after the map is built does not rename its entry.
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
    ITC121212Eval myEval;

    /**
     * Shared by the preview and save commands; save empties it only after the results are written.
     */
    ArrayList<TestElement> testElements = new ArrayList<>();

/******************************************************************************************
 *       IFFeatureDef - Non TT mode test
 ******************************************************************************************/
    public class NonTTModeTest extends IFFeatureDef {

        public String STR_Select_Part = "Select Part";
        public String STR_Select_Pattern = "Select Pattern";
        StartReadOnlyCommand startReadOnlyCommand = new StartReadOnlyCommand();
        StartWriteThenReadCommand startWriteThenReadCommand = new StartWriteThenReadCommand();
        WriteCommand writeCommand = new WriteCommand();
        LoadCommand loadCommand = new LoadCommand();
        SaveCommand saveCommand = new SaveCommand();

        /**
         * This builds a read/write public feature without monitor or plot support. Its parameters
         * are laid out on the grid and its five commands are bound to callbacks.
         */
        public NonTTModeTest(String name) {
            super(name);
            feature_type = Data_Type.RW;
            feature_group = Data_Group.Public;
            isMonitorSupported = false;
            isPlotSupported = false;

            // Double-brace initialisation makes an anonymous HashMap subclass that keeps a
            // reference to this NonTTModeTest.
            parameter_map = new HashMap<String, IFParameterDef>() {
                {
                    put(GUICommonStrings.Number_Format, new NumberFormat(GUICommonStrings.Number_Format));
                    put(STR_Select_Part, new SelectPart(STR_Select_Part));
                    put(STR_Select_Pattern, new SelectPattern(STR_Select_Pattern));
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
                    put(STR_REG_CGld, new BankCRC(STR_REG_CGld));
                    put(STR_REG_CB1, new BankCRC(STR_REG_CB1));
                    put(STR_REG_CB2, new BankCRC(STR_REG_CB2));
                    put(STR_REG_CB3, new BankCRC(STR_REG_CB3));
                }
            };

            // The grid is 4 by 11. The first coordinate of every position stays within 0..3 and
            // the second within 0..10, and the sixteen NVM registers fill rows 7 to 10, four per
            // row.
            setIsGridPosAvailable(true);
            setGridDimension(4, 11);
            parameter_map.get(GUICommonStrings.Number_Format).setGridPosition(0, 0);
            parameter_map.get(STR_Select_Part).setGridPosition(0, 2);
            parameter_map.get(STR_Select_Pattern).setGridPosition(1, 2);
            parameter_map.get(STR_REG_CGld).setGridPosition(0, 4);
            parameter_map.get(STR_REG_CB1).setGridPosition(1, 4);
            parameter_map.get(STR_REG_CB2).setGridPosition(2, 4);
            parameter_map.get(STR_REG_CB3).setGridPosition(3, 4);
            parameter_map.get(STR_REG_H80).setGridPosition(0, 7);
            parameter_map.get(STR_REG_H81).setGridPosition(1, 7);
            parameter_map.get(STR_REG_H82).setGridPosition(2, 7);
            parameter_map.get(STR_REG_H83).setGridPosition(3, 7);
            parameter_map.get(STR_REG_H84).setGridPosition(0, 8);
            parameter_map.get(STR_REG_H85).setGridPosition(1, 8);
            parameter_map.get(STR_REG_H86).setGridPosition(2, 8);
            parameter_map.get(STR_REG_H87).setGridPosition(3, 8);
            parameter_map.get(STR_REG_H88).setGridPosition(0, 9);
            parameter_map.get(STR_REG_H89).setGridPosition(1, 9);
            parameter_map.get(STR_REG_H8a).setGridPosition(2, 9);
            parameter_map.get(STR_REG_H8b).setGridPosition(3, 9);
            parameter_map.get(STR_REG_H8c).setGridPosition(0, 10);
            parameter_map.get(STR_REG_H8d).setGridPosition(1, 10);
            parameter_map.get(STR_REG_H8e).setGridPosition(2, 10);
            parameter_map.get(STR_REG_H8f).setGridPosition(3, 10);

            // command_list labels and commandCallback_map keys are separate literals. Renaming one
            // without the other leaves that command with no callback.
            command_list = new ArrayList<>();
            command_list.add("Start Read Only Test");
            command_list.add("Start Write Then Read Test");
            command_list.add("Load EEPROM and Reg.");
            command_list.add("Write Reg. and EEPROM");
            command_list.add("Save");

            commandCallback_map = new HashMap<>();
            commandCallback_map.put("Start Read Only Test", startReadOnlyCommand);
            commandCallback_map.put("Start Write Then Read Test", startWriteThenReadCommand);
            commandCallback_map.put("Load EEPROM and Reg.", loadCommand);
            commandCallback_map.put("Write Reg. and EEPROM", writeCommand);
            commandCallback_map.put("Save", saveCommand);
        }
    }

/******************************************************************************************
 *       IFFeatureDef - TT mode test
 ******************************************************************************************/
    public class TTModeTest extends IFFeatureDef {

        public String STR_Select_Part = "Select Part";
        public String STR_Select_Pattern = "Select Pattern";
        public String STR_Select_Bank = "Select Bank";

        public final String STR_Command_Program = "Program NVM";
        public final String STR_Command_ICELL_Before = "ICell before test";
        public final String STR_Command_Start = "Start";
        public final String STR_Command_Stop = "Stop";
        public final String STR_Command_ICELL_After = "ICell after test";
        public final String STR_Command_Preview = "Preview results";
        public final String STR_Command_Save = "Save";
        public final String STR_Command_Clear = "Clear results";

        public final String STR_Pattern_55 = "0x5555";
        public final String STR_Pattern_AA = "0xaaaa";
        public final String STR_Pattern_AllOnes = "all ones";

        public final String STR_BankOnly_1 = "Bank1 only";
        public final String STR_BankOnly_2 = "Bank2 only";
        public final String STR_BankOnly_3 = "Bank3 only";
        public final String STR_BankAuto = "Round Robin";

        ProgramCommand programCommand = new ProgramCommand();
        ICellBeforeCommand iCellBeforeCommand = new ICellBeforeCommand();
        StartCommand startCommand = new StartCommand();
        ICellAfterCommand iCellAfterCommand = new ICellAfterCommand();
        PreviewCommand previewCommand = new PreviewCommand();
        SaveCommand saveCommand = new SaveCommand();
        ClearCommand clearCommand = new ClearCommand();
        /**
         * The TT mode element starts with pattern value 0x5555 (21845), which matches
         * STR_Pattern_55; one element is reused across the ICell, clear and program commands
         * rather than a new one being made per run.
         */
        TestElement elementTTMode = new TestElement(TestElement.Mode.TTMODE.toString(), Integer.valueOf("5555", 16));

        // Pushes the received parameter values into the matching parameter definitions.
        @Override
        public Object updateState(Object obj) {
            if (obj instanceof ParameterMessage[]) {
                // Parameter messages are dropped until the board is initialised; this method
                // returns null in every case.
                if (!myEval.getBoard().isInited()) {
                    return null;
                }
                ParameterMessage[] paraMsgs = (ParameterMessage[]) obj;
                for (int ii = 0; ii < paraMsgs.length; ii++) {
                    // Message names must equal the parameter_map keys exactly; unknown names are
                    // skipped without error.
                    IFParameterDef paraDef = parameter_map.get(paraMsgs[ii].Name);
                    if (paraDef != null) {
                        // A message without a unit passes null to read_parameter.
                        String unitValue = null;
                        if (paraMsgs[ii].Unit != null)
                            unitValue = (String) paraMsgs[ii].Unit.getValue();
                        paraDef.read_parameter(unitValue);
                    }
                }
            }
            return null;
        }

        class ProgramCommand extends Command {
            class ProgramCallback implements Command.CommandCallback {

                @Override
                public Object runCallback(Object obj) {
                    // TTModeTest.this selects the TT mode test's own parameter map, so programming
                    // uses the values held by this feature.
                    return ProgramEEPROM(obj, TTModeTest.this.parameter_map);
                }
            }

            public ProgramCommand() {
                command_name = STR_Command_Program;
                command_callback = new ProgramCallback();
            }
        }

        class ICellBeforeCommand extends Command {
            class ICellBeforeCallback implements Command.CommandCallback {

                @Override
                public Object runCallback(Object obj) {
                    // The timestamp is recorded before ICellMonitor is called, so it is updated
                    // even when the read then returns EXCEPTION.
                    elementTTMode.setTSICellBefore(Util.GetCurrentTimeStamp(false));

                    Object[] ro = ICellMonitor();
                    // ICellMonitor must return at least two entries, cell currents first and
                    // reference currents second; null or a shorter array ends the command with
                    // EXCEPTION and leaves the stored currents unchanged.
                    if(ro == null || ro.length <= 1)
                        return CommonDefs.RETURN_VALUE.EXCEPTION;

                    // Both entries are cast to String[]; any other array type throws
                    // ClassCastException here instead of returning EXCEPTION.
                    String[] icells = (String[])ro[0];
                    String[] irefs = (String[])ro[1];
                    elementTTMode.setICellBefore(icells);
                    elementTTMode.setIRefBefore(irefs);
                    ReportTTModeICellBefore(elementTTMode);
                    return CommonDefs.RETURN_VALUE.NORMAL;
                }
            }

            public ICellBeforeCommand() {
                command_name = STR_Command_ICELL_Before;
                command_callback = new ICellBeforeCallback();
            }
        }

        class ICellAfterCommand extends Command {
            class ICellAfterCallback implements Command.CommandCallback {

                @Override
                public Object runCallback(Object obj) {
                    elementTTMode.setTSICellAfter(Util.GetCurrentTimeStamp(false));
                    // Same two-entry contract as the before-test read, with the timestamp likewise
                    // set ahead of the read.
                    Object[] ro = ICellMonitor();
                    if(ro == null || ro.length <= 1)
                        return CommonDefs.RETURN_VALUE.EXCEPTION;

                    String[] icells = (String[])ro[0];
                    String[] irefs = (String[])ro[1];
                    elementTTMode.setICellAfter(icells);
                    elementTTMode.setIRefAfter(irefs);
                    ReportTTModeICellAfter(elementTTMode);
                    return CommonDefs.RETURN_VALUE.NORMAL;
                }
            }

            public ICellAfterCommand() {
                command_name = STR_Command_ICELL_After;
                command_callback = new ICellAfterCallback();
            }
        }

        class PreviewCommand extends Command {
            class PreviewCallback implements Command.CommandCallback {

                @Override
                public Object runCallback(Object obj) {
                    // Preview passes true and never clears testElements, so previewing any number
                    // of times leaves the results for Save.
                    SaveTTModeTestElements(testElements, true);
                    return null;
                }
            }

            public PreviewCommand() {
                command_name = STR_Command_Preview;
                command_callback = new PreviewCallback();
            }
        }

        class ClearCommand extends Command {
            class ClearCallback implements Command.CommandCallback {

                @Override
                public Object runCallback(Object obj) {
                    // Only the current TT mode element is reset; results already collected in
                    // testElements stay until a successful save.
                    elementTTMode.resetData();
                    return CommonDefs.RETURN_VALUE.NORMAL;
                }
            }

            public ClearCommand() {
                command_name = STR_Command_Clear;
                command_callback = new ClearCallback();
            }
        }

        class SaveCommand extends Command {
            class SaveCallback implements Command.CommandCallback {

                @Override
                public Object runCallback(Object obj) {
                    // Saving is refused while a test is still running.
                    if(startCommand.getWidgetText().contains("Stop"))
                        return obj;

                    // When saving fails the list is kept and obj is returned, so the same results
                    // can be saved again.
                    if(!SaveTTModeTestElements(testElements, false))
                        return obj;

                    // Results are cleared only after a successful save; null signals success,
                    // while a returned obj signals refusal or failure.
                    testElements.clear();
                    return null;
                }
            }

            public SaveCommand() {
                command_name = STR_Command_Save;
                command_callback = new SaveCallback();
            }
        }
    }
}
