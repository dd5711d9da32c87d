package com.drabevex.bancapp.android;

import android.app.Activity;

import bankserver.BankServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its users do: the launcher activity (the splash), then, once its delay has
 * run, the home screen. A PNG of each screen is saved under target/screens/. Not a test (surefire
 * does not pick it up by name); run it with
 * {@code mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-xhdpi")
public class StartExample {

    @Test
    public void start() throws Exception {
        // The bank stand-in, at the address R.string.base_url names.
        BankServer server = BankServer.start(18765);
        try {
            Activity splash = AppHost.launch();
            AppHost.run(500);
            System.out.println("Splash: " + AppHost.snapshot(splash, "1-splash"));

            Activity home = AppHost.follow(splash, 5000);
            AppHost.run(1500);
            AppHost.runStartedServices();
            AppHost.run(2000);
            System.out.println("Home: " + AppHost.snapshot(home, "2-home"));
        } finally {
            server.stop();
        }
    }
}
