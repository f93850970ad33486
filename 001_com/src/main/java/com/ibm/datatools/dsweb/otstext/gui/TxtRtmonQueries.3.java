package com.ibm.datatools.dsweb.otstext.gui;
import com.ibm.datatools.dsweb.otstext.grid.GridColDesc;
import com.ibm.datatools.dsweb.otstext.grid.GridColFmt;
import com.ibm.datatools.rtmon.engine.ColRole;

public class TxtRtmonQueries
{
    /**
     * Short aliases keep each entry of the role and column tables on one line.
     */
    private static final ColRole RAW = ColRole.RAW;
    /**
     * HI, MD and LO are the priority given as the last argument of each GridColDesc entry.
     */
    private static final GridColDesc.GridColPriority HI = GridColDesc.GridColPriority.HI;
    private static final GridColDesc.GridColPriority MD = GridColDesc.GridColPriority.MD;
    private static final GridColDesc.GridColPriority LO = GridColDesc.GridColPriority.LO;
 

    //queries operating with mon_get_connection: 10.5 

    public static final String connectionsSql_10_5 =
    		"with act_tab as( "+
    				"\tselect application_handle "+ 
    				"\t\t,dbpartitionnum as member "+ 
    				"\t\t,sum(total_cpu_time) as stmt_total_cpu_time_us "+             
    				"\t\t,max(query_cost_estimate) as query_cost_estimate "+
    				"\t\t,max(query_actual_degree) as query_actual_degree "+         
    				"\t\t,sum(rows_returned) as fetch_count"+
    				"      ,min(activity_type) as activity_type"+ 
    				"\tfrom table(mon_get_activity(null, xxx)) " +  
    				"\tgroup by application_handle, dbpartitionnum "+                                      
    				"\t) "+
    				", mem_tab as( "+
    				"\tselect application_handle "+                        
                    "\t\t,member "+          
                    "\t\t,sum(memory_pool_used)*1024 as memory_pool_used_bytes "+  
                    "\tfrom table(mon_get_memory_pool(null, current_server, xxx)) "+ 
                    "\tgroup by application_handle, member) "+           
                    ", events(PRIORITY, EVENT_STATE, EVENT_TYPE, EVENT_OBJECT) as ( "+
                    "\tvalues(1, 'EXECUTING', 'PROCESS', 'LOCK_ESCALATION') "+
                    "\t\t, (2, 'IDLE', 'ACQUIRE', 'LOCK')\t\t\t"+
                    ", (3, 'IDLE', 'WAIT', 'WLM_QUEUE')\t\t\t"+
                    ", (4, 'IDLE', 'WAIT', 'QP_QUEUE')\t\t\t"+
                    ", (5, 'EXECUTING', 'PROCESS', 'COMP_DICT_BLD')\t\t\t"+
                    ", (6, 'EXECUTING', 'PROCESS', 'INDEX_RECREATE')\t\t\t"+
                    ", (7, 'EXECUTING', 'PROCESS', 'ROUTINE')\t\t\t"+
                    ", (8, 'EXECUTING', 'PROCESS', 'IMPLICIT_REBIND')\t\t\t"+
                    ", (9, 'EXECUTING', 'PROCESS', 'REQUEST')\t\t\t"+
                    ", (10, 'IDLE', 'WAIT', 'REMOTE_REQUEST')\t\t\t"+
                    ", (11, 'IDLE', 'WAIT', 'REQUEST')"+
                    "\t\t) "+
                    ",t_agent as ( "+                                       
                    "\tselect \t\tROW_NUMBER() over(partition by application_handle  order by priority) as rows "+
                    "\t\t, application_handle, member, a.EVENT_STATE, a.EVENT_TYPE, a.EVENT_OBJECT, priority "+                                                
                    "\tfrom table(wlm_get_service_class_agents(null,null,null,xxx)) as a "+            
                    "\t\tleft join events on a.EVENT_STATE = events.EVENT_STATE "+
                    "\t\t\tand a.EVENT_TYPE = events.EVENT_TYPE and a.EVENT_OBJECT = events.EVENT_OBJECT "+
                    "\twhere a.application_handle <> 0 "+
                    "\t) "+
                    ", agent as ( "+
                    "\tselect application_handle, EVENT_STATE, EVENT_TYPE, EVENT_OBJECT "+
                    "\tfrom t_agent "+
                    "\twhere rows = 1 "+
                    "\t) "+
                    ", agg as ( " +
                    "\tselect conn.application_handle "+
                    "\t\t,sum(conn.pool_data_l_reads + conn.pool_index_l_reads + conn.pool_temp_data_l_reads "+ 
                    "\t\t\t+ conn.pool_temp_index_l_reads + conn.pool_data_writes + conn.pool_index_writes " +                               
                    "\t\t\t+ conn.pool_xda_l_reads + conn.pool_temp_xda_l_reads + conn.pool_xda_writes "+                          
                    "\t\t\t+ conn.pool_col_l_reads + conn.pool_temp_col_l_reads + conn.pool_col_writes " +                          
                    "\t\t\t) as total_io " +    
                    "\t\t,sum(conn.rows_read) as rows_read "+
                    "\t\t,sum(conn.rows_modified) as rows_modified "+ 
                    "\t\t,sum(conn.pool_data_l_reads + conn.pool_index_l_reads " +
                    "\t\t\t+ conn.pool_temp_data_l_reads + conn.pool_temp_index_l_reads " +
                    "\t\t\t+ conn.pool_xda_l_reads + conn.pool_temp_xda_l_reads " +
                    "\t\t\t+ conn.pool_col_l_reads + conn.pool_temp_col_l_reads " +
                    "\t\t\t) as io_reads " +
                    "\t\t,sum(conn.pool_data_writes + conn.pool_index_writes " +
                    "\t\t\t+ conn.pool_xda_writes + conn.pool_col_writes " +
                    "\t\t\t) as io_writes " +
                    "\t\t,sum(memory_pool_used_bytes) as memory_pool_used_bytes "+     
                    "\t\t,sum(conn.num_assoc_agents) as num_assoc_agents "+   
                    "\t\t,sum(query_actual_degree) as query_actual_degree "+ 
                    "\t\t,sum(cast(conn.lock_wait_time/1000.0 as double)) as lock_wait_time_sec "+
                    "\t\t,sum(conn.num_locks_held) as num_locks_held "+ 
                    "\t\t,sum(cast(conn.total_section_sort_time/1000.0 as double)) as total_section_sort_time_sec "+
                    "\t\t,sum(conn.rows_returned) as rows_returned "+
                    "\t\t,sum(fetch_count) as fetch_count"+
                    "      ,min(act_tab.activity_type) as activity_type "+ 
                    "\t\t,sum(conn.dynamic_sql_stmts) as dynamic_sql_stmts "+
                    "\t\t,sum(conn.static_sql_stmts) as static_sql_stmts "+
                    "\t\t,sum(conn.xquery_stmts) as xquery_stmts "+
                    "\t\t,min(conn.connection_start_time) as connection_start_time "+              
                    "\t\t,sum(conn.pool_data_l_reads) as pool_data_l_reads "+  
                    "\t\t,sum(conn.pool_index_l_reads) as pool_index_l_reads "+           
                    "\t\t,sum(conn.pool_temp_data_l_reads + conn.pool_temp_index_l_reads "+   
                    "\t\t\t+ conn.pool_temp_xda_l_reads + conn.pool_temp_col_l_reads " +
                    "\t\t\t) as logical_temp_reads "+                   
                    "\t\t,sum(conn.sort_overflows) as sort_overflows "+
                    "\t\t,sum(conn.hash_join_overflows) as hash_join_overflows "+
                    "\t\t,min(conn.COORD_MEMBER) as COORD_MEMBER "+
                    "\t\t,sum(conn.total_connect_request_time + conn.total_connect_authentication_time " +
                    "\t\t\t) as total_connect_time_ms "+         
                    "\t\t,sum(conn.total_cpu_time) as total_cpu_time "+    
                    "\t\t,sum(stmt_total_cpu_time_us) as stmt_total_cpu_time_us "+             
                    "\t\t,sum(query_cost_estimate) as query_cost_estimate "+
                    "\tfrom table(mon_get_connection(null, xxx, 1)) as conn "+
                    "\t\tleft outer join mem_tab "+
                    "\t\t\ton conn.application_handle = mem_tab.application_handle and conn.member = mem_tab.member " +
                    "\t\tleft outer join act_tab "+
                    "\t\t\ton conn.application_handle = act_tab.application_handle and conn.member = act_tab.member "+
                    "\tgroup by conn.application_handle "+

