/*
 * Stand-in for the phone's messaging API (JSR 120), which no served package brings to the emulator.
 * Only what flysms.SmsSender calls, and what the stand-in connection reads back.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String data);

    String getPayloadText();
}
