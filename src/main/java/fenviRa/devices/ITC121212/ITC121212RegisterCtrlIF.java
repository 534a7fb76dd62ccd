/*
 * Presents the board's register map as one I2C interface to the register-control GUI. The
 * ITC121212I2CBUS constructor takes the current device address and the address lists from the GUI
 * parameters. It registers 25 registers: 16 RW NVM data words, seven RO CRC and error-count
 * registers and two RW test registers, and fills lookup maps by name and by address.
 * ITC121212I2CActions turns each named access into an address access sent as an I2C frame in RH
 * EEPROM mode over the board's UART, and caches the value after each successful transfer.
 */
package fenviRa.devices.ITC121212;

import PeldaLor.Common.Enums;
import PeldaLor.MCUComm.Vorago.VA416x0.VA41620_I2C;
import PeldaLor.PCInterface.IMCUToPC;

import fenviRa.CommonDefs;
import fenviRa.Util;
import fenviRa.devices.IFRegisterControl;
import fenviRa.devices.Register;

import java.util.HashMap;
import java.util.Map;

/**
 * Register control interface for the ITC121212 (RH EEPROM) board: one I2C interface, keyed
 * STR_I2CBUS, reaching device 0x15 through the VA41620 UART link. NVM_DATA1-16 sit at 0x80-0x8F;
 * no file gives the addresses of the CRC, error count and test registers, so they follow at
 * 0x90-0x98.
 */
public class ITC121212RegisterCtrlIF implements IFRegisterControl {
    /**
     * Must be set before ITC121212I2CBUS is built, because that constructor reads the GUI
     * parameters through it.
     */
    ITC121212Eval myEval = null;
    DeviceRegProperties ITC121212Properties = null;
    Map<String, IFDeviceDef> IFDevice_Map = null;

    public Map<String, IFDeviceDef> getDeviceMap() {return IFDevice_Map;}

    public static final String STR_I2CBUS = "I2CBus:Commands";

    public class ITC121212I2CBUS extends IFDeviceDef{
        /**
         * Every transfer goes over the board's UART as an I2C frame in RH EEPROM device mode.
         */
        IMCUToPC getUART() {
            ITC121212MCUComm va41620_comm = ITC121212MCUComm.class.cast(myEval.getBoard().getMCUComm());
            return va41620_comm.getPCComms().get(Enums.ePCInterface.UART.toString());
        }

        class ITC121212I2CActions implements RegAccess{
            public Long read_register_single(String regName){
                Register currReg = command_list.get(regName);
                // regName must be registered, or currReg is null and the call throws; the value is
                // cached only when the read succeeds.
                Long rv = read_register_by_address(currReg.getAddress(), currReg.getBitLoc(), currReg.getBitLen(), currReg.getValueWidthInBytes());
                if (rv != null)
                    currReg.setValue(rv);
                return rv;
            }

            public int write_register_single(String regName, long rVal){
                Register currReg = command_list.get(regName);
                // Rejects unknown names and bit lengths outside 0 to 32 before anything is sent,
                // which keeps the mask's shift within range.
                if(currReg == null || currReg.getBitLen() < 0 || currReg.getBitLen() > 32) {
                    Util.dbgMsg("Failed in register write.\n");
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                }
                // Keeps only the register's bits: with 16 bits the mask is 0xFFFF, so 0x12345 is
                // sent as 0x2345, and that masked value is what gets cached.
                long val = rVal & ((1L<<currReg.getBitLen()) - 1);
                int rv = write_register_by_address(currReg.getAddress(), val, currReg.getBitLoc(), currReg.getBitLen(), currReg.getValueWidthInBytes());
                if (rv == CommonDefs.RETURN_VALUE.NORMAL)
                    currReg.setValue(val);
                return rv;
            }

            public Long read_register_by_address(int addr, int startBit, int bitLen, int vWidInBytes){
                // One byte per started group of eight bits: 16 bits give 2 bytes, and 12 bits also
                // give 2.
                byte[] buf = new byte[(bitLen + 7) / 8];
                // curr_device_address is read at call time, so changing it redirects later
                // transfers.
                Enums.eStatus es = getUART().Read(Enums.eDeviceInterface.I2C.toString(),
                        VA41620_I2C.eMode.DEVICE_RH_EEPROM.GetCode(), curr_device_address, addr,
                        startBit, bitLen, vWidInBytes, buf);
                // Any status whose ordinal is at or below FAILURE's counts as failure; the null
                // return tells read_register_single not to cache.
                if(es.ordinal() <= Enums.eStatus.FAILURE.ordinal()){
                    Util.dbgMsg("Failed in reading register.\n");
                    return null;
                }
                return Util.ByteArrayToLong(buf, 0, bitLen);
            }

