/*
 * Holds one channel's chart: a JFreeChart around a single XYPlot, shown in a ChartPanel whose
 * clicks and zooms are reported to a DomainPanel. Data enters through plotData (Time, Fourier, DNL
 * or INL arrays), plotStepData (bit states) or plotSeries (reached through copyPlots), and each
 * call rebuilds the series collection and axes. The data bounds x_min..y_max are kept apart from
 * the zoom bounds in the *_rt fields. Equal min and max *_rt values mean no zoom on that axis. The
 * chart change listener records user zooms and can forward them to the other channels. The axes
 * exist only after a plot call, so resetZoom, resetZoomRange and resetZoomDomain need one first.
 */
package fenviRa.GUI.Plot;

import PeldaLor.Message.ParameterMessage;

import fenviRa.CommonDefs;
import fenviRa.Util;
import fenviRa.devices.GUICommonStrings;

import java.awt.Color;
import java.awt.Font;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYAnnotation;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.event.ChartChangeEvent;
import org.jfree.chart.event.ChartChangeListener;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Implements ChartMouseListener so that a click on its panel can mark this plot active; mouse
 * moves are ignored.
 */
public class ChartPlot implements ChartMouseListener
{
	//*************************************************************************************
	//*	These are the graphics components
	//*************************************************************************************
	XYSeriesCollection waveCollection = null;
	XYDataset stepWaveCollection = null;
	/**
	 * The one XYPlot that plotData and plotSeries fill; the constructor wraps it in currentChart,
	 * and plotStepData replaces it with the plot of a new step chart.
	 */
	XYPlot currentSubPlot = null;
	NumberAxis rangeAxis = null;		//y-axis
	NumberAxis xAxis = null;
	
	CombinedDomainXYPlot currentPlot = null;
	JFreeChart currentChart = null;
	/**
	 * Panel that shows currentChart; it is built in the constructor, setChartPanel and
	 * plotStepData, and repainted after a window number change.
	 */
	ChartPanel cP = null;
	/**
	 * Renderer that plotData applies. The constructor creates a StandardXYItemRenderer except for
	 * bit plots, whose step chart brings its own.
	 */
	XYItemRenderer renderer = null;
	
	public XYSeriesCollection getWaveCollection()
    {
    	return waveCollection;
    }



	public void setWaveCollection(XYSeriesCollection waveCollection)
    {
    	this.waveCollection = waveCollection;
    }



	public void setCurrentSubPlot(XYPlot currentSubPlot)
    {
    	this.currentSubPlot = currentSubPlot;
    }



	public void setRangeAxis(NumberAxis rangeAxis)
    {
    	this.rangeAxis = rangeAxis;
    }



	public void setXAxis(NumberAxis axis)
    {
    	this.xAxis = axis;
    }



	public void setCurrentPlot(CombinedDomainXYPlot plot)
	{
		this.currentPlot = plot;
	}


	public void setCurrentChart(JFreeChart chart)
	{
		this.currentChart = chart;
	}


	/**
	 * Builds the panel around whichever chart is current, so setCurrentChart should come first;
	 * this object is added again as the mouse listener.
	 */
	public void setChartPanel()
	{
		cP = new ChartPanel(currentChart, true, true, true, false, true);
		cP.addChartMouseListener(this);
	}
	
	public void setRenderer( XYItemRenderer newRenderer)
	{
		renderer = newRenderer;
	}
	
	//*************************************************************************************
	//*	These are Chart data properties
	//*************************************************************************************
	int windowNumber = -1;
	/**
	 * Used to look up ChannelData, to label axes and to identify this plot to pPanel; DNL and INL
	 * labels show it shifted right by one bit.
	 */
	int channelNumber;
	/**
	 * A negative value keeps the gain out of the axis labels; any value of 0 or more is appended
	 * as "gain select".
	 */
	int gainSelect = -1;
	String xLabel;
	String yLabel;
	String seriesName;
	String yTimeDefaultLabel = "code";	// range label (y-axis)
	/**
	 * Optional fixed y limits. They apply only when both are non-null, and they can only widen the
	 * range, never narrow it.
	 */
	Double yTimeDefaultMin = null;
	Double yTimeDefaultMax = null;
	/**
	 * Optional minimum x span starting at x_min: the axis reaches at least x_min plus this size,
	 * even when the data is shorter.
	 */
	Double xTimeDefaultWinSize = null;
	String plotName = "";
	
	/**
	 * Set by restartPlot and cleared when plotData finishes applying a new dataset.
	 */
	boolean isPlotRestart = false;
	
