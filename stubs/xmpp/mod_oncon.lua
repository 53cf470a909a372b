-- What the IM engine expects of its server that prosody doesn't do (README, "The XMPP server the
-- IM engine needs"), loaded on the IM domain's VirtualHost:
-- * a server receipt "server_feedback_msg@@@ralreno-oncon@@@v1.0" to the sender, from the peer,
--   with the stanza's id, for each chat message taken in (P2PChatMsgDealer: sent);
-- * the peer's "m1_feedback_msg…" (arrival) and "m1_feedback_msg…|||subtype=1" (read) become
--   "server_feedback_client_msg@@@ralreno-oncon@@@v1.0[|||subtype=1]" to the original sender,
--   from the peer, with the original id; in group chats they are swallowed (the reads are kept
--   for the backend's read lists);
-- * groups are kept by the backend, which hands each group's members here (POST /oncon/group):
--   a groupchat message to such a room goes from room@conference/sender to every member, online
--   or offline (offline storage adds the delay stamp), whether they joined the room or not;
-- * the backend's accounts (POST /oncon/account) and its notices from 900@ / 901@ / conf@
--   (POST /oncon/notice); what the clients answer to those accounts is dropped;
-- * an archive of the chat and group messages (GET /oncon/archive: the history the backend's
--   im_download_* hand out), the time each user last sent a read receipt to each peer (GET
--   /oncon/viewed: the backend's get_msg_status), and chat messages the backend sends for a user
--   (POST /oncon/send: batch messages, delivered live);
-- * the backend's public accounts (POST /oncon/public): what a client sends one of them (a click
--   menu's event) is posted to the backend, which answers as the account with POST /oncon/send.

local st = require "util.stanza";
local jid = require "util.jid";
local json = require "util.json";
local http = require "net.http";
local datetime = require "util.datetime";
local uuid = require "util.uuid";
local array = require "util.array";
local usermanager = require "core.usermanager";
local nodeprep = require "util.encodings".stringprep.nodeprep;
local formdecode = require "util.http".formdecode;
local time_now = require "util.time".now;

local host = module.host;
local muc_host = module:get_option_string("oncon_muc_host", "conference." .. host);
local bare_sessions = prosody.bare_sessions;
local groups = module:open_store("oncon_groups");
local reads = module:open_store("oncon_group_reads", "map"); -- room, message id -> {reader = true}
local archive = module:open_store("oncon_archive", "archive"); -- user or "room/"..room -> messages
local viewed = module:open_store("oncon_viewed"); -- user -> {peer = ms of the last read receipt}
local public = module:open_store("oncon_public"); -- "backend" -> {url, accounts = {name = true}}

local SERVER_FEEDBACK = "server_feedback_msg@@@ralreno-oncon@@@v1.0";
local CLIENT_FEEDBACK = "server_feedback_client_msg@@@ralreno-oncon@@@v1.0";
local notice_accounts = { ["900"] = true, ["901"] = true, conf = true }; -- conf@: the conference events

local function is_feedback(body)
	return body ~= nil and body:match("^%s*m1_feedback_msg@@@") ~= nil;
end

local function is_read(body)
	return body:find("|||subtype=1", 1, true) ~= nil;
end

local function stamp(stanza)
	return stanza:tag("delay", { xmlns = "urn:xmpp:delay", from = host, stamp = datetime.datetime() }):up();
end

-- to each online resource of user@host, else to offline storage
local function deliver(user, stanza)
	local bare = user .. "@" .. host;
	stanza.attr.to = bare;
	local sessions = bare_sessions[bare];
	local sent = false;
	if sessions then
		for _, session in pairs(sessions.sessions) do
			if session.presence then
				session.send(st.clone(stanza));
				sent = true;
			end
		end
	end
	if not sent and usermanager.user_exists(user, host) then
		module:fire_event("message/offline/handle", { username = user, origin = prosody.hosts[host], stanza = stanza });
	end
end

-- keeps a chat message for its archives (each with the peer or the room as "with")
local function keep(owner, with, stanza)
	archive:append(owner, nil, st.clone(stanza), os.time(), with);
end

local function group_message(origin, stanza, room)
	local group = groups:get(room);
	if not group then
		return; -- not a group of the backend: the MUC component has it
	end
	local sender = origin.username;
	local member = false;
	for _, user in ipairs(group.members) do
		if user == sender then member = true; end
	end
	if not member then
		origin.send(st.error_reply(stanza, "auth", "forbidden"));
		return true;
	end
	local body = stanza:get_child_text("body");
	if is_feedback(body) then
		if is_read(body) and stanza.attr.id then
			local readers = reads:get(room, stanza.attr.id) or {};
			readers[sender] = true;
			reads:set(room, stanza.attr.id, readers);
		end
		return true;
	end
	local out = stamp(st.clone(stanza));
	out.attr.from = room .. "@" .. muc_host .. "/" .. sender;
	keep("room/" .. room, sender, out);
	for _, user in ipairs(group.members) do
		deliver(user, st.clone(out));
	end
	return true;
end

local function outgoing(event)
	local origin, stanza = event.origin, event.stanza;
	if origin.type ~= "c2s" or not origin.username then return; end
	local node, to_host = jid.split(stanza.attr.to);
	local msg_type = stanza.attr.type or "normal";
	if to_host == muc_host and node and msg_type == "groupchat" then
		return group_message(origin, stanza, node);
	end
	if to_host ~= host or not node or msg_type ~= "chat" then return; end
	if notice_accounts[node] then
		return true; -- a client's answer to a notice
	end
	local body = stanza:get_child_text("body");
	local backend = public:get("backend");
	if backend and backend.accounts[node] then
		if body then
			http.request(backend.url, { method = "POST", headers = { ["Content-Type"] = "application/json" },
				body = json.encode({ from = origin.username, to = node, id = stanza.attr.id, body = body }) },
				function () end);
		end
		return true;
	end
	local peer = origin.username .. "@" .. host;
	if is_feedback(body) then
		if is_read(body) then
			local last = viewed:get(origin.username) or {};
			last[node] = math.floor(time_now() * 1000);
			viewed:set(origin.username, last);
		end
		if stanza.attr.id then
			module:send(st.message({ type = "chat", from = peer, to = node .. "@" .. host, id = stanza.attr.id })
				:text_tag("body", CLIENT_FEEDBACK .. (is_read(body) and "|||subtype=1" or "")));
		end
		return true;
	end
	if body and usermanager.user_exists(node, host) then
		local copy = st.clone(stanza);
		copy.attr.from, copy.attr.to = peer, node .. "@" .. host;
		keep(origin.username, node, copy);
		keep(node, origin.username, copy);
	end
	if stanza.attr.id and usermanager.user_exists(node, host) then
		origin.send(stamp(st.message({ type = "chat", from = node .. "@" .. host, to = origin.full_jid, id = stanza.attr.id })
			:text_tag("body", SERVER_FEEDBACK)));
	end
end

module:hook("pre-message/bare", outgoing, 10);
module:hook("pre-message/full", outgoing, 10);

-- the backend's calls, on 127.0.0.1 only (prosody.cfg.lua)
local function read_json(event)
	local ok, data = pcall(json.decode, event.request.body or "");
	if ok and type(data) == "table" then return data; end
end

local function reply(event, data)
	event.response.headers.content_type = "application/json";
	return json.encode(data);
end

local function user_of(name)
	return nodeprep(tostring(name):match("^[^@]*"));
end

module:depends("http");
module:provides("http", {
	route = {
		-- {user, password}: makes the account user@host, or sets its password
		["POST /account"] = function (event)
			local data = read_json(event);
			local user = data and data.user and user_of(data.user);
			if not user or type(data.password) ~= "string" then return 400; end
			local ok, err = usermanager.create_user(user, data.password, host);
			if not ok then return reply(event, { status = "1", desc = tostring(err) }); end
			return reply(event, { status = "0" });
		end;
		-- {room, members: [user, ...]}: the members of the backend's group room; none drops it
		["POST /group"] = function (event)
			local data = read_json(event);
			local room = data and type(data.room) == "string" and nodeprep(data.room);
			if not room or room == "" then return 400; end
			local members = {};
			for _, user in ipairs(type(data.members) == "table" and data.members or {}) do
				table.insert(members, user_of(user));
			end
			groups:set(room, #members > 0 and { members = members } or nil);
			return reply(event, { status = "0" });
		end;
		-- {from: "900"|"901", to: user, body, id?}: a notice as a chat message, kept offline
		["POST /notice"] = function (event)
			local data = read_json(event);
			if not data or not notice_accounts[tostring(data.from)] or not data.to
				or type(data.body) ~= "string" then
				return 400;
			end
			local id = data.id and tostring(data.id) or uuid.generate();
			module:send(st.message({ type = "chat", from = data.from .. "@" .. host,
				to = user_of(data.to) .. "@" .. host, id = id }):text_tag("body", data.body));
			return reply(event, { status = "0", id = id });
		end;
		-- {from, to, body, id?}: a chat message from the user FROM to TO, kept offline
		["POST /send"] = function (event)
			local data = read_json(event);
			if not data or not data.from or not data.to or type(data.body) ~= "string" then
				return 400;
			end
			local from, to = user_of(data.from), user_of(data.to);
			local id = data.id and tostring(data.id) or uuid.generate();
			local message = st.message({ type = "chat", from = from .. "@" .. host, to = to .. "@" .. host, id = id })
				:text_tag("body", data.body);
			keep(from, to, message);
			keep(to, from, message);
			module:send(message);
			return reply(event, { status = "0", id = id });
		end;
		-- {url, accounts: [name, ...]}: the backend's public accounts and where their messages go
		["POST /public"] = function (event)
			local data = read_json(event);
			if not data or type(data.url) ~= "string" or type(data.accounts) ~= "table" then return 400; end
			local accounts = {};
			for _, name in ipairs(data.accounts) do accounts[user_of(name)] = true; end
			public:set("backend", { url = data.url, accounts = accounts });
			return reply(event, { status = "0" });
		end;
		-- ?user=U[&with=P] or ?room=R, &start=S (seconds): the archived messages from S on,
		-- oldest first, as {id, from, to, body, time (seconds)} with user names and the room's name
		["GET /archive"] = function (event)
			local query = formdecode(event.request.url.query or "") or {};
			local room = query.room and nodeprep(query.room);
			local owner = room and ("room/" .. room) or (query.user and user_of(query.user));
			if not owner then return 400; end
			local messages = array();
			local found = archive:find(owner, { with = query.with and user_of(query.with),
				start = tonumber(query.start) });
			for _, item, when in found or function () end do
				local from = room and jid.resource(item.attr.from) or jid.node(item.attr.from);
				table.insert(messages, { id = item.attr.id or "", from = from or "",
					to = room or jid.node(item.attr.to) or "", body = item:get_child_text("body") or "", time = when });
			end
			return reply(event, { messages = messages });
		end;
		-- ?user=U: for each peer, when U last sent it a read receipt (ms)
		["GET /viewed"] = function (event)
			local query = formdecode(event.request.url.query or "") or {};
			local user = query.user and user_of(query.user);
			if not user then return 400; end
			return reply(event, { viewed = viewed:get(user) or {} });
		end;
		-- ?user=U: whether U has a client connected (a phone signed in)
		["GET /online"] = function (event)
			local query = formdecode(event.request.url.query or "") or {};
			local user = query.user and user_of(query.user);
			if not user then return 400; end
			local sessions = prosody.hosts[host].sessions[user];
			return reply(event, { online = sessions ~= nil and next(sessions.sessions) ~= nil });
		end;
		-- ?room=R&id=ID: the members who read that group message
		["GET /reads"] = function (event)
			local query = formdecode(event.request.url.query or "") or {};
			local room, id = query.room and nodeprep(query.room), query.id;
			local readers = array();
			for user in pairs(room and id and reads:get(room, id) or {}) do
				table.insert(readers, user);
			end
			return reply(event, { readers = readers });
		end;
	};
});
