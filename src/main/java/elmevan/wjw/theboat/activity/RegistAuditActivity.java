/*
 * Loads the user's saved registration details from the server into a form, lets the user change
 * them through pickers and a three-level region wheel, and posts the result before opening
 * CarPhotoActivity. initView starts a background thread that fills the region list, then calls
 * getMessage. getMessage fills both the visible fields and the hidden id fields (prv_id, city_id,
 * area_id, car_type, car_origin, online_car_type). Next later sends those same fields back. The
 * pickers are built in setListener. The car model can also be set by a broadcast with action
 * "com.example.refresh". All of these write into the same fields that Next reads.
 */
package elmevan.wjw.theboat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.OptionsPickerView;
import com.zyao89.view.zloading.ZLoadingDialog;

import java.util.ArrayList;
import java.util.List;

import elmevan.wjw.theboat.Constant;
import elmevan.wjw.theboat.ConstantUtil;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.base.BaseActivity;
import elmevan.wjw.theboat.entity.CarType;
import elmevan.wjw.theboat.entity.PrvBean;
import elmevan.wjw.theboat.util.ActivityUtil;
import elmevan.wjw.theboat.util.AesEncryptionUtil;
import elmevan.wjw.theboat.util.AppManager;
import elmevan.wjw.theboat.util.LogTools;
import elmevan.wjw.theboat.util.PreUtil;
import elmevan.wjw.theboat.wheel.ThreeWheelPopwindow;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The base class calls the overridden hooks; initView must run before getMessage's callbacks,
 * because pddialog is created there.
 */
