package PeldaLor.DeviceInterface;

import PeldaLor.Common.Enums;

import java.util.HashMap;

/***
 * SPIBase is an abstract class for the implementation of the SPI interface of a particular MCU.
 */
public abstract class SPIBase implements IMCUToDevice {

    @Override
    public String getInterfaceName() {
        return Enums.eDeviceInterface.SPI.toString();
    }

    /**
     * Left abstract so each MCU's SPI implementation reports its own feature set.
     */
    @Override
    public abstract HashMap<String, Object> getSupportedFeatures();

}
