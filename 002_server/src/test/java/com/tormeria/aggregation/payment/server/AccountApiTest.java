/*
 * Drives the account and company endpoints through the HTTP helpers of ApiTestBase and asserts on
 * the JSON answers, where code is the string "1" on success and "0" on refusal. Each test
 * registers its own user with a fresh e-mail and a random mobile, so no account is shared between
 * tests. The verification flag a password change needs is written straight into Redis through
 * RedisTemplateService.
 */
package com.tormeria.aggregation.payment.server;

import com.alibaba.fastjson.JSONObject;
import com.tormeria.aggregation.payment.server.manage.PushInfoManage;
import com.tormeria.aggregation.payment.server.service.RedisTemplateService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

/** J1: user account (register, login, password update, user check); J3: company profile. */
class AccountApiTest extends ApiTestBase {

    /**
     * Used only to write the password-change verification flag under the user's e-mail.
     */
    @Autowired
    private RedisTemplateService redisTemplateService;

    /**
     * Set by register and read by the rest of the same test; each register call overwrites both.
     */
    private String email;
    private String mobile;

    /**
     * The mobile is "13" plus nine zero-padded digits, always 11 digits long; for example, a
     * random 1234 gives "13000001234".
     */
    private JSONObject register(String password) throws Exception {
        email = "u" + unique() + "@test.com";
        mobile = "13" + String.format("%09d", ThreadLocalRandom.current().nextInt(1_000_000_000));
        return postJson("/user/register", Map.of("username", email, "password", password, "mobile", mobile,
                "name", "Tester", "companyName", "Company " + email));
    }

    /**
     * The endpoint takes either the e-mail or the mobile as userName, as the tests log in with
     * both.
     */
    private JSONObject login(String userName, String password) throws Exception {
        return postJson("/user/login", Map.of("userName", userName, "passWord", password));
    }

    @Test
    void registeredUserLogsInWithCompanyAndDefaultApplication() throws Exception {
        assertEquals("1", register("secret1").getString("code"));
        // user_verify answers "success" for a name already registered and "failure" for an unused
        // one.
        assertEquals("success", getParams("/user/user_verify", "userName", email).getString("data"));
        assertEquals("failure", getParams("/user/user_verify", "userName", "n" + unique() + "@test.com").getString("data"));

        // Logging in by mobile must return the account that was registered under the e-mail.
        JSONObject data = login(mobile, "secret1").getJSONObject("data");
        assertEquals(email, data.getJSONObject("userInfo").getString("username"));
        // the password is kept only as a hash of it
        assertNotEquals("secret1", data.getJSONObject("userInfo").getString("password"));
        JSONObject company = data.getJSONObject("companyInfo");
        assertEquals("Company " + email, company.getString("companyName"));
        assertEquals(email, company.getString("email"));
        // A user who has just registered shows zero days in diffDay and exactly one application,
        // the default one.
        assertEquals(0, data.getIntValue("diffDay"));
        assertEquals(1, data.getIntValue("applyNumber"));
        JSONObject apps = getParams("/apply/get_apply_list", "companyId", company.getString("id"));
        // The default application's code is "defaultApply" followed by the company id.
        assertEquals("defaultApply" + company.getString("id"), apps.getJSONArray("data").getJSONObject(0).getString("applyCode"));
    }

    @Test
    void passwordIsUpdatedOnlyAfterVerification() throws Exception {
        register("old-pass");
        // Without the verification flag, the update is refused.
        assertEquals("0", postJson("/user/update_password", Map.of("userName", email, "passWord", "new-pass")).getString("code"));

        // the flag a successful SMS or e-mail verification leaves (PushInfoManage.setRedisVerify)
        redisTemplateService.addLock(email, email, PushInfoManage.EXPIRE_DATE);
        assertEquals("1", postJson("/user/update_password", Map.of("userName", email, "passWord", "new-pass")).getString("code"));

        // After the change, the old password no longer works and the new one does.
        assertEquals("0", login(email, "old-pass").getString("code"));
        assertEquals("1", login(email, "new-pass").getString("code"));
        // the flag is used up by the update
        assertEquals("0", postJson("/user/update_password", Map.of("userName", email, "passWord", "x")).getString("code"));
    }

    @Test
    void takenUserNameAndWrongPasswordAreRefused() throws Exception {
        register("secret2");
        // The same e-mail with a different mobile is refused, with the message checked word for
        // word.
        JSONObject again = postJson("/user/register", Map.of("username", email, "password", "other",
                "mobile", "13" + String.format("%09d", ThreadLocalRandom.current().nextInt(1_000_000_000)), "name", "Other"));
        assertEquals("0", again.getString("code"));
        assertEquals("邮箱已被注册!", again.getString("msg"));

        // A wrong password for an existing user gets the same refusal code, with its own message.
        JSONObject wrong = login(email, "wrong");
        assertEquals("0", wrong.getString("code"));
        assertEquals("用户名或密码不正确", wrong.getString("msg"));
    }

    @Test
    void companyProfileIsUpdatedAndRead() throws Exception {
        register("secret3");
        String companyId = login(email, "secret3").getJSONObject("data").getJSONObject("companyInfo").getString("id");

        // Only some profile fields are sent, and the read afterwards checks that companyName,
        // which was not sent, is kept.
        JSONObject update = postJson("/company/update_company", Map.of("id", companyId,
                "registeredAddress", "1 Main Street", "primaryIndustry", "HY01", "scale", "50-100"));
        assertEquals("1", update.getString("code"));

        JSONObject company = getParams("/company/get_company", "id", companyId).getJSONObject("data");
        assertEquals("1 Main Street", company.getString("registeredAddress"));
        assertEquals("HY01", company.getString("primaryIndustry"));
        assertEquals("Company " + email, company.getString("companyName"));
    }
}
