/*
 * Edits the palette of PNG image bytes without decoding them. Each editor works on a copy of the
 * input, finds the palette data with findPalette, rewrites its three-byte RGB entries in place,
 * then uses updateCRC to recompute the four-byte CRC stored right after the palette, covering the
 * four name bytes and the data. crcTable is filled once by the static initializer. When no palette
 * is found, the copy is returned unchanged. getColorsFromImage separately reads one pixel row from
 * a decoded Image.
 */
import javax.microedition.lcdui.Image;

public final class ColorTools {
	public static byte[] changePalette(byte[] image, int[] findColor,
			int toColor) {
		return changePalette(image, findColor, new int[] { toColor });
	}

	/**
	 * Colours are 0xRRGGBB, and findColor[k] becomes toColor[k]. Returns null when image or
	 * toColor is null.
	 */
	public static byte[] changePalette(byte[] image, int[] findColor,
			int[] toColor) {
		byte[] tmp = null;

		if (image != null && toColor != null && image != null) {
			tmp = new byte[image.length];

			System.arraycopy(image, 0, tmp, 0, image.length);

			int[] palleteLocation = findPalette(tmp);// 第一个为pallete开始的位置
														// 第二个为pallete长度信息

			if (palleteLocation != null) {
				// 替换所需颜色
				changeColor(tmp, palleteLocation[0], palleteLocation[1],
						findColor, toColor);

				/* 更新pallete校验信息 */
				int crc = updateCRC(tmp, palleteLocation[0] - 4,
						palleteLocation[1] + 4);
				// The CRC is stored big-endian after the data: start+len gets bits 24-31 and
				// start+len+3 gets bits 0-7, so start 41 and length 48 fill bytes 89 to 92.
				tmp[palleteLocation[0] - 1 + palleteLocation[1] + 4] = (byte) (crc >>> 0);
				tmp[palleteLocation[0] - 1 + palleteLocation[1] + 3] = (byte) (crc >>> 8);
				tmp[palleteLocation[0] - 1 + palleteLocation[1] + 2] = (byte) (crc >>> 16);
				tmp[palleteLocation[0] - 1 + palleteLocation[1] + 1] = (byte) (crc >>> 24);
			}
		}

		return tmp;
	}

	/* 调整亮度 (brightValue 为百分比, 大于100时不改变) */
	public static byte[] changeBright(byte[] image, int brightValue) {
		// Each channel becomes c*brightValue/100 in integer math, so 200 at 50 gives 100. Above
		// 100 the copy stays untouched and its CRC is not rewritten.
		byte[] tmp;

		if (image == null) {
			tmp = null;
		} else {
			tmp = new byte[image.length];

			System.arraycopy(image, 0, tmp, 0, image.length);

			int[] palleteLocation = findPalette(tmp);// 第一个为pallete开始的位置
														// 第二个为pallete长度信息
			short r, g, b;

			if (palleteLocation != null) {
				for (int i = palleteLocation[0]; i < palleteLocation[0]
						+ palleteLocation[1]; i += 3) {
					r = (short) (tmp[i] & 0xff);
					g = (short) (tmp[i + 1] & 0xff);
					b = (short) (tmp[i + 2] & 0xff);

					if (brightValue <= 100) {
						tmp[i] = (byte) (r * brightValue / 100);
						tmp[i + 1] = (byte) (g * brightValue / 100);
						tmp[i + 2] = (byte) (b * brightValue / 100);
					}
				}

				if (brightValue <= 100) {
					/* 更新pallete校验信息 */
					int crc = updateCRC(tmp, palleteLocation[0] - 4,
							palleteLocation[1] + 4);
					tmp[palleteLocation[0] - 1 + palleteLocation[1] + 4] = (byte) (crc >>> 0);
					tmp[palleteLocation[0] - 1 + palleteLocation[1] + 3] = (byte) (crc >>> 8);
					tmp[palleteLocation[0] - 1 + palleteLocation[1] + 2] = (byte) (crc >>> 16);
					tmp[palleteLocation[0] - 1 + palleteLocation[1] + 1] = (byte) (crc >>> 24);
				}
			}
		}

		return tmp;
	}

