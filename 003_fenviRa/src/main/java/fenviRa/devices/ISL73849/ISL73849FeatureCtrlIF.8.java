package fenviRa.devices.ISL73849;

import PeldaLor.Common.Enums;
import PeldaLor.MCUComm.SiliconLabs.HIDDongle.HIDDongle_USBHID;
import PeldaLor.Message.ParameterMessage;

import fenviRa.CommonDefs;
import fenviRa.Util;
import fenviRa.devices.Command;
import fenviRa.devices.GUICommonStrings;
import fenviRa.devices.IFFeatureControl;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Feature definitions for the ISL73849 evaluation: HID/DLL version info, HID I2C settings and a
 * PMBus register test with optional PEC; every callback reaches the board through myEval.
 */
public class ISL73849FeatureCtrlIF implements IFFeatureControl {
	ISL73849Eval myEval;
	
	//Get HID/DLL information
	public class HIDGetInfo extends IFFeatureDef{
		//parameters
		class HIDDLLInfo extends IFParameterDef{
			
			//General:
			@Override 
			public int write_parameter(Object value, String unit) {
				return CommonDefs.RETURN_VALUE.NORMAL;
			}
			@Override 
			public Object read_parameter(String unit) {
				return CommonDefs.RETURN_VALUE.NORMAL;
			}
			@Override 
			public void command_read_all() {
			}
			@Override
			public void regOKActionPerformed() {
			}
			public HIDDLLInfo(String name){
				super();
				parameter_name = name;
				value_options = null;
				value = "";
				unit_options = null;
				type = Data_Type.RO;
				group = Data_Group.Public;
				isMonitorEnabled= false;
				isPlotEnabled = false;
			}
		}
		class HIDInfo extends IFParameterDef{
			
			//General:
			@Override 
			public int write_parameter(Object value, String unit) {
				return CommonDefs.RETURN_VALUE.NORMAL;
			}
			@Override 
			public Object read_parameter(String unit) {
				return CommonDefs.RETURN_VALUE.NORMAL;
			}
			@Override 
			public void command_read_all() {
			}
			@Override
			public void regOKActionPerformed() {
			}
			public HIDInfo(String name){
				super();
				parameter_name = name;
				value = "";
				value_options = null;
				unit_options = null;
				type = Data_Type.RO;
				group = Data_Group.Public;
				isMonitorEnabled= false;
				isPlotEnabled = false;
			}
		}
		String strHIDInfo = "HID info";
		String strHIDDLLInfo = "HID DLL info";
		//Constructor
		public HIDGetInfo(String name) {
			super(name);
			//define parameter list
			feature_type = Data_Type.RO;
			feature_group = Data_Group.Public;
			//command
			isMonitorSupported = false;
			parameter_map = new HashMap<String, IFParameterDef>(){
				{
					put(strHIDInfo, new HIDInfo(strHIDInfo));
					put(strHIDDLLInfo, new HIDDLLInfo(strHIDDLLInfo));
				}
			};
			//Set Callback
			command_list = new ArrayList<String>();
			command_list.add(GUICommonStrings.Feature_Command_Read);
			//command
			commandCallback_map = new HashMap<>();
			commandCallback_map.put(GUICommonStrings.Feature_Command_Read, readCommand);
		}
		//Command
		ReadCommand readCommand = new ReadCommand();
		/**
		 * Read asks the USB HID dongle for its DLL and server info and stores them as read-only
		 * parameters.
		 */
		class ReadCommand extends Command{
			class ReadCallback implements CommandCallback{
				@Override
				public Object runCallback(Object obj/*args*/) {
					//if it is in simulation mode, just return
					if (myEval.getGUIParameters().getIsSimMode())
						return null;	
					
					//run command
					HIDDongle_USBHID hid_usb = (HIDDongle_USBHID)(myEval.getBoard().getMCUComm().getPCComms().get(Enums.ePCInterface.USB_HID.toString()));
					// Both queries run before either is stored; a null result keeps that
					// parameter's previous value.
					String dll_ver = (String)(hid_usb.Command(HIDDongle_USBHID.Command.GET_DLL_INFO, null, null, null)).GetResult();
					String hid_ver =  (String)(hid_usb.Command(HIDDongle_USBHID.Command.GET_SERVER_INFO, null, null, null)).GetResult();					
					if(dll_ver != null){
						IFParameterDef dll_info = (IFParameterDef)parameter_map.get(strHIDDLLInfo);
						dll_info.setValue(dll_ver);
					}
					if(hid_ver != null){
						IFParameterDef hid_info = (IFParameterDef)parameter_map.get(strHIDInfo);
						hid_info.setValue(hid_ver);						
					}
					//update GUI
					if (myEval.getGlobalSettings()!= null && myEval.getGlobalSettings().getNavigatorGUI() != null && !currentFeature.getIsOnGUIUpdate())
						myEval.getGlobalSettings().getNavigatorGUI().updateView();
					//return
					return CommonDefs.RETURN_VALUE.NORMAL;
				}
			}
			
