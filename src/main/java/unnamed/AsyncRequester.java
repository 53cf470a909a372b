/*
 * Runs server requests on background threads and reports each reply to the one FinishCallback
 * given at construction. Every public request method wraps a single service call in a RequestTask
 * and hands it to execute. execute may show a shared LoadingDialog, then starts a new Thread that
 * runs the task, turns a null result into a ServiceResult with code "1", calls the callback and
 * dismisses the dialog. The showProgress flag and the dialog are shared by all calls on one
 * instance, so a setting changed by one method carries over to later calls. Cancelling the dialog
 * cancels the api client's requests and then notifies an optional CancelCallback.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.CompanyData;
import com.ralreno.oncon.data.EduExperienceData;
import com.ralreno.oncon.data.GifFaceData;
import com.ralreno.oncon.data.PrivateConfigInfo;
import com.ralreno.oncon.data.TopContactData;
import com.ralreno.oncon.data.UI_ActivityLocationInfo;
import com.ralreno.oncon.data.UserBaseInfoData;
import com.ralreno.oncon.data.WorkExperienceData;
import com.ralreno.oncon.data.db.FaceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AsyncRequester implements DialogInterface.OnCancelListener {
    /**
     * Picks a one-shot dialog message in execute: 1 selects the register text, 2 the login text,
     * and 0 keeps whatever message the dialog already has.
     */
    private int loadingState;
    /**
     * Called from onCancel after the api requests are cancelled; when it is null, cancelling only
     * stops the requests.
     */
    private CancelCallback cancelCallback;
    /**
     * Shared by every call on this instance and read twice per request: on the calling thread to
     * decide whether to show the dialog, and on the worker thread to decide whether to dismiss it.
     */
    private boolean showProgress = true;
    private Context context;
    /**
     * Receives every result, including the code "1" result that execute builds when a task returns
     * null; it is invoked on the worker thread, not on the thread that called the request method.
     */
    private FinishCallback finishCallback;
    /**
     * Serves most request methods; its cancelRequests is what cancelling the dialog triggers.
     */
    private OnconServiceClient api;
    /**
     * One dialog reused for every request on this instance, created once in the constructor.
     */
    private LoadingDialog progressDialog;

    /**
     * Optional hook that runs after the dialog is cancelled and the api requests have been
     * cancelled.
     */
    public interface CancelCallback {

        void onCancel();
    }

    /**
     * The single sink for replies; the result passed in is never null, because execute replaces a
     * null with a code "1" result.
     */
    public interface FinishCallback {

        void finish(ServiceResult result);
    }

    /** A callback that takes the reply as the plain ApiResult. */
    public interface DeleteCallback {

        /**
         * Receives the same ServiceResult object, typed as ApiResult, through the adapter built in
         * the second constructor.
         */
        void finish(ApiResult result);
    }

    /**
     * Builds the client and the loading dialog up front; the dialog reports cancellation back to
     * this object's onCancel.
     */
    public AsyncRequester(Context context, FinishCallback finishCallback) {
        this.context = context;
        this.finishCallback = finishCallback;
        api = new OnconServiceClient(context);

        progressDialog = new LoadingDialog(context, R.style.NormalProgressDialog);
        progressDialog.setMessage(context.getString(R.string.loading));
        progressDialog.setOnCancelListener(this);
    }

    /**
     * Adapts a DeleteCallback into a FinishCallback. A null deleteCallback is accepted, and
     * results are then dropped.
     */
    public AsyncRequester(Context context, final DeleteCallback deleteCallback) {
        this(context, new FinishCallback() {
            @Override
            public void finish(ServiceResult result) {
                if (deleteCallback != null) {
                    deleteCallback.finish(result);
                }
            }
        });
    }

    /**
     * Takes effect from the next request method call and lasts until changed; fetchStatus and
     * refreshIfEnabled also overwrite it.
     */
    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }


    public void fetchStatus(final String auth_info, final String verifycode) {
        {
            // Turns the dialog off for this call and for every later call on this instance,
            // because the flag is a field and is not restored afterwards.
            showProgress = false;
        }
        execute(new RequestTask() {
            @Override
            public ServiceResult execute() {
                // The third argument is passed as null; the whole reply JSON is kept as the only
                // data element.
                JSONObject jsonObj = api.authOaccount(auth_info,
                        verifycode, null);
                ServiceResult result = new ServiceResult();
                try {
                    // A null reply or a missing or null status maps to code "-1", and so does a
                    // JSON read failure in the catch below.
                    if (jsonObj != null && !jsonObj.isNull("status")) {
                        result.setCode(jsonObj.getString("status"));
                        result.setData(new Object[]{jsonObj});
                    } else {
                        result.setCode("-1");
                    }
                } catch (Exception e) {
                    Logger.error(AppConfig2.logTag, e.getMessage(),e);
                    result.setCode("-1");
                }
                return result;
            }
        });
    }

    /**
     * Maps a user type code to a stored credential: "0" gives the account, "5" the token and "1"
     * the session id. Any other value, including null, gives null.
     */
    public String getUserInfoByType(String user_type){
        if ("0".equals(user_type)) {
            return MyApplication.getInstance().appPreferences.getAccount();
        } else if ("5".equals(user_type)) {
            return MyApplication.getInstance().appPreferences.getToken();
        } else if ("1".equals(user_type)) {
            return MyApplication.getInstance().appPreferences.getSessionId();
        }
        return null;
    }

    public void queryWithUserType(final String oaccount,
    final String auth_info) {
        execute(new RequestTask() {
            @Override
            public ServiceResult execute() {
                ServiceResult result = new ServiceResult();
                try {
                    // The user type comes from the static CachePaths.userType, and that same value
                    // selects the credential sent alongside it, e.g. "5" sends the stored token.
                    JSONObject jsonObj = api.bindOaccount(oaccount,
                            CachePaths.userType, getUserInfoByType(CachePaths.userType), auth_info);
                    if (jsonObj != null && !jsonObj.isNull("status")) {
                        result.setCode(jsonObj.getString("status"));
                        result.setData(new Object[]{jsonObj});
                    } else {
                        result.setCode("-1");
                    }
                } catch (Exception e) {
                    Logger.error(AppConfig2.logTag, e.getMessage(),e);
                    result.setCode("-1");
                }
                return result;
            }
        });
    }

    public void checkCode(final String code1, final String code2, final String code3) {
        execute(new RequestTask() {
            @Override
            public ServiceResult execute() {
                // The client returns a plain status string here rather than JSON.
                String xmlstr = api.updateContactLabel(
                        code1, code2, code3);
                ServiceResult result = new ServiceResult();

                // An empty reply becomes code "1"; otherwise the returned string itself is the
                // code, so "0" stays "0".
                result.setCode(StringUtils.isEmpty(xmlstr) ? "1" : xmlstr);

                return result;
            }
        });
    }

    public void submitForm(final String type, final String fileName, final String oaccount) {
        execute(new RequestTask() {

            @Override
            public ServiceResult execute() {
                ServiceResult result = new ServiceResult();
                // Unlike fetchStatus and queryWithUserType, failures here are reported with code
                // "1" instead of "-1".
                JSONObject jsonObj = api.uploadContactPhoto(
                        type, fileName, oaccount);

                try {
                    if (jsonObj != null && !jsonObj.isNull("status")) {
                        result.setCode(jsonObj.getString("status"));
                        result.setData(new Object[]{jsonObj});
                    } else {
                        result.setCode("1");
                    }
                } catch (Exception e) {
                    Logger.error(AppConfig2.logTag, e.getMessage(),e);
                    result.setCode("1");
                }
                return result;
            }
        });
    }

    public void loadFaceListFromNet(final String version, final String type) {
        execute(new RequestTask() {
            @Override
            public ServiceResult execute() {
                // Stays null when the reply is empty, and execute then reports code "1".
                ServiceResult result = null;
                String jsonStr = api.getExpressionUrl(version);
                if (!StringUtils.isEmpty(jsonStr)) {
                    result = new ServiceResult();
                    // Parses the reply against the face database of the user currently held by
                    // AccountData, passing type through; the parsed list is the only data element.
                    ArrayList<GifFaceData> mListFaceData = FaceHelper
                            .parseFaceJsonFromNet(
                                    jsonStr,
                                    FaceHelper
                                            .getInstance(
                                                    AccountData.getInstance()
                                                            .getUsername()).db,
                                    type);
                    result.setCode("0");
                    result.setData(new Object[]{mListFaceData});

                }
                return result;
            }
        });
    }

    public void loadFaceList(final String version) {
        execute(new RequestTask() {
            @Override
            public ServiceResult execute() {
                ServiceResult result = null;
                String jsonStr = api.getExpressionUrl(version);
                if (!StringUtils.isEmpty(jsonStr)) {
                    result = new ServiceResult();
                    // Same flow as loadFaceListFromNet, but the reply goes through
                    // parseFaceJsonAddNewClass and there is no type argument.
                    ArrayList<GifFaceData> mListFaceData = FaceHelper
                            .parseFaceJsonAddNewClass(
                                    jsonStr,
                                    FaceHelper
                                            .getInstance(
                                                    AccountData.getInstance()
                                                            .getUsername()).db);
                    result.setCode("0");
                    result.setData(new Object[]{mListFaceData});

                }
                return result;
            }
        });
    }

    public void loadFaceImage(final String version,
    final String png_name) {
        execute(new RequestTask() {
            @Override
            public ServiceResult execute() {
                ServiceResult result = null;
                String jsonStr = api.getExpressionUrl(version);
                if (!StringUtils.isEmpty(jsonStr)) {
                    result = new ServiceResult();
                    // Picks a single GifFaceData by png_name; code "0" is set whenever the reply
                    // is non-empty, whatever the parser returns.
                    GifFaceData data = FaceHelper
                            .parseFaceJsonFromNetToimage_name(
                                    jsonStr,
                                    FaceHelper
                                            .getInstance(
                                                    AccountData.getInstance()
                                                            .getUsername()).db, png_name);
                    result.setCode("0");
                    result.setData(new Object[]{data});
                }
                return result;
            }
        });
    }

    public void submitRegistration(final String mallId, final String appcode, final String mobile,
                             final String type, final String auth_info, final String verifycode) {
        execute(new RequestTask() {
            @Override
            public ServiceResult execute() {
                // The client's ServiceResult is returned unchanged, and a null from it becomes
                // code "1" in execute; the other pass-through methods below behave the same way.
                return api.installApp(mallId, appcode, mobile,
                        type, auth_info, verifycode);
            }
        });
    }

    public void submitBindInfo(final String mallId, final String appcode,
       final String oaccount, final String type,
                            final String auth_info, final String verifycode) {
        execute(new RequestTask() {
            @Override
            public ServiceResult execute() {
                return api.addAppInstall(mallId, appcode, oaccount,
                        type, auth_info, verifycode);
            }
        });
    }

    public void fetchConfig(final String type) {
        execute(new RequestTask() {
            @Override
            public ServiceResult execute() {
                return api.queryAppVersions(type);
            }
        });
    }

    public void updatePassword(final String mail_pwd, final String oaccount,
    final String auth_info, final String verifycode) {
        execute(new RequestTask() {
            @Override
            public ServiceResult execute() {
                // The client returns a bare status string, and it is copied into both code and
                // status.
                ServiceResult result =new ServiceResult();
                String mStatus = api.uninstallApp(mail_pwd, oaccount,
                        auth_info, verifycode);
                if(!StringUtils.isEmpty(mStatus)){
                    result.setCode(mStatus);
                    result.setStatus(mStatus);
                    return  result;
                }
                // An empty status returns null, which execute reports as code "1".
                return null;
            }
        });
    }

    public void fetchUserInfo(final String phoneNumber, final String oaccount) {
        execute(new RequestTask() {
            @Override
            public ServiceResult execute() {
                return api.setFullInteractSet(phoneNumber,
                        oaccount);
            }
        });
    }

    public void fetchDetail(final String actionTag) {
        execute(new RequestTask() {
            @Override
            public ServiceResult execute() {
                return api.queryInstalledMembers(actionTag);
            }
        });
    }

    public void verifyAccount(final String bind_info, final String oaccount) {
        execute(new RequestTask() {
            @Override
            public ServiceResult execute() {
                return api.checkNickname(
                        bind_info, oaccount);
            }
        });
    }

    public void fetchSettings(final String deviceId) {
        execute(new RequestTask() {
            @Override
            public ServiceResult execute() {
                return api.openBusiness(deviceId);
            }
        });
    }

    /**
     * The map is captured and read on the worker thread after this method returns, so it is sent
     * with whatever contents it has at that moment.
     */
    public void postParams(final String propertity, final Map<String, String> info) {
        execute(new RequestTask() {
            @Override
            public ServiceResult execute() {
                return api.putBusinessOpen(
                        propertity, info);
            }
        });
    }

    public void checkStatus(final String bindInfo, final String pageNo, final String pageSize) {
        execute(new RequestTask() {
            @Override
            public ServiceResult execute() {
                return api.sendInvitation(
                        bindInfo, pageNo, pageSize);
            }
        });
    }

    public void fetchAppInfo(final String orderBy,final String start) {
        execute(new RequestTask() {
            @Override
            public ServiceResult execute() {
                return api.querySwitch(orderBy,
                        start);
            }
        });
    }

    public void queryItems(final String type,final String bindOrder,final String groupNO) {
        execute(new RequestTask() {
            @Override
            public ServiceResult execute() {
                return api.queryItems(
                        type,bindOrder,groupNO);
            }
        });
    }

    public void updateData(final String type, final String oaccount, final String fileName) {
        execute(new RequestTask() {

            @Override
            public ServiceResult execute() {
                return api.joinGroup(
                        type, oaccount, fileName);
            }
        });
    }

    public void submitSearch(final String itemHead,final String itemType,final String version,final String groupId, final String groupIcon,
                             final String groupName,final int start,final int groupSize) {

        execute(new RequestTask() {

            @Override
            public ServiceResult execute() {
                // All eight arguments are forwarded in the same order, with start and groupSize
                // kept as ints.
                return api.getAppList(itemHead,
                        itemType, version,
                        groupId,
                        groupIcon,
                        groupName,
                        start,
                        groupSize);

            }
        });
    }

    public void queryPage(final String type, final String title, final String layout,
                            final int landscape,final int portrait) {
        execute(new RequestTask() {
            @Override
            public ServiceResult execute() {
                return api.queryDeveloperApps(
                        type,title, layout,landscape, portrait);
            }
        });
    }

    public void submitCompanyLocation(final String enterpriseId, final String sessionId, final String Id ,
                                final String min_create_time,
                                    final int page_size,
                                final String token,
                                final String onconUUID,
                                final HashMap<String, CompanyData> mListKey,
                                final UI_ActivityLocationInfo data) {
        execute(new RequestTask() {
            @Override
            public ServiceResult execute() {
                // Uses a fresh BlogApi built from context for each call instead of the shared api;
                // the map and location data are read on the worker thread.
                return new BlogApi(context).putBlog(enterpriseId, sessionId, Id,
                    min_create_time,
                    page_size,
                     token,
                     onconUUID,
                    mListKey,
                    data);
            }
        });
    }
    public void submitImage(final String smanageId,final String position , final String authCode ,
                            final String onconUUID,
                            final String size,
                            final String url
    ) {
        execute(new RequestTask() {
            @Override
            public ServiceResult execute() {
                // Uses a fresh FriendCircleApi for each call, built with context and a null second
                // argument.
                return new FriendCircleApi(context,null).addComment(
                        smanageId, position, authCode,
                    onconUUID,
                    size,
                    url);
            }
        });
    }

    public void submitAvatar(final String smanageId ,
                                            final String onconUUID ) {
        execute(new RequestTask() {

            @Override
            public ServiceResult execute() {
                // Same per-call FriendCircleApi construction as submitImage, with only two
                // identifiers sent.
                return new FriendCircleApi(context,null).deleteComment(smanageId, onconUUID);
            }
        });
    }

    public void fetchBriefInfo(final String smanageId) {
        execute(new RequestTask() {
            @Override
            public ServiceResult execute() {
                return api.deleteEduExperience(
                        smanageId);
            }
        });
    }

    public void uploadAttachment(final String onconUUID , final String pointText) {
        execute(new RequestTask() {

            @Override
            public ServiceResult execute() {
                // A further per-call FriendCircleApi request, carrying onconUUID and pointText.
                return new FriendCircleApi(context,null).deleteFeed(
                          onconUUID, pointText);
            }
        });
    }

    public void fetchRelation(final String notify,final String deviceToken) {
        execute(new RequestTask() {

            @Override
            public ServiceResult execute() {
                return api.setOfflineMsgNotify(
                        notify,deviceToken);
            }
        });
    }

    public void queryGroup(final String phonetype,final String timestamp) {
        execute(new RequestTask() {

            @Override
            public ServiceResult execute() {
                return api.getFrequentContacts(
                        phonetype,timestamp);
            }
        });
    }

    public void queryList(final String type,final String timestamp) {
        execute(new RequestTask() {

            @Override
            public ServiceResult execute() {
                return api.setCompanyAttention(
                        type,timestamp);
            }
        });
    }

    public void saveUserInfo(final UserBaseInfoData info) {
        execute(new RequestTask() {

            @Override
            public ServiceResult execute() {
                return api.setBaseInfo(info);
            }
        });
    }

    public void saveWorkExperience(final WorkExperienceData data) {
        execute(new RequestTask() {

            @Override
            public ServiceResult execute() {
                return api.addWorkExperience(data);
            }
        });
    }

    public void deleteWorkExperience(final WorkExperienceData data) {
        execute(new RequestTask() {

            @Override
            public ServiceResult execute() {
                return api.updateWorkExperience(data);
            }
        });
    }

    public void fetchDetailById(final String id) {
        execute(new RequestTask() {

            @Override
            public ServiceResult execute() {
                return api.deleteWorkExperience(id);
            }
        });
    }

    public void saveEduExperience(final EduExperienceData data) {
        execute(new RequestTask() {

            @Override
            public ServiceResult execute() {
                return api.addEduExperience(data);
            }
        });
    }

    public void deleteEduExperience(final EduExperienceData data) {
        execute(new RequestTask() {

            @Override
            public ServiceResult execute() {
                return api.updateEduExperience(data);
            }
        });
    }

    public void saveTopContacts(final ArrayList<TopContactData> maybe,final String group) {
        execute(new RequestTask() {
            @Override
            public ServiceResult execute() {
                return api.setFrequentContacts(maybe,
                        group);
            }
        });
    }

    public void queryPair(final String pairs,final String check) {
        execute(new RequestTask() {
            @Override
            public ServiceResult execute() {
                return api.queryPair(pairs,
                        check);
            }
        });
    }

    public void refresh() {
        execute(new RequestTask() {
            @Override
            public ServiceResult execute() {
                return api.queryStorage();
            }
        });
    }

    public void refreshIfEnabled(boolean useCurrentLoginInfo,final String bind) {
        // Does nothing at all unless AppConfig2.featureEnabled is set: no request, no dialog and
        // no callback.
        if (AppConfig2.featureEnabled) {
            // useCurrentLoginInfo decides the dialog and stays in showProgress for later calls on
            // this instance.
            showProgress = useCurrentLoginInfo;
            execute(new RequestTask() {
                @Override
                public ServiceResult execute() {
                    return api.getCompanyList(bind);
                }
            });
        }
    }

    public void refreshAll() {
        execute(new RequestTask() {
            @Override
            public ServiceResult execute() {
                return api.getOfflineMsgNotify();
            }
        });
    }

    public void fetchAll() {
        execute(new RequestTask() {
            @Override
            public ServiceResult execute() {
                return api.getAccountSecret();
            }
        });
    }

    public void savePrivateConfig(final PrivateConfigInfo info) {
        execute(new RequestTask() {
            @Override
            public ServiceResult execute() {
                return api.setPrivateConfig(info);
            }
        });
    }

    public void fetchNotifications() {
        execute(new RequestTask() {
            @Override
            public ServiceResult execute() {
                return api.getBaseInfo();
            }
        });
    }

    public void fetchSummary(){
        execute(new RequestTask() {
            @Override
            public ServiceResult execute() {
                return api.getBackground();
            }
        });
    }

    public void fetchProfile(final String type) {
        execute(new RequestTask() {
            @Override
            public ServiceResult execute() {
                return api.getPersonTypes(type);
            }
        });
    }

    /** Finds the group room of a department: the data is the list of DepRoomRelationData. */
    public void queryWithFour(final String enterCode, final String mobile, final String parentId,
                              final String deptId) {
        execute(new RequestTask() {
            @Override
            public ServiceResult execute() {
                return api.getDeptRooms(enterCode, mobile, parentId, deptId);
            }
        });
    }

    /** Turns one of mobile's switches on ("1") or off ("0"); type "1" is the cloud message record. */
    public void syncData(final String mobile, final String type, final String state) {
        execute(new RequestTask() {
            @Override
            public ServiceResult execute() {
                return api.setSwitchState(mobile, type, state);
            }
        });
    }

    public void fetchBriefInfoById(final String bindOrder,
    final String groupNO,String fieldName,String groupSize) {
        execute(new RequestTask() {
            @Override
            public ServiceResult execute() {
                // fieldName and groupSize are not declared final, which Java 8 allows because they
                // are effectively final.
                return api.getDepRoomRelation(bindOrder,
                        groupNO,fieldName,groupSize);
            }
        });
    }

    /**
     * 执行请求.
     *
     * @param task 请求任务
     */
    private void execute(final RequestTask task) {
        // A null task is ignored silently: no thread starts, no dialog appears and no callback
        // fires.
        if (task == null) return;

        try {
            // The dialog is handled on the calling thread before the worker starts, so it is
            // showing before any network work begins.
            if (showProgress) {
                // A pending loadingState of 1 or 2 replaces the message once and is then reset to
                // 0. With 0, the text set by the constructor or by setLoadingText stays.
                if (loadingState == 1) {
                    progressDialog.setMessage(context.getResources().getText(R.string.tip_register_loading));
                    loadingState = 0;
                } else if (loadingState == 2) {
                    progressDialog.setMessage(context.getResources().getText(R.string.tip_login_loading));
                    loadingState = 0;
                }
                progressDialog.show();
            }

            // Each request gets its own thread, so two calls in a row run concurrently and can
            // finish in either order, both reporting to the same finishCallback.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The network work runs here, off the caller's thread; the surrounding try
                    // only guards the dialog and the thread start, so anything the task throws
                    // stays on this thread.
                    ServiceResult result = task.execute();
                    if (result != null) {
                        if (finishCallback != null) {
                            finishCallback.finish(result);
                        }
                    } else {
                        // A null from the task is reported as code "1" so that the callback always
                        // receives a result.
                        ServiceResult _result = new ServiceResult();
                        _result.setCode("1");

                        if (finishCallback != null) {
                            finishCallback.finish(_result);
                        }
                    }

                    // showProgress is read again here, so it reflects any change made by another
                    // call while this task was running.
                    if (showProgress) {
                        progressDialog.dismiss();
                    }
                }
            }).start();
        } catch (Exception ex) {
            Logger.error(AppConfig2.logTag, ex.getMessage(), ex);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (api != null) {
            api.cancelRequests();
        }

        if (cancelCallback != null) {
            cancelCallback.onCancel();
        }
    }

    /**
     * A unit of work run on the worker thread; returning null stands for failure and becomes code
     * "1".
     */
    interface RequestTask {
        ServiceResult execute();
    }

    public void setCancelable(boolean flag) {
        // Controls whether the user can cancel the dialog and so reach onCancel.
        progressDialog.setCancelable(flag);
    }

    public void setLoadingText(final String s){
        // Applies at once; a later execute with loadingState 1 or 2 replaces this text.
        progressDialog.setMessage(s);
    }

    public void fetchByCount(final String query,final int count) {
        execute(new RequestTask() {
            @Override
            public ServiceResult execute() {
                // count is forwarded as an int alongside the query string.
                return api.getAppTemplateInfo(query, count);
            }
        });
    }

    /** The share template (ShareTemplateData) for a share mode. */
    public void fetchExtra(final String shareMode) {
        execute(new RequestTask() {
            @Override
            public ServiceResult execute() {
                return api.getShareTemplate(shareMode);
            }
        });
    }

    public void fetchExtraById(final String groupId) {
        execute(new RequestTask() {
            @Override
            public ServiceResult execute() {

                return api.getExtraInfo(
                        groupId);
            }
        });
    }
}
