/*
 * Shows one of seven paged server lists in a pull-to-refresh RecyclerView, chosen by the "type"
 * argument: adverts for "0" and "1", day, week and month rankings for "2" to "4", and orders for
 * "5" and "6". initData picks the row layout and registers this fragment as the refresh, load-more
 * and item-click listener. onRefresh resets page to 1 and onLoadmore advances it; both route
 * through getMessage to one of three request methods, which post with the saved token. Each
 * success callback parses the JSON into Advert or Ranking rows and either replaces or appends to
 * the adapter's data, as isRefreshOrLoad says, and onFinished closes the matching refresh or
 * load-more animation. Tapping an advert or order row opens its detail screen, but only when a
 * token is stored.
 */
package elmevan.wjw.theboat.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import elmevan.wjw.theboat.Constant;
import elmevan.wjw.theboat.ConstantUtil;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.activity.AdvertisingDetailActivity;
import elmevan.wjw.theboat.adapter.BaseAdapter;
import elmevan.wjw.theboat.adapter.MyRecyclerAdapter;
import elmevan.wjw.theboat.base.BaseFragment;
import elmevan.wjw.theboat.entity.Advert;
import elmevan.wjw.theboat.entity.Ranking;
import elmevan.wjw.theboat.util.ActivityUtil;
import elmevan.wjw.theboat.util.AesEncryptionUtil;
import elmevan.wjw.theboat.util.LogTools;
import elmevan.wjw.theboat.util.PreUtil;
import elmevan.wjw.theboat.view.CircleImageView;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * T is never checked: the callbacks cast parsed Advert or Ranking lists to List<T>, so T carries
 * no meaning beyond letting the adapter accept those rows.
 */
