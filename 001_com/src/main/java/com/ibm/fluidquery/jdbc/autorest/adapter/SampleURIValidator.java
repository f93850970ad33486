package com.ibm.fluidquery.jdbc.autorest.adapter;

import com.ibm.fluidquery.autorestpxrest.adapter.RestUri;
import com.ibm.fluidquery.phoenix6_00_1342.api.ExceptionFactory;
import com.ibm.fluidquery.phoenix6_00_1342.api.SessionContext;
import com.ibm.fluidquery.phoenix6_00_1342.api.props.PropertyInfo;
import com.ibm.fluidquery.phoenix6_00_1342.api.props.PropertySet;
import com.ibm.fluidquery.phoenix6_00_1342.api.props.PropertyValidator;

import java.net.URISyntaxException;

/**
 * Validates that the "Sample" property can be parsed as a REST URI.
 */
public class SampleURIValidator implements PropertyValidator {

    /**
     * Shared instance; the public constructor still allows others, which behave the same since the
     * class holds no state.
     */
    public static final SampleURIValidator INSTANCE = new SampleURIValidator();

    public SampleURIValidator() {
    }

    @Override
	public void normalize(final SessionContext context, final PropertyInfo info, final PropertySet props) {
        // no-op
    }

    /**
     * Reads "Sample" by fixed name rather than through info, so it only fits that property. The
     * RestUri is built only to test parsing and is then discarded.
     */
    @Override
	public void validate(final SessionContext context, final PropertyInfo info, final PropertySet props) {

        final String sampleURIString = props.getString("Sample");

        try {
            new RestUri(null, sampleURIString);
        }
        catch (final URISyntaxException ex) {
            // A parse failure becomes error 9503 naming "Sample"; the URISyntaxException detail is
            // not kept.
            throw ExceptionFactory.create(9503, new Object[]{"Sample"});
        }
    }
}
