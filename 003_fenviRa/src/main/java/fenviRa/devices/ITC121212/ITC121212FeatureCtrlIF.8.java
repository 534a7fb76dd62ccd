package fenviRa.devices.ITC121212;

import PeldaLor.Common.Enums;
import PeldaLor.Message.ParameterMessage;

import fenviRa.CommonDefs;
import fenviRa.Util;
import fenviRa.devices.Command;
import fenviRa.devices.GUICommonStrings;
import fenviRa.devices.IFFeatureControl;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import miderio.MideRioInstrument;

/**
 * Each nested feature reads myEval from this object, so myEval must be assigned before any
 * PowerCycle or PSConfigure is constructed.
 */
public class ITC121212FeatureCtrlIF implements IFFeatureControl{
    ITC121212Eval myEval;
    
    
    /**
     * This is to define Power CycleBoard function
     */
    public class PowerCycle extends IFFeatureDef{
        
        /**
         * This field initializer runs after super(name) and before the rest of the constructor
         * body, so the key exists when parameter_map is filled.
         */
        String strNoteInfo = "NOTE:";
        /**
         * A read-only, always-checked note row. It only shows the fixed text in value. Reads and
         * writes do nothing and report NORMAL.
         */
        class NoteInfo extends IFParameterDef {
            @Override
            public Object read_parameter(String unit) {
                return CommonDefs.RETURN_VALUE.NORMAL;
            }
            
            @Override
            public int write_parameter(Object value, String unit) {
                return CommonDefs.RETURN_VALUE.NORMAL;
            }
            
            public NoteInfo(String name) {
                this.parameter_name = name;
                this.value = "This is to power cycle the RH EEPROM board!";
                this.value_options = null;
                this.unit_options = null;
                this.type = Data_Type.RO;
                this.group = Data_Group.Public;
                this.isMonitorEnabled = false;
                this.isPlotEnabled = false;
                this.isAlwaysChecked = true;
                this.isEditable = false;
            }
            
            @Override
            public void regOKActionPerformed() {}
            
            @Override
            public void command_read_all() {}
        }
        
        /**
         * A read-only feature whose only command is Execute. The note parameter is just for
         * display.
         */
        public PowerCycle(String name) {
            super(name);
            
            feature_type = Data_Type.RO;
            feature_group = Data_Group.Public;
            
            isMonitorSupported = false;
            
            // The double-brace initializer is an anonymous HashMap subclass. Its put calls run
            // while the map is being constructed and can see the enclosing fields.
            parameter_map = new HashMap<String, IFParameterDef>(){{
                put(strNoteInfo, new NoteInfo(strNoteInfo));
            }};
            
            command_list = new ArrayList<String>();
            command_list.add(GUICommonStrings.Feature_Command_Execute);
            
            commandCallback_map = new HashMap<String, Command>();
            // executeCommand is declared below, but field initializers run before this constructor
            // body, so the value stored here is not null.
            commandCallback_map.put(GUICommonStrings.Feature_Command_Execute, executeCommand);
        }
        
        ExecuteCommand executeCommand = new ExecuteCommand();
        class ExecuteCommand extends Command{
            public ExecuteCommand() {
                command_name = GUICommonStrings.Feature_Command_Execute;
                command_callback = new ExecuteCallback();
            }
            
            class ExecuteCallback implements CommandCallback{
                @Override
                public Object runCallback(Object obj) {
                    // Calls the method on the enclosing ITC121212FeatureCtrlIF instance, not on
                    // the feature or command.
                    return ITC121212FeatureCtrlIF.this.performPowerCycle();
                }
            }
        }
    }
    
    
    public class PSConfigure extends IFFeatureDef{
        public final String STR_FINDPS = "Find PS";
        
        String[] idn_list = null;
        Map<String, String> idn_resource_map = null;
        Map<String, MideRioInstrument> idn_instr_map = null;
        Map<String, CommonDefs.PowerSupplyParameters> ps_config_map = null;
        
        /**
         * Returns null when sigName has no entry.
         */
        public CommonDefs.PowerSupplyParameters getPSParameters(String sigName){
            if(ps_config_map.containsKey(sigName)){
                return ps_config_map.get(sigName);
            }
            return null;
        }
        
