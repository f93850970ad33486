package com.ibm.kc.utils;

import com.ibm.kc.config.FileChangeHandler;
import com.ibm.kc.config.KCConfig;
import com.ibm.kc.config.KCProperties;
import com.ibm.kc.config.KCPropertiesChangeListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mime type util to retrieve file type base on file's extension
 *
 */
public final class MimeTypeHelper implements FileChangeHandler, KCPropertiesChangeListener{

    private static final Logger logger = LoggerFactory.getLogger(MimeTypeHelper.class);
	
	private static MimeTypeHelper INSTANCE;

    private static volatile Properties properties = new Properties();

    /* default type in case we don't have a matching type */
    private static final String DEFAULT_TYPE = "*/*";

    static{
        // Must stay below the initialiser of properties. Static code runs in textual order, so
        // moving this block higher would make loading hit a null field.
        INSTANCE = new MimeTypeHelper();
        KCConfig.addKCPropertiesChangeListener(INSTANCE);
        INSTANCE.loadProperties();
    }
    
    private MimeTypeHelper(){
        
    }
    
    public static MimeTypeHelper getInstance(){
        return INSTANCE;
    }
    
    @Override
    public void fileAdded(File file) {
        logger.info("MimeTypes file added: '{}'", file.getAbsolutePath());
        loadProperties(file);
    }

    @Override
    public void fileDeleted(File file) {
        logger.info("MimeTypes file removed: '{}'", file.getAbsolutePath());
        // Deleting the configured file reverts to the built-in classpath list.
        loadPropertiesFromClasspath();
    }

    @Override
    public void fileModified(File file) {
        logger.info("MimeTypes file modified: '{}'", file.getAbsolutePath());
        loadProperties(file);
    }

    @Override
    public File getObservingFile() {
        File file = KCConfig.getAsFile(KCProperties.MIME_TYPES_PATH);
        // A directory or an unset path counts as not configured, which sends loadProperties() to
        // the classpath copy.
        if(file == null || !file.isFile()){
            // not configured or not a regular file
            file = null;
        }
        return file;
    }

    @Override
    public String[] getKCProperties() {
        return new String[] { KCProperties.MIME_TYPES_PATH.NAME };
    }

    @Override
    public void propertyChanged(String property) {
        if(KCProperties.MIME_TYPES_PATH.NAME.equals(property)){
            logger.info("KCProperties property: '{}' changed",KCProperties.MIME_TYPES_PATH.NAME );
            loadProperties();
        }
    }

    /**
     * load Properties
     * * if the config file is defined, and exists, then use it
     * * else use the default
     */
    private void loadProperties(){
        File observingFile = getObservingFile();
        if(observingFile != null && observingFile.exists()){
            // Removing first leaves a single registration when the path property changes again.
            // This branch reads nothing itself; in this class the file is read only through
            // fileAdded and fileModified.
            KCConfig.removeFileChangeHandler(INSTANCE);
            KCConfig.addFileChangeHandler(INSTANCE);
        }else{
            loadPropertiesFromClasspath();
        }
    }

    /**
     * load properties from classpath (by internal code)
     */
    protected void loadPropertiesFromClasspath(){
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        // The property's default value doubles as a classpath resource name. A missing resource
        // leaves the current types untouched.
        InputStream in = classLoader.getResourceAsStream(KCProperties.MIME_TYPES_PATH.DEFAULT);
        String path = KCProperties.MIME_TYPES_PATH.DEFAULT;
        if(in != null && path != null){
            loadProperties(in, path);
        }
    }

    /**
     * Load properties from file, if file is not exist, then load from classpath
     * @param file
     */
    protected void loadProperties(File file){
        if(file != null && file.exists()){
            try {
                // The stream is closed by loadProperties(InputStream, String). A file that cannot
                // be opened falls back to the classpath list, and a null or missing file changes
                // nothing.
                InputStream in = new FileInputStream(file);
                loadProperties(in, file.getAbsolutePath());
            } catch (FileNotFoundException e) {
                logger.error("MimeTypes file not found: {}", file.getAbsolutePath());
                loadPropertiesFromClasspath();
            }
        }
    }

    protected void loadProperties(InputStream in, String path){
        if(in == null){
            logger.error("Input stream cannot be null");
            return;
        }
        try {
            Properties loaded = new Properties();
            loaded.load(in);
            properties = loaded;
            logger.info("MimeTypes is loaded from '{}'", path);
        } catch (IOException e) {
            logger.error("MimeTypes failed to load from " + path, e);
        } finally{
            // Closes the stream on every path, including failure.
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Retrieves a mime type from a file name
     *
     * @param filename the file name to get the mime type for
     *
     * @return a string representing the mime type for the filepath
     */
    public static String get(String filename){
        if( properties == null ||  properties.isEmpty()){
            return DEFAULT_TYPE;
        }
        if(filename == null) return DEFAULT_TYPE;
        /* get file type */
        int posQueryPart = filename.indexOf( "?" );
        if(posQueryPart != -1){
            filename = filename.substring( 0, posQueryPart );
        }
        int pos = filename.lastIndexOf('.');
        return (pos < 0)
             ? guess(filename)
             : guess(filename.substring(pos+1));
    }

    /**
     * look up the mime type of a file extension
     * protected for unit test
     *
     * @param extName
     *
     * @return
     */
    protected static String guess(final String extName){
        // Only the looked-up name is lower-cased, so keys in the types file must be lower-case to
        // match.
        return properties.getProperty( extName.toLowerCase(), DEFAULT_TYPE );
    }

    /**
     * check whether the type of a file is defined in mime.types file
     *
     * @param filename
     * @return
     */
    public static boolean isDefinedFileType(final String filename){
        boolean isDefined = true;
        // Unlike get(), no query is stripped. The name is lower-cased as guess() does, so "x.PDF"
        // counts as defined when "pdf" is listed. A null filename throws NullPointerException.
        int pos = filename.lastIndexOf('.');
        isDefined = (pos < 0)
                  ? properties.containsKey(filename.toLowerCase())
                  : properties.containsKey(filename.substring(pos+1).toLowerCase());
        if(!isDefined){
            logger.warn("File: '{}' type is not supported by KC (please check mime.types)", filename);
        }
        return isDefined;
    }

    /**
     * Clear all properties loaded
     */
    protected void clear(){
        properties.clear();
    }

    /**
     * protected access for unit test
     * @return
     */
    protected Properties getProperties(){
        return properties;
    }
}
