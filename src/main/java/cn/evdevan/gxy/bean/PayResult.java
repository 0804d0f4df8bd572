package cn.evdevan.gxy.bean;

import java.util.Map;

/**
 * 支付宝支付结果: built from the Map<String, String> that PayTask.payV2 returns.
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(Map<String, String> rawResult) {
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
