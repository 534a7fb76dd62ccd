/*
 * Sets up a microcontroller link with a UART channel toward the PC and GPIO and I2C channels
 * toward devices, keyed by interface enum names; the firmware version keeps its default because
 * none is passed.
 */
package PeldaLor.MCUComm.Vorago.VA416x0;

import PeldaLor.Common.Enums;
import PeldaLor.DeviceInterface.IMCUToDevice;
import PeldaLor.MCUComm.MCUCommBase;
import PeldaLor.PCInterface.IMCUToPC;

import java.util.HashMap;

public class VA41620MCUComm extends MCUCommBase
{
    // -- Public Constructors Section --
    public VA41620MCUComm()
    {
        this.tSetPCComms(new HashMap<String, IMCUToPC>(){{
            put(Enums.ePCInterface.UART.toString(), new VA41620_UART());
        }});


        this.tSetDeviceComms(new HashMap<String, IMCUToDevice>(){{
            put(Enums.eDeviceInterface.GPIO.toString(), new VA41620_GPIO());
            put(Enums.eDeviceInterface.I2C.toString(), new VA41620_I2C());
        }});
    }
}
