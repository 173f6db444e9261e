import dvl.core.CxHttp;
import dvl.core.ICxHttp;

import java.util.concurrent.CountDownLatch;

/**
 * Fetches the URL given on the command line with CxHttp, prints each status and the number of
 * bytes received, and exits at the first status other than 200 (the end, -9003, or an error).
 */
public class Fetch {
    public static void main(String[] args) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        long[] total = new long[1];
        CxHttp http = new CxHttp(new ICxHttp() {
            public void onHttpResponse(byte[] buf, int len) {
                total[0] += len;
            }

            public void onHttpStatus(int status, String msg) {
                System.out.println("status " + status + " " + msg + ", " + total[0] + " bytes received");
                done.countDown();
            }
        });
        http.open(args[0]);
        done.await();
        http.close();
    }
}
