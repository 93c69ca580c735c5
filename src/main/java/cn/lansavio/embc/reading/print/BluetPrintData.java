package cn.lansavio.embc.reading.print;

import cn.lansavio.embc.reading.beans.DatongPrint;
import cn.lansavio.embc.reading.beans.PingxiangPrint;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BluetPrintData {

	// ESC命令
	private static final byte space = 0x20; // 空格

	private static final byte[] line = { 0x0A }; // 换行

	private static final byte[] wrap = {};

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
	
	public static byte[] toByte(String frameStr, int printType) {

		List<byte[]> srcArrays = new ArrayList<byte[]>();

		byte[] bytes = {};
		
		byte[] bytes_ht_0 = {};
		byte[] bytes_ht_1 = {};
		byte[] bytes_ht_2 = {};
		byte[] bytes_ht_3 = {};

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

		String[] ss = frameStr.split("");
		for (String s : ss) {
			String[] str = s.split("");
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
					srcArrays.add(str[1].getBytes(""));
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
			}

		}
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

		return PrintBase.streamCopy(srcArrays);
	}

	public static byte[] toByteAll(String frameStr, int printType) {

		List<byte[]> srcArrays = new ArrayList<byte[]>();

		byte[] bytes = {};

		byte[] bytes_ht_0 = {};
		byte[] bytes_ht_1 = {};
		byte[] bytes_ht_2 = {};
		byte[] bytes_ht_3 = {};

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

		String[] ss = frameStr.split("");
		for (String s : ss) {
			String[] str = s.split("");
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
					srcArrays.add(str[1].getBytes(""));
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
					srcArrays.add(new byte[] {});
					srcArrays.add(str[1].getBytes(""));
					srcArrays.add(new byte[] {});
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
			case BOLDTYPE:
				try {
					srcArrays.add(new byte[] {});
					srcArrays.add(str[1].getBytes(""));
					srcArrays.add(new byte[] {});

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
			case QRCODE:
				srcArrays.add(new byte[] {});
				srcArrays.add(new byte[] {});
				srcArrays.add(new byte[] {});
				srcArrays.add(new byte[] {});
				
				try {
					srcArrays.add(str[1].getBytes(""));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				break;

			}

		}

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
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int month = cal.get(Calendar.MONTH) + monthTemp;
		cal.set(Calendar.MONTH, month);
		return cal.getTime();
	}

	public static String getWp() {
		String ret = "";
		if (StaticClass.BLPRINT_NAME.endsWith("")) {
			ret = "";
		} else if (StaticClass.BLPRINT_NAME.endsWith("")) {
			ret = "";
		} else {
			ret = "";
		}
		return ret;
	}

	public static String getPrintStringDatong(DatongPrint print) {
		StringBuffer sb = new StringBuffer();
		String type = "";
		if (print != null && print.getType() != null) {
			type = print.getType();
		}

		if (type.startsWith("")) {
			sb.append("");
			sb.append(getWp());
			sb.append(getWp());
			sb.append("" + print.getUsercode() + "");
		} else if (type.startsWith("")) {
			sb.append("");
			sb.append(getWp());
			sb.append(getWp());
			sb.append("" + print.getUsercode() + "");
		} else {
			sb.append("");
			sb.append(getWp());
			sb.append(getWp());
			sb.append("" + print.getCustCode() + "");
		}
		
		sb.append(getWp());
		sb.append("" + print.getCustName() + "");
		
		sb.append(getWp());
		sb.append("" + print.getCustAddr() + "");
		sb.append(getWp());
		sb.append("" + print.getMeterStatus() + "");
		sb.append(getWp());
		sb.append("" + print.getPayType() + "");
		sb.append(getWp());
		sb.append("" + print.getBalance() + "");
		sb.append(getWp());
		sb.append("" + print.getNeedPay() + "");
		
		sb.append(getWp());
		sb.append("" + print.getLastRead() + "");
		sb.append(getWp());
		sb.append("" + print.getCurRead() + "");
		sb.append(getWp());
		sb.append("" + print.getUsage() + "");
		sb.append(getWp());

		if (print.getFreeUsage() != null && print.getFreeUsage().length() > 0) {
			sb.append("" + print.getFreeUsage() + "");
			sb.append(getWp());
		}
		if (print.getFreeAmount() != null
				&& print.getFreeAmount().length() > 0) {
			sb.append("" + print.getFreeAmount() + "");
			sb.append(getWp());
		}
		
		sb.append("" + print.getPrice() + "");
		sb.append(getWp());
		sb.append("" + print.getAmount() + "");
		sb.append(getWp());
		if (print.getPriceLadder() != null
				&& print.getPriceLadder().length() > 0) {
			sb.append("" + print.getPriceLadder() + "");
			sb.append(getWp());
		}
		sb.append("" + print.getTotalAmount() + "");
		
		sb.append(getWp());
		sb.append("" + print.getWorker() + "");
		sb.append(getWp());
		sb.append("" + print.getReadDate() + "");
		
		sb.append(getWp());
		if (type.startsWith("")) {
			sb.append("" + DatongPrint.getEndText1() + "");
			sb.append(getWp());
			sb.append("" + DatongPrint.getEndText2() + "");
			sb.append(getWp());
			sb.append("" + DatongPrint.getEndText3() + "");
			sb.append(getWp());
			sb.append("" + DatongPrint.getEndText4() + "");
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

	public static String getPrintStringPingxiang(PingxiangPrint print) {
		StringBuffer sb = new StringBuffer();

		sb.append("");
		sb.append(getWp());
		sb.append("");
		sb.append(getWp());
		
		sb.append(getWp());
		sb.append("" + print.getCustCode() + "");
		sb.append(getWp());
		sb.append("" + print.getCustName() + "");
		sb.append(getWp());
		sb.append("" + print.getCustAddr() + "");
		
		sb.append(getWp());
		sb.append("" + print.getLastRead() + "");
		sb.append(getWp());
		sb.append("" + print.getCurRead() + "");
		sb.append(getWp());
		sb.append("" + print.getUsage() + "");
		
		sb.append(getWp());
		sb.append("" + print.getPrice() + "");
		sb.append(getWp());
		sb.append("" + print.getAmount() + "");
		sb.append(getWp());
		sb.append("" + print.getTotalAmount() + "");
		
		sb.append(getWp());
		sb.append("" + print.getWorker() + "");
		sb.append(getWp());
		sb.append("" + print.getReadDate() + "");
		
		sb.append(getWp());
		sb.append("" + PingxiangPrint.getEndText1() + "");
		sb.append(getWp());
		sb.append("" + PingxiangPrint.getEndText2() + "");
		sb.append(getWp());
		sb.append("" + PingxiangPrint.getEndText3() + "");
		sb.append(getWp());
		sb.append("" + PingxiangPrint.getEndText4() + "");
		sb.append(getWp());
		sb.append("" + PingxiangPrint.getEndText5() + "");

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
		if (str.endsWith("")) {
			retStr = retStr.replace("", "");
		}
		retStr = retStr.replace("", "").replace("", "");
		return retStr;
	}

	public static int getWordCount(String s) {
		int length = 0;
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
		int day = cal.get(Calendar.DAY_OF_MONTH) + dayTemp;
		cal.set(Calendar.DAY_OF_MONTH, day);
		return cal.getTime();
	}

	public static Date getDateAfter(Date d, int day) {
		Calendar now = Calendar.getInstance();
		now.setTime(d);
		now.set(Calendar.DATE, now.get(Calendar.DATE) + day);
		return now.getTime();
	}

}
