/*
 * Describes one switch device with five GPIO output pins, four address lines and an enable, and
 * reads and writes them through the UART channel of the evaluation board's MCU communication
 * object. The constructor builds a device map holding a single IC_Switch under its interface name.
 * IC_Switch fills a name-to-PinDef table, and its actions look pins up there by name, send a
 * one-byte GPIO transfer and cache the resulting state in the PinDef. Pin access works only once
 * the board's MCU comm is an ISL73141DBMSMCUComm with a UART entry, as installed by its
 * setWorkMode.
 */
package fenviRa.devices.ISL73141DBMS;

import PeldaLor.Common.Enums;
import PeldaLor.PCInterface.IMCUToPC;

import fenviRa.CommonDefs;
import fenviRa.devices.GUICommonStrings;
import fenviRa.devices.IFPinControl;
import fenviRa.devices.PinDef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ISL73141DBMSPinCtrlIF implements IFPinControl {
    ISL73141DBMSEval myEval = null;
    IFPinControl.DevicePinProperties ISL73141DBMSProperties = null;

    //Device <----> Pin Assignments

    Map<String, IFPinControl.IFDeviceDef> IFDevice_Map = null;

    @Override
    public IFPinControl.DevicePinProperties getPinControlProperties(){
        return ISL73141DBMSProperties;
    }
    @Override
    public Map<String, IFPinControl.IFDeviceDef> getDeviceMap(){
        return IFDevice_Map;
    }
    @Override
    public IFPinControl.IFDeviceDef getIFDevice(String IFName){
        return IFDevice_Map.get(IFName);
    }


    //pin name suffixes, prefixed with the interface name when the switch is created
    public class Pin_Names{
        public String mux_A0 = ":MUX A0";
        public String mux_A1 = ":MUX A1";
        public String mux_A2 = ":MUX A2";
        public String mux_A3 = ":MUX A3";
        public String mux_en = ":MUX Enbar";
    }

    /**
     * Shared by the outer instance and changed in place by the IC_Switch constructor, so
     * afterwards getPinNames returns the full prefixed names that key command_list.
     */
    Pin_Names pin_names = new Pin_Names();

    public Pin_Names getPinNames(){
        return pin_names;
    }

    public class IC_Switch extends IFPinControl.IFDeviceDef{
        class IC_SwitchActions implements IFDeviceDef.PinAccess {

            //Pin access goes through the GPIO interface of the board's UART link
            @Override
            public PinDef.Pin_State read_pin_state(String addr) {
                //Use enum order as data value, Low = 0, High = 1

                byte[] buf = new byte[1];
                int len = 1;
                // The cast throws ClassCastException if the board carries a different MCU comm
                // type; addr must be a key of command_list, or the lookups below throw
                // NullPointerException.
                ISL73141DBMSMCUComm va41620_comm  = ISL73141DBMSMCUComm.class.cast(myEval.getBoard().getMCUComm());
                Enums.eStatus es = va41620_comm.getPCComms().get(Enums.ePCInterface.UART.toString())
                        .Read(Enums.eDeviceInterface.GPIO.toString(),null,command_list.get(addr).getPortNumber(),-1, command_list.get(addr).getPinNumber(),
                                1,-1,buf);
                // Relies on eStatus declaration order: FAILURE and every constant before it count
                // as failure, and null is returned without touching the cached state.
                if(es.ordinal() <= Enums.eStatus.FAILURE.ordinal() || len < 1)
                {
                    return null;

                }
                else
                {
                    // Only bit 0 is used as the enum index; for example, a returned byte 0x03
                    // gives index 1, High, and 0x02 gives 0, Low.
                    PinDef.Pin_State ps = PinDef.Pin_State.values()[buf[0]&0x1];
                    command_list.get(addr).setState(ps);
                    return ps;
                }
            }
            @Override
            public int write_pin_state(String addr, PinDef.Pin_State value) {

                //Use enum order as data value, Low = 0, High = 1
                byte[] buf = new byte[1];
                // Low is sent as 0 and High as 1, matching the decoding in read_pin_state.
                buf[0] = (byte)value.ordinal();
                ISL73141DBMSMCUComm va41620_comm  = ISL73141DBMSMCUComm.class.cast(myEval.getBoard().getMCUComm());
                Enums.eStatus er = va41620_comm.getPCComms().get(Enums.ePCInterface.UART.toString())
                        .Write(Enums.eDeviceInterface.GPIO.toString(),null,command_list.get(addr).getPortNumber(),-1, command_list.get(addr).getPinNumber(),
                                1,-1,buf);
                // Unlike reads, only SUCCESS is accepted, and the cached state changes only after
                // a successful write, so a failed write leaves the old value.
                if(er == Enums.eStatus.SUCCESS)
                {
                    command_list.get(addr).setState(value);
                }
                else
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                return CommonDefs.RETURN_VALUE.NORMAL;
            }
            @Override
            public void regOKActionPerformed() {

            }
            @Override
            public void command_read_all(){
                // Return values are ignored; each successful read refreshes that pin's cached
                // state, and a failed one leaves it as it was.
                for(String addr: command_list.keySet()){
                    read_pin_state(addr); //by default read all pins
                }
            }
        }


        /**
         * Filled with the pin names in the constructor, in HashMap iteration order, and exposed as
         * pin_address_list.
         */
        protected ArrayList<String> addr_list = new ArrayList<String>();

        /**
         * Maps each full pin name to its PinDef; both actions look pins up here, so only these
         * five names are valid addresses.
         */
        private Map<String,PinDef> command_list = new HashMap<String, PinDef>();

        public IC_Switch(String name){
            super(name);

            //update device pin list
            //PinDef(device, index, name, state, type, group, x, y, description, label, settings)

            ISL73141DBMSPinCtrlIF.this.pin_names.mux_A0 = interface_name + ISL73141DBMSPinCtrlIF.this.pin_names.mux_A0;
            // These assignments prefix the names in place on the outer pin_names, so every
            // IC_Switch constructed adds interface_name again; the outer constructor builds only
            // one.
            ISL73141DBMSPinCtrlIF.this.pin_names.mux_A1 = interface_name + ISL73141DBMSPinCtrlIF.this.pin_names.mux_A1;
            ISL73141DBMSPinCtrlIF.this.pin_names.mux_A2 = interface_name + ISL73141DBMSPinCtrlIF.this.pin_names.mux_A2;
            ISL73141DBMSPinCtrlIF.this.pin_names.mux_A3 = interface_name + ISL73141DBMSPinCtrlIF.this.pin_names.mux_A3;
            ISL73141DBMSPinCtrlIF.this.pin_names.mux_en = interface_name + ISL73141DBMSPinCtrlIF.this.pin_names.mux_en;

            int idx = 0;
            // Following the argument order above, the four address pins get indices 4 down to 1
            // (A0 to A3), all start Low, and sit at x 5 with y 10 to 13; the enable pin gets index
            // 5, starts High and sits at y 15.
            command_list.put(ISL73141DBMSPinCtrlIF.this.pin_names.mux_A0,new PinDef(this, 4, ISL73141DBMSPinCtrlIF.this.pin_names.mux_A0, PinDef.Pin_State.Low, PinDef.Pin_Type.Output, PinDef.Pin_Group.Public,
                    5, 10,
                    ISL73141DBMSPinCtrlIF.this.pin_names.mux_A0 + "\n\nGPIO pin: x\nDescription: Pin description here\nDefault: default state here\n",
                    null,
                    new PinDef.Pin_State[]{PinDef.Pin_State.Low, PinDef.Pin_State.High}
            ));

            command_list.put(ISL73141DBMSPinCtrlIF.this.pin_names.mux_A1,new PinDef(this, 3, ISL73141DBMSPinCtrlIF.this.pin_names.mux_A1, PinDef.Pin_State.Low, PinDef.Pin_Type.Output, PinDef.Pin_Group.Public,
                    5, 11,
                    ISL73141DBMSPinCtrlIF.this.pin_names.mux_A1+ "\n\nGPIO pin: x\nDescription: Pin description here\nDefault: default state here\n",
                    null,
                    new PinDef.Pin_State[]{PinDef.Pin_State.Low, PinDef.Pin_State.High}
            ));

            command_list.put(ISL73141DBMSPinCtrlIF.this.pin_names.mux_A2,new PinDef(this, 2, ISL73141DBMSPinCtrlIF.this.pin_names.mux_A2, PinDef.Pin_State.Low, PinDef.Pin_Type.Output, PinDef.Pin_Group.Public,
                    5, 12,
                    ISL73141DBMSPinCtrlIF.this.pin_names.mux_A2 + "\n\nGPIO pin: x\nDescription: Pin description here\nDefault: default state here\n",
                    null,
                    new PinDef.Pin_State[]{PinDef.Pin_State.Low, PinDef.Pin_State.High}
            ));

            command_list.put(ISL73141DBMSPinCtrlIF.this.pin_names.mux_A3,new PinDef(this, 1, ISL73141DBMSPinCtrlIF.this.pin_names.mux_A3, PinDef.Pin_State.Low, PinDef.Pin_Type.Output, PinDef.Pin_Group.Public,
                    5, 13,
                    ISL73141DBMSPinCtrlIF.this.pin_names.mux_A3 + "\n\nGPIO pin: x\nDescription: Pin description here\nDefault: default state here\n",
                    null,
                    new PinDef.Pin_State[]{PinDef.Pin_State.Low, PinDef.Pin_State.High}
            ));

            command_list.put(ISL73141DBMSPinCtrlIF.this.pin_names.mux_en,new PinDef(this, 5,ISL73141DBMSPinCtrlIF.this.pin_names.mux_en, PinDef.Pin_State.High, PinDef.Pin_Type.Output, PinDef.Pin_Group.Public,
                    5, 15,
                    ISL73141DBMSPinCtrlIF.this.pin_names.mux_en + " \n\nGPIO pin: x\nDescription: Pin description here\nDefault: default state here\n",
                    null,
                    new PinDef.Pin_State[]{PinDef.Pin_State.Low, PinDef.Pin_State.High}
            ));

            // Every name was prefixed with interface_name above, so all five entries pass this
            // filter.
            for(String cName : command_list.keySet())
            {
                if(cName.contains(interface_name))
                    addr_list.add(cName);
            }
            // command_list is assigned, not copied, so states cached by the actions also show
            // through pin_def.
            pin_def = command_list;
            pin_address_list = addr_list;
            pin_action = new IC_SwitchActions();

        }
    }

    public ISL73141DBMSPinCtrlIF(ISL73141DBMSEval cEval){
        myEval = cEval;

        // The double-brace initializer makes an anonymous subclass that declares the single
        // interface type this control supports.
        ISL73141DBMSProperties = new IFPinControl.DevicePinProperties() {
            {
                setInterfaceType(new String[]{GUICommonStrings.ISL73141DBMSSwitch});
            }
        };

        // One device, keyed by the same string passed as its name, so getIFDevice finds it under
        // GUICommonStrings.ISL73141DBMSSwitch and returns null for any other name.
        IFDevice_Map = new HashMap<String, IFDeviceDef>(){
            {
                put(GUICommonStrings.ISL73141DBMSSwitch, new IC_Switch(GUICommonStrings.ISL73141DBMSSwitch));
            }};

    }

}
