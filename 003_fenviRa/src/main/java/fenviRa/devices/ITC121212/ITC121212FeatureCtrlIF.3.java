package fenviRa.devices.ITC121212;

import fenviRa.Util;
import fenviRa.devices.Command;
import fenviRa.devices.IFFeatureControl;
import java.util.ArrayList;
import javax.swing.SwingWorker;

/**
 * Feature control for the ITC121212 board. It holds the shared test results that the non-TT mode
 * commands record and save.
 */
public class ITC121212FeatureCtrlIF implements IFFeatureControl {
    ITC121212Eval myEval;
    /**
     * These strings are the keys for the register parameters in parameter_map that the load
     * command reads.
     */
    public String STR_REG_H80="NVM_DATA1",
 STR_REG_H81="NVM_DATA2",
 STR_REG_H82="NVM_DATA3",
 STR_REG_H83="NVM_DATA4",
 STR_REG_H84="NVM_DATA5",
 STR_REG_H85="NVM_DATA6",
 STR_REG_H86="NVM_DATA7",
 STR_REG_H87="NVM_DATA8",
 STR_REG_H88="NVM_DATA9",
 STR_REG_H89="NVM_DATA10",
 STR_REG_H8a="NVM_DATA11",
 STR_REG_H8b="NVM_DATA12",
 STR_REG_H8c="NVM_DATA13",
 STR_REG_H8d="NVM_DATA14",
 STR_REG_H8e="NVM_DATA15",
 STR_REG_H8f="NVM_DATA16",
 STR_REG_CGld="BANK_Gold_CRC",
 STR_REG_CB1="BANK_A1_CRC",
 STR_REG_CB2="BANK_B2_CRC",
 STR_REG_CB3="BANK_C3_CRC";

    /**
     * This starts as true, so a stop that arrives before any worker has run does not block.
     */
    boolean isThreadDone=true;
    ArrayList<TestElement> testElements=new ArrayList<TestElement>();



    // Non-TT mode test: repeatedly reads (or writes then reads) the NVM registers and records the errors
    public class NonTTModeTest extends IFFeatureDef{


        public String STR_Select_Part="Select Part";
        public String STR_Select_Pattern="Select Pattern";

        StartReadOnlyCommand startReadOnlyCommand=new StartReadOnlyCommand();
        StartWriteThenReadCommand startWriteThenReadCommand=new StartWriteThenReadCommand();

        /**
         * Starts or stops the repeated read-only test on a background SwingWorker.
         */
        class StartReadOnlyCommand extends Command{
            public StartReadOnlyCommand(){
                command_name="Start Read Only Test";
                this.setWidgetText("Start Read Only Test");
                command_callback=new StartReadOnlyCallback();
            }

