/*
 * Runs a fixed bring-up sequence against a VA41620 board on COM3 through VA41620_UART. It
 * reconnects, asks the user for a .bin file and sends it with the UpdateFirmware command, reads
 * the firmware version, then drives four GPIO pins through write and read cycles before looping
 * forever on an I2C write and read-back. Every call goes through the same uart_if, and each step's
 * eStatus replaces the last one in status.
 */
package PeldaLor;

import PeldaLor.Common.Enums;
import PeldaLor.Common.Files;
import PeldaLor.Common.Utils;
import PeldaLor.MCUComm.Vorago.VA416x0.VA41620_I2C;
import PeldaLor.MCUComm.Vorago.VA416x0.VA41620_UART;
import PeldaLor.Message.ParameterMessage;
import PeldaLor.Message.ValueMessage;

import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

public class Main {
  public static void main(String[] args) {
	VA41620_UART uart_if = new VA41620_UART(2, "COM3", 115200,false);
	
    // The Disconnect status is overwritten by Connect, so only the connect result decides whether
    // main goes on.
    Enums.eStatus status = uart_if.Disconnect();
	Utils.Wait(500);
	status = uart_if.Connect();
	if(status != Enums.eStatus.SUCCESS) {
      JOptionPane.showMessageDialog(null, status.Detail);
	  return;
	}	
	
    File bin_file = null;
	// The filter matches the extension regardless of case, so .bin and .BIN both show; bin_file
	// stays null if the dialog is cancelled and is still passed to UpdateFirmware.
	bin_file = Files.SelectFile(null, true, null, new FileNameExtensionFilter(String.format("%s (*%s)",".bin File", ".bin"), "BIN"));
	
    status = uart_if.Command("UpdateFirmware", null, new ParameterMessage[]{ 
                                                        new ParameterMessage("BinFile", new ValueMessage(bin_file, null), null)
                                                                            }, null);
	if(status == Enums.eStatus.SUCCESS) {
	  // Execution continues to GetFWVersion after this prompt.
	  JOptionPane.showMessageDialog(null, status.Detail+"\n\nReset the MCU board, and restart GUI.");	
	} else {
      JOptionPane.showMessageDialog(null, status.Detail);
	}
	
    status = uart_if.Command("GetFWVersion", null, null, null);
	if(status == Enums.eStatus.SUCCESS) {
      // Casts the result attached to SUCCESS to String, which throws ClassCastException if
      // GetFWVersion attached anything else.
      JOptionPane.showMessageDialog(null, (String)status.GetResult());
    }

	// Resets status before the GPIO section; the calls below overwrite it in turn and none of
	// their results is checked.
	status = Enums.eStatus.SUCCESS;
	int    reset_pin  = 0;
	int    a0_pin = 3;
	int    a1_pin = 4;
	int    ttmode_pin = 14;
	byte[] pin_buf    = new byte[1];
	
	// Each pin gets the same four steps on the one-byte pin_buf (write 0x01, read with 0x02 in the
	// buffer, write 0x00, read again), in the order reset, a0, a1, ttmode.
	pin_buf[0] = 0x01;		
	status = uart_if.Write(Enums.eDeviceInterface.GPIO.toString(), null, 5, -1, reset_pin, 1, -1, pin_buf);
	pin_buf[0] = 0x02;
	status = uart_if.Read(Enums.eDeviceInterface.GPIO.toString(), null, 5, -1, reset_pin, 1, -1, pin_buf);
	pin_buf[0] = 0x00;		
	status = uart_if.Write(Enums.eDeviceInterface.GPIO.toString(), null, 5, -1, reset_pin, 1, -1, pin_buf);
	pin_buf[0] = 0x02;
	status = uart_if.Read(Enums.eDeviceInterface.GPIO.toString(), null, 5, -1, reset_pin, 1, -1, pin_buf);
	
	pin_buf[0] = 0x01;		
	status = uart_if.Write(Enums.eDeviceInterface.GPIO.toString(), null, 5, -1, a0_pin, 1, -1, pin_buf);
	pin_buf[0] = 0x02;
	status = uart_if.Read(Enums.eDeviceInterface.GPIO.toString(), null, 5, -1, a0_pin, 1, -1, pin_buf);
	pin_buf[0] = 0x00;		
	status = uart_if.Write(Enums.eDeviceInterface.GPIO.toString(), null, 5, -1, a0_pin, 1, -1, pin_buf);
	pin_buf[0] = 0x02;
	status = uart_if.Read(Enums.eDeviceInterface.GPIO.toString(), null, 5, -1, a0_pin, 1, -1, pin_buf);
	
	pin_buf[0] = 0x01;		
	status = uart_if.Write(Enums.eDeviceInterface.GPIO.toString(), null, 5, -1, a1_pin, 1, -1, pin_buf);
	pin_buf[0] = 0x02;
	status = uart_if.Read(Enums.eDeviceInterface.GPIO.toString(), null, 5, -1, a1_pin, 1, -1, pin_buf);
	pin_buf[0] = 0x00;		
	status = uart_if.Write(Enums.eDeviceInterface.GPIO.toString(), null, 5, -1, a1_pin, 1, -1, pin_buf);
	pin_buf[0] = 0x02;
	status = uart_if.Read(Enums.eDeviceInterface.GPIO.toString(), null, 5, -1, a1_pin, 1, -1, pin_buf);
	
	pin_buf[0] = 0x01;		
	status = uart_if.Write(Enums.eDeviceInterface.GPIO.toString(), null, 5, -1, ttmode_pin, 1, -1, pin_buf);
	pin_buf[0] = 0x02;
	status = uart_if.Read(Enums.eDeviceInterface.GPIO.toString(), null, 5, -1, ttmode_pin, 1, -1, pin_buf);
	pin_buf[0] = 0x00;		
	status = uart_if.Write(Enums.eDeviceInterface.GPIO.toString(), null, 5, -1, ttmode_pin, 1, -1, pin_buf);
	pin_buf[0] = 0x02;
	status = uart_if.Read(Enums.eDeviceInterface.GPIO.toString(), null, 5, -1, ttmode_pin, 1, -1, pin_buf);
	
	byte[] buf = {0x34, 0x12, 0x78, 0x56, 0x09, 0x00};
	// Never exits; main only ends through an exception or when the process is stopped.
	while(true) {
	  Utils.Wait(100);
	  status = uart_if.Write(Enums.eDeviceInterface.I2C.toString(), VA41620_I2C.eMode.DEVICE_RH_EEPROM.GetCode(), 21, 128, 4, 36, 2, buf);
	  // Zeroing buf before the Read means any non-zero bytes afterward came from that Read, and
	  // the next iteration's Write sends whatever the Read left in buf rather than the starting
	  // pattern.
	  for(int i=0; i<buf.length; i++) buf[i]=0x00;
	  Utils.Wait(100);
	  status = uart_if.Read(Enums.eDeviceInterface.I2C.toString(), VA41620_I2C.eMode.DEVICE_RH_EEPROM.GetCode(), 21, 128, 4, 36, 2, buf);
	}
	
  }	

}
