/*
 * Returns the UTF-8 text of the local file named by the "path" parameter as JSON, always with
 * status 200. A missing file, a directory or a read failure produces an "error" entry instead of a
 * "file" entry.
 */
package com.ibm.fluidquery.postgresql.portal.impl.config;

import com.ibm.fluidquery.portal.api.Caller;
import com.ibm.fluidquery.portal.api.MIME;
import org.json.JSONObject;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseDriver;
import com.ibm.fluidquery.postgresql.portal.impl.util.ResponseBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Reads a local file's content.
 */
public class FileReadHandler {

    private final BaseDriver driver;
    private final Caller caller;

    FileReadHandler(BaseDriver driver, Caller caller) {
        this.driver = driver;
        this.caller = caller;
    }

    /**
     * Reads a local file's content.
     *
     * @param params request parameters (path)
     * @return response builder with file content
     * @throws IOException if file cannot be read
     */
    public ResponseBuilder readFile(Map<String, String> params) throws IOException {
        String path = params.get("path");
        JSONObject response = new JSONObject();

        try {
            File f = new File(path);
            // A directory fails isFile and gets the same "does not exist" message as a missing
            // path, with the absolute path included.
            if (!f.exists() || !f.isFile())
                response.put("error", "File \"" + f.getAbsolutePath() + "\" does not exist");
            else
                try (FileInputStream out = new FileInputStream(f)) {
                    // Reads the whole file into memory and decodes it as UTF-8, whatever encoding
                    // the file actually uses.
                    response.put("file", new String(ResponseBuilder.readAll(out),
                            StandardCharsets.UTF_8));
                }
        } catch (Exception e) {
            // Any exception, including one from a null "path", is reported in the body instead of
            // being thrown, so the method returns normally.
            response.put("error", e.getMessage());
        }
        return new ResponseBuilder().status(200).contentType(MIME.JSON)
                .jsonBody(response);
    }
}
