/*
 * Drives ADC sample capture over the UART link of an MCU communication object and turns the
 * received little-endian byte stream into integer samples. startADCSampleMonitoring and
 * stopADCSampleMonitoring send the StartCapture and StopCapture commands directly.
 * runSingleCapture and ReadAllSignalsSingleTime first drain stale bytes and wrap their reads in
 * the evaluation object's startMonitoring and stopMonitoring; ReadAllSignalsRealTime reads from a
 * stream that is already running. Every reader polls GetSamples, tops up a split trailing sample
 * or round with ReadBytes for up to ten tries, and decodes only when the byte count is a whole
 * multiple of the sample size. The sample width in bytes is the bit-width parameter rounded up.
 */
package fenviRa;

import PeldaLor.Common.Enums;
import PeldaLor.MCUComm.Vorago.VA416x0.VA41620MCUComm;
import PeldaLor.MCUComm.Vorago.VA416x0.VA41620_UART;
import PeldaLor.Message.ParameterMessage;
import PeldaLor.Message.ValueMessage;
import PeldaLor.PCInterface.IMCUToPC;

import fenviRa.devices.DeviceEval;

import java.util.ArrayList;

public class ADCSampleUtil {

    /**
     * Sends StartCapture in continuous mode with three parameters: clones of the bit-width and
     * sample-rate messages, and an ApplicationID message built from the interface's supported
     * options. The command status is returned unchanged.
     */
    public static Enums.eStatus startADCSampleMonitoring(VA41620MCUComm va41620_comm, //inputs
                                      ParameterMessage NumBits, ParameterMessage SampleRate, VA41620_UART.eAPP_id eAppID) {

        IMCUToPC uart_if = va41620_comm.getPCComms().get(Enums.ePCInterface.UART.toString());

        // parameters: sample width, sample rate and application ID
        ParameterMessage[] pMsgs = new ParameterMessage[3];
        pMsgs[0] = NumBits.clone();
        pMsgs[1] = SampleRate.clone();
        // The ApplicationID value is looked up, not computed. GetParamDetail returns the option
        // list for ApplicationID, cast to Integer[], and eAppID.ordinal() picks the entry, so the
        // enum order must match that list's order.
        pMsgs[2] = new ParameterMessage("ApplicationID", new ValueMessage(((Integer[])ParameterMessage.GetParamDetail(uart_if.GetSupportedParamMsgs(),"ApplicationID", ParameterMessage.DATA_INFO, ValueMessage.VALUE_OPTIONS_INFO))[eAppID.ordinal()],null),null);

        //start continuous capturing
        Enums.eStatus es = uart_if.Command("StartCapture",
                CommonDefs.eCaptureMode.Continuous.toString(),pMsgs,(ArrayList<Byte>)null);

        return es;
    }

    //stop ADC sample monitoring
    public static Enums.eStatus stopADCSampleMonitoring(VA41620MCUComm va41620_comm) {
        Enums.eStatus es = null;

        VA41620_UART uart_if = (VA41620_UART) va41620_comm.getPCComms().get(Enums.ePCInterface.UART.toString());
        es = uart_if.Command("StopCapture",null,null,(ArrayList<Byte>)null);

        // If StopCapture fails, the method returns at once, and neither the pause nor the drain
        // below happens.
        if (es != Enums.eStatus.SUCCESS) return es;

        // make sure all previous messages are correctly handled.
        Util.sleep(1000);

        // Asks for up to Integer.MAX_VALUE bytes into a throwaway list, so whatever is pending
        // after the one-second pause is discarded.
        es = uart_if.ReadBytes(new ArrayList<>(), Integer.MAX_VALUE);
        if (es != Enums.eStatus.SUCCESS) return es;
        return Enums.eStatus.SUCCESS;
    }

