/*
 * Implements the board interface by routing register reads and writes through one control-transfer
 * helper, ep0Transaction, whose direction flag, request code, value and index select the
 * operation. I2C helpers use request 0xb1 with the device address in the index, and SPI helpers
 * use request 0xce with the register address in the index. The bit-field methods first move a
 * start bit that runs past one register width onto a later register address. They then assemble
 * bytes low-first into an integer and mask out the field, and writes read the covering registers,
 * merge in the new field and write them back. Board identity comes from the Board_Detection
 * helper, and the lifecycle methods report success without touching hardware.
 */
package fenviRa.board;

import PeldaLor.Common.Enums;
import PeldaLor.MCUComm.MCUCommBase;

import fenviRa.CommonDefs;
import fenviRa.Util;

public class BoardCY7C68013A implements IFBoard{

    /**
     * Each getDetectedBoard call builds a new Board_Info, so the variant options and selection
     * returned below are rebuilt on every call rather than kept in this field.
     */
    Board_Detection boardDetection = new Board_Detection();

    @Override
    public MCUCommBase getMCUComm(){
        return null;
    }

    @Override
    public String[] getBoardVariants() {
        return boardDetection.getDetectedBoard().board_variants.getOptions();
    }
    @Override
    public String getBoardVariant(){
        return boardDetection.getDetectedBoard().board_variants.getSelection();
    }

    // No transfer is performed; always reports a logical failure
    public int ep0Transaction(byte inNotOut,
                              byte reqCode,
                              short value,
                              short index,
                              byte[] buf,
                              short numBytes) {
        int retVal = CommonDefs.RETURN_VALUE.LOGICAL_FAIL;

        byte type = (byte) 0x2;
        byte recipient = (byte) 0x00;
        int[] actualBytes = new int[] {0};
        int timeOut = 5000;

        return retVal;
    }

    /**
     * Byte-address overloads pass the address through Util.ubyteToShort and then call the int
     * overload, so every I2C path ends in the int versions.
     */
    public int writeI2C(byte i2cAddr, int data){
        return writeI2C(Util.ubyteToShort(i2cAddr), data);
    }

    public int writeI2C(int i2cAddr, int data){
        // Only the low 8 bits of data are sent; for example 0x1A5 becomes the single byte 0xA5.
        byte [] buf = {(byte)data};
        return writeI2C(i2cAddr, buf);
    }

    public byte[] readI2C(byte i2cAddr, int numBytes){
        return readI2C(Util.ubyteToShort(i2cAddr), numBytes);
    }

    public byte[] readI2C(int i2cAddr, int numBytes){
        // A transfer at or below LOGICAL_FAIL returns null.
        byte[] buf = new byte[numBytes];
        // Direction 1 reads into buf; the device address goes in the index field and numBytes sets
        // the transfer length.
        int rt = this.ep0Transaction((byte)1, (byte)0xb1, (short)0, (short)i2cAddr, buf, (short)numBytes);
        if (rt <= CommonDefs.RETURN_VALUE.LOGICAL_FAIL)
            return null;
        return buf;
    }

    public int writeI2C(byte i2cAddr, byte[] buf){
        return writeI2C(Util.ubyteToShort(i2cAddr), buf);
    }

    public int writeI2C(int i2cAddr, byte[] buf){
        // Direction 0 sends buf exactly as given, so a caller that targets a register puts its
        // address in the first byte, as writeDeviceI2C does.
        return ep0Transaction((byte)0, (byte)0xb1, (short)0, (short)i2cAddr, buf, (short)buf.length);
    }

    @Override
    public byte[] readBurstSPIRegisters(int addr, int len, int regWidthInBytes){
        // At most 31 registers per burst; a larger request returns null without any transfer.
        if (len > 31)
            return null;
        // The buffer holds len registers of regWidthInBytes bytes each, e.g. 4 registers of 2
        // bytes give 8 bytes; the burst uses value 0x0103, where single reads use 0x0101 and
        // writes use 0x0100.
        byte[] buf = new byte[len * regWidthInBytes];
        int rt = this.ep0Transaction((byte)1, (byte)0xce, (short)0x0103, (short)addr, buf, (short)buf.length);
        if (rt <= CommonDefs.RETURN_VALUE.LOGICAL_FAIL)
            return null;
        return buf;
    }

