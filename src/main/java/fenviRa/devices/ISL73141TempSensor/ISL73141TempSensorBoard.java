/*
 * Board layer of the ISL73141 temperature-sensor evaluation: it turns bit-field register reads and
 * writes into I2C and SPI transfers, sets the board up and closes its serial link. Every I2C and
 * SPI helper ends in ep0Transaction with a direction byte (1 read, 0 write), a request code (0xB1
 * for I2C, 0xCE for SPI), a value word and the device or register address as the index. Bit-field
 * writes are read-modify-write: they read the whole span through the matching read method, splice
 * in the new field and write it back. initBoard relies on the owning evaluation passed to the
 * constructor, which also creates the MCU comm object that closeBoard later disconnects.
 */
package fenviRa.devices.ISL73141TempSensor;

import PeldaLor.Common.Enums;
import PeldaLor.Message.ParameterMessage;
import PeldaLor.PCInterface.IMCUToPC;

import fenviRa.CommonDefs;
import fenviRa.Util;
import fenviRa.board.IFBoard;
import fenviRa.devices.GUICommonStrings;
import fenviRa.devices.PinDef;

import java.util.Map;

public class ISL73141TempSensorBoard implements IFBoard
{
    /**
     * Created in the constructor and given the owning evaluation; initBoard sets its work mode and
     * closeBoard disconnects its UART link.
     */
    ISL73141TempSensorMCUComm mcuBoard=null;
    /**
     * Set true only when initBoard completes both the work-mode step and the heater-pin step;
     * either failure resets it to false.
     */
    boolean isBoardInit=false;
    IFBoard.Board_Detection boardDetection =new IFBoard.Board_Detection();

    @Override
    public ISL73141TempSensorMCUComm getMCUComm() {
        return mcuBoard;
    }

    @Override
    public String[] getBoardVariants()
    {
        // Both variant getters read the detected board's board_variants: this one returns the full
        // option list, getBoardVariant the current choice.
        return boardDetection.getDetectedBoard().board_variants.getOptions();
    }

    @Override
    public String getBoardVariant()
    {
        return boardDetection.getDetectedBoard().board_variants.getSelection();
    }

    public int ep0Transaction(byte inNotOut, byte reqCode, short value, short index, byte[] buf, short numBytes)
    {
        int retVal= CommonDefs.RETURN_VALUE.LOGICAL_FAIL;
        byte type=2;//vendor req
        byte recipient=0;
        int[] actualBytes={0};
        int timeOut=5000;
        return retVal;
    }

    /**
     * The byte-address overloads widen the address with Util.ubyteToShort and delegate to the int
     * versions.
     */
    public int writeI2C(byte i2cAddr, int data)
    {
        return writeI2C(Util.ubyteToShort(i2cAddr), data);
    }
    public int writeI2C(int i2cAddr, int data)
    {
        int rt = CommonDefs.RETURN_VALUE.NUMBER_FAIL;
        // Sends a single byte: data is cast to byte, so only its low 8 bits go out; for example,
        // 0x1A5 is sent as 0xA5.
        byte[] buf={(byte)data};
        rt = writeI2C(i2cAddr,buf);
        return rt;
    }
    public byte[] readI2C(byte i2cAddr, int numBytes)
    {
        return readI2C(Util.ubyteToShort(i2cAddr), numBytes);
    }
    public byte[] readI2C(int i2cAddr, int numBytes)
    {
        byte[] buf = new byte[numBytes];
        // Direction 1 with request 0xB1 makes this an I2C read of numBytes into buf; any result at
        // or below LOGICAL_FAIL yields null instead of a partial buffer.
        int rt = ep0Transaction((byte)1,(byte)0xB1, (short)0,(short)i2cAddr,buf, (short) numBytes);
        if (rt <= CommonDefs.RETURN_VALUE.LOGICAL_FAIL) {
            return null;
        }
        return buf;
    }

    public int writeI2C(byte i2cAddr, byte[] buf) {
        return writeI2C(Util.ubyteToShort(i2cAddr), buf);
    }

    public int writeI2C(int i2cAddr, byte[] buf)
    {
        return ep0Transaction((byte) 0, (byte) 0xB1, (short) 0, (short) i2cAddr, buf, (short)buf.length);
    }

    @Override
    public byte[] readBurstSPIRegisters(int addr, int len, int regWidthInBytes) {
        // Burst reads are capped at 31 registers; a larger request returns null and makes no
        // transfer.
        if(len>31) {
            return null;
        }
        // The buffer holds regWidthInBytes bytes per register; for example, 4 two-byte registers
        // need 8 bytes.
        byte[] buf = new byte[len*regWidthInBytes];
        int rt = ep0Transaction((byte)1, (byte)0xCE,(short)(0x103),(short)addr,buf,(short)buf.length);
        if (rt <= CommonDefs.RETURN_VALUE.LOGICAL_FAIL) {
            return null;
        } else {
            return buf;
        }
    }

