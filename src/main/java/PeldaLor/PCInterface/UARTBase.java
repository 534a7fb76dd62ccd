/*
 * Wraps a jSerialComm serial port as the UART implementation of IMCUToPC, keeping port settings in
 * fields that are pushed to the open port or applied on the next Connect. The constructor stores
 * settings through the setters and can connect immediately, showing any failure in a dialog. Byte
 * and string writers sit under readers that fetch fixed counts, aligned groups or LF-terminated
 * lines, and combined write-then-read helpers chain them. Subclasses supply the device-specific
 * configs, commands, and register Read, Write and Command operations. Most I/O methods need
 * Connect to have created tJSerialPort first, and report results through eStatus values rather
 * than exceptions.
 */
package PeldaLor.PCInterface;

import PeldaLor.Common.Enums.ePCInterface;
import PeldaLor.Common.Enums.eStatus;
import PeldaLor.Common.Strings;
import PeldaLor.Message.ParameterMessage;
import PeldaLor.Message.ValueMessage;

import com.fazecast.jSerialComm.SerialPort;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JOptionPane;

import static PeldaLor.Common.Utils.IsArrayValid;
import static PeldaLor.Common.Utils.IsStringValid;
import static PeldaLor.Common.Utils.Wait;

public abstract class UARTBase implements IMCUToPC
{
    // Base Constants
    public static final int DEFAULT_ADC_SAMPLE_WIDTH_IN_BITS = 16;
    public static final int DEFAULT_ADC_CAPTURE_SIZE = 1;
    public static final int DEFAULT_ADC_SAMPLE_RATE = 1000;
    public static final int DEFAULT_ADC_SAMPLING_TIMER_NUM = 1;

    // Message Format Constants
    public static final int RESERVED_HEADER_SIZE = 0;
    public static final int HEADER_MODE_UNKNOWN = 255;

    /**
     * Splits a header byte per the layout below: bits 6-7 give the API type and bits 0-5 the
     * interface, so header 0x45 gives 0x45 & 0xC0 = 0x40 (Read) and 0x45 & 0x3F = 0x05 (interface
     * 5).
     */
    public static final int HEADER_MASK_API = 0xC0;
    public static final int HEADER_MASK_INTERFACE = (byte) 0x3F;
    public static final int HEADER_MASK_COMMAND = (byte) 0x3F;

    public static final int HEADER_API_WRITE = (byte) 0x00;
    public static final int HEADER_API_READ = (byte) 0x40;
    /**
     * Command and Setter share 0x80 because both are encoded as API bits 10b.
     */
    public static final int HEADER_API_COMMAND = 0x80;
    public static final int HEADER_API_SETTER = 0x80;
    public static final int HEADER_API_GETTER = 0xC0;

    public static final int HEADER_PARAM_MSG_PAYLOAD_SIZE = 8;
    /**
     * Two of the 8 payload bytes are not data, leaving 6 data bytes per parameter message.
     */
    public static final int HEADER_PARAM_MSG_DATA_SIZE = HEADER_PARAM_MSG_PAYLOAD_SIZE - 2;
    public static final int HEADER_MAX_PARAM_MSG_NUM = 7;
    public static final byte HEADER_TERMINATOR_CHAR_LF = (byte) '\n';

    // B - Base Message Format
    // Header - Terminator
    //
    // B0 - B7 : Terminator Char, LF

    // Header - Interface Type to use
    //
    // B6 - B7 : API Type
    //      00b - Write
    //      01b - Read
    //      10b - Command/Setter
    //      11b - Getter
    //
    // B0 - B5 : Interface to use

    protected static final int tMCUComm_HEADER_SIZE = 8;
    /**
     * With no reserved bytes the total header is 0 + 8 = 8 bytes.
     */
    protected static final int tTOTAL_HEADER_SIZE = RESERVED_HEADER_SIZE + tMCUComm_HEADER_SIZE;

