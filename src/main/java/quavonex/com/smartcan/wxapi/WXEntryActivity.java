/*
 * Short-lived activity with no UI. Each launch or new intent is passed to the shared WeChat API,
 * which calls back onResp, and the activity then finishes.
 */
package quavonex.com.smartcan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import quavonex.com.smartcan.application.App;

/**
 * The WeChat SDK delivers login and share responses here; they go on as broadcasts to
 * LoginActivity ("get auth code") and UserCenterActivity ("share succeed").
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current when an existing instance is reused.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        App.getInstance().getIwxapi().handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Cancelled or failed responses are dropped, so receivers only ever hear of success.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            return;
        }
        // Login responses are checked first. Any other successful response of the send-message
        // type counts as a completed share.
        if (resp instanceof SendAuth.Resp) {
            sendBroadcast(new Intent("get auth code").putExtra("code", ((SendAuth.Resp) resp).code));
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            sendBroadcast(new Intent("share succeed"));
        }
    }
}
