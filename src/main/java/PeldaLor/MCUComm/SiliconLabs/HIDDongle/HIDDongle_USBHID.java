package PeldaLor.MCUComm.SiliconLabs.HIDDongle;

import PeldaLor.Common.Enums;
import PeldaLor.Common.Utils;
import PeldaLor.Message.ParameterMessage;
import PeldaLor.Message.ValueMessage;
import PeldaLor.PCInterface.Socket.ClientBase;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.JOptionPane;

@SuppressWarnings("Duplicates")
public class HIDDongle_USBHID extends ClientBase
{
    private final static String vIP   = "127.0.0.1";
    private final static int    vPort = Shared.PORT;

    public static class Shared
    {
        public static final int PORT = 1234;

        public static final int HEADER_MODE_UNKNOWN = 0xFF;


        /**
         * The ordinal of each constant is its numeric ID on the wire. Command IDs, parameter IDs
         * and returned status IDs are all ordinals of this enum. ReadProtocolElements also fills
         * the element table in declaration order. Inserting, removing or reordering a constant
         * therefore changes every ID after it, and the server must use the same order.
         */
        public enum ePROTOCOL
        {
            eSTATUS_HID_SUCCESS,
            eSTATUS_I2C_NACK_ERROR,
            eSTATUS_USB_WRITE_ERROR,
            eSTATUS_USB_READ_ERROR,
            eSTATUS_USB_FLUSH_ERROR,
            eSTATUS_EMPTY_LIST_ERROR,
            eSTATUS_ARRAY_BOUNDS_ERROR,
            eSTATUS_HID_LOCKED_ERROR,
            eSTATUS_WINDOW_HANDLE_ERROR,
            eSTATUS_USB_TIMEOUT_ERROR,
            eSTATUS_ADC_FS_HIGH_ERROR,
            eSTATUS_API_ERROR,
            eSTATUS_GENERAL_ERROR,
            eSTATUS_INVALID_HANDLE_VALUE,
            eSTATUS_PROTOCOL_TRANSACTION_ERROR,

            eMSG_INIT,
            eUNKNOWN,
            eMSG_ACK,
            eMSG_SEPARATOR,
            eMSG_PING,
            eMSG_PONG,

            eCMD_GET_DLL_VERSION,
            eCMD_GET_SERVER_VERSION,
            eCMD_GET_GPIO_CONFIG,
            eCMD_SET_GPIO_CONFIG,
            eCMD_READ_GPIO,
            eCMD_WRITE_GPIO,
            eCMD_GET_I2C_CONFIG,
            eCMD_SET_I2C_CONFIG,
            eCMD_READ_I2C,
            eCMD_WRITE_I2C,

            ePARAM_GPIO_P1_CONF,
            ePARAM_GPIO_P2_CONF,
            ePARAM_GPIO_WEAK_PUDIS,
            ePARAM_I2C_READ_START_TYPE,
            ePARAM_I2C_PSEUDO_RANDOM_READ,
            ePARAM_I2C_EXT_HOLD,
            ePARAM_I2C_FREQ,
            eSUB_PARAM_I2C_FREQ_LSB,
            eSUB_PARAM_I2C_FREQ_MSB
        }


        /**
         * This builds the text message sent to the server. The command ordinal comes first as two
         * hex digits, followed by the arguments joined by the separator. The separator appears
         * only between arguments, never after the last one. With no arguments or an invalid
         * separator, only the command ID is sent. For example, eCMD_READ_I2C (ordinal 29) becomes
         * "1d".
         */
        public static String GetFormatedMsg(ePROTOCOL command_id, ArrayList<Object> args, String separator)
        {
            String msg = String.format("%02x", command_id.ordinal());

            if (Utils.IsListValid(args) && Utils.IsStringValid(separator))
            {
                int count = args.size();

                msg += separator;

                for (Object arg : args)
                {
                    if (arg instanceof String)
                    {
                        msg += arg;
                    }
                    else if (arg instanceof Byte)
                    {
                        // Byte arguments are formatted as two lowercase hex digits with two's
                        // complement for negatives. For example, (byte)0xFF, which is
                        // HEADER_MODE_UNKNOWN, becomes "ff", never "-1".
                        msg += String.format("%02x", (byte)arg);
                    }
                    else
                    {
                        msg += arg.toString();
                    }

                    if (--count > 0)
                    {
                        msg += separator;
                    }
                }
            }

            return msg;
        }


        /**
         * String.split treats the separator as a regular expression and drops trailing empty
         * fields. A message without the separator comes back as a single field, so index 1 exists
         * only if the separator occurred.
         */
        public static String[] GetArgsFromFormatedMsg(String msg, String separator)
        {
            return msg.contains(separator) ? msg.split(separator) : new String[]{msg};
        }
    }


