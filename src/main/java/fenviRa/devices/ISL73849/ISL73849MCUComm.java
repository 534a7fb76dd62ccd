/*
 * Gives the ISL73849 evaluation board its communication layer on top of the HID dongle base class,
 * plus an in-process simulator that can stand in for the dongle. When simulation is on, setSimMode
 * puts the simulator objects into the base class's PC and device interface maps. Read and Write
 * calls then go to the pin and register simulators of the ISL73849EvalSim obtained through
 * setDeviceEval. When simulation is off, setSimMode puts real HIDDongle interface objects back in
 * those slots. InitBoard then programs the real dongle's GPIO ports, pull-ups and I2C settings in
 * a fixed sequence, and returns at once if the simulator is installed.
 */
package fenviRa.devices.ISL73849;

import PeldaLor.Common.Enums;
import PeldaLor.Common.Utils;
import PeldaLor.DeviceInterface.IMCUToDevice;
import PeldaLor.MCUComm.SiliconLabs.HIDDongle.HIDDongleMCUComm;
import PeldaLor.MCUComm.SiliconLabs.HIDDongle.HIDDongle_GPIO;
import PeldaLor.MCUComm.SiliconLabs.HIDDongle.HIDDongle_I2C;
import PeldaLor.MCUComm.SiliconLabs.HIDDongle.HIDDongle_USBHID;
import PeldaLor.Message.ParameterMessage;
import PeldaLor.Message.ValueMessage;
import PeldaLor.PCInterface.IMCUToPC;

import fenviRa.CommonDefs;
import fenviRa.Util;
import fenviRa.devices.GUICommonStrings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Its behaviour depends on which objects are in the inherited PC and device maps, so call
 * setDeviceEval before simulated reads or writes and call setSimMode before InitBoard.
 */
public class ISL73849MCUComm extends HIDDongleMCUComm {
	///////////////////////////////////////////////////////////////////////////////////
	//Simulator
	///////////////////////////////////////////////////////////////////////////////////
	
	class IFTDIToPCUSBHIDSim implements IMCUToPC {
		/**
		 * Double-brace initialisation makes an anonymous HashMap subclass seeded with two entries,
		 * keyed by the same string as each message's name: a COM port choice and a baud rate with
		 * its unit.
		 */
		Map<String, ParameterMessage> configParameters = new HashMap<String, ParameterMessage>(){{
			put("COM Port", new ParameterMessage("COM Port",
				new ValueMessage("COM 0", new String[] {"COM 0", "COM 1", "COM 7"}),
				new ValueMessage(null, null)));
			put("BaudRate", new ParameterMessage("BaudRate", 
				new ValueMessage(9600, null),
				new ValueMessage(CommonDefs.eFrequency.Hz.toString(), CommonDefs.eFrequency.Hz.toStringArray())));
		}};
		
