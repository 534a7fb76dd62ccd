/*
 * Drives a board over a serial port by sending fixed 8-byte binary headers, sometimes followed by
 * payload bytes, and reading its replies. Read and Write turn GPIO or I2C register accesses into
 * such frames. Command covers capture start and stop, sample fetching, firmware version lookup and
 * a firmware update sent by XModem. All of them go through the port and the reusable byte list
 * tTxBuf that the base class provides; the GPIO paths and most commands clear and refill that one
 * list on each call. Connect and Disconnect do not touch the port, so it is set up only by the
 * base constructor.
 */
package PeldaLor.MCUComm.Vorago.VA416x0;

import PeldaLor.Common.Enums;
import PeldaLor.Common.GUIConfig;
import PeldaLor.Common.Strings;
import PeldaLor.Common.Utils;
import PeldaLor.Common.XModem;
import PeldaLor.Message.ParameterMessage;
import PeldaLor.Message.ValueMessage;
import PeldaLor.PCInterface.UARTBase;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class VA41620_UART extends UARTBase {

    /**
     * Channel count for this port; the numbered constructors clamp the requested channel into
     * 0..2.
     */
    private static final int vTotalUartCh = 3;

    //==================================================================================
    // Declaration of vCurrentUartCh
    //==================================================================================
    private final Integer vCurrentUartCh;
        
    /**
     * These three values are what the ApplicationID parameter offers, and they equal the ordinals
     * of eAPP_id, though no shown code converts between the two.
     */
    public static final int APP_ID_TEMP_SENSOR = 0;
    public static final int APP_ID_VOLTAGE_MONITOR = 1;
    public static final int APP_ID_BATTERY_MONITOR = 2;
    
    public enum eAPP_id {
        TEMP_SENSOR,
        VOLTAGE_MONITOR,
        BATTERY_MONITOR;
    }
    
    /**
     * Uses 115200 baud with no parity, 8 data bits and one stop bit, names no port and does not
     * try to connect; the channel stays null, so getCurrentUartCh returns null for this instance.
     */
    public VA41620_UART()
    {
        super(null, 115200, eParity.NONE, 8, eStopBits.ONE, false);
        vCurrentUartCh = null;
    }
    
    /*
     * UART class Constructor
     *
     * @param uart_ch - UART channel
     */
    public VA41620_UART(int uart_ch)
    {
        super(null, 115200, eParity.NONE, 8, eStopBits.ONE, false);
        // Out-of-range channels are clamped rather than rejected: -3 gives 0, 5 gives 2 and 1
        // stays 1.
        vCurrentUartCh = (uart_ch < 0) ? 0 : (vTotalUartCh <= uart_ch) ? (vTotalUartCh-1) : uart_ch;
    }
    
    /*
     * Body of the UART class(xxxBase) constructor.
     * It receives with following varibale and simply pass them to UART class.
     *
     * @param uart_ch - UART channel
     * @param com_port - The name of COM port
     * @param baud_rate - The baud rate
     * @param try_connect - Whether or not to try connecting
     */
    public VA41620_UART(int uart_ch, String com_port, int baud_rate, boolean try_connect)
    {
        // Only port name, baud rate and whether to connect are taken from the caller; the frame
        // format is fixed at no parity, 8 data bits and one stop bit.
        super(com_port, baud_rate, eParity.NONE, 8, eStopBits.ONE, try_connect);
        vCurrentUartCh = (uart_ch < 0) ? 0 : (vTotalUartCh <= uart_ch) ? (vTotalUartCh-1) : uart_ch;
    }
    
    /*
     * Body of the UART class(xxxBase) constructor.
     * It receives with following varibale and simply pass them to UART class.
     *
     * @param uart_ch - UART channel
     * @param com_port - The name of COM port
     * @param baud_rate - The baud rate
     * @param parity - The parity
     * @param data_bits - The size of data bits
     * @param stop_bits - The type of stop bits
     * @param try_connect - Whether or not to try connecting
     */
    public VA41620_UART(int uart_ch, String com_port, int baud_rate, eParity parity, int data_bits, eStopBits stop_bits, boolean try_connect)
    {
        super(com_port, baud_rate, parity, data_bits, stop_bits, try_connect);
        vCurrentUartCh = (uart_ch < 0) ? 0 : (vTotalUartCh <= uart_ch) ? (vTotalUartCh-1) : uart_ch;
    }
    
    @Override
    public int getTotalUartCh()
    {
        return vTotalUartCh;
    }
    
    /**
     * Holds the clamped channel, or null when the no-argument constructor was used.
     */
    @Override
    public Integer getCurrentUartCh()
    {
        return vCurrentUartCh;
    }
     
    /**
     * A new empty map is built on every call.
     */
    @Override
    public HashMap<String, Object> getOptions()
    {
        HashMap<String, Object> options = new HashMap<>();
        
        return options;
    }
    
    /**
     * The port entry has no value list, while the baud rate entry lists 115200 as its only value.
     */
    @Override
    public ParameterMessage[] GetSupportedConfigs()
    {
        return new ParameterMessage[] {
            (new ParameterMessage("COM Port", new ValueMessage(null, null), null)),
            (new ParameterMessage("BaudRate", new ValueMessage(null, new Integer[] { 115200 }), null)),
        };
    }
    
    /**
     * The names must match the case labels in Command exactly; any other name falls to its default
     * branch, sends nothing and returns SUCCESS.
     */
    @Override
    public ArrayList<String> GetSupportedCommands()
    {
        return new ArrayList<String>(Arrays.asList(
            "StartCapture",
            "StopCapture",
            "GetSamples",
            "GetFWVersion",
            "UpdateFirmware"));
    }
    
    /**
     * StartCapture encodes SampleRate, CaptureSize, SampleWidthInBits and ApplicationID, and
     * UpdateFirmware reads BinFile; Command skips SampleSize.
     */
    @Override
    public ParameterMessage[] GetSupportedParamMsgs()
    {
        return new ParameterMessage[] {
            (new ParameterMessage("SampleRate", new ValueMessage(null, null), null)),

            (new ParameterMessage("CaptureSize", new ValueMessage(null, null), null)),
            
            (new ParameterMessage("SampleWidthInBits", new ValueMessage(null, null), null)),
            
            (new ParameterMessage("SampleSize", new ValueMessage(null, null), null)),
            
            (new ParameterMessage("BinFile", new ValueMessage(null, null), null)),

            (new ParameterMessage("ApplicationID", new ValueMessage(null,
                                            new Integer[] { APP_ID_TEMP_SENSOR, APP_ID_VOLTAGE_MONITOR, APP_ID_BATTERY_MONITOR }), null))
        };
    }
    
    /**
     * Returns SUCCESS without opening or checking the port.
     */
    @Override
    public Enums.eStatus Connect(ParameterMessage[] param_msg)
    {
        return Enums.eStatus.SUCCESS;
    }
    
    @Override
    public Enums.eStatus Disconnect(ParameterMessage[] param_msg)
    {
        return Enums.eStatus.SUCCESS ;
    }
    
    /**
     * Sends one read request and copies the reply into buf. GPIO waits for the reply itself, while
     * I2C uses the base class's write-then-read helper; interface names other than GPIO and I2C
     * leave buf untouched and return SUCCESS.
     */
    @Override
    public Enums.eStatus Read(String interface_name, Object mode, int device_addr, int reg_addr, int offset, int width, int reg_data_width_in_bytes, byte[] buf)
    {
        if (tJSerialPort == null) 
            return Enums.eStatus.getTheStatusWithDetails(Enums.eStatus.FAILURE, ": The SerialPort obj is 'null'.");
        if (buf == null) 
            return Enums.eStatus.getTheStatusWithDetails(Enums.eStatus.FAILURE, ": The buf is 'null'.");
                
        // GPIO requests leave out reg_addr and reg_data_width_in_bytes; header bytes 5 to 7 are
        // zero.
        if (interface_name.equals(Enums.eDeviceInterface.GPIO.toString()))
        {
            byte[] tx_buf = new byte[tTOTAL_HEADER_SIZE];
            tx_buf[0] = (byte)(HEADER_API_READ | (Enums.eDeviceInterface.valueOf(interface_name).ordinal() & HEADER_MASK_INTERFACE));
            // A mode that is not an Integer, null included, is sent as HEADER_MODE_UNKNOWN.
            tx_buf[1] = (byte)((mode instanceof Integer) ? (int)mode : HEADER_MODE_UNKNOWN);
            tx_buf[2] = (byte)device_addr;
            tx_buf[3] = (byte)offset;
            tx_buf[4] = (byte)width;
            tx_buf[5] = (byte)0;
            tx_buf[6] = (byte)0;
            tx_buf[7] = (byte)0;

            int numWrite = 0;
            numWrite = tJSerialPort.writeBytes(tx_buf, tx_buf.length);
            if (numWrite != tx_buf.length) 
                return Enums.eStatus.getTheStatusWithMoreDetails(Enums.eStatus.FAILURE, ": The number of requested and written does not match.");
            
            int c;
            // Polls at most 10 times with 100 ms waits, so the first reply byte has about one
            // second to arrive.
            for (c = 0; tJSerialPort.bytesAvailable() == 0 && c < 10; ++c) {
                Utils.Wait(100);
            }
            if (tJSerialPort.bytesAvailable() == 0) {
                GUIConfig.getUtilMsg().errMsg("Nothing returned for Read() after writeBytes()!\n");
                return Enums.eStatus.FAILURE;
            }

            // The reply must be exactly width bytes and is stored reversed: with width 2 and reply
            // {0x12, 0x34}, buf gets {0x34, 0x12}; a short read returns FAILURE.
            byte[] rx_buf = new byte[width];
            int numRead = 0;
            numRead = tJSerialPort.readBytes(rx_buf, rx_buf.length);
            if (numRead != rx_buf.length) 
                return Enums.eStatus.getTheStatusWithMoreDetails(Enums.eStatus.FAILURE, ": The number of requested and read does not match.");
            
            // Copy the received bytes in reverse order
            for (int i = 0; i < width; ++i)
                buf[0 + i] = rx_buf[width - 1 - i];
        }
        else if (interface_name.equals(Enums.eDeviceInterface.I2C.toString()))
        {
            // I2C Command
            // BYTE 0     : I/F type
            // BYTE 1     : Category/Bus/Frequency
            // BYTE 2     : Device Address
            // BYTE 3     : Register Address
            // BYTE 4     : bit offset
            // BYTE 5     : width
            // BYTE 6     : reg_data_width_in_bytes
            // BYTE 7     : Write pre-read bytes size
            // BYTE 8..   : Write pre-read bytes
            int required_regs_num = (offset + width + ((reg_data_width_in_bytes<<3) - 1)) / (reg_data_width_in_bytes<<3);
            // With zero extra bytes the frame is only the header, and the loop that would append
            // register addresses does not run.
            int required_tx_bytes_num = 0;
            
            byte[] tx_buf = new byte[tTOTAL_HEADER_SIZE + required_tx_bytes_num];
            tx_buf[0] = (byte)(HEADER_API_READ | (Enums.eDeviceInterface.valueOf(interface_name).ordinal() & HEADER_MASK_INTERFACE));
            // Only the bits of mode inside the DEVICE_MASK code are kept, and the I2C_SINGLE code
            // is always OR'd in.
            tx_buf[1] = (mode instanceof Integer) ? (byte)((((int)mode & VA41620_I2C.eMode.DEVICE_MASK.GetCode()) | VA41620_I2C.eMode.I2C_SINGLE.GetCode())) : (byte)HEADER_MODE_UNKNOWN;
            tx_buf[2] = (byte)device_addr;
            tx_buf[3] = (byte)reg_addr;
            tx_buf[4] = (byte)offset;
            tx_buf[5] = (byte)width;
            tx_buf[6] = (byte)reg_data_width_in_bytes;
            tx_buf[7] = (byte)required_tx_bytes_num;
            for (int i = 0; i < required_tx_bytes_num; ++i)
                tx_buf[tTOTAL_HEADER_SIZE+i] = (byte)(reg_addr+i);
            
            ArrayList<Byte> rx_buf = new ArrayList<>();
            // The register count rounds the bit span up to whole registers: offset 3, width 10 and
            // 1-byte registers give (3 + 10 + 7) / 8 = 2 registers, so 2 bytes are requested.
            int required_buf_in_bytes = required_regs_num * reg_data_width_in_bytes;
            Enums.eStatus es = WriteBytesThenReadBytes(tx_buf, tx_buf.length, rx_buf, required_buf_in_bytes);
            if (es != Enums.eStatus.SUCCESS) 
                return Enums.eStatus.getTheStatusWithMoreDetails(Enums.eStatus.FAILURE, ": in I2C Read");

            // The reply is shifted by the negative offset, mirroring the positive shift in Write,
            // so the field starts at bit 0 of the first byte.
            byte[] rx_ary = Utils.ShiftBits(PeldaLor.Common.Utils.Convert.ByteListToArray(rx_buf), -offset);
                    
            // Only ceil(width / 8) bytes are copied out, for example 2 bytes for width 10, so buf
            // must hold at least that many.
            int return_buf_size_in_bytes = (width + 7) / 8;
            for (int i = 0; i < return_buf_size_in_bytes; ++i)
                buf[0 + i] = rx_ary[i];
        }
        
        return Enums.eStatus.SUCCESS;
    }
    
    /**
     * Sends one write frame and reads no reply. GPIO appends all of buf after the header, while
     * I2C places the field at its bit offset within whole registers.
     */
    @Override
    public Enums.eStatus Write(String interface_name, Object mode, int device_addr, int reg_addr, int offset, int width, int reg_data_width_in_bytes, byte[] buf)
    {
        if (tJSerialPort == null)
            return Enums.eStatus.getTheStatusWithDetails(Enums.eStatus.FAILURE, ": The SerialPort obj is 'null'.");
        if (buf == null) 
            return Enums.eStatus.getTheStatusWithDetails(Enums.eStatus.FAILURE, ": The buf is 'null'.");
        
        if (interface_name.equals(Enums.eDeviceInterface.GPIO.toString()))
        {
            // The shared list is cleared first so no bytes from an earlier frame are sent.
            tTxBuf.clear();
            tTxBuf.add((byte)(HEADER_API_WRITE | (Enums.eDeviceInterface.valueOf(interface_name).ordinal() & HEADER_MASK_INTERFACE)));
            tTxBuf.add((byte)((mode instanceof Integer) ? (int)mode : HEADER_MODE_UNKNOWN));
            tTxBuf.add((byte)device_addr);
            tTxBuf.add((byte)offset);
            tTxBuf.add((byte)width);
            tTxBuf.add((byte)0);
            tTxBuf.add((byte)0);
            // Unlike the GPIO read, byte 7 carries width instead of zero.
            tTxBuf.add((byte)width);
            // Every byte of buf is appended, whatever width says.
            for (int i = 0; i < buf.length; ++i)
            {
                if (i >= 0)
                    tTxBuf.add(buf[i]);
            }

            byte[] tx_buf = PeldaLor.Common.Utils.Convert.ByteListToArray(tTxBuf);
            int numWrite = 0;
            numWrite = tJSerialPort.writeBytes(tx_buf, tx_buf.length);
            if (numWrite != tx_buf.length) 
                return Enums.eStatus.getTheStatusWithMoreDetails(Enums.eStatus.FAILURE, ": The number of requested and written does not match.");
        }
        else if (interface_name.equals(Enums.eDeviceInterface.I2C.toString())) // I2C
        {
            // I2C Command
            // BYTE 0     : I/F type
            // BYTE 1     : Category/Mode(Bus/Frequency)
            // BYTE 2     : Device Address
            // BYTE 3     : Register Address
            // BYTE 4     : bit offset
            // BYTE 5     : width
            // BYTE 6     : reg_data_width_in_bytes
            // BYTE 7     : Write data bytes size
            // BYTE 8..   : Write data bytes
            int required_regs_num = (offset + width + ((reg_data_width_in_bytes<<3) - 1)) / (reg_data_width_in_bytes<<3);
            // Payload size is whole registers times register width; offset 3, width 10 and 1-byte
            // registers give 2 registers and 2 data bytes after the 8 header bytes.
            int required_tx_bytes_num = required_regs_num * reg_data_width_in_bytes;
            
            byte[] tx_buf = new byte[tTOTAL_HEADER_SIZE + required_tx_bytes_num];
            tx_buf[0] = (byte)(HEADER_API_WRITE | (Enums.eDeviceInterface.valueOf(interface_name).ordinal() & HEADER_MASK_INTERFACE));
            tx_buf[1] = (mode instanceof Integer) ? (byte)(((int)mode & VA41620_I2C.eMode.DEVICE_MASK.GetCode()) | VA41620_I2C.eMode.I2C_SINGLE.GetCode()) : (byte)HEADER_MODE_UNKNOWN;
            tx_buf[2] = (byte)device_addr;
            tx_buf[3] = (byte)reg_addr;
            tx_buf[4] = (byte)offset;
            tx_buf[5] = (byte)width;
            tx_buf[6] = (byte)reg_data_width_in_bytes;
            tx_buf[7] = (byte)required_tx_bytes_num;
            
            // Shift buf bits
            byte[] tx_data_buf = new byte[required_tx_bytes_num];
            // Since registers times register bytes times 8 is at least offset + width, this copy
            // always fits in tx_data_buf for a non-negative offset; any bytes beyond ceil(width /
            // 8) stay zero, and buf must hold at least that many.
            int expected_buf_size_in_bytes = (width + 7) / 8;
            for (int i = 0; i < expected_buf_size_in_bytes; ++i)
                tx_data_buf[i] = buf[i];
            // Shifting by the positive offset moves the field up to its bit position inside the
            // register bytes.
            tx_data_buf = Utils.ShiftBits(tx_data_buf, offset);
            
            for (int i = 0; i < tx_data_buf.length; ++i)
            {
                tx_buf[tTOTAL_HEADER_SIZE + i] = tx_data_buf[i];
            }
            
            Enums.eStatus es = WriteBytes(tx_buf, tx_buf.length);
            if (es != Enums.eStatus.SUCCESS) 
                return Enums.eStatus.getTheStatusWithMoreDetails(Enums.eStatus.FAILURE, ": in I2C Write");
        }
        
        return Enums.eStatus.SUCCESS;
    }
    
    // Transmission Format
    // 8-byte header: command byte (bit7 set, command id in bits 5..0), mode, number of param_msg,
    // 4 zero bytes, size of param msgs; followed by param msgs (8 bytes each) for StartCapture
    @Override
    public Enums.eStatus Command(String command_name, Object mode, ParameterMessage[] param_msg, ArrayList<Byte> buf)
    {
        // param_msg may be null and is replaced by an empty array, so the length checks below need
        // no null test.
        if (tJSerialPort == null) 
            return Enums.eStatus.getTheStatusWithDetails(Enums.eStatus.FAILURE, ": The SerialPort obj is 'null'.");
        if (param_msg == null) 
            param_msg = new ParameterMessage[0];

        Enums.eStatus es = Enums.eStatus.SUCCESS;
        switch(command_name)
        {
            case "StartCapture":
            case "StopCapture":
            {
                tTxBuf.clear();
                // The command id comes from Strings.Command and is masked into the low bits next
                // to the HEADER_API_COMMAND flag.
                tTxBuf.add((byte)(HEADER_API_COMMAND | (Strings.Command.GetID(command_name) & HEADER_MASK_COMMAND)));
                tTxBuf.add((byte)((mode instanceof Integer) ? (int)mode : HEADER_MODE_UNKNOWN));
                // Bytes 2 and 7 start from param_msg.length. StartCapture overwrites both below;
                // StopCapture sends them as computed, with no payload after the header.
                tTxBuf.add((byte)(param_msg.length));
                tTxBuf.add((byte)0);
                tTxBuf.add((byte)0);
                tTxBuf.add((byte)0);
                tTxBuf.add((byte)0);
                tTxBuf.add((byte)(param_msg.length*HEADER_PARAM_MSG_PAYLOAD_SIZE));
                
                if (command_name.equals("StartCapture"))
                {
                    // The check uses >=, so at most HEADER_MAX_PARAM_MSG_NUM - 1 messages are
                    // accepted.
                    if (param_msg.length >= HEADER_MAX_PARAM_MSG_NUM)
                        return Enums.eStatus.getTheStatusWithMoreDetails(Enums.eStatus.FAILURE, ": The number of param_msg is more than limit(" + HEADER_MAX_PARAM_MSG_NUM + " ea).");
                    
                    ArrayList<Byte> param_msg_buf = new ArrayList<>();
                    for (int i = 0; i < param_msg.length; ++i) {
                    
                        // Each message is built in this scratch list and copied into tTxBuf only
                        // once it is complete.
                        param_msg_buf.clear();
                        switch(param_msg[i].Name)
                        {
                            case "SampleRate":
                            case "CaptureSize":
                            case "SampleWidthInBits":
                            case "ApplicationID":
                                // Each payload is the parameter id, a NONE metric byte, and then
                                // HEADER_PARAM_MSG_DATA_SIZE value bytes, least significant first;
                                // 1000 (0x3E8) starts E8 03 00.
                                param_msg_buf.add((byte)(Strings.ParamMsg.GetID(param_msg[i].Name)));
                                param_msg_buf.add((byte)(Enums.eMETRIC.NONE.ordinal()));
                            
                                if (param_msg[i].Data.Value instanceof Integer)
                                {
                                    // Widening to long keeps the sign, so a negative Integer fills
                                    // its upper bytes with 0xFF.
                                    long value = (Integer)param_msg[i].Data.Value;
                                    for (int b = 0; b < HEADER_PARAM_MSG_DATA_SIZE; ++b)
                                        param_msg_buf.add((byte)((value >> (b << 3)) & 0xFF));
                                }
                                else if (param_msg[i].Data.Value instanceof Double)
                                {	
                                    // A Double is truncated toward zero before encoding, so 2.9 is
                                    // sent as 2.
                                    long value = (long)((double)(Double)param_msg[i].Data.Value);
                                    for (int b = 0; b < HEADER_PARAM_MSG_DATA_SIZE; ++b)
                                        param_msg_buf.add((byte)((value >> (b << 3)) & 0xFF));
                                }
                                        
                                // A message is kept only if its built length equals
                                // HEADER_PARAM_MSG_PAYLOAD_SIZE; a value that is neither Integer
                                // nor Double adds no data bytes.
                                if (param_msg_buf.size() == HEADER_PARAM_MSG_PAYLOAD_SIZE)
                                    for (Byte b : param_msg_buf)
                                        tTxBuf.add(b);
                                break;
                                
                            // Unlisted names such as SampleSize or BinFile add nothing to the
                            // frame.
                            default:
                                break;
                        }
                    }
                    // Count and size are recomputed from what was really appended: given 3
                    // messages of which 1 was skipped, byte 2 becomes 2 and byte 7 becomes 2 *
                    // HEADER_PARAM_MSG_PAYLOAD_SIZE.
                    tTxBuf.set(2, (byte)((tTxBuf.size() - tTOTAL_HEADER_SIZE) / HEADER_PARAM_MSG_PAYLOAD_SIZE));
                    tTxBuf.set(7, (byte)(tTxBuf.size() - tTOTAL_HEADER_SIZE));
                }

                byte[] tx_buf = PeldaLor.Common.Utils.Convert.ByteListToArray(tTxBuf);
                es = WriteBytes(tx_buf, tx_buf.length);
            }
            break;
            case "GetSamples":
            {
                ArrayList<Byte> rx_buf = new ArrayList<>();
                
                // This is the only command that requires buf, because the samples are returned
                // through it.
                if (buf == null)
                    return Enums.eStatus.getTheStatusWithDetails(Enums.eStatus.FAILURE, ": The buf is 'null'.");
                
                tTxBuf.clear();
                tTxBuf.add((byte)(HEADER_API_COMMAND | (Strings.Command.GetID(command_name) & HEADER_MASK_COMMAND)));
                tTxBuf.add((byte)((mode instanceof Integer) ? (int)mode : HEADER_MODE_UNKNOWN));
                tTxBuf.add((byte)0);
                tTxBuf.add((byte)0);
                tTxBuf.add((byte)0);
                tTxBuf.add((byte)0);
                tTxBuf.add((byte)0);
                tTxBuf.add((byte)0);

                byte[] tx_buf = PeldaLor.Common.Utils.Convert.ByteListToArray(tTxBuf);
                
                // Integer.MAX_VALUE is passed as the byte count, so how many bytes come back is
                // decided inside WriteBytesThenReadBytes, not by a size known here.
                es = WriteBytesThenReadBytes(tx_buf, tx_buf.length, rx_buf, Integer.MAX_VALUE);
                if (es != Enums.eStatus.SUCCESS) 
                    return Enums.eStatus.getTheStatusWithMoreDetails(Enums.eStatus.FAILURE, ": Failed in GetSample() command.");
                
                // The samples are appended and buf is not cleared first, so anything already in it
                // stays ahead of them.
                for (Byte data : rx_buf)
                    buf.add(data);
                es = Enums.eStatus.SUCCESS;
            }
            break;
            case "GetFWVersion":
            {
                tTxBuf.clear();
                tTxBuf.add((byte)(HEADER_API_COMMAND | (Strings.Command.GetID(command_name) & HEADER_MASK_COMMAND)));
                tTxBuf.add((byte)((mode instanceof Integer) ? (int)mode : HEADER_MODE_UNKNOWN));
                tTxBuf.add((byte)(param_msg.length));
                tTxBuf.add((byte)0);
                tTxBuf.add((byte)0);
                tTxBuf.add((byte)0);
                tTxBuf.add((byte)0);
                tTxBuf.add((byte)0);

                byte[] tx_buf = PeldaLor.Common.Utils.Convert.ByteListToArray(tTxBuf);
                // The version arrives as one text line; on success, the status object's Detail
                // text is stored as its result so the caller can read it.
                es = WriteBytesThenReadLine(tx_buf);
                if (es == Enums.eStatus.SUCCESS) 
                    es.SetResult(es.Detail);
            }
            break;
            case "UpdateFirmware":	// param_msg
            {
                String bin_file_name = null;
                // If several BinFile entries hold a File, the last one wins; if there is none,
                // bin_file_name stays null.
                for (int i = 0; i < param_msg.length; ++i) {
                    switch(param_msg[i].Name)
                    {
                    case "BinFile":
                        if (param_msg[i].Data.Value instanceof File)
                            bin_file_name = ((File)param_msg[i].Data.Value).toString();
                        break;
                    default:
                        break;
                    }
                }
                tTxBuf.clear();
                tTxBuf.add((byte)(HEADER_API_COMMAND | (Strings.Command.GetID(command_name) & HEADER_MASK_COMMAND)));
                tTxBuf.add((byte)((mode instanceof Integer) ? (int)mode : HEADER_MODE_UNKNOWN));
                tTxBuf.add((byte)(param_msg.length));
                tTxBuf.add((byte)0);
                tTxBuf.add((byte)0);
                tTxBuf.add((byte)0);
                tTxBuf.add((byte)0);
                tTxBuf.add((byte)0);

                byte[] tx_buf = PeldaLor.Common.Utils.Convert.ByteListToArray(tTxBuf);
                // The port buffers are flushed before the command so stale bytes neither lead the
                // command nor get read as the bootloader's reply.
                tJSerialPort.flushIOBuffers();
                tJSerialPort.flushIOBuffers();
                es = WriteBytes(tx_buf, tx_buf.length);
                if (es != Enums.eStatus.SUCCESS)
                    return Enums.eStatus.getTheStatusWithMoreDetails(Enums.eStatus.FAILURE, ": from WriteBytes(..) in Command.Update_Firmware");
                // The device gets half a second after the command before the XModem transfer
                // begins on the base class's streams.
                Utils.Wait(500);
                
                try {
                    XModem xmodem = new XModem(getInputStream(), getOutputStream());
                    xmodem.sendFile(bin_file_name);
                    
                    // After the transfer, one status line is read from the device.
                    es = ReadLine();	// Read xmodem complete message
                    if (es != Enums.eStatus.SUCCESS)
                        return Enums.eStatus.getTheStatusWithMoreDetails(Enums.eStatus.FAILURE, ": from ReadLine() in Command.Update_Firmware");
                    // Success requires the line to match the text of SUCCESS exactly; any other
                    // text turns into FAILURE with detail.
                    return (es.Detail.equals(Enums.eStatus.SUCCESS.toString())) ? es : Enums.eStatus.getTheStatusWithMoreDetails(Enums.eStatus.FAILURE, ": from Bootloader_DownloadBinToFram(...) in MCU");
                } catch(Exception ex) {
                    // Any exception from the transfer becomes a plain failure, and the exception
                    // itself is not kept. What the bootloader sent (its XModem start byte) is
                    // dropped, so it does not lead the next reply.
                    tJSerialPort.flushIOBuffers();
                    es = Enums.eStatus.getTheStatusWithMoreDetails(Enums.eStatus.FAILURE, "\nFirmware update is failed.");
                }
            }
            break;
            default:
                break;
        }
        
        // StartCapture and StopCapture return the WriteBytes status, and an unknown command
        // returns the initial SUCCESS.
        return es;
    }
    
}
