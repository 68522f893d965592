package com.global.live.common.uudid;

public class StringUtils {
    // Big-endian 4-byte representation of an int.
    public static byte[] getBytes(int data) {
        // For example, 258 gives {0, 0, 1, 2}.
        byte[] bytes = new byte[4];
        // For negative data the remainder is negative, but the byte cast keeps the low 8 bits, so
        // -1 yields 0xFF.
        bytes[3] = (byte) (data % 256);
        data >>= 8;
        bytes[2] = (byte) (data % 256);
        data >>= 8;
        bytes[1] = (byte) (data % 256);
        data >>= 8;
        bytes[0] = (byte) (data % 256);
        return bytes;
    }

    // Same 31-multiplier hash as String.hashCode(); 0 for null or empty.
    public static int getHashCode(String str) {
        int h = 0;
        if (str != null && str.length() > 0) {
            for (char c : str.toCharArray()) {
                // Overflow wraps silently, as in String.hashCode.
                h = (h * 31) + c;
            }
        }
        return h;
    }
}
