package com.TelneMex.ikilhoyasengmeletupisasi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start. Android code runs here under Robolectric, its host: this launches the launcher
 * screen, does the host's part (see Host) and prints the titles of the playlist the screen lists.
 * Run it with: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        Host host = new Host();
        Audioplayer_1578999525_822b4c08e3 screen =
                Robolectric.buildActivity(Audioplayer_1578999525_822b4c08e3.class).setup().get();
        host.runUntil(() -> !Host.rows(screen).isEmpty());
        System.out.println(screen.getTitle() + " lists:");
        for (String title : Host.rows(screen))
            System.out.println("  " + title);
    }
}
