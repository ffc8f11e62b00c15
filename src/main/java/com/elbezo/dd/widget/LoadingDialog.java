/*
 * Builds a dialog with a rotating loading icon and an optional message, using the dialog style.
 * Its root background is made nearly opaque, and a touch outside does not cancel it. dismiss
 * catches and prints any exception from the framework's dismiss rather than passing it to the
 * caller.
 */
package com.elbezo.dd.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elbezo.dd.R;
import com.elbezo.dd.common.StringUtils;

public class LoadingDialog extends Dialog{
		private Context mContext;
		private RelativeLayout mRootLayout;
		private ImageView mLoadingIcon;
		private TextView mPercentText;
		boolean mCancelable = true;
		
		public LoadingDialog(final Context context,String content){
			super(context,R.style.dialog);
			this.mContext = context;
			setContentView(R.layout.loading_dialog);
			setCanceledOnTouchOutside(false);
			
			this.mRootLayout = (RelativeLayout) findViewById(R.id.loading_dialog_layout);
			this.mLoadingIcon = (ImageView) findViewById(R.id.loading_dialog_icon);
			this.mPercentText = (TextView) findViewById(R.id.loading_dialog_percentage);
			
			
			// Alpha runs from 0 to 255, so 245 leaves the background slightly see-through.
			this.mRootLayout.getBackground().setAlpha(245);
			
			
			// When StringUtils.isEmpty reports the content as empty, the text view keeps the text
			// the layout gives it.
			if(!StringUtils.isEmpty(content))
				mPercentText.setText(content);
			
			Window dialogWindow = this.getWindow();  
			  
			// The cast requires the context to be an Activity; any other context throws
			// ClassCastException here, after the views are already set up.
			final Activity parent = (Activity)context;  
			WindowManager m = parent.getWindowManager();  
			Display d = m.getDefaultDisplay();
			
			
			Animation operatingAnim = AnimationUtils.loadAnimation(context,R.anim.loading_rotate);  
			mLoadingIcon.setAnimation(operatingAnim); 
		}
		
		@Override
		public void dismiss() {
			try{
				super.dismiss();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
}
