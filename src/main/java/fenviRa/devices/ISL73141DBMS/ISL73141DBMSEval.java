/*
 * Builds the ISL73141DBMS evaluation device. Its constructor creates the GUI parameters, the pin
 * and feature control interfaces, the simulator and, last, the menus. The GUI parameters seed the
 * monitor defaults and the COM port and baud rate settings that ISL73141DBMSBoard.initBoard later
 * passes to the MCU. initBoard builds a new board object on each call. ADC monitoring starts and
 * stops through ADCSampleUtil using the board's MCU object, which must be a VA41620MCUComm.
 */
package fenviRa.devices.ISL73141DBMS;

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
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class ISL73141DBMSEval extends DeviceEval {

    public static String STR_COM_PORT_TO_MATCH =  "FT232R USB";
	/**
	 * Built in the constructor from the same control interfaces as the device itself.
	 */
	ISL73141DBMSEvalSim evalSim = null;
	public ISL73141DBMSEvalSim getDeviceEvalSim() {
		return evalSim;
	}


	/**
	 * Menus for this device; updateLicCode rebuilds the whole set, and the constructor calls it
	 * once.
	 */
	public class ISL73141DBMS_MenuParameters extends MenuParameters {

		public class ISL73141DBMS_AboutPane extends AboutPane {
		}  		
		
		/**
		 * Help menu with three entries that show the same contact message, plus an About entry.
		 */
		void addDeviceHelp ()
        {
                MenuContent mHelp = new MenuContent( new JMenu("Help") ) ;
    			JMenuItem onlineHelp = new  JMenuItem();
    			onlineHelp.setText("Online Help");
				onlineHelp.addActionListener((java.awt.event.ActionEvent evt) -> {
					JOptionPane.showMessageDialog(null, "Please contact Example Corp for help!", "Info", JOptionPane.INFORMATION_MESSAGE);
				});
				mHelp.addMenuItem(onlineHelp);
    			
    			JMenuItem deviceLink = new  JMenuItem();
    			deviceLink.setText("Device Links");
				deviceLink.addActionListener((java.awt.event.ActionEvent evt) -> {
					JOptionPane.showMessageDialog(null, "Please contact Example Corp for help!", "Info", JOptionPane.INFORMATION_MESSAGE);
				});
				mHelp.addMenuItem(deviceLink);
    			
    			JMenuItem contactUs = new  JMenuItem();
    			contactUs.setText("Contact us");
				contactUs.addActionListener((java.awt.event.ActionEvent evt) -> {
					JOptionPane.showMessageDialog(null, "Please contact Example Corp for help!", "Info", JOptionPane.INFORMATION_MESSAGE);
				});
				mHelp.addMenuItem(contactUs);

				JMenuItem about = new  JMenuItem();
    			about.setText("About");

				about.addActionListener((java.awt.event.ActionEvent evt) -> {
					// The licence code and version text are read from global settings on each
					// click, so the About pane shows their current values.
					aboutPage.setLicCode( gS.getLicCode() );
					aboutPage.setTextPane( gS.getVersionStr() );
                    Util.popupWinLookAndFeel(gS.getNavigatorGUI(), aboutPage, CommonDefs.RenesasLogoFileDir , "About", 350, 300);
				});
				mHelp.addMenuItem(about);
    			addMenuContent( mHelp );
        }
		
		 /**
		  * The Device menu is added only when feature control exists and reports at least one
		  * command name; each item is added only if getIFFeature finds its definition.
		  */
		 void addDeviceCommands() {
			    MenuContent mDevice = new MenuContent(new JMenu("Device"));
			    if (devFeatureControlIF != null) {
			        String[] comNames = devFeatureControlIF.getFeatureControlProperties().getCommandNames();

			        if (comNames != null && comNames.length > 0) {
			            for (String commandName : comNames) {
			                IFFeatureControl.IFFeatureDef featureDef = devFeatureControlIF.getIFFeature(commandName);
			                if (featureDef != null) {
			                    JMenuItem mItem = new JMenuItem();
			                    mItem.setText(commandName);
			                    mItem.addActionListener((java.awt.event.ActionEvent evt) -> {
			                        // Looks the command up again by the clicked item's text
			                        // instead of reusing featureDef, so the panel uses the
			                        // definition current at click time.
			                        String comName = ((JMenuItem) evt.getSource()).getText();
			                        IFFeatureControl.IFFeatureDef fDef = devFeatureControlIF.getIFFeature(comName);
			                        if (fDef != null) {
			                            FeaturePanel featurePanel = new FeaturePanel(gS.getNavigatorGUI(), fDef);
			                            JFrame tFrame = Util.popupWinLookAndFeel(gS.getNavigatorGUI(), featurePanel, CommonDefs.RenesasLogoFileDir, comName, 400, 400);
			                            // The panel gets a reference to its own popup frame once
			                            // that frame exists.
			                            featurePanel.setParentFrame(tFrame);
			                        }
			                    });
			                    mDevice.addMenuItem(mItem);
			                }
			            }
			            addMenuContent(mDevice);
			        }
			    }
			}
		
		 /**
		  * Config menu with one entry that opens the navigator's device selection dialog.
		  */
		 void addDeviceConfig() {
			    MenuContent mDevice = new MenuContent(new JMenu("Config"));
			    JMenuItem mConfig = new JMenuItem();
			    mConfig.setText("Device Select");

			    mConfig.addActionListener((java.awt.event.ActionEvent evt) -> {
			        JDialog jDDeviceSelect = ((gS).getNavigatorGUI()).getDeviceSelect();
			        Util.popupWinLookAndFeel(jDDeviceSelect, CommonDefs.RenesasLogoFileDir, "Device Select", 650, 600);
			    });

			    mDevice.addMenuItem(mConfig);
			    addMenuContent(mDevice);
			}

		
		
		 
		@Override
		public void updateLicCode() {
			// Clearing first stops repeated calls from duplicating menus; the calls below set the
			// menu order Device, Help, Config.
			menuList.clear();
			addDeviceCommands();
			addDeviceHelp();
			addDeviceConfig();
		}
		
		public ISL73141DBMS_MenuParameters(DeviceEval de) {
			super(de);
			// aboutPage and menuList must exist before updateLicCode runs, since the About action
			// uses aboutPage and the menus are added to menuList.
			aboutPage = new ISL73141DBMS_AboutPane();
			menuList = new ArrayList<MenuContent>();
			updateLicCode();
		}

	}

	

	ISL73141DBMS_MenuParameters MenuParameters = null;
	@Override
	public ISL73141DBMS_MenuParameters getMenuParameters() {
		return ( MenuParameters ) ;
	}
	
	


	public class ISL73141DBMS_GUI_Parameters extends GUIParameters {

		/**
		 * Sample width defaults to 14 bits; startMonitoring passes this parameter to
		 * ADCSampleUtil.
		 */
		ParameterMessage ADC_NumberOfBits = new ParameterMessage("SampleWidthInBits",
				new ValueMessage( 14, null ),
				null
				) ;

		public ParameterMessage getADCNumberOfBits() {
			return ADC_NumberOfBits ;
		}

		public void setADCNumberOfBits(ParameterMessage pm) {
			ADC_NumberOfBits = pm ;
		}

		ParameterMessage ADC_Polarity = new ParameterMessage("ADCPolarity",
				new ValueMessage( CommonDefs.ePolarity.Unsigned, CommonDefs.ePolarity.Unsigned.toStringArray() ),
				null
				);

		public ParameterMessage getADCPolarity() {
			return ADC_Polarity ;
		}

		public void setADCPolarity(ParameterMessage pm) {
			ADC_Polarity = pm ;
		}


		/**
		 * Defaults to 3.0 Hz; startMonitoring caps a copy of it at 5.
		 */
		ParameterMessage ADC_Sample_Rate = new ParameterMessage("SampleRate",
				new ValueMessage( 3.0, null ),
				new ValueMessage( CommonDefs.eFrequency.Hz.toString(), CommonDefs.eFrequency.Hz.toStringArray() )
				);

		/**
		 * Averaging is on with a 50-sample window and raw data off by default; these and the
		 * sample rate become the extra monitor settings in the constructor.
		 */
		ParameterMessage Sample_Average_En = new ParameterMessage("SampleAverageEn",
				new ValueMessage( CommonDefs.eCheckBox.On.toString(), CommonDefs.eCheckBox.On.toStringArray() ),
				null
				) ;

		ParameterMessage Sample_Average_Window = new ParameterMessage("SampleAverageWindow",
				new ValueMessage( 50, null ),
				null
				) ;

		ParameterMessage Sample_Raw_Data_En = new ParameterMessage("SampleRawDataEn",
				new ValueMessage( CommonDefs.eCheckBox.Off.toString(), CommonDefs.eCheckBox.Off.toStringArray() ),
				null
				) ;

		/********************************************************************************
		 * Add Parameters to be displayed on GUI
		 ********************************************************************************/

		ParameterMessage COM_Port = new ParameterMessage("COM Port"
				, null, null) ;

		/**
		 * Offers only 115200 bps.
		 */
		ParameterMessage COM_Baud_Rate = new ParameterMessage("BaudRate",
				new ValueMessage( 115200, new Integer[] { 115200 } ),
				new ValueMessage( Enums.eBaudRate.bps.toString(), Enums.eBaudRate.toStringArray() )
				);

		/**********************************************************************/

		public ISL73141DBMS_GUI_Parameters( DeviceEval devEval ) {

			// The base constructor runs first so the monitor's common parameters exist for the
			// overrides below: a 0.5 update interval, fitting margins of 0.005 and a 128-point
			// plot window.
			super( devEval );

			getMonitorGUIParameters().getCommonParameters().get("MonitorUpdateInterval").Data.setValue( 0.5 );
			getMonitorGUIParameters().getCommonParameters().get("FittingTopMargin").Data.setValue(0.005);
			getMonitorGUIParameters().getCommonParameters().get("FittingBottomMargin").Data.setValue(0.005);
			getMonitorGUIParameters().getCommonParameters().get("PlotWindowSize").Data.setValue(128);


			// Each key matches the name its ParameterMessage was created with.
			Map<String,ParameterMessage> ExtraParameters =
					new HashMap<String,ParameterMessage>()
					{
						{
							put("SampleRate",           ADC_Sample_Rate);
							put("SampleAverageEn",      Sample_Average_En);
							put("SampleAverageWindow",  Sample_Average_Window);
							put("SampleRawDataEn",      Sample_Raw_Data_En);
						}
					};
			getMonitorGUIParameters().setAdditionalMonitorSettings(ExtraParameters);

			/****** Populating Com port display ********/
	        Object[] comPortInfo = Util.findComPortNames();
	        // Result layout: [0] port status, [1] selected port, [2] port options
	        Object[] value_options = (Object[]) comPortInfo[2];
	        Object value = comPortInfo[1];
	        Enums.eStatus es = (Enums.eStatus) comPortInfo[0];
	        
			// The port lookup's status goes to the device GUI parameters, and the selected port
			// becomes the COM Port value with the found ports as its options.
			getDeviceGUIParameters().setPortStatus(es);
        
 			COM_Port.Data = new ValueMessage(value, value_options);

			// Prepare the extra parameters required for GUI
 			Map<String,ParameterMessage> DevExtraParameters =
					new HashMap<String,ParameterMessage>()
					{
						{
							put("COM Port",          COM_Port);
							put("BaudRate",          COM_Baud_Rate);
						}
					};

			// ISL73141DBMSBoard.initBoard reads these two settings through getAdditionalSettings
			// and passes them to setWorkMode.
			getDeviceGUIParameters().setAdditionalSettings(DevExtraParameters);

		}

	}

	
	ISL73141DBMS_GUI_Parameters GUIParameters = null;
	@Override
	public ISL73141DBMS_GUI_Parameters getGUIParameters() {
		return (GUIParameters);
	}


	@Override
	public Object startMonitoring( Object in ) {
		// Cloned so that capping the rate does not change the value stored in the GUI settings.
		ParameterMessage sampleRate = getGUIParameters().getMonitorGUIParameters().
						getAdditionalMonitorSettings().get("SampleRate").clone();


		// Rates above 5 are capped, e.g. 8.0 is sent as 5 while 4.0 passes unchanged.
		if ((double)sampleRate.Data.getValue() > 5) {
			sampleRate.Data.setValue(5);
		}
		
		// Sampling uses the sample-width parameter and the battery monitor application id.
		return ADCSampleUtil.startADCSampleMonitoring((VA41620MCUComm) getBoard().getMCUComm(),
				getGUIParameters().getADCNumberOfBits(), sampleRate, VA41620_UART.eAPP_id.BATTERY_MONITOR) ;
	}


	@Override
	public Object stopMonitoring( Object in ) {

		// Stops sampling through the MCU object of the current board.
		return ADCSampleUtil.stopADCSampleMonitoring((VA41620MCUComm) getBoard().getMCUComm()) ;
	}
	

	@Override
	public Enums.eStatus initBoard() {
		// Each call creates a new board, so a fresh MCU object and an uninitialized state replace
		// any earlier board.
		myBoard = new ISL73141DBMSBoard(this);
		return(myBoard.initBoard());
	}
	
	
	public ISL73141DBMSEval(GlobalSettings gs) {
		super(gs);
		
		deviceName = GUICommonStrings.ISL73141DBMSDevName;
		
		// Created before the board exists, because ISL73141DBMSBoard.initBoard reads these
		// settings.
		GUIParameters = new ISL73141DBMS_GUI_Parameters( this );
		
		// No register control interface is created; the simulator receives null for it.
		devRegControlIF = null;
		devPinControlIF = new ISL73141DBMSPinCtrlIF(this);
		devFeatureControlIF = new ISL73141DBMSFeatureCtrlIF(this);
		evalSim = new ISL73141DBMSEvalSim(devFeatureControlIF, devPinControlIF, devRegControlIF, this);
		
		// Built last because this constructor calls updateLicCode, which reads devFeatureControlIF
		// to build the Device menu.
		MenuParameters = new ISL73141DBMS_MenuParameters(this);

	}
	

}