	public Double getXTimeDefaultWinSize()
    {
    	return xTimeDefaultWinSize;
    }
	
	public void setXTimeDefaultWinSize(Double xWinSize)
	{
		xTimeDefaultWinSize = xWinSize;
	}
	
	
	public Double getYTimeDefaultMin()
	{
		return yTimeDefaultMin;
	}
	
	public void setYTimeDefaultMin(Double ymin)
	{
		yTimeDefaultMin = ymin;
	}
	
	public Double getYTimeDefaultMax()
	{
		return yTimeDefaultMax;
	}
	
	public void setYTimeDefaultMax(Double ymax)
	{
		yTimeDefaultMax = ymax;
	}


	public String getYTimeDefaultLabel()
	{
		return yTimeDefaultLabel;
	}
	public void setYTimeDefaultLabel(String label)
	{
		yTimeDefaultLabel = label;
	}
	
	public void setPlotName(String s)
	{
		plotName = s;
	}
	
	public String getPlotName()
	{
		return plotName;
	}
	
	public void setChanNumber(int ch)
	{
		channelNumber = ch;
	}
	
	public void setXLabel(String s)
	{
		xLabel = s;
	}
	
	public void setYLabel(String s)
	{
		yLabel = s;
	}
	
	
	public void setSeriesName(String s)
	{
		seriesName = s;
	}
	
	public String getXLabel()
	{
		return xLabel;
	}
	
	public String getYLabel()
	{
		return yLabel;
	}
	
	
	public String getSeriesName()
	{
		return seriesName;
	}
	
	
	/**
	 * Refills this plot with rebuilt copies (same keys and items) of every series in source. It
	 * then makes fresh axes from the bounds already stored on this object and takes the renderer,
	 * and for Fourier the annotations, from xyPlot.
	 */
	public void plotSeries (XYSeriesCollection source, XYPlot xyPlot)
	{
		// An existing collection is reused and emptied first, so old series do not stay beside the
		// new ones.
		if (waveCollection == null)
		{
			waveCollection = new XYSeriesCollection();
		}
		else
		{
			waveCollection.removeAllSeries();
		}
		int numSeries = source.getSeriesCount();
		XYSeries sXYS = null, series = null;
		
		for (int ii=0;ii<numSeries;ii++)
		{
			sXYS = source.getSeries(ii);
			series = new XYSeries(sXYS.getKey().toString());
			for (int i=0;i<sXYS.getItemCount();i++)
				series.add(sXYS.getDataItem(i));
			waveCollection.addSeries(series);
		}
		rangeAxis = new NumberAxis(yLabel);  // y-axis
		xAxis = new NumberAxis(xLabel);  //x-axis
		// Equal zoom bounds mean no zoom (restartPlot sets both to -1), so the data bounds are
		// used; otherwise the zoomed span is kept.
		if (x_min_rt == x_max_rt)
			xAxis.setRange(x_min, x_max);
		else
			xAxis.setRange(x_min_rt, x_max_rt);

		if (y_min_rt == y_max_rt)
		{
			// Flat data gets 20 units of padding on each side; for example, y_min = y_max = 5
			// gives an axis of -15..25.
			if (y_min == y_max)
				rangeAxis.setRange(y_min-20, y_max+20);
			else
				rangeAxis.setRange(y_min, y_max);
		}
		else
			rangeAxis.setRange(y_min_rt, y_max_rt);
			
		//**************************
		currentSubPlot.setDataset(waveCollection);
		currentSubPlot.setDomainAxis(xAxis);
		currentSubPlot.setRangeAxis(rangeAxis);
		currentSubPlot.setRenderer(xyPlot.getRenderer());
		currentSubPlot.clearAnnotations();
		
		// seriesName must be non-null here. Only Fourier plots carry annotations over from the
		// source plot.
		if (seriesName.equalsIgnoreCase("Fourier"))
		{
			for (int i=0;i<xyPlot.getAnnotations().size();i++)
				currentSubPlot.addAnnotation((XYAnnotation) xyPlot.getAnnotations().get(i));
		}
	}
	
