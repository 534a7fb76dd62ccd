package fenviRa.DataProcessing;

import fenviRa.CommonDefs;
import fenviRa.GUI.Plot.PlotSettings;
import fenviRa.Util;

import java.util.Arrays;

public class SignalProcessing {

public static double calculateCoherentFreq(double prefInFreq, int nSamples, double sampleRate)
{
    // Make sure input nSamples is valid. 
    if (nSamples < 1 || sampleRate < 1.0) 
    {
        return CommonDefs.RETURN_VALUE.NUMBER_FAIL;
    }
    
    // Find out how many cycles in range 0 to fin.
    int nCycles = (int)(prefInFreq*nSamples/sampleRate); 
    
    // Now we want the smaller cycle count that is prime, and the higher one. 
    // First find the lower value.
    int cPrimeNumL = -1; 
    int cPrimeNumH = -1; 
    
    // The loop stops above 2, so 2 is never picked as the lower prime. When nCycles is 2 or less,
    // the upper prime is used.
    for (int kk=nCycles; kk>2; kk--) 
    { 
        if (Util.isPrimeNumber(kk)) 
        { 
            cPrimeNumL=kk;
           break; 
        } 
    } 
        
    // Now find the upper value. 
    for (int kk=(nCycles+1);;kk++) 
    { 
        if (Util.isPrimeNumber(kk)) 
        { 
            cPrimeNumH=kk; 
            break; 
        } 
    } 
     
    if (cPrimeNumH == -1) 
    { 
        // Failure. Did not find 2 bands. 
        return CommonDefs.RETURN_VALUE.NUMBER_FAIL; 
    } 
    
    // If we don't find it on low.  
    int cPrimeNum = -1; 
    if (cPrimeNumL == -1) 
    { 
        cPrimeNum = cPrimeNumH; 
    } 
    // Otherwise compare of each band how far from nominal. Pick closer one. 
    else 
    { 
        // The closer prime number is whichever is least 
        // distant from nominal cCycles. 
        if (cPrimeNumH-nCycles > nCycles-cPrimeNumL) 
        { 
           cPrimeNum = cPrimeNumL; 
        } 
        else 
        { 
           cPrimeNum = cPrimeNumH; 
        } 
    } 

    // Continuing the example, 103*10000/1024 = 1005.859375 Hz, an exact whole number of cycles.
    return cPrimeNum*sampleRate/nSamples; 
} 

/*
 * Returns the Square Root of the Sum of Squares[start, start+length]
 */
private static double rss(double[] arr, int offset, int length)
{
    double pwr = 0;
    // Indices outside the array are skipped, so windows at the edges sum fewer bins. A length of 0
    // or less returns 0.
    for(int i = 0; i < length && i+offset < arr.length; i++)
        if(i+offset >= 0)//If less than zero, skip, do not add to sum of squares.
            pwr+=Math.pow(arr[i+offset], 2);
    
    pwr = Math.sqrt(pwr);
    return pwr;
}
/*
 * Searches the indices within +/- 2 of index and returns the one
 * whose surrounding searchWidth bins have the highest RSS power.
 */
private static int findBestMatch(double[] arr, int index, int searchWidth)
{
    int range = 2;//+/- this number, e.g. if index = 100, range = 5, arr[95] to arr[105]
    double pwr = -99E99;//The old power.
    int retIndex = index;//Default to initial index
    double thisPwr = pwr;
    for(int i = Math.max(index-range,0); i <= Math.min(index+range,arr.length-1); i++)
    {
        // The window is centred on i. For searchWidth 5 and i 100, the offset is 100-2 = 98,
        // covering bins 98..102.
        thisPwr = rss(arr, i-searchWidth/2,searchWidth);
        // The strict comparison keeps the lower index on equal power.
        if(thisPwr > pwr)
        {
            pwr = thisPwr;
            retIndex = i;
        }
    }
    return retIndex;
}
/**
 * Folds an index that runs past numPts back into range. For numPts 100, index 130 becomes 29 and
 * then returns 100-29 = 71.
 */
private static int getMirroredFreq(int index, int numPts)
{
    int norm = index;
    boolean pos = true;
    while(norm >= numPts)
    {
        norm -= numPts;
        if(pos == true)
            norm -= 1;//Dec
        else
            norm += 1;//Inc
        pos = !pos;
    }
    if(pos)
        return norm;//Positive going
    else
        return numPts - norm;//Negative going
}
public static double[] getFtLin(double[] y, PlotSettings pltSettings)
{
    double[] ftData  = null;
    double[] y2;
    
    //Select what window to apply
    switch(pltSettings.getWindow())
    {
        case HANNING:
            y2 = new double[y.length];
            double[] win = FourierTransform.calcWinHanning(y2.length);
            for(int i = 0; i < y2.length; i++)
                y2[i] = y[i] * win[i];
            break;
        case BLACKMAN:
            y2 = new double[y.length];
            win = FourierTransform.calcWinBlackman(y2.length);
            for(int i = 0; i < y2.length; i++)
                y2[i] = y[i] * win[i];
            break;
        case BH4T:
            y2 = new double[y.length];
            win = FourierTransform.calcWinBH4T(y2.length);
            for(int i = 0; i < y2.length; i++)
                y2[i] = y[i] * win[i];
            break;
        case BH5T:
            y2 = new double[y.length];
            win = FourierTransform.calcWinBH5T(y2.length);
            for(int i = 0; i < y2.length; i++)
                y2[i] = y[i] * win[i];
            break;
        case BH7T:
            y2 = new double[y.length];
            win = FourierTransform.calcWinBH7T(y2.length);
            for(int i = 0; i < y2.length; i++)
                y2[i] = y[i] * win[i];
            break;
        default:
            // The input array itself is passed on; no copy is made here.
            y2 = y;//No window
    }
    try
    {
        ftData = FourierTransform.calcFFT( y2 );
        return ftData;
    }
    catch(Exception e)
    {
        Util.errMsg("FFT failed with error msg \"%s\"", e.getMessage());
        // null is returned on failure, and getFFTPerformance returns null for null input.
        return null;
    }
    
    
}

public static Object[] getFFTPerformance(double[] yfftFull, PlotSettings pltSettings, double realSampleRate, int realNumBits)
{
    if(yfftFull == null)
        return null;
    
    // yfft holds the first half of the spectrum. Bin n maps to n/yfft.length*fs/2, so bin 100 of
    // 512 at 1 MHz is 97656.25 Hz.
    int s = (int)Math.round(yfftFull.length/2.0);
    double[] yfft = new double[s];//Trim off conjugate (half)?
    
    int fB = (int)pltSettings.getFundBinWidth();
    int hB = (int)pltSettings.getHarmonicBinWidth();
    int dB = (int)pltSettings.getDcBinWidth();
    int aJB = (int)pltSettings.getApertureJitterBinWidth();
    double max = -1.0E99;
    int maxIndex = 0;
    double min = -1.0*max;
    int minIndex = 0;
    // 2*dB+1 bins are skipped at both ends. With dB 1, the search runs from bin 3 to
    // yfft.length-4.
    for(int i = 2*dB+1; i < yfft.length-(2*dB+1); i++)//Underflow safe
    {
        if(yfftFull[i] > max)
        {
            max = yfftFull[i];
            maxIndex = i;
        }
        if(yfftFull[i] < min)
        {
            min = yfftFull[i];
            minIndex = i;
        }
    }
    
    double zerodBFS;
    switch(pltSettings.getWindow())
    {
        case HANNING:
            // This is the dB level of a full-scale input, which every power below is referenced
            // to.
            zerodBFS = 20*Math.log10(yfftFull.length*(Math.pow(2,realNumBits))*(1.0/Math.sqrt(8.0)))-4.2597-3;//Window loss.
            break;
        case BLACKMAN:
            zerodBFS = 20*Math.log10(yfftFull.length*(Math.pow(2,realNumBits))*(1.0/Math.sqrt(8.0)))-5.1627-3;//Window loss.
            break;
        case BH4T:
            zerodBFS = 20*Math.log10(yfftFull.length*(Math.pow(2,realNumBits))*(1.0/Math.sqrt(8.0)))-5.8844-3;//Window loss.
            break;
        default:
            zerodBFS = 20*Math.log10(yfftFull.length*(Math.pow(2,realNumBits))*(1.0/Math.sqrt(8.0)))-3;
    }
    double maxdB = 20*Math.log10(max);
    double mindB = 20*Math.log10(min);
    // log10 of a zero bin is -Infinity; the floor keeps such values finite.
    mindB = mindB < -300 ? -300 : mindB;//Limited to -300 as a floor.
    
    int numHarm = 10;
    int[] h = new int[numHarm];
    h[0] = maxIndex;
    double[] hPwr = new double[numHarm];//dBFS
    double[] hPwrRSS = new double[numHarm];//RSS
    // The fundamental power is summed over 2*fB+1 bins centred on the peak.
    hPwrRSS[0] = rss(yfftFull, maxIndex-fB, 2*fB+1);
    hPwr[0] = 20*Math.log10(hPwrRSS[0])-zerodBFS;
    double[] hFreq = new double[numHarm];
    hFreq[0] = (double)h[0]/(double)yfft.length*realSampleRate/2.0;
    for(int i = 2; i < numHarm+1; i++)
    {
        // Harmonic i is first placed at i*h[0]+1, folded back into range, then moved to the
        // strongest position within two bins.
        h[i-1] = getMirroredFreq(i*h[0]+1,yfft.length);
        h[i-1] = findBestMatch(yfftFull, h[i-1], 2*hB+1);//Finds the largest point in the 2 bins above and below
        hPwrRSS[i-1] = rss(yfftFull,h[i-1]-hB,2*hB+1);
        hPwr[i-1] = 20*Math.log10(hPwrRSS[i-1])-zerodBFS;
        hFreq[i-1] = (double)h[i-1]/(double)yfft.length*realSampleRate/2.0;
    }
    //Harmonic part done.
    
    //THD signal to distortion
    double tTHD = 0.0;
    for(int i = 1; i < numHarm; i++)
        tTHD += Math.pow(hPwrRSS[i],2);
    tTHD = 20.0*Math.log10(Math.sqrt(tTHD))-zerodBFS;//linear to dBFS  
    
    //Overload signal
    int osIndex = yfft.length-1;
    double os = (double)osIndex/(double)yfft.length*realSampleRate/2.0;
    // Positive values mean dB below the fundamental.
    double osPwr = hPwr[0] + zerodBFS - 20.0*Math.log10(rss(yfftFull, osIndex-hB, 2*hB+1));
    
    //First image signal
    double fisIndex = yfft.length-h[0];
    double fis = fisIndex/(double)yfft.length*realSampleRate/2.0;
    double fisPwr = hPwr[0] + zerodBFS - 20.0*Math.log10(rss(yfftFull, (int)(fisIndex-hB), 2*hB+1));
    
    //SFDR, Spurious-Free Dynamic Range, consists of 2 parts, 1. Across whole spectrum 2. Excluding 2nd and 3rd
    int sfdrIndex = 0;
    double sfdrPwr = -9E99;//dBFS
    int sfdrX23Index = 0;
    double sfdrX23Pwr = -9E99;//dBFS
    double sqSum = 0.0;
    int included = 0;
    int notIncluded = 0;
    double sinadSqSum = 0.0;
    int sinadNumBins = 0;
    for(int i = 2*dB+1; i < yfft.length-(2*dB+1); i++)//Underflow safe
    {
        // With fB 3, bins within 14 of the fundamental are left out of both SFDR searches.
        if(!(i >= (h[0] - (2*fB+1)*2) && i <= (h[0] + (2*fB+1)*2)))//Ignore fundamental +/- 2*binWidths
        {//Total SFDR
            if(rss(yfftFull,i-hB, 2*hB+1) > sfdrPwr)
            {
                sfdrIndex = i;
                sfdrPwr = rss(yfftFull,i-hB, 2*hB+1);
            }
            boolean valid = true;
            for(int j = 1; j < 3; j++)//Exclude 2nd and 3rd harmonics
            {
                // With hB 1, bins within 6 of the 2nd or 3rd harmonic are left out of the second
                // SFDR.
                if(i >= (h[j] - (2*hB+1)*2) && i <= (h[j] + (2*hB+1)*2)) //Exclude if within 2*(2*hB+1) of each 2nd and 3rd harmonic
                    valid = false;
            }
            //SFDR excluding 2nd and 3rd
            if(valid && rss(yfftFull,i-hB, 2*hB+1) > sfdrX23Pwr)
            {
                sfdrX23Index = i;
                sfdrX23Pwr = rss(yfftFull,i-hB, 2*hB+1);
            }
        }
        //SNR signal
        boolean validSNR = true;
        boolean validSinadSNR = true;
        // SNR excludes the fundamental and all harmonics, while SINAD excludes only the
        // fundamental, so distortion stays in SINAD.
        for(int j = 0; j < numHarm; j++)
        {
            if(j == 0)//Ignore fundamental
            {
                if(i >= h[0]-fB && i <= h[0]+fB)
                {
                    validSNR = false;
                    validSinadSNR = false;
                }
            }
            else
            {
                if(i >= h[j]-hB && i <= h[j]+hB)//Valid if not within hB of a harmonic
                    validSNR = false;
            }
        }
        if(validSNR)
        {
            sqSum += Math.pow(yfftFull[i],2);//Compute RMS of noise.
            included++;
        }
        else
            notIncluded++;
        
        if(validSinadSNR)
        {
            sinadSqSum += Math.pow(yfftFull[i],2);//Compute RMS of noise.
            sinadNumBins++;
        }
    }
    double sfdrFreq = (double)sfdrIndex/(double)yfft.length*realSampleRate/2.0;
    sfdrPwr = 20*Math.log10(rss(yfftFull, sfdrIndex-hB, 2*hB+1))-zerodBFS;
    double sfdrX23Freq = (double)sfdrX23Index/(double)yfft.length*realSampleRate/2.0;
    sfdrX23Pwr = 20*Math.log10(rss(yfftFull,sfdrX23Index-hB,2*hB+1))-zerodBFS;
    //SNR Sums
    double rssSnrSum = Math.sqrt(sqSum);
    double snrFs;
    // The noise power is scaled by total bins over included bins. For example, 900 included out of
    // 1000 raises it by 10log10(1000/900), about 0.46 dB.
    if(pltSettings.getIsAddIgnoreBackIn())//If re-adding bins not used in snr
        snrFs = zerodBFS - 20.0*Math.log10(rssSnrSum*Math.sqrt((included + notIncluded + 2*(2*dB+1))/(double)included));//Scale up to account for the ignored bins
    else
        snrFs = zerodBFS - 20.0*Math.log10(rssSnrSum);
    // npd normalises SNR to a 1 Hz bandwidth, and nFloor normalises it to a single FFT bin.
    double npd = snrFs + 10*Math.log10(realSampleRate/2.0);
    double nFloor = snrFs + 10*Math.log10(yfftFull.length/2.0);
    
    //SINAD - includes noise and distortion!
    double rssSinadSum = Math.sqrt(sinadSqSum);
    // This feeds ENOB = (SINAD-1.76)/6.02, so a SINAD of 74 dB gives 12.0 bits.
    double sinadFs;
    if(pltSettings.getIsAddIgnoreBackIn())//If re-adding bins not used in snr
        sinadFs = zerodBFS - 20.0*Math.log10(rssSinadSum*Math.sqrt((sinadNumBins + 2*(2*dB+1) + (2*fB+1))/(double)sinadNumBins));
    else
        sinadFs = zerodBFS - 20.0*Math.log10(rssSinadSum);
    //ENOB
    double enobFs = (sinadFs-1.76)/6.02;
    
    // yfft is overwritten with dBFS values only after all linear measurements are done. Zero bins
    // get mindB.
    for(int i = 0; i < yfft.length; i++)
    {
        if(yfftFull[i] != 0)
            yfft[i] = 20*Math.log10(yfftFull[i]) - zerodBFS;//In dB/dBFS
        else
            yfft[i] = mindB;
    }
    
    // Slots 14..19 stay 0.0, and p slots 11..19 stay null.
    double[] miscPer = new double[20];
    miscPer[ 0] = sfdrPwr;
    miscPer[ 1] = sfdrFreq;
    miscPer[ 2] = sfdrX23Pwr;
    miscPer[ 3] = sfdrX23Freq;
    miscPer[ 4] = snrFs;
    miscPer[ 5] = sinadFs;
    miscPer[ 6] = enobFs;
    miscPer[ 7] = fis;//first image signal, freq
    miscPer[ 8] = fisPwr;//first image signal, dB
    miscPer[ 9] = os;//Overload signal, freq
    miscPer[10] = osPwr;//Overload signal, dB
    miscPer[11] = tTHD;//Tot Harmonic Distortion
    miscPer[12] = npd;//N+d
    miscPer[13] = nFloor;//NoiseFloor
    
    Object[] p = new Object[20];
    p[ 0] = yfft;
    p[ 1] = h;
    p[ 2] = hPwr;
    p[ 3] = hFreq;
    p[ 4] = miscPer;
    p[ 5] = sfdrFreq;
    p[ 6] = sfdrX23Pwr;
    p[ 7] = sfdrX23Freq;
    p[ 8] = snrFs;
    p[ 9] = sinadFs;
    p[10] = enobFs;
    
    // rt[0] is the dBFS spectrum and rt[1] is the detail array p.
    Object rt[] = new Object[2];
    rt[0] = yfft;
    rt[1] = p;
    return rt;
}

public static Object[] getTimeDomainStatistics(Object data)
{
    Object[] stat = new Object[1];
    double yScale[] = null;
    
    // Only double[] and int[] are accepted; any other type gives null.
    if(data == null)
        return null;
    else if(data instanceof double[])
        yScale = (double[])data;
    else if(data instanceof int[])
    {
        int[] yInt = (int[])data;
        yScale = new double[yInt.length];
        for(int ii = 0; ii < yScale.length; ii++)
            yScale[ii] = yInt[ii];
    }
    else
        return null;
    
    
    // An empty array gives null.
    if(yScale.length <= 0)
        return null;
    double sum = 0;
    for(int i = 0; i < yScale.length; i++)
        sum += yScale[i];
    double ave = sum/yScale.length;
    double rmsSum = 0;
    double min = yScale[0];
    double max = yScale[0];
    
    //Compute Average, RMS Average, min, max, and range.
    for(int i = 0; i < yScale.length; i++)
    {
        rmsSum += Math.pow(yScale[i]-ave,2);
        if(yScale[i] < min)
            min = yScale[i];
        if(yScale[i] > max)
            max = yScale[i];
    }
    double range = max - min;
    rmsSum = rmsSum/yScale.length;
    // This is the population standard deviation about the mean, dividing by N rather than N-1.
    double rmsAve = Math.sqrt(rmsSum);
   
    double[] per;
    per = new double[5];
    per[ 0] = ave;
    per[ 1] = rmsAve;
    per[ 2] = min;
    per[ 3] = max;
    per[ 4] = range;
    
    stat[0] = per;
    
    return stat;
}

public static Object[] setNLDataAndPerf(double data[], boolean isSignedInput, int realNumBits)
{
    if(data == null)
        return null;
    
    // This copy keeps the caller's array unchanged. data needs at least one element, because
    // yScale[0] is read.
    double yScale[] = new double[data.length];
    System.arraycopy(data, 0, yScale, 0, data.length);
    double max;
    double min;
    
    if(isSignedInput)
    {
        //Need to add or subtract 1 << (realNumBits-1)
        double mV = 1 << (realNumBits-1);
        // With realNumBits 12, mV is 2048, so -2048 maps to 0 and 2047 maps to 4095. Values at or
        // above mV are shifted down instead.
        if(yScale[0] < mV)
            yScale[0] += mV;
        else
            yScale[0] -= mV;
        min = max = yScale[0];
        for(int i = 1; i < yScale.length; i++)
        {
            if(yScale[i] < mV)
                yScale[i] += mV;
            else
                yScale[i] -= mV;
            if(yScale[i] < min)
                min = yScale[i];
            if(yScale[i] > max)
                max = yScale[i];
        }
    }
    else
    {
        min = max = yScale[0];
        for(int i = 1; i < yScale.length; i++)
        {
            if(yScale[i] < min)
                min = yScale[i];
            if(yScale[i] > max)
                max = yScale[i];
        }
    }
    
    return setDNLandINLUnsigned(yScale, min, max);
}
public static Object[] setDNLandINLUnsigned(double[] samples, double minY, double maxY)
{
    if(samples == null)
        return null;
    
    //Find histogram for number of steps between min_code and max_code.
    int data;
    double[] DNL = null;
    double[] INL = null;
    // Round min/max found in data to nearest integer.
    int minBin=(int)(minY+0.5);
    int maxBin=(int)(maxY+0.5);

    // Determine the range of codes from min to max, inclusive.
    int i;
    int numBins = maxBin - minBin + 1;

    // Determine max_code and min_code.
    int max_code = maxBin;
    int min_code = minBin;  

    double[] hist;
    hist = new double[numBins];
    Arrays.fill( hist , (double)0);

    // Find distribution of codes histogrammed in data[], with bin 0 corresponding to code minBin.
    for ( i=0; i < samples.length; i++)
    {
        // The +0.5 followed by truncation rounds each sample. minY and maxY must bound every
        // sample, or k falls outside hist and the indexing throws.
        data = (int)(samples[i]+0.5); // add 0.5 before truncating to round
        int k = data - minBin;
        hist[k] = hist[k] + 1;
    }

    double[] cum_hist = new double[numBins];
    cum_hist[0] = hist[0];

    // Calculate the cumulative histogram.
    for(i=1; i < numBins; i++)
        cum_hist[i] = cum_hist[i-1] + hist[i];

    // Normalize the cumulative histogram and map it through -cos() so it
    // fits between -1.0 and +1.0.
    for(i = 0; i < numBins; i++)
        hist[i] = -Math.cos( Math.PI * cum_hist[i] / cum_hist[ numBins-1 ] );

    // Take first difference to get the width of each code step.
    for(i = 0;  i < numBins - 1; i++)
        hist[i] = hist[i+1] - hist[i];


    // After the first difference the last hist entry is never overwritten, so only numBins-1 step
    // widths are valid. Two codes are then dropped from each end.
    int num_truncated_codes = 2;// trim this number of codes from DNL/INL ends.
    // The codes at both ends mostly reflect noise in the input and
    // discontinuities introduced by this algorithm, so they are discarded.
    int num_bins = numBins - 1;
    maxBin--;
    // At least five step widths are needed, or null is returned. For example, codes 100..105 give
    // five widths and pass, while codes 100..104 give four and fail.
    if(!(num_bins > 2*num_truncated_codes))
    {
        return null;
    }
    
    minBin += num_truncated_codes;
    maxBin -= num_truncated_codes;


    double sum = 0;

    for( i = num_truncated_codes; i < num_bins - num_truncated_codes; i++ )
    {
        sum += hist[i];
    }
    // lsb is the mean step width over the trimmed range, so the DNL values there average to zero.
    double lsb = sum / (num_bins - 2*num_truncated_codes);

    // Divide the histogram by lsb to get bin widths. 
    DNL = new double[num_bins - 2*num_truncated_codes];
    int num_missing_codes = 0;
    double min_DNL;
    double max_DNL = min_DNL = hist[num_truncated_codes] / lsb - 1;
    for( i = num_truncated_codes; i < num_bins - num_truncated_codes; i++ )
    {
        // now interesting part of DNL[] profile starts at num_truncated_codes
        double val = ( hist[i] / lsb - 1 );
        if ( val < min_DNL ) { min_DNL = val; }
        else if ( val > max_DNL ) { max_DNL = val;}
        // A step narrower than a tenth of an LSB (DNL below -0.9) counts as a missing code.
        if (val < -0.9) { num_missing_codes++; }
        DNL[i-num_truncated_codes] = val;
    }

    // now calculate INL[] as integral of DNL[].
    INL = new double[num_bins - 2*num_truncated_codes];
    // INL is the running sum of DNL, starting from the first trimmed code.
    INL[0] = DNL[0];
    double min_INL, max_INL;
    max_INL = min_INL = INL[0];
    for ( i=1; i < INL.length; i++ )
    {
        INL[i] = INL[i-1] + DNL[i];
        if ( INL[i] < min_INL ) { min_INL = INL[i];}
        else
        {
            if ( INL[i] > max_INL ) { max_INL = INL[i]; }
        }
    }
    
    boolean DNLDataValid = true;
    boolean INLDataValid = true;
    
    double[] dA = new double[4];
    dA[ 0] = max_DNL;
    dA[ 1] = min_DNL;
    dA[ 2] = max_INL;
    dA[ 3] = min_INL;

    int[] iA;
    iA = new int[3];
    iA[0] = num_missing_codes;
    // These are the rounded min and max codes before trimming.
    iA[1] = max_code;
    iA[2] = min_code;

    Object rt[] = new Object[4];
    rt[0] = dA;//Min and Max values of DNL and INL
    rt[1] = iA;//Number of Missing codes and max and min codes
    rt[2] = DNL;//DNL array of doubles
    rt[3] = INL;//INL array of doubles
    
    return rt;
}

}
