/*
 * Holds the row texts and a DataSetObservable that WheelView registers with. setItems notifies it
 * synchronously, so a wheel re-clamps its selection before the caller's next statement runs.
 */
package elmevan.wjw.theboat.wheel.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * WheelViewAdapter over a list of strings, one centred TextView per item.
 */
public class ListWheelAdapter implements WheelViewAdapter {
    private final Context context;
    private List<String> items;
    private final DataSetObservable observable = new DataSetObservable();

    public ListWheelAdapter(Context context, List<String> items) {
        this.context = context;
        // A null list becomes an empty one, so getItemsCount returns 0 rather than failing before
        // the first setItems.
        this.items = items == null ? new ArrayList<String>() : items;
    }

    /**
     * Replaces the items and tells the wheels showing them.
     */
    public void setItems(List<String> items) {
        // The list is kept by reference, not copied.
        this.items = items;
        observable.notifyChanged();
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // A TextView handed back by the wheel is rebound instead of created again, so each drawn
        // row keeps one view across redraws.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : newTextView();
        textView.setText(items.get(index));
        return textView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView textView = convertView instanceof TextView ? (TextView) convertView : newTextView();
        // Blank text keeps a reused view from showing its old item.
        textView.setText("");
        return textView;
    }

    private TextView newTextView() {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        // A plain number passed to setTextSize is in sp.
        textView.setTextSize(16);
        textView.setTextColor(0xFF333333);
        // Not setSingleLine: that scrolls centred text sideways until the view is attached.
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
