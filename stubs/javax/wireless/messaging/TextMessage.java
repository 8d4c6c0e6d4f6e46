/*
 * Stand-in for the Wireless Messaging API's (JSR-120) TextMessage, which MicroEmulator 2.0.4 here
 * lacks and no registry here serves. Only the member SmsSender calls is here.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

    /**
     * Sets the text the message carries.
     */
    void setPayloadText(String data);
}
