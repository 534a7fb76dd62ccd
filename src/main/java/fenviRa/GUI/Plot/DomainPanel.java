/*
 * Hosts the chart plots for one display type (time, Fourier, IDNL or bit plot), with a performance
 * pane and an information pane beside them. The constructor builds the widgets, creates the
 * plotWins array (two plots per channel for IDNL, one otherwise) and one SelectPanel per visible
 * window-count button, then lays out the first grid. Refreshes go through updateAll. It first
 * calls displayData, which pulls new samples from each selected channel's ChannelData through the
 * MonitorPanel, plots them, chooses and highlights the active window and rebuilds the grid. It
 * then calls displayChanStatsAndInfo, which fills the two side panes from the active channel.
 * activeChartWindow, channelsSelectIdx and isOverlapActive are shared by the zoom, overlap,
 * undock, combine and bit-plot handlers, so those handlers act on whatever the last refresh or
 * click left there.
 */
package fenviRa.GUI.Plot;

import PeldaLor.Common.Enums;
import PeldaLor.Message.ParameterMessage;

import fenviRa.CommonDefs;
import fenviRa.DataProcessing.FourierTransform;
import fenviRa.GUI.GUIParameters;
import fenviRa.GUI.MonitorPanel;
import fenviRa.Util;
import fenviRa.devices.GUICommonStrings;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

import org.jfree.chart.ChartPanel;

/**
 * Home of all plots 
 */
public class DomainPanel extends javax.swing.JPanel {

    /**
     * Upper bound on plot windows: the constructor clamps maxNumWindows to this, and the combine
     * handler compares it with a combined panel's plot count before adding another plot.
     */
    protected int MAX_PLOT_WINDOWS = 16;  
    
    /**
     * Number of window-count buttons; only the eight-window case gives every one of them a
     * SelectPanel.
     */
    int MAX_SEL_BUTTONS = 6;  
    /**
     * Maps a button index to the number of windows that button shows, for example index 4 (the "6"
     * button) gives 6. The same index also selects the entry in displayList and chanSelects, so
     * all three arrays must keep this order.
     */
    int[] button2WinsMap =  {1,2,3,4,6,8};  
    
    /**
     * Plot windows per channel: 2 for IDNL (INL at even index, DNL at the next odd index), 1
     * otherwise. Dividing a window index by it gives the channel, so window 5 with two plots per
     * channel is channel 2.
     */
    int plotsPerChannel = 1;
    
    /**
     * Window-count buttons, in the same order as button2WinsMap; the selected button is painted
     * cyan.
     */
    JButton[] displayList;

    /**
     * The unclamped window count passed to the constructor. copyChanSettings only copies between
     * panels with equal values, and the FFT window handler visits channels 0 to this minus one.
     */
    protected int maxWinCount;
    /**
     * Most checks compare this case-insensitively, but the switch statements in displayData and
     * displayChanStatsAndInfo need the exact case "Time", "Fourier" or "IDNL".
     */
    protected String type;//Time, Fourier, IDNL or bit plot
    protected String device;
    /**
     * One ChartPlot per window index; the constructor fills every slot, with numPlotWins times
     * plotsPerChannel entries in all.
     */
    ChartPlot[] plotWins;
    /**
     * Created only for the Time and Fourier types; it stays null for IDNL and bit plots.
     */
    protected OverlapChartPlot overlapWin = null; 
    // indicate which window (in plotWins) is active
    // when not overlap, active window is also updated with selectChan
    // when overlap, selectChan is ignored
    int activeChartWindow;
    /**
     * One channel selector per visible window-count button, indexed by channelsSelectIdx; the
     * selected one's active list gives the channel numbers to draw.
     */
    SelectPanel[] chanSelects;
    /**
     * Index of the selected window-count button; it indexes displayList, button2WinsMap and
     * chanSelects together.
     */
    int channelsSelectIdx;
    /**
     * Source of each channel's ChannelData, the channel enable flags, the plot settings and the
     * GUI parameters.
     */
    MonitorPanel iRad;
    JFrame parentFrame;
    GUIParameters guiParameters = null;
    PlotSettings plotSettings;

    /**
     * Toggled by overlapActionPerformed. While true, the grid shows only overlapWin, and resetZoom
     * works on the combined bounds.
     */
    boolean isOverlapActive = false;
    /**
     * Saved at construction, before the button is ever painted cyan, so leaving overlap mode can
     * restore the original color.
     */
    Color prevJBOverlapColor;
    // Set while displayData rebuilds the overlap channel combo box, so its events are ignored.
    boolean isOverlapChanRefilling = false;
    
    Toolkit kit = Toolkit.getDefaultToolkit();
    Image RenesasIcon = kit.getImage(CommonDefs.RenesasLogoFileDir); 

    /**
     currently selected ChannelData
     */
    public ChannelData getActiveChannelData() {
        ChannelData chData = null;
        // The active window divided by plots per channel gives the channel. Java division
        // truncates toward zero, so -1 (no active window) gives -1 with one plot per channel but 0
        // with two.
        int chan2Display = activeChartWindow / plotsPerChannel;
        if (chan2Display >= 0) {
            // Only a non-negative channel number is looked up; otherwise null is returned.
            chData = iRad.getChannelData(chan2Display);
        }
        return chData;
    }

    /**
     On the SelectPanel (selecting channels to be plotted on the monitor) enable and write the device name for the channel  
     */
    public int setSelectPanelChan(String des, int chID) {
        // Writes the name into every selector, so the channel is named whichever window-count
        // button is chosen later. Before the selectors exist this does nothing; it always returns
        // NORMAL.
        if (chanSelects != null) {
            for (int ii = 0; ii < chanSelects.length; ii++) {
                chanSelects[ii].setChanDes(des, chID);
                chanSelects[ii].repaint();
            }
        }
        return CommonDefs.RETURN_VALUE.NORMAL;
    }

    /**
     Remove on the SelectPanel name and disable the channel
     */
    public int removeSelectPanelChan(String des) {
        // Removes the name from every selector so none of them still offers the channel; it always
        // returns NORMAL.
        if (chanSelects != null) {
            for (int ii = 0; ii < chanSelects.length; ii++) {
                chanSelects[ii].removeChanDes(des);
                chanSelects[ii].repaint();
            }
        }
        return CommonDefs.RETURN_VALUE.NORMAL;
    }

    /**
     get the plot settings
     */
    public PlotSettings getPlotSettings() {
        return plotSettings;
    }

    /**
     update all plots, statistics and info  
     */
    public void updateAll() {
        // displayData runs first because it can change activeChartWindow, which
        // displayChanStatsAndInfo then reads to choose the channel for the side panes.
        displayData();
        displayChanStatsAndInfo();
        // validate lays out the components that were just added or removed before repaint draws
        // them.
        validate();
        repaint();
    }

    /**
     Propogate the y axis zoom to all plots
     */
    public int setZoomRange4All(int startCh, double yS, double yE) {
        // Copies the y range to every window except startCh, the one that started the zoom. Each
        // target's change-for-all flag is off only while its zoom is set, and it is set back to
        // true afterwards, so every window ends with the flag on. Always returns NORMAL.
        if (plotWins != null) {
            for (int i = 0; i < plotWins.length; i++) {
                if (i == startCh) {
                    continue;
                }
                if (plotWins[i] != null) {
                    plotWins[i].setChange4All(false);
                    plotWins[i].setZoomRange(yS, yE);
                    plotWins[i].setChange4All(true);
                    plotWins[i].getChartPanel().repaint();
                }
            }
        }
        return CommonDefs.RETURN_VALUE.NORMAL;
    }

    /**
     Propogate the x axis domain zoom to all plots
     */
    public int setZoomDomain4All(int startCh, double xS, double xE) {
        // Same pattern as the range version, applied to the x domain; startCh is skipped and each
        // target's flag is turned back on after its zoom.
        if (plotWins != null) {
            for (int i = 0; i < plotWins.length; i++) {
                if (i == startCh) {
                    continue;
                }
                if (plotWins[i] != null) {
                    plotWins[i].setChange4All(false);
                    plotWins[i].setZoomDomain(xS, xE);
                    plotWins[i].setChange4All(true);
                    plotWins[i].getChartPanel().repaint();
                }
            }
        }
        return CommonDefs.RETURN_VALUE.NORMAL;
    }

    /**
     set the plot window size and reset zoom
     */
    public void resetPlotWinWidth(int wid) {
        // Gives every plot the new x maximum first, then resets both axes so the view matches the
        // new width at once.
        if (plotWins != null) {
            for (int i = 0; i < plotWins.length; i++) {
                if (plotWins[i] != null) {
                    plotWins[i].setXMax(wid);
                    plotWins[i].resetZoom(true, true);
                }
            }
        }
    }

    /**
     Resets all plots
     */
    public void restartPlots() {
        // Copies the MonitorPanel's enable flags into every selector first, so channel choices
        // match the device before the plots restart.
        boolean[] chEn = iRad.getChanEnable();
        if (chEn != null && chanSelects != null) {
            for (int ii = 0; ii < chanSelects.length; ii++) {
                chanSelects[ii].setChannelEnable(chEn);
            }
        }
        if (plotWins != null) {
            for (int i = 0; i < plotWins.length; i++) {
                if (plotWins[i] != null) {
                    // The change-for-all flag is held off around each restart and turned back on
                    // after it.
                    plotWins[i].setChange4All(false);
                    plotWins[i].restartPlot();
                    plotWins[i].setChange4All(true);
                    plotWins[i].getChartPanel().repaint();
                }
            }
        }
    }

