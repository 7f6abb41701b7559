/*
 * Exercises IOToolkit over in-memory streams and loopback sockets: serialization round trips, full
 * stream writes and reads, NIO TCP and UDP transfers, UTF writing, closing a registered channel,
 * picking a free port, and framing a PackageMessage. Every socket is closed in a finally block, so
 * a failed assertion leaves nothing bound.
 */
package org.brarevan.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

class IOToolkitTest {
    
    /**
     * Port 0 lets the system pick a free port; the bound address is then read back with
     * getLocalAddress or getLocalPort.
     */
    private static final InetSocketAddress LOOPBACK = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
    
    @Test
    void serializeRoundTripsAndOtherBytesGiveNull() {
        ArrayList value = new ArrayList(Arrays.asList("a", 1, 2.5));
        assertEquals(value, IOToolkit.deSerialize(IOToolkit.serialize(value)));
        // Bytes that are not a serialized object must give null rather than an exception.
        assertNull(IOToolkit.deSerialize("no object".getBytes()));
    }
    
    @Test
    void completeWriteThenReadFullOverStreams() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IOToolkit.completeWrite(out, "first part, ".getBytes());
        IOToolkit.completeWrite(out, "second part".getBytes());
        byte[] written = out.toByteArray();
        // two streams, so that readFull needs more than one read
        SequenceInputStream in = new SequenceInputStream(new ByteArrayInputStream(written, 0, 12),
            new ByteArrayInputStream(written, 12, written.length - 12));
        byte[] b = new byte[64];
        // readFull must keep reading across the boundary at byte 12 and return the total count, 12
        // + 11 = 23 bytes here.
        assertEquals(written.length, IOToolkit.readFull(in, b));
        assertEquals("first part, second part", new String(b, 0, written.length));
    }
    
    @Test
    void nioTcpWritesAndReadsTheWholePayload() throws Exception {
        ServerSocketChannel server = ServerSocketChannel.open();
        server.bind(LOOPBACK);
        final SocketChannel client = SocketChannel.open(server.getLocalAddress());
        SocketChannel peer = server.accept();
        ExecutorService writer = Executors.newSingleThreadExecutor();
        try {
            final byte[] data = new byte[1 << 22]; // more than one socket buffer
            new Random(1).nextBytes(data);
            // The write runs on another thread because a payload this size blocks until the peer
            // reads, so writing and reading on one thread would hang.
            Future written = writer.submit(new Callable() {
                public Object call() throws Exception {
                    IOToolkit.nioCompleteWrite(client, ByteBuffer.wrap(data), IOToolkit.IO_PROTOCOL_NIO_TCP);
                    return null;
                }
            });
            ByteBuffer bb = ByteBuffer.allocate(data.length);
            assertEquals(data.length, IOToolkit.nioReadFull(peer, bb, IOToolkit.IO_PROTOCOL_NIO_TCP));
            // get waits for the writer and rethrows any exception it hit, so a failed write fails
            // the test.
            written.get();
            assertArrayEquals(data, bb.array());
            
            IOToolkit.writeUTF(client, "h\u00e9llo");
            // Reading with DataInputStream.readUTF checks that writeUTF uses the same length
            // prefix and modified UTF-8 encoding; the é needs two bytes.
            assertEquals("h\u00e9llo", new DataInputStream(Channels.newInputStream(peer)).readUTF());
            
            Selector selector = Selector.open();
            // A channel must be non-blocking before it can be registered with a selector.
            peer.configureBlocking(false);
            SelectionKey key = peer.register(selector, SelectionKey.OP_READ);
            // closeNioChannel must both close the channel and leave its key invalid.
            IOToolkit.closeNioChannel(key);
            assertFalse(peer.isOpen());
            assertFalse(key.isValid());
            selector.close();
        } finally {
            writer.shutdownNow();
            client.close();
            peer.close();
            server.close();
        }
    }
    
    @Test
    void nioUdpWritesAndReadsADatagram() throws Exception {
        DatagramChannel a = DatagramChannel.open().bind(LOOPBACK);
        DatagramChannel b = DatagramChannel.open().bind(LOOPBACK);
        try {
            // Connecting each side to the other lets the write and read run on connected channels
            // without explicit addresses.
            a.connect(b.getLocalAddress());
            b.connect(a.getLocalAddress());
            byte[] data = "one datagram".getBytes();
            IOToolkit.nioCompleteWrite(a, ByteBuffer.wrap(data), IOToolkit.IO_PROTOCOL_NIO_UDP);
            ByteBuffer bb = ByteBuffer.allocate(data.length);
            assertEquals(data.length, IOToolkit.nioReadFull(b, bb, IOToolkit.IO_PROTOCOL_NIO_UDP));
            assertArrayEquals(data, bb.array());
        } finally {
            a.close();
            b.close();
        }
    }
    
    @Test
    void getRamdomPortSkipsABusyPortInTheRange() throws Exception {
        // This socket holds the port it was given, so in the range from..from+1 only from+1 can be
        // returned, and binding it afterwards shows it was free.
        ServerSocket busy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        try {
            int from = busy.getLocalPort();
            int port = IOToolkit.getRamdomPort(from, from + 1);
            assertEquals(from + 1, port);
            new ServerSocket(port, 50, InetAddress.getLoopbackAddress()).close();
        } finally {
            busy.close();
        }
    }
    
    @Test
    void toDataBytesFramesAUserDataPacket() throws Exception {
        byte[] data = "0123456789".getBytes();
        byte[] b = IOToolkit.toDataBytes(new PackageMessage((byte) 113, 40000, 7, -123456, data));
        // 23 bytes: a 13-byte header before the 10 data bytes, which start at offset 13.
        assertEquals(23, b.length);
        assertEquals(113, ProtocolUtils.getHead(b));
        // 40000 is above 32767, so reading it back checks that the command is not sign-extended;
        // -123456 likewise checks a negative session id.
        assertEquals(40000, ProtocolUtils.getCommand(b, true));
        assertEquals(7, ProtocolUtils.getSerial(b, true));
        assertEquals(-123456, ProtocolUtils.getSessionID(b, true));
        assertEquals(10, ProtocolUtils.getDataLength(b, true));
        assertArrayEquals(data, Arrays.copyOfRange(b, 13, 23));
        // Head 113 is framed, while 121, the byte that starts login data in ProtocolUtilsTest,
        // makes toDataBytes throw ProtocolException.
        assertThrows(ProtocolException.class,
            () -> IOToolkit.toDataBytes(new PackageMessage((byte) 121, 1, 1, 1, data)));
    }
}