	/**
	 * copy data from current chart plots to destination 
	 * note: plotSeries() must call first
	 * @param dCPlot
	 */
	public void copyPlots(ChartPlot dCPlot)
	{
		// Bounds, zoom and labels are copied before plotSeries because plotSeries reads them to
		// build the destination axes. Any exception returns with no message, and the setters
		// already run stay applied.
		try
		{
			dCPlot.setSeriesName(this.getSeriesName());
			dCPlot.setXMax(this.getXMax()); 
			dCPlot.setXMin(this.getXMin());
			dCPlot.setYMax(this.getYMax());
			dCPlot.setYMin(this.getYMin());
			
			dCPlot.setXMaxRT(this.getXMaxRT());
			dCPlot.setXMinRT(this.getXMinRT());
			dCPlot.setYMaxRT(this.getYMaxRT());
			dCPlot.setYMinRT(this.getYMinRT());
			dCPlot.setXLabel(this.getXLabel());
			dCPlot.setYLabel(this.getYLabel());
			
			// The destination fills its own collection with copies of these series, using this
			// plot's renderer.
			dCPlot.plotSeries(waveCollection, this.currentSubPlot);
		}
		catch (Exception ex)
		{
			return;
		}
	}
	
	
	
	
	
	//*************************************************************************************
	//* Plot data properties
	//*************************************************************************************
	double x_min = 0, x_max = 0, y_min = 0, y_max = 0;
	/**
	 * The value -1 at both ends of an axis marks no zoom; plotSeries and plotData treat any pair
	 * with min == max the same way.
	 */
	double x_min_rt = -1, x_max_rt = -1, y_min_rt = -1, y_max_rt = -1;	// plot boundaries (real time range)
	
	/**
	 * When false, user zooms on this chart are still recorded but are not forwarded to other
	 * channels.
	 */
	boolean change4All = true;
	/**
	 * Set true by a click on the chart; only setIsActive clears it.
	 */
	boolean isActive = false;
	
	//*************************************************************************************
	//*	These are class objects
	//*************************************************************************************
	DomainPanel pPanel;
	
	
	public void setXMinRT(double d)
    {
    	x_min_rt = d;
    }


	public void setXMaxRT(double d)
    {
    	x_max_rt = d;
    }


	public void setYMinRT(double d)
    {
    	y_min_rt = d;
    }


	public void setYMaxRT(double d)
    {
    	y_max_rt = d;
    }


	public double getXMinRT()
    {
    	return x_min_rt;
    }


	public double getXMaxRT()
    {
    	return x_max_rt;
    }


	public double getYMinRT()
    {
    	return y_min_rt;
    }


	public double getYMaxRT()
    {
    	return y_max_rt;
    }
	
	


	public void setXMin(double d)
    {
    	x_min = d;
    }


	public void setXMax(double d)
    {
    	x_max = d;
    }


	public void setYMin(double d)
    {
    	y_min = d;
    }


	public void setYMax(double d)
    {
    	y_max = d;
    }


	public double getXMin()
    {
    	return x_min;
    }


	public double getXMax()
    {
    	return x_max;
    }


	public double getYMin()
    {
    	return y_min;
    }


	public double getYMax()
    {
    	return y_max;
    }
	
	


	public void setChange4All(boolean b)
    {
    	change4All = b;
    }


	/**
	 * Puts the window number in front of the x-axis label, or replaces an existing prefix. For
	 * example, the label "Window #2: Frequency" with wn = 5 splits at the first ':' into "Window
	 * #2", which becomes "Window #5: Frequency". Without an axis only the field changes; plotData
	 * reads it later for Fourier labels.
	 */
	public int setWindowNumber(int wn)
	{
		windowNumber = wn;
		if (xAxis != null)
		{
			if (!xAxis.getLabel().contains("Window #"))
				xAxis.setLabel("Window #" + windowNumber + ": " + xAxis.getLabel());
			else
			{
				String[] s1 = xAxis.getLabel().split(":", 2);
				xAxis.setLabel(xAxis.getLabel().replace(s1[0], "Window #" + windowNumber));
			}
			if (cP != null)
				cP.repaint();
		}
		return CommonDefs.RETURN_VALUE.NORMAL;
	}
	
	/**
	 * Any click marks this plot active and asks pPanel to activate the window of this channel.
	 */
	public void chartMouseClicked(ChartMouseEvent ev)
	{
		isActive = true;
		if (pPanel != null)
			pPanel.activateWindow(channelNumber);
	}
	
	public void chartMouseMoved(ChartMouseEvent ev)
	{
		
	}
	
	
	public int setGainSelect(int g)
	{
		gainSelect = g;
		return CommonDefs.RETURN_VALUE.NORMAL;
	}
	
	
	public int setIsActive(boolean ia)
	{
		isActive = ia;
		return CommonDefs.RETURN_VALUE.NORMAL;
	}
	
	
	public boolean getIsActive()
	{
		return isActive;
	}
	
	
	public ChartPanel getChartPanel()
	{
		return cP;
	}
	
	
	
