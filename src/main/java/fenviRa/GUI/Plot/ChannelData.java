/*
 * Keeps one plotted channel's samples and the results derived from them: a ring buffer fed from a
 * device parameter, plus spectrum, linearity and time-domain statistics. updateSamples reads the
 * parameter and pushes the samples into the DataBuffer, whose capacity and optional running
 * average come from the monitor GUI settings. getCapturePerformance later takes the newest plot
 * window from that buffer for time-domain statistics. Spectrum and INL/DNL results are computed
 * lazily from the data array and cached behind validity flags that resetDataValid, resetData or
 * unsetFtDataValid clear. The is...Updated flags are raised here and exposed through setters so
 * callers can clear them after redrawing.
 */
package fenviRa.GUI.Plot;

import PeldaLor.Message.ParameterMessage;

import fenviRa.CommonDefs.DATA_TYPE;
import fenviRa.CommonDefs.RETURN_VALUE;
import fenviRa.CommonDefs.eCaptureMode;
import fenviRa.CommonDefs.eCheckBox;
import fenviRa.DataProcessing.SignalProcessing;
import fenviRa.GUI.GUIParameters;
import fenviRa.Util;
import fenviRa.devices.IFFeatureControl.IFParameterDef;

import java.util.ArrayList;
import java.util.Map;

public class ChannelData
{
	String name = null;
	/**
	 * Starts false, so getCapturePerformance computes nothing until updateSamples has added a
	 * batch.
	 */
	boolean isTimePerfUpdated = false;
	
	/**
	 * Ring buffer of either int or double samples, with the element type fixed by the first
	 * accepted addSamples call. startIdx marks the oldest sample and endIdx one past the newest;
	 * equal indices mean empty. It reads guiParameters of the enclosing ChannelData, so it must be
	 * built after that field is set.
	 */
	protected class DataBuffer
	{
		int[] intData = null;
		double[] doubleData = null;
		double[] rawForAverage = null;	
        /**
         * averageBufIdx is the next rawForAverage slot to write and averageBufLen how many slots
         * hold samples; both persist across addSamples calls, so the mean runs across batches.
         */
        int averageBufIdx = 0;
        int averageBufLen = 0;		
		int maxLen = 0;
		int startIdx = 0;
		int endIdx = 0;
		DATA_TYPE dataType = DATA_TYPE.Unknown;
  

		// Replaces each sample in place with the running mean over the averaging window
		private void doAverage(Object inData)
		{
			// Example with a window of 3 and inputs 3, 6, 9, 12: outputs are 3, 4.5, 6 and 9,
			// because the fourth sample overwrites slot 0 and the sum 12+6+9 is divided by 3.
			if(inData instanceof double[])
			{
				for (int ii = 0; ii < ((double[])inData).length; ii++)
				{
					if (averageBufIdx >= rawForAverage.length)
					{
						averageBufIdx = 0;
					}
					rawForAverage[averageBufIdx++] = ((double[])inData)[ii];
					if (averageBufLen < rawForAverage.length)
					{
						averageBufLen++;
					}
					double sum = 0;
					// Only filled slots are summed, so the first outputs are means of fewer
					// samples rather than being pulled toward zero by empty slots.
					for (int jj = 0; jj < averageBufLen; jj++)
					{
						sum += rawForAverage[jj];
					}
					((double[])(inData))[ii] = sum / averageBufLen;
				}
			}
			else if(inData instanceof int[])
			{
				// Same window logic as the double branch, but the cast truncates the mean, so 4.5
				// is stored as 4.
				for (int ii = 0; ii < ((int[])inData).length; ii++)
				{
					if (averageBufIdx >= rawForAverage.length)
					{
						averageBufIdx = 0;
					}
					rawForAverage[averageBufIdx++] = ((int[])inData)[ii];
					if (averageBufLen < rawForAverage.length)
					{
						averageBufLen++;
					}
					double sum = 0;
					for (int jj = 0; jj < averageBufLen; jj++)
					{
						sum += rawForAverage[jj];
					}
					((int[])(inData))[ii] = (int)(sum / averageBufLen);
				}
			}
			
		}
    
