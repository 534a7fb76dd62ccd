/*
 * Describes a GPIO block of seven unreserved ports that reports no supported features.
 */
package PeldaLor.MCUComm.Vorago.VA416x0;

import PeldaLor.DeviceInterface.GPIOBase;
import PeldaLor.MCUComm.PortBase;

import java.util.ArrayList;
import java.util.HashMap;

public class VA41620_GPIO extends GPIOBase
{
    // -- Private Data Section --
    private static final int vTOTAL_PORT_NUM = 7;
    

    // -- Public Constructors Section --
    public VA41620_GPIO()
    {
        super(vGetAllPorts());
    }


    // -- Private Methods Section --
    private static ArrayList<PortBase> vGetAllPorts()
    {
        ArrayList<PortBase> ports = new ArrayList<PortBase>();
        // Ports 0 to 5 get 16 pins and the last port, number 6 (vTOTAL_PORT_NUM - 1), gets 8, for
        // 104 pins in total.
        for (int port = 0; port < vTOTAL_PORT_NUM; port += 1)
        {
            ArrayList<PortBase.PinBase> pins = new ArrayList<PortBase.PinBase>();
            // The last port has only 8 pins
            int total_pin_num = (port < (vTOTAL_PORT_NUM - 1)) ? 16 : 8;
            // The initial state passed is PortBase.NUM_NA (-1), matching the default of the
            // two-argument PinBase constructor.
            for (int pin = 0; pin < total_pin_num; pin += 1)
                pins.add(new VA41620_Port.VA41620_Pin(pin, PortBase.NUM_NA, false));

            // No port or pin is reserved, so every pin state can be changed and every port's pin
            // list can be replaced.
            ports.add(new VA41620_Port(port, pins, false));
        }

        return ports;
    }


    // -- Override(s) --
    @Override
    public int getTotalPortNum()
    {
        return vTOTAL_PORT_NUM;
    }


    @Override
    public HashMap<String, Object> getSupportedFeatures()
    {
        return new HashMap<String, Object>();
    }
}
