/*
 * Binds TakeCashAudit records to withdrawal_list_item rows. Each row shows the amount as "¥" plus
 * two decimals and a creation time. getView recycles rows through a ViewHolder kept in the view
 * tag. formatAmount builds the money text, and setTimeText chooses between time of day for today
 * and date only for older entries.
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
import com.elbezo.dd.http.protocols.ProtocolWithdrawalResultMsg.TakeCashAudit;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/***
 * 提现记录Adapter
 */
public class WithdrawalAdapter extends BaseAdapter {
	private List<TakeCashAudit> takeCashList = new ArrayList<TakeCashAudit>();
	private Context context;

	public WithdrawalAdapter(Context context, List<TakeCashAudit> userList) {
		this.context = context;
		this.takeCashList = userList;
	}

	@Override
	public int getCount() {
		return takeCashList.size();
	}

	@Override
	public Object getItem(int position) {
		return takeCashList.get(position);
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
					R.layout.withdrawal_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.amountView = (TextView) convertView
					.findViewById(R.id.widthdrawal_money_num);
			viewHolder.timeView = (TextView) convertView
					.findViewById(R.id.widthdrawal_time);
			viewHolder.titleTimeView = (TextView) convertView
					.findViewById(R.id.withdrawal_title_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		try {
			// For example, amount "20" displays as "¥20.00". A null or non-numeric amount throws
			// before setTimeText runs, so both fields keep the recycled row's text.
			viewHolder.amountView.setText("¥"
					+ formatAmount(Double.parseDouble(takeCashList
							.get(position).getAmount())));
			setTimeText(viewHolder.timeView, takeCashList.get(position)
					.getCreateTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	// 格式化金额
	public String formatAmount(double value) {
		// Fixed two-decimal pattern without grouping. For example, 7 formats as "7.00" and
		// 1234.567 as "1234.57".
		DecimalFormat df = new DecimalFormat("##0.00");
		return df.format(value);
	}

	/**
	 * 设置时间显示文本
	 *
	 * @param textView 显示时间的实现
	 * @param time     时间文本
	 */
	private void setTimeText(TextView textView, String time) {
		// When isToday is true, the text is the time of day from DateUtils.formatTime; otherwise
		// it is DateUtils.formatDateOnly. An exception from any of these calls leaves the previous
		// text in place.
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
		private TextView amountView;// 金额数目
		private TextView timeView;// 提现时间
		private TextView titleTimeView;// 时间title
	}
}
