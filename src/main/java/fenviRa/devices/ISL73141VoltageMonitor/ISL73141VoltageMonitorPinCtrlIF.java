package fenviRa.devices.ISL73141VoltageMonitor;

import PeldaLor.Common.Enums;
import PeldaLor.PCInterface.IMCUToPC;

import fenviRa.CommonDefs;
import fenviRa.devices.GUICommonStrings;
import fenviRa.devices.IFPinControl;
import fenviRa.devices.PinDef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Pin control for the voltage monitor: one switch interface whose mux address, mux enable, load
 * and power-kill pins are read and written over the board's UART link.
 */
public class ISL73141VoltageMonitorPinCtrlIF implements IFPinControl {//Implements interface Pin Definitions
	ISL73141VoltageMonitorEval myEval = null;
	IFPinControl.DevicePinProperties ISL73141VoltageMonitorProperties = null;
	
	Map<String,IFDeviceDef> IFDevice_Map = null;//Create the IF Device map
	/**
	 * These values are suffixes only. IC_Switch prefixes them in place with its interface name, so
	 * each IC_Switch built on this object prefixes them again.
	 */
	public class Pin_Names {//Create the Pin Names definitions
		public String mux_A0 = ":MUX A0";
		public String mux_A1 = ":MUX A1";
		public String mux_A2 = ":MUX A2";
		public String mux_A3 = ":MUX A3";
		public String mux_en = ":MUX Enbar";
		public String power_KILL = ":POW KILLIN";//Create the defines for the power kill pin names
		public String load_ON = ": LOAD ON";
		public String mux_SYNC = ": SYNC";
	}
	Pin_Names pin_names = new Pin_Names();//Pin name suffixes, prefixed with the interface name later
	
	/**
	 * Returns the shared instance. After construction it holds the full names used as command_list
	 * keys.
	 */
	public Pin_Names getPinNames() {//This creates a return element for pin names
		return pin_names;
	}
	
	//IC Switch pins and values
	public class IC_Switch extends IFPinControl.IFDeviceDef {//Extends pin definitions for IFPinControl
		//To create IC Switch
		
		class IC_SwitchActions implements IFPinControl.IFDeviceDef.PinAccess {//Implements the IC switch actions for pin access
			@Override
			public PinDef.Pin_State read_pin_state(String addr) {//This reads the pin state at the address
				byte[] buf = new byte[1];//Initializes the read buffer
				// Pin access goes through the board's UART entry, which setWorkMode fills with the
				// real or the simulated UART. addr must be a command_list key.
				ISL73141VoltageMonitorMCUComm va41620_comm = ISL73141VoltageMonitorMCUComm.class.cast(myEval.getBoard().getMCUComm());
				
				Enums.eStatus es = va41620_comm.getPCComms().get(Enums.ePCInterface.UART.toString()).Read
					(Enums.eDeviceInterface.GPIO.toString(), null, command_list.get(addr).getPortNumber(),-1,command_list.get(addr).getPinNumber(), 1,-1, buf);
				int len = 1;
				// Any status ordered after FAILURE counts as a good read.
				if((es.ordinal()>Enums.eStatus.FAILURE.ordinal())&&len>=1) {
					// Only bit 0 is kept, and it selects Pin_State by ordinal: 0 maps to the first
					// constant, 1 to the second.
					PinDef.Pin_State ps = PinDef.Pin_State.values()[(buf[0]&0x01)];
					command_list.get(addr).setState(ps);
					return ps;
				}
				// A failed read returns null and leaves the cached pin state as it was.
				return null;
			}
			@Override
			public int write_pin_state(String addr, PinDef.Pin_State value) {//This writes the pin state matching the address
				byte[] buf = new byte[1];//This creates the buffer for writing bytes
				// Writes use the same ordinal mapping as reads, so the two stay consistent.
				buf[0] = (byte)value.ordinal();//This stores the state ordinal as a byte in the buffer
				
				ISL73141VoltageMonitorMCUComm  va41620_comm = ISL73141VoltageMonitorMCUComm.class.cast(myEval.getBoard().getMCUComm());
			
				Enums.eStatus er = va41620_comm.getPCComms().get(Enums.ePCInterface.UART.toString()).Write
					(Enums.eDeviceInterface.GPIO.toString(), null, command_list.get(addr).getPortNumber(),-1,command_list.get(addr).getPinNumber(), 1,-1, buf);
				// The cached state changes only on exact SUCCESS, a stricter test than the read
				// uses.
				if(er==Enums.eStatus.SUCCESS) {
					command_list.get(addr).setState(value);//This sets the value in the address if a success returns
					return CommonDefs.RETURN_VALUE.NORMAL;
				}
				return CommonDefs.RETURN_VALUE.EXCEPTION;
			}

