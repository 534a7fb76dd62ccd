/*
 * Sets up a voltage-monitor evaluation device: the constructor builds the GUI parameters, the pin
 * and feature control interfaces, a simulation object that receives those interfaces, and finally
 * the menu model, which reads the feature interface and so must come after it. The GUI parameter
 * class seeds monitor defaults and the COM port and baud rate settings that the board reads when
 * it is initialized. initBoard replaces the board with a new one bound to this evaluation and runs
 * its setup. startMonitoring and stopMonitoring hand the board's MCU communication object to
 * ADCSampleUtil, so the board must exist before either is called.
 */
package fenviRa.devices.ISL73141VoltageMonitor;

import PeldaLor.Common.Enums;
import PeldaLor.MCUComm.Vorago.VA416x0.VA41620MCUComm;
import PeldaLor.MCUComm.Vorago.VA416x0.VA41620_UART;
import PeldaLor.Message.ParameterMessage;
import PeldaLor.Message.ValueMessage;

import fenviRa.ADCSampleUtil;
import fenviRa.CommonDefs;
import fenviRa.GUI.AboutPane;
import fenviRa.GUI.FeaturePanel;
import fenviRa.GUI.GUIParameters;
import fenviRa.GUI.MenuParameters;
import fenviRa.Util;
import fenviRa.devices.DeviceEval;
import fenviRa.devices.GUICommonStrings;
import fenviRa.devices.GlobalSettings;
import fenviRa.devices.IFFeatureControl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class ISL73141VoltageMonitorEval extends DeviceEval
{
	public static String STR_COM_PORT_TO_MATCH = "FT232R USB";
	
	/**
	 * Assigned in the constructor after the control interfaces, because it is built from them.
	 */
	ISL73141VoltageMonitorEvalSim evalSim = null;
	
	public ISL73141VoltageMonitorEvalSim getDeviceEvalSim() { return evalSim; }

	/**
	 * The constructor sets aboutPage and an empty menuList before calling updateLicCode, because
	 * updateLicCode clears menuList and the About action uses aboutPage.
	 */
	public class ISL73141VoltageMonitor_MenuParameters extends MenuParameters
	{
		public class ISL73141VoltageMonitor_AboutPane extends AboutPane
		{
		}
		
		/**
		 * The About action reads the license code and version string from gS when it is clicked,
		 * so it shows the values current at that moment rather than at menu build time.
		 */
		void addDeviceHelp() //Adds device help menu
		{
			MenuContent mHelp = new MenuContent(new JMenu("Help"));
			
			//Online help
			JMenuItem onlineHelp = new JMenuItem();
			onlineHelp.setText("Online Help");
			onlineHelp.addActionListener( evt -> JOptionPane.showMessageDialog(null,"Please contact Examplesemi for help!","Info",JOptionPane.INFORMATION_MESSAGE) );
			mHelp.addMenuItem(onlineHelp);
			
			//Links
			JMenuItem deviceLink = new JMenuItem();
			deviceLink.setText("Device Links");
			// Each entry joins an address and a display label with " :: ", which is the form
			// handed to makeWebLinks.
			deviceLink.addActionListener( evt -> {
				//To pop out a web page
				String[] weblinks = new String[]{ 
						"https://www.examplesemi.example/products/isl73141seh"  															+ " :: " + "isl73141seh - radiation-hardened-14-bit-1msps-sar-adc",
						"https://www.examplesemi.example/us/en/products/space-harsh-environment/rad-hard-hermetic/rad-hard-power/rad-hard-switching-controllers/isl73847seh-radiation-hardened-singledual-phase-current-mode-pwm-controller" 	+ " :: " +  " isl73847seh - radiation-hardened-singledual-phase-current-mode-pwm-controller",
						"https://www.examplesemi.example/us/en/products/space-harsh-environment/rad-hard-hermetic/rad-hard-power/rad-hard-gan-fet-drivers/isl73041seh-radiation-hardened-12v-half-bridge-gan-fet-driver" 				+ " :: " + " isl73041seh - radiation-hardened-12v-half-bridge-gan-fet-driver",
						"https://www.examplesemi.example/us/en/products/space-harsh-environment/rad-hard-hermetic/rad-hard-power/rad-hard-gan-fets/isl70020seh-40v-65a-enhancement-mode-gan-power-transistor" 						+ " :: " + " isl70020seh - 40v-65a-enhancement-mode-gan-power-transistor",
						"https://www.examplesemi.example/us/en/products/space-harsh-environment/rad-hard-hermetic/rad-hard-power/rad-hard-switching-regulators/isl70003aseh-radiation-and-see-tolerant-3v-132v-9a-buck-regulator"		+ " :: " + " isl70003aseh - radiation-and-see-tolerant-3v-132v-9a-buck-regulator",
						"https://www.examplesemi.example/us/en/products/space-harsh-environment/rad-hard-hermetic/rad-hard-power/rad-hard-switching-regulators/isl73007seh-rad-hard-small-form-factor-3a-point-load-regulator"				+ " :: " + " isl73007seh - rad-hard-small-form-factor-3a-point-load-regulator",
						"https://www.examplesemi.example/us/en/products/space-harsh-environment/rad-hard-hermetic/rad-hard-power/rad-hard-switching-regulators/isl70001aseh-radiation-hardened-and-see-hardened-6a-synchronous-buck-regulator"	+ " :: " + " isl70001aseh - radiation-hardened-and-see-hardened-6a-synchronous-buck-regulator",
						"https://www.examplesemi.example/us/en/products/space-harsh-environment/rad-hard-hermetic/rad-hard-power/rad-hard-switching-regulators/isl70005seh-radiation-hardened-dual-output-point-load-integrated-synchronous-buck-and-low-dropout-regulator"
						+ " :: "
						+ "isl70005seh-radiation-hardened-dual-output-point-load-integrated-synchronous-buck-and-low-dropout-regulator"
						
				                };
				
				makeWebLinks(weblinks);
			});
			mHelp.addMenuItem(deviceLink);
			
			//Contact us
			JMenuItem contactUs = new JMenuItem();
			contactUs.setText("Contact us");
			contactUs.addActionListener( evt -> JOptionPane.showMessageDialog(null,"Please contact Examplesemi for help!","Info",JOptionPane.INFORMATION_MESSAGE) );			
			mHelp.addMenuItem(contactUs);
			
			//About
			JMenuItem about = new JMenuItem();
			about.setText("About");
			about.addActionListener( evt -> {
				aboutPage.setLicCode(gS.getLicCode());
				aboutPage.setTextPane(gS.getVersionStr());
				Util.popupWinLookAndFeel(gS.getNavigatorGUI(), aboutPage, CommonDefs.RenesasLogoFileDir, "About", 350, 300);
			});
			mHelp.addMenuItem(about);
			addMenuContent(mHelp);
		}
		
		/**
		 * Returns before calling addMenuContent when there is no feature interface or no command
		 * names, so the Device menu is then left out entirely; commands without a feature
		 * definition get no menu item.
		 */
		void addDeviceCommands() //Adds feature menu
		{
			MenuContent mDevice = new MenuContent(new JMenu("Device"));
			
			if(devFeatureControlIF == null)
				return;
			
			String[] comNames = devFeatureControlIF.getFeatureControlProperties().getCommandNames();
			if( (comNames == null) || (comNames.length <= 0) )
				return;
			
			for(String commandName : comNames)
			{
				IFFeatureControl.IFFeatureDef featureDef = devFeatureControlIF.getIFFeature(commandName);
				if(featureDef == null)
					continue;
				
				JMenuItem mItem = new JMenuItem();
				mItem.setText(commandName);
				mItem.addActionListener( evt -> {
					// The feature is looked up again by the clicked item's text, so each item's
					// text must stay equal to its command name.
					String comName = ((JMenuItem)evt.getSource()).getText();
					IFFeatureControl.IFFeatureDef fDef = devFeatureControlIF.getIFFeature(comName);
	
					if(fDef != null)
					{
						FeaturePanel featurePanel = new FeaturePanel(gS.getNavigatorGUI(),fDef);
		    			JFrame tFrame = Util.popupWinLookAndFeel(gS.getNavigatorGUI(), featurePanel, CommonDefs.RenesasLogoFileDir, comName, 400, 400);
		    			// The popup frame is passed back to the panel so the panel can refer to
		    			// the window that holds it.
		    			featurePanel.setParentFrame(tFrame);
					}
				});
	
				mDevice.addMenuItem(mItem);
			}
			
			addMenuContent(mDevice);
		}

		/**
		 * The device-select dialog is fetched from the navigator GUI on each click and shown at
		 * 650 by 600.
		 */
		void addDeviceConfig() //Adds config menu
		{
		    MenuContent mDevice = new MenuContent(new JMenu("Config"));
		    
			//Device Select
			JMenuItem mConfig = new JMenuItem();
			mConfig.setText("Device Select");
			mConfig.addActionListener( evt -> { 
				JDialog jDDeviceSelect = gS.getNavigatorGUI().getDeviceSelect();			
				Util.popupWinLookAndFeel(jDDeviceSelect, CommonDefs.RenesasLogoFileDir, "Device Select", 650, 600);
			});
			mDevice.addMenuItem(mConfig);
			addMenuContent(mDevice);
		}
			
		/**
		 * updateLicCode does not call addDeviceConfig.
		 */
		@Override
		public void updateLicCode()
		{
	        // Clearing first lets this method run again without duplicating menus; the Device menu
	        // is added before the Help menu.
	        menuList.clear();
			//Device specific commands
			addDeviceCommands();
			//Help menu
			addDeviceHelp();
		}
		public ISL73141VoltageMonitor_MenuParameters(DeviceEval de)
		{
			super(de);
			aboutPage = new ISL73141VoltageMonitor_AboutPane();
			menuList = new ArrayList<>();
			updateLicCode();
		}
	}
	
	/**
	 * Null until the last step of the outer constructor.
	 */
	ISL73141VoltageMonitor_MenuParameters MenuParameters = null;
	
	@Override
	public ISL73141VoltageMonitor_MenuParameters getMenuParameters() { return MenuParameters; }
	
	public class ISL73141VoltageMonitor_GUI_Parameters extends GUIParameters 
	{	
		/**
		 * Default width of 14 bits, passed to ADCSampleUtil by startMonitoring.
		 */
		ParameterMessage ADC_NumberOfBits = new ParameterMessage("SampleWidthInBits",
				new ValueMessage((Integer)14, (Integer[])null), 
				null);
		
		public ParameterMessage getADCNumberOfBits() {return ADC_NumberOfBits;}
		public void setADCNumberOfBits(ParameterMessage pm) {ADC_NumberOfBits = pm; }
		
		ParameterMessage ADC_Polarity = new ParameterMessage("ADCPolarity",
				new ValueMessage(CommonDefs.ePolarity.Unsigned, CommonDefs.ePolarity.Unsigned.toStringArray()),
				null);	
		
		public ParameterMessage getADCPolarity() {return ADC_Polarity;}
		public void setADCPolarity(ParameterMessage pm) {ADC_Polarity = pm; }

		/**
		 * Default rate 3.0 in Hz; startMonitoring finds it through the "SampleRate" key and caps
		 * the value it sends at 5.
		 */
		ParameterMessage ADC_Sample_Rate = new ParameterMessage("SampleRate",
				new ValueMessage((Double)3.0, (Double[])null),
				new ValueMessage(CommonDefs.eFrequency.Hz.toString(), (String[])null));
		
		/**
		 * Its value and options are filled in by the constructor from the detected port names.
		 */
		ParameterMessage COM_Port = new ParameterMessage("COM Port",
				null,
				null);	
		
		/**
		 * 115200 is both the default and the only offered option.
		 */
		ParameterMessage COM_Baud_Rate = new ParameterMessage("BaudRate",
				new ValueMessage((Integer)115200, new Integer[] {115200}),
				new ValueMessage(Enums.eBaudRate.bps.toString(), Enums.eBaudRate.toStringArray()));
		
		public ISL73141VoltageMonitor_GUI_Parameters(DeviceEval devEval)
		{
			super(devEval);
			
			//Update TimePerfParaList if plotting time measurement results
			TimePerfParaList = new ArrayList<>(Arrays.asList(new String[] {"Mean", "Min", "Max", "Range"}));
			
			//--------Redefine default values of supported parameters for the monitor function--------
			//Options supported for the parameters should not be changed.
			
			//------Monitor Panel------
			
		    //Information display on the monitor
			setIsInfoDisplayOnMonitor(false);
			
			//Monitor Update Interval
			getMonitorGUIParameters().getCommonParameters().get("MonitorUpdateInterval").Data.setValue(0.5);
			
			//Fitting top margin
			getMonitorGUIParameters().getCommonParameters().get("FittingTopMargin").Data.setValue(0.005);
			
			//Fitting bottom margin
			getMonitorGUIParameters().getCommonParameters().get("FittingBottomMargin").Data.setValue(0.005);
			
			//Length of the plotted data set
			getMonitorGUIParameters().getCommonParameters().get("PlotWindowSize").Data.setValue(128);
			
			//------Monitor Panel------
			Map<String, ParameterMessage> ExtraParameters = new HashMap<String,ParameterMessage>() {{

					//ADC sample rate of the monitor
					put("SampleRate", ADC_Sample_Rate);
					
			}};
			// The "SampleRate" key here must match the key startMonitoring looks up, or that
			// lookup returns null and the clone call fails.
			getMonitorGUIParameters().setAdditionalMonitorSettings(ExtraParameters);

			//------Device Settings------
						//MCU communication port
			Object[] ro = Util.findComPortNames();
			// As used here, the result array holds the status at index 0, the default port at
			// index 1 and the port options at index 2.
			Object[] value_options = (Object[]) ro[2];
			Object value = ro[1];
			Enums.eStatus es = (Enums.eStatus)ro[0];
			String rs = (String)es.GetResult();
			getDeviceGUIParameters().setPortStatus(es);
			
			COM_Port.Data = new ValueMessage(value, value_options);
			
			//Add menu assisted parameter items into the default fenviRa settings
			Map<String, ParameterMessage> DevExtraParameters = new HashMap<String,ParameterMessage>() {{

					//MCU communication com port
					put("COM Port", COM_Port);
					
					//MCU communication baud rate
					put("BaudRate", COM_Baud_Rate);
			}};
			
			// The board's initBoard reads this map through getAdditionalSettings and passes it to
			// the MCU communication's setWorkMode.
			getDeviceGUIParameters().setAdditionalSettings(DevExtraParameters);
		}
	}
	ISL73141VoltageMonitor_GUI_Parameters GUIParameters = null;
	
	@Override
	public ISL73141VoltageMonitor_GUI_Parameters getGUIParameters() {return GUIParameters;}
	
	/**
	 * The stored rate is cloned so that capping it does not change the user's setting: a stored
	 * 8.0 is sent as 5 and stays 8.0 in the GUI, while 3.0 is sent unchanged. The cast to Double
	 * requires the value to be held as a Double.
	 */
	@Override
	public Object startMonitoring(Object in) 
	{
		//Adjust ADC sample rate if needed
		ParameterMessage sampleRate = getGUIParameters().getMonitorGUIParameters().getAdditionalMonitorSettings().get("SampleRate").clone();		
		
		//Limit the maximum ADC sample rate
		if((Double)sampleRate.Data.getValue() > 5)
		{
			sampleRate.Data.setValue(5);
		}
		
			
		// The board's MCU communication object must be a VA41620MCUComm for this cast to succeed.
		return ADCSampleUtil.startADCSampleMonitoring((VA41620MCUComm)getBoard().getMCUComm(), getGUIParameters().getADCNumberOfBits(), sampleRate, VA41620_UART.eAPP_id.VOLTAGE_MONITOR);
	}

	@Override
	public Object stopMonitoring(Object in) 
	{
		return ADCSampleUtil.stopADCSampleMonitoring((VA41620MCUComm)getBoard().getMCUComm());
	}
	
	@Override
	public Enums.eStatus initBoard() //config the eval board
	{
		// Each call builds a new board, and with it a new MCU communication object, in place of
		// any earlier one; the earlier board is not closed here.
		myBoard = new ISL73141VoltageMonitorBoard(this);
		return ((ISL73141VoltageMonitorBoard)myBoard).initBoard();
	}
	
	public ISL73141VoltageMonitorEval(GlobalSettings gs)
	{
		super(gs);
		
		deviceName = GUICommonStrings.ISL73141VoltageMonitorDevName;
		GUIParameters = new ISL73141VoltageMonitor_GUI_Parameters(this);
		// With no register control interface, the simulation object below receives null for it.
		devRegControlIF = null;
		devPinControlIF = new ISL73141VoltageMonitorPinCtrlIF(this);
		devFeatureControlIF = new ISL73141VoltageMonitorFeatureCtrlIF(this);
		
		evalSim = new ISL73141VoltageMonitorEvalSim(devFeatureControlIF, devPinControlIF, devRegControlIF, this);
		
		// Built last because addDeviceCommands reads devFeatureControlIF, which must already be
		// set.
		MenuParameters = new ISL73141VoltageMonitor_MenuParameters(this);
	}
}