		// Returns the newest samples of the ring buffer in order, at most the plot window size
		public Object getOrderedSamples()
 		{
			int displayLen = 0;
			// Without guiParameters displayLen stays 0, so a non-empty buffer yields a zero-length
			// array rather than null.
			if(guiParameters != null)
    		{
			    displayLen = (Integer)(guiParameters.getMonitorGUIParameters().getCommonParameters().get("PlotWindowSize").Data.getValue());
			}
			if(dataType == DATA_TYPE.DOUBLE)
			{
				double[] dd = null;
				// An empty buffer gives null, which getCapturePerformance treats as no data.
				if(endIdx == startIdx)
				{
					return null;
				}
				else if(endIdx > startIdx)
				{
					// Contiguous case: copy the last dLen samples before endIdx, dropping older
					// ones beyond the plot window.
					int dLen = endIdx - startIdx;
					dLen = dLen > displayLen ? displayLen : dLen;
					dd = new double[dLen];
					System.arraycopy(doubleData, endIdx - dLen, dd, 0, dLen);
				}
				else
				{
					// Wrapped case: the stored samples run from startIdx to the array end and then
					// from 0 to endIdx.
					int dLen = (maxLen - startIdx) + endIdx;
					dLen = dLen > displayLen ? displayLen : dLen;
					dd = new double[dLen];
					// When enough samples lie below endIdx, one copy from just before it is
					// enough.
					if(endIdx >= dLen)
					{
						System.arraycopy(doubleData, endIdx - dLen, dd, 0, dLen);
					}
					else
					{
						// Example with maxLen 8, startIdx 5, endIdx 3 and a window of 4: dLen 6 is
						// capped to 4, one sample is taken from index 7 and then indices 0 to 2,
						// giving d7, d0, d1, d2.
						System.arraycopy(doubleData, doubleData.length - (dLen - endIdx), dd, 0, dLen - endIdx);
						System.arraycopy(doubleData, 0, dd, dLen - endIdx, endIdx);
					}
				}
				return dd;
			}
			else if(dataType == DATA_TYPE.INTEGER)
			{
				int[] id = null;
				if(endIdx == startIdx)
				{
					return null;
				}				
				else if(endIdx > startIdx)
				{
					int dLen = endIdx - startIdx;
					dLen = dLen > displayLen ? displayLen : dLen;				
					id = new int[dLen];
					System.arraycopy(intData, endIdx - dLen, id, 0, dLen);
				}
				else
				{
					int dLen = (maxLen - startIdx) + endIdx;
					dLen = dLen > displayLen ? displayLen : dLen;	
					id = new int[dLen];
					if(endIdx >= dLen)
					{
						System.arraycopy(intData, endIdx - dLen, id, 0, dLen);
					}
					else
					{
						System.arraycopy(intData, intData.length - (dLen - endIdx), id, 0, dLen - endIdx);
						System.arraycopy(intData, 0, id, dLen - endIdx, endIdx);
					}	
				}
				return id;
			}
			// No sample has been accepted yet, so dataType is still Unknown.
			return null;
		}
        
		/**
		 * Empties the buffer without reallocating the sample arrays or changing maxLen or
		 * dataType. When guiParameters is set, the averaging window is resynced: a new array only
		 * if the size changed, none if averaging is off.
		 */
		public void reset()
		{
			endIdx = 0;
			startIdx = 0;
			averageBufIdx = 0;
			averageBufLen = 0;
			if(guiParameters != null)
    		{
				Map<String, ParameterMessage> aParaMsgs = guiParameters.getMonitorGUIParameters().getAdditionalMonitorSettings();
				ParameterMessage sampleAveEn = aParaMsgs.get("SampleAverageEn");
				if (sampleAveEn != null && sampleAveEn.Data.getValue().toString().equals(eCheckBox.On.toString()))
				{
					ParameterMessage sampleAveWin = aParaMsgs.get("SampleAverageWindow");
					if (sampleAveWin != null)
					{
						Object val = sampleAveWin.Data.getValue();
						if (val instanceof Integer && (rawForAverage == null || rawForAverage.length != (Integer)val))
						{
							rawForAverage =  new double[(Integer)val];
						}
					}
				}
				else
				{
					rawForAverage = null;
				}
			}			
		}
		