			public ReadCommand(){
				command_name = GUICommonStrings.Feature_Command_Read;
				command_callback = new ReadCallback();
			}
		}
		//Override
		@Override 
		public Object updateParameters() {
			((Command)currentFeature.getCommandCallbacks().get(GUICommonStrings.Feature_Command_Read)).getCommandCallback().runCallback(null);
			return null;
		}
		int channelNumber = -1;
		public void setChannelNumber(int id) {
	    channelNumber = id;
	  }
	}

	//
	// HID I2C configuration
	//
	public class HIDI2CConfig extends IFFeatureDef{
		//Parameter
		class I2CRepeatStart extends IFParameterDef{
			//General:
			@Override 
			public int write_parameter(Object value, String unit) {
				return CommonDefs.RETURN_VALUE.NORMAL;
			}
			@Override 
			public Object read_parameter(String unit) {
				return CommonDefs.RETURN_VALUE.NORMAL;
			}
			@Override 
			public void command_read_all() {
			}
			@Override
			public void regOKActionPerformed() {
			}		
			//set Value
			
			public I2CRepeatStart(String name){
				super();
				parameter_name = name;
				value_options = CommonDefs.eEnable.Disabled.toStringArray();  //disabled/enabled
				// The default is the first option.
				value = value_options[0];
				unit_options = null;  
				type = Data_Type.RW;
				group = Data_Group.Public;
				isMonitorEnabled= false;
				isPlotEnabled = false;
			}
			@Override 
			public Object fromStringValue(String inValue){
				Integer val = null;
				if (inValue ==null || inValue.isBlank())
					return val;
				if (inValue.equals(value_options[0])){
					val = 0;
				}else if(inValue.equals(value_options[1])){
					val = 1;
				}
				return val;
			}
		}
		class I2CFrequency extends IFParameterDef{
			//General:
			@Override 
			public int write_parameter(Object value, String unit) {
				return CommonDefs.RETURN_VALUE.NORMAL;
			}
			@Override 
			public Object read_parameter(String unit) {
				return CommonDefs.RETURN_VALUE.NORMAL;
			}
			@Override 
			public void command_read_all() {
			}
			@Override
			public void regOKActionPerformed() {
			}		
			//set Value			
			
