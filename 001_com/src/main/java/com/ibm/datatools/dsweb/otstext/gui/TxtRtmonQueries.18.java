package com.ibm.datatools.dsweb.otstext.gui;
import com.ibm.datatools.rtmon.engine.ColRole;

/**
 * Holds the table space grid queries and the column-role arrays that go with them. Both query
 * strings return the same 46 select-list columns in the same order, and each role array also has
 * 46 entries. Adding, removing or moving a column in one query therefore means changing the other
 * query and both role arrays at the same position.
 */
public class TxtRtmonQueries
{
    /**
     * These are short aliases for the ColRole constants, used only to keep the long role arrays
     * readable. They are the same enum values, so either spelling can be used in the arrays.
     */
    private static final ColRole DELTA = ColRole.DELTA;
    private static final ColRole RAW = ColRole.RAW;
    private static final ColRole ROW_ID = ColRole.ROW_ID;
    
    // ********  Tablespace grid queries ************
    public static final ColRole[] tableSpaceGridColRole =
    {
        ROW_ID, RAW, RAW, 
        DELTA, DELTA, DELTA, DELTA, DELTA, DELTA, DELTA, DELTA, DELTA, DELTA, DELTA, DELTA, DELTA, DELTA, DELTA,
        DELTA, RAW, DELTA, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW,
        DELTA, DELTA, DELTA, DELTA, DELTA, DELTA,
        RAW, RAW, RAW, RAW, DELTA
    };
    /**
     * Role array of the same length, 46, with ROW_ID at index 0 and every other column RAW. No
     * column here is marked DELTA. It has to stay aligned, entry for entry, with the same select
     * list as tableSpaceGridColRole.
     */
    public static final ColRole[] odTableSpaceGridColRole =
    {
        ROW_ID, RAW, RAW, 
        RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW,
        RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW,
        RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW,
        RAW, RAW, RAW
    };
    
