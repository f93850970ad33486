package com.ibm.datatools.rtmon.example;

import com.ibm.datatools.rtmon.engine.AggOp;
import com.ibm.datatools.rtmon.engine.AggResult;
import com.ibm.datatools.rtmon.engine.BaselineResult;
import com.ibm.datatools.rtmon.engine.ColRole;
import com.ibm.datatools.rtmon.engine.ColType;
import com.ibm.datatools.rtmon.engine.JmonMetric;
import com.ibm.datatools.rtmon.engine.JmonType;
import com.ibm.datatools.rtmon.engine.MonFilter;
import com.ibm.datatools.rtmon.engine.MonFilterCol;
import com.ibm.datatools.rtmon.engine.QueryResult;
import com.ibm.datatools.rtmon.engine.RtmonEngine;
import com.ibm.datatools.rtmon.engine.RtmonLog;
import com.ibm.datatools.rtmon.engine.SeriesResult;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import standin.console.RepositoryMgr;

/**
 * Example caller of the monitoring engine: each job creates an RtmonEngine, registers what a
 * console would register, and prints what the engine returns.
 *
 *   java com.ibm.datatools.rtmon.example.RtmonEngineExample jmon <yarn-url> <oozie-url>
 *   java com.ibm.datatools.rtmon.example.RtmonEngineExample monitor <db-url> <user> <password> [<repo-url> <user> <password>
 *        [<seconds> <retention-ms>]]
 *   java com.ibm.datatools.rtmon.example.RtmonEngineExample evmon <db-url> <user> <password> <repo-url> <user> <password>
 *   java com.ibm.datatools.rtmon.example.RtmonEngineExample repository <repo-url> <user> <password>
 *   java -Ddsm.profiles=<file> com.ibm.datatools.rtmon.example.RtmonEngineExample console <id> [aix]
 */
public class RtmonEngineExample {
	static final long CYCLE_MS = 1000;

	/**
	 * JMON: starts polling a YARN ResourceManager's cluster metrics (a counter as rate per hour)
	 * and an Oozie server's workflow list, once per cycle.
	 */
	public static RtmonEngine startJmon(String yarnUrl, String oozieUrl) throws Exception {
		RtmonEngine engine = new RtmonEngine();
		engine.setLogLevel(RtmonLog.LOG_ERROR);
		engine.jmonAddMonConn("yarn", JmonType.YARN, yarnUrl);
		engine.jmonAddMonConn("oozie", JmonType.OOZIE, oozieUrl);
		engine.jmonAddMonQuery("yarnClusterMetrics", JmonType.YARN, new String[] {"clusterMetrics"}, new JmonMetric[] {
				new JmonMetric("appsSubmitted", ColRole.DELTA, ColType.LONG),
				new JmonMetric("appsRunning", ColRole.RAW, ColType.LONG),
				new JmonMetric("availableMB", ColRole.RAW, ColType.DOUBLE)}, "/ws/v1/cluster/metrics");
		engine.jmonAddMonQuery("oozieWorkflows", JmonType.OOZIE, new String[] {"workflows"}, new JmonMetric[] {
				new JmonMetric("id", ColRole.ROW_ID, ColType.STRING),
				new JmonMetric("appName", ColRole.RAW, ColType.STRING),
				new JmonMetric("status", ColRole.RAW, ColType.STRING),
				new JmonMetric("startTime", ColRole.RAW, ColType.TIMESTAMP_OOZIE)}, "/oozie/v1/jobs");
		engine.jmonSetMonCycleTimeMsAll(CYCLE_MS);
		engine.jmonSetMonCacheWidthMsAll(60 * CYCLE_MS);
		engine.jmonStartMonitoringAll();
		return engine;
	}

