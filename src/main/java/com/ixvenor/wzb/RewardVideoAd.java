/*
 * Process-wide singleton that loads reward video ads through the Tb ad SDK and reports their
 * outcome. init or loadAd stores the context and an ACache; loadAd then calls loadReward, which
 * asks for a vertical reward video for the current uuid and allows one request at a time through
 * isLoad. The SDK callbacks release isLoad when the ad is exposed, closed or fails, pass a reward
 * to the registered listener, and on close post a "closeAd" MessageToday event with 3 through
 * EventBus and drop the listener. The stored context must be an Activity, because both load
 * methods cast it.
 */
package com.ixvenor.wzb;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.ads.admob.bean.RewardPosition;
import com.ixvenor.wzb.api.MessageToday;
import com.ixvenor.wzb.listener.IRewardVideoAdListener;
import com.ixvenor.wzb.tools.ACache;
import com.tb.mob.TbManager;
import com.tb.mob.bean.Position;
import com.tb.mob.config.TbRewardVideoConfig;

import java.util.HashMap;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class RewardVideoAd {
	private static final String TAG = "----RewardVideoAd";
	/**
	 * volatile makes the instance built under the lock visible to threads that read it in
	 * getInstance's unlocked first check.
	 */
	private static volatile RewardVideoAd sInst ;
	public HashMap<String, Object> init_info=new HashMap<String, Object>();
	public HashMap<String, Object> splash_fm_info=new HashMap<String, Object>();
	public HashMap<String, Object> ad_info=new HashMap<String, Object>();
	protected ACache mcache;
	public boolean is_need_close_banner=false;
	public String uuid="";
	int errorCode=0;
	private String imei;
	private String mOAID;

	public static RewardVideoAd getInstance() {
		if (sInst == null) {
			synchronized (RewardVideoAd.class) {
				if (sInst == null) {
					sInst = new RewardVideoAd();
				}
			}
		}
		return sInst;
	}
	public void setUuid(String uid) {

		uuid =uid;
		Log.e("----","----:setUUID:"+uuid);
	}

	/**
	 * Only stores the context, cache and user id; no ad is requested here.
	 */
	public void init(Context context,String uid) {
		mContext = context;
		mcache = ACache.get(context);
		uuid = uid;

	}
	private void loadNow(){
		// Replaces both maps with the objects cached under "init_info" and "splash_fm_info"; the
		// casts are unchecked.
		init_info=(HashMap<String, Object>) mcache.getAsObject("init_info");
		splash_fm_info=(HashMap<String, Object>) mcache.getAsObject("splash_fm_info");
	}


	public void loadAd(Context context) {
		mContext = context;
		mcache = ACache.get(context);
		Log.e(TAG, "loadAd---");
        loadReward();
	}

	public boolean now_is_ready=false;
	public boolean now_is_success=false;

	private int delay_second=3;
	public boolean isReady() {
		return now_is_ready;
	}

	public void showAd(Context context,String interval) {
		mContext = context;
		fail_load_ad_num=0;

	}

	public interface Callback {
		void notice(String msg);
	}

	public String reward_load_list="csj,csj,csj,csj";
	public String reward_ad_type="csj";
	public int is_ready_sig=0;

	public boolean waterfall_is_ready=false;

	public String use_cp="no";
	/** Set by the screen that shows the ad; told when the view earns its reward, then cleared at the close. */
	public IRewardVideoAdListener listener;

	private int start_show_ad = 0;
	private int fail_load_ad_num = 0;
	private String task_id="";
	private static final Random RANDOM = new Random();
	private static Handler handler;
	/**
	 * Static and shared, so the context from the latest init, loadAd or showAd call is the one
	 * every later request uses.
	 */
	private static Context mContext;
	private static long lastClickTime_splash = 0l ;
	private static long lastClickTime =0l ;
	private static RewardVideoAd instance;
	private static boolean sInit;


	/**
	 * 加载激励广告
	 */
	private void loadRewardVideo(boolean playNow, TbManager.Orientation orientation) {

		// userId is built as ""+uuid, so a null uuid is sent as the text "null".
		TbManager.loadRewardVideo(new TbRewardVideoConfig.Builder()      // 激励视频广告请求类
						.codeId("YOUR_REWARD_VIDEO_CODE_ID")      //广告位ID（必传）
						.userId(""+uuid)                        //用户ID用于标识身份及服务器回调验证（必传）
						.callExtraData("extraData")          //服务端验证回调扩展数据（非必传）
						.playNow(playNow)                  //广告成功等待展示(默认true)。false则开发者手动调用
						.orientation(orientation)   //广告方向  默认竖版
						.build()                                 //构建请求参数(必传)
				, (Activity) mContext
				, new TbManager.RewardVideoLoadListener() {              //激励视频广告监听
					@Override
					public void getSDKID(Integer sdkCode, String sdkName) {
						// 广告平台SDK身份ID  仅供自己观察确认广告平台是否正确
					}
					@Override
					public void onRewardVideoCached(RewardPosition rewardPosition) {
						//激励视频本地缓存成功  需要开发者手动调用show() 展示广告
					}
					@Override
					public void onExposure(String requestId, Position positionId) {
						//激励视频曝光
					}
					@Override
					public void onClick() {
					}

					@Override
					public void onRewardVerify() {
					}                   //激励视频播放完成（服务器验证）
					@Override
					public void onSkippedVideo() {
					}                      //激励视频播放中用户点击跳过
					@Override
					public void onClose() {                              //激励视频关闭广告
						EventBus.getDefault().post(MessageToday.getInstance("closeAd", 3));
						start_show_ad=0;
					}
					@Override
					public void onFail(String message) {
					}                //激励视频广告失败
				});
	}

	/**
	 * True from the start of a request until exposure, close or failure; loadAd calls in between
	 * do nothing.
	 */
	private boolean isLoad = false;

	private void loadReward() {
		if (isLoad) return;
		isLoad = true;
		TbManager.loadRewardVideo(new TbRewardVideoConfig.Builder()      // 激励视频广告请求类
						.codeId("YOUR_REWARD_CODE_ID")      //广告位ID（必传）
						.userId(uuid)                        //用户ID用于标识身份及服务器回调验证（必传）
						.callExtraData("extraData")          //服务端验证回调扩展数据（非必传）
						 .orientation(TbManager.Orientation.VIDEO_VERTICAL)   //广告方向  默认竖版
						.build()                                 //构建请求参数(必传)
				, (Activity) mContext
				, new TbManager.RewardVideoLoadListener() {              //激励视频广告监听
					@Override
					public void getSDKID(Integer sdkCode, String sdkName) {
						// 广告平台SDK身份ID  仅供自己观察确认广告平台是否正确
					}
					@Override
					public void onRewardVideoCached(RewardPosition rewardPosition) {
						//激励视频本地缓存成功  需要开发者手动调用show() 展示广告
						Log.d(TAG, "onRewardVideoCached");
					}
					// Exposure releases the guard, so a new ad can be requested while this one is
					// still playing.
					@Override
					public void onExposure(String requestId, Position positionId) {
						//激励视频曝光
						isLoad = false;
					}
					@Override
					public void onClick() {
					}

					@Override
					public void onRewardVerify() {
						// Sent with an empty map once the SDK reports the server-verified reward.
						if (listener != null) listener.onReward(new HashMap<String, String>());
					}                   //激励视频播放完成（服务器验证）
					@Override
					public void onSkippedVideo() {
					}                      //激励视频播放中用户点击跳过
					@Override
					public void onClose() {                              //激励视频关闭广告
						EventBus.getDefault().post(MessageToday.getInstance("closeAd", 3));
						start_show_ad=0;
						isLoad = false;
						// Cleared after each close, so a screen must set listener again before its
						// next ad.
						listener = null;
					}
					@Override
					public void onFail(String message) {
						// A failed request frees the guard so loadAd can try again.
						isLoad = false;
					}                //激励视频广告失败
				});
	}
}
