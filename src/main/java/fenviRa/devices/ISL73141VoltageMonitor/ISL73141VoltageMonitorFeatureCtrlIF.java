/*
 * Builds the GUI features for a voltage-monitor evaluation board and keeps them by name in
 * Feature_Map: a read of all 17 rails, a one-rail selector, COM-port settings, firmware info, a
 * power kill switch and firmware update. Each feature is an inner IFFeatureDef whose parameters
 * and Command callbacks reach the hardware through the shared myEval and myPinCtrl. ADC codes come
 * through ADCSampleUtil, pin states through the pin-control switch device, and port and firmware
 * traffic through the UART PC interface. Voltage reads split interleaved ADC codes into per-rail
 * buffers, and read_parameter turns those codes into volts or millivolts. processBlockDiagramImage
 * paints the latest readings onto the diagram image, and updateLicCode trims the feature list by
 * licence code after the constructor has built everything in a fixed order.
 */
package fenviRa.devices.ISL73141VoltageMonitor;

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
import fenviRa.devices.GlobalSettings;
import fenviRa.devices.IFFeatureControl;
import fenviRa.devices.PinDef;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

public class ISL73141VoltageMonitorFeatureCtrlIF implements IFFeatureControl {

    int MCUWriteDelay = 100;
    
    /**
     * Evaluation object that supplies the board, its MCU comm, the GUI parameters and the global
     * settings. Every inner feature reaches hardware and GUI state through it. The constructor
     * sets it before any feature exists.
     */
    ISL73141VoltageMonitorEval myEval;
    /**
     * Pin-control interface taken from myEval in the constructor. The kill switch, and the
     * selector's mux address and enable pins, are all written through its switch device.
     */
    ISL73141VoltageMonitorPinCtrlIF myPinCtrl;
    
    /**
     * getBlockDiagramFileName joins this folder and the file name by plain concatenation, so the
     * folder must keep its trailing slash.
     */
    String block_diagram_folder = "data/ISL73141VoltageMonitor/"; 
    String block_diagram_file = "BlockDiagram.jpg";
    FeatureProperties ISL73141VoltageMonitorFeatureProperties = null;
    
    /**
     * Feature name to feature definition. It is null until the constructor fills it, which is why
     * getIFFeature and getFeatureNameUsingRatios test for null. processBlockDiagramImage uses it
     * directly.
     */
    Map<String, IFFeatureDef> Feature_Map = null;
    @Override
    public FeatureProperties getFeatureControlProperties() {
        return ISL73141VoltageMonitorFeatureProperties;
    }   

    @Override
    public   IFFeatureControl.IFFeatureDef getIFFeature(String IFName) {
        // An unknown name gets null from the map lookup, the same answer as before construction.
        if (Feature_Map != null) return Feature_Map.get(IFName);
        
        return null;
    }
 
    @Override
    public String getBlockDiagramFileName(Object fName) {
        // The argument is ignored, so every feature shares the same diagram image path.
        return block_diagram_folder + block_diagram_file;
    }

    /**
     * Maps a monitor rail name to its label position on the diagram, given as fractions of the
     * image width and height. The constructor fills it with 12 of the 17 rails, so the other five
     * never get a label drawn.
     */
    Map<String, CommonDefs.PointDouble> voltage_pos_map = null;
    
    /**
     * Loads the diagram image fresh on each call and paints every rail listed in voltage_pos_map
     * onto it in 20-point bold green text. Any failure lands in the catch, which posts an error
     * message and still returns rm. Failures include an unreadable file or a position key with no
     * matching parameter. rm is null if loading failed; otherwise it is the image with whatever
     * labels were drawn before the failure.
     */
    @Override
    public  Image processBlockDiagramImage(String fileName) {
        Image rm = null;
        
        try {     
            rm = ImageIO.read(new File(fileName)); 
            // Drawing goes into the loaded image's own Graphics, so the returned image carries the
            // labels. Because the file is reloaded on every call, labels from earlier calls never
            // pile up.
            Graphics g = rm.getGraphics();
            g.setFont(new Font("Arial", Font.BOLD, 20));
            g.setColor(Color.GREEN);
            
            // Labels show whatever value each monitor parameter last stored. Nothing is read from
            // the hardware here, so the diagram is only as fresh as the last read.
            VoltageMonitor vm = (VoltageMonitor)Feature_Map.get(GUICommonStrings.ISL73141VoltMonitor_Volt_Monitor);
            if ((vm != null) && (voltage_pos_map != null) && (!voltage_pos_map.isEmpty())) {
                
                for (String pName : voltage_pos_map.keySet()) {                       
                    // The cast expects a Double, which the monitor's VoltageOutput holds from
                    // construction (0.0) and keeps on every conversion.
                    double dv = (Double)vm.getParameterMap().get(pName).getValue(); 
                    String txt = String.format("%.3f", dv);    
                    String uv = vm.getParameterMap().get(pName).getUnit(); 
                    // The suffix follows the parameter's display unit, and a unit matching neither
                    // string gets no suffix. Example: value 2.048 with unit Volts prints "2.048
                    // V", and 2048.0 in mVolts prints "2048.000 mV".
                    if (uv.equals(Enums.eUnitVolt.mVolts.toString())) txt += " mV"; else
                    if (uv.equals(Enums.eUnitVolt.Volts.toString())) txt += " V";
                                        
                    // Ratios scale by the current image size. A 1000x800 image with ratio (0.630,
                    // 0.270) gives x = 630 and y = 216, which drawString uses as the text baseline
                    // start.
                    int x = (int)( rm.getWidth(null)*voltage_pos_map.get(pName).x);
                    int y = (int)( rm.getHeight(null)*voltage_pos_map.get(pName).y);  
                    g.drawString(txt, x, y);
                }
            } 
        }
        catch(Exception e)
        {
            Util.errMsg("Failed in openning block diagram!\n");
        }
        
        return rm;
    }  
    
    /**
     * Hit-tests a point given as fractions of the diagram and returns the first feature whose
     * diagram range strictly contains both ratios, or null. Bounds are exclusive, so a point
     * exactly on an edge matches nothing. Features without a range are skipped. When ranges
     * overlap, the winner depends on HashMap iteration order.
     */
    @Override
    public  String getFeatureNameUsingRatios(double xRatio, double yRatio) {
        String fName = null;
        Feature_Range range;
        
         if (Feature_Map != null) { 
        
            // Get the feature name using the X Y position map.
            for (String feature : Feature_Map.keySet()) {
                IFFeatureDef featureDef = Feature_Map.get(feature);
                range = featureDef.getFeatureRangeInDiagram();
                if ((range != null) &&
                    (xRatio > range.getXLowerBound()) &&
                    (xRatio < range.getXHigherBound()) &&
                    (yRatio > range.getYLowerBound()) &&
                    (yRatio < range.getYHigherBound())) {
                    fName = feature;
                    break;
                }
            }
        }
         
        return fName;
    }
    
    
    /**
     * Feature that reads all 17 rails together; each rail is a VoltageOutput parameter.
     * voltage_address_map gives each rail its slot within one round of interleaved ADC codes. The
     * read command, or a monitor-mode read, splits the code stream by slot into per-rail raw_codes
     * buffers. read_parameter then converts and empties those buffers.
     */
    public class VoltageMonitor extends IFFeatureDef {
            
        /**
         * HTML template for display names. The constructor replaces the placeholders "number" and
         * "actual_para_name" for each rail.
         */
        String style_template = "<html>" +
                                "<span style=\"color: red\"><strong>number.</strong></span> actual_para_name" +
                                "</html>";
        
        /**
         * Each rail string is at once a key of voltage_address_map, a key of parameter_map, a key
         * of the outer voltage_pos_map and the source of the display label. Changing one string
         * changes all of these lookups. STR_P5V_PRE is the only rail whose converted value is
         * doubled.
         */
        public String STR_P5V_PRE = "5V0 SYS - ISL73847SEH";
        public String STR_ISL70003A_3V3_SYS = "3V3_SYS - ISL70003ASEH";
        public String STR_ISL73007_VCCO_50X = "VCCO_50X - ISL73007SEH";
        public String STR_ISL73007_VCCO_XPIO = "VCCO_XPIO - ISL73007SEH";
        public String STR_ISL73007_VCC_PSFP = "VCC_PSFP - ISL73007SEH";
        public String STR_ISL70001A_VCC_SOC_IO = "VCC_SOC_IO - ISL70001ASEH";
        public String STR_ISL73007_VCC_PMC = "VCC_PMC - ISL73007SEH";
        public String STR_ISL73007_VCC_PSLP = "VCC_PSLP - ISL73007SEH";
        public String STR_ISL73847_VCCINT = "VCCINT - ISL73847SEH";
        public String STR_ISL70001A_VCCAUX = "VCCAUX - ISL70001ASEH";
        public String STR_ISL73007_VCCAUX_PMC = "VCCAUX_PMC - ISL73007SEH";
        public String STR_ISL73007_GTY_AVCC = "GTY_AVCC - ISL73007SEH";
        public String STR_ISL73007_GTY_AVCCAUX = "GTY_AVCCAUX - ISL73007SEH";
        public String STR_ISL73007_GTY_AVTT = "GTY_AVTT - ISL73007SEH";
        public String STR_ISL73005_DDR_VDD = "DDR_VDD - ISL73005SEH";
        public String STR_ISL73005_DDR_VTT = "DDR_VTT - ISL73005SEH";
        public String STR_ISL73007_DDR_VPP = "DDR_VPP - ISL73007SEH";
            
        /**
         * Rail name to its 0-based slot among the 17 interleaved codes. The constructor numbers
         * the display labels from the same order, as slot + 1.
         */
        Map<String, Integer> voltage_address_map = null;
        
        /**
         * Fetches one snapshot of all 17 signals through ADCSampleUtil, using the GUI's ADC bit
         * count and the board's MCU comm. The read command treats the list as whole rounds of 17
         * codes, and a null as failure.
         */
        ArrayList<Integer> readAllSignalsSingleTime()  {
             int sigCnt = 17;
             return ADCSampleUtil.ReadAllSignalsSingleTime(sigCnt,
                                                    myEval.getGUIParameters().getADCNumberOfBits(),
                                                    (VA41620MCUComm)myEval.getBoard().getMCUComm(),
                                                    myEval);
        }
        
