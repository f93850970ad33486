package com.ibm.fluidquery.portal.api;

import java.io.IOException;
import java.util.Map;

/**
 * The OAuth steps a driver serves through the portal.
 */
public interface OAuthHandlerAPI {
	ResponseAPI doOAuth2Authorize(Map<String, String> params) throws IOException;

	ResponseAPI doOAuth2Token(String path) throws IOException;

	ResponseAPI doOAuthRedirect(String path) throws IOException;
}
