package com.evtavio.ysc.dongdongdaojia;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.jservices.GTPushIntentService;
import com.evtavio.ysc.dongdongdaojia.ui.activities.MainActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.user.UserLoginActivity;
import com.evtavio.ysc.dongdongdaojia.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the start and the tests: the shop stand-in behind the JVM proxy settings, the device, the main looper.
 * As the tests' base class it starts the shop afresh before each test and closes the screens a test started with start.
 */
public abstract class ShopTestSupport {
    /** A position with two seed stores in delivery range (the store list home). */
    public static final double LAT = 22.5405, LNG = 114.0415;
    /** A seed member of the shop stand-in. */
    public static final String MEMBER_USER_NAME = "13800138000", MEMBER_PASSWORD = "shop123";
    /** How long the waits below run the main looper before they fail. */
    public static final long WAIT_MILLIS = 20000;

    /**
     * Controllers of the screens a test started with start(), closed after each test.
     */
    protected final List<ActivityController<?>> screens = new ArrayList<>();
    private static int shopPort;

    @Before
    public void freshShop() throws IOException {
        startShop();
    }

    @After
    public void closeScreens() {
        // Closes in reverse order, so the screen started last goes first.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        screens.clear();
    }

    /** Starts a screen (see startScreenController) that closeScreens closes. */
    public <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = startScreenController(type, intent);
        screens.add(c);
        return c.get();
    }

    /** Logs in through the login screen that the given screen started, and hands its result back; returns the session. */
    public String loginFor(Activity from, String user, String password) throws InterruptedException {
        // Consumes that screen's next started activity, which must be the login screen.
        Intent request = nextStartedActivity(from, UserLoginActivity.class);
        String session = logIn(start(UserLoginActivity.class, request), user, password);
        // Hands the login screen's result back as RESULT_OK with no data, as if the login screen
        // had returned.
        shadowOf(from).receiveResult(request, Activity.RESULT_OK, null);
        return session;
    }

    /** Starts the shop stand-in on loopback afresh (seed state) and points http and https at it as a proxy. */
    public static synchronized void startShop() throws IOException {
        ShopServer.stop();
        proxyTo(shopPort = ShopServer.start(0));
    }

    private static void proxyTo(int port) {
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(port));
        }
    }

    /** As when the network drops: until online(), the proxy settings name a closed port and no request reaches the shop. */
    public static void offline() {
        // Port 1 on loopback is the closed port that the requests then fail on.
        proxyTo(1);
    }

    /** The network back after offline(). */
    public static void online() {
        proxyTo(shopPort);
    }

    /**
     * Starts the shop stand-in afresh from a copy of the seed with the text from replaced by to (system property shopserver.seed).
     * The stand-in reads the copy at its start; then the copy and the property go, so the next startShop() starts from the seed.
     */
    public static synchronized void seed(String from, String to) throws IOException {
        Path file = Files.createTempFile("seed", ".txt");
        // The path is relative to the working directory of the test run.
        String text = Files.readString(Path.of("stubs/shopserver/seed.txt"), StandardCharsets.UTF_8);
        // Every occurrence is replaced. If from does not occur, the copy equals the seed.
        Files.writeString(file, text.replace(from, to), StandardCharsets.UTF_8);
        System.setProperty("shopserver.seed", file.toString());
        try {
            startShop();
        } finally {
            System.clearProperty("shopserver.seed");
            Files.delete(file);
        }
    }

    /** From now until the next startShop, plain http finds no proxy (and no such host): only https reaches the shop. */
    public static void httpsOnly() {
        // Only the http host goes; the port setting stays. The next startShop() sets both again.
        System.clearProperty("http.proxyHost");
    }

    /** Gives the device a position fix and the location permissions a user would grant. */
    public static void setPosition(double lat, double lng) {
        grantLocation();
        moveTo(lat, lng);
        // Runs after the grant and the fix, so the rebuilt manager registers with both already in
        // place.
        freshLocationManager();
    }

    /** Grants the location permissions a user would grant. */
    public static void grantLocation() {
        shadowOf(application()).grantPermissions(permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION,
                permission.ACCESS_LOCATION_EXTRA_COMMANDS);
    }

    /** Gives the device a new position fix. */
    public static void moveTo(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(application().getSystemService(LocationManager.class)).simulateLocation(location);
    }

    /** Moves the device, fires the app's location check and confirms the "you moved" alert it shows. */
    public static void confirmMoveTo(double lat, double lng) throws InterruptedException {
        moveTo(lat, lng);
        AlarmManager alarms = application().getSystemService(AlarmManager.class);
        // Fires whichever alarm is scheduled next, which here is taken to be the app's location
        // check.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5000);
        confirm();
    }

    /** The app's location singleton outlives each test's Application: build it anew over this one. */
    public static void freshLocationManager() {
        try {
            Field field = com.evtavio.ysc.dongdongdaojia.location.LocationManager.class.getDeclaredField("locationManager");
            field.setAccessible(true);
            // Nulls the static instance, so getInstance builds a new one over the current
            // Application.
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        com.evtavio.ysc.dongdongdaojia.location.LocationManager.getInstance(RuntimeEnvironment.getApplication()).registerLocation();
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean idleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        // The deadline runs on the wall clock. The condition is checked after each round, so it is
        // seen once even with 0 ms.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // The pause between rounds lets worker threads answer.
            Thread.sleep(20);
        }
    }

    public static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts a screen through create, start, resume (a null intent: Robolectric's plain one); returns its controller. */
    public static <T extends Activity> ActivityController<T> startScreenController(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }

    public static <T extends Activity> T startScreen(Class<T> type, Intent intent) {
        // Not added to screens, so closeScreens never closes it.
        return startScreenController(type, intent).get();
    }

    /** Starts a screen from a plain intent for it. */
    public static <T extends Activity> T startScreen(Class<T> type) {
        return startScreen(type, new Intent(application(), type));
    }

    /** Runs the main looper until the condition holds; fails after WAIT_MILLIS. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        waitUntil(condition, WAIT_MILLIS);
    }

    /** Runs the main looper until the condition holds; fails after the given time. */
    public static void waitUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        assertTrue(idleUntil(condition, millis));
    }

    public static void idleMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper a little past the screens' animations. */
    public static void settle() {
        // Advances the looper's clock by 2s and runs what falls due, without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Scrolls the list to its last row, as a fling that comes to rest there. */
    public static void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        settle();
        // The listener hears an idle state, as at the end of a fling, which is where a list acts
        // on reaching its end.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Runs the app's push intent service for each start the push SDK asked for, as Android would. */
    public static void runPushServices() {
        // Drains every started service in order; starts of other services are dropped.
        for (Intent start; (start = shadowOf(application()).getNextStartedService()) != null; ) {
            if (start.getComponent().getClassName().equals(GTPushIntentService.class.getName())) {
                // Runs the service with flags 0 and start id 1.
                Robolectric.buildService(GTPushIntentService.class, start).create().startCommand(0, 1);
            }
        }
        idleMainLooper();
    }

    /** Starts the app as the launcher does, at the seed's store-list position, until its tabs show; the start reads the shop's settings. */
    public static ActivityController<MainActivity> startApp() throws InterruptedException {
        setPosition(LAT, LNG);
        ActivityController<MainActivity> app = startScreenController(MainActivity.class, null);
        ViewGroup tabs = app.get().findViewById(R.id.fragments);
        // The tabs count as shown once the fragments container has a child.
        waitUntil(() -> tabs.getChildCount() > 0);
        return app;
    }

    /** The app started afresh on its member tab. */
    public static MainActivity openMemberTab() throws InterruptedException {
        MainActivity main = startApp().get();
        main.findViewById(R.id.index_nav_btn_04).performClick();
        settle();
        // Forgets the starts caused by the tab click, so later checks see only the test's own
        // starts.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /** Logs in from the member tab's name, as a guest does, until the tab shows the member's name. */
    public void logInFromTab(MainActivity main, String user, String password, String name) throws InterruptedException {
        main.findViewById(R.id.nameTextView).performClick();
        loginFor(main, user, password);
        waitUntil(() -> textOf(main, R.id.nameTextView).equals(name));
    }

    /** Taps the view and starts the screen of the given type from the very intent that the tap sent. */
    public static <T extends Activity> T openFrom(Activity from, int viewId, Class<T> type) {
        from.findViewById(viewId).performClick();
        // Consumes that started intent; a start of another type fails the assertion.
        return startScreen(type, nextStartedActivity(from, type));
    }

    /** A spec selector (title, then values) just too narrow to lay its first two values in one row still fits its last value. */
    public static void assertValuesFit(ViewGroup standard) {
        // The first pass gives each value chip its natural width.
        standard.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);
        // One pixel short of the two value chips and three 20px gaps. With chips of 60 and 80 this
        // is 199 rather than 200.
        int width = 20 + standard.getChildAt(1).getMeasuredWidth() + 20 + standard.getChildAt(2).getMeasuredWidth() + 19;
        standard.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        standard.layout(0, 0, width, standard.getMeasuredHeight());
        // The last value's bottom must lie within the measured height, so wrapped rows have to be
        // counted in it.
        assertTrue(standard.getChildAt(standard.getChildCount() - 1).getBottom() <= standard.getMeasuredHeight());
    }

    /** A finger's drag on the view by dy pixels (down: positive), held long enough to pull a list to refresh. */
    public static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        // Starts a quarter down for downward drags and three quarters down for upward ones,
        // leaving room inside the view.
        float x = view.getWidth() / 2f, y = dy > 0 ? view.getHeight() / 4f : view.getHeight() * 3 / 4f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // 40 moves 50ms apart. The finger reaches dy at move 30, after 1.5s, and holds there until
        // the up at 2.1s. With dy 300 each early move adds 10px.
        for (int i = 1; i <= 40; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y + dy * Math.min(i, 30) / 30, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2100, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    public static String latestToastText() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the latest toast is the given text. */
    public static void waitForToast(String text) throws InterruptedException {
        // On failure, the message names the toast that was last shown.
        assertTrue("toast " + text + ", got " + latestToastText(), idleUntil(() -> text.equals(latestToastText()), WAIT_MILLIS));
    }

    /** Types the user name and password into the login screen, logs in and waits until the screen finishes; returns the session. */
    public static String logIn(UserLoginActivity loginScreen, String user, String password) throws InterruptedException {
        type(loginScreen, R.id.etUserName, user);
        type(loginScreen, R.id.etPassWord, password);
        loginScreen.findViewById(R.id.btnLogin).performClick();
        // Waits for the screen to finish, not for a successful login. The token is read
        // afterwards.
        waitUntil(loginScreen::isFinishing);
        return Preferences.getAccessToken();
    }

    /** Logs in through a plainly started login screen; returns the session. */
    public static String logIn(String user, String password) throws InterruptedException {
        return logIn(startScreen(UserLoginActivity.class), user, password);
    }

    public static boolean loggedIn() {
        return AppUtils.IsValidAccessToken();
    }

    /** The shop server's answer to an action (with its parameters) for the session, over HTTP as the app asks it. */
    public static String shop(String action) throws IOException {
        URL url = new URL("http://www.shop.example/AppShop/AppShopHandler.ashx?SessionId=" + Preferences.getAccessToken()
                + "&action=" + action);
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Presses OK on the latest alert dialog. */
    public static void confirm() {
        // Expects an alert dialog to have been shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Presses OK on the latest alert dialog, which must show the message. */
    public static void confirm(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    public static String textOf(View root, int textViewId) {
        return ((TextView) root.findViewById(textViewId)).getText().toString();
    }

    public static String textOf(Activity screen, int textViewId) {
        return textOf(screen.getWindow().getDecorView(), textViewId);
    }

    /** The next activity the screen started (null: none). */
    public static Intent nextStartedActivity(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** The next activity the screen started, which must be of the given type. */
    public static Intent nextStartedActivity(Activity from, Class<?> type) {
        return assertIntentOpens(type, nextStartedActivity(from));
    }

    /** The next activity the screen started for a result, which must be of the given type. */
    public static Intent nextStartedActivityForResult(Activity from, Class<?> type) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        return assertIntentOpens(type, started.intent);
    }

    /** Waits until the next activity started in the application is of the given type, and takes it. */
    public static Intent waitForNextStartedActivity(Class<?> type) throws InterruptedException {
        // Peeks, so starts of other screens are not taken while waiting. The queue must reach a
        // start of this type first.
        waitUntil(() -> {
            Intent i = shadowOf(application()).peekNextStartedActivity();
            return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(type.getName());
        });
        // Takes the matching start that the peek found.
        return shadowOf(application()).getNextStartedActivity();
    }

    public static Intent assertIntentOpens(Class<?> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static List<String> screenTexts(Activity screen) {
        return screenTexts(screen.getWindow().getDecorView());
    }

    public static boolean showsText(Activity screen, String text) {
        return screenTexts(screen).contains(text);
    }

    /** Waits until the screen shows each text. */
    public static void waitForTexts(Activity screen, String... texts) throws InterruptedException {
        for (String text : texts) {
            assertTrue(text + " in " + screenTexts(screen), idleUntil(() -> showsText(screen, text), WAIT_MILLIS));
        }
    }

    /** The shown text view with the text (first in the view tree). */
    public static TextView view(Activity a, String text) {
        List<TextView> views = new ArrayList<>();
        collect(a.getWindow().getDecorView(), views);
        for (TextView v : views) {
            // Compares trimmed text, as screenTexts reports it.
            if (v.getText().toString().trim().equals(text)) {
                return v;
            }
        }
        throw new AssertionError(text);
    }

    /** Waits until the screen shows the text; its text view. */
    public static TextView shown(Activity a, String text) throws InterruptedException {
        waitForTexts(a, text);
        return view(a, text);
    }

    /** The list row that shows the text. */
    public static View row(Activity a, String text) {
        View row = view(a, text);
        // Climbs to the direct child of the nearest AdapterView, which is the row.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    public static void tapRow(Activity a, String text) {
        View row = row(a, text);
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        // Clicks with the row's own position and id, as a tap on it would.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** The texts shown on screen, top to bottom. */
    public static List<String> screenTexts(View root) {
        List<TextView> views = new ArrayList<>();
        collect(root, views);
        // Sorted by screen y, then x. List.sort is stable, so views at the same spot keep tree
        // order.
        views.sort((a, b) -> {
            int[] pa = new int[2], pb = new int[2];
            a.getLocationOnScreen(pa);
            b.getLocationOnScreen(pb);
            return pa[1] != pb[1] ? pa[1] - pb[1] : pa[0] - pb[0];
        });
        List<String> texts = new ArrayList<>();
        for (TextView v : views) {
            texts.add(v.getText().toString().trim());
        }
        return texts;
    }

    private static void collect(View v, List<TextView> out) {
        // A view that is hidden itself or under a hidden ancestor is skipped with its whole
        // subtree.
        if (!v.isShown()) {
            return;
        }
        // Text views whose text is blank after trimming are left out.
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) {
            out.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Draws the view into a PNG file. */
    public static void screenshot(View root, File file) throws IOException {
        // The view must already be laid out: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates the missing parent directories, such as target.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
