/*
 * Stand-in server (institute REST server): user management. An institute's admin lists its
 * registered members (one row per membership) and its pending invitations, filtered by batch,
 * course, branch, subject and role ids; invites people with a role and assignments; changes a
 * member's or an invitation's assignments and device limit; and adds courses, branches, subjects
 * and batches. Answered from the stored users, invites, roles, courses, branches, subjects and
 * batches. (The roles/courses/branches/batches/subjects list, user/getCrsBrch, is answered by
 * ScheduleHandlers.)
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.StandInServer.str;

final class UserHandlers {

    private UserHandlers() {
    }

    static void register(StandInServer s) {
        s.route("samweb/rest/user/filter/userlist/{flag}", r -> userList(s, r));
        s.route("samweb/rest/user/inviteUser", r -> invite(s, r));
        s.route("samweb/rest/user/updateMUInfo", r -> update(s, r));
        if (!s.serves("samweb/rest/user/userFolderGroupInsert")) {
            s.route("samweb/rest/user/userFolderGroupInsert", r -> addNamed(s, r, "ufg", "userGroupName", "batches", "g", "Batch"));
        }
        if (!s.serves("samweb/rest/inst/addNewCourseCustom")) {
            s.route("samweb/rest/inst/addNewCourseCustom", r -> addNamed(s, r, "course", "name", "courses", "c", "Course"));
        }
        if (!s.serves("samweb/rest/branch/insert")) {
            s.route("samweb/rest/branch/insert", r -> addNamed(s, r, "branch", "bname", "branches", "b", "Branch"));
        }
        if (!s.serves("samweb/rest/inst/addNewSubjectCustom")) {
            s.route("samweb/rest/inst/addNewSubjectCustom", r -> addNamed(s, r, "subject", "name", "subjects", "s", "Subject"));
        }
    }

    private static final String[] ASSIGNMENTS = {"groupidList", "courseidList", "branchidList", "subjectidList"};

    /** The ids of a JSON array field (empty when absent or null). */
    private static Set<String> ids(JsonObject o, String field) {
        Set<String> ids = new HashSet<>();
        JsonElement e = o.get(field);
        if (e != null && e.isJsonArray()) e.getAsJsonArray().forEach(x -> ids.add(x.isJsonObject() ? str(x.getAsJsonObject(), "_id") : x.getAsString()));
        return ids;
    }

    /** Whether a row (membership or invite) has every wanted id kind: for each non-empty wanted list, one id in common. */
    private static boolean matches(JsonObject row, JsonObject filter, Set<String> roles) {
        if (!roles.isEmpty() && !roles.contains(str(row, "roleid"))) return false;
        for (String field : ASSIGNMENTS) {
            Set<String> wanted = ids(filter, field);
            if (wanted.isEmpty()) continue;
            wanted.retainAll(ids(row, field));
            if (wanted.isEmpty()) return false;
        }
        return true;
    }

    /**
     * filter/userlist/REGISTERED: one UserPojo per membership of the institute (the user's fields,
     * roleid, rolename, inst_id and the membership's assignments and allowedDevices);
     * filter/userlist/INVITED: the pending invitations (_id = registrationId). Both narrowed by
     * body.user's id lists and body.roleList.
     */
    static JsonObject userList(StandInServer s, StandInServer.Request r) {
        JsonObject caller = s.caller(r);
        String inst = ScheduleHandlers.inst(r, caller);
        if (!EnrollHandlers.isAdminOf(s, caller, inst)) return fail("REQUEST_FAILED", "Only the institute's admin lists its users.");
        JsonObject filter = r.obj("user");
        Set<String> roles = ids(r.body, "roleList");
        JsonArray out = new JsonArray();
        if ("INVITED".equalsIgnoreCase(r.param("flag"))) {
            for (JsonObject inv : s.where("invites", i -> inst.equals(str(i, "inst_id")) && "PENDING".equals(str(i, "status")))) {
                if (!matches(inv, filter, roles)) continue;
                JsonObject v = inv.deepCopy();
                v.addProperty("_id", str(inv, "registrationId"));
                v.addProperty("rolename", str(s.find("roles", "_id", str(inv, "roleid")), "rolename"));
                out.add(v);
            }
        } else {
            for (JsonObject u : s.where("users", u -> true)) {
                for (JsonElement e : ContentHandlers.memberships(u)) {
                    JsonObject m = e.getAsJsonObject();
                    if (!inst.equals(str(m, "inst_id")) || !matches(m, filter, roles)) continue;
                    JsonObject v = s.userView(u);
                    for (String f : m.keySet()) v.add(f, m.get(f).deepCopy());
                    v.addProperty("rolename", str(s.find("roles", "_id", str(m, "roleid")), "rolename"));
                    out.add(v);
                }
            }
        }
        JsonObject answer = ok();
        answer.add("userList", out);
        return answer;
    }

    /**
     * inviteUser: one pending invitation per body.userList entry, in the caller's institute, with
     * its role, assignments and allowedDevices. Every entry needs a name, a known role other than
     * Parent, and an email or a mobile with its country code; otherwise nothing is stored.
     */
    static JsonObject invite(StandInServer s, StandInServer.Request r) {
        JsonObject caller = s.caller(r);
        String inst = ScheduleHandlers.inst(r, caller);
        if (!EnrollHandlers.isAdminOf(s, caller, inst)) return fail("REQUEST_FAILED", "Only the institute's admin invites users.");
        JsonElement list = r.body.get("userList");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().isEmpty()) return fail("NO_USER", "No user to invite.");
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject u = e.getAsJsonObject();
            JsonObject role = s.find("roles", "_id", str(u, "roleid"));
            String mobile = str(u, "mobile"), email = str(u, "email");
            boolean hasMobile = mobile != null && !mobile.isBlank(), hasEmail = email != null && !email.isBlank();
            if (role == null || "Parent".equals(str(role, "rolename"))) return fail("INVALID_ROLE", "Select a role for every user.");
            if (str(u, "fullname") == null || str(u, "fullname").isBlank()) return fail("INVALID_USER", "Every user needs a name.");
            if (!hasMobile && !hasEmail) return fail("INVALID_USER", str(u, "fullname") + " needs a mobile or an email.");
            if (hasMobile && !mobile.matches("\\+\\d{6,15}")) return fail("INVALID_MOBILE", "Country code missing for " + str(u, "fullname") + ".");
        }
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject u = e.getAsJsonObject();
            JsonObject inv = new JsonObject();
            inv.addProperty("registrationId", s.newId("r"));
            inv.addProperty("inst_id", inst);
            for (String f : new String[]{"roleid", "fullname", "email", "mobile"}) {
                if (str(u, f) != null && !str(u, f).isBlank()) inv.addProperty(f, str(u, f).trim());
            }
            inv.addProperty("status", "PENDING");
            for (String f : ASSIGNMENTS) {
                if (u.has(f) && u.get(f).isJsonArray()) inv.add(f, u.get(f).deepCopy());
            }
            inv.addProperty("allowedDevices", u.has("allowedDevices") ? u.get("allowedDevices").getAsInt() : 1);
            inv.addProperty("invitedBy", str(caller, "_id"));
            inv.addProperty("ctime", java.time.Instant.now().toString());
            s.list("invites").add(inv);
        }
        return ok("Invite sent.");
    }

    /**
     * updateMUInfo: for each body.userList entry, the membership (by _id, roleid and inst_id) or
     * the pending invitation (by registrationId) gets the id lists that are sent (a list given
     * replaces the stored one, an absent one keeps it) and allowedDevices.
     */
    static JsonObject update(StandInServer s, StandInServer.Request r) {
        JsonObject caller = s.caller(r);
        String inst = ScheduleHandlers.inst(r, caller);
        if (!EnrollHandlers.isAdminOf(s, caller, inst)) return fail("REQUEST_FAILED", "Only the institute's admin changes users.");
        JsonElement list = r.body.get("userList");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().isEmpty()) return fail("NO_USER", "No user to update.");
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject u = e.getAsJsonObject();
            JsonObject target = null;
            if (str(u, "registrationId") != null) {
                JsonObject inv = s.find("invites", "registrationId", str(u, "registrationId"));
                if (inv != null && inst.equals(str(inv, "inst_id")) && "PENDING".equals(str(inv, "status"))) target = inv;
            } else {
                for (JsonElement m : ContentHandlers.memberships(s.find("users", "_id", str(u, "_id")))) {
                    JsonObject mo = m.getAsJsonObject();
                    if (inst.equals(str(mo, "inst_id")) && str(mo, "roleid").equals(str(u, "roleid"))) target = mo;
                }
            }
            if (target == null) return fail("NOT_FOUND", "No such member or invitation.");
            if (u.has("allowedDevices") && u.get("allowedDevices").getAsInt() < 1) return fail("INVALID_DEVICES", "Allow at least one device.");
            for (String f : ASSIGNMENTS) {
                if (u.has(f) && u.get(f).isJsonArray()) target.add(f, u.get(f).deepCopy());
            }
            if (u.has("allowedDevices")) target.addProperty("allowedDevices", u.get("allowedDevices").getAsInt());
        }
        return ok("User updated.");
    }

    /**
     * Adds a course, branch, subject or batch: body.<field>.<nameField> must be a name not yet
     * used in the institute (ignoring case); the new item is stored with a new id and returned
     * under the same field.
     */
    static JsonObject addNamed(StandInServer s, StandInServer.Request r, String field, String nameField, String list, String prefix, String what) {
        JsonObject caller = s.caller(r);
        String inst = ScheduleHandlers.inst(r, caller);
        if (!EnrollHandlers.isAdminOf(s, caller, inst)) return fail("REQUEST_FAILED", "Only the institute's admin adds a " + what.toLowerCase() + ".");
        String name = str(r.obj(field), nameField);
        if (name == null || name.isBlank()) return fail("INVALID_NAME", "Please enter " + what.toLowerCase() + " name.");
        String n = name.trim();
        if (!s.where(list, o -> inst.equals(str(o, "inst_id")) && n.equalsIgnoreCase(str(o, nameField))).isEmpty()) {
            return fail("DUPLICATE", what + " " + n + " already exists.");
        }
        JsonObject item = new JsonObject();
        item.addProperty("_id", s.newId(prefix));
        item.addProperty(nameField, n);
        item.addProperty("inst_id", inst);
        s.list(list).add(item);
        JsonObject answer = ok(what + " added.");
        answer.add(field, item.deepCopy());
        return answer;
    }
}
