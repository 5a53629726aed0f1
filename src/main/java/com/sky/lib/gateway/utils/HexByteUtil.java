/*
 * Converts between hex text and bytes for the frame code, and copies a slice of a byte array.
 */
package com.sky.lib.gateway.utils;

public class HexByteUtil {
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private HexByteUtil() {}

    /** "0C00ff" becomes {0x0C, 0x00, (byte) 0xFF}; either case is read. */
    public static byte[] hexStringToBytes(String hex) {
        // length / 2 rounds down, so an odd-length string loses its last digit; a pair that is not
        // hex makes parseInt throw NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // parseInt gives 0 to 255, and the cast keeps the low eight bits, so "FF" becomes -1.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** Two upper-case hex digits a byte. */
    public static String bytes2HexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask after the shift undoes sign extension: for (byte) 0xFF, b >> 4 is -1, and &
            // 0x0F gives 15, which prints as "F".
            sb.append(HEX_DIGITS[(b >> 4) & 0x0F]).append(HEX_DIGITS[b & 0x0F]);
        }
        return sb.toString();
    }

    public static byte[] getBytes(byte[] src, int offset, int length) {
        byte[] bytes = new byte[length];
        // An offset plus length past the end of src makes arraycopy throw
        // IndexOutOfBoundsException.
        System.arraycopy(src, offset, bytes, 0, length);
        return bytes;
    }
}
