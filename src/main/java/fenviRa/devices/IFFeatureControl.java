/*
 * Defines the contract that a device's feature control offers to the GUI, together with four
 * nested holders: FeatureProperties lists a device's features, commands and grid layout;
 * Feature_Range stores a rectangle of the block diagram as ratios; IFFeatureDef describes one
 * feature with its parameters, commands, layout and state flags; IFParameterDef describes one
 * parameter. A point in the block diagram, given as ratios, is mapped to a feature name by
 * getFeatureNameUsingRatios, and getIFFeature resolves that name to its IFFeatureDef. Hardware
 * reads and writes arrive as ParameterMessage arrays in readRunCallback and writeRunCallback,
 * which dispatch each message by name to the matching IFParameterDef. The read, write and action
 * methods of IFParameterDef are defaults that return null or -1.
 */
package fenviRa.devices;

import PeldaLor.Message.ParameterMessage;

import fenviRa.CommonDefs;
import fenviRa.GUI.FeaturePanel;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Map;

public interface IFFeatureControl {

    /**
     * writeRunCallback checks this type per parameter and skips RO parameters.
     */
    public enum Data_Type {RO,WO,RW,NA};
    /**
     * Group tag read back through getFeatureGroup and getParameterGroup.
     */
    public enum Data_Group {Public,Internal, Deubg, NA};


    // return the feature properties
    FeatureProperties getFeatureControlProperties();
    // according to feature name, return the feature definition
    IFFeatureDef getIFFeature(String featureName);

    // pass the feature to get it's associated block diagram, the definition is different per device
    String getBlockDiagramFileName(Object feature);

    Image processBlockDiagramImage(String diagramFileName);

    // (x,y) point ratio in blockdiagram to check if it belongs to the range of a feature, then return the feature name.
    String getFeatureNameUsingRatios(double xRatio, double yRatio);

    // update the lic code for this device.
    // The current default lic code is 'free_eval'.
    // If different levels of features will be provided for the same device or different lic codes for different code, it needs to implement the method.
    void updateLicCode();

    /**
     * Plain holder with no validation; the arrays and Dimension objects are stored and returned by
     * reference.
     */
    static class FeatureProperties {
        String[] featureNames = null;
        String[] commandNames = null;

        /**
         * Tells layout code whether featureGridDimension and commandGridDimension are meaningful;
         * both flags start false.
         */
        boolean isFeatureGridPosAvailable = false;
        boolean isCommandGridPosAvailable = false;
        Dimension featureGridDimension = null;
        Dimension commandGridDimension = null;

        /**
         * Filled only through setInitFeature, which also flags the feature.
         */
        IFFeatureDef initFeature = null;

        public IFFeatureDef getInitFeature() {
            return initFeature;
        }

        /**
         * Flags the given feature as the init command as a side effect; a null argument throws
         * NullPointerException, and replacing the feature does not clear the flag on the one set
         * before.
         */
        public void setInitFeature(IFFeatureDef ife) {
            initFeature = ife;
            initFeature.setIsInitCommand(true);
        }

        public Dimension getFeatureGridDimension() {
            return featureGridDimension;
        }

        public void setFeatureGridDimension(Dimension d) {
            featureGridDimension = d;
        }

        public Dimension getCommandGridDimension() {
            return commandGridDimension;
        }

        public void setCommandGridDimension(Dimension d) {
            commandGridDimension = d;
        }

        public boolean getIsFeatureGridPosAvailable() {
            return isFeatureGridPosAvailable;
        }

        public void setIsFeatureGridPosAvailable(boolean b) {
            isFeatureGridPosAvailable = b;
        }

        public boolean getIsCommandGridPosAvailable() {
            return isCommandGridPosAvailable;
        }

        public void setIsCommandGridPosAvailable(boolean b) {
            isCommandGridPosAvailable = b;
        }

        public String[] getFeatureNames() {
            return featureNames;
        }

        public void setFeatureNames(String[] iStr) {
            featureNames = iStr;
        }

        public String[] getCommandNames() {
            return commandNames;
        }
        public void setCommandNames(String[] iStr) {
            commandNames = iStr;
        }
    }

    /*
          Feature Range in block diagram (ratio)
     */
    static class Feature_Range {
        /**
         * Bounds are ratios rather than pixels, matching the xRatio and yRatio that
         * getFeatureNameUsingRatios receives.
         */
        double x_lower_bound_in_ration;
        double x_higher_bound_in_ration;
        double y_lower_bound_in_ration;
        double y_higher_bound_in_ration;

