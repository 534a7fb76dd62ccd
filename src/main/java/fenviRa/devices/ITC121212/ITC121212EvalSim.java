package fenviRa.devices.ITC121212;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Simulated board state: pin values, per-device register bytes and a name-to-callback map for
 * commands. The simulated MCU interfaces read and write through it instead of hardware.
 */
public class ITC121212EvalSim{
	IFFeatureControl featureCtrl;
	IFPinControl pinCtrl;
	ITC121212RegisterCtrlIF regCtrl;
	PinSim pinSim = null; // pins status simulation
	RegisterSim registerSim = null;
	DeviceEval myEval = null;
	Map<String, CommandSim> commandSim = null;

	// samples captured variables
	boolean isCaptureOngoing = false;
	int captureSize = 0; // capture sample width how long
	double sampleRate = 0;
	int sampleBitWidth = 0;
	long currTimeInMillSec = -1;
	CommonDefs.eCaptureMode captureMode = null;
	int samplesReceived = 0;
	CommonDefs.eSampleReadMode sampleReadMode = null;
	
	/**
	 * Base callback returns null, not a status, so any entry put into commandSim must override
	 * CommandCallback.
	 */
	class CommandSim {
		String command_name;
		public PeldaLor.Common.Enums.eStatus CommandCallback
		(String name, 
		Object mode,
		ParameterMessage[] param_msgs,
		ArrayList<Byte> bufList) {
			return null;
		}
	}
	
	public PinSim getPinSim() {
		return pinSim;
	}
	
	public RegisterSim getRegisterSim() {
		return registerSim;
	}
	
	public Map<String, CommandSim> getCommandSim() {
		return commandSim;
	}
	
	/**
	 * Each device address owns one flat byte buffer, plus a map from register address to its byte
	 * offset in that buffer.
	 */
	class RegisterSim {
		Map<Integer, byte[]> device_to_register_map = new HashMap<Integer, byte[]>();
		Map<Integer, Map<Integer, Integer> > device_addr_to_offset_map = new HashMap<Integer, Map<Integer, Integer> >();
		// map between device address index, with two indices -- 1st index is for device addr, 2nd index is for register addr
		
		// pre-calculate and pre-allocate the buffer
		void makeRegisterBuffer(Map<String, IFRegisterControl.IFDeviceDef> iFDevice_Map) {
			// for each device
			for (String devName : iFDevice_Map.keySet()) {
				IFRegisterControl.IFDeviceDef devDef = iFDevice_Map.get(devName);
				
				// max address for this device
				int maxAddr = -1;

				// Sized by register entries, not distinct addresses, so the sorted list can hold
				// duplicates when registers share an address.
				int[] addrList = new int[devDef.getNameRegisterMap().size()];
				int numAddr = 0;

				// collect its addresses
				Map<Integer, Integer> addr_to_valueWidthInBytes_map = new HashMap<Integer, Integer>();
				for (String regName : devDef.getNameRegisterMap().keySet()) {
					addrList[numAddr++] = devDef.getNameRegisterMap().get(regName).getAddress();
					
					// build mapping between address and value width in bytes
					if (addr_to_valueWidthInBytes_map.containsKey(devDef.getNameRegisterMap().get(regName).getAddress())) {
						// check if the data width for each address is aligned (should never be, only for debug purpose)
						if (devDef.getNameRegisterMap().get(regName).getValueWidthInBytes() != addr_to_valueWidthInBytes_map
								.get(devDef.getNameRegisterMap().get(regName).getAddress())) {
							Util.dbgMsg("Register width in bytes not aligned correctly in Sim.\n");
						}
					}
					else {
						addr_to_valueWidthInBytes_map.put(devDef.getNameRegisterMap().get(regName).getAddress(), 
								devDef.getNameRegisterMap().get(regName).getValueWidthInBytes());
					}
				}
				
				// prepare simulation buffer
				// calculate how much buffer size this needs, the calculation is very primitive
				// assume consecutive addressing, all address can be read/write
				// width is 4 bytes, each read up to 4 bytes
				
				// sort the addrList
				Arrays.sort(addrList);
				
				devDef.getNameRegisterMap();
				
				// address to offset mapping
				Map<Integer, Integer> addr_to_offset_map = new HashMap<Integer, Integer>();
				
				// Needs at least one register per device, since addrList[0] is read
				// unconditionally. Bytes before addrList[0]*4 are allocated but never mapped.
				// Example with addresses 2, 3, 5 of width 4: 2->8, 3->12, gap 2 adds 4, 5->20,
				// buffer 24 bytes.
				int currOffset = addrList[0]*4; // offset of curr address
				for (numAddr = 0; numAddr < addrList.length; numAddr ++) {
					// Duplicates of an address get one offset and consume space once.
					if (!addr_to_offset_map.containsKey(addrList[numAddr])) {
						addr_to_offset_map.put(addrList[numAddr], currOffset);
						currOffset+= addr_to_valueWidthInBytes_map.get(addrList[numAddr]);
					}
					
					// Gaps are counted as 4 bytes per skipped address whatever the register width.
					// Duplicate entries give a gap of 0.
					if (numAddr + 1 < addrList.length) {
						// check the gap between the current address and the next address
						int gap = addrList[numAddr+1] - addrList[numAddr]; // our assumption is that 4 bytes per address
						
						if (gap > 1) {
							// have the address gap
							currOffset += (gap-1)*4;
						}
					}
				}
				
				if (currOffset > 0) {
					byte[] buf = new byte[currOffset];
					// If two device definitions share a device address, the first one's buffer and
					// offsets are kept.
					if (!device_to_register_map.containsKey(devDef.getCurrDeviceAddr()))
						device_to_register_map.put(devDef.getCurrDeviceAddr(), buf); // register data read back buffer for each device
					
					if (!device_addr_to_offset_map.containsKey(devDef.getCurrDeviceAddr()))
						device_addr_to_offset_map.put(devDef.getCurrDeviceAddr(), addr_to_offset_map); // offset for each device
				}
			}						
		}
		
