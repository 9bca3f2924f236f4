/*
 * Declares the remote service's HTTP endpoints as a Retrofit interface; Retrofit generates the
 * implementation at runtime, and each method returns an unstarted Call<RequestBase> that the
 * caller runs with execute() or enqueue(). Apart from getEncVideo, every method posts to a path
 * under samweb and sends the same two headers, auth and uid, so a caller needs both values before
 * making any request. Apart from studyFileUpload and getEncVideo, the payload is a single
 * RequestBase body, which the converter configured on the Retrofit instance serializes; responses
 * are converted back into RequestBase. The methods share no state and the interface imposes no
 * call order; any sequencing, such as authenticating before other requests, is up to the caller.
 */
package com.telverio.renraria.app.endpoint.api;

import com.telverio.renraria.rest.pojo.RequestBase;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;

/**
 * A Call from any of these methods can run only once; to retry, use clone() and run the copy.
 * Because every response type is RequestBase, success or failure carried inside the body has to be
 * read from the returned object, separately from the HTTP status.
 */
public interface InstituteApi {

    /**
     * Posts to inst/settings. getSetting (inst/get/settings), getEditSetting (inst/edit/settings)
     * and getAttendanceSettings (attendance/get/settings) are separate routes, so a settings call
     * must be matched to its path, not picked by method name.
     */
    @POST("samweb/rest/inst/settings")
    Call<RequestBase> attendanceSettings(@Header("auth") String auth,
                                         @Header("uid") String uid,
                                         @Body RequestBase requestBase);

    /**
     * Retrofit drops a header whose value is null instead of sending it empty, so a null auth or
     * uid reaches the server as a missing header, not as a failure on the client.
     */
    @POST("samweb/rest/user/mgetcs")
    Call<RequestBase> getCity(@Header("auth") String auth,
                              @Header("uid") String uid,
                              @Body RequestBase requestBase);

    /**
     * Only the headers and the RequestBase travel with this call; the bandwidth figures have to be
     * set inside the body before the call is made.
     */
    @POST("samweb/rest/inst/bandwidth/video")
    Call<RequestBase> sendVideoBandwidth(@Header("auth") String auth,
                                         @Header("uid") String uid,
                                         @Body RequestBase requestBase);

    @POST("samweb/rest/inst/get/settings")
    Call<RequestBase> getSetting(@Header("auth") String auth,
                                 @Header("uid") String uid,
                                 @Body RequestBase requestBase);

    /**
     * This path starts with "/", unlike most in this interface. Retrofit resolves it against the
     * host root and ignores any path in the base URL, while the relative paths are appended to the
     * base URL. The two kinds resolve to the same place only if the base URL ends at the host. The
     * same holds for attendanceList, attendanceReport, attendanceReportMonth,
     * attendanceReportGroup, getVideo and uploadLink.
     */
    @POST("/samweb/rest/attendance/filter")
    Call<RequestBase> filteredAttendanceList(@Header("auth") String auth,
                                             @Header("uid") String uid,
                                             @Body RequestBase requestBase);

    @POST("/samweb/rest/attendance/getAttendance")
    Call<RequestBase> attendanceList(@Header("auth") String auth,
                                     @Header("uid") String uid,
                                     @Body RequestBase requestBase);

    @Multipart
    @POST("samweb/rest/file/umpd")
    Call<RequestBase> studyFileUpload(@Header("auth") String auth,
                                      @Header("uid") String uid,
                                      @Part MultipartBody.Part part,
                                      @Part("uid") RequestBody uId,
                                      @Part("inst_id") RequestBody instId,
                                      @Part("roleid") RequestBody roleid,
                                      @Part("filename") RequestBody filename,
                                      @Part("fileContentType") RequestBody fileContentType,
                                      @Part("contentMetaInfoSize") RequestBody contentMetaInfoSize,
                                      @Part("absParentPath") RequestBody absParentPath,
                                      @Part("access") RequestBody access,
                                      @Part("tags") RequestBody tags,
                                      @Part("fileoverride") RequestBody fileoverride,
                                      @PartMap Map<String, RequestBody> map);

