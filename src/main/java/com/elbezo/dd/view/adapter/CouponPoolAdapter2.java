/*
 * Feeds a list of coupon pools to a list view, where each row shows only the pool's small logo,
 * loaded over the network through the shared Volley request queue and image cache. The constructor
 * keeps the caller's list. getView either inflates a new row and caches its logo view in a holder
 * stored as the view's tag, or reuses the holder of a recycled row. The static imageBaseUrl is put
 * in front of every logo path, and while it is empty every row shows the default coupon image.
 */
package com.elbezo.dd.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.elbezo.dd.R;
import com.elbezo.dd.http.RequestManager;
import com.elbezo.dd.common.StringUtils;
import com.elbezo.dd.http.protocols.ProtocolCouponPool;
import com.elbezo.dd.view.components.ImageCacheProvider;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 优惠券适配器
 */
public class CouponPoolAdapter2 extends BaseAdapter {
    private List<ProtocolCouponPool.CouponPool> coupons = new ArrayList<ProtocolCouponPool.CouponPool>();// 优惠券信息

    private Context context;
    // 网络请求队列
    private RequestQueue requestQueue;
    /**
     * Static, so one value serves every instance; it is read on each bind, so a change applies to
     * rows bound after it.
     */
    public static String imageBaseUrl;// 图片地址

    /**
     * 
     * 初始化
     * 
     * @param c
     *            上下文对象
     * @param userList
     *            优惠券列表
     */
    public CouponPoolAdapter2(Context c, List<ProtocolCouponPool.CouponPool> userList) {
        this.context = c; // 上下文环境
        // The caller's list is kept by reference in place of the empty initial list. A null list
        // makes getCount throw, and later edits to the list appear after notifyDataSetChanged.
        this.coupons = userList;
        // All adapter instances share one request queue.
        requestQueue = RequestManager.getInstance(context).getRequestQueue();
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items before it are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CouponViewHolder viewHolder;
        // Only a new row is inflated and searched for its logo view; a recycled row gets its
        // holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.coupon_search_list_item, null);
            LayoutInflater.from(context).inflate(R.layout.shake, null);
            viewHolder = new CouponViewHolder();
            // 卡券logo
            viewHolder.logoView = (NetworkImageView) convertView.findViewById(R.id.share_logo_coupon);
            convertView.setTag(viewHolder); // 设置数据
        } else {
            viewHolder = (CouponViewHolder) convertView.getTag(); // 获得数据
        }
        try {
            ProtocolCouponPool.CouponPool coupon = coupons.get(position);
            // 新建图片加载对象
            ImageLoader imageLoader = new ImageLoader(requestQueue, ImageCacheProvider.getImageCache());
            // 卡券logo
            viewHolder.logoView.setDefaultImageResId(R.drawable.coupon_default);
            viewHolder.logoView.setErrorImageResId(R.drawable.coupon_default);
            // A URL is built only when both parts are non-empty; e.g. base "img/" and logo "a.png"
            // load "img/a.png". Otherwise a null URL makes the NetworkImageView show its default
            // image, which also replaces a logo left on a recycled row.
            if (StringUtils.isNotEmpty(imageBaseUrl) && StringUtils.isNotEmpty(coupon.getLogoSmall())) {
                viewHolder.logoView.setImageUrl(imageBaseUrl + coupon.getLogoSmall(), imageLoader);
            } else {
                viewHolder.logoView.setImageUrl(null, imageLoader);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;

    }

    /**
     * 
     * 卡券
     */
    private final class CouponViewHolder {
        // 卡券logo
        private NetworkImageView logoView;
    }

}
