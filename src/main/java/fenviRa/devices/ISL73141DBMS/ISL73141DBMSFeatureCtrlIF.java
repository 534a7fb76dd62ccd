/*
 * Builds a name-keyed map of six feature objects and exposes it to the GUI through the
 * IFFeatureControl lookups, plus a block-diagram image overlay. Each feature is an inner class
 * that owns its parameters, grid layout and command callbacks. Voltage readings come from
 * ADCSampleUtil captures (ten interleaved signals per round, or two averaged samples from one
 * multiplexed channel) and are turned into volts as code/16384*4.096, plus a calibration term for
 * two cells, times the shared adjust_amp gain. The gain feature rewrites adjust_amp, so every
 * later conversion in both voltage features uses the new factor. Port, firmware-version and
 * firmware-update features reach the board through the UART entry of the MCU comm object's PC
 * interfaces.
 */
package fenviRa.devices.ISL73141DBMS;

import PeldaLor.Common.Enums;
import PeldaLor.Common.Files;
import PeldaLor.Common.GUIConfig;
import PeldaLor.MCUComm.Vorago.VA416x0.VA41620MCUComm;
import PeldaLor.Message.ParameterMessage;
import PeldaLor.Message.ValueMessage;
import PeldaLor.PCInterface.IMCUToPC;

import fenviRa.ADCSampleUtil;
import fenviRa.CommonDefs;
import fenviRa.Profiler;
import fenviRa.Util;
import fenviRa.devices.Command;
import fenviRa.devices.GUICommonStrings;
import fenviRa.devices.IFFeatureControl;
import fenviRa.devices.PinDef;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * ISL73141DBMS features/parameters Control
 */
public class ISL73141DBMSFeatureCtrlIF implements IFFeatureControl {

    /**
     * Key under which the gain feature is stored in Feature_Map; the constructor also lists it
     * among the command names in the feature properties.
     */
    String STR_Gain_Update = "Gain Factor Update";
    int MCUWriteDelay = 100;
    /**
     * Set first in the constructor. Every inner feature reaches the board, the MCU comm object,
     * the GUI parameters and the profiler through it.
     */
    ISL73141DBMSEval myEval;
    /**
     * Pin control taken from myEval in the constructor; SelectVoltage uses it to drive the
     * mux_A0..mux_A3 and mux_en pins before a single-channel capture.
     */
    ISL73141DBMSPinCtrlIF myPinCtrl;

    /**
     * Both start null, and getBlockDiagramFileName returns a path only when both are non-null.
     */
    String block_diagram_folder = null;
    String block_diagram_file = null;

    //Feature Group Properties (command configurations)
    FeatureProperties ISL73141DBMSFeatureProperties = null;

    /**
     * Returns the properties object built at the end of the constructor.
     */
    @Override
    public FeatureProperties getFeatureControlProperties() {
        return ISL73141DBMSFeatureProperties;
    }

    /**
     * Built in the constructor with six entries, keyed by the same name strings that each feature
     * receives as its own name.
     */
    Map<String, IFFeatureDef> Feature_Map = null;

    /**
     * Plain map lookup: an unknown name, or a call before the map exists, yields null.
     */
    @Override
    public IFFeatureDef getIFFeature(String IFName) {
        if (Feature_Map != null) {
            return Feature_Map.get(IFName);
        }
        else {
            return null;
        }
    }

    /**
     * The argument is ignored. Folder and file are joined with no separator in between, so the
     * folder must end with one, e.g. "img/" + "bd.png" gives "img/bd.png".
     */
    @Override
    public String getBlockDiagramFileName(Object fName) {
        if ((block_diagram_folder != null) && (block_diagram_file != null)) {
            return (block_diagram_folder + block_diagram_file);
        }
        return null;
    }

    /**
     * Maps a monitor parameter name to a fractional (x, y) position in the diagram image. Labels
     * are drawn only when this map is non-null and non-empty; it starts null.
     */
    Map<String, CommonDefs.PointDouble> voltage_pos_map = null;

    /**
     * Loads the image and writes each monitored voltage onto it as green bold text, using the last
     * converted value of each parameter. A null fileName returns null without reading anything.
     */
    @Override
    public Image processBlockDiagramImage(String fileName) {
        Image rm = null;
        if (fileName != null) {
            try {
                rm = ImageIO.read(new File(fileName));
                Graphics g = rm.getGraphics();
                g.setFont(new Font("Arial", Font.BOLD, 20));
                g.setColor(Color.GREEN);
                // The cast ties the overlay to the VoltageMonitor feature; its parameter map
                // supplies both the value and the unit of each label.
                VoltageMonitor vm = (VoltageMonitor)Feature_Map.get(GUICommonStrings.ISL73141VoltMonitor_Volt_Monitor);
                if ((vm != null)&&(voltage_pos_map != null)&&(!voltage_pos_map.isEmpty())) {
                    for (String pName: voltage_pos_map.keySet()) {
                        // Each key of voltage_pos_map must be a parameter name of the monitor,
                        // such as "CELL 1". Otherwise get returns null, the dereference throws,
                        // and the handler below logs the failure. The cast unboxes the Double
                        // stored as the parameter's value.
                        double dv = (double)(vm.getParameterMap().get(pName).getValue());
                        // Three decimals, e.g. 2.5 becomes "2.500"; a unit suffix is appended only
                        // for the two known volt units.
                        String txt = String.format("%.3f",dv);
                        String uv = vm.getParameterMap().get(pName).getUnit();
                        if (uv.equals(Enums.eUnitVolt.mVolts.toString())) {
                            txt += " mV";
                        }
                        else if (uv.equals(Enums.eUnitVolt.Volts.toString())) {
                            txt += " V";
                        }
                        // Ratios scale with the actual image size and are truncated to int: an
                        // 800-pixel-wide image and x ratio 0.25 give x = 200. drawString treats y
                        // as the text baseline.
                        int x = (int)(rm.getWidth(null)*voltage_pos_map.get(pName).x);
                        int y = (int)(rm.getHeight(null)*voltage_pos_map.get(pName).y);
                        g.drawString(txt, x, y);
                    }
                }
            } catch (Exception e) {
                // ImageIO.read returns null when no reader handles the file, and the following
                // getGraphics call then throws into this handler. After a failure the returned
                // image may therefore be null or only partly annotated.
                Util.errMsg("Failed in openning block diagram!\n");
            }
        }
        return rm;
    }

    /**
     * Hit test for a click on the diagram: returns the first feature whose range strictly contains
     * both ratios, so points exactly on an edge miss. Features without a range are skipped.
     * Overlapping ranges resolve in HashMap iteration order, which is unspecified. Returns null
     * when nothing matches.
     */
    @Override
    public String getFeatureNameUsingRatios(double xRatio, double yRatio) {
        String fName = null;
        if (Feature_Map != null) {
            for (String feature: Feature_Map.keySet()) {
                IFFeatureDef featureDef = Feature_Map.get(feature);
                Feature_Range range = featureDef.getFeatureRangeInDiagram();
                if (range != null) {
                    if ((xRatio > range.getXLowerBound()) && (xRatio < range.getXHigherBound()) &&
                            (yRatio > range.getYLowerBound()) && (yRatio < range.getYHigherBound())) {
                        fName = feature;
                        break;
                    }
                }
            }
        }
        return fName;
    }

    /**
     * Gain shared by every voltage conversion in VoltageMonitor and SelectVoltage.
     * GainFactor.write_parameter replaces it at run time, so readings taken after a write use the
     * new factor.
     */
    double adjust_amp = 1.165;

    /**
     * Read-only, monitorable feature with ten VoltageOutput parameters filled from one ten-signal
     * capture. Two of them are the Cell 1 and Cell 8 calibration signals, whose values feed the
     * Cell 1 and Cell 8 conversions. It offers a read command and a command that toggles display
     * of the calibration values.
     */
    public class VoltageMonitor extends IFFeatureDef {

        /**
         * The constructor puts each parameter's name in place of actual_para_name to build its
         * HTML display name.
         */
        String style_template = "<html><span style=\"color: red\"></span> actual_para_name</html>";
        public String STR_Cell1 = "CELL 1";
        public String STR_Cell2 = "CELL 2";
        public String STR_Cell3 = "CELL 3";
        public String STR_Cell4 = "CELL 4";
        public String STR_Cell5 = "CELL 5";
        public String STR_Cell6 = "CELL 6";
        public String STR_Cell7 = "CELL 7";
        public String STR_Cell8 = "CELL 8";
        public String STR_Cell1_Cal = "Cell 1 Calibration";
        public String STR_Cell8_Cal = "Cell 8 Calibration";
        public String STR_Show_Cal = "Show calibration values";
        public String STR_Hide_Cal = "Hide calibration values";

        /**
         * Position of each signal within one round of ten captured codes: cell n sits at 8 - n,
         * Cell 8 Calibration at 8 and Cell 1 Calibration at 9. Both read paths index their
         * de-interleave buffers with these values, so they must stay within 0..9.
         */
        Map<String, Integer> voltage_address_map = null;

