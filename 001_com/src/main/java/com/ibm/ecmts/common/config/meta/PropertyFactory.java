/*
 * Gathers static factory and helper methods for configuration property objects, plus two enums of
 * known names. Callers build SystemProperty, CollectionProperty or PropertyMetadata instances here
 * instead of calling their constructors. They use the reset and inherited-scope helpers to change
 * existing metadata in place. The Properties enum supplies Property constants that can be passed
 * to the full-argument propertyMetadata method. LuceneDirectoryForSearch lists the directory type
 * names that the search-directory validators look up after lowercasing the configured string.
 */
package com.ibm.ecmts.common.config.meta;

public class PropertyFactory {


	
	/**
	 * Wraps the given name in a new SystemProperty, so each call yields a distinct instance.
	 */
	public static SystemProperty systemProperty(String property) {
		return new SystemProperty(property);
	}
	
	public static CollectionProperty collectionProperty(String property) {
		return new CollectionProperty(property);
	}
	
	/**
	 * The boolean is passed straight to the PropertyMetadata constructor together with the name.
	 */
	public static PropertyMetadata propertyMetadata(String property, boolean system) {
		return new PropertyMetadata(property, system);
	}
	
	/**
	 * Resets the default before the value on the same metadata object; unlike
	 * resetPropertyMetadataValue, a null meta is not checked here.
	 */
	public static void resetPropertyMetadata(Object value, Object defaultValue, PropertyMetadata meta) {
		meta.resetDefaultValue(defaultValue);
		meta.resetValue(value);
	}
	
	/**
	 * Null-tolerant variant: with no metadata the call does nothing and the value is dropped.
	 */
	public static void resetPropertyMetadataValue(Object value, PropertyMetadata meta) {
		if(meta != null)
			meta.resetValue(value);
	}
	
	public static CFGAnnotation.Scope getInheritedPropertyMetadata(PropertyMetadata meta) {
		return meta.getInherited();
	}
	
	/**
	 * Takes the wider CFGProperty type, so any CFGProperty, not just PropertyMetadata, can be
	 * marked with the inherited scope.
	 */
	public static void markInheritedPropertyMetadata(CFGProperty meta,	CFGAnnotation.Scope inherited) {
		meta.markInherited(inherited);
	}
	
	
	/**
	 * Forwards every argument in the same order to the twelve-argument PropertyMetadata
	 * constructor; the boolean flags sit side by side, so call sites must keep exactly this order.
	 */
	public static PropertyMetadata propertyMetadata(Property property, Object value, boolean editable, boolean restart, 
			boolean cascading, boolean internal, boolean hidden, CFGAnnotation.PropertyType type, CFGAnnotation.Scope scope, CFGAnnotation.SubSystem subsystem, String desc, Object defaultVal) {
		return new PropertyMetadata(property, value, editable, restart, cascading, internal, hidden, type, scope, subsystem, desc, defaultVal);
	}
	
	/**
	 * Each constant implements Property, so it can be handed directly to
	 * propertyMetadata(Property, ...); the constant name as spelled is what name() yields.
	 */
	public static enum Properties implements Property {
		maxBinaryTextSize,
		maxXmlTextSize, defaultConstructorName, queryTimeout, forceNgramForCJK, 
		enablePunctuationSearch, indexAllLemmas, bufferSize, mergeFactor, 
		maxTextSize, maxMergeMB, useCompoundFile, maxMergeDocs,
		maxMergeThreadCount, maxMergeCount, sweetSpotMinValue, sweetSpotLength, 
		minMergeMB, maxBufferedDocs, sweetSpotMaxValue, parserConfig, enableHebrewMorphologicalDictionary,
		minDeletePercentageForMergeDeletes, criticlaIndexingMaxMergeMB, outsideInMaxProcessableDocuments,
		directoryTypeForSearch, useQueryCache, blockCacheBlockSizeKB, blockCacheSizeMB, queryHistoryMaxItems,
		docQueueDrainTimeInMillis, concatenateSmallFiles, removeStopwordsFromBooleanQuery, optimizeHighlightedQueryParsing,
		enableContinuationQueryOptimization, storeErrorInIndex, stellentVersion, stellentEnabled, version, monitorQueuesFrequency,
		debugMaxDocSnippetLength, indexingTrace, errorOnClientVersionValidation,stellentPath,
		indexingChunkSize, queryExpansionLimit, numberOfIndexers, logPath, documentQueueSize,
		outputQueueMemorySize, keyStorePassword, keyStoreName, securePort, preprocessingServerBatchSize, 
		indexingServerToken, indexingServerPort, indexingServerHost,	pluginsPath, 
		maxSortedResultsAllowed, numberOfSearchables, idleSearchableTimeoutMS, 
		numberOfPreprocessingThreads, numberOfTokenizers, documentRetryNumber, maxHeapSize, 
		documentTimeout, documentBatchMemorySize, documentDeleteBatchSize, 
		flushToDiskThreshold, inputQueueMemorySize, tempDirectory, defaultDataDirectory, 
		configPath, installPath, backLog, acceptorThreads, maxIdleTimeMs, port, IPV6, rest, supportedLanguages,
		numberOfIndexerThreads, textExtractorMaxPoolSize, textExtractorInitPoolSize, textExtractorTimeoutMS,
		transformationRetries, estimationQueryTimeoutMS, enableIndexerLogging, searchableRefreshRateMS,
		idleCommitPointTimeoutMS, waitOnIdleCollectionSec, queryCacheSizeMB, containerFileTimeoutMin,
		idleBatchTimeoutMin, searchablesMaintenancePulseMS, collectionBaseFolders, indexingProgressWarningTimeMin,
		queuePriorityCollectionTimeoutMS, enablePriorityStrategy,
		maxDocumentSizeBytes, enableAsciiFoldingFilter,  maxExtractedDocumentSizeBytes, maxIndexWriteLockMin,
		textExtractorCommCheck, textExtractorMemoryLimit;
	}
	
	/** 
	 * Lucene directory types usable for search.
	 * Configured strings are converted to lowercase before being looked up here.
	 *
	 */
	public static enum LuceneDirectoryForSearch { 
		/**
		 * All names are lowercase so that valueOf on a lowercased configured string finds them;
		 * the two withcache entries are the ones BlockCacheSystemValidator treats as using a block
		 * cache.
		 */
		simple, simplewithcache, niofs, niofswithcache, mmap
	}

	
}
