/*
 * Feeds an agent memory total into the generic tile. On each query result it reads the total
 * memory bytes from the agent grid and wraps them in a one-row, one-column synthetic result under
 * the MEMORY_POOL_USED_BYTES column. It adds that result to the monitor data before the base tile
 * processes the data.
 */
package com.ibm.datatools.dsweb.otstext.tile;

import com.ibm.datatools.dsweb.otstext.cmp.RefreshThread;
import com.ibm.datatools.dsweb.otstext.cmp.SynthQueryResult;
import com.ibm.datatools.dsweb.otstext.grid.GridApplHandleDetailAgent;
import com.ibm.datatools.rtmon.engine.QueryResult;

import java.util.HashMap;

public class TileApplHandleDetailAgentSummary extends TileGeneric {

    private GridApplHandleDetailAgent _grid;

    public TileApplHandleDetailAgentSummary(
            String viewName,
            TileDisplayDesc deltaTdd, TileDisplayDesc countTdd,
            RefreshThread refreshThread,
            GridApplHandleDetailAgent grid)
    {
        super(viewName, deltaTdd, countTdd, refreshThread, false);
        this._grid = grid;
    }

    @Override
    public void setQueryResult(HashMap<String, QueryResult> monData, boolean showDeltas)
    {
        Long total = _grid.getTotalMemoryBytes();
        Object[][] data = new Object[1][1];
        data[0][0] = total;
        String[] synthColIds = new String[1];
        synthColIds[0] = "MEMORY_POOL_USED_BYTES";
        SynthQueryResult synthQr = new SynthQueryResult(synthColIds);
        synthQr.setData(data);
        // This writes into the caller's map and replaces any earlier synthetic result under this
        // key, so the base call below sees the fresh total.
        monData.put(GridApplHandleDetailAgent.APPL_HANDLE_DETAIL_AGENT_SYNTHID, synthQr);
        super.setQueryResult(monData, showDeltas);
    }
}