    /**
     * Pause in milliseconds after startMonitoring before the first read, used by runSingleCapture
     * and ReadAllSignalsSingleTime. Because it is a mutable static, changing it affects both.
     */
    static int MCUWriteDelay = 100; //ms

    /**
     * Collects at least capLen samples into tempBuf by repeatedly draining the device with
     * GetSamples All. tempBuf is appended to, not cleared, and can end with more than capLen
     * entries because each batch is added whole. The timing uses the sample rate from the GUI
     * monitor settings, while the SampleRate parameter is only forwarded with GetSamples. Returns
     * FAILURE when capLen is 0 or less, when tempBuf is null or when too few samples arrive;
     * otherwise it returns a failed GetSamples or stopMonitoring status.
     */
    public static Enums.eStatus runSingleCapture(int capLen, ArrayList<Integer> tempBuf,//inputs/output
                              VA41620MCUComm va41620_comm, ParameterMessage NumBits, //inputs
                              ParameterMessage SampleRate, DeviceEval myEval) {
        if ((capLen>0) && (tempBuf!=null)) {
            int samplesProcessed = 0;

            // Bytes per sample, rounded up: 12 bits gives (12+7)/8 = 2, and 8 bits gives 1.
            int sampleByteLen = (((Integer)NumBits.Data.getValue() + 7) / 8);
            ParameterMessage[] pMsgs = null;
            Enums.eStatus es = null;

            //flush any pending bytes
            VA41620_UART uart_if = (VA41620_UART) va41620_comm.getPCComms().get(Enums.ePCInterface.UART.toString());
            uart_if.ReadBytes(new ArrayList<>(), Integer.MAX_VALUE);

            //start monitoring
            myEval.startMonitoring(null);

            //give some time for pulsing the command into UART and then reading data back!
            Util.sleep(MCUWriteDelay);

            // get sampling rate
            double sRate = ((double) myEval.getGUIParameters()
                    .getMonitorGUIParameters()
                    .getAdditionalMonitorSettings().get(CommonDefs.str_ADC_Sample_rate).Data.getValue()); //samples/second

            // waiting time
            int waitInMilliSeconds = ((int)(capLen*(100.0/sRate))) * 5; //in millisecond
            // The per-poll wait is clamped to 10..1000 ms. For capLen 1000 at 10000 samples/s,
            // (int)(1000*0.01) = 10, times 5 is 50 ms, which both clamps leave alone.
            waitInMilliSeconds = ((waitInMilliSeconds > 1000) ? 1000 : waitInMilliSeconds);
            waitInMilliSeconds = ((waitInMilliSeconds < 10) ? 10 : waitInMilliSeconds);
            // The overall budget is five times the nominal capture time: 1000 samples at 10000/s
            // give (int)(100) * 5 = 500 ms.
            int totalWaitInMilliSeconds = ((int)(1000*(capLen/sRate))) * 5; //in millisecond

            Util.sleep(waitInMilliSeconds);

            // Polls until enough samples have arrived or an iteration cap of (total/wait + 1) * 5
            // is reached. With the numbers above that is (500/50 + 1) * 5 = 55 polls. The wait is
            // at least 10, so the division never divides by zero.
            for (int jj=0; (samplesProcessed < capLen) && (jj<((totalWaitInMilliSeconds/waitInMilliSeconds)+1)*5); jj++) {
                // parameters: is it only SampleRate? is it good enough?
                pMsgs = new ParameterMessage[1];
                pMsgs[0] = SampleRate.clone();
                // read all samples in the buffer
                ArrayList<Byte> bufList = new ArrayList<>();
                es = va41620_comm.getPCComms().get(Enums.ePCInterface.UART.toString()).
                        Command("GetSamples", CommonDefs.eSampleReadMode.All.toString(),
                        pMsgs, bufList);

                // When GetSamples fails, monitoring is stopped and that status returned. Samples
                // already appended stay in tempBuf.
                if (es != Enums.eStatus.SUCCESS) {
                    myEval.stopMonitoring(null);
                    return es;
                }

                // check the length of the buffer and raise the number
                int sampleLen = (bufList.size() / sampleByteLen);
                int leftover = (bufList.size() - (sampleLen * sampleByteLen));
                // leftover counts the bytes still missing to complete the last sample, not the
                // surplus. With 2-byte samples and 5 bytes received: sampleLen 2, remainder 1, so
                // 1 byte is missing. With 3-byte samples and 7 bytes: remainder 1, so 2 bytes are
                // missing.
                leftover = ((leftover > 0) ? (sampleByteLen - leftover) : 0);

                int tryCnt = 0;
                // An empty batch has leftover 0 and sampleLen 0, so it skips the top-up and falls
                // into the restart branch below.
                if (bufList.size() > 0) {
                    // read additional data if bytes of a sample is split
                    while ((leftover > 0) && (tryCnt < 10)) {
                        // Requests exactly the missing byte count, appending to bufList. The
                        // returned status is not checked, so the loop ends only when the sample is
                        // complete or after 10 tries.
                        es = ((VA41620_UART) va41620_comm.getPCComms().get(Enums.ePCInterface.UART.toString())).ReadBytes(bufList, leftover);

                        sampleLen = (bufList.size() / sampleByteLen);
                        leftover = (bufList.size() - (sampleLen * sampleByteLen));
                        leftover = ((leftover > 0) ? (sampleByteLen - leftover) : 0);
                        tryCnt++;
                        Util.sleep(5);
                    }
                }

                sampleLen = (bufList.size() / sampleByteLen);
                // A batch is decoded only when it ends on a sample boundary. If the top-up did not
                // complete it, the whole batch is dropped and monitoring is restarted.
                if ((leftover == 0) && (sampleLen >= 1)) {
                    // convert the received bytes into samples
                    if (sampleLen > 0) {
                        int adcOut;
                        for (int ii = 0; ii < sampleLen; ii++) {
                            adcOut = Util.ByteArrayListToInteger(bufList,(0 + (ii * sampleByteLen)), sampleByteLen);
                            tempBuf.add(adcOut);
                            samplesProcessed++;
                        }
                    }
                    // Stops as soon as the count reaches capLen; otherwise it waits one poll
                    // interval before asking again.
                    if (samplesProcessed >= capLen) break;
                    Util.sleep(waitInMilliSeconds);
                }
                else {
                    // incomplete reading: restart monitoring
                    myEval.stopMonitoring(null);
                    // Stopping and then starting restarts the stream after a partial or empty
                    // batch; the bytes read in that poll are not used.
                    myEval.startMonitoring(null);
                    //give some time for pulsing the command into UART and then reading data back!
                    Util.sleep(waitInMilliSeconds);
                }
            }

            // stop reading
            es = (Enums.eStatus) myEval.stopMonitoring(null);
            // The final stopMonitoring status takes priority over the sample count: a failed stop
            // is returned even if capLen samples arrived.
            if (es != Enums.eStatus.SUCCESS) {
                Util.dbgMsg("Single Capture failed!\n");
                return es;
            } else if (samplesProcessed < capLen) {
                Util.dbgMsg("Could not have enough samples in single capture!\n");
                return Enums.eStatus.FAILURE;
            }
            return Enums.eStatus.SUCCESS;

        }
        else return Enums.eStatus.FAILURE;
    }

