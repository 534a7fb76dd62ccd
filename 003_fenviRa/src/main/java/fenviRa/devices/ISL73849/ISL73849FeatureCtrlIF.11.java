package fenviRa.devices.ISL73849;

import fenviRa.CommonDefs;
import fenviRa.devices.Command;
import fenviRa.devices.GUICommonStrings;
import fenviRa.devices.IFFeatureControl;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Feature control for the ISL73849. It declares the feature tab and command names, builds one
 * definition per name, and sets their layout and channel numbers.
 */
public class ISL73849FeatureCtrlIF implements IFFeatureControl{
    
    //ISL73849 Specific Variables
    Map<String, Integer> Telemetry_Value_Map = null;
    
    ISL73849Eval myEval;
    ISL73849PinCtrlIF myPinCtrl;
    IFFeatureControl.FeatureProperties ISL73849FeatureProperties = null;
    
    Map<String, IFFeatureDef> Feature_Map = null;
    
    /**
     * Test mode tab with three parameters: which mode family is enabled, plus the digital and
     * analog code selectors, and one execute command.
     */
    public class ISL73849TestMode extends IFFeatureControl.IFFeatureDef {
        
        /**
         * Display name to analog test code. Codes run 1 to 46 with no gaps and no repeats, and 0
         * is never used. A new entry needs a new unique code, or two names would map to the same
         * code.
         */
        Map<String, Integer> Analog_Test_Mode_Map = new HashMap<String, Integer>() {
            {
                put("test_vbg",  1);
                put("test_vref1p2",  2);
                put("test_pwm1_hi",  3);
                put("test_pwm1_mid",  4);
                put("test_pwm2_hi",  5);
                put("test_pwm2_mid",  6);
                put("test_ph1_vrsns[0]",  7);
                put("test_ph1_vrsns[1]",  8);
                put("test_ph1_vrsns[2]",  9);
                put("test_ph2_vrsns[0]",  10);
                put("test_ph2_vrsns[1]",  11);
                put("test_ph2_vrsns[2]",  12);
                put("test_ph1_vos_csa[0]",  13);
                put("test_ph1_vos_csa[1]",  14);
                put("test_ph1_vos_csa[2]",  15);
                put("test_ph2_vos_csa[0]",  16);
                put("test_ph2_vos_csa[1]",  17);
                put("test_ph2_vos_csa[2]",  18);
                put("test_ph1_slcomp[0]",  19);
                put("test_ph1_slcomp[1]",  20);
                put("test_ph1_slcomp[2]",  21);
                put("test_ph2_slcomp[0]",  22);
                put("test_ph2_slcomp[1]",  23);
                put("test_ph2_slcomp[2]",  24);
                put("test_vbg_fbn",  25);
                put("test_vrefdac_fbn",  26);
                put("test_adc_char",  27);
                put("test_adc_atpg",  28);
                put("test_adcbuf_trim",  29);
                put("test_vdd_sense",  30);
                put("test_vout1_sense",  31);
                put("test_vout2_sense",  32);
                put("test_i_iout1_os",  33);
                put("test_i_iout2_os",  34);
                put("test_v_iout",  35);
                put("test_v_iout1",  36);
                put("test_v_iout2",  37);
                put("ov_flt_ref_filt",  38);
                put("ov_ref_filt",  39);
                put("uv_flt_ref_filt",  40);
                put("uv_ref_filt",  41);
                put("ss_ref",  42);
                put("ss_ramp",  43);
                put("VFB_BG_REF",  44);
                put("vdac",  45);
                put("Fault_Delay",  46);
            }
        };
        /**
         * Display name to digital test code, 1 to 24 with no gaps and no repeats. Keys are the
         * strings shown to the user, so renaming one changes the visible option text.
         */
        Map<String, Integer> Digital_Test_Mode_Map = new HashMap<String, Integer>() {{
                put("noc_ph1_fault",  1);
                put("noc_ph2_fault",  2);
                put("oc1_ph1_fault",  3);
                put("oc1_ph2_fault",  4);
                put("oc2_ph1_fault",  5);
                put("oc2_ph2_fault",  6);
                put("ov_fault",  7);
                put("uv_fault",  8);
                put("pgood_ov_flt",  9);
                put("pgood_uv_flt",  10);
                put("on_ph1_flt",  11);
                put("on_ph2_flt",  12);
                put("fltb_int_flt",  13);
                put("oc1_ph1_flt_observ",  14);
                put("oc2_ph2_flt_observ",  15);
                put("parity_err",  16);
                put("vcc_ok",  17);
                put("bg_ok",  18);
                put("iref_ok",  19);
                put("vin_ok",  20);
                put("slope_ok",  21);
                put("hiccup_active",  22);
                put("holdwait_active",  23);
                put("latoff_active",  24);
            }};
        
