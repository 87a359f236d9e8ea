package com.tellelio.gaia.android.sdk.util;

import java.util.ArrayList;
import java.util.List;

/**
 * GaiaAsyncRequestの実行管理
 * <br>
 * Each added request runs on its own worker thread; the request reports its end with _end.
 */
public class GaiaAsyncRequestManager {

	private static GaiaAsyncRequestManager instance = new GaiaAsyncRequestManager();

	private final List<GaiaAsyncRequest> running = new ArrayList<GaiaAsyncRequest>();

	private GaiaAsyncRequestManager() {
	}

	public static GaiaAsyncRequestManager _getInstance() {
		return instance;
	}

	public void _add(GaiaAsyncRequest request) {
		synchronized (running) {
			running.add(request);
		}
		new Thread(request).start();
	}

	public void _end(GaiaAsyncRequest request) {
		synchronized (running) {
			running.remove(request);
		}
	}
}
