/*
 * Shows each search record as a one-line row holding its content text, inflating a row only when
 * none is recycled and keeping the TextView in a holder stored as the view's tag.
 */
package com.elbezo.dd.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elbezo.dd.R;
import com.elbezo.dd.account.SearchRecord;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter {

	private Context context;

	/**
	 * The constructor replaces this empty list with the caller's list, which is read directly
	 * rather than copied.
	 */
	private List<SearchRecord> items = new ArrayList<SearchRecord>();

	public SearchResultAdapter(Context context, List<SearchRecord> records) {
		this.context = context;
		this.items = records;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		SearchViewHolder viewHolder;
		// A recycled row already has its holder in the tag, so lookup runs once per inflated row.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.search_item, null);
			viewHolder = new SearchViewHolder();
			viewHolder.contentText = (TextView) view.findViewById(R.id.content);
			view.setTag(viewHolder);
		} else {
			viewHolder = (SearchViewHolder) view.getTag();
		}
		// Binding has no try block, so an exception from a record here reaches the caller.
		viewHolder.contentText.setText(items.get(position).getContent());

		return view;
	}
	
	private final class SearchViewHolder {
		private TextView contentText;
	}
	
}
