/*
 * Evaluates named formulas by calling methods of the concrete subclass through method handles. The
 * constructor scans the subclass's own declared methods and keeps a handle for each one that fits
 * the formula signature, keyed by method name. isFormulaExisted and eval then look a formula up by
 * that name, and subclass formulas read their inputs through getValue. If the scan itself fails,
 * isJavaVersionWork reports false.
 */
package com.ibm.datatools.rtmon.engine;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.HashMap;

public abstract class JavaVersionFormulaAbstract {
	private static final String _class = "JavaVersionFormulaAbstract::";
	
	/**
	 * Maps a method name to its handle, so overloads sharing a name keep only the last one found.
	 */
	private HashMap<String, MethodHandle> evalMethods = new HashMap<String, MethodHandle>(16, 2.0f);
	private boolean isJavaVersionWork = true;
	
    protected IRtmonLog _log;
    
	
	public JavaVersionFormulaAbstract(IRtmonLog log)
    {
    	// Formula signature: takes (MonQueryLuw, Object[]) and returns a Double.
    	MethodType mt = MethodType.methodType(Double.class, MonQueryLuw.class, Object[].class);
        
		_log = log;
        
        try {
	        Method[] methods = this.getClass().getDeclaredMethods();
	        
	        for ( int  i= 0; i< methods.length; i++) {
	        	// Skips the class's own public helpers so they never become formulas.
	        	if (methods[i].getName().equals("isJavaVersionWork") ||
	        		methods[i].getName().equals("isFormulaExisted") ||
	        		methods[i].getName().equals("getValue") ||
	        		methods[i].getName().equals("eval")
	        		) continue;
	        	
	        	try {
					// Looks the method up on the runtime subclass; names whose signature differs
					// from mt throw here and are left out of the map.
					MethodHandle handle = MethodHandles.lookup().findVirtual(this.getClass(), methods[i].getName(), mt);
					evalMethods.put(methods[i].getName(), handle);
					
			    } catch (Throwable et) {
			    	// A skipped method is expected and logged only at trace level.
			    	log.logTrace(_class + " " + methods[i].getName() + " is not reflected successfully.");
	        	}
	        }
        }
        catch (Exception exc) {
        	// Marks the whole formula mechanism unusable when the reflection scan fails.
        	log.logError(_class + " constructor caught exception:", exc);
			isJavaVersionWork = false;
        }
       
    }

     public boolean isJavaVersionWork() {
         return this.isJavaVersionWork;
     }
     
     public boolean isFormulaExisted(String formula)
     {
    	 MethodHandle evalFormula = evalMethods.get(formula);
         if (evalFormula == null) 
        	 return false;
         
         return true;
     }
     
     protected double getValue(MonQueryLuw luwQuery, Object[] queryDataRow, String metricName) throws Exception
     {
         int col_index = luwQuery.getExtendedColIndexFromHashMap(metricName);
         // A metric with no extended column counts as 0.
         if (col_index == -1) return 0;
         
         Object colValue = queryDataRow[col_index];
         if (colValue != null)
         {
	         double value = ((Number)colValue).doubleValue();
	         // Negative values are clamped to 0, and a null cell also gives 0.
	         if (value < 0) value = 0;
	      
	         return value;
         }
         
         return 0;
     }
     
     public   Double eval(MonQueryLuw luwQuery, Object[]  queryDataRow, String formula)
    {
 		String _method = "eval: ";
		if (_log.logTraceIsActive()) 
		{
    		_log.logTrace(_class + _method );                        
		}
		
        MethodHandle evalFormula = evalMethods.get(formula);
        if (evalFormula == null) return null;
         
        Object value = null;
        try
        {
            // The handle is bound to this instance, and any exception from the formula is logged
            // and gives null.
            value = (Object) evalFormula.invoke(this, luwQuery, queryDataRow);                    
        } 
        catch (Throwable exc)
        {
            _log.logError(_class + "eval:  eval formula failed:", exc);
            return null;
        }
        
        if (value != null)
        {
        	try 
        	{
        		return (Double)value;
        	}
        	catch (NumberFormatException nfe)
        	{
        		return null;
        	}
        }
        
        return null;
    }

}
