/*
 * Streams packet data into HTTP request bodies for HttpTransport, choosing one of three ways on
 * each call to sendRaw. A single flushed write with no body open is sent directly as a byte array.
 * When negotiation is enabled, chunks collect in a memory buffer that is sent on flush. Otherwise
 * chunks are written into a pipe whose other end is the body of a request sent by a background
 * thread. The writing flag marks an open body and is cleared on flush or failure, so the next
 * write starts a new body.
 */
package com.ibm.fluidquery.jdbc.sparksql.network;

import org.apache.http.entity.InputStreamEntity;
import com.ibm.fluidquery.jdbc.sparksql.PacketWriter;
import com.ibm.fluidquery.postgresql.util.ChunkedByteBuffer;
import com.ibm.fluidquery.postgresql.util.CharsetException;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.sql.SQLException;

public class RequestBodyStream extends PacketWriter {
	private final HttpTransport transport;
	private PipeWriterThread pipeThread;
	private boolean writing = false;
	private ChunkedByteBuffer buffer;

	public RequestBodyStream(TransportBase transport, int buflen) {
		super(transport, buflen);
		this.transport = (HttpTransport) transport;
		this.pipeThread = new PipeWriterThread();
	}

	@Override
	public void writeLength(int length) throws SQLException {
		// dropping length on the floor
	}

	@Override
	public void sendRaw(byte[] buffer, int offset, int size, boolean flush)
			throws SQLException, IOException {
		// Example: one call with flush true and no body open sends that slice as one request,
		// while three calls with flush false, false and true build one body out of all three.
		if (flush && !writing) {
			transport.writeBytes(buffer, offset, size);
		} else if (transport.negotiateEnabled) {
			// Write to memory buffer if GSS is involved
			try {
				if (!writing) {
					if (this.buffer == null) {
						this.buffer = new ChunkedByteBuffer(16384);
					} else {
						this.buffer.release(true);
					}
					writing = true;
				}
				this.buffer.write(buffer, offset, size);
				if (flush) {
					writing = false;
					transport.execute(new ByteBufferHttpEntity(this.buffer));
				}
			} catch (CharsetException ex) {
				throw transport.exceptions.toSQLException(ex);
			}
		} else {
			if (!writing) {
				// Wakes the pipe thread, which starts sendRequest reading from the pipe while this
				// thread goes on writing into it.
				pipeThread.openPipe();
				writing = true;
			}
			try {
				pipeThread.writeChunk(buffer, offset, size, flush);
			} catch (IOException e) {
				// The send failed and closed the pipe, so the next call opens a new one.
				writing = false;
				throw e;
			}
			if (flush) {
				// Blocks until the pipe thread's request has ended and rethrows its failure.
				// Writing is cleared first, so the next call opens a new pipe even if this fails.
				writing = false;
				pipeThread.awaitCompletion();
			}
		}
	}

	@Override
	public void wrapAndSend(byte[] body, int offset, int length,
			boolean lastChunk) throws SQLException, IOException {
		super.wrapAndSend(body, offset, length, lastChunk);
	}

	/**
	 * Interrupts the thread only if it is still alive; an interrupt while it waits makes run
	 * return.
	 */
	public void close() {
		if (pipeThread != null) {
			if (pipeThread.isAlive()) {
				pipeThread.interrupt();
				pipeThread = null;
			}
		}
	}

	/**
	 * pending means a pipe was opened but its request has not started yet, and running means
	 * sendRequest is in progress. awaitCompletion waits until both are false. These flags, the
	 * pipes and error are handed over under lock.
	 */
	class PipeWriterThread extends Thread {
		private final Object lock = new Object();
		private PipedInputStream inPipe;
		private PipedOutputStream outPipe;
		private Exception error;
		private boolean pending = false;
		private boolean running = false;

		PipeWriterThread() {
			start();
		}

		void openPipe() throws IOException, SQLException {
			synchronized (lock) {
				inPipe = new PipedInputStream();
				outPipe = new PipedOutputStream();
				inPipe.connect(outPipe);
				pending = true;
				lock.notify();
			}
		}

		void awaitCompletion() throws SQLException {
			synchronized (lock) {

				while (pending || running) {
					try {
						lock.wait();
					} catch (InterruptedException e) {
						throw transport.exceptions.toSQLException(e);
					}
				}
				if (error != null) {
					if (error instanceof HttpTransport.ServerErrorException) {
						HttpTransport.ServerErrorException sse = 
							(HttpTransport.ServerErrorException)error;
						throw connection.exceptions.createException(sse.errorCode, sse.params,
								sse.sqlState);
					} else {
						throw connection.exceptions.toSQLException(error);
					}
				}
			}
		}

		/**
		 * Writes into the pipe without taking the lock. On the last chunk, closing the pipe ends
		 * the request body so that sendRequest can finish.
		 */
		void writeChunk(byte[] body, int start, int length, boolean lastChunk)
				throws IOException, SQLException {
			outPipe.write(body, start, length);
			if (lastChunk) {
				outPipe.flush();
				outPipe.close();
			}
		}

		@Override
		public void run() {
			// Block until pending is true
			synchronized (lock) {
				// Waits for openPipe and then sends one request per opened pipe. error is reset
				// before each request and set on failure, and on failure inPipe is closed so the
				// writer's next write fails.
				while (true) {
					if (!pending) {
						try {
							lock.wait();
						} catch (InterruptedException e) {
							return;
						}
					} else {
						try {
							running = true;
							pending = false;
							error = null;
							transport.sendRequest(new InputStreamEntity(
									inPipe));
						} catch (Exception e) {
							error = e;
							try {
								inPipe.close();
							} catch (IOException ignored) {
							}
						} finally {
							running = false;
							lock.notify();
						}
					}
				}
			}
		}
	}
}
