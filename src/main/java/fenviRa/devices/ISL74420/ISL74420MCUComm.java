/*
 * Gives the ISL74420 evaluation board a HID-dongle communication object whose USB-HID, GPIO and
 * I2C links can be swapped for in-process simulators. setSimMode puts the simulator instances into
 * the inherited PC and device comm maps, or swaps them back for fresh HID dongle objects.
 * setDeviceEval must run first for simulated Read and Write to reach the evaluation's pin and
 * register simulators, because those calls report FAILURE while no simulator is set. InitBoard
 * checks that the board answers by reading the STROBE_WR command register and, in pin-strap mode,
 * by polling the READY pin.
 */
package fenviRa.devices.ISL74420;

import PeldaLor.Common.Enums;
import PeldaLor.DeviceInterface.IMCUToDevice;
import PeldaLor.MCUComm.SiliconLabs.HIDDongle.HIDDongleMCUComm;
import PeldaLor.MCUComm.SiliconLabs.HIDDongle.HIDDongle_GPIO;
import PeldaLor.MCUComm.SiliconLabs.HIDDongle.HIDDongle_I2C;
import PeldaLor.MCUComm.SiliconLabs.HIDDongle.HIDDongle_USBHID;
import PeldaLor.Message.ParameterMessage;
import PeldaLor.Message.ValueMessage;
import PeldaLor.PCInterface.IMCUToPC;

