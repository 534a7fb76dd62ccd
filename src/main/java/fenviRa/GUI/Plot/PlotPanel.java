/*
 * Draws capture data as charts in a plot area, with per-channel info and timing stats beside it,
 * and lets the user pick which chart is highlighted. Bit-plot panels take the selected bits of the
 * current channel's integer records from `chanSelects[0]`. They show either one consolidated chart
 * (`bitConsolidatePlot`) or one chart per bit, kept in the inherited `plotWins` array by bit
 * position; `jBBitPlot`'s text names the view the button switches to next. Other panel types are
 * filled through `resetPlots`, then `addPlot` or `insertPlot`, then `makingPlotWindows`, and read
 * from `plotWinData`. Overlap mode merges every series into `overlapWin`, and `activePlot` marks
 * the chart whose info and stats are shown.
 */
package fenviRa.GUI.Plot;

import fenviRa.CommonDefs;
import fenviRa.GUI.MonitorPanel;
import fenviRa.Util;
import fenviRa.devices.GUICommonStrings;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

import org.jfree.chart.ChartPanel;

public class PlotPanel extends DomainPanel{

	/**
	 * One non-bit chart plus its side-panel text. The three stat arrays are read in parallel by
	 * `displayStats` and the two info arrays by `displayInfo`. `infoNames[0]` doubles as the
	 * signal name in the stats header.
	 */
	public class PlotData{
		ChartPlot 	plotWin = null; 
		String 	statNames[] = null;
		String 	statValues[] = null;
		String statUnits[] = null;
		String  infoNames[] = null;
		String infoValues[] = null;
	}
	
	/**
	 * Chart shown in consolidated bit view; rebuilt on every consolidate and reset alone by
	 * `resetZoom` while that view is up.
	 */
	ChartPlot bitConsolidatePlot = null;

	/**
	 * Number of charts currently laid out. Split bit view counts one per selected bit,
	 * consolidated sets 1, `addPlot` adds one. `makingPlotWindows` requires it to equal
	 * `plotWinData.size()` outside overlap mode.
	 */
	int activeNumOfPlots;
	/**
	 * For non-bit panels an index into `plotWinData`; for bit panels an index into the active bit
	 * list, so `biSel[activePlot]` is the highlighted bit position.
	 */
	int activePlot = 0; 
	
	ArrayList<PlotData> plotWinData = new ArrayList<PlotData>(); //store the active plotting windows for drawing the plots
	
	

	@Override
	public void updateAll() {
		if(type.equalsIgnoreCase(GUICommonStrings.BitPlotChartName)) {
			if(jBBitPlot.getText().equalsIgnoreCase("Split")) {
				ConsolidateBitPlots();
			}
			else {
				SplitBitPlots();
			}
			
		}
	}
	
	public void setActiveNumOfPlot(int np) {
		this.activeNumOfPlots = np;
	}
	
	public void resetActiveNumOfPlots() {
		activeNumOfPlots = 0;
	}
	
