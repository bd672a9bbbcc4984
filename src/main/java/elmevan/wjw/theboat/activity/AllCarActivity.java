/*
 * Lists car brands fetched from the server, ordered for an alphabetical side index, and opens the
 * series screen for a tapped brand. initView connects the side bar to its letter popup and starts
 * the request; a successful response parses and sorts the brands and creates sortadapter. Both the
 * side-bar letter listener and item clicks read sortadapter, so the letter listener checks it for
 * null until data has loaded. A loading dialog is shown for the lifetime of each request.
 */
package elmevan.wjw.theboat.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.zyao89.view.zloading.ZLoadingDialog;

import java.util.Collections;
import java.util.List;

import elmevan.wjw.theboat.Constant;
import elmevan.wjw.theboat.ConstantUtil;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.adapter.MyListviewdapter;
import elmevan.wjw.theboat.base.BaseActivity;
import elmevan.wjw.theboat.entity.PersonBean;
import elmevan.wjw.theboat.util.ActivityUtil;
import elmevan.wjw.theboat.util.AppManager;
import elmevan.wjw.theboat.util.LogTools;
import elmevan.wjw.theboat.util.PinyinComparator;
import elmevan.wjw.theboat.view.SideBar;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AllCarActivity<T> extends BaseActivity implements AdapterView.OnItemClickListener {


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
    @BindView(R.id.dialog)
    TextView dialog;
    @BindView(R.id.listview)
    ListView listview;
    @BindView(R.id.sidebar)
    SideBar sidebar;
    @BindView(R.id.activity_all_car)
    RelativeLayout activityAllCar;
    /**
     * Null until the first successful response, then the parsed brands in PinyinComparator order.
     */
    private List<PersonBean> data; // 所有数据
    /**
     * Created only inside onSuccess, which is why the letter listener guards against null.
     */
    private MyListviewdapter sortadapter;
    private ZLoadingDialog pddialog;
    
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_all_car);
    }

    @Override
    protected void initView() {

        title.setText("品牌选择");

        // The side bar shows the currently touched letter in this text view.
        sidebar.setTextView(dialog);
        // 侧边栏滚动监听
        sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            // A result of -1 means no match (or no list loaded yet) and leaves the list where it is.
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = sortadapter == null ? -1 : sortadapter.getPositionForSelection(s.charAt(0));
                // 列表滚动到该位置
                if (position != -1) {
                    listview.setSelection(position);
                }

            }
        });

        pddialog = ActivityUtil.createLoadingDialog(this, getString(R.string.loading));
        listview.setOnItemClickListener(this);
        getMessage(); // 获取接口数据
    }

    /**
     * Each call shows the dialog and posts the brand request; the dialog is dismissed in
     * onFinished.
     */
    private void getMessage() {
        pddialog.show();
        RequestParams params = ConstantUtil.getALLCarBrandParams(); // 配置参数在公共配置类
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogTools.e("所有品品牌数据",jsonObject.toString());
                // Status "1" means success; any other value, including a missing one (optString
                // then returns an empty string), shows the server's msg as a toast.
                if (jsonObject.optString("status").equals("1")) {
                    // isNull(0) is also true for an empty array, so an empty result leaves the
                    // list unchanged and shows no message.
                    if (jsonObject.optJSONArray("data") != null && !jsonObject.optJSONArray("data").isNull(0)) {
                        // 返回数组不为空
                        data = JSON.parseArray(jsonObject.optJSONArray("data").toString(), PersonBean.class); // 解析得到数据
                        // 根据a-z进行排序源数据
                        Collections.sort(data, new PinyinComparator());    // 对数据进行分类排序
                        // A new adapter is built on every successful load instead of refilling the
                        // old one.
                        sortadapter = new MyListviewdapter(AllCarActivity.this);
                        listview.setAdapter(sortadapter);
                        sortadapter.setUserList(data);
                    }
                } else {
                    ActivityUtil.showToast(AllCarActivity.this, jsonObject.optString("msg"));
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
                // onFinished runs after success, error or cancellation, so the loading dialog is
                // dismissed on every path.
                LogTools.e("访问数据：",params.toString());
                pddialog.dismiss();
            }
        });

    }


	/**
	 * No intent extras are read here; the root layout is padded by the status bar height on API 19
	 * and above so content starts below it.
	 */
	@Override
	protected void getIntentValue() {
		// 4.4及以上为状态栏留出顶部空间
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			activityAllCar.setPadding(0, ActivityUtil.getStatusBarHeight(this), 0, 0);
		} else {
			activityAllCar.setPadding(0, 0, 0, 0);
		}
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
		ButterKnife.bind(this);
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    	LogTools.e("xxxxxxxxx",((PersonBean)sortadapter.getItem(position)).getBrand());

	    // The tapped brand is passed as "name" together with the fixed type "车系".
	    startActivity(new Intent(AllCarActivity.this, CarSeriesActivity.class)
			    .putExtra("name",((PersonBean) sortadapter.getItem(position)).getBrand())
			    .putExtra("type","车系"));   // 启动车系
    }


	@OnClick({R.id.back})
	public void onViewClicked() {
    	// Back closes this screen through AppManager instead of calling finish directly.
    	AppManager.getAppManager().finishActivity();
	}
}
