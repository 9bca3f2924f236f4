/*
 * Stand-in server (institute REST server): the content sync (folders, files and quizzes of an
 * institute), the quiz list and the recently viewed content, answered from the stored folders,
 * files, quizzes, memberships and views.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.StandInServer.str;

final class ContentHandlers {

    private ContentHandlers() {
    }

    static void register(StandInServer s) {
        s.route("samweb/rest/sf/syncContent", r -> syncContent(s, r));
        s.route("samweb/rest/quiz/getAllQuiz", r -> allQuiz(s, r));
        s.route("samweb/rest/sf/viewrecent", r -> viewRecent(s, r));
    }

    /** The institutes a request is about: body inst._id, else every institute the user is a member of. */
    static List<String> institutes(StandInServer s, StandInServer.Request r, JsonObject user) {
        List<String> ids = new ArrayList<>();
        String inst = str(r.obj("inst"), "_id");
        if (inst != null) {
            ids.add(inst);
        } else {
            for (JsonElement m : memberships(user)) {
                String id = str(m.getAsJsonObject(), "inst_id");
                if (!ids.contains(id)) ids.add(id);
            }
        }
        return ids;
    }

    static JsonArray memberships(JsonObject user) {
        JsonElement ms = user == null ? null : user.get("memberships");
        return ms != null && ms.isJsonArray() ? ms.getAsJsonArray() : new JsonArray();
    }

    /**
     * Whether the user sees an item of an institute: staff (Owner, Admin, Professor, Checker) see
     * all of it; students see items for all batches (no groupidList) or for one of their batches;
     * parents see what their child sees; non-members see nothing.
     */
    static boolean visible(StandInServer s, JsonObject user, JsonObject item) {
        String inst = str(item, "inst_id");
        Set<String> groups = new HashSet<>();
        for (JsonElement e : memberships(user)) {
            JsonObject m = e.getAsJsonObject();
            if (!inst.equals(str(m, "inst_id"))) continue;
            String role = str(s.find("roles", "_id", str(m, "roleid")), "rolename");
            if ("Parent".equals(role)) {
                JsonObject child = s.find("users", "_id", str(m, "parentOfUId"));
                if (child != null && visible(s, child, item)) return true;
            } else if ("Student".equals(role)) {
                if (m.has("groupidList")) m.getAsJsonArray("groupidList").forEach(g -> groups.add(g.getAsString()));
            } else {
                return true;
            }
        }
        JsonElement itemGroups = item.get("groupidList");
        if (itemGroups == null || !itemGroups.isJsonArray() || itemGroups.getAsJsonArray().isEmpty()) {
            return hasMembership(user, inst);
        }
        for (JsonElement g : itemGroups.getAsJsonArray()) {
            if (groups.contains(g.getAsString())) return true;
        }
        return false;
    }

    private static boolean hasMembership(JsonObject user, String inst) {
        for (JsonElement m : memberships(user)) {
            if (inst.equals(str(m.getAsJsonObject(), "inst_id"))) return true;
        }
        return false;
    }

    /** A folder or file as the app's ContentPojo: the stored item with uiFileType. */
    static JsonObject content(JsonObject item, String uiFileType) {
        JsonObject c = item.deepCopy();
        c.addProperty("uiFileType", uiFileType);
        if ("DIRECTORY".equals(uiFileType)) c.addProperty("coursetype", false);
        return c;
    }

    /** A quiz as listed: without its questions (they hold the answer key). */
    static JsonObject quizView(JsonObject quiz) {
        JsonObject q = quiz.deepCopy();
        q.remove("questions");
        return q;
    }

    /** The content tree of the institute(s): folders and files in baseList, quizzes in quizList. */
    static JsonObject syncContent(StandInServer s, StandInServer.Request r) {
        JsonObject user = s.caller(r);
        if (user == null) return fail("REQUEST_FAILED", "Unknown user.");
        List<String> insts = institutes(s, r, user);
        JsonArray base = new JsonArray();
        for (JsonObject f : s.where("folders", f -> insts.contains(str(f, "inst_id")) && visible(s, user, f))) {
            base.add(content(f, "DIRECTORY"));
        }
        for (JsonObject f : s.where("files", f -> insts.contains(str(f, "inst_id")) && visible(s, user, f))) {
            base.add(content(f, "FILE"));
        }
        FileHandlers.addSharedContent(s, user, insts, base);
        JsonObject answer = ok();
        answer.add("baseList", base);
        answer.add("quizList", quizzes(s, user, insts));
        return answer;
    }

    private static JsonArray quizzes(StandInServer s, JsonObject user, List<String> insts) {
        List<JsonObject> list = s.where("quizzes", q -> insts.contains(str(q, "inst_id")) && visible(s, user, q));
        list.sort(Comparator.comparingLong((JsonObject q) -> StandInServer.millis(q.get("ctime"))).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject q : list) out.add(quizView(q));
        return out;
    }

    /** The quizzes of the user's institute(s) that the user sees, newest first. */
    static JsonObject allQuiz(StandInServer s, StandInServer.Request r) {
        JsonObject user = s.caller(r);
        if (user == null) return fail("REQUEST_FAILED", "Unknown user.");
        JsonObject answer = ok();
        answer.add("quizList", quizzes(s, user, institutes(s, r, user)));
        return answer;
    }

    /** Records that a user viewed a folder, file or quiz (newest first in viewrecent). */
    static void recordView(StandInServer s, String userId, String instId, String refId) {
        JsonArray recent = s.list("recent");
        for (int i = recent.size() - 1; i >= 0; i--) {
            JsonObject v = recent.get(i).getAsJsonObject();
            if (userId.equals(str(v, "userId")) && refId.equals(str(v, "refId"))) recent.remove(i);
        }
        JsonObject v = new JsonObject();
        v.addProperty("userId", userId);
        v.addProperty("inst_id", instId);
        v.addProperty("refId", refId);
        v.addProperty("time", java.time.Instant.now().toString());
        recent.add(v);
    }

    /** The user's recently viewed folders and files (baseList) and quizzes (quizList), newest first. */
    static JsonObject viewRecent(StandInServer s, StandInServer.Request r) {
        JsonObject user = s.caller(r);
        if (user == null) return fail("REQUEST_FAILED", "Unknown user.");
        List<String> insts = institutes(s, r, user);
        List<JsonObject> views = s.where("recent", v -> str(user, "_id").equals(str(v, "userId")) && insts.contains(str(v, "inst_id")));
        views.sort(Comparator.comparingLong((JsonObject v) -> StandInServer.millis(v.get("time"))).reversed());
        JsonArray base = new JsonArray();
        JsonArray quizList = new JsonArray();
        for (JsonObject v : views) {
            String ref = str(v, "refId");
            JsonObject folder = s.find("folders", "_id", ref);
            JsonObject file = s.find("files", "_id", ref);
            JsonObject quiz = s.find("quizzes", "_id", ref);
            if (folder != null && visible(s, user, folder)) base.add(content(folder, "DIRECTORY"));
            if (file != null && visible(s, user, file)) base.add(content(file, "FILE"));
            if (quiz != null && visible(s, user, quiz)) quizList.add(quizView(quiz));
        }
        JsonObject answer = ok();
        answer.add("baseList", base);
        answer.add("quizList", quizList);
        return answer;
    }
}