            class StartReadOnlyCallback implements CommandCallback{
                @Override
                 public Object runCallback(final Object obj){
                    ITC121212RegisterCtrlIF regCtrl=(ITC121212RegisterCtrlIF)myEval.getRegisterControlIF();
                    // The button's own label is the run state: "Start…" means idle and "Stop…"
                    // means running, so each press toggles between launching the loop and stopping
                    // it.
                    if(StartReadOnlyCommand.this.getWidgetText().contains("Start Read Only Test")) {
                        // Both tests fill the same testElements list and share isThreadDone, so
                        // one cannot start while the other is running.
                        if(startWriteThenReadCommand.getWidgetText().contains("Stop Write Then Read Test"))
                            return obj;
                        StartReadOnlyCommand.this.setWidgetText("Stop Read Only Test");
                        testElements.clear();
                        Util.dbgMsg("\n. ");
                        // These commands stay disabled while the loop runs, and the stop branch
                        // enables them again.
                        commandCallback_map.get("Start Write Then Read Test").setIsEnable(false);
                        commandCallback_map.get("Load EEPROM and Reg.").setIsEnable(false);
                        commandCallback_map.get("Write Reg. and EEPROM").setIsEnable(false);
                        commandCallback_map.get("Save").setIsEnable(false);
                        // The command view is rebuilt only when a navigator GUI exists and no GUI
                        // update is in progress.
                        if(myEval.getGlobalSettings().getNavigatorGUI()!=null && !currentFeature.getIsOnGUIUpdate()){
                            currentFeature.getMyPanel().makeCommandView();
                            currentFeature.getMyPanel().validate();
                            currentFeature.getMyPanel().repaint();
                        }

                        SwingWorker sw_ro=new SwingWorker<String, Object>(){
                            @Override
                            protected String doInBackground() {
                                try {
                                    // The list is cleared again on the worker thread, so the loop
                                    // always starts from an empty list.
                                    testElements.clear();
                                    isThreadDone=false;
                                    // The loop checks the label on every pass, so pressing the
                                    // button again ends it only after the current element is
                                    // finished.
                                    while(StartReadOnlyCommand.this.getWidgetText().contains("Stop Read Only Test")){
                                        // The pattern is re-read on every pass, so changing it
                                        // mid-run affects only the elements that follow.
                                        String ref_pattern=(String)(parameter_map.get(STR_Select_Pattern).read_parameter(null));
                                        // Integer.valueOf with radix 16 rejects a "0x" prefix, so
                                        // "0xA5" becomes "A5" and then 165. Text that is not hex
                                        // throws, and that ends the loop.
                                        ref_pattern=ref_pattern.replace("0x","");
                                        TestElement element=new TestElement(TestElement.Mode.NON_TTMODE_READ_ONLY.toString(),Integer.valueOf(ref_pattern,16));
                                        element.setTSStart(Util.GetCurrentTimeStamp(false));
                                        // The reset falls between the two timestamps, so each
                                        // element's interval covers both the reset and the
                                        // register read.
                                        PORReset();
                                        element.setNVMRegValues(TestElement.ReadNVMRegData(parameter_map));
                                        element.setTSStop(Util.GetCurrentTimeStamp(false));
                                        element.setErrCount(element.GetErrorCount(element.getRefPattern(),element.getNVMRegValues(),16));
                                        // The part selection is unboxed to int and then narrowed
                                        // to byte, so values above 127 wrap: 200 is stored as -56.
                                        byte dut=((byte)(int)(((IFParameterDef)parameter_map.get(STR_Select_Part)).getValue()));
                                        element.setDUTNum(dut);
                                        testElements.add(element);
                                        // The loop pauses 30 ms between passes.
                                        Util.sleep(30);
                                        Util.dbgMsg(". ");
                                    }
                                }catch(Exception e){
                                    Util.errMsg("Exception in doInBackGround\n");
                                }
                                // This is set after the catch, so it runs even when a pass throws;
                                // the stop branch waits on this flag and would otherwise spin
                                // forever.
                                isThreadDone=true;
                                return "Done";
                            }

                            @Override
                            protected void done() {
                                return;
                            }
                        };
                        sw_ro.execute();
                    }
                    else {
                        StartReadOnlyCommand.this.setWidgetText("Start Read Only Test");
                        commandCallback_map.get("Start Write Then Read Test").setIsEnable(true);
                        commandCallback_map.get("Load EEPROM and Reg.").setIsEnable(true);
                        commandCallback_map.get("Write Reg. and EEPROM").setIsEnable(true);
                        commandCallback_map.get("Save").setIsEnable(true);
                        // wait for the background test loop to finish before saving
                        while(!isThreadDone)Util.sleep(2);
                        // The stop path saves with true, while the Save command passes false.
                        SaveNonTTModeTestElements(testElements,true);
                        if(myEval.getGlobalSettings().getNavigatorGUI()!=null){
                            // During a GUI update the method returns before rebuilding the view.
                            // The save above has already happened.
                            if(currentFeature.getIsOnGUIUpdate())return obj;
                            currentFeature.getMyPanel().makeCommandView();
                            currentFeature.getMyPanel().validate();
                            currentFeature.getMyPanel().repaint();
                        }

                    }
                    return obj;
                }
            }
        }
        /**
         * Starts or stops the repeated write-then-read test. It uses the same toggle and save flow
         * as the read-only test.
         */
        class StartWriteThenReadCommand extends Command{
            public StartWriteThenReadCommand(){
                command_name="Start Write Then Read Test";
                this.setWidgetText("Start Write Then Read Test");
                command_callback=new StartWriteThenReadCallback();
            }

