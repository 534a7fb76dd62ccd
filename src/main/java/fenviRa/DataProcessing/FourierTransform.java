/*
 * Computes amplitude spectra of real sample arrays and builds tapering windows to apply before
 * transforming. The window builders share one static cache holding the last array plus its type
 * and length, so a repeated request for the same type and length returns that array without
 * recomputing it. A request for a different type or length overwrites the cache, so alternating
 * between window types recomputes every time. The public transform delegates to Apache Commons
 * Math and returns one magnitude per frequency bin; a second, in-place radix-2 routine works on
 * interleaved complex data.
 */
package fenviRa.DataProcessing;

import org.apache.commons.math.complex.Complex;
import org.apache.commons.math.transform.FastFourierTransformer;

public class FourierTransform {
	//Window generation
	public enum WIN_TYPE {BH4T, BH5T, BH7T, HANNING, BLACKMAN ,NONE };  //BH: BlackmanHarris, T: Term, Blackmann: 3 term Blackman
	/**
	 * Set once any builder has run; together with the length and type fields it decides whether
	 * `win` can be reused.
	 */
	static boolean previousWinGen = false;
	static int previousWinGenLen = 0;
	static WIN_TYPE previousWinType = WIN_TYPE.NONE;
	/**
	 * The cached window; a cache hit returns this same array, so every caller holding it sees the
	 * same data.
	 */
	static double[] win;
	
	public static double[] calcWinBlackman(int length) {
		if(previousWinGen == true && previousWinGenLen == length && previousWinType == WIN_TYPE.BLACKMAN)
			return win;
		
		win = new double[length];	

		double n;
		int N = length - 1;
		
		for(int i = 0; i < length; i++) {
			// Centres the index so n runs from -N/2 upward in steps of N/length; at i=0 each
			// cosine term is cos(-π)=-1 or cos(-2π)=1, e.g. 0.42-0.5+0.08 gives 0 for the first
			// Blackman sample.
			n = -N / 2.0 + N * (i / (double)length);
			win[i] = 0.42 + (0.5 * Math.cos(2 * Math.PI * n / N)) + (0.08 * Math.cos(4 * Math.PI * n / N));
		}
		
		previousWinGen = true;
		previousWinGenLen = length;
		previousWinType = WIN_TYPE.BLACKMAN;
		
		return win;
	}
	
	public static double[] calcWinHanning(int length) {
		if(previousWinGen == true && previousWinGenLen == length && previousWinType == WIN_TYPE.HANNING)
			return win;
		
		win = new double[length];	

		double n;
		int N = length - 1;
		
		for(int i = 0; i < length; i++) {
			n = -N / 2.0 + N * (i / (double)length);
			// For length 4, N=3, the first sample has n=-1.5, so the value is 0.5+0.5·cos(-π)=0.
			win[i] = (0.5 + 0.5 * Math.cos(2 * Math.PI * n / N));
		}
				
		previousWinGen = true;
		previousWinGenLen = length;
		previousWinType = WIN_TYPE.HANNING;
		
		return win;
	}
	
	public static double[] calcWinBH5T(int length) {
		if(previousWinGen == true && previousWinGenLen == length && previousWinType == WIN_TYPE.BH5T)
			return win;
		
		win = new double[length];	

		double n;
		int N = length - 1;
		
		for(int i = 0; i < length; i++) {
			n = -N / 2.0 + N * (i / (double)length);
			win[i] = 0.67163459718823 + (0.98017116095934 * Math.cos(2 * Math.PI * n / N)) + (0.36542092481817 * Math.cos(4 * Math.PI * n / N)) +
					 (0.059489208003165 * Math.cos(6 * Math.PI * n / N)) + (0.0026481652930186 * Math.cos(8 * Math.PI * n / N));
		}
		
		previousWinGen = true;
		previousWinGenLen = length;
		previousWinType = WIN_TYPE.BH5T;
		
		return win;
	}
	
