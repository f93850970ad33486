/*
 * Runs TxtRtmonQueries.main with System.out redirected into a UTF-8 buffer, and checks, ignoring
 * case, that the printed text holds "uow.application_handle" and a "mon_get_" name. The original
 * stream is restored in finally even when main throws.
 */
package com.ibm.datatools.dsweb.otstext.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class TxtRtmonQueriesTest {
    @Test
    void mainPrintsItsTexts() {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            TxtRtmonQueries.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        String out = buf.toString(StandardCharsets.UTF_8).toLowerCase();
        assertTrue(out.contains("uow.application_handle") && out.contains("mon_get_"), out);
    }
}
