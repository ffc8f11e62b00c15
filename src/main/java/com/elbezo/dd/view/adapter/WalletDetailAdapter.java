/*
 * Binds UserAccountDetails records to wallet_detail_item rows. Each row shows a signed and
 * coloured change amount, a message, the usable balance to two decimals, and a time. The time is
 * shown as time of day for today's entries and as a date otherwise. getView uses view-holder
 * recycling, so any field not rewritten for a row keeps the value from that view's previous
 * position. formatAmount and setTimeText are the helpers getView calls for the balance and the
 * time.
 */
package com.elbezo.dd.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elbezo.dd.R;
import com.elbezo.dd.common.DateUtils;
import com.elbezo.dd.helper.TimeUtils;
import com.elbezo.dd.http.protocols.Protocolwallet_detail.UserAccountDetails;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/***
 * 资金明细Adapter
 */
public class WalletDetailAdapter extends BaseAdapter {
	private List<UserAccountDetails> userList = new ArrayList<UserAccountDetails>();
	private Context context;

	public WalletDetailAdapter(Context context,
			List<UserAccountDetails> userList) {
		this.context = context;
		this.userList = userList;
	}

	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public Object getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.wallet_detail_item, null);
			viewHolder = new ViewHolder();
			viewHolder.moneyView = (TextView) convertView
					.findViewById(R.id.wallet_money_num);
			viewHolder.timeView = (TextView) convertView
					.findViewById(R.id.wallet_time);
			viewHolder.numView = (TextView) convertView
					.findViewById(R.id.wallet_num);
			viewHolder.typeView = (TextView) convertView
					.findViewById(R.id.wallet_type);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}	
		try {
			String accountDetail = userList.get(position)
					.getType();
			// Type "2" shows the amount in green with a leading "-", so amount "5" displays as
			// "-5". Type "1" shows it in title_color_right with a "+". For any other type, numView
			// keeps whatever text and colour the recycled row had.
			if ("2".equals(accountDetail)) {
				viewHolder.numView.setTextColor(context.getResources().getColor(
						R.color.green));
				viewHolder.numView.setText("-"
						+ userList.get(position).getAmount());
			} else if ("1".equals(accountDetail)) {
				System.out.println( userList.get(position)
						.getType());
				viewHolder.numView.setTextColor(context.getResources().getColor(
						R.color.title_color_right));
				viewHolder.numView.setText("+"
						+ userList.get(position).getAmount());
			}
			viewHolder.typeView.setText(userList.get(position).getMsg());
			// If getUsableAmount is null or not a number, parseDouble throws, and the catch skips
			// the time update below. The time view then keeps the recycled row's value.
			viewHolder.moneyView.setText(formatAmount(Double
					.parseDouble(userList.get(position).getUsableAmount())));
			setTimeText(viewHolder.timeView, userList.get(position)
					.getCreateTime());
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	// 格式化金额
	public String formatAmount(double value) {
		// "##0.00" always gives exactly two decimals and at least one integer digit, with no
		// grouping. For example, 1234.5 becomes "1234.50", 0.5 becomes "0.50", and 3.456 rounds to
		// "3.46".
		DecimalFormat df = new DecimalFormat("##0.00");
		return df.format(value);
	}

	/**
	 * 设置时间显示文本
	 * 
	 * @param textView
	 *            显示时间的实现
	 * @param time
	 *            时间文本
	 */
	private void setTimeText(TextView textView, String time) {
		// TimeUtils.isToday chooses between time of day and date only. An exception from any of
		// these calls is printed, and the text view is left unchanged.
		try {
			if (TimeUtils.isToday(time)) {
				textView.setText(DateUtils.formatTime(time));
			} else {
				textView.setText(DateUtils.formatDateOnly(time));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private final class ViewHolder {
		private TextView moneyView;// 钱金额数目
		private TextView timeView;// 钱时间
		private TextView numView;// 变更金额
		private TextView typeView;// 消息

	}
}
