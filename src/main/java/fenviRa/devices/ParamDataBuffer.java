/*
 * Keeps the most recent samples of one parameter in a fixed-size circular array, with an optional
 * parallel array of timestamps. Producers call addSamples with one sample or an array of samples,
 * plus matching timestamps when enabled. startIdx marks the oldest slot and endIdx one past the
 * newest, both wrapping at maxLen. Consumers call getOrderedSamples to get a copy in
 * oldest-to-newest order, which removes nothing; reset clears the indices and reset(int) also
 * resizes. setIsTimeStampEnable sizes the timestamp array from the data array, so it only
 * allocates once a data array exists.
 */
package fenviRa.devices;

import fenviRa.CommonDefs;

/**
 * a utility to buffer parameter data.
 * out-of-sync data is manged to ordered data to be served
 * the newest data is added at the end of the buffer
 */
public class ParamDataBuffer {
    Object[] paramData = null; //can be one single sample or an array
    Long[] timeStampData = null;//tick time 
    boolean isTimeStampEnabled = false;
    Object[] value_options = null;
    String unit = null;
    String[] unit_options = null;
    int maxLen = 0; //data buffer len
    int startIdx = 0;
    /**
     * Equals maxLen after a full fill or when the last write ended at the array end; the next
     * addSamples then starts writing at slot 0.
     */
    int endIdx = 0; //the data available at endIdx-1;

    CommonDefs.DATA_TYPE dataType = CommonDefs.DATA_TYPE.Unknown;

    public boolean getIsTimeStampEnable(){
        return isTimeStampEnabled;
    }

    /**
     * Enabling allocates a new, null-filled timestamp array sized to the data array, and reuses
     * the existing one only if the lengths already match; disabling drops it. The indices are
     * untouched, so samples already buffered get null timestamps after enabling, and nothing is
     * allocated while there is no data array.
     */
    public void setIsTimeStampEnable(boolean te) {
        isTimeStampEnabled  = te;
        if(isTimeStampEnabled){
			if(timeStampData == null){
				if(paramData != null)
					timeStampData = new Long[paramData.length];
			} else {
				if(paramData != null){
					if(timeStampData.length != paramData.length){
						timeStampData = new Long[paramData.length];
					}
				}else{
					timeStampData = null; //should not happen
				}
			}
		}else{
			timeStampData = null;
		}
    }

    /**
     * to get the ordered data and timestamps of this period
     * @return data object is Object[] and timestamps is Long[] in array of this order
     */
    public Object getOrderedSamples() {
        Object[] dd = null;
        Long[] ts = null;
        // Equal indices mean empty. Reading never moves them, so the same samples come back until
        // a reset or until they are overwritten.
        if (endIdx == startIdx) {
            return null;
        }
        if (endIdx > startIdx) {
            int dLen = endIdx - startIdx;
            dd = new Object[dLen];
            if(isTimeStampEnabled){
                ts = new Long[dLen];
            }
            System.arraycopy(paramData, endIdx - dLen, dd, 0, dLen);
            if(isTimeStampEnabled){
                System.arraycopy(timeStampData, endIdx - dLen, ts, 0, dLen);
            }
        } else {
            // Wrapped case: for example maxLen 4, startIdx 2, endIdx 1 gives dLen 3, copied from
            // slots 2 and 3 and then from slot 0.
            int dLen = maxLen - startIdx + endIdx;

            dd = new Object[dLen];
            if(isTimeStampEnabled){
                ts = new Long[dLen];
            }
            // This branch runs only if startIdx is at least maxLen; otherwise the else part copies
            // from startIdx to the array end, then the slots before endIdx.
            if (endIdx >= dLen) {
                System.arraycopy(paramData, endIdx - dLen, dd, 0, dLen);
                if(isTimeStampEnabled){
                    System.arraycopy(timeStampData, endIdx - dLen, ts, 0, dLen);
                }
            } else {
                //copy from the end
                System.arraycopy(paramData, paramData.length - (dLen - endIdx), dd, 0, dLen - endIdx);
                if(isTimeStampEnabled){
                    System.arraycopy(timeStampData, timeStampData.length - (dLen - endIdx), ts, 0, dLen - endIdx);
                }
                //copy from the beginning
                System.arraycopy(paramData, 0, dd, dLen - endIdx, endIdx);
                if(isTimeStampEnabled){
                    System.arraycopy(timeStampData, 0, ts, dLen - endIdx, endIdx);
                }
            }
        }
        // The timestamp entry is null when timestamps are disabled.
        Object[] ro = new Object[2]; //data, timestamp
        ro[0] = dd;
        ro[1] = ts;
        return ro;
    }

    /**
     * Clears only the indices; the old slots stay allocated but are no longer reachable.
     */
    public void reset() {//for re-start
        endIdx = 0;
        startIdx = 0;
    }

    /**
     * reset the length and the start/end index
     */

