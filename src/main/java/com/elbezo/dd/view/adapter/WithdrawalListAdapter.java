/*
 * Lists withdrawal audit records. Each row shows a fixed title, the amount with a currency sign
 * and two decimals, and the audit time. The time appears as a time only when TimeUtils.isToday
 * accepts it, and as a date only otherwise. Rows reuse child views cached in a holder stored as
 * the view tag.
 */
package com.elbezo.dd.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elbezo.dd.R;
import com.elbezo.dd.common.DateUtils;
import com.elbezo.dd.helper.TimeUtils;
import com.elbezo.dd.http.protocols.ProtocolWithdrawalResultMsg;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class WithdrawalListAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * Replaced by the constructor argument, so the adapter shows the caller's list.
	 */
	private List<ProtocolWithdrawalResultMsg.TakeCashAudit> withdrawalList = new ArrayList<ProtocolWithdrawalResultMsg.TakeCashAudit>();

	public WithdrawalListAdapter(Context context,List<ProtocolWithdrawalResultMsg.TakeCashAudit> userList) {
		this.context = context;
		this.withdrawalList = userList;
	}

	@Override
	public int getCount() {
		return withdrawalList.size();
	}

	@Override
	public Object getItem(int position) {
		return withdrawalList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WithdrawalViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.withdrawal_list_item, null);
			viewHolder = new WithdrawalViewHolder();
			viewHolder.moneyView = (TextView) convertView.findViewById(R.id.widthdrawal_money_num);
			viewHolder.timeView = (TextView) convertView.findViewById(R.id.widthdrawal_time);
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.withdrawal_title_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (WithdrawalViewHolder) convertView.getTag();
		}
		// A null or non-numeric amount makes parseDouble throw. The catch prints the error and
		// skips the time, so a recycled row keeps its old time.
		try {
			viewHolder.titleView.setText("提现失败");
			viewHolder.moneyView.setText("¥"+formatMoney(Double.parseDouble(withdrawalList.get(position).getAmount())));
			setAuditTime(viewHolder.timeView,withdrawalList.get(position).getAuditTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	//格式化金额
	public String formatMoney(double money){
		// "##0.00" always gives at least one integer digit and exactly two decimals, with no
		// grouping: 5 gives "5.00" and 1234.5 gives "1234.50". Rounding is half-even, so 0.125
		// gives "0.12".
		DecimalFormat df = new DecimalFormat("##0.00");
		return df.format(money);
	}
	//设置提现失败审批状态结束时间
	private void setAuditTime(TextView view,String auditTime){
		// Exceptions from the time helpers are caught here, so the amount already set stays shown.
		try{
			if(TimeUtils.isToday(auditTime)){
				view.setText(DateUtils.formatTime(auditTime));
			}else{
				view.setText(DateUtils.formatDateOnly(auditTime));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Caches one row's three text views in the view tag.
	 */
	private final class WithdrawalViewHolder {
		private TextView moneyView;
		private TextView timeView;
		private TextView titleView;
	}


}
