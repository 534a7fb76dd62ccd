/*
 * Exposes the ITC121212 board's A0, A1 and RESET lines (GPIO port 5, pins 3, 4 and 0) to the
 * pin-control GUI as one device. The constructor builds that single IC_ITC121212 device, whose own
 * constructor prefixes the pin names with the interface name and registers a PinDef for each pin.
 * Reads and writes go through IC_ITC121212Actions, which looks up the board's UART link through
 * myEval on every call. Each successful transfer also stores the state in the matching PinDef.
 */
package fenviRa.devices.ITC121212;

import PeldaLor.Common.Enums;
import PeldaLor.PCInterface.IMCUToPC;

import fenviRa.CommonDefs;
import fenviRa.devices.GUICommonStrings;
import fenviRa.devices.IFPinControl;
import fenviRa.devices.PinDef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Pin control for the ITC121212 board: the A0, A1 (part select) and RESET pins on GPIO port 5 of
 * the VA41620, reached through the board's UART link.
 */
public class ITC121212PinCtrlIF implements IFPinControl {
    /**
     * Used only when a pin is accessed, so the board's MCU link is looked up per call rather than
     * kept here.
     */
    ITC121212Eval myEval = null;
    IFPinControl.DevicePinProperties ITC121212Properties = null;

    Map<String, IFPinControl.IFDeviceDef> IFDevice_Map = null;

    @Override
    public IFPinControl.DevicePinProperties getPinControlProperties(){
        return ITC121212Properties;
    }
    @Override
    public Map<String, IFPinControl.IFDeviceDef> getDeviceMap(){
        return IFDevice_Map;
    }
    @Override
    public IFPinControl.IFDeviceDef getIFDevice(String IFName){
        return IFDevice_Map.get(IFName);
    }

    //pin name suffixes, prefixed with the interface name when the device is created
    public class Pin_Names{
        public String A0_pin = ":A0";
        public String A1_pin = ":A1";
        public String RESET_pin = ":RESET";
    }

    Pin_Names pin_names = new Pin_Names();

    public Pin_Names getPinNames(){
        return pin_names;
    }

    public class IC_ITC121212 extends IFPinControl.IFDeviceDef{
        class IC_ITC121212Actions implements IFDeviceDef.PinAccess {

            IMCUToPC getUART() {
                // Throws ClassCastException if the board's MCU link is not an ITC121212MCUComm;
                // the UART entry is looked up under the ePCInterface.UART name.
                ITC121212MCUComm va41620_comm = ITC121212MCUComm.class.cast(myEval.getBoard().getMCUComm());
                return va41620_comm.getPCComms().get(Enums.ePCInterface.UART.toString());
            }

            //Use enum order as data value, Low = 0, High = 1
            @Override
            public PinDef.Pin_State read_pin_state(String addr) {
                byte[] buf = new byte[1];
                // addr must be a key of command_list, or get returns null and the call throws;
                // port and pin come from that PinDef, and one byte is read into buf.
                Enums.eStatus es = getUART().Read(Enums.eDeviceInterface.GPIO.toString(),null,command_list.get(addr).getPortNumber(),-1, command_list.get(addr).getPinNumber(),
                                1,-1,buf);
                // Any status whose ordinal is at or below FAILURE's counts as failure and gives
                // null, leaving the cached state as it was.
                if(es.ordinal() <= Enums.eStatus.FAILURE.ordinal())
                    return null;
                // Only bit 0 is used as the Pin_State ordinal, so a returned byte 0x03 becomes 1,
                // that is High.
                PinDef.Pin_State ps = PinDef.Pin_State.values()[buf[0]&0x1];
                command_list.get(addr).setState(ps);
                return ps;
            }
            @Override
            public int write_pin_state(String addr, PinDef.Pin_State value) {
                byte[] buf = new byte[1];
                buf[0] = (byte)value.ordinal();
                Enums.eStatus er = getUART().Write(Enums.eDeviceInterface.GPIO.toString(),null,command_list.get(addr).getPortNumber(),-1, command_list.get(addr).getPinNumber(),
                                1,-1,buf);
                // Here anything but exactly SUCCESS counts as failure, and the cached state is
                // then left unchanged.
                if(er != Enums.eStatus.SUCCESS)
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                command_list.get(addr).setState(value);
                return CommonDefs.RETURN_VALUE.NORMAL;
            }
            @Override
            public void regOKActionPerformed() {
            }
            @Override
            public void command_read_all(){
                // A failed read only leaves that pin's cached state unchanged, since the return
                // value is dropped.
                for(String addr: command_list.keySet()){
                    read_pin_state(addr);
                }
            }
        }

        private Map<String,PinDef> command_list = new HashMap<String, PinDef>();

        void addPin(int order, String name, int pin) {
            // Each pin is a public output on port 5 with default Low and allowed states Low and
            // High; pin 3 gets the tooltip text "<name>\n\nGPIO port 5, pin 3\nDefault: Low\n".
            command_list.put(name, new PinDef(this, order, name, PinDef.Pin_State.Low, PinDef.Pin_Type.Output, PinDef.Pin_Group.Public,
                    5, pin, name + "\n\nGPIO port 5, pin " + pin + "\nDefault: Low\n", null,
                    new PinDef.Pin_State[]{PinDef.Pin_State.Low, PinDef.Pin_State.High}));
        }

        public IC_ITC121212(String name){
            super(name);
            // interface_name is set by the super constructor, so A0 becomes that name followed by
            // ":A0"; the shared pin_names fields change in place, and getPinNames returns these
            // prefixed names afterwards.
            pin_names.A0_pin = interface_name + pin_names.A0_pin;
            pin_names.A1_pin = interface_name + pin_names.A1_pin;
            pin_names.RESET_pin = interface_name + pin_names.RESET_pin;
            addPin(1, pin_names.A0_pin, 3);
            addPin(2, pin_names.A1_pin, 4);
            addPin(3, pin_names.RESET_pin, 0);

            pin_def = command_list;
            // Taken from a HashMap key set, so its order need not follow the A0, A1, RESET order;
            // the order numbers given to addPin stay in each PinDef.
            pin_address_list = new ArrayList<String>(command_list.keySet());
            pin_action = new IC_ITC121212Actions();
        }
    }

    public ITC121212PinCtrlIF(ITC121212Eval cEval){
        myEval = cEval;
        ITC121212Properties = new IFPinControl.DevicePinProperties() {{
            setInterfaceType(new String[]{GUICommonStrings.IC_ITC121212});
        }};
        // The same GUICommonStrings.IC_ITC121212 string is the interface type, the map key and the
        // device name, and getIFDevice finds the device only by that string.
        IFDevice_Map = new HashMap<String, IFDeviceDef>(){{
            put(GUICommonStrings.IC_ITC121212, new IC_ITC121212(GUICommonStrings.IC_ITC121212));
        }};
    }
}
