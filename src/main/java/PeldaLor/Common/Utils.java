/*
 * Collects static helpers for validity checks, array reversal, rounding, byte-array bit shifting,
 * bit-field masking, boxed and primitive conversions, hex and decimal parsing, and a 16-bit CRC.
 * Most methods stand alone. The shift helpers work together: ShiftBits reverses a little-endian
 * array into a big-endian copy, calls ShiftBitsLeft or ShiftBitsRightUnsigned on that copy, and
 * reverses the result back. MaskThenReturnNewValue uses MaskThenReturn to clear a field before
 * writing it. No method keeps state between calls.
 */
package PeldaLor.Common;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class Utils 
{
    /**
     * An interrupt ends the sleep early and the interrupt flag is set again, so this may return before ms has passed.
     */
    public static void Wait(long ms){
        try {
            TimeUnit.MILLISECONDS.sleep(ms);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * @param text
     * @return true if the string is neither NULL nor an empty string
    */
    public static boolean IsStringValid(String text)
    {
        // A string of spaces counts as valid; only null and the empty string are rejected.
        return !(text == null || text.equals(""));
    }

    public static<E> boolean IsListValid(List<E> list)
    {
        return (list != null && !list.isEmpty());
    }

    public static<T> boolean IsArrayValid(T[] array)
    {
        return (array != null && array.length > 0);
    }

    public static<K, V> boolean IsMapValid(Map<K, V> map)
    {
        return (map != null && !map.isEmpty());
    }
    
    public static<T> T[] ReverseOrder(T[] array )
    {
        // Returns null, not an empty array, for both null and empty input.
        if (!IsArrayValid(array))
        {
            return null;
        }

        // clone gives a new array of the same runtime element type and length, so the input stays
        // unchanged; the elements themselves are shared.
        T[] new_array = array.clone();
        for( int i = 0; i < array.length; i++ ){
            new_array[i] = array[array.length -1 - i];
        }
        return new_array;
    } 

    /**
     * Scales by a power of ten, rounds or truncates, then scales back in double arithmetic, so
     * results carry normal floating-point error. Example with 1.25 and one place: 12.5 rounds to
     * 13, giving 1.3 when round_up is true, and truncates to 12, giving 1.2 otherwise.
     */
    public static double RoundQuickly(double value, int decimal_places, boolean round_up) 
    {
        if (decimal_places < 0)
        {
            // Negative place counts are treated as zero, which rounds to a whole number.
            decimal_places = 0;
        }

        long factor = (long) Math.pow(10, decimal_places);
        value *= factor;

        double temp;
        if (round_up)
        {
            // Math.round sends halves toward positive infinity, so -1.25 at one place becomes
            // -12.5, then -12, giving -1.2.
            temp = Math.round(value);
        }
        else
        {
            // Casting to long drops the fraction toward zero, so -1.25 at one place also gives
            // -1.2.
            temp = (long) value;
        }
        
        return  (temp / factor);
    }

    public static double RoundAccurately(double value, int decimal_places, boolean round_up) 
    {
        if (decimal_places < 0)
        {
            decimal_places = 0;
        }

        // BigDecimal.valueOf goes through the double's shortest decimal string, so 2.345 is taken
        // as exactly 2.345 rather than its binary approximation.
        BigDecimal bd = BigDecimal.valueOf(value);
        if (round_up)
        {
            bd = bd.setScale(decimal_places, RoundingMode.HALF_UP);
        }
        else
        {
            // HALF_DOWN still rounds to the nearest value and sends only exact ties down. At two
            // places, 2.345 gives 2.34 here and 2.35 under HALF_UP, while 2.346 gives 2.35 either
            // way.
            bd = bd.setScale(decimal_places, RoundingMode.HALF_DOWN);
        }
        
        return bd.doubleValue();
    }

    /**
     * @param bytes
     * @return a byte array that is reverse-ordered
     */
    public static byte[] bytesReverseEndian(byte[] bytes) 
    {
        // Like ReverseOrder, this returns null for null or empty input, so callers must check the
        // result.
        if(bytes==null || bytes.length==0)
        {
            return null;
        }

        byte[] new_array = bytes.clone();
        for( int i = 0; i < bytes.length; i++ ){
            new_array[i] = bytes[bytes.length -1 - i];
        }
        return new_array;
    }   

    /**
     * @param Bytes
     * @return a Byte array that is reverse-ordered
     */
    public static Byte[] BytesReverseEndian(Byte[] Bytes) 
    {
        return ReverseOrder(Bytes);
    }   

    /**
     * Shifts a big-endian array (index 0 most significant) left in place and returns the same
     * array. Bits pushed past index 0 are lost, and zeros enter at the end. bit_lentgh is expected
     * to be non-negative; ShiftBits passes an absolute value. Example: {0x01, 0x80} shifted by 1
     * becomes {0x03, 0x00}.
     */
    public static byte[] ShiftBitsLeft(byte[] byte_ary, int bit_lentgh)
    {
        int shiftMod = bit_lentgh % 8;
        byte carryMask = (byte) ((1 << shiftMod) - 1);
        int offsetBytes = bit_lentgh / 8;
    
        // Walking forward works in place because each read index, i + offsetBytes and the one
        // after it, is never below i, so no source byte is overwritten before it is read.
        for (int i = 0; i < byte_ary.length; i++) 
        {
            int sourceIndex = i + offsetBytes;
            if (sourceIndex >= byte_ary.length) 
            {
                byte_ary[i] = 0;
            } 
            else 
            {
                byte src = byte_ary[sourceIndex];
                byte dst = (byte) (src << shiftMod);
                if (sourceIndex + 1 < byte_ary.length) 
                {
                    // The byte is sign-extended before >>>, which leaves high one bits for
                    // negative bytes. carryMask keeps only the low shiftMod bits, which are the
                    // top bits of the next byte. When shiftMod is 0 the mask is 0 and nothing is
                    // carried.
                    dst |= (byte_ary[sourceIndex + 1] >>> (8 - shiftMod)) & carryMask;
                }
                byte_ary[i] = dst;
            }
        }
        return byte_ary;
    }

    /**
     * Right-shift counterpart for a big-endian array, also in place and returning the same array,
     * with zeros entering at index 0. Example: {0x01, 0x80} shifted by 1 becomes {0x00, 0xC0}.
     */
    public static byte[] ShiftBitsRightUnsigned(byte[] byte_ary, int bit_lentgh)
    {
        int shiftMod = bit_lentgh % 8;
        // Selects the top shiftMod bits, where the low bits of the previous byte land; for
        // shiftMod 0 the cast to byte leaves 0.
        byte carryMask = (byte) (0xFF << (8 - shiftMod));
        int offsetBytes = bit_lentgh / 8;
    
        // Runs from the end so every read index, at or below i, still holds its original byte.
        for (int i = byte_ary.length - 1; i >= 0; i--) 
        {
            int sourceIndex = i - offsetBytes;
            if (sourceIndex < 0) 
            {
                byte_ary[i] = 0;
            } 
            else 
            {
                byte src = byte_ary[sourceIndex];
                // Masking with 0xff first stops sign extension, so a negative byte shifts in zeros
                // rather than ones.
                byte dst = (byte) ((0xff & src) >>> shiftMod);
                if (sourceIndex - 1 >= 0) 
                {
                    dst |= (byte_ary[sourceIndex - 1] << (8 - shiftMod)) & carryMask;
                }
                byte_ary[i] = dst;
            }
        }
        return byte_ary;
    }

    public static byte[] ShiftBitsRightSigned(byte[] byte_ary, int bit_lentgh)
    {
        // Treats the array as a big-endian two's-complement number, so the sign bit is copied in
        // from the left. toByteArray returns the minimal length, which can differ from the input:
        // {0x00, 0x10} shifted by 1 gives {0x08}. An empty array throws NumberFormatException.
        return new BigInteger( byte_ary ).shiftRight( bit_lentgh ).toByteArray();
    }

    /** 
     * Shifts a little-endian byte array; a positive bit_length shifts left, a negative one shifts right.
     */
    public static byte[] ShiftBits(byte[] byte_ary, int bit_length)
    {
        boolean is_unsigned_right = true;
        // Takes the absolute shift count; the sign of bit_length picks the direction below.
        int shiftBitCount = (bit_length > 0) ? bit_length : bit_length * -1;

        // Init to compare to
        byte[] rt_buf = new byte[byte_ary.length];

        // Reversing yields a new big-endian copy, so the in-place shifts below leave the caller's
        // array untouched. An empty array reverses to null, which the shift helpers cannot
        // process, so byte_ary must be non-null and, unless bit_length is 0, non-empty.
        byte[] big_endian_bytes = bytesReverseEndian(byte_ary);

        if (bit_length < 0) // Shift Right
        {
            byte[] right_shifted_bytes;
            if (is_unsigned_right)
            {
                // Shift Right: Unsigned
                right_shifted_bytes = ShiftBitsRightUnsigned(big_endian_bytes, shiftBitCount);
            }
            else 
            {
                // Shift Right: Signed
                right_shifted_bytes = ShiftBitsRightSigned(big_endian_bytes, shiftBitCount);
            }            

            byte[] little_endian_bytes = bytesReverseEndian(right_shifted_bytes);
            // Copies into a buffer of the input length and pads with zeros when the shifted result
            // is shorter. Example: little-endian {0x00, 0x01} shifted by -1 gives {0x80, 0x00}.
            for( int i = 0; i < rt_buf.length; i++ ){
                if (i < little_endian_bytes.length)
                {
                    rt_buf[i] = little_endian_bytes[i];
                }
                else
                {
                    rt_buf[i] = 0;
                }
            }

            return rt_buf;
        }
        else if (bit_length > 0) // Shift Left
        {
            byte[] left_shifted_bytes = ShiftBitsLeft(big_endian_bytes, shiftBitCount);

            byte[] little_endian_bytes = bytesReverseEndian(left_shifted_bytes);

            // The left shift keeps the array length, so the result copies across one for one.
            for( int i = 0; i < rt_buf.length; i++ ){
                rt_buf[i] = little_endian_bytes[i];
            }
            
            return rt_buf;
        }
        else // No Shift
        {
            // A zero shift returns the caller's own array, not a copy.
            return byte_ary;
        }
    }

    /**
     * Builds width consecutive one bits and moves them up by offset. Returns the bits of
     * original_value inside that field, or outside it when invert_mask is set; field bits stay in
     * place rather than being shifted down. Example: offset 4 and width 3 give mask 0x70, so 0xFF
     * yields 0x70, or 0x8F when inverted. A width of 0 or less gives mask 0, and 64 or more sets
     * every bit.
     */
    public static long MaskThenReturn(long original_value, int offset, int width, boolean invert_mask)
    {
        long mask = 0;
        for (int i = 0; i < width; i++)
        {
            mask <<= 1;
            mask |= 1;
        }
        // Java uses only the low six bits of the shift count for a long, so an offset of 64 acts
        // like 0.
        mask <<= offset;

        if (invert_mask)
        {
            return (original_value & ~(mask));
        }
        return (original_value & mask);
    }

    public static long MaskThenReturn(long original_value, int offset, int width)
    {
        return MaskThenReturn(original_value, offset, width, false);
    }

    /**
     * Clears the field, then ORs in new_data shifted to offset. new_data is not trimmed to width,
     * so callers keep it within width bits. Example: 0xFF with offset 4, width 3 and new_data 2
     * becomes 0x8F, then 0xAF.
     */
    public static long MaskThenReturnNewValue(long original_value, int offset, int width, long new_data)
    {
        // Zero the mask bits
        long new_value = original_value & ~(MaskThenReturn(0xFFFFFFFFFFFFFFFFL, offset, width));
        new_value |= (new_data << offset);
        return new_value;
    }

    public static class Convert
    {
        public static int[] IntegerListToArray(List<Integer> Integers)
        {
            // Null elements are dropped, so the array can be shorter than the list; a null list
            // throws NullPointerException.
            return (Integers.stream().filter(i -> i != null).mapToInt(i->i).toArray());
        }

        public static double[] DoubleListToArray(List<Double> Doubles)
        {
            return (Doubles.stream().filter(i -> i != null).mapToDouble(i->i).toArray());
        }

        public static byte[] ByteListToArray(List<Byte> Bytes)
        {
            byte[] ret = new byte[Bytes.size()];
            Iterator<Byte> iterator = Bytes.iterator();
            for (int i = 0; i < ret.length; i++)
            {
                // A null element throws NullPointerException when unboxed here.
                ret[i] = iterator.next().byteValue();
            }
            return ret;
        }

        /**
         * @param bytes
         * @param reverse_endian
         * @return a byte array that is reverse-ordered or NULL
         */
        public static Byte[] bytesToBytes(byte[] bytes, boolean reverse_endian) 
        {
            if(bytes==null || bytes.length==0)
            {
                return null;
            }

            Byte[] Bytes = new Byte[bytes.length];

            // LSB First
            if (reverse_endian)
            {
                for( int i = 0; i < bytes.length; i++ )
                {
                    // With reverse_endian the last input byte lands at index 0, so {1, 2, 3}
                    // becomes {3, 2, 1}.
                    Bytes[bytes.length -1 - i] = bytes[i];
                }
            }
            // MSB First
            else
            {
                int i = 0;
                for (byte b1 : bytes)
                {
                    Bytes[i++] = b1;
                }
            }

            return Bytes;  
        }

        public static byte[] BytesTobytes(Byte[] Bytes, boolean reverse_endian)
        {
            // Returns null for null or empty input; a null element throws NullPointerException
            // when unboxed.
            if (!IsArrayValid(Bytes))
            {
                return null;
            }

            byte[] bytes = new byte[Bytes.length];

            // LSB First
            if (reverse_endian)
            {
                for( int i = 0; i < Bytes.length; i++ )
                {
                    bytes[Bytes.length -1 - i] = Bytes[i];
                }
            }
            // MSB First
            else
            {
                int i = 0;
                for (Byte B1 : Bytes)
                {
                    bytes[i++] = B1;
                }
            }

            return bytes;  
        }

        public static byte[] BytesTobytes(Byte[] Bytes)
        {
            if (!IsArrayValid(Bytes))
            {
                return null;
            }

            byte[] bytes = new byte[Bytes.length];

            int i = 0;
            for (Byte B1 : Bytes)
            {
                bytes[i++] = B1;
            }

            return bytes;  
        }

        public static int[] IntegersToints(Integer[] Integers)
        {
            if (!IsArrayValid(Integers))
            {
                return null;
            }

            int[] ints = new int[Integers.length];

            int i = 0;
            for (Integer I1 : Integers)
            {
                ints[i++] = I1;
            }

            return ints;  
        }

        public static double[] DoublesTodoubles(Double[] Doubles)
        {
            if (!IsArrayValid(Doubles))
            {
                return null;
            }

            double[] doubles = new double[Doubles.length];

            int i = 0;
            for (Double D1 : Doubles)
            {
                doubles[i++] = D1;
            }

            return doubles;  
        }

        public static byte HexStringToSignedByte(String hex_string)
        {
            try {
                // Signed Integer (make negative)
                int hex = Integer.valueOf(hex_string, 16);
                // Only the low eight bits are kept and read as signed, so "FF" and "1FF" both give
                // -1 and "7F" gives 127. Text that is not hex, or lies outside the int range,
                // throws NumberFormatException, which the catch passes on unchanged.
                return (byte) (hex & 0xFF);
            }
            catch (Exception ex)
            {
                throw ex;
            }
        }

        public static byte ByteSignedToUnsigned(byte signed_byte)
        {
            return (byte) (Byte.toUnsignedInt(signed_byte) & 0xFF);
        }

        public static byte HexStringToUnsignedByte(String hex_string)
        {
            return ByteSignedToUnsigned(HexStringToSignedByte(hex_string));
        }

        public static int HexStringToUnsignedInt(String hex_string)
        {
            // Accepts values up to FFFFFFFF. Values above 7FFFFFFF come back negative in the int:
            // "FFFFFFFF" gives -1, and Integer.toUnsignedLong turns that back into 4294967295.
            return Integer.parseUnsignedInt(hex_string, 16);
        }

        public static int DecStringToUnsignedInt(String dec_string)
        {
            // Same range in decimal: "4294967295" gives -1, and a minus sign or a larger value
            // throws NumberFormatException.
            return Integer.parseUnsignedInt(dec_string, 10);
        }
    }

    public static double GetMidPoint(double low_end, double high_end, double mid_offset)
    {
        BigDecimal low = BigDecimal.valueOf(low_end);
        BigDecimal high = BigDecimal.valueOf(high_end);
        // Dividing by 2 always ends in a finite decimal, so divide needs no rounding mode.
        // Example: low 1.0, high 4.0 and offset 0.5 give 1.5 + 1.0 + 0.5 = 3.0. Swapping the ends
        // gives the same midpoint.
        BigDecimal mid = (high.subtract(low)).divide(new BigDecimal(2)).add(low);

        return (mid.add(BigDecimal.valueOf(mid_offset))).doubleValue();
    }

    /**
     * AFR-specific CRC16 calcuation
     * @param buffer
     * @param offset
     * @param length
     * @param initial_crc
     * @return the calculated CRC16
     */
    public static int CalculateCRC16(byte[] buffer, int offset, int length, int initial_crc)
    {
        int crc;

        // When the range runs past the end of the buffer, this returns
        // Enums.eStatus.FAILURE.ordinal() instead of a CRC.
        if (offset + length > buffer.length)
        {
            return Enums.eStatus.FAILURE.ordinal(); 
        }
    
        crc = initial_crc;
    
        for (int i = 0; i < length; i++)
        {
            // Each step swaps the two bytes of the running 16-bit value, XORs in the next data
            // byte, then folds the result with three shift-and-XOR steps; each & 0xFFFF keeps bits
            // above 16 out. initial_crc should fit in 16 bits, because this first swap moves any
            // higher bits into the low half.
            crc = (crc >>> 8 | crc << 8) & 0xFFFF;
            crc ^= (buffer[i + offset] & 0xFF);
            crc ^= (crc & 0xff) >> 4;
            crc ^= (crc << 12) & 0xFFFF;
            crc ^= ((crc & 0XFF) << 5) & 0xFFFF;
        }

        // With length 0 the loop is skipped and the result is initial_crc & 0xFFFF.
        crc = crc & 0xFFFF;
    
        return crc;
    }

    /**
     * @param buffer
     * @param initial_crc
     * @return the calculated CRC16
     */
    public static int CalculateCRC16(byte[] buffer, int initial_crc)
    {
        // Covers the whole buffer; a null buffer throws NullPointerException.
        return CalculateCRC16(buffer, 0, buffer.length, initial_crc);
    }
}
