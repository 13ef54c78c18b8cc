package com.tormeria.aggregation.payment.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;

import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

/**
 * J22, the WeChat sub-merchant applyment, against the gateway stand-in's WeChat Pay v3 part
 * (stubs/gateway/WxPayV3.java), for a merchant whose v3 keys are made for the run.
 */
class MerchantPurchaseApiTest extends ApiTestBase {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void draftSubmitQueryAndSettlement() throws Exception {
        String mchId = merchant();
        String name = "Shop " + unique();
        String merchantType = "MT" + unique();
        String uuid = save("subject", null, mchId, "subjectDataVO", map("subjectType", "SUBJECT_TYPE_ENTERPRISE",
                "licenseCopyMedia", "media-licence", "licenseNumber", "91330106MA2H000001",
                "businessLicenseInfoMerchantName", name, "businessLicenseInfoLegalPerson", "Zhang San",
                "idDocType", "IDENTIFICATION_TYPE_IDCARD", "idCardInfoIdCardCopyMedia", "media-front",
                "idCardInfoIdCardNationalMedia", "media-back", "idCardName", "Zhang San",
                "idCardNumber", "330106199001011234", "owner", "true"), merchantType);
        save("business", uuid, mchId, "businessDataVO", map("merchantShortname", "Shop", "servicePhone", "057188880000",
                "salesScenesType", "SALES_SCENES_STORE", "bizStoreName", name, "bizAddressCode", "330106",
                "bizStoreAddress", "1 West Lake Road", "storeEntrancePicMedia", "media-door", "indoorPicMedia", "media-indoor"),
                null);
        save("settlementRules", uuid, mchId, "settlementRulesVO", Map.of("settlementId", "716",
                "qualificationType", "Retail", "qualificationsMedia", "media-q1"), null);
        save("settlementBank", uuid, mchId, "settlementBankAccountVO", map("bankAccountType", "BANK_ACCOUNT_TYPE_CORPORATE",
                "accountName", name, "accountBank", "Industrial and Commercial Bank of China", "province", "330100",
                "bankName", "Industrial and Commercial Bank of China Hangzhou Xihu Sub-branch",
                "accountNumber", "6222021234567890123"), null);
        save("superAdministrator", uuid, mchId, "superAdministratorInformationVO", Map.of("contactName", "Li Si",
                "contactIdNumber", "330106199202021234", "mobilePhone", "13800000000", "contactEmail", "li@example.com"), null);

        JSONObject draft = postParams("/merchantPurchase/draft_echo", "uuid", uuid).getJSONObject("data");
        assertEquals(uuid, draft.getJSONObject("subjectDataVO").getString("businessCode"));
        assertEquals(name, draft.getJSONObject("listVO").getString("businessLicenseInfoMerchantName"));
        assertEquals("Li Si", draft.getJSONObject("listVO").getString("contactName"));
        assertEquals("media-q1", draft.getJSONObject("settlementRulesVO").getString("qualificationsMedia"));

        JSONObject submit = postJson("/merchantPurchase/submit_application", Map.of("uuid", uuid, "merchantId", mchId));
        assertEquals("1", submit.getString("code"), submit.toString());
        JSONObject state = getParams("/merchantPurchase/query_application", "merchantId", mchId, "uuid", uuid).getJSONObject("data");
        assertEquals("APPLYMENT_STATE_AUDITING", state.getString("applymentState"), state.toString());
        JSONObject row = postJson("/merchantPurchase/list_query", Map.of("queryInfo", state.getString("applymentId"),
                "pageNum", 1, "pageSize", 10)).getJSONObject("data").getJSONArray("content").getJSONObject(0);
        assertEquals(uuid, row.getString("uuid"));
        assertEquals(1, row.getIntValue("status"));

        // WeChat finishes the review: the next state query writes the state (5) and the sub-merchant id.
        HttpResponse<String> finished = callGateway("POST",
                "/wxpay/v3/test/applyment-state?business_code=" + uuid + "&state=APPLYMENT_STATE_FINISHED");
        assertEquals(200, finished.statusCode(), finished.body());
        state = getParams("/merchantPurchase/query_application", "merchantId", mchId, "uuid", uuid).getJSONObject("data");
        assertEquals("APPLYMENT_STATE_FINISHED", state.getString("applymentState"));
        JSONArray rows = postJson("/merchantPurchase/list_query", Map.of("status", 5, "merchantType", merchantType,
                "pageNum", 1, "pageSize", 10)).getJSONObject("data").getJSONArray("content");
        assertEquals(1, rows.size());
        assertEquals(state.getString("subMchid"), rows.getJSONObject(0).getString("subMchid"));
        JSONArray counts = postParams("/merchantPurchase/status_return").getJSONArray("data");
        assertTrue(counts.stream().map(JSONObject.class::cast)
                .anyMatch(c -> c.getIntValue("status") == 5 && c.getIntValue("count") >= 1), counts.toString());