    /**
     * The ordinal is passed straight to jSerialComm as the parity code and read back as an index
     * into values(), so the constant order must not change.
     */
    public enum eParity
    {
        NONE, ODD, EVEN, MARK, SPACE
    }

    /**
     * Ordinals double as jSerialComm stop-bit codes in both directions: ONE is 1, ONE_POINT_FIVE
     * 2, TWO 3. NONE only keeps index 0 occupied so that this mapping holds.
     */
    public enum eStopBits
    {
        NONE, ONE, ONE_POINT_FIVE, TWO,
    }

    protected ArrayList<Byte> tTxBuf = new ArrayList<>();
    protected ArrayList<Byte> tRxBuf = new ArrayList<>();

    protected String tComPort;
    protected int tBaudRate;
    protected int tDataBits;
    protected eParity tParity;
    protected eStopBits tStopBits;

    protected SerialPort tJSerialPort = null;

    /**
     * Field initializers have already set tIsConnected to false, so the setters here only store
     * values. They reach the hardware later through setComPortParameters in Connect.
     */
    protected UARTBase(String com_port_name, int baud_rate, eParity parity, int data_bits, eStopBits stop_bits, boolean try_connect)
    {
        setComPortName(com_port_name);
        setBaudRate(baud_rate);
        setParity(parity);
        setDataBits(data_bits);
        setStopBits(stop_bits);

        if (try_connect == true)
        {
            eStatus status = Connect();

            if (status != eStatus.SUCCESS)
            {
                JOptionPane.showMessageDialog(null, status.Detail);
            }
        }
    }

    public final InputStream getInputStream()
    {
        return tJSerialPort.getInputStream();
    }

    public final OutputStream getOutputStream()
    {
        return tJSerialPort.getOutputStream();
    }

    public String getComPortName()
    {
        return tComPort;
    }

    /**
     * An invalid name is ignored, which leaves the previous value, or null on first construction,
     * in tComPort.
     */
    protected void setComPortName(String com_port)
    {
        if (IsStringValid(com_port) == true)
        {
            tComPort = com_port;
        }
    }

    /**
     * Refreshes the cached field from the port, so this getter requires Connect to have created
     * tJSerialPort. The same holds for getDataBits, getParity and getStopBits.
     */
    public int getBaudRate()
    {
        tBaudRate = tJSerialPort.getBaudRate();

        return tBaudRate;
    }

    /**
     * While disconnected the value is only cached and takes effect at the next Connect. While
     * connected it is applied to the open port immediately.
     */
    protected void setBaudRate(int baud_rate)
    {
        tBaudRate = baud_rate;

        if (tIsConnected == true)
        {
            tJSerialPort.setBaudRate(tBaudRate);
        }
    }

    public int getDataBits()
    {
        tDataBits = tJSerialPort.getNumDataBits();

        return tDataBits;
    }

    protected void setDataBits(int data_bits)
    {
        tDataBits = data_bits;

        if (tIsConnected == true)
        {
            tJSerialPort.setNumDataBits(tDataBits);
        }
    }

    public eParity getParity()
    {
        tParity = eParity.values()[tJSerialPort.getParity()];

        return tParity;
    }

    protected void setParity(eParity parity)
    {
        tParity = parity;

        if (tIsConnected == true)
        {
            tJSerialPort.setParity(tParity.ordinal());
        }
    }

    public eStopBits getStopBits()
    {
        tStopBits = eStopBits.values()[tJSerialPort.getNumStopBits()];

        return tStopBits;
    }

    protected void setStopBits(eStopBits stop_bits)
    {
        tStopBits = stop_bits;

        if (tIsConnected == true)
        {
            tJSerialPort.setNumStopBits(tStopBits.ordinal());
        }
    }

    protected boolean tIsConnected = false;
    protected boolean tIsBusy = false;

    @Override
    public boolean IsConnected()
    {
        return tIsConnected;
    }

    @Override
    public boolean IsBusy()
    {
        return tIsBusy;
    }

