/*
 * Ties together the device's GUI parameters, register, pin and feature control interfaces, its
 * simulator and its board. The constructor builds evalSim last because it takes the three control
 * interfaces already created. The inner parameters class adds a PMBUS Addr choice and maps the
 * chosen label to a numeric address by the shared index of two parallel arrays.
 * updateDeviceParameters pushes that address to the PMBus:Commands register device and, in sim
 * mode, rebuilds the simulated register buffer.
 */
package fenviRa.devices.ISL73849;

import PeldaLor.Common.Enums;
import PeldaLor.Message.ParameterMessage;
import PeldaLor.Message.ValueMessage;

import fenviRa.CommonDefs;
import fenviRa.GUI.GUIParameters;
import fenviRa.Util;
import fenviRa.devices.DeviceEval;
import fenviRa.devices.GUICommonStrings;
import fenviRa.devices.GlobalSettings;

import java.util.HashMap;
import java.util.Map;

public class ISL73849Eval extends DeviceEval {

	ISL73849EvalSim evalSim = null;
	public ISL73849EvalSim getDeviceEvalSim(){
		return evalSim;
	}
	public ISL73849Eval(GlobalSettings gs) {
		super(gs);
		deviceName = GUICommonStrings.ISL73849DevName;
		GUIParameters = new ISL73849_GUI_Parameters(this);
		devRegControlIF = new ISL73849RegisterCtrlIF(this);
		devPinControlIF = new ISL73849PinCtrlIF(this);
		devFeatureControlIF = new ISL73849FeatureCtrlIF(this);
		evalSim = new ISL73849EvalSim(devFeatureControlIF, devPinControlIF, devRegControlIF, this);
	}
	
	@Override
	public Enums.eStatus initBoard() {
		// The board is created on the first call and reused afterwards, so later calls rerun
		// initBoard on the same board object.
		if(myBoard == null)
			myBoard = new ISL73849Board(this);
		Enums.eStatus rv = myBoard.initBoard();
		
		return rv;
	}
	
	public static String STR_I2C_ADDR = "PMBUS Addr";
	public class ISL73849_GUI_Parameters extends GUIParameters{
		int I2C_address = 0x11; //default val.

		/**
		 * These two arrays are parallel: label index 2, "0x14: ADDR PIN - 62.5Kohm", maps to 0x14.
		 * Index 0 is the default choice.
		 */
		int I2C_address_list[] = {0x11, 0x12, 0x14, 0x18, 0x13, 0x16};
		String[] I2C_strAddr_list = {
										"0x11: ADDR PIN - GND", 
										"0x12: ADDR PIN - 37.5Kohm",
										"0x14: ADDR PIN - 62.5Kohm",
										"0x18: ADDR PIN - 87.5Kohm", 
										"0x13: ADDR PIN - 112.5Kohm",
										"0x16: ADDR PIN - VCC" 
									};
		
		@Override
		public int updateDeviceParameters(ParameterMessage[] paraMsgs) {
			int rv = CommonDefs.RETURN_VALUE.EXCEPTION;
			if(getDeviceGUIParameters() != null){
				rv = getDeviceGUIParameters().updateParameters(paraMsgs);
				if(rv >= CommonDefs.RETURN_VALUE.NORMAL){
					int idx = getI2CAddrIdx();
					// Only an index valid for both lists updates the address. The new address
					// becomes the device's single address, and index 0 then selects it.
					if(idx >= 0 && idx < getI2CAddrList().length && idx < getStrI2CAddrList().length){
						int i2c_addr = getI2CAddrList()[idx];					
						String str_i2c_addr = getStrI2CAddrList()[idx];
						
						devRegControlIF.getIFDevice("PMBus:Commands").setDeviceAddressInStrings(new String[]{str_i2c_addr});
						devRegControlIF.getIFDevice("PMBus:Commands").setDeviceAddress(new int[]{i2c_addr});
						devRegControlIF.getIFDevice("PMBus:Commands").setCurrDeviceAddressUsingIdx(0);
					}
					
					if(evalSim != null){
						if(getIsSimMode()){
							// The simulator keys register buffers by the current device address,
							// so after an address change the new address needs its own buffer.
							evalSim.getRegisterSim().makeRegisterBuffer(((ISL73849RegisterCtrlIF)devRegControlIF).getDeviceMap());
						}
					}
				}
			}
			
			return rv;
		}

		public int getI2CAddrIdx(){
			String I2CStrAddr = getDeviceGUIParameters().getAdditionalSettings().get(STR_I2C_ADDR).Data.getValue().toString();
			int idx = Util.findStringInArray(I2CStrAddr, I2C_strAddr_list);
			if(idx >= 0 && idx < I2C_address_list.length){
				return idx;
			}else{
				return CommonDefs.RETURN_VALUE.EXCEPTION;
			}
		}
		
		public ISL73849_GUI_Parameters(DeviceEval devEval) {
			super(devEval);
			
			// The choice list offers every label, with the first one initially selected.
			ParameterMessage I2C_Addr = new ParameterMessage(STR_I2C_ADDR, new ValueMessage(I2C_strAddr_list[0], I2C_strAddr_list), new ValueMessage(null, null));
            final ParameterMessage initI2CAddr =  I2C_Addr;
			
            Map<String,ParameterMessage> DevExtraParameters = new HashMap<String,ParameterMessage>(){{
				this.put(STR_I2C_ADDR, initI2CAddr);
			}};
			
			getDeviceGUIParameters().setAdditionalSettings(DevExtraParameters);
		}
		
		public int[] getI2CAddrList(){
			return I2C_address_list;
		}
		public String[] getStrI2CAddrList(){
			return I2C_strAddr_list;
		}
		
		public int getI2CAddr(){
			String I2CStrAddr = getDeviceGUIParameters().getAdditionalSettings().get(STR_I2C_ADDR).Data.getValue().toString();
			int idx = Util.findStringInArray(I2CStrAddr, I2C_strAddr_list);
			if(idx >= 0 && idx < I2C_address_list.length){
				I2C_address = I2C_address_list[idx];
				return I2C_address;
			}else{
				return CommonDefs.RETURN_VALUE.EXCEPTION;
			}
		}
		
	}
	
	ISL73849_GUI_Parameters GUIParameters = null;
	@Override
	public ISL73849_GUI_Parameters getGUIParameters() {
		return GUIParameters;
	}

}
