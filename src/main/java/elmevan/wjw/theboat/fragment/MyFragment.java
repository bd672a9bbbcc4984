/*
 * Shows the account screen: a main card with avatar, name and three money figures, and a side
 * drawer whose header repeats the avatar and username and links to profile, service terms and
 * settings. Layout views are bound by ButterKnife in onCreateView, while the drawer header views
 * are looked up by hand in initData. Each onResume reads the saved token from PreUtil. Without a
 * token it shows logged-out placeholders. With one it shows the cached name and avatar and calls
 * getMessage, whose answer fills the figures, the unread dot and both avatars, or logs the user
 * out if the account is frozen. Most entries first check the same token and send a logged-out user
 * to LoginActivity.
 */
package elmevan.wjw.theboat.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import elmevan.wjw.theboat.activity.AllListActivity;
import elmevan.wjw.theboat.activity.AllTabListActivity;
import elmevan.wjw.theboat.activity.LoginActivity;
import elmevan.wjw.theboat.activity.PersonalDataActivity;
import elmevan.wjw.theboat.activity.SettingActivity;
import elmevan.wjw.theboat.activity.WebViewActivity;
import elmevan.wjw.theboat.activity.WithdrawalActivity;
import elmevan.wjw.theboat.base.BaseFragment;
import elmevan.wjw.theboat.util.ActivityUtil;
import elmevan.wjw.theboat.util.LogTools;
import elmevan.wjw.theboat.util.PreUtil;
import elmevan.wjw.theboat.view.CircleImageView;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyFragment extends BaseFragment {

    /**
     * Unread-message dot. It is shown only when getMessage reports no_read "1", and hidden on
     * logout and in the frozen branch.
     */
    @BindView(R.id.status_msg)
    ImageView statusMsg;
    @BindView(R.id.message)
    ImageView message;
    @BindView(R.id.top)
    RelativeLayout top;
    @BindView(R.id.head_icon)
    CircleImageView headIcon;
    @BindView(R.id.editer)
    ImageView editer;
    @BindView(R.id.login_register)
    TextView loginRegister;
    @BindView(R.id.name)
    TextView name;
    /**
     * balance and withdrawal both show the server's user_money, and earnings shows total_amount.
     * All three read 0.00 while logged out.
     */
    @BindView(R.id.balance)
    TextView balance;
    @BindView(R.id.financials)
    TextView financials;
    @BindView(R.id.earnings)
    TextView earnings;
    @BindView(R.id.withdrawal)
    TextView withdrawal;
    @BindView(R.id.withdrawals)
    TextView withdrawals;
    @BindView(R.id.orders)
    TextView orders;
    @BindView(R.id.user_guide)
    TextView userGuide;
    @BindView(R.id.recommended)
    TextView recommended;
    @BindView(R.id.about)
    TextView about;
    @BindView(R.id.setting)
    TextView setting;
    /**
     * navigationView is the drawer that fragmentMy, the DrawerLayout root, opens and closes. Its
     * header holds pername and perimage.
     */
    @BindView(R.id.nav)
    NavigationView navigationView;
    @BindView(R.id.fragment_my)
    DrawerLayout fragmentMy;
    /**
     * These drawer-header views are found in initData rather than bound by ButterKnife. onResume
     * and getMessage write to pername and perimage, so they rely on that lookup having run.
     */
    private TextView pername;
    private ImageView perimage;

    private TextView ll_tuijian;
    private TextView ll_fuwu;
    private TextView ll_set;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_my, container, false);
    }

    @Override
    protected void initListener() {
        // From API 19 the root is padded at the top by the status bar height, so the screen starts
        // below it. On older versions the padding is zero.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            fragmentMy.setPadding(0, ActivityUtil.getStatusBarHeight(getActivity()), 0, 0);
        } else {
            fragmentMy.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * This and the other plain lifecycle overrides only call the superclass and log the step under
     * the tag 启动.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.e("启动","onStart");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.e("启动","onAttach");
    }

    @Override
    protected void initData() {
        // Index 0 is the first header view added to the NavigationView, where the avatar, name and
        // the three links live.
        View headerView = navigationView.getHeaderView(0);
        pername = (TextView) headerView.findViewById(R.id.per_name);
        perimage = (ImageView) headerView.findViewById(R.id.person);
        perimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PersonalDataActivity.class));
            }
        });
        ll_tuijian = (TextView) headerView.findViewById(R.id.ll_tuijian);
        ll_tuijian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ll_fuwu = (TextView) headerView.findViewById(R.id.ll_fuwu);
        ll_fuwu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WebViewActivity receives the page heading as the title extra. The about entry in
                // onViewClicked opens the same activity with a different title.
                startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("title","服务协议"));
            }
        });
        ll_set = (TextView) headerView.findViewById(R.id.ll_set);
        ll_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SettingActivity.class));
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every resume, so a login or logout done in another screen shows up on
        // return. The logged-out branch resets the main card and the drawer header to the
        // placeholder avatar, empty names, zero amounts and no unread dot.
        if (PreUtil.getString(getActivity(), Constant.TOKEN, "").equals("")) {
            loginRegister.setVisibility(View.VISIBLE);
            name.setVisibility(View.GONE);
            editer.setVisibility(View.GONE);
            name.setText("");
            Glide.with(getActivity()).load(R.mipmap.touxiang).into(headIcon);
            Glide.with(getActivity()).load(R.mipmap.touxiang).error(R.mipmap.touxiang).into(perimage);
            pername.setText("");
            balance.setText("0.00");
            withdrawal.setText("0.00");
            earnings.setText("0.00");
            statusMsg.setVisibility(View.GONE);
        } else {
            loginRegister.setVisibility(View.GONE);
            name.setVisibility(View.VISIBLE);
            editer.setVisibility(View.VISIBLE);
            name.setText(PreUtil.getString(getActivity(), Constant.NAME, ""));
            // The cached avatar path is joined to Constant.IMAG_URL, with the placeholder used on
            // a load error. The drawer header is not touched here and keeps its old content until
            // getMessage answers.
            Glide.with(getActivity()).load(Constant.IMAG_URL + PreUtil.getString(getActivity(), Constant.HEAD, "")).error(R.mipmap.touxiang).into(headIcon);
            // The cached values are shown at once, and getMessage replaces them with the server's
            // when it answers.
            getMessage();
        }
    }

    private void getMessage() {
        // The saved token is the only input, and ConstantUtil builds the request parameters from
        // it.
        RequestParams params = ConstantUtil.getMyCodeParams(PreUtil.getString(getActivity(), Constant.TOKEN, ""));

        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogTools.e("我的返回数据", jsonObject.toString());
                // The answer is dropped once the fragment has left its activity.
                if (getActivity() == null) return;
                // Only status "1" is read as success. Any other status shows the server's msg as a
                // toast and leaves the screen as it is.
                if (jsonObject.optString("status").equals("1")) {
                    if (jsonObject.optJSONObject("data").optString("level").equals("1")) {//等级为1时账号冻结
                        ActivityUtil.showToast(getActivity(), "该账号已被冻结");
                        // A frozen account is logged out here. The five cached fields are blanked,
                        // so the next onResume and every token check in onViewClicked treat the
                        // user as logged out.
                        PreUtil.putString(getActivity(), Constant.TOKEN, "");
                        PreUtil.putString(getActivity(), Constant.NAME, "");
                        PreUtil.putString(getActivity(), Constant.LEVEL, "");
                        PreUtil.putString(getActivity(), Constant.HEAD, "");
                        PreUtil.putString(getActivity(), Constant.PHONE, "");
                        // This is the same reset as the logged-out branch of onResume. It is
                        // applied now so the screen changes without waiting for the next resume.
                        loginRegister.setVisibility(View.VISIBLE);
                        name.setVisibility(View.GONE);
                        editer.setVisibility(View.GONE);
                        name.setText("");
                        Glide.with(getActivity()).load(R.mipmap.touxiang).into(headIcon);
                        Glide.with(getActivity()).load(R.mipmap.touxiang).error(R.mipmap.touxiang).into(perimage);
                        pername.setText("");
                        balance.setText("0.00");
                        withdrawal.setText("0.00");
                        earnings.setText("0.00");
                        statusMsg.setVisibility(View.GONE);

                    } else {//账号未被冻结
                        if (jsonObject.optJSONObject("data").optString("no_read").equals("1")) {//有消息
                            statusMsg.setVisibility(View.VISIBLE);
                        } else {
                            statusMsg.setVisibility(View.GONE);
                        }
                        // The level is cached in PreUtil. Each resume fetches it again, so if it
                        // later becomes "1" the frozen branch logs the user out then.
                        PreUtil.putString(getActivity(), Constant.LEVEL, jsonObject.optJSONObject("data").optString("level"));
                        // For example, user_money "12.50" and total_amount "30.00" show 12.50 in
                        // both balance and withdrawal and 30.00 in earnings. The strings are shown
                        // exactly as sent, with no formatting.
                        balance.setText(jsonObject.optJSONObject("data").optString("user_money"));
                        withdrawal.setText(jsonObject.optJSONObject("data").optString("user_money"));
                        earnings.setText(jsonObject.optJSONObject("data").optString("total_amount"));
                        name.setText(jsonObject.optJSONObject("data").optString("name"));
                        // The same head_pic path goes to the main avatar and to the drawer avatar,
                        // each falling back to the placeholder on error.
                        Glide.with(getActivity()).load(Constant.IMAG_URL + jsonObject.optJSONObject("data").optString("head_pic")).error(R.mipmap.touxiang).into(headIcon);
                        Glide.with(getActivity()).load(Constant.IMAG_URL + jsonObject.optJSONObject("data").optString("head_pic")).error(R.mipmap.touxiang).into(perimage);
                        pername.setText(jsonObject.optJSONObject("data").optString("username"));
                    }

                } else {
                    ActivityUtil.showToast(getActivity(), jsonObject.optString("msg"));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The toast uses the application context from x.app(), not the fragment's
                // activity.
                ActivityUtil.showToast(x.app(), Constant.REQUEST_FAILED);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                ActivityUtil.showToast(x.app(), "cancelled");
            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel alike, so the request URI
                // is logged in every case.
                LogTools.e("访问数据：", params.getUri());
            }
        });

    }

    /**
     * Logs only.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.e("启动","onPause");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e("启动","onActivityCreated");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("启动","onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    /**
     * One handler serves all the listed views and picks the action by view id.
     */
    @OnClick({R.id.message, R.id.head_icon, R.id.editer, R.id.name, R.id.login_register, R.id.financials,R.id.withdrawals, R.id.orders, R.id.user_guide, R.id.recommended, R.id.about, R.id.setting})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.message://消息
                // Entries that need an account check the saved token first. An empty token shows a
                // login prompt and opens LoginActivity instead of the target screen.
                if (PreUtil.getString(getActivity(), Constant.TOKEN, "").equals("")) {
                    ActivityUtil.showToast(getActivity(), "请登录！");
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), AllListActivity.class).putExtra("title", "消息"));

                }
                break;
            // The avatar, edit icon and name all toggle the drawer: a closed drawer opens and an
            // open one closes.
            case R.id.head_icon:
            case R.id.editer:
            case R.id.name:
                if(fragmentMy.isDrawerOpen(navigationView)){
                    fragmentMy.closeDrawer(navigationView);
                }else {
                    fragmentMy.openDrawer(navigationView);
                }
                break;
            // Login and the about page below open without a token check.
            case R.id.login_register://登录
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
            case R.id.financials://资金明细
                if (PreUtil.getString(getActivity(), Constant.TOKEN, "").equals("")) {
                    ActivityUtil.showToast(getActivity(), "请登录！");
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), AllListActivity.class).putExtra("title","资金明细"));
                }
                break;
            case R.id.withdrawals://立即提现
                if (PreUtil.getString(getActivity(), Constant.TOKEN, "").equals("")) {
                    ActivityUtil.showToast(getActivity(), "请登录！");
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), WithdrawalActivity.class));
                }
                break;
            case R.id.orders://我的订单
                if (PreUtil.getString(getActivity(), Constant.TOKEN, "").equals("")) {
                    ActivityUtil.showToast(getActivity(), "请登录！");
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), AllTabListActivity.class).putExtra("title", "我的订单"));

                }
                break;
            case R.id.user_guide://用户指南
                if (PreUtil.getString(getActivity(), Constant.TOKEN, "").equals("")) {
                    ActivityUtil.showToast(getActivity(), "请登录！");
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), AllListActivity.class).putExtra("title", "用户指南"));
                }
                break;
            case R.id.about://关于我们
                startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("title","关于众舟"));
                break;
            case R.id.setting://设置
                if (PreUtil.getString(getActivity(), Constant.TOKEN, "").equals("")) {
                    ActivityUtil.showToast(getActivity(), "请登录！");
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), SettingActivity.class));
                }
                break;

        }
    }
}