    /**
     Reset plots according to zoom 
     */
    public int resetZoom(boolean isDomainToAll, boolean isRangeToAll) {
        // Outside overlap mode, the active window always resets both axes, and the other windows
        // get the caller's flags. The "Reset Selected" button passes (false, false) and "Reset
        // All" passes (true, true).
        if (isOverlapActive != true) {
            if (plotWins != null) {
                for (int i = 0; i < plotWins.length; i++) {
                    // Slots are null-checked even though the constructor fills them all.
                    if (plotWins[i] != null) {
                        plotWins[i].setChange4All(false);
                        if (i == activeChartWindow) {
                            plotWins[i].resetZoom(true, true);
                        } else {
                            plotWins[i].resetZoom(isDomainToAll, isRangeToAll);
                        }
                        plotWins[i].setChange4All(true);
                        plotWins[i].getChartPanel().repaint();
                    }
                }
            }
        } else {
            // Overlap mode: the overlap chart is reset to the union of the listed channels'
            // bounds. The maximums start at -MAX_VALUE and the minimums at +MAX_VALUE, so the
            // first channel counted sets all four values.
            if (overlapWin != null) {
                double xmax = -Double.MAX_VALUE;
                double xmin = Double.MAX_VALUE;
                double ymax = xmax;
                double ymin = xmin;
                
                // In overlap mode a channel number indexes plotWins directly, because the Time and
                // Fourier types have one plot per channel.
                int[] chanList = chanSelects[channelsSelectIdx].getActiveList();

                for (int i = 0; i < chanList.length; i++) {
                    // Channel numbers outside plotWins are skipped instead of indexed.
                    if (chanList[i] < 0 || chanList[i] >= plotWins.length) {
                        continue;
                    }
                    
                    if (this.type.equalsIgnoreCase("IDNL")) {
                        continue;
                    }
                    // Widens the running maximum x. For example, channels with x maxima 1000 and
                    // 2048 leave 2048.
                    if (xmax < plotWins[chanList[i]].getXMax()) {
                        xmax = plotWins[chanList[i]].getXMax();
                    }
                    if (xmin > plotWins[chanList[i]].getXMin()) {
                        xmin = plotWins[chanList[i]].getXMin();
                    }

                    if (ymax < plotWins[chanList[i]].getYMax()) {
                        ymax = plotWins[chanList[i]].getYMax();
                    }
                    if (ymin > plotWins[chanList[i]].getYMin()) {
                        ymin = plotWins[chanList[i]].getYMin();
                    }
                }
                // setRange takes maxima before minima. If no channel was counted, the start values
                // are passed unchanged.
                overlapWin.setRange(xmax, xmin, ymax, ymin);
                overlapWin.resetZoom(true, true);
                overlapWin.getChartPanel().repaint();
            }
        }
        return CommonDefs.RETURN_VALUE.NORMAL;
    }

    /**
     Reset just the y axis zoom
     */
    public int resetZoomRange(boolean isToAll) {
        if (plotWins != null) {
            // Without isToAll, only the active window is reset. The bounds check is needed because
            // activeChartWindow can be -1 before any window is picked.
            if (isToAll != true) {
                if (activeChartWindow >= 0 && activeChartWindow < plotWins.length) {
                    if (plotWins[activeChartWindow] != null) {
                        plotWins[activeChartWindow].resetZoomRange();
                        plotWins[activeChartWindow].getChartPanel().repaint();
                    }
                }
            } else {
                // With isToAll, every window's range is reset, and its change-for-all flag is
                // turned back on after each reset.
                for (int i = 0; i < plotWins.length; i++) {
                    if (plotWins[i] != null) {
                        plotWins[i].setChange4All(false);
                        plotWins[i].resetZoomRange();
                        plotWins[i].setChange4All(true);
                        plotWins[i].getChartPanel().repaint();
                    }
                }
            }
        }
        return CommonDefs.RETURN_VALUE.NORMAL;
    }

    /**
     Reset just the x axis zoom
     */
    public int resetZoomDomain(boolean isToAll) {
        if (plotWins != null) {
            // Active-window-only reset of the x domain, bounds-checked for the -1 case.
            if (isToAll != true) {
                if (activeChartWindow >= 0 && activeChartWindow < plotWins.length) {
                    if (plotWins[activeChartWindow] != null) {
                        plotWins[activeChartWindow].resetZoomDomain();
                        plotWins[activeChartWindow].getChartPanel().repaint();
                    }
                }
            } else {
                // Resets every window's domain, with the change-for-all flag off only during each
                // call.
                for (int i = 0; i < plotWins.length; i++) {
                    if (plotWins[i] != null) {
                        plotWins[i].setChange4All(false);
                        plotWins[i].resetZoomDomain();
                        plotWins[i].setChange4All(true);
                        plotWins[i].getChartPanel().repaint();
                    }
                }
            }
        }
        return CommonDefs.RETURN_VALUE.NORMAL;
    }

    /**
     Copy the channel settings of another DomainPanel into this one
     */
    public int copyChanSettings(DomainPanel sPanel) {
        // Fails with LOGICAL_FAIL for a null source or a different window count, because the
        // button set and selector array depend on that count.
        if (sPanel == null || sPanel.getMaxWinCount() != maxWinCount) {
            return CommonDefs.RETURN_VALUE.LOGICAL_FAIL;
        }

        // switch button selection
        // selection: channelsSelectIdx
        int winIdx = sPanel.getSelectIndex();
        // Swaps the highlight: the old button takes the background of the source's button (an
        // unselected color), then the source's button is painted cyan.
        if (channelsSelectIdx != winIdx) {
            displayList[channelsSelectIdx].setBackground(displayList[winIdx].getBackground());
            displayList[winIdx].setBackground(Color.cyan);
        }
        channelsSelectIdx = winIdx;

        // copy channel selections
        SelectPanel[] sChanSelects = sPanel.getChanSelects();
        // Walks this panel's selectors and reads the source's at the same index; the equal
        // window-count check above means both arrays have the same length. Empty source slots are
        // skipped.
        for (int i = 0; i < chanSelects.length; i++) {
            if (sChanSelects[i] == null) {
                continue;
            }

            // Copies the active channel list; the grid is not rebuilt here, so the caller has to
            // refresh.
            chanSelects[i].setActiveList(sChanSelects[i].getActiveList());
        }

        // copy the active chart window
        activeChartWindow = sPanel.getActiveChartWindow();

        return CommonDefs.RETURN_VALUE.NORMAL;
    }

    /**
     Set which chart window is active on the plot displays., 
     When not overlap, active window is also updated with selectChan
     When overlap, selectChan is ignored
     */
    public int setActiveChartWindow(int chWin) {
        // Stored without a range check; the methods that read it either check bounds or treat a
        // negative value as no active window.
        activeChartWindow = chWin;
        return CommonDefs.RETURN_VALUE.NORMAL;
    }

    /**
     get active chart display window on monitor 
     */
    public int getActiveChartWindow() {
        // Returns a plot window index, not a channel number; divide by plotsPerChannel to get the
        // channel.
        return activeChartWindow;
    }

    /**
     @return max number of allowable windows to display 
     */
    public int getMaxWinCount() {
        // Returns the value passed to the constructor, before clamping.
        return maxWinCount;
    }

    /**
     @return the SelectPanel 
     */
    public SelectPanel[] getChanSelects() {
        // Returns the live array, so the caller sees and changes this panel's selectors.
        return chanSelects;
    }

    /**
     @return the index of the active select panel button
     */
    public int getSelectIndex() {
        // Index into displayList, button2WinsMap and chanSelects.
        return channelsSelectIdx;
    }

    /**
     sets the active select panel
     @param idx index of data selection 
     */
    public int setSelectIndex(int idx) {
        // Unlike updateSelectChan, this does not move the cyan highlight between buttons.
        channelsSelectIdx = idx;
        return CommonDefs.RETURN_VALUE.NORMAL;
    }

    /**
     * Draw the selected windows. 
     * Create layout based on the number of windows and then add the channel's
     * graph component
     * Uses the plotWins from DomainPanel "chart" from ChannelData 
     * Uses chanSelects to decide which is selected  
     */
    public void makingPlotWindows() {
        int col;
        int row;
        
        int numWins = 0;
        // The grid size is the chosen button's count times plots per channel. For example, IDNL
        // with the "1" button gives 1 x 2 = 2 windows.
        numWins = button2WinsMap[channelsSelectIdx];
        numWins *= plotsPerChannel;
        // In overlap mode every channel shares one chart, so the grid has one cell.
        if (isOverlapActive == true) {
            numWins = 1;
        }

        // Cleared before any check, so each early return below leaves the plot area empty.
        jPPlot.removeAll();

        // Picks rows and columns for the window count; 5 and 7 use the 6 and 8 shapes. Any count
        // outside 1 to 8 returns with an empty area, for example IDNL with a 6-window selection
        // gives 12.
        switch (numWins) {
            case 1:
                col = 1;
                row = 1;
                break;
            case 2:
                col = 1;
                row = 2;
                break;
            case 3:
                col = 1;
                row = 3;
                break;
            case 4:
                col = 2;
                row = 2;
                break;
            case 5:
            case 6:
                col = 2;
                row = 3;
                break;
            case 7:
            case 8:
                col = 2;
                row = 4;
                break;
            default:
                return;
            
        }
        // GridLayout takes rows first, so 4 windows give 2 rows by 2 columns.
        GridLayout layout = new GridLayout(row, col);
        int[] chanList = chanSelects[channelsSelectIdx].getActiveList();
        // Outside overlap mode, at least one and at most numWins channels must be listed,
        // otherwise nothing is drawn.
        if (isOverlapActive != true
                && (chanList == null || chanList.length > numWins || chanList.length <= 0)) {
            return;
        }
        
        jPPlot.setLayout(layout);
        if (isOverlapActive == true) {
            // Only the shared overlap chart is added; the per-channel charts stay out of the grid.
            ChartPanel cPn = overlapWin.getChartPanel();
            jPPlot.add(cPn);
        } else {
            for (int i = 0; i < chanList.length; i++) {
                // A channel number outside plotWins is skipped instead of indexed.
                if (chanList[i] < 0 || chanList[i] >= plotWins.length) {
                    continue;
                }

                // IDNL adds the INL chart at channel x 2 and the DNL chart at the next index,
                // numbered by position in the list. A list of {3} adds plotWins[6] and plotWins[7]
                // as windows 0 and 1.
                if (type.equalsIgnoreCase("IDNL") == true) {
                    plotWins[chanList[i] * plotsPerChannel].setWindowNumber(i * 2);
                    ChartPanel cPn = plotWins[chanList[i] * plotsPerChannel].getChartPanel();
                    if (cPn != null) {
                        jPPlot.add(cPn);
                    }
                    plotWins[(chanList[i] * plotsPerChannel) + 1].setWindowNumber((i * 2) + 1);
                    cPn = plotWins[(chanList[i] * plotsPerChannel) + 1].getChartPanel();
                    if (cPn != null) {
                        jPPlot.add(cPn);
                    }
                } else {
                    // Other types have one plot per channel, so the channel number is the window
                    // index.
                    ChartPanel cPn = plotWins[chanList[i]].getChartPanel();
                    if (cPn != null) {
                        jPPlot.add(cPn);
                    }
                }
            }
        }
        // Only repaints; displayData validates and repaints jPPlot after calling this.
        repaint();
    }

    /**
     * Labels built by the last displayStats call, indexed [signal][stat], so updateStats can
     * change their text in place without rebuilding the pane.
     */
    JLabel[] currTimeLabelNames = null;
    JLabel[][] currTimeStatNameLabels = null;
    JLabel[][] currTimeStatValueLabels = null;
    JLabel[][] currTimeStatUnitLabels = null;

