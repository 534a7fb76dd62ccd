/*
 * Stands in for the UART link by overriding its read, write and command entry points. GPIO
 * accesses are served from the DeviceEvalSim pin simulator. I2C accesses build the same header
 * frames and pass them to the inherited byte transfer methods, while ReadBytes is overridden to
 * report success. Capture commands are forwarded to the command simulator. setDeviceEvalSim must
 * be called first; until then commands return FAILURE, and GPIO reads cannot reach the pin
 * simulator.
 */
package fenviRa.SoftSim.MCUCommSim;

import PeldaLor.Common.Enums;
import PeldaLor.Common.Utils;
import PeldaLor.MCUComm.Vorago.VA416x0.VA41620_I2C;
import PeldaLor.MCUComm.Vorago.VA416x0.VA41620_UART;
import PeldaLor.Message.ParameterMessage;

import java.util.ArrayList;

public class VA41620_UART_Sim extends VA41620_UART {

    DeviceEvalSim evalSim = null;

    public Enums.eStatus Read(String interface_name, Object mode, int device_addr, int reg_addr, int offset, int width, int reg_data_width_in_bytes, byte[] buf) {
        // Check the input params
        if (buf == null) {
            return Enums.eStatus.getTheStatusWithDetails(Enums.eStatus.FAILURE, ": The buf is 'null'.");
        }
        // Create a buffer of length depending on the interface type we are trying to read.
        if (interface_name.equals(Enums.eDeviceInterface.GPIO.toString())) {
            // Reads width pins starting at offset, then stores them in reverse. Example: with
            // offset 4 and width 3, buf[0] holds pin 6, buf[1] pin 5 and buf[2] pin 4.
            byte[] rx_buf = new byte[width];
            for (int ii = 0; ii < width; ii++) {
                // read one pin at a time
                rx_buf[ii] = (byte) evalSim.getPinSim().read_pin(device_addr, (offset + ii));
            }

            for (int i = 0; i < width; i++) {
                buf[0 + i] = rx_buf[width - 1 - i];
            }
        } else if (interface_name.equals(Enums.eDeviceInterface.I2C.toString())) {
            // Counts the registers that bits offset through offset+width span, rounding up.
            // Example: offset 3, width 10 and 1-byte registers give (3 + 10 + 7) / 8 = 2.
            int required_regs_num = (offset + width + ((reg_data_width_in_bytes << 3) - 1)) / (reg_data_width_in_bytes << 3);

            int required_tx_bytes_num = 0;

            // initialise with appropriate sized buffer
            byte[] tx_buf = new byte[tTOTAL_HEADER_SIZE + required_tx_bytes_num];
            // The header byte combines the read flag with the interface ordinal, masked to the
            // interface field.
            tx_buf[0] = (byte) (HEADER_API_READ | (Enums.eDeviceInterface.valueOf(interface_name).ordinal() & HEADER_MASK_INTERFACE));
            // An Integer mode is masked to its device bits and marked single. Any other mode sends
            // 0xFF.
            tx_buf[1] = (byte) ((mode instanceof Integer) ? (((int) mode & VA41620_I2C.eMode.DEVICE_MASK.GetCode()) | VA41620_I2C.eMode.I2C_SINGLE.GetCode()) : 0xFF);
            tx_buf[2] = (byte) device_addr;
            tx_buf[3] = (byte) reg_addr;
            tx_buf[4] = (byte) offset;
            tx_buf[5] = (byte) width;
            tx_buf[6] = (byte) reg_data_width_in_bytes;

            // The count is zero, so no register address bytes follow the header and the loop below
            // does nothing.
            tx_buf[7] = (byte) required_tx_bytes_num;

            for (int i = 0; i < required_tx_bytes_num; i++) {
                tx_buf[8 + i] = (byte) (reg_addr + i);
            }

            // create a buffer to hold the bytes that are read
            ArrayList<Byte> rx_buf = new ArrayList<>();

            // Example: 2 registers of 1 byte each request 2 bytes.
            int required_buf_in_bytes = required_regs_num * reg_data_width_in_bytes;
            Enums.eStatus es = WriteBytesThenReadBytes(tx_buf, tx_buf.length, rx_buf, required_buf_in_bytes);
            if (es != Enums.eStatus.SUCCESS) {
                return Enums.eStatus.getTheStatusWithMoreDetails(Enums.eStatus.FAILURE, ": in I2C Read");
            }
            // Now extract the relivant bits.
            byte[] rx_ary = Utils.ShiftBits(Utils.Convert.ByteListToArray(rx_buf), (-1 * offset));
            // The received bytes are shifted by minus offset to drop the leading bits, then
            // ceil(width / 8) bytes are copied. Width 10 copies 2 bytes.
            int return_buf_size_in_bytes = (width + 7) / 8;
            for (int i = 0; i < return_buf_size_in_bytes; i++) {
                buf[0 + i] = rx_ary[i];
            }
        }

        return Enums.eStatus.SUCCESS;
    }

