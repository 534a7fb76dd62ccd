/*
 * Exposes the ISL73849's two GPIO pins, an enable output and an alert input, to the pin-control
 * GUI through IFPinControl. The constructor builds one IC_ISL73849 device and stores it in a map
 * under GUICommonStrings.IC_ISL73849, together with properties naming that interface type. The
 * device's constructor prefixes the shared pin names with its interface name and registers a
 * PinDef for each pin. Its action object reads or writes a pin by looking up the port and pin
 * numbers, sending a one-byte GPIO transfer over the board's USB HID link, and caching the
 * resulting state in the PinDef.
 */
package fenviRa.devices.ISL73849;

import PeldaLor.Common.Enums;
import PeldaLor.PCInterface.IMCUToPC;

import fenviRa.CommonDefs;
import fenviRa.devices.GUICommonStrings;
import fenviRa.devices.IFPinControl;
import fenviRa.devices.PinDef;
import fenviRa.devices.PinDef.Pin_State;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * @ISL73849_pin_names.EN_pin, GPIO
 * @ISL73849_pin_names.SAlert_pin, GPIO
 *
 */
public class ISL73849PinCtrlIF implements IFPinControl{

    ISL73849Eval myEval = null;
    DevicePinProperties ISL73849Properties = null;
    Map<String, IFDeviceDef> IFDevice_Map = null;

    public class IC_ISL73849 extends IFDeviceDef
    {
        class IC_ISL73849Actions implements PinAccess
        {

            /**
             * addr must be a key of command_list, meaning a prefixed pin name; any other key makes
             * the lookup return null, and the port-number call then throws.
             */
            @Override
            public Pin_State read_pin_state(String addr) {
                byte[] buf = new byte[1];
                int  len = 1;
                ISL73849MCUComm isl73849_comm = ISL73849MCUComm.class.cast(myEval.getBoard().getMCUComm());
                Enums.eStatus es;
                IMCUToPC aUSBtoPC = null;
                aUSBtoPC = isl73849_comm.getPCComms().get(Enums.ePCInterface.USB_HID.toString());
                es = aUSBtoPC.Read(Enums.eDeviceInterface.GPIO.toString(), 
                    null, 
                    command_list.get(addr).getPortNumber(), 
                    -1, 
                    command_list.get(addr).getPinNumber(),
                    1, 
                    -1, buf);
                // Any status whose ordinal is at or below FAILURE's counts as a failed read and
                // yields null, leaving the cached state unchanged.
                if (es.ordinal() <= Enums.eStatus.FAILURE.ordinal()) return null;

                if(len >= 1)
                {
                    // Only the low two bits index Pin_State, so a returned byte of 0x05 maps to
                    // values()[1]; the value is cached in the PinDef before it is returned.
                    Pin_State ps = Pin_State.values()[buf[0]&0x3];
                    command_list.get(addr).setState(ps);
                    return ps;
                }
                return null;
            }
            
            /**
             * Sends the state's ordinal as the single data byte; only an exact SUCCESS status
             * updates the cached state and returns NORMAL, and any other status returns EXCEPTION
             * with the cache untouched.
             */
            @Override
            public int write_pin_state(String addr, Pin_State value)
            {
                byte[] buf = new byte[1];
                buf[0] = (byte) value.ordinal();
                ISL73849MCUComm isl73849_comm = ISL73849MCUComm.class.cast(myEval.getBoard().getMCUComm());
                Enums.eStatus er;
                IMCUToPC aUSBtoPC = null;
                aUSBtoPC = isl73849_comm.getPCComms().get(Enums.ePCInterface.USB_HID.toString());
                er = aUSBtoPC.Write(Enums.eDeviceInterface.GPIO.toString(), 
                        null, 
                        command_list.get(addr).getPortNumber(), 
                        -1, 
                        command_list.get(addr).getPinNumber(), 
                        1, 
                        -1, buf);
                if (er == Enums.eStatus.SUCCESS) {
                    command_list.get(addr).setState(value);
                    return CommonDefs.RETURN_VALUE.NORMAL;
                } else {
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                }
            }

