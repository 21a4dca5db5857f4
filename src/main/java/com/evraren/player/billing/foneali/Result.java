package com.evraren.player.billing.foneali;

/**
 * Alipay's answer to a payment, text of the form key={value};key={value}.
 */
public class Result {

	public String resultStatus;

	public String result;

	public Result(String raw) {
		if (raw == null) {
			return;
		}
		for (String part : raw.split(";")) {
			int eq = part.indexOf("={");
			if (eq < 0 || !part.endsWith("}")) {
				continue;
			}
			String key = part.substring(0, eq).trim();
			String value = part.substring(eq + 2, part.length() - 1);
			if ("resultStatus".equals(key)) {
				resultStatus = value;
			} else if ("result".equals(key)) {
				result = value;
			}
		}
	}
}
