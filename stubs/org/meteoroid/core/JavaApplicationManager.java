/*
 * Stand-in for org.meteoroid.core.JavaApplicationManager, the phone layer (an Android runner)
 * that the game was ported to. Its activity's display is MicroEmulator's emulated display.
 */
package org.meteoroid.core;

import org.microemu.device.DeviceFactory;

public final class JavaApplicationManager {
	private static final JavaApplicationManager instance = new JavaApplicationManager();

	public static JavaApplicationManager getInstance() {
		return instance;
	}

	public AndroidActivityProxy getAndroidActivityProxy() {
		return new AndroidActivityProxy();
	}

	public static final class AndroidActivityProxy {
		public Activity getActivity() {
			return new Activity();
		}
	}

	public static final class Activity {
		public WindowManager getWindowManager() {
			return new WindowManager();
		}
	}

	public static final class WindowManager {
		public Display getDefaultDisplay() {
			return new Display();
		}
	}

	public static final class Display {
		public int getWidth() {
			return DeviceFactory.getDevice().getDeviceDisplay().getFullWidth();
		}

		public int getHeight() {
			return DeviceFactory.getDevice().getDeviceDisplay().getFullHeight();
		}
	}
}