    /**
     * These names equal the enum constant names. Command() maps them back with valueOf, so callers
     * must pass these strings unchanged.
     */
    public static class Command
    {
        public static final String GET_DLL_INFO    = Shared.ePROTOCOL.eCMD_GET_DLL_VERSION   .toString();
        public static final String GET_SERVER_INFO = Shared.ePROTOCOL.eCMD_GET_SERVER_VERSION.toString();
        public static final String GET_GPIO_CONFIG = Shared.ePROTOCOL.eCMD_GET_GPIO_CONFIG  .toString();
        public static final String SET_GPIO_CONFIG = Shared.ePROTOCOL.eCMD_SET_GPIO_CONFIG  .toString();
        public static final String GET_I2C_CONFIG  = Shared.ePROTOCOL.eCMD_GET_I2C_CONFIG   .toString();
        public static final String SET_I2C_CONFIG  = Shared.ePROTOCOL.eCMD_SET_I2C_CONFIG   .toString();

        public static class ParamMsg
        {
            public static final String GPIO_P1_CONF             = Shared.ePROTOCOL.ePARAM_GPIO_P1_CONF            .toString();
            public static final String GPIO_P2_CONF             = Shared.ePROTOCOL.ePARAM_GPIO_P2_CONF            .toString();
            public static final String GPIO_WEAK_PUDIS          = Shared.ePROTOCOL.ePARAM_GPIO_WEAK_PUDIS         .toString();
            public static final String I2C_READ_START_TYPE      = Shared.ePROTOCOL.ePARAM_I2C_READ_START_TYPE     .toString();
            public static final String I2C_PSEUDO_RANDOM_READ   = Shared.ePROTOCOL.ePARAM_I2C_PSEUDO_RANDOM_READ  .toString();
            public static final String I2C_EXT_HOLD             = Shared.ePROTOCOL.ePARAM_I2C_EXT_HOLD            .toString();
            public static final String I2C_FREQ                 = Shared.ePROTOCOL.ePARAM_I2C_FREQ                .toString();
        }
    }




    public HIDDongle_USBHID(String path_to_server_app_folder)
    {
        // The server executable is looked up in the given folder, or in the working directory when
        // no folder is given.
        super(vIP,
              vPort,
              (!Utils.IsStringValid(path_to_server_app_folder))

                            ?
              /*use default folder in case it has not been provided explicitly*/
              Paths.get(GetPathToCurrentDirectory())            .resolve("IsilHIDInterop.exe").toString()
                            :
              Paths.get(path_to_server_app_folder)
                                                                .resolve("IsilHIDInterop.exe").toString(),
              true);

        if(tIsConnected)
        {
            // Every protocol element must have been both received and echoed. A partial table
            // would make later ordinal lookups return null.
            if(ReadProtocolElements() != Shared.ePROTOCOL.values().length)
            {
                JOptionPane.showMessageDialog(null, "Socket protocol transaction error at client! Please try to run again.");
                Disconnect();
                return; /*the communication with the server has already failed*/
            }

            Enums.eStatus es = ReadMsg();

            if(es != Enums.eStatus.SUCCESS)
            {
                JOptionPane.showMessageDialog(null, es.Detail);
                return; /*the communication with the server has already failed*/
            }

            String[] args = Shared.GetArgsFromFormatedMsg((String)es.GetResult(), tProtocolElements.get(Shared.ePROTOCOL.eMSG_SEPARATOR.ordinal()));

            // The first message after the handshake is an init reply whose second field is a hex
            // status ID. Its name is shown by looking the ID up in the element table.
            int init_status_id = Utils.Convert.HexStringToUnsignedInt(args[1]);

            if (init_status_id != Shared.ePROTOCOL.eSTATUS_HID_SUCCESS.ordinal())
            {
                JOptionPane.showMessageDialog(null,
                        String.format("Code: %s\n\n" +
                                      "Please double-check the HID connection and try to run the GUI again.",
                                      tProtocolElements.get(init_status_id)),
                                      "Error: HID connection failed!",
                                      JOptionPane.ERROR_MESSAGE);
            }
        }
    }


    public HIDDongle_USBHID()
    {
        this(GetPathToCurrentDirectory());
    }



    /**
     * This is the JVM's working directory, not the location of this class or its jar.
     */
    public static String GetPathToCurrentDirectory()
    {
        return System.getProperty("user.dir");
    }



