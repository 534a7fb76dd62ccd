package fenviRa.devices.ISL73849;

import PeldaLor.Common.Enums;

import fenviRa.CommonDefs;
import fenviRa.devices.IFFeatureControl;
import java.util.Map;

/*
 * Feature control of the ISL73849. The nested PWM status parameter definitions
 * read PMBus telemetry values such as input and output voltage, output current,
 * temperature, frequency, and feedback readings.
 */
public class ISL73849FeatureCtrlIF implements IFFeatureControl {

    /**
     * Evaluation board whose register control supplies the "PMBus:Commands" device used by every
     * read.
     */
    ISL73849Eval myEval;
    
    /**
     * Maps a telemetry register name such as "READ_VIN" to the value written to TELEMETRY_REQ
     * before that register is read. It starts as null and must be filled before any read_parameter
     * call except Frequency's; otherwise the lookup throws NullPointerException.
     */
    Map<String, Integer> Telemetry_Value_Map = null;

    /**
     * Groups the read-only telemetry parameters. All but Frequency write a telemetry request
     * before reading their register, and all mask the reading to 10 bits and scale it by a fixed
     * factor.
     */
    public class ISL73849PWMStatus extends IFFeatureDef{
        
        class VIn extends IFParameterDef{
            /**
             * Read-only and shown in the monitor and plot. Volts is the only unit offered, so unit
             * starts as Volts.
             */
            public VIn(String name){
                parameter_name = name;
                value = 0.0;
                value_options = null;
                unit_options = new String[]{Enums.eUnitVolt.Volts.toString()};
                unit = unit_options[0];
                type = Data_Type.RO;
                group = Data_Group.Public;
                isMonitorEnabled = true;
                isPlotEnabled = true;
            }

            /**
             * Does nothing for this read-only parameter; values are fetched only through
             * read_parameter.
             */
            public void command_read_all(){
            }

            public void regOKActionPerformed(){
            }

            /**
             * Reads VIN from the device and returns it in rUnit, either Volts or mVolts. Any other
             * rUnit returns null, but only after value has been updated and the sample recorded. A
             * null rUnit throws NullPointerException.
             */
            public Object read_parameter(String rUnit){
                String rName = "READ_VIN";

                // The device is looked up on every read. The cast throws ClassCastException if
                // "PMBus:Commands" is registered with another type.
                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");

                // Write Telemetry Request
                int rv = devPMBUS.getRegAccess().write_register_single("TELEMETRY_REQ", Telemetry_Value_Map.get(rName));
                // A failed request write returns null before the register is read. In that case
                // value and the recording buffer keep their previous state.
                if(rv < CommonDefs.RETURN_VALUE.NORMAL)
                    return null;

                long v = devPMBUS.getRegAccess().read_register_single(rName);
                // Only the low 10 bits are kept, so the count is always in 0..1023 and never
                // negative. Bits above bit 9 in the read result are dropped; e.g. 0x1E00 | 0x0C8
                // yields 200.
                v &= 0x03FF;
                // The masked count is scaled by 0.5 * 12.5 / 1000 = 0.00625 V per count. So 800
                // gives 5.0 V and the full-scale 1023 gives 6.39375 V.
                double vVolts = (double)v * 0.5 * 12.5/1000.0;
                
                // value is updated in the parameter's own unit, not in rUnit. If unit matches
                // neither string, value keeps the previous reading, and that older value is what
                // gets recorded below.
                if(unit.equals(Enums.eUnitVolt.Volts.toString()))
                    value = vVolts;
                else if(unit.equals(Enums.eUnitVolt.mVolts.toString()))
                    value = vVolts * 1000.0;
                
                //record the sample while recording
                if(isOnRecording && !isRecFinished){ 
                    // Each sample is stamped with wall-clock milliseconds when the buffer asks for
                    // timestamps; otherwise it is added with a null stamp.
                    if(getParamDataBuffer().getIsTimeStampEnable()){
                        Long ts = System.currentTimeMillis();
                        getParamDataBuffer().addSamples(value, ts);
                    }else{
                        getParamDataBuffer().addSamples(value, null);                        
                    }
                }
                
                //return value
                if(rUnit.equals(Enums.eUnitVolt.Volts.toString()))
                    return vVolts;
                else if(rUnit.equals(Enums.eUnitVolt.mVolts.toString()))
                    return vVolts * 1000.0;
                else
                    return null;
            }

