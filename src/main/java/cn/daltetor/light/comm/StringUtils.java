package cn.daltetor.light.comm;

public class StringUtils {

	/**
	 * Drops one pair of surrounding double quotes, as WifiInfo.getSSID puts them.
	 */
	public static String removeQuotes(String str) {
		if (str.length() >= 2 && str.startsWith("\"") && str.endsWith("\"")) {
			return str.substring(1, str.length() - 1);
		}
		return str;
	}
}
