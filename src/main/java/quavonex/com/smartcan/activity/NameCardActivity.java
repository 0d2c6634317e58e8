/*
 * Shows the user's name card as a QR code. Its payload is the user id plus the current time,
 * Base64-encoded and drawn by QRCodeUtil with the user's picture as an optional logo. initView
 * renders at once with whatever logo is cached, which is none at first, and starts an image load
 * when the user has a picture. The load callback stores the bitmap and calls initView again to
 * redraw the card with it.
 */
package quavonex.com.smartcan.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.json.JSONObject;

import quavonex.com.smartcan.R;
import quavonex.com.smartcan.application.App;
import quavonex.com.smartcan.dbbean.User;
import quavonex.com.smartcan.util.QRCodeUtil;

public class NameCardActivity extends BaseActivity{

    private Bitmap logoBmp;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_name_card);
        setStatusBar();
        initView();
    }

    private void initView() {
        User user = App.userInstance();
        if (user != null) {
            // The logoBmp == null test stops the redraw started by the load callback from starting
            // another load.
            if (user.getPicture() != null && logoBmp == null) {
                // the logo comes off the main thread; the card is drawn again once it is here
                ImageLoader.getInstance().loadImage("https://www.smartcan.example/cc/image/" + user.getPicture(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        logoBmp = loadedImage;
                        initView();
                    }
                });
            }
        }
        ImageView qrCodeImage = findViewById(R.id.qrCodeImage);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", user.getUserId());
            // The timestamp gives each rendering a different payload, even for the same user id.
            jsonObject.put("time", System.currentTimeMillis());
            String str = jsonObject.toString();
            // Base64.DEFAULT wraps long output with line breaks, and those breaks become part of
            // the text encoded into the QR code.
            String enStr =  Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
            qrCodeImage.setImageDrawable(new BitmapDrawable(getResources(),QRCodeUtil.createQRcode(enStr,logoBmp)));
        }catch (Exception e) {
            e.printStackTrace();
        }

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


}
