/*
 * Describes one device's I2C register map and reads and writes those registers over a USB HID
 * link. The map covers clock output frequency and phase fields, mode bits and internal test
 * registers. The outer constructor stores the eval object and then builds a single ISL74420I2CBUS
 * definition under STR_I2CBUS. That inner constructor takes the current I2C address from the
 * eval's GUI parameters, fills command_list with fifteen Register entries, derives display names
 * and lookup maps from them, and attaches an ISL74420I2CActions object. Reads and writes pass from
 * that actions object through the board's MCU communicator to its USB_HID channel, and the
 * single-register calls cache the last successful value in the Register.
 */
package fenviRa.devices.ISL74420;

import PeldaLor.Common.Enums;

import fenviRa.CommonDefs;
import fenviRa.Util;
import fenviRa.devices.IFRegisterControl;
import fenviRa.devices.Register;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements IFRegisterControl by handing out the one interface definition kept in IFDevice_Map
 * and the properties object that names that interface.
 */
public class ISL74420RegisterCtrlIF implements IFRegisterControl {
    /**
     * Source of the GUI parameters (I2C address index, address and address list) and of the board
     * whose MCU communicator carries every transfer; it must be set before any ISL74420I2CBUS is
     * constructed.
     */
    ISL74420Eval myEval = null;
    /**
     * Properties returned by getRegisterControlProperties; its interface type list holds only
     * STR_I2CBUS, which is also the single key in IFDevice_Map.
     */
    DeviceRegProperties ISL74420Properties = null;
    /**
     * Maps an interface name to its device definition; the constructor fills it with exactly one
     * entry, keyed by STR_I2CBUS.
     */
    Map<String, IFDeviceDef> IFDevice_Map = null;
    
    /**
     * Returns the map field itself, so a caller that changes it changes the map this object serves
     * from.
     */
    public Map<String, IFDeviceDef> getDeviceMap() {return IFDevice_Map;}
    
    /**
     * Used both as the interface type advertised in ISL74420Properties and as the IFDevice_Map
     * key, so getIFDevice(STR_I2CBUS) finds the definition; the inner constructor sets
     * interface_name to the same text.
     */
    public static final String STR_I2CBUS = "I2CBus:Commands";

    /**
     * Inner class so it can reach myEval; it fills the inherited fields (interface_name,
     * curr_device_address, command_list and the lookup maps) that the actions class and callers
     * read.
     */
    public class ISL74420I2CBUS extends IFDeviceDef{
        public static final String STR_FREQ_OUT = "FREQ_OUT";
        public static final String STR_PHASE_OUT = "PHASE_OUT";
        public static final String STR_STROBE_WR = "STROBE_WR";
        public static final String STR_OUT0_FREQ = "FREQ_OUT0";
        public static final String STR_OUT0_PHASE = "PHASE_OUT0";
        public static final String STR_OUT1_FREQ = "FREQ_OUT1";
        public static final String STR_OUT1_PHASE = "PHASE_OUT1";
        public static final String STR_OUT2_FREQ = "FREQ_OUT2";
        public static final String STR_OUT2_PHASE = "PHASE_OUT2";
        public static final String STR_OUT3_FREQ = "FREQ_OUT3";
        public static final String STR_OUT3_PHASE = "PHASE_OUT3";
        public static final String STR_MASTER_SLAVE = "Master/Slave mode";
        public static final String STR_PRESCL_MODE = "PRESCL mode";
        public static final String STR_TEST_ENTRY = "TEST_ENTRY";
        public static final String STR_TEST_CTRL0 = "TEST_CTRL0";
        public static final String STR_TEST_DIGIMODE = "TEST_DIGI_MODE";
        public static final String STR_TEST_CTRL2 = "TEST_CTRL2";
        
        @Override
        public String[] getDeviceAddressInStrings(){
            // The index comes from the GUI parameters; a negative value is taken to mean no
            // address is selected.
            int idx = myEval.getGUIParameters().getI2CAddrIdx();
            if(idx < 0){return null;}
            // Returns a one-element array holding the string at the selected index of the GUI
            // address list, not the whole list.
            return new String[]{myEval.getGUIParameters().getStrI2CAddrList()[idx]};
        }
        
