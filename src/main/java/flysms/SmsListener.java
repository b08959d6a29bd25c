package flysms;

/**
 * Was SmsSender nach dem Versand zurueckmeldet.
 */
public interface SmsListener {
    /**
     * Die Nachricht wurde versendet.
     */
    void adjustTopIndex();

    /**
     * Die Nachricht wurde nicht versendet.
     */
    void countFittingItems();
}
