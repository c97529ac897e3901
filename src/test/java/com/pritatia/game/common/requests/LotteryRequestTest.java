/*
 * Exercises LotteryRequest end to end against a loopback HttpServer that is started before each
 * test. setUp points the app config's URL base at the server's port. The handler records the
 * method, URI and body into got and the request headers into heads, then replies with whatever
 * status, body and extra header the test has set. Requests go through the Req subclass, whose
 * observer collects responses, and ask blocks until one arrives. tearDown stops the server and
 * puts the saved base back so later tests see the original config.
 */
package com.pritatia.game.common.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.common.lib.R;
import com.common.push.util.Security;
import com.pritatia.game.Game;
import com.pritatia.game.common.context.AppContext;
import com.pritatia.game.common.document.LTRepository;
import com.pritatia.game.common.network.HttpEngine;
import com.pritatia.game.common.network.LotteryHttpRequest;
import com.pritatia.game.common.network.NetworkTimeoutException;
import com.pritatia.game.common.parsers.LotteryResponseParser;
import com.pritatia.game.common.responses.LotteryResponse;
import com.pritatia.game.common.types.Constants;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class LotteryRequestTest {
    private HttpServer server;
    /**
     * These fields are volatile because the handler reads and writes them on pool threads while
     * the test thread sets them. A status of 200 with a plain XML body is the default reply.
     */
    private volatile int status = 200;
    private volatile byte[] reply = "<lottery><result>100</result></lottery>".getBytes();
    /**
     * One name/value pair added to the reply headers; null means no extra header.
     */
    private volatile String[] header;
    private volatile String got;
    private volatile Headers heads;
    private String oldBase;

    @Before
    public void setUp() throws Exception {
        Game.start();
        // Port 0 lets the OS pick a free port, which is read back through getAddress for the URL
        // base and for direct URLs.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool gives each exchange its own thread, so one slow reply does not hold up the
        // others.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            got = ex.getRequestMethod() + " " + ex.getRequestURI() + " "
                    + new String(ex.getRequestBody().readAllBytes(), "UTF-8");
            heads = ex.getRequestHeaders();
            // A path or body containing "slow" delays the reply by 1.5 s. That is longer than the
            // 300 ms timeout used in engineTurnsAReadTimeoutIntoNetworkTimeout.
            if (got.contains("slow")) {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                }
            }
            if (header != null) {
                ex.getResponseHeaders().set(header[0], header[1]);
            }
            // The length is the exact byte count of reply, so a gzip body is sent with its
            // compressed length.
            ex.sendResponseHeaders(status, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        // Saved so tearDown can restore it.
        oldBase = AppContext.getInstance().getAppConfig().getURLBase();
        // Only host and port are given; the expected request line in the first test shows the
        // request appends the path and query itself.
        AppContext.getInstance().getAppConfig().setURLBase("127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        server.stop(0);
        AppContext.getInstance().getAppConfig().setURLBase(oldBase);
    }

    @Test
    public void requestPostsItsParamsAndReadsTheXmlAnswer() throws Exception {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        // The reply is gzip-compressed and labelled Content-Encoding gzip, so reading result 100
        // and "ok" shows the client decompresses before parsing.
        try (GZIPOutputStream zip = new GZIPOutputStream(zipped)) {
            zip.write("<lottery>\n  <result>100</result>\n  <resultDesc>ok</resultDesc>\n</lottery>".getBytes());
        }
        reply = zipped.toByteArray();
        header = new String[] {"Content-Encoding", "gzip"};

        LotteryResponse answer = ask(new Req("lottery.html", "a", "1"));

        assertEquals(100, answer.getResult());
        assertEquals("ok", answer.getResultDesc());
        // got joins method, URI and body with single spaces. The URI therefore carries mobileType,
        // ver and channel plus a trailing &, and the posted body is a=1.
        assertEquals("POST /lottery.html?mobileType=android&ver=" + LTRepository.getVersion()
                + "&channel=" + LTRepository.getChannel() + "& a=1", got);
        assertEquals(LTRepository.getUserAgent(), heads.getFirst("User-Agent"));
        assertEquals("gzip", heads.getFirst("Accept-Encoding"));
    }

    @Test
    public void secureRequestSendsItsParamsDesedeEncryptedUnderItsStamp() throws Exception {
        Req request = new Req("pay.html", "a", "1");
        request.isSecure = true;
        ask(request);

        Map<String, String> form = new HashMap<String, String>();
        // Element 2 of got is the body, provided it holds no spaces. It is split into key=value
        // pairs, and each value is URL-decoded.
        for (String pair : got.split(" ")[2].split("&")) {
            form.put(pair.split("=")[0], URLDecoder.decode(pair.split("=")[1], "UTF-8"));
        }
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(
                Security.genCroptyKey(Constants.ecodeStr, form.get("stamp")), "DESede"));
        // The MIME decoder tolerates line breaks inside the base64 data.
        byte[] data = Base64.getMimeDecoder().decode(form.get("data"));
        assertEquals("a=1", new String(cipher.doFinal(data), "UTF-8"));
    }

    @Test
    public void redirectAndFailuresBecomeResultCodes() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The 302 is not followed; its status comes back as the response's result.
        status = 302;
        header = new String[] {"Location", "/elsewhere.html"};
        assertEquals(302, ask(new Req("a.html")).getResult());
        // Each redirect gives its connection back, so one engine keeps serving.
        HttpEngine engine = HttpEngine.create();
        LotteryHttpRequest moved = new LotteryHttpRequest();
        moved.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/a.html");
        // The loop runs off the test thread under a 10 second limit. If executeHttpRequest
        // blocked, get would time out and fail the test rather than hang it.
        assertTrue(Executors.newSingleThreadExecutor().submit(() -> {
            for (int i = 0; i < 3; i++) {
                engine.executeHttpRequest(moved).close();
            }
            return true;
        }).get(10, TimeUnit.SECONDS));

        status = 500;
        LotteryResponse answer = ask(new Req("a.html"));
        // A 500 status becomes -1002 with the server-error hint.
        assertEquals(-1002, answer.getResult());
        assertEquals(app.getString(R.string.server_error_hint), answer.getResultDesc());

        status = 200;
        Req unreadable = new Req("a.html");
        // giveUp makes the parser return null, so a 200 reply that cannot be parsed also gives
        // -1002, but with the unknown-error text.
        unreadable.giveUp = true;
        answer = ask(unreadable);
        assertEquals(-1002, answer.getResult());
        assertEquals(app.getString(R.string.unkown_error), answer.getResultDesc());

        // With the server stopped the connection fails, which gives -1000 and the network-error
        // hint.
        server.stop(0);
        answer = ask(new Req("a.html"));
        assertEquals(-1000, answer.getResult());
        assertEquals(app.getString(R.string.network_error_hint), answer.getResultDesc());
    }

    @Test
    public void singleTaskRequestIsDroppedWhileOneIsPending() throws Exception {
        Req first = new Req("once.html");
        Req second = new Req("once.html");
        first.singleTask = second.singleTask = true;
        // Both requests are sent before either answers. The second single-task request is refused
        // at once with -1003 while the first is still pending.
        first.send();
        second.send();

        assertEquals(-1003, second.answer().getResult());
        assertEquals(100, first.answer().getResult());
        // After the first request has answered, a new single-task request goes through, so the
        // pending mark is cleared on completion.
        Req third = new Req("once.html");
        third.singleTask = true;
        assertEquals(100, ask(third).getResult());
    }

    @Test
    public void engineTurnsAReadTimeoutIntoNetworkTimeout() {
        HttpEngine engine = HttpEngine.create();
        // 300 ms is set against the handler's 1.5 s sleep on "/slow".
        engine.setTimoutMs(300);
        LotteryHttpRequest request = new LotteryHttpRequest();
        request.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/slow");

        assertThrows(NetworkTimeoutException.class, () -> engine.executeHttpRequest(request));
    }

    /**
     * Sends the request, then blocks until its observer has received a response.
     */
    private static LotteryResponse ask(Req request) throws Exception {
        request.send();
        return request.answer();
    }

    /** A caller's request: a path and its params, answered through its observer. */
    private static class Req extends LotteryRequest {
        /**
         * Every response the observer receives is collected here; answer returns only the first.
         */
        final List<LotteryResponse> answers = new ArrayList<LotteryResponse>();
        boolean giveUp;

        /**
         * params is read as key, value pairs; an odd count makes params[i + 1] throw on the last
         * key.
         */
        Req(String path, String... params) {
            this.path = path;
            for (int i = 0; i < params.length; i += 2) {
                values.put(params[i], params[i + 1]);
            }
            setObserver(answers::add);
        }

        @Override
        protected LotteryResponseParser createParser() {
            return new LotteryResponseParser() {
                @Override
                public LotteryResponse createResponse() {
                    return new LotteryResponse();
                }

                @Override
                public LotteryResponse parse(InputStream in) {
                    // With giveUp set, null stands in the place of a parsed response.
                    return giveUp ? null : super.parse(in);
                }
            };
        }

        LotteryResponse answer() throws Exception {
            // Game.await blocks until the condition holds.
            Game.await(() -> !answers.isEmpty());
            return answers.get(0);
        }
    }
}