    @Override public int ReadProtocolElements()
    {
        int success_count = 0;

        tProtocolElements.clear();

        // Exactly one element is read per enum constant, in declaration order, so the server has
        // to send them in that order. Each element is stored under its constant's ordinal, which
        // is how status IDs, the separator, PING and PONG are looked up later.
        for(Shared.ePROTOCOL protocol_enum : Shared.ePROTOCOL.values())
        {
            Enums.eStatus es = ReadMsg();

            if(es == Enums.eStatus.SUCCESS)
            {
                // The element is stored before the echo is attempted. A failed echo still grows
                // the table but not success_count, so the constructor's size comparison catches
                // it.
                tProtocolElements.put(protocol_enum.ordinal(), (String)es.GetResult());

                /*sending the received element back as acknowledge*/
                es = SendMsg(tProtocolElements.get(protocol_enum.ordinal()));

                if(es == Enums.eStatus.SUCCESS)
                {
                    success_count++;
                }
            }
        }

        return success_count;
    }



    @Override public void run()
    {
    }



    /**
     * SUCCESS means only that the process was launched from its own folder as the working
     * directory. It does not mean the server is ready to accept connections.
     */
    @Override public Enums.eStatus StartServer(String server_app_exe_file_path)
    {
        Enums.eStatus result;

        if(!Utils.IsStringValid(server_app_exe_file_path))
        {
            result = Enums.eStatus.getTheStatusWithDetails(Enums.eStatus.FAILURE,
                    String.format(": The server cannot be started because the server application path is not provided."));
        }
        else
        {
            File exe_file = new File(server_app_exe_file_path);

            if(exe_file.exists())
            {
                try
                {
                    /*start the server application*/
                    Runtime.getRuntime().exec(new String[]{exe_file.getAbsolutePath()}, null, exe_file.getParentFile());
                    Utils.Wait(1000); //give it some time to execute
                }
                catch (Exception ex)
                {
                    // Launch errors are shown to the user and also returned, so callers need not
                    // report them again.
                    JOptionPane.showMessageDialog(null, ex.toString());
                    result = Enums.eStatus.getTheStatusWithDetails(Enums.eStatus.FAILURE,
                            String.format("%s", ex.toString()));

                    return result;
                }

                result = Enums.eStatus.SUCCESS;
            }
            else
            {
                result = Enums.eStatus.getTheStatusWithDetails(Enums.eStatus.FAILURE,
                        String.format(": Server application does not exist."));
            }
        }

        return result;
    }



    /**
     * The PING element is sent as-is, and the reply must equal the PONG element exactly, compared
     * as strings received during the handshake.
     */
    @Override public Enums.eStatus PingPong()
    {
        //send a ping
        Enums.eStatus es = SendMsg(tProtocolElements.get(Shared.ePROTOCOL.eMSG_PING.ordinal()));
        if (es != Enums.eStatus.SUCCESS) return es;

        //then read pong
        es = ReadMsg();
        if (es != Enums.eStatus.SUCCESS) return es;

        //and compare the result
        if (!((String) es.GetResult()).equals(tProtocolElements.get(Shared.ePROTOCOL.eMSG_PONG.ordinal())))
        {
            return Enums.eStatus.getTheStatusWithDetails(Enums.eStatus.FAILURE,
                    String.format("Returned message is not %s", tProtocolElements.get(Shared.ePROTOCOL.eMSG_PONG.ordinal())));
        }

        return Enums.eStatus.SUCCESS;
    }



    @Override public String getInterfaceName()
    {
        return Enums.ePCInterface.USB_HID.toString();
    }



    @Override public ParameterMessage[] GetSupportedConfigs()
    {
        // This returns an empty array, never null.
        return new ParameterMessage[0];
    }


    @Override public ArrayList<String> GetSupportedCommands()
    {
        return new ArrayList<>(Arrays.asList(Command.GET_DLL_INFO, Command.GET_SERVER_INFO, Command.GET_GPIO_CONFIG, Command.SET_GPIO_CONFIG, Command.GET_I2C_CONFIG, Command.SET_I2C_CONFIG));
    }


    @Override public ParameterMessage[] GetSupportedParamMsgs()
    {
        return new ParameterMessage[0];
    }



    @Override public HashMap<String, Object> getOptions()
    {
        return new HashMap<String, Object>();
    }



    @Override public Enums.eStatus Connect(ParameterMessage[] param_msg)
    {
        // Connection is handled by the constructor through ClientBase, and this overload always
        // reports FAILURE with "N/A".
        return Enums.eStatus.getTheStatusWithDetails(Enums.eStatus.FAILURE, String.format("N/A"));
    }



    @Override public Enums.eStatus Disconnect(ParameterMessage[] param_msg)
    {
        return Enums.eStatus.getTheStatusWithDetails(Enums.eStatus.FAILURE, String.format("N/A"));
    }



