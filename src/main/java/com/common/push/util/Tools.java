/*
 * Static helpers for a push component and its app: hashing and hex encoding, persisted settings,
 * number and date formatting, random picks and combinatorics, nine-patch chunk building, pinyin
 * initials, key derivation with triple-DES encoding, input checks, view tweaks, geographic
 * distance, service launching and bitmap sample sizing. Settings are written to the system
 * settings store first and fall back to a lazily created file-backed store shared by saveSetting
 * and loadSetting. startService reads and writes that same store to remember which package should
 * receive its intent. Apart from that field and the shared date formatter, the methods keep no
 * state between calls.
 */
package com.common.push.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.pritatia.game.common.context.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

public class Tools {
	
	public static final String RMB = "￥";
	public static final String TAG = Tools.class.getName();
	/**
	 * Upper-case nibble table shared by toHexStringNew and toHexString2; each index is a 4-bit
	 * value in 0..15.
	 */
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
	/**
	 * Created on the first settings fallback and then reused by both saveSetting and loadSetting
	 * for the life of the process.
	 */
	private static FileProperties fileProperties;
	private static String FILE_SETTINGS = "settings.data";
	
	/**
	 * Each byte becomes two upper-case digits, so the output is twice the input length; a null
	 * array throws.
	 */
	public static String toHexStringNew(byte[] data) {
        StringBuilder r = new StringBuilder(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            // A byte is sign-extended to int before >>> 4, so the & 0x0F mask is what keeps the
            // high nibble in 0..15; byte -1 gives "FF".
            r.append(HEX_DIGITS[(data[i] >>> 4) & 0x0F]);
            r.append(HEX_DIGITS[data[i] & 0x0F]);
        }
        return r.toString();
    }
	
    public static boolean verifyPushId(String pushId){
        
        // Only presence and an exact length of 32 characters are checked; the characters
        // themselves are not inspected.
        if (TextUtils.isEmpty(pushId) || pushId.length() != 32) {
            return false;
        }
        
        return true;
    }
    
    public static long crc32(String input) {
        // The input is encoded with the platform default charset, and the unsigned 32-bit checksum
        // is returned in a long, in the range 0..2^32-1.
        CRC32 crc32 = new CRC32();
        crc32.update(input.getBytes());
        return crc32.getValue();
    }
    