		/**
		 * After a wrap startIdx sits at endIdx+1, so the count tops out at maxLen-1; only the bulk
		 * path in addSamples reaches maxLen, with start 0 and end maxLen.
		 */
		public int getLength()
		{
			int len = 0;
			if(endIdx > startIdx)
			{
				len = endIdx - startIdx;
			}
			else if(endIdx < startIdx)
			{
				len = (maxLen - startIdx) + endIdx;
			}
			return len;
		}
    
	    /**
	     * Accepts arrays or single boxed values. Null, other types, and samples not matching the
	     * first accepted type are dropped without notice.
	     */
	    public void addSamples(Object s)
    	{
			if(s == null)
			{	
				return;
			}

			// The first accepted input locks the type; reset does not unlock it, only a new
			// DataBuffer does.
			if(dataType == DATA_TYPE.Unknown)
			{
				if(s instanceof double[] || s instanceof Double)
				{
					dataType = DATA_TYPE.DOUBLE;
				}
				else if(s instanceof int[] || s instanceof Integer)
				{
					dataType = DATA_TYPE.INTEGER;
				}
				else
				{
					return;
				}
			}
			else
			{
				if((s instanceof double[] || s instanceof Double) && dataType == DATA_TYPE.DOUBLE)
				{
				}
				else if((s instanceof int[] || s instanceof Integer) && dataType == DATA_TYPE.INTEGER)
				{
				}
				else
				{
					return;
				}
			}
			int newSampleLen = 0;
			if(s instanceof double[])
			{
				newSampleLen = ((double[])s).length;
			}
			else if(s instanceof int[])
			{
				newSampleLen = ((int[])s).length;
			}
			
			else if(s instanceof Integer || s instanceof Double)
			{
				newSampleLen = 1;
			}
			// Input at least as long as the capacity replaces the whole buffer with its last
			// maxLen samples; averaging runs over the full input first so the running mean state
			// sees every sample.
			if(newSampleLen >= maxLen)
			{
				startIdx = 0;
				endIdx = maxLen;
				if(s instanceof double[])
				{
					double[] dd = (double[])s;
					if(rawForAverage != null && rawForAverage.length > 0)
					{
					    doAverage(dd);	
					}
					System.arraycopy(dd, dd.length - maxLen, doubleData, 0, maxLen);
				}
				else if(s instanceof int[])
				{
					int[] id = (int[])s;
					if(rawForAverage != null && rawForAverage.length > 0)
					{
					    doAverage(id);	
					}
					System.arraycopy(id, id.length - maxLen, intData, 0, maxLen);
				}
			}
			else
			{
				if(newSampleLen <= 0)
				{
					return;
				}

				// Example with maxLen 8, start 0, end 6, adding 3: endIdx 9 wraps to 1, 6+3 >= 8
				// moves startIdx to 2, the first copy fills slots 6 and 7 and the second puts the
				// last sample in slot 0, leaving a length of 7.
				int currEndIdx = endIdx;
				int currLen = getLength();
				endIdx += newSampleLen;
				// newSampleLen is below maxLen here, so at most one subtraction happens.
				while(endIdx > maxLen)
				{
					endIdx -= maxLen;
				}
				if((currLen + newSampleLen) >= maxLen)
				{
					// Placing startIdx one past the new end keeps a gap slot, so a full wrapped
					// buffer never has equal indices, which would read as empty.
					startIdx = endIdx + 1;
				}
				// Example: start 0, end 5, adding 3 gives endIdx exactly 8 and startIdx 9, which
				// resets to 0, so the buffer reads as full from 0 to 8.
				if(startIdx >= maxLen)
				{
					startIdx = 0;
				}
				// An endIdx equal to maxLen means the next write starts at slot 0.
				if(currEndIdx >= maxLen)
				{
					currEndIdx = 0;
				}
				if(s instanceof double[] || s instanceof Double)
				{
					double[] dd = null;
					if(s instanceof double[])
					{
					    dd = (double[])s;
					}
					else
					{
					    // A single boxed value is wrapped in a one-element array so it goes
					    // through the same averaging and copy path.
					    dd = new double[1];
					    dd[0] = (double)s;					
					}
					if(rawForAverage != null && rawForAverage.length > 0)
					{
					    doAverage(dd);
					}
					// Otherwise the write crosses the array end and is split into a tail copy and
					// a head copy.
					if (endIdx > currEndIdx)
					{
						System.arraycopy(dd, 0, doubleData, currEndIdx, endIdx - currEndIdx);
					}
					else
					{
						System.arraycopy(dd, 0, doubleData, currEndIdx, maxLen - currEndIdx);
						System.arraycopy(dd, maxLen - currEndIdx, doubleData, 0, endIdx);
					}
				}
				else if(s instanceof int[] || s instanceof Integer)
				{
					int[] id = null;
					if(s instanceof int[])
					{
					    id = (int[])s;
					}
					else
					{
					    id = new int[1];
					    id[0] = (int)s;						
					}
					if(rawForAverage != null && rawForAverage.length > 0)
					{
					    doAverage(id);	
					}
					if (endIdx > currEndIdx)
					{
						System.arraycopy(id, 0, intData, currEndIdx, endIdx - currEndIdx);
					}
					else
					{
						System.arraycopy(id, 0, intData, currEndIdx, maxLen - currEndIdx);
						System.arraycopy(id, maxLen - currEndIdx, intData, 0, endIdx);
					}
				}
			}				
    	}