    @Override
    public int readDeviceI2C(byte deviceAddr, int regAddr, int startBit, int len, int regWidthInBytes){
        int rt = CommonDefs.RETURN_VALUE.NUMBER_FAIL;
        // To simplify below logic, reorganize the wired reg Addr & startBit
        int rAddr = regAddr;
        int rStartBit = startBit;
        // A start bit at or beyond one register width moves to a later register: with 1-byte
        // registers, startBit 10 gives cnt 1, rStartBit 2 and rAddr regAddr+1.
        int cnt = rStartBit / (regWidthInBytes * 8);
        rStartBit -= cnt * (regWidthInBytes * 8);
        rAddr += cnt;

        // Number of bytes the field spans from rStartBit: rStartBit 2 with len 4 gives 1 byte, and
        // rStartBit 6 with len 4 gives 2; more than 4 would not fit the int result.
        int byteLen = ((rStartBit + len - 1) >> 3) + 1;
        if (byteLen > 4){
            return CommonDefs.RETURN_VALUE.EXCEPTION;
        }
        byte i2cAddr = deviceAddr;
        // Sends the register address as a single byte first, so the read that follows returns
        // bytes from that register onward.
        writeI2C(i2cAddr, (byte)rAddr);
        byte[] v = readI2C(i2cAddr, byteLen);
        if (v == null)
            return rt;
        int uv = 0;
        for (int i = 0; i < byteLen; i ++){
            // Bytes are combined low-first: v[0] fills bits 0-7 and v[1] fills bits 8-15.
            uv = ((v[i] & 0xff) << (i * 8)) | uv;
        }
        // In Java 1 << 32 equals 1, so the mask cannot be built for a 32-bit field and that case
        // takes the shifted value unmasked.
        if (len < 32){
            rt = (uv >> rStartBit) & ((1 << len) - 1);
        }
        else{
            rt = uv >> rStartBit;
        }
        return rt;
    }

    @Override
    public int writeDeviceI2C(byte deviceAddr, int addr, int value, int startBit, int len, int regWidthInBytes){
        int rAddr = addr;
        int rStartBit = startBit;
        int cnt = rStartBit / (regWidthInBytes * 8);
        rStartBit -= cnt * (regWidthInBytes * 8);
        rAddr += cnt;
        int byteLen = ((rStartBit + len - 1) >> 3) + 1;
        if (byteLen > 4){
            return CommonDefs.RETURN_VALUE.EXCEPTION;
        }
        int rt = -1;
        // Reads the whole byte span from bit 0 so the bits outside the field can be kept in the
        // write-back.
        int uv = readDeviceI2C(deviceAddr, rAddr, 0, byteLen * 8, regWidthInBytes);
        // Left alignment with 0s
        int val = value << rStartBit;
        if (len < 32){
            // To keep low bits unchanged then mask high bits
            int mask = ((1 << len) - 1) << rStartBit;
                // & out high bits
            val &= mask;
        }
        // Merges old and new bits: with rStartBit 2, len 3, value 5 and old byte 0xFF, the low
        // part is 0x03, the high part 0xE0 and the field 0x14, giving 0xF7.
        int v = uv & ((1 << rStartBit) - 1);
            // high
        if (rStartBit + len < 32){
            v |= ((uv >> (rStartBit + len)) << (rStartBit + len));
        }
                // double confirm to make high bits unchanged as expected
        v |= val;
        // Serialized low byte first, matching the byte order readDeviceI2C assembles.
        byte buf[] = new byte[byteLen];
        for (int i = 0; i < byteLen; i ++){
            buf[i] = (byte)(v & 0xff);
            v >>= 8;
        }
        byte i2cAddr = deviceAddr;
        byte [] concateArr = new byte[buf.length + 1];
        // The register address leads the payload, so the device receives the address and then the
        // data in one write.
        concateArr[0] = (byte)rAddr;
        System.arraycopy(buf, 0, concateArr, 1, buf.length);
        rt = writeI2C(i2cAddr, concateArr);
        return rt;
    }