	/* 将调色板颜色与混合色混合
	 * blendColor 为 ARGB, 高8位为混合的 alpha 值
	 * */
	public static byte[] alphaBlend(byte[] image, int[] findColor,
			long blendColor) {
		byte[] tmp;

		if (image == null) {
			tmp = null;
		} else {
			tmp = new byte[image.length];

			System.arraycopy(image, 0, tmp, 0, image.length);
			
			int[] palleteLocation = findPalette(tmp);// 第一个为pallete开始的位置
			// 第二个为pallete长度信息
			short r, g, b, findR, findG, findB;

			if (palleteLocation != null) {
				// Each blended channel is ((255-alpha)*c + blend*alpha) >> 8, so alpha 128, c 200
				// and blend 0 give 25400 >> 8 = 99. The shift divides by 256, so alpha 255 with
				// blend 255 gives 254.
				short blendAlpha = (short) (0x00ff & (blendColor >>> 24));
				short blendR = (short) (0x00ff & (blendColor >> 16));
				short blendG = (short) (0x00ff & (blendColor >> 8));
				short blendB = (short) (0x00ff & blendColor);
				
				for (int i = palleteLocation[0]; i < palleteLocation[0]
						+ palleteLocation[1]; i += 3) {
					r = (short) (tmp[i] & 0xff);
					g = (short) (tmp[i + 1] & 0xff);
					b = (short) (tmp[i + 2] & 0xff);

					// With findColor given, an entry is blended only if it equals one of those
					// colours; a null findColor blends every entry.
					if (findColor != null) {
						for (int j = 0; j < findColor.length; j++) {
							findR = (short) ((findColor[j] & 0xff0000) >> 16);
							findG = (short) ((findColor[j] & 0xff00) >> 8);
							findB = (short) (findColor[j] & 0xff);

							if (findR == r && findG == g && findB == b) {
								findB = 255;
								tmp[i] = (byte) ((((255 - blendAlpha) * r)
										+ (blendR * blendAlpha) >> 8));
								tmp[i + 1] = (byte) (((255 - blendAlpha) * g
										+ (blendG * blendAlpha) >> 8));
								tmp[i + 2] = (byte) (((255 - blendAlpha) * b
										+ (blendB * blendAlpha) >> 8));

								break;
							}
						}
					} else {
						tmp[i] = (byte) (((255 - blendAlpha) * r
								+ (blendR * blendAlpha) >> 8));
						tmp[i + 1] = (byte) (((255 - blendAlpha) * g
								+ (blendG * blendAlpha) >> 8));
						tmp[i + 2] = (byte) (((255 - blendAlpha) * b
								+ (blendB * blendAlpha) >> 8));
					}
				}

				/* 更新pallete校验信息 */
				int crc = updateCRC(tmp, palleteLocation[0] - 4,
						palleteLocation[1] + 4);
				tmp[palleteLocation[0] + palleteLocation[1] + 3] = (byte) (crc >>> 0);
				tmp[palleteLocation[0] + palleteLocation[1] + 2] = (byte) (crc >>> 8);
				tmp[palleteLocation[0] + palleteLocation[1] + 1] = (byte) (crc >>> 16);
				tmp[palleteLocation[0] + palleteLocation[1]] = (byte) (crc >>> 24);
			}
		}
		
		return tmp;
	}
	