            /**
             * Always refuses writes, in line with the RO type set in the constructor.
             */
            public int write_parameter(Object val, String rUnit){
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

        }
        
        
        class VOut extends IFParameterDef{
            public VOut(String name){
                parameter_name = name;
                value = 0.0;
                value_options = null;
                unit_options = new String[]{Enums.eUnitVolt.Volts.toString()};
                unit = unit_options[0];
                type = Data_Type.RO;
                group = Data_Group.Public;
                isMonitorEnabled = true;
                isPlotEnabled = true;
            }

            public void command_read_all(){
            }

            public void regOKActionPerformed(){
            }

            /**
             * Same flow as the VIn read, using READ_VOUT; the telemetry request must succeed
             * before the register is read.
             */
            public Object read_parameter(String rUnit){
                String rName = "READ_VOUT";

                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");

                // Write Telemetry Request
                int rv = devPMBUS.getRegAccess().write_register_single("TELEMETRY_REQ", Telemetry_Value_Map.get(rName));
                if(rv < CommonDefs.RETURN_VALUE.NORMAL)
                    return null;

                long v = devPMBUS.getRegAccess().read_register_single(rName);
                v &= 0x03FF;
                // Same scaling as VIn, 0.00625 V per count, so 480 gives 3.0 V.
                double vVolts = (double)v * 0.5 * 12.5/1000.0;
                
                if(unit.equals(Enums.eUnitVolt.Volts.toString()))
                    value = vVolts;
                else if(unit.equals(Enums.eUnitVolt.mVolts.toString()))
                    value = vVolts * 1000.0;
                
                //record the sample while recording
                if(isOnRecording && !isRecFinished){ 
                    if(getParamDataBuffer().getIsTimeStampEnable()){
                        Long ts = System.currentTimeMillis();
                        getParamDataBuffer().addSamples(value, ts);
                    }else{
                        getParamDataBuffer().addSamples(value, null);                        
                    }
                }
                
                //return value
                if(rUnit.equals(Enums.eUnitVolt.Volts.toString()))
                    return vVolts;
                else if(rUnit.equals(Enums.eUnitVolt.mVolts.toString()))
                    return vVolts * 1000.0;
                else
                    return null;
            }

            public int write_parameter(Object val, String rUnit){
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

        }  
        
        
        class IOut extends IFParameterDef{
            public IOut(String name){
                parameter_name = name;
                value = 0.0;
                value_options = null;
                unit_options = new String[]{Enums.eUnitVolt.Volts.toString()};
                unit = unit_options[0];
                type = Data_Type.RO;
                group = Data_Group.Public;
                isMonitorEnabled = true;
                isPlotEnabled = true;
            }

            public void command_read_all(){
            }

            public void regOKActionPerformed(){
            }

            /**
             * Reads READ_IOUT. Only the Volts unit string is accepted for both value and rUnit;
             * anything else returns null after the sample is recorded.
             */
            public Object read_parameter(String rUnit){
                String rName = "READ_IOUT";

                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");

                // Write Telemetry Request
                int rv = devPMBUS.getRegAccess().write_register_single("TELEMETRY_REQ", Telemetry_Value_Map.get(rName));
                if(rv < CommonDefs.RETURN_VALUE.NORMAL)
                    return null;

                long v = devPMBUS.getRegAccess().read_register_single(rName);
                v &= 0x03FF;
                // Scaled by 0.5 / 1000 = 0.0005 per count, so 400 gives 0.2 and 1023 gives 0.5115.
                double iAmps = (double)v * 0.5/1000.0;
                
                // value is updated only while unit is the Volts string; otherwise the previous
                // value is what gets recorded.
                if(unit.equals(Enums.eUnitVolt.Volts.toString()))
                    value = iAmps;
                
                //record the sample while recording
                if(isOnRecording && !isRecFinished){ 
                    if(getParamDataBuffer().getIsTimeStampEnable()){
                        Long ts = System.currentTimeMillis();
                        getParamDataBuffer().addSamples(value, ts);
                    }else{
                        getParamDataBuffer().addSamples(value, null);                        
                    }
                }
                
                //return value
                if(rUnit.equals(Enums.eUnitVolt.Volts.toString()))
                    return iAmps;
                else
                    return null;
            }

