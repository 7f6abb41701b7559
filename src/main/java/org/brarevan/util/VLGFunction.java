package org.brarevan.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class VLGFunction {
    
    /**
     * @return the int's lowest 2 bytes, high byte first
     */
    public static byte[] intTo2BytesArray(int i) {
        return new byte[] {(byte) (i >> 8), (byte) i};
    }
    
    /**
     * @return the int's 4 bytes, high byte first
     */
    public static byte[] intTo4BytesArray(int i) {
        return new byte[] {(byte) (i >> 24), (byte) (i >> 16), (byte) (i >> 8), (byte) i};
    }
    
    /**
     * @return the int made of the len bytes at offset, high byte first
     */
    public static int bytes2Int(byte[] b, int offset, int len) {
        int n = 0;
        for (int i = 0; i < len; i ++)
            n = (n << 8) | (b[offset + i] & 0xff);
        return n;
    }
    
    /**
     * @return the int's 4 bytes, low byte first
     */
    public static byte[] int2Bytes(int i) {
        return new byte[] {(byte) i, (byte) (i >> 8), (byte) (i >> 16), (byte) (i >> 24)};
    }
    
    /**
     * @return the 32 characters lowercase hex MD5 of the string's bytes
     */
    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < digest.length; i ++)
                sb.append(Integer.toHexString((digest[i] & 0xff) | 0x100).substring(1));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
    
    /**
     * @return a random whole number from 'from' to 'to', both included
     */
    public static long random(long from, long to) {
        return from + (long) (Math.random() * (to - from + 1));
    }
}
