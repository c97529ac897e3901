/*
 * Checks the query string, body and headers GameHttpRequest sends, using a local HttpServer that
 * records each request as "METHOD URI BODY" together with its headers and answers 200 "ok". Every
 * request adds ver, channel, subMobileType=1 and, when known, deviceId to the query; a request
 * built from a path alone uses the host and domain set by the bridge's start call. Both tests put
 * back the shared config, host or device info they change.
 */
package com.pritatia.game.common.network;

import static org.junit.Assert.assertEquals;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pritatia.game.Game;
import com.pritatia.game.common.context.AppConfig;
import com.pritatia.game.common.context.AppContext;
import com.pritatia.game.common.context.DeviceInfo;
import com.pritatia.game.common.document.LTRepository;
import com.pritatia.game.util.AppBridge;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import cz.msebera.android.httpclient.Header;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class GameHttpClientTest {
    private HttpServer server;
    /**
     * Written on the server's thread and read by the test thread, hence volatile.
     */
    private volatile String got;
    private volatile Headers heads;
    private String base;

    @Before
    public void setUp() throws Exception {
        Game.start();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            got = ex.getRequestMethod() + " " + ex.getRequestURI() + " "
                    + new String(ex.getRequestBody().readAllBytes(), "UTF-8");
            heads = ex.getRequestHeaders();
            // The declared length, 2, matches the two bytes of "ok".
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("ok".getBytes());
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void getCarriesTheDefaultParamsUserAgentAndHost() throws Exception {
        AppConfig config = AppConfig.getInstance();
        String host = LTRepository.getHost();
        String oldBase = config.getURLBase();
        String oldDomain = config.getUrlDomain();
        try {
            // The start call sets the host to the local server and the domain to "game.test",
            // which the request sends as its Host header.
            AppBridge.start(Game.call("onStart", "host", base, "domain", "game.test"));
            send(handler -> new GameHttpRequest("client/info.html").request(handler));

            // The query opens with "?&" and ends with "&"; the space after it is followed by the
            // empty GET body.
            assertEquals("GET /client/info.html?&ver=" + LTRepository.getVersion() + "&channel="
                    + LTRepository.getChannel() + "&subMobileType=1&deviceId="
                    + AppContext.getInstance().getDeviceInfo().getDeviceId() + "& ", got);
            assertEquals(LTRepository.getUserAgent(), heads.getFirst("User-Agent"));
            assertEquals("game.test", heads.getFirst("Host"));
        } finally {
            LTRepository.setHost(host);
            config.setURLBase(oldBase);
            config.setUrlDomain(oldDomain);
        }
    }

    @Test
    public void postJoinsAnExistingQueryAndLeavesOutAMissingDeviceId() throws Exception {
        DeviceInfo device = AppContext.getInstance().getDeviceInfo();
        // A fresh DeviceInfo has no device id, so deviceId is left out of the query.
        AppContext.getInstance().setDeviceInfo(new DeviceInfo());
        try {
            send(handler -> new GameHttpRequest(base, "client/post.html?x=1")
                    .requestByPost(new RequestParams("a", "1"), handler));

            // The added parameters follow the existing "x=1" after "&&", and the form body "a=1"
            // comes after the space.
            assertEquals("POST /client/post.html?x=1&&ver=" + LTRepository.getVersion() + "&channel="
                    + LTRepository.getChannel() + "&subMobileType=1& a=1", got);
        } finally {
            AppContext.getInstance().setDeviceInfo(device);
        }
    }

    private static void send(Consumer<AsyncHttpResponseHandler> request) throws Exception {
        // A one-element array so the anonymous handler can write the result: 0 means no answer
        // yet, -1 means failure.
        final int[] code = {0};
        request.accept(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, byte[] body) {
                code[0] = status;
            }

            @Override
            public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {
                code[0] = -1;
            }
        });
        // The handler is called on the main thread, so the looper must run until a code arrives;
        // 20 seconds at most.
        Game.await(() -> code[0] != 0);
        assertEquals(200, code[0]);
    }
}