        /**
         * Declared ahead of its class so it is set up as a field initializer, before the
         * constructor registers it under the execute command.
         */
        ExecuteCommand executeCommand = new ExecuteCommand();
        class ExecuteCommand extends Command {
            class ExecuteCallback implements CommandCallback {
                @Override
                public Object runCallback(Object obj) {
                    return null;
                }
            }
            public ExecuteCommand()
            {
                command_name = GUICommonStrings.Feature_Command_Write;
                command_callback = new ExecuteCallback();
            }
        }
        class TestModeEnable extends IFParameterDef
        {
            @Override
            public Object read_parameter(String unit) {
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            @Override
            public int write_parameter(Object value, String unit) {
               return CommonDefs.RETURN_VALUE.NORMAL;
            }
            
            @Override
            public void regOKActionPerformed() {
            }
            
            @Override
            public void command_read_all() {}

            public TestModeEnable(String name)
            {
                parameter_name = name;
                // The default is "Digital", the first option. Reordering this array changes the
                // default.
                value_options = new String[]{"Digital", "Analog", "Both", "None"};
                value = value_options[0];
                unit_options = null;
                type = Data_Type.RW;
                group = Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled = false;
            }
        }
        class DigitalModeCode extends IFParameterDef
        {
            @Override
            public Object read_parameter(String unit) {
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            @Override
            public int write_parameter(Object value, String unit) {
               return CommonDefs.RETURN_VALUE.NORMAL;
            }
            
            @Override
            public void regOKActionPerformed() {
            }
            
            @Override
            public void command_read_all() {}

            public DigitalModeCode(String name)
            {
                parameter_name = name;
                // The options come from HashMap key order, not the order the codes are listed in,
                // so both the list order and the default picked at index 0 follow hashing and can
                // shift when keys are added or renamed. An empty map would make index 0 throw
                // ArrayIndexOutOfBoundsException.
                Object[] oArray = Digital_Test_Mode_Map.keySet().toArray();
                value_options = new String[oArray.length];
                for(int ii=0; ii<oArray.length; ii++)
                    value_options[ii] = (String) oArray[ii];
                value = value_options[0];
                unit_options = null;
                type = Data_Type.RW;
                group = Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled = false;
            }
        }
        
        class AnalogModeCode extends IFParameterDef
        {
            @Override
            public Object read_parameter(String unit) {
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            @Override
            public int write_parameter(Object value, String unit) {
               return CommonDefs.RETURN_VALUE.NORMAL;
            }
            
            @Override
            public void regOKActionPerformed() {
            }
             
            @Override
            public void command_read_all() {}

            public AnalogModeCode(String name)
            {
                parameter_name = name;
                // Same rule as the digital list: option order and the default come from HashMap
                // iteration, and the map must stay non-empty for the index 0 default.
                Object[] oArray = Analog_Test_Mode_Map.keySet().toArray();
                value_options = new String[oArray.length];
                for(int ii=0; ii<oArray.length; ii++)
                    value_options[ii] = (String) oArray[ii];
                value = value_options[0];
                unit_options = null;
                type = Data_Type.RW;
                group = Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled = false;
                isAlwaysChecked = true;
            }
        }
        
        String strTestModeEnable = "Mode Enable"; 
        String strDigitalModeCode = "Digital Mode";
        String strAnalogModeCode ="Analog Mode";
        
        /**
         * -1 means no channel has been assigned. Only setChannelNumber changes it.
         */
        int channelNumber= -1;
        public void setChannelNumber(int id)
        {
            channelNumber = id;
        }
        /**
         * Field initializers, including both code maps and executeCommand, run after super(name)
         * returns and before this body. So the parameter constructors below see fully filled maps,
         * and the callback map never gets a null command.
         */
        public ISL73849TestMode(String name)
        {
            super(name);
            feature_type = IFFeatureControl.Data_Type.RW;
            feature_group = IFFeatureControl.Data_Group.Public;
            isMonitorSupported = false;
            parameter_map = new HashMap<String, IFParameterDef>() {
                {
                    put(strTestModeEnable, new TestModeEnable(strTestModeEnable));
                    put(strDigitalModeCode, new DigitalModeCode(strDigitalModeCode));
                    put(strAnalogModeCode, new AnalogModeCode(strAnalogModeCode));
                }
            };
            
            command_list = new ArrayList<>();
            command_list.add(GUICommonStrings.Feature_Command_Execute);
            
            commandCallback_map = new HashMap<>();
            commandCallback_map.put(GUICommonStrings.Feature_Command_Execute, executeCommand);
            
            // The three parameters share the first coordinate and take 0, 1 and 2 in the second,
            // so they sit side by side in one line of the tab.
            setIsGridPosAvailable(true);
            parameter_map.get(strTestModeEnable).setGridPosition(0, 0);
            parameter_map.get(strDigitalModeCode).setGridPosition(0, 1);
            parameter_map.get(strAnalogModeCode).setGridPosition(0, 2);
        }
    }

