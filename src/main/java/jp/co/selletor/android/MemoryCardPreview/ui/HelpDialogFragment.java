/*
 * Shows help pages bundled as app assets in a full-screen dialog with no title, choosing the asset
 * folder from the device locale.
 */
package jp.co.selletor.android.MemoryCardPreview.ui;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;

import java.util.Locale;

import jp.co.selletor.android.MemoryCardPreview.R;
import jp.co.selletor.android.MemoryCardPreview.utils.Constant;

public class HelpDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_help_info, null);
        
        // English is the fallback when the default locale reports an empty language.
        String language = Locale.ENGLISH.getLanguage();
        String country = Locale.getDefault().getCountry();
        String defaultLanguage = Locale.getDefault().getLanguage();
        if (!TextUtils.isEmpty(defaultLanguage)) {
            language = defaultLanguage;
        }

        final WebView webView = (WebView) contentView.findViewById(R.id.webview_help);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        // Returning false from both overloads (the older string one and the API 24 request one)
        // keeps link navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
            @Override
            @TargetApi(24)
            public boolean shouldOverrideUrlLoading (WebView view, WebResourceRequest request) {
                return false;
            }
        });
        
        // Tries language_country first, then the language alone, then English; for a de_AT locale
        // the order is "de_at", "de", "en". An empty country gives a code ending in "_", and the
        // check then moves on to the language alone.
        String languageCode = String.format("%s_%s", language, country).toLowerCase();
        if (Constant.SUPPORT_LANGUAGE_CODES.contains(languageCode)) {
            language = languageCode;
        } else if (!Constant.SUPPORT_LANGUAGE_CODES.contains(language)) {
            language = Locale.ENGLISH.getLanguage();
        }
        
        webView.loadUrl("file:///android_asset/" + String.format("help_content_%s/index.html", language));
        
        return contentView;
    }
}