    @Override public Enums.eStatus SetConfig(ParameterMessage[] param_msg)
    {
        return Enums.eStatus.getTheStatusWithDetails(Enums.eStatus.FAILURE, String.format("N/A"));
    }



    @Override public Enums.eStatus GetConfig(ParameterMessage[] param_msg)
    {
        return Enums.eStatus.getTheStatusWithDetails(Enums.eStatus.FAILURE, String.format("N/A"));
    }



    @Override
    public Enums.eStatus Read(String interface_name, Object mode, int device_addr, int reg_addr, int offset, int width, int reg_data_width_in_bytes, byte[] buf)
    {
        /*return a failure in case the protocol elements have not been brought up yet*/
        if (!tIsConnected)
        {
            return Enums.eStatus.getTheStatusWithDetails(Enums.eStatus.FAILURE, ": Protocol is not brought up.");
        }

        /*return a failure in case the output buffer has not been provided*/
        if (buf == null)
        {
            return Enums.eStatus.getTheStatusWithDetails(Enums.eStatus.FAILURE, ": The buf is 'null'.");
        }

        ArrayList<Byte> tx_buf = new ArrayList<>();

        // valueOf throws IllegalArgumentException for a name that is not an eDeviceInterface
        // constant.
        Enums.eDeviceInterface device_interface = Enums.eDeviceInterface.valueOf(interface_name);

        Shared.ePROTOCOL command = null;

        switch(device_interface)
        {
            case GPIO:

                command = Shared.ePROTOCOL.eCMD_READ_GPIO;

                // The count byte covers the four fields after it, [1] through [4].
                int fixed_args_count = 4;

                int additional_args_count = 0;

                //get the configuration byte
                tx_buf.add((byte)(fixed_args_count + additional_args_count)); //[0] Number of config bytes

                //get command-specific arguments

                if (mode instanceof String)
                {
                    // Only these two mode names are passed through. Any other string, or a
                    // non-String mode, falls back to "WeakPullupTemporalEnableOnRead". The feature
                    // map must hold Integer values, or the cast throws.
                    if (((String)mode).equals("WeakPullupAsIsOnRead") || ((String)mode).equals("WeakPullupTemporalEnableOnRead"))
                    {
                        tx_buf.add(((Integer) (HIDDongle_GPIO.GetSupportedFeatures().get(mode))).byteValue()); //[1] mode
                    }
                    else // todo: need to think better on how "mode" arguments need to be passed
                    {
                        tx_buf.add(((Integer) (HIDDongle_GPIO.GetSupportedFeatures().get("WeakPullupTemporalEnableOnRead"))).byteValue()); //[1] mode
                    }
                }
                else // todo: need to think better on how "mode" arguments need to be passed
                {
                    tx_buf.add(((Integer) (HIDDongle_GPIO.GetSupportedFeatures().get("WeakPullupTemporalEnableOnRead"))).byteValue()); //[1] mode
                }

                tx_buf.add((byte)device_addr); //[2] Device Address
                tx_buf.add((byte)offset);      //[3] Port Select
                tx_buf.add((byte)width);       //[4] Pins Mask

                break;

            case I2C:

                command = Shared.ePROTOCOL.eCMD_READ_I2C;

                // The count byte covers the six fields after it, [1] through [6].
                fixed_args_count = 6;

                additional_args_count = 0;

                //get the configuration byte
                tx_buf.add((byte)(fixed_args_count + additional_args_count)); //[0] Number of config bytes

                //get command-specific arguments
                                               tx_buf.add((byte)Shared.HEADER_MODE_UNKNOWN);   //[1] HID mode
                                               // The 7-bit device address is shifted left with the
                                               // R/W bit in bit 0, set for read. For example, 0x50
                                               // becomes 0xA1. Only the low 8 bits are kept.
                                               tx_buf.add((byte)((device_addr << 1) | 1));     //[2] Slave ADD + R
                                               tx_buf.add((byte)reg_addr);                     //[3] SUBAddress
                                               tx_buf.add((byte)offset);                       //[4] offset
                                               tx_buf.add((byte)width);                        //[5] width
                                               tx_buf.add((byte)reg_data_width_in_bytes);      //[6] register data width in bytes

                break;

            default:

                break;
        }

        {
            /*send a message*/

            String separator = tProtocolElements.get(Shared.ePROTOCOL.eMSG_SEPARATOR.ordinal());

            // The copy converts ArrayList<Byte> into ArrayList<Object>, as GetFormatedMsg
            // requires. Each element is still a Byte and is formatted as two hex digits.
            Enums.eStatus es = SendMsg(Shared.GetFormatedMsg(command, new ArrayList<>(tx_buf), separator));

            if (es != Enums.eStatus.SUCCESS)
            {
                JOptionPane.showMessageDialog(null, es.Detail);

                return es;
            }

            /*and receive a message with the result i.e. acknowledged message with some data to follow*/
            es = ReadMsg();

            if (es != Enums.eStatus.SUCCESS)
            {
                JOptionPane.showMessageDialog(null, es.Detail);

                return es;
            }

            /*parse the result for the status id and if it is not a success return it back as FAILURE*/

            String[] args = Shared.GetArgsFromFormatedMsg((String) es.GetResult(), separator);

            // Every reply carries the status ID as hex in its second field. Its name is read from
            // the element table, which was indexed by ordinal during the handshake.
            int status_id_index = 1;

            int status_id = Utils.Convert.HexStringToUnsignedInt(args[status_id_index]);

            if (status_id != Shared.ePROTOCOL.eSTATUS_HID_SUCCESS.ordinal())
            {
                /*in case of error the returned status is added to the result as "Details"*/
                es = Enums.eStatus.getTheStatusWithDetails(Enums.eStatus.FAILURE, "Code: " + tProtocolElements.get(status_id));

                return es;
            }

            /*in case the requested data has been returned in the reply, handle it here*/

            switch (device_interface)
            {
                case GPIO:

                    // For GPIO, width is the number of returned values. The reply must be exactly
                    // the command ID, the status ID and width values, and buf needs at least width
                    // entries.
                    if (args.length != width + 1 /*command id*/ + 1 /*status id*/)
                    {
                        return Enums.eStatus.getTheStatusWithMoreDetails(Enums.eStatus.FAILURE, ": The number of requested and returned does not match.");
                    }

                    for (int i = 0; i < width; i++)
                    {
                        buf[i] = Utils.Convert.HexStringToUnsignedByte(args[2 /*command id and status id*/ + i]);
                    }

                    break;

                case I2C:

                    /*first let's calculate how many bytes there in the received buffer*/

                    int required_buf_length = (width + 7/*in order to round up*/) / 8;

                    /*and let's get them all from the arguments*/

                    for (int i = 0; i < required_buf_length; i++)
                    {
                        buf[i] = Utils.Convert.HexStringToUnsignedByte(args[2 /*command id and status id*/ + i]);
                    }

                    break;
            }
        }

        return Enums.eStatus.SUCCESS;
    }



