/*
 * Stand-in for the Wireless Messaging API's (JSR-120) Message, which MicroEmulator 2.0.4 here lacks
 * and no registry here serves. SmsSender uses it only as the type of a text message.
 */
package javax.wireless.messaging;

public interface Message {
}
