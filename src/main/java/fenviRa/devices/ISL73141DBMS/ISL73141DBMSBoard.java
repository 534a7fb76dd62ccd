/*
 * Provides register-level access to the ISL73141DBMS evaluation board, plus its startup and
 * shutdown. Every I2C and SPI helper builds a request and passes it to ep0Transaction, and the
 * readers turn a result at or below LOGICAL_FAIL into null. The bit-field helpers turn a start bit
 * and length into a register address, a byte or register span and a mask. Writes are
 * read-modify-write: the current bytes are read, the bits outside the field are kept and the new
 * field is ORed in. initBoard takes GUI settings and pin control from the eval object given to the
 * constructor, and sets the flag that isInited reports.
 */
package fenviRa.devices.ISL73141DBMS;

import PeldaLor.Common.Enums;
import PeldaLor.Message.ParameterMessage;
import PeldaLor.PCInterface.IMCUToPC;

import fenviRa.CommonDefs;
import fenviRa.Util;
import fenviRa.board.IFBoard;
import fenviRa.devices.GUICommonStrings;
import fenviRa.devices.PinDef;

import java.util.Map;

public class ISL73141DBMSBoard implements IFBoard {
	/**
	 * Created in the constructor; initBoard sets its work mode and closeBoard disconnects its UART
	 * link.
	 */
	ISL73141DBMSMCUComm mcuBoard = null;
	/**
	 * Set true only when both steps of initBoard succeed; a failing step sets it false.
	 */
	boolean isBoardInit = false;
	/**
	 * Supplies the variant options and the current selection returned by getBoardVariants and
	 * getBoardVariant.
	 */
	IFBoard.Board_Detection boardDetection = new IFBoard.Board_Detection();

	@Override
	public ISL73141DBMSMCUComm getMCUComm() {
		return mcuBoard;
	}
	
	@Override
	public String[] getBoardVariants() {
		return (boardDetection.getDetectedBoard().board_variants.getOptions());
	}

	@Override
	public String getBoardVariant() {
		return (boardDetection.getDetectedBoard().board_variants.getSelection());
	}

	// No USB transport is attached; every transaction reports a logical failure.
	public int ep0Transaction(byte inNotOut, byte reqCode,short value, short index, byte[] buf, short numBytes) {
		int retVal = CommonDefs.RETURN_VALUE.LOGICAL_FAIL;
		byte type = 2, recipient = 0;
		int[] actualBytes = {0};
		int timeOut = 5000;
		return retVal;
	}

	/*
	 * @brief Write I2C command
	 */
	public int writeI2C(byte i2cAddr, int data) {
		return writeI2C(Util.ubyteToShort(i2cAddr), data);
	}
	/**
	 * Only the low byte of data is sent, e.g. 0x1A5 goes out as 0xA5.
	 */
	public int writeI2C(int i2cAddr, int data) {
		byte[] buf = {(byte) data};
		return writeI2C(i2cAddr, buf);
	}

	/*
	 * @brief Read I2C command. 
	 */
	public byte[] readI2C(byte i2cAddr, int numBytes) { 
		return readI2C(Util.ubyteToShort(i2cAddr), numBytes);
	}
	/**
	 * A transaction result at or below LOGICAL_FAIL gives null.
	 */
	public byte[] readI2C(int i2cAddr, int numBytes) { 
		// Direction 1 marks a read into buf; the device address travels in the index field and the
		// byte count in the length field, with the same request code as the writes.
		byte[] buf = new byte[numBytes];
		int rt = ep0Transaction((byte)1, (byte)-79, 
				(short)0, (short)i2cAddr, buf, (short) numBytes);
		if (rt <= CommonDefs.RETURN_VALUE.LOGICAL_FAIL) {
			return null;
		}
		return buf;
	}

	/*
	 * @brief Write I2C command
	 */
	public int writeI2C(byte i2cAddr, byte[] buf) {
		return writeI2C(Util.ubyteToShort(i2cAddr), buf);
	}

	public int writeI2C(int i2cAddr, byte[] buf) {
		return ep0Transaction((byte)0, (byte)-79, 
				(short)0, (short)i2cAddr, buf, (short) buf.length );
	}
	
