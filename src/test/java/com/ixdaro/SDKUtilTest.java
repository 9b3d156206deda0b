/*
 * Tests SDKUtil's JSON map helpers, HTTP requests and manifest metadata, and SDKCallback, against
 * a local HttpServer on a free port. The server handler records what each request carried and
 * replies with status and reply, which a test may change first. Requests finish on other threads,
 * so results pass through blocking queues. Each read waits up to five seconds and returns null on
 * timeout.
 */
package com.ixdaro;

import static com.ixdaro.TestSupport.unity;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SDKUtilTest {
    /**
     * seen holds what the server received; heard holds what the listener was told, as "ok body" or
     * "error message".
     */
    private final BlockingQueue<String> seen = new LinkedBlockingQueue<String>();
    private final BlockingQueue<String> heard = new LinkedBlockingQueue<String>();
    private final SDKUtil.OnResponseListner listener = new SDKUtil.OnResponseListner() {
        public void onSucess(String data) { heard.add("ok " + data); }
        public void onError(String error) { heard.add("error " + error); }
    };
    private HttpServer server;
    private String url;
    private int status = 200;
    private byte[] reply = "hi".getBytes(ISO_8859_1);

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        // Port 0 lets the system choose a free port, which is read back to build url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Method, query and body as raw bytes, one char per byte.
            seen.add(ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " " + new String(ex.getRequestBody().readAllBytes(), ISO_8859_1));
            // status and reply are read on every request, so a test can change them before it
            // calls.
            ex.sendResponseHeaders(status, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/x";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Builds a map from alternating keys and values in insertion order, so the query comes out as
     * a=1&b=2; an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static Map<String, String> params(String... kv) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2)
            map.put(kv[i], kv[i + 1]);
        return map;
    }

    private static String next(BlockingQueue<String> queue) throws InterruptedException {
        return queue.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void mapSurvivesJsonRoundTrip() {
        HashMap<String, String> map = new HashMap<String, String>(params("a", "1", "b", "x y"));
        assertEquals(map, SDKUtil.strToMap(SDKUtil.mapToStr(map)));
    }

    @Test
    public void strToMapGivesEmptyForInvalidJsonAndNumbersAsStrings() {
        assertTrue(SDKUtil.strToMap("not json").isEmpty());
        // Numbers and booleans come back as their string forms, and text that is not JSON gives an
        // empty map rather than an error.
        assertEquals(params("n", "5", "t", "true"), SDKUtil.strToMap("{\"n\":5,\"t\":true}"));
    }

    @Test
    public void getRequestSendsParamsInQueryAndHandsBackTheBody() throws Exception {
        SDKUtil.getRequest(url, params("a", "1", "b", "2"), "UTF-8", listener);
        assertEquals("ok hi", next(heard));
        // A GET carries no body, hence the trailing space after the query.
        assertEquals("GET a=1&b=2 ", next(seen));
    }

    @Test
    public void getRequestWithoutParamsStillCallsBack() throws Exception {
        SDKUtil.getRequest(url, null, "UTF-8", listener);
        assertEquals("ok hi", next(heard));
        assertNotNull(next(seen));
    }

    @Test
    public void postRequestEncodesBodyAndDecodesReplyWithEncode() throws Exception {
        // The reply is GBK bytes and the call names GBK, so the listener must get both characters
        // back. The server sees the body as GBK bytes, compared char by char through ISO-8859-1,
        // and a POST has no query, so that part reads "null".
        reply = "\u4e2d\u6587".getBytes("GBK");
        SDKUtil.postRequest(url, params("k", "\u4e2d", "n", "1"), "GBK", listener);
        assertEquals("ok \u4e2d\u6587", next(heard));
        assertEquals("POST null " + new String("k=\u4e2d&n=1".getBytes("GBK"), ISO_8859_1), next(seen));
    }

    @Test
    public void nonOkStatusAndClosedPortReachOnError() throws Exception {
        // A 404 reaches onError with the status text "Not Found" for both GET and POST; once the
        // server is stopped, both report the ConnectException text.
        status = 404;
        SDKUtil.getRequest(url, null, "UTF-8", listener);
        assertEquals("error Not Found", next(heard));
        SDKUtil.postRequest(url, null, "UTF-8", listener);
        assertEquals("error Not Found", next(heard));
        server.stop(0);
        SDKUtil.getRequest(url, null, "UTF-8", listener);
        assertTrue(next(heard).startsWith("error java.net.ConnectException"));
        SDKUtil.postRequest(url, null, "UTF-8", listener);
        assertTrue(next(heard).startsWith("error java.net.ConnectException"));
    }

    @Test
    public void getMetaDataReadsTheManifestValueForItsKey() {
        // Reads manifest meta-data by key; an absent key gives null.
        assertEquals("YOUR_UMENG_APPKEY", SDKUtil.getMetaData("UMENG_APPKEY"));
        assertNull(SDKUtil.getMetaData("MISSING"));
    }

    @Test
    public void callbackSendsToUnity() {
        SDKCallback cb = new SDKCallback("Game", "On");
        cb.invoke("hello");
        cb.invokeWithMsg(SDKCallback.UserResultCode.LoginFailed, "m");
        cb.invokeWithParam("a", "1", "b", "2");
        // invokeWithMsg sends {"msg","code"} with LoginFailed as code 5; invokeWithParam pairs its
        // arguments into one JSON object.
        assertEquals("[Game.On hello, Game.On {\"msg\":\"m\",\"code\":\"5\"}, Game.On {\"a\":\"1\",\"b\":\"2\"}]",
                unity().toString());
    }

    @Test
    public void callbackSendsNothingForOddOrNullParamsOrNullNames() {
        SDKCallback cb = new SDKCallback("Game", "On");
        cb.invoke(null);
        cb.invokeWithParam("a");
        cb.invokeWithParam((String[]) null);
        new SDKCallback(null, "On").invoke("x");
        new SDKCallback("Game", null).invokeWithParam("a", "1");
        new SDKCallback().invokeWithMsg(SDKCallback.UserResultCode.None, "m");
        assertTrue(unity().isEmpty());
    }
}
