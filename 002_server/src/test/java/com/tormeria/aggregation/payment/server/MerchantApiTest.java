/*
 * Covers the application, merchant and third-party relation endpoints. It mixes HTTP calls with
 * direct mapper inserts for the app-link and third-merchant tables. Applications are tied to a
 * random company id, so the company list holds just the one a test saves there. Merchants are tied
 * to applications by applyCode and by pay_mch_app_link rows, and to third-party merchants by
 * pay_mch_third rows. Every code and name carries unique(), which keeps each run's rows apart from
 * earlier ones. Code "1" means success and "0" a refusal throughout.
 */
package com.tormeria.aggregation.payment.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tormeria.aggregation.payment.common.model.PayMchAppLink;
import com.tormeria.aggregation.payment.common.model.PayMchThird;
import com.tormeria.aggregation.payment.server.mapper.PayMchAppLinkMapper;
import com.tormeria.aggregation.payment.server.mapper.PayMchThirdMapper;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J4: applications and API keys; J5: merchants; J9: third-party (HeePay) relation. */
class MerchantApiTest extends ApiTestBase {

    @Autowired
    private PayMchAppLinkMapper payMchAppLinkMapper;
    @Autowired
    private PayMchThirdMapper payMchThirdMapper;

    /**
     * Saves an application and returns the saved data, which carries its id and its generated
     * applyKey.
     */
    private JSONObject saveApply(String applyCode, String applyType, long companyId) throws Exception {
        JSONObject body = new JSONObject();
        body.put("applyName", "app " + applyCode);
        body.put("applyCode", applyCode);
        body.put("applyType", applyType);
        body.put("companyId", companyId);
        return postJson("/apply/save_pay_apply", body).getJSONObject("data");
    }

    /**
     * Sorted so that comparisons ignore the order of the response.
     */
    private static List<String> strings(JSONArray array, String key) {
        return array.stream().map(o -> ((JSONObject) o).getString(key)).sorted().collect(Collectors.toList());
    }

    @Test
    void applicationsAreCreatedUpdatedKeyedAndListedWithTheirPayTypes() throws Exception {
        // A random company id from 9,000,000,000 to 9,999,999,999, so the list below is expected
        // to hold only this application.
        long companyId = 9_000_000_000L + ThreadLocalRandom.current().nextLong(1_000_000_000L);
        String applyCode = "app" + unique();
        JSONObject apply = saveApply(applyCode, "ZWBY", companyId);
        String id = apply.getString("id");
        String firstKey = apply.getString("applyKey");
        // The generated key is 32 characters long.
        assertEquals(32, firstKey.length());

        // a ZWBY application gets its own merchant, which holds the channel rows
        JSONObject payMch = postParams("/payMch/get_by_applyCode", "applyCode", applyCode).getJSONObject("data");
        assertEquals(applyCode, payMch.getString("code"));
        String chanCode = "CH" + unique();
        // Two rows on one channel code, NATIVE then JSAPI, give mchChanNumber 2 here and a single
        // pay-type entry further down.
        for (String type : new String[]{"NATIVE", "JSAPI"}) {
            postJson("/mchchan/save", Map.of("mchId", payMch.getLong("id"), "mchName", payMch.getString("name"),
                    "mchCode", applyCode, "chanCode", chanCode, "type", type, "wxPayParam", Map.of("appId", "wx" + type)));
        }

        JSONArray list = getParams("/apply/get_apply_list", "companyId", String.valueOf(companyId)).getJSONArray("data");
        assertEquals(1, list.size());
        assertEquals(2, list.getJSONObject(0).getIntValue("mchChanNumber"));

        postJson("/apply/update_pay_apply", Map.of("id", id, "applyName", "renamed " + applyCode, "ipList", "127.0.0.1"));
        JSONObject read = getParams("/apply/get_pay_apply", "id", id).getJSONObject("data");
        assertEquals("renamed " + applyCode, read.getString("applyName"));
        assertEquals("127.0.0.1", read.getString("ipList"));
        assertEquals(applyCode, read.getString("applyCode"));

        // get_apply_key issues a new key and stores it: the next read returns the new value rather
        // than the first one.
        String newKey = getParams("/apply/get_apply_key", "id", id).getString("data");
        assertNotEquals(firstKey, newKey);
        assertEquals(newKey, getParams("/apply/get_pay_apply", "id", id).getJSONObject("data").getString("applyKey"));
        // An unknown id such as -1 gives code 0.
        assertEquals("0", getParams("/apply/get_pay_apply", "id", "-1").getString("code"));

        JSONArray payTypes = getParams("/apply/get_pay_type", "merchantId", payMch.getString("id"),
                "merchantNum", applyCode).getJSONArray("data");
        assertEquals(1, payTypes.size());
        assertEquals(chanCode, payTypes.getJSONObject(0).getString("chanCode"));
        // Both types come joined in one string, JSAPI before NATIVE, though NATIVE was saved
        // first.
        assertEquals("JSAPI,NATIVE", payTypes.getJSONObject(0).getString("payTypeList"));
        assertEquals(applyCode, payTypes.getJSONObject(0).getString("merchantNum"));
    }

