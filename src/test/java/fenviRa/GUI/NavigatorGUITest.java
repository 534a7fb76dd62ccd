/*
 * Drives the navigator's main window on simulated boards through the buttons, menus and combo
 * boxes a user clicks, then checks device state, tabs, plots, recorded files and dialog text. A
 * static setup starts the window on its own thread. It also starts a daemon thread that answers
 * each showing option pane with OK and records its message, and it waits until the window's device
 * select dialog appears. The ordered tests share that one window, so each test's device choice,
 * panel state and monitor channels carry into later tests. The order 5 test uses the Volt_Monitor
 * feature of the device that the order 4 test selected. The last three tests build chart and
 * capture objects on their own, and the file test uses the shared window only for its save helper.
 */
package fenviRa.GUI;

import static fenviRa.GUI.GUITestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import fenviRa.devices.DeviceEval;
import fenviRa.devices.GUICommonStrings;
import fenviRa.devices.GlobalSettings;
import fenviRa.devices.IFFeatureControl;

import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.XYPlot;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * fenviRa.Main's window on the simulated boards: each device picked in the Device Select dialog,
 * the ISL73141 jobs, the Monitor tab and the Help menu, driven through the buttons and menus a user
 * clicks. Message dialogs are answered OK and their text kept.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NavigatorGUITest {
    /**
     * Set by start once the device select dialog is seen, and then shared by every test.
     */
    static NavigatorGUI gui;
    /**
     * Synchronized because the answering thread appends while test threads read the newest entry
     * with messages.get(messages.size() - 1), which throws if nothing has been recorded yet.
     */
    static final List<String> messages = Collections.synchronizedList(new ArrayList<>());
    /**
     * Polling thread that answers dialogs; stop ends it with an interrupt.
     */
    static Thread answer;

    @BeforeAll
    static void start() throws Exception {
        // The constructor's result is not kept, so the window is found later by scanning every
        // open window for its device select dialog.
        new Thread(NavigatorGUI::new).start();
        // Each pane is answered once, because a dialog can stay showing for a few polls after its
        // value is set and would otherwise be recorded again. Only the answering thread touches
        // this set, so a plain HashSet is enough.
        Set<JOptionPane> answered = new HashSet<>();
        answer = new Thread(() -> {
            while (true) {
                for (Window w : Window.getWindows()) {
                    // Only showing JDialogs are searched; the always-true predicate takes the
                    // first JOptionPane inside one.
                    JOptionPane op = w instanceof JDialog && w.isShowing() ? find((JDialog) w, JOptionPane.class, o -> true) : null;
                    if (op != null && answered.add(op)) {
                        // The text is stored before the value is set, so a modal dialog's caller
                        // returns only after its message is already in the list.
                        messages.add(op.getMessage().toString());
                        // Setting the value on the event thread closes the pane as if OK were
                        // pressed, which releases the code blocked in the modal dialog.
                        SwingUtilities.invokeLater(() -> op.setValue(JOptionPane.OK_OPTION));
                    }
                }
                // Polls every 20 ms; the interrupt from stop arrives during this sleep and ends
                // the loop.
                try { Thread.sleep(20); } catch (InterruptedException e) { return; }
            }
        });
        // Daemon, so this endless loop cannot keep the JVM alive if stop is never reached.
        answer.setDaemon(true);
        answer.start();
        // No time limit: this loops until a showing window is the device select dialog of the
        // NavigatorGUI that owns it.
        while (gui == null) {
            Thread.sleep(100);
            for (Window w : Window.getWindows())
                if (w.isShowing() && w.getOwner() instanceof NavigatorGUI && ((NavigatorGUI) w.getOwner()).jDDeviceSelect == w)
                    gui = (NavigatorGUI) w.getOwner();
        }
    }

    @AfterAll
    static void stop() {
        answer.interrupt();
    }

    /**
     * Runs r on the event thread and blocks until it ends, so effects of a click are visible when
     * this returns.
     */
    static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * Matches by containment, so "Execute" also finds a button labelled with a longer text, and
     * only visible buttons count. A missing button fails with the searched text as the message.
     */
    static void click(Container c, String text) throws Exception {
        JButton b = find(c, JButton.class, k -> k.isVisible() && k.getText().contains(text));
        assertNotNull(b, text);
        edt(b::doClick);
    }

    /**
     * All four steps run as one event-thread task, so no other event is handled between choosing
     * the device, switching to simulation and applying it.
     */
    static void select(String dev) throws Exception {
        edt(() -> {
            gui.getDeviceSelect();
            gui.jCoBDevices.setSelectedItem(dev);
            gui.jRBSim.setSelected(true);
            gui.selectDevice();
        });
    }

    /**
     * Treats every menu bar entry as a JMenu and every menu entry as a JMenuItem, and requires
     * exact text; it returns null when no menu or item matches.
     */
    static JMenuItem menuItem(String menu, String item) {
        for (Component m : gui.jMBMenus.getComponents())
            if (((JMenu) m).getText().equals(menu))
                for (Component i : ((JMenu) m).getMenuComponents())
                    if (((JMenuItem) i).getText().equals(item)) return (JMenuItem) i;
        return null;
    }

    /**
     * The block diagram holds one or more combo boxes. The one whose model lists the feature is
     * chosen, and selecting the feature there makes its panel current. If no combo lists the
     * feature, the search returns null and the selection fails with a NullPointerException.
     */
    static FeaturePanel show(String feature) throws Exception {
        JComboBox<?> features = find(gui.blockDiagram, JComboBox.class,
                c -> c.getModel() instanceof DefaultComboBoxModel && ((DefaultComboBoxModel<?>) c.getModel()).getIndexOf(feature) >= 0);
        edt(() -> features.setSelectedItem(feature));
        return gui.blockDiagram.featurePanelList.get(feature);
    }

    /**
     * Reads from the active device's feature model, not from the panel, so assertions see what the
     * command callbacks stored.
     */
    static IFFeatureControl.IFParameterDef para(String feature, String para) {
        return gui.getGlobalSettings().getActiveEval().getFeatureControlIF().getIFFeature(feature).getParameterMap().get(para);
    }

    /**
     * Throws ClassCastException if the stored value is not a Double, for example after a read that
     * stored a Long.
     */
    static double num(String feature, String para) {
        return (Double) para(feature, para).getValue();
    }

    /**
     * Polls up to 50 times at 100 ms (about 5 s) for a showing JFrame with exactly this title, and
     * returns null on timeout.
     */
    static Window window(String title) throws Exception {
        for (int i = 0; i < 50; i++, Thread.sleep(100))
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof JFrame && title.equals(((JFrame) w).getTitle())) return w;
        return null;
    }

    @Test
    @Order(1)
    void eachDeviceStartsInSimulationWithItsTabsAndMenus() throws Exception {
        // Every supported device is picked in turn on the same window, so this also checks that
        // switching devices rebuilds the tabs and menus.
        for (String dev : gui.getGlobalSettings().getSupportedDevices()) {
            select(dev);
            DeviceEval eval = gui.getGlobalSettings().getActiveEval();
            assertEquals(dev, eval.getDeviceName());
            assertTrue(eval.getGUIParameters().getIsSimMode());
            assertFalse(gui.jDDeviceSelect.isVisible());
            List<String> tabs = new ArrayList<>(), menus = new ArrayList<>();
            for (int i = 0; i < gui.jTPTabs.getTabCount(); i++) tabs.add(gui.jTPTabs.getTitleAt(i));
            for (Component m : gui.jMBMenus.getComponents()) menus.add(((JMenu) m).getText());
            // The Registers tab is expected only when the device has a register control interface,
            // and the tab order must match exactly.
            assertEquals(eval.getRegisterControlIF() != null ? List.of("Block Diagram", "Monitor", "Registers") : List.of("Block Diagram", "Monitor"), tabs, dev);
            if (eval.getMenuParameters() != null)
                for (MenuParameters.MenuContent mc : eval.getMenuParameters().menuList) assertTrue(menus.contains(mc.menu.getText()), dev);
            // Exactly one Config menu must remain after all the switches, so reselecting devices
            // must not add it again.
            assertEquals(1, Collections.frequency(menus, "Config"), dev);
        }
        JMenuItem deviceSelect = menuItem("Config", "Device Select");
        // invokeLater rather than edt, because the item opens the modal device select dialog;
        // waiting on the event task would block until the dialog closed.
        SwingUtilities.invokeLater(deviceSelect::doClick);
        // Waits up to about 5 s for the dialog to appear.
        for (int i = 0; i < 50 && !gui.jDDeviceSelect.isShowing(); i++) Thread.sleep(100);
        assertTrue(gui.jDDeviceSelect.isShowing());
        // Hidden again so later tests drive device choice through select instead of the dialog.
        edt(() -> gui.jDDeviceSelect.setVisible(false));
    }

    @Test
    @Order(2)
    void tempSensorCalibratesThenReadsModesUnitsAndHeater() throws Exception {
        select(GUICommonStrings.ISL73141TempSensorDevName);
        // A freshly selected temperature sensor is not initialised until Execute runs.
        assertFalse(gui.blockDiagram.isInitCompleted);
        click(gui.blockDiagram, "Execute");
        assertTrue(gui.blockDiagram.isInitCompleted);
        // The init message is answered by the answering thread, and its text is already recorded
        // because the click waits for the modal dialog to close.
        assertTrue(messages.get(messages.size() - 1).startsWith("Init Done"));

        String mc = "Mode Config";
        FeaturePanel fp = show(mc);
        // Each mode is written from the combo and then read back, and the block diagram image name
        // must follow it, e.g. Average gives a name ending "ConfigAverage.jpg".
        for (String mode : new String[]{"Single", "Lowest", "Average"}) {
            edt(() -> fp.parameter_input_map.get("Temp Mode").jCoBValue.setSelectedItem(mode));
            click(fp, "Write Selected");
            click(fp, "Read Selected");
            assertEquals(mode, para(mc, "Temp Mode").getValue());
            assertTrue(gui.getGlobalSettings().getActiveEval().getFeatureControlIF().getBlockDiagramFileName(null).endsWith("Config" + mode + ".jpg"));
            // Calibration takes the offset that makes both modes agree on the simulated mid-scale codes.
            double c = num(mc, "Temp Output");
            assertTrue(c > -300 && c < -245, mode + " " + c);
        }
        // c holds the last mode's reading in the default unit; switching the unit combo converts
        // the stored value, e.g. -273.15 would become -459.67.
        double c = num(mc, "Temp Output");
        edt(() -> fp.parameter_input_map.get("Temp Output").jCoBUnit.setSelectedItem("deg_F"));
        assertEquals(c * 9 / 5 + 32, num(mc, "Temp Output"), 1e-9);

        FeaturePanel hp = show("Heater Select");
        // Write 7, then put 3 in the combo without writing; Read must restore 7, which shows that
        // Read takes the value from the board and not from the combo.
        edt(() -> hp.parameter_input_map.get("Volt Select").jCoBValue.setSelectedItem(7));
        click(hp, "Write Selected");
        edt(() -> hp.parameter_input_map.get("Volt Select").jCoBValue.setSelectedItem(3));
        click(hp, "Read Selected");
        assertEquals("7", para("Heater Select", "Volt Select").getValue().toString());
    }

    @Test
    @Order(3)
    void voltageMonitorReadsAllRailsAndDrawsThemOnTheDiagram() throws Exception {
        // Switches to the voltage monitor device on the shared window.
        select(GUICommonStrings.ISL73141VoltageMonitorDevName);
        String vm = GUICommonStrings.ISL73141VoltMonitor_Volt_Monitor;
        click(show(vm), "Read Selected");
        // The simulator puts channel i at 4.2*481*i codes plus noise; 4.096 V over 16384 codes.
        double[] v = gui.getGlobalSettings().getActiveEval().getFeatureControlIF().getIFFeature(vm).getParameterMap()
                .values().stream().mapToDouble(p -> (Double) p.getValue()).sorted().toArray();
        assertEquals(17, v.length);
        for (int i = 0; i < 17; i++) assertEquals(0.50505 * i + 0.03, v[i], 0.035, "rail " + i);
        IFFeatureControl fc = gui.getGlobalSettings().getActiveEval().getFeatureControlIF();
        // The diagram is rendered with the current readings, and it counts as drawn once any pixel
        // has a red component below 0x80; the scan stops at the first such pixel.
        BufferedImage img = (BufferedImage) fc.processBlockDiagramImage(fc.getBlockDiagramFileName(null));
        boolean drawn = false;
        for (int x = 0; x < img.getWidth() && !drawn; x++)
            for (int y = 0; y < img.getHeight() && !drawn; y++) drawn = (img.getRGB(x, y) & 0xFF0000) < 0x800000;
        assertTrue(drawn);
    }

    @Test
    @Order(4)
    void dbmsReadsCellsSelectsOneAndUpdatesTheGain() throws Exception {
        // Switches to the battery management device; later ordered tests reuse its Volt_Monitor
        // feature.
        select(GUICommonStrings.ISL73141DBMSDevName);
        String vm = "Volt_Monitor", vs = "Volt_Select";
        FeaturePanel mp = show(vm);
        click(mp, "Read Selected");
        // 1.165 * (8192..8703) * 4.096 / 16384; cells 1 and 8 add their calibration channel.
        for (int i = 1; i <= 8; i++)
            assertEquals(i == 1 || i == 8 ? 4.92 : 2.46, num(vm, "CELL " + i), i == 1 || i == 8 ? 0.16 : 0.08, "CELL " + i);
        // Showing calibration values must reveal the Cell 1 Calibration row; hiding them again
        // keeps the panel as later tests expect.
        click(mp, "Show calibration values");
        assertTrue(mp.parameter_input_map.get("Cell 1 Calibration").jChBName.isShowing());
        click(mp, "Hide calibration values");

        FeaturePanel sp = show(vs);
        // Cell 3 is an ordinary cell, so its single read sits near 2.46 V before the gain changes.
        edt(() -> sp.parameter_input_map.get("Select Voltage").jCoBValue.setSelectedItem("Cell 3"));
        click(sp, "Read Selected");
        double before = num(vs, "Voltage Output");
        assertEquals(2.46, before, 0.08);
        // The Device menu item brings up the gain panel, and its panel is taken from the feature
        // model.
        edt(menuItem("Device", "Gain Factor Update")::doClick);
        FeaturePanel gp = gui.getGlobalSettings().getActiveEval().getFeatureControlIF().getIFFeature("Gain Factor Update").getMyPanel();
        edt(() -> {
            // The text is committed with an action event, as Enter would, so the field's listener
            // stores 2.33 before Update runs.
            gp.parameter_input_map.get("Gain Factor").jTFValue.setText("2.33");
            gp.parameter_input_map.get("Gain Factor").jTFValue.postActionEvent();
        });
        click(gp, "Update Gain Factor");
        click(sp, "Read Selected");
        // A gain of 2.33 is twice the 1.165 factor, so the same Cell 3 read doubles to about 4.92
        // V.
        assertEquals(4.92, num(vs, "Voltage Output"), 0.16);
    }

    @Test
    @Order(5)
    void monitorPlotsRecordsToCsvAndDropsARemovedParameter(@TempDir File dir) throws Exception {
        // No device is selected here; this uses the Volt_Monitor feature that the order 4 test
        // left current.
        String vm = "Volt_Monitor";
        FeaturePanel fp = show(vm);
        // Select All and To Monitor turn every parameter of the feature into a monitor channel.
        click(fp, "Select All");
        click(fp, "To Monitor");
        MonitorPanel mon = gui.getMonitorPanel();
        edt(() -> gui.jTPTabs.setSelectedComponent(mon));
        click(mon, "Add plot");
        click(mon, "Add recording");
        click(mon, "Start Monitor");
        // Start Recording opens a modal file chooser, so the click is queued and the chooser is
        // then found by polling open dialogs for up to 5 s.
        SwingUtilities.invokeLater(() -> find(mon, JButton.class, b -> b.getText().equals("Start Recording")).doClick());
        JFileChooser fc = null;
        for (int i = 0; i < 50 && fc == null; i++, Thread.sleep(100))
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof JDialog && fc == null) fc = find((JDialog) w, JFileChooser.class, f -> true);
        JFileChooser chooser = fc;
        // The file is chosen without an extension; the check below expects the recording at
        // cells.csv.
        edt(() -> { chooser.setSelectedFile(new File(dir, "cells")); chooser.approveSelection(); });
        // About 4 s of samples are recorded, then recording and monitoring stop, and the last
        // second lets the sampling finish before the checks.
        Thread.sleep(4000);
        click(mon, "Stop Recording");
        click(mon, "Stop Monitor");
        Thread.sleep(1000);

        // The first channel key in the map's iteration order; later it is the channel removed.
        String ch = mon.chanDataList.keySet().iterator().next();
        // At least one chart must hold an XY plot whose first series has more than one point, so
        // plotting really ran while monitoring.
        assertNotNull(find(mon.getPlotMainPanel(), ChartPanel.class, c -> c.getChart().getPlot() instanceof XYPlot
                && ((XYPlot) c.getChart().getPlot()).getDataset().getSeriesCount() > 0 && ((XYPlot) c.getChart().getPlot()).getDataset().getItemCount(0) > 1));
        List<String> csv = Files.readAllLines(new File(dir, "cells.csv").toPath());
        // Each channel gets its own header line in the CSV, and the row after CELL 3's must be
        // sample 0 with five decimals in volts, e.g. "0,2.45312,Volts".
        int header = csv.indexOf("CELL 3, Value,Unit");
        assertTrue(header >= 0, csv.toString());
        assertTrue(csv.get(header + 1).matches("0,\\d\\.\\d{5},Volts"), csv.get(header + 1));

        // Only ch's checkbox is left ticked, so Remove monitor drops that channel alone, together
        // with one plot window.
        int plots = mon.getCurrPlotWinCnt();
        edt(() -> fp.parameter_input_map.forEach((n, in) -> in.jChBName.setSelected(n.equals(ch))));
        click(mon, "Remove monitor");
        assertFalse(mon.chanDataList.containsKey(ch));
        assertEquals(plots - 1, mon.getCurrPlotWinCnt());
    }

    @Test
    @Order(6)
    void helpMenuListsLinksAndShowsAboutWithTheFreeLicence() throws Exception {
        // The voltage monitor device supplies the Help menu content checked here.
        select(GUICommonStrings.ISL73141VoltageMonitorDevName);
        edt(menuItem("Help", "Device Links")::doClick);
        Window links = window("Device Links");
        List<JButton> buttons = new ArrayList<>();
        // The predicate adds each button and returns false, so the search visits every JButton in
        // the links window and collects all of them.
        find((Container) links, JButton.class, b -> !buttons.add(b));
        assertEquals(8, buttons.size());
        // The link message is checked only where no browser can be opened, since otherwise the
        // first link would launch one.
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            edt(buttons.get(0)::doClick);
            assertTrue(messages.get(messages.size() - 1).startsWith("No web browser is available here.\nhttps://"));
        }
        // Queued rather than waited on, and the last recorded message is then polled for up to 5 s
        // until the help dialog has been answered.
        SwingUtilities.invokeLater(menuItem("Help", "Online Help")::doClick);
        for (int i = 0; i < 50 && !messages.get(messages.size() - 1).startsWith("Please contact"); i++) Thread.sleep(100);
        assertTrue(messages.get(messages.size() - 1).startsWith("Please contact"));

        // The About page must carry the free evaluation licence code and the program version, and
        // it must appear as a frame titled "About".
        edt(menuItem("Help", "About")::doClick);
        AboutPane about = gui.getGlobalSettings().getActiveEval().getMenuParameters().aboutPage;
        assertEquals(GlobalSettings.free_eval, about.getLicCode());
        assertTrue(about.jTPAboutWinTextPane.getText().contains(gui.getGlobalSettings().getVersionStr()));
        assertNotNull(window("About"));
    }

    @Test
    @Order(7)
    void stopThenStartRunsOneMonitorLoop() throws Exception {
        // Reuses the voltage monitor device and clicks the monitor's start/stop button in place.
        select(GUICommonStrings.ISL73141VoltageMonitorDevName);
        MonitorPanel mon = gui.getMonitorPanel();
        edt(() -> gui.jTPTabs.setSelectedComponent(mon));
        // The same button both starts and stops the monitor, so the later clicks reuse it by
        // reference even after its label changes.
        JButton start = find(mon, JButton.class, b -> b.getText().equals("Start Monitor"));
        edt(start::doClick);
        Thread.sleep(1500);
        // Stop and start happen in one event task, back to back, to check that a restart does not
        // leave the old loop running.
        edt(() -> { start.doClick(); start.doClick(); });
        Thread.sleep(1500);
        // Counts live threads whose stack is inside doInBackground of an inner class of
        // MonitorPanel, that is, running monitor loops.
        long loops = Thread.getAllStackTraces().values().stream().filter(st -> java.util.Arrays.stream(st).anyMatch(s ->
                s.getClassName().startsWith("fenviRa.GUI.MonitorPanel$") && s.getMethodName().equals("doInBackground"))).count();
        // Stops the loop before asserting, so a failure does not leave monitoring running.
        edt(start::doClick);
        assertEquals(1, loops);
    }

    @Test
    @Order(8)
    void valueRefreshKeepsHexFormat() throws Exception {
        // Switches to another device whose NonTTMode feature has an NVM_DATA1 parameter.
        select(GUICommonStrings.ITC121212DevName);
        FeaturePanel fp = show(GUICommonStrings.ITC121212_NonTTMode);
        IFFeatureControl.IFParameterDef p = para(GUICommonStrings.ITC121212_NonTTMode, "NVM_DATA1");
        // Format and value are set on the model directly; updateView must then render 0x1A (26) as
        // lower-case "1a" with no prefix.
        p.setNumberFormat(fenviRa.CommonDefs.eNumberFormat.hex);
        p.setValue(0x1A);
        edt(() -> fp.updateView(false));
        assertEquals("1a", fp.parameter_input_map.get("NVM_DATA1").jTFValue.getText());
    }

    @Test
    void singleCaptureCompletesAtCaptureSize() {
        // A standalone parameter set with no window behind it, configured for one capture of 8
        // samples.
        GUIParameters gp = new GUIParameters(null);
        java.util.Map<String, PeldaLor.Message.ParameterMessage> c = gp.getMonitorGUIParameters().getCommonParameters();
        c.get("CaptureSize").Data.setValue(8);
        c.get("PlotWindowSize").Data.setValue(8);
        c.get("CaptureMode").Data.setValue("Single");
        // batch 1 returns one Integer per read, so 8 reads fill the capture; batch 3 returns three
        // samples per read, so 3 reads give 9, at least 8.
        for (int batch : new int[] {1, 3}) {
            int[] reads = {0};
            // A parameter whose read only counts calls and fabricates samples, so the count shows
            // how many reads completion needed.
            fenviRa.GUI.Plot.ChannelData cd = new fenviRa.GUI.Plot.ChannelData(null, gp, "c", new IFFeatureControl.IFParameterDef() {
                public Object read_parameter(String u) { reads[0]++; return batch == 1 ? (Object) Integer.valueOf(reads[0]) : new int[batch]; }
            });
            // Capped at 20 updates, so a capture that never completes still ends the loop and
            // fails the read count.
            for (int i = 0; i < 20 && !cd.getIsCaptureCompleted(); i++) cd.updateSamples();
            assertEquals(batch == 1 ? 8 : 3, reads[0], "batch " + batch);
        }
    }

    @Test
    void resetZoomOfAFlatTraceWidensTheRange() {
        // Chart built with no owner; a flat trace at 5 must not leave a zero-height range.
        fenviRa.GUI.Plot.ChartPlot p = new fenviRa.GUI.Plot.ChartPlot(null, "Time", 0);
        p.plotData(new double[] {5, 5, 5});
        p.resetZoom(true, true);
        // Resetting both axes widens the range by 20 on each side of the flat value 5, giving -15
        // to 25.
        assertEquals(-15, p.getYMinRT());
        assertEquals(25, p.getYMaxRT());
    }

    @Test
    void saveFileWithNameAddsTheExtensionAndKeepsTheContent(@TempDir File dir) throws Exception {
        // An existing file with the target name shows whether saving keeps or replaces its
        // content.
        Files.writeString(new File(dir, "rec.csv").toPath(), "old,");
        // The name has no extension; the result holds the writer at index 0 and the resolved file
        // at index 1.
        Object[] r = gui.saveFileWithName(new File(dir, "rec").getPath(), ".csv");
        assertEquals(new File(dir, "rec.csv"), r[1]);
        ((BufferedWriter) r[0]).write("new");
        ((BufferedWriter) r[0]).close();
        // The writer appends to the existing file, so the old text comes before the new.
        assertEquals("old,new", Files.readString(((File) r[1]).toPath()));
    }
}
