package com.belmedor.baotouxing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.belmedor.baotouxing.activity.MainActivity;
import com.belmedor.baotouxing.service.AlarmGetonService;
import com.belmedor.baotouxing.util.ServerURL;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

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

	/** Each test has a new Application: its get-on alarms start from a new manager, not an earlier test's. */
	public static void newAlarmManager() {
		Object manager = ReflectionHelpers.getStaticField(AlarmGetonService.class, "alarmManager");
		if (manager != null && ReflectionHelpers.getField(manager, "mContext") != RuntimeEnvironment.getApplication())
			ReflectionHelpers.setStaticField(AlarmGetonService.class, "alarmManager", null);
	}

	/**
	 * Points the app at the servers and starts it at MainActivity, whose tabs run their activities
	 * through LocalActivityManager. Robolectric's activity thread lacks two things that needs: a
	 * system context, and an answer to the SDK-sandbox package query (there is no sandbox).
	 */
	public static MainActivity startApp() {
		point();
		newAlarmManager();
		Context base = RuntimeEnvironment.getApplication().getBaseContext();
		ReflectionHelpers.setField(RuntimeEnvironment.getActivityThread(), "mSystemContext", base);
		PackageManager pm = base.getPackageManager();
		Object real = ReflectionHelpers.getField(pm, "mPM");
		if (!Proxy.isProxyClass(real.getClass()) || !(Proxy.getInvocationHandler(real) instanceof NoSandbox)) {
			ReflectionHelpers.setField(pm, "mPM", Proxy.newProxyInstance(real.getClass().getClassLoader(),
					real.getClass().getInterfaces(), new NoSandbox(real)));
		}
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static final class NoSandbox implements InvocationHandler {
		private final Object real;

		NoSandbox(Object real) {
			this.real = real;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			if (method.getName().equals("getSdkSandboxPackageName")) {
				return "none.sdksandbox";
			}
			try {
				return method.invoke(real, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}
	}

	/**
	 * Runs the main looper until every FinalHttp request sent so far has been answered and its
	 * callback has run: for answers that change nothing a test can see (each FinalHttp thread
	 * waits for work; checked before the looper, as a thread posts its answer before it waits). A
	 * thread just handed a request still shows as waiting until it wakes, so idle must hold twice,
	 * 100 ms apart.
	 */
	public static void awaitHttpIdle() {
		BooleanSupplier idle = () -> Thread.getAllStackTraces().entrySet().stream()
				.noneMatch(e -> e.getKey().getName().equals("FinalHttp") && !waitsForWork(e.getValue()))
				&& shadowOf(Looper.getMainLooper()).isIdle();
		do {
			await(idle);
			pause(100);
		} while (!idle.getAsBoolean());
	}

	private static boolean waitsForWork(StackTraceElement[] stack) {
		for (StackTraceElement f : stack) {
			if (f.getClassName().equals(ThreadPoolExecutor.class.getName()) && f.getMethodName().equals("getTask")) {
				return true;
			}
		}
		return false;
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
			pause(20);
		}
	}

	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
