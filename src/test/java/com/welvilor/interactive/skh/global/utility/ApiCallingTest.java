/*
 * Runs ApiCalling.apiCall against an HttpServer on the loopback interface and checks both the
 * request it sends and which callback receives the reply. The server's one handler stores the
 * Authorization header and the decoded form fields of each request in volatile fields, because it
 * runs on a server thread while assertions run on the test thread. A query containing fail gets a
 * 401 reply, and any other gets BODY with status 200. waitFor pumps the main looper until the
 * Recorder has heard either callback.
 */
package com.welvilor.interactive.skh.global.utility;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ApiCalling against a small local endpoint: what goes over the wire and which callback hears
 * the answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiCallingTest {

    /**
     * The body a successful call must pass to onSuccess unchanged.
     */
    private static final String BODY = "{\"errorType\":\"success\",\"msg\":\"done\"}";

    private HttpServer server;
    private String baseUrl;
    private volatile Map<String, String> receivedForm;
    private volatile String receivedToken;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, so repeated runs do not clash; the port
        // actually used is read back for baseUrl.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                receivedToken = exchange.getRequestHeaders().getFirst("Authorization");
                receivedForm = parseForm(readAll(exchange.getRequestBody()));
                // getQuery returns null for a URL without a query, so every request to this
                // handler has to carry one.
                boolean fail = exchange.getRequestURI().getQuery().contains("fail");
                byte[] answer = (fail ? "{\"errorType\":\"Danger\"}" : BODY).getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                // The length is the byte count of the encoded answer, which is what
                // sendResponseHeaders expects.
                exchange.sendResponseHeaders(fail ? 401 : 200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
        // Ends in /api/ so a query can be appended directly, giving for example /api/?method=fail.
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void sendsFormFieldsWithoutNullsAndTokenHeader_andDeliversTheBodyToOnSuccess() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("userId", "7");
        // The server decodes the form once, so getting hi%20there back shows the value went over
        // the wire exactly as given.
        params.put("comment", "hi%20there");
        // A null value has to be left out of the form entirely rather than sent empty.
        params.put("eventId", null);
        Recorder recorder = new Recorder();

        ApiCalling.apiCall(RuntimeEnvironment.getApplication(), baseUrl + "?method=insertComment",
                Request.Method.POST, "token-7", params, recorder);
        waitFor(recorder);

        // The token arrives with a Bearer prefix.
        assertEquals("Bearer token-7", receivedToken);
        assertEquals("7", receivedForm.get("userId"));
        assertEquals("hi%20there", receivedForm.get("comment"));
        assertFalse(receivedForm.containsKey("eventId"));
        assertEquals(200, recorder.statusCode);
        assertEquals(BODY, recorder.response);
        assertNull(recorder.error);
    }

    @Test
    public void anHttpErrorStatusReachesOnErrorWithThatStatus() throws Exception {
        Recorder recorder = new Recorder();

        ApiCalling.apiCall(RuntimeEnvironment.getApplication(), baseUrl + "?method=fail",
                Request.Method.POST, null, new HashMap<String, String>(), recorder);
        waitFor(recorder);

        assertNull(receivedToken);
        assertEquals(401, recorder.statusCode);
        // onError gets the status both as its argument and inside the error's network response.
        assertEquals(401, recorder.error.networkResponse.statusCode);
        assertNull(recorder.response);
    }

    /**
     * Volley delivers on the main looper, which Robolectric runs only when idled.
     */
    private static void waitFor(Recorder recorder) throws InterruptedException {
        // At most 250 rounds of 20 ms, about five seconds, before the test fails.
        for (int i = 0; i < 250 && !recorder.done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives the network thread time to finish between looper passes.
            Thread.sleep(20);
        }
        assertTrue("no callback", recorder.done);
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        return bytes.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            // An empty body, or a trailing separator, gives empty pieces, which are skipped.
            if (pair.isEmpty()) {
                continue;
            }
            // Splits at the first '=', so userId=7 gives the key userId and the value 7, each
            // URL-decoded.
            int eq = pair.indexOf('=');
            form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                    URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static class Recorder implements ApiCalling.VolleyNetworkCallback {
        /**
         * Volatile so waitFor sees it as soon as a callback sets it; the other fields are read
         * only after done is true.
         */
        volatile boolean done;
        int statusCode;
        String response;
        VolleyError error;

        @Override
        public void onSuccess(int statusCode, String response, String url) {
            this.statusCode = statusCode;
            this.response = response;
            // done is set last, so statusCode and response are already in place when waitFor
            // stops.
            done = true;
        }

        @Override
        public void onError(int statusCode, VolleyError error) {
            this.statusCode = statusCode;
            this.error = error;
            done = true;
        }
    }
}
