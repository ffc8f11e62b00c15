/*
 * Binds a list of CouponPool records to list rows inflated from coupon_list_item, one row per
 * record. The constructor's list is kept by reference, so getCount, getItem and getView all read
 * the caller's current list, and getItemId is simply the position. getView inflates a row and
 * caches its child views in a ViewHolder stored as the view tag only when no recycled view is
 * offered; otherwise it reads the holder back from the tag. The logo and sale-icon images are
 * built from the static imageBaseUrl plus a per-coupon path, and each load goes through a Volley
 * ImageLoader.
 */
package com.elbezo.dd.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.elbezo.dd.R;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.http.protocols.ProtocolCouponPool.CouponPool;
import com.elbezo.dd.view.components.ImageCacheProvider;

import java.util.List;

public class CouponPoolAdapter extends BaseAdapter {
    /**
     * Static, so one value is shared by every CouponPoolAdapter instance. While it is empty,
     * getView passes a null URL to both image views instead of loading anything.
     */
    public static String imageBaseUrl;
    private Context context;
    private List<CouponPool> couponPoolList;
    private RequestQueue requestQueue;

    public CouponPoolAdapter(Context context, List<CouponPool> couponPoolList) {
        this.context = context;
        this.couponPoolList = couponPoolList;
        // One Volley queue shared by all adapters, created from the application context.
        requestQueue = RequestManager.getInstance(context).getRequestQueue();
    }

    @Override
    public int getCount() {
        return couponPoolList.size();
    }

    @Override
    public Object getItem(int position) {
        return couponPoolList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Without a recycled view, the row is inflated with a null parent and its child views are
        // looked up once, so later reuse skips every findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.coupon_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (NetworkImageView) convertView
                    .findViewById(R.id.coupon_imageview);
            viewHolder.titleView = (TextView) convertView
                    .findViewById(R.id.coupon_title);
            viewHolder.typeImageView = (NetworkImageView) convertView
                    .findViewById(R.id.coupon_type);
            viewHolder.describeView = (TextView) convertView
                    .findViewById(R.id.coupon_describe);
            viewHolder.collectionView = (ImageView) convertView
                    .findViewById(R.id.coupon_collection);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Any exception while binding, such as a position outside the list, is printed, and the
        // row is returned still showing whatever it held before.
        try {
            CouponPool couponList = couponPoolList.get(position);
            // A new ImageLoader is built on every call, but it wraps the adapter's request queue
            // and the cache returned by ImageCacheProvider.getImageCache.
            ImageLoader imageLoader = new ImageLoader(requestQueue,
                    ImageCacheProvider.getImageCache());

            // Set data
            // 设置默认头像
            viewHolder.imageView
                    .setDefaultImageResId(R.drawable.coupon_default);
            // NetworkImageView shows the default resource while a load is pending or when the URL
            // is null, and the error resource when the load fails. Passing null in the else
            // branch, rather than skipping the call, cancels any request and image left from the
            // row's previous position.
            viewHolder.imageView.setErrorImageResId(R.drawable.coupon_default);
            // 设置网络图片
            if (StringUtils.isNotEmpty(imageBaseUrl)
                    && StringUtils.isNotEmpty(couponList.getLogoSmall()))
                viewHolder.imageView.setImageUrl(imageBaseUrl
                        + couponList.getLogoSmall(), imageLoader);
            else
                viewHolder.imageView.setImageUrl(null, imageLoader);
            viewHolder.titleView.setText(couponList.getName());
            // The sale icon follows the same rule as the logo: it loads only when both
            // imageBaseUrl and getSaleIcon are non-empty, and is otherwise cleared with a null
            // URL.
            if (StringUtils.isNotEmpty(imageBaseUrl)
                    && StringUtils.isNotEmpty(couponList.getSaleIcon()))
                viewHolder.typeImageView.setImageUrl(
                        imageBaseUrl + couponList.getSaleIcon(), imageLoader);
            else
                viewHolder.typeImageView.setImageUrl(null, imageLoader);
            viewHolder.describeView.setText(couponList.getSaleLable());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * 列表项
     */
    private final class ViewHolder {
        private NetworkImageView imageView;// 图片
        private TextView titleView;// 标题
        private NetworkImageView typeImageView;// 类型
        private TextView describeView;// 描述
        private ImageView collectionView;
    }
}
