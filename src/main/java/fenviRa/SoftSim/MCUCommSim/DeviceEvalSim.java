/*
 * Simulates a device evaluation board so higher layers can run without hardware. Pin states are
 * kept in memory per port and pin, and capture commands produce random samples. The number of
 * samples in each read grows with the time elapsed since the previous read and with the sample
 * rate. CommandSim holds the capture settings and state shared by all commands. StartCapture must
 * run before GetSamples, or the read fails. runCommand and the UART simulator both reach these
 * handlers by command name.
 */
package fenviRa.SoftSim.MCUCommSim;

import PeldaLor.Common.Enums;
import PeldaLor.MCUComm.Vorago.VA416x0.VA41620_UART;
import PeldaLor.Message.ParameterMessage;
import PeldaLor.Message.ValueMessage;

import fenviRa.CommonDefs;
import fenviRa.devices.DeviceEval;
import fenviRa.devices.IFFeatureControl;
import fenviRa.devices.IFPinControl;
import fenviRa.devices.IFRegisterControl;
import fenviRa.devices.PinDef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class DeviceEvalSim {

    protected IFFeatureControl featureCtrl;
    protected IFPinControl     pinCtrl;

    protected PinSim pinSim = null;

    protected DeviceEval myEval = null;

    protected CommandSim commandSim = null;

    public PinSim getPinSim() {
        return this.pinSim;
    }

    public CommandSim getCommandSim() {
        return this.commandSim;
    }

    public Enums.eStatus getSamples(String name, Object mode, ParameterMessage[] param_msgs, ArrayList<Byte> bufList) {

        // A read is refused unless StartCapture has set the ongoing flag and StopCapture has not
        // cleared it since.
        if (commandSim == null || commandSim.isCaptureOngoing == false) {
            return Enums.eStatus.FAILURE;
        }

        //*****************************
        // Parse the request
        //*****************************
        if (mode == null) {
            // When no mode is given, the read defaults to returning everything accumulated.
            mode = fenviRa.CommonDefs.eSampleReadMode.All.toString();
        }

        if (!(mode instanceof String)) {
            return Enums.eStatus.FAILURE;
        }

        try {
            // valueOf throws on an unknown name, and that exception is turned into FAILURE here.
            commandSim.sampleReadMode = CommonDefs.eSampleReadMode.valueOf((String) mode);
        } catch (IllegalArgumentException e) {
            return Enums.eStatus.FAILURE;
        }
        if (commandSim.sampleReadMode == null)
            return Enums.eStatus.FAILURE;

        // Get the sample width - OPTIONAL parameter.
        if (param_msgs != null) {
            for (int ii = 0; ii < param_msgs.length; ii++) {
                // A width given here is stored in commandSim, so it also applies to later reads
                // that omit it.
                if (param_msgs[ii].Name.equals("SampleWidthInBits")) {
                    // This is valid parameter - PARSE and extract the info
                    Object val = param_msgs[ii].Data.getValue();
                    if (val instanceof Integer) {
                        commandSim.sampleBitWidth = (int) val;
                    }
                }
            }
        }
        // Bytes per sample, rounded up
        int byteWidth = (commandSim.sampleBitWidth + 7) / 8;
        // A width of zero or less gives a byte width of zero or less, and such a read fails.
        if (byteWidth <= 0)
            return Enums.eStatus.FAILURE;

        // Example: at the default 14 bits this gives 1 << 13 = 8192, and every sample then falls
        // in 8192..8703.
        int targetCode = 1 << (commandSim.sampleBitWidth - 1); // half the max of the FS
        if (null != commandSim.sampleReadMode) switch (commandSim.sampleReadMode) {
            case All:
                long cTimeMSec = System.currentTimeMillis();
                int readyToRead = 1;
                // StartCapture stamps the time, so the first read counts the time elapsed since
                // the capture started.
                if (commandSim.currTimeInMillSec > 0) {
                    long cTimeDiff = cTimeMSec - commandSim.currTimeInMillSec;
                    // The timestamp moves forward on every read, so the next read counts only time
                    // that has not been counted yet.
                    commandSim.currTimeInMillSec = cTimeMSec;
                    // Example: at 100 Hz with 250 ms elapsed, (100 * 250) / 1000 gives 25 time
                    // steps.
                    readyToRead = (int) ((commandSim.sampleRate * cTimeDiff) / 1000.0);
                } else {
                    // This branch runs only when no positive timestamp exists, and this call then
                    // yields the single minimum step.
                    commandSim.currTimeInMillSec = System.currentTimeMillis();
                }

                // Each call returns at least one step, even when calls come faster than the sample
                // period.
                readyToRead = readyToRead < 1 ? 1 : readyToRead;
                // Each time step holds groupSize samples. With 25 steps and groupSize 17, that is
                // 425 samples, or 850 bytes at 2 bytes each.
                for (int ii = 0; ii < readyToRead * commandSim.groupSize; ii++) {
                    // The random offset runs from 0 to 511.
                    int simV = targetCode + commandSim.rand.nextInt(512);
                    for (int jj = 0; jj < byteWidth; jj++)
                        bufList.add((byte) ((simV >> (jj * 8)) & 0xFF)); // Assuming LSB first
                }
                break;
            // Any read mode other than All is not simulated and fails.
            default:
                return Enums.eStatus.FAILURE;
        }
        return Enums.eStatus.SUCCESS;
    }

    /**
     * This is an inner class, so GetSamples can delegate to the outer getSamples, which reads and
     * updates these fields.
     */
    public class CommandSim {

        public VA41620_UART.eAPP_id applicationID = VA41620_UART.eAPP_id.TEMP_SENSOR;
        public int groupSize = 1;

        public long currTimeInMillSec = -1; // allow first capture to start with just one sample
        public boolean isCaptureOngoing = false;

        public int captureSize = 128;
        public double sampleRate = 100.0; // Hz
        public int sampleBitWidth = 14;
        public CommonDefs.eCaptureMode captureMode = null;
        public CommonDefs.eSampleReadMode sampleReadMode = null;

        public Random rand = new Random();

        /**
         * Applies the mode and any named parameters, sets the channel count for the application,
         * then marks the capture as running. Parameters that are absent keep their previous
         * values.
         */
        public Enums.eStatus StartCapture(String name, Object mode, ParameterMessage[] param_msgs, ArrayList<Byte> bufList) {
            // Parse the request
            if (mode == null) {
                mode = CommonDefs.eCaptureMode.Continuous.toString();
            }

            if (!(mode instanceof String))
                return Enums.eStatus.FAILURE;

            captureMode = CommonDefs.eCaptureMode.valueOf((String) mode);

            // check optional parameters of sampleRate, capture size and application
            if (param_msgs != null) {
                for (int idx = 0; idx < param_msgs.length; idx++) {
                    if (param_msgs[idx].Name.equals("SampleRate")) {
                        // This is valid parameter - PARSE and extract the info
                        ValueMessage vMsg = param_msgs[idx].Data;
                        Object v = vMsg.getValue();
                        if (v instanceof Double) {
                            // Example: 2.5 with unit KHz becomes 2500 Hz. Units that match neither
                            // KHz nor MHz are taken as Hz.
                            sampleRate = (double) v;
                            ValueMessage uMsg = param_msgs[idx].Unit;
                            Object u = uMsg.getValue();
                            if (u instanceof String) {
                                String um = (String) u;
                                if (um.equals(fenviRa.CommonDefs.eFrequency.KHz.toString()))
                                    sampleRate *= 1000;
                                else if (um.equals(fenviRa.CommonDefs.eFrequency.MHz.toString()))
                                    sampleRate *= 1000000;
                            }
                        }
                    } else if (param_msgs[idx].Name.equals("CaptureSize")) {
                        ValueMessage vMsg = param_msgs[idx].Data;
                        Object v = vMsg.getValue();
                        if (v instanceof Integer) {
                            captureSize = (int) v;
                        }
                    } else if (param_msgs[idx].Name.equals("SampleWidthInBits")) {
                        ValueMessage vMsg = param_msgs[idx].Data;
                        Object v = vMsg.getValue();
                        if (v instanceof Integer) {
                            sampleBitWidth = (int) v;
                        }
                    } else if (param_msgs[idx].Name.equals("ApplicationID")) {
                        // This is valid parameter - PARSE and extract the info
                        ValueMessage vMsg = param_msgs[idx].Data;
                        Object v = vMsg.getValue();
                        if (v instanceof Integer) {
                            // The integer is used as an ordinal index into the application enum.
                            applicationID = VA41620_UART.eAPP_id.values()[(int) v];
                        }
                    }

                }
            }

            // setup number of channels
            switch (applicationID) {
                // groupSize is the number of samples per time step. An application not listed here
                // keeps the previous groupSize.
                case TEMP_SENSOR:
                    groupSize = 1;
                    break;
                case VOLTAGE_MONITOR:
                    groupSize = 17;
                    break;
                case BATTERY_MONITOR:
                    groupSize = 10;
                    break;
            }

            // start
            isCaptureOngoing = true;
            // Sets the baseline from which the first GetSamples measures elapsed time.
            currTimeInMillSec = System.currentTimeMillis();

            return Enums.eStatus.SUCCESS;
        }

        public Enums.eStatus StopCapture(String name, Object mode, ParameterMessage[] param_msgs, ArrayList<Byte> bufList) {
            // Only the flag is cleared. Rate, width and group size stay as they are for the next
            // capture.
            isCaptureOngoing = false;
            return Enums.eStatus.SUCCESS;
        }

        public Enums.eStatus GetSamples(String name, Object mode, ParameterMessage[] param_msgs, ArrayList<Byte> bufList) {
            return getSamples(name, mode, param_msgs, bufList);
        }

        public Enums.eStatus GetFWVer(String name, Object mode, ParameterMessage[] param_msgs, ArrayList<Byte> bufList) {
            Enums.eStatus es = Enums.eStatus.SUCCESS;
            // The text is attached to the returned status, since there is no firmware to query.
            es.SetResult("NA in SIM mode.");
            return es;
        }

        /**
         * Dispatches by command name. An unknown name leaves FAILURE in place.
         */
        public Enums.eStatus runCommand(String commName, String name, Object mode, ParameterMessage[] param_msgs, ArrayList<Byte> bufList) {
            Enums.eStatus es = Enums.eStatus.FAILURE;

            switch (commName) {
                case "StartCapture":
                    es = StartCapture(name, mode, param_msgs, bufList);
                    break;
                case "StopCapture":
                    es = StopCapture(name, mode, param_msgs, bufList);
                    break;
                case "GetSamples":
                    es = GetSamples(name, mode, param_msgs, bufList);
                    break;
                case "GetFWVersion":
                    es = GetFWVer(name, mode, param_msgs, bufList);
                    break;
                default:
                    break;
            }
            // Every failure, including one returned by a known handler, has its result text
            // replaced with this message.
            if (es == Enums.eStatus.FAILURE) {
                es.SetResult("Command not supported.");
            }
            return es;
        }

    }

    /**
     * Holds one byte per pin, grouped by port. Every pin found in the device definitions starts at
     * 0.
     */
    public class PinSim {

        Map<Integer, Map<Integer, Byte>> port_to_pin_map = new HashMap<>();

        Random rand;

        public PinSim(Map<String, IFPinControl.IFDeviceDef> ifPinCtrl) {
            for (IFPinControl.IFDeviceDef ifDev : ifPinCtrl.values()) {

                Map<String, PinDef> pinList = ifDev.getPinDefList();
                for (PinDef pin : pinList.values()) {
                    // A null placeholder is inserted first, and the branch below replaces it with
                    // a real map on the first pin seen for that port.
                    if (!this.port_to_pin_map.containsKey(pin.getPortNumber())) {
                        this.port_to_pin_map.put(pin.getPortNumber(), null);
                    }
                    Map<Integer, Byte> valueMap = this.port_to_pin_map.get(pin.getPortNumber());
                    if (valueMap == null) {
                        valueMap = new HashMap<>();
                        valueMap.put(pin.getPinNumber(), (byte) 0);
                        this.port_to_pin_map.replace(pin.getPortNumber(), valueMap);
                    } else // check if this key is present / sync
                    {
                        // The same port and pin listed by more than one device is kept once and
                        // reset to 0.
                        if (valueMap.containsKey(pin.getPinNumber()))
                            valueMap.replace(pin.getPinNumber(), (byte) 0);
                        else
                            valueMap.put(pin.getPinNumber(), (byte) 0);
                    }
                }
            }

            rand = new Random();
        }

        /**
         * Returns null when the port or the pin was never defined.
         */
        public Byte read_pin(int port, int pinNum) {
            if (this.port_to_pin_map.containsKey(port)) {
                Map<Integer, Byte> valueMap = this.port_to_pin_map.get(port);
                if (valueMap != null)
                    if (valueMap.containsKey(pinNum)) {
                        return valueMap.get(pinNum);
                    }
            }

            return null;
        }

        /**
         * Only pins created by the constructor can be written. An unknown port or pin returns
         * FAILURE, and no pin is added.
         */
        public Enums.eStatus write_pin(int port, int pinNum, Byte bValue) {
            if (this.port_to_pin_map.containsKey(port)) {
                Map<Integer, Byte> valueMap = this.port_to_pin_map.get(port);
                if (valueMap != null)
                    if (valueMap.containsKey(pinNum)) {
                        valueMap.replace(pinNum, bValue);
                        return Enums.eStatus.SUCCESS;
                    }
            }
            return Enums.eStatus.FAILURE;
        }

    }

    public DeviceEvalSim(IFFeatureControl fCtrl, IFPinControl pCtrl, IFRegisterControl regCtrl, DeviceEval eval) {
        featureCtrl = fCtrl;
        pinCtrl = pCtrl;
        myEval = eval;
        // Without pin control there is no pin simulator, and getPinSim returns null.
        if (pinCtrl != null) {
            pinSim = new PinSim(pinCtrl.getDeviceMap());
        }
        // The command simulator is always created, whatever the arguments.
        commandSim = new CommandSim();
    }

}
