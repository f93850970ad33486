import org.apache.hadoop.hive.conf.HiveConf;
import org.apache.spark.sql.SQLContext;
import org.apache.spark.sql.SparkSession;
import org.apache.spark.sql.hive.thriftserver.HiveThriftServer2;

/**
 * Host for the SparkSQL driver: one local Spark session serving the Thrift CLI service on
 * 127.0.0.1 three times - binary transport, HTTP transport and binary over TLS.
 * Store assignment LEGACY: the driver sends the dates and timestamps of prepared statements as quoted text.
 * Usage: SparkHost dir binaryPort httpPort sslPort keystore keystorePassword
 */
public final class SparkHost {
    public static void main(String[] args) {
        try {
            String dir = args[0];
            SparkSession spark = SparkSession.builder().master("local[1]").appName("spark-host")
                .config("spark.ui.enabled", "false")
                .config("spark.sql.storeAssignmentPolicy", "LEGACY")
                .config("spark.sql.warehouse.dir", dir + "/warehouse")
                .config("spark.hadoop.javax.jdo.option.ConnectionURL", "jdbc:derby:;databaseName=" + dir + "/metastore_db;create=true")
                .config("spark.hadoop.hive.server2.thrift.bind.host", "127.0.0.1")
                .config("spark.hadoop.hive.server2.thrift.port", args[1])
                .enableHiveSupport().getOrCreate();
            SQLContext sql = spark.sqlContext();
            HiveConf binary = HiveThriftServer2.startWithContext(sql).getHiveConf();
            HiveConf http = new HiveConf(binary);
            http.set("hive.server2.transport.mode", "http");
            http.set("hive.server2.thrift.http.port", args[2]);
            start(sql, http);
            HiveConf ssl = new HiveConf(binary);
            ssl.set("hive.server2.thrift.port", args[3]);
            ssl.set("hive.server2.use.SSL", "true");
            ssl.set("hive.server2.keystore.path", args[4]);
            ssl.set("hive.server2.keystore.password", args[5]);
            start(sql, ssl);
            System.out.println("spark-host ready");
        } catch (Throwable e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    private static void start(SQLContext sql, HiveConf conf) {
        HiveThriftServer2 server = new HiveThriftServer2(sql);
        server.init(conf);
        server.start();
    }
}
