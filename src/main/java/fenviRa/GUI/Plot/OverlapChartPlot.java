/*
 * Collects series from other collections into one XY chart and tracks two windows per axis: the
 * full extent of all data added, and a zoom window that the chart listener,
 * setZoomDomain/setZoomRange and the resets keep in step with the axes. addSeries clones each
 * incoming series into the shared collection, widens the extent, picks axis labels from the plot
 * name, and builds fresh axes sized to the zoom window, falling back to the full extent. The axes
 * exist only after addSeries has reached axis creation; before that the zoom setters only record
 * the window.
 */
package fenviRa.GUI.Plot;

import fenviRa.CommonDefs;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.event.ChartChangeEvent;
import org.jfree.chart.event.ChartChangeListener;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class OverlapChartPlot implements ChartMouseListener {

	XYSeries currentWave = null;
	XYSeriesCollection waveCollection = null;
	XYPlot currentSubPlot = null;
	NumberAxis rangeAxis = null;
	NumberAxis xAxis = null;
	CombinedDomainXYPlot currentPlot = null;
	JFreeChart currentChart = null;
	ChartPanel cP = null;
	
	XYItemRenderer renderer = new StandardXYItemRenderer();
	
	int gainSelect = -1;
	String xLabel;
	String yLabel;
	String seriesName;
	
	/**
	 * Full data extent, only widened by addSeries and replaced by setRange. Starting at 0 means
	 * zero stays inside it unless setRange runs first: a series with xMin 5 leaves x_min at 0.
	 */
	double x_min = 0, x_max = 0, y_min = 0, y_max = 0;
	/**
	 * Zoom window; equal lower and upper bounds, as in the -1 pair, mean no zoom, so addSeries
	 * uses the full extent instead.
	 */
	double x_min_rt = -1, x_max_rt = -1, y_min_rt = -1, y_max_rt = -1;
	
	boolean change4All = true;
	boolean isActive = false;
	
	DomainPanel pPanel;
	
	ArrayList<String> seriesDes = new ArrayList<String>();
	ArrayList<Color> seriesColor = new ArrayList<Color>();
	
	public XYSeries getXYSeries(){
		return currentWave;
	}
	public void setChange4All(boolean b) {
		change4All = b;
	}
	public void chartMouseClicked(ChartMouseEvent ev) {
		
	}
	public void chartMouseMoved(ChartMouseEvent ev) {

	}
	public int setGainSelect(int g) {
		gainSelect = g;
		return CommonDefs.RETURN_VALUE.NORMAL;
	}
	public int setIsActive(boolean ia) {
		isActive = ia;
		return CommonDefs.RETURN_VALUE.NORMAL;
	}
	public boolean getIsActive() {
		return isActive;
	}
	public ChartPanel getChartPanel() {
		return cP;
	}
	/**
	 * The window is stored even while the axis is absent, so a later addSeries applies it; empty
	 * or inverted windows are ignored.
	 */
	public void setZoomDomain(double xS, double xE) {
		if(xE <= xS)
			return;
		x_min_rt = xS;
		x_max_rt = xE;
		
		if(xAxis == null)
			return;
		
		xAxis.setRange(xS, xE);
	}	
	public void setZoomRange(double yS, double yE) {
		if(yE <= yS)
			return;
		y_min_rt = yS;
		y_max_rt = yE;
		
		if(rangeAxis == null)
			return;
		
		rangeAxis.setRange(yS, yE);
	}
	public void setRange(double xmax, double xmin, double ymax, double ymin) {
		x_max = xmax;
		x_min = xmin;
		y_max = ymax;
		y_min = ymin;
	}
	/**
	 * When only one axis is reset, the other is set from its stored zoom window. For example, a
	 * domain reset puts x at x_min..x_max while y keeps y_min_rt..y_max_rt.
	 */
	public void resetZoom(boolean isResetDomain, boolean isResetRange) {
		if(!isResetDomain && !isResetRange)
			return;
		
		
		if(y_max <= y_min || x_max <= x_min)
			return;
		
		if(isResetDomain && isResetRange) {
			y_min_rt = y_min;
			y_max_rt = y_max;
			x_min_rt = x_min;
			x_max_rt = x_max;
			
			rangeAxis.setRange(y_min, y_max);
			xAxis.setRange(x_min, x_max);
		} else if(isResetDomain) {
			x_min_rt = x_min;
			x_max_rt = x_max;
			rangeAxis.setRange(y_min_rt, y_max_rt);
			xAxis.setRange(x_min, x_max);
		} else if(isResetRange) {
			y_min_rt = y_min;
			y_max_rt = y_max;
			rangeAxis.setRange(y_min, y_max);
			xAxis.setRange(x_min_rt, x_max_rt);
		}
		
	}
	/**
	 * The window is cleared to the no-zoom pair before the extent check, so it stays cleared even
	 * when the axis is left alone.
	 */
	public void resetZoomRange() {
		y_max_rt = -1;
		y_min_rt = -1;
		
		if(y_max <= y_min)
			return;
		
		rangeAxis.setRange(y_min, y_max);
	}
	public void resetZoomDomain() {
		x_max_rt = -1;
		x_min_rt = -1;
		
		if(x_max <= x_min)
			return;
		
		xAxis.setRange(x_min, x_max);
	}
	@SuppressWarnings("unused")
	private XYTextAnnotation plotAnnotation(String text, double x, double y) {
		XYTextAnnotation annotation = new XYTextAnnotation(text, x, y);
		annotation.setFont(new Font("SansSerif", Font.PLAIN, 9));
		annotation.setRotationAngle(0.0);
		return annotation;
	}
	public void makeSeriesName() {
		if(seriesDes == null || seriesDes.size() <= 0)
			return;
		
		for(int i=0; i<seriesDes.size(); i++) {
			
		}
	}
	public void removeAllSeries() {
		if(waveCollection != null) {
			waveCollection.removeAllSeries();
		}
		seriesDes.clear();
	}
	/**
	 * Extent and description are updated before the DNL/INL early return, so those series widen
	 * the bounds without being plotted. Example: x_max 100 with xMax 250 becomes 250.
	 */
	public void addSeries(XYSeriesCollection sCollection, String sName, String description, double xMax, double xMin, double yMax, double yMin) {
		if(x_max < xMax)
			x_max = xMax;
		if(x_min > xMin)
			x_min = xMin;
		if(y_max < yMax)
			y_max = yMax;
		if(y_min > yMin)
			y_min = yMin;
		
		seriesDes.add(description);
		double sr_unit = 1E06;
		
		if(seriesName.equalsIgnoreCase("Time")) {
			if(gainSelect >= 0) {
				xLabel = "Time (ADC Samples)";
			} else {
				xLabel = "Time (ADC Samples)";
			}
			yLabel = "Code";
		} else if(seriesName.equalsIgnoreCase("Fourier")) {
			sr_unit = 1E06;
			
			// Only the axis label depends on this: an xMax of 500000 gives KHz. The data itself is
			// not scaled.
			if(xMax < 1E06)
				sr_unit = 1000.0;

			yLabel = "dB";
			if(sr_unit > 1000.0)
				xLabel = "Frequency (MHz)";
			else
				xLabel = "Frequency (KHz)";
		} else if(seriesName.equalsIgnoreCase("DNL") || seriesName.equalsIgnoreCase("INL")){
			return;
		}
		
		if(waveCollection == null) 
			waveCollection = new XYSeriesCollection();
		
		for(int sIdx=0; sIdx<sCollection.getSeriesCount(); sIdx++) {
			XYSeries newSeries = new XYSeries(sName);
			try {
				// Every series cloned from sCollection gets the same key sName. If a clone fails,
				// the remaining series are skipped and the axes are not rebuilt.
				newSeries = (XYSeries)sCollection.getSeries(sIdx).clone();
				newSeries.setKey(sName);
			} catch (Exception e) {
				return;
			}
			
			waveCollection.addSeries(newSeries);
		}
		// New axes are created on every call, replacing the objects that the listener and the zoom
		// methods work on.
		rangeAxis = new NumberAxis(yLabel);
		xAxis = new NumberAxis(xLabel);
		
		if(x_min_rt == x_max_rt) {
			xAxis.setRange(x_min, x_max);
		} else {
			xAxis.setRange(x_min_rt, x_max_rt);
		}
		if(y_min_rt == y_max_rt) {
			// Flat data gets a ±20 margin so the axis has a nonzero span: all values 7 give
			// -13..27.
			if(y_min == y_max) {
				rangeAxis.setRange(y_min - 20, y_max + 20);
			} else {
				rangeAxis.setRange(y_min, y_max);
			}
		} else {
			rangeAxis.setRange(y_min_rt, y_max_rt);
		}
		
		currentSubPlot.setDataset(waveCollection);
		currentSubPlot.setDomainAxis(xAxis); 
		currentSubPlot.setRangeAxis(rangeAxis);
		currentSubPlot.setRenderer(renderer);
		currentSubPlot.clearAnnotations();
	}
	public OverlapChartPlot(DomainPanel ppanel, String pName) {
		seriesName = pName;
		pPanel = ppanel;
		
		currentSubPlot = new XYPlot();
		currentPlot = new CombinedDomainXYPlot();
		currentChart = new JFreeChart("", JFreeChart.DEFAULT_TITLE_FONT,currentSubPlot, true);

		// Copies the live axis bounds into the zoom window on each chart change, so zooms made on
		// the panel survive the next addSeries.
		currentChart.addChangeListener(new ChartChangeListener() {
			public void chartChanged(ChartChangeEvent event) {
				x_min_rt = xAxis.getLowerBound();
				x_max_rt = xAxis.getUpperBound();
				y_min_rt = rangeAxis.getLowerBound();
				y_max_rt = rangeAxis.getUpperBound();
			}
		});
		// ChartPanel flags in order: properties, save, print, zoom off, tooltips on.
		cP = new ChartPanel(currentChart,true, true, true, false, true);
		
		cP.addChartMouseListener(this);
	}
}
