package fenviRa.GUI;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

/** What the GUI tests share: finding a component, running on the event thread, starting a device. */
public class GUITestSupport {

    public static <T extends Component> T find(Container c, Class<T> type, Predicate<T> p) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k) && p.test(type.cast(k))) return type.cast(k);
            T t = k instanceof Container ? find((Container) k, type, p) : null;
            if (t != null) return t;
        }
        return null;
    }

    /** Runs job on the event thread; returns its result, or the exception it threw. */
    public static Object onEdt(Callable<Object> job) throws Exception {
        Object[] r = new Object[1];
        SwingUtilities.invokeAndWait(() -> { try { r[0] = job.call(); } catch (Exception e) { r[0] = e; } });
        return r[0];
    }

    /** Starts the program's main window and picks devName with Simulation in its Device Select dialog. */
    public static NavigatorGUI startInSimulation(String devName) throws Exception {
        NavigatorGUI[] gui = new NavigatorGUI[1];
        List<Window> before = Arrays.asList(Window.getWindows());
        new Thread(() -> gui[0] = new NavigatorGUI()).start();
        JRadioButton sim = null;
        for (int i = 0; sim == null && i < 300; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && !before.contains(w)) sim = find(w, JRadioButton.class, b -> b.getText().equals("Simulation"));
        }
        JRadioButton simButton = sim;
        SwingUtilities.invokeAndWait(() -> {
            find(SwingUtilities.getWindowAncestor(simButton), JComboBox.class, b -> true).setSelectedItem(devName);
            simButton.doClick();
            find(SwingUtilities.getWindowAncestor(simButton), JButton.class, b -> b.getText().equals("OK")).doClick();
        });
        while (gui[0] == null) Thread.sleep(100);
        return gui[0];
    }
}
