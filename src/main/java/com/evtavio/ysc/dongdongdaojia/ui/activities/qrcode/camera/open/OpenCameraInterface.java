/*
 * Declares a single operation that returns an opened Camera, which DefaultOpenCameraInterface
 * implements.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.qrcode.camera.open;

import android.hardware.Camera;

public interface OpenCameraInterface {
	Camera open();
}
