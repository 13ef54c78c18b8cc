/*
 * Exercises the mch_chan endpoints for one merchant. A channel and a ZWBY application are set up,
 * and the application comes with its own merchant. Two channel rows are added by two routes, then
 * listed, paged, read, updated and deleted. The keys travel as a wxPayParam object, and the test
 * checks they come back as saved, including appPrivateKey when a row is read by id. A second test
 * uploads a certificate and expects its name and text back, and expects an empty file to be
 * answered with code 0.
 */
package com.tormeria.aggregation.payment.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

/** J7: merchant channel parameters (mch_chan, keys as JSON in param) and the certificate upload. */
class MchChanApiTest extends ApiTestBase {

    /**
     * Sorted so that the comparison does not depend on the order of the rows.
     */
    private static List<String> appIds(JSONArray rows) {
        return rows.stream().map(o -> ((JSONObject) o).getJSONObject("wxPayParam").getString("appId"))
                .sorted().collect(Collectors.toList());
    }

    @Test
    void channelParametersAreSavedListedUpdatedAndDeleted() throws Exception {
        String suffix = unique();
        String applyCode = newApply("ZWBY").getString("applyCode");
        String chanCode = "CH" + suffix;
        postJson("/payChan/save", Map.of("name", "chan " + suffix, "code", chanCode, "status", 1));
        // The merchant created with the ZWBY application; /mchchan/save needs its id and name.
        JSONObject payMch = postParams("/payMch/get_by_applyCode", "applyCode", applyCode).getJSONObject("data");
        Long mchId = payMch.getLong("id");
        // The channel's id is found by scanning all channels for the code just saved.
        Long chanId = postParams("/payChan/getallpaychan").getJSONArray("data").stream().map(o -> (JSONObject) o)
                .filter(o -> chanCode.equals(o.getString("code"))).findFirst().orElseThrow().getLong("id");

        postJson("/mchchan/save", Map.of("mchId", mchId, "mchName", payMch.getString("name"), "mchCode", applyCode,
                "chanId", chanId, "chanCode", chanCode, "type", "JSAPI",
                "wxPayParam", Map.of("appId", "wx1" + suffix, "appPrivateKey", "private-key")));
        // by application code: the merchant is found from it
        postJson("/mchchan/add_mch_chan", Map.of("applyCode", applyCode, "chanCode", chanCode, "type", "NATIVE",
                "mchName", payMch.getString("name"), "wxPayParam", Map.of("appId", "wx2" + suffix)));

        JSONArray rows = postJson("/mchchan/get_mchChan_list", Map.of("mchId", mchId, "mchCode", applyCode)).getJSONArray("data");
        assertEquals(List.of("wx1" + suffix, "wx2" + suffix), appIds(rows));
        // Both rows carry the same chanId, including the one added with only chanCode, so
        // add_mch_chan resolves the channel from its code.
        assertEquals(List.of(chanId, chanId), rows.stream().map(o -> ((JSONObject) o).getLong("chanId")).collect(Collectors.toList()));
        assertEquals(List.of("wx1" + suffix, "wx2" + suffix), appIds(getParams("/mchchan/getMchChans", "applyCode", applyCode).getJSONArray("data")));
        // getappid returns plain appId strings for the merchant and channel code, sorted here
        // because order isn't checked.
        assertEquals(List.of("wx1" + suffix, "wx2" + suffix), postJson("/mchchan/getappid",
                Map.of("mchCode", applyCode, "payChannel", chanCode)).getJSONArray("data").stream().sorted().collect(Collectors.toList()));

        // A total of 2 shows that only the two rows made here belong to this mchId.
        JSONObject page = postJson("/mchchan/getPage", Map.of("pageNum", 1, "pageSize", 10, "mchId", mchId)).getJSONObject("data");
        assertEquals(2, page.getIntValue("total"));
        JSONObject first = rows.stream().map(o -> (JSONObject) o).filter(o -> "JSAPI".equals(o.getString("type"))).findFirst().orElseThrow();
        String id = first.getString("id");
        assertEquals("private-key", postParams("/mchchan/getById", "id", id).getJSONObject("data")
                .getJSONObject("wxPayParam").getString("appPrivateKey"));

        // An update with only id and wxPayParam replaces the appId and leaves type as JSAPI.
        postJson("/mchchan/update", Map.of("id", id, "wxPayParam", Map.of("appId", "wx3" + suffix)));
        JSONObject updated = postParams("/mchchan/getById", "id", id).getJSONObject("data");
        assertEquals("wx3" + suffix, updated.getJSONObject("wxPayParam").getString("appId"));
        assertEquals("JSAPI", updated.getString("type"));

        // data is the count of deleted rows, 1; afterwards only the NATIVE row's appId remains.
        assertEquals(1, postParams("/mchchan/deleteById", "id", id).getIntValue("data"));
        assertEquals(List.of("wx2" + suffix), appIds(getParams("/mchchan/getMchChans", "applyCode", applyCode).getJSONArray("data")));
    }

    @Test
    void certificateUploadReturnsTheFileText() throws Exception {
        String pem = "-----BEGIN CERTIFICATE-----\nMIIB\n-----END CERTIFICATE-----\n";
        JSONObject data = call(multipart("/mchchan/crt_upload").file(new MockMultipartFile("file", "appCert.crt",
                "application/x-x509-ca-cert", pem.getBytes(StandardCharsets.UTF_8)))).getJSONObject("data");
        assertEquals("appCert.crt", data.getString("name"));
        assertEquals(pem, data.getString("content"));

        // An empty file is answered with code 0 instead of a name and content.
        JSONObject empty = call(multipart("/mchchan/crt_upload").file(new MockMultipartFile("file", "empty.crt",
                "application/x-x509-ca-cert", new byte[0])));
        assertEquals("0", empty.getString("code"));
    }
}