public class ListFragment<T> extends BaseFragment implements OnRefreshLoadmoreListener, BaseAdapter.RecyclerViewListener {
    @BindView(R.id.head_icon)
    CircleImageView headIcon;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.rank)
    TextView rank;
    @BindView(R.id.money)
    TextView money;
    @BindView(R.id.ll_my_rank)
    LinearLayout llMyRank;
    @BindView(R.id.ll_bottom)
    LinearLayout llBottom;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.refresh_view)
    SmartRefreshLayout refreshView;
    /**
     * One adapter per fragment, created in initData; the request callbacks change its data in
     * place through getData() and then call notifyDataSetChanged.
     */
    private MyRecyclerAdapter adapter;
    Unbinder unbinder;
    /**
     * Given to the adapter in initData, then reassigned to each newly parsed page, so after the
     * first response it only holds the latest page; the rows on screen are reached through
     * adapter.getData().
     */
    List<T> list;
    private static String TYPE = "type";
    private static String CAT_ID = "cat_id";
    private LinearLayoutManager linearLayoutManager;
    String type;
    String cat_id = "";
    private Context context;
    /**
     * Static, so every instance shares it. CityId sets it. Only advert requests send it, and the
     * value is read when each request is built.
     */
    private static String city_id = "";
    protected boolean isRefreshOrLoad = true;     //true=Refresh  或者 false=Loadmore
    /**
     * 1-based page number sent with every request as a string; it stays 0 until the first
     * onRefresh sets it to 1.
     */
    int page;

    public static ListFragment newInstance(String type) {
        LogTools.e("vvvvvvvvvvvvvv", "121111");
        ListFragment fragment = new ListFragment<>();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Also stores the id under CAT_ID, although initData reads only TYPE back from the arguments.
     */
    public static ListFragment newInstance(String type, String id) {
        ListFragment fragment = new ListFragment<>();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE, type);
        bundle.putString(CAT_ID, id);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the layout manager and for toasts raised in the network callbacks.
        this.context = context;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_item_list, container, false);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        list = new ArrayList<>();
        linearLayoutManager = new LinearLayoutManager(context);
        // Fragments must be created through a newInstance method; otherwise getArguments() returns
        // null here.
        type = getArguments().getString(TYPE);
        // The refresh this starts is meant to reach onRefresh through the listener set on the next
        // line, which sets page to 1 and loads the first page.
        refreshView.autoRefresh();//启动刷新
        refreshView.setOnRefreshLoadmoreListener(this);
        recyclerview.setLayoutManager(linearLayoutManager);
        recyclerview.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));     //分割线
        // A type outside "0" to "6" matches no case and leaves adapter null, so the
        // setOnItemClickListener call after the switch would throw.
        switch (type) {
            case "0":
            case "1":
                adapter = new MyRecyclerAdapter<T>(getActivity(), list, R.layout.item_adv);
                recyclerview.setAdapter(adapter);
                break;
            case "2":
            case "3":
            case "4":
                adapter = new MyRecyclerAdapter<T>(getActivity(), list, R.layout.item_ranks);
                recyclerview.setAdapter(adapter);
                break;
            // Order lists are a single page: with load-more disabled, only onRefresh fetches them,
            // so page stays 1.
            case "5":
            case "6":
                //不上拉加载
                refreshView.setEnableLoadmore(false);//禁止加载更多
                refreshView.setEnableAutoLoadmore(false);//禁止自动加载更多
                refreshView.setEnableOverScrollDrag(false);//禁止越界拖动
                adapter = new MyRecyclerAdapter<T>(getActivity(), list, R.layout.item_adv);
                recyclerview.setAdapter(adapter);
                break;
        }
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogTools.e("1111111111111111111", "");
    }


    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // The page is advanced before the request, and onError undoes it. For example, with page 2
        // loaded, load-more asks for 3; if that fails page returns to 2, so the next load-more
        // asks for 3 again.
        page++;
        isRefreshOrLoad = false;
        getMessage();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // A refresh always restarts at page 1 with the flag true, so a successful answer replaces
        // the rows instead of appending.
        page = 1;
        isRefreshOrLoad = true;
        getMessage();
    }

    private void getMessage() {
        // Same mapping as initData: "0"/"1" pass themselves on as the advert category, "2" to "4"
        // become the ranking period, and "5"/"6" become the order status.
        switch (type) {
            case "0":
                AdvList("0");
                break;
            case "1":
                AdvList("1");
                break;
            case "2":

                RankList("day");
                break;
            case "3":

                RankList("week");
                break;
            case "4":

                RankList("month");
                break;
            case "5":

                OrderList("0");
                break;
            case "6":

                OrderList("1");
                break;
        }
    }


    /**
     * 订单列表
     */
    private void OrderList(String type) {
        // The token is read fresh for each request and is an empty string when none is saved.
        RequestParams params = ConstantUtil.getOrderListParams(PreUtil.getString(getActivity(), Constant.TOKEN, ""), type, "" + page);
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogTools.e("订单列表数据", jsonObject.toString());
                // Status "0" carries an error message for the user and "1" carries data; any other
                // status changes nothing here, though onFinished still closes the animation.
                if (jsonObject.optString("status").equals("0")) {
                    ActivityUtil.showToast(context, jsonObject.optString("msg"));
                } else if (jsonObject.optString("status").equals("1")) {
                    // org.json's isNull returns true for an index past the end, so an empty array,
                    // or one whose first element is null, counts as no data.
                    if (jsonObject.optJSONArray("data") != null && !jsonObject.optJSONArray("data").isNull(0)) {
                        list = (List<T>) JSON.parseArray(jsonObject.optJSONArray("data").toString(), Advert.class);
                        // The flag was set by onRefresh or onLoadmore, whichever started this
                        // request.
                        if (isRefreshOrLoad) {
                            adapter.getData().clear();
                            adapter.getData().addAll(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.getData().addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // An empty load-more page only reports that nothing more exists. An empty
                        // first page clears the old rows, so a refresh that finds nothing does not
                        // leave stale rows on screen.
                        if (page > 1) {
                            ActivityUtil.showToast(context, "没有更多数据了！");
                        }
                        if (page == 1) {
                            adapter.getData().clear();
                            adapter.notifyDataSetChanged();
                        }

                    }

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Uses the application context from xUtils, so the toast does not depend on the
                // fragment still being attached.
                ActivityUtil.showToast(x.app(), Constant.REQUEST_FAILED);
                // A failed load-more asks for the same page again next time.
                if (!isRefreshOrLoad) page--;
            }

            @Override
            public void onCancelled(CancelledException cex) {
                ActivityUtil.showToast(x.app(), "cancelled");
            }

            @Override
            public void onFinished() {
                LogTools.e("访问数据：", params.getUri());
                // The callback can arrive after onDestroyView has unbound the views, leaving
                // refreshView null.
                if (refreshView == null) return;
                // isRefreshOrLoad is a single field shared by all requests, so it picks whichever
                // animation the latest refresh or load-more started.
                if (isRefreshOrLoad) {
                    refreshView.finishRefresh();
                } else {
                    refreshView.finishLoadmore();
                }
            }
        });
    }

    /**
     * 排行榜列表
     */
    private void RankList(String type) {
        // The period is "day", "week" or "month", and the result is parsed as Ranking rows rather
        // than Advert rows.
        RequestParams params = ConstantUtil.getRankListParams(PreUtil.getString(getActivity(), Constant.TOKEN, ""), type, "" + page);
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The view may have been destroyed (its fields unbound) before the answer came.
                if (refreshView == null) return;
                LogTools.e("排行榜列表数据", jsonObject.toString());
                if (jsonObject.optString("status").equals("0")) {
                    ActivityUtil.showToast(context, jsonObject.optString("msg"));
                } else if (jsonObject.optString("status").equals("1")) {
                    // Expects data.mine in every successful answer. An amount of "0" hides the
                    // bottom bar with the user's own entry. Otherwise the bar shows the rank from
                    // "k", the name decrypted with the AES key and IV from Constant, the amount
                    // after a ¥ sign, and the head picture loaded from IMAG_URL plus its path,
                    // falling back to pictures_no if the load fails.
                    if (jsonObject.optJSONObject("data").optJSONObject("mine").optString("amount").equals("0")) {
                        llBottom.setVisibility(View.GONE);
                    } else {
                        llBottom.setVisibility(View.VISIBLE);
                        rank.setText(jsonObject.optJSONObject("data").optJSONObject("mine").optString("k"));
                        name.setText(AesEncryptionUtil.decrypt(jsonObject.optJSONObject("data").optJSONObject("mine").optString("name"), Constant.KEY, Constant.IV));
                        money.setText("￥" + jsonObject.optJSONObject("data").optJSONObject("mine").optString("amount"));
                        Glide.with(getActivity()).load(Constant.IMAG_URL + jsonObject.optJSONObject("data").optJSONObject("mine").optString("head_pic")).error(R.mipmap.pictures_no).into(headIcon);
                    }
                    // Ranking rows come from data.users, not from data as in the other two lists,
                    // and the same empty-array rule applies.
                    if (jsonObject.optJSONObject("data").optJSONArray("users") != null && !jsonObject.optJSONObject("data").optJSONArray("users").isNull(0)) {
                        list = (List<T>) JSON.parseArray(jsonObject.optJSONObject("data").optJSONArray("users").toString(), Ranking.class);
                        if (isRefreshOrLoad) {
                            adapter.getData().clear();
                            adapter.getData().addAll(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.getData().addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // As in the order list, only a later page reports "no more data", and an
                        // empty first page clears the rows.
                        if (page > 1) {
                            ActivityUtil.showToast(context, "没有更多数据了！");
                        }
                        if (page == 1) {
                            adapter.getData().clear();
                            adapter.notifyDataSetChanged();
                        }

                    }

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ActivityUtil.showToast(x.app(), Constant.REQUEST_FAILED);
                // Same rollback as in the order list, so a failed load-more requests the same page
                // again next time.
                if (!isRefreshOrLoad) page--;
            }

            @Override
            public void onCancelled(CancelledException cex) {
                ActivityUtil.showToast(x.app(), "cancelled");
            }

            @Override
            public void onFinished() {
                LogTools.e("访问数据：", params.getUri());
                if (refreshView == null) return;
                if (isRefreshOrLoad) {
                    refreshView.finishRefresh();
                } else {
                    refreshView.finishLoadmore();
                }
            }
        });
    }

    /**
     * 所有广告列表
     */
    private void AdvList(String cat_id) {
        // The cat_id parameter shadows the field and is the type string "0" or "1". city_id is the
        // shared static, read when this request is built.
        RequestParams params = ConstantUtil.getReceiptListParams(PreUtil.getString(getActivity(), Constant.TOKEN, ""), cat_id, city_id, "" + page);
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogTools.e("消息列表数据", jsonObject.toString());
                if (jsonObject.optString("status").equals("0")) {
                    ActivityUtil.showToast(context, jsonObject.optString("msg"));
                } else if (jsonObject.optString("status").equals("1")) {
                    // Advert rows come straight from the top-level data array.
                    if (jsonObject.optJSONArray("data") != null && !jsonObject.optJSONArray("data").isNull(0)) {
                        list = (List<T>) JSON.parseArray(jsonObject.optJSONArray("data").toString(), Advert.class);
                        if (isRefreshOrLoad) {
                            adapter.getData().clear();
                            adapter.getData().addAll(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.getData().addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                    } else {

                        // Unlike the other two lists, this toast also appears when the first page
                        // is empty, as well as on a later page.
                        ActivityUtil.showToast(context, "没有更多数据了！");
                        // An empty first page still clears the old rows after the toast.
                        if (page == 1) {
                            adapter.getData().clear();
                            adapter.notifyDataSetChanged();
                        }

                    }

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ActivityUtil.showToast(x.app(), Constant.REQUEST_FAILED);
                if (!isRefreshOrLoad) page--;
            }

            @Override
            public void onCancelled(CancelledException cex) {
                ActivityUtil.showToast(x.app(), "cancelled");
            }

            @Override
            public void onFinished() {
                LogTools.e("访问数据：", params.getUri());
                if (refreshView == null) return;
                if (isRefreshOrLoad) {
                    refreshView.finishRefresh();
                } else {
                    refreshView.finishLoadmore();
                }
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Views are bound only between onCreateView and onDestroyView. Callbacks that update views
        // first check that the view still exists (refreshView not null).
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets the bound view fields back to null, which is what the refreshView checks
        // in the callbacks detect.
        unbinder.unbind();
    }

    /**
     * position indexes the adapter's current data. The cast to Advert holds for types "0", "1",
     * "5" and "6", whose rows were parsed as Advert, and ranking types "2" to "4" match no case,
     * so their taps do nothing.
     */
    @Override
    public void onItemClick(View view, int position, Object o) {
        switch (type) {
            case "0":
                // An empty stored token is taken to mean the user is not logged in, so a login
                // prompt is shown instead of opening the detail screen.
                if (PreUtil.getString(getActivity(), Constant.TOKEN, "").equals("")) {
                    ActivityUtil.showToast(getActivity(), "请登录！");
                } else {
                    // The detail screen receives only the advert's goods_id, under the extra key
                    // "goods_id".
                    startActivity(new Intent(getActivity(), AdvertisingDetailActivity.class).putExtra("goods_id", ((Advert) adapter.getData().get(position)).getGoods_id()));
                }

                break;
            case "1":
                if (PreUtil.getString(getActivity(), Constant.TOKEN, "").equals("")) {
                    ActivityUtil.showToast(getActivity(), "请登录！");
                } else {
                    startActivity(new Intent(getActivity(), AdvertisingDetailActivity.class).putExtra("goods_id", ((Advert) adapter.getData().get(position)).getGoods_id()));
                }
                break;
            case "5":
            case "6":
                if (PreUtil.getString(getActivity(), Constant.TOKEN, "").equals("")) {
                    ActivityUtil.showToast(getActivity(), "请登录！");
                } else {
                    startActivity(new Intent(getActivity(), AdvertisingDetailActivity.class).putExtra("goods_id", ((Advert) adapter.getData().get(position)).getGoods_id()));
                }

                break;
        }

    }

    /**
     * Changes the filter for every instance, but no list reloads here; the new value takes effect
     * at the next advert refresh or load-more.
     */
    public static void CityId(String city_ids) {
        city_id = city_ids;
    }
}
