/*
 * Binds Coupon records to tranc_item rows. Each row shows the coupon's code, a fixed reward label
 * from a string resource, and the amount prefixed with "¥". getView uses the usual view-holder
 * recycling: it inflates a row and caches its views in the tag only when no recycled view is
 * given. getRequestQueue builds a Volley queue from the context on its first call and returns that
 * queue afterwards. The other adapters take theirs from RequestManager instead.
 */
package com.elbezo.dd.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.elbezo.dd.R;
import com.elbezo.dd.http.protocols.Protocoltranc_track.Coupon;

import java.util.List;

public class TrancTrackAdapter extends BaseAdapter {

    private List<Coupon> couponList;
    private Context context;
    private RequestQueue requestQueue;


    public TrancTrackAdapter(Context context, List<Coupon> couponList) {
        this.context = context;
        this.couponList = couponList;
    }

    /**
     * Lazy creation: the first call stores a new queue in requestQueue, and later calls return the
     * same object.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    @Override
    public int getCount() {
        return couponList.size();
    }

    @Override
    public Object getItem(int position) {
        return couponList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.tranc_item, null);
            viewHolder = new ViewHolder();
            viewHolder.codeView = (TextView) view.findViewById(R.id.tranc_num);
            viewHolder.rewardView = (TextView) view.findViewById(R.id.reward);
            viewHolder.amountView = (TextView) view.findViewById(R.id.reward_money);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        try {
            // The label is reapplied on every bind, even though it never changes.
            viewHolder.rewardView.setText(R.string.actual_reward);
            viewHolder.codeView.setText(couponList.get(position).getCode());
            // The amount is concatenated as received, with no number formatting. For example,
            // "12.5" displays as "¥12.5". WithdrawalAdapter, by contrast, formats amounts to two
            // decimals.
            viewHolder.amountView.setText("¥" + couponList.get(position).getAmount());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }


    /**
     * 列表项
     */
    private final class ViewHolder {
        private TextView codeView;
        private TextView rewardView;
        private TextView amountView;
    }
}
