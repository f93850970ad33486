/*
 * Command-line tool that asks a locally running server to shut down and reports the result in the
 * chosen locale. main runs initialize first, which loads and validates the configuration named by
 * the first argument and starts logging. It then runs stopIndexingServer, which reads the ports
 * from that configuration, creates a shutdown marker file and loads an API password. It sends the
 * shutdown request over the plain port, or the secure port when the plain one is 0. Finally it
 * waits on the configuration lock file before printing completion. Exit codes are 0 for success or
 * not running, 1 for failure, and -1 for usage or configuration errors.
 */
package com.ibm.es.nuvo;

import com.ibm.ecmts.client.api.GeneralClientException;
import com.ibm.ecmts.client.api.SecureTextSearchServer;
import com.ibm.ecmts.client.api.TextSearchServer;
import com.ibm.ecmts.common.config.api.CFG;
import com.ibm.ecmts.common.config.validation.ValidationException;
import com.ibm.es.nuvo.authentication.AuthenticationData;
import com.ibm.es.nuvo.common.ExtendedException;
import com.ibm.es.nuvo.common.Message;
import com.ibm.es.nuvo.configuration.ConfigurationManager;
import com.ibm.es.nuvo.logging.LogManagerLoader;
import com.ibm.es.nuvo.util.Encryption;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.Locale;

public class Shutdown
{
    private static final String copyright = 
        com.ibm.es.nuvo.Copyright.CopyrightText;
    
    private static final int RETURN_CODE_SUCCESS = 0;
    /**
     * A server that is not running counts as success, so stopping an already stopped server exits
     * with 0.
     */
    private static final int RETURN_CODE_NOT_RUNNING = RETURN_CODE_SUCCESS;
    private static final int RETURN_CODE_FAILURE = 1;
    private static final String SHUTDOWN_FILE_NAME = "shutdown.txt";
    /**
     * Set from args[0] in initialize and reused later to build the lock file path.
     */
    private String globalConfigPath = null;
   
    private Locale locale = null;
    /**
     * Both ports stay -1 until stopIndexingServer reads them from configuration; a value of 0
     * means that port is not configured.
     */
    private int port = -1;
    private int securePort = -1;

    public static void main(String[] args)
    {
        Shutdown shutdown = new Shutdown();
        // A negative result ends the process here, before any request is sent.
        int ret = shutdown.initialize(args);
        if (ret < 0) {
            System.exit(ret);
        }
        System.exit(shutdown.stopCustomServer(args));
    }

    private int initialize(String[] args)
    {
        if (args.length == 0)
        {
            printUsage();
            return -1;
        }
        
        if (args.length > 0)
        {
            globalConfigPath = args[0];
        }

        // The length check guarantees args[2] exists, so "cfg.xml -locale fr" yields Locale("fr");
        // any other second argument leaves the JVM default locale.
        if (args.length > 2 && args[1].startsWith(StartupArgument.LocaleArg))
        {
            locale = new Locale(args[2]);
        }
        if (locale == null)
        {
            locale = Locale.getDefault();
        }

        try
        {
            // CFG is initialized in CLI mode from the given file before the configuration manager
            // is initialized and validated and logging is loaded from the same path.
            CFG.init(new File(globalConfigPath), CFG.RuntimeMode.CLI);
            ConfigurationManager.init();
            ConfigurationManager.validate(false);
            LogManagerLoader.getInstance().load(globalConfigPath, true);
            return RETURN_CODE_SUCCESS;
        }
        catch (Exception e)
        {
            // Any setup failure is printed as a full stack trace and returns -1.
            printMessage(formatStackTrace(e));
            return -1;
        }
        
    }

    private static void printUsage()
    {
        System.out.println("usage: Shutdown [global config]");
        System.out.println("                [-locale locale]");
        System.out.println("  Options : ");
        System.out.println("     [global config]    : Fully qualified path to configuration.xml file ");
        System.out.println("     [-locale locale]   : The locale of the messages.");
    }
    
    
    private int stopCustomServer(String[] args)
    {
        return stopIndexingServer(args);

    }
    
