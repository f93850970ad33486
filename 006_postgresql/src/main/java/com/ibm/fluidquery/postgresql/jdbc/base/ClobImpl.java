package com.ibm.fluidquery.postgresql.jdbc.base;

import com.ibm.fluidquery.postgresql.util.BufferedLobReader;
import com.ibm.fluidquery.postgresql.util.UtilDebug;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * Adapts a NativeClob to java.sql.Clob. All work is serialised on syncLock, which is the
 * connection when there is one, otherwise this object. At most one reader, one ASCII stream and
 * one writer stay open at a time, and opening another closes the previous one of the same kind.
 */
public class ClobImpl implements Clob {
	private static String footprint = "$Revision$";
	private NativeClob nativeClob;
	private InputStream asciiStream;
	private Reader charStream;
	private Object lastOutputStream;
	private boolean lazyInit;
	BaseConnection connection;
	Object syncLock;
	BaseExceptions exceptions;

	public ClobImpl(NativeClob nativeClob, BaseConnection connection, BaseExceptions exceptions) throws SQLException {
		// Passes isLazyInit true, so a non-seekable native Clob gets its seekable wrapper only
		// when position is first called.
		this(nativeClob, connection, true, exceptions);
		this.connection = connection;

		/*
		 * If connection is not NULL, then the LOB methods will block on that
		 * connection.
		 */

		if (connection != null) {
			this.syncLock = connection;
		} else {
			this.syncLock = this;
		}
	}

	public ClobImpl(NativeClob nativeClob, BaseConnection connection, boolean isLazyInit, BaseExceptions exceptions)
			throws SQLException {
		UtilDebug.assertCondition("Must supply a native Clob implementation", (nativeClob != null));
		UtilDebug.assertCondition("Must supply a BaseExceptions object", (exceptions != null));
		this.nativeClob = nativeClob;
		this.lazyInit = isLazyInit;
		this.exceptions = exceptions;
		this.connection = connection;
		if (connection != null) {
			this.syncLock = connection;
		} else {
			this.syncLock = this;
		}
		this.asciiStream = null;
		this.charStream = null;
		this.lastOutputStream = null;
		wrapNativeClob();
	}

	/**
	 * Returns the innermost native Clob, unwrapping any wrapper classes.
	 */
	public NativeClob getNativeClob() {
		NativeClob clob = nativeClob;

		// iterate through decorator chain until we have the native class
		while (clob instanceof NativeClobWrapper) {
			clob = ((NativeClobWrapper) clob).getWrapped();
		}

		return clob;
	}

	/**
	 * On a fatal error the connection is cleaned up and nativeClob is cleared, so every later call
	 * fails the guard at the top.
	 */
	@Override
	public long length() throws SQLException {
		long actualLength = 0;
		synchronized (syncLock) {
			if ((nativeClob == null) || ((connection != null)
					&& ((connection.implConnection == null) || (connection.implConnection.status == 1)))) {
				throw exceptions.getException(6009);
			} else {
				try {
					actualLength = nativeClob.getLength();
				} catch (SQLException e) {
					if ((connection != null) && connection.isFatalError(e)) {
						connection.cleanupAfterError((BaseStatement2) null);
						this.nativeClob = null;
						throw exceptions.getException(6150);
					}

					throw e;
				}
			}
		}
		return actualLength;
	}

	/**
	 * Returns a substring of this Clob. The subString begins at the position
	 * 'pos' and has up to 'len' consecutive characters.
	 * 
	 * @param pos
	 *            - The position of the first character in the substring.
	 * @param len
	 *            - The length of the requested substring.
	 * 
	 * @return A String object, which is an exact set of characters of the CLOB
	 *         object starting at position 'pos' with a length of 'len'.
	 */
	@Override
	public String getSubString(long pos, int len) throws SQLException {
		String substr = null;
		if ((pos <= 0) || (len < 0))
			throw exceptions.getExceptionWithArgs(6069, new String[] { "Clob.getSubString" });

		synchronized (syncLock) {
			if ((nativeClob == null) || ((connection != null)
					&& ((connection.implConnection == null) || (connection.implConnection.status == 1))))
				throw exceptions.getException(6009);
			// length() takes the same lock again; this works because Java monitors are reentrant.
			long totalLength = length();
			if ((pos - 1) > totalLength)
				throw exceptions.getException(6077);

			// shorten the request to what is left after 'pos'
			if ((pos - 1 + len) > totalLength)
				len = (int) (totalLength - (pos - 1));
			char[] tmp = new char[len];
			try {
				int n = nativeClob.read(tmp, 0, pos, len);
				substr = new String(tmp, 0, n);
			} catch (SQLException e) {
				if ((connection != null) && connection.isFatalError(e)) {
					connection.cleanupAfterError((BaseStatement2) null);
					this.nativeClob = null;
					throw exceptions.getException(6150);
				}

				throw e;
			}
		}
		return substr;
	}