    @Override
    public String getInterfaceName()
    {
        return ePCInterface.UART.toString();
    }

    @Override
    public eStatus Connect()
    {
        eStatus status = eStatus.SUCCESS;

        if (tIsConnected == false)
        {
            try
            {
                tJSerialPort = SerialPort.getCommPort(tComPort);
            }
            catch (Exception ex)
            {
                return eStatus.getTheStatusWithDetails(eStatus.UART_FAILURE, String.format("\n\n%s", ex.toString()));
            }

            if (tJSerialPort.isOpen() == true)
            {
                status = eStatus.getTheStatusWithDetails(eStatus.UART_FAILURE, String.format(": %s is already opened.", tJSerialPort.getPortDescription()));
            }
            else if (tJSerialPort.openPort() == true)
            {
                // The flag is set before the parameter calls so the connection counts as open even
                // if applying them has no effect. The argument order for setComPortParameters is
                // baud, data bits, stop bits, then parity.
                tIsConnected = true;
                tJSerialPort.setComPortParameters(tBaudRate, tDataBits, tStopBits.ordinal(), tParity.ordinal());
                tJSerialPort.setFlowControl(SerialPort.FLOW_CONTROL_DISABLED);
                // The first argument selects the timeout mode, and the read and write timeouts are
                // both zero.
                tJSerialPort.setComPortTimeouts(16, 0, 0);
                status = eStatus.getTheStatusWithDetails(eStatus.SUCCESS, String.format("\n\n%s", tJSerialPort.getPortDescription()));
            }
            else
            {
                status = eStatus.getTheStatusWithDetails(eStatus.UART_FAILURE, ": COM port could not be opened.");
            }
        }

        return status;
    }

    @Override
    public eStatus Disconnect()
    {
        if (tIsConnected == true)
        {
            if (tJSerialPort.closePort() == false)
            {
                return eStatus.UART_FAILURE;
            }

            tIsConnected = false;
        }

        return eStatus.SUCCESS;
    }
    
    @Override
    public eStatus SetConfig(ParameterMessage[] param_msg)
    {
        eStatus es = eStatus.FAILURE;

        if (IsArrayValid(param_msg) == true)
        {
            for (ParameterMessage msg : param_msg)
            {
                switch (msg.Name)
                {
                    case "COM Port":
                        // Assigns the field directly, skipping setComPortName's validity check,
                        // then reopens the port so the new name takes effect.
                        tComPort = (String) msg.Data.Value;

                        es = Disconnect();

                        if (es == eStatus.SUCCESS)
                        {
                            es = Connect();
                        }
                        break;

                    case "BaudRate":
                        tBaudRate = (Integer) msg.Data.Value;
                        // While disconnected the rate is only stored for the next Connect and
                        // counts as success. Otherwise the result of jSerialComm's setBaudRate
                        // decides.
                        es = (tIsConnected == false || tJSerialPort.setBaudRate(tBaudRate) == true) ? eStatus.SUCCESS : eStatus.FAILURE;
                        break;

                    default:
                        es = eStatus.FAILURE;
                        break;
                }
            }
        }

        return es;
    }

    @Override
    public eStatus GetConfig(ParameterMessage[] param_msg)
    {
        eStatus es = eStatus.FAILURE;

        if (IsArrayValid(param_msg) == true)
        {
            for (ParameterMessage msg : param_msg)
            {
                switch (msg.Name)
                {
                    case "COM Port":
                        msg.Data = new ValueMessage(tComPort, null);
                        es = eStatus.SUCCESS;
                        break;

                    case "BaudRate":
                        msg.Data = new ValueMessage(tBaudRate, new Integer[]{115200});
                        es = eStatus.SUCCESS;
                        break;

                    default:
                        String error_details = "Something wrong happened.";
                        es = eStatus.getTheStatusWithDetails(eStatus.FAILURE, String.format(": %s", error_details));
                        break;
                }
            }
        }

        return es;
    }

