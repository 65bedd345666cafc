/*
 * Holds the stream-reading logic shared by the checksum calculators. Each getChecksum overload
 * resets the state, feeds the stream through update in reads of up to 4096 bytes, and returns the
 * subclass's getChecksum() result. The stream is closed in every case, including on error.
 */
package com.evtenia.dpa.services.filesystem.checksum;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class AbstractChecksumCalculator implements ChecksumCalculator
{
	private static final int BUFFER_SIZE=4096;
	public AbstractChecksumCalculator()
	{
		super();
	}

	@Override
	public String getChecksum(InputStream in) throws IOException
	{
		reset();
		
		int bytesRead;
		byte buffer[]=null;
		BufferedInputStream bin=null;
		// An already buffered stream is used as it is; in both cases, closing bin closes the
		// caller's stream.
		if(in instanceof BufferedInputStream)
			bin=(BufferedInputStream)in;
		else
			bin=new BufferedInputStream(in,BUFFER_SIZE);

		try
		{
			buffer=new byte[BUFFER_SIZE];
			while ((bytesRead = bin.read(buffer))!= -1)
				update(buffer,0,bytesRead);
			
			return getChecksum();
		}
		finally
		{
			if (bin != null)
				bin.close();
		}		
	}

	@Override
	public String getChecksum(InputStream in,long length) throws IOException
	{
		reset();
		
		long tot=0,newBufSize;
		int bytesRead;
		byte buffer[]=null;
		BufferedInputStream bin=null;
		if(in instanceof BufferedInputStream)
			bin=(BufferedInputStream)in;
		else
			bin=new BufferedInputStream(in,BUFFER_SIZE);

		try
		{
			buffer=new byte[BUFFER_SIZE];
			while ((bytesRead = bin.read(buffer)) != -1)
			{
				// Only the first 'length' bytes go into the checksum
				newBufSize=length-tot;
				// For example, with length 5000 the first 4096 bytes go in whole, then newBufSize
				// is 904, so only 904 bytes of the next read are added before stopping. A stream
				// shorter than length is hashed in full.
				if(newBufSize < bytesRead)
				{
					update(buffer,0,(int)newBufSize);
					break;
				}
				update(buffer,0,bytesRead);
				tot+=bytesRead;
			}
			return getChecksum();
		}
		finally
		{
			if (bin != null)
				bin.close();
		}		
	}
}
