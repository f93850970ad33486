package com.ibm.datatools.dsweb.otstext.gui;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.datatools.rtmon.engine.RtmonEngine;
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

    /** Every query of the views, the expensive ones too, is accepted by the engine for each member. */
    @Test
    void engineAcceptsAllViewQueries() throws Exception {
        RtmonEngine engine = new RtmonEngine();
        TxtRtmonQueries.initRtmonQueries(engine, -2);
        TxtRtmonQueries.addExpensiveViewsQueries(engine, -2);
        TxtRtmonQueries.removeExpensiveViewsQueries(engine);
        TxtRtmonQueries.removeAllQueries(engine);
        TxtRtmonQueries.initRtmonQueries(engine, 1);
    }
}
