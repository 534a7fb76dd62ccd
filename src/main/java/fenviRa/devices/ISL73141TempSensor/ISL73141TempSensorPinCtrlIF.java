/*
 * Defines the sensor board's pin table and routes pin reads and writes over the board's UART link
 * as GPIO transactions. The constructor builds one IC_Switch and registers it in a device map
 * under the switch interface name. IC_Switch prefixes each pin name with that interface name,
 * stores each pin as a PinDef keyed by the full name, and installs IC_SwitchActions as its
 * pin-access handler. The actions look up the UART entry that the MCU comm object's setWorkMode
 * registers, so that call must succeed before any pin access. Successful reads and writes are
 * cached in each PinDef's state.
 */
package fenviRa.devices.ISL73141TempSensor;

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
 * @summary This defines the pin access interface for ISL73141TempSensor device.
 */
public class ISL73141TempSensorPinCtrlIF implements IFPinControl {

    /**
     * Pin names are listed as below
     */
    public class Pin_Names {

        /**
         * These hold suffixes only; the IC_Switch constructor rewrites them in place to full
         * names, so for interface name "X" this becomes "X:conf_pin0".
         */
        public String conf_mode_pin0 = ":conf_pin0";
        public String conf_mode_pin1 = ":conf_pin1";
        public String temp_volt_pin0 = ":temp_volt_pin0";
        public String temp_volt_pin1 = ":temp_volt_pin1";
        public String temp_volt_pin2 = ":temp_volt_pin2";
        public String heater_en = ":heater_en";
    }
    Pin_Names pin_names = new Pin_Names();

    /**
     * Returns the shared instance, whose fields are already full pin names once this class's
     * constructor has built its IC_Switch; those names are the keys pin access expects.
     */
    public Pin_Names getPinNames() {
        return pin_names;
    }

    ISL73141TempSensorEval myEval = null;
    IFPinControl.DevicePinProperties ISL73141TempSensorProperties = null;
    Map<String, IFPinControl.IFDeviceDef> IFDevice_Map = null;

    public class IC_Switch extends IFPinControl.IFDeviceDef {

        class IC_SwitchActions implements IFPinControl.IFDeviceDef.PinAccess {

            @Override
            public PinDef.Pin_State read_pin_state(String addr) {
                // Receives a single byte holding the pin level.
                byte[] buf = new byte[1];

                ISL73141TempSensorMCUComm va41620_comm = ISL73141TempSensorMCUComm.class.cast(myEval.getBoard().getMCUComm());
                // addr must be a key of command_list, or get(addr) returns null and the call
                // throws NullPointerException; the UART entry must already exist in the PC-comm
                // map.
                Enums.eStatus es = va41620_comm.getPCComms().get(Enums.ePCInterface.UART.toString()).Read(Enums.eDeviceInterface.GPIO.toString(), null, command_list.get(addr).getPortNumber(), -1, command_list.get(addr).getPinNumber(), 1, -1, buf);
                // len is fixed at 1, so only the status decides success.
                int len = 1;
                // Any status whose enum position comes after FAILURE counts as success, so this
                // depends on the declaration order of eStatus.
                if (es.ordinal() > Enums.eStatus.FAILURE.ordinal() && len >= 1) {
                    // Only the lowest bit is used as an index into Pin_State; for example, byte
                    // 0x03 selects index 1, the second constant.
                    PinDef.Pin_State ps = PinDef.Pin_State.values()[buf[0] & 0x1];
                    command_list.get(addr).setState(ps);
                    return ps;
                } else {
                    // Failure returns null and leaves the cached state unchanged.
                    return null;
                }
            }

            @Override
            public int write_pin_state(String addr, PinDef.Pin_State value) {
                byte[] buf = new byte[1];
                // The state's ordinal is sent as the byte; unlike the read, the result below must
                // equal SUCCESS exactly.
                buf[0] = (byte) value.ordinal();
                ISL73141TempSensorMCUComm va41620_comm = ISL73141TempSensorMCUComm.class.cast(myEval.getBoard().getMCUComm());
                Enums.eStatus er = va41620_comm.getPCComms().get(Enums.ePCInterface.UART.toString()).Write(Enums.eDeviceInterface.GPIO.toString(), null, command_list.get(addr).getPortNumber(), -1, command_list.get(addr).getPinNumber(), 1, -1, buf);
                
                if (er == Enums.eStatus.SUCCESS) {
                    // The cache is updated only after the write succeeds.
                    command_list.get(addr).setState(value);
                    return CommonDefs.RETURN_VALUE.NORMAL;
                } else {
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                }
            }

            @Override
            public void regOKActionPerformed() {
            }

            @Override
            public void command_read_all() {
                // Refreshes the cached state of every pin; failed reads are skipped silently.
                for (String addr : command_list.keySet()) {
                    read_pin_state(addr);
                }
            }
        }

        /**
         * list for address storage
         */
        protected ArrayList<String> addr_list = new ArrayList<String>();
        /**
         * Keyed by full pin name; the pin-access methods look pins up by that name.
         */
        private Map<String, PinDef> command_list = new HashMap<String, PinDef>();

