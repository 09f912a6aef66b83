package com.evtavio.ysc.dongdongdaojia;

import android.view.View;

import com.evtavio.ysc.dongdongdaojia.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app as the launcher does (README): the shop stand-in on loopback, a device position near the seed
 * stores, MainActivity through HiApplication; prints the screen's texts and writes target/start.png.
 * Run with: mvn -B test -Dtest=AppStart (its name keeps it out of the normal test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class AppStart {
    @Test
    public void start() throws Exception {
        // Started here by hand, since this class does not extend ShopTestSupport and its @Before
        // never runs.
        ShopTestSupport.startShop();
        ShopTestSupport.setPosition(ShopTestSupport.LAT, ShopTestSupport.LNG);
        // Started without a tracking list, so nothing closes this screen afterwards.
        MainActivity main = ShopTestSupport.startScreen(MainActivity.class, null);
        View footer = main.findViewById(R.id.ly_footer_view);
        // Waits up to 20s for the footer. The result is not checked, so the run goes on even if it
        // never shows.
        ShopTestSupport.idleUntil(() -> footer.getVisibility() == View.VISIBLE, 20000);
        // The condition never holds, so this just runs the main looper for 3s to let late content
        // arrive before the texts and the screenshot.
        ShopTestSupport.idleUntil(() -> false, 3000);
        View root = main.getWindow().getDecorView();
        for (String text : ShopTestSupport.screenTexts(root)) {
            System.out.println(text);
        }
        ShopTestSupport.screenshot(root, new File("target/start.png"));
    }
}
