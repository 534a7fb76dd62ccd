/*
 * Sets up the ISL73141 temperature-sensor evaluation: it declares the sampling and serial-port
 * parameters, builds the GUI parameter set, the control interfaces, the simulator and the menus,
 * and starts or stops ADC sample monitoring. The constructor builds these in order, each step
 * using what earlier steps created, and the menu reads the feature control to list device
 * commands. initBoard creates a fresh board bound to this evaluation on every call and returns
 * that board's result. Monitoring then runs through the board's MCU comm and ADCSampleUtil, using
 * the 14-bit width and the sample rate held here.
 */
package fenviRa.devices.ISL73141TempSensor;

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

public class ISL73141TempSensorEval extends DeviceEval {
    public static String STR_COM_PORT_TO_MATCH = "FT232R USB";
    /**
     * The simulator is built in the constructor from this evaluation's control interfaces.
     */
    ISL73141TempSensorEvalSim evalSim = null;

    public ISL73141TempSensorEvalSim getDeviceEvalSim() {
        return evalSim;
    }

    public class ISL73141TempSensor_MenuParameters extends MenuParameters {
        public class ISL73141TempSensor_AboutPane extends AboutPane {
        }

        void addDeviceHelp() {
            // The Help menu: Online Help and Contact us show an information dialog, Device Links
            // opens the product link list through makeWebLinks, and About refreshes the license
            // code and version text on each click before it opens a 350x300 window.
            MenuParameters.MenuContent mHelp = new MenuParameters.MenuContent(new JMenu("Help"));
            //help
            JMenuItem onlineHelp = new JMenuItem();
            onlineHelp.setText("Online Help");
            onlineHelp.addActionListener(evt -> JOptionPane.showMessageDialog(null, "Please contact Acme Devices for help!", "Info", JOptionPane.INFORMATION_MESSAGE));
            mHelp.addMenuItem(onlineHelp);
            //codelinks
            JMenuItem deviceLink = new JMenuItem();
            deviceLink.setText("Device Links");
            deviceLink.addActionListener(evt -> {
                String[] weblinks = new String[]{
                        "https://www.acme-devices.example/products/isl73141seh :: isl73141seh - radiation-hardened-14-bit-1msps-sar-adc",
                };
                makeWebLinks(weblinks);
            });
            mHelp.addMenuItem(deviceLink);
            //contact us
            JMenuItem contactUs = new JMenuItem();
            contactUs.setText("Contact us");
            contactUs.addActionListener(evt -> JOptionPane.showMessageDialog(null, "Please contact Acme Devices for help!", "Info", JOptionPane.INFORMATION_MESSAGE));
            mHelp.addMenuItem(contactUs);
            //about
            JMenuItem about = new JMenuItem();
            about.setText("About");
            about.addActionListener(evt -> {
                aboutPage.setLicCode(gS.getLicCode());
                aboutPage.setTextPane(gS.getVersionStr());
                JFrame tFrame = Util.popupWinLookAndFeel(gS.getNavigatorGUI(), aboutPage, CommonDefs.RenesasLogoFileDir, "About", 350, 300);
                aboutPage.setParentFrame(tFrame);
            });
            mHelp.addMenuItem(about);
            addMenuContent(mHelp);
        }

