package fenviRa.devices.ISL73141VoltageMonitor;

import PeldaLor.Common.Enums;
import PeldaLor.Message.ParameterMessage;
import PeldaLor.PCInterface.IMCUToPC;

import fenviRa.CommonDefs;
import fenviRa.Util;
import fenviRa.board.IFBoard;
import fenviRa.devices.GUICommonStrings;
import fenviRa.devices.PinDef;

import java.util.Map;

/**
 * Board for the ISL73141 voltage monitor. Register access is built from read-modify-write over
 * whole bytes or whole registers, addressed by a start bit and a bit length.
 */
public class ISL73141VoltageMonitorBoard implements IFBoard
{
	ISL73141VoltageMonitorMCUComm mcuBoard = null;
	boolean isBoardInit = false;
	IFBoard.Board_Detection boardDetection = new IFBoard.Board_Detection();
	
	@Override
	public ISL73141VoltageMonitorMCUComm getMCUComm() { return mcuBoard; }
	
	@Override
	public String[] getBoardVariants()
	{
		return boardDetection.getDetectedBoard().board_variants.getOptions(); 
	}
	
	@Override
	public String getBoardVariant()
	{
		return boardDetection.getDetectedBoard().board_variants.getSelection();
	}

	public int ep0Transaction(byte inNotOut, byte reqCode, short value, short index, byte[] buf, short numBytes)
	{
		int retVal = CommonDefs.RETURN_VALUE.LOGICAL_FAIL;
		byte type = 2;
		byte recipient = 0;
		int[] actualBytes = new int[]{0};
		int timeOut = 5000;
		
		return retVal;
	}
		
	public int writeI2C(byte i2cAddr, int data)
	{
		return writeI2C(Util.ubyteToShort(i2cAddr), data);
	}
		
	public int writeI2C(int i2cAddr, int data)
	{
		// Only the low 8 bits of data are sent.
		byte[] buf = new byte[] {(byte)data};
		return writeI2C(i2cAddr, buf);
	}
	
	public byte[] readI2C(byte i2cAddr, int numBytes)
	{
		return readI2C(Util.ubyteToShort(i2cAddr), numBytes);
	}
	public byte[] readI2C(int i2cAddr, int numBytes)
	{
		byte[] buf = new byte[numBytes];
		int rt = ep0Transaction((byte)1, 								//In
				(byte)0xB1, 									// bRequest
				(short)0, 										//wValue
				(short)i2cAddr, 								//wIndex
				buf, 	 										//buf
				(short)numBytes);								//len
		// A result at or below LOGICAL_FAIL returns null instead of the unfilled buffer.
		if(rt <= CommonDefs.RETURN_VALUE.LOGICAL_FAIL)
			return null;
		return buf;
	}
	public int writeI2C(byte i2cAddr,byte[] buf)
	{
		return writeI2C(Util.ubyteToShort(i2cAddr), buf);
	}	
	public int writeI2C(int i2cAddr, byte[] buf)
	{
		return ep0Transaction((byte)0, 							//Out
				(byte)0xB1, 									// bRequest
				(short)0, 										//wValue
				(short)i2cAddr, 								//wIndex
				buf, 	 										//buf
				(short)buf.length);								//len
	}

