package com.evtavio.ysc.dongdongdaojia.ui.activities.qrcode.camera.open;

/**
 * Gives the scan screen a way to open the camera; DefaultOpenCameraInterface is package-private.
 */
public final class OpenCameraManager {

	/**
	 * Returns a new DefaultOpenCameraInterface on every call.
	 */
	public OpenCameraInterface build() {
		return new DefaultOpenCameraInterface();
	}
}
