/*
 * Sends game account, payment, score and ranking requests to a pay server over HTTP POST and
 * reports each outcome through the abstract callBack, which a subclass supplies. Each public
 * request method packs a big-endian body, starting with its action code, into a new NetSender.
 * That NetSender runs on its own thread, connects directly or through the proxy URL depending on
 * useProxy, and decodes the reply. The server URLs live in static fields that every constructor
 * call rewrites, so all instances share the last values. callBack is invoked from the worker
 * thread, never from the caller's thread.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public abstract class NetPay {

	/**
	 * Action codes are written as the first short of every request body. The two network checks
	 * send a one-byte body and are answered from the HTTP status alone.
	 */
	public static final short ACT_CHECK_CMNET	= 1;// 检测是否CMNET
	public static final short ACT_CHECK_CMWAP	= 2;// 检测是否CMWAP
	public static final short ACT_LOGIN			= 3;// 登陆
	public static final short ACT_REGISTER		= 4;// 注册
	public static final short ACT_PAY			= 5;// 支付
	public static final short ACT_QUERY_MONEY	= 6;// 查询余额
	public static final short ACT_UPLOAD_SCORE	= 7;// 上传分数
	public static final short ACT_QUERY_RANKING	= 8;// 查询排行榜
	public static final short ACT_QUERY_SCORE	= 9;// 查询用户分数
	public static final short ACT_QUERY_SMSCMD	= 10;// 查询短信触发指令
	public static final short ACT_QUERY_SMS_ACTIVITY = 11;// 超过一定数目的短信费用返回
	
	// 结果类型
	public static final byte RESULT_SUCCESS		= 0;// 成功
	/**
	 * Codes passed as retCode to callBack. ACCESSDENIED comes from a SecurityException, and
	 * NETFAILURE from a non-200 status or a connection or IO exception. A server reply byte of 1
	 * maps to SUCCESS and any other reply byte maps to OTHERERROR.
	 */
	public static final byte RESULT_ACCESSDENIED = 1;// 访问被拒绝
	public static final byte RESULT_NETFAILURE	= 2;// 联网失败
	public static final byte RESULT_OTHERERROR	= 3;// 其他异常
	
	/**
	 * Static, so shared by every NetPay instance and rewritten by each constructor; NetSender.run
	 * reads them only when the request actually goes out.
	 */
	private static String address;
	private static String proxyAddress;
	private static String serverIP;
	
	/**
	 * Read by the worker thread when it connects, after its 500 ms delay, so a change made just
	 * after a request is queued can still affect that request.
	 */
	private boolean useProxy;// 是否使用代理服务器

	/**
	 * Runs on the NetSender worker thread, outside the caller's thread. For parsed server replies,
	 * action is the code echoed by the server, not the one the request was sent with.
	 */
	abstract public void callBack(int action, int retCode, String data);

	
	public NetPay() {
		// Defaults. When the netpay.server property is set it replaces both hosts, so both URLs
		// become identical and useProxy then only decides whether the X-Online-Host header is
		// added.
		serverIP = "wap.paygame.example";
		proxyAddress = "http://10.0.0.172:80/payServer.do";
		String server = System.getProperty("netpay.server");// 主机:端口，设置后两个地址都指向它
		if (server != null) {
			serverIP = server;
			proxyAddress = "http://"+server+"/payServer.do";
		}
		address = "http://"+serverIP+"/payServer.do";
	}
	
	/** 检测手机网络是否CMNET */
	public void checkCMNet() {
		NetSender netSender = new NetSender();
		netSender.act = ACT_CHECK_CMNET;
		netSender.listener = this;
		// A single zero byte keeps sendBytes non-null so sendData starts the thread; run never
		// parses a reply for the check actions.
		netSender.sendBytes = new byte[1];
		netSender.sendData();
	}

	/** 检测手机网络是否是CMWAP */
	public void checkCMWap() {
		NetSender netSender = new NetSender();
		netSender.act = ACT_CHECK_CMWAP;
		netSender.listener = this;
		netSender.sendBytes = new byte[1];
		netSender.sendData();
	}
	
	/** 是否使用代理服务器（如CMWAP，联通WAP） */
	public boolean isUseProxy() {
		return useProxy;
	}

	/** 用户登陆 */
	public void login(String username, String password) {
		NetSender netSender = new NetSender();
		netSender.listener = this;
		netSender.act = ACT_LOGIN;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			// Fields follow the action short in a fixed order that the server must read
			// identically. writeUTF prefixes each string with a two-byte length and throws
			// NullPointerException for null, which the IOException catch does not handle.
			dos.writeShort(netSender.act);
			dos.writeUTF(username);
			dos.writeUTF(password);
		} catch (IOException e) {
			e.printStackTrace();
		}
		netSender.sendBytes = baos.toByteArray();
		netSender.sendData();
	}

	/** 用户扣费 */
	public void pay(String username, String password, String gameCode,
			String chargeCode, int coin) {
		NetSender netSender = new NetSender();
		netSender.listener = this;
		netSender.act = ACT_PAY;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeShort(netSender.act);
			dos.writeUTF(username);
			dos.writeUTF(password);
			dos.writeUTF(gameCode);
			dos.writeUTF(chargeCode);
			// coin is written as a full four-byte int.
			dos.writeInt(coin);
		} catch (IOException e) {
			e.printStackTrace();
		}
		netSender.sendBytes = baos.toByteArray();
		netSender.sendData();
	}

	/** 查询游戏触发指令列表 */
	public void queryGameSmsCmd(String gameCode, String channelCode, int price) {
		NetSender netSender = new NetSender();
		netSender.listener = this;
		netSender.act = ACT_QUERY_SMSCMD;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeShort(netSender.act);
			dos.writeUTF(gameCode);
			dos.writeUTF(channelCode);
			// writeShort keeps only the low 16 bits, e.g. a price of 70000 is sent as 4464.
			dos.writeShort(price);
		} catch (IOException e) {
			e.printStackTrace();
		}
		netSender.sendBytes = baos.toByteArray();
		netSender.sendData();		
	}

	/** 查询余额 */
	public void queryMoney(String username, String password) {
		NetSender netSender = new NetSender();
		netSender.listener = this;
		netSender.act = ACT_QUERY_MONEY;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeShort(netSender.act);
			dos.writeUTF(username);
			dos.writeUTF(password);
		} catch (IOException e) {
			e.printStackTrace();
		}
		netSender.sendBytes = baos.toByteArray();
		netSender.sendData();
	}

	/** 查询排行榜 */
	public void queryRanking(String gameCode, int scoreType, String username,
			int page, int rowsPerPage) {
		NetSender netSender = new NetSender();
		netSender.listener = this;
		netSender.act = ACT_QUERY_RANKING;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeShort(netSender.act);
			dos.writeUTF(gameCode);
			// scoreType is sent as one byte and page and rowsPerPage as two bytes each; higher
			// bits are dropped.
			dos.writeByte(scoreType);
			dos.writeUTF(username);
			dos.writeShort(page);
			dos.writeShort(rowsPerPage);
		} catch (IOException e) {
			e.printStackTrace();
		}
		netSender.sendBytes = baos.toByteArray();
		netSender.sendData();
	}

	/** 查询用户分数 */
	public void queryScore(String gameCode, String username, String password,
			int scoreType) {
		NetSender netSender = new NetSender();
		netSender.listener = this;
		netSender.act = ACT_QUERY_SCORE;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeShort(netSender.act);
			dos.writeUTF(gameCode);
			dos.writeUTF(username);
			dos.writeUTF(password);
			dos.writeByte(scoreType);
		} catch (IOException e) {
			e.printStackTrace();
		}
		netSender.sendBytes = baos.toByteArray();
		netSender.sendData();
	}

	/** 查询超过一定额度的SMS费用返回活动 */
	public void querySmsActivity(String gatecode, String phonenumber) {
		NetSender netSender = new NetSender();
		netSender.listener = this;
		netSender.act = ACT_QUERY_SMS_ACTIVITY;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeShort(netSender.act);
			dos.writeUTF(gatecode);
			dos.writeUTF(phonenumber);
		} catch (IOException e) {
			e.printStackTrace();
		}
		netSender.sendBytes = baos.toByteArray();
		netSender.sendData();
	}
	
	/** 用户注册 */
	public void register(String username, String password, String phone) {
		NetSender netSender = new NetSender();
		netSender.listener = this;
		netSender.act = ACT_REGISTER;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeShort(netSender.act);
			dos.writeUTF(username);
			dos.writeUTF(password);
			// A null phone is sent as an empty string so writeUTF does not throw.
			dos.writeUTF(phone!=null?phone:"");
		} catch (IOException e) {
			e.printStackTrace();
		}
		netSender.sendBytes = baos.toByteArray();
		netSender.sendData();
	}

	/** 设置是否使用代理服务器（如CMWAP，联通WAP） */
	public void setUseProxy(boolean useProxy) {
		this.useProxy = useProxy;
	}

	/** 上传分数 */
	public void uploadScore(String username, String password, String gameCode,
			int scoreType, int score) {
		NetSender netSender = new NetSender();
		netSender.listener = this;
		netSender.act = ACT_UPLOAD_SCORE;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeShort(netSender.act);
			dos.writeUTF(username);
			dos.writeUTF(password);
			dos.writeUTF(gameCode);
			dos.writeByte(scoreType);
			dos.writeInt(score);
		} catch (IOException e) {
			e.printStackTrace();
		}
		netSender.sendBytes = baos.toByteArray();
		netSender.sendData();
	}

	/**
	 * Used for a single request: it holds the body, the action code and the open connection for
	 * one run.
	 */
	class NetSender implements Runnable {
		private HttpConnection httpCon;
		public int act;
		public NetPay listener;
		byte[] sendBytes;

		/** 连接网络 */
		private HttpConnection openLink(boolean useProxy, String address, String proxyAddress, String serverIP) throws Exception{
			
			// With the proxy, the request goes to proxyAddress and the real host travels in the
			// X-Online-Host header set below.
			String url = useProxy ? proxyAddress : address;

			// The third argument asks the implementation to raise timeout exceptions, which reach
			// run as IOException.
			httpCon = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
			httpCon.setRequestMethod("POST");
			httpCon.setRequestProperty("Connection", "close");
			httpCon.setRequestProperty("Pragma", "no-cache");
			httpCon.setRequestProperty("User-Agent",
					"Profile/MIDP-2.0 Configuration/CLDC-1.0");
			httpCon.setRequestProperty("Content-Language", "zh-cn");
			httpCon.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			httpCon.setRequestProperty("Accept", "text/plain");
			if (useProxy) {
				httpCon.setRequestProperty("X-Online-Host", serverIP);
			}
			return httpCon;
		}
		
		public void run() {
			try {
				// Delays each request by 500 ms before connecting; useProxy and the static URLs
				// are read only after this pause.
				Thread.sleep(500);
				httpCon = openLink(useProxy, address, proxyAddress, serverIP);// 打开联网
				OutputStream os = httpCon.openOutputStream();
				os.write(sendBytes);
				os.close();
				// Only status 200 is treated as a reply; any other code becomes RESULT_NETFAILURE.
				int responseCode = httpCon.getResponseCode();
				if (responseCode == 200) {
					if (act == ACT_CHECK_CMWAP) {
						listener.callBack(act, RESULT_SUCCESS, "CMWAP连接成功");
					} else if (act == ACT_CHECK_CMNET) {
						listener.callBack(act, RESULT_SUCCESS, "CMNET连接成功");
					} else {
						
						// Reads the whole body into memory in 256-byte chunks until end of stream.
						// A short or empty body then fails in readShort or readUTF with an
						// EOFException, reported as an IO failure.
						InputStream is = httpCon.openInputStream();
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						byte[] buff = new byte[256];
						while (true) {
							int readLen = is.read(buff);
							if (readLen == -1) {
								break;
							}
							baos.write(buff, 0, readLen);
						}
						buff = baos.toByteArray();
						DataInputStream dis = new DataInputStream(
								new ByteArrayInputStream(buff));
						
						// Reply layout mirrors the request: action short, one result byte, then a
						// length-prefixed UTF string. Bytes after the string are ignored.
						short actRet = dis.readShort();
						int resultRet = dis.readByte();
						String strData = dis.readUTF();
						is.close();

						// Only a result byte of exactly 1 counts as success, e.g. 0 or 2 both
						// yield RESULT_OTHERERROR together with the server's message.
						listener.callBack(actRet, resultRet == 1 ? RESULT_SUCCESS
								: RESULT_OTHERERROR, strData);
					}
				} else {
					if (act == ACT_CHECK_CMWAP) {
						listener.callBack(act, RESULT_NETFAILURE, "CMWAP连接失败");
					} else if (act == ACT_CHECK_CMNET) {
						listener.callBack(act, RESULT_NETFAILURE, "CMNET连接失败");
					} else {
						listener.callBack(act, RESULT_NETFAILURE, "联网失败 responseCode="+responseCode);
					}
				}

			} catch (SecurityException ex) {
				listener.callBack(act, RESULT_ACCESSDENIED, "用户拒绝联网");
			} catch (ConnectionNotFoundException e) {
				listener.callBack(act, RESULT_NETFAILURE, "联网失败");
			} catch (IOException e) {
				listener.callBack(act, RESULT_NETFAILURE, "联网IO异常");
			} catch (Exception e) {
				listener.callBack(act, RESULT_OTHERERROR, "其他异常");
				e.printStackTrace();
			} finally {
				// Closes the connection whether a reply arrived or an exception occurred; close
				// errors are only printed.
				try {
					if (httpCon != null) {
						httpCon.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/** 发送参数数据 */
		public void sendData() {
			// With no body nothing is sent and callBack is never invoked.
			if (sendBytes == null) {
				return;
			}
			new Thread(this).start();
		}
	}
}