    @Override
    public Enums.eStatus Write(String interface_name, Object mode, int device_addr, int reg_addr, int offset, int width, int reg_data_width_in_bytes, byte[] buf)
    {
        /*return a failure in case the protocol elements have not been brought up yet*/
        if (!tIsConnected)
        {
            return Enums.eStatus.getTheStatusWithDetails(Enums.eStatus.FAILURE, ": Protocol is not brought up.");
        }

        /*return a failure in case the input buffer has not been provided*/
        if (buf == null)
        {
            return Enums.eStatus.getTheStatusWithDetails(Enums.eStatus.FAILURE, ": The buf is 'null'.");
        }

        Enums.eDeviceInterface device_interface = Enums.eDeviceInterface.valueOf(interface_name);

        ArrayList<Byte> tx_buf = new ArrayList<>();

        Shared.ePROTOCOL command = null;

        switch(device_interface)
        {
            case GPIO:

                command = Shared.ePROTOCOL.eCMD_WRITE_GPIO;

                int fixed_args_count = 4;

                int additional_args_count = width;

                //get the configuration byte
                tx_buf.add((byte) (fixed_args_count + additional_args_count)); //[0] Number of config bytes

                //get command-specific arguments
                if (mode instanceof String)
                {
                    if (((String)mode).equals("WeakPullupAsIsOnRead") || ((String)mode).equals("WeakPullupTemporalEnableOnRead"))
                    {
                        tx_buf.add(((Integer) (HIDDongle_GPIO.GetSupportedFeatures().get(mode))).byteValue()); //[1] mode
                    }
                    else // todo: need to think better on how "mode" arguments need to be passed
                    {
                        tx_buf.add(((Integer)(HIDDongle_GPIO.GetSupportedFeatures().get("WeakPullupTemporalEnableOnRead"))).byteValue()); //[1] mode
                    }
                }
                else // todo: need to think better on how "mode" arguments need to be passed
                {
                    tx_buf.add(((Integer)(HIDDongle_GPIO.GetSupportedFeatures().get("WeakPullupTemporalEnableOnRead"))).byteValue()); //[1] mode
                }

                tx_buf.add((byte)device_addr); //[2] Device Address
                tx_buf.add((byte)offset);      //[3] Port Select
                tx_buf.add((byte)width);       //[4] Pins Mask

                break;

            case I2C:

                command = Shared.ePROTOCOL.eCMD_WRITE_I2C;

                fixed_args_count = 6;

                // The data bytes appended after the switch are counted as extra arguments, so the
                // count byte covers [1..6] plus buf.length.
                additional_args_count = buf.length;

                //get the configuration byte
                tx_buf.add((byte)(fixed_args_count + additional_args_count)); //[0] Number of config bytes

                //get command-specific arguments
                                               tx_buf.add((byte)Shared.HEADER_MODE_UNKNOWN);   //[1] HID mode
                                               // This is the same layout as for read but with the
                                               // R/W bit cleared. For example, 0x50 becomes 0xA0.
                                               tx_buf.add((byte)((device_addr << 1) | 0));     //[2] Slave ADD + W
                                               tx_buf.add((byte)reg_addr);                     //[3] SUBAddress
                                               tx_buf.add((byte)offset);                       //[4] offset
                                               tx_buf.add((byte)width);                        //[5] width
                                               tx_buf.add((byte)reg_data_width_in_bytes);      //[6] register data width in bytes

                break;

            default:

                break;
        }

        /*and append the buffer with the output data at the end*/

        for (byte value : buf)
        {
            tx_buf.add(value);
        }

        {
            /*send a message*/

            String separator = tProtocolElements.get(Shared.ePROTOCOL.eMSG_SEPARATOR.ordinal());

            Enums.eStatus es = SendMsg(Shared.GetFormatedMsg(command, new ArrayList<>(tx_buf), separator));

            if (es != Enums.eStatus.SUCCESS)
            {
                JOptionPane.showMessageDialog(null, es.Detail);

                return es;
            }

            /*and receive a message with the result i.e. acknowledged message with some data to follow*/
            es = ReadMsg();

            if (es != Enums.eStatus.SUCCESS)
            {
                JOptionPane.showMessageDialog(null, es.Detail);

                return es;
            }

            /*parse the result for the status id and if it is not a success return it back as FAILURE*/

            String[] args = Shared.GetArgsFromFormatedMsg((String) es.GetResult(), separator);

            int status_id_index = 1;

            int status_id = Utils.Convert.HexStringToUnsignedInt(args[status_id_index]);

            if (status_id != Shared.ePROTOCOL.eSTATUS_HID_SUCCESS.ordinal())
            {
                /*in case of error the returned status is added to the result as "Details"*/
                es = Enums.eStatus.getTheStatusWithDetails(Enums.eStatus.FAILURE, "Code: " + tProtocolElements.get(status_id));
            }

            return es;
        }
    }



