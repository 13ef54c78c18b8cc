/*
 * Checks the dictionary endpoints against the rows that schema.sql seeds. The national-standard
 * and industry code lists come back as trees nested under childrenRes. The region endpoints return
 * one level at a time, each selected by its parent's code. The expected codes and names are those
 * seeded rows, so these assertions must change whenever the seed data does.
 */
package com.tormeria.aggregation.payment.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** J10: dictionaries and regions, on the rows schema.sql seeds. */
class DictionaryApiTest extends ApiTestBase {

    /**
     * Returns the first element whose key equals code; when none matches, orElseThrow fails the
     * test with NoSuchElementException.
     */
    private static JSONObject byCode(JSONArray array, String key, String code) {
        return array.stream().map(o -> (JSONObject) o).filter(o -> code.equals(o.getString(key))).findFirst().orElseThrow();
    }

    /**
     * Keeps the array's order, so comparing the result with List.of also checks the order the
     * endpoint returns.
     */
    private static List<String> codes(JSONArray array, String key) {
        return array.stream().map(o -> ((JSONObject) o).getString(key)).collect(Collectors.toList());
    }

    @Test
    void nationalStandardAndIndustryCodesComeAsTrees() throws Exception {
        JSONArray gb = getParams("/dictionary_gb_List").getJSONArray("data");
        JSONObject agriculture = byCode(gb, "dicCode", "A");
        JSONArray secondLevel = agriculture.getJSONArray("childrenRes");
        assertEquals(List.of("01", "02"), codes(secondLevel, "dicCode"));
        // A third level: 01 under A holds 011 and 012, so the tree goes deeper than two levels.
        assertEquals(List.of("011", "012"), codes(byCode(secondLevel, "dicCode", "01").getJSONArray("childrenRes"), "dicCode"));
        assertEquals(List.of("131"), codes(byCode(byCode(gb, "dicCode", "C").getJSONArray("childrenRes"), "dicCode", "13")
                .getJSONArray("childrenRes"), "dicCode"));

        JSONArray hy = getParams("/dictionary_hy_List").getJSONArray("data");
        assertEquals(List.of("HY0101", "HY0102"), codes(byCode(hy, "dicCode", "HY01").getJSONArray("childrenRes"), "dicCode"));
        assertEquals("Supermarket", byCode(hy, "dicCode", "HY02").getJSONArray("childrenRes").getJSONObject(0).getString("dicName"));
    }

    @Test
    void regionsAreListedLevelByLevel() throws Exception {
        assertTrue(codes(getParams("/manage/dic/findProvinceList").getJSONArray("data"), "code").contains("330000"));
        assertEquals(List.of("330100", "330200"),
                codes(getParams("/manage/dic/findCityList", "provinceCode", "330000").getJSONArray("data"), "code"));
        JSONArray districts = getParams("/manage/dic/findCountryList", "cityCode", "330100").getJSONArray("data");
        assertEquals(List.of("330102", "330106"), codes(districts, "code"));
        assertEquals("Xihu", districts.getJSONObject(1).getString("name"));
        // A city with no seeded districts gives an empty array rather than an error.
        assertEquals(0, getParams("/manage/dic/findCountryList", "cityCode", "330200").getJSONArray("data").size());
    }
}
