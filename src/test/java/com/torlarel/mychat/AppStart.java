package com.torlarel.mychat;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here: `mvn -q test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost.reset();
        Activity screen = AppHost.start();
        System.out.println("MyChat is up on " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
    }
}