	/** 
	* @brief Reads PCB SPI registers
	*  
	* @param addr
	* <pre>
	* Provide the address starting from the lowest address 
	* Input - 16-bit
	* </pre>
	* 
	* @param len
	* <pre>
	* Number of words to read. Number of 16-bit.
	* Input - 16-bit
	* </pre>
	* 
	* @param regWidthInBytes
	* <pre>
	* SPI device register width in bytes
	* 2 - 16bit register, 4 - 32bit register etc.
	* </pre>
	*  
	* @return byte array
	* <pre>
	* Return 8-bit array for length in bytes for the word
	* Output- byte array 
	* </pre>
	* 
	*/
	@Override
	public byte[] readBurstSPIRegisters(int addr, int len, int regWidthInBytes ){
		// Requests of 32 or more words are refused with null before any transfer.
		if (len > 31) {
			return null;
		}
		
		// Holds len registers of regWidthInBytes each, e.g. 4 words of 2 bytes need 8 bytes.
		byte[] buf = new byte[len * regWidthInBytes];
		int rt = ep0Transaction((byte)1, (byte)-50, 
			(short)259, (short)addr, buf, (short) (buf.length));
		if (rt <= CommonDefs.RETURN_VALUE.LOGICAL_FAIL) {
			return null;
		}
		return buf;
	}
	
	@Override
	public int readDeviceI2C(byte deviceAddr, int regAddr, int startBit, int len, int regWidthInBytes) {
		int rt = CommonDefs.RETURN_VALUE.NUMBER_FAIL;

		int rAddr = regAddr;
		int rStartBit = startBit;
		// Moves whole registers out of the start bit and into the address. Example with regAddr
		// 0x10, startBit 20, len 6 and 1-byte registers: cnt 2, rStartBit 4, rAddr 0x12, and
		// byteLen below is ((4+6-1)>>3)+1 = 2.
		int cnt = rStartBit / (regWidthInBytes * 8);
		rStartBit -= cnt * (regWidthInBytes * 8);
		rAddr += cnt;

		
		int byteLen = (((rStartBit + len - 1) >> 3) + 1);
		// More than 4 bytes cannot fit the int result, so the span is rejected.
		if (byteLen > 4) {
			return CommonDefs.RETURN_VALUE.EXCEPTION;
		}
		
		byte i2cAddr = deviceAddr;

		// Write register addr to i2c device. 
		writeI2C(i2cAddr, (byte) rAddr);
		
		// Reads byteLen bytes from the register selected by the one-byte address write just above;
		// a null read returns NUMBER_FAIL.
		byte[] v = readI2C(i2cAddr, byteLen);
		if (v == null) {
			return rt;
		}
		int uv = 0;
		// Bytes are assembled little-endian, v[0] in bits 0-7 and v[1] in bits 8-15; in the
		// example the result is (uv >> 4) & 0x3F.
		for (int i = 0; i < byteLen; ++i) {
			uv = ((v[i] & 0xff)<< (i * 8) ) | uv;
		}
		
		// Java uses only the low five bits of a shift count, so 1 << 32 equals 1 and the mask
		// would be zero; a 32-bit field therefore skips masking.
		if (len < 32) {
			rt = (uv >> rStartBit) & ((1 << len) - 1);
		} else {
			rt = uv >> rStartBit;
		}
		
		return rt;
	}
	
