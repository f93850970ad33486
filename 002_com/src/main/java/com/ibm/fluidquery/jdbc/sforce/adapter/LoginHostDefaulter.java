package com.ibm.fluidquery.jdbc.sforce.adapter;

import com.ibm.fluidquery.sforcephoenix.api.DriverInfo;
import com.ibm.fluidquery.sforcephoenix.api.props.OptionSpec;
import com.ibm.fluidquery.sforcephoenix.api.props.ParsedSettings;
import com.ibm.fluidquery.sforcephoenix.api.props.SettingsHook;

/**
 * Defaults the "LoginHost" option to the "servername" setting, or to
 * login.salesforce.com when neither is supplied.
 *
 */
class LoginHostDefaulter implements SettingsHook {

    /**
     * The single instance of this validator.
     */
    static final LoginHostDefaulter INSTANCE = new LoginHostDefaulter();

    /**
     * Set the option to the "LoginHost" value, falling back to the
     * "servername" property and then to login.salesforce.com.
     *
     * @param driverInfo The JAR info about the driver.
     * @param spec The specification of the apply hook context.
     * @param localProps Any local default setting established so far by
     * higher priority hook methods assignment to propertyInfo, and any
     * values that were defaulted in the step immediately prior to the
     * current step.
     */
    @Override
    public void applyDefaults(DriverInfo driverInfo,
            OptionSpec spec, ParsedSettings localProps) {
        // A null or empty LoginHost falls back to servername, then to login.salesforce.com when
        // servername is also null or empty.
        String loginHost = localProps.getString("LoginHost");
        if (loginHost==null || loginHost.length()==0) {
            loginHost = localProps.getString("servername");
            if (loginHost==null || loginHost.length()==0) {
                loginHost = "login.salesforce.com";
            }
        }
        // The result is always stored under this option's own name, even when LoginHost already
        // had a value.
        localProps.put(
                spec.getName(), loginHost);
    }

    /**
     * Empty validate implementation.
     *
     * @param driverInfo The JAR info about the driver.
     * @param spec The specification of the apply hook context.
     * @param effectiveProps The final property set for the driver
     * at connect time.
     */
    @Override
    public void validate(DriverInfo driverInfo,
            OptionSpec spec, ParsedSettings effectiveProps) {
    }
}