	/** The latest JMON results the engine holds, per connection. */
	public static HashMap<String, HashMap<String, QueryResult>> jmonData(RtmonEngine engine) throws Exception {
		HashMap<String, HashMap<String, QueryResult>> data = new HashMap<String, HashMap<String, QueryResult>>();
		data.put("yarn", engine.getMonDataSingleDb("yarn", new String[] {"yarnClusterMetrics"}));
		data.put("oozie", engine.getMonDataSingleDb("oozie", new String[] {"oozieWorkflows"}));
		return data;
	}

	/**
	 * The example's monitored query: activities and CPU per workload and member, and the row's key
	 * (member and workload) as one string, the subset its baselines are taken by.
	 */
	public static final String WORKLOADS = "exWorkloads";
	static final String WORKLOADS_SQL = "select member, workload_name, act_completed_total, total_cpu_time,"
			+ " cast(member as varchar(6)) || ':' || workload_name as member_workload from table(mon_get_workload(null, -2)) as t";
	static final ColRole[] WORKLOADS_ROLES = {ColRole.ROW_ID, ColRole.ROW_ID, ColRole.DELTA, ColRole.DELTA, ColRole.RAW};

	/**
	 * Monitoring a database: registers it and the example query, and starts collecting once per
	 * cycle. With a repository (repoUrl not null) the cache is also persisted every cycle and
	 * ACT_COMPLETED_TOTAL is baselined per member and workload.
	 */
	public static RtmonEngine startMonitor(String url, String user, String password,
			String repoUrl, String repoUser, String repoPassword) throws Exception {
		RtmonEngine engine = new RtmonEngine();
		engine.setLogLevel(RtmonLog.LOG_ERROR);
		engine.addMonQuery(WORKLOADS, WORKLOADS_ROLES, WORKLOADS_SQL);
		engine.addMonDatabase("db", url, user, password);
		engine.setMonCycleTimeMsAll(CYCLE_MS);
		engine.setMonCacheWidthMsAll(60 * CYCLE_MS);
		if (repoUrl != null) {
			engine.addBaselineMetric(WORKLOADS, "ACT_COMPLETED_TOTAL", "MEMBER_WORKLOAD");
			engine.addRepoDatabase(repoUrl, repoUser, repoPassword);
			engine.setRepoPersistCycleTimeMsAll(CYCLE_MS);
			engine.setRepoPersistEnabledAll(true);
		}
		engine.startMonitoringImmediate("db");
		return engine;
	}

	/**
	 * The host's CPU figures (the query id the engine completes with AIX figures read over SSH):
	 * database processes, (unused), user, system, I/O wait and idle CPU, as counters.
	 */
	public static final String SYSTEM = "throughputSystem";
	static final String SYSTEM_SQL = "select cpu_usage_total, 0 as cpu_unused, cpu_user, cpu_system, cpu_iowait, cpu_idle"
			+ " from table(sysproc.env_get_system_resources()) as t where member = 0";
	static final ColRole[] SYSTEM_ROLES = {ColRole.DELTA, ColRole.DELTA, ColRole.DELTA, ColRole.DELTA, ColRole.DELTA, ColRole.DELTA};

	/**
	 * A database registered in the console (standin.console.ConsoleProfiles): the console hands the
	 * engine its repository manager, through which the engine connects to the database id and to
	 * the console's repository. With aixSsh, the engine adds the CPU figures of the database's AIX
	 * host, read over SSH, to SYSTEM.
	 */
	public static RtmonEngine startConsoleDatabase(String id, boolean aixSsh) throws Exception {
		RtmonEngine engine = new RtmonEngine();
		engine.setLogLevel(RtmonLog.LOG_ERROR);
		engine.addMonQuery(SYSTEM, SYSTEM_ROLES, SYSTEM_SQL);
		engine.addMonQuery(WORKLOADS, WORKLOADS_ROLES, WORKLOADS_SQL);
		RepositoryMgr console = new RepositoryMgr();
		engine.addMonDatabase(id, console);
		engine.addRepoDatabase(console);
		engine.setAixSshUsageAll(aixSsh);
		engine.setMonCycleTimeMsAll(CYCLE_MS);
		engine.setMonCacheWidthMsAll(60 * CYCLE_MS);
		engine.setRepoPersistCycleTimeMsAll(CYCLE_MS);
		engine.setRepoPersistEnabledAll(true);
		engine.startMonitoringImmediate(id);
		return engine;
	}

