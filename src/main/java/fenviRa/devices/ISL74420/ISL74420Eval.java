/*
 * Sets up an ISL74420 evaluation device. The constructor builds the GUI parameter set and the
 * register, pin and feature control interfaces, then hands all three interfaces to a simulator.
 * The GUI parameters add three board settings (SW5, I2C address and prescaler) to the shared
 * device settings. After a successful settings update, the chosen address is pushed to the I2C
 * command interface. In simulation mode makeRegisterBuffer is run again on the register map. The
 * prescaler is then passed to the output-frequency parameter of each of the four output channels.
 */
package fenviRa.devices.ISL74420;

import PeldaLor.Common.Enums;
import PeldaLor.Message.ParameterMessage;
import PeldaLor.Message.ValueMessage;

import fenviRa.CommonDefs;
import fenviRa.GUI.GUIParameters;
import fenviRa.Util;
import fenviRa.devices.DeviceEval;
import fenviRa.devices.GUICommonStrings;
import fenviRa.devices.GlobalSettings;
import fenviRa.devices.IFFeatureControl;

import java.util.HashMap;
import java.util.Map;

public class ISL74420Eval  extends DeviceEval {
	public static String STR_SW5 = "SW5";
	public static String STR_I2C_ADDR = "I2C Addr";
	public static String STR_PRESCL = "Prescaler";
	
	ISL74420EvalSim evalSim = null;
	
	public class ISL74420_GUI_Parameters extends GUIParameters
	{
		/**
		 * Index i of this table pairs with index i of the label table. Entries 0 and 1 both give
		 * 0x50, so index 0 differs only in what getIsPinStrapMode reports. Example: the label
		 * "0x53 (H/F/F)" is index 4, which gives 0b1010011, that is 0x53.
		 */
		int[] I2C_address_list = new int[] {0b1010000, 0b1010000,0b1010001,0b1010010,0b1010011,0b1010100,0b1010101,0b1010110,0b1010111};
		String[] I2C_strAddr_list = new String[] {"0x50 (Pin Strap)","0x50 (H/L/F)","0x51 (H/L/H)","0x52 (H/F/L)","0x53 (H/F/F)","0x54 (H/F/H)","0x55 (H/H/L)","0x56 (H/H/F)","0x57 (H/H/H)"};
		
		@Override
		public int updateDeviceParameters(ParameterMessage[] paraMsgs) {
			// Stays EXCEPTION when there are no device GUI parameters. Otherwise the result of
			// updateParameters is returned unchanged, and the follow-up steps run only when that
			// result is at least NORMAL.
			int rv=CommonDefs.RETURN_VALUE.EXCEPTION;
			if(getDeviceGUIParameters() != null) {
				rv = getDeviceGUIParameters().updateParameters(paraMsgs);
				if(rv >= CommonDefs.RETURN_VALUE.NORMAL) 
				{
					
					int idx = getI2CAddrIdx();
					// A lookup result outside either table leaves the bus address as it was.
					if(idx>=0 && idx < getI2CAddrList().length && idx < getStrI2CAddrList().length)
					{
						int i2c_addr = getI2CAddrList()[idx];
						String str_i2c_addr = getStrI2CAddrList()[idx];
						devRegControlIF.getIFDevice("I2CBus:Commands").setDeviceAddressInStrings(new String[] {str_i2c_addr});
						devRegControlIF.getIFDevice("I2CBus:Commands").setDeviceAddress(new int[] {i2c_addr});
						// The address lists were just replaced by one-element arrays, so index 0
						// is the only valid choice.
						devRegControlIF.getIFDevice("I2CBus:Commands").setCurrDeviceAddressUsingIdx(0);
					}
					// makeRegisterBuffer only adds buffers and offset maps for device addresses it
					// has not seen yet, so simulated register contents already stored for an
					// address are kept.
					if( (evalSim != null) && (getIsSimMode() == true)) {
						evalSim.getRegisterSim().makeRegisterBuffer(   ((ISL74420RegisterCtrlIF)devRegControlIF).getDeviceMap());
					}
					ISL74420FeatureCtrlIF.ISL74420CLKOutConfig.CLKFreq freq_out = null;
					
					CommonDefs.ePin_Setting pre_scl = getPrescaler();
					Map<String,IFFeatureControl.IFParameterDef> para_map = devFeatureControlIF.getIFFeature(GUICommonStrings.ISL74420_Feature_OutChannel0).getParameterMap();
					// Takes the first key containing "FREQ_OUT" in the map's iteration order, and
					// its value must be a CLKFreq or the cast throws. A channel with no such key
					// keeps its prescaler. The same search repeats for channels 1 to 3 below.
					for(String pName: para_map.keySet()) {
						if( (pName.contains("FREQ_OUT")) ) {
							freq_out = (ISL74420FeatureCtrlIF.ISL74420CLKOutConfig.CLKFreq)para_map.get(pName);
							break;
						}
					}
					if(freq_out != null) {
						freq_out.updatePreScl(pre_scl);
					}
					
					para_map = devFeatureControlIF.getIFFeature(GUICommonStrings.ISL74420_Feature_OutChannel1).getParameterMap();
					freq_out = null;
					for(String pName: para_map.keySet()) {
						if( (pName.contains("FREQ_OUT")) ) {
							freq_out = (ISL74420FeatureCtrlIF.ISL74420CLKOutConfig.CLKFreq)para_map.get(pName);
							break;
						}
					}
					if(freq_out != null) {
						freq_out.updatePreScl(pre_scl);
					}
					
					
					para_map = devFeatureControlIF.getIFFeature(GUICommonStrings.ISL74420_Feature_OutChannel2).getParameterMap();
					freq_out = null;
					for(String pName: para_map.keySet()) {
						if( (pName.contains("FREQ_OUT")) ) {
							freq_out = (ISL74420FeatureCtrlIF.ISL74420CLKOutConfig.CLKFreq)para_map.get(pName);
							break;
						}
					}
					if(freq_out != null) {
						freq_out.updatePreScl(pre_scl);
					}
					
					para_map = devFeatureControlIF.getIFFeature(GUICommonStrings.ISL74420_Feature_OutChannel3).getParameterMap();
					freq_out = null;
					for(String pName: para_map.keySet()) {
						if( (pName.contains("FREQ_OUT")) ) {
							freq_out = (ISL74420FeatureCtrlIF.ISL74420CLKOutConfig.CLKFreq)para_map.get(pName);
							break;
						}
					}
					if(freq_out != null) {
						freq_out.updatePreScl(pre_scl);
					}
					
				}
			}
			return rv;
		}