    @Override
    public Enums.eStatus Command(String command_name, Object mode, ParameterMessage[] param_msg, ArrayList<Byte> buf)
    {
        // A null list is treated as "no parameters", so the count and loops below still work.
        if(param_msg == null)
        {
            param_msg = new ParameterMessage[0];
        }

        Enums.eStatus es = Enums.eStatus.SUCCESS;

        // valueOf throws IllegalArgumentException when command_name is not an ePROTOCOL constant
        // name.
        Shared.ePROTOCOL command = Shared.ePROTOCOL.valueOf(command_name);

        switch(command)
        {
            case eCMD_SET_I2C_CONFIG:
            case eCMD_SET_GPIO_CONFIG:
            {
                ArrayList<Byte> tx_buf = new ArrayList<>();

                int fixed_args_count = 1;

                // Every parameter is sent as an ID byte followed by a value byte. The count byte
                // covers the mode byte plus these pairs.
                int additional_args_count = param_msg.length * 2 /*ID and a value*/;

                switch (command)
                {
                    case eCMD_SET_I2C_CONFIG:

                        /*the frequency is sent as two ID/value pairs (LSB and MSB)*/
                        if(ParameterMessage.IsThere(Command.ParamMsg.I2C_FREQ, param_msg))
                        {
                            // The frequency is counted once as a pair by param_msg.length * 2 but
                            // is sent as two pairs (LSB and MSB), hence two extra bytes. For
                            // example, one frequency plus one other parameter gives 1 + 2*2 + 2 =
                            // 7.
                            additional_args_count += 2;
                        }

                    // The I2C case falls through on purpose, so both SET commands share the same
                    // header and pair encoding. A break here would send an empty I2C set request.
                    case eCMD_SET_GPIO_CONFIG:

                        //get the configuration byte
                        tx_buf.add((byte) (fixed_args_count + additional_args_count)); //[0] Number of config bytes

                        //get command-specific arguments
                        tx_buf.add((byte) ((mode instanceof Integer) ? (int) mode : Shared.HEADER_MODE_UNKNOWN)); //[1] HID mode

                        // param.Name must be an ePROTOCOL constant name such as the
                        // Command.ParamMsg strings. Its ordinal is the ID sent.
                        for(ParameterMessage param : param_msg)
                        {
                            Shared.ePROTOCOL param_id = Shared.ePROTOCOL.valueOf(param.Name);

                            if(param_id == Shared.ePROTOCOL.ePARAM_I2C_FREQ)
                            {
                                // A null unit uses a coefficient of 1000.0, so the value is taken
                                // as already in kHz. For example, 400 gives 400 * 1000 / 1000 =
                                // 400 kHz. A non-null unit is scaled by the coefficient
                                // GetMetricCoef returns against Hz, and the result is always
                                // divided by 1000.
                                Double metric = (param.Unit == null) ? (1000.0) : Enums.GetMetricCoef((String)param.Unit.Value, Enums.eUnitFrequency.Hz.toString());

                                metric *= Double.valueOf(param.Data.Value.toString());

                                metric = (double) metric / 1000;

                                // Any fractional part is dropped here. Only the low 16 bits
                                // survive the split below, so values above 65535 wrap.
                                int freq = metric.intValue();

                                // For example, freq 400 = 0x0190 is sent as ID(LSB), 0x90,
                                // ID(MSB), 0x01.
                                tx_buf.add((byte)(Shared.ePROTOCOL.eSUB_PARAM_I2C_FREQ_LSB.ordinal()));
                                tx_buf.add((byte)((freq >> 0) & 0xFF)); /*value to set*/
                                tx_buf.add((byte)(Shared.ePROTOCOL.eSUB_PARAM_I2C_FREQ_MSB.ordinal()));
                                tx_buf.add((byte)((freq >> 8) & 0xFF)); /*value to set*/
                            }
                            else
                            {
                                tx_buf.add((byte) param_id.ordinal()); /*parameter ID to set*/

                                // Every parameter other than the frequency must carry an Integer
                                // value, otherwise this cast throws. Only its low 8 bits are sent.
                                tx_buf.add(((Integer) param.Data.Value).byteValue()); /*value to set*/
                            }
                        }

                        break;
                }

                {
                    /*send a message*/

                    String separator = tProtocolElements.get(Shared.ePROTOCOL.eMSG_SEPARATOR.ordinal());

                    es = SendMsg(Shared.GetFormatedMsg(command, new ArrayList<>(tx_buf), separator));

                    if (es != Enums.eStatus.SUCCESS)
                    {
                        JOptionPane.showMessageDialog(null, es.Detail);

                        return es;
                    }

                    /*and receive a message with the result i.e. acknowledged message with some data to follow*/
                    es = ReadMsg();

                    if (es != Enums.eStatus.SUCCESS)
                    {
                        JOptionPane.showMessageDialog(null, es.Detail);

                        return es;
                    }

                    /*parse the result for the status id and if it is not a success return it back as FAILURE*/

                    String[] args = Shared.GetArgsFromFormatedMsg((String) es.GetResult(), separator);

                    /*and handle it:*/

                    int status_id_index = 1;

                    int status_id = Utils.Convert.HexStringToUnsignedInt(args[status_id_index]);

                    /*return a failure in case the USB error has been received*/

                    if (status_id != Shared.ePROTOCOL.eSTATUS_HID_SUCCESS.ordinal())
                    {
                        /*in case of error the returned status is added to the result as "Details"*/
                        es = Enums.eStatus.getTheStatusWithDetails(Enums.eStatus.FAILURE, "Code: " + tProtocolElements.get(status_id));
                    }
                }

                break;
            }

            case eCMD_GET_I2C_CONFIG:
            case eCMD_GET_DLL_VERSION:
            case eCMD_GET_SERVER_VERSION:
            case eCMD_GET_GPIO_CONFIG:
            {
                ArrayList<Byte> tx_buf = new ArrayList<>();

                int fixed_args_count = 1;

                int additional_args_count = param_msg.length;

                switch (command)
                {
                    case eCMD_GET_I2C_CONFIG:

                        /*the frequency is requested as two IDs (LSB and MSB)*/
                        if(ParameterMessage.IsThere(Command.ParamMsg.I2C_FREQ, param_msg))
                        {
                            // Another fall-through. The frequency is requested by two IDs instead
                            // of one, so it adds one byte on top of param_msg.length.
                            additional_args_count++;
                        }

                    case eCMD_GET_DLL_VERSION:
                    case eCMD_GET_SERVER_VERSION:
                    case eCMD_GET_GPIO_CONFIG:

                        //get the configuration byte
                        tx_buf.add((byte) (fixed_args_count + additional_args_count)); //[0] Number of config bytes

                        //get command-specific arguments
                        tx_buf.add((byte) ((mode instanceof Integer) ? (int) mode : Shared.HEADER_MODE_UNKNOWN)); //[1] HID mode

                        for(ParameterMessage param : param_msg)
                        {
                            // For GET only IDs are sent. The server is expected to answer with
                            // values in the same order.
                            Shared.ePROTOCOL param_id = Shared.ePROTOCOL.valueOf(param.Name);

                            if(param_id == Shared.ePROTOCOL.ePARAM_I2C_FREQ)
                            {
                                tx_buf.add((byte)(Shared.ePROTOCOL.eSUB_PARAM_I2C_FREQ_LSB.ordinal()));
                                tx_buf.add((byte)(Shared.ePROTOCOL.eSUB_PARAM_I2C_FREQ_MSB.ordinal()));
                            }
                            else
                            {
                                tx_buf.add((byte) param_id.ordinal()); /*parameter ID to send in for "get"*/
                            }
                        }

                        break;
                }

                {
                    /*send a message*/

                    String separator = tProtocolElements.get(Shared.ePROTOCOL.eMSG_SEPARATOR.ordinal());

                    es = SendMsg(Shared.GetFormatedMsg(command, new ArrayList<>(tx_buf), separator));

                    if (es != Enums.eStatus.SUCCESS)
                    {
                        JOptionPane.showMessageDialog(null, es.Detail);

                        return es;
                    }

                    /*and receive a message with the result i.e. acknowledged message with some data to follow*/
                    es = ReadMsg();

                    if (es != Enums.eStatus.SUCCESS)
                    {
                        JOptionPane.showMessageDialog(null, es.Detail);

                        return es;
                    }

                    /*parse the result for the status id and if it is not a success return it back as FAILURE*/

                    String[] args = Shared.GetArgsFromFormatedMsg((String) es.GetResult(), separator);

                    /*and handle it:*/

                    byte id = Utils.Convert.HexStringToUnsignedByte(args[0]);

                    // The reply's first field echoes a command ID, and the reply is decoded by
                    // that ID rather than by the command that was sent.
                    Shared.ePROTOCOL returned_command_id = Shared.ePROTOCOL.values()[id];

                    switch (returned_command_id)
                    {
                        case eCMD_GET_I2C_CONFIG:
                        case eCMD_GET_GPIO_CONFIG:

                            int arg_offset = 0;
                            int value = 0;

                            int status_id_index = 1;

                            int status_id = Utils.Convert.HexStringToUnsignedInt(args[status_id_index]);

                            /*return a failure in case the USB error has been received*/

                            if (status_id != Shared.ePROTOCOL.eSTATUS_HID_SUCCESS.ordinal())
                            {
                                /*in case of error the returned status is added to the result as "Details"*/
                                es = Enums.eStatus.getTheStatusWithDetails(Enums.eStatus.FAILURE, "Code: " + tProtocolElements.get(status_id));

                                return es;
                            }

                            for (int i = 0; i < param_msg.length; i++)
                            {
                                if (param_msg[i].Name.equals(Command.ParamMsg.I2C_FREQ))
                                {
                                    int value_lsb = Utils.Convert.HexStringToUnsignedInt(args[2 + i]);
                                    int value_msb = Utils.Convert.HexStringToUnsignedInt(args[2 + i + 1]);

                                    // This reverses the split used by SET. For example, LSB "90"
                                    // and MSB "01" give (0x01 << 8) | 0x90 = 400, reported in kHz.
                                    value = (value_msb << 8) | value_lsb;

                                    // A frequency takes two reply fields, so every parameter after
                                    // it is read one field further on.
                                    arg_offset++; /*need to shift the offset because there are two arguments (LSB and MSB) now*/

                                    param_msg[i].Data = new ValueMessage(value & 0xFFFF, null);
                                    param_msg[i].Unit = new ValueMessage(Enums.eUnitFrequency.KHz.toString(), new Object[]{Enums.eUnitFrequency.KHz.toString()});
                                }
                                else
                                {
                                    // Replies are laid out as command ID, status ID, then one
                                    // value field per requested ID, so values start at index 2.
                                    value = Utils.Convert.HexStringToUnsignedByte(args[2 + i + arg_offset]);

                                    param_msg[i].Data = new ValueMessage(value & 0xFF, null);
                                }
                            }

                            break;

                        case eCMD_GET_DLL_VERSION:
                        case eCMD_GET_SERVER_VERSION:

                            // The version string is the field after the command ID. A reply with
                            // no such field yields a single space rather than an empty result.
                            if (args.length > 1)
                            {
                                es.SetResult(args[1]);
                            }
                            else
                            {
                                es.SetResult(" ");
                            }

                            break;
                    }

                }

                break;
            }
        }

        return es;
    }
}
