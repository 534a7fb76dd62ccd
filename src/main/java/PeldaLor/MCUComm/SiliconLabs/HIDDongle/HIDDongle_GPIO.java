/*
 * Describes a GPIO block of three ports with eight pins each and publishes a fixed table of
 * supported config, state and mode names. A static helper builds the port layout before the base
 * constructor runs, and all instances share the one static feature table.
 */
package PeldaLor.MCUComm.SiliconLabs.HIDDongle;

import PeldaLor.DeviceInterface.GPIOBase;
import PeldaLor.MCUComm.PortBase;

import java.util.ArrayList;
import java.util.HashMap;

public class HIDDongle_GPIO extends GPIOBase
{
    // -- Protected Data Section --
    public static class Config
    {
        public static final String OPEN_COLLECTOR = "OpenCollector";
        public static final String PUSH_PULL = "PushPull";

        public static final String WEAK_PULLUP_EN = "WeakPullupEnabled";
        public static final String WEAK_PULLUP_DIS = "WeakPullupDisabled";
    }


    public static class State
    {
        public static final String Low = "Low";
        public static final String High = "High";
    }


    public static class Mode
    {
        public static final String WEAK_PULLUP_ASIS_ON_READ = "WeakPullupAsIsOnRead";
        public static final String WEAK_PULLUP_TEMP_EN_ON_READ = "WeakPullupTemporalEnableOnRead";
    }


    /**
     * Each pair of options maps to 0 and 1, so the key, not the value, tells options apart; for
     * example, OpenCollector and WeakPullupEnabled both hold 0.
     */
    private static final HashMap<String, Object> vSupportedFeatures = new HashMap<String, Object>(){{
        // Config
        put(Config.OPEN_COLLECTOR, 0);
        put(Config.PUSH_PULL, 1);
        put(Config.WEAK_PULLUP_EN, 0);
        put(Config.WEAK_PULLUP_DIS, 1);


        // State
        put(State.Low, 0);
        put(State.High, 1);
        

        // Mode
        put(Mode.WEAK_PULLUP_ASIS_ON_READ, 0);
        put(Mode.WEAK_PULLUP_TEMP_EN_ON_READ, 1);
    }};


    private static final int vTOTAL_PORT_NUM = 3;
    

    // -- Public Constructors Section --
    public HIDDongle_GPIO()
    {
        super(vGetAllPorts());
    }


    // -- Private Methods Section --
    private static ArrayList<PortBase> vGetAllPorts()
    {
        ArrayList<PortBase> ports = new ArrayList<PortBase>();
        // Three ports of eight pins give 24 pins in all; port 0 and its 8 pins are reserved, so
        // none of those pins accepts a state change.
        for (int port = 0; port < vTOTAL_PORT_NUM; port += 1)
        {
            ArrayList<PortBase.PinBase> pins = new ArrayList<PortBase.PinBase>();
            int total_pin_num = 8;
            // Only the first port is reserved
            for (int pin = 0; pin < total_pin_num; pin += 1)
                pins.add(new HIDDongle_Port.HIDDongle_Pin(pin, (port <= 0) ? true : false));

            // port <= 0 is true only for port 0, which gives reserved flags of true, false and
            // false for ports 0, 1 and 2.
            ports.add(new HIDDongle_Port(port, pins, (port <= 0) ? true : false));
        }

        return ports;
    }


    // -- Public Methods Section --
    public static final HashMap<String, Object> GetSupportedFeatures()
    {
        // The same static map instance is returned on every call, so any change made through it is
        // seen by every caller.
        return HIDDongle_GPIO.vSupportedFeatures;
    }


    // -- Override(s) --
    @Override
    public int getTotalPortNum()
    {
        return vTOTAL_PORT_NUM;
    }


    @Override
    public HashMap<String, Object> getSupportedFeatures()
    {
        return GetSupportedFeatures();
    }
}
