/*
 * Handles the WeChat callback activity: on creation and on each new intent it runs the parent's
 * handling, lets GShareInterface process the call, then closes itself.
 */
package com.nornetia.DEVINE.guopan.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.ralbelio.gshare.GShareInterface;
import com.ghome.sdk.common.GHomeWXEntryActivity;

public class WXEntryActivity extends GHomeWXEntryActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		GShareInterface.onCreateWXEntryActivity(this);
		
		// Finishing right after the hand-off keeps this activity from staying on screen or in the
		// back stack.
		finish();
    }
    
    @Override
    protected final void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	
    	GShareInterface.onNewIntentWXEntryActivity(this);
    	
    	finish();
    }
}