    @Test
    void merchantsAreSavedCheckedPagedLinkedAndDeleted() throws Exception {
        String suffix = unique();
        String name = "mch " + suffix;
        String code = "MCH" + suffix;
        String applyCode = "app" + suffix;
        postJson("/payMch/save", Map.of("code", code, "name", name, "applyCode", applyCode, "status", 1));

        // The check endpoints answer 0 for a value already in use and 1 for a free one; the code
        // check also gives a message.
        assertEquals("0", getParams("/payMch/checkmchname", "name", name).getString("code"));
        JSONObject codeTaken = getParams("/payMch/checkmchcode", "code", code);
        assertEquals("0", codeTaken.getString("code"));
        assertEquals("商户编码已存在", codeTaken.getString("msg"));
        assertEquals("1", getParams("/payMch/checkmchcode", "code", "free" + suffix).getString("code"));

        JSONObject page = postJson("/payMch/getPage", Map.of("pageNum", 1, "pageSize", 10,
                "mchPageVo", Map.of("name", name, "status", 1))).getJSONObject("data");
        assertEquals(1, page.getIntValue("total"));
        String id = page.getJSONArray("records").getJSONObject(0).getString("id");
        // Filtering by status alone: every record returned has status 1, which the distinct list
        // of statuses confirms.
        JSONObject byStatus = postJson("/payMch/getPage", Map.of("pageNum", 1, "pageSize", 10,
                "mchPageVo", Map.of("status", 1))).getJSONObject("data");
        assertTrue(byStatus.getIntValue("total") > 0);
        assertEquals(List.of("1"), byStatus.getJSONArray("records").stream()
                .map(o -> ((JSONObject) o).getString("status")).distinct().collect(Collectors.toList()));
        // Update checks leave out the given id: the merchant's own name under its own id passes,
        // while its code under id 0 counts as taken.
        assertEquals("1", getParams("/payMch/updatecheckname", "id", id, "name", name).getString("code"));
        assertEquals("0", getParams("/payMch/updatecheckcode", "id", "0", "code", code).getString("code"));

        postJson("/payMch/update", Map.of("id", id, "name", name + " renamed"));
        assertEquals(name + " renamed", postParams("/payMch/getById", "id", id).getJSONObject("data").getString("name"));
        assertTrue(strings(postParams("/payMch/getpaymchlist").getJSONArray("data"), "id").contains(id));
        // The merchant is found from the applyCode it was saved with.
        assertEquals(id, postParams("/payMch/get_by_applyCode", "applyCode", applyCode).getJSONObject("data").getString("id"));

        // the merchant's applications: the one its apply code names and one linked to it
        long companyId = 9_000_000_000L + ThreadLocalRandom.current().nextLong(1_000_000_000L);
        // HEEMONEY applications; this first one shares the merchant's applyCode.
        saveApply(applyCode, "HEEMONEY", companyId);
        String linkedCode = "linked" + suffix;
        PayMchAppLink link = new PayMchAppLink();
        link.setPayApplyId(saveApply(linkedCode, "HEEMONEY", companyId).getLong("id"));
        link.setPayMchId(Long.valueOf(id));
        // The link row ties the second application to the merchant directly, by the two ids.
        payMchAppLinkMapper.insert(link);
        assertEquals(List.of(applyCode, linkedCode).stream().sorted().collect(Collectors.toList()),
                strings(postParams("/payMch/getMiddlePayApply", "payMchId", id).getJSONArray("data"), "applyCode"));
        // An applyCode filter narrows the merchant's applications to that one.
        assertEquals(List.of(linkedCode), strings(postParams("/payMch/getMiddlePayApply", "payMchId", id,
                "applyCode", linkedCode).getJSONArray("data"), "applyCode"));
        // The batch form takes payMchIds; with one id it returns the same two applications.
        assertEquals(2, getParams("/payMch/getMiddlePayApplyBetch", "payMchIds", id).getJSONArray("data").size());
        // The linked application's code also leads to this merchant, through the link row.
        assertEquals(id, postParams("/payMch/get_by_applyCode", "applyCode", linkedCode).getJSONObject("data").getString("id"));

        // One MAIN and one SUB third-party merchant, with mchNum MAIN plus suffix and SUB plus
        // suffix.
        for (String mchType : new String[]{"MAIN", "SUB"}) {
            PayMchThird third = new PayMchThird();
            third.setPayMchId(Long.valueOf(id));
            third.setMchName("third " + mchType);
            third.setMchNum(mchType + suffix);
            third.setThirdType("MYBANK");
            third.setMchType(mchType);
            third.setStatus(1);
            payMchThirdMapper.insert(third);
        }
        assertEquals(2, postParams("/payMch/getMiddleThirdMch", "payMchId", id).getJSONArray("data").size());
        // Passing mchCode SUB leaves only the SUB row.
        assertEquals(List.of("SUB" + suffix), strings(postParams("/payMch/getMiddleThirdMch", "payMchId", id,
                "mchCode", "SUB").getJSONArray("data"), "mchNum"));

        assertEquals(1, postParams("/payMch/deleteById", "id", id).getIntValue("data"));
        // After deletion, getById returns no data.
        assertNull(postParams("/payMch/getById", "id", id).get("data"));
    }

