/*
 * Shows one of four server-backed lists, chosen by the "title" intent extra, with pull-to-refresh
 * and, for the paged lists, load-more. initView picks the layout and adapter for that title and
 * starts an automatic refresh. onRefresh and onLoadmore set page and isRefreshOrLoad, then
 * getMessage sends the request for the current title. Each request posts through xUtils, reads the
 * "status" field, parses the rows with fastjson, and replaces or appends adapter rows according to
 * isRefreshOrLoad; onFinished then closes the matching indicator. Message rows can open a detail
 * screen or be deleted after a confirmation dialog, and a row is removed only once the server
 * confirms.
 */
package elmevan.wjw.theboat.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.zyao89.view.zloading.ZLoadingDialog;

import java.util.ArrayList;
import java.util.List;

import elmevan.wjw.theboat.Constant;
import elmevan.wjw.theboat.ConstantUtil;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.adapter.BaseAdapter;
import elmevan.wjw.theboat.adapter.MyRecyclerAdapter;
import elmevan.wjw.theboat.adapter.SlideRecyclerAdapter;
import elmevan.wjw.theboat.base.BaseActivity;
import elmevan.wjw.theboat.entity.Help;
import elmevan.wjw.theboat.entity.Message;
import elmevan.wjw.theboat.entity.Money;
import elmevan.wjw.theboat.entity.Moneys;
import elmevan.wjw.theboat.util.ActivityUtil;
import elmevan.wjw.theboat.util.AppManager;
import elmevan.wjw.theboat.util.LogTools;
import elmevan.wjw.theboat.util.PreUtil;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * T is the row type of the generic list; each request method casts fastjson's parsed list to
 * List<T> unchecked, so T only fixes the static type of list. The three interfaces supply
 * refresh/load-more callbacks, generic-adapter item clicks and slide-adapter click and delete
 * callbacks.
 */
public class AllListActivity<T> extends BaseActivity implements OnRefreshLoadmoreListener, BaseAdapter.RecyclerViewListener, SlideRecyclerAdapter.IonSlidingViewClickListener {


