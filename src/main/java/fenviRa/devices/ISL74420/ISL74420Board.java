/*
 * Implements IFBoard for the ISL74420 board by mapping register bit-field reads and writes onto
 * byte transfers. Every I2C and SPI path ends in ep0Transaction: the I2C helpers pass request code
 * 0xb1 with the device address as index, and the SPI helpers pass 0xce with the register address
 * as index. The bit-field methods first fold a start bit lying beyond one register into a register
 * offset, then assemble little-endian bytes and mask and shift them. The write methods do
 * read-modify-write through the matching read. initBoard delegates to the ISL74420MCUComm created
 * in the constructor and records success.
 */
package fenviRa.devices.ISL74420;

import PeldaLor.Common.Enums;

import fenviRa.CommonDefs;
import fenviRa.Util;
import fenviRa.board.IFBoard;

public class ISL74420Board implements IFBoard {
    ISL74420MCUComm mcuBoard = null;
    @Override
    public ISL74420MCUComm getMCUComm() { return mcuBoard; }
    boolean isBoardInit = false;

    Board_Detection boardDetection = new Board_Detection();

    /**
     * Both variant getters read from the board found by Board_Detection, so they depend on
     * getDetectedBoard returning a non-null board.
     */
    @Override
    public String[] getBoardVariants() {
        return boardDetection.getDetectedBoard().board_variants.getOptions();
    }
    @Override
    public String getBoardVariant() {
        return boardDetection.getDetectedBoard().board_variants.getSelection();
    }
    /**
     * Every caller here passes inNotOut as 1 for reads and 0 for writes, and every result check in
     * this class treats a value at or below LOGICAL_FAIL as failure.
     */
    public int ep0Transaction(byte inNotOut, byte reqCode, short value, short index, byte[] buf, short numBytes) {
        int retVal = CommonDefs.RETURN_VALUE.LOGICAL_FAIL;
        byte type = 2;
        byte recipient = 0;

        int[] actualBytes = {0};
        int timeOut = 5000;
        // No USB transfer is issued here; the call always reports LOGICAL_FAIL.
        return retVal;
    }

    /**
     * The byte-address overloads convert the address through Util.ubyteToShort and forward to the
     * int overloads; the single-value write sends a one-byte buffer holding the low byte of data.
     */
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
    public byte[] readI2C(int i2cAddr, int numBytes)
    {
        byte[] buf = new byte[numBytes];
        int rt = ep0Transaction((byte)1,
                    (byte)0xb1,
                    (short)0x0000,
                    (short) i2cAddr,
                    buf,
                    (short)buf.length);
        // buf is returned only when ep0Transaction reports better than LOGICAL_FAIL; otherwise the
        // result is null.
        if(rt <= CommonDefs.RETURN_VALUE.LOGICAL_FAIL) return null;
        return buf;
    }
    public int writeI2C(byte i2cAddr, byte[] buf) {
        return writeI2C(Util.ubyteToShort(i2cAddr), buf);
    }
    public int writeI2C(int i2cAddr, byte[] buf) {
        return ep0Transaction((byte)0,
                (byte)0xb1,
                (short)0x0000,
                (short) i2cAddr,
                buf,
                (short)buf.length);
    }

    @Override
    public byte[] readBurstSPIRegisters(int addr, int len, int regWidthInBytes) {
        // Requests for more than 31 registers return null before any transfer; the buffer holds
        // len registers of regWidthInBytes bytes each.
        if(len > 31) return null;
        byte[] buf = new byte[len*regWidthInBytes];
        int rt = ep0Transaction((byte)1, (byte)0xce, (short)0x0103, (short) addr, buf, (short)buf.length);
        if(rt <= CommonDefs.RETURN_VALUE.LOGICAL_FAIL) return null;
        return buf;
    }