		/**
		 * Capacity defaults to 2048, is replaced by CaptureSize when that holds an Integer, and is
		 * then raised to PlotWindowSize so a full plot window always fits. The averaging window is
		 * allocated only when SampleAverageEn is On.
		 */
		public DataBuffer()
		{
			maxLen = 2048;
			int displayLen = 0;
    		if(guiParameters != null)
    		{
		       displayLen = (Integer)(guiParameters.getMonitorGUIParameters().getCommonParameters().get("PlotWindowSize").Data.getValue());
			}
			if(guiParameters != null)
			{
				Map<String, ParameterMessage> aParaMsgs = guiParameters.getMonitorGUIParameters().getAdditionalMonitorSettings();
				if(aParaMsgs != null)
     			{
					ParameterMessage sampleAveEn = aParaMsgs.get("SampleAverageEn");
					if(sampleAveEn != null && sampleAveEn.Data.getValue().toString().equals(eCheckBox.On.toString()))
					{
							ParameterMessage sampleAveWin = aParaMsgs.get("SampleAverageWindow");
							if(sampleAveWin != null)
							{
							    Object val = sampleAveWin.Data.getValue();
								if(val instanceof Integer)
								{
									rawForAverage =  new double[((Integer)val).intValue()];
								}
							}
                    	}
				}
				Object cs = guiParameters.getMonitorGUIParameters().getCommonParameters().get("CaptureSize").Data.getValue();
				if(cs instanceof Integer)
				{
					maxLen = ((Integer)cs).intValue();
				}
			}
		
			maxLen = maxLen < displayLen ? displayLen : maxLen;
			intData = new int[maxLen];
			doubleData = new double[maxLen];
		}
   	}
	/**
	 * Replaced by resetDataBuffer, which picks up current capacity and averaging settings.
	 */
	DataBuffer dataBuffer = null;
	int[] intData = null;
	/**
	 * Input to both the spectrum and the linearity calculation; dataValid must also be true for
	 * either to run.
	 */
	double[] data = null;
	/**
	 * ftData holds the possibly averaged spectrum, ftDataDisp the display version returned by
	 * getFFTPerformance.
	 */
	double[] ftData = null;
	double[] ftDataDisp = null;
	boolean dataValid = false;
	boolean ftDataValid = false;
	ArrayList<Integer> intDataList = null;
	double[] INLData = null;
	double[] DNLData = null;
	boolean IDNLDataValid = false;
	ChannelPerformance chanPerf = null;
	Object[] FTPerformance = null;
	Object[] timePerformance = null;
	Object[] NLPerformance = null;
	int chanNumber = 0;
	int gainSelect = 0;
	PlotSettings plotSettings = null;
	GUIParameters guiParameters = null;
	IFParameterDef parameterData = null;
	boolean isSignedInput;
	/**
	 * Copied from parameterData in the constructor; they stay false and 0 when no parameter is
	 * given.
	 */
	int realNumBits;
	double realSampleRate;
	/**
	 * These start true so the first pass draws every plot.
	 */
	boolean isTimeDataUpdated = true;
	boolean isFTDataUpdated = true;
	boolean isIDNLDataUpdated = true;
	boolean isBitPlotUpdated = true;
	boolean isCaptureCompleted = false;
	
	
	public IFParameterDef getIFParameterDef()
	{
		return parameterData;
	}

