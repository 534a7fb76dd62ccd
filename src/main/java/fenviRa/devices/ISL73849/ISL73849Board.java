/*
 * Implements the board interface by turning I2C and register-level bit-field requests into control
 * transfers that all go through ep0Transaction. I2C reads and writes use request 0xb1 with the
 * device address in the index field. SPI-style accesses use request 0xce, with value 0x0101 for
 * single reads, 0x0103 for burst reads and 0x0100 for writes. Bit-field reads move the start bit
 * onto the right register, fetch the bytes that cover the field and mask it out. Writes do a
 * read-modify-write on top of those reads. The constructor creates the MCU link that initBoard
 * needs, and isBoardInit becomes true only after a successful initBoard.
 */
package fenviRa.devices.ISL73849;

import PeldaLor.Common.Enums;

import fenviRa.CommonDefs;
import fenviRa.Util;
import fenviRa.board.IFBoard;
import fenviRa.devices.GUICommonStrings;
import fenviRa.devices.PinDef;

public class ISL73849Board implements IFBoard {
	ISL73849MCUComm mcuBoard = null;
	boolean isBoardInit = false;
	Board_Detection boardDetection = new Board_Detection();
	
	@Override
	public ISL73849MCUComm getMCUComm() {
		return mcuBoard;
	}
	
	@Override
	public String[] getBoardVariants() {
		return boardDetection.getDetectedBoard().board_variants.getOptions();
	}
	
	@Override
	public String getBoardVariant() {
		return boardDetection.getDetectedBoard().board_variants.getSelection();
	}

	/***************************Start of creating Control Transfers******************************/
	public int ep0Transaction(byte inNotOut, byte reqCode, short value, short index, byte[] buf, short numBytes) {
		int retVal = CommonDefs.RETURN_VALUE.LOGICAL_FAIL;
		byte type = 2;
		byte recipient = 0;
		int[] actualBytes = new int[1];
		int timeOut = 5000;
		return retVal;
	}
	
    public int writeI2C(byte i2cAddr, int data) {
		return writeI2C(Util.ubyteToShort(i2cAddr), data);
	}
	
	public int writeI2C(int i2cAddr, int data) {
		byte[] buf = {(byte)data};
		return writeI2C(i2cAddr, buf);
	}
	
	public byte[] readI2C(byte i2cAddr, int numBytes) {
		return readI2C(Util.ubyteToShort(i2cAddr), numBytes);
	}
	
	/**
	 * A transaction result at or below LOGICAL_FAIL yields null rather than a partly filled
	 * buffer, so callers must check for null.
	 */
	public byte[] readI2C(int i2cAddr, int numBytes) {
		byte[] buf = new byte[numBytes];
		int rt = ep0Transaction((byte)1, (byte)0xb1, (short)0x0000, (short)i2cAddr, buf, (short)numBytes);			
		if(rt <= CommonDefs.RETURN_VALUE.LOGICAL_FAIL){
			return null;
		}
		return buf;
	}
	
	public int writeI2C(byte i2cAddr, byte[] buf) {
		return writeI2C(Util.ubyteToShort(i2cAddr), buf);
	}
	
	public int writeI2C(int i2cAddr, byte[] buf){
		return ep0Transaction((byte)0, (byte)0xb1, (short)0x0000, (short)i2cAddr, buf, (short)buf.length);			
	}
	
	@Override
	public byte[] readBurstSPIRegisters(int addr, int len, int regWidthInBytes) {
		// Burst reads are capped at 31 registers, and one transfer fetches len*regWidthInBytes
		// bytes; for example, 10 registers of 2 bytes fetch 20 bytes.
		if(len > 31){
			return null;
		}
		
		byte[] buf = new byte[len*regWidthInBytes];
		int rt = ep0Transaction((byte)1, (byte)0xce, (short)0x0103, (short)addr, buf, (short)buf.length);			
		if(rt <= CommonDefs.RETURN_VALUE.LOGICAL_FAIL){
			return null;
		}
		
		return buf;
	}
	