    @POST("samweb/rest/file/umpdmultifiles")
    Call<RequestBase> studyNotesUpload(@Header("auth") String auth,
                                       @Header("uid") String uid,
                                       @Body RequestBase requestBase);

    @POST("samweb/rest/file/delete")
    Call<RequestBase> fileDelete(@Header("auth") String auth,
                                 @Header("uid") String uid,
                                 @Body RequestBase requestBase);

    /**
     * The parameter is named muid, but the header it fills is still "uid", the same header the
     * other methods send. The authenticate-without-time variant below follows the same pattern.
     */
    @POST("samweb/rest/auth/")
    Call<RequestBase> auth(@Header("auth") String auth,
                           @Header("uid") String muid,
                           @Body RequestBase body);

    @POST("samweb/rest/auth/authenticateUserWithoutime")
    Call<RequestBase> authenticateWithoutTime(@Header("auth") String auth,
                                              @Header("uid") String muid,
                                              @Body RequestBase body);


    /**
     * Posts to the bare self-signup route. enrollHistory, withdrawRequest, enrollRequestAction and
     * getUserListRequest use the same prefix with a suffix added, so changing this path leaves
     * those routes unchanged.
     */
    @POST("samweb/rest/registration/self/signup")
    Call<RequestBase> searchInstitutes(@Header("auth") String auth,
                                       @Header("uid") String uid,
                                       @Body RequestBase requestBase);

    @POST("samweb/rest/registration/self/signup/history")
    Call<RequestBase> enrollHistory(@Header("auth") String auth,
                                    @Header("uid") String uid,
                                    @Body RequestBase requestBase);

    @POST("samweb/rest/registration/self/signup/withdraw")
    Call<RequestBase> withdrawRequest(@Header("auth") String auth,
                                      @Header("uid") String uid,
                                      @Body RequestBase requestBase);

    /**
     * Sends a request from the user to an institute through the registration/self/request route,
     * not the signup route used by the enrolment calls above.
     */
    @POST("samweb/rest/registration/self/request/userToinst")
    Call<RequestBase> submitBatchRequest(@Header("auth") String auth,
                                         @Header("uid") String uid,
                                         @Body RequestBase requestBase);

    /**
     * A single route serves a method named for both copy and move. The call has only headers and a
     * body, so anything that tells the two operations apart has to be inside the RequestBase.
     */
    @POST("samweb/rest/file/copy")
    Call<RequestBase> copyMove(@Header("auth") String auth,
                               @Header("uid") String uid,
                               @Body RequestBase requestBase);

    /**
     * addBatch, deleteBatch and updateBatch all post to userFolderGroup routes under user. The
     * method names say batch, but the paths are these, and they differ from getShareBatchList
     * under share.
     */
    @POST("samweb/rest/user/userFolderGroupInsert")
    Call<RequestBase> addBatch(@Header("auth") String auth,
                               @Header("uid") String uid,
                               @Body RequestBase requestBase);

    @POST("samweb/rest/user/userFolderGroupDelete")
    Call<RequestBase> deleteBatch(@Header("auth") String auth,
                                  @Header("uid") String uid,
                                  @Body RequestBase requestBase);

    @POST("samweb/rest/user/userFolderGroupUpdate")
    Call<RequestBase> updateBatch(@Header("auth") String auth,
                                  @Header("uid") String uid,
                                  @Body RequestBase requestBase);

    @POST("samweb/rest/inst/getrolelist")
    Call<RequestBase> getRoleList(@Header("auth") String auth,
                                  @Header("uid") String uid,
                                  @Body RequestBase requestBase);

    /**
     * The flag argument fills the {flag} segment. Retrofit URL-encodes it by default, so a value
     * containing "/" arrives as %2F instead of adding a path level. A null flag makes Retrofit
     * throw when the request is built, before anything is sent.
     */
    @POST("samweb/rest/user/userInfo/{flag}")
    Call<RequestBase> getUserDetails(@Header("auth") String auth,
                                     @Header("uid") String uid,
                                     @Body RequestBase requestBase,
                                     @Path("flag") String flag);

    @POST("samweb/rest/user/inviteUser")
    Call<RequestBase> addUser(@Header("auth") String auth,
                              @Header("uid") String uid,
                              @Body RequestBase requestBase);

