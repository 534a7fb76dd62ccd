/*
 * Models a register-level device controller. Each IFDeviceDef collects the device's candidate bus
 * addresses, one selected current address, registers keyed by name, commands, per-address value
 * widths and a RegAccess callback that performs the reads and writes. A caller stores the address
 * list with setDeviceAddress and then picks one entry with setCurrDeviceAddressUsingIdx;
 * getCurrDeviceAddr stays -1 until that succeeds. Registers can be reached either by raw device
 * and register address plus a bit field, or by a command string.
 */
package fenviRa.devices;

import fenviRa.CommonDefs;

import java.util.Map;

/**
 * this is the generic register control interface
 */
public interface IFRegisterControl {

	public DeviceRegProperties getRegisterControlProperties();

	public IFDeviceDef getIFDevice(String interfaceName);

	// inner classes
	/**
	 * this is container to wrap properties of register control UI 
	 */
	public static class DeviceRegProperties {
		String[] interfaceType;

		public DeviceRegProperties() {
		}

		public String[] getInterfaceType() {
			return interfaceType;
		}

		public void setInterfaceType(String[] iStr) {
			interfaceType = iStr;
		}
	}

	public static class IFDeviceDef {

		protected String interface_name = null;
		protected int[] device_address_list = null;
		/**
		 * Kept exactly as given by setDeviceAddressInStrings, unlike the numeric list, which
		 * setDeviceAddress copies.
		 */
		protected String[] device_strAddr_list = null;
		/**
		 * Stays -1 until setCurrDeviceAddressUsingIdx succeeds; replacing the address list later
		 * does not change it.
		 */
		protected int curr_device_address = -1;
		protected Map<String, Register> command_list = null;
		protected Map<String, Register> register_by_name_map = null;
		protected Map<String, Integer> register_valueWidInBytes_map = null;//key: register address in string
		protected Map<Integer, Integer> valueWidInBytesByAddr_map = null;//key: register address
		/**
		 * Defaults to one byte and has no setter, so only subclasses change it.
		 */
		protected int addr_width_in_bytes = 1;
		protected boolean isFuseAvailable = false;
		protected Map<String, Object> iFDeviceProperties = null;
		protected RegAccess register_action = null;

		public Map<String, Object> getIFDeviceProperties() {
			return iFDeviceProperties;
		}
		public boolean getIsFuseAvailable(){
			return isFuseAvailable;
		}
		public void setIsFuseAvailable(boolean ifa){
			isFuseAvailable = ifa;
		}
	
		public RegAccess getRegAccess() {
			return register_action;
		}

		public String[] getDeviceAddressInStrings(){
			return device_strAddr_list;
		}

		public void setDeviceAddressInStrings(String[] sl){
			device_strAddr_list = sl;
		}

		public int[] getDeviceAddress() {
			return device_address_list;
		}

		/**
		 * Clones the array so that later edits by the caller do not alter the stored list; a null
		 * argument throws NullPointerException.
		 */
		public int setDeviceAddress(int[] addr) {
			device_address_list = addr.clone();
			return CommonDefs.RETURN_VALUE.NORMAL;
		}
		
		public int getCurrDeviceAddr(){
			return curr_device_address;
		}

		/**
		 * Picks the address at idx from the stored list. Example: with list {32, 33}, idx 1 sets
		 * the current address to 33 and returns NORMAL. Idx 2, a negative idx or no list at all
		 * returns EXCEPTION and leaves the current address unchanged.
		 */
		public int setCurrDeviceAddressUsingIdx(int idx){
			if(device_address_list == null 
				|| idx < 0 
				|| idx >= device_address_list.length){
				return CommonDefs.RETURN_VALUE.EXCEPTION;
			} else {
				curr_device_address = device_address_list[idx];
				return CommonDefs.RETURN_VALUE.NORMAL;
			}
		}

		public Map<String, Register> getCommandList() {
			return command_list;
		}

		public Map<String, Integer> getValueWidthMap(){
			return register_valueWidInBytes_map;
		}

		public Map<String, Register> getNameRegisterMap() {
			return register_by_name_map;
		}

		/**
		 * Returns null both when no map is set and when the name is not a key.
		 */
		public Register getRegisterUsingName(String name) {
			if (register_by_name_map != null
					&& register_by_name_map.containsKey(name)) {
				return register_by_name_map.get(name);
			}

			return null;
		}

		public Map<Integer, Integer> getValueWidInBytesByAddMap() {
			return valueWidInBytesByAddr_map;
		}

		/**
		 * Offers two ways to reach a register: by device address and register address with a bit
		 * field given as location and length, or by a command string.
		 */
		public static interface RegAccess {
			public Long read_register_by_address(int deviceAddress, int registerAddress, 
												int bitLocation, int bitLength);

			public int write_register_by_address(int deviceAddress, long value, int registerAddress, 
												int bitLocation, int bitLength);

			public Long read_register_single(String cmd_type);

			public int write_register_single(String cmd_type, long value);

			public void regOKActionPerformed();

			public void command_read_all();

		}

	}
}
