/*
 * Keeps an MCU's GPIO ports in a list set by the constructor and returns it either live or as a
 * fresh list of the same port objects; subclasses report port count and features.
 */
package PeldaLor.DeviceInterface;

import PeldaLor.Common.Const;
import PeldaLor.Common.Enums;
import PeldaLor.Common.Utils;
import PeldaLor.MCUComm.PortBase;

import java.util.ArrayList;
import java.util.HashMap;

/***
 * GPIOBase is an abstract class for the implementation of the GPIO interface of a particular MCU.
 */
public abstract class GPIOBase implements IMCUToDevice {

    protected ArrayList<PortBase> tPorts = new ArrayList<>();

    protected GPIOBase(ArrayList<PortBase> ports) {
        tSetPorts(ports);
    }

    private ArrayList<PortBase> vGetPortsReadonly() {
        ArrayList<PortBase> ports = new ArrayList<>();
        for(PortBase port : tPorts) {
            ports.add(port);
        }
        return ports;
    }

    public ArrayList<PortBase> getPorts(int get_copy) {
        // Any value other than Const.REF returns a new list, so callers can add or remove entries
        // without changing tPorts, though the PortBase objects are shared.
        return get_copy != Const.REF ? vGetPortsReadonly() : tPorts;
    }

    public ArrayList<PortBase> getPorts() {
        return getPorts(Const.COPY);
    }

    protected void tSetPorts(ArrayList<PortBase> ports) {
        // If Utils.IsListValid rejects the list, tPorts keeps its old contents; in the constructor
        // that is the empty initial list.
        if(Utils.IsListValid(ports)) {
            tPorts = new ArrayList<>();
            for(PortBase port : ports) {
                tPorts.add(port);
            }
        }
    }

    public abstract int getTotalPortNum();

    @Override
    public String getInterfaceName() {
        return Enums.eDeviceInterface.GPIO.toString();
    }

    @Override
    public abstract HashMap<String, Object> getSupportedFeatures();

}