    @Override
    public abstract ParameterMessage[] GetSupportedConfigs();
    @Override
    public abstract ArrayList<String> GetSupportedCommands();
    @Override
    public abstract ParameterMessage[] GetSupportedParamMsgs();
    @Override
    public abstract HashMap<String, Object> getOptions();

    @Override
    public abstract eStatus Connect(ParameterMessage[] param_msgs);

    @Override
    public abstract eStatus Disconnect(ParameterMessage[] param_msgs);

    @Override
    public abstract eStatus Read(String name, Object owner, int node_id, int reg_addr, int width, int count, int offset, byte[] data);

    @Override
    public abstract eStatus Write(String name, Object owner, int node_id, int reg_addr, int width, int count, int offset, byte[] data);

    @Override
    public abstract eStatus Command(String name, Object owner, ParameterMessage[] param_msgs, ArrayList<Byte> rx_buf);

    public abstract int getTotalUartCh();
    public abstract Integer getCurrentUartCh();

    /**
     * A negative tx_num means the whole buffer, so -1 with a 10-byte array writes 10 bytes. A
     * short write is reported as FAILURE, with no retry.
     */
    public eStatus WriteBytes(byte[] tx_buf, int tx_num)
    {
        if (tx_buf == null)
        {
            return eStatus.getTheStatusWithMoreDetails(eStatus.FAILURE, ": 'null' failure.");
        }

        int numWrite = 0;
        int num_to_write = tx_num < 0 ? tx_buf.length : tx_num;

        numWrite = tJSerialPort.writeBytes(tx_buf, num_to_write);

        if (numWrite != num_to_write)
        {
            return eStatus.getTheStatusWithMoreDetails(eStatus.FAILURE, ": The number of requested and written does not match.");
        }

        return eStatus.SUCCESS;
    }

    /**
     * Joins the arguments with the separator before encoding, so ["AT","RST"] with "," sends
     * "AT,RST". An invalid separator joins them with nothing in between.
     */
    public eStatus WriteStrings(String[] tx_args, String separator)
    {
        if (IsArrayValid(tx_args) == false)
        {
            return eStatus.getTheStatusWithMoreDetails(eStatus.FAILURE, ": 'null' or empty failure.");
        }

        String args_into_str = "";
        separator = IsStringValid(separator) == true ? separator : "";

        for (int i = 0; i < tx_args.length; i++)
        {
            args_into_str += (i == 0 ? "" : separator) + tx_args[i];
        }

        // Encodes with the platform default charset.
        byte[] tx_buf = args_into_str.getBytes();

        return WriteBytes(tx_buf, tx_buf.length);
    }

    /**
     * Appends to rx_buf rather than replacing its contents. A negative rx_num reuses the list's
     * current size as the count, so a 4-element list with -1 reads 4 more bytes and ends with 8.
     * Integer.MAX_VALUE means read whatever is available now.
     */
    public eStatus ReadBytes(ArrayList<Byte> rx_buf, int rx_num)
    {
        if (rx_buf == null)
        {
            return eStatus.FAILURE;
        }

        rx_num = rx_num < 0 ? rx_buf.size() : (rx_num == Integer.MAX_VALUE ? tJSerialPort.bytesAvailable() : rx_num);

        byte[] buf = new byte[rx_num];

        // jSerialComm returns -1 for a read of zero bytes, so an empty read (nothing available)
        // does not call it.
        int numRead = (buf.length == 0) ? 0 : tJSerialPort.readBytes(buf, buf.length);

        if (numRead != buf.length)
        {
            return eStatus.getTheStatusWithMoreDetails(eStatus.FAILURE, ": The number of requested and read does not match.");
        }

        for (byte data : buf)
        {
            rx_buf.add(data);
        }

        return eStatus.SUCCESS;
    }