        Map<String, Object> settlement = new HashMap<>(Map.of("merchantId", mchId, "subjectDataVO", Map.of("businessCode", uuid),
                "accountType", "ACCOUNT_TYPE_BUSINESS", "accountBank", "China Construction Bank",
                "bankName", "China Construction Bank Hangzhou Shangcheng Sub-branch", "accountNumber", "6217001234567890"));
        JSONObject modified = postJson("/merchantPurchase/modify_settlement", settlement);
        assertEquals("1", modified.getString("code"), modified.toString());
        JSONObject account = call(get("/merchantPurchase/query_settlement").contentType(MediaType.APPLICATION_JSON)
                .content(JSON.toJSONString(settlement))).getJSONObject("data");
        assertEquals("China Construction Bank", account.getString("accountBank"));
        assertEquals("621700******7890", account.getString("accountNumber"));

        JSONObject media = postParams("/merchantPurchase/change_media_id", "baseUrl", gatewayUrl + "/wxpay/v3/test/image.png",
                "fileName", "door.png", "merchantId", mchId).getJSONObject("data");
        assertTrue(media.getString("mediaId").startsWith("V3-"), media.toString());
    }

    @Test
    void referenceQueries() throws Exception {
        assertTrue(postParams("/merchantPurchase/query_goods").getJSONArray("data").stream()
                .anyMatch(g -> "Catering".equals(((JSONObject) g).getString("goodsName"))));
        assertTrue(postParams("/merchantPurchase/account_type_query").getJSONArray("data")
                .contains("Industrial and Commercial Bank of China"));
        assertTrue(postParams("/merchantPurchase/other_bank").getJSONArray("data").contains("Bank of Hangzhou"));

        JSONArray rules = postParams("/merchantPurchase/subject_type_query", "subjectType", "SUBJECT_TYPE_ENTERPRISE")
                .getJSONArray("data");
        assertEquals(1, rules.stream().filter(r -> "728".equals(((JSONObject) r).getString("settlementRulesId"))).count());
        // Only a rule's special qualifications are listed: the requirement and its status.
        JSONArray qualifications = postParams("/merchantPurchase/settlement_rules_id_query", "settlementRulesId", "728")
                .getJSONArray("data");
        assertEquals(2, qualifications.size());
        assertEquals("Private school licence", qualifications.getJSONObject(0).getString("qualifications"));
        assertEquals("required", qualifications.getJSONObject(0).getString("qualificationsCopy"));
        assertEquals(0, postParams("/merchantPurchase/settlement_rules_id_query", "settlementRulesId", "716")
                .getJSONArray("data").size());

        // "Hangzhou市" is looked up as Hangzhou, together with the bank.
        assertEquals(List.of("Industrial and Commercial Bank of China Hangzhou Xihu Sub-branch"),
                postParams("/merchantPurchase/province_city_query", "city", "Hangzhou市",
                        "bankName", "Industrial and Commercial Bank of China").getJSONArray("data").toJavaList(String.class));
    }

    @Test
    void draftOfUnknownUuidIsEmpty() throws Exception {
        JSONObject answer = postParams("/merchantPurchase/draft_echo", "uuid", "unknown" + unique());
        assertEquals("1", answer.getString("code"));
        assertNull(answer.getJSONObject("data").get("subjectDataVO"));
        assertNull(answer.getJSONObject("data").get("listVO"));
    }

    /** Saves one section of a draft (POST /merchantPurchase/save_edit_draft); answers the draft's uuid. */
    private String save(String type, String uuid, String mchId, String section, Map<String, ?> values, String merchantType)
            throws Exception {
        Map<String, Object> draft = new HashMap<>();
        draft.put("uuid", uuid);
        draft.put("type", type);
        draft.put("merchantId", mchId);
        draft.put(section, values);
        draft.put("listVO", merchantType == null ? Map.of() : Map.of("merchantType", merchantType));
        JSONObject answer = postJson("/merchantPurchase/save_edit_draft", draft);
        assertEquals("1", answer.getString("code"), answer.toString());
        return answer.getString("data");
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * A service-provider merchant of this run: its v3 API key and certificate, and its config_key row
     * (nothing in the program writes config_key) with the stand-in's APIv3 key.
     */
    private String merchant() throws Exception {
        String mchId = randomNumber("19");
        Map<String, String> cert = v3MerchantCertificate(mchId);
        jdbcTemplate.update("insert into config_key (merchant_id, private_key_path, private_cert_path, serial_no, api_v3_key)"
                + " values (?, ?, ?, ?, ?)", mchId, cert.get("privateKeyPath"), cert.get("privateCertPath"),
                cert.get("serialNo"), testKey("wechat.apiV3Key"));
        return mchId;
    }
}
