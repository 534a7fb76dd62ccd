/*
 * Starts the application by constructing the NavigatorGUI and then returns; command-line arguments
 * are ignored.
 */
package fenviRa;

import fenviRa.GUI.NavigatorGUI;

public class Main {
    public static void main(String[] args) {
        NavigatorGUI myGUI = new NavigatorGUI();

    }
}
