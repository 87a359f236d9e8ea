/*
 * Simulated background task that logs its start, ten numbered progress lines one second apart, and
 * its finish, all through the logger taken from the supplied Config.
 */
package com.qualefen.tap.sdk.android.mock;

import com.qualefen.tap.sdk.android.config.Config;
import com.qualefen.tap.sdk.android.task.AsyncTaskEngine;

public class TaskEngineMock implements AsyncTaskEngine {
	
	private Config config;
	
	public TaskEngineMock(Config config) {
		this.config = config;
	}
	
	public Void doInBackground(Void... unused) {
		for(int i = 0; i < 10; i++) {
			// An interrupt is swallowed, so the loop still runs all ten passes.
			try {
				this.config.getLogger().d("in the loop : " + (i + 1));
				Thread.sleep(1000);
			} catch (InterruptedException e) {}
		}
		
		return null;
	}

	public void onPostExecute(Void unused) {
		this.config.getLogger().d("TaskEngineMock finished");
	}

	public void onPreExecute() {
		this.config.getLogger().d("TaskEngineMock started");
	}

}