	public void setIsCaptureCompleted(boolean b)
	{
		isCaptureCompleted = b;
	}
	
	public boolean getIsCaptureCompleted()
	{
		return isCaptureCompleted;
	}
	
	/**
	 * The new buffer forgets its element type and contents; clearing the completion flag lets
	 * Single mode capture again.
	 */
	public void resetDataBuffer()
	{
		dataBuffer = new DataBuffer();
		setIsCaptureCompleted(false);
	}
	
	public DataBuffer getDataBuffer()
	{
		return dataBuffer;
	}
	
	public boolean getIsSignedInput()
	{
		return isSignedInput;
	}
	
	public void setIsSignedInput(boolean b)
	{
		isSignedInput = b;
	}

	public double getSampleRate()
	{
		return realSampleRate;
	}
	
	public void setSampleRate(double s)
	{
		realSampleRate = s;
	}
	
    public int getNumBits()
	{
		return realNumBits;
	}
    
	public String getName()
	{
		return name;
	}
	
	public void setName(String s)
	{
		name = s;
	}

	public boolean getIsBitPlotUpdated()
	{
		return isBitPlotUpdated;
	}
	
	/**
	 * These setters return NORMAL in every case.
	 */
	public int setIsBitPlotUpdated(boolean b)
	{
		isBitPlotUpdated = b;
		return RETURN_VALUE.NORMAL;
	}
	
 	public int setIsTimePerfUpdated(boolean b)
	{
		isTimePerfUpdated = b;
		return RETURN_VALUE.NORMAL;
	}
	
 	public int setIsTimeDataUpdated(boolean b)
	{
		isTimeDataUpdated = b;
		return RETURN_VALUE.NORMAL;
	}
	
 	public int setIsFTDataUpdated(boolean b)
	{
		isFTDataUpdated = b;
		return RETURN_VALUE.NORMAL;
	}
	
 	public int setIsIDNLDataUpdated(boolean b)
	{
		isIDNLDataUpdated = b;
		return RETURN_VALUE.NORMAL;
	}
   
	public boolean getIsTimePerfUpdated()
    {
        return isTimePerfUpdated;
    }

	public boolean getIsTimeDataUpdated()
    {
        return isTimeDataUpdated;
    }
	
	public boolean getIsFTDataUpdated()
    {
        return isFTDataUpdated;
    }	

	public boolean getIsIDNLDataUpdated()
	{
		return isIDNLDataUpdated;
	}	
	  
 	/**
 	 * Computes on demand with the stored plotSettings; still null when no valid data exists or the
 	 * transform fails.
 	 */
 	public double[] getFTData()
	{
		if(!ftDataValid)
		{
			calcFTAndPerf(plotSettings);
		}
		if(ftDataValid)
		{
			return ftData;
		}
		return null;
		
	}


	public double[] getFTDataDisplay()
	{
		if(!ftDataValid)
		{
			calcFTAndPerf(plotSettings);
		}
		if(ftDataValid)
		{
			return ftDataDisp;
		}
		return null;
		
	}

	public boolean getIsIDNLDataValid()
	{
		return IDNLDataValid;
	}
	
	/**
	 * INL, DNL and setNLPerf share one calculation, so the first of them to run fills the results
	 * for all three.
	 */
	public double[] getINLData()
	{
		if(!IDNLDataValid)
		{
			setNLDataAndPerf();
		}
		if(IDNLDataValid)
		{
			return INLData;
		}
		return null;		
	}

	/**
	 * Both failure codes from setNLDataAndPerf are reported here as LOGICAL_FAIL.
	 */
	public int setNLPerf()
	{
		if(!IDNLDataValid)
		{
			setNLDataAndPerf();
		}
		if(IDNLDataValid)
		{
			return RETURN_VALUE.NORMAL;
		}
		return RETURN_VALUE.LOGICAL_FAIL;		
	}
		
	public double[] getDNLData()
	{
		if(!IDNLDataValid)
		{
			setNLDataAndPerf();
		}
		if(IDNLDataValid)
		{
			return DNLData;
		}
		return null;		
	}
  	
