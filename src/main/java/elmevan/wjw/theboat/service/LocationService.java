/*
 * Runs in the foreground to collect location fixes and step counts, buffer the fixes in
 * preferences and upload them. onCreate registers a step sensor listener whose callback stores the
 * count under Constant.Step. onStartCommand starts a ten-second timer and an exact alarm, and on
 * every tick or alarm the AMap client is configured and asked for a location. Each usable fix is
 * saved as the latest position and added to six comma-separated lists that Upload posts and trims
 * on success. The first fix seeds these lists; later fixes are added only while IS_START is "1". A
 * screen wake lock is taken and released along the way, and onDestroy tears all of this down
 * before broadcasting com.example.location.
 */
package elmevan.wjw.theboat.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import elmevan.wjw.theboat.Constant;
import elmevan.wjw.theboat.ConstantUtil;
import elmevan.wjw.theboat.step.OnStepCounterListener;
import elmevan.wjw.theboat.step.TodayStepCounter;
import elmevan.wjw.theboat.step.TodayStepDetector;
import elmevan.wjw.theboat.step.WakeLockUtils;
import elmevan.wjw.theboat.util.ActivityUtil;
import elmevan.wjw.theboat.util.LogTools;
import elmevan.wjw.theboat.util.PreUtil;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LocationService extends Service {
    /**
     * Set in onStartCommand together with mReceiver, so onDestroy touches it only when mReceiver
     * is set, and AlarmReceivers only runs after both exist.
     */
    private AlarmManager manager;
    /**
     * Created lazily by initLocation and shared by the timer task and AlarmReceivers;
     * destroyLocation sets it back to null, so the next initLocation builds a new client.
     */
    private AMapLocationClient locationClient = null;
    //声明mLocationOption对象
    private AMapLocationClientOption locationOption = new AMapLocationClientOption();
    //定时器
    private Timer mTimer;
    /**
     * Holds only the broadcast built in onDestroy; the onStartCommand parameter with the same name
     * hides this field inside that method.
     */
    private Intent intent;
    /**
     * Passed unchanged to TodayStepCounter; nothing in this class changes it from false.
     */
    private boolean mSeparate = false;
    /**
     * Non-null exactly while this class holds a lock: acquireWakeLock creates and acquires one
     * only when the field is null, and releaseWakeLock releases it and clears the field.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Static, so it can be read without a service reference; it is updated only when a step
     * listener registration is requested after the listener already exists.
     */
    public static int CURRENT_STEP = 0;
    /**
     * Rebuilt on each onStartCommand with request code 0 and FLAG_UPDATE_CURRENT, so it identifies
     * the same alarm each time; AlarmReceivers and onDestroy use the latest value.
     */
    private PendingIntent pi;
    private AlarmReceivers mReceiver;
    /**
     * Passed unchanged to TodayStepCounter; nothing in this class changes it from false.
     */
    private boolean mBoot = false;
    /**
     * Fetched in onCreate before startStepDetector runs, because the step listener registration
     * needs it.
     */
    private SensorManager sensorManager;
    private TodayStepCounter stepCounter;
    private TodayStepDetector mStepDetector;
    /**
     * Zero is the value of SensorManager.SENSOR_DELAY_FASTEST, so the step sensors report as fast
     * as they can.
     */
    private static final int SAMPLING_PERIOD_US = 0;


    /**
     * The service only supports being started; returning null means callers cannot bind to it.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        // A bare Notification with the no-clear and ongoing flags is what gets passed to
        // startForeground; the id 1 is non-zero, as startForeground requires.
        Notification noti = new Notification();
        noti.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        startForeground(1, noti);
        LogTools.e("定位开始", "oncreate");
        sensorManager = (SensorManager) this
                .getSystemService(SENSOR_SERVICE);
        // Runs once per service instance, so the step listeners are registered before any start
        // command arrives.
        startStepDetector();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogTools.e("定位开始", "");
        // A further start (AlarmReceiver) replaces the timer instead of adding one.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // initLocation must run before startLocation on every tick, because locationClient
                // stays null until the first initLocation call.
                LogTools.e("定位计时", "");
                //初始化定位
                initLocation();
                //启动定位
                locationClient.startLocation();
                //开启锁
                acquireWakeLock();
            }
        };
        // The first tick runs at once and then every 10000 ms at a fixed rate, on the Timer's own
        // thread rather than the main thread.
        mTimer.scheduleAtFixedRate(task, 0, 1000 * 10);

        manager = (AlarmManager) getSystemService(ALARM_SERVICE);//闹钟服务
        // The receiver re-arms the alarm on every firing, because exact alarms on API 19+ fire
        // only once. It is registered once per service instance.
        if (mReceiver == null) {
            mReceiver = new AlarmReceivers();
            registerReceiver(mReceiver, new IntentFilter("com.baidu.locSDK.test.timer1"));
        }
        pi = PendingIntent.getBroadcast(this, 0, new Intent("com.baidu.locSDK.test.timer1"),
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The first alarm is due immediately (now in elapsedRealtime). On API 19 and later,
        // AlarmReceivers sets each following alarm 20000 ms after the last. Below API 19,
        // setRepeating repeats every 20000 ms by itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            manager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), pi);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            manager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), pi);
        } else {
            manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 20000, pi);
        }
        // The base implementation returns START_STICKY for apps targeting API 5 or later, whatever
        // its flags argument is, so after being killed the service is recreated with a null
        // intent.
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    @Override
    public void onDestroy() {
        LogTools.e("定位关闭", "");
        // The timer goes first, so that no later tick rebuilds or uses the client destroyed below.
        if (mTimer != null) {
            mTimer.cancel();
        }
        // stopLocation runs before destroyLocation, which also clears the options object, so a
        // later initLocation starts from scratch.
        if (null != locationClient) {
            locationClient.stopLocation();
            //销毁定位客户端
            destroyLocation();
        }
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            // The alarm is cancelled with the same PendingIntent it was set with, so no further
            // alarm broadcast is sent for the receiver that was just removed.
            manager.cancel(pi);
        }
        // The step listeners registered in onCreate stop with the service.
        if (stepCounter != null) sensorManager.unregisterListener(stepCounter);
        if (mStepDetector != null) sensorManager.unregisterListener(mStepDetector);
        releaseWakeLock();
        // The com.example.location broadcast is sent only after all teardown steps, so anything
        // reacting to it sees the service already stopped.
        intent = new Intent();
        intent.setAction("com.example.location");
        sendBroadcast(intent);
        super.onDestroy();
    }

    //初始化定位
    private void initLocation() {
        //初始化client
        if (locationClient == null) {
            locationClient = new AMapLocationClient(getApplicationContext());
        }
        //设置定位参数
        initLocationOption();
        // locationOption can be null after destroyLocation, so initLocationOption has to run first
        // to recreate it before it is applied here.
        locationClient.setLocationOption(locationOption);
        //设置定位回调监听
        locationClient.setLocationListener(locationListener);
    }

    /**
     * Writes the same values on every call, so repeated ticks leave the options unchanged; the
     * 10000 ms interval matches the timer period in onStartCommand.
     */
    private void initLocationOption() {
        //初始化定位参数
        if (locationOption == null) {
            locationOption = new AMapLocationClientOption();
        }
        //设置定位场景和高精度模式
        locationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Sport);
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否优先返回GPS定位结果
        locationOption.setGpsFirst(false);
        //设置是否返回地址信息
        locationOption.setNeedAddress(true);
        //定位间隔，单位是毫秒
        locationOption.setInterval(1000 * 10);
        //设置是否使用传感器
        locationOption.setSensorEnable(true);
        //设置是否开启wifi扫描
        locationOption.setWifiScan(true);

        //设置是否开启缓存
        locationOption.setLocationCacheEnable(true);
    }


    /**
     * 定位回调
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(final AMapLocation location) {
            // A null location releases the wake lock and stores nothing.
            if (null != location) {
                // This summary is used only for logging.
                String s = "方式" + location.getProvider() + location.getLocationType() +//
                        "\n" + "---" + location.getLatitude() +//
                        "\n" + "---" + location.getLongitude() +//
                        "\n" + "时间" + "---" + ActivityUtil.timeStampTpDate(System.currentTimeMillis()) +//
                        "\n" + "角度" + "---" + location.getBearing() +//
                        "\n" + "速度" + "---" + location.getSpeed() +//
                        "\n" + "海拔" + "---" + location.getAltitude() +//
                        "\n" + "精度" + "---" + location.getAccuracy();
                LogTools.e("启动服务定位", s);
                Log.e("AmapError", "location Error, ErrCode:"
                        + location.getErrorCode() + ", errInfo:"
                        + location.getErrorInfo());
                // A cell-tower fix is not stored or uploaded; the wake lock is released instead.
                if (location.getLocationType() != AMapLocation.LOCATION_TYPE_CELL) {
                    // A fix counts as usable only when both coordinates are non-zero. Its values
                    // are turned into strings with + "" so they can be stored and joined.
                    if (location.getLatitude() != 0 && location.getLongitude() != 0) {//定位成功
                        String lat = location.getLatitude() + "";
                        String lng = location.getLongitude() + "";
                        String acc = location.getAccuracy() + "";
                        String speed = location.getSpeed() + "";
                        String bearing = location.getBearing() + "";
                        // The latest-fix keys are overwritten by every usable fix, whatever
                        // IS_START holds.
                        PreUtil.putString(getApplicationContext(), Constant.CITY, location.getCity());//当前城市
                        PreUtil.putString(getApplicationContext(), Constant.District, location.getDistrict());//区 县
                        LogTools.e("当前城市", location.getProvider() + "  " + location.toString());
                        PreUtil.putString(getApplicationContext(), Constant.LAT, lat);
                        PreUtil.putString(getApplicationContext(), Constant.LNT, lng);
                        PreUtil.putString(getApplicationContext(), Constant.ACC, acc);
                        PreUtil.putString(getApplicationContext(), Constant.SPEED, speed);
                        PreUtil.putString(getApplicationContext(), Constant.AG, bearing);
                        // The lists start over when both LATS and LNTS are empty. That is the case
                        // for the very first fix, or after a successful upload has cleared every
                        // point. Such a fix seeds all six lists with one value, even when IS_START
                        // is not "1".
                        if (PreUtil.getString(getApplicationContext(), Constant.LATS, "").equals("") && PreUtil.getString(getApplicationContext(), Constant.LNTS, "").equals("")) {//判断是不是初始
                            PreUtil.putString(getApplicationContext(), Constant.LATS, lat);
                            PreUtil.putString(getApplicationContext(), Constant.LNTS, lng);
                            // TIMES holds epoch seconds taken as the first ten digits of the
                            // millisecond clock; for a 13-digit value such as 1234567890123 this
                            // gives 1234567890.
                            PreUtil.putString(getApplicationContext(), Constant.TIMES, (System.currentTimeMillis() + "").substring(0, 10));
                            PreUtil.putString(getApplicationContext(), Constant.ACCS, acc);
                            PreUtil.putString(getApplicationContext(), Constant.SPEEDS, speed);
                            PreUtil.putString(getApplicationContext(), Constant.AGS, bearing);
                        } else {
                            // Later fixes append one value to every list, which keeps the six
                            // lists the same length; for example, LATS "30.1" followed by a fix at
                            // 30.2 becomes "30.1,30.2".
                            if (PreUtil.getString(getApplicationContext(), Constant.IS_START, "0").equals("1")) {
                                PreUtil.putString(getApplicationContext(), Constant.LATS, PreUtil.getString(getApplicationContext(), Constant.LATS, "") + "," + lat);
                                PreUtil.putString(getApplicationContext(), Constant.LNTS, PreUtil.getString(getApplicationContext(), Constant.LNTS, "") + "," + lng);
                                PreUtil.putString(getApplicationContext(), Constant.TIMES, PreUtil.getString(getApplicationContext(), Constant.TIMES, "") + "," + (System.currentTimeMillis() + "").substring(0, 10));
                                PreUtil.putString(getApplicationContext(), Constant.ACCS, PreUtil.getString(getApplicationContext(), Constant.ACCS, "") + "," + acc);
                                PreUtil.putString(getApplicationContext(), Constant.SPEEDS, PreUtil.getString(getApplicationContext(), Constant.SPEEDS, "") + "," + speed);
                                PreUtil.putString(getApplicationContext(), Constant.AGS, PreUtil.getString(getApplicationContext(), Constant.AGS, "") + "," + bearing);
                            }
                        }
                        // While IS_START is "1", every usable fix triggers an upload of the whole
                        // buffer, so there is roughly one request per timer or alarm fix.
                        if (PreUtil.getString(getApplicationContext(), Constant.IS_START, "0").equals("1")) {
                            LogTools.e("上传66666666666666666666666666", "vv" + PreUtil.getString(getApplicationContext(), Constant.LATS, "") + " \n " + PreUtil.getString(getApplicationContext(), Constant.LNTS, "") + " \n "
                                    + PreUtil.getString(getApplicationContext(), Constant.TIMES, "") + " \n " + PreUtil.getString(getApplicationContext(), Constant.ACCS, "") + " \n "
                                    + PreUtil.getString(getApplicationContext(), Constant.SPEEDS, "") + " \n " + PreUtil.getString(getApplicationContext(), Constant.AGS, ""));
                            Upload(location.getCity());
                        }

                    } else {
                        // A fix with zero coordinates drops the held lock and immediately takes a
                        // new one, so the device stays awake for the next attempt.
                        releaseWakeLock();
                        acquireWakeLock();
                    }
                } else {
                    // A cell-tower fix releases the lock without taking it again; the next timer
                    // tick acquires it again.
                    releaseWakeLock();
                }
            } else {
                releaseWakeLock();
            }
        }
    };


    /**
     * 上传记录的位置轨迹
     **/
    private void Upload(final String city) {
        // status is "1" when a step count is stored under Constant.Step and "0" otherwise. A
        // successful upload clears Step, so "1" means steps have arrived since the last accepted
        // upload.
        String status;
        if (PreUtil.getString(this, Constant.Step, "").equals("")) {
            status = "0";
        } else {
            status = "1";
        }
        // Every parameter is read from preferences when this call runs. IS_STARTS defaults to "0"
        // and is reset to "0" right after the post is queued, so a "1" set elsewhere goes out with
        // one upload only.
        final RequestParams params = ConstantUtil.getUpdateLocationParams(PreUtil.getString(this, Constant.TOKEN, ""), PreUtil.getString(this, Constant.ORDER_ID, ""),
                PreUtil.getString(this, Constant.LATS, ""), PreUtil.getString(this, Constant.LNTS, ""), PreUtil.getString(this, Constant.TIMES, ""), PreUtil.getString(this, Constant.IS_STARTS, "0"),
                city, PreUtil.getString(this, Constant.ACCS, ""), PreUtil.getString(this, Constant.SPEEDS, ""), PreUtil.getString(this, Constant.AGS, ""), status, PreUtil.getString(this, Constant.District, ""));
        // The number of points this upload carries.
        final int sent = PreUtil.getString(this, Constant.LATS, "").split(",").length;
        // post returns at once and the callback runs later, by which time more fixes may have been
        // added to the lists.
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                LogTools.e("更新位置信息数据", result.toString());
                // Any response, whatever its status, takes the wake lock again if none is held.
                acquireWakeLock();
                // Only status "1" drops the points it carried, so after a refusal or an error they
                // stay and go out with the next upload, as do fixes added while it ran.
                if (result.optString("status").equals("1")) {
                    // Each list drops the same count, which keeps them aligned. For example, with
                    // sent = 2 and LATS "a,b,c" (c added during the request), LATS becomes "c".
                    PreUtil.putString(getApplicationContext(), Constant.LATS, unsent(Constant.LATS, sent));
                    PreUtil.putString(getApplicationContext(), Constant.LNTS, unsent(Constant.LNTS, sent));
                    PreUtil.putString(getApplicationContext(), Constant.TIMES, unsent(Constant.TIMES, sent));
                    PreUtil.putString(getApplicationContext(), Constant.ACCS, unsent(Constant.ACCS, sent));
                    PreUtil.putString(getApplicationContext(), Constant.SPEEDS, unsent(Constant.SPEEDS, sent));
                    PreUtil.putString(getApplicationContext(), Constant.AGS, unsent(Constant.AGS, sent));
                    // Clearing Step makes the next upload send status "0" unless new steps are
                    // counted first.
                    PreUtil.putString(getApplicationContext(), Constant.Step, "");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {
                // x.app() supplies an application context, so the toast does not depend on any
                // activity.
                ActivityUtil.showToast(x.app(), "cancelled");
            }

            @Override
            public void onFinished() {
                // Runs after every outcome (success, error or cancel) and logs the request URI.
                LogTools.e("访问数据：", params.getUri());
            }
        });
        // This runs right after the request is queued, not after the response comes back.
        PreUtil.putString(this, Constant.IS_STARTS, "0");
    }


    /** The buffered list under key without its first n points ("" when no more are left). */
    private String unsent(String key, int n) {
        // With n = 2 and "a,b,c", the copy is ["c"] and the join gives "c". When n is at least the
        // length, the result is "", which makes the next usable fix reseed the lists.
        String[] points = PreUtil.getString(getApplicationContext(), key, "").split(",");
        return points.length <= n ? "" : TextUtils.join(",", Arrays.copyOfRange(points, n, points.length));
    }

    /**
     * 销毁定位
     */
    private void destroyLocation() {
        // Clearing locationOption as well means initLocationOption creates a new options object on
        // the next tick.
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    /**
     * 获取唤醒锁并点亮屏幕
     */
    private void acquireWakeLock() {
        // A lock is created and acquired only when none is held, so repeated calls between
        // releases acquire once, and a single release frees it.
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) this.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            // With ACQUIRE_CAUSES_WAKEUP, the screen-bright lock turns the screen on when
            // acquired; ON_AFTER_RELEASE keeps it on for a short time after release.
            wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "ZHENGYI.WZY");
            wakeLock.setReferenceCounted(true);
            if (null != wakeLock) {
                wakeLock.acquire();
                Log.e("添加锁", "get powermanager wakelock!");
            }
        }

    }

    /**
     * 释放锁
     */
    private void releaseWakeLock() {
        LogTools.e("xxxxxxxx唤醒", "x");
        // Clearing the field after release lets the next acquireWakeLock create and acquire a new
        // lock.
        if (null != wakeLock) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Registered at run time in onStartCommand for the alarm action. Each delivery schedules the
     * next alarm and requests a location.
     */
    public class AlarmReceivers extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On API 19 and later, each delivery sets the next alarm 20000 ms ahead. Below API 19
            // nothing is set here, because setRepeating already repeats.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                manager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000 * 20, pi);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                manager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000 * 20, pi);
            }
            //初始化定位
            initLocation();
            //启动定位
            locationClient.startLocation();
            // Unlike the timer path, which acquires the lock, this path releases it right after
            // requesting a location.
            releaseWakeLock();
        }
    }


    /**
     * 开始检测计步
     **/
    private void startStepDetector() {
        // On API 19 and later, a hardware step counter is used when the feature is reported. In
        // every other case steps come from the accelerometer through TodayStepDetector.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (isStepCounter()) {
                addStepCounterListener();
            } else {
                addBasePedoListener();
            }
        } else {
            addBasePedoListener();
        }
    }

    /**
     * 计步回调
     **/
    private OnStepCounterListener mOnStepCounterListener = new OnStepCounterListener() {

        @Override
        public void onChangeStepCounter(int step) {
            LogTools.e("步行", "是步行" + step);
            // Only the latest count is kept, as a string; Upload reads it to set status and clears
            // it after an accepted upload.
            PreUtil.putString(getApplicationContext(), Constant.Step, step + "");
        }

        @Override
        public void onStepCounterClean() {
        }
    };

    /**
     * 判断该特性类型的传感器在设备上是否可用。
     */
    private boolean isStepCounter() {
        // The feature flag can be set even when getDefaultSensor returns null;
        // addStepCounterListener checks for that case.
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER);
    }


    /**
     * 添加传感器监听
     **/
    private void addStepCounterListener() {
        LogTools.e("定位开始", "addStepCounterListener");
        // Registers only once; later calls just copy the current step count into CURRENT_STEP.
        if (stepCounter == null) {
            Sensor countSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);

            // With no sensor returned, stepCounter stays null and no step listener is registered
            // on this path.
            if (countSensor != null) {
                // mSeparate and mBoot are both false when passed here; the counter gets the
                // application context.
                stepCounter = new TodayStepCounter(this.getApplicationContext(),
                        mOnStepCounterListener, mSeparate, mBoot);
                LogTools.e("定位开始", "countSensor");
                sensorManager.registerListener(stepCounter, countSensor,
                        SAMPLING_PERIOD_US);
            }
        } else {
            LogTools.e("定位开始", "已经注册TYPE_STEP_COUNTER");
            WakeLockUtils.getLock(this);
            CURRENT_STEP = stepCounter.getCurrentStep();
            LogTools.e("CURRENT_STEP", CURRENT_STEP + "");
        }
    }

    private void addBasePedoListener() {
        LogTools.e("定位开始", "addBasePedoListener");
        // 获得传感器的类型，这里获得的类型是加速度传感器
        // 此方法用来注册，只有注册过才会生效，参数：SensorEventListener的实例，Sensor的实例，更新速率
        if (mStepDetector == null) {

            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

            // With no accelerometer, mStepDetector stays null and no step source is registered.
            if (sensor != null) {
                // Unlike the counter, which gets the application context, the detector receives
                // the service itself as its context.
                mStepDetector = new TodayStepDetector(this, mOnStepCounterListener);
                LogTools.e("定位开始", "TodayStepDcretor");
                sensorManager.registerListener(mStepDetector, sensor, SAMPLING_PERIOD_US);
            }
        } else {
            LogTools.e("定位开始", "已经注册TYPE_ACCELEROMETER");
            WakeLockUtils.getLock(this);
            CURRENT_STEP = mStepDetector.getCurrentStep();
            LogTools.e("CURRENT_STEP", CURRENT_STEP + "");
        }
    }

}
