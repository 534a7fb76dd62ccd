package fenviRa.devices.ITC121212;

import PeldaLor.Common.Enums;
import PeldaLor.DeviceInterface.IMCUToDevice;
import PeldaLor.MCUComm.Vorago.VA416x0.VA41620MCUComm;
import PeldaLor.MCUComm.Vorago.VA416x0.VA41620_UART;
import PeldaLor.Message.ParameterMessage;
import PeldaLor.Message.ValueMessage;
import PeldaLor.PCInterface.IMCUToPC;

import fenviRa.CommonDefs;
import fenviRa.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ITC121212MCUComm  extends VA41620MCUComm{
	// below are used in simulation environment
	class IVoragoToPCUARTSim implements IMCUToPC { // implement UART config set/get interface, should support read/write/config/etc.
		// COM Port & BaudRate & connections
		Map<String, ParameterMessage> configParameters = new HashMap<String, ParameterMessage>() 
		{
			{
				// The map is filled in an instance initializer of an anonymous HashMap subclass;
				// COM Port starts at "COM 0" with three choices, and BaudRate starts at 9600 with
				// choices 115200 and 9600 and a Hz unit.
				put("COM Port", new ParameterMessage("COM Port",
									new ValueMessage("COM 0", new Object[] {"COM 0", "COM 1", "COM 7"}),
										new ValueMessage(null, null)));
				put("BaudRate", new ParameterMessage("BaudRate",
									new ValueMessage(Integer.valueOf(9600), Util.convertIntegerToObjectArray(new int[] {115200, 9600})),
										new ValueMessage(CommonDefs.eFrequency.Hz.toString(), CommonDefs.eFrequency.Hz.toStringArray())));
			}
		};
		
		public boolean IsConnected() {
			return true;
		}

		public boolean IsBusy() {
			return false;
		}

		public HashMap<String, Object> getOptions() {
			return null;
		}

		public String getInterfaceName() {
			return null;
		}

		public Enums.eStatus Connect() {
			return Enums.eStatus.SUCCESS;
		}

		public Enums.eStatus Connect(ParameterMessage[] param_msg) {
			return Enums.eStatus.SUCCESS;
		}

		@Override
		public Enums.eStatus Disconnect() {
			return Enums.eStatus.SUCCESS;
		}

		public Enums.eStatus Disconnect(ParameterMessage[] param_msg) {
			return Enums.eStatus.SUCCESS;
		}

		@Override
		public Enums.eStatus SetConfig(ParameterMessage[] param_msgs) {
			// Names not in configParameters are skipped without error, so the call reports SUCCESS
			// even when nothing matched; matching entries have their stored Data and Unit values
			// overwritten in place.
			for (ParameterMessage paraMsg:param_msgs) {
				if (!configParameters.containsKey(paraMsg.Name)) {
					continue;
				}
				else {
					ParameterMessage curMsg = configParameters.get(paraMsg.Name);
					curMsg.Data.setValue(paraMsg.Data.getValue());
					curMsg.Unit.setValue(paraMsg.Unit.getValue());
				}
			}
			return Enums.eStatus.SUCCESS;
		}

		@Override
		public Enums.eStatus GetConfig(ParameterMessage[] param_msgs) {
			// The caller's messages are filled in place with the stored value and options, and
			// null options are copied as null.
			for (ParameterMessage paraMsg:param_msgs) {
				if (!configParameters.containsKey(paraMsg.Name)) {
					continue;
				}
				else {
					ParameterMessage curMsg = configParameters.get(paraMsg.Name);
					paraMsg.Data.setValue(curMsg.Data.getValue());
					if (curMsg.Data.getValueOptions() == null)
						paraMsg.Data.setValueOptions(null);
					else
						paraMsg.Data.setValueOptions(curMsg.Data.getValueOptions());
					paraMsg.Unit.setValue(curMsg.Unit.getValue());
					if (curMsg.Unit.getValueOptions() == null)
						paraMsg.Unit.setValueOptions(null);
					else
						paraMsg.Unit.setValueOptions(curMsg.Unit.getValueOptions());
				}
			}
			
			return Enums.eStatus.SUCCESS;
		}

		public ParameterMessage[] GetSupportedConfigs() {
			return null;
		}

		public ArrayList<String> GetSupportedCommands() {
			return null;
		}

		@Override
		public ParameterMessage[] GetSupportedParamMsgs() {
			// A fresh array is built on each call, and only ApplicationID carries a list of
			// allowed values, {0, 1}.
			return new ParameterMessage[] {
					new ParameterMessage("SampleRate", new ValueMessage(null, null), null),
					new ParameterMessage("CaptureSize", new ValueMessage(null, null), null),
					new ParameterMessage("SampleWidthInBits", new ValueMessage(null, null), null),
					new ParameterMessage("SampleSize", new ValueMessage(null, null), null),
					new ParameterMessage("BinFile", new ValueMessage(null, null), null),
					new ParameterMessage("ApplicationID", new ValueMessage(null, new Integer[] {0, 1}), null) // PC application ID
			};
		}

		@Override
		public Enums.eStatus Read(String interface_name, 
				Object mode,
				int device_addr,
				int reg_addr,
				int offset,
				int width,
				int reg_data_width_in_bytes, // how many bytes for register size
				byte[] buf) {
			// device_addr is used as the port and offset as the first pin, while reg_addr and
			// reg_data_width_in_bytes are ignored; for example, device_addr 2, offset 5 and width
			// 3 read pins 5, 6 and 7 of port 2 into buf[0..2].
			if (myEvalSim != null && 
					interface_name.equals(Enums.eDeviceInterface.GPIO.toString()) && 
					buf.length >= width) { // read pin
				// 1. device_control_device_addr set to 0, 
				// 2. pin_control_device_addr set to port
				// 3. pin_control_pin_number set to pin
				// 4. Regardless the system_clock_rate, plls and input/output, it should just return the pin value
				for (int ii = 0; ii < width; ii ++) {
					Byte rv = myEvalSim.getPinSim().read_pin(device_addr, offset+ii);
					// Reading stops at the first unknown pin, and bytes already copied into buf
					// stay there.
					if (rv == null)
						return Enums.eStatus.FAILURE;
					else
						buf[ii+0] = rv;
				}
				
				return Enums.eStatus.SUCCESS;
			}
				
			return Enums.eStatus.FAILURE;
		}
		
		@Override
		public Enums.eStatus Write(String interface_name, Object mode, int device_addr, 
				int reg_addr,
				int offset,
				int width,
				int reg_data_width_in_bytes, // how many bytes for register size
				byte[] buf) {
			// Uses the same port and pin mapping as Read.
			if (myEvalSim != null && 
					interface_name.equals(Enums.eDeviceInterface.GPIO.toString()) && 
					buf.length >= (width+0)) { // write pin
				// 1. device_control_device_addr set to 0, 
				// 2. pin_control_device_addr set to port
				// 3. pin_control_pin_number set to pin
				// 4. Regardless the system_clock_rate, plls and input/output, it should just set the pin value
				
				for (int ii = 0; ii < width; ii ++) {
					Enums.eStatus rv = myEvalSim.getPinSim().write_pin(device_addr, offset+ii, buf[ii+0]);
					// Pins written before the failing one keep their new values, because no
					// earlier write is undone.
					if (rv == Enums.eStatus.FAILURE)
						return rv;
				}
				
				return Enums.eStatus.SUCCESS;
			}
				
			return Enums.eStatus.FAILURE;
		}


		@Override
		public Enums.eStatus Command(String command_name,
				Object mode,
				ParameterMessage[] param_msgs,
				ArrayList<Byte> bufList) {
			// An unknown command name, or no attached simulator, gives FAILURE; otherwise the
			// callback's own status is returned.
			if (myEvalSim != null) {
				ITC121212EvalSim.CommandSim commSim = myEvalSim.getCommandSim().get(command_name);
				if (commSim != null) {
					return commSim.CommandCallback(command_name, mode, param_msgs, bufList);
				}
			}
			
			return Enums.eStatus.FAILURE;
		}
	}
	
	/**
	 * The config calls report SUCCESS without storing anything, and every query returns null.
	 */
	class IVoragoToDeviceI2CSim implements IMCUToDevice { // implement device I2C simulation, should support read/write/config
		public HashMap<String, Integer> getPortsInfo() {
			return null;
		}

		public HashMap<String, Object> getModes() {
			return null;
		}

		public String getInterfaceName() {
			return null;
		}

		public HashMap<String, Object> getSupportedFeatures() {
			return null;
		}

		public Enums.eStatus SetConfig(ParameterMessage[] param_msg) {
			return Enums.eStatus.SUCCESS;
		}

		public Enums.eStatus GetConfig(ParameterMessage[] param_msg) {
			return Enums.eStatus.SUCCESS;
		}
	}
	
	/**
	 * Installed in place of the real GPIO link in simulation mode; it has the same stub behaviour
	 * as the I2C simulator.
	 */
	class IVoragoToDeviceGPIOSim implements IMCUToDevice { // implement device GPIO simulation, should support read/write/config
		public HashMap<String, Integer> getPortsInfo() {
			return null;
		}
		public HashMap<String, Object> getModes() {
			return null;
		}
		public String getInterfaceName() {
			return null;
		}
		public HashMap<String, Object> getSupportedFeatures() {
			return null;
		}
		public Enums.eStatus SetConfig(ParameterMessage[] param_msg) {
			return Enums.eStatus.SUCCESS;
		}
		public Enums.eStatus GetConfig(ParameterMessage[] param_msg) {
			return Enums.eStatus.SUCCESS;
		}
	}
	
	ITC121212Eval myEval=null;
	ITC121212EvalSim myEvalSim = null;
	/**
	 * A null eval clears myEval but leaves any earlier myEvalSim in place.
	 */
	public void setDeviceEva(ITC121212Eval eval) {
		this.myEval = eval;
		if (myEval != null)
			myEvalSim = myEval.getDeviceEvalSim();
	}
	
	/**
	 * Each simulator is created once per object, so setWorkMode can find it again by identity.
	 */
	IVoragoToPCUARTSim iVoragoToPCUARTSim = new IVoragoToPCUARTSim();
	IVoragoToDeviceI2CSim iVoragoToDeviceI2CSim = new IVoragoToDeviceI2CSim();
	IVoragoToDeviceGPIOSim iVoragoToDeviceGPIOSim = new IVoragoToDeviceGPIOSim();
	// real GPIO link held while the GPIO simulator is installed
	IMCUToDevice realDeviceGPIO = null;
	
	/**
	 * Returns NORMAL once the interfaces are switched, or EXCEPTION if real mode lacks a usable
	 * COM Port or BaudRate.
	 */
	public int setWorkMode (boolean isSimEnabled,
			Map<String, ParameterMessage> paraMaps) {
		if (isSimEnabled) { // simulation: swap in the simulated interfaces
			if (this.getPCComms().containsKey(Enums.ePCInterface.UART.toString())) {
				this.getPCComms().replace(Enums.ePCInterface.UART.toString(), iVoragoToPCUARTSim);
			}
			else
				this.getPCComms().put(Enums.ePCInterface.UART.toString(), iVoragoToPCUARTSim);
			
			if (this.getDeviceComms().containsKey(Enums.eDeviceInterface.GPIO.toString())) {
				IMCUToDevice prevGPIO = this.getDeviceComms().get(Enums.eDeviceInterface.GPIO.toString());
				// The simulator itself is never stored as the real link, so calling simulation
				// mode twice keeps the link saved the first time.
				if (prevGPIO != iVoragoToDeviceGPIOSim)
					realDeviceGPIO = prevGPIO;
				this.getDeviceComms().replace(Enums.eDeviceInterface.GPIO.toString(), iVoragoToDeviceGPIOSim);
			}
			else
				this.getDeviceComms().put(Enums.eDeviceInterface.GPIO.toString(), iVoragoToDeviceGPIOSim);
		}
		else {
			// if there is parameter available, we can do different settings
			if (paraMaps == null || paraMaps.size() <= 0)
				return CommonDefs.RETURN_VALUE.EXCEPTION;
			
			// The -1 sentinel lets the check after parsing catch a missing BaudRate.
			String comPort = null;
			int baudRate = -1;
			
			// A value of the wrong type, or a null BaudRate that fails to unbox, is caught and
			// logged; the fields keep whatever was parsed before the failure, and the check below
			// rejects them if they are still unset.
			try {
				for (ParameterMessage msg:paraMaps.values()) {
					switch (msg.Name) {
					case "COM Port": comPort = (String)msg.Data.getValue(); break;
					case "BaudRate": baudRate = (Integer)msg.Data.getValue(); break;
					}
				}
			}
			catch (Exception e) {
				Util.dbgMsg("Failed in parsing parameters for board init.\n");
			}
			
			if (comPort == null || baudRate < 0)
				return CommonDefs.RETURN_VALUE.EXCEPTION;

			// A new UART object is built on each switch to real mode and replaces whatever UART
			// entry is present.
			VA41620_UART vUART = new VA41620_UART(2, comPort, baudRate, true);
			
			// The UART entry is swapped, and a GPIO simulator installed earlier is replaced by
			// the real GPIO link it displaced, or removed if there was none.
			if (this.getPCComms().containsKey(Enums.ePCInterface.UART.toString())) {
				this.getPCComms().replace(Enums.ePCInterface.UART.toString(), vUART);
			}
			else if (!this.getPCComms().containsKey(Enums.ePCInterface.UART.toString())) 
				this.getPCComms().put(Enums.ePCInterface.UART.toString(), vUART);
			
			// The GPIO entry is restored only if the simulator is still installed, so a GPIO link
			// put there by other code is left alone.
			if (this.getDeviceComms().get(Enums.eDeviceInterface.GPIO.toString()) == iVoragoToDeviceGPIOSim) {
				if (realDeviceGPIO != null)
					this.getDeviceComms().replace(Enums.eDeviceInterface.GPIO.toString(), realDeviceGPIO);
				else
					this.getDeviceComms().remove(Enums.eDeviceInterface.GPIO.toString());
				// Clearing the saved link makes the next switch to simulation record whatever link
				// is present at that time.
				realDeviceGPIO = null;
			}
		}
		
		return CommonDefs.RETURN_VALUE.NORMAL;
	}
}
