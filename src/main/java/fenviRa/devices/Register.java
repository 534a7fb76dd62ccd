/*
 * Describes one register or bit field of a device: its address, byte width, bit location and bit
 * length within the register, signedness, access type, group, and three values (current, default
 * and fuse). The full constructor starts both the current value and the fuse value at the default,
 * and afterwards each changes only through its own setter. The no-argument constructor leaves
 * numeric fields at -1 and text null, so callers must fill them through setters.
 */
package fenviRa.devices;

/**
 * This is the description of software abstract of a register, which is hardare
 * defined and must be documented
 * 
 *
 */
public class Register {
    static public enum Register_Type {
        RO, WO, RW, NA
    }

    static public enum Register_Group {
        Public, Internal, WithFuse, Deubg, NA
    }
    String display_name = null;
    String name = null;
    int display_order = -1;
    String description = null;
    int reg_length_in_bytes = -1;
    boolean isValueSigned = false;
    int bit_len = -1; // <= length

    /**
     * Start bit of the field within the register, paired with bit_len; it is -1 until set.
     */
    int bit_location = -1;

    long value = -1;
    long default_value = -1;
    int address = -1;
    String note = null; // describe actual value
    Register_Type type = Register_Type.NA;
    Register_Group group = Register_Group.NA;

    long fuse_value = -1; //when selected as Fuse item, this is its value
    public Register() {

    }

    /**
     * Argument order matters: after addr come rLen, the bit length, and then rLoc, the bit
     * location.
     */
    public Register(String rName, int dispOrder, int regLenInBytes, boolean isSigned, int addr, int rLen, int rLoc,
                    long rDefault, Register_Type rType, Register_Group rGroup, String rDescription,
                    String rNote) {
        name = rName;
       	display_order =  dispOrder;

        reg_length_in_bytes = regLenInBytes;
        isValueSigned = isSigned;
        address = addr;
        bit_len = rLen;
        bit_location = rLoc;
        default_value = rDefault;
        value = default_value;
        type = rType;
        group = rGroup;
        description = rDescription;
        note = rNote;
        // Starts equal to the default and does not follow later setValue calls.
        fuse_value = default_value;
    }

    public int getDisplayOrder(){
        return display_order;
    }

    public void setType(Register_Type t) {
        type = t;
    }

    public Register_Type getType() {
        return type;
    }

    public void setGroup(Register_Group g) {
        group = g;
    }

    public Register_Group getGroup() {
        return group;
    }

    public void setAddress(int a) {
        address = a;
    }

    public int getAddress() {
        return address;
    }
    public void setValue(long v) {
        value = v;
    }
    public long getValue() {
        return value;
    }
    public void setFuseValue(long v) {
        fuse_value = v;
    }

    public long getFuseValue() {
        return fuse_value;
    }
    
    /**
     * Updates only the default; value and fuse_value keep what they hold.
     */
    public void setDefaultValue(long v) {
        default_value = v;
    }
    public long getDefaultValue() {
        return default_value;
    }

    public void setName(String n) {
        name = n;
    }

    public String getName() {
        return name;
    }

    public void setDisplayName(String n) {
        display_name = n;
    }

    /**
     * Falls back to name when no display name was set, so it returns null only when both are null.
     */
    public String getDisplayName() {
        return display_name == null ? name : display_name;
    }

    public void setBitLen(int b) {
        bit_len = b;
    }

    public int getBitLen() {
        return bit_len;
    }
    public void setBitLoc(int b) {
        bit_location = b;
    }
    public int getBitLoc() {
        return bit_location;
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

    public boolean getIsValueSigned(){
        return isValueSigned;
    }
    /**
     * Returns the byte width given to the constructor, or -1 when the object was built with the
     * no-argument constructor.
     */
    public int getValueWidthInBytes(){
        return reg_length_in_bytes;
    }
}
