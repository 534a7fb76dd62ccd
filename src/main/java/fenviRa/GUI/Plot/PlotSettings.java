package fenviRa.GUI.Plot;

import fenviRa.DataProcessing.FourierTransform;

public class PlotSettings {
	FourierTransform.WIN_TYPE window = FourierTransform.WIN_TYPE.BH4T;
	double fundBinWidth = 10;			// Number of bins to ignore on either side of fundamental.
	double harmonicBinWidth = 3;			// Number of harmonic bins to include.
	double dcBinWidth = 6;				// Number of bins to ignore for DC.
	double apertureJitterBinWidth = 3;	// Number of bins before nyquist to ignore.
	
	boolean isAddIgnoreBackIn = true;
	boolean isAveFFTEnabled = false;
	boolean isContinuousRun = true;
	
	public FourierTransform.WIN_TYPE getWindow() {
		return window;
	}
	public boolean setWindow(FourierTransform.WIN_TYPE w) {
		this.window = w;
		return true;
	}
	public double getFundBinWidth() {
		return fundBinWidth;
	}
	public boolean setFundBinWidth(double fBW) {
		this.fundBinWidth = fBW;
		return true;
	}
	public double getHarmonicBinWidth() {
		return harmonicBinWidth;
	}
	public boolean setHarmonicBinWidth(double fBW) {
		this.harmonicBinWidth = fBW;
		return true;
	}
	public double getDcBinWidth() {
		return dcBinWidth;
	}
	public boolean setDcBinWidth(double fBW) {
		this.dcBinWidth = fBW;
		return true;
	}
	public double getApertureJitterBinWidth() {
		return apertureJitterBinWidth;
	}
	public boolean setApertureJitterBinWidth(double fBW) {
		this.apertureJitterBinWidth = fBW;
		return true;
	}
	public boolean getIsAddIgnoreBackIn() {
		return isAddIgnoreBackIn;
	}
	public boolean getIsAveFFTEnabled() {
		return isAveFFTEnabled;
	}
	public boolean getIsContinuousRun() {
		return isContinuousRun;
	}
}
