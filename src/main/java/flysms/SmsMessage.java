package flysms;

public final class SmsMessage {
    final String number;
    final String port;
    final String text;

    // priority: no way to set it through a MessageConnection
    public SmsMessage(String number, String port, String text, int priority) {
        this.number = number;
        this.port = port;
        this.text = text;
    }
}
