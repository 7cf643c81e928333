/*
 * Decides whether to open an ad and notice web screen, and builds the URLs it shows. ininUrlBean
 * must run first to fill the static URLBean. efunStartNoticeWall then fetches a notice config
 * asynchronously and copies its time window, block lists, white list and URLs into fields. It
 * appends the bean's signed query string to each non-empty ad URL and runs the gate: either a
 * white-listed user, or a current time inside the window with no blocked platform, version or
 * package. If the gate passes, KRADSWebView is started; otherwise the close callback fires.
 */
package com.talnora.web.ads.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.talnora.core.beans.GameNoticeConfigBean;
import com.talnora.core.cipher.EfunCipher;
import com.talnora.core.db.EfunDatabase;
import com.talnora.core.task.EfunCommandCallBack;
import com.talnora.core.task.command.abstracts.EfunCommand;
import com.talnora.core.tools.EfunLocalUtil;
import com.talnora.core.tools.EfunResourceUtil;
import com.talnora.core.tools.EfunStringUtil;
import com.talnora.core.url.EfunDynamicUrl;
import com.talnora.krui.callback.EfunRestarGameCallback;
import com.talnora.web.ads.bean.URLBean;
import com.talnora.web.ads.inter.EfunAdsWeb;
import com.talnora.web.ads.view.KRADSWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * @功能：图文广告墙
 */
public class EfunOpenWeb extends EfunAdsWeb {
	/**
	 * Ad URLs with the query string appended, in the order pay, sns, consult, service. The web
	 * screen receives them under "URLLIST".
	 */
	ArrayList<String> listUrl = new ArrayList<String>();
	/**
	 * Shared by all instances and replaced on each ininUrlBean call. While it is null,
	 * efunStartNoticeWall only shows a toast.
	 */
	static URLBean bean;
	Context context;
	/**
	 * Reset to -1 on each start. judgeTwoStep sets it to 2 when the notice URL is empty, and to 1
	 * when the ad list is empty as well.
	 */
	int judgeState = -1;
	/**
	 * Static, so getCloseCallBack can reach it without an instance; the most recent start
	 * overwrites it.
	 */
	static EfunAdsWeb.CloseCallBack closeCallBack;
	/**
	 * Filled from the notice config and compared only with each other; the device clock is not
	 * used.
	 */
	long startTime ;
	long endTime;
	long currentTime;
	String packageName;
	String appPlatForm;
	String version;
	String whiteListName;
	String payUrl;
	String snsUrl;
	String cosultUrl;
	String serviceUrl;
	String noticeUrl;
	/**
	 * Each flag is true when this app's platform, version or package appears in the matching
	 * '|'-separated block list.
	 */
	boolean appPlatform_bool;	
	boolean version_bool;		
	boolean packageName_bool;	
	boolean whiteListName_bool; 


	/**
	 * Returns the callback from the latest start, or null if no start has run.
	 */
	public static EfunAdsWeb.CloseCallBack getCloseCallBack() {
		return closeCallBack;
	}

	String text = "";// 不再显示的文案

