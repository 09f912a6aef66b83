/*
 * Opens the camera on the preview surface once camera permission is held, and hands preview frames
 * one at a time to a background task that looks for a QR code with ZXing. The surface callbacks
 * drive the camera's life. surfaceCreated starts it, either at once or after the permission dialog
 * returns through onRequestPermissionsResult, and surfaceDestroyed releases it. The decoding flag
 * is shared between the frame callback and the task's result step on the UI thread, so only one
 * frame is decoded at a time. The first code found is shown and opened through OnWebClickListener.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.qrcode;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.evtavio.ysc.dongdongdaojia.R;
import com.evtavio.ysc.dongdongdaojia.ui.activities.qrcode.camera.open.OpenCameraManager;
import com.evtavio.ysc.dongdongdaojia.ui.activities.web.OnWebClickListener;
import com.evtavio.ysc.dongdongdaojia.ui.comm.BaseActivity;
import com.evtavio.ysc.dongdongdaojia.utils.AppUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫一扫：相机预览，逐帧解码二维码，解出的链接像首页链接一样打开（OnWebClickListener）
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Request code for the camera permission dialog; the reply comes back to
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA = 1;
    private SurfaceHolder holder;
    private Camera camera;
    private TextView resultTV;
    /**
     * True while a frame is being decoded, and left true after a code is found, so onPreviewFrame
     * drops every frame that arrives in between.
     */
    private boolean decoding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.imgBack).setOnClickListener(this);
        resultTV = (TextView) findViewById(R.id.resultTV);
        holder = ((SurfaceView) findViewById(R.id.previewView)).getHolder();
        // Camera start waits for surfaceCreated, since setPreviewDisplay needs a surface that
        // already exists.
        holder.addCallback(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // The callback is cleared first so no frame is delivered to a camera that is being
            // released; camera goes back to null so startCamera opens it again when the surface is
            // created anew.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startCamera() {
        // Guards against opening the camera twice, for instance when both surfaceCreated and a
        // permission result call this.
        if (camera != null) return;
        if (!AppUtils.checkPermissionGranted(this, Manifest.permission.CAMERA)) {
            // Without permission nothing is opened here; startCamera runs again from
            // onRequestPermissionsResult once the user grants it.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            return;
        }
        camera = new OpenCameraManager().build().open();
        if (camera == null) {
            showToast("无法打开相机");
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            showToast("无法打开相机");
        }
        // Turns the on-screen preview a quarter turn for a portrait screen; the byte arrays given
        // to onPreviewFrame are not rotated by this.
        camera.setDisplayOrientation(90);
        // Reset so the first frame of a new preview is decoded even if an earlier session stopped
        // on a result.
        decoding = false;
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Camera is the only permission requested on this screen, so the first entry decides; an
        // empty array, as when the dialog is interrupted, counts as refused.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            showToast("未获得相机权限，无法扫描");
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (decoding) return;
        decoding = true;
        // Frame size is read from the live camera parameters so the task knows how to lay out the
        // byte array; a 1280x720 preview gives a task with width 1280 and height 720.
        Camera.Size size = camera.getParameters().getPreviewSize();
        new DecodeTask(size.width, size.height).execute(data);
    }

    private class DecodeTask extends AsyncTask<byte[], Void, Result> {
        private final int width, height;

        DecodeTask(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        protected Result doInBackground(byte[]... frames) {
            // Uses the whole frame with no crop: the first width*height bytes of the default NV21
            // preview are the luminance plane, 921600 bytes for 1280x720, and the colour bytes
            // after them are not read.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frames[0], width, height, 0, 0, width, height, false);
            try {
                // HybridBinarizer turns luminance into black and white by local thresholds; decode
                // throws a ReaderException subtype when no code is found or it cannot be read,
                // which becomes a null result.
                return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Result result) {
            if (result == null) {
                decoding = false; // 没有二维码，继续解下一帧
                return;
            }
            // 停在这个结果上
            resultTV.setText(result.getText());
            resultTV.setTag(result.getText());
            // Runs on the UI thread; resultTV is handed to OnWebClickListener as though it had
            // been tapped, with the decoded text as its tag.
            new OnWebClickListener(CaptureActivity.this).onClick(resultTV);
        }
    }
}
