/*
 * Package-private holder that keeps a single banner image view.
 */
package com.evsaria.u.adapter;

import android.widget.ImageView;

class BannerHolder {
    ImageView bannerImgIV;
}
