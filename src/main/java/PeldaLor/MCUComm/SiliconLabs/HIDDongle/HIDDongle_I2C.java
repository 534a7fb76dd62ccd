/*
 * Describes a single I2C channel and its supported config names for read framing, pseudo operation
 * and external hold level. The State and Mode holders are empty, so the feature table holds only
 * the six config keys.
 */
package PeldaLor.MCUComm.SiliconLabs.HIDDongle;

import PeldaLor.DeviceInterface.I2CBase;

import java.util.HashMap;

public class HIDDongle_I2C extends I2CBase
{
    // -- Protected Data Section --
    public static class Config
    {
        public static final String READ_STOP_START = "I2C.StopStart";
        public static final String READ_REPEATED_START = "I2C.RepeatedStart";

        public static final String PSEUDO_NORMAL_OPERATION = "I2C.NormalOperation";
        public static final String PSEUDO_START_RANDOM_READ = "I2C.StartRandomRead";
        
        public static final String EXTHOLD_LOW = "I2C.ExtHoldLow";
        public static final String EXTHOLD_HIGH = "I2C.ExtHoldHigh";
    }


    public static class State
    {
        // Do nothing
    }


    public static class Mode
    {
        // Do nothing
    }


    /**
     * In each option pair the first option maps to 0 and the second to 1; values repeat across
     * pairs, so lookups must go by key.
     */
    private static final HashMap<String, Object> vSupportedFeatures = new HashMap<String, Object>(){{
        // Config
        put(Config.READ_STOP_START, 0);
        put(Config.READ_REPEATED_START, 1);

        put(Config.PSEUDO_NORMAL_OPERATION, 0);
        put(Config.PSEUDO_START_RANDOM_READ, 1);

        put(Config.EXTHOLD_LOW, 0);
        put(Config.EXTHOLD_HIGH, 1);
    }};


    // -- Private Data Section --
    private static final int vTOTAL_I2C_NUM = 1;
    

    // -- Public Constructors Section --
    public HIDDongle_I2C(Byte slave_addr_7bit)
    {
        // The boxed Byte is passed to I2CBase unchanged.
        super(slave_addr_7bit);
    }


    public HIDDongle_I2C()
    {
        // Just use parents' default constructor
    }


    // -- Public Methods Section --
    public static final HashMap<String, Object> GetSupportedFeatures()
    {
        // Returns the shared static map itself, as does getSupportedFeatures below.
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