        /**
         * Monitor-mode counterpart of the read command. It fetches a real-time code stream, splits
         * it by slot and hands each rail its own codes, but only rails currently on the monitor
         * receive them.
         */
        void  readAllSignalsRealTime() {
        
            ArrayList<Integer> rv = null;
             
            int sigCnt = 17;
 
            rv = ADCSampleUtil.ReadAllSignalsRealTime(sigCnt,
                                                        myEval.getGUIParameters().getADCNumberOfBits(),
                                                        (VA41620MCUComm)myEval.getBoard().getMCUComm(),
                                                        myEval);
            // A null stream returns early and leaves every rail buffer as it was.
            if (rv == null) return;
        
            // Convert the findings to the parameter buffers
            int roundCnt = rv.size()/sigCnt;
            // One list per slot. The array is indexed by slot number, not by map order, so slots
            // must stay within 0..16.
            ArrayList<Integer>[] tBuffer = new ArrayList[sigCnt];
            for(int ii=0; ii < sigCnt; ++ii) tBuffer[ii] = new ArrayList<>();
            for(int ii=0; ii < roundCnt; ++ii)
            {
                for (String pName : voltage_address_map.keySet()) {
                    int idx = voltage_address_map.get(pName);
                    // The code for slot idx in round ii sits at 17*ii + idx. With 3 rounds, slot 2
                    // collects positions 2, 19 and 36.
                    tBuffer[idx].add(rv.get(sigCnt*ii+idx));
                }
                 
            }
        
            for (String pName : voltage_address_map.keySet()) {
                // In monitor mode setRawCodes only appends. The codes then wait in raw_codes until
                // that rail's read_parameter consumes them.
                if (parameter_map.get(pName).getIsOnMonitor()) 
                ((VoltageOutput)parameter_map.get(pName)).setRawCodes(                                    
                                                                      tBuffer[voltage_address_map.get(pName)]);   
            }
        }
        
        /**
         * One command per feature instance. The constructor registers it in commandCallback_map
         * under the common read command name.
         */
        ReadCommand readCommand = new ReadCommand(); 
        class ReadCommand extends Command
        {
            class ReadCallback implements CommandCallback
            {
                /**
                 * Reads one snapshot of all rails, feeds each VoltageOutput, then refreshes the
                 * navigator view. isOnRead is set on entry and cleared on all three exits,
                 * including both early null returns, so any new exit path must clear it as well.
                 */
                @Override
                public Object runCallback(Object obj)
                {
                    currentFeature.setIsOnRead(true);
                    
                    ArrayList<Integer> rawCodes = readAllSignalsSingleTime();
                    if (rawCodes == null) {
                        currentFeature.setIsOnRead(false);
                        return null;
                    }
                    
                    int round = 0;
                    // Fewer than 17 codes leave round at 0, and the read stops with null. 40 codes
                    // give 2 rounds and ignore the last 6.
                    if (rawCodes.size() >= 17) round = rawCodes.size()/17;
                    if (round <= 0) {
                        currentFeature.setIsOnRead(false);
                        return null;
                    }
                    
                    // Slot buffers are rebuilt for each read, so nothing from an earlier snapshot
                    // carries into this one.
                    ArrayList<Integer>[] tBuffer = new ArrayList[17];
                    for(int ii=0; ii < 17; ++ii) tBuffer[ii] = new ArrayList<>();
                    for(int ii=0; ii < round; ++ii)
                    {
                        for (String pName : voltage_address_map.keySet()) {
                            int idx = voltage_address_map.get(pName);
                            tBuffer[idx].add(rawCodes.get(17*ii+idx));
                        }                 
                    }
                
                    // Unlike the monitor-mode path, every rail is fed here regardless of
                    // getIsOnMonitor. Outside monitor mode, each setRawCodes call converts at once
                    // and empties that rail's buffer.
                    for (String pName : voltage_address_map.keySet()) {
                        ((VoltageOutput)parameter_map.get(pName)).setRawCodes(
                                tBuffer[voltage_address_map.get(pName)]);
                    }
                    
                    // The refresh is skipped when no navigator GUI exists or the feature reports a
                    // GUI update in progress. It runs after all rails have new values, so the view
                    // shows one consistent snapshot.
                    if ((myEval.getGlobalSettings().getNavigatorGUI() != null) &&
                        (!currentFeature.getIsOnGUIUpdate())) {
                        myEval.getGlobalSettings().getNavigatorGUI().updateView();
                    }
                
                    currentFeature.setIsOnRead(false);
                    
                    return CommonDefs.RETURN_VALUE.NORMAL;
                }
            } 
            
            public ReadCommand()
            {
                command_name = GUICommonStrings.Feature_Command_Read;
                command_callback = new ReadCallback();
            }
            
        }
         
        /**
         * One rail's reading. raw_codes collects codes between reads. value holds the latest
         * reading in the current display unit, and raw_code holds the last code converted.
         */
        class VoltageOutput extends IFParameterDef
        {
            
            int average_raw_code = 0;
            ArrayList<Integer> raw_codes = new ArrayList<>();
            
            /**
             * Appends rather than replaces, so codes from several reads pile up until
             * read_parameter clears them. When the rail is off the monitor, or monitoring is off
             * globally, it converts at once in the display unit; that conversion also empties the
             * buffer.
             */
            public void setRawCodes(ArrayList<Integer> ar)
            {
                for(int ii=0; ii < ar.size(); ++ii) 
                    raw_codes.add(ar.get(ii));      
                
                // Don't update value if in realtime monitoring. The feature read will do it.
                if ((myEval != null) &&
                    ( 
                      (!getIsOnMonitor()) ||
                      (!myEval.getGUIParameters().getMonitorGUIParameters().getIsMonitorOn()) 
                    )) 
                {                          
                    read_parameter(unit);
                }
                
            }
             
            /**
             * Serves two modes. When the rail is off the monitor, or monitoring is off, it
             * averages the buffered codes into one value. In monitor mode it converts each
             * buffered code into a double[] for plotting and recording. Without an eval it returns
             * null.
             */
            @Override
            public Object read_parameter(String cUnit)
            {
                if ((myEval != null) && 
                   ( 
                     (!getIsOnMonitor()) ||
                     (!myEval.getGUIParameters().getMonitorGUIParameters().getIsMonitorOn()) 
                   )
                   )   
                {
                                    
                    int adcOut = 0;
                    double rValue = 0;

                    try {
                        // An empty buffer returns null without touching value, so the last reading
                        // stays on display.
                        if ((raw_codes == null) || (raw_codes.size() <= 0)) return null;
                        
                        double sum = 0;                        
                        for(int ii=0; ii < raw_codes.size(); ++ii) sum += raw_codes.get(ii);
                        // The average truncates toward zero: codes 8190 and 8193 sum to 16383,
                        // giving 8191.5 and adcOut 8191.
                        adcOut = (int)(sum/raw_codes.size());
                        
                        Enums.eUnitVolt curUnit;
                        // valueOf throws for a name outside eUnitVolt. The catch then posts
                        // "Invalid data", and the method returns the rValue of 0 set above.
                        curUnit = Enums.eUnitVolt.valueOf(cUnit);
                        if (curUnit == null) return null;

                        // The following converts Register A/D code to user unit in volts
                        raw_code = (long)adcOut;
                        // Converts a code to volts as code/16384 times 4.096. Code 8192 gives
                        // exactly 2.048 V, and code 8191 gives about 2.04775 V.
                        rValue = 
                            (raw_code/16384.0)*4.096;
                        
                        // The name check makes STR_P5V_PRE alone doubled, so code 8192 reads 4.096
                        // V on that rail.
                        if (parameter_name.equals(STR_P5V_PRE))
                            rValue = 2*rValue;

                        // value stays in the parameter's display unit, while rValue follows the
                        // requested cUnit, and the two differ when they do. Example: display unit
                        // mVolts, request Volts, code 8192 stores value 2048.0 and returns 2.048.
                        value = rValue;                                                 

                        if (unit.equals(Enums.eUnitVolt.mVolts.toString())) value = rValue*1000;

                        // If user want's mVolts do the conversion
                        if (cUnit.equals(Enums.eUnitVolt.mVolts.toString())) 
                            rValue = rValue*1000;                   
                        
                    } catch (Exception e){
                        Util.errMsg("Invalid data in " + parameter_name);
                    }

                    // Clearing after every conversion, including after a caught error, makes each
                    // reading use only the codes gathered since the previous one.
                    raw_codes.clear();
                    return rValue;  
                } 
                else 
                if (myEval != null) {    
                    // Monitor mode: converts each buffered code separately and returns them as a
                    // double[] in the display unit. cUnit plays no part in this branch.
                    double rValue = 0;
                    
                    // If the parameter was not clicked for the real time update - clear all buffers and read them
                    if ((raw_codes == null) || (raw_codes.size() <= 0)) {
                        // All rails' buffers are emptied before the shared stream read, so every
                        // rail starts the new batch from the same round. readAllSignalsRealTime
                        // then refills only rails on the monitor.
                        for (String pName : parameter_map.keySet()) 
                            ((VoltageOutput)parameter_map.get(pName)).raw_codes.clear();
                        readAllSignalsRealTime();
                    }               
                    
                    // The buffer can still be empty if this rail is off the monitor or the stream
                    // read returned null; that case gives null.
                    if ((raw_codes == null) || (raw_codes.size() <= 0)) return null;
                    
                    // Perform the debugging of raw code data. 
                    // If there is a big jump between the discrete data points - capture the point time
                    double[] tempOut = new double[raw_codes.size()];   
                    for(int ii=0; ii < tempOut.length; ++ii) 
                    {
                        // Debug1 only: a code that differs from the previous raw_code by more than
                        // half of it is logged with the current time, and the loop ends. Example:
                        // a previous code of 8000 gives a threshold of 4000, so a new code of 3000
                        // (a jump of 5000) is flagged. raw_code starts null, which keeps this
                        // check off until the first conversion.
                        if ((CommonDefs.runMode == GUIConfig.eRunningMode.Debug1) &&
                            (raw_code != null) &&
                            (Math.abs(raw_codes.get(ii) - raw_code) > (raw_code >> 1))) 
                        {   
                            DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");  
                            LocalDateTime now = LocalDateTime.now();  
                            Util.errMsg(parameter_name + ": raw code jumped! " +
                                   Long.toString(raw_code) + "->" + Integer.toString(raw_codes.get(ii)) +
                                   ": " + dtf.format(now) + "\n");
                            break;
                        }
                    
                        // Same code-to-volts step and STR_P5V_PRE doubling as the averaged path,
                        // applied to each code and then scaled to the display unit.
                        rValue = 
                        (raw_codes.get(ii)/16384.0)*4.096;
                        
                        if (parameter_name.equals(STR_P5V_PRE))
                            rValue = 2*rValue;
                        
                        if (unit.equals(Enums.eUnitVolt.mVolts.toString())) rValue = rValue*1000;
                        
                        tempOut[ii] = rValue;

                        // Record the data? 
                        if ((isOnRecording) &&
                            (!isRecFinished)) {
                            // Each converted sample is recorded as soon as it is made, while
                            // recording is on and not finished. It carries a wall-clock timestamp
                            // only when the data buffer has timestamps enabled.
                            Object ob = tempOut[ii];

                            if ( getParamDataBuffer().getIsTimeStampEnable()) {
                                Long ts = System.currentTimeMillis();
                                getParamDataBuffer().addSamples(ob,ts);
                            }
                            else getParamDataBuffer().addSamples(ob, null);
                        }
                    }
                    
                    // value follows the newest code in the batch, not an average. raw_code keeps
                    // that code as the baseline for the next Debug1 jump check.
                    raw_code = (long)raw_codes.get(tempOut.length-1); 
                    // The following converts Register A/D code to user unit in volts
                    rValue = (raw_code/16384.0)*4.096;  
                    if (parameter_name.equals(STR_P5V_PRE))
                        rValue = 2*rValue;
                   
                    value = rValue;                    
                   
                    if (unit.equals(Enums.eUnitVolt.mVolts.toString()))   
                    value = rValue*1000;                        
                    
                    // Emptying the buffer means the next monitor-mode read of any empty rail
                    // triggers a fresh stream read for all rails.
                    raw_codes.clear(); 
                    return tempOut;   
                }
                
                return null;
            }

