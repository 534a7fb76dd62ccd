/*
 * Builds a Swing panel for configuring the features of the active evaluation's device. The user
 * either clicks regions of a block diagram image or picks from combo boxes and grid-style list
 * views. The constructor sets up the generated components, then updateDevice builds one
 * FeaturePanel per feature name into featurePanelList, which the view and selection handlers later
 * read. The entry selected in jCoBDiagramViewSelect decides, in CoBDiagramViewSelectStateChanged,
 * whether jPView holds the diagram split pane, a feature grid or a command grid; each rebuild
 * empties jPView and re-specifies its GroupLayout. When the device defines an init feature,
 * isInitCompleted stays false and the selectors stay hidden until completeInitCommand restores
 * them and switches to the normal diagram view.
 */
package fenviRa.GUI;

import fenviRa.Util;
import fenviRa.devices.IFFeatureControl;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Holds the device name, feature control, panel maps and diagram image as shared state. Several
 * methods read the selections of jCoBDiagramViewSelect or jCoBFeatures instead of taking
 * arguments, so those combo boxes must be filled, as updateDevice does, before any view is built.
 */
public class BlockDiagram extends javax.swing.JPanel {

    /**
     * Set in the constructor from the device properties. When true, the feature list view places
     * panels by their stored grid position and span instead of an even grid.
     */
    boolean isFeaturesGridPosAvailable = false;
    /**
     * Set in the constructor from the device properties; when true, createCommandListView takes
     * the grid-position branch for each command panel.
     */
    boolean isCommandsGridPosAvailable = false;
    /**
     * Starts true. makeInitDiagramView sets it false and completeInitCommand sets it back; while
     * it is false, the function and command combo handlers do nothing and the block diagram view
     * only refreshes the init panel.
     */
    boolean isInitCompleted = true;
    /**
     * Path of the device's diagram image, refreshed by updateDevice and insertBlockDiagramImage.
     * When it is null, the diagram views hide the image-and-help split pane.
     */
    String block_diagram_file = null;
    /**
     * Labels offered in jCoBDiagramViewSelect. The view handlers test the selected item with
     * contains against these strings, so no label may appear inside another entry.
     */
    static String str_Block_Diagram_View = "Block Diagram View";
    static String str_Feature_List_View = "Feature List View";
    static String str_Command_List_View = "Command List View";
    JPanel jPFeatureListView = null;
    JPanel jPCommandListView = null;

    Image block_diagram_image = null;
    /**
     * Bounds used when an image is first sized: an image wider than the max or narrower than the
     * min is scaled to that width, keeping its aspect ratio, and is shrunk again if its height
     * then exceeds max_diagram_height.
     */
    int max_diagram_width = 1000;
    int min_diagram_width = 700;
    int max_diagram_height = 800;
    int min_diagram_height = 500;
    NavigatorGUI iRADFrame = null;
    /**
     * Maps each feature name to its panel. updateDevice rebuilds the map from scratch, so panels
     * from an earlier device are replaced; a null map makes the diagram views return early.
     */
    Map<String, FeaturePanel> featurePanelList = null;
    /**
     * Maps command names to panels for the command list view and the command combo; when it is
     * null, the command list view is an empty panel.
     */
    Map<String, FeaturePanel> commandPanelList = null;
    /**
     * Foreground colour for whichever of the Command List and Feature List labels marks the source
     * of the shown panel; the other label is set to black.
     */
    Color selectedColor = Color.BLUE;
    /**
     * The select-functions button shows this menu only when it is non-null.
     */
    JPopupMenu functionPopupMenu = null;

   /**
    * set the percentage of the block diagram split panel
    * from the GUI parameters of the active evaluation
    */
   
   public void setBlockDiagramPercentage()
   {
      // Fraction of the split pane width given to the diagram side. Only values strictly between 0
      // and 1 are applied, so 0 keeps the current divider; 0.6 on a 1000-pixel-wide pane puts the
      // divider at 600.
      double diagramPer = iRADFrame.getGlobalSettings().getActiveEval().getGUIParameters().getBDiagramPercent();
      
      if(diagramPer > 0.0 && diagramPer < 1.0)
      {
         int wid = jSPDiagramView.getWidth();
         jSPDiagramView.setDividerLocation((int)(wid*diagramPer));
      }
      
      // With help shown, the help split gives 70% of its height to the diagram. A height of 0
      // means the pane is not laid out yet, so the divider is left alone rather than being set to
      // 0.
      if(jTextPHelpDisplay.isVisible())
      {
         int wid = jSplitPHelp.getHeight();
         if(wid > 0)
            jSplitPHelp.setDividerLocation((int)(wid*0.7));
      }      
   }
   
   /**
    * 
    * @return : the view to display the list of commands
    */

    JPanel createCommandListView() {
        // Returns an empty panel with its default layout when there are no command panels, so
        // callers can always add the result.
        JPanel listView = new JPanel();
        FeaturePanel fPanel = null;
        if (commandPanelList == null) {
            return listView;
        };
        int len = commandPanelList.size();
        if (len <= 0) {
            return listView;
        }
        int lenX, lenY;
        // Picks a near-square grid: columns are the ceiling of the square root, rows the ceiling
        // of len/columns. For 10 commands sqrt gives 3, and 9 < 10 raises it to 4 columns; 10/4 =
        // 2 rows, and 8 < 10 raises that to 3, giving 3 rows by 4 columns.
        lenX = (int) Math.sqrt(len);
        if (lenX * lenX < len) {
            lenX++;
        }
        lenY = (len / lenX);
        if (lenX * lenY < len) {
            lenY++;
        }
        // GridLayout takes rows first, so lenY is the row count here.
        GridLayout layout = new GridLayout(lenY, lenX);
        listView.setLayout(layout);
        Set<String> featureKeys = commandPanelList.keySet();

        for (String fName : featureKeys) {
            fPanel = commandPanelList.get(fName);
            if (fPanel == null) {
                continue;
            }

            // The feature definition is flagged as being in a GUI update only while updateView
            // runs, and the flag is cleared right after; the same bracket surrounds updateView in
            // several other refresh paths.
            fPanel.getIFFeatureDef().setIsOnGUIUpdate(true);
            fPanel.updateView(true);
            fPanel.getIFFeatureDef().setIsOnGUIUpdate(false);
            if (isCommandsGridPosAvailable) {
                Point gPos = featureControl.getFeatureControlIF(devName).getIFFeature(fName).getGridPosition();
            } else {
                listView.add(fPanel);
            }
        }
        return listView;
    }
    /**
     * 
     * @return the feature list view in the fenviRa
     * For the featural list view, we read the gridPosition and gridDimension
     * Information such that the feature can be displayed in the gridlayout
     */

