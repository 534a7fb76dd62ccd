/*
 * A dialog that lets the user pick up to windowCount items, such as channels, to plot, from a
 * column of radio buttons, and then tells the owning panel to redraw. The int[] activeList is the
 * selection state: it holds the chosen button indices in the order they were chosen, with -1 in
 * empty slots. Each path that changes the selection, whether a button click, setActiveList,
 * setDefaultChanSelect, setChannelEnable, Clear or Select All, updates both activeList and the
 * buttons' selected flags. The constructor must run initComponents before building the buttons,
 * and the OK button hands selectIdx to the parent panel.
 */
package fenviRa.GUI.Plot;

import fenviRa.CommonDefs;
import fenviRa.GUI.MonitorPanel;

import javax.swing.JPanel;

public class SelectPanel extends javax.swing.JDialog {
    /**
     * Panel that opened the dialog; its runtime type decides which update calls the OK button
     * makes.
     */
    JPanel parentPanel=null;
    /**
     * Label used in each button text ("<itemName> <n>") and in the prompt; the click handler later
     * parses the number back out of that text.
     */
    String itemName=null;
    /**
     * Number of radio buttons and grid rows; it sizes buttonList and chanDesList.
     */
    int maxWindowCount;
    /**
     * Largest number of items that may be selected at once; it sizes activeList.
     */
    int windowCount;
    /**
     * Selected button indices in order of selection, with -1 in each free slot.
     */
    int[] activeList=null;
    
    javax.swing.JRadioButton[] buttonList=null;
    /**
     * Per-button description text; an empty or null entry ends the shift in removeChanDes.
     */
    String[] chanDesList=null;
    
    /**
     * Opaque index that the OK button passes to updateSelectChan on the parent.
     */
    int selectIdx;
    
    public int getSelectIdx(){
        return selectIdx;
    }
    
    public int getWindowCount(){
        return windowCount;
    }
    
    /**
     * Drops the -1 slots and keeps the order of selection, e.g. [4,-1,2] gives [4,2]; the first
     * loop counts entries so the result can be sized exactly.
     */
    public int[] getActiveList(){
        int cnt=0;
        for (int ii=0; ii<activeList.length; ii++){
            if(activeList[ii]>=0) cnt++;
        }
        
        int[] rtList=new int[cnt];
        int idx=0;
        for (int ii=0; ii<activeList.length; ii++){
            if(activeList[ii]>=0) rtList[idx++]=activeList[ii];
        }
        
        return rtList;
    }
    
    /**
     * Copies list into activeList slot by slot and redraws the buttons from it; indices outside
     * the button range are stored but select no button. A null list, or one whose length is not
     * windowCount, leaves everything unchanged.
     */
    public int setActiveList(int[] list){
        if(list==null || list.length!=windowCount)
            return CommonDefs.RETURN_VALUE.NORMAL;
        
        if(activeList==null)
            activeList=new int[windowCount];
        
        // Clears every button first so that only channels named in list end up selected.
        for (int i=0; i<buttonList.length; i++)
            buttonList[i].setSelected(false);
        
        for (int i=0; i<activeList.length; i++) {
            activeList[i]=list[i];
            if(activeList[i]>=0 && activeList[i]<buttonList.length)
                buttonList[activeList[i]].setSelected(true);
        }
        
        return CommonDefs.RETURN_VALUE.NORMAL;
    }
    
    /**
     * True when no button is selected; it reads the buttons, not activeList.
     */
    public boolean getIsNoChannelSelected(){
        boolean noSel=true;
        for (int ii=0; ii< buttonList.length; ii++){
            if(buttonList[ii].isSelected()) {
                noSel=false;
                break;
            }
        }
        return noSel;
    }
    
    /**
     * Selects the first windowCount enabled buttons in index order and records them in activeList;
     * e.g. with windowCount 2 and buttons 0 and 2 enabled, it gives activeList [0,2]. Leftover
     * slots become -1.
     */
    public int setDefaultChanSelect(){
        int win_cnt=0;
        for (int i=0; i<buttonList.length; i++) {
            if(win_cnt<windowCount && buttonList[i].isEnabled()) {
                buttonList[i].setSelected(true);
                activeList[win_cnt++]=i;
            }
            else {
                buttonList[i].setSelected(false);
            }
        }
        for (int i=win_cnt; i<activeList.length; i++)
            activeList[i]=-1;
        
        return CommonDefs.RETURN_VALUE.NORMAL;
    }
    
