// Stand-in for ConvenientBanner 2.0.x (com.bigkoo.convenientbanner, not served by any registry), written from the app's calls.
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/** Makes one page view and fills it with its item. */
public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