			@Override
			public void regOKActionPerformed() {
				
			}

			@Override//Reads the state of every pin
			public void command_read_all() {
				// Refreshes every cached pin state; pins whose read fails keep their old state.
				for(String addr: command_list.keySet()) {
					read_pin_state(addr);
				}
			}
		}
		
		//set command list for GPIO pins
		protected ArrayList<String> addr_list = new ArrayList<String>();//Add this to arraylist
		private Map<String,PinDef> command_list = new HashMap<String,PinDef>();//The private instance makes its own map
		
		public IC_Switch(String name) {//Initialize the definitions for IC switches
			super(name);
			
			//Create instance for pin names and set them
			pin_names.mux_A0 = interface_name + pin_names.mux_A0;//Set mux pins for counts
			pin_names.mux_A1 = interface_name + pin_names.mux_A1;
			pin_names.mux_A2 = interface_name + pin_names.mux_A2;
			pin_names.mux_A3 = interface_name + pin_names.mux_A3;
			pin_names.mux_en = interface_name + pin_names.mux_en;
			
			pin_names.load_ON = interface_name + pin_names.load_ON;//Names of actual pins
			pin_names.power_KILL = interface_name + pin_names.power_KILL;
			pin_names.mux_SYNC = interface_name + pin_names.mux_SYNC;
			
			int idx =0;//Create a default index
			// add pins to list
			//Multiplexer
			//----------------------------------------------
			//Multiplexer address pins (Low) and enable pin (High)
				command_list.put(pin_names.mux_A0, new PinDef(this, 
						4, 
						pin_names.mux_A0,
						PinDef.Pin_State.Low,
						PinDef.Pin_Type.Output,
						PinDef.Pin_Group.Public, 
						5, 10, 
						pin_names.mux_A0+"\n\nGPIO pin: " + "x" +"\n" +
						"Description: Pin description here\n" +
						"Default: default state here\n", 
						null,
						new PinDef.Pin_State[] {PinDef.Pin_State.Low, PinDef.Pin_State.High}));
				command_list.put(pin_names.mux_A1, new PinDef(this, 
						3, 
						pin_names.mux_A1,
						PinDef.Pin_State.Low,
						PinDef.Pin_Type.Output,
						PinDef.Pin_Group.Public, 
						5, 11, 
						pin_names.mux_A1+"\n\nGPIO pin: " + "x" +"\n" +
						"Description: Pin description here\n" +
						"Default: default state here\n", 
						null,
						new PinDef.Pin_State[] {PinDef.Pin_State.Low, PinDef.Pin_State.High}));
				command_list.put(pin_names.mux_A2, new PinDef(this, 
						2, 
						pin_names.mux_A2,
						PinDef.Pin_State.Low,
						PinDef.Pin_Type.Output,
						PinDef.Pin_Group.Public, 
						5, 12, 
						pin_names.mux_A2+"\n\nGPIO pin: " + "x" +"\n" +
						"Description: Pin description here\n" +
						"Default: default state here\n", 
						null,
						new PinDef.Pin_State[] {PinDef.Pin_State.Low, PinDef.Pin_State.High}));
				command_list.put(pin_names.mux_A3, new PinDef(this, 
						1, 
						pin_names.mux_A3,
						PinDef.Pin_State.Low,
						PinDef.Pin_Type.Output,
						PinDef.Pin_Group.Public, 
						5, 13, 
						pin_names.mux_A3+"\n\nGPIO pin: " + "x" +"\n" +
						"Description: Pin description here\n" +
						"Default: default state here\n", 
						null,
						new PinDef.Pin_State[] {PinDef.Pin_State.Low, PinDef.Pin_State.High}));
				// The mux enable pin is the only pin defaulting to High; all others start Low.
				command_list.put(pin_names.mux_en, new PinDef(this, 
						5, 
						pin_names.mux_en,
						PinDef.Pin_State.High,
						PinDef.Pin_Type.Output,
						PinDef.Pin_Group.Public, 
						5, 15, 
						pin_names.mux_en+" \n\nGPIO pin: " + "x" +"\n" +
						"Description: Pin description here\n" +
						"Default: default state here\n", 
						null,
						new PinDef.Pin_State[] {PinDef.Pin_State.Low, PinDef.Pin_State.High}));
			//Load and power kill pins
			command_list.put(pin_names.load_ON, new PinDef(this, 
					6, 
					pin_names.load_ON,
					PinDef.Pin_State.Low,
					PinDef.Pin_Type.Output,
					PinDef.Pin_Group.Public, 
					0, 1, 
					pin_names.load_ON+" \n\nGPIO pin: " + "x" +"\n" +
					"Description: Pin description here\n" +
					"Default: default state here\n", 
					null,
					new PinDef.Pin_State[] {PinDef.Pin_State.Low, PinDef.Pin_State.High}));
			command_list.put(pin_names.power_KILL, new PinDef(this, 
					7, 
					pin_names.power_KILL,
					PinDef.Pin_State.Low,
					PinDef.Pin_Type.Output,
					PinDef.Pin_Group.Public, 
					0, 2, 
					pin_names.power_KILL+" \n\nGPIO pin: " + "x" +"\n" +
					"Description: Pin description here\n" +
					"Default: default state here\n", 
					null,
					new PinDef.Pin_State[] {PinDef.Pin_State.Low, PinDef.Pin_State.High}));
			
			//------end multiplexer ------------------------------

			// add pins to list
			for(String cName: command_list.keySet()) {
				// Every key carries the interface-name prefix, so all pins land in addr_list, in
				// HashMap iteration order.
				if(cName.contains(interface_name)) {
					addr_list.add(cName);
				}
			}

			
			// update def itself
			this.pin_def = command_list;
			// These collections are shared rather than copied, so later changes to either one show
			// in both.
			this.pin_address_list = this.addr_list;
			this.pin_action = new IC_SwitchActions();
		}
		
	}


	
	@Override
	public DevicePinProperties getPinControlProperties() {
		return ISL73141VoltageMonitorProperties;
	}
	
	@Override
	public Map<String,IFDeviceDef> getDeviceMap(){
		return IFDevice_Map;
	}
	
	@Override
	public IFDeviceDef getIFDevice(String IFName) {
		// Returns null for any name other than the single switch interface registered in the
		// constructor.
		return IFDevice_Map.get(IFName);
	}
	
	public ISL73141VoltageMonitorPinCtrlIF(ISL73141VoltageMonitorEval cEval) {
		myEval = cEval;//This sets the Evaluator for the device
		// The only interface type offered equals the IFDevice_Map key, so a name taken from these
		// properties always resolves in getIFDevice.
		ISL73141VoltageMonitorProperties = new DevicePinProperties() {{
			setInterfaceType(new String[]{
				GUICommonStrings.ISL73141VoltageMonitorSwitch,
			});
		}};
		IFDevice_Map = new HashMap<String,IFDeviceDef>() {{
			put(GUICommonStrings.ISL73141VoltageMonitorSwitch, new IC_Switch(GUICommonStrings.ISL73141VoltageMonitorSwitch));
		}};
	}

}
