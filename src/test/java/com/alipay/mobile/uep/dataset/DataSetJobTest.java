/*
 * Tests config-driven feature jobs run through the started component: config in, events in,
 * DataCenter out. start writes each config into ConfigService and lists its key under
 * uep_dataset_list in the default shared preferences before starting the host. Events are then
 * emitted, and results are read from DataCenter by name and unit, polling with await. start and
 * await are also used by DataSetRestoreTest.
 */
package com.alipay.mobile.uep.dataset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.quinox.utils.SharedPreferenceUtil;
import com.alipay.mobile.uep.event.UEPClickEvent;
import com.alipay.mobile.uep.event.UEPPageEvent;
import com.alipay.mobile.uep.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

/** Config-driven feature jobs run through the started component: config in, events in, DataCenter out. */
@RunWith(RobolectricTestRunner.class)
public class DataSetJobTest {

    /**
     * Keeps clicks whose spm prefix is a1, so the x0 and x9 clicks are dropped. Of 12.5 and 7.5 it
     * gives payCount 2, payAmount 20.0 and maxFee 12.5 × 0.01 = 0.125. Group [7] also fills unit 7
     * with the same values.
     */
    private static final String PAY = """
            {"version": "1.0.0", "name": "pay_click_stat", "unit": "day", "lifecycle": 30, "group": [7], "events": ["click"],
             "opArrary": [
              {"op": "filter", "filters": [[{"variable": {"prefix": "SPLIT_INDEX($spm, '.', 1)"}, "result": "EQUAL($prefix, 'a1')"}]]},
              {"op": "map", "variable": {"fee": "MULTIPLY($params.amount, 0.01)"},
               "result": {"amount": "$params.amount", "biz": "$params.bizType", "fee": "fee"}},
              {"op": "aggregate", "result": {"payCount": "COUNT()", "payAmount": "SUM($amount)", "maxFee": "MAX($fee)"}}]}
            """;

    /**
     * Keeps clicks with spm exactly h1.b1 and sums amounts per hour of the timestamp: hour 9 gets
     * 1 + 3 = 4.0 and hour 15 gets 2.0.
     */
    private static final String BY_HOUR = """
            {"version": "1.0.0", "name": "hour_stat", "unit": "day", "lifecycle": 3, "events": ["click"],
             "opArrary": [
              {"op": "filter", "filters": [[{"result": "EQUAL($spm, 'h1.b1')"}]]},
              {"op": "map", "variable": {"hour": "HOUR($timestamp)"}, "result": {"hour": "hour", "amount": "$params.amount"}},
              {"op": "keyby", "result": "$hour"},
              {"op": "aggregate", "result": {"byHour": "SUM($amount)"}}]}
            """;

    @Test
    public void listedConfigsBecomeJobsWhoseResultsLandInDataCenter() {
        // A config of another version and one that does not parse give no job and do not stop the ones after them.
        start("t6_v2", PAY.replace("1.0.0", "2.0.0").replace("payCount", "v2Count"),
                "t6_broken", "{\"version\": \"1.0.0\", \"opArrary\": [", "t6_pay", PAY, "t6_hour", BY_HOUR);
        // All clicks share one timestamp; only the hour job looks at time.
        long now = System.currentTimeMillis();
        click(now, "x0.b1", "1");    // the first event loads the configs; their jobs start on the next one
        click(now, "a1.b2.c3.d4", "12.5");
        click(now, "a1.b2.c3.d5", "7.5");
        click(now, "x9.b2.c3.d4", "100");
        // A page event with spm a1.b2 and amount 100 is not among the job's "click" events, so
        // payCount stays 2.
        new UEPPageEvent.Builder(now).pageToken("T6P").pageName("com.example.PayActivity").appId("t6")
                .pageType(UEPPageEvent.PageType.PageTypeNative).state(UEPPageEvent.PageState.PageStateAppear)
                .spm("a1.b2").params(Collections.singletonMap("amount", "100")).emit();
        click(at(9), "h1.b1", "1");
        click(at(15), "h1.b1", "2");
        click(at(9), "h1.b1", "3");

        // This waits on the hour result, built from the last events. The TreeMap orders the string
        // keys, so "15" comes before "9".
        assertEquals("{15=2.0, 9=4.0}", await("{15=2.0, 9=4.0}", () -> groups(DataCenter.getInstance().getData("byHour", 1))));
        DataCenter center = DataCenter.getInstance();
        // The count must come back as an Integer and the sums as Doubles, because assertEquals
        // compares the boxed values.
        assertEquals(2, center.getData("payCount", 1));
        assertEquals(20.0, center.getData("payAmount", 1));
        assertEquals(0.125, center.getData("maxFee", 1));
        assertEquals(2, center.getData("payCount", 7));
        assertEquals(20.0, center.getData("payAmount", 7));
        // The 2.0.0 config gives no job, so its renamed result is absent.
        assertNull(center.getData("v2Count", 1));
    }

    /** Puts each (key, config) pair in the config service, lists the keys in uep_dataset_list and starts the component. */
    static void start(String... keysAndConfigs) {
        ConfigService service = (ConfigService) LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(ConfigService.class.getName());
        List<String> keys = new ArrayList<>();
        // The arguments go in key, config pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndConfigs.length; i += 2) {
            keys.add(keysAndConfigs[i]);
            service.putConfig(keysAndConfigs[i], keysAndConfigs[i + 1]);
        }
        JSONObject list = new JSONObject();
        list.put("switch", true);
        list.put("configsKeys", keys);
        // commit writes synchronously, so the list is stored before Host.start runs.
        SharedPreferenceUtil.getInstance().getDefaultSharedPreference(RuntimeEnvironment.getApplication()).edit()
                .putString("uep_dataset_list", list.toJSONString()).commit();
        Host.start();
    }

    /** Polls until the value reads as expected or 10 s passed, and returns the last reading. */
    static String await(String expected, Supplier<String> value) {
        // Returns the last reading even after timing out, so the caller's assertEquals shows the
        // actual value.
        long end = System.currentTimeMillis() + 10000;
        String last = value.get();
        while (!expected.equals(last) && System.currentTimeMillis() < end) {
            Host.sleep(50);
            last = value.get();
        }
        return last;
    }

    private static void click(long timestamp, String spm, String amount) {
        // Map.of rejects nulls, so the amount must not be null; every click is on page T6P with
        // bizType transfer.
        new UEPClickEvent.Builder(timestamp).pageToken("T6P").spm(spm).text("Pay")
                .params(Map.of("amount", amount, "bizType", "transfer")).emit();
    }

    private static long at(int hour) {
        // Today's date at the given hour, with minutes, seconds and milliseconds taken from now.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        return calendar.getTimeInMillis();
    }

    /** A grouped result, [{"9":4.0},{"15":2.0}], as one sorted map. */
    private static String groups(Object result) {
        Map<String, Object> merged = new TreeMap<>();
        if (result != null) {
            // A null result gives "{}". Otherwise the result is serialized to JSON, parsed as an
            // array, and every object in it is merged into the map.
            JSON.parseArray(JSON.toJSONString(result)).forEach(o -> merged.putAll((JSONObject) o));
        }
        return merged.toString();
    }
}
