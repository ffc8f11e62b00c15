/*
 * Turns a list of ProtocolAddress regions into list rows that show only each region's name.
 */
package com.elbezo.dd.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elbezo.dd.R;
import com.elbezo.dd.http.protocols.ProtocolAddress;

import java.util.List;

/**
 * Rows of one level of the region picker (provinces, cities or districts), showing the names.
 */
public class AddressAdapter2 extends BaseAdapter {

	private Context context;
	private List<ProtocolAddress> regions;

	public AddressAdapter2(Context context, List<ProtocolAddress> regions) {
		this.context = context;
		// The picker refills this same list for each level and then notifies.
		this.regions = regions;
	}

	@Override
	public int getCount() {
		return regions.size();
	}

	@Override
	public Object getItem(int position) {
		return regions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, not region ids; they change whenever the list is refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RegionViewHolder viewHolder;
		// A new row is inflated and its name view cached in the tag once; recycled rows reuse that
		// holder and skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.area_list_item, null);
			viewHolder = new RegionViewHolder();
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (RegionViewHolder) convertView.getTag();
		}
		// Set on every bind, since a recycled row still shows the name of the region it last held.
		viewHolder.nameText.setText(regions.get(position).getName());
		return convertView;
	}

	private final class RegionViewHolder {
		private TextView nameText;
	}
}
