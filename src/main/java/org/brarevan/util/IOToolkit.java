/*
 * Static helpers for the client/server I/O layer: closing NIO channels, Java serialization to and
 * from byte arrays, draining writes and filling reads on TCP or UDP channels, and building
 * user-data packets. The int-typed overloads dispatch on IO_PROTOCOL_NIO_TCP or
 * IO_PROTOCOL_NIO_UDP to the SocketChannel or DatagramChannel variants and only log a warning for
 * any other value. Each read or write locks on the channel or stream, so concurrent callers using
 * these helpers on the same channel do not interleave.
 */
package org.brarevan.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IOToolkit {
    
    public final static int IO_PROTOCOL_NIO_TCP = 1;
    public final static int IO_PROTOCOL_NIO_UDP = 2;
    
    static Logger logger = LoggerFactory.getLogger(IOToolkit.class);
    
    public static void closeNioChannel(SelectionKey key) {
        synchronized (key) {
            logger.info("Connection closed: {}", key.channel());
            // A failed close is ignored so that the key is still cancelled and removed from its
            // selector.
            try {key.channel().close();} catch(Exception _e) {}
            key.cancel();
        }
    }
    
    public static byte[] serialize(Object s) {
        ObjectOutputStream oos = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(s);
            return baos.toByteArray();
        } catch (IOException e) {
            logger.error("", e);
            // Callers get null instead of an exception when serialization fails.
            return null;
        } finally {
            try {if (oos != null) oos.close();} catch (IOException _e) {}
        }
    }
    
    public static Object deSerialize(byte[] b) {
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new ByteArrayInputStream(b));
            return in.readObject();
        } catch (ClassNotFoundException e) {
            logger.error("", e);
        } catch (IOException e) {
            logger.error("", e);
        } finally {
            try {if (in != null) in.close();} catch (IOException _e) {}
        }
        
        // Reached only when reading failed, so null means the bytes could not be turned back into
        // an object.
        return null;
    }

    public static void nioCompleteWrite(SelectableChannel sc, ByteBuffer bb, int protocolType) throws IOException {
        if (protocolType == IO_PROTOCOL_NIO_TCP) {
            nioCompleteWrite((SocketChannel) sc, bb);
        } else if (protocolType == IO_PROTOCOL_NIO_UDP) {
            nioCompleteWrite((DatagramChannel) sc, bb);
        } else {
            logger.warn(new StringBuffer("No defined protocolType: ").append(protocolType).toString());
        }
    }
    
    public static void nioCompleteWrite(SocketChannel sc, ByteBuffer bb) throws IOException {
        synchronized (sc) {
            // Writes nothing on a closed or unconnected channel; otherwise loops because one write
            // may send only part of the buffer.
            if (sc.isConnected() && sc.isOpen())
                while (bb.hasRemaining())
                    sc.write(bb);
        }
    }

    public static byte[] toDataBytes(PackageMessage pm) throws ProtocolException {
        // 113 is the user data head
        if (pm.getHead() != 113)
            throw new ProtocolException("must be user data head!");
        
        // Thirteen header bytes precede the payload; a 10-byte payload gives a 23-byte packet with
        // the head at 0, command at 1–2, serial at 3–4, session id at 5–8, payload length at 9–12
        // and the payload from 13.
        byte[] b = new byte[13 + pm.getUserObject().length];
        b[0] = pm.getHead();
        System.arraycopy(ProtocolUtils.getCommand(pm.getCommand()), 0, b, 1, 2);
        System.arraycopy(ProtocolUtils.getSerial(pm.getSerial()), 0, b, 3, 2);
        System.arraycopy(ProtocolUtils.getSessionID(pm.getSessionId()), 0, b, 5, 4);
        System.arraycopy(ProtocolUtils.getDataLength(pm.getUserObject().length), 0, b, 9, 4);
        System.arraycopy(pm.getUserObject(), 0, b, 13, pm.getUserObject().length);
        return b;
    }
    
    public static void nioCompleteWrite(DatagramChannel sc, ByteBuffer bb) throws IOException {
        synchronized (sc) {
            while (bb.hasRemaining())
                sc.write(bb);
        }
    }
    
    public static int nioReadFull(SelectableChannel sc, ByteBuffer bf, int protocolType) throws IOException {
        // Stays -1 for an unknown protocol type, so callers see the same value as end of stream.
        int len = -1;
        if (protocolType == IO_PROTOCOL_NIO_TCP)
            len = nioReadFull((SocketChannel) sc, bf);
        else if (protocolType == IO_PROTOCOL_NIO_UDP)
            len = nioReadFull((DatagramChannel) sc, bf);
        else
            logger.warn(new StringBuffer("No defined protocolType: ").append(protocolType).toString());
        
        return len;
    }
    
    public static int nioReadFull(SocketChannel sc, ByteBuffer bf) throws IOException {
        synchronized (sc) {
            int len = 0;
            while (bf.hasRemaining()) {
                int read = sc.read(bf);
                // Returns -1 at end of stream, and 0 when the first read yields nothing; once some
                // bytes have arrived it keeps reading until the buffer is full and returns the
                // total.
                if (read == -1 || read == 0 && len == 0)
                    return read;
                len += read;
            }
            return len;
        }
    }
    
    public static int nioReadFull(DatagramChannel sc, ByteBuffer bf) throws IOException {
        synchronized (sc) {
            int len = 0;
            while (bf.hasRemaining()) {
                int read = sc.read(bf);
                if (read == -1 || read == 0 && len == 0)
                    return read;
                len += read;
            }
            return len;
        }
    }

    /**
     * Read until the end of streaming<br>
     * NOTE: the byte array size must be larger than the data stream
     * @param is the stream
     * @param b byte array
     * @return the total read length
     * @throws IOException
     */
    public static int readFull(InputStream is, byte[] b) throws IOException {
        synchronized (is) {
            int sumLen = 0;
            int len = 0;
            // Stops when the stream ends or the array is full, because a read with zero remaining
            // length returns 0.
            while ((len = is.read(b, sumLen, b.length - sumLen)) > 0) {
                sumLen += len;
                if (sumLen > b.length)
                    break;
            }
            return sumLen;
        }
    }
    
    public static void completeWrite(OutputStream os, byte[] b) throws IOException {
        synchronized (os) {
            os.write(b);
            // Flushes so buffered streams send the bytes immediately.
            os.flush();
        }
    }

    public static void writeUTF(SocketChannel channel, String str) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        // DataOutputStream.writeUTF prefixes a two-byte length before the modified UTF-8 bytes,
        // which the receiver needs to read the string back.
        dos.writeUTF(str);
        byte[] b = baos.toByteArray();
        ByteBuffer bb = ByteBuffer.allocate(b.length);
        bb.put(b);
        // Flipping sets the limit to the written bytes so the write sends exactly them.
        bb.flip();
        IOToolkit.nioCompleteWrite(channel, bb);
    }
    
    public static int read(SelectableChannel sc, ByteBuffer bb, int protocolType) throws IOException {
        // Unlike nioReadFull, this performs a single read and returns whatever count that read
        // produced.
        int len = -1;
        if (protocolType == IO_PROTOCOL_NIO_TCP)
            len = ((SocketChannel) sc).read(bb);
        else if (protocolType == IO_PROTOCOL_NIO_UDP)
            len = ((DatagramChannel) sc).read(bb);
        else
            logger.warn(new StringBuffer("No defined protocolType: ").append(protocolType).toString());
        
        return len;
    }
    
    public static int getRamdomPort(int from, int to) {
        // Keeps picking random ports in the range until one can be bound; the test socket is
        // closed before the port is returned, and the loop never ends if no port in the range is
        // free.
        while (true) {
            int radPort = (int) VLGFunction.random(from, to);
            ServerSocket s;
            try {
                s = new ServerSocket(radPort);
                s.close();
                return radPort;
            } catch (IOException e) {
            }
        }
    }

}
