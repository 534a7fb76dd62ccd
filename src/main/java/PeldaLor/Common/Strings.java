/*
 * Holds the fixed text constants the program passes around, grouped into nested classes for
 * capture options, parameter message names, commands and pin states. Each group exposes its
 * constants as a new array or list in one fixed order, and GetID maps a string back to its
 * position in that order, so that position serves as a numeric ID. A separate helper joins a list
 * of characters into one string.
 */
package PeldaLor.Common;

import java.util.ArrayList;
import java.util.Arrays;

public class Strings
{
    // Static Strings
    public static final String NA = "N/A";
    public static final String NONE = "None";
    public static final String NOTA = "None of the above";
    public static final String ACK = "ACK";

    ////////////////////// Options //////////////////////////////////////
    public static class Option
    {
        public static final String Command_Single = "SingleCapture";
        public static final String Command_Continuous = "ContinuousCapture";

        /**
         * The order here defines the IDs returned by GetID: SingleCapture is 0 and
         * ContinuousCapture is 1, so inserting or reordering entries changes every later ID.
         */
        public static String[] AsArray()
        {
            return new String[] {Command_Single, Command_Continuous};
        }

        public static ArrayList<String> AsList()
        {
            // Builds a fresh ArrayList on each call, so callers may add to or remove from the
            // result without affecting later calls.
            return new ArrayList<>(Arrays.asList(AsArray()));
        }

        public static int GetID(String param_msg)
        {
            // Matching uses equals, so it is exact and case-sensitive; any string not in the list,
            // including null, gives -1.
            return AsList().indexOf(param_msg);
        }
    }
    ////////////////////// -------------------- //////////////////////////////////////
    
    ////////////////////// Param Msg //////////////////////////////////////
    public static class ParamMsg
    {
        public static final String Error = "Error";
        public static final String UART_ComPort = "COM Port";
        public static final String UART_BaudRate = "BaudRate";
        public static final String Command_SampleRate = "SampleRate";
        public static final String Command_CaptureSize = "CaptureSize";
        public static final String Command_SampleWidthInBits = "SampleWidthInBits";
        public static final String Command_SampleSize = "SampleSize";
        public static final String Command_BinFile = "BinFile";
        public static final String Command_ApplicationID = "ApplicationID";
        
        public static String[] AsArray()
        {
            // The array position is the ID: Error is 0, COM Port is 1 and ApplicationID is 8, so
            // GetID("BaudRate") gives 2.
            return new String[] {Error,
                                        UART_ComPort,
                                        UART_BaudRate,
                                        Command_SampleRate,
                                        Command_CaptureSize,
                                        Command_SampleWidthInBits,
                                        Command_SampleSize,
                                        Command_BinFile,
                                        Command_ApplicationID};
        }

        public static ArrayList<String> AsList()
        {
            return new ArrayList<>(Arrays.asList(AsArray()));
        }

        public static int GetID(String param_msg)
        {
            // Rebuilds the list on every lookup and searches it in order; unknown or differently
            // cased text gives -1.
            return AsList().indexOf(param_msg);
        }
    }
    ////////////////////// -------------------- //////////////////////////////////////

    ////////////////////////// Commands //////////////////////////////////////
    public static class Command
    {
        public static final String Start_Capture = "StartCapture";
        public static final String Stop_Capture = "StopCapture";
        public static final String Get_Samples = "GetSamples";
        public static final String Get_FW_Ver = "GetFWVersion";
        public static final String Update_Firmware = "UpdateFirmware";

        public static String[] AsArray()
        {
            // Command IDs follow this order, from StartCapture at 0 to UpdateFirmware at 4, so
            // GetID("GetSamples") gives 2.
            return new String[] {Start_Capture,
                                        Stop_Capture,
                                        Get_Samples,
                                        Get_FW_Ver,
                                        Update_Firmware};
        }

        public static ArrayList<String> AsList()
        {
            return new ArrayList<>(Arrays.asList(AsArray()));
        }

        public static int GetID(String param_msg)
        {
            return AsList().indexOf(param_msg);
        }
    }
    ///////////////////////// -------------------- //////////////////////////////////////

    ////////////////////////// Pin State //////////////////////////////////////
    public static class PinState
    {
        public static final String Low = "Low";
        public static final String High = "High";
        public static final String Unknown = "Unknown";

        public static String[] AsArray()
        {
            // Under GetID, Low is 0, High is 1 and Unknown is 2.
            return new String[] {Low,
                                        High,
                                        Unknown};
        }

        public static ArrayList<String> AsList()
        {
            return new ArrayList<>(Arrays.asList(AsArray()));
        }

        public static int GetID(String param_msg)
        {
            return AsList().indexOf(param_msg);
        }
    }
    ///////////////////////// -------------------- //////////////////////////////////////

    public static String CharacterListToString(ArrayList<Character> chars)
    {
        // An empty list gives an empty string; a null list throws NullPointerException when the
        // loop starts.
        StringBuilder sb = new StringBuilder();
        for (Character ch : chars) 
        {
            // A Character argument selects StringBuilder.append(Object), so a null element appends
            // the text null.
            sb.append(ch);
        }
        return sb.toString();
    }
}