    @Override
    public int readDeviceI2C(byte deviceAddr, int regAddr, int startBit, int len, int regWidthInBytes) {
        int rt = CommonDefs.RETURN_VALUE.NUMBER_FAIL;
        int rAddr = regAddr;
        int rStartBit = startBit;
        // Moves whole registers out of startBit: with 1-byte registers and startBit 10, cnt is 1,
        // so the read starts one register later, at bit 2.
        int cnt = rStartBit / (regWidthInBytes * 8);
        rStartBit -= cnt * (regWidthInBytes * 8);
        rAddr += cnt;
        // Counts the bytes the field covers. For example, rStartBit 2 and len 5 give (6>>3)+1 = 1
        // byte, while rStartBit 7 and len 26 give 5, which is rejected because the value is
        // assembled in a single int.
        int byteLen = ((rStartBit + len - 1) >> 3) + 1;
        if(byteLen>4) {
            return CommonDefs.RETURN_VALUE.EXCEPTION;
        }
        byte i2cAddr = deviceAddr;
        // The register address is written first so that the read which follows returns data from
        // that register.
        writeI2C(i2cAddr, (byte)rAddr);
        byte[] v = readI2C(i2cAddr, byteLen);
        if (v == null) {
            return rt;
        }
        int uv = 0;
        // Bytes are assembled little-endian: v[0] becomes bits 0-7 and v[1] becomes bits 8-15.
        for (int i = 0; i < byteLen; i++) {
            uv = ((v[i]&0xFF) << (i * 8)) | uv;
        }
        // len 32 gets its own branch because 1<<32 in Java equals 1, which would turn the mask
        // into 0.
        if (len < 32) {
            rt = ((uv >> rStartBit)&(((1<<len))-1));
        } else {
            rt = (uv >> rStartBit);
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
        int byteLen = ((rStartBit + len - 1) >> 3) + 1;
        if(byteLen>4) {
            return CommonDefs.RETURN_VALUE.EXCEPTION;
        }
        int rt = -1;

        // Reads the whole byte span from bit 0 so that the bits around the field can be kept.
        int uv = readDeviceI2C(deviceAddr,rAddr,0,byteLen*8,regWidthInBytes);
        int val = value << rStartBit;
        if (len < 32) {
            int mask = (((1<<len)-1) << rStartBit);
            val = val & mask;
        }
        // Keeps the bits below rStartBit and above rStartBit+len; the guard avoids a shift by 32,
        // which Java treats as a shift by 0. Example: uv 0xFF, rStartBit 2, len 3, value 0 gives
        // 0x03|0xE0 = 0xE3.
        int v = (uv&((1 << rStartBit)-1))|((rStartBit + len) < 32 ? ((uv >> (rStartBit + len)) << (rStartBit + len)) : 0);
        v |= val;
        byte[] buf = new byte[byteLen];
        // Splits the merged value into byteLen bytes, lowest byte first, which is the order the
        // read assembles them in.
        for(int i=0;i<byteLen;i++) {
            buf[i]=(byte)(v&0xFF);
            v=v>>8;
        }
        byte i2cAddr = deviceAddr;
        byte[] concateArr;
        concateArr = new byte[buf.length + 1];
        concateArr[0] = (byte)rAddr;// register address goes first, followed by the data bytes
        System.arraycopy(buf, 0, concateArr, 1, buf.length);
        rt = writeI2C(i2cAddr, concateArr);
        return rt;
    }

    @Override
    public int readSPIRegister(int addr, int startBit, int len, int regWidthInBytes) {
        int rt = CommonDefs.RETURN_VALUE.EXCEPTION;
        // A field wider than 32 bits cannot fit the int result, so it returns EXCEPTION.
        if(len>32) {
            return rt;
        }
        int rAddr = addr;
        int rStartBit = startBit;
        int cnt = rStartBit / (regWidthInBytes * 8);
        rStartBit -= cnt * (regWidthInBytes * 8);
        rAddr += cnt;
        // Counts the registers the field spans. For example, with 2-byte registers, startBit 20
        // and len 16: cnt is 1 and rStartBit is 4, so regLen is (4+15)/16+1 = 2.
        int regLen = (rStartBit + len - 1)/(regWidthInBytes * 8) + 1;
        int oriRegLen = regLen;
        long uv = 0;
        // Each register read fetches 2 bytes and ORs them in at byte offset
        // (oriRegLen-regLen)*regWidthInBytes, lowest address lowest. In the example, the first
        // register fills bits 0-15 and the last one, read after the loop, fills bits 16-31. A long
        // is used so that offsets past bit 31 do not wrap.
        while (regLen>1) {
            byte[] v = new byte[2];
            ep0Transaction((byte)1, (byte)0xCE,(short)(0x101),(short)rAddr,v,(short)2);
            for (int i = 0; i < 2; i++) {
                uv = ((long)(v[i]&0xFF) << ((i+(oriRegLen-regLen)*regWidthInBytes)*8)) | uv;
            }
            regLen--;
            rAddr++;
        }
        byte[] v = new byte[2];
        ep0Transaction((byte)1, (byte)0xCE,(short)(0x101),(short)rAddr,v,(short)2);
        for (int i = 0; i < 2; i++) {
            uv = ((long)(v[i]&0xFF) << ((i+(oriRegLen-regLen)*regWidthInBytes)*8)) | uv;
        }
        if (len < 32) {
            rt = (int)((uv >> rStartBit)&(((1<<len))-1));
        } else {
            rt = (int)(uv >> rStartBit);
        }
        return rt;
    }

    @Override
    public int writeSPIRegister(int addr, int value, int startBit, int len, int regWidthInBytes) {
        int rt = CommonDefs.RETURN_VALUE.EXCEPTION;
        if(len>32) {
            return rt;
        }
        int rAddr = addr;
        int rStartBit = startBit;
        int cnt = rStartBit / (regWidthInBytes * 8);
        rStartBit -= cnt * (regWidthInBytes * 8);
        rAddr += cnt;
        int regLen = (rStartBit + len - 1)/(regWidthInBytes * 8) + 1;
        int oriRegLen = regLen;
        // The merged span is handled as an int, so a span over 32 bits returns EXCEPTION; for
        // example, with 2-byte registers, startBit 4 and len 30 span 3 registers (48 bits).
        if(regLen*regWidthInBytes*8>32) {
            return rt;
        }
        // Reads the current contents of every spanned register from bit 0; the splice below keeps
        // the bits outside the field, as in writeDeviceI2C.
        int uv = readSPIRegister(rAddr, 0, regLen*regWidthInBytes*8, regWidthInBytes);
        int val = value << rStartBit;
        if (len < 32) {
            int mask = (((1<<len)-1) << rStartBit);
            val = val & mask;
        }
        int v = (uv&((1 << rStartBit)-1))|((rStartBit + len) < 32 ? ((uv >> (rStartBit + len)) << (rStartBit + len)) : 0);
        v |= val;
        // Writes 2 bytes per register, lowest address first, shifting v down 16 bits each time.
        // The first failed write stops the loop and its code is returned, so the later registers
        // are not written.
        while (regLen>1) {
            byte[] buf = {(byte)(v&0xFF), (byte)((v>>8)&0xFF)};
            rt = ep0Transaction((byte)0, (byte)0xCE,(short)(0x100),(short)rAddr,buf,(short)2);
            if (rt <= CommonDefs.RETURN_VALUE.LOGICAL_FAIL) {
                return rt;
            }
            regLen--;
            rAddr++;
            v=v>>(8*2);
        }
        byte[] buf = {(byte)(v&0xFF), (byte)((v>>8)&0xFF)};
        rt = ep0Transaction((byte)0, (byte)0xCE,(short)(0x100),(short)rAddr,buf,(short)2);
        return rt;
    }

    @Override
    public boolean isInited()
    {
        return isBoardInit;
    }
    @Override
    public boolean isSWProgrammed()
    {
        return true;
    }
    @Override
    public Enums.eStatus initBoard()
    {
        int rv = CommonDefs.RETURN_VALUE.EXCEPTION;
        // The additional device settings hold the COM Port and BaudRate entries set by the
        // evaluation's GUI parameters; they go to setWorkMode together with the simulation flag.
        Map<String, ParameterMessage> paraMaps= myEval.getGUIParameters().getDeviceGUIParameters().getAdditionalSettings();
        if(mcuBoard!=null)
            rv = mcuBoard.setWorkMode(myEval.getGUIParameters().getIsSimMode(),paraMaps);
        // A result below NORMAL stops initialisation before the heater pin is touched.
        if(rv<CommonDefs.RETURN_VALUE.NORMAL)
        {
            isBoardInit = false;
            return Enums.eStatus.FAILURE;
        }
        // The cast requires the evaluation's pin control to be ISL73141TempSensorPinCtrlIF, which
        // the evaluation constructor installs.
        ISL73141TempSensorPinCtrlIF myPinCtrl=(ISL73141TempSensorPinCtrlIF)myEval.getPinControlIF();

        // drive the heater enable pin low
        rv = myPinCtrl.getIFDevice(GUICommonStrings.ISL73141TempSensorSwitch).getPinAccess().write_pin_state(myPinCtrl.getPinNames().heater_en,PinDef.Pin_State.Low);
        if(rv<CommonDefs.RETURN_VALUE.NORMAL)
        {
            isBoardInit = false;
            return Enums.eStatus.FAILURE;
        }
        isBoardInit = true;
        return Enums.eStatus.SUCCESS;
    }
    @Override
    public Enums.eStatus closeBoard()
    {
        // Looks up the UART link by the enum's string name in the MCU comm's PC interface map and
        // disconnects it; SUCCESS is returned without checking the outcome.
        mcuBoard.getPCComms().get(Enums.ePCInterface.UART.toString()).Disconnect();
        return Enums.eStatus.SUCCESS;
    }
    ISL73141TempSensorEval myEval=null;
    public ISL73141TempSensorBoard(ISL73141TempSensorEval eval)
    {
        // myEval must be set before the MCU comm is created, because setDeviceEva receives it and
        // initBoard reads it later.
        myEval=eval;
        mcuBoard=new ISL73141TempSensorMCUComm();
        mcuBoard.setDeviceEva(myEval);
    }
}