        public VoltageMonitor(String name) {
            super(name);
            voltage_address_map = new HashMap<String, Integer>();
            voltage_address_map.put(STR_Cell1, 7);  // 0x7
            voltage_address_map.put(STR_Cell2, 6);  // 0x6
            voltage_address_map.put(STR_Cell3, 5);  // 0x5
            voltage_address_map.put(STR_Cell4, 4);  // 0x4
            voltage_address_map.put(STR_Cell5, 3);  // 0x3
            voltage_address_map.put(STR_Cell6, 2);  // 0x2
            voltage_address_map.put(STR_Cell7, 1);  // 0x1
            voltage_address_map.put(STR_Cell8, 0);  // 0x0
            voltage_address_map.put(STR_Cell8_Cal, 8);
            voltage_address_map.put(STR_Cell1_Cal, 9);

            // Display order of the parameters, Cell 8 first, handed to setOrderedParaList; its
            // index also drives the display-name loop below.
            String[] orderedList = new String[10];
            orderedList[0] = STR_Cell8;
            orderedList[1] = STR_Cell7;
            orderedList[2] = STR_Cell6;
            orderedList[3] = STR_Cell5;
            orderedList[4] = STR_Cell4;
            orderedList[5] = STR_Cell3;
            orderedList[6] = STR_Cell2;
            orderedList[7] = STR_Cell1;
            orderedList[8] = STR_Cell8_Cal;
            orderedList[9] = STR_Cell1_Cal;
            setOrderedParaList(orderedList);

            feature_type = Data_Type.RO;
            feature_group = Data_Group.Public;
            isMonitorSupported = true;
            isPlotSupported = true;
            // The same two objects are stored in these fields and in parameter_map, so conversions
            // can reach the calibration codes directly. The "= null" initializers on the field
            // declarations run before this constructor body, so these assignments are kept.
            Cell1_Cal = new VoltageOutput(STR_Cell1_Cal);
            Cell8_Cal = new VoltageOutput(STR_Cell8_Cal);
            parameter_map = new HashMap<String, IFParameterDef>() {{
                    put(STR_Cell1,new VoltageOutput(STR_Cell1));
                    put(STR_Cell2,new VoltageOutput(STR_Cell2));
                    put(STR_Cell3,new VoltageOutput(STR_Cell3));
                    put(STR_Cell4,new VoltageOutput(STR_Cell4));
                    put(STR_Cell5,new VoltageOutput(STR_Cell5));
                    put(STR_Cell6,new VoltageOutput(STR_Cell6));
                    put(STR_Cell7,new VoltageOutput(STR_Cell7));
                    put(STR_Cell8,new VoltageOutput(STR_Cell8));
                    put(STR_Cell8_Cal,Cell8_Cal);
                    put(STR_Cell1_Cal,Cell1_Cal);
                }};

            // Build the HTML display names of the parameters
            for (int ii = 0; ii < orderedList.length; ii++) {
                // With the current names and template, "CELL 8" becomes the template with " CELL
                // 8" after the span. The " - " and "number" replacements change only names or
                // templates that contain those tokens.
                String paraName = orderedList[ii];
                String disName = paraName.replace(" - ","<br>");
                disName = style_template.replace("actual_para_name", disName);
                disName = disName.replace("number", Integer.toString(ii+1));
                parameter_map.get(paraName).setDisplayName(disName);
            }

            //Set grid view configs for feature voltage montior
            setIsGridPosAvailable(true);
            // A 2 x 9 grid: row 0, columns 0 to 7, holds Cell 8 through Cell 1, and row 1 holds
            // Cell 8 Calibration under Cell 8 and Cell 1 Calibration under Cell 1.
            int cRow = 2;
            int cCol = 9;
            setGridDimension(cRow, cCol);
            parameter_map.get(STR_Cell1).setGridPosition(0, 7);
            parameter_map.get(STR_Cell2).setGridPosition(0, 6);
            parameter_map.get(STR_Cell3).setGridPosition(0, 5);
            parameter_map.get(STR_Cell4).setGridPosition(0, 4);
            parameter_map.get(STR_Cell5).setGridPosition(0, 3);
            parameter_map.get(STR_Cell6).setGridPosition(0, 2);
            parameter_map.get(STR_Cell7).setGridPosition(0, 1);
            parameter_map.get(STR_Cell8).setGridPosition(0, 0);
            parameter_map.get(STR_Cell8_Cal).setGridPosition(1, 0);
            parameter_map.get(STR_Cell1_Cal).setGridPosition(1, 7);
            // The calibration parameters start hidden; ShowCalCommand switches them on and off.
            parameter_map.get(STR_Cell8_Cal).setIsDisplay(false);
            parameter_map.get(STR_Cell1_Cal).setIsDisplay(false);

            //Feature Commands
            command_list = new ArrayList<String>();
            // readCommand and showCalCommand are field initializers, which have already run when
            // this constructor body executes, so the map receives non-null commands.
            command_list.add(GUICommonStrings.Feature_Command_Read);
            command_list.add(STR_Show_Cal);
            commandCallback_map = new HashMap<String, Command>();
            commandCallback_map.put(GUICommonStrings.Feature_Command_Read, readCommand);
            commandCallback_map.put(STR_Show_Cal, showCalCommand);
        }

        /**
         * One capture of all ten signals through ADCSampleUtil. The returned flat list is
         * interleaved in rounds of ten, or null on failure. ReadCallback de-interleaves it.
         */
        ArrayList<Integer> readAllSignalsSingleTime() {
            int sigCnt = 10;
            return ADCSampleUtil.ReadAllSignalsSingleTime(sigCnt,
                    myEval.getGUIParameters().getADCNumberOfBits(),
                    (VA41620MCUComm) myEval.getBoard().getMCUComm(),
                    myEval);
        }

        /**
         * Fetches a capture through ADCSampleUtil's real-time call and spreads it over all ten
         * parameters' raw-code lists. It is called from the monitored branch of read_parameter
         * when that parameter has no codes left. A null result leaves every list untouched.
         */
        void readAllSignalsRealTime() {
            ArrayList<Integer> rv = null;
            int sigCnt = 10;
            rv = ADCSampleUtil.ReadAllSignalsRealTime(sigCnt,
                    myEval.getGUIParameters().getADCNumberOfBits(),
                    (VA41620MCUComm) myEval.getBoard().getMCUComm(),
                    myEval);
            if (rv == null) return;
            // Integer division drops a trailing partial round: 25 codes give 2 rounds, and the
            // last 5 codes are ignored.
            int roundCnt = rv.size() / sigCnt;

            //Restore to [sigCnt][roundCnt]
            ArrayList<Integer>[] tBuffer = new ArrayList[sigCnt];
            for (int ii = 0; ii < sigCnt; ii++) tBuffer[ii] = new ArrayList<Integer>();

            // Code for round ii and signal idx sits at sigCnt*ii + idx; in round 2, Cell 1 (idx 7)
            // is element 27.
            for (int ii = 0; ii < roundCnt; ii++) {
                for (String pName: voltage_address_map.keySet()) {
                    int idx = voltage_address_map.get(pName);
                    tBuffer[idx].add(rv.get(sigCnt*ii+idx));
                }
            }

            //Set the calibrated values
            Cell1_Cal.setRawCodes(tBuffer[voltage_address_map.get(STR_Cell1_Cal)]);
            // The calibration lists are filled before the cell loop because a cell's setRawCodes
            // may convert at once, and Cell 1 and Cell 8 then need the calibration averages.
            // Filling a calibration list never triggers a conversion by itself.
            Cell8_Cal.setRawCodes(tBuffer[voltage_address_map.get(STR_Cell8_Cal)]);

            //Set raw codes for all the parameters
            for (String pName: voltage_address_map.keySet()) {
                // Only the two calibration entries match these contains() tests; "CELL 1" does not
                // contain "Cell 1 Calibration". Both were filled above and must not receive the
                // same codes twice.
                if (pName.contains(STR_Cell1_Cal)) continue;
                if (pName.contains(STR_Cell8_Cal)) continue;
                ((VoltageOutput) parameter_map.get(pName)).setRawCodes(tBuffer[voltage_address_map.get(pName)]);
            }
        }
        /**********************************************************************************************
         Show Cell1/8 Calibration Values Command
         **********************************************************************************************/
        ShowCalCommand  showCalCommand = new ShowCalCommand();
        /**
         * Toggle command whose widget text doubles as its state: "Show calibration values" means
         * the calibration parameters are hidden, and "Hide calibration values" means they are
         * shown.
         */
        class ShowCalCommand extends Command {
            public ShowCalCommand() {
                command_name = STR_Show_Cal;
                setWidgetText(STR_Show_Cal);
                command_callback = new CalCallback();
            }
            class CalCallback implements CommandCallback {
                public Object runCallback(Object obj) {
                    // Trace: text "Show…" gives toDisplay true, both calibration parameters become
                    // visible and the text becomes "Hide…". The next run hides them and restores
                    // "Show…".
                    boolean toDisplay = widget_text.equals(STR_Show_Cal);
                    parameter_map.get(STR_Cell8_Cal).setIsDisplay(toDisplay);
                    parameter_map.get(STR_Cell1_Cal).setIsDisplay(toDisplay);
                    if (toDisplay) widget_text = STR_Hide_Cal;
                    else widget_text = STR_Show_Cal;
                    // The navigator view is refreshed only when it exists and getIsOnGUIUpdate()
                    // is false, which avoids starting a refresh from within one.
                    if (myEval.getGlobalSettings().getNavigatorGUI() != null) {
                        if (!currentFeature.getIsOnGUIUpdate()) myEval.getGlobalSettings().getNavigatorGUI().updateView();
                    }
                    return CommonDefs.RETURN_VALUE.NORMAL;
                }
            }
        }
        /**********************************************************************************************
         Feature read Command
         **********************************************************************************************/
        ReadCommand readCommand = new ReadCommand();
        /**
         * Manual read: takes one ten-signal capture, distributes the codes to all ten parameters,
         * converts every parameter that is not live-monitored, then refreshes the navigator view.
         */
        class ReadCommand extends Command {
            public ReadCommand() {
                command_name = GUICommonStrings.Feature_Command_Read;
                command_callback = new ReadCallback();
            }
            class ReadCallback implements CommandCallback {
                public Object runCallback(Object obj) {
                    int sigCnt = 10;
                    // The on-read flag is set for the whole callback; every return path below
                    // clears it again.
                    currentFeature.setIsOnRead(true);
                    ArrayList<Integer> rawCodes = readAllSignalsSingleTime();
                    if (rawCodes == null) {
                        currentFeature.setIsOnRead(false);
                        return null;
                    }
                    //Set round
                    int round = 0;
                    // Fewer than ten codes leave round at 0, and the callback returns null before
                    // touching any parameter; 37 codes give 3 rounds.
                    if (rawCodes.size() >= sigCnt) round = rawCodes.size()/sigCnt;
                    if (round <= 0) {
                        currentFeature.setIsOnRead(false);
                        return null;
                    }
                    //Restore to [sigCnt][roundCnt]
                    ArrayList<Integer>[] tBuffer = new ArrayList[sigCnt];
                    for (int ii = 0; ii < sigCnt; ii++) tBuffer[ii] = new ArrayList<Integer>();
                    //Assign the raw codes to each parameter
                    for (int ii = 0; ii < round; ii++) {
                        for (String pName: voltage_address_map.keySet()) {
                            int idx = voltage_address_map.get(pName);
                            tBuffer[idx].add(rawCodes.get(ii*sigCnt + idx));
                        }
                    }
                    //Set the calibrated values
                    Cell1_Cal.setRawCodes(tBuffer[voltage_address_map.get(STR_Cell1_Cal)]);
                    // As in readAllSignalsRealTime, the calibration codes go in first so that Cell
                    // 1 and Cell 8 can use their averages when they convert.
                    Cell8_Cal.setRawCodes(tBuffer[voltage_address_map.get(STR_Cell8_Cal)]);
                    //Set raw codes for all the parameters
                    for (String pName: voltage_address_map.keySet()) {
                        // For a cell that is not live-monitored, setRawCodes converts at once and
                        // empties its list. A monitored cell keeps its codes for its next monitor
                        // read.
                        if (pName.contains(STR_Cell1_Cal)) continue;
                        if (pName.contains(STR_Cell8_Cal)) continue;
                        ((VoltageOutput)parameter_map.get(pName)).setRawCodes(tBuffer[voltage_address_map.get(pName)]);
                    }
                    //Refresh the calibration values when they are not being monitored
                    if (myEval != null &&
                            (
                                    (Cell1_Cal.getIsOnMonitor() == false) ||
                                            myEval.getGUIParameters().getMonitorGUIParameters().getIsMonitorOn() == false)
                            )
                    {
                        // read Cell1 Calibration value to fill the new raw codes
                        Cell1_Cal.read_parameter(Cell1_Cal.getUnit());
                    }
                    // Each calibration refresh runs after the cell loop. Its read clears the
                    // calibration codes, so Cell 1 and Cell 8 must already have converted with
                    // them. The Cell 8 check mirrors the Cell 1 one above.
                    if (myEval != null &&
                            (
                                    (Cell8_Cal.getIsOnMonitor() == false) ||
                                            myEval.getGUIParameters().getMonitorGUIParameters().getIsMonitorOn() == false)
                            )
                    {
                        // read Cell8 Calibration value to fill the new raw codes
                        Cell8_Cal.read_parameter(Cell8_Cal.getUnit());
                    }
                    // Same guarded navigator refresh as in ShowCalCommand.
                    if (myEval.getGlobalSettings().getNavigatorGUI() != null) {
                        if (!currentFeature.getIsOnGUIUpdate()) myEval.getGlobalSettings().getNavigatorGUI().updateView();
                    }
                    currentFeature.setIsOnRead(false);
                    return CommonDefs.RETURN_VALUE.NORMAL;
                }
            }
        }

