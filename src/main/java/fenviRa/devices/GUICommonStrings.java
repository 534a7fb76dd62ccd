/*
 * Holds shared text keys, labels and a few layout numbers as public static fields that are
 * referenced by name. None of them is final, so any code can reassign a value at run time and
 * every reader sees the change. Several entries share the same text, so code that compares by
 * value cannot tell them apart.
 */
package fenviRa.devices;

public class GUICommonStrings {
    /**
     * Relative path, resolved against the working directory. It ends with a
     * separator so file names can be appended directly.
     */
    public static String HID_Path = "data/HIDDongle/";

    /**
     * Key strings for settings such as fuse support and interface type.
     */
    public static String Fuse_Support = "FUSE_SUPPORT";
    public static String Interface_Type = "Interface_Type";
    /**
     * Interface entries are written as a bus prefix, a colon and a target name, e.g. I2C:CSR_FPGA;
     * the IC: entries use the same form.
     */
    public static String I2C_DigitalPotentiometer = "I2C:Digital Potentiometer";
    public static String I2C_ISL74420 = "I2C:ISL74420";
    public static String I2C_CSRFPGA = "I2C:CSR_FPGA";
    public static String SPI_FuseTBBB = "SPI:Fuse_TBB";
    public static String IC_ISL74420 = "IC:ISL74420";
    public static String IC_ITC121212 = "IC:ITC121212";
    public static String IC_ADCExample = "IC:ADC_Example";

    /**
     * Keys for the device address and for the fuse and TBB start addresses.
     */
    public static String IF_Device_Addre = "Device_Address";
    public static String Fuse_Start_Addre = "Fuse_Start_Addre";
    public static String TBB_Start_Addre = "TBB_Start_Addre";

    /**
     * Boolean states are stored as the words True and False rather than as booleans.
     */
    public static String Logic_True = "True";
    public static String Logic_False = "False";
    public static String Not_Available = "NA"; // Signal not available for the chip

    /**
     * Device names, paired with the switch keys for the same devices.
     */
    public static String ISL73141DBMSSwitch = "Discrete_BMS_Switch";
    public static String ISL73141DBMSDevName = "ISL73141_Discrete_BMS";
    public static String ISL74420DevName = "ISL74420";
    public static String ISL73849DevName = "ISL73849";
    public static String ITC121212DevName = "ITC121212";

    public static String ISL73141TempSensorDevName = "ISL73141_Temp_Sensor";
    public static String ISL73141VoltageMonitorDevName = "ISL73141_Voltage_Monitor";
    public static String ISL73141TempSensorSwitch = "Temp_Sensor_Switch";
    public static String ISL73141VoltageMonitorSwitch = "Voltage_Monitor_Switch";

    public static String ISL_ADCName = "ISL_ADC_Example";

    public static String ISL74420_Init = "ISL74420Init";
    /**
     * Output channels are numbered 0 to 3, one string per channel.
     */
    public static String ISL74420_Feature_OutChannel0 = "ISL74420OutChan0";
    public static String ISL74420_Feature_OutChannel1 = "ISL74420OutChan1";
    public static String ISL74420_Feature_OutChannel2 = "ISL74420OutChan2";
    public static String ISL74420_Feature_OutChannel3 = "ISL74420OutChan3";
    public static String ISL74420_Feature_OutControl = "ISL74420OutControl";
    public static String ISL74420_Feature_TestMode = "ISL74420TestMode";
    public static String ISL74420_Register_Status = "ISL74420RegStatus";

    public static String ITC121212_PSConfig = "ITC121212PSConfig";
    public static String ITC121212_TTMode = "ITC121212TTMode";
    public static String ITC121212_NonTTMode = "ITC121212NonTTMode";
    public static String ITC121212_PowerCycle = "ITC121212PowerCycle";

    /**
     * Labels for adding to and removing from the monitor.
     */
    public static String ADD_To_Monitor = "Add to Monitor";
    public static String Remove_From_Monitor = "Remove from Monitor";

    /**
     * Four status labels: three levels plus Abnormal.
     */
    public static String Status_High = "High";
    public static String Status_Normal = "Normal";
    public static String Status_Low = "Low";
    public static String Status_Abnormal = "Abnormal";

    /**
     * Unlike the key-style values above, these values contain spaces.
     */
    public static String ISL73849_VOut_Config = "VOut Config";
    public static String ISL73849_ADC_Config = "ADC Config";
    public static String ISL73849_PWM_Config = "PWM Config";
    public static String ISL73849_Fault_Response = "Fault Response";
    public static String ISL73849_Fault_Mask = "Fault Mask";
    public static String ISL73849_Fault_Status = "Fault Status";
    public static String ISL73849_PWM_Status = "PWM Status";
    public static String ISL73849_OC_PROG = "OC PROG";

    public static String IC_ISL73849 = "IC:ISL73849";

    public static String HIDDongle_HIDGetInfo = "HID Get Info";
    public static String HIDDongle_HIDI2CConfig = "HID I2C Config";

    public static String ISL73849_GetDevInfo = "Get Dev Info";
    public static String ISL73849_DeviceConfig = "Device Config";
    public static String ISL73849_Telemetry = "Telemetry";
    public static String ISL73849_TestMode = "Test Mode";

    public static String Vorago_FW_Update = "FW Update";

    /**
     * The temperature sensor and voltage monitor groups share the values Calibration, SelectPort
     * and SW Info, so equal text does not show which group a value came from.
     */
    public static String ISL73141TempSensor_Mode_Config = "Mode Config";
    public static String ISL73141TempSensor_Heater_Select = "Heater Select";
    public static String ISL73141TempSensor_Calibration = "Calibration";
    public  static  String ISL73141TempSensor_SelectPort = "SelectPort";
    public  static  String ISL73141TempSensor_SWInfo = "SW Info";

    public static String ISL73141VoltMonitor_Volt_Monitor = "Volt_Monitor";
    public static String ISL73141VoltMonitor_Volt_Select = "Volt_Select";
    public static String ISL73141VoltMonitor_Power_KillIn = "Power_KillIn";
    public static String ISL73141VoltMonitor_Calibration = "Calibration";
    public  static  String ISL73141VoltMonitor_SelectPort = "SelectPort";
    public  static  String ISL73141VoltMonitor_SWInfo = "SW Info";

    public static String BitPlotChartName = "BitPlot";
    /**
     * Select panel size as ints: width 300, height 500.
     */
    public static int SelectPanelWidth = 300;
    public static int SelectPanelHeight = 500;

    public static String DomainTypeTime = "Time";

    /**
     * No_Command holds NA, the same text as Not_Available.
     */
    public static String No_Command = "NA";

    /**
     * A pair of mask states, MASKED and UNMASKED.
     */
    public static String BIT_MASK = "MASKED";
    public static String BIT_UNMASK = "UNMASKED";

    // Feature Print
    public static String Feature_Command_Read = "Read Selected";
    /**
     * Labels for feature commands, from Read Selected to Copy to all.
     */
    public static String Feature_Command_Write = "Write Selected";
    public static String Feature_Command_Execute = "Execute";
    public static String Feature_Command_Clear = "Clear";
    public static String Feature_Command_ClearAll = "Clear all";
    public static String Feature_Command_CopyToAll = "Copy to all";

    public static String Command_Init = "Init Command";

    public static String Number_Format = "Number Format";
    /**
     * Public no-argument constructor; all fields are static, so instances carry no state.
     */
    public GUICommonStrings(){}


}
