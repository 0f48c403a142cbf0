/*
 * Tests that ServerJsonConverter turns a server reply of the form {errno, errmsg, data} into only
 * its data, and only when errno is 0. The first test runs a real fetch through JsonFetchTask
 * against a local HTTP server once networking is up. The second test feeds fixed strings through
 * an in-memory fetcher. Error codes, a missing errno, non-JSON text and null all yield null.
 */
package com.baidu.simeji.common.data.impl.fetchers;

import com.baidu.alredor.AppContextHolder;
import com.baidu.simeji.App;
import com.baidu.simeji.common.data.core.DataFetcher;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.simeji.util.fetch.FetchCallback;
import com.baidu.simeji.util.fetch.JsonFetchTask;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The server's {errno, errmsg, data} reply gives its data when errno is 0, and nothing otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJsonConverterTest {

    @Test
    public void fetchTaskHandsOnDataOfServerReply() throws Exception {
        // Networking starts once the user has agreed to data collection.
        AppContextHolder.setDataConfirmed(true);
        // Networking is set up in the background, so this polls up to 10 s until NetworkUtils
        // reports it ready.
        App.getInstance().initNetwork();
        long end = System.currentTimeMillis() + 10000;
        while (!NetworkUtils.isInitialied() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(NetworkUtils.isInitialied());
        // Port 0 on loopback lets the system choose a free port. The URL reads the chosen port
        // back from the server.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = "{\"errno\":0,\"errmsg\":\"ok\",\"data\":{\"area\":\"IN\"}}".getBytes("UTF-8");
                // The exact body length is sent as the content length, so the client reads the
                // whole reply.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        final List<String> results = new ArrayList<String>();
        try {
            // run() is called directly, so the fetch happens on the test thread. The callbacks are
            // collected in a list for the checks below.
            new JsonFetchTask("http://127.0.0.1:" + server.getAddress().getPort() + "/area", new FetchCallback() {
                @Override
                public void onSuccess(String json) {
                    results.add("success " + json);
                }

                @Override
                public void onFailure(String url) {
                    results.add("failure " + url);
                }
            }).run();
        } finally {
            // stop(0) in finally shuts the server down at once, even if the fetch throws.
            server.stop(0);
        }
        // Idling the main looper delivers any callback that was posted to it, before the results
        // are counted.
        ShadowLooper.idleMainLooper();
        assertEquals(1, results.size());
        // The callback receives only the data object, {"area":"IN"}, not the errno or errmsg
        // fields.
        assertEquals("success {\"area\":\"IN\"}", results.get(0));
    }

    @Test
    public void errorReplyGivesNull() {
        // Each line covers one case: errno 1, errno missing, an HTML error page, and no reply at
        // all.
        assertNull(convert("{\"errno\":1,\"errmsg\":\"bad\",\"data\":{\"area\":\"IN\"}}"));
        assertNull(convert("{\"errmsg\":\"ok\",\"data\":{\"area\":\"IN\"}}"));
        assertNull(convert("<html>502</html>"));
        assertNull(convert(null));
    }

    private static String convert(final String reply) {
        // The fetcher returns the fixed reply as given, so the converter is tested without any
        // network.
        return new ServerJsonConverter(new DataFetcher<String>() {
            @Override
            public String fetch() {
                return reply;
            }
        }).fetch();
    }
}