		@Override public boolean IsConnected() {return true;};
		@Override public boolean IsBusy() {return false;};
		@Override public HashMap<String, Object> getOptions() {return null;};
		@Override public String getInterfaceName() {return null;};
		@Override public Enums.eStatus Connect() {return Enums.eStatus.SUCCESS;};
		@Override public Enums.eStatus Connect(ParameterMessage[] param_msg) {return Enums.eStatus.SUCCESS;};
		@Override public Enums.eStatus Disconnect() {return Enums.eStatus.SUCCESS;};
		@Override public Enums.eStatus Disconnect(ParameterMessage[] param_msg) {return Enums.eStatus.SUCCESS;};
		/**
		 * Copies value and options from each incoming message into the stored entry with the same
		 * name. Names that are not stored are skipped silently, and the result is SUCCESS whatever
		 * was matched.
		 */
		@Override public Enums.eStatus SetConfig(ParameterMessage[] param_msgs) {
			for (ParameterMessage paraMsg: param_msgs) {
				if (configParameters.containsKey(paraMsg.Name)) {
					ParameterMessage curMsg = configParameters.get(paraMsg.Name);
					curMsg.Data.setValue(paraMsg.Data.getValue());
					curMsg.Data.setValueOptions(paraMsg.Data.getValueOptions());
					curMsg.Unit.setValue(paraMsg.Unit.getValue());
					curMsg.Unit.setValueOptions(paraMsg.Unit.getValueOptions());
				}
			}
			return Enums.eStatus.SUCCESS;
		};
		/**
		 * Mirror of SetConfig: fills the caller's messages in place from the stored entries and
		 * leaves unknown names untouched.
		 */
		@Override public Enums.eStatus GetConfig(ParameterMessage[] param_msgs) {
			for (ParameterMessage paraMsg: param_msgs) {
				if (configParameters.containsKey(paraMsg.Name)) {
					ParameterMessage curMsg = configParameters.get(paraMsg.Name);
					paraMsg.Data.setValue(curMsg.Data.getValue());
					paraMsg.Data.setValueOptions(curMsg.Data.getValueOptions());
					paraMsg.Unit.setValue(curMsg.Unit.getValue());
					paraMsg.Unit.setValueOptions(curMsg.Unit.getValueOptions());
				}
			}
			return Enums.eStatus.SUCCESS;
		};
		@Override public ParameterMessage[] GetSupportedConfigs() {return null;};
		@Override public java.util.ArrayList<String> GetSupportedCommands() {return null;};
		@Override public ParameterMessage[] GetSupportedParamMsgs() {return null;};
		/**
		 * Routes by interface name to the pin simulator (GPIO) or the register simulator (I2C).
		 * Any other name, or a missing simulator, gives FAILURE.
		 */
		@Override public Enums.eStatus Read(String interface_name, Object mode, int device_addr, int reg_addr, int offset, int width, int reg_data_width_in_bytes, byte[] buf) {
			// myEvalSim is only set by setDeviceEval, so reads fail until an eval with a simulator
			// has been supplied.
			if (myEvalSim == null) return Enums.eStatus.FAILURE;
			if (interface_name.equals(Enums.eDeviceInterface.GPIO.toString())) {
				// GPIO uses one byte per pin, so buf must hold width bytes; pins offset to
				// offset+width-1 of port device_addr land in buf[0] to buf[width-1].
				if (buf.length < 0 + width) return Enums.eStatus.FAILURE;
				
				int ii;
				for (ii=0; ii<width; ii++) {
					Byte rv;
					// A null pin value means the simulator does not know that pin, and the read
					// stops there with FAILURE.
					if ((rv = myEvalSim.getPinSim().read_pin(device_addr, offset+ii)) == null) return Enums.eStatus.FAILURE;
					buf[ii + 0] = rv;
				}
				
				int rv = CommonDefs.RETURN_VALUE.NORMAL;
				if (rv < CommonDefs.RETURN_VALUE.NORMAL) return Enums.eStatus.FAILURE;
				return Enums.eStatus.SUCCESS;
			} else if (interface_name.equals(Enums.eDeviceInterface.I2C.toString())) {
				// For I2C, width is in bits, so buf needs ceil(width/8) bytes, for example two
				// bytes for a 10-bit field.
				if (buf.length < 0 + (width + 7) / 8) return Enums.eStatus.FAILURE;
				
				ISL73849EvalSim.RegisterSim regSim = myEvalSim.getRegisterSim();
				int regReadWidth = 1;
				if (reg_data_width_in_bytes > 0) {
					// Counts how many registers cover bits 0 to offset+width. Example: offset 4,
					// width 10 gives (21/8)=2 bytes, so one register if registers are two bytes
					// wide and two if they are one byte wide. A non-positive register width falls
					// back to a single register.
					regReadWidth = (((offset + width + 7) / 8) + reg_data_width_in_bytes - 1) / reg_data_width_in_bytes;
				}
				byte[] rba;
				if ((rba = regSim.read(device_addr, reg_addr, regReadWidth, reg_data_width_in_bytes)) == null) return Enums.eStatus.FAILURE;
				
				if (buf.length < 0 + (width + 7) / 8) return Enums.eStatus.FAILURE;
				// The bitShiftAcrossByteArray call takes width bits from bit offset of the
				// register bytes and puts them into buf starting at bit 0. Results at or below
				// LOGICAL_FAIL count as failure.
				int rv = Util.bitShiftAcrossByteArray(rba, offset, buf, 0, width);
				if (rv <= CommonDefs.RETURN_VALUE.LOGICAL_FAIL) return Enums.eStatus.FAILURE;
				return Enums.eStatus.SUCCESS;
			}
			return Enums.eStatus.FAILURE;
		}
		/**
		 * Same routing and buffer-size rules as Read, but data flows from buf into the simulators.
		 */
		@Override public Enums.eStatus Write(String interface_name, Object mode, int device_addr, int reg_addr, int offset, int width, int reg_data_width_in_bytes, byte[] buf) {
			if (myEvalSim == null) return Enums.eStatus.FAILURE;
			if (interface_name.equals(Enums.eDeviceInterface.GPIO.toString())) {
				if (buf.length < 0 + width) return Enums.eStatus.FAILURE;
				
				int ii;
				for (ii=0; ii<width; ii++) {
					// Pins are written one by one, so a failure part-way leaves the earlier pins
					// already changed.
					Enums.eStatus rv = myEvalSim.getPinSim().write_pin(device_addr, offset+ii, buf[ii + 0]);
					if (rv == Enums.eStatus.FAILURE) return rv;
				}
				
				return Enums.eStatus.SUCCESS;
			} else if (interface_name.equals(Enums.eDeviceInterface.I2C.toString())) {
				if (buf.length < 0 + (width + 7) / 8) return Enums.eStatus.FAILURE;
				
				ISL73849EvalSim.RegisterSim regSim = myEvalSim.getRegisterSim();
				int regWriteWidth = 1;
				if (reg_data_width_in_bytes > 0) {
					// Same register-count formula as in Read, so a field spans the same registers
					// in both directions.
					regWriteWidth = (((offset + width + 7) / 8) + reg_data_width_in_bytes - 1) / reg_data_width_in_bytes;
				}
					
				byte[] wba;
				// Read-modify-write: the current register bytes are fetched first, so the bits
				// outside the field keep their values when the whole registers are written back.
				if ((wba = regSim.read(device_addr, reg_addr, regWriteWidth, reg_data_width_in_bytes)) == null) return Enums.eStatus.FAILURE;
				// Arguments are the reverse of Read's call: the field goes from bit 0 of buf into
				// bit offset of the register bytes.
				int rv = Util.bitShiftAcrossByteArray(buf, 0, wba, offset, width);
				if (rv < CommonDefs.RETURN_VALUE.NORMAL) return Enums.eStatus.FAILURE;
				rv = regSim.write(device_addr, reg_addr, regWriteWidth, reg_data_width_in_bytes, wba);
				if (rv <= CommonDefs.RETURN_VALUE.LOGICAL_FAIL) return Enums.eStatus.FAILURE;
				
				return Enums.eStatus.SUCCESS;
			}
			return Enums.eStatus.FAILURE;
		}
		/**
		 * The simulator accepts no commands. Every call returns FAILURE, so callers such as
		 * InitBoard must not issue commands while it is installed.
		 */
		@Override public Enums.eStatus Command(String command_name, Object mode, ParameterMessage[] param_msgs, java.util.ArrayList<Byte> bufList) {
			if (myEvalSim == null) {}
			
			return Enums.eStatus.FAILURE;
		}
	};
	/**
	 * Device-side placeholders for simulation: they report no ports, modes or features and accept
	 * any configuration.
	 */
	class IFTDIToDeviceGPIOSim implements IMCUToDevice {
		public HashMap<String, Integer> getPortsInfo() {return null;};
		public HashMap<String, Object> getModes() {return null;};
		@Override public String getInterfaceName() {return null;};
		@Override public HashMap<String, Object> getSupportedFeatures() {return null;};
		public Enums.eStatus SetConfig(ParameterMessage[] param_msg) {return Enums.eStatus.SUCCESS;};
		public Enums.eStatus GetConfig(ParameterMessage[] param_msg) {return Enums.eStatus.SUCCESS;};
	};
	class IFTDIToDevicePMBusSim implements IMCUToDevice {
		public HashMap<String, Integer> getPortsInfo() {return null;};
		public HashMap<String, Object> getModes() {return null;};
		@Override public String getInterfaceName() {return null;};
		@Override public HashMap<String, Object> getSupportedFeatures() {return null;};
		public Enums.eStatus SetConfig(ParameterMessage[] param_msg) {return Enums.eStatus.SUCCESS;};
		public Enums.eStatus GetConfig(ParameterMessage[] param_msg) {return Enums.eStatus.SUCCESS;};
	};
	
