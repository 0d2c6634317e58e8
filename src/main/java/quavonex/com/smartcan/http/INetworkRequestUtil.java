/*
 * Declares the app's server operations as one interface, so callers can depend on this contract
 * rather than on a concrete network client. Each method returns nothing and passes its outcome to
 * a callback argument: a JSON object listener for most calls, progress and completion listeners
 * for the file download, and a single-string callback for automatic login. Every method except
 * attemptLogin also takes a String tag along with its own inputs.
 */
package quavonex.com.smartcan.http;

import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.io.File;

public interface INetworkRequestUtil {

    /**
     * The tag's position varies across this interface: it comes first here but after the file in
     * uploadImage. Callers and implementers must therefore match arguments by position for each
     * method.
     */
    void requestOpenCan(String tag, String result, JSONObjectRequestListener listener);

    void uploadImage(File file, String tag, JSONObjectRequestListener listener);

    void getNearbyCans(double latitude, double longitude, String tag, JSONObjectRequestListener listener);

    void phoneSignUp(String phone, String password, String inviteCode, String tag, JSONObjectRequestListener listener);

    void phoneLogin(String phone, String password, String tag, JSONObjectRequestListener listener);

    void getWechatUserInfo(String tag, String accessToken, String openId, JSONObjectRequestListener listener);

    void getAccessToken(String tag, String code, JSONObjectRequestListener listener);

    void wechatLogin(String tag, String unionId, String nickname, String avatar, String phone, String code, JSONObjectRequestListener listener);

    void getUserInfo(String tag, JSONObjectRequestListener listener);

    void bindBag(String tag, String code, JSONObjectRequestListener listener);

    void modifyUserInfo(int type, String value, int villageId, String tag, JSONObjectRequestListener listener);

    void getPointsQuestions(String tag, JSONObjectRequestListener listener);

    void getSharePoints(String tag, JSONObjectRequestListener listener);

    void getAllVillages(String tag, JSONObjectRequestListener listener);

    void submitHomeServiceApply(int type, String textContent, String weight, String pics, long serveTime, String contactPhone, String contactAddress, String tag, JSONObjectRequestListener listener);

    void submitFeedback(int type, String textContent, String pictures, String tag, JSONObjectRequestListener listener);

    void getFeedbackType(String tag, JSONObjectRequestListener listener);

    void getActivityNotification(String tag, JSONObjectRequestListener listener);

    void getApplyHistory(String tag, JSONObjectRequestListener listener);

    void getFeedbackHistory(String tag, JSONObjectRequestListener listener);

    void getDeliveryHistory(String tag, JSONObjectRequestListener listener);

    void resetPassword(String tag, String phone, String password, JSONObjectRequestListener listener);

    /**
     * This method takes neither a tag nor any credentials, so whatever it logs in with must be
     * supplied by the implementing class itself.
     */
    void attemptLogin(AutoLoginCallback autoLoginCallback);

    /**
     * This is the only call with two listeners: one receives download progress while the file at
     * url is written to the given File, and the other receives the final result.
     */
    void downloadFile(String tag, File file, String url, DownloadProgressListener listener, DownloadListener downloadListener);

    void logout(String tag, JSONObjectRequestListener listener);

    void reportFault(String canNumber, String tag, JSONObjectRequestListener listener);

    void getResourceType(String tag, JSONObjectRequestListener listener);

    void checkWechatLogin(String tag, String unionId, JSONObjectRequestListener listener);

    void getFaultTypes(String tag, JSONObjectRequestListener listener);

    void checkVersion(String tag, JSONObjectRequestListener listener);

    /**
     * Auto-login reports its outcome as one string rather than as a JSON object.
     */
    interface AutoLoginCallback {
        void onResult(String error);
    }
}
