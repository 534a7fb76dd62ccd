/*
 * Sets up the voltage monitor board's communication links for either simulated or real hardware.
 * setDeviceEva must run before setWorkMode, because simulation mode needs the simulator taken from
 * the evaluation object and returns EXCEPTION without it. In simulation, a UART simulator wired to
 * that simulator takes the UART PC-interface slot. Otherwise a real UART and GPIO are built from
 * the parsed COM port and baud rate and stored in the inherited maps.
 */
package fenviRa.devices.ISL73141VoltageMonitor;

import PeldaLor.Common.Enums;
import PeldaLor.MCUComm.Vorago.VA416x0.VA41620MCUComm;
import PeldaLor.MCUComm.Vorago.VA416x0.VA41620_GPIO;
import PeldaLor.MCUComm.Vorago.VA416x0.VA41620_UART;
import PeldaLor.Message.ParameterMessage;

import fenviRa.CommonDefs;
import fenviRa.SoftSim.MCUCommSim.VA41620_UART_Sim;
import fenviRa.Util;

import java.util.Map;

public class ISL73141VoltageMonitorMCUComm extends VA41620MCUComm {
	
	ISL73141VoltageMonitorEval myEval = null;
	ISL73141VoltageMonitorEvalSim myEvalSim = null;
	
	public void setDeviceEva(ISL73141VoltageMonitorEval eval) {
		myEval = eval;
		// A null evaluation leaves any previously cached simulator in place.
		if(myEval != null) {
			myEvalSim = myEval.getDeviceEvalSim();
		}
	}
	
	public int setWorkMode(boolean isSimEnabled,Map<String,ParameterMessage> paraMaps) {
		if (isSimEnabled){
			//Initializing simulation mode
			VA41620_UART_Sim vUARTSim = new VA41620_UART_Sim();
			if(vUARTSim == null || myEvalSim == null) return CommonDefs.RETURN_VALUE.EXCEPTION;
			vUARTSim.setDeviceEvalSim(myEvalSim);
			// Replace-or-put keeps exactly one entry under the UART key, so a repeated call swaps
			// the old link for the new one.
			if (this.getPCComms().containsKey(Enums.ePCInterface.UART.toString())) {
				this.getPCComms().replace(Enums.ePCInterface.UART.toString(), vUARTSim);
			} else if (!this.getPCComms().containsKey(Enums.ePCInterface.UART.toString())) {
				this.getPCComms().put(Enums.ePCInterface.UART.toString(), vUARTSim);
			}
			
			return CommonDefs.RETURN_VALUE.NORMAL;
		} else {
			String comPort = null;
			int baudRate = -1;
			if (null == paraMaps || paraMaps.size() <= 0) {
				return CommonDefs.RETURN_VALUE.EXCEPTION;
			} else {
				try {
					// Entries are matched by each message's Name, not the map key; a later match
					// overwrites an earlier one.
					for (ParameterMessage msg : paraMaps.values()) {
						switch (msg.Name) {
						case "COM Port":
							comPort = (String) msg.Data.getValue();
							break;
						case "BaudRate":
							baudRate = (int) msg.Data.getValue();
							break;
						default:
							break;
						}
					}
				} catch (Exception e) {
					// A failed cast stops parsing and keeps the values found so far; anything
					// still missing is caught by the check below.
					Util.dbgMsg("Failed in parsing parameters for board init.\n");
				}
				
				// baudRate starts at -1, so a missing "BaudRate" entry fails here as well as a
				// missing port.
				if(comPort == null || baudRate < 0 ) return CommonDefs.RETURN_VALUE.EXCEPTION;
				//Initializing non-simulation mode
				VA41620_UART vUART = new VA41620_UART(2,comPort,baudRate,true);
				VA41620_GPIO vGPIO = new VA41620_GPIO();
				if(vUART == null || vGPIO == null) return CommonDefs.RETURN_VALUE.EXCEPTION;
				if (this.getPCComms().containsKey(Enums.ePCInterface.UART.toString())) {
					this.getPCComms().replace(Enums.ePCInterface.UART.toString(), vUART);
				} else if (!this.getPCComms().containsKey(Enums.ePCInterface.UART.toString())) {
					this.getPCComms().put(Enums.ePCInterface.UART.toString(), vUART);
				}
				// GPIO is installed only in hardware mode; simulation mode leaves any existing
				// GPIO entry untouched.
				if (this.getDeviceComms().containsKey(Enums.eDeviceInterface.GPIO.toString())) {
					this.getDeviceComms().replace(Enums.eDeviceInterface.GPIO.toString(), vGPIO);
				} else if (!this.getDeviceComms().containsKey(Enums.eDeviceInterface.GPIO.toString())) {
					this.getDeviceComms().put(Enums.eDeviceInterface.GPIO.toString(), vGPIO);
				}
				
				return CommonDefs.RETURN_VALUE.NORMAL;
			}

		}
		
		
	}
	

}