	/**
	 * Set together by setDeviceEval, and myEvalSim is the state that the simulator's Read and
	 * Write depend on.
	 */
	ISL73849Eval myEval = null;
	ISL73849EvalSim myEvalSim = null;
	/**
	 * Created once per instance so setSimMode can recognise them with instanceof when switching
	 * back to hardware.
	 */
	IFTDIToPCUSBHIDSim iFTDIToPCUSBHIDSim = new IFTDIToPCUSBHIDSim();
	IFTDIToDeviceGPIOSim iFTDIToDeviceGPIOSim = new IFTDIToDeviceGPIOSim();
	IFTDIToDevicePMBusSim iFTDIToDevicePMBusSim = new IFTDIToDevicePMBusSim();
	
	public void setDeviceEval(ISL73849Eval eval) {
		myEval = eval;
		// With a null eval the old simulator reference is kept, because only myEval is cleared.
		if (myEval != null) myEvalSim = myEval.getDeviceEvalSim();
	}
	
	public void setSimMode(boolean isSimEnabled) {
		if (isSimEnabled) {
			// Enabling overwrites whatever occupies the USB HID, GPIO and I2C slots, adding a slot
			// if it was absent.
			if (getPCComms().containsKey(Enums.ePCInterface.USB_HID.toString())) getPCComms().replace(Enums.ePCInterface.USB_HID.toString(), iFTDIToPCUSBHIDSim);
			else getPCComms().put(Enums.ePCInterface.USB_HID.toString(), iFTDIToPCUSBHIDSim);
			if (getDeviceComms().containsKey(Enums.eDeviceInterface.GPIO.toString())) getDeviceComms().replace(Enums.eDeviceInterface.GPIO.toString(), iFTDIToDeviceGPIOSim);
			else getDeviceComms().put(Enums.eDeviceInterface.GPIO.toString(), iFTDIToDeviceGPIOSim);
			if (getDeviceComms().containsKey(Enums.eDeviceInterface.I2C.toString())) getDeviceComms().replace(Enums.eDeviceInterface.I2C.toString(), iFTDIToDevicePMBusSim);
			else getDeviceComms().put(Enums.eDeviceInterface.I2C.toString(), iFTDIToDevicePMBusSim);
		} else {
			// Disabling replaces an entry only if it is a simulator object or the slot is empty,
			// so an existing hardware object is kept rather than recreated.
			if (getPCComms().containsKey(Enums.ePCInterface.USB_HID.toString()) && getPCComms().get(Enums.ePCInterface.USB_HID.toString()) instanceof IFTDIToPCUSBHIDSim) getPCComms().replace(Enums.ePCInterface.USB_HID.toString(), new HIDDongle_USBHID(GUICommonStrings.HID_Path));
			else if (!getPCComms().containsKey(Enums.ePCInterface.USB_HID.toString())) getPCComms().put(Enums.ePCInterface.USB_HID.toString(), new HIDDongle_USBHID(GUICommonStrings.HID_Path));
			if (getDeviceComms().containsKey(Enums.eDeviceInterface.GPIO.toString()) && getDeviceComms().get(Enums.eDeviceInterface.GPIO.toString()) instanceof IFTDIToDeviceGPIOSim) getDeviceComms().replace(Enums.eDeviceInterface.GPIO.toString(), new HIDDongle_GPIO());
			else if (!getDeviceComms().containsKey(Enums.eDeviceInterface.GPIO.toString())) getDeviceComms().put(Enums.eDeviceInterface.GPIO.toString(), new HIDDongle_GPIO());
			if (getDeviceComms().containsKey(Enums.eDeviceInterface.I2C.toString()) && getDeviceComms().get(Enums.eDeviceInterface.I2C.toString()) instanceof IFTDIToDevicePMBusSim) getDeviceComms().replace(Enums.eDeviceInterface.I2C.toString(), new HIDDongle_I2C());
			else if (!getDeviceComms().containsKey(Enums.eDeviceInterface.I2C.toString())) getDeviceComms().put(Enums.eDeviceInterface.I2C.toString(), new HIDDongle_I2C());
		}
	}
	
