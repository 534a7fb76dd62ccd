/*
 * Builds the monitoring panel: it collects registered features and pins, shows them as a feature
 * grid over a pin-state list, and runs a periodic read loop that feeds plot channels, pin combos
 * and recording buffers. Features and pins go into name-keyed maps, and updateView rebuilds the
 * settings rows, feature grid and pin rows from those maps. Starting the monitor resets channel
 * and recording buffers, shows the plot frame, flips the start button's text and launches a
 * background worker that runs realTimeMonitorUpdate on the Swing event thread once per interval.
 * The start button's text doubles as the running flag, and monitorRunId lets a newer run retire an
 * older worker. Recording writes each recorded parameter's buffer as CSV sections to the file held
 * in the recording parameters.
 */
package fenviRa.GUI;

import PeldaLor.Common.Enums;
import PeldaLor.Message.ParameterMessage;

import fenviRa.CommonDefs;
import fenviRa.GUI.Plot.ChannelData;
import fenviRa.GUI.Plot.DomainPanel;
import fenviRa.GUI.Plot.PlotSettings;
import fenviRa.Util;
import fenviRa.devices.GUICommonStrings;
import fenviRa.devices.IFFeatureControl;
import fenviRa.devices.IFPinControl;
import fenviRa.devices.ParamDataBuffer;
import fenviRa.devices.PinDef;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.io.BufferedWriter;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The constructor casts its frame argument to NavigatorGUI and reads the parameter store and
 * active eval from it, so the panel can only be built inside that frame.
 */
public class MonitorPanel extends javax.swing.JPanel {

    /**
     * These two labels are compared with jBMonitorStart's text to decide whether monitoring runs.
     * getIsCaptureOngoing, getIsMonitorOnGoing, stopCapture and the worker loop all depend on
     * them, so they must match the button's initial text.
     */
    String str_start_monitor = "Start Monitor";
    String str_stop_monitor = "Stop Monitor";
    /**
     * Upper bound on plot windows. It is handed to the DomainPanel, and jBMonOnPlotActionPerformed
     * stops visiting feature panels once curr_plot_win_count reaches it.
     */
    final int max_plot_count = 8;
    /**
     * Running count of plot windows in use. Each FeaturePanel add or remove call returns the new
     * count, and that value is written back here.
     */
    int curr_plot_win_count = 0;
    /**
     * Device name of the active eval, read once in the constructor. It is passed to the
     * DomainPanel and to every popup helper call in this class.
     */
    String deviceName = null;

    /**
     * Definitions of features on the monitor, keyed by feature name. The recording handler walks
     * featurePanelList keys and dereferences Feature_List.get for each one, so both maps must keep
     * the same keys. Both registerFeature overloads and both remove methods update them together.
     */
    Map<String, IFFeatureControl.IFFeatureDef> Feature_List = new HashMap<>();
    /**
     * Pins on the monitor, keyed by pin name. makePinStateView builds one row per entry, and
     * realTimeMonitorUpdate reads each pin's state from the device on every cycle.
     */
    Map<String, PinDef> Pin_List = new HashMap<>();
    Map<String, IFPinControl.IFDeviceDef> Pin_Device_List = new HashMap<>();

    /**
     * Created lazily by the first registerFeature call and null until then. makeFeatureMonitorView
     * and the monitor loop check for null. The toolbar handlers such as
     * jBMonSelectAllActionPerformed dereference it directly, so they need at least one feature to
     * have been registered.
     */
    Map<String, FeaturePanel> featurePanelList = null;
    /**
     * Owning frame, cast in the constructor. It supplies GUI parameters, global settings, file
     * dialogs and the block diagram panel that the monitor loop refreshes.
     */
    NavigatorGUI iRADFrame = null;
    /**
     * Created once in the constructor and handed to every ChannelData built by addChannelData.
     * getPlotSettings returns this same instance.
     */
    PlotSettings plotSettings = null;
    /**
     * Shared parameter store taken from the frame. Every settings dialog loads from and saves to
     * its monitor and recording groups, and getRecordSize derives buffer sizes from it.
     */
    GUIParameters guiParameters = null;

    /**
     * Holds the extra monitor setting rows. The constructor makes it the view of jSPAdditional,
     * and makeAdditionalMonitorSettings clears and refills it.
     */
    JPanel jPAdditional = new JPanel();

    // members for plot display
    DomainPanel plotMainPanel = null;
    /**
     * Window that hosts plotMainPanel, created untitled in the constructor.
     * jBMonitorStartActionPerformed treats a null or empty title as "not yet set up" and runs the
     * popup helper on the first start.
     */
    JFrame plotMainFrame = null;

    //return plot main panel for other objects to use, eg. block diagram.
    public DomainPanel getPlotMainPanel() {
        // Only the constructor assigns plotMainPanel, so callers always get the same instance for
        // the life of this panel.
        return plotMainPanel;
    }

    public int getMaxPlotWinCnt() {
        return max_plot_count;
    }

    public int getCurrPlotWinCnt() {
        return curr_plot_win_count;
    }

    /**
     * No range check is done here. Callers must keep the value between 0 and max_plot_count, since
     * jBMonOnPlotActionPerformed only stops once the count reaches the maximum.
     */
    public void setCurrPlotWinCnt(int sc) {
        curr_plot_win_count = sc;
    }
    
    /**
     * Three parallel structures describe plot channels. chanNameList maps a dense 0-based index to
     * a channel name, chanDataList maps that name to its ChannelData, and chanEnable holds one
     * flag per index. Their sizes must stay equal: the first addChannelData overload rebuilds all
     * three when they differ, and the second overload refuses to add.
     */
    Map<String,ChannelData> chanDataList = null;
    /**
     * Keys must run from 0 to size-1 with no gaps, because removeChannelData shifts later keys
     * down and getChannelData(int) looks channels up by index.
     */
    Map<Integer,String> chanNameList = null;
    /**
     * Entry i matches chanNameList key i. getChanEnable copies the flags into a primitive array in
     * that order.
     */
    ArrayList<Boolean> chanEnable = null;

    /**
     * Builds a ChannelData for one parameter and appends it at the next free index. It also
     * registers the channel in the plot panel's selector at that same index, so plotMainPanel must
     * already exist.
     */
    protected void addChannelData(IFFeatureControl.IFParameterDef chParam, String nameDes) {
        // If any structure is missing or the sizes disagree, all three are replaced with empty
        // ones, which drops existing channels. The new channel then becomes index 0.
        if (chanNameList == null || chanDataList == null || chanEnable==null || chanNameList.size() != chanDataList.size()
        || chanNameList.size() != chanEnable.size() ){
            chanDataList = new HashMap<>();
            chanNameList = new HashMap<>();
            chanEnable = new ArrayList<>();
        }
        int plot_sample_size = (int) guiParameters.getMonitorGUIParameters().Plot_Win_Size.Data.getValue();
        ChannelData chData = new ChannelData(plotSettings, guiParameters, nameDes, chParam);
        // The new index is the size before insertion: with channels at 0 and 1, the new one gets
        // key 2. A duplicate name adds an index but overwrites the map entry, so the sizes then
        // differ and the next call of this overload resets all three.
        chanNameList.put(chanNameList.size(), chData.getName());
        chanDataList.put(chData.getName(), chData);
        // size()-1 is the index just assigned, which keeps the selector slot aligned with the
        // chanNameList key.
        plotMainPanel.setSelectPanelChan(nameDes, chanNameList.size()-1);
        chanEnable.add(Boolean.TRUE);
    }
    
    /**
     * Removes a channel by name and closes the gap in the index map so indices stay dense.
     * chanDataList must not be null, and only names present in the data map are searched for.
     */
    public void removeChannelData(String nameDes){
        if (chanDataList.containsKey(nameDes)){
            chanDataList.remove(nameDes);
           int removeIdx = 0;
            // Linear search by exact name. If the name has no index, removeIdx ends equal to the
            // size and the block below is skipped.
            for (removeIdx = 0; removeIdx < chanNameList.size(); removeIdx++) {
                // The index is found by exact name match.
                if (chanNameList.get(removeIdx).equals(nameDes)) {
                    break;
                }
            }
            if (removeIdx<chanNameList.size()) {
                plotMainPanel.removeSelectPanelChan(nameDes);
                // ArrayList.remove(int) removes by position and shifts later flags down by one,
                // matching the key shift below.
                chanEnable.remove(removeIdx);
                chanNameList.remove(removeIdx);
                // Each later key moves down by one. Example: keys 0:a,1:b,2:c; removing b leaves
                // 0:a,2:c with size 2. The loop runs once with ii=1, moving c to key 1 and
                // deleting key 2, which gives 0:a,1:c.
                int endIdx = chanNameList.size();
                for (int ii = removeIdx; ii < endIdx; ii++) {
                    chanNameList.put(ii, chanNameList.get(ii + 1));
                    chanNameList.remove(ii + 1);
                }
            } 
        }
    }
    
    /**
     * Appends an existing ChannelData only when all three structures exist and agree in size;
     * otherwise the call does nothing. Unlike the other overload, it never resets the structures
     * and does not touch the plot panel selector.
     */
    protected void addChannelData(ChannelData chData){
         if (chanNameList != null && chanDataList != null && chanEnable!=null
         && chanNameList.size() == chanDataList.size() && chanNameList.size() == chanEnable.size()){
            chanNameList.put(chanNameList.size(), chData.getName());
            chanDataList.put(chData.getName(), chData);
            chanEnable.add(Boolean.TRUE);
        }
    }
    
    /**
     * Plain lookup by name. Before any channel exists chanDataList is still null, so this call
     * throws NullPointerException.
     */
    public ChannelData getChannelData(String name){
        return chanDataList.get(name);
    }
   
    public ChannelData getChannelData(int id){
        // Returns null for a negative or out-of-range id, before any channel exists, or while the
        // name and data maps differ in size.
        if(id>=0 && chanDataList!=null && chanNameList!=null && chanNameList.size() == chanDataList.size() && chanDataList.size()>id){
             return chanDataList.get(chanNameList.get(id));
        }
        return null;
    }
        
    /**
     * Copies chanEnable into a boolean array in index order. It returns null rather than an empty
     * array when there are no channels, so callers must handle null.
     */
    public boolean[] getChanEnable(){
        if (chanEnable != null && chanEnable.size() > 0) {
            boolean[] ea = new boolean[chanEnable.size()];
            for (int ii = 0; ii < ea.length; ii++) {
                ea[ii] = chanEnable.get(ii);
            }
            return (ea);
        } else {
            return null;
        }
    }
    
    /**
     * The pin-view buttons are created once. makePinStateView re-adds them to jPPinStates on every
     * rebuild, and add_listeners attaches their handlers a single time.
     */
    protected JButton jBPinSelectAll = new JButton("<html>Select<br /> All</html>");
    protected JButton jBPinDeSelectAll = new JButton("<html>Deselect<br /> All</html>");
    protected JButton jBPinRemoveFromMonitor = new JButton("<html>&emsp Remove Selected <br /> &emsp From Monitor &emsp</html>");
    protected JLabel jLPinState = new JLabel("Pin State");
    /**
     * Selection check box per pin name. makePinStateView creates it lazily and reuses it across
     * rebuilds, so ticks survive a refresh. The map is null until the first rebuild that has pins.
     */
    protected Map<String, JCheckBox> jChBMap;
    /**
     * Read-only state combo per pin name. realTimeMonitorUpdate sets its selected item from the
     * pin's state on each cycle.
     */
    protected Map<String, JComboBox> jCoBReadMap;

    public PlotSettings getPlotSettings() {
        return (plotSettings);
    }

    /**
     * True only when the name is in Feature_List; whether a panel is shown for it is not checked.
     */
    public boolean getIsFeatureOnMonitor(String fName) {
        if (Feature_List.containsKey(fName)) {
            return (true);
        } else {
            return (false);
        }
    }

