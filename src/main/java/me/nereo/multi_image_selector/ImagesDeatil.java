/*
 * Shows a swipeable gallery of local image files whose paths arrive in the launching intent's
 * "path" string list. onCreate wires a ViewPager to the inner adapter, which builds a zoomable
 * PhotoView per page and loads the file into it with Glide. The activity itself listens for page
 * changes to update the "n/total" counter and to keep the current path in img_url. Tapping the
 * back icon finishes the activity.
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class ImagesDeatil extends Activity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private ArrayList<String> path;
    private TextView count;
    private ImageView back;
    private String img_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_deatil);
        // The intent must carry a non-empty list, because the code below reads its size and its
        // first element.
        path = getIntent().getStringArrayListExtra("path");

        viewPager = (ViewPager) findViewById(R.id.image_viewpage);
        back = (ImageView) findViewById(R.id.back);
        count = (TextView) findViewById(R.id.count);
        BannerAdapter adapter = new BannerAdapter(this);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(0);
        // The counter is 1-based, so the first page of five paths shows 1/5.
        count.setText("1/" + path.size());
        img_url = path.get(0);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // position is 0-based, so selecting index 2 of 5 pages shows 3/5.
        count.setText((position + 1) + "/" + path.size());
        img_url = path.get(position);
        Log.e("position", position + "");
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    class BannerAdapter extends PagerAdapter{

        private Context context;

        public BannerAdapter(Context ctx){
            this.context = ctx;
        }

        @Override
        public int getCount() {
            return path.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the PhotoView itself as the page key, so an identity check
            // is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final PhotoView vi=new PhotoView(context);
            // Loads from the local file path. default_error shows while loading and on failure,
            // and a half-size thumbnail is requested first.
            Glide.with(context).load(new File(path.get(position))).centerCrop().thumbnail(0.5f).placeholder(R.drawable.default_error).error(R.drawable.default_error).dontAnimate().into(vi);
            container.addView(vi);
            return vi;
        }
    }
}