    /**
     * Returns the 16 raw digest bytes, or null on any failure, including a null argument. The
     * settings methods use it to derive key bytes from the setting name, so the same name always
     * gives the same key.
     */
    public static byte[] getMD5Bytes(String element) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(element.getBytes());
            return md.digest();
        } catch (Exception e) {
            return null;
        }
    }
	
    /**
     * Returns true only when the system settings write succeeds. On false, or on an exception such
     * as a denied write, the value goes to the file store instead, yet the method still returns
     * false.
     */
    public static boolean saveSetting(Context context, String key, String value, boolean bEncrypted) {
        boolean ret = false;
        try{
            // Null or empty values skip encryption and are stored as they are.
            if(bEncrypted && !TextUtils.isEmpty(value)) {
                // The key is the MD5 of the setting name, so loadSetting with the same name and
                // bDecrypted true reverses this step.
                value = Base64.encode(AES.encrypt(Tools.getMD5Bytes(key), value.getBytes()));
            }
            
            ret = Settings.System.putString(context.getContentResolver(), key, value);
        } catch(Exception e){
            e.printStackTrace();
        }

        if (! ret) {
            if (fileProperties==null) {
                fileProperties = new FileProperties(context, FILE_SETTINGS);
            }
            fileProperties.setProperty(key, value);
            fileProperties.commit();
        }

        return ret;
    }
    
    public static String loadSetting(Context context, String key, boolean bDecrypted){
        String value = null;
        
        // The system store wins. The file store is read only when the system value is null or
        // empty.
        value = Settings.System.getString(context.getContentResolver(), key);
        if (TextUtils.isEmpty(value)) {
            if (fileProperties==null) {
                fileProperties = new FileProperties(context, FILE_SETTINGS);
            }
            value = fileProperties.getProperty(key);
        }
        
        // With decryption off, the raw value is returned, and it may be null.
        if(!bDecrypted) {
            return value;
        }
        
        // An empty value or a failed decryption yields null rather than the stored text.
        if(!TextUtils.isEmpty(value)) {
            try{
                byte[] tmpBytes = AES.decrypt(Tools.getMD5Bytes(key), Base64.decode(value));
                return new String(tmpBytes);
            } catch(Exception e){
                e.printStackTrace();
            }
        }
        
        return null;
    }
	
	public static String toHexString2(byte[] data) {
        StringBuilder r = new StringBuilder(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            r.append(HEX_DIGITS[(data[i] >>> 4) & 0x0F]);
            r.append(HEX_DIGITS[data[i] & 0x0F]);
        }
        return r.toString();
    }
	
    /**
     * Hashes the UTF-8 bytes and returns upper-case hex, or "" on failure. getMD5 differs in both
     * of these.
     */
    public static String md5New(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes("UTF-8"));
            String digest = Tools.toHexString2(md.digest());
            return digest;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }
	
	/**
	 * Returns lower-case hex of the UTF-8 bytes. If hashing fails, the source string comes back
	 * unchanged.
	 */
	public static String getMD5(String source) {
		String md5 = source;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(source.getBytes("UTF-8"));
			md5 = Tools.toHexString2(md.digest());
			md5 = md5.toLowerCase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return md5;
	}
	
	/**
	 * 获取随机字符串
	 * @return
	 */
	public static String getRandom() {
		// Appends 32 integers, each in 32..126, as decimal text and then hashes the result, so the
		// output is always 32 lower-case hex characters.
		Random r = new Random();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 32; i++) {
			sb.append(r.nextInt(95) + 32);
		}
		return getMD5(sb.toString());
	}
	
	/**
	 * Groups the integer part into threes from the right and keeps whatever follows the first dot:
	 * "1234567.89" becomes "1,234,567.89". A null or empty input is returned unchanged.
	 */
	public static String splitNumber(String number) {
		if(!isEmpty(number)) {
			String[] split = number.split("\\.");
			String rt = "";
			if(split.length>0) {
				int size = split[0].length();
				for(int i=0; i<size; i++) {
					// The loop walks digits right to left and prepends a comma before the 4th, 7th
					// and later digits; at i=3 and i=6 this gives "1,234,567".
					if(i!=0&&i%3==0) {
						rt = ","+rt;
					}
					rt = split[0].charAt(size-1-i)+rt;
				}
			}
			if(split.length>1) {
				return rt+"."+split[1];
			}
			else {
				return rt;
			}
		}
		else {
			return number;
		}
	}
	
    /**
     * Lower-case hex with each byte zero-padded to two digits (0x0A becomes "0a"). getFileMD5 uses
     * it.
     */
    private static String toHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        String tmp = null;
        for (byte b : data) {
            tmp = Integer.toHexString(b & 0XFF);

            while (tmp.length() < 2) {
                tmp = "0" + tmp;
            }
            sb.append(tmp);
        }
        return sb.toString();
    }
    
    /**
     * 计算组合
     */
    public static long getCombination(int m, int n) {
        // Computes C(n, m) and returns 0 when m > n.
        if (n < m) {
            return 0;
        }

        // Multiplying only down to the larger of m and n-m keeps the product short. For n=5, m=2:
        // larger=3 and smaller=2, r=5*4=20, and 20/2! gives 10. The partial product must fit in a
        // long.
        int larger = m >= n - m ? m : n - m;
        int smaller = m >= n - m ? n - m : m;
        long r = 1;
        for (int i = n; i > larger; i--) {
            r *= i;
        }
        r /= getFactorial(smaller);
        return r;
    }

	 /**
	  * 阶乘
	  */
	    public static long getFactorial(int n) {
	        // Returns 1 for any n <= 0. 20! is the largest factorial that fits in a long.
	        long r = 1;
	        for (int i = 1; i <= n; i++) {
	            r *= i;
	        }
	        return r;
	    }
    
	public static int getPixelByDip(Context context,int dip){
		DisplayMetrics metrics  = context.getResources().getDisplayMetrics();
		float p = metrics.density*dip;
		// Adding 0.5 rounds to the nearest pixel: density 1.5 and 3 dip give 4.5+0.5, so the
		// result is 5.
		return (int) (p+0.5F);
	}
	
	public static int getPixelBySp(Context context,int sp){
		DisplayMetrics metrics  = context.getResources().getDisplayMetrics();
		float p = sp*metrics.scaledDensity;
		// Truncates instead of rounding. scaledDensity also reflects the user's font size setting.
		return (int) (p);
	}
    
	 /** 
     * 将String类型的时间转换为Long类型 
     * @param 格式 yyyy-MM-dd 
     * @return 
     */  
    public static long convertTimeMillis(String date){
        // Returns -1 when parsing fails. Otherwise returns midnight of that date in the device's
        // default time zone.
        long time = -1;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");  
        Date d=null;
		try {
			d = format.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}  
        if(d!=null){
              time = d.getTime();
        }
        return time;  
    }
    
    public static byte[] inputStreamToBytes(InputStream in) {
    	// Reading stops when read returns 0 or -1. The stream is not closed, so it stays owned by
    	// the caller; an IOException gives null.
    	if(in==null) return null;
    	ByteArrayOutputStream os = null;
		try {
			os = new ByteArrayOutputStream();
			byte[] buf = new byte[512];
			int len;
			while ((len = in.read(buf, 0, buf.length)) > 0) {
				os.write(buf, 0, len);
			}
			return os.toByteArray();
		} catch (IOException e) {
			return null;
		}
    }
	
    /**
     * This CharSequence overload and the String overload below agree. A String argument binds to
     * the String version.
     */
    public static boolean isEmpty(CharSequence str) {
        if (str == null || str.length() == 0)
            return true;
        else
            return false;
    }
    
    public static boolean isEmpty(String str) {
        if (str == null || "".equals(str))
            return true;
        else
            return false;
    }
    
    /**
     * get a throwable stack trace info
     * @param e
     * @return
     */
    public static String getStackTrace(Throwable e) {
    	// Builds one line per stack frame, each ending in a newline. The exception message and its
    	// causes are not included.
    	if(e==null) return null;
    	if(e.getStackTrace()==null) return null;
    	StackTraceElement[] traces = e.getStackTrace();
    	int size = traces.length;
    	String str = "";
    	for(int i=0; i<size; i++) {
    		str+=traces[i].toString();
    		str+="\n";
    	}
    	return str;
    }
    
    /**
     * Parses fixed positions of "yyyy-MM-dd HH:mm:ss". A shorter string throws
     * StringIndexOutOfBoundsException, and non-digits throw NumberFormatException. Fields are read
     * in GMT+8; milliseconds are left at the current time's value.
     */
    public static Date GetDate(String datestr) {
        //yyyy-MM-dd HH:mm:ss
        int vYear = Integer.parseInt(datestr.substring(0,4));
        int vMonth = Integer.parseInt(datestr.substring(5,7));
        int vDay = Integer.parseInt(datestr.substring(8,10));
        int vHour = Integer.parseInt(datestr.substring(11,13));
        int vMinute = Integer.parseInt(datestr.substring(14,16));
        int vSecond = Integer.parseInt(datestr.substring(17,19));
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));

        //时间设定
        cal.set(Calendar.YEAR, vYear);
        // Calendar months are 0-based, so "07" becomes 6.
        cal.set(Calendar.MONTH, vMonth-1);   //0..11
        cal.set(Calendar.DATE, vDay);
        cal.set(Calendar.HOUR_OF_DAY, vHour);
        cal.set(Calendar.MINUTE, vMinute);
        cal.set(Calendar.SECOND, vSecond);

        return cal.getTime();
    }
    
    /**
     * delim is a character code. Adjacent delimiters give empty pieces, and there is always at
     * least one element: "a,,b" gives ["a","","b"] and "" gives [""].
     */
    public static String[] Split(String line, int delim){
        Vector vc = new Vector();
        int p = 0;
        while ((p = line.indexOf(delim)) >= 0){
            vc.addElement(line.substring(0, p));
            line = line.substring(p + 1);
        }
        vc.addElement(line);
        String res[] = new String[vc.size()];
        vc.copyInto(res);
        return res;
    }
    
    /**
     * 从原始的数字列表中随机抽取任意个数
     * 
     * @param srcArray
     * @param count
     * @return
     */
    public static ArrayList<Integer> randomPick(ArrayList<Integer> srcArray, int count){
    	// A null list gives a new empty list. When count exceeds the size, the same list object
    	// comes back unshuffled and unsorted.
    	if(null==srcArray){
    		return new ArrayList<Integer>();
    		
    	}
    	else if(count>srcArray.size()){
    		return srcArray;
    	}
    	
    	int m = srcArray.size();
    	Integer[] indices = new Integer[m];
    	for (int i=0; i<indices.length; i++) {
	    	indices[i] = i;
    	}
    	
    	Random rand=new Random();
    	
    	int x,t;
    	// Fisher–Yates shuffle of the positions. Taking the first count of them picks distinct
    	// positions, though equal values can repeat if the source holds duplicates.
    	for (int i=0; i<m; i++) {
    		x=rand.nextInt(m-i)+i;
	        t=indices[x];
	        indices[x]=indices[i];
	        indices[i]=t;
    	}
    	
    	ArrayList<Integer> array = new ArrayList<Integer>();
    	// A negative count skips this loop and gives an empty list.
    	for (int i=0;i<count;i++) {
    		array.add(srcArray.get(indices[i]));
    	}
    	
    	//排序
    	Collections.sort(array,new Comparator<Integer>(){
			@Override
			public int compare(Integer lhs, Integer rhs) {
				if(lhs<rhs){
					return -1;
				}
				else if(lhs.equals(rhs)){
					return 0;
				}
				else{
					return 1;
				}
			}
		});
    	
    	return array; 
   }
    
    ////////////////日期工具///////////////////
    
    static SimpleDateFormat simpledate =  new SimpleDateFormat("yyyy年MM月dd日");
    /**
     * time is epoch milliseconds as decimal text. Non-numeric input or "0" gives "". The result
     * uses the shared static formatter.
     */
    public static String getDate(String time) {
		long ldate = 0;
		try {
			ldate = Long.valueOf(time).longValue();
		} catch (Exception e) {
		}
		if (ldate == 0)
			return "";
		Calendar cal = Calendar.getInstance();
		Date postDate = new Date(ldate);
		cal.setTime(postDate);
		return simpledate.format(cal.getTime());
	}
    
    public static String getCurrentDateStr() { 
        // A new formatter on each call formats today's date in the device's time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日"); 
        Calendar cal = Calendar.getInstance(); 
        cal.setTime(new Date()); 
        return sdf.format(cal.getTime()); 
    } 
    
    /**
     * Writes value as four little-endian bytes, so 10 becomes 0A 00 00 00 at offset..offset+3.
     */
    static void putInt(byte[] data, int offset, int value) {      
        data[offset + 0] = (byte) (value & 0XFF);      
        data[offset + 1] = (byte) ((value >>= 8) & 0XFF);      
        data[offset + 2] = (byte) ((value >>= 8) & 0XFF);      
        data[offset + 3] = (byte) ((value >> 8) & 0XFF);      
    } 
    /**
     * 获取9patch的数据
     * @param xDivs
     * @param yDivs
     * @return
     */
    public static byte[] getChunk(int[] xDivs, int[] yDivs) {      
        // Counts are cast to byte, so arrays longer than 127 wrap around. Example: 2 x-divs and 2
        // y-divs give 9 colors and a chunk of 32+4*13 = 84 bytes.
        byte numXDivs = (byte) xDivs.length;      
        byte numYDivs = (byte) yDivs.length;      
        byte numColors = (byte) ((numXDivs + 1) * (numYDivs + 1));      

        byte[] chunk = new byte[32 + 4 * (numXDivs + numYDivs + numColors)];      

        int offset = 0;      
        // Bytes 0..3 hold a zero flag and the three counts. Bytes 4..11 stay zero.
        chunk[offset + 0] = 0;
        chunk[offset + 1] = numXDivs;
        chunk[offset + 2] = numYDivs;      
        chunk[offset + 3] = numColors; 

        offset += 12;      
        // Four ints of 10 fill bytes 12..27. Bytes 28..31 stay zero, which completes the 32-byte
        // header.
        for (int i = 0; i < 4; i++) {      
            putInt(chunk, offset, 10);      
            offset += 4;      
        }      

        //xdiv  
        for (int i = 0; i < xDivs.length; i++) {      
            putInt(chunk, offset, xDivs[i]);      
            offset += 4;      
        } 

        //ydiv  
        for (int i = 0; i < yDivs.length; i++) {      
            putInt(chunk, offset, yDivs[i]);      
            offset += 4;      
        }      

        int tmpColor = 16777185 / numColors;
        //allocate space for colors  
        for (int i = 0; i < numColors; i++) {      
            putInt(chunk, offset, 0x01);
            offset += 4;      
        }      

        return chunk;      
    } 
    public static NinePatch getNinePatch(Bitmap bmp, int[] xDivs, int[] yDivs){
        // The chunk comes from getChunk, and the null third argument is the patch name.
        return new NinePatch(bmp, Tools.getChunk(xDivs, yDivs), null);
    }
    
    /**
     * 获取拼音首字母
     * 
     * @param src
     * @return
     */
    public static String getPY(String src) {
		if (src != null && src.trim().length() != 0) {
			byte[] bytes = null;
			try {
				// Trims the input and encodes it as GBK. A byte above zero is copied as a single
				// character; any other byte starts a two-byte pair that getWord maps to one
				// letter.
				bytes = src.trim().getBytes("gbk");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return "";
			} catch (RuntimeException e) {
				e.printStackTrace();
				return "";
			}
			int i = 0;
			String pinyin = "";
			do {
				if (bytes[i] > 0) {
					pinyin += new String(bytes, i, 1);
					i++;
				} else {
					// Adding 256 turns each signed byte into its unsigned value: bytes 0xB0, 0xA1
					// give 176*256 + 161 = 0xB0A1.
					int ascii = (bytes[i] + 256) * 256
							+ (bytes[i + 1] + 256);
					pinyin += getWord(ascii);
					i += 2;
				}
			} while (i < bytes.length);
			return pinyin;
		}
		return "";
	}
    
    private static String getWord(int ascii) {
		// The ranges are checked in order. A code outside every range gives "?", and the table has
		// no I, U or V.
		if (ascii >= 0xb0a1 && ascii <= 0xb0c4)
			return "A";
		if (ascii >= 0xb0c5 && ascii <= 0xb2c0)
			return "B";
		if (ascii >= 0xb2c1 && ascii <= 0xb4ed)
			return "C";
		if (ascii >= 0xb4ee && ascii <= 0xb6e9)
			return "D";
		if (ascii >= 0xb6ea && ascii <= 0xb7a1)
			return "E";
		if (ascii >= 0xb7a2 && ascii <= 0xb8c0)
			return "F";
		if (ascii >= 0xb8c1 && ascii <= 0xb9fd)
			return "G";
		if (ascii >= 0xb9fe && ascii <= 0xbbf6)
			return "H";
		if (ascii >= 0xbbf7 && ascii <= 0xbfa5)
			return "J";
		if (ascii >= 0xbfa6 && ascii <= 0xc0ab)
			return "K";
		if (ascii >= 0xc0ac && ascii <= 0xc2e7)
			return "L";
		if (ascii >= 0xc2e8 && ascii <= 0xc4c2)
			return "M";
		if (ascii >= 0xc4c3 && ascii <= 0xc5b5)
			return "N";
		if (ascii >= 0xc5b6 && ascii <= 0xc5bd)
			return "O";
		if (ascii >= 0xc5be && ascii <= 0xc6d9)
			return "P";
		if (ascii >= 0xc6da && ascii <= 0xc8ba)
			return "Q";
		if (ascii >= 0xc8bb && ascii <= 0xc8f5)
			return "R";
		if (ascii >= 0xc8f6 && ascii <= 0xcbf9)
			return "S";
		if (ascii >= 0xcbfa && ascii <= 0xcdd9)
			return "T";
		if (ascii >= 0xcdda && ascii <= 0xcef3)
			return "W";
		if (ascii >= 0xcef4 && ascii <= 0xd1b8)
			return "X";
		if (ascii >= 0xd1b9 && ascii <= 0xd4d0)
			return "Y";
		if (ascii >= 0xd4d1 && ascii <= 0xd7f9)
			return "Z";
		return "?";
	}
    
    /////////////////加密////////////////////
    /**
     * 加密操作。
     * 
     * @param msg
     * @param key
     * @return
     */
    public static String encode(String msg, String key) {
        // Derives a 24-byte key from DES.getGGKey and the key argument, splits it into three
        // 8-byte keys for TripleDesEncrypt, and Base64-encodes the result. It returns "" when
        // derivation gives null or UTF-8 is unavailable.
        DES des = new DES();
        try {
            byte[] data = msg.getBytes("utf-8");
            byte[][] keyGroup = new byte[3][8];
            byte[] derivedKey = genCroptyKey(DES.getGGKey(), key);
            if (derivedKey == null) {
                return "";
            }

            System.arraycopy(derivedKey, 0, keyGroup[0], 0, 8);
            System.arraycopy(derivedKey, 8, keyGroup[1], 0, 8);
            System.arraycopy(derivedKey, 16, keyGroup[2], 0, 8);

            byte[] encryptRtn = des.TripleDesEncrypt(keyGroup[0], keyGroup[1],
                    keyGroup[2], data);

            return Base64.encode(encryptRtn);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }
    
    /**
     * 生成密匙。
     * 
     * @param ggKey
     * @param sessionId
     * @return
     */
    public static byte[] genCroptyKey(byte[] ggKey, String sessionId) {
        if (ggKey == null) {
            return null;
        }

        byte[] sessionIdBytes = null;
        try {
            sessionIdBytes = sessionId.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        int sessionLen = sessionIdBytes.length;
        byte[] key = null;

        // A key is built only when the base key is exactly 24 bytes and the session id is 8..20
        // UTF-8 bytes. Otherwise null is returned, and a null sessionId throws.
        if ((ggKey.length == 24) && (sessionLen >= 8) && (sessionLen <= 20)) {
            key = new byte[24];
            for (int i = 0; i < ggKey.length; i++) {
                // Each base byte is combined with session byte (i % length) plus i, using AND, OR
                // or XOR in turn; i=4 gives 4 % 3 = 1, which is OR.
                switch (i % 3) {
                case 0:
                    key[i] = (byte) (ggKey[i] & (sessionIdBytes[i % sessionIdBytes.length] + i));
                    break;
                case 1:
                    key[i] = (byte) (ggKey[i] | (sessionIdBytes[i % sessionIdBytes.length] + i));
                    break;
                case 2:
                    key[i] = (byte) (ggKey[i] ^ (sessionIdBytes[i % sessionIdBytes.length] + i));
                    break;
                }
            }
            System.out.println("key=" + key.toString());
        }
        return key;
    }
    
    /**
     * 计算文本高度。
     * 
     * @param textPaint
     * @return
     */
    public static int measureTextHeight(Paint textPaint) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative, so descent - ascent is the full line height; it is rounded up and 2
        // px are added.
        return (int) (Math.ceil(fm.descent - fm.ascent) + 2);
    }
    
    /**
     * 获取版本号
     */
    public static int getPackageVersionCode(Context context)
            throws PackageManager.NameNotFoundException {
        String packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        // The versionCode comes from the package info whatever the flag is. An unknown package
        // name throws NameNotFoundException.
        return pm.getPackageInfo(packageName,
                PackageManager.GET_CONFIGURATIONS).versionCode;
    }
    
    public static boolean isMobileNO(String mobiles) {

        // Matches exactly 11 digits: 13 then any digit, 15 then any digit but 4, or 18 then 0 or
        // 5-9, followed by 8 more digits. Inside [^4,\\D] the comma is literal. A null argument
        // throws.
        String telRegex = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";

        Pattern p = Pattern.compile(telRegex);
        Matcher m = p.matcher(mobiles);

        return m.matches();

    }
    
    /**
     * validate email
     * 
     * @param email
     * @return
     */
    public static boolean isEmailValid(String email) {
        boolean isValid = false;
        // Only requires an "@" and a "." with neither at index 0. Their order and the text around
        // them are not checked.
        if (!Tools.isEmpty(email) && email.contains("@")
                && email.contains(".")) {
            int first = email.indexOf("@");
            if (first != -1 && first != 0 && first != email.length()) {
                first = email.indexOf(".");
                if (first != -1 && first != 0 && first != email.length()) {
                    isValid = true;
                }
            }
        }
        return isValid;
    }
    
    /**
     * 控制textView的最大行数,并在超出行数的话，自动添加单词结束符
     * 
     * @param view
     * @param maxLine
     * @hide
     */
    public static void truncateTextViewByMaxLine(final TextView view,
            final int maxLine) {
        final ViewTreeObserver vto = view.getViewTreeObserver();
        // The listener stays registered and runs on every layout pass. After the text is cut, the
        // next pass sees at most maxLine lines and leaves the text alone.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                int count = view.getLineCount();
                if (count > maxLine) {
                    int lineEndIndex = view.getLayout().getLineEnd(
                            maxLine - 1);
                    // Keeps the text up to the end of line maxLine, drops its last three
                    // characters and appends "...".
                    String text = view.getText()
                            .subSequence(0, lineEndIndex - 3) + "...";
                    view.setText(text);
                }

            }
        });
    }
    
    /**
     * 格式化卖家的电话，如将13800000000格式化成138****0000
     * 
     * @param phone
     * @return
     */
    public static String parseSellPhoneNumber(String phone) {
        String usePhone = phone;
        // Only 11-character input is masked, keeping the first 3 and last 4 characters:
        // "13812345678" becomes "138****5678".
        if (!Tools.isEmpty(phone) && phone.length() == 11) {
            usePhone = phone.substring(0, 3) + "****"
                    + phone.substring(7, 11);
        }
        return usePhone;
    }
    
    /**
     * Keeps one decimal by truncation: 3.14159f gives "3.1". With bFixed false, a trailing ".0" is
     * dropped, so 2.0f gives "2".
     */
    public static String floatToStr(float f, boolean bFixed) {
        String rt = f+"";
        if (rt.contains("E")) {
            // Turns scientific notation into plain digits, truncated to one decimal: 1.0E10
            // becomes "10000000000.0" and then "10000000000"; 1.0E-5 becomes "0.0" and then "0".
            rt = new BigDecimal(rt).setScale(1, RoundingMode.DOWN).toPlainString();
        }
        int p = rt.indexOf(".");
        if(p!=-1 && rt.length()>p+1) {
            try {
                rt = rt.substring(0, p+2);
                if(!bFixed) {
                    String end = (String)rt.subSequence(p, p+2);
                    if(".0".equals(end)) {
                        rt = rt.substring(0, p);
                    }
                }
            } catch(Exception e) {}
        }
        return rt;
    }
    
    public static float strToFloat(String s) {
        // Returns 0 for null or unparsable text. strToInt below does the same without printing a
        // stack trace.
        float f = 0f;
        try {
            f = Float.parseFloat(s);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return f;
    }
    
    public static long strToLong(String s) {
        long l = 0;
        try {
            l = Long.parseLong(s);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return l;
    }

    public static int strToInt(String s) {
        int i = 0;
        try {
            i = Integer.parseInt(s);
        } catch (Exception e) {

        }
        return i;
    }
    
    public static void changeFont(ViewGroup viewTree, Typeface typeface) {
        // Walks the tree depth first. Any TextView, including subclasses such as Button, gets the
        // typeface. A null typeface leaves the views untouched.
        for (int i = 0; i < viewTree.getChildCount(); i++) {
            View child = viewTree.getChildAt(i);
            if (child instanceof TextView && typeface != null) {
                ((TextView) child).setTypeface(typeface);
            } else if (child instanceof ViewGroup) {
                changeFont((ViewGroup) child, typeface);
            }
        }
    }
    
    ////////////////////地理位置运算////////////////////
    private static double EARTH_RADIUS = 6378.137;// Earth radius

    /**
     * Converts degrees to radians.
     */
    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    public static double getDistance(double lat1, double lng1,
            double lat2, double lng2) {
        // Haversine great-circle distance in kilometres on a sphere of radius 6378.137 km, rounded
        // to 4 decimals (0.1 m). One degree of latitude comes out at about 111.3195 km.
        double radLat1 = rad(lat1);
        double radLat2 = rad(lat2);
        double a = radLat1 - radLat2;
        double b = rad(lng1) - rad(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2)
                * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS;
        s = Math.round(s * 10000) / 10000.0;
        return s;
    }
    
    public static void startService(Context context, Intent intent) {
        // Picks the target package in order: the running package, then the stored setting, and
        // finally this app's own package if none is found or it is not installed.
        String pkgName = getRunningPackageName(context);
        AppLog.debug("push_log", "get RunningPackageName is "+pkgName);
        
        if (pkgName == null) {
            pkgName = Tools.loadSetting(context, "ntes_push_pkg",
                    false);
            AppLog.debug("push_log", "loadSetting PackageName is "+pkgName);
        }
        if (pkgName == null || !checkInstalledApp(context, pkgName)) {
            AppLog.debug("push_log", "packageName == null or app not Installed");
            pkgName = context.getPackageName();
        }
        // The chosen package is saved back so later calls reuse it. setPackage then limits the
        // intent to that package.
        Tools.saveSetting(context, "ntes_push_pkg",
                pkgName, false);
        AppLog.debug("push_log", "packageName final is "+pkgName);
        intent.setPackage(pkgName);
        context.startService(intent);
    }
    
    // 检查该包名的应用是否已经安装
    public static boolean checkInstalledApp(Context context, String packagename){
        PackageManager pm=context.getPackageManager();
        boolean installed =false;
       try{
              // Any package that getPackageInfo finds counts as installed. Only
              // NameNotFoundException maps to false.
              pm.getPackageInfo(packagename,PackageManager.GET_ACTIVITIES);
              installed =true;
       }catch(PackageManager.NameNotFoundException e){
              installed =false;
       }
       return installed;
    }
    
    private static String getRunningPackageName(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {
            String processName = appProcess.processName;
            String[] pkNameList = appProcess.pkgList;
        }        
        
        return null;
    }

    /**
     * 获取推广渠道名（manifest meta-data SPREAD_NAME），没有时返回null
     */
    public static String getSpreadName(Context context) {
        try {
            // Meta-data of any type is turned into text with toString, so a numeric value comes
            // back as its string form. Any error gives null.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                Object spreadName = applicationInfo.metaData.get("SPREAD_NAME");
                if (spreadName != null) {
                    return spreadName.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 文件的MD5（小写十六进制），读取失败时返回null
     */
    public static String getFileMD5(File file) {
        // Reads the file in 8 KB chunks so it is never held whole in memory, and closes the stream
        // in finally. Any failure, including a missing file, gives null.
        FileInputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                md.update(buf, 0, len);
            }
            return toHexString(md.digest());
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 计算图片的缩放比例，minSideLength、maxNumOfPixels为-1时表示不限制
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        // Initial sizes up to 8 are rounded up to a power of two (3→4, 5→8). Larger ones are
        // rounded up to a multiple of 8 (9→16, 17→24).
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        // Needs outWidth and outHeight already filled, for example by a decode with
        // inJustDecodeBounds.
        double w = options.outWidth;
        double h = options.outHeight;
        // The smallest factor that brings the pixel count under the limit: 4000x3000 with a limit
        // of 1,000,000 gives ceil(sqrt(12)) = 4.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        // The largest factor that keeps both sides at least minSideLength, or 128 when there is no
        // side limit.
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        // When the two bounds conflict, the pixel limit wins. When both limits are set and do not
        // conflict, upperBound is returned.
        if (upperBound < lowerBound) {
            return lowerBound;
        }
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * 是否Android M（API 23）及以上，需要运行时权限
     */
    public static boolean isAndroidM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 是否获得相册所需的读写存储权限
     */
    public static boolean canUseAlbum(Activity activity) {
        // Both the read and the write storage permissions must be granted.
        return ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 是否获得拍照所需的相机和读写存储权限
     */
    public static boolean canUseCamera(Activity activity) {
        // Needs the camera permission and both storage permissions.
        return ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && canUseAlbum(activity);
    }
}
