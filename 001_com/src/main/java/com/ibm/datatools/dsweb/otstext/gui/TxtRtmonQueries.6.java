package com.ibm.datatools.dsweb.otstext.gui;
import static com.ibm.datatools.dsweb.otstext.grid.GridColFmt.*;

import com.ibm.datatools.dsweb.otstext.grid.GridColDesc;
import com.ibm.datatools.dsweb.otstext.grid.GridColDesc.GridColPriority;
import com.ibm.datatools.rtmon.engine.ColRole;

/**
 * Holds the lock views as matching sets of SQL text, per-column role arrays and grid column
 * descriptors, keyed by data-set names such as "odLockedObjects".
 */
public class TxtRtmonQueries {

	/**
	 * These are short aliases so the role and priority arrays below stay readable on one line.
	 */
	private static final ColRole RAW = ColRole.RAW;
	private static final ColRole ROW_ID = ColRole.ROW_ID;
	private static final GridColPriority HI = GridColPriority.HI;
	private static final GridColPriority MD = GridColPriority.MD;
	private static final GridColPriority LO = GridColPriority.LO;

	/**
	 * Lock Statistics
	 */
	public static final GridColDesc[] lockStatisticsGCD = new GridColDesc[] {
			new GridColDesc("Application", "Handle", "lockStatistics",LONG, "Application", "Handle","odLockStatistics",LONG,11, "APPLICATION_HANDLE",HI),
			new GridColDesc("Application", "Name", "lockStatistics",LJ_TEXT, "Application", "Name", "odLockStatistics",LJ_TEXT,11, "APPLICATION_NAME",HI),
			new GridColDesc("User", "ID", "lockStatistics",LJ_TEXT, "User", "ID","odLockStatistics",LJ_TEXT,12, "SESSION_AUTH_ID",HI),
			new GridColDesc("Lock", "Waits/s", "lockStatistics",PER_SEC_LABEL, "Lock", "Waits","odLockStatistics",LONG,10, "LOCK_WAITS",HI),
			new GridColDesc("Lock Wait", "Time %", "lockStatistics",CUSTOM_RJ, "Lock Wait","Time(s)","odLockStatistics",LONG, 8, "LOCK_WAIT_TIME", HI),
			new GridColDesc("Lock", "Timeouts/s", "lockStatistics",PER_SEC_LABEL, "Lock", "Timeouts","odLockStatistics",LONG,10, "LOCK_TIMEOUTS",MD),
			new GridColDesc("Lock", "Escalations/s", "lockStatistics",PER_SEC_LABEL, "Lock", "Escalations","odLockStatistics",LONG,	13, "LOCK_ESCALS",MD),
			new GridColDesc("Dead", "Locks/s", "lockStatistics", PER_SEC_LABEL, "Dead","Locks", "odLockStatistics",LONG,10, "DEADLOCKS",HI),
			new GridColDesc("UOW", "State", "lockStatistics", LJ_TEXT, "UOW", "State","odLockStatistics",LJ_TEXT,12, "WORKLOAD_OCCURRENCE_STATE",HI),
			new GridColDesc("Conection", "Start Time", "lockStatistics", TS2DATETIME, "Conection", "Start Time","odLockStatistics",	TS2DATETIME,19,"CONNECTION_START_TIME",MD),
			new GridColDesc("Coordinator", "Number", "lockStatistics", INT, "Coordinator", "Number", "odLockStatistics", INT, 11,"COORD_MEMBER", LO),
			new GridColDesc("% CPU Time", "", "lockStatistics", CUSTOM_RJ, "Total", "CPU Time", "odLockStatistics",LONG, 13, "TOTAL_CPU_TIME", LO),
			new GridColDesc("Memory Pool", "Used(KB)", "lockStatistics",	PROMOTE_BYTES_LABEL, "Memory Pool", "Used(KB)","odLockStatistics",	PROMOTE_BYTES_LABEL,12,"MEMORY_POOL_USED", LO),
			new GridColDesc("Rows", "Read/s",  "lockStatistics",PER_SEC_LABEL, "Rows", "Read", "odLockStatistics", LONG, 10, "TOTAL_ROWS_READ", MD),
			new GridColDesc("Logical", "reads/s","lockStatistics", PER_SEC_LABEL, "Logical", "reads","odLockStatistics",LONG,10,"POOL_L_READS", MD),
			new GridColDesc("Locks", "Held", "lockStatistics",LONG, "Locks", "Held","odLockStatistics",LONG,5,"NUM_LOCKS_HELD",HI),
			new GridColDesc("Log Used", "(KB)", "lockStatistics",PROMOTE_BYTES_LABEL, "Log Used", "(KB)", "odLockStatistics", PROMOTE_BYTES_LABEL, 8,"UOW_LOG_SPACE_USED", MD),
			new GridColDesc("Idle", "Time", "lockStatistics",LONG, "Idle", "Time","odLockStatistics",LONG,10,"IDLE_TIME_SEC", LO),
			new GridColDesc("Workload", "Name", "lockStatistics",LJ_TEXT, "Workload", "Name","odLockStatistics",LJ_TEXT,8,"WORKLOAD_NAME",LO)
		};