        /**
         * Argument order is x low, x high, y low, y high; for example, (0.1, 0.4, 0.2, 0.6) gives
         * an x span of 0.1 to 0.4 and a y span of 0.2 to 0.6.
         */
        public Feature_Range(double xL, double xH, double yL, double yH) {
            x_lower_bound_in_ration = xL;
            x_higher_bound_in_ration = xH;
            y_lower_bound_in_ration = yL;
            y_higher_bound_in_ration = yH;
        }

        public double getXLowerBound() { return x_lower_bound_in_ration; }
        public double getYLowerBound() { return y_lower_bound_in_ration; }
        public double getXHigherBound() { return x_higher_bound_in_ration; }
        public double getYHigherBound() { return y_higher_bound_in_ration; }
    }

    /**
     * Describes one feature; subclasses override updateParameters, updateState and the two
     * callbacks to talk to the device.
     */
    static class IFFeatureDef {

        // feature properties
        protected boolean isInitCommand = false;

        /**
         * Of these capability flags, only isSelectSupported starts true.
         */
        protected boolean isMonitorSupported = false;
        protected boolean isPlotSupported = false;
        protected boolean isSelectSupported = true;
        protected boolean isExecutable = false;

        /**
         * Set once by the constructor; no setter exists in this class.
         */
        protected String feature_name = null;
        protected Data_Type feature_type;
        protected Data_Group feature_group;

        // parameter list to access this feature
        protected String[] orderedParaList = null;
        /**
         * Keyed by the parameter name that both callbacks match against ParameterMessage.Name; it
         * must be set before either callback gets a non-empty array, because each message is
         * looked up here.
         */
        protected Map<String, IFParameterDef> parameter_map = null;

        //Feature Range in block diagram (ratio)
        Feature_Range range_in_diagram;

        // grid
        protected Point gridPosition = null;
        protected Dimension gridDimension = null;

        // commands
        protected ArrayList<String> command_list = null;
        /**
         * Handed out as is by getCommandCallbacks; this class never fills it.
         */
        protected Map<String, Command> commandCallback_map = null;

        // toggle to setup grid positions of the contained UI items
        protected boolean isGridPosAvailable = false;

        // commands help
        String helpMsg = null;
        // iRAD Command start, end help message
        String startMsg = null;
        String endMsg = null;

        // flag to indicate this feature is under RunningMode.Read
        protected boolean isOnRead = false;
        /**
         * Like isOnRead, a state flag that this class only stores and reports; callers set and
         * clear it around a GUI refresh.
         */
        protected boolean isOnGUIUpdate = false;

        // Set the itself as current feature for command feature reverse check
        protected IFFeatureDef currentFeature = null;

        // flag to control whether to update the data in the parameter buffer with the data read from hardware. Default is true.
        protected boolean isUpdateWithRead = true;

        // feature panel
        protected FeaturePanel myPanel = null;

        /**
         * When no order was set, it builds one from parameter_map's key set, so the order is
         * whatever the map iterates in, and caches it; later changes to parameter_map are not
         * reflected. If both are null it returns null.
         */
        public String[] getOrderedParaList() {
            if (orderedParaList == null && parameter_map != null) {
                orderedParaList = new String[parameter_map.size()];
                int ii =0;
                for (String pName : parameter_map.keySet()) {
                    orderedParaList[ii++] = pName;
                }
            }
            return orderedParaList;
        }

        /**
         * Setting null makes the next getOrderedParaList call rebuild the order from
         * parameter_map.
         */
        public void setOrderedParaList(String[] ol) {
            orderedParaList=ol;
        }

        public FeaturePanel getMyPanel() {
            return myPanel;
        }

        public void setMyPanel(FeaturePanel fp) {
            myPanel = fp;
        }

        public boolean getIsUpdateWithRead() {
            return isUpdateWithRead;
        }

        public void setIsUpdateWithRead(boolean iu) {
            isUpdateWithRead = iu;
        }

        public boolean getIsOnGUIUpdate() {
            return isOnGUIUpdate;
        }

        public void setIsOnGUIUpdate(boolean in) {
            isOnGUIUpdate = in;
        }

        public boolean getIsOnRead() {
            return isOnRead;
        }

        public void setIsOnRead(boolean in) {
            isOnRead = in;
        }

