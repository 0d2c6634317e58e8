/*
 * Asks the server for a newer app build, turns the answer into one status code for the caller's
 * listener, and can then show an update prompt that downloads and installs the package.
 * checkVersion caches the reported VersionInfo, compares its versionCode with the installed one,
 * and picks a status from the force flag and the network type. showDialog takes the same info and
 * status, and its confirm button starts download. download shows a progress dialog, saves the file
 * in the app's external downloads folder, and hands it to the system installer through a
 * FileProvider URI.
 */
package quavonex.com.smartcan.http;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONObject;

import java.io.File;
import java.net.SocketTimeoutException;

import quavonex.com.smartcan.dao.VersionInfoDAO;
import quavonex.com.smartcan.dbbean.VersionInfo;
import quavonex.com.smartcan.util.Utils;

public class UpdateVersionUtil {

    /* updateStatus: -1 检测失败, 1 已是最新版本, 2 wifi下有新版本, 3 连接超时, 4 非wifi下有新版本, 5 强制更新 */
    public interface UpdateLister {
        void onUpdateReturned(int updateStatus, VersionInfo versionInfo);
    }

    public static void checkVersion(final Context context, final UpdateLister lister) {
        NetworkRequestUtil.getInstance().checkVersion("check version", new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Stays -1 when the server's return code isn't 0 or when anything in the block
                // throws. If the throw comes after info is created, the listener still gets that
                // info, with status -1.
                int status = -1;
                VersionInfo info = null;
                try {
                    if (response.getInt(NetworkRequestUtil.RET) == 0) {
                        info = new VersionInfo();
                        Utils.setValues(response.getJSONObject(NetworkRequestUtil.RESULT), info);
                        // The table is emptied before the add, so it holds only the latest
                        // reported version.
                        VersionInfoDAO.deleteAll();
                        VersionInfoDAO.add(info);
                        int current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                        // Example: installed 11 and server 12 with forceUpdate 1 gives 5. With
                        // forceUpdate 0 it gives 2 on Wi-Fi or 4 otherwise. A server code of 11 or
                        // lower gives 1.
                        if (info.getVersionCode() <= current) {
                            status = 1;
                        } else if (info.getForceUpdate() == VersionInfo.FORCE_UPDATE_YES) {
                            status = 5;
                        } else {
                            status = isWifi(context) ? 2 : 4;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                lister.onUpdateReturned(status, info);
            }

            @Override
            public void onError(ANError anError) {
                anError.printStackTrace();
                int status = -1;
                // The whole cause chain is walked, so a timeout wrapped at any depth still reports
                // 3. Every other failure reports -1, and no info is passed.
                for (Throwable t = anError; t != null; t = t.getCause()) {
                    if (t instanceof SocketTimeoutException) {
                        status = 3;
                    }
                }
                lister.onUpdateReturned(status, null);
            }
        });
    }

    /**
     * False when there is no active network. True only when the active network is Wi-Fi, so mobile
     * data and every other type count as non-Wi-Fi.
     */
    private static boolean isWifi(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /* 5 为强制更新：不能取消 */
    public static void showDialog(final Context context, final VersionInfo versionInfo, int updateStatus) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + versionInfo.getVersionName())
                .setMessage(versionInfo.getDescription())
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(context, versionInfo);
                    }
                });
        if (updateStatus == 5) {
            builder.setCancelable(false);
        } else {
            builder.setNegativeButton("以后再说", null);
        }
        builder.create().show();
    }

    private static void download(final Context context, VersionInfo versionInfo) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("正在下载新版本");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The file name is fixed, so each download overwrites the previous package file.
        final File apk = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "smartcan.apk");
        NetworkRequestUtil.getInstance().downloadFile("download apk", apk, versionInfo.getDownloadUrl(), new DownloadProgressListener() {
            @Override
            public void onProgress(long bytesDownloaded, long totalBytes) {
                // totalBytes is not positive when the size is unknown, and skipping then avoids
                // dividing by zero. The product is computed as a long before the cast: 512 of 2048
                // bytes gives 51200 / 2048 = 25.
                if (totalBytes > 0) {
                    progressDialog.setProgress((int) (bytesDownloaded * 100 / totalBytes));
                }
            }
        }, new DownloadListener() {
            @Override
            public void onDownloadComplete() {
                progressDialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // getUriForFile throws unless this authority matches a FileProvider declared by
                // the app whose paths cover the downloads folder.
                intent.setDataAndType(FileProvider.getUriForFile(context, "quavonex.com.smartcan.fileprovider", apk),
                        "application/vnd.android.package-archive");
                // The read grant lets the installer open the content URI. NEW_TASK allows the
                // start even when context is not an Activity.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

            @Override
            public void onError(ANError anError) {
                // On failure the dialog closes and the user only sees a toast.
                progressDialog.dismiss();
                Toast.makeText(context, "下载失败，请稍后重试！", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
