/*
 * Drives CSVFileHelper without a terminal. A file name set in its text box and confirmed with
 * Enter becomes the export or the trace file, depending on the trace type set just before. Two
 * refresh cycles then reset the helper, fill its tile and grid lists, and write them with
 * hydrateExportAndTraceFiles.
 */
package com.ibm.datatools.dsweb.otstext.gui;

import static org.junit.jupiter.api.Assertions.*;

import com.googlecode.lanterna.input.Key;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** File > Export and File > Trace: a name entered with Enter opens the file; refresh cycles write the rows. */
class CSVFileHelperTest {

    private static void enter(CSVFileHelper helper, CSVFileHelper.TRACE_TYPE type, Path file) {
        helper.setTraceType(type);
        helper._fileNameTextBox.setText(file.toString());
        helper.onKeyPressed(new Key(Key.Kind.Enter));
    }

    @Test
    void exportHoldsOneRefreshAndTraceAppendsEach(@TempDir Path dir) throws Exception {
        Path export = dir.resolve("export.csv"), trace = dir.resolve("trace.csv");
        CSVFileHelper helper = new CSVFileHelper("Enter File Name For Writing Data To CSV", CSVFileHelper.TRACE_TYPE.EXPORT);
        enter(helper, CSVFileHelper.TRACE_TYPE.EXPORT, export);
        enter(helper, CSVFileHelper.TRACE_TYPE.TRACE, trace);
        assertEquals(export.toString(), helper.getExportFileName());
        assertEquals(trace.toString(), helper.getTraceFileName());

        for (String v : new String[] {"1", "2"}) { // two refresh cycles, as RefreshThread runs them
            helper.initCVSHelper();
            helper.addTitlesToTileTitleList(new ArrayList<>(List.of("Commits", "Locks")));
            helper.addValuesToTileValueList(new ArrayList<>(List.of(v, "7")));
            // Grid entries are passed already quoted and ending in a newline, while tile entries
            // are bare and come out quoted and comma-joined.
            helper.addTitlesToGridTitleList(new ArrayList<>(List.of("\"Handle\"\n")));
            helper.addValuesToGridValueList(new ArrayList<>(List.of("\"10" + v + "\"\n")));
            helper.hydrateExportAndTraceFiles();
        }
        // The export gets only the first cycle's tiles and no grid, and its file name is cleared
        // after that write.
        assertEquals("\"Commits\",\"Locks\"\n\"1\",\"7\"\n", Files.readString(export));
        assertNull(helper.getExportFileName());
        // The trace writes tile titles and grid title only in the first cycle, then appends each
        // cycle's tile and grid values.
        assertEquals("\"Commits\",\"Locks\"\n\"1\",\"7\"\n\"Handle\"\n\"101\"\n\"2\",\"7\"\n\"102\"\n", Files.readString(trace));
    }
}
