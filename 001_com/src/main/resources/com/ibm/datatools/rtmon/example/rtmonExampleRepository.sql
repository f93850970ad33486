-- Repository tables of the example's queries (RtmonEngineExample.WORKLOADS and SYSTEM), beside rtmonRepository.sql:
-- a baseline table for WORKLOADS only, the query with baselined metrics.
create table ibm_rtmon_data."exWorkloads" (dbconn_int integer not null, collected timestamp not null,
  member smallint, workload_name varchar(128), act_completed_total bigint, total_cpu_time bigint, member_workload varchar(135));
create table ibm_rtmon_baseline."exWorkloads" (dbconn_int integer not null, col_int integer not null,
  subset_int integer not null, baseline_int integer not null,
  wk0_ts bigint, wk0_mo0 double, wk0_mo1 double, wk0_mo2 double, wk0_min double, wk0_max double,
  wk1_ts bigint, wk1_mo0 double, wk1_mo1 double, wk1_mo2 double, wk1_min double, wk1_max double,
  wk2_ts bigint, wk2_mo0 double, wk2_mo1 double, wk2_mo2 double, wk2_min double, wk2_max double,
  wk3_ts bigint, wk3_mo0 double, wk3_mo1 double, wk3_mo2 double, wk3_min double, wk3_max double,
  wk4_ts bigint, wk4_mo0 double, wk4_mo1 double, wk4_mo2 double, wk4_min double, wk4_max double);
create table ibm_rtmon_data."throughputSystem" (dbconn_int integer not null, collected timestamp not null,
  cpu_usage_total double, cpu_unused double, cpu_user double, cpu_system double, cpu_iowait double, cpu_idle double);
