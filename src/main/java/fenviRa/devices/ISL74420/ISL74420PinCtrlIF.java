/*
 * Defines the ISL74420's controllable pins, READY and OUTEN, as one device definition, and turns
 * their reads and writes into single-bit GPIO transfers on the board's USB-HID link, through
 * whatever object setSimMode installed there. The constructor builds a map with one IC_ISL74420
 * entry keyed by GUICommonStrings.IC_ISL74420. That entry's constructor rewrites the shared pin
 * names with its interface-name prefix, and those full names key both its pin map and the READY
 * lookup in ISL74420MCUComm.InitBoard. OUTEN levels are inverted at the wire on both read and
 * write.
 */
package fenviRa.devices.ISL74420;

import PeldaLor.Common.Enums;
import PeldaLor.PCInterface.IMCUToPC;

import fenviRa.CommonDefs;
import fenviRa.devices.GUICommonStrings;
import fenviRa.devices.IFPinControl;
import fenviRa.devices.PinDef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ISL74420PinCtrlIF implements IFPinControl {

    ISL74420Eval myEval = null;

    IFPinControl.DevicePinProperties ISL74420Properties = null;
    Map<String, IFPinControl.IFDeviceDef> IFDevice_Map = null;

    /**
     * Suffixes that IC_ISL74420's constructor turns into full pin keys; the instance is shared, so
     * building a second IC_ISL74420 would prefix them again.
     */
    public class Pin_Names {
        public String READY_pin = ":READY";
        public String OUTEN_pin = ":OUTEN";
    }

    Pin_Names pin_names = new Pin_Names();

    public Pin_Names getPinNames() {
        return pin_names;
    }

    public class IC_ISL74420 extends IFPinControl.IFDeviceDef {

        class IC_ISL74420Actions implements IFDeviceDef.PinAccess {

            /**
             * Returns null if the GPIO read fails; addr must be a key of command_list, and the
             * board's MCU comm must be an ISL74420MCUComm or the cast throws ClassCastException.
             */
            @Override
            public PinDef.Pin_State read_pin_state(String addr) {
                byte[] buf = new byte[1];

                ISL74420MCUComm isl74420_comm = ISL74420MCUComm.class.cast(myEval.getBoard().getMCUComm());
                Enums.eStatus es = isl74420_comm.getPCComms().get(Enums.ePCInterface.USB_HID.toString()).Read(Enums.eDeviceInterface.GPIO.toString(), null,
                        command_list.get(addr).getPortNumber(), -1, command_list.get(addr).getPinNumber(), 1, -1, buf);
                int len = 1;
                if (es.ordinal() <= Enums.eStatus.FAILURE.ordinal() || len < 1) {
                    return null;
                }
                // (buf+1)&1 maps a wire 0 to 1 and a wire 1 to 0, keeping only bit 0.
                if (addr.equals(pin_names.OUTEN_pin)) {
                    // reverse logic on pin_names.OUTEN_pin
                    buf[0] = (byte) (((buf[0] + 1) & 0x1) & 0xFF);
                }
                // Bit 0 selects the first declared Pin_State and bit 1 the second; the result is
                // also cached in the pin's PinDef.
                PinDef.Pin_State ps = PinDef.Pin_State.values()[(buf[0] & 0x1)];
                command_list.get(addr).setState(ps);
                return ps;
            }

            @Override
            public int write_pin_state(String addr, PinDef.Pin_State value) {
                byte[] buf = new byte[1];

                // The state's ordinal is sent as the pin level, inverted for OUTEN as on read.
                buf[0] = (byte) value.ordinal();
                if (addr.equals(pin_names.OUTEN_pin)) {
                    // reverse logic on pin_names.OUTEN_pin
                    buf[0] = (byte) (((buf[0] + 1) & 0x1) & 0xFF);
                }

                ISL74420MCUComm isl74420_comm = ISL74420MCUComm.class.cast(myEval.getBoard().getMCUComm());
                Enums.eStatus er = isl74420_comm.getPCComms().get(Enums.ePCInterface.USB_HID.toString()).Write(Enums.eDeviceInterface.GPIO.toString(), null,
                        command_list.get(addr).getPortNumber(), -1, command_list.get(addr).getPinNumber(), 1, -1, buf);

                // The cached state changes only after a successful write and holds the logical
                // value, not the inverted wire level.
                if (er == Enums.eStatus.SUCCESS) {
                    command_list.get(addr).setState(value);

                    return (CommonDefs.RETURN_VALUE.NORMAL);
                } else {
                    return (CommonDefs.RETURN_VALUE.EXCEPTION);
                }
            }

            @Override
            public void regOKActionPerformed() {
            }

            /**
             * Refreshes every pin's cached state; a failed read returns null here and leaves that
             * pin's cache as it was.
             */
            @Override
            public void command_read_all() {
                for (String addr : command_list.keySet()) {
                    read_pin_state(addr);
                }
            }
        }
        protected ArrayList<String> addr_list = new ArrayList<String>();
        private Map<String, PinDef> command_list = new HashMap<String, PinDef>();

        /**
         * Both pins get keys of the form interface_name + ":READY" and interface_name + ":OUTEN".
         * addr_list then takes every key containing the interface name, which is both, and the
         * inherited pin_def, pin_address_list and pin_action fields are pointed at these tables.
         */
        public IC_ISL74420(String name) {
            super(name);
            pin_names.READY_pin = interface_name + pin_names.READY_pin;
            pin_names.OUTEN_pin = interface_name + pin_names.OUTEN_pin;

            command_list.put(pin_names.READY_pin, new PinDef(this, 1, pin_names.READY_pin, PinDef.Pin_State.Low, PinDef.Pin_Type.Input, PinDef.Pin_Group.Public, 1, 0,
                    "ISL74420 READY (Name)\n\n pin: x\nDescription: Open-drain output to indicate if the part is ready to enable the CLKOUTx pins\n"
                    + "READY pin goes high automatically if part boots up successfully.\n\n LOW = Part is not ready.\n HIGH = Part is ready.", null, new PinDef.Pin_State[]{PinDef.Pin_State.Low, PinDef.Pin_State.High}));

            command_list.put(pin_names.OUTEN_pin, new PinDef(this, 0, pin_names.OUTEN_pin, PinDef.Pin_State.Low, PinDef.Pin_Type.Output, PinDef.Pin_Group.Public, 1, 1,
                    "ISL74420 OUTEN (Name)\n\npin: x\nDescription: Logic level input to enable the CLKOUTx pins\n"
                    + "NOTE: if OUTEN pin is directly connected to READY pin on eval board, MCU should NOTE drive OUTEN to HIGH.\n"
                    + "       BUT MCU may still choose to force OUTEN to LOW.\n\n LOW = Disable the CLOKOUTx pins.\n HIGH = Enable the CLOKOUTx pins.", null, new PinDef.Pin_State[]{PinDef.Pin_State.Low, PinDef.Pin_State.High}));

            for (String cName : command_list.keySet()) {
                if (cName.contains(interface_name)) {
                    addr_list.add(cName);
                }
            }

            pin_def = command_list;
            pin_address_list = addr_list;
            pin_action = new IC_ISL74420Actions();
        }
    }

    // ISL74420PinCtrlIF ////
    @Override
    public IFPinControl.DevicePinProperties getPinControlProperties() {
        return ISL74420Properties;
    }

    @Override
    public Map<String, IFDeviceDef> getDeviceMap() {
        return IFDevice_Map;
    }

    @Override
    public IFDeviceDef getIFDevice(String IFName) {
        // Returns null for any name other than GUICommonStrings.IC_ISL74420.
        return IFDevice_Map.get(IFName);
    }

    public ISL74420PinCtrlIF(ISL74420Eval cEval) {
        myEval = cEval;
        ISL74420Properties = new IFPinControl.DevicePinProperties() {
            {
                setInterfaceType(new String[]{GUICommonStrings.IC_ISL74420});
            }
        };

        //------DeviceMaps------------------------------//
        IFDevice_Map = new HashMap<String, IFDeviceDef>() {
            {
                put(GUICommonStrings.IC_ISL74420, new IC_ISL74420(GUICommonStrings.IC_ISL74420));
            }
        };
    }
}
