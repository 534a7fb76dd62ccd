package PeldaLor.Message;

import PeldaLor.Common.Utils;

import java.util.HashMap;
import java.util.Map;

/*
 * Description  : This message base class [ParameterMessage] will be used by both PC & MCU interfaces.
 *                Design is such that information about the parameter interface can be exchanged between PC & MCU.
 *                [Getters & Setters] are available to set-up & get the required info.
 *                Properties variable is just a reserved one & any additional needed info can be added here.
 */
public class ParameterMessage
{
    // using public variables for easy operation
    public String          Name       = null;
    public ValueMessage    Data       = null;
    public ValueMessage    Unit       = null;
    public Map<String, Object> Properties = null;

    // parameter information flags
    public static final boolean DATA = true;
    /**
     * The boolean flags select Data or Unit in SetParamDetail. The int constants below select them
     * in GetParamDetail.
     */
    public static final boolean UNIT = false;
    // parameter information constants
    public static final int DATA_INFO = 0;
    public static final int UNIT_INFO = 1;

    // Default Constructor:
    public ParameterMessage() {
    }
    // Parametrized Constructor:
    public ParameterMessage(String name, ValueMessage data, ValueMessage unit) {
        Name = name;
        Data = data;
        Unit = unit;
    }

    @Override
    public ParameterMessage clone()
    {
        ParameterMessage p = new ParameterMessage();
        p.Name = Name;
        if (Data != null)     p.Data = Data.clone();
        if (Unit != null)     p.Unit = Unit.clone();
        if (Properties != null && Properties.size() > 0)
        {
            // Property values are shared with the original, not copied, and an empty Properties
            // map comes back as null in the copy.
            p.Properties = new HashMap<String,Object>() { };
            for (String pName : Properties.keySet())
            {
                p.Properties.put(pName, Properties.get(pName));
            }
        }
        return p;
    }


    /*
     * Description  : This function will check if given "param_name" is a part of given "param_msgs".
     *                "true" or "false" will be returned
     */
    public static boolean  IsThere(String param_name, ParameterMessage[] param_msgs)
    {
        if(Utils.IsStringValid(param_name) && Utils.IsArrayValid(param_msgs))
        {
            for(ParameterMessage param_msg : param_msgs)
            {
                // Every entry and its Name must be non-null here. A null param_name or array was
                // already rejected above.
                if(param_msg.Name.equals(param_name))
                {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Description  : This function will return the requested parameter details from "param_msgs".
     *                if "param_msgs" is null or the parameter is not found, null is returned.
     */
    public static Object GetParamDetail(ParameterMessage[] param_msgs, String param_name, int data_or_unit, int value_or_options)
    {
        if( Utils.IsStringValid(param_name) == false)
            return null;

        if (param_msgs == null)
            param_msgs = new ParameterMessage[0];

        //-----------------------------------------------------------------------------------------------
        // DATA_INFO: go for Data; UNIT_INFO: go for Unit
        for(ParameterMessage param_msg : param_msgs)
        {
            // The first entry with a matching name decides the result. If data_or_unit or
            // value_or_options is not a known constant, nothing is returned for it and the search
            // moves on to later entries.
            if(param_msg.Name.equals(param_name))
            {
                // The matching entry must have a non-null Data or Unit for the side that is asked
                // for.
                if(data_or_unit == DATA_INFO)
                {
                    if (value_or_options == ValueMessage.VALUE_INFO)
                        return param_msg.Data.Value;
                    else if (value_or_options == ValueMessage.VALUE_OPTIONS_INFO)
                        return param_msg.Data.ValueOptions;
                }
                else if(data_or_unit == UNIT_INFO)
                {
                    if (value_or_options == ValueMessage.VALUE_INFO)
                        return param_msg.Unit.Value;
                    else if (value_or_options == ValueMessage.VALUE_OPTIONS_INFO)
                        return param_msg.Unit.ValueOptions;
                }
            }
        }
        return null;
    }


    /*
     * Description  : This function will set the passed "value" to parameter [param_name].
     *                if value options exist, the value is only set when it matches one of them.
     *                if "param_msgs" is null, nothing is set.
     */
    public static void SetParamDetail(ParameterMessage[] param_msgs, String param_name, boolean data_or_unit, Object value)
    {
        if (param_msgs == null)
            param_msgs = new ParameterMessage[0];

        //----------------------------------------------------------------------------------
        // Switching == true, go for Data; else go for Unit
        for(ParameterMessage param_msg : param_msgs)
        {
            // Every entry with this name is updated, not just the first. A null param_name matches
            // nothing, so nothing is set.
            if(param_msg.Name.equals(param_name))
            {
                if(data_or_unit == DATA)
                {
                    Object[] options = (param_msg.Data != null) ? param_msg.Data.ValueOptions : null;
                    if(Utils.IsArrayValid(options) == false)
                    {
                        if (param_msg.Data != null)
                            param_msg.Data.Value = value;
                    }
                    else
                    {
                        // With options present, a value that equals none of them is ignored
                        // without notice. Matching uses the option's equals, so Integer 5 does not
                        // match Long 5, and no option may be null.
                        for(Object option : options)
                        {
                            if(option.equals(value))
                            {
                                param_msg.Data.Value = value;
                            }
                        }
                    }
                }
                else
                {
                    Object[] options = (param_msg.Unit != null) ? param_msg.Unit.ValueOptions : null;
                    if(Utils.IsArrayValid(options) == false)
                    {
                        if (param_msg.Unit != null)
                            param_msg.Unit.Value = value;
                    }
                    else
                    {
                        for(Object option : options)
                        {
                            if(option.equals(value))
                            {
                                param_msg.Unit.Value = value;
                            }
                        }
                    }
                }
            }
        }
    }

}
