/*
 * Robolectric tests of click merging in combine mode: start() stores uep_combine_mode as yes in
 * the default shared preference and only then starts the host. Each test emits a page Appear, an
 * auto click, a manual click and a Disappear on a Nebula container page with a web URL as sub
 * page. clicksOf waits for the page's monitor report, then lists the click reports carrying that
 * page's spm. The gap between the two clicks decides the outcome: 500 ms merges them into one mix
 * click, 600 ms leaves two.
 */
package com.alipay.mobile.behaviorcenter;

import static org.junit.Assert.assertEquals;

import com.alipay.mobile.quinox.utils.SharedPreferenceUtil;
import com.alipay.mobile.uep.event.UEPBehavior.CombineType;
import com.alipay.mobile.uep.event.UEPClickEvent;
import com.alipay.mobile.uep.event.UEPPageEvent;
import com.alipay.mobile.uep.event.UEPPageEvent.PageState;
import com.alipay.mobile.uep.event.UEPPageEvent.PageType;
import com.alipay.mobile.uep.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Combine mode, switched on by the host's preference read at UEP.init: auto and manual clicks merge. */
@RunWith(RobolectricTestRunner.class)
public class CombineModeTest {

    /**
     * Container activity name shared by every page; pages differ by token, sub page URL, spm and
     * scm.
     */
    private static final String NEBULA = "com.alipay.mobile.nebulax.integration.mpaas.activity.NebulaActivity$Main";

    private static long start() {
        SharedPreferenceUtil.getInstance().getDefaultSharedPreference(RuntimeEnvironment.getApplication()).edit()
                .putString("uep_combine_mode", "yes").commit();
        Host.start();
        return System.currentTimeMillis();
    }

    private static void page(long ts, String token, PageType type, PageState state) {
        // spm and scm are the token with a prefix, e.g. spm.cmS and scm.cmS, which click reports
        // carry back as pageSpm and pageScm.
        new UEPPageEvent.Builder(ts).pageToken(token).subPageToken(token + "-sub").pageName(NEBULA)
                .subPageName("https://m.example.com/" + token).appId("20000003").sdkVersion("1.0")
                .pageType(type).state(state).spm("spm." + token).scm("scm." + token).emit();
    }

    private static void click(long ts, String token, CombineType combine, String spm) {
        // Both clicks on a page share xPath and target, so they differ only in time, combine type
        // and spm, which is null for the auto click.
        new UEPClickEvent.Builder(ts).pageToken(token).subPageToken(token + "-sub").xPath("/" + token + "/btn")
                .target(token + "-btn").spm(spm).clickable(true).combine(combine).emit();
    }

    /** "combineType spm" of each click on the page, once the page's close report came out. */
    private static List<String> clicksOf(String token) {
        // The page monitor report is awaited first so the click reports are read only once this
        // page has closed.
        Host.await("AntTrackerPageMonitorEventFieldsPB", "spm", "spm." + token, 1);
        List<String> clicks = new ArrayList<>();
        // Each entry also holds the page scm as a third part, e.g. auto null scm.cmS.
        for (String report : Host.reports("AntTrackerClickEventFieldsPB", "pageSpm", "spm." + token)) {
            clicks.add(Host.field(report, "combineType") + " " + Host.field(report, "spm")
                    + " " + Host.field(report, "pageScm"));
        }
        return clicks;
    }

    @Test
    public void autoAndManualClickWithin500msOnH5OrTinyPageMergeIntoOneMixClickWithPageSpmScm() {
        long t = start();
        for (PageType type : new PageType[] {PageType.PageTypeH5, PageType.PageTypeTiny}) {
            // The type's value goes into the token, giving each page its own spm and scm.
            String token = "cm" + type.value();
            page(t, token, type, PageState.PageStateAppear);
            click(t + 1000, token, CombineType.CombineTypeAuto, null);
            // 500 ms after the auto click, at the merge limit; the merged click takes this manual
            // spm.
            click(t + 1500, token, CombineType.CombineTypeManual, "spm." + token + ".c1.d1");
            page(t + 3000, token, type, PageState.PageStateDisAppear);
            // The next page's events start 5 s later, after this page's Disappear at t+3000.
            t += 5000;
        }

        for (PageType type : new PageType[] {PageType.PageTypeH5, PageType.PageTypeTiny}) {
            String token = "cm" + type.value();
            assertEquals(Arrays.asList("mix spm." + token + ".c1.d1 scm." + token), clicksOf(token));
        }
    }

    @Test
    public void autoAndManualClick600msApartStaySeparate() {
        long t = start();
        page(t, "cmS", PageType.PageTypeTiny, PageState.PageStateAppear);
        click(t + 1000, "cmS", CombineType.CombineTypeAuto, null);
        // 600 ms after the auto click, over the limit, so both clicks are reported and the auto
        // one keeps a null spm.
        click(t + 1600, "cmS", CombineType.CombineTypeManual, "spm.cmS.c1.d1");
        page(t + 3000, "cmS", PageType.PageTypeTiny, PageState.PageStateDisAppear);

        assertEquals(Arrays.asList("auto null scm.cmS", "manual spm.cmS.c1.d1 scm.cmS"), clicksOf("cmS"));
    }
}