	/*****************************************************************************
	 * Set specific zoom in domain (x-axis)
	 * @param xS
	 * @param xE
	 *****************************************************************************/
	public void setZoomDomain(double xS, double xE)
	{
		// Empty or reversed spans are ignored. The span is stored even before an axis exists, so
		// the next plot call uses it.
		if (xE <= xS)
			return;
		x_min_rt = xS;
		x_max_rt = xE;
		if (xAxis == null)
			return;
		xAxis.setRange(xS, xE);
		
	}
	
	
	
	/*****************************************************************************
	 * Set specific zoom in range (y-axis)
	 * @param yS
	 * @param yE
	 *****************************************************************************/
	public void setZoomRange(double yS, double yE)
	{
		// Same rules as setZoomDomain, applied to the y axis.
		if (yE <= yS)
			return;
		y_min_rt = yS;
		y_max_rt = yE;
		if (rangeAxis == null)
			return;
		rangeAxis.setRange(yS, yE);
	}
	
	
	/*****************************************************************************
	 * Restart the plot when selecting new criteria
	 *****************************************************************************/
	public void restartPlot()
	{
		// All zoom bounds at -1 mean no zoom. All data bounds at 0 make resetZoom, resetZoomRange
		// and resetZoomDomain return early until new data sets them.
		x_max_rt = -1; x_min_rt = -1; y_max_rt = -1; y_min_rt = -1;
		x_max = 0; x_min = 0; y_max = 0; y_min = 0;
		isPlotRestart = true;
	}
	
	/*****************************************************************************
	 * Auto adjust the domain/range to fit the data window size
	 * @param isResetDomain
	 * @param isResetRange
	 *****************************************************************************/
	public void resetZoom(boolean isResetDomain, boolean isResetRange)
	{
		// Returns unless at least one axis is to be reset. It also returns when there are no data
		// bounds, for example after restartPlot, where x_max = x_min = 0.
		if (!(isResetDomain || isResetRange))
			return;
			
		if (y_max < y_min || x_max <= x_min)
			return;

		if (isResetDomain && isResetRange)
		{
			// Both defaults are needed, and they only widen the data range: data -3..4 with
			// defaults -10..2 gives -10..4.
			if ((yTimeDefaultMax != null) && (yTimeDefaultMin != null))
			{
				y_min_rt = (yTimeDefaultMin < y_min) ? yTimeDefaultMin: y_min;
				y_max_rt = (yTimeDefaultMax > y_max) ? yTimeDefaultMax: y_max;
			}
			else
			{
				// A zero-height data range is widened by 20 each side, as in plotSeries.
				y_min_rt = (y_min == y_max) ? y_min-20: y_min;
				y_max_rt = (y_min == y_max) ? y_max+20: y_max;
			}
			
			// With a window size of 100 and data x of 0..40 the span becomes 0..100; with data of
			// 0..250 it stays 0..250.
			if (xTimeDefaultWinSize != null)
			{
				x_min_rt = x_min;
				x_max_rt = (x_min + xTimeDefaultWinSize) > x_max ? (x_min + xTimeDefaultWinSize): x_max;
			}
			else
			{
				x_min_rt = x_min;
				x_max_rt = x_max;
			}
			
			double xS = x_min_rt, xE = x_max_rt;
			rangeAxis.setRange(y_min_rt, y_max_rt);
			xAxis.setRange(xS, xE);
		}
		else if (isResetDomain)
		{
			// Same x rule as the combined case; the y axis is reapplied from the stored zoom
			// values.
			if (xTimeDefaultWinSize != null)
			{
				x_min_rt = x_min;
				x_max_rt = (x_min + xTimeDefaultWinSize) > x_max ? (x_min + xTimeDefaultWinSize): x_max;
			}
			else
			{
				x_min_rt = x_min;
				x_max_rt = x_max;
			}

			double xS = x_min_rt, xE = x_max_rt;
			rangeAxis.setRange(y_min_rt, y_max_rt);		// keep the same range
			xAxis.setRange(xS, xE);
		}
		else if (isResetRange)
		{
			// Same y rule as the combined case; the x axis is reapplied from the stored zoom
			// values.
			if ((yTimeDefaultMax != null) && (yTimeDefaultMin != null))
			{
				y_min_rt = (yTimeDefaultMin < y_min) ? yTimeDefaultMin: y_min;
				y_max_rt = (yTimeDefaultMax > y_max) ? yTimeDefaultMax: y_max;
			}
			else
			{
				// A zero-height data range is widened by 20 each side, as in plotSeries.
				y_min_rt = (y_min == y_max) ? y_min-20: y_min;
				y_max_rt = (y_min == y_max) ? y_max+20: y_max;
			}

			rangeAxis.setRange(y_min_rt, y_max_rt);
			xAxis.setRange(x_min_rt, x_max_rt);  //keep the same domain
		}
	}
	
	
	
	
	/**
	 * Clears the y zoom marker and fits the axis to the data. When the data has no spread, the
	 * axis is left as it is.
	 */
	public void resetZoomRange()
	{
		y_max_rt = -1; y_min_rt = -1;
		if (y_max <= y_min)
			return;
		
		rangeAxis.setRange(y_min, y_max);
	}
	
	
	/**
	 * Clears the x zoom marker and fits the axis to the data bounds, unless x_max <= x_min.
	 */
	public void resetZoomDomain()
	{
		x_max_rt = -1; x_min_rt = -1;
		if (x_max <= x_min)
			return;
		xAxis.setRange(x_min, x_max);
	}
	
