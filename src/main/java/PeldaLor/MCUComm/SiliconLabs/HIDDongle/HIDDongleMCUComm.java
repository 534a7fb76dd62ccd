/*
 * Sets up a microcontroller link with one USB HID channel toward the PC, built from the server app
 * folder path, and GPIO and I2C channels toward devices, all keyed by interface enum names.
 */
package PeldaLor.MCUComm.SiliconLabs.HIDDongle;

import PeldaLor.Common.Enums;
import PeldaLor.DeviceInterface.IMCUToDevice;
import PeldaLor.MCUComm.MCUCommBase;
import PeldaLor.PCInterface.IMCUToPC;

import java.util.HashMap;

public class HIDDongleMCUComm extends MCUCommBase
{
    // -- Public Constructors Section --
    public HIDDongleMCUComm(String path_to_server_app_folder)
    {
        this.tSetPCComms(new HashMap<String, IMCUToPC>(){{
            put(Enums.ePCInterface.USB_HID.toString(), new HIDDongle_USBHID(path_to_server_app_folder));
        }});

        this.tSetDeviceComms(new HashMap<String, IMCUToDevice>(){{
            put(Enums.eDeviceInterface.GPIO.toString(), new HIDDongle_GPIO());
            put(Enums.eDeviceInterface.I2C.toString(), new HIDDongle_I2C());
        }});
    }


    /**
     * Leaves both channel tables empty and the firmware version at its default.
     */
    public HIDDongleMCUComm()
    {
        // Do nothing
    }
}
