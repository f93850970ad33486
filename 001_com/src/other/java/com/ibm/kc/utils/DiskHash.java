/*
 * Stores a large string map on disk as sorted chunks plus a small index, and reads single keys
 * back through an in-memory cache. persist sorts the keys, cuts them into chunks by estimated size
 * and writes each chunk under zone.idxN, then writes an index that maps each chunk's last key to
 * the chunk's name under zone. get loads that index and then one chunk into the shared static
 * LRU_CACHE, binary-searching the index keys to pick the chunk. CACHE_KEYS groups cached entries
 * by a source key taken from the zone name, so releaseZone can drop an index and its chunks
 * together. reset empties both maps when the cache fills or its size setting changes.
 */
package com.ibm.kc.utils;

import com.ibm.common.Predef;
import com.ibm.common.collect.Collections3;
import com.ibm.common.core.Predicate;
import com.ibm.kc.config.KCConfig;
import com.ibm.kc.config.KCProperties;
import com.ibm.kc.config.KCPropertiesChangeListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiskHash {

	private static final Logger LOG = LoggerFactory.getLogger(DiskHash.class);
	/**
	 * get loads no map whose stored mapping timestamp is below this value, and then answers null
	 * as if the key were absent.
	 */
	private static final long FEATURE_SINCE = 1365237184504l;
	private static final DiskCache<Object> DCACHE = new DiskCache<Object>();
	private static final int CHUNK_SIZE = KCConfig.getAsInt(KCProperties.DISK_HASH_CHUNK_SIZE);
	/**
	 * Maps a source key (see getSourceKey) to the LRU_CACHE keys loaded for it; it is only changed
	 * while holding its own monitor.
	 */
	private static  final Map<String,Set<String>> CACHE_KEYS = new ConcurrentHashMap< String, Set<String>>();
	private static final String PATTERN_SOURCE_KEY = "([\\w_-]+[\\d\\.]*).*";

	/**
	 * Loaded form of one persisted map; sortedKeys lets get binary-search the index keys without
	 * sorting again, and sizeOfMemory adds one string estimate over all key and value chars to a
	 * map estimate.
	 */
	static class DynaMap {
		final String[] sortedKeys;
		final Map<String, String> map;

		final int sizeOfMemory;

		DynaMap(Map<String, String> map) {
			final List<String> keys = new ArrayList<String>(map.keySet());
			Collections.sort(keys);
			this.sortedKeys = keys.toArray(new String[keys.size()]);
			this.map = map;

			int nChars = 0;
			for (Map.Entry<String, String> ent : map.entrySet()) {
				nChars += ((String) ent.getKey()).length();
				nChars += ((String) ent.getValue()).length();
			}
			this.sizeOfMemory = sizeOfString(nChars) + sizeOfMap(map.size());
		}
	}

	/**
	 * Estimates bytes for a string of nChars two-byte chars, rounded down to a multiple of 8: 10
	 * chars gives 8 * (65 / 8) = 64.
	 */
	private static int sizeOfString(int nChars) {
		int sizeOfString = 8 * ((nChars * 2 + 45) / 8);
		return sizeOfString;
	}

	/**
	 * Estimates map overhead as three 8-byte words per entry, plus a third more entries: 6 entries
	 * gives (6 + 2) * 24 = 192.
	 */
	private static int sizeOfMap(int nEntries) {
		int sizeOfMap = (nEntries + nEntries / 3) * 3 * 8;
		return sizeOfMap;
	}

	/**
	 * Nothing is evicted one entry at a time; when the entry count reaches LRU_CACHE_MAX_SIZE,
	 * addCacheKey clears the whole cache.
	 */
	private static Map<String, DynaMap> LRU_CACHE = null;
	private static int LRU_CACHE_MAX_SIZE = KCConfig.getAsInt(KCProperties.DISK_HASH_MAX_SIZE);

    static {
        LRU_CACHE = new ConcurrentHashMap<String, DynaMap>();

        // Re-reads the size limit when it changes and empties the cache, so the new limit applies
        // from an empty start.
        KCConfig.addKCPropertiesChangeListener(new KCPropertiesChangeListener(){

            @Override
            public void propertyChanged(String property) {
                if(KCProperties.DISK_HASH_MAX_SIZE.NAME.equals(property)) {
                    LRU_CACHE_MAX_SIZE = KCConfig.getAsInt(KCProperties.DISK_HASH_MAX_SIZE);
                    LOG.debug("Property {} changed to {}, reloading DiskHash", KCProperties.DISK_HASH_MAX_SIZE.NAME, LRU_CACHE_MAX_SIZE);
                    reset();
                }
            }
            @Override
            public String[] getKCProperties() {
                return new String[]{KCProperties.DISK_HASH_MAX_SIZE.NAME};
            }

        });
    }

	/**
	 * persist the map into disk
	 * Internally the whole map will possible split into several small maps(sub map), and each sub map 
	 * is a mapping record to disk, e.g. "content-innodeName.mapping".
	 * These mappings are named as "content-innodeName.idx#". For example, there are 3 sub maps, the mapping
	 * names will be "content-innodeName.idx0", "content-innodeName.idx1" and "content-innodeName.idx2".
	 * 
	 * In addition, an indexer is persisted,which has only one record, with the name "content-innodeName".
	 * 
	 * When performing the query, using indexer to seek the key in which sub map, and then path this sub 
	 * map into memory, and found the final result.
	 * @param zone
	 * @param pairs
	 */
	public void persist(final String zone, Map<String, String> pairs) {
		long start = System.currentTimeMillis();

		// Null keys are dropped and the rest sorted, so each chunk holds a contiguous key range; a
		// null value still throws NullPointerException at value.length().
		List<String> keys = Predef.toList(Collections3.select(pairs.keySet(), new Predicate<String>(){
			@Override
			public boolean fit(String obj) {
				return obj != null;
			}
		}));
		Collections.sort(keys);
		Map<String, String> index = new HashMap<String, String>();

		int total = 0;
		int count = 0;
		Map<String, String> submap = new HashMap<String, String>();
		String filename = null;
		for (String key : keys) {
			String value = pairs.get(key);
			submap.put(key, value);
			total += sizeOfString(key.length()) + sizeOfString(value.length());
			// The entry that crosses CHUNK_SIZE stays in the chunk being closed, and its key, that
			// chunk's largest, becomes the index key; get relies on chunk N having the Nth
			// smallest index key.
			if (total > CHUNK_SIZE) {
				filename = zone + ".idx" + (count++);
				index.put(key, filename);
				DCACHE.put(filename, submap);
				LOG.debug("Persist {} entries -> {}.mapping", submap.size(), filename);
				submap.clear();
				total = 0;
			}
		}
		// Leftover entries form a last chunk keyed by the overall largest key; an empty input
		// writes no chunks and no index.
		if (!submap.isEmpty()) {
			filename = zone + ".idx" + count;
			index.put( keys.get( keys.size() - 1 ), filename);
			DCACHE.put(filename, submap);
			LOG.debug("Persist {} entries -> {}.mapping", submap.size(), filename);
		}

		if (!index.isEmpty()) {
			DCACHE.put(zone, index);
			LOG.debug("Persist {} index entries -> {}.mapping", index.size(), zone);
		}
		long end = System.currentTimeMillis();
		LOG.debug("Took {} milli-seconds to persist {} entries.", (end - start), pairs.size());
	}

	public String get(final String zone, String key) {
		long start = System.currentTimeMillis();

		DynaMap indexMap = (DynaMap) LRU_CACHE.get(zone);
		// The index is read from disk only when its mapping timestamp is at least FEATURE_SINCE.
		if ((indexMap == null) && 
				(DiskCache.getCacheTimestamp(zone + ".mapping")>=FEATURE_SINCE)) {
			indexMap = new DynaMap(DCACHE.getAsMap(zone));
			addCacheKey(zone);
			LRU_CACHE.put(zone, indexMap);
		}
		String ans = null;
		if (indexMap != null) {
			// For an absent key binarySearch returns a negative insertion point, which becomes the
			// first chunk whose last key is not smaller. With index keys c and m, key f gives -2,
			// so pos 1 and chunk zone.idx1; key z gives pos 2, a chunk persist never wrote.
			int pos = Arrays.binarySearch(indexMap.sortedKeys, key);
			if (pos < 0) {
				pos = -(pos + 1);
			}
			String subMapKey = zone + ".idx" + pos;
			DynaMap subMap = (DynaMap) LRU_CACHE.get(subMapKey);
			if ((subMap == null) && 
					(DiskCache.getCacheTimestamp(subMapKey + ".mapping")>=FEATURE_SINCE)) {
			    subMap = new DynaMap(DCACHE.getAsMap(subMapKey));
			    addCacheKey(subMapKey);
				LRU_CACHE.put(subMapKey, subMap);
			}
			if (subMap != null)
				ans = (String) subMap.map.get(key);
		}
		long end = System.currentTimeMillis();
		if( (end - start) > 1000l){
		    LOG.debug("Took {} milli-seconds to query {}.", (end - start), key);
		}
		return ans;
	}

	public void releaseZone(final String zone){
	    String sourceKey = getSourceKey(zone);
	    synchronized (CACHE_KEYS) {
	    // Removes every cached index and chunk registered under the zone's source key, so
	    // releasing "content-x" also drops "content-x.idx0" and its sibling chunks.
	    if(CACHE_KEYS.containsKey(sourceKey)){
	        int before = CACHE_KEYS.size();
    	    Set<String> items = CACHE_KEYS.get(sourceKey);
    	    for (String item : items) {
    	        if(LRU_CACHE.containsKey(item)){
                    LRU_CACHE.remove(item);
    	        }
    	    }
    	    items.clear();
    	    CACHE_KEYS.remove(sourceKey);
    	    int after = CACHE_KEYS.size();
    	    int removed = before - after;
    	    LOG.debug("{} cache entries have been removed for {}", removed, sourceKey);
    	    if(LRU_CACHE.size() >= LRU_CACHE_MAX_SIZE){
                LOG.warn("DiskHash is full. Current size: {}", LRU_CACHE.size());
            }else{
                LOG.debug("Current DiskHash size: {}", LRU_CACHE.size());
            }
	    }
	    }
	}

	/**
	 * True when the stored mapping timestamp is at or after lastModified.
	 */
	public boolean isNotModifiedSince(String  zone, long lastModified) {
		return DiskCache.getCacheTimestamp(zone + ".mapping")>=lastModified;
	}

	public boolean existsZone(String zone) {
		return DCACHE.mappingExist(zone);
	}

	private void addCacheKey(String zone){
	    // Checked before the caller's put, so a full cache is emptied first and the new entry then
	    // becomes its first entry.
	    if(LRU_CACHE.size() >= LRU_CACHE_MAX_SIZE){
	        LOG.warn("DiskHash is full, resetting DiskHash to make space");
	        reset();
	    }
	    LOG.debug("Adding {} to LRU_CACHE", zone);
	    String sourceKey = getSourceKey(zone);
        synchronized (CACHE_KEYS) {
        Set<String> items = null;
        if(CACHE_KEYS.containsKey(sourceKey)){
            items = CACHE_KEYS.get(sourceKey);
        }else{
            items = new HashSet<String>();
            CACHE_KEYS.put(sourceKey, items);
        }
        if(!items.contains(zone)){
            items.add(zone);
        }
        }
        if(LRU_CACHE.size() >= LRU_CACHE_MAX_SIZE){
            LOG.warn("DiskHash is full. Current size: {}", LRU_CACHE.size());
        }else{
            LOG.debug("Current DiskHash size: {}", LRU_CACHE.size());
        }
	}

	/**
	 * Greedy matching of "content-x.idx3" takes "content-x" as the word part, "." as the
	 * digit-and-dot run and "idx3" as the tail; cutting the trailing dot leaves "content-x", the
	 * same source key as the index zone itself. Blank zones and zones that do not match, such as
	 * ones starting with a dot, come back unchanged.
	 */
	private String getSourceKey(String zone){
	    if(StringUtils.isNotBlank(zone)){
	        Pattern pattern = Pattern.compile(PATTERN_SOURCE_KEY);
	        Matcher matcher = pattern.matcher(zone);
	        if(matcher.matches() && matcher.groupCount() == 1){
	            String sourceKey = matcher.group(1);
	            if(sourceKey.endsWith(".")){
	                sourceKey = sourceKey.substring(0, sourceKey.length()-1);
	            }
	            return sourceKey;
	        }
	    }
	    return zone;
	}
	/**
	 * protected access for Unit Test
	 * @return
	 */
	protected int getSize(){
	    return LRU_CACHE.size();
	}

	/**
     * protected access for Unit Test
     * @return
     */
    protected Set<String> keySet(){
        return LRU_CACHE.keySet();
    }

    /**
     * Static and shared by all instances: clears the cached maps of every zone, not just one.
     */
    public static void reset(){
        LOG.debug("Resetting DiskHash");
        if(LRU_CACHE != null)
            LRU_CACHE.clear();
        if(CACHE_KEYS != null)
            CACHE_KEYS.clear();
    }
}