    /**
     * Enables each button from chanEn; entries missing past the end of chanEn count as disabled,
     * and extra entries are ignored.
     */
    public int setChannelEnable(boolean[] chanEn){
        if(chanEn==null)
            return CommonDefs.RETURN_VALUE.EXCEPTION;
        
        boolean[] chEn=new boolean[buttonList.length];
        for (int i=0; i< chEn.length; i++) {
            if(i<chanEn.length)
                chEn[i]=chanEn[i];
        }
        
        boolean noActive=true;
        int win_cnt=0;
        for (int i=0; i<chEn.length; i++) {
            buttonList[i].setEnabled(chEn[i]);
            if(chEn[i] && noActive) noActive=false;
            // A selected button that has just been disabled is unselected, then removed from
            // activeList through the same routine a user click uses, which also shifts later
            // selections up.
            if(!buttonList[i].isEnabled() && buttonList[i].isSelected()){
                buttonList[i].setSelected(false);
                jRadioButtonActionPerformed(i);
            }
        }
        
        // The prompt tells the user when no channel is enabled at all; otherwise it restores the
        // normal selection text.
        if(noActive)
            jLabel1.setText("<html><body>No channel is enabled. Please close this window and enable channels first.</body></html>");
        else
            jLabel1.setText("<html><body>Select "+ windowCount + " " + itemName
                    + "s for plotting from active "
                    + itemName + "s</body></html>");
        
        return CommonDefs.RETURN_VALUE.NORMAL;
    }
    
    /**
     * Recovers the 1-based number from the clicked button's text, e.g. "Channel 3 -desc" splits to
     * ["Channel","3","-desc"] and gives index 2. Text that cannot be parsed this way returns with
     * the selection unchanged.
     */
    private void jRadioButtonActionPerformed(java.awt.event.ActionEvent evt){
        String iName=((javax.swing.JRadioButton)evt.getSource()).getText();
        try{
            String[] iN = iName.split(" ");
            int idx= Integer.parseInt(iN[1]);
            jRadioButtonActionPerformed(idx-1);
        }
        catch (Exception e){
            return;
        }
    }
    
    /**
     * Stores the description and shows it after the number, e.g. chID 0 gives "<itemName> 1 -des";
     * a chID outside chanDesList returns EXCEPTION.
     */
    public int setChanDes(String des, int chID){
        int rv=CommonDefs.RETURN_VALUE.EXCEPTION;
        if(chID>=0 && chID< chanDesList.length) {
            chanDesList[chID]=des;
            rv=CommonDefs.RETURN_VALUE.NORMAL;
            if(chID<buttonList.length)
                buttonList[chID].setText(itemName+" "+ Integer.toString(chID+1) +" -"+des);
        }
        
        return rv;
    }
    
    /**
     * Removes the first description that contains des as a substring and moves each later
     * description up one button. For example ["a","b","c",""] with des "b" becomes
     * ["a","c","",""], and the third button falls back to "<itemName> 3". An empty des changes
     * nothing.
     */
    public int removeChanDes(String des){
        if(!des.isEmpty()) {
            int idx=-1;
            int ii;
            for (ii=0; ii<chanDesList.length; ii++) {
                if(chanDesList[ii]!=null && chanDesList[ii].contains(des)) {
                    idx=ii;
                    break;
                }
            }
            
            if(idx>=0) {
                for (ii=idx; ii<chanDesList.length-1; ii++) {
                    // The shift stops at the first null or empty entry, so descriptions that come
                    // after a gap are not moved.
                    if(chanDesList[ii+1]==null || chanDesList[ii+1].isEmpty())
                        break;
                    chanDesList[ii]=chanDesList[ii+1];
                    buttonList[ii].setText(itemName+" "+ Integer.toString(ii+1) +" -"+ chanDesList[ii]);
                }
                // ii is now the last filled slot, and its text was copied one place up or, when
                // nothing followed it, is the removed entry itself, so it is cleared.
                if(!chanDesList[ii].isEmpty()) {
                    chanDesList[ii]="";
                    buttonList[ii].setText(itemName+" "+ Integer.toString(ii+1));
                }
            }
        }
        
        return CommonDefs.RETURN_VALUE.NORMAL;
    }

