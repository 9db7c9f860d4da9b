package com.elnetia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.EchoServer;

/**
 * Runs each job against the stand-in server, which answers with what it was sent. The build points
 * the JVM's trust store at stubs/localhost.p12 for the HTTPS server.
 */
class HTTPUtilTest {

    private static HttpServer http;
    private static HttpServer https;
    private static String base;

    @BeforeAll
    static void start() throws Exception {
        http = EchoServer.start(0, null);
        https = EchoServer.start(0, "stubs/localhost.p12");
        base = "http://localhost:" + http.getAddress().getPort();
    }

    @AfterAll
    static void stop() {
        http.stop(0);
        https.stop(0);
    }

    /**
     * host:port where nothing listens.
     */
    private static String closedAddress() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "localhost:" + socket.getLocalPort();
        }
    }

    private static Map<?, ?> headers(Map<?, ?> echo) {
        return (Map<?, ?>) echo.get("headers");
    }

    private static Map<?, ?> parse(String text) throws Exception {
        return (Map<?, ?>) new JSONParser().parse(text);
    }

    @Test
    void postRequestSendsGsonJsonWithoutIdOrKey() throws Exception {
        Map<?, ?> echo = (Map<?, ?>) HTTPUtil.postRequest(base + "/users", Map.of("a", "Ωμέγα"));
        assertEquals("POST", echo.get("method"));
        assertEquals("/users", echo.get("path"));
        assertEquals("{\"a\":\"Ωμέγα\"}", echo.get("body"));
        assertEquals("application/json", headers(echo).get("content-type"));
        assertFalse(headers(echo).containsKey("apikey"));
        assertFalse(headers(echo).containsKey("x-consumer-custom-id"));
    }

    @Test
    void postRequestWithoutGsonSendsToStringWithIdAndKey() throws Exception {
        Map<?, ?> echo = (Map<?, ?>) HTTPUtil.postRequest(base, "{\"raw\":\"Ωμέγα\"}", false, "c-1", "k-1");
        assertEquals("{\"raw\":\"Ωμέγα\"}", echo.get("body"));
        assertEquals("c-1", headers(echo).get("x-consumer-custom-id"));
        assertEquals("k-1", headers(echo).get("apikey"));
    }

    @Test
    void patchRequestSendsPatchWithBody() throws Exception {
        Map<?, ?> echo = (Map<?, ?>) HTTPUtil.patchRequest(base + "/users/1", Map.of("a", "Ωμέγα"));
        assertEquals("PATCH", echo.get("method"));
        assertEquals("{\"a\":\"Ωμέγα\"}", echo.get("body"));
    }

    @Test
    void deleteRequestSendsDeleteWithIdAndKey() throws Exception {
        Map<?, ?> echo = (Map<?, ?>) HTTPUtil.deleteRequest(base + "/users/1", "c-1", "k-1");
        assertEquals("DELETE", echo.get("method"));
        assertEquals("/users/1", echo.get("path"));
        assertEquals("c-1", headers(echo).get("x-consumer-custom-id"));
        assertEquals("k-1", headers(echo).get("apikey"));
    }

    @Test
    void getRequestAppendsParametersInTheMapsOrder() throws Exception {
        Map<String, String> param = new LinkedHashMap<>();
        param.put("a", "1");
        param.put("b", "2");
        Map<?, ?> echo = parse(EntityUtils.toString((HttpEntity) HTTPUtil.getRequest(base + "/items", param)));
        assertEquals("GET", echo.get("method"));
        assertEquals("/items?a=1&b=2", echo.get("path"));
        echo = parse(EntityUtils.toString((HttpEntity) HTTPUtil.getRequest(base + "/items", null)));
        assertEquals("/items", echo.get("path"));
    }

    @Test
    void postRequestUnirestSendsGatewayKeyTokenAndBody() throws Exception {
        Map<?, ?> echo = parse(HTTPUtil.postRequestUnirest(base + "/gw", "tok", "{\"z\":3}", "gw-key"));
        assertEquals("POST", echo.get("method"));
        assertEquals("{\"z\":3}", echo.get("body"));
        assertEquals("gw-key", headers(echo).get("x-gateway-apikey"));
        assertEquals("Bearer tok", headers(echo).get("authorization"));
    }

    @Test
    void postRequestUnirestWithAnEmptyTokenSendsNoAuthorization() throws Exception {
        Map<?, ?> echo = parse(HTTPUtil.postRequestUnirest(base + "/gw", "", "{\"z\":3}", "gw-key"));
        assertEquals("{\"z\":3}", echo.get("body"));
        assertFalse(headers(echo).containsKey("authorization"));
    }

    @Test
    void postRequestUnirestGivesNullWhenTheCallFails() throws Exception {
        assertNull(HTTPUtil.postRequestUnirest("http://" + closedAddress(), "tok", "{}", "gw-key"));
    }

    @Test
    void postHttpWithSSLPostsOverTls() {
        String url = "https://localhost:" + https.getAddress().getPort() + "/secure";
        Map<?, ?> echo = (Map<?, ?>) HTTPUtil.postHttpWithSSL(url, Map.of("a", "Ωμέγα"), "k-1");
        assertEquals("{\"a\":\"Ωμέγα\"}", echo.get("body"));
        assertEquals("k-1", headers(echo).get("apikey"));
    }

    @Test
    void postHttpWithSSLGivesNullWhenTheCallFails() throws Exception {
        assertNull(HTTPUtil.postHttpWithSSL("https://" + closedAddress(), Map.of("a", 1)));
    }

}