		public RegisterSim(Map<String, IFRegisterControl.IFDeviceDef> iFDevice_Map) {
			// some buffers need to be created based on the registers
			makeRegisterBuffer(iFDevice_Map);
		}
		
		/**
		 * Returns null for a non-positive length or an unmapped register address. devAddr must
		 * already have a buffer. A read running past the buffer end is cut short, not rejected.
		 */
		public byte[] read(int devAddr, int addr, int numOfReg, int RegLenInBytes) {
			int byteLen = numOfReg*RegLenInBytes;
			if (byteLen <= 0) return null;
			Integer startAddr = device_addr_to_offset_map.get(devAddr).get(addr);
			
			if (startAddr == null) return null;
						
			if (startAddr + byteLen > device_to_register_map.get(devAddr).length) {
				byteLen = device_to_register_map.get(devAddr).length - startAddr; // curtail the read, for simulation purpose, application should not let this situation happen
			}
			byte[] rb = new byte[byteLen];
			System.arraycopy(device_to_register_map.get(devAddr), startAddr, rb, 0, byteLen);
			
			return rb;
		}
		
		/**
		 * Unlike read, an overrun or a buf whose length is not numOfReg*RegLenInBytes is refused
		 * outright, and so is an unmapped addr.
		 */
		public int write(int devAddr, int addr, int numOfReg, int RegLenInBytes, byte[] buf) {
			int byteLen = numOfReg*RegLenInBytes;
			Integer startAddr = device_addr_to_offset_map.get(devAddr).get(addr);

			if (startAddr == null || byteLen < 0 ||
				(startAddr + byteLen > device_to_register_map.get(devAddr).length) ||
				(byteLen != buf.length)) return CommonDefs.RETURN_VALUE.EXCEPTION;
					
			System.arraycopy(buf, 0, device_to_register_map.get(devAddr), startAddr, byteLen);
			
			return CommonDefs.RETURN_VALUE.NORMAL;
		}
		
	}
	
	/**
	 * All pins start at 0. Pins are keyed by port and pin number only, so equal numbers from
	 * different devices share one slot.
	 */
	class PinSim { // pin simulation
		// port --> (pinNum --> value)
		Map<Integer, Map<Integer, Byte> > port_to_pin_map = new HashMap<Integer, Map<Integer, Byte> >();
		
		Random rand;
		
		public PinSim(Map<String, IFPinControl.IFDeviceDef> ifPinCtrl) {
			for (IFPinControl.IFDeviceDef ifDev : ifPinCtrl.values()) {
				// get the pin list
				Map<String, PinDef> pinList = ifDev.getPinDefList();
				for (PinDef pin : pinList.values()) {
					if (!port_to_pin_map.containsKey(pin.getPortNumber())) {
						// Placeholder, replaced by a real map just below.
						port_to_pin_map.put(pin.getPortNumber(), null);
					}
					
					Map<Integer,Byte> valueMap = port_to_pin_map.get(pin.getPortNumber());
					
					if (valueMap == null) {
						valueMap = new HashMap<Integer,Byte>();
						valueMap.put(pin.getPinNumber(), (byte)0);
						port_to_pin_map.replace(pin.getPortNumber(), valueMap);
					}
					else if (valueMap.containsKey(pin.getPinNumber())) {
						// A pin listed twice is reset to 0, not duplicated.
						valueMap.replace(pin.getPinNumber(), (byte)0);
					}
					else {
						valueMap.put(pin.getPinNumber(), (byte)0);
					}
				}
			}
			
			rand = new Random();
		}
		
		public Byte read_pin (int port, int pinNum) {
			if (port_to_pin_map.containsKey(port)) {
				Map<Integer, Byte> valueMap = port_to_pin_map.get(port);
				if (valueMap != null && valueMap.containsKey(pinNum)) {
					return valueMap.get(pinNum);
				}
			}
			return null;
		}
		
		/**
		 * Only pins known at construction can be written. An unknown pin is never added and gives
		 * FAILURE.
		 */
		public Enums.eStatus write_pin (int port, int pinNum, Byte bValue) {
			if (port_to_pin_map.containsKey(port)) {
				Map<Integer, Byte> valueMap = port_to_pin_map.get(port);
				if (valueMap != null && valueMap.containsKey(pinNum)) {
					valueMap.replace(pinNum, bValue);
					return Enums.eStatus.SUCCESS;
				}
			}
			return Enums.eStatus.FAILURE;
		}
	}
	
	/**
	 * rCtrl must be an ITC121212RegisterCtrlIF or null, otherwise the cast throws. A null control
	 * leaves that simulator null. commandSim is always created, empty.
	 */
	public ITC121212EvalSim (IFFeatureControl fCtrl, IFPinControl pCtrl, IFRegisterControl rCtrl, DeviceEval eval) {
		this.featureCtrl = fCtrl;
		this.pinCtrl = pCtrl;
		this.myEval = eval;
		regCtrl = (ITC121212RegisterCtrlIF) rCtrl;
		
		// create data simulation environment
		if (pinCtrl != null)
			pinSim = new PinSim(pinCtrl.getDeviceMap());
			
		if (regCtrl != null)
			registerSim = new RegisterSim(regCtrl.getDeviceMap());
		
		commandSim = new HashMap<String, CommandSim>();
		// for command simulation, just put them into commandSim, and need to implement its interface
	}
}
