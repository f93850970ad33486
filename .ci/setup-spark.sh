# Sourced by .ci/run: starts the Spark Thrift Server host for the SparkSQL driver tests.
# Java and Maven are already there; the host comes from Maven Central (about 250 MB, under a minute).
export SPARK_HOST_DIR=/tmp/spark-host
bash "$(dirname "${BASH_SOURCE[0]}")/spark/start.sh" || echo "spark host did not start; the SparkSQL host tests are skipped" >&2
