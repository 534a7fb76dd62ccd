/*
 * Simulates the device in memory: a register byte buffer for each device address, laid out from
 * the register map, and a port-to-pin table of byte values. The constructor builds PinSim and
 * RegisterSim from the device maps of the pin and register control interfaces when they are
 * non-null. It leaves the command map empty. ISL73849Eval calls makeRegisterBuffer again in sim
 * mode after parameter updates, which adds buffers for new device addresses.
 */
package fenviRa.devices.ISL73849;

import PeldaLor.Common.Enums;
import PeldaLor.Message.ParameterMessage;

import fenviRa.CommonDefs;
import fenviRa.Util;
import fenviRa.devices.DeviceEval;
import fenviRa.devices.IFFeatureControl;
import fenviRa.devices.IFPinControl;
import fenviRa.devices.IFRegisterControl;
import fenviRa.devices.PinDef;
import fenviRa.devices.Register;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ISL73849EvalSim {
	class CommandSim{
		String command_name;
		public Enums.eStatus CommandCallback(String name, Object mode, ParameterMessage[] param_msgs, byte[] buf){
			return null;
		}
	}
	
	IFFeatureControl featureCtrl;
	IFPinControl pinCtrl;
	ISL73849RegisterCtrlIF regCtrl;
	
	PinSim pinSim = null;
	public PinSim getPinSim(){
		return pinSim;
	}
	
	RegisterSim registerSim  = null;
	public RegisterSim getRegisterSim(){
		return registerSim;
	}
	
	DeviceEval myEval = null;
	Map<String, CommandSim> commandSim  = null;
	public Map<String, CommandSim> getCommandSim(){
		return commandSim;
	}
	
	boolean isCaptureOngoing = false;
	int captureSize = 0;
	
	double sampleRate = 0.0;
	int sampleBitWidth = 0;
	
	long currTimeInMillSec = -1;
	
	CommonDefs.eCaptureMode captureMode = null;	
	int samplesReceived = 0;	
	CommonDefs.eSampleReadMode sampleReadMode  = null;
	
	class RegisterSim {
		Map<Integer, byte[]> device_to_register_map = new HashMap<Integer, byte[]>();
		Map<Integer, Map<Integer, Integer>> device_addr_to_offset_map = new HashMap<Integer, Map<Integer, Integer>>();
		Random rand = new Random();
		
		void makeRegisterBuffer(Map<String, IFRegisterControl.IFDeviceDef> iFDevice_Map ){
			for(String devName : iFDevice_Map.keySet()){
				IFRegisterControl.IFDeviceDef devDef = iFDevice_Map.get(devName);

				int maxAddr = -1;
				int[] addrList = new int[devDef.getNameRegisterMap().size()];
				int numAddr = 0;
				Map<Integer, Integer> addr_to_valueWidthInBytes_map = new HashMap<Integer, Integer>();
				for(String regName : devDef.getNameRegisterMap().keySet()){
					 addrList[numAddr++] = devDef.getNameRegisterMap().get(regName).getAddress();
					
					 // Several named registers can share one address. The first width seen for an
					 // address is kept, and a different width is only logged.
					 if(addr_to_valueWidthInBytes_map.containsKey(devDef.getNameRegisterMap().get(regName).getAddress())){
						 if(devDef.getNameRegisterMap().get(regName).getValueWidthInBytes() != (addr_to_valueWidthInBytes_map.get(devDef.getNameRegisterMap().get(regName).getAddress()))){
							 // Flag error
							 Util.dbgMsg("Register width in bytes not aligned correctly in Sim.\n");
						 }
					 }else{
						 addr_to_valueWidthInBytes_map.put(devDef.getNameRegisterMap().get(regName).getAddress(), devDef.getNameRegisterMap().get(regName).getValueWidthInBytes());
					 }
				}
				
				Arrays.sort(addrList);
				
				devDef.getNameRegisterMap();
				Map<Integer, Integer> addr_to_offset_map = new HashMap<Integer, Integer>();
				
				// Offsets start at 4 bytes per address; each missing address in a gap adds 4 bytes
				int currOffset = addrList[0]*4;
				// Example: addresses 2 (width 2), 3 (width 1) and 6 (width 2). Offsets start at 8,
				// address 2 gets 8 and 3 gets 10. The gap of 3 adds 8 bytes, so address 6 gets 19
				// and the buffer is 21 bytes. Repeated addresses are skipped and add no gap.
				for(numAddr = 0; numAddr < addrList.length; numAddr++){
					if(addr_to_offset_map.containsKey(addrList[numAddr]) == false){						
						addr_to_offset_map.put(addrList[numAddr], currOffset);		
						// Register width in bytes
						currOffset += addr_to_valueWidthInBytes_map.get(addrList[numAddr]);
					}

					if((numAddr+1) < addrList.length){
						int gap = addrList[numAddr+1]-addrList[numAddr];
						if(gap>1){
							currOffset += (gap-1)*4;
						}
					}
				}
				
				if(currOffset > 0){
					byte[] buf = new byte[currOffset];
					
					// An address already present keeps its buffer and offsets, so rebuilding does
					// not clear simulated register contents. Only a new device address gets a
					// fresh zeroed buffer.
					if(device_to_register_map.containsKey(devDef.getCurrDeviceAddr()) == false){
						device_to_register_map.put(devDef.getCurrDeviceAddr(), buf);				
					}
					
					if(device_addr_to_offset_map.containsKey(devDef.getCurrDeviceAddr()) == false){
						device_addr_to_offset_map.put(devDef.getCurrDeviceAddr(), addr_to_offset_map);
					}
				}
			}
		}

		public RegisterSim(Map<String, IFRegisterControl.IFDeviceDef> iFDevice_Map){
			makeRegisterBuffer(iFDevice_Map);
		}
		/**
		 * Returns null for a non-positive length or an unmapped register. A read past the end is
		 * cut short: from offset 19 in a 21-byte buffer, 2 registers of 2 bytes return only 2
		 * bytes.
		 */
		public byte[] read(int devAddr, int addr, int numOfReg, int RegLenInBytes) {
			int byteLen = numOfReg*RegLenInBytes;
			if (byteLen <= 0) {
				return null;
			}
			
			Integer startAddr =  device_addr_to_offset_map.get(devAddr).get(addr);
			
			if(startAddr == null){
				return null;
			}
			
			// within this device
			if((startAddr + byteLen) > device_to_register_map.get(devAddr).length){
				// Clamp to the end of the buffer
			    byteLen = device_to_register_map.get(devAddr).length - startAddr;
			}
			
			byte[] rb = new byte[byteLen];
			System.arraycopy(device_to_register_map.get(devAddr), startAddr, rb, 0, byteLen);
			return rb;
		}

		/**
		 * Unlike read, write does not clamp. It fails with EXCEPTION unless the register is mapped
		 * and buf is exactly numOfReg*RegLenInBytes bytes that fit in the buffer.
		 */
		public int write(int devAddr, int addr, int numOfReg, int RegLenInBytes, byte[] buf){
			int byteLen = numOfReg*RegLenInBytes;
			Integer startAddr=  device_addr_to_offset_map.get(devAddr).get(addr);
			
			// within this device
			if(startAddr == null || byteLen < 0 || (startAddr + byteLen) > device_to_register_map.get(devAddr).length|| byteLen!=buf.length){
				// Fail
				return CommonDefs.RETURN_VALUE.EXCEPTION;
			}

			System.arraycopy(buf, 0, device_to_register_map.get(devAddr), startAddr, byteLen);
			return CommonDefs.RETURN_VALUE.NORMAL;
		}
	}
	
	class PinSim {
		Map<Integer, Map<Integer, Byte>> port_to_pin_map = new HashMap<Integer, Map<Integer, Byte>>();
		Random rand;
		/**
		 * Every pin of every device starts at 0, grouped by port number; a port's entry is first
		 * added as null and then replaced by its pin map.
		 */
		public PinSim(Map<String, IFPinControl.IFDeviceDef> ifPinCtrl) {
			for(IFPinControl.IFDeviceDef ifDev : ifPinCtrl.values()){
				Map<String, PinDef> pinList = ifDev.getPinDefList();
				for(PinDef pin : pinList.values()){
					if(port_to_pin_map.containsKey(pin.getPortNumber()) == false){
						port_to_pin_map.put(pin.getPortNumber(), null);
					}
					
					Map<Integer, Byte> valueMap = port_to_pin_map.get(pin.getPortNumber());
					if(valueMap == null) {
						// set value map to a new mapping of pin number to a byte value
						valueMap = new HashMap<Integer, Byte>();
						valueMap.put(pin.getPinNumber(), (byte)0);
						port_to_pin_map.replace(pin.getPortNumber(), valueMap);
					} else{
						// map of pin number to value exists, if the pin doesn't exists, set it to 0, otherwise replace
						if(valueMap.containsKey(pin.getPinNumber()) == true){
							valueMap.replace(pin.getPinNumber(), (byte)0);
						} else {
							valueMap.put(pin.getPinNumber(), (byte)0);
						}
					}
				}
			}
			 rand = new Random();
		}
		
		public Byte read_pin(int port, int pinNum){
			if(port_to_pin_map.containsKey(port) == true){
				Map<Integer, Byte> valueMap = port_to_pin_map.get(port);
				if(valueMap != null && valueMap.containsKey(pinNum)){
					return valueMap.get(pinNum);
				}
			}
			
			return null;
		}
		
		/**
		 * Only pins registered at construction can be written; unknown ports or pins give FAILURE
		 * and add nothing.
		 */
		public Enums.eStatus write_pin(int port, int pinNum, Byte bValue) {
			if(port_to_pin_map.containsKey(port) == true){
				Map<Integer, Byte> valueMap = port_to_pin_map.get(port);
				if(valueMap != null && valueMap.containsKey(pinNum)){
					valueMap.replace(pinNum, bValue);
					return Enums.eStatus.SUCCESS;
				}
			}
			
			return Enums.eStatus.FAILURE;
		}
	}
	
	public ISL73849EvalSim(IFFeatureControl fCtrl, IFPinControl pCtrl, IFRegisterControl rCtrl, DeviceEval eval){
		featureCtrl = fCtrl;
		pinCtrl = pCtrl;
		myEval = eval;
		regCtrl = (ISL73849RegisterCtrlIF) rCtrl;
		if(pinCtrl != null){
			pinSim = new PinSim(pinCtrl.getDeviceMap());
		}
		
		if(regCtrl != null){
			registerSim = new RegisterSim(regCtrl.getDeviceMap());
		}
		
		commandSim = new HashMap<String, CommandSim>();
	}
}