        /**********************************************************************************************
         * Feature Calibration ADC Read Parameters
         **********************************************************************************************/
        VoltageOutput Cell1_Cal = null;
        /**
         * Field for the Cell 8 calibration parameter; Cell8 conversions read its codes through it.
         */
        VoltageOutput Cell8_Cal = null;
        /**
         * One monitor channel. It collects raw ADC codes in raw_codes and converts them to volts
         * in read_parameter, using the calibration parameters' codes for Cell 1 and Cell 8 and
         * adjust_amp for all.
         */
        class VoltageOutput extends IFParameterDef {
            int average_raw_code = 0;
            /**
             * Codes accumulate here: setRawCodes appends, and read_parameter or clear_raw_codes
             * empties the list.
             */
            ArrayList<Integer> raw_codes = new ArrayList<Integer>();

            public void clear_raw_codes() {
                raw_codes.clear();
            }
            /**
             * Appends rather than replaces, so two fills without a read in between hold both
             * batches. Non-calibration parameters then convert at once unless they are
             * live-monitored while the global monitor is on.
             */
            public void setRawCodes(ArrayList<Integer> ar) {
                for (int ii =0; ii < ar.size(); ii++) {
                    raw_codes.add(ar.get(ii));
                }
                if (!parameter_name.equals(STR_Cell1_Cal) && !parameter_name.equals(STR_Cell8_Cal))
                    if (myEval != null &&
                            (
                                    (getIsOnMonitor() == false)  ||
                                            myEval.getGUIParameters().getMonitorGUIParameters().getIsMonitorOn() == false)
                            )
                    {
                        // to update monitor value using the new read raw codes, read parameter
                        read_parameter(unit);
                    }
            }
            /**
             * Returns the list itself, not a copy, so a clear made later by this parameter is seen
             * by anyone holding the reference; the Cell 1 and Cell 8 sample-by-sample path relies
             * on this.
             */
            public ArrayList<Integer> getRawCodes() {return raw_codes;}

            /**
             * The mean is truncated toward zero: [8001, 8002] gives 8001. An empty list gives
             * null, which the Cell 1 and Cell 8 conversions treat as a missing calibration.
             */
            public Integer getAverageRawCodes() {
                if ((raw_codes != null) && (raw_codes.size() > 0)) {
                    double sum = 0;
                    for (int ii = 0; ii < raw_codes.size(); ii++ ) sum += raw_codes.get(ii);
                    Integer adcOut = (int)(sum / raw_codes.size());
                    return adcOut;
                }
                else return null;
            }

