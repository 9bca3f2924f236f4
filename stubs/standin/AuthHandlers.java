/*
 * Stand-in server (institute REST server): login, re-login, logout, forgotten password, pending
 * invitations, profile pictures and the app version check, answered from the stored users, invites
 * and app versions.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.StandInServer.str;

final class AuthHandlers {

    private AuthHandlers() {
    }

    static void register(StandInServer s) {
        s.route("samweb/rest/auth/authenticateUserWithoutime", r -> authenticate(s, r));
        s.route("samweb/rest/auth/logout", r -> logout(s, r));
        s.route("samweb/rest/user/forgotpassword", r -> forgotPassword(s, r));
        s.route("samweb/rest/registration/getInvite", r -> getInvite(s, r));
        s.route("samweb/rest/registration/versioninfo/{versionName}/{appCode}", r -> versionInfo(s, r));
        s.route("samweb/pub/rest/pubrest/dpropic/{userId}/{instId}", r -> profilePhoto(s, r));
    }

    /** A user's stored profile picture (PNG, Base64 in "photo"); 404 when the user has none. */
    static StandInServer.Reply profilePhoto(StandInServer s, StandInServer.Request r) {
        String photo = str(s.find("users", "_id", r.param("userId")), "photo");
        if (photo == null) return new StandInServer.Reply(404, "text/plain", new byte[0]);
        return new StandInServer.Reply(200, "image/png", Base64.getDecoder().decode(photo));
    }

    /**
     * Checks login id and password (sent plain, or Base64 of the plain password). A user with no
     * roles but pending invitations gets LOGIN_ON_INVITE with the invitations; otherwise the
     * device is recorded and the full user with its roles in the app's institutes comes back.
     */
    static JsonObject authenticate(StandInServer s, StandInServer.Request r) {
        JsonObject auth = r.obj("auth");
        String loginId = str(auth, "loginId") != null ? str(auth, "loginId") : r.uid();
        JsonObject user = s.userByLogin(loginId);
        if (user == null || !passwordMatches(str(user, "password"), str(auth, "password"))) {
            return fail("REQUEST_FAILED", "Invalid login ID or password.");
        }
        String appCode = str(auth, "appCode");
        JsonObject full = s.fullUser(user);
        JsonArray roles = new JsonArray();
        for (JsonElement role : full.getAsJsonArray("userRoleList")) {
            JsonObject inst = s.find("institutes", "_id", str(role.getAsJsonObject(), "inst_id"));
            if (appCode == null || "0".equals(appCode) || appCode.equals(str(inst, "appCode"))) roles.add(role);
        }
        if (roles.isEmpty()) {
            JsonArray invites = invitesFor(s, user, appCode);
            if (!invites.isEmpty()) {
                JsonObject answer = fail("LOGIN_ON_INVITE", "You have pending invitations. Accept one to log in.");
                answer.add("userList", invites);
                return answer;
            }
        }
        // A user with no roles gets no userRoleList at all: the app treats a missing list as "no roles".
        if (roles.isEmpty()) full.remove("userRoleList");
        else full.add("userRoleList", roles);
        JsonArray devices = user.has("devices") ? user.getAsJsonArray("devices") : new JsonArray();
        String macid = str(auth, "macid");
        for (int i = devices.size() - 1; i >= 0; i--) {
            if (macid != null && macid.equals(str(devices.get(i).getAsJsonObject(), "macid"))) devices.remove(i);
        }
        JsonObject device = new JsonObject();
        device.addProperty("macid", macid);
        device.addProperty("fcmtoken", str(auth, "fcmtoken"));
        device.addProperty("deviceType", str(auth, "deviceType"));
        devices.add(device);
        user.add("devices", devices);
        JsonObject answer = ok("Login successful.");
        answer.add("user", full);
        return answer;
    }

    private static boolean passwordMatches(String stored, String sent) {
        if (stored == null || sent == null) return false;
        if (stored.equals(sent)) return true;
        try {
            return stored.equals(new String(Base64.getDecoder().decode(sent), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException notBase64) {
            return false;
        }
    }

    /** Pending invitations addressed to the user's login id, email or mobile, as UserPojo entries. */
    static JsonArray invitesFor(StandInServer s, JsonObject who, String appCode) {
        List<String> ids = new java.util.ArrayList<>(java.util.Arrays.asList(str(who, "loginId"), str(who, "email"), str(who, "mobile")));
        ids.removeIf(java.util.Objects::isNull);
        JsonArray out = new JsonArray();
        for (JsonObject invite : s.where("invites", i -> "PENDING".equals(str(i, "status")))) {
            boolean mine = ids.contains(str(invite, "email")) || ids.contains(str(invite, "mobile")) || ids.contains(str(invite, "loginId"));
            JsonObject inst = s.find("institutes", "_id", str(invite, "inst_id"));
            JsonObject role = s.find("roles", "_id", str(invite, "roleid"));
            if (!mine || inst == null || role == null) continue;
            if (appCode != null && !"0".equals(appCode) && !appCode.equals(str(inst, "appCode"))) continue;
            JsonObject v = invite.deepCopy();
            v.addProperty("inst_name", str(inst, "name"));
            v.addProperty("rolename", str(role, "rolename"));
            if (!v.has("loginId")) v.addProperty("loginId", str(who, "loginId"));
            out.add(v);
        }
        return out;
    }

    /** Forgets the device the request names (auth.macid) for the calling user. */
    static JsonObject logout(StandInServer s, StandInServer.Request r) {
        JsonObject user = s.caller(r);
        if (user == null) return fail("REQUEST_FAILED", "Unknown user.");
        String macid = str(r.obj("auth"), "macid");
        JsonArray devices = user.has("devices") ? user.getAsJsonArray("devices") : new JsonArray();
        for (int i = devices.size() - 1; i >= 0; i--) {
            if (macid == null || macid.equals(str(devices.get(i).getAsJsonObject(), "macid"))) devices.remove(i);
        }
        return ok("Logged out successfully.");
    }

    /** Finds the user by login id, email or mobile and records a reset request. */
    static JsonObject forgotPassword(StandInServer s, StandInServer.Request r) {
        String loginId = str(r.obj("user"), "loginId");
        JsonObject user = s.userByLogin(loginId);
        if (user == null) return fail("USER_NOT_FOUND", "No account is registered with " + loginId + ".");
        JsonObject reset = new JsonObject();
        reset.addProperty("_id", s.newId("pr"));
        reset.addProperty("userId", str(user, "_id"));
        reset.addProperty("loginId", loginId);
        s.list("passwordResets").add(reset);
        boolean byMobile = loginId.equals(str(user, "mobile"));
        String to = byMobile || str(user, "email") == null ? mask(str(user, "mobile")) : mask(str(user, "email"));
        return ok("Password reset instructions have been sent to " + to + ".");
    }

    private static String mask(String address) {
        if (address == null) return "your registered address";
        int at = address.indexOf('@');
        if (at > 1) return address.charAt(0) + "***" + address.substring(at);
        return address.length() > 4 ? "******" + address.substring(address.length() - 4) : address;
    }

    /** Pending invitations for the user the body names (email, mobile, loginId). */
    static JsonObject getInvite(StandInServer s, StandInServer.Request r) {
        JsonObject who = r.obj("user");
        if (!who.has("loginId")) who.addProperty("loginId", r.uid());
        JsonObject answer = ok();
        answer.add("userList", invitesFor(s, who, str(who, "appCode")));
        return answer;
    }

    /** The stored version codes of the app the path names. */
    static JsonObject versionInfo(StandInServer s, StandInServer.Request r) {
        JsonObject app = s.find("appVersions", "appCode", r.param("appCode"));
        if (app == null) return fail("REQUEST_FAILED", "Unknown app " + r.param("appCode") + ".");
        JsonObject info = new JsonObject();
        info.add("android", app.get("android").deepCopy());
        JsonObject answer = ok();
        answer.add("appVersionInfo", info);
        return answer;
    }
}
