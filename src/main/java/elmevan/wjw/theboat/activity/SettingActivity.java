/*
 * Settings screen. It shows the stored phone number masked and the app version. Its rows open web
 * pages, the change-password screen or the feedback screen; the last two require a stored token.
 * Logging out blanks the session and location keys in preferences and returns to login. A version
 * check compares the installed version code with the server's, and the update dialog requests
 * storage permission before starting UpdateVersion with the download URL.
 */
package elmevan.wjw.theboat.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import elmevan.wjw.theboat.Constant;
import elmevan.wjw.theboat.ConstantUtil;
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

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity {

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.activity_setting)
    LinearLayout activitySetting;
    @BindView(R.id.back)
    Button back;
    @BindView(R.id.right_text)
    TextView rightText;
    @BindView(R.id.right_img)
    ImageView rightImg;
    @BindView(R.id.right)
    LinearLayout right;
    @BindView(R.id.phone)
    TextView phone;
    @BindView(R.id.ll_phone)
    LinearLayout llPhone;
    @BindView(R.id.ll_change_password)
    LinearLayout llChangePassword;
    @BindView(R.id.ll_agreement)
    LinearLayout llAgreement;
    @BindView(R.id.ll_about)
    LinearLayout llAbout;
    @BindView(R.id.version_name)
    TextView versionName;
    @BindView(R.id.check_version)
    LinearLayout checkVersion;
    @BindView(R.id.ll_exit)
    LinearLayout llExit;
    @BindView(R.id.ll_feedback)
    LinearLayout llFeedback;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void initView() {
        // Empties the shared static Constant.SelectBitmap collection each time this screen is
        // initialised.
        Constant.SelectBitmap.clear();
        title.setText("设置");
        // Masking keeps the first three characters and everything from index 7, putting four
        // asterisks in between. For example, "12345678901" becomes "123****8901". Nothing is shown
        // when no phone is stored.
        if (!PreUtil.getString(this, Constant.PHONE, "").equals("")) {
            String mobile = PreUtil.getString(this, Constant.PHONE, "");
            String maskNumber = mobile.substring(0, 3) + "****" + mobile.substring(7, mobile.length());
            phone.setText(maskNumber);
        }
        // The version string from ActivityUtil.getVersion is shown with a "V" prefix.
        versionName.setText("V" + ActivityUtil.getVersion(this));
    }

    @Override
    protected void getIntentValue() {
        // From KitKat on, the root gets top padding equal to the status bar height so the title
        // bar is not drawn under the translucent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            activitySetting.setPadding(0, ActivityUtil.getStatusBarHeight(this), 0, 0);
        } else {
            activitySetting.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {

    }

    @OnClick({R.id.back, R.id.check_version, R.id.ll_agreement, R.id.ll_about, R.id.ll_exit, R.id.ll_feedback, R.id.ll_phone, R.id.ll_change_password})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                AppManager.getAppManager().finishActivity();
                break;
            case R.id.check_version:
                CheckVersion();
                break;
            case R.id.ll_about:
                // About and service agreement both open WebViewActivity, told apart only by the
                // "title" extra.
                startActivity(new Intent(this, WebViewActivity.class)
                        .putExtra("title", "关于我们"));
                break;
            case R.id.ll_agreement:
                startActivity(new Intent(this, WebViewActivity.class)
                        .putExtra("title", "服务协议"));
                break;
            case R.id.ll_change_password:
                // An empty stored token means not logged in; change password and feedback then
                // only show a "please log in" toast.
                if (PreUtil.getString(this, Constant.TOKEN, "").equals("")) {
                    ActivityUtil.showToast(this, "请登录！");
                } else {
                    startActivity(new Intent(this, ChangePasswordActivity.class));
                }
                break;
            case R.id.ll_exit:
                // The logout dialog is cancelable. Confirming blanks the token, profile, order and
                // location/time keys, sets IS_START and IS_STARTS to "0", opens LoginActivity and
                // finishes this screen.
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle("退出")
                        .setMessage("你确定要退出本次登陆吗？")
                        .setCancelable(true)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                PreUtil.putString(SettingActivity.this, Constant.TOKEN, "");
                                PreUtil.putString(SettingActivity.this, Constant.NAME, "");
                                PreUtil.putString(SettingActivity.this, Constant.LEVEL, "");
                                PreUtil.putString(SettingActivity.this, Constant.HEAD, "");
                                PreUtil.putString(SettingActivity.this, Constant.PHONE, "");
                                PreUtil.putString(SettingActivity.this, Constant.ORDER_ID, "");
                                PreUtil.putString(SettingActivity.this, Constant.IS_START, "0");
                                PreUtil.putString(SettingActivity.this, Constant.IS_STARTS, "0");
                                PreUtil.putString(SettingActivity.this, Constant.LAT, "");
                                PreUtil.putString(SettingActivity.this, Constant.LNT, "");
                                PreUtil.putString(SettingActivity.this, Constant.LATS, "");
                                PreUtil.putString(SettingActivity.this, Constant.LNTS, "");
                                PreUtil.putString(SettingActivity.this, Constant.TIMES, "");
                                startActivity(new Intent(SettingActivity.this, LoginActivity.class));
                                AppManager.getAppManager().finishActivity();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                // Button text colours can only be set after show(), when getButton returns the
                // created buttons.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFFFF6D00);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(0xFFFF6D00);
                break;
            case R.id.ll_feedback:
                if (PreUtil.getString(this, Constant.TOKEN, "").equals("")) {
                    ActivityUtil.showToast(this, "请登录！");
                } else {
                    startActivity(new Intent(this, FeedBackActivity.class));
                }
                break;
        }
    }

    //检测更新
    private void CheckVersion() {
        // No loading dialog is shown here. The server's "data.version" integer is compared with
        // the installed version code. For example, installed 5 and server 6 opens the update
        // dialog, while 6 and 6 gives the "already latest" toast. optInt returns 0 when the field
        // is absent, so any positive installed code is then reported as latest.
        RequestParams params = ConstantUtil.getVersionCodeParams();
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogTools.e("获取版本号数据", jsonObject.toString());
                if (jsonObject.optString("status").equals("0")) {
                    ActivityUtil.showToast(SettingActivity.this, jsonObject.optString("msg"));
                } else if (jsonObject.optString("status").equals("1")) {
                    if (ActivityUtil.getVersionCode(App.getApplication()) < jsonObject.optJSONObject("data").optInt("version")) {
                        // The "1" passed here selects the non-cancelable branch of
                        // showUpdateDialog.
                        showUpdateDialog(jsonObject.optJSONObject("data").optString("download"),
                                jsonObject.optJSONObject("data").optString("title"),
                                jsonObject.optJSONObject("data").optString("desc"), "1");
                    } else {
                        ActivityUtil.showToast(SettingActivity.this, "当前已是最新版本！");
                    }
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
                LogTools.e("访问数据：", params.toString());
            }
        });
    }

    /**
     * limit "0" builds a cancelable dialog with a "later" button, and "1" builds a non-cancelable
     * dialog with only the update button. Any other value shows nothing. limit is also passed on
     * to UpdateVersion.
     */
    private void showUpdateDialog(final String downloadUrl, String vername, String message, final String limit) {
        switch (limit) {
            case "0":
                //非强制更新
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle("发现新版本" + vername).setMessage(message)
                        .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // WRITE_EXTERNAL_STORAGE is requested under code 7 before the
                                // download starts. The listener acts only on that code: a grant
                                // constructs UpdateVersion with the URL, and a denial shows the
                                // storage tips dialog.
                                requestPermission(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 7, new PermissionsResultListener() {
                                    @Override
                                    public void onPermissionGranted(int requestCode) {
                                        switch (requestCode) {
                                            case 7:
                                                new UpdateVersion(SettingActivity.this, downloadUrl, limit);
                                                break;
                                        }
                                    }

                                    @Override
                                    public void onPermissionDenied(int requestCode) {
                                        switch (requestCode) {
                                            case 7:
                                                showTipsDialog("存储空间");
                                                break;
                                        }
                                    }
                                });
                            }
                        })
                        .setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .show();
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFFFF6D00);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(0xFFFF6D00);
                break;
            case "1":
                //强制更新
                AlertDialog forcedDialog = new AlertDialog.Builder(this)
                        .setTitle("发现新版本" + vername).setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // Same permission flow as the optional branch: code 7, then
                                // UpdateVersion on grant or the storage tips dialog on denial.
                                requestPermission(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 7, new PermissionsResultListener() {
                                    @Override
                                    public void onPermissionGranted(int requestCode) {
                                        switch (requestCode) {
                                            case 7:
                                                new UpdateVersion(SettingActivity.this, downloadUrl, limit);
                                                break;
                                        }
                                    }

                                    @Override
                                    public void onPermissionDenied(int requestCode) {
                                        switch (requestCode) {
                                            case 7:
                                                showTipsDialog("存储空间");
                                                break;
                                        }
                                    }
                                });
                            }
                        })
                        .show();
                forcedDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFFFF6D00);
                forcedDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(0xFFFF6D00);
                break;
        }
    }
}
