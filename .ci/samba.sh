#!/usr/bin/env bash
# Installs and starts a Samba server on this machine for the SMB file tests:
# share "public" (guest access) and share "secure" (user smbtest, password smbtest).
# The tests find it through SMB_TEST_HOST and SMB_TEST_ROOT (the folder that holds both shares).
set -euo pipefail
root=${SMB_TEST_ROOT:-/tmp/landscape-smb}
if ! command -v smbd >/dev/null; then
	apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q samba >/dev/null
fi
mkdir -p "$root/public" "$root/secure" "$root/state"
chmod -R 777 "$root/public" "$root/secure"
cat > "$root/smb.conf" <<CONF
[global]
	server role = standalone server
	map to guest = bad user
	guest account = nobody
	private dir = $root/state
	lock directory = $root/state
	state directory = $root/state
	cache directory = $root/state
	pid directory = $root/state
	log file = $root/state/log.%m
	smb ports = 445
[public]
	path = $root/public
	guest ok = yes
	read only = no
[secure]
	path = $root/secure
	valid users = smbtest
	guest ok = no
	read only = no
CONF
id smbtest >/dev/null 2>&1 || useradd -M -s /usr/sbin/nologin smbtest
printf 'smbtest\nsmbtest\n' | smbpasswd -c "$root/smb.conf" -s -a smbtest >/dev/null
pkill -f "smbd.*$root/smb.conf" || true
smbd -D -s "$root/smb.conf"
sleep 1
