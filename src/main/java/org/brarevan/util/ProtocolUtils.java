/*
 * Encodes and decodes the fields of the packet header and builds login packets, with numeric
 * conversion delegated to VLGFunction. The header is a head byte, 2-byte command, 2-byte serial,
 * 4-byte session id and 4-byte data length, matching the layout IOToolkit.toDataBytes writes.
 */
package org.brarevan.util;

public class ProtocolUtils {
    
    public static byte[] getCommand(int command) {
        return VLGFunction.intTo2BytesArray(command);
    }
    
    public static byte[] getSerial(int serial) {
        return VLGFunction.intTo2BytesArray(serial);
    }
    
    public static byte[] getSessionID(int sessionId) {
        return VLGFunction.intTo4BytesArray(sessionId);
    }
    
    public static byte[] getDataLength(int dataLen) {
        return VLGFunction.intTo4BytesArray(dataLen);
    }
    
    public static byte getHead(byte[] b) {
        return b[0];
    }
    
    /**
     * When the array lacks the head byte every offset shifts back by one, so the command starts at
     * 0 instead of 1.
     */
    public static int getCommand(byte[] b, boolean containHead) {
        return VLGFunction.bytes2Int(b, containHead ? 1 : 0, 2);
    }
    
    public static int getSerial(byte[] b, boolean containHead) {
        return VLGFunction.bytes2Int(b, containHead ? 3 : 2, 2);
    }
    
    public static int getSessionID(byte[] b, boolean containHead) {
        return VLGFunction.bytes2Int(b,containHead ? 5 : 4, 4);
    }
    
    public static int getDataLength(byte[] b, boolean containHead) {
        return VLGFunction.bytes2Int(b, containHead ? 9 : 8, 4);
    }
    
    public static byte[] getLoginData(String user, String password) {
        byte[] nameLen = VLGFunction.int2Bytes(user.getBytes().length);
        byte[] userByte = user.getBytes();
        // Layout is head, one name-length byte, the user name bytes and 32 bytes reserved for the
        // password hash; user "bob" gives a 37-byte array with the hash starting at index 5.
        byte[] b = new byte[1 + 1 + userByte.length + 32];
        // 121 is the login head
        b[0] = 121;
        // Only the first byte of the converted length is stored.
        b[1] = nameLen[0];
        
        System.arraycopy(userByte, 0, b, 2, userByte.length);
        byte[] pswByte = VLGFunction.md5(password).getBytes();
        System.arraycopy(pswByte, 0, b, 2 + userByte.length, pswByte.length);
        
        return b;
    }
    
    public static byte[] getErrorCode(int code) {
        return VLGFunction.intTo2BytesArray(code);
    }
    
    
}
