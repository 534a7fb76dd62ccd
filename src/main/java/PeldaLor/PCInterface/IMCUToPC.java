/*
 * Declares what a PC-side interface implementation must offer. It reports connection and busy
 * state, connects, disconnects and exchanges configuration as ParameterMessage arrays, and lists
 * its supported configurations, commands and parameters. Read, Write and Command report their
 * outcome as an Enums.eStatus value.
 */
package PeldaLor.PCInterface;

import PeldaLor.Common.Enums;
import PeldaLor.Message.ParameterMessage;

import java.util.ArrayList;
import java.util.HashMap;

public interface IMCUToPC
{
    // Properties:
    boolean                     IsConnected();
    boolean                     IsBusy();
    HashMap<String, Object>     getOptions();
    String                      getInterfaceName();


    // Connect or Disconnect Operations:
    Enums.eStatus               Connect();
    /**
     * These overloads take a ParameterMessage array, whose entries can be looked up and filled
     * through ParameterMessage.GetParamDetail and SetParamDetail.
     */
    Enums.eStatus               Connect(             ParameterMessage[] param_msgs);
    Enums.eStatus               Disconnect();
    Enums.eStatus               Disconnect(             ParameterMessage[] param_msgs);
    Enums.eStatus               SetConfig(           ParameterMessage[] param_msgs);
    Enums.eStatus               GetConfig(           ParameterMessage[] param_msgs);
    ParameterMessage[]          GetSupportedConfigs();
    ArrayList<String>           GetSupportedCommands();
    ParameterMessage[]          GetSupportedParamMsgs();


    // Access Functions:
    Enums.eStatus       Read(      String param_name, Object value,      int address, int offset, int length, int index, int flags, byte[] buffer);
    Enums.eStatus       Write(     String param_name, Object value,      int address, int offset, int length, int index, int flags, byte[] buffer);
    Enums.eStatus       Command(   String command_name,                        Object value,       ParameterMessage[] param_msgs, ArrayList<Byte> data);
}
