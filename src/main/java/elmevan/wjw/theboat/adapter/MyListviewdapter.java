package elmevan.wjw.theboat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.entity.Money;
import elmevan.wjw.theboat.entity.PersonBean;

/**
 * ListView adapter for the brand list (PersonBean, sorted by letter, the first brand of each
 * letter shows the letter as a header inside its row) and for the entries of a month in the
 * income history (Money: date and amount). One row per item, so positions match the data.
 */
public class MyListviewdapter extends android.widget.BaseAdapter {
    private Context context;
    private List<?> userList = new ArrayList<>();

    public MyListviewdapter(Context context) {
        this.context = context;
    }

    public void setUserList(List<?> userList) {
        this.userList = userList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public Object getItem(int position) {
        return userList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * First position whose brand letter is the given section ('A'..'Z' or '#'), or -1.
     */
    public int getPositionForSelection(int section) {
        for (int i = 0; i < userList.size(); i++) {
            Object item = userList.get(i);
            if (item instanceof PersonBean && sectionOf((PersonBean) item) == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The upper-case initial of the brand, '#' when it is not a letter A-Z.
     */
    private static char sectionOf(PersonBean bean) {
        String letter = bean.getLetter();
        if (letter == null || letter.isEmpty()) {
            return '#';
        }
        char c = Character.toUpperCase(letter.charAt(0));
        return c >= 'A' && c <= 'Z' ? c : '#';
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_letter_list, parent, false);
            holder = new ViewHolder();
            holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.money = (TextView) convertView.findViewById(R.id.money);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Object item = userList.get(position);
        if (item instanceof PersonBean) {
            PersonBean bean = (PersonBean) item;
            char section = sectionOf(bean);
            if (position == getPositionForSelection(section)) {
                holder.catalog.setVisibility(View.VISIBLE);
                holder.catalog.setText(String.valueOf(section));
            } else {
                holder.catalog.setVisibility(View.GONE);
            }
            holder.title.setText(bean.getBrand());
            holder.money.setVisibility(View.GONE);
        } else if (item instanceof Money) {
            Money money = (Money) item;
            holder.catalog.setVisibility(View.GONE);
            holder.title.setText(money.getChange_time());
            holder.money.setVisibility(View.VISIBLE);
            holder.money.setText(money.getMoney());
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView catalog, title, money;
    }
}
