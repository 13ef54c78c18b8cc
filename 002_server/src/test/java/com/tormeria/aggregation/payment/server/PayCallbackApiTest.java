/*
 * Exercises the business-callback registry over HTTP for a fresh merchant code: two services are
 * saved, their codes checked for availability, the pair found by a paged query, one of them
 * renamed and then deleted.
 */
package com.tormeria.aggregation.payment.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** J8: the business-callback registry. */
class PayCallbackApiTest extends ApiTestBase {

    @Test
    void callbacksAreSavedCheckedPagedUpdatedAndDeleted() throws Exception {
        String mchCode = "MCH" + unique();
        postJson("/payCallback/save", Map.of("mchCode", mchCode, "mchName", "m-" + mchCode, "serviceCode", "S1",
                "serviceName", "first", "payNotifyUrl", "http://127.0.0.1/pay", "status", 1));
        postJson("/payCallback/save", Map.of("mchCode", mchCode, "mchName", "m-" + mchCode, "serviceCode", "S2",
                "serviceName", "second", "payNotifyUrl", "http://127.0.0.1/pay2", "status", 1));

        // The check answers 0 for a service code the merchant already has and 1 for a free one.
        assertEquals("0", getParams("/payCallback/checkservicecode", "mchCode", mchCode, "serviceCode", "S1").getString("code"));
        assertEquals("1", getParams("/payCallback/checkservicecode", "mchCode", mchCode, "serviceCode", "S3").getString("code"));

        JSONObject query = new JSONObject();
        query.put("pageNum", 1);
        query.put("pageSize", 10);
        // Filters go nested under payCallBackVo; the unique merchant name limits the page to the
        // two rows saved here.
        query.put("payCallBackVo", Map.of("status", 1, "mchName", "m-" + mchCode));
        JSONArray records = postJson("/payCallback/getPage", query).getJSONObject("data").getJSONArray("records");
        assertEquals(2, records.size());

        JSONObject first = records.stream().map(o -> (JSONObject) o)
                .filter(o -> "S1".equals(o.getString("serviceCode"))).findFirst().orElseThrow();
        String id = first.getString("id");
        first.put("serviceName", "renamed");
        // The whole record read from the page is posted back with only its name changed.
        postJson("/payCallback/update", first);
        assertEquals("renamed", postParams("/payCallback/getById", "id", id).getJSONObject("data").getString("serviceName"));

        assertEquals(1, postParams("/payCallback/deleteById", "id", id).getIntValue("data"));
        // After the delete, S1 counts as free again.
        assertEquals("1", getParams("/payCallback/checkservicecode", "mchCode", mchCode, "serviceCode", "S1").getString("code"));
    }
}