	public int unsetFtDataValid()
	{
		ftDataValid = false;
		return RETURN_VALUE.NORMAL;
	}
		
	private int setFtDataValid()
	{
		ftDataValid = true;
		return RETURN_VALUE.NORMAL;
	}
  	
	public int resetDataValid()
	{
		ftDataValid = false;
		IDNLDataValid = false;
		return RETURN_VALUE.NORMAL;
	}
  	
	/**
	 * Drops all result arrays and both caches, but leaves dataBuffer and dataValid untouched.
	 */
	public int resetData()
	{
		intData = null;
		data = null;
		ftData = null;
		ftDataDisp = null;
		INLData = null;
		DNLData = null;
		resetDataValid();
		return RETURN_VALUE.NORMAL;
	}
  	
	public int[] getIntData()
 	{
		return intData;
	}
    	
	public int getChanNumber()
	{
		return chanNumber;
	}
  	
	public int setChanNumber(int cn)
	{
		chanNumber = cn;
		return RETURN_VALUE.NORMAL;
	}
  	
	public int getGainSelect()
	{
		return gainSelect;
	}
  	
	public int setGainSelect(int gs)
	{
		gainSelect = gs;
		return RETURN_VALUE.NORMAL;
	}
    
  	
	/**
	 * In Single mode, reading stops once CaptureSize samples, or as many as the ring buffer can
	 * hold, are buffered, until the flag is
	 * cleared. Continuous mode reads on every call. Any exception is only logged, so a failed read
	 * leaves the flags unchanged.
	 */
	public void updateSamples()
	{
		try
		{
			String unit = parameterData.getUnit();
			String sampleMode = (String)guiParameters.getMonitorGUIParameters().getCommonParameters().get("CaptureMode").Data.getValue();
			int captureLen = (Integer)guiParameters.getMonitorGUIParameters().getCommonParameters().get("CaptureSize").Data.getValue();
			if(sampleMode.equals(eCaptureMode.Single.toString()))
			{
				if(getIsCaptureCompleted())
				{
					return;
				}
			}
			Object samples = parameterData.read_parameter(unit);
			dataBuffer.addSamples(samples);
 			setIsTimeDataUpdated(true);
 			setIsTimePerfUpdated(true);
			// A non-zero startIdx means the ring has wrapped and holds as much as it can, which
			// also ends a capture whose CaptureSize exceeds the buffer.
			if(sampleMode.equals(eCaptureMode.Single.toString()) && (dataBuffer.getLength() >= captureLen || dataBuffer.startIdx != 0))
			{
				setIsCaptureCompleted(true);
			}
		}
		catch(Exception e)
		{			
			Util.dbgMsg("Exception in updateSamples\n");	
		}
	}
		
