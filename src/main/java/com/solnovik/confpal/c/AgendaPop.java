package com.solnovik.confpal.c;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps its context for the code that runs outside any activity (web service
 * beans, the push service, static helpers).
 */
public class AgendaPop extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		AgendaPop.context = getApplicationContext();
	}

	public static Context getAppContext() {
		return AgendaPop.context;
	}
}
