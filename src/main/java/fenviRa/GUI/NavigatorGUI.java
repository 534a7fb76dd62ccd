/*
 * Runs one device session at a time: the device-select dialog collects a device, simulation or
 * hardware mode and the eval's extra settings, and selectDevice tears down the previous board and
 * tabs before initialising the new eval and rebuilding tabs and menus. The GlobalSettings and
 * DeviceGUIControl built in the constructor live for the whole window, and the panels created here
 * are handed this frame so they can reach them through the getters. The block diagram and monitor
 * panels are recreated on every device change and stay null between a teardown and a successful
 * init.
 */
package fenviRa.GUI;

import PeldaLor.Common.Enums;
import PeldaLor.Common.Files;
import PeldaLor.Common.GUIConfig;
import PeldaLor.Message.ParameterMessage;

import fenviRa.CommonDefs;
import fenviRa.Util;
import fenviRa.devices.DeviceEval;
import fenviRa.devices.GlobalSettings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileFilter;

/**
 * The main window. It asks for the device (simulation or hardware, with the eval's device
 * settings), initialises its board and shows the Block Diagram, Monitor and, where the device has
 * register control, Registers tabs with the eval's menus and a message area.
 */
public class NavigatorGUI extends JFrame {
    GlobalSettings gS = null;
    DeviceGUIControl deviceGUIControl = null;
    BlockDiagram blockDiagram = null;
    MonitorPanel monitorPanel = null;
    JTabbedPane jTPTabs = new JTabbedPane();
    JMenuBar jMBMenus = new JMenuBar();
    JTextArea jTAMessages = new JTextArea(6, 80);
    JFileChooser fileChooser = new JFileChooser();

    JDialog jDDeviceSelect = null;
    JComboBox<String> jCoBDevices = null;
    JRadioButton jRBSim = new JRadioButton("Simulation");
    JRadioButton jRBHardware = new JRadioButton("Hardware");
    JPanel jPSettings = new JPanel(new GridLayout(0, 2, 5, 5));
    /**
     * Keyed by setting name; the TreeMap keeps the keys sorted, and selectDevice builds its
     * messages in that same key order.
     */
    Map<String, JComboBox<Object>> settingBoxes = new TreeMap<>();

    public GlobalSettings getGlobalSettings() {
        return gS;
    }

    public DeviceGUIControl getDeviceGUIControl() {
        return deviceGUIControl;
    }

    public GUIParameters getGUIParameters() {
        // Unlike getDeviceSelect, this does not check for a missing active eval.
        return gS.getActiveEval().getGUIParameters();
    }

    public MonitorPanel getMonitorPanel() {
        return monitorPanel;
    }

    public BlockDiagram getBlockDiagramPanel() {
        return blockDiagram;
    }

    public Component getCurrentTabPanel() {
        return jTPTabs.getSelectedComponent();
    }

    /**
     * Refreshes only the visible tab: the block diagram and the monitor share their feature panels,
     * and a component shows in one parent at a time.
     */
    public void updateView() {
        Component c = getCurrentTabPanel();
        // The null check is needed: after selectDevice clears the tabs, both c and blockDiagram
        // are null, and c == blockDiagram alone would be true.
        if (c != null && c == blockDiagram) {
            blockDiagram.updateView();
        } else if (c != null && c == monitorPanel) {
            monitorPanel.updateView();
        }
    }

    public void initCompleted() {
        // Only valid after a successful selectDevice; before that, or after a failed board init,
        // blockDiagram is null.
        blockDiagram.completeInitCommand();
    }

    public File selectFileWithChooser(boolean isOpenDialog, FileFilter f) {
        return Files.SelectFile(fileChooser, isOpenDialog, null, f);
    }

    /**
     * Returns {BufferedWriter, File} on fileName (ext added when missing); the file is not
     * truncated here.
     */
    public Object[] saveFileWithName(String fileName, String ext) throws IOException {
        File file = new File(fileName.endsWith(ext) ? fileName : fileName + ext);
        // The writer is opened here and returned, so the caller must close it.
        return new Object[]{new BufferedWriter(new FileWriter(file, true)), file};
    }