            /**
             * Two modes. When this parameter is not monitored, or the global monitor is off, it
             * averages all held codes into one reading and returns it in the caller's unit cUnit.
             * When both are on, it converts every held code sample by sample, refilling all
             * channels first if empty, and returns an array in the parameter's own unit.
             */
            @Override
            public Object read_parameter(String cUnit) {
                // if the GUI monitor and Read is on at the same time, then the second one could be ignored
                if (myEval != null &&
                        (
                                (getIsOnMonitor() == false)  ||
                                        myEval.getGUIParameters().getMonitorGUIParameters().getIsMonitorOn() == false)
                        )
                {
                    int adcOut = 0;
                    double rValue = 0;
                    try {
                        // No codes yet, e.g. no read has run since the last conversion: returns
                        // null and leaves value unchanged.
                        if ((raw_codes == null) || (raw_codes.size() <= 0)) return null;
                        double sum = 0;
                        for (int ii = 0; ii < raw_codes.size(); ii++ ) sum += raw_codes.get(ii);
                        adcOut = (int)(sum / raw_codes.size());

                        // Enum valueOf throws IllegalArgumentException for a name that is not an
                        // eUnitVolt constant; the handler below then logs it and returns 0.
                        Enums.eUnitVolt curUnit = Enums.eUnitVolt.valueOf(cUnit);
                        if (curUnit == null) return null;

                        raw_code = (long) adcOut;
                        // Example: average code 4000 gives 4000 / 16384 * 4.096 = 1.0 before any
                        // calibration or gain.
                        rValue = (raw_code.longValue() / 16384.0) * 4.096;
                        // Cell 1 adds its calibration voltage before the gain. With a calibration
                        // average of 2000 (0.5) and code 4000 (1.0): (1.0 + 0.5) * 1.165 = 1.7475
                        // V.
                        if (parameter_name.equals(STR_Cell1)) {
                            Integer raw_code_cal = Cell1_Cal.getAverageRawCodes();
                            if (raw_code_cal == null) throw new Exception("Invalid Calibration.");
                            double cal = (raw_code_cal.intValue() / 16384.0) * 4.096;
                            rValue = (rValue + cal)* adjust_amp;
                        }
                        else if (parameter_name.equals(STR_Cell8)) {
                            Integer raw_code_cal = Cell8_Cal.getAverageRawCodes();
                            if (raw_code_cal == null) throw new Exception("Invalid Calibration.");
                            double cal = (raw_code_cal.intValue() / 16384.0) * 4.096;
                            rValue = (rValue + cal)*adjust_amp;
                        }
                        else {
                            // All other channels, and the calibration channels themselves, are
                            // gain only: code 4000 gives 1.0 * 1.165 = 1.165 V.
                            rValue = rValue * adjust_amp;
                        }

                        // value is kept in the parameter's own unit, but the return value is in
                        // cUnit. With unit mV and cUnit V, value holds 1165.0 while 1.165 is
                        // returned.
                        value = rValue;
                        if (unit.equals(Enums.eUnitVolt.mVolts.toString())) {
                            value = rValue * 1000;
                        }
                        if (cUnit.equals(Enums.eUnitVolt.mVolts.toString())) {
                            rValue = rValue * 1000;
                        }
                    } catch (Exception e) {
                        // After a failure the codes are still dropped below, and the caller gets
                        // 0.
                        Util.errMsg(e.getMessage() + " Invalid data in " + parameter_name +"\n");
                        rValue = 0;
                    }
                    raw_codes.clear(); // only keep the latest values
                    return  rValue;
                }
                else if (myEval != null) {

                    // Monitored path: this parameter is live-monitored and the global monitor is
                    // on.
                    double rValue = 0;
                    // An empty list starts a new batch. Both calibration lists are cleared first
                    // so that the refill leaves them index-aligned with the cell lists filled from
                    // the same capture.
                    if ((raw_codes == null) || (raw_codes.size() <= 0)) {
                        // to get a new sampling set, the old ones are removed
                        Cell1_Cal.clear_raw_codes(); // clear older values to ensure that the data set is accurate
                        Cell8_Cal.clear_raw_codes();
                        readAllSignalsRealTime();
                    }
                    if ((raw_codes != null) && (raw_codes.size() > 0)) {
                        double[] tempOut = new double[raw_codes.size()];
                        ArrayList<Integer> raw_codes_cell1_cal = Cell1_Cal.getRawCodes();
                        ArrayList<Integer> raw_codes_cell8_cal = Cell8_Cal.getRawCodes();
                        // tempOut gets one converted sample per held code, in the parameter's own
                        // unit; cUnit plays no part in this path.
                        for (int ii = 0; ii < tempOut.length; ii++) {

                            rValue = ((double)(raw_codes.get(ii))/ 16384.0) * 4.096;
                            if (parameter_name.equals(STR_Cell1)) {
                                // Cell 1 sample ii is paired with calibration sample ii, so the
                                // calibration list must hold at least ii + 1 codes. Codes [4000,
                                // 8000] with calibration [2000, 2000] give 1.7475 and 2.9125 V.
                                if ((raw_codes_cell1_cal == null) || (raw_codes_cell1_cal.size() <= ii)) {
                                    Util.errMsg("Calibration data not available for Cell1!\n");
                                    raw_codes.clear(); // the next read takes a new aligned set
                                    return null;
                                }
                                Integer raw_code_cal = raw_codes_cell1_cal.get(ii);
                                double cal = (raw_code_cal.intValue() / 16384.0) * 4.096;
                                rValue = (rValue + cal)* adjust_amp;
                            }
                            else if (parameter_name.equals(STR_Cell8)) {
                                if ((raw_codes_cell8_cal == null) || (raw_codes_cell8_cal.size() <= ii)) {
                                    Util.errMsg("Calibration data not available for Cell8!\n");
                                    raw_codes.clear(); // the next read takes a new aligned set
                                    return null;
                                }
                                Integer raw_code_cal = raw_codes_cell8_cal.get(ii);
                                double cal = (raw_code_cal.intValue() / 16384.0) * 4.096;
                                rValue = (rValue + cal)*adjust_amp;
                            }
                            else {
                                rValue = rValue * adjust_amp;
                            }

                            if (unit.equals(Enums.eUnitVolt.mVolts.toString())) {
                                rValue = rValue * 1000;
                            }
                            tempOut[ii] = rValue;
                            // While recording is active and not finished, each converted sample is
                            // stored in the parameter's data buffer. Its timestamp, when enabled,
                            // is taken as the sample is converted, not when it was captured.
                            if (isOnRecording && !isRecFinished) {
                                Object ob = tempOut[ii];
                                if (getParamDataBuffer().getIsTimeStampEnable()) {
                                    Long ts = System.currentTimeMillis();
                                    getParamDataBuffer().addSamples(ob,ts);
                                } else {
                                    getParamDataBuffer().addSamples(ob,null);
                                }
                            }
                        } //of for
                        // The last sample becomes the displayed value and raw_code; in the example
                        // above value becomes 2.9125 V.
                        int lastIdx = tempOut.length -1;
                        raw_code = (long) (int) raw_codes.get(lastIdx);
                        rValue = (raw_code.longValue() / 16384.0) * 4.096;
                        if (parameter_name.equals(STR_Cell1)) {
                            if ((raw_codes_cell1_cal == null) || (raw_codes_cell1_cal.size() <= lastIdx)) {
                                Util.errMsg("Calibration data not available for Cell1!\n");
                                return null;
                            }
                            Integer raw_code_cal = raw_codes_cell1_cal.get(lastIdx);
                            double cal = (raw_code_cal.intValue() / 16384.0) * 4.096;
                            rValue = (rValue + cal)* adjust_amp;
                        }
                        else if (parameter_name.equals(STR_Cell8)) {
                            if ((raw_codes_cell8_cal == null) || (raw_codes_cell8_cal.size() <= lastIdx)) {
                                Util.errMsg("Calibration data not available for Cell8!\n");
                                return null;
                            }
                            Integer raw_code_cal = raw_codes_cell8_cal.get(lastIdx);
                            double cal = (raw_code_cal.intValue() / 16384.0) * 4.096;
                            rValue = (rValue + cal)*adjust_amp;
                        }
                        else {
                            rValue = rValue * adjust_amp;
                        }
                        value = rValue;
                        if (unit.equals(Enums.eUnitVolt.mVolts.toString())) {
                            value = rValue * 1000;
                        }
                        // The calibration parameters keep their codes after a monitor read. Cell 1
                        // and Cell 8 pair their sample ii with calibration sample ii from these
                        // lists. A list is emptied when a later refill clears it, or here when its
                        // cell is not being monitored.
                        if (!parameter_name.equals(STR_Cell1_Cal) && !parameter_name.equals(STR_Cell8_Cal)) {
                            raw_codes.clear(); // only keep the latest values
                        } else if (!VoltageMonitor.this.parameter_map.get(parameter_name.equals(STR_Cell1_Cal) ? STR_Cell1 : STR_Cell8).getIsOnMonitor()) {
                            raw_codes.clear(); // no cell pairs with these codes, so take a new set next time
                        }
                        // The array holds every converted sample of the batch in the parameter's
                        // own unit.
                        return tempOut;
                    } else {
                        return null;
                    }
                }
                return null;
            }

            @Override
            public int write_parameter(Object value, String unit) {
                // Read-only: the write is ignored but still reported as NORMAL.
                return CommonDefs.RETURN_VALUE.NORMAL; // you can't write to this variable
            }

            public void regOKActionPerformed() {
            }

            public void command_read_all() {
            }

            /**
             * Switches the displayed unit and rescales the stored value, e.g. 2.5 V becomes 2500.0
             * mV. The same unit, an unknown unit or a non-String argument changes nothing and
             * returns null.
             */
            public Object unitActionPerformed(Object oUnit) {
                if (oUnit instanceof String) {
                    String cUnit = (String) oUnit;
                    if (!cUnit.equals(unit)) {
                        if (cUnit.equals(Enums.eUnitVolt.Volts.toString())) {
                            unit = cUnit;
                            value = ((double) value) / 1000;
                            return value;
                        } else if (cUnit.equals(Enums.eUnitVolt.mVolts.toString())) {
                            unit = cUnit;
                            value = ((double) value) * 1000;
                            return value;
                        }
                    }
                }
                return null;
            }

            /**
             * Monitorable and plottable; the unit defaults to the first entry of
             * eUnitVolt.toStringArray(). The value starts at 0.0 until the first conversion.
             */
            public VoltageOutput(String name) {
                super(); // call the superclass constructor initial all others
                parameter_name = name;
                raw_code = null;
                value = 0.0;
                value_options = null;
                unit_options = Enums.eUnitVolt.toStringArray();
                unit = unit_options[0];
                type = Data_Type.RO;
                group = Data_Group.Public;
                isMonitorEnabled = true;
                isPlotEnabled = true;
            }
        }
    }
    //Feature Group: Voltage Selection
    public class SelectVoltage extends IFFeatureDef {
        /**
         * SelectVoltage reads one channel at a time. VoltageSelect holds the chosen name, and
         * VoltageOutput drives the multiplexer pins for it, captures two samples and averages
         * them. Its names use "Cell n" spelling and a map separate from VoltageMonitor's.
         */
        public String STR_Cell1 = "Cell 1";
        public String STR_Cell2 = "Cell 2";
        public String STR_Cell3 = "Cell 3";
        public String STR_Cell4 = "Cell 4";
        public String STR_Cell5 = "Cell 5";
        public String STR_Cell6 = "Cell 6";
        public String STR_Cell7 = "Cell 7";
        public String STR_Cell8 = "Cell 8";
        public String STR_Cell1_Cal = "Cell 1 Calibration";
        public String STR_Cell8_Cal = "Cell 8 Calibration";
        public String STR_VOLTAGE_OUTPUT = "Voltage Output";
        public String STR_VOLTAGE_SELECT = "Select Voltage";

        /**
         * Four-bit multiplexer address per channel: cell n at 8 - n, Cell 8 Calibration at 8 and
         * Cell 1 Calibration at 15. Bits 0 to 3 go to mux_A0 to mux_A3.
         */
        Map<String, Integer> voltage_address_map = null;
        /**
         * Field initializers run in textual order, so the STR_ fields declared above are already
         * set here; moving them below this array would fill it with nulls.
         */
        String[] voltage_list =  {
                STR_Cell1,
                STR_Cell2,
                STR_Cell3,
                STR_Cell4,
                STR_Cell5,
                STR_Cell6,
                STR_Cell7,
                STR_Cell8,
                STR_Cell1_Cal,
                STR_Cell8_Cal,
        };

        /**
         * Shared selection: VoltageSelect writes it and VoltageOutput.read_parameter looks it up
         * in voltage_address_map. It starts as "Cell 1".
         */
        String selected_voltage = voltage_list[0];

