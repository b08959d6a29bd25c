/*
 * Stand-in for the phone's messaging API (JSR 120), which no served package brings to the emulator.
 * Only what flysms.SmsSender calls.
 */
package javax.wireless.messaging;

public interface Message {
}