    /**
     * Reads only whole groups of numBytesToAlign bytes. With 10 bytes available, an alignment of 4
     * and rx_num of Integer.MAX_VALUE, 2 groups mean 8 bytes are read and 2 stay buffered. It
     * fails without reading when the alignment is not positive, rx_num is below it, or fewer than
     * one group is available.
     */
    public eStatus ReadBytes(ArrayList<Byte> rx_buf, int rx_num, int numBytesToAlign)
    {
        if (rx_buf == null)
        {
            return eStatus.FAILURE;
        }

        int bytesAvail = tJSerialPort.bytesAvailable();

        if ((numBytesToAlign > 0) && (rx_num >= numBytesToAlign))
        {
            if (bytesAvail < numBytesToAlign)
            {
                return eStatus.FAILURE;
            }

            int numGroups = bytesAvail / numBytesToAlign;

            bytesAvail = numGroups * numBytesToAlign;

            rx_num = rx_num < 0 ? rx_buf.size() : (rx_num == Integer.MAX_VALUE ? bytesAvail : rx_num);

            byte[] buf = new byte[rx_num];

            int numRead = tJSerialPort.readBytes(buf, buf.length);

            if (numRead != buf.length)
            {
                return eStatus.getTheStatusWithMoreDetails(eStatus.FAILURE, ": The number of requested and read does not match.");
            }

            for (byte data : buf)
            {
                rx_buf.add(data);
            }
        }
        else
        {
            return eStatus.FAILURE;
        }

        return eStatus.SUCCESS;
    }

    /**
     * Reads one byte at a time until LF and returns the text before it, without the LF, as the
     * status detail. Each byte becomes one char, and it fails if a single-byte read returns
     * anything other than 1 before LF arrives.
     */
    public eStatus ReadLine()
    {
        byte[] rx_buf = new byte[1] ;
        ArrayList<Character> char_buf = new ArrayList<>();

        while (tJSerialPort.readBytes(rx_buf, 1) == 1)
        {
            if (rx_buf[0] == (byte) '\n')
            {
                return eStatus.getTheStatusWithDetails(eStatus.SUCCESS, Strings.CharacterListToString(char_buf));
            }

            char_buf.add((char) rx_buf[0]);
        }

        return eStatus.getTheStatusWithMoreDetails(eStatus.FAILURE, ": The number of requested and read does not match.");

    }

    /**
     * After writing, polls with Wait(5) up to 500 times until at least one byte has arrived. It
     * then reads even if the poll limit was reached, and ReadBytes reports any shortfall.
     */
    public eStatus WriteBytesThenReadBytes(byte[] tx_buf, int tx_num, ArrayList<Byte> rx_buf, int rx_num)
    {
        if ((tx_buf == null) || (rx_buf == null))
        {
            return eStatus.getTheStatusWithMoreDetails(eStatus.FAILURE, ": 'null' failure.");
        }

        eStatus es = WriteBytes(tx_buf, tx_num);

        if (es != eStatus.SUCCESS)
        {
            return es;
        }

        int max_loop = 500;
        int loop = 0;

        do
        {
            Wait(5);
            loop += 1;
        } while ((tJSerialPort.bytesAvailable() == 0) && (loop < max_loop));

        return ReadBytes(rx_buf, rx_num);
    }

    /**
     * Waits with no limit for the first reply byte before reading the line. tx_buf must be
     * non-null because its length is read before WriteBytes checks it.
     */
    public eStatus WriteBytesThenReadLine(byte[] tx_buf)
    {
        eStatus es = WriteBytes(tx_buf, tx_buf.length);

        if (es != eStatus.SUCCESS)
        {
            return es;
        }

        while (tJSerialPort.bytesAvailable() == 0)
        {
            Wait(5);
        }

        return ReadLine();
    }

    /**
     * Same pattern as WriteBytesThenReadLine, but with joined strings. The wait for the first byte
     * likewise has no limit.
     */
    public eStatus WriteStringsThenReadLine(String[] tx_strs, String separator)
    {
        eStatus es = WriteStrings(tx_strs, separator);

        if (es != eStatus.SUCCESS)
        {
            return es;
        }

        while (tJSerialPort.bytesAvailable() == 0)
        {
            Wait(5);
        }

        return ReadLine();
    }

