package com.ibm.ecmts.constructor.service;

import com.ibm.ecmts.common.ContentTypes;
import com.ibm.ecmts.constructor.exceptions.FilterServiceException;
import com.ibm.ecmts.constructor.exceptions.UnsupportedFilterEncodingException;

import java.io.InputStream;

/**
 * Contract for turning binary documents into plain text. extractText yields UTF-8 text or throws.
 * extractExtendedText may return a result with no stream, so its callers must check for one.
 * Callers may close the streams they get back. The size limit for extracted text is set per
 * content type, not globally.
 */
public interface IFilterService {

	/**
	 * Extracts the plain text contained in the provided binary input data.
	 * <code>metaData</code> is used to relay document information that is
	 * usually necessary to perform conversion to plain text on some binary data
	 * streams. Each implementation explains which information must be contained
	 * in <code>metaData</code>.
	 * The returned <code>InputStream</code> may be closed by the caller.
	 * 
	 * @param in
	 * @param metaData
	 * @return												The <code>InputStream</code> of the extracted UTF-8 encoded text.
	 * @throws FilterServiceException	
	 * @throws UnsupportedFilterEncodingException
	 */
	public InputStream extractText(InputStream in, FilterServiceMetaData metaData) throws FilterServiceException, UnsupportedFilterEncodingException;

	/**
	 * Extracts the plain text stored in the provided binary input data.
	 * Unlike {@link #extractText(InputStream, FilterServiceMetaData)}, this
	 * method does <b>not</b> guarantee that the returned
	 * {@link FilterServiceResult} instance will have defined an
	 * {@link InputStream}. This depends on whether the binary input has been
	 * successfully <i>filtered</i> and might also include some text extracted
	 * from the document's properties (if any).
	 * 
	 * @param inputData
	 * @param metaData
	 * @return
	 * @throws FilterServiceException
	 * @see #extractText(InputStream, FilterServiceMetaData)
	 */
	public FilterServiceResult extractExtendedText(InputStream inputData, FilterServiceMetaData metaData) throws FilterServiceException;

	/**
	 * This method identifies the language of the provided String <code>in</code>.  The values contained in <code>preferredLocales</code> 
	 * are used to try and set the identified language.  The <code>defaultLocale</code> is used if no <code>preferredLocales</code> 
	 * are found
	 * 
	 * @param in
	 * @param preferredLocales
	 * @param defaultLocale
	 * @return												The identified or default locale for the provided input data.
	 * @throws FilterServiceException
	 */
	public String identifyLanguage(String in, String[] preferredLocales, String defaultLocale) throws FilterServiceException;

	/**
	 * Get the directory location of the temporary directory which the
	 * converters can use for temporary file work.
	 * 
	 * @return
	 */
	public String getTempDirectory();

	/**
	 * Provides the maximum size of the extracted text document accepted by
	 * the IFilterService.
	 * 
	 * @return
	 */
	public long getMaxExtractedDocumentSize(ContentTypes.ContentType contentType);

	/**
	 * Represents an enumeration of all possible file properties. The support
	 * for the them depends on the actual implementation.
	 *
	 */
	public enum FilterProperty {
		/** File name with the extension */
		NAME,
		/** The mime type in lowercase */
		MIME_TYPE,
		/** The content type in lowercase */
		CONTENT_TYPE,
		/** Extension if any in upper- or lowercase */
		EXTENSION,
		/**
		 * ENCODING and LOCALE carry no documented format here. As with the other constants, each
		 * implementation decides whether it supports them. Reordering the constants changes their
		 * ordinal values.
		 */
		ENCODING,
		LOCALE,
	}
}
