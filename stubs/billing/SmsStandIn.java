/*
 * Stand-in for the phone's SMS billing: registers the "sms" scheme of Connector.open with
 * MicroEmulator (start it with --impl billing.SmsStandIn). No SMS leaves this machine and no
 * purchase is paid: send() fails with an IOException, so SmsSender reports
 * CHARGE_RESULT_FAILURE. Only a test's own call of setPaid(true) makes sends go through.
 */
package billing;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;

public final class SmsStandIn implements ImplementationInitialization {
	private static boolean paid;

	/** For tests only: whether the operator accepts (bills) the messages sent from now on. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** Registers the scheme; also callable from a test that starts the MIDlet itself. */
	public static void register() {
		ImplFactory.registerGCF("sms", new ConnectorAdapter() {
			public Connection open(String name, int mode, boolean timeouts) {
				return new SmsConnection(name.substring("sms://".length()));
			}
		});
	}

	public void registerImplementation(Map parameters) {
		register();
	}

	public void notifyMIDletStart() {
	}

	public void notifyMIDletDestroyed() {
	}

	static final class SmsConnection implements MessageConnection {
		private final String number;

		SmsConnection(String number) {
			this.number = number;
		}

		public Message newMessage(String type) {
			return newMessage(type, number);
		}

		/**
		 * The type is ignored and a text message always comes back, whereas the JSR 120 connection
		 * also makes binary messages and rejects unknown types.
		 */
		public Message newMessage(String type, String address) {
			Text msg = new Text();
			msg.setAddress(address);
			return msg;
		}

		public int numberOfSegments(Message msg) {
			String text = ((TextMessage) msg).getPayloadText();
			int len = text == null ? 0 : text.length();
			// Always counts as 7-bit text, so 170 characters give (170+152)/153 = 2, whereas real
			// handsets split UCS-2 text at 70 and 67.
			return len <= 160 ? 1 : (len + 152) / 153;
		}

		public void send(Message msg) throws IOException {
			if (!paid) {
				throw new IOException("sms to " + msg.getAddress() + " not billed");
			}
			System.out.println("sms " + msg.getAddress() + ": " + ((TextMessage) msg).getPayloadText());
		}

		public Message receive() throws IOException {
			throw new IOException("no incoming sms");
		}

		public void setMessageListener(MessageListener listener) {
		}

		public void close() {
		}
	}

	static final class Text implements TextMessage {
		private String address;
		private String payload;
		private final Date timestamp = new Date();

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public Date getTimestamp() {
			return timestamp;
		}

		public String getPayloadText() {
			return payload;
		}

		public void setPayloadText(String text) {
			payload = text;
		}
	}
}
