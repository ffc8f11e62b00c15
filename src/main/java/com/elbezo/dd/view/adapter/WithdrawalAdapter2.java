/*
 * Binds withdrawal audit records to list rows, each showing a fixed label, the amount prefixed
 * with ¥ and given two decimals, and the audit time. getView reuses rows through a ViewHolder,
 * while formatAmount and setAuditTime shape the two values.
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
import com.elbezo.dd.http.protocols.ProtocolWithdrawalResultMsg.TakeCashAudit;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 提款记录item适配器
 */
public class WithdrawalAdapter2 extends BaseAdapter{
    private List<TakeCashAudit> takeCashAudits = new ArrayList<TakeCashAudit>();
    private Context context;
    /** 构造函数，传递两个参数 **/
    public WithdrawalAdapter2(Context context, List<TakeCashAudit> userList) {
        this.context = context;
        // Keeps the caller's list itself, so changes made to it appear after notifyDataSetChanged.
        this.takeCashAudits = userList;
    }

    public int getCount() {
        return this.takeCashAudits.size();
    }

    public Object getItem(int position) {
        return this.takeCashAudits.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.withdrawal_list_item, null);
            viewHolder = new ViewHolder();
            /** 得到某控件 **/
            viewHolder.amount = (TextView) convertView.findViewById(R.id.widthdrawal_money_num);
            viewHolder.auditTime = (TextView) convertView.findViewById(R.id.widthdrawal_time);
            viewHolder.auditTimeTitle = (TextView) convertView.findViewById(R.id.withdrawal_title_time);
            convertView.setTag(viewHolder); // 给View设置一个Tag，便于复用
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //显示数据
        try{
            viewHolder.auditTimeTitle.setText("审核时间");
            viewHolder.amount.setText("¥"+formatAmount(Double.parseDouble(takeCashAudits.get(position).getAmount())));
            setAuditTime(viewHolder.auditTime, takeCashAudits.get(position).getAuditTime());
        }catch (Exception e){
            e.printStackTrace();
        }
        return convertView;
    }
    /**
     * 格式化金额显示的内容
     * @return 保留两位小数的金额
     */
    public String formatAmount(double amount) {
        // The pattern always prints two decimals and at least one integer digit, with no grouping:
        // 1234.5 gives 1234.50 and 0.5 gives 0.50.
        DecimalFormat  df   = new DecimalFormat("##0.00");
        return  df.format(amount);
    }

    /**
     * 设置审核时间显示格式
     * @param textView 显示审核时间
     * @param time 审核时间
     */
    private void setAuditTime(TextView textView, String time) {
        try {
            // Audit times from today are shown by DateUtils.formatTime and older ones by
            // formatDateOnly; a failure in either is printed and leaves the text unchanged.
            if (TimeUtils.isToday(time)) {
                textView.setText(DateUtils.formatTime(time));
            } else {
                textView.setText(DateUtils.formatDateOnly(time));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /** 存放控件 **/
    private final class ViewHolder {
        /** 存放控件 */
        private TextView amount;
        private TextView auditTime,auditTimeTitle;
    }
}
