package com.solnovik.confpal.c;

import com.solnovik.confpal.c.util.ConfigReader;

/**
 * app-wide configuration constants, partly read from the config file
 *
 */
public class ConfForApp {
	/**
	 * Each of these is read once, when the class is first initialized; a later change to the
	 * config file is not seen by this process.
	 */
	public static final String APP_CONF_NAME = ConfigReader.getConfigString("config.APP_CONF_NAME");
	public static final String APP_KEYNAME = ConfigReader.getConfigString("config.APP_KEYNAME");
	public static final String packageName = ConfigReader.getConfigString("config.packageName");
	public static final String svnVersion = ConfigReader.getConfigString("config.svnVersion");//subversion version number
	public static final boolean hideExhibitsTab = ConfigReader.getConfigBoolean("config.hideExhibitsTab");
	public static final boolean hideAttendeeTab = ConfigReader.getConfigBoolean("config.hideAttendeeTab");
	public static final boolean hideMyTab = ConfigReader.getConfigBoolean("config.hideMyTab");
	public static final boolean isGenericApp = ConfigReader.getConfigBoolean("config.genericApp");
	
	public static final String protocalVersion = "7";//version number for protocal
	/**
	 * Literal constants like these are inlined into calling classes at compile time, so changing
	 * one means recompiling its users.
	 */
	public static final boolean isDevMode = false;//if this is dev mode
	public static final boolean isLogDebug = false; //whether to display log.d()
	public static final boolean isLogVerbose = false;//whether to display log.v()
	public static final String urlName = "com.solnovik.agendapop";
	public static final String INIT_SERVER_ROOT = "https://www.confpal.com";
	
	public static final int containerAppId = ConfigReader.getConfigInt("config.containerAppId");
}