import fenviRa.CommonDefs;
import fenviRa.Util;
import fenviRa.devices.GUICommonStrings;
import fenviRa.devices.PinDef;
import fenviRa.devices.Register;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ISL74420MCUComm extends HIDDongleMCUComm {

    /**
     * Both stay null until setDeviceEval. The simulated link reads myEvalSim on every transfer, so
     * a later setDeviceEval redirects it without rebuilding anything.
     */
    ISL74420Eval myEval = null;
    ISL74420EvalSim myEvalSim = null;

    /**
     * Created once per object, so turning sim mode off and on again puts the same instances back
     * and keeps any configuration stored in the USB-HID simulator.
     */
    IFTDIToPCUSBHIDSim iFTDIToPCUSBHIDSim = new IFTDIToPCUSBHIDSim();
    IFTDIToDeviceGPIOSim iFTDIToDeviceGPIOSim = new IFTDIToDeviceGPIOSim();
    IFTDIToDeviceI2CSim iFTDIToDeviceI2CSim = new IFTDIToDeviceI2CSim();

    public void setDeviceEval(ISL74420Eval eval) {
        myEval = eval;
        if (myEval != null) {
            myEvalSim = myEval.getDeviceEvalSim();
        }
    }

    /**
     * Simulated USB-HID link: it always reports connected and idle, accepts every connect and
     * disconnect, and serves GPIO and I2C transfers from the eval simulator instead of hardware.
     */
    class IFTDIToPCUSBHIDSim implements IMCUToPC {

        /**
         * Only these two names are kept; SetConfig and GetConfig ignore any other parameter name.
         */
        Map<String, ParameterMessage> configParameters = new HashMap<String, ParameterMessage>() {
            {
                put("COM Port", new ParameterMessage("COM Port", new ValueMessage("COM 0", new String[]{"COM 0", "COM 1", "COM 7"}), new ValueMessage(null, null)));
                put("BaudRate", new ParameterMessage("BaudRate", new ValueMessage(9600, null), new ValueMessage(CommonDefs.eFrequency.Hz.toString(), CommonDefs.eFrequency.Hz.toStringArray())));
            }
        };

        public boolean IsConnected() {
            return true;
        }

        public boolean IsBusy() {
            return false;
        }

        public HashMap<String, Object> getOptions() {
            return null;
        }

        public String getInterfaceName() {
            return null;
        }

        public Enums.eStatus Connect() {
            return Enums.eStatus.SUCCESS;
        }

        public Enums.eStatus Connect(ParameterMessage[] param_msg) {
            return Enums.eStatus.SUCCESS;
        }

        @Override
        public Enums.eStatus Disconnect() {
            return Enums.eStatus.SUCCESS;
        }

        public Enums.eStatus Disconnect(ParameterMessage[] param_msg) {
            return Enums.eStatus.SUCCESS;
        }

        @Override
        public Enums.eStatus SetConfig(ParameterMessage[] param_msgs) {
            // Copies value, options and unit from each known incoming message onto the stored one,
            // so later GetConfig calls return them; an empty array changes nothing and still
            // reports SUCCESS.
            for (ParameterMessage paraMsg : param_msgs) {
                if (configParameters.containsKey(paraMsg.Name)) {
                    ParameterMessage curMsg = configParameters.get(paraMsg.Name);

                    curMsg.Data.setValue(paraMsg.Data.getValue());
                    curMsg.Data.setValueOptions(paraMsg.Data.getValueOptions());
                    curMsg.Unit.setValue(paraMsg.Unit.getValue());
                    curMsg.Unit.setValueOptions(paraMsg.Unit.getValueOptions());
                }
            }
            return Enums.eStatus.SUCCESS;
        }

        @Override
        public Enums.eStatus GetConfig(ParameterMessage[] param_msgs) {
            // Fills the caller's messages in place from the stored entries, the reverse of
            // SetConfig; messages with unknown names keep their contents.
            for (ParameterMessage paraMsg : param_msgs) {
                if (configParameters.containsKey(paraMsg.Name)) {
                    ParameterMessage curMsg = configParameters.get(paraMsg.Name);

                    paraMsg.Data.setValue(curMsg.Data.getValue());
                    paraMsg.Data.setValueOptions(curMsg.Data.getValueOptions());
                    paraMsg.Unit.setValue(curMsg.Unit.getValue());
                    paraMsg.Unit.setValueOptions(curMsg.Unit.getValueOptions());
                }
            }
            return Enums.eStatus.SUCCESS;
        }

        public ParameterMessage[] GetSupportedConfigs() {
            return null;
        }

        public ArrayList<String> GetSupportedCommands() {
            return null;
        }

        @Override
        public ParameterMessage[] GetSupportedParamMsgs() {
            return null;
        }

        @Override
        public Enums.eStatus Read(String interface_name, Object mode, int device_addr, int reg_addr, int offset, int width, int reg_data_width_in_bytes, byte[] buf) {
            if (myEvalSim != null) {
                // GPIO transfers use one byte per pin: width pins starting at pin offset on port
                // device_addr, so buf needs at least width bytes, and the first pin the simulator
                // cannot read aborts the whole read.
                if (interface_name.equals(Enums.eDeviceInterface.GPIO.toString()) && buf.length >= (0 + width)) {
                    for (int ii = 0; ii < width; ++ii) {
                        Byte rv = myEvalSim.getPinSim().read_pin(device_addr, offset + ii);
                        if (rv == null) {
                            return Enums.eStatus.FAILURE;
                        }
                        buf[0 + ii] = rv;
                    }
                    int rv = CommonDefs.RETURN_VALUE.NORMAL;

                    if (rv < CommonDefs.RETURN_VALUE.NORMAL) {
                        return Enums.eStatus.FAILURE;
                    }
                    return Enums.eStatus.SUCCESS;
                }
                // I2C transfers pack width bits into buf from bit 0, so buf needs ceil(width/8)
                // bytes, e.g. 2 bytes for width 12.
                if (interface_name.equals(Enums.eDeviceInterface.I2C.toString()) && buf.length >= (0 + ((width + 7) / 8))) {
                    ISL74420EvalSim.RegisterSim regSim = myEvalSim.getRegisterSim();
                    int regReadWidth = 1;

                    // Counts the registers that cover bits 0 to offset+width, rounding up twice:
                    // offset 4 and width 12 give (4+12+7)/8 = 2 bytes, which is 2 registers of 1
                    // byte or (2+2-1)/2 = 1 register of 2 bytes; with no register width a single
                    // register is read.
                    if (reg_data_width_in_bytes > 0) {
                        regReadWidth = (((offset + width + 7) / 8) + reg_data_width_in_bytes - 1) / reg_data_width_in_bytes;
                    }

                    byte[] rba = regSim.read(device_addr, reg_addr, regReadWidth, reg_data_width_in_bytes);
                    if (rba == null || buf.length < (0 + ((width + 7) / 8))) {
                        return Enums.eStatus.FAILURE;
                    }
                    // Extracts width bits starting at bit offset of the register bytes into buf
                    // starting at bit 0.
                    int rv = Util.bitShiftAcrossByteArray(rba, offset, buf, 0, width);

                    if (rv <= CommonDefs.RETURN_VALUE.LOGICAL_FAIL) {
                        return Enums.eStatus.FAILURE;
                    }
                    return Enums.eStatus.SUCCESS;
                }
            }
            return Enums.eStatus.FAILURE;
        }

        @Override
        public Enums.eStatus Write(String interface_name, Object mode, int device_addr, int reg_addr, int offset, int width, int reg_data_width_in_bytes, byte[] buf) {
            if (myEvalSim != null) {
                if (interface_name.equals(Enums.eDeviceInterface.GPIO.toString()) && buf.length >= (0 + width)) {
                    for (int ii = 0; ii < width; ++ii) {
                        // Pins are written one at a time, so a failure part way leaves the earlier
                        // pins already changed.
                        Enums.eStatus rv = myEvalSim.getPinSim().write_pin(device_addr, offset + ii, buf[0 + ii]);
                        if (rv == Enums.eStatus.FAILURE) {
                            return rv;
                        }
                    }
                    return Enums.eStatus.SUCCESS;
                }
                // Read-modify-write: the covering registers are read, only the width bits at
                // offset are replaced, and the whole span is written back so neighbouring bits
                // keep their values.
                if (interface_name.equals(Enums.eDeviceInterface.I2C.toString()) && buf.length >= (0 + ((width + 7) / 8))) {
                    ISL74420EvalSim.RegisterSim regSim = myEvalSim.getRegisterSim();
                    int regWriteWidth = 1;

                    if (reg_data_width_in_bytes > 0) {
                        // Same register count as in Read, so the span read here is the span
                        // written back.
                        regWriteWidth = (((offset + width + 7) / 8) + reg_data_width_in_bytes - 1) / reg_data_width_in_bytes;

                        byte[] wba = regSim.read(device_addr, reg_addr, regWriteWidth, reg_data_width_in_bytes);
                        int rv = Util.bitShiftAcrossByteArray(buf, 0, wba, offset, width);
                        if (rv < CommonDefs.RETURN_VALUE.NORMAL) {
                            return Enums.eStatus.FAILURE;
                        }

                        rv = regSim.write(device_addr, reg_addr, regWriteWidth, reg_data_width_in_bytes, wba);
                        if (rv <= CommonDefs.RETURN_VALUE.LOGICAL_FAIL) {
                            return Enums.eStatus.FAILURE;
                        }

                        return Enums.eStatus.SUCCESS;
                    }
                    // Reached only when reg_data_width_in_bytes is zero or negative; the register
                    // simulator is not touched.
                    return Enums.eStatus.SUCCESS;
                }
            }
            return Enums.eStatus.FAILURE;
        }

        /**
         * No simulated commands are handled, so every call reports FAILURE.
         */
        @Override
        public Enums.eStatus Command(String command_name, Object mode, ParameterMessage[] param_msgs, ArrayList<Byte> bufList) {
            if (myEvalSim != null) {

            }
            return Enums.eStatus.FAILURE;
        }

    }

    /**
     * Placeholder GPIO device interface installed by setSimMode; its queries return null and its
     * config calls report SUCCESS without storing anything, since simulated GPIO traffic goes
     * through the USB-HID simulator's Read and Write.
     */
    class IFTDIToDeviceGPIOSim implements IMCUToDevice {

        public HashMap<String, Integer> getPortsInfo() {
            return null;
        }

        public HashMap<String, Object> getModes() {
            return null;
        }

        public String getInterfaceName() {
            return null;
        }

        public HashMap<String, Object> getSupportedFeatures() {
            return null;
        }

        public Enums.eStatus SetConfig(ParameterMessage[] param_msg) {
            return Enums.eStatus.SUCCESS;
        }

        public Enums.eStatus GetConfig(ParameterMessage[] param_msg) {
            return Enums.eStatus.SUCCESS;
        }

    }

    /**
     * Same placeholder for the I2C device interface.
     */
    class IFTDIToDeviceI2CSim implements IMCUToDevice {

        public HashMap<String, Integer> getPortsInfo() {
            return null;
        }

        public HashMap<String, Object> getModes() {
            return null;
        }

        public String getInterfaceName() {
            return null;
        }

        public HashMap<String, Object> getSupportedFeatures() {
            return null;
        }

        public Enums.eStatus SetConfig(ParameterMessage[] param_msg) {
            return Enums.eStatus.SUCCESS;
        }

        public Enums.eStatus GetConfig(ParameterMessage[] param_msg) {
            return Enums.eStatus.SUCCESS;
        }

    }

    /**
     * Returns FAILURE with details if hid_dongle is null, if the STROBE_WR read fails or if the
     * READY pin never reads high; otherwise it returns the status of the last read. Without an
     * eval the board counts as ready with no transfer at all.
     */
    public Enums.eStatus InitBoard(HIDDongleMCUComm hid_dongle) {
        boolean isInitGood = false;
        Enums.eStatus es = Enums.eStatus.SUCCESS;
        if (hid_dongle == null) {
            return Enums.eStatus.getTheStatusWithDetails(Enums.eStatus.FAILURE, "Passed HIDDongleMCUComm object is null.");
        }
        // Fetched from this object's own map, so after setSimMode(true) it is the simulator.
        IMCUToPC hid_usb = this.getPCComms().get(Enums.ePCInterface.USB_HID.toString());

        if (myEval != null) {
            // Reading this command register proves the device answers over I2C at the GUI's
            // address before any pin check; the buffer holds ceil(bitLen/8) bytes, e.g. 1 byte for
            // an 8-bit field.
            Register currReg = myEval.getRegisterControlIF().getIFDevice("I2CBus:Commands").getCommandList().get("STROBE_WR");

            byte[] buf = new byte[0 + ((currReg.getBitLen() + 7) / 8)];
            es = this.getPCComms().get(Enums.ePCInterface.USB_HID.toString()).Read(Enums.eDeviceInterface.I2C.toString(), null, myEval.getGUIParameters().getI2CAddr(), currReg.getAddress(), currReg.getBitLoc(),
                    currReg.getBitLen(), currReg.getValueWidthInBytes(), buf);
            int len = currReg.getBitLen();
            // Any status whose ordinal is at or below FAILURE counts as a failed read.
            if (es.ordinal() <= Enums.eStatus.FAILURE.ordinal() || len < currReg.getBitLen()) {
                Util.dbgMsg("Failed in reading single register.\n");
                return Enums.eStatus.getTheStatusWithDetails(Enums.eStatus.FAILURE, "Device cannot be read. Board Init failed.");
            }

            if (myEval.getGUIParameters().getIsPinStrapMode()) {
                // Poll the READY pin until it reads high
                Map<String, PinDef> pinDefList = myEval.getPinControlIF().getIFDevice(GUICommonStrings.IC_ISL74420).getPinDefList();
                PinDef ready_pin = null;

                // The READY key carries the interface-name prefix added by the pin control, so the
                // pin is found by substring; with no match isInitGood stays false and init fails.
                for (String pinName : pinDefList.keySet()) {
                    if (pinName.contains(((ISL74420PinCtrlIF) myEval.getPinControlIF()).getPinNames().READY_pin)) {
                        ready_pin = pinDefList.get(pinName);
                        break;
                    }
                }

                if (ready_pin != null) {
                    byte[] p1_buf = new byte[]{(byte) 0xFF};

                    // Polls at most 5 times with a 500 ms sleep after each miss, so a board that
                    // never raises READY fails after about 2.5 s.
                    for (int ii = 0; ii < 5; ++ii) {
                        es = hid_usb.Read(Enums.eDeviceInterface.GPIO.toString(), null, ready_pin.getPortNumber(), -1, ready_pin.getPinNumber(), 1, -1, p1_buf);
                        // Under the simulator one read is enough, whatever value it returned.
                        if (hid_usb instanceof IFTDIToPCUSBHIDSim) {
                            isInitGood = true;
                            break;
                        }
                        // The read byte is compared with the value HIDDongle_GPIO publishes for
                        // High.
                        if (es == Enums.eStatus.SUCCESS && p1_buf[0] == (byte) ((Integer) HIDDongle_GPIO.GetSupportedFeatures().get("High")).intValue()) {
                            isInitGood = true;
                            break;
                        }
                        Util.sleep(500);
                    }
                }
            } else {
                isInitGood = true;
            }
        } else {
            isInitGood = true;
        }

        if (!isInitGood) {
            return Enums.eStatus.getTheStatusWithDetails(Enums.eStatus.FAILURE, "READY pin stays low. Board Init failed.");
        }
        return es;
    }

    /**
     * Turning sim on overwrites all three entries with the simulator instances. Turning it off
     * replaces an entry only if it currently holds a simulator, or adds a new HID dongle object if
     * the key is missing, so existing hardware links are kept rather than reopened.
     */
    public void setSimMode(boolean isSimEnabled) {
        if (isSimEnabled) {
            if (this.getPCComms().containsKey(Enums.ePCInterface.USB_HID.toString())) {
                this.getPCComms().replace(Enums.ePCInterface.USB_HID.toString(), iFTDIToPCUSBHIDSim);
            } else {
                this.getPCComms().put(Enums.ePCInterface.USB_HID.toString(), iFTDIToPCUSBHIDSim);
            }

            if (this.getDeviceComms().containsKey(Enums.eDeviceInterface.GPIO.toString())) {
                this.getDeviceComms().replace(Enums.eDeviceInterface.GPIO.toString(), iFTDIToDeviceGPIOSim);
            } else {
                this.getDeviceComms().put(Enums.eDeviceInterface.GPIO.toString(), iFTDIToDeviceGPIOSim);
            }

            if (this.getDeviceComms().containsKey(Enums.eDeviceInterface.I2C.toString())) {
                this.getDeviceComms().replace(Enums.eDeviceInterface.I2C.toString(), iFTDIToDeviceI2CSim);
            } else {
                this.getDeviceComms().put(Enums.eDeviceInterface.I2C.toString(), iFTDIToDeviceI2CSim);
            }
        } else {
            if (this.getPCComms().containsKey(Enums.ePCInterface.USB_HID.toString()) && this.getPCComms().get(Enums.ePCInterface.USB_HID.toString()) instanceof IFTDIToPCUSBHIDSim) {
                this.getPCComms().replace(Enums.ePCInterface.USB_HID.toString(), new HIDDongle_USBHID(GUICommonStrings.HID_Path));
            } else if (!this.getPCComms().containsKey(Enums.ePCInterface.USB_HID.toString())) {
                this.getPCComms().put(Enums.ePCInterface.USB_HID.toString(), new HIDDongle_USBHID(GUICommonStrings.HID_Path));
            }

            if (this.getDeviceComms().containsKey(Enums.eDeviceInterface.GPIO.toString()) && this.getDeviceComms().get(Enums.eDeviceInterface.GPIO.toString()) instanceof IFTDIToDeviceGPIOSim) {
                this.getDeviceComms().replace(Enums.eDeviceInterface.GPIO.toString(), new HIDDongle_GPIO());
            } else if (!this.getDeviceComms().containsKey(Enums.eDeviceInterface.GPIO.toString())) {
                this.getDeviceComms().put(Enums.eDeviceInterface.GPIO.toString(), new HIDDongle_GPIO());
            }

            if (this.getDeviceComms().containsKey(Enums.eDeviceInterface.I2C.toString()) && this.getDeviceComms().get(Enums.eDeviceInterface.I2C.toString()) instanceof IFTDIToDeviceI2CSim) {
                this.getDeviceComms().replace(Enums.eDeviceInterface.I2C.toString(), new HIDDongle_I2C());
            } else if (!this.getDeviceComms().containsKey(Enums.eDeviceInterface.I2C.toString())) {
                this.getDeviceComms().put(Enums.eDeviceInterface.I2C.toString(), new HIDDongle_I2C());
            }

        }
    }

}