        public SelectVoltage(String name) {
            super(name);
            voltage_address_map = new HashMap<String, Integer>();
            voltage_address_map.put(STR_Cell1, 7);  // 0x7
            voltage_address_map.put(STR_Cell2, 6);  // 0x6
            voltage_address_map.put(STR_Cell3, 5);  // 0x5
            voltage_address_map.put(STR_Cell4, 4);  // 0x4
            voltage_address_map.put(STR_Cell5, 3);  // 0x3
            voltage_address_map.put(STR_Cell6, 2);  // 0x2
            voltage_address_map.put(STR_Cell7, 1);  // 0x1
            voltage_address_map.put(STR_Cell8, 0);  // 0x0
            voltage_address_map.put(STR_Cell1_Cal, 15); // 0xF
            voltage_address_map.put(STR_Cell8_Cal, 8);  // 0x8

            feature_type =  Data_Type.RO;
            feature_group = Data_Group.Public;
            isMonitorSupported = true;
            isPlotSupported = true;
            parameter_map = new HashMap<String, IFParameterDef>() {{
                put(STR_VOLTAGE_SELECT,new VoltageSelect(STR_VOLTAGE_SELECT));
                put(STR_VOLTAGE_OUTPUT,new VoltageOutput(STR_VOLTAGE_OUTPUT));
            }};
            setIsGridPosAvailable(true);
            // A 1 x 2 grid with the output in column 0 and the selector in column 1.
            setGridDimension(1,2);
            parameter_map.get(STR_VOLTAGE_SELECT).setGridPosition(0, 1);
            parameter_map.get(STR_VOLTAGE_OUTPUT).setGridPosition(0, 0);
            //Feature Commands
            command_list = new ArrayList<String>();
            command_list.add(GUICommonStrings.Feature_Command_Read);
            commandCallback_map = new HashMap<String, Command>();
            commandCallback_map.put(GUICommonStrings.Feature_Command_Read, readCommand);
        }

        ReadCommand readCommand = new ReadCommand();
        class ReadCommand extends Command {
            public ReadCommand() {
                command_name = GUICommonStrings.Feature_Command_Read;
                command_callback = new ReadCallback();
            }
            class ReadCallback implements CommandCallback {
                public Object runCallback(Object obj) {
                    // In Debug2 run mode the profiler is reset and the read and view refresh are
                    // timed. The results are shown as an info message at the end of the callback.
                    if(CommonDefs.runMode==GUIConfig.eRunningMode.Debug2){
                        Profiler curPro = myEval.getGlobalSettings().getProfiler();
                        curPro.reset();
                        curPro.setSysTimeInMS("Vol monitor all", System.currentTimeMillis());
                    }

                    // Runs the read through the inherited readRunCallback and returns its result
                    // after the view refresh.
                    Object ob = readRunCallback(obj);

                    if(CommonDefs.runMode==GUIConfig.eRunningMode.Debug2){
                        long curTime = System.currentTimeMillis();
                        Profiler curPro = myEval.getGlobalSettings().getProfiler();
                        curPro.setSysTimeInMS("Vol monitor updateView", curTime);
                    }

                    if (myEval.getGlobalSettings().getNavigatorGUI() != null) {
                        if (!currentFeature.getIsOnGUIUpdate()) myEval.getGlobalSettings().getNavigatorGUI().updateView();
                    }

                    if(CommonDefs.runMode==GUIConfig.eRunningMode.Debug2){
                        long curTime = System.currentTimeMillis();
                        Profiler curPro = myEval.getGlobalSettings().getProfiler();
                        curPro.addTotalTime("Vol monitor updateView", curTime - curPro.getSysTimeInMS("Vol monitor updateView"));
                        curPro.setSysTimeInMS(curTime);

                        Util.infoMsg(curPro.getResults());
                    }
                    return ob;
                }
            }
        }

        /**
         * Read-write selector whose value options are the ten channel names; any change of value
         * also updates selected_voltage.
         */
        class VoltageSelect extends IFParameterDef {

            @Override
            public Object read_parameter(String cUnit) {
                // Reading re-syncs selected_voltage with the current value, so a value set by
                // other means takes effect on the next output read.
                selected_voltage = (String)value;
                return value;
            }

            @Override
            public int write_parameter(Object value, String unit) {
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            public void regOKActionPerformed() {
            }

            public void command_read_all() {
            }

            /**
             * Only String values are accepted; anything else is ignored. Either way the method
             * returns null.
             */
            public Object valueActionPerformed(Object oUnit) {
                if (oUnit instanceof String) {
                     value = oUnit;
                     selected_voltage = (String)value;
                }
                return null;
            }

            public VoltageSelect(String name) {
                super(); // call the superclass constructor initial all others
                parameter_name = name;
                raw_code = null;
                value = voltage_list[0];
                value_options = voltage_list;
                unit_options = null;
                unit = null;
                type = Data_Type.RW;
                group = Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled = false;
            }
        }

        /**
         * Single-channel output, not monitorable. It measures only when the global monitor is off
         * and returns null otherwise.
         */
        class VoltageOutput extends IFParameterDef {

            @Override
            public Object read_parameter(String cUnit) {
                if (myEval != null &&
                        myEval.getGUIParameters().getMonitorGUIParameters().getIsMonitorOn() == false
                        )
                {
                    int adcOut = 0;
                    double rValue = 0;
                    try {
                        if(CommonDefs.runMode==GUIConfig.eRunningMode.Debug2){
                            long curTime = System.currentTimeMillis();
                            Profiler curPro = myEval.getGlobalSettings().getProfiler();
                            curPro.setSysTimeInMS("pin setup", curTime);
                        }

                        // Example: "Cell 3" maps to 5 (binary 0101), so mux_A0 High, mux_A1 Low,
                        // mux_A2 High, mux_A3 Low. "Cell 1 Calibration" (15) drives all four High.
                        int mux_addr = voltage_address_map.get(selected_voltage);
                        if (mux_addr < 16) {
                            PinDef.Pin_State pin_mux = ((mux_addr & 1) == 0) ? PinDef.Pin_State.Low: PinDef.Pin_State.High;
                            // write pin mux_A0
                            int rv = myPinCtrl.getIFDevice(GUICommonStrings.ISL73141DBMSSwitch).getPinAccess().write_pin_state
                                    (myPinCtrl.getPinNames().mux_A0, pin_mux);
                            // A failing pin write ends the read at once, and its int return code
                            // is returned in place of a voltage.
                            if (rv != CommonDefs.RETURN_VALUE.NORMAL)  return rv;
                            pin_mux = (((mux_addr >> 1) & 1) == 0) ? PinDef.Pin_State.Low: PinDef.Pin_State.High;
                            // write pin mux_A1
                            rv = myPinCtrl.getIFDevice(GUICommonStrings.ISL73141DBMSSwitch).getPinAccess().write_pin_state
                                    (myPinCtrl.getPinNames().mux_A1, pin_mux);
                            if (rv != CommonDefs.RETURN_VALUE.NORMAL)  return rv;
                            pin_mux = (((mux_addr >> 2) & 1) == 0) ? PinDef.Pin_State.Low: PinDef.Pin_State.High;
                            // write pin mux_A2
                            rv = myPinCtrl.getIFDevice(GUICommonStrings.ISL73141DBMSSwitch).getPinAccess().write_pin_state
                                    (myPinCtrl.getPinNames().mux_A2, pin_mux);
                            if (rv != CommonDefs.RETURN_VALUE.NORMAL)  return rv;
                            pin_mux = (((mux_addr >> 3) & 1) == 0) ? PinDef.Pin_State.Low: PinDef.Pin_State.High;
                            // write pin mux_A3
                            rv = myPinCtrl.getIFDevice(GUICommonStrings.ISL73141DBMSSwitch).getPinAccess().write_pin_state
                                    (myPinCtrl.getPinNames().mux_A3, pin_mux);
                            if (rv != CommonDefs.RETURN_VALUE.NORMAL)  return rv;
                            // mux_en is driven Low only after all four address pins are written.
                            pin_mux = PinDef.Pin_State.Low;
                            // write pin mux_en
                            rv = myPinCtrl.getIFDevice(GUICommonStrings.ISL73141DBMSSwitch).getPinAccess().write_pin_state
                                    (myPinCtrl.getPinNames().mux_en, pin_mux);
                            if (rv != CommonDefs.RETURN_VALUE.NORMAL)  return rv;
                        }
                        else {
                            // Addresses of 16 or more only drive mux_en High and leave the address
                            // pins as they were.
                            PinDef.Pin_State pin_mux = PinDef.Pin_State.High;
                            // write pin mux_en
                            int rv = myPinCtrl.getIFDevice(GUICommonStrings.ISL73141DBMSSwitch).getPinAccess().write_pin_state
                                    (myPinCtrl.getPinNames().mux_en, pin_mux);
                            if (rv != CommonDefs.RETURN_VALUE.NORMAL)  return rv;
                        }

                        if(CommonDefs.runMode==GUIConfig.eRunningMode.Debug2){
                            long curTime = System.currentTimeMillis();
                            Profiler curPro = myEval.getGlobalSettings().getProfiler();
                            curPro.addTotalTime("pin setup", curTime - curPro.getSysTimeInMS("pin setup"));
                            curPro.setSysTimeInMS("pin setup", curTime);
                        }

                        //RUN single capture
                        if(CommonDefs.runMode==GUIConfig.eRunningMode.Debug2){
                            long curTime = System.currentTimeMillis();
                            Profiler curPro = myEval.getGlobalSettings().getProfiler();
                            curPro.setSysTimeInMS("single capture", curTime);
                        }

                        // Two samples are captured and averaged. If the capture returns fewer, the
                        // get below throws, and the handler logs the error and 0 is returned.
                        int samples4Average = 2;
                        ArrayList<Integer> tempBuf = new ArrayList<Integer>();
                        Enums.eStatus ri = runSingleCapture(samples4Average,tempBuf);

                        if(CommonDefs.runMode==GUIConfig.eRunningMode.Debug2){
                            long curTime = System.currentTimeMillis();
                            Profiler curPro = myEval.getGlobalSettings().getProfiler();
                            curPro.addTotalTime("single capture", curTime - curPro.getSysTimeInMS("single capture"));
                            curPro.setSysTimeInMS("single capture", curTime);
                        }

                        if(ri != Enums.eStatus.SUCCESS){
                            return null;
                        }
                        double sum = 0;
                        // Example: samples 8000 and 8002 average to 8001; a .5 mean is truncated
                        // by the int cast.
                        for (int ii = 0; ii < samples4Average; ii++ ) sum += tempBuf.get(ii);
                        adcOut = (int)(sum / samples4Average);

                        Enums.eUnitVolt curUnit = Enums.eUnitVolt.valueOf(cUnit);
                        if (curUnit == null) return null;

                        raw_code = (long) adcOut;
                        // Gain only, no calibration term, even for Cell 1 and Cell 8: code 4000
                        // gives 1.0 * 1.165 = 1.165 V.
                        rValue = (raw_code.longValue() / 16384.0) * 4.096;
                        rValue = rValue * adjust_amp;
                        value = rValue;
                        if (unit.equals(Enums.eUnitVolt.mVolts.toString())) {
                            value = rValue * 1000;
                        }
                        if (cUnit.equals(Enums.eUnitVolt.mVolts.toString())) {
                            rValue = rValue * 1000;
                        }
                    } catch (Exception e) {
                        // Any exception is logged with the selected channel name, and rValue, 0 or
                        // whatever was computed so far, is returned.
                        Util.errMsg("Invalid data in " + selected_voltage +"\n");
                    }
                    return  rValue;
                }
                return null;
            }

