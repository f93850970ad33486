/*
 * Describes one grid column that carries two parallel sets of titles, query ID and format, and
 * each getter picks the delta set or the counter set from its showDelta flag. Width comes from two
 * sources: colWidth is fixed at construction from the titles and payload width, while the observed
 * width only grows as values are reported, and expectedWidth takes the larger. Visibility is a
 * plain flag plus two force flags that clear each other. The original index and reorder flag are
 * recorded for callers to read back.
 */
package com.ibm.datatools.dsweb.otstext.grid;

// spec properties of a column
public class GridColDesc {
    public enum GridColPriority {HI, MD, LO}
    ;
    
    private final String _deltaColTitle1;
    private final String _deltaColTitle2;
    private final String _counterColTitle1;
    private final String _counterColTitle2;
    private final String _deltaQueryID;
    private final String _counterQueryID;
    private final GridColFmt _deltaFormat;
    private final GridColFmt _counterFormat;
    
    /**
     * The title, query ID and format getters all follow this pattern: true returns the delta value
     * and false returns the counter value.
     */
    public String getColTitle1(boolean showDelta) {
        if (showDelta) {
            return _deltaColTitle1;
        } else {
            return _counterColTitle1;
        }
    }
    
    public String getColTitle2(boolean showDelta) {
        if (showDelta) {
            return _deltaColTitle2;
        } else {
            return _counterColTitle2;
        }
    }
    
    public String getQueryID(boolean showDelta) {
        if (showDelta) {
            return _deltaQueryID;
        } else {
            return _counterQueryID;
        }
    }
    
    public GridColFmt getFormat(boolean showDelta) {
        if (showDelta) {
            return _deltaFormat;
        } else {
            return _counterFormat;
        }
    }
    
    public final int colWidth;
    public final int maxTitleWidth;
    public final int payloadWidth;

    // how much space does this column need
    // starts at 0 and gets changed as data values are processed
    private int _maxObservedWidth = 0;
    /**
     * Keeps a running maximum and never lowers it, so reporting widths 5, 9 and 3 leaves 9.
     */
    public void setObservedWidth(int givenWidth) {
        if ( givenWidth > _maxObservedWidth ) {
            _maxObservedWidth = givenWidth;
        }
    }
    /**
     * For example, with colWidth 7 and an observed width of 12 this returns 12; before any value
     * is observed it returns colWidth.
     */
    public int expectedWidth() {
        return Math.max(colWidth, _maxObservedWidth);
    }
    
    // visible if not forced
    private boolean _visible = true;
    public boolean isVisible() { return _visible; }
    public void setVisible(boolean value) { _visible = value; }

    // should be forced to visible if true
    private boolean _madeVisible = false;
    public boolean isMadeVisible() { return _madeVisible; }
    /**
     * Setting one force flag clears the other, so these setters never leave both true, while
     * unforcing clears only its own flag.
     */
    public void forceVisible() { _madeVisible = true; _madeHidden = false; }
    public void unforceVisible() {_madeVisible = false;}
    
    // should be forced to hidden if true
    private boolean _madeHidden = false;
    public boolean isMadeHidden() { return _madeHidden; }
    public void forceHidden() { _madeHidden = true; _madeVisible = false; }
    public void unforceHidden() {_madeHidden = false;}

    public final String colName;
    public final GridColPriority displayPriority;
    
    public int getEffectiveColWidth() {return colWidth;}
    public int getEffectivePayloadWidth() {return payloadWidth;}
    
    @Override
    public String toString() {
        // default to delta title
        String title1 = getColTitle1(true)==null?"":getColTitle1(true).trim();
        String title2 = getColTitle2(true)==null?"":getColTitle2(true).trim();
        return title1+" "+title2;
    }
    
    /**
     * Stays -1 until setOriginalIndex is called.
     */
    private int _originalIndex = -1;
    private boolean _wasReordered;
    public void setOriginalIndex(int index) {
        _originalIndex = index;
    }
    public int getOriginalIndex() {return _originalIndex;}
    public void setWasReordered(boolean value) {_wasReordered = value;}
    public boolean wasReordered() {return _wasReordered;}

    // convenience ctor for computed columns
    // uses formatter for computing column width
    public GridColDesc(String colTitle1, String colTitle2, GridColFmt deltaFormat, String colSqlExpr,
            String colName, GridColPriority displayPriority) {
        _deltaColTitle1 = colTitle1;
        _deltaColTitle2 = colTitle2;
        _counterColTitle1 = colTitle1;
        _counterColTitle2 = colTitle2;
        _deltaFormat = deltaFormat;
        _counterFormat = deltaFormat;
        // Both titles must be non-null because length() is called on them. For example, titles
        // "Rows" and "Read/sec" give width 8.
        int width = Math.max(colTitle1.length(), colTitle2.length());
        // percent formats need room for the formatted value
        if (deltaFormat == GridColFmt.PERCENT_MS || deltaFormat == GridColFmt.PERCENT_US) {
            width = Math.max(width, 7);
        }
        this.colWidth = width;
        this.maxTitleWidth = Math.max(colTitle1.length(), colTitle2.length());
        // In this constructor the payload width is 7 whatever the format, and only the percent
        // formats raise colWidth to match it.
        this.payloadWidth = 7;
        _deltaQueryID = colSqlExpr;
        _counterQueryID = colSqlExpr;
        this.colName = colName;
        this.displayPriority = displayPriority;
        _wasReordered = false;
    }
    
    // convenience ctor for computed column but
    // needs explicit value width
    public GridColDesc(String colTitle1, String colTitle2, GridColFmt format, int payloadWidth, String colSqlExpr,
            String colName, GridColPriority displayPriority) {
        // The same titles, expression and format fill both the delta and the counter slots, so
        // showDelta makes no difference for columns built this way.
        this(colTitle1, colTitle2, 
                colSqlExpr,
                format,
                colTitle1, colTitle2,
                colSqlExpr,
                format,
                payloadWidth,
                colName,
                displayPriority);
    }

    // most general ctor
    public GridColDesc(String deltaColTitle1, String deltaColTitle2,
            String deltaColSqlExpr,
            GridColFmt deltaColFormat,
            
            String counterColTitle1, String counterColTitle2,
            String counterColSqlExpr,
            GridColFmt counterColFormat,

            int payloadWidth,
            String colName,
            GridColPriority displayPriority) {
        
        _deltaColTitle1 = deltaColTitle1;
        _deltaColTitle2 = deltaColTitle2;
        _counterColTitle1 = counterColTitle1;
        _counterColTitle2 = counterColTitle2;
        _deltaQueryID = deltaColSqlExpr;
        _counterQueryID = counterColSqlExpr;
        _deltaFormat = deltaColFormat;
        _counterFormat = counterColFormat;
        // Only the delta titles and payloadWidth count here, so the counter titles never widen the
        // column; titles "Lock" and "Waits" with payload 10 give 10.
        this.colWidth = Math.max(Math.max(deltaColTitle1.length(),deltaColTitle2.length()),payloadWidth);
        // Like colWidth, this is measured from the delta titles only and excludes the payload
        // width.
        this.maxTitleWidth = Math.max(deltaColTitle1.length(), deltaColTitle2.length());
        this.payloadWidth = payloadWidth;
        this.colName = colName;
        this.displayPriority = displayPriority;
        _wasReordered = false;
    }
    
}
