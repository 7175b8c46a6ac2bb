/*
 * Derives a code from a user name and a start and end date by hashing their concatenation with
 * MD5, and checks a given code by recomputing it and comparing the strings. main prints a
 * generated code, verifies it against both that code and "123", and prints today's day, month and
 * year plus two string-parsing results.
 */
package com.torrerio.android.maps;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

public class Test {
	
	public static void main(String[] args) {
		// 用户名、开始日期、结束日期
		String myId = "9774d56d682e549c";
		String startday = "20121107";
		String endday = "20121207";
		
		String code = getCode(myId, startday, endday);
		System.out.println("code: " + code);
		System.out.println(verify(myId, startday, endday, code));
		
		// Prints false, because a real code is 16 comma-separated numbers.
		System.out.println(verify(myId, startday, endday, "123"));
		
		Calendar c = Calendar.getInstance();
		System.out.println(c.get(Calendar.DAY_OF_MONTH));
		//月份是从0开始计算的
		System.out.println((c.get(Calendar.MONTH)+1));
		System.out.println(c.get(Calendar.YEAR));
		
		// Leading zeros are ignored, so this prints 90.
		System.out.println(Integer.parseInt("00090"));
		
		// Characters 4 and 5 of "20121207" are the month digits, "12".
		System.out.println(endday.substring(4,6));
	}
	
	public static String getCode(String userName, String startday, String endday){
		// The bytes come from the platform's default charset.
		String temp = userName + startday + endday;
		return byteArrayToString(encrypt(temp.getBytes()));
	}
	
	public static boolean verify(String userName, String startday, String endday, String code){
		String temp = getCode(userName, startday, endday);
		// Matching needs the exact same text, so the same three inputs always give the same code.
		return temp.equals(code) ? true: false;
	}
	
	public static String byteArrayToString(byte[] args) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < args.length; i++) {
			// Each byte is written as a signed decimal, so bytes {-12, 5} become "-12,5".
			sb.append(args[i]);
			if ((i + 1) < args.length) {
				sb.append(",");
			}
		}
		return sb.toString();
	}
	
	/**
	 * 加密，返回一个字节数组
	 */
	public static byte[] encrypt(byte[] srcBytes) {
		// If MD5 is unavailable this empty array is returned, and the resulting code is an empty
		// string.
		byte[] codeByte = new byte[0];

		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(srcBytes);
			codeByte = md5.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return codeByte;
	}
}
