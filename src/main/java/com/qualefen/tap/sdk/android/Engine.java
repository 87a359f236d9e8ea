/*
 * Collects one beacon's parameters into a ParameterBuilder, where each is built against the shared
 * config as it is added, then hands the builder to ResponseEngineFactory and runs the chosen
 * engine through an AsyncTaskRunner. start returns as soon as the task is queued. The log line
 * marks only that hand-off: sending or saving to the offline queue happens later on a worker
 * thread.
 */
package com.qualefen.tap.sdk.android;

import com.qualefen.tap.sdk.android.config.Config;
import com.qualefen.tap.sdk.android.exception.BeaconException;
import com.qualefen.tap.sdk.android.parameter.DefaultParameter;
import com.qualefen.tap.sdk.android.parameter.ParameterBuilder;
import com.qualefen.tap.sdk.android.parameter.SendParams;
import com.qualefen.tap.sdk.android.parameter.Uid;
import com.qualefen.tap.sdk.android.parameter.Url;
import com.qualefen.tap.sdk.android.response.ResponseEngineFactory;
import com.qualefen.tap.sdk.android.task.AsyncTaskRunner;
import com.qualefen.tap.sdk.android.util.DateUtil;

/**
 * Builds the parameters of one beacon and runs the response engine for them off the main thread.
 */
public class Engine {

	private Config config;

	public Engine(Config config) {
		this.config = config;
	}

	public void start() throws BeaconException {
		ParameterBuilder builder = new ParameterBuilder(config);
		builder.add("uid", new Uid());
		builder.add("url", new Url());
		builder.add("sendparams", new SendParams());
		builder.add("site", new DefaultParameter("ktr_site", config.getSiteId()));
		// "0" (no network) makes ResponseEngineFactory pick the offline engine.
		builder.add("trans", new DefaultParameter("__trans", config.getDevice().getCurrentNetwork()));
		// The flag is read once, here, and stored in the parameter, so a later setOptIn does not
		// change this beacon's __optflg.
		builder.add("optflg", new DefaultParameter("__optflg", config.getOptIn() ? "1" : "0"));
		// Milliseconds since the epoch at the moment start runs, as a decimal string.
		builder.add("timestamp", new DefaultParameter("__timestamp", String.valueOf(DateUtil.now().getTimeInMillis())));
		builder.add("appver", new DefaultParameter("__appver", config.getDevice().getApplicationVersion()));

		new AsyncTaskRunner(ResponseEngineFactory.getInstance(builder)).execute();
		config.getLogger().d("[Engine] started");
	}
}
