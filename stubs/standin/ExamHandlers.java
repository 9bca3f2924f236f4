/*
 * Stand-in server (institute REST server): taking exams (attempts, answers, finish and the official
 * score), and creating eOMR quizzes (load, rename, generate sections and questions, section titles,
 * question and solution paper files), answered from the stored quizzes, quizAttempts and quizFiles.
 * Dates it writes are epoch milliseconds.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.StandInServer.str;

final class ExamHandlers {

    /** Answers arriving this long after an attempt's end are still taken (network delay). */
    private static final long GRACE_MS = 5_000;

    private ExamHandlers() {
    }

    static void register(StandInServer s) {
        s.route("samweb/rest/exam/testinit", r -> testInit(s, r));
        s.route("samweb/rest/exam/submitSingleAns", r -> submitSingleAns(s, r));
        s.route("samweb/rest/exam/quizfinish", r -> quizFinish(s, r));
        s.route("samweb/rest/exam/quizSubmit", r -> quizFinish(s, r));
        s.route("samweb/rest/quiz/reupdateQuiz", r -> reupdateQuiz(s, r));
        s.route("samweb/rest/quiz/deleteQuizFiles", r -> deleteQuizFiles(s, r));
        s.route("samweb/rest/quiz/uploadQuizFile", r -> uploadQuizFile(s, r));
        s.route("samweb/pub/rest/pubrest/document/preview/{name}", r -> preview(s, r));
        s.route("samweb/rest/subjective/examInit", r -> examInit(s, r));
        s.route("samweb/rest/subjective/update", r -> update(s, r));
        s.route("samweb/rest/subjective/insertExam", r -> insertExam(s, r));
        s.route("samweb/rest/subjective/updateSection", r -> updateSection(s, r));
    }

    // ---- taking an exam ---------------------------------------------------------------------

    /**
     * Starts or resumes the caller's attempt at a quiz (body quiz._id). An open attempt whose time
     * is up is closed first. A finished non-practice exam cannot be taken again: EXAM_ALREADY_TAKEN
     * with the finished attempt (its quiz carries the user's answers and marks once the result is
     * out). Answers: quizTaken (the attempt), quizAnswerList (its saved answers), quiz (with questions
     * and answer key).
     */
    static JsonObject testInit(StandInServer s, StandInServer.Request r) {
        JsonObject user = s.caller(r);
        JsonObject quiz = s.find("quizzes", "_id", str(r.obj("quiz"), "_id"));
        if (user == null || quiz == null || !ContentHandlers.visible(s, user, quiz)) {
            return fail("REQUEST_FAILED", "Exam not found.");
        }
        long now = System.currentTimeMillis();
        JsonObject open = null;
        JsonObject finished = null;
        for (JsonObject a : attempts(s, quiz, user)) {
            if (!isTrue(a, "quizFinish") && a.has("endTime") && now > StandInServer.millis(a.get("endTime"))) {
                finish(s, quiz, a, StandInServer.millis(a.get("endTime")));
            }
            if (isTrue(a, "quizFinish")) {
                finished = a;
            } else {
                open = a;
            }
        }
        if (open == null && finished != null && !isTrue(quiz, "practiceMode")) {
            JsonObject answer = fail("EXAM_ALREADY_TAKEN", "This exam is already taken.");
            answer.add("quizTaken", takenView(quiz, finished, now));
            return answer;
        }
        if (open == null) {
            open = new JsonObject();
            open.addProperty("_id", s.newId("qt"));
            open.addProperty("quizId", str(quiz, "_id"));
            open.addProperty("userId", str(user, "_id"));
            open.addProperty("inst_id", str(quiz, "inst_id"));
            open.addProperty("startTime", now);
            if (quiz.has("examDuration") && !quiz.get("examDuration").isJsonNull()) {
                open.addProperty("endTime", now + quiz.get("examDuration").getAsLong() * 60_000L);
            }
            open.addProperty("quizFinish", false);
            open.add("answers", new JsonArray());
            s.list("quizAttempts").add(open);
        }
        JsonObject answer = ok();
        answer.add("quizTaken", attemptView(open));
        answer.add("quizAnswerList", open.getAsJsonArray("answers").deepCopy());
        answer.add("quiz", quiz.deepCopy());
        return answer;
    }

    /**
     * Saves one answer entry (body quizAnswer) of an open attempt (body quizTaken._id), replacing the
     * entry of the same question. Refused for a finished attempt, after the attempt's end, or when
     * a newly answered question goes over the quiz's questionLimit.
     */
    static JsonObject submitSingleAns(StandInServer s, StandInServer.Request r) {
        JsonObject user = s.caller(r);
        JsonObject attempt = s.find("quizAttempts", "_id", str(r.obj("quizTaken"), "_id"));
        if (user == null || attempt == null || !str(user, "_id").equals(str(attempt, "userId"))) {
            return fail("REQUEST_FAILED", "Exam attempt not found.");
        }
        if (isTrue(attempt, "quizFinish")) {
            return fail("EXAM_ALREADY_TAKEN", "This exam is already taken.");
        }
        if (attempt.has("endTime") && System.currentTimeMillis() > StandInServer.millis(attempt.get("endTime")) + GRACE_MS) {
            return fail("EXAM_TIME_OVER", "Exam time is over. Your answer was not saved.");
        }
        JsonObject quiz = s.find("quizzes", "_id", str(attempt, "quizId"));
        JsonObject entry = r.obj("quizAnswer").deepCopy();
        String questionId = str(entry, "questionId");
        if (quiz == null || question(quiz, questionId) == null) {
            return fail("REQUEST_FAILED", "Question not found.");
        }
        JsonArray answers = attempt.getAsJsonArray("answers");
        JsonObject previous = null;
        int answered = 0;
        for (JsonElement e : answers) {
            JsonObject a = e.getAsJsonObject();
            if (questionId.equals(str(a, "questionId"))) previous = a;
            else if (isTrue(a, "answered")) answered++;
        }
        if (isTrue(entry, "answered") && (previous == null || !isTrue(previous, "answered"))
                && quiz.has("questionLimit") && answered >= quiz.get("questionLimit").getAsInt()) {
            return fail("YOU_HAVE_REACHED_YOUR_QUESTION_LIMIT",
                    "You can answer only " + quiz.get("questionLimit").getAsInt() + " questions in this exam.");
        }
        entry.addProperty("quizId", str(quiz, "_id"));
        entry.addProperty("userId", str(user, "_id"));
        if (previous != null) answers.remove(previous);
        answers.add(entry);
        return ok("Answer saved.");
    }

    /** Closes the caller's open attempt (body quizTaken._id) and scores it from the saved answers. */
    static JsonObject quizFinish(StandInServer s, StandInServer.Request r) {
        JsonObject user = s.caller(r);
        JsonObject attempt = s.find("quizAttempts", "_id", str(r.obj("quizTaken"), "_id"));
        if (user == null || attempt == null || !str(user, "_id").equals(str(attempt, "userId"))) {
            return fail("REQUEST_FAILED", "Exam attempt not found.");
        }
        if (isTrue(attempt, "quizFinish")) {
            return fail("EXAM_ALREADY_TAKEN", "This exam is already taken.");
        }
        JsonObject quiz = s.find("quizzes", "_id", str(attempt, "quizId"));
        long now = System.currentTimeMillis();
        finish(s, quiz, attempt, attempt.has("endTime") ? Math.min(now, StandInServer.millis(attempt.get("endTime")) + GRACE_MS) : now);
        JsonObject answer = ok("Exam submitted.");
        answer.add("quizTaken", attemptView(attempt));
        return answer;
    }

    private static void finish(StandInServer s, JsonObject quiz, JsonObject attempt, long at) {
        attempt.addProperty("quizFinish", true);
        attempt.addProperty("finishTime", at);
        attempt.addProperty("marksObtained", total(quiz, attempt));
    }

    private static double total(JsonObject quiz, JsonObject attempt) {
        double total = 0;
        for (JsonElement e : questions(quiz)) {
            total += marks(e.getAsJsonObject(), answerOf(attempt, str(e.getAsJsonObject(), "_id")));
        }
        return total;
    }

    /**
     * Marks of one question for one answer entry, by the exam's rules: no pick gives 0; a fill-up
     * is right when its text matches the first option's title; a choice answer is right when every
     * pick is a correct option, and without partialMark every correct option is picked. Right gives
     * partialMark[number of correct picks] (else points); wrong gives partialMark[-1], else minus
     * |negpoints|.
     */
    static double marks(JsonObject question, JsonObject entry) {
        if (isComprehension(question)) return 0;
        List<JsonObject> picks = new ArrayList<>();
        if (entry != null && entry.has("options") && entry.get("options").isJsonArray()) {
            for (JsonElement o : entry.getAsJsonArray("options")) {
                if (isTrue(o.getAsJsonObject(), "answer")) picks.add(o.getAsJsonObject());
            }
        }
        if (picks.isEmpty()) return 0;
        JsonArray options = question.getAsJsonArray("options");
        String type = type(question);
        JsonObject partial = question.has("partialMark") && question.get("partialMark").isJsonObject()
                ? question.getAsJsonObject("partialMark") : null;
        boolean right;
        int correctPicks = 0;
        if ("FILL_UP".equalsIgnoreCase(type) || "INTEGER_BASED_FILL_UP".equalsIgnoreCase(type)) {
            right = rightFillUp(str(options.get(0).getAsJsonObject(), "title"), str(picks.get(0), "userAnswer"), type);
        } else {
            Set<String> key = new HashSet<>();
            for (JsonElement o : options) {
                if (isTrue(o.getAsJsonObject(), "answer")) key.add(str(o.getAsJsonObject(), "_id"));
            }
            right = true;
            for (JsonObject p : picks) {
                if (key.contains(str(p, "_id"))) correctPicks++;
                else right = false;
            }
            if (partial == null && correctPicks < key.size()) right = false;
        }
        double points = number(question, "points");
        double neg = number(question, "negpoints");
        if (right) {
            return partial != null && partial.has(String.valueOf(correctPicks)) ? partial.get(String.valueOf(correctPicks)).getAsDouble() : points;
        }
        return partial != null && partial.has("-1") ? partial.get("-1").getAsDouble() : -Math.abs(neg);
    }

    private static boolean rightFillUp(String actual, String user, String type) {
        if (actual == null || user == null || actual.contains("img") || user.contains("img")) return false;
        String a = actual.replace("&nbsp;", "").replace(" ", "").replace("<p><br></p>", "").replaceAll("<[^>]*>", "");
        String u = user.replace("&nbsp;", "").replace(" ", "").replace("<p><br></p>", "").replaceAll("<[^>]*>", "");
        if ("INTEGER_BASED_FILL_UP".equalsIgnoreCase(type)) {
            String number = "-?\\d+(\\.\\d+)?";
            return a.matches(number) && u.matches(number) && Double.parseDouble(a) == Double.parseDouble(u);
        }
        return a.equalsIgnoreCase(u);
    }

    /**
     * A finished attempt as the app reviews it. Once the result is out (practice mode, an immediate
     * report with the score shown, or a publish date passed) its quiz is included, each question
     * with the user's picks (userOptions: the picked options with answer true and the typed text)
     * and marksObtained.
     */
    private static JsonObject takenView(JsonObject quiz, JsonObject attempt, long now) {
        JsonObject view = attemptView(attempt);
        boolean out = isTrue(quiz, "practiceMode")
                || (isTrue(quiz, "resultDisplayScore") && "IMMEDIATE".equals(str(quiz, "reportType")))
                || (quiz.has("resultPublishDate") && StandInServer.millis(quiz.get("resultPublishDate")) <= now);
        if (!out) return view;
        view.addProperty("marksObtained", total(quiz, attempt));
        JsonObject q = quiz.deepCopy();
        for (JsonElement e : questions(q)) {
            JsonObject question = e.getAsJsonObject();
            JsonObject entry = answerOf(attempt, str(question, "_id"));
            JsonArray userOptions = new JsonArray();
            if (entry != null && entry.has("options")) {
                for (JsonElement p : entry.getAsJsonArray("options")) {
                    for (JsonElement o : question.getAsJsonArray("options")) {
                        if (str(o.getAsJsonObject(), "_id").equals(str(p.getAsJsonObject(), "_id"))) {
                            JsonObject pick = o.getAsJsonObject().deepCopy();
                            pick.addProperty("answer", true);
                            pick.addProperty("userAnswer", str(p.getAsJsonObject(), "userAnswer"));
                            userOptions.add(pick);
                        }
                    }
                }
            }
            question.add("userOptions", userOptions);
            question.addProperty("marksObtained", marks(question, entry));
        }
        view.add("quiz", q);
        return view;
    }

    private static JsonObject attemptView(JsonObject attempt) {
        JsonObject v = attempt.deepCopy();
        v.remove("answers");
        return v;
    }

    private static List<JsonObject> attempts(StandInServer s, JsonObject quiz, JsonObject user) {
        return s.where("quizAttempts", a -> str(quiz, "_id").equals(str(a, "quizId")) && str(user, "_id").equals(str(a, "userId")));
    }

    private static JsonObject answerOf(JsonObject attempt, String questionId) {
        for (JsonElement e : attempt.getAsJsonArray("answers")) {
            if (questionId.equals(str(e.getAsJsonObject(), "questionId"))) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonArray questions(JsonObject quiz) {
        return quiz.has("questions") && quiz.get("questions").isJsonArray() ? quiz.getAsJsonArray("questions") : new JsonArray();
    }

    private static JsonObject question(JsonObject quiz, String id) {
        for (JsonElement e : questions(quiz)) {
            if (id != null && id.equals(str(e.getAsJsonObject(), "_id"))) return e.getAsJsonObject();
        }
        return null;
    }

    private static String type(JsonObject question) {
        return question.has("qtype") && question.get("qtype").isJsonObject() ? str(question.getAsJsonObject("qtype"), "type") : null;
    }

    private static boolean isComprehension(JsonObject question) {
        return "comprehension".equalsIgnoreCase(type(question));
    }

    // ---- creating an eOMR quiz --------------------------------------------------------------

    /** Staff (Owner, Admin, Professor) of the quiz's institute may see the answer key and edit it. */
    private static boolean isStaff(StandInServer s, JsonObject user, JsonObject quiz) {
        for (JsonElement e : ContentHandlers.memberships(user)) {
            JsonObject m = e.getAsJsonObject();
            String role = str(s.find("roles", "_id", str(m, "roleid")), "rolename");
            if (str(quiz, "inst_id").equals(str(m, "inst_id"))
                    && ("Owner".equals(role) || "Admin".equals(role) || "Professor".equals(role))) return true;
        }
        return false;
    }

    /** The quiz of body quiz._id that the caller may edit, or null. */
    private static JsonObject editable(StandInServer s, StandInServer.Request r) {
        JsonObject user = s.caller(r);
        JsonObject quiz = s.find("quizzes", "_id", str(r.obj("quiz"), "_id"));
        return user != null && quiz != null && isStaff(s, user, quiz) ? quiz : null;
    }

    /** The quiz (body quiz._id); its questions, which hold the answer key, only for staff. */
    static JsonObject examInit(StandInServer s, StandInServer.Request r) {
        JsonObject user = s.caller(r);
        JsonObject quiz = s.find("quizzes", "_id", str(r.obj("quiz"), "_id"));
        if (user == null || quiz == null || !ContentHandlers.visible(s, user, quiz)) {
            return fail("REQUEST_FAILED", "Exam not found.");
        }
        JsonObject answer = ok();
        answer.add("quiz", isStaff(s, user, quiz) ? quiz.deepCopy() : ContentHandlers.quizView(quiz));
        return answer;
    }

    /** Renames the quiz (body quiz.title). */
    static JsonObject update(StandInServer s, StandInServer.Request r) {
        JsonObject quiz = editable(s, r);
        String title = str(r.obj("quiz"), "title");
        if (quiz == null) return fail("REQUEST_FAILED", "Exam not found.");
        if (title == null || title.trim().isEmpty()) return fail("REQUEST_FAILED", "Quiz name is mandatory.");
        quiz.addProperty("title", title.trim());
        JsonObject answer = ok("Quiz updated.");
        answer.add("quiz", quiz.deepCopy());
        return answer;
    }

    /** Stores the quiz's completed flag. */
    static JsonObject reupdateQuiz(StandInServer s, StandInServer.Request r) {
        JsonObject quiz = editable(s, r);
        if (quiz == null) return fail("REQUEST_FAILED", "Exam not found.");
        quiz.addProperty("completed", isTrue(r.obj("quiz"), "completed"));
        return ok("Quiz updated.");
    }

    /**
     * Saves the quiz settings (body quiz) and generates numberOfSection sections (existing ones
     * keep their id and title) and numberOfQuestion questions of numberOfOptions options from the
     * template body quizQuestion, spread over the sections in order. Answers the quiz.
     */
    static JsonObject insertExam(StandInServer s, StandInServer.Request r) {
        JsonObject quiz = editable(s, r);
        if (quiz == null) return fail("REQUEST_FAILED", "Exam not found.");
        JsonObject sent = r.obj("quiz");
        int sections = intOf(sent, "numberOfSection");
        int questions = intOf(sent, "numberOfQuestion");
        int options = intOf(sent, "numberOfOptions");
        if (sections < 1 || questions < 1 || options < 2) {
            return fail("REQUEST_FAILED", "Give at least one section, one question and two options.");
        }
        for (Map.Entry<String, JsonElement> f : sent.entrySet()) {
            if (!"_id".equals(f.getKey()) && !f.getValue().isJsonNull()) quiz.add(f.getKey(), f.getValue().deepCopy());
        }
        JsonArray oldSections = quiz.has("sectionList") ? quiz.getAsJsonArray("sectionList") : new JsonArray();
        JsonArray sectionList = new JsonArray();
        for (int i = 0; i < sections; i++) {
            JsonObject section;
            if (i < oldSections.size()) {
                section = oldSections.get(i).getAsJsonObject();
            } else {
                section = new JsonObject();
                section.addProperty("_id", s.newId("sec"));
                section.addProperty("title", "Section " + (i + 1));
                section.addProperty("quizId", str(quiz, "_id"));
            }
            sectionList.add(section);
        }
        quiz.add("sectionList", sectionList);
        JsonObject template = r.obj("quizQuestion");
        double points = number(quiz, "defaultPoints");
        JsonArray list = new JsonArray();
        for (int i = 0; i < questions; i++) {
            JsonObject q = template.deepCopy();
            q.remove("sectionObj");
            q.addProperty("_id", s.newId("qq"));
            q.addProperty("title", str(template, "title") + " " + (i + 1));
            q.addProperty("sectionId", str(sectionList.get(i * sections / questions).getAsJsonObject(), "_id"));
            q.addProperty("points", points);
            q.addProperty("negpoints", number(quiz, "defaultNegPoints"));
            JsonArray opts = new JsonArray();
            for (int j = 0; j < options; j++) {
                JsonObject o = new JsonObject();
                o.addProperty("_id", s.newId("qo"));
                o.addProperty("title", "Option" + (j + 1));
                o.addProperty("answer", false);
                opts.add(o);
            }
            q.add("options", opts);
            list.add(q);
        }
        quiz.add("questions", list);
        quiz.addProperty("totalMarks", points * questions);
        JsonObject answer = ok("Quiz saved.");
        answer.add("quiz", quiz.deepCopy());
        return answer;
    }

    /** Renames the quiz's sections by id (body quizSectionList) and answers the quiz's sections. */
    static JsonObject updateSection(StandInServer s, StandInServer.Request r) {
        JsonObject quiz = editable(s, r);
        if (quiz == null) return fail("REQUEST_FAILED", "Exam not found.");
        JsonElement sent = r.body.get("quizSectionList");
        JsonArray sections = quiz.has("sectionList") ? quiz.getAsJsonArray("sectionList") : new JsonArray();
        if (sent != null && sent.isJsonArray()) {
            for (JsonElement e : sent.getAsJsonArray()) {
                JsonObject section = null;
                for (JsonElement own : sections) {
                    if (str(own.getAsJsonObject(), "_id").equals(str(e.getAsJsonObject(), "_id"))) section = own.getAsJsonObject();
                }
                if (section == null) return fail("REQUEST_FAILED", "Section not found.");
                if (str(e.getAsJsonObject(), "title") != null) section.addProperty("title", str(e.getAsJsonObject(), "title"));
            }
        }
        JsonObject answer = ok("Sections updated.");
        answer.add("quizSectionList", sections.deepCopy());
        return answer;
    }

    /**
     * Stores an uploaded question paper (part fileType "QP") or solution paper ("SP") of a quiz
     * (part quizId), replacing the earlier one, and puts its name in the quiz's gfsqueid or gfssolid.
     */
    static JsonObject uploadQuizFile(StandInServer s, StandInServer.Request r) {
        Map<String, StandInServer.Part> parts = r.parts();
        StandInServer.Part file = parts.get("file");
        JsonObject user = s.caller(r);
        JsonObject quiz = parts.containsKey("quizId") ? s.find("quizzes", "_id", parts.get("quizId").text()) : null;
        String type = parts.containsKey("fileType") ? parts.get("fileType").text() : null;
        if (file == null || user == null || quiz == null || !isStaff(s, user, quiz)) return fail("REQUEST_FAILED", "Exam not found.");
        if (!"QP".equals(type) && !"SP".equals(type)) return fail("REQUEST_FAILED", "Unknown file type.");
        String field = "QP".equals(type) ? "gfsqueid" : "gfssolid";
        removeFile(s, str(quiz, field));
        String name = str(quiz, "_id") + "-" + type + "-" + file.filename;
        JsonObject stored = new JsonObject();
        stored.addProperty("name", name);
        stored.addProperty("quizId", str(quiz, "_id"));
        stored.addProperty("contentType", file.type != null ? file.type : "application/octet-stream");
        stored.addProperty("data", Base64.getEncoder().encodeToString(file.bytes));
        s.list("quizFiles").add(stored);
        quiz.addProperty(field, name);
        JsonObject answer = ok("File uploaded.");
        answer.add("quiz", quiz.deepCopy());
        return answer;
    }

    /** Detaches and deletes the quiz's question paper (body quiz.gfsqueid) or solution paper (quiz.gfssolid). */
    static JsonObject deleteQuizFiles(StandInServer s, StandInServer.Request r) {
        JsonObject quiz = editable(s, r);
        if (quiz == null) return fail("REQUEST_FAILED", "Exam not found.");
        JsonObject sent = r.obj("quiz");
        boolean deleted = false;
        for (String field : new String[]{"gfsqueid", "gfssolid"}) {
            String name = str(sent, field);
            if (name != null && name.equals(str(quiz, field))) {
                removeFile(s, name);
                quiz.remove(field);
                deleted = true;
            }
        }
        return deleted ? ok("File deleted.") : fail("NOT_FOUND", "File not found.");
    }

    private static void removeFile(StandInServer s, String name) {
        JsonObject old = s.find("quizFiles", "name", name);
        if (old != null) s.list("quizFiles").remove(old);
    }

    /** The bytes of a stored quiz file, by name. */
    static Object preview(StandInServer s, StandInServer.Request r) {
        JsonObject file = s.find("quizFiles", "name", r.param("name"));
        if (file == null) return new StandInServer.Reply(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        return new StandInServer.Reply(200, str(file, "contentType"), Base64.getDecoder().decode(str(file, "data")));
    }

    // ---- helpers ----------------------------------------------------------------------------

    private static boolean isTrue(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean() && e.getAsBoolean();
    }

    private static double number(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    private static int intOf(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }
}
