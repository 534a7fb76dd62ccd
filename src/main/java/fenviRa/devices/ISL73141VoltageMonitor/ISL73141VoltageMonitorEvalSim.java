/*
 * Simulates sample capture for the voltage monitor evaluation. While the shared command simulator
 * reports a capture in progress, getSamples picks the read mode and lets a "SampleWidthInBits"
 * parameter override the bit width. It then appends synthetic samples, low byte first, to the
 * caller's buffer. Only the All read mode yields data, and the timing state kept in commandSim
 * links each call to the one before.
 */
package fenviRa.devices.ISL73141VoltageMonitor;

import PeldaLor.Common.Enums;
import PeldaLor.Message.ParameterMessage;

import fenviRa.CommonDefs;
import fenviRa.SoftSim.MCUCommSim.DeviceEvalSim;
import fenviRa.devices.DeviceEval;
import fenviRa.devices.IFFeatureControl;
import fenviRa.devices.IFPinControl;
import fenviRa.devices.IFRegisterControl;

import java.util.ArrayList;

public class ISL73141VoltageMonitorEvalSim extends DeviceEvalSim {
	
	@Override
	public Enums.eStatus getSamples(String RegName, Object Mode, ParameterMessage[] param_msgs, ArrayList<Byte> bufList) {
		if(null!=commandSim && commandSim.isCaptureOngoing) {
			if( null == Mode) {
				// A null mode falls back to All, the only mode that produces samples.
				Mode = CommonDefs.eSampleReadMode.All.toString();
			}
			if( Mode instanceof String) {
				// update read mode
				try {
					commandSim.sampleReadMode = CommonDefs.eSampleReadMode.valueOf((String)Mode);
				} catch (IllegalArgumentException e) {
					return Enums.eStatus.FAILURE;
				}
				if( null == commandSim.sampleReadMode ) {
					return Enums.eStatus.FAILURE;
				}
				// update param to override
				if( param_msgs != null ) {
					for( int ii = 0; ii < param_msgs.length; ii++) {
						if(param_msgs[ii].Name.equals("SampleWidthInBits")) {
							Object val = param_msgs[ii].Data.getValue();
							if( val instanceof Integer) {
								commandSim.sampleBitWidth = ((Integer) val).intValue();
							}
						}
					}
				}
				//update sampling
				int byteWidth = (commandSim.sampleBitWidth + 7)/8;
				// Width in bits is rounded up to whole bytes, e.g. 12 bits gives (12+7)/8 = 2; a
				// width of zero or less gives 0 bytes and ends in FAILURE.
				if( byteWidth > 0  ) {
					// The top-bit code is scaled down by the group size, e.g. 12 bits gives 1<<11
					// = 2048, and a group size of 4 gives 512.
					int targetCode = 1 << (commandSim.sampleBitWidth-1);
					// simulate the ratio
					targetCode /= commandSim.groupSize;
					if( CommonDefs.eSampleReadMode.All == commandSim.sampleReadMode ) {
						// as more samples as allowed, sampling according to sampling Rate and time elapsed
						{
							long cTimeMSec = System.currentTimeMillis();//Get the current time
							int readyToRead = 1;
							// On the first call no earlier time is stored, so only the time is
							// recorded and one row is produced.
							if(commandSim.currTimeInMillSec > 0) {
								// Rows follow elapsed time times rate, with fractions truncated,
								// e.g. 1000 samples/s over 250 ms gives 250 rows; at least one row
								// is always emitted.
								long cTimeDiff = cTimeMSec-commandSim.currTimeInMillSec;
								commandSim.currTimeInMillSec = cTimeMSec;
								// sample continuously
								readyToRead = (int)(commandSim.sampleRate*cTimeDiff/1000.0);
							} else {
								commandSim.currTimeInMillSec = System.currentTimeMillis();//Get the current time
							}
							readyToRead = (readyToRead < 1)?1:readyToRead;

							{
								for( int ii = 0; ii < readyToRead; ii++) {
									for(int gi = 0; gi < commandSim.groupSize; gi++) {
										// Each group member gets a level rising with its index
										// plus noise from 0 to 127, e.g. targetCode 512 and gi 1
										// gives 2150 plus noise.
										int simV = (int)(4.2*targetCode*gi+commandSim.rand.nextInt(128));
										for( int jj = 0; jj < byteWidth; jj++) {
											// fill in low byte first
											bufList.add( (byte)((simV >> jj*8) & 0xFF));
										}
									}
								}
								return Enums.eStatus.SUCCESS;
							}
						}
					}
				}
			}
		}
		// Reached when there is no simulator, no capture is in progress, the mode is not a String,
		// or the mode is not All.
		return Enums.eStatus.FAILURE;
	}
	
	public ISL73141VoltageMonitorEvalSim(IFFeatureControl fCtrl,
		IFPinControl pCtrl,
		IFRegisterControl regCtrl,
		DeviceEval eval) {
		super(fCtrl,pCtrl,regCtrl,eval);
	}
	
}
