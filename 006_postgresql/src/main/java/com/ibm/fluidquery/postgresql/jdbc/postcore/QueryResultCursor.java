package com.ibm.fluidquery.postgresql.jdbc.postcore;

import com.ibm.fluidquery.postgresql.jdbc.base.BinaryCodec;
import com.ibm.fluidquery.postgresql.jdbc.base.NativeBlob;
import com.ibm.fluidquery.postgresql.jdbc.base.NativeClob;
import com.ibm.fluidquery.postgresql.jdbc.base.AbstractColumnCursor;
import com.ibm.fluidquery.postgresql.jdbc.postcore.wire.ResponseHandler;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/**
 * Forward-only cursor that reads result rows directly from the connection's message stream as they
 * are fetched.
 */
public class QueryResultCursor extends AbstractColumnCursor {

	private static String footprint = "$Revision$";

	protected ColumnDescriptor[] columns;	
	QueryHandle queryHandle;
	ResponseHandler reader;
	private boolean complete;
	
	
	protected QueryResultCursor() {
		super();
		cursorState = 0;
	}
	
	/**
	 * Must be called before fetching or closing, because the constructor leaves the column
	 * descriptors and reader unset.
	 */
	public void attach( QueryHandle handle) {
		columns = handle.fieldInfo;
		queryHandle = handle;
		complete = false;
		reader = queryHandle.messageChannel;
	}
	
	@Override
	public BinaryCodec getColumnCodec(int column,int type) throws SQLException {
		// Column numbers are 1-based, as in JDBC.
		return columns[column-1].resultValue;
	}
	
	@Override
	public boolean fetchNext(int rel) throws SQLException {
		// Once the result is complete, no further messages are read for this cursor.
		if (complete) return false;

		while (true) {
			byte messageType;
			messageType = reader.readMessageHeader();
			// A 'D' message is one data row, decoded into the column descriptors.
			if (messageType == 'D') {
				reader.readColumnValues( columns);
				return true; // got a row
			}
			if (messageType == 'C') {
				complete = true;
				reader.parseUpdateCount();
				// on a portal-capable connection a following '2' message means more rows follow
				if (queryHandle.getConnection().isPortalCapable() && reader.peekByte() == '2') {
					reader.readMessageHeader();
					complete = false;
					continue;// process next message header
				}
				// consume a trailing 'Z' message
				if (reader.peekByte() == 'Z') {
					reader.readMessage();
					reader.finishTransaction();
			    	queryHandle.state = 1;
				}
				releaseColumnStreams();
			    return false;
			}
			if (messageType == 'E') {
				complete = true;
				queryHandle.state = 1;
				releaseColumnStreams();
				SQLException sqle = reader.parseError();
				// errorMode 0 throws the parsed error. Any other mode ends the result as if no
				// more rows followed. In both cases the query state is set to 1 and column streams
				// are released first.
				if (queryHandle.errorMode == 0)
					throw sqle;
				else {
			    	return false;
				}
			}
			
			// Notices are consumed, and the loop goes on to the next message.
			if (messageType == 'N') { 
				reader.processNotice();
			} else if (messageType == 's') {
				complete = true;
				releaseColumnStreams();
			    return false;
				
			} else {
				throw new SQLException("Unexpected message type:"+messageType);
			}
		}
	}
	@Override
	public int getCursorType() {
		return 2;
	}
	
	@Override
	public void reset() {
		super.reset();
	}
	
	@Override
	public void close() throws SQLException {
		// Drains unread rows until a C, s or E message is skipped. Any other message type,
		// including a notice, throws.
		if (!complete) {
			byte b = reader.readMessageHeader();
			boolean dropping = true;
			while (dropping) {
				if (b == 'D') {
					reader.skipMessageBody();
					// drop
					b = reader.readMessageHeader();
				} else if (b == 'C' || b == 's' || b == 'E') {
					reader.skipMessageBody();
					dropping = false;
				} else {
					throw new SQLException("Unexpected message type:"+b);
				}
			}
			releaseColumnStreams();
		}
		complete = true;
		super.close();
	}
	
	@Override
	protected boolean isRowAvailable(int rel) throws SQLException {
		return true;
	}	
	
	/**
	 * Releases streams held by stream-owning codecs. Returns immediately when there are no column
	 * descriptors.
	 */
	private void releaseColumnStreams() throws SQLException {
		ColumnDescriptor current = null;
			int cnt=0;
			int len;
			if (null != columns) {
				len = columns.length;
				if (len <= 0) return;
			} else return;
			for (int i=0;i<len;i++) {
				current = columns[i];
				// Must release all in case input stream is open!
				if (current.resultValue instanceof com.ibm.fluidquery.postgresql.jdbc.base.StreamOwner) {
					((com.ibm.fluidquery.postgresql.jdbc.base.StreamOwner)current.resultValue).releaseStream();
				}
			}
	}

	@Override
	public void prepareFetch() throws SQLException {
		
	}

	@Override
	public NativeBlob loadBlob(RandomAccessFile raf) throws SQLException,
			IOException {
		return null;
	}

	@Override
	public NativeClob loadClob(RandomAccessFile raf) throws SQLException,
			IOException {
		return null;
	}

	@Override
	public void storeBlob(RandomAccessFile raf, NativeBlob v)
			throws SQLException, IOException {
		
	}

	@Override
	public void storeClob(RandomAccessFile raf, NativeClob r)
			throws SQLException, IOException {
		
	}

	@Override
	public void setFetchSize(int rows) {
		
	}
	
}
