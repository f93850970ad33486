package com.ibm.fluidquery.postgresql.jdbc.base;

import com.ibm.fluidquery.postgresql.util.ByteCodec;
import com.ibm.fluidquery.postgresql.util.UtilDebug;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * Streams a Clob's characters as bytes. position counts the characters already consumed from 0,
 * while native reads are 1-based. totalLength is fixed when the stream is created.
 */
public class ClobInputStream extends InputStream 
{
	private static String footprint = "$Revision$";

	private long position;
	private long markPosition;
	private long totalLength;
	private NativeClob nativeClob;
	private ClobImpl clob;
	BaseExceptions exceptions;
	public boolean closeNative;

	/**
	 *
	 * Instantiates a new ClobInputStream.
	 * 
	 * @param nativeClob
	 * @exception SQLException
	 */
	public ClobInputStream(ClobImpl clob, NativeClob nativeClob, BaseExceptions exceptions) throws SQLException 
	{
		UtilDebug.assertCondition("Must supplay a BaseImplClob derivative", (nativeClob != null));
		UtilDebug.assertCondition("Must supply an exception generator", (exceptions != null));
		this.clob = clob;
		this.position = 0;
		this.markPosition = 0;
		this.nativeClob = nativeClob;
		this.exceptions = exceptions;
		this.totalLength = nativeClob.getLength();
	}

	/**
	 * Returns the next byte of data from this input stream
	 *
	 * @return the next byte of data, or -1 if the end of the stream is
	 *          reached.
	 * @throws IOException
	 */
	@Override
	public int read() throws IOException 
	{
		char[] rc = new char[1];
		if (position >= totalLength) // If no more
			return -1; // Signal end of stream

		int thisByte = 0;
		try 
		{
			// Native reads are 1-based, so the next character is at position + 1. A zero result
			// means end of data.
			if (nativeClob.read(rc, 0, position + 1, 1) == 0)	
			{
				// means there is no data left, ie we are at end of file
				thisByte = -1;
			} 
			else
			{
				thisByte = rc[0] & 0xff;
				position++;
			}
		} 
		catch (SQLException e) 
		{
			throw new IOException(e.getMessage());
		}

		return thisByte;
	}

	/**
	 * Reads some number of bytes from the input stream and stores them into the
	 * buffer array b.
	 *
	 * @param b
	 *            the buffer into which the data is read
	 * @return the total number of bytes read into the buffer, or -1 if there is
	 *         no more data because the end of the stream has been reached.
	 * 
	 * @throws IOException
	 *             If the first byte cannot be read for any reason other than
	 *             end of file, or if the input stream has been closed, or if
	 *             some other I/O error occurs.
	 */
	@Override
	public int read(byte b[]) throws IOException 
	{
		return read(b, 0, b.length);
	}

	/**
	 * Reads up to len bytes of data from the input stream into an array of bytes.
	 *
	 * @param b
	 *            the buffer into which the data is read
	 * @param off
	 *            the start offset of the data
	 * @param len
	 *            the maximum number of bytes read
	 * @return the total number of bytes read into the buffer, or -1 if there is
	 *         no more data because the end of the stream has been reached.
	 * 
	 * @throws IOException
	 *             If the first byte cannot be read for any reason other than
	 *             end of file, or if the input stream has been closed, or if
	 *             some other I/O error occurs.
	 */
	@Override
	public int read(byte b[], int off, int len) throws IOException 
	{
		if (position >= totalLength) // If no more
			return -1; // Signal end of stream

		// Example: totalLength 100, position 90 and len 50 clamps len to 10. With
		// Integer.MAX_VALUE or more characters remaining, len already fits and is left as is.
		long remainingBytes = totalLength - position;
		if (remainingBytes < Integer.MAX_VALUE) 
		{
			int bytesLeft = (int) remainingBytes;
			if (len > bytesLeft) // no point waiting for bytes that don't exist
				len = bytesLeft;
		}

		try 
		{
			long newPosition = position + 1;

			char[] c = new char[len];
			int tmp = nativeClob.read(c, 0, newPosition, len);

			ByteCodec.charsToBytes(c, 0, b, off, tmp);
			position += tmp;
			return tmp;
		} 
		catch (SQLException e) 
		{
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Closes this ClobInputStream; the native Clob is closed only when
	 * closeNative is set.
	 *
	 * @throws IOException
	 */
	@Override
	public void close() throws IOException 
	{
		try 
		{
			// Without closeNative the native Clob stays open, and the owning ClobImpl closes it.
			if (this.closeNative) 
			{
				this.nativeClob.close();
			}
		} 
		catch (SQLException e) 
		{
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Tests if this input stream supports the mark and reset methods.
	 *
	 * @return true- marks are always supported
	 */
	@Override
	public boolean markSupported() 
	{
			return true;
	}

	/**
	 * Marks the current position in this input stream.
	 *
	 * @param readlimit
	 *            the maximum limit of bytes that can be read before the mark
	 *            position becomes invalid.
	 */
	@Override
	public void mark(int readlimit) 
	{
		// readlimit is ignored, and the mark stays valid indefinitely. markPosition starts at 0,
		// so a reset before any mark rewinds to the start.
		markPosition = position;
	}

	/**
	 * Repositions this stream to the position at the time the mark method was
	 * last called on this input stream.
	 *
	 * @exception IOException
	 *                - if no position has been marked
	 */
	@Override
	public void reset() throws IOException 
	{
		if ( -1 == markPosition)
			throw new IOException();
		else
			position = markPosition;
	}
}