	@Override
	public byte[] readBurstSPIRegisters(int addr, int len, int regWidthInBytes)
	{
		// Over 31 registers returns null before any transfer. The buffer holds len*regWidthInBytes
		// bytes.
		if(len > 31)
			return null;
		
		byte[] buf = new byte[len * regWidthInBytes];
		int rt = ep0Transaction((byte)1, 							 //In
				(byte)0xCE, 										 //bRequest
				(short)259, 										 //wValue												
				(short)addr, 										 //wIndex
				buf,												 //buf
				(short)buf.length);                                  //len
		// Any result at or below LOGICAL_FAIL returns null instead of a partly filled buffer.
		if(rt <= CommonDefs.RETURN_VALUE.LOGICAL_FAIL)
			return null;
		else 
			return buf;
	}	

	
	@Override
	public int readDeviceI2C(byte deviceAddr, int regAddr, int startBit, int len, int regWidthInBytes) //get the beginning startBit of the register's address and the length len of the register, whose width is defined by regWidthInBytes
	{
		int i, rt=CommonDefs.RETURN_VALUE.NUMBER_FAIL;
		
		//Adjust addr, startBit to make the following algorithm easier
	    int rAddr = regAddr;
	    int rStartBit = startBit;
		// Folds whole registers out of startBit into the address. Example: startBit 19 with 1-byte
		// registers gives cnt 2, rStartBit 3 and rAddr regAddr+2.
		int cnt = rStartBit/(regWidthInBytes*8);
		rStartBit -= cnt*regWidthInBytes*8;
		rAddr += cnt;
		
		// Number of bytes the field spans. Example: rStartBit 3 and len 6 give ((3+6-1)>>3)+1 = 2.
		// More than 4 bytes cannot fit in an int, so it returns EXCEPTION.
		int byteLen = ((rStartBit+len-1)>>3) + 1;
		if(byteLen > 4)
			return CommonDefs.RETURN_VALUE.EXCEPTION;
		
		byte i2cAddr = deviceAddr;
		// The register address is written first, then byteLen bytes are read. The first byte read
		// ends up least significant in uv.
		writeI2C(i2cAddr, (byte)rAddr);
		byte[] v = readI2C(i2cAddr, byteLen);
		if(v == null)
			return rt;
		int uv = 0;
		for(i=0;i<byteLen;i++)
			uv |= ((v[i]&0xFF)<<(i*8));
		
		// In Java 1<<32 equals 1, which would give a zero mask. So a 32-bit field skips masking.
		if(len < 32)
			rt = (uv >> rStartBit) & ((1<<len) - 1);
		else
			rt = (uv >> rStartBit);
		
		return rt;
	}

	
	@Override
	public int writeDeviceI2C(byte deviceAddr, int addr, int value, int startBit, int len, int regWidthInBytes) 
	{
		int i, rt;	
		
		//Adjust addr, startBit to make the following algorithm easier
	    int rAddr = addr;
	    int rStartBit = startBit;
		int cnt = rStartBit/(regWidthInBytes*8);
		rStartBit -= cnt*regWidthInBytes*8;
		rAddr += cnt;
		
		int byteLen = ((rStartBit+len-1)>>3) + 1;
		if(byteLen > 4)
			return CommonDefs.RETURN_VALUE.EXCEPTION;
			
		rt = -1;
		
		//read the original value of byteLen Byte(s)
		int uv = readDeviceI2C(deviceAddr, rAddr, 0, (byteLen*8), regWidthInBytes);
		
		int val = value << rStartBit;
		//Mask out the bits where the values are to be written to
		if(len < 32)
		{
			int mask = ((1<<len) - 1) << rStartBit;
			val &= mask;
		}
		// Keeps the bits below rStartBit and from rStartBit+len up, and clears only the field.
		// Example: rStartBit 3 and len 2 keep bits 0-2 and 5 and up.
		int v = (uv&((1<<rStartBit) - 1)) | ((rStartBit + len) < 32 ? ((uv>>(rStartBit + len))<<(rStartBit + len)) : 0);
		v |= val;
		
		byte[] buf = new byte[byteLen];
		for(i=0;i<byteLen;i++)
		{
			buf[i] = (byte)(v&0xFF);
			v >>= 8;
		}
		byte i2cAddr = deviceAddr;
		
		/** Register address followed by the data bytes in a single i2c write */
		byte concateArr[] = new byte[buf.length + 1];
		// The device sees one write: the register address, then the data bytes, low byte first.
		concateArr[0] = (byte)rAddr;
		System.arraycopy(buf, 0, concateArr, 1, buf.length);
		
		rt = writeI2C(i2cAddr, concateArr);		

		return rt;
	}
	
