/*
 * Sends the app's HTTP calls through the AndroidNetworking library. Each method builds one GET,
 * POST, multipart upload or download and hands the reply to a listener supplied by the caller.
 * Callers reach it through getInstance, which returns a dynamic proxy around one private instance.
 * For most methods the proxy swaps the caller's JSON listener for a wrapper. When a reply carries
 * a ret of 6, the wrapper logs in again with stored credentials and reissues the same call. Most
 * requests attach a shared OkHttpClient whose cookie jar keeps cookies per host and merges new
 * ones by name, so cookies a server sets go back out on later calls made with that client.
 */
package quavonex.com.smartcan.http;

import android.content.Intent;
import android.text.TextUtils;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

import quavonex.com.smartcan.activity.LoginActivity;
import quavonex.com.smartcan.application.App;
import quavonex.com.smartcan.util.UserInformation;

/**
 * Each request method here returns once the request is queued, and the result arrives later
 * through the listener argument. The tag argument goes to setTag, so requests can be grouped by
 * tag.
 */
public class NetworkRequestUtil implements INetworkRequestUtil {


	/**
	 * Integer codes 1 to 6, named after profile fields. modifyUserInfo sends whatever int type it
	 * receives as decimal text; for example, NICKNAME goes out as "2".
	 */
	public static final int PASSWORD = 1;
	public static final int NICKNAME = 2;
	public static final int PHONE = 3;
	public static final int EMAIL = 4;
	public static final int ADDRESS = 5;
	public static final int AVATAR = 6;

	/**
	 * These are the keys of the reply envelope as read in this class. ret is the status code: 0
	 * counts as success in attemptLogin, and 6 triggers the proxy's re-login. msg holds a message,
	 * and result holds the payload, such as the user-info object.
	 */
	public static final String RET = "ret";
	public static final String MSG = "msg";
	public static final String RESULT = "result";

	private static final String TEST_IMAGE_LIST = "[\"http:\\/\\/cdn.duitang.com\\/uploads\\/item\\/201412\\/04\\/20141204205535_GWBCH.thumb.700_0.jpeg\",\"http:\\/\\/img1.3lian.com\\/2015\\/w2\\/34\\/d\\/64.jpg\",\"http:\\/\\/img3.imgtn.bdimg.com\\/it\\/u=1093825712,1131710135&fm=214&gp=0.jpg\",\"http:\\/\\/www.1tong.com\\/uploads\\/wallpaper\\/illustration\\/116-1-1920x1080.jpg\",\"http:\\/\\/pic1.win4000.com\\/wallpaper\\/9\\/5476c65d4e9fa.jpg\"]";
	/**
	 * It is public and static, so every request made with client shares this one store, and other
	 * code can read or change its cookies directly.
	 */
	public static MyCookieJar cookieJar = new MyCookieJar();
	/**
	 * The shared client allows 10 seconds to connect and 30 to read, and it handles cookies
	 * through cookieJar. Requests that call setOkHttpClient(client) get these settings; calls that
	 * skip it don't get them from this class.
	 */
	private static OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(10, TimeUnit.SECONDS)
			.readTimeout(30, TimeUnit.SECONDS)
			.cookieJar(cookieJar)
			.build();
	/**
	 * The constructor is private, so the instance created inside the proxy handler is the one
	 * doing the real work, and outside code goes through getInstance.
	 */
	private NetworkRequestUtil(){

	}