    @POST("samweb/rest/user/updateMUInfo")
    Call<RequestBase> updateMUInfo(@Header("auth") String auth,
                                   @Header("uid") String uid,
                                   @Body RequestBase requestBase);

    /**
     * resetDeviceRequest, resetDeviceAction and getResetDeviceRequest are three separate routes
     * for raising, acting on and reading device-reset requests. resetDeviceInfo further down uses
     * yet another route.
     */
    @POST("samweb/rest/user/userresetrequest")
    Call<RequestBase> resetDeviceRequest(@Header("auth") String auth,
                                         @Header("uid") String uid,
                                         @Body RequestBase requestBase);

    @POST("samweb/rest/user/userresetdeviceaction")
    Call<RequestBase> resetDeviceAction(@Header("auth") String auth,
                                        @Header("uid") String uid,
                                        @Body RequestBase requestBase);

    @POST("samweb/rest/user/getuserresetrequest")
    Call<RequestBase> getResetDeviceRequest(@Header("auth") String auth,
                                            @Header("uid") String uid,
                                            @Body RequestBase requestBase);

    @POST("samweb/rest/user/usereducationdetails")
    Call<RequestBase> getUserEducationDetails(@Header("auth") String auth,
                                              @Header("uid") String uid,
                                              @Body RequestBase requestBase);

    /**
     * Posts to user/resend/invite, a different route from addUser's user/inviteUser, so resending
     * does not go through the original invite endpoint.
     */
    @POST("samweb/rest/user/resend/invite")
    Call<RequestBase> resendUserInvitation(@Header("auth") String auth,
                                           @Header("uid") String uid,
                                           @Body RequestBase requestBase);

    @POST("samweb/rest/registration/self/signup/action")
    Call<RequestBase> enrollRequestAction(@Header("auth") String auth,
                                          @Header("uid") String uid,
                                          @Body RequestBase requestBase);

    /**
     * Posts to inst/getselcrslist. getCourseBranchList, further down, reads course and branch data
     * from user/getCrsBrch instead.
     */
    @POST("samweb/rest/inst/getselcrslist")
    Call<RequestBase> getCourseList(@Header("auth") String auth,
                                    @Header("uid") String uid,
                                    @Body RequestBase requestBase);

    @POST("samweb/rest/user/updateAcademicInfo")
    Call<RequestBase> updateAcademicInfo(@Header("auth") String auth,
                                         @Header("uid") String uid,
                                         @Body RequestBase requestBase);

    /**
     * Takes the RequestBase as body rather than requestBase, which only changes the parameter
     * name. Like every body here, a null value makes Retrofit throw when the request is built.
     */
    @POST("samweb/rest/user/deletefrominstitute")
    Call<RequestBase> deleteUserFromInstitute(@Header("auth") String auth,
                                              @Header("uid") String uid,
                                              @Body RequestBase body);

    @POST("samweb/rest/inst/edit/settings")
    Call<RequestBase> getEditSetting(@Header("auth") String auth,
                                     @Header("uid") String uid,
                                     @Body RequestBase body);

    /**
     * Overloaded by getUserList(auth, uid, body) further down, and the two hit different routes:
     * this one posts to user/filter/userlist/{flag}, the three-argument one to user/muserlist.
     * Java picks the overload by argument count, so dropping or adding flag at a call site
     * silently switches endpoints.
     */
    @POST("samweb/rest/user/filter/userlist/{flag}")
    Call<RequestBase> getUserList(@Header("auth") String auth,
                                  @Header("uid") String uid,
                                  @Body RequestBase body,
                                  @Path("flag") String flag);

    @POST("samweb/rest/registration/self/signup/getRequest")
    Call<RequestBase> getUserListRequest(@Header("auth") String auth,
                                         @Header("uid") String uid,
                                         @Body RequestBase body);

    @POST("samweb/rest/user/forgotpassword")
    Call<RequestBase> forgotPassword(@Header("auth") String auth,
                                     @Header("uid") String uid,
                                     @Body RequestBase body);

    @POST("samweb/rest/file/editfile")
    Call<RequestBase> editFile(@Header("auth") String auth,
                               @Header("uid") String uid,
                               @Body RequestBase body);

