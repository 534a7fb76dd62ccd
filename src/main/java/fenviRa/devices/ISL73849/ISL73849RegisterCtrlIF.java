/*
 * Builds the register table for the ISL73849's single PMBus interface and sends register reads and
 * writes to the device over I2C through the board's USB HID link. The outer constructor stores the
 * evaluation object and then creates one ISL73849PMBUS definition. That definition's constructor
 * reads I2C addresses from the GUI parameters, fills a name-to-Register table with 33 entries and
 * derives lookup maps from it. The nested ISL73849PMBUSActions object carries out each access: it
 * sizes a byte buffer from the bit length, passes it to the MCU communication object's Read or
 * Write, and on success stores the value in the matching Register. Callers reach the definition
 * through the key STR_PMBUS.
 */
package fenviRa.devices.ISL73849;

import PeldaLor.Common.Enums;

import fenviRa.CommonDefs;
import fenviRa.Util;
import fenviRa.devices.IFRegisterControl;
import fenviRa.devices.Register;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements IFRegisterControl with exactly one interface definition, keyed by STR_PMBUS, and a
 * DeviceRegProperties that advertises that same single interface type.
 */
public class ISL73849RegisterCtrlIF implements IFRegisterControl {

    /**
     * Serves both as the key in IFDevice_Map and as the PMBus definition's interface_name, so
     * getIFDevice finds the device only when given exactly this string.
     */
    public static final String STR_PMBUS = "PMBus:Commands";
    /**
     * Evaluation board handle; the nested PMBus code reaches the GUI parameters and the MCU
     * communication object through it, so it must be set before any ISL73849PMBUS is constructed.
     */
    ISL73849Eval myEval = null;
    /**
     * Returned by getRegisterControlProperties; assigned once in the constructor.
     */
    DeviceRegProperties ISL73849Properties = null;
    /**
     * Maps interface name to definition; filled once in the constructor with a single entry.
     */
    Map<String, IFDeviceDef> IFDevice_Map = null;
    /**
     * Returns the field itself, so changes a caller makes to the map also change what getIFDevice
     * returns later.
     */
    public Map<String, IFDeviceDef> getDeviceMap() {
        return IFDevice_Map;
    }

    /**
     * Describes the PMBus command set: the register table, the lookup maps built from it, address
     * settings and the action object used for bus access. As a non-static inner class it reads the
     * outer myEval, so only an ISL73849RegisterCtrlIF instance can create it.
     */
    public class ISL73849PMBUS extends IFDeviceDef {

        /**
         * Register names that serve as keys in command_list and the derived maps; each one is also
         * passed to its Register as that register's own name.
         */
        public static final String STR_OPERATION = "OPERATION";
        public static final String STR_WRITE_PROTECT = "WRITE_PROTECT";
        public static final String STR_CAPABILITY = "CAPABILITY";
        public static final String STR_PMBUS_REV = "PMBUS_REV";
        public static final String STR_ICDEVICE_ID = "IC_DEVICE_ID";
        public static final String STR_ICDEVICE_REV = "IC_DEVICE_REV";
        public static final String STR_EN_PWM_PH = "EN_PWM_PH";
        public static final String STR_SS_CONFIG = "SS_CONFIG";
        public static final String STR_VOUT_COMMAND = "VOUT_COMMAND";
        public static final String STR_VOUT_MAX = "VOUT_MAX";
        public static final String STR_VOUT_TRANSRATE = "VOUT_TRANSRATE";
        public static final String STR_VOUT_MIN = "VOUT_MIN";
        public static final String STR_VREF_STABLE = "VREF_STABLE";
        public static final String STR_VOUT_OV_LIMIT = "VOUT_OV_LIMIT";
        public static final String STR_VOUT_UV_LIMIT = "VOUT_UV_LIMIT";
        public static final String STR_FAULT_STATUS = "FAULT_STATUS";
        public static final String STR_FAULT_RESPONSE = "FAULT_RESPONSE";
        public static final String STR_FAULT_MASK = "FAULT_MASK";
        public static final String STR_CLEAR_FAULTS = "CLEAR_FAULTS";
        public static final String STR_READ_ACQTIME = "READ_ACQTIME";
        public static final String STR_READ_VIN = "READ_VIN";
        public static final String STR_READ_VOUT = "READ_VOUT";
        public static final String STR_READ_IOUT = "READ_IOUT";
        public static final String STR_READ_TEMP = "READ_TEMP";
        public static final String STR_READ_FREQ = "READ_FREQ";
        public static final String STR_READ_VREF = "READ_VREF";
        public static final String STR_READ_VFBP = "READ_VFBP";
        public static final String STR_READ_VFBN = "READ_VFBN";
        public static final String STR_READ_ISEN1 = "READ_ISEN1";
        public static final String STR_READ_ISEN2 = "READ_ISEN2";
        public static final String STR_READ_VDROOP = "READ_VDROOP";
        public static final String STR_TELEMETRY_REQ = "TELEMETRY_REQ";
        public static final String STR_OC_PROG = "OC_PROG";

