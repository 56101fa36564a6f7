#!/usr/bin/env bash
# Installs and starts a Samba server on this machine for the SMB file tests:
# share "public" (guest access) and share "secure" (user smbtest, password smbtest).
# The tests find it through SMB_TEST_HOST and SMB_TEST_ROOT (the folder that holds both shares).
# jcifs-ng 2.1.10 works with Samba 4.17's defaults, so nothing here concerns protocol or signing:
# jcifs-ng negotiates SMB 2.1 (Samba 4.17 has SMB1 off), Samba requires no signing as a standalone
# server, and it takes jcifs-ng's anonymous login as guest ("guest ok" is all a guest share needs).
set -euo pipefail
export PATH="$PATH:/usr/sbin:/sbin"
root=${SMB_TEST_ROOT:-/tmp/landscape-smb}
if ! command -v smbd >/dev/null; then
	apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q samba >/dev/null
fi
mkdir -p "$root/public" "$root/secure" "$root/state"
# The tests, whatever user runs them, create their folders in the shares.
chmod -R 777 "$root/public" "$root/secure"
# All of Samba's state (passwords, pid file, logs) stays under $root/state, apart from a system Samba;
# port 445 only, the one jcifs-ng uses (no NetBIOS port 139).
cat > "$root/smb.conf" <<CONF
[global]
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
[secure]
	path = $root/secure
	valid users = smbtest
CONF
id smbtest >/dev/null 2>&1 || useradd -M -s /usr/sbin/nologin smbtest
printf 'smbtest\nsmbtest\n' | smbpasswd -c "$root/smb.conf" -s -a smbtest >/dev/null
# Stops the smbd a previous run started (its pid file goes when it has ended), then starts one.
if [ -f "$root/state/smbd.pid" ]; then
	kill "$(cat "$root/state/smbd.pid")" 2>/dev/null || true
	for i in $(seq 50); do [ -f "$root/state/smbd.pid" ] || break; sleep 0.1; done
fi
smbd -D -s "$root/smb.conf"
sleep 1
