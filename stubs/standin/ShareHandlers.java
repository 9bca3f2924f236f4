/*
 * Stand-in server (institute REST server): sharing. The batches (or, when the body has branchP,
 * the branches) and the members of a role an institute's member may share with, searched by the
 * body's query and paged by its pageNumber; and sharing a folder or file with batches and people,
 * kept in the stored "shares". Answered from the stored institutes, users, roles, batches,
 * branches, folders, files and shares.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.StandInServer.str;

final class ShareHandlers {

    /** Rows per page of the share lists. */
    static final int PAGE_SIZE = 20;

    private ShareHandlers() {
    }

    static void register(StandInServer s) {
        s.route("samweb/rest/share/getBatchList", r -> batchList(s, r));
        s.route("samweb/rest/share/getUserList", r -> userList(s, r));
        s.route("samweb/rest/share/shresource", r -> share(s, r));
    }

    /** The role ids of the user's memberships in the institute (empty for a non-member). */
    static List<String> rolesIn(JsonObject user, String inst) {
        List<String> roles = new ArrayList<>();
        for (JsonElement e : ContentHandlers.memberships(user)) {
            if (inst != null && inst.equals(str(e.getAsJsonObject(), "inst_id"))) roles.add(str(e.getAsJsonObject(), "roleid"));
        }
        return roles;
    }

    static boolean matches(String query, String... values) {
        if (query == null || query.isEmpty()) return true;
        for (String v : values) {
            if (v != null && v.toLowerCase().contains(query.toLowerCase())) return true;
        }
        return false;
    }

    /** The given page (1-based, 1 when missing) of a list. */
    static JsonArray page(List<JsonObject> rows, JsonObject pager) {
        int page = pager.has("pageNumber") ? Math.max(1, pager.get("pageNumber").getAsInt()) : 1;
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) out.add(rows.get(i));
        return out;
    }

    /** getBatchList: the institute's batches (ufgList) or, with branchP, its branches (branchPList) matching query. */
    static JsonObject batchList(StandInServer s, StandInServer.Request r) {
        String inst = str(r.obj("inst"), "_id");
        if (rolesIn(s.caller(r), inst).isEmpty()) return fail("REQUEST_FAILED", "Not a member of this institute.");
        String query = str(r.body, "query");
        JsonObject out = ok();
        if (r.body.has("branchP")) {
            List<JsonObject> branches = new ArrayList<>();
            for (JsonObject b : s.where("branches", b -> inst.equals(str(b, "inst_id")) && matches(query, str(b, "bname")))) {
                branches.add(b.deepCopy());
            }
            out.add("branchPList", page(branches, r.obj("branchP")));
            return out;
        }
        List<JsonObject> batches = new ArrayList<>();
        for (JsonObject b : s.where("batches", b -> inst.equals(str(b, "inst_id")) && matches(query, str(b, "userGroupName")))) {
            batches.add(b.deepCopy());
        }
        out.add("ufgList", page(batches, r.obj("ufg")));
        return out;
    }

    /**
     * getUserList: the institute's members having the role of roleList[0] (students, "9", when no
     * roleList is sent), matching query by name, login id, email or mobile; user.roleid tells which
     * role was listed.
     */
    static JsonObject userList(StandInServer s, StandInServer.Request r) {
        String inst = str(r.obj("inst"), "_id");
        if (rolesIn(s.caller(r), inst).isEmpty()) return fail("REQUEST_FAILED", "Not a member of this institute.");
        JsonElement roles = r.body.get("roleList");
        String role = roles != null && roles.isJsonArray() && roles.getAsJsonArray().size() > 0
                ? str(roles.getAsJsonArray().get(0).getAsJsonObject(), "_id") : "9";
        String query = str(r.body, "query");
        List<JsonObject> users = new ArrayList<>();
        for (JsonObject u : s.where("users", u -> rolesIn(u, inst).contains(role)
                && matches(query, str(u, "fullname"), str(u, "loginId"), str(u, "email"), str(u, "mobile")))) {
            JsonObject v = s.userView(u);
            v.addProperty("inst_id", inst);
            v.addProperty("roleid", role);
            users.add(v);
        }
        JsonObject listed = new JsonObject();
        listed.addProperty("roleid", role);
        JsonObject out = ok();
        out.add("user", listed);
        out.add("userList", page(users, r.obj("user")));
        return out;
    }

    /**
     * shresource: shares the folder or file fileDetailViewList[0] of the institute with the
     * batches of ufgList and the members of userList. Only staff (not students or parents) may.
     * Each new pairing is kept in "shares"; one already there is not added again.
     */
    static JsonObject share(StandInServer s, StandInServer.Request r) {
        JsonObject user = s.caller(r);
        String inst = str(r.obj("inst"), "_id");
        boolean staff = false;
        for (String roleId : rolesIn(user, inst)) {
            String role = str(s.find("roles", "_id", roleId), "rolename");
            staff |= !"Student".equals(role) && !"Parent".equals(role);
        }
        if (!staff) return fail("NOT_ALLOWED", "Only the institute's staff can share content.");
        JsonElement views = r.body.get("fileDetailViewList");
        String resId = views != null && views.isJsonArray() && views.getAsJsonArray().size() > 0
                ? str(views.getAsJsonArray().get(0).getAsJsonObject(), "_id") : null;
        JsonObject folder = s.find("folders", "_id", resId);
        JsonObject res = folder != null ? folder : s.find("files", "_id", resId);
        if (res == null || !inst.equals(str(res, "inst_id"))) return fail("NOT_FOUND", "Nothing to share.");
        List<String[]> targets = new ArrayList<>();
        for (JsonElement b : array(r.body, "ufgList")) {
            JsonObject batch = s.find("batches", "_id", str(b.getAsJsonObject(), "_id"));
            if (batch == null || !inst.equals(str(batch, "inst_id"))) return fail("NOT_FOUND", "Unknown batch.");
            targets.add(new String[]{"groupid", str(batch, "_id")});
        }
        for (JsonElement u : array(r.body, "userList")) {
            JsonObject member = s.find("users", "_id", str(u.getAsJsonObject(), "_id"));
            if (rolesIn(member, inst).isEmpty()) return fail("NOT_FOUND", "Unknown member.");
            targets.add(new String[]{"userid", str(member, "_id")});
        }
        if (targets.isEmpty()) return fail("REQUEST_FAILED", "Nobody to share with.");
        int added = 0;
        for (String[] t : targets) {
            if (!s.where("shares", sh -> resId.equals(str(sh, "resId")) && t[1].equals(str(sh, t[0]))).isEmpty()) continue;
            JsonObject sh = new JsonObject();
            sh.addProperty("_id", s.newId("sh"));
            sh.addProperty("resId", resId);
            sh.addProperty("resType", folder != null ? "DIRECTORY" : "FILE");
            sh.addProperty("inst_id", inst);
            sh.addProperty(t[0], t[1]);
            sh.addProperty("sharedBy", str(user, "_id"));
            sh.addProperty("ctime", java.time.Instant.now().toString());
            s.list("shares").add(sh);
            added++;
        }
        return ok("Shared with " + added + " new of " + targets.size());
    }

    private static JsonArray array(JsonObject body, String field) {
        JsonElement e = body.get(field);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }
}