        @Override
        public Object updateState(Object obj){
            if(obj instanceof ParameterMessage []){
                if(!myEval.getBoard().isInited()){
                    return null;
                }
                ParameterMessage[] paraMsgs = (ParameterMessage[])obj;
                for(int ii=0; ii<paraMsgs.length; ii++){
                    IFParameterDef paraDef = parameter_map.get(paraMsgs[ii].Name);
                    if(paraDef!=null)
                    {
                        String unitValue = null;
                        if(paraMsgs[ii].Unit!=null)
                            unitValue = (String)paraMsgs[ii].Unit.getValue();
                        paraDef.read_parameter( unitValue);
                    }
                }
            }
            return null;
        }
        
        
        /**
         * These field initializers run before the PSConfigure constructor body, so the Read and
         * Write entries in commandCallback_map are not null.
         */
        FindPSCommand findPSCommand = new FindPSCommand();
        ReadCommand readCommand = new ReadCommand();
        WriteCommand writeCommand = new WriteCommand();
        
        class FindPSCommand extends Command{
            public FindPSCommand() {
                command_name = STR_FINDPS;
                command_callback = new FindPSCallback();
            }
            class FindPSCallback implements CommandCallback{
                @Override
                public Object runCallback(Object obj) {
                    
                    return null;
                }
            }
        }
        
        class ReadCommand extends Command{
            public ReadCommand() {
                command_name = GUICommonStrings.Feature_Command_Read;
                command_callback = new ReadCallback();
            }
            class ReadCallback implements CommandCallback{
                @Override
                public Object runCallback(Object obj) {
                    // After a read, the block diagram is refreshed only if the panel exists and
                    // the current feature is not already in a GUI update. This keeps a refresh
                    // from starting another one inside it.
                    Object ob = readRunCallback(obj);
                    if(myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel()!=null &&
                            !currentFeature.getIsOnGUIUpdate()){
                        myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel().updateView();
                    }
                    return ob;
                }
            }
        }
        
        class WriteCommand extends Command{
            public WriteCommand() {
                command_name = GUICommonStrings.Feature_Command_Write;
                command_callback = new WriteCallback();
            }
            class WriteCallback implements CommandCallback{
                @Override
                public Object runCallback(Object obj) {
                    Object ob = writeRunCallback(obj);
                    return ob;
                }
            }
        }
        
        
        class SigName extends IFParameterDef{
            public SigName(String name) {
                this.parameter_name = name;
                this.raw_code = null;
                this.value_options = null;
                this.value = null;
                this.unit_options = null;
                this.unit = null;
                this.type = Data_Type.RW;
                this.group = Data_Group.Public;
                this.isMonitorEnabled = false;
                this.isPlotEnabled = false;
            }
            @Override
            public void regOKActionPerformed() {
            }
            
            @Override
            public Object read_parameter(String cUnit) {
                return value;
            }
            
            @Override
            public int write_parameter(Object val, String unit) {
                return CommonDefs.RETURN_VALUE.NORMAL;
            }
            
            @Override
            public void command_read_all() {
            }
        }
        
        /**
         * Signals whose name contains "SMU" get channels 1-2. All others get 1-3. The default is
         * always the first option, "1".
         */
        class CHNumber extends IFParameterDef{
            public CHNumber(String name) {
                this.parameter_name = name;
                this.raw_code = null;
                if(name.contains("SMU")){
                    this.value_options = new String[]{"1", "2",};
                }
                else{
                    this.value_options = new String[]{"1", "2", "3",};
                }
                this.value = value_options[0];
                this.unit_options = null;
                this.unit = null;
                this.type = Data_Type.RW;
                this.group = Data_Group.Public;
                this.isMonitorEnabled = false;
                this.isPlotEnabled = false;
            }
            @Override
            public void regOKActionPerformed() {
            }
            
            @Override
            public Object valueActionPerformed(Object o) {
                if(o instanceof String){
                    int idx = Util.findStringInArray((String)o, (String[])this.value_options);
                    if(idx>=0 && idx<this.value_options.length){
                        this.value = this.value_options[idx];
                    }
                }
                return null;
            }
            
