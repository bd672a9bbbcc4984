/*
 * Runs the second step of a password reset. It shows the mobile number passed in the "mobile"
 * extra and checks that the two password fields match and are 6 to 16 characters long after
 * trimming. It then posts the number and both passwords through xUtils. While the request is
 * pending, the next button is disabled and the loading dialog is shown, and onFinished restores
 * both. On status "1" it closes itself and the first-step ForgetPasswordActivity; on "0" it only
 * shows the server message.
 */
package elmevan.wjw.theboat.activity;

import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zyao89.view.zloading.ZLoadingDialog;

import elmevan.wjw.theboat.Constant;
import elmevan.wjw.theboat.ConstantUtil;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.base.BaseActivity;
import elmevan.wjw.theboat.util.ActivityUtil;
import elmevan.wjw.theboat.util.AppManager;
import elmevan.wjw.theboat.util.LogTools;
import elmevan.wjw.theboat.util.StatusBarUtil;

import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 修改密码
 */
public class ForgetNextActivity extends BaseActivity {
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.next)
    TextView next;
    @BindView(R.id.phone)
    TextView phone;
    @BindView(R.id.pwd)
    EditText pwd;
    @BindView(R.id.pwd_sure)
    EditText pwdSure;
    @BindView(R.id.ly_user)
    LinearLayout lyUser;
    @BindView(R.id.activity_forget_next)
    LinearLayout activityForgetNext;

    private ZLoadingDialog pddialog;
    private String mobile = "";

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_forget_next);
    }

    @Override
    protected void initView() {
        pddialog = ActivityUtil.createLoadingDialog(this, getString(R.string.loading));

        // ForgetPasswordActivity fills this extra from its status-1 response, so the number shown
        // is the one the server returned.
        mobile = getIntent().getStringExtra("mobile");
        phone.setText(mobile);
    }

    @Override
    protected void getIntentValue() {

        // From KitKat on, the top padding equals the status bar height so the layout starts below
        // it; older versions get no padding.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            activityForgetNext.setPadding(0, 0, 0, 0);
        } else {
            activityForgetNext.setPadding(0, ActivityUtil.getStatusBarHeight(this), 0, 0);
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

    @OnClick({R.id.back, R.id.next})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                AppManager.getAppManager().finishActivity();
                break;
            case R.id.next:
                // The match check runs before the length check, so "abc" typed twice passes this
                // test and then fails on length, because 3 is less than 6.
                if (!pwd.getText().toString().trim().equals(pwdSure.getText().toString().trim())) {
                    ActivityUtil.showToast(this, "请确认密码一致");
                } else if (pwd.getText().toString().trim().length() < 6 || pwd.getText().toString().trim().length() > 16) {
                    ActivityUtil.showToast(this, "请填写6-16位密码！");
                } else {
                    Submit();
                }

                break;
        }
    }

    /**
     * 提交
     */
    private void Submit() {
        // Disabling next blocks a second submit while this request is pending; onFinished enables
        // it again.
        next.setEnabled(false);
        pddialog.show();

        // The number is read from the read-only phone view, and the passwords are trimmed exactly
        // as they were when validated.
        final RequestParams params = ConstantUtil.getUpdatePwdParams(phone.getText().toString().trim(),pwd.getText().toString().trim(),pwdSure.getText().toString().trim());

        x.http().post(params, new org.xutils.common.Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogTools.e("找回密码第二步验证数据", jsonObject.toString());

                // Status is compared as a string; a missing or other value shows no message and
                // keeps the screen open.
                if (jsonObject.optString("status").equals("0")) {
                    ActivityUtil.showToast(ForgetNextActivity.this, jsonObject.optString("msg"));
                } else if (jsonObject.optString("status").equals("1")) {
                    ActivityUtil.showToast(ForgetNextActivity.this,jsonObject.optString("msg"));
                    AppManager.getAppManager().finishActivity(ForgetNextActivity.this);
                    // Closing the first step as well returns the user past both reset screens.
                    AppManager.getAppManager().finishActivity(ForgetPasswordActivity.class);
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
}
