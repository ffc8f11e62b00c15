/*
 * Shows one message and lets the user delete it through a server request. The sender's name comes
 * from the "Nickname" intent extra, and the text comes from the application object. A successful
 * delete sets deleted and finishes with RESULT_OK at once. A back press or the back button then
 * returns RESULT_OK only if deleted is true, so the caller can tell whether to refresh.
 */
package com.elbezo.dd.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.analytics.tracking.PageTracker;
import com.elbezo.dd.R;
import com.elbezo.dd.helper.ErrorMessages;
import com.elbezo.dd.http.ProtocolRequest;
import com.elbezo.dd.http.protocols.Protocoldelete;
import com.elbezo.dd.view.components.DDApplication;
import com.elbezo.dd.view.components.ToastUtil;
import com.elbezo.dd.widget.DebouncedClickListener;

import java.util.HashMap;
import java.util.Map;

public class NewsDetailActivity extends BaseActivity {

    private TextView contentText;
    private TextView phoneText;
    private ImageView backButton;
    private ImageView deleteButton;
    private DDApplication app;
    private RequestQueue requestQueue;
    private ProtocolRequest<Protocoldelete> deleteRequest;
    
    String messageId = "";
    String nickname = "";

    /**
     * Set only by a delete reply with result code "1". It decides whether leaving sets RESULT_OK.
     */
    private boolean deleted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.my_news_detail);
    	// The queue and app are set before the extras are read. A missing extras bundle throws
    	// here, is logged, and leaves messageId and nickname at their initial values.
    	try {
    		requestQueue = Volley.newRequestQueue(this);
    		app = (DDApplication) this.getApplication();
    		messageId = getIntent().getExtras().getString("DELETE_ID");
    		nickname = getIntent().getExtras().getString("Nickname");
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
        initNotificationManager();
    }

    private void initNotificationManager() {
        backButton = (ImageView)findViewById(R.id.back);
        deleteButton = (ImageView)findViewById(R.id.delete_detail);
        phoneText = (TextView)findViewById(R.id.newsdetail_phone);
        contentText = (TextView)findViewById(R.id.news_content);
        // app is null only if the try above failed before assigning it; the views then stay empty.
        if (app != null) {
            phoneText.setText(nickname);
            contentText.setText(app.getMessageContent());
        }
        backButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
    }

    
    
    DebouncedClickListener clickListener = new DebouncedClickListener() {
    	@Override
    	public void onDebouncedClick(View v) {
    		switch (v.getId()) {
    		case R.id.back:
    			if (deleted) {
    				finishWithResult();
    			} else {
    				exit();
    			}
                break;
    		case R.id.delete_detail:
    			deleteMessage(app.getUid(), messageId);                                  
                break;
    		}    		
    	}
    };
    
    private void finishWithResult() {
		Intent resultIntent = new Intent();
		setResult(RESULT_OK, resultIntent);
		exit();	
	}
    
    /**
     * Sends userId and messageId to the delete endpoint. A "1" result code finishes the screen
     * with RESULT_OK; a null reply or any other code leaves it open with no message.
     */
    private void deleteMessage(final String userId, String messageId) {
    	Map<String, Object> params = new HashMap<String,Object>();    	
    	params.put("userId", userId);
    	params.put("messageId", messageId);
    	deleteRequest = new ProtocolRequest<Protocoldelete>(NewsDetailActivity.this, "https://c.mall.example/message/deleteMessage.modi", params, Protocoldelete.class,
    			new Response.Listener<Protocoldelete>() {
					@Override
					public void onResponse(Protocoldelete response) {
						if (response != null) {
							if (response.getResultCode().equals("1")) {
								deleted = true;
								// deleted was set true on the line above, so this always takes the
								// first branch.
								if (deleted) {
				    				finishWithResult();
				    			} else {
				    				exit();
				    			}
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						
				        // Only the three known error keys show a toast; the screen stays open
				        // either way.
				        String errormsg=ErrorMessages.getErrorMessage(error,NewsDetailActivity.this);
				        if(errormsg!=null){
				            if(errormsg.equals("generic_error")){
				                ToastUtil.show(NewsDetailActivity.this,R.string.network_error );
				            }
				            if(errormsg.equals("no_internet")){
				                ToastUtil.show(NewsDetailActivity.this,R.string.unnetwork_connection );
				            }
				            if(errormsg.equals("generic_server_down")){
				                ToastUtil.show(NewsDetailActivity.this,R.string.network_slow );
						    }
				          }
					}
				});
    	requestQueue.add(deleteRequest);
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Back finishes the screen here. The method returns false for every key and never calls
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (deleted) {
                finishWithResult();
            } else {
                exit();
            }
        }
        return false;
    }

	@Override
	protected void onDestroy() {
		// requestQueue is null if its creation failed in onCreate, so the queue is stopped only
		// when it exists.
		if (requestQueue != null) {
			requestQueue.stop();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.onPageStart("NewsDetailActivity");
		PageTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.onPageEnd("NewsDetailActivity");
		PageTracker.onPause(this);
	}
    
}
