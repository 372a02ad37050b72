/*
 * Stand-in for org.meteoroid.core.DeviceManager, the phone layer (an Android runner) that the
 * game was ported to. On MicroEmulator it hands resource lookups to the class path.
 */
package org.meteoroid.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DeviceManager {
	public static final DeviceManager device = new DeviceManager();

	/**
	 * The whole resource, whose available() is its full length; null when it is missing.
	 */
	public InputStream getResourceAsStream(String path) {
		InputStream is = DeviceManager.class.getResourceAsStream(path.startsWith("/") ? path : "/" + path);
		if (is == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			is.close();
			return new ByteArrayInputStream(bos.toByteArray());
		} catch (IOException e) {
			return null;
		}
	}
}