	/**
	 * Retrieves the CLOB value as a character stream.
	 */
	@Override
	public Reader getCharacterStream() throws SQLException {
		BoundedLengthReader cs = null;
		synchronized (syncLock) {
			if ((nativeClob == null) || ((connection != null)
					&& ((connection.implConnection == null) || (connection.implConnection.status == 1))))
				throw exceptions.getException(6009);
			long length = nativeClob.getLength();
			Reader r = new PgConnection(this, nativeClob, exceptions);
			// Buffering is skipped for an empty Clob. BoundedLengthReader stops reading at the
			// length taken here.
			if ((connection != null) && connection.implConnection.isBuffered() && (length > 0)) {
				r = new BufferedLobReader(r, length);
			}
			cs = new BoundedLengthReader(r, length, connection, exceptions);
			setCharReader(cs);
		}
		return cs;
	}

	/**
	 * Retrieves the charStream of this CLOB.
	 * 
	 * @return Reader
	 * @exception SQLException
	 */
	public Reader openCharStream(boolean closeNative) throws SQLException {
		Reader q = null;
		synchronized (syncLock) {
			if ((nativeClob == null) || ((connection != null)
					&& ((connection.implConnection == null) || (connection.implConnection.status == 1))))
				throw exceptions.getException(6009);
			PgConnection rawReader = new PgConnection(this, nativeClob, exceptions);
			Reader r = rawReader;
			// The length may be unknown here, so the buffer gets no real bound.
			if ((connection != null) && connection.implConnection.isBuffered())
				r = new BufferedLobReader(rawReader, Long.MAX_VALUE);
			/*
			 * Closing the native Clob underlying store may be
			 * delayed until the Reader is closed;
			 */
			rawReader.closeNative = closeNative;
			// A reader is bounded only when the native length is known; otherwise it reads until
			// the native side runs out.
			if (nativeClob.hasKnownLength()) {
				long length = nativeClob.getLength();
				q = new BoundedLengthReader(r, length, connection, exceptions);
			} else
				q = r;

			setCharReader(q);
		}
		return q;
	}

	/**
	 * Retrieves the CLOB value as an ASCII stream.
	 */
	@Override
	public InputStream getAsciiStream() throws SQLException {
		ClobInputStream rawStream = null;
		InputStream bufferedStream = null;
		InputStream res = null;
		synchronized (syncLock) {
			if ((nativeClob == null) || ((connection != null)
					&& ((connection.implConnection == null) || (connection.implConnection.status == 1))))
				throw exceptions.getException(6009);
			long length = nativeClob.getLength();
			// An empty Clob returns a fresh empty stream that is not tracked, so any earlier ASCII
			// stream stays open.
			if (length == 0)
				return new ByteArrayInputStream(new byte[0]);

			if ((connection != null) && connection.implConnection.isBuffered()) {
				rawStream = new ClobInputStream(this, nativeClob, exceptions);
				// The buffer is min(length, 128 KiB). For example, a 1,000-char Clob gets 1,000
				// and a 1 MiB Clob gets 131,072, so the int cast cannot overflow.
				bufferedStream = new BufferedInputStream(rawStream, (int) ((length < (128 * 1024)) ? length : (128 * 1024)));
			} else {
				rawStream = new ClobInputStream(this, nativeClob, exceptions);
				bufferedStream = rawStream;
			}

			res = new SizedInputStream(bufferedStream, length, connection, exceptions);
			replaceAsciiStream(res);
		}
		return res;
	}

