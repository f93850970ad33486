-- Repository schema of the monitoring engine (RtmonPersist, RtmonPersistMap): run once in the
-- repository database before RtmonEngine.addRepoDatabase. Statements end with ';'.
--
-- Besides these tables, each monitored query <queryId> that is persisted needs
--   ibm_rtmon_data."<queryId>" (dbconn_int integer, collected timestamp, <the query's columns>)
-- and each query with baselined metrics needs
--   ibm_rtmon_baseline."<queryId>" (dbconn_int, col_int, subset_int, baseline_int integer,
--     wk0_ts bigint, wk0_mo0 .. wk0_mo2, wk0_min, wk0_max double, ... the same for wk1 .. wk4)
-- (see rtmonExampleRepository.sql for the example's queries).

create schema ibm_rtmon_metadata;
create schema ibm_rtmon_data;
create schema ibm_rtmon_baseline;

-- id maps: each string id (database connection, column, query, statement type, subset, user
-- baseline) gets a small integer
create table ibm_rtmon_metadata.rtmon_map_col (col_int integer not null generated always as identity primary key, col_id varchar(1024) not null unique);
create table ibm_rtmon_metadata.rtmon_map_dbconn (dbconn_int integer not null generated always as identity primary key, dbconn_id varchar(1024) not null unique);
create table ibm_rtmon_metadata.rtmon_map_query (query_int integer not null generated always as identity primary key, query_id varchar(1024) not null unique);
create table ibm_rtmon_metadata.rtmon_map_stmt_type (stmt_type_int integer not null generated always as identity primary key, stmt_type_id varchar(1024) not null unique);
create table ibm_rtmon_metadata.rtmon_map_subset (subset_int integer not null generated always as identity primary key, subset_id varchar(1024) not null unique);
create table ibm_rtmon_metadata.rtmon_map_ubase (ubase_int integer not null generated always as identity primary key, ubase_id varchar(1024) not null unique);

-- user baselines: one directory row per baseline, one data row per query column and subset
create table ibm_rtmon_baseline.rtmon_user_baseline_directory (ubase_int integer not null, dbconn_int integer not null,
  start_ts bigint not null, stop_ts bigint not null, created_ts bigint not null, owner_id varchar(128));
create table ibm_rtmon_baseline.rtmon_user_baseline_data (ubase_int integer not null, query_int integer not null,
  col_int integer not null, subset_int integer not null, avg_value double, max_value double, min_value double,
  num_value double, ssd_value double);

-- events the engine moves from the database's event monitor tables (EvmonThresh); their timestamps
-- are kept as milliseconds since 1970
create schema ibm_rtmon_evmon;
create table ibm_rtmon_evmon.thresh_violations (dbconn_int integer not null, collected timestamp not null,
  viol_id bigint not null generated always as identity primary key,
  partition_key integer, activate_timestamp bigint, activity_collected char(1), activity_id integer,
  agent_id bigint, appl_id varchar(64), application_name varchar(256), client_acctng varchar(255),
  client_applname varchar(255), client_hostname varchar(255), client_pid bigint, client_platform varchar(12),
  client_port_number integer, client_prdid varchar(128), client_protocol varchar(10), client_userid varchar(255),
  client_wrkstnname varchar(255), connection_start_time bigint, coord_partition_num smallint,
  destination_service_class_id smallint, partition_number smallint, session_auth_id varchar(128),
  source_service_class_id smallint, system_auth_id varchar(128), threshold_action varchar(8),
  threshold_maxvalue bigint, threshold_predicate varchar(64), threshold_queuesize integer, thresholdid integer,
  time_of_violation bigint, uow_id integer, workload_id integer);
-- locking events (EvmonLocking); a statement text is kept as the id of its stored text
create table ibm_rtmon_evmon.lock_event (dbconn_int integer not null, collected timestamp not null,
  xmlid varchar(256) not null, event_id bigint, event_type varchar(128), event_timestamp bigint, member smallint,
  dl_conns integer, rolled_back_participant_no integer);
create table ibm_rtmon_evmon.lock_participants (dbconn_int integer not null, collected timestamp not null,
  xmlid varchar(256) not null, participant_no integer, participant_type varchar(10), participant_no_holding_lk integer,
  application_handle bigint, appl_id varchar(128), appl_name varchar(128), auth_id varchar(128), agent_tid bigint,
  coord_agent_tid bigint, agent_status varchar(32), lock_timeout_val bigint, lock_wait_val bigint, workload_id integer,
  workload_name varchar(128), service_class_id smallint, service_subclass_name varchar(128), current_request varchar(32),
  lock_escalation varchar(1), past_activities_wrapped varchar(10), client_userid varchar(255), client_wrkstnname varchar(255),
  client_applname varchar(255), client_acctng varchar(255), object_requested varchar(16), lock_name varchar(32),
  lock_object_type varchar(32), lock_object_type_id varchar(1), lock_attributes varchar(16), lock_current_mode varchar(10),
  lock_mode_requested varchar(10), lock_mode varchar(10), lock_count bigint, lock_hold_count bigint, lock_rriid bigint,
  lock_status varchar(10), lock_release_flags varchar(16), lock_wait_start_time bigint, lock_wait_end_time bigint,
  table_file_id bigint, table_name varchar(128), table_schema varchar(128), tablespace_name varchar(128),
  threshold_id integer, threshold_name varchar(128));
create table ibm_rtmon_evmon.lock_participant_activities (dbconn_int integer not null, collected timestamp not null,
  xmlid varchar(256) not null, participant_no integer, activity_id bigint, activity_type varchar(10), uow_id integer,
  package_name varchar(128), package_schema varchar(128), package_version_id varchar(64), consistency_token varchar(8),
  section_number bigint, reopt varchar(10), incremental_bind varchar(1), effective_isolation varchar(2),
  effective_query_degree integer, stmt_lock_timeout integer, stmt_type varchar(32), stmt_query_id bigint,
  stmt_nest_level integer, stmt_invocation_id bigint, stmt_source_id bigint, stmt_pkgcache_id bigint,
  stmt_first_use_time bigint, stmt_last_use_time bigint, stmt_text_id bigint);

-- activities (EvmonActivities): the statement text's id (OTSRepositoryHelper) stands in the first column
create table ibm_rtmon_evmon.event_activity (dbconn_int integer not null, collected timestamp not null,
  stmt_text bigint, activity_id bigint, agent_id bigint, uow_id integer, member smallint, appl_id varchar(64),
  planid bigint, appl_name varchar(256), session_auth_id varchar(128), tpmon_acc_str varchar(255),
  tpmon_client_app varchar(255), tpmon_client_userid varchar(255), tpmon_client_wkstn varchar(255),
  address varchar(255), time_started bigint, time_completed bigint, wlm_queue_assignments_total bigint,
  wlm_queue_time_total bigint, rows_read bigint, rows_returned bigint, rows_modified bigint,
  pool_data_l_reads bigint, pool_index_l_reads bigint, pool_xda_l_reads bigint, pool_col_l_reads bigint,
  pool_temp_data_l_reads bigint, pool_temp_index_l_reads bigint, pool_temp_xda_l_reads bigint,
  pool_temp_col_l_reads bigint, pool_data_p_reads bigint, pool_index_p_reads bigint, pool_xda_p_reads bigint,
  pool_col_p_reads bigint, pool_temp_data_p_reads bigint, pool_temp_index_p_reads bigint,
  pool_temp_xda_p_reads bigint, pool_temp_col_p_reads bigint, query_cost_estimate bigint,
  query_card_estimate bigint, query_actual_degree smallint, workload_id integer,
  service_superclass_name varchar(128), service_subclass_name varchar(128), sc_work_action_set_id bigint,
  sc_work_class_id bigint, db_work_action_set_id bigint, db_work_class_id bigint, sqlcode integer,
  sqlwarn varchar(11), activity_type varchar(64), post_shrthreshold_sorts bigint, post_threshold_sorts bigint,
  total_routine_invocations bigint, total_sorts bigint, total_hash_joins bigint, total_hash_loops bigint,
  hash_join_overflows bigint, hash_join_small_overflows bigint, post_shrthreshold_hash_joins bigint,
  post_threshold_hash_joins bigint, total_olap_funcs bigint, olap_func_overflows bigint,
  coord_partition_num smallint, partial_record smallint, direct_reads bigint, direct_write_time bigint,
  direct_writes bigint, executable_id varbinary(32), fcm_recv_volume bigint, fcm_recv_wait_time bigint,
  fcm_send_volume bigint, fcm_send_wait_time bigint, fcm_tq_recvs_total bigint, fcm_tq_sends_total bigint,
  lock_escals bigint, lock_timeouts bigint, lock_wait_time bigint, lock_waits bigint,
  log_buffer_wait_time bigint, log_disk_wait_time bigint, log_disk_waits_total bigint, pool_data_writes bigint,
  pool_index_writes bigint, pool_read_time bigint, pool_xda_writes bigint, prep_time bigint, routine_id bigint,
  sort_overflows bigint, stmt_exec_time bigint, stmt_isolation bigint, thresh_violations bigint,
  total_act_wait_time bigint, total_cpu_time bigint, total_routine_user_code_proc_time bigint,
  total_section_proc_time bigint, total_section_sort_proc_time bigint, total_section_sort_time bigint,
  tq_tot_send_spills bigint,
  event_id bigint not null generated by default as identity primary key);
