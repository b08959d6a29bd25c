/*
 * Sends one SmsMessage without blocking the caller: send stores the message in a field and starts
 * a thread on this object, and run builds the address, opens a MessageConnection, sends a text
 * message and closes the connection. Any exception thrown while opening or sending counts as
 * failure.
 */
package flysms;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Versendet eine Textnachricht im eigenen Thread und meldet das Ergebnis.
 */
public final class SmsSender implements Runnable {
    private SmsListener listener;
    private SmsMessage message;

    public SmsSender(SmsListener listener) {
        this.listener = listener;
    }

    public final void send(SmsMessage message) {
        this.message = message;
        new Thread(this).start();
    }

    public final void run() {
        boolean sent = false;
        MessageConnection connection = null;
        try {
            String address = "sms://" + message.number;
            if (message.port != null) {
                address += ":" + message.port;
            }
            connection = (MessageConnection) Connector.open(address);
            TextMessage sms = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
            sms.setPayloadText(message.text);
            connection.send(sms);
            sent = true;
        } catch (Exception e) {
            // Versand abgelehnt oder gescheitert
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
            }
        }
        // The listener is called on the sending thread, only after the connection has been closed.
        if (sent) {
            listener.adjustTopIndex();
        } else {
            listener.countFittingItems();
        }
    }
}
