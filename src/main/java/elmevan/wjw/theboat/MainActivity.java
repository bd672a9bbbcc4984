/*
 * Hosts the app's four-tab main screen and starts the background location service once location
 * access is settled. A tab click first checks for a saved token: with none, it shows a login
 * prompt and opens LoginActivity; otherwise it calls replaceFragment, which reuses fragments that
 * were already created and switches between them by hiding and showing. Location permission is
 * requested with code 8. onPermissionGranted either starts LocationService or, if GPS is off,
 * opens a settings dialog whose result comes back through onActivityResult. A broadcast receiver,
 * registered in onResume and unregistered in onStop, can switch the screen to the receipt tab.
 */
package elmevan.wjw.theboat;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.NotificationCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.amap.api.location.AMapLocationClient;

import elmevan.wjw.theboat.activity.LoginActivity;
import elmevan.wjw.theboat.base.BaseActivity;
import elmevan.wjw.theboat.fragment.HomeFragment;
import elmevan.wjw.theboat.fragment.IncomeFragment;
import elmevan.wjw.theboat.fragment.MyFragment;
import elmevan.wjw.theboat.fragment.ReceiptFragment;
import elmevan.wjw.theboat.permisson.PermissionsResultListener;
import elmevan.wjw.theboat.service.LocationService;
import elmevan.wjw.theboat.util.ActivityUtil;
import elmevan.wjw.theboat.util.LogTools;
import elmevan.wjw.theboat.util.PreUtil;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MainActivity extends BaseActivity implements PermissionsResultListener {
    /**
     * Keys accepted by replaceFragment; any other value adds and shows nothing but still hides
     * every existing fragment.
     */
    public static final int MAIN_HOME = 0;
    public static final int MAIN_INCOME = 1;
    public static final int MAIN_RECEIPT = 2;
    public static final int MAIN_MY = 3;

    @BindView(R.id.main_fg)
    FrameLayout mainFg;
    @BindView(R.id.main_home)
    RadioButton mainHome;
    @BindView(R.id.main_income)
    RadioButton mainIncome;
    @BindView(R.id.main_receipt)
    RadioButton mainReceipt;
    @BindView(R.id.main_my)
    RadioButton mainMy;
    @BindView(R.id.main_tab_group)
    RadioGroup mainTabGroup;

    /**
     * Reassigned by every replaceFragment call, so it only holds the most recent transaction.
     */
    FragmentTransaction ft;
    /**
     * Each fragment is created on first use and kept for the life of the activity, so switching
     * tabs keeps its state instead of rebuilding it.
     */
    private HomeFragment homeFragment;
    private IncomeFragment incomeFragment;
    private ReceiptFragment receiptFragment;
    private MyFragment myFragment;

    /**
     * target is set by a tab click before replaceFragment runs, and replaceFragment copies it into
     * active; calls from initView or the broadcast leave target as it was, so active keeps the
     * last clicked button or null.
     */
    private RadioButton target;
    private RadioButton active;
    private AMapLocationClient locationClient;// 高德地图 - 定位客户端

    private NotificationCompat.Builder builder;
    private Notification notification;
    private NotificationManager nm;

    private static final int GPS_REQUEST_CODE = 10;
    private Intent mService;

    private PowerManager.WakeLock wakeLock;

    @BindView(R.id.tt)
    View tt;

    @Override
    protected void loadViewLayout() {

        // The keep-screen-on flag is added before the layout is inflated and stays for as long as
        // this window exists.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);

    }

    @Override
    protected void initView() {

        // An empty stored token counts as logged out; this activity is not finished, so it remains
        // under LoginActivity.
        if (PreUtil.getString(this, Constant.TOKEN, "").equals("")) {
            ActivityUtil.showToast(MainActivity.this, "请登录！");
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
        } else {
            replaceFragment(MAIN_HOME);
        }

    }


    @Override
    protected void getIntentValue() {


        // Request code 8 must match the case in onPermissionGranted and onPermissionDenied, or the
        // result is ignored.
        requestPermission(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 8, MainActivity.this);
    }


    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
    }

    @OnClick({R.id.main_home, R.id.main_income, R.id.main_my, R.id.main_receipt})
    public void onViewClicked(View view) {

        // All four cases share one pattern: require a token, record the clicked button as target,
        // and rebuild only if that tab's fragment is not already visible, which avoids a needless
        // transaction on repeated taps.
        switch (view.getId()) {
            case R.id.main_home:
                if (PreUtil.getString(MainActivity.this, Constant.TOKEN, "").equals("")) {
                    ActivityUtil.showToast(MainActivity.this, "请登录！");
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                } else {
                    target = mainHome;
                    if (homeFragment != null&&homeFragment.isVisible()) {
                        // already showing, nothing to do
                    } else {
                        replaceFragment(MAIN_HOME);
                    }
                }

                break;

            case R.id.main_income:
                if (PreUtil.getString(MainActivity.this, Constant.TOKEN, "").equals("")) {
                    ActivityUtil.showToast(MainActivity.this, "请登录！");
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                } else {
                    target = mainIncome;
                    if (incomeFragment != null&&incomeFragment.isVisible()) {
                        // already showing, nothing to do
                    } else {
                        replaceFragment(MAIN_INCOME);
                    }
                }

                break;
            case R.id.main_receipt:
                if (PreUtil.getString(MainActivity.this, Constant.TOKEN, "").equals("")) {
                    ActivityUtil.showToast(MainActivity.this, "请登录！");
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                } else {

                    target = mainReceipt;
                    if (receiptFragment != null&&receiptFragment.isVisible()) {
                        // already showing, nothing to do
                    } else {
                        replaceFragment(MAIN_RECEIPT);
                    }
                }

                break;
            case R.id.main_my:
                if (PreUtil.getString(MainActivity.this, Constant.TOKEN, "").equals("")) {
                    ActivityUtil.showToast(MainActivity.this, "请登录！");
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                } else {
                    target = mainMy;
                    if (myFragment != null&&myFragment.isVisible()) {
                        // already showing, nothing to do
                    } else {
                        replaceFragment(MAIN_MY);
                    }
                }

                break;
        }

    }

    /**
     * One transaction hides every existing fragment, lazily adds the requested one to main_fg, and
     * shows it. For example, switching from home to income for the first time hides home, adds and
     * shows a new IncomeFragment, and checks mainIncome.
     */
    public void replaceFragment(int key) {
        ft = getSupportFragmentManager().beginTransaction();

        hideAllFg(ft);

        //更改导航栏

        switch (key) {
            case MAIN_HOME:

                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    ft.add(R.id.main_fg,homeFragment);
                }
                ft.show(homeFragment);

                // The null check lets this run even when the view binding has not happened;
                // setChecked keeps the radio group in step when the switch comes from code rather
                // than a click.
                if (mainHome != null)
                    mainHome.setChecked(true);
                active = target;
                break;
            case MAIN_INCOME:
                if (incomeFragment == null) {
                    incomeFragment = new IncomeFragment();
                    ft.add(R.id.main_fg,incomeFragment);
                }
                ft.show(incomeFragment);
                if (mainIncome != null)
                    mainIncome.setChecked(true);
                active = target;

                break;
            case MAIN_RECEIPT:
                if (receiptFragment == null) {
                    receiptFragment = new ReceiptFragment();
                    ft.add(R.id.main_fg,receiptFragment);
                }
                ft.show(receiptFragment);
                if (mainReceipt != null)
                    mainReceipt.setChecked(true);
                active = target;
                break;

            case MAIN_MY:
                if (myFragment == null) {
                    myFragment = new MyFragment();
                    ft.add(R.id.main_fg,myFragment);
                }
                ft.show(myFragment);
                if (mainMy != null)
                    mainMy.setChecked(true);
                active = target;
                break;
        }
        // commitAllowingStateLoss lets the switch go through even after the activity's state has
        // been saved, for example when the broadcast arrives, and it does not throw there; the
        // cost is that the change may be lost if the activity is then restored.
        ft.commitAllowingStateLoss();

    }

    /**
     * Fragments that were never created are skipped, so this is safe to call before any tab has
     * been shown.
     */
    public void hideAllFg(FragmentTransaction ft) {
        if (homeFragment != null) {
            ft.hide(homeFragment);
        }
        if (incomeFragment != null) {
            ft.hide(incomeFragment);
        }
        if (receiptFragment != null) {
            ft.hide(receiptFragment);
        }
        if (myFragment != null) {
            ft.hide(myFragment);
        }

    }

    @Override
    public void onBackPressed() {
        // The task is moved to the background rather than finished, so the fragments and the
        // location service keep running.
        moveTaskToBack(true);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        switch (requestCode) {
            case 8:
                // The service is started only when GPS is on; the mService null check stops a
                // second grant or a GPS result from starting it twice.
                if (!ActivityUtil.isOpen(this)) {
                    LogTools.e("GPS是否打开", "没打开");
                    openGPSSettings();
                } else {
                    //去开启服务
                    if (mService == null) {
                        mService = new Intent(this, LocationService.class);

                        startService(mService);
                    }
                }
                break;
        }

    }

    @Override
    public void onPermissionDenied(int requestCode) {
        switch (requestCode) {
            case 8:
                showTipsDialog("定位");
                break;
        }

    }

    private void openGPSSettings() {
        // Because the dialog cannot be cancelled, the user must choose: Cancel finishes this
        // activity, and Settings opens the system location page, which reports back through
        // onActivityResult under GPS_REQUEST_CODE.
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("当前应用需要打开定位功能").setMessage("请点击\"设置\"-\"定位服务\"-打开定位功能").setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 转入GPS设置页面
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, GPS_REQUEST_CODE);
            }
        }).setCancelable(false).show();
        // getButton only returns the buttons after show(), so the colours are applied here; the
        // value is an opaque ARGB colour.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFFFF6D00);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(0xFFFF6D00);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The result code is ignored and the GPS state is checked directly. If it is still
            // off, nothing more is asked.
            case GPS_REQUEST_CODE:
                if (ActivityUtil.isOpen(this)) {
                    if (mService == null) {
                        mService = new Intent(this, LocationService.class);
                        startService(mService);
                    }
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.jump");
        // The receiver is registered on every resume and removed in onStop, so jump broadcasts are
        // only handled while the activity is in the foreground.
        registerReceiver(broadcastReceiver, filter);

    }

    private static final int BROADCAST_REQUEST_CODE = 100;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogTools.e("xxxxxxxxxxxxxxxx", "vvvvvvvvvvvvvvvvvvvv");
        // Stops the location service started from this activity and clears the intent, so a new
        // instance can start it again.
        if (mService != null) {
            stopService(mService);
            mService = null;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A com.example.jump broadcast switches to the receipt tab.
            replaceFragment(MAIN_RECEIPT);
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(broadcastReceiver);
    }


    /**
     * Posts the stored token and order id as restart parameters through xUtils. Success and error
     * are ignored, cancellation shows a toast, and the parameters are always logged when the
     * request finishes.
     */
    private void ReStart() {

        final RequestParams params = ConstantUtil.getRestartParams(PreUtil.getString(this, Constant.TOKEN, ""), PreUtil.getString(this, Constant.ORDER_ID, ""));
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {
                ActivityUtil.showToast(x.app(), "cancelled");
            }

            @Override
            public void onFinished() {
                LogTools.e("访问数据：", params.toString());
            }
        });
    }

}