    /**
     * Uses the sf/sharedWithMe prefix with a suffix added. getDashBoardContent posts to the bare
     * sf/sharedWithMe route, so the two return different sets.
     */
    @POST("samweb/rest/sf/sharedWithMeUncheckQuiz")
    Call<RequestBase> getPendingAssessments(@Header("auth") String auth,
                                          @Header("uid") String uid,
                                          @Body RequestBase body);

    @POST("samweb/rest/parent/delete ")
    Call<RequestBase> parentDelete(@Header("auth") String auth,
                            @Header("uid") String uid,
                            @Body RequestBase body);

    /**
     * Posts to user/userlisting, a third user-list route besides the two getUserList overloads.
     * Check which path a screen needs before swapping one call for another.
     */
    @POST("samweb/rest/user/userlisting")
    Call<RequestBase> getInstituteUserList(@Header("auth") String auth,
                                           @Header("uid") String uid,
                                           @Body RequestBase body);

    @POST("samweb/rest/registration/self/visit")
    Call<RequestBase> userVisit(@Header("auth") String auth,
                                @Header("uid") String uid,
                                @Body RequestBase body);

    @POST("samweb/rest/registration/self/visit/delete")
    Call<RequestBase> deleteVisit(@Header("auth") String auth,
                                  @Header("uid") String uid,
                                  @Body RequestBase body);
    /**
     * Courses are added under inst, like addSubject and deleteSubject, while courseUpdate goes
     * under course. The route prefix does not follow the entity name.
     */
    @POST("samweb/rest/inst/addNewCourseCustom")
    Call<RequestBase> addCourse(@Header("auth") String auth,
                                @Header("uid") String uid,
                                @Body RequestBase body);

    @POST("samweb/rest/course/rename")
    Call<RequestBase> courseUpdate(@Header("auth") String auth,
                                   @Header("uid") String uid,
                                   @Body RequestBase body);

    @POST("samweb/rest/branch/delete")
    Call<RequestBase> branchDelete(@Header("auth") String auth,
                                @Header("uid") String uid,
                                @Body RequestBase body);

    /**
     * The method name says location but the path is branch/update, in the same branch group as
     * branchDelete, addBranch and getBranchList.
     */
    @POST("samweb/rest/branch/update")
    Call<RequestBase> locationUpdate(@Header("auth") String auth,
                                     @Header("uid") String uid,
                                     @Body RequestBase body);

    /**
     * Deletes under "inst/deleteCourse", not under "course", unlike courseUpdate.
     */
    @POST("samweb/rest/inst/deleteCourse")
    Call<RequestBase> courseDelete(@Header("auth") String auth,
                                @Header("uid") String uid,
                            @Body RequestBase body);

    @POST("samweb/rest/branch/insert")
    Call<RequestBase> addBranch(@Header("auth") String auth,
                                @Header("uid") String uid,
                                @Body RequestBase body);


    @POST("samweb/rest/branch/getall")
    Call<RequestBase> getBranchList(@Header("auth") String auth,
                                     @Header("uid") String uid,
                                     @Body RequestBase body);

    @POST("samweb/rest/parent/invite")
    Call<RequestBase> parentInvite(@Header("auth") String auth,
                                   @Header("uid") String uid,
                                   @Body RequestBase body);

    /**
     * getShareUserList, shareResource, whoHasAccess, getShareBatchList and unShare all post under
     * the share prefix. A resource shared through shareResource is removed through unShare's
     * share/unshareres route.
     */
    @POST("samweb/rest/share/getUserList")
    Call<RequestBase> getShareUserList(@Header("auth") String auth,
                                       @Header("uid") String uid,
                                       @Body RequestBase body);

    @POST("samweb/rest/share/shresource")
    Call<RequestBase> shareResource(@Header("auth") String auth,
                                    @Header("uid") String uid,
                                    @Body RequestBase body);

    @POST("samweb/rest/share/whohasaccess")
    Call<RequestBase> whoHasAccess(@Header("auth") String auth,
                                   @Header("uid") String uid,
                                   @Body RequestBase body);

