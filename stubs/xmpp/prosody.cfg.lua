-- Debian's prosody as the IM engine's XMPP server (see README, "The XMPP server the IM engine
-- needs"). Started by stubs/xmpp/prosody.sh, which sets the ONCON_XMPP_* variables read here:
-- the IM domain, the client and HTTP ports, and the directory under target/ for data, pid, log
-- and the certificate it makes.

local dir = ENV_ONCON_XMPP_DIR
local domain = ENV_ONCON_XMPP_DOMAIN or "oncon.local"

run_as_root = true
pidfile = dir .. "/prosody.pid"
data_path = dir .. "/data"
log = { { levels = { min = "info" }, to = "file", filename = dir .. "/prosody.log" } }
plugin_paths = { ENV_ONCON_XMPP_STUBS }

-- local ports only; no server-to-server, no direct TLS, no HTTPS
interfaces = { "127.0.0.1" }
c2s_ports = { tonumber(ENV_ONCON_XMPP_PORT or "5222") }
c2s_direct_tls_ports = {}
legacy_ssl_ports = {}
http_ports = { tonumber(ENV_ONCON_XMPP_HTTP_PORT or "5280") }
http_interfaces = { "127.0.0.1" }
https_ports = {}
http_default_host = domain
modules_disabled = { "s2s" }

modules_enabled = {
	"roster"; "saslauth"; "tls"; "disco"; "ping"; "offline"; "posix"; "http";
}

-- STARTTLS is required (the engine sets IMConfig.USE_SSL); SASL PLAIN is offered over it
c2s_require_encryption = true
authentication = "internal_hashed"
storage = "internal"
certificates = dir .. "/certs"
ssl = {
	certificate = dir .. "/certs/" .. domain .. ".crt";
	key = dir .. "/certs/" .. domain .. ".key";
}

VirtualHost (domain)
	-- server receipts, receipts from the peer, 900/901 notices, groups kept by the backend
	modules_enabled = { "oncon" }

Component ("conference." .. domain) "muc"
	restrict_room_creation = false
	muc_room_locking = false
