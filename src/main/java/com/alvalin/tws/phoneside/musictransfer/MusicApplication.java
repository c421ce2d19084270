/*
 * Application startup: it publishes the context, initializes the image loader and task manager,
 * creates the shared Volley request queue, and registers message handlers for the plugin's
 * incoming commands.
 */
package com.alvalin.tws.phoneside.musictransfer;

import android.app.Application;
import android.util.SparseArray;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.alvalin.tws.phoneside.musictransfer.comunication.MusicMsgReceiver;
import com.alvalin.tws.phoneside.musictransfer.task.MusicTaskManager;
import com.alvalin.tws.phoneside.musictransfer.util.AppContextHolder;
import com.alvalin.tws.phoneside.musictransfer.views.ImageLoaderCreator;
import com.tencent.tws.framework.common.MsgDispatcher;
import com.tencent.tws.framework.proxy.PluginCommandHandler;

import tws.component.log.TwsLog;

public class MusicApplication extends Application {
	/**
	 * Assigned in onCreate, so it is null until the Application has been created.
	 */
	public static RequestQueue requestQueue;

	
	@Override
	public void onCreate() {
		super.onCreate();
		TwsLog.d("MusicApplication", "onCreate");
		// Set before the other initializers run, so any of them that read the holder see this
		// Application.
		AppContextHolder.context = this;
		ImageLoaderCreator.getInstance().init(this);
		MusicTaskManager.getInstance().initTasks(this);
		requestQueue = Volley.newRequestQueue(this);
		// Six command codes are registered, each with its own PluginCommandHandler naming
		// MusicMsgReceiver by class name. The map is then appended to the dispatcher's plugin
		// receive table.
		SparseArray recvCmds = new SparseArray();
		recvCmds.put(232, new PluginCommandHandler(this,MusicMsgReceiver.class.getName()));
		recvCmds.put(230, new PluginCommandHandler(this,MusicMsgReceiver.class.getName()));
		recvCmds.put(231, new PluginCommandHandler(this,MusicMsgReceiver.class.getName()));
		recvCmds.put(229, new PluginCommandHandler(this,MusicMsgReceiver.class.getName()));
		recvCmds.put(233, new PluginCommandHandler(this,MusicMsgReceiver.class.getName()));
		recvCmds.put(234, new PluginCommandHandler(this,MusicMsgReceiver.class.getName()));
		MsgDispatcher.getInstance().appendPluginRecvMsg(recvCmds);
	}

	
}