    JPanel createFeatureListView() {
        JPanel listView = new JPanel();
        FeaturePanel fPanel = null;

        // A null or empty map yields an empty panel.
        if (featurePanelList == null) {
            return listView;
        };
        int len = featurePanelList.size();
        if (len <= 0) {
            return listView;
        }

        int lenX, lenY;
        //table layout
        if (isFeaturesGridPosAvailable) {
            // The device properties give the whole grid size in cells: width is the column count
            // and height the row count. Both serve as denominators for the cell weights below.
            Dimension fDim = featureControl.getFeatureControlProperties(devName).getFeatureGridDimension();
            lenX = fDim.width;
            lenY = fDim.height;

        } else {
            // Without stored positions, the same near-square computation as the command view is
            // used; for 10 features lenX becomes 4 and lenY becomes 3.
            lenX = (int) Math.sqrt(len);
            if (lenX * lenX < len) {
                lenX++;
            }
            lenY = (len / lenX);
            if (lenX * lenY < len) {
                lenY++;
            }
        }
        if (isFeaturesGridPosAvailable) {
            GridBagLayout layout = new GridBagLayout();
            listView.setLayout(layout);
        } else {
            // Here lenX is passed as the row count and lenY as the column count, so 10 features
            // give 4 rows by 3 columns, the transpose of the command grid.
            GridLayout layout = new GridLayout(lenX, lenY);
            listView.setLayout(layout);
        }
        Set<String> featureKeys = featurePanelList.keySet();

        for (String fName : featureKeys) {
            fPanel = featurePanelList.get(fName);

            if (fPanel == null) {
                // A missing panel is reported and skipped, so the rest of the grid still builds.
                Util.errMsg("Unexpected feature panel to display.\n");
                continue;
            }

            fPanel.getIFFeatureDef().setIsOnGUIUpdate(true);
            fPanel.updateView(true);
            fPanel.getIFFeatureDef().setIsOnGUIUpdate(false);
            if (isFeaturesGridPosAvailable) {
                GridBagConstraints c = new GridBagConstraints();

                // Position and span come from the feature definition; gridx and gridy are cell
                // coordinates in the GridBagLayout.
                Point gPos = featureControl.getFeatureControlIF(devName).getIFFeature(fName).getGridPosition();
                Dimension gDim = featureControl.getFeatureControlIF(devName).getIFFeature(fName).getGridDimension();

                c.gridy = gPos.y;
                c.gridx = gPos.x;
                // Weights make each panel claim space in proportion to its span: a feature 2 cells
                // wide in a 4-column grid gets weightx 0.5. BOTH fill stretches the panel over its
                // cells, and the anchor pins it top-left when it cannot fill them.
                c.weightx = (double) gDim.width / lenX;
                c.weighty = (double) gDim.height / lenY;
                c.gridheight = gDim.height;
                c.gridwidth = gDim.width;
                c.fill = GridBagConstraints.BOTH;
                c.anchor = GridBagConstraints.FIRST_LINE_START;

                listView.add(fPanel, c);

            } else {
                listView.add(fPanel);
            }
        }
        return listView;
    }