    /**
     * The count is resolved before any flush, so Integer.MAX_VALUE counts bytes that the flush may
     * then discard. The poll loop checks bytesAvailable once per Wait(1) and runs timeout_in_ms +
     * 1 times at most because of the post-increment; a timeout of 0 still polls once.
     */
    public eStatus ReadBytes(ArrayList<Byte> rx_buf, int rx_num, long timeout_in_ms, boolean flush_iobuf_before_read)
    {
        if (rx_buf == null)
        {
            return eStatus.FAILURE;
        }

        rx_num = rx_num < 0 ? rx_buf.size() : (rx_num == Integer.MAX_VALUE ? tJSerialPort.bytesAvailable() : rx_num);

        if (flush_iobuf_before_read == true)
        {
            tJSerialPort.flushIOBuffers();
            tJSerialPort.flushIOBuffers();
        }

        byte[] buf = new byte[rx_num];
        int numRead  = 0;
        long timeout_count = 0;

        do
        {
            Wait(1);
            numRead = tJSerialPort.bytesAvailable();

            if (numRead >= buf.length)
            {
                break;
            }
        } while (timeout_count++ < timeout_in_ms);

        if (numRead < buf.length)
        {
            return eStatus.getTheStatusWithMoreDetails(eStatus.FAILURE, ": Time out occurs.");
        }

        // Reads the full count only once enough bytes are buffered, so this call does not wait for
        // partial data.
        numRead = tJSerialPort.readBytes(buf, buf.length);

        if (numRead != buf.length)
        {
            return eStatus.getTheStatusWithMoreDetails(eStatus.FAILURE, ": The number of requested and read does not match.");
        }

        // Unlike the other ReadBytes overloads, this one replaces rx_buf's contents instead of
        // appending. A negative rx_num has already used the old size.
        rx_buf.clear();

        for (byte data : buf)
        {
            rx_buf.add(data);
        }

        return eStatus.SUCCESS;
    }

    /**
     * Each poll drains every byte currently available until LF is found, so text gathered across
     * polls joins into one line. Bytes after the LF stay in the port buffer for the next read.
     */
    public eStatus ReadLine(int timeout_in_sec, boolean flush_iobuf_before_read)
    {
        byte[] rx_buf = new byte[1];
        ArrayList<Character> char_buf = new ArrayList<>();

        if (flush_iobuf_before_read == true)
        {
            tJSerialPort.flushIOBuffers();
            tJSerialPort.flushIOBuffers();
        }

        // The product is computed in int before widening to long.
        long timeout_in_ms = timeout_in_sec * 1000;
        long timeout_count = 0;
        int readNum = 0;
        boolean found_lf = false;

        do
        {
            Wait(1);
            readNum = tJSerialPort.bytesAvailable();

            for (int i = 0; i < readNum; i++)
            {
                if (tJSerialPort.readBytes(rx_buf, 1) != 1)
                {
                    return eStatus.getTheStatusWithMoreDetails(eStatus.FAILURE, ": Failed in reading a string");
                }

                if (rx_buf[0] == (byte) '\n')
                {
                    found_lf = true;
                    break;
                }

                char_buf.add((char) rx_buf[0]);
            }

            // Stop waiting once the line terminator has been received
            if (found_lf)
            {
                break;
            }
        } while (timeout_count++ < timeout_in_ms);

        if (!found_lf)
        {
            return eStatus.getTheStatusWithMoreDetails(eStatus.FAILURE, ": Time out occurs.");
        }

        eStatus es = eStatus.SUCCESS;
        // The line is returned through SetResult on the status rather than as its detail text, as
        // the overload without a timeout does.
        es.SetResult(Strings.CharacterListToString(char_buf));

        return es;
    }

    /**
     * Returns SUCCESS without touching the port.
     */
    public eStatus ReadPacket()
    {
        return eStatus.SUCCESS;
    }

