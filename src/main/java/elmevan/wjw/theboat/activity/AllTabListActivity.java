/*
 * Shows a tab strip over a ViewPager whose pages are ListFragment instances chosen by the "title"
 * intent extra, which also becomes the screen title. "排行榜" builds three centred, orange-styled
 * tabs passing codes "2", "3" and "4" to ListFragment.newInstance, and "我的订单" builds two fixed
 * tabs with codes "5" and "6". Any other title leaves the pager empty. Fragments are added to the
 * adapter before the tab layout is linked to the pager.
 */
package elmevan.wjw.theboat.activity;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.androidkun.xtablayout.XTabLayout;

import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.adapter.ViewPagerAdapter;
import elmevan.wjw.theboat.base.BaseActivity;
import elmevan.wjw.theboat.fragment.ListFragment;
import elmevan.wjw.theboat.util.ActivityUtil;
import elmevan.wjw.theboat.util.AppManager;

public class AllTabListActivity extends BaseActivity {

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
    @BindView(R.id.tab)
    XTabLayout tab;
    @BindView(R.id.viewpage)
    ViewPager viewpage;
    @BindView(R.id.activity_all_tab)
    RelativeLayout activityAllTab;

    private ViewPagerAdapter viewPagerAdapter;
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_all_tab_list);
    }

    @Override
    protected void initView() {
        title.setText(getIntent().getStringExtra("title"));
        // The adapter is attached before any fragment is added; notifyDataSetChanged at the end
        // makes the pager pick up the pages.
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewpage.setAdapter(viewPagerAdapter);
        switch (getIntent().getStringExtra("title")){
            case "排行榜":
                tab.setTabGravity(XTabLayout.GRAVITY_CENTER);
                tab.setTabMode(XTabLayout.MODE_FIXED);
                tab.setBackgroundColor(getResources().getColor(R.color.orange));
                tab.setTabTextColors(getResources().getColor(R.color.orange1),getResources().getColor(R.color.white));
                tab.setSelectedTabIndicatorColor(getResources().getColor(R.color.white));
                viewPagerAdapter.addFragment(ListFragment.newInstance("2"), "日");
                // The tabs and spaces around the middle label widen that tab.
                viewPagerAdapter.addFragment(ListFragment.newInstance("3"), "\t\t\t\t周\t\t\t");
                viewPagerAdapter.addFragment(ListFragment.newInstance("4"), "月");
                // The page limit equals the page count (3 here), so all three pages stay alive
                // rather than being recreated while swiping.
                viewpage.setOffscreenPageLimit(viewPagerAdapter.getFragments().size());
                break;
            case "我的订单":
                tab.setTabMode(XTabLayout.MODE_FIXED);
                viewPagerAdapter.addFragment(ListFragment.newInstance("5"), "已接单");
                viewPagerAdapter.addFragment(ListFragment.newInstance("6"), "已完成");
                break;
        }
        // Linking after the fragments are added lets the tab layout build one tab per page from
        // the adapter's titles.
        tab.setupWithViewPager(viewpage);
        viewPagerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void getIntentValue() {
        // Same padding rule as the details screen: status bar height on API 19 and above, none
        // below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activityAllTab.setPadding(0, ActivityUtil.getStatusBarHeight(this), 0, 0);
        } else {
            activityAllTab.setPadding(0, 0, 0, 0);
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
}