    public Enums.eStatus Write(String interface_name, Object mode, int device_addr, int reg_addr, int offset, int width, int reg_data_width_in_bytes, byte[] buf) {
        // Check the input params
        if (buf == null) {
            return Enums.eStatus.getTheStatusWithDetails(Enums.eStatus.FAILURE, ": The buf is 'null'.");
        }

        if (interface_name.equals(Enums.eDeviceInterface.GPIO.toString())) {
            if (evalSim == null)
                return Enums.eStatus.getTheStatusWithMoreDetails(Enums.eStatus.FAILURE, ": Eval Sim is null.");

            // buf[ii] is written to pin offset + ii, so buf[0] goes to the lowest pin.
            for (int ii = 0; ii < width; ii++) {
                // write one pin at a time
                evalSim.getPinSim().write_pin(device_addr, (offset + ii), buf[ii]);
            }
        } else if (interface_name.equals(Enums.eDeviceInterface.I2C.toString())) {
            int required_regs_num = (offset + width + ((reg_data_width_in_bytes << 3) - 1)) / (reg_data_width_in_bytes << 3);
            // The payload covers whole registers. In the 2-register, 1-byte example that is 2
            // bytes after the 8-byte header.
            int required_tx_bytes_num = required_regs_num * reg_data_width_in_bytes;
            // initialise with appropriate sized buffer
            byte[] tx_buf = new byte[8 + required_tx_bytes_num];
            // Unlike Read, no read flag is set, and the interface ordinal is masked with 0x3f.
            tx_buf[0] = (byte) (Enums.eDeviceInterface.valueOf(interface_name).ordinal() & 0x3f);
            tx_buf[1] = (byte) ((mode instanceof Integer) ? (((int) mode & VA41620_I2C.eMode.DEVICE_MASK.GetCode()) | VA41620_I2C.eMode.I2C_SINGLE.GetCode()) : 0xFF);
            tx_buf[2] = (byte) device_addr;
            tx_buf[3] = (byte) reg_addr;
            tx_buf[4] = (byte) offset;
            tx_buf[5] = (byte) width;
            tx_buf[6] = (byte) reg_data_width_in_bytes;
            tx_buf[7] = (byte) required_tx_bytes_num;
            // create the tx buffer
            byte[] tx_data_buf = new byte[required_tx_bytes_num];
            // Convert the input buf to an appropriate buffer
            int expected_buf_size_in_bytes = (width + 7) / 8;
            // Copies ceil(width / 8) input bytes into the register-sized buffer, then shifts them
            // by offset (Read uses the negative) so the value lands at its bit position.
            for (int i = 0; i < expected_buf_size_in_bytes; i++) {
                tx_data_buf[i] = buf[i];

            }
            tx_data_buf = Utils.ShiftBits(tx_data_buf, offset);
            for (int i = 0; i < tx_data_buf.length; i++) {
                tx_buf[8 + i] = tx_data_buf[i];
            }
            //Now write the data
            Enums.eStatus es = WriteBytes(tx_buf, tx_buf.length);
            if (es != Enums.eStatus.SUCCESS) {
                return Enums.eStatus.getTheStatusWithMoreDetails(Enums.eStatus.FAILURE, ": in I2C Write");
            }
        }
        return Enums.eStatus.SUCCESS;
    }

    // Common commands.
    @Override
    public Enums.eStatus Command(String command_name, Object mode, ParameterMessage[] param_msg, ArrayList<Byte> buf) {

        // An empty array stands in for null, so the command handlers can loop over it without a
        // null check.
        if (param_msg == null) {
            param_msg = new ParameterMessage[0]; // make it length 0
        }
        // FAILURE is kept when evalSim is unset or the command name is not matched.
        Enums.eStatus es = Enums.eStatus.FAILURE;
        switch (command_name) {
            case "StartCapture":
                // Start the capture
                if (evalSim != null)
                    es = evalSim.getCommandSim().StartCapture(tComPort, mode, param_msg, buf);
                break;
            case "StopCapture":
                // Stop the capture
                if (evalSim != null)
                    es = evalSim.getCommandSim().StopCapture(tComPort, mode, param_msg, buf);
                break;
            case "GetSamples":
                // Get the samples - returns samples in buf.
                if (buf == null) {
                    return Enums.eStatus.getTheStatusWithDetails(Enums.eStatus.FAILURE, ": The buf is 'null'.");
                }
                if (evalSim != null)
                    es = evalSim.getCommandSim().GetSamples(tComPort, mode, param_msg, buf);
                break;
            case "GetFWVersion":
                if (evalSim != null)
                    es = evalSim.getCommandSim().GetFWVer(tComPort, mode, param_msg, buf);
                break;
            // Firmware update is always refused here.
            case "UpdateFirmware":
                es = Enums.eStatus.getTheStatusWithDetails(Enums.eStatus.FAILURE, ": FW update not supported in SIM mode.");
                break;
            default:
                break;
        }

        return es;
    }

    /**
     * Reports success and adds nothing to rx_buf.
     */
    @Override
    public Enums.eStatus ReadBytes(ArrayList<Byte> rx_buf, int rx_num) {
        return Enums.eStatus.SUCCESS;
    }

    // Support functions.
    public void setDeviceEvalSim(DeviceEvalSim es) {
        // Must be set before GPIO access or commands can reach the simulator.
        evalSim = es;
    }
}