	/**
	 * Scans for the four-byte sPLTE sequence and returns {index just after it, palette length}.
	 * The length is the big-endian int in the four bytes before the name, so bytes 00 00 00 30
	 * give 48, or 16 entries. Returns null if the sIDAT sequence completes first or neither is
	 * found. Both sequences share the counter cnt. Bytes are compared as hex strings, so bytes of
	 * 0x80 and above never match.
	 */
	private static int[] findPalette(byte[] image) {
		if (image != null) {
			final String[] sPLTE = new String[] { "50", "4c", "54", "45" };
			final String[] sIDAT = new String[] { "49", "44", "41", "54" };
			int cnt = 0;

			/* 寻找pallete名称 */
			for (int i = 0; i < image.length; i++) {
				if (Integer.toHexString(image[i]).equals(sPLTE[cnt])) {
					cnt++;

					if (cnt >= 4) {
						// 第一个为pallete开始的位置
						int palleteStart = i + 1;
						// 第二个为pallete长度, 位于名称前的4个字节
						int paletteLen = ((image[i - 3 - 4] & 0xff) << 24)
								+ ((image[i - 3 - 3] & 0xff) << 16)
								+ ((image[i - 3 - 2] & 0xff) << 8)
								+ (image[i - 3 - 1] & 0xff);

						return new int[] { palleteStart, paletteLen };
					}
				} else if (Integer.toHexString(image[i]).equals(sIDAT[cnt])) {
					cnt++;

					if (cnt >= 4) {
						return null;
					}
				} else {
					// A partial match is reset here, and the current byte is checked again as
					// the start of a new match.
					if (cnt != 0) {
						cnt = 0;
						i--;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Walks length bytes from index, three per entry. Colours are cast to signed bytes so they
	 * compare equal to the raw palette bytes. The first matching findColor[k] wins and is replaced
	 * by toColor[k], or by the last toColor once k runs past its end. With findColor null, every
	 * entry becomes toColor[0].
	 */
	private static void changeColor(byte[] image, int index, int length,
			int[] findColor, int[] toColor) {
		for (int i = index; i < index + length; i += 3) {
			byte findR, findG, findB;
			byte toR, toG, toB;

			if (findColor != null) {
				for (int k = 0; k < findColor.length; k++) {
					findR = (byte) ((findColor[k] & 0xff0000) >> 16);
					findG = (byte) ((findColor[k] & 0xff00) >> 8);
					findB = (byte) (findColor[k] & 0xff);

					/* 目标颜色 */
					if (k < toColor.length) {
						toR = (byte) ((toColor[k] & 0xff0000) >> 16);
						toG = (byte) ((toColor[k] & 0xff00) >> 8);
						toB = (byte) (toColor[k] & 0xff);
					} else {
						toR = (byte) ((toColor[toColor.length - 1] & 0xff0000) >> 16);
						toG = (byte) ((toColor[toColor.length - 1] & 0xff00) >> 8);
						toB = (byte) (toColor[toColor.length - 1] & 0xff);
					}

					if (image[i] == findR && image[i + 1] == findG
							&& image[i + 2] == findB) {
						image[i] = toR;
						image[i + 1] = toG;
						image[i + 2] = toB;

						break;
					}
				}
			} else {
				toR = (byte) (toColor[0] >> 16 & 0xff);
				toG = (byte) (toColor[0] >> 8 & 0xff);
				toB = (byte) (toColor[0] & 0xff);

				image[i] = toR;
				image[i + 1] = toG;
				image[i + 2] = toB;
			}
		}
	}

	/**
	 * 转为灰度图
	 * */
	public static byte[] toGray(byte[] image, int[] findColor) {
		// Matching entries, or all entries when findColor is null, become grey (3r+6g+b)/10: r
		// 100, g 200, b 50 gives 155 on all three channels.
		byte[] tmp;

		if (image == null) {
			tmp = null;
		} else {
			tmp = new byte[image.length];

			System.arraycopy(image, 0, tmp, 0, image.length);

			int[] palleteLocation = findPalette(tmp);// 第一个为pallete开始的位置
														// 第二个为pallete长度信息
			short r, g, b, findR, findG, findB;

			if (palleteLocation != null) {
				for (int i = palleteLocation[0]; i < palleteLocation[0]
						+ palleteLocation[1]; i += 3) {
					r = (short) (tmp[i] & 0xff);
					g = (short) (tmp[i + 1] & 0xff);
					b = (short) (tmp[i + 2] & 0xff);

					if (findColor != null) {
						for (int j = 0; j < findColor.length; j++) {
							findR = (short) ((findColor[j] & 0xff0000) >> 16);
							findG = (short) ((findColor[j] & 0xff00) >> 8);
							findB = (short) (findColor[j] & 0xff);

							if (findR == r && findG == g && findB == b) {
								r = (short) ((r * 3 + g * 6 + b) / 10);
								tmp[i] = (byte) r;
								tmp[i + 1] = (byte) r;
								tmp[i + 2] = (byte) r;

								break;
							}
						}
					} else {
						r = (short) ((r * 3 + g * 6 + b) / 10);
						tmp[i] = (byte) r;
						tmp[i + 1] = (byte) r;
						tmp[i + 2] = (byte) r;
					}
				}

				/* 更新pallete校验信息 */
				int crc = updateCRC(tmp, palleteLocation[0] - 4,
						palleteLocation[1] + 4);
				tmp[palleteLocation[0] + palleteLocation[1] + 3] = (byte) (crc >>> 0);
				tmp[palleteLocation[0] + palleteLocation[1] + 2] = (byte) (crc >>> 8);
				tmp[palleteLocation[0] + palleteLocation[1] + 1] = (byte) (crc >>> 16);
				tmp[palleteLocation[0] + palleteLocation[1]] = (byte) (crc >>> 24);
			}
		}

		return tmp;
	}

	
	/**
	 * CRC-32 lookup table for the reflected polynomial 0xedb88320, filled by the static block
	 * below.
	 */
	private static int[] crcTable = new int[256];

	static {
		int c;

		for (int n = 0; n < 256; n++) {
			c = n;

			for (int k = 0; k < 8; k++) {
				c = ((c & 1) == 1) ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
			}

			crcTable[n] = c;
		}
	}

	/**
	 * CRC-32 that starts at all ones, folds each byte through crcTable and inverts at the end.
	 * Callers pass the offset of the four name bytes and length+4, so the name and the data are
	 * both covered as a PNG chunk CRC requires.
	 */
	private static int updateCRC(byte[] data, int off, int len) {
		int c = 0xffffffff;

		for (int n = 0; n < len; n++) {
			c = crcTable[(c ^ data[off + n]) & 0xff] ^ c >>> 8;
		}

		c = c ^ 0xffffffff;

		return c;
	}

	/**
	 * Reads pixel row line-1, so line is 1-based, and returns its ARGB values up to the last pixel
	 * with non-zero alpha. A row whose last opaque pixel is at x 2 yields 3 values. A fully
	 * transparent row still yields one value, because lastIndex starts at 0. Returns null for a
	 * null image.
	 */
	public static int[] getColorsFromImage(Image img, int line) {
		int[] returnValue = (int[]) null;

		if (img != null) {
			int[] tmp = new int[img.getWidth()];
			int lastIndex = 0;

			img.getRGB(tmp, 0, img.getWidth(), 0, line - 1, img.getWidth(), 1);

			for (int i = tmp.length - 1; i >= 0; i--) {
				if ((tmp[i] & 0xff000000) != 0) {
					lastIndex = i;

					break;
				}
			}

			returnValue = new int[lastIndex + 1];
			System.arraycopy(tmp, 0, returnValue, 0, returnValue.length);

			return returnValue;
		}

		return returnValue;
	}
}
