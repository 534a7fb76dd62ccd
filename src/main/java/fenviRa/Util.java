/*
 * Static helpers for a Swing tool that drives lab instruments: a leveled message board, conversion
 * of Swing parameter inputs into ParameterMessage objects, little-endian byte and bit packing,
 * popup windows, serial port discovery and SCPI voltage and current commands keyed on an
 * identification string. The only shared state is the static log level and message board, which
 * every caller uses. Messages are dropped until setMsgBoard has supplied a text area. The errMsg,
 * infoMsg and dbgMsg calls filter by level and then append through addToMsgBox. The instrument
 * helpers use sleep between commands and report failures through errMsg.
 */
package fenviRa;

import PeldaLor.Common.Enums;
import PeldaLor.Message.ParameterMessage;
import PeldaLor.Message.ValueMessage;

import com.fazecast.jSerialComm.SerialPort;

import java.awt.Image;
import java.awt.Toolkit;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import miderio.MideRioException;
import miderio.MideRioInstrument;
import miderio.MideRioResourceManager;

import org.jfree.ui.RefineryUtilities;

public class Util {

    /**
     * Starts at Debug, so infoMsg and dbgMsg both reach the board until setLogLevel lowers the
     * level.
     */
    private static CommonDefs.eLogLevel log_level = CommonDefs.eLogLevel.LOG_LEVEL_Debug;
    private static String log_msg = "";
    /**
     * Target of every message; stays null until setMsgBoard is called, and while it is null all
     * messages are discarded.
     */
    private static JTextArea msg_board = null;

    public static void setLogLevel(CommonDefs.eLogLevel llev) {
        log_level = llev;
    }

    public static CommonDefs.eLogLevel getLogLevel() {
        return log_level;
    }

    public static void setMsgBoard(JTextArea jta) {
        msg_board = jta;
    }
    