                    "\t) "+
                    "select conn.application_handle " +
                    "\t,agg.total_io "+
                    "\t,agent.event_state, agent.event_type, agent.event_object "+
                    "\t,conn.application_name "+
                    " ,agg.activity_type "+
                    "\t,agg.rows_read "+
                    "\t,agg.rows_modified " +
                    "\t,agg.io_reads " +
                    "\t,agg.io_writes " +
                    "\t,agg.memory_pool_used_bytes " +
                    "\t,agg.num_assoc_agents "+
                    "\t,agg.query_actual_degree "+
                    "\t,agg.lock_wait_time_sec "+
                    "\t,agg.num_locks_held "+
                    "\t,agg.total_section_sort_time_sec "+
                    "\t,agg.rows_returned "+
                    "\t,agg.fetch_count "+
                    "\t,agg.dynamic_sql_stmts "+
                    "\t,agg.static_sql_stmts "+
                    "\t,agg.xquery_stmts " +
                    "\t,conn.execution_id " +
                    "\t,conn.system_auth_id " +
                    "\t,conn.client_hostname "+
                    "\t,conn.client_platform "+ 
                    "\t,agg.connection_start_time " +
                    "\t,conn.uow_start_time as uow_start_time "+                                            
                    "\t,case when conn.uow_start_time is null then null "+   
                    "\t\telse cast(((cast(julian_day(current timestamp) as decfloat(34)) * 86400 "+
                    "\t\t+ extract(hour from current timestamp) * 60 * 60 "+
                    "\t\t+ extract(minute from current timestamp) * 60 "+
                    "\t\t+ extract(second from current timestamp) "+
                    "\t\t- (cast(julian_day(conn.uow_start_time) as decfloat(34)) * 86400 "+
                    "\t\t+ extract(hour from conn.uow_start_time) * 60 * 60 "+
                    "\t\t+ extract(minute from conn.uow_start_time) * 60 "+
                    "\t\t+ extract(second from conn.uow_start_time)))) as double) "+
                    "\t\tend as uow_state_time_sec "+   
                    "\t,agg.pool_data_l_reads "+
                    "\t,agg.pool_index_l_reads "+
                    "\t,agg.logical_temp_reads "+                   
                    "\t,agg.sort_overflows "+
                    "\t,agg.hash_join_overflows "+            
                    "\t,conn.client_pid "+   
                    "\t,agg.COORD_MEMBER "+    
                    "\t,agg.total_connect_time_ms "+   
                    "\t,agg.total_cpu_time "+
                    "\t,agg.stmt_total_cpu_time_us "+             
                    "\t,agg.query_cost_estimate "+
                    "\t,conn.last_request_type as last_request_type "+
                	"\t,case when conn.is_system_appl = 0 then varchar('No', 3) "+
            		"\t\telse varchar('Yes', 3) "+
        		"\t\tend"+
            		"\tas internal_appl"+
                    " from table(mon_get_connection(null, xxx, 1)) as conn "+
                    "\tinner join agg "+
                    "\t\ton conn.application_handle = agg.application_handle and conn.member = agg.COORD_MEMBER "+                          
                    "\tleft join agent "+                
                    "\t\ton agg.application_handle = agent.application_handle ";

