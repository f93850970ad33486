#!/usr/bin/env bash
# Starts the Spark Thrift Server (Maven Central, local mode) on 127.0.0.1 for the SparkSQL driver:
# binary transport on 10099, HTTP transport on 10098 (path cliservice), binary over TLS on 10097;
# and in a second JVM a KDC (Apache Kerby, realm EXAMPLE.COM, port 10088) with a Thrift server that
# takes Kerberos sign-ins on 10095 (service hive/localhost@EXAMPLE.COM) and over HTTP on 10094 (SPNEGO,
# HTTP/localhost@EXAMPLE.COM) (user app, keytab, the PostgreSQL host's postgres.keytab, krb5.conf
# and the JAAS entry JDBC_DRIVER_01 in $SPARK_HOST_DIR/kerberos).
# State (warehouse, metastore, logs, TLS keystore host.jks, password changeit) in $SPARK_HOST_DIR
# (the Kerberos JVM's in $SPARK_HOST_DIR/kerberos).
# Returns once both answer (at most 240 s each).
# Stop: kill "$(cat $SPARK_HOST_DIR/pid)" "$(cat $SPARK_HOST_DIR/kerberos/pid)".
set -eu
here="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
dir="${SPARK_HOST_DIR:-/tmp/spark-host}"
mkdir -p "$dir"
mvn -B -q -f "$here/pom.xml" compile dependency:build-classpath -Dmdep.outputFile="$dir/cp.txt"
[ -f "$dir/host.jks" ] || keytool -genkeypair -alias host -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=localhost -ext SAN=dns:localhost,ip:127.0.0.1 -keystore "$dir/host.jks" -storetype JKS \
  -storepass changeit -keypass changeit >/dev/null 2>&1
opens=""
for p in java.lang java.lang.invoke java.lang.reflect java.io java.net java.nio java.util java.util.concurrent \
         java.util.concurrent.atomic sun.nio.ch sun.nio.cs sun.security.action sun.util.calendar; do
  opens="$opens --add-opens=java.base/$p=ALL-UNNAMED"
done
start() { # name, log, pid file, ready text, main class and arguments
  local name=$1 log=$2 pidfile=$3 ready=$4; shift 4
  rm -f "$log"
  # Each JVM works in the folder of its log (derby.log goes there). derby.system.home stays unset:
  # with it set, Derby cannot create the in-memory metastore Spark gives the Thrift sessions' Hive.
  cd "$(dirname "$log")"
  nohup java -Xmx1g $opens -cp "$here/target/classes:$(cat "$dir/cp.txt")" \
    "$@" >"$log" 2>&1 &
  echo $! >"$pidfile"
  for i in $(seq 1 240); do
    if grep -q "$ready" "$log" 2>/dev/null; then echo "$name ready after ${i}s"; return 0; fi
    kill -0 "$(cat "$pidfile")" 2>/dev/null || { tail -30 "$log"; echo "$name stopped" >&2; return 1; }
    sleep 1
  done
  echo "$name not ready after 240s" >&2; return 1
}
start "spark host" "$dir/log" "$dir/pid" 'spark-host ready' SparkHost "$dir" 10099 10098 10097 "$dir/host.jks" changeit
mkdir -p "$dir/kerberos"
cat >"$dir/kerberos/jaas.conf" <<JAAS
JDBC_DRIVER_01 {
  com.sun.security.auth.module.Krb5LoginModule required
  useKeyTab=true keyTab="$dir/kerberos/app.keytab" principal="app@EXAMPLE.COM" storeKey=true doNotPrompt=true;
};
JAAS
start "spark kerberos host" "$dir/kerberos/log" "$dir/kerberos/pid" 'spark-kerberos-host ready' \
  SparkKerberosHost "$dir/kerberos" 10095 10088 10094
