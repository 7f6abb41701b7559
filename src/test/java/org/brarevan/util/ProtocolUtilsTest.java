/*
 * Checks that ProtocolUtils' header field encoders read back through its decoders with the head
 * left out, and checks the layout of login data and error codes.
 */
package org.brarevan.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class ProtocolUtilsTest {
    
    @Test
    void headerFieldsReadBackWithoutTheHead() throws Exception {
        // the fields read with the head: IOToolkitTest.toDataBytesFramesAUserDataPacket
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(ProtocolUtils.getCommand(40000));
        out.write(ProtocolUtils.getSerial(7));
        out.write(ProtocolUtils.getSessionID(-123456));
        // 70000 is above 65535, so this round trip checks a length that needs more than two bytes.
        out.write(ProtocolUtils.getDataLength(70000));
        byte[] b = out.toByteArray();
        assertEquals(40000, ProtocolUtils.getCommand(b, false));
        assertEquals(7, ProtocolUtils.getSerial(b, false));
        assertEquals(-123456, ProtocolUtils.getSessionID(b, false));
        assertEquals(70000, ProtocolUtils.getDataLength(b, false));
    }
    
    @Test
    void loginDataAndErrorCode() {
        byte[] b = ProtocolUtils.getLoginData("alice", "secret");
        // 39 = 1 byte of 121 + 1 name-length byte of 5 + the 5 name bytes + a fixed 32-character
        // string.
        assertEquals(39, b.length);
        assertEquals(121, b[0]);
        assertEquals(5, b[1]);
        assertEquals("alice", new String(b, 2, 5));
        assertEquals("5ebe2294ecd0e0f08eab7690d2a6ee69", new String(b, 7, 32));
        // 513 = 2 * 256 + 1, so the error code is two bytes, high byte first.
        assertArrayEquals(new byte[] {2, 1}, ProtocolUtils.getErrorCode(513));
    }
}