        /**
         * Performs all transfers for this interface; every method sends to curr_device_address,
         * which is fixed when the enclosing definition is constructed.
         */
        class ISL74420I2CActions implements RegAccess{
            /**
             * Reads one named register, stores the value in its Register and returns it, or
             * returns null if the transport reports failure.
             */
            public Long read_register_single(String regName){
                // No null check here, so regName must be a key of command_list; an unknown name
                // fails on the first currReg use.
                Register currReg = command_list.get(regName);
                // Rounds the bit length up to whole bytes: 5 bits gives (5+7)/8 = 1 byte, 8 bits
                // gives 1, 9 bits would give 2. The trailing + 0 adds nothing.
                byte[] buf = new byte[(currReg.getBitLen() + 7) / 8 + 0];
                ISL74420MCUComm isl74420_comm = ISL74420MCUComm.class.cast(myEval.getBoard().getMCUComm());
                // Looks up the USB_HID channel by its enum name and passes the register's address,
                // bit location, bit length and value width, with the I2C interface name as the bus
                // tag; the data lands in buf.
                Enums.eStatus es = isl74420_comm.getPCComms().get(Enums.ePCInterface.USB_HID.toString()).
                        Read(Enums.eDeviceInterface.I2C.toString(), 
                            null, curr_device_address, currReg.getAddress(),
                            currReg.getBitLoc(), currReg.getBitLen(), currReg.getValueWidthInBytes(), buf);
                int len = currReg.getBitLen();
                // Any status whose ordinal is at or below FAILURE's counts as failure, so this
                // test depends on the declaration order of Enums.eStatus.
                if(es.ordinal() <= Enums.eStatus.FAILURE.ordinal() || 
                   len < currReg.getBitLen()){
                    Util.dbgMsg("Failed in reading single register.\n");
                    return null;
                }
                // Builds the value from the first getBitLen() bits of buf starting at offset 0.
                long rv = Util.ByteArrayToLong(buf, 0, currReg.getBitLen());
                // Caches the read value in the shared Register object, so anything holding
                // command_list or register_by_name_map sees it.
                command_list.get(regName).setValue(rv);
                return rv;
            }

