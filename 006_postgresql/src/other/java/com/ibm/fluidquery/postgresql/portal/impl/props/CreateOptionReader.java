/*
 * Reads the create option from a property set by trying the keys createmap, cloudcreatemap,
 * createdb and cloudcreatedb in that order. The next key is read only while StringHelper.isEmpty
 * accepts the value found so far, so the last key's value is returned as is.
 */
package com.ibm.fluidquery.postgresql.portal.impl.props;

import java.util.Properties;

@SuppressWarnings("nls")
public class CreateOptionReader {

    private CreateOptionReader() { }

    public static String findCreateOption(Properties props)
    {
        String createOption = props.getProperty("createmap");
        if (com.ibm.fluidquery.postgresql.portal.impl.util.StringHelper.isEmpty(createOption))
            createOption = props.getProperty("cloudcreatemap");
        if (com.ibm.fluidquery.postgresql.portal.impl.util.StringHelper.isEmpty(createOption))
            createOption = props.getProperty("createdb");
        if (com.ibm.fluidquery.postgresql.portal.impl.util.StringHelper.isEmpty(createOption))
            createOption = props.getProperty("cloudcreatedb");
        return createOption;
    }

}
