/*
 * Stand-in server (institute REST server): self-signup enrolment requests and walk-in sign-ups
 * ("visits"). An institute's admin lists the pending requests (custom ones first, then one group
 * per requested batch) and its visits, accepts a request (the requester becomes a student of the
 * batches) or rejects it, and deletes a visit; a requester lists and withdraws their own requests.
 * Answered from the stored enrollRequests, visits, users, batches and institutes.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.StandInServer.str;

final class EnrollHandlers {

    private EnrollHandlers() {
    }

    static void register(StandInServer s) {
        s.route("samweb/rest/registration/self/signup/getRequest", r -> pending(s, r));
        s.route("samweb/rest/registration/self/signup/action", r -> action(s, r));
        s.route("samweb/rest/registration/self/visit/delete", r -> deleteVisit(s, r));
        s.route("samweb/rest/registration/self/signup/history", r -> history(s, r));
        s.route("samweb/rest/registration/self/signup/withdraw", r -> withdraw(s, r));
    }

    /** Whether the user is an Owner or Admin of the institute. */
    static boolean isAdminOf(StandInServer s, JsonObject user, String inst) {
        if (user == null || inst == null) return false;
        for (JsonElement e : ContentHandlers.memberships(user)) {
            JsonObject m = e.getAsJsonObject();
            String role = str(s.find("roles", "_id", str(m, "roleid")), "rolename");
            if (inst.equals(str(m, "inst_id")) && ("Owner".equals(role) || "Admin".equals(role))) return true;
        }
        return false;
    }

    /** The first entry of body.userList, never null. */
    static JsonObject firstOfUserList(StandInServer.Request r) {
        JsonElement l = r.body.get("userList");
        if (l != null && l.isJsonArray() && l.getAsJsonArray().size() > 0 && l.getAsJsonArray().get(0).isJsonObject()) {
            return l.getAsJsonArray().get(0).getAsJsonObject();
        }
        return new JsonObject();
    }

    static final Comparator<JsonObject> NEWEST_FIRST =
            Comparator.comparingLong((JsonObject o) -> StandInServer.millis(o.get("ctime"))).reversed();

    /**
     * A request as the app's UserPojo: _id is the request's id, uid the requester's; the
     * requester's name, email and mobile; inst_id/inst_name, requestType, comment and ctime; a
     * batch request also has groupidList and groupList (the batches).
     */
    static JsonObject requestView(StandInServer s, JsonObject req) {
        JsonObject user = s.find("users", "_id", str(req, "userId"));
        JsonObject v = new JsonObject();
        v.addProperty("_id", str(req, "_id"));
        v.addProperty("uid", str(req, "userId"));
        if (user != null) {
            v.addProperty("loginId", str(user, "loginId"));
            v.addProperty("fullname", str(user, "fullname"));
            v.addProperty("email", str(user, "email"));
            v.addProperty("mobile", str(user, "mobile"));
            v.addProperty("gender", str(user, "gender"));
        }
        v.addProperty("inst_id", str(req, "inst_id"));
        v.addProperty("inst_name", str(s.find("institutes", "_id", str(req, "inst_id")), "name"));
        v.addProperty("requestType", str(req, "requestType"));
        if (req.has("comment")) v.addProperty("comment", str(req, "comment"));
        v.add("ctime", req.get("ctime"));
        JsonElement groups = req.get("groupidList");
        if (groups != null && groups.isJsonArray() && groups.getAsJsonArray().size() > 0) {
            v.add("groupidList", groups.deepCopy());
            JsonArray groupList = new JsonArray();
            for (JsonElement g : groups.getAsJsonArray()) {
                JsonObject b = s.find("batches", "_id", g.getAsString());
                if (b == null) continue;
                JsonObject ufg = new JsonObject();
                ufg.addProperty("_id", str(b, "_id"));
                ufg.addProperty("userGroupName", str(b, "userGroupName"));
                groupList.add(ufg);
            }
            v.add("groupList", groupList);
        }
        return v;
    }

    /** getRequest: the institute's pending requests grouped (custom first, then per batch) and its visits. */
    static JsonObject pending(StandInServer s, StandInServer.Request r) {
        String inst = str(r.obj("inst"), "_id");
        if (!isAdminOf(s, s.caller(r), inst)) return fail("REQUEST_FAILED", "Only the institute's admin sees its requests.");
        List<JsonObject> reqs = s.where("enrollRequests", q -> inst.equals(str(q, "inst_id")) && "PENDING".equals(str(q, "status")));
        reqs.sort(NEWEST_FIRST);
        JsonArray ufgList = new JsonArray();
        JsonArray custom = new JsonArray();
        for (JsonObject q : reqs) {
            if (!q.has("groupidList") || q.getAsJsonArray("groupidList").isEmpty()) custom.add(requestView(s, q));
        }
        if (custom.size() > 0) {
            JsonObject g = new JsonObject();
            g.addProperty("userGroupName", "Custom Requests");
            g.add("userList", custom);
            ufgList.add(g);
        }
        for (JsonObject b : s.where("batches", b -> inst.equals(str(b, "inst_id")))) {
            JsonArray users = new JsonArray();
            for (JsonObject q : reqs) {
                JsonElement gs = q.get("groupidList");
                if (gs != null && gs.isJsonArray() && gs.getAsJsonArray().size() > 0
                        && str(b, "_id").equals(gs.getAsJsonArray().get(0).getAsString())) {
                    users.add(requestView(s, q));
                }
            }
            if (users.size() == 0) continue;
            JsonObject g = new JsonObject();
            g.addProperty("_id", str(b, "_id"));
            g.addProperty("userGroupName", str(b, "userGroupName"));
            g.add("userList", users);
            ufgList.add(g);
        }
        List<JsonObject> visits = s.where("visits", v -> inst.equals(str(v, "inst_id")));
        visits.sort(NEWEST_FIRST);
        JsonArray userList = new JsonArray();
        for (JsonObject v : visits) {
            JsonObject u = v.deepCopy();
            u.addProperty("uid", str(v, "_id"));
            userList.add(u);
        }
        JsonObject out = ok();
        out.add("ufgList", ufgList);
        out.add("userList", userList);
        return out;
    }

    /**
     * action: ACCEPTED or REJECTED for a pending request (body.userList[0]._id). Accepting makes
     * the requester a student of the institute in the request's batches (or the groupidList sent
     * with it, when the admin picked a batch).
     */
    static JsonObject action(StandInServer s, StandInServer.Request r) {
        JsonObject sent = firstOfUserList(r);
        JsonObject req = s.find("enrollRequests", "_id", str(sent, "_id"));
        if (req == null || !"PENDING".equals(str(req, "status"))) return fail("REQUEST_FAILED", "No such pending request.");
        if (!isAdminOf(s, s.caller(r), str(req, "inst_id"))) return fail("REQUEST_FAILED", "Only the institute's admin handles its requests.");
        String status = str(sent, "registrationStatus");
        if ("REJECTED".equals(status)) {
            req.addProperty("status", "REJECTED");
            return ok("Request rejected.");
        }
        if (!"ACCEPTED".equals(status)) return fail("REQUEST_FAILED", "registrationStatus must be ACCEPTED or REJECTED.");
        JsonElement picked = sent.get("groupidList");
        if (picked != null && picked.isJsonArray() && picked.getAsJsonArray().size() > 0) req.add("groupidList", picked.deepCopy());
        JsonObject user = s.find("users", "_id", str(req, "userId"));
        if (user == null) return fail("REQUEST_FAILED", "The requester no longer exists.");
        String inst = str(req, "inst_id");
        JsonObject student = null;
        for (JsonElement e : ContentHandlers.memberships(user)) {
            JsonObject m = e.getAsJsonObject();
            if (inst.equals(str(m, "inst_id")) && "9".equals(str(m, "roleid"))) student = m;
        }
        if (student == null) {
            student = new JsonObject();
            student.addProperty("roleid", "9");
            student.addProperty("inst_id", inst);
            student.add("groupidList", new JsonArray());
            student.addProperty("allowedDevices", 1);
            if (!user.has("memberships") || !user.get("memberships").isJsonArray()) user.add("memberships", new JsonArray());
            user.getAsJsonArray("memberships").add(student);
        }
        if (!student.has("groupidList")) student.add("groupidList", new JsonArray());
        JsonArray groups = student.getAsJsonArray("groupidList");
        JsonElement wanted = req.get("groupidList");
        if (wanted != null && wanted.isJsonArray()) {
            for (JsonElement g : wanted.getAsJsonArray()) if (!groups.contains(g)) groups.add(g);
        }
        req.addProperty("status", "ACCEPTED");
        return ok("Request accepted.");
    }

    /** visit/delete: removes the institute's visit body.userList[0]._id. */
    static JsonObject deleteVisit(StandInServer s, StandInServer.Request r) {
        JsonObject visit = s.find("visits", "_id", str(firstOfUserList(r), "_id"));
        if (visit == null) return fail("REQUEST_FAILED", "No such visit.");
        if (!isAdminOf(s, s.caller(r), str(visit, "inst_id"))) return fail("REQUEST_FAILED", "Only the institute's admin deletes its visits.");
        s.list("visits").remove(visit);
        return ok("Visit deleted.");
    }

    /** history: the caller's own requests, newest first, except withdrawn ones. */
    static JsonObject history(StandInServer s, StandInServer.Request r) {
        JsonObject user = s.caller(r);
        if (user == null) return fail("REQUEST_FAILED", "Unknown user.");
        String id = str(user, "_id");
        List<JsonObject> reqs = s.where("enrollRequests", q -> id.equals(str(q, "userId")) && !"WITHDRAWN".equals(str(q, "status")));
        reqs.sort(NEWEST_FIRST);
        JsonArray userList = new JsonArray();
        for (JsonObject q : reqs) userList.add(requestView(s, q));
        JsonObject out = ok();
        out.add("userList", userList);
        return out;
    }

    /** withdraw: the caller takes back their own pending request body.userList[0]._id. */
    static JsonObject withdraw(StandInServer s, StandInServer.Request r) {
        JsonObject user = s.caller(r);
        JsonObject req = s.find("enrollRequests", "_id", str(firstOfUserList(r), "_id"));
        if (user == null || req == null || !str(user, "_id").equals(str(req, "userId"))) {
            return fail("REQUEST_FAILED", "No such request of yours.");
        }
        if (!"PENDING".equals(str(req, "status"))) return fail("REQUEST_FAILED", "Only a pending request can be withdrawn.");
        req.addProperty("status", "WITHDRAWN");
        return ok("Request withdrawn.");
    }
}