	/**
	 * Retrieves the asciiStream of this CLOB.
	 * 
	 * @return InputStream
	 * @exception SQLException
	 */
	public InputStream openAsciiStream(boolean closeNative) throws SQLException {
		ClobInputStream rawStream = null;
		InputStream bufferedStream = null;
		InputStream res = null;
		synchronized (syncLock) {
			if ((nativeClob == null) || ((connection != null)
					&& ((connection.implConnection == null) || (connection.implConnection.status == 1))))
				throw exceptions.getException(6009);
			long length = nativeClob.getLength();
			if (length == 0)
				return new ByteArrayInputStream(new byte[0]);
			rawStream = new ClobInputStream(this, nativeClob, exceptions);
			if ((connection != null) && connection.implConnection.isBuffered())
				bufferedStream = new BufferedInputStream(rawStream, (int) ((length < (128 * 1024)) ? length : (128 * 1024)));
			else
				bufferedStream = rawStream;
			/*
			 * Closing the native Clob underlying store may be
			 * delayed until the InputStream is closed;
			 */
			rawStream.closeNative = closeNative;
			res = new SizedInputStream(bufferedStream, length, connection, exceptions);
			replaceAsciiStream(res);
		}
		return res;
	}

	/**
	 * Searches the CLOB for the first occurrence of the pattern 'searchStr'
	 * starting at the position 'startPos'
	 * 
	 * @param searchStr
	 *            - The String object for which to search.
	 * @param startPos
	 *            - The position in the CLOB from which the search is to start.
	 * 
	 * @return the position in the CLOB, starting at 1, at which the pattern
	 *         appeared.
	 */
	@Override
	public long position(String searchStr, long startPos) throws SQLException {
		if ((searchStr == null) || (startPos <= 0))
			throw exceptions.getExceptionWithArgs(6069, new String[] { "Clob.position" });
		// Checked before locking because length() takes the lock itself.
		if (startPos > length())
		{
			throw exceptions.getException(6077);
		}
		// a lazily initialized native Clob is wrapped on first search
		if (lazyInit) {
			// Clearing lazyInit first makes wrapNativeClob add the seekable wrapper now.
			lazyInit = false;
			wrapNativeClob();
		}
		long position = -1;
		synchronized (syncLock) {
			if ((nativeClob == null) || ((connection != null)
					&& ((connection.implConnection == null) || (connection.implConnection.status == 1))))
				throw exceptions.getException(6009);
			try {
				position = nativeClob.position(searchStr, startPos);
			} catch (SQLException e) {
				if ((connection != null) && connection.isFatalError(e)) {
					connection.cleanupAfterError((BaseStatement2) null);
					nativeClob = null;
					throw exceptions.getException(6150);
				}

				throw e;
			}
		}
		return position;
	}

	/**
	 * Retrieves the character position at which the specified substring,
	 * 'searchClob', appears in the CLOB (block). The search begins at position
	 * 'startPos'.
	 * 
	 * @return A long value representing the position at which the pattern
	 *         string 'searchClob' begins within this CLOB block where the
	 *         position of the first character in the CLOB is 1.
	 */
	@Override
	public long position(Clob searchClob, long startPos) throws SQLException {
		if ((searchClob == null) || (startPos <= 0))
			throw exceptions.getExceptionWithArgs(6069, new String[] { "Clob.position" });
		if ((startPos > length()))
		{
			throw exceptions.getException(6077);
		}
		// See documentation in "position(String, long)" for why this can be done
		// here.
		if (lazyInit) {
			lazyInit = false;
			wrapNativeClob();
		}
		long position = -1;
		synchronized (syncLock) {
			if ((nativeClob == null) || ((connection != null)
					&& ((connection.implConnection == null) || (connection.implConnection.status == 1))))
				throw exceptions.getException(6009);
			// The whole search Clob is read into one String. Its length is cast to int.
			int subStrLen = (int) searchClob.length();
			String tmp;

			try {
				tmp = searchClob.getSubString(1, subStrLen);
				position = nativeClob.position(tmp, startPos);
			} catch (SQLException e) {
				if ((connection != null) && connection.isFatalError(e)) {
					connection.cleanupAfterError((BaseStatement2) null);
					nativeClob = null;
					throw exceptions.getException(6150);
				}

				throw e;
			}
		}
		return position;
	}

