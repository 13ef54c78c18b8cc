/*
 * Exercises the verification-code endpoints end to end. Each test asks the server to issue a code,
 * then reads that code back over HTTP from the push service at the configured address. It then
 * submits the code, or a deliberately different one, to the matching verify endpoint. The tests
 * assert that a verified e-mail code lets /user/update_password succeed, and that a refused SMS
 * code leaves it failing with code "0".
 */
package com.tormeria.aggregation.payment.server;

import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** J2: verification codes through the push service (its stand-in in stubs/gateway). */
class PushInfoApiTest extends ApiTestBase {

    @Value("${byh.call.address}")
    private String pushAddress;

    /** The code the push service issued to the target: no SMS or e-mail leaves this machine. */
    private String issuedCode(String target) throws Exception {
        // The target goes into the query string without URL encoding, so e-mail addresses and
        // image ids are sent exactly as given.
        HttpRequest request = HttpRequest.newBuilder(URI.create(pushAddress + "/push/last-code?target=" + target)).build();
        // trim() drops any surrounding whitespace or newline in the body, so the code compares
        // exactly with what verify expects.
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body().trim();
    }

    private String register(String userName, String mobile) throws Exception {
        // Registration must answer code "1". The user name is returned so callers can use it as
        // the e-mail address for the later push and login calls.
        assertEquals("1", postJson("/user/register", Map.of("username", userName, "mobile", mobile, "password", "old-pass",
                "name", "user " + userName, "companyName", "company " + userName)).getString("code"));
        return userName;
    }

    @Test
    void emailCodeVerifiedUnlocksPasswordUpdate() throws Exception {
        // The mobile is "137" plus the first 8 digits of nanoTime, always 11 digits; for example,
        // nanoTime 123456789012345 gives "13712345678".
        String email = register("u" + unique() + "@example.com", "137" + String.valueOf(System.nanoTime()).substring(0, 8));
        // The authKey in data ties the later verify call to this particular push.
        String authKey = postJson("/email_push", Map.of("account", email)).getString("data");

        JSONObject verify = postJson("/email_verify", Map.of("mailAddress", email, "authKey", authKey,
                "authCode", issuedCode(email)));
        assertEquals("success", verify.getString("data"));

        // The password change carries no code of its own, so its success rests on the verification
        // made just above.
        assertEquals("1", postJson("/user/update_password", Map.of("userName", email, "passWord", "new-pass")).getString("code"));
        assertEquals("1", postJson("/user/login", Map.of("userName", email, "passWord", "new-pass")).getString("code"));
    }

    @Test
    void wrongSmsCodeIsRefusedAndSetsNoFlag() throws Exception {
        String phone = "139" + String.valueOf(System.nanoTime()).substring(0, 8);
        register("u" + unique() + "@example.com", phone);
        String authKey = postJson("/alisms_push", Map.of("account", phone)).getString("data");
        // Picks a code certain to differ from the issued one: "111111" if the issued code is
        // "000000", otherwise "000000".
        String wrong = issuedCode(phone).equals("000000") ? "111111" : "000000";

        assertEquals("failure", postJson("/alisms_verify", Map.of("phoneNum", phone, "authKey", authKey,
                "authCode", wrong)).getString("data"));
        // Code "0" shows the refused code set no verified state for this phone, so the password
        // change is refused.
        assertEquals("0", postJson("/user/update_password", Map.of("userName", phone, "passWord", "x")).getString("code"));
    }

    @Test
    void imageCodeIsIssuedAndVerified() throws Exception {
        JSONObject image = postJson("/get_image", Map.of("type", "login")).getJSONObject("data");
        String imageId = image.getString("id");
        JSONObject answer = new JSONObject();
        answer.put("id", imageId);
        answer.put("type", "login");
        // Image codes are looked up by the image id rather than by a phone or address.
        answer.put("imageData", issuedCode(imageId));
        assertEquals("success", postJson("/image_verify", answer).getString("data"));
    }
}
