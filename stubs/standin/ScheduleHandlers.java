/*
 * Stand-in server (institute REST server): the calendar's schedules (lectures, exams), lecture
 * attendance and attendance reports, plus the batch, subject and professor lists the schedule
 * screens choose from. Answered from the stored schedules, attendance, attendanceSettings, users,
 * batches, subjects, courses, branches and roles. Staff (Owner, Admin, Professor, Checker) see
 * every schedule of their institute, a student those of their batches, a parent their child's.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static standin.StandInServer.fail;
import static standin.StandInServer.millis;
import static standin.StandInServer.ok;
import static standin.StandInServer.str;

final class ScheduleHandlers {

    private ScheduleHandlers() {
    }

    static void register(StandInServer s) {
        s.route("samweb/rest/schedule/getSchedule", r -> getSchedule(s, r));
        s.route("samweb/rest/schedule/add", r -> saveSchedule(s, r, true));
        s.route("samweb/rest/schedule/edit", r -> saveSchedule(s, r, false));
        s.route("samweb/rest/schedule/delete", r -> deleteSchedule(s, r));
        s.route("/samweb/rest/attendance/getAttendance", r -> attendanceList(s, r));
        s.route("samweb/rest/attendance/submit", r -> saveAttendance(s, r, true));
        s.route("samweb/rest/attendance/update", r -> saveAttendance(s, r, false));
        s.route("samweb/rest/attendance/clearall", r -> clearAll(s, r));
        s.route("/samweb/rest/attendance/report", r -> report(s, r));
        // The choices of the add-schedule and filter screens; other areas may serve them too.
        if (!s.serves("samweb/rest/user/getCrsBrch")) s.route("samweb/rest/user/getCrsBrch", r -> courseBranchList(s, r));
        if (!s.serves("samweb/rest/user/muserlist")) s.route("samweb/rest/user/muserlist", r -> userList(s, r));
    }

    // ---- roles ---------------------------------------------------------------------------

    /** The user's role names in the institute. */
    static Set<String> roles(StandInServer s, JsonObject user, String inst) {
        Set<String> roles = new HashSet<>();
        for (JsonElement e : ContentHandlers.memberships(user)) {
            JsonObject m = e.getAsJsonObject();
            if (inst != null && inst.equals(str(m, "inst_id"))) roles.add(str(s.find("roles", "_id", str(m, "roleid")), "rolename"));
        }
        return roles;
    }

    static boolean isStaff(StandInServer s, JsonObject user, String inst) {
        Set<String> roles = roles(s, user, inst);
        return roles.contains("Owner") || roles.contains("Admin") || roles.contains("Professor") || roles.contains("Checker");
    }

    /** The student a report or calendar is about: the user, or for a parent the child. */
    static JsonObject studentOf(StandInServer s, JsonObject user, String inst) {
        for (JsonElement e : ContentHandlers.memberships(user)) {
            JsonObject m = e.getAsJsonObject();
            if (inst != null && inst.equals(str(m, "inst_id")) && m.has("parentOfUId")) return s.find("users", "_id", str(m, "parentOfUId"));
        }
        return user;
    }

    /** The batches a user belongs to as a student of the institute. */
    static Set<String> batchesOf(JsonObject user, String inst) {
        Set<String> batches = new HashSet<>();
        for (JsonElement e : ContentHandlers.memberships(user)) {
            JsonObject m = e.getAsJsonObject();
            if (inst.equals(str(m, "inst_id")) && "9".equals(str(m, "roleid")) && m.has("groupidList")) {
                m.getAsJsonArray("groupidList").forEach(g -> batches.add(g.getAsString()));
            }
        }
        return batches;
    }

    /** The institute of a request: body inst._id, else the caller's first membership's. */
    static String inst(StandInServer.Request r, JsonObject user) {
        String inst = str(r.obj("inst"), "_id");
        if (inst == null) inst = str(r.obj("user"), "inst_id");
        if (inst == null && ContentHandlers.memberships(user).size() > 0) inst = str(ContentHandlers.memberships(user).get(0).getAsJsonObject(), "inst_id");
        return inst;
    }

    // ---- schedules -----------------------------------------------------------------------

    /** A stored schedule as the app's SchedulePojo: with uname, subjectname and batchname. */
    static JsonObject scheduleView(StandInServer s, JsonObject sc) {
        JsonObject v = sc.deepCopy();
        v.addProperty("uname", str(s.find("users", "_id", str(sc, "professorId")), "fullname"));
        v.addProperty("subjectname", str(s.find("subjects", "_id", str(sc, "subjectid")), "name"));
        v.addProperty("batchname", str(s.find("batches", "_id", str(sc, "batchid")), "userGroupName"));
        return v;
    }

    /** The institute's schedules the user sees, not deleted, starting in [from, to] (0 = open). */
    static List<JsonObject> schedules(StandInServer s, JsonObject user, String inst, long from, long to) {
        boolean staff = isStaff(s, user, inst);
        Set<String> batches = batchesOf(studentOf(s, user, inst), inst);
        List<JsonObject> list = s.where("schedules", sc -> inst.equals(str(sc, "inst_id"))
                && !"true".equals(str(sc, "deleted"))
                && (from == 0 || millis(sc.get("start")) >= from) && (to == 0 || millis(sc.get("start")) <= to)
                && (staff || batches.contains(str(sc, "batchid"))));
        list.sort(Comparator.comparingLong(sc -> millis(sc.get("start"))));
        return list;
    }

    static JsonObject getSchedule(StandInServer s, StandInServer.Request r) {
        JsonObject user = s.caller(r);
        if (user == null) return fail("REQUEST_FAILED", "Unknown user.");
        JsonObject range = r.obj("schedule");
        JsonArray out = new JsonArray();
        for (JsonObject sc : schedules(s, user, inst(r, user), millis(range.get("start")), millis(range.get("end")))) {
            out.add(scheduleView(s, sc));
        }
        if (out.isEmpty()) return fail("REQUEST_FAILED", "Schedule not found");
        JsonObject answer = ok();
        answer.add("scheduleList", out);
        return answer;
    }

    /** Adds a schedule, or edits the one with schedule._id; Owner and Admin only. */
    static JsonObject saveSchedule(StandInServer s, StandInServer.Request r, boolean add) {
        JsonObject user = s.caller(r);
        JsonObject in = r.obj("schedule");
        String inst = str(in, "inst_id") != null ? str(in, "inst_id") : inst(r, user);
        if (!EnrollHandlers.isAdminOf(s, user, inst)) return fail("REQUEST_FAILED", "Only an admin can change schedules.");
        if (str(in, "title") == null || str(in, "title").trim().isEmpty()) return fail("INVALID", "A schedule needs a title.");
        long start = millis(in.get("start")), end = millis(in.get("end"));
        if (start == 0 || end <= start) return fail("INVALID", "A schedule must end after it starts.");
        JsonObject sc = add ? new JsonObject() : s.find("schedules", "_id", str(in, "_id"));
        if (sc == null || (!add && !inst.equals(str(sc, "inst_id")))) return fail("REQUEST_FAILED", "Schedule not found");
        if (add) {
            sc.addProperty("_id", s.newId("sc"));
            sc.addProperty("inst_id", inst);
            sc.addProperty("deleted", false);
            s.list("schedules").add(sc);
        }
        for (String field : new String[]{"title", "topicdesc", "professorId", "subjectid", "batchid", "eventType"}) {
            sc.addProperty(field, str(in, field));
        }
        sc.addProperty("start", Instant.ofEpochMilli(start).toString());
        sc.addProperty("end", Instant.ofEpochMilli(end).toString());
        JsonObject answer = ok(add ? "Schedule added successfully" : "Schedule updated successfully");
        answer.add("schedule", scheduleView(s, sc));
        return answer;
    }

    /** Marks a schedule deleted (soft delete); Owner and Admin of its institute only. */
    static JsonObject deleteSchedule(StandInServer s, StandInServer.Request r) {
        JsonObject user = s.caller(r);
        JsonObject sc = s.find("schedules", "_id", str(r.obj("schedule"), "_id"));
        if (sc == null || "true".equals(str(sc, "deleted"))) return fail("REQUEST_FAILED", "Schedule not found");
        if (!EnrollHandlers.isAdminOf(s, user, str(sc, "inst_id"))) return fail("NOT_ALLOWED", "Only an admin can delete schedules.");
        sc.addProperty("deleted", true);
        return ok("Schedule deleted");
    }

    // ---- attendance ----------------------------------------------------------------------

    static JsonObject record(StandInServer s, String scheduleId, String userId) {
        List<JsonObject> l = s.where("attendance", a -> scheduleId.equals(str(a, "scheduleId")) && userId.equals(str(a, "userId")));
        return l.isEmpty() ? null : l.get(0);
    }

    /** The lecture's roster: one row per student of its batch, with the stored status or NOT_MARKED. */
    static JsonArray roster(StandInServer s, JsonObject sc) {
        JsonArray rows = new JsonArray();
        String inst = str(sc, "inst_id");
        List<JsonObject> students = s.where("users", u -> batchesOf(u, inst).contains(str(sc, "batchid")));
        students.sort(Comparator.comparing(u -> String.valueOf(str(u, "fullname"))));
        for (JsonObject u : students) {
            JsonObject rec = record(s, str(sc, "_id"), str(u, "_id"));
            String status = rec == null ? "NOT_MARKED" : str(rec, "status");
            JsonObject row = new JsonObject();
            row.addProperty("userId", str(u, "_id"));
            row.addProperty("scheduleId", str(sc, "_id"));
            row.addProperty("fullname", str(u, "fullname"));
            row.addProperty("roleid", "9");
            row.addProperty("attendanceStatus", status);
            row.addProperty("defaultStatus", status);
            rows.add(row);
        }
        return rows;
    }

    static JsonObject settings(StandInServer s, String inst) {
        JsonObject stored = s.find("attendanceSettings", "inst_id", inst);
        JsonObject a = new JsonObject();
        for (String f : new String[]{"askEveryTime", "presentSMS", "absentSMS"}) {
            a.addProperty(f, stored != null && "true".equals(str(stored, f)));
        }
        JsonObject settings = new JsonObject();
        settings.add("attendanceSettings", a);
        return settings;
    }

    static boolean hasAttendance(StandInServer s, String scheduleId) {
        return !s.where("attendance", a -> scheduleId.equals(str(a, "scheduleId"))).isEmpty();
    }

    /** The roster of a started lecture, "Submit" or "Update" and the institute's SMS settings; staff only. */
    static JsonObject attendanceList(StandInServer s, StandInServer.Request r) {
        JsonObject user = s.caller(r);
        JsonObject sc = s.find("schedules", "_id", str(r.obj("schedule"), "_id"));
        if (sc == null || "true".equals(str(sc, "deleted"))) return fail("REQUEST_FAILED", "Schedule not found");
        if (!isStaff(s, user, str(sc, "inst_id"))) return fail("NOT_ALLOWED", "Only staff can take attendance.");
        if (millis(sc.get("start")) > System.currentTimeMillis()) return fail("REQUEST_FAILED", "Future attendance not allowed!");
        JsonObject answer = ok();
        answer.addProperty("query", hasAttendance(s, str(sc, "_id")) ? "Update" : "Submit");
        answer.add("attendanceList", roster(s, sc));
        answer.add("instituteSettings", settings(s, str(sc, "inst_id")));
        return answer;
    }

    /**
     * Stores each row's status for its lecture and student (submit: every row, update: the
     * changed ones) and queues an SMS to each student marked present or absent when the request's
     * settings ask for it.
     */
    static JsonObject saveAttendance(StandInServer s, StandInServer.Request r, boolean submit) {
        JsonObject user = s.caller(r);
        JsonElement rows = r.body.get("attendanceList");
        if (rows == null || !rows.isJsonArray() || (submit && rows.getAsJsonArray().isEmpty())) {
            return fail("INVALID", "No attendance to save.");
        }
        JsonObject sms = r.obj("instituteSettings").has("attendanceSettings")
                ? r.obj("instituteSettings").getAsJsonObject("attendanceSettings") : new JsonObject();
        JsonObject lecture = null;
        for (JsonElement e : rows.getAsJsonArray()) {
            JsonObject row = e.getAsJsonObject();
            JsonObject sc = s.find("schedules", "_id", str(row, "scheduleId"));
            JsonObject student = s.find("users", "_id", str(row, "userId"));
            if (sc == null || student == null) return fail("INVALID", "Unknown lecture or student.");
            if (!isStaff(s, user, str(sc, "inst_id"))) return fail("NOT_ALLOWED", "Only staff can take attendance.");
            if (!batchesOf(student, str(sc, "inst_id")).contains(str(sc, "batchid"))) return fail("INVALID", "Not a student of this batch.");
            lecture = sc;
            String status = str(row, "attendanceStatus");
            JsonObject rec = record(s, str(sc, "_id"), str(student, "_id"));
            if (status == null || status.isEmpty() || "NOT_MARKED".equals(status)) {
                if (rec != null) s.list("attendance").remove(rec);
                continue;
            }
            if (rec == null) {
                rec = new JsonObject();
                rec.addProperty("scheduleId", str(sc, "_id"));
                rec.addProperty("userId", str(student, "_id"));
                s.list("attendance").add(rec);
            }
            rec.addProperty("status", status);
            rec.addProperty("markedBy", str(user, "_id"));
            if (("PR".equals(status) && "true".equals(str(sms, "presentSMS"))) || ("AB".equals(status) && "true".equals(str(sms, "absentSMS")))) {
                JsonObject msg = new JsonObject();
                msg.addProperty("to", str(student, "mobile"));
                msg.addProperty("text", str(student, "fullname") + " was " + ("PR".equals(status) ? "present" : "absent") + " in " + str(sc, "title"));
                s.list("smsOutbox").add(msg);
            }
        }
        JsonObject answer = ok(submit ? "Attendance submitted" : "Attendance updated");
        answer.addProperty("query", "Update");
        if (lecture != null) answer.add("attendanceList", roster(s, lecture));
        return answer;
    }

    /** Deletes every attendance record of a lecture; staff only. */
    static JsonObject clearAll(StandInServer s, StandInServer.Request r) {
        JsonObject user = s.caller(r);
        JsonObject sc = s.find("schedules", "_id", str(r.obj("schedule"), "_id"));
        if (sc == null) return fail("REQUEST_FAILED", "Schedule not found");
        if (!isStaff(s, user, str(sc, "inst_id"))) return fail("NOT_ALLOWED", "Only staff can take attendance.");
        for (JsonObject a : s.where("attendance", a -> str(sc, "_id").equals(str(a, "scheduleId")))) s.list("attendance").remove(a);
        JsonObject answer = ok("Attendance cleared");
        answer.addProperty("query", "Submit");
        return answer;
    }

    // ---- reports -------------------------------------------------------------------------

    /** The lectures of the month of the request's date that have started. */
    static List<JsonObject> lecturesOfMonth(StandInServer s, String inst, long date) {
        YearMonth month = YearMonth.from(Instant.ofEpochMilli(date).atZone(ZoneId.systemDefault()));
        long from = month.atDay(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long to = month.plusMonths(1).atDay(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long now = System.currentTimeMillis();
        List<JsonObject> list = s.where("schedules", sc -> inst.equals(str(sc, "inst_id")) && "LECTURE".equals(str(sc, "eventType"))
                && !"true".equals(str(sc, "deleted")) && millis(sc.get("start")) >= from && millis(sc.get("start")) < to
                && millis(sc.get("start")) <= now);
        list.sort(Comparator.comparingLong(sc -> millis(sc.get("start"))));
        return list;
    }

    /** A lecture's status for a student (stored) or a professor (PR once attendance was taken, else AB). */
    static String statusOf(StandInServer s, JsonObject sc, JsonObject user, boolean professor) {
        if (professor) return hasAttendance(s, str(sc, "_id")) ? "PR" : "AB";
        JsonObject rec = record(s, str(sc, "_id"), str(user, "_id"));
        return rec == null ? "NOT_MARKED" : str(rec, "status");
    }

    static List<JsonObject> lecturesOf(StandInServer s, JsonObject user, String inst, long date, boolean professor) {
        Set<String> batches = batchesOf(user, inst);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject sc : lecturesOfMonth(s, inst, date)) {
            if (professor ? str(user, "_id").equals(str(sc, "professorId")) : batches.contains(str(sc, "batchid"))) out.add(sc);
        }
        return out;
    }

    /**
     * query "MONTH": per professor (attendance.roleid "8": lectures held, i.e. with attendance
     * taken, and not held) or per student ("9": lectures present and absent) of the institute, for
     * the month of date; staff only. query "DAILY": the lectures of that month of the user
     * attendance.userId (a parent's child) with the status of each; staff, or the user, or their
     * parent.
     */
    static JsonObject report(StandInServer s, StandInServer.Request r) {
        JsonObject user = s.caller(r);
        String inst = inst(r, user);
        long date = r.body.has("date") && !r.body.get("date").isJsonNull() ? millis(r.body.get("date")) : System.currentTimeMillis();
        JsonObject attendance = r.obj("attendance");
        JsonArray rows = new JsonArray();
        if ("DAILY".equals(str(r.body, "query"))) {
            JsonObject target = s.find("users", "_id", str(attendance, "userId"));
            if (target == null) return fail("INVALID", "Unknown user.");
            target = studentOf(s, target, inst);
            if (!isStaff(s, user, inst) && !str(target, "_id").equals(str(studentOf(s, user, inst), "_id"))) return fail("NOT_ALLOWED", "Not your report.");
            boolean professor = roles(s, target, inst).contains("Professor");
            for (JsonObject sc : lecturesOf(s, target, inst, date, professor)) {
                JsonObject row = new JsonObject();
                row.addProperty("userId", str(target, "_id"));
                row.addProperty("fullname", str(target, "fullname"));
                row.addProperty("scheduleId", str(sc, "_id"));
                row.addProperty("title", str(sc, "title"));
                row.add("date", sc.get("start"));
                row.addProperty("attendanceStatus", statusOf(s, sc, target, professor));
                rows.add(row);
            }
        } else {
            if (!isStaff(s, user, inst)) return fail("NOT_ALLOWED", "Only staff see attendance reports.");
            String roleid = str(attendance, "roleid");
            boolean professor = "8".equals(roleid);
            // A filter (ufgList, branchList) keeps the people of the picked batches and branches.
            Set<String> batches = picked(r.body, "ufgList"), branches = picked(r.body, "branchList");
            List<JsonObject> users = s.where("users", u -> {
                for (JsonElement e : ContentHandlers.memberships(u)) {
                    JsonObject m = e.getAsJsonObject();
                    if (inst.equals(str(m, "inst_id")) && roleid != null && roleid.equals(str(m, "roleid"))
                            && (batches.isEmpty() && branches.isEmpty() || names(m, "groupidList", batches) || names(m, "branchidList", branches))) return true;
                }
                return false;
            });
            users.sort(Comparator.comparing(u -> String.valueOf(str(u, "fullname"))));
            for (JsonObject u : users) {
                int present = 0, absent = 0;
                for (JsonObject sc : lecturesOf(s, u, inst, date, professor)) {
                    String status = statusOf(s, sc, u, professor);
                    if ("PR".equals(status)) present++;
                    if ("AB".equals(status)) absent++;
                }
                JsonObject row = new JsonObject();
                row.addProperty("userId", str(u, "_id"));
                row.addProperty("fullname", str(u, "fullname"));
                row.addProperty("roleid", roleid);
                row.addProperty("present", present);
                row.addProperty("absent", absent);
                rows.add(row);
            }
        }
        JsonObject answer = ok();
        answer.add("attendanceList", rows);
        return answer;
    }

    /** The _ids of the objects in a body's list. */
    static Set<String> picked(JsonObject body, String list) {
        Set<String> ids = new HashSet<>();
        JsonElement e = body.get(list);
        if (e != null && e.isJsonArray()) e.getAsJsonArray().forEach(p -> ids.add(str(p.getAsJsonObject(), "_id")));
        return ids;
    }

    /** Whether a membership's list (groupidList, branchidList) names one of the ids. */
    static boolean names(JsonObject m, String list, Set<String> ids) {
        if (m.has(list)) for (JsonElement id : m.getAsJsonArray(list)) if (ids.contains(id.getAsString())) return true;
        return false;
    }

    // ---- choices of the schedule screens -------------------------------------------------

    /** The institute's roles, courses, branches, batches (ufgList) and subjects. */
    static JsonObject courseBranchList(StandInServer s, StandInServer.Request r) {
        JsonObject user = s.caller(r);
        String inst = inst(r, user);
        if (roles(s, user, inst).isEmpty()) return fail("REQUEST_FAILED", "Not a member of this institute.");
        JsonObject answer = ok();
        JsonArray roles = new JsonArray();
        for (JsonElement e : s.list("roles")) roles.add(e.deepCopy());
        answer.add("roleList", roles);
        answer.add("courseList", ofInstitute(s, "courses", inst));
        answer.add("branchList", ofInstitute(s, "branches", inst));
        answer.add("ufgList", ofInstitute(s, "batches", inst));
        answer.add("subjectList", ofInstitute(s, "subjects", inst));
        return answer;
    }

    static JsonArray ofInstitute(StandInServer s, String list, String inst) {
        JsonArray out = new JsonArray();
        for (JsonObject o : s.where(list, o -> inst.equals(str(o, "inst_id")))) out.add(o.deepCopy());
        return out;
    }

    /** The institute's members having one of body.roleList's role ids (every member without it). */
    static JsonObject userList(StandInServer s, StandInServer.Request r) {
        JsonObject user = s.caller(r);
        String inst = inst(r, user);
        if (roles(s, user, inst).isEmpty()) return fail("REQUEST_FAILED", "Not a member of this institute.");
        Set<String> wanted = new HashSet<>();
        JsonElement rl = r.body.get("roleList");
        if (rl != null && rl.isJsonArray()) rl.getAsJsonArray().forEach(e -> wanted.add(str(e.getAsJsonObject(), "_id")));
        JsonArray out = new JsonArray();
        for (JsonObject u : s.where("users", u -> true)) {
            for (JsonElement e : ContentHandlers.memberships(u)) {
                JsonObject m = e.getAsJsonObject();
                if (inst.equals(str(m, "inst_id")) && (wanted.isEmpty() || wanted.contains(str(m, "roleid")))) {
                    JsonObject v = s.userView(u);
                    v.addProperty("roleid", str(m, "roleid"));
                    v.addProperty("inst_id", inst);
                    out.add(v);
                    break;
                }
            }
        }
        JsonObject answer = ok();
        answer.add("userList", out);
        return answer;
    }
}
