#!/usr/bin/env bash
# CRM-API tools: a display for the connection dialog's test (SForceToolsTest).
apt-get update -qq && apt-get install -y -qq xvfb >/dev/null
Xvfb :99 -screen 0 1280x800x24 >/dev/null 2>&1 &
export DISPLAY=:99
