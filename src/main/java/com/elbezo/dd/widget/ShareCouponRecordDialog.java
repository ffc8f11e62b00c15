/*
 * Shows a dialog of coupon share records through a caller-supplied adapter, or an empty-state hint
 * when the user list has no entries. The window is sized from the activity's default display, and
 * it closes through the close icon or an outside touch.
 */
package com.elbezo.dd.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elbezo.dd.R;
import com.elbezo.dd.http.protocols.ProtocolShareCouponDetails;

import java.util.List;

public class ShareCouponRecordDialog extends Dialog{

	private Context mContext;
	private ListView mRecordList;
	private ImageView mCloseButton;
	private LinearLayout mEmptyHint;
	private List<ProtocolShareCouponDetails.User> mUsers;
	
	public ShareCouponRecordDialog(Context context, BaseAdapter baseAdapter,
			List<ProtocolShareCouponDetails.User> listUser) {
		super(context,R.style.dialog);
		this.mContext = context;
		
		mUsers = listUser;
		setContentView(R.layout.share_coupon_receive_record);
		setCanceledOnTouchOutside(true);
		mCloseButton = (ImageView) this.findViewById(R.id.x_cancel);
		mEmptyHint = (LinearLayout) this.findViewById(R.id.record_hint);
		mRecordList = (ListView) this.findViewById(R.id.record_listview);
		
		// The adapter is attached only when there are users, so an empty list shows the hint with
		// a ListView that has no adapter. listUser must not be null.
		if(mUsers.size() <= 0){
			mEmptyHint.setVisibility(View.VISIBLE);
		}else{
			mRecordList.setAdapter(baseAdapter);
		}
		
		Window dialogWindow = this.getWindow();
		
		// The context must be an Activity, or the cast throws ClassCastException.
		final Activity parent = (Activity)context;  
		WindowManager m = parent.getWindowManager();  
		Display d = m.getDefaultDisplay();
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes();
		// Example: on a 1920 by 1080 display the window is 1920 / 1.8 = 1066 px tall and 1080 *
		// 0.85 = 918 px wide.
		p.height = (int) (d.getHeight() / 1.8 );
		p.width = (int) (d.getWidth() * 0.85);
		dialogWindow.setAttributes(p);  
		
		mCloseButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An exception from dismiss is printed and not thrown out of the click handler.
				try{
					dismiss();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		
	}

}
