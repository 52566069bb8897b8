package kr.co.dortelor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The start: Robolectric is the app's host, so this does the launcher's part and no more. It starts
 * the token/version server's stand-in (answering the version given as the first argument, default
 * 1.1.0), launches MainActivity as the launcher would, builds the splash it started, lets the main
 * looper run past the splash's 2 s and prints what came of it. Not a test: it asserts nothing.
 */
public class Start {
    public static void main(String[] args) {
        // Launcher reads this property, since JUnit gives it no arguments.
        System.setProperty("start.latestVersion", args.length > 0 ? args[0] : "1.1.0");
        // setDefault keeps any value already passed with -D.
        setDefault("robolectric.usePreinstrumentedJars", "false");
        // The app trusts the same self-signed store the server takes its key from; both paths are
        // relative to the working directory.
        setDefault("javax.net.ssl.trustStore", "target/test-keystore.p12");
        setDefault("javax.net.ssl.trustStorePassword", "changeit");
        setDefault("javax.net.ssl.keyStore", "target/test-keystore.p12");
        setDefault("javax.net.ssl.keyStorePassword", "changeit");
        // Run through JUnitCore so Robolectric's runner supplies the Android environment; the exit
        // status reports failures.
        Result result = JUnitCore.runClasses(Launcher.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static void setDefault(String key, String value) {
        if (System.getProperty(key) == null) System.setProperty(key, value);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launcher {
        @Test
        public void launch() throws Exception {
            Host.server(System.getProperty("start.latestVersion"));
            Context app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
            // MainActivity starts the splash; Robolectric does not launch started activities, so
            // it is built from that intent.
            Intent splashIntent = shadowOf(main.get()).getNextStartedActivity();
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
            // 2100 ms runs past the splash's 2 s close.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
            // Lets the server requests finish before the prefs are printed.
            Host.settle();

            System.out.println("main page loaded: " + shadowOf(MainActivity.mainWebView).getLastLoadedUrl());
            System.out.println("splash started: " + splashIntent.getComponent().getClassName() + ", closed: " + splash.isFinishing());
            System.out.println("prefs: " + splash.getSharedPreferences("pref", 0).getAll());
        }
    }
}