		public ISL74420_GUI_Parameters(DeviceEval devEval) {
			super(devEval);
	    	// Each value is created with its default and the list of allowed strings: SW5 open,
	    	// the first address label (pin strap) and prescaler pin Low.
	    	ParameterMessage SW5 = new ParameterMessage(STR_SW5,new ValueMessage(CommonDefs.eSwitch.Open.toString(),CommonDefs.eSwitch.Open.toStringArray()),new ValueMessage("SW5 status on evb",null));
	    	ParameterMessage I2C_Addr= new ParameterMessage(STR_I2C_ADDR,new ValueMessage(I2C_strAddr_list[0],I2C_strAddr_list),new ValueMessage(null,null));
	    	ParameterMessage Prescaler= new ParameterMessage(STR_PRESCL,new ValueMessage(CommonDefs.ePin_Setting.Low.toString(),CommonDefs.ePin_Setting.Low.toStringArray()),new ValueMessage(null,null));
	        Map<String,ParameterMessage> DevExtraParameters = new HashMap<String,ParameterMessage>() {
				{
	        	
	            put(STR_SW5,SW5);
	            put(STR_I2C_ADDR,I2C_Addr);
	            put(STR_PRESCL,Prescaler);
	            
	        	}
	    	};
	    	getDeviceGUIParameters().setAdditionalSettings(DevExtraParameters);
		}
		public CommonDefs.ePin_Setting getPrescaler() {
	        // Enum valueOf matches the constant name exactly, so a stored string that is not an
	        // ePin_Setting name throws IllegalArgumentException.
	        String pinSetting = (String)getDeviceGUIParameters().getAdditionalSettings().get(STR_PRESCL).Data.getValue();
	        return CommonDefs.ePin_Setting.valueOf(pinSetting);
		}
		public boolean getIsPinStrapMode() {
	        String I2CStrAddr = getDeviceGUIParameters().getAdditionalSettings().get(STR_I2C_ADDR).Data.getValue().toString();
	        int idx = Util.findStringInArray(I2CStrAddr, I2C_strAddr_list);
	        // True only for the first label; "0x50 (H/L/F)" has the same address but does not
	        // count as pin-strap mode.
	        return (idx == 0);
		}
		
		public int[]  getI2CAddrList() {
			return I2C_address_list;
		}
		public String[]  getStrI2CAddrList() {
			return I2C_strAddr_list;
		}
		/**
		 * Returns the label's table index, or EXCEPTION when the lookup result lies outside the
		 * address table.
		 */
		public int  getI2CAddrIdx() {
	        String I2CStrAddr = getDeviceGUIParameters().getAdditionalSettings().get(STR_I2C_ADDR).Data.getValue().toString();
	        int idx = Util.findStringInArray(I2CStrAddr, I2C_strAddr_list);
	        if(idx>=0 && idx < I2C_address_list.length) {
	        	return idx;
	        }
	        else
	        {
	        	return CommonDefs.RETURN_VALUE.EXCEPTION;
	        }
		}
		/**
		 * Same lookup as getI2CAddrIdx, but returns the address itself; every table entry fits in
		 * 7 bits (0x50 to 0x57).
		 */
		public int  getI2CAddr() {
	        String I2CStrAddr = getDeviceGUIParameters().getAdditionalSettings().get(STR_I2C_ADDR).Data.getValue().toString();
	        int idx = Util.findStringInArray(I2CStrAddr, I2C_strAddr_list);
	        if(idx>=0 && idx < I2C_address_list.length) {
	        	return I2C_address_list[idx];
	        }
	        else
	        {
	        	return CommonDefs.RETURN_VALUE.EXCEPTION;
	        }
		}
	}
	
	
	ISL74420_GUI_Parameters GUIParameters = null;
	@Override
	public ISL74420_GUI_Parameters getGUIParameters() {
		return GUIParameters;
	}
	@Override
	public Enums.eStatus initBoard() {
		// The board is created only on the first call and reused afterwards, but every call still
		// runs its initBoard.
		if(myBoard == null)
		{
			myBoard = new ISL74420Board(this);
		}
	    Enums.eStatus rv = myBoard.initBoard();
		
		return rv;
	}
	
	public ISL74420EvalSim getDeviceEvalSim() {
		return evalSim;
	}
	public ISL74420Eval(GlobalSettings gs)
	{
		super(gs);
		this.deviceName = GUICommonStrings.ISL74420DevName;
		// The simulator is built last because it takes the three control interfaces created just
		// before it.
		GUIParameters = new ISL74420_GUI_Parameters(this);
	    this.devRegControlIF = new ISL74420RegisterCtrlIF(this);
	    devPinControlIF = new ISL74420PinCtrlIF(this);
	    devFeatureControlIF = new ISL74420FeatureCtrlIF(this);
	    evalSim = new ISL74420EvalSim(devFeatureControlIF,devPinControlIF,devRegControlIF,this);
	}
}