    public void reset(int newLen) {
        endIdx = 0;
        startIdx = 0;
        if (newLen > 0) {
            if (newLen != maxLen) {
                paramData = new Object[newLen];
                if(isTimeStampEnabled){
                    timeStampData = new Long[newLen];
                }
                maxLen = newLen;
            }
        } else {
            paramData = null;
            if(isTimeStampEnabled){
                timeStampData = null;
            }
            maxLen = 0;
        }
    }

    /**
     * return the usable length
     * 
     * @return usable lenght
     */
    public int getLength() {
        int len = 0;
        if (endIdx > startIdx) {
            len = endIdx - startIdx;
        } else if (endIdx < startIdx) {
            len = maxLen - startIdx + endIdx;
        }
        return len;
    }

    /**
     * to store a parameter sample
     */
    public void addSamples(Object s, Object ts) {
        // Samples are dropped, not overwritten, once getLength reaches the array length. Example:
        // with maxLen 4, four single adds end at startIdx 0, endIdx 4 and length 4, and later adds
        // return at once until a reset.
        if (s == null || paramData == null || getLength() >= paramData.length) {
            return;
        }
        if(isTimeStampEnabled){
            if(ts == null || timeStampData == null || timeStampData.length != paramData.length){
                return;
            }
        }

        // sample and timestamp shapes must match
        if(isTimeStampEnabled){
            if((s instanceof Object[] && ts instanceof Long)
                || (!(s instanceof Object[]) && ts instanceof Long[])){
                return;
            } else if(s instanceof Object[] && ts instanceof Long[]){
                if(((Object[])s).length != ((Long[])ts).length){
                    return;
                }
            }
        }

        Object[] dd = null;
        Long[] tt = null;
        int newSampleLen = 1;
        // Any reference-type array counts as a batch because it is an Object[]; a primitive array
        // such as int[] is stored as one sample.
        if (s instanceof Object[]) {
            newSampleLen = ((Object[]) s).length;
            dd = (Object[]) s;
            if(isTimeStampEnabled){
                tt = (Long[])ts;
            }
        } else {
            dd = new Object[1];
            dd[0] = s;
            if(isTimeStampEnabled){
                tt = new Long[1];
                tt[0] = (Long)ts;
            }
        }

        // A batch at least as large as the buffer keeps only its newest maxLen entries and fills
        // the buffer from slot 0. The newSampleLen > 1 test sends a single sample into a one-slot
        // buffer down the normal path.
        if (newSampleLen >= maxLen && newSampleLen > 1) {
            startIdx = 0;
            endIdx = maxLen;
            System.arraycopy(dd, dd.length - maxLen , paramData, 0, maxLen);
            if(isTimeStampEnabled){
                System.arraycopy(tt, tt.length - maxLen, timeStampData, 0, maxLen);
            }
        } else if(newSampleLen <= 0){
            return;
        } else { 
            int currEndIdx = endIdx;
            int currLen = getLength();
            endIdx += newSampleLen;
            // Runs at most once, since the batch here is shorter than maxLen; endIdx may stay
            // equal to maxLen.
            while (endIdx > maxLen) {
                endIdx -= maxLen;
            }
            // When the new total reaches maxLen, the oldest entries are overwritten by moving
            // startIdx to one past the new end, which usually leaves maxLen-1 entries. Example:
            // maxLen 4, startIdx 0, endIdx 3, adding 2 gives endIdx 1, startIdx 2 and length 3. If
            // endIdx lands on maxLen, startIdx wraps to 0 and the buffer counts as full.
            if((currLen + newSampleLen) >= maxLen){
                startIdx = endIdx + 1;
            }

            if (startIdx >= maxLen) {
                startIdx = 0;
            }

            if (currEndIdx >= maxLen) {
                currEndIdx = 0;
            }
            if (endIdx > (currEndIdx)) {
                System.arraycopy(dd, 0, paramData, currEndIdx, endIdx - (currEndIdx));
                if(isTimeStampEnabled){
                    System.arraycopy(tt, 0, timeStampData, currEndIdx, endIdx - (currEndIdx));
                }
            } else {
                // wraps around: copy to the tail, then to the head
                System.arraycopy(dd, 0, paramData, currEndIdx, (maxLen - currEndIdx));
                // Continuing the example: with currEndIdx 3, the first new entry goes to slot 3
                // and the second to slot 0.
                System.arraycopy(dd, maxLen - currEndIdx, paramData, 0, endIdx);

                if(isTimeStampEnabled){
                    System.arraycopy(tt, 0, timeStampData, currEndIdx, (maxLen - currEndIdx));
                    System.arraycopy(tt, maxLen - currEndIdx, timeStampData, 0, endIdx);
                }
            }
        }
    }
    /**
     * A non-positive bufLen leaves no data array and maxLen 0, so samples are ignored until
     * reset(int) sets a length; timestamps start disabled.
     */
    public ParamDataBuffer(int bufLen, Object[] val_options, String paUnit, String[] paUnitOptions) {
        value_options = val_options;
        unit = paUnit;
        unit_options = paUnitOptions;

        if(bufLen > 0){
            paramData = new Object[bufLen];
            maxLen = paramData.length;
        }
    }
}