    @Override
    public int readDeviceI2C(byte deviceAddr, int regAddr, int startBit, int len, int regWidthInBytes) {
        int rt = CommonDefs.RETURN_VALUE.NUMBER_FAIL;
        int rAddr = regAddr;
        int rStartBit = startBit;
        // A start bit beyond the first register moves the address instead: with 1-byte registers,
        // startBit 19 gives cnt 2, rStartBit 3 and rAddr regAddr+2.
        int cnt = rStartBit/(regWidthInBytes*Byte.SIZE);
        rStartBit -= cnt*(regWidthInBytes*Byte.SIZE);
        rAddr += cnt;
        // Counts the bytes the field spans: rStartBit 3 and len 6 cover bits 3..8, giving (8>>3)+1
        // = 2. More than 4 bytes cannot fit the int result, so that case returns EXCEPTION.
        int byteLen = ((rStartBit+len-1)>>3) + 1;
        if(byteLen>4) return CommonDefs.RETURN_VALUE.EXCEPTION;
        byte i2cAddr = deviceAddr;
        // Selects the register with a one-byte write of rAddr whose result is not checked, then
        // reads byteLen bytes; a null read returns NUMBER_FAIL.
        writeI2C(i2cAddr, (byte)rAddr);
        byte[] v = readI2C(i2cAddr, byteLen);
        if(v == null) return rt;
        int uv = 0;
        // Bytes are assembled little-endian, with v[0] as the least significant byte.
        for (int i=0; i<byteLen;i++) {
            uv = (v[i]&0xFF)<<(i*Byte.SIZE)|uv;
        }
        // The len<32 split is needed because Java takes shift counts modulo 32, so 1<<32 would be
        // 1 and the mask would become zero.
        if(len<32) rt = (uv>>rStartBit)&((1<<len)-1);
        else rt = (uv>>rStartBit);
        return rt;
    }

    @Override
    public int writeDeviceI2C(byte deviceAddr, int addr, int value, int startBit, int len, int regWidthInBytes) {
        int rAddr = addr;
        int rStartBit = startBit;
        int cnt = rStartBit/(regWidthInBytes*Byte.SIZE);
        rStartBit -= cnt*(regWidthInBytes*Byte.SIZE);
        rAddr += cnt;
        int byteLen = ((rStartBit+len-1)>>3) + 1;
        if(byteLen>4) return CommonDefs.RETURN_VALUE.EXCEPTION;
        int rt = -1;
        // Reads every spanned byte whole, from bit 0, so that bits outside the field are written
        // back unchanged.
        int uv = readDeviceI2C(deviceAddr, rAddr, 0, byteLen*Byte.SIZE, regWidthInBytes);
        int val = value<<rStartBit;
        if(len<32) {
            int mask = ((1<<len)-1)<<rStartBit;
            val&=mask;
        }
        // Keeps uv's bits below and above the field and ORs in the masked value. With rStartBit 3,
        // len 4, uv 0xFF and value 5, val is 0x28 and v = 0x87 | 0x28 = 0xAF.
        int v = (uv & ((1<<rStartBit)-1)) | ((rStartBit+len) < 32 ? ((uv>>(rStartBit+len))<<(rStartBit+len)) : 0);
        v|=val;
        byte[] buf = new byte[byteLen];
        for (int i=0;i<byteLen;i++) {
            buf[i] = (byte)(v&0xFF);
            v>>=8;
        }
        byte i2cAddr = deviceAddr;
        // The register address goes out as the first byte, followed by the merged bytes, lowest
        // first.
        byte[] concateArr = new byte[buf.length+1];
        concateArr[0] = (byte)rAddr;
        System.arraycopy(buf, 0, concateArr, 1, buf.length);
        rt = writeI2C(i2cAddr, concateArr);
        return rt;
    }

    @Override
    public int readSPIRegister(int addr, int startBit, int len, int regWidthInBytes) {
        int rt = CommonDefs.RETURN_VALUE.EXCEPTION;
        if(len>32) return rt;
        int rAddr = addr;
        int rStartBit = startBit;
        int cnt = rStartBit / (regWidthInBytes*Byte.SIZE);
        rStartBit -= cnt*(regWidthInBytes*Byte.SIZE);
        rAddr += cnt;
        // regLen counts the registers spanned; with 2-byte registers, rStartBit 10 and len 10 give
        // 19/16+1 = 2.
        int regLen = ((rStartBit+len-1)/(regWidthInBytes*Byte.SIZE))+1;
        int oriRegLen = regLen;
        // uv is a long because, with 2-byte registers, a 32-bit field starting at bit 15 spans
        // three registers, or 48 bits.
        long uv = 0;

        while (regLen>1) {
            byte[] v = new byte[2];
            // Each register is read as two bytes with value 0x0101 and shifted by its index times
            // regWidthInBytes bytes; the transfer status is not checked.
            ep0Transaction((byte)1, (byte)0xce, (short)0x0101, (short) rAddr, v, (short)2);
            for (int i=0; i<2;i++) {
                uv = (long)(v[i]&0xFF)<<((i+(oriRegLen-regLen)*regWidthInBytes)*Byte.SIZE)|uv;
            }
            regLen--;
            rAddr++;
        }
        // The last, or only, register is read after the loop, using the same shift rule.
        byte[] v = new byte[2];
        ep0Transaction((byte)1, (byte)0xce, (short)0x0101, (short) rAddr, v, (short)2);
        for (int i=0; i<2;i++) {
            uv = (long)(v[i]&0xFF)<<((i+(oriRegLen-regLen)*regWidthInBytes)*Byte.SIZE)|uv;
        }
        if(len<32) rt = (int)((uv>>rStartBit)&((1<<len)-1));
        else rt = (int)(uv>>rStartBit);
        return rt;
    }

