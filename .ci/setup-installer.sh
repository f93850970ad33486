# Installer actions: MariaDB and openssl from Debian, the Db2 instance user tsminst1 of
# the stand-in product tree, the MariaDB socket directory, and the stand-in service manager first
# on PATH (this machine is not booted with systemd).
apt-get update -qq
DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server openssl util-linux passwd >/dev/null
stubs/installer/make-instance tsminst1 passw0rd
mkdir -p /run/mysqld && chmod 1777 /run/mysqld
export PATH="$PWD/stubs/installer/bin:$PATH"