    public static void sleep() {
        try {
            // An interrupt ends the sleep early; the interrupted flag that Thread.sleep clears is set again.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
    
    public static void sleep( int msTime ) {
        try {
            Thread.sleep(msTime);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
    
    public static void clearMsgBox() {
        // With no board set there is nothing to clear; the caret is moved to the end of the now
        // empty text.
        if (msg_board != null) {
            msg_board.setText("");
            msg_board.setCaretPosition(msg_board.getText().length());
        }
    }
    
    private static void addToMsgBox(String str, Object... args) {
        // The format string is applied before the null check, so a bad format throws even when no
        // board is set. No newline is added, so callers end their own messages with one.
        String msgStr = String.format(str, args);
        if (msg_board != null) {
            msg_board.setText(msg_board.getText() + msgStr);
            // paintImmediately repaints the area synchronously, so text shows even while the
            // calling thread keeps working or sleeps between instrument commands.
            msg_board.paintImmediately(msg_board.getBounds());
            msg_board.setCaretPosition(msg_board.getText().length());
        }
    }

    public static void errMsg(String str, Object... args) {
        // Errors bypass the level check and are always appended when a board exists.
        addToMsgBox(str, args);
    }
    
    public static void infoMsg(String str, Object... args) {
        // Shown only when the current level compares at or above Important in eLogLevel's
        // ordering.
        if (log_level.compareTo(CommonDefs.eLogLevel.LOG_LEVEL_Important) >= 0)
            addToMsgBox(str, args);
    }

    public static void dbgMsg(String str, Object... args) {
        if (log_level.compareTo(CommonDefs.eLogLevel.LOG_LEVEL_Debug) >= 0)
            addToMsgBox(str, args);
    }

    public static Object[] getJComboBoxItemsAsArray(JComboBox jCob) {
        Object[] ro = null;
        // Returns null for a null or empty combo box rather than an empty array;
        // getParameterMessage passes that null on as the option list.
        if ((jCob != null) && (jCob.getItemCount() > 0)) {
            ro = new Object[jCob.getItemCount()];
            for (int ii = 0; ii < ro.length; ++ii)
                ro[ii] = jCob.getItemAt(ii);
        }
        return ro;
    }

    /**
     * Builds one ParameterMessage from the input widgets stored under paraName: a text field takes
     * precedence over a combo box for the value, and a unit label takes precedence over a unit
     * combo box. Only combo boxes contribute an options list.
     */
    public static ParameterMessage getParameterMessage(String paraName, Map<String, CommonDefs.Parameter_Input> parameter_input_map) {
        ParameterMessage paraMsg = new ParameterMessage();
        paraMsg.Name = paraName;
        Object[] valueOptions = null;
        Object value = null;
        paraMsg.Data = new ValueMessage();
        // Any exception while reading the value is caught and logged at debug level, and the value
        // and options are both set to null.
        try {
            Object inValue = null;
            if (parameter_input_map.get(paraName).jTFValue != null) {
                value = parameter_input_map.get(paraName).jTFValue.getText();
            } else if (parameter_input_map.get(paraName).jCoBValue != null) {
                value = parameter_input_map.get(paraName).jCoBValue.getSelectedItem();
                valueOptions = getJComboBoxItemsAsArray(parameter_input_map.get(paraName).jCoBValue);
            }
            paraMsg.Data.setValue(value);
            paraMsg.Data.setValueOptions(valueOptions);
        } catch (Exception e) {
            dbgMsg("Exception caught in Util getParameterMessage()!\n");
            paraMsg.Data.setValue(null);
            paraMsg.Data.setValueOptions(null);
        }
        paraMsg.Unit = new ValueMessage();
        if (parameter_input_map.get(paraName).jLabUnit != null) {
            paraMsg.Unit.setValue(parameter_input_map.get(paraName).jLabUnit.getText());
            paraMsg.Unit.setValueOptions(null);
        } else if (parameter_input_map.get(paraName).jCoBUnit != null) {
            // The selected unit item is converted with toString, while the selected value item is
            // kept as the raw object.
            paraMsg.Unit.setValue(parameter_input_map.get(paraName).jCoBUnit.getSelectedItem().toString());
            paraMsg.Unit.setValueOptions(getJComboBoxItemsAsArray(parameter_input_map.get(paraName).jCoBUnit));
        } else {
            paraMsg.Unit.setValue(null);
            paraMsg.Unit.setValueOptions(null);
        }
        return paraMsg;
    }

    public static ParameterMessage[] getParameterMessages(Map<String, CommonDefs.Parameter_Input> parameter_input_map) {
        // Two passes over the same key set: the first counts the checked parameters to size the
        // array, the second fills it in the map's iteration order. The map must not change between
        // the passes.
        if (parameter_input_map == null)
            return null;
        // retrieve number of checked parameters
        int numSelectedItems = 0;
        for (String paraName : parameter_input_map.keySet()) {
            if (parameter_input_map.get(paraName).jChBName.isSelected())
                numSelectedItems++;
        }
        // fill the paraMsgs
        ParameterMessage[] paraMsgs = new ParameterMessage[numSelectedItems];
        int idx = 0;
        for (String paraName : parameter_input_map.keySet()) {
            if (parameter_input_map.get(paraName).jChBName.isSelected()) {
                ParameterMessage paraMsg = getParameterMessage(paraName, parameter_input_map);
                paraMsgs[idx++] = paraMsg;
            }
        }
        return paraMsgs;
    }

    public static short ubyteToShort(byte b) {
        // Reads the byte as unsigned; for example -1 becomes 256 + -1 = 255, and 0x7F stays 127.
        if (b >= 0) return (short) b;
        else return (short) (256 + b);
    }

    /**
     * Opens a new frame centred on the parent; the size is set only when both x and y are nonzero.
     * DISPOSE_ON_CLOSE releases just this window when it is closed.
     */
    public static JFrame popupWinLookAndFeel(JFrame parent, JPanel jp, String logoFileDir, String title, int x, int y) {
        JFrame newFrame = new JFrame();
        Toolkit kit = Toolkit.getDefaultToolkit();
        Image logoImg = kit.getImage(logoFileDir);
        newFrame.setIconImage(logoImg);
        newFrame.add(jp);
        if (x != 0 && y != 0)
            newFrame.setSize(x,y);
        newFrame.setTitle(title);
        newFrame.setLocationRelativeTo(parent);
        newFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        newFrame.setVisible(true);
        return newFrame;
    }

    /**
     * Fills and shows a frame the caller supplies, applying the same icon, panel and title as the
     * other popup helpers.
     */
    public static void popupWinLookAndFeelWithNewFrame(JFrame newFrame, JPanel jp, String logoFileDir, String title, int x, int y) {
        Toolkit kit = Toolkit.getDefaultToolkit();
        Image logoImg = kit.getImage(logoFileDir);
        newFrame.setIconImage(logoImg);
        newFrame.add(jp);
        if (x != 0 && y != 0)
            newFrame.setSize(x,y);
        newFrame.setTitle(title);
        newFrame.pack();
        newFrame.setVisible(true);
    }

    /**
     * pack computes a size from the panel's preferred size first, so a nonzero x and y afterwards
     * overrides it.
     */
    public static JFrame popupWinLookAndFeel(JPanel jp, String logoFileDir, String title, int x, int y) {
        JFrame newFrame = new JFrame();
        Toolkit kit = Toolkit.getDefaultToolkit();
        Image logoImg = kit.getImage(logoFileDir);
        newFrame.setIconImage(logoImg);
        newFrame.add(jp);
        newFrame.setTitle(title);
        newFrame.pack();
        if (x != 0 && y != 0)
            newFrame.setSize(x,y);
        newFrame.setVisible(true);
        return newFrame;
    }

    /**
     * The dialog is centred on the screen rather than on a parent, and it is validated and
     * repainted before it is made visible.
     */
    public static void popupWinLookAndFeel(JDialog jd, String logoFileDir, String title, int x, int y) {
        Toolkit kit = Toolkit.getDefaultToolkit();
        Image logoImg = kit.getImage(logoFileDir);
        jd.setIconImage(logoImg);
        if (x != 0 && y != 0)
            jd.setSize(x,y);
        jd.setTitle(title);
        RefineryUtilities.centerFrameOnScreen(jd);
        jd.isDoubleBuffered();
        jd.validate();
        jd.repaint();
        jd.setVisible(true);
    }

    public static boolean isPrimeNumber(int n) { 
  
        // Corner cases 
        if (n <= 1)
           return false; 
      
        // Check from 2 to square root of n
        for (int i = 2; i <= Math.sqrt(n); i++) { 
            if (n % i == 0) 
                return false;
        }
        return true;
    }

    public static int findNearestLargerPower2ValuePositive( int iv ) {
        if (iv < 0) return CommonDefs.RETURN_VALUE.NUMBER_FAIL;
        // Truncating the base 2 logarithm gives the power at or below iv, which is doubled when it
        // falls short; for example iv = 100 gives log2 6.64, then 64, then 128.
        int log2V = (int) (Math.log(iv) / Math.log(2));
        int rv = (int) Math.pow(2, log2V);
        if (rv < iv)
            rv *= 2;
        return rv;
    }

    /**
     * The element type of the returned array is chosen from the first element only; empty arrays
     * and other types return null. Callers cast the result to String[], Integer[] or Double[].
     */
    public static Object convertObjArray( Object[] inArr ) {
        if ((inArr != null) && (inArr.length > 0)) {
            if (inArr[0] instanceof String) {
                String[] oa = new String[inArr.length];
                // System.arraycopy throws ArrayStoreException if a later element does not match
                // the first element's type.
                System.arraycopy(inArr, 0, oa, 0, oa.length);
                return oa;
            } else if (inArr[0] instanceof Integer) {
                Integer[] oa = new Integer[inArr.length];
                System.arraycopy(inArr, 0, oa, 0, oa.length);
                return oa;
            } else if (inArr[0] instanceof Double) {
                Double[] oa = new Double[inArr.length];
                System.arraycopy(inArr, 0, oa, 0, oa.length);
                return oa;
            }
        }
        return null;
    }

    public static int findStringInParameterMessageNames( String name, ParameterMessage[] paraMsgs ) {
        if ((paraMsgs == null) || (name == null) || (paraMsgs.length <= 0)) {
            return -1;
        }
        // Returns the first index whose Name equals name, or -1.
        for (int ii = 0; ii < paraMsgs.length; ++ii) {
            if (paraMsgs[ii].Name.equals(name))
                return ii;
        }
        return -1;
    }

    public static Integer byteArrayToInt(byte[] ba) {
        Integer rI = null;
        // Big-endian: the first byte is most significant. For example {0x01, 0x02} gives 0x0102 =
        // 258. Four bytes with the top bit set produce a negative value, and lengths of 0 or above
        // 4 give null.
        if ((ba != null) && (ba.length > 0) && (ba.length <= 4)) {
            rI = 0;
            for (int idx = 0; idx < ba.length; ++idx) {
                rI = rI << 8 | (ba[idx] & 0xFF);
            }
        }
        return rI;
    }

    /**
     * Little-endian, using the fewest bytes that hold bitWidth bits; for example bitWidth 12 makes
     * 2 bytes, and 0x1234 becomes {0x34, 0x12}. Bits above the width are dropped with the higher
     * bytes.
     */
    public static byte[] IntegerToByteArray( int in, int bitWidth ){
        byte[] out;
        // width check
        if ((bitWidth <= 0) || (bitWidth > 32)) return null;
        // create the array with the shortest possible length
        out = new byte[(bitWidth + 7) / 8];
        int remaining = in;
 
        for (int idx = 0; idx < out.length; ++idx){
            out[idx] = (byte) (remaining & 0xFF);
            remaining >>= 8;
        }
        return out;
    }

    public static Long ByteArrayToLong( byte[] buf, int idx, int bitLen ) {
        // Only whole bytes are read: bitLen 12 reads two full bytes, and the upper four bits of
        // the second byte are not cleared. Null is returned when the range would run past the end
        // of buf.
        int byteLen = (bitLen + 7) / 8;
        long rv = 0;
        if ((byteLen <= 0) || (buf.length < (idx + byteLen))) return null;
        // convert
        if (byteLen > 0) {
            for (int ii = 0; ii < byteLen; ++ii) {
                // Casting the byte to long sign-extends it, so the mask keeps only the 8 bits for
                // this position. For example {0xFF, 0x01} gives 0xFF | 0x100 = 511.
                long tv = (long)buf[idx + ii] << (ii * 8);
                long mask = 255L;
                mask = mask << (ii * 8);
                tv &= mask;
                rv |= tv;
            }
        }
        return rv;
    }

    public static int LongToByteArray( long rv, byte[] buf, int idx, int bitLen ) {
        int byteLen = (bitLen + 7) / 8;
        // Writes the value little-endian into buf at idx; nothing is written when the bytes would
        // not fit.
        if ((byteLen <= 0) || (buf.length < (idx + byteLen))) return CommonDefs.RETURN_VALUE.EXCEPTION;
        // convert
        for (int ii = 0; ii < byteLen; ++ii) {
            buf[idx + ii] = (byte) ((rv >> (ii * 8)) & 0xFFL);
        }
        return CommonDefs.RETURN_VALUE.NORMAL;
    }

    /**
     * Little-endian read with the same sign-extension masking as ByteArrayToLong. There is no
     * bounds check, so the caller must ensure idx + byteLen fits inside buf.
     */
    public static int ByteArrayToInteger( byte[] buf, int idx, int byteLen ) {
        int rv = 0;
        for (int ii = 0; ii < byteLen; ++ii) {
            int tv = (int)buf[idx + ii] << (ii * 8);
            int mask = 255;
            mask = mask << (ii * 8);
            tv &= mask;
            rv |= tv;
        }
        return rv;
    }

    public static int ByteArrayListToInteger( ArrayList<Byte> bufList, int idx, int byteLen ) {
        int rv = 0;
        for (int ii = 0; ii < byteLen; ++ii) {
            // The Byte element is unboxed and widened to int, so it is sign-extended as well, and
            // the mask is applied for the same reason.
            int tv = ((int)bufList.get(idx + ii)) << (ii * 8);
            int mask = 255;
            mask = mask << (ii * 8);
            tv &= mask;
            rv |= tv;
        }
        return rv;
    }

    public static int IntegerToByteArray( int val, byte[] buf, int idx, int byteLen ) {
        // Writes byteLen bytes little-endian; NUMBER_FAIL is returned when they would not fit in
        // buf.
        if ((buf == null) || (buf.length < (idx + byteLen))) return CommonDefs.RETURN_VALUE.NUMBER_FAIL;
        for (int ii = 0; ii < byteLen; ++ii) {
            byte tv = (byte)((val >> (ii * 8)) & 0xFF);
            buf[idx + ii] = tv;
        }
        return CommonDefs.RETURN_VALUE.NORMAL;
    }

    public static int findStringInArray(String s, String[] sa) {
        int id = -1;
        if ((sa == null) || (s == null) || (sa.length <= 0))
            return id;
        for (int ii=0; ii < sa.length; ++ii) {
            // Returns the index of the first exact match, or -1.
            if (sa[ii].equals(s)) {
                id = ii; 
                break;
            }
        }
        return id;
    }

    public static int findObjectInArray(Object s, Object[] sa) {
        int id = -1;
        if ((sa == null) || (s == null) || (sa.length <= 0))
            return id;
        // The type of s picks the comparison. Scanning stops with -1 at the first element of a
        // different type, even if a later element would match.
        for (int ii=0; ii < sa.length; ++ii) {
            if (s instanceof Integer) {
                if (!(sa[ii] instanceof Integer)) {
                    id = -1; 
                    break;
                } else if (((int)s) == ((int)sa[ii])) {
                    id = ii;
                    break;
                }
            } else if (s instanceof Long) {
                if (!(sa[ii] instanceof Long)) {
                    id = -1; 
                    break;
                } else if (((long)s) == ((long)sa[ii])) {
                    id = ii;
                    break;
                }
            } else if (s instanceof Double) {
                if (!(sa[ii] instanceof Double)) {
                    id = -1; 
                    break;
                } else if (Double.compare(((double)sa[ii]), ((double)s)) == 0) {
                    id = ii;
                    break;
                }
            } else if (s instanceof String) {
                if (!(sa[ii] instanceof String)) {
                    id = -1; 
                    break;
                } else if (((String)s).equals(((String)sa[ii]))) {
                    id = ii;
                    break;
                }
            } else {
                // does not support this type of object
                id = -1; 
                break;
            }
        }
        return id;
    }

    public static void displayOptionDialogOnTop( String title, String msg ) {
        // The dialog is modal, so setVisible blocks until the user dismisses it; always-on-top
        // keeps it above other windows.
        JOptionPane optionPane = new JOptionPane();
        optionPane.setMessage(msg);
        JDialog dialog = optionPane.createDialog(title);
        dialog.setAlwaysOnTop(true); 
        dialog.setVisible(true);
    }

    /**
     * Copies bitLen bits from src at srcBitOffset to dst at dstBitOffset, counting bits from the
     * least significant bit of each byte. Each pass writes one destination byte. It returns
     * EXCEPTION if dst runs out first, and NORMAL if the field ends or src runs out first.
     */
    public static int bitShiftAcrossByteArray( byte[] src, int srcBitOffset, byte[] dst, int dstBitOffset, int bitLen ) {
        int rv = CommonDefs.RETURN_VALUE.NORMAL;
        int srcByteOffset = srcBitOffset / 8;
        byte srcBitStart = (byte)(srcBitOffset & 0x7);
        int dstByteOffset = dstBitOffset / 8;
        byte dstBitStart = (byte)(dstBitOffset & 0x7);

        int bitsToProcess = bitLen;
        int srcIdx = srcByteOffset, dstIdx = dstByteOffset;
        while (srcIdx < src.length) {
            long nextByte = 0;
            if (srcIdx+1 < src.length)
                nextByte = (long)src[srcIdx+1];
            if (dstIdx >= dst.length) {
                rv = CommonDefs.RETURN_VALUE.EXCEPTION;
                break;
            }
            // The current and next source bytes form a 16-bit window, so a field that straddles a
            // byte boundary can be read in one shift. The next byte's sign bits end up above bit
            // 15 and are dropped by the short cast.
            short tv = (short)(((nextByte << 8) | ((long)src[srcIdx] & 0xFFL)));
            // After this shift, bit 0 holds the next unread source bit, and the destination byte
            // takes bits 0 to 7 - dstBitStart of it.
            tv = (short)(tv >> srcBitStart);
            byte dv = (byte)((tv << dstBitStart) & 0xFF);
            // Only the field's bits of this byte change; the bits around the field keep their values.
            int mask = ((1 << Math.min(bitsToProcess, 8 - dstBitStart)) - 1) << dstBitStart;
            dst[dstIdx] = (byte)((dst[dstIdx] & ~mask) | (dv & mask));
            ++dstIdx;
            // The source advances by the bits just written, 8 - dstBitStart. For example, with
            // srcBitOffset 3, dstBitOffset 0 and bitLen 8, one pass writes source bits 3 to 10,
            // srcIdx moves by 1, and bitsToProcess reaches 0.
            srcIdx += (srcBitStart + 8 - dstBitStart) / 8;
            srcBitStart = (byte)((srcBitStart + 8 - dstBitStart) & 0x7);

            bitsToProcess -= (8 - dstBitStart);
            // Only the first destination byte can start mid-byte; later bytes are written from bit
            // 0.
            dstBitStart = 0;
            if (bitsToProcess <= 0)
                break;
        }

        return rv;
    }

    public static boolean isContainedStringInList( String ss, ArrayList<String> list ) {
        boolean rb = false;
        for (String st : list) {
            // Tests whether any list entry occurs as a substring of ss, not whether ss is in the
            // list. An empty list returns false.
            if (ss.contains(st)) {
                rb = true;
                break;
            }
        }
        return rb;
    }

    /**
     * Returns {status, chosen port name, port name options}. Ports whose description contains a
     * known cable string are offered first, otherwise every port is offered; the first option is
     * always the chosen value. The status result text carries a warning for the user.
     */
    public static Object[] findComPortNames() {
        Enums.eStatus es = null;
        Object val = null;
        Object[] opt = null, ro = null;
        ArrayList<String> retList = new ArrayList<String>();

        SerialPort[] ports = SerialPort.getCommPorts();
        if ((ports == null) || (ports.length <= 0)) {
            // detect no port
            opt = new String[]{""};
            val = "";
            es = Enums.eStatus.FAILURE;
            es.SetResult( "No legit port is detected. Please check the connection!\n");
            ro = new Object[]{ es, val, opt };
            return ro;
        }

        ArrayList<String> matchedPorts = new ArrayList<String>();
        ArrayList<String> availablePorts = new ArrayList<String>();
        for (SerialPort port : ports) {
            String pName = port.getSystemPortName();
            if (Util.isContainedStringInList(port.getPortDescription(), CommonDefs.knownCables))
                matchedPorts.add(pName);
            availablePorts.add(pName);
        }

        if (!matchedPorts.isEmpty()) {
            // found known cable list
            opt = new Object[matchedPorts.size()];
            for (int idx = 0; idx < opt.length; ++idx) {
                opt[idx] = matchedPorts.get(idx);
            }
            val = opt[0]; // TODO - will take the first element for now
            es = Enums.eStatus.SUCCESS;
            if (opt.length > 1) {
                es.SetResult( "Seems like there are multiple known cables detected. Please make sure to use correct one!");
            } else {
                es.SetResult( "");
            }
        } else {
            // unknown cable list
            opt = new Object[availablePorts.size()];
            for (int idx = 0; idx < opt.length; ++idx) {
                opt[idx] = availablePorts.get(idx);
            }
            val = opt[0]; // TODO - will take the first element for now
            es = Enums.eStatus.SUCCESS;
            es.SetResult( "There is no known cable detected. Please make sure to select correct one from the list!\n");
        }

        ro = new Object[]{ es, val, opt };
        return ro;
    }

    /**
     * Boxes each int into an Integer; a null or empty input returns null rather than an empty
     * array.
     */
    public static Object[] convertIntegerToObjectArray(int[] iArray) {
        if ((iArray != null) && (iArray.length > 0)) {
            Object[] oArray = new Object[iArray.length];
            for (int ii=0; ii < oArray.length; ++ii) {
                oArray[ii] = iArray[ii];
            }
            return oArray;
        } else
            return null;
    }

    // target - initial value that need to update field
    // src - value of the field to be inserted
    // targetBitLoc - last bit location of this field that is put into target
    // bitWid - width of target field to be inserted
    public static Long insertBits(Long target, Long src, int targetBitLoc, int bitWid) {
        // A width of 64 or more uses an all-ones mask, because shifting 1L by 64 would wrap back
        // to 1.
        long mask = (bitWid >= 64) ? -1L : (1L << bitWid) - 1;
        // shiftLen is the lowest bit of the field. For example target 0xFF, src 2, targetBitLoc 5,
        // bitWid 2 gives mask 3, shiftLen 4, cleared target 0xCF, and result 0xCF | 0x20 = 0xEF.
        int shiftLen = targetBitLoc - bitWid + 1;
        long tV = ((src & mask) << shiftLen);
        long val = ~(mask << shiftLen) & target;
        val = tV | val;
        return val;
    }

    /**
     * CRC-8 with polynomial 0x07 and initial value 0, processed most significant bit first. For
     * example {0x01} shifts seven times to 0x80, then the eighth shift yields 0x00 ^ 0x07 = 0x07.
     */
    public static byte calculatePEC( byte[] data ) {
        byte crc = 0;
        for (byte b : data) {
            crc ^= b;
            for (int ii = 0; ii < 8; ++ii) {
                if ((crc & 0x80) != 0) crc = (byte)((crc << 1) ^ 7);
                else crc <<= 1;
            }
        }
        return crc;
    }
    
    /**
     * Picks the command syntax from substrings of the identification string. It returns "Success",
     * the E3631A read-back text, null when the E3631A resource cannot be opened, or an error
     * string for unrecognised instruments.
     */
    public static String PSSetVoltage(MideRioInstrument inst, String idnStr, String value, String ch ) {
        String rs;
        // E36312, E36313
        if (idnStr.contains("E36312") || idnStr.contains("E36313")) {
            try {
                inst.write(String.format("SOURce:VOLTage %s, (@%s)", value, ch));
                // The 30 ms pause gives the supply time to accept the command before the caller
                // sends the next one.
                sleep(30);
                return "Success";
            } catch (MideRioException ex) {
                Util.errMsg("Error when setting voltage");
                return "Error when setting voltage";
            }
        } else if (idnStr.contains("B2902A")) { // B2902A
            try {
                inst.write(String.format("SOUR%s:VOLT %s", ch, value));
                sleep(30);
                return "Success";
            } catch (MideRioException ex) {
                Util.errMsg("Error when setting voltage");
                return "Error when setting voltage";
            }
        } else if (idnStr.contains("E3631A")) {
            // For E3631A the passed instrument is not used for commands; a session is opened
            // through a new resource manager on the serial resource ASRL5 instead.
            MideRioInstrument instrument = inst;
            MideRioResourceManager resourceManager;
            try {
                resourceManager = new MideRioResourceManager();
            } catch (MideRioException ex) {
                return null;
            } catch (java.lang.UnsatisfiedLinkError err) {
                return null;
            }
            try {
                try {
                    String[] resourceNames = resourceManager.FindResourcesOf("ASRL5::INSTR");
                    if (resourceNames.length < 1) {
                        return null;
                    }
                    instrument = resourceManager.openInstrument(resourceNames[0]);
                } catch (MideRioException ex) {
                    return null;
                }
                int cnt = 0;
                // Only communication exceptions are retried, up to five times with a 2 s pause. A
                // reply without P25V ends the call at once with an error message.
                while (cnt < 5) {
                    // check the selected output
                    try {
                        rs = instrument.sendAndReceiveString(String.format("INST:SEL?\n"));
                        Util.sleep(500);
                        if (rs.contains("P25V")) break;
                        rs = "PSSetVoltage failed in selecting P25V!\n";
                        Util.errMsg(rs);
                        return rs;
                    } catch (MideRioException ex) {
                        Util.errMsg("PSSetVoltage failed (P25V) E3631A: %s", cnt);
                        Util.sleep(2000);
                        cnt++;
                    }
                }
                cnt = 0;
                while (cnt < 5) {
                    // set
                    try {
                        instrument.write(String.format("SOURce:VOLTage:IMMediate %s\n", value));
                        Util.sleep(500);
                        break;
                    } catch (MideRioException ex) {
                        Util.errMsg("PSSetVoltage failed (P25V) E3631A: %s", cnt);
                        Util.sleep(2000);
                        cnt++;
                    }
                }
                if (cnt >= 5) return "Error when setting voltage";
                // If the read-back never succeeds, this error text is what the method returns.
                rs = "Error when setting voltage";
                cnt = 0;
                while (cnt < 5) {
                    // read back
                    try {
                        rs = instrument.sendAndReceiveString(String.format("SOURce:VOLTage:IMMediate?\n"));
                        Util.sleep(500);
                        break;
                    } catch (MideRioException ex) {
                        Util.errMsg("PSSetVoltage failed (P25V) E3631A: %s", cnt);
                        Util.sleep(2000);
                        cnt++;
                    }
                }
                return rs;
            } finally {
                // Closing the manager also closes the instrument session opened through it.
                try {
                    resourceManager.close();
                } catch (MideRioException ex) {
                }
            }
        }

        return "Error when setting voltage";    
    }
    
    /**
     * Uses the same identification-string dispatch as PSSetVoltage. The E36312/E36313 branch names
     * the channel as CH<ch>, while the B2902A branch uses the SCPI channel list form (@<ch>).
     */
    public static String PSGetVoltage( MideRioInstrument jv_inst, String idnStr, String ch ) {
        // E36312, E36313
        if (idnStr.contains("E36312") || idnStr.contains("E36313")) {
            try {
                return jv_inst.sendAndReceiveString(String.format("MEAS:VOLT? CH%s", ch));
            } catch (MideRioException ex) {
                return "Error when getting voltage";
            }
        } else if (idnStr.contains("B2902A")) { // B2902A
            try {
                return jv_inst.sendAndReceiveString(String.format("MEAS:VOLT? (@%s)", ch));
            } catch (MideRioException ex) {
                return "Error when getting voltage";
            }
        } else if (idnStr.contains("E3631A")) {
            String rs;
            for (int cnt = 0; cnt < 5; cnt++) {
                // select
                try {
                    jv_inst.write(String.format("INST P25V\n"));
                    Util.sleep(500);
                } catch (MideRioException ex) {
                    Util.errMsg("PSSetVoltage failed (P25V) E3631A: %s", cnt);
                    Util.sleep(2000);
                }
            }
            int cnt = 0;
            while (cnt < 5) {
                // check the selected output
                try {
                    // The reply must mention P25V; any other reply returns an error at once, and
                    // exceptions are retried up to five times.
                    rs = jv_inst.sendAndReceiveString(String.format("INST ?\n"));
                    Util.sleep(500);
                    if (rs.contains("P25V")) break;
                    rs = "PSSetVoltage failed in selecting P25V!\n";
                    Util.errMsg(rs);
                    return rs;
                } catch (MideRioException ex) {
                    Util.errMsg("PSSetVoltage failed (P25V) E3631A: %s", cnt);
                    Util.sleep(2000);
                    cnt++;
                }
            }
            rs = "Error when setting voltage";
            cnt = 0;
            while (cnt < 5) {
                // read back
                try {
                    // The value returned for E3631A comes from this source voltage query, not from
                    // a MEAS query as in the other branches.
                    rs = jv_inst.sendAndReceiveString(String.format("SOURce:VOLTage:IMMediate?\n"));
                    Util.sleep(500);
                    break;
                } catch (MideRioException ex) {
                    Util.errMsg("PSSetVoltage failed (P25V) E3631A: %s", cnt);
                    Util.sleep(2000);
                    cnt++;
                }
            }
            return rs;
        }

        return "Error when setting voltage";    
    }

    public static String SMUGetCurrent( MideRioInstrument jv_inst, String idnStr, String ch ) {
        // B2902A
        if (idnStr.contains("B2902A")) { // B2902A
            try {
                return jv_inst.sendAndReceiveString(String.format("MEAS:CURR? (@%s)", ch));
            } catch (MideRioException ex) {
                return "Error when getting current";
            }
        } else {
            return "Error when setting current";
        }
    }

    // return current time either as raw milliseconds or as a formatted date string
    public static String GetCurrentTimeStamp( boolean return_raw_millisecond ) {
        // The raw form is epoch milliseconds as decimal text. The formatted form is month/day/year
        // hours:minutes:seconds, with milliseconds after a final colon in the default time zone.
        return (return_raw_millisecond)? Long.toString(System.currentTimeMillis()): (new SimpleDateFormat("MM/dd/yyyy HH:mm:ss:SSS").format(new Date(System.currentTimeMillis())));
    }

}
