/*
 * Validates a card number by length and Luhn checksum, returning the literal string "true" on
 * success or a Chinese error message otherwise.
 */
package com.draroren.app.util;

/**
 * 银行卡号校验（长度 + Luhn 校验位）。通过返回 "true"，否则返回错误提示
 */
public class BankCardValidator {

	public static String validate(String cardNumber) {
		if (cardNumber == null || cardNumber.length() == 0) {
			return "银行卡号不能为空！";
		}
		if (!cardNumber.matches("\\d{16,19}")) {
			return "银行卡号应为16到19位数字！";
		}
		int sum = 0;
		boolean doubled = false;
		// Walks from the last digit leftward and doubles every second digit; e.g. 8 doubles to 16,
		// which counts as 7.
		for (int i = cardNumber.length() - 1; i >= 0; i--) {
			int d = cardNumber.charAt(i) - '0';
			if (doubled) {
				d *= 2;
				if (d > 9) {
					d -= 9;
				}
			}
			sum += d;
			doubled = !doubled;
		}
		if (sum % 10 != 0) {
			return "银行卡号校验失败，请核对！";
		}
		return "true";
	}
}
