/*
 * Opens a visible window showing the given rows in a scrollable table with five fixed column
 * headings (index, vendor, model, VISA ID, version).
 */
package testautomation.InstrumentControl;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;

class JTableInstruments {

    JFrame frame;
    JTable table;
        
    /**
     * Each row of `data` should have five cells to line up with the headings.
     */
    JTableInstruments(String Title,String[][] data) {
        frame = new JFrame();
        frame.setTitle(Title);            
        // Column Names
        String[] columnNames = { "Index", 
                                 "Vendor", 
                                 "Model", 
                                 "VISAID",
                                 "Version" };   
        // Initializing the JTable
        table = new JTable(data, columnNames);
        // Has no visible effect once the table is placed in a scroll pane managed by the frame's
        // layout.
        table.setBounds(30, 40, 200, 300);
        JScrollPane scrollpane = new JScrollPane(table);
        // adding the scroll pane to the frame
        frame.add(scrollpane);
        frame.setSize(800, 200);
        frame.setVisible(true);
    }
}
