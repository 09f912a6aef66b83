/*
 * Checks ManualLocationActivity, where a delivery location is chosen through a city search, from a
 * member's saved addresses or from a fresh fix. setUp registers a Picks collector on the default
 * EventBus and waits until LocationManager has a fix, so the screen opens with a current location;
 * tearDown unregisters it. Each pick is verified by assertPicked against both the values written
 * to Preferences and the last ManualLocationUpdateEvent, which must carry notRefreshHomePage
 * because open() always starts the screen with that extra.
 */
package com.evtavio.ysc.dongdongdaojia.misc;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.ShopTestSupport;
import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.events.ManualLocationUpdateEvent;
import com.evtavio.ysc.dongdongdaojia.location.LocationManager;
import com.evtavio.ysc.dongdongdaojia.ui.activities.maps.CitiesActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.maps.ManualLocationActivity;

import de.greenrobot.event.EventBus;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest extends ShopTestSupport {
    /**
     * Records every ManualLocationUpdateEvent posted while registered; this EventBus finds the
     * handler by the name onEvent, so it must stay public and keep that name.
     */
    public static class Picks extends ArrayList<ManualLocationUpdateEvent> {
        public void onEvent(ManualLocationUpdateEvent event) {
            add(event);
        }
    }

    /**
     * JUnit builds a new test object for each test, so each test gets an empty list.
     */
    private final Picks picks = new Picks();
    private ManualLocationActivity manual;
    private ListView rows;

    @Before
    public void setUp() throws Exception {
        EventBus.getDefault().register(picks);
        setPosition(LAT, LNG);
        LocationManager.getInstance().startLocation();
        // Waits up to 3000 ms so the screen's current-location row has a fix to show.
        waitUntil(() -> LocationManager.getInstance().getBdLocation() != null, 3000);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(picks);
    }

    /**
     * rowCount is how many sections the address list must reach before the test goes on: 0 without
     * login, 2 for a member.
     */
    private void open(int rowCount) throws Exception {
        manual = startScreen(ManualLocationActivity.class, new Intent(application(), ManualLocationActivity.class)
                .putExtra(ManualLocationActivity.INTENT_PARAM_NOT_REFRESH_HOME_PAGE, true));
        rows = manual.findViewById(R.id.addressListView);
        waitUntil(() -> rows.getAdapter().getCount() == rowCount, 10000);
    }

    private View row(int position) {
        // Builds a detached view for the row from the adapter; its click listeners still work, so
        // taps on it reach the screen.
        return rows.getAdapter().getView(position, null, rows);
    }

    private static String texts(ViewGroup group) {
        StringBuilder s = new StringBuilder();
        // Joins every child label's text with single spaces, e.g. two labels give "深圳市 广州市"; each
        // child must be a TextView.
        for (int i = 0; i < group.getChildCount(); i++) s.append(' ').append(((TextView) group.getChildAt(i)).getText());
        return s.toString().trim();
    }

    /**
     * Checks the row's section title and each grid cell in order, requires the grid to hold
     * exactly cells.length items, then taps cell tap.
     */
    private void tapCell(int row, String title, int tap, String... cells) {
        assertEquals(title, textOf(row(row), R.id.titleTV));
        AdapterView<?> grid = row(row).findViewById(R.id.addressGridView);
        assertEquals(cells.length, grid.getAdapter().getCount());
        for (int i = 0; i < cells.length; i++) {
            assertEquals(cells[i], textOf(grid.getAdapter().getView(i, null, grid), R.id.titleTV));
        }
        grid.performItemClick(null, tap, tap);
    }

    private void assertPicked(String address, String lat, String lng) {
        assertEquals(address + " " + lat + "," + lng,
                Preferences.getLocationAddress() + " " + Preferences.getLocationLat() + "," + Preferences.getLocationLong());
        assertTrue(manual.isFinishing());
        // Only the latitude of the last event is compared, within 1e-9.
        assertEquals(Double.parseDouble(lat), picks.get(picks.size() - 1).getLocation().getLatitude(), 1e-9);
        assertTrue(picks.get(picks.size() - 1).notRefreshHomePage);
    }

    // Job: pick a city in CitiesActivity, search nearby places there, pick one as the delivery location.
    @Test
    public void searchAnotherCityAndPickANearbyPlace() throws Exception {
        open(0);
        TextView city = manual.findViewById(R.id.cityTV);
        assertEquals("北京", city.getText().toString());
        city.performClick();
        // The city label's Intent is used to start CitiesActivity by hand, and its result is fed
        // back with receiveResult.
        Intent choose = nextStartedActivity(manual);
        CitiesActivity cities = startScreen(CitiesActivity.class, choose);
        ViewGroup labels = cities.findViewById(R.id.citiesView);
        waitUntil(() -> "北京市".equals(texts(labels)), 10000);
        ListView provinces = cities.findViewById(R.id.cityListView);
        assertEquals("广东省", textOf(provinces.getAdapter().getView(0, null, provinces), R.id.tvTitle));
        provinces.performItemClick(null, 0, 0);
        // Tapping the first province replaces the city labels with that province's cities.
        waitUntil(() -> "深圳市 广州市".equals(texts(labels)), 10000);
        labels.getChildAt(0).performClick();
        shadowOf(manual).receiveResult(choose, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertEquals("深圳市", city.getText().toString());
        EditText search = manual.findViewById(R.id.etSearch);
        search.setText("地铁");
        // Fires the keyboard's search action directly, which runs the nearby search in the chosen
        // city and adds a second row.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> rows.getAdapter().getCount() == 2, 10000);
        tapCell(1, "附近地址", 0, "车公庙地铁站", "科技园地铁站");
        assertPicked("车公庙地铁站", "22.5380", "114.0250");
    }

    // A member's delivery addresses (those with coordinates); the current fix after relocating (mend 5).
    @Test
    public void memberPicksADeliveryAddressOrTheNewFix() throws Exception {
        logIn(MEMBER_USER_NAME, MEMBER_PASSWORD);
        open(2);
        // Row 1 is the member's address section; tapping cell 1 picks the second address.
        tapCell(1, "收货地址", 1, "张三 , 13800138000", "张三 , 13800138000");
        assertPicked("广东省 深圳市", "22.5405", "113.9530");
        open(2);
        // The new position is set after the screen opens, so only the relocate tap can fetch it.
        setPosition(22.5470, 114.0880);
        View current = row(0);
        current.findViewById(R.id.relocateTV).performClick();
        // The spinner shows at once on tap and must hide within 3000 ms once the new fix arrives.
        assertEquals(View.VISIBLE, current.findViewById(R.id.activityIndicatorView).getVisibility());
        waitUntil(() -> current.findViewById(R.id.activityIndicatorView).getVisibility() != View.VISIBLE, 3000);
        rows.performItemClick(null, 0, 0);
        // The new fix is saved with an empty address and the coordinates as written by the code,
        // 22.547 and 114.088, not with four decimals.
        assertPicked("", "22.547", "114.088");
    }
}
