/*
 * Shows one device feature as a Swing panel: a row of command buttons above a grid of parameter
 * rows, each made of a checkbox, a value editor, a unit control and Monitor, Plot or Record
 * toggles. It also turns what the widgets show into ParameterMessage objects. The constructor
 * copies the feature's capability flags, registers the panel with the feature through setMyPanel,
 * then builds the command row and the grid. updateView later has the feature refresh its
 * parameters and then either rebuilds the grid or only rewrites the shown values. Each parameter's
 * widgets live in one Parameter_Input in parameter_input_map, which persists across rebuilds. A
 * toggle's on/off state is held only by the icon it carries, and the monitor, plot and record
 * actions flip those icons while updating the parameter definitions and the navigator's
 * MonitorPanel.
 */
package fenviRa.GUI;

import PeldaLor.Message.ParameterMessage;
import PeldaLor.Message.ValueMessage;

import fenviRa.CommonDefs;
import fenviRa.Util;
import fenviRa.devices.IFFeatureControl;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Raw types are suppressed because JComboBox is cast and held without a type argument in the
 * listeners and refresh methods.
 */
@SuppressWarnings("rawtypes")
public class FeaturePanel  extends javax.swing.JPanel {
    /**
     * These three texts label the per-parameter toggles. The Monitor toggle is laid out only
     * outside the monitor tab, and the Plot and Record toggles only on it.
     */
    static final String str_On_Plot = "Plot";
    static final String str_On_Monitor = "Monitor";
    static final String str_On_Record = "Record"; 

    /**
     * color_on also serves as a state test: several checks compare a toggle icon's getColor() with
     * it instead of comparing the icon with onRoundIcon.
     */
    Color color_on = Color.green;
    Color color_off = Color.red;

    /**
     * The navigator that owns the tabs. Methods ask it for the current tab to decide whether this
     * panel is being shown on the MonitorPanel, and reach the shared MonitorPanel through it.
     */
    NavigatorGUI iRadFrame;
    /**
     * Stays null unless setParentFrame is called; when it is set, a command button click also
     * refreshes this panel's values in place.
     */
    JFrame parent_frame = null;
    /**
     * The feature this panel renders; its parameter map supplies every definition that the grid,
     * the messages and the actions look up by parameter name.
     */
    IFFeatureControl.IFFeatureDef currFeature;
    /**
     * Set to true once registerFeature has been called on the MonitorPanel, by either the
     * add-to-monitor or the add-to-plot path. removeFromMonitorActionPerformed clears it when no
     * parameter remains on the monitor, which lets a later add register again.
     */
    boolean isRegisteredToMonitor = false;
    
    /**
     * These capability flags are copied from the feature definition in the constructor and are not
     * reassigned anywhere else in this class.
     */
    boolean isOnMonitorSupported;
    boolean isOnPlotSupported;
    boolean isSelectableSupported;

    /**
     * A toggle is on exactly when it holds onRoundIcon. Both instances are shared by every toggle
     * on this panel, so on/off tests compare against them.
     */
    GraphicObjects.RoundIcon offRoundIcon =
            new GraphicObjects.RoundIcon(color_off);

    GraphicObjects.RoundIcon onRoundIcon =
        new GraphicObjects.RoundIcon(color_on);
    
    /**
     * Holds the widgets of each parameter, keyed by the parameter-map name. makeFeatureView
     * creates entries lazily and this class never removes them, so checkbox states and toggle
     * icons survive grid rebuilds and tab switches.
     */
    Map<String, CommonDefs.Parameter_Input> parameter_input_map =
            new HashMap<String, CommonDefs.Parameter_Input>();
    
    /**
     * Returns the live map rather than a copy, so callers see, and can change, the same entries
     * the panel uses.
     */
    public Map<String, CommonDefs.Parameter_Input> getParameterInputMap(){
        return parameter_input_map;
    }

    public JFrame getParentFrame(){
        return parent_frame;
    }

    /**
     * Once a frame is set, command callbacks are followed by updateView(false) and validate() on
     * this panel.
     */
    public void setParentFrame(JFrame pf){
        parent_frame = pf;
    }

    /**
     * Returns true only when the parameter has an entry, that entry has a Monitor toggle, and the
     * toggle's icon equals onRoundIcon. Unknown names and entries without the toggle give false.
     */
    public boolean getIsParaOnMonitor(String pName){
        if (parameter_input_map.containsKey(pName)){
            if (parameter_input_map.get(pName).jRBAddToMonitor != null)
                return ((GraphicObjects.RoundIcon)parameter_input_map.get(pName).jRBAddToMonitor.getIcon())
                            .equals(onRoundIcon);
            else
                return false;
        }
        return false;
    }

    /**
     * Returns true only when the parameter's Plot toggle exists and holds onRoundIcon. Plot
     * toggles are created only while the monitor tab is shown, so before that this is false.
     */
    public boolean getIsParaOnPlot(String pName){
        if (parameter_input_map.containsKey(pName)){
            if (parameter_input_map.get(pName).jRBAddToPlot != null)
                return ((GraphicObjects.RoundIcon)parameter_input_map.get(pName).jRBAddToPlot.getIcon())
                            .equals(onRoundIcon);
            else
                return false;
        }
        return false;
    }
       
    public IFFeatureControl.IFFeatureDef getIFFeatureDef(){
    	return currFeature;
    }
    
    /**
     * Check if two parameter inputs are share the same settings
     * @param pIn1 input 1
     * @param pIn2 input 2
     */
    boolean isCompatibleParameterInput(CommonDefs.Parameter_Input pIn1,
    		                             CommonDefs.Parameter_Input pIn2){
    	// Two inputs are compatible only if their parameters share a data type, their unit
    	// controls agree in kind and content, and their value controls agree in kind and content.
    	// rb stays false at the first mismatch.
    	boolean rb = false;
    	boolean checkValue =false;
    	
    	// The checkbox texts are used as keys into the parameter map, so both inputs need a
    	// checkbox whose text is also a parameter-map key.
    	Map<String, IFFeatureControl.IFParameterDef> parameterList = 
    		currFeature.getParameterMap();

    	if (parameterList.get(pIn1.jChBName.getText()).getParameterType() !=
    	    parameterList.get(pIn2.jChBName.getText()).getParameterType())
    		return rb;
    	
    	// Units agree in three cases: neither side has any unit widget; both sides have only
    	// labels with equal text; or both sides have only comboboxes with the same items in the
    	// same order. A label on one side and a combobox on the other leaves checkValue false.
    	if (pIn1.jLabUnit == null && pIn2.jLabUnit == null &&
    		  pIn1.jCoBUnit == null && pIn2.jCoBUnit == null)
    		checkValue = true;
    	else if (pIn1.jCoBUnit == null && pIn2.jCoBUnit == null &&
    			     pIn1.jLabUnit != null && pIn2.jLabUnit != null &&
    			     pIn1.jLabUnit.getText().equals(pIn2.jLabUnit.getText()))
    		checkValue = true;
    	else if (pIn1.jLabUnit == null && pIn2.jLabUnit == null &&
    			     pIn1.jCoBUnit != null && pIn2.jCoBUnit != null &&
    			     pIn1.jCoBUnit.getItemCount() == pIn2.jCoBUnit.getItemCount()){
    		checkValue = true;
    		// Items are compared by toString position by position. For example, [mV, V] against
    		// [V, mV] fails at index 0, while [mV, V] against [mV, V] passes.
    		for (int ii = 0; ii < pIn1.jCoBUnit.getItemCount(); ii++){
    			if (!pIn1.jCoBUnit.getItemAt(ii).toString().equals(
    					pIn2.jCoBUnit.getItemAt(ii).toString())){
    				checkValue = false;
    				break;
    			}
    		}	
    	}
    	
    	// Values are checked only after the units agree. Two plain text fields are compatible
    	// whatever they contain, while two value comboboxes must list identical items. An input
    	// that has both a text field and a value combobox, or neither, matches nothing.
    	if (checkValue){
    		if (pIn1.jTFValue != null && pIn1.jCoBValue == null &&
    		    pIn2.jTFValue != null && pIn2.jCoBValue == null){
    			rb = true;
    		}
    		else if (pIn1.jTFValue == null && pIn1.jCoBValue != null &&
    				     pIn2.jTFValue == null && pIn2.jCoBValue != null &&
    				     pIn1.jCoBValue.getItemCount() == pIn2.jCoBValue.getItemCount()){
    			rb = true;
    			for (int ii = 0; ii < pIn1.jCoBValue.getItemCount(); ii++){
        			if (!pIn1.jCoBValue.getItemAt(ii).toString().equals(
        					pIn2.jCoBValue.getItemAt(ii).toString())){
        				rb = false;
        				break;
        			}
        		}	
    		}
    	}

     	return rb;
    }
    
