package com.ibm.fluidquery.postgresql.jdbc.base;

import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Maps a driver name to implementation classes found by naming convention. Also holds the creator
 * that builds every connection and wrapper.
 */
public class ConnectionFactory {
	private static String footprint = "$Revision$";
    
    /**
     * Returns the name of the provided BaseDriver derivative, taken from its
     * string form between the last '.' and "Driver".
     * <p>
     *
     * @param 		driver a BaseDriver derivative.  Cannot be null.
     *
     * @return		String
     */
    protected static String getDriverName(BaseDriver driver) {
        // Relies on the driver's toString form. If the string has no "Driver" after its last '.',
        // extractName throws.
        return extractName(driver.toString(), "Driver");
    }

    /**
     * Returns a BaseConnection derivative corresponding to the provided BaseDriver
     * derivative.
     * <p>
     *
     * @param 		driver a BaseDriver derivative.  Cannot be null.
     *
     * @return 		A BaseConnection derivative.
     */
    protected static BaseConnection createConnectionFor(BaseDriver driver)
    {
        return createConnection(getDriverName(driver));
    }
    
    /**
     * Set by the static block below at class load. A later assignment changes the creator used for
     * every connection made afterwards.
     */
    public static BaseClassCreator creator = null;
    
    static 
    {
        boolean finalizers = true;
        
        // Only the value "false", in any case, selects DirectClassCreator. An absent property, any
        // other value, or a failed read keeps DefaultWrapperCreator.
        String finalVal = getSystemProperty("DDTEK.includeFinalizers");

        if (finalVal != null && finalVal.equalsIgnoreCase("FALSE"))
	    finalizers = false;

        if (finalizers)
            creator = new DefaultWrapperCreator();
        else
            creator = new DirectClassCreator();
     }
    
    private static String getSystemProperty(final String s)
    {
        try
        {
            // The privileged block lets the read succeed under a security manager when this code
            // holds the permission, even if its callers do not.
            return (String) AccessController.doPrivileged(new PrivilegedAction() 
            {
                @Override
                public Object run()
                {
                    return System.getProperty(s); 
                } 
            });
        }
        catch (Throwable e)
        {
            // A SecurityException or any other failure counts the same as an unset property.
            return null;
        }
    }
    
    /**
     * Returns a BaseConnection derivative for the provided driver name.
     * <br>
     * E.g., "Derby" will load a "DerbyImplConnection" class.
     * <br>
     * The implementation connection is null if that class
     * cannot be found/loaded.
     *
     * @param driverName 	the driver name
     *
     * @return 		A BaseConnection derivative.
     */
    public static BaseConnection createConnection(String driverName)
    {
        BaseConnection conn = null;

        // implConnection is null when the implementation class cannot be loaded, so callers must
        // check it before use.
        conn =  creator.newConnection();
	conn.implConnection = loadConnectionImpl(driverName);
	conn.driverName=driverName;
        return conn;
    }    
    
    
    /**
     * Returns a new instance of the 'driverName' appended to
     * <i>!Impl</i>Connection, e.g., DB2ImplConnection, or null if the
     * class cannot be instantiated.
     *
     * @param driverName 	the driver name
     *
     * @return 		newly instantiated ConnectionImpl
     */
    
    public static ConnectionImpl loadConnectionImpl(String driverName)
    {
        ConnectionImpl connImpl = null;
        
        try 
        {
            // For "Derby" this loads com.ibm.fluidquery.jdbc.derby.DerbyImplConnection. Any
            // exception, including a null name or a class of the wrong type, yields null.
            connImpl = (ConnectionImpl) Class.forName(  
                    "com.ibm.fluidquery.jdbc" + "." + driverName.toLowerCase() + "." + driverName + "ImplConnection" ).newInstance();
        }
        catch(Exception e) 
        {
        }
        
        return connImpl;
    }
    
    
    public static BaseURLParser loadUrlParser(String driverName)
    {
        BaseURLParser parserImpl = null;
        
        try 
        {
            // A missing class falls back to the generic parser, and instantiation or access
            // failures return null. A class of the wrong type or a null name still throws.
            parserImpl = (BaseURLParser) Class.forName(  
                    "com.ibm.fluidquery.jdbc" + "." + driverName.toLowerCase() + "." + driverName + "URLParser" ).newInstance();
        }
        catch(ClassNotFoundException cnfe) 
        {
            parserImpl= new BaseURLParserConnectDrivers();
        }
        catch(InstantiationException ie) 
        {
        }
        catch(IllegalAccessException ae) 
        {
        }
        
        return parserImpl;
    }
    
    
    /**
     * Returns the string represented by 'classname' before the
     * 'endsWithString' string.
     * <br>
     * If classname is "foo.wah.mpy.SybaseDriver" 
     * and 'endsWithString' is "Driver", then the 
     * method will return "Sybase".
     *
     * @param className 	the classname.
     * @param suffix 	the suffix of the classname.
     *
     * @return 		The extracted name.
     */
    public static String extractName(String className, String suffix)
    {
        int placeHolder = -1;
        int firstIndex = 0;
        int secondIndex = 0;
        int thirdIndex = 0;        
        
        firstIndex = placeHolder;
        
        // Leaves firstIndex at the last '.' in className.
        for (; ; )
        {
            secondIndex = className.indexOf(".", firstIndex + 1);
            
            if (secondIndex == - 1)
                break;
            
            firstIndex = secondIndex;
        }
        
        // Example: "foo.wah.mpy.SybaseDriver" has its last '.' at 11 and "Driver" at 18, so
        // substring(12, 18) gives "Sybase". If the suffix is absent, indexOf returns -1 and
        // substring throws.
        thirdIndex = className.indexOf(suffix, firstIndex + 1);        
        
        return className.substring(firstIndex + 1, thirdIndex);
    }
    
    
    
    /**
     * Returns "true" if Sun's naming is being performed.
     *
     * @return a boolean value.
     */
    public static boolean isSunSql()
    {
        // The literal never contains "sun.sql", so this always returns false.
        String url = "com.ibm.fluidquery";
        
        return url.indexOf("sun.sql") != -1;
    }
    
    /**
     * Returns "true" if Sun's naming is not being performed.
     *
     * @return a boolean value.
     */
    public static boolean isNotSunSql()
    {
        String url = "com.ibm.fluidquery";

        // The literal never contains "sun.sql", so this always returns true.
        return url.indexOf("sun.sql") == -1;
    }
    
}
