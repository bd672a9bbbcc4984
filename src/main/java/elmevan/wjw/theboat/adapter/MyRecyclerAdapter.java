/*
 * Binds rows for several item types in a single generic adapter, choosing what to show from the
 * runtime class of each item. The covered types are ranking entries, adverts, pickup points,
 * messages, help titles, money records and monthly totals. Clickable views get this adapter as
 * their listener and their row position as tag, so a click can be traced back to its item. A
 * second onBind overload takes a type string and, for PersonBean items, shows either the series or
 * the model.
 */
package elmevan.wjw.theboat.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import elmevan.wjw.theboat.Constant;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.entity.Advert;
import elmevan.wjw.theboat.entity.Help;
import elmevan.wjw.theboat.entity.Message;
import elmevan.wjw.theboat.entity.Money;
import elmevan.wjw.theboat.entity.Moneys;
import elmevan.wjw.theboat.entity.PersonBean;
import elmevan.wjw.theboat.entity.Ranking;
import elmevan.wjw.theboat.entity.Servers;
import elmevan.wjw.theboat.util.LogTools;
import elmevan.wjw.theboat.view.CustomListView;

public class MyRecyclerAdapter<T> extends BaseAdapter<T> implements View.OnClickListener {
    private String type;
    private List<T> data = new ArrayList<>();
    public MyRecyclerAdapter(Context context, List<T> data, int layoutId) {
        super(context, data, layoutId);
        this.data = data;
    }

    /**
     * The type string is passed to the base class and also kept here, where the second onBind
     * receives it to choose which PersonBean field to show.
     */
    public MyRecyclerAdapter(Context context, List<T> data, int layoutId,String type) {
        super(context, data, layoutId,type);
        this.type=type;
        this.data = data;
    }

