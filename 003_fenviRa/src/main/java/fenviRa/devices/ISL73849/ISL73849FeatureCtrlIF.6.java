package fenviRa.devices.ISL73849;

import PeldaLor.Message.ParameterMessage;
import fenviRa.CommonDefs;
import fenviRa.Util;
import fenviRa.devices.Command;
import fenviRa.devices.GUICommonStrings;
import fenviRa.devices.IFFeatureControl;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ISL73849FeatureCtrlIF implements IFFeatureControl {
    
    /**
     * Every register access below goes through myEval, so it must be set before any command or
     * parameter access runs.
     */
    ISL73849Eval myEval;
    
    public class ISL73849FaultMask extends IFFeatureDef {
        String maskValueOptions[] = {"Masked", "Unmasked"};
        
        String strFLTb = "FLTb";
        String strOnFault = "ON Fault";
        String strNOC = "Input over voltage";
        String strOC1 = "NTC over temperature";
        String strOC2 = "Input over current";
        String strVOutUV = "VOut undervoltage";
        String strVOutOV = "VOut overvoltage";
        String strVOutUVSevere = "VOut undervoltage severe";
        String strVOutOVSevere = "VOut overvoltage severe";
        
        Map<String, Integer> bitPosition_map = null;

        int channelNumber = -1;
        public void setChannelNumber(int id) {
            channelNumber = id;
        }

        /**
         * The Read command decodes FAULT_MASK into every named parameter in the message array.
         */
        class ReadCommand extends Command {
            class ReadCallback implements CommandCallback {
                @Override
                public Object runCallback(Object obj) {
                    try {
                        String rName = "FAULT_MASK";
                        ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS)(myEval.getRegisterControlIF().getIFDevice("PMBus:Commands"));
                        Long v = devPMBUS.getRegAccess().read_register_single(rName);
                        // A failed register read, or an exception, reaches the EXCEPTION return
                        // below.
                        if (v != null) {
                            int rv = (int)(v & 0xFFFF);
                            if (obj instanceof ParameterMessage[]) {
                                ParameterMessage[] paraMsgs = (ParameterMessage[])obj;
                                for (int ii = 0; ii < paraMsgs.length; ii++) {
                                    IFParameterDef paraDef = parameter_map.get(paraMsgs[ii].Name);
                                    if (paraDef != null) {
                                        // bitPosition_map must hold every key of parameter_map. A
                                        // missing key unboxes null, and the exception ends in the
                                        // EXCEPTION return.
                                        int bitPos = bitPosition_map.get(paraMsgs[ii].Name);
                                        // A 1 bit means "Unmasked" and a 0 bit means "Masked",
                                        // because fv indexes maskValueOptions directly.
                                        int fv = (rv >> bitPos) & 0x01;
                                        paraDef.setValue(paraDef.getValueOptions()[fv]);
                                    }
                                }
                            }
                            // refresh the block diagram
                            if (myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel() != null 
                                    && !(currentFeature.getIsOnGUIUpdate())) {
                                myEval.getGlobalSettings().getNavigatorGUI().getBlockDiagramPanel().updateView();
                            }
                            return CommonDefs.RETURN_VALUE.NORMAL;
                        }
                    } catch (Exception e) {
                        Util.dbgMsg(e.getMessage() + "\n");
                    }
                    Util.dbgMsg("Failed in ReadCommand for FaultMask.\n");
                    return CommonDefs.RETURN_VALUE.EXCEPTION;
                }
            }
            
            public ReadCommand() {
                command_name = GUICommonStrings.Feature_Command_Read;    
                command_callback = new ReadCallback();
            }
        }
        
        /**
         * The Write command updates the bits named in the message array and then re-reads the
         * register.
         */
        class WriteCommand extends Command {
            class WriteCallback implements CommandCallback {
                @Override
                public Object runCallback(Object obj) {
                    try {
                        String rName = "FAULT_MASK";
                        ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS)(myEval.getRegisterControlIF().getIFDevice("PMBus:Commands"));
                        Long v = devPMBUS.getRegAccess().read_register_single(rName);
                        if (v != null) {
                            int rv = (int)(v & 0xFFFF);
                            // If obj is not a ParameterMessage array, nothing is written and the
                            // call returns EXCEPTION.
                            if (obj instanceof ParameterMessage[]) {
                                ParameterMessage[] paraMsgs = (ParameterMessage[])obj;
                                for (int ii = 0; ii < paraMsgs.length; ii++) {
                                    IFParameterDef paraDef = parameter_map.get(paraMsgs[ii].Name);
                                    if (paraDef != null) {
                                        int bitPos = bitPosition_map.get(paraMsgs[ii].Name);
                                        int fv = Util.findObjectInArray(paraMsgs[ii].Data.getValue(), paraDef.getValueOptions());
                                        // Only "Masked" (index 0) or "Unmasked" (index 1) changes
                                        // the bit. A value not found in the options leaves that
                                        // bit as it was read, and the other messages are still
                                        // applied.
                                        if (fv == 0 || fv == 1) {
                                            // masked / unmasked
                                            int mask = (1 << bitPos);
                                            // The bit is cleared first, so "Masked" leaves 0 and
                                            // "Unmasked" ORs in 1.
                                            rv &= ((~mask) & 0xFFFF);
                                            if (fv == 1) {
                                                // unmasked
                                                rv |= (1 << bitPos);
                                            }
                                        }
                                    }                                    
                                }
                                // All messages are folded into one read-modify-write, so there is
                                // a single register write per command. Example: FAULT_MASK reads
                                // 0x0010 and "VOut undervoltage" (bit 5) is set to Unmasked, so
                                // 0x0030 is written.
                                rv = devPMBUS.getRegAccess().write_register_single(rName, rv);
                                // The written value's result is not returned. The read callback is
                                // run again so every listed parameter shows what the device now
                                // holds, and its result is returned.
                                return readCommand.getCommandCallback().runCallback(obj);
                            }
                        }
                    } catch (Exception e) {
                        Util.dbgMsg(e.getMessage() + "\n");
                    }
                    Util.dbgMsg("Failed in WriteCommand for FaultMask.\n");
                    return CommonDefs.RETURN_VALUE.EXCEPTION;                    
                }
            }
            
            public WriteCommand() {
                command_name = GUICommonStrings.Feature_Command_Write;    
                command_callback = new WriteCallback();
            }
        }
        
        /**
         * WriteCallback reaches readCommand only when it runs, so the order of these fields does
         * not matter.
         */
        ReadCommand readCommand = new ReadCommand();
        WriteCommand writeCommand = new WriteCommand();
        
        class FaultMask extends IFParameterDef {
            @Override
            public void command_read_all() {
                
            }    
            
            @Override
            public void regOKActionPerformed() {
            }   
    
            public void setValueOptions(String sA[]) {
                value_options = sA;
            }
            
            public FaultMask(String name) {
                parameter_name = name;
                value_options = maskValueOptions;
                // Each fault starts as "Masked" until it is read from the device.
                value = value_options[0];
                unit_options = null;
                type = Data_Type.RW;
                group = Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled = false;
            }   
            
            @Override
            public Object read_parameter(String unit) {
                String rName = "FAULT_MASK";
                ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS)(myEval.getRegisterControlIF().getIFDevice("PMBus:Commands"));
                Long v = devPMBUS.getRegAccess().read_register_single(rName);
                // If the read fails, the last cached value is returned unchanged.
                if (v != null) {
                    int mask = (1 << bitPosition_map.get(parameter_name));
                    mask = (mask & 0xFFFF);
                    mask &= v;
                    mask = (mask >> bitPosition_map.get(parameter_name)) & 0x01;
                    value = value_options[mask];
                }                
                return value;
            }

            @Override
            public int write_parameter(Object val, String unit) {
                if (val != null) {
                    String rName = "FAULT_MASK";
                    ISL73849RegisterCtrlIF.ISL73849PMBUS devPMBUS = (ISL73849RegisterCtrlIF.ISL73849PMBUS)(myEval.getRegisterControlIF().getIFDevice("PMBus:Commands"));
                    // The register is read before val is checked, so an illegal value still costs
                    // one read.
                    Long v = devPMBUS.getRegAccess().read_register_single(rName);
                    if (v != null) {
                        int oriV = (int)(v.longValue() & 0xFFFF);
                        
                        int mask = (1 << bitPosition_map.get(parameter_name));
                        oriV &= ((~mask) & 0xFFFF);
                        
                        int idx = Util.findObjectInArray(val, value_options);
                        // Index 0 clears the bit and index 1 sets it. Any other value is logged
                        // and rejected.
                        if (idx >= 0 && idx < 2) {
                            if (idx == 0)
                                mask = 0;
                            oriV |= mask;
                            oriV &= 0xFFFF;
                            idx = devPMBUS.getRegAccess().write_register_single(rName, oriV);
                            // The cached value follows val only after a NORMAL write.
                            if(idx == CommonDefs.RETURN_VALUE.NORMAL)
                                value = val;
                            return idx;
                        }
                    }
                }
                
                Util.dbgMsg("Illegal value in write_parameter for " + parameter_name);
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }
        };
        
        public ISL73849FaultMask(String name) {
            super(name);
            
            feature_type = Data_Type.RW;
            feature_group = Data_Group.Public;
            
            isMonitorSupported = false;
            
            parameter_map = 
            new HashMap<String, IFParameterDef>() {{ 
                put(strFLTb, new FaultMask(strFLTb));
                put(strOnFault, new FaultMask(strOnFault));
                put(strNOC, new FaultMask(strNOC));
                put(strOC1, new FaultMask(strOC1));
                put(strOC2, new FaultMask(strOC2));
                put(strVOutUV, new FaultMask(strVOutUV));
                put(strVOutOV, new FaultMask(strVOutOV));
                put(strVOutUVSevere, new FaultMask(strVOutUVSevere));
                put(strVOutOVSevere, new FaultMask(strVOutOVSevere));
            }};

            // Keys must match parameter_map exactly. Positions 0 to 8 all fall inside the 16-bit
            // FAULT_MASK word.
            bitPosition_map = 
            new HashMap<String, Integer>() {{ 
                put(strFLTb, 0);
                put(strOnFault, 1);
                put(strNOC, 2);
                put(strOC1, 3);
                put(strOC2, 4);
                put(strVOutUV, 5);
                put(strVOutOV, 6);
                put(strVOutUVSevere, 7);
                put(strVOutOVSevere, 8);
            }};   
            
            for(IFParameterDef faultPara : parameter_map.values()) {
                ((FaultMask)faultPara).setValueOptions(maskValueOptions);
            }

            command_list = new ArrayList<>();
            command_list.add(GUICommonStrings.Feature_Command_Read);
            command_list.add(GUICommonStrings.Feature_Command_Write);

            // The keys here are the same strings as command_list, so every listed command has a
            // callback.
            commandCallback_map = new HashMap<>();
            commandCallback_map.put(GUICommonStrings.Feature_Command_Read, readCommand);
            commandCallback_map.put(GUICommonStrings.Feature_Command_Write, writeCommand);
        }
    }
}
