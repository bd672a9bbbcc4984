/*
 * Shows picked image files in a grid, followed by an "add" tile while fewer than Constant.max
 * images are picked. Image cells load their file path through Glide and have a delete button.
 * Pressing it removes the same index from Constant.SelectBitmap, refreshes the grid and notifies
 * FeedBackActivity. The adapter's own list is not changed by a delete, so it must hold the same
 * paths in the same order as Constant.SelectBitmap.
 */
package elmevan.wjw.theboat.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import elmevan.wjw.theboat.Constant;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.activity.FeedBackActivity;

public class PictureAdapter extends android.widget.BaseAdapter {
    private Context context;

    public List<String> getUserList() {
        return userList;
    }

    /**
     * Does not refresh the grid, so the caller must call notifyDataSetChanged after replacing the
     * list.
     */
    public void setUserList(List<String> userList) {
        this.userList = userList;
    }

    private List<String> userList = new ArrayList<>();
    private PictureHolder userHolder;
    private String title = "";

    public PictureAdapter(Context context, String title) {
        this.context = context;
        this.title = title;
    }

    @Override
    public int getCount() {
        // Adds one cell for the add tile until the list holds exactly Constant.max paths. For
        // example, two paths below the limit give three cells, the last being the add tile.
        return userList.size() == Constant.max ? Constant.max : userList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return userList.size() == 0 ? null : userList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            userHolder = new PictureHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_result, parent, false);
            userHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
            userHolder.delete = (ImageView) convertView.findViewById(R.id.delete);
            convertView.setTag(userHolder);
        } else {
            userHolder = (PictureHolder) convertView.getTag();
        }

        // The cell just past the last path is the add tile. Its delete button is hidden, and it
        // gets the photo_03 image only when the title is "意见反馈".
        if (position == userList.size()) {
            userHolder.delete.setVisibility(View.GONE);
            switch (title) {
                case "意见反馈":
                    Glide.with(context).load(R.mipmap.photo_03).into(userHolder.imageView);
                    break;
            }

        } else {
            userHolder.delete.setVisibility(View.VISIBLE);
            Glide.with(context).load("file:///" + userList.get(position)).into(userHolder.imageView);
            userHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("ssssss", position + "");
                    // Removes by the position captured when the cell was bound. Refreshing right
                    // after rebinds every cell, so the remaining cells get their new indexes.
                    Constant.SelectBitmap.remove(position);
                    notifyDataSetChanged();
                    FeedBackActivity.delete();
                }
            });
        }

        return convertView;
    }

    class PictureHolder {
        ImageView imageView, delete;
    }
}