    /**
     Updates the time related statistics on all active channels. 
     @param cStatePanel - the scrolled plane display 
     @param sigNames - the signal names in String format
     @param names - the parameter names
     @param values - updated values propagated to the proper label
     @param units - the units for each of the measured parameters
     @return SUCCESS/FAILURE 
     */
    protected Enums.eStatus updateStats(
            JPanel cStatePanel,
            String[] sigNames,
            String[][] names,
            String[][] values,
            String[][] units) {
        // Changes only the text of the value labels; the name and unit labels stay as displayStats
        // built them.
        Enums.eStatus es = Enums.eStatus.SUCCESS;

        // Fails before any label exists, because displayStats has not yet run to build
        // currTimeStatValueLabels.
        if (cStatePanel == null
                || sigNames == null
                || names == null
                || values == null
                || units == null
                || currTimeStatValueLabels == null) {
            return es = Enums.eStatus.FAILURE;
        }

        // Fewer label rows than signals means the pane was built for a smaller set, so it fails
        // rather than index past the end.
        if (currTimeStatValueLabels.length < sigNames.length) {
            return es = Enums.eStatus.FAILURE;
        }

        for (int ii = 0; ii < sigNames.length; ii++) {
            // Skips null or empty signals, as displayStats does, so the indexes stay matched with
            // the rows it built.
            if (sigNames[ii] == null || sigNames[ii].isEmpty()) {
                continue;
            }

            int numEle = names[ii].length;
            for (int i = 0; i < numEle; i++) {
                // Applies the same time-performance filter as displayStats, so only the stats that
                // got labels are looked up.
                if (iRad.getGUIParameters().getTimePerfParaList().contains(names[ii][i]) == false) {
                    continue;
                }

                // A missing label marks the result FAILURE with a message, but the loop keeps
                // going, so the other labels are still updated.
                if (currTimeStatValueLabels[ii] == null
                        || currTimeStatValueLabels[ii].length <= i
                        || currTimeStatValueLabels[ii][i] == null) {
                    es = Enums.eStatus.FAILURE;
                    es.SetResult("Un-expected mis-match in update stats!");
                    continue;
                }

                currTimeStatValueLabels[ii][i].setText(values[ii][i]);
            }
        }
        return es;

    }

    /**
     * displays the time related statistics on all active channels.
     *
     * @param cStatePanel - the scrolled plane display 
     * @param sigNames    - names of signals to report stats
     * @param names       - time related parameter names
     * @param values      - the values to display
     * @param units       - the units for the values to display
     */
    protected boolean displayStats(
            JPanel cStatePanel,
            String[] sigNames,
            String[][] names,
            String[][] values,
            String[][] units) {

        if ((sigNames == null)
                || (names == null)
                || (values == null)
                || (units == null)) {
            // A null input array leaves the pane as it was and returns false.
            return false;
        }

        // Clears the pane and replaces its layout; the label caches below are replaced too, so
        // labels from an earlier build are no longer updated.
        cStatePanel.removeAll();

        GridBagLayout gL = new GridBagLayout();
        cStatePanel.setLayout(gL);
        cStatePanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);

        // layout the grid
        GridBagConstraints gBC = new GridBagConstraints();
        gBC.fill = GridBagConstraints.NONE;
        gBC.ipadx = 0;

        Font font = new Font("Courier", Font.PLAIN, 12);

        // Sized from the inputs. Rows for skipped signals stay null, and updateStats treats a null
        // row as a mismatch.
        currTimeLabelNames = new JLabel[sigNames.length];
        currTimeStatNameLabels = new JLabel[names.length][];
        currTimeStatValueLabels = new JLabel[values.length][];
        currTimeStatUnitLabels = new JLabel[units.length][];

