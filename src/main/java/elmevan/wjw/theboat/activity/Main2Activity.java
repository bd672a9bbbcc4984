/*
 * Shows the account page in one of two states chosen by whether PreUtil holds a token. With none,
 * it shows a logged-out view with zero amounts. With one, it shows the cached name and avatar and
 * then refreshes them and the balances from the server through getMessage. onResume makes this
 * choice every time the screen comes back, so a token written by LoginActivity takes effect on
 * return. A reply marking the account frozen clears the stored profile and resets the view. Taps
 * that need an account check the token first and send a logged-out user to LoginActivity.
 */
package elmevan.wjw.theboat.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;

import elmevan.wjw.theboat.Constant;
import elmevan.wjw.theboat.ConstantUtil;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.base.BaseActivity;
import elmevan.wjw.theboat.util.ActivityUtil;
import elmevan.wjw.theboat.util.AppManager;
import elmevan.wjw.theboat.util.LogTools;
import elmevan.wjw.theboat.util.PreUtil;
import elmevan.wjw.theboat.view.CircleImageView;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class Main2Activity extends BaseActivity {

    @BindView(R.id.login_register)
    TextView loginRegister;
    @BindView(R.id.message)
    ImageView message;
    @BindView(R.id.top)
    RelativeLayout top;
    @BindView(R.id.head_icon)
    CircleImageView headIcon;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.back)
    Button back;
    @BindView(R.id.setting)
    TextView setting;
    @BindView(R.id.editer)
    ImageView editer;
    @BindView(R.id.balance)
    TextView balance;
    @BindView(R.id.orders)
    TextView orders;
    @BindView(R.id.recommended)
    TextView recommended;
    @BindView(R.id.withdrawal)
    TextView withdrawal;
    @BindView(R.id.earnings)
    TextView earnings;
    @BindView(R.id.user_guide)
    TextView userGuide;
    @BindView(R.id.financials)
    TextView financials;
    @BindView(R.id.withdrawals)
    TextView withdrawals;
    @BindView(R.id.activity_my)
    RelativeLayout activityMy;
    @BindView(R.id.status_msg)
    ImageView statusMsg;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_main2);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @BindView fields after super.onCreate. ButterKnife looks the views up in the
        // content view, so the layout from loadViewLayout must already be set.
        ButterKnife.bind(this);
    }

    @Override
    protected void getIntentValue() {
        // Same status-bar padding as the login screen: from KitKat on the root starts below the
        // status bar, and older versions get no padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activityMy.setPadding(0, ActivityUtil.getStatusBarHeight(this), 0, 0);
        } else {
            activityMy.setPadding(0, 0, 0, 0);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // An empty token means logged out. The name is cleared, the default avatar loaded, all
        // three amounts set to "0.00" and the unread marker hidden, and no request is made.
        if (PreUtil.getString(Main2Activity.this, Constant.TOKEN, "").equals("")) {
            loginRegister.setVisibility(View.VISIBLE);
            name.setVisibility(View.GONE);
            editer.setVisibility(View.GONE);
            name.setText("");
            Glide
                    .with(Main2Activity.this)
                    .load(R.mipmap.touxiang)
                    .into(headIcon);
            balance.setText("0.00");
            withdrawal.setText("0.00");
            earnings.setText("0.00");
            statusMsg.setVisibility(View.GONE);
        } else {
            loginRegister.setVisibility(View.GONE);
            name.setVisibility(View.VISIBLE);
            editer.setVisibility(View.VISIBLE);

            name.setText(PreUtil.getString(Main2Activity.this, Constant.NAME, ""));

            // The cached HEAD path is appended to Constant.IMAG_URL, and the default avatar
            // replaces it when loading fails.
            Glide
                    .with(Main2Activity.this)
                    .load(Constant.IMAG_URL + PreUtil.getString(Main2Activity.this, Constant.HEAD, ""))
                    .error(R.mipmap.touxiang)
                    .into(headIcon);
            // The cached name and avatar are shown at once, and the server values overwrite them
            // when the reply arrives.
            getMessage();
        }

    }


    private void getMessage() {
        // The stored token is the only request input, so the reply describes whichever account
        // last logged in.
        RequestParams params = ConstantUtil.getMyCodeParams(PreUtil.getString(Main2Activity.this, Constant.TOKEN, ""));
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogTools.e("我的返回数据", jsonObject.toString());
                // Nothing is filled in once the user has left the screen (Glide refuses a destroyed one).
                if (isFinishing()) return;

                if (jsonObject.optString("status").equals("1")) {

                    // A level of "1" is treated as frozen. Emptying the five keys LoginActivity
                    // wrote logs the user out for onResume and every click check, while
                    // login_phone is kept so the login form can still pre-fill the number.
                    if (jsonObject.optJSONObject("data").optString("level").equals("1")) {
                        ActivityUtil.showToast(Main2Activity.this, "该账号已被冻结");
                        PreUtil.putString(Main2Activity.this, Constant.TOKEN, "");
                        PreUtil.putString(Main2Activity.this, Constant.NAME, "");
                        PreUtil.putString(Main2Activity.this, Constant.LEVEL, "");
                        PreUtil.putString(Main2Activity.this, Constant.HEAD, "");
                        PreUtil.putString(Main2Activity.this, Constant.PHONE, "");

                        // Repeats the logged-out layout from onResume, so the page changes at once
                        // without waiting for the next resume.
                        loginRegister.setVisibility(View.VISIBLE);
                        name.setVisibility(View.GONE);
                        editer.setVisibility(View.GONE);
                        name.setText("");
                        Glide
                                .with(Main2Activity.this)
                                .load(R.mipmap.touxiang)
                                .into(headIcon);
                        balance.setText("0.00");
                        withdrawal.setText("0.00");
                        earnings.setText("0.00");
                        statusMsg.setVisibility(View.GONE);
                    } else {
                        // Only a no_read value of exactly "1" shows the unread marker; any other
                        // value, including a missing key, hides it.
                        if (jsonObject.optJSONObject("data").optString("no_read").equals("1")) {
                            statusMsg.setVisibility(View.VISIBLE);
                        } else {
                            statusMsg.setVisibility(View.GONE);
                        }
                        // The level is saved again from each reply, so the stored value follows
                        // the server rather than the one written at login.
                        PreUtil.putString(Main2Activity.this, Constant.LEVEL, jsonObject.optJSONObject("data").optString("level"));
                        // Balance and withdrawable amount both show user_money, while earnings
                        // shows total_amount. The values are displayed as the server formats them.
                        balance.setText(jsonObject.optJSONObject("data").optString("user_money"));
                        withdrawal.setText(jsonObject.optJSONObject("data").optString("user_money"));

                        earnings.setText(jsonObject.optJSONObject("data").optString("total_amount"));
                        name.setText(jsonObject.optJSONObject("data").optString("name"));

                        // Loads head_pic from the reply into the avatar, but the cached HEAD key
                        // is not updated, so the next onResume first shows the value stored at
                        // login.
                        Glide
                                .with(Main2Activity.this)
                                .load(Constant.IMAG_URL + jsonObject.optJSONObject("data").optString("head_pic"))
                                .error(R.mipmap.touxiang)
                                .into(headIcon);

                    }
                } else {
                    // Any status other than "1" shows the server msg and leaves the page as
                    // onResume set it.
                    ActivityUtil.showToast(Main2Activity.this, jsonObject.optString("msg"));

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ActivityUtil.showToast(x.app(), Constant.REQUEST_FAILED);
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
     * ButterKnife routes all twelve listed ids here. Every case except login_register first checks
     * for a token and, when it is empty, shows a toast and opens LoginActivity instead.
     */
    @OnClick({R.id.message, R.id.editer, R.id.back, R.id.name, R.id.head_icon, R.id.setting, R.id.user_guide, R.id.financials, R.id.orders, R.id.login_register, R.id.withdrawals, R.id.recommended})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.message:
                if (PreUtil.getString(Main2Activity.this, Constant.TOKEN, "").equals("")) {

                    ActivityUtil.showToast(Main2Activity.this, "请登录！");
                    startActivity(new Intent(Main2Activity.this, LoginActivity.class));
                } else {
                    // Messages, the user guide and fund details all open AllListActivity, told
                    // apart only by the title extra.
                    startActivity(new Intent(Main2Activity.this, AllListActivity.class).putExtra("title", "消息"));
                }
                break;
            // The avatar, name and edit icon fall through to one case, and with a token each opens
            // PersonalDataActivity.
            case R.id.head_icon:
            case R.id.name:
            case R.id.editer:
                if (PreUtil.getString(Main2Activity.this, Constant.TOKEN, "").equals("")) {

                    ActivityUtil.showToast(Main2Activity.this, "请登录！");
                    startActivity(new Intent(Main2Activity.this, LoginActivity.class));
                } else {
                    startActivity(new Intent(Main2Activity.this, PersonalDataActivity.class));
                }
                break;
            // With a token, this button calls AppManager's finishActivity rather than opening a
            // screen.
            case R.id.back:
                if (PreUtil.getString(Main2Activity.this, Constant.TOKEN, "").equals("")) {

                    ActivityUtil.showToast(Main2Activity.this, "请登录！");
                    startActivity(new Intent(Main2Activity.this, LoginActivity.class));
                } else {
                    AppManager.getAppManager().finishActivity();
                }
                break;
            case R.id.setting:
                if (PreUtil.getString(Main2Activity.this, Constant.TOKEN, "").equals("")) {

                    ActivityUtil.showToast(Main2Activity.this, "请登录！");
                    startActivity(new Intent(Main2Activity.this, LoginActivity.class));
                } else {
                    startActivity(new Intent(Main2Activity.this, SettingActivity.class));
                }

                break;
            case R.id.withdrawals:
                if (PreUtil.getString(Main2Activity.this, Constant.TOKEN, "").equals("")) {

                    ActivityUtil.showToast(Main2Activity.this, "请登录！");
                    startActivity(new Intent(Main2Activity.this, LoginActivity.class));
                } else {
                    startActivity(new Intent(Main2Activity.this, WithdrawalActivity.class));
                }

                break;
            case R.id.orders:
                if (PreUtil.getString(Main2Activity.this, Constant.TOKEN, "").equals("")) {

                    ActivityUtil.showToast(Main2Activity.this, "请登录！");
                    startActivity(new Intent(Main2Activity.this, LoginActivity.class));
                } else {
                    startActivity(new Intent(Main2Activity.this, AllTabListActivity.class).putExtra("title", "我的订单"));
                }
                break;
            case R.id.user_guide:
                if (PreUtil.getString(Main2Activity.this, Constant.TOKEN, "").equals("")) {

                    ActivityUtil.showToast(Main2Activity.this, "请登录！");
                    startActivity(new Intent(Main2Activity.this, LoginActivity.class));
                } else {
                    startActivity(new Intent(Main2Activity.this, AllListActivity.class).putExtra("title", "用户指南"));
                }
                break;
            case R.id.financials:
                if (PreUtil.getString(Main2Activity.this, Constant.TOKEN, "").equals("")) {

                    ActivityUtil.showToast(Main2Activity.this, "请登录！");
                    startActivity(new Intent(Main2Activity.this, LoginActivity.class));
                } else {
                    startActivity(new Intent(Main2Activity.this, AllListActivity.class).putExtra("title", "资金明细"));
                }
                break;
            case R.id.login_register:

                // Opens login without a title extra, so a successful login from here does not
                // start MainActivity.
                startActivity(new Intent(Main2Activity.this, LoginActivity.class));

                break;
            case R.id.recommended:
                // Recommending a friend has no screen of its own yet, so with a token nothing opens.
                if (PreUtil.getString(Main2Activity.this, Constant.TOKEN, "").equals("")) {

                    ActivityUtil.showToast(Main2Activity.this, "请登录！");
                    startActivity(new Intent(Main2Activity.this, LoginActivity.class));
                }
                break;
        }
    }
}