	/* 代理：请求返回 ret == 6（未登录）时自动重新登录，成功后重发原请求，失败则跳转到登录界面 */
	private static class LazyHolder {
        /**
         * The proxy is built when LazyHolder is first touched, which getInstance does. JVM class
         * initialization makes this lazy and runs it once, even with concurrent callers. The proxy
         * implements only INetworkRequestUtil, so callers must hold it as that interface, not as
         * this class.
         */
        private static final INetworkRequestUtil mainEnter = (INetworkRequestUtil) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[]{INetworkRequestUtil.class}, new InvocationHandler() {
            private final NetworkRequestUtil util = new NetworkRequestUtil();

            @Override
            public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
                // Methods are matched by name alone, so renaming an interface method changes which
                // branch it takes.
                switch (method.getName()) {
                    case "getNearbyCans":
                    case "phoneLogin":
                    case "wechatLogin":
                    case "phoneSignUp":
                    case "resetPassword":
                    case "checkVersion":
                    case "logout":
                    case "checkWechatLogin":
                    case "getWechatUserInfo":
                    case "downloadFile":
                    case "attemptLogin":
                        // Login, sign-up, version, logout, download and WeChat calls go through
                        // untouched. Wrapping them would let a ret of 6 on a login call start a
                        // nested attemptLogin, and attemptLogin itself calls phoneLogin and
                        // checkWechatLogin through getInstance. The target's return value is
                        // dropped.
                        method.invoke(util, args);
                        break;
                    default:
                        // This finds the first JSONObjectRequestListener argument and keeps its
                        // position, so the same slot can be swapped now and restored later.
                        int paramPos_ = -1;
                        for (int i = 0; i < args.length; ++i) {
                            if (args[i] instanceof JSONObjectRequestListener) {
                                paramPos_ = i;
                                break;
                            }
                        }
                        // Without a JSON listener there is nothing to watch for a ret of 6, so the
                        // call runs directly.
                        if (paramPos_ == -1) {
                            method.invoke(util, args);
                            break;
                        }
                        // These are copied to final locals because the anonymous classes below
                        // capture them.
                        final int paramPos = paramPos_;
                        final JSONObjectRequestListener originListener = (JSONObjectRequestListener) args[paramPos];
                        // This is the callback for the re-login. A null error means the stored
                        // credentials worked and the request is repeated; any string means the
                        // login failed.
                        final INetworkRequestUtil.AutoLoginCallback autoLoginCallback = new INetworkRequestUtil.AutoLoginCallback() {
                            @Override
                            public void onResult(String error) {
                                if (error == null) {
                                    // args is the same array the wrapper was placed into, so the
                                    // caller's listener is put back before the method is invoked
                                    // again. Otherwise a second ret of 6 would start yet another
                                    // login instead of reaching the caller. Exceptions from the
                                    // retry are printed, not passed to the caller.
                                    args[paramPos] = originListener;
                                    try {
                                        method.invoke(util, args);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // When re-login fails, the app gets a "logout" broadcast and
                                    // the login screen opens. NEW_TASK lets the screen start from
                                    // App.getInstance() rather than from an Activity. The caller's
                                    // listener gets no reply in this case.
                                    App.getInstance().sendBroadcast(new Intent("logout"));
                                    App.getInstance().startActivity(new Intent(App.getInstance(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                }
                            }
                        };
                        // For the first attempt, the wrapper stands in for the caller's listener.
                        args[paramPos] = new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // The ret-6 response is not shown to the caller, who hears
                                    // only from the retry. For example, getUserInfo gets ret 6,
                                    // attemptLogin succeeds, getUserInfo runs again, and that
                                    // reply goes to the original listener whatever its ret.
                                    if (response.getInt(RET) == 6) {
                                        util.attemptLogin(autoLoginCallback);
                                    } else {
                                        // This separate try keeps an exception thrown in the
                                        // caller's handler away from the outer catch, which would
                                        // otherwise deliver the same response a second time.
                                        try {
                                            originListener.onResponse(response);
                                        } catch (Throwable t) {
                                            t.printStackTrace();
                                        }
                                    }
                                } catch (Exception e) {
                                    // This is reached when the reply has no ret or ret is not a
                                    // number. The response is then passed on unchanged.
                                    System.err.println("Error when trying to auto login.");
                                    e.printStackTrace();
                                    originListener.onResponse(response);
                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                                // Transport and HTTP errors skip the re-login and go straight to
                                // the caller.
                                originListener.onError(anError);
                            }
                        };
                        method.invoke(util, args);
                }
                // Every method this class implements returns void, so null is returned from every
                // branch; results travel through the listeners.
                return null;
            }
        });
    }

    /**
     * This returns the proxy, not a bare NetworkRequestUtil, so calls get the auto-login handling.
     */
    public static INetworkRequestUtil getInstance() {
        return LazyHolder.mainEnter;
    }