    /**
     * Column layout for the connections result, one entry per displayed column. Each entry gives a
     * two-line header, a grid name and a format for "connectionGrid", then the same for
     * "odConnectionGrid". It then gives a number, the upper-case result column name, and a
     * priority. Counter columns use PER_SEC_LABEL with a "/s" header in connectionGrid but plain
     * LONG totals in odConnectionGrid. Lock wait and session CPU likewise switch from PERCENT_SEC
     * and PERCENT_US to DOUBLE and LONG. A column name here must match a result column name
     * exactly, so renaming an alias in the query means renaming it here too. Only
     * APPLICATION_HANDLE carries HI.
     */
    public static final GridColDesc[] connectionsGCD = new GridColDesc[]{
        new GridColDesc("Application",  "Handle",       "connectionGrid",       GridColFmt.CUSTOM_LJ,   "Application", "Handle", "odConnectionGrid", GridColFmt.CUSTOM_LJ,   11, "APPLICATION_HANDLE", HI), 
        new GridColDesc("Session CPU %", "Total",       "connectionGrid",       GridColFmt.CUSTOM_RJ,   "Session CPU %", "Total", "odConnectionGrid", GridColFmt.CUSTOM_RJ,   13, "SESSION_TOTAL_CPU_RATIO", MD),
        new GridColDesc("Stmt CPU %", "Total", "connectionGrid",       GridColFmt.CUSTOM_RJ,   "Stmt CPU %", "Total", "odConnectionGrid",     GridColFmt.CUSTOM_RJ,   10, "STMT_TOTAL_CPU_RATIO", MD),
        new GridColDesc("IO %", "Total", "connectionGrid",GridColFmt.CUSTOM_RJ,   "IO %", "Total", "odConnectionGrid", GridColFmt.CUSTOM_RJ,   6, "IO_TOTAL_RATIO", MD),
        new GridColDesc("Memory %", "Total", "connectionGrid",      GridColFmt.CUSTOM_RJ,   "Memory %", "Total", "odConnectionGrid", GridColFmt.CUSTOM_RJ,       8,  "MEM_TOTAL_RATIO", MD),
        new GridColDesc("Event", "State", "connectionGrid",      GridColFmt.CUSTOM_LJ,   "Event", "State", "odConnectionGrid", GridColFmt.CUSTOM_LJ,      12, "EVENT_STATE", MD),
        new GridColDesc("Event", "Type", "connectionGrid",      GridColFmt.CUSTOM_LJ,   "Event", "Type", "odConnectionGrid", GridColFmt.CUSTOM_LJ,      12, "EVENT_TYPE", MD),
        new GridColDesc("Event", "Object", "connectionGrid",      GridColFmt.CUSTOM_LJ,   "Event", "Object", "odConnectionGrid", GridColFmt.CUSTOM_LJ,      12, "EVENT_OBJECT", MD),
        new GridColDesc("Application",  "Name",         "connectionGrid",      GridColFmt.CUSTOM_LJ,   "Application", "Name", "odConnectionGrid",     GridColFmt.CUSTOM_LJ,   11, "APPLICATION_NAME", MD),
        new GridColDesc("Rows", "Read/s", "connectionGrid", GridColFmt.PER_SEC_LABEL, "Rows", "Read", "odConnectionGrid", GridColFmt.LONG, 10,  "ROWS_READ", MD),
        new GridColDesc("Rows", "Written/s",        "connectionGrid",      GridColFmt.PER_SEC_LABEL,   "Rows", "Written", "odConnectionGrid", GridColFmt.LONG, 9,  "ROWS_MODIFIED", MD),
        new GridColDesc("IO", "Reads/s",        "connectionGrid",      GridColFmt.PER_SEC_LABEL,   "IO", "Reads", "odConnectionGrid", GridColFmt.LONG, 6, "IO_READS", MD),
        new GridColDesc("IO", "Writes/s",        "connectionGrid",      GridColFmt.PER_SEC_LABEL,   "IO", "Writes", "odConnectionGrid", GridColFmt.LONG, 8, "IO_WRITES", MD),
        new GridColDesc("Session", "Memory",   "connectionGrid",      GridColFmt.PROMOTE_BYTES_LABEL,   "Session", "Memory", "odConnectionGrid", GridColFmt.PROMOTE_BYTES_LABEL, 7, "MEMORY_POOL_USED_BYTES", MD),
        new GridColDesc("Assoc.", "Agents", "connectionGrid", GridColFmt.LONG,   "Assoc.", "Agents", "odConnectionGrid", GridColFmt.LONG,   6,  "NUM_ASSOC_AGENTS", LO),
        new GridColDesc("Paral.", "Degree", "connectionGrid", GridColFmt.INT,   "Paral.", "Degree", "odConnectionGrid", GridColFmt.INT,   6,  "QUERY_ACTUAL_DEGREE", LO),
        new GridColDesc("Lockwait",     "Time",         "connectionGrid",      GridColFmt.PERCENT_SEC,   "Lockwait", "Time(s)", "odConnectionGrid", GridColFmt.DOUBLE,   8, "LOCK_WAIT_TIME_SEC", MD),
        new GridColDesc("Locks",     "Held",         "connectionGrid",      GridColFmt.LONG,   "Locks", "Held", "odConnectionGrid", GridColFmt.LONG,   5,  "NUM_LOCKS_HELD", MD), 
        new GridColDesc("Sort",      "Time(s)",      "connectionGrid",      GridColFmt.DOUBLE,   "Sort", "Time(s)", "odConnectionGrid", GridColFmt.DOUBLE,   7, "TOTAL_SECTION_SORT_TIME_SEC", MD),
        new GridColDesc("Rows",      "Returned/s",   "connectionGrid",      GridColFmt.PER_SEC_LABEL,   "Rows", "Returned", "odConnectionGrid", GridColFmt.LONG, 10, "ROWS_RETURNED", MD),
        new GridColDesc("Fetch Count",      "(Stmt)/s",   "connectionGrid",      GridColFmt.PER_SEC_LABEL,   "Fetch Count", "(Stmt)", "odConnectionGrid", GridColFmt.LONG,   11, "FETCH_COUNT", LO),  
        new GridColDesc("Dynamic",   "SQL/s",        "connectionGrid",      GridColFmt.PER_SEC_LABEL,   "Dynamic",     "SQL",    "odConnectionGrid", GridColFmt.LONG,   7,  "DYNAMIC_SQL_STMTS", LO), 
        new GridColDesc("Static",    "SQL/s",        "connectionGrid",      GridColFmt.PER_SEC_LABEL,   "Static", "SQL", "odConnectionGrid", GridColFmt.LONG,   6,  "STATIC_SQL_STMTS", LO), 
        new GridColDesc("#of",  "XQueries/s",    "connectionGrid",      GridColFmt.PER_SEC_LABEL,   "#of", "XQueries", "odConnectionGrid", GridColFmt.LONG,   10, "XQUERY_STMTS", LO),
        new GridColDesc("OS",        "User",         "connectionGrid",      GridColFmt.LJ_TEXT,         "OS", "User", "odConnectionGrid", GridColFmt.LJ_TEXT,         8, "EXECUTION_ID", MD),
        new GridColDesc("DB",        "User",         "connectionGrid",      GridColFmt.LJ_TEXT,         "DB", "User", "odConnectionGrid", GridColFmt.LJ_TEXT,         8,"SYSTEM_AUTH_ID", MD),
        new GridColDesc("Client",    "HostName",   "connectionGrid",      GridColFmt.LJ_TEXT,         "Client", "HostName", "odConnectionGrid", GridColFmt.LJ_TEXT,         8, "CLIENT_HOSTNAME", MD),         
        new GridColDesc("Client",    "Platform",     "connectionGrid",      GridColFmt.LJ_TEXT,        "Client", "Platform", "odConnectionGrid", GridColFmt.LJ_TEXT,        8, "CLIENT_PLATFORM", LO),
        new GridColDesc("Conection", "Start Time","connectionGrid",      GridColFmt.TS2DATETIME,                "Conection", "Start Time", "odConnectionGrid", GridColFmt.TS2DATETIME,       19, "CONNECTION_START_TIME", MD),
        new GridColDesc("Status",    "Enter Time", "connectionGrid",      GridColFmt.TS2DATETIME,   "Status", "Enter Time", "odConnectionGrid", GridColFmt.TS2DATETIME, 19, "UOW_START_TIME", MD),  
        new GridColDesc("TimeIn",    "Status(s)",    "connectionGrid",      GridColFmt.DOUBLE,        "TimeIn",     "Status(s)",    "odConnectionGrid",     GridColFmt.DOUBLE,        9,  "UOW_STATE_TIME_SEC", MD),           
        new GridColDesc("IO Type",      "(Data/Index/Temp)", "connectionGrid", GridColFmt.CUSTOM_RJ,   "IO Type", "(Data/Index/Temp)", "odConnectionGrid", GridColFmt.CUSTOM_RJ,   17, "IO_TYPE", MD), 
        new GridColDesc("Sort",  "Overflow/s",                  "connectionGrid",      GridColFmt.PER_SEC_LABEL,   "Sort", "Overflow", "odConnectionGrid", GridColFmt.LONG, 10, "SORT_OVERFLOWS", MD), 
        new GridColDesc("Hash Join", "Overflow/s",              "connectionGrid",      GridColFmt.PER_SEC_LABEL,   "Hash Join", "Overflow", "odConnectionGrid", GridColFmt.LONG, 11, "HASH_JOIN_OVERFLOWS", MD),
        new GridColDesc("Client", "PID", "connectionGrid",   GridColFmt.LONG,   "Client", "PID", "odConnectionGrid", GridColFmt.LONG,   6, "CLIENT_PID", LO),
        
        new GridColDesc("Coordinator", "Number",  "connectionGrid",       GridColFmt.INT,         "Coordinator", "Number", "odConnectionGrid", GridColFmt.INT, 11, "COORD_MEMBER", MD),
        new GridColDesc("Last", "Operation",  "connectionGrid",       GridColFmt.LJ_TEXT,         "Last", "Operation", "odConnectionGrid", GridColFmt.LJ_TEXT, 9, "LAST_REQUEST_TYPE", MD),
        
        new GridColDesc("TimeTo", "Connect(ms)",  "connectionGrid",       GridColFmt.LONG,         "TimeTo", "Connect(ms)", "odConnectionGrid", GridColFmt.LONG, 11, "TOTAL_CONNECT_TIME_MS", LO),
        new GridColDesc("Session", "CPU",  "connectionGrid",       GridColFmt.PERCENT_US,         "Session", "CPU(us)", "odConnectionGrid", GridColFmt.LONG, 11, "TOTAL_CPU_TIME", LO),
        new GridColDesc("Statement", "CPU(us)",  "connectionGrid",       GridColFmt.LONG,         "Statement", "CPU(us)", "odConnectionGrid", GridColFmt.LONG, 8, "STMT_TOTAL_CPU_TIME_US", LO),
        new GridColDesc("Max Cost", "Estimate",  "connectionGrid",       GridColFmt.LONG,         "Max Cost", "Estimate", "odConnectionGrid", GridColFmt.LONG, 8, "QUERY_COST_ESTIMATE", MD),
        new GridColDesc("Internal", "Application", "connectionGrid",       GridColFmt.LJ_TEXT,         "Internal","Application", "odConnectionGrid", GridColFmt.LJ_TEXT, 11, "INTERNAL_APPL", MD) 
    };


    /**
     * Nineteen roles, every one RAW. The count and order are the contract with whatever reads this
     * array, so adding or removing a column means adding or removing a role here.
     */
    public static final ColRole odPkgCacheColRole[] = {
    	RAW, RAW, RAW, RAW, RAW, 
        RAW, RAW, RAW, RAW, RAW, 
        RAW, RAW, RAW, RAW, 
        RAW, RAW, RAW, RAW, 
        RAW 
    };


} // class TxtRtmonQueries
