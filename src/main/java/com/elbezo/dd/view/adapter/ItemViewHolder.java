/*
 * Package-private holder that pairs an icon view with a title view for one row.
 */
package com.elbezo.dd.view.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ItemViewHolder {

  ImageView iconView;

  TextView titleView;
}
