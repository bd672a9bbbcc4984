/*
 * Lays out a list of City items as text tiles and hands tile clicks to the caller. A selected
 * city, according to isChoose, is drawn as white text on a green frame, and any other city as dark
 * text on a gray frame. Each tile carries its row index as its tag and reports clicks through the
 * Callback given to the constructor. The caller reads the index from the tag to find the City.
 * Replacing the list through setUserList redraws the tiles at once.
 */
package elmevan.wjw.theboat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.entity.City;

/**
 * 城市选择
 *
 */

public class CityAdapter extends android.widget.BaseAdapter implements View.OnClickListener {
    private Context context;

    public List<City> getUserList() {
        return userList;
    }

    public void setUserList(List<City> userList) {
        this.userList = userList;
        notifyDataSetChanged();
    }

    private List<City> userList = new ArrayList<>();

    private Callback mCallback;
    private UserHolder userHolder;

    /**
     * The callback receives every tile click, so it must not be null once tiles can be tapped.
     */
    public CityAdapter(Context context, Callback callback) {
        this.context = context;
        mCallback = callback;
    }

    @Override
    public void onClick(View v) {
        mCallback.click(v);
    }

    public interface Callback {
        void click(View view);
    }

    @Override
    public int getCount() {
        // Both branches give the list size, so an empty list shows no tiles.
        return userList.isEmpty() ? 0 : userList.size();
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
     * Reuses the holder kept in the row's tag when a row view is recycled. The userHolder field
     * only carries the holder within one call.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            userHolder = new UserHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.more_item, parent, false);
            userHolder.tv = (TextView) convertView.findViewById(R.id.title);

            convertView.setTag(userHolder);
        } else {
            userHolder = (UserHolder) convertView.getTag();
        }
        userHolder.tv.setText(userList.get(position).getCity_name());
        // Both branches set the color and the background, so a recycled tile never keeps the look
        // of the city it showed before.
        if (userList.get(position).isChoose()) {
            userHolder.tv.setTextColor(context.getResources().getColor(R.color.white));
            userHolder.tv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.green_frame_button1));
        } else {
            userHolder.tv.setTextColor(context.getResources().getColor(R.color.black_333));
            userHolder.tv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gray_frame_button1));
        }
        userHolder.tv.setOnClickListener(this);
        // The position is the row index as an Integer, which the callback reads back from the
        // clicked view to know which City was tapped.
        userHolder.tv.setTag(position);

        return convertView;
    }

    class UserHolder {
        TextView tv;
    }
}