        // update parameters of this feature
        // by default, this function returns null to indicate this means the paramters of this feature
        // will display local caching data;
        // otherwise, should return the command name, which will need MCU communication to finish the update work,
        // then update the parameters based on the response to the command.
        public Object updateParameters() {
            return null;
        }

        // format of obj: ParameterMessage[] returned from PeldaLor after finishing the processing
        public Object readRunCallback(Object obj) {
            // Anything but a ParameterMessage array is ignored. Messages whose name has no entry
            // in the map are skipped, the unit is cast to String, and the result is always NORMAL
            // whatever read_parameter returns.
            if (obj instanceof ParameterMessage[]) {
                ParameterMessage[] paraMsgs = (ParameterMessage[])obj;
                for (int ii=0; ii< paraMsgs.length; ii++) {
                    IFParameterDef paraDef = parameter_map.get(paraMsgs[ii].Name);
                    if (paraDef != null) {
                        String unitValue = null;
                        if (paraMsgs[ii].Unit != null)
                            unitValue = (String) paraMsgs[ii].Unit.getValue();
                        paraDef.read_parameter(unitValue);
                    }
                }
            }
            return CommonDefs.RETURN_VALUE.NORMAL;
        }

        /**
         * Writes each message's data with its unit and stops at the first result other than
         * NORMAL, returning that code; later messages are not attempted. Null messages and
         * read-only parameters are skipped, not failed.
         */
        public Object writeRunCallback(Object obj) {
            int rv = CommonDefs.RETURN_VALUE.NORMAL;
            if (obj instanceof ParameterMessage[]) {
                ParameterMessage[] paraMsgs = (ParameterMessage[])obj;
                for (int ii=0; ii < paraMsgs.length; ii++) {
                    if (paraMsgs[ii] == null)
                        continue;
                    IFParameterDef paraDef = parameter_map.get(paraMsgs[ii].Name);
                    if (paraDef != null) {
                        // Read-only parameters are passed over silently, so they never count as
                        // write failures.
                        if (paraDef.getParameterType().equals(Data_Type.RO))
                            continue;
                        String unitValue = null;
                        if (paraMsgs[ii].Unit != null)
                            unitValue = (String) paraMsgs[ii].Unit.getValue();
                        if (paraMsgs[ii].Data != null)
                            rv = paraDef.write_parameter(paraMsgs[ii].Data.getValue(), unitValue);
                        // After a message with null Data, rv still holds NORMAL, because any
                        // failure before it has already returned.
                        if (rv != CommonDefs.RETURN_VALUE.NORMAL)
                            return rv;
                    }
                }
            }
            return rv;
        }

        // update state of this feature from MCU
        public Object updateState(Object o) { return null; }

        public boolean getIsInitCommand() {
            return isInitCommand;
        }

        public void setIsInitCommand(boolean b) {
            isInitCommand = b;
        }

        public String getHelpMsg() {
            return helpMsg;
        }

        public void setHelpMsg(String s) {
            helpMsg = s;
        }

        public String getStartMsg() {
            return startMsg;
        }

        public void setStartMsg(String s) {
            startMsg = s;
        }

        public String getEndMsg() {
            return endMsg;
        }

        public void setEndMsg(String s) {
            endMsg = s;
        }

        public Point getGridPosition() {
            return gridPosition;
        }

        /**
         * Each call stores a new Point, so a Point returned earlier by getGridPosition is not
         * changed.
         */
        public void setGridPosition(int x, int y) {
            gridPosition = new Point(x,y);
        }

        public Dimension getGridDimension() {
            return gridDimension;
        }

        public void setGridDimension(int w, int h) {
            gridDimension = new Dimension(w,h);
        }

        public boolean getIsGridPosAvailable() {
            return isGridPosAvailable;
        }

        public void setIsGridPosAvailable(boolean b) {
            isGridPosAvailable = b;
        }

        public ArrayList<String> getCommandList() {
            return  command_list;
        }

        public Map<String, Command> getCommandCallbacks() {
            return  commandCallback_map;
        }

        public boolean getIsMonitorSupported() {
            return isMonitorSupported;
        }
        public void setIsMonitorSupported(boolean b) {
            isMonitorSupported = b;
        }

        public boolean getIsPlotSupported() {
            return isPlotSupported;
        }
        public void setIsPlotSupported(boolean b) {
            isPlotSupported = b;
        }

        public boolean getIsSelectSupported() {
            return isSelectSupported;
        }
        public void setIsSelectSupported(boolean b) {
            isSelectSupported = b;
        }

