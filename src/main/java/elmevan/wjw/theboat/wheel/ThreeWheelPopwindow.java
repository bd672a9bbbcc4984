/*
 * The constructor fills the province wheel once from list and keeps one adapter each for the city
 * and district wheels. fillCities and fillAreas replace those adapters' items from whatever
 * province and city are current, so each refill depends on the wheel above it already holding its
 * new index. Changing listeners chain the refills downward, and taps select through the same
 * setCurrentItem path. The confirm button reads the three current indices, and the province must
 * be selected before fillCities and the city before fillAreas, which is the order the constructor
 * follows.
 */
package elmevan.wjw.theboat.wheel;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.entity.PrvBean;
import elmevan.wjw.theboat.wheel.adapter.ListWheelAdapter;
import elmevan.wjw.theboat.wheel.wheelview.OnWheelChangedListener;
import elmevan.wjw.theboat.wheel.wheelview.OnWheelClickedListener;
import elmevan.wjw.theboat.wheel.wheelview.WheelView;

/**
 * Province / city / district picker shown from the bottom. The three wheels are linked: turning
 * the province refills the cities and districts, turning the city refills the districts.
 * "确定" hands the three indices (into list, getCity() and getArea()) to OnAddressCListener.
 */
public class ThreeWheelPopwindow extends PopupWindow {
    private final List<PrvBean> list;
    private final WheelView provinceWheel, cityWheel, areaWheel;
    private final ListWheelAdapter cityAdapter, areaAdapter;
    private OnAddressCListener listener;

    /**
     * The names preselect the wheels; "" (or a name not found) selects the first entry.
     */
    public ThreeWheelPopwindow(Context context, List<PrvBean> list, String provinceName, String cityName, String districtName) {
        // The final true makes the popup focusable; with outside touch enabled and a background
        // drawable set, a tap outside the popup dismisses it.
        super(LayoutInflater.from(context).inflate(R.layout.view_three_wheel, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.list = list;
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        View view = getContentView();
        provinceWheel = (WheelView) view.findViewById(R.id.wheel_province);
        cityWheel = (WheelView) view.findViewById(R.id.wheel_city);
        areaWheel = (WheelView) view.findViewById(R.id.wheel_district);

        List<String> provinces = new ArrayList<>();
        for (PrvBean prv : list) {
            provinces.add(prv.getRegion_name());
        }
        provinceWheel.setViewAdapter(new ListWheelAdapter(context, provinces));
        // Both lower adapters start empty and are kept as fields, so later refills swap their
        // items without replacing the adapter on the wheel.
        cityAdapter = new ListWheelAdapter(context, null);
        cityWheel.setViewAdapter(cityAdapter);
        areaAdapter = new ListWheelAdapter(context, null);
        areaWheel.setViewAdapter(areaAdapter);

        // Preselect before the listeners are added, so nothing cascades yet.
        provinceWheel.setCurrentItem(Math.max(0, provinces.indexOf(provinceName)));
        // cityNames() reads the province just selected; an unmatched name gives indexOf -1, which
        // Math.max turns into 0.
        fillCities(Math.max(0, cityNames().indexOf(cityName)));
        fillAreas(Math.max(0, areaNames().indexOf(districtName)));

        provinceWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // setCurrentItem has already stored newValue, so cities() reads the new province.
                // fillCities may itself trigger the city listener, so the districts can be
                // refilled twice, both times from the new province's first city.
                fillCities(0);
                fillAreas(0);
            }
        });
        cityWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                fillAreas(0);
            }
        });
        // A tap on a row selects it.
        OnWheelClickedListener select = new OnWheelClickedListener() {
            @Override
            public void onItemClicked(WheelView wheel, int itemIndex) {
                // setCurrentItem clamps the index and fires the changing listeners, so a tapped
                // province or city cascades exactly like a dragged one.
                wheel.setCurrentItem(itemIndex);
            }
        };
        provinceWheel.addClickingListener(select);
        cityWheel.addClickingListener(select);
        areaWheel.addClickingListener(select);

        view.findViewById(R.id.wheel_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.wheel_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // When a province has no cities or a city has no districts, that wheel stays
                    // at 0, so index 0 is reported even though getCity() or getArea() has no entry
                    // there.
                    listener.onClick(provinceWheel.getCurrentItem(), cityWheel.getCurrentItem(), areaWheel.getCurrentItem());
                }
                dismiss();
            }
        });
    }

    public void setAddressListener(OnAddressCListener listener) {
        this.listener = listener;
    }

    /** Cities of the current province (empty if it has none). */
    private List<PrvBean.CityBean> cities() {
        // An empty list leaves no province to index, so it yields no cities instead of calling get
        // on it.
        List<PrvBean.CityBean> cities = list.isEmpty() ? null : list.get(provinceWheel.getCurrentItem()).getCity();
        return cities == null ? Collections.<PrvBean.CityBean>emptyList() : cities;
    }

    /** Districts of the current city (empty if it has none). */
    private List<PrvBean.AreaBean> areas() {
        List<PrvBean.CityBean> cities = cities();
        // The city index is in range here because cityAdapter.setItems runs the wheel's observer,
        // which clamps cityWheel's selection to the new city count.
        List<PrvBean.AreaBean> areas = cities.isEmpty() ? null : cities.get(cityWheel.getCurrentItem()).getArea();
        return areas == null ? Collections.<PrvBean.AreaBean>emptyList() : areas;
    }

    private List<String> cityNames() {
        List<String> names = new ArrayList<>();
        for (PrvBean.CityBean city : cities()) {
            names.add(city.getRegion_name());
        }
        return names;
    }

    private List<String> areaNames() {
        List<String> names = new ArrayList<>();
        for (PrvBean.AreaBean area : areas()) {
            names.add(area.getRegion_name());
        }
        return names;
    }

    private void fillCities(int index) {
        // Items are replaced before the index is set, so setCurrentItem clamps against the new
        // list; for example, with 3 cities and index 0 the first city is selected, and no listener
        // fires if 0 was already current.
        cityAdapter.setItems(cityNames());
        cityWheel.setCurrentItem(index);
    }

    private void fillAreas(int index) {
        areaAdapter.setItems(areaNames());
        areaWheel.setCurrentItem(index);
    }

    public interface OnAddressCListener {
        void onClick(int provinceIndex, int cityIndex, int areaIndex);
    }
}
