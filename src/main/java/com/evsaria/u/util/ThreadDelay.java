/*
 * Runs a callback after a delay: starting the thread posts one empty message to the Handler, which
 * calls DelayListener.onDelayFinish when the message is delivered delayMillis later.
 */
package com.evsaria.u.util;

import android.os.Handler;
import android.os.Message;

public class ThreadDelay extends Thread {
	/**
	 * Created during construction with the no-argument Handler, so it binds to the constructing
	 * thread's Looper and the callback runs on that thread, not on this Thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			delayListener.onDelayFinish();
		}
	};

	private DelayListener delayListener;

	/**
	 * Stays 0 with the one-argument constructor, so the message is delivered on the next loop
	 * pass.
	 */
	private long delayMillis = 0;

	/**
	 * 设置一个子线程Thread，延迟一段时间后执行
	 * 
	 * @param delayMillis
	 *            延迟时间
	 * @param delayListener
	 *            执行方法
	 */
	public ThreadDelay(long delayMillis, DelayListener delayListener) {
		this.delayMillis = delayMillis;
		this.delayListener = delayListener;
	}

	/**
	 * 不延迟，直接执行
	 * 
	 * @param delayListener
	 */
	public ThreadDelay(DelayListener delayListener) {
		this.delayListener = delayListener;
	}

	@Override
	public void run() {
		handler.sendEmptyMessageDelayed(0, delayMillis);
	}

	/**
	 * 实现该接口的方法
	 * 
	 */
	public interface DelayListener {
		public void onDelayFinish();
	}

}
