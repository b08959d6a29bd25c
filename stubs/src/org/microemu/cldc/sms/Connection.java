/*
 * Stand-in for the phone's SMS: the emulator's handler for "sms://" connections.
 * A premium SMS is a purchase, so this answers unpaid: it prints the number and the text it was
 * given, and the send fails. Only a test's own call to setPaid may make it deliver.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
    private static boolean paid = false;

    private String number;

    public static void setPaid(boolean value) {
        paid = value;
    }

    public javax.microedition.io.Connection open(String name) {
        number = name.substring("sms://".length());
        return this;
    }

    public Message newMessage(String type) {
        return new TextMessage() {
            private String text;

            public void setPayloadText(String data) {
                text = data;
            }

            public String getPayloadText() {
                return text;
            }
        };
    }

    public void send(Message message) throws IOException {
        System.out.println("SMS to " + number + ": " + ((TextMessage) message).getPayloadText());
        if (!paid) {
            throw new IOException("SMS not sent: unpaid");
        }
    }

    public void close() {
    }
}
