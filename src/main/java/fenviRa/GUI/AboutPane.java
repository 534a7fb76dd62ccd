/*
 * Builds a Swing panel that shows read-only about text in a scrollable text pane, with a license
 * code row and a board serial number row below it. The constructor lays out every widget, then
 * hides the serial number label, field and Read button and also the Update button, so by default
 * only the text and the license code show. Callers fill the panel through setTextPane and
 * setLicCode and may hand it a parent frame. Subclasses add behaviour by overriding the two
 * protected action hooks, which the private button listeners forward to.
 */
package fenviRa.GUI;

import fenviRa.devices.GlobalSettings;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.LayoutStyle;

public class AboutPane extends javax.swing.JPanel {
    /**
     * Frame disposed after the Update button's hook runs; while it is null, nothing is disposed.
     */
    JFrame pFrame = null;
    String licCode = null;
    
    public void setParentFrame(JFrame jf) {
        pFrame = jf;
    }
    
    public JFrame getParentFrame() {
        return pFrame;
    }
    
    /**
     * Puts the code in the password field and chooses its echo. The free evaluation code from
     * GlobalSettings shows in clear text, because an echo char of Character.MIN_VALUE (zero) turns
     * masking off; any other code is masked with '*'. code must not be null, since equals is
     * called on it after the field is set.
     */
    public void setLicCode(String code) {
        licCode = code;
        jPFLicCode.setText(code);
        if (licCode.equals(GlobalSettings.free_eval)) {
            jPFLicCode.setEchoChar(Character.MIN_VALUE);
        } else {
            jPFLicCode.setEchoChar('*');
        }
    }
    
    public String getLicCode() {
        return licCode;
    }
    
    /**
     * Replaces the about text and switches editing off, so the user can only read and select it.
     */
    public void setTextPane(String st){
        jTPAboutWinTextPane.setText(st);
        jTPAboutWinTextPane.setAlignmentX(0.5f);
        jTPAboutWinTextPane.setAlignmentY(0.5f);
        
        // Set the JTextPane to not be editable.
        jTPAboutWinTextPane.setEditable(false);
    }
    
    /**
     * Empty hook run by the Read button; subclasses override it.
     */
    protected void readSNumberActionPerformed(java.awt.event.ActionEvent evt) {
        
    }
    
    /**
     * Empty hook run by the Update button, just before the parent frame, if any, is disposed.
     */
    protected void licUpdateActionPerformed(java.awt.event.ActionEvent evt){
        
    }
    
    /**
     * initComponents must run first, since it creates the widgets hidden here. Subclasses can show
     * the serial row again through its protected fields, but not the Update button, which is
     * private.
     */
    public AboutPane() {
        initComponents();
        jLSNumber.setVisible(false);
        jTFSNumber.setVisible(false);
        jBReadSNumber.setVisible(false);
        jBLicUpdate.setVisible(false);
    }
    
    private void initComponents() {
        jTFLicCode = new javax.swing.JTextField();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTPAboutWinTextPane = new javax.swing.JTextPane();
        jLSNumber = new javax.swing.JLabel();
        jTFSNumber = new javax.swing.JTextField();
        jBReadSNumber = new javax.swing.JButton();
        jLLicCode = new javax.swing.JLabel();
        jBLicUpdate = new javax.swing.JButton();
        jPFLicCode = new javax.swing.JPasswordField();

        jScrollPane1.setViewportView(jTPAboutWinTextPane);

        jLSNumber.setText("Board Serial Number");

        jBReadSNumber.setText("Read");
        jBReadSNumber.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBReadSNumberActionPerformed(evt);
            }
        });

        jLLicCode.setText("License Code");

        jBLicUpdate.setText("Update");
        jBLicUpdate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBLicUpdateActionPerformed(evt);
            }
        });

        // Placeholder that setLicCode overwrites.
        jPFLicCode.setText("jPasswordField1");

        // GroupLayout by default leaves invisible components out, so the widgets hidden in the
        // constructor take no space.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontally: a label-and-field column for the license and serial rows, a column for the
        // two buttons beside it, and the scroll pane spanning the full width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLLicCode, GroupLayout.PREFERRED_SIZE, 88, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jPFLicCode))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLSNumber, GroupLayout.PREFERRED_SIZE, 122, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTFSNumber, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jBReadSNumber)
                    .addComponent(jBLicUpdate))
                .addContainerGap(14, Short.MAX_VALUE))
            .addComponent(jScrollPane1)
        );
        // Vertically: the scroll pane prefers 195 pixels and takes any extra height, with the
        // license row and then the serial row kept at their preferred heights below it.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 195, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLLicCode)
                    .addComponent(jBLicUpdate)
                    .addComponent(jPFLicCode, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLSNumber)
                    .addComponent(jTFSNumber, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jBReadSNumber))
                .addContainerGap())
        );
    }

    private void jBReadSNumberActionPerformed(java.awt.event.ActionEvent evt) {
        readSNumberActionPerformed(evt);
    }

    /**
     * Disposal comes after the hook, so an override can still use the frame while it runs.
     */
    private void jBLicUpdateActionPerformed(java.awt.event.ActionEvent evt) {
        licUpdateActionPerformed(evt);
        if(pFrame!=null) {pFrame.dispose();}
    }
    
    
    private javax.swing.JButton jBLicUpdate;
    protected javax.swing.JButton jBReadSNumber;
    protected javax.swing.JLabel jLLicCode;
    protected javax.swing.JLabel jLSNumber;
    private javax.swing.JPasswordField jPFLicCode;
    private javax.swing.JScrollPane jScrollPane1;
    protected javax.swing.JTextField jTFLicCode;
    protected javax.swing.JTextField jTFSNumber;
    protected javax.swing.JTextPane jTPAboutWinTextPane;
    
}
