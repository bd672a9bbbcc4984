// Stand-in for ConvenientBanner 2.0.x (com.bigkoo.convenientbanner, not served by any registry), written from the app's calls.
package com.bigkoo.convenientbanner.holder;

/** Makes a new {@link com.bigkoo.convenientbanner.holder.Holder} for each page; the type must implement Holder. */
public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
