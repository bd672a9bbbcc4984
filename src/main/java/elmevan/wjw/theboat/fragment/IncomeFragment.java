/*
 * Shows the signed-in user's income, distance and day totals above a calendar. On each resume it
 * requests the overall totals with an empty date. Picking a past or current date requests that
 * day's figures; the totals are refreshed and, once a gate counter allows it, a dialog shows the
 * day's income and distance. Future dates and jumps back to today reset that counter and scroll
 * the calendar home. A year picker covers the current year and the nineteen before it. The history
 * item opens a list screen titled 收入明细.
 */
package elmevan.wjw.theboat.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bigkoo.pickerview.OptionsPickerView;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.CalendarView;
import com.zyao89.view.zloading.ZLoadingDialog;

import java.util.ArrayList;

import elmevan.wjw.theboat.Constant;
import elmevan.wjw.theboat.ConstantUtil;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.activity.AllListActivity;
import elmevan.wjw.theboat.base.BaseFragment;
import elmevan.wjw.theboat.util.ActivityUtil;
import elmevan.wjw.theboat.util.LogTools;
import elmevan.wjw.theboat.util.PreUtil;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class IncomeFragment extends BaseFragment implements CalendarView.OnDateSelectedListener ,CalendarView.OnMonthChangeListener {
    /**
     * Gate for the daily dialog. getMessage shows the dialog only when this is non-zero and
     * increments it after each successful reply. Month changes, future-date picks and the
     * return-to-today button set it back to 0, so the first success after any reset only updates
     * the totals.
     */
    int choose =0;
    /**
     * Last date queried, formatted yyyy-MM-dd. moneys and distances hold that day's income and
     * distance from the most recent successful reply, starting at "0".
     */
    private String time = "";
    private String moneys = "0";
    private String distances = "0";
    @BindView(R.id.distance)
    TextView distance;
    @BindView(R.id.day)
    TextView day;
    @BindView(R.id.income)
    TextView income;
    @BindView(R.id.history)
    TextView history;
    @BindView(R.id.calendarView)
    CalendarView calendarView;
    @BindView(R.id.calendarLayout)
    CalendarLayout calendarLayout;
    @BindView(R.id.tv_current_day)
    TextView tvCurrentDay;
    @BindView(R.id.tv_month_day)
    TextView tvMonthDay;
    @BindView(R.id.fl_current)
    FrameLayout flCurrent;
    @BindView(R.id.rl_tool)
    RelativeLayout rlTool;
    @BindView(R.id.tv_year)
    TextView tvYear;
    @BindView(R.id.income_fragment)
    LinearLayout incomeFragment;
    @BindView(R.id.ib_calendar)
    ImageView ibCalendar;
    @BindView(R.id.tv_lunar)
    TextView tvLunar;
    private OptionsPickerView yearPickerView;
    /**
     * Year labels for the picker, newest first. If getCurYear gives Y, the list is Y, Y-1, … Y-19.
     */
    final ArrayList<String> yearList = new ArrayList<>();
    private ZLoadingDialog pddialog;
    private TextView times,message;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private PopupWindow popup;
    
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_income, container, false);
    }
    
    @Override
    protected void initListener() {
        // From KitKat on, the root is padded by the status bar height so that its content starts
        // below the bar. Older versions get no padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
        incomeFragment.setPadding(0, ActivityUtil.getStatusBarHeight(getActivity()), 0, 0);
    }
        else {
            incomeFragment.setPadding(0,0,0,0);
        }
    }
    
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
    public void onResume() {
        super.onResume();
        Log.e("启动","onResume");
        // An empty date argument requests only the running totals. The token comes from saved
        // preferences, defaulting to "".
        RequestParams params = ConstantUtil.getMyIncomeParams(PreUtil.getString(getActivity(),Constant.TOKEN,""),"");
        x.http().post(params, new Callback.CommonCallback<JSONObject>(){
            @Override
            public void onSuccess(JSONObject result) {
                LogTools.e("周期收益数据",result.toString());
                // Status "0" resets all three totals to "0.00" and "1" fills them from data.user.
                // Any other status leaves the previous values showing.
                if (result.optString("status").equals("0")) {
                    income.setText("0.00");
                    distance.setText("0.00");
                    day.setText("0.00");
                    
                } else if (result.optString("status").equals("1")) {
                    income.setText(result.optJSONObject("data").optJSONObject("user").optString("money"));
                    distance.setText(result.optJSONObject("data").optJSONObject("user").optString("distance"));
                    day.setText(result.optJSONObject("data").optJSONObject("user").optString("days"));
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
                LogTools.e("访问数据：", params.getUri());
                // pddialog is created in initData, which must have run before any request
                // finishes, or this line throws.
                pddialog.dismiss();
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
        // Binds the @BindView fields and @OnClick handler to the root view built by the base
        // class.
        ButterKnife.bind(this,rootView);
        return rootView;
    }
    
    @Override
    protected void initData() {
        // The loading dialog is created once here and reused by every request's onFinished.
        pddialog = ActivityUtil.createLoadingDialog(getActivity(),getString(R.string.loading));
        calendarView.setOnDateSelectedListener(this);
        calendarView.setOnMonthChangeListener(this);
        tvYear.setText(String.valueOf(calendarView.getCurYear()) + "年");
        tvMonthDay.setText(calendarView.getCurMonth() + "月");
        tvCurrentDay.setText("今天");
        
        // The daily-result dialog is inflated once and reused. times and message are filled in
        // just before each showing, and the close icon only dismisses it.
        LinearLayout dialogView = (LinearLayout) getLayoutInflater().inflate(R.layout.yh, null);
        times = (TextView) dialogView.findViewById(R.id.time);
        message = (TextView) dialogView.findViewById(R.id.message);
        ImageView close = (ImageView) dialogView.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        builder.setCancelable(true);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        Window w = dialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        // Offsets the dialog window's y position by 200 pixels on the live attributes object.
        lp.y+=200;
        
        // The return-to-today button starts hidden because the calendar opens on today.
        flCurrent.setVisibility(View.GONE);
        for (int i=0;i<20;i++){
            yearList.add(""+(calendarView.getCurYear()-i));
        }
        // Choosing a year sets the label and scrolls the calendar to that year, keeping the
        // current month and day.
        yearPickerView = new OptionsPickerView.Builder(getActivity(), new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                tvYear.setText(yearList.get(options1)+"年");
                calendarView.scrollToCalendar(Integer.parseInt(yearList.get(options1)),calendarView.getCurMonth(),calendarView.getCurDay());
            }
        })
        .setSubmitText("确认")//确定按钮文字
                .setCancelText("取消")//取消按钮文字
                .setTitleText("年份")//标题
                .setCancelColor(0xffff6d00)//取消按钮文字颜色
                .setSubmitColor(0xffff6d00)//确定按钮文字颜色
                .build();
    
            yearPickerView.setPicker(yearList);
    
    }
    
    @Override
    public void onDateSelected(Calendar calendar, boolean isClick) {
        // The return-to-today button is visible only while some day other than today is selected.
        if (calendar.isCurrentDay()) {
            flCurrent.setVisibility(View.GONE);
        } else {
            flCurrent.setVisibility(View.VISIBLE);
        }
        tvMonthDay.setText(calendar.getMonth() + "月");
        tvYear.setText(String.valueOf(calendar.getYear()) + "年");
        String month;
        // Month and day are zero-padded to two digits. For example, month 3 and day 7 become "03"
        // and "07", giving a time string such as "<year>-03-07".
        if (calendar.getMonth() <10){
            month = "0"+calendar.getMonth();
        } else {
            month = ""+calendar.getMonth();
        }
        // This local String hides the day TextView field only inside this method. getMessage still
        // writes to the field.
        String day ;
        if (calendar.getDay() <10){
            day = "0" +calendar.getDay();
        } else {
            day = "" +calendar.getDay();
        }
        time = calendar.getYear()+"-"+month+"-"+day;
        // A date whose parsed time is later than now is not queried; the counter is reset and the
        // calendar jumps back to today. Today itself passes, since its parsed time is before the
        // current moment.
        if (ActivityUtil.getStringToDates(time)>System.currentTimeMillis()){
            choose =0;
            calendarView.scrollToCalendar(calendarView.getCurYear(),calendarView.getCurMonth(),calendarView.getCurDay());
        } else {
            getMessage(time);
        }
    }
    /**
     * 按日期查询收益数据，并弹窗显示当日收益和路程
     *
     * @param time
     */
    private void getMessage(final String time) {
        // The same income request as onResume, but carrying the selected date so that the reply
        // also has a daily section.
        RequestParams params = ConstantUtil.getMyIncomeParams(PreUtil.getString(getActivity(),Constant.TOKEN,""),time);
        x.http().post(params, new Callback.CommonCallback<JSONObject>(){
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogTools.e("周期收益数据",jsonObject.toString());
                
                // Status "0" shows the server's msg text as a toast. Status "1" refreshes the
                // totals and reads the day's figures from data.daily.
                if (jsonObject.optString("status").equals("0")) {
                    ActivityUtil.showToast(getActivity(), jsonObject.optString("msg"));
                } else if (jsonObject.optString("status").equals("1")) {
                    income.setText(jsonObject.optJSONObject("data").optJSONObject("user").optString("money"));
                    distance.setText(jsonObject.optJSONObject("data").optJSONObject("user").optString("distance"));
                    day.setText(jsonObject.optJSONObject("data").optJSONObject("user").optString("days"));
                    moneys = jsonObject.optJSONObject("data").optJSONObject("daily").optString("money");
                    distances = jsonObject.optJSONObject("data").optJSONObject("daily").optString("distance");
                    // The dialog shows the queried date, with income and distance on separate
                    // lines. For example, moneys "12.5" and distances "3" give "收益: ￥12.5" then
                    // "路程: 3km".
                    if (choose!=0){
                        dialog. show();
                        times.setText(time);
                        message.setText("收益: ￥"+moneys+"  \n路程: "+distances+"km");
                    }
                    // Incremented only on status "1", so failed or rejected requests do not open
                    // the gate.
                    choose++;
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
                LogTools.e("访问数据：", params.getUri());
                pddialog.dismiss();
            }
        });
    
    }
    
    @Override
    public void onMonthChange(int year ,int month) {
        // Any month change re-arms the gate, so the first successful query afterwards shows no
        // dialog.
        choose = 0;
    }
    
    
    @OnClick({R.id.fl_current, R.id.tv_year, R.id.history})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.fl_current:
                // Resets the gate before scrolling back to today.
                choose = 0;
                calendarView.scrollToCalendar(calendarView.getCurYear(),calendarView.getCurMonth(),calendarView.getCurDay());
                break;
            case R.id.tv_year:
                yearPickerView.show();
                break;
            case R.id.history:
                // Opens AllListActivity with the "title" extra set to 收入明细.
                startActivity(new Intent(getActivity(), AllListActivity.class).putExtra("title","收入明细"));
                break;
        }
    }
    
}
