/*
 * Holds the editable GUI settings for one device evaluation, split into monitor, device and
 * recording groups, plus a few display options. Each group is an inner class built in the
 * constructor. It keeps its settings as ParameterMessage objects and exposes them through
 * name-keyed maps whose entries are those same objects, so a file mode changed through the
 * recording map is the one openFile later reads. updateDeviceParameters changes device settings in
 * bulk by copying values from incoming messages into matching entries. The recording group also
 * owns the record file and its writer, and the monitor and recording groups can each ask the
 * monitor panel whether monitoring is running.
 */
package fenviRa.GUI;

import PeldaLor.Common.Enums;
import PeldaLor.Message.ParameterMessage;
import PeldaLor.Message.ValueMessage;

import fenviRa.CommonDefs;
import fenviRa.Util;
import fenviRa.devices.DeviceEval;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class GUIParameters {
    /**
     * Used only to reach the monitor panel in the groups' getIsMonitorOn; when null, those checks
     * return false.
     */
    DeviceEval deviceEval = null;
    boolean isSimMode = false;
    MonitorGUIParameters monitorGUIParameters = null;
    DeviceGUIParameters deviceGUIParameters = null;
    RecordingGUIParameters recordingGUIParameters = null;
    
    protected ArrayList<String> TimePerfParaList = null;
    
    protected boolean isInfoDisplayOnMonitor = false;
    /**
     * Fixed at 0.3, with no setter here.
     */
    protected double blockDiagramPercentage = 0.3;
    public double getBDiagramPercent(){ return blockDiagramPercentage;}
    public boolean getIsInfoDisplayOnMonitor() { return isInfoDisplayOnMonitor; }
    public void setIsInfoDisplayOnMonitor(boolean b) { isInfoDisplayOnMonitor = b; }
    
    /**
     * Builds the default list of five statistic names on first use. The stored list itself is
     * returned, so callers that change it change the stored list. Setting null through the setter
     * brings the defaults back on the next call.
     */
    public ArrayList<String> getTimePerfParaList() {
        if(TimePerfParaList==null){
            TimePerfParaList = new ArrayList<String>(Arrays.asList("Mean", "RMS", "Min", "Max", "Range"));
        }
        return TimePerfParaList;
    }
    
    public void setTimePerfParaList(ArrayList<String> al){
        TimePerfParaList = al;
    }
    
    public boolean getIsSimMode(){
        return isSimMode;
    }
    
    public void setIsSimMode(boolean isSim) {
        isSimMode = isSim;
    }

    /**
     * Returns NORMAL without changing anything.
     */
    public int updateMonitorParameters() {
        return CommonDefs.RETURN_VALUE.NORMAL;
    }

    /**
     * Returns EXCEPTION only when the device group is null; otherwise passes on the group's
     * result.
     */
    public int updateDeviceParameters(ParameterMessage[] paraMsgs) {
        if (deviceGUIParameters != null) {
            return deviceGUIParameters.updateParameters(paraMsgs);
        }
        return CommonDefs.RETURN_VALUE.EXCEPTION;
    }

    public RecordingGUIParameters getRecordingGUIParameters() {
        return recordingGUIParameters;
    }
    
    /**
     * Recording-to-file settings, plus the open file's writer and a flag telling whether it is
     * closed.
     */
    public class RecordingGUIParameters{  
        boolean isFileClosed = true;
        BufferedWriter fileWR = null;
        File file = null;
        
        public boolean getIsFileClosed() {
            return isFileClosed;
        }
        
        public File getRecordFile() {
            return file;
        }

        public void setRecordFile(File f) {
            file = f;
        }
        
        public BufferedWriter getBufferedWriter() {
            return fileWR;
        }

        public void setBufferedWriter(BufferedWriter bw) {
            fileWR = bw;
        }

        /**
         * The append test checks whether the file mode's value text contains the Append name; the
         * mode starts as Overwrite, so by default the file is truncated. If no file is set or the
         * writer cannot be created, it returns FAILURE and leaves the flag as it was. On success
         * the flag becomes false.
         */
        public Enums.eStatus openFile() {
            if (file != null) {
                try {
                    // append only when the record file mode is set to Append
                    FileWriter fw = new FileWriter(file, Rec_File_mode.Data.getValue().toString().contains(CommonDefs.eFileMode.Append.toString()));
                    fileWR = new BufferedWriter(fw);
                    isFileClosed = false;
                } catch (Exception e) {
                    Util.errMsg("Error accessing file: " + e.getMessage() + "\n");
                    return Enums.eStatus.FAILURE;
                }
            } else {
                return Enums.eStatus.FAILURE;
            }
            return Enums.eStatus.SUCCESS;
        }

        /**
         * The flag turns true only after close succeeds. With no writer, or when close throws, the
         * flag keeps its value and the error is reported rather than thrown. The writer reference
         * is kept after closing.
         */
        public void closeFile() {
            try {
                if (fileWR != null) {
                    fileWR.close();
                    isFileClosed = true;
                }
            } catch (Exception e) {
                Util.errMsg("Failed in closing reocording file: " + e.toString());
            }
        }
         
        Map<String, ParameterMessage> Additional_Record_Setters = null;
        Map<String, ParameterMessage> CommonParameters = null;
        /**
         * Defaults: file mode Overwrite, time stamps disabled, capture size 2048, and a time limit
         * of 0 in minutes. Each first constructor argument matches the key it is stored under in
         * CommonParameters.
         */
        ParameterMessage Rec_File_mode = new ParameterMessage("RecFileMode", new ValueMessage(CommonDefs.eFileMode.Overwrite.toString(), CommonDefs.eFileMode.Overwrite.toStringArray()), null);
        ParameterMessage Rec_Time_Stamp = new ParameterMessage("RecTimeStamp", new ValueMessage(CommonDefs.eEnable.Disabled.toString(), CommonDefs.eEnable.Disabled.toStringArray()), null);
        ParameterMessage Sample_Limit = new ParameterMessage("CaptureSize", new ValueMessage(Integer.valueOf(2048), null), null);
        ParameterMessage Time_Limit = new ParameterMessage("TimeLimit", new ValueMessage(Double.valueOf(0), null), 
                new ValueMessage(CommonDefs.eTimePeriod.Minutes, CommonDefs.eTimePeriod.Minutes.toStringArray()));
        
        public Map<String, ParameterMessage> getAdditionalRecSettings() {
            return Additional_Record_Setters;
        }

        public void setAdditionalRecSettings(Map<String, ParameterMessage> pms) {
            Additional_Record_Setters = pms;
        }

        public Map<String, ParameterMessage> getCommonParameters() {
            return CommonParameters;
        }
        
        /**
         * Walks from deviceEval to its global settings, navigator GUI and monitor panel; returns
         * false when deviceEval or the panel is null.
         */
        public boolean getIsMonitorOn()
        {
            if (deviceEval != null) {
                MonitorPanel mPanel = deviceEval.getGlobalSettings().getNavigatorGUI().getMonitorPanel();
                if (mPanel != null) {
                    return mPanel.getIsMonitorOnGoing();
                }
            }
            return false;
        
        }
        
        /**
         * Field initializers run before this body, so the messages above already exist when the
         * map, an anonymous HashMap subclass filled in its initializer block, stores them.
         */
        public RecordingGUIParameters(){            
            CommonParameters = new HashMap<String, ParameterMessage>(){
            {put("RecFileMode", Rec_File_mode);
             put("RecTimeStamp", Rec_Time_Stamp);
             put("TimeLimit", Time_Limit);
             put("CaptureSize", Sample_Limit);
             }};     
            
        }
    }

    public MonitorGUIParameters getMonitorGUIParameters() {
        return monitorGUIParameters;
    }
    
    /**
     * Monitoring settings. These objects are separate from the recording group's even where the
     * names match, such as CaptureSize and TimeLimit, so changing one group leaves the other
     * alone.
     */
    public class MonitorGUIParameters{  
        Map<String, ParameterMessage> Additional_Monitor_Setters = null;
        Map<String, ParameterMessage> CommonParameters = null;
        /**
         * Defaults: a 2048-sample plot window, updates every 0.5 seconds, and Continuous as the
         * only capture mode offered. Auto fitting is on, with 20 for both the top and bottom
         * margins, and window size rounding is on. Capture size and time limit have the same
         * defaults as recording.
         */
        ParameterMessage Plot_Win_Size = new ParameterMessage("PlotWindowSize", new ValueMessage(Integer.valueOf(2048), null), null);
        ParameterMessage Monitor_Update_Interval = new ParameterMessage("MonitorUpdateInterval", 
                new ValueMessage(Double.valueOf(0.5), null), new ValueMessage(CommonDefs.eTimePeriod.Seconds, null));
        ParameterMessage Capture_Mode = new ParameterMessage("CaptureMode", new ValueMessage(CommonDefs.eCaptureMode.Continuous.toString(), 
                new String[]{CommonDefs.eCaptureMode.Continuous.toString()} ), null);
        ParameterMessage Auto_Data_Fitting = new ParameterMessage("AutoDataFitting", new ValueMessage(Boolean.valueOf(true), null), null);
        ParameterMessage Fitting_TOP_Margin = new ParameterMessage("FittingTopMargin", new ValueMessage(Double.valueOf(20), null), null);
        ParameterMessage Fitting_Bottom_Margin = new ParameterMessage("FittingBottomMargin", new ValueMessage(Double.valueOf(20), null), null);
        ParameterMessage Win_Size_Rounding = new ParameterMessage("WinSizeRounding", new ValueMessage(Boolean.valueOf(true), null), null);
        ParameterMessage Sample_Limit = new ParameterMessage("CaptureSize", new ValueMessage(Integer.valueOf(2048), null), null);
        ParameterMessage Time_Limit = new ParameterMessage("TimeLimit", new ValueMessage(Double.valueOf(0), null), 
                new ValueMessage(CommonDefs.eTimePeriod.Minutes, CommonDefs.eTimePeriod.Minutes.toStringArray()));
        
        public Map<String, ParameterMessage> getAdditionalMonitorSettings() {
            return Additional_Monitor_Setters;
        }

        public void setAdditionalMonitorSettings(Map<String, ParameterMessage> pms) {
            Additional_Monitor_Setters = pms;
        }

        public Map<String, ParameterMessage> getCommonParameters() {
            return CommonParameters;
        }
        
        /**
         * Same lookup as the recording group's check.
         */
        public boolean getIsMonitorOn()
        {
            if (deviceEval != null) {
                MonitorPanel mPanel = deviceEval.getGlobalSettings().getNavigatorGUI().getMonitorPanel();
                if (mPanel != null) {
                    return mPanel.getIsMonitorOnGoing();
                }
            }
            return false;
        
        }
        
        /**
         * Stores each of the nine message fields under the name it was built with.
         */
        public MonitorGUIParameters(){            
            CommonParameters = new HashMap<String, ParameterMessage>(){
            {put("MonitorUpdateInterval", Monitor_Update_Interval);
             put("CaptureMode", Capture_Mode);
             put("WinSizeRounding", Win_Size_Rounding);
             put("AutoDataFitting", Auto_Data_Fitting);
             put("FittingTopMargin", Fitting_TOP_Margin); 
             put("FittingBottomMargin", Fitting_Bottom_Margin); 
             put("PlotWindowSize", Plot_Win_Size);  
             put("TimeLimit", Time_Limit);  
             put("CaptureSize", Sample_Limit);  
             }};     
            
        }
    }

    public DeviceGUIParameters getDeviceGUIParameters() {
        return deviceGUIParameters;
    }
    
    /**
     * Device settings and the last port status, which starts as SUCCESS.
     */
    public class DeviceGUIParameters{  
        Enums.eStatus port_status = Enums.eStatus.SUCCESS;
        public Enums.eStatus getPortStatus() { return port_status; }
        public void setPortStatus(Enums.eStatus es) { port_status = es; }
        
        /**
         * Starts null and has no setter here; updateParameters skips a null map.
         */
        Map<String, ParameterMessage> CommonParameters = null;
        Map<String, ParameterMessage> AdditionalParameters = null;  
        public Map<String, ParameterMessage> getAdditionalSettings() {  return AdditionalParameters; }
        public void setAdditionalSettings(Map<String, ParameterMessage> pms) {  AdditionalParameters = pms;  }
        
        /**
         * Each incoming message's target is looked up by name, first in the common map and then in
         * the additional map, so a name found in both updates only the common entry. The target's
         * Data and Unit become clone() of the incoming values, or null when those are null.
         * Unknown names are skipped and still give NORMAL; a null or empty array gives EXCEPTION.
         * Example: with no common map and additional settings holding "Gain", messages named
         * "Gain" and "Foo" update Gain, skip Foo and return NORMAL.
         */
        public int updateParameters(ParameterMessage[] paraMsgs){
            int rv = CommonDefs.RETURN_VALUE.NORMAL;
            if(paraMsgs!=null && paraMsgs.length > 0){
                    for(ParameterMessage paraMsg : paraMsgs){
                        ParameterMessage pMsg = null;
                        if(CommonParameters!=null && CommonParameters.containsKey(paraMsg.Name)){
                            pMsg = CommonParameters.get(paraMsg.Name);
                        }else if(AdditionalParameters!=null && AdditionalParameters.containsKey(paraMsg.Name)){
                            pMsg = AdditionalParameters.get(paraMsg.Name);
                        }                        
                        // unknown parameter: nothing to update
                        if(pMsg==null){ continue; }
                        
                        //TODO: need to check data type
                        if(paraMsg.Data!=null){ pMsg.Data = paraMsg.Data.clone(); }                        
                        else{ pMsg.Data = null; }
                        
                        if(paraMsg.Unit!=null){pMsg.Unit  = paraMsg.Unit.clone(); }                        
                        else{ pMsg.Unit = null; }                        
                    }
            }else{
                rv = CommonDefs.RETURN_VALUE.EXCEPTION;
            }            
            return rv;
        }
        
        public Map<String, ParameterMessage> getCommonParameters() {
            return CommonParameters;
        }
    }
    
    /**
     * Creates all three groups at once; their getIsMonitorOn checks read deviceEval from this
     * object.
     */
    public GUIParameters(DeviceEval devEval){
        deviceEval = devEval;
        
        monitorGUIParameters = new MonitorGUIParameters();
        deviceGUIParameters = new DeviceGUIParameters();
        recordingGUIParameters = new RecordingGUIParameters();
    }
}
