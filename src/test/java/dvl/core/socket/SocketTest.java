/*
 * Tests jxsocketpack against a one-connection echo server started before each test and closed
 * after it. Listener callbacks go into the events queue, which next reads with a 10-second wait.
 * With false as its third argument, connect leaves reading to the class, so echoes return as
 * events; with true, the test reads them itself through recv. The framing test passes the same tmp
 * and pos into every jxprotocolspec call, which is how a frame cut between calls is rebuilt.
 */
package dvl.core.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dvl.core.protocolspec.ixprotocolspec;
import dvl.core.protocolspec.jxprotocolspec;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Job 5, the TCP client against a local echo server, and job 6, STX/ETX framing. */
public class SocketTest {
    ServerSocket echo;
    BlockingQueue<String> events = new LinkedBlockingQueue<>();
    ixsocketevent listener = new ixsocketevent() {
        public void onResponse(byte[] res, int len) {
            events.add(new String(res, 0, len));
        }

        public int onStatusInd(int status, String msg) {
            events.add(status + " " + msg);
            return 0;
        }
    };

    @Before
    public void startEcho() throws Exception {
        echo = new ServerSocket(0); // an ephemeral port, above 32767 on Linux
        Thread t = new Thread(() -> {
            // Serves a single accepted connection, writing back whatever it reads until the client
            // closes; any exception just ends the thread.
            try (Socket s = echo.accept()) {
                InputStream in = s.getInputStream();
                OutputStream out = s.getOutputStream();
                byte[] b = new byte[256];
                for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
            } catch (Exception e) {
            }
        });
        // A daemon thread, so a blocked accept cannot hold the JVM open.
        t.setDaemon(true);
        t.start();
    }

    @After
    public void stopEcho() throws Exception {
        echo.close();
    }

    String next() throws InterruptedException {
        return events.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void readerThreadEchoesAndDisconnects() throws Exception {
        jxsocketpack sock = new jxsocketpack(listener);
        assertEquals(0, sock.connect("127.0.0.1", echo.getLocalPort(), false));
        assertEquals("0 CONNECTED", next());
        sock.send("hello");
        assertEquals("hello", next());
        sock.disconnect();
        List<String> end = Arrays.asList(next(), next());
        // The two closing statuses can arrive in either order, so only their presence is checked.
        assertTrue(end.toString(), end.contains("-9001 DISCONNECTED") && end.contains("-1 THREAD DESTROY"));
    }

    @Test
    public void blockingModeReadsWithRecv() throws Exception {
        jxsocketpack sock = new jxsocketpack(listener);
        assertEquals(0, sock.connect("127.0.0.1", echo.getLocalPort(), true));
        assertEquals("0 CONNECTED", next());
        sock.send("ping".getBytes(), 4);
        byte[] buf = new byte[1024];
        int n = sock.recv(buf, buf.length);
        assertEquals("ping", new String(buf, 0, n));
        // send must push all 3000 bytes and return the full count.
        assertEquals(3000, sock.send(new byte[3000], 3000)); // more than the 1024-byte send buffer
        assertEquals(2, sock.recv(new byte[2], 2)); // a buffer shorter than 1024 takes len bytes
        sock.disconnect();
    }

    @Test
    public void refusedConnectionReturnsMinusOne() throws Exception {
        // Binding and then closing leaves a port with, normally, nothing listening, so the connect
        // is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        assertEquals(-1, new jxsocketpack(listener).connect("127.0.0.1", closed.getLocalPort(), false));
    }

    List<String> frames = new ArrayList<>();
    /**
     * Records each frame the spec passes on, as text of the reported length.
     */
    jxprotocolspec spec = new jxprotocolspec((sd, src, len, ip, port, cbo) -> {
        frames.add(new String(src, 0, len));
        return 0;
    });

    void feed(String s, byte[] tmp, int[] pos, int promiscuos) {
        byte[] src = s.getBytes();
        // Only the source, tmp, pos, the '<' and '>' markers and promiscuos vary; the other
        // arguments stay fixed.
        spec.getContents(1, src, src.length, new byte[64], new int[1], tmp, pos, null, (short) 0, (byte) '<', (byte) '>', null, promiscuos);
    }

    @Test
    public void framingJoinsSplitFramesAndSplitsJoinedOnes() {
        byte[] tmp = new byte[64];
        int[] pos = new int[1];
        // The unfinished "<ab" is held in tmp and pos between calls, so nothing is emitted yet.
        feed("x<ab", tmp, pos, 0);
        assertEquals(0, frames.size());
        feed("c>y<d><ef>", tmp, pos, 0);
        // The held "<ab" joins "c>" into one frame, the stray x and y outside the markers are
        // dropped, and the two complete frames in the second chunk come out separately.
        assertEquals(Arrays.asList("<abc>", "<d>", "<ef>"), frames);
        feed("no<frames", tmp, pos, 1);
        // With promiscuos set to 1 the input is passed on whole, markers included.
        assertEquals("no<frames", frames.get(3));
    }
}