    @Override
    public int writeSPIRegister(int addr, int value, int startBit, int len, int regWidthInBytes) {
        int rt = CommonDefs.RETURN_VALUE.EXCEPTION;
        if(len>32) return rt;
        int rAddr = addr;
        int rStartBit = startBit;
        int cnt = rStartBit/(regWidthInBytes*Byte.SIZE);
        rStartBit -= cnt*(regWidthInBytes*Byte.SIZE);
        rAddr += cnt;
        int regLen = ((rStartBit+len-1)/(regWidthInBytes*Byte.SIZE))+1;
        int oriRegLen = regLen;
        // The spanned registers must fit in the int that holds the merged value, so a span over 32
        // bits returns EXCEPTION.
        if(regLen*regWidthInBytes*Byte.SIZE > 32) return rt;
        // Read-modify-write as in writeDeviceI2C, reading the whole span from bit 0 and merging
        // with the same masks.
        int uv = readSPIRegister(rAddr, 0, regLen*regWidthInBytes*Byte.SIZE, regWidthInBytes);
        int val = value<<rStartBit;
        if(len<32) {
            int mask = ((1<<len)-1)<<rStartBit;
            val&=mask;
        }
        int v = (uv & ((1<<rStartBit)-1)) | ((rStartBit+len) < 32 ? ((uv>>(rStartBit+len))<<(rStartBit+len)) : 0);
        v|=val;
        // Writes 16 bits per register with value 0x0100, lowest register first, shifting v right
        // by 16 each time. A failing transfer returns its status at once, leaving the later
        // registers unwritten.
        while (regLen > 1) {
            byte[] buf = {(byte)(v&0xFF), (byte)((v>>8)&0xFF)};
            rt = ep0Transaction((byte)0, (byte)0xce, (short)0x0100, (short) rAddr, buf, (short)2);
            if(rt <= CommonDefs.RETURN_VALUE.LOGICAL_FAIL) return rt;
            regLen--;
            rAddr++;
            v>>=16;
        }
        byte[] buf = {(byte)(v&0xFF), (byte)((v>>8)&0xFF)};
        rt = ep0Transaction((byte)0, (byte)0xce, (short)0x0100, (short) rAddr, buf, (short)2);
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

    /**
     * Sim mode is taken from the GUI parameters of myEval before InitBoard runs. isBoardInit is
     * set only on SUCCESS, and nothing in this class clears it, closeBoard included.
     */
    @Override
    public Enums.eStatus initBoard() {
        Enums.eStatus rv = Enums.eStatus.FAILURE;
        if(mcuBoard!=null) {
            mcuBoard.setSimMode(myEval.getGUIParameters().getIsSimMode());
            rv = mcuBoard.InitBoard(mcuBoard);
            if(rv==Enums.eStatus.SUCCESS) {
                isBoardInit = true;
            }
        }

        return rv;
    }

    @Override
    public Enums.eStatus closeBoard() {
        return Enums.eStatus.SUCCESS;
    }

    ISL74420Eval myEval = null;
    /**
     * Creates the MCU link that getMCUComm returns and hands it the evaluation object that
     * initBoard later reads.
     */
    public ISL74420Board(ISL74420Eval eval) {
        myEval = eval;
        mcuBoard = new ISL74420MCUComm();
        mcuBoard.setDeviceEval(myEval);
    }
}