	@Override
	protected void ConsolidateBitPlots() {
		boolean isStatsAvailable = true;
		ChannelPerformance cP = null;
		// The channel comes from integer division, e.g. `activeChartWindow` 5 with
		// `plotsPerChannel` 2 gives channel 2.
		int chan2Display = activeChartWindow/plotsPerChannel;
		ChannelData chData = null;
		if(chan2Display >= 0) {
			chData = iRad.getChannelData(chan2Display);
			if(chData != null) {
				cP = chData.getCapturePerformance();
			}
			else { 
				isStatsAvailable = false;
			}
		}
		else {
			isStatsAvailable = false;
		}
	
		if(!isStatsAvailable) {
			return;
		}
		// `currBiSel` is shared with `SplitBitPlots`, so a selection seen by one view counts as
		// already seen by the other. When the length differs, the array is only reallocated and
		// `isBitChanged` stays false.
		int biSel[] = chanSelects[0].getActiveList();
		boolean isBitChanged = false;
		if((currBiSel == null)||(currBiSel.length != biSel.length)) { //no previous selection or the number of selected bits changed
			currBiSel = new int[biSel.length];
		}
		else {
			for(int ii = 0; ii < currBiSel.length; ii++) {
				if(currBiSel[ii] != biSel[ii]) {
					isBitChanged = true;
					break;
				}
			}
		}
		for(int ii = 0; ii < biSel.length; ii++) {
			currBiSel[ii] = biSel[ii];
		}
		// Text "Split" means this consolidated view is already on screen; when the button itself
		// calls here the text is "Consolidate", so that path always redraws.
		if(!chData.getIsBitPlotUpdated() && jBBitPlot.getText().equalsIgnoreCase("Split") && !isBitChanged) {
			return;
		}
		// Clearing the channel's update flag makes later refreshes skip until new data arrives.
		chData.setIsBitPlotUpdated(false);
		int numBits = chData.getNumBits();
		ChartPlot nCPlot = null;
		// The plot area is emptied before the data check, so null records or a plotting exception
		// leave it blank.
		jPPlot.removeAll();
		try {
			int records[] = null;
			records = chData.getIntData();
			if(records == null) {
				return;
			}		
			// The chart is drawn into a temporary `ChartPlot` and then copied into a freshly
			// created `bitConsolidatePlot`, which is the one placed in the layout.
			nCPlot = new ChartPlot(this, GUICommonStrings.BitPlotChartName, chData.getChanNumber());
			nCPlot.setChanNumber(chData.getChanNumber());
			nCPlot.plotStepData(records, numBits, chanSelects[0].getActiveList());
		}
		catch(Exception e) {
			return;
		}
		setActiveNumOfPlot(1);
        jPPlot.removeAll();
        GridLayout layout = new GridLayout(1, 1);
    	jPPlot.setLayout(layout);
		bitConsolidatePlot = new ChartPlot(this, GUICommonStrings.BitPlotChartName, chData.getChanNumber());
		nCPlot.copyPlots(bitConsolidatePlot);
		ChartPanel cp = bitConsolidatePlot.getChartPanel();
		if(cp != null) {
			cp.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			jPPlot.add(cp);
		}
		jPPlot.validate();
		if(iRad.getGUIParameters().getIsInfoDisplayOnMonitor()) {
			displayInfo(jPInfo, chData.getInfoLabels(), chData.getInfoValues());
		}
		// Stats are shown only when the channel has a capture-performance object; the split
		// methods read it without this check.
		if(cP != null) {
			String sigNames[] = {chData.getName()};
			String statNames[][] = {cP.getTimePerLabels()};
			String statValues[][] = {cP.getTimePerNums()};
			String statUnits[][] = {cP.getTimePerUnits()};
			displayStats(jPPerformance, sigNames, statNames, statValues, statUnits);
		}
		// Overlap is not offered in consolidated view, since there is only one chart.
		jBOverlap.setVisible(false);
		validate();
		parentFrame.repaint();
		parentFrame.validate();
	}
	
	
	/**
	 * Rebuilds the split bit view without the change check or clearing the channel's update flag.
	 * Leaving overlap mode calls it so the per-bit charts reappear even with no new data.
	 */
	protected void resumeSplitBitPlots() {
		boolean isStatsAvailable = true;
		ChannelPerformance cP = null;
		int chan2Display = activeChartWindow/plotsPerChannel;
		ChannelData chData = null;
		if(chan2Display >= 0) {
			chData = iRad.getChannelData(chan2Display);
			if(chData != null) {
				cP = chData.getCapturePerformance();
			}
			else { 
				isStatsAvailable = false;
			}
		}
		else {
			isStatsAvailable = false;
		}
		if(!isStatsAvailable) {
			return;
		}
		int biSel[] = chanSelects[0].getActiveList();
		int numBits = chData.getNumBits();
		ChartPlot nCPlot = null;
		jPPlot.removeAll();
		// Clears `plotWinData` and zeroes `activeNumOfPlots` and `activePlot`, so the loop below
		// counts charts from zero.
		resetPlots();
		try {
			int records[] = null;
			records = chData.getIntData();
			if(records == null) {
				return;
			}	
			int bitPos[] = null;
			int bitData[] = null;
			int mask = 0;
			// `bi` runs over `numBits`, so the active list must hold at least that many entries;
			// negative entries mean unselected.
			for(int bi = 0; bi < numBits; bi++) {
				if(biSel[bi] >= 0) {
					nCPlot = new ChartPlot(this, GUICommonStrings.BitPlotChartName, chData.getChanNumber());
					// Each chart keeps one bit in place rather than shifting it to 0/1. For bit 3
					// the mask is 8, so record 13 (1101b) plots as 8 and record 5 (0101b) as 0.
					mask = 1<<biSel[bi];
					bitData = new int[records.length];
					for(int ii = 0; ii < bitData.length; ii++) {
						bitData[ii] = records[ii]&mask;
					}
					bitPos = new int[numBits];
					Arrays.fill(bitPos, -1); //initialized everything to -1
					// Only the first slot names the plotted bit; the rest stay -1, matching the
					// single bit passed to `plotStepData`.
					bitPos[0] = biSel[bi];
					nCPlot.plotStepData(bitData, 1, bitPos);
					nCPlot.copyPlots(plotWins[biSel[bi]]);
					ChartPanel cp = plotWins[biSel[bi]].getChartPanel();
					if(cp != null) {
						cp.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
						plotWins[biSel[bi]].setIsActive(false);
						activeNumOfPlots ++;
						// The last chart built becomes the highlighted one.
						activePlot = activeNumOfPlots - 1;
					}
				}
			}
		}
		catch(Exception e) {
			return;
		}	
		// Both the highlight and the layout loop read `biSel[0]` to `biSel[activeNumOfPlots-1]`,
		// so they rely on the selected positions sitting at the front of the active list.
		plotWins[biSel[activePlot]].getChartPanel().setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.ORANGE, Color.gray)); 
		plotWins[biSel[activePlot]].setIsActive(true);
        // A single column with one row per selected bit, top to bottom in active-list order.
        GridLayout layout = new GridLayout(activeNumOfPlots,1);
    	jPPlot.setLayout(layout);
		for(int i = 0; i < activeNumOfPlots; i++) {
			jPPlot.add(plotWins[biSel[i]].getChartPanel());
		}
	
		jPPlot.validate();
		if(iRad.getGUIParameters().getIsInfoDisplayOnMonitor()) {
			displayInfo(jPInfo, chData.getInfoLabels(), chData.getInfoValues());
		}
		String sigNames[] = {chData.getName()};
		String statNames[][] = {cP.getTimePerLabels()};
		String statValues[][] = {cP.getTimePerNums()};
		String statUnits[][] = {cP.getTimePerUnits()};
		displayStats(jPPerformance, sigNames, statNames, statValues, statUnits);
		validate();
		parentFrame.repaint();
		parentFrame.validate();
	}

	/**
	 * Bit selection seen at the last consolidate or split, used to detect a changed selection
	 * between refreshes.
	 */
	int[] currBiSel = null;
	@Override
	protected void SplitBitPlots() {
		boolean isStatsAvailable = true;
		ChannelPerformance cP = null;
		int chan2Display = activeChartWindow/plotsPerChannel;
		ChannelData chData = null;
		if(chan2Display >= 0) {
			chData = iRad.getChannelData(chan2Display);
			if(chData != null) {
				cP = chData.getCapturePerformance();
			}
			else { 
				isStatsAvailable = false;
			}
		}
		else {
			isStatsAvailable = false;
		}
	
		if(!isStatsAvailable) {
			return;
		}
		int biSel[] = chanSelects[0].getActiveList();
		boolean isBitChanged = false;
		if((currBiSel == null)||(currBiSel.length != biSel.length)) { //no previous selection or the number of selected bits changed
			currBiSel = new int[biSel.length];
		}
		else {
			for(int ii = 0; ii < currBiSel.length; ii++) {
				if(currBiSel[ii] != biSel[ii]) {
					isBitChanged = true;
					break;
				}
			}
		}
		for(int ii = 0; ii < biSel.length; ii++) {
			currBiSel[ii] = biSel[ii];
		}
		// The mirror of the consolidate check: "Consolidate" text means the split view is the one
		// showing.
		if(!chData.getIsBitPlotUpdated() && jBBitPlot.getText().equalsIgnoreCase("Consolidate") && !isBitChanged) {
			return;
		}
		chData.setIsBitPlotUpdated(false);
		int numBits = chData.getNumBits();
		ChartPlot nCPlot = null;
		jPPlot.removeAll();
		resetPlots();
		try {
			int records[] = null;
			records = chData.getIntData();
			if(records == null) {
				return;
			}
			int bitPos[] = null;
			int bitData[] = null;
			int mask = 0;			
			for(int bi = 0; bi < numBits; bi++) {
				if(biSel[bi] >= 0) {
					nCPlot = new ChartPlot(this, GUICommonStrings.BitPlotChartName, chData.getChanNumber());
					mask = 1<<biSel[bi];
					bitData = new int[records.length];
					for(int ii = 0; ii < bitData.length; ii++) {
						bitData[ii] = records[ii]&mask;
					}
					// A fresh -1-filled array per bit, with only slot 0 set, tells `plotStepData`
					// which single bit this chart carries.
					bitPos = new int[numBits];
					Arrays.fill(bitPos, -1); //initialized everything to -1
					bitPos[0] = biSel[bi];
					nCPlot.plotStepData(bitData, 1, bitPos);
					// The temporary chart is copied into the persistent per-bit window, so
					// `plotWins` entries keep their identity across redraws.
					nCPlot.copyPlots(plotWins[biSel[bi]]);
					ChartPanel cp = plotWins[biSel[bi]].getChartPanel();
					if(cp != null) {
						cp.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
						plotWins[biSel[bi]].setIsActive(false);
						activeNumOfPlots ++;
						activePlot = activeNumOfPlots - 1;
					}
				}
			}
		}
		catch(Exception e) {
			return;
		}	
		plotWins[biSel[activePlot]].getChartPanel().setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.ORANGE, Color.gray)); 
		plotWins[biSel[activePlot]].setIsActive(true);
        GridLayout layout = new GridLayout(activeNumOfPlots,1);
    	jPPlot.setLayout(layout);
		for(int i = 0; i < activeNumOfPlots; i++) {
			jPPlot.add(plotWins[biSel[i]].getChartPanel());
		}
	
		jPPlot.validate();
		if(iRad.getGUIParameters().getIsInfoDisplayOnMonitor()) {
			displayInfo(jPInfo, chData.getInfoLabels(), chData.getInfoValues());
		}
		String sigNames[] = {chData.getName()};
		String statNames[][] = {cP.getTimePerLabels()};
		String statValues[][] = {cP.getTimePerNums()};
		String statUnits[][] = {cP.getTimePerUnits()};
		displayStats(jPPerformance, sigNames, statNames, statValues, statUnits);
		validate();
		parentFrame.repaint();
		parentFrame.validate();
	}
	
	@Override
	protected void BitPlotActionPerformed(ActionEvent evt) {
		if(!this.type.equalsIgnoreCase("Time") && !this.type.equalsIgnoreCase(GUICommonStrings.BitPlotChartName) ) {
			return;
		}
		if(jBBitPlot.getText().equalsIgnoreCase("Split")) {
			SplitBitPlots();
			jBBitPlot.setText("Consolidate");
		}
		else {
			ConsolidateBitPlots();
			jBBitPlot.setText("Split");
		}
	}
	
	@Override
	public void bitPlotUpdate() {
		if(!this.type.equalsIgnoreCase("Time") &&  !this.type.equalsIgnoreCase(GUICommonStrings.BitPlotChartName) ) {
			return;
		}
		if(jBBitPlot.getText().equalsIgnoreCase("Consolidate")) {
			SplitBitPlots();
		}
		else {
			ConsolidateBitPlots();
		}
		
	}
	@Override
	public void activateWindow(int chID) {
		if(this.type.equalsIgnoreCase(GUICommonStrings.BitPlotChartName)) {
			int biSel[] = chanSelects[0].getActiveList();

			// Does nothing for out-of-range ids, for the bit already highlighted, or when either
			// window is missing.
			if(chID < 0 || chID >= plotWins.length || biSel[activePlot] == chID || 
					plotWins[biSel[activePlot]] == null || plotWins[chID] == null) {
				return;
			}
			plotWins[chID].getChartPanel().setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.ORANGE, Color.gray)); 
			plotWins[chID].setIsActive(true);
			plotWins[biSel[activePlot]].setIsActive(false);
			plotWins[biSel[activePlot]].getChartPanel().setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			// Maps the bit position back to its place in the active list, e.g. list {2,5,7} with
			// `chID` 5 gives `activePlot` 1. If the bit is not selected, it reports an error and
			// falls back to 0.
			activePlot = -1;
			for(int i = 0; i < biSel.length; i++) {
				if(biSel[i] == chID) {
					activePlot = i;
					break;
				}
			}
			if(activePlot < 0) {
				Util.errMsg("Something went wrong in bit plotting 'activeWindow'");
				activePlot = 0;
			}
			validate();
		}
		else {
			// `&&` binds tighter than `||`: in overlap mode the request passes without the size
			// check and even when `chID` is already active. Otherwise both the size check and a
			// change of target are required.
			if((chID >= 0)&&(chID < plotWinData.size() && activePlot != chID || isOverlapActive) && plotWinData.get(chID) != null && plotWinData.get(chID).plotWin != null) {
				// A target that is already flagged active gets the raised orange border; otherwise
				// only its flag is set here.
				if(plotWinData.get(chID).plotWin.getIsActive()) {
					plotWinData.get(chID).plotWin.getChartPanel().setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.ORANGE, Color.gray));
				}
				else {
					plotWinData.get(chID).plotWin.setIsActive(true);
				}
				plotWinData.get(activePlot).plotWin.setIsActive(false);
				plotWinData.get(activePlot).plotWin.getChartPanel().setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED)); 
				activePlot = chID;
				if(iRad.getGUIParameters().getIsInfoDisplayOnMonitor()) {
					displayInfo(jPInfo, plotWinData.get(activePlot).infoNames, plotWinData.get(activePlot).infoValues );
				}
				// The stats header uses the first info name as the signal name, so `infoNames`
				// must be non-empty.
				String sigNames[] = {plotWinData.get(activePlot).infoNames[0]};
				String statNames[][] = {plotWinData.get(activePlot).statNames};
				String statValues[][] = {plotWinData.get(activePlot).statValues};
				String statUnits[][] = {plotWinData.get(activePlot).statUnits};
				displayStats(jPPerformance, sigNames, statNames, statValues, statUnits);
				validate();
			}
		}
	}
	
	@Override
	public boolean getIsZoomDomainApplied2All() {
		if(type.equalsIgnoreCase(GUICommonStrings.BitPlotChartName)) { //bit plots
			return false;
		}
		else {
			return true;
		}
	}
	
	@Override
	public boolean getIsZoomRangeApplied2All() {
		if(type.equalsIgnoreCase(GUICommonStrings.BitPlotChartName)) { //bit plots
			return false;
		}
		else {
			return true;
		}
	}
	@Override
	protected boolean displayInfo(JPanel cInfoPanel, String names[], String values[]) {
		int numEle = names.length;
		cInfoPanel.removeAll();
		GridLayout gL = new GridLayout(0, 2);
		gL.setHgap(5);
		gL.setVgap(2);
		cInfoPanel.setLayout(gL);
		JLabel[] statLabels = new JLabel[numEle];
		JLabel[] statLabelsValues = new JLabel[numEle];
		for(int i = 0; i < numEle; i++) {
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
	@Override
	protected boolean displayStats(JPanel cStatePanel, String sigNames[], String names[][], String values[][], String[][] units) {
		cStatePanel.removeAll();
		GridBagLayout gL = new GridBagLayout();
		cStatePanel.setLayout(gL);
		cStatePanel.setComponentOrientation(java.awt.ComponentOrientation.LEFT_TO_RIGHT);
		GridBagConstraints gBC = new GridBagConstraints();
		gBC.fill = GridBagConstraints.NONE; gBC.ipadx = 0;
		Font font = new Font("Courier", 0, 12);
		int  yLoc = 0;
		for(int ii = 0; ii < sigNames.length; ii++) {
			JLabel sigLabel = new JLabel(sigNames[ii]);
			gBC.gridx = 0; gBC.gridy = yLoc++; gBC.weightx = 0.4; gBC.anchor = GridBagConstraints.LINE_START; 
			cStatePanel.add(sigLabel, gBC);
			int numEle = names[ii].length;
			JLabel[] statLabels = new JLabel[numEle];
			JLabel[] statLabelsValues = new JLabel[numEle];
			JLabel[] statUnits = new JLabel[numEle];
			for(int i = 0; i < numEle; i++) {
				statLabels[i] = new JLabel(names[ii][i]);
				statLabels[i].setFont(font);
				statLabelsValues[i] = new JLabel(values[ii][i]);
				statLabelsValues[i].setHorizontalAlignment(JLabel.RIGHT);
				statLabelsValues[i].setFont(font);
				statUnits[i] = new JLabel(String.format(" %s", units[ii][i]));
				statUnits[i].setHorizontalAlignment(JLabel.LEFT);
				statUnits[i].setFont(font);
				gBC.gridx = 0; gBC.gridy = yLoc++; gBC.weightx = 0.4; gBC.anchor = GridBagConstraints.LINE_START; 
				cStatePanel.add(statLabels[i], gBC);
				// `gridy` is not changed here, so the value and the unit land on the same row as
				// their label.
				gBC.gridx = 1; gBC.weightx = 0.53;  gBC.anchor = GridBagConstraints.LINE_END;
				cStatePanel.add(statLabelsValues[i], gBC);
				gBC.gridx = 2; gBC.weightx = 0.07;  gBC.anchor = GridBagConstraints.LINE_START;
				cStatePanel.add(statUnits[i], gBC);
			}
		}
		return true;
	}
	
	@Override
	public void makingPlotWindows(){
		int col, row;
		int numWins = activeNumOfPlots;
		
		if(numWins < 1) {
			return;
		}
		
		if(isOverlapActive) {
			numWins = 1; //only display 1 plot
		}
		
		if(isOverlapActive && overlapWin == null) {
			return;
		}
		if(!isOverlapActive) {
			// Outside overlap mode, the count must match the stored chart data, or nothing is laid
			// out.
			if((activeNumOfPlots <= 0)||(activeNumOfPlots != plotWinData.size())) {
				return;
			}
		}
		

		jPPlot.removeAll();
		if(type.equalsIgnoreCase(GUICommonStrings.BitPlotChartName)) {
			col = 1;
			row = numWins;
		}
		else {
			// Picks a near-square grid, e.g. 5 or 6 charts give 3 rows by 2 columns. More than 8
			// returns after the plot area has already been cleared.
			switch(numWins) {
			case 1: col = 1; row = 1; break;
			case 2: col = 1; row = 2; break;
			case 3: col = 1 ; row = 3; break;
			case 4: col = 2; row = 2; break;
			case 5: case 6: col = 2; row = 3; break;
			case 7: case 8: col = 2; row = 4; break;
			default: return;
			}
		}
		GridLayout layout = new GridLayout(row, col);
		jPPlot.setLayout(layout);
		
		if(isOverlapActive) {
			// Overlap rebuilds the merged chart from scratch each time, adding every per-bit or
			// stored chart's series and axis bounds.
			overlapWin.removeAllSeries();
			if(type.equalsIgnoreCase(GUICommonStrings.BitPlotChartName)) {
				int biSel[] = chanSelects[0].getActiveList();
				// Reads the first `activeNumOfPlots` entries of the active list, the same
				// front-of-list rule the split methods use.
				for(int ii = 0; ii < activeNumOfPlots; ii++) {
					overlapWin.addSeries(plotWins[biSel[ii]].getWaveCollection(),
							plotWins[biSel[ii]].getXLabel(),device ,
							plotWins[biSel[ii]].getXMax(), plotWins[biSel[ii]].getXMin(),
							plotWins[biSel[ii]].getYMax(), plotWins[biSel[ii]].getYMin());
					
				}
			}
			else {
				for(int ii = 0; ii < plotWinData.size(); ii++) {
					overlapWin.addSeries(plotWinData.get(ii).plotWin.getWaveCollection(),
						plotWinData.get(ii).plotWin.getXLabel(),device ,
						plotWinData.get(ii).plotWin.getXMax(), plotWinData.get(ii).plotWin.getXMin(),
						plotWinData.get(ii).plotWin.getYMax(), plotWinData.get(ii).plotWin.getYMin());
				}
			}
			ChartPanel cPn = overlapWin.getChartPanel();
			jPPlot.add(cPn);
		}
		else {
			for(int i = 0; i < plotWinData.size(); i++) {
				ChartPanel cp = plotWinData.get(i).plotWin.getChartPanel();
				cp.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
				if(cp != null) {
					jPPlot.add(cp);
				}
			}
		}
		if(type.equalsIgnoreCase(GUICommonStrings.BitPlotChartName)) {
			ChannelPerformance cP = null;
			
			boolean isStatsAvailable = true;
			int chan2Display = activeChartWindow/plotsPerChannel;
			ChannelData chData = null;
			if(chan2Display >= 0) {
				chData = iRad.getChannelData(chan2Display);
				if(chData != null) {
					cP = chData.getCapturePerformance();
				}
				else { 
					isStatsAvailable = false;
				}
			}
			else {
				isStatsAvailable = false;
			}
			if(!isStatsAvailable) {
				Util.errMsg("Stats info not available in bit Plotting!");
				return;
			}
			int biSel[] = chanSelects[0].getActiveList();
			// Clamps a stale highlight index to the first chart before using it as an index.
			if(activePlot < 0 || activePlot >= activeNumOfPlots) {
				activePlot= 0;
			}
			plotWins[biSel[activePlot]].getChartPanel().setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.ORANGE, Color.gray)); 
			if(iRad.getGUIParameters().getIsInfoDisplayOnMonitor()) {
				displayInfo(jPInfo, chData.getInfoLabels(), chData.getInfoValues());
			}
			String sigNames[] = {chData.getName()};
			String statNames[][] = {cP.getTimePerLabels()};
			String statValues[][] = {cP.getTimePerNums()};
			String statUnits[][] = {cP.getTimePerUnits()};
			displayStats(jPPerformance, sigNames, statNames, statValues, statUnits);
		}
	else {
		// Same clamp for non-bit panels, against the stored chart count.
		if(activePlot < 0 || activePlot >= plotWinData.size()) {
			activePlot= 0;
		}
		plotWinData.get(activePlot).plotWin.getChartPanel().setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.ORANGE, Color.gray)); 
		if(iRad.getGUIParameters().getIsInfoDisplayOnMonitor()) {
			displayInfo(jPInfo, plotWinData.get(activePlot).infoNames, plotWinData.get(activePlot).infoValues);
		}
		String sigNames[] = {plotWinData.get(activePlot).infoNames[0]};
		String statNames[][] = {plotWinData.get(activePlot).statNames};
		String statValues[][] = {plotWinData.get(activePlot).statValues};
		String statUnits[][] = {plotWinData.get(activePlot).statUnits};
		displayStats(jPPerformance, sigNames, statNames, statValues, statUnits);
	}
		validate();
	}
	
	public void resetPlots(){
		// Empties the stored chart list and resets the counters; callers do this before a fresh
		// series of `addPlot` calls.
		while(plotWinData.size() > 0) {
			plotWinData.remove(0);
		}
		this.activeNumOfPlots = 0;
		this.activePlot = 0;
	}
	/**
	 * Appends a copy of `cp`, not `cp` itself, while below `maxWinCount`, and makes the new chart
	 * the highlighted one. Returns `LOGICAL_FAIL` when full.
	 */
	public int addPlot(ChartPlot cp, String desc, String[] pNames, String[] pValues,String[] pUnits, String[] iNames, String[] iValues) {
		int rv = CommonDefs.RETURN_VALUE.LOGICAL_FAIL;
		//make sure max index is not violated
		if(plotWinData.size() < this.maxWinCount) {
			PlotData pd = new PlotData();
			pd.plotWin = new ChartPlot(this, "", activeNumOfPlots);
			cp.copyPlots(pd.plotWin);
			pd.infoNames = iNames;
			pd.infoValues = iValues;
			pd.statNames = pNames;
			pd.statValues = pValues;
			pd.statUnits = pUnits;
			pd.plotWin.getChartPanel().setName(desc);
			plotWinData.add(pd);
			activeNumOfPlots ++;
			activePlot = plotWinData.size()-1;
			rv = CommonDefs.RETURN_VALUE.NORMAL;
		}
		return rv;
	}
	
	/**
	 * Replaces an existing entry in place and stores `cp` directly. It leaves the count and
	 * highlight alone, and fails for an index that is not already filled. `isConsolidate` is not
	 * read.
	 */
	public int insertPlot(boolean isConsolidate, int idx, ChartPlot cp, String desc, String[] pNames, String[] pValues,String[] pUnits, String[] iNames, String[] iValues) {
		int rv = CommonDefs.RETURN_VALUE.LOGICAL_FAIL;
		//make sure max index is not violated
		if(idx >= 0 && idx < plotWinData.size()) {
			PlotData pd = new PlotData();
			pd.plotWin = cp;
			pd.infoNames = iNames;
			pd.infoValues = iValues;
			pd.statNames = pNames;
			pd.statValues = pValues;
			pd.statUnits = pUnits;
			pd.plotWin.getChartPanel().setName(desc);
			plotWinData.set(idx, pd); //set the index 
			rv = CommonDefs.RETURN_VALUE.NORMAL;
		}
		return rv;
	}
	
	
	
	 
	
	@Override
	public int resetZoom(boolean isDomainToAll, boolean isRangeToAll) {
		// In overlap mode the merged chart's range becomes the union of the source charts' bounds.
		// The starting infinities mean the first chart's bounds are always taken; if no chart
		// qualifies, the infinities themselves are passed on.
		if(isOverlapActive) {
			if(overlapWin != null) {
				double xmax = Double.NEGATIVE_INFINITY, xmin = Double.POSITIVE_INFINITY,
				ymax = Double.NEGATIVE_INFINITY, ymin = Double.POSITIVE_INFINITY;
				if(this.type.equalsIgnoreCase("Combined") && plotWinData != null) {
					for(int i = 0; i < plotWinData.size(); i++) {
						if(xmax < plotWinData.get(i).plotWin.getXMax()) {
							xmax = plotWinData.get(i).plotWin.getXMax();
						}
						if(xmin > plotWinData.get(i).plotWin.getXMin()) {
							xmin = plotWinData.get(i).plotWin.getXMin();
						}
						if(ymax < plotWinData.get(i).plotWin.getYMax()) {
							ymax = plotWinData.get(i).plotWin.getYMax();
						}
						if(ymin > plotWinData.get(i).plotWin.getYMin()) {
							ymin = plotWinData.get(i).plotWin.getYMin();
						}
					}
					
				}
				else {
					int chanList[] = chanSelects[channelsSelectIdx].getActiveList();
					for(int i = 0; i < chanList.length; i++) {
						// "IDNL" panels skip every channel here, so the infinite starting range is
						// passed on unchanged.
						if(chanList[i] >= 0 && chanList[i] <plotWins.length && !type.equalsIgnoreCase("IDNL")) {
							if(xmax < plotWins[chanList[i]].getXMax()) {
								xmax = plotWins[chanList[i]].getXMax();
							}
							if(xmin > plotWins[chanList[i]].getXMin()) {
								xmin = plotWins[chanList[i]].getXMin();
							}
							if(ymax < plotWins[chanList[i]].getYMax()) {
								ymax = plotWins[chanList[i]].getYMax();
							}
							if(ymin > plotWins[chanList[i]].getYMin()) {
								ymin = plotWins[chanList[i]].getYMin();
							}
						}
					}
				}
				overlapWin.setRange(xmax,xmin,ymax,ymin);
				overlapWin.resetZoom(true,true);
				overlapWin.getChartPanel().repaint();
			}
		}
		else {
			if(type.equalsIgnoreCase(GUICommonStrings.BitPlotChartName) && jBBitPlot.getText().equals("Split")) {
				if(bitConsolidatePlot != null) {
					// Change-for-all is turned off around each reset and set back to true
					// afterwards.
					bitConsolidatePlot.setChange4All(false);
					bitConsolidatePlot.resetZoom(true,true);
					bitConsolidatePlot.setChange4All(true);
					bitConsolidatePlot.getChartPanel().validate();
				}	
			}
			else if(type.equalsIgnoreCase(GUICommonStrings.BitPlotChartName) && jBBitPlot.getText().equals("Consolidate")) {
				int biSel[] = chanSelects[0].getActiveList();;
				for(int i = 0; i < biSel.length; i++){
					// In split bit view, resetting both axes resets every selected bit chart;
					// otherwise only the highlighted one is reset.
					if(biSel[i] >= 0 && ((isDomainToAll && isRangeToAll)||(biSel[i] == biSel[activePlot]))) {
						plotWins[biSel[i]].setChange4All(false);
						plotWins[biSel[i]].resetZoom(true,true);
						plotWins[biSel[i]].setChange4All(true);
						plotWins[biSel[i]].getChartPanel().validate();
					}
				}
			}
			else if(plotWinData != null){
				for(int i = 0; i < plotWinData.size(); i++) {
					if(plotWinData.get(i) != null ) {
						ChartPlot cPlot  = plotWinData.get(i).plotWin;
						if(cPlot != null) {
							cPlot.setChange4All(false);
							// The highlighted chart always gets a full reset; the others reset
							// only the axes the flags select.
							if(i== activePlot) {
								cPlot.resetZoom(true,true);	
							}
							else {
								cPlot.resetZoom(isDomainToAll,isRangeToAll);
							}
							cPlot.setChange4All(true);
							cPlot.getChartPanel().validate();
						}
					}
				}
			}
		}	
		validate();
		return CommonDefs.RETURN_VALUE.NORMAL;
	}
	
	@Override
	public void overlapChanActionPerformed(){
		int id;
		try {
			// Combo items are the indices written by `overlapActionPerformed`. An empty or
			// unparsable selection returns quietly.
			id = Integer.parseInt((String)jCBOverlapChan.getSelectedItem());
		}
		catch(Exception e) {
			return;
		}
		activateWindow(id);
	}
	@Override
	public void overlapActionPerformed() {
		if(isOverlapActive) {
			isOverlapActive = false;
			jLOverlapChan.setVisible(false);
			jCBOverlapChan.setVisible(false);
			jBOverlap.setBackground(prevJBOverlapColor);
			if(this.type.equalsIgnoreCase(GUICommonStrings.BitPlotChartName)) {
				resumeSplitBitPlots();
			}
			else {
				makingPlotWindows();
			}
		}
		else {
			isOverlapActive = true;
			jLOverlapChan.setVisible(true);
			jCBOverlapChan.setVisible(true);
			jCBOverlapChan.removeAllItems();
			for(int i = 0; i < this.activeNumOfPlots; i++) {
				jCBOverlapChan.addItem(Integer.toString(i));
			}
			jBOverlap.setBackground(Color.cyan);
			makingPlotWindows();
		}
		this.repaint();
	}
	@Override
	protected void jBWinActionPerformed(int winIdx) {
		if(type.equalsIgnoreCase(GUICommonStrings.BitPlotChartName) && winIdx == 0) {
			if(chanSelects[winIdx] == null) {
				chanSelects[winIdx] = new SelectPanel(parentFrame, false, maxWinCount, maxWinCount, "Bit", winIdx, this);
				boolean bitEn[] = new boolean[maxWinCount];
				Arrays.fill(bitEn, true);
				chanSelects[winIdx].setChannelEnable(bitEn);
				 if(chanSelects[winIdx].getIsNoChannelSelected()){
					 chanSelects[winIdx].setDefaultChanSelect();
				 }
			}
			Util.popupWinLookAndFeel(chanSelects[winIdx], CommonDefs.RenesasLogoFileDir, "Channel Select " + button2WinsMap[winIdx],GUICommonStrings.SelectPanelWidth,GUICommonStrings.SelectPanelHeight);

		}
		else {
			if(winIdx == 1) {
				resetZoom(true, true);
			}
			else if(winIdx == 2) {
				resetZoom(false, false);
			}
			makingPlotWindows();
		}
	}
	/**
	 * Hides controls this panel does not support. For bit panels, it labels `jBWin1` with the
	 * window count and hides overlap. A panel limited to one window gets a single "Reset" button
	 * and no overlap. `overlapWin` is created only if the superclass has not already set it.
	 */
	public PlotPanel(JFrame parent, int maxNumWindows, String DomainType, String DeviceName,  MonitorPanel iRADFrame){ 
		super(parent,maxNumWindows, DomainType, DeviceName, iRADFrame);
		activeNumOfPlots = 0;

		jBWin4.setVisible(false);
		jBWin6.setVisible(false);
		jBWin8.setVisible(false);
		jBUndock.setVisible(false);
		jBCombineDone.setVisible(false);
		jBCombine.setVisible(false);
		jLFFTWin.setVisible(false);
		jCoBFFTWin.setVisible(false);
		jChBCombDomain.setVisible(false);
		
		if(DomainType.equalsIgnoreCase(GUICommonStrings.BitPlotChartName)) {
			jBWin1.setVisible(true);
			jBWin1.setText(Integer.toString(maxNumWindows));
			jBOverlap.setVisible(false);
			jLOverlapChan.setVisible(false);
			jCBOverlapChan.setVisible(false);
		}
		else {
			jBWin1.setVisible(false);
		}
		
		if(maxWinCount <= 1){
			jBWin2.setText("Reset");
			jBWin2.setVisible(true);
			jBOverlap.setVisible(false);
			jLOverlapChan.setVisible(false);
			jCBOverlapChan.setVisible(false);
		}
		else {
			jBWin2.setText("Reset All");
			jBWin3.setText("Reset Selected");
			jBWin2.setVisible(true);
			jBWin3.setVisible(true);
		}
		if(overlapWin == null) {
			overlapWin = new OverlapChartPlot(this, type);
		}
	}
}
