/*
 * Reads the version properties file named by the first command-line argument, prints its entries,
 * and parses the major, minor and build numbers. It then rewrites the same file with the build
 * number raised by one and a build date taken from the current local time. The input stream is
 * read and closed before the file is reopened for writing, because opening a FileOutputStream on
 * it truncates the file.
 */
package build.resources;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;

/**
 * Increments the build number and sets the build date in the version
 * properties file given as the first argument.
 */
public class UpdateBuildNumberInProperties {

    public static final String BUILD_DATE = "buildDate";
    public static final String BUILD_NUMBER = "buildNumber";
    public static final String MAJOR_VERSION = "majorVersion";
    public static final String MINOR_VERSION = "minorVersion";

    public static final String DATE_FORMAT = "yyyy-MM-dd-HH:mm:ss";

    public static void main(String[] args) throws IOException {

        // With no arguments this throws ArrayIndexOutOfBoundsException before any file is touched.
        String propertyFileName = args[0];
        Properties prop = new Properties();
        InputStream input = null;
        OutputStream output = null;

        System.out.println("Property File: " + propertyFileName);
        input = new FileInputStream(propertyFileName);

        // load a properties file
        prop.load(input);
        System.out.println("Existing Version Properties:");
        enumerateKeys(prop);

        // Integer.valueOf throws NumberFormatException if a key is missing (null) or not a whole
        // number, leaving the file unchanged.
        int majorVersion = Integer.valueOf(prop.getProperty(MAJOR_VERSION));
        int minorVersion = Integer.valueOf(prop.getProperty(MINOR_VERSION));
        int buildNumber = Integer.valueOf(prop.getProperty(BUILD_NUMBER));

        input.close();

        // get the current date and time
        Calendar cal = Calendar.getInstance();
        // The pattern yields a four-digit year, month, day, then a 24-hour time joined by colons.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        String buildDate = sdf.format(cal.getTime());

        // For example, a stored buildNumber of 41 is written back as 42.
        buildNumber = buildNumber + 1;

        // start over with an empty set of properties
        prop = new Properties();

        // set the properties value
        prop.setProperty(MAJOR_VERSION, String.valueOf(majorVersion));
        // Only these four keys are written back, so any other entry in the original file is
        // dropped.
        prop.setProperty(MINOR_VERSION, String.valueOf(minorVersion));
        prop.setProperty(BUILD_NUMBER, String.valueOf(buildNumber));
        prop.setProperty(BUILD_DATE, String.valueOf(buildDate));

        // overwrite the original properties file
        output = new FileOutputStream(propertyFileName);

        // store writes the comment text as '#' lines, splitting it at each newline, followed by a
        // timestamp line.
        prop.store(output, "DSMTop version properties\nbuildDate will update automatically when nightly build is run\n");
        System.out.println("\nUpdated Version Properties:");
        enumerateKeys(prop);
        output.close();
    }

    private static void enumerateKeys(Properties prop) {
        // stringPropertyNames returns a Set, so the printed order is not guaranteed to match the
        // file.
        for (String key : prop.stringPropertyNames()) {
            String value = prop.getProperty(key);
            System.out.println(key + " => " + value);
        }
    }

}
