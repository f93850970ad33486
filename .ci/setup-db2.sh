#!/usr/bin/env bash
# Db2 stand-in (issue 3) for the tests that use Db2 on its usual port (the web app's): built, then
# started in the background on localhost:50000 with a fresh database of the sample rows.
mvn -B -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/cp.txt
nohup java -cp "target/classes:$(cat target/cp.txt)" com.ibm.db2.jcc.StandInServer -dir /tmp/db2standin -reset \
  > /tmp/db2standin.log 2>&1 &
for i in $(seq 1 60); do grep -q serving /tmp/db2standin.log && break; sleep 1; done
