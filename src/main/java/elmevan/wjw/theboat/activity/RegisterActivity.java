/*
 * Runs phone-number sign-up. A captcha image is fetched for a device id, an SMS code is requested
 * with the phone number and captcha, and then phone, captcha, SMS code and password are posted to
 * create the account. The single deviceId field is used in the captcha URL, in both requests and
 * in the permission callback, so the image the user reads and the requests that check it use the
 * same id. After an SMS code is sent, a Handler counts down on the code button. A successful
 * sign-up stores the session in preferences and closes both this screen and the login screen.
 */
package elmevan.wjw.theboat.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.zyao89.view.zloading.ZLoadingDialog;

import elmevan.wjw.theboat.Constant;
import elmevan.wjw.theboat.ConstantUtil;
import elmevan.wjw.theboat.MainActivity;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.base.BaseActivity;
import elmevan.wjw.theboat.permisson.PermissionsResultListener;
import elmevan.wjw.theboat.util.ActivityUtil;
import elmevan.wjw.theboat.util.AppManager;
import elmevan.wjw.theboat.util.LogTools;
import elmevan.wjw.theboat.util.PreUtil;
import elmevan.wjw.theboat.util.StatusBarUtil;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity implements PermissionsResultListener {

    @BindView(R.id.activity_register)
    LinearLayout activityRegister;
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.line1)
    View line1;
    @BindView(R.id.phone)
    EditText phone;
    @BindView(R.id.check)
    EditText check;
    @BindView(R.id.defindy)
    ImageView defindy;
    @BindView(R.id.get)
    TextView get;
    @BindView(R.id.ly_user)
    LinearLayout lyUser;
    @BindView(R.id.msg)
    EditText msg;
    @BindView(R.id.pwd)
    EditText pwd;
    @BindView(R.id.checkbox)
    CheckBox checkbox;
    @BindView(R.id.agreement1)
    TextView agreement1;
    @BindView(R.id.agreement2)
    TextView agreement2;
    @BindView(R.id.register)
    TextView register;

    /**
     * Holds 1 while the agreement box is ticked and 0 otherwise. It starts at 1 to match the box
     * that initView ticks, and the register check refuses to submit while it is 0.
     */
    private int agree = 1;
    /**
     * This initial value is replaced in initView by ActivityUtil.getUniquePseudoID(), and again
     * when permission request 6 is granted.
     */
    private String deviceId = "000000000000000";
    /**
     * Loading dialog shared by both requests; each request shows it before posting and dismisses
     * it in onFinished.
     */
    private ZLoadingDialog pddialog;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_register);
    }

    @Override
    protected void initView() {
        // The box is ticked before the listener is attached, so this call does not fire the
        // listener; the field initialiser of agree keeps the two in step instead.
        checkbox.setChecked(true);
        pddialog = ActivityUtil.createLoadingDialog(this, getString(R.string.loading));
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    agree = 1;
                } else {
                    agree = 0;
                }
            }
        });
        deviceId = ActivityUtil.getUniquePseudoID();
        Log.e("bbbbbbbbbbbbbbb", deviceId);
        // The signature built from the current time gives every load a new cache key, so Glide
        // fetches a fresh captcha instead of reusing a cached one. The error drawable is shown if
        // the load fails.
        Glide.with(this)
                .load(Constant.BASE_URL + "/Login/vertify?device_no=" + deviceId)
                .error(R.mipmap.pictures_no)
                .signature(new StringSignature("" + System.currentTimeMillis()))
                .into(defindy);
    }

    @Override
    protected void getIntentValue() {
        // From KitKat on, the status bar is drawn over the content, so the root gets top padding
        // equal to the status bar height to keep the form below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            activityRegister.setPadding(0, ActivityUtil.getStatusBarHeight(this), 0, 0);
        } else {
            activityRegister.setPadding(0, 0, 0, 0);
        }
        StatusBarUtil.setStatusTextColor(true, this);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {

    }

    /**
     * Single click dispatcher for the bound views. The checkbox id is bound here but has no case,
     * because its state is tracked by the listener set in initView.
     */
    @OnClick({R.id.back, R.id.defindy, R.id.get, R.id.checkbox, R.id.agreement1, R.id.agreement2, R.id.register})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                AppManager.getAppManager().finishActivity();
                break;
            case R.id.get:
                // Only an empty phone number is rejected here; the captcha field is sent as typed,
                // even if it is empty.
                if (phone.getText().toString().trim().equals("")) {
                    ActivityUtil.showToast(this, "请输入手机号码！");
                } else {
                    GetCode();
                }
                break;
            case R.id.agreement1:
                // Both agreement links open the same WebViewActivity and differ only in the
                // "title" extra, which names the terms of service or the privacy terms.
                startActivity(new Intent(this, WebViewActivity.class)
                        .putExtra("title", "众舟服务条款"));
                break;
            case R.id.agreement2:
                startActivity(new Intent(this, WebViewActivity.class)
                        .putExtra("title", "隐私权条款"));
                break;
            case R.id.register:
                // Checks run in a fixed order and only the first failure is toasted: all four
                // trimmed fields must be non-empty, then the trimmed password must be 6 to 16
                // characters, then the agreement must be ticked. For example, the password "abc12"
                // has length 5 and gets the 6–16 message.
                if (phone.getText().toString().trim().equals("") ||
                        check.getText().toString().trim().equals("") ||
                        msg.getText().toString().trim().equals("") ||
                        pwd.getText().toString().trim().equals("")) {
                    ActivityUtil.showToast(this, "请输入完整信息！");
                } else if (pwd.getText().toString().trim().length() < 6
                        || pwd.getText().toString().trim().length() > 16) {
                    ActivityUtil.showToast(this, "请输入6-16位密码！");
                } else if (agree == 0) {
                    ActivityUtil.showToast(this, "请同意协议！");
                } else {
                    SignUp();
                }
                break;
            case R.id.defindy:
                // Tapping the captcha image reloads it with a new time signature, so the user gets
                // a new image for the same deviceId.
                Glide.with(this)
                        .load(Constant.BASE_URL + "/Login/vertify?device_no=" + deviceId)
                        .error(R.mipmap.pictures_no)
                        .signature(new StringSignature("" + System.currentTimeMillis()))
                        .into(defindy);
                break;
        }
    }

    /**
     * The register button is disabled and the loading dialog shown before posting, which blocks
     * duplicate submits. onFinished undoes both whatever the outcome.
     */
    private void SignUp() {
        register.setEnabled(false);
        pddialog.show();
        RequestParams params = ConstantUtil.getSignInParams(
                phone.getText().toString().trim(),
                check.getText().toString().trim(),
                msg.getText().toString().trim(),
                pwd.getText().toString().trim(), deviceId);
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogTools.e("手机号注册数据", jsonObject.toString());
                // Status "0" is a failure. The message text is compared with the server's exact
                // "this device already has an account" string to choose a non-cancelable dialog;
                // any other message is just toasted.
                if (jsonObject.optString("status").equals("0")) {
                    switch (jsonObject.optString("msg")) {
                        case "该设备已注册过账号":
                            AlertDialog dialog = new AlertDialog.Builder(RegisterActivity.this)
                                    .setTitle("提示")
                                    .setMessage("本手机已注册过，请登录或换一台手机注册")
                                    .setCancelable(false)
                                    .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            // The "login" choice only finishes the current
                                            // activity through AppManager.
                                            AppManager.getAppManager().finishActivity();
                                        }
                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                            // AlertDialog.getButton returns the buttons only after show(), so the
                            // text colours are set after the dialog is shown.
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFFFF6D00);
                            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(0xFFFF6D00);
                            break;
                        default:
                            ActivityUtil.showToast(RegisterActivity.this, jsonObject.optString("msg"));
                            break;
                    }
                } else if (jsonObject.optString("status").equals("1")) {
                    ActivityUtil.showToast(RegisterActivity.this, jsonObject.optString("msg"));
                    // Status "1" is success: token, name, level, avatar and mobile from the "data"
                    // object are written to preferences under their Constant keys, which other
                    // screens read as the logged-in session.
                    PreUtil.putString(RegisterActivity.this, Constant.TOKEN, jsonObject.optJSONObject("data").optString("token"));
                    PreUtil.putString(RegisterActivity.this, Constant.NAME, jsonObject.optJSONObject("data").optString("name"));
                    PreUtil.putString(RegisterActivity.this, Constant.LEVEL, jsonObject.optJSONObject("data").optString("level"));
                    PreUtil.putString(RegisterActivity.this, Constant.HEAD, jsonObject.optJSONObject("data").optString("head"));
                    PreUtil.putString(RegisterActivity.this, Constant.PHONE, jsonObject.optJSONObject("data").optString("mobile"));
                    // MainActivity is started only when this screen was launched with a "title"
                    // extra; otherwise the screen just closes.
                    if (getIntent().getStringExtra("title") != null) {
                        LogTools.e("注册注册注册", "");
                        startActivity(new Intent(RegisterActivity.this, MainActivity.class));
                    }
                    AppManager.getAppManager().finishActivity(RegisterActivity.this);
                    // LoginActivity is finished as well, so going back does not return to the
                    // login form after a successful sign-up.
                    AppManager.getAppManager().finishActivity(LoginActivity.class);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Toasts in the failure callbacks use x.app(), the application context, instead of
                // the activity.
                ActivityUtil.showToast(x.app(), Constant.REQUEST_FAILED);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                ActivityUtil.showToast(x.app(), "cancelled");
            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after onSuccess, onError or onCancelled, so the dialog
                // is dismissed and the button re-enabled on every outcome.
                LogTools.e("访问数据：", params.toString());
                pddialog.dismiss();
                register.setEnabled(true);
            }
        });
    }

    /**
     * The code button is disabled at once. It is enabled again on status "0" or a network error;
     * on status "1" it stays disabled and the countdown below takes over.
     */
    private void GetCode() {
        get.setEnabled(false);
        pddialog.show();
        // The request carries the phone number, the captcha text and the same deviceId used to
        // load the captcha image.
        RequestParams params = ConstantUtil.getCodeParams(phone.getText().toString().trim(), check.getText().toString().trim(), deviceId);
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogTools.e("发短信验证码数据", jsonObject.toString());
                if (jsonObject.optString("status").equals("0")) {
                    ActivityUtil.showToast(RegisterActivity.this, jsonObject.optString("msg"));
                    get.setEnabled(true);
                } else if (jsonObject.optString("status").equals("1")) {
                    ActivityUtil.showToast(RegisterActivity.this, jsonObject.optString("msg"));
                    get.setEnabled(false);
                    // Schedules the first countdown tick one second from now; each tick then
                    // schedules the next one.
                    Message message = handler.obtainMessage(1);
                    handler.sendMessageDelayed(message, 1000);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ActivityUtil.showToast(x.app(), Constant.REQUEST_FAILED);
                get.setEnabled(true);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                ActivityUtil.showToast(x.app(), "cancelled");
            }

            @Override
            public void onFinished() {
                LogTools.e("访问数据：", params.toString());
                pddialog.dismiss();
            }
        });
    }

    /**
     * Seconds left before the code button is enabled again; reset to 60 when the countdown ends.
     */
    private int recLen = 60;
    /**
     * The Handler is created on the activity's thread, so handleMessage runs on the UI thread and
     * can update the button. Worked example: recLen goes 60→59 on the first tick and the label
     * shows "59秒后获取". On the 60th tick recLen reaches 0, the "0" label is replaced by "获取验证码", the
     * button is enabled and recLen returns to 60. The whole countdown takes about 60 seconds.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    recLen--;
                    get.setText(recLen + "秒后获取");
                    if (recLen > 0) {
                        Message message = handler.obtainMessage(1);
                        handler.sendMessageDelayed(message, 1000);
                    } else {
                        get.setText("获取验证码");
                        get.setEnabled(true);
                        recLen = 60;
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending countdown message so no tick touches the views after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        switch (requestCode) {
            // On grant of request 6, deviceId is re-read through getPhoneInfo(this, 1) and the
            // captcha is reloaded so the image matches the new id. If NameNotFoundException is
            // thrown, the old id is kept and the image is still reloaded.
            case 6:
                try {
                    deviceId = ActivityUtil.getPhoneInfo(this, 1);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                Glide.with(this)
                        .load(Constant.BASE_URL + "/Login/vertify?device_no=" + deviceId)
                        .error(R.mipmap.pictures_no)
                        .signature(new StringSignature("" + System.currentTimeMillis()))
                        .into(defindy);
                break;
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        switch (requestCode) {
            case 6:
                // On denial of request 6, the base tips dialog is shown naming storage space
                // (存储空间) as the refused permission.
                showTipsDialog("存储空间");
                break;
        }
    }
}