            @Override
            public Object read_parameter(String cUnit) {
                return value;
            }
            
            @Override
            public int write_parameter(Object val, String cUnit) {
                // Unlike valueActionPerformed, this stores any value without checking it against
                // value_options.
                value = val;
                return CommonDefs.RETURN_VALUE.NORMAL;
            }
            
            @Override
            public void command_read_all() {
            }
        }
        
        class INSTName extends IFParameterDef{
            /**
             * With no power-supply names, the value is the empty string. Otherwise the default
             * comes from the additional settings, keyed STR_SMU for names containing "SMU" and
             * STR_PS for all others.
             */
            public INSTName(String name) {
                this.parameter_name = name;
                this.raw_code = null;
                this.value_options = myEval.getGUIParameters().getPSNames();
                if(value_options==null || value_options.length <= 0){
                    this.value = "";
                }
                else{
                    if(name.contains("SMU")){
                        String sv = (String)((ParameterMessage)myEval.getGUIParameters().getDeviceGUIParameters().getAdditionalSettings().get(ITC121212Eval.STR_SMU)).Data.getValue();
                        this.value = sv;
                    }
                    else{
                        String sv = (String)((ParameterMessage)myEval.getGUIParameters().getDeviceGUIParameters().getAdditionalSettings().get(ITC121212Eval.STR_PS)).Data.getValue();
                        this.value = sv;
                    }
                }
                this.unit_options = null;
                this.unit = null;
                this.type = Data_Type.RW;
                this.group = Data_Group.Public;
                this.isMonitorEnabled = false;
                this.isPlotEnabled = false;
            }
            @Override
            public void regOKActionPerformed() {
            }
            
            @Override
            public Object valueActionPerformed(Object o) {
                if(o instanceof String){
                    int idx = Util.findStringInArray((String)o, (String[])this.value_options);
                    if(idx>=0 && idx<this.value_options.length){
                        this.value = this.value_options[idx];
                    }
                }
                return null;
            }
            
            @Override
            public Object read_parameter(String cUnit) {
                return value;
            }
            
            @Override
            public int write_parameter(Object val, String unit) {
                // val must be a String, or the cast throws before the value is stored.
                value = (String)val;
                return CommonDefs.RETURN_VALUE.NORMAL;
            }
            
            @Override
            public void command_read_all() {
            }
        }
        
        class VoltageVal extends IFParameterDef{
            public VoltageVal(String name) {
                this.parameter_name = name;
                this.raw_code = null;
                this.value_options = null;
                this.value = 0.0;
                this.unit_options = Enums.eUnitVolt.ToStrings();
                this.unit = unit_options[0];
                this.type = Data_Type.RW;
                this.group = Data_Group.Public;
                this.isMonitorEnabled = false;
                this.isPlotEnabled = false;
            }
            @Override
            public void regOKActionPerformed() {
            }
            
            /**
             * Only Volts and mVolts rescale the value. Any other unit string is recorded with the
             * number unchanged. Example: 1500.0 in mVolts switched to Volts becomes 1.5.
             */
            @Override
            public Object unitActionPerformed(Object oUnit) {
                if(oUnit instanceof String){
                    String cUnit = (String)oUnit;
                    if(!cUnit.equals(unit)){
                        if(cUnit.equals(Enums.eUnitVolt.Volts.toString())){
                            value = (Double)value/1000.0;
                        }
                        else if(cUnit.equals(Enums.eUnitVolt.mVolts.toString())){
                            value = (Double)value*1000.0;
                        }
                        unit = cUnit;
                    }
                    return value;
                }
                return null;
            }
            