    @Test
    void thirdPartyRelationIsSavedWithItsBindingReadAndUpdated() throws Exception {
        String suffix = unique();
        String applyCode = "hy" + suffix;
        String hyUid = "uid" + suffix;
        // Saving the relation also creates a binding for hyUid, which is checked at the end.
        postJson("/third_party_relation/save", Map.of("applyCode", applyCode, "hyUid", hyUid,
                "hyLoginNumber", "login" + suffix, "applyChannel", "HEEPAY", "hyApplyId", "hyApp" + suffix,
                "hyApplyKey", "key" + suffix, "wxAppid", "wx" + suffix));

        JSONObject relation = getParams("/third_party_relation/get_info", "applyCode", applyCode).getJSONObject("data");
        assertEquals(hyUid, relation.getString("hyUid"));
        assertEquals("key" + suffix, relation.getString("hyApplyKey"));

        // The update sends only id and hyLoginNumber; other fields such as hyApplyId are kept.
        postJson("/third_party_relation/update", Map.of("id", relation.getLong("id"), "hyLoginNumber", "login2" + suffix));
        relation = getParams("/third_party_relation/get_info", "applyCode", applyCode).getJSONObject("data");
        assertEquals("login2" + suffix, relation.getString("hyLoginNumber"));
        assertEquals("hyApp" + suffix, relation.getString("hyApplyId"));

        // The binding keeps the login number from the save, not the updated one, and has a
        // 12-character bindCode.
        JSONArray binds = getParams("/bind/get_bind_list", "merchant", hyUid).getJSONArray("data");
        assertEquals(1, binds.size());
        assertEquals("HEEPAY", binds.getJSONObject(0).getString("channel"));
        assertEquals("login" + suffix, binds.getJSONObject(0).getString("mainMerchantName"));
        assertEquals(12, binds.getJSONObject(0).getString("bindCode").length());
    }
}
