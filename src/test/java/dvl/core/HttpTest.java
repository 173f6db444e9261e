/*
 * Runs CxHttp, xHttpMIME and jxmime against an HttpServer bound to a free loopback port. Each
 * network test starts that server through serve, and stop shuts it down afterwards. Listeners
 * collect bytes and statuses into queues or lists, and the tests block on a queue poll, up to 10
 * seconds, until the end or error status arrives before comparing what was collected. The
 * multipart test drives jxmime directly with hand-cut chunks, so it needs no server.
 */
package dvl.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import dvl.core.http.jxhttp.IxHttpMIME;
import dvl.core.http.jxhttp.jxmime;
import dvl.core.http.xhttp.xHttpMIME;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;

/** Jobs 1 to 3: HTTP fetch, MJPEG stream and multipart split, against a local HttpServer. */
public class HttpTest {
    /**
     * Set by serve; it stays null in the test that never calls serve, which is why stop checks it.
     */
    HttpServer server;

    /** Serves body at /ok in writes of chunk bytes, with a pause between them. */
    String serve(String type, byte[] body, int chunk) throws Exception {
        // Port 0 lets the OS pick a free port; the returned base URL reads it back through
        // getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            if (!ex.getRequestURI().getPath().equals("/ok")) {
                // Any path but /ok gets a 404 with length -1, which sends no body at all.
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            ex.getResponseHeaders().set("Content-Type", type);
            // Length 0 makes HttpServer use chunked encoding, since the body is streamed in
            // pieces.
            ex.sendResponseHeaders(200, 0);
            try (OutputStream os = ex.getResponseBody()) {
                for (int i = 0; i < body.length; i += chunk) {
                    os.write(body, i, Math.min(chunk, body.length - i));
                    os.flush();
                    // The pause only happens when the body needs more than one write, so the
                    // client sees separate arrivals; a single-write body, as in the fetch test
                    // with chunk 5000, goes out without delay.
                    Thread.sleep(chunk < body.length ? 20 : 0);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (byte[] p : parts) b.writeBytes(p);
        return b.toByteArray();
    }

    /**
     * Builds len bytes that open with the JPEG start marker FF D8 and close with the end marker FF
     * D9, with repeating letters a to z between; a len below 4 makes the markers overlap.
     */
    static byte[] jpeg(int len) {
        byte[] b = new byte[len];
        for (int i = 0; i < len; i++) b[i] = (byte) ('a' + i % 26);
        b[0] = (byte) 0xFF; b[1] = (byte) 0xD8; b[len - 2] = (byte) 0xFF; b[len - 1] = (byte) 0xD9;
        return b;
    }

    /**
     * Frames one part for boundary b: for image/jpeg the header "--b\r\nContent-Type:
     * image/jpeg\r\n\r\n" is 33 bytes, then the body, then CRLF, so the next part's "--b" follows
     * directly.
     */
    static byte[] part(String type, byte[] body) {
        return cat(("--b\r\nContent-Type: " + type + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII), body, "\r\n".getBytes());
    }

    /**
     * Listener that appends every body chunk, tracks the largest single delivery and queues each
     * status as "code message".
     */
    static class Fetch implements ICxHttp {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int largest;
        BlockingQueue<String> statuses = new LinkedBlockingQueue<>();

        public void onHttpResponse(byte[] buf, int len) {
            body.write(buf, 0, len);
            largest = Math.max(largest, len);
        }

        public void onHttpStatus(int status, String msg) {
            statuses.add(status + " " + msg);
        }
    }

    @Test
    public void fetchDeliversWholeBodyInChunksThenEnd() throws Exception {
        byte[] body = jpeg(5000);
        String base = serve("text/plain", body, 5000);
        Fetch f = new Fetch();
        CxHttp http = new CxHttp(f);
        http.open(base + "/ok");
        // The first queued status must already be the end code -9003 with a null message.
        assertEquals("-9003 null", f.statuses.poll(10, TimeUnit.SECONDS));
        http.close();
        assertArrayEquals(body, f.body.toByteArray());
        // The 5000 bytes leave the server in one write, yet each onHttpResponse call must carry at
        // most 1024 of them.
        assertTrue(f.largest <= 1024);
    }

    @Test
    public void fetchReportsNotFoundAndMalformedUrl() throws Exception {
        String base = serve("text/plain", new byte[1], 1);
        Fetch f = new Fetch();
        new CxHttp(f).open(base + "/missing");
        // The message is the reason phrase from the server's status line.
        assertEquals("404 Not Found", f.statuses.poll(10, TimeUnit.SECONDS));
        new CxHttp(f).open("not a url");
        // An unparsable URL must be reported as -9999 with a null message rather than thrown out
        // of open.
        assertEquals("-9999 null", f.statuses.poll(10, TimeUnit.SECONDS));
        // Neither failure delivers any body bytes to the shared listener.
        assertEquals(0, f.body.size());
    }

    @Test
    public void mjpegDeliversEachJpegPartAndSkipsOtherTypes() throws Exception {
        byte[] a = jpeg(40), c = jpeg(75), d = jpeg(23);
        byte[] stream = cat(part("image/jpeg", a), part("text/plain", "TTTT".getBytes()),
                part("image/jpeg", c), part("image/jpeg", d), part("image/jpeg", jpeg(10)));
        // 16-byte writes split boundaries and headers across reads, so the parser must carry its
        // state from one read to the next.
        String base = serve("multipart/x-mixed-replace; boundary=b", stream, 16);
        BlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
        BlockingQueue<Integer> statuses = new LinkedBlockingQueue<>();
        IxHttpMIME listener = new IxHttpMIME() {
            public void onHttpMIMEResponse(byte[] buf, int len) {
                // Keeps only the first len bytes, so each entry has the frame's exact size.
                frames.add(Arrays.copyOf(buf, len));
            }

            public int onHttpMIMEStatusInd(int code, String msg) {
                statuses.add(code);
                return 0;
            }
        };
        xHttpMIME mime = new xHttpMIME(listener);
        mime.open(base + "/ok");
        assertEquals(-9003, (int) statuses.poll(10, TimeUnit.SECONDS));
        mime.close();
        List<byte[]> got = new ArrayList<>(frames);
        // Five parts were sent, but only three JPEGs are expected: the text/plain part is skipped,
        // and the final jpeg(10) part, which no boundary follows, is not delivered either.
        assertEquals(3, got.size());
        assertArrayEquals(a, got.get(0));
        assertArrayEquals(c, got.get(1));
        assertArrayEquals(d, got.get(2));

        // A fresh xHttpMIME with the same listener; the 404 reaches onHttpMIMEStatusInd as the
        // bare code.
        mime = new xHttpMIME(listener);
        mime.open(base + "/missing");
        assertEquals(404, (int) statuses.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void multipartSplitHoldsBoundaryAcrossChunks() {
        byte[] a = jpeg(40), c = jpeg(61);
        byte[] stream = cat(part("image/jpeg", a), part("image/jpeg", c), "--b\r\n".getBytes());
        jxmime mime = new jxmime();
        // The boundary is "--b" with length 3, without its CRLF.
        mime.setBoundary("--b".getBytes(), 3);
        // Receives one part's content; s[0] receives the offset where the part body starts.
        byte[] out = new byte[4096];
        int[] s = new int[1];
        List<Integer> returns = new ArrayList<>();
        List<byte[]> bodies = new ArrayList<>();
        int[] cuts = {20, 76, 77, 130, stream.length}; // 76 and 77 split the second boundary after "-" and "--"
        for (int i = 0, from = 0; i < cuts.length; from = cuts[i++]) {
            // Stream layout: part one is 33 + 40 + 2 = 75 bytes, so the second boundary starts at
            // 75, and the whole stream is 75 + 96 + 5 = 176 bytes.
            int len = mime.getContents(Arrays.copyOfRange(stream, from, cuts[i]), cuts[i] - from, out, s);
            returns.add(len);
            // A positive return is the part's length counted from just after "--b\r\n", trailing
            // CRLF included, so len - 2 drops the CRLF.
            if (len > 0) bodies.add(Arrays.copyOfRange(out, s[0], len - 2));
        }
        // Worked values: 70 = 28 header bytes + 40 body + 2 CRLF, which puts s[0] at 28, and 91 =
        // 28 + 61 + 2. The first chunk returns 0, and the two chunks that end inside the second
        // boundary return -1.
        assertEquals(Arrays.asList(0, -1, -1, 70, 91), returns);
        assertArrayEquals(a, bodies.get(0));
        assertArrayEquals(c, bodies.get(1));
    }
}
