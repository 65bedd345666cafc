/*
 * Converts cluster addresses to and from byte arrays in the JGroups address wire format, so an
 * address can be stored or sent as plain bytes. Both directions return null on null input or on
 * any error, and the error is logged.
 */
package com.evtenia.dpa.jgroups;

import com.evtenia.commons.io.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.jgroups.Address;
import org.jgroups.util.Util;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClusterUtil {
	
	private static Logger LOGGER = LoggerFactory.getLogger(ClusterUtil.class);
	
	public static byte[] addressToBytes(Address address) {

		ByteArrayOutputStream bos = null;
		DataOutputStream dos = null;
		byte[] bytes = null;
		try {
			// A null address yields null rather than an empty array.
			if (address != null) {
				bos = new ByteArrayOutputStream();
				dos = new DataOutputStream(bos);
				Util.writeAddress(address, dos);
				bytes = bos.toByteArray();
			}
		}
		catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		finally {
			IOUtils.closeQuietly(dos);
			IOUtils.closeQuietly(bos);
		}

		return bytes;
	}

	/**
	 * Inverse of addressToBytes. It reads one address from the start of the array and ignores any
	 * trailing bytes; truncated or malformed input is logged and yields null.
	 */
	public static Address bytesToAddress(byte[] bytes) {

		ByteArrayInputStream bis = null;
		DataInputStream dis = null;
		Address address = null;

		try {

			if (bytes != null) {
				bis = new ByteArrayInputStream(bytes);
				dis = new DataInputStream(bis);
				address = Util.readAddress(dis);
			}
		}
		catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		finally {
			IOUtils.closeQuietly(dis);
			IOUtils.closeQuietly(bis);
		}

		return address;
	}
}