			public I2CFrequency(String name){
				super();
				parameter_name = name;
				// Frequencies in kHz; the default is index 2, which is 400.
				value_options = new Integer[]{100,200,400,600,800,1000};
				value = value_options[2];
				//unit
				unit_options = Enums.eUnitFrequency.toStringArray();
				unit = (Enums.eUnitFrequency.KHz).toString();
				type = Data_Type.RW;
				group = Data_Group.Public;
				isMonitorEnabled= false;
				isPlotEnabled = false;
			}
		}
		String strI2CRepeatStart = "I2C Repeat Start";
		String strI2CFrequency = "I2C Frequency";
		//Constructor
		public HIDI2CConfig(String name) {
			super(name);
			//define parameter list
			feature_type = Data_Type.RW;
			feature_group = Data_Group.Public;
			//command
			isMonitorSupported = false;
			parameter_map = new HashMap<String, IFParameterDef>(){
				{
					put(strI2CFrequency, new I2CFrequency(strI2CFrequency));
					put(strI2CRepeatStart, new I2CRepeatStart(strI2CRepeatStart));
				}
			};
			//Set Parameter name for mcu comm
			parameter_map.get(strI2CFrequency).setParamMCUCommName(HIDDongle_USBHID.Command.ParamMsg.I2C_FREQ);
			parameter_map.get(strI2CRepeatStart).setParamMCUCommName(HIDDongle_USBHID.Command.ParamMsg.I2C_READ_START_TYPE);
			//Set Callback
			command_list = new ArrayList<String>();
			command_list.add(GUICommonStrings.Feature_Command_Read);
			command_list.add(GUICommonStrings.Feature_Command_Write);
			//command
			commandCallback_map = new HashMap<>();
			commandCallback_map.put(GUICommonStrings.Feature_Command_Read, readCommand);
			// Write starts disabled, so only Read can be used until it is enabled.
			writeCommand.setIsEnable(false); //Please modify here if user needs Write function
			commandCallback_map.put(GUICommonStrings.Feature_Command_Write, writeCommand);
		}
		//Command
		ReadCommand readCommand = new ReadCommand();
		WriteCommand writeCommand = new WriteCommand();
		/**
		 * Read fetches the dongle's current I2C start type and frequency into the parameters.
		 */
		class ReadCommand extends Command{
			class ReadCallback implements CommandCallback{
				@Override
				public Object runCallback(Object obj/*args*/) {
					//if it is in simulation mode, just return
					if (myEval.getGUIParameters().getIsSimMode())
						return null;	
					
					//run command					
					HIDDongle_USBHID hid_usb = (HIDDongle_USBHID)(myEval.getBoard().getMCUComm().getPCComms().get(Enums.ePCInterface.USB_HID.toString()));
					// The parse below reads index 0 as the start type and index 1 as the
					// frequency, so keep this order.
					ParameterMessage[] i2c_configs = new ParameterMessage[] {new ParameterMessage(HIDDongle_USBHID.Command.ParamMsg.I2C_READ_START_TYPE, null, null), //i2c read start type
																																	 new ParameterMessage(HIDDongle_USBHID.Command.ParamMsg.I2C_FREQ, null, null)
																																	 }; 
					Enums.eStatus es = (hid_usb.Command(HIDDongle_USBHID.Command.GET_I2C_CONFIG, null, i2c_configs, null));
					if (es == Enums.eStatus.SUCCESS){
						//Repeat Start
						IFParameterDef i2c_start = (IFParameterDef)parameter_map.get(strI2CRepeatStart); //Repeat start type
						if (i2c_configs[0].Data != null){
							// The returned number is an index into value_options: 0 is the first
							// option, 1 the second.
							int idx = (int)(i2c_configs[0].Data.getValue());
							i2c_start.setValue(i2c_start.getValueOptions()[idx]);
						}
						//Frequency
						IFParameterDef i2c_freq = (IFParameterDef)parameter_map.get(strI2CFrequency); //Frequency
						if (i2c_configs[1].Data!=null)
							i2c_freq.setValue(i2c_configs[1].Data.getValue());
						if (i2c_configs[1].Unit!=null)
							i2c_freq.setUnit(i2c_configs[1].Unit.getValue().toString());
					}else{
						// A failed read returns null instead of the array, so callers can tell
						// failure from success.
						i2c_configs = null;
					}
					//update GUI
					if (myEval.getGlobalSettings()!= null && myEval.getGlobalSettings().getNavigatorGUI() != null && !currentFeature.getIsOnGUIUpdate())
						myEval.getGlobalSettings().getNavigatorGUI().updateView();
					//return
					return i2c_configs;
				}
			}
			
