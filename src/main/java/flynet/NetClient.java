/*
 * Fetches the bytes behind a request's URL with an HTTP GET on a new thread and reports the
 * outcome to the main canvas. `send` stores the request in a field and then starts the thread,
 * whose `run` reads that field, so `send` must come first. `run` always calls `onConnecting`
 * first. After that it either calls `onFailed`, or calls `handleReply` with the whole body
 * followed by `onSent`. Stream and connection are closed on both paths before the form hears the
 * result.
 */
package flynet;

import forms.MainCanvas;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Holt eine Antwort per HTTP GET im eigenen Thread und meldet sie der Vorderansicht.
 */
public final class NetClient implements Runnable {
    /**
     * Receives every callback of a fetch; set once, in the constructor.
     */
    private MainCanvas form;
    /**
     * Written by `send` and read by the worker thread in `run`.
     */
    private NetRequest request;

    public NetClient(MainCanvas form) {
        this.form = form;
    }

    public final void send(NetRequest request) {
        this.request = request;
        new Thread(this).start();
    }

    public final void run() {
        // Verbindungsanzeige
        form.onConnecting();
        byte[] body;
        HttpConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpConnection) Connector.open(request.getUrl());
            connection.setRequestMethod(HttpConnection.GET);
            // Any status other than 200 is turned into an exception, so the catch below handles it
            // the same way as a failed connection.
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            in = connection.openInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int b;
            // Copies one byte at a time until `read` returns -1 at the end of the stream, so the
            // body needs no known length.
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            body = out.toByteArray();
        } catch (Exception e) {
            // Any exception from opening, the status check or reading ends here. The `return`
            // skips `handleReply` and `onSent`, which is also why `body` is certain to be set
            // below.
            form.onFailed();
            return;
        } finally {
            // Runs on both the success and the failure path, even after the `return` in the catch.
            close(in, connection);
        }
        form.handleReply(body);
        form.onSent();
    }

    /**
     * Closes the stream before its connection and ignores errors while closing, so a close failure
     * never changes what the form was told.
     */
    private static void close(InputStream in, HttpConnection connection) {
        try {
            if (in != null) {
                in.close();
            }
            if (connection != null) {
                connection.close();
            }
        } catch (IOException e) {
        }
    }
}
