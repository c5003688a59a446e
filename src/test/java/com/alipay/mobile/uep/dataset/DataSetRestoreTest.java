package com.alipay.mobile.uep.dataset;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.alipay.mobile.common.fgbg.FgBgMonitor;
import com.alipay.mobile.uep.UEP;
import com.alipay.mobile.uep.dataset.utils.Utils;
import com.alipay.mobile.uep.event.UEPClickEvent;
import com.alipay.mobile.uep.host.Host;
import com.alipay.mobile.uepbiz.framework.EnvironmentImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Aggregate state of a feature job goes to SQLite when the app goes to background and comes back when the job's
 * cluster starts again: each aggregate kind's stored JSON is restored, and a window over 3 days reduces the rows
 * stored for earlier days.
 */
@RunWith(RobolectricTestRunner.class)
public class DataSetRestoreTest {

    private static final String JOB = """
            {"version": "1.0.0", "name": "restore_stat", "unit": "day", "lifecycle": 30, "group": [3], "events": ["click"],
             "opArrary": [
              {"op": "map", "result": {"amount": "$params.amount", "qty": "$params.qty", "biz": "$params.biz"}},
              {"op": "aggregate", "result": {"n": "COUNT()", "total": "SUM($amount)", "qty": "SUM($qty)",
               "mean": "AVG($amount)", "hi": "MAX($amount)", "lo": "MIN($amount)", "bizs": "CONCAT_AGG($biz)",
               "head": "FIRST(2)", "tail": "LAST(2)"}}]}
            """;
    private static final String JOB_NAME = "restore_stat";
    private static final String[] NAMES = {"n", "total", "qty", "mean", "hi", "lo", "bizs", "head", "tail"};

    @Test
    public void restartRestoresStoredStateAndWindowsReduceEarlierDays() throws Exception {
        DataSetJobTest.start("t6_restore", JOB);
        click("0", "0", "prime");    // loads the config; the job starts with the next event
        click("10", "1", "a");
        click("20", "2", "b");
        String both = "n=2 total=30.0 qty=3.0 mean=15.0 hi=20.0 lo=10.0 bizs=a,b head=[a, b] tail=[a, b]";
        assertEquals(both, DataSetJobTest.await(both, () -> results(1)));
        assertEquals(both, results(3));

        // As if those rows had been stored on each of the last 3 days: today starts empty, and the 3-day window
        // reduces the rows of the 2 days before today (the one 3 days back is out of it).
        restart(18, () -> storeAsEarlierDays(1, 2, 3));
        click("30", "3", "c");
        String today = "n=1 total=30.0 qty=3.0 mean=30.0 hi=30.0 lo=30.0 bizs=c head=[c] tail=[c]";
        assertEquals(today, DataSetJobTest.await(today, () -> results(1)));
        assertEquals("n=5 total=90.0 qty=9.0 mean=18.0 hi=30.0 lo=10.0 bizs=a,b,a,b,c head=[a, b] tail=[b, c]",
                results(3));

        // Same day: the stored units are restored and the new event adds to them.
        restart(72, () -> { });
        click("36", "4", "d");
        String restored = "n=2 total=66.0 qty=7.0 mean=33.0 hi=36.0 lo=30.0 bizs=c,d head=[c, d] tail=[c, d]";
        assertEquals(restored, DataSetJobTest.await(restored, () -> results(1)));
        assertEquals("n=6 total=126.0 qty=13.0 mean=21.0 hi=36.0 lo=10.0 bizs=a,b,a,b,c,d head=[a, b] tail=[c, d]",
                results(3));
    }

    private static void click(String amount, String qty, String biz) {
        new UEPClickEvent.Builder(System.currentTimeMillis()).pageToken("T6R").spm("r1.b1.c1.d1")
                .params(Map.of("amount", amount, "qty", qty, "biz", biz)).emit();
    }

    /**
     * The host moves the app to background (the job's state goes to SQLite), the dataset cluster stops as after
     * its idle time, then the app comes back; the next event starts the cluster again. Each of the 9 aggregates
     * stores one row per unit and day.
     */
    private static void restart(int rows, Runnable whileStopped) throws InterruptedException {
        FgBgMonitor monitor = FgBgMonitor.getInstance(RuntimeEnvironment.getApplication());
        monitor.moveToBackground();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(String.valueOf(rows), DataSetJobTest.await(String.valueOf(rows), DataSetRestoreTest::storedRows));
        ((EnvironmentImpl) UEP.getEnvironment()).destroyJobCluster("dataset");
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().endsWith("-dataset")) {
                thread.join(5000);
            }
        }
        whileStopped.run();
        monitor.moveToForeground();
    }

    private static String storedRows() {
        try (SQLiteDatabase db = openDb();
             Cursor cursor = db.rawQuery("SELECT count(*) FROM state_data WHERE jobname = ?", new String[] {JOB_NAME})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** Copies today's rows of the job to the given days back (as those days' units), then drops today's rows. */
    private static void storeAsEarlierDays(int... daysBack) {
        long day = Duration.ofDays(1).toMillis();
        Long today = Utils.getUnitTime("day");
        try (SQLiteDatabase db = openDb()) {
            for (int back : daysBack) {
                db.execSQL("INSERT INTO state_data (jobname, uid, name, namespace, timestamp, content) SELECT jobname,"
                        + " uid, name, namespace + ?, timestamp - ?, content FROM state_data WHERE jobname = ? AND timestamp = ?",
                        new Object[] {back, back * day, JOB_NAME, today});
            }
            db.execSQL("DELETE FROM state_data WHERE jobname = ? AND timestamp = ?", new Object[] {JOB_NAME, today});
        }
    }

    private static SQLiteDatabase openDb() {
        return SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("job_state.db").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
    }

    /** Every result of the job for one unit, e.g. "n=2 total=30.0 ... head=[a, b]" (records shown by biz). */
    private static String results(int unit) {
        StringBuilder text = new StringBuilder();
        for (String name : NAMES) {
            Object value = DataCenter.getInstance().getData(name, unit);
            if (value instanceof List) {
                List<Object> bizs = new ArrayList<>();
                for (Object record : (List<?>) value) {
                    bizs.add(((Map<?, ?>) record).get("biz"));
                }
                value = bizs;
            } else if (value instanceof Number && !(value instanceof Integer)) {
                value = ((Number) value).doubleValue();
            }
            text.append(text.length() == 0 ? "" : " ").append(name).append('=').append(value);
        }
        return text.toString();
    }
}
