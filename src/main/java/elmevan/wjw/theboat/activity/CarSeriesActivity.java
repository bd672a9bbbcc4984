/*
 * Provides a two-level car picker that reuses one activity class, driven by the intent extras
 * "type" and "name". At the series level it posts the name to the series query and lists the
 * PersonBean results. Tapping a row starts another instance at the model level with that row's
 * series as the name. At the model level, tapping a row sends the model name and id to
 * RefreshSrevice, then closes the picker screens and AllCarActivity. Each level shows a loading
 * dialog while its request runs.
 */
package elmevan.wjw.theboat.activity;

import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.zyao89.view.zloading.ZLoadingDialog;

import java.util.ArrayList;
import java.util.List;

import elmevan.wjw.theboat.Constant;
import elmevan.wjw.theboat.ConstantUtil;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.adapter.BaseAdapter;
import elmevan.wjw.theboat.adapter.MyRecyclerAdapter;
import elmevan.wjw.theboat.base.BaseActivity;
import elmevan.wjw.theboat.entity.PersonBean;
import elmevan.wjw.theboat.service.RefreshSrevice;
import elmevan.wjw.theboat.util.ActivityUtil;
import elmevan.wjw.theboat.util.AppManager;
import elmevan.wjw.theboat.util.LogTools;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CarSeriesActivity<T> extends BaseActivity implements BaseAdapter.RecyclerViewListener{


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
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.activity_car_series)
    LinearLayout activityCarSeries;

    private LinearLayoutManager manager;
    /**
     * Built with the row layout and the intent's type string. Its data is replaced whenever a
     * request succeeds.
     */
    private MyRecyclerAdapter adapter;
    /**
     * Starts empty and is replaced by the parsed response list; item clicks read the adapter's
     * data rather than this field.
     */
    private List<PersonBean> list = new ArrayList<>();
    /**
     * Assigned only inside the two type branches, so it stays null for any other type.
     */
    private ZLoadingDialog pddialog;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_car_series);
    }

    @Override
    protected void initView() {
        manager = new LinearLayoutManager(this);
        recyclerview.setLayoutManager(manager);
        recyclerview.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new MyRecyclerAdapter(this, list, R.layout.list_car_series_item,getIntent().getStringExtra("type"));
        recyclerview.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

        // The type extra selects the title and query. A value other than the two known ones sends
        // no request and leaves the list empty and the title as laid out.
        switch (getIntent().getStringExtra("type")){
            case "车系":
                title.setText("车系选择");
                pddialog = ActivityUtil.createLoadingDialog(this, getString(R.string.loading));
                pddialog.show();
                // The "name" extra is the key the series query is made with; at the model level it
                // is the series chosen at the previous level.
                RequestParams params1 = ConstantUtil.getALLCarSeriesParams(getIntent().getStringExtra("name"));
                x.http().post(params1, new Callback.CommonCallback<JSONObject>() {
                    //请求成功
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        LogTools.e("车系选择返回数据", jsonObject.toString());
                        if (jsonObject.optString("status").equals("1")) {
                            // The list is reparsed from data, and the adapter is given the new
                            // list and then told to redraw; both steps are needed because parsing
                            // replaces the list object.
                            list = JSON.parseArray(jsonObject.optJSONArray("data").toString(), PersonBean.class);
                            adapter.setData(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            ActivityUtil.showToast(CarSeriesActivity.this, jsonObject.optString("msg"));
                        }
                    }

                    //请求异常后的回调方法
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ActivityUtil.showToast(x.app(), Constant.REQUEST_FAILED);
                    }

                    //主动调用取消请求的回调方法
                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        ActivityUtil.showToast(x.app(), "cancelled");
                    }

                    @Override
                    public void onFinished() {
                        // Runs after success, error or cancel, so the dialog is dismissed in every
                        // case.
                        LogTools.e("访问数据：", params1.toString());
                        pddialog.dismiss();
                    }
                });
                break;
            // Mirrors the series branch, but queries models for the chosen series; the log tag is
            // the same.
            case "车型":
                title.setText("车型选择");
                pddialog = ActivityUtil.createLoadingDialog(this, getString(R.string.loading));
                pddialog.show();
                // Here the name is the series carried over from the series-level row.
                RequestParams params2 = ConstantUtil.getALLCarModelParams(getIntent().getStringExtra("name"));
                x.http().post(params2, new Callback.CommonCallback<JSONObject>() {
                    //请求成功
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        LogTools.e("车系选择返回数据", jsonObject.toString());
                        if (jsonObject.optString("status").equals("1")) {
                            list = JSON.parseArray(jsonObject.optJSONArray("data").toString(), PersonBean.class);
                            adapter.setData(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            ActivityUtil.showToast(CarSeriesActivity.this, jsonObject.optString("msg"));
                        }
                    }

                    //请求异常后的回调方法
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        ActivityUtil.showToast(x.app(), Constant.REQUEST_FAILED);
                    }

                    //主动调用取消请求的回调方法
                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        ActivityUtil.showToast(x.app(), "cancelled");
                    }

                    @Override
                    public void onFinished() {
                        LogTools.e("访问数据：", params2.toString());
                        pddialog.dismiss();
                    }
                });
                break;
        }
    }

    @Override
    protected void getIntentValue() {
        // On API 19 and above the content is offset by the status bar height; below that there is
        // no offset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            activityCarSeries.setPadding(0, ActivityUtil.getStatusBarHeight(this), 0, 0);
        } else{
            activityCarSeries.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {

    }

    @OnClick(R.id.back)
    public void onViewClicked() {
        AppManager.getAppManager().finishActivity();
    }

    @Override
    public void onItemClick(View v, int position, Object item) {
        // The same type extra decides whether a tap goes one level deeper or finishes the pick.
        switch (getIntent().getStringExtra("type")){
            case "车系":
                // Opens a second instance of this activity with the row's series as name and the
                // model type, so this first-level screen stays on the stack beneath it.
                startActivity(new Intent(CarSeriesActivity.this, CarSeriesActivity.class)
                        .putExtra("name", ((PersonBean) adapter.getData().get(position)).getSeries())
                        .putExtra("type", "车型"));
                break;
            case "车型":
                // Only the model name and id leave the picker, delivered to the service as intent
                // extras.
                Intent intent = new Intent(this, RefreshSrevice.class);
                intent.putExtra("name", ((PersonBean) adapter.getData().get(position)).getModel());
                intent.putExtra("id", ((PersonBean) adapter.getData().get(position)).getId());
                startService(intent);
                // Closes the current screen, then closes CarSeriesActivity by class (which covers
                // the series-level screen beneath) and AllCarActivity, so the user returns past
                // the whole picker.
                AppManager.getAppManager().finishActivity();
                AppManager.getAppManager().finishActivity(CarSeriesActivity.class);
                AppManager.getAppManager().finishActivity(AllCarActivity.class);
                break;
        }
    }
}
