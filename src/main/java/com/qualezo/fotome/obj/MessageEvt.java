/*
 * Immutable event pairing a command string with a message string.
 */
package com.qualezo.fotome.obj;

public class MessageEvt {
    public final String command;
    public final String message;

    public MessageEvt(String cmnd, String mssg)
    {
        command = cmnd;
        message = mssg;
    }
}