        // Grid row counter: one row for each signal's name, then one row for each stat shown under
        // it.
        int yLoc = 0;
        for (int ii = 0; ii < sigNames.length; ii++) {
            if (sigNames[ii] == null) {
                continue;
            }

            if (sigNames[ii].isEmpty()) {
                continue;
            }

            // Signal name in column 0, aligned to the line start, on its own row.
            JLabel sigLabel = new JLabel(sigNames[ii]);
            currTimeLabelNames[ii] = sigLabel;
            gBC.gridx = 0;
            gBC.gridy = yLoc++;
            gBC.weightx = 0.4;
            gBC.anchor = GridBagConstraints.LINE_START;
            cStatePanel.add(sigLabel, gBC);

            int numEle = names[ii].length;
            JLabel[] statLabels = new JLabel[numEle];
            JLabel[] statLabelsValues = new JLabel[numEle];
            JLabel[] statUnits = new JLabel[numEle];

            // Full-length rows per signal, so a stat's column index matches its index in names;
            // filtered-out stats leave null slots.
            currTimeStatNameLabels[ii] = new JLabel[numEle];
            currTimeStatValueLabels[ii] = new JLabel[numEle];
            currTimeStatUnitLabels[ii] = new JLabel[numEle];

            for (int i = 0; i < numEle; i++) {
                // Only stats listed in the GUI parameters' time-performance list get a row.
                if (iRad.getGUIParameters().getTimePerfParaList().contains(names[ii][i]) == false) {
                    continue;
                }

                statLabels[i] = new JLabel(names[ii][i]);
                currTimeStatNameLabels[ii][i] = statLabels[i];
                statLabels[i].setFont(font);

                // Values are right-aligned in a fixed-width font, so the digits line up down the
                // column.
                statLabelsValues[i] = new JLabel(values[ii][i]);
                currTimeStatValueLabels[ii][i] = statLabelsValues[i];
                statLabelsValues[i].setHorizontalAlignment(JLabel.RIGHT);
                statLabelsValues[i].setFont(font);

                // The leading space keeps the unit from touching its right-aligned value.
                statUnits[i] = new JLabel(String.format(" %s", units[ii][i]));
                currTimeStatUnitLabels[ii][i] = statUnits[i];
                statUnits[i].setHorizontalAlignment(JLabel.LEFT);
                statUnits[i].setFont(font);

                // Each stat takes one row: name in column 0, value in column 1 and unit in column
                // 2. The weights 0.4, 0.53 and 0.07 split the extra width among the columns.
                gBC.gridx = 0;
                gBC.gridy = yLoc++;
                gBC.weightx = 0.4;
                gBC.anchor = GridBagConstraints.LINE_START;
                cStatePanel.add(statLabels[i], gBC);

                gBC.gridx = 1;
                gBC.weightx = 0.53;
                gBC.anchor = GridBagConstraints.LINE_END;
                cStatePanel.add(statLabelsValues[i], gBC);

                gBC.gridx = 2;
                gBC.weightx = 0.07;
                gBC.anchor = GridBagConstraints.LINE_START;
                cStatePanel.add(statUnits[i], gBC);
            }
        }
        return true;
    }

    /**
     * Display information label
     * @param cInfoPanel - the parent where the names and values will be placed    
     * @param names the names to display  
     * @param values the values to display 
     */
    protected boolean displayInfo(JPanel cInfoPanel, String[] names, String[] values) {
        // Null names or values leave the pane unchanged and return false; otherwise the pane is
        // cleared and rebuilt.
        if (names == null || values == null) {
            return false;
        }

        // The row count comes from names, so values must be at least as long as names.
        int numEle = names.length;
        cInfoPanel.removeAll();
        // Zero rows lets GridLayout add rows as needed, so each name and value pair takes one
        // two-column row.
        GridLayout gL = new GridLayout(0, 2);
        gL.setHgap(5);
        gL.setVgap(2);
        cInfoPanel.setLayout(gL);
        JLabel[] statLabels = new JLabel[numEle];
        JLabel[] statLabelsValues = new JLabel[numEle];

        for (int i = 0; i < numEle; i++) {
            statLabels[i] = new JLabel(names[i]);
            statLabels[i].setFont(CommonDefs.stdFont);
            statLabelsValues[i] = new JLabel(values[i]);
            statLabelsValues[i].setHorizontalAlignment(JLabel.RIGHT);
            statLabelsValues[i].setFont(CommonDefs.stdFont);
            cInfoPanel.add(statLabels[i]);
            cInfoPanel.add(statLabelsValues[i]);
        }
        return true;
    }

    /**
     Sets up the default enable display
     */
    public void enableChannel(int chId) {
        // Switches to the first window-count button and passes the channel to that selector's
        // radio handler, so the channel lands in its active list.
        channelsSelectIdx = 0;
        chanSelects[channelsSelectIdx].jRadioButtonActionPerformed(chId);

        // no active chart window now, will pick up the first one in the chanlist for display
        activeChartWindow = -1;
    }

    /**
     Display all graphs, select the active window and call calcFTAndPerf in ChannelData 
     for each channel and set border type 
     */
    public void displayData() {
        int i, chanID;
        ChannelData chData;

        // Nothing is drawn when the current selector has no list or lists more channels than its
        // button allows.
        int[] chanList = chanSelects[channelsSelectIdx].getActiveList();
        if (chanList == null || chanList.length > button2WinsMap[channelsSelectIdx]) {
            return;
        }
        ChartPanel cPanel;

        if (isOverlapActive == true) {
            // The combo box is refilled with the flag set, so the events this raises are ignored
            // by its handler; the entry equal to the active window is then selected.
            isOverlapChanRefilling = true;
            jCBOverlapChan.removeAllItems();
            for (i = 0; i < chanList.length; i++) {
                jCBOverlapChan.addItem(Integer.toString(chanList[i]));
            }
            jCBOverlapChan.setSelectedItem(Integer.toString(activeChartWindow));
            isOverlapChanRefilling = false;
        }
        // The overlap series are cleared on every refresh and added again in the loop below, so
        // only the channels listed now appear.
        if (overlapWin != null) {
            overlapWin.removeAllSeries();
        }

        double[] y, inl, dnl;
        Object od;

        boolean isActiveWindowInList = false;
        // plot data and then add to overlap if overlapping
        for (i = 0; i < chanList.length; i++) {
            // Reset for each channel, so data from the previous channel is never plotted on this
            // one.
            y = null;
            inl = null;
            dnl = null;

            chanID = chanList[i];
            // Channels the MonitorPanel has no data for are skipped.
            chData = iRad.getChannelData(chanID);

            if (chData == null) {
                continue;
            }

            // Matched with exact case, unlike the case-insensitive checks elsewhere.
            switch (type) {
                case "Time":
                    try {
                        // New samples are fetched only when the update flag is set, and the flag
                        // is cleared after the fetch. A refresh with no new data does not replot,
                        // but it still adds the overlap series.
                        if (chData.getIsTimeDataUpdated()) {
                            od = chData.getDataBuffer().getOrderedSamples();
                            // Ordered samples can be double[] or int[]; ints are widened, so {1,
                            // 2} becomes {1.0, 2.0}. Any other type leaves the array null, and
                            // nothing is plotted.
                            if (od instanceof double[]) {
                                y = (double[]) od;
                            } else if (od instanceof int[]) {
                                int[] id = (int[]) od;
                                y = new double[id.length];
                                for (int ii = 0; ii < y.length; ii++) {
                                    y[ii] = (double) id[ii];
                                }
                            }
                            chData.setIsTimeDataUpdated(false);
                        }
                        if (y != null) {
                            // The window size is applied only when the common parameter
                            // "PlotWindowSize" holds an Integer.
                            Object winSize = 
                                    guiParameters.getMonitorGUIParameters().getCommonParameters().get("PlotWindowSize").Data.getValue();
                            if (winSize instanceof Integer) {
                                double ws = (double) ((Integer) winSize).intValue();
                                plotWins[chanID].setXTimeDefaultWinSize(ws);
                            }
                            // The name, y unit and y limits are taken from the channel's parameter
                            // definition before each plot. The limits are cast to Double.
                            plotWins[chanID].setPlotName(chData.getName());
                            plotWins[chanID].setYTimeDefaultLabel(chData.getIFParameterDef().getUnit());
                            plotWins[chanID].setYTimeDefaultMax((Double) chData.getIFParameterDef().getValueMax());
                            plotWins[chanID].setYTimeDefaultMin((Double) chData.getIFParameterDef().getValueMin());
                            plotWins[chanID].plotData(y);
                        }

                        // Series name and key are the same label, such as "Ch3/Gain(2)", and the
                        // plot's current bounds are passed along.
                        if (isOverlapActive == true) {
                            overlapWin.addSeries(plotWins[chanID].getWaveCollection(),
                                    "Ch" + Integer.toString(chanID) + "/Gain("
                                    + Integer.toString(chData.getGainSelect()) + ")",
                                    "Ch" + Integer.toString(chanID) + "/Gain("
                                    + Integer.toString(chData.getGainSelect()) + ")",
                                    plotWins[chanID].getXMax(),
                                    plotWins[chanID].getXMin(),
                                    plotWins[chanID].getYMax(),
                                    plotWins[chanID].getYMin());
                        }
                        // Every plotted window gets a lowered border; the active window is raised
                        // after the loop.
                        plotWins[chanID].getChartPanel().setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
                        break;
                    } catch (Exception e) {
                        Util.errMsg("exception in displayData in DomainPanel\n");
                    }
                    // on failure, continue with the Fourier handling
                case "Fourier":
                    // The spectrum and performance are recalculated with the current plot settings
                    // only when the channel flags new FT data, and the flag is cleared afterwards.
                    if (chData.getIsFTDataUpdated()) {
                        y = chData.calcFTAndPerf(plotSettings);
                        chData.setIsFTDataUpdated(false);
                    }
                    if (y != null) {
                        // Fourier windows are indexed by channel number, one plot per channel.
                        plotWins[chanID].plotData(y);
                    }

                    if (isOverlapActive == true) {
                        overlapWin.addSeries(plotWins[chanID].getWaveCollection(),
                                "Ch" + Integer.toString(chanID) + "/Gain("
                                + Integer.toString(chData.getGainSelect()) + ")",
                                "Ch" + Integer.toString(chanID) + "/Gain("
                                + Integer.toString(chData.getGainSelect()) + ")",
                                plotWins[chanID].getXMax(),
                                plotWins[chanID].getXMin(),
                                plotWins[chanID].getYMax(),
                                plotWins[chanID].getYMin());
                    }

                    plotWins[chanID].getChartPanel().setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
                    break;
                case "IDNL":
                    // INL and DNL are read together only when flagged, and the flag is cleared
                    // afterwards.
                    if (chData.getIsIDNLDataUpdated() == true) {
                        inl = chData.getINLData();
                        dnl = chData.getDNLData();
                        chData.setIsIDNLDataUpdated(false);
                    }
                    if (inl != null) {
                        // INL goes to the even window (channel x 2) and DNL to the next one; both
                        // get a lowered border even when no new data came.
                        plotWins[chanID * plotsPerChannel].plotData(inl);
                    }
                    plotWins[chanID * plotsPerChannel].getChartPanel().setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
                    if (dnl != null) {
                        plotWins[(chanID * plotsPerChannel) + 1].plotData(dnl);
                    }
                    plotWins[(chanID * plotsPerChannel) + 1].getChartPanel().setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
                    break;
            }

            // no active window yet: default to the first channel in the list
            if (i == 0 && activeChartWindow < 0) {
                activeChartWindow = chanList[0];
                activeChartWindow = activeChartWindow * this.plotsPerChannel;
            }

            // Records whether the active window's channel is still in the list.
            if ((activeChartWindow / plotsPerChannel) == chanList[i]) {
                isActiveWindowInList = true;
            }

        }

        // after everything else have been set, pick the right border color
        if (isActiveWindowInList == false && chanList.length > 0) {
            activeChartWindow = chanList[0] * plotsPerChannel;
        }
        // The active window gets a raised orange border; the bounds check covers an empty list,
        // where the value can still be -1.
        if (activeChartWindow >= 0 && activeChartWindow < plotWins.length) {

            cPanel = plotWins[activeChartWindow].getChartPanel();
            if (cPanel != null) {
                cPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.ORANGE, Color.gray));
            }
        }

        try {
            // Any exception while building the grid is reported, and the refresh continues.
            makingPlotWindows();
        } catch (Exception e) {
            Util.errMsg("exception in displayData in DomainPanel\n");
        }

        // and force validation and repaint
        jPPlot.validate();
        jPPlot.repaint();
    }

    public ChannelPerformance getCapturePerformance() {
        ChannelPerformance cP = null;
        // Uses the same window-to-channel division as getActiveChannelData; returns null when
        // there is no channel or no data.
        int chan2Display = activeChartWindow / plotsPerChannel;
        if (chan2Display >= 0) {
            ChannelData chData = iRad.getChannelData(chan2Display);
            if (chData != null) {
                cP = chData.getCapturePerformance();
            }
        }
        return cP;
    }

    /**
     * The signal, stat and unit names used to build the performance pane last time; they are
     * compared with the new ones to decide between a rebuild and an in-place update.
     */
    String[] currTimeSigNames = null;
    String[][] currTimeStatNames = null;
    String[][] currTimeStatUnits = null;

    /**
     Get channel performance and then call displayStats, updateStats - updates the time related statistics
     Also calls displayInfo
     */
    public void displayChanStatsAndInfo() {
        int i, chan2Display;
        ChannelPerformance cP = null;
        ChannelData chData = null;
        // for now, display the performance on the active chart window

        chan2Display = activeChartWindow / plotsPerChannel;

        if (chan2Display >= 0) {
            chData = iRad.getChannelData(chan2Display);
            if (chData != null) {
                cP = chData.getCapturePerformance();
            }

        }
        // Without channel data, neither the stats nor the info pane is touched.
        if (chData == null) {
            return;
        }

        // Only the Time type fills the performance pane; other types go straight to the info pane.
        switch (type) {
            case "Time":
                if (cP != null) {
                    String[] sigNames = null;
                    String[][] statNames = null;
                    String[][] statValues = null;
                    String[][] statUnits = null;

                    // Get plot data now for all waveforms being displayed
                    if (jRBPerfAllChan.isSelected()) {
                        // perfromance for all selected channels
                        SelectPanel spanel;
                        int[] selectedCh;

                        spanel = chanSelects[channelsSelectIdx];
                        selectedCh = spanel.getActiveList();
                        if ((selectedCh != null) && (selectedCh.length > 0)) {
                            sigNames = new String[selectedCh.length];
                            statNames = new String[selectedCh.length][];
                            statValues = new String[selectedCh.length][];
                            statUnits = new String[selectedCh.length][];

                            for (int ii = 0; ii < selectedCh.length; ii++) {
                                // Converts the selected channel number to a channel id; for Time
                                // there is one plot per channel, so it is unchanged.
                                int chID = selectedCh[ii] / plotsPerChannel;
                                if (chID < 0) {
                                    continue;
                                }

                                chData = iRad.getChannelData(chID);
                                if (chData == null) {
                                    continue;
                                }

                                cP = chData.getCapturePerformance();
                                if (cP == null) {
                                    continue;
                                }

                                sigNames[ii] = chData.getName();
                                statNames[ii] = cP.getTimePerLabels();
                                statValues[ii] = cP.getTimePerNums();
                                statUnits[ii] = cP.getTimePerUnits();
                            }
                        }
                    } else {
                        // otherwise just do the performance for the one channel
                        sigNames = new String[1];
                        // Otherwise a single row is built for the active channel.
                        sigNames[0] = chData.getName();

                        statNames = new String[1][];
                        statNames[0] = cP.getTimePerLabels();

                        statValues = new String[1][];
                        statValues[0] = cP.getTimePerNums();

                        statUnits = new String[1][];
                        statUnits[0] = cP.getTimePerUnits();
                    }

                    // figure out if we can update the values or if we need to rebuild
                    boolean isChanged;

                    // A rebuild is needed on the first call, or when the signal count, a signal
                    // name, or a signal's stat or unit names differ. If only the values changed,
                    // the labels are updated in place.
                    isChanged = false;
                    if ((currTimeSigNames == null)
                            || (currTimeStatNames == null)
                            || (currTimeStatUnits == null)) {
                        isChanged = true;
                    } else if ((currTimeSigNames.length <= 0) || (currTimeSigNames.length != sigNames.length)) {
                        isChanged = true;
                    } else {
                        for (i = 0; i < currTimeSigNames.length; i++) {
                            // Objects.equals lets null signal names (skipped channels) compare
                            // equal to each other.
                            if (Objects.equals(currTimeSigNames[i], sigNames[i]) == false) {
                                isChanged = true;
                                break;
                            }

                            // A skipped signal on both sides has no stat arrays to compare.
                            if (sigNames[i] == null) {
                                continue;
                            }

                            // Lengths are compared first, so the name-by-name loop below never
                            // runs past either array.
                            if ((currTimeStatNames.length < i) || (statNames.length < i)
                                    || (currTimeStatNames[i].length != statNames[i].length)) {
                                isChanged = true;
                                break;
                            }

                            for (int j = 0; j < currTimeStatNames[i].length; j++) {
                                if (currTimeStatNames[i][j].equals(statNames[i][j]) == false) {
                                    isChanged = true;
                                    break;
                                }
                            }

                            if (isChanged == true) {
                                break;
                            }

                            // The units are checked the same way as the stat names, because
                            // displayStats prints them in their own labels.
                            if ((currTimeStatUnits.length < i) || (statUnits.length < i)
                                    || (currTimeStatUnits[i].length != statUnits[i].length)) {
                                isChanged = true;
                                break;
                            }

                            for (int j = 0; j < currTimeStatUnits[i].length; j++) {
                                if (currTimeStatUnits[i][j].equals(statUnits[i][j]) == false) {
                                    isChanged = true;
                                    break;
                                }
                            }

                            if (isChanged == true) {
                                break;
                            }
                        }
                    }

                    // The cache is replaced on every pass, so the next call compares against what
                    // was just shown.
                    currTimeSigNames = sigNames;
                    currTimeStatNames = statNames;
                    currTimeStatUnits = statUnits;

                    if (isChanged == true) {
                        displayStats(jPPerformance, sigNames, statNames, statValues, statUnits);
                    } else {
                        updateStats(jPPerformance, sigNames, statNames, statValues, statUnits);
                    }
                }

                break;
            default:
                break;
        }

        // The info pane is filled only when plot settings exist and the GUI parameters enable info
        // on the monitor.
        if (plotSettings != null && iRad.getGUIParameters().getIsInfoDisplayOnMonitor() == true) {
            displayInfo(jPInfo, chData.getInfoLabels(), chData.getInfoValues());
        }

        // Repaints, then validates the panes that were just rebuilt.
        repaint();
        validate();
    }
    
    /**
     * Get the MonitorPanel of this panel 
     */
    public MonitorPanel getMonitorPanel(){
        // Returns the MonitorPanel given to the constructor.
        return iRad;
    }

    /**
     * Get the GUIParameters object 
     */
    public GUIParameters getGUIParameter(){
        // Returns the parameters taken from the MonitorPanel at construction.
        return guiParameters;
    }

    /** 
     Initializes the panel
     @param parent the JFrame in which this Panel is created
     @param maxNumWindows the maximum number of plot windows
     */
    public DomainPanel(JFrame parent, int maxNumWindows, String DomainType, String DeviceName, MonitorPanel iRADPanel) {
        // initComponents must run first, because every widget field used below is created there.
        initComponents();

        parentFrame = parent;
        iRad = iRADPanel;
        // Plot settings and GUI parameters are the MonitorPanel's own objects, taken once here.
        plotSettings = iRad.getPlotSettings();
        guiParameters = iRad.getGUIParameters();
        // Optional controls start hidden; the info scroll pane is shown only when the GUI
        // parameters enable info on the monitor.
        jChBCombDomain.setVisible(false);
        jBBitPlot.setVisible(false);
        jBCombine.setVisible(false);
        jBOverlap.setVisible(false);
        jBUndock.setVisible(false);
        jSPInfo.setVisible(iRad.getGUIParameters().getIsInfoDisplayOnMonitor());
        
        maxWinCount = maxNumWindows;
        type = DomainType;
        device = DeviceName;
        // Same order as button2WinsMap, so a button index also picks the window count and the
        // selector.
        displayList = new JButton[]{
            jBWin1,
            jBWin2,
            jBWin3,
            jBWin4,
            jBWin6,
            jBWin8};

        
        // Clamped to MAX_PLOT_WINDOWS; maxWinCount keeps the unclamped value.
        int numPlotWins = maxNumWindows>MAX_PLOT_WINDOWS?MAX_PLOT_WINDOWS:maxNumWindows;
        int numSelButtons = 0;
        // Every button is hidden first, and the switch below shows only the ones the window count
        // allows.
        for (JButton b : displayList) {
            b.setVisible(false);
        }
        // Cases fall through, so a larger count also shows every smaller button, and the first
        // case entered sets the selector count. For example, 6 shows the 6, 4, 3, 2 and 1 buttons
        // and sets 5; 8 sets 6; 1 shows none and leaves 0. Counts outside these cases leave all
        // buttons hidden and 0 selectors from buttons.
        switch (numPlotWins) {
            case 8:
                jBWin8.setVisible(true);
                numSelButtons = MAX_SEL_BUTTONS;
            case 6:
            case 7:
                jBWin6.setVisible(true);
                if (numSelButtons == 0) numSelButtons=5;
            case 4:
            case 5:
                jBWin4.setVisible(true);
                if (numSelButtons == 0) numSelButtons=4;
            case 3:
                jBWin3.setVisible(true);
                if (numSelButtons == 0) numSelButtons=3;
            case 2:
                jBWin2.setVisible(true);
                jBWin1.setVisible(true);
                if (numSelButtons == 0) numSelButtons=2;
                break;
            case 1:  //Only one channel
                jBWin1.setVisible(false);
                jBWin2.setVisible(false);
                jBWin3.setVisible(false);
                jBWin4.setVisible(false);
                jBWin6.setVisible(false);
                jBWin8.setVisible(false);
                break;
        }

        // Only Time and Fourier plots can be overlapped, so only they get an overlap chart.
        if (type.equalsIgnoreCase("Time")
                || type.equalsIgnoreCase("Fourier")) {
            overlapWin = new OverlapChartPlot(this, type);
        }
        // Should not have an active window here unless it's reset
        activeChartWindow = -1;
        
        //This is where the actual creation of ChartPlot occurs.
        if (type.equalsIgnoreCase("IDNL") == true) {
            //Each channel has a INL and a DNL plot.
            plotsPerChannel = 2;
        }
        
        // Size is window count times plots per channel; 4 IDNL channels give 8 plots.
        plotWins = new ChartPlot[(numPlotWins * plotsPerChannel)];
        String str;
        for (int i = 0; i < plotWins.length; i++) {
            if (type.equalsIgnoreCase("IDNL") == true) {
                // Even indexes get INL charts and odd indexes get DNL charts, so channel c uses 2c
                // and 2c+1. The index is passed to the plot as its number.
                if ((i & 1) == 0) {
                    str = "INL";  //Masking operation to have even numbers
                } else {
                    str = "DNL";
                }
                plotWins[i] = new ChartPlot(this, str, i);
            } else {
                plotWins[i] = new ChartPlot(this, type, i);
            }
        }

        // make sure that the proper display controls are on or off
        if (DomainType.equalsIgnoreCase("Time")) {
            // Time plots do not use an FFT window, so that selector and its label are hidden.
            jChBCombDomain.setVisible(false);
            jCoBFFTWin.setVisible(false);
            jLFFTWin.setVisible(false);
        } else if (DomainType.equalsIgnoreCase("Fourier")) {
            // Fourier hides the combined-domain box and the bit plot button.
            jChBCombDomain.setVisible(false);
            jBBitPlot.setVisible(false);
        } else if (DomainType.equalsIgnoreCase("IDNL")) {
            // IDNL hides the overlap, undock, combine, bit plot and FFT window controls.
            jBCombine.setVisible(false);
            jBOverlap.setVisible(false);
            jBUndock.setVisible(false);
            jBBitPlot.setVisible(false);
            jCoBFFTWin.setVisible(false);
            jLFFTWin.setVisible(false);

            // IDNL should only have 1 plot per array - then INL and DNL are added below it.
            jBWin2.setVisible(false);
            jBWin3.setVisible(false);
            jBWin4.setVisible(false);
            jBWin6.setVisible(false);
            jBWin8.setVisible(false);
            // IDNL keeps only the "1" button and one selector, and only if the window count
            // produced any buttons.
            if (numSelButtons > 0) {
                numSelButtons = 1;
                jBWin1.setVisible(true);
            } else {
                jBWin1.setVisible(false);
            }
        }

        if (DomainType.equalsIgnoreCase(GUICommonStrings.BitPlotChartName)) {
            // Bit plot panels use one selector sized by maxWinCount and start with the button
            // reading "Split".
            jBBitPlot.setText("Split");
            chanSelects = new SelectPanel[1];
            chanSelects[0] = new SelectPanel(
                    parentFrame,
                    false,
                    maxWinCount,
                    maxWinCount,
                    "Bit",
                    0,
                this);
            chanSelects[0].setDefaultChanSelect();
        } else if (numSelButtons > 0) {
            // One selector per visible button; selector j allows as many channels as button j's
            // window count.
            chanSelects = new SelectPanel[numSelButtons];
            for (int j = 0; j < chanSelects.length; j++) {
                chanSelects[j] = new SelectPanel(
                        parentFrame,
                        false,
                        8,
                        button2WinsMap[j],
                        "Channel",
                        j,
                    this);
                chanSelects[j].setDefaultChanSelect();
            }
        } else {
            // With no buttons, one single-window selector is still created, so chanSelects[0]
            // always exists.
            chanSelects = new SelectPanel[1];
            chanSelects[0] = new SelectPanel(
                    parentFrame,
                    false,
                    8,
                    1,
                    "Channel",
                    0,
                this);
            chanSelects[0].setDefaultChanSelect();
        }
        // Starts on the first button and paints it cyan.
        channelsSelectIdx = 0;
        displayList[channelsSelectIdx].setBackground(Color.cyan);
        

        // Saved before overlap mode can paint the button cyan.
        prevJBOverlapColor = jBOverlap.getBackground();
        
        // The overlap plot selector and the combine "Done" button stay hidden until their modes
        // start.
        jLOverlapChan.setVisible(false);
        jCBOverlapChan.setVisible(false);
        jBCombineDone.setVisible(false);

        // set up the logo
        javax.swing.ImageIcon ii = new javax.swing.ImageIcon(CommonDefs.bigLogoFileDir);
        // The placeholder text is cleared so only the logo icon shows.
        jLRenIcon.setText("");
        jLRenIcon.setIcon(ii);
        
        // Lays out the first grid from the default channel selections.
        makingPlotWindows();
    }

    /**
     * Creates and lays out the components of this Panel  
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        // Creates every widget; each listener below only forwards to its handler method.
        jBWin1 = new javax.swing.JButton();
        jBWin2 = new javax.swing.JButton();
        jBWin3 = new javax.swing.JButton();
        jBWin4 = new javax.swing.JButton();
        jBWin6 = new javax.swing.JButton();
        jBWin8 = new javax.swing.JButton();
        jBOverlap = new javax.swing.JButton();
        jLOverlapChan = new javax.swing.JLabel();
        jCBOverlapChan = new javax.swing.JComboBox<>();
        jBUndock = new javax.swing.JButton();
        jBCombine = new javax.swing.JButton();
        jBCombineDone = new javax.swing.JButton();
        jLRenIcon = new javax.swing.JLabel();
        jBBitPlot = new javax.swing.JButton();
        jBResetSelected = new javax.swing.JButton();
        jBResetAll = new javax.swing.JButton();
        jLZoomAlignment = new javax.swing.JLabel();
        jChBZoomDomain = new javax.swing.JCheckBox();
        jChBZoomRange = new javax.swing.JCheckBox();
        jSPDomain = new javax.swing.JSplitPane();
        jPPlot = new javax.swing.JPanel();
        jPStat = new javax.swing.JPanel();
        jChBCombDomain = new javax.swing.JCheckBox();
        jLFFTWin = new javax.swing.JLabel();
        jCoBFFTWin = new javax.swing.JComboBox<>();
        jSPStat = new javax.swing.JSplitPane();
        jSPPerformance = new javax.swing.JScrollPane();
        jPPerformance = new javax.swing.JPanel();
        jSPInfo = new javax.swing.JScrollPane();
        jPInfo = new javax.swing.JPanel();
        jRBPerfAllChan = new javax.swing.JRadioButton();

        jBWin1.setText("1");
        // Each window-count button forwards its index (0 for "1" up to 5 for "8") through its own
        // handler.
        jBWin1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBWin1ActionPerformed(evt);
            }
        });

        jBWin2.setText("2");
        jBWin2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBWin2ActionPerformed(evt);
            }
        });

        jBWin3.setText("3");
        jBWin3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBWin3ActionPerformed(evt);
            }
        });

        jBWin4.setText("4");
        jBWin4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBWin4ActionPerformed(evt);
            }
        });

        jBWin6.setText("6");
        jBWin6.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBWin6ActionPerformed(evt);
            }
        });

        jBWin8.setText("8");
        jBWin8.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBWin8ActionPerformed(evt);
            }
        });

        jBOverlap.setText("Overlap");
        jBOverlap.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBOverlapActionPerformed(evt);
            }
        });

        jLOverlapChan.setText("plot # ");

        // Also fires while displayData refills the list; its handler checks isOverlapChanRefilling
        // first.
        jCBOverlapChan.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCBOverlapChanActionPerformed(evt);
            }
        });

        jBUndock.setText("Undock");
        jBUndock.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBUndockActionPerformed(evt);
            }
        });

        jBCombine.setText("Combine");
        jBCombine.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBCombineActionPerformed(evt);
            }
        });

        jBCombineDone.setText("Done");
        jBCombineDone.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBCombineDoneActionPerformed(evt);
            }
        });

        jLRenIcon.setText("RenIcon");

        jBBitPlot.setText("Bit Plot");
        jBBitPlot.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBBitPlotActionPerformed(evt);
            }
        });

        jBResetSelected.setText("Reset Selected");
        jBResetSelected.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBResetSelectedActionPerformed(evt);
            }
        });

        jBResetAll.setText("Reset All");
        jBResetAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jBResetAllActionPerformed(evt);
            }
        });

        jLZoomAlignment.setText("Zoom apply to all channels:");

        jChBZoomDomain.setText("Domain /");

        jChBZoomRange.setText("Range");

        // Left side holds the stats, right side the plots; a resize weight of 0.2 gives the left
        // side 20 percent of any extra width.
        jSPDomain.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
        jSPDomain.setDividerLocation(200);
        jSPDomain.setResizeWeight(0.2);

        jPPlot.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        // Placeholder layout; makingPlotWindows replaces it.
        jPPlot.setLayout(new java.awt.GridLayout(1, 0));
        jSPDomain.setRightComponent(jPPlot);

        // Starts checked, but the constructor hides it for every type.
        jChBCombDomain.setSelected(true);
        jChBCombDomain.setText("Combined Domain");

        jLFFTWin.setText("FFT Window");

        // The handler uses the selected index into FourierTransform.WIN_TYPE.values(), so this
        // list must keep the same order as that enum.
        jCoBFFTWin.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "BH4T", "BH5T", "BH7T", "HANNING", "BLACKMAN", "None" }));
        jCoBFFTWin.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCoBFFTWinActionPerformed(evt);
            }
        });

        jSPStat.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
        // Vertical split: performance on top, information below, each getting half of any extra
        // height.
        jSPStat.setDividerLocation(280);
        jSPStat.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        jSPStat.setResizeWeight(0.5);

        jSPPerformance.setPreferredSize(new java.awt.Dimension(10, 100));

        // displayStats replaces this layout with a GridBagLayout the first time it runs.
        jPPerformance.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Performance", javax.swing.border.TitledBorder.CENTER, javax.swing.border.TitledBorder.TOP));

        javax.swing.GroupLayout jPPerformanceLayout = new javax.swing.GroupLayout(jPPerformance);
        jPPerformance.setLayout(jPPerformanceLayout);
        jPPerformanceLayout.setHorizontalGroup(
            jPPerformanceLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        jPPerformanceLayout.setVerticalGroup(
            jPPerformanceLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 346, Short.MAX_VALUE)
        );

        jSPPerformance.setViewportView(jPPerformance);

        jPPerformance.getAccessibleContext().setAccessibleDescription("");

        jSPStat.setLeftComponent(jSPPerformance);

        jSPInfo.setPreferredSize(new java.awt.Dimension(10, 100));

        // displayInfo replaces this layout with a two-column GridLayout.
        jPInfo.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Information", javax.swing.border.TitledBorder.CENTER, javax.swing.border.TitledBorder.TOP));
        jPInfo.setMinimumSize(new java.awt.Dimension(150, 0));

        javax.swing.GroupLayout jPInfoLayout = new javax.swing.GroupLayout(jPInfo);
        jPInfo.setLayout(jPInfoLayout);
        jPInfoLayout.setHorizontalGroup(
            jPInfoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        jPInfoLayout.setVerticalGroup(
            jPInfoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 348, Short.MAX_VALUE)
        );

        jSPInfo.setViewportView(jPInfo);

        jSPStat.setRightComponent(jSPInfo);

        // The split pane sits above the combined-domain box and the FFT window row.
        javax.swing.GroupLayout jPStatLayout = new javax.swing.GroupLayout(jPStat);
        jPStat.setLayout(jPStatLayout);
        jPStatLayout.setHorizontalGroup(
            jPStatLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPStatLayout.createSequentialGroup()
                .addGroup(jPStatLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPStatLayout.createSequentialGroup()
                        .addComponent(jLFFTWin, javax.swing.GroupLayout.PREFERRED_SIZE, 72, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jCoBFFTWin, javax.swing.GroupLayout.PREFERRED_SIZE, 74, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(jChBCombDomain, javax.swing.GroupLayout.PREFERRED_SIZE, 140, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(0, 61, Short.MAX_VALUE))
            .addGroup(jPStatLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jSPStat))
        );
        jPStatLayout.setVerticalGroup(
            jPStatLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPStatLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jSPStat)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jChBCombDomain)
                .addGap(18, 18, 18)
                .addGroup(jPStatLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLFFTWin)
                    .addComponent(jCoBFFTWin, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        jSPDomain.setLeftComponent(jPStat);

        jRBPerfAllChan.setText("Performance for all");

        // Two toolbar rows (window, overlap and mode buttons, then reset and zoom-to-all controls)
        // sit above the main split pane.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jSPDomain)
                        .addContainerGap())
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLRenIcon)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jLOverlapChan)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jCBOverlapChan, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jRBPerfAllChan)))
                        .addGap(36, 36, 36)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jBWin1)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jBWin2)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jBWin3)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jBWin4)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jBWin6)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jBWin8)
                                .addGap(18, 18, 18)
                                .addComponent(jBOverlap))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jBResetSelected)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jBResetAll)
                                .addGap(18, 18, 18)
                                .addComponent(jLZoomAlignment)))
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addGap(6, 6, 6)
                                .addComponent(jChBZoomDomain)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jChBZoomRange))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jBUndock)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jBCombine)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jBCombineDone)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jBBitPlot)))
                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
        );
        // Both toolbar rows are aligned on their text baselines, and the split pane takes the
        // remaining height.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jBWin1)
                    .addComponent(jBWin2)
                    .addComponent(jBWin3)
                    .addComponent(jBWin4)
                    .addComponent(jBWin6)
                    .addComponent(jBWin8)
                    .addComponent(jBOverlap)
                    .addComponent(jBUndock)
                    .addComponent(jBCombine)
                    .addComponent(jBCombineDone)
                    .addComponent(jBBitPlot)
                    .addComponent(jLRenIcon))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jBResetSelected)
                    .addComponent(jBResetAll)
                    .addComponent(jLZoomAlignment)
                    .addComponent(jChBZoomDomain)
                    .addComponent(jChBZoomRange)
                    .addComponent(jCBOverlapChan, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLOverlapChan)
                    .addComponent(jRBPerfAllChan))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSPDomain)
                .addContainerGap())
        );

        getAccessibleContext().setAccessibleName("");
    }// </editor-fold>//GEN-END:initComponents

    public void updateSelectChan(int winIdx) {
        // Moves the cyan highlight from the old button to the new one, like copyChanSettings; the
        // grid is not redrawn.
        if (channelsSelectIdx != winIdx) {
            displayList[channelsSelectIdx].setBackground(displayList[winIdx].getBackground());
            displayList[winIdx].setBackground(Color.cyan);
        }
        channelsSelectIdx = winIdx;
    }

    /**
     * 
     * @param winIdx - the index of the button that was pressed on the selection buttons.  
     * 
     */
    protected void jBWinActionPerformed(int winIdx) {
        // A selector is created on first use if its slot is empty, sized by this button's window
        // count.
        if (chanSelects[winIdx] == null) {
            chanSelects[winIdx] = new SelectPanel(
                        parentFrame,
                        false,
                        8,
                        button2WinsMap[winIdx],
                        "Channel",
                        winIdx,
                    this);
        }

        // make sure to check with device to confirm whether channel is enabled
        boolean[] chEn = iRad.getChanEnable();
        chanSelects[winIdx].setChannelEnable(chEn);

        // With nothing selected, the default selection is applied so the popup never opens empty.
        if (chanSelects[winIdx].getIsNoChannelSelected()) {
            chanSelects[winIdx].setDefaultChanSelect();
        }
        
        int width = 350;
        int height = 400;
        // Opens the selector in a 350 x 400 popup titled with the button's window count.
        Util.popupWinLookAndFeel(chanSelects[winIdx], CommonDefs.RenesasLogoFileDir, 
                "Channel Select " + button2WinsMap[winIdx], width, height);
    }
    
    private void jBWin1ActionPerformed(java.awt.event.ActionEvent evt) {
        // Button "1" is index 0; the next handlers follow button2WinsMap order up to "8" at index
        // 5.
        jBWinActionPerformed(0);
    }

    private void jBWin2ActionPerformed(java.awt.event.ActionEvent evt) {
        jBWinActionPerformed(1);
    }

    private void jBWin3ActionPerformed(java.awt.event.ActionEvent evt) {
        jBWinActionPerformed(2);
    }

    private void jBWin4ActionPerformed(java.awt.event.ActionEvent evt) {
        jBWinActionPerformed(3);
    }

    private void jBWin6ActionPerformed(java.awt.event.ActionEvent evt) {
        jBWinActionPerformed(4);
    }

    private void jBWin8ActionPerformed(java.awt.event.ActionEvent evt) {
        jBWinActionPerformed(5);
    }

    private void jCoBFFTWinActionPerformed(java.awt.event.ActionEvent evt) {
        // The selected index is used as a position in WIN_TYPE.values(), so the combo list's order
        // has to match the enum.
        int index = jCoBFFTWin.getSelectedIndex();
        plotSettings.setWindow(FourierTransform.WIN_TYPE.values()[index]);

        // Every channel up to maxWinCount has its FT marked invalid and flagged for update, so the
        // next displayData recalculates the spectra with the new window.
        for (int i = 0; i < maxWinCount; i++) {
            ChannelData chData = iRad.getChannelData(i);
            if (chData == null) {
                continue;
            }
            chData.unsetFtDataValid();
            chData.setIsFTDataUpdated(true);
        }
        updateAll();
    }

    public void overlapActionPerformed() {
        // Leaving overlap mode hides the plot selector and restores the saved button color.
        if (isOverlapActive == true) { // already active, cancel it
            isOverlapActive = false;
            jLOverlapChan.setVisible(false);
            jCBOverlapChan.setVisible(false);
            jBOverlap.setBackground(prevJBOverlapColor);
        } else { // activate the overlap mode
            isOverlapActive = true;
            jLOverlapChan.setVisible(true);
            jCBOverlapChan.setVisible(true);

            // set chan before going active
            jCBOverlapChan.removeAllItems();
            // enable the plot list selection
            int[] chanList = chanSelects[channelsSelectIdx].getActiveList();
            // The combo box lists the current selector's channel numbers as strings;
            // overlapChanActionPerformed parses them back.
            for (int i = 0; i < chanList.length; i++) {
                jCBOverlapChan.addItem(Integer.toString(chanList[i]));
            }
            jBOverlap.setBackground(Color.cyan);
        }
        // The refresh rebuilds the grid as one overlap chart or as separate windows, depending on
        // the new mode.
        updateAll();
    }

    private void jBOverlapActionPerformed(java.awt.event.ActionEvent evt) {
        overlapActionPerformed();
    }

    public void overlapChanActionPerformed() {

        try {
            // A null or non-numeric selection throws here and is caught, so nothing changes and no
            // refresh happens. A number becomes the active window directly, because overlap types
            // have one plot per channel.
            int id = Integer.parseInt((String) jCBOverlapChan.getSelectedItem());
            activeChartWindow = id;
        } catch (Exception e) {
            return;
        }

        updateAll();
    }

    private void jCBOverlapChanActionPerformed(java.awt.event.ActionEvent evt) {
        // Skips events raised while displayData rebuilds the list.
        if (isOverlapChanRefilling) {
            return;
        }
        overlapChanActionPerformed();
    }

    private void jBUndockActionPerformed(java.awt.event.ActionEvent evt) {
        ChannelData chData = null;
        ChannelPerformance cP = null;

        // for now, display the performance on the active chart window
        int chan2Display = activeChartWindow / plotsPerChannel;

        if (chan2Display >= 0) {
            chData = iRad.getChannelData(chan2Display);
            if (chData != null) {
                cP = chData.getCapturePerformance();
            }
        }
        if (chData == null) {
            return;
        }

        JFrame newFrame = new JFrame();
        // The new window is a one-plot PlotPanel; its bit plot button is hidden.
        PlotPanel newPanel = new PlotPanel(newFrame, 1, "Undock", device, iRad);
        newPanel.jBBitPlot.setVisible(false); // no split/merge for undock
        ChartPlot nCPlot;

        try {
            nCPlot = plotWins[activeChartWindow];
            // Fourier plots carry the full performance set, Time plots the time performance set.
            // Other types, and any exception (such as a missing performance object or no active
            // window), return before the frame is shown.
            if (type.equalsIgnoreCase("Fourier")) {
                newPanel.addPlot(nCPlot,
                        "Undock",
                        cP.getPerLabels(), cP.getPerNums(), cP.getPerUnits(),
                        chData.getInfoLabels(), chData.getInfoValues());
            } else if (type.equalsIgnoreCase("Time")) {
                newPanel.addPlot(nCPlot,
                        "Undock",
                        cP.getTimePerLabels(), cP.getTimePerNums(), cP.getTimePerUnits(),
                        chData.getInfoLabels(), chData.getInfoValues());
            } else {
                return;
            }

        } catch (Exception e) {
            return;
        }
        newFrame.add(newPanel);
        newPanel.makingPlotWindows();

        // setSize is followed by pack, which resizes the frame to its components' preferred sizes.
        newFrame.setSize(700, 450);
        newFrame.setTitle("Undocked plot");
        newFrame.pack();
        newFrame.setVisible(true);
    }
    /**
     * Kept across clicks, so later "Add" clicks put plots into the same combined window.
     */
    PlotPanel combinedPanel = null;
    JFrame combinedFrame = null;

    private void jBCombineActionPerformed(java.awt.event.ActionEvent evt) {
        ChannelData chData = null;
        ChannelPerformance cP = null;

        // for now, display the performance on the active chart window
        int chan2Display = activeChartWindow / plotsPerChannel;

        if (chan2Display >= 0) {
            chData = iRad.getChannelData(chan2Display);
            if (chData != null) {
                cP = chData.getCapturePerformance();
            }

        }
        if (chData == null) {
            return;
        }

        // The button text holds the mode. "Combine" opens a new eight-plot window and changes the
        // text to "Add"; with any other text, the active plot is added to the open window.
        if (jBCombine.getText().contains("Combine")) {
            combinedFrame = new JFrame();
            combinedPanel = new PlotPanel(combinedFrame, 8, "Combined", device, iRad);
            jBCombine.setText("Add");
            jBCombineDone.setVisible(true);
            combinedPanel.jBBitPlot.setVisible(false); // no split/merge for combine
            ChartPlot nCPlot;
            try {
                nCPlot = plotWins[activeChartWindow];
                if (type.equalsIgnoreCase("Fourier")) {
                    combinedPanel.addPlot(nCPlot,
                            "Combined",
                            cP.getPerLabels(), cP.getPerNums(), cP.getPerUnits(),
                            chData.getInfoLabels(), chData.getInfoValues());
                } else if (type.equalsIgnoreCase("Time")) {
                    combinedPanel.addPlot(nCPlot,
                            "Combined",
                            cP.getTimePerLabels(), cP.getTimePerNums(), cP.getTimePerUnits(),
                        chData.getInfoLabels(), chData.getInfoValues());
                } else {
                    return;
                }

            } catch (Exception e) {
                return;
            }

            combinedFrame.add(combinedPanel);
            combinedPanel.makingPlotWindows();
            combinedFrame.setSize(700, 450);
            combinedFrame.pack();
            combinedFrame.setTitle("Combined plots");
            combinedFrame.setVisible(true);
        } else {
            // Refuses another plot once the combined panel holds MAX_PLOT_WINDOWS plots, and warns
            // the user.
            if (combinedPanel.MAX_PLOT_WINDOWS <= combinedPanel.activeNumOfPlots) {
                JOptionPane.showMessageDialog(this, "Number of plots has to be equal or less than 8!", "Warning", JOptionPane.WARNING_MESSAGE);
                return;
            }

            ChartPlot nCPlot;
            try {
                nCPlot = plotWins[activeChartWindow];
                if (type.equalsIgnoreCase("Fourier")) {
                    // Plots added after the first are tagged "Undock", not "Combined".
                    combinedPanel.addPlot(nCPlot,
                            "Undock",
                            cP.getPerLabels(), cP.getPerNums(), cP.getPerUnits(),
                            chData.getInfoLabels(), chData.getInfoValues());
                } else if (type.equalsIgnoreCase("Time")) {
                    combinedPanel.addPlot(nCPlot,
                            "Undock",
                            cP.getTimePerLabels(), cP.getTimePerNums(), cP.getTimePerUnits(),
                            chData.getInfoLabels(), chData.getInfoValues());
                } else {
                    return;
                }

            } catch (Exception e) {
                return;
            }
            // The combined panel is laid out again, and its frame validated, so the new plot shows
            // at once.
            combinedPanel.makingPlotWindows();
            combinedFrame.validate();
        }
    }

    private void jBCombineDoneActionPerformed(java.awt.event.ActionEvent evt) {
        // Puts the button back into "Combine" mode; the open combined frame stays, and the next
        // click creates a new one.
        jBCombine.setText("Combine");
        jBCombineDone.setVisible(false);
    }
    PlotPanel bitPlotPanel = null;
    JFrame bitPlotFrame = null;

    /**
     * Sets the panel used for the bit plots
     * @param panel the PlotPanel that is getting plotted on
     */
    public void setBitPlotPanel(PlotPanel panel) {
        // The consolidate code sets this on a new bit plot panel to point at that panel itself.
        bitPlotPanel = panel;
    }

    /**
     Sets the frame hosting the bit plots
     */
    public void setBitPlotFrame(JFrame frame) {
        // Lets a bit plot panel know which frame holds it.
        bitPlotFrame = frame;
    }

    /**
     * Creates bit plot when consolidate is selected and it has not been done
     * before (no bitPlotPanel)
     */
    protected void ConsolidateBitPlots() {
        boolean isStatsAvailable = true;
        ChannelPerformance cP = null;

        // for now, display the performance on the active chart window
        int chan2Display = activeChartWindow / plotsPerChannel;

        ChannelData chData = null;
        if (chan2Display >= 0) {
            chData = iRad.getChannelData(chan2Display);
            if (chData != null) {
                cP = chData.getCapturePerformance();
            } else {
                isStatsAvailable = false;
            }
        } else {
            isStatsAvailable = false;
        }

        if (!isStatsAvailable) {
            return;
        }

        ChartPlot nCPlot = null;

        // if we got here, we have data to plot - lets go!
        int numBits = chData.getNumBits();

        // The frame is reused if one already exists.
        if (bitPlotFrame == null) {
            bitPlotFrame = new JFrame();
        }

        // The first call creates a bit plot panel sized by the channel's bit count. Later calls
        // hand the active window to the existing panel, let it consolidate, and just show the
        // frame again.
        if (bitPlotPanel == null) {
            bitPlotPanel = new PlotPanel(bitPlotFrame, numBits, GUICommonStrings.BitPlotChartName, device, iRad);
            bitPlotPanel.setActiveChartWindow(activeChartWindow);
            bitPlotPanel.setBitPlotFrame(bitPlotFrame);
            bitPlotPanel.setBitPlotPanel(bitPlotPanel);
        } else {
            bitPlotPanel.setActiveChartWindow(activeChartWindow);
            bitPlotPanel.ConsolidateBitPlots();
            bitPlotFrame.pack();
            bitPlotFrame.setVisible(true);
            return;
        }

        // The plot is built with the bit plot type and the channel number.
        nCPlot = new ChartPlot(bitPlotPanel, GUICommonStrings.BitPlotChartName, chData.getChanNumber());
        int[] records = null;
        records = chData.getIntData();
        // Without integer records, nothing is added or shown.
        if (records == null) {
            return;
        }

        nCPlot.setChanNumber(chData.getChanNumber());
        // Draws the integer records as step data using the channel's bit count.
        nCPlot.plotStepData(records, numBits, null);

        // make the minimal layout
        GridLayout layout = new GridLayout(1, 1);

        // add in the first channels plot into the windows and make the plots.
        bitPlotPanel.jPPlot.setLayout(layout);
        // A zero minimum size keeps the panel from stopping the frame from shrinking.
        bitPlotPanel.setMinimumSize(new Dimension(0, 0));

        bitPlotFrame.add(bitPlotPanel);

        // The panel is told it holds one plot before its plot area is cleared and refilled.
        bitPlotPanel.setActiveNumOfPlot(1);
        bitPlotPanel.jPPlot.removeAll();
        ChartPanel cp;
        // A separate consolidated plot is created and nCPlot's content is copied into it; that
        // copy is the one placed in the grid.
        bitPlotPanel.bitConsolidatePlot = new ChartPlot(this, "", 1);
        nCPlot.copyPlots(bitPlotPanel.bitConsolidatePlot);
        cp = bitPlotPanel.bitConsolidatePlot.getChartPanel();
        if (cp != null) {
            cp.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
            bitPlotPanel.jPPlot.add(cp);
        }

        // add the info for this channel on the right
        if (iRad.getGUIParameters().getIsInfoDisplayOnMonitor() == true) {
            // Channel info goes to the new panel's info pane under the same GUI parameter that
            // controls it on the monitor.
            bitPlotPanel.displayInfo(bitPlotPanel.jPInfo, chData.getInfoLabels(), chData.getInfoValues());
        }

        // and add the performance information
        if (cP != null) {
            // Time performance for the one channel fills the new panel's performance pane.
            String[] sigNames = new String[]{chData.getName()};
            String[][] statNames = new String[][]{cP.getTimePerLabels()};
            String[][] statValues = new String[][]{cP.getTimePerNums()};
            String[][] statUnits = new String[][]{cP.getTimePerUnits()};
            bitPlotPanel.displayStats(bitPlotPanel.jPPerformance, sigNames, statNames, statValues, statUnits);
        }

        // and reset the buttons
        bitPlotPanel.jBBitPlot.setText("Split");
        // Overlap does not apply to bit plots, so its button is hidden on the new panel.
        bitPlotPanel.jBOverlap.setVisible(false); // no overlap for bit plots

        // setSize is followed by pack, which resizes the frame to its components' preferred sizes.
        bitPlotFrame.setSize(700, 450);
        bitPlotFrame.setTitle("Bit plots");
        bitPlotFrame.pack();
        bitPlotFrame.setVisible(true);
    }

    /**
     Generates individual bit plots  
     */
    protected void ConsolidateBitPlotsOld() {
        boolean isStatsAvailable = true;
        ChannelPerformance cP = null;

        // for now, display the performance on the active chart window
        int chan2Display = activeChartWindow / plotsPerChannel;

        ChannelData chData = null;
        if (chan2Display >= 0) {
            chData = iRad.getChannelData(chan2Display);
            if (chData != null) {
                cP = chData.getCapturePerformance();
            } else {
                isStatsAvailable = false;
            }
        } else {
            isStatsAvailable = false;
        }

        if (!isStatsAvailable) {
            return;
        }
        // if we got here, we have data to plot - lets go!

        int numBits = chData.getNumBits();

        // Always builds a new frame and panel, replacing any earlier references here.
        bitPlotFrame = new JFrame();
        bitPlotPanel = new PlotPanel(bitPlotFrame, numBits, GUICommonStrings.BitPlotChartName, device, iRad);
        bitPlotPanel.setActiveChartWindow(activeChartWindow);
        bitPlotPanel.setBitPlotFrame(bitPlotFrame);
        bitPlotPanel.setBitPlotPanel(bitPlotPanel);

        try {
            int[] records = null;
            // Without integer records it returns, and the new frame is never shown.
            records = chData.getIntData();
            if (records == null) {
                return;
            }
            ChartPlot nCPlot = new ChartPlot(this, GUICommonStrings.BitPlotChartName, chData.getChanNumber());
            nCPlot.plotStepData(records, numBits, null);
            // The step plot goes in through addPlot with the time performance and info. Any
            // exception returns before the frame is shown.
            bitPlotPanel.addPlot(nCPlot, GUICommonStrings.BitPlotChartName,
                    cP.getTimePerLabels(), cP.getTimePerNums(), cP.getTimePerUnits(),
                    chData.getInfoLabels(), chData.getInfoValues());

        } catch (Exception e) {
            return;
        }
        bitPlotPanel.setMinimumSize(new Dimension(0, 0));

        bitPlotFrame.add(bitPlotPanel);
        // The new panel lays out its grid before the frame is sized.
        bitPlotPanel.makingPlotWindows();

        // and reset the buttons
        bitPlotPanel.jBBitPlot.setText("Split");

        bitPlotFrame.setSize(700, 450);
        bitPlotFrame.setTitle("Bit plots");
        bitPlotFrame.pack();
        bitPlotFrame.setVisible(true);
    }
    
    /**
     meant to return bitplot window to default
     */
    protected void SplitBitPlots() {
    }
    
    /**
     Handler for initiating the Bit Plot display
     */
    protected void BitPlotActionPerformed(ActionEvent evt) {
        // Bit plots are offered only from Time panels and from bit plot panels themselves.
        if (type.equalsIgnoreCase("Time") == false
                && type.equalsIgnoreCase(GUICommonStrings.BitPlotChartName) == false) {
            return;
        }

        // if the bit plot already exists, show and refresh it
        if (bitPlotPanel != null && bitPlotFrame != null) {
            // An existing bit plot window is shown again if hidden, given the current active
            // window, and refreshed, instead of being rebuilt.
            if ((bitPlotFrame.isVisible() == false) || (bitPlotPanel.isVisible() == false)) {
                bitPlotPanel.setVisible(true);
                bitPlotFrame.setVisible(true);
            }
            bitPlotPanel.setActiveChartWindow(activeChartWindow);
            bitPlotPanel.updateAll();
            return;
        }

        // With no existing window, the button text chooses the action: "Split" calls
        // SplitBitPlots, and anything else consolidates.
        if (jBBitPlot.getText().equalsIgnoreCase("Split")) {
            SplitBitPlots();
        } else {
            ConsolidateBitPlots();
        }

    }

    private void jBBitPlotActionPerformed(java.awt.event.ActionEvent evt) {
        BitPlotActionPerformed(evt);
    }

    private void jBResetSelectedActionPerformed(java.awt.event.ActionEvent evt) {
        // Reset Selected: the active window resets both axes, and the others are passed false for
        // both flags.
        resetZoom(false, false);
    }

    private void jBResetAllActionPerformed(java.awt.event.ActionEvent evt) {
        // Reset All passes true for both flags, so every window resets both axes.
        resetZoom(true, true);
    }

    public void bitPlotUpdate() {
        // The update is forwarded only while a bit plot frame exists and is visible.
        if (bitPlotFrame == null || bitPlotPanel == null) {
            return;
        }

        if (bitPlotFrame.isVisible() != true) {
            return;
        }
        bitPlotPanel.bitPlotUpdate();
    }

    public void activateWindow(int chID) {
        // first validate the chID is within range and different from the current active.
        if (chID<0 || chID>=plotWins.length || activeChartWindow==chID) {
            return;
        }
        
        if (plotWins[chID] == null) {
            return;
        }
        
        // if the selected chID is already active, just highlight its border
        if (plotWins[chID].getIsActive()) {
            plotWins[chID].getChartPanel().setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.ORANGE, Color.gray));
        } else {
            plotWins[chID].setIsActive(true);
        }
        
        // turn off active part for current active plot
        if (activeChartWindow >= 0 && activeChartWindow < plotWins.length) {
            plotWins[activeChartWindow].setIsActive(false);
            plotWins[activeChartWindow].getChartPanel().setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        }

        activeChartWindow = chID;
        
        // The refresh re-checks the new active window against the channel list and updates the
        // side panes for its channel.
        updateAll();
        
    }
    
    public boolean getIsZoomDomainApplied2All() {
        // Returns the state of the "Domain /" check box in the zoom-to-all row.
        return jChBZoomDomain.isSelected();
    }

    public boolean getIsZoomRangeApplied2All() {
        // Returns the state of the "Range" check box in the zoom-to-all row.
        return jChBZoomRange.isSelected();
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    protected javax.swing.JButton jBBitPlot;
    protected javax.swing.JButton jBCombine;
    protected javax.swing.JButton jBCombineDone;
    protected javax.swing.JButton jBOverlap;
    private javax.swing.JButton jBResetAll;
    private javax.swing.JButton jBResetSelected;
    protected javax.swing.JButton jBUndock;
    protected javax.swing.JButton jBWin1;
    protected javax.swing.JButton jBWin2;
    protected javax.swing.JButton jBWin3;
    protected javax.swing.JButton jBWin4;
    protected javax.swing.JButton jBWin6;
    protected javax.swing.JButton jBWin8;
    /**
     * Holds channel numbers as strings; overlapChanActionPerformed parses the selected one.
     */
    protected javax.swing.JComboBox<String> jCBOverlapChan;
    protected javax.swing.JCheckBox jChBCombDomain;
    private javax.swing.JCheckBox jChBZoomDomain;
    private javax.swing.JCheckBox jChBZoomRange;
    /**
     * Its list order must match FourierTransform.WIN_TYPE, because the handler maps the selected
     * index into that enum.
     */
    protected javax.swing.JComboBox<String> jCoBFFTWin;
    protected javax.swing.JLabel jLFFTWin;
    protected javax.swing.JLabel jLOverlapChan;
    private javax.swing.JLabel jLRenIcon;
    private javax.swing.JLabel jLZoomAlignment;
    protected javax.swing.JPanel jPInfo;
    protected javax.swing.JPanel jPPerformance;
    protected javax.swing.JPanel jPPlot;
    private javax.swing.JPanel jPStat;
    private javax.swing.JRadioButton jRBPerfAllChan;
    private javax.swing.JSplitPane jSPDomain;
    private javax.swing.JScrollPane jSPInfo;
    private javax.swing.JScrollPane jSPPerformance;
    private javax.swing.JSplitPane jSPStat;
    // End of variables declaration//GEN-END:variables
}