	/**
	 * Returns an OutputStream that can be used to write
	 * ASCII characters to this CLOB object.
	 *
	 * @param length
	 *            The position at which to start writing.
	 * 
	 * @return
	 */
	@Override
	public OutputStream setAsciiStream(long length) throws SQLException {
		OutputStream outputStream = null;
		synchronized (syncLock) {
			if ((nativeClob == null) || ((connection != null)
					&& ((connection.implConnection == null) || (connection.implConnection.status == 1))))
				throw exceptions.getException(6009);
			// length is the 1-based start position for writing, not a size. Opening a new stream
			// closes the previous writer or stream.
			if (length <= 0)
				throw exceptions.getExceptionWithArgs(6069, new String[] { "setAsciiStream" });
			outputStream = new ClobOutputStream(this, nativeClob, length, syncLock, exceptions);
			setLastOutputStream(outputStream);
		}
		return outputStream;
	}

	/**
	 * Returns a Writer that can be used to write
	 * characters to this CLOB object.
	 *
	 * @param length
	 *            The position at which to start writing.
	 * 
	 * @return
	 */
	@Override
	public Writer setCharacterStream(long length) throws SQLException {
		Writer clobWriter = null;
		synchronized (syncLock) {
			if ((nativeClob == null) || ((connection != null)
					&& ((connection.implConnection == null) || (connection.implConnection.status == 1))))
				throw exceptions.getException(6009);
			if (length <= 0)
				throw exceptions.getExceptionWithArgs(6069, new String[] { "setCharacterStream" });
			clobWriter = new ClobWriter(this, nativeClob, length, syncLock, exceptions);
			setLastOutputStream(clobWriter);
		}
		return clobWriter;
	}

	/**
	 * Returns int of number of characters written to this CLOB object.
	 * 
	 * @param pos
	 *            The position at which to start writing to the CLOB object.
	 * 
	 * @return int
	 */
	@Override
	public int setString(long pos, String str) throws SQLException {
		return setString(pos, str, 0, str.length());
	}

	/**
	 * Writes len characters of str, starting at position offset, to the CLOB
	 * value that this Clob designates.
	 * 
	 * @param pos
	 *            The position at which to start writing to the CLOB object.
	 * 
	 * @param offset
	 *            The offset into str to start reading the substring from.
	 * 
	 * @param len
	 *            The number of characters to be written.
	 * @return int
	 */
	@Override
	public int setString(long pos, String str, int offset, int len) throws SQLException {
		synchronized (syncLock) {
			if ((nativeClob == null) || ((connection != null)
					&& ((connection.implConnection == null) || (connection.implConnection.status == 1))))
				throw exceptions.getException(6009);
			// A zero-length write returns 0 before pos, offset or str are checked.
			if (len == 0) // Shouldn't throw exception
				return 0;
			// For example, offset 3 and len 5 on a 7-char string gives 8 > 7, which is rejected. A
			// null str throws before this point in the two-argument form.
			if ((pos <= 0) || (offset < 0) || ((offset + len) > str.length()))
				throw exceptions.getExceptionWithArgs(6069, new String[] { "setString" });
			char[] chars = str.toCharArray();
			int subSet = 0;
			try {
				subSet = nativeClob.write(pos, chars, offset, len);
			} catch (SQLException e) {
				if ((connection != null) && connection.isFatalError(e)) {
					connection.cleanupAfterError(((BaseStatement2) null));
					nativeClob = null;
					throw exceptions.getException(6150);
				}

				throw e;
			}
			return subSet;
		}
	}

	/**
	 * Truncates the CLOB value designated by this CLOB object to the given
	 * length.
	 * 
	 * @param len
	 *            The length to which the CLOB is to be truncated.
	 */
	@Override
	public void truncate(long len) throws SQLException {
		synchronized (syncLock) {
			if ((nativeClob == null) || ((connection != null)
					&& ((connection.implConnection == null) || (connection.implConnection.status == 1))))
				throw exceptions.getException(6009);
			// len may range from 0 to the current length inclusive.
			if (len < 0 || len > length())
				throw exceptions.getExceptionWithArgs(6069, new String[] { "truncate" });
			try {
				nativeClob.truncate(len);
			} catch (SQLException e) {
				if ((connection != null) && connection.isFatalError(e)) {
					connection.cleanupAfterError(((BaseStatement2) null));
					nativeClob = null;
					throw exceptions.getException(6150);
				}

				throw e;
			}
		}
		return;
	}

