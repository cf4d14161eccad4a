/*
 * Holds formatting helpers behind a lazily created singleton. getInstance creates the singleton on
 * first use, freeInstance drops it so the next getInstance builds a fresh one, and hasInstance
 * reports whether one exists. The date formats come from the JDK default-locale factories, while
 * all callers share one static decimal format.
 */
package lanvorio.net.oo.im;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;

public class Configurations {

	public static String UNKNOWN = "N/A";

	private static Configurations config;

	private Configurations() {
	}

	public static Configurations getInstance() {
		if (config == null) {
			config = new Configurations();
		}
		return config;
	}

	public static boolean hasInstance() {
		return config != null;
	}

	public static void freeInstance() {
		config = null;
	}

	public DateFormat getDateTimeFormater() {
		return DateFormat.getDateTimeInstance();
	}

	public DateFormat getTimeFormater() {
		return DateFormat.getTimeInstance();
	}

	public DateFormat getDateFormater() {
		return DateFormat.getDateInstance();
	}

	/**
	 * The pattern keeps at most three fractional digits and drops trailing zeros, so 2.5 prints as
	 * 2.5 and 1.23456 as 1.235.
	 */
	static DecimalFormat decimalFormat = new DecimalFormat("#.###");

	public DecimalFormat getDecimalFormater() {
		return decimalFormat;
	}

	public String getCacheFilePath() {
		return System.getProperty("user.home") + File.separator + ".magus" + File.separator + "openPlant" + File.separator + "cache" + File.separator;
	}

	public String getFormattedByteString(Integer value) {
		return getByteString(value, 16, 8);
	}

	/**
	 * Left-pads the binary form of value with zeros to size digits, then puts a space between
	 * groups of sep digits counted from the right; for value 5, size 16 and sep 8 this gives
	 * 00000000 00000101.
	 */
	public String getByteString(Integer value, int size, int sep) {
		String s = Integer.toBinaryString(value);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < size; i++) {
			if (i >= size - s.length()) {
				sb.append(s);
				break;
			} else {
				sb.append("0");
			}
		}
		// Room for size digits plus one separator at each group boundary.
		char[] cs = new char[size + (size / sep - 1)];
		int k = sb.length() - 1;
		for (int i = cs.length - 1; i >= 0; i--) {
			if ((i + 1) % (sep + 1) == 0) {
				cs[i] = ' ';
			} else {
				cs[i] = sb.charAt(k);
				k--;
			}
		}
		s = new String(cs);
		return s;
	}

}
