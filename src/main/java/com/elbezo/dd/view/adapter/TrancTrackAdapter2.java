/*
 * Shows a list of Coupon items as rows, each with the item's code, a fixed reward label and the
 * item's amount after a currency sign. getView reuses recycled rows through TrancViewHolder and
 * rewrites all three text views on each bind.
 */
package com.elbezo.dd.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.Volley;
import com.elbezo.dd.R;
import com.elbezo.dd.http.protocols.Protocoltranc_track.Coupon;

import java.util.List;

public class TrancTrackAdapter2 extends BaseAdapter{
	private RequestQueue requestQueue;

    private Context context;
    
    /**
     * The caller's list itself; getCount reads its size, so it must not be null.
     */
    private List<Coupon> trancList;

	public TrancTrackAdapter2(Context context,List<Coupon> couponList) {
        this.context = context;
        this.trancList = couponList;
        this.requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
    }

	@Override
	public int getCount() {
		return trancList.size();
	}

	@Override
	public Object getItem(int position) {

		return trancList.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Ids are plain positions.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TrancViewHolder vh=null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.tranc_item, null);
			vh=new TrancViewHolder();
			vh.trancNum=(TextView)convertView.findViewById(R.id.tranc_num);
			vh.reward=(TextView)convertView.findViewById(R.id.reward);
			vh.rewardMoney=(TextView)convertView.findViewById(R.id.reward_money);
			convertView.setTag(vh);
		} else vh = (TrancViewHolder) convertView.getTag();
		
		// If reading the item throws, the row keeps the text it held before and is still returned.
		try{
			vh.reward.setText("预计奖励");
			vh.trancNum.setText(trancList.get(position).getCode());
			// The amount is joined to the sign as text, so it shows exactly as getAmount returns
			// it, with no number formatting.
			vh.rewardMoney.setText("¥"+trancList.get(position).getAmount());
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return convertView;
	}
	
	private final class TrancViewHolder{
		private TextView trancNum,reward,rewardMoney;
    }

}