	/**
	 * Closes this CLOB object and releases the resources that it holds.
	 * 
	 * @exception SQLException
	 */
	private void close() throws SQLException {
		// The open streams are closed before the native Clob. A second call finds nativeClob null
		// and closes nothing more.
		closeAsciiStream();
		closeCharReader();
		closeLastOutputStream();

		if (nativeClob != null) {
			nativeClob.close();
			nativeClob = null;
		}
		return;
	}

	private boolean hasNativeClob() {
		return (nativeClob != null);
	}

	private void wrapNativeClob() throws SQLException {
		// A positive buffer size puts the buffering wrapper first. The seekable wrapper, when
		// needed, goes on top, and getNativeClob unwraps both.
		int bufferSize = (int) nativeClob.getBufferSize();
		if (bufferSize > 0)
			nativeClob = new BufferedNativeClob(bufferSize, nativeClob, exceptions);
		if (!lazyInit && !nativeClob.isSeekable())
			this.nativeClob = new SeekableNativeClob(nativeClob, exceptions);
	}

	private void setCharReader(Reader r) {
		closeCharReader();
		charStream = r;
	}

	private void replaceAsciiStream(InputStream i) {
		closeAsciiStream();
		asciiStream = i;
	}

	private void closeAsciiStream() {
		if (asciiStream != null) {
			try {
				asciiStream.close();
			} catch (IOException e) {
			}
			asciiStream = null;
		}
	}

	private void closeCharReader() {
		if (charStream != null) {
			try {
				charStream.close();
			} catch (IOException e) {
			}
			charStream = null;
		}
	}

	private void setLastOutputStream(Object o) {
		closeLastOutputStream();
		lastOutputStream = o;
	}

	/**
	 * Holds either an OutputStream or a Writer, depending on which setter opened it.
	 */
	private void closeLastOutputStream() {
		if (lastOutputStream != null) {
			try {
				if (lastOutputStream instanceof OutputStream) {
					((OutputStream) lastOutputStream).close();
				} else if (lastOutputStream instanceof Writer) {
					((Writer) lastOutputStream).close();
				} else {
					UtilDebug.assertCondition("Invalid lastOutputStream object", false);
				}
			} catch (IOException e) {
			}
			lastOutputStream = null;
		}
	}

	/**
	 * This method frees the resources held by the Clob object.
	 *
	 * @throws SQLException
	 */
	@Override
	public void free() throws SQLException {
		close();
	}

	/**
	 * Returns a Reader object containing the partial Clob data, starting from
	 * position pos with length len.
	 *
	 * @param pos
	 *            A long specifying the offset to the first character in the partial
	 *            value to be retrieved. The first character in the Clob is at
	 *            position 1.
	 * @param len
	 *            The length in characters of the partial value to be retrieved. The
	 *            offset plus the length must be less than or equal to the
	 *            length of the Clob.
	 * @return A Reader containing the partial Clob data.
	 * @throws SQLException
	 *             if pos is less than 1 or if pos is greater than the number of
	 *             characters in the Clob or if pos + length is greater than the
	 *             number of characters in the Clob
	 */
	@Override
	public Reader getCharacterStream(long pos, long len) throws SQLException {
		if (pos <= 0 || len < 0)
			throw exceptions.getExceptionWithArgs(6069, new String[] { "Clob.getCharacterStream" });
		BoundedLengthReader cs = null;
		synchronized (syncLock) {
			if ((nativeClob == null) || ((connection != null)
					&& ((connection.implConnection == null) || (connection.implConnection.status == 1))))
				throw exceptions.getException(6009);
			long length = nativeClob.getLength();
			if ((pos - 1) > length)
				throw exceptions.getException(6077);

			// Example: with length 10, pos 3 and len 8 gives 2 + 8 = 10, which is allowed, while
			// len 9 is rejected. pos at length + 1 with len 0 is allowed.
			if ((pos - 1 + len) > length)
				throw exceptions.getExceptionWithArgs(6069, new String[] { "Clob.getCharacterStream" });
			PgConnection r = new PgConnection(this, nativeClob, pos, len, exceptions);
			Reader newReader = ((connection != null) && connection.implConnection.isBuffered()) ? new BufferedLobReader(r, len)
					: r;
			cs = new BoundedLengthReader(newReader, len, connection, exceptions);
			setCharReader(cs);
		}
		return cs;
	}
}
