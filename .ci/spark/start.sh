#!/usr/bin/env bash
# Starts the Spark Thrift Server (Maven Central, local mode) on 127.0.0.1 for the SparkSQL driver:
# binary transport on 10099, HTTP transport on 10098 (path cliservice), binary over TLS on 10097.
# State (warehouse, metastore, log, TLS keystore host.jks, password changeit) in $SPARK_HOST_DIR.
# Returns once the three ports answer (at most 240 s). Stop: kill "$(cat $SPARK_HOST_DIR/pid)".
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
cd "$dir"
nohup java -Xmx1g $opens -Dderby.system.home="$dir" -cp "$here/target/classes:$(cat "$dir/cp.txt")" \
  SparkHost "$dir" 10099 10098 10097 "$dir/host.jks" changeit >"$dir/log" 2>&1 &
echo $! >"$dir/pid"
for i in $(seq 1 240); do
  if grep -q 'spark-host ready' "$dir/log" 2>/dev/null; then echo "spark host ready after ${i}s"; exit 0; fi
  kill -0 "$(cat "$dir/pid")" 2>/dev/null || { tail -30 "$dir/log"; echo "spark host stopped" >&2; exit 1; }
  sleep 1
done
echo "spark host not ready after 240s" >&2; exit 1