            public int write_register_by_address(int addr, long val, int startBit, int bitLen, int vWidInBytes){
                byte[] buf = new byte[(bitLen + 7) / 8];
                Util.LongToByteArray(val, buf, 0, bitLen);
                Enums.eStatus es = getUART().Write(Enums.eDeviceInterface.I2C.toString(),
                        VA41620_I2C.eMode.DEVICE_RH_EEPROM.GetCode(), curr_device_address, addr,
                        startBit, bitLen, vWidInBytes, buf);
                if(es.ordinal() <= Enums.eStatus.FAILURE.ordinal()){
                    Util.dbgMsg("Failed in writing register.\n");
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                }
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            public void regOKActionPerformed(){}

            public void command_read_all(){
                for(Register currReg: command_list.values()){
                    // Every register built here is RO or RW, so all 25 are read; a register of any
                    // other type would be skipped.
                    if(currReg.getType() == Register.Register_Type.RO || currReg.getType() == Register.Register_Type.RW)
                        read_register_single(currReg.getName());
                }
            }
        }

        void addRegister(String name, int addr, Register.Register_Type type, String description) {
            // The index passed to Register is the map size at insertion, so NVM_DATA1 gets 0 and
            // TAMU_TEST 24; the tooltip shows upper-case hex, such as "Addr: 0x8F" for NVM_DATA16.
            command_list.put(name, new Register(name, command_list.size(), 2, false, addr, 16, 0, 0L,
                    type, Register.Register_Group.Public, name + "\n\nAddr: 0x" + Integer.toHexString(addr).toUpperCase()
                    + ", 16 bits\nDescription: " + description + "\n", null));
        }

        public ITC121212I2CBUS(){
            interface_name = STR_I2CBUS;
            curr_device_address = myEval.getGUIParameters().getI2CAddr();
            device_address_list = myEval.getGUIParameters().getI2CAddrList();
            device_strAddr_list = myEval.getGUIParameters().getStrI2CAddrList();
            // No address here is above 0x98, so one address byte suffices.
            addr_width_in_bytes = 1;
            isFuseAvailable = false;
            command_list = new HashMap<String, Register>();
            // ii runs 0 to 15, so NVM_DATA1 sits at 0x80 and NVM_DATA16 at 0x8F.
            for (int ii = 0; ii < 16; ii++)
                addRegister("NVM_DATA" + (ii + 1), 0x80 + ii, Register.Register_Type.RW, "NVM data word " + (ii + 1));
            addRegister("BANK_Gold_CRC", 0x90, Register.Register_Type.RO, "golden CRC");
            addRegister("BANK_A1_CRC", 0x91, Register.Register_Type.RO, "bank 1 CRC");
            addRegister("BANK_B2_CRC", 0x92, Register.Register_Type.RO, "bank 2 CRC");
            addRegister("BANK_C3_CRC", 0x93, Register.Register_Type.RO, "bank 3 CRC");
            addRegister("BANK_A1_ERRORS", 0x94, Register.Register_Type.RO, "bank 1 error count");
            addRegister("BANK_B2_ERRORS", 0x95, Register.Register_Type.RO, "bank 2 error count");
            addRegister("BANK_C3_ERRORS", 0x96, Register.Register_Type.RO, "bank 3 error count");
            addRegister("EE_TEST", 0x97, Register.Register_Type.RW, "EEPROM erase/program/cell test command");
            addRegister("TAMU_TEST", 0x98, Register.Register_Type.RW, "TT mode bank enable, one bit per bank");

            register_valueWidInBytes_map = new HashMap<>();
            register_by_name_map = new HashMap<>();
            valueWidInBytesByAddr_map = new HashMap<>();
            // Names and addresses are each unique, so no map entry overwrites another; a display
            // name reads like "BANK_A1_CRC(0x91)".
            for(Register reg: command_list.values()){
                reg.setDisplayName(reg.getName() + "(0x" + String.format("%02X", reg.getAddress()) + ")");
                register_valueWidInBytes_map.put(reg.getName(), reg.getValueWidthInBytes());
                register_by_name_map.put(reg.getName(), reg);
                valueWidInBytesByAddr_map.put(reg.getAddress(), reg.getValueWidthInBytes());
            }
            register_action = new ITC121212I2CActions();
        }
    }
    @Override
    public DeviceRegProperties getRegisterControlProperties(){
        return ITC121212Properties;
    }

    @Override
    public IFDeviceDef getIFDevice(String IFName){
        return IFDevice_Map.get(IFName);
    }

    public ITC121212RegisterCtrlIF(ITC121212Eval cEval){
        myEval = cEval;
        ITC121212Properties = new DeviceRegProperties(){{
            setInterfaceType(new String[]{STR_I2CBUS});
        }};
        IFDevice_Map = new HashMap<String, IFDeviceDef>(){{
            // Created only after myEval is set above; STR_I2CBUS is both the map key and the
            // device's interface name.
            put(STR_I2CBUS, new ITC121212I2CBUS());
        }};
    }
}
