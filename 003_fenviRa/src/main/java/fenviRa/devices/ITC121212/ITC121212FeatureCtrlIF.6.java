package fenviRa.devices.ITC121212;

import fenviRa.CommonDefs;
import fenviRa.Util;
import fenviRa.devices.Command;
import fenviRa.devices.GUICommonStrings;
import fenviRa.devices.IFFeatureControl;
import fenviRa.devices.PinDef;
import java.util.ArrayList;

/**
 * Feature control for the ITC121212 evaluation; the register-name strings below double as keys
 * into each feature's parameter_map.
 */
public class ITC121212FeatureCtrlIF implements IFFeatureControl {
	
	/**
	 * These names must match parameter_map keys exactly; NumberFormat and the Start/Stop callback
	 * look them up and would throw on a missing key.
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
	
	ITC121212Eval myEval;
	
	/**
	 * Holds at most the latest TT mode result; Stop replaces its contents and a successful Save
	 * empties it.
	 */
	ArrayList<TestElement> testElements = new ArrayList<>();
	
	public class TTModeTest extends IFFeatureDef {

		/**
		 * Part number 0..3 lives only on the A0/A1 pins, so reads query the pins and writes drive
		 * them.
		 */
		class SelectPart extends IFParameterDef {
			public SelectPart(String name){			
				this.parameter_name = name;
				this.raw_code = null;
				Integer[] vOptions = {0, 1, 2, 3};
				this.value_options = vOptions;
				this.value = this.value_options[0];
				this.unit_options = null;
				this.unit = null;
				this.type = Data_Type.RW;
				this.group = Data_Group.Public;
				this.isMonitorEnabled = false;
				this.isPlotEnabled = false;
			}

			@Override
			public Object read_parameter(String cUnit) {
				ITC121212PinCtrlIF pinCtrl = (ITC121212PinCtrlIF)myEval.getPinControlIF();
				PinDef.Pin_State pA0 = pinCtrl.getIFDevice(GUICommonStrings.IC_ITC121212).getPinAccess().read_pin_state(pinCtrl.getPinNames().A0_pin);
				PinDef.Pin_State pA1 = pinCtrl.getIFDevice(GUICommonStrings.IC_ITC121212).getPinAccess().read_pin_state(pinCtrl.getPinNames().A1_pin);
				
				// If either pin state is unknown, value keeps its previous contents.
				if(pA0 == null || pA1 == null)
					return null;
				
				int a0 = (pA0 == PinDef.Pin_State.High)? 1:0;
				int a1 = (pA1 == PinDef.Pin_State.High)? 1:0;
				
				// A1 is bit 1 and A0 is bit 0; A1 High and A0 Low gives 2.
				this.value = (a1 << 1) | a0;
				return this.value;
			}

			@Override
			public int write_parameter(Object val, String rUnit) {
				// Anything but an Integer throws ClassCastException. Only bits 0 and 1 reach the
				// pins, so 5 drives A0 High and A1 Low, while value becomes 5.
				int sel = ((Integer)val).intValue();
				PinDef.Pin_State pA0 = ((sel & 1) == 0)?PinDef.Pin_State.Low:PinDef.Pin_State.High;
				PinDef.Pin_State pA1 = (((sel >> 1) & 1) == 0)?PinDef.Pin_State.Low:PinDef.Pin_State.High;
				
				int rv = CommonDefs.RETURN_VALUE.NORMAL;
				ITC121212PinCtrlIF pinCtrl = (ITC121212PinCtrlIF)myEval.getPinControlIF();
				// A0 is written before A1. If A0 fails, A1 is not touched; if A1 fails, A0 keeps
				// its new level. In both cases value keeps its old selection.
				rv = pinCtrl.getIFDevice(GUICommonStrings.IC_ITC121212).getPinAccess().write_pin_state(pinCtrl.getPinNames().A0_pin, pA0);
				if(rv != CommonDefs.RETURN_VALUE.NORMAL)
					return rv;
				rv = pinCtrl.getIFDevice(GUICommonStrings.IC_ITC121212).getPinAccess().write_pin_state(pinCtrl.getPinNames().A1_pin, pA1);
				if(rv != CommonDefs.RETURN_VALUE.NORMAL)
					return rv;
				
				this.value = sel;
				return rv;
			}

			@Override
			public void command_read_all() {
			}

			@Override
			public void regOKActionPerformed() {
			}

			@Override
			public Object valueActionPerformed(Object o) {
				// The write result is dropped, and this always returns null.
				if(o instanceof Integer)
					this.write_parameter(o,null);
				return null;
			}
		}		
				
