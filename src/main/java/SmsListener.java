/**
 * 收费的结果监听器
 *
 */
public interface SmsListener
{
	int CHARGE_RESULT_SUCCESS = 0;
	int CHARGE_RESULT_FAILURE = 1;
	int CHARGE_RESULT_ACCESSDENY = 2;
	/**
	 * Called from SmsSender's thread with one of the codes above; SmsSender always passes a null
	 * message.
	 */
	void chargeResult(int code,String errorMessage);
}
