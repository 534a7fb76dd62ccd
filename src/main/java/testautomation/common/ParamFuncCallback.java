package testautomation.common;

/**
 * Runs one function of a module's device: device is the device ID, value the value to set (or
 * the option chosen) and property_values the values of the function's properties, in their order.
 */
public interface ParamFuncCallback {
    public Object Run(String device, String value, String[] property_values);
}
