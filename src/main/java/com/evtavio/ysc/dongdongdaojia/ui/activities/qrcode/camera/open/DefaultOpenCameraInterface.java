/*
 * Opens the device's default camera through the platform Camera.open call, implementing
 * OpenCameraInterface.
 */
package com.evtavio.ysc.dongdongdaojia.ui.activities.qrcode.camera.open;

import android.hardware.Camera;

final class DefaultOpenCameraInterface implements OpenCameraInterface {

	@Override
	public Camera open() {
		return Camera.open();
	}

}
