/*
 * Defines what a board provides: identity and variant queries, lifecycle calls, and bit-field
 * register access over I2C and SPI, where startBit and len select a field within registers of
 * regWidthInBytes bytes. Board_Info holds part and board identity, and Board_Detection supplies
 * it.
 */
package fenviRa.board;

import PeldaLor.Common.Enums;
import PeldaLor.MCUComm.MCUCommBase;

import fenviRa.CommonDefs;

public interface IFBoard{

    class Board_Info{
        public String part_name;
        public String part_rev;
        public String board_name;
        public String board_rev;
        public String board_serial;
        public CommonDefs.ComboBoxSelection board_variants;
        public Object supplement_info;

        public Board_Info(String pName,
                          String pRev,
                          String bName,
                          String bRev,
                          String bSerial,
                          CommonDefs.ComboBoxSelection defaultBVariant,
                          Object sInfo){
            this.part_name = pName;
            this.part_rev = pRev;
            this.board_name = bName;
            this.board_rev = bRev;
            this.board_serial  = bSerial;
            this.board_variants = defaultBVariant;
            this.supplement_info = sInfo;
        }
    }

    class Board_Detection{

        public Board_Info getDetectedBoard(){
            Board_Info bInfo = null;
            // Returns a new Board_Info with fixed values on each call; no hardware is queried, and
            // the variant list holds one option that is also the selection.
            bInfo = new Board_Info("ISL74420", "A", "ISL74420Eval", "A", "20220616", new CommonDefs.ComboBoxSelection(new String[]{""}, ""), null);
            return bInfo;
        }
    }


    MCUCommBase getMCUComm();
    String[] getBoardVariants();
    String getBoardVariant();

    boolean isInited();
    boolean isSWProgrammed();

    Enums.eStatus initBoard();
    Enums.eStatus closeBoard();

    int readDeviceI2C(byte deviceAddr, int regAddr, int startBit, int len, int regWidthInBytes);
    int writeDeviceI2C(byte deviceAddr, int addr, int value, int startBit, int len, int regWidthInBytes);

    /**
     * In BoardCY7C68013A the result holds len times regWidthInBytes bytes, or is null when the
     * read fails or len exceeds 31.
     */
    byte[] readBurstSPIRegisters(int addr, int len, int regWidthInBytes);

    int readSPIRegister(int addr, int startBit, int len, int regWidthInBytes); // Read register value with specified bits
    int writeSPIRegister(int addr, int value, int startBit, int len, int regWidthInBytes); // Write value to specified bits in regWidthInBytes from the specified register


}
