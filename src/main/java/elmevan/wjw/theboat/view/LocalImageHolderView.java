package elmevan.wjw.theboat.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;

import elmevan.wjw.theboat.Constant;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.entity.Banner;

/**
 * One page of the advert-detail banner: an ImageView loading Constant.IMAG_URL + image.
 */
public class LocalImageHolderView implements Holder<Banner> {
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, Banner data) {
        Glide.with(context).load(Constant.IMAG_URL + data.getImage()).error(R.mipmap.pictures_no).into(imageView);
    }
}