			public ReadCommand(){
				command_name = GUICommonStrings.Feature_Command_Read;
				command_callback = new ReadCallback();
			}
		}
		/**
		 * Write sends the given I2C settings to the dongle and, on success, stores them in the
		 * parameters.
		 */
		class WriteCommand extends Command{
			class WriteCallback implements CommandCallback{
				@Override
				public Object runCallback(Object obj/*args*/) {
					//if it is in simulation mode, just return
					if (myEval.getGUIParameters().getIsSimMode())
						return null;	
					
					//check input parameter
					if (obj == null || !(obj instanceof ParameterMessage[])){
						return CommonDefs.RETURN_VALUE.EXCEPTION;	
					}
					
					//run command					
					HIDDongle_USBHID hid_usb = (HIDDongle_USBHID)(myEval.getBoard().getMCUComm().getPCComms().get(Enums.ePCInterface.USB_HID.toString()));
					ParameterMessage[] i2c_configs = (ParameterMessage[])obj; 
					// An empty array returns EXCEPTION without sending anything.
					if (i2c_configs.length>0){
						//Send parameters to DLL
						Enums.eStatus es = (hid_usb.Command(HIDDongle_USBHID.Command.SET_I2C_CONFIG, null, i2c_configs, null));
						//Parse results
						if (es == Enums.eStatus.SUCCESS){
							for (ParameterMessage i2c_config:i2c_configs){
								// Only messages named with these display strings update the stored
								// values; any other name is sent but not mirrored back.
								if(i2c_config.Name.equals(strI2CRepeatStart)){
									//set value
									if (i2c_config.Data!=null){
										((IFParameterDef)parameter_map.get(strI2CRepeatStart)).setValue(i2c_config.Data.getValue());
									}
								}else if(i2c_config.Name.equals(strI2CFrequency)){
									//set value
									if (i2c_config.Data!=null){
										((IFParameterDef)parameter_map.get(strI2CFrequency)).setValue(i2c_config.Data.getValue());
									}
									//set unit
									if (i2c_config.Unit!=null){
										((IFParameterDef)parameter_map.get(strI2CFrequency)).setUnit(i2c_config.Unit.getValue().toString());
									}
								}									
							}
						}else{
							return CommonDefs.RETURN_VALUE.EXCEPTION;	
						}
					}else{
						return CommonDefs.RETURN_VALUE.EXCEPTION;						
					}
					//return
					return CommonDefs.RETURN_VALUE.NORMAL;
				}
			}
			
			public WriteCommand(){
				command_name = GUICommonStrings.Feature_Command_Write;
				command_callback = new WriteCallback();
			}
		}
		//Override
		@Override 
		public Object updateParameters() {
			((Command)currentFeature.getCommandCallbacks().get(GUICommonStrings.Feature_Command_Read)).getCommandCallback().runCallback(null);
			return null;
		}
		int channelNumber = -1;
		public void setChannelNumber(int id) {
	    channelNumber = id;
	  }
	}

