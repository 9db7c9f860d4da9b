/*
 * Sends JSON requests over HTTP and returns the reply, mostly parsed with json-simple into a
 * JSONObject, JSONArray or simple value. Each call builds its own client, so no connection state
 * is shared between calls. The post, patch and delete methods come in pairs, where the short form
 * passes a null custom id and an empty API key, so neither optional header is added. The get
 * methods hand back the unread response entity. The Unirest and SSL variants catch failures and
 * return null.
 */
package com.elnetia.util;

import com.google.gson.Gson;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContexts;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HTTPUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(HTTPUtil.class.getName());

    public static Object postRequest(String url, Object object) throws Exception {
        return postRequest(url, object, true, null, "");
    }

    /**
     * Gson serializes the object when the flag is set; otherwise the object's toString must
     * already be JSON text. apiKey must be non-null, since equals is called on it, while customId
     * may be null or empty to leave its header out.
     */
    public static Object postRequest(String url, Object object, boolean shouldConvertUsingGson, String customId, String apiKey) throws Exception {
        HttpClient httpClient = HttpClientBuilder.create().build();
        HttpPost request = new HttpPost("" + url);

        StringEntity params;
        if (shouldConvertUsingGson) {
            Gson gson = new Gson();
            String json = gson.toJson(object);
            params = new StringEntity(json, StandardCharsets.UTF_8);
        } else {
            params = new StringEntity(object.toString(), StandardCharsets.UTF_8);
        }
        request.addHeader("content-type", "application/json");

        if (customId != null && !customId.equalsIgnoreCase("")) {
            request.addHeader("X-Consumer-Custom-ID", customId);
        }

        if (!apiKey.equals("")) {
            request.addHeader("apikey", apiKey);
        }

        request.setEntity(params);
        HttpResponse response = httpClient.execute(request);

        // The body is decoded as UTF-8, the encoding of JSON text.
        BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), StandardCharsets.UTF_8));
        // Lines are joined without their line breaks, which JSON parsing does not need. An error
        // response's body is parsed the same way as a success body, and text that is not JSON
        // makes parse throw a ParseException.
        StringBuffer content = new StringBuffer();
        String line = "";
        while ((line = rd.readLine()) != null) {
            content.append(line);
        }
        return new JSONParser().parse(content.toString());
    }

    public static Object patchRequest(String url, Object object) throws Exception {
        return patchRequest(url, object, true, null, "");
    }

    /**
     * Follows the same steps as postRequest but uses the PATCH method, so the same rules hold for
     * the flag, customId and apiKey.
     */
    public static Object patchRequest(String url, Object object, boolean shouldConvertUsingGson, String customId, String apiKey) throws Exception {
        HttpClient httpClient = HttpClientBuilder.create().build();
        HttpPatch request = new HttpPatch("" + url);

        StringEntity params;
        if (shouldConvertUsingGson) {
            Gson gson = new Gson();
            String json = gson.toJson(object);
            params = new StringEntity(json, StandardCharsets.UTF_8);
        } else {
            params = new StringEntity(object.toString(), StandardCharsets.UTF_8);
        }
        request.addHeader("content-type", "application/json");

        if (customId != null && !customId.equalsIgnoreCase("")) {
            request.addHeader("X-Consumer-Custom-ID", customId);
        }

        if (!apiKey.equals("")) {
            request.addHeader("apikey", apiKey);
        }

        request.setEntity(params);
        HttpResponse response = httpClient.execute(request);

        BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), StandardCharsets.UTF_8));
        StringBuffer content = new StringBuffer();
        String line = "";
        while ((line = rd.readLine()) != null) {
            content.append(line);
        }
        return new JSONParser().parse(content.toString());
    }

    public static Object deleteRequest(String url) throws Exception {
        return deleteRequest(url, null, "");
    }

    /**
     * Sends no body, yet still marks the request as JSON and parses the reply like the other
     * methods. apiKey must be non-null.
     */
    public static Object deleteRequest(String url, String customId, String apiKey) throws Exception {
        HttpClient httpClient = HttpClientBuilder.create().build();
        HttpDelete request = new HttpDelete("" + url);
        request.addHeader("content-type", "application/json");

        if (customId != null && !customId.equalsIgnoreCase("")) {
            request.addHeader("X-Consumer-Custom-ID", customId);
        }

        if (!apiKey.equals("")) {
            request.addHeader("apikey", apiKey);
        }

        HttpResponse response = httpClient.execute(request);

        BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), StandardCharsets.UTF_8));
        StringBuffer content = new StringBuffer();
        String line = "";
        while ((line = rd.readLine()) != null) {
            content.append(line);
        }
        return new JSONParser().parse(content.toString());
    }

    public static Object getRequest(String url, Map<String, String> param) throws Exception {
        HttpClient httpClient = HttpClientBuilder.create().build();
        // Builds the query string by plain concatenation in the map's iteration order, so keys and
        // values must already be URL-encoded. Example: url "u" with {a=1, b=2} gives "u?a=1&b=2".
        // A null or empty map leaves the url unchanged.
        if (param != null && param.size() > 0) {
            url = url + "?";
            Iterator<Map.Entry<String, String>> it = param.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> pair = it.next();
                url = url + pair.getKey() + "=" + pair.getValue();
                if (it.hasNext()) {
                    url = url + "&";
                }
            }
        }

        HttpGet request = new HttpGet(url);

        HttpResponse response = httpClient.execute(request);
        // Returns the raw HttpEntity unread, so the caller must consume its stream and decode it.
        return response.getEntity();
    }

    /**
     * Behaves like the map form with no parameters and also returns the entity unread.
     */
    public static Object getRequest(String url) throws Exception {
        HttpClient httpClient = HttpClientBuilder.create().build();
        HttpGet request = new HttpGet("" + url);
        HttpResponse response = httpClient.execute(request);
        return response.getEntity();
    }

    /**
     * The API key goes in the x-Gateway-APIKey header, and a Bearer Authorization header is added
     * only when token is not empty. Any exception, including a network failure, is printed and
     * turned into null, so the declared UnirestException never escapes.
     */
    public static String postRequestUnirest(String url, String token, String param, String apiKey) throws UnirestException {
        try {
            com.mashape.unirest.http.HttpResponse<String> response = Unirest.post(url)
                    .header("x-Gateway-APIKey", apiKey)
                    .header("Content-Type", "application/json")
                    .headers("".equals(token) ? null : Collections.singletonMap("Authorization", "Bearer " + token))
                    .body(param).asString();
            return response.getBody();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends the request without the apikey header.
     */
    public static Object postHttpWithSSL(String url, Object req) {
        return postHttpWithSSL(url, req, "");
    }

    /**
     * Any failure returns null. The body is sent and the response decoded as UTF-8.
     */
    public static Object postHttpWithSSL(String url, Object req, String apiKey) {
        try {
            HttpPost request = new HttpPost(url);
            StringEntity params = new StringEntity(new Gson().toJson(req), StandardCharsets.UTF_8);
            request.addHeader("content-type", "application/json");
            if (!apiKey.equals("")) {
                request.addHeader("apikey", apiKey);
            }
            request.setEntity(params);

            SSLContext sslContext = SSLContexts.createDefault();

            // Each limit is 30000 ms, or 30 seconds: for connecting, for waiting on a pooled
            // connection, and for waiting between data packets on the socket.
            RequestConfig.Builder requestBuilder = RequestConfig.custom();
            requestBuilder = requestBuilder.setConnectTimeout(30000);
            requestBuilder = requestBuilder.setConnectionRequestTimeout(30000);
            requestBuilder = requestBuilder.setSocketTimeout(30000);
            SSLConnectionSocketFactory sslConSocFactory = new SSLConnectionSocketFactory(sslContext);
            HttpClientBuilder httpClientBuilder = HttpClients.custom();
            httpClientBuilder.setDefaultRequestConfig(requestBuilder.build());
            HttpClient client = httpClientBuilder.setSSLSocketFactory(sslConSocFactory).build();

            HttpResponse response = client.execute(request);

            return new JSONParser().parse(IOUtils.toString(response.getEntity().getContent(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