    String strPECTest = "PEC Test";

    @Override
    public void updateLicCode()
    {
        
    }
    public ISL73849FeatureCtrlIF(ISL73849Eval cEval)
    {
        myEval = cEval;
        // The eval board's pin control must be an ISL73849PinCtrlIF. Any other type throws
        // ClassCastException here, and a null cEval throws NullPointerException on the line above.
        myPinCtrl = (ISL73849PinCtrlIF) myEval.getPinControlIF();
        
        ISL73849FeatureProperties = new IFFeatureControl.FeatureProperties()
        {
            {
                setFeatureNames(new String[]{GUICommonStrings.ISL73849_VOut_Config,
                                             GUICommonStrings.ISL73849_ADC_Config,
                                             GUICommonStrings.ISL73849_PWM_Config,
                                             GUICommonStrings.ISL73849_Fault_Response,
                                             GUICommonStrings.ISL73849_Fault_Mask,
                                             GUICommonStrings.ISL73849_Fault_Status,
                                             GUICommonStrings.ISL73849_PWM_Status,
                                             GUICommonStrings.ISL73849_OC_PROG
                                            });
                setCommandNames(new String[]{GUICommonStrings.HIDDongle_HIDGetInfo,
                                             GUICommonStrings.ISL73849_GetDevInfo,
                                             GUICommonStrings.ISL73849_DeviceConfig, 
                                             GUICommonStrings.HIDDongle_HIDI2CConfig, 
                                             GUICommonStrings.ISL73849_Telemetry,
                                             GUICommonStrings.ISL73849_TestMode,
                                             strPECTest
                                            });
                setIsFeatureGridPosAvailable(false);
                setIsCommandGridPosAvailable(false);
                setFeatureGridDimension(new Dimension(3, 4));
                setCommandGridDimension(new Dimension(3, 3));
            }
        };
        
        // Features and commands share this one map. Every name given to setFeatureNames or
        // setCommandNames above needs an entry under the same string. The get calls below return
        // null for a missing key, and the next call on it throws NullPointerException.
        Feature_Map =  new HashMap<String, IFFeatureControl.IFFeatureDef>()
        {
            {
                put(GUICommonStrings.ISL73849_VOut_Config, new ISL73849VOutConfig(GUICommonStrings.ISL73849_VOut_Config));
                put(GUICommonStrings.ISL73849_ADC_Config, new ISL73849ADCConfig(GUICommonStrings.ISL73849_ADC_Config));
                put(GUICommonStrings.ISL73849_PWM_Config, new ISL73849PWMConfig(GUICommonStrings.ISL73849_PWM_Config));
                put(GUICommonStrings.ISL73849_Fault_Response, new ISL73849FaultResponse(GUICommonStrings.ISL73849_Fault_Response));
                put(GUICommonStrings.ISL73849_Fault_Mask, new ISL73849FaultMask(GUICommonStrings.ISL73849_Fault_Mask));
                put(GUICommonStrings.ISL73849_Fault_Status, new ISL73849FaultStatus(GUICommonStrings.ISL73849_Fault_Status));
                put(GUICommonStrings.ISL73849_PWM_Status, new ISL73849PWMStatus(GUICommonStrings.ISL73849_PWM_Status));
                put(GUICommonStrings.ISL73849_OC_PROG, new ISL73849OCProg(GUICommonStrings.ISL73849_OC_PROG));
                put(GUICommonStrings.HIDDongle_HIDGetInfo, new HIDGetInfo(GUICommonStrings.HIDDongle_HIDGetInfo));
                put(GUICommonStrings.HIDDongle_HIDI2CConfig, new HIDI2CConfig(GUICommonStrings.HIDDongle_HIDI2CConfig));
                put(GUICommonStrings.ISL73849_GetDevInfo, new ISL73849GetDevInfo(GUICommonStrings.ISL73849_GetDevInfo));
                put(GUICommonStrings.ISL73849_DeviceConfig, new ISL73849DeviceConfig(GUICommonStrings.ISL73849_DeviceConfig));
                put(GUICommonStrings.ISL73849_Telemetry, new ISL73849Telemetry(GUICommonStrings.ISL73849_Telemetry));
                put(GUICommonStrings.ISL73849_TestMode, new ISL73849TestMode(GUICommonStrings.ISL73849_TestMode));
                // Keyed by strPECTest, the same string listed in setCommandNames. It is the only
                // command that gets no grid position below.
                put(strPECTest, new PECTest(strPECTest));
            }
        };

        //Set Feature's Grid Positions
        Feature_Map.get(GUICommonStrings.ISL73849_VOut_Config).setGridPosition(0, 2);
        // Places the status and config tabs on the 3 by 4 feature grid set above. Tabs that share
        // a first coordinate and span two cells must not overlap once the dimensions below are
        // applied.
        Feature_Map.get(GUICommonStrings.ISL73849_PWM_Config).setGridPosition(0, 0);
        Feature_Map.get(GUICommonStrings.ISL73849_ADC_Config).setGridPosition(0, 1);
        Feature_Map.get(GUICommonStrings.ISL73849_Fault_Response).setGridPosition(1, 0);
        Feature_Map.get(GUICommonStrings.ISL73849_Fault_Mask).setGridPosition(1, 2);
        Feature_Map.get(GUICommonStrings.ISL73849_Fault_Status).setGridPosition(2, 0);
        Feature_Map.get(GUICommonStrings.ISL73849_PWM_Status).setGridPosition(2, 2);
               
        //set tab's dimensions
        Feature_Map.get(GUICommonStrings.ISL73849_VOut_Config).setGridDimension(1, 1);
        // Spans in grid cells. Config tabs take one cell each, while fault and PWM status tabs
        // take two, which is why their positions leave a gap between them.
        Feature_Map.get(GUICommonStrings.ISL73849_PWM_Config).setGridDimension(1, 1);
        Feature_Map.get(GUICommonStrings.ISL73849_ADC_Config).setGridDimension(1, 1);
        Feature_Map.get(GUICommonStrings.ISL73849_Fault_Response).setGridDimension(1, 2);
        Feature_Map.get(GUICommonStrings.ISL73849_Fault_Mask).setGridDimension(1, 2);
        Feature_Map.get(GUICommonStrings.ISL73849_Fault_Status).setGridDimension(1, 2);
        Feature_Map.get(GUICommonStrings.ISL73849_PWM_Status).setGridDimension(1, 2);
        
        // Each command gets its own panel, so all of them sit at the origin of their own layout
        // rather than sharing one grid.
        Feature_Map.get(GUICommonStrings.HIDDongle_HIDGetInfo).setGridPosition(0, 0);
        Feature_Map.get(GUICommonStrings.HIDDongle_HIDI2CConfig).setGridPosition(0, 0);
        Feature_Map.get(GUICommonStrings.ISL73849_GetDevInfo).setGridPosition(0, 0);
        Feature_Map.get(GUICommonStrings.ISL73849_DeviceConfig).setGridPosition(0, 0);
        Feature_Map.get(GUICommonStrings.ISL73849_Telemetry).setGridPosition(0, 0);
        Feature_Map.get(GUICommonStrings.ISL73849_TestMode).setGridPosition(0, 0);
        
        //here we also set the channel number for the tab which needs it
        ((ISL73849VOutConfig)Feature_Map.get(GUICommonStrings.ISL73849_VOut_Config)).setChannelNumber(0);
        ((ISL73849PWMStatus)Feature_Map.get(GUICommonStrings.ISL73849_PWM_Status)).setChannelNumber(0);
        
        ((ISL73849PWMConfig)Feature_Map.get(GUICommonStrings.ISL73849_PWM_Config)).setChannelNumber(1);
        ((ISL73849ADCConfig)Feature_Map.get(GUICommonStrings.ISL73849_ADC_Config)).setChannelNumber(1);
        
        // Telemetry name to readback index, 0 to 10 with no gaps. This map stays null until the
        // end of the constructor, so it cannot be used by anything that runs during the feature
        // construction above.
        Telemetry_Value_Map = new HashMap<>();
        Telemetry_Value_Map.put("READ_VOUT", 0);
        Telemetry_Value_Map.put("READ_VREF", 1);
        Telemetry_Value_Map.put("READ_VDROOP", 2);
        Telemetry_Value_Map.put("READ_VFBP", 3);
        Telemetry_Value_Map.put("READ_VIN", 4);
        Telemetry_Value_Map.put("READ_ISEN1", 5);
        Telemetry_Value_Map.put("READ_ISEN2", 6);
        Telemetry_Value_Map.put("READ_IOUT", 7);
        Telemetry_Value_Map.put("READ_FREQ", 8);
        Telemetry_Value_Map.put("READ_TEMP", 9);
        Telemetry_Value_Map.put("READ_VFBN", 10);
    }
}