	/**
	 * Returns the display spectrum, reusing the cached one while ftDataValid holds; null when no
	 * data, no settings or no transform result.
	 */
	public double[] calcFTAndPerf(PlotSettings pltSettings)
	{
		
		if(dataValid && data != null)
		{
			if(ftDataValid)
			{
				return ftDataDisp;
			}
			if(pltSettings == null)
			{
				return null;
			}
			double[] ftDataTmp = SignalProcessing.getFtLin(data, plotSettings);
			if(ftDataTmp != null)
			{
				// Each new spectrum is averaged half and half with the stored one, so older frames
				// fade by half per pass: stored 4 and new 8 give 6, then another 8 gives 7. A
				// length change restarts from the new spectrum.
				if(pltSettings.getIsAveFFTEnabled() && pltSettings.getIsContinuousRun())
				{
					if(ftData == null)
					{
						ftData = ftDataTmp;
					}
					else if(ftDataTmp.length != ftData.length)
					{
						ftData = ftDataTmp;
					}
					else
					{
						for(int idx = 0; idx < ftData.length; idx++)
						{
							ftData[idx] =  (ftData[idx] + ftDataTmp[idx])/2;
						}
					}
				}
				else
				{
					ftData = ftDataTmp;
				}
				setFtDataValid();
				// rt[0] is the display spectrum and rt[1] the performance array handed to
				// chanPerf.
				Object[] rt = SignalProcessing.getFFTPerformance(ftData, plotSettings, realSampleRate, realNumBits);
				FTPerformance = (Object[])rt[1];
				chanPerf.setPer(FTPerformance);
				double[] yfft = (double[])rt[0];
				ftDataDisp = yfft;
				setIsFTDataUpdated(true);
				
				return yfft;
			}
			return null;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Largest magnitude of the two extremes, e.g. min -0.8 and max 0.5 give 0.8; reads values set
	 * by setNLDataAndPerf.
	 */
	public double getDNLRange()
	{
		double tV = Math.abs(chanPerf.getMinDNL());
		double tv2 = Math.abs(chanPerf.getMaxDNL());
		tV = tV > tv2 ? tV : tv2;	
		return tV;
	}

	public double getINLRange()
	{
		double tV = Math.abs(chanPerf.getMinINL());
		double tv2 = Math.abs(chanPerf.getMaxINL());
		tV = tV > tv2 ? tV : tv2;	
		return tV;
	}
	
	/**
	 * Returns EXCEPTION without valid data and LOGICAL_FAIL when any of the four result entries is
	 * missing. rt[0] must hold at least four doubles, rt[1] at least three ints, rt[2] the DNL and
	 * rt[3] the INL data.
	 */
	public int setNLDataAndPerf()
	{
		if(dataValid && data != null)
		{
			Object[] rt = null;
			rt = SignalProcessing.setNLDataAndPerf(data,  isSignedInput, realNumBits);
			if(rt == null || rt[0] == null || rt[1] == null || rt[2] == null || rt[3] == null)
			{
				return RETURN_VALUE.LOGICAL_FAIL;
			}
			DNLData = (double[])rt[2];
			INLData = (double[])rt[3];
			Object[] per = new Object[2];
			per[0] = rt[0];
			per[1] = rt[1];
			NLPerformance = per;
			IDNLDataValid = true;
			double[] dP = ((double[])per[0]);
			int[] iP = ((int[])per[1]);
			chanPerf.setNLPer(dP[0],
			dP[1],
			dP[2],
			dP[3],
			iP[0],
			iP[1],
			iP[2]);
			setIsIDNLDataUpdated(true);
			return RETURN_VALUE.NORMAL;
		}
		else
		{
			return RETURN_VALUE.EXCEPTION;		
		}

	}
	
	/**
	 * Recomputes statistics from the newest plot window only while the flag is set and does not
	 * clear it. An empty buffer returns null; otherwise chanPerf is returned, holding the previous
	 * statistics if the flag was clear.
	 */
	public ChannelPerformance getCapturePerformance()
	{
 		if(getIsTimePerfUpdated())
		{
			Object curData = dataBuffer.getOrderedSamples();
			if(curData == null)
			{
				return null;
			}
 			timePerformance = SignalProcessing.getTimeDomainStatistics(curData);
			double[] dT = ((double[])timePerformance[0]);
			chanPerf.setTimePer(dT[0],
			dT[1],
			dT[2],
			dT[3],
			dT[4]);		
		}
		return chanPerf;
	}
	
	/**
	 * Sets the length of both info arrays and is shared by every instance.
	 */
	static int numInfos = 1;
	
	public String[] getInfoLabels()
	{
		String[] l = new String[numInfos];
		for(int i = 0; i < l.length; i++)
		{
			l[i] = "";
		}
		String[] labels = {"Product"};
		System.arraycopy(labels, 0, l, 0, labels.length);		
		return l;
	}
 
	public String[] getInfoValues()
	{
		String[] values = new String[numInfos];
		for(int i = 0; i < values.length; i++)
		{
			values[i] = "";
		}
		// A null name is formatted as the text "null".
		values[0] = String.format("%s", name);
		return values;
	}
  	/**
  	 * guiParameters is assigned before the DataBuffer is built because the buffer constructor
  	 * reads it. chanPerf is created last and receives this fully set up instance.
  	 */
  	public ChannelData(PlotSettings pSettings, GUIParameters gParameters, String chName, IFParameterDef parameter)
 	{
		guiParameters = gParameters;
		dataBuffer = new DataBuffer();
		plotSettings = pSettings;
		name = chName;
		parameterData = parameter;
		if(parameterData != null)
		{
			isSignedInput = parameterData.getIsSignedInput();
			realSampleRate = parameterData.getSampleRate();
			realNumBits = parameterData.getNumBits();
		}
		chanPerf = new ChannelPerformance(this);
	}
     
};
