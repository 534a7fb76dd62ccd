package fenviRa.devices.ISL73849;
import PeldaLor.Message.ParameterMessage;

import fenviRa.CommonDefs;
import fenviRa.Util;
import fenviRa.devices.Command;
import fenviRa.devices.GUICommonStrings;
import fenviRa.devices.IFFeatureControl;
import fenviRa.devices.Register;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Feature-control interface for the ISL73849 evaluation board. It exposes a PEC test feature that
 * computes, reads back and writes PMBus values with a PEC byte.
 */
public class ISL73849FeatureCtrlIF implements IFFeatureControl {
    /**
     * This must be set before any command callback runs. The callbacks use it for global settings,
     * the register control interface and the I2C address.
     */
    ISL73849Eval myEval;

    /**
     * PEC test feature. It holds six GUI parameters plus Read, Write, PEC Calc, Test Read and Test
     * Write commands. All parameter values live in the parameter objects and are set only by the
     * callbacks below.
     */
    public class PECTest extends IFFeatureDef {
        String strPECCalc = "PEC Calc";
        String strPECTestRead = "Test Read";
        String strPECTestWrite = "Test Write";

        /**
         * Field initializers run in declaration order. The command-name strings above must
         * therefore stay declared before these command objects, or their constructors would read
         * null names.
         */
        ReadCommand    readCommand    = new ReadCommand();
        WriteCommand   writeCommand   = new WriteCommand();
        PECCommand     pecCommand     = new PECCommand();
        TestReadCommand  testReadCommand  = new TestReadCommand();
        TestWriteCommand testWriteCommand = new TestWriteCommand();

        // ---------------- PEC commands ----------------

        class PECCommand extends Command {
            public PECCommand() {
                super();
                command_name     = strPECCalc;
                command_callback = new PECCallback();
            }

