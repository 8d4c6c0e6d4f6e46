import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends one text message on its own thread and leaves the outcome in SmsHelper's status: 1 sent
 * (the purchase is paid), -1 not sent (unpaid). SmsHelper.launch has set 0 (sending) before.
 */
public final class SmsSender implements Runnable {

    private String to;
    private String text;

    public SmsSender(String to, String text) {
        this.to = to;
        this.text = text;
        new Thread(this).start();
    }

    /**
     * Opens "sms://" + to and sends the text; any failure, such as a host without sms
     * connections, reports -1.
     */
    public void run() {
        try {
            MessageConnection connection = (MessageConnection) Connector.open("sms://" + to);
            TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(text);
            connection.send(message);
            connection.close();
            SmsHelper.setStatus((short) 1);
        } catch (Throwable e) {
            SmsHelper.setStatus((short) -1);
        }
    }
}
