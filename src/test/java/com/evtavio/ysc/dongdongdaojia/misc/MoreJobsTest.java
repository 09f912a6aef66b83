package com.evtavio.ysc.dongdongdaojia.misc;

import android.Manifest;
import android.app.AlertDialog;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.ShopTestSupport;
import com.evtavio.ysc.dongdongdaojia.jservices.GTPushIntentService;
import com.evtavio.ysc.dongdongdaojia.ui.activities.MainActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.more.AboutActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.more.HiMessageActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.products.ProductDetailActivity;
import com.evtavio.ysc.dongdongdaojia.ui.activities.qrcode.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest extends ShopTestSupport {
    /**
     * Registers the push intent service, sends the payload as UTF-8 bytes and runs the push
     * services, so the message has been handled before this returns.
     */
    private static void push(String taskId, String json) {
        PushManager.getInstance().registerPushIntentService(application(), GTPushIntentService.class);
        PushManager.sendTransmitMessage(taskId, json.getBytes(StandardCharsets.UTF_8));
        runPushServices();
    }

    /**
     * Row text comes from a view the adapter builds anew, so it reflects the current read state;
     * the unread marker is part of the text, so callers compare it whole.
     */
    private static String title(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(android.R.id.text1)).getText().toString();
    }

    // Job: pushed messages are listed newest first, unread ones marked; a tapped row shows read (what a tap opens and
    // marks read is PushMessageTest's, through the same NotificationClickedReceiver).
    @Test
    public void messagesListNewestFirstAndOpen() {
        // Pushed first, so task2 is the newest and must head the list.
        push("task1", "{\"PushTitle\":\"新品上市\",\"PushContent\":\"苹果到货\",\"url\":\"www.shop.example/AppShop/Topics.aspx?id=1\"}");
        push("task2", "{\"PushTitle\":\"限时特价\",\"PushContent\":\"龙井八折\",\"productid\":\"4\"}");
        HiMessageActivity messages = startScreen(HiMessageActivity.class);
        ListView list = messages.findViewById(R.id.messageListView);
        assertEquals(2, list.getAdapter().getCount());
        // The "● " prefix marks an unread row.
        assertEquals("● 限时特价", title(list, 0));
        assertEquals("● 新品上市", title(list, 1));
        // Tapping row 0 marks it read, so the rebuilt row loses the prefix.
        list.performItemClick(null, 0, 0);
        assertEquals("限时特价", title(list, 0));
    }

    // Job: About, from the member tab, shows the version; the check answers that it is the newest, or downloads a newer one;
    // a download that the network drops closes its dialog.
    @Test
    public void aboutChecksTheVersion() throws Exception {
        MainActivity main = startApp().get();
        main.findViewById(R.id.index_nav_btn_04).performClick();
        // The about entry may not exist right after the tab switch, hence the wait before clicking
        // it.
        waitUntil(() -> main.findViewById(R.id.aboutView) != null);
        main.findViewById(R.id.aboutView).performClick();
        AboutActivity about = startScreen(AboutActivity.class, nextStartedActivity(main, AboutActivity.class));
        assertEquals("版本 1.0", textOf(about, R.id.versionTV));
        about.findViewById(R.id.checkUpdateTV).performClick();
        // The server's AppVersion still equals the shown 1.0, so the check reports the newest
        // version.
        waitForToast("当前已是最新版本");

        // Raising the server version above 1.0 makes the next check offer an update; the download
        // also needs storage permission and mounted external storage.
        seed("set|AppVersion|1.0", "set|AppVersion|1.1");
        shadowOf(application()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        about.findViewById(R.id.checkUpdateTV).performClick();
        // The update offer is the dialog titled with the app name; confirming earlier would answer
        // an older dialog.
        waitUntil(() -> "咚咚到家".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        confirm();
        // Lets the confirm's posted work run so the download dialog exists before it is read.
        idleMainLooper();
        AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("正在下载更新", shadowOf(download).getTitle().toString());
        waitUntil(() -> !download.isShowing());

        about.findViewById(R.id.checkUpdateTV).performClick();
        waitUntil(() -> "咚咚到家".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // Going offline between the offer and the confirm makes the download fail; its dialog must
        // still close.
        offline();
        confirm();
        idleMainLooper();
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("正在下载更新", shadowOf(failed).getTitle().toString());
        waitUntil(() -> !failed.isShowing());
    }

    // Job: the home page's scan button opens the scanner; a QR code in a camera frame is decoded and its link opens like a home-page link.
    @Test
    public void scannedLinkOpens() throws Exception {
        shadowOf(application()).grantPermissions(Manifest.permission.CAMERA);
        setPosition(22.70, 114.30); // no store near: the countdown ends on the platform home with its scan button
        MainActivity main = startScreen(MainActivity.class, null);
        waitUntil(() -> main.findViewById(R.id.timeTV) != null);
        // Runs the main looper past the countdown so the platform home, with its scan button, is
        // shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitUntil(() -> main.findViewById(R.id.scanButtonView) != null);
        main.findViewById(R.id.scanButtonView).performClick();
        CaptureActivity capture = startScreen(CaptureActivity.class, waitForNextStartedActivity(CaptureActivity.class));
        SurfaceView preview = capture.findViewById(R.id.previewView);
        // The fake surface never fires these callbacks itself; calling surfaceCreated lets the
        // activity open its camera before the field is read.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // The camera field is private; reflection reaches it so a frame can be fed to its preview
        // callback at the camera's own preview size.
        Field field = CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(capture);
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode("evtavio://webShowProduct/null/4", BarcodeFormat.QR_CODE, size.width, size.height);
        // YUV 4:2:0 layout: a full-size luminance plane and a half-size chroma plane, so
        // width*height*3/2 bytes, e.g. 640x480 gives 460800. Only the luminance bytes are written;
        // chroma stays 0.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < size.width * size.height; i++) {
            // Row-major: i % width is x and i / width is y; dark modules become 0 and light ones
            // 255.
            frame[i] = (byte) (code.get(i % size.width, i / size.width) ? 0 : 255);
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // Decoding is not immediate, so this polls up to 5000 ms for the started screen.
        waitUntil(() -> shadowOf(capture).peekNextStartedActivity() != null, 5000);
        assertEquals("4", nextStartedActivity(capture, ProductDetailActivity.class).getStringExtra(ProductDetailActivity.INTENT_PARAM_ID));
        assertEquals("evtavio://webShowProduct/null/4", textOf(capture, R.id.resultTV));
    }
}