            public int write_parameter(Object val, String rUnit){
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

        }         
        
        
        class Temperature extends IFParameterDef{
            public Temperature(String name){
                parameter_name = name;
                value = 0.0;
                value_options = null;
                unit_options = new String[]{Enums.eUnitVolt.Volts.toString()};
                unit = unit_options[0];
                type = Data_Type.RO;
                group = Data_Group.Public;
                isMonitorEnabled = true;
                isPlotEnabled = true;
            }

            public void command_read_all(){
            }

            public void regOKActionPerformed(){
            }

            /**
             * Reads READ_TEMP with the same flow as IOut; only the Volts unit string is accepted.
             */
            public Object read_parameter(String rUnit){
                String rName = "READ_TEMP";

                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");

                // Write Telemetry Request
                int rv = devPMBUS.getRegAccess().write_register_single("TELEMETRY_REQ", Telemetry_Value_Map.get(rName));
                if(rv < CommonDefs.RETURN_VALUE.NORMAL)
                    return null;

                long v = devPMBUS.getRegAccess().read_register_single(rName);
                v &= 0x03FF;
                // Same 0.0005 per count scaling as IOut, so 600 gives 0.3.
                double vVolts = (double)v * 0.5/1000.0;
                
                if(unit.equals(Enums.eUnitVolt.Volts.toString()))
                    value = vVolts;
                
                //record the sample while recording
                if(isOnRecording && !isRecFinished){ 
                    if(getParamDataBuffer().getIsTimeStampEnable()){
                        Long ts = System.currentTimeMillis();
                        getParamDataBuffer().addSamples(value, ts);
                    }else{
                        getParamDataBuffer().addSamples(value, null);                        
                    }
                }
                
                //return value
                if(rUnit.equals(Enums.eUnitVolt.Volts.toString()))
                    return vVolts;
                else
                    return null;
            }

            public int write_parameter(Object val, String rUnit){
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

        }        
        
        
        class Frequency extends IFParameterDef{
            public Frequency(String name){
                parameter_name = name;
                value = 0.0;
                value_options = null;
                // KHz is the only unit offered, so value is stored and recorded in that unit.
                unit_options = new String[]{Enums.eUnitFrequency.KHz.toString()};
                unit = unit_options[0];
                type = Data_Type.RO;
                group = Data_Group.Public;
                isMonitorEnabled = true;
                isPlotEnabled = true;
            }

            public void command_read_all(){
            }

            public void regOKActionPerformed(){
            }

            /**
             * Reads READ_FREQ and returns it only for the KHz unit string. Telemetry_Value_Map is
             * not used here, so this read works even while the map is null.
             */
            public Object read_parameter(String rUnit){
                String rName = "READ_FREQ";

                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");

                // Frequency is read directly, without a telemetry request
                long v = devPMBUS.getRegAccess().read_register_single(rName);
                // With no request step, a read never returns null because of a failed write. The
                // 10-bit mask still limits the count to 0..1023.
                v &= 0x03FF;
                // 0.000125 per count, stored and returned in the KHz unit string. So 800 gives 0.1
                // and 1023 gives 0.127875.
                double vFreq = (double)v * 0.000125;
                
                if(unit.equals(Enums.eUnitFrequency.KHz.toString()))
                    value = vFreq;
                
                //record the sample while recording
                if(isOnRecording && !isRecFinished){ 
                    if(getParamDataBuffer().getIsTimeStampEnable()){
                        Long ts = System.currentTimeMillis();
                        getParamDataBuffer().addSamples(value, ts);
                    }else{
                        getParamDataBuffer().addSamples(value, null);                        
                    }
                }
                
                //return value
                if(rUnit.equals(Enums.eUnitFrequency.KHz.toString()))
                    return vFreq;
                else
                    return null;
            }

            public int write_parameter(Object val, String rUnit){
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

        } 

        
        class VRef extends IFParameterDef{
            public VRef(String name){
                parameter_name = name;
                value = 0.0;
                value_options = null;
                unit_options = new String[]{Enums.eUnitVolt.Volts.toString()};
                unit = unit_options[0];
                type = Data_Type.RO;
                group = Data_Group.Public;
                isMonitorEnabled = true;
                isPlotEnabled = true;
            }

            public void command_read_all(){
            }

            public void regOKActionPerformed(){
            }