	/**
	 * Reads or writes one PMBus command register by address, optionally with a PEC byte after the
	 * value.
	 */
	public class PECTest extends IFFeatureDef{
		String strI2CRegAddr = "I2C Reg Addr";
		String strI2CRegValue = "I2C Reg Value";
		String strI2CRegPEC = "I2C Reg PEC";
		String strI2CPECEn = "I2C PEC Enable";
		String strPECCalculated = "PEC Calculated";
		String strPECCalc = "PEC Calc"; //Command
		String strPECTestRead = "Test Read";
		String strPECTestWrite = "Test Write";
		//Command
		ReadCommand readCommand = new ReadCommand();
		WriteCommand writeCommand = new WriteCommand();
		PECCommand pecCommand = new PECCommand();
		TestReadCommand testReadCommand = new TestReadCommand();
		TestWriteCommand testWriteCommand = new TestWriteCommand();
		/**
		 * Read takes the address and PEC enable from the message array, then reads the register.
		 */
		class ReadCommand extends Command{
			class ReadCallback implements CommandCallback{
				@Override
				public Object runCallback(Object obj/*args*/) {
					//check input parameter
					int addr = -1;
					boolean isPECEnabled = false;	
					// An unknown name gives a null definition, and a wrong data type fails the
					// cast; both land in the catch, which ends parsing and keeps what was read so
					// far.
					try {
						if (obj != null && obj instanceof ParameterMessage[]){
							ParameterMessage[] paraMsgs = (ParameterMessage[])(obj);
							for (int ii=0;ii<paraMsgs.length;ii++){
								IFParameterDef paraDef = (IFParameterDef)(parameter_map.get(paraMsgs[ii].Name));								
								if (paraDef.getParamName().equals(strI2CRegAddr)){
									addr = (int)(paraMsgs[ii].Data.getValue());
									paraDef.setValue(paraMsgs[ii].Data.getValue());
								}else if (paraDef.getParamName().equals(strI2CPECEn)){
									// Enabled only when the value's text equals the Enabled
									// option; any other text means disabled.
									isPECEnabled = (paraMsgs[ii].Data.getValue().toString().equals(CommonDefs.eEnable.Enabled.toString()))? true:false;
									paraDef.setValue(paraMsgs[ii].Data.getValue());
								}
							}
						}							
					} catch (Exception e) {
						Util.errMsg("Illegal input:"+e.toString());
					}
					//command and parameters
					String ifType = "PMBus:Commands";
					// Register widths come from the PMBus command device, keyed by command
					// address.
					ISL73849RegisterCtrlIF regCtrlIF = (ISL73849RegisterCtrlIF)(myEval.getRegisterControlIF());
					Map<Integer, Integer> valWidMap = regCtrlIF.getIFDevice(ifType).getValueWidInBytesByAddMap();
					// The address must be in the PMBus width map; without it the read width is
					// unknown, so nothing touches the bus.
					if (!valWidMap.containsKey(addr)){
						Util.errMsg("Address is invalid for selected device!");
						return null;
					}
					//run command
					Long val = null;
					Integer pecCode = null;
					if (isPECEnabled){
						// With PEC on, the value and its PEC are read as one field of width+1
						// bytes; for width 2 that is 24 bits, and the PEC is bits 16-23.
						val = regCtrlIF.getIFDevice(ifType).getRegAccess().read_register_by_address(addr, 0,  valWidMap.get(addr)*8+1*8, 1);
						if (val!= null){
							//parse PEC
							pecCode =  ((int)(val>>(valWidMap.get(addr)*8)))&0xFF;//get PEC code
							((IFParameterDef)(parameter_map.get(strI2CRegPEC))).setValue(pecCode);
						}
					}else{
						val = regCtrlIF.getIFDevice(ifType).getRegAccess().read_register_by_address(addr, 0,  valWidMap.get(addr)*8, valWidMap.get(addr));
					}
					if (val != null){
						//mask the register value
						val = val&((1<<(8*valWidMap.get(addr)))-1);
						//set value
						((IFParameterDef)(parameter_map.get(strI2CRegValue))).setValue(val);
					}
					//update GUI
					if (myEval.getGlobalSettings()!= null && myEval.getGlobalSettings().getNavigatorGUI() != null && !currentFeature.getIsOnGUIUpdate())
						myEval.getGlobalSettings().getNavigatorGUI().updateView();
					// Returns the masked register value, or null when the read failed.
					return val;
				}
			}
			
