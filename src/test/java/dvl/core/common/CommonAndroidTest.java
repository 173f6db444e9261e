/*
 * Exercises the Android helper classes under Robolectric, with every callback recorded in calls
 * and compared in order. The image test fetches a real JPEG from a local HttpServer after feeding
 * xHttpImage a broken earlier response, and idles the main looper until the bitmap arrives. The
 * other tests call listener adapters, a handler, a list view and the XML reader directly and check
 * what was forwarded.
 */
package dvl.core.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.SeekBar;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

/** Jobs 4, 11, 13 and 14: the Android helpers. */
@RunWith(RobolectricTestRunner.class)
public class CommonAndroidTest {
    Context ctx = RuntimeEnvironment.getApplication();
    List<Object> calls = new ArrayList<>();
    /**
     * A field rather than a local so the anonymous IxXml can call xml.getAttribute; it is assigned
     * before getItems triggers any callback.
     */
    xXml xml;

    @Test
    public void httpImageDecodesJpegOnTheMainLooper() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 24 by 10 image encoded as JPEG by ImageIO, so the decoded bitmap's size can be
        // checked.
        ImageIO.write(new BufferedImage(24, 10, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, jpeg.size());
            ex.getResponseBody().write(jpeg.toByteArray());
            ex.close();
        });
        server.start();
        try {
            xHttpImage img = new xHttpImage(bmp -> calls.add(bmp));
            img.onHttpResponse(new byte[] {1, 2, 3}, 3); // an earlier request that broke off
            // The -9999 status closes that partial request before the real fetch starts; the later
            // size check shows the bitmap is decoded from the new response.
            img.onHttpStatus(-9999, null);
            img.getImage("http://127.0.0.1:" + server.getAddress().getPort() + "/a.jpg");
            // Polls up to 1000 times at 10 ms, about 10 seconds, idling the main looper each round
            // so the bitmap callback can be delivered there.
            for (int i = 0; i < 1000 && calls.isEmpty(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            server.stop(0);
        }
        // Fails with an index error if no bitmap arrived in time.
        Bitmap bmp = (Bitmap) calls.get(0);
        assertEquals(24, bmp.getWidth());
        assertEquals(10, bmp.getHeight());
    }

    @Test
    public void listenerAdaptersForwardCallbacks() {
        View view = new View(ctx);
        SeekBar bar = new SeekBar(ctx);
        Location loc = new Location("gps");
        Bundle extras = new Bundle();
        Intent intent = new Intent("a");

        // Each adapter is called directly and must pass its arguments unchanged to the lambda or
        // interface, which records them in calls.
        new xClickListener(v -> calls.add(v)).onClick(view);
        new xButtonClickListener(v -> calls.add(v)).onClick(view);
        new xItemClickListener((v, position, id) -> calls.add(List.of(v, position, id))).onItemClick(null, view, 3, 4L);
        xSeekBarChangeListener seek = new xSeekBarChangeListener(new IxSeekBarChangeListener() {
            public void onProgressChanged(SeekBar s, int progress, boolean user) { calls.add(List.of(s, progress, user)); }
            public void onStartTrackingTouch(SeekBar s) { calls.add("start"); }
            public void onStopTrackingTouch(SeekBar s) { calls.add("stop"); }
        });
        seek.onProgressChanged(bar, 5, true);
        seek.onStartTrackingTouch(bar);
        seek.onStopTrackingTouch(bar);
        xLocationListener location = new xLocationListener(new IxLocationListener() {
            public void onLocationChanged(Location l) { calls.add(l); }
            public void onProviderDisabled(String p) { calls.add("off " + p); }
            public void onProviderEnabled(String p) { calls.add("on " + p); }
            public void onStatusChanged(String p, int state, Bundle b) { calls.add(List.of(p, state, b)); }
        });
        location.onLocationChanged(loc);
        location.onProviderDisabled("gps");
        location.onProviderEnabled("gps");
        location.onStatusChanged("gps", 2, extras);
        // 9 is the code given to the constructor; it comes back with the context and intent.
        new xBroadcastReceiver((code, c, i) -> { calls.add(List.of(code, c, i)); return 0; }, 9).onReceive(ctx, intent);
        xEventHandler handler = new xEventHandler(msg -> calls.add(msg.what));
        handler.sendMessage(Message.obtain(handler, 7));
        // The message is seen only after the main looper idles, so it is last in calls.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(view, view, List.of(view, 3, 4L), List.of(bar, 5, true), "start", "stop",
                loc, "off gps", "on gps", List.of("gps", 2, extras), List.of(9, ctx, intent), 7), calls);
    }

    @Test
    public void listViewAddsRows() {
        xListView list = new xListView(ctx);
        list.add("one");
        list.add("two");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("two", list.getAdapter().getItem(1));
    }

    @Test
    public void xmlReportsEventsInOrderThenEnd() {
        xml = new xXml(new IxXml() {
            public void onBeginDocs() { calls.add("begin docs"); }
            public void onEndDocs() { calls.add("end docs"); }
            // getAttribute gives null for a missing attribute, as on <b/>.
            public void onBeginTag(String tag, XmlPullParser psr) { calls.add("<" + tag + " id=" + xml.getAttribute(psr, null, "id")); }
            public void onEndTag(String tag, XmlPullParser psr) { calls.add("</" + tag); }
            public void onTextValue(String tag, String txt) { calls.add(tag + ":" + txt); }
        });
        xml.getItems("<a id=\"1\">x<b/>y</a>");
        // Text is reported with the name of its enclosing tag, and begin and end document events
        // frame everything else.
        assertEquals(List.of("begin docs", "<a id=1", "a:x", "<b id=null", "</b", "</a", "end docs"), calls);
    }
}