	/**
	 * Locked Objects
	 */
	public static final String OD_LOCKED_OBJECTS = "odLockedObjects";

	/**
	 * There is one role per selected column, in select order, so any change to the column list
	 * must change this array too. The first column, lock_name, is the row id.
	 */
	public static final ColRole[] odLockedObjectsColRole = new ColRole[] {
			ROW_ID, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW,
			RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW
		};

	/**
	 * The statement texts are cut to 32000 characters and cast to VARCHAR, so both come back as
	 * plain strings rather than large objects. The query selects 20 columns, which matches the 20
	 * entries of odLockedObjectsColRole.
	 */
	public static final String lockedObjectsDB2_10_1_2 = " select lock_name , lock_object_type , lock_wait_elapsed_time , tabschema , tabname , data_partition_id , lock_mode , lock_current_mode , lock_mode_requested , req_application_handle , req_agent_tid , req_member , req_application_name , req_userid , trim(cast(substr(req_stmt_text,1,32000) as varchar(32000))) as req_stmt_text , hld_application_handle , hld_member , hld_application_name , hld_userid , trim(cast(substr(hld_current_stmt_text,1,32000) as varchar(32000))) as hld_current_stmt_text from sysibmadm.mon_lockwaits";

	/**
	 * The grid shows the requesting side only. The hld_ columns and data_partition_id are fetched
	 * but have no descriptor. "Lock Mode" is the requested mode, while "Original Lock mode" is the
	 * current mode.
	 */
	public static final GridColDesc[] lockedObjectsGCD = new GridColDesc[] {
			new GridColDesc("Application", "Handle", LONG, 11, "odLockedObjects", "REQ_APPLICATION_HANDLE", HI),
			new GridColDesc("Application", "Name", LJ_TEXT, 11, "odLockedObjects", "REQ_APPLICATION_NAME", HI),
			new GridColDesc("User", "ID", LJ_TEXT, 12, "odLockedObjects", "REQ_USERID", HI),
			new GridColDesc("Object", "Type", LJ_TEXT, 10, "odLockedObjects", "LOCK_OBJECT_TYPE", MD),
			new GridColDesc("Table", "Schema", LJ_TEXT, 8, "odLockedObjects", "TABSCHEMA", MD),
			new GridColDesc("Table", "Name", LJ_TEXT, 8, "odLockedObjects", "TABNAME", MD),
			new GridColDesc("Lock", "Name", LJ_TEXT, 26, "odLockedObjects", "LOCK_NAME", MD),
			new GridColDesc("Lock", "Mode", LJ_TEXT, 4, "odLockedObjects", "LOCK_MODE_REQUESTED", MD),
			new GridColDesc("Original", "Lock mode", LJ_TEXT, 6, "odLockedObjects", "LOCK_CURRENT_MODE", MD),
			new GridColDesc("Wait", "Time (s)", LONG, 10, "odLockedObjects", "LOCK_WAIT_ELAPSED_TIME", HI),
			new GridColDesc("SQL", "", LJ_TEXT, 30, "odLockedObjects", "REQ_STMT_TEXT", LO),
			new GridColDesc("Database", "Member", INT, 11, "odLockedObjects", "REQ_MEMBER", LO)
		};

