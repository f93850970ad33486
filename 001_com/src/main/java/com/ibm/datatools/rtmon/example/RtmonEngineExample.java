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
import com.ibm.datatools.rtmon.engine.SeriesResult;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

/**
 * Example caller of the monitoring engine: each job creates an RtmonEngine, registers what a
 * console would register, and prints what the engine returns.
 *
 *   java com.ibm.datatools.rtmon.example.RtmonEngineExample jmon <yarn-url> <oozie-url>
 *   java com.ibm.datatools.rtmon.example.RtmonEngineExample monitor <db-url> <user> <password> [<repo-url> <user> <password>]
 */
public class RtmonEngineExample {
	static final long CYCLE_MS = 1000;

	/**
	 * JMON: starts polling a YARN ResourceManager's cluster metrics (a counter as rate per hour)
	 * and an Oozie server's workflow list, once per cycle.
	 */
	public static RtmonEngine startJmon(String yarnUrl, String oozieUrl) throws Exception {
		RtmonEngine engine = new RtmonEngine();
		engine.setLogLevel(0);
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

	/** The latest JMON results the engine holds. */
	public static HashMap<String, QueryResult> jmonData(RtmonEngine engine) throws Exception {
		HashMap<String, QueryResult> data = new HashMap<String, QueryResult>();
		data.putAll(engine.getMonDataSingleDb("yarn", new String[] {"yarnClusterMetrics"}));
		data.putAll(engine.getMonDataSingleDb("oozie", new String[] {"oozieWorkflows"}));
		return data;
	}

	/** The example's monitored query: activities and CPU per workload and member. */
	public static final String WORKLOADS = "exWorkloads";
	static final String WORKLOADS_SQL = "select member, workload_name, act_completed_total, total_cpu_time"
			+ " from table(mon_get_workload(null, -2)) as t";
	static final ColRole[] WORKLOADS_ROLES = {ColRole.ROW_ID, ColRole.ROW_ID, ColRole.DELTA, ColRole.DELTA};

	/**
	 * Monitoring a database: registers it and the example query, and starts collecting once per
	 * cycle. With a repository (repoUrl not null) the cache is also persisted every cycle and
	 * ACT_COMPLETED_TOTAL is baselined per workload.
	 */
	public static RtmonEngine startMonitor(String url, String user, String password,
			String repoUrl, String repoUser, String repoPassword) throws Exception {
		RtmonEngine engine = new RtmonEngine();
		engine.setLogLevel(0);
		engine.addMonQuery(WORKLOADS, WORKLOADS_ROLES, WORKLOADS_SQL);
		engine.addMonDatabase("db", url, user, password);
		engine.setMonCycleTimeMsAll(CYCLE_MS);
		engine.setMonCacheWidthMsAll(60 * CYCLE_MS);
		if (repoUrl != null) {
			engine.addBaselineMetric(WORKLOADS, "ACT_COMPLETED_TOTAL", "WORKLOAD_NAME");
			engine.addRepoDatabase(repoUrl, repoUser, repoPassword);
			engine.setRepoPersistCycleTimeMsAll(CYCLE_MS);
			engine.setRepoPersistEnabledAll(true);
		}
		engine.startMonitoringImmediate("db");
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

	/** History: the results persisted in the repository since startMs, merged with the cache. */
	public static HashMap<String, SeriesResult> history(RtmonEngine engine, long startMs) throws Exception {
		return engine.getHistSeriesSingleDb("db", new String[] {WORKLOADS}, startMs, System.currentTimeMillis());
	}

	/** A user baseline over [startMs, now] from the repository, read back. */
	public static HashMap<String, BaselineResult> userBaseline(RtmonEngine engine, String name, long startMs) throws Exception {
		engine.createUserBaseline(name, "db", startMs, System.currentTimeMillis(), System.getProperty("user.name"));
		return engine.getUserBaselineSingleDb("db", new String[] {name});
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
			System.out.println(json.monDataToJsonSingleDb(jmonData(engine)));
			engine.jmonStopMonitoringAll();
			break;
		case "monitor":
			boolean repo = args.length > 6;
			if (repo) createRepository(args[4], args[5], args[6]);
			long startMs = System.currentTimeMillis();
			RtmonEngine monitor = startMonitor(args[1], args[2], args[3], repo ? args[4] : null, repo ? args[5] : null, repo ? args[6] : null);
			Thread.sleep(3 * CYCLE_MS + 500);
			System.out.println(json.monDataToJsonSingleDb(monitor.getMonDataSingleDb("db", new String[] {WORKLOADS})));
			System.out.println(json.monSeriesToJsonSingleDb(series(monitor, startMs, "SYSDEFAULTUSERWORKLOAD")));
			System.out.println(json.monAggToJsonSingleDb(aggregates(monitor, startMs, "SYSDEFAULTUSERWORKLOAD")));
			if (repo) {
				System.out.println(json.monSeriesToJsonSingleDb(history(monitor, startMs)));
				System.out.println(userBaseline(monitor, "example-" + startMs, startMs));
			}
			monitor.stopMonitoringAll();
			break;
		default:
			System.out.println("Usage: RtmonEngineExample jmon <yarn-url> <oozie-url>");
			System.out.println("       RtmonEngineExample monitor <db-url> <user> <password> [<repo-url> <user> <password>]");
		}
	}
}
