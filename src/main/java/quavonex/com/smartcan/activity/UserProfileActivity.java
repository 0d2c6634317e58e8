/*
 * Shows the signed-in user's profile and lets the user change the avatar, open the screens that
 * edit nickname, email, password and addresses, and open the name card screen. Profile fields are
 * read from the cached App.userInstance() and refreshed on result codes or broadcasts. An avatar
 * change runs camera or album, then crop, then upload, then a profile update. Each step is a
 * separate request code handled in onActivityResult or onRequestPermissionsResult. Two fields
 * carry state between those asynchronous steps: mImagePath holds the file the camera or album copy
 * writes to, and cropFileUri holds the URI that was handed to the cropper.
 */
package quavonex.com.smartcan.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

import quavonex.com.smartcan.R;
import quavonex.com.smartcan.application.App;
import quavonex.com.smartcan.dao.UserDAO;
import quavonex.com.smartcan.dbbean.User;
import quavonex.com.smartcan.http.NetworkRequestUtil;
import quavonex.com.smartcan.util.ImageUtil;
import quavonex.com.smartcan.util.Utils;
import quavonex.com.smartcan.view.CircleImageView;

/**
 * 用户信息
 */

public class UserProfileActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes that route results back to onActivityResult and onRequestPermissionsResult;
     * they must stay distinct because both callbacks switch on them.
     */
    private static final int REQ_CODE_MODIFY_NICKNAME = 1;
    private static final int REQ_CODE_MODIFY_EMAIL = 2;
    private static final int REQ_CODE_CAMERA = 3;
    private static final int REQ_CODE_ALBUM = 4;
    private static final int REQ_CODE_CAMERA_PERMISSION = 5;
    private static final int REQ_CODE_CROP_IMAGE = 6;
    private static final int REQ_CODE_ALBUM_PERMISSION = 7;

    /**
     * The gender popup is only read in onKeyDown; shadow is the dimming view that
     * showModifyAvatarPopupWindow makes visible behind the avatar sheet.
     */
    private PopupWindow modifyGenderPopupWindow;
    private View modifyGenderContentView, shadow;

    private CircleImageView iv_header;
    private TextView tv_phone, tv_email, tv_wechat;
    private TextView tv_nickname, tv_gender;

    /**
     * Cached copy of App.userInstance(), reassigned whenever the screen refreshes so the text
     * fields match the app-wide user.
     */
    private User user;

    private PopupWindow modifyAvatarPopupWindow;
    private View modifyAvatarContentView;

    /**
     * Set by cropImage and read back on the crop result as the last source for the cropped bitmap.
     */
    private Uri cropFileUri;
    /**
     * Absolute path of the image file for the current camera or album step; the camera result
     * rebuilds its URI from this path.
     */
    private String mImagePath;

    /**
     * Side length in pixels of the square crop output; it starts at 200 and is replaced in
     * onMyCreate by 60dp converted to pixels for this screen.
     */
    private static int IMAGE_SIZE = 200;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_profile);
        setStatusBar();

        // initViews must run before initData, because updateData writes into the TextViews that
        // initViews looks up.
        initViews();
        initData();

        registerBroadcastReceiver();
        // Assigned after setup because it is only read later, when a crop is started.
        IMAGE_SIZE = Utils.dp2px(this, 60);
    }

    /**
     * The receiver refreshes the screen for the three "modify" actions and closes it on "logout";
     * modifyAvatar itself sends "modify user name", so a saved avatar also reaches updateData
     * here.
     */
    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("modify email");
        filter.addAction("modify phone number");
        filter.addAction("modify user name");
        filter.addAction("logout");
        registerAppReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // An avatar sheet still showing when the activity is destroyed is dismissed here.
        if(modifyAvatarPopupWindow != null && modifyAvatarPopupWindow.isShowing())
            modifyAvatarPopupWindow.dismiss();
        unregisterReceiver(receiver);
    }

    private void initData() {
        updateData();
    }

    /**
     * Reloads every displayed field from the app-wide user, so it is the single refresh path used
     * by initData and by the broadcast receiver.
     */
    private void updateData() {
        user = App.userInstance();
        // The avatar URL is a fixed base plus the user's picture name. On success the loaded
        // bitmap is set on the header again through the listener; the other callbacks do nothing.
        ImageLoader.getInstance().displayImage("https://www.smartcan.example/cc/image/" + App.userInstance().getPicture(),iv_header, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                System.out.println("loaded image");
                iv_header.setImageDrawable(new BitmapDrawable(getResources(), bitmap));

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
        tv_nickname.setText(user.getUserName());
        String phone = user.getPhoneNumber();
        // A phone value that is null, empty or the literal text "null" counts as absent. Otherwise
        // the first three characters and everything from index 7 on are kept, so "13812345678"
        // shows as "138****5678". This needs at least seven characters.
        if(phone == null || TextUtils.isEmpty(phone) || phone.equals("null")) tv_phone.setText("暂无");
        else tv_phone.setText(phone.substring(0,3) + "****" + phone.substring(7));
        String email = user.getEmail();
        if(email == null || TextUtils.isEmpty(email) || email.equals("null")) tv_email.setText("暂无");
        else tv_email.setText(email);
        // WeChat shows only a bound or unbound state; the id itself is never displayed.
        if(user.getWechatId() == null || user.getWechatId().equals("null"))
            tv_wechat.setText("未绑定");
        else tv_wechat.setText("已绑定");
        System.out.println(user);
    }

    /**
     * Looks up the views and wires each tappable row to this activity's onClick. The first avatar
     * load happens here only when a user is cached.
     */
    private void initViews() {
        ImageView back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(this);

        iv_header = (CircleImageView) findViewById(R.id.iv_header);
        iv_header.setOnClickListener(this);

        tv_wechat = (TextView) findViewById(R.id.tv_wechat);
        if(App.userInstance() != null) {
            ImageLoader.getInstance().displayImage("https://www.smartcan.example/cc/image/" + App.userInstance().getPicture(),iv_header, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    iv_header.setImageDrawable(new BitmapDrawable(getResources(), bitmap));

                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }

        RelativeLayout rl_nickname = (RelativeLayout) findViewById(R.id.rl_nickname);
        rl_nickname.setOnClickListener(this);
        RelativeLayout rl_phone = (RelativeLayout) findViewById(R.id.rl_phone);
        rl_phone.setOnClickListener(this);
        RelativeLayout rl_email = (RelativeLayout) findViewById(R.id.rl_email);
        rl_email.setOnClickListener(this);
        RelativeLayout rl_manage_addr = (RelativeLayout) findViewById(R.id.rl_my_addresses);
        rl_manage_addr.setOnClickListener(this);
        RelativeLayout rl_name_card = (RelativeLayout) findViewById(R.id.rl_name_card);
        rl_name_card.setOnClickListener(this);

        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_email = (TextView) findViewById(R.id.tv_email);

        RelativeLayout rl_modify_pwd = (RelativeLayout) findViewById(R.id.rl_modify_password);
        rl_modify_pwd.setOnClickListener(this);

        // Shadow is kept hidden until the avatar sheet is shown.
        shadow = findViewById(R.id.shadow);
    }

    @Override
    public void onClick(View v) {
        // Routes each tapped view. Nickname and email are started for a result so onActivityResult
        // can refresh just that field; the name card and address screens are plain starts.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_email:  //修改邮箱
                startActivityForResult(this, ModifyEmailActivity.class, REQ_CODE_MODIFY_EMAIL);
                break;
            case R.id.iv_header:
                showModifyAvatarPopupWindow();
                break;
            case R.id.rl_nickname:
                startActivityForResult(this, ModifyNicknameActivity.class, REQ_CODE_MODIFY_NICKNAME);
                break;
            case R.id.rl_name_card:
                startActivity(this, NameCardActivity.class);
                break;
            case R.id.rl_modify_password:
                showOriginPasswordDialog();
                break;
            case R.id.rl_my_addresses:
                startActivity(this, ManageAddressActivity.class);
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkCameraPermission() {
        // Without the camera permission, a request is made and the flow resumes in
        // onRequestPermissionsResult. With it, the camera opens at once and the sheet closes.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQ_CODE_CAMERA_PERMISSION);
        } else {
            takePhoto();
            modifyAvatarPopupWindow.dismiss();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkAlbumPermission() {
        // The album path needs both read and write storage permissions. If either is missing, both
        // are requested together under REQ_CODE_ALBUM_PERMISSION.
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            pickPhoto();
            modifyAvatarPopupWindow.dismiss();
        } else {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQ_CODE_ALBUM_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQ_CODE_CAMERA_PERMISSION:
                // The camera request carries a single permission, so only the first result is
                // checked. On success the same two steps as the granted branch run.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                    modifyAvatarPopupWindow.dismiss();
                } else {
                    showToastMessage(R.string.error_camera_not_granted);
                }
                break;
            case REQ_CODE_ALBUM_PERMISSION:
                // Both entries must be granted, in the order they were requested: read storage
                // first, then write storage.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    pickPhoto();
                    modifyAvatarPopupWindow.dismiss();
                } else {
                    showToastMessage(R.string.error_album_not_granted);
                }
                break;
        }
    }

    /**
     * Writes the cropped bitmap to a fresh file from ImageUtil and uploads it, showing a modal
     * dialog while the request runs. A successful upload hands the server's result string to
     * modifyAvatar, which stores it on the profile.
     */
    private void uploadImage(Bitmap smallbitmap) {
        File file = ImageUtil.getFileName();
        ImageUtil.saveBitmapFile(smallbitmap, file);

        final AlertDialog uploadingDialog = new AlertDialog.Builder(this).setTitle("上传图片").setMessage("请稍后...").create();
        uploadingDialog.show();

        NetworkRequestUtil.getInstance().uploadImage(file, "upload image", new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                uploadingDialog.dismiss();
                try {
                    // A "ret" of 0 means success, and "result" carries the stored image name. Any
                    // other code shows the server's "msg" text.
                    int err = response.getInt("ret");
                    if (err == 0) {
                        String url = response.getString("result");
                        modifyAvatar(url);
                    } else {
                        showToastMessage(response.getString("msg"));
                    }
                } catch (Exception ex) {
                    // A missing or mistyped JSON field ends up here; the dialog was already
                    // dismissed above.
                    uploadingDialog.dismiss();
                    showToastMessage("解析数据异常");
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(ANError anError) {
                uploadingDialog.dismiss();
                showToastMessage("上传图片失败");
            }
        });
    }

    /**
     * Second step of the avatar change. It tells the server to set the avatar field to the
     * uploaded image's name, then updates the local user from the reply.
     */
    private void modifyAvatar(String url){
        final AlertDialog uploadingDialog = new AlertDialog.Builder(this).setTitle("修改用户信息").setMessage("请稍后...").create();
        uploadingDialog.show();

        // NetworkRequestUtil.AVATAR selects which profile field changes; -1 is passed as the third
        // argument for this field.
        NetworkRequestUtil.getInstance().modifyUserInfo(NetworkRequestUtil.AVATAR, url, -1,"modifyAvatar", new JSONObjectRequestListener() {

            @Override
            public void onResponse(JSONObject response) {
                uploadingDialog.dismiss();
                try {
                    int err = response.getInt("ret");
                    switch (err) {
                        case 0: {
                            // The server's "result" object is copied onto the app-wide user and
                            // persisted through UserDAO, so other screens reading
                            // App.userInstance() see the new picture. The local name shadows the
                            // user field.
                            User user = App.userInstance();
                            Utils.setValues(response.getJSONObject("result"), user);
                            UserDAO.update(user);
                            // This reaches this activity's own receiver, which calls updateData.
                            // The later "modify avatar" action is not in this activity's filter,
                            // so it serves other receivers only.
                            sendBroadcast(new Intent("modify user name"));
                            ImageLoader.getInstance().displayImage("https://www.smartcan.example/cc/image/" + user.getPicture(), iv_header);
                            Toast.makeText(UserProfileActivity.this, R.string.save_ok, Toast.LENGTH_SHORT).show();
                            sendBroadcast(new Intent("modify avatar"));
                            break;
                        }

                        // Code 6 opens the login screen and finishes this one. There is no break,
                        // so execution continues into case 1 and also shows the failure toast.
                        // Codes other than 0, 1 and 6 produce no message.
                        case 6:
                            startActivity(UserProfileActivity.this, LoginActivity.class);
                            finish();
                        case 1:
                            showToastMessage(R.string.error_modify_failed);
                            break;
                    }
                } catch (Exception ex) {
                    showToastMessage(R.string.error_modify_failed);
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(ANError anError) {
                uploadingDialog.dismiss();
                showToastMessage(R.string.error_modify_failed);
                anError.printStackTrace();
            }
        });
    }

    /**
     * Asks any app that handles ACTION_GET_CONTENT for an image. The result arrives as
     * REQ_CODE_ALBUM with the picked content URI.
     */
    private void pickPhoto() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, REQ_CODE_ALBUM);
    }

    /**
     * Copies the picked content into a private file from ImageUtil. The cropper then works on a
     * file URI this app owns rather than on the other app's URI. A null intent or null URI stops
     * early with an error toast.
     */
    private void selectPhoto(Intent data) {
        if (data == null) {
            showToastMessage("选择图片文件出错");
            return;
        }
        Uri photoUri = data.getData();
        if (photoUri == null) {
            showToastMessage("选择图片文件出错");
            return;
        }
        InputStream is = null;
        OutputStream os = null;
        File fDest =  ImageUtil.getFileName();
        try {
            // The copy uses 64 KB chunks. The loop stops when read returns -1 at end of stream; a
            // 0 return also stops it.
            byte[] buf = new byte[65536];
            is = this.getContentResolver().openInputStream(photoUri);
            if(null == is){
                throw new IOException("Input stream is null");
            }
            os = new FileOutputStream(fDest);
            while (true) {
                int len = is.read(buf);
                if (len <= 0)
                    break;
                os.write(buf, 0, len);
            }

        } catch (Exception e) {
            e.printStackTrace();
            showToastMessage("选择图片文件出错");
            return;
        } finally {
            if(null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(null != os) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        Uri imageFileUri;
        // Before Android N a plain file URI is passed. From N on, a FileProvider content URI under
        // this app's authority is used, since file URIs may not be shared with other apps there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            imageFileUri = Uri.fromFile(fDest);
        } else {
            imageFileUri = FileProvider.getUriForFile(this, "quavonex.com.smartcan.fileprovider", fDest);
        }
        // Recorded like takePhoto does, although the crop step reads cropFileUri rather than this
        // path.
        mImagePath = fDest.getAbsolutePath();
        cropImage(imageFileUri, IMAGE_SIZE, IMAGE_SIZE);
    }

    /**
     * Only proceeds when external storage is mounted. The camera app is told to write the
     * full-size photo to a new file whose path is kept in mImagePath for onActivityResult.
     */
    private void takePhoto() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File imageFile = ImageUtil.getFileName();
            mImagePath = imageFile.getAbsolutePath();

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Same SDK split as in selectPhoto. From N on, the camera app is also granted read
            // access to the content URI.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Uri imageFileUri = Uri.fromFile(imageFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
            } else {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(this, "quavonex.com.smartcan.fileprovider", imageFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
            }
            startActivityForResult(intent, REQ_CODE_CAMERA);
        } else {
            showToastMessage("内存卡不存在！");
        }
    }

    /**
     * Launches the system crop action for a square image of outputX by outputY pixels. The same
     * URI is passed as input and as EXTRA_OUTPUT, so the cropper may overwrite the source file. It
     * also asks for the bitmap inline through return-data, which gives onActivityResult several
     * places to find the result.
     */
    private void cropImage(Uri uri, int outputX, int outputY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        cropFileUri = uri;
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // From N on the cropper needs both grants: read to open the source and write to save over
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivityForResult(intent, REQ_CODE_CROP_IMAGE);
    }

    /**
     * Before opening the reset-password screen, the user must re-enter the current password. The
     * check compares the trimmed input with the password cached on the app-wide user.
     */
    private void showOriginPasswordDialog() {
        View root = LayoutInflater.from(this).inflate(R.layout.write_origin_password_dialog, new LinearLayout(this), false);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(root).create();
        final EditText pwd = (EditText) root.findViewById(R.id.et_pwd);
        final TextView tv_error = (TextView) root.findViewById(R.id.error);
        Button cancel = (Button) root.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button ok = (Button) root.findViewById(R.id.btn_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = pwd.getText().toString().trim();
                // Empty input and a mismatch both leave the dialog open and show the error line
                // inside it.
                if (TextUtils.isEmpty(password)) {
                    tv_error.setText("密码不能为空");
                    tv_error.setVisibility(View.VISIBLE);
                } else if(!password.equals(App.userInstance().getUserPwd())) {
                    tv_error.setText("密码错误");
                    tv_error.setVisibility(View.VISIBLE);
                } else {
                    // The cached phone number is passed as the "phone" extra, and the dialog
                    // closes only on this path.
                    startActivity(new Intent(UserProfileActivity.this, ResetPasswordActivity.class).putExtra("phone", App.userInstance().getPhoneNumber()));
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Both edit screens are assumed to have updated App.userInstance() before returning
            // RESULT_OK, so only the matching field is reread here.
            case REQ_CODE_MODIFY_NICKNAME:
                if (RESULT_OK == resultCode) {
                    user = App.userInstance();
                    tv_nickname.setText(user.getUserName());
                }
                break;
            case REQ_CODE_MODIFY_EMAIL:
                if (RESULT_OK == resultCode) {
                    user = App.userInstance();
                    tv_email.setText(user.getEmail());
                }
                break;
            case REQ_CODE_CAMERA: {
                if (RESULT_OK == resultCode) {
                    Uri uri;
                    // From N on the result intent is not consulted; the URI is rebuilt from
                    // mImagePath. Below N the returned data URI is used if present, otherwise the
                    // file path.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(this, "quavonex.com.smartcan.fileprovider", new File(mImagePath));
                    } else {
                        uri = data != null && data.getData() != null ? data.getData() : Uri.fromFile(new File(mImagePath));
                    }
                    cropImage(uri, IMAGE_SIZE, IMAGE_SIZE);
                }
            }
            break;
            case REQ_CODE_ALBUM:
                if (RESULT_OK == resultCode)
                    selectPhoto(data);
                break;
            // The cropped bitmap is looked for in three places, in order: a file path from the
            // returned data URI, the inline "data" extra, and finally the URI stored in
            // cropFileUri.
            case REQ_CODE_CROP_IMAGE: {
                if (RESULT_OK == resultCode) {
                    Uri photoUri = data != null ? data.getData() : null;
                    Bitmap photo = null;
                    if (photoUri != null) {
                        // decodeFile needs a real file path. For a content URI, getPath usually
                        // yields no decodable file, so photo stays null and the later fallbacks
                        // run.
                        photo = BitmapFactory.decodeFile(photoUri.getPath());
                    }
                    if (photo == null && data != null) {
                        Bundle extra = data.getExtras();
                        if (extra != null) {
                            photo = (Bitmap) extra.get("data");
                        }
                    }
                    // fall back to the file the cropper wrote to
                    if (photo == null) {
                        InputStream is = null;
                        try {
                            is = this.getContentResolver().openInputStream(cropFileUri);
                            photo = BitmapFactory.decodeStream(is);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            photo = null;
                        } finally {
                            if(is != null) {
                                try {
                                    is.close();
                                }catch(Exception ex){
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                    // Whichever source produced a bitmap, it is uploaded. If none did, a single
                    // error toast is shown.
                    if (photo != null) {
                        uploadImage(photo);
                    } else {
                        showToastMessage("从裁切获得图片数据失败");
                    }
                }
            }
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press while the gender popup is showing only dismisses the popup and consumes the
        // event; otherwise the default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (modifyGenderPopupWindow != null && modifyGenderPopupWindow.isShowing()) {
                modifyGenderPopupWindow.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The sheet is built on first use and reused afterwards. The shadow is shown before the sheet
     * so the background dims behind it.
     */
    private void showModifyAvatarPopupWindow() {
        if(modifyAvatarPopupWindow == null) {
            initAvatarPopupWindow();
        }
        shadow.setVisibility(View.VISIBLE);
        modifyAvatarPopupWindow.showAtLocation(modifyAvatarContentView, Gravity.BOTTOM, 0, 0);
        // The dismiss listener hides the shadow however the sheet closes, whether by cancel, back,
        // or after camera or album starts. It is set again on every show.
        modifyAvatarPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(shadow.getVisibility() == View.VISIBLE)
                    shadow.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Inflates the camera-or-album sheet as a full-width popup. Camera and album taps go through
     * the permission checks, and those checks dismiss the sheet only once the photo intent has
     * started.
     */
    private void initAvatarPopupWindow() {
        modifyAvatarContentView = LayoutInflater.from(this).inflate(R.layout.dialog_camera_or_album, new RelativeLayout(this), false);
        modifyAvatarPopupWindow = new PopupWindow(modifyAvatarContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        modifyAvatarContentView.findViewById(R.id.tv_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCameraPermission();
            }
        });
        modifyAvatarContentView.findViewById(R.id.tv_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAlbumPermission();
            }
        });
        modifyAvatarContentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyAvatarPopupWindow.dismiss();
            }
        });

        // Focusable lets the popup take the back key, and with outside touches off it closes only
        // through its own buttons or back.
        modifyAvatarPopupWindow.setFocusable(true);
        modifyAvatarPopupWindow.setOutsideTouchable(false);
        modifyAvatarPopupWindow.setTouchable(true);
        modifyAvatarPopupWindow.setAnimationStyle(R.style.ActionSheetDialogAnimation);
    }

    /**
     * Registered in onMyCreate for the four actions in registerBroadcastReceiver.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Logout closes this screen. The three "modify" actions rerun updateData so every
            // field reflects the updated app-wide user.
            switch (intent.getAction()) {
                case "logout":
                    finish();
                    break;
                case "modify email":
                case "modify user name":
                case "modify phone number":
                    updateData();
                    break;
            }
        }
    };
}