    /**
     * Return a ParameterMessage instance of the target parameter
     * @param paraName the name of the target parameter
     * @return a ParameterMessage instance
     */
    ParameterMessage getParameterMessage(String paraName){
    	Map<String, IFFeatureControl.IFParameterDef> parameterList;
    	parameterList = currFeature.getParameterMap();
    	// Returns null when the feature has no parameter map or does not define paraName. The
    	// message Name is the definition's getParamMCUCommName(), not the map key.
    	if (parameterList != null && parameterList.containsKey(paraName)){
    		ParameterMessage paraMsg = new ParameterMessage();
    		paraMsg.Name = parameterList.get(paraName).getParamMCUCommName();
    		Object[] valueOptions = parameterList.get(paraName).getValueOptions();
    		Object value = parameterList.get(paraName).getValue();
    		// Data is left null only when the definition has neither value options nor a value.
    		// Otherwise Data carries the option list plus the value parsed back from the widget.
    		if (valueOptions == null && value == null)
    			paraMsg.Data = null;
    		else{
    			paraMsg.Data = new ValueMessage();
    			paraMsg.Data.setValueOptions(valueOptions);
    			// The value is taken from the widget, not from the stored definition: the text
    			// field if there is one, otherwise the combobox selection, converted by
    			// fromStringValue. A null conversion leaves Data's value unset. Any exception,
    			// such as a missing widget entry or an empty selection, is logged and the value is
    			// set to null.
    			try{
    				String inValue = null;
    				if (parameter_input_map.get(paraName).jTFValue != null)
    					inValue = parameter_input_map.get(paraName).jTFValue.getText();
    				else if (parameter_input_map.get(paraName).jCoBValue != null)
    					inValue = parameter_input_map.get(paraName).jCoBValue.
    					           getSelectedItem().toString();
    				value = parameterList.get(paraName).fromStringValue(inValue);
    				if (value != null)
        				paraMsg.Data.setValue(value);
    			}
    			catch(Exception e){
    				Util.dbgMsg("Exception caught in getParameterMessage()!\n");
    				paraMsg.Data.setValue(null);
    			}
    		}
    		// Unit is null whenever the definition offers no unit options, even if it has a unit.
    		// Otherwise the unit comes from the shown label text or the combobox selection, or is
    		// null if the parameter has neither widget.
    		String[] unitOptions = parameterList.get(paraName).getUnitOptions();
    		String unit = parameterList.get(paraName).getUnit();
    		if (unitOptions == null)
    			paraMsg.Unit = null;
    		else{
    			paraMsg.Unit = new ValueMessage();
    			paraMsg.Unit.setValueOptions(unitOptions);
    			if (parameter_input_map.get(paraName).jLabUnit != null)
    				paraMsg.Unit.setValue(parameter_input_map.get(paraName).jLabUnit.getText());
    			else if (parameter_input_map.get(paraName).jCoBUnit != null)
    				paraMsg.Unit.setValue(parameter_input_map.get(paraName).jCoBUnit.
    						                    getSelectedItem().toString());
    			else
    				paraMsg.Unit.setValue(null);
    		}
    		
    		return paraMsg;
    	}
    	return null;
    }
    
    /**
     * Return a list of ParameterMessage instances of all the selected parameters.
     * @return a list of ParameterMessage instances
     */
    ParameterMessage[] getParameterMessages(){
    	// The map is walked twice with the same three-part test: the first pass sizes the array
    	// and the second fills it, so the count and the entries agree as long as no selection
    	// changes in between.
    	int numSelectedItems = 0;
		ParameterMessage[] paraMsgs;
		Map<String, IFFeatureControl.IFParameterDef> parameterList = null;
		// Returns null, not an empty array, when there is no feature or no parameter map. When
		// nothing is selected it returns an empty array.
		if (parameter_input_map == null || currFeature == null)
			return null;
		parameterList = currFeature.getParameterMap();
		if (parameterList == null)
			return null;
		
		for (String paraName : parameter_input_map.keySet()){
			if (parameter_input_map.get(paraName).jChBName != null &&
		    		parameter_input_map.get(paraName).jChBName.isSelected() &&
		    		parameterList.containsKey(paraName))
		    	numSelectedItems ++;
		}
		
    	paraMsgs = new ParameterMessage[numSelectedItems];
    	
    	int idx = 0;
    	// Element order follows the HashMap's key iteration, not getOrderedParaList, so receivers
    	// should look messages up by name rather than by position.
    	for (String paraName : parameter_input_map.keySet()) {
    		if (parameter_input_map.get(paraName).jChBName != null &&
    			parameter_input_map.get(paraName).jChBName.isSelected() &&
    		    parameterList.containsKey(paraName)){
    			ParameterMessage paraMsg = getParameterMessage(paraName);
    			paraMsgs[idx++] = paraMsg;
    		}
    	}
    		    	
    	return paraMsgs;
    }

    /**
     * true disables and false re-enables every existing Plot toggle. Entries without a Plot toggle
     * are skipped, and Monitor and Record toggles are left alone.
     */
    public void setBlockInMonitoring(boolean isBlocked){
        for (CommonDefs.Parameter_Input input : parameter_input_map.values()){
            if (input.jRBAddToPlot != null){
                input.jRBAddToPlot.setEnabled(!isBlocked);
            }
        }
    }

    /**
     * Rebuild the command buttons of the feature in a horizontal
     *      flow layout; the command panel is hidden on the monitor panel.
     */
    public void makeCommandView(){
    	// The command row is hidden only when this panel is on the monitor tab and the feature
    	// supports monitoring; in that case the old buttons stay in the hidden panel and nothing
    	// is rebuilt.
    	boolean isOnMonitorPanel = 
            (iRadFrame.getCurrentTabPanel() instanceof MonitorPanel) &&
                isOnMonitorSupported;

        if (isOnMonitorPanel){
            jPCommandPanel.setVisible(false);
            return;
        }
        else{
        	jPCommandPanel.setVisible(true);
        }

        // The row is rebuilt from scratch on each call. Dropping the old buttons also drops their
        // listeners, so repeated updateView calls do not stack duplicate buttons.
        FlowLayout flowLayout = new FlowLayout();      	
        jPCommandPanel.removeAll();

    	jPCommandPanel.setLayout(flowLayout);

    	ArrayList<String> commandList = currFeature.getCommandList();
    	
    	// A null or empty command list leaves the row empty but visible.
    	if (commandList != null && commandList.size() > 0){
    		for (int ii = 0; ii < commandList.size(); ii++){
    			 // Each command needs an entry in getCommandCallbacks. If a lookup or setter
    			 // throws, the empty catch skips only that button and the loop continues with the
    			 // next command.
    			 try{
    			 // The name is copied into a final local so that each listener captures its own
    			 // command, not the shared loop index.
    			 final String commandName = commandList.get(ii);
    			 JButton jButton = new JButton();
    			 String widgetText = 
    				  currFeature.getCommandCallbacks().get(
    					commandName).getWidgetText();
    			 // A callback with no widget text falls back to the command name as the button
    			 // label.
    			 if (widgetText == null)
    				 widgetText = commandName;
    			 jButton.setText(widgetText);
    			 jButton.addActionListener(new ActionListener(){
    				 public void actionPerformed(ActionEvent e){
    					 // The callback receives messages built at click time from the current
    					 // selections and widget contents, not from the state the button was built
    					 // with.
    					 currFeature.getCommandCallbacks().get(
    					                       commandName).getCommandCallback().
    					                       runCallback(getParameterMessages());
    					 // A pop-up panel (a Device menu command) is outside the block diagram's
    					 // refresh, so it shows the values the command left itself.
    					 if (parent_frame != null) {
    						 updateView(false);
    						 validate();
    					 }
    		         }});
    			 // Enabled state and colours are read once when the button is built. They change
    			 // only on the next makeCommandView, which updateView runs every time.
    			 jButton.setEnabled(
    			      currFeature.getCommandCallbacks().get(
    					  commandName).getIsEnable());
    			 jButton.setForeground(
    					 currFeature.getCommandCallbacks().get(
    							 commandName).getFrontColor());
    			 jButton.setBackground(
    					 currFeature.getCommandCallbacks().get(
    							 commandName).getBackColor());
    			
    			 jPCommandPanel.add(jButton);
    			
    			 }catch(Exception e){}
    		}

    		jPCommandPanel.setComponentOrientation(
                                ComponentOrientation.LEFT_TO_RIGHT);
    	}
    	
    }
    
