/*
 * Runs SubscriptionActivity's HTTP helpers against a local server whose handler echoes back the
 * method, path, User-Agent and body, so each expected string shows exactly what was sent.
 * Asynchronous calls report through ShadowSubscriptionActivity. The tests therefore wait on
 * awaitCall for the named result and reset the log before the next request. A fresh server on a
 * free port is started before each test and stopped after it.
 */
package com.dradania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HttpTest
{
    private HttpServer server;
    private String base;
    private SubscriptionActivity activity;

    /** Answers 200 with what it received, or 500 for /fail. */
    private static void answer(HttpExchange exchange) throws java.io.IOException
    {
        // Reads the whole request body first. The reply is one line of method, path, User-Agent
        // and body separated by spaces, for example POST /net App/1.0 q=1.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                + exchange.getRequestHeaders().getFirst("User-Agent") + " " + body).getBytes(StandardCharsets.UTF_8);
        // The status depends on the path alone, so /fail gets a 500 carrying the same echoed body.
        // Passing the reply length fixes the response's content length.
        exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    @Before
    public void setUp() throws Exception
    {
        ShadowSubscriptionActivity.reset();
        // Port 0 lets the system pick a free port, which is read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A single context at the root catches every path that has not been given its own context
        // later.
        server.createContext("/", HttpTest::answer);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        activity = Robolectric.buildActivity(SubscriptionActivity.class).create().start().resume().get();
    }

    @After
    public void tearDown()
    {
        server.stop(0);
    }

    @Test
    public void netServicePostHandsBodyToCoreAndNullOnError() throws Exception
    {
        activity.postClassPadNetAsync(base + "/net", "App/1.0", "q=1");
        assertEquals("onClassPadNetResult(POST /net App/1.0 q=1)", ShadowSubscriptionActivity.awaitCall("onClassPadNetResult"));
        ShadowSubscriptionActivity.reset();
        // A 500 reaches the core as null rather than as the echoed body, and the synchronous post
        // still reports through the same callback.
        activity.postClassPadNetSync(base + "/fail", "App/1.0", "q=2");
        assertEquals("onClassPadNetResult(null)", ShadowSubscriptionActivity.awaitCall("onClassPadNetResult"));
    }

    @Test
    public void tokenRequestsPostAndReturnBody() throws Exception
    {
        // postRefreshToken returns the body directly instead of through a callback.
        assertEquals("POST /token App/1.0 grant_type=refresh_token", activity.postRefreshToken(base + "/token", "App/1.0", "grant_type=refresh_token"));
        activity.postTokenAsync(base + "/token", "App/1.0", "code=abc");
        assertEquals("onTokenResult(POST /token App/1.0 code=abc)", ShadowSubscriptionActivity.awaitCall("onTokenResult"));
        ShadowSubscriptionActivity.reset();
        // Delete-token requests report through onTokenResult, as the token posts do.
        activity.postDeleteTokenAsync(base + "/revoke", "App/1.0", "token=t");
        assertEquals("onTokenResult(POST /revoke App/1.0 token=t)", ShadowSubscriptionActivity.awaitCall("onTokenResult"));
    }

    @Test
    public void sessionDeleteHandsBodyToCoreEvenWithoutOne() throws Exception
    {
        activity.deleteSessionAsync(base + "/session/42");
        // Only the prefix is checked, because the test does not set the User-Agent that the delete
        // sends.
        assertTrue(ShadowSubscriptionActivity.awaitCall("onSessionResult").startsWith("onSessionResult(DELETE /session/42 "));
        ShadowSubscriptionActivity.reset();
        // This more specific context answers 204 with no body (length -1), so the core receives an
        // empty string rather than null.
        server.createContext("/session/none", exchange -> { exchange.sendResponseHeaders(204, -1); exchange.close(); });
        activity.deleteSessionAsync(base + "/session/none");
        assertEquals("onSessionResult()", ShadowSubscriptionActivity.awaitCall("onSessionResult"));
    }
}