    /**
     * Table space summary query without the column-organized (col) pool counters.
     * The placeholder xxx stands for the second argument of the monitor table functions.
     */
    public static final String tableSpaceGridSql_OLD = 
        "select " +
            "\tcase when tbsp_state <> 'NORMAL' then cast('!' || tbsp_name as varchar(30)) " +
                "\t\telse cast(tbsp_name as varchar(30)) end " +
                    "\t\t\tas tbsp_name " +
            "\t," +
            "case when tbsp_content_type='ANY' then varchar('Regular', 16)   " +
            		"\t\t  when tbsp_content_type='LARGE' then varchar('Large', 16)   " +
            		"\t\t  when tbsp_content_type='SYSTEMP' then varchar('System temporary', 16)   " +
            		"\t\t  when tbsp_content_type='USRTEMP' then varchar('User temporary', 16)           " +
            		"else varchar('Unknown', 16) end " +
            		"\t\t\tas tbsp_content_type " +
            "\t," +
            "tbsp_state " +
            "\t," +
            "sum(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads " +
                "\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads) " +
                "\t\tas pool_l_reads " +
            "\t," +
            "sum(mtsp.pool_data_p_reads + mtsp.pool_index_p_reads + mtsp.pool_xda_p_reads " +
                "\t\t+ mtsp.pool_temp_data_p_reads + mtsp.pool_temp_index_p_reads + mtsp.pool_temp_xda_p_reads) " +
                "\t\tas pool_p_reads  " +
            "\t," +
            "sum(mtsp.pool_data_lbp_pages_found + mtsp.pool_index_lbp_pages_found + mtsp.pool_xda_lbp_pages_found " +
                "\t\t- mtsp.pool_async_data_lbp_pages_found - mtsp.pool_async_index_lbp_pages_found - mtsp.pool_async_xda_lbp_pages_found)  " +
                "\t\tas all_hit_ratio_numer " +
            "\t," +
            "sum(mtsp.pool_async_data_reads + mtsp.pool_async_index_reads + mtsp.pool_async_xda_reads) as async_reads " +
            "\t," +
            "sum(mtsp.pool_async_data_read_reqs + mtsp.pool_async_index_read_reqs + mtsp.pool_async_xda_read_reqs) as async_read_req " +
            "\t," +
            "sum(mtsp.pool_data_writes + mtsp.pool_index_writes + mtsp.pool_xda_writes + mtsp.direct_writes) as writes " +
            "\t," +
            "sum(mtsp.pool_async_data_writes + mtsp.pool_async_index_writes + mtsp.pool_async_xda_writes) as async_writes " +
            "\t," +
            "sum(mtsp.direct_writes) as direct_writes " +
            "\t," +
            "sum(mtsp.pool_data_writes) as pool_data_writes " +
            "\t," +
            "sum(mtsp.pool_index_writes) as pool_index_writes " +
            "\t," +
            "sum(mtsp.direct_reads) as direct_reads " +
            "\t," +
            "sum(mtsp.direct_read_reqs) as direct_read_reqs  " +
            "\t," +
            "sum(mtsp.pool_read_time+mtsp.direct_read_time) as read_time_ms " +
            "\t," +
            "sum(mtsp.pool_data_p_reads + mtsp.pool_index_p_reads + mtsp.pool_temp_data_p_reads + mtsp.pool_temp_index_p_reads " +
                "\t\t+ mtsp.direct_reads) as total_reads   " +
            "\t," +
            "sum(mtsp.pool_write_time+mtsp.direct_write_time) as write_time_ms " +
            "\t," +
            "sum(mtsp.direct_writes + mtsp.pool_data_writes + mtsp.pool_index_writes) as total_writes " +
            "\t," +
            "count(*) as num_dbp " +
            "\t," +
            "sum(tbsp_page_size * (mtsp.pool_async_data_reads + mtsp.pool_async_index_reads + mtsp.pool_async_xda_reads)) " +
                "\t\tas read_bytes " +
            "\t," +
            "sum(tbsp_used_pages * tbsp_page_size) as used_space_bytes " +
            "\t," +
            "sum(tbsp_total_pages * tbsp_page_size) as total_space_bytes " +
            "\t," +
            "case when sum(tbsp_extent_size) = 0 then null " +
            	  "\t\t  else cast(sum(tbsp_total_pages)*1.0/sum(tbsp_extent_size) as double) end " +
                "\t\t\tas num_extent  " +
            "\t," +
            "case when max(tbsp_type)='DMS' then sum(tbsp_page_top * tbsp_page_size) " +
            	  "\t\t  else null end " +
                "\t\t\tas top_space_bytes  " +
            "\t," +
            "case when max(tbsp_type)='DMS' then sum(tbsp_max_page_top * tbsp_page_size) " +
            	  "\t\t  else null end " +
                "\t\t\tas max_top_space_bytes  " +
            "\t," +
            "cast(case when max(tbsp_type)='DMS' and sum(tbsp_total_pages) <> 0 then sum(tbsp_used_pages)*1.0/sum(tbsp_total_pages) " +
            		"\t\t  \t   else null end as double) " +
                "\t\t\tas percent_full " +
            "\t," +
            "case when max(tbsp_max_page_top) = 0 then null " +
            	  "\t\t  else cast(1 - avg(tbsp_used_pages)*1.0/max(tbsp_max_page_top) as double) end " +
                "\t\t\tas data_skew " +
            "\t," +
            "case when max(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads " +
                "\t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads ) = 0 then null " +
            	"\t\telse ( 1 - avg(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads " +
                "\t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads) * 1.0 " +
                "\t\t\t/ max(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads " +
                "\t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads) ) " +
            	"\t\tend as io_skew " +
            "\t," +
            "max(tbsp_type) as tbsp_type " +
            "\t," +
    	    "case when max(fs_caching) = 0 then varchar('Yes', 3) " +
    		  "\t\t  else varchar('No', 3) end " +
    	        "\t\t\tas fs_caching " +
    	    "\t," +
            "case when max(tbsp_using_auto_storage) = 1 then varchar('Yes', 3) " +
            	  "\t\t  else varchar('No', 3) end " +
                "\t\t\tas tbsp_using_auto_storage " +
            "\t," +
            "case when max(tbsp_auto_resize_enabled) = 1 then varchar('Yes', 3) " +
            	  "\t\t  else varchar('No', 3) end " +
                "\t\t\tas tbsp_auto_resize_enabled " +
            "\t," +
            "null as tbsp_last_resize_failed  " +
            "\t," +
            "null as tbsp_last_resize_time\t\t\t" +
            ",sum(mtsp.files_closed) as files_closed " +
            "\t,sum(pool_no_victim_buffer) as pool_no_victim_buffer " +
            "\t,sum(mtsp.unread_prefetch_pages) as unread_prefetch_pages " +
            "\t,sum(mtsp.pool_xda_l_reads+mtsp.pool_temp_xda_l_reads) as xda_l_reads " +
            "\t,sum(mtsp.pool_xda_p_reads+mtsp.pool_temp_xda_p_reads) as xda_p_reads " +
            "\t,sum(mtsp.pool_xda_writes) as xda_writes " +
            "\t,sum(tbsp_page_size) as tbsp_page_size_bytes " +
            "\t,sum(tbsp_page_size * tbsp_extent_size) as extent_size_bytes " +
            "\t,sum(tbsp_page_size * tbsp_prefetch_size) as prefetch_size_bytes " +
            "\t,min(tablespace_min_recovery_time) as min_recovery_time " +
            "\t,sum(mtsp.pool_data_writes + mtsp.pool_index_writes + mtsp.pool_xda_writes + mtsp.direct_writes " +
                "\t\t+ mtsp.pool_data_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_data_l_reads " +
                "\t\t+ mtsp.pool_temp_index_l_reads + mtsp.pool_xda_l_reads + mtsp.pool_temp_xda_l_reads) " +
                "\t\tas io " +
            "from table(mon_get_tablespace(null,xxx)) as mtsp " +
            "\tleft outer join syscat.bufferpools as bp " +
                "\t\ton mtsp.tbsp_cur_pool_id=bp.bufferpoolid " +
            "\tleft outer join table(mon_get_bufferpool(null,xxx)) as mbp " +
                "\t\ton bp.bpname=mbp.bp_name and " +
                "\t\t   mtsp.member=mbp.member " +
            "group by tbsp_name, tbsp_content_type, tbsp_state ";
    
