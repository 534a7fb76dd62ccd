/*
 * Holds application-wide state for the navigator: the accepted license code, the simulation flag,
 * the device tree shown in the GUI, a registry that maps supported device names to their
 * DeviceEval objects, and the currently active evaluation. The constructor stores the GUI,
 * installs the free evaluation code, builds the tree and, only in the Debug2 run mode, creates a
 * Profiler. A device has to be registered through subscribeDevice before setActiveEval or getEval
 * can find it, since both read supportedEvalMap, which stays null until the first subscribeDevice
 * or getEval4Test call. Every registry key must appear in supportedDeviceList.
 */
package fenviRa.devices;

import PeldaLor.Common.Enums;
import PeldaLor.Common.GUIConfig;

import fenviRa.CommonDefs;
import fenviRa.GUI.NavigatorGUI;
import fenviRa.Profiler;
import fenviRa.devices.ISL73141DBMS.ISL73141DBMSEval;
import fenviRa.devices.ISL73141TempSensor.ISL73141TempSensorEval;
import fenviRa.devices.ISL73141VoltageMonitor.ISL73141VoltageMonitorEval;
import fenviRa.devices.ISL73849.ISL73849Eval;
import fenviRa.devices.ISL74420.ISL74420Eval;
import fenviRa.devices.ITC121212.ITC121212Eval;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class GlobalSettings {

    /**
     * One of the only two codes setLicCode accepts; the match is an exact, case-sensitive
     * String.equals.
     */
    public static String free_eval = "Renesas-iRAD-Free-Eval";
    public static String internal_eval = "INTERNAL_LICENSE_KEY_PLACEHOLDER";

    /**
     * Assigned only through setLicCode, so after construction it always holds one of the two
     * accepted codes.
     */
    String lic_code;

    static String version = "1.01.02";
    final String versionStr = String.format("iRAD Navigator version: %s\nCopyright 2023 - 2027\nSee www.vendor.example for more information", version);

    boolean isSimEnabled = false;

    // devices
    static String ITC121212DevName = GUICommonStrings.ITC121212DevName;
    static String ISL74420DevName = GUICommonStrings.ISL74420DevName;
    static String ISL73849DevName = GUICommonStrings.ISL73849DevName;
    static String ISL73141TempSensorDevName = GUICommonStrings.ISL73141TempSensorDevName;
    static String ISL73141VoltageMonitorDevName = GUICommonStrings.ISL73141VoltageMonitorDevName;
    static String ISL73141DBMSDevName = GUICommonStrings.ISL73141DBMSDevName;

    /**
     * The six device names that the registration methods accept; getSupportedDevices returns them
     * in this insertion order.
     */
    static List<String> supportedDeviceList =
            new ArrayList<String>() {{ add(ISL74420DevName); add(ISL73849DevName); add(ISL73141TempSensorDevName); add(ITC121212DevName); add(ISL73141VoltageMonitorDevName); add(ISL73141DBMSDevName); }};
    /**
     * Keyed by device name; created lazily by subscribeDevice or getEval4Test.
     */
    public Map<String, DeviceEval> supportedEvalMap = null;

    NavigatorGUI iRad = null;
    DeviceEval activeEval = null;

    JTree device_tree = null;

    public String getVersionStr() {
        return versionStr;
    }

    /**
     * A null code throws NullPointerException from equals; a rejected code shows a modal warning
     * dialog and leaves lic_code unchanged.
     */
    public Enums.eStatus setLicCode(String code) {
        if (code.equals(free_eval) || code.equals(internal_eval)) {
            lic_code = code;
            return Enums.eStatus.SUCCESS;
        } else {
            JOptionPane.showMessageDialog(null, "Not a legit license key!", "Warning", JOptionPane.WARNING_MESSAGE);
            return Enums.eStatus.FAILURE;
        }
    }

    public String getLicCode() {
        return lic_code;
    }

    /**
     * Only the ADC category gets children (two devices), so the PMBus and Other categories show as
     * empty nodes; each call replaces device_tree with a new JTree.
     */
    void initDeviceTree() {
        DefaultMutableTreeNode supportedHW = new DefaultMutableTreeNode("Supported Hardware");

        DefaultMutableTreeNode adcHW = new DefaultMutableTreeNode("ADC Reference Designs");
        DefaultMutableTreeNode pmbusHW = new DefaultMutableTreeNode("PMBus Devices");
        DefaultMutableTreeNode otherHW = new DefaultMutableTreeNode("Other Devices");

        supportedHW.add(adcHW);
        supportedHW.add(pmbusHW);
        supportedHW.add(otherHW);

        // add HW nodes

        // ADC Reference Designs
        DefaultMutableTreeNode ISL73141VoltageMonitorRef = new DefaultMutableTreeNode(ISL73141VoltageMonitorDevName);
        adcHW.add(ISL73141VoltageMonitorRef);
        DefaultMutableTreeNode ISL73141TempSensorRef = new DefaultMutableTreeNode(ISL73141TempSensorDevName);
        adcHW.add(ISL73141TempSensorRef);

        device_tree = new JTree(supportedHW);
    }

    public JTree getDeviceTree() {
        return device_tree;
    }

    public boolean getIsSimEnabled() {
        return isSimEnabled;
    }

    public void setIsSimEnabled(boolean enSim) {
        isSimEnabled = enSim;
    }

    public NavigatorGUI getNavigatorGUI() {
        return iRad;
    }

    /**
     * Copies the list into a new array in list order, so changing the array does not touch the
     * list; an empty list yields null rather than an empty array.
     */
    public String[] getSupportedDevices() {
        if (supportedDeviceList != null && supportedDeviceList.size() > 0) {
            String[] sa = new String[supportedDeviceList.size()];
            int ii=0;
            for (String eName : supportedDeviceList) {
                sa[ii++] = eName;
            }
            return sa;
        }
        return null;
    }

    public DeviceEval getActiveEval() {
        return activeEval;
    }

    /**
     * On an unknown name it returns LOGICAL_FAIL and the previous active evaluation stays in
     * place.
     */
    public int setActiveEval(String evalName) {
        int rv = CommonDefs.RETURN_VALUE.LOGICAL_FAIL;
        if (supportedEvalMap.containsKey(evalName)) {
            activeEval = supportedEvalMap.get(evalName);
            rv = CommonDefs.RETURN_VALUE.NORMAL;
        }
        return rv;
    }

    public DeviceEval getEval(String evalName) {
        if (supportedEvalMap.containsKey(evalName)) {
            return supportedEvalMap.get(evalName);
        }
        return null;
    }

    /**
     * A supported name that is already registered returns the stored instance; one that is not
     * registered yet gets a new instance on every call, and that instance is not put in the map;
     * unsupported names give null.
     */
    public DeviceEval getEval4Test(String dName) {
        if (supportedDeviceList.contains(dName)) {
            if (supportedEvalMap == null)
                supportedEvalMap = new HashMap<>();
            if (!supportedEvalMap.containsKey(dName)) {
                if (dName.equals(ISL74420DevName))
                    return new ISL74420Eval(this);
                else if (dName.equals(ITC121212DevName))
                    return new ITC121212Eval(this);
                else if (dName.equals(ISL73849DevName))
                    return new ISL73849Eval(this);
                else if (dName.equals(ISL73141TempSensorDevName))
                    return new ISL73141TempSensorEval(this);
                else if (dName.equals(ISL73141VoltageMonitorDevName))
                    return new ISL73141VoltageMonitorEval(this);
                else if (dName.equals(ISL73141DBMSDevName))
                    return new ISL73141DBMSEval(this);
                else return null;
            } else {
                return supportedEvalMap.get(dName);
            }
        } else return null;
    }

    /**
     * Returns EXCEPTION both for names outside supportedDeviceList and for names already
     * registered, and the existing entry is kept; NORMAL means the given object was stored.
     */
    public int subscribeDevice(String evalName, DeviceEval eval) {
        if (supportedDeviceList.contains(evalName)) {
            if (supportedEvalMap == null)
                supportedEvalMap = new HashMap<>();
            if (!supportedEvalMap.containsKey(evalName)) {
                supportedEvalMap.put(evalName, eval);
                return CommonDefs.RETURN_VALUE.NORMAL;
            } else return CommonDefs.RETURN_VALUE.EXCEPTION;
        }
        else return CommonDefs.RETURN_VALUE.EXCEPTION;
    }

    /**
     * Builds the evaluation that matches the name and passes this settings object to it; for
     * example, calling it twice with ISL73849DevName returns NORMAL and then EXCEPTION.
     */
    public int subscribeDevice(String dName) {
        if (supportedDeviceList.contains(dName)) {
            if (supportedEvalMap == null)
                supportedEvalMap = new HashMap<>();
            if (!supportedEvalMap.containsKey(dName)) {
                if (dName.equals(ISL74420DevName))
                    supportedEvalMap.put(ISL74420DevName, new ISL74420Eval(this));
                else if (dName.equals(ITC121212DevName))
                    supportedEvalMap.put(ITC121212DevName, new ITC121212Eval(this));
                else if (dName.equals(ISL73849DevName))
                    supportedEvalMap.put(ISL73849DevName, new ISL73849Eval(this));
                else if (dName.equals(ISL73141TempSensorDevName))
                    supportedEvalMap.put(ISL73141TempSensorDevName, new ISL73141TempSensorEval(this));
                else if (dName.equals(ISL73141VoltageMonitorDevName))
                    supportedEvalMap.put(ISL73141VoltageMonitorDevName, new ISL73141VoltageMonitorEval(this));
                else if (dName.equals(ISL73141DBMSDevName))
                    supportedEvalMap.put(ISL73141DBMSDevName, new ISL73141DBMSEval(this));
                else return CommonDefs.RETURN_VALUE.EXCEPTION;
                // Reached only after one of the six put branches has stored a new evaluation.
                return CommonDefs.RETURN_VALUE.NORMAL;
            } else return CommonDefs.RETURN_VALUE.EXCEPTION;
        } else return CommonDefs.RETURN_VALUE.EXCEPTION;
    }

    /*
        Profiler
     */
    public Profiler profiler = null;
    /**
     * Null unless the run mode was Debug2 when this object was constructed.
     */
    public Profiler getProfiler() { return profiler; }


    /**
     * setLicCode(free_eval) always succeeds here, so no warning dialog appears at startup; the
     * tree is built before getDeviceTree can be called.
     */
    public GlobalSettings(NavigatorGUI iR) {
        iRad=iR;
        setLicCode(free_eval);
        initDeviceTree();
        if (CommonDefs.runMode == GUIConfig.eRunningMode.Debug2)
            profiler = new Profiler();
    }
}
