/*
 * Drives the SMS payment screens and NetPay's network calls through PayExample, run headless in
 * MicroEmulator with SmsStandIn and PayServerStandIn given as implementations. The first test
 * reads SMSService's private state through get and answers each screen with a soft key. It
 * switches SmsStandIn to paid between a failed send and the retried one. The second test
 * subclasses NetPay so that every callBack lands in a queue. The emulator is started once for the
 * whole class, so both tests share one running MIDlet and SmsStandIn's paid flag.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import billing.PayServerStandIn;
import billing.SmsStandIn;

/** SMSService and NetPay, the payment flow nothing in the game starts, run by PayExample on the stand-ins. */
class PayFlowTest extends GameHarness {

    /**
     * Runs once before any test: Headless.main gets the system class loader, the device
     * description and the two --impl classes, with the MIDlet class name last.
     */
    @BeforeAll
    static void startExample() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--device", "device/phone.xml",
                "--impl", "billing.SmsStandIn", "--impl", "billing.PayServerStandIn", "PayExample"});
    }

    /**
     * Reads SMSService's static state field reflectively; the cast assumes the boxed value is a
     * Byte.
     */
    static byte state() {
        return (Byte) get(SMSService.class, "state");
    }

    /**
     * A full press then release on the current MIDlet's display, which is how a single tap
     * arrives.
     */
    static void key(int keyCode) {
        DisplayAccess display = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
    }

    @Test
    void unpaidEndsInFailureAndAPaidRetryInSuccess() throws Exception {
        waitUntil(() -> state() == 4, 5000); // the update refused: the fee notice
        // LSK on the fee notice sends the SMS; SmsStandIn is still unpaid, so the send ends in
        // state 9.
        key(LSK);
        waitUntil(() -> state() == 9, 5000); // 短信发送失败
        key(RSK);
        waitUntil(() -> state() == 4, 2000); // 返回重试
        // From here on the send succeeds, so the same LSK from state 4 now leads to state 7.
        SmsStandIn.setPaid(true);
        key(LSK);
        waitUntil(() -> state() == 7, 5000); // 购买成功
        key(RSK);
        // PayExample.heard is only set after RSK leaves the success screen, so it is polled rather
        // than read at once.
        waitUntil(() -> PayExample.heard != null, 2000);
        assertEquals("CHARGE_RESULT_SUCCESS", PayExample.heard);
    }

    @Test
    void netPayReadsTheRefusalAndReportsAMissingServer() throws Exception {
        // Each result is queued and polled with a five-second timeout, so the test waits for
        // callBack however late it fires.
        BlockingQueue<Object[]> heard = new LinkedBlockingQueue<>();
        class Client extends NetPay {
            public void callBack(int action, int retCode, String data) {
                heard.add(new Object[] {action, retCode, data});
            }
        }
        // Action 5, the pay call: the REFUSED text from PayServerStandIn comes back as data, with
        // RESULT_OTHERERROR.
        new Client().pay("user", "pass", "0001", "01", 2);
        assertArrayEquals(new Object[] {5, (int) NetPay.RESULT_OTHERERROR, PayServerStandIn.REFUSED},
                heard.poll(5, TimeUnit.SECONDS));
        new Client().checkCMNet();
        assertArrayEquals(new Object[] {1, (int) NetPay.RESULT_SUCCESS, "CMNET连接成功"}, heard.poll(5, TimeUnit.SECONDS));

        // Binding port 0 and then closing the socket gives a local port with nothing listening, so
        // NetPay's connection to the server named in netpay.server is refused and NetPay reports
        // RESULT_NETFAILURE; the property stays set for the rest of the JVM.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        System.setProperty("netpay.server", "127.0.0.1:" + closed.getLocalPort());
        new Client().queryMoney("user", "pass");
        assertEquals((int) NetPay.RESULT_NETFAILURE, heard.poll(5, TimeUnit.SECONDS)[1]);
    }
}