    /**
     * Despite its name, this method posts to sf/syncContent. getAllContent (sf/getall), viewRecent
     * (sf/viewrecent) and getDashBoardContent (sf/sharedWithMe) are sibling routes under the same
     * prefix.
     */
    @POST("samweb/rest/sf/syncContent")
    Call<RequestBase> getInstituteWiseContent(@Header("auth") String auth,
                                              @Header("uid") String uid,
                                              @Body RequestBase body);

    @POST("samweb/rest/quiz/delete")
    Call<RequestBase> quizDelete(@Header("auth") String auth,
                                 @Header("uid") String uid,
                                 @Body RequestBase body);

    /**
     * addFolder, rename and folderDelete make up the folder group. rename posts only to
     * folder/rename, so a file rename goes through editFile instead.
     */
    @POST("samweb/rest/folder/insert")
    Call<RequestBase> addFolder(@Header("auth") String auth,
                                @Header("uid") String uid,
                                @Body RequestBase body);


    @POST("samweb/rest/folder/rename")
    Call<RequestBase> rename(@Header("auth") String auth,
                             @Header("uid") String uid,
                             @Body RequestBase body);

    @POST("samweb/rest/user/getUserById")
    Call<RequestBase> getUserDetail(@Header("auth") String auth,
                                    @Header("uid") String uid,
                                    @Body RequestBase body);

    @POST("samweb/rest/folder/delete")
    Call<RequestBase> folderDelete(@Header("auth") String auth,
                                   @Header("uid") String uid,
                                   @Body RequestBase body);

    @POST("samweb/rest/sf/getall")
    Call<RequestBase> getAllContent(@Header("auth") String auth,
                                    @Header("uid") String uid,
                                    @Body RequestBase body);

    /**
     * Three-argument overload of getUserList that posts to user/muserlist. Because it takes no
     * flag, a call that leaves out the flag argument binds here.
     */
    @POST("samweb/rest/user/muserlist")
    Call<RequestBase> getUserList(@Header("auth") String auth,
                                  @Header("uid") String uid,
                                  @Body RequestBase body);

    @POST("samweb/rest/inst/getVimeoClientDtls")
    Call<RequestBase> getVimeoClientDtls(@Header("auth") String auth,
                                         @Header("uid") String uid,
                                         @Body RequestBase body);

    /**
     * The only GET and the only method with no parameters. It sends no auth or uid headers, uses
     * the pub/rest prefix, and requests the same fixed path on every call.
     */
    @GET("samweb/pub/rest/pubrest/videostream/63/142/10/80113/AA")
    Call<RequestBase> getEncVideo();

    @POST("samweb/rest/sf/viewrecent")
    Call<RequestBase> viewRecent(@Header("auth") String auth,
                                 @Header("uid") String uid,
                                 @Body RequestBase requestBase);

    @POST("samweb/rest/user/getCrsBrch")
    Call<RequestBase> getCourseBranchList(@Header("auth") String auth,
                                          @Header("uid") String uid,
                                          @Body RequestBase body);

    @POST("samweb/rest/share/getBatchList")
    Call<RequestBase> getShareBatchList(@Header("auth") String auth,
                                        @Header("uid") String uid,
                                        @Body RequestBase body);

    @POST("samweb/rest/sf/sharedWithMe")
    Call<RequestBase> getDashBoardContent(@Header("auth") String auth,
                                          @Header("uid") String uid,
                                          @Body RequestBase body);

    @POST("samweb/rest/share/unshareres")
    Call<RequestBase> unShare(@Header("auth") String auth,
                              @Header("uid") String uid,
                              @Body RequestBase body);

    @POST("samweb/rest/user/resetDeviceInfo ")
    Call<RequestBase> resetDeviceInfo(@Header("auth") String auth,
                                      @Header("uid") String uid,
                                      @Body RequestBase body);

    /**
     * Logging out posts headers and a body like any other call. Nothing in this interface clears
     * the auth or uid values a caller keeps, so that stays the caller's job.
     */
    @POST("samweb/rest/auth/logout")
    Call<RequestBase> logOut(@Header("auth") String auth,
                             @Header("uid") String uid,
                             @Body RequestBase body);

/////////***************Attendance Api*****************/////