	/**
	 * Steps run in order and the first non-SUCCESS status is returned as is, so an early failure
	 * leaves later settings unapplied.
	 */
	public Enums.eStatus InitBoard(HIDDongleMCUComm hid_dongle) {
		Enums.eStatus es = Enums.eStatus.SUCCESS;
		
		if (hid_dongle == null) return Enums.eStatus.getTheStatusWithDetails(Enums.eStatus.FAILURE, "Passed HIDDongleMCUComm object is null.");
		
		// Get the USB HID interface
		IMCUToPC hid_usb = getPCComms().get(Enums.ePCInterface.USB_HID.toString());
		if (hid_usb == null) {
			es = Enums.eStatus.FAILURE;
			es.SetResult("Could not find USB HID!");
			return es;
		} else if (hid_usb instanceof IFTDIToPCUSBHIDSim) {
			return es;
		}
		
		// Write 8-bit value to GPIO Port-1
		byte[] p1_buf = Utils.Convert.BytesTobytes(Utils.ReverseOrder(new Byte[] {0x00, 0x00, 0x00, 0x00, 0x01, 0x01, 0x00, 0x01}));
		es = hid_usb.Write(Enums.eDeviceInterface.GPIO.toString(), null, 1, -1, 0, 8, -1, p1_buf);
		if (es != Enums.eStatus.SUCCESS) return es;
		
		// Write 8-bit value to GPIO Port-2
		byte[] p2_buf = Utils.Convert.BytesTobytes(Utils.ReverseOrder(new Byte[] {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00})); // 0x00000000
		// Port 2 gets 0 on all eight pins.
		es = hid_usb.Write(Enums.eDeviceInterface.GPIO.toString(), null, 2, -1, 0, 8, -1, p2_buf);
		if (es != Enums.eStatus.SUCCESS) return es;
		
		// Configure weak pull-ups
		ParameterMessage[] gpio_configs = new ParameterMessage[] {
				new ParameterMessage(HIDDongle_USBHID.Command.ParamMsg.GPIO_P1_CONF, null, null),
				new ParameterMessage(HIDDongle_USBHID.Command.ParamMsg.GPIO_P2_CONF, null, null),
				new ParameterMessage(HIDDongle_USBHID.Command.ParamMsg.GPIO_WEAK_PUDIS, null, null)};
		// The messages are built with null data, and GET fills them in. This must come first
		// because the next line writes into gpio_configs[2].Data, and so that SET writes back the
		// port 1 and port 2 settings it read unchanged.
		es = hid_usb.Command(HIDDongle_USBHID.Command.GET_GPIO_CONFIG, null, gpio_configs, null);
		if (es != Enums.eStatus.SUCCESS) return es;
		// Only the weak pull-up field changes, to the dongle library's "WeakPullupEnabled" value.
		gpio_configs[2].Data.Value = HIDDongle_GPIO.GetSupportedFeatures().get("WeakPullupEnabled");
		es = hid_usb.Command(HIDDongle_USBHID.Command.SET_GPIO_CONFIG, null, gpio_configs, null);
		if (es != Enums.eStatus.SUCCESS) return es;
		
		// Set I2C read start type and 400 kHz frequency
		ParameterMessage[] i2c_configs = new ParameterMessage[] {
				new ParameterMessage(HIDDongle_USBHID.Command.ParamMsg.I2C_READ_START_TYPE, null, null),
				new ParameterMessage(HIDDongle_USBHID.Command.ParamMsg.I2C_FREQ, null, null),
				new ParameterMessage(HIDDongle_USBHID.Command.ParamMsg.I2C_EXT_HOLD, null, null),
				new ParameterMessage(HIDDongle_USBHID.Command.ParamMsg.I2C_PSEUDO_RANDOM_READ, null, null)};
		// Reads all four I2C settings so the messages hold current data before two of them are
		// edited.
		es = hid_usb.Command(HIDDongle_USBHID.Command.GET_I2C_CONFIG, null, i2c_configs, null);
		if (es != Enums.eStatus.SUCCESS) return es;
		i2c_configs[0].Data.Value = HIDDongle_I2C.GetSupportedFeatures().get("I2C.RepeatedStart");
		// The frequency message gets a new data and unit pair, 400 with unit KHz, instead of being
		// edited in place.
		i2c_configs[1].Data = new ValueMessage(400, null);
		i2c_configs[1].Unit = new ValueMessage(Enums.eUnitFrequency.KHz.toString(), new Object[] {Enums.eUnitFrequency.KHz.toString()});
		// Only frequency and read start type are sent back, frequency first. The hold and
		// pseudo-random-read settings just read are not included.
		es = hid_usb.Command(HIDDongle_USBHID.Command.SET_I2C_CONFIG, null, new ParameterMessage[] {i2c_configs[1], i2c_configs[0]}, null);
		if (es != Enums.eStatus.SUCCESS) return es;
		
		// GPIO Initialization
		es = hid_usb.Read(Enums.eDeviceInterface.GPIO.toString(), null, 1, -1, 0, 8, -1, p1_buf);
		if (es != Enums.eStatus.SUCCESS) return es;
		es = hid_usb.Read(Enums.eDeviceInterface.GPIO.toString(), null, 2, -1, 0, 8, -1, p2_buf);
		if (es != Enums.eStatus.SUCCESS) return es;
		
		// The library stores the levels as Integer, and they are cut to byte to compare with and
		// store into the one-byte pin values.
		byte low = (byte) ((Integer) HIDDongle_GPIO.GetSupportedFeatures().get("Low")).intValue();
		byte high = (byte) ((Integer) HIDDongle_GPIO.GetSupportedFeatures().get("High")).intValue();
		
		// Update port 1 pins 1 and 2 from the level just read
		if (p1_buf[1] > low) p1_buf[1] = low;
		else {
			p1_buf[1] = high;
			p1_buf[2] = high;
		}
		// Writes the whole port 1 buffer, so the other six pins are written back with the levels
		// just read.
		es = hid_usb.Write(Enums.eDeviceInterface.GPIO.toString(), null, 1, -1, 0, 8, -1, p1_buf);
		if (es != Enums.eStatus.SUCCESS) return es;
		
		return es;
	}
}
