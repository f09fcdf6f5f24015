#!/bin/bash
# Stand-in for the shop's server: starts Debian's MariaDB server on this machine when it isn't
# running, and makes the database tsd, its user tsd (password tsd) and the tables of schema.sql.
# The app reaches it with the settings srv localhost, db tsd, login tsd, pass tsd.
# Prints the pid of a server it started (empty when one was running already).
set -e
if ! mariadb-admin ping >/dev/null 2>&1; then
    install -d -o mysql -g mysql /run/mysqld
    mariadbd --user=mysql >/tmp/mariadbd.log 2>&1 &
    pid=$!
    for i in $(seq 60); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb -e "CREATE DATABASE IF NOT EXISTS tsd CHARACTER SET utf8mb4;
    CREATE USER IF NOT EXISTS 'tsd'@'%' IDENTIFIED BY 'tsd'; CREATE USER IF NOT EXISTS 'tsd'@'localhost' IDENTIFIED BY 'tsd';
    GRANT ALL ON tsd.* TO 'tsd'@'%'; GRANT ALL ON tsd.* TO 'tsd'@'localhost';"
mariadb tsd < "$(dirname "$0")/schema.sql"
echo "${pid:-}"
