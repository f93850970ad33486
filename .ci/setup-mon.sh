#!/usr/bin/env bash
# Terminal monitor (issue 3): MonitorScreensTest runs the monitor in a terminal that `script`
# (bsdutils) makes, and explain opens db2exfmt's file in vi.
if ! command -v vi >/dev/null || ! command -v script >/dev/null; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq vim-tiny bsdutils >/dev/null
fi
