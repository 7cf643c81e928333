/*
 * Shows web pages in a full-screen WebView in one of two modes: a run of ad pages with a bottom
 * bar holding a close button and a "don't show today" checkbox, or one notice page with top back
 * and close buttons. The layout is built in code, and most sizes are fractions of screenHeight.
 * Static fields are filled by getParams from intent extras and the "Efun.web.show" preferences.
 * jurdgeShow clears the daily "isShow" opt-out once a new day starts, and closing the last ad with
 * the box ticked sets it again. Every finish path here also calls
 * EfunOpenWeb.getCloseCallBack().webViewClosed().
 */
package com.talnora.web.ads.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.talnora.core.tools.EfunScreenUtil;
import com.talnora.core.tools.EfunStringUtil;
import com.talnora.web.ads.core.EfunOpenWeb;
import com.talnora.web.ads.util.EfunAdsWallUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class KRADSWebView extends Activity{
	/**
	 * Filled by getDis from the default display; almost every size and margin below is derived
	 * from screenHeight.
	 */
	int screenWidth, screenHeight;
	/**
	 * Checkbox state: true means unticked. A tap toggles it, and false at the last close stores
	 * isShow=1.
	 */
	boolean flag = true;
	RelativeLayout rl_mainBody;
	ProgressBar pb;
	ImageView top_title, background_buttom, iv, box, text;
	/**
	 * iv is reassigned to the close button by initTop or initButtom, and onCloseButtonClick
	 * attaches its listener to whatever iv holds at that moment.
	 */
	WebView wv; 
	
	/**
	 * In ad mode these hold a snapshot of arrayList, the number of pages not yet closed and the
	 * index of the page shown; notice mode sets remainingCount to -1.
	 */
	Object[] adsURL = null;
	int remainingCount = 0 , urlIndex = 0 ;
	boolean isTopFlag = false; //最上面的close边距
	
	@SuppressLint("SetJavaScriptEnabled") @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every size below branches on it.
		isPortrait = EfunScreenUtil.getInStance(KRADSWebView.this).isPortrait(KRADSWebView.this);  //判断横竖屏
		Log.i("efun", "是否是竖屏："+isPortrait);
		
		// Order matters: getParams fills the static fields the branches below read, and getDis
		// creates rl_mainBody, which the WebView and buttons are added to.
		getParams(this);
		getDis();
		
		
		// isSystemNotice comes from preferences, not the intent, and chooses between a full-height
		// WebView and one shortened to leave room for the bottom bar.
		if (isSystemNotice) {
			addSystemWebView();
		}else {
			addAdsWebView();
		}
		
		
		Log.e("efun",(arrayList == null || arrayList.isEmpty())+"_"+showFlag+"_"+!isSystemNotice);
		// Ad mode needs a non-empty URL list, showFlag 0 and no notice flag. With three URLs the
		// first one loads and remainingCount starts at 3, so three close taps are needed.
		if (arrayList != null && arrayList.size()>0 && showFlag == 0 && !isSystemNotice) {
			Log.i("efun", "只打开广告推广页面");
			initButtom(isPortrait);
			showCheckBox(flag , isPortrait);
			adsURL = arrayList.toArray();
			wv.loadUrl(adsURL[0].toString());
			remainingCount = adsURL.length;
		} else if (EfunStringUtil.isNotEmpty(noticeUrl) && isSystemNotice) {
			Log.i("efun", "只打开公告页面");
			isTopFlag = true;
			initTop(isPortrait);
			wv.loadUrl(noticeUrl);
			remainingCount = -1;
		}else {
			KRADSWebView.this.finish();
			EfunOpenWeb.getCloseCallBack().webViewClosed();
		}
		
		
		
		LayoutParams pbParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pb = new ProgressBar(this, null,android.R.attr.progressBarStyle);
		// Centres the spinner roughly: on a 1080x1920 screen the left margin is 540 - 49 = 491 and
		// the top margin is 960 - 240 = 720.
		pbParams.setMargins(screenWidth / 2 - (screenWidth / 22), screenHeight / 2 - (screenHeight / 8), 0, 0);
		pb.setLayoutParams(pbParams);
		rl_mainBody.addView(pb);
		
		// The content view is set only after the WebView, buttons and spinner have all been added
		// to rl_mainBody.
		this.setContentView(rl_mainBody);

		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					pb.setVisibility(View.GONE);
				} else {
					pb.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
				Log.i("yangchao", "onJsAlert");
				AlertDialog.Builder builder = new AlertDialog.Builder(KRADSWebView.this);
				builder.setTitle("Notification").setMessage(message)
						.setNeutralButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						}).setNegativeButton("NO", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
								dialog.dismiss();
							}
						});
				builder.setCancelable(false);
				AlertDialog dialog = builder.create();
				dialog.show();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				Log.i("yangchao", "onJsConfirm");
				AlertDialog.Builder builder = new AlertDialog.Builder(KRADSWebView.this);
				builder.setTitle("Notification").setMessage(message)
						.setNeutralButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						}).setNegativeButton("NO", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								result.cancel();
								dialog.dismiss();
							}
						});
				builder.setCancelable(false);
				AlertDialog dialog = builder.create();
				dialog.show();
				return true;
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
				Log.i("yangchao", "onJsPrompt");
				AlertDialog.Builder builder = new AlertDialog.Builder(KRADSWebView.this);
				builder.setTitle("Notification").setMessage(message)
						.setNeutralButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						}).setNegativeButton("NO", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								result.cancel();
								dialog.dismiss();
							}
						});
				builder.setCancelable(false);
				AlertDialog dialog = builder.create();
				dialog.show();
				return true;
			}

			// Stores the callback in mUploadMessage and opens an image chooser with request code
			// FILECHOOSER_RESULTCODE; onActivityResult later delivers the picked Uri or null.
			private void openFile(ValueCallback<Uri> uploadMsg) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				KRADSWebView.this.startActivityForResult(
						Intent.createChooser(i, "File Chooser"),
						FILECHOOSER_RESULTCODE);
			}

			// WebView 选择上传文件时回调
			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				Log.i("yangchao", "openfile 3");
				openFile(uploadMsg);

			}

			// The three overloads differ only in arguments that are ignored; each forwards the
			// callback to openFile.
			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType) {
				Log.i("yangchao", "openfile 2");
				openFile(uploadMsg);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				Log.i("yangchao", "openfile 1");
				openFile(uploadMsg);
			}

			// Android 5.0 起 WebView 调用此方法选择文件
			@Override
			public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				// Adapts the single-Uri callback to the array form and keeps null as null, so a
				// cancelled pick is still reported to the page.
				openFile(new ValueCallback<Uri>() {
					@Override
					public void onReceiveValue(Uri value) {
						filePathCallback.onReceiveValue(value == null ? null : new Uri[] {value});
					}
				});
				// Returning true claims the request, so filePathCallback must be answered later,
				// which happens through onActivityResult.
				return true;
			}
		});
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation is loaded again into the same WebView, so links never leave
				// this activity.
				wv.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);
				// Images were blocked when the WebView was set up; unblocking them after the page
				// finishes lets text render first.
				webSettings.setBlockNetworkImage(false);
			}
		});
			
	}
	
	

	/**
	 * These statics are shared by the static getParams and jurdgeShow and by instance code, and
	 * they keep their values across activity instances in the same process.
	 */
	static ArrayList<String> arrayList = new ArrayList<String>();
	static String noticeUrl; //公告层的网址，如果没有广告只有公告，那就显示这个公告层
	
	static int showFlag = 0;//是否显示广告标志
	/**
	 * Read from preferences in getParams; it decides between notice mode and ad mode in onCreate.
	 */
	static boolean isSystemNotice;
	static String checkBoxText;//checkBox显示的值
	
	public static SharedPreferences sharedata;
	static SharedPreferences.Editor editor;
	static String beforTime;// 用来保存上次弹出广告的时间，默认是空的
	static long CurrentTime;//当前时间

	//获取参数
	public static void getParams(Activity act) {
		 // Both the reader and the editor point at the same preferences file, so values committed
		 // through editor are seen by later reads of sharedata.
		 sharedata = act.getSharedPreferences("Efun.web.show", Context.MODE_PRIVATE);
		 editor = act.getSharedPreferences("Efun.web.show", Context.MODE_PRIVATE).edit();
		// This is null when the extra is absent, which onCreate checks before using the list.
		arrayList = act.getIntent().getStringArrayListExtra("URLLIST");
		noticeUrl = act.getIntent().getStringExtra("noticeUrl");
		isSystemNotice = sharedata.getBoolean("isSystemNotice", false);
		beforTime = sharedata.getString("beforTime", "");
		// The key is spelled "chekboxText", and it must match the key the sender uses.
		checkBoxText = act.getIntent().getStringExtra("chekboxText"); 
	}

	/**
	 * 广告是否今天需要弹出
	 * @return  true：显示广告    false:不显示广告 
	 */
	public static boolean jurdgeShow() {
		
		// CurrentTime is refreshed on each call and becomes the new beforTime whenever a new day
		// is detected or no time was stored yet.
		CurrentTime = System.currentTimeMillis();
		
		if (!EfunStringUtil.isEmpty(beforTime)) {
			try {
				int result = isYeaterday(new Date(Long.parseLong(beforTime)),new Date(CurrentTime));
				// Any result of 0 or more means the stored time is before today's midnight, so the
				// opt-out is reset to 0 and today's time is stored. If parsing fails, the
				// exception is only printed and the flag stays as it was.
				if (result >= 0) {
					editor.putString("beforTime", String.valueOf(CurrentTime));
					editor.putInt("isShow", 0);
					editor.commit();
					Log.i("efun", "昨天已经过去了！广告可以显示出来。");
				}else {
					Log.i("efun", "今天还没过完！");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			// First run: only the time is stored; isShow keeps its default of 0, so the ads show.
			Log.i("efun", "第一次启动当前时间:"+CurrentTime);
			editor.putString("beforTime", String.valueOf(CurrentTime));
			editor.commit();
		}
		
		// The return value depends only on isShow, read after any reset above: 1 means the user
		// opted out for the current day.
		showFlag = sharedata.getInt("isShow", 0);
		if (showFlag == 1) {
			Log.i("efun", "玩家今天勾选了不显示，并且系统公告页面为空！");
			return false;
	   }
		return true;
	} 
	/** 
	 * 判断是否过去的一天，只判断比较老的时间和现在的时间是否是同一天，超过当前时间的一天都认为是新的一天
	 * @param oldTime
	 * @param newTime 
	 * @return  0:是新的一天（昨天）。 1:是新的一天（更早）。   -1不是新的一天。    
	 */  
	private static int isYeaterday(Date oldTime, Date newTime) throws ParseException{  
	    // Truncates newTime to local midnight by formatting and re-parsing it, then compares
	    // midnight minus oldTime. Example: oldTime yesterday 15:00 gives 9 hours, so 0; two days
	    // ago gives more than a day, so 1; today 08:00, or exactly midnight, gives 0 or less, so
	    // -1.
	    if (newTime == null) {  
	        newTime = new Date();  
	    }  
	    // The pattern keeps only the date, so parsing it back yields the start of that day in the
	    // default time zone.
	    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
	    String newDay = sf.format(newTime);
	    Date newDayStart = sf.parse(newDay);
	    if ((newDayStart.getTime()-oldTime.getTime()) > 0 && (newDayStart.getTime()-oldTime.getTime()) <= DateUtils.DAY_IN_MILLIS) {
	    		return 0;
		}else if ((newDayStart.getTime()-oldTime.getTime()) <= 0) {
	        return -1;
	    }else {  
	        return 1;
	    } 
	}
	
	
	
	
	
	boolean isPortrait;
	/**
	 * Notice-mode header: a back button at the top left and a close button at the top right that
	 * finishes the activity and reports closing.
	 */
	private void initTop(boolean isPortrait) {
		
		initBackButton();
		
        iv = new ImageView(this);

        LayoutParams close_params ;
        if (isPortrait) {
        	// Example for screenHeight 1920 in portrait: the close button is 76 by 60 pixels, and
        	// its margins below are 1920/10/6 = 32.
        	close_params = new RelativeLayout.LayoutParams(screenHeight / 25, screenHeight / 32);
		}else {
			close_params = new RelativeLayout.LayoutParams(screenHeight / 17, screenHeight / 22);
		}
        close_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);// 关闭按钮放到标题栏的最右侧
        close_params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        close_params.rightMargin = (screenHeight / 10) / 6;
        close_params.topMargin = (screenHeight / 10) / 6;
        iv.setLayoutParams(close_params);
        iv.setBackgroundDrawable(new SetImageView(this).setClickState("efun_kr_close_top_down", "efun_kr_close_top_up"));
        rl_mainBody.addView(iv);

        iv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	finish();
            	EfunOpenWeb.getCloseCallBack().webViewClosed();
            }
        });
		
	}


	/**
	 * The bar is screenHeight/20 high in portrait and /14 in landscape, matching what
	 * addAdsWebView subtracts from the WebView, so the bar fills the space under the page. For
	 * 1920 in portrait that is 96 pixels.
	 */
	private void initButtom(boolean isPortrait) {
		background_buttom = new ImageView(this);
		RelativeLayout.LayoutParams backgroud_params ;
		if (isPortrait) {
			backgroud_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, screenHeight / 20);
		}else {
			backgroud_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, screenHeight / 14);
		}
        backgroud_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        // The same number is passed as the value of the WebView's ALIGN_PARENT_TOP rule, where any
        // non-zero value just turns the rule on.
        background_buttom.setId(5555446);
        background_buttom.setLayoutParams(backgroud_params);
        background_buttom.setBackgroundResource(getIDByName("efun_kr_bc_buttom"));
        
        rl_mainBody.addView(background_buttom);
        
        // Making the bar and root clickable lets them consume taps that land on the bar.
        background_buttom.setClickable(true);
        rl_mainBody.setClickable(true);
        
        // Ad mode gets the top-left back button too, drawn over the page.
        initBackButton();
		
        iv = new ImageView(this);
        LayoutParams close_params ;
        if (isPortrait) {
        	close_params = new RelativeLayout.LayoutParams(screenHeight / 27, screenHeight / 34);
		}else {
			close_params = new RelativeLayout.LayoutParams(screenHeight / 19, screenHeight / 23);
		}
        close_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        close_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        close_params.rightMargin = (screenHeight / 13) / 6;
        close_params.bottomMargin = (screenHeight / 15) / 6;
        iv.setLayoutParams(close_params);
        iv.setBackgroundDrawable(new SetImageView(this)
                .setClickState("efun_web_close_down", "efun_web_close_up"));
        rl_mainBody.addView(iv);
        // Must run after iv holds the bottom close button, because the listener is set on iv.
        onCloseButtonClick();
	}
	/**
	 * Each tap decrements remainingCount and loads the next URL while it is above 0. With three
	 * URLs: the first tap gives 2 and index 1, the second gives 1 and index 2, the third gives 0
	 * and closes. On close, a ticked box (flag false) stores isShow=1, so jurdgeShow returns false
	 * until a later day resets it.
	 */
	private void onCloseButtonClick() {
		iv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	remainingCount--;
            	if (remainingCount > 0) {
            		urlIndex +=1;
	            	wv.loadUrl(adsURL[urlIndex].toString());
	            	Log.i("efun",adsURL[urlIndex].toString());
            	}else {
            		if (!flag) {
                		editor.putInt("isShow", 1);
                		editor.commit();
                		Log.i("efun", "checkbox改变，今天内不再弹出广告！");
    				}
            		KRADSWebView.this.finish();
            		EfunOpenWeb.getCloseCallBack().webViewClosed();
				}
            	
          }
        });
		
	}

	
	/**
	 * The checkbox image gets id 12 so the label placed after it can use RIGHT_OF 12; the flags
	 * argument is not read.
	 */
	private void showCheckBox(boolean flags, boolean isPortrait) {
		box = new ImageView(this);
		
        RelativeLayout.LayoutParams box_params ;
        if (isPortrait) {
        	box_params = new RelativeLayout.LayoutParams(screenHeight / 27, screenHeight / 27);
		}else {
			box_params = new RelativeLayout.LayoutParams(screenHeight / 20, screenHeight / 20);
		}
        
        box_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        box_params.leftMargin = (screenHeight / 15) / 6;
        if (isPortrait) {
        	 box_params.bottomMargin = (screenHeight / 15) / 10;
		}else {
	        box_params.bottomMargin = (screenHeight / 12) /6;
		}
        box.setId(12);
        box.setBackgroundResource(getIDByName("efun_kr_checkbox_no"));
        box.setLayoutParams(box_params);
        box.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Swaps the image and the flag together, so the picture always matches flag.
				if (flag) {
					box.setBackgroundResource(getIDByName("efun_kr_checkbox_yes"));
					flag = false;
				} else {
					box.setBackgroundResource(getIDByName("efun_kr_checkbox_no"));
					flag = true;
				}
			}
		});
        rl_mainBody.addView(box);
		int textWidth, textHeight;
        if (isPortrait) {
            // Keeps the label image's 259:40 aspect. For 1920 in portrait: 1920/33 = 58, then *4/5
            // = 46 high and 46*259/40 = 297 wide; with custom text the height becomes 232/2.5 =
            // 92.
            textWidth = (int) (screenHeight / 33 * 4 / 5 * 259 / 40f);
            textHeight = screenHeight / 33 * 4 / 5;
            if (!EfunStringUtil.isEmpty(checkBoxText)) {
            	textHeight = (int) (screenHeight / 33 * 4 /2.5);
			}
		}else {
			textWidth = (int) (screenHeight / 20 * 4 / 5 * 259 / 40f);
            textHeight = screenHeight / 20 * 4 / 5;
            if (!EfunStringUtil.isEmpty(checkBoxText)) {
            	// In landscape, the height for custom text is also based on screenHeight/33, not
            	// /20.
            	textHeight = (int) (screenHeight / 33 * 4 /1.5);
			}
		}


        // Custom text is shown as a single-line TextView that sizes itself; without it, a fixed
        // image of textWidth by textHeight is used instead.
        if (!EfunStringUtil.isEmpty(checkBoxText)) {
        	TextView checkBoxTextUI = new TextView(this);
        	RelativeLayout.LayoutParams textParam2 = new RelativeLayout.LayoutParams(
        			RelativeLayout.LayoutParams.WRAP_CONTENT,textHeight);
        	textParam2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        	textParam2.addRule(RelativeLayout.RIGHT_OF, 12);  
        	checkBoxTextUI.setText(checkBoxText);
        	checkBoxTextUI.setSingleLine();
        	// TextView.setTextSize(float) treats the value as sp, so the int from setTextSize is
        	// used as a scaled-pixel size.
        	checkBoxTextUI.setTextSize(EfunAdsWallUtil.setTextSize(getBaseContext(), 4.0f));
        	checkBoxTextUI.setTextColor(Color.BLACK);
        	checkBoxTextUI.setLayoutParams(textParam2);
        	rl_mainBody.addView(checkBoxTextUI);
				
		}else {
			LayoutParams text_params = new RelativeLayout.LayoutParams(textWidth, textHeight);	
			text_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			text_params.addRule(RelativeLayout.RIGHT_OF, 12);  
	        text_params.leftMargin = (screenHeight / 10) / 6;
	        text_params.bottomMargin = (screenHeight / 10) / 6;
	        text = new ImageView(this);
	        text.setLayoutParams(text_params);
	        text.setBackgroundResource(getIDByName("efun_kr_word"));
	        rl_mainBody.addView(text);
		}

		
	}

	
	RelativeLayout.LayoutParams wv_params;

	WebSettings webSettings;

	/**
	 * The height leaves out exactly the bottom bar's height for the same orientation; an existing
	 * WebView is reused and only gets new settings and layout.
	 */
	private void addAdsWebView() {
		if (isPortrait) {
			wv_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					screenHeight - screenHeight / 20); 
		}else {
			wv_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					screenHeight - screenHeight / 14); 
		}

        if (wv == null) {
    		wv = new WebView(this);
		}
        
        webSettings =wv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Image loading stays blocked until onPageFinished turns it back on.
        webSettings.setBlockNetworkImage(true); 
        wv_params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 5555446);
        wv.setLayoutParams(wv_params);
        rl_mainBody.addView(wv);
	}
	
	private void addSystemWebView() {
		// Notice mode has no bottom bar, so the WebView fills the whole layout.
		wv_params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); 

        if (wv == null) {
    		wv = new WebView(this);
		}
        
        webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(true); 
        wv_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        wv.setLayoutParams(wv_params);
        rl_mainBody.addView(wv);
	}
	
	
	
	
	/**
	 * 获取手机屏幕
	 * 
	 */
	private void getDis() {
		// Creates the root layout as well as reading the screen size, so it must run before
		// anything is added to rl_mainBody.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	    screenWidth = wm.getDefaultDisplay().getWidth();
	    screenHeight = wm.getDefaultDisplay().getHeight();
	    
	    
		rl_mainBody = new RelativeLayout(this);
		rl_mainBody.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * getIdentifier returns 0 when no drawable has that name.
	 */
	private int getIDByName(String picName) {
		return getResources().getIdentifier(picName, "drawable",
				getPackageName());
	}
	
	/**
	 * This view only lends its resources for building press-state drawables; the shown code never
	 * adds it to a layout.
	 */
	public static class SetImageView extends View {

        public SetImageView(Context context) {
            super(context);
        }

        public StateListDrawable setClickState(String pressName,
                String unpressName) {

            // A StateListDrawable uses the first state set that matches, so the pressed or focused
            // images win over the plain enabled one, and EMPTY_STATE_SET catches whatever is left.
            StateListDrawable drawable = new StateListDrawable();
            drawable.addState(View.PRESSED_ENABLED_STATE_SET, getResources().getDrawable(getIDByName(pressName)));
            drawable.addState(View.ENABLED_FOCUSED_STATE_SET, getResources().getDrawable(getIDByName(pressName)));
            drawable.addState(View.ENABLED_STATE_SET, getResources().getDrawable(getIDByName(unpressName)));
            drawable.addState(View.FOCUSED_STATE_SET, getResources().getDrawable(getIDByName(pressName)));
            drawable.addState(View.EMPTY_STATE_SET, getResources().getDrawable(getIDByName(unpressName)));

            return drawable;
        }

        private int getIDByName(String picName) {
            return this.getResources().getIdentifier(picName, "drawable",
                    this.getContext().getPackageName());
        }
    }

	public ValueCallback<Uri> mUploadMessage;
	public static final int FILECHOOSER_RESULTCODE = 1;

	/**
	 * A cancelled pick or missing data sends null. Clearing mUploadMessage afterwards keeps one
	 * callback from receiving two results.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage)
				return;
			Uri result = data == null || resultCode != RESULT_OK ? null : data
					.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}

	// 设置回退 覆盖Activity类的onKeyDown(int keyCode, KeyEvent event)方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history. With no history it finishes and reports closing,
		// and other keys go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {
			wv.goBack(); // goBack()表示返回上一个页面
			Log.e("efun", "onKeyDown......");
			return true;
		}
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		KRADSWebView.this.finish();
		EfunOpenWeb.getCloseCallBack().webViewClosed();
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Added in both modes at the top left; a tap moves back in history unless the current URL
	 * equals noticeUrl.
	 */
	private void initBackButton() {
		ImageView backbtn = new ImageView(this);
        backbtn.setBackgroundDrawable(new SetImageView(this).setClickState("efun_kr_back_web_down", "efun_kr_back_web_up"));
        
        LayoutParams back_params ;
        if (isPortrait) {
        	back_params = new RelativeLayout.LayoutParams(screenHeight / 20, screenHeight / 24);
		}else {
			back_params = new RelativeLayout.LayoutParams(screenHeight / 14, screenHeight / 19);
		}
        
        back_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        back_params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        if (isPortrait) {
        	back_params.leftMargin = (screenHeight / 13) / 5;//左边距
        	back_params.topMargin = (screenHeight / 8) / 11;//上边距
		}else {
			back_params.leftMargin = (screenHeight / 12) / 6;//左边距
	        back_params.topMargin = (screenHeight / 10) / 11;//上边距
		}
        
        
        backbtn.setLayoutParams(back_params);
        rl_mainBody.addView(backbtn);

        backbtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	// In ad mode noticeUrl is normally null, and equals(null) is false, so the tap
            	// always goes back there.
            	if (!wv.getUrl().equals(noticeUrl)) {
            		wv.goBack(); // goBack()表示返回上一个页面
				}
               
            }
        });
	}

}
