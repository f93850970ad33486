package com.ibm.fluidquery.sforcephoenix.api.auth;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;
import com.ibm.fluidquery.sforcephoenix.api.core.StringUtils;
import com.ibm.fluidquery.sforcephoenix.api.props.ParsedSettings;

/**
 * Sign-in with OAuth 2.0: an access token given in the options (AccessToken), or one obtained
 * with the refresh token (RefreshToken, ClientID, ClientSecret) from the token endpoint of the
 * login host (https://LoginHost/services/oauth2/token). The token information is kept until the
 * session is refreshed.
 */
public class OAuthAuthenticator extends AuthMethod
{
    private final ParsedSettings settings;

    private JsonNode tokenInfo;

    public OAuthAuthenticator(ParsedSettings settings)
    {
        super("OAuth2", false, false, "AccessToken", "RefreshToken", "ClientID", "ClientSecret");
        this.settings = settings;
    }

    /**
     * The token information: access_token, and id (the identity URL) when the token endpoint
     * gave one.
     */
    public synchronized JsonNode getTokenInfo()
    {
        if (tokenInfo == null)
            tokenInfo = requestToken();
        return tokenInfo;
    }

    /** Forgets the token, so the next sign-in of the connection obtains a new one. */
    public synchronized void refreshSession(Connection2 connection)
    {
        tokenInfo = null;
    }

    private String option(String name)
    {
        return settings.getOptions().findByName(name) == null ? null : settings.getString(name);
    }

    private JsonNode requestToken()
    {
        String refreshToken = option("RefreshToken");
        String accessToken = option("AccessToken");
        if (refreshToken == null || refreshToken.isEmpty())
            return StringUtils.OBJECT_MAPPER.createObjectNode().put("access_token", accessToken);
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        form.add(new BasicNameValuePair("grant_type", "refresh_token"));
        form.add(new BasicNameValuePair("refresh_token", refreshToken));
        form.add(new BasicNameValuePair("client_id", option("ClientID")));
        form.add(new BasicNameValuePair("client_secret", option("ClientSecret")));
        HttpPost post = new HttpPost("https://" + option("LoginHost") + "/services/oauth2/token");
        try (CloseableHttpClient client = HttpClients.custom().useSystemProperties().build())
        {
            post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
            try (CloseableHttpResponse response = client.execute(post))
            {
                String body = EntityUtils.toString(response.getEntity(), "UTF-8");
                if (response.getStatusLine().getStatusCode() != 200)
                    throw ErrorFactory.create(9936, "OAuth token request failed: " + body);
                return StringUtils.OBJECT_MAPPER.readTree(body);
            }
        }
        catch (IOException e)
        {
            throw ErrorFactory.fromIOException(e);
        }
    }
}
