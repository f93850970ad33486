#!/usr/bin/env bash
# Terminal monitor: MonitorScreensTest runs the monitor in a terminal that `script`
# (bsdutils) makes, and explain opens db2exfmt's file in vi. Monitoring engine: the topas
# stand-in (stubs/bin/topas), run over the in-test SSH server on localhost:22, reads processes with ps (procps).
if ! command -v vi >/dev/null || ! command -v script >/dev/null || ! command -v ps >/dev/null; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq vim-tiny bsdutils procps >/dev/null
fi
