/*
 * Runs the first step of a password reset. It loads an image from the server's vertify endpoint
 * keyed by a device id, and the text typed from it goes into the SMS code request together with
 * the phone number. After a successful request, a Handler counts down 60 seconds on the get button
 * before it can be used again. Next posts the phone number and the SMS code; on status "1" it
 * opens ForgetNextActivity with the mobile number from the response's data object. When permission
 * request 7 is granted, the device id is read again and the image is reloaded.
 */
package elmevan.wjw.theboat.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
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
import elmevan.wjw.theboat.permisson.PermissionsResultListener;
import elmevan.wjw.theboat.util.ActivityUtil;
import elmevan.wjw.theboat.util.AppManager;
import elmevan.wjw.theboat.util.LogTools;
import elmevan.wjw.theboat.util.StatusBarUtil;

import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 忘记密码
 */
public class ForgetPasswordActivity extends BaseActivity implements PermissionsResultListener {
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.next)
    TextView next;
    @BindView(R.id.phone)
    EditText phone;
    /**
     * Text typed from the image in defindy; it is sent only with the SMS code request, alongside
     * deviceId.
     */
    @BindView(R.id.check)
    EditText check;
    /**
     * SMS code; it is sent only by Checked.
     */
    @BindView(R.id.code)
    EditText code;
    @BindView(R.id.defindy)
    ImageView defindy;
    @BindView(R.id.get)
    TextView get;
    @BindView(R.id.line1)
    View line1;
    @BindView(R.id.ly_user)
    LinearLayout lyUser;
    @BindView(R.id.activity_forget)
    LinearLayout activityForget;

    private ZLoadingDialog pddialog;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_forget_password);
    }

    /**
     * Replaced in initView, and possibly again in onPermissionGranted; the same value goes into
     * the image URL and into the SMS code request.
     */
    private String deviceId = "000000000000000";

    @Override
    protected void initView() {
        pddialog = ActivityUtil.createLoadingDialog(this, getString(R.string.loading));

        deviceId = ActivityUtil.getUniquePseudoID();
        // A signature built from the current time gives each load a new Glide cache key, so a
        // fresh image is fetched instead of a cached one.
        Glide.with(this)
                .load(Constant.BASE_URL + "/Login/vertify?device_no=" + deviceId)
                .error(R.mipmap.pictures_no)
                .signature(new StringSignature("" + System.currentTimeMillis()))
                .into(defindy);

    }

    @Override
    protected void getIntentValue() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            activityForget.setPadding(0, 0, 0, 0);
        } else {
            activityForget.setPadding(0, ActivityUtil.getStatusBarHeight(this), 0, 0);
        }

        //修改状态栏字体颜色
        StatusBarUtil.setStatusTextColor(true, this);

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {

    }


    @OnClick({R.id.back, R.id.defindy, R.id.get, R.id.next})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                AppManager.getAppManager().finishActivity();
                break;
            case R.id.defindy:
                // Tapping the image reloads it with a new time signature for the same deviceId.
                Glide.with(this)
                        .load(Constant.BASE_URL + "/Login/vertify?device_no=" + deviceId)
                        .error(R.mipmap.pictures_no)
                        .signature(new StringSignature("" + System.currentTimeMillis()))
                        .into(defindy);
                break;
            case R.id.get:
                // Only the phone number is required here; an empty check field is still sent.
                if (phone.getText().toString().trim().equals("")) {
                    ActivityUtil.showToast(this,"请输入手机号码！");
                } else {
                    GetCode();
                }

                break;
            case R.id.next:
                // All three fields must be non-empty after trimming before verification is
                // attempted.
                if (phone.getText().toString().trim().equals("") || check.getText().toString().trim().equals("") || code.getText().toString().trim().equals("")) {
                    ActivityUtil.showToast(this,"请输入完整信息！");
                } else {
                    Checked();
                }

                break;
        }
    }

    /**
     * 核对校正
     */
    private void Checked() {
        // Next stays disabled until onFinished, which prevents duplicate verification posts.
        next.setEnabled(false);
        pddialog.show();

        final RequestParams params = ConstantUtil.getCheckVertifyCodeParams(phone.getText().toString().trim(), code.getText().toString().trim());

        x.http().post(params, new org.xutils.common.Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogTools.e("找回密码第一步验证数据", jsonObject.toString());

                if (jsonObject.optString("status").equals("0")) {
                    ActivityUtil.showToast(ForgetPasswordActivity.this,jsonObject.optString("msg"));
                } else if (jsonObject.optString("status").equals("1")) {
                    ActivityUtil.showToast(ForgetPasswordActivity.this,jsonObject.optString("msg"));
                    // This activity stays open; ForgetNextActivity finishes it after the password
                    // is changed.
                    startActivity(new Intent(ForgetPasswordActivity.this, ForgetNextActivity.class).putExtra("mobile", jsonObject.optJSONObject("data").optString("mobile")));
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ActivityUtil.showToast(x.app(), Constant.REQUEST_FAILED);
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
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

    /**
     * 获取修改密码验证码
     */
    private void GetCode() {
        // Get is re-enabled only on status "0", on an error, or when the countdown ends;
        // onFinished does not touch it, unlike in Checked.
        get.setEnabled(false);
        pddialog.show();

        final RequestParams params = ConstantUtil.getForGetCodeParams(phone.getText().toString().trim(), check.getText().toString().trim(), deviceId);

        x.http().post(params, new org.xutils.common.Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogTools.e("发短信验证码数据", jsonObject.toString());

                if (jsonObject.optString("status").equals("0")) {
                    ActivityUtil.showToast(ForgetPasswordActivity.this,jsonObject.optString("msg"));
                    get.setEnabled(true);
                } else if (jsonObject.optString("status").equals("1")) {
                    ActivityUtil.showToast(ForgetPasswordActivity.this,jsonObject.optString("msg"));
                    // Get stays disabled for the whole countdown; the first tick arrives after
                    // 1000 ms.
                    get.setEnabled(false);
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
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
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
     * Seconds left before another code can be requested; only the handler changes it, and it is
     * reset to 60 once it reaches zero.
     */
    private int recLen = 60;

    /**
     * Created as a field, so it is bound to the main thread's looper and can update the get button
     * directly.
     */
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The first tick shows "59秒后获取". After 60 ticks, about 60 seconds, recLen is
                    // 0, and the label is replaced at once by "获取验证码" with the button enabled.
                    recLen--;
                    get.setText(recLen + "秒后获取");
                    if (recLen > 0) {
                        // Each tick schedules the next one only while time remains, so a single
                        // chain of messages runs per countdown.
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
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending tick so the handler does not update views after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        switch (requestCode) {
            //获得电话权限后重新取设备号并刷新图形验证码
            case 7:
                try {
                    // If this throws, deviceId keeps its earlier value, and the image below is
                    // still reloaded with it.
                    deviceId = ActivityUtil.getPhoneInfo(this, 1);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // The image is reloaded because its URL depends on deviceId, which may have just
                // changed.
                Glide.with(this)
                        .load(Constant.BASE_URL + "/Login/vertify?device_no=" + deviceId)
                        .error(R.mipmap.pictures_no)
                        .signature(new StringSignature("" + System.currentTimeMillis()))
                        .into(defindy);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        switch (requestCode) {
            //用户拒绝电话权限时进行相应的提示
            case 7:
                // Shows a tips dialog for the phone permission named by the label "电话".
                showTipsDialog("电话");
                break;
            default:
                break;
        }
    }

}
