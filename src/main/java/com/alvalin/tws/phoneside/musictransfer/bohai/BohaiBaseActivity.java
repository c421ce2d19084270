package com.alvalin.tws.phoneside.musictransfer.bohai;

import android.app.TwsActivity;
import android.os.Bundle;

public class BohaiBaseActivity extends TwsActivity {

	private static final String TAG = BohaiBaseActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pushed on create and popped on destroy, so ActivityStack holds only live instances.
		ActivityStack.getInstance().pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		ActivityStack.getInstance().popActivity(this);
		super.onDestroy();
	}
}
