#!/usr/bin/env bash
# Monitoring engine (issue 4): the topas stand-in (stubs/bin/topas), run over the in-test SSH server
# on localhost:22, reads processes with ps (procps).
if ! command -v ps >/dev/null; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq procps >/dev/null
fi
