/*
 * Stand-in server (institute REST server): checking the answer sheets of subjective quizzes. A
 * checker (a role with EXAM_ASSESSMENT_LISTING in the sheet's institute) lists the sheets, loads
 * their page images, adds comments, files and voice notes to a sheet and submits its marks.
 * Answered from the stored assessments (a student's uploaded sheet of a quiz: status UPLOADED or
 * CHECKED, marksObtained), answerSheetPages (assessmentId, page from 0, base64 JPEG data, and
 * checkedData, the page with the checker's ink as PNG) and assessmentAttachments (what checkers added).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.StandInServer.str;

final class AssessmentHandlers {

    private AssessmentHandlers() {
    }

    static void register(StandInServer s) {
        s.route("samweb/rest/sf/sharedWithMeUncheckQuiz", r -> list(s, r));
        s.route("samweb/rest/assessment/page/{assessmentId}/{page}", r -> page(s, r));
        s.route("samweb/rest/attachment/upload", r -> attachment(s, r));
        s.route("samweb/rest/subjective/submitAssessment", r -> submit(s, r));
    }

    /** Whether the user has a role with EXAM_ASSESSMENT_LISTING in the institute. */
    static boolean checker(StandInServer s, JsonObject user, String inst) {
        for (JsonElement e : ContentHandlers.memberships(user)) {
            JsonObject m = e.getAsJsonObject();
            JsonObject role = s.find("roles", "_id", str(m, "roleid"));
            if (inst != null && inst.equals(str(m, "inst_id")) && role != null
                    && role.getAsJsonArray("operations").contains(new JsonPrimitive("EXAM_ASSESSMENT_LISTING"))) {
                return true;
            }
        }
        return false;
    }

    /** The sheet with the id if the user checks its institute's sheets, else null. */
    private static JsonObject sheet(StandInServer s, JsonObject user, String id) {
        JsonObject a = s.find("assessments", "_id", id);
        return a != null && checker(s, user, str(a, "inst_id")) ? a : null;
    }

    private static List<JsonObject> pages(StandInServer s, String assessmentId) {
        List<JsonObject> pages = s.where("answerSheetPages", p -> assessmentId.equals(str(p, "assessmentId")));
        pages.sort(Comparator.comparingInt(p -> p.get("page").getAsInt()));
        return pages;
    }

    /**
     * The sheets of the caller's institute (body inst._id) that the caller checks, newest upload
     * first; query "ONLY_UPLOADED" keeps the unchecked ones. Each with the student's name, the quiz
     * and the URLs of its pages.
     */
    static JsonObject list(StandInServer s, StandInServer.Request r) {
        JsonObject user = s.caller(r);
        if (user == null) {
            return fail("REQUEST_FAILED", "User not found.");
        }
        List<String> insts = ContentHandlers.institutes(s, r, user);
        boolean unchecked = "ONLY_UPLOADED".equals(str(r.body, "query"));
        List<JsonObject> sheets = s.where("assessments", a -> insts.contains(str(a, "inst_id")) && checker(s, user, str(a, "inst_id"))
                && (!unchecked || "UPLOADED".equals(str(a, "status"))));
        sheets.sort(Comparator.comparingLong((JsonObject a) -> StandInServer.millis(a.get("uploadTime"))).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject a : sheets) {
            JsonObject quiz = s.find("quizzes", "_id", str(a, "quizId"));
            JsonObject v = new JsonObject();
            v.addProperty("_id", str(a, "_id"));
            v.addProperty("userId", str(a, "userId"));
            v.addProperty("userName", str(s.find("users", "_id", str(a, "userId")), "fullname"));
            v.addProperty("quizName", str(quiz, "title"));
            v.addProperty("status", str(a, "status"));
            if (a.has("marksObtained")) v.add("marksObtained", a.get("marksObtained"));
            JsonObject q = new JsonObject();
            for (String f : new String[]{"_id", "title", "cuid", "totalMarks", "examType"}) {
                if (quiz != null && quiz.has(f)) q.add(f, quiz.get(f).deepCopy());
            }
            v.add("quiz", q);
            JsonArray urls = new JsonArray();
            for (JsonObject p : pages(s, str(a, "_id"))) {
                urls.add("http://127.0.0.1:" + s.port() + "/samweb/rest/assessment/page/" + str(a, "_id") + "/" + p.get("page").getAsInt());
            }
            v.add("answerSheetPages", urls);
            out.add(v);
        }
        JsonObject answer = ok();
        answer.add("assessmentList", out);
        return answer;
    }

    /** A page image of a sheet the caller checks: the checked one (PNG) once uploaded, else the student's (JPEG). */
    static Object page(StandInServer s, StandInServer.Request r) {
        JsonObject a = sheet(s, s.caller(r), r.param("assessmentId"));
        for (JsonObject p : a == null ? List.<JsonObject>of() : pages(s, str(a, "_id"))) {
            if (r.param("page").equals(p.get("page").getAsString())) {
                if (p.has("checkedData")) {
                    return new StandInServer.Reply(200, "image/png", Base64.getDecoder().decode(str(p, "checkedData")));
                }
                return new StandInServer.Reply(200, "image/jpeg", Base64.getDecoder().decode(str(p, "data")));
            }
        }
        return new StandInServer.Reply(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Adds to a sheet (multipart assessmentId, quizId, comment, extension, and a "file" or "audio"
     * part) a comment (extension ".text", the comment text), a file or a voice note. A file named
     * <page>_AA.png, as the app saves a checked page, becomes that page's checked image instead.
     */
    static JsonObject attachment(StandInServer s, StandInServer.Request r) {
        JsonObject user = s.caller(r);
        Map<String, StandInServer.Part> parts = r.parts();
        JsonObject a = parts.containsKey("assessmentId") ? sheet(s, user, parts.get("assessmentId").text()) : null;
        if (a == null || !parts.containsKey("quizId") || !parts.get("quizId").text().equals(str(a, "quizId"))) {
            return fail("REQUEST_FAILED", "Answer sheet not found.");
        }
        String extension = parts.containsKey("extension") ? parts.get("extension").text() : "";
        String comment = parts.containsKey("comment") ? parts.get("comment").text().trim() : "";
        StandInServer.Part file = parts.containsKey("file") ? parts.get("file") : parts.get("audio");
        Matcher checked = Pattern.compile("(\\d+)_AA\\.png").matcher(String.valueOf(file == null ? null : file.filename));
        if (parts.containsKey("file") && checked.matches()) {
            for (JsonObject p : pages(s, str(a, "_id"))) {
                if (checked.group(1).equals(p.get("page").getAsString())) {
                    p.addProperty("checkedData", Base64.getEncoder().encodeToString(file.bytes));
                    return ok("Checked page saved.");
                }
            }
            return fail("NOT_FOUND", "The sheet has no page " + checked.group(1) + ".");
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("_id", s.newId("at"));
        entry.addProperty("assessmentId", str(a, "_id"));
        entry.addProperty("quizId", str(a, "quizId"));
        entry.addProperty("inst_id", str(a, "inst_id"));
        entry.addProperty("by", str(user, "_id"));
        entry.addProperty("extension", extension);
        entry.addProperty("comment", comment);
        entry.addProperty("ctime", System.currentTimeMillis());
        if (".text".equals(extension)) {
            if (comment.isEmpty()) return fail("EMPTY_COMMENT", "Please enter Comment");
            entry.addProperty("kind", "COMMENT");
        } else if (file == null || file.bytes.length == 0) {
            return fail("NO_FILE", "No file to attach.");
        } else {
            entry.addProperty("kind", parts.containsKey("file") ? "FILE" : "VOICE_NOTE");
            entry.addProperty("fileName", file.filename);
            entry.addProperty("fileContentType", file.type);
            entry.addProperty("data", Base64.getEncoder().encodeToString(file.bytes));
        }
        s.list("assessmentAttachments").add(entry);
        return ok("COMMENT".equals(str(entry, "kind")) ? "Comment added." : "Attachment added.");
    }

    /** The marks of a checked sheet (body assessment: _id, marksObtained), at most the quiz's total marks. */
    static JsonObject submit(StandInServer s, StandInServer.Request r) {
        JsonObject user = s.caller(r);
        JsonObject a = sheet(s, user, str(r.obj("assessment"), "_id"));
        JsonElement marks = r.obj("assessment").get("marksObtained");
        if (a == null) {
            return fail("REQUEST_FAILED", "Answer sheet not found.");
        }
        JsonObject quiz = s.find("quizzes", "_id", str(a, "quizId"));
        double total = quiz.get("totalMarks").getAsDouble();
        if (marks == null || marks.isJsonNull() || marks.getAsDouble() > total) {
            return fail("INVALID_MARKS", "Marks obtained must be a number up to the total marks ("
                    + new java.text.DecimalFormat("0.##").format(total) + ").");
        }
        a.addProperty("marksObtained", marks.getAsDouble());
        a.addProperty("status", "CHECKED");
        a.addProperty("checkedBy", str(user, "_id"));
        a.addProperty("checkedTime", System.currentTimeMillis());
        return ok("Marks submitted.");
    }
}
