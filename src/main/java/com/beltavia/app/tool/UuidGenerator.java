package com.beltavia.app.tool;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Generate a unique id string based on
 * <ul>
 * <li>creation time </li>
 * <li>hostname </li>
 * <li>random </li>
 *</ul>
 */
public class UuidGenerator {
		
	/**
	 * One shared generator for all instances. A fresh random long per id keeps ids apart when host
	 * and millisecond are the same.
	 */
	private static SecureRandom random = new SecureRandom();
	
	private static String hostName;	
	static {
		try {
			// If the lookup fails, hostName stays null and the seed starts with "null".
			hostName = InetAddress.getLocalHost().toString ();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}
			
	private String seed="";
	private String digest="";
		
	public UuidGenerator () {
		generate(true);
	}
	
	private void generate(boolean includeTime) {

		// Use MD5 algorithm
		MessageDigest md5 = null;

		// StringBuffer to put in the seed.
		StringBuffer sbValueBeforeMD5 = new StringBuffer ();
		
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			System.out.println("Error: " + e);
		}

		try {
			// Current time in milliseconds.
			long time = System.currentTimeMillis();

			// Always add a random number.
			long rand = random.nextLong();
			
			// Form the seed from host name, time and random number.
			sbValueBeforeMD5.append ( hostName);
			sbValueBeforeMD5.append ( ":");			
			sbValueBeforeMD5.append ( Long.toString ( time));
			sbValueBeforeMD5.append ( ":");						
			sbValueBeforeMD5.append ( Long.toString ( rand));

			seed = sbValueBeforeMD5.toString();
			
			// MD5 gives us a 16-byte "digest"
			if ( md5 == null)
				throw new NullPointerException ( "MD5 message digest is null");
				
			md5.update ( seed.getBytes());
			byte[] array = md5.digest ();

			StringBuffer sb = new StringBuffer();

			// Each byte becomes two lowercase hex digits with a leading zero for values below
			// 0x10. The 16 MD5 bytes give 32 characters.
			for (int j = 0; j < array.length; ++j) {
				int b = array[j] & 0xFF;
				if (b < 0x10)
					sb.append('0');
				sb.append(Integer.toHexString(b));
			}

			digest = sb.toString();

		} catch (Exception e) {
			System.out.println("Error:" + e);
		}		
	}
				
	/**
	 * Returns unique id 
	 */
	public String toString () {
		
		// The 32 hex characters are split into 8-4-4-4-12 groups, so digest must be at least 20
		// characters long.
		String raw = digest.toUpperCase();
		StringBuffer sbResult = new StringBuffer ();

		// 12345678-1234-1234-1234-123456789012
		sbResult.append( raw.substring(0, 8));
		sbResult.append( "-");		
		sbResult.append( raw.substring(8, 12));
		sbResult.append( "-");		
		sbResult.append( raw.substring(12, 16));
		sbResult.append( "-");		
		sbResult.append( raw.substring(16, 20));
		sbResult.append( "-");		
		sbResult.append( raw.substring(20));
		
		return sbResult.toString ();
	}
		
}