		/**
		 * Display format only; nothing is written to the device, and the default is hex.
		 */
		class NumberFormat extends IFParameterDef {
			public NumberFormat(String name) {
				this.parameter_name = name;
				this.raw_code = null;
				this.value_options = CommonDefs.eNumberFormat.toStringArray();
				this.setNumberFormat(CommonDefs.eNumberFormat.hex);
				this.value = this.getNumberFormat().toString();
				this.unit_options = null;
				this.unit = null;
				this.type = Data_Type.RW;
				this.group = Data_Group.Public;
				this.isMonitorEnabled = false;
				this.isPlotEnabled = false;
			}

			@Override
			public void command_read_all() {
			}

			@Override
			public Object read_parameter(String cUnit) {
				return this.value;
			}

			@Override
			public void regOKActionPerformed() {
			}

			@Override
			public int write_parameter(Object value, String unit) {
				return CommonDefs.RETURN_VALUE.NORMAL;
			}

			@Override
			public Object valueActionPerformed(Object o) {
				if(o instanceof String) {
					int idx = Util.findStringInArray((String)o, (String[])value_options);
					// Strings that are not among the options are ignored, and no format changes.
					if(idx >= 0 && idx < value_options.length) {
						this.value = value_options[idx];
						this.setNumberFormat(CommonDefs.eNumberFormat.valueOf((String)this.value));
						
						((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_H80)).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String)this.value));
						((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_H81)).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String)this.value));
						((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_H82)).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String)this.value));
						((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_H83)).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String)this.value));
						((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_H84)).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String)this.value));
						((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_H85)).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String)this.value));
						((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_H86)).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String)this.value));
						((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_H87)).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String)this.value));
						((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_H88)).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String)this.value));
						((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_H89)).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String)this.value));
						((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_H8a)).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String)this.value));
						((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_H8b)).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String)this.value));
						((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_H8c)).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String)this.value));
						((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_H8d)).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String)this.value));
						((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_H8e)).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String)this.value));
						((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_H8f)).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String)this.value));
						((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_CGld)).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String)this.value));
						((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_CB1)).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String)this.value));
						((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_CB2)).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String)this.value));
						((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_CB3)).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String)this.value));
						((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_EB1)).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String)this.value));
						((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_EB2)).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String)this.value));
						((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_EB3)).setNumberFormat(CommonDefs.eNumberFormat.valueOf((String)this.value));
						
						//Update view
						if(myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel() != null) {
							// Skipped while a GUI update is already running, so refreshing does
							// not start another refresh.
							if(!TTModeTest.this.currentFeature.getIsOnGUIUpdate()) myEval.getGlobalSettings().getNavigatorGUI().updateView();
						}
					}
				}
				return null;
			}		
		}
		
		public String STR_Select_Part = "Select Part";
		public String STR_Select_Pattern = "Select Pattern";
		public String STR_Select_Bank = "Select Bank";
		
		class StartCommand extends Command 
		{
			class StartCallback implements CommandCallback 
			{

				@Override
				public Object runCallback(Object obj) 
				{ 
					ITC121212RegisterCtrlIF regCtrl = (ITC121212RegisterCtrlIF)myEval.getRegisterControlIF();
							
					String ref_pattern = (String)((IFParameterDef)TTModeTest.this.parameter_map.get(TTModeTest.this.STR_Select_Pattern)).read_parameter(null);
					// The pattern is parsed as hex after dropping "0x"; "0xAA55" becomes 43605.
					// Other text throws NumberFormatException. It is set on both Start and Stop.
					ref_pattern = ref_pattern.replace("0x", "");
					elementTTMode.setRefPattern( Integer.valueOf(ref_pattern, 16).intValue());
					
					int rv = 0x00;
					
					// The button text holds the run state: "Start" means idle, "Stop" means
					// running.
					if(getWidgetText().contains("Start")){
						setWidgetText("Stop");
						//Disable commands "Program NVM" and "Save".
						((Command)TTModeTest.this.commandCallback_map.get("Program NVM")).setIsEnable(false);
						((Command)TTModeTest.this.commandCallback_map.get("Save")).setIsEnable(false);
								
						//Record start time stamp.
						elementTTMode.setTSStart(Util.GetCurrentTimeStamp(false));
						
						//Configure device for TT Mode. Enable selected banks.
						Object ss = ((IFParameterDef)TTModeTest.this.parameter_map.get(STR_Select_Bank)).read_parameter(null);
						int sel = Util.findObjectInArray(ss, ((IFParameterDef)TTModeTest.this.parameter_map.get(STR_Select_Bank)).getValueOptions());
						// Only the first four bank options map to a TAMU_TEST bit.
						if(sel < 0 || sel >= 4)
							return null;
						
						// One-hot bank enable; option index 2 writes 0x4.
						sel = 0x0001 << sel;
						rv = regCtrl.getIFDevice("I2CBus:Commands").getRegAccess().write_register_single("TAMU_TEST", sel);
						if(rv != CommonDefs.RETURN_VALUE.NORMAL)
							return rv;
					}				
					else {
						setWidgetText("Start");
						//Enable commands "Program NVM" and "Save".
						((Command)TTModeTest.this.commandCallback_map.get("Program NVM")).setIsEnable(true);
						((Command)TTModeTest.this.commandCallback_map.get("Save")).setIsEnable(true);
						
						//Record stop time stamp.
						elementTTMode.setTSStop(Util.GetCurrentTimeStamp(false));
						
						//Disable selected banks.
						rv = regCtrl.getIFDevice("I2CBus:Commands").getRegAccess().write_register_single("TAMU_TEST", 0L);
						if(rv != CommonDefs.RETURN_VALUE.NORMAL)
							return rv;
						
						//Read golden and bank CRC values.
						((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_CGld)).read_parameter(null);
						((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_CB1)).read_parameter(null);
						((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_CB2)).read_parameter(null);
						((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_CB3)).read_parameter(null);
						
						//Read error counts.
						((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_EB1)).read_parameter(null);
						((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_EB2)).read_parameter(null);
						((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_EB3)).read_parameter(null);
						
						//Contruct test element.
						int bank_err_counts[] = new int[3];
						// getValue returns what the read_parameter calls above cached, so those
						// reads must come first.
						bank_err_counts[0] = ((Integer)((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_EB1)).getValue()).intValue();
						bank_err_counts[1] = ((Integer)((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_EB2)).getValue()).intValue();
						bank_err_counts[2] = ((Integer)((IFParameterDef)TTModeTest.this.parameter_map.get(STR_REG_EB3)).getValue()).intValue();
						elementTTMode.setBankErrCounts(bank_err_counts);
						
						// Part numbers are 0..3, so the byte cast loses nothing.
						byte dut = (byte)((Integer)((IFParameterDef)TTModeTest.this.parameter_map.get(STR_Select_Part)).getValue()).intValue();
						elementTTMode.setDUTNum(dut);
						
						String bankMode = (String)((IFParameterDef)TTModeTest.this.parameter_map.get(STR_Select_Bank)).getValue();
						elementTTMode.setBankTTMode(bankMode);
						
						//Report the element.
						testElements.clear();
						testElements.add(elementTTMode);
						ReportTTModeTestElements(testElements);
					}
					
					//Update view
					if(myEval.getGlobalSettings().getNavigatorGUI() != null)
					{
						// Rebuilt only outside a GUI update, so the new Start/Stop text appears
						// without refreshing from inside a refresh.
						if(!TTModeTest.this.currentFeature.getIsOnGUIUpdate())
						{
							TTModeTest.this.currentFeature.getMyPanel().makeCommandView();
							TTModeTest.this.currentFeature.getMyPanel().validate();
							TTModeTest.this.currentFeature.getMyPanel().repaint();
						}
					}
					
					return obj;
				}
				
			}
			
			public StartCommand()
			{
				command_name = "Start";
				setWidgetText("Start");
				command_callback = new StartCallback();				
			} 
		}
		StartCommand startCommand = new StartCommand();
		/**
		 * Default reference pattern 0x5555, which is 21845, until Start reads Select Pattern.
		 */
		TestElement elementTTMode = new TestElement(TestElement.Mode.TTMODE.toString(), Integer.valueOf("5555", 16));
		
		class SaveCommand extends Command 
		{
			class SaveCallback implements CommandCallback {

				@Override
				public Object runCallback(Object obj) {
					
					//Elements cannot be saved while the test is running.
					if(startCommand.getWidgetText().contains("Stop"))
					{
						// A non-null return means nothing was saved, and the list is kept.
						return obj;
					}
					
					// The list is cleared only after a successful save, so a failed save can be
					// retried with the same elements.
					if( SaveTTModeTestElements(testElements, false) )
					{
						testElements.clear();
					}
					else
					{
						return obj;
					}
					return null;
				}
				
			}
			
			public SaveCommand()
			{
				command_name = "Save";
				command_callback = new SaveCallback();				
			} 
		}
		
	}

}