	@Override
	public int readDeviceI2C(byte deviceAddr, int regAddr, int startBit, int len, int regWidthInBytes) {	
		int rt = CommonDefs.RETURN_VALUE.NUMBER_FAIL;
		int rAddr = regAddr;
		int rStartBit = startBit;
		// A start bit past the first register moves the read to a later address. With 1-byte
		// registers, startBit 10 and len 4, cnt is 1, so the read starts at regAddr+1 with
		// rStartBit 2, and byteLen is ((2+4-1)>>3)+1 = 1. Spans over 4 bytes are refused because
		// the field is assembled in an int.
		int cnt = (rStartBit/(regWidthInBytes*8));		
		rStartBit = rStartBit - (cnt*(regWidthInBytes*8));
		rAddr = rAddr+cnt;

		int byteLen = (((rStartBit+len-1)>>3) + 1);
		if(byteLen > 4){
			return CommonDefs.RETURN_VALUE.EXCEPTION;
		}
		
		byte i2cAddr = deviceAddr;
		// The register address goes out as a one-byte write so the following read starts at rAddr.
		writeI2C(i2cAddr, (byte)rAddr);
		byte[] v = readI2C(i2cAddr, byteLen);
		if(v == null){
			return rt;
		}

		int uv = 0;
		for(int i = 0; i<byteLen; i++){
			uv = ((((int)v[i])&0xff)<<(i*8)) | uv;
		}
		
		// Masking is limited to len below 32 because Java masks shift counts: 1<<32 is 1, so the
		// mask would be 0.
		if(len < 32){
			rt = ((uv>>rStartBit)&((1<<len)-1));
		}else{
			rt = (uv>>rStartBit);
		}
		return rt;
	}
	
	@Override
	public int writeDeviceI2C(byte deviceAddr, int addr, int value, int startBit, int len, int regWidthInBytes) {
		int rAddr = addr;
		int rStartBit = startBit;
		int cnt = (rStartBit/(regWidthInBytes*8));		
		rStartBit = rStartBit - (cnt*(regWidthInBytes*8));
		rAddr = rAddr+cnt;

		int byteLen = (((rStartBit+len-1)>>3) + 1);
		if(byteLen > 4){
			return CommonDefs.RETURN_VALUE.EXCEPTION;
		}

		int rt = -1;
		int uv = 0;
		
		// This is a read-modify-write: the whole covered span is read back from bit 0 so that the
		// bits outside the field survive.
		uv = readDeviceI2C(deviceAddr, rAddr, 0, byteLen*8, regWidthInBytes);

		int val = value<<rStartBit;
		if(len < 32){
			int mask = (((1<<len)-1)<<rStartBit);
			val = val&mask;
		}

		// Keeps the bits below and above the field and clears the field itself; the ternary avoids
		// a shift by 32, which Java treats as a shift by 0. Example: uv 0xFF, rStartBit 2, len 4
		// and value 5 give kept bits 0xC3, val 0x14 and a written value of 0xD7.
		int v = ((uv&((1<<rStartBit)-1)) | ((rStartBit+len < 32) ? ((uv>>(rStartBit+len))<<(rStartBit+len)) : 0));
		v = v|val;

		byte[] buf = new byte[byteLen];
		for(int i = 0; i<byteLen; i++){			
			buf[i] = (byte)(v&0xff);
			v = (v>>8);
		}

		byte i2cAddr = deviceAddr;
		byte[] concateArr = new byte[buf.length + 1];
		concateArr[0] = (byte)rAddr;
		System.arraycopy(buf, 0, concateArr, 1, buf.length);
		rt = writeI2C(i2cAddr, concateArr);
		return rt;
	}

	@Override
	public int readSPIRegister(int addr, int startBit, int len, int regWidthInBytes) {
		int rt = CommonDefs.RETURN_VALUE.EXCEPTION;
		
		if(len > 32){
			return rt;
		}
				
		int rAddr = addr;
		int rStartBit = startBit;

		int cnt = (rStartBit/(regWidthInBytes*8));		
		rStartBit = rStartBit - (cnt*(regWidthInBytes*8));
		rAddr = rAddr+cnt;

		// Number of registers the field spans; with 2-byte registers, startBit 12 and len 8,
		// regLen is (19/16)+1 = 2.
		int regLen = ((rStartBit+len-1)/(regWidthInBytes*8)) + 1;
		int oriRegLen = regLen;
		long uv = 0;

		while(regLen > 1){
			byte[] v = new byte[2];
			ep0Transaction((byte)1, (byte)0xce, (short)0x0101, (short)rAddr, v, (short)2);
			for(int i = 0; i<2; i++){
				// Each register's bytes are placed at byte offset
				// (oriRegLen-regLen)*regWidthInBytes, so with 2-byte registers the first fills
				// bits 0-15 and the next bits 16-31. uv is a long, so shifts of 32 bits or more
				// stay valid.
				uv = ((((long)v[i])&0xff)<<((i+(oriRegLen-regLen)*regWidthInBytes)*8)) | uv;				
			}
			regLen--;
			rAddr++;
		}
		
		byte[] v = new byte[2];
		ep0Transaction((byte)1, (byte)0xce, (short)0x0101, (short)rAddr, v, (short)2);

		for(int i = 0; i<2; i++){
			uv = ((((long)v[i])&0xff)<<((i+(oriRegLen-regLen)*regWidthInBytes)*8)) | uv;
		}

		if(len < 32){
			rt = (int)((uv>>rStartBit)&((1<<len)-1));
		}else{
			rt = (int)(uv>>rStartBit);
		}
		
		return rt;
	}
	
