/*
 * Concrete port and pin types for the seven-port GPIO block, adding per-port tables of pin state
 * names and pin config names.
 */
package PeldaLor.MCUComm.Vorago.VA416x0;

import PeldaLor.MCUComm.PortBase;

import java.util.ArrayList;
import java.util.HashMap;

public class VA41620_Port extends PortBase
{
    // -- Public Data Section --
    public static class VA41620_Pin extends PortBase.PinBase
    {
        // -- Protected Constructors Section --
        protected VA41620_Pin(int num, int state, boolean is_reserved)
        {
            super(num, state, is_reserved);
        }
    }


    // -- Protected Constructors Section --
    protected VA41620_Port(int port_num, ArrayList<PortBase.PinBase> pins, boolean is_reserved)
    {
        super(port_num, pins, is_reserved);
    }


    // -- Public Methods Section --
    public HashMap<String, Integer> GetSupportedPinStates()
    {
        // A new map is built on each call, so callers may change it freely; Low maps to 0 and High
        // to 1, the same pairs as the HID dongle GPIO state table.
        return new HashMap<String, Integer>() {{
            put("Low", 0);
            put("High", 1);
        }};
    }


    public HashMap<String, Integer> GetSupportedPinConfigs()
    {
        return new HashMap<String, Integer>() {{

        }};
    }


    // -- Override(s) --
    @Override
    public int getTotalPinNum()
    {
        return tPins.size();
    }
}
