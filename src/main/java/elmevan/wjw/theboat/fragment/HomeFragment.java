/*
 * Home screen fragment that shows the user's income, distance and days, a vertical list of adverts
 * and a horizontal ranking list. All of these are filled from a home-data POST, made on
 * pull-to-refresh (getMessage) and again on every onResume (Messages). The main button toggles a
 * task: AdSenses starts it and then Upload posts a location record, while CanceSenses fetches a
 * summary into a dialog whose confirm button calls CloseSenses to stop it. Task state lives in
 * preferences under keys such as TOKEN, ORDER_ID, ORDER_Status and IS_START, and the button label
 * is derived from them in onResume, getMessage and the start and stop callbacks. Every request
 * goes through x.http().post with a JSONObject callback, where "status" "1" means success and "0"
 * carries a msg to toast.
 */
package elmevan.wjw.theboat.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zyao89.view.zloading.ZLoadingDialog;

import java.util.ArrayList;
import java.util.List;

import elmevan.wjw.theboat.Constant;
import elmevan.wjw.theboat.ConstantUtil;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.activity.AdvertisingDetailActivity;
import elmevan.wjw.theboat.activity.AllListActivity;
import elmevan.wjw.theboat.activity.AllTabListActivity;
import elmevan.wjw.theboat.activity.LoginActivity;
import elmevan.wjw.theboat.activity.PersonalDataActivity;
import elmevan.wjw.theboat.activity.SettingActivity;
import elmevan.wjw.theboat.activity.WebViewActivity;
import elmevan.wjw.theboat.adapter.BaseAdapter;
import elmevan.wjw.theboat.adapter.MyRecyclerAdapter;
import elmevan.wjw.theboat.application.App;
import elmevan.wjw.theboat.base.BaseFragment;
import elmevan.wjw.theboat.entity.Advert;
import elmevan.wjw.theboat.entity.Ranking;
import elmevan.wjw.theboat.permisson.PermissionsResultListener;
import elmevan.wjw.theboat.service.JumpSrevice;
import elmevan.wjw.theboat.update.UpdateVersion;
import elmevan.wjw.theboat.util.ActivityUtil;
import elmevan.wjw.theboat.util.LogTools;
import elmevan.wjw.theboat.util.PreUtil;
import elmevan.wjw.theboat.view.CircleImageView;
import elmevan.wjw.theboat.view.MyAdvertisementView;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment implements BaseAdapter.RecyclerViewListener, OnRefreshListener {
    /**
     * Root DrawerLayout; head clicks open and close the navigationView drawer inside it, and
     * initListener pads its top by the status bar height.
     */
    @BindView(R.id.fragment_home)
    DrawerLayout fragment_home;
    @BindView(R.id.smartrefresh)
    SmartRefreshLayout smartrefresh;
    @BindView(R.id.scrollView)
    NestedScrollView scrollView;
    @BindView(R.id.more_adv)
    TextView moreAdv;
    @BindView(R.id.advertising_list)
    RecyclerView advertisingList;
    @BindView(R.id.advertising_layout)
    LinearLayout advertisingLayout;
    @BindView(R.id.head)
    CircleImageView head;
    @BindView(R.id.exercise_name)
    TextView exerciseName;
    @BindView(R.id.income)
    TextView income;
    @BindView(R.id.distance)
    TextView distance;
    @BindView(R.id.days)
    TextView days;
    /**
     * Its label doubles as the task state read by onViewClicked: "开始任务" or "开始接单赚钱" start a task,
     * and any other text ("暂停任务" or "暂停投放") leads to the stop summary.
     */
    @BindView(R.id.AdSense)
    Button AdSense;
    @BindView(R.id.top)
    RelativeLayout top;
    @BindView(R.id.ranking_layout)
    LinearLayout rankingLayout;
    @BindView(R.id.more_rank)
    TextView moreRank;
    @BindView(R.id.ranking_list)
    RecyclerView rankingList;
    /**
     * Unread-message marker, shown only when data.mine.no_read is "1".
     */
    @BindView(R.id.status_msg)
    ImageView statusMsg;
    @BindView(R.id.nav)
    NavigationView navigationView;
    @BindView(R.id.message)
    ImageView message;
    /**
     * Both adapters report clicks to the same onItemClick, which tells the lists apart by the
     * item's type, Advert or Ranking.
     */
    private MyRecyclerAdapter rankingAdapter, advertAdapter;
    private LinearLayoutManager advertManager, rankingManager;
    /**
     * Given to advertAdapter at construction and later reassigned to each freshly parsed list,
     * whose items are then copied into advertAdapter.getData().
     */
    private List<Advert> list = new ArrayList<>();
    /**
     * builder creates dialog once in initData; CanceSenses sets its message and shows it, and its
     * negative button runs CloseSenses.
     */
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    /**
     * Loading dialog shown by the start, summary and stop requests; it is dismissed in their
     * callbacks, or by Upload's onFinished when a start succeeds.
     */
    private ZLoadingDialog pddialog;
    /**
     * Drawer header views, filled with the username and avatar from home data and reset to the
     * default avatar and an empty name in onResume when no token is stored.
     */
    private TextView pername;
    private ImageView perimage;
    private TextView ll_tuijian, ll_fuwu, ll_set;
    private TextView context;

    /**
     * Given to rankingAdapter at construction and reassigned to each parsed ranking list, whose
     * items are copied into rankingAdapter.getData().
     */
    List<Ranking> rankings = new ArrayList<>();
    /**
     * Shared by getMessage and Messages; each onFinished logs whatever this field holds when it
     * runs, which is the request built last by either method.
     */
    private RequestParams params;
    /**
     * attachToRoot is false, so the container only supplies layout parameters and the caller
     * decides where the view is attached.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home,container,false);
    }

    /**
     * On API 19 and up the root gets top padding equal to the status bar height, so content starts
     * below it; on older versions the padding is zero.
     */
    @Override
    protected void initListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            fragment_home.setPadding(0, ActivityUtil.getStatusBarHeight(getActivity()), 0, 0);
        } else {
            fragment_home.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * onStart, onAttach, onPause, onActivityCreated and onStop only call super and log the
     * lifecycle step under one tag.
     */
    @Override
    public void onStart(){
        super.onStart();
        Log.e("启动","onStart");
    }
    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        Log.e("启动","onAttach");
    }
    @Override
    protected void initData() {
        scrollView.setSmoothScrollingEnabled(false);
        // Created once and reused by every request that blocks the screen, so show and dismiss
        // calls must stay paired.
        pddialog = ActivityUtil.createLoadingDialog(getActivity(), getString(R.string.loading));
        //设置recycle
        advertManager = new LinearLayoutManager(getActivity());
        advertisingList.setLayoutManager(advertManager);
        //设置分割线
        advertisingList.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // Refreshes clear and refill getData() instead of passing a new list, so this adapter
        // keeps one data list for its lifetime.
        advertAdapter = new MyRecyclerAdapter<>(getActivity(), list, R.layout.item_adv);
        advertisingList.setAdapter(advertAdapter);
        advertAdapter.setOnItemClickListener(this);

        // Ranking items scroll sideways, in normal (not reversed) order.
        rankingManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rankingList.setLayoutManager(rankingManager);
        rankingAdapter = new MyRecyclerAdapter<>(getActivity(), rankings, R.layout.item_rank);
        rankingList.setAdapter(rankingAdapter);
        rankingAdapter.setOnItemClickListener(this);
        // Starts the first load; the refresh reaches onRefresh and getMessage through the listener
        // registered below, and getMessage's onFinished calls finishRefresh to end the spinner.
        smartrefresh.autoRefresh();//首次加载数据
        //下拉刷新
        smartrefresh.setEnableLoadmore(false); //是否上拉加载
        smartrefresh.setEnableAutoLoadmore(false);//自动加载
        smartrefresh.setEnableOverScrollDrag(false);//是否启用越界拖动（仿苹果效果）
        smartrefresh.setOnRefreshListener(this);
//        点击投放弹出框
        LinearLayout dialogView = (LinearLayout) getLayoutInflater().inflate(R.layout.once, null);
        context = (TextView) dialogView.findViewById(R.id.context);
        ImageView close = (ImageView) dialogView.findViewById(R.id.close);
        // The close icon dismisses the statistics dialog held in the dialog field.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // One statistics dialog is reused for every stop; its message starts empty and is filled
        // by CanceSenses before each show.
        builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("本次统计");
        builder.setMessage("");
        builder.setCancelable(true);
        // The positive button is labeled as cancel and only closes the dialog; the negative button
        // is the one that confirms ending the task.
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("确定结束本次任务", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismiss first, then CloseSenses posts the stop request behind the loading
                // dialog.
                dialog.dismiss();
//        停止投放
                CloseSenses();
            }
        });
        dialog = builder.create();
        // The back key can still cancel it, but a tap outside cannot, so the summary stays until a
        // button is chosen.
        dialog.setCanceledOnTouchOutside(false);

        //设置侧滑
        View headerView = navigationView.getHeaderView(0);
        // The drawer's first header view holds the name, the avatar and the three menu entries.
        pername = (TextView) headerView.findViewById(R.id.per_name);
        perimage = (ImageView) headerView.findViewById(R.id.person);
        perimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //个人资料
                startActivity(new Intent(getActivity(), PersonalDataActivity.class));
            }
        });
        ll_tuijian = (TextView) headerView.findViewById(R.id.ll_tuijian);
        ll_tuijian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//        推荐好友
            }
        });
        ll_fuwu = (TextView) headerView.findViewById(R.id.ll_fuwu);
        ll_fuwu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//        服务协议
                startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("title", "服务协议"));
            }
        });
        ll_set = (TextView) headerView.findViewById(R.id.ll_set);
        ll_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//        系统设置
                startActivity(new Intent(getActivity(), SettingActivity.class));

            }
        });
    }

    /**
     * Posts the version request. On status "1" it compares the installed version code with
     * data.version, and only a strictly newer server version opens the dialog: installed 5 with
     * server 6 shows it, 6 with 6 does not. The limit is always passed as "1", so the branch that
     * cannot be cancelled is used. onError does nothing, so a failed check shows nothing.
     */
    private void CheckVersion() {
        final RequestParams params = ConstantUtil.getVersionCodeParams();
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogTools.e("获取版本号数据", jsonObject.toString());
                // Status "0" only toasts the server msg; any status other than "0" or "1" is
                // ignored.
                if (jsonObject.optString("status").equals("0")) {
                    ActivityUtil.showToast(getActivity(), jsonObject.optString("msg"));
                } else if (jsonObject.optString("status").equals("1")) {
//                    强制更新 0-可选 1-强制
                    if (ActivityUtil.getVersionCode(App.getApplication()) < jsonObject.optJSONObject("data").optInt("version")) {
                        showUpdateDialog(jsonObject.optJSONObject("data").optString("download"), jsonObject.optJSONObject("data").optString("title"), jsonObject.optJSONObject("data").optString("desc"), "1");
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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
     * limit "0" builds a dismissable dialog with update and cancel buttons; "1" builds one that
     * back cannot cancel and that offers only update. Either update button asks for storage write
     * permission with request code 17. A grant starts UpdateVersion with the same URL and limit,
     * and a denial shows the storage tips dialog. Any other limit shows nothing.
     */
    private void showUpdateDialog(final String downloadUrl, String vername, String message, final String limit) {
        switch (limit) {
            case "0":
                final android.app.AlertDialog dialog1 = new android.app.AlertDialog.Builder(getActivity()).setTitle("发现新版本" + vername).setMessage(message).setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        //动态申请权限
                        requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                17, new PermissionsResultListener() {
                                    @Override
                                    public void onPermissionGranted(int requestCode) {
                                        switch (requestCode) {
                                            case 17:
                                                new UpdateVersion(getActivity(), downloadUrl,limit);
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
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
                // Button colors are set after show(), because AlertDialog creates its buttons only
                // when shown.
                dialog1.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setTextColor(0xFFFF6D00);
                dialog1.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).setTextColor(0xFFFF6D00);
                break;
            case "1":
                // setCancelable(false) blocks back and outside taps, so the update button is the
                // only way out.
                android.app.AlertDialog forcedDialog = new android.app.AlertDialog.Builder(getActivity()).setTitle("发现新版本" + vername).setMessage(message).setCancelable(false).setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                17, new PermissionsResultListener() {
                                    @Override
                                    public void onPermissionGranted(int requestCode) {
                                        switch (requestCode) {
                                            case 17:
                                                new UpdateVersion(getActivity(), downloadUrl,limit);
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
                }).show();
                forcedDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setTextColor(0xFFFF6D00);
                forcedDialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).setTextColor(0xFFFF6D00);
                break;
        }

    }

    /**
     * Pull-to-refresh reloads home data; the spinner is stopped in getMessage's onFinished
     * whatever the outcome.
     */
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        getMessage();
    }

    /**
     * Chooses the request by the stored token. An empty string means logged out and uses the guest
     * params, which carry adverts as a top-level data array. Any other token uses the home params,
     * which return data.mine, data.ads and data.users. Both paths end the refresh in onFinished,
     * so the spinner stops on success, error and cancel.
     */
    private void getMessage() {
        switch (PreUtil.getString(getActivity(), Constant.TOKEN, "")) {
            case ""://没登录
                params = ConstantUtil.getHomeCodeParams();
                x.http().post(params, new Callback.CommonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        LogTools.e("首页广告推荐数据", jsonObject.toString());
                        if (jsonObject.optString("status").equals("0")) {
                            ActivityUtil.showToast(getActivity(), jsonObject.optString("msg"));
                        } else if (jsonObject.optString("status").equals("1")) {
                            // A guest has no stats, so the three counters are reset to zero text.
                            income.setText("0.00");
                            distance.setText("0.00");
                            days.setText("0");

                            // The list is updated only when the array exists and its first entry
                            // is not null. JSONArray.isNull(0) is also true for an empty array, so
                            // an empty or missing list keeps the adverts already shown.
                            if ((jsonObject.optJSONArray("data") != null && !(jsonObject.optJSONArray("data").isNull(0)))) {
                                list = JSON.parseArray(jsonObject.optJSONArray("data").toString(), Advert.class);
                                // The adapter's own data list is cleared and refilled rather than
                                // replaced, then notifyDataSetChanged redraws every row.
                                advertAdapter.getData().clear();
                                advertAdapter.getData().addAll(list);
                                advertAdapter.notifyDataSetChanged();
                            }

                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        ActivityUtil.showToast(x.app(), "cancelled");
                    }

                    @Override
                    public void onFinished() {
                        LogTools.e("访问数据：", params.toString());
                        smartrefresh.finishRefresh();
                    }
                });
                break;
            default:
                // The token read for the switch is read again here to build the logged-in request.
                params = ConstantUtil.getHomeParams(PreUtil.getString(getActivity(), Constant.TOKEN, ""));
                x.http().post(params, new Callback.CommonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        LogTools.e("首页数据", jsonObject.toString());
                        if (jsonObject.optString("status").equals("0")) {
                            ActivityUtil.showToast(getActivity(), jsonObject.optString("msg"));
                        } else if (jsonObject.optString("status").equals("1")) {
                            // ORDER_ID and ORDER_Status are saved for the start, summary and stop
                            // requests, and for the label choice in onResume and CloseSenses.
                            PreUtil.putString(getActivity(), Constant.ORDER_ID, jsonObject.optJSONObject("data").optString("order_id"));//订单号
                            PreUtil.putString(getActivity(), Constant.ORDER_Status, jsonObject.optJSONObject("data").optString("order_status"));
                            if (PreUtil.getString(getActivity(), Constant.TOKEN, "").equals("")) {
                                //没登陆
                                if (jsonObject.optJSONObject("data").optString("order_status").equals("0")) {
                                    AdSense.setText("开始接单赚钱");
                                } else {
                                    AdSense.setText("开始任务");
                                }
                            } else {
                                // With IS_START "0" the label depends on order_status: "0" gives
                                // 开始接单赚钱 and anything else 开始任务. With "1" it reads 暂停投放, which the
                                // click handler treats as a stop.
                                if (PreUtil.getString(getActivity(), Constant.IS_START, "0").equals("0"))//0停止1开始投放
                                {
                                    //未开始任务
                                    if (jsonObject.optJSONObject("data").optString("order_status").equals("0")) {
                                        AdSense.setText("开始接单赚钱");
                                    } else {
                                        AdSense.setText("开始任务");
                                    }
                                } else {
                                    AdSense.setText("暂停投放");
                                }
                            }
                            // The unread dot shows only for no_read "1"; any other value,
                            // including a missing one, hides it.
                            if (jsonObject.optJSONObject("data").optJSONObject("mine").optString("no_read").equals("1")) {
                                statusMsg.setVisibility(View.VISIBLE);
                            } else {
                                statusMsg.setVisibility(View.GONE);
                            }
                            income.setText(jsonObject.optJSONObject("data").optJSONObject("mine").optString("money"));
                            distance.setText(jsonObject.optJSONObject("data").optJSONObject("mine").optString("distance"));
                            days.setText(jsonObject.optJSONObject("data").optJSONObject("mine").optString("days"));
                            // The avatar URL is IMAG_URL plus head_pic, and Glide falls back to
                            // the bundled default image on a load error. The home avatar and the
                            // drawer avatar get the same picture.
                            Glide.with(getActivity()).load(Constant.IMAG_URL + jsonObject.optJSONObject("data").optJSONObject("mine").optString("head_pic")).error(R.mipmap.touxiang).into(head);
                            Glide.with(getActivity()).load(Constant.IMAG_URL + jsonObject.optJSONObject("data").optJSONObject("mine").optString("head_pic")).error(R.mipmap.touxiang).into(perimage);
                            pername.setText(jsonObject.optJSONObject("data").optJSONObject("mine").optString("username"));
                            // Same rule as the guest path: an empty or missing ads array leaves
                            // the current adverts in place.
                            if ((jsonObject.optJSONObject("data").optJSONArray("ads") != null && !(jsonObject.optJSONObject("data").optJSONArray("ads").isNull(0)))) {
                                list = JSON.parseArray(jsonObject.optJSONObject("data").optJSONArray("ads").toString(), Advert.class);
                                advertAdapter.getData().clear();
                                advertAdapter.getData().addAll(list);
                                advertAdapter.notifyDataSetChanged();
                            }
                            // Rankings follow the same rule, so an empty users array keeps the
                            // previous ranking rows.
                            if ((jsonObject.optJSONObject("data").optJSONArray("users") != null && !(jsonObject.optJSONObject("data").optJSONArray("users").isNull(0)))) {
                                rankings = JSON.parseArray(jsonObject.optJSONObject("data").optJSONArray("users").toString(), Ranking.class);
                                rankingAdapter.getData().clear();
                                rankingAdapter.getData().addAll(rankings);
                                rankingAdapter.notifyDataSetChanged();
                            }
                        }

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        ActivityUtil.showToast(x.app(), "cancelled");
                    }

                    @Override
                    public void onFinished() {
                        LogTools.e("访问数据：", params.toString());
                        smartrefresh.finishRefresh();
                    }
                });
                break;
        }

    }

    /**
     * Dispatches by the clicked item's type. Ranking clicks only log. Advert clicks need a stored
     * token and open the advert detail with its goods_id, read from the adapter's data at the
     * clicked position.
     */
    @Override
    public void onItemClick(View view, int position, Object o) {
        if (o instanceof Ranking) {
            Log.e("今日排行", "xx" + position);

        } else if (o instanceof Advert) {
            Log.e("推荐广告", "xx" + position);
            // Without a token the user only gets a toast here, unlike the head and message clicks,
            // which also open the login screen.
            if (PreUtil.getString(getActivity(), Constant.TOKEN, "").equals("")) {
                ActivityUtil.showToast(getActivity(), "请登录！");
            } else {
                //广告 进入详情
                startActivity(new Intent(getActivity(), AdvertisingDetailActivity.class).putExtra("goods_id", ((Advert) advertAdapter.getData().get(position)).getGoods_id()));

            }
        }
    }

    /**
     * Handles the five bound clicks. The task button decides by its current label, not by
     * IS_START. A start label sets IS_STARTS to "1", which Upload sends and then resets, and calls
     * AdSenses. Any other label calls CanceSenses for the summary, and only the dialog's confirm
     * button then stops the task.
     */
    @OnClick({R.id.head, R.id.AdSense, R.id.message, R.id.more_rank, R.id.more_adv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.AdSense://开始投放
                if (PreUtil.getString(getActivity(), Constant.TOKEN, "").equals("")) {
                    ActivityUtil.showToast(getActivity(), "请登录！");
                } else {
                    if (AdSense.getText().toString().equals("开始任务")||AdSense.getText().toString().equals("开始接单赚钱")) {
                        PreUtil.putString(getActivity(), Constant.IS_STARTS, "1");
//                    开始投放
                        AdSenses();
                    } else {
//                    结束任务
                        CanceSenses();

                    }
                }

                break;
            case R.id.head://侧滑
                // Without a token the drawer is not opened; the login screen is started instead.
                if (PreUtil.getString(getActivity(), Constant.TOKEN, "").equals("")) {
                    ActivityUtil.showToast(getActivity(), "请登录！");
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    if (fragment_home.isDrawerOpen(navigationView)) {
                        fragment_home.closeDrawer(navigationView);
                    } else {
                        fragment_home.openDrawer(navigationView);
                    }
                }
                break;
            case R.id.message://消息中心
                if (PreUtil.getString(getActivity(), Constant.TOKEN, "").equals("")) {
                    ActivityUtil.showToast(getActivity(), "请登录！");
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), AllListActivity.class).putExtra("title", "消息"));
                }
                break;
            case R.id.more_rank://更多
                startActivity(new Intent(getActivity(), AllTabListActivity.class).putExtra("title", "排行榜"));

                break;
            case R.id.more_adv://更多
                // The more-adverts link starts JumpSrevice instead of opening a list; the same
                // service is started when a start request fails with an empty msg.
                Intent intent = new Intent(getActivity(), JumpSrevice.class);
                getActivity().startService(intent);//开启服务

                break;
        }
    }

    /**
     * Posts the stop request with the token, order id, stored latitude and longitude, current time
     * in seconds, city, and accuracy and speed (both default "0"). On success it restores the
     * start label from ORDER_Status and sets IS_START to "0", which onResume and getMessage read
     * when choosing the label.
     */
    private void CloseSenses() {
        pddialog.show();
        // The time argument keeps the first ten digits of the millisecond clock, which is whole
        // seconds while that clock has thirteen digits: 1700000000123 becomes "1700000000".
        final RequestParams params = ConstantUtil.getCancelSensesParams(PreUtil.getString(getActivity(), Constant.TOKEN, ""),
                PreUtil.getString(getActivity(), Constant.ORDER_ID, ""),
                PreUtil.getString(getActivity(), Constant.LAT, ""),
                PreUtil.getString(getActivity(), Constant.LNT, ""),
                ("" + System.currentTimeMillis()).substring(0, 10),
                PreUtil.getString(getActivity(), Constant.CITY, ""),
                PreUtil.getString(getActivity(), Constant.ACC, "0"),
                PreUtil.getString(getActivity(), Constant.SPEED, "0"));
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogTools.e("确定结束本次投放数据", jsonObject.toString());
                if (jsonObject.optString("status").equals("0")) {
                    ActivityUtil.showToast(getActivity(), jsonObject.optString("msg"));
                } else if (jsonObject.optString("status").equals("1")) {
                    ActivityUtil.showToast(getActivity(), jsonObject.optString("msg"));
                    // ORDER_Status "0" (or unset) gives 开始接单赚钱; any other stored value gives 开始任务.
                    if (PreUtil.getString(getActivity(), Constant.ORDER_Status, "0").equals("0")) {
                        AdSense.setText("开始接单赚钱");
                    } else {
                        AdSense.setText("开始任务");

                    }
                    PreUtil.putString(getActivity(), Constant.IS_START, "0");//0停止1开始投放
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
                ActivityUtil.showToast(x.app(), "cancelled");
            }

            @Override
            public void onFinished() {
                LogTools.e("访问数据：", params.toString());
                // Runs on success, error and cancel alike, so the loading dialog shown at the
                // start of CloseSenses always closes.
                pddialog.dismiss();

            }
        });
    }

    //    结束任务
    private void CanceSenses() {
        // Fetches the summary for the current order; it does not end the task by itself. On
        // success the statistics dialog gets the average speed and the estimated money and is
        // shown, and its confirm button runs CloseSenses. The loading dialog shown here closes in
        // onFinished.
        pddialog.show();
        final RequestParams params = ConstantUtil.getRecordSensesParams(PreUtil.getString(getActivity(), Constant.TOKEN, ""),
                PreUtil.getString(getActivity(), Constant.ORDER_ID, ""));
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogTools.e("结束本次投放数据", jsonObject.toString());
                if (jsonObject.optString("status").equals("0")) {
                    ActivityUtil.showToast(getActivity(), jsonObject.optString("msg"));
                } else if (jsonObject.optString("status").equals("1")) {
                    String times="";
                    // The duration uses the largest whole unit. 7300 s gives 2小时. 125 s has 0
                    // hours and 125 % 3600 / 60 = 2, so 2分钟. 45 s gives 45秒. A time of 0 leaves
                    // the text empty.
                    if (jsonObject.optJSONObject("data").optInt("time") != 0) {//时间显示 停止计时
                        int t = jsonObject.optJSONObject("data").optInt("time");
                        if (t / 3600 > 0) {
                            times = t / 3600 + "小时";
                        } else {
                            if (t % 3600 / 60 > 0) {
                                times = t % 3600 / 60 + "分钟";
                            } else {
                                times = t + "秒";
                            }
                        }
                    }
                    // The message is set again before each show, because the same dialog object is
                    // reused across stops.
                    dialog.setMessage("有效平均速度：" + jsonObject.optJSONObject("data").optString("speed") + "KM/小时\n预计可得收益：" + jsonObject.optJSONObject("data").optString("money") + "元\n");
                    dialog.show();
                    // Colors are applied after show(), once the buttons exist.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(0xFFFF6D00);
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(0xFFFF6D00);

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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
     * Posts the start request with the token and order id. Status "1" marks the task running
     * (label 暂停任务, IS_START "1"), clears the stored step count and calls Upload. Status "0" keeps
     * IS_START at "0" and reacts to the msg.
     */
    private void AdSenses() {
        // On success this loading dialog stays open and is dismissed by Upload's onFinished. On
        // any other status or an error it is dismissed right away below.
        pddialog.show();

        final RequestParams params = ConstantUtil.getAdSensesParams(PreUtil.getString(getActivity(), Constant.TOKEN, ""),
                PreUtil.getString(getActivity(), Constant.ORDER_ID, ""));
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogTools.e("开始投放数据", jsonObject.toString());
                if (jsonObject.optString("status").equals("0")) {
                    pddialog.dismiss();
                    // The switch matches the server's exact msg: the incomplete-profile text opens
                    // MyAdvertisementView, an empty msg starts JumpSrevice, and any other text is
                    // toasted.
                    switch (jsonObject.optString("msg")) {
                        case "您需要完善资料后，方可接单。":
                            MyAdvertisementView myAdvertisementView = new MyAdvertisementView(getActivity());
                            myAdvertisementView.showDialog();
                            break;
                        case "":
                            Intent intent = new Intent(getActivity(), JumpSrevice.class);
                            getActivity().startService(intent);//开启服务
                            break;
                        default:
                            ActivityUtil.showToast(getActivity(), jsonObject.optString("msg"));
                            break;
                    }
                    PreUtil.putString(getActivity(), Constant.IS_START, "0");//0停止1开始投放
                } else if (jsonObject.optString("status").equals("1")) {
                    AdSense.setText("暂停任务");
                    // IS_START "1" makes onResume show 暂停任务 and getMessage show 暂停投放, so the next
                    // button click goes to the summary.
                    PreUtil.putString(getActivity(), Constant.IS_START, "1");//0停止1开始投放
                    PreUtil.putString(getActivity(), Constant.Step, "");//数据更新步数
                    Upload();
                } else {
                    pddialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ActivityUtil.showToast(x.app(), Constant.REQUEST_FAILED);
                pddialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                ActivityUtil.showToast(x.app(), "cancelled");
            }

            @Override
            public void onFinished() {
                // Only logs; the loading dialog is closed elsewhere on each path, so closing it
                // here would hide it while Upload is still running.
                LogTools.e("访问数据：", params.toString());
            }
        });
    }

    /**
     * Posts one location record built from stored values: token, order id, latitude, longitude,
     * current seconds, the IS_STARTS flag, city, accuracy, speed, AG, a literal "0" and district.
     * The params are built before IS_STARTS is reset at the end, so this record carries the "1"
     * set by the click handler.
     */
    private void Upload() {
        final RequestParams params = ConstantUtil.getUpdateLocationParams(PreUtil.getString(getActivity(), Constant.TOKEN, ""),
                PreUtil.getString(getActivity(), Constant.ORDER_ID, ""),
                PreUtil.getString(getActivity(), Constant.LAT, ""),
                PreUtil.getString(getActivity(), Constant.LNT, ""),
                ("" + System.currentTimeMillis()).substring(0, 10),
                PreUtil.getString(getActivity(), Constant.IS_STARTS, "0"),
                PreUtil.getString(getActivity(), Constant.CITY, ""),
                PreUtil.getString(getActivity(), Constant.ACC, ""),
                PreUtil.getString(getActivity(), Constant.SPEED, ""),
                PreUtil.getString(getActivity(), Constant.AG, ""),
                "0",
                PreUtil.getString(getActivity(), Constant.District, ""));//区域
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogTools.e("更新位置信息数据11", jsonObject.toString());
                // On success the stored values under LATS, LNTS, TIMES, ACCS, SPEEDS, AGS and Step
                // are cleared to empty strings; any other status keeps them.
                if (jsonObject.optString("status").equals("1")) {
                    PreUtil.putString(getActivity(), Constant.LATS, "");//数据更新纬度
                    PreUtil.putString(getActivity(), Constant.LNTS, "");//数据更新经度
                    PreUtil.putString(getActivity(), Constant.TIMES, "");//数据更新时间
                    PreUtil.putString(getActivity(), Constant.ACCS, "");//数据更新精度
                    PreUtil.putString(getActivity(), Constant.SPEEDS, "");//数据更新速度
                    PreUtil.putString(getActivity(), Constant.AGS, "");//数据更新方向
                    PreUtil.putString(getActivity(), Constant.Step, "");//数据更新步数
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
                ActivityUtil.showToast(x.app(), "cancelled");
            }

            @Override
            public void onFinished() {
                LogTools.e("访问数据：", params.toString());
                // Closes the loading dialog left open by a successful AdSenses, on success, error
                // or cancel alike.
                pddialog.dismiss();

            }
        });
        // Runs right after the post is queued, not after the reply; the request above has already
        // captured the earlier value.
        PreUtil.putString(getActivity(), Constant.IS_STARTS, "0");
    }

    /**
     * Each resume runs the version check and sets the task button label from stored state before
     * any reply arrives. It then reloads home data through Messages.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e("home启动", "onResume");
        CheckVersion();//调用版本更新
        // Logged out: the label comes from ORDER_Status, and the drawer shows the default avatar
        // and an empty name.
        if (PreUtil.getString(getActivity(), Constant.TOKEN, "").equals("")) {
            //没登陆
            if (PreUtil.getString(getActivity(), Constant.ORDER_Status, "0").equals("0")) {
                AdSense.setText("开始接单赚钱");
            } else {
                AdSense.setText("开始任务");
            }
            Glide.with(getActivity()).load(R.mipmap.touxiang).error(R.mipmap.touxiang).into(perimage);
            pername.setText("");
        } else {
            // Logged in: IS_START "1" gives 暂停任务; otherwise the label comes from ORDER_Status, "0"
            // giving 开始接单赚钱.
            if (PreUtil.getString(getActivity(), Constant.IS_START, "0").equals("0"))//0停止1开始投放
            {
//                未开始任务
                if (PreUtil.getString(getActivity(), Constant.ORDER_Status, "0").equals("0")) {
                    AdSense.setText("开始接单赚钱");
                } else {
                    AdSense.setText("开始任务");
                }
            } else {
                AdSense.setText("暂停任务");
            }
        }
        Messages();
    }

    /**
     * Same home request and parsing as the logged-in path of getMessage, without the button label
     * and without finishRefresh. It is sent with whatever token is stored, the empty one included.
     */
    private void Messages() {
        // Writes the shared params field, so its onFinished log may show params from a getMessage
        // call made after it.
        params = ConstantUtil.getHomeParams(PreUtil.getString(getActivity(), Constant.TOKEN, ""));
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogTools.e("首页数据", jsonObject.toString());
                if (jsonObject.optString("status").equals("0")) {
                    ActivityUtil.showToast(getActivity(), jsonObject.optString("msg"));
                } else if (jsonObject.optString("status").equals("1")) {
                    PreUtil.putString(getActivity(), Constant.ORDER_ID, jsonObject.optJSONObject("data").optString("order_id"));//订单号
                    PreUtil.putString(getActivity(), Constant.ORDER_Status, jsonObject.optJSONObject("data").optString("order_status"));
                    if (jsonObject.optJSONObject("data").optJSONObject("mine").optString("no_read").equals("1")) {
                        statusMsg.setVisibility(View.VISIBLE);
                    } else {
                        statusMsg.setVisibility(View.GONE);
                    }
                    income.setText(jsonObject.optJSONObject("data").optJSONObject("mine").optString("money"));
                    distance.setText(jsonObject.optJSONObject("data").optJSONObject("mine").optString("distance"));
                    days.setText(jsonObject.optJSONObject("data").optJSONObject("mine").optString("days"));
                    Glide.with(getActivity()).load(Constant.IMAG_URL + jsonObject.optJSONObject("data").optJSONObject("mine").optString("head_pic")).error(R.mipmap.touxiang).into(head);
                    Glide.with(getActivity()).load(Constant.IMAG_URL + jsonObject.optJSONObject("data").optJSONObject("mine").optString("head_pic")).error(R.mipmap.touxiang).into(perimage);
                    pername.setText(jsonObject.optJSONObject("data").optJSONObject("mine").optString("username"));
                    // Same rule as getMessage: an empty or missing ads array keeps the adverts
                    // already shown.
                    if ((jsonObject.optJSONObject("data").optJSONArray("ads") != null && !(jsonObject.optJSONObject("data").optJSONArray("ads").isNull(0)))) {
                        list = JSON.parseArray(jsonObject.optJSONObject("data").optJSONArray("ads").toString(), Advert.class);
                        advertAdapter.getData().clear();
                        advertAdapter.getData().addAll(list);
                        advertAdapter.notifyDataSetChanged();
                    }
                    // Rankings are only replaced when data.users has a non-null first entry.
                    if ((jsonObject.optJSONObject("data").optJSONArray("users") != null && !(jsonObject.optJSONObject("data").optJSONArray("users").isNull(0)))) {
                        rankings = JSON.parseArray(jsonObject.optJSONObject("data").optJSONArray("users").toString(), Ranking.class);
                        rankingAdapter.getData().clear();
                        rankingAdapter.getData().addAll(rankings);
                        rankingAdapter.notifyDataSetChanged();
                    }
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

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

    @Override
    public void onPause() {
        super.onPause();
        Log.e("启动","onPause");
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, rootView);
        return rootView;
    }
}
