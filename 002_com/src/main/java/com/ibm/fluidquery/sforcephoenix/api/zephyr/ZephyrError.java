/*
 * Builds the driver's ConversionException values for callers to throw. Most methods choose a
 * numeric error code and derive the SQL state from it with sqlState; loginFailed chooses the state
 * from the HTTP status instead. Each one writes a CONFIG log entry when that level is enabled and
 * returns the exception. The I/O, generic and exception wrappers delegate to the inherited wrap
 * methods.
 */
package com.ibm.fluidquery.sforcephoenix.api.zephyr;

import com.ibm.fluidquery.sforcephoenix.api.ConversionException;
import com.ibm.fluidquery.sforcephoenix.api.ErrorBuilder;
import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;
import com.ibm.fluidquery.sforcephoenix.api.core.RecordLogger;

import java.io.IOException;
import java.util.logging.Level;

public class ZephyrError extends ErrorFactory {

    private static String footprint = "$Revision$";

    public ZephyrError(String driver, RecordLogger logger) {
        super(driver, logger);
    }

    public ConversionException wrapIoError(IOException x, String requestBody,
                                           String sessionId, boolean oauthInUse) {
        return super.wrap(x, requestBody, sessionId, oauthInUse);
    }

    /**
     * Fills the {actual} and {limit} placeholders in the template, so "{actual} rows exceed
     * {limit}" with 120 and 100 gives "120 rows exceed 100". A null actual or limit throws
     * NullPointerException from toString. The code is always 9911.
     */
    public ConversionException limitExceeded(
            String what,
            Object actual,
            Object limit) {
        final int errorCode = 9911;

        String text = what.replace("{actual}", actual.toString())
                .replace("{limit}", limit.toString());

        if (logger.isLoggable(Level.CONFIG)) {
            logger.message(text).log(Level.CONFIG, "ZephyrError.zephyrLimitExceeded");
        }
        return ErrorBuilder.create(text,
                sqlState(errorCode), errorCode);
    }

    /**
     * The state follows the HTTP status: 400, 401, 403, 406 and 407 give 28000, 408 and 504 give
     * HYT01, and any other status, such as 500, gives HY000. The error code is 9919 for every
     * status, and info becomes the message.
     */
    public ConversionException loginFailed(
            int code,
            String info
    ) {
        String sqlState;
        switch (code) {
            case 400: //bad request
            case 401: //invalid authorization
            case 403: //request not allowed
            case 407: //proxy authentication required
            case 406: //not acceptable
                sqlState = "28000";
                break;

            case 408: //timeout
            case 504: //gateway timeout
                sqlState = "HYT01";
                break;
            default:
                sqlState = "HY000";
        }

        if (logger.isLoggable(Level.CONFIG)) {
            // The status code is logged as the key, with the info text as its value.
            logger.begin()
                    .with(Integer.toString(code), info)
                    .log(Level.CONFIG, "ZephyrError.loginFailed");
        }
        return ErrorBuilder.create(info,
                sqlState, 9919);
    }

    public ConversionException noSuchTable(String tableName) {
        final int errorCode = 9910;

        if (logger.isLoggable(Level.CONFIG)) {
            logger.message(tableName).log(Level.CONFIG, "ZephyrError.zephyrNoSuchTableError");
        }

        return ErrorBuilder.create("There is no table named \"" + tableName + '"',
                sqlState(errorCode), errorCode);
    }

    public ConversionException optionError(boolean connectionOption,
                                           String option,
                                           String error) {
        final int errorCode = 9912;

        // The prefix shows which option set failed, so (true, "timeout", "not a number") gives
        // "Error in configuration option timeout: not a number".
        String text = (connectionOption ? "Error in configuration option " : "Error in session option ")
                + option + ": " + error;

        if (logger.isLoggable(Level.CONFIG)) {
            logger.message(text).log(Level.CONFIG, "ZephyrError.zephyrOptionError");
        }

        return ErrorBuilder.create(text,
                sqlState(errorCode), errorCode);
    }

    public ConversionException quotaError(String info,
                                          boolean rateLimit) {
        // Rate-limit failures get 9914, and other quota failures get 9913.
        final int errorCode = rateLimit ? 9914 : 9913;

        if (logger.isLoggable(Level.CONFIG)) {
            logger.message(info).log(Level.CONFIG, "ZephyrError.zephyrQuotaError");
        }

        return ErrorBuilder.create(info,
                sqlState(errorCode), errorCode);
    }

    public ConversionException readOnlyError(String tableName) {
        final int errorCode = 9909;

        if (logger.isLoggable(Level.CONFIG)) {
            logger.message(tableName).log(Level.CONFIG, "ZephyrError.zephyrReadOnlyError");
        }
        // The table name alone is the message text, as in reloginError below.
        return ErrorBuilder.create(tableName,
                sqlState(errorCode), errorCode);
    }

    public ConversionException reloginError(String tableName) {
        final int errorCode = 9915;

        if (logger.isLoggable(Level.CONFIG)) {
            logger.message(tableName).log(Level.CONFIG, "ZephyrError.zephyrReloginError");
        }
        return ErrorBuilder.create(tableName,
                sqlState(errorCode), errorCode);
    }

    public ConversionException sslRequired(String target) {
        final int errorCode = 9908;

        String text = "Connecting to " + target + " requires SSL in this configuration";

        if (logger.isLoggable(Level.CONFIG)) {
            logger.message(text).log(Level.CONFIG, "ZephyrError.zephyrRequiresSSL");
        }
        return ErrorBuilder.create(text,
                sqlState(errorCode), errorCode);
    }

    public ConversionException genericError(String what) {
        // No cause is attached; only the text is wrapped.
        return super.wrap((Exception) null, what);
    }

    public ConversionException fromException(Exception x) {
        return super.wrap(x);
    }

    public ConversionException missingValue(String info, String columnName) {
        final int errorCode = 9920;
        // A given info replaces the default text. With null info and column "Name", the default
        // message names that column as needing a value.
        final String text = info == null
                ? "Column \"" + columnName + "\" requires a value to complete this operation," +
                " but no value was supplied."
                : info;
        if (logger.isLoggable(Level.CONFIG)) {
            logger.message(text).log(Level.CONFIG, "ZephyrError.zephyrMissingMandatoryValue");
        }
        return ErrorBuilder.create(text,
                sqlState(errorCode), errorCode);
    }

    public ConversionException incompatibleColumns(String columnInfo) {
        final int errorCode = 9921;

        if (logger.isLoggable(Level.CONFIG)) {
            logger.message(columnInfo).log(Level.CONFIG, "zephyrIncompatibleColumns.incompatibleColumns");
        }
        return ErrorBuilder.create(columnInfo,
                sqlState(errorCode), errorCode);
    }
}