    @Override
    public int readSPIRegister(int addr, int startBit, int len, int regWidthInBytes){
        int rt  = CommonDefs.RETURN_VALUE.EXCEPTION;
        if (len > 32){
            return rt;
        }
        int rAddr = addr;
        int rStartBit = startBit;
        int cnt = rStartBit / (regWidthInBytes * 8);
        rStartBit -= cnt * (regWidthInBytes * 8);
        // 5, 3 / 16 = 0, 0: No change, 28, 3 / 16 = 1, and then 8, 3
        rAddr += cnt;
        // Registers the field covers: with 2-byte registers, rStartBit 12 and len 8, regLen is
        // (19/16)+1 = 2.
        int regLen = ((rStartBit + len - 1) / (regWidthInBytes * 8)) + 1;
        int oriRegLen = regLen;

        // A long holds the assembled registers, so shifts past bit 31 do not lose the upper bytes.
        long uv = 0;
        // Each pass reads 2 bytes from one register and places them at byte offset i +
        // k*regWidthInBytes, where k counts the registers already read, so the register at rAddr
        // fills the lowest bits; in the example above the second register lands in bits 16-31.
        while (regLen > 1){
            byte [] v = new byte[2];
            ep0Transaction((byte)1, (byte)0xce, (short)0x0101, (short)rAddr, v, (short)2);
            // concatenate the bytes to uv
            for (int i = 0; i < 2; i ++) {
                uv = ((long)(v[i] & 0xff) << (i + (oriRegLen - regLen) * regWidthInBytes) * 8) | uv;
            }
            regLen --;
            rAddr ++;
        }
        // The last one
        byte [] v = new byte[2];
        // The final register uses the same offset formula with regLen now 1.
        ep0Transaction((byte)1, (byte)0xce, (short)0x0101, (short)rAddr, v, (short)2);
        for (int i = 0; i < 2; i ++) {
            uv = ((long)(v[i] & 0xff) << (i + (oriRegLen - regLen) * regWidthInBytes) * 8) | uv;
        }
        if (len < 32){
            rt = (int)((uv >> rStartBit) & ((1 << len) - 1));
        }
        else{
            rt = (int)(uv >> rStartBit);
        }
        return rt;
    }

    @Override
    public int writeSPIRegister(int addr, int value, int startBit, int len, int regWidthInBytes){
        int rt  = CommonDefs.RETURN_VALUE.EXCEPTION;
        if (len > 32){
            return rt;
        }
        int rAddr = addr;
        int rStartBit = startBit;
        int cnt = rStartBit / (regWidthInBytes * 8);
        rStartBit -= cnt * (regWidthInBytes * 8);
        rAddr += cnt;
        int regLen = ((rStartBit + len - 1) / (regWidthInBytes * 8)) + 1;
        int oriRegLen = regLen;
        // The covering registers must fit in one int because the merge below works on int values;
        // e.g. 2-byte registers spanning 3 registers (48 bits) return EXCEPTION.
        if (regLen * regWidthInBytes * 8 > 32)
            return rt;
        // Reads every covered register from bit 0 so bits outside the field are written back
        // unchanged.
        int uv = readSPIRegister(rAddr, 0, regLen * regWidthInBytes * 8, regWidthInBytes);
        // Left alignment with 0s
        int val = value << rStartBit;
        if (len < 32){
            // To keep low bits unchanged then mask high bits
            int mask = ((1 << len) - 1) << rStartBit;
            // & out high bits
            val &= mask;
        }
        int v = uv & ((1 << rStartBit) - 1);
        // high
        if (rStartBit + len < 32){
            v |= ((uv >> (rStartBit + len)) << (rStartBit + len));
        }
        // double confirm to make high bits unchanged as expected
        v |= val;
        // Writes 16 bits per register, lowest register first, advancing rAddr and shifting v by 16
        // each time; a result at or below LOGICAL_FAIL ends the loop and is returned before later
        // registers are written.
        while(regLen > 1){
            byte [] buf = {(byte)(v & 0xff), (byte)((v>>8) & 0xff)};
            rt = ep0Transaction((byte)0, (byte)0xce, (short)0x0100, (short)rAddr, buf, (short)2);
            if (rt <= CommonDefs.RETURN_VALUE.LOGICAL_FAIL)
                return rt;
            regLen --;
            rAddr ++;
            v >>= 16;
        }
        byte [] buf = {(byte)(v & 0xff), (byte)((v>>8) & 0xff)};
        rt = ep0Transaction((byte)0, (byte)0xce, (short)0x0100, (short)rAddr, buf, (short)2);
        return rt;
    }

    @Override
    public boolean isInited() {
        // These four lifecycle methods report ready or success without any check or hardware
        // action.
        return true;
    }

    @Override
    public boolean isSWProgrammed(){
        return true;
    }

    @Override
    public Enums.eStatus initBoard(){
        return Enums.eStatus.SUCCESS;
    }

    @Override
    public Enums.eStatus closeBoard(){
        return Enums.eStatus.SUCCESS;
    }
}