    /**
     * Creates new form SelectPanel
     */
    public SelectPanel(java.awt.Frame parent, boolean modal, int maxWindowCnt, int windowCnt, String iName, int selIdx, JPanel pPanel) {
        // initComponents must come first, because it creates jPSelectItems and jLabel1, which are
        // used below.
        super(parent, modal);
        initComponents();
        parentPanel=pPanel;
        itemName=iName;
        selectIdx=selIdx;
        maxWindowCount=maxWindowCnt;
        windowCount=windowCnt;
        
        // Every slot starts empty (-1), because 0 is a valid button index.
        activeList=new int[windowCount];
        for (int i=0; i<activeList.length; i++) {
            activeList[i]=-1;
        }
        // A single column of maxWindowCount rows replaces the GroupLayout that initComponents set
        // on jPSelectItems.
        java.awt.GridLayout layout=new java.awt.GridLayout(maxWindowCount, 1);
        jPSelectItems.setLayout(layout);
        
        buttonList=new javax.swing.JRadioButton[maxWindowCount];
        chanDesList=new String[maxWindowCount];
        
        for (int i=0; i< maxWindowCount; i++) {
            javax.swing.JRadioButton jrb=new javax.swing.JRadioButton(itemName+" "+ Integer.toString(i+1));
            jrb.setText(itemName+" "+ Integer.toString(i+1));
            // Each button routes its clicks to the handler that parses the text, so the button
            // text has to keep the "<itemName> <number>" form.
            jrb.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    jRadioButtonActionPerformed(evt);
                }
            });
            buttonList[i]=jrb;
            jPSelectItems.add(buttonList[i]);
        }
        
        // Overrides the fixed prompt set in initComponents with the real count and item name.
        jLabel1.setText("<html><body>Select "+ windowCount + " " + itemName
                + "s for plotting from active "
                + itemName + "s</body></html>");
        
        repaint();
    }
    
    /**
     * This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jButton1 = new javax.swing.JButton();
        jBClear = new javax.swing.JButton();
        jBSPSelectAll = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        jPSelectItems = new javax.swing.JPanel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMaximumSize(new java.awt.Dimension(500, 300));
        setPreferredSize(new java.awt.Dimension(350, 250));

        jLabel1.setText("<html><body>Select 1 channel for display<br> from active channels</body></html>");

        jButton1.setText("OK");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jBClear.setText("Clear");
        jBClear.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBClearActionPerformed(evt);
            }
        });

        jBSPSelectAll.setText("Select All");
        jBSPSelectAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBSPSelectAllActionPerformed(evt);
            }
        });

        jPSelectItems.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jPSelectItems.setMaximumSize(new java.awt.Dimension(500, 300));

        // The constructor replaces this layout with a GridLayout.
        javax.swing.GroupLayout jPSelectItemsLayout = new javax.swing.GroupLayout(jPSelectItems);
        jPSelectItems.setLayout(jPSelectItemsLayout);
        jPSelectItemsLayout.setHorizontalGroup(
            jPSelectItemsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 327, Short.MAX_VALUE)
        );
        jPSelectItemsLayout.setVerticalGroup(
            jPSelectItemsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 232, Short.MAX_VALUE)
        );

        jScrollPane1.setViewportView(jPSelectItems);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jButton1)
                                .addGap(18, 18, 18)
                                .addComponent(jBClear)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jBSPSelectAll)
                                .addGap(0, 0, Short.MAX_VALUE)))
                        .addContainerGap())))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 236, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jBSPSelectAll)
                    .addComponent(jBClear)
                    .addComponent(jButton1)))
        );

        pack();
    }// </editor-fold>                        
    
    /**
     * Updates activeList for one button after its selected state has changed, then redraws every
     * button from activeList.
     */
    public void jRadioButtonActionPerformed(int chanID) {
        if(buttonList[chanID].isSelected()){
            boolean found=false;
            for (int i=0; i<activeList.length; i++) {
                if(activeList[i]== -1) {
                    activeList[i]=chanID;
                    found=true;
                    break;
                }
                else if(activeList[i]==chanID) {
                    found=true;
                }
            }
            // When no slot is free, the oldest selection is dropped and the new one is appended;
            // e.g. windowCount 2 with [0,1] after selecting 3 gives [1,3], and button 0 is
            // unselected by the redraw below.
            if(!found) {
                for (int i=0; i<activeList.length-1; i++) {
                    activeList[i]= activeList[i+1];
                }
                activeList[activeList.length-1]=chanID;
            }
        } else {
            // Deselection removes chanID and moves each later entry one slot left, with -1 filling
            // the end; e.g. [2,5,7] after deselecting 5 gives [2,7,-1].
            boolean found=false;
            for (int i=0; i<activeList.length; i++) {
                if(activeList[i]==chanID) {
                    found=true;
                    if(i<activeList.length-1){
                        activeList[i]=activeList[i+1];
                    } else {
                        activeList[i]=-1;
                    }
                } else if (found && i<activeList.length-1) {
                    activeList[i]=activeList[i+1];
                } else if (found) {
                    activeList[i]=-1;
                }
            }
        }
        
        //display new select radio buttons
        for (int i=0; i<buttonList.length; i++) {
            buttonList[i].setSelected(false);
        }
        for (int i=0; i<activeList.length; i++) {
            if(activeList[i]>=0 && activeList[i]< buttonList.length)
                buttonList[activeList[i]].setSelected(true);
        }
        
    }
    
    /**
     * The selection is read from this dialog by the parent, so only selectIdx is passed along. The
     * dialog is hidden, not disposed, so it can be shown again with its state kept.
     */
    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {                                         
        if(parentPanel instanceof PlotPanel) {
            ((DomainPanel)parentPanel).updateSelectChan(selectIdx);
            ((PlotPanel)parentPanel).updateAll();
        } else if (parentPanel instanceof DomainPanel) {
            ((DomainPanel)parentPanel).updateSelectChan(selectIdx);
            ((DomainPanel)parentPanel).updateAll();
        } else if (parentPanel instanceof MonitorPanel) {
            // A MonitorPanel parent forwards to its plot panel, and if that panel is null, nothing
            // is updated.
            DomainPanel plotMainPanel=((MonitorPanel)parentPanel).getPlotMainPanel();
            if(plotMainPanel!=null) {
                plotMainPanel.updateSelectChan(selectIdx);
                plotMainPanel.updateAll();
            }
        }
        setVisible(false);
    }                                        

    /**
     * Empties activeList and unselects every button; enabled states are left as they are.
     */
    private void jBClearActionPerformed(java.awt.event.ActionEvent evt) {                                        
        for (int i=0; i<activeList.length; i++) {
            activeList[i]= -1;
        }
        
        for (int i=0; i<buttonList.length; i++) {
            buttonList[i].setSelected(false);
        }
        repaint();
    }                                       

    /**
     * Selects buttons 0 to windowCount-1 whatever their enabled state, so windowCount must not
     * exceed maxWindowCount or buttonList is indexed out of range.
     */
    private void jBSPSelectAllActionPerformed(java.awt.event.ActionEvent evt) {                                            
        jBClearActionPerformed(evt);
        for (int i=0; i<windowCount; i++) {
            activeList[i]= i;
            
        }

        for (int i=0; i< windowCount; i++) {
            buttonList[i].setSelected(true);
        }
        repaint();
    }                                           

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        try {
            // Installs the Nimbus look and feel when it is present; any failure is logged at
            // SEVERE and the default look stays.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(SelectPanel.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(SelectPanel.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(SelectPanel.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(SelectPanel.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        //</editor-fold>
    }

    // Variables declaration - do not modify                     
    private javax.swing.JButton jBClear;
    /**
     * Shows every button and clears the selection when clicked.
     */
    private javax.swing.JButton jBSPSelectAll;
    /**
     * The OK button, which hands selectIdx to the parent panel.
     */
    private javax.swing.JButton jButton1;
    /**
     * Prompt label, rewritten by the constructor and setChannelEnable.
     */
    private javax.swing.JLabel jLabel1;
    /**
     * Holds the radio buttons in a column, inside the scroll pane.
     */
    private javax.swing.JPanel jPSelectItems;
    private javax.swing.JScrollPane jScrollPane1;
    // End of variables declaration                   
}
