package com.ibm.datatools.rtmon.engine;

import java.util.HashMap;
import java.util.Set;

/**
 * Holds baseline data for column.
 * Keeps overall and subset-specific baseline data.
 */
public class BaselineDataCol
{
    // moment array indexes and number of moments
    // we use fixed arrays of 5 moments rather than hashmaps to save space
    final static int MOMENT_MO0 = 0;
    final static int MOMENT_MO1 = 1;
    final static int MOMENT_MO2 = 2;
    final static int MOMENT_MIN = 3;
    final static int MOMENT_MAX = 4;
    /**
     * MO0 holds the count, MO1 the sum and MO2 the sum of squares, as filled by
     * accumulateBaseline.
     */
    final static int NUM_MOMENTS = 5;
    
    /* FIELDS */
    
    // associated baseline
    final Baseline _baseline;
    
    // array of length NUM_MOMENTS of moments of baseline data
    // (set to null once subsetting starts)
    private double[] _moments;
    
    // hashmap of subsets (or null if not subsetting)
    // (Note: even if subsetting, this may remain null if no subsets yet been encountered)
    private HashMap<String, double[]> _subsets;
    
    BaselineDataCol(Baseline baseline) {
    	_baseline = baseline;
    	// The overall moments exist from the start and are dropped as soon as the first subset
    	// value arrives.
    	_moments = createMomentsArray();
    	// _subsets remains null if we're not subsetting
    }
    
    /**
     * clears and resets a moments array
     * @param moments moments array
     */
    static void clearMomentsArray(double[] moments) {
    	moments[MOMENT_MO0] = 0.D;
    	moments[MOMENT_MO1] = 0.D;
    	moments[MOMENT_MO2] = 0.D;
    	// Min starts at the largest double and max at the most negative one, so the first value
    	// added replaces both.
    	moments[MOMENT_MIN] = Double.MAX_VALUE;
    	moments[MOMENT_MAX] = (-Double.MAX_VALUE);
    }
    
    /**
     * Add a value to the baseline.
     * @param baseline the baseline object
     * @param subsetId subset identifier
     * @param moment value to add
     */
    void accumulateBaseline(Baseline baseline, String subsetId, double moment) {
    	double[] moments;
    	// if no subset, get moments array directly from this object
    	if (subsetId == null) moments = _moments;
    	else {
    		// else do we have subsets array yet? If not, create one
    		if (_subsets == null) {
    			// From here on there are no overall moments, so for this column every later call
    			// must pass a subset id.
    			_moments = null;
    			// A load factor of 2.0 lets the map hold twice its capacity before resizing,
    			// trading lookup speed for space.
    			_subsets = new HashMap<String, double[]>(16, 2.0F);
    		}
    		
    		// get momentsArray for this subset
    		moments = _subsets.get(subsetId);
    		// if not there, add it
    		if (moments == null) {
    			moments = createMomentsArray();
    			_subsets.put(subsetId, moments);
    		}
    	}
    	    
		// increment mo 0, and add mo 1
		moments[MOMENT_MO0] += 1.;
		// Example: adding 2 then 4 gives MO0 2, MO1 6, MO2 20, min 2 and max 4.
		moments[MOMENT_MO1] += moment;
		
		moments[MOMENT_MO2] += moment * moment;

		// min and max
		if (moment < moments[MOMENT_MIN]) moments[MOMENT_MIN] = moment;
		if (moment > moments[MOMENT_MAX]) moments[MOMENT_MAX] = moment;
	}   

    /**
     * Clear baseline data, and re-initialize.
     */
    void clearBaselineData() {
    	// Subset entries are removed rather than zeroed, so their ids vanish from getSubsetIds,
    	// and _moments stays null once subsetting has begun.
    	if (_moments != null) clearMomentsArray(_moments);
    	if (_subsets != null) _subsets.clear();
    }

    /**
     * Creates an empty moments array, initialized correctly, with mins and maxes.
     * @return the new array
     */
    private double[] createMomentsArray() {
    	double[] ret = new double[NUM_MOMENTS];
    	ret[MOMENT_MIN] = Double.MAX_VALUE;
    	ret[MOMENT_MAX] = -Double.MAX_VALUE;
    	return ret;
    }

    /**
     * Get a single moment
     * @param momentNum index into the moments array
     * @return requested moment
     */
    double getMoment(int momentNum, String subsetId) {
    	// no subset given: use this object's moments array,
    	// otherwise the moments array of the given subset
    	
    	double[] theMomentsArray = subsetId == null 
    			? _moments 
        		: _subsets.get(subsetId);
    	// subsetId must name a subset that already has values, and a null subsetId only works
    	// before subsetting starts.
    	return theMomentsArray[momentNum];
    }
    
    /**
     * Get subset IDs
     * @return array of subset ids
     */
    String[] getSubsetIds() {
    	// if never set up subset hashmap, return null array
    	if (_subsets == null) return null;
    	
    	// get our subset IDs and return in an array
    	Set<String> subsetIdsSet = _subsets.keySet();
    	// The order follows HashMap iteration, not the order in which the subsets were added.
    	return subsetIdsSet.toArray(new String[subsetIdsSet.size()]);
    }
}
