/*
 * Groups static string helpers for amounts and display text: tolerant number parsing, matching
 * amounts against allow lists, regex extraction, full-width punctuation, styled formatting and
 * nearest-amount lookup.
 */
package cn.m4399.recharge.utils.common;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具
 * 
 */
public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static int str2Int(String s, int defaultValue) {
		try {
			// Trimmed first; null, unparsable or int-overflowing text falls back to defaultValue
			// because the catch takes any Exception.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static double str2Double(String s, double defaultValue) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * 金额是否在允许的金额列表中, 列表项为金额或 a-b 区间, 例如 "10,20,50-100"
	 */
	public static boolean match(String money, String allowMoney) {
		if (isEmpty(money) || isEmpty(allowMoney)) {
			return false;
		}
		String trimmed = money.trim();
		for (String item : allowMoney.split(",")) {
			item = item.trim();
			int dash = item.indexOf('-');
			// dash > 0 means a leading dash never starts a range, so "-5" is compared as plain
			// text.
			if (dash > 0) {
				int value = str2Int(trimmed, -1);
				int low = str2Int(item.substring(0, dash), -1);
				int high = str2Int(item.substring(dash + 1), -1);
				// Bounds are inclusive, so "50" and "100" both match "50-100"; an unparsable bound
				// or money becomes -1 and fails.
				if (low >= 0 && value >= low && value <= high) {
					return true;
				}
			} else if (item.equals(trimmed)) {
				// Single amounts compare as text, so "010" does not match "10".
				return true;
			}
		}
		return false;
	}

	/**
	 * 取第一个 beginRegex 与其后第一个 endRegex 之间的文本; 没有结尾时取到末尾, 没有开头时为 ""
	 */
	public static String extractSubstring(String s, String beginRegex, String endRegex) {
		if (s == null) {
			return "";
		}
		Matcher begin = Pattern.compile(beginRegex).matcher(s);
		if (!begin.find()) {
			return "";
		}
		Matcher end = Pattern.compile(endRegex).matcher(s);
		// The end search starts after the begin match, so an end pattern before it is ignored.
		if (end.find(begin.end())) {
			return s.substring(begin.end(), end.start());
		}
		return s.substring(begin.end());
	}

	public static boolean hasKeyword(String s, String keyword) {
		return s != null && keyword != null && s.contains(keyword);
	}

	/**
	 * 半角标点转全角, 空格转全角空格
	 */
	public static String pucToSBC(String s) {
		if (s == null) {
			return null;
		}
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			if (c == ' ') {
				chars[i] = '\u3000';
			} else if (c > ' ' && c < 127 && !Character.isLetterOrDigit(c)) {
				// Full-width forms sit 65248 above ASCII, so '!' (33) becomes U+FF01.
				chars[i] = (char) (c + 65248);
			}
		}
		return new String(chars);
	}

	/**
	 * String.format(format, section), 并给其中的 section 加上样式
	 */
	public static SpannableStringBuilder sectionFormat(String section, String format,
			CharacterStyle[] styles) {
		String text = String.format(format, section);
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		// indexOf finds the first occurrence, so if the format text holds section earlier the
		// styles land there.
		int start = section == null ? -1 : text.indexOf(section);
		if (start >= 0 && styles != null) {
			for (CharacterStyle style : styles) {
				// wrap gives each span its own wrapper, so one style object can be applied more
				// than once.
				builder.setSpan(CharacterStyle.wrap(style), start, start + section.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return builder;
	}

	/**
	 * 金额列表中与 money 最接近的项的下标, 相同时取前者, 没有可比较的项时为 0
	 */
	public static int findMatchestSum(String money, String[] amounts) {
		int target = str2Int(money, 0);
		int index = 0;
		int best = Integer.MAX_VALUE;
		for (int i = 0; i < amounts.length; i++) {
			int amount = str2Int(amounts[i], -1);
			if (amount < 0) {
				continue;
			}
			int distance = Math.abs(amount - target);
			// Strictly smaller wins, so for "35" and {"10","30","40"} the distances 25, 5 and 5
			// give index 1; negative or unparsable items are skipped.
			if (distance < best) {
				best = distance;
				index = i;
			}
		}
		return index;
	}
}
