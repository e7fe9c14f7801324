/*
 * Holds an amount rounded half-up to two decimals and renders it as a short Chinese string.
 */
package com.dorrero.FangMengTong.Util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class MoneyUtil {

	private BigDecimal val;

	public MoneyUtil(String val) {
		String v = val;
		// Null or blank input becomes zero. Other non-numeric text makes BigDecimal throw
		// NumberFormatException.
		if (v==null || v.trim().length()==0) 
			v = "0";
		this.val = new BigDecimal(v).setScale(2, BigDecimal.ROUND_HALF_UP);
	}

	public String toCNString() {
		// Below 10000 the value is printed with two decimals. Larger amounts are divided and
		// truncated by longValue, so 25000 gives "2万+" and 350000000 gives "3亿+".
		int index = val.compareTo(new BigDecimal("10000"));
		String s;
		if (index == -1) {
			s = format(val);
		} else if (index == 0) {
			s = "1万";
		} else {
			index = val.compareTo(new BigDecimal("100000000"));
			if (index == -1) {
				s = val.divide(new BigDecimal("10000")).longValue() + "万+";
			} else if (index == 0) {
				s = "1亿";
			} else {
				s = val.divide(new BigDecimal("100000000")).longValue() + "亿+";
			}
		}

		return s;
	}

	private String format(BigDecimal dec) {
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(dec);
	}
}
