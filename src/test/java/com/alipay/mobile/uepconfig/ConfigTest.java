/*
 * Seeds the config service and the default shared preferences before Host.start. It then checks
 * that the getters of UEP.getConfig() parse each key, fall back to class defaults on bad or
 * missing values, and follow later putConfig calls. Typed configs come through get(Class), compute
 * and torch settings through queryComputeConfig and queryTorchConfig, and plain flags through
 * queryBoolConfig with a caller default. The page helper builds appearing native page events whose
 * name and spm vary per check.
 */
package com.alipay.mobile.uepconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alipay.mobile.appvisit.AppVisitJob;
import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.quinox.utils.SharedPreferenceUtil;
import com.alipay.mobile.uep.UEP;
import com.alipay.mobile.uep.config.UEPComputeConfig;
import com.alipay.mobile.uep.config.UEPConfig;
import com.alipay.mobile.uep.config.UEPTorchConfig;
import com.alipay.mobile.uep.event.UEPPageEvent;
import com.alipay.mobile.uep.host.Host;
import com.alipay.mobile.uepconfig.pojo.JobClusterConfig;
import com.alipay.mobile.uepconfig.pojo.StartAppConfig;
import com.alipay.mobile.uepconfig.pojo.TrackConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The settings other modules read through UEP.getConfig(). No event is emitted here, so nothing but the
 * getters themselves can make the component listen to the config service.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @Test
    public void gettersAnswerFromTheConfigServiceAndFollowItsChanges() {
        // The test fetches the ConfigService the component reads through the launcher's context,
        // so each putConfig here is what the getters see.
        ConfigService service = (ConfigService) LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(ConfigService.class.getName());
        service.putConfig("uep_startapp_event_config", "{\"enable\":\"no\"}");
        // Not JSON, so JobClusterConfig must fall back to its default allow list.
        service.putConfig("uep_job_cluster", "not json");
        service.putConfig("uep_compute_config",
                "{\"disableTorch\":\"YES\",\"torchLimitSize\":3,\"ignorePageList\":[{\"pageName\":\"com.t7\"}]}");
        service.putConfig("uep_ipv_page_config", "{\"matchSpms\":{\"a14\":[\"b62\"]}}");
        service.putConfig("ipv_appid_black_list", "[\"t7black\"]");
        service.putConfig("torch_gpath_step", "6");
        service.putConfig("t7_bool", "yes");
        // uep_track_config is read from the default shared preferences, not the service; commit
        // writes it synchronously, so it is in place before Host.start.
        SharedPreferenceUtil.getInstance().getDefaultSharedPreference(RuntimeEnvironment.getApplication()).edit()
                .putString("uep_track_config", "{\"redirectSpmTracker\":false}").commit();
        Host.start();
        UEPConfig config = UEP.getConfig();

        // Typed values: parsed from their key, sync keys from the preferences, class defaults when the
        // value is missing or unparsable; a change the service reports reaches get(Class) alone.
        assertFalse(config.get(StartAppConfig.class).isStartAppTrackEnable("t7app"));
        assertFalse(config.get(TrackConfig.class).redirectSpmTracker);
        // No key for the invalid app ids was set, so the default is empty.
        assertTrue(config.get(AppVisitJob.AppVisitInvalidAppIds.class).isEmpty());
        // The default allow list of the job cluster config includes AppVisitJob.
        assertTrue(config.get(JobClusterConfig.class).allowJobs.contains(AppVisitJob.class.getName()));
        // Changing the key after start flips the answer without another Host.start.
        service.putConfig("uep_startapp_event_config", "{\"enable\":\"yes\"}");
        assertTrue(config.get(StartAppConfig.class).isStartAppTrackEnable("t7app"));

        UEPComputeConfig compute = config.queryComputeConfig();
        // YES in capitals still counts as true.
        assertTrue(compute.disableTorch());
        assertEquals(3, compute.getTorchLimitSize());
        // The entry com.t7 is matched against the page name, so com.t7.Main is ignored while
        // com.t8 pages are not.
        assertTrue(compute.isIgnorePage(page("com.t7.Main", null)));
        assertFalse(compute.isIgnorePage(page("com.t8.Main", null)));
        UEPTorchConfig torch = config.queryTorchConfig();
        // matchSpms maps the a part of an spm to its allowed b parts, so a14.b62 is an IPV page
        // and a14.b63 is not.
        assertTrue(torch.isIPVPage(page("com.t7.Ipv", "a14.b62")));
        assertFalse(torch.isIPVPage(page("com.t7.Ipv", "a14.b63")));
        assertTrue(torch.isInAppIdBlacklist("t7black"));
        assertEquals(6, torch.getTorchGPathStep());
        // A set value beats the caller default, since yes reads as true even with false as
        // default; an unset key returns the default.
        assertTrue(config.queryBoolConfig("t7_bool", false));
        assertTrue(config.queryBoolConfig("t7_unset", true));

        // The getters re-read after these puts without restarting the host; {} brings disableTorch
        // back to its default of false.
        service.putConfig("uep_compute_config", "{}");
        service.putConfig("torch_gpath_step", "2");
        service.putConfig("t7_bool", "no");
        assertFalse(config.queryComputeConfig().disableTorch());
        assertEquals(2, config.queryTorchConfig().getTorchGPathStep());
        assertFalse(config.queryBoolConfig("t7_bool", true));
        // An empty value keeps the compute config in use.
        service.putConfig("uep_compute_config", "");
        assertFalse(config.queryComputeConfig().disableTorch());
    }

    /**
     * Token t7, native type and appear state are fixed; only name and spm vary between checks.
     */
    private static UEPPageEvent page(String name, String spm) {
        return new UEPPageEvent.Builder(System.currentTimeMillis()).pageToken("t7").pageName(name).spm(spm)
                .pageType(UEPPageEvent.PageType.PageTypeNative).state(UEPPageEvent.PageState.PageStateAppear).build();
    }
}
