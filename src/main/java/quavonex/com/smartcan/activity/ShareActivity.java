/*
 * Shows the user's invitation code and shares it as plain text to WeChat, either to a chat session
 * or to Moments depending on the row tapped. The text comes from a string resource with the code
 * filled in. The request goes through the app-wide WeChat API object held by App.
 */
package quavonex.com.smartcan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;

import quavonex.com.smartcan.R;
import quavonex.com.smartcan.application.App;

public class ShareActivity extends BaseActivity implements View.OnClickListener {
    private String invitationCode;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_share);
        setStatusBar();
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.rl_wechat_friend).setOnClickListener(this);
        findViewById(R.id.rl_wechat_moment).setOnClickListener(this);
        // Read once at creation; later changes to the user's code do not show until the screen is
        // recreated.
        invitationCode = App.userInstance().getInvitationCode();
        ((TextView) findViewById(R.id.tv_invitation_code)).setText(invitationCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_wechat_friend:
                share(SendMessageToWX.Req.WXSceneSession);
                break;
            case R.id.rl_wechat_moment:
                share(SendMessageToWX.Req.WXSceneTimeline);
                break;
        }
    }

    private void share(int scene) {
        WXTextObject object = new WXTextObject();
        object.text = getString(R.string.share_invitation_text, invitationCode);
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = object;
        message.description = object.text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction tag for this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = scene;
        App.getInstance().getIwxapi().sendReq(req);
    }
}
