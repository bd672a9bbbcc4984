/*
 * Presents the phone-and-password sign-in screen, and as soon as its layout is set it also asks
 * the server for the newest app version. A login tap posts the trimmed phone, password and
 * deviceId through xUtils. On status "1" the returned profile fields are written to PreUtil and
 * AppManager's finishActivity runs. On status "0" the server message is shown, or, for the
 * device-refusal message, a dialog that leads to ChangePhoneActivity. The version check compares
 * the server's version number with the installed one and may open an update dialog, which requests
 * storage permission before handing the download to UpdateVersion.
 */
package elmevan.wjw.theboat.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zyao89.view.zloading.ZLoadingDialog;

import elmevan.wjw.theboat.Constant;
import elmevan.wjw.theboat.ConstantUtil;
import elmevan.wjw.theboat.MainActivity;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.application.App;
import elmevan.wjw.theboat.base.BaseActivity;
import elmevan.wjw.theboat.permisson.PermissionsResultListener;
import elmevan.wjw.theboat.update.UpdateVersion;
import elmevan.wjw.theboat.util.ActivityUtil;
import elmevan.wjw.theboat.util.AppManager;
import elmevan.wjw.theboat.util.LogTools;
import elmevan.wjw.theboat.util.PreUtil;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoginActivity extends BaseActivity {
    @BindView(R.id.finish)
    ImageView finish;
    @BindView(R.id.change_phone)
    TextView changePhone;
    @BindView(R.id.login)
    LinearLayout login;
    @BindView(R.id.registers)
    LinearLayout registers;
    @BindView(R.id.line1)
    View line1;
    @BindView(R.id.phone)
    EditText phone;
    @BindView(R.id.pwd)
    EditText pwd;
    @BindView(R.id.line2)
    View line2;
    @BindView(R.id.forgot_pwd)
    TextView forgotPwd;
    @BindView(R.id.clear_phone)
    ImageView clearPhone;
    @BindView(R.id.clear_psw)
    ImageView clearPsw;
    @BindView(R.id.ly_user)
    RelativeLayout lyUser;
    @BindView(R.id.ly_pwd)
    RelativeLayout lyPwd;
    @BindView(R.id.activity_login)
    LinearLayout activityLogin;

    /**
     * Keeps this fixed initial value until initView replaces it with
     * ActivityUtil.getUniquePseudoID. It is sent with every login request, and a status "0" reply
     * carrying the device-refusal message is handled separately in Login.
     */
    private String deviceId="000000000000000";
    /**
     * Built once in initView, so Login depends on initView having run before the first tap. It
     * stays visible from the start of a login request until onFinished dismisses it.
     */
    private ZLoadingDialog pddialog;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_login);
        // The version check is asynchronous, so its update dialog can appear over the login form
        // at any point after the layout is set.
        CheckVersion();

    }

    @Override
    protected void initView() {
        pddialog = ActivityUtil.createLoadingDialog(LoginActivity.this, getString(R.string.loading));

        // Overwrites the initial deviceId before any login can be sent, so every request carries
        // the pseudo ID.
        deviceId = ActivityUtil.getUniquePseudoID();
        Log.e("nnnnnnnnnnnnnnnnn",deviceId);

        // Pre-fills the phone field with the mobile number saved by the last successful login
        // under login_phone. An empty stored value leaves the field as the layout defines it.
        if (!PreUtil.getString(LoginActivity.this, "login_phone", "").equals("")) {
            phone.setText(PreUtil.getString(LoginActivity.this, "login_phone", ""));
        }
    }

    @Override
    protected void getIntentValue() {
        // From KitKat on, the root view gets top padding equal to the status bar height, so the
        // form starts below the status bar. Older versions get no padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activityLogin.setPadding(0, ActivityUtil.getStatusBarHeight(this), 0, 0);
        } else {
            activityLogin.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {

    }


    /**
     * ButterKnife routes taps on all seven listed ids here, and the switch picks the action by the
     * id of the tapped view.
     */
    @OnClick({R.id.change_phone, R.id.forgot_pwd, R.id.clear_phone, R.id.finish, R.id.clear_psw, R.id.login, R.id.registers})
    public void onViewClicked(View view) {
        switch (view.getId()) {

            case R.id.change_phone:
                startActivity(new Intent(LoginActivity.this, ChangePhoneActivity.class));
                break;
            case R.id.clear_phone:
                phone.setText("");
                break;
            case R.id.clear_psw:
                pwd.setText("");
                break;
            case R.id.forgot_pwd:
                startActivity(new Intent(LoginActivity.this, ForgetPasswordActivity.class));
                break;
            case R.id.login:
                // Both fields are trimmed before the emptiness test, so a phone of "   " becomes
                // "" and only the toast appears. No request is sent and the button stays enabled.
                if (phone.getText().toString().trim().equals("") || pwd.getText().toString().trim().equals("")) {
                    ActivityUtil.showToast(LoginActivity.this, "请输入手机号和密码！");
                    break;
                } else {
                    Login();
                }
                break;
            case R.id.registers:
                // The title extra is forwarded to RegisterActivity, with the value 启动, only when
                // this activity itself was started with one; otherwise RegisterActivity gets no
                // extra.
                if (getIntent().getStringExtra("title") != null) {
                    startActivity(new Intent(LoginActivity.this, RegisterActivity.class).putExtra("title", "启动"));
                } else {
                    startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the login screen. It moves the whole task to the background, and
        // this activity stays in place for when the app returns.
        moveTaskToBack(true);
    }

    private void Login() {
        // The button is disabled and the loading dialog shown before the post, so a second tap
        // cannot start a parallel request. Both are restored in onFinished, which xUtils calls
        // after success, error or cancellation.
        login.setEnabled(false);
        pddialog.show();
        RequestParams params = ConstantUtil.getLoginParams(phone.getText().toString().trim(), pwd.getText().toString().trim(),deviceId);
        x.http().post(params,new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogTools.e("登录数据", jsonObject.toString());
                // Status "0" is a refusal. An exact match of the device-refusal text gets a dialog
                // that offers switching phones, and any other msg is shown as a toast.
                if (jsonObject.optString("status").equals("0")) {

                   switch (jsonObject.optString("msg")){
                       case "该设备不能登录此账号":
                           AlertDialog dialog = new AlertDialog.Builder(LoginActivity.this)
                                   .setTitle("提示")
                                   .setMessage("该设备不能登录此账号")
                                   .setCancelable(true)
                                   .setPositiveButton("更换手机", new DialogInterface.OnClickListener() {
                                       @Override
                                       public void onClick(DialogInterface dialogInterface, int i) {
                                           startActivity(new Intent(LoginActivity.this, ChangePhoneActivity.class));

                                       }
                                   })
                                   .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                       @Override
                                       public void onClick(DialogInterface dialog, int which) {
                                           dialog.dismiss();
                                       }
                                   }).show();
                           // AlertDialog creates its buttons only when shown, so the orange text
                           // colour can only be applied after show() has returned.
                           dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#FF6D00"));
                           dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#FF6D00"));
                           break;
                       default:
                           ActivityUtil.showToast(LoginActivity.this, jsonObject.optString("msg"));

                           break;
                   }

                } else if (jsonObject.optString("status").equals("1")) {
                    ActivityUtil.showToast(LoginActivity.this, jsonObject.optString("msg"));
                    // The mobile number is stored twice: under login_phone, which initView reads
                    // back to pre-fill the field, and under Constant.PHONE with the other profile
                    // values.
                    PreUtil.putString(LoginActivity.this, "login_phone", jsonObject.optJSONObject("data").optString("mobile"));

                    // Main2Activity treats a non-empty TOKEN as logged in, so writing it here is
                    // what changes that screen on its next onResume.
                    PreUtil.putString(LoginActivity.this, Constant.TOKEN, jsonObject.optJSONObject("data").optString("token"));
                    PreUtil.putString(LoginActivity.this, Constant.NAME, jsonObject.optJSONObject("data").optString("name"));
                    PreUtil.putString(LoginActivity.this, Constant.LEVEL, jsonObject.optJSONObject("data").optString("level"));
                    PreUtil.putString(LoginActivity.this, Constant.HEAD, jsonObject.optJSONObject("data").optString("head"));
                    PreUtil.putString(LoginActivity.this, Constant.PHONE, jsonObject.optJSONObject("data").optString("mobile"));

                    // Only a start with a title extra leads to MainActivity being opened. In both
                    // cases AppManager's finishActivity runs afterwards. Main2Activity's
                    // login_register button passes no extra, so that path never starts
                    // MainActivity.
                    if (getIntent().getStringExtra("title") != null) {
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    }
                    AppManager.getAppManager().finishActivity();

                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Uses the application context from x.app() for the generic
                // Constant.REQUEST_FAILED toast.
                ActivityUtil.showToast(x.app(), Constant.REQUEST_FAILED);
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ActivityUtil.showToast(x.app(), "cancelled");
            }
            @Override
            public void onFinished() {
                LogTools.e("访问数据：", params.toString());
                // Re-enabling the button here covers error and cancel as well, because onError
                // only shows the failure.
                pddialog.dismiss();
                login.setEnabled(true);
            }
        });
    }


    /**
     * 获取版本号
     */
    private void CheckVersion() {
        // Posts the version request with no user data. Status "0" shows the server's msg, and
        // status "1" may lead to the update dialog.
        RequestParams params = ConstantUtil.getVersionCodeParams();
        x.http().post(params,new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogTools.e("获取版本号数据", jsonObject.toString());
                if (jsonObject.optString("status").equals("0")) {
                    ActivityUtil.showToast(LoginActivity.this, jsonObject.optString("msg"));
                } else if (jsonObject.optString("status").equals("1")) {
                    // Compares the installed version code with data.version. For example,
                    // installed 5 and server 6 gives 5 < 6, so the dialog opens, while 6 against 6
                    // shows nothing. optInt yields 0 when the key is absent, which never exceeds
                    // an installed code.
                    if (ActivityUtil.getVersionCode(App.getApplication()) < jsonObject.optJSONObject("data").optInt("version")) {
                        // The limit argument here is "1", so showUpdateDialog takes its
                        // non-cancellable branch. title is passed as vername and desc as the
                        // dialog message.
                        showUpdateDialog(jsonObject.optJSONObject("data").optString("download"), jsonObject.optJSONObject("data").optString("title"), jsonObject.optJSONObject("data").optString("desc"), "1");
                    }
                }
            }

            // A failed version check shows nothing, and the login form stays usable.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ActivityUtil.showToast(x.app(), "cancelled");
            }

            @Override
            public void onFinished() {
                LogTools.e("访问数据：", params.toString());
            }
        });
    }



    /**
     * 更新弹窗提示
     */

    private void showUpdateDialog(final String downloadUrl, String vername, final String message, final String limit) {

        // limit chooses the dialog. "0" builds a cancellable one with Update and Cancel, "1" one
        // that back and outside taps cannot close, and any other value shows nothing.
        switch (limit) {
            case "0":
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle("发现新版本" + vername)
                        .setMessage(message)
                        .setPositiveButton
                                (
                                "更新", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();

                                        // Requests write access to external storage with request
                                        // code 17. The listener acts only on 17: a grant starts
                                        // UpdateVersion with the download URL and limit, and a
                                        // denial calls showTipsDialog with 存储空间.
                                        requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 17, new PermissionsResultListener() {
                                            @Override
                                            public void onPermissionGranted(int requestCode) {
                                                switch (requestCode) {
                                                    case 17:
                                                        // The UpdateVersion object is created only for what
                                                        // its constructor does, and no reference to it is
                                                        // kept.
                                                        new UpdateVersion(LoginActivity.this, downloadUrl,limit);
                                                        break;
                                                }
                                            }

                                            @Override
                                            public void onPermissionDenied(int requestCode) {
                                                switch (requestCode) {
                                                    case 17:
                                                        showTipsDialog("存储空间");
                                                        break;
                                                }
                                            }
                                        });

                                    }
                                }
                        )
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .show();
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#FF6D00"));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#FF6D00"));
                break;
            case "1":
                // setCancelable(false) and the single Update button leave tapping Update as the
                // only way to close this dialog.
                AlertDialog forcedDialog = new AlertDialog.Builder(this)
                        .setTitle("发现新版本" + vername)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The dialog is closed before the permission request, so the
                                // system permission prompt is not covered by it.
                                dialogInterface.dismiss();

                                requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 17, new PermissionsResultListener() {
                                    @Override
                                    public void onPermissionGranted(int requestCode) {
                                        switch (requestCode) {
                                            case 17:
                                                // Receives "1" as limit, the value CheckVersion
                                                // passed in, together with the download URL from the
                                                // server reply.
                                                new UpdateVersion(LoginActivity.this, downloadUrl,limit);
                                                break;
                                        }
                                    }

                                    @Override
                                    public void onPermissionDenied(int requestCode) {
                                        switch (requestCode) {
                                            case 17:
                                                showTipsDialog("存储空间");
                                                break;
                                        }
                                    }
                                });

                            }
                        })
                        .show();
                forcedDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#FF6D00"));
                forcedDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#FF6D00"));

                break;
        }
    }
}
