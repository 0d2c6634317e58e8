/*
 * Shows a page in a WebView with JavaScript on, titled from the WebTransportModel passed under
 * BEAN. It is open without login. When WITH_SESSION is true, every cookie in NetworkRequestUtil's
 * cookie jar is copied into CookieManager under the page URL before loading. Requests from the
 * page then carry the cookies the app's HTTP client holds.
 */
package quavonex.com.smartcan.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.List;

import okhttp3.Cookie;
import quavonex.com.smartcan.R;
import quavonex.com.smartcan.bean.WebTransportModel;
import quavonex.com.smartcan.http.NetworkRequestUtil;

public class WebActivity extends BaseActivity {
    public static final String BEAN = "bean";
    public static final String WITH_SESSION = "withSession";

    public WebActivity() {
        setCheckLogin(false);
    }

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_web);
        setStatusBar();
        WebTransportModel model = (WebTransportModel) getIntent().getSerializableExtra(BEAN);
        ((TextView) findViewById(R.id.tv_title)).setText(model.title);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        if (getIntent().getBooleanExtra(WITH_SESSION, false)) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            for (List<Cookie> cookies : NetworkRequestUtil.cookieJar.cookieStore.values()) {
                for (Cookie cookie : cookies) {
                    cookieManager.setCookie(model.url, cookie.name() + "=" + cookie.value());
                }
            }
            // flush writes the copied cookies to persistent storage.
            cookieManager.flush();
        }
        webView.loadUrl(model.url);
    }
}
