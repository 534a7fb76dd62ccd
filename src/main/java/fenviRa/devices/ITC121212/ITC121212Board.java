/*
 * Provides register-level I2C and SPI access for one board, plus init and close that delegate to
 * an ITC121212MCUComm. Every register read and write goes through ep0Transaction, and a call
 * counts as failed when its result is at or below LOGICAL_FAIL. The bit-field helpers turn a start
 * bit into a register offset, read whole bytes or registers, and assemble them little-endian
 * before masking. Writes are read-modify-write: they read the current value, splice in the new
 * field, and send it back. The constructor must run before initBoard, because initBoard reads
 * settings through myEval.
 */
package fenviRa.devices.ITC121212;

import PeldaLor.Common.Enums;
import PeldaLor.Message.ParameterMessage;
import PeldaLor.PCInterface.IMCUToPC;

import fenviRa.CommonDefs;
import fenviRa.Util;
import fenviRa.board.IFBoard;

import java.util.Map;

public class ITC121212Board implements IFBoard {

    ITC121212MCUComm mcuBoard = null;
    boolean isBoardInit = false;
    /**
     * Supplies the option list and the current selection for getBoardVariants and getBoardVariant.
     */
    Board_Detection boardDetection = new Board_Detection();

    @Override
    public ITC121212MCUComm getMCUComm() {
        return mcuBoard;
    }

    @Override
    public String [] getBoardVariants(){
        return boardDetection.getDetectedBoard().board_variants.getOptions();
    }

    /**
     * Get selected board variant
     * @return returns the selected board variant
     */
    @Override
    public String getBoardVariant(){
        return boardDetection.getDetectedBoard().board_variants.getSelection();
    }

    /**
     * Callers pass inNotOut 1 to read into buf and 0 to send buf. The register address goes in
     * index, and callers only compare the result against LOGICAL_FAIL.
     */
    public int ep0Transaction(byte inNotOut, byte reqCode, short value, short index, byte[] buf, short numBytes){
        int retVal = CommonDefs.RETURN_VALUE.LOGICAL_FAIL;

        byte type = 0x02;
        byte recipient = 0;//0x00 device, 0x01 interface, 0x02 endpoint, 0x03 other

        int[] actualBytes =  {0};
        int timeOut = 5000;

        return retVal;
    }


    public int writeI2C(byte i2cAddr, int data) {
        return writeI2C(Util.ubyteToShort(i2cAddr), data);
    }
    public int writeI2C(int i2cAddr, int data) {
        byte[] buf = new byte[1] ;
        buf[0] = (byte) data;
        return writeI2C(i2cAddr, buf);
    }
    public byte[] readI2C(byte i2cAddr, int numBytes) {
        return readI2C(Util.ubyteToShort(i2cAddr), numBytes);
    }
    public byte[] readI2C(int i2cAddr, int numBytes) {
        byte[] buf = new byte[numBytes];
        // A transfer result at or below LOGICAL_FAIL gives null. A numBytes of zero gives an empty
        // array.
        int rt = ep0Transaction((byte)1, (byte)-79, (short)(0x00), (short)i2cAddr, buf, (short) (numBytes)); //value 0x00
        if (rt <= CommonDefs.RETURN_VALUE.LOGICAL_FAIL) return null;
        return buf;
    }

    public int writeI2C(byte i2cAddr, byte[] buf) {
        return writeI2C(Util.ubyteToShort(i2cAddr), buf);
    }

    /***
     * Sends the whole buffer in one control transfer, with no length restriction.
     */
    public int writeI2C(int i2cAddr, byte[] buf){
        return ep0Transaction((byte)0, (byte)-79, (short)(0x00), (short)i2cAddr, buf, (short) (buf.length));
    }


    @Override
    public byte[] readBurstSPIRegisters(int addr, int len, int regWidthInBytes) {

        // Burst reads are capped at 31 registers. The buffer holds len times regWidthInBytes
        // bytes.
        if (len > 31) return null;
        int rt;
        byte[] buf;
        buf = new byte[len * regWidthInBytes];
        rt = ep0Transaction((byte)1, (byte)-50, (short)(0x0103), (short)addr, buf, (short) buf.length);

        if (rt <= CommonDefs.RETURN_VALUE.LOGICAL_FAIL) return null;
        return buf;
    }