	/**
	 * Lock Blockers
	 */
	public static final String OD_LOCK_BLOCKERS = "odLockBlockers";

	/**
	 * There are 12 roles for the 12 output columns of odLockBlockersDB2_10_1_2, with
	 * HOLDER_APPLICATION_HANDLE as the row id. Keep the length in step with that select list.
	 */
	public static final ColRole[] odLockBlockersColRole = new ColRole[] {
			ROW_ID, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW
		};

	/**
	 * Waiters are locks in status W or C, holders are locks in status G, and the two are paired on
	 * lock_name. Only holders with at least one waiter appear. Each row is one holder per member,
	 * name, user, state and mode. For example, if two applications wait on a lock the holder owns,
	 * with waits of 5 and 3, then NUM_WAITERS is 2, the total wait is 8 and the maximum is 5.
	 * HOLDER_IS_BLOCKED counts the holder's own waiting locks, matched on application handle only,
	 * so any value above 0 means the blocker is itself waiting.
	 */
	public static final String odLockBlockersDB2_10_1_2 = "with lk_waiters as ( \t select l.application_handle \t\t , l.member \t\t , s.application_name as application_name \t\t , u.workload_occurrence_state \t\t , l.lock_status            \t\t , l.lock_mode              \t\t , l.lock_name \t\t , u.num_locks_held \t\t , u.lock_waits \t\t , u.lock_wait_time \t from table(mon_get_locks(null,xxx)) l \t join table(mon_get_unit_of_work(l.application_handle,l.member)) u \t \ton l.application_handle = u.application_handle and l.member = u.member \t join table(wlm_get_service_class_workload_occurrences(null,null,xxx)) s \t \ton l.application_handle = s.application_handle and l.member = s.member \t where \t\tl.lock_status in ('W','C') \t) , \tlks_held as ( \t\tselect l.application_handle \t\t\t, l.member \t\t\t, s.session_auth_id as session_auth_id \t\t\t, s.application_name as application_name \t\t\t, u.workload_occurrence_state \t\t\t, l.lock_status            \t\t\t, l.lock_mode              \t\t\t, l.lock_name \t\t\t, u.num_locks_held \t\t\t, u.lock_waits \t\t\t, u.lock_wait_time \t\tfrom table(mon_get_locks(null,xxx)) l \t\tjoin table(mon_get_unit_of_work(l.application_handle,l.member)) u \t\t\ton l.application_handle = u.application_handle and l.member = u.member \t\tjoin table(wlm_get_service_class_workload_occurrences(null,null,xxx)) s \t\t\ton l.application_handle = s.application_handle and l.member = s.member \t\twhere l.lock_status='G' \t) select lh.application_handle as holder_application_handle \t, lh.member as member \t, lh.application_name as holder_application_name \t, lh.session_auth_id as session_auth_id \t, lh.workload_occurrence_state as holder_transaction_state \t, lh.lock_mode as holder_lock_mode \t, sum(lh.lock_waits) as holder_lock_waits \t, sum(lh.num_locks_held) as holder_num_locks_held \t, count(*) as num_waiters \t, sum(lw.lock_wait_time) as waiter_total_wait_time \t, max(lw.lock_wait_time) as waiter_max_wait_time \t, (\tselect count(*) from lk_waiters lkw \t\twhere lkw.application_handle = lh.application_handle \t\t) as holder_is_blocked from lks_held lh, lk_waiters lw where lh.lock_name = lw.lock_name group by lh.application_handle, lh.member, \t  lh.application_name, lh.session_auth_id, \t  lh.workload_occurrence_state, lh.lock_mode ";