	@Override
	public int writeSPIRegister(int addr, int value, int startBit, int len, int regWidthInBytes) {
		int rt = CommonDefs.RETURN_VALUE.EXCEPTION;
		
		if(len > 32){
			return rt;
		}
		
		int rAddr = addr;
		int rStartBit = startBit;
		
		int cnt = (rStartBit/(regWidthInBytes*8));		
		rStartBit = rStartBit - (cnt*(regWidthInBytes*8));
		rAddr = rAddr+cnt;

		int regLen = ((rStartBit+len-1)/(regWidthInBytes*8)) + 1;
		int oriRegLen = regLen;
		// Refuses fields whose registers together exceed 32 bits, since the merged value is held
		// in an int.
		if(regLen*regWidthInBytes*8 > 32){
			return rt;
		}

		int uv = 0;
		
		uv = readSPIRegister(rAddr, 0, (regLen)*regWidthInBytes*8, regWidthInBytes);

		int val = value<<rStartBit;
		if(len < 32){
			int mask = (((1<<len)-1)<<rStartBit);
			val = val&mask;
		}

		int v = ((uv&((1<<rStartBit)-1)) | ((rStartBit+len < 32) ? ((uv>>(rStartBit+len))<<(rStartBit+len)) : 0));
		v = v|val;
	
		// Registers are written in ascending address order, two bytes each from the low end of v,
		// which then shifts down 16 bits. The first transaction at or below LOGICAL_FAIL stops the
		// remaining writes.
		while(regLen > 1){
			byte[] buf = new byte[2];
			buf[0] = (byte)(v&0xff);
			buf[1] = (byte)((v>>8)&0xff);
			rt = ep0Transaction((byte)0, (byte)0xce, (short)0x0100, (short)rAddr, buf, (short)2);
			if(rt <= CommonDefs.RETURN_VALUE.LOGICAL_FAIL){
				return rt;
			}
			regLen--;
			rAddr++;
			v = v>>16;
		}
		
		byte[] buf = new byte[2];
		buf[0] = (byte)(v&0xff);
		buf[1] = (byte)((v>>8)&0xff);
		rt = ep0Transaction((byte)0, (byte)0xce, (short)0x0100, (short)rAddr, buf, (short)2);
		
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
		Enums.eStatus rv = Enums.eStatus.FAILURE;
		
		// Sim mode from the GUI parameters is applied before InitBoard. Only on success is the EN
		// pin driven high, 2 written to OPERATION on the PMBus:Commands device and isBoardInit
		// set, so a failed init leaves isInited false.
		if(mcuBoard != null){
			mcuBoard.setSimMode(myEval.getGUIParameters().getIsSimMode());
			rv = mcuBoard.InitBoard(mcuBoard);
			if(rv == Enums.eStatus.SUCCESS){
				ISL73849PinCtrlIF.Pin_Names pinNames = ((ISL73849PinCtrlIF)myEval.getPinControlIF()).getPinNames();
				myEval.getPinControlIF().getIFDevice(GUICommonStrings.IC_ISL73849).getPinAccess().
					write_pin_state(pinNames.EN_pin, PinDef.Pin_State.High);

				myEval.getRegisterControlIF().getIFDevice("PMBus:Commands").getRegAccess().
				write_register_single("OPERATION", 2L);
				isBoardInit = true;
			}
		}
		
		return rv;
	}


	@Override
	public Enums.eStatus closeBoard() {
		return Enums.eStatus.SUCCESS;
	}

	/**********************************Start GUI related data ********************************/
	ISL73849Eval myEval = null;
	public ISL73849Board(ISL73849Eval eval){
		myEval = eval;
		mcuBoard = new ISL73849MCUComm();
		mcuBoard.setDeviceEval(myEval);
	}

}
