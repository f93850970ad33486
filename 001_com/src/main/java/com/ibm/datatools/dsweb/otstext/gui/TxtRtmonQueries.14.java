package com.ibm.datatools.dsweb.otstext.gui;

/**
 * Concatenation adds no line breaks, so the SQL is one long line and each fragment relies on its
 * padding spaces or leading tab to keep it apart from the next. Keep a space or tab at every join,
 * or tokens such as a closing parenthesis and the next keyword will run together.
 */
public class TxtRtmonQueries {
	
	// query strings
	// 10.5.4 version
	// START: RTMON SYSTEM GRID
	public final static String tsSystemGrid_10_5_4 =
				////////////
				// Query1 = retrieve the two grand totals  (client idle wait and total request)
				"with   tot_time_tab(c1,c2) as (    values  (                                                                                            (select  sum(client_idle_wait_time )  from table(mon_get_service_subclass(null,null,xxx)) ),"+ 
				"        (select  sum(total_rqst_time)         from table(mon_get_service_subclass(null,null,xxx)) )"+
				"       )                                                                                                ),"+
				"                                                                                                 denom_tab(denom) as ("+
				"                                                                                values ("+
				"                                                                                             select c1+c2 from tot_time_tab"+ 
				"                                                                   )"+
				"                                                                                                ),"+
				"                                                                                                finalResult(mon_element, level1, level2, level3, level4, Milliseconds, denom_for_percent) as  (   "+
                ////////////
                // level 1 - grand totals
				"\t    values                                                                                                                                           "+
				"\t      ('Client idle wait time',  1, null, null, null,  (select sum(client_idle_wait_time) from table(mon_get_service_subclass(null,null,xxx))),       "+
				"\t        (select denom from denom_tab)),                                                                                                              "+
				"\t      ('Total request time',  1, null, null, null,  (select sum(total_rqst_time) from table(mon_get_service_subclass(null,null,xxx))),                "+  
				"\t        (select denom from denom_tab)),                                                                                                              "+
				////////////
				// level 2 - major classes
				// 1. wait time = c2
				"\t      ('Total wait time',  null, 1, null, null,  (select sum(total_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                   "+
				"\t        (select c2 from tot_time_tab)),                                                                                                              "+
				////////////
				// level 3 - minor classes under total wait time
				"\t      ('Agent wait time',  null, null, 1, null,  (select sum(agent_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                   "+
				"\t        (select c2 from tot_time_tab)),                                                                                                              "+
				"\t      ('Workload manager total queue time',  null, null, 1, null,  (select sum(wlm_queue_time_total) from table(mon_get_service_subclass(null,null,xxx))),   "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                     "+
				"\t      ('Time waited on locks',  null, null, 1, null,  (select sum(lock_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                      "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                     "+
				////////////
				// level 4 - breakdown of time waited on locks
				"\t      ('Lock wait time global',  null, null, null, 1,  (select sum(lock_wait_time_global) from table(mon_get_service_subclass(null,null,xxx))),              "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                     "+
				"\t      ('Others',  null, null, null, 1,  (  (select sum(lock_wait_time) from table(mon_get_service_subclass(null,null,xxx))) -                                "+
				"\t                                           (select sum(lock_wait_time_global) from table(mon_get_service_subclass(null,null,xxx))) ),                        "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                     "+
				"\t      ('Log buffer wait time',  null, null, 1, null,  (select sum(log_buffer_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                     "+
				"\t      ('Log disk wait time',  null, null, 1, null,  (select sum(log_disk_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                    "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                     "+
				"\t      ('TCP/IP received wait time',  null, null, 1, null,  (select sum(tcpip_recv_wait_time) from table(mon_get_service_subclass(null,null,xxx))),           "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                     "+
				"\t      ('TCP/IP send wait time',  null, null, 1, null,  (select sum(tcpip_send_wait_time) from table(mon_get_service_subclass(null,null,xxx))),               "+
				"\t        (select c2 from tot_time_tab)), "+
				"\t      ('Interprocess communication received wait time',  null, null, 1, null,  (select sum(ipc_recv_wait_time) from table(mon_get_service_subclass(null,null,xxx))),   "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                               "+
				"\t      ('Interprocess communication send wait time',  null, null, 1, null,  (select sum(ipc_send_wait_time) from table(mon_get_service_subclass(null,null,xxx))),       "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                               "+
				"\t      ('Audit subsystem wait time',  null, null, 1, null,  (select sum(audit_subsystem_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                               "+
				"\t      ('Audit file write wait time',  null, null, 1, null,  (select sum(audit_file_write_wait_time) from table(mon_get_service_subclass(null,null,xxx))),              "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                               "+
				"\t      ('Diagnostic log file write wait time',  null, null, 1, null,  (select sum(diaglog_write_wait_time ) from table(mon_get_service_subclass(null,null,xxx))),       "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                               "+
				"\t      ('Total buffer pool physical read time', null, null, 1, null,  (select sum(pool_read_time) from table(mon_get_service_subclass(null,null,xxx))),                 "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                               "+
				"\t      ('Total buffer pool physical write time', null, null, 1, null,  (select sum(pool_write_time) from table(mon_get_service_subclass(null,null,xxx))),               "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                               "+
				"\t      ('Direct read time', null, null, 1, null,  (select sum(direct_read_time) from table(mon_get_service_subclass(null,null,xxx))),                                   "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                               "+
				"\t      ('Direct write time', null, null, 1, null,  (select sum(direct_write_time) from table(mon_get_service_subclass(null,null,xxx))),                                 "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                               "+
				"\t      ('Event monitor wait time', null, null, 1, null,  (select sum(evmon_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                             "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                               "+
				"\t      ('Total extended latch wait time', null, null, 1, null,  (select sum(total_extended_latch_wait_time) from table(mon_get_service_subclass(null,null,xxx))),       "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                               "+
				"\t      ('Time waited for prefetch', null, null, 1, null,  (select sum(prefetch_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                         "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                               "+
				"\t      ('Communication exit wait time', null, null, 1, null,  (select sum(comm_exit_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                    "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                               "+
				"\t      ('Time spent waiting to send data', null, null, 1, null,  (select sum(ida_send_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                  "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                               "+
				"\t      ('Time spent waiting to receive data', null, null, 1, null,  (select sum(ida_recv_wait_time) from table(mon_get_service_subclass(null,null,xxx))),               "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                               "+
				"\t      ('cluster caching facility wait time', null, null, 1, null,  (select sum(cf_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                     "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                               "+
				"\t      ('Reclaim wait time', null, null, 1, null,  (select sum(reclaim_wait_time) from table(mon_get_service_subclass(null,null,xxx))),                                 "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                               "+
				"\t      ('Space map page reclaim wait time', null, null, 1, null,  (select sum(spacemappage_reclaim_wait_time) from table(mon_get_service_subclass(null,null,xxx))),     "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                               "+
				////////////
				// level 2 - major classes
				// 2. compile processing time = c2
				"\t      ('Total compile processing time', null, 1, null, null,  (select sum(total_compile_proc_time) from table(mon_get_service_subclass(null,null,xxx))),               "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                               "+
				////////////
				// level 3 - minor classes under total compile process time grand total
				"\t      ('Total synchronous RUNSTATS processing time', null, null, 1, null, (select sum(total_sync_runstats_proc_time) from table(mon_get_service_subclass(null,null,xxx))),       "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                                         "+
				"\t      ('Total statistics fabrication processing time', null, null, 1, null, (select sum(total_stats_fabrication_proc_time) from table(mon_get_service_subclass(null,null,xxx))), "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                                                                                                                                                                                                                          "+ 
				"\t      ('Others', null, null, 1, null,  ( (select sum(total_compile_proc_time) from table(mon_get_service_subclass(null,null,xxx))) -                                             "+
				"\t                                         (select sum(total_sync_runstats_proc_time) from table(mon_get_service_subclass(null,null,xxx))) -                                       "+
				"\t                                         (select sum(total_stats_fabrication_proc_time) from table(mon_get_service_subclass(null,null,xxx))) ),                                  "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                                         "+
				////////////
				// level 2 - major classes
				// 3. Total implicit compile processing time = c2
				"\t      ('Total implicit compile processing time', null, 1, null, null, (select sum(total_implicit_compile_proc_time) from table(mon_get_service_subclass(null,null,xxx))),        "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                                         "+
				////////////
				// level 2 - major classes
				// 4. Total routine user code processing time = c2
				"\t      ('Total routine user code processing time', null, 1, null, null, (select sum(total_routine_user_code_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),     "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                                         "+
				////////////
				// level 2 - major classes
                // 5. Total section processing time = c2
				"\t      ('Total section processing time', null, 1, null, null, (select sum(total_section_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),                         "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                                         "+
				////////////
				// level 3 - minor classes under total section processing time
				"\t      ('Total section sort processing time', null, null, 1, null, (select sum(total_section_sort_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),               "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                                         "+
				"\t      ('Total column-organized processing time', null, null, 1, null, (select sum(total_col_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),                    "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                                         "+
				"\t      ('Others', null, null, 1, null,  ( (select sum(total_section_proc_time) from table(mon_get_service_subclass(null,null,xxx))) -                                             "+
				"\t                                         (select sum(total_section_sort_proc_time) FRom table(mon_get_service_subclass(null,null,xxx))) -                                        "+
				"\t                                         (select sum(total_col_proc_time) from table(mon_get_service_subclass(null,null,xxx))) ),                                                "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                                         "+
				////////////
				// level 2 - major classes
				// 6. Total commit processing time = c2
				"\t      ('Total commits processing time', null, 1, null, null, (select sum(total_commit_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),                          "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                                         "+
				////////////
				// level 2 - major classes
				// 7. Total rollback processing time = c2
				"\t      ('Total rollback processing time', null, 1, null, null, (select sum(total_rollback_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),                       "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                                         "+
				////////////
				// level 2 - major classes
                // 8. Total runtime statistics processing time = c2
				"\t      ('Total runtime statistics processing time', null, 1, null, null, (select sum(total_runstats_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),             "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                                         "+
				////////////
				// level 2 - major classes
                // 9. Total reorganization processing time = c2
				"\t      ('Total reorganization processing time', null, 1, null, null, (select sum(total_reorg_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),                    "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                                         "+
				////////////
				// level 2 - major classes
                // 10. Total load processing time = c2
				"\t      ('Total load processing time', null, 1, null, null, (select sum(total_load_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),                               "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                                         "+
				////////////
				// level 2 - major classes
                // 11. Total non-wait time for online backups = c2
				"\t      ('Total non-wait time for online backups', null, 1, null, null, (select sum(total_backup_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),                 "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                                         "+
				////////////
				// level 2 - major classes
                // 12. Total non-wait time creating / re-creating indexes = c2
				"\t      ('Total non-wait time creating / re-creating indexes', null, 1, null, null,                                                                           "+
				"(select sum(total_index_build_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),                                                                          "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                                         "+
				////////////
				// level 2 - major classes
                // 13. Total connection or switch user processing time = c2
				"\t      ('Total connection or switch user processing time', null, 1, null, null, (select sum(total_connect_request_proc_time ) from table(mon_get_service_subclass(null,null,xxx))),"+
				"\t        (select c2 from tot_time_tab)),                                                                                                                                                  "+
				////////////
				// level 3 - minor classes under total connection or switch user processing time
				"\t      ('Total connection authentication processing time', null, null, 1, null, (select sum(total_connect_authentication_proc_time ) from table(mon_get_service_subclass(null,null,xxx))), "+
				"\t        (select c2 from tot_time_tab)),                                                                                                                                                  "+
				"\t      ('Others', null, null, 1, null,  ( (select sum(total_connect_request_proc_time) from table(mon_get_service_subclass(null,null,xxx))) -                                              "+
				"\t                                         (select sum(total_connect_authentication_proc_time) from table(mon_get_service_subclass(null,null,xxx))) ),                                      "+
				"\t        (select c2 from tot_time_tab))                                                                                                                                                   "+
		        "\t  )"+
				"\tselect integer(row_number() over()) as id, mon_element, level1, level2, level3, level4, Milliseconds, denom_for_percent from finalResult "
                ;
	// END: RTMON SYSTEM GRID

	
}
