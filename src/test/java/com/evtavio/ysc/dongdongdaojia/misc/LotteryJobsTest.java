/*
 * Tests LotteryActivity, the shake-to-draw screen opened from the member tab's gift icon, with
 * Robolectric's sensor and media player shadows. setUp adds an accelerometer to the sensor manager
 * shadow and captures each created MediaPlayer's shadow, so shake() can send a sensor event and
 * the first test can check that the sound was released. A draw comes back as an Intent for
 * LotteryResultActivity, which showAndClose opens, closes with its retry button and answers with
 * RESULT_CANCELED; the next shake draws only after that answer.
 */
package com.evtavio.ysc.dongdongdaojia.misc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.ShopTestSupport;
import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.ui.activities.MainActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.more.LotteryActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.more.LotteryResultActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.web.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LotteryJobsTest extends ShopTestSupport {
    /**
     * Built through ShadowSensor because Sensor has no public constructor.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private LotteryActivity lottery;
    private ShadowMediaPlayer sound;

    @Before
    public void setUp() throws Exception {
        // Every media source reports an 800 ms duration and no preparation delay, so loading the
        // sound needs no real file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
        // Keeps the shadow of the latest player so its state can be read after the screen is
        // destroyed.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sound = shadow);
        shadowOf((SensorManager) application().getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
    }

    /** The member's lottery, opened from the gift icon of the member tab. */
    private ActivityController<LotteryActivity> open(String user, String password, String name) throws Exception {
        MainActivity main = openMemberTab();
        logInFromTab(main, user, password, name);
        main.findViewById(R.id.giftImageView).performClick();
        // The gift icon's Intent starts the screen by hand; the lottery field then serves shake()
        // and showAndClose().
        ActivityController<LotteryActivity> screen = startScreenController(LotteryActivity.class, nextStartedActivity(main, LotteryActivity.class));
        lottery = screen.get();
        return screen;
    }

    private Intent shake() throws Exception {
        // The toast count before the shake lets the wait tell a new toast from earlier ones.
        int toasts = ShadowToast.shownToastCount();
        shadowOf((SensorManager) application().getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{0, 18, 9.8f}).build());
        settle();
        // Ends when a screen is queued or a new toast appears, so both a draw and a refused draw
        // finish the wait; a refused draw then returns null.
        idleUntil(() -> shadowOf(lottery).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts, 5000);
        return nextStartedActivity(lottery);
    }

    private LotteryResultActivity showAndClose(Intent result) {
        LotteryResultActivity shown = startScreen(LotteryResultActivity.class, assertIntentOpens(LotteryResultActivity.class, result));
        shown.findViewById(R.id.retryTextView).performClick();
        assertTrue(shown.isFinishing());
        // Answers the original result Intent with RESULT_CANCELED and no data, which is what lets
        // the next shake draw.
        shadowOf(lottery).receiveResult(result, Activity.RESULT_CANCELED, null);
        return shown;
    }

    // Job: a member shakes and sees the draw (the stand-in's fixed random seed: first 一等奖, then 谢谢参与) and the points
    // the member has after it; closing it allows the next draw; history opens the web page; leaving lets the sound go.
    // The draws and the history page carry the session over https only.
    @Test
    public void memberShakesAndSeesTheDraw() throws Exception {
        ActivityController<LotteryActivity> screen = open(MEMBER_USER_NAME, MEMBER_PASSWORD, "张三");
        assertEquals("当前可用积分：500", textOf(lottery, R.id.pointsTextView));
        assertEquals("您还有 N 次机会", textOf(lottery, R.id.msgTextView));
        // Turned on after the screen is open, so the draw and history requests that follow must
        // use https.
        httpsOnly();
        Intent result = shake();
        assertEquals("您还有 2 次机会", textOf(lottery, R.id.msgTextView));
        assertEquals("当前可用积分：600", textOf(lottery, R.id.pointsTextView));
        // A second shake while the result is still open starts nothing.
        assertNull(shake());
        LotteryResultActivity shown = showAndClose(result);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.resultBoxView).getVisibility());
        assertEquals("一等奖", textOf(shown, R.id.nameTextView));
        assertEquals("100积分", textOf(shown, R.id.valueTextView));
        // After the first result is closed, the next shake draws again and the remaining count
        // drops to 1.
        shown = showAndClose(shake());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.result1BoxView).getVisibility());
        assertEquals("再接再厉", textOf(shown, R.id.value1TextView));
        assertEquals("您还有 1 次机会", textOf(lottery, R.id.msgTextView));
        lottery.findViewById(R.id.historyTextView).performClick();
        assertEquals("https://www.shop.example//AppShop/DrawingBox.aspx?SessionId=" + Preferences.getAccessToken(),
                nextStartedActivity(lottery, WebViewActivity.class).getStringExtra("webUrl"));
        lottery.findViewById(R.id.imgBack).performClick();
        screen.pause().stop().destroy();
        // Destroying the screen must release the player, leaving it in END.
        assertEquals(ShadowMediaPlayer.State.END, sound.getState());
    }

    // Draw errors: no draws left today, an expired session (107), no member at all; the sound failing to load stops no draw.
    @Test
    public void drawErrorsReachTheUser() throws Exception {
        // Maps every file descriptor to the source "notice", so the exception added next is thrown
        // when the sound loads.
        DataSource.setFileDescriptorTransform((fd, offset) -> "notice");
        ShadowMediaPlayer.addException(DataSource.toDataSource("notice"), new IOException("no sound"));
        open("13700137000", "pass456", "小明");
        // This member has three draws; the shake after them is refused with a toast.
        for (int i = 0; i < 3; i++) {
            showAndClose(shake());
        }
        assertNull(shake());
        assertEquals("今天的抽奖次数已用完", latestToastText());
        assertTrue(loggedIn());
        // With a token the server rejects, the draw fails with the expired-session toast, logs the
        // user out and clears the member info.
        Preferences.setAccessToken("0badc0ffee");
        assertNull(shake());
        assertEquals("登录已失效，请重新登录", latestToastText());
        assertFalse(loggedIn());
        assertNull(Preferences.getMemberinfo());
        // With no member left, a shake only toasts the login prompt, and history starts nothing.
        assertNull(shake());
        assertEquals(lottery.getString(R.string.toast_login_prompts), latestToastText());
        lottery.findViewById(R.id.historyTextView).performClick();
        assertNull(nextStartedActivity(lottery));
    }
}
