/*
 * Routes the board's PC-side UART slot either to a simulated UART bound to the evaluation
 * simulator, or to a real UART plus a GPIO device channel, chosen on each call to setWorkMode.
 * setDeviceEva must run first with a non-null eval for simulation mode to succeed, because the
 * simulator reference is taken from that eval. Each call overwrites earlier entries under the same
 * keys, so the last mode set wins.
 */
package fenviRa.devices.ISL73141DBMS;

import PeldaLor.Common.Enums;
import PeldaLor.MCUComm.Vorago.VA416x0.VA41620MCUComm;
import PeldaLor.MCUComm.Vorago.VA416x0.VA41620_GPIO;
import PeldaLor.MCUComm.Vorago.VA416x0.VA41620_UART;
import PeldaLor.Message.ParameterMessage;

import fenviRa.CommonDefs;
import fenviRa.SoftSim.MCUCommSim.VA41620_UART_Sim;
import fenviRa.Util;

import java.util.Map;

public class ISL73141DBMSMCUComm extends VA41620MCUComm {

    ISL73141DBMSEval myEval = null;
    /**
     * Null until setDeviceEva receives a non-null eval; while it is null, setWorkMode's simulation
     * branch returns EXCEPTION.
     */
    ISL73141DBMSEvalSim myEvalSim = null;

    public void setDeviceEva(ISL73141DBMSEval eval) {
        myEval = eval;
        if(myEval != null)
            myEvalSim = myEval.getDeviceEvalSim();
    }

    // Installs the simulated UART, or a real UART/GPIO pair configured from the "COM Port" and "BaudRate" parameters
    public int setWorkMode(boolean isSimEnabled, Map<String, ParameterMessage> paraMaps){
        if(isSimEnabled)
        {
            VA41620_UART_Sim vUARTSim = new VA41620_UART_Sim();
            if(vUARTSim == null || myEvalSim == null)
                return CommonDefs.RETURN_VALUE.EXCEPTION;

            vUARTSim.setDeviceEvalSim(myEvalSim);

            // Replace-or-put leaves the UART key mapped to the new simulated port either way; the
            // GPIO device entry is not touched here, so one left from real mode stays.
            if(this.getPCComms().containsKey(Enums.ePCInterface.UART.toString()))
                this.getPCComms().replace(Enums.ePCInterface.UART.toString(), vUARTSim);
            else if(!this.getPCComms().containsKey((Enums.ePCInterface.UART.toString())))
                this.getPCComms().put(Enums.ePCInterface.UART.toString(), vUARTSim);
        }
        else
        {
            if (paraMaps == null || paraMaps.size() <= 0 ) //invalid parameters
                return CommonDefs.RETURN_VALUE.EXCEPTION;

            //parse parameters
            String comPort = null;
            // -1 marks a baud rate that was not given; any negative value is rejected below.
            int baudRate = -1;
            // A cast failure ends the loop but keeps the values parsed before it, and any value
            // still unset then fails the check below. If a name appears more than once, the last
            // one iterated wins.
            try{
                for(ParameterMessage msg : paraMaps.values())
                {
                    switch (msg.Name){
                        case "COM Port":
                            comPort = (String)msg.Data.getValue();
                            break;
                        case "BaudRate":
                            baudRate = (int)msg.Data.getValue();
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e){
                Util.dbgMsg("Failed in parsing parameters for board init.\n");
            }
            if((comPort == null) || (baudRate < 0))
                return CommonDefs.RETURN_VALUE.EXCEPTION;

            VA41620_UART vUART = new VA41620_UART(2, comPort, baudRate, true);
            VA41620_GPIO vGPIO = new VA41620_GPIO();

            if(vUART == null || vGPIO == null)
                return CommonDefs.RETURN_VALUE.EXCEPTION;

            if(this.getPCComms().containsKey(Enums.ePCInterface.UART.toString()))
                this.getPCComms().replace(Enums.ePCInterface.UART.toString(), vUART);
            else if(!this.getPCComms().containsKey((Enums.ePCInterface.UART.toString())))
                this.getPCComms().put(Enums.ePCInterface.UART.toString(), vUART);

            if(this.getDeviceComms().containsKey(Enums.eDeviceInterface.GPIO.toString()))
                this.getDeviceComms().replace(Enums.eDeviceInterface.GPIO.toString(), vGPIO);
            else if(!this.getDeviceComms().containsKey((Enums.eDeviceInterface.GPIO.toString())))
                this.getDeviceComms().put(Enums.eDeviceInterface.GPIO.toString(), vGPIO);
        }
        return CommonDefs.RETURN_VALUE.NORMAL;
    }

}