    /**
     * Selected pin names are collected first and removed afterwards. removePin deletes from
     * jChBMap, and doing that while iterating jChBMap's key set would throw
     * ConcurrentModificationException.
     */
    protected void jBPinRemoveFromMonitorActionPerformed(java.awt.event.ActionEvent evt) {
        //first find out selected pins
        JCheckBox jChB;
        ArrayList<String> removeList = new ArrayList<>();
        for (String pinName : jChBMap.keySet()) {
            jChB = jChBMap.get(pinName);
            if (jChB.isSelected()) {
                removeList.add(pinName);
            }
        }
        //remove
        for (String pinName : removeList) {
            removePin(pinName);
        }

        //refresh view
        makePinStateView();
        this.validate();
        this.repaint();
    }

    protected void jBPinSelectAllActionPerformed(java.awt.event.ActionEvent evt) {

        // Iterates Pin_List, not jChBMap, so every registered pin needs a box from an earlier
        // makePinStateView. A pin registered after the last rebuild would give a null box here.
        for (String pinName : Pin_List.keySet()) {
            JCheckBox jChB = jChBMap.get(pinName);
            jChB.setSelected(true);
        }
    }

    protected void jBPinDeSelectAllActionPerformed(java.awt.event.ActionEvent evt) {

        for (String pinName : Pin_List.keySet()) {
            JCheckBox jChB = jChBMap.get(pinName);
            jChB.setSelected(false);
        }
    }