	public static double[] calcWinBH7T(int length) {
		if(previousWinGen == true && previousWinGenLen == length && previousWinType == WIN_TYPE.BH7T)
			return win;
		
		win = new double[length];	

		double n;
		int N = length - 1;
		
		for(int i = 0; i < length; i++) {
			n = -N / 2.0 + N * (i / (double)length);
			win[i] = 0.6164032131405 + (0.98537119272586 * Math.cos(2 * Math.PI * n / N)) + (0.49603771622007 * Math.cos(4 * Math.PI * n / N)) +
					 (0.14992232793243 * Math.cos(6 * Math.PI * n / N)) + (0.02458719103474 * Math.cos(8 * Math.PI * n / N)) +
					 (0.0017660465148687 * Math.cos(10 * Math.PI * n / N)) + (3.1581188567106E-5 * Math.cos(12 * Math.PI * n / N));
		}
		
		previousWinGen = true;
		previousWinGenLen = length;
		previousWinType = WIN_TYPE.BH7T;
		
		return win;
	}
	
	public static double[] calcWinBH4T(int length) {
		if(previousWinGen == true && previousWinGenLen == length && previousWinType == WIN_TYPE.BH4T)
			return win;
		
		win = new double[length];	

		double n;
		int N = length - 1;
		
		for(int i = 0; i < length; i++) {
			n = -N / 2.0 + N * (i / (double)length);
			win[i] = 0.35875 + (0.48829 * Math.cos(2 * Math.PI * n / N)) + (0.14128 * Math.cos(4 * Math.PI * n / N)) +
					 (0.01168 * Math.cos(6 * Math.PI * n / N));
		}
		
		previousWinGen = true;
		previousWinGenLen = length;
		previousWinType = WIN_TYPE.BH4T;
		
		return win;
	}
	
	//Transform
	//FFT
	//Pay extra attention here since we are using x2 of data for FFT
	//No-copy
	
	//Apache
	private static double[] apacheFFT(double[] y){
		FastFourierTransformer fft = new FastFourierTransformer();
		
		// Commons Math requires the input length to be a power of two; any other length throws
		// IllegalArgumentException.
		Complex[] yfftComplex = fft.transform(y);
		
		double[] yfft = new double[yfftComplex.length];
		// Keeps only each bin's magnitude and drops the phase; the output has the full input
		// length, mirrored half included.
		for(int i=0; i<yfftComplex.length; i++)
			yfft[i] = yfftComplex[i].abs();
		
		return yfft;
	}
	
	/**
	 * Transforms nn complex values in place, stored interleaved as real,imaginary from index 1, so
	 * data[0] is untouched and the array needs 2·nn+1 entries; nn must be a power of two. isign
	 * picks the sign of the exponent.
	 */
	private static double[] iCalcFFT(double data[], int nn, int isign)
	{
		int n, mmax, m, j, istep, i;
		double wtemp, wr, wpr, wpi, wi, theta;
		double tempr, tempi;

		n = nn << 1;
		j = 1;
		// Bit-reversal reordering: swaps each complex pair with the pair at its bit-reversed
		// position so the butterflies below can work on adjacent blocks.
		for (i = 1; i < n; i += 2) {
			if (j > i) {
				tempr = data[i]; data[i] = data[j]; data[j] = tempr;
				tempr = data[i+1]; data[i+1] = data[j+1]; data[j+1] = tempr;
			}
			m = nn;
			while (m >= 2 && j > m) {
				j -= m;
				m >>= 1;
			}
			j += m;
		}
		mmax = 2;
		// Each pass doubles the butterfly span mmax, combining sub-transforms of size mmax/2 into
		// size mmax.
		while (n > mmax) {
			istep = mmax << 1;
			theta = isign*(6.28318530717959/mmax);
			wtemp = Math.sin(0.5*theta);
			wpr = -2.0*wtemp*wtemp;
			wpi = Math.sin(theta);
			wr = 1.0;
			wi = 0.0;
			for (m = 1; m < mmax; m += 2) {
				for (i = m; i <= n; i += istep) {
					j = i+mmax;
					tempr = wr*data[j]-wi*data[j+1];
					tempi = wr*data[j+1]+wi*data[j];
					data[j] = data[i]-tempr;
					data[j+1] = data[i+1]-tempi;
					data[i] += tempr;
					data[i+1] += tempi;
				}
				// Advances the twiddle factor by a rotation of theta through a recurrence, instead
				// of calling sin/cos for every m.
				wr = (wtemp = wr)*wpr-wi*wpi+wr;
				wi = wi*wpr+wtemp*wpi+wi;
			}
			mmax = istep;
		}
		return data;
	}
	
	public static double[] calcFFT(double[] y) {
		return apacheFFT(y);
	}
}
