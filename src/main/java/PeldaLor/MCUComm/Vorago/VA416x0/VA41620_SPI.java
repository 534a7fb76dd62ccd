/*
 * An SPI channel type that declares no supported features and returns a new empty map on each
 * call.
 */
package PeldaLor.MCUComm.Vorago.VA416x0;

import PeldaLor.DeviceInterface.SPIBase;

import java.util.HashMap;

public class VA41620_SPI extends SPIBase
{
    // -- Public Constructors Section --
    public VA41620_SPI()
    {
        // Do nothing
    }


    // -- Override(s) --
    @Override
    public HashMap<String, Object> getSupportedFeatures()
    {
        return new HashMap<String, Object>();
    }
}
