/*
 * Tracks which device names are bound to the register, pin and feature control interfaces of the
 * active evaluation board. The three inner classes share one pattern. Subscribe asks
 * GlobalSettings for the active DeviceEval and binds the name to that evaluation's interface when
 * the name contains the evaluation's device name; later lookups by name return that interface or
 * its properties. The maps live in the outer object, and each outer getter creates its helper once
 * and returns the same instance after that. GlobalSettings comes from the NavigatorGUI passed to
 * the constructor, so subscribing needs that GUI and its settings to be non-null.
 */
package fenviRa.GUI;

import fenviRa.CommonDefs;
import fenviRa.devices.DeviceEval;
import fenviRa.devices.GlobalSettings;
import fenviRa.devices.IFFeatureControl;
import fenviRa.devices.IFPinControl;
import fenviRa.devices.IFRegisterControl;

import java.util.HashMap;
import java.util.Map;

public class DeviceGUIControl
{

    public NavigatorGUI iRad = null;
    GlobalSettings gS = null;
    protected RegisterControl _reg_control = null;
    protected PinControl _pin_control = null;
    protected FeatureControl _feature_control = null;
    String[] deviceList = null;
    
    /**
     * Maps from device name to interface, written only by the subscribe methods; no method here
     * removes an entry.
     */
    Map<String, IFRegisterControl> RegisterCtrlList = new HashMap<String, IFRegisterControl>();
    Map<String, IFPinControl> PinCtrlList = new HashMap<String, IFPinControl>();
    Map<String, IFFeatureControl> featureCtrlList = new HashMap<String, IFFeatureControl>();
    
    public class FeatureControl {

        public FeatureControl() {
            if (iRad != null) {
            }
        }

        public boolean isDeviceAvailable(String devName) {
            return featureCtrlList.containsKey(devName);
        }

        /**
         * Returns NORMAL only when a new binding is stored. LOGICAL_FAIL covers three cases: a
         * name already subscribed, a name that does not contain the active device name, and an
         * evaluation with no feature interface. The match is a substring test: with an active
         * device named "ABC", both "ABC" and "ABC-2" bind to the same interface object. gS and its
         * active evaluation must be non-null.
         */
        public int subscribeFeatureControl(String devName) {
            int rt = CommonDefs.RETURN_VALUE.LOGICAL_FAIL;
            if (!featureCtrlList.containsKey(devName)) {
                IFFeatureControl iffc = null;
                DeviceEval cEval = gS.getActiveEval();
                if (devName.contains(cEval.getDeviceName())) {
                    iffc = cEval.getFeatureControlIF();
                    if (iffc != null) {
                        featureCtrlList.put(devName, iffc);
                        rt = CommonDefs.RETURN_VALUE.NORMAL;
                    }
                }
            }
            return rt;
        }
        
        /**
         * Returns null for a name that was never successfully subscribed.
         */
        public IFFeatureControl.FeatureProperties getFeatureControlProperties(String devName) {
            IFFeatureControl.FeatureProperties properties = null;
            if (featureCtrlList.containsKey(devName)) {
                 properties = featureCtrlList.get(devName).getFeatureControlProperties();
            }
            return properties;
        }

        public IFFeatureControl getFeatureControlIF(String devName) {
            IFFeatureControl iffc = null;
            if (featureCtrlList.containsKey(devName)) {
                iffc = featureCtrlList.get(devName);
            }
            return iffc;
        }
    }
    
    public class RegisterControl {

        public RegisterControl() {
            if (iRad != null) {
            }
        }

        public boolean isDeviceAvailable(String devName) {
            return RegisterCtrlList.containsKey(devName);
        }

        /**
         * Same rules as feature subscription, applied to the register control interface and map.
         */
        public int subscribeRegisterControl(String devName) {
            int rt = CommonDefs.RETURN_VALUE.LOGICAL_FAIL;
            if (!RegisterCtrlList.containsKey(devName)) {
                IFRegisterControl ifrc = null;
                DeviceEval cEval = gS.getActiveEval();
                if (devName.contains(cEval.getDeviceName())) {
                    ifrc = cEval.getRegisterControlIF();
                    if (ifrc != null) {
                        RegisterCtrlList.put(devName, ifrc);
                        rt = CommonDefs.RETURN_VALUE.NORMAL;
                    }
                }
            }
            return rt;
        }
        
        public IFRegisterControl.DeviceRegProperties getRegisterControlProperties(String devName) {
            IFRegisterControl.DeviceRegProperties properties = null;
            if (RegisterCtrlList.containsKey(devName)) {
                 properties = RegisterCtrlList.get(devName).getRegisterControlProperties();
            }
            return properties;
        }

        /**
         * Returns the stored interface itself, or null when the name is unbound.
         */
        public IFRegisterControl getRegisterControlIF(String devName) {
            IFRegisterControl ifrc = null;
            if (RegisterCtrlList.containsKey(devName)) {
                ifrc = RegisterCtrlList.get(devName);
            }
            return ifrc;
        }
    }
    
    public class PinControl {

        public PinControl() {
            if (iRad != null) {
            }
        }

        public boolean isDeviceAvailable(String devName) {
            return PinCtrlList.containsKey(devName);
        }

        /**
         * Same rules as feature subscription, applied to the pin control interface and map.
         */
        public int subscribePinControl(String devName) {
            int rt = CommonDefs.RETURN_VALUE.LOGICAL_FAIL;
            if (!PinCtrlList.containsKey(devName)) {
                IFPinControl ifpc = null;
                DeviceEval cEval = gS.getActiveEval();
                if (devName.contains(cEval.getDeviceName())) {
                    ifpc = cEval.getPinControlIF();
                    if (ifpc != null) {
                        PinCtrlList.put(devName, ifpc);
                        rt = CommonDefs.RETURN_VALUE.NORMAL;
                    }
                }
            }
            return rt;
        }
        
        public IFPinControl.DevicePinProperties getPinControlProperties(String devName) {
            IFPinControl.DevicePinProperties properties = null;
            if (PinCtrlList.containsKey(devName)) {
                 properties = PinCtrlList.get(devName).getPinControlProperties();
            }
            return properties;
        }

        public IFPinControl getPinControlIF(String devName) {
            IFPinControl ifpc = null;
            if (PinCtrlList.containsKey(devName)) {
                ifpc = PinCtrlList.get(devName);
            }
            return ifpc;
        }
    }

    /**
     * A null irad or null settings leaves gS null, and any later subscribe call then throws a
     * NullPointerException instead of returning LOGICAL_FAIL.
     */
    public DeviceGUIControl(NavigatorGUI irad) {
        iRad = irad;
        if (iRad != null) {
            gS = iRad.getGlobalSettings();
            if (gS != null) {
                deviceList = gS.getSupportedDevices();                                     
            }
        }
    }
    
    /**
     * The helper keeps no state of its own; it reads and writes the outer maps.
     */
    public RegisterControl getRegisterControl() {
        if (_reg_control == null) {
            _reg_control = new RegisterControl();
        }
        return _reg_control;
    }
    
    public PinControl getPinControl() {
        if (_pin_control == null) {
            _pin_control = new PinControl();
        }
        return _pin_control;
    }
    
    public FeatureControl getFeatureControl() {
        if (_feature_control == null) {
            _feature_control = new FeatureControl();
        }
        return _feature_control;
    }
}