    @Override
    public void onBind(BaseHolder holder, T t,final int position) {
        if (t instanceof Ranking) {
            Ranking ranking = (Ranking) t;
            TextView tvName = (TextView) holder.getView(R.id.name);
            TextView rank = (TextView) holder.getView(R.id.rank);
            TextView money = (TextView) holder.getView(R.id.money);
            ImageView imageView=(ImageView)holder.getView(R.id.head_icon);
            ImageView rankimage=(ImageView)holder.getView(R.id.rank_image);
            rank.setText(ranking.getK());
            tvName.setText(ranking.getUsername());
            money.setText("￥"+ranking.getAmount());
            Glide.with(context).load(Constant.IMAG_URL+ranking.getHead_pic()).error(R.mipmap.touxiang).into(imageView);
            // The first three positions get white rank text and a medal image (top1, top2 or
            // top3). Any later row hides the image and uses gray text, so a recycled row never
            // keeps a medal from a top row.
            switch (position){
                case 0:
                    rank.setTextColor(context.getResources().getColor(R.color.white));
                    rankimage.setVisibility(View.VISIBLE);
                    rankimage.setImageResource(R.mipmap.top1);
                    break;
                case 1:
                    rank.setTextColor(context.getResources().getColor(R.color.white));
                    rankimage.setVisibility(View.VISIBLE);
                    rankimage.setImageResource(R.mipmap.top2);
                    break;
                case 2:
                    rank.setTextColor(context.getResources().getColor(R.color.white));
                    rankimage.setVisibility(View.VISIBLE);
                    rankimage.setImageResource(R.mipmap.top3);
                    break;
                default:rank.setTextColor(context.getResources().getColor(R.color.gray_999));
                    rankimage.setVisibility(View.GONE);
                    break;
            }
        } else if (t instanceof Advert) {
            Advert advert = (Advert) t;
            ImageView imageView = (ImageView) holder.getView(R.id.image);
            TextView title = (TextView) holder.getView(R.id.title);
            TextView time = (TextView) holder.getView(R.id.time);
            TextView star = (TextView) holder.getView(R.id.star);
            title.setText(advert.getGoods_name());
            // States of up to three characters are padded with two spaces on each side, so "投放中"
            // becomes "  投放中  ", which widens the badge. Longer states, and a null state, are set
            // as they are.
            if(advert.getState()!=null&&advert.getState().length()<=3){
                star.setText("  "+advert.getState()+"  ");

            }else {
                star.setText(advert.getState());
            }
            time.setText("投放时间："+advert.getOn_time() + "~" + advert.getDown_time());
            Glide.with(context).load(Constant.IMAG_URL + advert.getOriginal_img()).error(R.mipmap.pictures_no).into(imageView);
        } else if (t instanceof Servers) {
            Servers servers = (Servers) t;
            TextView name = (TextView) holder.getView(R.id.name);
            TextView address = (TextView) holder.getView(R.id.address);
            TextView daohang = (TextView) holder.getView(R.id.daohang);
            TextView distance=(TextView)holder.getView(R.id.distance);
            name.setText(servers.getPickup_name());
            address.setText(servers.getPickup_address());
            // Without a distance the label is hidden. Otherwise it shows as, for example, "3.2km".
            // VISIBLE is set again because a recycled row may have been hidden.
            if(servers.getDistance()==null){
                distance.setVisibility(View.GONE);
            }else {
                distance.setVisibility(View.VISIBLE);
                distance.setText(servers.getDistance()+"km");
            }

            CheckBox checkBox = (CheckBox) holder.getView(R.id.checkbox);
            // Only "1" and "0" change the checkbox. Any other value leaves it as the recycled view
            // had it.
            switch (servers.getChoose()) {
                case "1":
                    checkBox.setChecked(true);
                    break;
                case "0":
                    checkBox.setChecked(false);
                    break;
            }

            // The checkbox, the address and the navigation label all share this adapter as
            // listener, so the click handler tells them apart by view and finds the row through
            // the position tag.
            checkBox.setOnClickListener(this);
            checkBox.setTag(position);
            address.setOnClickListener(this);
            address.setTag(position);
            daohang.setOnClickListener(this);
            daohang.setTag(position);

        } else if (t instanceof Message) {
            Message message = (Message) t;
            TextView name = (TextView) holder.getView(R.id.name);
            TextView content = (TextView) holder.getView(R.id.message);
            TextView time = (TextView) holder.getView(R.id.time);
            ImageView imageView = (ImageView) holder.getView(R.id.image);
            ImageView status = (ImageView) holder.getView(R.id.status_msg);
            TextView statusText=(TextView)holder.getView(R.id.status);

            statusText.setOnClickListener(this);
            statusText.setTag(position);
            // Status "0" shows the status_msg marker and dark name text, while "1" hides the
            // marker and grays the name. Any other status leaves both as they were.
            switch (message.getStatus()) {
                case "0":
                    status.setVisibility(View.VISIBLE);
                    name.setTextColor(context.getResources().getColor(R.color.black_333));
                    break;
                case "1":
                    status.setVisibility(View.GONE);
                    name.setTextColor(context.getResources().getColor(R.color.gray_999));
                    break;
            }
            name.setText(message.getCategory());
            content.setText(message.getMessage());
            time.setText(message.getSend_time());
            // Only the category "系统通知" gets the notice icon, notice_03 for status "0" and
            // notice_04 for "1". Every other category uses xinxi_03.
            switch (message.getCategory()){
                case "系统通知":
                    switch (message.getStatus()) {
                        case "0":
                            imageView.setImageResource(R.mipmap.notice_03);
                            break;
                        case "1":
                            imageView.setImageResource(R.mipmap.notice_04);
                            break;
                    }
                    break;
                default:
                    imageView.setImageResource(R.mipmap.xinxi_03);
                    break;
            }

        } else if (t instanceof Help) {
            Help help =(Help)t;
            TextView title=(TextView)holder.getView(R.id.title);
            title.setText(help.getTitle());

        }else if (t instanceof Money) {
            Money moneys = (Money) t;
            TextView money = (TextView) holder.getView(R.id.money);
            TextView name=(TextView)holder.getView(R.id.name);
            TextView time=(TextView)holder.getView(R.id.time);
            TextView count=(TextView)holder.getView(R.id.count);
            money.setText(moneys.getMoney());
            name.setText(moneys.getDesc());
            time.setText(moneys.getChange_time());
            count.setText("余额："+moneys.getBalance());

            // Colors the amount by its sign prefix: "-20.00" turns red, "+20.00" green, and an
            // unsigned amount the default dark color.
            if(moneys.getMoney().startsWith("-")){
                money.setTextColor(context.getResources().getColor(R.color.red));
            }else if(moneys.getMoney().startsWith("+")){
                money.setTextColor(context.getResources().getColor(R.color.green));
            }else {
                money.setTextColor(context.getResources().getColor(R.color.black_333));
            }

        }else if (t instanceof Moneys) {
        Moneys moneys = (Moneys) t;
        TextView name=(TextView)holder.getView(R.id.name);
        TextView money = (TextView) holder.getView(R.id.money);
            // Both sides are cut to the first seven characters in "yyyy-MM" form. A date in the
            // current year and month is labelled "本月收入", and any other date is shown in full.
            // getDate must have at least seven characters.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM");
            String date = df.format(new Date());// new Date()为获取当前系统时间
            String thisMonth=date.substring(0,7);
            String month=moneys.getDate().substring(0,7);

            LogTools.e("xxx",month);
            if(thisMonth.equals(month)){
                name.setText("本月收入");
            }else {
                name.setText(moneys.getDate());
            }

        money.setText("+"+moneys.getAmount());
            CustomListView listView=(CustomListView)holder.getView(R.id.listview);
            // A new inner adapter is built on each bind, empty when the month has no entries.
            MyListviewdapter myListviewdapter=new MyListviewdapter(context);
            listView.setAdapter(myListviewdapter);
            // With a null list the new inner adapter keeps its initial list.
            if(moneys.getLists()!=null){
                myListviewdapter.setUserList(moneys.getLists());
            }
    }
}

    /**
     * The Advert branch shows nothing. For PersonBean, "车系" shows the series and "车型" the model,
     * while any other type leaves the text as it was.
     */
    @Override
    public void onBind(BaseHolder holder, T t, final int position, String type) {
        if (t instanceof Advert) {

        }else if (t instanceof PersonBean){
            PersonBean personBean = (PersonBean) t;
            TextView tv=(TextView)holder.getView(R.id.car_series_name);
            switch (type) {
                case "车系":
                    tv.setText(personBean.getSeries());
                    break;
                case "车型":
                    tv.setText(personBean.getModel());
                    break;
            }
        }
    }

}