            class StartWriteThenReadCallback implements CommandCallback{
                @Override
                public Object runCallback(final Object obj){
                    ITC121212RegisterCtrlIF regCtrl=(ITC121212RegisterCtrlIF)myEval.getRegisterControlIF();
                    if(StartWriteThenReadCommand.this.getWidgetText().contains("Start Write Then Read Test")) {
                        if(startReadOnlyCommand.getWidgetText().contains("Stop Read Only Test"))
                            return obj;
                        StartWriteThenReadCommand.this.setWidgetText("Stop Write Then Read Test");
                        testElements.clear();
                        Util.dbgMsg("\n. ");
                        commandCallback_map.get("Start Read Only Test").setIsEnable(false);
                        commandCallback_map.get("Load EEPROM and Reg.").setIsEnable(false);
                        commandCallback_map.get("Write Reg. and EEPROM").setIsEnable(false);
                        commandCallback_map.get("Save").setIsEnable(false);
                        if(myEval.getGlobalSettings().getNavigatorGUI()!=null && !currentFeature.getIsOnGUIUpdate()){
                            currentFeature.getMyPanel().makeCommandView();
                            currentFeature.getMyPanel().validate();
                            currentFeature.getMyPanel().repaint();
                        }

                        SwingWorker sw_wtr=new SwingWorker<String, Object>(){
                            @Override
                            protected String doInBackground() {
                                try {
                                    testElements.clear();
                                    isThreadDone=false;
                                    while(StartWriteThenReadCommand.this.getWidgetText().contains("Stop Write Then Read Test")){
                                        String ref_pattern=(String)(parameter_map.get(STR_Select_Pattern).read_parameter(null));
                                        ref_pattern=ref_pattern.replace("0x","");
                                        TestElement element=new TestElement(TestElement.Mode.NON_TTMODE_WRITE_THEN_READ.toString(),Integer.valueOf(ref_pattern,16));
                                        element.setTSStart(Util.GetCurrentTimeStamp(false));
                                        // Each pass writes the current parameter values before
                                        // reading them back, and the start and stop timestamps
                                        // cover the write as well.
                                        ProgramEEPROM(obj,parameter_map);
                                        element.setNVMRegValues(TestElement.ReadNVMRegData(parameter_map));
                                        element.setTSStop(Util.GetCurrentTimeStamp(false));
                                        element.setErrCount(element.GetErrorCount(element.getRefPattern(),element.getNVMRegValues(),16));
                                        byte dut=((byte)(int)(((IFParameterDef)parameter_map.get(STR_Select_Part)).getValue()));
                                        element.setDUTNum(dut);
                                        testElements.add(element);
                                        Util.sleep(30);
                                        Util.dbgMsg(". ");
                                    }
                                }catch(Exception e){
                                    Util.errMsg("Exception in doInBackGround\n");
                                }
                                isThreadDone=true;
                                return "Done";
                            }

                            @Override
                            protected void done() {
                                return;
                            }
                        };
                        sw_wtr.execute();
                    }
                    else {
                        StartWriteThenReadCommand.this.setWidgetText("Start Write Then Read Test");
                        commandCallback_map.get("Start Read Only Test").setIsEnable(true);
                        commandCallback_map.get("Load EEPROM and Reg.").setIsEnable(true);
                        commandCallback_map.get("Write Reg. and EEPROM").setIsEnable(true);
                        commandCallback_map.get("Save").setIsEnable(true);
                        // wait for the background test loop to finish before saving
                        while(!isThreadDone)Util.sleep(2);
                        SaveNonTTModeTestElements(testElements,true);
                        if(myEval.getGlobalSettings().getNavigatorGUI()!=null){
                            if(currentFeature.getIsOnGUIUpdate())return obj;
                            currentFeature.getMyPanel().makeCommandView();
                            currentFeature.getMyPanel().validate();
                            currentFeature.getMyPanel().repaint();
                        }

                    }
                    return obj;
                }
            }
        }


