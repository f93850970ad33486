import java.io.File;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hive.conf.HiveConf;
import org.apache.hadoop.security.UserGroupInformation;
import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.apache.spark.sql.SQLContext;
import org.apache.spark.sql.SparkSession;
import org.apache.spark.sql.hive.thriftserver.HiveThriftServer2;

/**
 * Kerberos host for the SparkSQL driver: a KDC (Apache Kerby, realm EXAMPLE.COM, TCP port
 * kdcPort) with the service principal hive/localhost and the user app (password app, keytab
 * app.keytab), the PostgreSQL host's service postgres/localhost (postgres.keytab),
 * and a Spark Thrift Server on 127.0.0.1 that takes Kerberos sign-ins: binary on port,
 * HTTP (SPNEGO, principal HTTP/localhost) on httpPort.
 * Store assignment LEGACY: the driver sends the dates and timestamps of prepared statements as quoted text.
 * Usage: SparkKerberosHost dir port kdcPort httpPort. krb5.conf and the keytabs go to dir.
 */
public final class SparkKerberosHost {
    public static void main(String[] args) {
        try {
            File dir = new File(args[0]);
            dir.mkdirs();
            SimpleKdcServer kdc = new SimpleKdcServer();
            kdc.setWorkDir(dir);
            kdc.setKdcHost("localhost");
            kdc.setKdcRealm("EXAMPLE.COM");
            kdc.setAllowUdp(false);
            kdc.setKdcTcpPort(Integer.parseInt(args[2]));
            kdc.init();
            kdc.start();
            File service = new File(dir, "hive.keytab");
            File user = new File(dir, "app.keytab");
            File http = new File(dir, "http.keytab");
            service.delete();
            user.delete();
            http.delete();
            kdc.createPrincipal("hive/localhost@EXAMPLE.COM", "hive");
            kdc.exportPrincipal("hive/localhost@EXAMPLE.COM", service);
            kdc.createPrincipal("HTTP/localhost@EXAMPLE.COM", "http");
            kdc.exportPrincipal("HTTP/localhost@EXAMPLE.COM", http);
            kdc.createPrincipal("app@EXAMPLE.COM", "app");
            kdc.exportPrincipal("app@EXAMPLE.COM", user);
            // the PostgreSQL host's service (.ci/setup-postgres.sh reads postgres.keytab)
            File postgres = new File(dir, "postgres.keytab");
            postgres.delete();
            kdc.createPrincipal("postgres/localhost@EXAMPLE.COM", "postgres");
            kdc.exportPrincipal("postgres/localhost@EXAMPLE.COM", postgres);
            System.setProperty("java.security.krb5.conf", new File(dir, "krb5.conf").getPath());

            Configuration hadoop = new Configuration();
            hadoop.set("hadoop.security.authentication", "kerberos");
            UserGroupInformation.setConfiguration(hadoop);
            UserGroupInformation.loginUserFromKeytab("hive/localhost@EXAMPLE.COM", service.getPath());

            SparkSession spark = SparkSession.builder().master("local[1]").appName("spark-kerberos-host")
                .config("spark.ui.enabled", "false")
                .config("spark.sql.storeAssignmentPolicy", "LEGACY")
                .config("spark.sql.warehouse.dir", dir + "/warehouse")
                .config("spark.hadoop.javax.jdo.option.ConnectionURL", "jdbc:derby:;databaseName=" + dir + "/metastore_db;create=true")
                .config("spark.hadoop.hadoop.security.authentication", "kerberos")
                // the renewer Hadoop names when it reads a table's files with security on
                .config("spark.hadoop.yarn.resourcemanager.principal", "hive/localhost@EXAMPLE.COM")
                .config("spark.hadoop.hive.server2.thrift.bind.host", "127.0.0.1")
                .config("spark.hadoop.hive.server2.thrift.port", args[1])
                .config("spark.hadoop.hive.server2.authentication", "KERBEROS")
                .config("spark.hadoop.hive.server2.authentication.kerberos.principal", "hive/localhost@EXAMPLE.COM")
                .config("spark.hadoop.hive.server2.authentication.kerberos.keytab", service.getPath())
                .enableHiveSupport().getOrCreate();
            // Starting Spark resets Hadoop's security settings; the services need them on.
            UserGroupInformation.setConfiguration(hadoop);
            UserGroupInformation.loginUserFromKeytab("hive/localhost@EXAMPLE.COM", service.getPath());
            SQLContext sql = spark.sqlContext();
            HiveConf binary = HiveThriftServer2.startWithContext(sql).getHiveConf();
            HiveConf spnego = new HiveConf(binary);
            spnego.set("hive.server2.transport.mode", "http");
            spnego.set("hive.server2.thrift.http.port", args[3]);
            spnego.set("hive.server2.authentication.spnego.principal", "HTTP/localhost@EXAMPLE.COM");
            spnego.set("hive.server2.authentication.spnego.keytab", http.getPath());
            HiveThriftServer2 server = new HiveThriftServer2(sql);
            server.init(spnego);
            server.start();
            System.out.println("spark-kerberos-host ready");
        } catch (Throwable e) {
            e.printStackTrace();
            System.exit(1);
        }
    }
}
