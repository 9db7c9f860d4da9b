import com.elnetia.util.ConsumerData;
import com.elnetia.util.HTTPUtil;
import com.mashape.unirest.http.Unirest;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.simple.JSONObject;

/**
 * The library as a caller uses it, against the stand-in server (stubs/EchoServer.java) at the base
 * URL given as the argument: java -cp target/classes:$(cat target/classpath.txt) example/Example.java URL
 */
public class Example {

    public static void main(String[] args) throws Exception {
        String base = args[0];
        ConsumerData user = ConsumerData.valueOf("{\"userId\":\"u-1\",\"username\":\"ana\",\"userFullname\":\"Ana Lima\","
                + "\"userEmail\":\"ana@example.com\",\"companyId\":7,\"createdAt\":\"2026-12-16\"}");
        System.out.println("user: " + user + ", valid: " + user.isValid());

        JSONObject echo = (JSONObject) HTTPUtil.postRequest(base + "/users", user);
        System.out.println("postRequest: " + echo);
        System.out.println("echoed user equals it: " + user.equals(ConsumerData.valueOf((String) echo.get("body"))));

        System.out.println("postRequest with id and apikey: " + HTTPUtil.postRequest(base + "/users", user, false, "c-42", "key-1"));
        System.out.println("patchRequest: " + HTTPUtil.patchRequest(base + "/users/u-1", Map.of("username", "ana.lima")));
        System.out.println("deleteRequest: " + HTTPUtil.deleteRequest(base + "/users/u-1", "c-42", "key-1"));

        Map<String, String> query = new LinkedHashMap<>();
        query.put("page", "1");
        query.put("size", "10");
        HttpEntity entity = (HttpEntity) HTTPUtil.getRequest(base + "/users", query);
        System.out.println("getRequest: " + EntityUtils.toString(entity));

        System.out.println("postRequestUnirest: " + HTTPUtil.postRequestUnirest(base + "/gateway", "tok-1", "{\"z\":3}", "gw-key"));
        System.out.println("postHttpWithSSL: " + HTTPUtil.postHttpWithSSL(base + "/secure", user, "key-1"));
        Unirest.shutdown();
    }

}
