/*
 * Registers the Salesforce JDBC driver with the PhoenixDriver framework as soon as the class is
 * initialized, and also serves as a command-line entry point. The framework can ask it for the
 * names of the jar files and resource files it ships with, which it returns as fixed lists.
 */
package com.ibm.fluidquery.jdbc.sforce;

import com.ibm.fluidquery.jdbc.sforce.adapter.SforceAdapter;
import com.ibm.fluidquery.jdbc.sforce.adapter.SforceDriverInfo;
import com.ibm.fluidquery.jdbc.sforce.adapter.SforcePropertyDefinitions;
import com.ibm.fluidquery.sforcephoenix.api.PhoenixDriver;

/**
 * Driver for connecting to Salesforce.
 */
public class SForceDriver extends PhoenixDriver {
	static {
		// Runs once when the class is initialized, so loading the class is enough to register it
		// under the name "SForce" with its adapter, property definitions and driver info. The last
		// two arguments are passed as null.
		registerDriver("SForce", new SForceDriver(), new SforceAdapter(), SforcePropertyDefinitions.INSTANCE, SforceDriverInfo.INSTANCE, null, null);
	}

	public static void main(String[] args) {
		// The static block has already run by the time main is called, so the driver is registered
		// before the command line is handled.
		new SForceDriver().runCommandLine(args);
	}

    @Override
    public String[] getBundledJars() {
        // The array is built anew on every call, so a caller that changes it does not affect later
        // calls.
        String[] jars = { "FastInfoset-1.2.13.jar", "aalto-xml-1.2.2.jar", "asm-5.0.4.jar", "commons-codec-1.15.jar", "commons-io-2.8.0.jar", "commons-lang3-3.12.0.jar", 
                "commons-logging-1.2.jar", "cxf-core-3.3.4.jar", "cxf-rt-bindings-soap-3.3.4.jar", "cxf-rt-bindings-xml-3.3.4.jar", "cxf-rt-databinding-jaxb-3.3.4.jar", 
                "cxf-rt-frontend-jaxrs-3.3.4.jar", "cxf-rt-frontend-jaxws-3.3.4.jar", "cxf-rt-frontend-simple-3.3.4.jar", "cxf-rt-transports-http-3.3.4.jar", 
                "cxf-rt-wsdl-3.3.4.jar", "geronimo-activation_1.1_spec-1.1.jar", "geronimo-annotation_1.0_spec-1.1.1.jar", "geronimo-jaxws_2.2_spec-1.1.jar", 
                "geronimo-ws-metadata_2.0_spec-1.1.3.jar", "httpclient-4.5.13.jar", "httpclient-win-4.5.13.jar", "httpcore-4.4.14.jar", "httpmime-4.5.13.jar", 
                "jackson-annotations-2.12.2.jar", "jackson-core-2.12.2.jar", "jackson-databind-2.12.2.jar", "jackson-dataformat-xml-2.12.2.jar", "javax.servlet-api-3.0.1.jar", 
                "jaxb-api-2.2.11.jar", "jaxb-core-2.2.11.jar", "jaxb-impl-2.3.1.jar", "neethi-3.1.1.jar", "protobuf-java-3.3.0.jar", "saaj-api-1.3.4.jar", "snakeyaml-1.28.jar", 
                "stax2-api-4.2.1.jar", "tagsoup-1.2.1.jar", "woodstox-core-asl-4.4.1.jar", "wsdl4j-1.6.3.jar", "xml-resolver-1.2.jar", "xmlschema-core-2.2.4.jar" };

        return jars;
    }

    @Override    
    public String[] getResourceFiles() {
    	String[] files = { "2-create-table.svg", "consolidated.svg", "datastore_spritesheet.png", "exclamation-triangle.svg", "favicon.ico",
                "icon_check-blue.png", "icon_check-empty.png", "icon_check-light-gray.png", "icon_dimensions.svg", "icon_help-white.svg",
                "icon_metrics.svg", "portal-web.html.gz", "progress_logo.svg", "question-circle.svg" };
    	
    	return files;
    }
}
