/*
 * Loads the list of new lists over HTTP, with the JVM's proxy settings pointed at a local server
 * or a bare socket. The first test checks that the records are shown and kept. The second holds
 * the connection open, cancels with BACK and then sends a late reply. The third drops the
 * connection and checks that the MIDlet returns to the list and fetches again later.
 */
package jobs;

import static jobs.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import vendor.ListServer;

/** Job 7: the list of new lists from the vendor's server, reached through the JVM's proxy settings. */
public class NewListsIT {
    /**
     * Points the JVM's HTTP proxy at a loopback port, so the MIDlet's GET reaches the local server
     * or socket whatever host its URL names.
     */
    static void proxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(port));
    }

    @Test
    public void newListsShowsTheRecordsAndKeepsThem() throws Exception {
        start("Shpora-Free: 1");
        // Serves the records file named by the `records` system property, on a free port because 0
        // is passed.
        HttpServer server = ListServer.start(0, Paths.get(System.getProperty("records")));
        proxy(server.getAddress().getPort());
        open("New lists");
        waitForState(STATE_RECORDS);
        assertEquals(Arrays.asList("Chemistry: organic", "History dates", "English irregular verbs"), texts(current()));
        // the connecting screen's progress bar is stopped
        assertTrue(stays(500));
        press(BACK);
        waitForState(STATE_LIST);
        // The server is stopped before the second open, so a second fetch would fail; seeing the
        // records again with a count of 3 shows the data loaded earlier was kept.
        server.stop(0);
        // loaded once: no second fetch
        open("New lists");
        waitForState(STATE_RECORDS);
        assertEquals(3, call(midletClass("read.RecordTable"), "getCount"));
        press(BACK);
        waitForState(STATE_LIST);
    }

    @Test
    public void backWhileConnectingCancelsAndALateReplyIsKept() throws Exception {
        start("Shpora-Free: 1");
        // A listening socket with a backlog of 1 that never answers on its own, holding the MIDlet
        // in its connecting state.
        try (ServerSocket held = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            proxy(held.getLocalPort());
            open("New lists");
            // Returns once the MIDlet's request arrives through the proxy setting.
            try (Socket request = held.accept()) {
                waitForState(STATE_CONNECT);
                assertEquals(Arrays.asList("Connecting..."), texts(current()));
                assertTrue((Boolean) call(get(current(), "progress"), "isRunning"));
                press(BACK);
                waitForState(STATE_LIST);
                // After BACK the progress must have stopped, not just been hidden.
                assertFalse((Boolean) call(get(current(), "progress"), "isRunning"));
                byte[] body = Files.readAllBytes(Paths.get(System.getProperty("records")));
                OutputStream out = request.getOutputStream();
                // A minimal HTTP/1.0 response, whose `Content-Length` lets the client's read loop
                // reach the end of the body.
                out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes("US-ASCII"));
                out.write(body);
                out.flush();
                // The reply arrives after the cancel. It must still be loaded, and 300 ms later
                // the screen must still be the list rather than jumping to the records.
                waitFor("the late reply", () -> (Boolean) call(midletClass("read.RecordTable"), "isLoaded"));
                Thread.sleep(300);
                assertEquals(STATE_LIST, state());
            }
        }
        // The listening socket is closed by now, so showing the records proves the late reply was
        // kept.
        open("New lists");
        waitForState(STATE_RECORDS);
        press(BACK);
    }

    @Test
    public void failedConnectionReturnsToTheList() throws Exception {
        start("Shpora-Free: 1");
        try (ServerSocket held = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            proxy(held.getLocalPort());
            open("New lists");
            Socket request = held.accept();
            waitForState(STATE_CONNECT);
            // no reply and nobody listening any more
            held.close();
            request.close();
            waitForState(STATE_LIST);
        }
        // Nothing was kept from the failed attempt, and the selection is still on New lists, so
        // pressing 5 below starts a new fetch.
        assertFalse((Boolean) call(midletClass("read.RecordTable"), "isLoaded"));
        assertEquals("New lists", text(call(current(), "getSelected")));
        assertTrue(stays(500));
        // once the server answers, New lists fetches again
        HttpServer server = ListServer.start(0, Paths.get(System.getProperty("records")));
        proxy(server.getAddress().getPort());
        press('5');
        waitForState(STATE_RECORDS);
        server.stop(0);
        press(BACK);
    }
}
