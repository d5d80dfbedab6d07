#!/bin/sh
# Test stand-in for a web browser, named by BROWSER for xdg-open: writes the URL it was given.
echo "$1" > "$(dirname "$0")/../../target/opened-url"
