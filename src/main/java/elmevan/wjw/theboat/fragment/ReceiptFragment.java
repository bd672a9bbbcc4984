/*
 * Shows two ListFragment pages under a tab bar, created with the arguments "0" and "1", and a city
 * picker above them. Each onResume fetches the city list and stores it in listcity, with an extra
 * first entry for all cities. Tapping the city label shows a popup grid fed from listcity.
 * Choosing a city updates the label, passes the city id to ListFragment through its static CityId
 * method, refreshes the pager and marks only the chosen city in the grid.
 */
package elmevan.wjw.theboat.fragment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.androidkun.xtablayout.XTabLayout;

import java.util.ArrayList;
import java.util.List;

import elmevan.wjw.theboat.Constant;
import elmevan.wjw.theboat.ConstantUtil;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.adapter.CityAdapter;
import elmevan.wjw.theboat.adapter.ViewPagerAdapter;
import elmevan.wjw.theboat.base.BaseFragment;
import elmevan.wjw.theboat.entity.City;
import elmevan.wjw.theboat.util.ActivityUtil;
import elmevan.wjw.theboat.util.LogTools;
import elmevan.wjw.theboat.view.CustomGridView;
import elmevan.wjw.theboat.view.SupportPopupWindow;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ReceiptFragment extends BaseFragment implements CityAdapter.Callback {
    /**
     * The cities offered by the picker. Each successful fetch replaces the whole list, and index 0
     * is the added all-cities entry with an empty id.
     */
    private List<City> listcity = new ArrayList<>();


    @BindView(R.id.tab)
    XTabLayout tab;
    @BindView(R.id.viewpage)
    ViewPager viewpage;
    @BindView(R.id.fragment_receipt)
    LinearLayout fragmentReceipt;
    @BindView(R.id.city)
    TextView city;
    private CustomGridView gridview;
    private CityAdapter cityAdapter;

    private ViewPagerAdapter viewPagerAdapter;

    private SupportPopupWindow popup;
    /**
     * The id of the chosen city. An empty id is the value of the added all-cities entry.
     */
    private String city_id = "";

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_receipt, container, false);
    }

    @Override
    protected void initListener() {
        // From API 19 the root is padded by the status bar height. Below that the padding is zero.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            fragmentReceipt.setPadding(0, ActivityUtil.getStatusBarHeight(getActivity()), 0, 0);
        } else {
            fragmentReceipt.setPadding(0, 0, 0, 0);
        }

    }

    /**
     * This and the other plain lifecycle overrides only call the superclass and log the step.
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
        // The pages are added after setAdapter, and notifyDataSetChanged then makes the pager see
        // them. The tabs are linked after the pages exist so they pick up both titles. The pages
        // are nested fragments, so this fragment's own manager holds them.
        viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        viewpage.setAdapter(viewPagerAdapter);
        viewPagerAdapter.addFragment(ListFragment.newInstance("0"), "车内+车外");
        viewPagerAdapter.addFragment(ListFragment.newInstance("1"), "车外广告");
        tab.setupWithViewPager(viewpage);
        viewPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("启动","onResume");
        // This runs on every resume, so the city list is fetched again each time the screen
        // returns.
        RequestParams params = ConstantUtil.getCityListCodeParams();

        x.http().post(params,new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogTools.e("城市列表返回数据",jsonObject.toString());
                if (jsonObject.optString("status").equals("1")){
                    // For example, a data array of two cities becomes a three-item list, with the
                    // added entry at index 0 and the server's cities at 1 and 2. Inside this
                    // method the local city shadows the TextView field.
                    listcity= JSON.parseArray(jsonObject.optJSONArray("data").toString(),City.class);
                    City city=new City();
                    city.setCity_id("");
                    city.setCity_name("全部");
                    listcity.add(0,city);
                }else {
                    // On failure listcity keeps whatever it held before.
                    ActivityUtil.showToast(getActivity(),jsonObject.optString("msg"));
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
                LogTools.e("访问数据：",params.toString());
            }
        });
    }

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

    @OnClick(R.id.city)
    public void onViewClicked() {
        // The first tap builds the popup. Later taps dismiss the existing popup, which
        // showAsDropDown then shows again below the label, so one popup and one adapter are
        // reused.
        getPopWindow();
        popup.showAsDropDown(city);
        // The adapter is handed the current listcity each time the popup opens, so a list fetched
        // after the popup was built still appears.
        cityAdapter.setUserList(listcity);


    }

    private void getPopWindow() {
        if (popup != null) {
            popup.dismiss();
            return;
        } else {
            initPopup1();
        }
    }

    private void initPopup1() {
        // 获取自定义布局文件的视图
        View view = getLayoutInflater().inflate(R.layout.popuwindow_item, null);
        gridview = (CustomGridView) view.findViewById(R.id.gridviews);
        cityAdapter = new CityAdapter(getActivity(),this);
        gridview.setAdapter(cityAdapter);


        popup = new SupportPopupWindow(view,
                WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.FILL_PARENT);
        // 需要设置一下此参数，点击外边可消失
        popup.setBackgroundDrawable(new BitmapDrawable());
        //设置点击窗口外边窗口消失
        popup.setOutsideTouchable(true);
        // A touch on the popup's own view also dismisses it. Returning false leaves the touch
        // unconsumed.
        view.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
                return false;
            }
        });
    }


    /**
     * Called back through CityAdapter.Callback when a grid cell is chosen.
     */
    @Override
    public void click(View v) {
        // The cell's tag must be an Integer position, which indexes the adapter's list.
        int position = (int) v.getTag();
        city_id=cityAdapter.getUserList().get(position).getCity_id();
        city.setText(cityAdapter.getUserList().get(position).getCity_name());
        LogTools.e("xxxxxx",position+" "+city_id);
        // The chosen id reaches the pages only through this static call. notifyDataSetChanged then
        // asks the pager to refresh them.
        ListFragment.CityId(city_id);
        viewPagerAdapter.notifyDataSetChanged();
        popup.dismiss();
        // This keeps exactly one choose flag set. For example, with three cities and position 1
        // chosen, the flags become false, true, false.
        for (int i = 0; i < cityAdapter.getUserList().size(); i++) {
            if (position == i) {
                cityAdapter.getUserList().get(i).setChoose(true);
            } else {
                cityAdapter.getUserList().get(i).setChoose(false);
            }
        }
        cityAdapter.notifyDataSetChanged();

    }
}
