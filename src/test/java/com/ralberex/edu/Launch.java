package com.ralberex.edu;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the app as a phone would (MainActivity, with AnyvApplication, on the engine
 * stand-in), follows each activity it starts, draws the screen on top into target/launch.png and
 * prints what it shows. Run it with `mvn -q test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    /**
     * No assertions: this fails only if launching, drawing or reading the screen throws.
     */
    @Test
    public void launch() throws Exception {
        AppHost host = new AppHost();
        // Follows each activity the app starts and returns the one on top.
        Activity top = host.launch();
        host.screenshot("target/launch.png");
        System.out.println("Screen on top: " + top.getClass().getSimpleName()
                + " (" + host.depth() + " activities open), drawn into target/launch.png");
        for (String text : host.texts()) {
            System.out.println("  " + text);
        }
    }
}
