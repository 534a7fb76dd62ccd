/*
 * Contract that the GPIO, I2C and SPI base classes implement: an interface name plus a feature
 * map.
 */
package PeldaLor.DeviceInterface;

import java.util.HashMap;

public interface IMCUToDevice {
    String getInterfaceName();
    HashMap<String, Object> getSupportedFeatures();
}
