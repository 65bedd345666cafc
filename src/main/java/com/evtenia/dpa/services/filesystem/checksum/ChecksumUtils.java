/*
 * Opens a ServiceFile's input stream with the given encryption info and hands it to a calculator.
 * Also provides the hex encoder used for digest output.
 */
package com.evtenia.dpa.services.filesystem.checksum;

import com.evtenia.commons.crypto.EncryptionInfo;
import com.evtenia.commons.file.InputStreamOptions;
import com.evtenia.dpa.services.filesystem.ServiceFile;

import java.io.IOException;
import java.io.InputStream;

public class ChecksumUtils
{

	private final static char HEX_ENCODING_TABLE[] =
	{
		'0','1','2','3','4','5','6','7',
		'8','9','A','B','C','D','E','F'
	};

	public static String getChecksum(ServiceFile file,EncryptionInfo encryptionInfo,ChecksumCalculator calculator,long length) throws IOException
	{
		InputStreamOptions options = new InputStreamOptions();
		options.setEncryptionInfo(encryptionInfo);
		InputStream in = file.getInputStream(options);
		// The calculator closes the stream after reading it, so it is not closed here.
		return calculator.getChecksum(in,length);
	}

	public static String getChecksum(ServiceFile file,EncryptionInfo encryptionInfo,ChecksumCalculator calculator) throws IOException
	{
		InputStreamOptions options = new InputStreamOptions();
		options.setEncryptionInfo(encryptionInfo);
		InputStream in = file.getInputStream(options);
		return calculator.getChecksum(in);
	}

	public static String toHex(byte[] buf)
	{
		// A null array returns null.
		if (buf == null) return null;

		// Each byte becomes two uppercase hex digits, high nibble first; for example, 0x3F gives
		// "3F".
		char[] encoded=new char[buf.length * 2];

		int pos=0;
		for (int i=0;i<buf.length;i++)
		{
			encoded[pos++]=HEX_ENCODING_TABLE[(buf[i]&0xF0)>>>4];
			encoded[pos++]=HEX_ENCODING_TABLE[buf[i]&0x0F];
		}

		return new String(encoded);
	}
}