    /**
     * Takes one snapshot of all sigCnt interleaved channels and returns a flat list ordered round
     * by round, channel by channel, or null on failure. It drains pending bytes, starts monitoring
     * and polls GetSamples until any bytes arrive. It then completes the last round and stops
     * monitoring before decoding. sigCnt must be positive, since it divides the byte count.
     */
    public static ArrayList<Integer> ReadAllSignalsSingleTime(int sigCnt, ParameterMessage NumBits, //inputs
                                          VA41620MCUComm va41620_comm, DeviceEval myEval) {// inputs/output
        ArrayList<Integer> rv = null;
        VA41620_UART uart_if =  ((VA41620_UART) va41620_comm.getPCComms().get(Enums.ePCInterface.UART.toString()));

        int sampleByteLen = (((Integer)NumBits.Data.getValue() + 7) / 8);

        //flush any pending bytes
        uart_if.ReadBytes(new ArrayList<>(), Integer.MAX_VALUE);

        //start monitoring
        myEval.startMonitoring(null);

        //give some time for pulsing the command into UART and then reading data back!
        Util.sleep(MCUWriteDelay);

        ArrayList<Byte> rx_buf = new ArrayList<>();
        Enums.eStatus es = null;
        int tryCnt = 0;
        // Makes up to 10 polls, 100 ms apart. A failed command ends the loop early but is not
        // flagged here: failedFlag below only records whether any bytes arrived.
        while ((rx_buf.size() <= 0) && (tryCnt<10)) {
            es = uart_if.Command("GetSamples",
                            null,null,rx_buf);
            if ((es != Enums.eStatus.SUCCESS) || (rx_buf.size()>0)) break;
            tryCnt++;
            Util.sleep(100);
        }

        boolean failedFlag = (rx_buf.size()>0)? false: true;
// check the length of the set of all sample and raise the number
        int roundCnt = rx_buf.size() / (sigCnt * sampleByteLen);
        int leftover = rx_buf.size() - (roundCnt * sigCnt* sampleByteLen);
        // A round is one sample from each channel, sigCnt*sampleByteLen bytes. With 3 channels of
        // 2 bytes and 14 bytes received: roundCnt 2, remainder 2, so 4 bytes are still missing.
        leftover = (leftover > 0)? ((sigCnt* sampleByteLen)-leftover) : 0;

        tryCnt = 0;
        if (!failedFlag && (leftover > 0)) {
            // read additional data if bytes of a sample is split
            while ((leftover > 0) && (tryCnt<10)) {
                es = ((VA41620_UART) (va41620_comm.getPCComms().get(Enums.ePCInterface.UART.toString()))).ReadBytes(rx_buf, leftover);
                if (es != Enums.eStatus.SUCCESS) {
                    failedFlag = true;
                    break;
                }

                roundCnt = rx_buf.size() / (sigCnt * sampleByteLen);
                leftover = rx_buf.size() - (roundCnt * sigCnt * sampleByteLen);
                leftover = ((leftover > 0) ? ((sigCnt * sampleByteLen) - leftover) : 0);
                tryCnt++;
                Util.sleep(5);
            }
        }

        // Monitoring is stopped here before decoding, on both the success and the failure path.
        myEval.stopMonitoring(null);

        roundCnt = rx_buf.size() / (sigCnt * sampleByteLen);
        if ((leftover == 0) && (roundCnt >= 1) && (!failedFlag)) {
            rv = new ArrayList<Integer>();

            //process data: put analog sampling value to corresp channel array
            for (int ii = 0; ii < roundCnt; ii++) {
                for (int jj=0; jj<sigCnt; jj++) {
                    // little-endian sample assembled from sampleByteLen bytes
                    int aa = 0;
                    for (int kk=0; kk<sampleByteLen; kk++) {
                        // The & 0xFF keeps negative Java bytes from sign-extending over higher
                        // bytes. For bytes 0x34 then 0x12, the result is 0x34 | (0x12 << 8) =
                        // 0x1234.
                        aa = ((rx_buf.get(ii*sigCnt*sampleByteLen+jj*sampleByteLen+kk) & 0xFF) << (8 * kk)) | aa;
                    }
                    rv.add(aa);
                }
            }
            return rv;
        }
        else {
            Util.errMsg("Could not get enough samples in readAllSignalsSingleTime!\n");
        }
        return null;
    }

// read a set of samples of all active analog signals
    public static ArrayList<Integer> ReadAllSignalsRealTime(int sigCnt, ParameterMessage NumBits, //inputs
                                 VA41620MCUComm va41620_comm, DeviceEval myEval) {// inputs/output
        // Unlike ReadAllSignalsSingleTime, this method does not drain the link or start and stop
        // monitoring on success. It reads whatever the running stream holds, and a GetSamples
        // failure sets failedFlag at once.
        ArrayList<Integer> rv = null;
        IMCUToPC uart_if =  va41620_comm.getPCComms().get(Enums.ePCInterface.UART.toString());

        int sampleByteLen = (((Integer)NumBits.Data.getValue() + 7) / 8);
        boolean failedFlag = false;

// read all readable samples immediately
        ArrayList<Byte> rx_buf = new ArrayList<>();

        int tryCnt = 0;
        while ((rx_buf.size() <= 0) && (tryCnt<10)) {
            Enums.eStatus es = uart_if.Command("GetSamples",
                    null,null,rx_buf);
            if (es != Enums.eStatus.SUCCESS) {
                failedFlag = true;
                break;
            }
            if (rx_buf.size()>0) break;
            tryCnt++;
            Util.sleep(100);
        }

// check the length of the set of all sample and raise the number
        int roundCnt = rx_buf.size() / (sigCnt * sampleByteLen);
        int leftover = rx_buf.size() - (roundCnt * sigCnt* sampleByteLen);
        leftover = ((leftover > 0)? (sigCnt* sampleByteLen)-leftover : 0);

        tryCnt = 0;
        if (!failedFlag && (rx_buf.size()>0) && (leftover > 0)) {
// read additional data if bytes of a sample is split
            while ((leftover > 0) && (tryCnt<10)) {
                Enums.eStatus es = ((VA41620_UART) va41620_comm.getPCComms().get(Enums.ePCInterface.UART.toString())).ReadBytes(rx_buf, leftover);
                if (es != Enums.eStatus.SUCCESS) {
                    failedFlag = true;
                    break;
                }
                roundCnt = rx_buf.size() / (sigCnt * sampleByteLen);
                leftover = rx_buf.size() - (roundCnt * sigCnt * sampleByteLen);
                leftover = ((leftover > 0) ? (sigCnt * sampleByteLen) - leftover : 0);
                tryCnt++;
                Util.sleep(5);
            }
        }

        roundCnt = rx_buf.size() / (sigCnt * sampleByteLen);
        // The decoding below is the same per-round, per-channel little-endian assembly as in
        // ReadAllSignalsSingleTime.
        if ((leftover == 0) && (roundCnt >= 1) && (!failedFlag)) {
            rv = new ArrayList<Integer>();

//process data: put analog sampling value to corresp channel array
            for (int ii = 0; ii < roundCnt; ii++) {
                for (int jj=0; jj<sigCnt; jj++) {
                    // little-endian sample assembled from sampleByteLen bytes
                    int aa = 0;
                    for (int kk=0; kk<sampleByteLen; kk++) {
                        aa = ((rx_buf.get(ii*sigCnt*sampleByteLen+jj*sampleByteLen+kk) & 0xFF) << (8 * kk)) | aa;
                    }
                    rv.add(aa);
                }
            }
            return rv;
        }
        else {
            Util.errMsg("Could not get enough samples in readAllSignalsRealTime!\n");
            // On failure the monitor is cycled. Each of the two calls is gated by the GUI's
            // monitor-on flag as read at that moment.
            if (myEval.getGUIParameters().getMonitorGUIParameters().getIsMonitorOn()) {
                myEval.stopMonitoring(null);
            }
            if (myEval.getGUIParameters().getMonitorGUIParameters().getIsMonitorOn()) {
                myEval.startMonitoring(null);
            }
        }

        // Reached only on failure; callers must handle the null result.
        return null;
    }
}