            @Override
            public void regOKActionPerformed() {
                
            }
            
            /**
             * Refreshes every pin's cached state; the individual read results, failures included,
             * are discarded.
             */
            @Override
            public void command_read_all()
            {
                for (String addr : command_list.keySet()) {
                    read_pin_state(addr);
                }
            }
        }
        
        protected ArrayList<String> addr_list = new ArrayList<>();
        private Map<String, PinDef> command_list = new HashMap<>();

        public IC_ISL73849(String name)
        {
            super(name);

            // pin_names belongs to the outer object and is rewritten in place, so getPinNames
            // returns the prefixed names, and building another device would prefix them again.
            pin_names.EN_pin = interface_name + pin_names.EN_pin;
            pin_names.SAlert_pin = interface_name+pin_names.SAlert_pin;

            command_list.put(pin_names.EN_pin, new PinDef(this, 0, pin_names.EN_pin,Pin_State.Low, PinDef.Pin_Type.Output, PinDef.Pin_Group.Public, 1, 1,
"ISL73849 EN (Name)\n\nGPIO pin: x\n" +
"Description: This pin is the chip enable for ISL73849\n LOW = Chip enabled.\n HIGH = Chip disabled.",
null, new Pin_State[] {Pin_State.Low, Pin_State.High}));

            command_list.put(pin_names.SAlert_pin, new PinDef(this, 1, pin_names.SAlert_pin, Pin_State.Low, PinDef.Pin_Type.Input, PinDef.Pin_Group.Public, 1, 0,
"SALRT pin\n pin: SALRT \n" +
"Description: This pin serves as ALERT signal for PMBUS\n" +
"Pull up this pin to maximum of 5.5V via 10KOhm.\n LOW = Faults asserted.\n HIGH = Faults cleared.",
null, new Pin_State[] {Pin_State.Low, Pin_State.High}));

            // Because command_list is a HashMap, addr_list follows the map's iteration order, not
            // the order in which the pins were added.
            for(String cName:command_list.keySet())
            {
                if(cName.contains(this.interface_name))
                    addr_list.add(cName);
            }
            // These inherited fields are assigned only after both pins are added and the address
            // list is built, so they reference the filled collections.
            pin_def = command_list;
            pin_address_list = addr_list;
            pin_action = new IC_ISL73849Actions();
        }

    }
    
    public class Pin_Names {
        public String EN_pin = ":EN";
        public String SAlert_pin = ":SAlert";
    }
    /**
     * Field initializers run before the constructor body, so pin_names already exists when the
     * constructor creates the device that prefixes it.
     */
    Pin_Names pin_names = new Pin_Names();
    public Pin_Names getPinNames() { return pin_names; }

    
    @Override
    public DevicePinProperties getPinControlProperties() {
        return ISL73849Properties;    
    }

    @Override
    public Map<String, IFDeviceDef> getDeviceMap() {
       return IFDevice_Map;
    }

    @Override
    public IFDeviceDef getIFDevice(String IFName) {
        // Returns null for any name other than GUICommonStrings.IC_ISL73849, the only key put in
        // the map.
        return IFDevice_Map.get(IFName);
    }

    public ISL73849PinCtrlIF(ISL73849Eval cEval){
        myEval = cEval;
        ISL73849Properties = new DevicePinProperties() {
            {
                setInterfaceType(new String[] {GUICommonStrings.IC_ISL73849});
             }
        };
        /*
        public addable interface list
         */
        IFDevice_Map = new HashMap<String, IFDeviceDef>() {
            {
                put(GUICommonStrings.IC_ISL73849, new IC_ISL73849(GUICommonStrings.IC_ISL73849));
            }
        };
    }
}
