package fenviRa.GUI.Plot;

public class ChannelPerformance {
	ChannelData channelData = null;

	double		yfft[];						// Array of y data values that have been converted into the frequency domain.
	double		sfdrPwr;					// Spurious-free dynamic range in dB. This is the value corresponding to
											// the ratio of the power in the fundamental to the highest spur.
	double		sfdrFreq;					// Frequency of the highest spur.
	double		sfdrX23Pwr;					// Spurious-free dynamic range in dB, corresponding to the ratio of
											// the power in the fundamental to the highest spur not including the 2nd/3rd harmonics.
	double		sfdrX23Freq;				// Frequency of the highest spur not including the 2nd/3rd harmonics.
	double		snr;						// Signal/Noise Ratio in db.
	int			h[];						// array of the harmonics that were found. Bins where found harmonics occur.
	double		hPwr[];						// Power of harmonics where the first element of the array contains the power of the fundamental.
	double		hFreq[];				// Frequency of harmonics. Index matches index for harmonicPwr. First one is frequency of fundamental.

	double 		sinadFs;					// SINAD relative to full scale.
	double 		enobFs;						// Effective Number Of Bits relative to full scale.
	double		THD;						// Total Harmonic Distortion.
	double		npd;						// Average noise dB, sometimes called noise per hertz.
	double		nFloor;						// Average bin noise. Sometimes called noise floor.
	double		fis;					// Frequency of closest Image Spurs (I2E).
	double		fisPwr;					// Power of closest Image Spurs (I2E).
	double		os;					// Frequency of closest Outermost Spurs (I2E).
	double		osPwr;					// Power of closest Outermost Spurs (I2E).

	double		ave;
	double		rmsAve;
	double		min;
	double		max;
	double		range;
	
	double		seAve;
	double		seMin;
	double		seMax;
	
	double max_DNL;
	double min_DNL;
	double max_INL;
	double min_INL;
	int num_missing_codes;
	int min_code;
	int max_code;
	int numParms = 12;
	
	public ChannelPerformance(ChannelData cData) {
		this.channelData = cData;
	}
	public void CapturePerformance( double[] tyfft, int[] th, double[] thPwr, double[] thFreq, double tsfdrPwr, 
									 double tsfdrFreq, double tsnr) {	
		yfft = tyfft;
		sfdrPwr = tsfdrPwr;
		sfdrFreq = tsfdrFreq;
		snr = tsnr;
		h = th;
		hPwr = thPwr;
		hFreq = thFreq;
	}
	public void setPer( Object[] parts ) {
		this.yfft = (double[])parts[0];
		double[] miscPer = (double[])parts[4];
		sfdrPwr = miscPer[0];
		sfdrFreq = miscPer[1];
		sfdrX23Pwr = miscPer[2];
		sfdrX23Freq = miscPer[3];
		snr = miscPer[4];
		h = (int[])parts[1];
		hPwr = (double[])parts[2];
		hFreq = (double[])parts[3];
		sinadFs = miscPer[5];
		enobFs = miscPer[6];
		fis = miscPer[7];
		fisPwr = miscPer[8];
		os = miscPer[9];
		osPwr = miscPer[10];
		THD = miscPer[11];
		npd = miscPer[12];
		nFloor = miscPer[13];
		
	}
	public void setFTPer( Object[] parts ) {
		this.yfft = (double[])parts[0];
		double[] miscPer = (double[])parts[4];
		sfdrPwr = miscPer[0];
		sfdrFreq = miscPer[1];
		sfdrX23Pwr = miscPer[2];
		sfdrX23Freq = miscPer[3];
		snr = miscPer[4];
		h = (int[])parts[1];
		hPwr = (double[])parts[2];
		hFreq = (double[])parts[3];
		sinadFs = miscPer[5];
		enobFs = miscPer[6];
		fis = miscPer[7];
		fisPwr = miscPer[8];
		os = miscPer[9];
		osPwr = miscPer[10];
		THD = miscPer[11];
		npd = miscPer[12];
		nFloor = miscPer[13];
	}	
	
