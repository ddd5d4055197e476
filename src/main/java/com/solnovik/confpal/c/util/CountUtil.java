/*
 * Process-wide singleton that tracks outstanding loading work. addOne and removeOne count tasks
 * started and finished, and setDoneSending marks the end of sending; loadingFinished is true only
 * when both the state and a zero count hold. Two separate flags record chat sync and manual
 * loading apart from the counter.
 */
package com.solnovik.confpal.c.util;

public class CountUtil {
	private static final int STATE_NO_LOADING = 0;
	private static final int STATE_LOADING_IN_PROGRESS = 1;
	private static final int STATE_DONE_SENDING = 2;
	private static final String LOG_PREFIX_CONFPAL = "CountUtil";
	private static CountUtil mInstance = null;

	private int count = 0;
	private int state = STATE_NO_LOADING;
	private boolean loadingInProgress = false;
	private boolean chatSyncInProgress = false;

	private CountUtil() {
	}

	/**
	 * Return mInstance, if there is no mInstance, new one and return
	 */
	public synchronized static CountUtil getInstance() {
		if (mInstance == null) {
			mInstance = new CountUtil();
		}

		return mInstance;
	}

	public void addOne(String functionName) {
		state = STATE_LOADING_IN_PROGRESS;
		count++;
	}

	public boolean getChatSyncInProgress() {
		return chatSyncInProgress;
	}

	public boolean getLoadingInProgress() {
		// True while the manual flag is set, or after addOne until setDoneSending or a successful
		// reset.
		return loadingInProgress || state == STATE_LOADING_IN_PROGRESS;
	}

	public boolean loadingFinished(String functionName) {
		return state == STATE_DONE_SENDING && count == 0;
	}

	public void removeOne(String functionName) {
		count--;
	}

	/**
	 * Refuses with false while loading is in progress; e.g. addOne, then setDoneSending, then
	 * reset clears the count even if removeOne was never called.
	 */
	public boolean reset(String functionName) {
		if (state == STATE_LOADING_IN_PROGRESS) {
			return false;
		}

		count = 0;
		state = STATE_NO_LOADING;
		return true;
	}

	public void setChatSyncInProgress(boolean chatSyncInProgress) {
		this.chatSyncInProgress = chatSyncInProgress;
	}

	public void setDoneSending(String functionName) {
		state = STATE_DONE_SENDING;
	}

	public void setLoadingInProgress(boolean loadingInProgress) {
		this.loadingInProgress = loadingInProgress;
	}

}
