/*
 * Lets a signed-in user change the password: the two new-password fields are checked locally, then
 * the stored token and all three fields are posted, and the screen closes only when the server
 * answers with status "1". The submit button and a loading dialog hold off a second request, and
 * onFinished restores both whatever the outcome.
 */
package elmevan.wjw.theboat.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import elmevan.wjw.theboat.util.PreUtil;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 修改密码
 */


public class ChangePasswordActivity extends BaseActivity {
    @BindView(R.id.back)
    Button back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.right_img)
    ImageView rightImg;
    @BindView(R.id.right_text)
    TextView rightText;
    @BindView(R.id.right)
    LinearLayout right;
    @BindView(R.id.password)
    EditText password;
    @BindView(R.id.new_password)
    EditText newPassword;
    @BindView(R.id.sure)
    Button sure;
    @BindView(R.id.activity_change_password)
    LinearLayout activityChangePassword;
    @BindView(R.id.new_password_sure)
    EditText newPasswordSure;
    private ZLoadingDialog pddialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_change_password);
    }

    @Override
    protected void initView() {
        title.setText("修改密码");
        // Created once here and reused by Submit, which shows it, and by the request's onFinished,
        // which dismisses it.
        pddialog = ActivityUtil.createLoadingDialog(this, getString(R.string.loading));
    }

    @Override
    protected void getIntentValue() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Top padding equal to the status bar height keeps content out from under a
            // translucent status bar on KitKat and later; older versions get none. It reads a
            // bound view, so the layout must be set and views bound first.
            activityChangePassword.setPadding(0, ActivityUtil.getStatusBarHeight(this), 0, 0);
        } else {
            activityChangePassword.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {

    }

    @OnClick({R.id.back, R.id.sure})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                AppManager.getAppManager().finishActivity();
                break;
            case R.id.sure:
                // Checks run in order and stop at the first failure: any blank field, then a
                // mismatch between the two new entries, then length. Every comparison uses trimmed
                // text, so a field of only spaces counts as empty and surrounding spaces are
                // ignored.
                if (password.getText().toString().trim().equals("") || newPassword.getText().toString().trim().equals("") || newPasswordSure.getText().toString().trim().equals("")) {
                    ActivityUtil.showToast(this, "请输入完整信息！");
                } else {
                    //判断新密码和重复密码
                    if (!newPassword.getText().toString().trim().equals(newPasswordSure.getText().toString().trim())) {
                        ActivityUtil.showToast(this, "请确认密码一致");
                    } else {
                        //判断密码是否规范
                        if (newPassword.getText().toString().trim().length() < 6 || newPassword.getText().toString().trim().length() > 16) {
                            ActivityUtil.showToast(this, "请填写6-16位密码！");
                        } else {
                            Submit();
                        }
                    }
                }
                break;
        }
    }

    private void Submit() {
        // Disabled before the request so repeated taps cannot post twice; it is re-enabled only in
        // onFinished.
        sure.setEnabled(false);
        pddialog.show();
        // The token falls back to an empty string when none is stored; the confirmation field is
        // sent along with the new password.
        RequestParams params = ConstantUtil.getChangePwdParams(PreUtil.getString(this, Constant.TOKEN, ""), password.getText().toString().trim(), newPassword.getText().toString().trim(), newPasswordSure.getText().toString().trim());
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                LogTools.e("修改密码数据", result.toString());
                // Only status "0" and "1" are handled; any other status, or a missing one, shows
                // nothing and leaves the user on this screen.
                if (result.optString("status").equals("0")) {
                    //提示错误信息
                    ActivityUtil.showToast(ChangePasswordActivity.this, result.optString("msg"));
                } else if (result.optString("status").equals("1")) {
                    ActivityUtil.showToast(ChangePasswordActivity.this, result.optString("msg"));
                    AppManager.getAppManager().finishActivity(ChangePasswordActivity.this);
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
                // Runs after success, error or cancel, so the dialog and button are restored on
                // every path.
                LogTools.e("访问数据：", params.getUri());
                pddialog.dismiss();
                sure.setEnabled(true);
            }
        });
    }

}