	/**
	 * Each descriptor names an output column of odLockBlockersDB2_10_1_2 in upper case, the form
	 * DB2 returns for unquoted names. A renamed SQL alias must be renamed here as well.
	 */
	public static final GridColDesc[] odLockBlockersGCD = new GridColDesc[] {
			new GridColDesc("Application", "Handle", LONG, 12, "odLockBlockers", "HOLDER_APPLICATION_HANDLE", HI),
			new GridColDesc("Member", "", LONG, 6, "odLockBlockers", "MEMBER", LO),
			new GridColDesc("Application", "Name", LJ_TEXT, 20, "odLockBlockers", "HOLDER_APPLICATION_NAME", HI),
			new GridColDesc("Transaction", "State", LJ_TEXT, 12, "odLockBlockers", "HOLDER_TRANSACTION_STATE", HI),
			new GridColDesc("User", "ID", LJ_TEXT, 12, "odLockBlockers", "SESSION_AUTH_ID", HI),
			new GridColDesc("Lock", "Mode", LJ_TEXT, 8, "odLockBlockers", "HOLDER_LOCK_MODE", MD),
			new GridColDesc("Number of", "Lock Waits", LONG, 10, "odLockBlockers", "HOLDER_LOCK_WAITS", MD),
			new GridColDesc("Number of", "Lock Held", LONG, 9, "odLockBlockers", "HOLDER_NUM_LOCKS_HELD", MD),
			new GridColDesc("Number of", "Transactions Blocked", LONG, 20, "odLockBlockers", "NUM_WAITERS", HI),
			new GridColDesc("Lock Wait Time of", "Blocked Transactions (ms)", LONG, 25, "odLockBlockers", "WAITER_TOTAL_WAIT_TIME", HI),
			new GridColDesc("Maximum", "Wait Time", LONG, 9, "odLockBlockers", "WAITER_MAX_WAIT_TIME", MD),
			new GridColDesc("Is", "Blocked", CUSTOM_LJ, 8, "odLockBlockers", "HOLDER_IS_BLOCKED", HI)
		};

	/**
	 * Locks
	 */
	public static final String OD_LOCKS = "odLocks";

	/**
	 * There are 13 roles for the 13 output columns of the odLocks queries. None is ROW_ID, because
	 * no single selected column is unique after the final grouping.
	 */
	public static final ColRole[] odLocksColRole = new ColRole[] {
			RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW, RAW
		};

	/**
	 * lk_blockers counts holder and waiter pairs per handle and member. It reaches lockt through a
	 * left join, so IS_BLOCKER is null, not 0, for sessions that block nobody. LOCKED_BY is set
	 * only for waiting or converting locks, and it takes the first granted holder of the same lock
	 * name, so other holders are not shown. OBJECT_NAME comes out null when no table row matches,
	 * because concat with null yields null. The final group by sums lock_count across rows that
	 * agree on all other columns, so several locks with the same mode and status on one object
	 * show as a single row.
	 */
	public static final String odLocksSql_10_5 = "with \tlk_waiters as ( \t\tselect \t\t\tl.application_handle \t\t  , l.member \t\t  , l.lock_name \t\tfrom table(mon_get_locks(null,xxx)) l \t\twhere l.lock_status in ('W','C') \t) \t, \tlks_held as ( \t\tselect \t\t\tl.application_handle \t\t  , l.member \t\t  , l.lock_name \t\tfrom table(mon_get_locks(null,xxx)) l \t\twhere l.lock_status = 'G' \t) \t, \tlk_blockers as ( \t\tselect \t\t\tlh.application_handle as application_handle \t\t  , lh.member as member \t\t  , count(*) as is_blocker \t\tfrom lks_held lh, lk_waiters lw \t\twhere lh.lock_name = lw.lock_name \t\tgroup by lh.application_handle, lh.member \t) \t, \tlockt as ( \t\tselect l.application_handle as agentid \t\t\t, a.application_name as app_name \t\t\t, a.event_state, a.event_type, a.event_object \t\t\t, concat(concat(strip(t.tabschema, BOTH, ' '), '.'), t.tabname) as object_name \t\t\t, l.lock_mode \t\t\t, l.lock_object_type as object_type \t\t\t, l.lock_status \t\t\t, l.lock_count \t\t\t, lb.is_blocker \t\t\t, case when l.lock_status in ('W','C') then \t\t\t\t( \tselect application_handle \t\t\t\t\tfrom lks_held \t\t\t\t\twhere lock_name = l.lock_name fetch first rows only \t\t\t\t) \t\t\t\telse null \t\t\t\tend as locked_by \t\t\t, ts.tbsp_name as tbspace \t\tfrom table(mon_get_locks(null,xxx)) l \t\tleft join table(mon_get_agent(null,null,null,xxx)) a \t\t\ton  a.application_handle = l.application_handle and a.agent_type='COORDINATOR' \t\t\t\tand a.application_handle<>0 \t\tleft join table(mon_get_table(null,null, xxx)) t \t\t\ton  l.tab_file_id = t.tab_file_id and l.tbsp_id = t.tbsp_id \t\t\t\tand l.member = t.member \t\tleft join lk_blockers lb \t\t\ton l.application_handle = lb.application_handle and l.member = lb.member \t\tleft join table(mon_get_tablespace(null, xxx)) ts \t\t\ton l.tbsp_id = ts.tbsp_id and l.member = ts.member \t) select agentid, app_name, event_state, event_type, event_object, object_name, lock_mode, object_type, lock_status, sum(lock_count) as lock_count, is_blocker, locked_by, tbspace from lockt group by agentid,app_name,event_state, event_type, event_object, object_name, lock_mode, object_type, lock_status, is_blocker, locked_by, tbspace ";