    /**
     * Writes like the two-argument overload. A positive timeout only selects ReadPacket's status
     * as the result and is never used for waiting.
     */
    public eStatus WriteBytes(byte[] tx_buf, int tx_num, long timeout_in_ms)
    {
        if (tx_buf == null)
        {
            return eStatus.getTheStatusWithMoreDetails(eStatus.FAILURE, ": 'null' failure.");
        }

        int numWrite = 0;
        int num_to_write = tx_num < 0 ? tx_buf.length : tx_num;

        numWrite = tJSerialPort.writeBytes(tx_buf, num_to_write);

        if (numWrite != num_to_write)
        {
            return eStatus.getTheStatusWithMoreDetails(eStatus.FAILURE, ": The number of requested and written does not match.");
        }

        if (timeout_in_ms > 0)
        {
            return ReadPacket();
        }

        return eStatus.SUCCESS;
    }

    /**
     * Joins and encodes as the two-argument WriteStrings does, then passes the timeout on to the
     * three-argument WriteBytes.
     */
    public eStatus WriteStrings(String[] tx_args, String separator, long timeout_in_ms)
    {
        if (IsArrayValid(tx_args) == false)
        {
            return eStatus.getTheStatusWithMoreDetails(eStatus.FAILURE, ": 'null' or empty failure.");
        }

        String args_into_str = "";
        separator = IsStringValid(separator) == true ? separator : "";

        for (int i = 0; i < tx_args.length; i++)
        {
            args_into_str += (i == 0 ? "" : separator) + tx_args[i];
        }

        byte[] tx_buf = args_into_str.getBytes();

        return WriteBytes(tx_buf, tx_buf.length, timeout_in_ms);
    }

    public eStatus WriteBytesThenReadBytes(byte[] tx_buf, int tx_num, ArrayList<Byte> rx_buf, int rx_num, long timeout_in_ms, boolean flush_iobuf_before_read)
    {
        if ((tx_buf == null) || (rx_buf == null))
        {
            return eStatus.getTheStatusWithMoreDetails(eStatus.FAILURE, ": 'null' failure.");
        }

        // Flushing before the write discards stale input so the reply is not mixed with earlier
        // data. ReadBytes then gets false so the reply that follows is kept.
        if (flush_iobuf_before_read == true)
        {
            tJSerialPort.flushIOBuffers();
        }

        // A timeout of 0 keeps the write from calling ReadPacket.
        eStatus es = WriteBytes(tx_buf, tx_num, 0);

        if (es != eStatus.SUCCESS)
        {
            return es;
        }

        return ReadBytes(rx_buf, rx_num, timeout_in_ms, false);
    }

    /**
     * The timeout is in seconds and is forwarded unchanged to ReadLine. The flush happens only
     * before writing.
     */
    public eStatus WriteBytesThenReadLine(byte[] tx_buf, int timeout_in_sec, boolean flush_iobuf_before_read)
    {
        if (flush_iobuf_before_read == true)
        {
            tJSerialPort.flushIOBuffers();
        }

        eStatus es = WriteBytes(tx_buf, tx_buf.length, 0);

        if (es != eStatus.SUCCESS)
        {
            return es;
        }

        return ReadLine(timeout_in_sec, false);
    }

    /**
     * Mirrors WriteBytesThenReadLine with joined strings. A null or empty argument array fails in
     * WriteStrings before anything is sent, although any requested flush has already happened.
     */
    public eStatus WriteStringsThenReadLine(String[] tx_strs, String separator, int timeout_in_sec, boolean flush_iobuf_before_read)
    {
        if (flush_iobuf_before_read == true)
        {
            tJSerialPort.flushIOBuffers();
        }

        eStatus es = WriteStrings(tx_strs, separator, 0);

        if (es != eStatus.SUCCESS)
        {
            return es;
        }

        return ReadLine(timeout_in_sec, false);
    }
}
