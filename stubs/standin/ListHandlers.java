/*
 * Stand-in server (institute REST server): the Setup lists of the main screen, an institute's
 * locations (branches) and its courses, answered from the stored branches and courses.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.StandInServer.str;

final class ListHandlers {

    private ListHandlers() {
    }

    static void register(StandInServer s) {
        s.route("samweb/rest/branch/getall", r -> branches(s, r));
        s.route("samweb/rest/inst/getselcrslist", r -> courses(s, r));
    }

    /** The institute the body names (inst._id, else user.inst_id), or null when the caller is no member of it. */
    private static String memberInst(StandInServer s, StandInServer.Request r) {
        String inst = str(r.obj("inst"), "_id") != null ? str(r.obj("inst"), "_id") : str(r.obj("user"), "inst_id");
        return ShareHandlers.rolesIn(s.caller(r), inst).isEmpty() ? null : inst;
    }

    /** getBranchList: the institute's locations (branchList). */
    static JsonObject branches(StandInServer s, StandInServer.Request r) {
        String inst = memberInst(s, r);
        if (inst == null) return fail("REQUEST_FAILED", "Not a member of this institute.");
        JsonArray out = new JsonArray();
        for (JsonObject b : s.where("branches", b -> inst.equals(str(b, "inst_id")))) out.add(b.deepCopy());
        JsonObject answer = ok();
        answer.add("branchList", out);
        return answer;
    }

    /**
     * getCourseList: the institute's courses under the course the body names (course._id; "0" or
     * none for the top level), in courseList. A stored course without parentId is a top-level one.
     */
    static JsonObject courses(StandInServer s, StandInServer.Request r) {
        String inst = memberInst(s, r);
        if (inst == null) return fail("REQUEST_FAILED", "Not a member of this institute.");
        String parent = str(r.obj("course"), "_id") == null ? "0" : str(r.obj("course"), "_id");
        JsonArray out = new JsonArray();
        for (JsonObject c : s.where("courses", c -> inst.equals(str(c, "inst_id"))
                && parent.equals(str(c, "parentId") == null ? "0" : str(c, "parentId")))) {
            out.add(c.deepCopy());
        }
        JsonObject answer = ok();
        answer.add("courseList", out);
        return answer;
    }
}