	/**
	 * Builds a small, unrotated 9-point text label anchored at (x, y) in data coordinates, used
	 * for the Fourier markers.
	 */
	private XYTextAnnotation plotAnnotation(String text, double x, double y)
	{
		XYTextAnnotation annotation = new XYTextAnnotation(text, x, y);
		annotation.setFont(new Font("SansSerif", Font.PLAIN, 9));
		annotation.setRotationAngle(0);
		return annotation;
	}
	
	
	
	/*****************************************************************************
	 * Plot digital bit states, e.g. 0, 1 with time info
	 * Note: this plot method need work on bits swap index if needed
	 * @param records: bits captured data
	 * @param numSteps: number of bits need to plot
	 * @param biSel: swap bits location if needed
	 *****************************************************************************/
	public void plotStepData(int records[], int numSteps, int[] biSel)
	{
		int x[] = null;
		// Acts only when seriesName contains the bit-plot name; otherwise nothing changes. The x
		// value is the sample index.
		if (seriesName.contains(GUICommonStrings.BitPlotChartName))
		{
			x = new int[records.length];
			for (int i=0;i<x.length;i++)
				x[i] = i;
			xLabel = "";
			yLabel = "Bit plots";		// y-axis label name
			if (waveCollection == null)
				waveCollection = new XYSeriesCollection();
			else
				waveCollection.removeAllSeries();
			
			// records must be non-empty because x[0] and the last x are read. y_min of -0.5 leaves
			// room below lane 0.
			x_min = x[0];
			x_max = x[x.length-1];
			y_min = -0.5;
			y_max = 0;
			// Each drawn bit gets its own lane. y_max counts the lanes used so far, and lane k
			// sits at y = k when the bit is low and k + 0.5 when it is high.
			int biShift = 0;
			for (int ii=0;ii<numSteps;ii++)
			{
				if (biSel == null)
				{
					biShift = ii;
					y_max = y_max + 1;
				}
				else
				{
					// Entry ii of biSel names the bit to draw. A negative entry skips that slot
					// without using a lane, and slots beyond the length of biSel end the loop.
					if (biSel.length <= ii)		// the plot series over limitation (since # of bit can not over upper limitation)
						break;
					else if (biSel[ii] < 0)		// void the plot series
						continue;
					else
					{
						biShift = biSel[ii];
						y_max = y_max + 1;
					}
				}
				
				// The lane index is the lanes used minus one. For example, biSel = {3, -1, 5}
				// draws bit 3 in lane 0 and bit 5 in lane 1, named "... 0: bit #3" and "... 1: bit
				// #5".
				int sP = (int)(y_max - 1);		// set the series order (ascending with increase of bit)
				String sName = seriesName + " " +sP+": bit #" + biShift;
				XYSeries series = new XYSeries(sName);
				series.setKey(sName);
				// Only the first point, the last point and the two points around each change are
				// added, because the step chart holds each value until the next point. For
				// example, bits 0,0,1,1 in lane k give (0,k), (1,k), (2,k+0.5), (3,k+0.5).
				series.add(x[0], (y_max-1) + (0.5*((records[0]>>biShift)&0x01)));
				for (int i=1;i<records.length;i++)
				{
					if (((records[i]>>biShift)&0x01) != ((records[i-1]>>biShift)&0x01))
					{
						series.add(x[i-1], (y_max-1) + (0.5*((records[i-1]>>biShift)&0x01)));
						series.add(x[i], (y_max-1) + (0.5*((records[i]>>biShift)&0x01)));
					}
				}
				series.add(x[records.length-1], (y_max-1) + (0.5*((records[records.length-1]>>biShift)&0x01)));
				waveCollection.addSeries(series);
			}
			// The new chart replaces the constructor's chart. Unlike the constructor, it gets no
			// change listener, and its panel gets no mouse listener.
			currentChart = ChartFactory.createXYStepChart(GUICommonStrings.BitPlotChartName, xLabel, yLabel,
									waveCollection, PlotOrientation.VERTICAL, true, false, false);
			currentSubPlot = (XYPlot)currentChart.getPlot();
			for (int i=0;i<numSteps;i++)
			{
				// Colour by series index: red rises by 16, green is i shifted left 6 bits, blue
				// falls by 16, each masked to 0..255. For example, i = 1 gives (16, 64, 239).
				currentSubPlot.getRenderer().setSeriesPaint(i, new Color(((i*16)&0xff), ((i<<6)&0xff), ((255-i*16)&0xff)));
			}
			cP  = new ChartPanel(currentChart);
		}
	}
	
	
	/**
	 * plot data with no time index 
	 * @param records
	 */
	public void plotData(double[] records)
	{
		// Null or empty input leaves the plot unchanged.
		if (records == null || records.length <= 0)
			return;
		
		// xMax starts as the sample count. For Fourier it becomes half the sample rate, which also
		// sets the tolerance for harmonic labels.
		int xMax = records.length;
		// Divisor that turns Fourier x values into MHz (1,000,000) or kHz (1000); other modes
		// leave x as an index.
		double sr_unit = 1000000;
		double[] x = new double[records.length];
		
        double minRec = records[0];
        double maxRec = records[0];
        for (int i=0;i<records.length;i++)
        {
  			if (records[i] < minRec)
				minRec = records[i];
			if (records[i] > maxRec)
				maxRec = records[i];
		}
		// The y bounds are stored before the mode check, so an unknown seriesName still updates
		// them before it returns.
		y_min = minRec;
		y_max = maxRec;
		
		XYSeries series = null;
		if (seriesName.equalsIgnoreCase("Time"))			// Time domain plot
		{
			xMax = records.length;
			for (int i=0;i<xMax;i++)
				x[i] = i;
			xLabel = "";
			xLabel = xLabel + "sample count";
			yLabel = yTimeDefaultLabel;

            series = new XYSeries(plotName);
		}
		else if (seriesName.equalsIgnoreCase("Fourier"))		// Fourier plot
		{
			// Needs pPanel and ChannelData for this channel. A sample rate at or below the failure
			// code returns with only the y bounds changed.
			ChannelData chData = pPanel.getMonitorPanel().getChannelData(channelNumber);		// get sample rate from channelData
			xMax = (int)chData.getSampleRate();
			if (xMax <= CommonDefs.RETURN_VALUE.NUMBER_FAIL)		
			{
				return;
			}
			// The top of the spectrum is half the rate, rounded up: a rate of 1,000,001 gives
			// 500,001. Below 1,000,000 the axis uses kHz, otherwise MHz.
			xMax = (xMax + 1)/2;
			sr_unit = 1000000;
			if (xMax < 1000000)
			{
				sr_unit = 1000;
			}
			
			// Bins are spread evenly from 0 to the top frequency. With 5 records and a top of 1000
			// in kHz units, x = 0, 0.25, 0.5, 0.75, 1.0.
			for (int i=0;i<records.length;i++)
				x[i] = (double)i * xMax / (records.length-1.0) / sr_unit;
			yLabel = "dB";		// y-axis label name
			if (windowNumber >= 0)
				xLabel = "Window #" + windowNumber + ": ";
			else
				xLabel = "";
			if (sr_unit > 1000)
				xLabel = xLabel + "Frequency (MHz) (channel: " + channelNumber;			// x-axis label name
			else
				xLabel = xLabel + "Frequency (KHz) (channel: " + channelNumber;
			
			if (gainSelect >= 0)
				xLabel = xLabel + "; gain select: " + gainSelect + ")";
			else
				xLabel = xLabel + ")";

            series = new XYSeries(seriesName);
		}
	
		else if (seriesName.equalsIgnoreCase("DNL"))
		{
			xMax = records.length;
			for (int i=0;i<xMax;i++)
				x[i] = i;
			
			yLabel = "DNL [LSB]";
			// The channel is shown shifted right by one bit; for example, channel 5 is labelled 2.
			xLabel = "Code (channel: " + (channelNumber>>1);
			if (gainSelect >= 0)
				xLabel = xLabel + "; gain select: " + gainSelect + ")";
			else
				xLabel = xLabel + ")";

            series = new XYSeries(seriesName);
		}
		else if (seriesName.equalsIgnoreCase("INL"))
		{
            xMax = records.length;
            for (int i = 0; i < xMax; i++)
                x[i] = i;

            yLabel = "INL [LSB]";
            xLabel = "Code (channel: " + (channelNumber>>1);
            if (gainSelect >= 0)
                xLabel = xLabel + "; gain select: " + gainSelect + ")";
            else
                xLabel = xLabel + ")";

            series = new XYSeries(seriesName);
		}
        else
        {
            return;
        }
		
		for (int i=0;i<records.length;i++)
			series.add(x[i], records[i]);
		
		// x rises with the index in every mode, so the first and last x values are the data x
		// bounds.
		x_min = x[0];
		x_max = x[x.length-1];
		if (waveCollection == null)
			waveCollection = new XYSeriesCollection();
		else
			waveCollection.removeAllSeries();
		
		waveCollection.addSeries(series);
		rangeAxis = new NumberAxis(yLabel);  //y-axis label name
		xAxis = new NumberAxis(xLabel);  //x-axis label name
		
		// With no zoom set, the axis starts at 0 and reaches the last x or the default window
		// size, whichever is larger.
		if (x_min_rt == x_max_rt)		// Real time setting
		{
			if ((xTimeDefaultWinSize != null))		//GUI specific window size setting
				xAxis.setRange(0.0, xTimeDefaultWinSize > x[x.length-1] ? xTimeDefaultWinSize: x[x.length-1]);	//set x min and x max (Window size)
			else
				xAxis.setRange(0.0, x[x.length-1]);
		}
		else
		{
			xAxis.setRange(x_min_rt, x_max_rt);
		}
		
		boolean isAutoDataFitting;
		try
		{
			// The fitting settings come from the common GUI parameters. A missing key or a wrong
			// type throws; the exception is logged and the call ends before the new dataset and
			// axes reach the plot.
			isAutoDataFitting = (Boolean)pPanel.getGUIParameter().getMonitorGUIParameters().getCommonParameters().get("AutoDataFitting").Data.getValue();
			if (isAutoDataFitting)
			{
				double topMargin = (Double)pPanel.getGUIParameter().getMonitorGUIParameters().getCommonParameters().get("FittingTopMargin").Data.getValue();
				double bottomMargin = (Double)pPanel.getGUIParameter().getMonitorGUIParameters().getCommonParameters().get("FittingBottomMargin").Data.getValue();
				// Fitting puts the data extremes exactly the given margins inside the ends of the
				// axis.
				rangeAxis.setRange(minRec - bottomMargin, maxRec + topMargin);
			}
			else if (y_min_rt == y_max_rt)
			{
				// The defaults can only widen a range that is already padded by 20: data 0..50
				// with defaults -10..100 gives -20..100.
				if ((yTimeDefaultMax != null) && (yTimeDefaultMin != null))		//GUI specific min/max setting
				{
					rangeAxis.setRange(	(yTimeDefaultMin < (minRec-20))? yTimeDefaultMin: (minRec-20), 
											(yTimeDefaultMax > (maxRec+20)) ? yTimeDefaultMax: (maxRec+20));
				}
				else
				{
					// Otherwise a third of the data spread is added on each side, so 0..30 gives
					// -10..40; flat data is padded by 100 on each side.
					if (minRec == maxRec)
						rangeAxis.setRange((minRec-100), (maxRec+100));
					else
						rangeAxis.setRange(minRec-(maxRec-minRec)/3.0, maxRec+(maxRec-minRec)/3.0);
				}
			}
			else if (y_min_rt == y_max_rt)
			{
				rangeAxis.setRange(y_min_rt-100, y_max_rt+100);
			}
			else
			{
				rangeAxis.setRange(y_min_rt, y_max_rt);
			}
		}
		catch (Exception ex)
		{
			Util.dbgMsg("Exception found in plotData:"
					+ ex.getMessage()
					+ "\n");
			return;
		}
		
		// The dataset and axes reach the plot only after the range is settled, so a failed
		// parameter lookup leaves the previous plot on screen.
		currentSubPlot.setDataset(waveCollection);
		currentSubPlot.setDomainAxis(xAxis);
		currentSubPlot.setRangeAxis(rangeAxis);
		currentSubPlot.setRenderer(renderer);
		currentSubPlot.clearAnnotations();		//Clear annotations from previous plot then plot new annotation
		isPlotRestart = false;			// finish plot restart
		
		if (seriesName.equalsIgnoreCase("Fourier"))
		{
			ChannelData chData = pPanel.getMonitorPanel().getChannelData(channelNumber);
			if (chData != null)
			{
				// The harmonic arrays are read at indexes 0 to 9, so they need at least ten
				// entries; index 0 is labelled "Fin".
				ChannelPerformance cPr = chData.getCapturePerformance();
				double[] hPwr = cPr.getHPwr();
				double[] hFreq = cPr.getHFreq();
				
				double upperBound = currentSubPlot.getRangeAxis().getRange().getUpperBound();
				double lowerBound = currentSubPlot.getRangeAxis().getRange().getLowerBound();
				// Labels sit one twentieth of the visible y span above their points; for example,
				// an axis of -120..0 gives a gap of 6.
				double gap = (upperBound - lowerBound)/20.0;
				
				// If the Fin amplitude is over the Y axis upper boundary, the annotation would be plotted out of the plot area,
				// so this annotation is kept up to the upper boundary
				currentSubPlot.addAnnotation(plotAnnotation("Fin", hFreq[0]/sr_unit, Math.min(hPwr[0], upperBound-gap)));
				currentSubPlot.addAnnotation(plotAnnotation("+", cPr.getSFDRFreq()/sr_unit, cPr.getSFDRPwr() + gap));
				
				currentSubPlot.addAnnotation(plotAnnotation("x23", cPr.getSFDRX23Freq()/sr_unit, cPr.getSFDRX23Pwr() + gap));
				// Harmonics 2 to 10 are labelled "A" when their frequency lies more than
				// xMax/sr_unit/10 below (i+1) times hFreq[0], and "H" otherwise. For example, with
				// xMax 100000, sr_unit 1000 and hFreq[0] 10000, the limit for i = 2 is 29990, so
				// 29995 gives "H3" and 15000 gives "A3".
				for (int i=1;i<10;i++)
				{
					if ((hFreq[i] < hFreq[0]*(i+1)-xMax/sr_unit/10))
						currentSubPlot.addAnnotation(plotAnnotation(String.format("A%d", i+1), hFreq[i]/sr_unit, hPwr[i]+gap));
					else
						currentSubPlot.addAnnotation(plotAnnotation(String.format("H%d", i+1), hFreq[i]/sr_unit, hPwr[i]+gap));
				}
			}
		}
	}

