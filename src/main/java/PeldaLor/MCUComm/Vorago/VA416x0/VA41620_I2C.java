/*
 * Describes a single I2C channel whose supported features are transfer and device modes, named
 * after an enum and mapped to its integer codes. The mode strings come from the enum constants'
 * names, so table keys and codes stay in step with eMode.
 */
package PeldaLor.MCUComm.Vorago.VA416x0;

import PeldaLor.DeviceInterface.I2CBase;

import java.util.HashMap;

public class VA41620_I2C extends I2CBase
{
    // -- Public Data Section --
    public enum eMode
    {
        I2C_SINGLE(0x00),
        I2C_MULTI_BURST(0x01),
        I2C_MULTI_RANDOM(0x02),
        /**
         * 0x03 covers the two low bits that hold codes 0 to 2 above, and 0x0C covers the next two
         * bits, where 0x04 lies; neither mask nor UNKNOWN is put in the feature table.
         */
        I2C_MASK(0x03),

        DEVICE_RH_EEPROM(0x04),
        DEVICE_MASK(0x0C),

        UNKNOWN(0xff);


        private final int vCODE;

        eMode(int code)
        {
            this.vCODE = code;
        }


        public int GetCode()
        {
            return this.vCODE;
        }
    }


    // -- Protected Data Section --
    public static class Config
    {
        // Do nothing
    }


    public static class State
    {
        // Do nothing
    }


    public static class Mode
    {
        /**
         * An enum's default toString returns the constant name, so this string is "I2C_SINGLE".
         */
        public static final String I2C_SINGLE = eMode.I2C_SINGLE.toString();
        public static final String I2C_MULTI_BURST = eMode.I2C_MULTI_BURST.toString();
        public static final String I2C_MULTI_RANDOM = eMode.I2C_MULTI_RANDOM.toString();

        public static final String DEVICE_RH_EEPROM = eMode.DEVICE_RH_EEPROM.toString();
    }


    /**
     * Values are boxed Integer codes; for example, I2C_MULTI_RANDOM maps to 2 and DEVICE_RH_EEPROM
     * maps to 4.
     */
    private static final HashMap<String, Object> vSupportedFeatures = new HashMap<String, Object>(){{
        // Mode
        put(Mode.I2C_SINGLE, eMode.I2C_SINGLE.GetCode());
        put(Mode.I2C_MULTI_BURST, eMode.I2C_MULTI_BURST.GetCode());
        put(Mode.I2C_MULTI_RANDOM, eMode.I2C_MULTI_RANDOM.GetCode());

        put(Mode.DEVICE_RH_EEPROM, eMode.DEVICE_RH_EEPROM.GetCode());
    }};


    // -- Private Data Section --
    private static final int vTOTAL_I2C_NUM = 1;
    

    // -- Public Constructors Section --
    public VA41620_I2C(Byte slave_addr_7bit)
    {
        super(slave_addr_7bit);
    }


    public VA41620_I2C()
    {
        // Do nothing
    }


    // -- Public Methods Section --
    public static final HashMap<String, Object> GetSupportedFeatures()
    {
        return vSupportedFeatures;
    }


    // -- Override(s) --
    @Override
    public int getTotalI2CNum()
    {
        return vTOTAL_I2C_NUM;
    }


    @Override
    public HashMap<String, Object> getSupportedFeatures()
    {
        return GetSupportedFeatures();
    }
}
