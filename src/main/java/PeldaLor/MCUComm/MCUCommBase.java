/*
 * Holds a firmware version string and two name-keyed tables of channel objects for one
 * microcontroller: one table for links toward the PC and one for links toward attached devices.
 * Subclasses fill the tables through the protected setters, which refill the existing maps rather
 * than swapping the map objects. Getters return either the live map or a fresh shallow copy,
 * chosen by comparing the flag with Const.REF, and the copy constructor is built on those copies.
 */
package PeldaLor.MCUComm;

import PeldaLor.Common.Const;
import PeldaLor.Common.Utils;
import PeldaLor.DeviceInterface.IMCUToDevice;
import PeldaLor.PCInterface.IMCUToPC;

import java.util.HashMap;
import java.util.Map;

public abstract class MCUCommBase
{
    // -- Protected Data Section --
    protected String tDEFAULT_FW_VER = "N/A";

    /**
     * Field initializers run in textual order, so this reads the default declared just above and
     * every instance starts at "N/A" until a valid version is set.
     */
    protected String tFirmwareVer = this.tDEFAULT_FW_VER;

    protected HashMap<String, IMCUToPC> tPCComms = new HashMap<String, IMCUToPC>();

    protected HashMap<String, IMCUToDevice> tDeviceComms = new HashMap<String, IMCUToDevice>();


    // -- Protected Constructors Section --
    protected MCUCommBase()
    {
    }

    protected MCUCommBase(HashMap<String, IMCUToPC> pc_comms, HashMap<String, IMCUToDevice> device_comms)
    {
        this.tSetPCComms(pc_comms);
        this.tSetDeviceComms(device_comms);
    }

    protected MCUCommBase(String fw_ver, HashMap<String, IMCUToPC> pc_comms, HashMap<String, IMCUToDevice> device_comms)
    {
        this.tSetFirmwareVer(fw_ver);
        this.tSetPCComms(pc_comms);
        this.tSetDeviceComms(device_comms);
    }


    protected MCUCommBase(MCUCommBase mcu_comm)
    {
        // The new object gets its own maps, but the channel objects inside them are the same
        // instances as in mcu_comm, so both objects refer to the same channels.
        this(mcu_comm.getFirmwareVer(), mcu_comm.getPCComms(Const.COPY), mcu_comm.getDeviceComms(Const.COPY));
    }


    // -- Public Methods Section --
    public String getFirmwareVer()
    {
        return this.tFirmwareVer;
    }

    protected void tSetFirmwareVer(String fw_ver)
    {
        // A version that Utils.IsStringValid rejects leaves the current value, either the default
        // or an earlier one, in place.
        if (Utils.IsStringValid(fw_ver) == true)
            this.tFirmwareVer = new String(fw_ver);
    }


    private HashMap<String, IMCUToPC> vGetPCCommsReadonly()
    {
        HashMap<String, IMCUToPC> pc_comms = new HashMap<String, IMCUToPC>();
        for (Map.Entry<String, IMCUToPC> pair: this.tPCComms.entrySet())
            pc_comms.put(pair.getKey(), pair.getValue());

        return pc_comms;
    }

    public HashMap<String, IMCUToPC> getPCComms(int get_copy)
    {
        // Only Const.REF returns the live map; any other flag value returns a new map with the
        // same keys and values, so adding or removing entries on it leaves this object unchanged.
        return (get_copy != Const.REF) ? this.vGetPCCommsReadonly() : this.tPCComms;
    }

    public HashMap<String, IMCUToPC> getPCComms()
    {
        return this.getPCComms(Const.REF);
    }


    protected void tSetPCComms(Map<String, IMCUToPC> pc_comms)
    {
        if (Utils.IsMapValid(pc_comms) == true)
        {
            // Clearing first makes the call a replacement, so keys absent from pc_comms do not
            // survive; a map that Utils.IsMapValid rejects skips the whole block and keeps the
            // previous entries.
            this.tPCComms.clear();
            for (Map.Entry<String, IMCUToPC> pair: pc_comms.entrySet())
                this.tPCComms.put(pair.getKey(), pair.getValue());
        }
    }
    

    private HashMap<String, IMCUToDevice> vGetDeviceCommsReadonly()
    {
        HashMap<String, IMCUToDevice> device_comms = new HashMap<String, IMCUToDevice>();
        for (Map.Entry<String, IMCUToDevice> pair: this.tDeviceComms.entrySet())
            device_comms.put(pair.getKey(), pair.getValue());

        return device_comms;
    }

    public HashMap<String, IMCUToDevice> getDeviceComms(int get_copy)
    {
        return (get_copy != Const.REF) ? this.vGetDeviceCommsReadonly() : this.tDeviceComms;
    }
    
    public HashMap<String, IMCUToDevice> getDeviceComms()
    {
        return this.getDeviceComms(Const.REF);
    }


    protected void tSetDeviceComms(HashMap<String, IMCUToDevice> device_comms)
    {
        if (Utils.IsMapValid(device_comms) == true)
        {
            this.tDeviceComms.clear();
            for (Map.Entry<String, IMCUToDevice> pair: device_comms.entrySet())
                this.tDeviceComms.put(pair.getKey(), pair.getValue());
        }
    }
}
