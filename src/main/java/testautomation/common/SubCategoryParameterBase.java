package testautomation.common;

import java.util.ArrayList;

/**
 * A module of the test-automation program (for example the "InstrumentControlModule"): it hands
 * out the content of each function a device supports.
 */
public interface SubCategoryParameterBase {

    /**
     * A named function with its description, options, properties and the callback that runs it.
     */
    public static class FuncContent {
        private final String vName;
        private final String vDescription;
        private final String[] vOptions;
        private final ArrayList<Property> vProperties;
        private final ParamFuncCallback vCallback;

        public FuncContent(String name, String description, String[] options,
                           ArrayList<Property> properties, ParamFuncCallback callback) {
            vName = name;
            vDescription = description;
            vOptions = options;
            vProperties = properties;
            vCallback = callback;
        }

        public String getName() {
            return vName;
        }

        public ArrayList<Property> getProperties() {
            return vProperties;
        }

        public ParamFuncCallback getCallback() {
            return vCallback;
        }
    }

    /**
     * A property of a function (for example "Channel" or "Unit"): its options and default value.
     */
    public static class Property {
        public String Name;
        public String[] Options;
        public String DefaultValue;

        public Property(String name, String[] options, String defaultValue) {
            Name = name;
            Options = options;
            DefaultValue = defaultValue;
        }
    }

    public FuncContent GetFunctionContent(String device, String function);
}