	public void setPer( double[] tyfft, int[] th, double[] thPwr, double[] thFreq, double tsfdrPwr, 
			 			double tsfdrFreq, double tsfdrX23Pwr, double tsfdrX23Freq, double tsnr ) {
		this.yfft = tyfft;
		sfdrPwr = tsfdrPwr;
		sfdrFreq = tsfdrFreq;
		sfdrX23Pwr = tsfdrX23Pwr;
		sfdrX23Freq = tsfdrX23Freq;
		snr = tsnr;
		h = th;
		hPwr = thPwr;
		hFreq = thFreq;
	}
	public void setTimePer(double aveA, double rmsA, double minA, double maxA, double rangeA) {
		ave = aveA;
		rmsAve = rmsA;
		min = minA;
		max = maxA;
		range = rangeA;
	}
	public void setFZSETimePer(double ave, double minV, double maxV) {
		seAve = ave;
		seMin = minV;
		seMax = maxV;
	}
	public void setNLPer(double max_d, double min_d, double max_i, double min_i, int miss_code_num, int max_c, int min_c) {
		max_DNL = max_d;
		min_DNL = min_d;
		max_INL = max_i;
		min_INL = min_i;
		num_missing_codes = miss_code_num;
		max_code = max_c;
		min_code = min_c;
	}
	public double getMaxDNL() {
		return max_DNL;
	}
	public double getMinDNL() {
		return min_DNL;
	}
	public double getMaxINL() {
		return max_INL;
	}
	public double getMinINL() {
		return min_INL;
	}
	public double getSFDRX23Freq() {
		return sfdrX23Freq;
	}
	public double getSFDRX23Pwr() {
		return sfdrX23Pwr;
	}
	public double getSFDRFreq() {
		return sfdrFreq;
	}
	public double getSFDRPwr() {
		return sfdrPwr;
	}
	public int [] getH() {
		return h;
	}
	public double[] getHFreq() {
		return hFreq;
	}
	public double[] getHPwr() {
		return hPwr;
	}
	public double[] getSpursI2E() {
		double[] spursI2E = new double[4];
		spursI2E[0] = fis;
		spursI2E[1] = fisPwr;
		spursI2E[2] = os;
		spursI2E[3] = osPwr;
		return spursI2E;
	}
	private String[] formatStringArr(Object ...args) {
		String[] l = new String[numParms];
		
		for(int i=0; i<l.length; i++) {
			l[i] = "";
		}
		
		String[] labels = new String[args.length];
		
		for(int i=0; i<args.length; i++) {
			labels[i] = (String)args[i];
		}
		
		System.arraycopy(labels, 0, l, 0, labels.length);
		
		return l;
	}
	public String[] getNLPerLabels() {
		return formatStringArr(	"Max DNL",
								"Min DNL",
								"Max INL",
								"Min INL",
								"Missing Codes (DNL<-0.9)",
								"Min Code",
								"Max Code");
	}
	public String[] getNLPerNums() {
		return formatStringArr(	String.format("%.3f", max_DNL),
								String.format("%.3f", min_DNL),
								String.format("%.3f", max_INL),
								String.format("%.3f", min_INL),
								String.format("%d", num_missing_codes),
								String.format("%d", min_code),
								String.format("%d", max_code));
	}
	public String[] getNLPerUnits() {
		return formatStringArr(	"LSB",
								"LSB",
								"LSB",
								"LSB",
								"Code",
								"Code",
								"Code");
	}
	public String[] getSETimePerLabels() {
		return formatStringArr(	"F/ZSE Average",
								"F/ZSE Min",
								"F/ZSE Max");
	}	
	public String[] getSETimePerNums() {
		return formatStringArr(	String.format("%.0f", seAve),
								String.format("%.0f", seMin),
								String.format("%.0f", seMax));
	}
	public String[] getSETimePerUnits() {
		return formatStringArr(	"Codes",
								"Codes",
								"Codes");
	}
	public String[] getTimePerLabels() {
		return formatStringArr(	"Mean",
								"RMS",
								"Min",
								"Max",
								"Range");
	}
	public String[] getTimePerNums() {
		return formatStringArr( String.format("%.3f", ave),
								String.format("%.3f", rmsAve),
								String.format("%.3f", min),
								String.format("%.3f", max),
								String.format("%.3f",range));
	}
	public String[] getTimePerUnits() {
		String tUnit = channelData.getIFParameterDef().getUnit();
		return formatStringArr( tUnit, tUnit, tUnit, tUnit, tUnit);
	}
	public String[] getPerLabels() {
		return formatStringArr("Fin", 			
				  			   "FinPwr",						
				  			   "SNR",						
				  			   "SFDR",						
				  			   "HD2",	
				  			   "HD3",	
				  			   "SFDRx23",					
				  			   "SINAD",							// SINAD relative to full scale.
				  			   "ENOB",						// Effective Number Of Bits relative to full scale.
				  			   "THD",						// Total Harmonic Distortion 
				  			   "Noise/Hz",						// Average noise dB, sometimes called noise per hertz.
				  			   "Average Bin Noise");
	}
	public String[] getPerLabelsI2E() {
		String[] nonI2EParms = getPerLabels();
		String[] parms = new String[nonI2EParms.length+3];
		System.arraycopy(nonI2EParms, 0, parms, 0, nonI2EParms.length);
		parms[nonI2EParms.length] = "Fis";
		parms[nonI2EParms.length+1] = "FisPwr";
		parms[nonI2EParms.length+2] = "OsPwr";
		return parms;
	}
	public String[] getPerNums() {
		if(hFreq == null)
			return null;
		
		String[] perf = new String[numParms];
		if(hFreq[0] < 1E06)
			perf[0] = String.format("%.4f", hFreq[0]/1000.0);
		else
			perf[0] = String.format("%.4f", hFreq[0]/1E06);
			
		perf[1] = String.format("%.4f",hPwr[0]);
		perf[2] = String.format("%.2f", snr);
		perf[3] = String.format("%.2f", sfdrPwr);
		perf[4] = String.format("%.2f", hPwr[1]);
		perf[5] = String.format("%.2f", hPwr[2]);
		perf[6] = String.format("%.2f", sfdrX23Pwr);
		perf[7] = String.format("%.2f", sinadFs);
		perf[8] = String.format("%.2f", enobFs);
		perf[9] = String.format("%.2f", THD);
		perf[10] = String.format("%.2f",npd);
		perf[11] = String.format("%.2f", nFloor);
		return formatStringArr(perf[0], perf[1], perf[2], perf[3], perf[4], perf[5], perf[6], perf[7], perf[8], perf[9], perf[10], perf[11]);			  			   
	}
	public String[] getPerNumsI2E() {
		String[] nonI2EParms = getPerNums();
		if(nonI2EParms == null)
			return null;
		String[] parms = new String[nonI2EParms.length+3];
		System.arraycopy(nonI2EParms, 0, parms, 0, nonI2EParms.length);
		parms[nonI2EParms.length] = String.format("%.1f", fis/1E06);
		parms[nonI2EParms.length+1] = String.format("%.0f", fisPwr);
		parms[nonI2EParms.length+2] = String.format("%.0f", osPwr);
		return parms;
	}
	public String[] getPerUnits() {
		if(hFreq == null)
			return null;
			
		if(hFreq[0] < 1E06)
			return formatStringArr("KHz", "dBFS", "dBFS", "dBFS", "dBFS", "dBFS", "dBFS","dBFS","Bits","dBFS","dBFS","dBFS");
		else
			return formatStringArr("MHz", "dBFS", "dBFS", "dBFS", "dBFS", "dBFS", "dBFS","dBFS","Bits","dBFS","dBFS","dBFS");
				  			   
	}
	public String[] getPerUnitsI2E() {
		String[] nonI2EParms = getPerUnits();
		if(nonI2EParms == null)
			return null;
		String[] parms = new String[nonI2EParms.length+3];
		System.arraycopy(nonI2EParms, 0, parms, 0, nonI2EParms.length);
		parms[nonI2EParms.length] = "MHz";
		parms[nonI2EParms.length+1] = "dBc";
		parms[nonI2EParms.length+2] = "dBc";
		return parms;
	}
}