        /**
         * Carries out the bus transfers for the enclosing definition, using its command_list and
         * curr_device_address. Each method looks up the MCU communication object through myEval on
         * every call rather than keeping a reference.
         */
        class ISL73849PMBUSActions implements RegAccess {
            @Override
            public Long read_register_single(String regName) {
                // regName must be a key of command_list, because currReg is dereferenced on the
                // next line.
                Register currReg = command_list.get(regName);
                // Allocates one byte for each started group of eight bits: 16 bits gives (16+7)/8
                // = 2 bytes, 9 bits gives 2, 3 bits gives 1.
                byte[] buf = new byte[0 + ((currReg.getBitLen() + 7) / 8)];
                // Class.cast throws ClassCastException if the board's MCU communication object is
                // not an ISL73849MCUComm.
                ISL73849MCUComm isl73849_comm = ISL73849MCUComm.class.cast(myEval.getBoard().getMCUComm());
                // Looks up the USB HID link by the enum constant's string name and issues an I2C
                // read. It passes null as the second argument, followed by the device address, the
                // register's address, bit location, bit length and value width; the data lands in
                // buf.
                Enums.eStatus es = isl73849_comm.getPCComms().get(Enums.ePCInterface.USB_HID.toString()).Read(
                        Enums.eDeviceInterface.I2C.toString(),
                        null, curr_device_address, currReg.getAddress(), currReg.getBitLoc(),
                        currReg.getBitLen(), currReg.getValueWidthInBytes(), buf);
                int len = currReg.getBitLen();
                // A status counts as success when it is declared after FAILURE in eStatus. len is
                // taken from the same bit length, so the second test always holds and the result
                // depends on the status alone.
                if ( (es.ordinal() > Enums.eStatus.FAILURE.ordinal()) && (len >= currReg.getBitLen()) ) {
                    // Decodes the first bitLen bits of buf into a long via Util.ByteArrayToLong.
                    long rv = (long) Util.ByteArrayToLong(buf, 0, currReg.getBitLen());

                    // Stores the value in the Register, so anything that later reads command_list
                    // sees the last value read from the device.
                    command_list.get(regName).setValue(rv);
                    return rv;
                } else {
                    Util.dbgMsg("Failed in reading single register " + regName + ".\n");
                    // Returns null rather than a number on failure; callers must check for it
                    // before unboxing, or a NullPointerException follows.
                    return null;
                }
            }

            @Override
            public int write_register_single(String regName, long rVal) {
                Register currReg = command_list.get(regName);
                // Rejects unknown names and bit lengths outside 0 to 32 before any bus traffic and
                // returns EXCEPTION; the stored register value is left as it was.
                if (currReg == null || currReg.getBitLen() < 0 || currReg.getBitLen() > 32) {
                    Util.dbgMsg("Failed in register write.\n");
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                }
                // Keeps only the low bitLen bits. For VOUT_OV_LIMIT, with 3 bits, the mask is
                // (1<<3)-1 = 7, so writing 0x1FF sends 7. For the 9-bit FAULT_MASK the mask is
                // 0x1FF, and for the 8-bit VOUT_COMMAND it is 0xFF.
                long val = rVal & ((1 << currReg.getBitLen()) - 1);
                byte[] buf = new byte[0 + ((currReg.getBitLen() + 7) / 8)];
                // Packs the masked value into buf, which the same (bitLen+7)/8 rule sizes; 3 bits
                // fit in one byte and 9 bits take two.
                Util.LongToByteArray(val, buf, 0, currReg.getBitLen());
                ISL73849MCUComm isl73849_comm = ISL73849MCUComm.class.cast(myEval.getBoard().getMCUComm());
                // Follows the same path as the read: the USB HID link carries an I2C write to
                // curr_device_address with the register's address, bit location, bit length and
                // value width.
                Enums.eStatus es = isl73849_comm.getPCComms().get(Enums.ePCInterface.USB_HID.toString()).Write(
                        Enums.eDeviceInterface.I2C.toString(),
                        null, curr_device_address, currReg.getAddress(), currReg.getBitLoc(),
                        currReg.getBitLen(), currReg.getValueWidthInBytes(), buf);
                int len = currReg.getBitLen();
                // As with reads, the result depends only on the status ordinal, because len equals
                // the bit length.
                if ( (es.ordinal() > Enums.eStatus.FAILURE.ordinal()) && (len == currReg.getBitLen()) ) {

                    // Stores the masked value rather than rVal, so the stored value matches what
                    // was sent; on failure the previous value stays.
                    command_list.get(regName).setValue(val);
                    return CommonDefs.RETURN_VALUE.NORMAL;
                } else {
                    Util.dbgMsg("Failed in writing single register:" + regName + "\n");
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                }
            }

            /**
             * Reads by raw address and bit range with no Register entry, so the caller supplies
             * bit location, bit length and value width, and nothing is stored. Returns null when
             * the status is not past FAILURE.
             */
            @Override
            public Long read_register_by_address(int addr, int startBit, int bitLen, int vWidInBytes) {
                byte[] buf = new byte[0 + ((bitLen + 7) / 8)];
                ISL73849MCUComm isl73849_comm = ISL73849MCUComm.class.cast(myEval.getBoard().getMCUComm());
                // Issues the same I2C read over USB HID as read_register_single, but with the
                // caller's address and bit range.
                Enums.eStatus es = isl73849_comm.getPCComms().get(Enums.ePCInterface.USB_HID.toString()).Read(
                        Enums.eDeviceInterface.I2C.toString(),
                        null, curr_device_address, addr, startBit,
                        bitLen, vWidInBytes, buf);
                int len = bitLen;
                // Success depends on the status alone, as in read_register_single, because len is
                // copied from bitLen.
                if ( (es.ordinal() > Enums.eStatus.FAILURE.ordinal()) && (len >= bitLen) ) {
                    long rv = (long) Util.ByteArrayToLong(buf, 0, bitLen);
                    // No setValue here, because no Register is tied to a bare address.
                    return rv;
                } else {
                    Util.dbgMsg("Failed in reading register by address.\n");
                    return null;
                }
            }

            /**
             * Writes by raw address with a caller-supplied bit range. Unlike
             * write_register_single, it does not check the bit length or mask val before packing
             * it, and it updates no Register.
             */
            @Override
            public int write_register_by_address(int addr, long val, int startBit, int bitLen, int vWidInBytes) {
                byte[] buf = new byte[0 + ((bitLen + 7) / 8)];
                Util.LongToByteArray(val, buf, 0, bitLen);
                ISL73849MCUComm isl73849_comm = ISL73849MCUComm.class.cast(myEval.getBoard().getMCUComm());
                // Issues the same I2C write over USB HID as write_register_single, to
                // curr_device_address at the caller's address.
                Enums.eStatus es = isl73849_comm.getPCComms().get(Enums.ePCInterface.USB_HID.toString()).Write(
                        Enums.eDeviceInterface.I2C.toString(),
                        null, curr_device_address,  addr, startBit,
                        bitLen, vWidInBytes, buf);
                int len = bitLen;
                // Returns the same CommonDefs codes as write_register_single: NORMAL when the
                // status is past FAILURE, EXCEPTION otherwise.
                if ( (es.ordinal() > Enums.eStatus.FAILURE.ordinal()) && (len == bitLen) ) {
                    return CommonDefs.RETURN_VALUE.NORMAL;
                } else {
                    Util.dbgMsg("Failed in writing register by address.\n");
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                }
            }

