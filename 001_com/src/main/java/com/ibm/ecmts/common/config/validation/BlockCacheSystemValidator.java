/*
 * Checks a search directory type setting against the platform: a block-cache directory type is
 * allowed only on systems that are not 32-bit Windows or 32-bit Linux. When a cached type is
 * chosen on such a system, the outcome depends on the caller. Inside the configuration tool the
 * value is rejected with an exception. At runtime only a warning naming a fallback type is logged,
 * and the value stays.
 */
package com.ibm.ecmts.common.config.validation;

import com.ibm.ecmts.common.config.api.Repository;
import com.ibm.ecmts.common.config.meta.CFGAnnotation;
import com.ibm.ecmts.common.config.meta.PropertyFactory.LuceneDirectoryForSearch;
import com.ibm.es.nuvo.common.Message;
import com.ibm.es.nuvo.inyo.util.InyoConstants;
import com.ibm.es.nuvo.inyo.util.InyoUtil;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BlockCacheSystemValidator implements Validator {
	
	private final static Logger logger = Logger.getLogger(BlockCacheSystemValidator.class.getName());

	@Override
	public void validate(
			CFGAnnotation annotations,
			Repository repository, 
			Object value, 
			Method method) throws ValidationException {
		
		if (value == null)
			return;
		
		// The value must be a String naming a LuceneDirectoryForSearch constant in any letter
		// case; for example "NIOFSWithCache" becomes niofswithcache.
		LuceneDirectoryForSearch dir = LuceneDirectoryForSearch.valueOf(((String)value).toLowerCase());
		
		boolean isWin32 = InyoUtil.isWindows() && !InyoUtil.isWindows64();
		boolean isUnix32 = InyoUtil.isLinux() && !InyoUtil.isLinux64();
		
		boolean isSupported = !(isWin32 || isUnix32);		
		boolean useBlockCache = dir == LuceneDirectoryForSearch.niofswithcache || dir == LuceneDirectoryForSearch.simplewithcache;
		
		if (!useBlockCache)
			return;
		
		if (isSupported)
			return;
		
		// The configuration tool is recognised by its class name appearing in a JVM command-line
		// environment variable; if that variable is absent, the runtime path is taken.
		boolean isConfigTool = false;
		String cmd = System.getenv("IBM_JAVA_COMMAND_LINE");
		if (cmd != null && cmd.contains("com.ibm.es.nuvo.configuration.tool.ConfigurationTool"))
			isConfigTool = true;
		
		
		// Replacement suggested in the warning: simple on 32-bit Windows, niofs on 32-bit Linux.
		String systemToUse = LuceneDirectoryForSearch.niofs.toString();
		if (isWin32) {
			systemToUse = LuceneDirectoryForSearch.simple.toString();
		}
		
		
		//it is invoked by configuration tool
		Message msg=null;
		if (isConfigTool) {
			msg = new Message("D0130E.BUFFERCACHE_INVALID_SYSTEM_CONFIG");
			throw new ValidationException(msg);
		}
		else {
			//it is invoked at runtime, print warning and let execution continue
			msg = new Message("D0129E.BUFFERCACHE_INVALID_SYSTEM_RUNTIME", new String []{(String) value,systemToUse});
			
			logger.log(Level.WARNING, msg.getFormattedTextWithDisplayKey(InyoConstants.LOG_LOCALE));
		}
	}


	@Override
	public String getDescription() {
		return "System Validator for Block Cache";
	}
	
}