    private void makeFeatureView(){
    	// Monitor-tab mode here also requires isOnMonitorSupported, whereas the action handlers
    	// test only the tab. In this mode only parameters already on the monitor are laid out, and
    	// they get Plot and Record toggles instead of a Monitor toggle.
    	boolean isOnMonitorPanel = 
                (iRadFrame.getCurrentTabPanel() instanceof MonitorPanel) &&
                    isOnMonitorSupported;	
    	
    	// The feature-level Plot buttons are hidden on every build, overriding the constructor's
    	// isOnPlotSupported setting. Select and deselect are hidden on the monitor tab.
    	jBFeatureAddToPlot.setVisible(false);
    	jBFeatureRemoveFromPlot.setVisible(false);
    	jBFeatureSelectAll.setVisible(!isOnMonitorPanel);
    	jBFeatureDeselectAll.setVisible(!isOnMonitorPanel);
    	
    	// Without a feature, only the buttons above are updated and the previous grid is left in
    	// place.
    	if (currFeature == null)
    		return;
    	
    	// The grid is cleared and refilled with widgets taken from parameter_input_map, so
    	// checkbox selections and toggle icons carry over. The GridBagLayout replaces the
    	// GroupLayout set up in initComponents.
    	jPFeature.removeAll();
        jPFeature.setLayout(new GridBagLayout());
        
        ((TitledBorder)this.getBorder()).setTitle(this.currFeature.getFeatureName());
    	((TitledBorder)this.getBorder()).setTitleColor(Color.BLUE);

        Map<String, IFFeatureControl.IFParameterDef> parameterList = 
        				currFeature.getParameterMap();
        
        GridBagConstraints c = new GridBagConstraints();
       
        jBFeatureAddToMonitor.setVisible(!isOnMonitorPanel & isOnMonitorSupported);
        jBFeatureRemoveFromMonitor.setVisible(!isOnMonitorPanel & isOnMonitorSupported);
        
        c.fill = GridBagConstraints.HORIZONTAL;
        
        c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(10, 10, 0, 10);
        
        CommonDefs.Parameter_Input pInput = null;
        // Each parameter occupies numItems = 6 grid columns: checkbox, value, unit, Monitor, Plot
        // and Record at offsets 0 to 5. Two parameters share a row unless explicit grid positions
        // are used.
        int numItems = 6;
        int gridYIdx = 0;
        int cnt = 0;
        // isMonitorEnabled turns true if any parameter allows monitoring, and at the end decides
        // whether the Add-to-Monitor button is enabled.
        boolean isMonitorEnabled = false;
        boolean isAlwaysChecked = false;
        
        for (String paraName : parameterList.keySet()){  	
        	boolean isParaOnMonitor = false;
            if (parameterList.get(paraName).getIsMonitorEnabled())
                isMonitorEnabled = true;
            
            if (parameterList.get(paraName).getIsAlwaysChecked())
            	isAlwaysChecked = true;

        	// An existing entry counts as on the monitor when its Monitor toggle's icon colour is
        	// color_on. A new parameter gets an empty Parameter_Input, whose widgets are created
        	// further down.
        	if (parameter_input_map.containsKey(paraName)){
        		pInput = parameter_input_map.get(paraName);
                if (pInput.jRBAddToMonitor != null &&
                    ((GraphicObjects.RoundIcon)pInput.jRBAddToMonitor.getIcon()).
                        getColor().equals(color_on)){
                    isParaOnMonitor = true;
                }
        	}
            else{
            	pInput = new  CommonDefs.Parameter_Input();
                parameter_input_map.put(paraName, pInput);
            }
                        
            // Skipping happens before cnt advances, so on the monitor tab the parameters that are
            // shown pack into the grid without empty slots.
            if (isOnMonitorPanel & !isParaOnMonitor)
    			continue;
    		
    		// gridXIdx is 0 for the first parameter of a row and 6 for the second.
    		int gridXIdx = cnt * numItems;
    		
    		// An explicit position wins when the feature reports grid positions and this parameter
    		// has one. For example, point (1, 3) puts the checkbox at gridx 6 and gridy 3. cnt and
    		// gridYIdx still advance for such parameters.
    		Point gp = parameterList.get(paraName).getGridPosition();
            if (currFeature.getIsGridPosAvailable() &&
            	gp != null){
            	c.gridy = gp.y;
            	gridXIdx = gp.x * numItems;
            }
            else
            	c.gridy = gridYIdx;
    		
    		c.gridx = gridXIdx;
    		// The checkbox is built once, so its text, initial selection and enabled state come
    		// from the first build. Later builds update only its visibility.
    		if (pInput.jChBName == null){
    			pInput.jChBName = new JCheckBox();
    			pInput.jChBName.setText(parameterList.get(paraName).getDisplayName());
    			pInput.jChBName.setSelected(parameterList.get(paraName).getIsChecked());
    			pInput.jChBName.setEnabled(parameterList.get(paraName).getIsEditable());
    			pInput.jChBName.setBackground(Color.BLUE);
    			pInput.jChBName.setForeground(Color.WHITE);
    		}
    		pInput.jChBName.setVisible(parameterList.get(paraName).getIsDisplay());
    		jPFeature.add(pInput.jChBName, c);
    		
    		c.gridx = gridXIdx + 1;
            
    		// A parameter with neither value options nor a value gets no value widget; the
    		// listener and visibility steps for value widgets are skipped as well.
    		Object[] valueOptions = parameterList.get(paraName).getValueOptions();
    		Object value = parameterList.get(paraName).getValue();
    		
    		if (valueOptions != null || value != null){
    		// For String options, the existing combobox is reused when it lists the same strings
    		// in the same order and is replaced otherwise. For example, options [Low, High]
    		// against an existing [Low, Mid] build a new box. A replacement box has no listeners,
    		// so the listener step below attaches one.
    		if (valueOptions != null && valueOptions.length > 0 && 
    				 valueOptions[0] instanceof String){
    			Object vOp = Util.convertObjArray(valueOptions); // From Object[] to String[]
    			// If the conversion to a typed array returns null, no value widget is added for
    			// this parameter.
    			if (vOp != null){
    			    if (pInput.jCoBValue != null && pInput.jCoBValue.getItemCount() ==
    			    		((String[])vOp).length){
    			    	boolean noChange = true;
    			    	for (int jj = 0; jj < ((String[])vOp).length; jj ++){
    			    		if (!((String[])vOp)[jj].equals(
    			    				(String)pInput.jCoBValue.getItemAt(jj)))
    			    			{
    			    				noChange = false;
    			    				break;
    			    			}
    			    	}
    			    	if (!noChange){
        	    			pInput.jCoBValue = new JComboBox<String>((String[])vOp);
        	    			pInput.jCoBValue.setName(paraName + "#" + "value");
    			    	}
    			    }
    			    else{
    		    		pInput.jCoBValue = new JComboBox<String>((String[])vOp);
    		    		pInput.jCoBValue.setName(paraName + "#" + "value");
    		    	}
    		    	// On the first build the selection is made before any value listener exists,
    		    	// so that first selection does not reach valueActionPerformed.
    		    	if (value != null)
    		    		pInput.jCoBValue.setSelectedItem(value.toString());
    		    	jPFeature.add(pInput.jCoBValue, c);
    		    	pInput.jCoBValue.setEnabled(parameterList.get(paraName).getIsEditable());
    		    	// This runs after setEnabled, so an RO parameter's box ends up disabled even
    		    	// when getIsEditable is true.
    		    	if (parameterList.get(paraName).getParameterType() == IFFeatureControl.Data_Type.RO)
    		    		pInput.jCoBValue.setEnabled(false);
    			}
    		}
    		else if (valueOptions != null && valueOptions.length > 0 && 
   				 valueOptions[0] instanceof Integer){
                Object vOp = Util.convertObjArray(valueOptions); // From Object[] to Integer[]
                if (vOp != null){
                    if (pInput.jCoBValue != null && pInput.jCoBValue.getItemCount() ==
                    		((Integer[])vOp).length){
    			    	boolean noChange = true;
    			    	for (int jj = 0; jj < ((Integer[])vOp).length; jj ++){
    			    		if (((Integer[])vOp)[jj] !=
    			    				(Integer)pInput.jCoBValue.getItemAt(jj))
    			    			{
    			    				noChange = false;
    			    				break;
    			    			}
    			    	}
    			    	if (!noChange){
    			    		pInput.jCoBValue = new JComboBox<>((Integer[])vOp);
    			    		pInput.jCoBValue.setName(paraName + "#" + "value");
    			    	}
                    }
                    else{
                    	pInput.jCoBValue = new JComboBox<>((Integer[])vOp);
                    	pInput.jCoBValue.setName(paraName + "#" + "value");
                    }
                    pInput.jCoBValue.setSelectedItem((Integer)value);
                    jPFeature.add(pInput.jCoBValue, c);
                    pInput.jCoBValue.setEnabled(parameterList.get(paraName).getIsEditable());
                    if (parameterList.get(paraName).getParameterType() == IFFeatureControl.Data_Type.RO)
                    	pInput.jCoBValue.setEnabled(false);
                }
    		}
    		else if (valueOptions != null && valueOptions.length > 0 && 
      				 valueOptions[0] instanceof Double){
                Object vOp = Util.convertObjArray(valueOptions); // From Object[] to Double[]
                if (vOp != null){
                    if (pInput.jCoBValue != null && pInput.jCoBValue.getItemCount() ==
                    		((Double[])vOp).length){
    			    	boolean noChange = true;
    			    	for (int jj = 0; jj < ((Double[])vOp).length; jj ++){
    			    		if (((Double[])vOp)[jj] !=
    			    				(Double)pInput.jCoBValue.getItemAt(jj))
    			    			{
    			    				noChange = false;
    			    				break;
    			    			}
    			    	}
    			    	if (!noChange){
    			    		pInput.jCoBValue = new JComboBox<>((Double[])vOp);
    			    		pInput.jCoBValue.setName(paraName + "#" + "value");
    			    	}
                    }
                    else{
                    	pInput.jCoBValue = new JComboBox<>((Double[])vOp);
                    	pInput.jCoBValue.setName(paraName + "#" + "value");
                    }
                    pInput.jCoBValue.setSelectedItem(value);
                    jPFeature.add(pInput.jCoBValue, c);
                    pInput.jCoBValue.setEnabled(parameterList.get(paraName).getIsEditable());
                    if (parameterList.get(paraName).getParameterType() == IFFeatureControl.Data_Type.RO)
                    	pInput.jCoBValue.setEnabled(false);
                }
    		}
    		else{
	    		// The text field covers options of any other element type, empty option arrays and
	    		// plain values. Integer and Long values are written in the base from
	    		// getNumberFormat().getbase(); for example, 255 in base 16 shows as ff. A Double
	    		// gets three decimals, so 2.5 shows as 2.500, and any other type leaves valStr
	    		// null.
	    		try{
	    			String valStr = null;
	    			if (value instanceof Integer)
	    				valStr = Integer.toString((Integer)value,
	    						parameterList.get(paraName).getNumberFormat().getbase());
	    			else if (value instanceof Long)
	    				valStr = Long.toString((Long)value,
	    						parameterList.get(paraName).getNumberFormat().getbase());
	    			else if (value instanceof Double)
	    				valStr = String.format("%.3f", (Double)value);
	    			else if (value instanceof String)
	    			    valStr = (String)value;
	    			// The field's name, font and tooltip are set only when it is first created.
	    			// The tooltip therefore reflects the value's type at that first build.
	    			if (pInput.jTFValue == null){
	    				pInput.jTFValue = new JTextField("", 10);
	    				pInput.jTFValue.setName(paraName);
	    				pInput.jTFValue.setHorizontalAlignment(JTextField.CENTER);
	    				pInput.jTFValue.setFont(new java.awt.Font("Dialog", 1, 14));
		    			String helpStr = "Please input ";
		    			if (value instanceof Integer)
		    				helpStr += "an Integer value!";
		    			else if (value instanceof Long)
		    				helpStr += "a Long value!";
		    			else if (value instanceof Double)
		    				helpStr += "a Double value!";
		    			else
		    				helpStr = "Warning! Unknown input format!";	    			
	    				pInput.jTFValue.setToolTipText(helpStr);
	    			}
	    			pInput.jTFValue.setText(valStr);
	    			jPFeature.add(pInput.jTFValue, c);
	    			pInput.jTFValue.setEnabled(parameterList.get(paraName).getIsEditable());
	    			if (parameterList.get(paraName).getParameterType() == IFFeatureControl.Data_Type.RO)
	    				pInput.jTFValue.setEditable(false);
	    		}catch (Exception e){
	    			Util.dbgMsg("Data format is wrong in Feature Panel.\n");
	    		}
    		}
    		
    		// A listener is attached only to a field that has none, so rebuilds never stack
    		// listeners. The lambda captures this build's value and parameterList, so the parse
    		// type stays fixed by the value's type when the listener was attached.
    		if (pInput.jTFValue != null && (pInput.jTFValue.getActionListeners() == null ||
    		    pInput.jTFValue.getActionListeners().length == 0)){
    			// On Enter, the text is parsed in the same base used for display, so ff in base 16
    			// gives 255. A parse error is logged and valueActionPerformed receives null; for
    			// String or other value types iv also stays null.
    			pInput.jTFValue.addActionListener((ActionEvent evt) -> {   				
                    Object iv = null;
                    try{
    	    			if (value instanceof Integer)
    	    				iv = Integer.valueOf(((JTextField)evt.getSource()).getText(),
    	    						parameterList.get(paraName).getNumberFormat().getbase());
    	    			else if (value instanceof Long)
    	    				iv = Long.valueOf(((JTextField)evt.getSource()).getText(),
    	    						parameterList.get(paraName).getNumberFormat().getbase());
    	    			else if (value instanceof Double)
    	    				iv = Double.valueOf(((JTextField)evt.getSource()).getText());
                    }catch(Exception e){
        	    			Util.dbgMsg("Data format is wrong in Feature Panel.\n");
                    }
                    parameterList.get(paraName).valueActionPerformed(iv);
    			});
    		}
    		
    		// The combobox listener forwards the selected item unchanged. It is attached once per
    		// box instance, so a replacement box gets its own listener.
    		if (pInput.jCoBValue != null && (pInput.jCoBValue.getActionListeners() == null ||
               pInput.jCoBValue.getActionListeners().length == 0)){
                pInput.jCoBValue.addActionListener(
                        (ActionEvent evt) -> {   				
                    Object iv = ((JComboBox) evt.getSource()).getSelectedItem();
                    parameterList.get(paraName).valueActionPerformed(iv);
                });
    	    }
    		
    		// Visibility is reapplied on every build, which lets getIsDisplay changes take effect
    		// without recreating the widgets.
    		if (pInput.jCoBValue != null){
    			pInput.jCoBValue.setVisible(parameterList.get(paraName).getIsDisplay());
    		}
    		if (pInput.jTFValue != null){
    			pInput.jTFValue.setVisible(parameterList.get(paraName).getIsDisplay());
    		}
    		}
    		
    		c.gridx = gridXIdx + 2;
    		
    		String[] unitOptions = parameterList.get(paraName).getUnitOptions();
    		// An existing unit combobox is reused as long as its item count equals the number of
    		// unit options. A new box gets its listener right at creation.
    		if (unitOptions != null  && unitOptions.length > 0){
    			if (pInput.jCoBUnit == null ||
    			    pInput.jCoBUnit.getItemCount() != unitOptions.length){
    		        pInput.jCoBUnit = new JComboBox<>(unitOptions);
    		        pInput.jCoBUnit.setName(paraName + "#unit");
    		    	pInput.jCoBUnit.addActionListener(
                        (ActionEvent evt) -> {   				
                   Object iv = ((JComboBox) evt.getSource()).getSelectedItem();
                   Object rv = parameterList.get(paraName).unitActionPerformed(iv);
                   CommonDefs.Parameter_Input paraInput = parameter_input_map.get(paraName);
                   if (rv != null && paraInput != null){
                	   if (paraInput.jCoBValue != null && 
                		   (rv instanceof String)){
                		   paraInput.jCoBValue.setSelectedItem(rv);
                	   }
                	   else if (paraInput.jTFValue != null){
                  		   try{
                  			   String sv = null;
                  			   if (rv instanceof Integer)
                  				   sv = ((Integer)rv).toString();
                  			   else if (rv instanceof Double)
                  				   sv = String.format("%.6f", rv);
                  			   else if (rv instanceof String)
                  				   sv = (String)rv;
                  			   if (sv != null)
                  				   paraInput.jTFValue.setText(sv);
                  		   }catch (Exception e){
                  			 Util.dbgMsg("Data format is illegal in FeaturePanel.\n");
                  		   }
                	   }
                   }
               });
    			}	
    			
    			// The unit selection is reset to the definition's unit on each build, and
    			// editability is reapplied.
    			pInput.jCoBUnit.setEnabled(parameterList.get(paraName).getIsEditable());      			
    			pInput.jCoBUnit.setSelectedItem(parameterList.get(paraName).getUnit());
    			jPFeature.add(pInput.jCoBUnit, c);
    		}
    		else if (unitOptions == null ||
    				 (unitOptions != null && unitOptions.length == 1 && !unitOptions[0].isBlank())){
    			String unit = parameterList.get(paraName).getUnit();
    			if (unit != null){
    				if (pInput.jLabUnit == null){
    					pInput.jLabUnit = new JLabel(unit);
    					pInput.jLabUnit.setForeground(Color.BLUE);
    				}
    				jPFeature.add(pInput.jLabUnit, c);
    			}	
    		}
    		
    		if (pInput.jCoBUnit != null){
    			pInput.jCoBUnit.setVisible(parameterList.get(paraName).getIsDisplay());
    		}
    		if (pInput.jLabUnit != null){
    			pInput.jLabUnit.setVisible(parameterList.get(paraName).getIsDisplay());
    		}
    		
    		// The Monitor toggle sits at offset 3 and is laid out only outside the monitor tab,
    		// for monitor-enabled parameters. Once created it stays in the map, and its icon
    		// decides which rows the monitor tab shows.
    		if (isOnMonitorSupported && !isOnMonitorPanel && 
    			    parameterList.get(paraName).getIsMonitorEnabled()){
    			c.gridx = gridXIdx + 3;
    			if (pInput.jRBAddToMonitor == null){
    			    pInput.jRBAddToMonitor = new JRadioButton(str_On_Monitor);
    			    pInput.jRBAddToMonitor.setName(paraName);
    			    pInput.jRBAddToMonitor.setIcon(offRoundIcon);
    			}
    			jPFeature.add(pInput.jRBAddToMonitor, c);
    		}
    		if (pInput.jRBAddToMonitor != null){
    			pInput.jRBAddToMonitor.setVisible(parameterList.get(paraName).getIsDisplay());
    		}
    			
    		// The Plot toggle sits at offset 4 and exists only on the monitor tab, for
    		// plot-enabled parameters of a feature that supports plotting.
    		if (isOnPlotSupported && isOnMonitorPanel && 
    			    parameterList.get(paraName).getIsPlotEnabled()){
    			c.gridx = gridXIdx + 4;
    			if (pInput.jRBAddToPlot == null){
    			    pInput.jRBAddToPlot = new JRadioButton(str_On_Plot);
    			    pInput.jRBAddToPlot.setName(paraName);
    			    pInput.jRBAddToPlot.setIcon(offRoundIcon);
    			}
    			jPFeature.add(pInput.jRBAddToPlot, c);
    		}
    		if (pInput.jRBAddToPlot != null){
    			pInput.jRBAddToPlot.setVisible(parameterList.get(paraName).getIsDisplay());
    		}
    		
    		// The Record toggle sits at offset 5 and needs no feature flag: every parameter shown
    		// on the monitor tab gets one.
    		if (isOnMonitorPanel){ // to have the add to record button
    			c.gridx = gridXIdx + 5;
    			if (pInput.jRBAddToRecord == null){
    			    pInput.jRBAddToRecord = new JRadioButton(str_On_Record);
    			    pInput.jRBAddToRecord.setName(paraName);
    			    pInput.jRBAddToRecord.setIcon(offRoundIcon);
    			}
    			jPFeature.add(pInput.jRBAddToRecord, c);
    		}
    		if (pInput.jRBAddToRecord != null){
    			pInput.jRBAddToRecord.setVisible(parameterList.get(paraName).getIsDisplay());
    		}
    		
    		// two parameters per grid row
    		cnt = (cnt + 1) & 0x1;

    		if (cnt == 0)
    			gridYIdx ++;
    	}
        
        // The Add-to-Monitor button is enabled only if at least one parameter, shown or skipped,
        // allows monitoring.
        jBFeatureAddToMonitor.setEnabled(isMonitorEnabled);
        
        jPFeature.setSize(200, 200);        
    }
    
