/*
 * Simulates the ISL74420 board in memory. A pin simulator keeps one byte per known port and pin,
 * and a register simulator keeps a byte buffer per device address, laid out from the register
 * definitions. The constructor builds both from the pin and register control interfaces and then
 * sets the OUTEN pin. Register reads and writes work on byte offsets found through a per-device
 * address-to-offset map, so a device address must have both entries before it is accessed. A map
 * of command simulators is created empty.
 */
package fenviRa.devices.ISL74420;

import PeldaLor.Common.Enums;
import PeldaLor.Message.ParameterMessage;

import fenviRa.CommonDefs;
import fenviRa.Util;
import fenviRa.devices.DeviceEval;
import fenviRa.devices.GUICommonStrings;
import fenviRa.devices.IFFeatureControl;
import fenviRa.devices.IFPinControl;
import fenviRa.devices.IFRegisterControl;
import fenviRa.devices.PinDef;
import fenviRa.devices.Register;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class ISL74420EvalSim
{

	IFFeatureControl featureCtrl;
	IFPinControl pinCtrl;
	ISL74420RegisterCtrlIF  regCtrl;

    PinSim pinSim = null;
    RegisterSim registerSim = null;
	DeviceEval myEval = null;
    Map<String, CommandSim> commandSim = null;
    
    boolean isCaptureOngoing = false;
    int captureSize =0;
    double sampleRate = 0;
    int sampleBitWidth = 0;
    long currTimeInMillSec = -1;
	CommonDefs.eCaptureMode captureMode = null;
	int samplesReceived = 0;
	CommonDefs.eSampleReadMode sampleReadMode = null;
    
    public PinSim getPinSim() {
    	return pinSim;
    }
    public RegisterSim getRegisterSim() {
    	return registerSim;
    }
	public Map<String, CommandSim> getCommandSim() {
    	return commandSim;
    }
	
	class CommandSim
	{
		String command_name;
		public Enums.eStatus CommandCallback(String name,Object mode,ParameterMessage[] param_msgs, byte[] buf)
		{ 
			return null; 
		}
	}

	class RegisterSim
	{
	/**
	 * Both maps are keyed by device address and get their entries for an address in the same
	 * makeRegisterBuffer pass.
	 */
	Map<Integer,byte[]> device_to_register_map = new HashMap<Integer,byte[]>();
	Map<Integer,Map<Integer,Integer>> device_addr_to_offset_map = new HashMap<Integer,Map<Integer,Integer>>();
	
	void makeRegisterBuffer(Map<String, IFRegisterControl.IFDeviceDef> iFDevice_Map)
	{
		for( String devName : iFDevice_Map.keySet() )
		{
			IFRegisterControl.IFDeviceDef devDef = iFDevice_Map.get(devName);
			int max_addr = -1;
			int addrList[] = new int[devDef.getNameRegisterMap().size()];
			int numAddr = 0;
			Map<Integer,Integer> addr_to_valueWidthInBytes_map = new HashMap<Integer,Integer>();
			// A name map may list several registers at one address. addrList then holds that
			// address more than once, and the width of the first one seen is kept; a mismatch is
			// only logged.
			for( String regName : devDef.getNameRegisterMap().keySet())
			{
				addrList[numAddr++] = devDef.getNameRegisterMap().get(regName).getAddress();
				if(!addr_to_valueWidthInBytes_map.containsKey(devDef.getNameRegisterMap().get(regName).getAddress()))
				{
					addr_to_valueWidthInBytes_map.put(devDef.getNameRegisterMap().get(regName).getAddress(), devDef.getNameRegisterMap().get(regName).getValueWidthInBytes());
				}
				else
				{
					if(devDef.getNameRegisterMap().get(regName).getValueWidthInBytes() != addr_to_valueWidthInBytes_map.get(devDef.getNameRegisterMap().get(regName).getAddress()))
					{
						Util.dbgMsg("Register width in bytes not aligned correctly in Sim.\n");
					}
				}
			}
			// Sorting makes offsets grow with address and lets gaps be measured between
			// neighbours. Each device needs at least one register, because addrList[0] is read
			// next.
			Arrays.sort(addrList);
			Map<String, Register> addr_reg = devDef.getNameRegisterMap();
			Map<Integer,Integer> addr_to_offset_map = new HashMap<Integer,Integer>();
			//starting address has to match, with 4 bytes for each register .
			int currOffset = addrList[0] * 4; 
			// Worked example: addresses 2 (1 byte), 3 (2 bytes) and 6 (1 byte) start at offset 8.
			// Address 2 gets 8 and address 3 gets 9. The gap from 3 to 6 adds 2×4 bytes, so
			// address 6 gets 19 and the total is 20 bytes. A repeated address keeps its first
			// offset and makes a gap of 0.
			for(numAddr = 0; numAddr < addrList.length; numAddr++)
			{
				if(!addr_to_offset_map.containsKey(addrList[numAddr]))
				{
					addr_to_offset_map.put(addrList[numAddr], currOffset);
					currOffset += (addr_to_valueWidthInBytes_map.get(addrList[numAddr]));
				}
				if(numAddr+1<addrList.length)
				{
					int gap = addrList[numAddr+1] - addrList[numAddr]; 
					if(gap>1) {
						currOffset += (gap-1) * 4;
					}
				}
			}
			// A zero size creates nothing. For an address already present, neither the buffer nor
			// its offset map is replaced, even if the layout has changed.
			if(currOffset>0) {
				byte[] buf = new byte[currOffset];
				
				if(!device_to_register_map.containsKey( devDef.getCurrDeviceAddr()) )
				{
					device_to_register_map.put( devDef.getCurrDeviceAddr(),buf );
				}
				if(!device_addr_to_offset_map.containsKey( devDef.getCurrDeviceAddr()) )
				{
					device_addr_to_offset_map.put( devDef.getCurrDeviceAddr(),addr_to_offset_map );
				}
			}
		}
	}

	public RegisterSim(Map<String, IFRegisterControl.IFDeviceDef> iFDevice_Map) 
	{
		makeRegisterBuffer(iFDevice_Map);
	}
	/**
	 * Copies raw bytes from the register's offset onward, so a multi-register read can include gap
	 * padding. Returns null for a non-positive length or an unknown register address, and the
	 * device address must already have a buffer. Example: with a 20-byte buffer, a 4-byte read
	 * starting at offset 19 is cut to 1 byte.
	 */
	public byte[] read(int devAddr, int addr, int numOfReg, int RegLenInBytes) {
		int byteLen = numOfReg * RegLenInBytes;
		if(byteLen<=0)
		{
			return null;
		}
		Integer startAddr = device_addr_to_offset_map.get(devAddr).get(addr);
		if(startAddr == null)
		{
			return null;
		}
		if(startAddr+byteLen > device_to_register_map.get(devAddr).length)
		{
			byteLen = (device_to_register_map.get(devAddr).length - startAddr);
		}
		byte[] rb = new byte[byteLen];
		System.arraycopy(device_to_register_map.get(devAddr), startAddr, rb, 0, byteLen);
		
		return rb;
	}

	/**
	 * Unlike read, nothing is truncated. EXCEPTION is returned if the range overruns the buffer or
	 * buf.length differs from numOfReg*RegLenInBytes. An unknown register address gives EXCEPTION
	 * too.
	 */
	public int write(int devAddr, int addr, int numOfReg, int RegLenInBytes, byte[] buf) {
		// A zero length with an empty buf is accepted and copies nothing. As with read, devAddr
		// must already have a buffer.
		int byteLen = numOfReg * RegLenInBytes;
		Integer startAddr = device_addr_to_offset_map.get(devAddr).get(addr);	
		if((startAddr == null) || (byteLen <0) || ((startAddr+byteLen) > device_to_register_map.get(devAddr).length) || (byteLen != buf.length) )
		{
			return CommonDefs.RETURN_VALUE.EXCEPTION;
		}
		System.arraycopy(buf, 0, device_to_register_map.get(devAddr), startAddr, byteLen);
		return CommonDefs.RETURN_VALUE.NORMAL;
	}
	}
	class PinSim
	{
		
		/**
		 * Port number maps to pin number, which maps to the last written byte. Only pins present
		 * when the simulator was built can be read or written.
		 */
		Map<Integer, Map<Integer, Byte>> port_to_pin_map = new HashMap<Integer, Map<Integer, Byte>>();
		Random rand;
		public PinSim(Map<String, IFPinControl.IFDeviceDef> ifPinCtrl) {
			Iterator<IFPinControl.IFDeviceDef> it = ifPinCtrl.values().iterator();
			while(it.hasNext()) {
				IFPinControl.IFDeviceDef ifDev = it.next();
				Map<String, PinDef> pinList = ifDev.getPinDefList();
				Iterator<PinDef> it2 = pinList.values().iterator();
				while(it2.hasNext()) {
					PinDef pin = it2.next();
					// The null placeholder is replaced by a fresh map for the first pin of a port.
					// A pin defined by more than one device keeps a single entry, reset to 0.
					if(!port_to_pin_map.containsKey(pin.getPortNumber()))
					{
						port_to_pin_map.put(pin.getPortNumber(), null);
					}
					Map<Integer, Byte> valueMap = port_to_pin_map.get(pin.getPortNumber());
					if(valueMap == null)
					{
						valueMap = new HashMap<Integer, Byte>();
						valueMap.put(pin.getPinNumber(), (byte)0);
						port_to_pin_map.replace(pin.getPortNumber(), valueMap);
					}
					else
					{
						if(valueMap.containsKey(pin.getPinNumber()))
						{
							valueMap.replace((Integer) pin.getPinNumber(), (Byte)(byte) 0);
						}
						else
						{
							valueMap.put(pin.getPinNumber(), (byte)0);
						}
					}
				}
			}

			rand = new Random();
		}
		
		/**
		 * Returns null both for an unknown port or pin and for a pin whose stored value is null.
		 */
		public Byte read_pin(int port, int pinNum) {
			if(port_to_pin_map.containsKey(port))
			{
				Map<Integer, Byte> valueMap = port_to_pin_map.get(port);
				if( (valueMap != null) && (valueMap.containsKey(pinNum)) )
				{
					return valueMap.get(pinNum);
				}
			}
			return null;
		}
		/**
		 * Updates existing pins only. An unknown port or pin gives FAILURE and adds nothing, and a
		 * null bValue is stored as given.
		 */
		public Enums.eStatus write_pin(int port, int pinNum,Byte bValue) {
			if(port_to_pin_map.containsKey(port))
			{
				Map<Integer, Byte> valueMap = port_to_pin_map.get(port);
				if( (valueMap != null) && (valueMap.containsKey(pinNum)) )
				{
					valueMap.replace(pinNum, bValue);
					return Enums.eStatus.SUCCESS;
				}
			}
			return Enums.eStatus.FAILURE;
		}
	}
	
	
	
	public ISL74420EvalSim(IFFeatureControl fCtrl, IFPinControl pCtrl, IFRegisterControl rCtrl, DeviceEval deviceEval)
	{
		featureCtrl = fCtrl;
		pinCtrl = pCtrl;
		myEval = deviceEval;
		regCtrl = (ISL74420RegisterCtrlIF) rCtrl;
		
		// Without a pin control interface no pin simulator is built and getPinSim returns null;
		// registers behave the same way below. pinCtrl must be an ISL74420PinCtrlIF, because the
		// OUTEN pin name is read through that type.
		if(pinCtrl != null)
		{
			pinSim = new PinSim( pinCtrl.getDeviceMap() );
			// OUTEN is driven inverted, so the board starts with its raw level 1: clock outputs off.
			PinDef outen = pinCtrl.getIFDevice(GUICommonStrings.IC_ISL74420).getPinDefList().get(((ISL74420PinCtrlIF) pinCtrl).getPinNames().OUTEN_pin);
			pinSim.write_pin(outen.getPortNumber(), outen.getPinNumber(), (byte) 1);
		}
		if(regCtrl != null)
		{
			registerSim = new RegisterSim( regCtrl.getDeviceMap() );
		}
		// Starts empty, and no command entries are added here.
		commandSim = new HashMap<String,CommandSim>();
		
		
	}

}