        public boolean getIsExecutable() {
            return isExecutable;
        }

        public void setIsExecutable(boolean b) {
            isExecutable = b;
        }

        public String getFeatureName() {
            return feature_name;
        }

        public Data_Type getFeatureType() {
            return feature_type;
        }

        public Data_Group getFeatureGroup() {
            return feature_group;
        }

        public Map<String, IFParameterDef> getParameterMap() {
            return parameter_map;
        }

        public void setParameterMap(Map<String, IFParameterDef> m) {
            parameter_map = m;
        }

        public Feature_Range getFeatureRangeInDiagram() {
            return range_in_diagram;
        }

        /**
         * Only the first non-null range is kept; for example, setting (0,0.5,0,0.5) and then
         * (0.5,1,0,1) leaves the first range in place.
         */
        public void setFeatureRangeInDiagram(Feature_Range range) {
            if (range_in_diagram == null)
                range_in_diagram = range;
        }

        /**
         * currentFeature points back to this feature from the start.
         */
        public IFFeatureDef(String name) {
            feature_name = name;
            currentFeature = this;
        }

    }

    /**
     * Describes one parameter of a feature: its value, unit, limits, display and monitor flags,
     * and an optional data buffer for recording.
     */
    static class IFParameterDef {

            protected String parameter_name = null;
            /**
             * When left null, getParamMCUCommName falls back to parameter_name.
             */
            protected String para_MCUComm_name = null;

            protected String display_name = null;

            protected Long raw_code = null;
            /**
             * Its runtime type decides how fromStringValue parses text, so it should be set before
             * parsing.
             */
            protected Object value = null;
            protected Object[] value_options = null;

            // unit
            protected String unit = null;
            protected String[] unit_options = null;

            /**
             * Limits are typed Object, like value, and are only stored here.
             */
            protected Object value_min = null;
            protected Object value_max = null;

            // real sample rate for ADC measurements
            protected double realSampleRate = 0.0d;

            // bits of a measurement data
            protected int realNumBits = -1;

            // whether the measurement data is signed or not
            protected boolean isSignedInput = false;

            protected Data_Type type;
            protected Data_Group group;

            /**
             * The Enabled flags have getters only, while the isOn flags below also have setters.
             */
            protected boolean isMonitorEnabled = false;
            protected boolean isPlotEnabled = false;

            protected boolean isOnMonitor = false;
            protected boolean isOnPlot = false;

            protected boolean isAlwaysChecked = false;

            protected Point gridPosition = null;

            // flag to control whether this para is check for monitoring
            protected boolean isChecked = true;
            // flag to control whether this para is editable
            protected boolean isEditable = true;
            // flag to control whether this para is displayed on the GUI
            protected boolean isDisplay = true;

            protected String helpMsg;

            // iRAD Feature Recording
            protected boolean isOnRecording = false;
            /**
             * Starts true, so no recording is treated as in progress until it is set false.
             */
            protected boolean isRecFinished = true;

            // iRAD Number Format Control
            protected CommonDefs.eNumberFormat numberFormat = CommonDefs.eNumberFormat.decimal;

            /**
             * Created lazily by setParamDataBuffer(int) from this parameter's value options and
             * unit settings.
             */
            ParamDataBuffer paramDataBuffer = null;


            public CommonDefs.eNumberFormat getNumberFormat() { return numberFormat; }
            public void setNumberFormat(CommonDefs.eNumberFormat nf) { numberFormat = nf; }


            // parameter display name, falls back to the parameter name
            public String getDisplayName() {
                if (display_name == null)
                    return parameter_name;
                return display_name;
            }

            public void setDisplayName(String dn) {
                display_name = dn;
            }

            public void setIsDisplay(boolean b) {
                isDisplay = b;
            }

            public boolean getIsDisplay() {
                return isDisplay;
            }

            public boolean getIsOnMonitor() {
                return isOnMonitor;
            }

            public boolean getIsOnPlot() {
                return isOnPlot;
            }

            public void setIsOnMonitor(boolean b) {
                isOnMonitor = b;
            }

            public void setIsOnPlot(boolean b) {
                isOnPlot = b;
            }

            public  boolean getIsRecFinished() { return  isRecFinished; }

            public void setIsRecFinished(boolean b) {
                isRecFinished = b;
            }

            public boolean getIsOnRecording() {
                return isOnRecording;
            }

            public void setIsOnRecording(boolean b) {
                isOnRecording = b;
            }