    @Override
    public int readDeviceI2C(byte deviceAddr, int regAddr, int startBit, int len, int regWidthInBytes) {
        int rt = CommonDefs.RETURN_VALUE.NUMBER_FAIL;
        int rAddr = regAddr;
        int rStartBit = startBit;
        // A start bit past the first register moves the address forward. For example, width 1 and
        // startBit 10 give cnt 1 and rStartBit 2, and len 4 then gives byteLen ((2+3)>>3)+1 = 1.
        int cnt = rStartBit / (regWidthInBytes * 8);

        rStartBit = rStartBit - cnt*regWidthInBytes*8;
        rAddr = rAddr + cnt;
        int byteLen = ((rStartBit+len-1) >> 3) + 1;
        // The result is assembled in an int, so at most 4 bytes fit.
        if (byteLen > 4) return CommonDefs.RETURN_VALUE.EXCEPTION;
        byte i2cAddr = deviceAddr;
        // The register address is written first so the following read starts there. Its return
        // value is not checked.
        writeI2C(i2cAddr, (byte)rAddr);//it seems I2C device will send the contents from the last reading addr
        byte[] v = readI2C(i2cAddr, byteLen);
        if (v == null) return rt;
        int uv = 0;//u means unsigned
        // Byte i lands at bit 8*i, so the first byte read is the least significant.
        for(int i=0; i<byteLen; i++) uv = ((v[i]&0xff)<<(i*8))|uv;
        // The 32-bit case is kept apart because Java masks shift counts to 5 bits, so 1<<32 is 1
        // and the mask would become 0.
        if (len < 32) rt = uv >> rStartBit & ((1 << len) - 1);
        else rt = uv >> rStartBit;

        return rt;
    }


    @Override
    public int writeDeviceI2C(byte deviceAddr, int addr, int value, int startBit, int len, int regWidthInBytes) {
        int rAddr = addr;
        int rStartBit = startBit;
        int cnt = rStartBit / (regWidthInBytes * 8);
        rStartBit = rStartBit - cnt*regWidthInBytes*8;
        rAddr = rAddr + cnt;
        int byteLen = ((rStartBit+len-1) >> 3) + 1;
        if (byteLen > 4) return CommonDefs.RETURN_VALUE.EXCEPTION;
        int rt = -1;
        // Reads the whole affected bytes starting at bit 0, so the bits outside the field are
        // kept.
        int uv = readDeviceI2C(deviceAddr, rAddr, 0, byteLen*8, regWidthInBytes);
        int val = value << rStartBit;// handles the startBit
        if (len < 32) {
            int mask = ((1 << len) - 1) << rStartBit;
            val = val & mask;
        }
        // Keeps the bits of uv below and above the field and ORs in val. For example, rStartBit 2,
        // len 4, uv 0xFF and value 5 give val 0x14, which with 0x03 and 0xC0 makes 0xD7.
        int v = (uv & ((1 << rStartBit) - 1) | ((rStartBit+len) < 32 ? ((uv >> (rStartBit+len)) << (rStartBit+len)) : 0) ) | val;
        byte[] buf = new byte[byteLen];
        for (int i = 0; i < byteLen; i++) {
            buf[i] = (byte) (v & 0xff);
            v = v >> 8;
        }

        byte i2cAddr = deviceAddr;

        // The I2C payload is the register address followed by the data bytes, least significant
        // first, all sent in one write.
        byte[] concateArr = new byte[buf.length + 1];

        concateArr[0] = (byte)rAddr;

        System.arraycopy(buf,0, concateArr,1, buf.length);

        rt = writeI2C(i2cAddr, concateArr);
        return rt;
    }

    @Override
    public int readSPIRegister(int addr, int startBit, int len, int regWidthInBytes){
        int rt = CommonDefs.RETURN_VALUE.EXCEPTION;
        if (len > 32) return  rt;

        int rAddr = addr;
        int rStartBit = startBit;
        int cnt = rStartBit / (regWidthInBytes * 8);
        rStartBit = rStartBit - cnt*regWidthInBytes*8;
        rAddr = rAddr + cnt;
        // Counts the registers the field spans. For example, width 2, startBit 12 and len 8 give
        // ((12+7)/16)+1 = 2, so the loop reads one register and the read after the loop reads the
        // next.
        int regLen = ((rStartBit+len-1) / (regWidthInBytes * 8) ) + 1;
        int oriRegLen = regLen;
        long uv = 0;
        //read the rAddr as it is
        while (regLen > 1) {
            // Exactly two bytes are read per register, whatever regWidthInBytes is. Transfer
            // results are not checked here.
            byte[] v = new byte[2];// always read two bytes
            ep0Transaction((byte)1, (byte)-50, (short)(0x0101), (short)rAddr, v, (short) 2); //the length 2 means 2 bytes
            // Each register's bytes are shifted by (oriRegLen-regLen)*regWidthInBytes bytes, so
            // earlier registers are less significant. uv is a long, so this shift does not
            // overflow an int.
            for(int i=0; i<2; i++) uv = ((long)(v[i]&0xff)<<((i+(oriRegLen-regLen)*regWidthInBytes)*8))|uv;
            regLen--;
            rAddr++;
        }
        byte[] v = new byte[2];
        ep0Transaction((byte)1, (byte)-50, (short)(0x0101), (short)rAddr, v, (short) 2); //the length 2 means 2 bytes
        for(int i=0; i<2; i++) uv = ((long)(v[i]&0xff)<<((i+(oriRegLen-regLen)*regWidthInBytes)*8))|uv;

        if (len < 32) rt = (int)(uv >> rStartBit & ((1 << len) - 1));
        else rt = (int)(uv >> rStartBit);

        return rt;

    }