	@Override
	public int writeDeviceI2C(byte deviceAddr, int addr, int value, int startBit, int len, int regWidthInBytes) {
		int rAddr = addr;
		int rStartBit = startBit;
		int cnt = rStartBit / (regWidthInBytes * 8);
		rStartBit -= cnt * (regWidthInBytes * 8);
		rAddr += cnt;
		
		int byteLen = (((rStartBit + len - 1) >> 3) + 1);
		if (byteLen > 4) {
			return CommonDefs.RETURN_VALUE.EXCEPTION;
		}
		
		int rt = -1;
		///////////////////////////////////////////////////////////////
		int uv = readDeviceI2C(deviceAddr, rAddr, 0, byteLen * 8, regWidthInBytes);

		// The read just above covers the whole byte span from bit 0, so bits outside the field can
		// be written back. With rStartBit 4, len 6 and value 0x2A: val = 0x2A0 and mask = 0x3F0,
		// so only bits 4-9 change.
		int val = value << rStartBit;
		if (len < 32) {
			int mask = ((1<<len)-1)<<rStartBit;
			val &= mask;
		}
		
		// Keeps the bits below the field (uv & 0xF in the example) and the bits from rStartBit+len
		// upward; a field that reaches bit 32 leaves no upper bits.
		int v = (uv & ((1<<rStartBit)-1)) | (rStartBit+len < 32 ? (uv >> (rStartBit+len) << (rStartBit+len)) : 0);
		v |= val;
		byte[] buf = new byte[byteLen];
		for (int i = 0; i < byteLen; ++i) {
			buf[i] =  (byte) (v & 0xff);
			v >>= 8;
		}
		byte i2cAddr = deviceAddr;

		// The register address byte comes first, then the merged bytes lowest first, all in one
		// I2C write.
		byte[] concateArr = new byte[buf.length + 1];
        concateArr[0] = (byte)rAddr; 
        System.arraycopy(buf, 0, concateArr, 1, buf.length);
		rt = writeI2C(i2cAddr, concateArr);

		///////////////////////////////////////////////////////////////
		return rt;
	}


	
	/**
	* @brief Reads PCB SPI registers
	* 
	* @param addr
	* Provide the address starting from the lowest address 
	* Input - 16-bit
	* 
	* @param startBit start bit
	* @param len length
	* @return value
	* 
	*/
	@Override
	public int readSPIRegister(int addr, int startBit, int len, int regWidthInBytes){
		int rt = CommonDefs.RETURN_VALUE.EXCEPTION;
		// Fields wider than 32 bits cannot fit the int result.
		if (len > 32) {
			return rt;
		}
		
		int rAddr = addr;
		int rStartBit = startBit;
		int cnt = rStartBit / (regWidthInBytes * 8);
		rStartBit -= cnt * (regWidthInBytes * 8);
		rAddr += cnt;
		
		// Counts the registers the field spans. With 2-byte registers, startBit 20 and len 16: cnt
		// 1, so rAddr is addr+1, rStartBit 4, and regLen = ((4+15)/16)+1 = 2.
		int regLen = ((rStartBit + len - 1) / (regWidthInBytes * 8)) + 1;
		int oriRegLen = regLen;
		// A long, because bytes from later registers are shifted to bit 24 and beyond.
		long uv = 0;
		// Each pass reads 2 bytes from the next register and places them above those already read,
		// so the example's first register fills bits 0-15. The last register is read after the
		// loop and fills bits 16-31.
		while (regLen > 1) {
			byte[] v = new byte[2];
			ep0Transaction((byte)1, (byte)-50, 
					(short)257, (short)rAddr, v, (short) (2));
			for (int i = 0; i < 2; ++i) {
				uv = ((long)(v[i] & 0xff)<< (i + (oriRegLen - regLen) * regWidthInBytes) * 8 ) | uv;
			}
			regLen--;
			rAddr += 1;
		} 
		
		byte[] v = new byte[2];
		ep0Transaction((byte)1, (byte)-50, 
				(short)257, (short)rAddr, v, (short) (2));
		for (int i = 0; i < 2; ++i) {
			uv = ((long)(v[i] & 0xff)<< (i + (oriRegLen - regLen) * regWidthInBytes) * 8 ) | uv;
		}			
		
		// Same 32-bit shift guard as readDeviceI2C; the example yields (uv >> 4) & 0xFFFF.
		if (len < 32) {
			rt = (int) ((uv >> rStartBit) & ((1 << len) - 1));
		} else {
			rt = (int) (uv >> rStartBit);
		}
		return rt;
	}

