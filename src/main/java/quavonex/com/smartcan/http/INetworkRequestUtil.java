package quavonex.com.smartcan.http;

import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.io.File;

public interface INetworkRequestUtil {

    void requestOpenCan(String canId, String resourceType, JSONObjectRequestListener listener);

    void uploadImage(File img, String resourceType, JSONObjectRequestListener listener);

    void getNearbyCans(double latitude, double longitude, String resourceType, JSONObjectRequestListener listener);

    void phoneSignUp(String phone, String password, String code, String resourceType, JSONObjectRequestListener listener);

    void phoneLogin(String phone, String password, String resourceType, JSONObjectRequestListener listener);

    void getWechatUserInfo(String accessToken, String openId, String resourceType, JSONObjectRequestListener listener);

    void getAccessToken(String code, String appId, JSONObjectRequestListener listener);

    void wechatLogin(String code, String appId, String nickName, String headImgUrl, String openId, String resourceType, JSONObjectRequestListener listener);

    void getUserInfo(String resourceType, JSONObjectRequestListener listener);

    void bindBag(String currentUserId, String bagId, JSONObjectRequestListener listener);

    void modifyUserInfo(int id, String newNickname, int newAge, String newGender, JSONObjectRequestListener listener);

    void getPointsQuestions(String resourceType, JSONObjectRequestListener listener);

    void getSharePoints(String resourceType, JSONObjectRequestListener listener);

    void getAllVillages(String resourceType, JSONObjectRequestListener listener);

    void submitHomeServiceApply(int villageId,String serviceType, String name, String phone, long serviceTime, String houseId, String fromTime, String resourceType, JSONObjectRequestListener listener);

    void submitFeedback(int villageId, String content, String contact, String resourceType, JSONObjectRequestListener listener);

    void getFeedbackType(String resourceType, JSONObjectRequestListener listener);

    void getActivityNotification(String resourceType, JSONObjectRequestListener listener);

    void getApplyHistory(String resourceType, JSONObjectRequestListener listener);

    void getFeedbackHistory(String resourceType, JSONObjectRequestListener listener);

    void getDeliveryHistory(String resourceType, JSONObjectRequestListener listener);

    void resetPassword(String phone, String newPassword, String code, JSONObjectRequestListener listener);

    void attemptLogin(AutoLoginCallback autoLoginCallback);

    void downloadFile(String fileUrl, File floc, String name, DownloadProgressListener progressListener, DownloadListener listener);

    void logout(String userId, JSONObjectRequestListener listener);

    void reportFault(String resourceType, String canId, JSONObjectRequestListener listener);

    void getResourceType(String resourceType, JSONObjectRequestListener listener);

    void checkWechatLogin(String openid, String resourceType, JSONObjectRequestListener listener);

    void getFaultTypes(String resourceType, JSONObjectRequestListener listener);

    void checkVersion(String version,JSONObjectRequestListener listener);

    interface AutoLoginCallback {
        void onResult(String token);
    }
}
