/*
 * Shared helpers for admin-log entries: gzip compression and decompression of serialized
 * snapshots, JAXB conversion of detail records to and from XML strings, and field-by-field change
 * detection. Workers compress UTF-8 XML bytes with compressObject, and uncompressObject reverses
 * that and decodes the text as UTF-8. Both go through gzipObject, which drives a new Gzip
 * component on each call and wraps any failure in AdminLogException. The checkField overloads
 * append a DifferenceResult to the caller's list for each changed value and return whether they
 * did.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DifferenceResult;
import com.evtenia.ga.core.zip.CompressionLevel;
import com.evtenia.ga.data.db.adminlog.AdminLogDetailVO;

import ipworkszip.Gzip;
import ipworkszip.GzipBeginFileEvent;
import ipworkszip.GzipEndFileEvent;
import ipworkszip.GzipErrorEvent;
import ipworkszip.GzipEventListener;
import ipworkszip.GzipOverwriteEvent;
import ipworkszip.GzipProgressEvent;
import ipworkszip.IPWorksZipException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdminLogUtilities 
{
	private static final Logger LOGGER = LoggerFactory.getLogger(AdminLogUtilities.class);
	
	public static byte[] compressObject(byte[] objectBytes) throws IPWorksZipException, AdminLogException
	{
		return gzipObject(objectBytes, true);
	}
	
	/**
	 * Expects bytes produced by compressObject. The platform-default fallback below runs only if
	 * UTF-8 decoding is rejected, and the Java platform must support UTF-8.
	 */
	public static String uncompressObject(byte[] compressedObjectBytes) throws AdminLogException
	{
		byte[] bytes = gzipObject(compressedObjectBytes, false);
		try
		{
			return new String(bytes, "UTF-8");
		} 
		catch (UnsupportedEncodingException e)
		{
		}
		
		return new String(bytes);
	}
	
	private static byte[] gzipObject(byte[] objectBytes, boolean compress) throws AdminLogException
	{
		Gzip gzip = new Gzip();
		
		// Declared final so the anonymous listener can append extracted data to it. It collects
		// the output in both directions.
		final ByteArrayOutputStream os = new ByteArrayOutputStream();
		ByteArrayInputStream is = null;
		try
		{
			is = new ByteArrayInputStream(objectBytes);						

			gzip.setRuntimeLicense("YOUR_RUNTIME_LICENSE");

			if (compress)
			{
				gzip.setCompressionLevel(CompressionLevel.HIGH.getCode());
				gzip.setFileInputStream(is);
				gzip.setArchiveOutputStream(os);
				gzip.compress();
			}
			else
			{
				// Decompressed data is delivered through progress events instead of a file
				gzip.config("WriteToProgressEvent=true");
				gzip.setArchiveInputStream(is);

				gzip.addGzipEventListener(new GzipEventListener()
				{
					@Override
					public void progress(GzipProgressEvent event)
					{
						// Only events that carry data are copied. An IOException from the
						// in-memory stream is logged, not rethrown, so the extraction carries on.
						if (event.bytesProcessed > 0)
						{
							try
							{
								os.write(event.data);
							}
							catch (IOException e)
							{
								LOGGER.error(e.getMessage(), e);
							}
						}

					}

					@Override
					public void overwrite(GzipOverwriteEvent event)
					{
					}

					@Override
					public void error(GzipErrorEvent event)
					{
					}

					@Override
					public void endFile(GzipEndFileEvent event)
					{
					}

					@Override
					public void beginFile(GzipBeginFileEvent event)
					{
					}
				});

				// The listener is registered before extract runs, so the progress events from
				// extraction reach the output stream.
				gzip.scan();
				gzip.setFileDecompressedName("");
				gzip.extract();
			}
			
			return os.toByteArray();						
		}
		catch (Exception e)
		{
			// Any failure, including errors from the Gzip component, is rethrown as
			// AdminLogException with the cause attached.
			throw new AdminLogException(e);
		}
		finally
		{			
			if (os != null)
			{				
				try
				{
					// Closing byte-array streams has no effect, so ignoring their IOException
					// loses nothing.
					os.close();
				}
				catch (IOException e)
				{					
				}
			}
			
			if (is != null)
			{				
				try
				{
					is.close();
				}
				catch (IOException e)
				{					
				}
			}			
		}
	}
	
	/**
	 * Parses XML produced by deflateDetail back into an AdminLogDetailVO. A new JAXB context is
	 * built on every call, and JAXB errors reach the caller unwrapped.
	 */
	public static AdminLogDetailVO inflateDetail(String detail) throws JAXBException
	{
		JAXBContext context;
		Unmarshaller unmarshaller;
		StringReader reader = null;
		try
		{
			context = JAXBContext.newInstance(AdminLogDetailVO.class);
			unmarshaller = context.createUnmarshaller();
		
			reader = new StringReader(detail);
		
			return (AdminLogDetailVO)unmarshaller.unmarshal(reader);	
		}
		finally
		{
			if (reader != null)
			{
				reader.close();
			}
		}
	}
	
	public static String deflateDetail(AdminLogDetailVO detailVO) throws AdminLogException
	{
		JAXBContext context;
		Marshaller marshaller;

		StringWriter writer = null;
		try
		{
			// Unlike inflateDetail, this method wraps marshalling errors in AdminLogException.
			context = JAXBContext.newInstance(AdminLogDetailVO.class);
			marshaller = context.createMarshaller();	
			
			writer = new StringWriter();					
			marshaller.marshal(detailVO, writer);				
		
			return writer.toString();			
		}
		catch (JAXBException e)
		{
			throw new AdminLogException(e);
		}
		finally
		{
			if (writer != null)
			{
				try
				{
					writer.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}
	
	/**
	 * Records a change unless both values are empty, or both are non-empty and equal, with
	 * emptiness judged by StringUtilities.isEmpty. For example, old "a" and new "" adds
	 * DifferenceResult(fieldName, "", "a"), with the new value before the old one. Old "a" and new
	 * "a" adds nothing.
	 */
	public static boolean checkField(String fieldName, String oldVal, String newVal, List<DifferenceResult> differences)
	{
		boolean isDiff = false;
		
		DifferenceResult dr = null;
		
		if ((StringUtilities.isEmpty(oldVal) == false) && (StringUtilities.isEmpty(newVal) == false))
		{
			if (oldVal.equals(newVal) == false)
			{
				dr = new DifferenceResult(fieldName, newVal, oldVal);
				differences.add(dr);		
				isDiff = true;
			}
		}
		else if ((StringUtilities.isEmpty(oldVal) == false) && (StringUtilities.isEmpty(newVal) == true))
		{
			dr = new DifferenceResult(fieldName, newVal, oldVal);
			differences.add(dr);		
			isDiff = true;
		}
		else if ((StringUtilities.isEmpty(oldVal) == true) && (StringUtilities.isEmpty(newVal) == false))
		{
			dr = new DifferenceResult(fieldName, newVal, oldVal);
			differences.add(dr);		
			isDiff = true;
		}
		
		return isDiff;
	}

	/**
	 * Makes the same decision as the overload above, but the recorded DifferenceResult holds the
	 * given message instead of the two values.
	 */
	public static boolean checkField(String fieldName, String oldVal, String newVal, String message, List<DifferenceResult> differences)
	{
		boolean isDiff = false;
		
		DifferenceResult dr = null;
		
		if ((StringUtilities.isEmpty(oldVal) == false) && (StringUtilities.isEmpty(newVal) == false))
		{
			if (oldVal.equals(newVal) == false)
			{
				dr = new DifferenceResult(fieldName, message);
				differences.add(dr);		
				isDiff = true;
			}
		}
		else if ((StringUtilities.isEmpty(oldVal) == false) && (StringUtilities.isEmpty(newVal) == true))
		{
			dr = new DifferenceResult(fieldName, message);
			differences.add(dr);		
			isDiff = true;
		}
		else if ((StringUtilities.isEmpty(oldVal) == true) && (StringUtilities.isEmpty(newVal) == false))
		{
			dr = new DifferenceResult(fieldName, message);
			differences.add(dr);		
			isDiff = true;
		}
		
		return isDiff;
	}

	
	public static boolean checkField(String fieldName, boolean oldVal, boolean newVal, List<DifferenceResult> differences)
	{
		boolean isDiff = false;
		
		DifferenceResult dr = null;
		
		// Comparing the string forms gives the same result as comparing the booleans. A change
		// from false to true is recorded as new "true", old "false".
		if (String.valueOf(oldVal).equals(String.valueOf(newVal)) == false)
		{
			dr = new DifferenceResult(fieldName, String.valueOf(newVal), String.valueOf(oldVal));
			differences.add(dr);		
			isDiff = true;
		}
		
		return isDiff;
	}
	
	/**
	 * Unlike the other overloads, this is an instance method, so it needs an AdminLogUtilities
	 * object. A change from 3 to 5 records new "5", old "3".
	 */
	public boolean checkField(String fieldName, int oldVal, int newVal, List<DifferenceResult> differences)
	{
		boolean isDiff = false;
		
		DifferenceResult dr = null;
		
		if (oldVal != newVal)
		{
			dr = new DifferenceResult(fieldName, String.valueOf(newVal), String.valueOf(oldVal));
			differences.add(dr);		
			isDiff = true;
		}
		
		return isDiff;
	}
}
