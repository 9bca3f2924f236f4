package com.telverio.renraria.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Base64;
import android.webkit.WebView;

import com.telverio.renraria.rest.pojo.InstitutePojo;
import com.telverio.renraria.rest.pojo.RequestBase;
import com.telverio.renraria.rest.pojo.UserPojo;
import com.telverio.renraria.rest.pojo.quiz.QuizPojo;
import com.telverio.renraria.rest.pojo.quiz.QuizTakenPojo;
import com.telverio.renraria.rest.service.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * Small helpers used across the app.
 */
public class CommonUtil {

    /**
     * Device id sent as AuthPojo.macid: Wi-Fi MAC followed by ANDROID_ID.
     */
    public static String MAC_ID;

    public static String getMacAddress() {
        if (MAC_ID == null && Constant.appContext != null) {
            Context ctx = Constant.appContext;
            String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            String mac = wm == null || wm.getConnectionInfo() == null ? null : wm.getConnectionInfo().getMacAddress();
            MAC_ID = mac + androidId;
        }
        return MAC_ID;
    }

    /**
     * True for a non-empty string of digits only (a phone login id).
     */
    public static boolean isNumeric(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isTrue(Boolean value) {
        return Boolean.TRUE.equals(value);
    }

    /**
     * A request carrying the current user (Constant.selUserPojo) and its institute.
     */
    public static RequestBase getApiBasicReq() {
        return getApiBasicReq(Constant.selUserPojo);
    }

    /**
     * A request carrying a copy of the given user's ids and its institute; callers may change
     * both without touching the user.
     */
    public static RequestBase getApiBasicReq(UserPojo userPojo) {
        RequestBase requestBase = new RequestBase();
        UserPojo user = new UserPojo();
        InstitutePojo inst = new InstitutePojo();
        if (userPojo != null) {
            user.set_id(userPojo.get_id());
            user.setUid(userPojo.getUid());
            user.setLoginId(userPojo.getLoginId());
            user.setEmail(userPojo.getEmail());
            user.setMobile(userPojo.getMobile());
            user.setFullname(userPojo.getFullname());
            user.setRoleid(userPojo.getRoleid());
            user.setRolename(userPojo.getRolename());
            user.setInst_id(userPojo.getInst_id());
            inst.set_id(userPojo.getInst_id());
            inst.setName(userPojo.getInst_name());
        }
        requestBase.setUser(user);
        requestBase.setInst(inst);
        return requestBase;
    }

    /**
     * Whether the device has a connected network; false before any Context was seen.
     */
    public static boolean isOnline() {
        if (Constant.appContext == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) Constant.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isAdminRole() {
        String role = roleName();
        return "Owner".equalsIgnoreCase(role) || "Admin".equalsIgnoreCase(role);
    }

    public static boolean isProfessorRole() {
        return "Professor".equalsIgnoreCase(roleName());
    }

    public static boolean isStudentRole() {
        return "Student".equalsIgnoreCase(roleName());
    }

    private static String roleName() {
        return Constant.selUserPojo == null ? null : Constant.selUserPojo.getRolename();
    }

    public static String base64Decode(String encoded) {
        if (encoded == null) {
            return null;
        }
        return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /**
     * Time left in an attempt, as a Date whose getTime() is the remaining milliseconds (never
     * negative): attempt end, else attempt start plus the quiz duration, minus now.
     */
    public static Date calculateRemainingTime(QuizTakenPojo quizTaken) {
        long now = System.currentTimeMillis();
        Long end = null;
        if (quizTaken != null && quizTaken.getEndTime() != null) {
            end = quizTaken.getEndTime().getTime();
        } else if (quizTaken != null && quizTaken.getQuiz() != null && quizTaken.getQuiz().getExamDuration() != null) {
            long duration = quizTaken.getQuiz().getExamDuration() * 60_000L;
            end = quizTaken.getStartTime() != null ? quizTaken.getStartTime().getTime() + duration : now + duration;
        }
        return new Date(end == null ? 0 : Math.max(0, end - now));
    }

    /**
     * The quiz of a taken exam's JSON (its "quiz" member, with the user's options and marks), or
     * the JSON itself read as a quiz.
     */
    public static QuizPojo getObjectFromExamTakenJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            if (object.has("quiz") && !object.isNull("quiz")) {
                return JsonUtil.jsonToObject(object.getJSONObject("quiz").toString(), QuizPojo.class);
            }
        } catch (JSONException e) {
            return null;
        }
        return JsonUtil.jsonToObject(json, QuizPojo.class);
    }

    /**
     * Whole seconds between two time marks: flag "next" is (earlier, later), "prev" is
     * (later, earlier).
     */
    public static int getSpentTime(String flag, long first, long second) {
        long ms = "prev".equalsIgnoreCase(flag) ? first - second : second - first;
        return (int) Math.max(0, ms / 1000);
    }

    public static String htmlToPlainText(String html) {
        if (html == null) {
            return "";
        }
        return Html.fromHtml(html).toString().trim();
    }

    public static void setWebViewText(WebView webView, String html) {
        webView.loadDataWithBaseURL(null, html == null ? "" : html, "text/html", "UTF-8", null);
    }

    public static CharSequence getRelativeDateTimeString(Context context, long time, long minResolution,
                                                         long transitionResolution, int flags) {
        return DateUtils.getRelativeDateTimeString(context, time, minResolution, transitionResolution, flags);
    }

    /**
     * Opens a PDF held on the server in the PDF viewer.
     */
    public static void openPDFUrl(Activity activity, String name, String url) {
        Intent intent = new Intent();
        intent.setClassName(activity, "com.telverio.renraria.app.activity.CustomPDFTronActivity");
        intent.putExtra("name", name);
        intent.putExtra("filePath", url);
        activity.startActivity(intent);
    }

    /**
     * Password of a downloaded PDF: null when the file is missing or not encrypted, otherwise the
     * password the server sent with the download (see Constant.downloadFile).
     */
    public static String getPdfPassword(File file) {
        if (file == null || !file.exists() || !Constant.isEncryptedPdf(file)) {
            return null;
        }
        return Constant.getStoredPdfPassword(file);
    }
}