            @Override
            public int write_parameter(Object value, String unit) {
                return CommonDefs.RETURN_VALUE.NORMAL; // you can't write to this variable
            }

            public void regOKActionPerformed() {
            }

            public void command_read_all() {
            }

            /**
             * Same V/mV switch as VoltageMonitor's output: 1.165 V becomes 1165.0 mV, and the same
             * or an unknown unit returns null.
             */
            public Object unitActionPerformed(Object oUnit) {
                if (oUnit instanceof String) {
                    String cUnit = (String) oUnit;
                    if (!cUnit.equals(unit)) {
                        if (cUnit.equals(Enums.eUnitVolt.Volts.toString())) {
                            unit = cUnit;
                            value = ((double) value) / 1000;
                            return value;
                        } else if (cUnit.equals(Enums.eUnitVolt.mVolts.toString())) {
                            unit = cUnit;
                            value = ((double) value) * 1000;
                            return value;
                        }
                    }
                }
                return null;
            }

            public VoltageOutput(String name) {
                super(); // call the superclass constructor initial all others
                parameter_name = name;
                raw_code = null;
                value = 0.0;
                value_options = null;
                unit_options = Enums.eUnitVolt.toStringArray();
                unit = unit_options[0];
                type = Data_Type.RO;
                group = Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled = false;
            }
        }
    }

    /**
     * Captures capLen samples into tempBuf via ADCSampleUtil. It passes the ADC bit count and the
     * "SampleRate" entry of the monitor's additional settings, and returns the capture status.
     */
    protected Enums.eStatus runSingleCapture(int capLen, ArrayList<Integer> tempBuf) {
        return ADCSampleUtil.runSingleCapture(capLen, tempBuf,
                 (VA41620MCUComm) myEval.getBoard().getMCUComm(),
                 myEval.getGUIParameters().getADCNumberOfBits(),
                 myEval.getGUIParameters().getMonitorGUIParameters().
                             getAdditionalMonitorSettings().get("SampleRate"), myEval);
    }

    //Feature Group: Communication Port Selection
    public class ConfigureCOMPort extends IFFeatureDef {
        /**
         * Read-write access to the UART port choice and baud rate. strSelectPort and strBaudRate
         * are field initializers, which run before this body, so the names are already set here.
         */
        public ConfigureCOMPort(String name) {
            super(name);
            feature_type = Data_Type.RO;
            feature_group = Data_Group.Public;
            isMonitorSupported = false;
            parameter_map = new HashMap<String, IFParameterDef>() {{
                put(strSelectPort,new SelectPort(strSelectPort));
                put(strBaudRate,new BaudRate(strBaudRate));
                }
            };

            //Feature Commands
            command_list = new ArrayList<String>();
            command_list.add(GUICommonStrings.Feature_Command_Read);
            command_list.add(GUICommonStrings.Feature_Command_Write);
            commandCallback_map = new HashMap<String, Command>();
            commandCallback_map.put(GUICommonStrings.Feature_Command_Read, readCommand);
            commandCallback_map.put(GUICommonStrings.Feature_Command_Write, writeCommand);

            setIsGridPosAvailable(true);
            setGridDimension(1, 2);
            parameter_map.get(strSelectPort).setGridPosition(0, 0);
            parameter_map.get(strBaudRate).setGridPosition(0, 1);
        }

        ReadCommand readCommand = new ReadCommand();

        class ReadCommand extends Command {
            public ReadCommand() {
                command_name = GUICommonStrings.Feature_Command_Read;
                command_callback = new ReadCallback();
            }

            class ReadCallback implements CommandCallback {
                public Object runCallback(Object obj) {
                    // Reads through the inherited readRunCallback, then refreshes the feature
                    // panel unless a GUI update is in progress.
                    Object o = readRunCallback(obj);
                    if (currentFeature.getMyPanel() != null) {
                        if (!currentFeature.getIsOnGUIUpdate()) {
                            currentFeature.getMyPanel().updateView(false);
                            currentFeature.getMyPanel().validate();
                            currentFeature.getMyPanel().repaint();
                        }
                    }
                    return o;
                }
            }
        }

        WriteCommand writeCommand = new WriteCommand();

        class WriteCommand extends Command {
            public WriteCommand() {
                command_name = GUICommonStrings.Feature_Command_Write;
                command_callback = new WriteCallback();
            }

            class WriteCallback implements CommandCallback {

                public Object runCallback(Object obj) {
                    // Writes are handled by the inherited writeRunCallback without a panel
                    // refresh.
                    return writeRunCallback(obj);
                }
            }
        }

        class SelectPort extends IFParameterDef {

            @Override
            public Object read_parameter(String cUnit) {
                // findComPortNames returns [status, current port, port options]; the status's
                // GetResult text is shown as an info message when non-empty.
                Object[] ro = Util.findComPortNames();

                value_options = (Object[])ro[2];
                value = ro[1];
                if (myEval.getBoard() != null) {
                    ParameterMessage[] param_msgs = new ParameterMessage[1];
                    param_msgs[0] = new ParameterMessage("COM Port", new ValueMessage(value, value_options), new ValueMessage(null,null));
                    Enums.eStatus cs = myEval.getBoard().getMCUComm().
                            getPCComms().get(Enums.ePCInterface.UART.toString()).GetConfig(param_msgs);
                    // Any status whose ordinal is above FAILURE counts as success. The port
                    // reported by the UART's GetConfig then replaces the locally found default.
                    if (cs.ordinal() > Enums.eStatus.FAILURE.ordinal()) value = param_msgs[0].Data.getValue();
                }
                Enums.eStatus es = (Enums.eStatus)ro[0];
                String rs = (String)es.GetResult();
                if ((rs != null)&&(!rs.isEmpty()) ) {
                    Util.infoMsg(rs);
                }
                return value;
            }

            @Override
            public int write_parameter(Object cValue, String cUnit) {
                // A port missing from the current options is refused with EXCEPTION before any
                // message is sent.
                if (Util.findObjectInArray(cValue,value_options) < 0) return CommonDefs.RETURN_VALUE.EXCEPTION;

                ParameterMessage[] param_msgs = new ParameterMessage[1];
                ParameterMessage param_msg = new ParameterMessage("COM Port",
                        new ValueMessage(cValue, value_options),
                        new ValueMessage(null,null)
                );
                param_msgs[0] = param_msg;
                Enums.eStatus es = myEval.getBoard().getMCUComm().
                        getPCComms().get(Enums.ePCInterface.UART.toString()).SetConfig(param_msgs);
                // A failed SetConfig leaves value unchanged; value is updated only after the UART
                // accepts the port.
                if (es.ordinal() <= Enums.eStatus.FAILURE.ordinal()) return CommonDefs.RETURN_VALUE.EXCEPTION;

                value = cValue;
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            public void regOKActionPerformed() {
            }

            public void command_read_all() {
            }

            public SelectPort(String name) {
                super(); // call the superclass constructor initial all others
                parameter_name = name;

                // The constructor already scans the ports, so the options and default are filled
                // before the first read.
                Object[] ro = Util.findComPortNames();
                value_options = (Object[])ro[2];
                value = ro[1];
                Enums.eStatus es = (Enums.eStatus)ro[0];
                String rs = (String)es.GetResult();
                if ((rs != null)&&(!rs.isEmpty()) ) {
                    Util.infoMsg(rs);
                }
                unit_options = null;
                unit = null;
                type = Data_Type.RW;
                group = Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled = false;
            }
        }

        class BaudRate extends IFParameterDef {
            @Override
            public Object read_parameter(String cUnit) {
                // Returns null without a board or when cUnit is not a baud-rate unit. On success
                // value and value_options are replaced by what the UART reports.
                if (myEval.getBoard() != null) {
                    if (Util.findStringInArray(cUnit,unit_options) >= 0) {
                        ParameterMessage[] param_msgs = new ParameterMessage[1];
                        ParameterMessage param_msg = new ParameterMessage("BaudRate",
                                new ValueMessage(value, value_options),
                                new ValueMessage(cUnit, unit_options)
                        );
                        param_msgs[0] = param_msg;
                        Enums.eStatus es = myEval.getBoard().getMCUComm().
                                getPCComms().get(Enums.ePCInterface.UART.toString()).GetConfig(param_msgs);
                        if (es.ordinal() <= Enums.eStatus.FAILURE.ordinal()) return null;
                        unit = cUnit;
                        value = param_msgs[0].Data.getValue();
                        value_options = param_msgs[0].Data.getValueOptions();
                        return value;
                    }
                }
                return null;
            }

