/*
 * Exercises AsyncHttpPost against a local HttpServer, calling run() directly so the callback has
 * fired by the time run returns. The server logs each request into seen and picks its reply by
 * path: /bad answers 500, /slow sleeps a second first, /res sends an XML resource tree, and every
 * other path sends "ok". The post helper turns a success into its result and a failure into its
 * RequestException code.
 */
package com.ralberex.vgate.http;

import static org.junit.Assert.assertEquals;

import com.ralberex.vgate.utils.DataManager;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncHttpPostTest {
    private HttpServer server;
    private String base;
    /**
     * Holds two entries per request, the body and then the X-Token header, which is null when the
     * post set no headers.
     */
    private final List<String> seen = new ArrayList<>();
    private Object result;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, and base is built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            seen.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            seen.add(ex.getRequestHeaders().getFirst("X-Token"));
            if (path.equals("/slow")) {
                try { Thread.sleep(1000); } catch (InterruptedException e) { }
            }
            byte[] reply = (path.equals("/res") ? "<r><retcode>0</retcode><org><orgid>1</orgid>"
                    + "<orgName>数学</orgName><parentId>0</parentId></org></r>" : "ok").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(path.equals("/bad") ? 500 : 200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        DataManager.logout();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Returns null if neither callback fires. A failure that is not a RequestException would throw
     * at the cast instead of yielding a code.
     */
    private Object post(AsyncHttpPost post) {
        result = null;
        post.setRequestResultCallback(new RequestResultCallback() {
            public void OnScuess(Object r) { result = r; }
            public void OnFailed(Exception e) { result = ((RequestException) e).getCode(); }
        });
        post.run();
        return result;
    }

    /** The README's example: a form post with a header, read by DataManager through the prefix. */
    @Test
    public void theReadmeExamplePostsAFormAndReadsTheMenuTree() {
        final DataManager dm = new DataManager();
        AsyncHttpPost post = new AsyncHttpPost(base + "/res", null, new ParseHandler() {
            public Object handler(String content) {
                // The content reaches the handler prefixed with the function code set below, so
                // its first two characters are "02" and the rest is the XML that DataManager
                // parses.
                return dm.analyzeResponseXML(content.substring(0, 2), content.substring(2));
            }
        }, new ArrayList<>(Arrays.asList(new RequestParameter("user", "张三"), new RequestParameter("pwd", "1 2"))));
        post.setHeaders(Arrays.asList(new RequestParameter("X-Token", "t1")));
        post.setFunctionCode("02");

        assertEquals("0", post(post));
        // The form is URL-encoded as UTF-8, so 张三 becomes %E5%BC%A0%E4%B8%89 and the space in "1
        // 2" becomes +.
        assertEquals(Arrays.asList("user=%E5%BC%A0%E4%B8%89&pwd=1+2", "t1"), seen);
        assertEquals("数学", dm.getMenuList(0).get(0).getName());
    }

    @Test
    public void eachFailureReachesOnFailedWithItsCode() throws Exception {
        // A 500 reply fails with code 2. With no function code set, a success hands back "null"
        // joined to the reply "ok".
        assertEquals(2, post(new AsyncHttpPost(base + "/bad", null, null, "x")));
        assertEquals("nullok", post(new AsyncHttpPost(base + "/ok", null, null, "x")));

        int free;
        // Opening and closing a socket on port 0 leaves a port with no listener, so the connection
        // is refused and the post fails with code 8.
        try (ServerSocket s = new ServerSocket(0)) { free = s.getLocalPort(); }
        assertEquals(8, post(new AsyncHttpPost("http://127.0.0.1:" + free + "/", null, null, "x")));

        AsyncHttpPost slow = new AsyncHttpPost(base + "/slow", null, null, "x");
        // The 200 ms read timeout runs out during the server's one-second sleep, giving code 6.
        slow.setReadTimeOut(200);
        assertEquals(6, post(slow));

        // A parse handler that returns null is also reported as code 8.
        assertEquals(8, post(new AsyncHttpPost(base + "/ok", null, content -> null, "x")));
    }

    /** Mended: two posts at once shared one connection, and the second one broke off. */
    @Test
    public void twoPostsAtOnceBothGetTheirAnswer() throws Exception {
        Object[] got = new Object[2];
        AsyncHttpPost slow = new AsyncHttpPost(base + "/slow", new RequestResultCallback() {
            public void OnScuess(Object r) { got[0] = r; }
            public void OnFailed(Exception e) { got[0] = ((RequestException) e).getCode(); }
        }, null, "x");
        Thread first = new Thread(slow);
        first.start();
        // The pause lets the slow request reach the server before the second post starts, so the
        // two requests overlap.
        Thread.sleep(300);
        got[1] = post(new AsyncHttpPost(base + "/ok", null, null, "x"));
        first.join();
        assertEquals(Arrays.asList("nullok", "nullok"), Arrays.asList(got));
    }

    @Test
    public void theBodyIsTheFormElseTheTextElseTheBytes() {
        ByteArrayBuffer bytes = new ByteArrayBuffer(16);
        bytes.append(new byte[] {'b', 'i', 'n'}, 0, 3);
        AsyncHttpPost post = new AsyncHttpPost(base + "/ok", null, null,
                new ArrayList<>(Arrays.asList(new RequestParameter("a", "1"))));
        post.setContent("text");
        post.setContent(bytes);
        post(post);
        post = new AsyncHttpPost(base + "/ok", null, null, "text");
        post.setContent(bytes);
        post(post);
        post = new AsyncHttpPost(base + "/ok", null, null, "");
        post.setContent(bytes);
        post(post);

        // Each post logs its body and a null header. A form wins over text and bytes, text wins
        // over bytes, and an empty text falls through to the bytes.
        assertEquals(Arrays.asList("a=1", null, "text", null, "bin", null), seen);
    }
}
