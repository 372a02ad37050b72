/*
 * Runs the screen where the player buys in-game silver by SMS, using the fee point stored at
 * SmsPan.smsAllType[8][0]. init builds the offer text and keyPressed pages through it; on its last
 * page the left soft key calls send. send either grants the money directly or starts
 * SmsSender.charge with this object as listener. While smsSending is set, paint shows a wait
 * message and keys are ignored until chargeResult either grants the money through getMoney or
 * switches to the failure text.
 */
import javax.microedition.lcdui.Graphics;

public final class BuyMoney implements SmsListener {
	private int[][][] allMoneyAward;
	private ColorfulText buyMoneyText;
	private String buyMoneyTitle;
	private byte titleY = 8;// 标题的Y坐标
	private short x, y, width, height;// 文本区域的坐标大小

	private byte type;// 短信计费点
	private byte states;
	private static final byte S_BuyMoney = 1;// 购买银两
	private static final byte S_BuyFail = 2;// 购买失败
	private byte index;
	private int buymoney;
	private int addmoney;
	private byte times = 1;

	public BuyMoney(int money, int addmoney) {
		buymoney = money;
		this.addmoney = addmoney;

		x = 10;
		if (SceneCanvas.self.width <= 128) {
			x = 6;
		}
		// The text area starts below the title, leaving titleY above and below one font row.
		y = (short) (titleY + Tools.FONT_ROW_SPACE + titleY);
		width = (short) (SceneCanvas.self.width - x * 2);
		// The height leaves room for the scrolling status line at the bottom plus a 4-pixel gap.
		height = (short) (SceneCanvas.self.height - y - Tools.FONT_ROW_SPACE
				- 4);
		type = SmsPan.smsAllType[8][0];
	}

	public void init() {
		// The pool is cleared both before and after building the text, when configured.
		if (Config.isClearPool) {
			Pool.clearAll();
		}
		getBuyMoneyText();
		states = S_BuyMoney;
		if (Config.isClearPool) {
			Pool.clearAll();
		}
	}
	public void setMoney(int money,int addmoney){
		buymoney = money;
		this.addmoney = addmoney;
	}
	private void setFailInfo(String msg) {
		failInfotext = new ColorfulText();
		failInfotext.setPosotion(x, y);
		failInfotext.setSize(width, height);
		failInfotext.addText(msg, "\n", 0);
		failInfotext.setTextPageCount();
		states = S_BuyFail;
	}

	private ColorfulText failInfotext;

	public void paint(Graphics g) {
		SystemPan.drawBG1(g, 0, 0, SceneCanvas.self.width,
				SceneCanvas.self.height, true);
		SystemPan.drawFrame1(g, 0, 0, SceneCanvas.self.width,
				SceneCanvas.self.height);
		if (smsSending) {
			g.setColor(0xff);
			g.drawString("等待", SceneCanvas.self.width / 2, titleY,
					Graphics.TOP | Graphics.HCENTER);
			g.setColor(0);
			g.drawString("请稍候…", SceneCanvas.self.width / 2,
					SceneCanvas.self.height / 2, Graphics.BOTTOM
							| Graphics.HCENTER);
		} else if (states == S_BuyMoney) {
			if (!SceneCanvas.self.showMeg) {
				if (buyMoneyText != null && !buyMoneyText.isLastPage()) {
					MyTools.drawOkReturn(g, (byte) 2, 3,
							SceneCanvas.self.height - 3,
							SceneCanvas.self.width - 3,
							SceneCanvas.self.height - 3);
				} else {
					MyTools.drawOkReturn(g, (byte) 3, 3,
							SceneCanvas.self.height - 3,
							SceneCanvas.self.width - 3,
							SceneCanvas.self.height - 3);
				}
			}
			g.setColor(0xff);
			g.drawString("购买银两", SceneCanvas.self.width / 2, titleY,
					Graphics.TOP | Graphics.HCENTER);
			buyMoneyText.drawTextByPage(g, 0);
			MyTools.drawScrollText(g, "已购买银两 " + SmsPan.buyMoneyTimes
					+ " 次，拥有银两：" + GameData.money, 23, SceneCanvas.self.height
					- Tools.FONT_ROW_SPACE - 1, SceneCanvas.self.width - 46,
					Tools.FONT_ROW_SPACE, 8, 1, 0xff0000);
		} else if (states == S_BuyFail) {
			MyTools.drawOkReturn(g, (byte) 2, 3, SceneCanvas.self.height
					- 3, SceneCanvas.self.width
					- 3, SceneCanvas.self.height
					- 3);
			g.setColor(0xff);
			g.drawString("失败提示", SceneCanvas.self.width / 2, titleY,
					Graphics.TOP | Graphics.HCENTER);
			failInfotext.drawTextByPage(g, 0);
		}
	}

