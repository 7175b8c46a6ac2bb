package com.belmedor.baotouxing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belmedor.baotouxing.util.ServerURL;

import java.util.function.BooleanSupplier;

import replacement.server.ReplacementServer;

/** Points the app at the replacement servers on loopback by its settings, as the start command does. */
public final class TestServers {

	public static final ReplacementServer SERVER = ReplacementServer.start();

	static {
		System.setProperty("baotouxing.userServer", SERVER.baseUrl());
		System.setProperty("baotouxing.placeSearch", SERVER.baseUrl());
	}

	private TestServers() {
	}

	public static ReplacementServer point() {
		ServerURL.IP = SERVER.baseUrl();
		ServerURL.setUrls(SERVER.baseUrl());
		ServerURL.url_transfer = SERVER.transferUrl();
		ServerURL.url_getpoilike = SERVER.poiUrl();
		return SERVER;
	}

	/** Runs the main looper until the condition holds (answers arrive from other threads), at most 10 s. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