	/** The table space of the activities event monitor's tables (32 KB pages, as the engine checks). */
	static final String EVMON_TABLESPACE = "RTMONEVMON";

	/**
	 * Event monitors: with a repository, the engine keeps a threshold violations, a locking and an
	 * activities event monitor (each with its watchdog task) in the database, and moves their events
	 * into the repository (ibm_rtmon_evmon.thresh_violations, lock_event, lock_participants,
	 * lock_participant_activities, event_activity) every cycle.
	 */
	public static RtmonEngine startEventMonitors(String url, String user, String password,
			String repoUrl, String repoUser, String repoPassword) throws Exception {
		RtmonEngine engine = startMonitor(url, user, password, repoUrl, repoUser, repoPassword);
		engine.setEvmonThreshEnabledAll(true);
		engine.setEvmonLockingEnabledAll(true);
		engine.setEvmonTableSpaceNameAll(EVMON_TABLESPACE);
		engine.setEvmonActivitiesEnabledAll(true);
		engine.configEvmons();
		return engine;
	}

	/** Filters for WORKLOADS: one workload on every member. */
	static MonFilter[][] workloadFilter(String workloadName) throws Exception {
		return new MonFilter[][] {{new MonFilter(MonFilterCol.WORKLOAD_NAME, workloadName)}};
	}

	/** Series: the cached results of one workload since startMs. */
	public static HashMap<String, SeriesResult> series(RtmonEngine engine, long startMs, String workloadName) throws Exception {
		return engine.getMonSeriesSingleDbFiltered("db", new String[] {WORKLOADS}, startMs, System.currentTimeMillis(),
				workloadFilter(workloadName));
	}

	/** Aggregates over the cache for one workload: average, maximum, sum and trend of each column. */
	public static HashMap<String, AggResult> aggregates(RtmonEngine engine, long startMs, String workloadName) throws Exception {
		return engine.getMonAggSingleDbFiltered("db", new String[] {WORKLOADS}, startMs, System.currentTimeMillis(),
				new AggOp[] {AggOp.AVG, AggOp.MAX, AggOp.SUM, AggOp.TREND}, workloadFilter(workloadName));
	}

	/**
	 * History: the results of a database the repository holds, merged with the cache (a start of -1;
	 * the engine reads the repository only for it or for a window starting more than an hour back).
	 */
	public static HashMap<String, SeriesResult> history(RtmonEngine engine, String dbconnId) throws Exception {
		return engine.getHistSeriesSingleDb(dbconnId, new String[] {WORKLOADS}, -1, System.currentTimeMillis());
	}

	/** A user baseline over [startMs, now] from the repository, read back. */
	public static HashMap<String, BaselineResult> userBaseline(RtmonEngine engine, String name, long startMs) throws Exception {
		engine.createUserBaseline(name, "db", startMs, System.currentTimeMillis(), System.getProperty("user.name"));
		return engine.getUserBaselineSingleDb(name, new String[] {WORKLOADS});
	}

	/** Creates the repository tables (the engine's and the example query's) in an empty database. */
	public static void createRepository(String repoUrl, String user, String password) throws SQLException, IOException {
		try (Connection conn = DriverManager.getConnection(repoUrl, user, password); Statement stmt = conn.createStatement()) {
			for (String resource : new String[] {"/com/ibm/datatools/rtmon/engine/rtmonRepository.sql",
					"/com/ibm/datatools/rtmon/example/rtmonExampleRepository.sql"}) {
				try (InputStream in = RtmonEngineExample.class.getResourceAsStream(resource)) {
					String script = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
					for (String sql : script.split(";")) {
						if (!sql.isBlank()) stmt.executeUpdate(sql.trim());
					}
				}
			}
		}
	}

