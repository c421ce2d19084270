/*
 * Base activity that registers each instance with ActivityHolder for its whole lifetime and gives
 * subclasses a short toast helper. Subclasses that override onCreate or onDestroy must call super,
 * or the holder gets out of step.
 */
package com.alvalin.tws.phoneside.musictransfer.bohai;

import android.app.TwsActivity;
import android.os.Bundle;

import com.alvalin.tws.phoneside.musictransfer.views.ActivityHolder;
import com.tencent.tws.assistant.widget.Toast;

public class BohaiBaseActivity extends TwsActivity {

	private static final String TAG = BohaiBaseActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pushed on create and popped on destroy, so ActivityHolder holds only live instances.
		ActivityHolder.getInstance().pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		ActivityHolder.getInstance().popActivity(this);
		super.onDestroy();
	}

	protected void showToast(String msg) {
		Toast.makeText(this, msg, 0).show();
	}
}
