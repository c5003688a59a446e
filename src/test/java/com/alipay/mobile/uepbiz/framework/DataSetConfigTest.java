/*
 * Builds feature jobs by formatting a JSON op list into a fixed config envelope and passing it to
 * EnvironmentImpl.initJob, then drives the returned ConfigEntity's functions with hand-built
 * events. Filter and map functions are taken by position from config.functions and called
 * directly. Aggregates are fed plain maps and report their tuples through a callback. Events come
 * from UEPClickEvent builders, and the click helper stamps them with the current time.
 */
package com.alipay.mobile.uepbiz.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alipay.mobile.uep.dataset.ConfigEntity;
import com.alipay.mobile.uep.dataset.functions.AggregateFunction;
import com.alipay.mobile.uep.dataset.functions.FeatureFilterFunction;
import com.alipay.mobile.uep.dataset.functions.FeatureGroupbyFunction;
import com.alipay.mobile.uep.dataset.functions.FeatureMapFunction;
import com.alipay.mobile.uep.dataset.udf.StringUDF;
import com.alipay.mobile.uep.dataset.utils.Utils;
import com.alipay.mobile.uep.event.UEPClickEvent;
import com.alipay.mobile.uep.event.UEPEvent;
import com.alipay.mobile.uep.framework.function.Function;
import com.alipay.mobile.uep.framework.time.Watermark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** A feature job config as EnvironmentImpl.initJob parses it, and the rules its functions apply to events. */
@RunWith(RobolectricTestRunner.class)
public class DataSetConfigTest {

    /**
     * The group list [7] is why every aggregate in the first test reports for unit 7 besides unit
     * 1; the op list is spliced in at %s.
     */
    private static final String CONFIG = "{\"version\": \"1.0.0\", \"group\": [7], \"opArrary\": %s}";

    @Test
    public void configParsesIntoItsFunctionsInOpOrder() {
        ConfigEntity config = parse("""
                [{"op": "filter", "filters": [[{"result": "NOTNULL($spm)"}]]},
                 {"op": "map", "result": {"amount": "$params.amount"}},
                 {"op": "keyby", "result": "$biz"},
                 {"op": "sort"},
                 {"op": "aggregate", "result": {"x": "COUNT()"}},
                 {"op": "aggregate", "result": {"n": "COUNT()", "s": "SUM($amount)", "top": "LAST(1)"}}]""");
        // Only filter, map and keyby end up here: the sort op and both aggregate ops add nothing
        // to functions, and keyby yields a FeatureGroupbyFunction.
        List<Class<?>> kinds = new ArrayList<>();
        config.functions.forEach(f -> kinds.add(f.getClass()));
        assertEquals(List.of(FeatureFilterFunction.class, FeatureMapFunction.class, FeatureGroupbyFunction.class), kinds);

        // Only the last aggregate op counts; each of its aggregates runs for unit 1 and for each group entry.
        TreeSet<String> outputs = new TreeSet<>();
        // Each aggregate gets one record whose amount is the string "2.5"; the tuple carries the
        // aggregate name in f2, the unit in f1 and the JSON result in f3, and the TreeSet sorts
        // the lines so emission order does not matter.
        for (Function f : config.aggregateFunctions) {
            ((AggregateFunction) f).processElement(Map.<String, Object>of("amount", "2.5"),
                    t -> outputs.add(t.f2 + "_" + t.f1 + "=" + t.f3));
        }
        // SUM reads "2.5" as the number 2.5, while LAST(1) returns the record as given, so its
        // amount stays a string; the x aggregate of the first op emits nothing.
        assertEquals("[n_1={\"result\":1}, n_7={\"result\":1}, s_1={\"result\":2.5}, s_7={\"result\":2.5}, "
                + "top_1={\"result\":[{\"amount\":\"2.5\"}]}, top_7={\"result\":[{\"amount\":\"2.5\"}]}]", outputs.toString());
    }

    @Test
    public void filterPassesEventsThatMeetAllConditionsOfAnyGroup() {
        // Groups are ORed and the conditions inside a group are ANDed; a condition's variable
        // block is computed before its result, so $prefix is the first dot-separated part of spm,
        // counting from 1.
        FeatureFilterFunction filter = (FeatureFilterFunction) parse("""
                [{"op": "filter", "filters": [
                  [{"variable": {"prefix": "SPLIT_INDEX($spm, '.', 1)"}, "result": "EQUAL($prefix, 'a1')"},
                   {"result": "GREATERTHAN($params.amount, 10)"}, {"result": "NOTNULL($text)"}],
                  [{"result": "IN($params.biz, 'x', 'y')"}, {"result": "NOTCONTAIN($spm, 'test')"},
                   {"result": "LESSTHAN($params.amount, 100)"}]]}]""").functions.get(0);
        // Group one passes: prefix a1, 20 > 10 with the string amount read as a number, and text
        // Pay is set.
        assertTrue(filter.filter(click("a1.b1", "20", "z", "Pay")));
        // 5 fails GREATERTHAN in group one, and biz z fails IN in group two.
        assertFalse(filter.filter(click("a1.b1", "5", "z", "Pay")));
        // A null text fails NOTNULL, and group two still rejects biz z.
        assertFalse(filter.filter(click("a1.b1", "20", "z", null)));
        // Prefix x9 fails group one, but group two passes: y is listed, spm has no test in it, and
        // 50 < 100.
        assertTrue(filter.filter(click("x9.b1", "50", "y", null)));
        // NOTCONTAIN rejects x9.test, and prefix x9 still fails group one.
        assertFalse(filter.filter(click("x9.test", "50", "y", null)));
        // 500 fails LESSTHAN 100, the only condition of group two it breaks.
        assertFalse(filter.filter(click("x9.b1", "500", "y", null)));
        // A watermark has none of these fields yet passes, so the filter does not drop time
        // markers.
        assertTrue(filter.filter(new Watermark()));
    }

