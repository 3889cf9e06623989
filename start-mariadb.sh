#!/usr/bin/env bash
# Installs MariaDB from Debian's packages where it is missing, starts it (port 3306 on this
# machine) and creates the database warnsystem with the user warnsystem, password warnsystem.
# Run it as root.
set -euo pipefail
if ! command -v mariadbd >/dev/null; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
mariadb-admin ping >/dev/null 2>&1 || service mariadb start
mariadb -e "CREATE DATABASE IF NOT EXISTS warnsystem;
  CREATE USER IF NOT EXISTS 'warnsystem'@'localhost' IDENTIFIED BY 'warnsystem';
  GRANT ALL ON warnsystem.* TO 'warnsystem'@'localhost';"
