/*
 * Checks that the Sample setting parses as a RestUri, reporting a bad option value otherwise;
 * applyDefaults does nothing, so validate does all the work.
 */
package com.ibm.fluidquery.jdbc.autorest.adapter;

import com.ibm.fluidquery.autorestpxrest.PxRestLocalMessages;
import com.ibm.fluidquery.autorestpxrest.adapter.RestUri;
import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;
import com.ibm.fluidquery.sforcephoenix.api.DriverInfo;
import com.ibm.fluidquery.sforcephoenix.api.props.OptionSpec;
import com.ibm.fluidquery.sforcephoenix.api.props.ParsedSettings;
import com.ibm.fluidquery.sforcephoenix.api.props.SettingsHook;

import java.net.URISyntaxException;

/**
 * Validates that the "Sample" property can be parsed as a REST URI.
 */
public class SampleURIValidator implements SettingsHook {

    public static final SampleURIValidator INSTANCE = new SampleURIValidator();

    public SampleURIValidator() {
    }

    @Override
	public void applyDefaults(final DriverInfo context, final OptionSpec info, final ParsedSettings props) {
        // no-op
    }

    @Override
	public void validate(final DriverInfo context, final OptionSpec info, final ParsedSettings props) {

        final String sampleURIString = props.getString(AutoRESTConfigTemplate.SAMPLE_KEY);
        // An absent Sample value passes without a check.
        if (sampleURIString == null) {
            return;
        }

        try {
            // Only a URISyntaxException from the constructor matters here, and the RestUri it
            // builds is discarded.
            new RestUri(null, sampleURIString);
        }
        catch (final URISyntaxException ex) {
            // The error names the Sample key rather than the text that failed to parse.
            throw ErrorFactory.create(PxRestLocalMessages.BAD_OPTION_VALUE, new Object[]{AutoRESTConfigTemplate.SAMPLE_KEY});
        }
    }
}
