package com.ibm.datatools.rtmon.example;

import com.ibm.datatools.rtmon.engine.ColRole;
import com.ibm.datatools.rtmon.engine.ColType;
import com.ibm.datatools.rtmon.engine.JmonMetric;
import com.ibm.datatools.rtmon.engine.JmonType;
import com.ibm.datatools.rtmon.engine.QueryResult;
import com.ibm.datatools.rtmon.engine.RtmonEngine;
import java.util.HashMap;

/**
 * Example caller of the monitoring engine: each job creates an RtmonEngine, registers what a
 * console would register, and prints what the engine returns.
 *
 *   java com.ibm.datatools.rtmon.example.RtmonEngineExample jmon <yarn-url> <oozie-url>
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

	public static void main(String[] args) throws Exception {
		RtmonEngine json = new RtmonEngine();
		switch (args.length > 0 ? args[0] : "") {
		case "jmon":
			RtmonEngine engine = startJmon(args[1], args[2]);
			Thread.sleep(2 * CYCLE_MS + 500);
			System.out.println(json.monDataToJsonSingleDb(jmonData(engine)));
			engine.jmonStopMonitoringAll();
			break;
		default:
			System.out.println("Usage: RtmonEngineExample jmon <yarn-url> <oozie-url>");
		}
	}
}
