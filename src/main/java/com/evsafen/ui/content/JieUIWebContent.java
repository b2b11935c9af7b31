/*
 * Shows a web page in a WebView and keeps a default icon layout to show in its place. initView
 * binds the views, turns on JavaScript and DOM storage, and installs clients that pass page events
 * to overridable hooks. A page start shows the progress bar and, optionally, the activity's
 * loading view. Progress reaching 100 calls onProgressComplete, which hides both and unblocks
 * images. Callbacks registered with addHTMLCallback receive page source through printHtml.
 */
package com.evsafen.ui.content;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.evsafen.ui.R;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieAnimation;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.vo.JieHTML;

import java.util.ArrayList;

//App頁面為網頁（WebView與預設圖示）

public class JieUIWebContent extends JieUIContent {

    /**
     * These stay null until initView binds them, so loadUrl, showDefaultLayout,
     * updateDefaultLayout and printHtml depend on initView having run.
     */
    protected WebView webView = null;
    protected ProgressBar progressBar = null;
    protected RelativeLayout defaultLayout = null;
    protected RelativeLayout defaultIconImageLayout = null;
    protected ImageView defaultIconImageView = null;
    protected TextView defaultTitleTextView = null;
    protected TextView defaultDescTextView = null;

    /**
     * Shows the activity's loading view from page start until the progress completes.
     */
    protected boolean showDefaultLoading = true;
    /**
     * Network images are held back while a page loads and let through once its progress completes.
     */
    public boolean loadingBlockNetworkImage = false;

    /**
     * Callbacks are only ever added. A callback added twice is called twice for each printHtml.
     */
    private ArrayList<JieCallback> htmlCallbackList = new ArrayList<>();

    @Override
    protected void initView(@NonNull View view) {
        //初始預設圖示
        setUpDefaultLayout(view);

        progressBar = view.findViewById(R.id.progressBar);

        //初始WebView
        webView = view.findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The flag is read at each page start. When it is true, images stay blocked until
                // onProgressComplete clears the block.
                view.getSettings().setBlockNetworkImage(loadingBlockNetworkImage);
                progressBar.setVisibility(View.VISIBLE);
                // showLoading here and closeLoading in onProgressComplete each read
                // showDefaultLoading when they run. The two calls only pair up if the flag keeps
                // its value during a load.
                if (showDefaultLoading) {
                    activity.showLoading();
                }
                JieUIWebContent.this.onPageStarted(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                JieUIWebContent.this.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The default hook returns false, so the WebView loads the URL itself. A subclass
                // returns true to handle the URL instead.
                return JieUIWebContent.this.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // WebView reports progress from 0 to 100.
                progressBar.setProgress(newProgress);
                // Redirects can reach 100 more than once for one loadUrl.
                if (newProgress == 100) {
                    // The page source is not read here; printHtml reads it when asked.
                    onProgressComplete(view, view.getUrl(), "");
                }
            }
        });
    }

    //設定預設圖示
    private void setUpDefaultLayout(@NonNull View view) {
        defaultLayout = view.findViewById(R.id.defaultLayout);
        defaultIconImageLayout = defaultLayout.findViewById(R.id.iconImageLayout);
        defaultIconImageView = defaultLayout.findViewById(R.id.imageView);
        // The gray tint is set once here. Later updateDefaultLayout calls change the image and
        // keep the tint.
        defaultIconImageView.setColorFilter(JieColor.gray);
        defaultTitleTextView = defaultLayout.findViewById(R.id.titleTextView);
        defaultDescTextView = defaultLayout.findViewById(R.id.descTextView);
    }

    //設定顯示預設圖示
    public void updateDefaultLayout(int icon, String title, String desc) {
        // Only fills in the content. The layout appears when showDefaultLayout is called.
        defaultIconImageView.setImageResource(icon);
        defaultTitleTextView.setText(title);
        defaultDescTextView.setText(desc);
    }
    public void showDefaultLayout() {
        // The page and the default layout are never visible together.
        webView.setVisibility(View.GONE);
        defaultLayout.setVisibility(View.VISIBLE);
        JieAnimation.fadeIn(defaultLayout, 300L, 300L);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    //網頁原始碼回呼（回傳JieHTML）
    protected void addHTMLCallback(JieCallback callback) {
        htmlCallbackList.add(callback);
    }

    /**
     * Passes the HTML to every HTML callback. An empty html is read back from the page shown now.
     */
    protected void printHtml(String html, final String url) {
        // html must not be null, because equals is called on it. A non-empty html goes straight to
        // the callbacks. An empty one makes delivery asynchronous: the callbacks run later, when
        // the script result arrives.
        if (!html.equals("")) {
            sendHtml(html, url);
            return;
        }
        // The url parameter is passed through as given, not read again from the WebView.
        webView.evaluateJavascript("document.documentElement.outerHTML", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // The value comes back as a JSON string literal, or "null".
                String data = new Gson().fromJson(value, String.class);
                // For example, a value of "\"<html>…\"" becomes <html>…, while "null" parses to
                // null and is sent as an empty string.
                sendHtml(data != null ? data : "", url);
            }
        });
    }

    private void sendHtml(String data, String url) {
        // One JieHTML is built per delivery and shared by all callbacks in the order they were
        // added. A change one callback makes to it is seen by the callbacks after it.
        JieHTML html = new JieHTML();
        html.data = data;
        html.url = url;
        for (JieCallback callback : htmlCallbackList) {
            callback.onComplete(html);
        }
    }

    /* 網頁事件（供覆寫） */
    protected void onPageStarted(WebView view, String url) { }

    protected void onPageFinished(WebView view, String url) { }

    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    /**
     * Runs each time progress reaches 100, and the chrome client always passes an empty html. An
     * override that skips super leaves the progress bar visible, images blocked and the loading
     * view open.
     */
    protected void onProgressComplete(WebView view, String url, String html) {
        progressBar.setVisibility(View.GONE);
        // Clears the block even when loadingBlockNetworkImage is false.
        view.getSettings().setBlockNetworkImage(false);
        if (showDefaultLoading) {
            activity.closeLoading();
        }
    }

    //設定網頁路徑ID
    @Override
    protected int getContentViewSource() {
        // initView looks up the views by id, so this layout must hold webView, progressBar and
        // defaultLayout. defaultLayout must in turn hold iconImageLayout, imageView, titleTextView
        // and descTextView.
        return R.layout.jie_ui_layout_web;
    }
}
