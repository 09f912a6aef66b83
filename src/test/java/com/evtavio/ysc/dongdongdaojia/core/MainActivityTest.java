/*
 * Drives MainActivity under Robolectric through its startup branches, its bottom tabs and its
 * reaction to moves and server errors, using ShopTestSupport helpers to set the device position,
 * change seeded data and wait. Each test calls start(), which closes earlier screens before
 * launching, so lookups see only the new activity. home() waits until the fragment tagged page1
 * exists and has a view, so type checks on it run only after the activity has chosen its branch.
 * Results are read by fragment tag, from Robolectric shadows of started activities and drawables,
 * and from the toast and screen-text helpers.
 */
package com.evtavio.ysc.dongdongdaojia.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.ShopTestSupport;
import com.evtavio.ysc.dongdongdaojia.events.CertChangeEvent;
import com.evtavio.ysc.dongdongdaojia.ui.activities.MainActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.TabCategoryFragMent;
import com.evtavio.ysc.dongdongdaojia.ui.activities.TabCertFragMent;
import com.evtavio.ysc.dongdongdaojia.ui.activities.TabHomeFragMent;
import com.evtavio.ysc.dongdongdaojia.ui.activities.TabUserCenterFragMent;
import com.evtavio.ysc.dongdongdaojia.ui.activities.store.LocationFailedAlertActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.store.NoStoreAlertFragment;
import com.evtavio.ysc.dongdongdaojia.ui.activities.store.TabSingleStoreHomeFragment;
import com.evtavio.ysc.dongdongdaojia.ui.activities.store.TabStoreCartFragMent;
import com.evtavio.ysc.dongdongdaojia.ui.activities.store.TabStoresHomeFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ShopTestSupport {
    @Before
    public void setUp() {
        // Runs before every test; each test sets its own position afterwards, except
        // locationFailureOpensAlertAndRetries, which starts with none so that locating fails.
        freshLocationManager();
    }

    @Test // job 1 branches (storeList and noStoreToPlatform: StoreJobsTest): goToStore, nothing and platform pick the home fragment and the footer
    public void homeFollowsServerStatus() throws Exception {
        setPosition(22.5431, 114.0579);
        ImageLoader.getInstance().pause(); // the store logo comes only after the one-store home was left
        MainActivity main = start();
        assertEquals("1", ((TabSingleStoreHomeFragment) home(main)).storeId);
        waitUntil(() -> screenTexts(main).contains("福田中心店"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ly_footer_view).getVisibility());
        // Climbs three parents from the store name label to the header whose background becomes
        // the logo; the reference is kept so it can still be checked after the screens are closed.
        View header = (View) main.findViewById(R.id.storeNameTV).getParent().getParent().getParent();
        // Closing the screens before resuming the loader makes the wait below prove that the logo
        // is applied even though the single-store home has been left.
        closeScreens();
        ImageLoader.getInstance().resume();
        waitUntil(() -> header.getBackground() instanceof BitmapDrawable);

        setPosition(22.70, 114.30);
        // With the position moved to 22.70, 114.30 and this seed change, startup must land on
        // NoStoreAlertFragment with isNothing set and the footer hidden.
        seed("set|PlatformShop|true", "set|PlatformShop|false");
        MainActivity none = start();
        assertTrue(((NoStoreAlertFragment) home(none)).isNothing);
        assertEquals(View.GONE, none.findViewById(R.id.ly_footer_view).getVisibility());
        assertTrue(screenTexts(none).contains("手动选择位置"));

        // This seed change together with the LAT/LNG position selects the platform branch:
        // TabHomeFragMent as home, with the footer visible.
        seed("set|OpenMultiStore|true", "set|OpenMultiStore|false");
        setPosition(LAT, LNG);
        MainActivity platform = start();
        assertTrue(home(platform) instanceof TabHomeFragMent);
        assertEquals(View.VISIBLE, platform.findViewById(R.id.ly_footer_view).getVisibility());
        // The third nav button must create the fragment tagged page3 as TabCertFragMent; the wait
        // polls for up to 5000 ms.
        platform.findViewById(R.id.index_nav_btn_03).performClick();
        waitUntil(() -> tab(platform, "page3") instanceof TabCertFragMent, 5000);
    }

    @Test // job 2: missing permissions or no fix open LocationFailedAlertActivity; its retry result locates again
    public void locationFailureOpensAlertAndRetries() throws Exception {
        // No position is set, so startup cannot locate and must open the alert for a result under
        // MainActivity.REQUEST_GET_LOCATION_ACCESS.
        MainActivity main = start();
        IntentForResult alert = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LocationFailedAlertActivity.class.getName(), alert.intent.getComponent().getClassName());
        assertEquals(MainActivity.REQUEST_GET_LOCATION_ACCESS, alert.requestCode);

        // The first retry has permission but still no fix, so MainActivity toasts the failure text
        // and opens the alert again; the wait polls until that second start is queued.
        grantLocation();
        shadowOf(main).receiveResult(alert.intent, Activity.RESULT_OK, retry(alert.intent));
        waitUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null, 5000);
        assertTrue(latestToastText().startsWith("定位失败"));
        alert = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LocationFailedAlertActivity.class.getName(), alert.intent.getComponent().getClassName());

        // Only once a position exists does the second retry give TabStoresHomeFragment as home.
        setPosition(LAT, LNG);
        shadowOf(main).receiveResult(alert.intent, Activity.RESULT_OK, retry(alert.intent));
        assertTrue(home(main) instanceof TabStoresHomeFragment);
    }

    @Test // job 3: the bottom tabs switch fragments and icons; CertChangeEvent shows or hides the cart badge
    public void tabsSwitchAndCartBadgeFollowsEvents() throws Exception {
        setPosition(LAT, LNG);
        MainActivity main = start();
        Fragment home = home(main);
        // buttons and kinds are parallel arrays: index i pairs a nav button with the fragment
        // class expected under tag page(i+2), e.g. i = 1 gives index_nav_btn_03, page3 and
        // TabStoreCartFragMent.
        int[] buttons = {R.id.index_nav_btn_02, R.id.index_nav_btn_03, R.id.index_nav_btn_04};
        Class<?>[] kinds = {TabCategoryFragMent.class, TabStoreCartFragMent.class, TabUserCenterFragMent.class};
        for (int i = 0; i < 3; i++) {
            String tag = "page" + (i + 2);
            // Copied into an effectively final local so the lambda can capture it; the loop
            // counter itself cannot be captured.
            Class<?> kind = kinds[i];
            main.findViewById(buttons[i]).performClick();
            // Each switch must show the new tab and hide, not remove, the home fragment.
            waitUntil(() -> kind.isInstance(tab(main, tag)) && tab(main, tag).isVisible() && home.isHidden(), 5000);
        }
        main.findViewById(R.id.index_nav_btn_01).performClick();
        waitUntil(() -> home.isVisible() && tab(main, "page4").isHidden(), 5000);
        // assertSame proves that returning to the first tab reuses the same home fragment instead
        // of creating a new one.
        assertSame(home, tab(main, "page1"));
        // The selected tab shows its _d drawable while the others go back to their plain drawable.
        assertEquals(R.drawable.btn_index_01_d, icon(main, R.id.index_nav_btn_01));
        assertEquals(R.drawable.btn_index_04, icon(main, R.id.index_nav_btn_04));

        TextView badge = main.findViewById(R.id.certProductCountTextView);
        // The asserts follow each post with no wait, so the badge must already be updated when
        // post returns: 3 shows "3", and 0 makes it INVISIBLE rather than GONE.
        EventBus.getDefault().post(new CertChangeEvent(3));
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
        EventBus.getDefault().post(new CertChangeEvent(0));
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    @Test // job 4: the alarm's check finds the device moved; each dialog's 确定 switches home to that move's place (mend 9)
    public void eachMoveSwitchesToItsOwnPlace() throws Exception {
        setPosition(LAT, LNG);
        MainActivity main = start();
        assertTrue(home(main) instanceof TabStoresHomeFragment);
        // Two moves in a row: each confirmation must put a single-store home under page1 showing
        // that place's fee, so the second move cannot keep the first move's store.
        switchAfterMoveTo(main, 22.5431, 114.0579, "配送费￥5.00");
        switchAfterMoveTo(main, 22.5405, 113.9530, "配送费￥8.00");
    }

    @Test // job 5: the server's error reply to GetNearestStore reaches the screen as a toast, and no tab is shown
    public void serverErrorReplyIsToasted() throws Exception {
        // This seed change puts a non-number where the store's latitude was, so the nearest-store
        // reply is an error whose message must be toasted.
        seed("store|1|福田中心店|22.5431|", "store|1|福田中心店|x|");
        setPosition(LAT, LNG);
        MainActivity main = start();
        waitForToast("参数格式不正确");
        // No page1 fragment exists after the error, so no home tab was added.
        assertNull(tab(main, "page1"));
    }

    private MainActivity start() {
        // Closing earlier screens first lets each of the three starts in homeFollowsServerStatus
        // begin without the previous activity.
        closeScreens();
        return start(MainActivity.class, null);
    }

    /**
     * After the move is confirmed, the wait needs both the single-store home under page1 and the
     * given fee text on screen.
     */
    private static void switchAfterMoveTo(MainActivity main, double lat, double lng, String freight) throws InterruptedException {
        confirmMoveTo(lat, lng);
        waitUntil(() -> tab(main, "page1") instanceof TabSingleStoreHomeFragment && showsText(main, freight));
    }

    /**
     * Runs the alert activity on the given intent, taps its locate button and returns the result
     * intent it set, for the caller to feed back to MainActivity; the controller is torn down so
     * no alert remains between retries.
     */
    private Intent retry(Intent alertIntent) {
        ActivityController<LocationFailedAlertActivity> c = startScreenController(LocationFailedAlertActivity.class, alertIntent);
        c.get().findViewById(R.id.locateButton).performClick();
        assertTrue(c.get().isFinishing());
        Intent data = shadowOf(c.get()).getResultIntent();
        c.pause().stop().destroy();
        return data;
    }

    private static Fragment home(MainActivity main) throws InterruptedException {
        // Waits for both the fragment and its view, since a fragment found by tag may not have
        // built its view yet.
        waitUntil(() -> tab(main, "page1") != null && tab(main, "page1").getView() != null);
        return tab(main, "page1");
    }

    private static Fragment tab(MainActivity main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static int icon(MainActivity main, int id) {
        // Returns the drawable resource id the nav button's image was created from, read through
        // the drawable's shadow.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
