/*
 * Shows one advertising job fetched by goods id and lets the user take it by picking an
 * installation station. initView sets up the station list and the auto-turning banner, then calls
 * getMessage, which posts the token, goods id and saved coordinates. Its success callback fills
 * the texts, the banner and the station list, and uses order_status to reveal the matching panel.
 * A station tick in onItemClick sets pickup_id, and Order sends that id; a successful order calls
 * getMessage again to redraw the page. For a pending order, getTime runs a per-second countdown
 * held in timer.
 */
package elmevan.wjw.theboat.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.zyao89.view.zloading.ZLoadingDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import elmevan.wjw.theboat.Constant;
import elmevan.wjw.theboat.ConstantUtil;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.adapter.BaseAdapter;
import elmevan.wjw.theboat.adapter.MyRecyclerAdapter;
import elmevan.wjw.theboat.base.BaseActivity;
import elmevan.wjw.theboat.entity.Banner;
import elmevan.wjw.theboat.entity.Servers;
import elmevan.wjw.theboat.util.ActivityUtil;
import elmevan.wjw.theboat.util.AppManager;
import elmevan.wjw.theboat.util.LogTools;
import elmevan.wjw.theboat.util.PreUtil;
import elmevan.wjw.theboat.view.LocalImageHolderView;
import elmevan.wjw.theboat.view.MyAdvertisementView;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

