/*
 * Stand-in for the shell that hosts the analytics tasks and the database handlers: a short
 * example that plays its part. It builds each task with its parameters and runs it against the
 * analytics REST server, then drives both handlers through one database connection.
 *
 * Arguments: [analytics API url, or - for the stand-in stubs.ida.AnalyticsServer started here]
 *            [JDBC url (default jdbc:db2://localhost:50000/SAMPLE, the Db2 stand-in)]
 *            [user] [password] (default db2inst1 db2inst1)
 */
package stubs.clpplus;

import com.ibm.clpplus.common.Settings;
import com.ibm.clpplus.ida.Session;
import com.ibm.clpplus.ida.Task;
import com.ibm.clpplus.ida.TranslateAndAddFileParams;
import com.ibm.clpplus.ida.tasks.DeleteProject;
import com.ibm.clpplus.ida.tasks.DeployUDX;
import com.ibm.clpplus.ida.tasks.DownloadSamples;
import com.ibm.clpplus.ida.tasks.DropUDXS;
import com.ibm.clpplus.ida.tasks.GetApiVersion;
import com.ibm.clpplus.ida.tasks.GetFileList;
import com.ibm.clpplus.server.common.conn.DefaultDBHandler;
import com.ibm.clpplus.server.common.conn.IDSDBHandler;
import com.ibm.clpplus.server.common.conn.ZOSDBHandler;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import stubs.ida.AnalyticsServer;

public class ShellExample {

	public static void main(String[] args) throws Exception {
		AnalyticsServer server = null;
		String url = args.length > 0 && !args[0].equals("-") ? args[0] : null;
		if (url == null) {
			server = new AnalyticsServer(AnalyticsServer.sampleState());
			url = "http://localhost:" + server.start(0) + "/ida";
		}
		try {
			runTasks(new Session(url));
		} finally {
			if (server != null)
				server.stop();
		}
		String jdbc = args.length > 1 ? args[1] : "jdbc:db2://localhost:50000/SAMPLE";
		try (Connection conn = DriverManager.getConnection(jdbc,
				args.length > 2 ? args[2] : "db2inst1", args.length > 3 ? args[3] : "db2inst1")) {
			runHandlers(conn);
		}
	}

	/** Runs a task with name=value parameters, as the shell does for a command line. */
	public static TranslateAndAddFileParams run(Task task, String... nameValues) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		for (String nameValue : nameValues)
			params.put(nameValue.substring(0, nameValue.indexOf('=')),
					nameValue.substring(nameValue.indexOf('=') + 1));
		TranslateAndAddFileParams args = new TranslateAndAddFileParams(params);
		task.setArgs(args);
		task.execute();
		return args;
	}

	static void runTasks(Session session) throws Exception {
		System.out.println("API version: " + run(new GetApiVersion(session)).get("apiVersion"));
		System.out.println("Files of geo: " + GetFileList.getFiles(session, null, "geo"));
		run(new DeployUDX(session), "proj=stats", "name=median");
		run(new DropUDXS(session), "name=median");
		run(new DownloadSamples(session), "targetDir=" + Files.createTempDirectory("samples"));
		run(new DeleteProject(session), "proj=geo", "cascade=yes", "force=yes", "dropUDXS=yes");
	}

	/** Runs a statement as the shell does: on the handler's statement, then its completion. */
	public static void sql(DefaultDBHandler handler, String statement, Settings s)
			throws Exception {
		try (Statement stmt = handler.createStatement()) {
			stmt.execute(statement);
		}
		handler.handleCommandComplete(statement.trim().toLowerCase(Locale.ROOT).split("\\s+"), s);
	}

	static void runHandlers(Connection conn) throws Exception {
		conn.setAutoCommit(false);
		Settings s = Settings.getSettings();
		s.connection = conn;
		s.isConnectedDB = true;
		s.autocommit = "OFF";
		for (DefaultDBHandler handler : new DefaultDBHandler[] { new IDSDBHandler(conn),
				new ZOSDBHandler(conn) }) {
			System.out.println(handler.getClass().getSimpleName() + " (default port "
					+ handler.getDefaultDBPort() + ", database " + handler.getDefaultDBName() + ")");
			sql(handler, "create table items (id int not null primary key, name varchar(40))", s);
			sql(handler, "insert into items values (1, 'first')", s);
			handler.commit(s);
			sql(handler, "insert into items values (2, 'second')", s);
			handler.rollback(s);
			handler.describeObject("items", s);
			handler.listObject("tables public", s);
			sql(handler, "drop table items", s);
		}
	}
}
