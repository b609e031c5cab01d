/*
 * Controls a tablet video app by package name, where opening it fires the package's launch intent
 * and a search command sends a deep-link view intent that carries the cleaned keyword. Requests to
 * download or install only give a spoken reply through the install path. isAvailable,
 * findInstalledPackage and promptOrInstall all ask SongQueryUtils whether the configured package
 * is installed. openActor and searchRaw both enter handleSearch, and the search itself is always
 * aimed at the packageName field rather than the pkg argument. next and previous only log.
 */
package com.android.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.android.ktv.SongQueryUtils;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.WordsUtils;

/**
 * 控制爱奇艺
 *
 */
public class IqiyiVideoController extends BaseVideoController {

	private String logTag = "IqiyiPad";
	private Context context;
	private String packageName = null;

	boolean busy = false;
	
	long interval = 1000L;
	
	/**
	 * 构造函数，初始化context
	 * 
	 * @param context
	 */
	public IqiyiVideoController(Context context) {
		this.context = context;
		initPackageName();
	}

	/**
	 * Sets the default target package; setPackageName can replace it later.
	 */
	private void initPackageName() {

		packageName = "com.qiyi.video.pad";
	}
	
	@Override
	public void setDelay(long interval) {
		this.interval = interval;
	}

	@Override
	public String getPackageName() {
		return packageName;
	}

	@Override
	public void setPackageName(String pkg) {
		// A null or empty name is ignored, so packageName keeps its previous value and launchApp,
		// isAvailable and the search intent still point at a name.
		if (TextUtils.isEmpty(pkg)) {
			MyLog.d(logTag, "setPackageName error, null");
			return;
		}
		
		this.packageName = pkg;
	}

	@Override
	public boolean isBusy() {
		return false;
	}

	@Override
	public void next() {
		MyLog.i(logTag, "nextVideo");
	}

	@Override
	public void open() {
		MyLog.d(logTag, "openVideo");
		launchApp(packageName, true);
	}

	@Override
	public void previous() {
		MyLog.i(logTag, "preVideo");
	}

	/**
	 * If pkg equals the configured name it is returned without an install check. Otherwise the
	 * configured name is returned only when it is installed, and null when it is not. launchApp
	 * passes null, so it always gets the install check.
	 */
	private String findInstalledPackage(String pkg) {
		
		if(!TextUtils.isEmpty(pkg) && pkg.equals(this.packageName)) {
			return pkg;
		}
		
		String rtn = null;
		
		if(SongQueryUtils.isPackageInstalled(this.context, this.packageName)) {
			rtn = this.packageName;
		}
		
		MyLog.d(logTag, "got installed:" + rtn);
		return rtn;
	}

	@Override
	public long getWaitTime() {
		return 1000L;
	}

	@Override
	public void setParam(String keyword) {
		
	}

	@Override
	public boolean openActor(String keyword) {
		return handleSearch(context, null, keyword);
	}

	@Override
	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	@Override
	public boolean searchRaw(String pkg, String keyword) {
		return handleSearch(context, pkg, keyword);
	}

	@Override
	public void openVideoWithPrompt(boolean prompt) {
		MyLog.d(logTag, "openVideo");
		launchApp(packageName, prompt);
	}

	@Override
	public boolean isAvailable() {
		if(SongQueryUtils.isPackageInstalled(this.context, this.packageName)) {
			return true;
		}
		return false;
	}
	
