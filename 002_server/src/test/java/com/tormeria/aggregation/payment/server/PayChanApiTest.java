/*
 * Runs the payment-channel catalogue through save, name and code checks, paging, update and delete
 * over HTTP, with names and codes made unique for each run.
 */
package com.tormeria.aggregation.payment.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** J6: the payment-channel catalogue. */
class PayChanApiTest extends ApiTestBase {

    @Test
    void channelsAreSavedCheckedPagedUpdatedAndDeleted() throws Exception {
        String suffix = unique();
        String name = "chan-" + suffix;
        String code = "CODE" + suffix;
        assertEquals("1", postJson("/payChan/save", Map.of("name", name, "code", code, "status", 1)).getString("code"));
        assertEquals("1", postJson("/payChan/save", Map.of("name", name + "b", "code", code + "b", "status", 1)).getString("code"));

        // The checks answer 0 when the name or code is already taken and 1 when it is free.
        assertEquals("0", getParams("/payChan/checkchanname", "name", name).getString("code"));
        assertEquals("0", getParams("/payChan/checkchancode", "code", code).getString("code"));
        assertEquals("1", getParams("/payChan/checkchanname", "name", "free-" + suffix).getString("code"));

        // One page of up to 1000 rows is searched for the new channel by its name.
        JSONObject page = postParams("/payChan/getPage", "pageNum", "1", "pageSize", "1000").getJSONObject("data");
        JSONArray records = page.getJSONArray("records");
        JSONObject saved = records.stream().map(o -> (JSONObject) o)
                .filter(o -> name.equals(o.getString("name"))).findFirst().orElseThrow();
        Long id = saved.getLong("id");
        // Given the channel's own id, its own name is not counted as taken.
        assertEquals("1", getParams("/payChan/checkchanname", "id", id.toString(), "name", name).getString("code"));

        saved.put("name", name + "-renamed");
        postJson("/payChan/update", saved);
        assertEquals(name + "-renamed", postParams("/payChan/getById", "id", id.toString())
                .getJSONObject("data").getString("name"));

        assertEquals(1, postParams("/payChan/deleteById", "id", id.toString()).getIntValue("data"));
        // Once deleted, the lookup by id returns no data.
        assertEquals(null, postParams("/payChan/getById", "id", id.toString()).get("data"));
    }
}