	/**
	 * pName becomes seriesName and selects the plot mode. Bit plots get no renderer here because
	 * plotStepData builds its own chart.
	 */
	public ChartPlot (DomainPanel ppanel, String pName, int chNum)
	{
		seriesName = pName;
		channelNumber = chNum;
		pPanel = ppanel;
		
		if (!pName.contains(GUICommonStrings.BitPlotChartName))
			renderer = new StandardXYItemRenderer();
		
		currentSubPlot = new XYPlot();
		currentChart = new JFreeChart("", JFreeChart.DEFAULT_TITLE_FONT, currentSubPlot, true);
		// Any chart change that leaves the axes different from the stored zoom bounds counts as a
		// user zoom: the new bounds are stored and, when pPanel applies zooms to all and
		// change4All is true, forwarded with this channel number. Axis changes whose bounds were
		// stored beforehand match and pass without being forwarded. The listener reads xAxis and
		// rangeAxis, which the plot methods create.
		currentChart.addChangeListener(new ChartChangeListener()
				{
					public void chartChanged(ChartChangeEvent event)
					{
						if ((x_min_rt == xAxis.getLowerBound())
								&& (x_max_rt == xAxis.getUpperBound())
								&& (y_min_rt == rangeAxis.getLowerBound())
								&& (y_max_rt == rangeAxis.getUpperBound()))		// no zoom action
						{
							return;		//no pass zoom info when other function do zoom in/out to plot (No specific user's zoom in/zoom out action)
						}
						x_min_rt = xAxis.getLowerBound();
						x_max_rt = xAxis.getUpperBound();
						y_min_rt = rangeAxis.getLowerBound();
						y_max_rt = rangeAxis.getUpperBound();
						
						if ((pPanel.getIsZoomDomainApplied2All()
								|| pPanel.getIsZoomRangeApplied2All()) && change4All)
						{
							if (pPanel.getIsZoomDomainApplied2All())
								pPanel.setZoomDomain4All(channelNumber, x_min_rt, x_max_rt);
							if (pPanel.getIsZoomRangeApplied2All())
								pPanel.setZoomRange4All(channelNumber, y_min_rt, y_max_rt);
						}
					}
				});
		// The arguments turn on the properties, save and print menu items and tooltips, and pass
		// false for zoom.
		cP  = new ChartPanel(currentChart, true, true, true, false, true);
		cP.addChartMouseListener(this);
	}
}