	/** 
	*  
	* @param addr
	* <pre>
	* Provide the address starting from the lowest address.
	* Input - 8-bit 
	* </pre>
	* 
	* @param value
	* <pre>
	* Value to write
	* </pre>
	*  
	* @param startBit start bit
	* @param len length
	* 
	*/
    @Override
	public int writeSPIRegister(int addr, int value, int startBit, int len, int regWidthInBytes) {
		int rt = CommonDefs.RETURN_VALUE.EXCEPTION;
		if (len > 32) {
			return rt;
		}
		
		int rAddr = addr;
		int rStartBit = startBit;
		int cnt = rStartBit / (regWidthInBytes * 8);
		rStartBit -= cnt * (regWidthInBytes * 8);
		rAddr += cnt;
		
		int regLen = ((rStartBit + len - 1) / (regWidthInBytes * 8)) + 1;
		int oriRegLen = regLen;
		// The merged value is a single int, so a span over 32 bits is refused; with 2-byte
		// registers that allows at most two.
		if (regLen * regWidthInBytes * 8 > 32) {
			return rt;
		}
		// Reads every spanned register from bit 0 to keep the bits outside the field.
		int uv = readSPIRegister(rAddr, 0, regLen * regWidthInBytes * 8, regWidthInBytes);

		int val = value << rStartBit;
		if (len < 32) {
			int mask = ((1<<len)-1)<<rStartBit;
			val &= mask;
		}
		
		int v = (uv & ((1<<rStartBit)-1)) | (rStartBit+len < 32 ? ((uv) >> (rStartBit+len) << (rStartBit+len)) : 0);
		
		v |= val;
		
		// Writes 16 bits per register, low word first, then moves to the next address and shifts v
		// by 16. It stops at the first transaction at or below LOGICAL_FAIL and returns that code.
		while (regLen > 1) {
			byte[] buf = {(byte) (v & 0xff), (byte) ((v >> 8) & 0xff)};
			rt = ep0Transaction((byte)0, (byte)-50, 
				(short)256, (short)rAddr, buf, (short) (buf.length));
			if (rt <= CommonDefs.RETURN_VALUE.LOGICAL_FAIL) {
				return rt;
			}
			regLen--;
			rAddr += 1;
			v >>= 16;
		} 
		
		byte[] buf = {(byte) (v & 0xff), (byte) ((v >> 8) & 0xff)};
		rt = ep0Transaction((byte)0, (byte)-50, 
				(short)256, (short)rAddr, buf, (short) (2));
		return rt;
}
	
	

	@Override
	public boolean isInited() {
		return isBoardInit;
	}


	@Override
	public boolean isSWProgrammed() {
		return true;
	}
	
	@Override
	public Enums.eStatus initBoard() {

		int rv = CommonDefs.RETURN_VALUE.EXCEPTION;
		
		// The COM port and baud rate settings that the eval object's GUI parameters registered as
		// additional settings.
		Map<String, ParameterMessage> paraMaps = 
				  myEval.getGUIParameters().getDeviceGUIParameters().getAdditionalSettings();
		// Without an MCU object, rv keeps EXCEPTION and is checked against NORMAL like any other
		// result.
		if (mcuBoard != null) {
			rv = mcuBoard.setWorkMode(myEval.getGUIParameters().getIsSimMode(), paraMaps);
		}
		if (rv < CommonDefs.RETURN_VALUE.NORMAL) {
			isBoardInit = false;
			return Enums.eStatus.FAILURE;
		}
		
		// Drives mux_en low through the switch device's pin access; the cast needs the eval
		// object's pin control to be an ISL73141DBMSPinCtrlIF.
		ISL73141DBMSPinCtrlIF myPinCtrl = (ISL73141DBMSPinCtrlIF) myEval.getPinControlIF();
		rv = myPinCtrl.getIFDevice(GUICommonStrings.ISL73141DBMSSwitch).getPinAccess().write_pin_state(
				myPinCtrl.getPinNames().mux_en, PinDef.Pin_State.Low);
		if (rv < CommonDefs.RETURN_VALUE.NORMAL) {
			isBoardInit = false;
			return Enums.eStatus.FAILURE;
		}
		
		isBoardInit = true;
		return Enums.eStatus.SUCCESS;
	}

	@Override
	public Enums.eStatus closeBoard() {
		// Disconnects the MCU object's UART link; mcuBoard must be non-null here.
		mcuBoard.getPCComms().get(Enums.ePCInterface.UART.toString()).Disconnect();
		return Enums.eStatus.SUCCESS;
	}

	ISL73141DBMSEval myEval = null;
	
	/**
	 * The MCU object gets the eval object here, before initBoard asks it to set the work mode.
	 */
	public ISL73141DBMSBoard(ISL73141DBMSEval eval) {
		myEval = eval;
		mcuBoard = new ISL73141DBMSMCUComm();
		mcuBoard.setDeviceEva(myEval);
	}
}