	@Override
	public void getNearbyCans(final double _latitude, final double _longitude, String tag, JSONObjectRequestListener parsedRequestListener) {
	    // The search uses a fixed radius of 1000 around the given point. Coordinates are sent as
	    // Java's default double text; for example, 31.2 becomes "31.2".
	    AndroidNetworking.get("https://www.smartcan.example/cc/appsmartcan/get_nearby_cans.do")
                .addQueryParameter("latitude", _latitude + "")
                .addQueryParameter("longitude", _longitude + "")
                .addQueryParameter("radius", 1000+"")
                .setOkHttpClient(client)
                .setTag(tag)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(parsedRequestListener);
    }

	@Override
	public void phoneLogin(String phone, String password, String tag, JSONObjectRequestListener listener) {
        // attemptLogin reads ret and result from this reply. The proxy passes this method through
        // without wrapping.
        AndroidNetworking.post("https://www.smartcan.example/cc/appuser/phone_login.do")
                .addBodyParameter("phone", phone)
                .addBodyParameter("pwd", password)
                .setOkHttpClient(client)
                .setPriority(Priority.MEDIUM)
                .setTag(tag)
                .build()
                .getAsJSONObject(listener);
    }

	@Override
	public void wechatLogin(String tag, String unionId, String nickname, String avatar, String phone, String code, JSONObjectRequestListener listener) {

		// Sends the WeChat profile fields, plus phone and code, as form fields on the shared
		// client.
		AndroidNetworking.post("https://www.smartcan.example/cc/appuser/wechat_login.do")
				.addBodyParameter("nickname", nickname)
				.addBodyParameter("unionId", unionId)
				.addBodyParameter("avatar", avatar)
				.addBodyParameter("phone", phone)
				.addBodyParameter("code", code)
				.setPriority(Priority.MEDIUM)
				.setOkHttpClient(client)
				.setTag(tag)
				.build()
				.getAsJSONObject(listener);
	}


	/* attemptLogin 如果用户已登录，会访问API自动获取基本信息；否则通过回调返回错误信息
	* */

