package com.ibm.fluidquery.jdbc.sforce.adapter;

import com.ibm.fluidquery.sforcephoenix.api.DriverInfo;
import com.ibm.fluidquery.sforcephoenix.api.props.OptionLabels;
import com.ibm.fluidquery.sforcephoenix.api.props.OptionSpec;
import com.ibm.fluidquery.sforcephoenix.api.props.ParsedSettings;
import com.ibm.fluidquery.sforcephoenix.api.props.SettingsHook;

/**
 * Ensures that the DeletedRowsBehavior setting is compatible with the
 * AuditColumns setting.
 *
 */
class DeletedRowsValidator implements SettingsHook {

    /**
     * The single instance of this class.
     */
    static final DeletedRowsValidator INSTANCE = new DeletedRowsValidator();

    /**
     * Nothing is applied as a default by this hook.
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
        // nothing is required in the applyDefaults method.
    }

    /**
     * Reject an invalid combination of DeletedRowsBehavior and AuditColumns.
     *
     * @param driverInfo The JAR info about the driver.
     * @param spec The specification of the apply hook context.
     * @param effectiveProps The final property set for the driver
     * at connect time.
     */
    @Override
    public void validate(DriverInfo driverInfo,
            OptionSpec spec, ParsedSettings effectiveProps) {

        // validate that DeletedRowsBehavior maps cascades into the
        // AuditColumns setting.
        int mode = effectiveProps.getInt("DeletedRowsBehavior");
        String cols = effectiveProps.getString("AuditColumns");
        // The check fails only when mode is not 1 and AuditColumns is neither "All" nor
        // "AuditOnly". Any other AuditColumns value is accepted when mode is 1.
        if (mode != 1 && !cols.equals("All") && !cols.equals("AuditOnly")) {
            // The error factory is built with a null argument, since no session exists while
            // settings are being validated.
            SForceErrorFactory ef = new SForceErrorFactory(null);
            throw ef.incompatibleConfig(
                    "DeletedRowsBehavior", OptionLabels.OPTION_NAMES[mode],
                    "AuditColumns",cols);
        }
    }
}