//广告详情
public class AdvertisingDetailActivity extends BaseActivity implements BaseAdapter.RecyclerViewListener {
    @BindView(R.id.back)
    Button back;
    @BindView(R.id.right_img)
    ImageView rightImg;
    @BindView(R.id.right_text)
    TextView rightText;
    @BindView(R.id.right)
    LinearLayout right;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.adver_name)
    TextView adverName;
    @BindView(R.id.price)
    TextView price;
    @BindView(R.id.number)
    TextView number;
    @BindView(R.id.star_time)
    TextView starTime;
    @BindView(R.id.end_time)
    TextView endTime;
    @BindView(R.id.status)
    TextView status;
    @BindView(R.id.banner_convenient)
    ConvenientBanner bannerConvenient;
    @BindView(R.id.service_list)
    RecyclerView serviceList;
    /**
     * One loading dialog is shared by getMessage and Order. Each shows it before posting and
     * dismisses it in onFinished.
     */
    private ZLoadingDialog pddialog;
    private LinearLayoutManager manager;
    private MyRecyclerAdapter adapter;
    /**
     * Replaced as a whole on each successful load from the detail.img array, then handed to the
     * banner as its pages.
     */
    private List<Banner> adImglist = new ArrayList<>();
    /** The install countdown running now, or null. */
    private CountDownTimer timer;
    /**
     * Parsed pickup stations. The field is reassigned on each load and then copied into
     * adapter.getData(), so onItemClick reads rows from the adapter, not from this field.
     */
    List<Servers> list=new ArrayList<>();
    @BindView(R.id.activity_adver_detail)
    RelativeLayout activityAdverDetail;
    @BindView(R.id.ll_rest_time)
    LinearLayout llRestTime;
    @BindView(R.id.ll_toufang)
    LinearLayout llToufang;
    @BindView(R.id.ll_success)
    LinearLayout llSuccess;
    @BindView(R.id.all_day)
    TextView allDay;
    @BindView(R.id.all_distance)
    TextView allDistance;
    @BindView(R.id.all_income)
    TextView allIncome;
    @BindView(R.id.ll_finish)
    LinearLayout llFinish;
    @BindView(R.id.ll_failure)
    LinearLayout llFailure;
    /**
     * Shown only for order_status "0", together with lineAdv and serviceList; hidden for every
     * other existing order.
     */
    @BindView(R.id.ll_adv)
    LinearLayout llAdv;
    @BindView(R.id.line_adv)
    View lineAdv;
    @BindView(R.id.scrollView)
    NestedScrollView scrollView;
    /**
     * Visible only when the detail has no order_status key. It is disabled while an order request
     * is in flight.
     */
    @BindView(R.id.order_receiving)
    Button orderReceiving;
    /**
     * Written once a second by the countdown started in getTime.
     */
    @BindView(R.id.rest_time)
    TextView restTime;
    @BindView(R.id.bottom)
    LinearLayout bottom;
    @BindView(R.id.show_status)
    TextView showStatus;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_advertising_detail);
    }

    @Override
    protected void initView() {
        title.setText("接单详情");
        // Created once here and reused for every request, so it must exist before getMessage runs
        // below.
        pddialog = ActivityUtil.createLoadingDialog(AdvertisingDetailActivity.this, getString(R.string.loading));
        //加载RecyclerView
        //1.设置布局管理器
        manager = new LinearLayoutManager(AdvertisingDetailActivity.this);
        serviceList.setLayoutManager(manager);
        //添加分割线
        serviceList.addItemDecoration(new DividerItemDecoration(AdvertisingDetailActivity.this, DividerItemDecoration.VERTICAL));

        //2.设置适配器
        adapter = new MyRecyclerAdapter(AdvertisingDetailActivity.this, list, R.layout.item_server);
        // The adapter starts with the empty list; later loads refill its data in place rather than
        // passing a new list.
        serviceList.setAdapter(adapter);
        //设置监听
        adapter.setOnItemClickListener(this);
        //滚动开始轮播
        bannerConvenient.setCanLoop(true);
        // The banner turns pages every 4000 ms and loops, so it wraps from the last image back to
        // the first.
        bannerConvenient.startTurning(4000);
        bannerConvenient.setPointViewVisible(true);
        //根据手机屏幕分辨率动态设置banner高宽比
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        //获取到LayoutParams对象
        ViewGroup.LayoutParams lp = (ViewGroup.LayoutParams) bannerConvenient.getLayoutParams();
        Log.e("xxxxxxxxxxxxxxxxxx", screenWidth + "");
        //高度是宽度的5/6
        lp.width = screenWidth;
        // The height is five sixths of the screen width. For example, a 1080 px width gives 1080 *
        // 5 / 6 = 900 px; multiplying first keeps the integer division to a single rounding.
        lp.height = screenWidth * 5 / 6;
        // The changed params are set back on the view so the new size takes effect.
        bannerConvenient.setLayoutParams(lp);
        //获取广告详情
        getMessage();
    }

    /**
     * 获取广告详情
     */
    private void getMessage() {
        pddialog.show();
        // Token, latitude and longitude come from preferences and default to an empty string when
        // absent; goods_id is read from the launching intent.
        final RequestParams params = ConstantUtil.getAdvertDetailParams(PreUtil.getString(AdvertisingDetailActivity.this, Constant.TOKEN, ""), getIntent().getStringExtra("goods_id"), PreUtil.getString(AdvertisingDetailActivity.this, Constant.LAT, ""), PreUtil.getString(AdvertisingDetailActivity.this, Constant.LNT, ""));
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogTools.e("接单详情数据", jsonObject.toString());
                // Status "0" shows the server message and "1" fills the page. Any other status
                // changes nothing, though onFinished still closes the dialog.
                if (jsonObject.optString("status").equals("0")) {
                    ActivityUtil.showToast(AdvertisingDetailActivity.this, jsonObject.optString("msg"));
                } else if (jsonObject.optString("status").equals("1")) {
                    //成功的时候
                    adverName.setText(jsonObject.optJSONObject("data").optJSONObject("detail").optString("goods_name"));
                    price.setText(jsonObject.optJSONObject("data").optJSONObject("detail").optString("shop_price") + "元/公里");
                    number.setText("投放车辆：" + jsonObject.optJSONObject("data").optJSONObject("detail").optString("store_count") + "辆");
                    starTime.setText("投放时间：" + jsonObject.optJSONObject("data").optJSONObject("detail").optString("on_time") + "~" + jsonObject.optJSONObject("data").optJSONObject("detail").optString("down_time"));
                    endTime.setText("剩余时间：" + jsonObject.optJSONObject("data").optJSONObject("detail").optString("days") + "天");
                    status.setText(jsonObject.optJSONObject("data").optJSONObject("detail").optString("state"));
                    //获取banner
                    adImglist = JSON.parseArray(jsonObject.optJSONObject("data").optJSONObject("detail").optJSONArray("img").toString(), Banner.class);
                    //加载banner图片
                    bannerConvenient.setPages(
                            new CBViewHolderCreator<LocalImageHolderView>() {
                                @Override
                                public LocalImageHolderView createHolder() {
                                    // Each banner page is rendered by a fresh
                                    // LocalImageHolderView.
                                    return new LocalImageHolderView();
                                }
                            }, adImglist)
                            //设置指示器
                            .setPageIndicator(new int[]{R.mipmap.offpoint, R.mipmap.point})
                            //设置指示器显示位置
                            .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
                    scrollView.setSmoothScrollingEnabled(false);
                  // The presence of the order_status key decides the layout. If it is present, the
                  // user already holds an order and a state panel is shown; if it is absent, the
                  // job is open and the order button appears.
                  if (jsonObject.optJSONObject("data").optJSONObject("detail").has("order_status")){
                    //判断订单的状态是几，
                      llAdv.setVisibility(View.GONE);
                      lineAdv.setVisibility(View.GONE);
                      serviceList.setVisibility(View.GONE);
                      orderReceiving.setVisibility(View.GONE);
                      // Only "0" to "3" are handled. Any other value leaves the four views above
                      // hidden and shows no panel.
                      switch (jsonObject.optJSONObject("data").optJSONObject("detail").optString("order_status")) {
                          case "0":
                              //待确认 去确认
                              llAdv.setVisibility(View.VISIBLE);
                              lineAdv.setVisibility(View.VISIBLE);
                              serviceList.setVisibility(View.VISIBLE);
                              //地址列表
                              String pick_up = jsonObject.optJSONObject("data").optJSONObject("detail").optString("pick_up");
                              // JSONArray.isNull(0) is also true for an empty array, so a missing,
                              // empty or null-first pickups array leaves the station list
                              // unchanged.
                              if (jsonObject.optJSONObject("data").optJSONArray("pickups") == null || jsonObject.optJSONObject("data").optJSONArray("pickups").isNull(0)) {

                              } else {
                                  list = JSON.parseArray(jsonObject.optJSONObject("data").optJSONArray("pickups").toString(), Servers.class);
                                  for (int i = 0; i < list.size(); i++) {
                                      // Example: with pick_up "7" and stations 5, 7 and 9, choose
                                      // becomes 0, 1 and 0. This tick is visual only, because
                                      // pickup_id changes only in onItemClick.
                                      if (pick_up.equals(list.get(i).getPickup_id())) {
                                          list.get(i).setChoose("1");
                                      } else {
                                          list.get(i).setChoose("0");
                                      }
                                  }
                                  // The adapter's own list is cleared and refilled, then redrawn,
                                  // so its rows match the parsed stations.
                                  adapter.getData().clear();
                                  adapter.getData().addAll(list);
                                  adapter.notifyDataSetChanged();
                              }
                              //显示倒计时
                              llRestTime.setVisibility(View.VISIBLE);
                              //倒计时
                              getTime(jsonObject.optJSONObject("data").optJSONObject("detail").optString("install_time"));
                              break;
                          case "1":
                              //投放中

                              if (jsonObject.optJSONObject("data").optJSONObject("detail").optString("is_start").equals("0")) {
                                  //设备安装成功，未开始投放
                                  llSuccess.setVisibility(View.VISIBLE);
                              } else if (jsonObject.optJSONObject("data").optJSONObject("detail").optString("is_start").equals("1")) {
                                  //设备投放中，显示投放数据
                                  llToufang.setVisibility(View.VISIBLE);
                                  // Days, distance and money are shown as raw strings, with no
                                  // unit added here.
                                  allDay.setText(jsonObject.optJSONObject("data").optJSONObject("detail").optString("order_days"));
                                  allDistance.setText(jsonObject.optJSONObject("data").optJSONObject("detail").optString("distance"));
                                  allIncome.setText(jsonObject.optJSONObject("data").optJSONObject("detail").optString("money"));
                              }

                              break;
                          case "2":
                              //已完成 显示投放结果
                              llFinish.setVisibility(View.VISIBLE);
                              break;
                          case "3":
                              //取消投放
                              llFailure.setVisibility(View.VISIBLE);

                              break;
                      }
                  }else{
                      //没有订单状态，说明未被接单  底部显示立即接单
                      orderReceiving.setVisibility(View.VISIBLE);
                      //地址列表
                      if (jsonObject.optJSONObject("data").optJSONArray("pickups") == null || jsonObject.optJSONObject("data").optJSONArray("pickups").isNull(0)) {

                      } else {
                          // Every row starts unticked, so the user must tap one before Order will
                          // send a request.
                          list = JSON.parseArray(jsonObject.optJSONObject("data").optJSONArray("pickups").toString(), Servers.class);
                          for (int i = 0; i < list.size(); i++) {
                              list.get(i).setChoose("0");
                          }
                          adapter.getData().clear();
                          adapter.getData().addAll(list);
                          adapter.notifyDataSetChanged();
                      }
                  }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Uses the application context from xUtils for the failure toast.
                ActivityUtil.showToast(x.app(), Constant.REQUEST_FAILED);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                ActivityUtil.showToast(x.app(), "cancelled");
            }

            @Override
            public void onFinished() {
                // onFinished follows success, error and cancel alike, so the dialog always closes
                // here.
                LogTools.e("访问数据：", params.toString());
                pddialog.dismiss();
            }
        });
    }

    @Override
    protected void getIntentValue() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, the root gets top padding equal to the status bar height so content
            // starts below it; older versions get none.
            activityAdverDetail.setPadding(0, ActivityUtil.getStatusBarHeight(AdvertisingDetailActivity.this), 0, 0);
        } else {
            activityAdverDetail.setPadding(0, 0, 0, 0);
        }

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {

    }

    @OnClick({R.id.back, R.id.order_receiving})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                AppManager.getAppManager().finishActivity();
                break;
            case R.id.order_receiving:
                Order();
                break;
        }
    }
    /**
     * 下单接口
     */
    private void Order() {
        // An empty pickup_id means no station is ticked. The user gets a prompt and no request is
        // sent.
        if (pickup_id.equals("")){
            ActivityUtil.showToast(AdvertisingDetailActivity.this,"请选择广告安装服务站！");
        }else {
            // Blocks repeated taps until onFinished turns the button back on.
            orderReceiving.setEnabled(false);
            pddialog.show();
            // Sends the token, the goods id from the intent and the ticked station id.
            final RequestParams params = ConstantUtil.getSubmitOrderParams(PreUtil.getString(AdvertisingDetailActivity.this, Constant.TOKEN, ""), getIntent().getStringExtra("goods_id"), pickup_id);
            x.http().post(params, new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    LogTools.e("立即接单数据", jsonObject.toString());
                    if (jsonObject.optString("status").equals("0")) {
                        // A status "0" whose msg exactly equals this text opens the
                        // MyAdvertisementView dialog instead of a toast; any other failure message
                        // is toasted.
                        if (jsonObject.optString("msg").equals("去完善资料")) {
                            final MyAdvertisementView myAdvertisementView = new MyAdvertisementView(AdvertisingDetailActivity.this);
                            myAdvertisementView.showDialog();
                        } else {
                            //下单失败  不用处理
                            ActivityUtil.showToast(AdvertisingDetailActivity.this, jsonObject.optString("msg"));
                        }
                    } else if (jsonObject.optString("status").equals("1")) {
                        //下单成功 重新刷新页面
                        ActivityUtil.showToast(AdvertisingDetailActivity.this, jsonObject.optString("msg"));
                        // Reloading after a successful order makes the response carry
                        // order_status, so the state panels replace the order button.
                        getMessage();
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    ActivityUtil.showToast(x.app(), Constant.REQUEST_FAILED);
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {
                    ActivityUtil.showToast(x.app(), "cancelled");
                }

                @Override
                public void onFinished() {
                    LogTools.e("访问数据：", params.toString());
                    pddialog.dismiss();
                    // Re-enabled in every outcome, including errors, so a failed order can be
                    // retried.
                    orderReceiving.setEnabled(true);
                }
            });
        }

    }

    /**
     * Holds the id of the ticked station, or an empty string when none is ticked. Only the
     * checkbox branch of onItemClick sets it, and Order reads it.
     */
    private String pickup_id="";
    @Override
    public void onItemClick(View view, int position, Object values) {
        //点击的是Adapter
        if (values instanceof Servers) {
            switch (view.getId()) {
                // Tapping either the navigate icon or the address opens MapActivity for that row.
                case R.id.daohang:
                case R.id.address:
                    //导航
                    String latLng = ((Servers) adapter.getData().get(position)).getLatitude() + "," + ((Servers) adapter.getData().get(position)).getLongitude();
                    String addr = ((Servers) adapter.getData().get(position)).getPickup_address();
                    String pickupName = ((Servers) adapter.getData().get(position)).getPickup_name();
                    //传参给地图页面
                    startActivity(new Intent(this, MapActivity.class).putExtra("title", pickupName).putExtra("addr", addr).putExtra("lat", ((Servers) adapter.getData().get(position)).getLatitude()).putExtra("lnt", ((Servers) adapter.getData().get(position)).getLongitude()));
                    break;
                case R.id.checkbox:
                    //选择
                    for (int i = 0; i < adapter.getData().size(); i++) {
                        if (position==i){
                            if (((Servers) adapter.getData().get(i)).getChoose().equals("0")) {
                                pickup_id=((Servers) adapter.getData().get(i)).getPickup_id();
                                ((Servers) adapter.getData().get(i)).setChoose("1");
                            } else {
                                pickup_id="";
                                ((Servers) adapter.getData().get(i)).setChoose("0");
                            }
                        }else {
                            ((Servers) adapter.getData().get(i)).setChoose("0");
                        }
                    }
                    // A full redraw is needed because up to every row's tick may have changed.
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }


    /**
     * 调起高德地图导航功能，失败时忽略
     */
    public void openGaoDeMap(Context context, String dqAddress, String gotoAddress, String gotoLatitude, String gotoLongitude) {
        try {
            // Nothing is launched if any destination field is empty. A null argument throws inside
            // the try and is swallowed by the catch.
            if (context != null && !gotoAddress.isEmpty() && !gotoLatitude.isEmpty() && !gotoLongitude.isEmpty()) {
                // The navi URI carries the source label, the destination name, lat and lon, with
                // dev set to 0 and style set to 1.
                StringBuffer stringBuffer = new StringBuffer("androidamap://navi?sourceApplication=").append(dqAddress).append("&poiname=").append(gotoAddress).append("&lat=").append(gotoLatitude).append("&lon=").append(gotoLongitude).append("&dev=").append(0).append("&style=").append(1);
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(stringBuffer.toString()));
                // Limits the intent to that one package. If the package is missing, startActivity
                // throws and the catch below ignores it.
                intent.setPackage("com.autonavi.minimap");
                context.startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled so no further ticks write to restTime after the activity is gone.
        if (timer != null) timer.cancel();
    }

    /**
     * 判断是否安装了高德导航客户端
     */
    public boolean isHaveGaodeMap() {
        boolean flag = false;
        try {
            // Detection rests only on whether this data directory exists; any exception leaves the
            // result false.
            File file = new File("/data/data/com.autonavi.minimap");
            if (file.exists()) {
                flag = true;
            }
        } catch (Exception e) {
        }
        return flag;
    }

    //根据安装时间开始倒计时，截止到安装时间后半小时
    private void getTime(String star){
        // This pattern must match install_time exactly. A ParseException prints a stack trace and
        // leaves any earlier timer running.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis()); //获取当前时间
        String nowText = formatter.format(curDate);
        try {
            // Formatting the current time and parsing it back drops the milliseconds, so diff is a
            // whole number of seconds.
            Date nowDate = formatter.parse(nowText);
            Date starDate=formatter.parse(star);
            //安装时间后半小时
            long diff = (starDate.getTime()+1800000) - nowDate.getTime();
            LogTools.e("xxxxxxxxxxxx", "vvvvvv" + diff);
            // Ticks once a second. A reload replaces the running timer, and onDestroy cancels it.
            if (timer != null) timer.cancel();
            // Counts down diff milliseconds, calling onTick every 1000 ms.
            timer = new CountDownTimer(diff, 1000) {
                @Override
                public void onTick(long l) {
                    // Splits the remaining milliseconds into days, hours, minutes and seconds by
                    // subtracting each larger unit. Example: l = 90,061,000 gives day 1, then 25 -
                    // 24 = 1 hour, 1501 - 1440 - 60 = 1 minute and 90061 - 86400 - 3600 - 60 = 1
                    // second.
                    long day=l/(1000*60*60*24);
                    long hour = (l / (1000 * 60 * 60)-day*24);
                    long min = ((l / (60 * 1000)) - day*24*60 - hour*60);
                    long s = (l / 1000 - day*24*60*60 - hour*60*60 - min * 60);
                    restTime.setText(day+"天"+hour+"小时"+min+"分"+s+"秒");
                }

                @Override
                public void onFinish() {
                    // Shows all zeros once the countdown ends, since the last tick may not reach
                    // zero.
                    restTime.setText("0天0小时0分0秒");
                }
            };
            timer.start();
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }
}