        class WriteCommand extends Command{

            public WriteCommand(){
                command_name="Write Reg. and EEPROM";
                command_callback=new WriteCallback();
            }

            class WriteCallback implements CommandCallback{
                @Override
                public Object runCallback(Object obj) {
                    // The result of ProgramEEPROM is passed straight back to the caller.
                    return ProgramEEPROM(obj,parameter_map);
                }
            }
        }


        class LoadCommand extends Command{
            public LoadCommand(){
                command_name="Load EEPROM and Reg.";
                command_callback=new LoadCallback();
            }

            class LoadCallback implements CommandCallback{

                @Override
                public Object runCallback(Object obj) {
                    // The reset runs first, then all sixteen NVM data words and the four bank CRCs
                    // are read in order.
                    PORReset();
                    parameter_map.get(STR_REG_H80).read_parameter(null);
                    parameter_map.get(STR_REG_H81).read_parameter(null);
                    parameter_map.get(STR_REG_H82).read_parameter(null);
                    parameter_map.get(STR_REG_H83).read_parameter(null);
                    parameter_map.get(STR_REG_H84).read_parameter(null);
                    parameter_map.get(STR_REG_H85).read_parameter(null);
                    parameter_map.get(STR_REG_H86).read_parameter(null);
                    parameter_map.get(STR_REG_H87).read_parameter(null);
                    parameter_map.get(STR_REG_H88).read_parameter(null);
                    parameter_map.get(STR_REG_H89).read_parameter(null);
                    parameter_map.get(STR_REG_H8a).read_parameter(null);
                    parameter_map.get(STR_REG_H8b).read_parameter(null);
                    parameter_map.get(STR_REG_H8c).read_parameter(null);
                    parameter_map.get(STR_REG_H8d).read_parameter(null);
                    parameter_map.get(STR_REG_H8e).read_parameter(null);
                    parameter_map.get(STR_REG_H8f).read_parameter(null);
                    parameter_map.get(STR_REG_CGld).read_parameter(null);
                    parameter_map.get(STR_REG_CB1).read_parameter(null);
                    parameter_map.get(STR_REG_CB2).read_parameter(null);
                    parameter_map.get(STR_REG_CB3).read_parameter(null);

                    if(myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel()!=null && !currentFeature.getIsOnGUIUpdate()){
                        myEval.getGlobalSettings().getNavigatorGUI().updateView();
                    }

                    return null;
                }
            }
        }




        class SaveCommand extends Command{
            public SaveCommand(){
                command_name="Save";
                command_callback=new SaveCallback();
            }

            class SaveCallback implements CommandCallback{
                @Override
                public Object runCallback(Object obj) {
                    // Saving is refused while either test loop is still adding elements to
                    // testElements.
                    if(startReadOnlyCommand.getWidgetText().contains("Stop Read Only Test"))
                        return obj;

                    if(startWriteThenReadCommand.getWidgetText().contains("Stop Write Then Read Test"))
                        return obj;

                    // The list is cleared only after a successful save, so a failed save keeps the
                    // results for another try.
                    if(!SaveNonTTModeTestElements(testElements,false))return obj;
                    testElements.clear();
                    return null;
                }
            }
        }

    }
}