            /**
             * Writes one named register and returns NORMAL on success or EXCEPTION if the name is
             * unknown, the width is out of range, or the transport fails.
             */
            public int write_register_single(String regName, long rVal){
                Register currReg = command_list.get(regName);
                // Accepts only bit lengths from 0 to 32 inclusive; a missing name also takes this
                // early return, before any bus traffic.
                if(currReg == null || currReg.getBitLen() < 0 || currReg.getBitLen() > 32) {
                    Util.dbgMsg("Failed in register write.\n");
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                }
                // Keeps only the register's low bits: for a 5-bit field the mask is (1<<5)-1 =
                // 0x1F, so writing 0x25 (37) sends 0x05.
                long val = rVal & ((1<<currReg.getBitLen()) - 1);
                byte[] buf = new byte[(currReg.getBitLen() + 7) / 8 + 0];
                // Packs the masked value into buf using the same bit length that sized it.
                Util.LongToByteArray(val, buf, 0, currReg.getBitLen());
                ISL74420MCUComm isl74420_comm = ISL74420MCUComm.class.cast(myEval.getBoard().getMCUComm());
                Enums.eStatus es = isl74420_comm.getPCComms().get(Enums.ePCInterface.USB_HID.toString()).
                        Write(Enums.eDeviceInterface.I2C.toString(), 
                            null, curr_device_address, currReg.getAddress(),
                            currReg.getBitLoc(), currReg.getBitLen(), currReg.getValueWidthInBytes(), buf);
                int len = currReg.getBitLen();
                // Failure uses the same ordinal-at-or-below-FAILURE rule as the read path.
                if(es.ordinal() <= Enums.eStatus.FAILURE.ordinal() ||
                   len != currReg.getBitLen()){
                    Util.dbgMsg("Failed in writing single register.\n");
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                }
                // The cached value is updated only after a successful write, and it holds the
                // masked value, not rVal.
                command_list.get(regName).setValue(val);
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            /**
             * Reads any address with a caller-supplied bit location, length and value width,
             * without needing a Register; the result is returned but cached nowhere, and null
             * means transport failure.
             */
            public Long read_register_by_address(int addr, int startBit, int bitLen, int vWidInBytes){
                byte[] buf = new byte[(bitLen + 7) / 8 + 0];
                ISL74420MCUComm isl74420_comm = ISL74420MCUComm.class.cast(myEval.getBoard().getMCUComm());
                Enums.eStatus es = isl74420_comm.getPCComms().get(Enums.ePCInterface.USB_HID.toString()).
                        Read(Enums.eDeviceInterface.I2C.toString(), 
                            null, curr_device_address, addr,
                            startBit, bitLen, vWidInBytes, buf);
                int len = bitLen;
                if(es.ordinal() <= Enums.eStatus.FAILURE.ordinal() ||
                   len < bitLen){
                    Util.dbgMsg("Failed in reading register by address.\n");
                    return null;
                }
                // Converts the first bitLen bits of the buffer, as in read_register_single.
                long rv = Util.ByteArrayToLong(buf, 0, bitLen);
                return rv;
            }
            /**
             * Writes raw bits to any address. Unlike write_register_single, val is not masked
             * first and no Register value is updated. The caller supplies the bit location, length
             * and width.
             */
            public int write_register_by_address(int addr, long val, int startBit, int bitLen, int vWidInBytes){
                byte[] buf = new byte[(bitLen + 7) / 8 + 0];
                Util.LongToByteArray(val, buf, 0, bitLen);
                ISL74420MCUComm isl74420_comm = ISL74420MCUComm.class.cast(myEval.getBoard().getMCUComm());
                Enums.eStatus es = isl74420_comm.getPCComms().get(Enums.ePCInterface.USB_HID.toString()).
                        Write(Enums.eDeviceInterface.I2C.toString(), 
                            null, curr_device_address, addr,
                            startBit, bitLen, vWidInBytes, buf);
                int len = bitLen;
                if(es.ordinal() <= Enums.eStatus.FAILURE.ordinal() ||
                   len != bitLen){
                    Util.dbgMsg("Failed in writing register by address.\n");
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                }
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            /**
             * Empty implementation of the RegAccess hook; nothing happens for this device.
             */
            public void regOKActionPerformed(){}
            /**
             * Refreshes every RO or RW register by calling read_register_single, which updates
             * each Register's cached value. Return values are dropped, so one failed read does not
             * stop the rest. HashMap iteration gives no fixed read order.
             */
            public void command_read_all(){
                for(String rName: command_list.keySet()){
                    Register currReg = command_list.get(rName);
                    Long rt = 0L;
                    if(currReg.getType() == Register.Register_Type.RO || currReg.getType() == Register.Register_Type.RW) {
                        // Passes getName() rather than the map key, which works only because each
                        // entry is put under the same constant it is named with.
                        rt = read_register_single(currReg.getName());
                    }
                }
            }
        }
        /**
         * The enclosing myEval must already be set, because the address fields below are read from
         * its GUI parameters during construction.
         */
        public ISL74420I2CBUS(){
            interface_name = "I2CBus:Commands";
            // Captured once here; later changes to the GUI selection are not seen by the actions
            // object unless this field is updated elsewhere.
            curr_device_address = myEval.getGUIParameters().getI2CAddr();
            device_address_list = myEval.getGUIParameters().getI2CAddrList();
            device_strAddr_list = null;
            // Register addresses in this map run from 0xD0 to 0xEB, so one byte holds each of
            // them.
            addr_width_in_bytes = 1;
            isFuseAvailable = false;
            // Built as an anonymous HashMap subclass whose initializer block performs the puts.
            // Each key equals the Register's name argument, which read_register_single and
            // command_read_all depend on.
            command_list = new HashMap<String, Register>(){{int idx=0;
                // Entry for address 0xD0, one bit; per its help text, writing 1 signals that
                // channel configuration over I2C is complete.
                put(STR_STROBE_WR, new Register(STR_STROBE_WR, 0, 1, false, 0xD0, 1, 0, (long)0, 
                        Register.Register_Type.RW, Register.Register_Group.Public, "STROBE_WR"
                        + "\n\nAddr: 0xD0, 1 bit"
                        + "\nDescription: "
                        + "\nThe bit value meanings are defined as follows:"
                        + "\n• Bit = 1: 4 channel configuration via I2C is complete."
                        + "\n• Bit = 0: No effect.\n\nDefault: 0x00"
                        + "\n", null));
                
                // First of four frequency and phase pairs at consecutive addresses 0xD1 to 0xD8,
                // each a 5-bit RW field in the Public group with a default of 0.
                put(STR_OUT0_FREQ, new Register(STR_OUT0_FREQ, 1, 1, false, 0xD1, 5, 0, (long)0, 
                        Register.Register_Type.RW, Register.Register_Group.Public, "FREQ_OUT0"
                        + "\n\nAddr: 0xD1, 5 bits"
                        + "\nDescription: selects the frequency (kHz) of the output clock on CLKOUT0."
                        + "\nThe bit value meanings are defined as follows:"
                        + "\nPRESCL:    LOW     FLOAT       HIGH"
                        + "\n• 0 (0x0):  48,000      48,000      48,000"
                        + "\n• 1 (0x1):   24,000      12,000      6,000 "
                        + "\n• 2 (0x1):   12,000      6,000       3,000 "
                        + "\n• 3 (0x2):   4,000       2,000       1,000 "
                        + "\n• 4 (0x3):   2,000       1,000       500 "
                        + "\n• 5 (0x4):   1,000       500         250 "
                        + "\n• 6 (0x5):   500         250         125 "
                        + "\n• 7 (0x6):   400         200         100 "
                        + "\n• 8 (0x8):   333         167         83.3 "
                        + "\n• 9 (0x9):   250         125         62.5 "
                        + "\n• 10 (0xa):  200         100         50 "
                        + "\n• 11 (0xb):  167         83.3        41.7 "
                        + "\n• 12 (0xc):  125         62.5        31.3 "
                        + "\n• 13 (0xd):  100         50          25 "
                        + "\n\nDefault: 0x00"
                        + "\n", null));
                
                put(STR_OUT0_PHASE, new Register(STR_OUT0_PHASE, 2, 1, false, 0xD2, 5, 0, (long)0, 
                        Register.Register_Type.RW, Register.Register_Group.Public, "PHASE_OUT0"
                        + "\n\nAddr: 0xD2, 5 bits"
                        + "\nDescription: selects the phase (degrees) of the output clock on CLKOUT0."
                        + "\nThe bit value meanings are defined as follows:"
                        + "\n• 0 (0x0): 0"
                        + "\n• 1 (0x1): 15"
                        + "\n• 2 (0x2): 30"
                        + "\n• 3 (0x3): 45"
                        + "\n• 4 (0x4): 60"
                        + "\n• 5 (0x5): 75"
                        + "\n• 6 (0x6): 90"
                        + "\n• 7 (0x7): 105"
                        + "\n• 8 (0x8): 120"
                        + "\n• 9 (0x9): 135"
                        + "\n• 10 (0xa): 150"
                        + "\n• 11 (0xb): 165"
                        + "\n• 12 (0xc): 180"
                        + "\n• 13 (0xd): 195"
                        + "\n• 14 (0xe): 210"
                        + "\n• 15 (0xf): 225"
                        + "\n• 16 (0x10): 240"
                        + "\n• 17 (0x11): 255"
                        + "\n• 18 (0x12): 270"
                        + "\n• 19 (0x13): 285"
                        + "\n• 20 (0x14): 300"
                        + "\n• 21 (0x15): 315"
                        + "\n\nDefault: 0x00"
                        + "\n", null));
                
                put(STR_OUT1_FREQ, new Register(STR_OUT1_FREQ, 3, 1, false, 0xD3, 5, 0, (long)0, 
                        Register.Register_Type.RW, Register.Register_Group.Public, "FREQ_OUT1"
                        + "\n\nAddr: 0xD3, 5 bits"
                        + "\nDescription: selects the frequency (kHz) of the output clock on CLKOUT1."
                        + "\nThe bit value meanings are defined as follows:"
                        + "\nPRESCL:    LOW     FLOAT       HIGH"
                        + "\n• 0 (0x0):  48,000      48,000      48,000"
                        + "\n• 1 (0x1):   24,000      12,000      6,000 "
                        + "\n• 2 (0x1):   12,000      6,000       3,000 "
                        + "\n• 3 (0x2):   4,000       2,000       1,000 "
                        + "\n• 4 (0x3):   2,000       1,000       500 "
                        + "\n• 5 (0x4):   1,000       500         250 "
                        + "\n• 6 (0x5):   500         250         125 "
                        + "\n• 7 (0x7):   400         200         100 "
                        + "\n• 8 (0x8):   333         167         83.3 "
                        + "\n• 9 (0x9):   250         125         62.5 "
                        + "\n• 10 (0xa):  200         100         50 "
                        + "\n• 11 (0xb):  167         83.3        41.7 "
                        + "\n• 12 (0xc):  125         62.5        31.3 "
                        + "\n• 13 (0xd):  100         50          25 "
                        + "\n\nDefault: 0x00"
                        + "\n", null));
                
                put(STR_OUT1_PHASE, new Register(STR_OUT1_PHASE, 4, 1, false, 0xD4, 5, 0, (long)0, 
                        Register.Register_Type.RW, Register.Register_Group.Public, "PHASE_OUT1"
                        + "\n\nAddr: 0xD4, 5 bits"
                        + "\nDescription: selects the phase (degrees) of the output clock on CLKOUT1."
                        + "\nThe bit value meanings are defined as follows:"
                        + "\n• 0 (0x0): 0"
                        + "\n• 1 (0x1): 15"
                        + "\n• 2 (0x2): 30"
                        + "\n• 3 (0x3): 45"
                        + "\n• 4 (0x4): 60"
                        + "\n• 5 (0x5): 75"
                        + "\n• 6 (0x6): 90"
                        + "\n• 7 (0x7): 105"
                        + "\n• 8 (0x8): 120"
                        + "\n• 9 (0x9): 135"
                        + "\n• 10 (0xa): 150"
                        + "\n• 11 (0xb): 165"
                        + "\n• 12 (0xc): 180"
                        + "\n• 13 (0xd): 195"
                        + "\n• 14 (0xe): 210"
                        + "\n• 15 (0xf): 225"
                        + "\n• 16 (0x10): 240"
                        + "\n• 17 (0x11): 255"
                        + "\n• 18 (0x12): 270"
                        + "\n• 19 (0x13): 285"
                        + "\n• 20 (0x14): 300"
                        + "\n• 21 (0x15): 315"
                        + "\n\nDefault: 0x00"
                        + "\n", null));
                
                put(STR_OUT2_FREQ, new Register(STR_OUT2_FREQ, 5, 1, false, 0xD5, 5, 0, (long)0, 
                        Register.Register_Type.RW, Register.Register_Group.Public, "FREQ_OUT2"
                        + "\n\nAddr: 0xD5, 5 bits"
                        + "\nDescription: selects the frequency (kHz) of the output clock on CLKOUT2."
                        + "\nThe bit value meanings are defined as follows:"
                        + "\nPRESCL:    LOW     FLOAT       HIGH"
                        + "\n• 0 (0x0):  48,000      48,000      48,000"
                        + "\n• 1 (0x1):   24,000      12,000      6,000 "
                        + "\n• 2 (0x1):   12,000      6,000       3,000 "
                        + "\n• 3 (0x2):   4,000       2,000       1,000 "
                        + "\n• 4 (0x3):   2,000       1,000       500 "
                        + "\n• 5 (0x4):   1,000       500         250 "
                        + "\n• 6 (0x5):   500         250         125 "
                        + "\n• 7 (0x7):   400         200         100 "
                        + "\n• 8 (0x8):   333         167         83.3 "
                        + "\n• 9 (0x9):   250         125         62.5 "
                        + "\n• 10 (0xa):  200         100         50 "
                        + "\n• 11 (0xb):  167         83.3        41.7 "
                        + "\n• 12 (0xc):  125         62.5        31.3 "
                        + "\n• 13 (0xd):  100         50          25 "
                        + "\n\nDefault: 0x00"
                        + "\n", null));
                
                put(STR_OUT2_PHASE, new Register(STR_OUT2_PHASE, 6, 1, false, 0xD6, 5, 0, (long)0, 
                        Register.Register_Type.RW, Register.Register_Group.Public, "PHASE_OUT2"
                        + "\n\nAddr: 0xD6, 5 bits"
                        + "\nDescription: selects the phase (degrees) of the output clock on CLKOUT2."
                        + "\nThe bit value meanings are defined as follows:"
                        + "\n• 0 (0x0): 0"
                        + "\n• 1 (0x1): 15"
                        + "\n• 2 (0x2): 30"
                        + "\n• 3 (0x3): 45"
                        + "\n• 4 (0x4): 60"
                        + "\n• 5 (0x5): 75"
                        + "\n• 6 (0x6): 90"
                        + "\n• 7 (0x7): 105"
                        + "\n• 8 (0x8): 120"
                        + "\n• 9 (0x9): 135"
                        + "\n• 10 (0xa): 150"
                        + "\n• 11 (0xb): 165"
                        + "\n• 12 (0xc): 180"
                        + "\n• 13 (0xd): 195"
                        + "\n• 14 (0xe): 210"
                        + "\n• 15 (0xf): 225"
                        + "\n• 16 (0x10): 240"
                        + "\n• 17 (0x11): 255"
                        + "\n• 18 (0x12): 270"
                        + "\n• 19 (0x13): 285"
                        + "\n• 20 (0x14): 300"
                        + "\n• 21 (0x15): 315"
                        + "\n\nDefault: 0x00"
                        + "\n", null));
                
                // Same layout as the other frequency entries, but its help text also lists values
                // 19 to 26 as I2C slave address selections.
                put(STR_OUT3_FREQ, new Register(STR_OUT3_FREQ, 7, 1, false, 0xD7, 5, 0, (long)0, 
                        Register.Register_Type.RW, Register.Register_Group.Public, "FREQ_OUT3"
                        + "\n\nAddr: 0xD7, 5 bits"
                        + "\nDescription: selects the frequency (kHz) of the output clock on CLKOUT3."
                        + "\nThe bit value meanings are defined as follows:"
                        + "\nPRESCL:    LOW     FLOAT       HIGH"
                        + "\n• 0 (0x0):  48,000      48,000      48,000"
                        + "\n• 1 (0x1):   24,000      12,000      6,000 "
                        + "\n• 2 (0x1):   12,000      6,000       3,000 "
                        + "\n• 3 (0x2):   4,000       2,000       1,000 "
                        + "\n• 4 (0x3):   2,000       1,000       500 "
                        + "\n• 5 (0x4):   1,000       500         250 "
                        + "\n• 6 (0x5):   500         250         125 "
                        + "\n• 7 (0x7):   400         200         100 "
                        + "\n• 8 (0x8):   333         167         83.3 "
                        + "\n• 9 (0x9):   250         125         62.5 "
                        + "\n• 10 (0xa):  200         100         50 "
                        + "\n• 11 (0xb):  167         83.3        41.7 "
                        + "\n• 12 (0xc):  125         62.5        31.3 "
                        + "\n• 13 (0xd):  100         50          25 "
                        + "\nNOTE: this register can also be used to configure I2C slave address as below:"
                        + "\n• 19 (0x13): 0x50 (default)"
                        + "\n• 20 (0x14): 0x51"
                        + "\n• 21 (0x15): 0x52"
                        + "\n• 22 (0x16): 0x53"
                        + "\n• 23 (0x17): 0x54"
                        + "\n• 24 (0x18): 0x55"
                        + "\n• 25 (0x19): 0x56"
                        + "\n• 26 (0x1a): 0x57"
                        + "\n\nDefault: 0x00"
                        + "\n", null));
                
                put(STR_OUT3_PHASE, new Register(STR_OUT3_PHASE, 8, 1, false, 0xD8, 5, 0, (long)0, 
                        Register.Register_Type.RW, Register.Register_Group.Public, "PHASE_OUT3"
                        + "\n\nAddr: 0xD8, 5 bits"
                        + "\nDescription: selects the phase (degrees) of the output clock on CLKOUT3."
                        + "\nThe bit value meanings are defined as follows:"
                        + "\n• 0 (0x0): 0"
                        + "\n• 1 (0x1): 15"
                        + "\n• 2 (0x2): 30"
                        + "\n• 3 (0x3): 45"
                        + "\n• 4 (0x4): 60"
                        + "\n• 5 (0x5): 75"
                        + "\n• 6 (0x6): 90"
                        + "\n• 7 (0x7): 105"
                        + "\n• 8 (0x8): 120"
                        + "\n• 9 (0x9): 135"
                        + "\n• 10 (0xa): 150"
                        + "\n• 11 (0xb): 165"
                        + "\n• 12 (0xc): 180"
                        + "\n• 13 (0xd): 195"
                        + "\n• 14 (0xe): 210"
                        + "\n• 15 (0xf): 225"
                        + "\n• 16 (0x10): 240"
                        + "\n• 17 (0x11): 255"
                        + "\n• 18 (0x12): 270"
                        + "\n• 19 (0x13): 285"
                        + "\n• 20 (0x14): 300"
                        + "\n• 21 (0x15): 315"
                        + "\n\nDefault: 0x00"
                        + "\n", null));
                
                // Shares address 0xD9 with the PRESCL mode entry; the two differ in the arguments
                // after the address (1, 2 here and 2, 0 there).
                put(STR_MASTER_SLAVE, new Register(STR_MASTER_SLAVE, 9, 1, false, 0xD9, 1, 2, (long)0, 
                        Register.Register_Type.RW, Register.Register_Group.Public, "Master/Slave mode"
                        + "\n\nAddr: 0xD9, 1 bit"
                        + "\nDescription: "
                        + "\nThe bit value meanings are defined as follows:"
                        + "\n• 0 (0x0): Slave mode"
                        + "\n• 1 (0x1): Master mode"
                        + "\n", null));
                
                // Second field at 0xD9. Because two registers share this address,
                // valueWidInBytesByAddr_map records the width from whichever of the two the
                // HashMap visits first.
                put(STR_PRESCL_MODE, new Register(STR_PRESCL_MODE, 10, 1, false, 0xD9, 2, 0, (long)0, 
                        Register.Register_Type.RW, Register.Register_Group.Public, "PRESCL mode"
                        + "\n\nAddr: 0xD9, 2 bits"
                        + "\nDescription: "
                        + "\nThe bit value meanings are defined as follows:"
                        + "\n• 0 (0x0): Divide-by-2(PRESCL low)"
                        + "\n• 1 (0x1): Divide-by-4(PRESCL low)"
                        + "\n• 2 (0x2): Divide-by-8(PRESCL low)"
                        + "\n• 3 (0x3): Not supported"
                        + "\n", null));
                
                // From here on, entries are in the Internal group. The help text describes a
                // multi-write entry sequence and an exit value, but the code does not enforce it;
                // each write is a separate write_register_single call.
                put(STR_TEST_ENTRY, new Register(STR_TEST_ENTRY, 11, 1, false, 0xDC, 8, 0, (long)0, 
                        Register.Register_Type.RW, Register.Register_Group.Internal, STR_TEST_ENTRY
                        + "\n\nAddr: 0xDC, 8 bit"
                        + "\nDescription: hidden register used to enter test mode when written with the sequence" +
                        "\n0x53/0x72/0x41/0x6D;" +
                        "\nA write to this register with the value of 0x47 will exit test mode."
                        + "\n", null));
                
                // 8-bit test control register whose help text gives a per-bit layout. It is
                // written as one value, so changing one bit means writing all eight.
                put(STR_TEST_CTRL0, new Register(STR_TEST_CTRL0, 12, 1, false, 0xE9, 8, 0, (long)0, 
                        Register.Register_Type.RW, Register.Register_Group.Internal, STR_TEST_CTRL0
                        + "\n\nAddr: 0xE9, 8 bit"
                        + "\nDescription: "
                        + "\nThe bit value meanings are defined as follows:"
                        + "\n• Bits [7:5] : 3 bit voting test signals (osc_vtst[2:0]);"
                        + "\n• Bit 4 : internal oscillator power down (intosc_pd);"
                        + "\n• Bit 3 : Mask VIN_OK (msk_vinok);"
                        + "\n• Bit 2 : Mask VCC_OK (msk_vccok);"
                        + "\n• Bit 1 : Mask BG_OK (msk_bgok);"
                        + "\n• Bit 0 : Mask IREF_OK (msk_irefok);"
                        + "\n", null));
                
                // 6-bit field; its help text lists mux selections up to 34 of the 64 codes the
                // width allows.
                put(STR_TEST_DIGIMODE, new Register(STR_TEST_DIGIMODE, 13, 1, false, 0xEA, 6, 0, (long)0, 
                        Register.Register_Type.RW, Register.Register_Group.Internal, STR_TEST_DIGIMODE
                        + "\n\nAddr: 0xEA, 6 bit"
                        + "\nDescription: Digital Test Mux decode (up to 64 choices)"
                        + "\nThe bit value meanings are defined as follows:"
                        + "\n• 0 (0x0): master_clock"
                        + "\n• 1 (0x1): prescl_clk"
                        + "\n• 2 (0x2): VIN_OK"
                        + "\n• 3 (0x3): VCC_OK"
                        + "\n• 4 (0x4): BG_OK"
                        + "\n• 5 (0x5): IREF_OK"
                        + "\n• 6 (0x6): 500kHz osc (ccb_clk)"
                        + "\n• 7 (0x7): Reserved"
                        + "\n• 8 (0x8): Reserved"
                        + "\n• 9 (0x9): Reserved"
                        + "\n• 10 (0xa): sdo2_out"
                        + "\n• 11 (0xb): IntOsc_bi_clk"
                        + "\n• 12 (0xc): i2c_scl"
                        + "\n• 13 (0xd): i2c_sda"
                        + "\n• 14 (0xe): outen"
                        + "\n• 15 (0xf): prescl_tld_hi"
                        + "\n• 16 (0x10): prescl_tld_fl"
                        + "\n• 17 (0x11): prescl_tld_lo"
                        + "\n• 18 (0x12): burnin_tld_fl"
                        + "\n• 19 (0x13): burnin_tld_hi"
                        + "\n• 20 (0x14): ch3freq0_tld_3_fl"
                        + "\n• 21 (0x15): ch3freq0_tld_3_hi"
                        + "\n• 22 (0x16): ch3freq0_tld_3_lo"
                        + "\n• 23 (0x17): ch3freq1_tld_3_fl"
                        + "\n• 24 (0x18): ch3freq1_tld_3_hi"
                        + "\n• 25 (0x19): ch3freq1_tld_3_lo"
                        + "\n• 26 (0x1a): ch3freq2_tld_3_fl"
                        + "\n• 27 (0x1b): ch3freq2_tld_3_hi"
                        + "\n• 28 (0x1c): ch3freq2_tld_3_lo"
                        + "\n• 29 (0x1d): master_slave_n"
                        + "\n• 30 (0x1e): en_mstr"
                        + "\n• 31 (0x1f): en_toggle_det"
                        + "\n• 32 (0x20): cfg_done_r"
                        + "\n• 33 (0x21): ready"
                        + "\n• 34 (0x22): master_clock_n"
                        + "\n", null));
                
                // 8-bit register whose help text splits it into spare bits [7:3] and an analog mux
                // select in bits [2:0].
                put(STR_TEST_CTRL2, new Register(STR_TEST_CTRL2, 14, 1, false, 0xEB, 8, 0, (long)0, 
                        Register.Register_Type.RW, Register.Register_Group.Internal, STR_TEST_CTRL2
                        + "\n\nAddr: 0xEB, 8 bits"
                        + "\nDescription: "
                        + "\nThe bit value meanings are defined as follows:"
                        + "\n• Bits [7:3] : 5 bit tst_spare[4:0] and bit 3 to force READY pin low;"
                        + "\n• Bits [2:0] : Analog Test Mux decode (up to 8);"
                        + "\n• 0 (0x0): test_IB40u"
                        + "\n• 1 (0x1): test_VR2VS"
                        + "\n• 2 (0x2): test_out_I"
                        + "\n• 3 (0x3): test_vbg"
                        + "\n• 4 (0x4): test_vref1p2"
                        + "\n• 5 (0x5): Reserved"
                        + "\n• 6 (0x6): Reserved"
                        + "\n• 7 (0x7): Reserved"
                        + "\n", null));
                
                }};//end command_list

            // Sets each display name to the key plus its address as two uppercase hex digits, for
            // example "FREQ_OUT0(0xD1)".
            for(String cName: command_list.keySet()){
                command_list.get(cName).setDisplayName(cName + "(0x" +
                        String.format("%02X", command_list.get(cName).getAddress()) + ")");
            }
            
            // These three maps are derived from command_list, so entries added to command_list
            // later do not show up here unless these maps are rebuilt.
            register_valueWidInBytes_map = new HashMap<>();
            register_by_name_map = new HashMap<>();
            valueWidInBytesByAddr_map = new HashMap<>();
            for(String rName: command_list.keySet()){
                register_valueWidInBytes_map.put(rName, command_list.get(rName).getValueWidthInBytes());
                // Stores the same Register objects as command_list, so values cached by reads and
                // writes are visible through either map.
                register_by_name_map.put(rName, command_list.get(rName));
                // Keeps only the first width seen for each address; of the addresses here, only
                // 0xD9 has two entries.
                if(!valueWidInBytesByAddr_map.containsKey(command_list.get(rName).getAddress())){
                    valueWidInBytesByAddr_map.put(command_list.get(rName).getAddress(), command_list.get(rName).getValueWidthInBytes());
                }
            }
            // Created last, after command_list and curr_device_address are in place, since every
            // action method reads them.
            register_action = new ISL74420I2CActions();
        }
    }
    @Override
    public DeviceRegProperties getRegisterControlProperties(){
        return ISL74420Properties;
    }

    @Override
    public IFDeviceDef getIFDevice(String IFName){
        // Returns null for any name other than STR_I2CBUS, since that is the only key added.
        return IFDevice_Map.get(IFName);
    }

    /**
     * Stores the eval object before building the device map; the reverse order would fail, because
     * the ISL74420I2CBUS constructor reads myEval's GUI parameters.
     */
    public ISL74420RegisterCtrlIF(ISL74420Eval cEval){
        myEval = cEval;
        // Anonymous subclass whose initializer block sets the single interface type to STR_I2CBUS.
        ISL74420Properties = new DeviceRegProperties(){{
            setInterfaceType(new String[]{STR_I2CBUS});
        }};
        IFDevice_Map = new HashMap<String, IFDeviceDef>(){{
            // Creating the inner definition here runs its whole constructor, including
            // command_list setup and creation of the actions object.
            put(STR_I2CBUS, new ISL74420I2CBUS());
        }};
    }
}
