/*
 * Holds the five parts of one user data packet, set once by the constructor and read through
 * getters; IOToolkit.toDataBytes turns such a message into framed bytes.
 */
package org.brarevan.util;

/**
 * A user data packet: head, command, serial, session id and the user data
 */
public class PackageMessage {
    
    private byte head;
    private int command;
    private int serial;
    private int sessionId;
    private byte[] userObject;
    
    public PackageMessage(byte head, int command, int serial, int sessionId, byte[] userObject) {
        this.head = head;
        this.command = command;
        this.serial = serial;
        this.sessionId = sessionId;
        // The array is stored as passed, and getUserObject returns that same array, so later
        // changes by the caller show in the message.
        this.userObject = userObject;
    }
    
    public byte getHead() {
        return head;
    }
    
    public int getCommand() {
        return command;
    }
    
    public int getSerial() {
        return serial;
    }
    
    public int getSessionId() {
        return sessionId;
    }
    
    public byte[] getUserObject() {
        return userObject;
    }
}
