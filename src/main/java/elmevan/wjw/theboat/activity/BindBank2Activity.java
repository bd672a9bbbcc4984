/*
 * Second step of binding a bank card: it takes the bank details passed from the first step, shows
 * the stored phone number masked, loads a captcha image, requests an SMS code and submits
 * everything. initView reads the phone number from preferences and the "result" intent extra into
 * fields. setListener creates the device id and loads the captcha image for it. The SMS request
 * (GetCode) and the final submit both send that same device id, so the captcha, the SMS code and
 * the submission share one identifier. A successful submit (status "1") opens
 * BindBankCar3Activity, and the handler runs the 60-second resend countdown on the SMS button.
 */
package elmevan.wjw.theboat.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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
import elmevan.wjw.theboat.util.PreUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BindBank2Activity extends BaseActivity {

    @BindView(R.id.back)
    Button back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.right_text)
    TextView rightText;
    @BindView(R.id.right_img)
    ImageView rightImg;
    @BindView(R.id.right)
    LinearLayout right;
    @BindView(R.id.phone)
    TextView phone;
    @BindView(R.id.picture_code)
    EditText pictureCode;
    @BindView(R.id.defindy)
    ImageView defindy;
    @BindView(R.id.code)
    EditText code;
    @BindView(R.id.get)
    TextView get;
    @BindView(R.id.sure)
    Button sure;
    @BindView(R.id.activity_bind_car_2)
    LinearLayout activityBindCar2;

    /**
     * Loading dialog shown before each request and dismissed in that request's onFinished.
     */
    private ZLoadingDialog pddialog;
    /**
     * The five bank fields are filled from the "result" extra in initView. They stay empty strings
     * when no extra is passed, and they are submitted exactly as received.
     */
    private String bank_name = "";
    private String bank_address = "";
    private String bank_account_name = "";
    private String bank_id_card = "";
    private String bank_account = "";
    /**
     * Assigned in setListener and reused by the captcha refresh, the SMS request and the submit,
     * so all three refer to the same captcha session.
     */
    private String deviceId = "";
    /**
     * Empty unless a phone number is stored in preferences; an empty value blocks the SMS request
     * in onViewClicked.
     */
    private String mobile="";
    /**
     * Seconds left before the SMS code can be requested again; the handler counts it down and
     * resets it to 60 when it reaches 0.
     */
    private int recLen = 60;


    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_bind_bank2);
    }

    @Override
    protected void initView() {
        title.setText("绑定银行卡");
        pddialog = ActivityUtil.createLoadingDialog(this, getString(R.string.loading));

        // PreUtil returns the "" default when no phone is stored, and masking is skipped in that
        // case.
        if (!PreUtil.getString(this, Constant.PHONE, "").equals("")) {
            mobile=PreUtil.getString(this, Constant.PHONE, "");
            // Keeps the first three and the last four characters, e.g. "12345678901" becomes
            // "123****8901".
            String resultNumber = mobile.substring(0, 3) + "****" + mobile.substring(7, mobile.length());
            phone.setText(resultNumber);
        }
        // BindBankCar1Activity puts the server's "data" object here as a JSON string after the
        // first step succeeds.
        if (getIntent().getStringExtra("result") != null) {
            JSONObject jsonObject = (JSONObject) JSON.parse(getIntent().getStringExtra("result"));
            bank_name = jsonObject.getString("bank_name");
            bank_address = jsonObject.getString("bank_address");
            bank_account_name = jsonObject.getString("bank_account_name");
            bank_id_card = jsonObject.getString("bank_id_card");
            bank_account = jsonObject.getString("bank_account");
        }
    }

    @Override
    protected void getIntentValue() {
        //判断Android版本是否是Android4.4以上，沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The top padding equals the status bar height, so the layout starts below the status
            // bar.
            activityBindCar2.setPadding(0, ActivityUtil.getStatusBarHeight(this), 0, 0);
        } else {
            activityBindCar2.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    protected void setListener() {
        deviceId = ActivityUtil.getUniquePseudoID();
        // The signature is the current time in milliseconds, so Glide sees a new cache key on each
        // load and fetches a fresh captcha instead of reusing a cached image; the error drawable
        // is shown if the load fails.
        Glide.with(this)
                .load(Constant.BASE_URL + "/Login/vertify?device_no=" + deviceId)
                .error(R.mipmap.pictures_no)
                .signature(new StringSignature("" + System.currentTimeMillis()))
                .into(defindy);
    }

    @Override
    protected void processLogic() {

    }

    @OnClick({R.id.back, R.id.defindy, R.id.get, R.id.sure})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                AppManager.getAppManager().finishActivity();
                break;
            case R.id.defindy:
                // Tapping the captcha image reloads it with a new time signature, which fetches a
                // new captcha for the same device id.
                Glide.with(this)
                        .load(Constant.BASE_URL + "/Login/vertify?device_no=" + deviceId)
                        .error(R.mipmap.pictures_no)
                        .signature(new StringSignature("" + System.currentTimeMillis()))
                        .into(defindy);
                break;
            case R.id.get:
                // The phone number comes only from preferences, so this toast appears when none
                // was stored.
                if (mobile.equals("")) {
                    ActivityUtil.showToast(this, "请输入手机号码！");
                } else {
                    GetCode();
                }
                break;
            case R.id.sure:
                // Both the captcha text and the SMS code must be non-blank after trimming before
                // anything is sent.
                if (pictureCode.getText().toString().trim().equals("") || code.getText().toString().trim().equals("")) {
                    ActivityUtil.showToast(this, "请输入完整信息！");
                } else {
                    // Disabled until onFinished, so repeated taps cannot start a second submission
                    // while one is in flight.
                    sure.setEnabled(false);
                    pddialog.show();
                    // The token is read from preferences, with "" when absent, and is sent
                    // together with the bank fields, both codes and the device id.
                    final RequestParams params =
                            ConstantUtil.getBindBankSubmitParams(PreUtil.getString(this, Constant.TOKEN, ""),
                                    bank_name,
                                    bank_address,
                                    bank_account_name,
                                    bank_id_card,
                                    bank_account,
                                    pictureCode.getText().toString().trim(),
                                    code.getText().toString().trim(),
                                    deviceId);
                    x.http().post(params, new Callback.CommonCallback<org.json.JSONObject>() {
                        @Override
                        public void onSuccess(org.json.JSONObject result) {
                            LogTools.e("绑定银行卡提交数据", result.toString());
                            // Status "0" only shows the server message; status "1" shows it and
                            // moves to the final screen. Any other status is only logged.
                            if (result.optString("status").equals("0")) {
                                ActivityUtil.showToast(BindBank2Activity.this, result.optString("msg"));
                            } else if (result.optString("status").equals("1")) {
                                ActivityUtil.showToast(BindBank2Activity.this, result.optString("msg"));
                                startActivity(new Intent(BindBank2Activity.this,BindBankCar3Activity.class));
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            ActivityUtil.showToast(x.app(), Constant.REQUEST_FAILED);
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {
                            ActivityUtil.showToast(x.app(), "cancelled");
                        }

                        @Override
                        public void onFinished() {
                            // xUtils calls onFinished after success, error or cancellation, so the
                            // dialog is always dismissed and the button re-enabled here.
                            LogTools.e("访问数据：", params.toString());
                            pddialog.dismiss();
                            sure.setEnabled(true);
                        }
                    });
                }

                break;
        }
    }

    //获取验证码
    private void GetCode() {
        // The button stays disabled during the request. It is re-enabled on status "0" or on
        // error; on success the countdown keeps it disabled.
        get.setEnabled(false);
        pddialog.show();
        // The captcha text is sent with the phone number and device id without a local emptiness
        // check, so the server decides whether it is valid.
        final RequestParams params =
                ConstantUtil.getForGetCodeParams(mobile,
                        pictureCode.getText().toString().trim(), deviceId);
        x.http().post(params, new Callback.CommonCallback<org.json.JSONObject>() {
            @Override
            public void onSuccess(org.json.JSONObject result) {
                LogTools.e("发短信验证码数据", result.toString());
                if (result.optString("status").equals("0")) {
                    ActivityUtil.showToast(BindBank2Activity.this, result.optString("msg"));
                    get.setEnabled(true);
                } else if (result.optString("status").equals("1")) {
                    ActivityUtil.showToast(BindBank2Activity.this, result.optString("msg"));
                    get.setEnabled(false);
                    // Starts the countdown: the first tick arrives after 1000 ms, and the handler
                    // reschedules itself from there.
                    final Message message = handler.obtainMessage(1);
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

    // 验证码倒计时，每秒一次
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
        // Clears pending countdown ticks so the handler does not update views after the activity
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