	/**
	 * This query has the same 13 output columns, in the same order, as odLocksSql_10_5, so
	 * odLocksColRole fits both. It differs only in taking coordinator agents from
	 * wlm_get_service_class_agents. lock_name is selected inside lockt but is dropped from the
	 * final select and the group by.
	 */
	public static final String odLocksSql_old = "with \tlk_waiters as ( \t\tselect \t\t\tl.application_handle \t\t  , l.member \t\t  , l.lock_name \t\tfrom table(mon_get_locks(null,xxx)) l \t\twhere l.lock_status in ('W','C') \t) \t, \tlks_held as ( \t\tselect \t\t\tl.application_handle \t\t  , l.member \t\t  , l.lock_name \t\tfrom table(mon_get_locks(null,xxx)) l \t\twhere l.lock_status = 'G' \t) \t, \tlk_blockers as ( \t\tselect \t\t\tlh.application_handle as application_handle \t\t  , lh.member as member \t\t  , count(*) as is_blocker \t\tfrom lks_held lh, lk_waiters lw \t\twhere lh.lock_name = lw.lock_name \t\tgroup by lh.application_handle, lh.member \t) \t, \tlockt as ( \t\tselect l.application_handle as agentid \t\t\t, a.application_name as app_name \t\t\t, a.event_state, a.event_type, a.event_object \t\t\t, lock_name \t\t\t, concat(concat(strip(t.tabschema, BOTH, ' '), '.'), t.tabname) as object_name \t\t\t, l.lock_mode \t\t\t, l.lock_object_type as object_type \t\t\t, l.lock_status \t\t\t, l.lock_count \t\t\t, lb.is_blocker \t\t\t, case when l.lock_status in ('W','C') then \t\t\t\t( \tselect application_handle \t\t\t\t\tfrom lks_held \t\t\t\t\twhere lock_name = l.lock_name fetch first rows only \t\t\t\t) \t\t\t\telse null \t\t\t\tend as locked_by \t\t\t, ts.tbsp_name as tbspace \t\tfrom table(mon_get_locks(null,xxx)) l \t\tleft join table(wlm_get_service_class_agents(null,null,null,xxx)) a \t\ton  a.application_handle = l.application_handle and a.agent_type='COORDINATOR' \t\t\t\tand a.application_handle<>0 \t\tleft join table(mon_get_table(null,null, xxx)) t \t\t\ton  l.tab_file_id = t.tab_file_id and l.tbsp_id = t.tbsp_id \t\t\t\tand l.member = t.member \t\tleft join lk_blockers lb \t\t\ton l.application_handle = lb.application_handle and l.member = lb.member \t\tleft join table(mon_get_tablespace(null, xxx)) ts \t\t\ton l.tbsp_id = ts.tbsp_id and l.member = ts.member \t) select agentid, app_name, event_state, event_type, event_object, object_name, lock_mode, object_type, lock_status, sum(lock_count) as lock_count, is_blocker, locked_by, tbspace from lockt group by agentid,app_name,event_state, event_type, event_object, object_name, lock_mode, object_type, lock_status, is_blocker, locked_by, tbspace ";

}
