/*
 * Stand-in server (institute REST server, and the Vimeo API and player config it hands links
 * to): opening stored files (file URL, video link, download, public bytes), the Vimeo client
 * token and video links, the content shared with a user for the Overview, moving and copying
 * content and uploading files, meetings and other institutes' content in the content sync.
 * Answers come from the stored folders, files, quizzes, institutes, meetings, sharedInstitutes
 * (other institutes: sharedWith institute ids, or featured) and file bytes (fileBlobs:
 * fileGridRefId, base64 data, optional password).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.StandInServer.str;

final class FileHandlers {

    private FileHandlers() {
    }

    static void register(StandInServer s) {
        s.route("samweb/rest/attachment/getFileUrl", r -> fileUrl(s, r));
        s.route("/samweb/rest/file/getVideoLink", r -> videoLink(s, r));
        s.route("samweb/rest/file/dmpd", r -> download(s, r));
        s.route("samweb/pub/rest/pubrest/binary/{ref}", r -> binary(s, r));
        s.route("samweb/rest/inst/getVimeoClientDtls", r -> vimeoClient(s, r));
        // Vimeo API (RestClient) and the player config of a vimeo.com page (VimeoUrlActivity).
        s.route("videos/{videoId}", r -> vimeoVideo(s, r));
        s.route("video/{videoId}/config", r -> vimeoConfig(s, r));
        s.route("samweb/rest/sf/sharedWithMe", r -> sharedWithMe(s, r));
        s.route("samweb/rest/file/copy", r -> copyMove(s, r));
        s.route("samweb/rest/file/umpd", r -> upload(s, r));
    }

    private static String base(StandInServer s) {
        return "http://127.0.0.1:" + s.port();
    }

    private static JsonObject blob(StandInServer s, String ref) {
        return s.find("fileBlobs", "fileGridRefId", ref);
    }

    /** Whether the user is Owner or Admin of the institute. */
    static boolean isAdmin(StandInServer s, JsonObject user, String inst) {
        for (JsonElement e : ContentHandlers.memberships(user)) {
            JsonObject m = e.getAsJsonObject();
            String role = str(s.find("roles", "_id", str(m, "roleid")), "rolename");
            if (inst != null && inst.equals(str(m, "inst_id")) && ("Owner".equals(role) || "Admin".equals(role))) return true;
        }
        return false;
    }

    private static List<String> ownInstitutes(JsonObject user) {
        List<String> own = new ArrayList<>();
        for (JsonElement m : ContentHandlers.memberships(user)) own.add(str(m.getAsJsonObject(), "inst_id"));
        return own;
    }

    private static boolean featured(JsonObject institute) {
        return institute.has("featured") && institute.get("featured").getAsBoolean();
    }

    /** Other institutes whose content the user may browse: featured ones, and those shared with one of the user's. */
    private static List<String> sharedInstitutes(StandInServer s, JsonObject user) {
        List<String> own = ownInstitutes(user);
        List<String> out = new ArrayList<>();
        for (JsonObject i : s.where("sharedInstitutes", i -> !own.contains(str(i, "_id")))) {
            boolean shared = false;
            if (i.has("sharedWith")) {
                for (JsonElement w : i.getAsJsonArray("sharedWith")) shared |= own.contains(w.getAsString());
            }
            if (shared || featured(i)) out.add(str(i, "_id"));
        }
        return out;
    }

    /** Whether the user sees an item: as ContentHandlers.visible, or as content of a shared or featured institute. */
    static boolean canSee(StandInServer s, JsonObject user, JsonObject item) {
        return ContentHandlers.visible(s, user, item) || sharedInstitutes(s, user).contains(str(item, "inst_id"));
    }

    /**
     * Adds to a content sync (ContentHandlers.syncContent) what goes beside the folders and files:
     * for the user's institutes their meetings and a row per other institute shared with them
     * (INSTITUTE) or featured (FEATURED); for such an institute asked for itself, its folders and
     * files.
     */
    static void addSharedContent(StandInServer s, JsonObject user, List<String> insts, JsonArray base) {
        for (JsonObject m : s.where("meetings", m -> insts.contains(str(m, "inst_id")) && ContentHandlers.visible(s, user, m))) {
            base.add(ContentHandlers.content(m, "MEETING"));
        }
        List<String> own = ownInstitutes(user);
        boolean asksOwn = insts.stream().anyMatch(own::contains);
        for (String id : sharedInstitutes(s, user)) {
            if (insts.contains(id)) {
                for (JsonObject f : s.where("folders", f -> id.equals(str(f, "inst_id")))) base.add(ContentHandlers.content(f, "DIRECTORY"));
                for (JsonObject f : s.where("files", f -> id.equals(str(f, "inst_id")))) base.add(ContentHandlers.content(f, "FILE"));
            } else if (asksOwn) {
                base.add(instituteRow(s.find("sharedInstitutes", "_id", id)));
            }
        }
    }

    /** A shared (INSTITUTE) or featured (FEATURED) institute as a top-level content row. */
    private static JsonObject instituteRow(JsonObject institute) {
        JsonObject row = new JsonObject();
        row.addProperty("_id", str(institute, "_id"));
        row.addProperty("name", str(institute, "name"));
        row.addProperty("absPath", "/" + str(institute, "name"));
        row.addProperty("absParentPath", "/");
        row.addProperty("uiFileType", featured(institute) ? "FEATURED" : "INSTITUTE");
        return row;
    }

    /** The public URL of a stored file (body file.fileName = its fileGridRefId), for the PDF viewer. */
    static JsonObject fileUrl(StandInServer s, StandInServer.Request r) {
        JsonObject user = s.caller(r);
        String ref = str(r.obj("file"), "fileName");
        JsonObject file = s.find("files", "fileGridRefId", ref);
        if (user == null || file == null || !canSee(s, user, file) || blob(s, ref) == null) {
            return fail("NOT_FOUND", "File not found.");
        }
        JsonObject f = new JsonObject();
        f.addProperty("_id", str(file, "_id"));
        f.addProperty("absPath", base(s) + "/samweb/pub/rest/pubrest/binary/" + ref);
        JsonObject answer = ok();
        answer.add("file", f);
        ContentHandlers.recordView(s, str(user, "_id"), str(file, "inst_id"), str(file, "_id"));
        return answer;
    }

    /** The stream URL (uploadId) of a video file (body file._id). */
    static JsonObject videoLink(StandInServer s, StandInServer.Request r) {
        JsonObject user = s.caller(r);
        JsonObject file = s.find("files", "_id", str(r.obj("file"), "_id"));
        if (user == null || file == null || !canSee(s, user, file)) {
            return fail("NOT_FOUND", "Video not found.");
        }
        if (str(file, "fileContentType") == null || !str(file, "fileContentType").startsWith("video/")) {
            return fail("NOT_A_VIDEO", "This file is not a video.");
        }
        JsonObject f = new JsonObject();
        f.addProperty("_id", str(file, "_id"));
        f.addProperty("uploadId", base(s) + "/samweb/pub/rest/pubrest/binary/" + str(file, "fileGridRefId"));
        f.add("fileSize", file.get("fileSize"));
        JsonObject answer = ok();
        answer.add("file", f);
        ContentHandlers.recordView(s, str(user, "_id"), str(file, "inst_id"), str(file, "_id"));
        return answer;
    }

    /** The bytes of a file (body file._id), with its PDF password in "Pdf-Password". */
    static Object download(StandInServer s, StandInServer.Request r) {
        JsonObject user = s.caller(r);
        JsonObject file = s.find("files", "_id", str(r.obj("file"), "_id"));
        JsonObject blob = file == null ? null : blob(s, str(file, "fileGridRefId"));
        if (user == null || file == null || !canSee(s, user, file) || blob == null) {
            return new StandInServer.Reply(404, "application/json; charset=utf-8",
                    StandInServer.GSON.toJson(fail("NOT_FOUND", "File not found.")).getBytes(StandardCharsets.UTF_8));
        }
        ContentHandlers.recordView(s, str(user, "_id"), str(file, "inst_id"), str(file, "_id"));
        return new StandInServer.Reply(200, str(file, "fileContentType"), Base64.getDecoder().decode(str(blob, "data")),
                str(blob, "password") == null ? Map.of() : Map.of("Pdf-Password", str(blob, "password")));
    }

    /** Public bytes of a stored file by its fileGridRefId. */
    static Object binary(StandInServer s, StandInServer.Request r) {
        JsonObject blob = blob(s, r.param("ref"));
        JsonObject file = s.find("files", "fileGridRefId", r.param("ref"));
        if (blob == null || file == null) {
            return new StandInServer.Reply(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
        return new StandInServer.Reply(200, str(file, "fileContentType"), Base64.getDecoder().decode(str(blob, "data")));
    }

    /** The Vimeo access token of an institute the caller belongs to (body vimeoClntDtls.vimeoInstituteId). */
    static JsonObject vimeoClient(StandInServer s, StandInServer.Request r) {
        JsonObject user = s.caller(r);
        String inst = str(r.obj("vimeoClntDtls"), "vimeoInstituteId");
        JsonObject institute = s.find("institutes", "_id", inst);
        boolean member = false;
        for (JsonElement m : ContentHandlers.memberships(user)) {
            member |= inst != null && inst.equals(str(m.getAsJsonObject(), "inst_id"));
        }
        if (user == null || institute == null || !member || !institute.has("vimeoClntDtls")) {
            return fail("NOT_FOUND", "No Vimeo account for this institute.");
        }
        JsonObject answer = ok();
        answer.add("vimeoClntDtls", institute.get("vimeoClntDtls").deepCopy());
        return answer;
    }

    /** The stored Vimeo link file of an institute whose base64 vimeoId decodes to the id. */
    private static JsonObject vimeoFile(StandInServer s, String videoId, String inst) {
        for (JsonObject f : s.where("files", f -> f.has("vimeoId"))) {
            String id = new String(Base64.getDecoder().decode(str(f, "vimeoId")), StandardCharsets.UTF_8);
            if (id.equals(videoId) && (inst == null || inst.equals(str(f, "inst_id")))) return f;
        }
        return null;
    }

    /** Vimeo API GET videos/{id}: the video with its file links, for the bearer token of its institute. */
    static Object vimeoVideo(StandInServer s, StandInServer.Request r) {
        String auth = r.header("Authorization");
        String token = auth == null ? null : auth.replaceFirst("(?i)^bearer ", "");
        String inst = null;
        for (JsonObject i : s.where("institutes", i -> i.has("vimeoClntDtls"))) {
            if (str(i.getAsJsonObject("vimeoClntDtls"), "privateAccessToken").equals(token)) inst = str(i, "_id");
        }
        JsonObject file = inst == null ? null : vimeoFile(s, r.param("videoId"), inst);
        if (file == null) {
            JsonObject error = new JsonObject();
            error.addProperty("error", inst == null ? "A valid user token must be passed." : "The requested video couldn't be found.");
            return new StandInServer.Reply(inst == null ? 401 : 404, "application/json",
                    StandInServer.GSON.toJson(error).getBytes(StandardCharsets.UTF_8));
        }
        JsonObject video = new JsonObject();
        video.addProperty("uri", "/videos/" + r.param("videoId"));
        video.addProperty("name", str(file, "name"));
        JsonArray files = new JsonArray();
        for (String quality : new String[]{"hd", "sd"}) {
            JsonObject f = new JsonObject();
            f.addProperty("quality", quality);
            f.addProperty("type", "video/mp4");
            f.addProperty("link", base(s) + "/vimeo/" + r.param("videoId") + "/" + quality + ".mp4");
            files.add(f);
        }
        video.add("files", files);
        return video;
    }

    /** Player config of a public vimeo.com page link (https://vimeo.com/{id}) that is stored as a file link. */
    static Object vimeoConfig(StandInServer s, StandInServer.Request r) {
        String id = r.param("videoId");
        List<JsonObject> files = s.where("files", f -> ("https://vimeo.com/" + id).equals(str(f, "link")));
        if (files.isEmpty()) {
            return new StandInServer.Reply(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
        JsonArray progressive = new JsonArray();
        for (String quality : new String[]{"360p", "720p"}) {
            JsonObject p = new JsonObject();
            p.addProperty("quality", quality);
            p.addProperty("url", base(s) + "/vimeo/" + id + "/" + quality + ".mp4");
            progressive.add(p);
        }
        JsonObject filesObj = new JsonObject();
        filesObj.add("progressive", progressive);
        JsonObject request = new JsonObject();
        request.add("files", filesObj);
        JsonObject config = new JsonObject();
        config.add("request", request);
        JsonObject video = new JsonObject();
        video.addProperty("id", id);
        video.addProperty("title", str(files.get(0), "name"));
        config.add("video", video);
        return config;
    }

    /**
     * The Overview: folders, files (baseList) and quizzes (quizList) of the institute (body
     * inst._id) that the caller sees, in one folder (body file.absParentPath, the top when
     * missing), newest first; at the top also the institutes shared with the caller's.
     */
    static JsonObject sharedWithMe(StandInServer s, StandInServer.Request r) {
        JsonObject user = s.caller(r);
        if (user == null) return fail("REQUEST_FAILED", "Unknown user.");
        List<String> insts = ContentHandlers.institutes(s, r, user);
        String folder = str(r.obj("file"), "absParentPath");
        String parent = folder == null ? "/" : folder;
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject f : s.where("folders", f -> insts.contains(str(f, "inst_id")) && parent.equals(str(f, "absParentPath"))
                && ContentHandlers.visible(s, user, f))) {
            items.add(ContentHandlers.content(f, "DIRECTORY"));
        }
        for (JsonObject f : s.where("files", f -> insts.contains(str(f, "inst_id")) && parent.equals(str(f, "absParentPath"))
                && ContentHandlers.visible(s, user, f))) {
            items.add(ContentHandlers.content(f, "FILE"));
        }
        // Folders have no creation time and stay first.
        items.sort(Comparator.comparingLong((JsonObject f) -> f.has("ctime") ? StandInServer.millis(f.get("ctime")) : Long.MAX_VALUE).reversed());
        JsonArray base = new JsonArray();
        items.forEach(base::add);
        if ("/".equals(parent)) {
            // Other institutes shared with the user's come last at the top.
            for (String id : sharedInstitutes(s, user)) {
                JsonObject institute = s.find("sharedInstitutes", "_id", id);
                if (!featured(institute)) base.add(instituteRow(institute));
            }
        }
        JsonArray quizList = new JsonArray();
        for (JsonObject q : s.where("quizzes", q -> insts.contains(str(q, "inst_id")) && parent.equals(str(q, "absParentPath"))
                && ContentHandlers.visible(s, user, q))) {
            quizList.add(ContentHandlers.quizView(q));
        }
        JsonObject answer = ok();
        answer.add("baseList", base);
        answer.add("quizList", quizList);
        return answer;
    }

    /**
     * Moves (query MOVE) or copies (COPY) a folder with all it holds, or a file, (body file._id)
     * into the folder body file.absParentPath of the same institute. Only its admins may.
     */
    static JsonObject copyMove(StandInServer s, StandInServer.Request r) {
        JsonObject user = s.caller(r);
        JsonObject req = r.obj("file");
        String id = str(req, "_id");
        JsonObject folder = s.find("folders", "_id", id);
        JsonObject item = folder != null ? folder : s.find("files", "_id", id);
        if (user == null || item == null) return fail("NOT_FOUND", "Item not found.");
        String inst = str(item, "inst_id");
        if (!isAdmin(s, user, inst)) return fail("NOT_ALLOWED", "Only admins can move or copy content.");
        String target = str(req, "absParentPath");
        if (target == null) target = "/";
        final String dest = target;
        if (!"/".equals(dest) && s.where("folders", f -> dest.equals(str(f, "absPath")) && inst.equals(str(f, "inst_id"))).isEmpty()) {
            return fail("NOT_FOUND", "Target folder not found.");
        }
        String oldPath = str(item, "absPath");
        if (folder != null && (dest.equals(oldPath) || dest.startsWith(oldPath + "/"))) {
            return fail("INVALID_TARGET", "A folder cannot go into itself.");
        }
        String newPath = ("/".equals(dest) ? "" : dest) + "/" + str(item, "name");
        boolean move = "MOVE".equalsIgnoreCase(str(r.body, "query"));
        // The item and, for a folder, everything below it.
        List<JsonObject> affected = new ArrayList<>();
        affected.add(item);
        if (folder != null) {
            for (String list : new String[]{"folders", "files", "quizzes"}) {
                affected.addAll(s.where(list, f -> inst.equals(str(f, "inst_id")) && str(f, "absPath") != null
                        && str(f, "absPath").startsWith(oldPath + "/")));
            }
        }
        for (JsonObject f : affected) {
            JsonObject target2 = f;
            if (!move) {
                target2 = f.deepCopy();
                target2.addProperty("_id", s.newId(str(f, "_id") + "-copy"));
                for (String list : new String[]{"folders", "files", "quizzes"}) {
                    if (s.list(list).contains(f)) {
                        s.list(list).add(target2);
                        break;
                    }
                }
            }
            target2.addProperty("absPath", newPath + str(f, "absPath").substring(oldPath.length()));
            if (f == item) {
                target2.addProperty("absParentPath", dest);
            } else {
                target2.addProperty("absParentPath", newPath + str(f, "absParentPath").substring(oldPath.length()));
            }
        }
        return ok(move ? "Moved." : "Copied.");
    }

    /** A file uploaded by an admin into a folder of the institute (multipart umpd). */
    static JsonObject upload(StandInServer s, StandInServer.Request r) {
        JsonObject user = s.caller(r);
        Map<String, StandInServer.Part> parts = r.parts();
        StandInServer.Part file = parts.get("file");
        String inst = parts.containsKey("inst_id") ? parts.get("inst_id").text() : null;
        if (user == null || file == null) return fail("REQUEST_FAILED", "No file.");
        if (!isAdmin(s, user, inst)) return fail("NOT_ALLOWED", "Only admins can upload content.");
        String parent = parts.containsKey("absParentPath") && !parts.get("absParentPath").text().isEmpty()
                ? parts.get("absParentPath").text() : "/";
        String name = parts.containsKey("filename") ? parts.get("filename").text() : file.filename;
        String id = s.newId("f");
        JsonObject entry = new JsonObject();
        entry.addProperty("_id", id);
        entry.addProperty("name", name);
        entry.addProperty("fileName", name);
        entry.addProperty("absPath", ("/".equals(parent) ? "" : parent) + "/" + name);
        entry.addProperty("absParentPath", parent);
        entry.addProperty("inst_id", inst);
        entry.addProperty("fileContentType", parts.containsKey("fileContentType") ? parts.get("fileContentType").text() : file.type);
        entry.addProperty("fileGridRefId", "grid-" + id);
        entry.addProperty("fileSize", file.bytes.length);
        entry.addProperty("uploadedBy", str(user, "_id"));
        entry.addProperty("ctime", java.time.Instant.now().toString());
        s.list("files").add(entry);
        JsonObject blob = new JsonObject();
        blob.addProperty("fileGridRefId", "grid-" + id);
        blob.addProperty("data", Base64.getEncoder().encodeToString(file.bytes));
        s.list("fileBlobs").add(blob);
        JsonObject answer = ok("File uploaded.");
        answer.add("file", entry.deepCopy());
        return answer;
    }
}