	@Override
	public int readSPIRegister(int addr, int startBit, int len, int regWidthInBytes) //get the beginning startBit of the register's address and the length len of the register, whose width is defined by regWidthInBytes
	{
		byte[] v;
		int i, rt=CommonDefs.RETURN_VALUE.EXCEPTION;
		
		// Fields wider than an int are rejected with EXCEPTION.
		if(len > 32)
			return rt;
		
		//Adjust addr, startBit to make the following algorithm easier
	    int rAddr = addr;
	    int rStartBit = startBit;
		int cnt = rStartBit/(regWidthInBytes*8);
		rStartBit -= cnt*regWidthInBytes*8;
		rAddr += cnt;
		
		// Number of registers the field spans. Example: rStartBit 10, len 10 and 2-byte registers
		// give (19/16)+1 = 2.
		int regLen = (rStartBit+len-1)/(regWidthInBytes*8) + 1;
		int oriRegLen = regLen;
		long uv = 0;
		//Burst read the first (regLen - 1) register(s)
		while(regLen > 1)
		{
			v = new byte[2];
			ep0Transaction((byte)1, 							  		//In
					(byte)0xCE, 			  							// bRequest
					(short)257, 										//wValue												
					(short)rAddr, 										//wIndex
					v,													//buf	
					(short)v.length);									//len
			
			for(i=0;i<2;i++)
				uv |= ((long)(v[i]&0xFF)<<(i+(oriRegLen-regLen)*regWidthInBytes)*8);
			regLen--;
			rAddr++;
		}
		//Read the last register 
		v = new byte[2];
		ep0Transaction((byte)1, 								//In
				(byte)0xCE, 								    //bRequest
				(short)257, 		    						//wValue		
				(short)rAddr, 									//wIndex
				v, 	                                            //buf
				(short)v.length);								//len
		
		for(i=0;i<2;i++)
			uv |= ((long)(v[i]&0xFF)<<(i+(oriRegLen-regLen)*regWidthInBytes)*8);
		
		if(len < 32)
			rt = (int)((uv >> rStartBit) & ((1<<len) - 1));
		else
			rt = (int)(uv >> rStartBit);
		
		return rt;
	}

	
	@Override
	public int writeSPIRegister(int addr, int value, int startBit, int len, int regWidthInBytes) 
	{
		int i, rt=CommonDefs.RETURN_VALUE.EXCEPTION;	
		
		if(len > 32)
			return rt;
		
		//Adjust addr, startBit to make the following algorithm easier
	    int rAddr = addr;
	    int rStartBit = startBit;
		int cnt = rStartBit/(regWidthInBytes*8);
		rStartBit -= cnt*regWidthInBytes*8;
		rAddr += cnt;
		
		int regLen = (rStartBit+len-1)/(regWidthInBytes*8) + 1;
		int oriRegLen = regLen;
		if(regLen*regWidthInBytes*8 > 32)
			return rt;
		
		//read the original value of (regLen*regWidthInBytes) Byte(s)
		int uv = readSPIRegister(rAddr, 0, (regLen*regWidthInBytes*8), regWidthInBytes);
		
		int val = value << rStartBit;
		//Mask out the bits where the values are to be written to
		if(len < 32)
		{
			int mask = ((1<<len) - 1) << rStartBit;
			val &= mask;
		}
		// Same field clearing as the I2C write: bits outside [rStartBit, rStartBit+len) are kept
		// from uv.
		int v = (uv&((1<<rStartBit) - 1)) | ((rStartBit + len) < 32 ? ((uv>>(rStartBit + len))<<(rStartBit + len)) : 0);
		v |= val;
		
		//Burst write the first Byte(s) to registers one by one
		byte[] buf;
		while(regLen > 1)
		{
			buf = new byte[2];
			buf[0] = (byte)(v&0xFF);
			buf[1] = (byte)((v>>8)&0xFF);

			rt = ep0Transaction((byte)0,  	                				//Out
					(byte)0xCE,													// bRequest
					(short)256, 												//wValue		
					(short)rAddr, 												//wIndex
					buf, 														//buf
					(short)buf.length);											//len
			if(rt <= CommonDefs.RETURN_VALUE.LOGICAL_FAIL)
				return rt;

			regLen--;
			rAddr++;
			// Each register takes 2 bytes, low byte first, so v moves on by 16 bits per register.
			v >>= 16;
		}
		buf = new byte[2];
		buf[0] = (byte)(v&0xFF);
		buf[1] = (byte)((v>>8)&0xFF);
		
		rt = ep0Transaction((byte)0, 								//Out
				(byte)0xCE, 									// bRequest
				(short)256, 									//wValue		
				(short)rAddr, 									//wIndex
				buf, 	 										//buf
				(short)buf.length);								//len
		
		return rt;
	}
	
	@Override
	public boolean isInited() //to see if the board has been successfully configured
	{
		return isBoardInit;
	}
	
	@Override
	public boolean isSWProgrammed() //to see if the board software has been programmed
	{
		return true;
	}
	
	@Override
	public Enums.eStatus initBoard() //config the eval board
	{
		int rv = CommonDefs.RETURN_VALUE.EXCEPTION;
		
		//Prams
		Map<String, ParameterMessage>  paraMaps = myEval.getGUIParameters().getDeviceGUIParameters().getAdditionalSettings();
		//Set the work mode with the COM port settings
		if(mcuBoard != null)
			rv = mcuBoard.setWorkMode(myEval.getGUIParameters().getIsSimMode(), paraMaps);
		
		// If mcuBoard is null, rv stays EXCEPTION and init fails here.
		if(rv < CommonDefs.RETURN_VALUE.NORMAL)
		{
			isBoardInit = false;
			return Enums.eStatus.FAILURE;
		}
		
		ISL73141VoltageMonitorPinCtrlIF myPinCtrl = (ISL73141VoltageMonitorPinCtrlIF) myEval.getPinControlIF();
		
		//Turn off the mux switch to all pins
		rv = myPinCtrl.getIFDevice(GUICommonStrings.ISL73141VoltageMonitorSwitch).getPinAccess().write_pin_state(myPinCtrl.getPinNames().mux_en, PinDef.Pin_State.Low);
		if(rv < CommonDefs.RETURN_VALUE.NORMAL)
		{
			isBoardInit = false;
			return Enums.eStatus.FAILURE;
		}
		
		// Marked initialised only after the work mode and the mux pin both succeed.
		isBoardInit = true;
		return Enums.eStatus.SUCCESS;
	}
	
	@Override
	public Enums.eStatus closeBoard() 
	{ 
		mcuBoard.getPCComms().get(Enums.ePCInterface.UART.toString()).Disconnect();
		// Reports SUCCESS whatever Disconnect does. The UART entry must exist in getPCComms.
		return Enums.eStatus.SUCCESS;
	}
	
	ISL73141VoltageMonitorEval myEval = null;
	public ISL73141VoltageMonitorBoard(ISL73141VoltageMonitorEval eval)
	{
		myEval = eval;
		// The comm object is linked to the eval here, because initBoard passes it the eval's
		// settings.
		mcuBoard = new ISL73141VoltageMonitorMCUComm();
		mcuBoard.setDeviceEva(myEval);
	}
}
