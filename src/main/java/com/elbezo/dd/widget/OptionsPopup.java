/*
 * Shows a caller-supplied adapter in a ListView inside a focusable popup that closes on an outside
 * touch. The width is used as given. A height of zero or less means wrap content, and any other
 * value is used as a pixel height.
 */
package com.elbezo.dd.widget;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elbezo.dd.R;

public class OptionsPopup extends PopupWindow {

	private ListView mOptionsList = null;
	public OptionsPopup(Context context, BaseAdapter adapter,int pwidth,int pheight){
		super(context);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View loginwindow = inflater.inflate(R.layout.options, null);
		mOptionsList = (ListView) loginwindow.findViewById(R.id.options_list);
		mOptionsList.setHeaderDividersEnabled(true);
		mOptionsList.setAdapter(adapter);
		int itemCount = adapter.getCount();
		setContentView(loginwindow);
		
		setWidth(pwidth);
		if(pheight <= 0){
			setHeight(ActionBar.LayoutParams.WRAP_CONTENT);
		}else{
			setHeight(pheight);
		}
		
		setFocusable(true);
		setOutsideTouchable(true);
		setAnimationStyle(0);

		// Like the job picker, this sets an empty background so outside touches and the back key
		// can dismiss the popup.
		setBackgroundDrawable(new BitmapDrawable());
	}
	
}
