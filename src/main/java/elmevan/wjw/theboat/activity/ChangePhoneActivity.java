/*
 * Binds the phone to this device in two rounds with the server: a captcha image keyed by a device
 * id is shown, the user requests an SMS code by sending phone plus captcha, and then submits
 * phone, captcha, SMS code and device id. The deviceId read in initView ties the captcha image,
 * the SMS request and the final bind together, so all three use the same value. A Handler-driven
 * 60-second countdown keeps the SMS button disabled between sends, and onDestroy clears its
 * pending messages.
 */
package elmevan.wjw.theboat.activity;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.base.BaseActivity;
import elmevan.wjw.theboat.util.ActivityUtil;
import elmevan.wjw.theboat.util.AppManager;
import elmevan.wjw.theboat.util.LogTools;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 更换手机
 */


public class ChangePhoneActivity extends BaseActivity {
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.check)
    EditText check;
    @BindView(R.id.defindy)
    ImageView defindy;
    @BindView(R.id.line1)
    View line1;
    @BindView(R.id.phone)
    EditText phone;
    @BindView(R.id.code)
    EditText code;
    @BindView(R.id.get)
    TextView get;
    @BindView(R.id.ly_user)
    LinearLayout lyUser;
    @BindView(R.id.next)
    TextView next;
    @BindView(R.id.activity_change_phone)
    LinearLayout activity_change_phone;
    /**
     * Filled in initView; every request and captcha URL in this screen uses it.
     */
    private String deviceId = "";
    private ZLoadingDialog pddialog;
    /**
     * Seconds left before another SMS code can be requested; decremented by handler and restored
     * to 60 when the countdown ends.
     */
    private int recLen = 60;//倒计时60s

    //在自己的活动中写一个handler对象
    final Handler handler = new Handler() {

        // Each message 1 ticks the countdown once and reposts itself one second later while time
        // remains. Starting from 60, the first tick shows 59, and after sixty ticks recLen reaches
        // 0, so the label resets, the button is re-enabled and recLen returns to 60 for the next
        // send.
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
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_change_phone);
    }

    @Override
    protected void initView() {
        pddialog = ActivityUtil.createLoadingDialog(this, getString(R.string.loading));
        // Stored once and reused: it goes into the captcha URL below and into both POST requests.
        // The time-based signature on the image load gives each load a new cache key, so Glide
        // fetches a fresh captcha instead of showing a cached one.
        deviceId = ActivityUtil.getUniquePseudoID();
        //图形验证码
        Glide.with(this).load(Constant.BASE_URL + "/Login/vertify?device_no=" + deviceId)
                .error(R.mipmap.pictures_no)
                .signature(new StringSignature("" + System.currentTimeMillis()))
                .into(defindy);
    }

    @Override
    protected void getIntentValue() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity_change_phone.setPadding(0, ActivityUtil.getStatusBarHeight(this), 0, 0);
        } else {
            activity_change_phone.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {

    }

    @OnClick({R.id.back, R.id.get, R.id.next,R.id.defindy})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                AppManager.getAppManager().finishActivity();
                break;
            // Tapping the image reloads it with the same device id and a new time-based signature,
            // which forces a fresh download.
            case R.id.defindy:
                //切换验证码
                Glide.with(this).load(Constant.BASE_URL + "/Login/vertify?device_no=" + deviceId)
                        .error(R.mipmap.pictures_no)
                        .signature(new StringSignature("" + System.currentTimeMillis()))
                        .into(defindy);
                break;
            case R.id.get:
                // Both the SMS request and the final submit require phone and captcha text; only
                // submit also requires the SMS code. Checks stop at the first blank field.
                if (phone.getText().toString().trim().equals("")) {
                    ActivityUtil.showToast(this, "请输入手机号码！");
                } else {
                    if (check.getText().toString().trim().equals("")) {
                        ActivityUtil.showToast(this, "请输入图形验证码！");
                    } else {
                        //发送短信获取验证码
                        GetCode();
                    }
                }
                break;
            case R.id.next:
                if (phone.getText().toString().trim().equals("")) {
                    ActivityUtil.showToast(this, "请输入手机号码！");
                } else {
                    if (check.getText().toString().trim().equals("")) {
                        ActivityUtil.showToast(this, "请输入图形验证码！");
                    } else {
                        if (code.getText().toString().trim().equals("")) {
                            ActivityUtil.showToast(this, "请输入短信验证码！");
                        } else {
                            // Disabled here rather than in Submit; the request's onFinished
                            // re-enables it after any outcome.
                            next.setEnabled(false);
                            Submit();
                        }
                    }
                }
                break;
        }
    }

    private void Submit() {
        pddialog.show();
        // The three fields are read again at send time, so edits made after the SMS code was
        // requested are what gets sent.
        RequestParams params = ConstantUtil.getDeviceBindParams(phone.getText().toString().trim(), check.getText().toString().trim(), code.getText().toString().trim(), deviceId);
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                LogTools.e("更换手机数据", result.toString());
                if (result.optString("status").equals("0")) {
                    //提示错误信息
                    ActivityUtil.showToast(ChangePhoneActivity.this, result.optString("msg"));
                } else if (result.optString("status").equals("1")) {
                    ActivityUtil.showToast(ChangePhoneActivity.this, result.optString("msg"));
                    // Success closes the activity; status "0" only shows the server message and
                    // leaves the form open, and other statuses do nothing.
                    AppManager.getAppManager().finishActivity();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ActivityUtil.showToast(x.app(), Constant.REQUEST_FAILED);
                next.setEnabled(true);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                ActivityUtil.showToast(x.app(), "cancelled");
            }

            @Override
            public void onFinished() {
                LogTools.e("访问数据：", params.toString());
                pddialog.dismiss();
                next.setEnabled(true);
            }
        });
    }


    private void GetCode() {
        // The button is disabled before the request and comes back on status "0", on error, or
        // when the countdown finishes, so a successful send keeps it locked for 60 seconds.
        get.setEnabled(false);
        pddialog.show();
        RequestParams params = ConstantUtil.getForGetCodeParams(phone.getText().toString().trim(), check.getText().toString().trim(), deviceId);
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                LogTools.e("发短信验证码数据", result.toString());
                if (result.optString("status").equals("0")) {
                    //提示错误信息
                    ActivityUtil.showToast(ChangePhoneActivity.this, result.optString("msg"));
                    get.setEnabled(true);
                } else if (result.optString("status").equals("1")) {
                    //开始倒计时
                    ActivityUtil.showToast(ChangePhoneActivity.this, result.optString("msg"));
                    get.setEnabled(false);
                    // Starts the countdown; the first tick fires after one second.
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
                // Unlike Submit, the button is not restored here, because after a successful send
                // it has to stay disabled until the countdown ends.
                pddialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued countdown tick so the handler does not update views of a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
    }
}