            /**
             * VREF, VFBP and VFBN share one flow and one scaling, differing only in register name.
             * A failed request returns null, and a non-Volts rUnit returns null after recording.
             */
            public Object read_parameter(String rUnit){
                String rName = "READ_VREF";

                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");

                // Write Telemetry Request
                int rv = devPMBUS.getRegAccess().write_register_single("TELEMETRY_REQ", Telemetry_Value_Map.get(rName));
                if(rv < CommonDefs.RETURN_VALUE.NORMAL)
                    return null;

                long v = devPMBUS.getRegAccess().read_register_single(rName);
                v &= 0x03FF;
                // 0.0005 per count, so 1000 gives 0.5 and 1023 gives 0.5115.
                double vVolts = (double)v * 0.5/1000.0;
                
                if(unit.equals(Enums.eUnitVolt.Volts.toString()))
                    value = vVolts;
                
                //record the sample while recording
                if(isOnRecording && !isRecFinished){ 
                    if(getParamDataBuffer().getIsTimeStampEnable()){
                        Long ts = System.currentTimeMillis();
                        getParamDataBuffer().addSamples(value, ts);
                    }else{
                        getParamDataBuffer().addSamples(value, null);                        
                    }
                }
                
                //return value
                if(rUnit.equals(Enums.eUnitVolt.Volts.toString()))
                    return vVolts;
                else
                    return null;
            }

            public int write_parameter(Object val, String rUnit){
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

        }        
        
        
        class VFBP extends IFParameterDef{
            public VFBP(String name){
                parameter_name = name;
                value = 0.0;
                value_options = null;
                unit_options = new String[]{Enums.eUnitVolt.Volts.toString()};
                unit = unit_options[0];
                type = Data_Type.RO;
                group = Data_Group.Public;
                isMonitorEnabled = true;
                isPlotEnabled = true;
            }

            public void command_read_all(){
            }

            public void regOKActionPerformed(){
            }

            /**
             * Reads READ_VFBP with the VREF flow and scaling.
             */
            public Object read_parameter(String rUnit){
                String rName = "READ_VFBP";

                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");

                // Write Telemetry Request
                int rv = devPMBUS.getRegAccess().write_register_single("TELEMETRY_REQ", Telemetry_Value_Map.get(rName));
                if(rv < CommonDefs.RETURN_VALUE.NORMAL)
                    return null;

                long v = devPMBUS.getRegAccess().read_register_single(rName);
                v &= 0x03FF;
                double vVolts = (double)v * 0.5/1000.0;
                
                if(unit.equals(Enums.eUnitVolt.Volts.toString()))
                    value = vVolts;
                
                //record the sample while recording
                if(isOnRecording && !isRecFinished){ 
                    if(getParamDataBuffer().getIsTimeStampEnable()){
                        Long ts = System.currentTimeMillis();
                        getParamDataBuffer().addSamples(value, ts);
                    }else{
                        getParamDataBuffer().addSamples(value, null);                        
                    }
                }
                
                //return value
                if(rUnit.equals(Enums.eUnitVolt.Volts.toString()))
                    return vVolts;
                else
                    return null;
            }

            public int write_parameter(Object val, String rUnit){
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

        }         
        
        
        class VFBN extends IFParameterDef{
            public VFBN(String name){
                parameter_name = name;
                value = 0.0;
                value_options = null;
                unit_options = new String[]{Enums.eUnitVolt.Volts.toString()};
                unit = unit_options[0];
                type = Data_Type.RO;
                group = Data_Group.Public;
                isMonitorEnabled = true;
                isPlotEnabled = true;
            }

            public void command_read_all(){
            }

            public void regOKActionPerformed(){
            }

            /**
             * Reads READ_VFBN with the VREF flow and scaling.
             */
            public Object read_parameter(String rUnit){
                String rName = "READ_VFBN";

                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");

                // Write Telemetry Request
                int rv = devPMBUS.getRegAccess().write_register_single("TELEMETRY_REQ", Telemetry_Value_Map.get(rName));
                if(rv < CommonDefs.RETURN_VALUE.NORMAL)
                    return null;

                long v = devPMBUS.getRegAccess().read_register_single(rName);
                v &= 0x03FF;
                double vVolts = (double)v * 0.5/1000.0;
                
                if(unit.equals(Enums.eUnitVolt.Volts.toString()))
                    value = vVolts;
                
                //record the sample while recording
                if(isOnRecording && !isRecFinished){ 
                    if(getParamDataBuffer().getIsTimeStampEnable()){
                        Long ts = System.currentTimeMillis();
                        getParamDataBuffer().addSamples(value, ts);
                    }else{
                        getParamDataBuffer().addSamples(value, null);                        
                    }
                }
                
                //return value
                if(rUnit.equals(Enums.eUnitVolt.Volts.toString()))
                    return vVolts;
                else
                    return null;
            }