    private int stopIndexingServer(String[] args) {
        int retcode = RETURN_CODE_SUCCESS;
        BufferedReader streamInput = null;

        int respCode;
        String host = "localhost";
        String configPath = null;    

        // A failure reading either port returns 1 before the marker file or request are touched.
        if (globalConfigPath != null)
        {
            try
            {            
                port =  getCustomAdminPort();
                securePort = CFG.System().getSecurePort();
            }
            catch (Exception e)
            {
                printMessage(formatStackTrace(e));
                retcode = RETURN_CODE_FAILURE;
            }          
        }
        
        if (retcode != RETURN_CODE_SUCCESS)
        {
            return retcode;
        }       
        
        try
        {
            configPath = CFG.System().getConfigPath();
            // The marker file goes in the configured config directory and is removed when this JVM
            // exits; failures to create it are ignored and do not stop the shutdown.
            File f = new File(configPath, SHUTDOWN_FILE_NAME);
            f.createNewFile();
            f.deleteOnExit();
        }
        catch (IOException e)
        {
           
        } catch (ValidationException e)
        {      
        }

        // respCode only leaves HTTP_OK if the request path changes it, so reaching the check below
        // normally prints the success message.
        respCode = HttpURLConnection.HTTP_OK;
        try
        {
            Message message = null;
            // A failure loading the token propagates to the outer catch and yields return code 1.
            String token =  getAuthToken(configPath);
            try
            {
                TextSearchServer sys = null;
                // The plain port takes precedence; the secure port is used only when the plain
                // port is 0, and if both are 0 the tool reports a missing port and returns 1.
                if (port != 0)
                {
                    // A non-zero plain port means the server is reached over HTTP
                    message = new Message("G0088I.SHUTDOWN_REQUEST_SENDING", host + ":" + port);
                    printMessage(message.getFormattedTextWithDisplayKey(locale));
                    sys = new TextSearchServer(host, port, locale.toString(), token);
                }
                else 
                {
                    if (securePort == 0)
                    {
                        retcode = RETURN_CODE_FAILURE;
                        Message message2 = new Message("G0333E.MISSING_PORT_SHUTDOWN");
                        printMessage(message2.getFormattedTextWithDisplayKey(locale));
                        return retcode;
                        
                    }
                    message = new Message("G0088I.SHUTDOWN_REQUEST_SENDING", host + ":" + securePort);
                    printMessage(message.getFormattedTextWithDisplayKey(locale));
                    // This branch uses the locale given with -locale, or the JVM default when none is given.
                    sys = new SecureTextSearchServer(host, securePort, locale.toString(), token, false, false);
                    
                }                    
                // The tool's own command-line arguments are passed along with the shutdown
                // request.
                sys.shutdown(args);
                respCode = HttpURLConnection.HTTP_OK;
            }
            catch(GeneralClientException ex)
            {
                // A connection error is treated as the server not running: the method returns 0
                // and skips the lock wait and the completion message.
                if(TextSearchServer.CONNECT_ERROR.equals(ex.getMainErrorCode()))
                {
                    retcode = RETURN_CODE_NOT_RUNNING;
                    Message message2 = new Message("G0127E.SYSTEM_NOT_RUNNING");
                    printMessage(message2.getFormattedTextWithDisplayKey(locale)); 
                    return retcode;
                }
                else
                {
                    // Any other client error is wrapped with the failed-request message, printed,
                    // and returns 1.
                    retcode = RETURN_CODE_FAILURE;                    
                    Message mesg = new Message("G0090E.SHUTDOWN_REQUEST_SENT_FAILED");
                    ExtendedException ee = new ExtendedException (mesg, ex);
                    printMessage(ee.getFormattedText(locale, false));
                    return retcode;
                }
            }
            
            if(respCode == HttpURLConnection.HTTP_OK)
            {                
                String respCodeText = "" + respCode;
                message = new Message("G0089I.SHUTDOWN_REQUEST_SENT_SUCCESSFUL", respCodeText);
                printMessage(message.getFormattedTextWithDisplayKey(locale));    
            }    
            else
            {
                retcode = RETURN_CODE_FAILURE;
            }                
            

            File globalConfigLockFile = new File(globalConfigPath + Startup.globalConfigFileLockExtension);
            FileChannel globalConfigFileChannel = new RandomAccessFile(globalConfigLockFile, "rw").getChannel();
            FileLock lock = null;
            try
            {
                // lock() blocks until an exclusive lock on the file can be taken, so the tool
                // waits here while another process holds it. OverlappingFileLockException, thrown
                // when this JVM already holds an overlapping lock, is ignored.
                lock = globalConfigFileChannel.lock();
            }
            catch (OverlappingFileLockException e)
            {
            }  
            // The lock is released right away and the channel is closed; the lock file is only
            // scheduled for deletion at exit.
            if (lock != null) lock.release();
            globalConfigFileChannel.close();
            globalConfigLockFile.deleteOnExit();
                        
            message = new Message("G0025I.SHUTDOWN_COMPLETE");
            printMessage(message.getFormattedTextWithDisplayKey(locale));
            
            retcode = RETURN_CODE_SUCCESS;
        }
        catch (Exception e)
        {
            // Any other exception, including file errors on the lock file, is reported with the
            // failed-request message and returns 1.
            Message message = new Message("G0090E.SHUTDOWN_REQUEST_SENT_FAILED");
            ExtendedException ee = new ExtendedException (message, e);
            printMessage(ee.getFormattedText(locale, false));
            retcode = RETURN_CODE_FAILURE;
        }
        finally
        {
            if (streamInput != null)
            {
                try
                {
                    streamInput.close();
                }
                catch (Exception e)
                {
                    //do nothing
                }
            }
        }   
        return retcode;     
    }
           

    private int getCustomAdminPort() throws ExtendedException
    {
        // Returns the plain port from the system configuration; 0 makes stopIndexingServer fall
        // back to the secure port.
        return CFG.System().getPort();         
    }    
    
    private String getAuthToken (String configPath) throws ExtendedException
    {
        try
        {         
            // Both files are resolved inside configPath. If configPath is still null, the paths
            // begin with "null", the load fails, and the error surfaces as an ExtendedException.
            String pathName   = configPath + File.separator + "authentication.xml"; 
            String keyFile = configPath + File.separator + "key.txt";
            // The default encryption key is loaded from key.txt before the authentication data is
            // read.
            Encryption.loadDefaultKey(keyFile);
            AuthenticationData authData = new AuthenticationData();
            // The input stream is closed even if loadFrom throws.
            try (FileInputStream authInput = new FileInputStream(new File(pathName)))
            {
                authData.loadFrom(authInput);
            }

            // The API password from authentication.xml becomes the token sent with the shutdown
            // request.
            return authData.getApiPassword() ;
        }
        catch (Exception ex)
        {
            throw new ExtendedException(ex);
        }
    }
       
    private void printMessage(String message)
    {
        // All output, including errors, goes to standard output.
        System.out.println(message);
    }


    private String formatStackTrace(Exception e)
    {
        // Captures the full stack trace as text by printing it into an in-memory writer.
        Writer stackTrace = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stackTrace);
        e.printStackTrace(printWriter);
        return stackTrace.toString();
    }
    
   
            
}
