package com.elbezo.dd.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elbezo.dd.R;

import java.util.List;

/**
 * Bottom popup listing names (courier companies, refund reasons...); tapping a row closes it and
 * reports the row's index; a touch outside closes it. The list is kept by reference: call
 * init() after changing it.
 */
public class CompanyPopupWindow extends PopupWindow {

	private final List<String> mNames;
	private final ArrayAdapter<String> mAdapter;
	private OnItemSelectedListener mListener;

	public CompanyPopupWindow(Context context, List<String> names) {
		super(context);
		this.mNames = names;
		View content = LayoutInflater.from(context).inflate(R.layout.options, null);
		ListView listView = (ListView) content.findViewById(R.id.options_list);

		mAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, mNames);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				if (mListener != null) {
					mListener.onItemSelected(position);
				}
			}
		});

		setContentView(content);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A background is needed for touches outside to dismiss the popup.
		setBackgroundDrawable(new ColorDrawable(0));
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.mListener = listener;
	}

	/** Shows the current contents of the name list. */
	public void init() {
		mAdapter.notifyDataSetChanged();
	}

	public interface OnItemSelectedListener {
		void onItemSelected(int position);
	}
}
