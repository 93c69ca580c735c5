/*
 * Turns bill data into byte streams for a Bluetooth receipt printer. getPrintStringDatong and
 * getPrintStringPingxiang turn a bill bean into a frame string of segments joined by SEP1; each
 * segment is a numeric type code, SEP2 and a payload, and getWp supplies the line-break segment
 * placed between fields. toByte or toByteAll then parse that frame and map each type code to
 * ESC/POS command bytes or encoded text. Both choose command variants from the shared static
 * StaticClass.BLPRINT_NAME, which they read on every call. The remaining methods are string and
 * date helpers.
 */
package cn.lansavio.embc.reading.print;

import cn.lansavio.embc.reading.beans.DatongPrint;
import cn.lansavio.embc.reading.beans.PingxiangPrint;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static cn.lansavio.embc.reading.print.PrintBase.CHARSET;
import static cn.lansavio.embc.reading.print.PrintBase.SEP1;
import static cn.lansavio.embc.reading.print.PrintBase.SEP2;

/**
 * Holds only static members, so every method works on its arguments plus the shared printer name
 * in StaticClass.
 */
public class BluetPrintData {

	// ESC命令
	private static final byte space = 0x20; // 空格

	/**
	 * line and wrap hold the same single LF byte, but different WRAPTYPE branches pick them.
	 */
	private static final byte[] line = { 0x0A }; // 换行

	private static final byte[] wrap = { 0x0A };

	private static final byte[] wrap_4 = {};
	private static final byte[] wrap_ht = {};

	private static final byte[] wrap1 = {};

	private static final byte[] wrap1_ht = {};

	private static final byte[] wrap2 = {};

	private static final byte[] wrap2_ht = {};

	private static final byte[] four = {};
	private static final byte[] four_ht = {};

	private static final byte[] five = {};
	private static final byte[] five_ht = {};

	// 分隔线
	private static final byte[] six = {
			'-', '-', '-', '-', '-', '-', '-', '-', '-', '-',
			'-', '-', '-', '-', '-', '-', '-', '-', '-', '-',
			'-', '-', '-', '-', '-', '-', '-', '-', '-', '-',
			'-' };

	private static final byte[] nine = {};

	private static final byte[] nine_ht = {};

	private static final String TAG = "";

	/**
	 * Type codes that must match the first field of each frame segment; a segment with a code not
	 * listed in a method's switch is skipped without error.
	 */
	private static final int SPACETYPE = 1;
	private static final int DATATYPE = 2;
	private static final int WRAPTYPE = 3;
	private static final int FOURTYPE = 4;
	private static final int FIVETYPE = 5;
	private static final int WRAPTYPE1 = 6;
	private static final int WRAPTYPE2 = 7;
	private static final int SIXTYPE = 8;
	private static final int NINETYPE = 9;
	private static final int TITLETYPE = 10;
	private static final int BOLDTYPE = 11;
	private static final int QRCODE = 12;
	