    @BindView(R.id.back)
    Button back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.right_text)
    TextView rightText;
    @BindView(R.id.right_img)
    ImageView rightImg;
    @BindView(R.id.right)
    LinearLayout right;
    @BindView(R.id.activity_all_list)
    RelativeLayout activityAllList;
    @BindView(R.id.ll_message_none)
    LinearLayout llMessageNone;
    @BindView(R.id.smartrefresh)
    SmartRefreshLayout smartrefresh;
    /**
     * A single LinearLayoutManager serves whichever mode initView selects.
     */
    private LinearLayoutManager manager;
    /**
     * adapter is created only for the three non-message titles and slideadapter only for "消息", so
     * one of them stays null; each request method uses only the adapter its own title creates.
     */
    private MyRecyclerAdapter adapter;
    private SlideRecyclerAdapter slideadapter;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;

    /**
     * True during pull-to-refresh and false during load-more. It is set before each request and
     * read by the callbacks to choose between replacing and appending rows and to decide which
     * indicator to finish.
     */
    protected boolean isRefreshOrLoad = true;
    /**
     * Starts as the empty list handed to MyRecyclerAdapter; each successful response reassigns it
     * to the parsed page, whose rows are then copied into the adapter's data.
     */
    private List<T> list;
    private List<Message> messages = new ArrayList<>();
    /**
     * Page number sent with paged requests: set to 1 on refresh, raised by one on load-more and
     * lowered again when a load-more fails; for "收入明细" it is overwritten with the server's
     * data.page.
     */
    int page;
    /**
     * Loading dialog shown only while a delete request is running.
     */
    private ZLoadingDialog pddialog;

    @Override
    protected void loadViewLayout() {
        this.setContentView(R.layout.activity_all_list);
    }

    @Override
    protected void initView() {
        // The same extra also selects the mode here and in getMessage, and both switches compare
        // it with the same four literals, so a new mode has to be added to both.
        title.setText(getIntent().getStringExtra("title"));
        pddialog = ActivityUtil.createLoadingDialog(AllListActivity.this, getString(R.string.loading));
        smartrefresh.setOnRefreshLoadmoreListener(this);
        // The refresh ends in onRefresh, which sends an asynchronous request whose callbacks run
        // later on the main thread, so the list and adapter created below already exist when any
        // response is applied.
        smartrefresh.autoRefresh();
        list = new ArrayList<>();
        manager = new LinearLayoutManager(this);
        switch (getIntent().getStringExtra("title")) {
            // Rows come from SlideRecyclerAdapter, whose row-click and delete-button callbacks
            // arrive in onItemClick(View, int) and onDeleteBtnClick.
            case "消息":
                recyclerview.setLayoutManager(manager);
                recyclerview.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
                smartrefresh.setBackgroundColor(getResources().getColor(R.color.white));
                slideadapter = new SlideRecyclerAdapter(this);
                recyclerview.setAdapter(slideadapter);
                recyclerview.setItemAnimator(new DefaultItemAnimator());
                slideadapter.setOnSlidListener(this);
                break;
            // This list is fetched in one piece with no page number, so load-more, auto load-more
            // and over-scroll drag are switched off and only pull-to-refresh is left.
            case "用户指南":
                smartrefresh.setEnableLoadmore(false);
                smartrefresh.setEnableAutoLoadmore(false);
                smartrefresh.setEnableOverScrollDrag(false);
                recyclerview.setLayoutManager(manager);
                recyclerview.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
                smartrefresh.setBackgroundColor(getResources().getColor(R.color.white));
                adapter = new MyRecyclerAdapter<>(this, list, R.layout.item_help);
                recyclerview.setAdapter(adapter);
                adapter.setOnItemClickListener(this);
                break;
            // Paged like "资金明细" below; the two modes differ only in the row layout and, later, in
            // the request and the shape of the response.
            case "收入明细":
                recyclerview.setLayoutManager(manager);
                recyclerview.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
                smartrefresh.setBackgroundColor(getResources().getColor(R.color.white));
                adapter = new MyRecyclerAdapter<>(this, list, R.layout.item_history);
                recyclerview.setAdapter(adapter);
                adapter.setOnItemClickListener(this);
                break;
            case "资金明细":
                recyclerview.setLayoutManager(manager);
                recyclerview.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
                smartrefresh.setBackgroundColor(getResources().getColor(R.color.white));
                adapter = new MyRecyclerAdapter<>(this, list, R.layout.item_money);
                recyclerview.setAdapter(adapter);
                adapter.setOnItemClickListener(this);
                break;
        }
    }

    @Override
    protected void getIntentValue() {
        // From KitKat on, the root is padded by the status bar height so the content starts below
        // it; older versions get no top padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activityAllList.setPadding(0, ActivityUtil.getStatusBarHeight(this), 0, 0);
        } else {
            activityAllList.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Left empty: every listener is registered in initView.
     */
    @Override
    protected void setListener() {
    }

    @Override
    protected void processLogic() {

    }


    @OnClick(R.id.back)
    public void onViewClicked() {
        // Back closes the screen through AppManager rather than by calling finish() directly.
        AppManager.getAppManager().finishActivity();
    }

    //上拉加载
    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // Example: after a refresh page is 1, so the first load-more requests page 2; if that
        // request fails, onError sets it back to 1 and the next load-more asks for page 2 again.
        page++;
        isRefreshOrLoad = false;
        getMessage();
    }

    //下拉刷新
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // A refresh always restarts from the first page and puts the callbacks into replace mode.
        page = 1;
        isRefreshOrLoad = true;
        getMessage();
    }

    /**
     * Only the request callbacks finish the refresh or load-more indicator, so a title matching
     * none of these cases sends nothing and the indicator is never finished.
     */
    private void getMessage() {
        switch (getIntent().getStringExtra("title")) {
            case "消息":
                MessageList();
                break;
            case "用户指南":
                HelpList();
                break;
            case "资金明细":
                MoneyList();
                break;
            case "收入明细":
                HistoryList();
                break;
        }
    }

    //收入明细列表
    private void HistoryList() {
        // Sends the token stored in preferences, or "" if none is stored, together with the
        // current page as a string.
        RequestParams params = ConstantUtil.getMyMonthListParams(PreUtil.getString(AllListActivity.this, Constant.TOKEN, ""), page + "");
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogTools.e("收入明细列表数据", "" + jsonObject.toString());
                // Status "0" means the server refused and its msg is shown; "1" carries data; any
                // other status changes nothing, and onFinished still closes the indicator.
                if (jsonObject.optString("status").equals("0")) {
                    ActivityUtil.showToast(AllListActivity.this, jsonObject.optString("msg"));
                } else if (jsonObject.optString("status").equals("1")) {
                    // For this list the rows sit in data.datas. isNull(0) is true both for an
                    // empty array and for a null first element, so [] goes to the no-data branch.
                    if (jsonObject.optJSONObject("data").optJSONArray("datas") != null && !jsonObject.optJSONObject("data").optJSONArray("datas").isNull(0)) {
                        // The server's page number replaces the local counter, so the next
                        // load-more continues from the page the server reports.
                        page = jsonObject.optJSONObject("data").optInt("page");
                        list = (List<T>) JSON.parseArray(jsonObject.optJSONObject("data").optJSONArray("datas").toString(), Moneys.class);
                        // A refresh clears the rows and then adds the new page; a load-more
                        // appends to them. For example, 10 rows on screen plus a 10-row load-more
                        // gives 20 rows.
                        if (isRefreshOrLoad) {
                            adapter.getData().clear();
                            adapter.getData().addAll(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.getData().addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // The "no more data" toast shows on every empty response, but the rows are
                        // cleared only when page is 1, so running past the last page keeps the
                        // rows already loaded.
                        ActivityUtil.showToast(AllListActivity.this, "没有更多数据了！");
                        if (page == 1) {
                            page = jsonObject.optJSONObject("data").optInt("page");
                            adapter.getData().clear();
                            adapter.notifyDataSetChanged();
                        }
                    }

                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ActivityUtil.showToast(x.app(), Constant.REQUEST_FAILED);
                // A failed load-more asks for the same page again next time.
                if (!isRefreshOrLoad) page--;
            }

            @Override
            public void onCancelled(CancelledException e) {
                ActivityUtil.showToast(x.app(), "cancelled");
            }

            @Override
            public void onFinished() {
                LogTools.e("访问数据：", params.getUri());
                // xUtils calls onFinished after success, error or cancellation, so the indicator
                // started by this request is always closed here.
                if (isRefreshOrLoad) {
                    smartrefresh.finishRefresh();
                } else {
                    smartrefresh.finishLoadmore();
                }
            }
        });
    }

    //资金明细列表
    private void MoneyList() {
        // Same token and page parameters as the income list, but a different request built by
        // ConstantUtil.
        RequestParams params = ConstantUtil.getMyFinanceParams(PreUtil.getString(AllListActivity.this, Constant.TOKEN, ""), page + "");
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogTools.e("资金明细列表数据", "" + jsonObject.toString());
                if (jsonObject.optString("status").equals("0")) {
                    ActivityUtil.showToast(AllListActivity.this, jsonObject.optString("msg"));
                } else if (jsonObject.optString("status").equals("1")) {
                    // Here data is itself the array of Money rows and no page number is read back,
                    // so the local counter stays as it is.
                    if (jsonObject.optJSONArray("data") != null && !jsonObject.optJSONArray("data").isNull(0)) {
                        list = (List<T>) JSON.parseArray(jsonObject.optJSONArray("data").toString(), Money.class);
                        if (isRefreshOrLoad) {
                            adapter.getData().clear();
                            adapter.getData().addAll(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.getData().addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        ActivityUtil.showToast(AllListActivity.this, "没有更多数据了！");
                        if (page == 1) {
                            adapter.getData().clear();
                            adapter.notifyDataSetChanged();
                        }
                    }

                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ActivityUtil.showToast(x.app(), Constant.REQUEST_FAILED);
                // Same rollback as the other paged lists, so a failed page is requested again.
                if (!isRefreshOrLoad) page--;
            }

            @Override
            public void onCancelled(CancelledException e) {
                ActivityUtil.showToast(x.app(), "cancelled");
            }

            @Override
            public void onFinished() {
                LogTools.e("访问数据：", params.getUri());
                if (isRefreshOrLoad) {
                    smartrefresh.finishRefresh();
                } else {
                    smartrefresh.finishLoadmore();
                }
            }
        });
    }

    //用户指南列表
    private void HelpList() {
        // No token or page is sent; the whole guide comes back in one response.
        RequestParams params = ConstantUtil.getHelpParams();
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogTools.e("用户指南列表数据", "" + jsonObject.toString());
                if (jsonObject.optString("status").equals("0")) {
                    ActivityUtil.showToast(AllListActivity.this, jsonObject.optString("msg"));
                } else if (jsonObject.optString("status").equals("1")) {
                    if (jsonObject.optJSONArray("data") != null && !jsonObject.optJSONArray("data").isNull(0)) {
                        // Success always clears and refills the rows, whatever isRefreshOrLoad
                        // holds, since this mode has load-more switched off.
                        list = (List<T>) JSON.parseArray(jsonObject.optJSONArray("data").toString(), Help.class);
                        adapter.getData().clear();
                        adapter.getData().addAll(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        ActivityUtil.showToast(AllListActivity.this, "没有更多数据了！");
                        // With load-more switched off for this title, page stays at the 1 set by
                        // onRefresh, so an empty response clears the list.
                        if (page == 1) {
                            adapter.getData().clear();
                            adapter.notifyDataSetChanged();
                        }
                    }

                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ActivityUtil.showToast(x.app(), Constant.REQUEST_FAILED);
                if (!isRefreshOrLoad) page--;
            }

            @Override
            public void onCancelled(CancelledException e) {
                ActivityUtil.showToast(x.app(), "cancelled");
            }

            @Override
            public void onFinished() {
                // Logs the parameter object itself, whereas the other requests log its URI.
                LogTools.e("访问数据：", params.toString());
                if (isRefreshOrLoad) {
                    smartrefresh.finishRefresh();
                } else {
                    smartrefresh.finishLoadmore();
                }
            }
        });
    }

    //消息列表
    private void MessageList() {
        // Message rows are typed as Message and kept in messages, because they go to slideadapter and
        // not to the generic adapter.
        RequestParams params = ConstantUtil.getMyMessageListParams(PreUtil.getString(AllListActivity.this, Constant.TOKEN, ""), page + "");
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogTools.e("消息列表数据", "" + jsonObject.toString());
                if (jsonObject.optString("status").equals("0")) {
                    ActivityUtil.showToast(AllListActivity.this, jsonObject.optString("msg"));
                } else if (jsonObject.optString("status").equals("1")) {
                    // A non-empty page hides the empty-state view in case an earlier empty refresh
                    // had shown it.
                    if (jsonObject.optJSONArray("data") != null && !jsonObject.optJSONArray("data").isNull(0)) {
                        llMessageNone.setVisibility(View.GONE);
                        messages = JSON.parseArray(jsonObject.optJSONArray("data").toString(), Message.class);
                        if (isRefreshOrLoad) {
                            slideadapter.getmDatas().clear();
                            slideadapter.getmDatas().addAll(messages);
                            slideadapter.notifyDataSetChanged();
                        } else {
                            slideadapter.getmDatas().addAll(messages);
                            slideadapter.notifyDataSetChanged();
                        }
                    } else {
                        // An empty first page shows the empty-state view and clears the rows; an
                        // empty later page only shows a toast and keeps the rows already loaded.
                        if (page == 1) {
                            llMessageNone.setVisibility(View.VISIBLE);
                            slideadapter.getmDatas().clear();
                            slideadapter.notifyDataSetChanged();
                        } else {
                            ActivityUtil.showToast(AllListActivity.this, "没有更多数据了！");
                        }
                    }

                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ActivityUtil.showToast(x.app(), Constant.REQUEST_FAILED);
                if (!isRefreshOrLoad) page--;
            }

            @Override
            public void onCancelled(CancelledException e) {
                ActivityUtil.showToast(x.app(), "cancelled");
            }

            @Override
            public void onFinished() {
                LogTools.e("访问数据：", params.getUri());
                if (isRefreshOrLoad) {
                    smartrefresh.finishRefresh();
                } else {
                    smartrefresh.finishLoadmore();
                }
            }
        });
    }

    /**
     * Click handler for the generic adapter. It reads the row again from adapter by position,
     * using the item argument only to decide which kind of row was clicked.
     */
    @Override
    public void onItemClick(View view, int position, Object item) {
        if (item instanceof Message) {
            switch (view.getId()) {
                // A click on the row's status view only asks for confirmation; Delete runs only
                // when the positive button is pressed.
                case R.id.status:
                    AlertDialog dialog = new AlertDialog.Builder(this).setMessage("你确定要删除吗？")
                            .setCancelable(true).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Delete(((Message) adapter.getData().get(position)).getMsg_id(), position);
                                }
                            }).
                                    setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                    // getButton returns the buttons only after show() has created them, so the
                    // colours are set after show(); the value is an opaque ARGB colour.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(0xFFFF6D00);
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(0xFFFF6D00);
                    break;
                default:
                    // After opening the detail screen, the row's status is set to "1" locally and
                    // the adapter is redrawn, so the row changes without reloading the list.
                    startActivity(new Intent(this, MessageDetailActivity.class).putExtra("msg_id", ((Message) adapter.getData().get(position)).getMsg_id()));
                    ((Message) adapter.getData().get(position)).setStatus("1");
                    adapter.notifyDataSetChanged();
                    break;
            }

        } else if (item instanceof Help) {
            // A guide row opens WebViewActivity with a fixed title plus the row's article_id and
            // its title as a_title.
            startActivity(new Intent(this, WebViewActivity.class).putExtra("title", "用户指南").putExtra("article_id", ((Help) adapter.getData().get(position)).getArticle_id())
                    .putExtra("a_title", ((Help) adapter.getData().get(position)).getTitle()));
        }
    }

    //删除
    private void Delete(String msg_id, int position) {
        // The loading dialog is shown before the request and dismissed in onFinished, whether the
        // request succeeds, fails or is cancelled.
        pddialog.show();
        RequestParams params = ConstantUtil.getDeleteMessageParams(PreUtil.getString(AllListActivity.this, Constant.TOKEN, ""), msg_id);
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogTools.e("删除消息", "" + jsonObject.toString());
                if (jsonObject.optString("status").equals("0")) {
                    ActivityUtil.showToast(AllListActivity.this, jsonObject.optString("msg"));
                } else if (jsonObject.optString("status").equals("1")) {
                    ActivityUtil.showToast(AllListActivity.this, jsonObject.optString("msg"));
                    // The row is removed only after the server reports status "1"; on "0", an
                    // error or a cancellation it stays. It is removed by the position captured
                    // when the dialog was opened.
                    slideadapter.removeData(position);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ActivityUtil.showToast(x.app(), Constant.REQUEST_FAILED);
            }

            @Override
            public void onCancelled(CancelledException e) {
                ActivityUtil.showToast(x.app(), "cancelled");
            }

            @Override
            public void onFinished() {
                LogTools.e("访问数据：", params.getUri());
                pddialog.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @BindView fields and the @OnClick back handler to this activity's views once
        // super.onCreate has returned.
        ButterKnife.bind(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Tapping a slide row opens the message detail with its msg_id, then sets its status to
        // "1" locally and redraws the list.
        startActivity(new Intent(this, MessageDetailActivity.class).putExtra("msg_id", ((Message) slideadapter.getmDatas().get(position)).getMsg_id()));
        ((Message) slideadapter.getmDatas().get(position)).setStatus("1");
        slideadapter.notifyDataSetChanged();
    }

    @Override
    public void onDeleteBtnClick(View view, int position) {
        // The delete button only opens the confirmation; Delete runs with the row's msg_id and
        // position only when the positive button is pressed.
        AlertDialog dialog = new AlertDialog.Builder(this).setMessage("你确定要删除吗？")
                .setCancelable(true).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Delete(((Message) slideadapter.getmDatas().get(position)).getMsg_id(), position);
                    }
                }).
                        setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(0xFFFF6D00);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(0xFFFF6D00);
    }
}
