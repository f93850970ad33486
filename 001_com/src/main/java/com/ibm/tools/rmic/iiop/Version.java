package com.ibm.tools.rmic.iiop;

//
// Statically keep track of both the tools build level and
// the runtime build level.
//
public class Version {
    public static final String PROJECT_NAME = "IBM Compiler for RMI over IIOP";
    public static final String BUILD = getBuildId();
    public static final String FULL = PROJECT_NAME + " build " + BUILD;

    private static String getBuildId() {
        return "orbdev-userlvl-20200106.1711";
    }

    public static String asString() {
        return FULL;
    }

    public static String getBuildLevel() {
        return BUILD;
    }

    private static String runtimeBuildLevel;

    static {
        try {
            // Probes by name first so a missing runtime surfaces as ClassNotFoundException and
            // leaves the build level null.
            Class.forName("com.ibm.rmi.util.Version");
            try {
                runtimeBuildLevel = com.ibm.rmi.util.Version.getBuildLevel();
            } catch ( NoSuchMethodError ex ) {
                runtimeBuildLevel = "unknown" ;
            }

            try {
                runtimeVersionMajor = com.ibm.rmi.util.Version.getVersionMajor() ;
            } catch ( NoSuchMethodError ex ) {
		// In this case runtimeVersionMajor will be 0 .
            }
        } catch (ClassNotFoundException e ) {
            runtimeBuildLevel = null;
        }
    }

    // Returns null when the runtime's com.ibm.rmi.util.Version can't be
    // loaded, and "unknown" when it is present but has no getBuildLevel().
    public static String getRuntimeBuildLevel() {
	return runtimeBuildLevel ;
    }

    public static boolean runtimeIsLoadable() {
        return runtimeBuildLevel != null;
    }

    /**
     * Must keep no initializer: static initializers run in textual order, so an "= 0" here would
     * overwrite the value set by the static block above.
     */
    private static short runtimeVersionMajor;   // stays 0 when the runtime doesn't report it
    /**
     * 0x1000 + 0x800 = 0x1800, which is 6144.
     */
    private static short inlineVersionMajor = ( 1 * 0x1000 ) + (8 * 0x100);  // tools run with runtime versionMajor == inlineVersionMajor

    // Returns "true" only when the runtime's VersionMajor equals this
    // version of the tools as given by the inlineVersionMajor value.
    public static boolean runtimeAndToolsAreCompatible() {
	// False whenever the runtime is missing or doesn't report its major version, since 0 never
	// equals 6144.
	return runtimeVersionMajor == inlineVersionMajor ;
    }

    public static short getVersionMajor() {
      return inlineVersionMajor ;
    }

    public static short getRuntimeVersionMajor() {
      return runtimeVersionMajor ;
    }

    public static void main(String args[]) {
        System.out.println(FULL);
    }
}
