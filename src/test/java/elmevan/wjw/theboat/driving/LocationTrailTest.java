/*
 * Tests how LocationService handles GPS locations while a task runs. Most tests get ready through
 * DriveTest: login, an installed order, the home screen, and the service listening to the GPS.
 * They then feed locations through a helper that waits until the latest latitude is saved in
 * preferences. Comma-separated lists under keys such as LATS hold points the server has not
 * accepted, and an empty LATS means the points were uploaded. Further tests cover dropped cell and
 * empty locations, steps from a step counter or an accelerometer, and how stopping the service and
 * firing its alarm end or restart tracking.
 */
package elmevan.wjw.theboat.driving;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.List;

import elmevan.wjw.theboat.Constant;
import elmevan.wjw.theboat.MainActivity;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.service.LocationService;
import standin.server.StandInServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** LocationService: the trail while a task runs, dropped fixes, steps, stop and restart. */
public class LocationTrailTest extends DriveTest {

    @Test
    public void trailIsUploadedWhileTheTaskRuns() throws Throwable {
        // The first location comes before the task so the start has a position. The two later ones
        // are 0.01° of latitude apart, about 1.11 km each. About 2.22 km at 0.50 per km matches
        // the 1.11 in the record.
        MainActivity main = readyToDrive();
        fix(22.54, 114.05);
        startTask(main);
        fix(22.55, 114.05);
        fix(22.56, 114.05);
        assertEquals("", pref(Constant.LATS));
        assertEquals("预计可得收益：1.11元", record(main));
    }

    @Test
    public void fixesPileUpWhileTheServerIsUnreachable() throws Throwable {
        MainActivity main = readyToDrive();
        fix(22.54, 114.05);
        fix(22.55, 114.05);
        // Before the task starts, two locations leave only one point in LATS.
        assertEquals(1, pref(Constant.LATS).split(",").length);
        startTask(main);
        // The server stops after the task starts, so the next uploads fail and their points pile
        // up; restarting on the same port lets later calls work again.
        server.stop();
        fix(22.56, 114.05);
        fix(22.57, 114.05);
        server = StandInServer.start(Integer.parseInt(PORT));
        // At least the two unreachable points are held, and every parallel list must have the same
        // length so entries stay aligned by index.
        int points = pref(Constant.LATS).split(",").length;
        assertTrue(points >= 2);
        for (String list : new String[]{Constant.LNTS, Constant.TIMES, Constant.ACCS, Constant.SPEEDS, Constant.AGS}) {
            assertEquals(list, points, pref(list).split(",").length);
        }
    }

    @Test
    public void fixesTheServerRefusesAreKept() throws Throwable {
        startTask(readyToDrive());
        // With the server clock 61 days ahead, the server answers "任务未开始" and both following
        // points stay in the lists.
        StandInServer.advanceClock(61L * 24 * 3600 * 1000); // the ad has ended: "任务未开始"
        fix(22.58, 114.05);
        fix(22.59, 114.05);
        assertEquals(2, pref(Constant.LATS).split(",").length);
    }

    @Test
    public void cellAndEmptyFixesAreDropped() throws Throwable {
        startTask(readyToDrive());
        // Reflection reaches the service's private AMap listener so locations can be handed to it
        // directly, without going through the GPS.
        Field field = LocationService.class.getDeclaredField("locationListener");
        field.setAccessible(true);
        AMapLocationListener listener = (AMapLocationListener) field.get(tracking.get());
        AMapLocation cell = new AMapLocation("lbs");
        cell.setLocationType(AMapLocation.LOCATION_TYPE_CELL);
        cell.setLatitude(22.54);
        cell.setLongitude(114.05);
        listener.onLocationChanged(cell);
        // Neither a cell-tower location nor an AMapLocation without coordinates changes the latest
        // position or the trail.
        listener.onLocationChanged(new AMapLocation("gps"));
        settle();
        assertEquals("", pref(Constant.LAT));
        assertEquals("", pref(Constant.LATS));
    }

    @Test
    public void countedStepsMarkTheUploadAsWalking() throws Throwable {
        // The step counter feature and sensor are registered before readyToDrive, so they already
        // exist when the service starts.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors()).addSensor(counter);
        MainActivity main = readyToDrive();
        fix(22.54, 114.05);
        startTask(main);
        // Counter readings 100 then 130 store 30 steps. The next upload clears them, so that leg
        // counts as walking and the record shows 0.56 instead of 1.11.
        sense(counter, 100, 130);
        assertEquals("30", pref(Constant.Step));
        fix(22.55, 114.05);
        assertEquals("", pref(Constant.Step));
        fix(22.56, 114.05);
        assertEquals("预计可得收益：0.56元", record(main));
    }

    @Test
    public void accelerometerCountsStepsWithoutACounter() {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors()).addSensor(accelerometer);
        grantLocation();
        start(MainActivity.class);
        track();
        // A rise from 9.8 to 13 and back counts as one step.
        sense(accelerometer, 9.8f, 13f, 9.8f);
        assertEquals("1", pref(Constant.Step));
        // Destroying the service must unregister its sensor listeners; tracking is cleared so the
        // @After hook does not destroy it a second time.
        tracking.destroy();
        tracking = null;
        assertTrue(shadowOf(sensors()).getListeners().isEmpty());
    }

    @Test
    public void stopEndsTrackingAndTheAlarmStartsItAgain() {
        grantLocation();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        track();
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // Firing the scheduled alarm makes the app toast and request LocationService again; that
        // request is consumed, then delivered as start id 2.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        waitForToast("收到定时广播");
        startedService(LocationService.class);
        tracking.startCommand(0, 2);
        // Destroying home stops the service; once the service is destroyed, the last broadcast is
        // "com.example.location" and no alarm is left.
        main.pause().stop().destroy();
        assertEquals(LocationService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        tracking.destroy();
        tracking = null;
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        assertEquals("com.example.location", sent.get(sent.size() - 1).getAction());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        // A later timer broadcast must not bring back GPS listening.
        app().sendBroadcast(new Intent("com.baidu.locSDK.test.timer1"));
        settle();
        assertTrue(shadowOf(gps()).getLocationUpdateListeners().isEmpty());
    }

    static SensorManager sensors() {
        return (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
    }

    static void sense(Sensor sensor, float... values) {
        for (float value : values) {
            shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensor).setValues(new float[]{value, 0, 0}).setTimestamp(System.nanoTime()).build());
        }
    }

    /**
     * The wait needs both the "暂停任务" label and an emptied LATS, which show that the task has
     * started and the pending points were cleared.
     */
    static void startTask(MainActivity main) {
        click(main, R.id.AdSense);
        waitUntil(() -> label(main).equals("暂停任务") && pref(Constant.LATS).isEmpty());
        settle(); // the next fix falls in a later second (times are whole seconds)
    }

    /** The money line of the record that "暂停任务" shows. */
    static String record(MainActivity main) {
        click(main, R.id.AdSense);
        waitForDialog();
        // The second line of the dialog's message holds the expected income.
        return dialogText().split("\n")[1];
    }
}