    @POST("samweb/rest/attendance/get/settings")
    Call<RequestBase> getAttendanceSettings(@Header("auth") String auth,
                                            @Header("uid") String uid,
                                            @Body RequestBase body);

    /**
     * updateAttendance, checkForExistingAttendance, submitAttendance and clearAllAttendance are
     * separate attendance routes. Nothing here enforces an order such as checking before
     * submitting, so any sequencing has to be handled by the caller.
     */
    @POST("samweb/rest/attendance/update")
    Call<RequestBase> updateAttendance(@Header("auth") String auth,
                                       @Header("uid") String uid,
                                       @Body RequestBase body);

    @POST("samweb/rest/attendance/attendanceExists")
    Call<RequestBase> checkForExistingAttendance(@Header("auth") String auth,
                                                 @Header("uid") String uid,
                                                 @Body RequestBase body);

    @POST("samweb/rest/attendance/submit")
    Call<RequestBase> submitAttendance(@Header("auth") String auth,
                                       @Header("uid") String uid,
                                       @Body RequestBase body);

    @POST("samweb/rest/attendance/clearall")
    Call<RequestBase> clearAllAttendance(@Header("auth") String auth,
                                       @Header("uid") String uid,
                                       @Body RequestBase body);

    /**
     * The three report calls post to attendance/report, report/month and report/group. They share
     * only the prefix, so each needs its own request contents in the body.
     */
    @POST("/samweb/rest/attendance/report")
    Call<RequestBase> attendanceReport(@Header("auth") String auth,
                                       @Header("uid") String uid,
                                       @Body RequestBase body);

    @POST("/samweb/rest/attendance/report/month")
    Call<RequestBase> attendanceReportMonth(@Header("auth") String auth,
                                            @Header("uid") String uid,
                                            @Body RequestBase body);

    @POST("/samweb/rest/attendance/report/group")
    Call<RequestBase> attendanceReportGroup(@Header("auth") String auth,
                                            @Header("uid") String uid,
                                            @Body RequestBase body);


    /**
     * Like auth, this names its uid parameter muid; the header sent is still "uid". The leading
     * "/" resolves against the host root, as described for filteredAttendanceList.
     */
    @POST("/samweb/rest/file/getVideoLink")
    Call<RequestBase> getVideo(@Header("auth") String auth,
                               @Header("uid") String muid,
                               @Body RequestBase body);

    @POST("/samweb/rest/file/link/upload")
    Call<RequestBase> uploadLink(@Header("auth") String auth,
                                 @Header("uid") String muid,
                                 @Body RequestBase body);

    /**
     * getSchedule, updateSchedule, deleteSchedule and addSchedule are the schedule routes. The
     * edit route is schedule/edit, not an update path, even though the method is named
     * updateSchedule.
     */
    @POST("samweb/rest/schedule/getSchedule")
    Call<RequestBase> getSchedule(@Header("auth") String auth,
                                  @Header("uid") String muid,
                                  @Body RequestBase body);

    @POST("samweb/rest/schedule/edit")
    Call<RequestBase> updateSchedule(@Header("auth") String auth,
                                     @Header("uid") String muid,
                                     @Body RequestBase body);

    @POST("samweb/rest/schedule/delete")
    Call<RequestBase> deleteSchedule(@Header("auth") String auth,
                                     @Header("uid") String muid,
                                     @Body RequestBase body);

    @POST("samweb/rest/schedule/add")
    Call<RequestBase> addSchedule(@Header("auth") String auth,
                                  @Header("uid") String muid,
                                  @Body RequestBase body);

    /**
     * Subjects are added under inst/addNewSubjectCustom, which pairs with addCourse's
     * inst/addNewCourseCustom. Removal goes through inst/deleteSubject.
     */
    @POST("samweb/rest/inst/addNewSubjectCustom")
    Call<RequestBase> addSubject(@Header("auth") String auth,
                                 @Header("uid") String muid,
                                 @Body RequestBase body);

    @POST("samweb/rest/inst/deleteSubject")
    Call<RequestBase> deleteSubject(@Header("auth") String auth,
                                    @Header("uid") String muid,
                                    @Body RequestBase body);
}