     /**
      * Replaces the content of jPView with a freshly built feature grid. removeAll also drops the
      * diagram split pane, and GroupLayout adds a component to its host when it appears in a
      * group, so redefining both groups with the new panel is what puts the panel on screen.
      */
     void makeFeatureListView() {
        jPView.removeAll();
        jPFeatureListView = createFeatureListView();
        GroupLayout jPViewLayout = (GroupLayout) jPView.getLayout();
        jPViewLayout.setHorizontalGroup(
                jPViewLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGap(0, 0, Short.MAX_VALUE)
                .addGroup(jPViewLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPViewLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jPFeatureListView, javax.swing.GroupLayout.DEFAULT_SIZE, 738, Short.MAX_VALUE)
                        .addContainerGap()))
        );
        jPViewLayout.setVerticalGroup(
                jPViewLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGap(0, 406, Short.MAX_VALUE)
                .addGroup(jPViewLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPViewLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jPFeatureListView, javax.swing.GroupLayout.DEFAULT_SIZE, 394, Short.MAX_VALUE)
                        .addContainerGap()))
        );
        jPFeatureListView.setVisible(true);

        // This call changes nothing while the feature list view is selected, because the resize
        // handler returns unless the block diagram view is chosen.
        jSPBlockDiagramImageComponentResized(null);
        jPFeatureListView.validate();
        jPFeatureListView.repaint();
    }

     /**
      * Same steps as makeFeatureListView, using the command grid; the previous command grid is
      * replaced on every call.
      */
     void makeCommandListView() {
        jPView.removeAll();
        jPCommandListView = createCommandListView();
        GroupLayout jPViewLayout = (GroupLayout) jPView.getLayout();
        jPViewLayout.setHorizontalGroup(
                jPViewLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGap(0, 0, Short.MAX_VALUE)
                .addGroup(jPViewLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPViewLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jPCommandListView, javax.swing.GroupLayout.DEFAULT_SIZE, 738, Short.MAX_VALUE)
                        .addContainerGap()))
        );
        jPViewLayout.setVerticalGroup(
                jPViewLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGap(0, 406, Short.MAX_VALUE)
                .addGroup(jPViewLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPViewLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jPCommandListView, javax.swing.GroupLayout.DEFAULT_SIZE, 394, Short.MAX_VALUE)
                        .addContainerGap()))
        );
        jPCommandListView.setVisible(true);

        jSPBlockDiagramImageComponentResized(null);
        jPCommandListView.validate();
        jPCommandListView.repaint();
    }

    /**
     * If the init command can be run, we use the function panel to display init command configuration.
     * After init command is completed, we run completeInitCommand();
     */
    public void runInitCommand() {
        // Nothing happens for a device without an init feature.
        IFFeatureControl.IFFeatureDef init_command = featureControl.getFeatureControlProperties(devName).getInitFeature();
        if (init_command == null) {
            return;
        }
        // Setting the ON label first makes the toggle take its turn-on branch, so help is shown at
        // this point whatever its earlier state.
        jBHelpSwitch.setText(str_Help_ON);
        jBHelpSwitchActionPerformed(null);
        // Hides the view and function selectors so the user works only on the init panel until
        // completeInitCommand shows them again.
        jCoBDiagramViewSelect.setVisible(false);
        jCBFunctions.setVisible(false);
        jCoBCommandList.setVisible(false);

        IFFeatureControl.IFFeatureDef featureDef = featureControl.getFeatureControlProperties(devName).getInitFeature();
        // Creates a new FeaturePanel on every call, unlike makeInitDiagramView, which reuses
        // initFPanel.
        FeaturePanel fPanel = new FeaturePanel(iRADFrame, featureDef);
        if (fPanel == null) {
            return;
        }
        fPanel.validate();
        fPanel.repaint();
        jSPFunctionConfiguration.setViewportView(fPanel);
        // Scrolls back to the top-left so the new panel does not open at the old scroll offset.
        jSPFunctionConfiguration.getViewport().setViewPosition(new Point(0, 0));
        fPanel.validate();
        fPanel.repaint();
        jSPFunctionConfiguration.setVisible(true);
        jSPFunctionConfiguration.validate();
        jSPFunctionConfiguration.repaint();
        validate();
        repaint();
    }
    
    /**
     * revealing all the interactive panels when the init step is completed
     */

    public void completeInitCommand() {
        // Setting the OFF label first makes the toggle take its turn-off branch and hide the help
        // pane.
        jBHelpSwitch.setText(str_Help_OFF);
        jBHelpSwitchActionPerformed(null);

        IFFeatureControl.IFFeatureDef initFeatureDef = featureControl.getFeatureControlProperties(devName).getInitFeature();
        // Expects the device to still report an init feature; a null here would throw before any
        // control is restored.
        String msg = initFeatureDef.getEndMsg();
        JOptionPane.showMessageDialog(this, "Init Done\n" + msg, "Init Completed", JOptionPane.INFORMATION_MESSAGE);
        jCoBDiagramViewSelect.setVisible(true);
        jCBFunctions.setVisible(true);
        jCoBCommandList.setVisible(true);
        jLCommandList.setVisible(true);
        jLFeatureList.setVisible(true);
        // Must be set before makeDiagramView and CBFunctionsStateChanged. The latter calls
        // updateView, and with the flag still false the block diagram branch would show the init
        // panel again.
        isInitCompleted = true;
        makeDiagramView();
        CBFunctionsStateChanged(null);
    }
    /**
     * Panel for the init feature, created on the first makeInitDiagramView call and reused
     * afterwards so its state survives refreshes.
     */
    FeaturePanel initFPanel = null;
    /**
     * Name of the active evaluation's device, set by the constructor and updateDevice and passed
     * to every featureControl lookup.
     */
    String devName;
    DeviceGUIControl.FeatureControl featureControl;

    /**
     * Shows the block diagram image together with the init feature panel.
     * The other interactive controls stay hidden until the init step is completed.
     */
    public void makeInitDiagramView(boolean isFeatureOnly) {
        // Requires updateDevice to have run first; with no panel map, nothing is shown.
        if (featurePanelList == null) {
            return;
        }

        // A false argument rebuilds the whole view: image, layout and help text. True only
        // refreshes the init panel, which is what CoBDiagramViewSelectStateChanged requests while
        // init is pending.
        if (!isFeatureOnly) {

            jPView.removeAll();
            jLBlockDiagramImage.setText("");
            try {
                // Unlike insertBlockDiagramImage, this reads the file directly with ImageIO rather
                // than through the device's processBlockDiagramImage.
                block_diagram_image = ImageIO.read(new File(block_diagram_file));
                int width = block_diagram_image.getWidth(null);
                int height = block_diagram_image.getHeight(null);

                // Fits the width bounds first, then the height bound. A 500x600 image is narrower
                // than 700, so scale is 500/700 and the size becomes 700x840; 840 exceeds 800, so
                // scale 1.05 gives 666x800.
                double scale = 1.0;
                if (width > max_diagram_width) {
                    scale = (double) width / max_diagram_width;
                } else if (width < min_diagram_width) {
                    scale = (double) width / min_diagram_width;
                }
                width = (int) (width / scale);
                height = (int) (height / scale);

                if (height > max_diagram_height) {
                    scale = (double) height / max_diagram_height;
                    width = (int) (width / scale);
                    height = (int) (height / scale);
                }

                jLBlockDiagramImage.setSize(width, height);
                jLBlockDiagramImage.setIcon(new ImageIcon(block_diagram_image.getScaledInstance(width, height, Image.SCALE_SMOOTH)));
            } catch (Exception e) {
                
            }

            // When the block diagram view is selected, this re-stretches the icon to the scroll
            // pane, replacing the size computed above.
            jSPBlockDiagramImageComponentResized(null);
        }
        IFFeatureControl.IFFeatureDef initFeatureDef = featureControl.getFeatureControlProperties(devName).getInitFeature();

        if (initFPanel == null) {
            initFPanel = new FeaturePanel(iRADFrame, initFeatureDef);
        }
        initFPanel.getIFFeatureDef().setIsOnGUIUpdate(true);
        initFPanel.updateView(true);
        initFPanel.getIFFeatureDef().setIsOnGUIUpdate(false);

        jSPFunctionConfiguration.setViewportView(initFPanel);
        jSPFunctionConfiguration.getViewport().setViewPosition(new Point(0, 0));

        initFPanel.validate();
        initFPanel.repaint();
        jSPFunctionConfiguration.setVisible(true);
        jSPFunctionConfiguration.validate();
        jSPFunctionConfiguration.repaint();

        if (!isFeatureOnly) {
            GroupLayout jPViewLayout = (GroupLayout) jPView.getLayout();
            jPViewLayout.setHorizontalGroup(
                    jPViewLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
                    .addGroup(jPViewLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPViewLayout.createSequentialGroup()
                            .addContainerGap()
                            .addComponent(jSPDiagramView, javax.swing.GroupLayout.DEFAULT_SIZE, 738, Short.MAX_VALUE)
                            .addContainerGap()))
            );
            jPViewLayout.setVerticalGroup(
                    jPViewLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 406, Short.MAX_VALUE)
                    .addGroup(jPViewLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPViewLayout.createSequentialGroup()
                            .addContainerGap()
                            .addComponent(jSPDiagramView, javax.swing.GroupLayout.DEFAULT_SIZE, 394, Short.MAX_VALUE)
                            .addContainerGap()))
            );
            jSPBlockDiagramImageComponentResized(null);

            // A proportional divider position needs a laid-out pane, so a fixed 200 pixels is used
            // while the split has no height yet.
            if (jSplitPHelp.getHeight() > 0) {
                jSplitPHelp.setDividerLocation(0.5);
            } else {
                jSplitPHelp.setDividerLocation(200);
            }

            // Help starts visible in the init view, so the switch label offers to turn it off.
            jBHelpSwitch.setText(str_Help_OFF);
            jTextPHelpDisplay.setVisible(true);
            jTextPHelpDisplay.setContentType("text/html");
            jSplitPHelp.setBottomComponent(jTextPHelpDisplay);
            jTextPHelpDisplay.setText(initFeatureDef.getHelpMsg() + "\n");

            // With the HTML content type set above, the init feature's help and start messages are
            // rendered as HTML.
            jTextPHelpDisplay.setText(initFeatureDef.getHelpMsg() + "\n" + initFeatureDef.getStartMsg() + "\n");

        }

        // Hidden in both modes. completeInitCommand makes the combo boxes and labels visible again
        // but leaves jBSelectFunctions and jTFSelectedFunction hidden.
        jCoBDiagramViewSelect.setVisible(false);
        jCBFunctions.setVisible(false);
        jCoBCommandList.setVisible(false);
        jLCommandList.setVisible(false);
        jLFeatureList.setVisible(false);
        jBSelectFunctions.setVisible(false);
        jTFSelectedFunction.setVisible(false);
        
        if(block_diagram_file == null)
            jSplitPHelp.setVisible(false);
        else {
         jSplitPHelp.validate();
         jSplitPHelp.repaint();
        }

        jSPDiagramView.validate();
        jSPDiagramView.repaint();

        jPView.validate();
        jPView.repaint();

        // Marks init as pending, which blocks the function and command combo handlers until
        // completeInitCommand runs.
        isInitCompleted = false;
    }

    /**
     * Lets the device process the current diagram file, then stretches the result to the label's
     * present size without keeping its aspect ratio; it does nothing when there is no file. A
     * label of zero width or height makes getScaledInstance throw, and the catch turns that into a
     * debug message.
     */
    public void processBlockDiagramImage() {
        if (block_diagram_file == null) {
            return;
        }

        jLBlockDiagramImage.setText("");
        try {
            block_diagram_image = featureControl.getFeatureControlIF(
                    devName).processBlockDiagramImage(block_diagram_file);
            if (block_diagram_image != null) {
                int width = jLBlockDiagramImage.getWidth();
                int height = jLBlockDiagramImage.getHeight();
                jLBlockDiagramImage.setIcon(new ImageIcon(
                        block_diagram_image.getScaledInstance(
                        width, height, Image.SCALE_SMOOTH)));
            }
        } catch (Exception e) {
            Util.dbgMsg("Exception caught in InsertBlockDiagram.\n");
        }
    }

    /**
     * Re-reads the file name from the device, obtains the processed image and sizes the label with
     * the same width-then-height scaling as makeInitDiagramView. For a 1500x1200 image the scale
     * is 1.5, giving 1000x800, which passes the height check. An exception leaves the previous
     * icon and is only logged.
     */
    public void insertBlockDiagramImage() {

        jLBlockDiagramImage.setText("");
        try {
            block_diagram_file = featureControl.getFeatureControlIF(devName).getBlockDiagramFileName(null);
            block_diagram_image = featureControl.getFeatureControlIF(
                    devName).processBlockDiagramImage(block_diagram_file);
            if (block_diagram_image != null) {
                int width = block_diagram_image.getWidth(null);
                int height = block_diagram_image.getHeight(null);

                double scale = 1.0;
                if (width > max_diagram_width) {
                    scale = (double) width / max_diagram_width;
                } else if (width < min_diagram_width) {
                    scale = (double) width / min_diagram_width;
                }
                width = (int) (width / scale);
                height = (int) (height / scale);

                if (height > max_diagram_height) {
                    scale = (double) height / max_diagram_height;
                    width = (int) (width / scale);
                    height = (int) (height / scale);
                }

                jLBlockDiagramImage.setSize(width, height);
                jLBlockDiagramImage.setIcon(new ImageIcon(block_diagram_image.getScaledInstance(width, height, Image.SCALE_SMOOTH)));
            }
        } catch (Exception e) {
            Util.dbgMsg("Exception caught in InsertBlockDiagram.\n");
        }

        // Runs even after a failure, so the label still follows the scroll pane size when the
        // diagram view is active.
        jSPBlockDiagramImageComponentResized(null);

    }

    /**
     * Reloads the diagram for the current device through insertBlockDiagramImage.
     */
    public void changeBlockDiagramImage() {
        insertBlockDiagramImage();
    }

    /**
     * Builds the normal block diagram view: reloads the image, shows the panel for the feature
     * selected in jCoBFeatures on the right, and puts the diagram split pane back into jPView. It
     * returns without touching jPView when updateDevice has not built the panel map.
     */
    public void makeDiagramView() {
        if (featurePanelList == null) {
            return;
        }
        jPView.removeAll();
        
        insertBlockDiagramImage();
        FeaturePanel fPanel = null;
        // jCoBFeatures must have a selection here; updateDevice selects index 0, and a null
        // selection would throw on toString.
        String funcName = jCoBFeatures.getSelectedItem().toString();
        fPanel = featurePanelList.get(funcName);
        if (fPanel != null) {
            fPanel.getIFFeatureDef().setIsOnGUIUpdate(true);
            fPanel.updateView(true);
            fPanel.getIFFeatureDef().setIsOnGUIUpdate(false);

            jSPFunctionConfiguration.setViewportView(fPanel);
            jSPFunctionConfiguration.getViewport().setViewPosition(new Point(0, 0));

            fPanel.validate();
            fPanel.repaint();
            jSPFunctionConfiguration.setVisible(true);
            jSPFunctionConfiguration.validate();
            jSPFunctionConfiguration.repaint();
        }

        // removeAll above detached jSPDiagramView, so both layout groups are redefined to add it
        // back.
        GroupLayout jPViewLayout = (GroupLayout) jPView.getLayout();
        jPViewLayout.setHorizontalGroup(
                jPViewLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGap(0, 0, Short.MAX_VALUE)
                .addGroup(jPViewLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPViewLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jSPDiagramView, javax.swing.GroupLayout.DEFAULT_SIZE, 738, Short.MAX_VALUE)
                        .addContainerGap()))
        );
        jPViewLayout.setVerticalGroup(
                jPViewLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGap(0, 406, Short.MAX_VALUE)
                .addGroup(jPViewLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPViewLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jSPDiagramView, javax.swing.GroupLayout.DEFAULT_SIZE, 394, Short.MAX_VALUE)
                        .addContainerGap()))
        );
        jSPBlockDiagramImageComponentResized(null);
        // Without a diagram file, the image-and-help split is hidden; this method does not make it
        // visible again when a file exists.
        if(block_diagram_file == null)
            jSplitPHelp.setVisible(false);
        
        jSPDiagramView.validate();
        jSPDiagramView.repaint();

        jPView.validate();
        jPView.repaint();

    }

    /**
     * Creates new form BlockDiagram
     *
     * @param iRad
     */
    public BlockDiagram(JFrame iRad) {
        // Must run first, because every component field is null until initComponents creates it.
        initComponents();

        // The frame must be a NavigatorGUI; any other JFrame fails this cast.
        iRADFrame = (NavigatorGUI) iRad;
        devName = iRADFrame.getGlobalSettings().getActiveEval().getDeviceName();
        featureControl = iRADFrame.getDeviceGUIControl().getFeatureControl();

        // Both grid flags are read once here; updateDevice does not refresh them.
        isCommandsGridPosAvailable = featureControl.getFeatureControlProperties(devName).getIsCommandGridPosAvailable();
        isFeaturesGridPosAvailable = featureControl.getFeatureControlProperties(devName).getIsFeatureGridPosAvailable();

        block_diagram_file = featureControl.getFeatureControlIF(devName).getBlockDiagramFileName(null);
        jCoBDiagramViewSelect.removeAllItems();

        // Replaces the designer's model with the block diagram and feature list labels only, so
        // this combo does not offer the command list view.
        jCoBDiagramViewSelect.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{str_Block_Diagram_View, str_Feature_List_View}));
        jCoBDiagramViewSelect.setSelectedIndex(0);
        // Builds featurePanelList and fills the feature combos, which the view builders below
        // depend on.
        updateDevice();

        // The help switch starts in the off state and hidden. Its text must equal one of the two
        // label constants for the toggle handler to act.
        jBHelpSwitch.setText(str_Help_ON);
        jBHelpSwitch.setVisible(false);

        jTextPHelpDisplay.setEditable(true);
        jTextPHelpDisplay.setVisible(false);
        // Removes the help pane from the split until the toggle or the init view puts it back.
        jSplitPHelp.setBottomComponent(null);

        //The function selection mode is disabled for feature navigation
        jBSelectFunctions.setVisible(false);
        jTFSelectedFunction.setVisible(false);
        //Display initFeaturePanel if needed
        IFFeatureControl.IFFeatureDef init_command = featureControl.getFeatureControlProperties(devName).getInitFeature();
        // Devices with an init feature start in the init view; the others go straight to the
        // diagram view.
        if (init_command != null) {
            makeInitDiagramView(false);
        } else {
            makeDiagramView();
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Designer-generated construction: the components are created, listeners attached, and
        // then the nested split panes and GroupLayouts assembled.
        jLCommandList = new javax.swing.JLabel();
        jLFeatureList = new javax.swing.JLabel();
        jCoBCommandList = new javax.swing.JComboBox<>();
        jCBFunctions = new javax.swing.JComboBox<>();
        jCoBDiagramViewSelect = new javax.swing.JComboBox<>();
        jPView = new javax.swing.JPanel();
        jSPDiagramView = new javax.swing.JSplitPane();
        jSplitPane2 = new javax.swing.JSplitPane();
        jPTitles = new javax.swing.JPanel();
        jBSelectFunctions = new javax.swing.JButton();
        jBHelpSwitch = new javax.swing.JButton();
        jTFSelectedFunction = new javax.swing.JTextField();
        jCoBFeatures = new javax.swing.JComboBox<>();
        jSPFunctionConfiguration = new javax.swing.JScrollPane();
        jSplitPHelp = new javax.swing.JSplitPane();
        jSPBlockDiagramImage = new javax.swing.JScrollPane();
        jLBlockDiagramImage = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextPHelpDisplay = new javax.swing.JTextPane();

        jLCommandList.setText("Command List");

        jLFeatureList.setText("Feature List");

        jCoBCommandList.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        jCoBCommandList.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCoBCommandListItemStateChanged(evt);
            }
        });
        jCoBCommandList.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                jCoBCommandListMouseReleased(evt);
            }
        });
        jCoBCommandList.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCoBCommandListActionPerformed(evt);
            }
        });

        // Placeholder items; updateDevice replaces this model with the device's feature names.
        jCBFunctions.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        jCBFunctions.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCBFunctionsItemStateChanged(evt);
            }
        });
        jCBFunctions.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                jCBFunctionsMouseReleased(evt);
            }
        });
        jCBFunctions.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCBFunctionsActionPerformed(evt);
            }
        });

        jCoBDiagramViewSelect.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Block Diagram View", "Feature List View" }));
        jCoBDiagramViewSelect.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCoBDiagramViewSelectItemStateChanged(evt);
            }
        });
        jCoBDiagramViewSelect.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCoBDiagramViewSelectActionPerformed(evt);
            }
        });

        jPView.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));

        // Diagram split: the left side holds the image and help pane, the right side the title bar
        // above the function configuration. A resize weight of 0.8 gives 80% of any extra width to
        // the diagram side.
        jSPDiagramView.setDividerLocation(300);
        jSPDiagramView.setDividerSize(3);
        jSPDiagramView.setResizeWeight(0.8);

        // Vertical split with a 50-pixel title area above the scroll pane that hosts the selected
        // FeaturePanel.
        jSplitPane2.setDividerLocation(50);
        jSplitPane2.setDividerSize(1);
        jSplitPane2.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);

        jPTitles.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));

        jBSelectFunctions.setText("select functions");
        jBSelectFunctions.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBSelectFunctionsActionPerformed(evt);
            }
        });

        jBHelpSwitch.setFont(new java.awt.Font("Segoe UI", 1, 10)); // NOI18N
        jBHelpSwitch.setText("<html>Help Win On</html>");
        jBHelpSwitch.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBHelpSwitchActionPerformed(evt);
            }
        });

        jCoBFeatures.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCoBFeaturesActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPTitlesLayout = new javax.swing.GroupLayout(jPTitles);
        jPTitles.setLayout(jPTitlesLayout);
        jPTitlesLayout.setHorizontalGroup(
            jPTitlesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPTitlesLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jBSelectFunctions)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTFSelectedFunction, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jCoBFeatures, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jBHelpSwitch, javax.swing.GroupLayout.PREFERRED_SIZE, 107, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(137, Short.MAX_VALUE))
        );
        jPTitlesLayout.setVerticalGroup(
            jPTitlesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPTitlesLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPTitlesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jBSelectFunctions)
                    .addComponent(jBHelpSwitch)
                    .addComponent(jTFSelectedFunction, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jCoBFeatures, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(17, Short.MAX_VALUE))
        );

        jSplitPane2.setLeftComponent(jPTitles);
        jSplitPane2.setRightComponent(jSPFunctionConfiguration);

        jSPDiagramView.setRightComponent(jSplitPane2);

        // Image above, help below; a resize weight of 1.0 gives all extra height to the image.
        jSplitPHelp.setDividerLocation(350);
        jSplitPHelp.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        jSplitPHelp.setResizeWeight(1.0);

        // Resizing the diagram scroll pane rescales the icon through
        // jSPBlockDiagramImageComponentResized.
        jSPBlockDiagramImage.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                jSPBlockDiagramImageComponentResized(evt);
            }
        });

        // Top-left alignment keeps the icon's origin at the label origin, which the click and
        // hover handlers rely on when they turn mouse positions into fractions of the label size.
        jLBlockDiagramImage.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLBlockDiagramImage.setText("jLabel1");
        jLBlockDiagramImage.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        jLBlockDiagramImage.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                jLBlockDiagramImageMouseMoved(evt);
            }
        });
        jLBlockDiagramImage.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jLBlockDiagramImageMouseClicked(evt);
            }
        });
        jSPBlockDiagramImage.setViewportView(jLBlockDiagramImage);

        jSplitPHelp.setLeftComponent(jSPBlockDiagramImage);

        jScrollPane1.setViewportView(jTextPHelpDisplay);

        jSplitPHelp.setRightComponent(jScrollPane1);

        jSPDiagramView.setLeftComponent(jSplitPHelp);

        // Initial jPView layout; makeDiagramView and the list views redefine these groups each
        // time jPView is rebuilt.
        javax.swing.GroupLayout jPViewLayout = new javax.swing.GroupLayout(jPView);
        jPView.setLayout(jPViewLayout);
        jPViewLayout.setHorizontalGroup(
            jPViewLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPViewLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jSPDiagramView, javax.swing.GroupLayout.PREFERRED_SIZE, 940, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPViewLayout.setVerticalGroup(
            jPViewLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPViewLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jSPDiagramView, javax.swing.GroupLayout.DEFAULT_SIZE, 394, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Outer layout: the view selector on top and jPView filling the rest.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jCoBDiagramViewSelect, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(jPView, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(jCoBDiagramViewSelect, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPView, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Rebuilds jPView for whichever view is currently selected.
     */
    public void updateView() {
        CoBDiagramViewSelectStateChanged(null);
    }
    /**
     * With no action command set, a Swing button reports its text as the action command, so
     * funcSelectionPerformed compares against "Features" and "Commands" to tell the two kinds of
     * choice apart.
     */
    JMenu featureMenu = new JMenu("Features");
    JMenu commandMenu = new JMenu("Commands");

    /**
     * Last menu choice; left unchanged when a call names neither menu.
     */
    String funcNameSelected = null;
    String funcItemSelected = null;

    /**
     * The help toggle recognises its state only by comparing the button text with these two
     * strings.
     */
    final static String str_Help_ON = "Turn on Help";
    final static String str_Help_OFF = "Turn off Help";

    /**
     * Shows the panel chosen from the feature or command menu. If functionName matches neither
     * menu, no panel is shown and the text field keeps the previous item; an item missing from the
     * map likewise leaves the current panel in place.
     */
    void funcSelectionPerformed(String functionName, String itemName) {

        if (functionName == null || itemName == null) {
            return;
        }
        FeaturePanel fPanel = null;

        if (functionName.equals(featureMenu.getActionCommand())) {
            funcNameSelected = functionName;
            funcItemSelected = itemName;
            fPanel = featurePanelList.get(itemName);
        } else if (functionName.equals(commandMenu.getActionCommand())) {
            funcNameSelected = functionName;
            funcItemSelected = itemName;
            fPanel = commandPanelList.get(itemName);
        }
        if (funcItemSelected != null) {
            jTFSelectedFunction.setText(funcItemSelected);
        }

        if (fPanel != null) {

            fPanel.updateView(true);
            fPanel.repaint();
            fPanel.validate();

            jSPFunctionConfiguration.setViewportView(fPanel);
            jSPFunctionConfiguration.getViewport().setViewPosition(new Point(0, 0));
            jLCommandList.setForeground(selectedColor);
            jLFeatureList.setForeground(Color.BLACK);
            jSPFunctionConfiguration.setVisible(true);
            jSPFunctionConfiguration.validate();
            jSPFunctionConfiguration.repaint();
            repaint();
            validate();
        }

    }

    /**
     * We use the following steps to update the configuration of a device.
     * 1. Use the device name to get the featureControl
     * 2. create the featurePanelList
     * 3. Initialize the feature combo box
     */
    
    public void updateDevice()
    {
        // Re-reads the device and its feature control from the active evaluation, so a change of
        // device is picked up.
        devName = iRADFrame.getGlobalSettings().getActiveEval().getDeviceName();
        featureControl = iRADFrame.getDeviceGUIControl().getFeatureControl();
        block_diagram_file = featureControl.getFeatureControlIF(devName).getBlockDiagramFileName(null);
        // A new map on each call discards the previous device's panels; a duplicate name keeps the
        // last panel created for it.
        featurePanelList = new HashMap<>();
        FeaturePanel featurePanel = null;
        
        for (String fName : featureControl.getFeatureControlProperties(devName).getFeatureNames()) {
            IFFeatureControl.IFFeatureDef featureDef = featureControl.getFeatureControlIF(devName).getIFFeature(fName);
            featurePanel = new FeaturePanel(iRADFrame, featureDef);
            featurePanelList.put(fName, featurePanel);
        }
        
        // Both feature combos get the same names; the click and hover handlers search the
        // jCBFunctions model.
        jCoBFeatures.removeAllItems();
        jCoBFeatures.setModel(new javax.swing.DefaultComboBoxModel<>(featureControl.getFeatureControlProperties(devName).getFeatureNames()));
        jCBFunctions.setModel(new javax.swing.DefaultComboBoxModel<>(featureControl.getFeatureControlProperties(devName).getFeatureNames()));
        // Needs at least one feature name, because JComboBox rejects index 0 on an empty model;
        // makeDiagramView reads this selection.
        jCoBFeatures.setSelectedIndex(0);
    }
      
    /**
     * Dispatches on the selected view label, matching by substring, then validates and repaints
     * both jPView and this panel.
     */
    private void CoBDiagramViewSelectStateChanged(java.awt.event.ItemEvent evt) {    

        // With nothing selected, the current view is left as it is.
        if (jCoBDiagramViewSelect.getSelectedItem() == null) {
            return;
        }

        if (jCoBDiagramViewSelect.getSelectedItem().toString().contains(str_Block_Diagram_View)) {
            // Before init is completed, only the init panel is refreshed, so the init view stays
            // on screen.
            if (isInitCompleted) {
                jPView.removeAll();
                makeDiagramView();
            } else {
                makeInitDiagramView(true);
            }
        } else if (jCoBDiagramViewSelect.getSelectedItem().toString().contains(str_Feature_List_View)) {
            jPView.removeAll();
            makeFeatureListView();

        } else if (jCoBDiagramViewSelect.getSelectedItem().toString().contains(str_Command_List_View)) {
            jPView.removeAll();
            makeCommandListView();

        }
        jPView.validate();
        jPView.repaint();

        validate();
        repaint();
    }

    /**
     * Choices in the view selector rebuild the view through the shared dispatcher.
     */
    private void jCoBDiagramViewSelectActionPerformed(java.awt.event.ActionEvent evt) {
        CoBDiagramViewSelectStateChanged(null);
    }

    /**
     * Converts the click to fractions of the label size and asks the device which feature covers
     * that point; x = 150 on a 600-pixel-wide label gives 0.25. Only names present in jCBFunctions
     * are selected, and the handler is then called directly, subject to the init gate in
     * jCBFunctionsActionPerformed.
     */
    private void jLBlockDiagramImageMouseClicked(java.awt.event.MouseEvent evt) {
        int x = evt.getX();
        int y = evt.getY();
        int xLen = jLBlockDiagramImage.getWidth();
        int yLen = jLBlockDiagramImage.getHeight();
        double xRatio = (double) x / xLen;
        double yRatio = (double) y / yLen;
        if (featureControl == null || devName == null) {
            return;
        }
        String fName = featureControl.getFeatureControlIF(devName).getFeatureNameUsingRatios(xRatio, yRatio);
        if (fName != null) {
            if (((javax.swing.DefaultComboBoxModel) jCBFunctions.getModel()).getIndexOf(fName) != -1) {
                jCBFunctions.setSelectedItem(fName);
                jCBFunctionsActionPerformed(null);
            }
        }
    }

    /**
     * Shows the panel for the name chosen in jCBFunctions and highlights the feature label.
     * jCoBFeatures is set to the same name before updateView, because the diagram rebuild reads
     * jCoBFeatures to pick its panel; reversing the order would show the previous feature.
     */
    public void CBFunctionsStateChanged(java.awt.event.ItemEvent evt) {

        if (jCBFunctions.getSelectedItem() == null) {
            return;
        }
        String funcName = jCBFunctions.getSelectedItem().toString();
        FeaturePanel fPanel = featurePanelList.get(funcName);
        if (fPanel != null) {
            fPanel.updateView(true);
            fPanel.validate();
            fPanel.repaint();

            jSPFunctionConfiguration.setViewportView(fPanel);
            jSPFunctionConfiguration.getViewport().setViewPosition(new Point(0, 0));
            jLCommandList.setForeground(Color.BLACK);
            jLFeatureList.setForeground(selectedColor);

            jCoBFeatures.setSelectedItem(funcName);
            updateView();
            jSPFunctionConfiguration.setVisible(true);
            jSPFunctionConfiguration.validate();
            jSPFunctionConfiguration.repaint();
            validate();
            repaint();
        }
    }

    /**
     * Uses the same ratio lookup as the click handler to show a tooltip over selectable features,
     * and clears the tooltip elsewhere so no stale name stays visible.
     */
    private void jLBlockDiagramImageMouseMoved(java.awt.event.MouseEvent evt) {
        int x = evt.getX();
        int y = evt.getY();
        int xLen = jLBlockDiagramImage.getWidth();
        int yLen = jLBlockDiagramImage.getHeight();
        double xRatio = (double) x / xLen;
        double yRatio = (double) y / yLen;
        
        if (featureControl == null || devName == null) {
            return;
        }
        
        String fName = featureControl.getFeatureControlIF(devName).getFeatureNameUsingRatios(xRatio, yRatio);
        if (fName != null && ((javax.swing.DefaultComboBoxModel) jCBFunctions.getModel()).getIndexOf(fName) != -1) {
            jLBlockDiagramImage.setToolTipText("Please click to configure the feature for " + fName + "\n");
        } else {
            jLBlockDiagramImage.setToolTipText("");
        }
    }

    /**
     * Stretches the icon to about 99% of the scroll pane size plus one pixel, dropping the aspect
     * ratio set when the image was loaded. For a 500x400 pane this gives 495+1 = 496 and 396+1 =
     * 397, and a zero-sized pane still gives 1x1, which getScaledInstance accepts. It returns at
     * once in the list views.
     */
    private void jSPBlockDiagramImageComponentResized(java.awt.event.ComponentEvent evt) {

        if (!jCoBDiagramViewSelect.getSelectedItem().toString().contains(str_Block_Diagram_View)) {
            return;
        }
        int x = jSPBlockDiagramImage.getSize().width;
        int y = jSPBlockDiagramImage.getSize().height;
        int img_width = (int) (x * 0.99) + 1;
        int img_height = (int) (y * 0.99) + 1;
        jLBlockDiagramImage.setSize(img_width, img_height);
        if (block_diagram_image != null) {
            jLBlockDiagramImage.setIcon(new ImageIcon(block_diagram_image.getScaledInstance(img_width, img_height, Image.SCALE_SMOOTH)));
        }
    }

    /**
     * Command counterpart of CBFunctionsStateChanged: shows the chosen command panel and
     * highlights the command label. A name with no entry in commandPanelList leaves the view
     * unchanged.
     */
    private void CoBCommandListStateChanged(java.awt.event.ItemEvent evt) {

        if (jCoBCommandList.getSelectedItem() == null) {
            return;
        }

        String funcName = jCoBCommandList.getSelectedItem().toString();
        FeaturePanel fPanel = commandPanelList.get(funcName);
        if (fPanel == null) {
            return;
        }
        fPanel.updateView(true);

        fPanel.validate();
        fPanel.repaint();

        jSPFunctionConfiguration.setViewportView(fPanel);
        jSPFunctionConfiguration.getViewport().setViewPosition(new Point(0, 0));

        jLCommandList.setForeground(selectedColor);
        jLFeatureList.setForeground(Color.BLACK);

        updateView();
        jSPFunctionConfiguration.setVisible(true);
        jSPFunctionConfiguration.validate();
        jSPFunctionConfiguration.repaint();
        validate();
        repaint();
    }

    private void jCoBDiagramViewSelectItemStateChanged(java.awt.event.ItemEvent evt) {
    }

    /**
     * Toggles help by reading the button's own text: the ON label shows the help pane under the
     * diagram with the divider at 70%, and the OFF label removes it. Text matching neither
     * constant, such as the designer's initial label, changes nothing, so callers set the text
     * before calling.
     */
    private void jBHelpSwitchActionPerformed(java.awt.event.ActionEvent evt) {

        if (jBHelpSwitch.getText().equals(str_Help_ON)) {
            jBHelpSwitch.setText(str_Help_OFF);
            jTextPHelpDisplay.setVisible(true);
            jSplitPHelp.setBottomComponent(jTextPHelpDisplay);
            jSplitPHelp.setDividerLocation(0.7);
        } else if (jBHelpSwitch.getText().equals(str_Help_OFF)) {
            jBHelpSwitch.setText(str_Help_ON);
            jTextPHelpDisplay.setVisible(false);
            jSplitPHelp.setBottomComponent(null);
        }
    }

    /**
     * Ignores function choices while init is pending, so the init panel stays in the configuration
     * pane.
     */
    private void jCBFunctionsActionPerformed(java.awt.event.ActionEvent evt) {
        if (isInitCompleted) {
            CBFunctionsStateChanged(null);
        }
    }

    private void jCBFunctionsMouseReleased(java.awt.event.MouseEvent evt) {
    }

    private void jCBFunctionsItemStateChanged(java.awt.event.ItemEvent evt) {
    }

    /**
     * Applies the same init gate to the command combo.
     */
    private void jCoBCommandListActionPerformed(java.awt.event.ActionEvent evt) {
        if(isInitCompleted)
            CoBCommandListStateChanged(null);
    }

    private void jCoBCommandListMouseReleased(java.awt.event.MouseEvent evt) {
    }

    private void jCoBCommandListItemStateChanged(java.awt.event.ItemEvent evt) {
    }

    /**
     * Opens the menu at a fixed offset of (20, 40) inside the title bar.
     */
    private void jBSelectFunctionsActionPerformed(java.awt.event.ActionEvent evt) {
        if (functionPopupMenu != null) {
            functionPopupMenu.show(jPTitles, 20, 40);
        }
    }

    /**
     * Shows the panel for the name selected in jCoBFeatures without rebuilding jPView; an unknown
     * name leaves the current panel in place.
     */
    private void jCoBFeaturesActionPerformed(java.awt.event.ActionEvent evt) {
        
        if (jCoBFeatures.getSelectedItem() == null) {
            return;
        }
        
        String funcName = jCoBFeatures.getSelectedItem().toString();
        FeaturePanel fPanel = featurePanelList.get(funcName);
        if (fPanel != null) {
            fPanel.getIFFeatureDef().setIsOnGUIUpdate(true);
            fPanel.updateView(true);
            fPanel.getIFFeatureDef().setIsOnGUIUpdate(false);
            fPanel.repaint();
            fPanel.validate();

            jSPFunctionConfiguration.setViewportView(fPanel);
            jSPFunctionConfiguration.getViewport().setViewPosition(new Point(0, 0));
            jLCommandList.setForeground(selectedColor);
            jLFeatureList.setForeground(Color.BLACK);
            jSPFunctionConfiguration.setVisible(true);
            jSPFunctionConfiguration.validate();
            jSPFunctionConfiguration.repaint();
            repaint();
            validate();
        }
    }


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jBHelpSwitch;
    private javax.swing.JButton jBSelectFunctions;
    private javax.swing.JComboBox<String> jCBFunctions;
    private javax.swing.JComboBox<String> jCoBCommandList;
    private javax.swing.JComboBox<String> jCoBDiagramViewSelect;
    private javax.swing.JComboBox<String> jCoBFeatures;
    /**
     * Label carrying the diagram icon; its size is the denominator for the click and hover ratios.
     */
    private javax.swing.JLabel jLBlockDiagramImage;
    private javax.swing.JLabel jLCommandList;
    private javax.swing.JLabel jLFeatureList;
    private javax.swing.JPanel jPTitles;
    /**
     * Container that is emptied and refilled on every view change.
     */
    private javax.swing.JPanel jPView;
    private javax.swing.JScrollPane jSPBlockDiagramImage;
    private javax.swing.JSplitPane jSPDiagramView;
    /**
     * Scroll pane whose viewport holds the FeaturePanel currently shown.
     */
    private javax.swing.JScrollPane jSPFunctionConfiguration;
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * Splits the diagram image from the help text; it is hidden when there is no diagram file.
     */
    private javax.swing.JSplitPane jSplitPHelp;
    private javax.swing.JSplitPane jSplitPane2;
    private javax.swing.JTextField jTFSelectedFunction;
    private javax.swing.JTextPane jTextPHelpDisplay;
    // End of variables declaration//GEN-END:variables
}
