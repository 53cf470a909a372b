/*
 * Stands in for the application server's contact requests (see Backend): the enterprise
 * directory (seed key "enterprises": enterprises, departments, members, hide rules, department
 * rooms, customers), its sync by change time, its editing by the enterprise admin pages, top
 * contacts, the blacklist, the user's card (sex and area, tags, head photo; the account's
 * nickname), shipping addresses, education and work experience, privacy settings, the personal
 * contact backup and the requests to open the business. Every answer comes from what is kept:
 * the seed and what users changed; the connections (人脉) are worked out from the enterprises and the backed-up
 * phone contacts. Where the Accounts family answers a type too (m1_set_userinfo,
 * m1_query_storage), this family adds its fields to that answer. A member who joins a
 * department's room (m1_join_group) joins the IM family's group of that id (im_groups).
 *
 * Tables: "enterprises" (the seed's, changed by the admin pages; each record with created, time,
 * deleted), "contacts_primary",
 * "contacts_profiles", "contacts_top", "contacts_blacklist", "contacts_addresses",
 * "contacts_work_experience", "contacts_edu_experience", "contacts_private_config",
 * "contacts_backup", "contacts_join_requests", "contacts_invitations", "contacts_complaints",
 * "contacts_business_open": each keyed by the user's mobile where it is the user's.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

public final class Contacts {

    private Contacts() {
    }

    public static void register(Backend b) {
        Store s = b.store;
        // ------------------------------------------------ the directory and its sync
        b.type("m1_check_enter_contacts", r -> {
            // lasttime is the device's last sync ("0": none, the whole directory)
            return Response.json(checkEnterContacts(s, caller(r), num(r.param("lasttime", "0"))));
        });
        b.type("get_hide_nodes", r -> {
            JsonArray data = new JsonArray();
            for (JsonObject e : enterprisesOf(s, caller(r))) {
                JsonObject one = new JsonObject();
                one.addProperty("enterId", str(e, "enter_code"));
                one.add("list", e.has("hide_nodes") ? e.get("hide_nodes") : new JsonArray());
                data.add(one);
            }
            return ok("data", data);
        });
        b.type("m1_get_company_list", r -> {
            String mobile = r.param("mobile", caller(r));
            JsonArray list = new JsonArray();
            String primary = primaryOf(s, mobile);
            for (JsonObject e : enterprisesOf(s, mobile)) {
                JsonObject c = Backend.pick(new JsonObject(), e, "enterCode=enter_code", "enterName=enter_name", "enterAlias=enter_name");
                c.addProperty("enterEnname", "");
                c.addProperty("isprimary", str(e, "enter_code").equals(primary) ? "1" : "0");
                c.addProperty("auditStatus", "1");
                c.addProperty("role", isAdmin(e, mobile) ? "tree_admin" : "");
                list.add(c);
            }
            return ok("companylist", list);
        });
        b.type("m1_contact_primaryenterinfo", r -> {
            String code = r.param("enter_code");
            JsonObject e = enterprise(s, code);
            if (e == null || member(e, caller(r)) == null) {
                return Response.json(Backend.answer("1", "不是该企业成员"));
            }
            s.map("contacts_primary").addProperty(caller(r), code);
            return ok("enter_name", new JsonPrimitive(str(e, "enter_name")));
        });
        b.type("get_mobile_isvisible", r -> {
            JsonObject e = enterprise(s, r.param("enter_code"));
            JsonObject m = e == null ? null : member(e, r.param("mobile"));
            // "0": the number may be shown
            return ok("visible", new JsonPrimitive(m != null && hidden(e, m) ? "1" : "0"));
        });
        b.type("get_staff_info", r -> {
            String target = r.param("targetMobile");
            JsonObject e = enterprise(s, r.param("enterId"));
            JsonObject m = e == null ? null : member(e, target);
            if (m == null) {
                return Response.json(Backend.answer("1", "查无此人"));
            }
            JsonObject data = new JsonObject();
            data.addProperty("hideMobile", hidden(e, m) ? 1 : 0);
            data.addProperty("Im", registered(s, target) ? 1 : 0);
            data.addProperty("voip", 1);
            data.addProperty("phone", 1);
            JsonArray fields = new JsonArray();
            field(fields, "部门", deptName(e, str(m, "deptid")));
            field(fields, "职位", str(m, "position"));
            field(fields, "邮箱", str(m, "email"));
            data.add("list", fields);
            return ok("data", data);
        });
        b.type("m1_get_dept_rooms", r -> {
            JsonObject e = enterprise(s, r.param("enter_code"));
            JsonArray list = new JsonArray();
            for (JsonElement x : e == null ? new JsonArray() : arr(e, "rooms")) {
                JsonObject room = x.getAsJsonObject();
                if (str(room, "depid").equals(r.param("dept_id"))) {
                    JsonObject one = room.deepCopy();
                    one.addProperty("enter_code", str(e, "enter_code"));
                    one.addProperty("thdroomid", "");
                    one.addProperty("udp_time", str(room, "udp_time"));
                    list.add(one);
                }
            }
            return ok("list", list);
        });
        b.type("m1_join_group", r -> {
            // a request to join a department's room (AddRoomDialog): join_type the room, oaccount who
            // asks; members of the department get in, others are refused ("2")
            String roomId = r.param("join_type");
            String mobile = r.param("oaccount");
            JsonObject req = new JsonObject();
            req.addProperty("roomid", roomId);
            req.addProperty("mobile", mobile);
            req.addProperty("note", r.param("file_name", ""));
            req.addProperty("time", System.currentTimeMillis());
            s.list("contacts_join_requests").add(req);
            for (JsonElement x : s.list("enterprises")) {
                JsonObject e = x.getAsJsonObject();
                JsonObject room = find(arr(e, "rooms"), "roomid", roomId);
                if (room == null) {
                    continue;
                }
                JsonObject m = member(e, mobile);
                if (m == null || !str(m, "deptid").equals(str(room, "depid"))) {
                    return Response.json(Backend.answer("2", "不是该部门成员"));
                }
                // the room is a group of the IM family's table, made when its first member joins
                JsonObject groups = s.map("im_groups");
                JsonObject g = groups.getAsJsonObject(roomId);
                if (g == null) {
                    g = new JsonObject();
                    g.addProperty("groupid", roomId);
                    g.addProperty("name", deptName(e, str(room, "depid")));
                    g.addProperty("roomtype", "1");
                    g.addProperty("dep_id", str(room, "depid"));
                    g.addProperty("creator", mobile);
                    g.addProperty("size", 500);
                    JsonArray owners = new JsonArray();
                    owners.add(mobile);
                    g.add("owners", owners);
                    g.add("members", new JsonArray());
                    groups.add(roomId, g);
                } else if (!Im.all(g).contains(mobile)) {
                    arr(g, "members").add(mobile);
                }
                Xmpp.setGroup(roomId, Im.all(g));
                return Response.json(Backend.ok());
            }
            return Response.json(Backend.answer("1", "群不存在"));
        });

        // ------------------------------------------------ enterprise editing (admin pages)
        b.type("list_company", r -> {
            String mobile = r.param("mobile");
            JsonArray data = new JsonArray();
            for (JsonObject e : enterprisesOf(s, mobile)) {
                JsonObject c = new JsonObject();
                for (String k : new String[]{"enter_name", "enter_code", "enter_address", "create_time", "creator"}) {
                    c.addProperty(k, str(e, k));
                }
                JsonObject creator = member(e, str(e, "creator"));
                c.addProperty("contact_name", creator == null ? "" : str(creator, "name"));
                c.addProperty("contact_mobile", str(e, "creator"));
                c.addProperty("contact_email", creator == null ? "" : str(creator, "email"));
                c.addProperty("contact_fax", "");
                c.addProperty("review_status", "1");
                c.addProperty("is_primary", str(e, "enter_code").equals(primaryOf(s, mobile)) ? "1" : "0");
                c.addProperty("remark", "");
                c.addProperty("authority", isAdmin(e, mobile) ? "1" : "0");
                data.add(c);
            }
            return ok("data", data);
        });
        b.type("get_all_dept_emp", r -> {
            JsonObject e = enterprise(s, r.param("enter_code"));
            if (e == null) {
                return Response.json(Backend.answer("1", "企业不存在"));
            }
            JsonArray depts = new JsonArray();
            for (JsonObject d : live(arr(e, "depts"))) {
                JsonObject o = Backend.pick(new JsonObject(), d, "dept_name=deptname", "dept_id=deptid", "dept_pid=parentid");
                o.addProperty("level", level(e, d));
                o.addProperty("sort_no", str(d, "deptseq"));
                o.addProperty("emp_num", membersOfDept(e, str(d, "deptid")));
                depts.add(o);
            }
            JsonArray emps = new JsonArray();
            for (JsonObject m : live(arr(e, "members"))) {
                JsonObject o = Backend.pick(new JsonObject(), m, "emp_name=name", "emp_id=empid", "dept_id=deptid", "emp_sex=sex",
                        "emp_position=position", "emp_mobile=mobile", "emp_email=email", "sort_no=empseq", "enter_id=empid");
                JsonObject d = dept(e, str(m, "deptid"));
                o.addProperty("level", d == null ? 1 : level(e, d) + 1);
                emps.add(o);
            }
            JsonObject answer = Backend.ok();
            answer.add("data1", depts);
            answer.add("data2", emps);
            return Response.json(answer);
        });
        b.type("create_company", r -> {
            JsonObject e = new JsonObject();
            String code = String.valueOf(20000 + s.list("enterprises").size() + Long.parseLong(s.newId()) % 10000);
            String creator = r.param("creator", caller(r));
            e.addProperty("enter_code", code);
            e.addProperty("enter_name", r.param("enter_name"));
            e.addProperty("real_name", r.param("enter_name"));
            e.addProperty("enter_address", "");
            e.addProperty("creator", creator);
            e.addProperty("create_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
            JsonArray admins = new JsonArray();
            admins.add(creator);
            e.add("admins", admins);
            long now = System.currentTimeMillis();
            e.addProperty("created", now);
            JsonArray depts = new JsonArray();
            JsonObject d = new JsonObject();
            d.addProperty("deptid", s.newId());
            d.addProperty("deptname", r.param("enter_name"));
            d.addProperty("parentid", "0");
            d.addProperty("deptseq", "1");
            stamp(d, now, true);
            depts.add(d);
            e.add("depts", depts);
            JsonArray members = new JsonArray();
            JsonObject m = new JsonObject();
            m.addProperty("empid", s.newId());
            m.addProperty("name", nickname(s, creator));
            m.addProperty("mobile", creator);
            m.addProperty("sex", "");
            m.addProperty("position", "");
            m.addProperty("email", r.param("contact_email", ""));
            m.addProperty("office", "");
            m.addProperty("deptid", str(d, "deptid"));
            m.addProperty("empseq", "1");
            stamp(m, now, true);
            members.add(m);
            e.add("members", members);
            for (String k : new String[]{"hide_nodes", "rooms", "customer_depts", "customers"}) {
                e.add(k, new JsonArray());
            }
            s.list("enterprises").add(e);
            return ok("enter_code", new JsonPrimitive(code));
        });
        b.type("create_deptment", r -> admin(s, r, e -> {
            JsonObject d = new JsonObject();
            d.addProperty("deptid", s.newId());
            d.addProperty("deptname", r.param("dept_name"));
            d.addProperty("parentid", blankTo(r.param("dept_pid"), "0"));
            d.addProperty("deptseq", blankTo(r.param("sort_no"), "1"));
            stamp(d, System.currentTimeMillis(), true);
            arr(e, "depts").add(d);
            return null;
        }));
        b.type("modify_deptment", r -> admin(s, r, e -> {
            JsonObject d = dept(e, r.param("dept_id"));
            if (d == null) {
                return "部门不存在";
            }
            d.addProperty("deptname", r.param("dept_name"));
            d.addProperty("parentid", blankTo(r.param("dept_pid"), str(d, "parentid")));
            d.addProperty("deptseq", blankTo(r.param("sort_no"), str(d, "deptseq")));
            stamp(d, System.currentTimeMillis(), false);
            return null;
        }));
        b.type("remove_deptment", r -> admin(s, r, e -> {
            JsonObject d = dept(e, r.param("dept_id"));
            if (d == null) {
                return "部门不存在";
            }
            long now = System.currentTimeMillis();
            removeDept(e, d, now);
            return null;
        }));
        b.type("add_member", r -> admin(s, r, e -> {
            long now = System.currentTimeMillis();
            for (JsonElement x : r.json.getAsJsonArray("data")) {
                JsonObject in = x.getAsJsonObject();
                JsonObject m = new JsonObject();
                m.addProperty("empid", s.newId());
                copyEmployee(in, m);
                m.addProperty("deptid", r.param("dept_id"));
                m.addProperty("office", "");
                stamp(m, now, true);
                arr(e, "members").add(m);
            }
            return null;
        }));
        b.type("modify_member", r -> admin(s, r, e -> {
            JsonObject m = find(arr(e, "members"), "empid", r.param("emp_id"));
            if (m == null) {
                return "人员不存在";
            }
            copyEmployee(r.json, m);
            m.addProperty("deptid", blankTo(r.param("dept_id"), str(m, "deptid")));
            stamp(m, System.currentTimeMillis(), false);
            return null;
        }));
        b.type("remove_member", r -> admin(s, r, e -> {
            JsonObject m = find(arr(e, "members"), "empid", r.param("emp_id"));
            if (m == null) {
                return "人员不存在";
            }
            m.addProperty("deleted", System.currentTimeMillis());
            return null;
        }));

        // ------------------------------------------------ the customer directory
        b.type("list_customer_dept", r -> {
            JsonObject e = enterprise(s, r.param("enter_code"));
            if (e == null) {
                return Response.json(Backend.answer("1", "企业不存在"));
            }
            String dept = blankTo(r.param("dept_id"), "");
            JsonObject answer = Backend.ok();
            answer.addProperty("node_id", dept);
            JsonArray depts = new JsonArray();
            JsonArray custs = new JsonArray();
            if (dept.isEmpty() || "0".equals(dept)) {
                for (JsonElement d : arr(e, "customer_depts")) {
                    depts.add(d);
                }
            }
            // a manager of the enterprise may edit each customer ("M"), others only read them
            String priv = isAdmin(e, caller(r)) ? "M" : "R";
            for (JsonObject c : live(arr(e, "customers"))) {
                if (dept.equals(str(c, "dept_id")) || ((dept.isEmpty() || "0".equals(dept)) && str(c, "dept_id").isEmpty())) {
                    JsonObject shown = c.deepCopy();
                    shown.addProperty("priv_type", priv);
                    custs.add(shown);
                }
            }
            answer.add("depts", depts);
            answer.add("custs", custs);
            return Response.json(answer);
        });
        b.type("get_operate_authority", r -> {
            JsonObject e = enterprise(s, r.param("enter_code"));
            return ok("authority", new JsonPrimitive(e != null && isAdmin(e, caller(r)) ? "M" : "R"));
        });
        b.type("add_customer_info", r -> {
            JsonObject e = enterprise(s, r.param("enter_code"));
            if (e == null) {
                return Response.json(Backend.answer("1", "企业不存在"));
            }
            JsonObject c = new JsonObject();
            c.addProperty("client_id", s.newId());
            copyCustomer(r, c);
            arr(e, "customers").add(c);
            JsonObject answer = resp("0", "成功");
            answer.add("client_id", c.get("client_id"));
            return Response.json(answer);
        });
        b.type("upd_customer_info", r -> {
            JsonObject e = enterprise(s, r.param("enter_code"));
            JsonObject c = e == null ? null : find(arr(e, "customers"), "client_id", r.param("client_id"));
            if (c == null) {
                return Response.json(Backend.answer("1", "客户不存在"));
            }
            copyCustomer(r, c);
            return Response.json(resp("0", "成功"));
        });

        // ------------------------------------------------ top contacts, blacklist, registration
        b.type("m1_get_top_contacts", r -> ok("contactlist", topOf(s, caller(r))));
        b.type("m1_check_top_contact", r -> ok("is_top",
                new JsonPrimitive(find(topOf(s, caller(r)), "contact_mobile", r.param("mobile")) != null ? "1" : "0")));
        b.type("m1_set_top_contacts", r -> {
            JsonArray top = topOf(s, caller(r));
            boolean add = "1".equals(r.param("opt_type"));
            JsonArray given = r.json.has("contactlist") && r.json.get("contactlist").isJsonArray()
                    ? r.json.getAsJsonArray("contactlist") : new JsonArray();
            JsonArray added = new JsonArray();
            for (JsonElement x : given) {
                JsonObject c = x.getAsJsonObject();
                JsonObject had = find(top, "contact_mobile", str(c, "contact_mobile"));
                if (had != null) {
                    top.remove(had);
                }
                if (add) {
                    JsonObject one = c.deepCopy();
                    if (str(one, "contact_name").isEmpty()) {
                        one.addProperty("contact_name", nickname(s, str(c, "contact_mobile")));
                    }
                    if (str(one, "contact_desc").isEmpty()) {
                        // what the directory knows of the contact: enterprise, department, position
                        java.util.List<String> lines = new java.util.ArrayList<>();
                        for (JsonObject e : enterprisesOf(s, str(c, "contact_mobile"))) {
                            JsonObject m = member(e, str(c, "contact_mobile"));
                            lines.add((str(e, "enter_name") + " " + deptName(e, str(m, "deptid")) + " " + str(m, "position")).trim());
                        }
                        one.addProperty("contact_desc", String.join("|||", lines));
                    }
                    one.addProperty("update_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
                    top.add(one);
                    added.add(one);
                }
            }
            // the card adds each record of the answer to its list: the records this request added
            return ok("contactlist", added);
        });
        b.type("m1_check_im_reg", r -> {
            JsonArray registered = new JsonArray();
            JsonElement list = r.json == null ? null : r.json.get("userlist");
            if (list != null && list.isJsonArray()) {
                for (JsonElement x : list.getAsJsonArray()) {
                    if (registered(s, x.getAsString())) {
                        registered.add(x.getAsString());
                    }
                }
            }
            return ok("userlist", registered);
        });
        b.type("m1_get_blacklist", r -> ok("blacklist", listOf(s, "contacts_blacklist", r.param("mobile", caller(r)))));
        b.type("m1_set_blacklist", r -> {
            JsonArray black = listOf(s, "contacts_blacklist", r.param("mobile", caller(r)));
            JsonPrimitive target = new JsonPrimitive(r.param("black_mobile"));
            black.remove(target);
            if ("1".equals(r.param("opt_type"))) {
                black.add(target);
            }
            return Response.json(Backend.ok());
        });

        // ------------------------------------------------ the user's card
        b.type("m1_get_userinfo", r -> {
            String mobile = r.param("mobile", caller(r));
            return ok("userinfo", userinfo(s, mobile));
        });
        Backend.Handler accountInfo = b.handler("m1_set_userinfo");
        b.type("m1_set_userinfo", r -> {
            // the account's part (password, nickname) is the Accounts family's
            JsonObject answer = accountInfo == null ? Backend.ok() : answerOf(accountInfo.handle(r));
            if (!"0".equals(str(answer, "status"))) {
                return Response.json(answer);
            }
            JsonObject p = profile(s, r.param("mobile", caller(r)));
            // the screen sends one of the two, the other ""
            if (!r.param("sex", "").isEmpty()) {
                p.addProperty("sex", r.param("sex"));
            }
            if (!r.param("area", "").isEmpty()) {
                // the area as the app sends it: "code" or "code,名称"
                String[] area = r.param("area").split(",", 2);
                p.addProperty("district", area[0]);
                p.addProperty("district_zh_cn", area.length > 1 ? area[1] : area[0]);
            }
            answer.add("userinfo", userinfo(s, r.param("mobile", caller(r))));
            return Response.json(answer);
        });
        b.type("m1_set_nickname", r -> {
            JsonObject account = s.find("accounts", "mobile", r.param("mobile", caller(r)));
            if (account == null) {
                return Response.json(Backend.answer("2", "账号不存在"));
            }
            account.addProperty("nickname", r.param("nickname"));
            return Response.json(Backend.ok());
        });
        b.type("m1_get_user_tags", r -> ok("tags", new JsonPrimitive(str(profile(s, r.param("mobile", caller(r))), "tags"))));
        b.type("m1_set_user_tags", r -> {
            profile(s, r.param("mobile", caller(r))).addProperty("tags", r.param("tags", ""));
            return Response.json(Backend.ok());
        });
        b.type("m1_upload_contact_photo", r -> {
            String mobile = r.param("oaccount", caller(r));
            byte[] photo = Base64.getDecoder().decode(r.param("photo", ""));
            File dir = new File(s.dir(), "contact_photos");
            dir.mkdirs();
            String name = mobile + "_" + s.newId() + "." + blankTo(r.param("ext"), "jpg");
            Files.write(new File(dir, name).toPath(), photo);
            JsonObject p = profile(s, mobile);
            p.addProperty("photo", name);
            p.addProperty("photo_time", String.valueOf(System.currentTimeMillis()));
            return Response.json(Backend.ok());
        });
        b.type("m1_check_photo", r -> {
            JsonObject p = profile(s, r.param("mobile"));
            boolean newer = !str(p, "photo").isEmpty() && num(str(p, "photo_time")) > num(r.param("timestamp", "0"));
            return ok("flag", new JsonPrimitive(newer ? "0" : "1"));
        });
        b.type("m1_get_photo", r -> {
            JsonObject p = profile(s, r.param("mobile"));
            JsonArray images = new JsonArray();
            if (!str(p, "photo").isEmpty()) {
                for (String size : new String[]{"1", "2"}) {
                    JsonObject img = new JsonObject();
                    img.addProperty("photo_content", b.url() + "/contact_photo/" + str(p, "photo"));
                    img.addProperty("sizetype", size);
                    images.add(img);
                }
            }
            JsonObject answer = Backend.ok();
            answer.add("imglist", images);
            answer.addProperty("timestamp", str(p, "photo_time"));
            return Response.json(answer);
        });
        b.path("/contact_photo/", r -> {
            File f = new File(new File(s.dir(), "contact_photos"), new File(r.path).getName());
            return f.isFile() ? Response.bytes("image/" + (f.getName().endsWith(".png") ? "png" : "jpeg"),
                    Files.readAllBytes(f.toPath())) : Response.status(404, "no photo");
        });

        // ------------------------------------------------ addresses and experience
        b.type("m1_get_address_list", r -> ok("addresslist", listOf(s, "contacts_addresses", caller(r))));
        b.type("m1_add_address", r -> {
            JsonObject a = r.json.getAsJsonObject("address").deepCopy();
            a.addProperty("district_zh_cn", areaName(str(a, "district")));
            a.addProperty("id", s.newId());
            listOf(s, "contacts_addresses", caller(r)).add(a);
            return ok("id", a.get("id"));
        });
        b.type("m1_update_address", r -> {
            JsonObject a = r.json.getAsJsonObject("address");
            JsonArray list = listOf(s, "contacts_addresses", caller(r));
            JsonObject had = find(list, "id", str(a, "id"));
            if (had == null) {
                return Response.json(Backend.answer("1", "地址不存在"));
            }
            JsonObject copy = a.deepCopy();
            copy.addProperty("district_zh_cn", areaName(str(a, "district")));
            list.set(indexOf(list, had), copy);
            return Response.json(Backend.ok());
        });
        b.type("m1_delete_address", r -> {
            JsonArray list = listOf(s, "contacts_addresses", caller(r));
            JsonObject had = find(list, "id", r.param("address_id"));
            if (had != null) {
                list.remove(had);
            }
            return Response.json(had == null ? Backend.answer("1", "地址不存在") : Backend.ok());
        });
        for (String kind : new String[]{"work", "edu"}) {
            String table = "contacts_" + kind + "_experience";
            b.type("m1_add_" + kind + "_experience", r -> {
                JsonObject x = r.json.getAsJsonObject("experience").deepCopy();
                x.addProperty("expid", s.newId());
                listOf(s, table, caller(r)).add(x);
                return ok("expid", x.get("expid"));
            });
            b.type("m1_update_" + kind + "_experience", r -> {
                JsonObject x = r.json.getAsJsonObject("experience");
                JsonArray list = listOf(s, table, caller(r));
                JsonObject had = find(list, "expid", str(x, "expid"));
                if (had == null) {
                    return Response.json(Backend.answer("1", "经历不存在"));
                }
                list.set(indexOf(list, had), x.deepCopy());
                return ok("expid", x.get("expid"));
            });
            b.type("m1_delete_" + kind + "_experience", r -> {
                JsonArray list = listOf(s, table, caller(r));
                JsonObject had = find(list, "expid", r.param("experience_id"));
                if (had != null) {
                    list.remove(had);
                }
                return ok("expid", new JsonPrimitive(r.param("experience_id")));
            });
        }

        // ------------------------------------------------ privacy, switches, contact backup
        b.type("m1_get_private_config", r -> {
            JsonObject c = s.map("contacts_private_config").getAsJsonObject(r.param("mobile", caller(r)));
            if (c == null) {
                c = new JsonObject();
                // "1" only me, "2" friends of friends, "3" everybody
                for (String k : new String[]{"friend", "message", "pinfo", "dp"}) {
                    c.addProperty(k, "3");
                }
            }
            return ok("config", c);
        });
        b.type("m1_set_private_config", r -> {
            s.map("contacts_private_config").add(caller(r), r.json.getAsJsonObject("config").deepCopy());
            return Response.json(Backend.ok());
        });
        b.type("m1_set_switch_state", r -> {
            JsonObject p = profile(s, r.param("mobile", caller(r)));
            p.addProperty("switch_" + r.param("switch_type", "1"), r.param("state"));
            return Response.json(Backend.ok());
        });
        b.type("m1_query_switch", r -> ok("switch_status",
                new JsonPrimitive(blankTo(str(profile(s, caller(r)), "switch_1"), "0"))));
        Backend.Handler storage = b.handler("m1_query_storage");
        b.type("m1_query_storage", r -> {
            // the files' total and use are the Accounts family's; the backup screen reads these
            JsonObject answer = storage == null ? Backend.ok() : answerOf(storage.handle(r));
            if (!"0".equals(str(answer, "status"))) {
                return Response.json(answer);
            }
            JsonArray backup = listOf(s, "contacts_backup", r.param("mobile", caller(r)));
            int used = backup.toString().length();
            answer.addProperty("space_total", 1);
            answer.addProperty("space_unused", 1024 * 1024 - used);
            JsonArray subs = new JsonArray();
            JsonObject sub = new JsonObject();
            sub.addProperty("name", "通讯录");
            sub.addProperty("space_used", used);
            sub.addProperty("backup_time", str(profile(s, caller(r)), "backup_time"));
            sub.addProperty("order_by", "1");
            subs.add(sub);
            answer.add("data", subs);
            return Response.json(answer);
        });
        b.type("contact_sync_get", r -> {
            JsonArray backup = listOf(s, "contacts_backup", r.param("mobile", caller(r)));
            long since = num(r.param("sync_time", "0"));
            JsonArray changed = new JsonArray();
            for (JsonElement x : backup) {
                JsonObject c = x.getAsJsonObject();
                if (num(str(c, "time")) > since && (since > 0 || !"d".equals(str(c, "op")))) {
                    changed.add(c);
                }
            }
            int start = (int) Math.max(num(r.param("start", "0")) - 1, 0);
            JsonArray page = new JsonArray();
            for (int i = start; i < Math.min(start + 20, changed.size()); i++) {
                page.add(changed.get(i));
            }
            JsonObject answer = Backend.ok();
            answer.add("contacts", page);
            answer.addProperty("number", String.valueOf(Math.max(changed.size() - start - 20, 0)));
            answer.addProperty("nowtime", String.valueOf(System.currentTimeMillis()));
            return Response.json(answer);
        });
        b.type("contact_sync_put", r -> {
            String mobile = r.param("mobile", caller(r));
            JsonArray backup = listOf(s, "contacts_backup", mobile);
            long now = System.currentTimeMillis();
            JsonArray results = new JsonArray();
            JsonElement given = r.json.get("contacts");
            for (JsonElement x : given != null && given.isJsonArray() ? given.getAsJsonArray() : new JsonArray()) {
                JsonObject c = x.getAsJsonObject().deepCopy();
                String uuid = str(c, "uuid");
                JsonObject had = uuid.isEmpty() ? null : find(backup, "uuid", uuid);
                JsonObject result = new JsonObject();
                if ("a".equals(str(c, "op")) || had == null) {
                    if (uuid.isEmpty()) {
                        c.addProperty("uuid", "u" + s.newId());
                    }
                    c.addProperty("time", String.valueOf(now));
                    backup.add(c);
                } else {
                    c.addProperty("time", String.valueOf(now));
                    backup.set(indexOf(backup, had), c);
                }
                result.addProperty("status", "00");
                // the uuid the app sent: its key for the contact it just put
                result.addProperty("uuid", uuid);
                results.add(result);
            }
            profile(s, mobile).addProperty("backup_time",
                    new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(now)));
            JsonObject answer = Backend.ok();
            answer.addProperty("nowtime", String.valueOf(now));
            answer.add("results", results);
            return Response.json(answer);
        });

        // ------------------------------------------------ connections (人脉)
        b.type("connections_dist1_list", r -> connections(r, firstDegree(s, caller(r)), 1, null));
        b.type("connections_dist1_search", r -> connections(r, firstDegree(s, caller(r)), 1, r.param("keyword", "")));
        b.type("connections_dist2_list", r -> {
            java.util.Map<String, String> two = secondDegree(s, caller(r));
            JsonElement filters = r.json == null ? null : r.json.get("filters");
            for (JsonElement f : filters != null && filters.isJsonArray() ? filters.getAsJsonArray() : new JsonArray()) {
                String type = str(f.getAsJsonObject(), "type");
                String value = str(f.getAsJsonObject(), "value");
                two.keySet().removeIf(m -> !facets(s, m, type).contains(value));
            }
            return connections(r, two, 2, null);
        });
        b.type("connections_dist2_search", r -> connections(r, secondDegree(s, caller(r)), 2, r.param("keyword", "")));
        b.type("connections_common_friends", r -> {
            java.util.Map<String, String> mine = firstDegree(s, caller(r));
            java.util.Map<String, String> common = new java.util.LinkedHashMap<>();
            for (java.util.Map.Entry<String, String> e : firstDegree(s, r.param("rmid", "")).entrySet()) {
                if (mine.containsKey(e.getKey())) {
                    common.put(e.getKey(), mine.get(e.getKey()));
                }
            }
            return connections(r, common, 1, null);
        });
        b.type("m1_get_person_types", r -> {
            // the choices of a second-degree filter: 1 company, 2 school, 3 position, 4 area
            java.util.Set<String> values = new java.util.TreeSet<>();
            for (String m : secondDegree(s, caller(r)).keySet()) {
                values.addAll(facets(s, m, r.param("person_type", "1")));
            }
            values.remove("");
            JsonArray list = new JsonArray();
            values.forEach(list::add);
            return ok("list", list);
        });
        b.type("connections_person_info", r -> {
            String me = caller(r);
            String target = r.param("rmid", "");
            java.util.Map<String, String> one = firstDegree(s, me);
            java.util.Map<String, String> two = secondDegree(s, me);
            if (!one.containsKey(target) && !two.containsKey(target)) {
                return Response.json(Backend.answer("1", "不是您的人脉"));
            }
            return ok("info", person(s, me, target, one.containsKey(target) ? one.get(target) : two.get(target)));
        });
        b.type("connections_person_bg", r -> {
            String mobile = r.param("mobile", "");
            JsonObject info = new JsonObject();
            info.add("jobBgInfoList", picked(listOf(s, "contacts_work_experience", mobile),
                    "company", "time", "jobtitle=position", "jobdesc=description"));
            info.add("eduBgInfoList", picked(listOf(s, "contacts_edu_experience", mobile),
                    "school", "major=speciality", "degree=record", "edudesc=description", "edutime=time"));
            return ok("info", info);
        });
        b.type("connections_complain", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("mobile", caller(r));
            o.addProperty("target_mobile", r.param("target_mobile", ""));
            o.addProperty("reasons", r.param("reasons", ""));
            o.addProperty("othercause", r.param("othercause", ""));
            o.addProperty("time", System.currentTimeMillis());
            s.list("contacts_complaints").add(o);
            return Response.json(Backend.ok());
        });

        // ------------------------------------------------ businesses, invitations
        b.type("m1_put_business_open", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("mobile", caller(r));
            o.addProperty("property", r.param("property", ""));
            o.add("info", r.json.get("info"));
            s.list("contacts_business_open").add(o);
            return Response.json(Backend.ok());
        });
        b.type("m1_open_business", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("mobile", caller(r));
            o.addProperty("device_id", r.param("device_id", ""));
            s.list("contacts_business_open").add(o);
            return Response.json(Backend.ok());
        });
        b.type("m1_send_invitation", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("mobile", caller(r));
            o.addProperty("bind_info", r.param("bind_info", ""));
            o.addProperty("time", System.currentTimeMillis());
            s.list("contacts_invitations").add(o);
            return Response.json(Backend.ok());
        });
    }

    // ------------------------------------------------------------ the directory's sync

    /** Changes of the caller's enterprises since lasttime (0: everything), in the app's "1".."9". */
    static JsonObject checkEnterContacts(Store s, String mobile, long lasttime) {
        JsonArray[] lists = new JsonArray[10];
        for (int i = 1; i <= 9; i++) {
            lists[i] = new JsonArray();
        }
        for (JsonElement x : s.list("enterprises")) {
            JsonObject e = x.getAsJsonObject();
            JsonObject me = member(e, mobile);
            if (me == null) {
                // the caller left: the enterprise goes, once
                JsonObject was = find(arr(e, "members"), "mobile", mobile);
                if (was != null && lasttime > 0 && num(str(was, "deleted")) > lasttime) {
                    lists[3].add(org(e));
                }
                continue;
            }
            // new to the caller: all of it
            boolean whole = lasttime <= 0 || num(str(me, "created")) > lasttime || num(str(e, "created")) > lasttime;
            if (whole) {
                lists[1].add(org(e));
            }
            for (JsonElement y : arr(e, "depts")) {
                JsonObject d = y.getAsJsonObject();
                int kind = change(d, lasttime, whole);
                if (kind > 0) {
                    lists[3 + kind].add(dept(e, d));
                }
            }
            for (JsonElement y : arr(e, "members")) {
                JsonObject m = y.getAsJsonObject();
                int kind = change(m, lasttime, whole);
                if (kind > 0) {
                    lists[6 + kind].add(member(e, m));
                }
            }
        }
        JsonObject contacts = new JsonObject();
        int total = 0;
        for (int i = 1; i <= 9; i++) {
            if (lists[i].size() > 0) {
                contacts.add(String.valueOf(i), lists[i]);
                total += lists[i].size();
            }
        }
        contacts.addProperty("lasttime", String.valueOf(System.currentTimeMillis()));
        // "1": the app counts the members of each department itself
        contacts.addProperty("memnum", "1");
        JsonObject answer = Backend.ok();
        answer.addProperty("total", String.valueOf(total));
        answer.addProperty("pagecount", total > 0 ? "1" : "0");
        answer.add("contacts", contacts);
        return answer;
    }

    /** 1 added, 2 changed, 3 deleted since lasttime, 0 nothing to tell. */
    private static int change(JsonObject o, long lasttime, boolean whole) {
        if (o.has("deleted")) {
            return !whole && num(str(o, "deleted")) > lasttime && num(str(o, "created")) <= lasttime ? 3 : 0;
        }
        if (whole || num(str(o, "created")) > lasttime) {
            return 1;
        }
        return num(str(o, "time")) > lasttime ? 2 : 0;
    }

    private static JsonObject org(JsonObject e) {
        JsonObject o = Backend.pick(new JsonObject(), e, "enter_code", "enter_name", "real_name");
        o.addProperty("additional", "0");
        return o;
    }

    private static JsonObject dept(JsonObject e, JsonObject d) {
        JsonObject o = Backend.pick(new JsonObject(), d, "deptid", "deptname", "deptab=deptname", "parentid");
        o.addProperty("deptseq", blankTo(str(d, "deptseq"), "1"));
        o.addProperty("enter_code", str(e, "enter_code"));
        return o;
    }

    private static JsonObject member(JsonObject e, JsonObject m) {
        JsonObject d = dept(e, str(m, "deptid"));
        JsonObject o = Backend.pick(new JsonObject(), m, "empid", "name", "mobile", "sex", "position", "email", "office");
        o.addProperty("home", "");
        o.addProperty("fax", "");
        o.addProperty("enter_code", str(e, "enter_code"));
        o.addProperty("enter_name", str(e, "enter_name"));
        o.addProperty("enterid", str(e, "enter_code"));
        o.addProperty("deptid", str(m, "deptid"));
        o.addProperty("deptname", d == null ? "" : str(d, "deptname"));
        o.addProperty("deptab", d == null ? "" : str(d, "deptname"));
        o.addProperty("parentid", d == null ? "0" : str(d, "parentid"));
        o.addProperty("deptseq", d == null ? "1" : blankTo(str(d, "deptseq"), "1"));
        o.addProperty("empseq", blankTo(str(m, "empseq"), "1"));
        o.addProperty("visible", "0");
        o.addProperty("op", "a");
        return o;
    }

    // ------------------------------------------------------------ connections

    /**
     * The user's first-degree connections, each with its relationship: registered users among the
     * phone contacts the user backed up, and the colleagues of the user's enterprises.
     */
    static java.util.Map<String, String> firstDegree(Store s, String mobile) {
        java.util.Map<String, String> one = new java.util.LinkedHashMap<>();
        for (JsonObject e : enterprisesOf(s, mobile)) {
            for (JsonObject m : live(arr(e, "members"))) {
                if (registered(s, str(m, "mobile"))) {
                    one.put(str(m, "mobile"), "同事");
                }
            }
        }
        for (JsonElement x : listOf(s, "contacts_backup", mobile)) {
            JsonObject c = x.getAsJsonObject();
            if ("d".equals(str(c, "op"))) {
                continue;
            }
            for (String k : new String[]{"mphone1", "mphone2", "mphone3"}) {
                String phone = str(c, k).replaceAll("[^0-9]", "");
                if (registered(s, phone) && !one.containsKey(phone)) {
                    one.put(phone, "通讯录好友");
                }
            }
        }
        one.remove(mobile);
        return one;
    }

    /** The second-degree connections: each with the first-degree one through whom it is known. */
    static java.util.Map<String, String> secondDegree(Store s, String mobile) {
        java.util.Map<String, String> one = firstDegree(s, mobile);
        java.util.Map<String, String> two = new java.util.LinkedHashMap<>();
        for (String f : one.keySet()) {
            for (String g : firstDegree(s, f).keySet()) {
                if (!g.equals(mobile) && !one.containsKey(g) && !two.containsKey(g)) {
                    two.put(g, f);
                }
            }
        }
        return two;
    }

    /** What a second-degree filter type matches for a person: 1 company, 2 school, 3 position, 4 area. */
    private static java.util.Set<String> facets(Store s, String mobile, String type) {
        java.util.Set<String> values = new java.util.HashSet<>();
        if ("2".equals(type)) {
            for (JsonElement x : listOf(s, "contacts_edu_experience", mobile)) {
                values.add(str(x.getAsJsonObject(), "school"));
            }
        } else if ("4".equals(type)) {
            values.add(str(profile(s, mobile), "district_zh_cn"));
        } else {
            for (JsonObject e : enterprisesOf(s, mobile)) {
                values.add("3".equals(type) ? str(member(e, mobile), "position") : str(e, "enter_name"));
            }
            for (JsonElement x : listOf(s, "contacts_work_experience", mobile)) {
                values.add(str(x.getAsJsonObject(), "3".equals(type) ? "position" : "company"));
            }
        }
        return values;
    }

    /** A person as the connections screens read it (ConnectionsInfo); via: relationship or the one between. */
    private static JsonObject person(Store s, String viewer, String mobile, String via) {
        JsonObject o = new JsonObject();
        boolean second = via != null && via.matches("[0-9]+");
        o.addProperty("rmid", mobile);
        o.addProperty("mobile", mobile);
        o.addProperty("intermobile", mobile);
        o.addProperty("name", nickname(s, mobile));
        o.addProperty("image", "");
        StringBuilder work = new StringBuilder();
        for (JsonObject e : enterprisesOf(s, mobile)) {
            work.append(work.length() > 0 ? "，" : "").append(str(e, "enter_name")).append(" ").append(str(member(e, mobile), "position"));
        }
        o.addProperty("workinfo", work.toString());
        o.addProperty("relationship", second ? nickname(s, via) + "的人脉" : via);
        o.addProperty("isoncon", "1");
        java.util.Map<String, String> mine = firstDegree(s, viewer);
        int common = 0;
        for (String f : firstDegree(s, mobile).keySet()) {
            common += mine.containsKey(f) ? 1 : 0;
        }
        o.addProperty("friends", String.valueOf(common));
        JsonObject account = s.find("accounts", "mobile", mobile);
        o.addProperty("email", account == null ? "" : str(account, "email"));
        o.addProperty("bmobile", "");
        o.addProperty("wechat", "");
        o.addProperty("qq", "");
        JsonObject config = s.map("contacts_private_config").getAsJsonObject(mobile);
        o.addProperty("dp", config == null ? "3" : str(config, "dp"));
        o.addProperty("sdp", config == null ? "3" : str(config, "pinfo"));
        o.addProperty("sfriend", config == null ? "3" : str(config, "friend"));
        o.addProperty("smessage", config == null ? "3" : str(config, "message"));
        return o;
    }

    /** One page (page_no from 1, page_size) of the people, matching the keyword when one is given. */
    private static Response connections(Request r, java.util.Map<String, String> people, int level, String keyword) {
        Store s = r.backend.store;
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (java.util.Map.Entry<String, String> e : people.entrySet()) {
            JsonObject p = person(s, caller(r), e.getKey(), e.getValue());
            if (keyword == null || keyword.isEmpty() || str(p, "name").contains(keyword) || e.getKey().contains(keyword)) {
                found.add(p);
            }
        }
        int size = (int) Math.max(1, num(r.param("page_size", "10")));
        int page = (int) Math.max(1, num(r.param("page_no", "1")));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            list.add(found.get(i));
        }
        JsonObject answer = Backend.ok();
        answer.addProperty("level", String.valueOf(level));
        answer.add("list", list);
        return Response.json(answer);
    }

    // ------------------------------------------------------------ helpers

    private interface Edit {
        /** Changes the enterprise; null when done, else why not. */
        String apply(JsonObject enterprise) throws Exception;
    }

    /** An edit of the enterprise enter_code by its admin (operator). */
    private static Response admin(Store s, Request r, Edit edit) throws Exception {
        JsonObject e = enterprise(s, r.param("enter_code"));
        if (e == null) {
            return Response.json(resp("1", "企业不存在"));
        }
        if (!isAdmin(e, r.param("operator", caller(r)))) {
            return Response.json(resp("1", "没有管理权限"));
        }
        String why = edit.apply(e);
        return Response.json(why == null ? resp("0", "成功") : resp("1", why));
    }

    private static JsonObject resp(String status, String desc) {
        JsonObject o = Backend.answer(status, desc);
        o.addProperty("resp_desc", desc);
        return o;
    }

    private static void removeDept(JsonObject e, JsonObject d, long now) {
        d.addProperty("deleted", now);
        for (JsonObject m : live(arr(e, "members"))) {
            if (str(m, "deptid").equals(str(d, "deptid"))) {
                m.addProperty("deleted", now);
            }
        }
        for (JsonObject sub : live(arr(e, "depts"))) {
            if (str(sub, "parentid").equals(str(d, "deptid"))) {
                removeDept(e, sub, now);
            }
        }
    }

    private static void copyEmployee(JsonObject in, JsonObject m) {
        Backend.pick(m, in, "name=emp_name", "mobile=emp_mobile", "sex=emp_sex", "position=emp_position", "email=emp_email");
        m.addProperty("empseq", blankTo(str(in, "sort_no"), "1"));
    }

    private static void copyCustomer(Request r, JsonObject c) {
        for (String k : new String[]{"client_name", "client_nickname", "client_sex", "mphone", "ophone", "email", "dept_id"}) {
            c.addProperty(k, r.param(k, ""));
        }
    }

    private static void stamp(JsonObject o, long now, boolean created) {
        if (created) {
            o.addProperty("created", now);
        }
        o.addProperty("time", now);
    }

    private static void field(JsonArray fields, String title, String value) {
        JsonObject f = new JsonObject();
        f.addProperty("filedTitle", title);
        f.addProperty("filedValue", value);
        fields.add(f);
    }

    /** Who sends: the envelope's fromusername, else its mobile. */
    static String caller(Request r) {
        String from = r.param("fromusername");
        return from == null || from.isEmpty() ? r.param("mobile", "") : from;
    }

    /** The names of an area code down from the province ("北京市 北京市 海淀区"), from the app's area table. */
    private static String areaName(String code) {
        try {
            JsonArray areas = com.google.gson.JsonParser.parseString(Files.readString(
                    new File("src/main/assets/area.json").toPath(), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonArray();
            String name = "";
            for (String c = code; c != null && !c.isEmpty(); ) {
                String at = c;
                c = null;
                for (JsonElement x : areas) {
                    JsonObject area = x.getAsJsonObject();
                    if (str(area, "areacode").equals(at) && !"-1".equals(str(area, "level"))) {
                        name = (str(area, "name_zh_cn") + " " + name).trim();
                        c = str(area, "parent");
                    }
                }
            }
            return name;
        } catch (java.io.IOException | RuntimeException e) {
            return "";
        }
    }

    static JsonObject enterprise(Store s, String code) {
        return code == null ? null : s.find("enterprises", "enter_code", code);
    }

    /** The enterprises of which mobile is a member. */
    static java.util.List<JsonObject> enterprisesOf(Store s, String mobile) {
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        for (JsonElement x : s.list("enterprises")) {
            if (member(x.getAsJsonObject(), mobile) != null) {
                list.add(x.getAsJsonObject());
            }
        }
        return list;
    }

    /** The user's primary enterprise: the one chosen, else the first. */
    static String primaryOf(Store s, String mobile) {
        JsonElement chosen = s.map("contacts_primary").get(mobile);
        if (chosen != null) {
            return chosen.getAsString();
        }
        java.util.List<JsonObject> list = enterprisesOf(s, mobile);
        return list.isEmpty() ? "" : str(list.get(0), "enter_code");
    }

    static JsonObject member(JsonObject e, String mobile) {
        for (JsonObject m : live(arr(e, "members"))) {
            if (str(m, "mobile").equals(mobile)) {
                return m;
            }
        }
        return null;
    }

    private static JsonObject dept(JsonObject e, String id) {
        for (JsonObject d : live(arr(e, "depts"))) {
            if (str(d, "deptid").equals(id)) {
                return d;
            }
        }
        return null;
    }

    private static String deptName(JsonObject e, String id) {
        JsonObject d = dept(e, id);
        return d == null ? "" : str(d, "deptname");
    }

    private static int level(JsonObject e, JsonObject d) {
        int level = 1;
        for (JsonObject p = dept(e, str(d, "parentid")); p != null && level < 20; p = dept(e, str(p, "parentid"))) {
            level++;
        }
        return level;
    }

    private static int membersOfDept(JsonObject e, String deptid) {
        int n = 0;
        for (JsonObject m : live(arr(e, "members"))) {
            if (str(m, "deptid").equals(deptid)) {
                n++;
            }
        }
        return n;
    }

    /** A member hidden by the enterprise's hide rules (type "1": members of a department). */
    private static boolean hidden(JsonObject e, JsonObject m) {
        for (JsonElement x : arr(e, "hide_nodes")) {
            JsonObject h = x.getAsJsonObject();
            if ("1".equals(str(h, "nodeType")) && str(h, "nodeId").equals(str(m, "deptid"))
                    && str(m, "mobile").contains(str(h, "mobile"))) {
                return true;
            }
        }
        return false;
    }

    static boolean isAdmin(JsonObject e, String mobile) {
        for (JsonElement a : arr(e, "admins")) {
            if (a.getAsString().equals(mobile)) {
                return true;
            }
        }
        return false;
    }

    static boolean registered(Store s, String mobile) {
        return mobile != null && s.find("accounts", "mobile", mobile) != null;
    }

    /** The user's card as the contact requests keep it (nickname, sex, area, tags, photo, switches). */
    static JsonObject profile(Store s, String mobile) {
        JsonObject all = s.map("contacts_profiles");
        JsonObject p = all.getAsJsonObject(mobile);
        if (p == null) {
            p = new JsonObject();
            all.add(mobile, p);
        }
        return p;
    }

    static String nickname(Store s, String mobile) {
        JsonObject account = mobile == null ? null : s.find("accounts", "mobile", mobile);
        return account == null ? "" : str(account, "nickname");
    }

    private static JsonObject userinfo(Store s, String mobile) {
        JsonObject p = profile(s, mobile);
        JsonObject u = new JsonObject();
        u.addProperty("mobile", mobile);
        u.addProperty("nickname", nickname(s, mobile));
        u.addProperty("sex", str(p, "sex"));
        u.addProperty("district", str(p, "district"));
        u.addProperty("district_zh_cn", str(p, "district_zh_cn"));
        return u;
    }

    private static JsonArray topOf(Store s, String mobile) {
        return listOf(s, "contacts_top", mobile);
    }

    /** One user's list in a table keyed by mobile. */
    private static JsonArray listOf(Store s, String table, String mobile) {
        JsonObject all = s.map(table);
        JsonElement list = all.get(mobile);
        if (list == null || !list.isJsonArray()) {
            list = new JsonArray();
            all.add(mobile, list);
        }
        return list.getAsJsonArray();
    }

    private static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            o.add(key, e);
        }
        return e.getAsJsonArray();
    }

    /** The records not deleted. */
    private static java.util.List<JsonObject> live(JsonArray a) {
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        for (JsonElement x : a) {
            if (x.isJsonObject() && !x.getAsJsonObject().has("deleted")) {
                list.add(x.getAsJsonObject());
            }
        }
        return list;
    }

    private static JsonObject find(JsonArray a, String field, String value) {
        for (JsonElement x : a) {
            if (x.isJsonObject() && value != null && value.equals(Backend.str(x.getAsJsonObject().get(field)))) {
                return x.getAsJsonObject();
            }
        }
        return null;
    }

    private static int indexOf(JsonArray a, JsonElement e) {
        for (int i = 0; i < a.size(); i++) {
            if (a.get(i) == e) {
                return i;
            }
        }
        return -1;
    }

    static String str(JsonObject o, String key) {
        String v = o == null ? null : Backend.str(o.get(key));
        return v == null ? "" : v;
    }

    /** Each record of the list as the fields named ("name" or "name=name kept"). */
    private static JsonArray picked(Iterable<JsonElement> list, String... fields) {
        JsonArray out = new JsonArray();
        for (JsonElement x : list) {
            out.add(Backend.pick(new JsonObject(), x, fields));
        }
        return out;
    }

    private static String blankTo(String v, String def) {
        return v == null || v.isEmpty() ? def : v;
    }

    private static long num(String v) {
        try {
            return v == null || v.isEmpty() ? 0 : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject answerOf(Response r) {
        return com.google.gson.JsonParser.parseString(new String(r.body, java.nio.charset.StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    private static Response ok(String key, JsonElement value) {
        JsonObject answer = Backend.ok();
        answer.add(key, value);
        return Response.json(answer);
    }
}
