#!/usr/bin/env bash
# Makes sure the services the program and its tests need run on this machine: MariaDB, Redis,
# RabbitMQ (installed from Debian's packages when missing), the database and its user, and the
# gateway stand-in (stubs/gateway). Safe to run twice.
set -e
cd "$(dirname "$0")/.."

need=()
command -v mariadbd >/dev/null 2>&1 || [ -x /usr/sbin/mariadbd ] || need+=(mariadb-server)
command -v redis-server >/dev/null 2>&1 || need+=(redis-server)
command -v rabbitmq-server >/dev/null 2>&1 || [ -x /usr/sbin/rabbitmq-server ] || need+=(rabbitmq-server)
if [ ${#need[@]} -gt 0 ]; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q "${need[@]}"
fi

wait_for() { # name, command
  for _ in $(seq 1 120); do
    if eval "$2" >/dev/null 2>&1; then return 0; fi
    sleep 1
  done
  echo "services: $1 did not answer" >&2
  return 1
}

if ! mariadb-admin ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld 2>/dev/null || true
  start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd
fi
wait_for MariaDB "mariadb-admin ping"

if ! redis-cli -h 127.0.0.1 -p 6379 ping >/dev/null 2>&1; then
  redis-server --daemonize yes --bind 127.0.0.1 --port 6379 --save "" --appendonly no
fi
wait_for Redis "redis-cli -h 127.0.0.1 -p 6379 ping"

if ! rabbitmq-diagnostics -q ping >/dev/null 2>&1; then
  rabbitmq-server -detached || true
fi
wait_for RabbitMQ "rabbitmq-diagnostics -q ping"

mariadb -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS payment DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'payment'@'localhost' IDENTIFIED BY 'payment';
CREATE USER IF NOT EXISTS 'payment'@'127.0.0.1' IDENTIFIED BY 'payment';
GRANT ALL PRIVILEGES ON payment.* TO 'payment'@'localhost';
GRANT ALL PRIVILEGES ON payment.* TO 'payment'@'127.0.0.1';
FLUSH PRIVILEGES;
SQL

# ---- MyBank SFTP (job J31) ------------------------------------------------------------------
# A real SFTP server for MyBank's daily bill upload (settings mybank.sftp.url 127.0.0.1,
# mybank.sftp.port 2222): openssh-server from Debian's packages, an sshd of its own on
# 127.0.0.1:2222 (config /etc/ssh/sshd_config_mybank), password login for the test user mybank
# (password mybank), sftp only, chrooted to /srv/mybank-sftp so that its /upload is the bank's.
# Tests list the uploaded files there; pay_isv_third holds this address's login.
if [ ! -x /usr/sbin/sshd ]; then
  apt-get update -q
  DEBIAN_FRONTEND=noninteractive apt-get install -y -q openssh-server
fi
id mybank >/dev/null 2>&1 || useradd -M -d /upload -s /usr/sbin/nologin mybank
echo 'mybank:mybank' | chpasswd
mkdir -p /srv/mybank-sftp/upload /run/sshd
chown root:root /srv/mybank-sftp && chmod 755 /srv/mybank-sftp
chown mybank:mybank /srv/mybank-sftp/upload
ssh-keygen -A >/dev/null
cat > /etc/ssh/sshd_config_mybank <<'CONF'
Port 2222
ListenAddress 127.0.0.1
PidFile /run/sshd_mybank.pid
HostKey /etc/ssh/ssh_host_ecdsa_key
HostKey /etc/ssh/ssh_host_ed25519_key
HostKey /etc/ssh/ssh_host_rsa_key
UsePAM no
PasswordAuthentication yes
KbdInteractiveAuthentication no
PermitRootLogin no
AllowUsers mybank
Subsystem sftp internal-sftp
Match User mybank
  ChrootDirectory /srv/mybank-sftp
  ForceCommand internal-sftp
  AllowTcpForwarding no
  X11Forwarding no
CONF
if ! (exec 3<>/dev/tcp/127.0.0.1/2222) 2>/dev/null; then
  /usr/sbin/sshd -f /etc/ssh/sshd_config_mybank
fi
wait_for "MyBank SFTP" "(exec 3<>/dev/tcp/127.0.0.1/2222)"
# ---- end MyBank SFTP ------------------------------------------------------------------------

# The gateway stand-in (stubs/gateway, package gateway): JDK-only sources, compiled and started when
# /health does not answer. A running one is left as it is, even if its sources changed since it
# started: `pkill -f gateway.Gateway` stops it, and the next run of this script starts the new one.
if [ -f stubs/gateway/Gateway.java ] && ! curl -sf -o /dev/null http://127.0.0.1:18080/health; then
  mkdir -p target/gateway
  javac -d target/gateway stubs/gateway/*.java
  nohup java -cp target/gateway gateway.Gateway 18080 > target/gateway.log 2>&1 &
  wait_for gateway "curl -sf -o /dev/null http://127.0.0.1:18080/health"
fi
echo "services: MariaDB, Redis, RabbitMQ and the gateway stand-in are up"