            @Override
            public Object read_parameter(String rUnit) {
                // The signal name is the parameter name with its " Val" suffix removed, e.g. "VP
                // Val" gives "VP". The sibling " Instr" and " Ch" parameters are found from that
                // name.
                String[] s = this.parameter_name.split(" Val");
                if(s!=null && s.length>0){
                    String sigName = s[0];
                    String idn = ((String)((IFParameterDef)parameter_map.get(sigName + " Instr")).getValue());
                    MideRioInstrument inst = myEval.getGUIParameters().getPSInstrMap().get(idn);
                    String ch = (String)((IFParameterDef)parameter_map.get(sigName + " Ch")).getValue();
                    // When the instrument ID has no entry in the instrument map, nothing is read
                    // and null is returned.
                    if(inst!=null){
                        String val = null;
                        try {
                            // For instruments whose ID contains "B2902A", the channel output is
                            // switched on only for the reading and switched off again afterwards.
                            if(idn.contains("B2902A")){
                                inst.write(String.format("OUTP ON, (@%s)", ch));
                                val = Util.PSGetVoltage(inst, idn, ch);
                                inst.write(String.format("OUTP OFF, (@%s)", ch));
                            }
                            else{
                                val = Util.PSGetVoltage(inst, idn, ch);
                            }
                            // The instrument answers in volts. The cached value follows the
                            // display unit, while the return value follows rUnit. Example: "1.2"
                            // with display unit mVolts and rUnit Volts caches 1200.0 and returns
                            // 1.2. A non-numeric or missing answer is logged and gives null.
                            double vVolts = Double.valueOf(val);
                            if(unit.equals(Enums.eUnitVolt.Volts.toString())){
                                value = vVolts;
                            }
                            else if(unit.equals(Enums.eUnitVolt.mVolts.toString())){
                                value = vVolts*1000.0;
                            }
                            if(rUnit.equals(Enums.eUnitVolt.Volts.toString())){
                                return vVolts;
                            }
                            else if(rUnit.equals(Enums.eUnitVolt.mVolts.toString())){
                                return vVolts*1000.0;
                            }
                        } catch (Exception e) {
                            Util.errMsg("Illegal data in VoltageVal!\n");
                        }
                    }
                }
                return null;
            }
            
            @Override
            public int write_parameter(Object val, String rUnit) {
                String[] s = this.parameter_name.split(" Val");
                if(s!=null && s.length>0){
                    String sigName = s[0];
                    String idn = ((String)((IFParameterDef)parameter_map.get(sigName + " Instr")).getValue());
                    MideRioInstrument inst = myEval.getGUIParameters().getPSInstrMap().get(idn);
                    String ch = (String)((IFParameterDef)parameter_map.get(sigName + " Ch")).getValue();
                    if(inst!=null){
                        unit = rUnit;
                        value = (Double)val;
                        Double tV = (Double)value;
                        // The instrument is always set in volts, so a value in mVolts is scaled
                        // down first. Example: 1500.0 mVolts is sent as "1.5".
                        if(unit.equals(Enums.eUnitVolt.mVolts.toString())){
                            tV = tV/1000.0;
                        }
                        try {
                            String sVal = Double.toString(tV);
                            if(idn.contains("B2902A")){
                                inst.write(String.format("OUTP ON, (@%s)", ch));
                                Util.PSSetVoltage(inst, idn, sVal, ch);
                                inst.write(String.format("OUTP OFF, (@%s)", ch));
                            }
                            else{
                                Util.PSSetVoltage(inst, idn, sVal, ch);
                            }
                            // The cached value is replaced by what the instrument reports after
                            // the set, not by the requested number. Example: a readback of "1.498"
                            // in mVolts stores 1498.0.
                            sVal = Util.PSGetVoltage(inst, idn, ch);
                            double vVolts = Double.valueOf(sVal);
                            if(rUnit.equals(Enums.eUnitVolt.Volts.toString())){
                                value = vVolts;
                            }
                            else if(rUnit.equals(Enums.eUnitVolt.mVolts.toString())){
                                value = vVolts*1000.0;
                            }
                            else{
                                return CommonDefs.RETURN_VALUE.EXCEPTION;
                            }
                        } catch (Exception e) {
                            Util.errMsg("Exception in writing voltage value! \n" + e.toString());
                        }
                    }
                }
                return CommonDefs.RETURN_VALUE.NORMAL;
            }
            
            @Override
            public void command_read_all() {
            }
        }
        
