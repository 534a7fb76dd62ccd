/*
 * Holds the description and current state of one GPIO pin: its name, display order, port and pin
 * numbers, direction, group, current and default level, and the levels it may take. The full
 * constructor links the pin to its owning IFPinControl.IFDeviceDef and starts the current state at
 * the default. After that, each setter changes a single field without checking it against the
 * others.
 */
package fenviRa.devices;

/**
 * This is the description of software abstract of a Pin, which is hardare
 * defined and must be documented
 * 
 *
 */
public class PinDef {

    static public enum Pin_Type {
        Input, Output, Unknown
    }

    static public enum Pin_Group {
        Public, Internal, Deubg, NA
    }

    static public enum Pin_State {
        Low, High;
        /**
         * Returns both level names, whichever constant it is called on.
         */
        public String[] toStringArray() {
            return new String[] {Low.toString(), High.toString()};
        }
    }

    public IFPinControl.IFDeviceDef getPinDevice(){
        return pinDevice; //this is not clone, app code should be careful
    }
    /**
     * Set only by the full constructor.
     */
    IFPinControl.IFDeviceDef pinDevice = null;
    String name = null;
    String description = null;
    int display_order = -1;

    /**
     * Starts at default_value when the full constructor is used.
     */
    Pin_State value = Pin_State.Low;
    Pin_State default_value = Pin_State.Low;
    String note = null; //describe actual value
    Pin_Type type = PinDef.Pin_Type.Unknown;
    Pin_Group group = PinDef.Pin_Group.NA;
    
    PinDef.Pin_State[] value_options = null;

    /**
     * With the no-argument constructor the port stays -1 while the pin number stays 1.
     */
    int portNumber = -1;
    int pinNumber = 1;

    public PinDef() {

    }
    /**
     * valueOptions and the device reference are stored as given, not copied.
     */
    public PinDef(IFPinControl.IFDeviceDef pinDev, int displayOrder, String rName, Pin_State rDefault, Pin_Type rType, Pin_Group rGroup,
                    int portNum, int pinNum, String rDescription, String rNote,Pin_State[] valueOptions) {
        pinDevice = pinDev;
        display_order = displayOrder;
        name = rName;
        default_value = rDefault;
        value = default_value;
        type = rType;
        group = rGroup;
        description = rDescription;
        note = rNote;
        portNumber = portNum;
        pinNumber = pinNum;
        value_options = valueOptions;
    }

    public int getDisplayOrder() {
        return display_order;
    }
    public int getPinNumber(){
        return pinNumber;
    }
    public void setPinNumber(int bl){
        pinNumber = bl;
    }
    public int getPortNumber() {
        return portNumber;
    }

    public void setPortNumber(int bl){
        portNumber = bl;
    }
    public void setType(Pin_Type t) {
        type = t;
    }

    public Pin_Type getType() {
        return type;
    }

    public void setGroup(Pin_Group g) {
        group = g;
    }

    public Pin_Group getGroup() {
        return group;
    }

    /**
     * Stores any level; it is not checked against value_options.
     */
    public void setState(Pin_State v) {
        value = v;
    }

    public Pin_State getState() {
        return value;
    }

    /**
     * Changes only the default; the current state keeps its level.
     */
    public void setDefaultState(Pin_State v) {
        default_value = v;
    }

    public Pin_State getDefaultValue() {
        return default_value;
    }

    public void setName(String n) {
        name = n;
    }

    public String getName() {
        return name;
    }

    public void setDescription(String s) {
        description = s;
    }

    public String getDescription() {
        return description;
    }

    public void setNote(String s) {
        note = s;
    }

    public String getNote() {
        return note;
    }

    public Pin_State[] getValueOptions() {
        return value_options;
    }

    /**
     * Converts each allowed level to its enum name, e.g. {Low, High} gives {"Low", "High"}. With
     * no options set, it returns a one-element array holding an empty string instead of null.
     */
    public String[] getValueOptionsInString() {
        String[] options;
        if (value_options != null) {
            options = new String[value_options.length];
            for (int ii = 0; ii < options.length; ii++) {
                options[ii] = value_options[ii].toString();
            }
            return options;
        }
        return new String[] { "" };
    }
}