            @Override
            public int write_parameter(Object cValue, String cUnit) {
                // Only the unit is validated here; the value is passed to SetConfig as given, and
                // local state changes only after success.
                if (Util.findStringInArray(cUnit,unit_options) < 0) return CommonDefs.RETURN_VALUE.EXCEPTION;

                ParameterMessage[] param_msgs = new ParameterMessage[1];
                ParameterMessage param_msg = new ParameterMessage("BaudRate",
                        new ValueMessage(cValue,value_options),
                        new ValueMessage(cUnit, unit_options)
                );
                param_msgs[0] = param_msg;
                Enums.eStatus es = myEval.getBoard().getMCUComm().
                        getPCComms().get(Enums.ePCInterface.UART.toString()).SetConfig(param_msgs);
                if (es.ordinal() <= Enums.eStatus.FAILURE.ordinal()) return CommonDefs.RETURN_VALUE.EXCEPTION;
                unit = cUnit;
                value = cValue;
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            public void regOKActionPerformed() { }
            public void command_read_all() { }

            public BaudRate(String name) {
                super(); // call the superclass constructor initial all others
                parameter_name = name;
                unit_options = Enums.eBaudRate.toStringArray();
                unit = Enums.eBaudRate.bps.toString();
                // The initial options are a single 115200 in bps, until a read brings the options
                // the UART reports.
                value_options = new Integer[]{115200};
                value = value_options[0];
                type = Data_Type.RW;
                group = Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled = false;
            }
        }

        String strSelectPort =  "Select Port";
        String strBaudRate   = "Baud Rate";
        int channelNumber = -1;

        public void setChannelNumber(int id) {
            channelNumber = id;
        }
    }

    //Feature Group: Software Information
    public class SWInfo extends IFFeatureDef {
        /**
         * Shows the firmware version string split into version and build time; its only command
         * reads both from the board.
         */
        public SWInfo(String name) {
            super(name);
            feature_type = Data_Type.RO;
            feature_group = Data_Group.Public;
            isMonitorSupported = false;
            parameter_map = new HashMap<String, IFParameterDef>() {{
                put(strFWVersion,new FWVersion(strFWVersion));
                put(strFWBuiltTime,new FWBuiltTime(strFWBuiltTime));
            }
            };

            //Feature Commands
            command_list = new ArrayList<String>();
            command_list.add(GUICommonStrings.Feature_Command_Read);
            commandCallback_map = new HashMap<String, Command>();
            commandCallback_map.put(GUICommonStrings.Feature_Command_Read, readCommand);

            setIsGridPosAvailable(true);
            setGridDimension(1, 2);
            parameter_map.get(strFWVersion).setGridPosition(0, 0);
            parameter_map.get(strFWBuiltTime).setGridPosition(0, 1);
        }

        ReadCommand readCommand = new ReadCommand();

        class ReadCommand extends Command {
            public ReadCommand() {
                command_name = GUICommonStrings.Feature_Command_Read;
                command_callback = new ReadCallback();
            }

            class ReadCallback implements CommandCallback {
                public Object runCallback(Object obj) {
                    String FWVer = null;
                    ISL73141DBMSMCUComm va41620_comm = (ISL73141DBMSMCUComm) myEval.getBoard().getMCUComm();
                    Enums.eStatus es = va41620_comm.getPCComms().get(Enums.ePCInterface.UART.toString())
                            .Command("GetFWVersion", null, null, null);
                    // The result is split at the first "-" only: "A-B-C" gives version "A" and
                    // build time "B-C". With no "-", only the version is set.
                    if (es == Enums.eStatus.SUCCESS) {
                        FWVer = (String)es.GetResult();
                        if (FWVer != null) {
                            String[] ss = FWVer.split("-",2);
                            if ((ss != null)&&(ss.length > 0)) parameter_map.get(strFWVersion).setValue(ss[0]);
                            if ((ss != null)&&(ss.length > 1)) parameter_map.get(strFWBuiltTime).setValue(ss[1]);

                            if (currentFeature.getMyPanel() != null) {
                                if (!currentFeature.getIsOnGUIUpdate()) {
                                    currentFeature.getMyPanel().updateView(false);
                                    currentFeature.getMyPanel().validate();
                                    currentFeature.getMyPanel().repaint();
                                }
                            }
                        }
                        // On success the raw version string is returned; a null result skips the
                        // split and the refresh.
                        return FWVer;
                    }
                    // Any status other than SUCCESS returns EXCEPTION without touching either
                    // parameter.
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                }
            }
        }

        /**
         * Holds the text last set by ReadCallback; reads return it and writes are refused with
         * EXCEPTION.
         */
        class FWVersion extends IFParameterDef {
            @Override
            public Object read_parameter(String cUnit) {
                return value;
            }

            @Override
            public int write_parameter(Object cValue, String cUnit) {
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

            public void regOKActionPerformed() { }
            public void command_read_all() { }

            public FWVersion(String name) {
                super();
                parameter_name = name;
                value = "";
                value_options = null;
                unit_options = null;
                unit = null;
                type = Data_Type.RO;
                group = Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled = false;
            }
        }

        /**
         * Same pattern as FWVersion, for the part of the version string after the first "-".
         */
        class FWBuiltTime extends IFParameterDef {
            @Override
            public Object read_parameter(String cUnit) {
                return value;
            }

            @Override
            public int write_parameter(Object cValue, String cUnit) {
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

            public void regOKActionPerformed() { }
            public void command_read_all() { }

            public FWBuiltTime(String name) {
                super();
                parameter_name = name;
                unit_options = null;
                unit = null;
                value_options = null;
                value = "";
                type = Data_Type.RO;
                group = Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled = false;
            }
        }

        String strFWVersion = "FW Version";
        String strFWBuiltTime   = "FW Built Time";
        int channelNumber = -1;

        public void setChannelNumber(int id) {
            channelNumber = id;
        }
    }

    /**
     * Lets the GUI read and replace adjust_amp, the gain used by all voltage conversions in this
     * file.
     */
    public class GainFactorUpdate extends IFFeatureDef {

        final String STR_Gain_READ = "Read Gain Factor";
        final String STR_Gain_UPDATE = "Update Gain Factor";

        public GainFactorUpdate(String name) {
            super(name);
            feature_type = Data_Type.RO;
            feature_group = Data_Group.Public;
            isMonitorSupported = false;
            parameter_map = new HashMap<String, IFParameterDef>() {{
                put(strGainFactor,new GainFactor(strGainFactor));
                }
            };

            //Feature Commands
            command_list = new ArrayList<String>();
            command_list.add(STR_Gain_READ);
            command_list.add(STR_Gain_UPDATE);
            commandCallback_map = new HashMap<String, Command>();
            commandCallback_map.put(STR_Gain_READ, readCommand);
            commandCallback_map.put(STR_Gain_UPDATE, updateCommand);

        }

        ReadCommand readCommand = new ReadCommand();
        class ReadCommand extends Command {
            public ReadCommand() {
                command_name = STR_Gain_READ;
                command_callback = new ReadCallback();
            }
            class ReadCallback implements CommandCallback {
                public Object runCallback(Object obj) {
                    // The read runs through the inherited readRunCallback, which in turn reaches
                    // GainFactor.read_parameter, and the panel is refreshed afterwards.
                    Object ob = readRunCallback(obj);
                    if (currentFeature.getMyPanel() != null) {
                        if (!currentFeature.getIsOnGUIUpdate()) {
                            currentFeature.getMyPanel().updateView(false);
                            currentFeature.getMyPanel().validate();
                            currentFeature.getMyPanel().repaint();
                        }
                    }
                    return ob;
                }
            }
        }

        UpdateCommand updateCommand = new UpdateCommand();
        class UpdateCommand extends Command {
            public UpdateCommand() {
                command_name = STR_Gain_UPDATE;
                command_callback = new UpdateCallback();
            }
            class UpdateCallback implements CommandCallback {

                public Object runCallback(Object obj) {
                    // The write goes through the inherited writeRunCallback; the new gain takes
                    // effect inside GainFactor.write_parameter.
                    return writeRunCallback(obj);
                }
            }
        }

        //GAIN FACTOR UPDATE
        class GainFactor extends IFParameterDef {
            @Override
            public Object read_parameter(String cUnit) {
                // The read always reflects the current outer adjust_amp, including changes made by
                // another path.
                value = adjust_amp;
                return value;
            }

            @Override
            public int write_parameter(Object val, String unit) {
                // The value is stored first and then cast to Double; a non-Double value throws a
                // ClassCastException from here. The new gain applies to every conversion after
                // this call.
                value = val;
                // Gain update is done here
                adjust_amp = (Double) value;
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            public void regOKActionPerformed() { }
            public void command_read_all() { }

            public GainFactor(String name) {
                super(); // call the superclass constructor initial all others
                parameter_name = name;
                raw_code = null;
                // Seeded from adjust_amp when the outer constructor builds the features, which is
                // 1.165 unless changed before.
                value = adjust_amp;
                value_options = null;
                type = Data_Type.RW;
                group = Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled = false;
            }
        }
        String strGainFactor = "Gain Factor";
    }

    //Feature Group: Firmware Update
    public class FWUpdate extends IFFeatureDef {
        /**
         * Firmware update flow: "Select File" stores a .bin file, "Update FW" sends it over UART
         * and re-reads the version, and "Read FW Ver" reads the version alone.
         */
        public FWUpdate(String name) {
            super(name);
            feature_type = Data_Type.RO;
            feature_group = Data_Group.Public;
            isMonitorSupported = false;
            parameter_map = new HashMap<String, IFParameterDef>() {{
                put(strFileName,new FileName(strFileName));
                put(strFWVersion,new FWVersion(strFWVersion));
                }
            };

            //Feature Commands
            command_list = new ArrayList<String>();
            command_list.add(STR_FWUPDATE_READ);
            command_list.add(STR_FWUPDATE_UPDATE);
            command_list.add(STR_FWUPDATE_FILE);
            commandCallback_map = new HashMap<String, Command>();
            commandCallback_map.put(STR_FWUPDATE_READ, readCommand);
            commandCallback_map.put(STR_FWUPDATE_FILE, fileCommand);
            commandCallback_map.put(STR_FWUPDATE_UPDATE, updateCommand);

            setIsGridPosAvailable(true);
            setGridDimension(1, 2);
            parameter_map.get(strFileName).setGridPosition(0, 0);
            parameter_map.get(strFWVersion).setGridPosition(0, 1);
        }