    @Override
    public int writeSPIRegister(int addr, int value, int startBit, int len, int regWidthInBytes) {

        int rt = CommonDefs.RETURN_VALUE.EXCEPTION;
        if (len > 32) return  rt;

        int rAddr = addr;
        int rStartBit = startBit;
        int cnt = rStartBit / (regWidthInBytes * 8);
        rStartBit = rStartBit - cnt*regWidthInBytes*8;
        rAddr = rAddr + cnt;
        int regLen = ((rStartBit+len-1) / (regWidthInBytes * 8) ) + 1;
        int oriRegLen = regLen;
        // The current value is read back as an int, so spans wider than 32 bits are refused.
        if (regLen*regWidthInBytes*8 > 32) return rt;
        int uv = readSPIRegister(rAddr, 0, regLen*regWidthInBytes*8, regWidthInBytes);//0, low bit to high bit
        int val = value << rStartBit;// handles the startBit
        if (len < 32) {
            int mask = ((1 << len) - 1) << rStartBit;
            val = val & mask;
        }
        int v = (uv & ((1 << rStartBit) - 1) | ((rStartBit+len) < 32 ? ((uv >> (rStartBit+len)) << (rStartBit+len)) : 0) ) | val;

        //write the rAddr as it is
        while (regLen > 1) {
            byte[] buf = new byte[2];
            buf[0] = (byte)(v & 0xff);
            buf[1] = (byte)((v>>8) & 0xff);

            rt = ep0Transaction((byte)0, (byte)-50, (short)(0x0100), (short)rAddr, buf, (short) 2); //the length 2 means 2 bytes
            if (rt <= CommonDefs.RETURN_VALUE.LOGICAL_FAIL) return rt;
            regLen--;
            rAddr++;
            v = v >> 16;
        }

        byte[] buf = new byte[2];
        buf[0] = (byte)(v & 0xff);
        buf[1] = (byte)((v>>8) & 0xff);
        rt = ep0Transaction((byte)0, (byte)-50, (short)(0x0100), (short)rAddr, buf, (short) 2); //the length 2 means 2 bytes

        return rt;

    }





    @Override
    public boolean isInited(){
        return isBoardInit;
    }

    @Override
    public boolean isSWProgrammed() {
        // Always reports true; nothing is checked.
        return true;
    }



    @Override
    public Enums.eStatus initBoard() {
        int rv = CommonDefs.RETURN_VALUE.EXCEPTION;

        // These settings come from myEval's GUI parameters, so myEval must be set, which the
        // constructor does.
        Map<String, ParameterMessage> additionSettingParas = myEval.getGUIParameters().getDeviceGUIParameters().getAdditionalSettings();


        if (mcuBoard != null) {
            rv = mcuBoard.setWorkMode(myEval.getGUIParameters().getIsSimMode(), additionSettingParas);
        }

        // rv keeps its EXCEPTION start value when mcuBoard is null. isBoardInit becomes true only
        // when rv is at least NORMAL.
        if(rv < CommonDefs.RETURN_VALUE.NORMAL){
            this.isBoardInit = false;
            return Enums.eStatus.FAILURE;
        }

        this.isBoardInit = true;
        return Enums.eStatus.SUCCESS;
    }

    @Override
    public Enums.eStatus closeBoard() {
        //Disconnect the UART interface
        mcuBoard.getPCComms().get(Enums.ePCInterface.UART.toString()).Disconnect();
        return Enums.eStatus.SUCCESS;
    }

    /**
     * Set once by the constructor. initBoard reads its GUI parameters.
     */
    ITC121212Eval myEval = null;

    public ITC121212Board(ITC121212Eval eval){
        myEval = eval;
        mcuBoard = new ITC121212MCUComm();
        mcuBoard.setDeviceEva(myEval);
    }

}