        class CurrentVal extends IFParameterDef{
            /**
             * This is a read-only current readback. write_parameter always reports EXCEPTION.
             */
            public CurrentVal(String name) {
                this.parameter_name = name;
                this.raw_code = null;
                this.value_options = null;
                this.value = 0.0;
                this.unit_options = Enums.eUnitCurrent.ToStrings();
                this.unit = unit_options[0];
                this.type = Data_Type.RO;
                this.group = Data_Group.Public;
                this.isMonitorEnabled = false;
                this.isPlotEnabled = false;
            }
            @Override
            public void regOKActionPerformed() {
            }
            
            @Override
            public Object unitActionPerformed(Object oUnit) {
                if(oUnit instanceof String){
                    String cUnit = (String)oUnit;
                    if(!cUnit.equals(unit)){
                        // convert the shown value to amps, then to the new unit
                        double valInAmp = (Double)value;
                        if(Enums.eUnitCurrent.valueOf(unit) == Enums.eUnitCurrent.mAmps){
                            valInAmp /= 1000.0;
                        }
                        else if(Enums.eUnitCurrent.valueOf(unit) == Enums.eUnitCurrent.uAmps){
                            valInAmp /= 1e6;
                        }
                        else if(Enums.eUnitCurrent.valueOf(unit) == Enums.eUnitCurrent.nAmps){
                            valInAmp /= 1e9;
                        }
                        
                        if(Enums.eUnitCurrent.valueOf(cUnit) == Enums.eUnitCurrent.Amps){
                            value = valInAmp;
                        }
                        if(Enums.eUnitCurrent.valueOf(cUnit) == Enums.eUnitCurrent.mAmps){
                            value = valInAmp*1000.0;
                        }
                        if(Enums.eUnitCurrent.valueOf(cUnit) == Enums.eUnitCurrent.uAmps){
                            value = valInAmp*1e6;
                        }
                        if(Enums.eUnitCurrent.valueOf(cUnit) == Enums.eUnitCurrent.nAmps){
                            value = valInAmp*1e9;
                        }
                        unit = cUnit;
                    }
                    return value;
                }
                return null;
            }
            
            @Override
            public Object read_parameter(String rUnit) {
                // The signal name is the parameter name with its " Amp" suffix removed. It must
                // match the suffix used when the parameter was created.
                String[] s = this.parameter_name.split(" Amp");
                if(s!=null && s.length>0){
                    String sigName = s[0];
                    String idn = ((String)((IFParameterDef)parameter_map.get(sigName + " Instr")).getValue());
                    MideRioInstrument inst = myEval.getGUIParameters().getPSInstrMap().get(idn);
                    String ch = (String)((IFParameterDef)parameter_map.get(sigName + " Ch")).getValue();
                    String val = null;
                    double vCurrent;
                    if(inst!=null){
                        // Current is read only from instruments whose ID contains "B2902A". For
                        // others, the cached value is left alone and null is returned.
                        if(idn.contains("B2902A")){
                            try {
                                inst.write(String.format("OUTP ON, (@%s)", ch));
                                val = Util.SMUGetCurrent(inst, idn, ch);
                                inst.write(String.format("OUTP OFF, (@%s)", ch));
                                // The instrument answers in amps, and the cached value is scaled
                                // to the display unit. Example: "0.0025" with display unit mAmps
                                // caches 2.5.
                                vCurrent = Double.valueOf(val);
                                if(unit.equals(Enums.eUnitCurrent.Amps.toString())){
                                    value = vCurrent;
                                }
                                else if(unit.equals(Enums.eUnitCurrent.mAmps.toString())){
                                    value = vCurrent*1000.0;
                                }
                                else if(unit.equals(Enums.eUnitCurrent.uAmps.toString())){
                                    value = vCurrent*1e6;
                                }
                                else if(unit.equals(Enums.eUnitCurrent.nAmps.toString())){
                                    value = vCurrent*1e9;
                                }
                                
                                if(rUnit.equals(Enums.eUnitCurrent.Amps.toString())){
                                    return vCurrent;
                                }
                                else if(rUnit.equals(Enums.eUnitCurrent.mAmps.toString())){
                                    return vCurrent*1000.0;
                                }
                                else if(unit.equals(Enums.eUnitCurrent.uAmps.toString())){
                                    value = vCurrent*1e6;
                                    return null;
                                }
                                else if(unit.equals(Enums.eUnitCurrent.nAmps.toString())){
                                    value = vCurrent*1e9;
                                    return null;
                                }
                            } catch (Exception e) {
                                Util.errMsg("Illegal data in CurrentVal!\n");
                            }
                        }
                    }
                }
                return null;
            }
            