        final String STR_FWUPDATE_READ = "Read FW Ver";
        ReadCommand readCommand = new ReadCommand();
        class ReadCommand extends Command {
            public ReadCommand() {
                command_name = STR_FWUPDATE_READ;
                command_callback = new ReadCallback();
            }

            class ReadCallback implements CommandCallback {
                public Object runCallback(Object obj) {
                    ISL73141DBMSMCUComm va41620_comm = (ISL73141DBMSMCUComm) myEval.getBoard().getMCUComm();
                    String FWVer = null;
                    Enums.eStatus es = va41620_comm.getPCComms().get(Enums.ePCInterface.UART.toString())
                            .Command("GetFWVersion", null, null, null);
                    // Only SUCCESS counts; the full version string, not split, goes into the FW
                    // Version parameter.
                    if (es == Enums.eStatus.SUCCESS) {
                        FWVer = (String)es.GetResult();
                        if (FWVer != null) {
                            parameter_map.get(strFWVersion).setValue((String)es.GetResult());
                            if (currentFeature.getMyPanel() != null) {
                                if (!currentFeature.getIsOnGUIUpdate()) {
                                    currentFeature.getMyPanel().updateView(false);
                                    currentFeature.getMyPanel().validate();
                                    currentFeature.getMyPanel().repaint();
                                }
                            }
                        }else
                            Util.errMsg("Failed in reading FW version!");
                        // NORMAL is returned even when the result string is null; that case only
                        // logs an error.
                        return CommonDefs.RETURN_VALUE.NORMAL;
                    }
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                }
            }
        }

        final String STR_FWUPDATE_FILE = "Select File";
        File bin_file = null;
        FileCommand fileCommand = new FileCommand();
        class FileCommand extends Command {
            public FileCommand() {
                command_name = STR_FWUPDATE_FILE;
                command_callback = new FileCallback();
            }

            class FileCallback implements CommandCallback {
                public Object runCallback(Object obj) {
                    // The assignment happens before the null check, so a cancelled or failed
                    // selection also clears any earlier choice.
                    bin_file = Files.SelectFile(null, true, null,
                            new FileNameExtensionFilter(String.format("%s (*%s)", ".bin File", ".bin"), "BIN"));
                    if (bin_file == null) return CommonDefs.RETURN_VALUE.EXCEPTION;
                    String fName = bin_file.getAbsolutePath();
                    parameter_map.get(strFileName).setValue(fName);
                    if (currentFeature.getMyPanel() != null) {
                        if (!currentFeature.getIsOnGUIUpdate()) {
                            currentFeature.getMyPanel().updateView(false);
                            currentFeature.getMyPanel().validate();
                            currentFeature.getMyPanel().repaint();
                        }
                    }

                    return CommonDefs.RETURN_VALUE.NORMAL;
                }
            }
        }

        final String STR_FWUPDATE_UPDATE = "Update FW";
        UpdateCommand updateCommand = new UpdateCommand();
        class UpdateCommand extends Command {
            public UpdateCommand() {
                command_name = STR_FWUPDATE_UPDATE;
                command_callback = new UpdateCallback();
            }

            class UpdateCallback implements CommandCallback {
                public Object runCallback(Object obj) {
                    // Without a selected file the update is not attempted, and a warning dialog is
                    // shown instead.
                    if (bin_file == null) {
                        JOptionPane.showMessageDialog(null,"No FW image selected. Please select file first!", "Warning Message", JOptionPane.WARNING_MESSAGE);
                        return CommonDefs.RETURN_VALUE.EXCEPTION;
                    }
                    ISL73141DBMSMCUComm va41620_comm = (ISL73141DBMSMCUComm) myEval.getBoard().getMCUComm();
                    // The File object itself travels in the "BinFile" parameter of the
                    // UpdateFirmware command.
                    Enums.eStatus status = va41620_comm.getPCComms().get(Enums.ePCInterface.UART.toString())
                            .Command("UpdateFirmware",null,new ParameterMessage[]{
                                    new ParameterMessage("BinFile",new ValueMessage(bin_file,null),null)},null);
                    if (status == Enums.eStatus.SUCCESS) {

                        // Pauses via Util.sleep(2000) before querying the version after a
                        // successful update.
                        Util.sleep(2000);

                        //Read FW Version after FW update
                        String FWVer = null;
                        Enums.eStatus es = va41620_comm.getPCComms().get(Enums.ePCInterface.UART.toString())
                                .Command("GetFWVersion", null, null, null);
                        if (es == Enums.eStatus.SUCCESS) {
                            FWVer = (String)es.GetResult();
                            if (FWVer != null) {
                                parameter_map.get(strFWVersion).setValue(FWVer);
                                if (currentFeature.getMyPanel() != null) {
                                    if (!currentFeature.getIsOnGUIUpdate()) {
                                        currentFeature.getMyPanel().updateView(false);
                                        currentFeature.getMyPanel().validate();
                                        currentFeature.getMyPanel().repaint();
                                    }
                                }
                            } else {
                                Util.errMsg("Failed in reading FW version!");
                            }
                            JOptionPane.showMessageDialog(null,"FW update completed! Please close GUI and reopen it.", "Warning Message", JOptionPane.WARNING_MESSAGE);
                            return CommonDefs.RETURN_VALUE.NORMAL;
                        }
                        // The update succeeded but the version query did not: EXCEPTION is
                        // returned without a completion dialog.
                        return CommonDefs.RETURN_VALUE.EXCEPTION;
                    }
                    // Any non-SUCCESS status of UpdateFirmware ends here with a failure dialog.
                    JOptionPane.showMessageDialog(null,"FW update failed! Please close GUI and reopen it.", "Warning Message", JOptionPane.WARNING_MESSAGE);
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                }

            }
        }

        /**
         * Displays the absolute path set by FileCommand; the parameter cannot be written from the
         * GUI.
         */
        class FileName extends IFParameterDef {
            @Override
            public Object read_parameter(String cUnit) {
                return value;
            }

            @Override
            public int write_parameter(Object cValue, String cUnit) {
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

            public void regOKActionPerformed() { }
            public void command_read_all() { }

            public FileName(String name) {
                super();
                parameter_name = name;
                value = "";
                value_options = null;
                type = Data_Type.RO;
                group = Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled = false;
            }
        }

        /**
         * Separate from SWInfo's version parameter: this one is filled by this feature's read and
         * update commands.
         */
        class FWVersion extends IFParameterDef {
            @Override
            public Object read_parameter(String cUnit) {
                return value;
            }

            @Override
            public int write_parameter(Object cValue, String cUnit) {
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

            public void regOKActionPerformed() { }
            public void command_read_all() { }

            public FWVersion(String name) {
                super();
                parameter_name = name;
                value = "";
                value_options = null;
                type = Data_Type.RO;
                group = Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled = false;
            }
        }

        String strFileName = "File Name";
        String strFWVersion = "FW Version";
    }

    /**
     * Intentionally empty implementation of the interface method.
     */
    @Override
    public void updateLicCode() {

    }

    /**
     * myEval must be assigned before the pin control lookup and before the features are built,
     * because their constructors and later callbacks reach the board through it.
     */
    public ISL73141DBMSFeatureCtrlIF(ISL73141DBMSEval cEval) {
        this.myEval = cEval;
        // The cast requires getPinControlIF() to return the matching pin control type, or
        // construction fails with ClassCastException.
        this.myPinCtrl = (ISL73141DBMSPinCtrlIF) this.myEval.getPinControlIF();
        // All six features are built here. Outer field initializers such as adjust_amp have
        // already run, so GainFactor starts from the current gain.
        Feature_Map = new HashMap<String, IFFeatureDef>() {{
            put(GUICommonStrings.ISL73141VoltMonitor_Volt_Monitor, new VoltageMonitor(GUICommonStrings.ISL73141VoltMonitor_Volt_Monitor));
            put(GUICommonStrings.ISL73141VoltMonitor_Volt_Select,new SelectVoltage(GUICommonStrings.ISL73141VoltMonitor_Volt_Select));
            put(GUICommonStrings.ISL73141VoltMonitor_SelectPort,new ConfigureCOMPort(GUICommonStrings.ISL73141VoltMonitor_SelectPort));
            put(GUICommonStrings.ISL73141VoltMonitor_SWInfo, new SWInfo(GUICommonStrings.ISL73141VoltMonitor_SWInfo));
            put(GUICommonStrings.Vorago_FW_Update, new FWUpdate(GUICommonStrings.Vorago_FW_Update));
            put(STR_Gain_Update, new GainFactorUpdate(STR_Gain_Update));
        }};

        //Populate Feature Groups Properties
        ISL73141DBMSFeatureProperties = new FeatureProperties() {{
            // Only the two voltage features are listed as features; the other four entries of
            // Feature_Map are listed as command groups.
            setFeatureNames(new String[]{
                    GUICommonStrings.ISL73141VoltMonitor_Volt_Monitor,
                    GUICommonStrings.ISL73141VoltMonitor_Volt_Select,
            });
            setCommandNames(new String[]{
                    GUICommonStrings.ISL73141VoltMonitor_SelectPort,
                    GUICommonStrings.ISL73141VoltMonitor_SWInfo,
                    GUICommonStrings.Vorago_FW_Update,
                    STR_Gain_Update
            });
            // Neither list uses grid positions, unlike the parameters inside the features.
            setIsFeatureGridPosAvailable(false);
            setIsCommandGridPosAvailable(false);
        }};
    }
}