            /**
             * Read-only rail: a write reports NORMAL and changes nothing.
             */
            @Override
            public int write_parameter(Object value, String cUnit)
            {
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            @Override
            public void regOKActionPerformed() { }
            @Override
            public void command_read_all() { }

            /**
             * Switches the display unit between Volts and mVolts and rescales the stored value by
             * 1000 to match, so 2.048 in Volts becomes 2048.0 in mVolts. Choosing the current
             * unit, or any other input, returns null and changes nothing. The new value is
             * returned for the GUI to show.
             */
            @Override
            public Object unitActionPerformed(Object oUnit) {
                if (oUnit instanceof String) {
                    String cUnit = (String) oUnit;
                    if (!cUnit.equals(unit)) {
                        if (cUnit.equals(Enums.eUnitVolt.Volts.toString())) {
                            unit = cUnit; 
                            value = (Double)value / 1000.0;
                            return value;
                        }
                        else if (cUnit.equals(Enums.eUnitVolt.mVolts.toString())) {
                            unit = cUnit; 
                            value = (Double)value * 1000.0;
                            return value;
                        }
                    }
                }
                
                return null;
            }
                        
            /**
             * Starts at 0.0 in the first unit of eUnitVolt, with monitor and plot enabled, so
             * every rail can join real-time monitoring. raw_code starts null.
             */
            public VoltageOutput(String name)
            {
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
        
        /**
         * Builds the 17 rails: slot map, display order, parameters, HTML display names, grid
         * layout and the single read command. Slot numbers, orderedList positions and display
         * numbers all follow the same 0..16 order, and they must stay in step when a rail is added
         * or moved.
         */
        public VoltageMonitor(String name) {
            super(name);
            
            voltage_address_map = new HashMap<String, Integer>() ;
            
            // orderedList sets the display order and numbering. Its entry at index i must be the
            // rail in slot i.
            String[] orderedList = new String[17];
            voltage_address_map.put(STR_P5V_PRE, 0);
            voltage_address_map.put(STR_ISL70003A_3V3_SYS, 1);
            voltage_address_map.put(STR_ISL73007_VCCO_50X, 2);
            voltage_address_map.put(STR_ISL73007_VCCO_XPIO, 3);
            voltage_address_map.put(STR_ISL73007_VCC_PSFP, 4);
            voltage_address_map.put(STR_ISL70001A_VCC_SOC_IO, 5);
            voltage_address_map.put(STR_ISL73007_VCC_PMC, 6);
            voltage_address_map.put(STR_ISL73007_VCC_PSLP, 7);
            voltage_address_map.put(STR_ISL73847_VCCINT, 8);
            voltage_address_map.put(STR_ISL70001A_VCCAUX, 9);
            voltage_address_map.put(STR_ISL73007_VCCAUX_PMC, 10);
            voltage_address_map.put(STR_ISL73007_GTY_AVCC, 11);
            voltage_address_map.put(STR_ISL73007_GTY_AVCCAUX, 12);
            voltage_address_map.put(STR_ISL73007_GTY_AVTT, 13);
            voltage_address_map.put(STR_ISL73005_DDR_VDD, 14);
            voltage_address_map.put(STR_ISL73005_DDR_VTT, 15);
            voltage_address_map.put(STR_ISL73007_DDR_VPP, 16);
            
            orderedList[0] = STR_P5V_PRE;
            orderedList[1] = STR_ISL70003A_3V3_SYS;
            orderedList[2] = STR_ISL73007_VCCO_50X;
            orderedList[3] = STR_ISL73007_VCCO_XPIO;
            orderedList[4] = STR_ISL73007_VCC_PSFP;
            orderedList[5] = STR_ISL70001A_VCC_SOC_IO;
            orderedList[6] = STR_ISL73007_VCC_PMC;
            orderedList[7] = STR_ISL73007_VCC_PSLP;
            orderedList[8] = STR_ISL73847_VCCINT;
            orderedList[9] = STR_ISL70001A_VCCAUX;
            orderedList[10] = STR_ISL73007_VCCAUX_PMC;
            orderedList[11] = STR_ISL73007_GTY_AVCC;
            orderedList[12] = STR_ISL73007_GTY_AVCCAUX;
            orderedList[13] = STR_ISL73007_GTY_AVTT;
            orderedList[14] = STR_ISL73005_DDR_VDD;
            orderedList[15] = STR_ISL73005_DDR_VTT;
            orderedList[16] = STR_ISL73007_DDR_VPP;
            
            // The ordered list goes to the base class for display order. The same local array
            // drives the display-name loop below.
            setOrderedParaList(orderedList);
            
            feature_type = Data_Type.RO;
            feature_group = Data_Group.Public;
            isMonitorSupported = true;
            isPlotSupported = true;
            
            // Double-brace initialisation builds an anonymous HashMap subclass. Each VoltageOutput
            // is an inner instance bound to this feature, so it sees this feature's parameter_map
            // and readAllSignalsRealTime.
            parameter_map = new HashMap<String, IFParameterDef>() {{
                put(STR_P5V_PRE, new VoltageOutput(STR_P5V_PRE));
                put(STR_ISL70003A_3V3_SYS, new VoltageOutput(STR_ISL70003A_3V3_SYS));
                put(STR_ISL73007_VCCO_50X, new VoltageOutput(STR_ISL73007_VCCO_50X));
                put(STR_ISL73007_VCCO_XPIO, new VoltageOutput(STR_ISL73007_VCCO_XPIO));
                put(STR_ISL73007_VCC_PSFP, new VoltageOutput(STR_ISL73007_VCC_PSFP));
                put(STR_ISL70001A_VCC_SOC_IO, new VoltageOutput(STR_ISL70001A_VCC_SOC_IO));
                put(STR_ISL73007_VCC_PMC, new VoltageOutput(STR_ISL73007_VCC_PMC));
                put(STR_ISL73007_VCC_PSLP, new VoltageOutput(STR_ISL73007_VCC_PSLP));
                put(STR_ISL73847_VCCINT, new VoltageOutput(STR_ISL73847_VCCINT));
                put(STR_ISL70001A_VCCAUX, new VoltageOutput(STR_ISL70001A_VCCAUX));
                put(STR_ISL73007_VCCAUX_PMC, new VoltageOutput(STR_ISL73007_VCCAUX_PMC));
                put(STR_ISL73007_GTY_AVCC, new VoltageOutput(STR_ISL73007_GTY_AVCC));
                put(STR_ISL73007_GTY_AVCCAUX, new VoltageOutput(STR_ISL73007_GTY_AVCCAUX));
                put(STR_ISL73007_GTY_AVTT, new VoltageOutput(STR_ISL73007_GTY_AVTT));
                put(STR_ISL73005_DDR_VDD, new VoltageOutput(STR_ISL73005_DDR_VDD));
                put(STR_ISL73005_DDR_VTT, new VoltageOutput(STR_ISL73005_DDR_VTT));
                put(STR_ISL73007_DDR_VPP, new VoltageOutput(STR_ISL73007_DDR_VPP));
            }};
            
            // Update display names based on the style template
            for(int ii=0; ii < orderedList.length; ++ii) {
                String paraName = orderedList[ii];
                // A name of the form "A - B" becomes two lines, "A<br>B", behind a red bold "n."
                // prefix, where n is index + 1. The first rail is therefore labelled 1 and the
                // last 17.
                String disName = paraName.replace(" - ", "<br>");
                disName = style_template.replace("actual_para_name", disName);
                disName = disName.replace("number", Integer.toString(ii+1));                
                parameter_map.get(paraName).setDisplayName(disName);
            }
                
            // Make them displayed in grid positions
            setIsGridPosAvailable(true);
            // Rails 1 to 9 fill row 0, columns 0 to 8. Rails 10 to 17 fill row 1, columns 0 to 7,
            // leaving row 1, column 8 empty.
            setGridDimension(2,9);  // 2 rows x 9 columns
            parameter_map.get(STR_P5V_PRE).setGridPosition(0, 0);
            parameter_map.get(STR_ISL70003A_3V3_SYS).setGridPosition(0, 1);
            parameter_map.get(STR_ISL73007_VCCO_50X).setGridPosition(0, 2);
            parameter_map.get(STR_ISL73007_VCCO_XPIO).setGridPosition(0, 3);
            parameter_map.get(STR_ISL73007_VCC_PSFP).setGridPosition(0, 4);
            parameter_map.get(STR_ISL70001A_VCC_SOC_IO).setGridPosition(0, 5);
            parameter_map.get(STR_ISL73007_VCC_PMC).setGridPosition(0, 6);
            parameter_map.get(STR_ISL73007_VCC_PSLP).setGridPosition(0, 7);
            parameter_map.get(STR_ISL73847_VCCINT).setGridPosition(0, 8);
            parameter_map.get(STR_ISL70001A_VCCAUX).setGridPosition(1, 0);
            parameter_map.get(STR_ISL73007_VCCAUX_PMC).setGridPosition(1, 1);
            parameter_map.get(STR_ISL73007_GTY_AVCC).setGridPosition(1, 2);
            parameter_map.get(STR_ISL73007_GTY_AVCCAUX).setGridPosition(1, 3);
            parameter_map.get(STR_ISL73007_GTY_AVTT).setGridPosition(1, 4);
            parameter_map.get(STR_ISL73005_DDR_VDD).setGridPosition(1, 5);
            parameter_map.get(STR_ISL73005_DDR_VTT).setGridPosition(1, 6);
            parameter_map.get(STR_ISL73007_DDR_VPP).setGridPosition(1, 7);
            
            // Read is the only command, and it maps to readCommand, whose callback reads all rails
            // at once.
            command_list = new ArrayList<>();
            command_list.add(GUICommonStrings.Feature_Command_Read);
            
            commandCallback_map = new HashMap<>();
            commandCallback_map.put(GUICommonStrings.Feature_Command_Read, readCommand);
            
        }         
    } 

    
    /**
     * Reads one rail at a time. VoltageSelect picks a rail name and stores it in selected_voltage.
     * VoltageOutput drives the mux address pins for that rail's slot, captures codes and converts
     * them. Its rail strings differ from VoltageMonitor's, but the slot numbers are the same.
     */
    public class SelectVoltage extends IFFeatureDef {
        
        public String STR_P5V_PRE = "P5V_PRE";
        public String STR_ISL70003A_3V3_SYS = "ISL70003A_3V3_SYS";
        public String STR_ISL73007_VCCO_50X = "ISL73007_VCCO_50X";
        public String STR_ISL73007_VCCO_XPIO = "ISL73007_VCCO_XPIO";
        public String STR_ISL73007_VCC_PSFP = "ISL73007_VCC_PSFP";
        public String STR_ISL70001A_VCC_SOC_IO = "ISL70001A_VCC_SOC_IO";
        public String STR_ISL73007_VCC_PMC = "ISL73007_VCC_PMC";
        public String STR_ISL73007_VCC_PSLP = "ISL73007_VCC_PSLP";
        public String STR_ISL73847_VCCINT = "ISL73847_VCCINT";
        public String STR_ISL70001A_VCCAUX = "ISL70001A_VCCAUX";
        public String STR_ISL73007_VCCAUX_PMC = "ISL73007_VCCAUX_PMC";
        public String STR_ISL73007_GTY_AVCC = "ISL73007_GTY_AVCC";
        public String STR_ISL73007_GTY_AVCCAUX = "ISL73007_GTY_AVCCAUX";
        public String STR_ISL73007_GTY_AVTT = "ISL73007_GTY_AVTT";
        public String STR_ISL73005_DDR_VDD = "ISL73005_DDR_VDD";
        public String STR_ISL73005_DDR_VTT = "ISL73005_DDR_VTT";
        public String STR_ISL73007_DDR_VPP = "ISL73007_DDR_VPP";
        
        /**
         * These two strings are the parameter names and the keys of this feature's parameter_map.
         */
        public String STR_VOLTAGE_OUTPUT = "Voltage Output";
        public String STR_VOLTAGE_SELECT = "Select Voltage";
                        
        /**
         * Rail name to mux address. Addresses 0 to 15 go onto four address pins, while 16 drives
         * only the enable pin High.
         */
        Map<String, Integer> voltage_address_map = null;
        
        /**
         * Option list for VoltageSelect, in slot order; its first entry is the default selection.
         * Field initialisers run in declaration order, so the STR_ strings above are already set
         * when this array is built.
         */
        String[] voltage_list = 
        {
            STR_P5V_PRE, 
            STR_ISL70003A_3V3_SYS, 
            STR_ISL73007_VCCO_50X, 
            STR_ISL73007_VCCO_XPIO, 
            STR_ISL73007_VCC_PSFP, 
            STR_ISL70001A_VCC_SOC_IO,
            STR_ISL73007_VCC_PMC, 
            STR_ISL73007_VCC_PSLP, 
            STR_ISL73847_VCCINT, 
            STR_ISL70001A_VCCAUX, 
            STR_ISL73007_VCCAUX_PMC, 
            STR_ISL73007_GTY_AVCC, 
            STR_ISL73007_GTY_AVCCAUX, 
            STR_ISL73007_GTY_AVTT, 
            STR_ISL73005_DDR_VDD, 
            STR_ISL73005_DDR_VTT, 
            STR_ISL73007_DDR_VPP
        };
        
        /**
         * Shared between VoltageSelect, which sets it, and VoltageOutput, which reads it to choose
         * the mux address and the doubling rule.
         */
        String selected_voltage = voltage_list[0]; 
        
        /**
         * Registered under the common read command name in the constructor.
         */
        ReadCommand readCommand = new ReadCommand(); 
        class ReadCommand extends Command
        {
            class ReadCallback implements CommandCallback
            {
                /**
                 * In Debug2 mode the profiler is reset, the whole read is timed as "Vol monitor
                 * all", the view refresh is timed as "Vol monitor updateView", and the totals are
                 * shown at the end. Each timing pairs a start stamp with addTotalTime of the
                 * elapsed milliseconds.
                 */
                @Override
                public Object runCallback(Object obj)
                {
                    if (CommonDefs.runMode == GUIConfig.eRunningMode.Debug2) {
                        Profiler curPro = myEval.getGlobalSettings().getProfiler();
                        curPro.reset();
                        curPro.setSysTimeInMS("Vol monitor all", System.currentTimeMillis());
                    }                    
                    
                    // Read only the selected power channels
                    Object ob = readRunCallback(obj);
                    
                    if (CommonDefs.runMode == GUIConfig.eRunningMode.Debug2) {
                        long curTime = System.currentTimeMillis();
                        Profiler curPro = myEval.getGlobalSettings().getProfiler();
                        curPro.addTotalTime("Vol monitor all", curTime - curPro.getSysTimeInMS("Vol monitor all"));
                        curPro.setSysTimeInMS("Vol monitor updateView", curTime); 
                    }                    
                    
                    // The navigator refresh follows the read whatever it returned. It is skipped
                    // when no navigator exists or a GUI update is running.
                    if ((myEval.getGlobalSettings().getNavigatorGUI() != null) 
                        && (!currentFeature.getIsOnGUIUpdate())) {
                        myEval.getGlobalSettings().getNavigatorGUI().updateView();
                    }
                    
                    if (CommonDefs.runMode == GUIConfig.eRunningMode.Debug2) 
                    {
                        long curTime = System.currentTimeMillis();
                        Profiler curPro = myEval.getGlobalSettings().getProfiler();
                        curPro.addTotalTime("Vol monitor updateView", curTime - curPro.getSysTimeInMS("Vol monitor updateView"));
                        curPro.setSysTimeInMS(curTime);
                        Util.infoMsg(curPro.getResults());
                    }
                    
                    return ob;
                }
            } 
            
            public ReadCommand()
            {
                command_name = GUICommonStrings.Feature_Command_Read;
                command_callback = new ReadCallback();
            }
            
        } 
        /**
         * Read-write selector of the rail to read. Its value is one string from voltage_list.
         */
        class VoltageSelect extends IFParameterDef
        {
            @Override
            public Object read_parameter(String cUnit)
            {
                // A read pushes the displayed choice into selected_voltage, so the next output
                // read follows the current selection.
                selected_voltage = (String)value;
                return value;
            }

            /**
             * A write reports NORMAL without storing anything. Selection changes come through
             * valueActionPerformed instead.
             */
            @Override
            public int write_parameter(Object value, String cUnit)
            {
                return CommonDefs.RETURN_VALUE.NORMAL;
            }
            @Override
            public void regOKActionPerformed() { }
     	    @Override
            public void command_read_all() { }
            /**
             * Non-string input is ignored. A string becomes the new selection without being
             * checked against voltage_list. A name missing from voltage_address_map makes the next
             * output read post "Invalid data" and return 0.
             */
            @Override
            public Object valueActionPerformed(Object oUnit) {
                if (oUnit instanceof String) {
                    value = oUnit;
                    selected_voltage = (String)value;
                }
                return null;
            }   
            
            public VoltageSelect(String name)
            {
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
         * Single-rail reading. When monitoring is off, it selects the mux channel, averages two
         * captured codes and returns one value in cUnit. In monitor mode it converts each code of
         * one capture into a double[] in the display unit.
         */
        class VoltageOutput extends IFParameterDef {
            
            @Override
            public Object read_parameter(String cUnit)
            {
                if ((myEval != null) && 
                   ( 
                     !myEval.getGUIParameters().getMonitorGUIParameters().getIsMonitorOn()
                   )) {
                                      
                    int adcOut = 0;
                    double rValue = 0;                    
                    
                    try {
                        
                        // Debug2 timing of the pin writes, recorded as "pin setup".
                        if (CommonDefs.runMode == GUIConfig.eRunningMode.Debug2) {
                            long curTime = System.currentTimeMillis();
                            Profiler curPro = myEval.getGlobalSettings().getProfiler();
                            curPro.setSysTimeInMS("pin setup", curTime);
                        }                    
                        
                        // This is the select line MUX12 # to be selected
                        int mux_addr = voltage_address_map.get(selected_voltage);
                        
                        // Addresses below 16 set A0..A3 from bits 0..3 and then drive mux_en Low.
                        // Address 5 (binary 0101) gives A0 High, A1 Low, A2 High, A3 Low. The
                        // address lines are written before the enable.
                        if (mux_addr < 16) {
                            PinDef.Pin_State pin_mux;                       
                            int rv;

                            // Set the MUX address pins
                            pin_mux = ((mux_addr >> 0) & 1) == 0 ? PinDef.Pin_State.Low : PinDef.Pin_State.High;
                            rv = myPinCtrl.getIFDevice(GUICommonStrings.ISL73141VoltageMonitorSwitch).getPinAccess().write_pin_state(myPinCtrl.getPinNames().mux_A0, pin_mux);
                            if (rv != CommonDefs.RETURN_VALUE.NORMAL) {
                                // A failed pin write returns its int status in place of a voltage.
                                // The remaining pins keep their previous states.
                                return rv;
                            }
                            pin_mux = ((mux_addr >> 1) & 1) == 0 ? PinDef.Pin_State.Low : PinDef.Pin_State.High;
                            rv = myPinCtrl.getIFDevice(GUICommonStrings.ISL73141VoltageMonitorSwitch).getPinAccess().write_pin_state(myPinCtrl.getPinNames().mux_A1, pin_mux);
                            if (rv != CommonDefs.RETURN_VALUE.NORMAL) {
                                return rv;
                            }
                            pin_mux = ((mux_addr >> 2) & 1) == 0 ? PinDef.Pin_State.Low : PinDef.Pin_State.High;
                            rv = myPinCtrl.getIFDevice(GUICommonStrings.ISL73141VoltageMonitorSwitch).getPinAccess().write_pin_state(myPinCtrl.getPinNames().mux_A2, pin_mux);
                            if (rv != CommonDefs.RETURN_VALUE.NORMAL) {
                                return rv;
                            }
                            pin_mux = ((mux_addr >> 3) & 1) == 0 ? PinDef.Pin_State.Low : PinDef.Pin_State.High;
                            rv = myPinCtrl.getIFDevice(GUICommonStrings.ISL73141VoltageMonitorSwitch).getPinAccess().write_pin_state(myPinCtrl.getPinNames().mux_A3, pin_mux);
                            if (rv != CommonDefs.RETURN_VALUE.NORMAL) {
                                return rv;
                            }

                            // Enable the MUX now that the address lines have been selected
                            pin_mux = PinDef.Pin_State.Low;
                            rv = myPinCtrl.getIFDevice(GUICommonStrings.ISL73141VoltageMonitorSwitch).getPinAccess().write_pin_state(myPinCtrl.getPinNames().mux_en, pin_mux);
                            if (rv != CommonDefs.RETURN_VALUE.NORMAL) {
                                return rv;
                            }                        
                        } else {
                            // Slot 16 writes no address pattern; only mux_en is driven High, the
                            // opposite of the enabling Low level, and the capture still runs.
                            PinDef.Pin_State pin_mux = PinDef.Pin_State.High;
                            int rv = myPinCtrl.getIFDevice(GUICommonStrings.ISL73141VoltageMonitorSwitch).getPinAccess().write_pin_state(myPinCtrl.getPinNames().mux_en, pin_mux);
                            if (rv != CommonDefs.RETURN_VALUE.NORMAL) {
                                return rv;
                            }                            
                        }
                        
                        // Ends the "pin setup" timing and starts "single capture", so pin and ADC
                        // time are reported apart.
                        if (CommonDefs.runMode == GUIConfig.eRunningMode.Debug2) {
                            long curTime = System.currentTimeMillis();
                            Profiler curPro = myEval.getGlobalSettings().getProfiler();
                            curPro.addTotalTime("pin setup", curTime - curPro.getSysTimeInMS("pin setup"));
                            curPro.setSysTimeInMS("pin setup", curTime); 
                        }                    
                        
                        if (CommonDefs.runMode == GUIConfig.eRunningMode.Debug2) {
                            long curTime = System.currentTimeMillis();
                            Profiler curPro = myEval.getGlobalSettings().getProfiler();
                            curPro.setSysTimeInMS("single capture", curTime);
                        }
                        
                        // Two codes are averaged per reading. The loop below indexes tempBuf at 0
                        // and 1, so on SUCCESS runSingleCapture must have filled at least that
                        // many.
                        int samples4Average = 2;
                        
                        ArrayList<Integer> tempBuf = new ArrayList<>();
                        Enums.eStatus ri = runSingleCapture(samples4Average,  
                                                            tempBuf);
                        
                        if (CommonDefs.runMode == GUIConfig.eRunningMode.Debug2) {
                            long curTime = System.currentTimeMillis();
                            Profiler curPro = myEval.getGlobalSettings().getProfiler();
                            curPro.addTotalTime("single capture", curTime - curPro.getSysTimeInMS("single capture"));
                            curPro.setSysTimeInMS("single capture", curTime); 
                        }
                        
                        
                        // A failed capture returns null and leaves value unchanged.
                        if (ri != Enums.eStatus.SUCCESS) return null;
                        
                        double sum = 0;
                        for(int ii=0; ii < samples4Average; ++ii) sum += tempBuf.get(ii);
                        // The average truncates: codes 1000 and 1003 give 1001.
                        adcOut = (int)(sum/samples4Average);
                        
                        Enums.eUnitVolt curUnit;
                        curUnit = Enums.eUnitVolt.valueOf(cUnit);
                        if (curUnit == null) return null;

                       // The following converts Register A/D code to user unit in volts
                        raw_code = (long)adcOut;
                        rValue = 
                        (raw_code/16384.0)*4.096;

                        // Doubling keys on the selected rail, because this parameter's own name
                        // never changes. With STR_P5V_PRE selected, code 8192 reads 4.096 V.
                        if (selected_voltage.equals(STR_P5V_PRE))
                            rValue = 2*rValue;
                     
                        // value is kept in the display unit and rValue in cUnit, as in the monitor
                        // rails. With display unit mVolts and cUnit Volts, code 8192 stores 2048.0
                        // and returns 2.048.
                        value = rValue;                                                 

                        if (unit.equals(Enums.eUnitVolt.mVolts.toString())) value = rValue*1000;

                        // If user want's mVolts do the conversion
                        if (cUnit.equals(Enums.eUnitVolt.mVolts.toString())) 
                            rValue = rValue*1000;
                       
                    } catch (Exception e){
                        Util.errMsg("Invalid data in " + selected_voltage);
                    }
                    
                    // If an exception is caught, rValue is whatever it held when the exception
                    // occurred.
                    return rValue;  
                } 
                else 
                if (myEval != null) {
                    // Get the capture length from the GUI real time selection
                    int capLen = (Integer)myEval
                                                          .getGUIParameters()
                                                          .getMonitorGUIParameters()
                                                          .getCommonParameters().get("CaptureSize").Data.getValue();
                    // CaptureSize from the monitor GUI settings only gates this branch, where zero
                    // or less returns null. Its stored value must be an Integer, or the cast above
                    // throws.
                    if (capLen <= 0) return null;

                    double rValue = 0;              
                    
                    // This branch asks runSingleCapture for one code per call and writes no mux
                    // pins. The channel is therefore whichever one the pins last selected.
                    int samples4Average = 1;
                    
                    ArrayList<Integer> tempBuf = new ArrayList<>();
                    Enums.eStatus ri = runSingleCapture(samples4Average,  
                                                    tempBuf);
                    if (ri != Enums.eStatus.SUCCESS) return null;
                           
                    // This converts Register A/D code to user unit.
                    double[] tempOut = new double[tempBuf.size()];                    
                    // Each code is converted and, for STR_P5V_PRE, doubled like the averaged path,
                    // then scaled to the display unit. Samples are recorded as they are converted
                    // when recording is active.
                    for(int ii=0; ii < tempOut.length; ++ii) {                                                
                        rValue = 
                                (tempBuf.get(ii)/16384.0)*4.096;
                                                
                        if (selected_voltage.equals(STR_P5V_PRE))
                            rValue = 2*rValue;
                        
                        if (unit.equals(Enums.eUnitVolt.mVolts.toString())) rValue = rValue*1000;
                        
                        tempOut[ii] = rValue;

                        // Record the data? 
                        if ((isOnRecording) &&
                            (!isRecFinished)) {
                            Object ob = tempOut[ii];

                            if ( getParamDataBuffer().getIsTimeStampEnable()) {
                                Long ts = System.currentTimeMillis();
                                getParamDataBuffer().addSamples(ob,ts);
                            }
                            else getParamDataBuffer().addSamples(ob, null);
                        }
                    }
                    
                    // value follows the last code of the capture; with one code captured, that is
                    // the only one.
                    raw_code = (long)tempBuf.get(tempOut.length-1); 
                    // The following converts Register A/D code to user unit in volts
                    rValue = (raw_code/16384.0)*4.096;

                    if (selected_voltage.equals(STR_P5V_PRE))
                        rValue = 2*rValue;
                    
                    value = rValue;                    
                   
                    if (unit.equals(Enums.eUnitVolt.mVolts.toString()))   
                    value = rValue*1000;                        

                    return tempOut;  
                }
                
                return null;
            }

            /**
             * Read-only output: a write reports NORMAL and changes nothing.
             */
            @Override
            public int write_parameter(Object value, String cUnit)
            {
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            @Override
            public void regOKActionPerformed() { }
            @Override
            public void command_read_all() { }
            /**
             * Same Volts/mVolts switch as the monitor rails: the stored value is rescaled by 1000
             * and returned, and any other input returns null.
             */
            @Override
            public Object unitActionPerformed(Object oUnit) {
                if (oUnit instanceof String) {
                    String cUnit = (String) oUnit;
                    if (!cUnit.equals(unit)) {
                        if (cUnit.equals(Enums.eUnitVolt.Volts.toString())) {
                            unit = cUnit; 
                            value = (Double)value / 1000.0;
                            return value;
                        }
                        else if (cUnit.equals(Enums.eUnitVolt.mVolts.toString())) {
                            unit = cUnit; 
                            value = (Double)value * 1000.0;
                            return value;
                        }
                    }
                }
                
                return null;
            }
    
            /**
             * Unlike the monitor rails, this output is not offered for monitoring or plotting at
             * parameter level, though the feature allows both.
             */
            public VoltageOutput(String name)
            {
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
        
        /**
         * Builds the selector and the output side by side with a single read command. The mux
         * address map uses the same slots as VoltageMonitor but is keyed by this feature's shorter
         * names.
         */
        public SelectVoltage(String name) {
            super(name);
                              
            voltage_address_map = new HashMap<String, Integer>() ;
            
            voltage_address_map.put(STR_P5V_PRE, 0);
            voltage_address_map.put(STR_ISL70003A_3V3_SYS, 1);
            voltage_address_map.put(STR_ISL73007_VCCO_50X, 2);
            voltage_address_map.put(STR_ISL73007_VCCO_XPIO, 3);
            voltage_address_map.put(STR_ISL73007_VCC_PSFP, 4);
            voltage_address_map.put(STR_ISL70001A_VCC_SOC_IO, 5);
            voltage_address_map.put(STR_ISL73007_VCC_PMC, 6);
            voltage_address_map.put(STR_ISL73007_VCC_PSLP, 7);
            voltage_address_map.put(STR_ISL73847_VCCINT, 8);
            voltage_address_map.put(STR_ISL70001A_VCCAUX, 9);
            voltage_address_map.put(STR_ISL73007_VCCAUX_PMC, 10);
            voltage_address_map.put(STR_ISL73007_GTY_AVCC, 11);
            voltage_address_map.put(STR_ISL73007_GTY_AVCCAUX, 12);
            voltage_address_map.put(STR_ISL73007_GTY_AVTT, 13);
            voltage_address_map.put(STR_ISL73005_DDR_VDD, 14);
            voltage_address_map.put(STR_ISL73005_DDR_VTT, 15);
            voltage_address_map.put(STR_ISL73007_DDR_VPP, 16);
 
            feature_type = Data_Type.RO;
            feature_group = Data_Group.Public;
            isMonitorSupported = true;
            isPlotSupported = true;        
            
            parameter_map = new HashMap<String, IFParameterDef>() {{
                put(STR_VOLTAGE_SELECT, new VoltageSelect(STR_VOLTAGE_SELECT));
                put(STR_VOLTAGE_OUTPUT, new VoltageOutput(STR_VOLTAGE_OUTPUT));
            }};
            
            setIsGridPosAvailable(true);
            setGridDimension(1, 2);
            // The output goes in column 0 and the selector in column 1.
            parameter_map.get(STR_VOLTAGE_SELECT).setGridPosition(0, 1);
            parameter_map.get(STR_VOLTAGE_OUTPUT).setGridPosition(0, 0);
            
            command_list = new ArrayList<>();
            command_list.add(GUICommonStrings.Feature_Command_Read);
            
            commandCallback_map = new HashMap<>();
            commandCallback_map.put(GUICommonStrings.Feature_Command_Read, readCommand);
        }  
    } 
    
    /**
     * Captures capLen ADC codes into tempBuf through ADCSampleUtil, using the board's MCU comm,
     * the GUI's ADC bit count and the monitor's SampleRate setting. Both selector read paths call
     * it and rely on its eStatus.
     */
    protected Enums.eStatus runSingleCapture(int capLen, 
                                    ArrayList<Integer> tempBuf)  
    {
        return ADCSampleUtil.runSingleCapture(capLen, 
                                              tempBuf,
                                              (VA41620MCUComm)myEval.getBoard().getMCUComm(),
                                              myEval.getGUIParameters().getADCNumberOfBits(),
                                              myEval.getGUIParameters().getMonitorGUIParameters().getAdditionalMonitorSettings().get("SampleRate"),
                                              myEval);
       
    }    
    
    
    /**
     * Shows the UART port and baud rate of the board link. Both parameters read and write through
     * the MCU comm's UART PC interface, using one-element ParameterMessage arrays.
     */
    public class ConfigureCOMPort extends IFFeatureDef {
                
        ReadCommand  readCommand= new ReadCommand();
        class ReadCommand extends Command
        {
            class ReadCallback implements CommandCallback
            {
                /**
                 * After the shared read, the feature's own panel is updated, validated and
                 * repainted. This is skipped when the panel is absent or a GUI update is running.
                 */
                @Override
                public Object runCallback(Object obj)
                {
                    Object o = readRunCallback(obj);
                    
                    if ((currentFeature.getMyPanel() != null) 
                            && (!currentFeature.getIsOnGUIUpdate()))
                    {
                        currentFeature.getMyPanel().updateView(false);
                        currentFeature.getMyPanel().validate();
                        currentFeature.getMyPanel().repaint();
                    }
                    
                    return o;
                }
            }; 
            
            public ReadCommand()
            {
                command_name = GUICommonStrings.Feature_Command_Read;
                command_callback = new ReadCallback();
            }
        }        
        
        /**
         * The write command returns whatever the shared write callback returns.
         */
        WriteCommand  writeCommand= new WriteCommand();
        class WriteCommand extends Command
        {
            class WriteCallback implements CommandCallback
            {
                @Override
                public Object runCallback(Object obj)
                {
                    return writeRunCallback(obj);                    
                }
            }; 
            
            public WriteCommand()
            {
                command_name = GUICommonStrings.Feature_Command_Write;
                command_callback = new WriteCallback();
            }
        }
  
        /**
         * Port chooser. Util.findComPortNames returns a status at index 0, a default port at index
         * 1 and the port list at index 2.
         */
        class SelectPort extends IFParameterDef
        {
            @Override
            public Object read_parameter(String cUnit)
            {  
                // Every read rescans ports and replaces the option list, so ports attached since
                // the last read appear.
                Object[] ro = Util.findComPortNames();
                value_options = (Object[])ro[2];
                value = ro[1];
                if (myEval.getBoard() != null) {
                    ParameterMessage[] param_msgs = new ParameterMessage[1];
                    param_msgs[0] = new ParameterMessage("COM Port", new ValueMessage(value, value_options), new ValueMessage(null, null));
                    Enums.eStatus cs = myEval.getBoard().getMCUComm().getPCComms().
                        get(Enums.ePCInterface.UART.toString()).GetConfig(param_msgs);
                    // The check treats any status declared after FAILURE in eStatus as success, so
                    // it depends on the enum's declaration order. Only then does the port reported
                    // by the interface replace the scanned default.
                    if (cs.ordinal() > Enums.eStatus.FAILURE.ordinal()) value = param_msgs[0].Data.getValue();
                }
                Enums.eStatus es = ((Enums.eStatus)ro[0]);
                
                String rs = (String)es.GetResult();
                // A message carried by the scan status is shown as info; a null or empty one is
                // skipped.
                if (rs != null && (!rs.isEmpty())) Util.infoMsg(rs);                    
                
                return value;
            }

            /**
             * A port missing from value_options, as found by Util.findObjectInArray, is rejected
             * before the interface is called. value changes only after SetConfig succeeds.
             */
            @Override
            public int write_parameter(Object cValue, String cUnit)
            {
                // Check if the requested value is an option
                if (Util.findObjectInArray(cValue, value_options) < 0) return CommonDefs.RETURN_VALUE.EXCEPTION;
                
                // Set the port using whatever is left in the MCU Comm IF
                ParameterMessage[] param_msgs = new ParameterMessage[1];
                ParameterMessage param_msg = new ParameterMessage("COM Port", new ValueMessage(cValue, value_options), new ValueMessage(null, null));
                param_msgs[0] = param_msg;
                Enums.eStatus es = myEval.getBoard().getMCUComm().getPCComms().
                        get(Enums.ePCInterface.UART.toString()).SetConfig(param_msgs);
                if (es.ordinal()<= Enums.eStatus.FAILURE.ordinal()) {
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                } 
                else
                {
                    value = cValue;                  
                    return CommonDefs.RETURN_VALUE.NORMAL;
                }
                
            }

            @Override
            public void regOKActionPerformed() { }
            @Override
            public void command_read_all() { }
                           
            /**
             * The port scan also runs once here, to seed the options and default before the first
             * read.
             */
            public SelectPort(String name)
            {
                parameter_name = name;
     
                Object[] ro = Util.findComPortNames();
                value_options = (Object[])ro[2];
                value = ro[1];
                Enums.eStatus es = ((Enums.eStatus)ro[0]);
                
                String rs = (String)es.GetResult();
                if (rs != null && (!rs.isEmpty())) Util.infoMsg(rs);
                
                unit_options = null;
                unit = null;
                type = Data_Type.RW;
                group = Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled = false;
            }
        } 
        
        /**
         * Baud rate with its unit. It offers only 115200 until a successful read replaces the
         * value and options with those the interface reports.
         */
        class BaudRate extends IFParameterDef
        {
            @Override
            public Object read_parameter(String cUnit)
            {
                // Reads only when a board exists and cUnit is one of the eBaudRate units;
                // otherwise it returns null.
                if ((myEval.getBoard() != null) &&
                     Util.findStringInArray(cUnit, unit_options) >= 0) 
                {                
                    ParameterMessage[] param_msgs = new ParameterMessage[1];
                    ParameterMessage param_msg = new ParameterMessage("BaudRate", 
                            new ValueMessage(value, value_options), 
                            new ValueMessage(cUnit, unit_options));
                    param_msgs[0] = param_msg;

                    // Read BaudRate
                    Enums.eStatus es = myEval.getBoard().getMCUComm().getPCComms().
                        get(Enums.ePCInterface.UART.toString()).GetConfig(param_msgs);
                    // On failure nothing changes. On success unit, value and value_options all
                    // take the reply's content.
                    if (es.ordinal()<= Enums.eStatus.FAILURE.ordinal()) {
                        return null;
                    } 

                    unit = cUnit;
                    value = param_msgs[0].Data.getValue();
                    value_options = param_msgs[0].Data.getValueOptions();
                    return value;
                }
                
                return null;
            }

            /**
             * Only the unit is checked here; the value passes as given, and SetConfig decides
             * whether it is accepted. value and unit change only on success.
             */
            @Override
            public int write_parameter(Object cValue, String cUnit)
            {
                // Check if the requested unit is an option
                if (Util.findStringInArray(cUnit, unit_options) < 0) return CommonDefs.RETURN_VALUE.EXCEPTION;
                
                // Set the BaudRate using whatever is left in the MCU Comm IF
                ParameterMessage[] param_msgs = new ParameterMessage[1];
                ParameterMessage param_msg = new ParameterMessage("BaudRate", new ValueMessage(cValue, value_options), 
                                                            new ValueMessage(cUnit, unit_options));
                param_msgs[0] = param_msg;
                
                Enums.eStatus es = myEval.getBoard().getMCUComm().getPCComms().
                        get(Enums.ePCInterface.UART.toString()).SetConfig(param_msgs);
                if (es.ordinal()<= Enums.eStatus.FAILURE.ordinal()) {
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                } 
                else
                {
                    unit = cUnit; 
                    value = cValue;                  
                    return CommonDefs.RETURN_VALUE.NORMAL;
                }
                
            }

            @Override
            public void regOKActionPerformed() { }
            @Override
            public void command_read_all() { }
                           
            public BaudRate(String name)
            {
                parameter_name = name;
                unit_options = Enums.eBaudRate.toStringArray();
                unit = Enums.eBaudRate.bps.toString();
                // Default before any read: a single option, with value set to that option.
                value_options = new Integer[]{115200};
                value = value_options[0];
                type = Data_Type.RW;
                group = Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled = false;
            }
        }  
        String strSelectPort = "Select Port";  
        String strBaudRate = "Baud Rate";  
        int channelNumber = -1;  
        public void setChannelNumber(int id) {channelNumber = id;}

        /**
         * The read and write commands map to the shared read and write callbacks. The port goes in
         * column 0 and the baud rate in column 1.
         */
        public ConfigureCOMPort(String name)
        {
           super(name);
           
           feature_type = Data_Type.RO;
           feature_group = Data_Group.Public;
           isMonitorSupported = false;
           
           parameter_map = new HashMap<String, IFParameterDef>()
                   {{
                       put(strSelectPort, new SelectPort(strSelectPort));
                       put(strBaudRate, new BaudRate(strBaudRate));
                   }};
           
           command_list = new ArrayList<>();
           command_list.add(GUICommonStrings.Feature_Command_Read);
           command_list.add(GUICommonStrings.Feature_Command_Write);
           
           commandCallback_map= new HashMap<>();
           commandCallback_map.put(GUICommonStrings.Feature_Command_Read, readCommand);    
           commandCallback_map.put(GUICommonStrings.Feature_Command_Write, writeCommand);  
           
            setIsGridPosAvailable(true);
            setGridDimension(1, 2);
            parameter_map.get(strSelectPort).setGridPosition(0, 0);
            parameter_map.get(strBaudRate).setGridPosition(0, 1);
                 
        }
    }
    
    
    /**
     * Shows the firmware version and build time, both read-only parameters filled in by the read
     * command.
     */
    public class SWInfo extends IFFeatureDef {
                 
        ReadCommand readCommand = new ReadCommand();
        
        class ReadCommand extends Command
        {
            class ReadCallback implements CommandCallback
            {
                /**
                 * Sends GetFWVersion over UART and splits the reply at the first "-" into version
                 * and build time. It returns the full reply string on success, or EXCEPTION when
                 * the command fails. The panel refresh is skipped when there is no panel or a GUI
                 * update is running.
                 */
                @Override
                public Object runCallback(Object obj)
                {    
                    String FWVer = null;
                    
                    ISL73141VoltageMonitorMCUComm va41620_comm = (ISL73141VoltageMonitorMCUComm)myEval.getBoard().getMCUComm();
                    Enums.eStatus es = va41620_comm.getPCComms().
                            get(Enums.ePCInterface.UART.toString()).Command(
                            "GetFWVersion", null, null, null);
                    if (es == Enums.eStatus.SUCCESS)
                    {
                        FWVer = (String)es.GetResult();
                                    
                        if (FWVer != null) {
                            // With limit 2 the split gives at most two parts: "A-B-C" becomes "A"
                            // and "B-C". A reply with no "-" sets only the version and leaves the
                            // build time as it was.
                            String[] ss = FWVer.split("-", 2); // Break apart the combined version info (include also the date)
                            if ((ss != null) && (ss.length > 0))
                             parameter_map.get(strFWVersion).setValue(ss[0]);
                            if ((ss != null) && (ss.length > 1))
                             parameter_map.get(strFWBuiltTime).setValue(ss[1]);                                       
                            
                            if ((currentFeature.getMyPanel() != null) 
                                    && (!currentFeature.getIsOnGUIUpdate())) {
                                currentFeature.getMyPanel().updateView(false);
                                currentFeature.getMyPanel().validate();
                                currentFeature.getMyPanel().repaint();
                            }
                        }

                        return FWVer;
                    } else
                        return CommonDefs.RETURN_VALUE.EXCEPTION;
                }
            }; 
            
            public ReadCommand()
            {
                command_name = GUICommonStrings.Feature_Command_Read;
                command_callback = new ReadCallback();
            }
        }        
   
        class FWVersion extends IFParameterDef
        {
            @Override
            public Object read_parameter(String cUnit)
            {  
                return value;
            }

            /**
             * Firmware info is read-only, so every write is refused with EXCEPTION.
             */
            @Override
            public int write_parameter(Object cValue, String cUnit)
            {
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

            @Override
            public void regOKActionPerformed() { }
            @Override
            public void command_read_all() { }
                           
            public FWVersion(String name)
            {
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
        
        class FWBuiltTime extends IFParameterDef
        {
            @Override
            public Object read_parameter(String cUnit)
            {  
                return value;
            }

            @Override
            public int write_parameter(Object cValue, String cUnit)
            {
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

            @Override
            public void regOKActionPerformed() { }
            @Override
            public void command_read_all() { }
                           
            public FWBuiltTime(String name)
            {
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
        String strFWBuiltTime = "FW Built Time";   
        int channelNumber = -1;         
        
        public void setChannelNumber(int id) {channelNumber = id;}
        
        public SWInfo(String name)
        {
           super(name);
           
           feature_type = Data_Type.RO;
           feature_group = Data_Group.Public;
           isMonitorSupported = false;
           
           parameter_map = new HashMap<String, IFParameterDef>()
                   {{
                       put(strFWVersion, new FWVersion(strFWVersion));
                       put(strFWBuiltTime, new FWBuiltTime(strFWBuiltTime));
                   }};
           
           command_list = new ArrayList<>();
           command_list.add(GUICommonStrings.Feature_Command_Read); 
           
           commandCallback_map= new HashMap<>();
           commandCallback_map.put(GUICommonStrings.Feature_Command_Read, readCommand);  
           
            setIsGridPosAvailable(true);
            setGridDimension(1, 2);
            parameter_map.get(strFWVersion).setGridPosition(0, 0);
            parameter_map.get(strFWBuiltTime).setGridPosition(0, 1);          
        }
    }
 

    /**
     * One switch that drives the power_KILL pin. After a read, the block diagram panel is
     * refreshed.
     */
    public class PowerKillIn extends IFFeatureDef {
        
       public String str_KillSwitch = "Power Input/KillIn Switch";
     
       ReadCommand  readCommand= new ReadCommand();
        class ReadCommand extends Command
        {
            class ReadCallback implements CommandCallback
            {
                @Override
                public Object runCallback(Object obj)
                {
                    // The shared read's result is returned unchanged. The diagram refresh is
                    // skipped when there is no block diagram panel or a GUI update is running.
                    Object o = readRunCallback(obj);
                    
                    // Update block diagram if needed
                    if ((myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel() != null) &&
                        (!currentFeature.getIsOnGUIUpdate())) {
                        myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel().updateView();
                    }
                    
                    return o;
                }
            };
            
            public ReadCommand()
            {
                command_name = GUICommonStrings.Feature_Command_Read;
                command_callback = new ReadCallback();
            }
        }        
        
        WriteCommand  writeCommand= new WriteCommand();
        class WriteCommand extends Command
        {
            class WriteCallback implements CommandCallback
            {
                @Override
                public Object runCallback(Object obj)
                {
                    return writeRunCallback(obj);
                }
            };
            
            public WriteCommand()
            {
                command_name = GUICommonStrings.Feature_Command_Write;
                command_callback = new WriteCallback();
            }
        } 
        
        class KillSwitch extends IFParameterDef
        {
            /**
             * Reads the pin on each call. High reads as OFF and any other state as ON, compared
             * through toString.
             */
            @Override
            public Object read_parameter(String cUnit)
            {
                PinDef.Pin_State pin_sw = myPinCtrl.getIFDevice(GUICommonStrings.ISL73141VoltageMonitorSwitch).getPinAccess().read_pin_state(myPinCtrl.getPinNames().power_KILL);                            
                value = pin_sw.toString().equals(PinDef.Pin_State.High.toString()) ? Enums.eSwitch.OFF.toString() : Enums.eSwitch.ON.toString();
                
                return value;
            }

            /**
             * OFF maps to High and every other string to Low. value is updated only when the pin
             * write returns NORMAL; otherwise the pin status is returned and value is kept.
             */
            @Override
            public int write_parameter(Object cValue, String cUnit)
            {
                PinDef.Pin_State pin_sw = ((String)cValue).equals(Enums.eSwitch.OFF.toString()) ? PinDef.Pin_State.High : PinDef.Pin_State.Low;
                int rv = myPinCtrl.getIFDevice(GUICommonStrings.ISL73141VoltageMonitorSwitch).getPinAccess().write_pin_state(myPinCtrl.getPinNames().power_KILL, pin_sw);
                if (rv != CommonDefs.RETURN_VALUE.NORMAL) {
                    return rv;
                }      
                value = pin_sw == PinDef.Pin_State.High ? Enums.eSwitch.OFF.toString() : Enums.eSwitch.ON.toString();
                return rv;
            }

            @Override
            public void regOKActionPerformed() { }
            @Override
            public void command_read_all() { }

            /**
             * Shows ON until the first read, whatever state the pin is actually in.
             */
            public KillSwitch(String name)
            {
             
                parameter_name = name;
                value_options = Enums.eSwitch.ToStrings();
                value = Enums.eSwitch.ON.toString();
                unit_options = null;
                unit = null;
                type = Data_Type.RW;
                group = Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled = false;
            }
        }      
        
        String strKillInSwitch = "Power Input";        
        
        public PowerKillIn(String name)
        {
           super(name);
           
           feature_type = Data_Type.RO;
           feature_group = Data_Group.Public;
           isMonitorSupported = false;
           
           parameter_map = new HashMap<String, IFParameterDef>() {{
               put(strKillInSwitch, new KillSwitch(strKillInSwitch));
           }};
                             
            command_list = new ArrayList<>();
            command_list.add(GUICommonStrings.Feature_Command_Read);
            command_list.add(GUICommonStrings.Feature_Command_Write);
            
            commandCallback_map = new HashMap<>();
            commandCallback_map.put(GUICommonStrings.Feature_Command_Read, readCommand);
            commandCallback_map.put(GUICommonStrings.Feature_Command_Write, writeCommand);            
        }
    } 
    
    /**
     * Firmware update: choose a .bin file, send it with UpdateFirmware, then read the version
     * back. bin_file is shared state: the file command sets it, and the update command refuses to
     * run while it is null.
     */
    public class FWUpdate extends IFFeatureDef {
          
        File bin_file = null;
        
        final String STR_FWUPDATE_READ = "Read FW Ver";
        final String STR_FWUPDATE_UPDATE = "Update FW";
        final String STR_FWUPDATE_FILE = "Select File";
                
        ReadCommand readCommand = new ReadCommand();
        class ReadCommand extends Command
        {
            class ReadCallback implements CommandCallback
            {
                /**
                 * Returns NORMAL whenever GetFWVersion succeeds, even if its result is null, which
                 * only posts an error; it returns EXCEPTION when the command fails. A non-null
                 * version is stored and the panel refreshed.
                 */
                @Override
                public Object runCallback(Object obj)
                {
                    ISL73141VoltageMonitorMCUComm va41620_comm = (ISL73141VoltageMonitorMCUComm)myEval.getBoard().getMCUComm();
                    String FWVer = null;
                    
                    Enums.eStatus  es = va41620_comm.getPCComms().
                            get(Enums.ePCInterface.UART.toString()).Command(
                            "GetFWVersion", null, null, null);
                    if (es == Enums.eStatus.SUCCESS)
                    {
                        FWVer = (String)es.GetResult();
                        if (FWVer != null) {
                            parameter_map.get(strFWVersion).setValue((String)es.GetResult());      
                            if ((currentFeature.getMyPanel() != null) 
                                    && (!currentFeature.getIsOnGUIUpdate()))
                            {
                                currentFeature.getMyPanel().updateView(false);
                                currentFeature.getMyPanel().validate();
                                currentFeature.getMyPanel().repaint();
                            }
                        }
                        else
                            Util.errMsg("Failed in reading FW version!");
                        

                        return CommonDefs.RETURN_VALUE.NORMAL;
                    } else
                        return CommonDefs.RETURN_VALUE.EXCEPTION;
                }
            }; 
            
            public ReadCommand()
            {
                command_name = STR_FWUPDATE_READ;
                command_callback = new ReadCallback();
            }
        }        
          
        FileCommand fileCommand = new FileCommand();
        class FileCommand extends Command
        {
            class FileCallback implements CommandCallback
            {
                @Override
                public Object runCallback(Object obj)
                {
                    // Ignore file name
                    bin_file = Files.SelectFile(null, 
                         true,
                         null,
                         new FileNameExtensionFilter(String.format("%s (*%s)", ".bin File", ".bin"), "BIN"));
                    // The chooser result is assigned before the check, so cancelling clears any
                    // earlier selection and returns EXCEPTION.
                    if (bin_file == null) return CommonDefs.RETURN_VALUE.EXCEPTION;
                    
                    // Update the file name display
                    String fName = bin_file.getAbsolutePath();
                    // The absolute path is shown in the read-only File Name parameter.
                    parameter_map.get(strFileName).setValue(fName);       
                        
                    if ((currentFeature.getMyPanel() != null) 
                            && (!currentFeature.getIsOnGUIUpdate()))
                    {
                        currentFeature.getMyPanel().updateView(false);
                        currentFeature.getMyPanel().validate();
                        currentFeature.getMyPanel().repaint();
                    }

                    return CommonDefs.RETURN_VALUE.NORMAL;
                }
            }; 
            
            public FileCommand()
            {
                command_name = STR_FWUPDATE_FILE;
                command_callback = new FileCallback();
            }
        } 
        
        UpdateCommand updateCommand = new UpdateCommand();
        class UpdateCommand extends Command
        {
            class UpdateCallback implements CommandCallback
            {
                @Override
                public Object runCallback(Object obj)
                {
                    // Updating needs a selected file; without one, a warning dialog is shown and
                    // EXCEPTION is returned.
                    if (bin_file == null) {
                        JOptionPane.showMessageDialog(null,
                            "No FW image selected. Please select file first!",
                            "Warning Message",
                            JOptionPane.WARNING_MESSAGE);

                        return CommonDefs.RETURN_VALUE.EXCEPTION;
                    }
                    
                    ISL73141VoltageMonitorMCUComm va41620_comm = (ISL73141VoltageMonitorMCUComm)myEval.getBoard().getMCUComm();
                    // The chosen File itself travels in a "BinFile" parameter message to the UART
                    // UpdateFirmware command.
                    Enums.eStatus status = va41620_comm.getPCComms().
                            get(Enums.ePCInterface.UART.toString()).Command(
                            "UpdateFirmware", null, 
                            new ParameterMessage [] {
                                    new ParameterMessage("BinFile", new ValueMessage(bin_file, null), null)
                            }, null);
                    if (status == Enums.eStatus.SUCCESS)
                    {
                        // After a successful update, the code pauses with Util.sleep(2000) before
                        // asking for the version again.
                        Util.sleep(2000);
                        
                        String FWVer = null;

                        Enums.eStatus  es = va41620_comm.getPCComms().
                                get(Enums.ePCInterface.UART.toString()).Command(
                                "GetFWVersion", null, null, null);
                        // If the version read fails after a successful update, EXCEPTION is
                        // returned without the completion dialog.
                        if (es == Enums.eStatus.SUCCESS)
                        {
                            FWVer = (String)es.GetResult();
                            if (FWVer != null) {
                                parameter_map.get(strFWVersion).setValue(FWVer);      
                                if ((currentFeature.getMyPanel() != null) 
                                        && (!currentFeature.getIsOnGUIUpdate()))
                                {
                                    currentFeature.getMyPanel().updateView(false);
                                    currentFeature.getMyPanel().validate();
                                    currentFeature.getMyPanel().repaint();
                                }
                            }
                            else
                                Util.errMsg("Failed in reading FW version!");

                            JOptionPane.showMessageDialog(null,
                                    "FW update completed! Please close GUI and reopen it.",
                                    "Warning Message",
                                    JOptionPane.WARNING_MESSAGE);
                            return CommonDefs.RETURN_VALUE.NORMAL;
                        } else {
                            return CommonDefs.RETURN_VALUE.EXCEPTION;
                        }
                    } else {                      
                        // A failed update shows a warning and returns EXCEPTION. The version is
                        // not read.
                        JOptionPane.showMessageDialog(null,
                            "FW update failed! Please close GUI and reopen it.",
                            "Warning Message",
                            JOptionPane.WARNING_MESSAGE);
                        return CommonDefs.RETURN_VALUE.EXCEPTION;            
                    }
                }
            }; 
            
            public UpdateCommand()
            {
                command_name = STR_FWUPDATE_UPDATE;
                command_callback = new UpdateCallback();
            }
        }
                 
        /**
         * Read-only display of the chosen file path; writes are refused with EXCEPTION.
         */
        class FileName extends IFParameterDef
        {
            @Override
            public Object read_parameter(String cUnit)
            {  
                return value;
            }

            @Override
            public int write_parameter(Object cValue, String cUnit)
            {
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

            @Override
            public void regOKActionPerformed() { }
            @Override
            public void command_read_all() { }
                           
            public FileName(String name)
            {
                parameter_name = name;
                value = "";
                value_options = null;
                type = Data_Type.RO;
                group = Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled = false;
            }
        }  
        
        class FWVersion extends IFParameterDef
        {
            @Override
            public Object read_parameter(String cUnit)
            {  
                return value;
            }

            @Override
            public int write_parameter(Object cValue, String cUnit)
            {
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

            @Override
            public void regOKActionPerformed() { }
            @Override
            public void command_read_all() { }
                           
            public FWVersion(String name)
            {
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
        
        /**
         * The command names are this feature's own labels rather than the common read and write
         * names. Each maps to its callback in commandCallback_map.
         */
        public FWUpdate(String name) {
           super(name);
           
           feature_type = Data_Type.RO;
           feature_group = Data_Group.Public;
           isMonitorSupported = false;
           
           parameter_map = new HashMap<String, IFParameterDef>()
                   {{
                       put(strFileName, new FileName(strFileName));
                       put(strFWVersion, new FWVersion(strFWVersion));
                   }};
           
           command_list = new ArrayList<>();
           command_list.add(STR_FWUPDATE_READ);
           command_list.add(STR_FWUPDATE_UPDATE);
           command_list.add(STR_FWUPDATE_FILE);
           
           commandCallback_map= new HashMap<>();
           commandCallback_map.put(STR_FWUPDATE_READ, readCommand);
           commandCallback_map.put(STR_FWUPDATE_FILE, fileCommand);
           commandCallback_map.put(STR_FWUPDATE_UPDATE, updateCommand);           
           
           // Display
            setIsGridPosAvailable(true);
            setGridDimension(1, 2);
            parameter_map.get(strFileName).setGridPosition(0, 0);
            parameter_map.get(strFWVersion).setGridPosition(0, 1);            
        }
    }

    /**
     * Sets the feature list by licence code: free_eval shows only the voltage monitor,
     * internal_eval adds the selector, and any other code keeps the current list. The command list
     * is reset to the same three entries on every call. It dereferences the properties, so it must
     * run after they exist.
     */
    @Override
    public void updateLicCode() {
        if (myEval.getGlobalSettings().getLicCode().equals(GlobalSettings.free_eval))
            ISL73141VoltageMonitorFeatureProperties.setFeatureNames(new String[]{
                GUICommonStrings.ISL73141VoltMonitor_Volt_Monitor
            });
        else if (myEval.getGlobalSettings().getLicCode().equals(GlobalSettings.internal_eval))
            ISL73141VoltageMonitorFeatureProperties.setFeatureNames(new String[]{
                GUICommonStrings.ISL73141VoltMonitor_Volt_Monitor,
                GUICommonStrings.ISL73141VoltMonitor_Volt_Select
            });    

        ISL73141VoltageMonitorFeatureProperties.setCommandNames(new String[]{
                GUICommonStrings.ISL73141VoltMonitor_SelectPort,
                GUICommonStrings.ISL73141VoltMonitor_SWInfo,
                GUICommonStrings.Vorago_FW_Update
        });        
    }
    
    /**
     * Order matters here. myEval and myPinCtrl come first, then Feature_Map with its inner
     * features, then the properties, which default to both voltage features. Next comes
     * voltage_pos_map, whose keys are read from the monitor instance's rail strings. updateLicCode
     * runs last, because it uses the properties.
     */
    public ISL73141VoltageMonitorFeatureCtrlIF(ISL73141VoltageMonitorEval cEval) {
        myEval = cEval;
        // The pin-control interface is cast to the concrete type, so myEval must supply that type.
        myPinCtrl = (ISL73141VoltageMonitorPinCtrlIF)myEval.getPinControlIF();
        
        Feature_Map = new HashMap<String, IFFeatureDef>() {
            {put(GUICommonStrings.ISL73141VoltMonitor_Volt_Monitor,           new VoltageMonitor(GUICommonStrings.ISL73141VoltMonitor_Volt_Monitor));
             put(GUICommonStrings.ISL73141VoltMonitor_Volt_Select,            new SelectVoltage(GUICommonStrings.ISL73141VoltMonitor_Volt_Select));
             put(GUICommonStrings.ISL73141VoltMonitor_SelectPort,             new ConfigureCOMPort(GUICommonStrings.ISL73141VoltMonitor_SelectPort));
             put(GUICommonStrings.ISL73141VoltMonitor_SWInfo,                 new SWInfo(GUICommonStrings.ISL73141VoltMonitor_SWInfo));
             put(GUICommonStrings.Vorago_FW_Update,                           new FWUpdate(GUICommonStrings.Vorago_FW_Update));
            }
        };
        
        // Features and commands are listed without grid positions, so the properties' defaults
        // apply until updateLicCode trims them.
        ISL73141VoltageMonitorFeatureProperties = new FeatureProperties() {
            {                 
                setFeatureNames(new String[] {
                    GUICommonStrings.ISL73141VoltMonitor_Volt_Monitor,
                    GUICommonStrings.ISL73141VoltMonitor_Volt_Select
                });
                
                setCommandNames(new String[] {
                    GUICommonStrings.ISL73141VoltMonitor_SelectPort,
                    GUICommonStrings.ISL73141VoltMonitor_SWInfo,
                    GUICommonStrings.Vorago_FW_Update
                });
                
                setIsFeatureGridPosAvailable(false);
                setIsCommandGridPosAvailable(false);
            }
        };

        // Label positions all sit at x ratio 0.630, with y running from 0.270 to 0.810. Only these
        // 12 rails are painted on the diagram.
        voltage_pos_map = new HashMap<>();
        voltage_pos_map.put(((VoltageMonitor)Feature_Map.get(GUICommonStrings.ISL73141VoltMonitor_Volt_Monitor)).STR_ISL73007_VCCO_50X,      new CommonDefs.PointDouble(0.630,  0.270));
        voltage_pos_map.put(((VoltageMonitor)Feature_Map.get(GUICommonStrings.ISL73141VoltMonitor_Volt_Monitor)).STR_ISL73007_VCCO_XPIO,     new CommonDefs.PointDouble(0.630,  0.310));
        voltage_pos_map.put(((VoltageMonitor)Feature_Map.get(GUICommonStrings.ISL73141VoltMonitor_Volt_Monitor)).STR_ISL73007_VCC_PSFP,      new CommonDefs.PointDouble(0.630,  0.360));
        voltage_pos_map.put(((VoltageMonitor)Feature_Map.get(GUICommonStrings.ISL73141VoltMonitor_Volt_Monitor)).STR_ISL70001A_VCC_SOC_IO,  new CommonDefs.PointDouble(0.630,  0.410));
        voltage_pos_map.put(((VoltageMonitor)Feature_Map.get(GUICommonStrings.ISL73141VoltMonitor_Volt_Monitor)).STR_ISL73007_VCC_PMC,      new CommonDefs.PointDouble(0.630,  0.460));
        voltage_pos_map.put(((VoltageMonitor)Feature_Map.get(GUICommonStrings.ISL73141VoltMonitor_Volt_Monitor)).STR_ISL73007_VCC_PSLP,     new CommonDefs.PointDouble(0.630,  0.500));
        voltage_pos_map.put(((VoltageMonitor)Feature_Map.get(GUICommonStrings.ISL73141VoltMonitor_Volt_Monitor)).STR_ISL73847_VCCINT,       new CommonDefs.PointDouble(0.630,  0.570));
        voltage_pos_map.put(((VoltageMonitor)Feature_Map.get(GUICommonStrings.ISL73141VoltMonitor_Volt_Monitor)).STR_ISL70001A_VCCAUX,      new CommonDefs.PointDouble(0.630,  0.630));
        voltage_pos_map.put(((VoltageMonitor)Feature_Map.get(GUICommonStrings.ISL73141VoltMonitor_Volt_Monitor)).STR_ISL73007_VCCAUX_PMC,  new CommonDefs.PointDouble(0.630,  0.690));
        voltage_pos_map.put(((VoltageMonitor)Feature_Map.get(GUICommonStrings.ISL73141VoltMonitor_Volt_Monitor)).STR_ISL73007_GTY_AVCC,     new CommonDefs.PointDouble(0.630,  0.730));
        voltage_pos_map.put(((VoltageMonitor)Feature_Map.get(GUICommonStrings.ISL73141VoltMonitor_Volt_Monitor)).STR_ISL73007_GTY_AVCCAUX, new CommonDefs.PointDouble(0.630,  0.770));
        voltage_pos_map.put(((VoltageMonitor)Feature_Map.get(GUICommonStrings.ISL73141VoltMonitor_Volt_Monitor)).STR_ISL73007_GTY_AVTT,     new CommonDefs.PointDouble(0.630,  0.810));
                
        // Applies the licence code to the freshly built properties.
        updateLicCode();
    }  
}
