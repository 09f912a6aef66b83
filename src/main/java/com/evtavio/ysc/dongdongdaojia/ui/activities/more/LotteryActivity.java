/*
 * Runs a shake-to-draw lottery screen: the accelerometer, registered only between onResume and
 * onPause, calls wobble() when any axis passes the threshold. wobble() starts an endless swing
 * animation, a sound, a vibration and, 2000 ms later, a draw request sent through messageHander. A
 * successful draw opens LotteryResultActivity and refreshes the points and chances text. The
 * isTaking flag blocks new shakes until stop() clears it, which happens on any request failure or
 * when the result screen returns.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.app.HiApplication;
import com.evtavio.ysc.dongdongdaojia.app.Preferences;
import com.evtavio.ysc.dongdongdaojia.data.DataParser;
import com.evtavio.ysc.dongdongdaojia.entities.LotteryVo;
import com.evtavio.ysc.dongdongdaojia.exceptions.HiDataException;
import com.evtavio.ysc.dongdongdaojia.ui.activities.web.WebViewActivity;
import com.evtavio.ysc.dongdongdaojia.utils.AppUtils;
import com.evtavio.ysc.dongdongdaojia.utils.HttpUtil;
import com.evtavio.ysc.dongdongdaojia.utils.ViewUtil;

import java.io.IOException;

public class LotteryActivity extends Activity implements SensorEventListener {

    public static final String INTENT_PARAM_POINTS = "points";
    private static final String TAG = "Lottery";
    private MediaPlayer mediaPlayer;
    private SensorManager mSensorManager;
    private TextView titleTextView;
    private TextView msgTextView;
    private ImageView spriteImageView;
    private HttpUtil http;
    /**
     * True from the moment a shake is accepted until stop() runs; while it is set, further sensor
     * events do nothing.
     */
    private boolean isTaking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery);

        titleTextView = (TextView) findViewById(R.id.pointsTextView);
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        msgTextView = (TextView) findViewById(R.id.msgTextView);
        spriteImageView = (ImageView) findViewById(R.id.spriteImageView);
        findViewById(R.id.historyTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppUtils.IsValidAccessToken()) {
                    Toast.makeText(LotteryActivity.this,R.string.toast_login_prompts,Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(LotteryActivity.this, WebViewActivity.class);
                intent.putExtra("webTitle", "中奖记录");
                intent.putExtra("webUrl", ((HiApplication) getApplication()).getAppConfig().getLotteryHistory());
                startActivity(intent);
            }
        });
        init();
    }

    /**
     * Request code 100 ties this to onActivityResult, which ends the running draw once the result
     * screen closes.
     */
    private void showResult(int type, String name, String value) {
        Intent intent = new Intent(this, LotteryResultActivity.class);
        intent.putExtra(LotteryResultActivity.INTENT_TYPE, type);
        intent.putExtra(LotteryResultActivity.INTENT_NAME, name);
        intent.putExtra(LotteryResultActivity.INTENT_VALUE, value);
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful draw leaves the animation running and isTaking set; only the return from
        // the result screen clears them, so no new shake counts until the user dismisses it.
        if (requestCode == 100) {
            stop();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Both texts highlight only the number inside a fixed sentence. points and times must be
     * non-null, because their lengths set the span ranges.
     */
    private void updateUI(String points, String times) {
        String title = "当前可用积分：" + points;
        String msg = String.format("您还有 %1$s 次机会", times);
        SpannableStringBuilder builder = new SpannableStringBuilder(title);
        // The number is the suffix of title. With points "120" the 7-character prefix gives title
        // length 10, so the span covers 7..10.
        int end = title.length(), start = end - points.length();
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFFBB0000);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        builder.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(boldSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(ViewUtil.spToPx(getBaseContext(), 20)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleTextView.setText(builder);

        builder = new SpannableStringBuilder(msg);
        // The prefix before the placeholder in msg is 4 characters including the space, so times
        // begins at index 4. With times "N" the span is 4..5.
        start = 4;
        end = start + times.length();
        colorSpan = new ForegroundColorSpan(0xFFFF6600);
        builder.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The same StyleSpan instance is attached to both builders, so both numbers are bold.
        builder.setSpan(boldSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(ViewUtil.spToPx(getBaseContext(), 22)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msgTextView.setText(builder);
    }

    private void init() {
        // The chance count is not known until the first draw reply, so a placeholder is shown
        // until OnSuccess supplies vo.Times.
        updateUI(getIntent().getStringExtra(INTENT_PARAM_POINTS), "N");
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Sets the device music stream to its maximum, with flags 0 so no volume UI is shown. The
        // player's own volume is then lowered separately.
        audioManager.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                0);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setVolume(1, 1);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Rewinding on completion lets the next wobble() replay the sound from the
                // beginning with start() alone.
                mp.seekTo(0);
            }
        });
        AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.notice);
        try {
            mediaPlayer.setDataSource(
                    file.getFileDescriptor(),
                    file.getStartOffset(),
                    file.getLength());
            // The descriptor is closed once setDataSource has taken it. Every later call goes
            // through the player.
            file.close();
            // This overrides the earlier setVolume(1, 1), so the sound plays at a tenth of the
            // stream volume.
            mediaPlayer.setVolume(0.1f, 0.1f);
            mediaPlayer.prepare();
        } catch (IOException ioe) {
            // A failed load leaves mediaPlayer null. wobble() and onDestroy both check for null,
            // so the screen still works without sound.
            mediaPlayer.release();
            mediaPlayer = null;
        }

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        http = new HttpUtil(this, new HttpUtil.HttpEventListener() {
            @Override
            public void OnTimeOut(int RequestCode) {
                stop();
            }

            @Override
            public void OnSuccess(int RequestCode, String content) {
                Log.v(TAG, content);
                try {
                    // The result screen opens first, then the counts are redrawn from the reply's
                    // Integral and Times. A parse failure skips both and ends the draw.
                    LotteryVo vo = DataParser.getLotteryResult(content);
                    showResult(vo.Type, vo.Name, vo.Content);
                    updateUI(vo.Integral, vo.Times);
                } catch (HiDataException e) {
                    stop();
                    Toast.makeText(LotteryActivity.this, e.Message, Toast.LENGTH_LONG).show();
                    // For error code 107 the stored token is reset to the default and the member
                    // info is cleared, so later IsValidAccessToken checks treat the user as logged
                    // out.
                    if (e.ErrorCode == 107) {
                        Preferences.setAccessToken(AppUtils.DEFAULT_ACCESS_TOKEN);
                        Preferences.setMemberinfo(null);
                    }
                } catch (Exception ex) {
                    stop();
                    Toast.makeText(LotteryActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
                    ex.printStackTrace();
                }

            }

            @Override
            public void OnError(int RequestCode, int ErrorCode, String ErrorMsg) {
                stop();
            }
        });
    }

    /**
     * Ends a draw: cancels the swing started in wobble() and clears isTaking so the next shake can
     * start a new draw.
     */
    private void stop() {
        spriteImageView.getAnimation().cancel();
        isTaking = false;
    }

    private void wobble() {
        if (!AppUtils.IsValidAccessToken()) {
            Toast.makeText(this,R.string.toast_login_prompts,Toast.LENGTH_LONG).show();
            return;
        }
        // The accelerometer delivers many events during one shake, and this guard turns them into
        // a single draw.
        if (isTaking) return;
        isTaking = true;

        final CycleInterpolator interpolator = new CycleInterpolator(3);
        // Pivot is the horizontal centre and bottom edge of the image, so it rocks from its base
        // up to 15 degrees. CycleInterpolator(3) makes it swing back and forth three times in each
        // 1500 ms pass.
        RotateAnimation animation = new RotateAnimation(
                0, 15,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        animation.setStartOffset(1000);
        animation.setDuration(1500);
        // INFINITE repeat keeps the swing going through the request wait; only stop() ends it.
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(interpolator);
        spriteImageView.startAnimation(animation);
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }

        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(800);

        // The draw request is posted 2000 ms after the shake, giving the sound, vibration and
        // animation time to play before the reply arrives.
        messageHander.sendEmptyMessageDelayed(100, 2000);
    }

    Handler messageHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    // Builds the draw URL from the app config base URL and passes the stored
                    // access token as sessionid. The request is sent with request code 1.
                    String url = ((HiApplication) getApplication()).getAppConfig().BaseHttpUrl;
                    url = String.format("%1$s/AppShop/AppShopHandler.ashx?action=lotteryDraw" +
                                    "&sessionid=%2$s",
                            url,
                            Preferences.getAccessToken());
                    http.get(url, 1, -1);
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        // Listening only while the screen is in the foreground means that, once the result screen
        // covers this one, onPause has already stopped shake detection.
        mSensorManager.registerListener(
                this,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
        super.onResume();
    }

    @Override
    protected void onPause() {
        mSensorManager.unregisterListener(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Null when the sound failed to load in init(), so release is skipped.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();
        float[] values = event.values;
        //values[0]:X轴，values[1]：Y轴，values[2]：Z轴
        float range = 14;
        if (sensorType == Sensor.TYPE_ACCELEROMETER &&
                (Math.abs(values[0]) > range
                        || Math.abs(values[1]) > range
                        || Math.abs(values[2]) > range)) {
            wobble();
        }
    }
}
