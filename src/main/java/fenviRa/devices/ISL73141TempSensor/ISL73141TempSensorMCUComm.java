/*
 * Sets up the board's communication channels in either simulated or real mode. The chosen UART
 * object is registered in the parent's PC-interface map under the UART key, and in real mode a
 * GPIO object also goes into the device-interface map. setDeviceEva must run first with a non-null
 * evaluation object, because the simulation branch of setWorkMode needs the simulator captured
 * there. Real mode needs "COM Port" and "BaudRate" entries in the parameter map.
 */
package fenviRa.devices.ISL73141TempSensor;

import PeldaLor.Common.Enums;
import PeldaLor.MCUComm.Vorago.VA416x0.VA41620MCUComm;
import PeldaLor.MCUComm.Vorago.VA416x0.VA41620_GPIO;
import PeldaLor.MCUComm.Vorago.VA416x0.VA41620_UART;
import PeldaLor.Message.ParameterMessage;

import fenviRa.CommonDefs;
import fenviRa.SoftSim.MCUCommSim.VA41620_UART_Sim;
import fenviRa.Util;

import java.util.Map;

/**
 * Implementation of device specific (UART) communication for ISL73141 Temperature Sensor device board
 */
public class ISL73141TempSensorMCUComm extends VA41620MCUComm {

    /**
     * Evaluation object set through setDeviceEva; it stays null until then.
     */
    ISL73141TempSensorEval myEval = null;
    /**
     * Simulator taken from the evaluation object; passing null to setDeviceEva leaves any
     * previously captured simulator in place.
     */
    ISL73141TempSensorEvalSim myEvalSim = null;

    /**
     * Sets the device evaluation object and picks up its simulator
     *
     * @param eval device evaluation object
     */
    public void setDeviceEva(ISL73141TempSensorEval eval) {
        myEval = eval;
        if (myEval != null) {
            // Captured here so the simulation branch of setWorkMode can attach it to the simulated
            // UART.
            myEvalSim = myEval.getDeviceEvalSim();
        }
    }

    /**
     * Set working mode
     *
     * @param isSimEnabled whether simulation is enabled
     * @param paraMaps parameters related to board connect
     * @return NORMAL on success; EXCEPTION on failure
     */
    public int setWorkMode(boolean isSimEnabled, Map<String, ParameterMessage> paraMaps) {

        // Enable simulation mode
        if (isSimEnabled) {
            VA41620_UART_Sim vUARTSim = new VA41620_UART_Sim();
            if (vUARTSim != null && myEvalSim != null) {
                vUARTSim.setDeviceEvalSim(myEvalSim);               
                // Replace-or-put keeps exactly one entry under the UART key, so later lookups by
                // that key reach the simulator; paraMaps is ignored in this branch.
                if (super.getPCComms().containsKey(Enums.ePCInterface.UART.toString())) {
                    super.getPCComms().replace(Enums.ePCInterface.UART.toString(), vUARTSim);
                } else if (!super.getPCComms().containsKey(Enums.ePCInterface.UART.toString())) {
                    super.getPCComms().put(Enums.ePCInterface.UART.toString(), vUARTSim);
                }
            } else {
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }
            // The device-interface map is left untouched, so a GPIO entry from an earlier
            // real-mode call stays registered.
            return CommonDefs.RETURN_VALUE.NORMAL;
        }
        
        // Parse parameters
        if (paraMaps != null && paraMaps.size() > 0) {
            // null and -1 mark values not yet found; the check after the loop rejects them.
            String comPort = null;
            int baudRate = -1;
            try { 
                for (ParameterMessage msg : paraMaps.values()) {
                    // Unknown names are ignored; if a name repeats, the last one in the map's
                    // iteration order wins.
                    switch (msg.Name) {
                        case "COM Port":
                            comPort = (String) msg.Data.getValue();
                            break;
                        case "BaudRate":
                            // A non-Integer value, such as the String "9600", throws
                            // ClassCastException, which ends the loop early and leaves later
                            // entries unread.
                            baudRate = (int) msg.Data.getValue();
                            break;
                        default:
                    }
                }
            } catch (Exception e) {
                // The failure is only logged; the check below turns the unset values into
                // EXCEPTION.
                Util.dbgMsg("Failed in parsing parameters for board init.\n");
            }
            // For example, a port with no baud rate keeps -1 and returns EXCEPTION, while a baud
            // rate of 0 passes.
            if (comPort == null || baudRate < 0) {
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }
            
            // Create UART and GPIO
            VA41620_UART vUART = new VA41620_UART(2, comPort, baudRate, true);
            VA41620_GPIO vGPIO = new VA41620_GPIO();
            
            if (vUART != null && vGPIO != null) {
                if (super.getPCComms().containsKey(Enums.ePCInterface.UART.toString())) {
                    super.getPCComms().replace(Enums.ePCInterface.UART.toString(), vUART);
                } else if (!super.getPCComms().containsKey(Enums.ePCInterface.UART.toString())) {
                    super.getPCComms().put(Enums.ePCInterface.UART.toString(), vUART);
                }
                if (super.getDeviceComms().containsKey(Enums.eDeviceInterface.GPIO.toString())) {
                    super.getDeviceComms().replace(Enums.eDeviceInterface.GPIO.toString(), vGPIO);
                } else if (!super.getDeviceComms().containsKey(Enums.eDeviceInterface.GPIO.toString())) {
                    super.getDeviceComms().put(Enums.eDeviceInterface.GPIO.toString(), vGPIO);
                }
            } else {
                return CommonDefs.RETURN_VALUE.EXCEPTION;
            }
            return CommonDefs.RETURN_VALUE.NORMAL;
        } else {
            // A null or empty map in real mode always returns EXCEPTION.
            return CommonDefs.RETURN_VALUE.EXCEPTION;
        }
    }

}