    /**
     * The device-select dialog, refreshed from the active eval. It is modal; the caller shows it.
     */
    public JDialog getDeviceSelect() {
        // The dialog and its widgets are built once; later calls reuse them and only refresh the
        // selection, mode and settings rows.
        if (jDDeviceSelect == null) {
            jDDeviceSelect = new JDialog(this, "Device Select", true);
            // The device list is read only when the dialog is first built.
            jCoBDevices = new JComboBox<>(gS.getSupportedDevices());
            jCoBDevices.addActionListener(evt -> makeDeviceSettings());
            ButtonGroup bgMode = new ButtonGroup();
            bgMode.add(jRBSim);
            bgMode.add(jRBHardware);
            JPanel jPTop = new JPanel(new GridLayout(0, 2, 5, 5));
            jPTop.add(new JLabel("Device"));
            jPTop.add(jCoBDevices);
            jPTop.add(jRBSim);
            jPTop.add(jRBHardware);
            JPanel jPSettingsTop = new JPanel(new BorderLayout());
            jPSettingsTop.add(jPSettings, BorderLayout.NORTH);
            JButton jBOK = new JButton("OK");
            jBOK.addActionListener(evt -> selectDevice());
            JButton jBCancel = new JButton("Cancel");
            jBCancel.addActionListener(evt -> jDDeviceSelect.setVisible(false));
            JPanel jPButtons = new JPanel();
            jPButtons.add(jBOK);
            jPButtons.add(jBCancel);
            jDDeviceSelect.add(jPTop, BorderLayout.NORTH);
            jDDeviceSelect.add(new JScrollPane(jPSettingsTop), BorderLayout.CENTER);
            jDDeviceSelect.add(jPButtons, BorderLayout.SOUTH);
        }
        if (gS.getActiveEval() != null) {
            jCoBDevices.setSelectedItem(gS.getActiveEval().getDeviceName());
        }
        jRBSim.setSelected(gS.getIsSimEnabled());
        jRBHardware.setSelected(!gS.getIsSimEnabled());
        // Rebuilt on every open so the rows match the selected device and its current settings.
        makeDeviceSettings();
        return jDDeviceSelect;
    }

    /**
     * One combo box per additional device setting of the chosen eval (built on first choice).
     */
    void makeDeviceSettings() {
        String devName = (String) jCoBDevices.getSelectedItem();
        gS.subscribeDevice(devName);
        GUIParameters.DeviceGUIParameters devParas = gS.getEval(devName).getGUIParameters().getDeviceGUIParameters();
        jPSettings.removeAll();
        settingBoxes.clear();
        if (devParas.getPortStatus() != Enums.eStatus.SUCCESS) {
            jPSettings.add(new JLabel("Port status"));
            jPSettings.add(new JLabel(String.valueOf(devParas.getPortStatus().GetResult())));
        }
        if (devParas.getAdditionalSettings() != null) {
            // The TreeMap copy sorts the settings by key, so rows appear in key order.
            for (ParameterMessage pm : new TreeMap<>(devParas.getAdditionalSettings()).values()) {
                // A setting without Data gets no row and no box, so selectDevice never sends it.
                if (pm.Data == null) continue;
                // With no option list, the box offers only the current value.
                Object[] options = pm.Data.getValueOptions() != null ? pm.Data.getValueOptions() : new Object[]{pm.Data.getValue()};
                JComboBox<Object> jCoB = new JComboBox<>(options);
                // Only String settings are editable, so free text can be typed for them while
                // other types must be picked from the options.
                jCoB.setEditable(pm.Data.getValue() instanceof String);
                jCoB.setSelectedItem(pm.Data.getValue());
                jPSettings.add(new JLabel(pm.Name));
                jPSettings.add(jCoB);
                settingBoxes.put(pm.Name, jCoB);
            }
        }
        jPSettings.revalidate();
        jPSettings.repaint();
    }

    /**
     * OK of the device-select dialog: applies the settings and the mode, initialises the board and
     * the eval, and builds the tabs and menus. On a board failure the dialog stays open.
     */
    void selectDevice() {
        String devName = (String) jCoBDevices.getSelectedItem();
        DeviceEval eval = gS.getEval(devName);
        boolean isSim = jRBSim.isSelected();
        ParameterMessage[] paraMsgs = new ParameterMessage[settingBoxes.size()];
        int idx = 0;
        for (String sName : settingBoxes.keySet()) {
            // Each message is a clone of the eval's stored setting whose Data value is then set to
            // the box's selection.
            paraMsgs[idx] = eval.getGUIParameters().getDeviceGUIParameters().getAdditionalSettings().get(sName).clone();
            paraMsgs[idx++].Data.setValue(settingBoxes.get(sName).getSelectedItem());
        }
        if (monitorPanel != null) {
            monitorPanel.stopCapture();
        }
        // Teardown happens before the new board is initialised, so if initBoard fails below, the
        // frame is left with no tabs and null panels while the dialog stays open for another try.
        // closeBoard acts on the still-active old eval, which is why it runs before setActiveEval.
        closeBoard();
        jTPTabs.removeAll();
        blockDiagram = null;
        monitorPanel = null;

        // The active eval and the mode are set before the settings are applied and initBoard runs.
        gS.setActiveEval(devName);
        gS.setIsSimEnabled(isSim);
        eval.setIsSimMode(isSim);
        eval.getGUIParameters().updateDeviceParameters(paraMsgs);
        Enums.eStatus es = eval.initBoard();
        if (es != Enums.eStatus.SUCCESS) {
            JOptionPane.showMessageDialog(jDDeviceSelect, "Board init failed: " + es.GetResult(), "Device Select", JOptionPane.WARNING_MESSAGE);
            return;
        }
        eval.initEval();
        // Feature, pin and register control are subscribed only after the board and the eval
        // initialised without error.
        deviceGUIControl.getFeatureControl().subscribeFeatureControl(devName);
        deviceGUIControl.getPinControl().subscribePinControl(devName);
        deviceGUIControl.getRegisterControl().subscribeRegisterControl(devName);

        blockDiagram = new BlockDiagram(this);
        monitorPanel = new MonitorPanel(this);
        jTPTabs.addTab("Block Diagram", blockDiagram);
        jTPTabs.addTab("Monitor", monitorPanel);
        // The Registers tab is added only when register control reports the device available.
        if (deviceGUIControl.getRegisterControl().isDeviceAvailable(devName)) {
            jTPTabs.addTab("Registers", new RegisterControlPanel(this));
        }
        makeMenus(eval);
        jDDeviceSelect.setVisible(false);
        validate();
        // Runs after validate(), once the new tabs are part of the laid-out frame.
        blockDiagram.setBlockDiagramPercentage();
        Util.infoMsg("%s started in %s mode.\n", devName, isSim ? "simulation" : "hardware");
    }

