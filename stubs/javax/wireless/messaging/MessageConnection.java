/*
 * Stand-in for the Wireless Messaging API's (JSR-120) MessageConnection, which MicroEmulator 2.0.4
 * here lacks and no registry here serves. Only the members SmsSender calls are here; nothing here
 * implements them, so Connector.open("sms://...") still finds no sms connection and every send fails.
 */
package javax.wireless.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    /**
     * A new message of the type given, addressed to the connection's destination.
     */
    Message newMessage(String type);

    /**
     * Sends the message.
     */
    void send(Message msg) throws IOException, InterruptedIOException;
}