	public static void main(String[] args) throws Exception {
		RtmonEngine json = new RtmonEngine();
		switch (args.length > 0 ? args[0] : "") {
		case "jmon":
			RtmonEngine engine = startJmon(args[1], args[2]);
			Thread.sleep(2 * CYCLE_MS + 500);
			System.out.println(json.monDataToJson(jmonData(engine)));
			engine.jmonStopMonitoringAll();
			break;
		case "monitor":
			boolean repo = args.length > 6;
			long startMs = System.currentTimeMillis();
			RtmonEngine monitor = startMonitor(args[1], args[2], args[3], repo ? args[4] : null, repo ? args[5] : null, repo ? args[6] : null);
			// with a run time and a retention: the repository's pruning (first run two minutes after
			// the repository is added) keeps what is younger than the retention
			if (args.length > 8) monitor.setRepoRetentionMsAll(Long.parseLong(args[8]));
			Thread.sleep(args.length > 7 ? Long.parseLong(args[7]) * 1000 : 3 * CYCLE_MS + 500);
			System.out.println(json.monDataToJsonSingleDb(monitor.getMonDataSingleDb("db", new String[] {WORKLOADS})));
			System.out.println(json.monSeriesToJsonSingleDb(series(monitor, startMs, "SYSDEFAULTUSERWORKLOAD")));
			System.out.println(json.monAggToJsonSingleDb(aggregates(monitor, startMs, "SYSDEFAULTUSERWORKLOAD")));
			if (repo) {
				System.out.println(json.monSeriesToJsonSingleDb(history(monitor, "db")));
				HashMap<String, BaselineResult> baseline = userBaseline(monitor, "example-" + startMs, startMs);
				// per column, member and workload: average, maximum, minimum, count, sample standard deviation
				baseline.get(WORKLOADS).getData().forEach((col, subsets) -> subsets.forEach((key, values) ->
						System.out.println(col + " " + key + " " + java.util.Arrays.toString(values))));
			}
			monitor.stopMonitoringAll();
			break;
		case "repository":
			createRepository(args[1], args[2], args[3]);
			break;
		case "evmon":
			RtmonEngine evmon = startEventMonitors(args[1], args[2], args[3], args[4], args[5], args[6]);
			System.out.println("Threshold violations inserted into IBM_RTMON.THRESH_VIOLATIONS, and locking events (rows in"
					+ " IBM_RTMON.LOCK_UE and STANDIN.LOCK_*), and activities (rows in IBM_RTMON.ACTIVITY and ACTIVITY_STMT)"
					+ " go to the repository's IBM_RTMON_EVMON tables; Enter stops.");
			System.in.read();
			evmon.stopMonitoringAll();
			break;
		case "console":
			long since = System.currentTimeMillis();
			RtmonEngine console = startConsoleDatabase(args[1], args.length > 2 && args[2].equals("aix"));
			Thread.sleep(4 * CYCLE_MS + 500);
			System.out.println(json.monSeriesToJsonSingleDb(console.getMonSeriesSingleDb(args[1], new String[] {SYSTEM}, since,
					System.currentTimeMillis())));
			System.out.println(json.monSeriesToJsonSingleDb(history(console, args[1])));
			console.stopMonitoringAll();
			break;
		default:
			System.out.println("Usage: RtmonEngineExample jmon <yarn-url> <oozie-url>");
			System.out.println("       RtmonEngineExample monitor <db-url> <user> <password> [<repo-url> <user> <password> [<seconds> <retention-ms>]]");
			System.out.println("       RtmonEngineExample evmon <db-url> <user> <password> <repo-url> <user> <password>");
			System.out.println("       RtmonEngineExample repository <repo-url> <user> <password>");
			System.out.println("       RtmonEngineExample console <id> [aix]   (with -Ddsm.profiles=<file>)");
		}
	}
}