            @Override
            public int write_parameter(Object val, String rUnit) {
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }
            
            @Override
            public void command_read_all() {
            }
        }
        
        /**
         * The grid has four columns: signal name, instrument, channel and reading. Row ii holds
         * psSignals[ii], so rows 0 to length-1 are used.
         */
        public PSConfigure(String name) {
            super(name);
            feature_type = Data_Type.RW;
            feature_group = Data_Group.Public;
            isMonitorSupported = false;
            isPlotSupported = false;
            String[] psSignals = myEval.getPSSignals();
            if(psSignals!=null && psSignals.length>0){
                setIsGridPosAvailable(true);
                setGridDimension(4, psSignals.length+1);
                
                parameter_map = new HashMap<String, IFParameterDef>() {{
                    // Keys are the signal name plus " Instr", " Ch" and " Val". VoltageVal depends
                    // on these exact suffixes to find its siblings.
                    for(int ii=0; ii<psSignals.length-1; ii++){
                        String psSignal = psSignals[ii];
                        put(psSignal, new SigName(psSignal));
                        put(psSignal + " Instr", new INSTName(psSignal + " Instr"));
                        get(psSignal + " Instr").setDisplayName(" Instr");
                        put(psSignal + " Ch", new CHNumber(psSignal + " Ch"));
                        get(psSignal + " Ch").setDisplayName(" Ch");
                        put(psSignal + " Val", new VoltageVal(psSignal + " Val"));
                        get(psSignal + " Val").setDisplayName(" Val");
                        
                        get(psSignal).setGridPosition(0, ii);
                        get(psSignal + " Instr").setGridPosition(1, ii);
                        get(psSignal + " Ch").setGridPosition(2, ii);
                        get(psSignal + " Val").setGridPosition(3, ii);
                    }
                    // the last signal is read back as a current instead of a voltage
                    String psSignal = psSignals[psSignals.length-1];
                    put(psSignal, new SigName(psSignal));
                    put(psSignal + " Instr", new INSTName(psSignal + " Instr"));
                    get(psSignal + " Instr").setDisplayName(" Instr");
                    put(psSignal + " Ch", new CHNumber(psSignal + " Ch"));
                    get(psSignal + " Ch").setDisplayName(" Ch");
                    // The " Amp" suffix must stay in step with the split in
                    // CurrentVal.read_parameter.
                    put(psSignal + " Amp", new CurrentVal(psSignal + " Amp"));
                    get(psSignal + " Amp").setDisplayName(" Amp");
                    
                    get(psSignal).setGridPosition(0, psSignals.length-1);
                    get(psSignal + " Instr").setGridPosition(1, psSignals.length-1);
                    get(psSignal + " Ch").setGridPosition(2, psSignals.length-1);
                    get(psSignal + " Amp").setGridPosition(3, psSignals.length-1);
                }};
            }
            
            ((CHNumber)parameter_map.get(ITC121212Eval.STR_PS_VP + " Ch")).setValue("2");
            
            ((CHNumber)parameter_map.get(ITC121212Eval.STR_PS_VCAP + " Ch")).setValue("3");
            
            // The commands are listed in the order Read, then Write. Each name maps to the command
            // object of the same kind.
            command_list = new ArrayList<String>();
            command_list.add(GUICommonStrings.Feature_Command_Read);
            command_list.add(GUICommonStrings.Feature_Command_Write);
            
            commandCallback_map = new HashMap<String, Command>();
            commandCallback_map.put(GUICommonStrings.Feature_Command_Read, readCommand);
            commandCallback_map.put(GUICommonStrings.Feature_Command_Write, writeCommand);
        }
    }
}