	/**
	 * The close callback is skipped in two cases: when bean is null, and when the fetched config
	 * is null. Both show only a toast.
	 */
	@Override
	public void efunStartNoticeWall(final Activity context, EfunAdsWeb.CloseCallBack callBack, String text) {
		this.context = context;
		this.text = text;
		closeCallBack = callBack;

		if(bean!=null){
			EfunDynamicUrl.initGameNoticeConfig(new EfunCommandCallBack() {
				
				@Override
				public void cmdCallBack(EfunCommand command) {
					
					// Read only after the fetch command reports back, so the bean reflects the
					// config just loaded.
					GameNoticeConfigBean beans = EfunDynamicUrl.getGameNoticeConfigBean(context);
					if(null == beans){
						Log.i("efun", "请先检查 [GameNoticeConfigBean],它是空的");
						Toast.makeText(context, "Network Error !", Toast.LENGTH_SHORT).show();
						return;
					}
					
					initGetGameNoticeBean(beans);
					// Only this start's URLs and notice state count, also when the instance starts again.
					listUrl.clear();
					judgeState = -1;
					
					// Empty config URLs are skipped, so the list holds between zero and four
					// entries.
					if(EfunStringUtil.isNotEmpty(payUrl)){
						listUrl.add(getSplicedUrl(payUrl));	
					}
					
					if(EfunStringUtil.isNotEmpty(snsUrl)){
						listUrl.add(getSplicedUrl(snsUrl));	
					}
					
					if(EfunStringUtil.isNotEmpty(cosultUrl)){
						listUrl.add(getSplicedUrl(cosultUrl));	
					}
					
					if(EfunStringUtil.isNotEmpty(serviceUrl)){
						listUrl.add(getSplicedUrl(serviceUrl));	
					}
					
					//先判断大的开启时间段再判断二阶段确认.
					if(startJudgeOneStep(context)){
						//如果开启时间段内,那么进入如下二次确认广告，达到白名单开启，二次确认关闭的功能
						KRADSWebView.getParams(context);					
						// getParams must run first to load sharedata. When isSystemNotice is set,
						// the notice URL alone decides whether the screen opens. Otherwise
						// jurdgeShow must agree and at least one ad URL must exist.
						if(KRADSWebView.sharedata.getBoolean("isSystemNotice", false)){
							if(EfunStringUtil.isNotEmpty(noticeUrl)){
								startActivity(context);
							}else{
								closeCallBack.webViewClosed();
							}
						}else{
							if(KRADSWebView.jurdgeShow() && !listUrl.isEmpty()){
								startActivity(context);
							}else{
								closeCallBack.webViewClosed();
							}
						}
					}else{
						// The gate failed, so the caller is told at once that nothing will be
						// shown.
						closeCallBack.webViewClosed();
					}
				}
			}, context, EfunResourceUtil.findStringByName(context, "efunGameCode"),EfunResourceUtil.findStringByName(context, "serverUrl"),EfunResourceUtil.findStringByName(context, "serverUrl"));
		}else{
			Toast.makeText(context,"请先调用EfunOpenWeb.ininUrlBean(Context context).setAppPlatform(\"e000X\")", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * The extra keys "URLLIST", "noticeUrl" and "chekboxText" are the names the web screen must
	 * read.
	 */
	private void startActivity(Activity context){
		Intent intent = new Intent();
		intent.setClass(context, KRADSWebView.class);
		intent.putStringArrayListExtra("URLLIST", listUrl);
		intent.putExtra("noticeUrl", noticeUrl);
		intent.putExtra("chekboxText", text);
		context.startActivity(intent);
	}
	/**
	 * @description 初始化URLBean静态变量
	 *
	 */
	public static URLBean ininUrlBean(Context context) {
		// The app key is used only inside the signature and is not sent as a parameter itself.
		String appkey = EfunResourceUtil.findStringByName(context,"efunAppKey");
		bean = new URLBean();
		bean.setVersions(EfunLocalUtil.getVersionName(context));// 版本号
		bean.setActivityCode(EfunResourceUtil.findStringByName(context,"efun_activity_code"));//后台配置的code（区别不同的activity）
		bean.setGameCode(EfunResourceUtil.findStringByName(context,"efunGameCode"));//游戏ID
		bean.setLanguage(EfunResourceUtil.findStringByName(context,"efunLanguage"));//语言
		bean.setTimestamp(System.currentTimeMillis());//时间戳
		// The signature is the MD5 of appkey + timestamp + gameCode + activityCode. For example,
		// key "k", time 1000, game "g1" and activity "a2" hash "k1000g1a2". The timestamp is fixed
		// here, so every URL built later reuses it until the next ininUrlBean call.
		bean.setSignature(EfunStringUtil.toMd5(appkey 
				+ bean.getTimestamp()
				+ bean.getGameCode() + bean.getActivityCode(),false));//签名
		bean.setUniqueCode(EfunLocalUtil.getLocalMacAddress(context));//获取设备唯一标识
		bean.setPackageName(context.getPackageName());//包名
	
		String data = "";
		// If any user lookup throws, including an Error, data becomes empty and the bean is still
		// returned.
		try {
			bean.setUserid(EfunRestarGameCallback.getUser().getUserId().toString());//如果为空，没问题
			bean.setSign(EfunRestarGameCallback.getUser().getSign());// 如果为空，没问题
			bean.setLogin_timestamp(EfunRestarGameCallback.getUser().getTimestamp()+"");// 如果为空，没问题
			// Example result: {"userid":"42","sign":"s","timestamp":"1700"}.
			data = "{\"userid\":\"" + 
					bean.getUserid() + "\"," +
					"\"sign\":" + "\"" + 
					bean.getSign() + "\"," +
					"\"timestamp\":" + "\"" + 
					bean.getLogin_timestamp() + "\"}";
			
			bean.setData(data);
		} catch (Error e) {
			e.printStackTrace();
			bean.setData("");
		}catch (Exception e) {
			e.printStackTrace();
			bean.setData("");
		}
		// data中含有登录签名，日志只记录用户ID
		Log.w("efun", "广告墙data字段:" + (EfunStringUtil.isNotEmpty(data) ? "userid=" + bean.getUserid() : ""));
		return bean;
	}
	
	/**
	 * @description 封装参数到数组中
	 * @return List<NameValuePair>
	 */
	private List<NameValuePair> getURLBean() {
		// The list order is the order of the query string. roleid, appPlatform and activityType
		// are not set here. They carry whatever the caller set on the bean that ininUrlBean
		// returned.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("timestamp", bean.getTimestamp().toString())); // 时间戳
		params.add(new BasicNameValuePair("signature", bean.getSignature())); // 签名
		params.add(new BasicNameValuePair("gameCode", bean.getGameCode())); // 游戏识别码
		params.add(new BasicNameValuePair("activityCode", bean.getActivityCode()));// 后台配置的code（区别不同的activity
		params.add(new BasicNameValuePair("versions",
				String.valueOf(bean.getVersions()))); // 版本号
		params.add(new BasicNameValuePair("language", bean.getLanguage()));// 语言
		params.add(new BasicNameValuePair("data", bean.getData()));// 用户信息
		params.add(new BasicNameValuePair("uniqueCode", bean.getUniqueCode()));// 手机唯一标识
		params.add(new BasicNameValuePair("roleid", bean.getRoleid()));// 如果为空，没问题
		params.add(new BasicNameValuePair("packageName", bean.getPackageName()));// 包名
		params.add(new BasicNameValuePair("appPlatform", bean.getAppPlatform()));// 平台
		params.add(new BasicNameValuePair("activityType", bean.getActivityType()));//公告或者活动
		return params;
	}

	/**
	 * 判断广告墙何种情况下才打开功能：白名单，活动时间段，平台，包名，版本
	 * 
	 * @param ctx
	 * @return
	 */
	private boolean startJudgeOneStep(Context ctx) {
		// A white-list match opens the wall by itself, bypassing the time window and the block
		// lists. Only a non-match or an empty white list falls through to the window check.
		boolean status = false;
		if(null == bean){
			Log.i("efun", "bean返回为Null,请检查S2S启动的时候是否初始化动态域名");
			return false;
		}
		
		if(EfunStringUtil.isNotEmpty(whiteListName)){
			status = judgeThreeStep();
			Log.e("efun", "白名单验证返回：" + status);
		}
		
		if(!status){
			try {
				// Both bounds are strict. With start 100 and end 200, a current time of 100 closes
				// the wall and 150 passes on to judgeTwoStep.
				if (startTime<currentTime&&endTime > currentTime) {
					Log.i("efun", "广告墙活动时间正在进行中");
					status = judgeTwoStep();
				}else {
					Log.i("efun", "startTime:" + startTime);
					Log.i("efun", "endTime:" + endTime);
					Log.i("efun", "currentTime:" + currentTime);
					Log.i("efun", "广告墙活动时间已超出范围，关闭！");
					// This only logs; it does not change the result.
					if (EfunDatabase.getSimpleBoolean(context, "Efun.web.show", "isSystemNotice"))
						Log.e("efun", "公告功能关闭1.");
					status = false;
				}
			} catch (Exception e) {
				status = false;
				e.printStackTrace();
			}
		}
		
		return status;
	}

	/**
	 * 如果有需要屏蔽的包名，平台，版本，状态关闭。没有需要屏蔽的继续.第二判断
	 * 
	 * @return
	 */
	private boolean judgeTwoStep() {
		//如果有需要屏蔽的...状态为false ,否则为为ture
		if(!appPlatform_bool && !version_bool && !packageName_bool){
			// Nothing is blocked. The result is true if the first ad URL is non-empty, or if the
			// ad list is empty but the notice URL is not. For example, no ads and notice "n"
			// leaves judgeState at -1 and returns true.
			Log.i("efun", "平台，版本号，包名没有要屏蔽的，可以开启广告墙功能...");
			//===================================系统公告===================================
			if(EfunStringUtil.isNotEmpty(noticeUrl)){
				Log.e("efun", "系统公告:"+noticeUrl);
			}else{
				judgeState = 2;
			}
			//===================================广告墙===================================
			if(listUrl != null && listUrl.size() > 0 && !EfunStringUtil.isEmpty(listUrl.get(0))){
				for (int i = 0; i < listUrl.size(); i++) {
					// 只记录地址部分，参数中含有签名和用户信息
					String adUrl = listUrl.get(i);
					// Only the part before '?' is logged, because the query carries the signature
					// and user data.
					int queryStart = adUrl.indexOf('?');
					Log.e("efun", "广告URL:"+(queryStart >= 0 ? adUrl.substring(0, queryStart) : adUrl));
				}
				return true;
			}
			Log.i("efun", "广告的地址全部为空Null");
			// Reached only when there are no ads. A notice URL alone still opens the wall.
			if(judgeState != 2)
				return true;//如果公告有地址则返回TRUE,否则是false
			judgeState = 1;
			if(judgeState == 1)
				Log.i("efun", "广告和公告地址都为空，功能关闭！");
		}else{
			Log.i("efun", "appPlatform,version,packagename有需要屏蔽的.");
			Log.i("efun", "appPlatform:"+appPlatForm +"____version:"+version+"____packageName:"+packageName);
			if (EfunDatabase.getSimpleBoolean(context, "Efun.web.show", "isSystemNotice"))
				Log.e("efun", "公告功能关闭2.");
		}
		return false;
	}

	/**
	 * 白名单账号验证：本地登录账号在白名单中则返回true
	 * @return
	 */
	private boolean judgeThreeStep() {
		//判断是否是白名单用户账号.先获取本地登录名称
		Log.i("efun", "白名单字段不为空，广告墙开启白名单账号限制功能。");
		// The last login name is read from local storage under LOGIN_USERNAME and decrypted before
		// it is compared with the white list.
		String userName = EfunCipher.decryptEfunData(EfunDatabase.getSimpleString(context, "Efun.db", "LOGIN_USERNAME"));
		whiteListName_bool = splitStringToArrayAndEquals(context, whiteListName, userName);
		return whiteListName_bool; //如果包含返回ture
	}

	/**
	 * Must run before startJudgeOneStep, because every field it checks, including the three block
	 * flags, is set here.
	 */
	private void initGetGameNoticeBean(GameNoticeConfigBean gncbean){
		startTime = gncbean.getStartTime();
		endTime= gncbean.getEndTime();
		currentTime = gncbean.getCurrentTime();
		Log.e("efun", "startTime:" + startTime);
		Log.e("efun", "endTime:" + endTime);
		Log.e("efun", "currentTime:" + currentTime);
		packageName = gncbean.getPackageName();//屏蔽Package名称
		appPlatForm = gncbean.getAppPlatform();//屏蔽平台
		version = gncbean.getVersion();//需要屏蔽的Version版本
		whiteListName = gncbean.getWhiteListNames();//多个账号用|分隔.如果为空，pass.如果有值，走第三步验证
		payUrl = gncbean.getPayUrl();//支付地址
		snsUrl = gncbean.getSnsUrl();
		cosultUrl = gncbean.getConsultUrl();
		serviceUrl = gncbean.getServiceUrl();
		noticeUrl = gncbean.getGameUrl();
		
		// This app's platform comes from the efunAppPlatform string resource, its version from the
		// installed version name, and its package from the context.
		appPlatform_bool = splitStringToArrayAndEquals(context, appPlatForm, EfunResourceUtil.findStringByName(context,"efunAppPlatform"));
		version_bool = splitStringToArrayAndEquals(context, version, EfunLocalUtil.getVersionName(context));
		packageName_bool = splitStringToArrayAndEquals(context, packageName, context.getPackageName());
	}

	
	/**
	 * Matching is exact and case-sensitive, with no trimming. Config "1.0|1.2" with expected "1.2"
	 * gives true, but "1.2 " does not match. A null or empty config always gives false.
	 */
	private boolean splitStringToArrayAndEquals(Context ctx,String configValue,String expected){
		boolean flag = false;
		if(EfunStringUtil.isNotEmpty(configValue)){
			String[] params = configValue.split("\\|");
			for (int i = 0; i < params.length; i++) {
				Log.i("efun", params[i]);
				if(params[i].equals(expected)){
					flag = true;
					break;
				}
			}
		}
		return flag;
	}
	
	/**
	 * Returns url + "?" + query, for example pay.html?timestamp=1000&signature=…&…&activityType=….
	 * If encoding fails, the query is empty and the URL ends in a bare '?'.
	 */
	private String getSplicedUrl(String url){
		StringBuilder stringBuilder = new StringBuilder();
		String prams = "";
		try {
			for (NameValuePair nameValuePair : getURLBean()) {
				// Each value is encoded on its own, so '=' and '&' stay separators. A null
				// parameter value is appended as the text "null".
				stringBuilder.append(nameValuePair.getName()).append("=").append(URLEncoder.encode(String.valueOf(nameValuePair.getValue()), "UTF-8")).append("&");
			}
			// lastIndexOf("&") drops the trailing '&' left by the loop.
			prams = stringBuilder.substring(0,stringBuilder.lastIndexOf("&"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return url + "?" + prams;
				
	}
		
}