    private void updateFeatureViewOld(){
    	boolean isOnMonitorPanel = 
                (iRadFrame.getCurrentTabPanel() instanceof MonitorPanel);	
    	
    	jBFeatureAddToPlot.setVisible(false);
    	jBFeatureRemoveFromPlot.setVisible(false);
    	jBFeatureSelectAll.setVisible(!isOnMonitorPanel);
    	jBFeatureDeselectAll.setVisible(!isOnMonitorPanel);
    	
    	if (currFeature == null)
    		return;

        Map<String, IFFeatureControl.IFParameterDef> parameterList = 
        				currFeature.getParameterMap();
       
        jBFeatureAddToMonitor.setVisible(!isOnMonitorPanel & isOnMonitorSupported);
        jBFeatureRemoveFromMonitor.setVisible(!isOnMonitorPanel & isOnMonitorSupported);
        
        // Refreshes values by walking the grid's components instead of the input map. Comboboxes
        // are matched to parameters through names of the form name#value or name#unit, and text
        // fields through their plain parameter name; other components are ignored.
        for (Component comp : jPFeature.getComponents()){
        	if (comp instanceof JComboBox){
        		JComboBox jcob = (JComboBox)comp;
        	    String cName = jcob.getName();
        	    String[] desc = cName.split("#");
        	    // A combobox name without exactly one # is logged and skipped. For example,
        	    // gain#unit splits into [gain, unit], and unit boxes get no refresh here.
        	    if (desc == null || desc.length != 2){
        	    	Util.dbgMsg("Unexpected desc in combobox in Feature pane.\n");
        	    	continue;
        	    }
        	    String paraName = desc[0];
        	    if (desc[1].contains("value")){
        	    	Object[] valueOptions = parameterList.get(paraName).getValueOptions();
            		Object value = parameterList.get(paraName).getValue();
            		
            		if (valueOptions == null && value == null){
            		}
            		else if (valueOptions != null && valueOptions.length > 0 && 
            				 valueOptions[0] instanceof String){
            			Object vOp = Util.convertObjArray(valueOptions); // From Object[] to String[]
            			if (vOp != null){
                	    	jcob.setSelectedItem(value.toString());
            			}
            		}
            		else if (valueOptions != null && valueOptions.length > 0 && 
           				 valueOptions[0] instanceof Integer){
                        Object vOp = Util.convertObjArray(valueOptions); // From Object[] to Integer[]
                        if (vOp != null){
                            jcob.setSelectedItem((Integer)value);
                        }
            		}
            		else if (valueOptions != null && valueOptions.length > 0 && 
              				 valueOptions[0] instanceof Double){
                        Object vOp = Util.convertObjArray(valueOptions); // From Object[] to Double[]
                        if (vOp != null){
                            jcob.setSelectedItem(value);
                        }
            		}
        	    }
        	    else if (desc[1].contains("unit")){
        	    }
        	}
        	else if (comp instanceof JTextField){
        		JTextField jtf = (JTextField)comp;
        		String paraName = jtf.getName();
        		Object[] valueOptions = parameterList.get(paraName).getValueOptions();
        		Object value = parameterList.get(paraName).getValue();
        		
        		if (valueOptions == null && value == null){
        		}
        		else{
    	    		try{
    	    			String valStr = null;
    	    			// Numbers here are written in base 10, whatever number format the
    	    			// parameter defines.
    	    			if (value instanceof Integer)
    	    				valStr = Integer.toString((Integer)value);
    	    			else if (value instanceof Long)
    	    				valStr = Long.toString((Long)value);
    	    			else if (value instanceof Double)
    	    				valStr = String.format("%.3f", (Double)value);
    	    			else if (value instanceof String)
    	    				valStr = (String)value;
    	    			jtf.setText(valStr);
    	    		}catch (Exception e){
    	    			Util.dbgMsg("Data format is wrong in Feature Panel.\n");
    	    		}
        		}
        	}
        }
            
    }
    
