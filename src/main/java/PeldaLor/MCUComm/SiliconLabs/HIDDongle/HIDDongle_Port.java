/*
 * Concrete port and pin types for the HID dongle: pins are built from only a number and a reserved
 * flag, so their state starts at -1, and the pin count is the length of the stored list.
 */
package PeldaLor.MCUComm.SiliconLabs.HIDDongle;

import PeldaLor.MCUComm.PortBase;

import java.util.ArrayList;

public class HIDDongle_Port extends PortBase
{
    public static class HIDDongle_Pin extends PortBase.PinBase
    {
        // -- Protected Constructors Section --
        protected HIDDongle_Pin(int num, boolean is_reserved)
        {
            super(num, is_reserved);
        }
    }


    // -- Protected Constructors Section --
    protected HIDDongle_Port(int port_num, ArrayList<PortBase.PinBase> pins, boolean is_reserved)
    {
        super(port_num, pins, is_reserved);
    }


    // -- Override(s) --
    @Override
    public int getTotalPinNum()
    {
        return tPins.size();
    }
}