			public ReadCommand(){
				command_name = GUICommonStrings.Feature_Command_Read;
				command_callback = new ReadCallback();
			}
		}
		/**
		 * Write takes the address, value and PEC enable, then writes the value, with a PEC byte
		 * when enabled.
		 */
		class WriteCommand extends Command{
			class WriteCallback implements CommandCallback{
				@Override
				public Object runCallback(Object obj/*args*/) {
					// Stays EXCEPTION unless a write actually runs.
					int rv = CommonDefs.RETURN_VALUE.EXCEPTION;
					//check input parameter
					Long regValue = null;
					Integer addr = null;
					boolean isPECEnabled = false;								
					try {
						if (obj instanceof ParameterMessage[]){
							ParameterMessage[] paraMsgs = (ParameterMessage[])(obj);
							for (int ii=0;ii<paraMsgs.length;ii++){
								IFParameterDef paraDef = (IFParameterDef)(parameter_map.get(paraMsgs[ii].Name));								
								if (paraDef.getParamName().equals(strI2CRegAddr)){
									addr = (int)(paraMsgs[ii].Data.getValue());
									paraDef.setValue(paraMsgs[ii].Data.getValue());
								}else if (paraDef.getParamName().equals(strI2CPECEn)){
									isPECEnabled = (paraMsgs[ii].Data.getValue().toString().equals(CommonDefs.eEnable.Enabled.toString()))? true:false;
									paraDef.setValue(paraMsgs[ii].Data.getValue());
								}else if (paraDef.getParamName().equals(strI2CRegValue)){
									regValue = (long)(paraMsgs[ii].Data.getValue());
									paraDef.setValue(paraMsgs[ii].Data.getValue());
								}						
							}
						}
					} catch (Exception e) {
						Util.errMsg("Illegal input:"+e.toString());
					}
					//run command
					if (regValue == null || addr ==  null){
						Util.errMsg("Illegal input in reg value or addr.");
						// Missing input returns null, not a status code.
						return null;
					}
					//command and parameters
					String ifType = "PMBus:Commands";
					ISL73849RegisterCtrlIF regCtrlIF = (ISL73849RegisterCtrlIF)(myEval.getRegisterControlIF());
					Map<Integer, Integer> valWidMap = regCtrlIF.getIFDevice(ifType).getValueWidInBytesByAddMap();
					if (!valWidMap.containsKey(addr)){
						Util.errMsg("Address is invalid for selected device!");
						return null;
					}					
					//calculate PEC					
					byte pecCode = 0x00;
					if (isPECEnabled){
						// The PEC covers the address byte, the command byte, then the value bytes
						// LSB first; e.g. width 2, value 0x1234 gives {addr<<1, cmd, 0x34, 0x12}.
						byte[] pecBytes= new byte[2+valWidMap.get(addr)]; //<address><cmd><lsb><msb>
						// The 7-bit device address moves up one bit, leaving the low (write) bit
						// 0.
						pecBytes[0] = (byte)(myEval.getGUIParameters().getI2CAddr()<<1);		//address
						pecBytes[1] = addr.byteValue(); //command
						long regVal = regValue;
						for (int jj=2;jj<pecBytes.length;jj++){
							pecBytes[jj] = (byte)(regVal&0xFF);
							regVal>>=8;
						}
						pecCode = (byte)(Util.calculatePEC(pecBytes));
						((IFParameterDef)(parameter_map.get(strPECCalculated))).setValue(((int)(pecCode)));
						
						//run command
						long pCode = pecCode&0xFF;
						// The PEC byte sits just above the register bytes, and the value is masked
						// to its width; e.g. width 2, value 0x1234, PEC 0xAB gives 0xAB1234.
						regVal = ((pCode&0xFF)<<(valWidMap.get(addr)*8))|(regValue&((1<<(8*valWidMap.get(addr)))-1));
						// Writes width+1 bytes so the PEC goes out right after the value.
						rv = regCtrlIF.getIFDevice(ifType).getRegAccess().write_register_by_address(addr, regVal, 0,  valWidMap.get(addr)*8+1*8, 1);							
					}else{
						rv = regCtrlIF.getIFDevice(ifType).getRegAccess().write_register_by_address(addr, regValue, 0,  valWidMap.get(addr)*8, valWidMap.get(addr));							
					}
					//update GUI
					if (myEval.getGlobalSettings()!= null && myEval.getGlobalSettings().getNavigatorGUI() != null && !currentFeature.getIsOnGUIUpdate())
						myEval.getGlobalSettings().getNavigatorGUI().updateView();
					//return value
					return rv;
				}
			}
			
			public WriteCommand(){
				command_name = GUICommonStrings.Feature_Command_Write;
				command_callback = new WriteCallback();
			}
		}
	}
}