	protected void keyPressed(int keyCode) {
		if (smsSending) {
			return;
		}
		if (states == S_BuyMoney) {
			if (keyCode == Key.RIGHT_SOFT) {
				close();
			} else if (keyCode == Key.LEFT_SOFT) {
				// Sending is only allowed from the last page, which is also the page where
				// drawOkReturn uses mode 3 instead of 2.
				if (buyMoneyText != null && buyMoneyText.isLastPage()) {
					send();
				}
			} else if (keyCode == 2) {
				// Keys 2 and 5 cycle index over 0..times-1 with wraparound; with times at 1, index
				// always stays 0.
				if (index > 0) {
					index--;
				} else {
					index = (byte) (times - 1);
				}
				getBuyMoneyText();
			} else if (keyCode == 5) {
				if (index < times - 1) {
					index++;
				} else {
					index = 0;
				}
				getBuyMoneyText();
			} else {
				if (buyMoneyText != null) {
					buyMoneyText.upDownByPage(keyCode);
				}
			}
		} else if (states == S_BuyFail) {
			// The right soft key leaves the failure text and returns to the offer.
			if (keyCode == Key.RIGHT_SOFT) {
				states = S_BuyMoney;
			} else {
				if (failInfotext != null) {
					failInfotext.upDownByPage(keyCode);
				}
			}
		}
	}

	private void getMoney() {
		// The base amount and the bonus are added together, so 1000 plus 200 gives 1200.
		int money = buymoney + addmoney;
		GameData.money += money;
		buyMoneyText = new ColorfulText();
		buyMoneyText.setPosotion(x, y);
		buyMoneyText.setSize(width, height);
		SmsPan.buyMoneyTimes += 1;
		buyMoneyText.addText("已获得银两 " + money, null, 0xff);
		// The award index follows the purchase count but is capped at times-1, so every purchase
		// past times reuses the last award.
		byte index = (byte) (SmsPan.buyMoneyTimes - 1);
		if (SmsPan.buyMoneyTimes > times) {
			index = (byte) (times - 1);
		}
		if (allMoneyAward != null) {
			String[] note = Gift.getAwardNote(allMoneyAward[index]);
			if (note != null) {
				Gift.getAward(allMoneyAward[index]);
				buyMoneyText.addText("另外已获得“购买 " + SmsPan.buyMoneyTimes
						+ " 次”的奖励如下：", null, 0xff0000);
				buyMoneyText.addText(note, null, 0xff0000);
			}
		}
		// Saves to record slot 0, which matches the first-record wording of the message shown
		// next.
		GameData.save(0);
		String meg = "购买成功，已保存到第1个记录，谢谢支持！";
		SceneCanvas.self.showMeg(meg, (byte) 0, 0);

		buyMoneyText.addText("是否继续购买？", null, 0);
		SmsPan.addSmsNote(buyMoneyText, type);
		buyMoneyText.setTextPageCount();
	}