            class PECCallback implements CommandCallback {
                @Override
                public Object runCallback(Object obj) {
                    int rv = CommonDefs.RETURN_VALUE.EXCEPTION;
                    String inValueStr = null;
                    try {
                        if (obj instanceof ParameterMessage[]) {
                            ParameterMessage[] paraMsgs = (ParameterMessage[])obj;
                            for (int ii=0; ii<paraMsgs.length; ii++) {
                                // A name that is not in parameter_map gives null here. The call on
                                // the next line then throws, which ends the scan through the catch
                                // below.
                                IFParameterDef paraDef = parameter_map.get(paraMsgs[ii].Name);
                                // Only the "PEC to be Calculated" entry is used. The first match
                                // wins.
                                if (paraDef.getParamName().equals(strToCalculate)) {
                                    inValueStr = (String)paraMsgs[ii].Data.getValue();
                                    if (null!=inValueStr) {
                                        paraDef.setValue(paraMsgs[ii].Data.getValue());
                                    }
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Util.errMsg("Illegal input:" + e.toString());
                    }

                    // The value is still null when obj was not a ParameterMessage array, when no
                    // message carried the input field, or when its value was null.
                    if (null==inValueStr) {
                        Util.errMsg("Illegal input in input value.");
                        return null;
                    } else {
                        try {
                            // Input is comma-separated hex bytes in transfer order; for example
                            // "80,21,81" gives three bytes. An entry above FF keeps only its low
                            // byte. A blank or non-hex entry throws NumberFormatException, which
                            // is logged below, and PEC Calculated keeps its old value.
                            String[] strValues = inValueStr.split(",");
                            if (strValues.length>0) {
                                byte[] inBytes = new byte[strValues.length];

                                for (int jj=0; jj<strValues.length; jj++) {
                                    inBytes[jj] = (byte)Integer.valueOf(strValues[jj], 16).intValue();
                                }
                                byte pecCode = Util.calculatePEC(inBytes);

                                ((IFParameterDef)parameter_map.get(strPECCalculated)).setValue((int)pecCode);
                            }
                        } catch (Exception e) {
                            Util.errMsg("Failed in calculating PEC: "+e.toString());
                        }
                    }
                    // The view is refreshed only outside an ongoing GUI update of this feature and
                    // only when a GUI exists.
                    if (myEval.getGlobalSettings()!=null && myEval.getGlobalSettings().getNavigatorGUI()!=null && !currentFeature.getIsOnGUIUpdate())
                        myEval.getGlobalSettings().getNavigatorGUI().updateView();

                    return rv;
                }
            }
        }

        class TestReadCommand extends Command {
            public TestReadCommand() {
                super();
                command_name     = strPECCalc;
                command_callback = new TestReadCallback();
            }

            class TestReadCallback implements CommandCallback {
                @Override
                public Object runCallback(Object obj) {
                    int rv = CommonDefs.RETURN_VALUE.NORMAL;
                    boolean isPECEnabled = false;
                    try {
                        if (obj instanceof ParameterMessage[]) {
                            ParameterMessage[] paraMsgs = (ParameterMessage[])obj;
                            for (int ii=0; ii<paraMsgs.length; ii++) {
                                IFParameterDef paraDef = parameter_map.get(paraMsgs[ii].Name);
                                if (paraDef.getParamName().equals(strI2CPECEn)) {

                                    // PEC counts as enabled only when the value's text equals
                                    // Enabled. Any other value, or no matching message, leaves it
                                    // disabled.
                                    isPECEnabled = (paraMsgs[ii].Data.getValue().toString().equals(CommonDefs.eEnable.Enabled.toString()));

                                    paraDef.setValue(paraMsgs[ii].Data.getValue());
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Util.errMsg("Illegal input:" + e.toString());
                    }

                    // This key selects the PMBus command device inside the register control
                    // interface. Both tests use the same key.
                    String ifType = "PMBus:Commands";

                    ISL73849RegisterCtrlIF regCtrlIF = (ISL73849RegisterCtrlIF)myEval.getRegisterControlIF();

                    Map<Integer, Integer> valWidMap = regCtrlIF.getIFDevice(ifType).getValueWidInBytesByAddMap();

                    Map<String, Register> commandList = regCtrlIF.getIFDevice(ifType).getCommandList();

                    Util.infoMsg("\n\nStart Read test:\n");
                    // Only readable registers (RO and RW) are read. Each read overwrites I2C Reg
                    // Value, and with PEC also I2C Reg PEC, so the GUI ends up showing the last
                    // register read.
                    for (Register currReg : commandList.values()) {
                        if (currReg.getType()==Register.Register_Type.RO
                                ||  currReg.getType()==Register.Register_Type.RW
                        ) {
                            Util.infoMsg("Testing "+currReg.getName()+"\n");
                            int    addr = currReg.getAddress();
                            Long   val  = null;
                            Integer pecCode  = null;
                            if (isPECEnabled) {
                                // With PEC, the request covers one byte more than the register
                                // width. The PEC byte comes back above the value bytes.
                                val = regCtrlIF.getIFDevice(ifType).getRegAccess().read_register_by_address(addr, 0, valWidMap.get(addr) * 8 + 8, 1);
                                if (null!=val) {
                                    // The PEC is the byte just above the value. For a 2-byte
                                    // register it is bits 16..23 of val.
                                    pecCode = (int)(val >> valWidMap.get(addr) * 8) & 0xFF;
                                    ((IFParameterDef)parameter_map.get(strI2CRegPEC)).setValue(pecCode);

                                    // Calculate PEC code ...
                                    byte[] pecData = new byte[3 + valWidMap.get(addr)];
                                    // SMBus read PEC covers: address with write bit, command code,
                                    // address with read bit, then the data bytes. For example, I2C
                                    // address 0x40 gives 0x80, cmd, 0x81, data.
                                    pecData[0] = (byte)(myEval.getGUIParameters().getI2CAddr()<<1);
                                    pecData[1] = (byte)addr;
                                    pecData[2] = (byte)((myEval.getGUIParameters().getI2CAddr()<<1) | 0x1);
                                    long regVal = val;
                                    // Data bytes are fed least significant first, the order they
                                    // travel on the bus. The PEC byte above them is shifted out
                                    // and never reaches the array.
                                    for (int jj=3; jj< pecData.length; jj++) {
                                        pecData[jj] = (byte)(regVal&0xFF);
                                        regVal = regVal>>8;
                                    }
                                    byte pecCalculated = Util.calculatePEC(pecData);
                                    // Both sides are compared as signed bytes, so a PEC such as
                                    // 0xA5 matches on both sides.
                                    if (pecCalculated!=((byte)(pecCode&0xFF))) {
                                        // PEC code doesn't match ...
                                        Util.errMsg("pec code does NOT match at "+addr+"\n");
                                    }
                                }
                            } else {
                                val = regCtrlIF.getIFDevice(ifType).getRegAccess().read_register_by_address(addr, 0, valWidMap.get(addr) * 8, valWidMap.get(addr));
                            }

                            if (null!=val) {
                                // This strips the PEC byte and keeps only the value bytes. For
                                // width 2 the mask is 0xFFFF.
                                val = val & (((1<<(valWidMap.get(addr)*8)))-1);
                                ((IFParameterDef)parameter_map.get(strI2CRegValue)).setValue(val);
                            }
                            Util.infoMsg("...... Done!\n");
                        }
                    }
                    Util.infoMsg("All done with Read Test!\n");

                    return rv;
                }
            }
        }

        class TestWriteCommand extends Command {
            public TestWriteCommand() {
                super();
                command_name     = strPECCalc;
                command_callback = new TestWriteCallback();
            }

            class TestWriteCallback implements CommandCallback {
                @Override
                public Object runCallback(Object obj) {
                    int rv = CommonDefs.RETURN_VALUE.NORMAL;
                    boolean isPECEnabled = false;
                    try {
                        if (obj instanceof ParameterMessage[]) {
                            ParameterMessage[] paraMsgs = (ParameterMessage[])obj;
                            for (int ii=0; ii<paraMsgs.length; ii++) {
                                IFParameterDef paraDef = parameter_map.get(paraMsgs[ii].Name);
                                if (paraDef.getParamName().equals(strI2CPECEn)) {

                                    isPECEnabled = paraMsgs[ii].Data.getValue().toString().equals(CommonDefs.eEnable.Enabled.toString());

                                    paraDef.setValue(paraMsgs[ii].Data.getValue());
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Util.errMsg("Illegal input:" + e.toString());
                    }

                    String ifType = "PMBus:Commands";

                    ISL73849RegisterCtrlIF regCtrlIF = (ISL73849RegisterCtrlIF)myEval.getRegisterControlIF();

                    Map<Integer, Integer> valWidMap = regCtrlIF.getIFDevice(ifType).getValueWidInBytesByAddMap();

                    Map<String, Register> commandList = regCtrlIF.getIFDevice(ifType).getCommandList();

                    Random rand = new Random();

                    Util.infoMsg("\n\nStart Write test:\n");
                    for (Register currReg : commandList.values()) {
                        // Only writable registers are exercised, and OPERATION, CLEAR_FAULTS and
                        // WRITE_PROTECT are always skipped. The test writes random data into the
                        // selected field.
                        if ((currReg.getType()==Register.Register_Type.WO
                                ||  currReg.getType()==Register.Register_Type.RW)
                                &&  !currReg.getName().equals("OPERATION")
                                &&  !currReg.getName().equals("CLEAR_FAULTS")
                                &&  !currReg.getName().equals("WRITE_PROTECT")
                        ) {
                            Util.infoMsg("Testing "+currReg.getName()+"\n");
                            int    addr = currReg.getAddress();
                            // The current content is read first so that bits outside the field are
                            // written back unchanged.
                            long   prevVal = (long)regCtrlIF.getIFDevice(ifType).getRegAccess().read_register_by_address(addr, 0, valWidMap.get(addr) * 8, valWidMap.get(addr));
                            int    bitLen  = currReg.getBitLen();
                            // This gives a random field value in 0..2^bitLen-1; for example,
                            // bitLen 3 gives 0..7.
                            int    bitVal = rand.nextInt(1<<bitLen);
                            int    bitLoc  = currReg.getBitLoc();
                            // This keeps the bits above and below the field and inserts bitVal at
                            // bitLoc. For example, prevVal 0xABCD, bitLoc 4, bitLen 8 and bitVal
                            // 0x12 give 0xA12D.
                            long   regValue = (((( (prevVal>>(bitLoc + bitLen))<<bitLen )|(bitVal&(((1<<bitLen))-1)))<<(bitLoc))|(prevVal&(((1<<bitLoc))-1)));

                            Integer pecCode  = null;
                            if (isPECEnabled) {
                                // SMBus write PEC covers the address with write bit, the command
                                // code and the data bytes, least significant first. There is no
                                // repeated-start address byte, unlike in the read test.
                                byte[] pecBytes = new byte[2+valWidMap.get(addr)];
                                pecBytes[0] = (byte)(myEval.getGUIParameters().getI2CAddr()<<1);
                                pecBytes[1] = (byte)addr;
                                long regVal = regValue;
                                for (int jj=2; jj<pecBytes.length; jj++) {
                                    pecBytes[jj] = (byte)(regVal&0xFF);
                                    regVal = regVal>>8;
                                }
                                pecCode  = (int)Util.calculatePEC(pecBytes);

                                // Set PEC value ...
                                ((IFParameterDef)parameter_map.get(strPECCalculated)).setValue(pecCode);


                                // Write PEC value with register value ...
                                long pCode = (((long)pecCode)&0xFF);
                                // calculatePEC returns a signed byte, so pecCode can be negative
                                // (0xA5 becomes -91). The &0xFF above restores 0..255 before the
                                // PEC is placed above the value bytes.
                                regVal = (pCode<<(valWidMap.get(addr) * 8))|(regValue&(((1<<(valWidMap.get(addr) * 8)))-1));
                                rv = regCtrlIF.getIFDevice(ifType).getRegAccess().write_register_by_address(addr, regVal, 0, valWidMap.get(addr) * 8 + 8, 1);
                            } else {
                                rv = regCtrlIF.getIFDevice(ifType).getRegAccess().write_register_by_address(addr, regValue, 0, valWidMap.get(addr) * 8, valWidMap.get(addr));
                            }

                            // A failed write is only logged and the loop continues. The method
                            // returns the status of the last register written.
                            if (rv!=CommonDefs.RETURN_VALUE.NORMAL) {
                                Util.errMsg("Failed in writing register at"+currReg.getName()+":"+currReg.getAddress()+" with value "+Integer.toString(bitVal, 16)+":"+Integer.toString((int)regValue, 16));
                            }
                            ((IFParameterDef)parameter_map.get(strI2CRegValue)).setValue(regValue);
                            Util.infoMsg("...... Done!\n");
                        }
                    }
                    Util.infoMsg("All done with Write Test!\n");

                    return rv;
                }
            }
        }

        // ---------------- Parameters ----------------

        class I2CRegAddr extends IFParameterDef {
            public I2CRegAddr(String name) {
                parameter_name = name;
                value_options  = null;
                value          = 0xAD;
                unit_options   = null;
                unit           = null;
                type           = Data_Type.RW;
                group          = Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled    = false;
            }

            /**
             * These overrides do no device I/O. Reads and writes report NORMAL, and the value is
             * only what the command callbacks store through setValue.
             */
            @Override
            public Object read_parameter(String unit) {
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            @Override
            public int write_parameter(Object value,String unit) {
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            @Override
            public void regOKActionPerformed() {
            }

            @Override
            public void command_read_all() {
            }
        }

        class I2CRegValue extends IFParameterDef {
            public I2CRegValue(String name) {
                parameter_name = name;
                value_options  = null;
                value          = 0L;
                unit_options   = null;
                type           = IFFeatureControl.Data_Type.RW;
                group          = IFFeatureControl.Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled    = false;
            }

            @Override
            public Object read_parameter(String unit) {
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            @Override
            public int write_parameter(Object value,String unit) {
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            @Override
            public void regOKActionPerformed() {
            }

            @Override
            public void command_read_all() {
            }
        }

        class I2CRegPEC extends IFParameterDef {
            public I2CRegPEC(String name) {
                parameter_name = name;
                value_options  = null;
                value          = 0;
                unit_options   = null;
                type           = Data_Type.RW;
                group          = Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled    = false;
            }

            @Override
            public Object read_parameter(String unit) {
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            @Override
            public int write_parameter(Object value,String unit) {
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            @Override
            public void regOKActionPerformed() {
            }

            @Override
            public void command_read_all() {
            }
        }

        class I2CPECEnable extends IFParameterDef {
            public I2CPECEnable(String name) {
                parameter_name = name;
                value_options  = CommonDefs.eEnable.Disabled.toStringArray();
                // The default is the first option.
                value          = value_options[0];
                unit_options   = null;
                type           = IFFeatureControl.Data_Type.RW;
                group          = IFFeatureControl.Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled    = false;
            }

            @Override
            public Object read_parameter(String unit) {
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            @Override
            public int write_parameter(Object value,String unit) {
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            @Override
            public void regOKActionPerformed() {
            }

            @Override
            public void command_read_all() {
            }
        }

        class PECCalculated extends IFParameterDef {
            public PECCalculated(String name) {
                parameter_name   = name;
                value_options    = null;
                value            = 0;
                unit_options     = null;
                type             = Data_Type.RW;
                group            = Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled    = false;
            }

            @Override
            public Object read_parameter(String unit) {
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            @Override
            public int write_parameter(Object value,String unit) {
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            @Override
            public void regOKActionPerformed() {
            }

            @Override
            public void command_read_all() {
            }
        }

        class PECToCalculate extends IFParameterDef {
            public PECToCalculate(String name) {
                parameter_name = name;
                value_options  = null;
                value          = "";
                unit_options   = null;
                type           = Data_Type.RW;
                group          = Data_Group.Public;
                isMonitorEnabled = false;
                isPlotEnabled    = false;
            }

            @Override
            public Object read_parameter(String unit) {
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            @Override
            public int write_parameter(Object value,String unit) {
                return CommonDefs.RETURN_VALUE.NORMAL;
            }

            @Override
            public void regOKActionPerformed() {
            }

            @Override
            public void command_read_all() {
            }
        }

        String strI2CRegAddr   = "I2C Reg Addr";
        String strI2CRegValue  = "I2C Reg Value";
        String strI2CRegPEC    = "I2C Reg PEC";
        String strI2CPECEn     = "I2C PEC Enable";
        String strPECCalculated = "PEC Calculated";
        String strToCalculate  = "PEC to be Calculated";

        public PECTest(String name) {
            super(name);
            feature_type         = Data_Type.RW;
            feature_group        = Data_Group.Public;
            isMonitorSupported   = false;
            // Keys equal the parameter names, so callbacks can look parameters up by the Name
            // carried in each ParameterMessage.
            parameter_map = new HashMap<String, IFParameterDef>() {{
                put(strI2CRegAddr,    new I2CRegAddr(strI2CRegAddr));
                put(strI2CRegValue,   new I2CRegValue(strI2CRegValue));
                put(strI2CRegPEC,     new I2CRegPEC(strI2CRegPEC));
                put(strI2CPECEn,      new I2CPECEnable(strI2CPECEn));
                put(strPECCalculated, new PECCalculated(strPECCalculated));
                put(strToCalculate,   new PECToCalculate(strToCalculate));
            }};
            // The command_list order is the order in which the commands are listed. Each entry
            // needs a matching key in commandCallback_map.
            command_list   = new ArrayList<String>();
            command_list.add(GUICommonStrings.Feature_Command_Read);
            command_list.add(GUICommonStrings.Feature_Command_Write);
            command_list.add(strPECCalc);
            command_list.add(strPECTestRead);
            command_list.add(strPECTestWrite);

            commandCallback_map = new HashMap<>();
            commandCallback_map.put(GUICommonStrings.Feature_Command_Read,  readCommand);
            commandCallback_map.put(GUICommonStrings.Feature_Command_Write, writeCommand);
            commandCallback_map.put(strPECCalc,                             pecCommand);
            commandCallback_map.put(strPECTestRead,                         testReadCommand);
            commandCallback_map.put(strPECTestWrite,                        testWriteCommand);

            // GridBag placement ...
            setIsGridPosAvailable(true);
            // Every parameter in parameter_map gets its own grid cell. The calculator fields (PEC
            // to be Calculated, PEC Calculated) take first coordinate 1, and the register fields
            // take 0.
            parameter_map.get(strI2CPECEn).setGridPosition(0, 0);
            parameter_map.get(strI2CRegAddr).setGridPosition(0, 1);
            parameter_map.get(strI2CRegValue).setGridPosition(0, 2);
            parameter_map.get(strI2CRegPEC).setGridPosition(0, 3);
            parameter_map.get(strPECCalculated).setGridPosition(1, 3);
            parameter_map.get(strToCalculate).setGridPosition(1, 2);
        }
    }
}