	private void launchApp(String pkg, boolean prompt) {
		
		// An empty name is swapped for the installed configured package, or stays null, which
		// skips the launch block and falls through to the prompt.
		if(TextUtils.isEmpty(pkg)) {
			pkg = findInstalledPackage(null);
		}
		
		try {
			
			if(!TextUtils.isEmpty(pkg)) {
				
				// getLaunchIntentForPackage returns null when the package has no launcher entry.
				// addFlags then throws, the catch below absorbs it, and control drops to the
				// prompt branch; ActivityNotFoundException from startActivity takes the same
				// route.
				Intent it = this.context.getPackageManager().getLaunchIntentForPackage(pkg);
				// FLAG_ACTIVITY_NEW_TASK is required because the context may not be an Activity.
				it.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				this.context.startActivity(it);
				
				// Returning here means the spoken failure prompt runs only when nothing was
				// started.
				return;
				
			}
			
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		// With prompt false a failed launch is silent: nothing is spoken and nothing is logged
		// here.
		if(prompt) {
			
			String updateUrl = "";
			
			if(!TextUtils.isEmpty(updateUrl)) {
				
				WordsUtils.sendAudioTextToSynthesizerService(this.context, "抱歉，该设备未找到语音版爱奇艺，请根据提示更新安装！");
				
				// The host app's own version code chooses between the install-service overload
				// that takes a display title and the one that does not.
				if(BaseUtils.getPackageVersionCode(this.context, this.context.getPackageName()) > 14026) {
					BaseUtils.startAppInstallServiceForce(this.context, updateUrl, "下载爱奇艺");
				} else {
					BaseUtils.startAppInstallServiceForce(this.context, updateUrl);
				}
				
			} else {
					
				WordsUtils.sendAudioTextToSynthesizerService(this.context, "抱歉,未找到爱奇艺视频.");
				
			}
			MyLog.d(logTag, "open video app fail, no video app installed!");
		}
	}
	

	/**
	 * Returns false only for an empty keyword, a null context, or a search intent that fails to
	 * start. A keyword that names neither app name is either an open command (open the app) or a
	 * search, with the spoken request prefixes stripped. A keyword that names the app leads to
	 * promptOrInstall if it asks for a download or install, and to open otherwise.
	 */
	private boolean handleSearch(Context context, String pkg, String keyword) {
		
		MyLog.d(logTag, "openVideoSearch--");
		if (TextUtils.isEmpty(keyword))
			return false;
		if (context == null)
			return false;

		if (!keyword.contains("爱奇艺") && !keyword.contains("银河奇异果")) {
			if(PackageChecker.isOpenCommand(this.context, keyword)) {
				open();				
				return true;
			}else{
				String key = WordsUtils.deleteSpecialWord(keyword, "我要观看");
				key = WordsUtils.deleteSpecialWord(key, "我想观看");
				key = WordsUtils.deleteSpecialWord(key, "我要看");
				key = WordsUtils.deleteSpecialWord(key, "我想看");
				key = WordsUtils.deleteSpecialWord(key, "我要学");
				key = WordsUtils.deleteSpecialWord(key, "我想学");		
				try{
					Intent it = new Intent(Intent.ACTION_VIEW);
					// Restricting the intent to the configured package means a missing app makes
					// startActivity throw; that is caught and returns false.
					it.setPackage(this.packageName);
					 it.setData(Uri.parse("iqiyi://mobile/search?keyword="
					 + key));
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

					this.context.startActivity(it);
					return true;
				} catch (Exception e){ 
					e.printStackTrace();
					return false;
					}
			}
		} else if (keyword.contains("下载") ||
			keyword.contains("安装")) {
			promptOrInstall();
		} else {
			open();
		}
		return true;
	}
	
	/**
	 * An installed app gets a spoken "already installed" notice; a missing one goes down the
	 * install-service path, which uses the same version-code choice as launchApp.
	 */
	private void promptOrInstall() {
		if(SongQueryUtils.isPackageInstalled(this.context, this.packageName)) {
			WordsUtils.sendAudioTextToSynthesizerService(this.context, "亲，该设备已安装爱奇艺，不需要再次下载安装！");
			return;
		} else {
			String updateUrl = "";
			if(!TextUtils.isEmpty(updateUrl)) {
				WordsUtils.sendAudioFileToSynthesizerService(this.context, "vf_download_update_prompt_cn.mp3");
				if(BaseUtils.getPackageVersionCode(this.context, this.context.getPackageName()) > 14026) {
					BaseUtils.startAppInstallServiceForce(this.context, updateUrl, "下载爱奇艺");
				} else {
					BaseUtils.startAppInstallServiceForce(this.context, updateUrl);
				}
			}
		}
	}
}