        void addDeviceCommands() {
            MenuParameters.MenuContent mDevice = new MenuParameters.MenuContent(new JMenu("Device"));
            // With no feature control, or no command names, no Device menu is added. When names
            // are present, the menu is added even if none of them resolves to a feature
            // definition.
            if (devFeatureControlIF != null) {
                String[] comNames = devFeatureControlIF.getFeatureControlProperties().getCommandNames();
                if (comNames != null && comNames.length > 0) {
                    for (String comName1 : comNames) {
                        IFFeatureControl.IFFeatureDef featureDef = devFeatureControlIF.getIFFeature(comName1);
                        if (featureDef != null) {
                            JMenuItem mItem = new JMenuItem();
                            mItem.setText(comName1);
                            mItem.addActionListener(evt -> {
                                // The feature is looked up again by the clicked item's text at
                                // click time; a 400x400 FeaturePanel window titled with the
                                // command name opens only if that lookup still resolves.
                                String comName = ((JMenuItem) evt.getSource()).getText();
                                IFFeatureControl.IFFeatureDef fDef = devFeatureControlIF.getIFFeature(comName);
                                if (fDef != null) {
                                    FeaturePanel featurePanel = new FeaturePanel(gS.getNavigatorGUI(), fDef);
                                    JFrame tFrame = Util.popupWinLookAndFeel(gS.getNavigatorGUI(), featurePanel, CommonDefs.RenesasLogoFileDir, comName, 400, 400);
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

        void addDeviceConfig() {
            // Builds a Config menu whose Device Select item pops up the navigator's device-select
            // dialog at 650x600.
            MenuParameters.MenuContent mDevice = new MenuParameters.MenuContent(new JMenu("Config"));
            JMenuItem mConfig = new JMenuItem();
            mConfig.setText("Device Select");
            mConfig.addActionListener(evt -> {
                JDialog jDDeviceSelect = gS.getNavigatorGUI().getDeviceSelect();
                Util.popupWinLookAndFeel(jDDeviceSelect, CommonDefs.RenesasLogoFileDir, "Device Select", 650, 600);
            });
            mDevice.addMenuItem(mConfig);
            addMenuContent(mDevice);
        }

        @Override
        public void updateLicCode() {
            // Rebuilds the menu list from scratch so that a new license code takes effect: Device
            // commands first, then Help.
            menuList.clear();
            addDeviceCommands();
            addDeviceHelp();
        }

        public ISL73141TempSensor_MenuParameters(DeviceEval de) {
            super(de);
            // aboutPage and menuList must exist before updateLicCode runs, because the Help
            // builder and clear() use them.
            aboutPage = new ISL73141TempSensor_AboutPane();
            menuList = new ArrayList<>();
            updateLicCode();
        }
    }

    ISL73141TempSensor_MenuParameters MenuParameters = null;

    @Override
    public ISL73141TempSensor_MenuParameters getMenuParameters() {
        return MenuParameters;
    }

    /**
     * Defaults for the monitor settings: a 100 Hz sample rate, averaging on with a window value of
     * 50, and raw data off. The GUI parameters constructor puts all four into the monitor map.
     */
    ParameterMessage ADC_Sample_Rate = new ParameterMessage("SampleRate",
            new ValueMessage(100.0, null),
            new ValueMessage(CommonDefs.eFrequency.Hz.toString(), null));
    ParameterMessage Sample_Average_En = new ParameterMessage("SampleAverageEn",
            new ValueMessage(CommonDefs.eCheckBox.On.toString(), CommonDefs.eCheckBox.On.toStringArray()),
            null);
    ParameterMessage Sample_Average_Window = new ParameterMessage("SampleAverageWindow",
            new ValueMessage(50, null),
            null);
    ParameterMessage Sample_Raw_Data_En = new ParameterMessage("SampleRawDataEn",
            new ValueMessage(CommonDefs.eCheckBox.Off.toString(), CommonDefs.eCheckBox.Off.toStringArray()),
            null);

    /**
     * COM_Port starts with no data, and the GUI parameters constructor fills it from the detected
     * port names. The baud rate offers 115200 as its only value.
     */
    ParameterMessage COM_Port = new ParameterMessage("COM Port", null, null);
    ParameterMessage COM_Baud_Rate = new ParameterMessage("BaudRate",
            new ValueMessage(115200, new Integer[]{115200}),
            new ValueMessage(Enums.eBaudRate.bps.toString(), Enums.eBaudRate.toStringArray()));

    public class ISL73141TempSensor_GUI_Parameters extends GUIParameters {
        /**
         * startMonitoring passes ADC_NumberOfBits (14) as the sample width; the polarity defaults
         * to unsigned.
         */
        ParameterMessage ADC_NumberOfBits = new ParameterMessage("SampleWidthInBits",
                new ValueMessage(14, null),
                null);
        ParameterMessage ADC_Polarity = new ParameterMessage("ADCPolarity",
                new ValueMessage(CommonDefs.ePolarity.Unsigned, CommonDefs.ePolarity.Unsigned.toStringArray()),
                null);

        public ParameterMessage getADCNumberOfBits() {
            return ADC_NumberOfBits;
        }

        public void setADCNumberOfBits(ParameterMessage pm) {
            ADC_NumberOfBits = pm;
        }

        public ParameterMessage getADCPolarity() {
            return ADC_Polarity;
        }

        public void setADCPolarity(ParameterMessage pm) {
            ADC_Polarity = pm;
        }

        public ISL73141TempSensor_GUI_Parameters(DeviceEval devEval) {
            super(devEval);
            // Sets the monitor update interval and the top and bottom fitting margins to 0.5.
            getMonitorGUIParameters().getCommonParameters().get("MonitorUpdateInterval").Data.setValue(0.5);
            getMonitorGUIParameters().getCommonParameters().get("FittingTopMargin").Data.setValue(0.5);
            getMonitorGUIParameters().getCommonParameters().get("FittingBottomMargin").Data.setValue(0.5);
            Map<String, ParameterMessage> ExtraParameters = new HashMap<String, ParameterMessage>() {
                {
                    put("SampleRate", ADC_Sample_Rate);
                    put("SampleAverageEn", Sample_Average_En);
                    put("SampleAverageWindow", Sample_Average_Window);
                    put("SampleRawDataEn", Sample_Raw_Data_En);
                }
            };
            // only add the sampleRawData if it is internal evaluation
            if (gS.getLicCode().equals(GlobalSettings.internal_eval)) {
                if (!ExtraParameters.containsKey("SampleRawDataEn")) {
                    ExtraParameters.put("SampleRawDataEn", Sample_Raw_Data_En);
                }
            } else {
                // SampleRawDataEn is always put above, so this branch removes it for every license
                // code other than internal_eval, while the internal branch leaves it in place.
                if (ExtraParameters.containsKey("SampleRawDataEn")) {
                    ExtraParameters.remove("SampleRawDataEn");
                }
            }
            getMonitorGUIParameters().setAdditionalMonitorSettings(ExtraParameters);

            //////////device parameters
            Object[] ro = Util.findComPortNames();
            // findComPortNames returns the status at index 0, the current port at 1 and the option
            // list at 2. The status goes to the device GUI, and the other two become COM_Port's
            // value.
            Object[] value_options = (Object[]) ro[2];
            Object value = ro[1];
            Enums.eStatus es = (Enums.eStatus) ro[0];
            getDeviceGUIParameters().setPortStatus(es);
            COM_Port.Data = new ValueMessage(value, value_options);
            Map<String, ParameterMessage> DevExtraParameters = new HashMap<String, ParameterMessage>() {
                {
                    put("COM Port", COM_Port);
                    put("BaudRate", COM_Baud_Rate);
                }
            };
            // The board's initBoard reads these two entries back as additional settings for
            // setWorkMode.
            getDeviceGUIParameters().setAdditionalSettings(DevExtraParameters);
            blockDiagramPercentage = 0.5;
        }
    }

    ISL73141TempSensor_GUI_Parameters GUIParameters = null;

    @Override
    public ISL73141TempSensor_GUI_Parameters getGUIParameters() {
        return GUIParameters;
    }

    @Override
    public Object startMonitoring(Object in) {
        // The cast requires the board's MCU comm to be of the imported MCU comm type. The sample
        // rate comes from the monitor map filled in the GUI parameters constructor, and the
        // request is tagged with the TEMP_SENSOR application id.
        return ADCSampleUtil.startADCSampleMonitoring((VA41620MCUComm) getBoard().getMCUComm(), getGUIParameters().getADCNumberOfBits(), getGUIParameters().getMonitorGUIParameters().getAdditionalMonitorSettings().get("SampleRate"), VA41620_UART.eAPP_id.TEMP_SENSOR);
    }

    @Override
    public Object stopMonitoring(Object in) {
        // Stops through the same MCU comm cast used to start monitoring.
        return ADCSampleUtil.stopADCSampleMonitoring((VA41620MCUComm) getBoard().getMCUComm());
    }

    @Override
    public Enums.eStatus initBoard() {
        // A new board, and with it a new MCU comm, is created on every call and replaces any
        // earlier one.
        myBoard = new ISL73141TempSensorBoard(this);
        return myBoard.initBoard();
    }

    public ISL73141TempSensorEval(GlobalSettings gs) {
        super(gs);
        deviceName = GUICommonStrings.ISL73141TempSensorDevName;
        GUIParameters = new ISL73141TempSensor_GUI_Parameters(this);
        // No register control is used. The simulator receives this null together with the pin and
        // feature controls, so those two are created before it.
        devRegControlIF = null;
        devPinControlIF = new ISL73141TempSensorPinCtrlIF(this);
        devFeatureControlIF = new ISL73141TempSensorFeatureCtrlIF(this);
        evalSim = new ISL73141TempSensorEvalSim(devFeatureControlIF, devPinControlIF, devRegControlIF, this);
        // The menu is built last because its Device menu reads devFeatureControlIF and would be
        // left out if that were still null.
        MenuParameters = new ISL73141TempSensor_MenuParameters(this);
    }
}