	private void getBuyMoneyText() {
		buyMoneyText = new ColorfulText();
		buyMoneyText.setPosotion(x, y);
		buyMoneyText.setSize(width, height);
		buyMoneyTitle = "购买 " + (index + 1) + " 次";
		buyMoneyText.addText("每次可获得银两 " + buymoney, null, 0xff);
		if (addmoney > 0) {
			buyMoneyText.addText("另外每次额外奖励银两" + addmoney, null, 0xff0000);
		}

		if (allMoneyAward != null) {
			String[] note = Gift.getAwardNote(allMoneyAward[index]);
			if (note != null) {
				if (index + 1 >= times) {
					buyMoneyText.addText("购买 " + times + " 次以上（包括" + times
							+ "次）将获得以下奖励：", null, 0xff0000);
				} else {
					buyMoneyText.addText("购买 " + (index + 1) + " 次将获得以下奖励：",
							null, 0xff0000);
				}
				buyMoneyText.addText(note, null, 0xff0000);
			}
		}
		SmsPan.addSmsNote(buyMoneyText, type);
		buyMoneyText.setTextPageCount();
	}

	private void close() {
		// 关闭时，复位状态数据
		if (SceneCanvas.self.game.gameState == Game.GAME_SMSBOARD) {
			SceneCanvas.self.game.buymoney = null;
			SceneCanvas.self.game.isbuyMoney = false;
		} else if (SceneCanvas.self.game.gameState == Game.GAME_SHOP
				|| SceneCanvas.self.game.gameState == Game.GAME_BATTLE
				|| SceneCanvas.self.game.gameState == Game.GAME_STATUS
				|| SceneCanvas.self.game.gameState == Game.GAME_UP_EQUIP) {
			SceneCanvas.self.game.buymoney = null;
			SceneCanvas.self.game.isbuyMoney = false;
		}
		if (Config.isClearPool) {
			Pool.clearAll();
		}
	}

	boolean smsSending;

	@Override
	public void chargeResult(int result, String detail) {
		// Result 0 is success. When SmsConfig.sendTimes is above 1, each success counts toward the
		// fee point and the money is granted only on the last one: with sendTimes 2, the first
		// success just rebuilds the offer, and the second grants the money and clears the counter.
		if (result == 0) {
			boolean isBuyOk = false;
			SmsPan.payedTotal += SmsConfig.smsPrice;
			if (SmsConfig.sendTimes > 1) {
				SmsPan.updataFeePointTime(type);
				if (SmsPan.getFeePointTime(type) >= SmsConfig.sendTimes) {
					isBuyOk = true;
				} else {
					getBuyMoneyText();
				}
			} else {
				isBuyOk = true;
			}

			if (isBuyOk) {
				if (SmsConfig.sendTimes > 1) {
					SmsPan.clearFeePointSendingTime();
				}
				getMoney();
			}
			SmsPan.savePayData();
		}
		else if (result == 1) {
			setFailInfo("发送失败,请检查:\n1.手机欠费停机");
		} else if (result == 2) {
			setFailInfo("发送失败,请检查:\n1.短信发送权限是否被禁用");
		}
		smsSending = false;
	}

	private void send() {
		// Once payedTotal has reached a positive maxPayTotal, the money is granted without sending
		// anything.
		if (SmsConfig.maxPayTotal > 0
				&& (SmsPan.payedTotal >= SmsConfig.maxPayTotal || SmsConfig.maxPayTotal <= 0)) {
			getMoney();
			SmsPan.savePayData();
		} else {
			String cmd = SmsConfig.getSmsCommand(type);
			String tel_number = SmsConfig.getSmsPhone();
			// A fee point with no command goes straight to the success path of chargeResult.
			if (cmd == null) {
				chargeResult(0, null);
			}
			else {
				// Set before charging so paint and keyPressed wait; chargeResult resets it.
				smsSending = true;
				SmsSender.charge(cmd, tel_number, this);
			}
		}
	}

}