    /**
     * Connects the three pin-view buttons to their handlers. It is called once from the
     * constructor, so each button gets exactly one listener.
     */
    private void add_listeners() {
        jBPinSelectAll.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBPinSelectAllActionPerformed(evt);
            }
        });
        jBPinDeSelectAll.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBPinDeSelectAllActionPerformed(evt);
            }
        });
        jBPinRemoveFromMonitor.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBPinRemoveFromMonitorActionPerformed(evt);
            }
        });
    }

    /**
     * Registers an existing panel under its feature's name. Registering the same name again
     * replaces both the definition and the panel.
     */
    public void registerFeature(FeaturePanel fPanel) {
        String featureName = fPanel.getIFFeatureDef().getFeatureName();
        Feature_List.put(featureName, fPanel.getIFFeatureDef());
        if (featurePanelList == null) {
            featurePanelList = new HashMap<>();
        }
        if (featurePanelList.containsKey(featureName)) {
            featurePanelList.replace(featureName, fPanel);
        } else {
            featurePanelList.put(featureName, fPanel);
        }
    }

    /**
     * Builds a fresh FeaturePanel for the definition and sets its add button to the remove label,
     * so the panel shows the feature as already on the monitor. A name already present gets the
     * new panel in place of the old one.
     */
    public void registerFeature(String featureName, IFFeatureControl.IFFeatureDef feature) {
        Feature_List.put(featureName, feature);
        if (featurePanelList == null) {
            featurePanelList = new HashMap<>();
        }
        FeaturePanel featurePanel = new FeaturePanel(iRADFrame, feature);
        featurePanel.jBFeatureAddToMonitor.setText("Remove From Monitor");
        if (featurePanelList.containsKey(featureName)) {
            featurePanelList.replace(featureName, featurePanel);
        } else {
            featurePanelList.put(featureName, featurePanel);
        }
    }

    /**
     * Both map entries are removed only when the name is in Feature_List, and the view is not
     * refreshed here. featurePanelList is non-null in that case because registration fills both
     * maps.
     */
    void removeFeature(String featureName) {
        if (Feature_List.containsKey(featureName)) {
            Feature_List.remove(featureName);
            featurePanelList.remove(featureName);
        }
    }

    void removeAllFeatures() {
        // The keys are copied to an array first, so removing entries inside the loop does not
        // disturb the iteration.
        Object[] fNames = Feature_List.keySet().toArray();
        for (Object fName : fNames) {
            Feature_List.remove((String) fName);
            featurePanelList.remove((String) fName);
        }
    }

    /**
     * Only records the definition. No row appears until makePinStateView runs.
     */
    public void registerPin(String pinName, PinDef pin) {
        Pin_List.put(pinName, pin);
    }

    /**
     * Removes the pin from all three maps. jChBMap and jCoBReadMap must already exist, which holds
     * once makePinStateView has run with at least one pin.
     */
    void removePin(String pinName) {
        if (Pin_List.containsKey(pinName)) {
            Pin_List.remove(pinName);
        }
        if (jChBMap.containsKey(pinName)) {
            jChBMap.remove(pinName);
        }
        if (jCoBReadMap.containsKey(pinName)) {
            jCoBReadMap.remove(pinName);
        }
    }

    /**
     * Clears Pin_List only. The check box and combo maps keep their entries, so a pin registered
     * again reuses its old widgets and selection.
     */
    void removeAllPins() {
        Object[] pNames = Pin_List.keySet().toArray();
        for (Object pName : pNames) {
            Pin_List.remove((String) pName);
        }
    }

    /**
     * Rebuilds the settings rows, the feature grid and the pin rows in that order, then
     * revalidates so the new children are laid out and painted.
     */
    void updateView() {
        makeAdditionalMonitorSettings();
        makeFeatureMonitorView();
        makePinStateView();
        this.validate();
        this.repaint();
    }

    /**
     * Empties the feature and pin maps, then rebuilds. This clears the feature grid and hides the
     * pin pane.
     */
    void reset() {
        removeAllFeatures();
        removeAllPins();
        updateView();
    }

    /**
     * Copies values from the input widgets back into the matching parameter messages. Names
     * present in only one of the two maps are skipped, and a null message map returns at once.
     */
    public void saveAdditionalParameters(Map<String, CommonDefs.Parameter_Input> pInput, Map<String, ParameterMessage> pMsgs) {
        if (pMsgs == null) {
            return;
        }
        // One try block covers the whole loop. A bad number stops the copy at that parameter,
        // while messages written before it keep their new values. The failure is only logged.
        try {
            for (String paraName : pInput.keySet()) {
                if (pMsgs.containsKey(paraName)) {
                    CommonDefs.Parameter_Input pI = pInput.get(paraName);
                    ParameterMessage pMsg = pMsgs.get(paraName);
                    // A value combo takes priority over a text field. Text is parsed according to
                    // the type of the current value; a value that is neither Integer nor Double is
                    // left unchanged.
                    if (pI.jCoBValue != null) {
                        pMsg.Data.setValue(pI.jCoBValue.getSelectedItem());
                    } else if (pI.jTFValue != null) {
                        Object oB = pMsg.Data.getValue();
                        if (oB instanceof Integer) {
                            pMsg.Data.setValue(Integer.valueOf(pI.jTFValue.getText()));
                        } else if (oB instanceof Double) {
                            pMsg.Data.setValue(Double.valueOf(pI.jTFValue.getText()));
                        }
                    }
                    // A fixed unit label takes priority over a unit combo; the combo's selection
                    // is stored as a string.
                    if (pI.jLabUnit != null) {
                        pMsg.Unit.setValue(pI.jLabUnit.getText());
                    } else if (pI.jCoBUnit != null) {
                        pMsg.Unit.setValue(pI.jCoBUnit.getSelectedItem().toString());
                    }
                }
            }
        } catch (Exception e) {
            Util.dbgMsg("Illegal data format in saveAdditionalParameters.\n");
        }
    }
    
    /**
     * Input widgets per additional parameter name, kept across rebuilds. This lets typed text and
     * combo choices survive a refresh and lets saveAdditionalParameters read them back.
     */
    Map<String, CommonDefs.Parameter_Input> additional_param_input_map = new HashMap<>();

    /**
     * Shows the stored update interval and lays out one GridBag row per additional setting: a name
     * check box, a value widget and an optional unit widget.
     */
    protected void makeAdditionalMonitorSettings() {

        //update Monitor update interval first
        double intvSec = (double) guiParameters.getMonitorGUIParameters().getCommonParameters().get("MonitorUpdateInterval").Data.getValue();
        jTFMonInterval.setText(String.format("%.2f", intvSec));
        //update additional parameters
        Map<String, ParameterMessage> pMsgs = guiParameters.getMonitorGUIParameters().getAdditionalMonitorSettings();
        // Rows are rebuilt only when settings exist. removeAll drops the old rows, but the widgets
        // themselves come back from additional_param_input_map.
        if (pMsgs != null && pMsgs.size() > 0) {
            jPAdditional.removeAll();
            jPAdditional.setLayout(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();
            c.fill = GridBagConstraints.HORIZONTAL;
            c.gridy = 0;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.insets = new Insets(10, 10, 0, 10);
            CommonDefs.Parameter_Input pInput = null;
            // Starts at -1 so that the increment at the top of the loop places the first row at
            // gridy 0.
            int gridYIdx = -1;

            String unit;
            int gridXIdx = 0;

            for (String paraName : pMsgs.keySet()) {
                if (additional_param_input_map.containsKey(paraName)) {
                    pInput = additional_param_input_map.get(paraName);
                } else {
                    pInput = new CommonDefs.Parameter_Input();
                    additional_param_input_map.put(paraName, pInput);
                }

                gridXIdx = 0;
                gridYIdx++;
                c.gridy = gridYIdx;
                c.gridx = gridXIdx;
                // The name box is created once, with the parameter name as its text, ticked and on
                // a yellow background. Later rebuilds reuse it unchanged.
                if (pInput.jChBName == null) {
                    pInput.jChBName = new JCheckBox();
                    pInput.jChBName.setText(paraName);
                    pInput.jChBName.setEnabled(true);
                    pInput.jChBName.setSelected(true);
                    pInput.jChBName.setBackground(Color.yellow);
                }
                jPAdditional.add(pInput.jChBName, c);

                c.gridx = gridXIdx + 1;
                Object[] valueOptions = pMsgs.get(paraName).Data.getValueOptions();
                Object value = pMsgs.get(paraName).Data.getValue();
                // How the value widget is chosen: options whose first element is a String, Integer
                // or Double give a combo of that type, and anything else gives a text field. When
                // both the options and the value are null, the value column stays empty.
                if (valueOptions != null || value != null) {
                    if (valueOptions != null && valueOptions.length > 0 && valueOptions[0] instanceof String) {
                        // A combo is added only when the converted array is non-null. The cast to
                        // String[] requires the converted array to actually be of that element
                        // type.
                        Object vOp = Util.convertObjArray(valueOptions);
                        if (vOp != null) {
                            if (pInput.jCoBValue == null) {
                                pInput.jCoBValue = new javax.swing.JComboBox<String>((String[]) vOp);
                                // The selection is set only when the combo is first made, from the
                                // value at that time. Later rebuilds keep whatever the user chose.
                                pInput.jCoBValue.setSelectedItem(value);
                            }
                            jPAdditional.add(pInput.jCoBValue, c);
                        }
                    } else if (valueOptions != null && valueOptions.length > 0 && valueOptions[0] instanceof Integer) {
                        Object vOp = Util.convertObjArray(valueOptions);
                        if (vOp != null) {
                            if (pInput.jCoBValue == null) {
                                pInput.jCoBValue = new javax.swing.JComboBox<Integer>((Integer[]) vOp);
                                pInput.jCoBValue.setSelectedItem(value);
                            }
                            jPAdditional.add(pInput.jCoBValue, c);
                        }
                    } else if (valueOptions != null && valueOptions.length > 0 && valueOptions[0] instanceof Double) {
                        Object vOp = Util.convertObjArray(valueOptions);
                        if (vOp != null) {
                            if (pInput.jCoBValue == null) {
                                pInput.jCoBValue = new javax.swing.JComboBox<Double>((Double[]) vOp);
                                pInput.jCoBValue.setSelectedItem(value);
                            }
                            jPAdditional.add(pInput.jCoBValue, c);
                        }
                    } else {//no option provide
                        try {
                            if (pInput.jTFValue == null) {
                                // Six-column text field. Its text and tooltip come from the
                                // value's type; a value that is neither Integer nor Double leaves
                                // the text null and shows a warning tooltip.
                                pInput.jTFValue = new javax.swing.JTextField("", 6);
                                String valStr = null;
                                String helpStr = "Please input ";
                                if (value instanceof Integer) {
                                    helpStr += "an Integer value!";
                                    valStr = Integer.toString((int) value);
                                } else if (value instanceof Double) {
                                    helpStr += "a Double value!";
                                    valStr = Double.toString((double) value);
                                } else {
                                    helpStr = "Warning! Unknown input format!";
                                }
                                pInput.jTFValue.setToolTipText(helpStr);
                                // The listener captures the value as it was when the field was
                                // built, so later type changes of the message do not affect
                                // parsing. A parse error on Enter is only logged, and the typed
                                // text is left as it is.
                                pInput.jTFValue.addActionListener((java.awt.event.ActionEvent evt) -> {
                                    Object iv = null;
                                    try {
                                        if (value instanceof Integer) {
                                            iv = Integer.valueOf(((javax.swing.JTextField) evt.getSource()).getText());
                                        } else if (value instanceof Double) {
                                            iv = Double.valueOf(((javax.swing.JTextField) evt.getSource()).getText());
                                        }
                                    } catch (Exception e) {
                                        Util.dbgMsg("Data format is wrong in Feature Panel.\n");
                                    }
                                });
                                pInput.jTFValue.setText(valStr);
                            }
                            jPAdditional.add(pInput.jTFValue, c);
                        } catch (Exception e) {
                            Util.dbgMsg("Data format is wrong in Feature Panel.\n");
                        }
                    }
                }
                // The unit goes in the third cell. A null unit message ends the row after the
                // value widget.
                c.gridx = gridXIdx + 2;
                if (pMsgs.get(paraName).Unit == null) {
                    continue;
                }
                // The cast requires unit options stored as String[]. A non-empty array gives a
                // unit combo, created once and then reused.
                String[] unitOptions = (String[]) pMsgs.get(paraName).Unit.getValueOptions();
                if (unitOptions != null && unitOptions.length > 0) {
                    if (pInput.jCoBUnit == null) {
                        pInput.jCoBUnit = new javax.swing.JComboBox<>(unitOptions);
                    }
                    jPAdditional.add(pInput.jCoBUnit, c);
                } else if (unitOptions == null || (unitOptions.length == 1 && !unitOptions[0].isBlank())) {
                    unit = (String) pMsgs.get(paraName).Unit.getValue();
                    if (unit != null) {
                        if (pInput.jLabUnit == null) {
                            pInput.jLabUnit = new javax.swing.JLabel(unit);
                            pInput.jLabUnit.setForeground(Color.BLUE);
                        }
                        jPAdditional.add(pInput.jLabUnit, c);
                    }

                }
            }
        } else {
            // With no additional settings, the whole scroll pane is hidden instead of showing an
            // empty panel.
            jSPAdditional.setVisible(false);
        }
    }

    /**
     * Rebuilds the pin area. A header row holds select, deselect, the label and the remove button,
     * followed by one row per pin with its check box and read-only state combo.
     */
    protected void makePinStateView() {
        if (Pin_List != null && Pin_List.size() > 0) {
            jSPPinStates.setVisible(true);
            // The divider is reset to 200 pixels on each rebuild, matching the initial split set
            // in initComponents.
            jSplitPane1.setDividerLocation(200);
            jPPinStates.removeAll();
            jPPinStates.setLayout(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();
            c.fill = GridBagConstraints.HORIZONTAL;
            c.gridx = 0;
            c.gridy = 0;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.insets = new Insets(30, 30, 0, 30);
            jPPinStates.add(jBPinSelectAll, c);

            c.gridx = 1;
            jPPinStates.add(jBPinDeSelectAll, c);

            c.gridx = 2;
            // gridwidth 2 is not reset before the remove button, so that button also spans two
            // cells, starting at column 6.
            c.gridwidth = 2;
            jPPinStates.add(jLPinState, c);

            c.gridx = 6;
            jPPinStates.add(jBPinRemoveFromMonitor, c);
            // Both maps are created on the first rebuild that has pins; removePin and the select
            // handlers rely on them existing.
            if (jChBMap == null) {
                jChBMap = new HashMap<>();
            }
            if (jCoBReadMap == null) {
                jCoBReadMap = new HashMap<>();
            }
            JCheckBox jChB = null;
            JComboBox jCoBRead = null;
            // Row order follows HashMap iteration, so pins are not shown in any sorted order.
            for (String pinName : Pin_List.keySet()) {
                PinDef currPin = Pin_List.get(pinName);
                // gridy is incremented before each row, so the first pin row sits at 1, just under
                // the header.
                c.gridy++;
                c.gridwidth = 2;
                c.gridx = 0;

                jChB = jChBMap.get(pinName);
                if (jChB == null) {
                    jChB = new JCheckBox(pinName);
                    jChB.setName(pinName);
                    jChBMap.put(pinName, jChB);
                }
                jPPinStates.add(jChB, c);
                c.gridwidth = 1;
                c.gridx = 3;

                jCoBRead = jCoBReadMap.get(pinName);
                // A combo is built once per pin. Its options come from the pin definition at
                // creation, and it is disabled because it only shows state read from the device.
                if (jCoBRead == null) {
                    jCoBRead = new JComboBox<String>();
                    jCoBRead.setName(pinName);
                    jCoBReadMap.put(pinName, jCoBRead);

                    //populate state options, read only
                    jCoBRead.removeAll();
                    jCoBRead.setModel(new javax.swing.DefaultComboBoxModel<>(currPin.getValueOptionsInString()));
                    jCoBRead.setEnabled(false);

                }
                jPPinStates.add(jCoBRead, c);

            }
        } else {
            // With no pins, the whole pin scroll pane is hidden.
            jSPPinStates.setVisible(false);
        }
    }
    
    /**
     * Lays out every registered feature panel in a near-square grid, refreshing each panel before
     * adding it.
     */
    void makeFeatureMonitorView() {
        jPMonitorFeatures.removeAll();

        if (featurePanelList != null) {
            int len = featurePanelList.size();

            if (len > 0) {
                // Columns are the ceiling of the square root of the count, and rows are the
                // ceiling of count divided by columns. Example: 5 panels give (int)sqrt=2, bumped
                // to 3 since 4<5; rows 5/3=1, bumped to 2 since 3<5, so the grid is 2 rows by 3
                // columns.
                int lenX = (int) Math.sqrt((double) len);
                if (lenX * lenX < len) {
                    lenX++;
                }
                int lenY = len / lenX;
                if (lenX * lenY < len) {
                    lenY++;
                }

                GridLayout layout = new GridLayout(lenY, lenX);
                jPMonitorFeatures.setLayout(layout);
                Set<String> featureKeys = featurePanelList.keySet();
                for (String fName : featureKeys) {
                    FeaturePanel fPanel = featurePanelList.get(fName);
                    // The grid build calls updateView(true), while the monitor loop and the read
                    // handler call updateView(false).
                    fPanel.updateView(true);
                    jPMonitorFeatures.add(fPanel);
                }
            }
        }
        // Revalidated even when no features exist, so a cleared grid repaints empty.
        jPMonitorFeatures.validate();
        jPMonitorFeatures.repaint();
    }

    public GUIParameters getGUIParameters() {
        return guiParameters;
    }

    /**
     * Capture counts as ongoing while the start button's text contains the stop label. Both
     * settings OK handlers refuse changes while this is true.
     */
    public boolean getIsCaptureOngoing() {
        return (jBMonitorStart.getText().contains(str_stop_monitor));
    }

    /**
     * Gives the number of samples each recorded parameter should hold: the smaller of the
     * recording sample limit and the time limit converted to samples plus 5%. The result is never
     * below 1.
     */
    public int getRecordSize() {
        int len = 0;
        if (guiParameters != null && guiParameters.getRecordingGUIParameters() != null) {
            // The casts require the stored sample limit to be an Integer and the time limit a
            // Double.
            len = (int) guiParameters.getRecordingGUIParameters().Sample_Limit.Data.getValue();
            double timeLimit = (double) guiParameters.getRecordingGUIParameters().Time_Limit.Data.getValue();
            String tlUnit = guiParameters.getRecordingGUIParameters().Time_Limit.Unit.getValue().toString();
            // Unit checks use contains, so the unit string must include the enum name. Seconds, or
            // any other unit, is left unchanged.
            if (tlUnit.contains(CommonDefs.eTimePeriod.Minutes.toString())) {
                timeLimit *= 60;//min->sec

            } else if (tlUnit.contains(CommonDefs.eTimePeriod.MilliSeconds.toString())) {
                timeLimit /= 1000;
            } else if (tlUnit.contains(CommonDefs.eTimePeriod.Hours.toString())) {
                timeLimit *= 3600;//hour->second
            }
            // The sample rate in Hz comes from an optional SampleRate setting, scaled up from kHz
            // or MHz. If the setting is absent or zero, the update interval decides the rate
            // instead.
            double adcSampleRate = 0;
            // get recording sample size
            Map<String, ParameterMessage> addMoniPara = guiParameters.getMonitorGUIParameters().getAdditionalMonitorSettings();
            if (addMoniPara != null) {
                ParameterMessage adcSR = addMoniPara.get("SampleRate");
                if (adcSR != null) {
                    adcSampleRate = (double) adcSR.Data.getValue();
                    String srUnit = adcSR.Unit.getValue().toString();
                    if (srUnit.equals(CommonDefs.eFrequency.KHz.toString())) {
                        adcSampleRate *= 1e3;
                    } else if (srUnit.equals(CommonDefs.eFrequency.MHz.toString())) {
                        adcSampleRate *= 1e6;
                    }
                }
            }
            //Rec sample rate is determined by ADC sample rate
            double tInv = (double) guiParameters.getMonitorGUIParameters().Monitor_Update_Interval.Data.getValue();
            // Without a sample rate, one sample per update is assumed. Example: a 0.5 s interval
            // gives 2 samples per second, so a 60 s limit yields (int)(60*2*1.05)=126, and with a
            // sample limit of 4096 the result is 126.
            tInv = 1 / tInv;
            if (adcSampleRate > 0) {
                tInv = adcSampleRate;
            }

            int sampleSize = (int) (timeLimit * tInv * 1.05);//add 5% grace
            // A time limit of zero or less makes sampleSize non-positive, so only the sample limit
            // applies, as the dialog note states.
            if (sampleSize > 0) {
                len = len < sampleSize ? len : sampleSize;
            }
        }
        // The clamp to at least 1 also covers a missing recording parameter group, which leaves
        // len at 0.
        if (len < 1) {
            len = 1;
        }
        return (len);
    }

    /**
     * Order matters here. initComponents creates every widget used below, and guiParameters must
     * be read from the frame before the sampling-mode combo is filled from it. The method ends by
     * creating the plot frame and panel and attaching the pin button listeners.
     */
    public MonitorPanel(javax.swing.JFrame iRad) {
        initComponents();

        jPMonitorFeatures.setBorder(BorderFactory.createBevelBorder(0));
        jSPPinStates.setBorder(BorderFactory.createBevelBorder(0));
        jPPinStates.setBorder(BorderFactory.createTitledBorder("Pin States"));
        jBPlotSettings.setBorder(BorderFactory.createBevelBorder(0));

        jBRecSettings.setBorder(BorderFactory.createBevelBorder(0));
        jCoBRecTimeStamp.setModel(new javax.swing.DefaultComboBoxModel<>(CommonDefs.eEnable.Disabled.toStringArray()));
        jTFSelectedFile.setEditable(false);        
        jTFSelectedFile1.setEditable(false);
        jBReadSelected.setVisible(false);
        // Throws ClassCastException unless the frame passed in is a NavigatorGUI.
        iRADFrame = (NavigatorGUI) iRad;
        guiParameters = iRADFrame.getGUIParameters();
        deviceName = iRADFrame.getGlobalSettings().getActiveEval().getDeviceName();
        plotSettings = new PlotSettings();//get one at the beginning

        //update time limit unit and sampling mode selections
        jCoBPlotTimeLimitUnit.removeAllItems();
        // Both unit combos are refilled from eTimePeriod's string array, replacing the fixed
        // strings set in initComponents.
        jCoBPlotTimeLimitUnit.setModel(new javax.swing.DefaultComboBoxModel<>(CommonDefs.eTimePeriod.Minutes.toStringArray()));
        jCoBRecTimeLimitUnit.removeAllItems();
        jCoBRecTimeLimitUnit.setModel(new javax.swing.DefaultComboBoxModel<>(CommonDefs.eTimePeriod.Minutes.toStringArray()));

        jCoBSamplingMode.removeAllItems();
        // The cast requires the CaptureMode options to be stored as String[]. This replaces the
        // two fixed choices set in initComponents.
        jCoBSamplingMode.setModel(new javax.swing.DefaultComboBoxModel<>((String[]) guiParameters.getMonitorGUIParameters().getCommonParameters().get("CaptureMode").Data.getValueOptions()));
        // The plot time limit, sample limit and their note are hidden. The plot settings handlers
        // still load and save their values.
        jLabel4.setVisible(false);
        jTFPlotTimeLimit.setVisible(false);
        jCoBPlotTimeLimitUnit.setVisible(false);
        jLabel5.setVisible(false);
        jTFPlotSampleLimit.setVisible(false);
        jLabel6.setVisible(false);

        jSPAdditional.setViewportView(jPAdditional);
        // prepare for plot frame
        plotMainFrame = new JFrame();
        plotMainPanel = new DomainPanel(plotMainFrame, max_plot_count, GUICommonStrings.DomainTypeTime, deviceName, this);

        add_listeners();

    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        PlotSettingsDialog = new javax.swing.JDialog();
        jLSamplingMode = new javax.swing.JLabel();
        jCoBSamplingMode = new javax.swing.JComboBox<>();
        jLPlotWindowLen = new javax.swing.JLabel();
        jTFPlotWinSize = new javax.swing.JTextField();
        jChBPlotWinSize = new javax.swing.JCheckBox();
        jChBDataAutoFitting = new javax.swing.JCheckBox();
        jBOKPlotSettings = new javax.swing.JButton();
        jSPAdditional = new javax.swing.JScrollPane();
        jLabel2 = new javax.swing.JLabel();
        jTFTopMargin = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();
        jTFBottomMargin = new javax.swing.JTextField();
        jLabel4 = new javax.swing.JLabel();
        jTFPlotTimeLimit = new javax.swing.JTextField();
        jCoBPlotTimeLimitUnit = new javax.swing.JComboBox<>();
        jLabel5 = new javax.swing.JLabel();
        jTFPlotSampleLimit = new javax.swing.JTextField();
        jLabel6 = new javax.swing.JLabel();
        RecSettingsDialog = new javax.swing.JDialog();
        jLRecFileMode = new javax.swing.JLabel();
        jCoBRecFileMode = new javax.swing.JComboBox<>();
        jBOKRecSettings = new javax.swing.JButton();
        jSPRecAdditional = new javax.swing.JScrollPane();
        jLRecTimeLimit = new javax.swing.JLabel();
        jTFRecTimeLimit = new javax.swing.JTextField();
        jCoBRecTimeLimitUnit = new javax.swing.JComboBox<>();
        jLRecSampleLimit = new javax.swing.JLabel();
        jTFRecSampleLimit = new javax.swing.JTextField();
        jLabel11 = new javax.swing.JLabel();
        jBRecSelectFile = new javax.swing.JButton();
        jTFSelectedFile1 = new javax.swing.JTextField();
        jLabel7 = new javax.swing.JLabel();
        jCoBRecTimeStamp = new javax.swing.JComboBox<>();
        jBMonitorStart = new javax.swing.JButton();
        jLMonitorInteval = new javax.swing.JLabel();
        jTFMonInterval = new javax.swing.JTextField();
        jLabel1 = new javax.swing.JLabel();
        jSplitPane1 = new javax.swing.JSplitPane();
        jPMonitorFeatures = new javax.swing.JPanel();
        jSPPinStates = new javax.swing.JScrollPane();
        jPPinStates = new javax.swing.JPanel();
        jBPlotSettings = new javax.swing.JButton();
        jBMonOffMonitor = new javax.swing.JButton();
        jBMonOnPlot = new javax.swing.JButton();
        jBMonOffPlot = new javax.swing.JButton();
        jBMonOnRec = new javax.swing.JButton();
        jBMonOffRec = new javax.swing.JButton();
        jBMonSelectAll = new javax.swing.JButton();
        jBMonDeselectAll = new javax.swing.JButton();
        jBMonRecording = new javax.swing.JButton();
        jBReadSelected = new javax.swing.JButton();
        jBRecSettings = new javax.swing.JButton();
        jTFSelectedFile = new javax.swing.JTextField();

        jLSamplingMode.setText("Sampling Mode");

        // Placeholder choices; the constructor replaces this model with the CaptureMode options
        // from the parameter store.
        jCoBSamplingMode.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Continuous", "Single Capture" }));
        jCoBSamplingMode.setToolTipText("");

        jLPlotWindowLen.setText("<html>Plot Window Size<br/> (in number of samples)</html>");

        // Initial window size. Edits are checked on focus loss and may be rounded up when the
        // rounding box is ticked.
        jTFPlotWinSize.setText("4096");
        jTFPlotWinSize.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                jTFPlotWinSizeFocusLost(evt);
            }
        });

        // Toggling this box reruns the window-size check, so rounding applies at once.
        jChBPlotWinSize.setText("<html>Round up to nearest larger  2^N samples</html>");
        jChBPlotWinSize.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jChBPlotWinSizeActionPerformed(evt);
            }
        });

        jChBDataAutoFitting.setText("Auto data fitting");

        jBOKPlotSettings.setText("OK");
        jBOKPlotSettings.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBOKPlotSettingsActionPerformed(evt);
            }
        });

        jLabel2.setText("<html>Top <br> margin</html>");

        jTFTopMargin.setText("20");

        jLabel3.setText("<html>Bottom <br> margin</html>");

        jTFBottomMargin.setText("20");

        jLabel4.setText("Time limit");

        jTFPlotTimeLimit.setText("0");

        jCoBPlotTimeLimitUnit.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Minutes", "Seconds", "Milli-seconds" }));

        jLabel5.setText("Sample limit");

        jTFPlotSampleLimit.setText("4096");

        jLabel6.setFont(new java.awt.Font("Segoe UI", 1, 8)); // NOI18N
        jLabel6.setText("<html>* At single capture mode, capture stops when either time limit or sample limit is reached. <br>       These two limits also determine how many samples would be saved in files. If time limit &lt=0, then it is ignored.</hmtl>");

        javax.swing.GroupLayout PlotSettingsDialogLayout = new javax.swing.GroupLayout(PlotSettingsDialog.getContentPane());
        PlotSettingsDialog.getContentPane().setLayout(PlotSettingsDialogLayout);
        // Plot settings dialog layout: sampling mode and window size, with the rounding box beside
        // them, then fitting margins, the limits row, the note, the scrollable additional settings
        // and OK.
        PlotSettingsDialogLayout.setHorizontalGroup(
            PlotSettingsDialogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(PlotSettingsDialogLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(PlotSettingsDialogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jSPAdditional)
                    .addGroup(PlotSettingsDialogLayout.createSequentialGroup()
                        .addGroup(PlotSettingsDialogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(PlotSettingsDialogLayout.createSequentialGroup()
                                .addGroup(PlotSettingsDialogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                    .addGroup(PlotSettingsDialogLayout.createSequentialGroup()
                                        .addComponent(jLSamplingMode)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jCoBSamplingMode, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE))
                                    .addGroup(PlotSettingsDialogLayout.createSequentialGroup()
                                        .addComponent(jLPlotWindowLen, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jTFPlotWinSize)))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jChBPlotWinSize, javax.swing.GroupLayout.PREFERRED_SIZE, 109, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addGroup(PlotSettingsDialogLayout.createSequentialGroup()
                                .addComponent(jChBDataAutoFitting)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jLabel2, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jTFTopMargin, javax.swing.GroupLayout.PREFERRED_SIZE, 71, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jLabel3, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jTFBottomMargin, javax.swing.GroupLayout.PREFERRED_SIZE, 71, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addGroup(PlotSettingsDialogLayout.createSequentialGroup()
                                .addComponent(jLabel4)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jTFPlotTimeLimit, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jCoBPlotTimeLimitUnit, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(jLabel5)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jTFPlotSampleLimit, javax.swing.GroupLayout.PREFERRED_SIZE, 71, javax.swing.GroupLayout.PREFERRED_SIZE)))
                        .addGap(0, 21, Short.MAX_VALUE))
                    .addComponent(jLabel6))
                .addContainerGap())
            .addGroup(PlotSettingsDialogLayout.createSequentialGroup()
                .addGap(181, 181, 181)
                .addComponent(jBOKPlotSettings)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        PlotSettingsDialogLayout.setVerticalGroup(
            PlotSettingsDialogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(PlotSettingsDialogLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(PlotSettingsDialogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jChBPlotWinSize, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(PlotSettingsDialogLayout.createSequentialGroup()
                        .addGroup(PlotSettingsDialogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jLSamplingMode)
                            .addComponent(jCoBSamplingMode, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(PlotSettingsDialogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jLPlotWindowLen, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jTFPlotWinSize, javax.swing.GroupLayout.PREFERRED_SIZE, 32, javax.swing.GroupLayout.PREFERRED_SIZE))))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(PlotSettingsDialogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(PlotSettingsDialogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(PlotSettingsDialogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jChBDataAutoFitting)
                            .addComponent(jLabel2, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addComponent(jLabel3, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jTFTopMargin, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(jTFBottomMargin, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(PlotSettingsDialogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel4)
                    .addComponent(jTFPlotTimeLimit, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jCoBPlotTimeLimitUnit, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel5)
                    .addComponent(jTFPlotSampleLimit, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel6, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jSPAdditional, javax.swing.GroupLayout.DEFAULT_SIZE, 260, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jBOKPlotSettings))
        );

        jLRecFileMode.setText("File Mode");

        // File mode choices. Changing the choice runs jCoBRecFileModeActionPerformed, which may
        // reopen the selected file.
        jCoBRecFileMode.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Overwrite", "Append" }));
        jCoBRecFileMode.setToolTipText("");
        jCoBRecFileMode.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCoBRecFileModeActionPerformed(evt);
            }
        });

        jBOKRecSettings.setText("OK");
        jBOKRecSettings.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBOKRecSettingsActionPerformed(evt);
            }
        });

        jLRecTimeLimit.setText("Time limit");

        jTFRecTimeLimit.setText("0");

        // The constructor replaces these strings with eTimePeriod's string array.
        jCoBRecTimeLimitUnit.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Minutes", "Seconds", "Milli-seconds" }));

        jLRecSampleLimit.setText("Sample limit");

        jTFRecSampleLimit.setText("4096");

        jLabel11.setFont(new java.awt.Font("Segoe UI", 1, 8)); // NOI18N
        jLabel11.setText("<html>* Time limit and Sample limit determins how many data points per parameter will be recorded into the file. <br>Recording stops when either  limit is reached. <br>  If time limit &lt=0, then it is ignored.</hmtl>");

        jBRecSelectFile.setText("Select File");
        jBRecSelectFile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBRecSelectFileActionPerformed(evt);
            }
        });

        jLabel7.setText("Time Stamp");

        javax.swing.GroupLayout RecSettingsDialogLayout = new javax.swing.GroupLayout(RecSettingsDialog.getContentPane());
        RecSettingsDialog.getContentPane().setLayout(RecSettingsDialogLayout);
        // Recording dialog layout: file chooser and path, file mode, time stamp choice, limits,
        // note, an extra scroll area and OK.
        RecSettingsDialogLayout.setHorizontalGroup(
            RecSettingsDialogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(RecSettingsDialogLayout.createSequentialGroup()
                .addGroup(RecSettingsDialogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(RecSettingsDialogLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(RecSettingsDialogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jSPRecAdditional)
                            .addComponent(jLabel11, javax.swing.GroupLayout.DEFAULT_SIZE, 432, Short.MAX_VALUE)
                            .addGroup(RecSettingsDialogLayout.createSequentialGroup()
                                .addComponent(jBRecSelectFile)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(RecSettingsDialogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jTFSelectedFile1, javax.swing.GroupLayout.PREFERRED_SIZE, 240, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addGroup(RecSettingsDialogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                                        .addComponent(jCoBRecTimeStamp, javax.swing.GroupLayout.Alignment.LEADING, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(jCoBRecFileMode, javax.swing.GroupLayout.Alignment.LEADING, 0, 120, Short.MAX_VALUE)))
                                .addGap(0, 0, Short.MAX_VALUE))))
                    .addGroup(RecSettingsDialogLayout.createSequentialGroup()
                        .addGap(181, 181, 181)
                        .addComponent(jBOKRecSettings))
                    .addGroup(RecSettingsDialogLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(RecSettingsDialogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLRecFileMode)
                            .addGroup(RecSettingsDialogLayout.createSequentialGroup()
                                .addComponent(jLRecTimeLimit)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jTFRecTimeLimit, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jCoBRecTimeLimitUnit, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jLRecSampleLimit)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jTFRecSampleLimit, javax.swing.GroupLayout.PREFERRED_SIZE, 71, javax.swing.GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap())
                    .addGroup(RecSettingsDialogLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jLabel7)
                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
        );
        RecSettingsDialogLayout.setVerticalGroup(
            RecSettingsDialogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(RecSettingsDialogLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(RecSettingsDialogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jBRecSelectFile)
                    .addComponent(jTFSelectedFile1, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(RecSettingsDialogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLRecFileMode)
                    .addComponent(jCoBRecFileMode, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(RecSettingsDialogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel7)
                    .addComponent(jCoBRecTimeStamp, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(30, 30, 30)
                .addGroup(RecSettingsDialogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLRecTimeLimit)
                    .addGroup(RecSettingsDialogLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jTFRecTimeLimit, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jCoBRecTimeLimitUnit, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLRecSampleLimit)
                        .addComponent(jTFRecSampleLimit, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addGap(18, 18, 18)
                .addComponent(jLabel11, javax.swing.GroupLayout.PREFERRED_SIZE, 44, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jSPRecAdditional, javax.swing.GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jBOKRecSettings))
        );

        jBMonitorStart.setBackground(new java.awt.Color(204, 204, 255));
        jBMonitorStart.setFont(new java.awt.Font("Segoe UI", 1, 12)); // NOI18N
        // The start text must equal str_start_monitor, ignoring case, because the button text
        // serves as the monitor's run flag.
        jBMonitorStart.setText("Start Monitor");
        jBMonitorStart.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBMonitorStartActionPerformed(evt);
            }
        });

        jLMonitorInteval.setText("Interval");

        // Shown until makeAdditionalMonitorSettings writes the stored interval. Edits reach the
        // parameter store when the field loses focus.
        jTFMonInterval.setText("0.5");
        jTFMonInterval.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                jTFMonIntervalFocusLost(evt);
            }
        });

        jLabel1.setText("Seconds");

        // The feature grid sits on top and the pin states below. makePinStateView resets the
        // divider to this value.
        jSplitPane1.setDividerLocation(200);
        jSplitPane1.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);

        javax.swing.GroupLayout jPMonitorFeaturesLayout = new javax.swing.GroupLayout(jPMonitorFeatures);
        jPMonitorFeatures.setLayout(jPMonitorFeaturesLayout);
        jPMonitorFeaturesLayout.setHorizontalGroup(
            jPMonitorFeaturesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 1147, Short.MAX_VALUE)
        );
        jPMonitorFeaturesLayout.setVerticalGroup(
            jPMonitorFeaturesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 200, Short.MAX_VALUE)
        );

        jSplitPane1.setTopComponent(jPMonitorFeatures);

        jSPPinStates.setBorder(null);

        javax.swing.GroupLayout jPPinStatesLayout = new javax.swing.GroupLayout(jPPinStates);
        jPPinStates.setLayout(jPPinStatesLayout);
        jPPinStatesLayout.setHorizontalGroup(
            jPPinStatesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 1174, Short.MAX_VALUE)
        );
        jPPinStatesLayout.setVerticalGroup(
            jPPinStatesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 265, Short.MAX_VALUE)
        );

        jSPPinStates.setViewportView(jPPinStates);

        jSplitPane1.setRightComponent(jSPPinStates);

        jBPlotSettings.setBackground(new java.awt.Color(204, 204, 204));
        jBPlotSettings.setFont(new java.awt.Font("Segoe UI", 1, 12)); // NOI18N
        jBPlotSettings.setText("Plot Settings");
        jBPlotSettings.setBorder(null);
        jBPlotSettings.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBPlotSettingsActionPerformed(evt);
            }
        });

        jBMonOffMonitor.setBackground(new java.awt.Color(255, 102, 102));
        jBMonOffMonitor.setFont(new java.awt.Font("Segoe UI", 1, 10)); // NOI18N
        jBMonOffMonitor.setText("Remove monitor");
        jBMonOffMonitor.setToolTipText("<html>Remove Selected <br> From Monitor</html>");
        jBMonOffMonitor.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBMonOffMonitorActionPerformed(evt);
            }
        });

        jBMonOnPlot.setBackground(new java.awt.Color(102, 255, 102));
        jBMonOnPlot.setFont(new java.awt.Font("Segoe UI", 1, 10)); // NOI18N
        jBMonOnPlot.setText("Add plot");
        jBMonOnPlot.setToolTipText("<html>Add Selected <br>To Plot</html>");
        jBMonOnPlot.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBMonOnPlotActionPerformed(evt);
            }
        });

        jBMonOffPlot.setBackground(new java.awt.Color(255, 102, 102));
        jBMonOffPlot.setFont(new java.awt.Font("Segoe UI", 1, 10)); // NOI18N
        jBMonOffPlot.setText("Remove plot");
        jBMonOffPlot.setToolTipText("<html>Remove Selected<br>From Plot</html>");
        jBMonOffPlot.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBMonOffPlotActionPerformed(evt);
            }
        });

        jBMonOnRec.setBackground(new java.awt.Color(102, 255, 102));
        jBMonOnRec.setFont(new java.awt.Font("Segoe UI", 1, 10)); // NOI18N
        jBMonOnRec.setText("Add recording");
        jBMonOnRec.setToolTipText("<html>Add Selected <br>To Recording</html>");
        jBMonOnRec.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBMonOnRecActionPerformed(evt);
            }
        });

        jBMonOffRec.setBackground(new java.awt.Color(255, 102, 102));
        jBMonOffRec.setFont(new java.awt.Font("Segoe UI", 1, 10)); // NOI18N
        jBMonOffRec.setText("Remove recording");
        jBMonOffRec.setToolTipText("<html>Remove Selected<br>From Recording</html>");
        jBMonOffRec.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBMonOffRecActionPerformed(evt);
            }
        });

        jBMonSelectAll.setBackground(new java.awt.Color(204, 204, 204));
        jBMonSelectAll.setFont(new java.awt.Font("Segoe UI", 1, 10)); // NOI18N
        jBMonSelectAll.setText("Select All");
        jBMonSelectAll.setToolTipText("<html>Select<br>All</html>");
        jBMonSelectAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBMonSelectAllActionPerformed(evt);
            }
        });

        jBMonDeselectAll.setBackground(new java.awt.Color(204, 204, 204));
        jBMonDeselectAll.setFont(new java.awt.Font("Segoe UI", 1, 10)); // NOI18N
        jBMonDeselectAll.setText("Deselect All");
        jBMonDeselectAll.setToolTipText("<html>Deselect<br>All</html>");
        jBMonDeselectAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBMonDeselectAllActionPerformed(evt);
            }
        });

        jBMonRecording.setBackground(new java.awt.Color(204, 204, 255));
        jBMonRecording.setFont(new java.awt.Font("Segoe UI", 1, 10)); // NOI18N
        // This text must contain Str_Start_Recording so the recording handler takes its start
        // branch on the first press.
        jBMonRecording.setText("Start Recording");
        jBMonRecording.setToolTipText("<html>Start<br>Recording</html>");
        jBMonRecording.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBMonRecordingActionPerformed(evt);
            }
        });

        jBReadSelected.setBackground(new java.awt.Color(204, 204, 255));
        jBReadSelected.setFont(new java.awt.Font("Segoe UI", 1, 10)); // NOI18N
        jBReadSelected.setText("Read Selected");
        jBReadSelected.setToolTipText("<html>Read Selected features and pins.</html>");
        jBReadSelected.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBReadSelectedActionPerformed(evt);
            }
        });

        jBRecSettings.setBackground(new java.awt.Color(204, 204, 204));
        jBRecSettings.setFont(new java.awt.Font("Segoe UI", 1, 12)); // NOI18N
        jBRecSettings.setText("Rec Settings");
        jBRecSettings.setToolTipText("Recording settings");
        jBRecSettings.setBorder(null);
        jBRecSettings.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBRecSettingsActionPerformed(evt);
            }
        });

        jTFSelectedFile.setToolTipText("File for recording");

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // Main layout: two rows of controls above the split pane, which takes the remaining
        // height.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jSplitPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 1147, Short.MAX_VALUE)
                .addContainerGap())
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jBMonitorStart, javax.swing.GroupLayout.PREFERRED_SIZE, 118, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(jLMonitorInteval)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTFMonInterval, javax.swing.GroupLayout.PREFERRED_SIZE, 79, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel1))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jBMonRecording)
                        .addGap(18, 18, 18)
                        .addComponent(jTFSelectedFile)))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(jBPlotSettings, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jBRecSettings, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(43, 43, 43)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jBMonOffPlot)
                    .addComponent(jBMonOnPlot))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jBMonOnRec)
                    .addComponent(jBMonOffRec))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jBMonSelectAll)
                        .addGap(18, 18, 18)
                        .addComponent(jBReadSelected)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jBMonDeselectAll)
                        .addGap(18, 18, 18)
                        .addComponent(jBMonOffMonitor)
                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jBMonitorStart)
                    .addComponent(jLMonitorInteval)
                    .addComponent(jTFMonInterval, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1)
                    .addComponent(jBPlotSettings)
                    .addComponent(jBMonOnPlot)
                    .addComponent(jBMonOnRec)
                    .addComponent(jBMonSelectAll)
                    .addComponent(jBReadSelected))
                .addGap(4, 4, 4)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jBMonOffRec)
                    .addComponent(jBMonRecording)
                    .addComponent(jBMonOffPlot)
                    .addComponent(jBMonDeselectAll)
                    .addComponent(jBMonOffMonitor)
                    .addComponent(jBRecSettings)
                    .addComponent(jTFSelectedFile, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSplitPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 480, Short.MAX_VALUE)
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Cleared at the start of each update and set at its end. The worker polls it so that a new
     * cycle never begins while one is still marked running.
     */
    boolean isRealTimeMonitorUpdateDone = true;
    int testRealTimeUpdate = 0;
    /**
     * Incremented on each start. A worker keeps looping only while its captured id equals this
     * value, so a stop followed by a quick restart retires the old loop. It is volatile because
     * the worker thread reads it.
     */
    volatile int monitorRunId = 0;

    /**
     * Runs one monitor cycle on the event thread. It pulls new samples into every plot channel,
     * stops a single capture once all channels have completed, refreshes pin states from the
     * device, reads monitored parameters that are not on a plot, and checks whether every
     * recording buffer is full.
     */
    private void realTimeMonitorUpdate() {
        isRealTimeMonitorUpdateDone = false;

        boolean isCaptureAllDone = true;
        // Plotting is skipped when no channel exists. Channels are visited through chanNameList
        // values, so a chanDataList entry without an index is not updated.
        if (chanNameList!=null && !chanNameList.isEmpty()) {
        // data plot update
          for(String cName:chanNameList.values()) {
              chanDataList.get(cName).updateSamples();
              if (!chanDataList.get(cName).getIsCaptureCompleted()) isCaptureAllDone=false;
          }         
          // The combo's current selection, not the stored Capture_Mode, decides whether a
          // completed capture stops.
          if (jCoBSamplingMode.getSelectedItem().toString().equals(CommonDefs.eCaptureMode.Single.toString()) && isCaptureAllDone) {
             // stopCapture flips the button text, so the worker ends after this cycle. The plots
             // below are still updated one last time.
             stopCapture();
          }
          plotMainPanel.updateAll();
        }//only for not null

        //update Pin states by read from device
        JCheckBox jChB;
        JComboBox jCoBRead;        
        // Each pin is read through its device's pin access, and the combo then shows the resulting
        // state. A combo must exist for every pin in Pin_List.
        for (String pinName : Pin_List.keySet()) {
            PinDef currPin = Pin_List.get(pinName);
            jCoBRead = jCoBReadMap.get(pinName);
            currPin.getPinDevice().getPinAccess().read_pin_state(pinName);
            jCoBRead.setSelectedItem(currPin.getState().toString());
        }
        //go through keys to talk to the selected features to read and add data to plot buffers
        //also check recording buffer size and stop when reach limit
        boolean isAllRecordingDone = true;
        // Uses an empty set when no feature is registered, so the loop is skipped without a null
        // check inside.
        for (String featureName : featurePanelList == null ? Collections.<String>emptySet() : featurePanelList.keySet()) {
            FeaturePanel currFeaturePanel = featurePanelList.get(featureName);
            IFFeatureControl.IFFeatureDef currFeature = currFeaturePanel.getIFFeatureDef();
            for (String paraName : currFeature.getParameterMap().keySet()) {
                IFFeatureControl.IFParameterDef parameter = currFeature.getParameterMap().get(paraName);
                // Parameters on a plot are read through their channels. All others are read only
                // when on the monitor and their name box is ticked.
                if (!currFeaturePanel.getIsParaOnPlot(paraName)) {
                    if (currFeaturePanel.getIsParaOnMonitor(paraName) && currFeaturePanel.getParameterInputMap().get(paraName).jChBName.isSelected() ) { //plot has separate reading
                       parameter.read_parameter(parameter.getUnit()); //no value update for plot display
                    }
                }
                // Any recorded parameter whose buffer holds fewer than getRecordSize samples keeps
                // isAllRecordingDone false. The size is recomputed for each such parameter.
                if (parameter.getIsOnRecording()) {
                    if ( parameter.getParamDataBuffer().getLength() < getRecordSize()) {
                        isAllRecordingDone = false;
                    }
                }
            }
            currFeaturePanel.updateView(false);
        }
        // When recording and every buffer is full, the user is asked. Yes stops and saves through
        // the recording handler. No renames the button to the save label, so the prompt does not
        // repeat and saving waits for a press. Cancel or closing the dialog keeps recording, and
        // the prompt returns next cycle.
        if (jBMonRecording.getText().contains(Str_Stop_Recording) && isAllRecordingDone) { //recording is done and save file?
            int r = JOptionPane.showConfirmDialog(this, "Recording limit is reached for all signals! Do you want to stop recording and save file now.", "INFO", JOptionPane.YES_NO_CANCEL_OPTION);
            if (r == JOptionPane.OK_OPTION) {
                jBMonRecordingActionPerformed(null);
            } else if (r == JOptionPane.NO_OPTION) { //dont' stop now, but wait for next stop option
                jBMonRecording.setText(Str_Save_Recording);
            }
        }
        isRealTimeMonitorUpdateDone = true;
    }

    /**
     * Starts a SwingWorker whose background loop runs one update per interval on the event thread.
     * It stops when the button no longer shows the stop text or when a newer run begins.
     */
    private void MonitorStartActionPerformed() {
        // Pre-increment gives this run the new id, so any older worker sees a mismatch and leaves
        // its loop.
        final int runId = ++monitorRunId;
        javax.swing.SwingWorker sw1 = new javax.swing.SwingWorker() {
            @Override
            protected String doInBackground() {
                try {

                    // The interval is read once per run, so an interval edited during monitoring
                    // takes effect at the next start.
                    double interval = (double) guiParameters.getMonitorGUIParameters().Monitor_Update_Interval.Data.getValue();

                    while (runId == monitorRunId && jBMonitorStart.getText().equalsIgnoreCase(str_stop_monitor)) {

                        // invokeAndWait blocks the worker until the block diagram image and the
                        // update have run on the event thread, because both touch Swing
                        // components.
                        javax.swing.SwingUtilities.invokeAndWait(() -> {
                            iRADFrame.getBlockDiagramPanel().processBlockDiagramImage();
                            realTimeMonitorUpdate();
                        });

                        // Seconds are converted to milliseconds; for example, 0.5 gives a 500 ms
                        // pause after each update.
                        Thread.sleep((long) (1000 * interval));

                        // Extra guard: spins in 2 ms steps while an update is still marked as
                        // running.
                        while (!isRealTimeMonitorUpdateDone) {//wait for the current update to finish before the next one.
                            Thread.sleep(2);
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including an interrupt or one thrown inside the update, ends
                    // the loop. The stop is queued on the event thread and applied only if this
                    // run is still the current one.
                    Util.errMsg("Exception in doInBackGround\n");
                    javax.swing.SwingUtilities.invokeLater(() -> {
                        if (runId == monitorRunId) {
                            stopCapture();
                        }
                    });
                }
                // Reached both on stop and after any exception in the loop, so the active eval's
                // monitoring is stopped once per run, unless a newer start has taken over.
                if (runId == monitorRunId) {
                    iRADFrame.getGlobalSettings().getActiveEval().stopMonitoring(null);
                }
                return "Done";
            }

            @Override
            protected void done() {

            }
        };
        sw1.execute();
    }
    
    /**
     * Same test as getIsCaptureOngoing, but it uses case-insensitive equality instead of contains.
     */
    public boolean getIsMonitorOnGoing(){
        return(jBMonitorStart.getText().equalsIgnoreCase(str_stop_monitor));
    }

    public void stopCapture() {        
        // Toggles only while running, so calling this while stopped does nothing and can never
        // start monitoring.
        if (jBMonitorStart.getText().equalsIgnoreCase(str_stop_monitor)) {
            jBMonitorStartActionPerformed(null);
        }
    }

    /**
     * Toggles monitoring based on the button text. Starting resets channel buffers, shows the plot
     * frame, restarts the plots, sets recording sizes on the feature panels, starts monitoring on
     * the active eval and launches the worker. Stopping changes only the text and the panel flags;
     * the worker sees the text and calls stopMonitoring itself.
     */
    private void jBMonitorStartActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBMonitorStartActionPerformed
        if (jBMonitorStart.getText().equalsIgnoreCase(str_start_monitor)) {
            //clear buffer size and restart plots
            if (chanDataList!=null && chanDataList.size()>0) {
                // Resets each indexed channel's buffer before the plots restart.
                for (String cName:chanNameList.values()) chanDataList.get(cName).resetDataBuffer();
                //check if the frame is working restart plots
                if (plotMainFrame.getTitle() == null || plotMainFrame.getTitle().isEmpty()) {
                    Util.popupWinLookAndFeelWithNewFrame(plotMainFrame, plotMainPanel, CommonDefs.RenesasLogoFileDir, deviceName, 650, 350);
                }else{
                    if(!plotMainFrame.isVisible()) plotMainFrame.setVisible(true);
                }
                plotMainPanel.restartPlots();
                plotMainPanel.resetZoom(true, true);
                plotMainPanel.validate();
                plotMainPanel.repaint();
                plotMainFrame.validate();
                plotMainFrame.repaint();
                String sampleMode = (String) guiParameters.getMonitorGUIParameters().Capture_Mode.Data.getValue();
                // In single-capture mode, every entry of chanDataList is reset again after the
                // plots restart.
                if (sampleMode.equals(CommonDefs.eCaptureMode.Single.toString())) {
                     for(ChannelData chData:chanDataList.values()) chData.resetDataBuffer();
                }
            }
            //clear feature recording buffer
            if (featurePanelList!=null) {                
                // The record size is computed once and pushed to every panel before monitoring
                // starts, together with the flag that tells each panel monitoring is active.
                int recSize = getRecordSize();
                for (FeaturePanel fPanel:featurePanelList.values()) {
                    fPanel.setRecordSize(recSize);
                    fPanel.setBlockInMonitoring(true);
                }
            }
            //start monitor on Eval board
            iRADFrame.getGlobalSettings().getActiveEval().startMonitoring(null);
            jBMonitorStart.setText(str_stop_monitor);//change text after calling monitorStartup

            MonitorStartActionPerformed();
        } else {
            jBMonitorStart.setText(str_start_monitor);
            if (featurePanelList!=null) {
                for (FeaturePanel fPanel:featurePanelList.values()) fPanel.setBlockInMonitoring(false);
            }
        }
    }//GEN-LAST:event_jBMonitorStartActionPerformed

    /**
     * Loads the stored monitor parameters into the dialog widgets, then shows the dialog. A failed
     * cast or a missing value aborts with a warning, and the dialog is not shown.
     */
    private void jBPlotSettingsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBPlotSettingsActionPerformed
        if (plotSettings == null) {
            return;
        }
        try {
        jCoBSamplingMode.setSelectedItem(guiParameters.getMonitorGUIParameters().Capture_Mode.Data.getValue().toString());
        jTFPlotWinSize.setText(Integer.toString((int) guiParameters.getMonitorGUIParameters().Plot_Win_Size.Data.getValue()));
        jChBDataAutoFitting.setSelected((boolean) guiParameters.getMonitorGUIParameters().Auto_Data_Fitting.Data.getValue());
         // Margins are shown with three decimals, so 20.0 appears as 20.000.
         jTFTopMargin.setText(String.format("%.3f",(double) guiParameters.getMonitorGUIParameters().Fitting_TOP_Margin.Data.getValue()));
         jTFBottomMargin.setText(String.format("%.3f",(double) guiParameters.getMonitorGUIParameters().Fitting_Bottom_Margin.Data.getValue()));
        jChBPlotWinSize.setSelected((boolean) guiParameters.getMonitorGUIParameters().Win_Size_Rounding.Data.getValue());
        jTFPlotTimeLimit.setText(String.format("%.3f",(double) guiParameters.getMonitorGUIParameters().Time_Limit.Data.getValue()));
        jCoBPlotTimeLimitUnit.setSelectedItem(guiParameters.getMonitorGUIParameters().Time_Limit.Unit.getValue().toString());
        jTFPlotSampleLimit.setText(Integer.toString((int) guiParameters.getMonitorGUIParameters().Sample_Limit.Data.getValue()));
        Util.popupWinLookAndFeel(PlotSettingsDialog, CommonDefs.RenesasLogoFileDir, deviceName, 500, 500);
        }catch(Exception e){
            JOptionPane.showMessageDialog(this,"Data format invalid in plot settings!","Warning",JOptionPane.WARNING_MESSAGE);
        }
    }//GEN-LAST:event_jBPlotSettingsActionPerformed

    /**
     * Refused while capturing. The window size is parsed first, so bad input there fails before
     * anything is written. Later fields are written in order, so a bad margin or limit leaves
     * earlier fields saved and the dialog open.
     */
    private void jBOKPlotSettingsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBOKPlotSettingsActionPerformed
        if (getIsCaptureOngoing()) {
            JOptionPane.showMessageDialog(this,"Capture is ongoing! Please stop first before changing settings.","Warning",JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (plotSettings == null) {
            return;
        }
        try {
            int winSize = Integer.valueOf(jTFPlotWinSize.getText());

            //save settings when use click ok button
            //this action only change the properties of plot setting 
            guiParameters.getMonitorGUIParameters().Capture_Mode.Data.setValue(jCoBSamplingMode.getSelectedItem().toString());
            guiParameters.getMonitorGUIParameters().Plot_Win_Size.Data.setValue(winSize);            
            guiParameters.getMonitorGUIParameters().Auto_Data_Fitting.Data.setValue(jChBDataAutoFitting.isSelected());
            guiParameters.getMonitorGUIParameters().Fitting_TOP_Margin.Data.setValue(Double.valueOf(jTFTopMargin.getText()));
            guiParameters.getMonitorGUIParameters().Fitting_Bottom_Margin.Data.setValue(Double.valueOf(jTFBottomMargin.getText()));
            guiParameters.getMonitorGUIParameters().Win_Size_Rounding.Data.setValue(jChBPlotWinSize.isSelected());
            guiParameters.getMonitorGUIParameters().Time_Limit.Data.setValue(Double.valueOf(jTFPlotTimeLimit.getText()));
            guiParameters.getMonitorGUIParameters().Time_Limit.Unit.setValue(jCoBPlotTimeLimitUnit.getSelectedItem());
            guiParameters.getMonitorGUIParameters().Sample_Limit.Data.setValue(Integer.valueOf(jTFPlotSampleLimit.getText()));
            // The additional rows are saved last, from the widgets kept in
            // additional_param_input_map.
            saveAdditionalParameters(additional_param_input_map,guiParameters.getMonitorGUIParameters().getAdditionalMonitorSettings());
            PlotSettingsDialog.setVisible(false);
        }catch(Exception e){
            Util.dbgMsg("Data format invalid in plot settings!");
        }
    }//GEN-LAST:event_jBOKPlotSettingsActionPerformed

    /**
     * Checks the window size on focus loss. Negative values become 16, and zero is kept because
     * only negatives are replaced. With rounding ticked, the value passes through
     * Util.findNearestLargerPower2ValuePositive. The result is stored right away, before OK is
     * pressed.
     */
    private void jTFPlotWinSizeFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jTFPlotWinSizeFocusLost

        try {
            int winSize = Integer.valueOf(jTFPlotWinSize.getText());

            if (winSize < 0) {
                winSize = 16;
            }
            if (jChBPlotWinSize.isSelected()) {
                winSize = Util.findNearestLargerPower2ValuePositive(winSize);
            }
            //update field setting
            guiParameters.getMonitorGUIParameters().Plot_Win_Size.Data.setValue(winSize);
            jTFPlotWinSize.setText(Integer.toString(winSize));
        }catch(Exception e){
            JOptionPane.showMessageDialog(this,"Data format invalid in plot settings!","Warning",JOptionPane.WARNING_MESSAGE);
        }
    }//GEN-LAST:event_jTFPlotWinSizeFocusLost

    /**
     * Reruns the focus-loss check with a null event, which the check never reads, so toggling
     * rounding applies to the current value at once.
     */
    private void jChBPlotWinSizeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jChBPlotWinSizeActionPerformed
        jTFPlotWinSizeFocusLost(null);
    }//GEN-LAST:event_jChBPlotWinSizeActionPerformed

    /**
     * This handler and the other toolbar handlers below walk every feature panel and delegate to
     * it. They require featurePanelList to be non-null.
     */
    private void jBMonSelectAllActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBMonSelectAllActionPerformed
        Set<String> featureKeys = featurePanelList.keySet();
        for (String fName : featureKeys) {
            FeaturePanel fPanel = featurePanelList.get(fName);
            fPanel.selectAllActionPerformed(evt);
        }
    }//GEN-LAST:event_jBMonSelectAllActionPerformed

    private void jBMonDeselectAllActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBMonDeselectAllActionPerformed
        Set<String> featureKeys = featurePanelList.keySet();
        for (String fName : featureKeys) {
            FeaturePanel fPanel = featurePanelList.get(fName);
            fPanel.deselectAllActionPerformed(evt);
        }
    }//GEN-LAST:event_jBMonDeselectAllActionPerformed

    /**
     * The keys are copied to an array first, so the loop stays valid if removing a panel from the
     * monitor changes featurePanelList. The grid is then rebuilt once after all removals.
     */
    private void jBMonOffMonitorActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBMonOffMonitorActionPerformed
        if (featurePanelList.size() > 0) {
            String[] featureKeys = new String[featurePanelList.size()];
            int ii = 0;
            for (String fName : featurePanelList.keySet()) {
                featureKeys[ii++] = fName;
            }
            FeaturePanel fPanel;
            for (ii = 0; ii < featureKeys.length; ii++) {
                fPanel = featurePanelList.get(featureKeys[ii]);
                fPanel.removeFromMonitorActionPerformed(evt);
            }
            //after removal of features update the view here
            makeFeatureMonitorView();
        }
    }//GEN-LAST:event_jBMonOffMonitorActionPerformed

    /**
     * Passes the running window count to each panel and stores what it returns. Visiting stops
     * once the count reaches max_plot_count, so later panels are not offered any slots.
     */
    private void jBMonOnPlotActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBMonOnPlotActionPerformed
        Set<String> featureKeys = featurePanelList.keySet();
        for (String fName : featureKeys) {
            FeaturePanel fPanel = featurePanelList.get(fName);
            curr_plot_win_count = fPanel.addToPlotActionPerformed(evt, curr_plot_win_count, max_plot_count);
            if (curr_plot_win_count >= max_plot_count) {
                break;
            }
        }
    }//GEN-LAST:event_jBMonOnPlotActionPerformed

    private void jBMonOffPlotActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBMonOffPlotActionPerformed
        Set<String> featureKeys = featurePanelList.keySet();
        for (String fName : featureKeys) {
            FeaturePanel fPanel = featurePanelList.get(fName);
            curr_plot_win_count = fPanel.removeFromPlotActionPerformed(evt, curr_plot_win_count);

        }
    }//GEN-LAST:event_jBMonOffPlotActionPerformed

    private void jBMonOnRecActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBMonOnRecActionPerformed
        Set<String> featureKeys = featurePanelList.keySet();
        for (String fName : featureKeys) {
            FeaturePanel fPanel = featurePanelList.get(fName);
            // Each panel gets the record size from the current limits, so new recordings are sized
            // by the present settings.
            int recSize = getRecordSize();
            fPanel.addToRecordActionPerformed(evt, recSize);            
        }
    }//GEN-LAST:event_jBMonOnRecActionPerformed

    private void jBMonOffRecActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBMonOffRecActionPerformed
        Set<String> featureKeys = featurePanelList.keySet();
        for (String fName : featureKeys) {
            FeaturePanel fPanel = featurePanelList.get(fName);
            fPanel.removeFromRecordActionPerformed(evt);
        }
    }//GEN-LAST:event_jBMonOffRecActionPerformed

    /**
     * Uses the same read rule as the monitor loop, except that the parameter's name box is not
     * consulted.
     */
    private void jBReadSelectedActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBReadSelectedActionPerformed
        //read all selected parameters of monitored features that are not on plot
        for (String featureName : featurePanelList.keySet()) {
            FeaturePanel currFeaturePanel = featurePanelList.get(featureName);
            IFFeatureControl.IFFeatureDef currFeature = currFeaturePanel.getIFFeatureDef();
            for (String paraName : currFeature.getParameterMap().keySet()) {
                if (!currFeaturePanel.getIsParaOnPlot(paraName)) {
                    if (currFeaturePanel.getIsParaOnMonitor(paraName)) { //features on plot has separate reading updating 
                        IFFeatureControl.IFParameterDef parameter = currFeature.getParameterMap().get(paraName);
                        parameter.read_parameter(parameter.getUnit()); //no value update for plot display
                    }
                }
            }
            currFeaturePanel.updateView(false);
        }
    }//GEN-LAST:event_jBReadSelectedActionPerformed

    /**
     * Recording button labels. The recording handler and the monitor loop choose their branch by
     * testing the button text with contains, so none of the three may contain another.
     */
    String Str_Stop_Recording = "Stop Recording";
    String Str_Start_Recording = "Start Recording";
    String Str_Save_Recording = "Save to file";

    /**
     * Start branch: asks for a file if none is set, opens it, and prepares every recorded
     * parameter of every monitored feature; the button changes to stop only if at least one was
     * found. Stop or save branch: writes each unfinished recorded parameter's buffer as a section,
     * closes the file and restores the start label.
     */
    private void jBMonRecordingActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBMonRecordingActionPerformed
        // start recording
        if (jBMonRecording.getText().contains(Str_Start_Recording)) {
            // open file to prepare for writting
            if (getGUIParameters().getRecordingGUIParameters().getRecordFile() == null) {
                // If the chooser is cancelled, the file stays null and openFile's status decides
                // whether recording starts.
                jBRecSelectFileActionPerformed(null);
            }
            Enums.eStatus es = guiParameters.getRecordingGUIParameters().openFile();
            if (es == Enums.eStatus.SUCCESS && getGUIParameters().getRecordingGUIParameters().getBufferedWriter() != null) {
                boolean noParamSelected = true;
                for (String featureName : featurePanelList.keySet()) {
                    // Parameters are visited in each feature's ordered list, while features follow
                    // featurePanelList's hash order. The file sections come out in that same
                    // order.
                    for (String paraName : Feature_List.get(featureName).getOrderedParaList()) {
                        IFFeatureControl.IFParameterDef param = Feature_List.get(featureName).getParameterMap().get(paraName);
                        if (param.getIsOnRecording() ) {
                            param.setIsRecFinished(false);
                            noParamSelected = false;
                            param.getParamDataBuffer().reset();
                            // Time stamps are enabled only when the recording setting's text
                            // contains the Enabled enum name.
                            param.getParamDataBuffer().setIsTimeStampEnable(guiParameters.getRecordingGUIParameters().Rec_Time_Stamp.Data.getValue().toString().contains(CommonDefs.eEnable.Enabled.toString()));
                        }
                    }
                }
                if (!noParamSelected) { //only change text when signals are selected
                    jBMonRecording.setText(Str_Stop_Recording);
                } else {
                    JOptionPane.showMessageDialog(this,"No signals selected for recording! Please use 'Add recording' button to add signals to recording.","Warning",JOptionPane.WARNING_MESSAGE);
                }
            } else {
                Util.errMsg("Failed in open file for recording!");
            }

        } else if (jBMonRecording.getText().contains(Str_Stop_Recording) || jBMonRecording.getText().contains(Str_Save_Recording)) {
            //stop rec and close file
            for (String featureName : featurePanelList.keySet()) {
                for (String paraName : Feature_List.get(featureName).getOrderedParaList()) {
                    IFFeatureControl.IFParameterDef param = Feature_List.get(featureName).getParameterMap().get(paraName);
                    // getIsRecFinished prevents writing a parameter twice. Empty buffers are
                    // marked finished without writing a section.
                    if (param.getIsOnRecording() && !param.getIsRecFinished()) {
                        String unit = param.getUnit();
                        ParamDataBuffer buf = param.getParamDataBuffer();
                        if (buf.getLength() > 0) {
                            //write headers and data of this parameter to file
                            Enums.eStatus es = saveFile4Parameter(param);
                            if (es != Enums.eStatus.SUCCESS ) {
                                Util.errMsg("File saving error: " + param.getParamName() + es.GetResult().toString() + "\n");
                            }
                        }
                        param.setIsRecFinished(true);
                    }
                }
            }
            // The file is closed even when some sections failed; each failure is only logged with
            // the reason stored on the status.
            guiParameters.getRecordingGUIParameters().closeFile();
            Util.infoMsg("saving file completed!\n");
            jBMonRecording.setText(Str_Start_Recording);

        }
    }//GEN-LAST:event_jBMonRecordingActionPerformed

    /**
     * Writes one CSV section for a parameter: a header with the parameter name, Value, and
     * optional Unit and TimeStamp columns, then one row per sample index, then two blank lines.
     * Returns FAILURE with a reason when there are no samples or a write throws. With no open
     * writer, it returns SUCCESS without writing anything.
     */
    Enums.eStatus saveFile4Parameter(IFFeatureControl.IFParameterDef param) {
        Enums.eStatus es = Enums.eStatus.SUCCESS;
        BufferedWriter bw = guiParameters.getRecordingGUIParameters().getBufferedWriter();
        String line = "";
        boolean isTSOn = guiParameters.getRecordingGUIParameters().Rec_Time_Stamp.Data.getValue().toString().contains(CommonDefs.eEnable.Enabled.toString());
        if (bw != null) {//buffered writer is open and waiting for input
            try {
                String unit = param.getUnit();
                //write header now
                line = param.getParamName();
                line += ", Value";
                if (unit != null) {
                    line += ",Unit";
                }
                if (isTSOn) {
                    line += ",TimeStamp";
                }
                line += "\n";
                bw.write(line, 0, line.length());
                //write data now
                Object[] samples = null;
                Long[] timeStamps = null;
                // The buffer result is used as a two-element Object array, with samples first and
                // time stamps second.
                Object data = param.getParamDataBuffer().getOrderedSamples();
                if (data != null) {
                    samples = (Object[]) ((Object[]) data)[0];
                    timeStamps = (Long[]) ((Object[]) data)[1];
                }
                // Time stamps are written only when enabled and the buffer returned some. Each row
                // also checks its index against their length. Example row with unit V:
                // 3,1.25000,V,42.
                if (isTSOn && timeStamps != null && timeStamps.length > 0) {
                    isTSOn = true;
                } else {
                    isTSOn = false;
                }
                if (samples != null && samples.length > 0) {
                    // The row format follows the type of the first sample. A later sample of
                    // another type fails its cast and ends the section with FAILURE. A first
                    // sample of any other type writes only the header and the blank lines.
                    if (samples[0] instanceof Integer) {
                        for (int ii = 0; ii < samples.length; ii++) {
                            line = Integer.toString(ii) + "," + Integer.toString((int) samples[ii]);
                            if (unit != null) {
                                line += "," + unit;
                            }
                            if (isTSOn && ii < timeStamps.length) {
                                line += "," + Long.toString(timeStamps[ii]);
                            }
                            line += "\n";
                            bw.write(line, 0, line.length());
                        }
                    } else if (samples[0] instanceof Long) {
                        for (int ii = 0; ii < samples.length; ii++) {
                            line = Integer.toString(ii) + "," + Long.toString((long) samples[ii]);
                            if (unit != null) {
                                line += "," + unit;
                            }
                            if (isTSOn && ii < timeStamps.length) {
                                line += "," + Long.toString(timeStamps[ii]);
                            }
                            line += "\n";
                            bw.write(line, 0, line.length());
                        }
                    } else if (samples[0] instanceof Double) {
                        for (int ii = 0; ii < samples.length; ii++) {
                            // Doubles are written with five decimals, so 0.1 becomes 0.10000.
                            line = Integer.toString(ii) + "," + String.format("%.5f", ((double) samples[ii]));
                            if (unit != null) {
                                line += "," + unit;
                            }
                            if (isTSOn && ii < timeStamps.length) {
                                line += "," + Long.toString(timeStamps[ii]);
                            }
                            line += "\n";
                            bw.write(line, 0, line.length());
                        }
                    } else if (samples[0] instanceof String) {
                        for (int ii = 0; ii < samples.length; ii++) {
                            line = Integer.toString(ii) + "," + (String) samples[ii];
                            if (unit != null) {
                                line += "," + unit;
                            }
                            if (isTSOn && ii < timeStamps.length) {
                                line += "," + Long.toString(timeStamps[ii]);
                            }
                            line += "\n";
                            bw.write(line, 0, line.length());
                        }
                    }
                    line = "\n\n";
                    bw.write(line, 0, line.length());
                } else {
                    es = Enums.eStatus.FAILURE;
                    // The reason is stored on the FAILURE constant itself, and the caller reads it
                    // back through GetResult.
                    es.SetResult("No samples found!");
                }
            } catch (Exception e) {
                es = Enums.eStatus.FAILURE;
                es.SetResult(e.toString());
            }
        }
        return (es);
    }

    /**
     * Refused while capturing. File mode and time stamp are written first, then the limits, so a
     * bad number leaves the first two saved and the dialog open.
     */
    private void jBOKRecSettingsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBOKRecSettingsActionPerformed
        if (getIsCaptureOngoing()) {
            JOptionPane.showMessageDialog(this,"Capture is ongoing! Please stop first before changing settings.","Warning",JOptionPane.WARNING_MESSAGE);
            return;
        }

        try {
            guiParameters.getRecordingGUIParameters().Rec_File_mode.Data.setValue(jCoBRecFileMode.getSelectedItem());
            guiParameters.getRecordingGUIParameters().Rec_Time_Stamp.Data.setValue(jCoBRecTimeStamp.getSelectedItem().toString());

            int sampleSize = Integer.valueOf(jTFRecSampleLimit.getText());
            guiParameters.getRecordingGUIParameters().Sample_Limit.Data.setValue(sampleSize);
            double timeSize = Double.valueOf(jTFRecTimeLimit.getText());
            guiParameters.getRecordingGUIParameters().Time_Limit.Data.setValue(timeSize);

            guiParameters.getRecordingGUIParameters().Time_Limit.Unit.setValue(jCoBRecTimeLimitUnit.getSelectedItem());
            RecSettingsDialog.setVisible(false);
        }catch(Exception e){
            Util.dbgMsg("Data format invalid in plot settings!");
        }
    }//GEN-LAST:event_jBOKRecSettingsActionPerformed

    /**
     * Asks the frame for a file with a CSV filter and appends .csv when the name does not end in
     * csv, so data becomes data.csv. A cancelled or failed choice leaves both path fields and the
     * stored file unchanged.
     */
    private void jBRecSelectFileActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBRecSelectFileActionPerformed
        
         String extension = "csv";
        File file = null;
        
        try {
            FileFilter filCon = new FileNameExtensionFilter("CSV file", extension);
            file = iRADFrame.selectFileWithChooser(false, filCon);
            
            //confirm file name if add extension or not
            if(file!=null && !file.getName().endsWith(extension)){
                file = new File(file.toString()+"."+extension); 
            } 
            
        } catch (Exception e) {
            Util.errMsg("No file is assigned to save data. Action aborted\n");
        }

        if (file != null) {
            String f = file.getAbsolutePath();
            jTFSelectedFile1.setText(f);
            // The dialog field and the main-panel field both show the same absolute path.
            jTFSelectedFile.setText(f);
            getGUIParameters().getRecordingGUIParameters().setRecordFile(file);
        }

    }//GEN-LAST:event_jBRecSelectFileActionPerformed

    /**
     * Fills the recording dialog with the stored path, file mode, time stamp choice and limits,
     * then shows it. A failed cast shows a warning instead of the dialog.
     */
    private void jBRecSettingsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jBRecSettingsActionPerformed
        //load file address and other parameters to the file field first
        if (RecSettingsDialog == null) {
            return;
        }
        try {

        File file = guiParameters.getRecordingGUIParameters().getRecordFile();
        if (file != null) {
            jTFSelectedFile1.setText(file.getAbsolutePath());
        }
        jCoBRecFileMode.setSelectedItem(guiParameters.getRecordingGUIParameters().Rec_File_mode.Data.getValue().toString());
        jCoBRecTimeStamp.setSelectedItem(guiParameters.getRecordingGUIParameters().Rec_Time_Stamp.Data.getValue().toString());

        jTFRecTimeLimit.setText(String.format("%.3f",(double) guiParameters.getRecordingGUIParameters().Time_Limit.Data.getValue()));
        jCoBRecTimeLimitUnit.setSelectedItem(guiParameters.getRecordingGUIParameters().Time_Limit.Unit.getValue().toString());
        jTFRecSampleLimit.setText(Integer.toString((int) guiParameters.getRecordingGUIParameters().Sample_Limit.Data.getValue()));
        Util.popupWinLookAndFeel(RecSettingsDialog, CommonDefs.RenesasLogoFileDir, deviceName, 900, 500);
        }catch(Exception e){
            JOptionPane.showMessageDialog(this,"Data format invalid in Recording settings!","Warning",JOptionPane.WARNING_MESSAGE);
        }
    }//GEN-LAST:event_jBRecSettingsActionPerformed

    private void jCoBRecFileModeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCoBRecFileModeActionPerformed
    String selectedType = jCoBRecFileMode.getSelectedItem().toString();
    // When the chosen mode is not contained in the stored mode's text, the new mode is stored. If
    // a path is shown, that file is reopened through the frame's saveFileWithName, and the
    // returned writer and file replace those in the recording parameters.
    if (!selectedType.contains(guiParameters.getRecordingGUIParameters().Rec_File_mode.Data.getValue().toString())){
        //update file mode
        guiParameters.getRecordingGUIParameters().Rec_File_mode.Data.setValue(selectedType);
            String fileName = jTFSelectedFile1.getText();
            if(fileName!=null && !fileName.isEmpty()){
            //reopen the selected file with the new file mode
            
            Object[] rObj;
            BufferedWriter filWR = null;
            File file = null;
            try {
                rObj = iRADFrame.saveFileWithName(fileName,".csv");
                // Both returned objects are required to be non-null; otherwise the recording
                // parameters keep their earlier writer and file.
                if (rObj!=null){
                    filWR = (BufferedWriter)rObj[0];
                    file = (File)rObj[1];
                if(filWR!=null && file!=null){
                       getGUIParameters().getRecordingGUIParameters().setBufferedWriter(filWR);
                       getGUIParameters().getRecordingGUIParameters().setRecordFile(file);
                }
               }
            } catch (Exception e) {
                Util.errMsg("Selected file is invalid. please check!\n");
            }
        }
    }
    }//GEN-LAST:event_jCoBRecFileModeActionPerformed

    /**
     * Parses the interval on focus loss and stores it. A running worker keeps the interval it read
     * at start. Bad text is only logged, and the field keeps what was typed.
     */
    private void jTFMonIntervalFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jTFMonIntervalFocusLost
        try {
            double intv = Double.valueOf(jTFMonInterval.getText());
        //also update GUI parameter here
        guiParameters.getMonitorGUIParameters().Monitor_Update_Interval.Data.setValue(intv);
        }catch(Exception e){
            Util.errMsg("Invalid input for update interval value.");
        }
    }//GEN-LAST:event_jTFMonIntervalFocusLost

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JDialog PlotSettingsDialog;
    private javax.swing.JDialog RecSettingsDialog;
    private javax.swing.JButton jBMonDeselectAll;
    private javax.swing.JButton jBMonOffMonitor;
    private javax.swing.JButton jBMonOffPlot;
    private javax.swing.JButton jBMonOffRec;
    private javax.swing.JButton jBMonOnPlot;
    private javax.swing.JButton jBMonOnRec;
    private javax.swing.JButton jBMonRecording;
    private javax.swing.JButton jBMonSelectAll;
    private javax.swing.JButton jBMonitorStart;
    private javax.swing.JButton jBOKPlotSettings;
    private javax.swing.JButton jBOKRecSettings;
    private javax.swing.JButton jBPlotSettings;
    private javax.swing.JButton jBReadSelected;
    private javax.swing.JButton jBRecSelectFile;
    private javax.swing.JButton jBRecSettings;
    private javax.swing.JCheckBox jChBDataAutoFitting;
    private javax.swing.JCheckBox jChBPlotWinSize;
    private javax.swing.JComboBox<String> jCoBPlotTimeLimitUnit;
    private javax.swing.JComboBox<String> jCoBRecFileMode;
    private javax.swing.JComboBox<String> jCoBRecTimeLimitUnit;
    private javax.swing.JComboBox<String> jCoBRecTimeStamp;
    private javax.swing.JComboBox<String> jCoBSamplingMode;
    private javax.swing.JLabel jLMonitorInteval;
    private javax.swing.JLabel jLPlotWindowLen;
    private javax.swing.JLabel jLRecFileMode;
    private javax.swing.JLabel jLRecSampleLimit;
    private javax.swing.JLabel jLRecTimeLimit;
    private javax.swing.JLabel jLSamplingMode;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JPanel jPMonitorFeatures;
    private javax.swing.JPanel jPPinStates;
    /**
     * Its rows come from jPAdditional, which the constructor sets as its view.
     */
    private javax.swing.JScrollPane jSPAdditional;
    private javax.swing.JScrollPane jSPPinStates;
    private javax.swing.JScrollPane jSPRecAdditional;
    private javax.swing.JSplitPane jSplitPane1;
    private javax.swing.JTextField jTFBottomMargin;
    private javax.swing.JTextField jTFMonInterval;
    private javax.swing.JTextField jTFPlotSampleLimit;
    private javax.swing.JTextField jTFPlotTimeLimit;
    private javax.swing.JTextField jTFPlotWinSize;
    private javax.swing.JTextField jTFRecSampleLimit;
    private javax.swing.JTextField jTFRecTimeLimit;
    /**
     * Main-panel copy of the recording path; jTFSelectedFile1 is the dialog's copy. Both are
     * read-only and are set together when a file is chosen.
     */
    private javax.swing.JTextField jTFSelectedFile;
    private javax.swing.JTextField jTFSelectedFile1;
    private javax.swing.JTextField jTFTopMargin;
    // End of variables declaration//GEN-END:variables
}
