/*
 * Tests the validity rules of Gson-parsed datamodel classes. JSON is written with single quotes
 * and converted to double quotes before parsing, so no test value may contain an apostrophe. The
 * tests fix when card design groups, banners, general response limits, point info, contract checks
 * and the new-icon period count as valid.
 */
package com.ixvano.android.dpointsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ixvano.android.dpointsdk.datamodel.BaseStoreBannerData;
import com.ixvano.android.dpointsdk.datamodel.CardDesignGroupData;
import com.ixvano.android.dpointsdk.datamodel.StoreData;
import com.ixvano.android.dpointsdk.datamodel.jsonmodel.ServiceOrderContractInfoJsonWrapper;
import com.ixvano.android.dpointsdk.datamodel.pointInfo.normal.GeneralResponseInfo;
import com.ixvano.android.dpointsdk.datamodel.pointInfo.normal.GeneralResponseInfoParser;
import com.ixvano.android.dpointsdk.datamodel.pointInfo.normal.PointInfoUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The datamodel rules the store config and point downloads rest on. */
@RunWith(RobolectricTestRunner.class)
public class DatamodelRulesTest {
    private static final Gson GSON = new Gson();

    private static <T> T parse(String json, Class<T> type) {
        return GSON.fromJson(json.replace('\'', '"'), type);
    }

    /**
     * The %s fills order: "1" gives a valid design, and "1a" makes the group holding it invalid.
     */
    private static final String DESIGN = "{'card_design_id':'d1','order':'%s','card_design_title':'Blue',"
            + "'card_design_image_url':'u','last_modified_date':'2026-12-01 10:00'}";

    @Test
    public void cardDesignGroupNeedsValidDesignsAndContractUrl() {
        final String group = "{'card_design_group_id':'g1','group_order':'1','group_title':'T',%s'card_design_list':[%s]}";
        // One design with a numeric order is valid. Any design with order "1a" invalidates the
        // group. contract_parameter without a contract URL field invalidates it too.
        assertTrue(parse(String.format(group, "", String.format(DESIGN, "1")), CardDesignGroupData.class).isValid());
        assertFalse(parse(String.format(group, "", String.format(DESIGN, "1") + "," + String.format(DESIGN, "1a")),
                CardDesignGroupData.class).isValid());
        assertFalse(parse(String.format(group, "'contract_parameter':['c1'],", String.format(DESIGN, "1")),
                CardDesignGroupData.class).isValid());
    }

    @Test
    public void bannerNeedsUrlAndTextForTextType() {
        // The second %s inserts optional fields. Type banner needs only url; type text also needs
        // text; removing url invalidates even a banner.
        final String banner = "{'id':'b1','type':'%s',%s'url':'u','target':[],'is_erasable':'1','published_date':'2026-12-01'}";
        assertTrue(parse(String.format(banner, "banner", ""), BaseStoreBannerData.class).isValid());
        assertFalse(parse(String.format(banner, "text", ""), BaseStoreBannerData.class).isValid());
        assertTrue(parse(String.format(banner, "text", "'text':'hello',"), BaseStoreBannerData.class).isValid());
        assertFalse(parse(String.format(banner, "banner", "").replace("'url':'u',", ""), BaseStoreBannerData.class).isValid());
    }

    /**
     * Takes id and value pairs in order, so the argument count must be even. For example,
     * limits("G001", "1") parses [{"generalid":"G001","generalvalue":"1"}].
     */
    private static GeneralResponseInfoParser limits(String... idValues) {
        final StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < idValues.length; i += 2) {
            json.append(i == 0 ? "" : ",").append("{'generalid':'").append(idValues[i])
                    .append("','generalvalue':'").append(idValues[i + 1]).append("'}");
        }
        final List<GeneralResponseInfo> list = GSON.fromJson(json.append(']').toString().replace('\'', '"'),
                new TypeToken<List<GeneralResponseInfo>>() { }.getType());
        return new GeneralResponseInfoParser(list);
    }

    @Test
    public void generalResponseLimits() {
        // G001 1 with G002 to G005 set is valid and gives a limit of 500. G003 1 with G004 but no
        // G005 is invalid. G003 0 is valid without either. G001 9 is invalid. G001 0 is valid and
        // gives no limit, even with G002 set.
        final GeneralResponseInfoParser released =
                limits("G001", "1", "G002", "500", "G003", "1", "G004", "20261201090000", "G005", "24");
        assertFalse(released.isInvalid());
        assertEquals(Integer.valueOf(500), released.getLimitPointValue());
        assertTrue(limits("G001", "1", "G002", "500", "G003", "1", "G004", "20261201090000").isInvalid());
        assertFalse(limits("G001", "1", "G002", "500", "G003", "0").isInvalid());
        assertTrue(limits("G001", "9").isInvalid());
        final GeneralResponseInfoParser notUsed = limits("G001", "0", "G002", "500");
        assertFalse(notUsed.isInvalid());
        assertNull(notUsed.getLimitPointValue());
    }

    @Test
    public void pointInfoNeedsOnlyItsRequiredParts() {
        // Three stage entries with codes 002, 003 and 004 share the other values.
        // d_stg_hist_info_cnt 0 lets the unit be valid with no history list.
        final String stage = "{'stg_code':'%s','stg_get_pt':'600','stg_duration_month':'6','stg_start_date':'2026-07',"
                + "'stg_start_judge':'2026-01','stg_end_judge':'2026-06'}";
        final PointInfoUnit unit = parse("{'user_info_disp_flg':'1','d_pt_club_info':{'d_pt_club_no':'1234567890'},"
                + "'d_pt_info':{'total_d_pt':'1500','com_d_pt_info_list':[{'d_pt_div':'0','total_value_d_pt':'1500'}]},"
                + "'stg_info':{'crnt_d_stg_code':'002','d_stg_hist_info_cnt':'0','com_stg_info_list':["
                + String.format(stage, "002") + "," + String.format(stage, "003") + "," + String.format(stage, "004") + "]}}",
                PointInfoUnit.class);
        assertFalse(unit.getDPointInfo().isInvalid());
        assertEquals("002", unit.getStageInfo().getCurrentDStageCode());
        assertFalse(unit.isInvalid());
    }

    @Test
    public void contractCheckNeedsEveryKeyOn() {
        // Every listed key must be "1": a "0" or an absent key fails the check. A residence value
        // of 840 is not Japanese, while an object without that key counts as Japanese.
        final ServiceOrderContractInfoJsonWrapper contract = new ServiceOrderContractInfoJsonWrapper(
                parse("{'a':'1','b':'0','dprofile_COUNTRY_OF_RESIDENCE':'840'}", JsonObject.class));
        assertTrue(contract.checkContractStatus(Collections.singletonList("a")));
        assertFalse(contract.checkContractStatus(Arrays.asList("a", "b")));
        assertFalse(contract.checkContractStatus(Collections.singletonList("missing")));
        assertFalse(contract.isJapaneseUser());
        assertTrue(new ServiceOrderContractInfoJsonWrapper(new JsonObject()).isJapaneseUser());
    }

    @Test
    public void newIconPeriodIsAPlainNumber() {
        // Only an exact digit string parses: "30" gives 30, while a trailing space or a missing
        // field gives null.
        assertEquals(Long.valueOf(30), parse("{'new_icon_display_period':'30'}", StoreData.class).getNewIconPeriod());
        assertNull(parse("{'new_icon_display_period':'30 '}", StoreData.class).getNewIconPeriod());
        assertNull(parse("{}", StoreData.class).getNewIconPeriod());
    }
}
