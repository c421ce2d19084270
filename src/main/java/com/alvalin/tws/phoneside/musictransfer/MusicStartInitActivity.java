/*
 * Opens the music list screen that matches the connected watch model, then finishes itself. It
 * therefore never stays in the back stack, whether or not a target was started.
 */
package com.alvalin.tws.phoneside.musictransfer;

import android.app.TwsActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alvalin.tws.phoneside.musictransfer.bohai.BohaiMusicListActivity;
import com.tencent.tws.devicemanager.devicemodel.DeviceModelHelper;

import tws.component.log.TwsLog;

public class MusicStartInitActivity extends TwsActivity{

	private static final String TAG = MusicStartInitActivity.class.getSimpleName();
	
	/**
	 * Routes by watch model. PACEBOHAI opens the Bohai list with needUpate set. PACE_HENGSHAN and
	 * ALVALIN_HYPE_1 open MusicListActivity.
	 */
	private void startTargetActivity(){
		// The model string decides which screen opens; the log helps trace an unexpected value.
		String model = DeviceModelHelper.getInstance().getDeviceModel(this);
        TwsLog.d(TAG, "initActivty deviceMode "+model);
        
        Intent targetActivityIntent = null;
         if(TextUtils.equals(model, "PACEBOHAI")){
        	 targetActivityIntent = new Intent(MusicStartInitActivity.this, BohaiMusicListActivity.class);
        	targetActivityIntent.putExtra("needUpate", true);
        }else if (TextUtils.equals(model, "PACE_HENGSHAN")
        		|| TextUtils.equals(model, "ALVALIN_HYPE_1")) {
        	 targetActivityIntent = new Intent(MusicStartInitActivity.this, MusicListActivity.class);
        }
        // Any other model, or none known yet, has no screen to open.
        if (targetActivityIntent != null) {
            startActivity(targetActivityIntent);
        }
        // Called on every path, including when no screen is opened.
        finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		startTargetActivity();
	}
}
