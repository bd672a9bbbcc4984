/*
 * Shows an install station's name, address and coordinates from the launching intent as plain
 * text, with a back button that closes the screen.
 */
package elmevan.wjw.theboat.activity;

import android.os.Build;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.base.BaseActivity;
import elmevan.wjw.theboat.util.ActivityUtil;

/**
 * An install station's location, opened from the order detail with extras "title" (station
 * name), "addr", "lat" and "lnt". Shown as text; no map is drawn.
 */
public class MapActivity extends BaseActivity {

    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.address)
    TextView address;
    @BindView(R.id.position)
    TextView position;
    @BindView(R.id.activity_map)
    LinearLayout activityMap;

    private String stationName;
    private String addr;
    private String lat;
    private String lnt;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_map);
    }

    @Override
    protected void initView() {
        title.setText("服务站位置");
        // Top padding equal to the status bar height is applied only from API 19 (KITKAT) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activityMap.setPadding(0, ActivityUtil.getStatusBarHeight(this), 0, 0);
        }
    }

    @Override
    protected void getIntentValue() {
        // Each extra is read as a String; a missing one is null.
        stationName = getIntent().getStringExtra("title");
        addr = getIntent().getStringExtra("addr");
        lat = getIntent().getStringExtra("lat");
        lnt = getIntent().getStringExtra("lnt");
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        name.setText(stationName);
        address.setText(addr);
        // A null coordinate is concatenated as the text "null", while the name and address views
        // show a null as empty text.
        position.setText("纬度：" + lat + "  经度：" + lnt);
    }

    @OnClick(R.id.back)
    public void onViewClicked() {
        finish();
    }
}