            public ParamDataBuffer getParamDataBuffer() {
                return paramDataBuffer;
            }

            public void setParamDataBuffer(ParamDataBuffer pDataBuf) {
                paramDataBuffer = pDataBuf;
            }

            /**
             * The first call creates the buffer with the current value_options, unit and
             * unit_options; later calls only reset its length, so unit or option changes made
             * afterwards do not reach the buffer.
             */
            public void setParamDataBuffer(int length) {
                if (paramDataBuffer == null)
                    paramDataBuffer = new ParamDataBuffer(length, value_options, unit, unit_options);
                else
                    paramDataBuffer.reset(length);
            }


            public String getHelpMsg() {
                return helpMsg;
            }

            public void setHelpMsg(String s) {
                helpMsg = s;
            }

            public boolean getIsChecked() {
                return isChecked;
            }

            public void setIsChecked(boolean is) {
                isChecked = is;
            }

            public boolean getIsEditable() {
                return isEditable;
            }

            public void setIsEditable(boolean is) {
                isEditable = is;
            }

            public Point getGridPosition() {
                return gridPosition;
            }

            public void setGridPosition(int x, int y) {
                gridPosition = new Point(x,y);
            }

            public Object valueActionPerformed(Object o) {
                return null;
            }

            public Object unitActionPerformed(Object o) {
                return null;
            }

            /**
             * Default returns null, and readRunCallback ignores whatever is returned.
             */
            public Object read_parameter(String unit) {
                return null;
            }

            /**
             * Default returns -1; writeRunCallback stops at any result other than
             * RETURN_VALUE.NORMAL.
             */
            public int write_parameter(Object value, String unit) {
                return -1;
            }

            public void regOKActionPerformed() {
                // do nothing as default
            }

            public void command_read_all() {
                // do nothing as default
            }

            public String getParamName() {
                return parameter_name;
            }
            public void setParamName(String n) {parameter_name = n; }
            /**
             * Falls back to parameter_name when no separate communication name was set.
             */
            public String getParamMCUCommName() {
                if (para_MCUComm_name == null)
                    return parameter_name;
                return para_MCUComm_name;
            }
            public void setParamMCUCommName(String n) {para_MCUComm_name = n; }

            public boolean getIsSignedInput() { return isSignedInput; }
            public void setIsSignedInput(boolean r) { isSignedInput = r; }
            public int getNumBits() { return realNumBits; }
            public void setNumBits(int r) { realNumBits = r; }
            public double getSampleRate() { return realSampleRate; }
            public void setSampleRate(double r) { realSampleRate = r; }

            /**
             * Parses text into the same type as the current value: Integer and Long use the radix
             * from getNumberFormat().getbase(), and Double parses as decimal. With an Integer
             * value and a base of 16, "1F" gives 31. Null or blank input, a null value or any
             * other value type gives null, and invalid digits throw NumberFormatException.
             */
            public Object fromStringValue(String inValue) {
                Object val = null;
                if (inValue != null && !inValue.isBlank()) {
                    if (value instanceof String)
                        val=inValue;
                    else if (value instanceof Integer)
                        val = Integer.valueOf(inValue, getNumberFormat().getbase());
                    else if (value instanceof Long)
                        val = Long.valueOf(inValue, getNumberFormat().getbase());
                    else if (value instanceof Double)
                        val=Double.valueOf(inValue);
                }
                return val;
            }

            public void setValue(Object obj) { value = obj; }

            public Object getValue() {
                return value;
            }

            public Object getValueMin() {
                return value_min;
            }

            public Object getValueMax() {
                return value_max;
            }

            public Object[] getValueOptions() {
                return value_options;
            }
            public void setValueOptions(Object[] vo) {
                value_options = vo;
            }


            /**
             * Does not update a buffer that already exists; setParamDataBuffer(int) keeps the unit
             * it was created with.
             */
            public void setUnit(String u) {
              unit= u; }

            public String getUnit() {
                return unit;
            }
            public String[] getUnitOptions() {
                return unit_options;
            }

            public Data_Type getParameterType() {
                return type;
            }

            public Data_Group getParameterGroup() {
                return group;
            }

            public boolean getIsMonitorEnabled() {
                return isMonitorEnabled;
            }

            public boolean getIsPlotEnabled() {
                return isPlotEnabled;
            }

            public boolean getIsAlwaysChecked() {
                return isAlwaysChecked;
            }
    }
}
