package com.ibm.fluidquery.jdbc.sforce.adapter;

import com.ibm.fluidquery.externals.org.apache.http_4_4_5.entity.AbstractHttpEntity;
import com.ibm.fluidquery.externals.org.apache.http_4_4_5.entity.ContentType;
import com.ibm.fluidquery.externals.org.apache.http_4_4_5.entity.InputStreamEntity;
import com.ibm.fluidquery.externals.org.apache.http_4_4_5.entity.StringEntity;
import com.ibm.fluidquery.phoenix6_00_0307.api.ConversionException;
import com.ibm.fluidquery.phoenix6_00_0307.api.ErrorFactory;
import com.ibm.fluidquery.phoenix6_00_0307.api.core.Strings;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.logging.Level;

/**
 * A buffer used for recording rows to send to Bulk, large enough to allow
 * operation on Humongous batches.
 *
 */
public class BulkCsvBuffer {
    static String revision = "$Revision: #1 $";
    /**
     * Threshold in characters, not bytes. The check runs before appending, so memory can exceed it
     * by one append. At 262,000 chars, a 500-char row is still buffered (262,500); the next append
     * spills to the temp file.
     */
    private final static int bufferLimit = 256 * 1024; // 256K

    private final static ContentType csvContentType = ContentType.create("text/csv", Strings.charset);

    private StringBuilder buffer;
    private File tempFile;
    private FileInputStream input;

    private Writer writer;

    private final SfErrorMapper owner;

    private String result;

    /**
     * Initializes a new instance of {@link BulkCsvBuffer}.
     *
     * @param error
     *            The error factory which owns this instance.
     */
    BulkCsvBuffer(SfErrorMapper error) {
	this.buffer = new StringBuilder();
	this.owner = error;
    }

    /**
     * Appends text to the temp file, or if its not started yet, then the
     * buffer.
     *
     * @param text
     *            The text to append.
     *
     * @throws ConversionException
     *             Any problem, such as an IO error.
     */
    final void append(CharSequence text) throws ConversionException {
	if (this.writer != null) {
	    try {
		this.writer.append(text);
	    } catch (IOException e) {
		throw ErrorFactory.wrap(e);
	    }
	} else if (this.buffer.length() > bufferLimit) {
	    // Spill step. The buffered text is written before the new text so row order is kept. The
	    // buffer is then dropped, and because writer is now non-null every later append takes the
	    // first branch.
	    this.openTempFile();

	    try {
		this.writer.append(this.buffer);
		this.buffer = null;
		this.writer.append(text);
	    } catch (IOException e) {
		throw ErrorFactory.wrap(e);
	    }
	} else {
	    this.buffer.append(text);
	}
    }

    /**
     * Signals that the buffer is complete.
     *
     * @throws ConversionException
     *             Any problem, such as an IO error.
     */
    final void finish() throws ConversionException {
	if (this.writer != null) {
	    try {
		this.writer.flush();
		this.writer.close();
		this.writer = null;
	    } catch (IOException e) {
		throw ErrorFactory.wrap(e);
	    }
	} else {
	    // Only the in-memory path sets result. With a temp file, result stays null and getLocation
	    // and toHttpEntity use the file instead.
	    this.result = this.buffer.toString();
	}
    }

    /**
     * Closes any temp file, whether or not {@link #finish()} has been invoked.
     *
     * @throws ConversionException
     *             Any problem, such as an IO error.
     */
    final void close() throws ConversionException {
	try {
	    // Each resource is nulled once closed, so a second close() call does nothing.
	    if (this.writer != null) {
		this.writer.close();
		this.writer = null;
	    }

	    // The input stream is closed before the delete, since an open stream can block deletion on
	    // some platforms.
	    if (this.input != null) {
		this.input.close();
		this.input = null;
	    }

	    if (this.tempFile != null) {
		// A failed delete is only logged, never thrown.
		if (!this.tempFile.delete() && this.owner.logger.isLoggable(Level.FINE)) {
		    this.owner.logger.fine("Bulk temp file could not be deleted: " + this.tempFile.getCanonicalPath());
		}
		this.tempFile = null;
	    }
	} catch (IOException e) {
	    throw ErrorFactory.wrap(e);
	}
    }

    /**
     * Gets the path of the temp file (if one was needed).
     *
     * @return The path, or the buffered text if no temp file was needed (for
     *         a small buffer).
     *
     * @throws ConversionException
     *             Any problem, such as an IO error.
     */
    final String getLocation() throws ConversionException {
	if (this.tempFile != null) {
	    try {
		return this.tempFile.getCanonicalPath();
	    } catch (IOException e) {
		throw ErrorFactory.wrap(e);
	    }
	}

	return this.result;
    }

    /**
     * Creates a temp file and opens a Writer for it.
     *
     * @throws ConversionException
     *             Any problem, such as an IO error.
     */
    private final void openTempFile() throws ConversionException {
	FileOutputStream stream = null;

	try {
	    // With a null suffix the file gets ".tmp" and goes in the default temp directory.
	    this.tempFile = File.createTempFile("BULK", null);

	    if (this.owner.logger.isLoggable(Level.FINER)) {
		this.owner.logger.finer("Bulk temp file created: " + this.tempFile.getCanonicalPath());
	    }

	    stream = new FileOutputStream(this.tempFile);
	    OutputStreamWriter outputWriter = new OutputStreamWriter(stream, "utf-8");
	    this.writer = new BufferedWriter(outputWriter);
	} catch (IOException e) {
	    // Cleanup must not hide the original IOException, so its own failures are ignored and the
	    // first error is rethrown. Closing the writer also closes the stream under it, so the
	    // stream is closed directly only when no writer exists.
	    try {
		if (this.writer != null) {
		    this.writer.close();
		    this.writer = null;
		} else if (stream != null) {
		    stream.close();
		}

		if (this.tempFile != null) {
		    this.tempFile.delete();
		}
		this.tempFile = null;
	    } catch (IOException e1) {
		// Ignored.
	    }

	    throw ErrorFactory.wrap(e);
	}
    }

    /**
     * Gets this buffer as an entity for an HTTP POST - either an
     * {@link InputStreamEntity} to a temp file or the string as a
     * {@link StringEntity}.
     *
     * @return The entity.
     *
     * @throws ConversionException
     *             Any problem, such as an IO error.
     */
    final AbstractHttpEntity toHttpEntity() throws ConversionException {
	FileInputStream stream = null;

	try {
	    AbstractHttpEntity entity;
	    if (this.tempFile != null) {
		// finish() must run first so the file is flushed and its length is final. The stream is
		// kept in a field so close() can release it after the request.
		this.input = new FileInputStream(this.tempFile);
		long length = this.tempFile.length();
		entity = new InputStreamEntity(this.input, length, csvContentType);
	    } else {
		entity = new StringEntity(this.result, csvContentType);
	    }

	    return entity;
	} catch (IOException e) {
	    throw ErrorFactory.wrap(e);
	}
    }
}