            public int write_parameter(Object val, String rUnit){
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

        }         
        
        
        class ISEN1 extends IFParameterDef{
            public ISEN1(String name){
                parameter_name = name;
                value = 0.0;
                value_options = null;
                unit_options = new String[]{Enums.eUnitVolt.Volts.toString()};
                unit = unit_options[0];
                type = Data_Type.RO;
                group = Data_Group.Public;
                isMonitorEnabled = true;
                isPlotEnabled = true;
            }

            public void command_read_all(){
            }

            public void regOKActionPerformed(){
            }

            /**
             * Reads READ_ISEN1; only the Volts unit string is accepted.
             */
            public Object read_parameter(String rUnit){
                String rName = "READ_ISEN1";

                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");

                // Write Telemetry Request
                int rv = devPMBUS.getRegAccess().write_register_single("TELEMETRY_REQ", Telemetry_Value_Map.get(rName));
                if(rv < CommonDefs.RETURN_VALUE.NORMAL)
                    return null;

                long v = devPMBUS.getRegAccess().read_register_single(rName);
                v &= 0x03FF;
                // ISEN1 and ISEN2 use the IOut scaling of 0.0005 per count, so 200 gives 0.1.
                double iAmps = (double)v * 0.5/1000.0;
                
                if(unit.equals(Enums.eUnitVolt.Volts.toString()))
                    value = iAmps;
                
                //record the sample while recording
                if(isOnRecording && !isRecFinished){ 
                    if(getParamDataBuffer().getIsTimeStampEnable()){
                        Long ts = System.currentTimeMillis();
                        getParamDataBuffer().addSamples(value, ts);
                    }else{
                        getParamDataBuffer().addSamples(value, null);                        
                    }
                }
                
                //return value
                if(rUnit.equals(Enums.eUnitVolt.Volts.toString()))
                    return iAmps;
                else
                    return null;
            }

            public int write_parameter(Object val, String rUnit){
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

        }        
        
        
        class ISEN2 extends IFParameterDef{
            public ISEN2(String name){
                parameter_name = name;
                value = 0.0;
                value_options = null;
                unit_options = new String[]{Enums.eUnitVolt.Volts.toString()};
                unit = unit_options[0];
                type = Data_Type.RO;
                group = Data_Group.Public;
                isMonitorEnabled = true;
                isPlotEnabled = true;
            }

            public void command_read_all(){
            }

            public void regOKActionPerformed(){
            }

            /**
             * Reads READ_ISEN2; only the Volts unit string is accepted.
             */
            public Object read_parameter(String rUnit){
                String rName = "READ_ISEN2";

                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS) myEval.getRegisterControlIF().getIFDevice("PMBus:Commands");

                // Write Telemetry Request
                int rv = devPMBUS.getRegAccess().write_register_single("TELEMETRY_REQ", Telemetry_Value_Map.get(rName));
                if(rv < CommonDefs.RETURN_VALUE.NORMAL)
                    return null;

                long v = devPMBUS.getRegAccess().read_register_single(rName);
                v &= 0x03FF;
                double iAmps = (double)v * 0.5/1000.0;
                
                if(unit.equals(Enums.eUnitVolt.Volts.toString()))
                    value = iAmps;
                
                //record the sample while recording
                if(isOnRecording && !isRecFinished){ 
                    if(getParamDataBuffer().getIsTimeStampEnable()){
                        Long ts = System.currentTimeMillis();
                        getParamDataBuffer().addSamples(value, ts);
                    }else{
                        getParamDataBuffer().addSamples(value, null);                        
                    }
                }
                
                //return value
                if(rUnit.equals(Enums.eUnitVolt.Volts.toString()))
                    return iAmps;
                else
                    return null;
            }

            public int write_parameter(Object val, String rUnit){
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }

        }       
    }
    
}