            @Override
            public void regOKActionPerformed() {
                /* API specific actions when writing register OK */
            }

            /**
             * Refreshes the stored value of every readable register by calling
             * read_register_single for each RO or RW entry. WO entries such as CLEAR_FAULTS fail
             * the type test and are skipped. Iteration follows HashMap order, not declaration
             * order, and a failed read only logs and moves on to the next name.
             */
            @Override
            public void command_read_all() {
                for (String rName : command_list.keySet()) {
                    Register currReg = command_list.get(rName);
                    Long rt = (long) 0;
                    if (currReg.getType() == Register.Register_Type.RO || currReg.getType() == Register.Register_Type.RW) {
                        // The returned Long is not needed here, because read_register_single has
                        // already stored it in the Register on success; on failure it is null and
                        // the Register keeps its old value.
                        rt = read_register_single(currReg.getName());
                    }
                }
            }
        };

        /**
         * Reads addresses from the GUI parameters, builds the register table, derives the lookup
         * maps from it, then creates the action object. The outer myEval must already be set, or
         * the first GUI lookup throws NullPointerException.
         */
        public ISL73849PMBUS() {
            // interface_name and the other fields assigned in this constructor are inherited from
            // IFDeviceDef.
            this.interface_name = STR_PMBUS;
            // The current I2C address is read once, here; the action methods use the stored value,
            // so a later GUI change reaches them only if curr_device_address is reassigned.
            this.curr_device_address = myEval.getGUIParameters().getI2CAddr();
            // The address list and its string form also come from the GUI parameters and are
            // stored as given, with no check against curr_device_address.
            this.device_address_list = myEval.getGUIParameters().getI2CAddrList();
            this.device_strAddr_list = myEval.getGUIParameters().getStrI2CAddrList();
            this.addr_width_in_bytes = 1; // i.e. 1 byte for command code for PMBUS
            this.isFuseAvailable = false;
            // Double-brace initialization: an anonymous HashMap subclass whose instance
            // initializer runs the put calls below, so the table is complete once the assignment
            // finishes. The anonymous class keeps a reference to this enclosing definition.
            this.command_list = new HashMap<String, Register>() {
                {
                    // idx++ gives each entry the next integer in declaration order, 0 for
                    // FAULT_STATUS up to 32 for OC_PROG; the HashMap itself keeps no order.
                    int idx = 0;

                    // Each register address appears only once in this table. FAULT_STATUS is a
                    // 16-bit RW entry, so reads and writes use a 2-byte buffer and writes mask
                    // with 0xFFFF.
                    put(STR_FAULT_STATUS, new Register(STR_FAULT_STATUS, idx++, 2, false, 0xD0, 16,
                            0, (long) (0), Register.Register_Type.RW, Register.Register_Group.Public,
                            "FAULT_STATUS\n\nAddr: 0xD0, 16 bits\nDescription: Vendor defined register. Reports if a specific fault condition has ever been triggered. Each bit represents one specific\n" +
                                    "fault condition (listed in the table below).\n" +
                                    "The bit value meanings are defined as follows:\n" +
                                    "\u2022 Bit = 1 means this fault occurred\n" +
                                    "\u2022 Bit = 0 means this fault did not occur.\n" +
                                    "Bits [9:2] control a total of eight fault conditions. Bits [15:10] and Bits [1:0] are not used.\n" +
                                    "bit 0 (FLTb): Not used\n" +
                                    "bit 1 (ON_FAULT): External over-temperature warning (NTC_PIN <450mV as default, threshold\n" +
                                    "programmable)\n" +
                                    "bit 2 (NOC_PH1): Negative Overcurrent for Phase 1\n" +
                                    "bit 3 (NOC_PH2): Negative Overcurrent for Phase 2\n" +
                                    "bit 4 (OC1_PH1): Overcurrent 1 for Phase 1\n" +
                                    "bit 5 (OC1_PH2): Overcurrent 1 for Phase 2\n" +
                                    "bit 6 (OC2_PH1): Overcurrent 2 for Phase 1\n" +
                                    "bit 7 (OC2_PH2): Overcurrent 2 for Phase 2\n" +
                                    "bit 8 (VOUT_UV): Output Under Voltage\n" +
                                    "bit 9 (VOUT_OV): Output Over Voltage\n" +
                                    "bit 10 (VOUT_UV_SEVERE): Output Under Voltage Severe\n" +
                                    "bit 11 (VOUT_OV_SEVERE): Output Over Voltage Severe\n" +
                                    "bit 12 (CML): Communications warning (for unsupported command, PEC error)\n" +
                                    "bit 13 (VOUT_OOR): Output Voltage is out of range\n" +
                                    "bit 14 (VOUT_TRANSITION): Output Voltage Transition Fault\n" +
                                    "bit 15: Not used\n" +
                                    "Default: 0x0000\n", null));

                    // 9 bits, so writes mask with 0x1FF and still need a 2-byte buffer, since
                    // (9+7)/8 = 2.
                    put(STR_FAULT_RESPONSE, new Register(STR_FAULT_RESPONSE, idx++, 2, false, 0xD1, 9,
                            0, (long) (0), Register.Register_Type.RW, Register.Register_Group.Public,
                            "FAULT_RESPONSE\n\nAddr: 0xD1, 16 bits\nDescription: Sets/reads the fault protection response which is either Hiccup or Latch-off determined by the corresponding bit of\n" +
                                    "FAULT_RESPONSE register. The default value of the FAULT_RESPONSE register is determined by the HIC/LATCH pin configurations.\n" +
                                    "\u2022 HIC/LATCH bit is set to 0 as default\n" +
                                    "\u2022 When bit = 0, the fault protection response is Hiccup mode\n" +
                                    "\u2022 When bit = 1, the fault protection response is Latch-off mode\n" +
                                    "bit 0 (FLTb): Not used\n" +
                                    "bit 1 (ON_FAULT): Not used\n" +
                                    "bit 2 (NOC): Input overvoltage fault (VIN_PIN>58V) protection response is Hiccup when\n" +
                                    "bit = 1, and Latch-off when bit = 0\n" +
                                    "bit 3 (OC1): NTC over-temperature fault(NTC_PIN <300mV as default, threshold\n" +
                                    "programmable) protection response is Hiccup when bit = 1, and Latch-off\n" +
                                    "when bit = 0\n" +
                                    "bit 4 (OC2): Input average overcurrent fault (IMON_PIN >2V) protection response is\n" +
                                    "Hiccup when bit = 1, and Latch-off when bit = 0\n" +
                                    "bit 5 (VOUT_UV): Peak overcurrent fault (ISENx >105\u03BCA) protection response is Hiccup when\n" +
                                    "bit = 1, and Latch-off when bit = 0\n" +
                                    "bit 6 (VOUT_OV): Output undervoltage fault (FB_PIN <80% VREF_DAC as default, threshold\n" +
                                    "programmable) protection response is Hiccup when bit = 1, and Latch-off\n" +
                                    "when bit = 0\n" +
                                    "bit 7 (VOUT_UV_SEVERE): Output overvoltage fault (FB_PIN >120% VREF_DAC as default, threshold\n" +
                                    "programmable) protection response is Hiccup when bit = 1, and Latch-off\n" +
                                    "when bit = 0\n" +
                                    "bit 8 (VOUT_OV_SEVERE): PLLCOMP_SHORT fault (PLLCOMP_PIN >1.7V) protection response is\n" +
                                    "Hiccup when bit = 1, and Latch-off when bit = 0\n" +
                                    "bits [15:9]: Not used\n" +
                                    "Default: 0x0000", null));

                    put(STR_FAULT_MASK, new Register(STR_FAULT_MASK, idx++, 2, false, 0xD2, 9,
                            0, (long) (0), Register.Register_Type.RW, Register.Register_Group.Public,
                            "FAULT_MASK\n" +
                                    "\n" +
                                    "Addr: 0xD2, 16 bits\n" +
                                    "Vendor defined register. Sets any specific fault protection to be masked (ignored) or not. Each bit controls one specific\n" +
                                    "fault condition (listed in the table below) to be ignored or not. With any bit’s value setting to 1, the corresponding fault is masked\n" +
                                    "(ignored), which means there is no fault protecting action taken by the device when that fault is triggered, and the ISL73849 keeps\n" +
                                    "its normal PWM switching and operations.\n" +
                                    "The bit values meanings are defined as follows:\n" +
                                    "• Bit = 1 means to ignore, no action taken as fault response.\n" +
                                    "• Bit = 0 means to respond with protecting action, with part enter either hiccup or latch-off.\n" +
                                    "Bits [9:2] control total of eight fault conditions. Bits [15:10] and Bits [1:0] are not used.\n" +
                                    "At default, the VOUT_UV fault is ignored with Bit [6] setting to 1 as default.\n" +
                                    "bit 0 (FLTb): Respond to FLTb\n" +
                                    "bit 1 (ON_FAULT): Respond to FLTb\n" +
                                    "bit 2 (NOC): Respond to FLTb\n" +
                                    "bit 3 (OC1): Respond to FLTb\n" +
                                    "bit 4 (OC2): Respond to FLTb\n" +
                                    "bit 5 (VOUT_UV): Respond to FLTb\n" +
                                    "bit 6 (VOUT_OV): Respond to FLTb\n" +
                                    "bit 7 (VOUT_UV_SEVERE): Respond to FLTb\n" +
                                    "bit 8 (VOUT_OV_SEVERE): Respond to FLTb\n" +
                                    "bits [15:9]: Not used\n" +
                                    "Default: 0x0049\n", null));

                    // The default of 2 is binary 10, the code the text lists for On. This is the
                    // only entry that passes a nonzero value, 6, in the argument after the bit
                    // count.
                    put(STR_OPERATION, new Register(STR_OPERATION, idx++, 1, false, 0x1, 2,
                            6, (long) (2), Register.Register_Type.RW, Register.Register_Group.Public,
                            "OPERATION\n" +
                                    "\n" +
                                    "Addr: 0x01, 2 bits\n" +
                                    "Description: Enable/Disable the device\n" +
                                    "b'00: immediate off.\n" +
                                    "b'10: On, normal operation\n" +
                                    "Default: 0x0\n", null));


                    // CLEAR_FAULTS is the only WO entry, so command_read_all never reads it; a
                    // write through write_register_single uses a one-bit mask of (1<<1)-1 = 1.
                    put(STR_CLEAR_FAULTS, new Register(STR_CLEAR_FAULTS, idx++, 1, false, 0x3, 1,
                            0, (long) (0), Register.Register_Type.WO, Register.Register_Group.Public,
                            "CLEAR_FAULTS\n" +
                                    "\n" +
                                    "Addr: 0x03, 0 bit\n" +
                                    "Description: Clears any fault bits in the Fault_Status register that have been set\n" +
                                    "Default: NA\n", null));


                    // 8-bit RW; the codes in its text, 0x20, 0x40 and 0x80, all pass the 0xFF
                    // write mask unchanged.
                    put(STR_WRITE_PROTECT, new Register(STR_WRITE_PROTECT, idx++, 1, false, 0x10, 8,
                            0, (long) (0), Register.Register_Type.RW, Register.Register_Group.Public,
                            "WRITE_PROTECT\n" +
                                    "\n" +
                                    "Addr: 0x10, 8 bits\n" +
                                    "Description: Protects against accidental changes\n" +
                                    "0: Enable writes to all commands\n" +
                                    "0x20: Disable all writes except to the WRITE_PROTECT, OPERATION and VOUT_COMMAND commands\n" +
                                    "0x40: Disable all writes except to the WRITE_PROTECT and OPERATION commands\n" +
                                    "0x80: Disable all writes except to the WRITE_PROTECT commands\n" +
                                    "Default: 0x0\n", null));


                    // Like the other RO entries with a listed default, this one passes that
                    // default (0xD0) as its long argument. A successful read in command_read_all
                    // overwrites the Register's value through setValue.
                    put(STR_CAPABILITY, new Register(STR_CAPABILITY, idx++, 1, false, 0x19, 8,
                            0, (long) (0xD0), Register.Register_Type.RO, Register.Register_Group.Public,
                            "CAPABILITY\n" +
                                    "\n" +
                                    "Addr: 0x19, 8 bits\n" +
                                    "Description: Provides the way for a host system to determine some key capabilities of the ISL73849 as a PMBus device\n" +
                                    "bit [7] (Packet Error Checking): 1-PEC supported\n" +
                                    "bits [6:5] (Maximum Bus Speed): 10-Maximum supported bus speed is 1MHz\n" +
                                    "bit [4] (SMBALERT#): 1-The device does have a SALERT# pin and support the SMBus Alert Response protocol\n" +
                                    "bits [3:0] (Reserved): 0000-Reserved\n" +
                                    "Default: 0xD0\n", null));


                    // RO, with 0x22 as its long argument; since it is RO, command_read_all
                    // includes it.
                    put(STR_PMBUS_REV, new Register(STR_PMBUS_REV, idx++, 1, false, 0x98, 8,
                            0, (long) (0x22), Register.Register_Type.RO, Register.Register_Group.Public,
                            "PMBUS_REV\n" +
                                    "\n" +
                                    "Addr: 0x98, 8 bits\n" +
                                    "Description: Reports PMBus revision to which ISL73849 is compliant\n" +
                                    "bit [7:4] Part 1 Revision\n" +
                                    "             0000 - 1.0; 0001 - 1.1; 0010 - 1.2;\n" +
                                    "bit [3:0] Part 2 Revision\n" +
                                    "             0000 - 1.0; 0001 - 1.1; 0010 - 1.2;", null));


                    // A 16-bit RO entry, read into a 2-byte buffer since (16+7)/8 = 2.
                    put(STR_ICDEVICE_ID, new Register(STR_ICDEVICE_ID, idx++, 2, false, 0xAD, 16,
                            0, (long) (0x8229), Register.Register_Type.RO, Register.Register_Group.Public,
                            "IC_DEVICE_ID\n" +
                                    "\n" +
                                    "Addr: 0xad, 16 bits\n" +
                                    "Description: Reports device identification info\n" +
                                    "bit [15:0] defalut value is 0x8229, which correlates to ISL73849 part number\n" +
                                    "Default: 0x8229\n", null));



                    put(STR_ICDEVICE_REV, new Register(STR_ICDEVICE_REV, idx++, 2, false, 0xAE, 16,
                            0, (long) (0x0C01), Register.Register_Type.RO, Register.Register_Group.Public,
                            "IC_DEVICE_REV\n" +
                                    "\n" +
                                    "Addr: 0xae, 16 bits\n" +
                                    "Description: Reports device revision info\n" +
                                    "bit [15:0] defalut value is 0x0C01, the initial release\n" +
                                    "Default: 0x0C01\n", null));

                    // 75 here and 150 under VOUT_MAX are 0x4B and 0x96, the defaults given in
                    // their texts. Both are 8-bit, so writes mask with 0xFF.
                    put(STR_VOUT_COMMAND, new Register(STR_VOUT_COMMAND, idx++, 2, false, 0x21, 8,
                            0, (long) 75, Register.Register_Type.RW, Register.Register_Group.Public,
                            "VOUT_COMMAND\n" +
                                    "\n" +
                                    "Addr: 0x021, 8 bits\n" +
                                    "Description: Sets/reports the nominal reference voltage for the Vout set point, VREF_DEAC=0V as default\n" +
                                    "bits [7:0]: Sets/reads the VREF_DAC voltage\n" +
                                    "Units: Volts\n" +
                                    "Range: 0V to 1.2V\n" +
                                    "Default: 0x4B\n", null));

                    put(STR_VOUT_MAX, new Register(STR_VOUT_MAX, idx++, 2, false, 0x24, 8,
                            0, (long) 150, Register.Register_Type.RW, Register.Register_Group.Public,
                            "VOUT_MAX\n" +
                                    "\n" +
                                    "Addr: 0x24, 8 bits\n" +
                                    "Description: Sets/reports the upper limit on the output voltage the device can be programmed to (VREF=1.2V)\n" +
                                    "bits [7:0]: Sets/reads the upper limit on the output voltage\n" +
                                    "Units: Volts\n" +
                                    "Range: 0V to 1.2V\n" +
                                    "Default: 0x96\n", null));

                    // 4 bits, so a write of 0x14 is masked to 0x4, the code listed for 200 mV/ms.
                    put(STR_VOUT_TRANSRATE, new Register(STR_VOUT_TRANSRATE, idx++, 2, false, 0x27, 4,
                            0, (long) (4), Register.Register_Type.RW, Register.Register_Group.Public,
                            "VOUT_TRANSRATE\n" +
                                    "\n" +
                                    "Addr: 0x27, 4 bits\n" +
                                    "Description: Sets/reports the Vout transition rate during VOUT_COMMAND commands to change Vout\n" +
                                    "bits [3:0]: Sets/reads the Vout transition rate\n" +
                                    "Units: mV/ms\n" +
                                    "     0000 - 12.5\n" +
                                    "     0001 - 25\n" +
                                    "     0010 - 50\n" +
                                    "     0011 - 100\n" +
                                    "     0100 - 200\n" +
                                    "     0101 - 400\n" +
                                    "     0110 - 800\n" +
                                    "     0111 - 1600\n" +
                                    "     1000 - 3200\n" +
                                    "     1001 - 6400\n" +
                                    "     1011 - 12800\n" +
                                    "Default: 0100 - 200\n", null));

                    put(STR_VOUT_MIN, new Register(STR_VOUT_MIN, idx++, 2, false, 0x2B, 8,
                            0, (long) 0, Register.Register_Type.RW, Register.Register_Group.Public,
                            "VOUT_MIN\n" +
                                    "\n" +
                                    "Addr: 0x2b, 8 bits\n" +
                                    "Description: Sets/reports the lower limit on the output voltage the device can be programmed to (VREF=1.2V)\n" +
                                    "bits [7:0]: Sets/reads the the lower limit on the output voltage\n" +
                                    "Units: Volts\n" +
                                    "Range: 0V to 1.2V\n" +
                                    "Default: 0x0096\n", null));

                    // A one-bit RO flag, read into a one-byte buffer and refreshed by
                    // command_read_all.
                    put(STR_VREF_STABLE, new Register(STR_VREF_STABLE, idx++, 1, false, 0xE0, 1,
                            0, (long) 0, Register.Register_Type.RO, Register.Register_Group.Public,
                            "VREF_STABLE\n" +
                                    "\n" +
                                    "Addr: 0xe0, 1 bits\n" +
                                    "Description: An indicator of when the internal VREF is changing due to a change in VOUT_COMMAND\n" +
                                    "bits [0:0]: Reads the indicator determining if the VREF has reached its new, stable voltage after a write to VOUT_COMMAND\n" +
                                    "         0 - internal VREF has reached the new voltage\n" +
                                    "         1 - internal VREF is changing\n" +
                                    "Default: 0x0\n", null));

                    // 3-bit limit code, masked with 7 on write. The default 2 is binary 010 and 5
                    // under VOUT_UV_LIMIT is 101, matching the 110% and 90% rows of their tables.
                    put(STR_VOUT_OV_LIMIT, new Register(STR_VOUT_OV_LIMIT, idx++, 1, false, 0xE3, 3,
                            0, (long) 2, Register.Register_Type.RW, Register.Register_Group.Public,
                            "VOUT_OV_LIMIT\n" +
                                    "\n" +
                                    "Addr: 0xe3, 3 bits\n" +
                                    "Description: Select the OV fault level as a perent of VDROOP.\n" +
                                    "bits [2:0]: Percent of VDROOP\n" +
                                    "         000 - 105.0%\n" +
                                    "         001 - 107.5%\n" +
                                    "         010 - 110.0%\n" +
                                    "         011 - 112.5%\n" +
                                    "         100 - 115.0%\n" +
                                    "         101 - 117.5%\n" +
                                    "         110 - 120.0%\n" +
                                    "         111 - 125.0%\n" +
                                    "Default: 010 - 110%\n" +
                                    "NOTE: this can only be changed when OPERATION is disabled.\n", null));

                    put(STR_VOUT_UV_LIMIT, new Register(STR_VOUT_UV_LIMIT, idx++, 1, false, 0xE4, 3,
                            0, (long) 5, Register.Register_Type.RW, Register.Register_Group.Public,
                            "VOUT_UV_LIMIT\n" +
                                    "\n" +
                                    "Addr: 0xe4, 3 bits\n" +
                                    "Description: Select the UV fault level as a perent of VDROOP.\n" +
                                    "bits [2:0]: Percent of VDROOP\n" +
                                    "         000 - 75.0%\n" +
                                    "         001 - 80.0%\n" +
                                    "         010 - 82.5%\n" +
                                    "         011 - 85.0%\n" +
                                    "         100 - 87.5%\n" +
                                    "         101 - 90.0%\n" +
                                    "         110 - 92.5%\n" +
                                    "         111 - 95.0%\n" +
                                    "Default: 101 - 90%\n" +
                                    "NOTE: this can only be changed when OPERATION is disabled.\n", null));

                    // 7-bit field, so writes are masked with 0x7F and 200 is sent as 72. Values 0
                    // to 3 pass the mask unchanged and reach the device; the masking does not
                    // enforce the minimum noted in the text.
                    put(STR_READ_ACQTIME, new Register(STR_READ_ACQTIME, idx++, 1, false, 0xE6, 7,
                            0, (long) 0x21, Register.Register_Type.RW, Register.Register_Group.Public,
                            "READ_ACQTIME\n" +
                                    "\n" +
                                    "Addr: 0xe6, 8 bits\n" +
                                    "Description: Sets/reports the number of ADC clocks used to time the ADC data acquisition.\n" +
                                    "bits [6:0]: A value between 4 and 127, given a 8MHz ADC clock, gives data acquitision times between 500ns and 15.875us.\n" +
                                    "             Any attempt to change the value to 3 or less will be ignored and CML fault will be generated.\n" +
                                    "Units: clocks\n" +
                                    "Default: 0x28 - 5us\n", null));

                    // 2-bit phase enable, masked with 3 on write; codes 0 to 3 map to the four
                    // rows in its text.
                    put(STR_EN_PWM_PH, new Register(STR_EN_PWM_PH, idx++, 1, false, 0xE2, 2,
                            0, (long) (0), Register.Register_Type.RW, Register.Register_Group.Public,
                            "EN_PWM_PH\n" +
                                    "\n" +
                                    "Addr: 0xe2, 2 bits\n" +
                                    "Description: Allows for enabling one or both phases for use during switching.\n" +
                                    "bits [1:0]: Sets/reads the enabling of phases\n" +
                                    "             00 - PWM1 and PWM2 disabled\n" +
                                    "             01 - PWM1 enabled and PWM2 disabled\n" +
                                    "             10 - PWM1 disabled and PWM2 enabled\n" +
                                    "             11 - PWM1 and PWM2 enabled\n" +
                                    "Default: 0x0 - both are disabled\n" +
                                    "NOTE: this can only be changed when OPERATION is disabled.\n", null));

                    // 3 bits, masked with 7 on write; the long argument passed here is 7.
                    put(STR_SS_CONFIG, new Register(STR_SS_CONFIG, idx++, 1, false, 0xe5, 3,
                            0, (long) (7), Register.Register_Type.RW, Register.Register_Group.Public,
                            "SS_CONFIG\n" +
                                    "\n" +
                                    "Addr: 0xe5, 3 bits\n" +
                                    "Description: Sets/reports the control of soft start\n" +
                                    "bits [2:0]: Sets/reads the time to reach 50% above regulation. SysClk = 500KHz clock.\n" +
                                    "             000 - OSC/4 - 1ms\n" +
                                    "             001 - OSC/8 - 2ms\n" +
                                    "             010 - OSC/16 - 4ms\n" +
                                    "             011 - OSC/32 - 8ms\n" +
                                    "             100 - OSC/64 - 16ms\n" +
                                    "             101 - OSC/128 - 32ms\n" +
                                    "             110 - OSC/256 - 64ms\n" +
                                    "             111 - OSC/2 - 0.5ms\n" +
                                    "Units: ms\n" +
                                    "Default: 0x3 - 8ms\n" +
                                    "NOTE: this can only be changed when OPERATION is disabled.\n", null));

                    // READ_VIN is given 10 bits and the READ_ entries after it 16; either way the
                    // buffer is 2 bytes, since (10+7)/8 and (16+7)/8 both equal 2.
                    put(STR_READ_VIN, new Register(STR_READ_VIN, idx++, 2, false, 0x88, 10,
                            0, (long) 0, Register.Register_Type.RO, Register.Register_Group.Public,
                            "READ_VIN\n" +
                                    "\n" +
                                    "Addr: 0x88, 10 bits\n" +
                                    "Description: Reports the input voltage measurement\n" +
                                    "bits [9:0]: Sets/reads the VREF_DAC voltage\n" +
                                    "Units: Volts\n" +
                                    "Range: 0V to 2.046V\n" +
                                    "Default: N/A\n", null));

                    // READ_VOUT and the measurement entries that follow are RO with 16 bits, so
                    // command_read_all reads each into a 2-byte buffer and stores the result in
                    // its Register.
                    put(STR_READ_VOUT, new Register(STR_READ_VOUT, idx++, 2, false, 0x8b, 16,
                            0, (long) 0, Register.Register_Type.RO, Register.Register_Group.Public,
                            "READ_VOUT\n" +
                                    "\n" +
                                    "Addr: 0x8B, 10 bits\n" +
                                    "Description: Reports the output voltage measurement\n" +
                                    "bits [9:0]: Sets/reads the VREF_DAC voltage\n" +
                                    "Units: Volts\n" +
                                    "Range: 0V to 2.046V\n" +
                                    "Default: N/A\n", null));

                    put(STR_READ_IOUT, new Register(STR_READ_IOUT, idx++, 2, false, 0x8c, 16,
                            0, (long) 0, Register.Register_Type.RO, Register.Register_Group.Public,
                            "READ_IOUT\n" +
                                    "\n" +
                                    "Addr: 0x8C, 10 bits\n" +
                                    "Description: Reports the output Current measurement\n" +
                                    "bits [9:0]: Sets/reads the VREF_DAC voltage\n" +
                                    "Units: Volts\n" +
                                    "Range: 0V to 2.046V\n" +
                                    "Default: N/A\n", null));

                    put(STR_READ_TEMP, new Register(STR_READ_TEMP, idx++, 2, false, 0x8d, 16,
                            0, (long) 0, Register.Register_Type.RO, Register.Register_Group.Public,
                            "READ_TEMP\n" +
                                    "\n" +
                                    "Addr: 0x8d, 10 bits\n" +
                                    "Description: Reports the temperature measurement\n" +
                                    "bits [9:0]: Sets/reads the VREF_DAC voltage\n" +
                                    "Units: Volts\n" +
                                    "Range: 0V to 2.046V\n" +
                                    "Default: N/A\n", null));

                    put(STR_READ_FREQ, new Register(STR_READ_FREQ, idx++, 2, false, 0x95, 16,
                            0, (long) 0, Register.Register_Type.RO, Register.Register_Group.Public,
                            "READ_FREQ\n" +
                                    "\n" +
                                    "Addr: 0x95, 10 bits\n" +
                                    "Description: Reports the switching frequency of the main power converter (2x the actual frequency)\n" +
                                    "bits [9:0]: Sets/reads the VREF_DAC voltage\n" +
                                    "Units: Volts\n" +
                                    "Range: 0V to 2.046V\n" +
                                    "Default: N/A\n", null));

                    put(STR_READ_VREF, new Register(STR_READ_VREF, idx++, 2, false, 0xCA, 16,
                            0, (long) 0, Register.Register_Type.RO, Register.Register_Group.Public,
                            "READ_VREF\n" +
                                    "\n" +
                                    "Addr: 0xca, 10 bits\n" +
                                    "Description: Reports the value of internal VREF\n" +
                                    "bits [9:0]: Sets/reads the VREF_DAC voltage\n" +
                                    "Units: Volts\n" +
                                    "Range: 0.2V to 1.2V\n" +
                                    "Default: N/A\n", null));

                    put(STR_READ_VFBP, new Register(STR_READ_VFBP, idx++, 2, false, 0xCB, 16,
                            0, (long) 0, Register.Register_Type.RO, Register.Register_Group.Public,
                            "READ_VFBP\n" +
                                    "\n" +
                                    "Addr: 0xcb, 10 bits\n" +
                                    "Description: Reports the value of FB+ pin\n" +
                                    "bits [9:0]: Sets/reads the VREF_DAC voltage\n" +
                                    "Units: Volts\n" +
                                    "Range: 0V to 2.046V\n" +
                                    "Default: N/A\n", null));

                    put(STR_READ_VFBN, new Register(STR_READ_VFBN, idx++, 2, false, 0xC4, 16,
                            0, (long) 0, Register.Register_Type.RO, Register.Register_Group.Public,
                            "READ_VFBN\n" +
                                    "\n" +
                                    "Addr: 0xc4, 10 bits\n" +
                                    "Description: Reports the value of FB- pin\n" +
                                    "bits [9:0]: Sets/reads the VREF_DAC voltage\n" +
                                    "Units: Volts\n" +
                                    "Range: 0V to 2.046V\n" +
                                    "Default: N/A\n", null));

                    put(STR_READ_ISEN1, new Register(STR_READ_ISEN1, idx++, 2, false, 0xCC, 16,
                            0, (long) 0, Register.Register_Type.RO, Register.Register_Group.Public,
                            "READ_ISEN1\n" +
                                    "\n" +
                                    "Addr: 0xcc, 10 bits\n" +
                                    "Description: Reports the value of PH1 current\n" +
                                    "bits [9:0]: Sets/reads the VREF_DAC voltage\n" +
                                    "Units: Volts\n" +
                                    "Default: N/A\n", null));

                    put(STR_READ_ISEN2, new Register(STR_READ_ISEN2, idx++, 2, false, 0xCD, 16,
                            0, (long) 0, Register.Register_Type.RO, Register.Register_Group.Public,
                            "READ_ISEN2\n" +
                                    "\n" +
                                    "Addr: 0xcd, 10 bits\n" +
                                    "Description: Reports the value of PH2 current\n" +
                                    "bits [9:0]: Sets/reads the VREF_DAC voltage\n" +
                                    "Units: Volts\n" +
                                    "Default: N/A\n", null));

                    put(STR_READ_VDROOP, new Register(STR_READ_VDROOP, idx++, 2, false, 0xCE, 16,
                            0, (long) 0, Register.Register_Type.RO, Register.Register_Group.Public,
                            "READ_VDROOP\n" +
                                    "\n" +
                                    "Addr: 0xce, 10 bits\n" +
                                    "Description: Reports the value of VDROOP pin\n" +
                                    "bits [9:0]: Sets/reads the VREF_DAC voltage\n" +
                                    "Units: Volts\n" +
                                    "Range: 0V to 2.046V\n" +
                                    "Default: N/A\n", null));

                    // RW with 4 bits: writes mask with 0xF, and command_read_all reads it back
                    // along with the measurement entries.
                    put(STR_TELEMETRY_REQ, new Register(STR_TELEMETRY_REQ, idx++, 1, false, 0xF0, 4,
                            0, (long) 0, Register.Register_Type.RW, Register.Register_Group.Public,
                            "TELEMETRY_REQ\n" +
                                    "\n" +
                                    "Addr: 0xf0, 8 bits\n" +
                                    "Description: Selects and starts ADC conversion for future telemetry reading\n" +
                                    "bits [3:0]: Pin/Internal signal to be converted\n" +
                                    "             0000 - VOUT\n" +
                                    "             0001 - VREF\n" +
                                    "             0010 - VDROOP\n" +
                                    "             0011 - FB+\n" +
                                    "             0100 - VDD(VIN)\n" +
                                    "             0101 - ISEN1\n" +
                                    "             0110 - ISEN2\n" +
                                    "             0111 - IOUT\n" +
                                    "             1000 - FOSC\n" +
                                    "             1001 - TEMP\n" +
                                    "             1010:1111 - FB-\n" +
                                    "Default: 0x00\n", null));

                    // Last entry, index 32; 3 bits, masked with 7 on write.
                    put(STR_OC_PROG, new Register(STR_OC_PROG, idx++, 1, false, 0xE1, 3,
                            0, (long) 0, Register.Register_Type.RW, Register.Register_Group.Public,
                            "OC_PROG\n" +
                                    "\n" +
                                    "Addr: 0xe1, 3 bits\n" +
                                    "Description: Allows for programming of OC1 and OC2 threshold\n" +
                                    "bits [2:0]: OC1 and OC2 threshold\n" +
                                    "                     OC1     OC2\n" +
                                    "             000 -   75      100\n" +
                                    "             001 -   80      100\n" +
                                    "             010 -   85      100\n" +
                                    "             011 -   90      100\n" +
                                    "             100 -   37.5    50\n" +
                                    "             101 -   40      50\n" +
                                    "             110 -   42.5    50\n" +
                                    "             111 -   45      50\n" +
                                    "Default: 0x00 (OC1: 75mV; OC2: 100mV)\n", null));

                }
            };

            /* Build address and register value/address hash tables */
            this.register_valueWidInBytes_map = new HashMap<String, Integer>();
            // This map goes from register name to Register. It holds the same
            // entries as command_list.
            this.register_by_name_map = new HashMap<String, Register>();
            // Maps address to value width. The containsKey guard keeps the first register seen at
            // an address. Every address here is unique, so each gets its own entry; if two
            // registers ever shared one, the kept width would depend on HashMap iteration order.
            this.valueWidInBytesByAddr_map = new HashMap<Integer, Integer>();
            for (String rName : command_list.keySet()) {
                // Name to value width, one entry per register in command_list.
                this.register_valueWidInBytes_map.put(rName, command_list.get(rName).getValueWidthInBytes());

                this.register_by_name_map.put(rName, command_list.get(rName));

                if (!this.valueWidInBytesByAddr_map.containsKey(command_list.get(rName).getAddress())) {
                    this.valueWidInBytesByAddr_map.put(command_list.get(rName).getAddress(), command_list.get(rName).getValueWidthInBytes());
                }
            }

            // The action object reads command_list and curr_device_address through this instance
            // on each call, so it sees later changes to either.
            register_action = new ISL73849PMBUSActions();
        }
    }
    /**
     * Returns the properties object built in the constructor; its interface type list holds only
     * STR_PMBUS.
     */
    @Override
    public DeviceRegProperties getRegisterControlProperties() {
        return ISL73849Properties;
    }
    /**
     * Returns the definition for IFName, or null for any name other than STR_PMBUS, because
     * HashMap.get returns null for absent keys.
     */
    @Override
    public IFDeviceDef getIFDevice(String IFName) {
        return IFDevice_Map.get(IFName);
    }
    /**
     * myEval is assigned first because the ISL73849PMBUS constructor, which runs while
     * IFDevice_Map is filled, reads the GUI parameters through it; reversing the order would throw
     * NullPointerException.
     */
    public ISL73849RegisterCtrlIF(ISL73849Eval cEval) {
        myEval = cEval;

        // Anonymous DeviceRegProperties subclass whose initializer sets the interface type list to
        // the single name STR_PMBUS, the same key used in IFDevice_Map.
        ISL73849Properties = new DeviceRegProperties() {
            {
                setInterfaceType(new String[]{STR_PMBUS});
            }
        };

        // Double-brace map holding one PMBus definition; creating that definition builds the whole
        // register table and its lookup maps.
        IFDevice_Map = new HashMap<String, IFDeviceDef>() {
            {
                put(STR_PMBUS, new ISL73849PMBUS());
            }
        };
    }
}
