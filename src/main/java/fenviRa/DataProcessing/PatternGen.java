/*
 * Produces 16-bit test signals: a wrapping ramp, uniform noise (optionally clipped to, or wrapped
 * into, a numBits range) and a sampled sine with random phase. Every generator returns null for a
 * non-positive length and otherwise fills a fresh array one sample at a time.
 */
package fenviRa.DataProcessing;

import java.util.Random;

public class PatternGen {
	//Generate incremental pattern
	public static short[] getIncreasePattern(int length, int max_number, int phase, int sampleRateAdjust){
		if(length <= 0)
			return null;
		short[] rt = new short[length];
		int v = phase;
		for(int i = 0; i < rt.length; i++) {
			// Only one subtraction per sample: phase 0, max_number 10, step 4 gives 0, 4, 8, then
			// 12 becomes 2.
			if(v > max_number)
				v -= max_number;
			rt[i] = (short)(v & 0xffff);
			v = v + sampleRateAdjust;
		}			
		return rt;
	}	
	
	//Generate random pattern
	public static short[] getNoisePattern(int length, int min_number, int max_number){
		if(length <= 0)
			return null;
		Random rand = new Random();
		short[] rt = new short[length];
		for(int i = 0; i < rt.length; i++) {
			// Values lie in [min_number, max_number-1]; Random.nextInt throws if max_number is not
			// greater than min_number.
			rt[i] = (short) ((rand.nextInt(max_number - min_number) + min_number) & 0xffff);
		}			
		return rt;
	}

	//Generate random pattern
	public static short[] getNoisePattern(int length, int min_number, int max_number, boolean isClipped, boolean isUpperClip,
			boolean isSigned, int numBits){
		
		if(length <= 0 || numBits > 16)
			return null;
		Random rand = new Random();
		// For numBits 12 the threshold is 2048 when signed and 4096 when unsigned; the next line
		// makes it 2047/4095 for upper clipping or -2048/-4096 for lower.
		short clipThre = (short)(isSigned == true? 1<<(numBits-1): 1<<(numBits));
		clipThre = (short)(isUpperClip == true? clipThre - 1: -clipThre);
		
		short rv;
		short[] rt = new short[length];
		for(int i = 0; i < rt.length; i++) {
			rv = (short) ((rand.nextInt(max_number - min_number) + min_number) & 0xffff);
			if(isClipped == true) {
				if((isUpperClip == true && rv > clipThre ) || (isUpperClip == false && rv < clipThre))
					rv = clipThre;
				if(isSigned == false && rv < 0)
					rv = 0;
			}
			else {
				//Wrap to numBits with sign extension
				rv = (short)((short)((rv << (16-numBits)) & 0xffff) >> (16-numBits));
				//Change to unsigned number
				if(isSigned == false && rv < 0) {
					// Adding 2^numBits restores the unsigned value, e.g. -1096 + 4096 = 3000.
					rv += (1<<(numBits));
				}
			}
			rt[i] = rv;
		}			
		return rt;
	}
	
	//Generate sine pattern with random phase
	public static short[] getSinePattern(int length, double freq, double sampleRate, double amplitude, double DCShift, int startSamplePos){
		if(length <= 0)
			return null;
		Random rand = new Random();
		short[] rt = new short[length];
		
		double dv;
		// The phase is a fraction of one cycle in [0,1), drawn again on every call.
		double phase = rand.nextDouble();
		for(int i = 0; i < rt.length; i++) {
			dv = DCShift + amplitude * Math.sin(2 * Math.PI * ((freq * (i + startSamplePos)/sampleRate) + phase));
			// The cast to int truncates toward zero before the value is cut to 16 bits.
			rt[i] = (short) (((int)dv) & 0xffff);
		}			
		return rt;
	}
}
