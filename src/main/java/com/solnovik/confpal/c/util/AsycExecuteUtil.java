/*
 * Runs a background thread that waits 200 ms between rounds, or waits with no limit while paused,
 * and after each wait posts the callback's execute() to a Handler. execute() therefore runs on the
 * Handler's thread, not this one, and doStop ends the loop after one last post.
 */
package com.solnovik.confpal.c.util;

import android.os.Handler;

public class AsycExecuteUtil extends Thread {

	private static final int intervals = 200;
	/**
	 * new Handler() binds to the Looper of the thread that constructs this object, so build it on
	 * the thread that should run execute().
	 */
	private Handler handler = new Handler();
	private AsycExecute execute;
	private boolean running = false;
	private boolean stop = false;
	private boolean pause = false;

	public AsycExecuteUtil(AsycExecute execute) {
		this.execute = execute;
	}

	public void run() {
		running = true;
		do {
			synchronized (this) {
				try {
					if (this.pause) {
						this.wait();
					} else {
						this.wait(intervals);
					}
				} catch (InterruptedException e) {
				}
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					execute.execute();
				}
			});
		} while (!this.stop);
		running = false;
	}

	public void doStop() {
		this.stop = true;
		synchronized (this) {
			this.notifyAll();
		}
	}
	
	public void doResume(){
		this.pause = false;
		synchronized (this) {
			this.notifyAll();
		}
	}
	
	public void doPause(){
		this.pause = true;
	}
	

	/**
	 * 运行状态
	 * 
	 * @return boolean true为正在运行，false为已停止运行
	 */
	public boolean isRunning() {
		return running;
	}

	/**
	 * 每频率(200毫秒) 对内容执行操作。
	 */
	interface AsycExecute {
		void execute();
	}
}