    /**
     * Table space summary query that also counts the column-organized (col) pool reads and writes
     * and reports the last auto-resize failure and time.
     * The placeholder xxx stands for the second argument of the monitor table functions.
     */
    public static final String tableSpaceGridSql_10_5 = 
        "select " +
            "\tcase when tbsp_state <> 'NORMAL' then cast('!' || tbsp_name as varchar(30)) " +
            	  "\t\t  else cast(tbsp_name as varchar(30)) end " +
                    "\t\t\tas tbsp_name " +
            "\t," +
            "case when tbsp_content_type='ANY' then varchar('Regular', 16)   " +
            	  "\t\t  when tbsp_content_type='LARGE' then varchar('Large', 16)   " +
            	  "\t\t  when tbsp_content_type='SYSTEMP' then varchar('System temporary', 16)   " +
            	  "\t\t  when tbsp_content_type='USRTEMP' then varchar('User temporary', 16)           " +
            	  "else varchar('Unknown', 16) end " +
            		"\t\t\tas tbsp_content_type " +
            "\t," +
            "tbsp_state " +
            "\t," +
            "sum(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads " +
        		"\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads " +
        		"\t\t+ mtsp.pool_col_l_reads + mtsp.pool_temp_col_l_reads) " +
        		"\t\tas pool_l_reads " +
            "\t," + 
            "sum(mtsp.pool_data_p_reads + mtsp.pool_index_p_reads + mtsp.pool_xda_p_reads " +
        		"\t\t+ mtsp.pool_temp_data_p_reads + mtsp.pool_temp_index_p_reads + mtsp.pool_temp_xda_p_reads " +
        		"\t\t+ mtsp.pool_col_p_reads + mtsp.pool_temp_col_p_reads) " +
        		"\t\tas pool_p_reads  " +
            "\t," + 
            "sum(mtsp.pool_data_lbp_pages_found + mtsp.pool_index_lbp_pages_found + mtsp.pool_xda_lbp_pages_found + mtsp.pool_col_lbp_pages_found " +
        		"\t\t- mtsp.pool_async_data_lbp_pages_found - mtsp.pool_async_index_lbp_pages_found - mtsp.pool_async_xda_lbp_pages_found - mtsp.pool_async_col_lbp_pages_found)  " +
        		"\t\tas all_hit_ratio_numer " +
            "\t," + 
             "sum(mtsp.pool_async_data_reads + mtsp.pool_async_index_reads + mtsp.pool_async_xda_reads + mtsp.pool_async_col_reads) " +
        		"\t\tas async_reads " +
            "\t," + 
            "sum(mtsp.pool_async_data_read_reqs + mtsp.pool_async_index_read_reqs + mtsp.pool_async_xda_read_reqs + mtsp.pool_async_col_read_reqs) " +
        		"\t\tas async_read_req " +
            "\t," + 
            "sum(mtsp.pool_data_writes + mtsp.pool_index_writes + mtsp.pool_xda_writes + mtsp.pool_col_writes + mtsp.direct_writes) " +
        		"\t\tas writes " +
            "\t," + 
            "sum(mtsp.pool_async_data_writes + mtsp.pool_async_index_writes + mtsp.pool_async_xda_writes + mtsp.pool_async_col_writes) " +
        		"\t\tas async_writes " +
            "\t," + 
            "sum(mtsp.direct_writes) as direct_writes " +
            "\t," + 
            "sum(mtsp.pool_data_writes) as pool_data_writes " +
            "\t," + 
            "sum(mtsp.pool_index_writes) as pool_index_writes " +
            "\t," + 
            "sum(mtsp.direct_reads) as direct_reads " +
            "\t," + 
            "sum(mtsp.direct_read_reqs) as direct_read_reqs  " +
            "\t," + 
            "sum(mtsp.pool_read_time+mtsp.direct_read_time) as read_time_ms " +
            "\t," + 
            "sum(mtsp.pool_data_p_reads + mtsp.pool_index_p_reads + mtsp.pool_temp_data_p_reads + mtsp.pool_temp_index_p_reads " +
        		"\t\t+ mtsp.direct_reads) as total_reads   " +
        		"\t," + 
            "sum(mtsp.pool_write_time+mtsp.direct_write_time) as write_time_ms " +
            "\t," + 
            "sum(mtsp.direct_writes + mtsp.pool_data_writes + mtsp.pool_index_writes) " +
        		"\t\tas total_writes " +
            "\t," + 
            "count(*) as num_dbp " +
            "\t," + 
            "sum(tbsp_page_size * (mtsp.pool_async_data_reads + mtsp.pool_async_index_reads + mtsp.pool_async_xda_reads + mtsp.pool_async_col_reads)) " +
        		"\t\tas read_bytes " +
            "\t," + 
            "sum(tbsp_used_pages * tbsp_page_size) as used_space_bytes " +
            "\t," + 
            "sum(tbsp_total_pages * tbsp_page_size) as total_space_bytes " +
            "\t," + 
            "case when sum(tbsp_extent_size) = 0 then null " +
            	  "\t\t  else cast(sum(tbsp_total_pages)*1.0/sum(tbsp_extent_size) as double) end " +
        		"\t\t\tas num_extent  " +
        		"\t," + 
            "case when max(tbsp_type)='DMS' then sum(tbsp_page_top * tbsp_page_size) " +
            	  "\t\t  else null end " +
        		"\t\t\tas top_space_bytes  " +
        		"\t," + 
            "case when max(tbsp_type)='DMS' then sum(tbsp_max_page_top * tbsp_page_size) " +
            	  "\t\t  else null end " +
        		"\t\t\tas max_top_space_bytes  " +
        		"\t," + 
            "cast(case when max(tbsp_type)='DMS' and sum(tbsp_total_pages) <> 0 then sum(tbsp_used_pages)*1.0/sum(tbsp_total_pages) " +
            		"\t\t       else null end as double) " +
        		"\t\t\tas percent_full " +
        		"\t," + 
            "case when max(tbsp_max_page_top) = 0 then null " +
            	  "\t\t  else cast(1 - avg(tbsp_used_pages)*1.0/max(tbsp_max_page_top) as double) end " +
        		"\t\t\tas data_skew " +
            "\t," + 
            "case when max(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads " +
        		"\t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads " +
        		"\t\t\t+ mtsp.pool_col_l_reads + mtsp.pool_temp_col_l_reads) = 0 then null " +
        		"\t\telse ( 1 - avg(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads " +
        		"\t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads " +
        		"\t\t\t+ mtsp.pool_col_l_reads + mtsp.pool_temp_col_l_reads) * 1.0 " +
        		"\t\t\t/ max(mtsp.pool_data_l_reads + mtsp.pool_temp_data_l_reads + mtsp.pool_xda_l_reads " +
        		"\t\t\t+ mtsp.pool_temp_xda_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_index_l_reads " +
        		"\t\t\t+ mtsp.pool_col_l_reads + mtsp.pool_temp_col_l_reads)) " +
            	"\t\tend as io_skew " +
        	"\t," + 
            "max(tbsp_type) as tbsp_type " +
            "\t," + 
        	"case when max(fs_caching) = 0 then varchar('Yes', 3) " +
        	      "\t\t  else varchar('No', 3) end " +
            	"\t\t\tas fs_caching " +
            "\t," + 
            "case when max(tbsp_using_auto_storage) = 1 then varchar('Yes', 3) " +
            	  "\t\t  else varchar('No', 3) end " +
            	"\t\t\tas tbsp_using_auto_storage " +
            "\t," + 
            "case when max(tbsp_auto_resize_enabled) = 1 then varchar('Yes', 3) " +
            	  "\t\t  else varchar('No', 3) end " +
            	"\t\t\tas tbsp_auto_resize_enabled " +
            "\t," + 
            "case when max(tbsp_auto_resize_enabled) = 1 and max(tbsp_last_resize_failed) = 1 then varchar('Yes', 3) " +
            	  "\t\t  when max(tbsp_auto_resize_enabled) = 1 and max(tbsp_last_resize_failed) <> 1 then varchar('No', 3) " +
            	  "\t\t  else null end " +
            	"\t\t\tas tbsp_last_resize_failed  " +
            "\t," + 
            "min(tbsp_last_resize_time) as tbsp_last_resize_time\t\t\t" +
            ",sum(mtsp.files_closed) as files_closed " +
            "\t,sum(pool_no_victim_buffer) as pool_no_victim_buffer " +
            "\t,sum(mtsp.unread_prefetch_pages) as unread_prefetch_pages " +
            "\t,sum(mtsp.pool_xda_l_reads+mtsp.pool_temp_xda_l_reads) as xda_l_reads " +
            "\t,sum(mtsp.pool_xda_p_reads+mtsp.pool_temp_xda_p_reads) as xda_p_reads " +
            "\t,sum(mtsp.pool_xda_writes) as xda_writes " +
            "\t,sum(tbsp_page_size) as tbsp_page_size_bytes " +
            "\t,sum(tbsp_page_size * tbsp_extent_size) as extent_size_bytes " +
            "\t,sum(tbsp_page_size * tbsp_prefetch_size) as prefetch_size_bytes " +
            "\t,min(tablespace_min_recovery_time) as min_recovery_time " +
            "\t,sum(mtsp.pool_data_writes + mtsp.pool_index_writes + mtsp.pool_xda_writes + mtsp.pool_col_writes + mtsp.direct_writes " +
            	"\t\t+ mtsp.pool_data_l_reads + mtsp.pool_index_l_reads + mtsp.pool_temp_data_l_reads " +
            	"\t\t+ mtsp.pool_temp_index_l_reads + mtsp.pool_xda_l_reads + mtsp.pool_temp_xda_l_reads " +
            	"\t\t+ mtsp.pool_col_l_reads + mtsp.pool_temp_col_l_reads) " +
        		"\t\tas io " +
            "from table(mon_get_tablespace(null,xxx)) as mtsp " +
            "\tleft outer join syscat.bufferpools as bp " +
            	"\t\ton mtsp.tbsp_cur_pool_id=bp.bufferpoolid " +
            "\tleft outer join table(mon_get_bufferpool(null,xxx)) as mbp " +
            	"\t\ton bp.bpname=mbp.bp_name and " +
            	"\t\t   mtsp.member=mbp.member " +
            "group by tbsp_name, tbsp_content_type, tbsp_state ";
    
}