	@Override
    public void attemptLogin(final AutoLoginCallback cbk) {
        // The stored login mode decides the route. With the phone-login flag set, the code re-logs
        // in with the saved phone and password; otherwise it checks a saved WeChat id with the
        // server.
        boolean phoneLogined = UserInformation.getPhoneLogin(App.getInstance());
        if (phoneLogined) {
            final String phone = UserInformation.getPhoneNumber(App.getInstance());
            final String password = UserInformation.getPassword(App.getInstance());
            // If the phone or password is missing or empty, this ends with the not-logged-in
            // message and makes no request.
            if (phone != null && password != null && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password)) {
                JSONObjectRequestListener listener = new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println("response: " + response);
                        try {
                            // Callback contract: after App.initUserInfo loads the result object,
                            // onResult gets null. A non-zero ret, a missing result or a network
                            // error each give a non-null message. For example,
                            // {"ret":0,"result":{...}} yields null, while {"ret":3} yields the
                            // login-failed text.
                            int err = response.getInt(RET);
                            if (err == 0) {
                                App.initUserInfo(response.getJSONObject(RESULT));
                                cbk.onResult(null);
                            } else {
                                cbk.onResult("登录失败");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            cbk.onResult("出现异常");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        anError.printStackTrace();
                        cbk.onResult("访问服务器出错");
                    }
                };
                // This goes through getInstance, but phoneLogin is on the proxy's pass-through
                // list, so a ret of 6 here reaches this listener instead of starting another
                // login.
                getInstance().phoneLogin(phone, password, "AutoLogin", listener);
            } else {
                cbk.onResult("尚未登录");
            }
        } else {
            // The stored WeChat id is sent as the unionId.
            String wechatId = UserInformation.getWechatId(App.getInstance());
            if (!TextUtils.isEmpty(wechatId)) {
                // Handling matches the phone branch: ret 0 loads result and reports null, and
                // anything else reports a message. The proxy also passes checkWechatLogin through
                // unwrapped.
                getInstance().checkWechatLogin("check login", wechatId, new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println("response: " + response);
                        try {
                            int err = response.getInt(RET);
                            if (err == 0) {
                                App.initUserInfo(response.getJSONObject(RESULT));
                                cbk.onResult(null);
                            } else {
                                cbk.onResult("登录出错");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            cbk.onResult("出现异常");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        anError.printStackTrace();
                        cbk.onResult("访问服务器出错");
                    }
                });
            } else {
                // With neither a phone login nor a stored WeChat id, this fails at once without a
                // network call.
                cbk.onResult("尚未登录");
            }
        }
    }

	@Override
	public void phoneSignUp(String phone, String password, String inviteCode, String tag, JSONObjectRequestListener listener) {
		// This request is built without setOkHttpClient(client), so the shared cookie jar and
		// timeouts aren't attached by this call.
		AndroidNetworking.post("https://www.smartcan.example/cc/appuser/phone_signup.do")
				.addBodyParameter("phone", phone)
				.addBodyParameter("pwd", password)
				.addBodyParameter("invitationCode", inviteCode)
				.setPriority(Priority.MEDIUM)
				.setTag(tag)
				.build()
				.getAsJSONObject(listener);
	}

	@Override
	public void reportFault(String canNumber, String tag, JSONObjectRequestListener listener) {
		// The given can number goes as can_number on the shared client.
		AndroidNetworking.post("https://www.smartcan.example/cc/appsmartcan/report_fault.do")
				.addBodyParameter("can_number", canNumber)
				.setOkHttpClient(client)
				.setPriority(Priority.MEDIUM)
				.setTag(tag)
				.build()
				.getAsJSONObject(listener);
	}


	@Override
	public void modifyUserInfo(int type, String value, int villageId, String tag, JSONObjectRequestListener listener) {

		// type goes out as decimal text (AVATAR becomes "6"), and villageId goes through
		// String.valueOf, so both fields are always present.
		AndroidNetworking.post("https://www.smartcan.example/cc/appuser/modify_user_info.do")
				.addBodyParameter("type", type + "")
				.addBodyParameter("value", value)
				.addBodyParameter("villageId", String.valueOf(villageId))
				.setPriority(Priority.MEDIUM)
				.setOkHttpClient(client)
				.setTag(tag)
				.build()
				.getAsJSONObject(listener);

	}

	/** reset password
	 */
	@Override
	public void resetPassword(String tag, String phone, String password, JSONObjectRequestListener listener) {
		// Sends phone and password as form fields, with no shared client attached.
		AndroidNetworking.post("https://www.smartcan.example/cc/appuser/reset_password.do")
				.addBodyParameter("phone", phone)
				.addBodyParameter("password", password)
				.setPriority(Priority.MEDIUM)
				.setTag(tag)
				.build()
				.getAsJSONObject(listener);
	}

	/** get delivery history (returns generated sample records once the request completes) */

	@Override
	public void getDeliveryHistory(final String tag, final JSONObjectRequestListener parsedRequestListener) {
		// The body of this GET's reply is ignored. Once the GET succeeds, five sample records are
		// built and handed on; a network error is forwarded instead.
		AndroidNetworking.get("http://www.jb51.net/article/96201.htm")
                .setPriority(Priority.MEDIUM)
                .setTag(tag)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject ret = new JSONObject();
                        try {
                            JSONArray recordList = new JSONArray();
                            // i runs from 0 to 4 and is appended to fixed strings. For i = 2 the
                            // record id is "12", the weight "0.122", the points "12" and the can
                            // id "212". putTime is the current time in milliseconds.
                            for (int i = 0; i < 5; ++i) {
                                JSONObject recordInfo = new JSONObject();
                                recordInfo.put("trashPutRecordId", ("1" + i))
                                        .put("appUserId", "12")
                                        .put("putTime", System.currentTimeMillis())
                                        .put("putWeight", "0.12" + i)
                                        .put("putRecordNumber", "put_record" + i)
                                        .put("status", "1")
                                        .put("description", "this is a put record")
                                        .put("totalPoints", "1" + i)
                                        .put("canId", "21" + i);
                                recordList.put(recordInfo);
                            }
                            // The object uses the server's envelope shape with ret 0, so through
                            // the proxy it passes the ret-6 check and reaches the caller.
                            ret.put(RET, 0)
                                    .put(MSG, "ok")
                                    .put(RESULT, recordList);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // This is called even if building failed partway, in which case the caller
                        // gets a partial or empty object.
                        parsedRequestListener.onResponse(ret);
                    }

                    @Override
                    public void onError(ANError anError) {
                        parsedRequestListener.onError(anError);
                    }
                });
	}

	/** get userInfo
	 */
	@Override
	public void getUserInfo(String tag, JSONObjectRequestListener listener) {
		// The t parameter, the current time in milliseconds, makes each request URL distinct, so a
		// cache keyed on the URL can't return an older reply. The other timestamped GETs below
		// work the same way.
		AndroidNetworking.get("https://www.smartcan.example/cc/appuser/get_user_info.do")
				.setPriority(Priority.MEDIUM)
				.setTag(tag)
				.addQueryParameter("t", String.valueOf(System.currentTimeMillis()))
				.setOkHttpClient(client)
				.build()
				.getAsJSONObject(listener);
	}

    @Override
    public void getActivityNotification(String tag, JSONObjectRequestListener listener) {
        // The request is timestamped but doesn't attach the shared client.
        AndroidNetworking.get("https://www.smartcan.example/cc/appuser/get_activity_notification.do")
                .setPriority(Priority.MEDIUM)
                .setTag(tag)
                .addQueryParameter("t", String.valueOf(System.currentTimeMillis()))
                .build()
                .getAsJSONObject(listener);
    }

	@Override
	public void getFaultTypes(String tag, JSONObjectRequestListener listener) {
		// Fetches fault types, timestamped, on the shared client.
		AndroidNetworking.get("https://www.smartcan.example/cc/appuser/get_all_fault_type.do")

				.setPriority(Priority.MEDIUM)
				.setTag(tag)
				.addQueryParameter("t", String.valueOf(System.currentTimeMillis()))
				.setOkHttpClient(client)
				.build()
				.getAsJSONObject(listener);
	}


	/** get questions
	 */
	@Override
	public void getPointsQuestions(String tag, JSONObjectRequestListener listener) {
		// Fetches the question list, timestamped, on the shared client.
		AndroidNetworking.get("https://www.smartcan.example/cc/appuser/get_points_question_list.do")

				.setPriority(Priority.MEDIUM)
				.addQueryParameter("t", String.valueOf(System.currentTimeMillis()))
				.setTag(tag)
				.setOkHttpClient(client)
				.build()
				.getAsJSONObject(listener);
	}

	/** 上传上门服务申请
	 * 第一个参数是服务类型
	 */
	@Override
	public void submitHomeServiceApply(int type, String textContent, String weight, String pics, long serveTime, String contactPhone, String contactAddress, String tag, JSONObjectRequestListener listener) {
		// type and serveTime go out as decimal text. pics is one string, sent as the caller built
		// it.
		AndroidNetworking.post("https://www.smartcan.example/cc/appuser/submit_home_service_apply.do")
				.addBodyParameter("type", type + "")
				.addBodyParameter("description", textContent)
				.addBodyParameter("weight", weight)
				.addBodyParameter("address", contactAddress)
				.addBodyParameter("phone", contactPhone)
				.addBodyParameter("pictures", pics)
				.addBodyParameter("serveTime", String.valueOf(serveTime))
				.setPriority(Priority.MEDIUM)
				.setOkHttpClient(client)
				.setTag(tag)
				.build()
				.getAsJSONObject(listener);
	}


	/**
	 *　上传反馈信息
	 */
	@Override
	public void submitFeedback(int type, String textContent, String pictures, String tag, JSONObjectRequestListener listener) {
		// The feedback type goes out as decimal text; pictures is one string passed as given.
		AndroidNetworking.post("https://www.smartcan.example/cc/appuser/submit_feedback.do")
				.addBodyParameter("type", type + "")
				.addBodyParameter("text_content", textContent)
				.addBodyParameter("pictures", pictures)
				.setPriority(Priority.MEDIUM)
				.setTag(tag)
				.setOkHttpClient(client)
				.build()
				.getAsJSONObject(listener);
	}

	@Override
	public void requestOpenCan(final String tag, final String result, JSONObjectRequestListener listener) {
        // The result argument is sent as can_number.
        AndroidNetworking.post("https://www.smartcan.example/cc/appsmartcan/request_open_can.do")
                .addBodyParameter("can_number", result)
                .setPriority(Priority.MEDIUM)
                .setTag(tag)
                .setOkHttpClient(client)
                .build()
                .getAsJSONObject(listener);

    }

	@Override
	public void getFeedbackType(String tag, JSONObjectRequestListener listener) {
		// A plain GET on the shared client, with no timestamp.
		AndroidNetworking.get("https://www.smartcan.example/cc/appuser/get_feedback_types.do")
				.setPriority(Priority.MEDIUM)
				.setTag(tag)
				.setOkHttpClient(client)
				.build()
				.getAsJSONObject(listener);
	}

	@Override
	public void getResourceType(String tag, JSONObjectRequestListener listener) {
		// Same shape as getFeedbackType, with a different path.
		AndroidNetworking.get("https://www.smartcan.example/cc/appuser/get_resource_type.do")
				.setPriority(Priority.MEDIUM)
				.setTag(tag)
				.setOkHttpClient(client)
				.build()
				.getAsJSONObject(listener);
	}

	@Override
	public void uploadImage(File file, String tag, JSONObjectRequestListener listener) {
		// Sends the file as a multipart part named "file". IMMEDIATE priority ranks it above the
		// MEDIUM requests here in the library's queue. The progress listener does nothing.
		AndroidNetworking.upload("https://www.smartcan.example/cc/appuser/upload_picture.do")
                .addMultipartFile("file", file)
                .setTag(tag)
                .setOkHttpClient(client)
                .setPriority(Priority.IMMEDIATE)
                .build()
                .setUploadProgressListener(new UploadProgressListener() {
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {

                    }
                })
                .getAsJSONObject(listener);
	}

	@Override
	public void getApplyHistory(String tag, final JSONObjectRequestListener parsedRequestListener) {
		// The history GET is timestamped and runs on the shared client.
		AndroidNetworking.get("https://www.smartcan.example/cc/appuser/get_home_service_apply_history.do")
                .setTag(tag)
                .addQueryParameter("t", String.valueOf(System.currentTimeMillis()))
                .setOkHttpClient(client)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(parsedRequestListener);
	}

	@Override
	public void getAllVillages(String tag, JSONObjectRequestListener parsedRequestListener) {
		// The request is timestamped, with no shared client attached.
		AndroidNetworking.get("https://www.smartcan.example/cc/appuser/get_all_village.do")
				.setTag(tag)
				.addQueryParameter("t", String.valueOf(System.currentTimeMillis()))
				.setPriority(Priority.MEDIUM)
				.build()
				.getAsJSONObject(parsedRequestListener);
	}

	@Override
	public void getFeedbackHistory(String tag, JSONObjectRequestListener parsedRequestListener) {
		// The feedback history GET is timestamped and runs on the shared client.
		AndroidNetworking.get("https://www.smartcan.example/cc/appuser/get_all_feedback.do")
                .setTag(tag)
                .addQueryParameter("t", String.valueOf(System.currentTimeMillis()))
                .setOkHttpClient(client)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(parsedRequestListener);
	}

	@Override
	public void checkVersion(String tag, JSONObjectRequestListener listener) {
		// The proxy passes checkVersion through, so a ret of 6 here reaches the caller rather than
		// starting a login.
		AndroidNetworking.get("https://www.smartcan.example/cc/appuser/check_version.do")
				.setTag(tag)
				.addQueryParameter("t", String.valueOf(System.currentTimeMillis()))
				.setOkHttpClient(client)
				.setPriority(Priority.MEDIUM)
				.build()
				.getAsJSONObject(listener);
	}


	@Override
	public void logout(String tag, JSONObjectRequestListener parsedRequestListener) {
		// Sends no fields. Besides the URL, it carries the cookies cookieJar holds for the host.
		AndroidNetworking.post("https://www.smartcan.example/cc/appuser/logout.do")
                .setTag(tag)
                .setOkHttpClient(client)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(parsedRequestListener);
	}

	@Override
	public void getSharePoints(String tag, JSONObjectRequestListener parsedRequestListener) {
		// The points GET is timestamped and runs on the shared client.
		AndroidNetworking.get("https://www.smartcan.example/cc/appuser/get_share_points.do")
                .setTag(tag)
                .addQueryParameter("t", String.valueOf(System.currentTimeMillis()))
				.setOkHttpClient(client)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(parsedRequestListener);
	}

	@Override
	public void getAccessToken(String tag, String code, JSONObjectRequestListener parsedRequestListener) {
		// Calls the WeChat OAuth endpoint directly, not the app server. code is appended to the
		// query string as given, and no shared client is attached.
		AndroidNetworking.get("https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=" + code + "&grant_type=authorization_code")
                .setTag(tag)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(parsedRequestListener);
	}

	@Override
	public void checkWechatLogin(String tag, String unionId, JSONObjectRequestListener parsedRequestListener) {
		// Sends unionId and a timestamp as query parameters; the proxy passes this method through.
		AndroidNetworking.get("https://www.smartcan.example/cc/appuser/check_wechat_login.do")
                .setTag(tag)
                .setPriority(Priority.MEDIUM)
                .setOkHttpClient(client)
                .addQueryParameter("t", String.valueOf(System.currentTimeMillis()))
                .addQueryParameter("unionId", unionId)
                .build()
                .getAsJSONObject(parsedRequestListener);
	}

	@Override
	public void getWechatUserInfo(String tag, String accessToken, String openId, JSONObjectRequestListener listener) {
        // accessToken and openId are concatenated into the query string as given.
        AndroidNetworking.get("https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openId)
                .setTag(tag)
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(listener);
    }

	@Override
	public void bindBag(String tag, String code, JSONObjectRequestListener listener) {
		// Although this is a POST, bagCode goes in the query string, not in a form body.
		AndroidNetworking.post("https://www.smartcan.example/cc/appuser/bind_bag.do")
                .setTag(tag)
                .setPriority(Priority.MEDIUM)
                .setOkHttpClient(client)
                .addQueryParameter("bagCode", code)
                .build()
                .getAsJSONObject(listener);

	}

	@Override
	public void downloadFile(String tag, File file, String url, DownloadProgressListener listener, DownloadListener downloadListener) {
		// The library takes a directory and a file name, so file is split with getParent and
		// getName, and file needs a parent directory. The proxy passes this method through.
		AndroidNetworking.download(url, file.getParent(), file.getName())
                .setTag(tag)
                .setPriority(Priority.MEDIUM)
                .setOkHttpClient(client)
                .build()
                .setDownloadProgressListener(listener)
                .startDownload(downloadListener);

	}

	/**
	 * Keeps cookies in memory, grouped by host name alone; loadForRequest hands back everything
	 * stored for that host. Nothing persists once the process ends.
	 */
	public static class MyCookieJar implements CookieJar {

		/**
		 * The key is HttpUrl.host(), and the value is the merged list last saved for that host.
		 */
		public final Map<String, List<Cookie>> cookieStore = new HashMap<>();

		@Override
		public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
			// a response sets only some cookies: the host's others, such as the session, stay
			List<Cookie> merged = new ArrayList<>(cookies);
			// Worked example: stored [session=a, lang=x] plus a response setting [lang=y] gives
			// [lang=y, session=a]. New cookies come first, followed by old ones whose name no new
			// cookie uses.
			for (Cookie old : loadForRequest(url)) {
				boolean replaced = false;
				for (Cookie c : cookies) {
					// Cookies match by name only.
					replaced |= c.name().equals(old.name());
				}
				if (!replaced) {
					merged.add(old);
				}
			}
			// The host's entry is replaced by the merged list.
			cookieStore.put(url.host(), merged);
		}

		@Override
		public List<Cookie> loadForRequest(HttpUrl url) {
			// A host with nothing stored yields an empty list rather than null, so callers can
			// iterate without a check.
			List<Cookie> cookies = cookieStore.get(url.host());
			if (cookies == null) {
				cookies = Collections.emptyList();
			}
			return cookies;
		}

	}



}
