/*
 * Sends one text message on a new thread and reports the outcome through SmsListener: success
 * after sending, access denied on SecurityException, and failure on any other exception.
 */
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable
{
	private String cmd = null;
	private String tel_number = null;
	private SmsListener smsListener;
	private SmsSender(){}
	
	public final static void charge(String cmd,String tel_number,SmsListener lis)
	{
		SmsSender send = new SmsSender();
		send.cmd = cmd;
		send.tel_number = tel_number;
		send.smsListener = lis;
		new Thread(send).start();
	}

	public void run() {
		try {
			// Waits one second first; with a null number nothing is sent and the listener is not
			// called.
			Thread.sleep(1000);
			if(tel_number != null){
				System.out.println("发送" + cmd + "到" + tel_number);
				send(cmd, "sms://" + tel_number);
				smsListener.chargeResult(SmsListener.CHARGE_RESULT_SUCCESS, null);
			}
		} catch (SecurityException se) {
			smsListener.chargeResult(SmsListener.CHARGE_RESULT_ACCESSDENY, null);
		} catch (Exception e) {
			smsListener.chargeResult(SmsListener.CHARGE_RESULT_FAILURE, null);
		}
	}
	
    private void send(String cmd,String address) throws Exception
    {
		MessageConnection conn = (MessageConnection) Connector.open(address);
		TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
		msg.setPayloadText(cmd);
		// A message of zero segments counts as an error; the connection is closed before throwing.
		if (conn.numberOfSegments(msg) <= 0) {
			conn.close();
			throw new Exception();// 告诉出错了
		}
		conn.send(msg);
		conn.close();
    }
}
