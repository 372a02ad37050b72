/**
 * check passes at once when needCopyRight is off or alowDebug is on. Otherwise it fails if total
 * heap memory is exactly 8000000 or if checkCrack finds any class named in Config.crack.
 */
public final class CopyRight {
	public static boolean check() {
		boolean returnValue = false;

		// 不需要版权检测,直接返回成功
		if (!Config.needCopyRight) {
			return true;
		} else {
			returnValue = true;

			// 调试版直接放行了
			if (!Config.alowDebug) {
				if (Runtime.getRuntime().totalMemory() == 8000000L) {
					returnValue = false;
				}

				// 检测破解
				if (!checkCrack()) {
					returnValue = false;
				}
			}
		}

		return returnValue;
	}

	// 破解检测: 任一配置的类存在即视为破解
	private static boolean checkCrack() {
		boolean found = false;

		for (int i = 0; Config.crack != null && i < Config.crack.length; i++) {
			try {
				Class.forName(Config.crack[i]);

				found = true;

				break;
			} catch (ClassNotFoundException ex) {
				// 类不存在,继续检测下一个
			}
		}

		return !found;
	}

}