public class RegistAuditActivity extends BaseActivity {
    @BindView(R.id.activity_audit)
    LinearLayout activityAudit;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.right_text)
    TextView rightText;
    @BindView(R.id.right_img)
    ImageView rightImg;
    @BindView(R.id.right)
    LinearLayout right;
    @BindView(R.id.back)
    Button back;
    @BindView(R.id.name)
    EditText name;
    @BindView(R.id.Id_card)
    EditText IdCard;
    @BindView(R.id.city)
    TextView city;
    @BindView(R.id.car_company)
    EditText carCompany;
    @BindView(R.id.car_are)
    TextView carAre;
    @BindView(R.id.car_number)
    EditText carNumber;
    @BindView(R.id.car_model)
    TextView carModel;
    @BindView(R.id.car_color)
    TextView carColor;
    @BindView(R.id.next)
    Button next;

    /**
     * Built anew on every tap of the city field, so each popup starts from the current text of
     * city.
     */
    private ThreeWheelPopwindow prvcitypopwindow;
    /**
     * Province list, each entry holding nested city and district lists. It is replaced wholesale
     * by the background thread in initView and stays empty until that thread finishes.
     */
    private List<PrvBean> list = new ArrayList<>();
    private List<CarType> carTypeList = new ArrayList<>();
    /**
     * address only mirrors the city text. prv_id, city_id and area_id are the values Next actually
     * sends. All of them stay "" until getMessage or the region wheel sets them.
     */
    private String address = "";
    private String prv_id = "";
    private String city_id = "";
    private String area_id = "";
    @BindView(R.id.car_from)
    TextView carFrom;
    @BindView(R.id.wangyue)
    RadioButton wangyue;
    @BindView(R.id.sijia)
    RadioButton sijia;
    @BindView(R.id.ll_wangyue)
    LinearLayout llWangyue;
    @BindView(R.id.ll_zulin)
    LinearLayout llZulin;
    /**
     * Plate string: the region character followed by the number. It is split apart in getMessage
     * and joined again on the next tap before Next sends it.
     */
    private String nickname = "";
    /**
     * Car model id sent by Next. It is written by getMessage, by the broadcast receiver and by
     * carTypePickerView's listener, whichever runs last.
     */
    private String car_type = "";
    /**
     * "1" shows llWangyue and llZulin and checks wangyue; "2" hides them and checks sijia; "0"
     * hides them with neither radio set by code.
     */
    private String car_origin = "0";
    private OptionsPickerView optionsPickerView;
    /**
     * Parsed from the server's online_cars array. Its order matches carFromNames, so a picker
     * index addresses both lists.
     */
    private List<CarType> listwang = new ArrayList<>();
    /**
     * Names appended in getMessage in listwang's order, and used as the options of fromPickerView.
     */
    final ArrayList<String> carFromNames = new ArrayList<>();
    private OptionsPickerView fromPickerView;
    private OptionsPickerView colorPickerView;
    /**
     * Built only inside getCarType's success branch.
     */
    private OptionsPickerView carTypePickerView;
    /**
     * Shared by all three requests; each request shows it and dismisses it in its own callbacks.
     */
    private ZLoadingDialog pddialog;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_regist_audit);
    }

    @Override
    protected void initView() {
        // Must exist before getMessage runs on the last line of initView, since getMessage shows
        // it immediately.
        pddialog = ActivityUtil.createLoadingDialog(RegistAuditActivity.this, getString(R.string.loading));
        title.setText("注册审核");
        // Region JSON is loaded off the main thread. The click handler for city checks that list
        // is non-empty before using it, so a tap that arrives early does nothing.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Any exception, including optJSONArray returning null and then toString
                    // throwing, falls back to the JSON from ActivityUtil.initJsonData.
                    list = JSON.parseArray(ActivityUtil.getUserList(RegistAuditActivity.this).optJSONArray("data").toString(), PrvBean.class);
                } catch (Exception e) {
                    list = JSON.parseArray(ActivityUtil.initJsonData(RegistAuditActivity.this).optJSONArray("data").toString(), PrvBean.class);
                    e.printStackTrace();
                }
            }
        }.start();
        getMessage();
    }

    /**
     * Id of the selected online car source. It is set from the server only when car_origin is "1",
     * or later by fromPickerView, and Next always sends it.
     */
    private String online_car_type = "";

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered in onResume and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.refresh");
        // The three-argument overload with RECEIVER_NOT_EXPORTED exists from API 33 (TIRAMISU). It
        // limits delivery to broadcasts from this app; older releases use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(broadcastReceiver, filter);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(broadcastReceiver);
    }

    /**
     * Copies the "name" extra into the car model text and the "id" extra into car_type. An absent
     * extra yields null for the matching field.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogTools.e("监听", "mmmmmmmmmmmmm+" + intent.getStringExtra("name"));
            carModel.setText(intent.getStringExtra("name"));
            car_type = intent.getStringExtra("id");
        }
    };

    /**
     * 获取信息
     */
    private void getMessage() {
        // Status "0" shows the server message, and "1" fills the form. Any other status changes
        // nothing apart from the dialog being dismissed in onFinished.
        pddialog.show();
        RequestParams params = ConstantUtil.getMyproveInfoParams(PreUtil.getString(RegistAuditActivity.this, Constant.TOKEN, ""));
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogTools.e("完善信息页面数据", jsonObject.toString());
                if (jsonObject.optString("status").equals("0")) {
                    ActivityUtil.showToast(RegistAuditActivity.this, jsonObject.optString("msg"));

                } else if (jsonObject.optString("status").equals("1")) {
                    // name and id_card arrive encrypted and are decrypted with AesEncryptionUtil
                    // under Constant.KEY and Constant.IV. A company of "0" leaves the company
                    // field empty.
                    name.setText(AesEncryptionUtil.decrypt(jsonObject.optJSONObject("data").optString("name"), Constant.KEY, Constant.IV));
                    IdCard.setText(AesEncryptionUtil.decrypt(jsonObject.optJSONObject("data").optString("id_card"), Constant.KEY, Constant.IV));
                    if (!jsonObject.optJSONObject("data").optString("company").equals("0")) {
                        carCompany.setText(jsonObject.optJSONObject("data").optString("company"));
                    }
                    nickname = jsonObject.optJSONObject("data").optString("nickname");
                    // nickname carries the plate: first character is the region, the rest the
                    // number, e.g. "粤B12345" gives "粤" and "B12345". An empty plate leaves both
                    // fields as they are.
                    if (!nickname.equals("")) {
                        carAre.setText(nickname.substring(0, 1));
                        carNumber.setText(nickname.substring(1));
                    }
                    car_type = jsonObject.optJSONObject("data").optString("car_type");
                    carModel.setText(jsonObject.optJSONObject("data").optString("car_type_name"));
                    carColor.setText(jsonObject.optJSONObject("data").optString("car_color"));
                    car_origin = jsonObject.optJSONObject("data").optString("car_origin");
                    // A car_origin outside "0", "1" and "2" leaves the sections and radios as they
                    // were, but is still stored and later sent by Next.
                    switch (car_origin) {
                        case "0":
                            llWangyue.setVisibility(View.GONE);
                            llZulin.setVisibility(View.GONE);
                            break;
                        case "1":
                            llWangyue.setVisibility(View.VISIBLE);
                            llZulin.setVisibility(View.VISIBLE);
                            wangyue.setChecked(true);
                            online_car_type = jsonObject.optJSONObject("data").optString("online_car_type");
                            break;
                        case "2":
                            llWangyue.setVisibility(View.GONE);
                            llZulin.setVisibility(View.GONE);
                            sijia.setChecked(true);
                            break;
                    }
                    // The city text is set only when province_name is non-empty. An empty city
                    // field makes the wheel open with no preset selection.
                    if (!jsonObject.optJSONObject("data").optString("province_name").equals("")) {
                        city.setText(jsonObject.optJSONObject("data").optString("province_name") + "-" + jsonObject.optJSONObject("data").optString("city_name") + "-" + jsonObject.optJSONObject("data").optString("district_name"));

                    }
                    // The ids are copied even when province_name was empty, so Next resends
                    // whatever the server returned.
                    prv_id = jsonObject.optJSONObject("data").optString("province");
                    city_id = jsonObject.optJSONObject("data").optString("city");
                    area_id = jsonObject.optJSONObject("data").optString("district");
                    // The loop labels carFrom with the entry whose id equals online_car_type. If
                    // no id matches, carFrom keeps its text, while every name is still appended to
                    // carFromNames.
                    if (jsonObject.optJSONObject("data").optJSONArray("online_cars") != null) {
                        listwang = JSON.parseArray(jsonObject.optJSONObject("data").optJSONArray("online_cars").toString(), CarType.class);
                        for (int i = 0; i < listwang.size(); i++) {
                            if (online_car_type.equals(listwang.get(i).getId())) {
                                carFrom.setText(listwang.get(i).getName());
                            }
                            carFromNames.add(listwang.get(i).getName());
                        }


                    }

                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // The toast only; the dialog is dismissed in onFinished, which runs after success,
                // error or cancel alike.
                ActivityUtil.showToast(x.app(), Constant.REQUEST_FAILED);
            }

            @Override
            public void onCancelled(CancelledException e) {
                ActivityUtil.showToast(x.app(), "cancelled");
            }

            @Override
            public void onFinished() {
                // Dismissing here covers every outcome of the request.
                LogTools.e("访问数据：", params.toString());
                pddialog.dismiss();
            }
        });
    }

    /**
     * 获取车型
     */
    private void getCarType() {
        // On success this chains into getMessage, which shows the dialog again and dismisses it
        // itself. That is why this onFinished does not dismiss, and the failure branches below do.
        pddialog.show();
        RequestParams params = ConstantUtil.getCarTypeCodeParams();
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogTools.e("车型返回数据", jsonObject.toString());
                if (jsonObject.optString("status").equals("1")) {
                    carTypeList = JSON.parseArray(jsonObject.optJSONArray("data").toString(), CarType.class);
                    LogTools.e("xxxxxxxx", carTypeList.size() + "");
                    // carList holds one model string per carTypeList entry in the same order. The
                    // picker's options1 therefore indexes both lists, giving the text shown and
                    // the id kept in car_type.
                    final ArrayList<String> carList = new ArrayList<>();
                    for (int i = 0; i < carTypeList.size(); i++) {
                        carList.add(carTypeList.get(i).getModel());
                    }
                    LogTools.e("xxxxxxxxc", carList.size() + "");
                    carTypePickerView = new OptionsPickerView.Builder(RegistAuditActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int option2, int options3, View v) {
                            carModel.setText(carList.get(options1));
                            car_type = carTypeList.get(options1).getId();
                        }
                    }).setSubmitText("确认")
                            .setCancelText("取消")
                            .setTitleText("车型")
                            .setCancelColor(0xFFFF6D00)
                            .setSubmitColor(0xFFFF6D00)
                            .build();
                    carTypePickerView.setPicker(carList);
                    getMessage();

                } else {
                    ActivityUtil.showToast(RegistAuditActivity.this, jsonObject.optString("msg"));
                    pddialog.dismiss();
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ActivityUtil.showToast(x.app(), Constant.REQUEST_FAILED);
                pddialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException e) {
                ActivityUtil.showToast(x.app(), "cancelled");

            }

            @Override
            public void onFinished() {
                LogTools.e("访问数据：", params.toString());

            }
        });
    }

    @Override
    protected void getIntentValue() {
        // From KitKat on, the root is padded at the top by the status bar height so the form
        // starts below it; older releases get no padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activityAudit.setPadding(0, ActivityUtil.getStatusBarHeight(this), 0, 0);
        } else {
            activityAudit.setPadding(0, 0, 0, 0);
        }

    }

    @Override
    protected void setListener() {
        // The 34 plate region characters offered by optionsPickerView. A choice sets only the
        // carAre text, which is joined with carNumber on the next tap.
        final ArrayList<String> plateAreas = new ArrayList<>();
        plateAreas.add("京");
        plateAreas.add("津");
        plateAreas.add("冀");
        plateAreas.add("晋");
        plateAreas.add("蒙");
        plateAreas.add("辽");
        plateAreas.add("吉");
        plateAreas.add("黑");
        plateAreas.add("沪");
        plateAreas.add("苏");
        plateAreas.add("浙");
        plateAreas.add("皖");
        plateAreas.add("闽");
        plateAreas.add("赣");
        plateAreas.add("鲁");
        plateAreas.add("豫");
        plateAreas.add("鄂");
        plateAreas.add("湘");
        plateAreas.add("粤");
        plateAreas.add("桂");
        plateAreas.add("琼");
        plateAreas.add("渝");
        plateAreas.add("川");
        plateAreas.add("黔");
        plateAreas.add("滇");
        plateAreas.add("藏");
        plateAreas.add("陕");
        plateAreas.add("甘");
        plateAreas.add("青");
        plateAreas.add("宁");
        plateAreas.add("新");
        plateAreas.add("台");
        plateAreas.add("港");
        plateAreas.add("澳");


        // Pickers are built here once and shown later from onViewClicked. Their listeners write
        // straight into the form fields.
        optionsPickerView = new OptionsPickerView.Builder(RegistAuditActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                carAre.setText(plateAreas.get(options1));
            }
        })
                .setSubmitText("确认")
                .setCancelText("取消")
                .setTitleText("车牌")
                .setCancelColor(0xFFFF6D00)
                .setSubmitColor(0xFFFF6D00)
                .build();
        optionsPickerView.setPicker(plateAreas);
        fromPickerView = new OptionsPickerView.Builder(RegistAuditActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // options1 indexes both carFromNames and listwang; this holds only while they
                // stay the same length and order.
                carFrom.setText(carFromNames.get(options1));
                online_car_type = listwang.get(options1).getId();
            }
        })
                .setSubmitText("确认")
                .setCancelText("取消")
                .setTitleText("来源")
                .setCancelColor(0xFFFF6D00)
                .setSubmitColor(0xFFFF6D00)
                .build();
        fromPickerView.setPicker(carFromNames);
        // The 13 color labels. The chosen text goes into carColor, and Next sends that text
        // unchanged.
        final ArrayList<String> colorNames = new ArrayList<>();
        colorNames.add("蓝色");
        colorNames.add("红色");
        colorNames.add("橙色");
        colorNames.add("绿色");
        colorNames.add("紫色");
        colorNames.add("黑色");
        colorNames.add("灰色");
        colorNames.add("粉红色");
        colorNames.add("白色");
        colorNames.add("黄色");
        colorNames.add("棕色");
        colorNames.add("青色");
        colorNames.add("褐色");

        colorPickerView = new OptionsPickerView.Builder(RegistAuditActivity.this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                carColor.setText(colorNames.get(options1));
            }
        })
                .setSubmitText("确认")
                .setCancelText("取消")
                .setTitleText("车体颜色")
                .setCancelColor(0xFFFF6D00)
                .setSubmitColor(0xFFFF6D00)
                .build();
        colorPickerView.setPicker(colorNames);

    }

    @Override
    protected void processLogic() {

    }

    /**
     * Handles every clickable view of the form. Picker views only open a dialog, while wangyue and
     * sijia change car_origin immediately.
     */
    @OnClick({R.id.back, R.id.next, R.id.city, R.id.car_are, R.id.car_from, R.id.car_color, R.id.car_model, R.id.wangyue, R.id.sijia, R.id.car_company})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                // AppManager.finishActivity is used to close the screen instead of calling finish
                // directly.
                AppManager.getAppManager().finishActivity();

                break;
            case R.id.car_are:
                optionsPickerView.show();
                break;
            case R.id.car_from:
                fromPickerView.show();
                break;
            case R.id.car_color:
                colorPickerView.show();

                break;
            case R.id.car_model:
                // Opens AllCarActivity. A car model can come back through the broadcast handled by
                // broadcastReceiver.
                startActivity(new Intent(RegistAuditActivity.this, AllCarActivity.class));
                break;
            // Switching radios changes only visibility and car_origin. online_car_type keeps its
            // previous value and is still sent by Next after choosing sijia.
            case R.id.wangyue:
                llWangyue.setVisibility(View.VISIBLE);
                llZulin.setVisibility(View.VISIBLE);
                car_origin = "1";
                break;
            case R.id.sijia:
                llWangyue.setVisibility(View.GONE);
                llZulin.setVisibility(View.GONE);
                car_origin = "2";
                break;
            case R.id.city:
                // Nothing happens while list is empty, either before the background load finishes
                // or when it produced no provinces.
                if (!list.isEmpty()) {
                    if (city.getText().toString().equals("")) {
                        // An empty city text gives the wheel three "" presets.
                        prvcitypopwindow = new ThreeWheelPopwindow(RegistAuditActivity.this, list, "", "", "");
                    } else {
                        // The text must be "province-city-district" with three parts, as written
                        // when the form is loaded and by the wheel listener below. The limit -1
                        // keeps empty trailing parts, e.g. "广东省--" gives three.
                        String[] p = city.getText().toString().split("-", -1);
                        prvcitypopwindow = new ThreeWheelPopwindow(RegistAuditActivity.this, list, p[0], p[1], p[2]);
                    }
                    prvcitypopwindow.setAnimationStyle(R.style.PopupWindow);
                    prvcitypopwindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                    // i, j and k index province, city and district in the nested lists. For
                    // example, (0,1,2) takes list.get(0), its city 1 and that city's district 2,
                    // producing both the "province-city-district" text and the three ids.
                    prvcitypopwindow.setAddressListener(new ThreeWheelPopwindow.OnAddressCListener() {
                        @Override
                        public void onClick(int i, int j, int k) {
                            address = list.get(i).getRegion_name() + "-" + list.get(i).getCity().get(j).getRegion_name() + "-" + list.get(i).getCity().get(j).getArea().get(k).getRegion_name();
                            city.setText(address);
                            prv_id = list.get(i).getRegion_id();
                            city_id = list.get(i).getCity().get(j).getRegion_id();
                            area_id = list.get(i).getCity().get(j).getArea().get(k).getRegion_id();
                        }
                    });

                }


                break;
            case R.id.next:
                // The plate is rebuilt from the two fields, e.g. "粤" and "B12345" give "粤B12345".
                nickname = carAre.getText().toString().trim() + carNumber.getText().toString().trim();
                // The button is disabled before the request is sent and enabled again only in
                // Next's onFinished, so one submission runs at a time.
                next.setEnabled(false);
                Next();
                break;
        }
    }

    /**
     * 下一步
     */
    private void Next() {
        // The form state is sent as it stands; the shown code checks no field before posting.
        pddialog.show();

        RequestParams params = ConstantUtil.getMyproveNextParams(PreUtil.getString(RegistAuditActivity.this, Constant.TOKEN, ""), name.getText().toString().trim(), IdCard.getText().toString().trim(),
                prv_id, city_id, area_id, carCompany.getText().toString().trim(), nickname, car_type, car_origin, carColor.getText().toString().trim(), online_car_type);
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogTools.e("完善信息下一步数据", jsonObject.toString());
                if (jsonObject.optString("status").equals("0")) {
                    ActivityUtil.showToast(RegistAuditActivity.this, jsonObject.optString("msg"));

                } else if (jsonObject.optString("status").equals("1")) {
                    // If this screen was opened with a "title" extra, CarPhotoActivity gets only
                    // "result". Otherwise it also gets title "修改". Either way, "result" holds the
                    // server's data object as JSON text.
                    if (getIntent().getStringExtra("title") != null) {
                        startActivity(new Intent(RegistAuditActivity.this, CarPhotoActivity.class).putExtra("result", jsonObject.optJSONObject("data").toString()));

                    } else {
                        startActivity(new Intent(RegistAuditActivity.this, CarPhotoActivity.class).putExtra("title", "修改").putExtra("result", jsonObject.optJSONObject("data").toString()));
                    }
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
                LogTools.e("访问数据：", params.toString());
                // Runs after success, error or cancel, so the dialog is always closed and the
                // button always enabled again.
                pddialog.dismiss();
                next.setEnabled(true);
            }
        });
    }
}
