/*
 * Shows the about screen. The title gets the app's version name from StreamData appended after "
 * v". The back button closes the activity. A JavaScript-enabled, zoomable WebView loads one of
 * three local HTML pages chosen from the device locale.
 */
package com.selvaFen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

public class About extends Activity 
{
	private Button mBack;
	private TextView aboutTitleView;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		mBack=(Button)findViewById(R.id.about_back);
		mBack.setText(R.string.BackBtnText);
		aboutTitleView = (TextView)findViewById(R.id.AboutTitleView);
		aboutTitleView.setText(getResources().getString(R.string.abouttitle) + " v" + StreamData.versionName);
		mBack.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v) {
				About.this.finish();
			}
		});
		WebView newwebview;
		newwebview = (WebView)this.findViewById(R.id.webView);
		WebSettings webSettings = newwebview.getSettings();   
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        // Matching is on exact language-country pairs: only zh-CN and zh-TW get Chinese pages, so
        // other Chinese locales such as zh-HK fall back to English.
        if (getLocaleLanguage().equals("zh-CN"))
        	newwebview.loadUrl("file:///android_asset/about_ch.html");
        else{
        	if (getLocaleLanguage().equals("zh-TW"))
        	newwebview.loadUrl("file:///android_asset/about_ch_TW.html");
        	else
        	newwebview.loadUrl("file:///android_asset/about_en.html");
        }
	}
	private String getLocaleLanguage()
	{
		Locale l = Locale.getDefault();
		// Produces for example "zh-CN" for Chinese in China or "en-US"; an empty country gives a
		// trailing dash such as "en-", which matches no Chinese page.
		return String.format("%s-%s", l.getLanguage(),l.getCountry());
	}

}
