/*
 * Hex-encodes string digests: strToMD5 uses the digest the constructor obtains by
 * getInstance("SHA"), and strToMD5_32 computes an MD5 digest. String bytes come from the platform
 * default charset.
 */
package com.lorrorix.kingsuper.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;

public class MD5
{
	/**
	 * Static, so every instance shares the digest set by the most recent constructor.
	 */
	private static MessageDigest digest;

	public MD5()
	{
		try
		{
			digest = MessageDigest.getInstance("SHA");
		} catch(NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
	}

	public String strToMD5(String str)
	{
		byte[] bmd5 = digest.digest(str.getBytes());
		char[] cs = Hex.encodeHex(bmd5);
		StringBuffer sb = new StringBuffer();
		if( cs != null && cs.length > 0 )
		{
			for(int i = 0; i < cs.length; i++)
			{
				sb.append(cs[i]);
			}
		}
		return sb.toString();
	}

	public String strToMD5_32(String str)
	{
		String md5str = "";
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(str.getBytes());
			byte b[] = md.digest();
			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++)
			{
				// Bytes are signed, so adding 256 maps -5 to 251, which gives fb. Values below 16
				// get a leading 0, so 10 gives 0a and 16 bytes yield 32 hex characters.
				int i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			md5str = buf.toString();
		}
		catch(Exception e)
		{
			md5str = "";
		}
		return md5str;
	}
}