    @Test
    public void mapComputesVariablesWithUdfsAndReadsEventFields() {
        // Label reads $head although head is listed after it, so variables may refer to later
        // ones. In result, a bare name such as "label" reads a variable, while a $ name reads the
        // event, and $eventType gives click.
        FeatureMapFunction map = (FeatureMapFunction) parse("""
                [{"op": "map", "variable": {
                   "label": "APPEND($head, '-x')", "head": "SPLIT_INDEX($spm, '.', 2)",
                   "sub": "SUBSTRING($text, 0, 3)", "kv": "KEYVALUE($params.ext, '&', '=', 'b')",
                   "jv": "JSON_VALUE($params.json, '$.data[1].name')", "id": "PARSE_URL($params.url, 'QUERY', 'id')",
                   "hash": "HASHCODE($text)", "hour": "HOUR($timestamp)", "fee": "MULTIPLY($params.amount, 0.01)",
                   "plus": "SUM($params.amount, 2.5)", "less": "MINUS($params.amount, 2.5)",
                   "half": "DIVIDE($params.amount, 2)", "sq": "POWER($params.qty, 2)"},
                  "result": {"label": "label", "sub": "sub", "kv": "kv", "jv": "jv", "id": "id", "hash": "hash",
                   "hour": "hour", "fee": "fee", "plus": "plus", "less": "less", "half": "half", "sq": "sq",
                   "amount": "$params.amount", "type": "$eventType"}}]""").functions.get(0);
        // Calendar.getInstance uses the default time zone, so HOUR must read 9 in that same zone.
        Calendar nine = Calendar.getInstance();
        nine.set(Calendar.HOUR_OF_DAY, 9);
        UEPClickEvent event = new UEPClickEvent.Builder(nine.getTimeInMillis()).spm("a1.b2.c3").text("Payment")
                .params(Map.of("amount", "12.5", "qty", "3", "ext", "a=1&b=2", "json", "{\"data\":[{},{\"name\":\"x\"}]}",
                        "url", "https://m.example.com/p?id=7&x=1")).build();
        // Arithmetic UDFs return doubles even for whole results (3 squared is 9.0, 12.5 + 2.5 is
        // 15.0, 12.5 * 0.01 is 0.125), HOUR and HASHCODE return ints, and a field read straight
        // from params keeps its string form.
        assertEquals(Map.ofEntries(Map.entry("label", "b2-x"), Map.entry("sub", "Pay"), Map.entry("kv", "2"),
                Map.entry("jv", "x"), Map.entry("id", "7"), Map.entry("hash", "Payment".hashCode()), Map.entry("hour", 9),
                Map.entry("fee", 0.125), Map.entry("plus", 15.0), Map.entry("less", 10.0), Map.entry("half", 6.25),
                Map.entry("sq", 9.0), Map.entry("amount", "12.5"), Map.entry("type", "click")), map.map(event));
    }

    @Test
    public void udfsGiveNoResultForArgumentsTheyCannotUse() throws Exception {
        // jsonValue runs on its own thread with a 10 second limit, so a call that never returns
        // fails the test with a TimeoutException instead of hanging it.
        ExecutorService walker = Executors.newSingleThreadExecutor();
        // The path $a, unlike $.data[1].name above, has no dot after $, and the expected answer is
        // null.
        assertNull(walker.submit(() -> StringUDF.jsonValue("{\"a\":1}", "$a")).get(10, TimeUnit.SECONDS));
        walker.shutdown();
        // NOTEQUAL given one argument instead of two answers false rather than throwing.
        assertFalse(Utils.callLogicMethod("NOTEQUAL", "a1"));
    }

    /**
     * Each call uses a new EnvironmentImpl, and ops goes unchanged into the %s of CONFIG.
     */
    private static ConfigEntity parse(String ops) {
        return new EnvironmentImpl().initJob(String.format(CONFIG, ops));
    }

    /**
     * Map.of throws on null values, so amount and biz must be set; only text may be null, which
     * the filter test relies on.
     */
    private static UEPEvent click(String spm, String amount, String biz, String text) {
        return new UEPClickEvent.Builder(System.currentTimeMillis()).spm(spm).text(text)
                .params(Map.of("amount", amount, "biz", biz)).build();
    }
}
