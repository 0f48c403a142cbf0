/*
 * Holds immutable upload settings that the upload code reads: identifiers, upload URL, token,
 * debug flag and executor. Callers fill the public fields of Builder and call build(), which
 * copies them into the private constructor.
 */
package com.baidu.alredor.common.statistic;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class StatisticConfig
{
	public final String proName;
	public final String packet;
	public final String version;
	public final String channel;
	public final String guid;
	public final String uploadUrl;
	public final String appKey;
	public final String pToken;
	public final boolean debugEnabled;
	public final Executor executor;

	private StatisticConfig(String proName,
	                        String packet,
	                        String version,
	                        String channel,
	                        String guid,
	                        String uploadUrl,
	                        String appKey,
	                        boolean debugEnabled,
	                        Executor executor,
							String ptoken)
	{
		this.proName = proName;
		this.packet = packet;
		this.version = version;
		this.channel = channel;
		this.guid = guid;
		this.uploadUrl = uploadUrl;
		this.appKey = appKey;
		this.debugEnabled = debugEnabled;
		// A null executor is replaced by a new single-thread executor, so each config built
		// without one gets its own worker.
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
		this.executor = executor;
		this.pToken = ptoken;
	}

	public final static class Builder
	{
		public String proName;
		public String packet;
		public String version;
		public String channel;
		public String guid;
		public String uploadUrl;
		public String appKey;
		public boolean debugEnabled;
		public Executor executor;
		public String pToken;

		/**
		 * build() may be called repeatedly; each call copies the Builder's current field values,
		 * so later changes to the Builder do not affect configs already built.
		 */
		public final StatisticConfig build()
		{
			return new StatisticConfig(proName,
					packet,
					version,
					channel,
					guid,
					uploadUrl,
					appKey,
					debugEnabled,
					executor,
					pToken);
		}
	}

}