    /**
     * The eval's menus, plus Config -> Device Select when the eval has no Config menu. An eval
     * that makes no menus gets a Device menu of its command names, each opening that command.
     */
    void makeMenus(DeviceEval eval) {
        // The bar is cleared each time, so menus from the previous eval never remain.
        jMBMenus.removeAll();
        boolean hasConfig = false;
        if (eval != null && eval.getMenuParameters() != null) {
            for (MenuParameters.MenuContent mc : eval.getMenuParameters().menuList) {
                jMBMenus.add(mc.menu);
                // Any eval menu titled exactly "Config" suppresses the default Config menu added
                // below.
                hasConfig |= mc.menu.getText().equals("Config");
            }
        } else if (eval != null && eval.getFeatureControlIF().getFeatureControlProperties().getCommandNames() != null) {
            JMenu jMDevice = new JMenu("Device");
            for (String comName : eval.getFeatureControlIF().getFeatureControlProperties().getCommandNames()) {
                JMenuItem jMICommand = new JMenuItem(comName);
                jMICommand.addActionListener(evt -> {
                    // Each click builds a new FeaturePanel in its own popup window.
                    FeaturePanel featurePanel = new FeaturePanel(this, eval.getFeatureControlIF().getIFFeature(comName));
                    featurePanel.setParentFrame(Util.popupWinLookAndFeel(this, featurePanel, CommonDefs.RenesasLogoFileDir, comName, 900, 500));
                });
                jMDevice.add(jMICommand);
            }
            jMBMenus.add(jMDevice);
        }
        if (!hasConfig) {
            JMenu jMConfig = new JMenu("Config");
            JMenuItem jMIDeviceSelect = new JMenuItem("Device Select");
            // Reopens the same dialog instance that the constructor first showed.
            jMIDeviceSelect.addActionListener(evt -> Util.popupWinLookAndFeel(getDeviceSelect(), CommonDefs.RenesasLogoFileDir, "Device Select", 650, 600));
            jMConfig.add(jMIDeviceSelect);
            jMBMenus.add(jMConfig);
        }
        jMBMenus.revalidate();
        jMBMenus.repaint();
    }

    void closeBoard() {
        DeviceEval eval = gS.getActiveEval();
        try {
            // Errors while closing are only logged, so a teardown always goes on to the next step.
            if (eval != null && eval.getBoard() != null) {
                eval.getBoard().closeBoard();
            }
        } catch (Exception e) {
            Util.errMsg("Failed in closing the board: %s\n", e.toString());
        }
    }

    public NavigatorGUI() {
        // Message routing is set up before GlobalSettings and DeviceGUIControl are created.
        Util.setMsgBoard(jTAMessages);
        GUIConfig.setUtilMsg(new CommonDefs.GUIMessage());
        gS = new GlobalSettings(this);
        deviceGUIControl = new DeviceGUIControl(this);

        jTAMessages.setEditable(false);
        // Each tab switch refreshes the newly visible tab.
        jTPTabs.addChangeListener(evt -> updateView());
        setJMenuBar(jMBMenus);
        makeMenus(null);
        add(jTPTabs, BorderLayout.CENTER);
        add(new JScrollPane(jTAMessages), BorderLayout.SOUTH);
        setTitle(CommonDefs.GUITitle);
        setIconImage(Toolkit.getDefaultToolkit().getImage(CommonDefs.RenesasLogoFileDir));
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // Capture is stopped and the board closed in the closing listener, which runs before
        // EXIT_ON_CLOSE ends the process.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                if (monitorPanel != null) {
                    monitorPanel.stopCapture();
                }
                closeBoard();
            }
        });
        setSize(1300, 850);
        setLocationRelativeTo(null);
        setVisible(true);
        // The device-select dialog opens last, after the frame is already visible.
        Util.popupWinLookAndFeel(getDeviceSelect(), CommonDefs.RenesasLogoFileDir, "Device Select", 650, 600);
    }
}
