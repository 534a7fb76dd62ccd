/*
 * Holds one value plus an optional array of allowed values. ParameterMessage uses the array to
 * accept only matching values in SetParamDetail. The constructor goes through the setters, so a
 * null value or an array rejected by Utils.IsArrayValid leaves that field null.
 */
package PeldaLor.Message;

import PeldaLor.Common.Utils;

public class ValueMessage
{
    // using public variables for easy operation
    public Object    Value        = null;
    public Object[]  ValueOptions = null;

    // parameter information flags
    public static final int VALUE_INFO = 0;
    public static final int VALUE_OPTIONS_INFO = 1;

    // Default Constructor:
    public ValueMessage() {
    }
    // Parametrized Constructor:
    public ValueMessage(Object value, Object[] value_options) {
        this.setValue(value);
        this.setValueOptions(value_options);
    }

    //---------------------------------------------------------
    // "Data.Value" details:
    public Object    getValue() {
        return Value;
    }
    public void      setValue(Object value) {
        // A null argument keeps the previous Value, so setValue cannot clear it; only assigning
        // the public field directly can.
        if(value != null)
        {
            Value = value;
        }
    }
    //---------------------------------------------------------
    // "Data.ValueOptions" details:
    public Object[]  getValueOptions() {
        return ValueOptions;
    }
    public void      setValueOptions(Object[] value_options) {
        // An array rejected by Utils.IsArrayValid leaves the current ValueOptions in place rather
        // than replacing it.
        if(Utils.IsArrayValid(value_options) )
        {
            ValueOptions = value_options;
        }
    }
    //---------------------------------------------------------


    @Override
    public ValueMessage clone()
    {
        ValueMessage v = new ValueMessage();
        v.Value = Value;
        // A null or empty array stays null in the copy. Otherwise a new array is built, so
        // swapping slots in the clone leaves the original's array alone, though both arrays point
        // at the same element objects.
        if (ValueOptions != null && ValueOptions.length > 0)
        {
            v.ValueOptions = new Object[ValueOptions.length];
            for (int ii = 0; ii < ValueOptions.length; ii++)
            {
                v.ValueOptions[ii] = ValueOptions[ii];
            }
        }
        return v;
    }

}
