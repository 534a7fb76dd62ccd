package fenviRa.GUI;

import fenviRa.CommonDefs;
import fenviRa.Util;
import fenviRa.devices.DeviceEval;

import java.awt.Desktop;
import java.awt.GridLayout;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Menus of a device eval. Each eval subclasses it and fills menuList, whose menus NavigatorGUI
 * puts in its menu bar.
 */
public class MenuParameters {
    protected AboutPane aboutPage = null;
    protected List<MenuContent> menuList = new ArrayList<>();

    /**
     * One menu of the menu bar.
     */
    public static class MenuContent {
        JMenu menu;

        public MenuContent(JMenu jm) {
            menu = jm;
        }

        public void addMenuItem(JMenuItem mi) {
            menu.add(mi);
        }
    }

    public void addMenuContent(MenuContent mc) {
        menuList.add(mc);
    }

    /**
     * Shows one button per "url :: label" entry; a click opens the url in the browser.
     */
    public void makeWebLinks(String[] links) {
        JPanel jp = new JPanel(new GridLayout(0, 1));
        for (String link : links) {
            String[] parts = link.split("::", 2);
            String url = parts[0].trim();
            JButton jb = new JButton(parts.length > 1 ? parts[1].trim() : url);
            jb.setToolTipText(url);
            jb.addActionListener(evt -> openWebLink(url));
            jp.add(jb);
        }
        Util.popupWinLookAndFeel(jp, CommonDefs.RenesasLogoFileDir, "Device Links", 0, 0);
    }

    static void openWebLink(String url) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
                return;
            }
        } catch (Exception e) {
            Util.errMsg("Failed to open %s: %s\n", url, e.getMessage());
        }
        JOptionPane.showMessageDialog(null, "No web browser is available here.\n" + url, "Device Links", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Subclasses rebuild their menus here.
     */
    public void updateLicCode() {
    }

    public MenuParameters(DeviceEval de) {
    }
}