	/**
	 * Builds the bytes for one frame: a printer-dependent reset header, then one piece per
	 * segment, then a printer-dependent trailer. It handles only the space, data, wrap, separator
	 * and the numbered layout codes; title, bold and QR segments are ignored here.
	 */
	public static byte[] toByte(String frameStr, int printType) {

		List<byte[]> srcArrays = new ArrayList<byte[]>();

		byte[] bytes = {};
		
		byte[] bytes_ht_0 = { 0x1B, 0x40 };// ESC @
		byte[] bytes_ht_1 = { 0x1B, 0x40 };// ESC @
		byte[] bytes_ht_2 = { 0x1B, 0x40 };// ESC @
		byte[] bytes_ht_3 = { 0x1B, 0x40 };// ESC @

		// The printer-name prefix picks the ESC @ reset header. In the first branch a printType
		// outside 0 to 3 adds no header at all.
		if (StaticClass.BLPRINT_NAME.startsWith("")) {
			if (printType == 0) {
				srcArrays.add(bytes_ht_0);
			} else if (printType == 1) {
				srcArrays.add(bytes_ht_1);
			} else if (printType == 2) {
				srcArrays.add(bytes_ht_2);
			} else if (printType == 3) {
				srcArrays.add(bytes_ht_3);
			}
		} else if (StaticClass.BLPRINT_NAME.startsWith("")) {
			srcArrays.add(bytes_ht_1);
		} else {
			srcArrays.add(bytes);
		}

		// String.split treats SEP1 and SEP2 as regular expressions. Trailing empty segments are
		// dropped, but an empty frameStr still yields one empty segment, and parseInt then throws
		// NumberFormatException.
		String[] ss = frameStr.split(SEP1);
		for (String s : ss) {
			// The limit of -1 keeps an empty payload, so a wrap segment built by getWp splits into
			// the code and an empty string instead of the code alone.
			String[] str = s.split(SEP2, -1);
			switch (Integer.parseInt(str[0])) {
			case SPACETYPE:
				// The payload is the repeat count, e.g. "1", SEP2, "3" gives three 0x20 bytes. A
				// negative count throws NegativeArraySizeException, and a segment with no payload
				// field throws ArrayIndexOutOfBoundsException.
				int spacenum = Integer.parseInt(str[1]);
				byte[] spacebyte = new byte[spacenum];
				for (int i = 0; i < spacenum; i++) {
					spacebyte[i] = space;
				}
				srcArrays.add(spacebyte);
				break;
			case DATATYPE:
				try {
					// If CHARSET is not supported, only the stack trace is printed and this
					// segment's text is left out of the output.
					srcArrays.add(str[1].getBytes(CHARSET));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
			case WRAPTYPE:
				// The name suffix is tested before any prefix, and only the third branch also
				// looks at printType, where type 0 gets wrap_ht and any other type gets the bare
				// LF.
				if (StaticClass.BLPRINT_NAME.endsWith("")) {
					srcArrays.add(wrap);
				} else if (StaticClass.BLPRINT_NAME.endsWith("")) {
					srcArrays.add(wrap_4);
				} else if (StaticClass.BLPRINT_NAME.startsWith("")) {
					if (printType == 0) {
						srcArrays.add(wrap_ht);
					} else {
						srcArrays.add(line);
					}
				} else if (StaticClass.BLPRINT_NAME.startsWith("")) {
					srcArrays.add(wrap_ht);
				} else {
					srcArrays.add(wrap);
				}
				break;
			case WRAPTYPE1:
				// The remaining layout codes share one rule: either of two name prefixes selects
				// the _ht array, otherwise the plain one.
				if (StaticClass.BLPRINT_NAME.startsWith("")
						|| StaticClass.BLPRINT_NAME.startsWith("")) {
					srcArrays.add(wrap1_ht);
				} else {
					srcArrays.add(wrap1);

				}

				break;
			case WRAPTYPE2:
				if (StaticClass.BLPRINT_NAME.startsWith("")
						|| StaticClass.BLPRINT_NAME.startsWith("")) {
					srcArrays.add(wrap2_ht);
				} else {
					srcArrays.add(wrap2);
				}

				break;
			case FIVETYPE:
				if (StaticClass.BLPRINT_NAME.startsWith("")
						|| StaticClass.BLPRINT_NAME.startsWith("")) {
					srcArrays.add(five_ht);
				} else {
					srcArrays.add(five);
				}

				break;
			case FOURTYPE:
				if (StaticClass.BLPRINT_NAME.startsWith("")
						|| StaticClass.BLPRINT_NAME.startsWith("")) {
					srcArrays.add(four_ht);
				} else {
					srcArrays.add(four);
				}

				break;
			case SIXTYPE:
				srcArrays.add(six);
				break;
			case NINETYPE:
				if (StaticClass.BLPRINT_NAME.startsWith("")
						|| StaticClass.BLPRINT_NAME.startsWith("")) {
					srcArrays.add(nine_ht);
				} else {
					srcArrays.add(nine);
				}

				break;
			}

		}
		// The trailer is chosen after all segments, so it always ends the stream whatever the
		// frame holds.
		if (StaticClass.BLPRINT_NAME.startsWith("")
				|| StaticClass.BLPRINT_NAME.startsWith("")) {
			if (printType == 1) {
				srcArrays.add(new byte[] {});
			} else {
				srcArrays.add(new byte[] {});
			}

		} else {
			srcArrays.add(new byte[] {});
		}

		// The ordered list of pieces goes to PrintBase.streamCopy, which builds the returned
		// array.
		return PrintBase.streamCopy(srcArrays);
	}

	/**
	 * Same parsing and header as toByte, but it also handles title, bold and QR segments and adds
	 * no trailer after the loop.
	 */
	public static byte[] toByteAll(String frameStr, int printType) {

		List<byte[]> srcArrays = new ArrayList<byte[]>();

		byte[] bytes = {};

		byte[] bytes_ht_0 = { 0x1B, 0x40 };// ESC @
		byte[] bytes_ht_1 = { 0x1B, 0x40 };// ESC @
		byte[] bytes_ht_2 = { 0x1B, 0x40 };// ESC @
		byte[] bytes_ht_3 = { 0x1B, 0x40 };// ESC @

		if (StaticClass.BLPRINT_NAME.startsWith("")) {
			if (printType == 0) {
				srcArrays.add(bytes_ht_0);
			} else if (printType == 1) {
				srcArrays.add(bytes_ht_1);
			} else if (printType == 2) {
				srcArrays.add(bytes_ht_2);
			} else if (printType == 3) {
				srcArrays.add(bytes_ht_3);
			}
		} else if (StaticClass.BLPRINT_NAME.startsWith("")) {
			srcArrays.add(bytes_ht_1);
		} else {
			srcArrays.add(bytes);
		}

		String[] ss = frameStr.split(SEP1);
		for (String s : ss) {
			String[] str = s.split(SEP2, -1);
			switch (Integer.parseInt(str[0])) {
			case SPACETYPE:
				int spacenum = Integer.parseInt(str[1]);
				byte[] spacebyte = new byte[spacenum];
				for (int i = 0; i < spacenum; i++) {
					spacebyte[i] = space;
				}
				srcArrays.add(spacebyte);
				break;
			case DATATYPE:
				try {
					srcArrays.add(str[1].getBytes(CHARSET));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
			case WRAPTYPE:
				if (StaticClass.BLPRINT_NAME.endsWith("")) {
					srcArrays.add(wrap);
				} else if (StaticClass.BLPRINT_NAME.endsWith("")) {
					srcArrays.add(wrap_4);
				} else if (StaticClass.BLPRINT_NAME.startsWith("")) {
					if (printType == 0) {
						srcArrays.add(wrap_ht);
					} else {
						srcArrays.add(line);
					}
				} else if (StaticClass.BLPRINT_NAME.startsWith("")) {
					srcArrays.add(wrap_ht);
				} else {
					srcArrays.add(wrap);
				}
				break;
			case WRAPTYPE1:
				if (StaticClass.BLPRINT_NAME.startsWith("")
						|| StaticClass.BLPRINT_NAME.startsWith("")) {
					srcArrays.add(wrap1_ht);
				} else {
					srcArrays.add(wrap1);

				}

				break;
			case WRAPTYPE2:
				if (StaticClass.BLPRINT_NAME.startsWith("")
						|| StaticClass.BLPRINT_NAME.startsWith("")) {
					srcArrays.add(wrap2_ht);
				} else {
					srcArrays.add(wrap2);
				}

				break;
			case FIVETYPE:
				if (StaticClass.BLPRINT_NAME.startsWith("")
						|| StaticClass.BLPRINT_NAME.startsWith("")) {
					srcArrays.add(five_ht);
				} else {
					srcArrays.add(five);
				}

				break;
			case FOURTYPE:
				if (StaticClass.BLPRINT_NAME.startsWith("")
						|| StaticClass.BLPRINT_NAME.startsWith("")) {
					srcArrays.add(four_ht);
				} else {
					srcArrays.add(four);
				}

				break;
			case SIXTYPE:
				srcArrays.add(six);
				break;
			case NINETYPE:
				if (StaticClass.BLPRINT_NAME.startsWith("")
						|| StaticClass.BLPRINT_NAME.startsWith("")) {
					srcArrays.add(nine_ht);
				} else {
					srcArrays.add(nine);
				}

				break;
			case TITLETYPE:
				try {
					// The size is set back to 0 straight after the text so that later segments
					// print at normal size.
					srcArrays.add(new byte[] { 0x1D, 0x21, 0x11 });// GS ! 0x11: double width and height
					srcArrays.add(str[1].getBytes(CHARSET));
					srcArrays.add(new byte[] { 0x1D, 0x21, 0 });
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
			case BOLDTYPE:
				try {
					// Bold is switched off again after the payload so that it covers only this
					// segment's text.
					srcArrays.add(new byte[] { 0x1B, 0x45, 1 });// ESC E 1: bold
					srcArrays.add(str[1].getBytes(CHARSET));
					srcArrays.add(new byte[] { 0x1B, 0x45, 0 });

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
			// Four fixed pieces go before the encoded payload; a failed encoding leaves those four
			// pieces in place without the data.
			case QRCODE:
				srcArrays.add(new byte[] {});
				srcArrays.add(new byte[] {});
				srcArrays.add(new byte[] {});
				srcArrays.add(new byte[] {});
				
				try {
					srcArrays.add(str[1].getBytes(CHARSET));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				break;

			}

		}

		// Unlike toByte, the stream ends with the last segment's bytes.
		return PrintBase.streamCopy(srcArrays);
	}

	/**
	 * 得到某个日期之后若干个月的日期
	 * 
	 * @param date
	 * @param monthTemp
	 * @return
	 */
	private static Date getAfterDateInMonth(Date date, int monthTemp) {
		// The month is shifted by setting MONTH past its range and letting the lenient Calendar
		// roll it. For example, December plus 2 becomes February of the next year, and January 31
		// plus 1 becomes February 31, which rolls to March 3 in a non-leap year.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int month = cal.get(Calendar.MONTH) + monthTemp;
		cal.set(Calendar.MONTH, month);
		return cal.getTime();
	}

	/**
	 * Produces the segment string for the WRAPTYPE code with an empty payload; every branch builds
	 * the same text.
	 */
	public static String getWp() {
		String ret = "";
		if (StaticClass.BLPRINT_NAME.endsWith("")) {
			ret = WRAPTYPE + SEP2 + SEP1;
		} else if (StaticClass.BLPRINT_NAME.endsWith("")) {
			ret = WRAPTYPE + SEP2 + SEP1;
		} else {
			ret = WRAPTYPE + SEP2 + SEP1;
		}
		return ret;
	}

	/**
	 * Appends each field as a data segment preceded by a wrap segment, so each value prints on its
	 * own line. Values are joined with +, so a null getter result prints as the text "null".
	 */
	public static String getPrintStringDatong(DatongPrint print) {
		StringBuffer sb = new StringBuffer();
		String type = "";
		// Only the type lookup is null-checked; the getters below are called on print directly, so
		// a null print throws NullPointerException.
		if (print != null && print.getType() != null) {
			type = print.getType();
		}

		// The type prefix decides which code is printed first: the first two branches print the
		// usercode, the last prints the customer code.
		if (type.startsWith("")) {
			sb.append("");
			sb.append(getWp());
			sb.append(getWp());
			sb.append(DATATYPE + SEP2 + print.getUsercode() + SEP1);
		} else if (type.startsWith("")) {
			sb.append("");
			sb.append(getWp());
			sb.append(getWp());
			sb.append(DATATYPE + SEP2 + print.getUsercode() + SEP1);
		} else {
			sb.append("");
			sb.append(getWp());
			sb.append(getWp());
			sb.append(DATATYPE + SEP2 + print.getCustCode() + SEP1);
		}
		
		sb.append(getWp());
		sb.append(DATATYPE + SEP2 + print.getCustName() + SEP1);
		
		sb.append(getWp());
		sb.append(DATATYPE + SEP2 + print.getCustAddr() + SEP1);
		sb.append(getWp());
		sb.append(DATATYPE + SEP2 + print.getMeterStatus() + SEP1);
		sb.append(getWp());
		sb.append(DATATYPE + SEP2 + print.getPayType() + SEP1);
		sb.append(getWp());
		sb.append(DATATYPE + SEP2 + print.getBalance() + SEP1);
		sb.append(getWp());
		sb.append(DATATYPE + SEP2 + print.getNeedPay() + SEP1);
		
		sb.append(getWp());
		sb.append(DATATYPE + SEP2 + print.getLastRead() + SEP1);
		sb.append(getWp());
		sb.append(DATATYPE + SEP2 + print.getCurRead() + SEP1);
		sb.append(getWp());
		sb.append(DATATYPE + SEP2 + print.getUsage() + SEP1);
		sb.append(getWp());

		// Free usage, free amount and the price ladder are optional: each is written, with its
		// following wrap, only when it is non-null and non-empty, so absent fields leave no blank
		// line.
		if (print.getFreeUsage() != null && print.getFreeUsage().length() > 0) {
			sb.append(DATATYPE + SEP2 + print.getFreeUsage() + SEP1);
			sb.append(getWp());
		}
		if (print.getFreeAmount() != null
				&& print.getFreeAmount().length() > 0) {
			sb.append(DATATYPE + SEP2 + print.getFreeAmount() + SEP1);
			sb.append(getWp());
		}
		
		sb.append(DATATYPE + SEP2 + print.getPrice() + SEP1);
		sb.append(getWp());
		sb.append(DATATYPE + SEP2 + print.getAmount() + SEP1);
		sb.append(getWp());
		if (print.getPriceLadder() != null
				&& print.getPriceLadder().length() > 0) {
			sb.append(DATATYPE + SEP2 + print.getPriceLadder() + SEP1);
			sb.append(getWp());
		}
		sb.append(DATATYPE + SEP2 + print.getTotalAmount() + SEP1);
		
		sb.append(getWp());
		sb.append(DATATYPE + SEP2 + print.getWorker() + SEP1);
		sb.append(getWp());
		sb.append(DATATYPE + SEP2 + print.getReadDate() + SEP1);
		
		sb.append(getWp());
		// The four shared end texts are printed only for the first type branch.
		if (type.startsWith("")) {
			sb.append(DATATYPE + SEP2 + DatongPrint.getEndText1() + SEP1);
			sb.append(getWp());
			sb.append(DATATYPE + SEP2 + DatongPrint.getEndText2() + SEP1);
			sb.append(getWp());
			sb.append(DATATYPE + SEP2 + DatongPrint.getEndText3() + SEP1);
			sb.append(getWp());
			sb.append(DATATYPE + SEP2 + DatongPrint.getEndText4() + SEP1);
			sb.append(getWp());
			sb.append("");
			sb.append(getWp());
		} else if (type.startsWith("")) {
			sb.append("");
		}
		
		if (!type.startsWith("")) {
			sb.append("");
			sb.append(getWp());
			sb.append("");
			sb.append(getWp());
			sb.append("");
		}

		return sb.toString();
	}

	/**
	 * Builds a fixed-layout frame with no optional fields: customer, readings, charges, worker and
	 * date, then five static end texts, each line preceded by a wrap segment.
	 */
	public static String getPrintStringPingxiang(PingxiangPrint print) {
		StringBuffer sb = new StringBuffer();

		sb.append("");
		sb.append(getWp());
		sb.append("");
		sb.append(getWp());
		
		sb.append(getWp());
		sb.append(DATATYPE + SEP2 + print.getCustCode() + SEP1);
		sb.append(getWp());
		sb.append(DATATYPE + SEP2 + print.getCustName() + SEP1);
		sb.append(getWp());
		sb.append(DATATYPE + SEP2 + print.getCustAddr() + SEP1);
		
		sb.append(getWp());
		sb.append(DATATYPE + SEP2 + print.getLastRead() + SEP1);
		sb.append(getWp());
		sb.append(DATATYPE + SEP2 + print.getCurRead() + SEP1);
		sb.append(getWp());
		sb.append(DATATYPE + SEP2 + print.getUsage() + SEP1);
		
		sb.append(getWp());
		sb.append(DATATYPE + SEP2 + print.getPrice() + SEP1);
		sb.append(getWp());
		sb.append(DATATYPE + SEP2 + print.getAmount() + SEP1);
		sb.append(getWp());
		sb.append(DATATYPE + SEP2 + print.getTotalAmount() + SEP1);
		
		sb.append(getWp());
		sb.append(DATATYPE + SEP2 + print.getWorker() + SEP1);
		sb.append(getWp());
		sb.append(DATATYPE + SEP2 + print.getReadDate() + SEP1);
		
		sb.append(getWp());
		sb.append(DATATYPE + SEP2 + PingxiangPrint.getEndText1() + SEP1);
		sb.append(getWp());
		sb.append(DATATYPE + SEP2 + PingxiangPrint.getEndText2() + SEP1);
		sb.append(getWp());
		sb.append(DATATYPE + SEP2 + PingxiangPrint.getEndText3() + SEP1);
		sb.append(getWp());
		sb.append(DATATYPE + SEP2 + PingxiangPrint.getEndText4() + SEP1);
		sb.append(getWp());
		sb.append(DATATYPE + SEP2 + PingxiangPrint.getEndText5() + SEP1);

		sb.append(getWp());
		sb.append("");

		sb.append(getWp());
		sb.append("");
		sb.append(getWp());
		sb.append("");

		return sb.toString();
	}

	public static String doString(String str) {
		String retStr = str;
		// Only the first replacement depends on the suffix test; the two chained replacements
		// always run.
		if (str.endsWith("")) {
			retStr = retStr.replace("", "");
		}
		retStr = retStr.replace("", "").replace("", "");
		return retStr;
	}

	public static int getWordCount(String s) {
		int length = 0;
		// replaceAll takes a regular expression, and length() then counts the UTF-16 units that
		// remain, so a character outside the Basic Multilingual Plane counts as two.
		s = s.replaceAll("", "");
		length = s.length();
		return length;
	}

	/**
	 * 得到某个日期之后若干天的日期
	 * 
	 * @param date
	 * @param dayTemp
	 * @return
	 */
	public static Date getAfterDateInDay(Date date, int dayTemp) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// The lenient default Calendar rolls an out-of-range day into the next months, e.g.
		// January 30 plus 5 days gives February 4; a negative dayTemp moves backwards the same
		// way. The default time zone is used.
		int day = cal.get(Calendar.DAY_OF_MONTH) + dayTemp;
		cal.set(Calendar.DAY_OF_MONTH, day);
		return cal.getTime();
	}

	public static Date getDateAfter(Date d, int day) {
		Calendar now = Calendar.getInstance();
		now.setTime(d);
		// Calendar.DATE is the same field as DAY_OF_MONTH, so this gives the same result as
		// getAfterDateInDay for the same arguments.
		now.set(Calendar.DATE, now.get(Calendar.DATE) + day);
		return now.getTime();
	}

}