        public IC_Switch(String name) {
            super(name);
            pin_names.conf_mode_pin0 = interface_name + pin_names.conf_mode_pin0;
            pin_names.conf_mode_pin1 = interface_name + pin_names.conf_mode_pin1;
            pin_names.temp_volt_pin0 = interface_name + pin_names.temp_volt_pin0;
            pin_names.temp_volt_pin1 = interface_name + pin_names.temp_volt_pin1;
            pin_names.temp_volt_pin2 = interface_name + pin_names.temp_volt_pin2;
            pin_names.heater_en = interface_name + pin_names.heater_en;

            int idx = 0;
            // Every pin is declared as an Output that starts Low, with Low and High as its allowed
            // states.
            command_list.put(pin_names.conf_mode_pin0, new PinDef(this, 4, pin_names.conf_mode_pin0, PinDef.Pin_State.Low, PinDef.Pin_Type.Output, PinDef.Pin_Group.Public, 5, 11, "ISL74420 Pin 2 (Name)\n\nGPIO pin: x\nDescription: Pin description here\nDefault: default state here\n", null, new PinDef.Pin_State[]{PinDef.Pin_State.Low, PinDef.Pin_State.High}));

            command_list.put(pin_names.conf_mode_pin1, new PinDef(this, 3, pin_names.conf_mode_pin1, PinDef.Pin_State.Low, PinDef.Pin_Type.Output, PinDef.Pin_Group.Public, 5, 10, "ISL74420 Pin 2 (Name)\n\nGPIO pin: x\nDescription: Pin description here\nDefault: default state here\n", null, new PinDef.Pin_State[]{PinDef.Pin_State.Low, PinDef.Pin_State.High}));
            command_list.put(pin_names.temp_volt_pin0, new PinDef(this, 2, pin_names.temp_volt_pin0, PinDef.Pin_State.Low, PinDef.Pin_Type.Output, PinDef.Pin_Group.Public, 5, 14, "ISL74420 Pin 2 (Name)\n\nGPIO pin: x\nDescription: Pin description here\nDefault: default state here\n", null, new PinDef.Pin_State[]{PinDef.Pin_State.Low, PinDef.Pin_State.High}));

            command_list.put(pin_names.temp_volt_pin1, new PinDef(this, 1, pin_names.temp_volt_pin1, PinDef.Pin_State.Low, PinDef.Pin_Type.Output, PinDef.Pin_Group.Public, 5, 13, "ISL74420 Pin 2 (Name)\n\nGPIO pin: x\nDescription: Pin description here\nDefault: default state here\n", null, new PinDef.Pin_State[]{PinDef.Pin_State.Low, PinDef.Pin_State.High}));

            command_list.put(pin_names.temp_volt_pin2, new PinDef(this, 0, pin_names.temp_volt_pin2, PinDef.Pin_State.Low, PinDef.Pin_Type.Output, PinDef.Pin_Group.Public, 5, 12, "ISL74420 Pin 2 (Name)\n\nGPIO pin: x\nDescription: Pin description here\nDefault: default state here\n", null, new PinDef.Pin_State[]{PinDef.Pin_State.Low, PinDef.Pin_State.High}));

            command_list.put(pin_names.heater_en, new PinDef(this, 5, pin_names.heater_en, PinDef.Pin_State.Low, PinDef.Pin_Type.Output, PinDef.Pin_Group.Public, 5, 15, pin_names.heater_en + " \n\nGPIO pin: x\nDescription: Pin description here\nDefault: default state here\n", null, new PinDef.Pin_State[]{PinDef.Pin_State.Low, PinDef.Pin_State.High}));

            // collect the addresses of this interface's pins
            for (String cName : command_list.keySet()) {
                // All six names pass this filter, since each was prefixed with interface_name
                // above.
                if (cName.contains(interface_name)) {
                    addr_list.add(cName);
                }
            }
            // Hands the table and address list to the base-class fields; the list follows HashMap
            // iteration order, not declaration order.
            this.pin_def = command_list;
            this.pin_address_list = addr_list;
            // The actions are installed last, after the table they read from is filled.
            pin_action = new IC_SwitchActions();
        }
    }

    @Override
    public IFPinControl.DevicePinProperties getPinControlProperties() {
        return ISL73141TempSensorProperties;
    }

    @Override
    public Map<String, IFPinControl.IFDeviceDef> getDeviceMap() {
        return IFDevice_Map;
    }

    @Override
    public IFPinControl.IFDeviceDef getIFDevice(String IFName) {
        // Returns null for a name not in the map.
        return IFDevice_Map.get(IFName);
    }

    /**
     * The evaluation object is dereferenced only when a pin is read or written, so a null cEval
     * fails at pin access, not here.
     */
    public ISL73141TempSensorPinCtrlIF(ISL73141TempSensorEval cEval) {
        this.myEval = cEval;
        /**
         * configure device properties here
         */
        ISL73141TempSensorProperties = new IFPinControl.DevicePinProperties() {
            {
                // Declares a single interface type, the switch interface.
                setInterfaceType(new String[]{GUICommonStrings.ISL73141TempSensorSwitch,
                });
            }
        };

        IFDevice_Map = new HashMap<String, IFPinControl.IFDeviceDef>() {
            {
                // The map key equals the name given to IC_Switch, so every pin name begins with
                // the same string used to look up its device.
                put(GUICommonStrings.ISL73141TempSensorSwitch, new IC_Switch(GUICommonStrings.ISL73141TempSensorSwitch));
            }
        };

    }
}
