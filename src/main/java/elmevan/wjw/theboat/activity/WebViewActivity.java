/*
 * Loads either a named server page or one help article into a WebView, chosen by the intent
 * extras, and shows a matching header title. JavaScript is on and links stay in the view. The
 * system back key walks the WebView's history before leaving, while the header back button closes
 * the screen at once.
 */
package elmevan.wjw.theboat.activity;

import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import elmevan.wjw.theboat.ConstantUtil;
import elmevan.wjw.theboat.R;
import elmevan.wjw.theboat.base.BaseActivity;
import elmevan.wjw.theboat.util.ActivityUtil;

/**
 * Shows a server page in a WebView. Extra "title" names the page (服务协议, 关于我们, ...);
 * with "article_id" (the user guide list) the article is loaded instead and "a_title" is shown.
 */
public class WebViewActivity extends BaseActivity {

    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.webview)
    WebView webview;
    @BindView(R.id.activity_web_view)
    LinearLayout activityWebView;

    private String pageTitle;
    private String articleId;
    private String articleTitle;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_web_view);
    }

    @Override
    protected void initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activityWebView.setPadding(0, ActivityUtil.getStatusBarHeight(this), 0, 0);
        }
        webview.getSettings().setJavaScriptEnabled(true);
        // Links open inside this WebView instead of an outside browser.
        webview.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void getIntentValue() {
        pageTitle = getIntent().getStringExtra("title");
        articleId = getIntent().getStringExtra("article_id");
        articleTitle = getIntent().getStringExtra("a_title");
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        // A null or empty article_id falls through to the named page. For example, article_id "12"
        // loads getArticleUrl("12") and shows a_title, or title when a_title is empty.
        if (articleId != null && !articleId.equals("")) {
            title.setText(articleTitle != null && !articleTitle.equals("") ? articleTitle : pageTitle);
            webview.loadUrl(ConstantUtil.getArticleUrl(articleId));
        } else {
            title.setText(pageTitle);
            // A null title is encoded as an empty value, giving a URL that ends in "title=".
            webview.loadUrl(ConstantUtil.getPageUrl(pageTitle));
        }
    }

    @Override
    public void onBackPressed() {
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            // Only when the WebView has no earlier page does the key reach the activity's default
            // handling.
            super.onBackPressed();
        }
    }

    @OnClick(R.id.back)
    public void onViewClicked() {
        finish();
    }
}
