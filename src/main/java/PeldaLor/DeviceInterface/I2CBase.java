package PeldaLor.DeviceInterface;

import PeldaLor.Common.Enums;
import PeldaLor.Common.Utils;

import java.util.HashMap;

/***
 * I2CBase is an abstract class for the implementation of the I2C interface of a particular MCU.
 */
public abstract class I2CBase implements IMCUToDevice {

    public static final int WRITE = 0;
    public static final int READ = 1;

    public static final byte UNKNOWN_SLAVE_ADDR = (byte)(127);

    private Byte vSlaveAddress = null;


    protected I2CBase(byte slave_addr_7bit) {
        setSlaveAddress(slave_addr_7bit);
    }

    protected I2CBase() {

    }

    /**
     * Shifts the 7-bit address left and sets bit 0 for reads; any positive read_or_write counts as
     * read. E.g. 0x50 with READ gives 0xA1.
     */
    public static Byte Get8BitAddr(byte slave_addr_7bit, int read_or_write) { // byte slave_addr_7bit needs to be unsigned!
        return Utils.Convert.ByteSignedToUnsigned((byte)((slave_addr_7bit << 1) | (read_or_write > 0 ? 1 : 0)));
    }

    public Byte getSlaveAddress() {
        // Until an address is set, callers get UNKNOWN_SLAVE_ADDR instead of null.
        return vSlaveAddress != null ? vSlaveAddress : UNKNOWN_SLAVE_ADDR;
    }

    public void setSlaveAddress(byte slave_addr_7bit) { // byte slave_addr_7bit needs to be unsigned!
        vSlaveAddress = Utils.Convert.ByteSignedToUnsigned(slave_addr_7bit);
    }

    public abstract int getTotalI2CNum();

    @Override
    public String getInterfaceName() {
        return Enums.eDeviceInterface.I2C.toString();
    }

    @Override
    public abstract HashMap<String, Object> getSupportedFeatures();

}
