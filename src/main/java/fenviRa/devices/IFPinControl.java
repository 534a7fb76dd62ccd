/*
 * Models a GPIO pin controller as a set of named device definitions. Each definition holds its
 * pins keyed by name and a PinAccess callback that reads and writes pin states by pin name.
 * Implementers hand out the devices through getDeviceMap or look one up by interface name, while
 * DevicePinProperties carries the interface type strings for the UI.
 */
package fenviRa.devices;

import fenviRa.CommonDefs;

import java.util.ArrayList;
import java.util.Map;

/**
 * this is the generic GPIO Pin interface
 */
public interface IFPinControl {

	public DevicePinProperties getPinControlProperties();

	public Map<String, IFDeviceDef> getDeviceMap();

	public IFDeviceDef getIFDevice(String interfaceName);

	// inner classes
	/**
	 * this is container to wrap properties of Pin Control UI
	 * 
	 */
	public static class DevicePinProperties {
		String[] interfaceType;

		public DevicePinProperties() {
		}

		public String[] getInterfaceType() {
			return interfaceType;
		}

		public void setInterfaceType(String[] iStr) {
			// Keeps the caller's array itself, so later changes to it show through
			// getInterfaceType.
			interfaceType = iStr;
		}
	}

	public static class IFDeviceDef {
		protected String interface_name = null;
		protected int device_address = -1;
		protected Map<String, PinDef> pin_def = null;
		protected ArrayList<String> pin_address_list = null;

		protected Map<String, Object> iFDeviceProperties = null;
		protected PinAccess pin_action = null;

		public Map<String, Object> getIFDeviceProperties() {
			return iFDeviceProperties;
		}

		public PinAccess getPinAccess() {
			return pin_action;
		}

		public int getDeviceAddress() {
			return device_address;
		}

		/**
		 * Accepts any value without a range check and always returns NORMAL.
		 */
		public int setDeviceAddress(int addr) {
			device_address = addr;
			return CommonDefs.RETURN_VALUE.NORMAL;
		}

		public Map<String, PinDef> getPinDefList(){
			return pin_def;
		}

		public ArrayList<String> getAddressList(){
			return pin_address_list;
		}

		/**
		 * Only the name is set; the other fields stay null, and the address -1, until a subclass
		 * fills them.
		 */
		public IFDeviceDef(String name) {
			interface_name = name;
		}

		public static interface PinAccess {
			public void regOKActionPerformed();

			public PinDef.Pin_State read_pin_state(String pinName); 

			public int write_pin_state(String pinName,PinDef.Pin_State pinState);

			public void command_read_all();

		}

	}
}
