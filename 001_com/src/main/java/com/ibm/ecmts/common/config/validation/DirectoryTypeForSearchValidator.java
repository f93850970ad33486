/*
 * Rejects a search directory type that is unknown or unsuitable for the current operating system.
 * Only String-returning properties with a non-empty value are checked. The value is lowercased and
 * looked up in LuceneDirectoryForSearch. Then the NIO-based types are refused on any Windows, and
 * mmap is refused on 32-bit Windows or 32-bit Linux. Every failure throws the same invalid-value
 * message carrying the full list of allowed values from getDescription.
 */
package com.ibm.ecmts.common.config.validation;

import com.ibm.ecmts.common.config.api.CFG;
import com.ibm.ecmts.common.config.api.Repository;
import com.ibm.ecmts.common.config.meta.CFGAnnotation;
import com.ibm.ecmts.common.config.meta.PropertyFactory;
import com.ibm.es.nuvo.common.Message;
import com.ibm.es.nuvo.inyo.util.InyoUtil;

import java.lang.reflect.Method;
import java.util.logging.Logger;

public class DirectoryTypeForSearchValidator implements Validator {

	private static final Logger logger = Logger.getLogger(DirectoryTypeForSearchValidator.class.getName());

	@Override
	public String getDescription() {

		return "An invalid value was specified for the DirectoryTypeForSearch property."
				+ " Specify one of the following values: "
				+ "mmap - stores shared indexes by using memory mapped files (default for AIX, Linux zSeries, Linux64, Solaris, and Windows64 systems. Invalid on Windows32 or Linux32)."
				+ " simplewithcache - for standard file input/output with buffer cache. "
				+ " simple - for standard file input/output (default for Windows32 systems)."
				+ " niofs - stores shared indexes by using NIO (default for Linux32 systems. Invalid on Windows32/64 OS)."
				+ " niofswithcache - stores shared indexes to buffer cache by using NIO.";

	}

	@Override
	public void validate(CFGAnnotation annotation, Repository repository, Object value, Method method) throws ValidationException {
		// A null or empty value, or a property whose getter does not return String, passes without
		// any check.
		if (method.getReturnType().equals(String.class) && value != null && !value.toString().isEmpty()) {
			String dirForSearch = value.toString().toLowerCase();
			try{
				// valueOf throws IllegalArgumentException for a name with no matching constant,
				// such as "ramdir", and that becomes the invalid-value exception below.
				PropertyFactory.LuceneDirectoryForSearch.valueOf(dirForSearch);
			} catch (Exception e) {
				throw new ValidationException(
						new Message("D0119E.INVALID_VAL", new String[] { dirForSearch, "DirectoryTypeForSearch", getDescription() }),
						CFG.getLocale());
			}
			// Both NIO types fail on Windows whatever the word size, so "NIOFSWithCache" on 64-bit
			// Windows is rejected.
			if ((PropertyFactory.LuceneDirectoryForSearch.valueOf(dirForSearch)
					.equals(PropertyFactory.LuceneDirectoryForSearch.niofs) || 
					PropertyFactory.LuceneDirectoryForSearch.valueOf(dirForSearch)
					.equals(PropertyFactory.LuceneDirectoryForSearch.niofswithcache)) &&
				InyoUtil.isWindows()) {
				throw new ValidationException(
						new Message("D0119E.INVALID_VAL", new String[] { dirForSearch, "DirectoryTypeForSearch", getDescription() }),
						CFG.getLocale());
			}

			// mmap fails only on 32-bit Windows or 32-bit Linux; every other platform accepts it.
			if(PropertyFactory.LuceneDirectoryForSearch.valueOf(dirForSearch).equals(PropertyFactory.LuceneDirectoryForSearch.mmap) &&
			   ((InyoUtil.isWindows() && !InyoUtil.isWindows64()) || (InyoUtil.isLinux() && !InyoUtil.isLinux64())) ){
				throw new ValidationException(
						new Message("D0119E.INVALID_VAL", new String[] { dirForSearch, "DirectoryTypeForSearch", getDescription() }),
						CFG.getLocale());
			}
		}

	}

}