    /**
     * Refresh the values shown in the existing comboboxes and text
     *     fields of the feature from the current parameter values.
     */
    private void updateFeatureView(){
    	boolean isOnMonitorPanel =
             (iRadFrame.getCurrentTabPanel() instanceof MonitorPanel);
            
    	
        if (this.currFeature == null)
    		return;
        
        Map<String, IFFeatureControl.IFParameterDef> parameterList =
    			currFeature.getParameterMap();
    	
    	// Only values are rewritten: no widget is created, removed or re-laid out. Entries hidden
    	// on the monitor tab are refreshed too, and every entry's name must still be a key of the
    	// parameter map.
    	for (String pName : parameter_input_map.keySet()){
    		CommonDefs.Parameter_Input input = parameter_input_map.get(pName);
    		JComboBox jcobValue = input.jCoBValue;
    		JComboBox jcobUnit = input.jCoBUnit;
    		JTextField jtfValue = input.jTFValue;
    		
    		// A parameter that has a value combobox never reaches the text-field branch, even if
    		// it also has a text field.
    		if (jcobValue != null){
        		Object[] valueOptions = parameterList.get(pName).getValueOptions();
        		Object value = parameterList.get(pName).getValue();
        		
        		if (valueOptions == null && value == null){
        		}
        		else if (valueOptions != null && valueOptions.length > 0 && 
        				 valueOptions[0] instanceof String){
        			Object vOp = Util.convertObjArray(valueOptions); // From Object[] to String[]
        			if (vOp != null){
            	    	// A null String value leaves the current selection unchanged.
            	    	if (value != null)
            	    		jcobValue.setSelectedItem(value.toString());
        			}
        		}
        		else if (valueOptions != null && valueOptions.length > 0 && 
       				 valueOptions[0] instanceof Integer){
                    Object vOp = Util.convertObjArray(valueOptions); // From Object[] to Integer[]
                    if (vOp != null){
                        jcobValue.setSelectedItem((Integer)value);
                    }
        		}
        		else if (valueOptions != null && valueOptions.length > 0 && 
          				 valueOptions[0] instanceof Double){
                    Object vOp = Util.convertObjArray(valueOptions); // From Object[] to Double[]
                    if (vOp != null){
                        jcobValue.setSelectedItem(value);
                    }
        		}
    	    }
    		else if (jtfValue != null){
    			Object[] valueOptions = parameterList.get(pName).getValueOptions();
        		Object value = parameterList.get(pName).getValue();
        		
        		if (valueOptions == null && value == null){
        		}
        		else{
    	    		// This uses the same base and three-decimal formatting as makeFeatureView, so
    	    		// a refresh shows exactly what a full rebuild would.
    	    		try{
    	    			String valStr = null;
    	    			if (value instanceof Integer)
    	    				valStr = Integer.toString((Integer)value,
    	    						parameterList.get(pName).getNumberFormat().getbase());
    	    			else if (value instanceof Long)
    	    				valStr = Long.toString((Long)value,
    	    						parameterList.get(pName).getNumberFormat().getbase());
    	    			else if (value instanceof Double)
    	    				valStr = String.format("%.3f", (Double)value);
    	    			else if (value instanceof String)
    	    				valStr = (String)value;
    	    			jtfValue.setText(valStr);
    	    		}catch (Exception e){
    	    			Util.dbgMsg("Data format is wrong in Feature Panel.\n");
    	    		}
    			}
    		}       	
        }    
    }

    
    public FeaturePanel(NavigatorGUI iRad, 
    		           IFFeatureControl.IFFeatureDef featureIF){
    	
        // initComponents must run first, because the flag settings below show or hide buttons that
        // it creates.
        initComponents();
        
        isOnMonitorSupported = featureIF.getIsMonitorSupported();
        isOnPlotSupported = featureIF.getIsPlotSupported();
        isSelectableSupported = featureIF.getIsSelectSupported();
        jBFeatureExecute.setVisible(featureIF.getIsExecutable());
       
        jBFeatureAddToMonitor.setVisible(isOnMonitorSupported);
        jBFeatureRemoveFromMonitor.setVisible(isOnMonitorSupported);
        jBFeatureAddToPlot.setVisible(isOnPlotSupported);
        jBFeatureRemoveFromPlot.setVisible(isOnPlotSupported);
              
        // iRadFrame and currFeature must be set before the two build calls, which read both.
        iRadFrame = iRad;
    	currFeature = featureIF;
    	currFeature.setMyPanel(this);
    	
    	this.setSize(260, 260);
    	
    	// The command row is built before the grid. Both read the current tab, so a panel
    	// constructed while the monitor tab is shown starts in monitor mode.
    	makeCommandView();
    	makeFeatureView();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jBRead = new javax.swing.JButton();
        jBFeatureWrite = new javax.swing.JButton();
        jBFeatureCopyToCompatible = new javax.swing.JButton();
        jBFeatureExecute = new javax.swing.JButton();
        jBFeatureAddToMonitor = new javax.swing.JButton();
        jSPFeature = new javax.swing.JScrollPane();
        jPFeature = new javax.swing.JPanel();
        jPCommandPanel = new javax.swing.JPanel();
        jBFeatureRemoveFromMonitor = new javax.swing.JButton();
        jBFeatureAddToPlot = new javax.swing.JButton();
        jBFeatureRemoveFromPlot = new javax.swing.JButton();
        jBFeatureSelectAll = new javax.swing.JButton();
        jBFeatureDeselectAll = new javax.swing.JButton();

        jBRead.setText("Read");

        jBFeatureWrite.setText("Write");

        jBFeatureCopyToCompatible.setText("<html>Copy to compatible <br> parameters</html>");

        jBFeatureExecute.setText("Execute");

        // This is a titled border wrapped around another titled border; makeFeatureView later
        // replaces the outer title with the feature name.
        setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createTitledBorder("")
        ,"Feature Name"));
        setMinimumSize(new java.awt.Dimension(150, 150));

        jBFeatureAddToMonitor.setBackground(new java.awt.Color(102, 255, 102));
        jBFeatureAddToMonitor.setFont(new java.awt.Font("Segoe UI", 0, 10)); // NOI18N
        jBFeatureAddToMonitor.setText("<html>Add Selected <br>To Monitor</hmtl>");
        // Each feature button delegates to a private handler, and the remove, select and deselect
        // handlers pass straight on to the public action methods.
        jBFeatureAddToMonitor.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBFeatureAddToMonitorActionPerformed(evt);
            }
        });

        jSPFeature.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jSPFeature.setMinimumSize(new java.awt.Dimension(50, 50));

        jPFeature.setMinimumSize(new java.awt.Dimension(120, 100));

        // makeFeatureView replaces this layout with a GridBagLayout. These gaps only give the
        // empty panel its initial size of 623 by 276.
        javax.swing.GroupLayout jPFeatureLayout = new javax.swing.GroupLayout(jPFeature);
        jPFeature.setLayout(jPFeatureLayout);
        jPFeatureLayout.setHorizontalGroup(
            jPFeatureLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 623, Short.MAX_VALUE)
        );
        jPFeatureLayout.setVerticalGroup(
            jPFeatureLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 276, Short.MAX_VALUE)
        );

        // The parameter grid sits inside the scroll pane, so grids wider or taller than the panel
        // can scroll.
        jSPFeature.setViewportView(jPFeature);

        // makeCommandView replaces this layout with a FlowLayout before adding the command
        // buttons.
        javax.swing.GroupLayout jPCommandPanelLayout = new javax.swing.GroupLayout(jPCommandPanel);
        jPCommandPanel.setLayout(jPCommandPanelLayout);
        jPCommandPanelLayout.setHorizontalGroup(
            jPCommandPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        jPCommandPanelLayout.setVerticalGroup(
            jPCommandPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 31, Short.MAX_VALUE)
        );

        jBFeatureRemoveFromMonitor.setBackground(new java.awt.Color(255, 102, 102));
        jBFeatureRemoveFromMonitor.setFont(new java.awt.Font("Segoe UI", 0, 10)); // NOI18N
        jBFeatureRemoveFromMonitor.setText("<html>Remove Selected <br> From Monitor</html>");
        jBFeatureRemoveFromMonitor.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBFeatureRemoveFromMonitorActionPerformed(evt);
            }
        });

        jBFeatureAddToPlot.setBackground(new java.awt.Color(102, 255, 102));
        jBFeatureAddToPlot.setFont(new java.awt.Font("Segoe UI", 0, 10)); // NOI18N
        jBFeatureAddToPlot.setText("<html>Add Selected <br>To Plot</html>");
        jBFeatureAddToPlot.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBFeatureAddToPlotActionPerformed(evt);
            }
        });

        jBFeatureRemoveFromPlot.setBackground(new java.awt.Color(255, 102, 102));
        jBFeatureRemoveFromPlot.setFont(new java.awt.Font("Segoe UI", 0, 10)); // NOI18N
        jBFeatureRemoveFromPlot.setText("<html>Remove Selected<br>From Plot</html>");
        jBFeatureRemoveFromPlot.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBFeatureRemoveFromPlotActionPerformed(evt);
            }
        });

        jBFeatureSelectAll.setFont(new java.awt.Font("Segoe UI", 1, 10)); // NOI18N
        jBFeatureSelectAll.setText("<html>Select All</html>");
        jBFeatureSelectAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBFeatureSelectAllActionPerformed(evt);
            }
        });

        jBFeatureDeselectAll.setFont(new java.awt.Font("Segoe UI", 1, 10)); // NOI18N
        jBFeatureDeselectAll.setText("<html>Deselect All</html>");
        jBFeatureDeselectAll.setActionCommand("<html>Deselect All</html>");
        jBFeatureDeselectAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBFeatureDeselectAllActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // Horizontally, the six feature buttons form one row, and the command panel and scroll
        // pane stretch across the full width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jBFeatureAddToMonitor, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jBFeatureRemoveFromMonitor, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jBFeatureAddToPlot, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jBFeatureRemoveFromPlot, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jBFeatureSelectAll, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jBFeatureDeselectAll, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(jPCommandPanel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jSPFeature, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Vertically, the command row sits at the top, the scroll pane takes any extra height, and
        // the button row sits at the bottom.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jPCommandPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSPFeature, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(jBFeatureAddToMonitor)
                    .addComponent(jBFeatureRemoveFromMonitor)
                    .addComponent(jBFeatureAddToPlot)
                    .addComponent(jBFeatureRemoveFromPlot)
                    .addComponent(jBFeatureSelectAll)
                    .addComponent(jBFeatureDeselectAll)))
        );
    }// </editor-fold>//GEN-END:initComponents
    
    /**
     * The order matters. The feature first refreshes its parameters and is handed messages for the
     * selected parameters; only then is the grid rebuilt (true) or its values rewritten (false),
     * so the widgets show freshly updated values. The command row is rebuilt either way.
     */
    public void updateView(boolean isRedrawTrue){
        this.currFeature.updateParameters();
    	this.currFeature.updateState(this.getParameterMessages()); 	
    	
        makeCommandView();
    	
    	if (isRedrawTrue){    		
        	makeFeatureView();
    	}
    	else{    		   		
    		updateFeatureView();
    	}   
    }
    
    private void jBFeatureAddToMonitorActionPerformed(ActionEvent evt) {
		//	GEN-FIRST:event_jBFeatureAddToMonitorActionPerformed
	    Map<String, IFFeatureControl.IFParameterDef> parameterList =
            currFeature.getParameterMap();

	    boolean isChanged = false;
	    
	    // This walks the feature's ordered list, and every listed name needs an entry in
	    // parameter_input_map. Only selected parameters that own a Monitor toggle are switched on;
	    // nothing is switched off here.
	    for (String paraName : currFeature.getOrderedParaList()) {
	        CommonDefs.Parameter_Input pInput =
                    this.parameter_input_map.get(paraName);
	        if (pInput.jChBName != null && pInput.jChBName.isSelected() &&
	        	pInput.jRBAddToMonitor != null){
	                pInput.jRBAddToMonitor.setIcon(onRoundIcon);
	                parameterList.get(paraName).setIsOnMonitor(true);
	                isChanged = true;
	        }
	    }
	    // The panel registers only on the first change made while unregistered. A click with
	    // nothing eligible neither registers it nor changes any icon.
	    if (isChanged && !isRegisteredToMonitor){
	    	iRadFrame.getMonitorPanel().registerFeature(this);
	    	isRegisteredToMonitor = true;
	    }
	    this.repaint();
	    this.validate();    
	    
	    // The MonitorPanel is revalidated as well, so that a newly registered feature gets laid
	    // out there.
	    iRadFrame.getMonitorPanel().validate();
	    
	} // GEN-LAST:event_jBFeatureAddToMonitorActionPerformed
    
    public void removeFromMonitorActionPerformed(ActionEvent evt){
    	boolean isOnMonitorPanel = 
                (iRadFrame.getCurrentTabPanel() instanceof MonitorPanel);
    	
    	Map<String, IFFeatureControl.IFParameterDef> parameterList =
                currFeature.getParameterMap();

    	// isAllRemoved starts true and is cleared only by an unselected parameter whose Monitor
    	// toggle is still on.
    	boolean isAllRemoved = true;

        for (String paraName : currFeature.getOrderedParaList()) {
            CommonDefs.Parameter_Input pInput =
                    this.parameter_input_map.get(paraName);
            // Outside the monitor tab every listed parameter is considered; on the monitor tab
            // only parameters currently on the monitor are.
            if (!isOnMonitorPanel ||
                (isOnMonitorPanel && pInput.jRBAddToMonitor != null &&
                 ((GraphicObjects.RoundIcon)pInput.jRBAddToMonitor.getIcon()).
                    getColor().equals(color_on))){
	            // A selected parameter loses its Monitor state. If its Plot was on, the plot is
	            // also turned off, its channel is removed and the window count drops by one but
	            // never below zero (0 stays 0). A Record icon that was on is turned off as well.
	            if (pInput.jChBName != null && pInput.jChBName.isSelected()) {
	            	if (pInput.jRBAddToMonitor != null){
	                    pInput.jRBAddToMonitor.setIcon(offRoundIcon);
	                    parameterList.get(paraName).setIsOnMonitor(false);
	                    
	                    if (pInput.jRBAddToPlot != null &&
	                    	pInput.jRBAddToPlot.getIcon().equals(onRoundIcon)){
	                            pInput.jRBAddToPlot.setIcon(offRoundIcon);
	                            parameterList.get(paraName).setIsOnPlot(false);
	                            iRadFrame.getMonitorPanel().removeChannelData(paraName);
	                            iRadFrame.getMonitorPanel().setCurrPlotWinCnt(Math.max(0, iRadFrame.getMonitorPanel().getCurrPlotWinCnt() - 1));
	                    }
	                    if (pInput.jRBAddToRecord != null &&
	                        pInput.jRBAddToRecord.getIcon().equals(onRoundIcon)){
                            pInput.jRBAddToRecord.setIcon(offRoundIcon);                            
                    }
	            	}
	            }
	            else if (pInput.jChBName != null && 
	            		pInput.jRBAddToMonitor != null){
	            	GraphicObjects.RoundIcon cIcon = 
	            		(GraphicObjects.RoundIcon)(pInput.jRBAddToMonitor.getIcon());
	                if (cIcon.getColor().equals(color_on)){
	                    isAllRemoved = false;
	                }
	            }
            }
        }
        
        // When nothing remains on the monitor, the feature is removed by name and the flag is
        // cleared. This also runs when the panel was never registered.
        if (isAllRemoved) {
        	iRadFrame.getMonitorPanel().removeFeature(
        			this.currFeature.getFeatureName());
        	isRegisteredToMonitor = false;
        }
        
        this.repaint();
	    this.validate();
	    if (isOnMonitorPanel)
	        iRadFrame.getMonitorPanel().validate();
	    // The navigator refreshes its whole view only after the feature has left the monitor.
	    if (!isRegisteredToMonitor)
	        iRadFrame.updateView();
    }
    
    private void jBFeatureRemoveFromMonitorActionPerformed(ActionEvent evt) {
		//	GEN-FIRST:event_jBFeatureRemoveFromMonitorActionPerformed
    	removeFromMonitorActionPerformed(evt);
	} // GEN-LAST:event_jBFeatureRemoveFromMonitorActionPerformed

	public void setRecordSize(int rSize){
		// This applies only on the monitor tab. Each selected parameter whose Record toggle is
		// already on gets a buffer of rSize, and the timestamp flag is re-read by checking whether
		// Rec_Time_Stamp's value text contains the Enabled name.
		boolean isOnMonitorPanel = (iRadFrame.getCurrentTabPanel() instanceof MonitorPanel);
        Map<String, IFFeatureControl.IFParameterDef> parameterList =
                currFeature.getParameterMap();

        for (String paraName : currFeature.getOrderedParaList()) {
            CommonDefs.Parameter_Input pInput =
                    this.parameter_input_map.get(paraName);

        	if (isOnMonitorPanel && pInput.jRBAddToRecord != null &&
		        pInput.jChBName != null &&
    		    pInput.jChBName.isSelected() &&
                pInput.jRBAddToRecord != null) {
		        GraphicObjects.RoundIcon cIcon = 
		    		   (GraphicObjects.RoundIcon)pInput.jRBAddToRecord.getIcon();
		        if (cIcon.equals(onRoundIcon)){
		        	currFeature.getParameterMap().get(paraName).setParamDataBuffer(rSize);
		        	if (currFeature.getParameterMap().get(paraName).
		        			   getParamDataBuffer() != null)
		        	    currFeature.getParameterMap().get(paraName).getParamDataBuffer().
		        	    setIsTimeStampEnable(
			        	iRadFrame.getGUIParameters().getRecordingGUIParameters().
			        			Rec_Time_Stamp.Data.getValue().toString().
			        			contains(CommonDefs.eEnable.Enabled.toString()));
		        }
        	}
        }
	}    
	
    public void addToRecordActionPerformed(ActionEvent evt, int recordSize){
    	boolean isOnMonitorPanel = 
                (iRadFrame.getCurrentTabPanel() instanceof MonitorPanel);

        // Unlike setRecordSize, this does not require the Record toggle to be on already. Each
        // selected parameter with a toggle starts recording with a buffer of recordSize and its
        // icon turned on. Off the monitor tab the condition fails and nothing changes.
        for (String paraName : currFeature.getOrderedParaList()) {
            CommonDefs.Parameter_Input pInput =
                    this.parameter_input_map.get(paraName);

    	if (isOnMonitorPanel && pInput.jRBAddToRecord != null &&
	        pInput.jChBName != null &&
		    pInput.jChBName.isSelected() &&
            pInput.jRBAddToRecord != null) {
	    	
    		currFeature.getParameterMap().get(paraName).setIsOnRecording(true);
    		currFeature.getParameterMap().get(paraName).setParamDataBuffer(recordSize);
    		if (currFeature.getParameterMap().get(paraName).
    				getParamDataBuffer() != null)
    		    currFeature.getParameterMap().get(paraName).getParamDataBuffer().
        	    setIsTimeStampEnable(
                    iRadFrame.getGUIParameters().getRecordingGUIParameters().
                		Rec_Time_Stamp.Data.getValue().toString().
                		contains(CommonDefs.eEnable.Enabled.toString()));
    		
	        GraphicObjects.RoundIcon cIcon = 
		    		   (GraphicObjects.RoundIcon)pInput.jRBAddToRecord.getIcon();
	        if (cIcon.equals(offRoundIcon)){
	        	pInput.jRBAddToRecord.setIcon(onRoundIcon);
	        }
        }
    }
    
    this.repaint();
    this.validate();    
    
    if (isOnMonitorPanel)
        iRadFrame.getMonitorPanel().validate();
    // When the feature is not registered with the monitor, the navigator refreshes its whole view.
    if (!isRegisteredToMonitor)
        iRadFrame.updateView();       
}    
    
    public void removeFromRecordActionPerformed(ActionEvent evt){
    	boolean isOnMonitorPanel = 
                (iRadFrame.getCurrentTabPanel() instanceof MonitorPanel);

        // Unlike adding, removal works on any tab. Each selected parameter with a Record toggle
        // gets its icon turned off, recording set to false, and its buffer cleared with null.
        for (String paraName : currFeature.getOrderedParaList()) {
            CommonDefs.Parameter_Input pInput =
                    this.parameter_input_map.get(paraName);

    	if (pInput.jChBName != null && pInput.jChBName.isSelected() &&
            pInput.jRBAddToRecord != null) {
	        pInput.jRBAddToRecord.setIcon(offRoundIcon);	    	
    		currFeature.getParameterMap().get(paraName).setIsOnRecording(false);
    		currFeature.getParameterMap().get(paraName).setParamDataBuffer(null);
    	}
    }
    
    this.repaint();
    this.validate();    
    
    if (isOnMonitorPanel)
        iRadFrame.getMonitorPanel().validate();       
}
    
    
	/**
	 * This returns the updated plot window count. A selected parameter with a Plot toggle is put
	 * on the monitor first, and the panel registered, before its plot is checked. With curr 3, max
	 * 4 and three eligible parameters whose plots are off, the first becomes plot number 4. The
	 * second is put on the monitor but stops the loop, and the third is never visited.
	 */
	public int addToPlotActionPerformed(ActionEvent evt, int curr_win_cnt, int max_win_cnt){
		boolean isOnMonitorPanel = 
	             (iRadFrame.getCurrentTabPanel() instanceof MonitorPanel);

		Map<String, IFFeatureControl.IFParameterDef> parameterList =
				currFeature.getParameterMap();
		
		int currWinCnt = curr_win_cnt;

		for (String paraName : currFeature.getOrderedParaList()) {
	        CommonDefs.Parameter_Input pInput =
	                this.parameter_input_map.get(paraName);

			if (!isOnMonitorPanel ||
			    (isOnMonitorPanel && pInput.jRBAddToMonitor != null &&
			     ((GraphicObjects.RoundIcon)pInput.jRBAddToMonitor.getIcon()).
			     getColor().equals(color_on))){							 
		       if (pInput.jChBName != null && pInput.jChBName.isSelected() &&
		    	   pInput.jRBAddToPlot != null) {    		   
		    	   
		    	   if (pInput.jRBAddToMonitor != null){
		    		   GraphicObjects.RoundIcon cIcon = 
		    				   (GraphicObjects.RoundIcon)pInput.jRBAddToMonitor.getIcon();
		    		   if (cIcon.equals(offRoundIcon)){
		    			   pInput.jRBAddToMonitor.setIcon(onRoundIcon);
		    			   parameterList.get(paraName).setIsOnMonitor(true);
		    		   }
		    	   }		    	   
		    	   if (!isRegisteredToMonitor){
		        	   iRadFrame.getMonitorPanel().registerFeature(this);
		        	   isRegisteredToMonitor = true;
		    	   }
			       	       	       
			       GraphicObjects.RoundIcon cIcon = 
		    		   (GraphicObjects.RoundIcon)pInput.jRBAddToPlot.getIcon();
			       // Parameters whose Plot is already on neither count nor stop the loop.
			       if (cIcon.equals(offRoundIcon)){
			           if (currWinCnt < max_win_cnt){
		                   pInput.jRBAddToPlot.setIcon(onRoundIcon);
		                   parameterList.get(paraName).setIsOnPlot(true);
		    		       iRadFrame.getMonitorPanel().addChannelData(
	    				               parameterList.get(paraName), paraName);
		    		       currWinCnt ++;
			           }
			           else
			        	   break;
			       }
		       }
			}
		}
		
		this.repaint();
		this.validate();
	    
	    if (isOnMonitorPanel)
	        iRadFrame.getMonitorPanel().validate();
	    
	    // This is true only if no eligible parameter was found, because any eligible one registers
	    // the panel above.
	    if (!isRegisteredToMonitor)
	    	iRadFrame.updateView();
	    
	    return currWinCnt;
	}
	
    /**
     * The counter lives in the MonitorPanel: it is read there, passed through the action, and
     * written back.
     */
    private void jBFeatureAddToPlotActionPerformed(ActionEvent evt) {
		//	GEN-FIRST:event_jBFeatureAddToPlotActionPerformed
    	int currWinCnt = addToPlotActionPerformed(evt,
    			iRadFrame.getMonitorPanel().getCurrPlotWinCnt(),
    			iRadFrame.getMonitorPanel().getMaxPlotWinCnt());
    	
    	iRadFrame.getMonitorPanel().setCurrPlotWinCnt(currWinCnt);
	} // GEN-LAST:event_jBFeatureAddToPlotActionPerformed
    
	public int removeFromPlotActionPerformed(ActionEvent evt, int curr_plt_win_cnt){
		boolean isOnMonitorPanel = 
            (iRadFrame.getCurrentTabPanel() instanceof MonitorPanel);

		Map<String, IFFeatureControl.IFParameterDef> parameterList =
		    currFeature.getParameterMap();
		
		int currPltWinCnt = curr_plt_win_cnt;
		
		for (String paraName : currFeature.getOrderedParaList()) {
		    CommonDefs.Parameter_Input pInput =
		        this.parameter_input_map.get(paraName);
		
			if (!isOnMonitorPanel ||
			    (isOnMonitorPanel && pInput.jRBAddToMonitor != null &&
			     ((GraphicObjects.RoundIcon)pInput.jRBAddToMonitor.getIcon()).
			        getColor().equals(color_on))){
		     // A selected parameter loses its Plot state and channel even if Plot was already off.
		     // Record is turned off when its icon colour is color_on, and Monitor stays on.
		     if (pInput.jChBName != null && pInput.jChBName.isSelected()) {
		    	if (pInput.jRBAddToPlot != null){
		            // The count drops once for each selected parameter whose Plot toggle was on.
		            if (pInput.jRBAddToPlot.getIcon().equals(onRoundIcon))
		                currPltWinCnt --;
		    	    pInput.jRBAddToPlot.setIcon(offRoundIcon);
		            parameterList.get(paraName).setIsOnPlot(false);
		            iRadFrame.getMonitorPanel().removeChannelData(paraName);
		    	}
		    	if (pInput.jRBAddToRecord != null &&
		    		((GraphicObjects.RoundIcon)pInput.jRBAddToRecord.getIcon()).
				         getColor().equals(color_on)){
			        pInput.jRBAddToRecord.setIcon(offRoundIcon);		
		    	}
			}
		    }
		}
		
		this.repaint();
	    this.validate();
	    
	    if (isOnMonitorPanel)
	        iRadFrame.getMonitorPanel().validate();
	
    	// The result is clamped at zero. For example, a count of 1 with two plots turned off gives
    	// -1, which is returned as 0.
    	return currPltWinCnt < 0 ? 0 : currPltWinCnt;
	}
		
    private void jBFeatureRemoveFromPlotActionPerformed(ActionEvent evt) {
		//	GEN-FIRST:event_jBFeatureRemoveFromPlotActionPerformed
    	int currPlotCnt = removeFromPlotActionPerformed(evt,
    			iRadFrame.getMonitorPanel().getCurrPlotWinCnt());
    	
    	iRadFrame.getMonitorPanel().setCurrPlotWinCnt(currPlotCnt);
	} // GEN-LAST:event_jBFeatureRemoveFromPlotActionPerformed
    
    /**
     * On the monitor tab only parameters on the monitor become selected, and the others are left
     * as they are. On other tabs every entry with a checkbox is selected, including hidden ones.
     */
    public void selectAllActionPerformed(ActionEvent evt){
    	boolean isOnMonitorPanel = 
                (iRadFrame.getCurrentTabPanel() instanceof MonitorPanel);

        for (String paraName : parameter_input_map.keySet()) {
            CommonDefs.Parameter_Input pInput =
                    this.parameter_input_map.get(paraName);
        	if (isOnMonitorPanel){
        		if (pInput.jRBAddToMonitor != null && 
        			((GraphicObjects.RoundIcon)pInput.jRBAddToMonitor.getIcon()).
        			        getColor().equals(color_on) &&
        			pInput.jChBName != null){
        			  pInput.jChBName.setSelected(true);
        		}
        		continue;
        	}
        	else{
        		if (pInput.jChBName != null){
        			pInput.jChBName.setSelected(true);
        		}
        	}	
        }
        
        this.repaint();
	    this.validate();
	    
	    if (isOnMonitorPanel)
	        iRadFrame.getMonitorPanel().validate();

    }
    
    private void jBFeatureSelectAllActionPerformed(ActionEvent evt) {
		//	GEN-FIRST:event_jBFeatureSelectAllActionPerformed
    	selectAllActionPerformed(evt);
    } // GEN-LAST:event_jBFeatureSelectAllActionPerformed
    
    /**
     * This mirrors selectAllActionPerformed: on the monitor tab only parameters on the monitor are
     * deselected, and elsewhere every checkbox is cleared.
     */
    public void deselectAllActionPerformed(ActionEvent evt){
    	boolean isOnMonitorPanel = 
                (iRadFrame.getCurrentTabPanel() instanceof MonitorPanel);

        for (String paraName : parameter_input_map.keySet()) {
            CommonDefs.Parameter_Input pInput =
                    this.parameter_input_map.get(paraName);
        	if (isOnMonitorPanel){
        		if (pInput.jRBAddToMonitor != null && 
            			((GraphicObjects.RoundIcon)pInput.jRBAddToMonitor.getIcon()).
            			        getColor().equals(color_on) &&
            			pInput.jChBName != null){
            			  pInput.jChBName.setSelected(false);
        		}
        		continue;
        	}
        	else{
        		if (pInput.jChBName != null){
        			pInput.jChBName.setSelected(false);
        		}
        	}	
        }
        
        this.repaint();
	    this.validate();
	    
	    if (isOnMonitorPanel)
	        iRadFrame.getMonitorPanel().validate();

    }
    private void jBFeatureDeselectAllActionPerformed(ActionEvent evt) {
		// GEN-FIRST:event_jBFeatureDeselectAllActionPerformed
    	deselectAllActionPerformed(evt);
    } // GEN-LAST:event_jBFeatureDeselectAllActionPerformed
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    public javax.swing.JButton jBFeatureAddToMonitor;
    private javax.swing.JButton jBFeatureAddToPlot;
    private javax.swing.JButton jBFeatureCopyToCompatible;
    private javax.swing.JButton jBFeatureDeselectAll;
    private javax.swing.JButton jBFeatureExecute;
    private javax.swing.JButton jBFeatureRemoveFromMonitor;
    private javax.swing.JButton jBFeatureRemoveFromPlot;
    private javax.swing.JButton jBFeatureSelectAll;
    private javax.swing.JButton jBFeatureWrite;
    private javax.swing.JButton jBRead;
    /**
     * makeCommandView empties and refills this panel.
     */
    private javax.swing.JPanel jPCommandPanel;
    /**
     * makeFeatureView empties and refills this grid, which is shown inside jSPFeature.
     */
    private javax.swing.JPanel jPFeature;
    private javax.swing.JScrollPane jSPFeature;
    // End of variables declaration//GEN-END:variables
}
