package cn.lansavio.embc.reading.utils;

import android.text.TextUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 
 * 字符串工具类 
 *  
 */ 
public class StrUtil { 
	
	public static void main(String[] args) {
		System.out.println(StrUtil.alignLeft("哈哈", 5,"0"));
	}
	

	
	/**
	 * Packs characters greedily into pieces of at most splitWidth GBK bytes, where ASCII takes one
	 * byte and a Chinese character two. For example, "ab中文" with width 3 gives "ab", "中", "文". A
	 * character wider than splitWidth still gets its own piece, and empty text gives an empty
	 * array.
	 */
	public static String[] stringSplit(String text, int splitWidth){
		ArrayList<String> lst = new ArrayList<String>();
		
		for(int i=0;i<text.length();i++){
			String s = String.valueOf(text.charAt(i));
			
			if(lst.size()>0){
				s = lst.get(lst.size()-1)+s;
				int s_byte_length = s.getBytes(Charset.forName("GBK")).length;
				if(s_byte_length<=splitWidth){
					lst.remove(lst.size()-1);
					lst.add(s);
				}else{
					lst.add(String.valueOf(text.charAt(i)));
				}
			}else{
				lst.add(String.valueOf(text.charAt(i)));
			}
		}
		String[] ss = new String[lst.size()];
		for(int i=0;i<lst.size();i++){
			ss[i] = lst.get(i);
		}
		
		return ss;
	}

	/** 
     * 向左靠，字符后补空格 
     * @param orgStr 要操作的字符串
     * @param len  设置多长的长度
     *  
     */ 
    public static String alignLeft(String orgStr , int len) { 
    	return alignLeft(orgStr, len," ");
    } 
    
    /** 
     * 向右靠，字符前补空格 
     * @param orgStr 要操作的字符串
     * @param len  设置多长的长度
     * @return String
     *  
     */ 
    public static String alignRight(String orgStr , int len) { 
       return alignRight(orgStr, len," ");
    } 
    
    /** 
     * 向右靠，字符前补指定字符 
     * @param orgStr 要操作的字符串
     * @param len  设置多长的长度
     * @param aliStr 在调整长度的时候，以这个当填充物
     * @return String
     *  
     */ 
    public static String alignRight(String orgStr , int len, String aliStr) { 
        if (orgStr == null) { 
            return orgStr; 
        } 
        // Length is counted in GBK bytes. Padding adds len minus strLen copies of aliStr, so a
        // multi-byte filler overshoots len.
        // Text longer than len loses whole characters from its end, never half of one.
        while (orgStr.length() > 0 && length(orgStr) > len) {
            orgStr = orgStr.substring(0, orgStr.length() - 1);
        }
        int strLen = length(orgStr); 
        if (strLen >= len) { 
            return subStr(orgStr, 0, len); 
        } else { 
            StringBuffer res = new StringBuffer(orgStr); 
            for (int i = 0; i < len-strLen; i++) { 
                res.insert(0, aliStr); 
            } 
            return res.toString(); 
        } 
    }
    
    /** 
     * 向左靠，字符后补指定字符 
     * @param orgStr 要操作的字符串
     * @param len  设置多长的长度
     * @param aliStr 在调整长度的时候，以这个当填充物
     * @return String
     *  
     */ 
    public static String alignLeft(String orgStr , int len, String aliStr) { 
        if (orgStr == null) { 
            return orgStr; 
        } 
        // Counted in GBK bytes, so alignLeft("哈哈", 5, "0") gives "哈哈0": four bytes plus one
        // filler.
        // Text longer than len loses whole characters from its end, never half of one.
        while (orgStr.length() > 0 && length(orgStr) > len) {
            orgStr = orgStr.substring(0, orgStr.length() - 1);
        }
        int strLen = length(orgStr); 
        if (strLen >= len) { 
            return subStr(orgStr, 0, len); 
        } else { 
            StringBuffer res = new StringBuffer(orgStr); 
            for (int i = 0; i < len-strLen; i++) { 
                res.append(aliStr); 
            } 
            return res.toString(); 
        } 
    }
    
    
	/** 
	 * 从一个String类型的字符串中截取一部分出来 
	 *  
	 * @param content 
	 *            原字符串 
	 * @param begin 
	 *            起始位置 
	 *  
	 * @return 新字符串 
	 */ 
	public static String subStr(String content, int begin) { 
		// begin is a GBK byte offset; a begin past the byte length throws.
		byte[] strBytes = content.getBytes(Charset.forName("GBK")); 
		byte[] newStrBytes = new byte[(strBytes.length - begin)]; 
		System.arraycopy(strBytes, begin, newStrBytes, 0, (strBytes.length - begin)); 
		return new String(newStrBytes, Charset.forName("GBK")); 
	} 
	/** 
	 * 从一个String类型的字符串中截取一部分出来 
	 *  
	 * @param content 
	 *            原字符串 
	 * @param begin 
	 *            起始位置 
	 * @param end 
	 *            结束位置 
	 * @return 新字符串 
	 */ 
	public static String subStr(String content, int begin, int end) { 
		// begin and end are GBK byte offsets, not char indices; in "哈a" the a starts at byte 2. An
		// end past the byte length throws IndexOutOfBoundsException.
		byte[] strBytes = content.getBytes(Charset.forName("GBK")); 
		byte[] newStrBytes = new byte[end-begin]; 
		System.arraycopy(strBytes, begin, newStrBytes, 0, end-begin); 
		return new String(newStrBytes, Charset.forName("GBK")); 
	} 
	
	/** 
	 * 返回字符串的字节数。 
	 * @param str 
	 *            字符串 
	 * @return 字节数 
	 */ 
	public static int length(String str) { 
		return str.getBytes(Charset.forName("GBK")).length; 
	} 
    
    
    /**
     * 
     * @Title: stringToList 
     * @Description: String转换为List
     * @param strs
     * @return
     */
	public static List<String> stringToList( String strs ){
		String str[] ; 
		if ( !TextUtils.isEmpty( strs ) ) {
			// String.split drops trailing empty items, so "a,b," gives [a, b]. The result is
			// copied into an ArrayList so callers can add or remove items.
			str = strs.split(",");
		} else {
			str = new String[0] ;
		}
		return new ArrayList<String>(Arrays.asList(str));
	}
	
	 /** 
     *list转String
     *@param list 
     *@return 
     */ 
    public static String listToString(List<String> list) { 
        if (list == null) { 
            return null; 
        } 
        // An empty list gives "", and a null element is written as "null".
        StringBuilder result = new StringBuilder(); 
        boolean first = true; 
        //第一个前面不拼接"," 
        for (String string : list) { 
            if (first) { 
                first = false; 
            } else { 
                result.append(","); 
            } 
            result.append(string); 
        } 
      return result.toString(); 
    } 
    
    /**
     * 将 数字 格式化为 2位小数 的字符串，str 为 null 时返回 null
     * @param str
     * @return
     */
    public static String formatString2(String str){
    	if( str == null ){
    		return null ;
    	}
    	// Throws NumberFormatException for non-numeric text. Formatting uses the default locale,
    	// so the decimal separator may not be a point. For example, "12.5" gives "12.50".
    	return String.format("%.2f", Double.valueOf(str));
    }
}
