package com.elbezo.dd.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elbezo.dd.R;
import com.elbezo.dd.http.protocols.ProtocolQuseryAddress.AddrList;

import java.util.List;

/**
 * Rows of the user's delivery addresses: name, phone, address and a mark on the default one.
 */
public class AddressAdapter extends BaseAdapter {

	private Context context;
	private List<AddrList> addresses;
	/**
	 * Row set as default on this screen, or -1 to follow each address's own isDefault flag.
	 */
	private int defaultPosition = -1;

	public AddressAdapter(Context context, List<AddrList> addresses) {
		this.context = context;
		this.addresses = addresses;
	}

	/**
	 * Marks the row at position as the default address and no other row. -1 goes back to the
	 * isDefault flags the server sent.
	 */
	public void setDefault(int position) {
		this.defaultPosition = position;
	}

	@Override
	public int getCount() {
		return addresses.size();
	}

	@Override
	public Object getItem(int position) {
		return addresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AddressViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.address_list_item, null);
			viewHolder = new AddressViewHolder();
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.name);
			viewHolder.phoneText = (TextView) convertView.findViewById(R.id.phone);
			viewHolder.addressText = (TextView) convertView.findViewById(R.id.address);
			viewHolder.defaultMark = (TextView) convertView.findViewById(R.id.default_address);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (AddressViewHolder) convertView.getTag();
		}
		try {
			AddrList address = addresses.get(position);
			viewHolder.nameText.setText(address.getName());
			viewHolder.phoneText.setText(address.getMobile());
			viewHolder.addressText.setText(address.getAddress());
			viewHolder.defaultMark.setVisibility(isDefault(position, address) ? View.VISIBLE : View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private boolean isDefault(int position, AddrList address) {
		if (defaultPosition >= 0) {
			return position == defaultPosition;
		}
		return "1".equals(address.getIsDefault());
	}

	private final class AddressViewHolder {
		private TextView nameText;
		private TextView phoneText;
		private TextView addressText;
		private TextView defaultMark;
	}
}
