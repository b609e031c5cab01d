/*
 * Drives an online video app entirely through intents. It opens the app with its launch intent and
 * sends control broadcasts (controlAction with an "action" extra) for playback, paging and seeks.
 * Episode-selection broadcasts use searchAction, and searches are a view intent to a custom scheme
 * that carries a Base64 JSON payload. handleVoiceCommand maps spoken Chinese commands onto these
 * calls in a fixed order where the first match wins; openActor and searchRaw both enter it.
 * videoPackage drives launching, the install check and the logs, while broadcasts go to
 * playerPackage, which setPackageName does not change.
 */
package com.android.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.android.ktv.SongQueryUtils;
import com.sellator.aispeech.base.BaseUtils;
import com.sellator.aispeech.log.MyLog;
import com.sellator.aispeech.utils.WordsUtils;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 控制在线影视应用，包名：com.movienn.video
 *
 */
public class YingnnVideoController extends BaseVideoController {

	private String logTag = "Yingnn2Video";
	private Context context;
	
	/**
	 * Base of the search URI built by searchByScheme; that intent is resolved by this scheme and
	 * not by a package name.
	 */
	private String schemeUrl = "movienn://online2/main";
	private String controlAction = "com.movienn.player.control";
	private String searchAction = "com.movienn.action.search";
	
	private String videoPackage = "com.movienn.video";
	/**
	 * Kept apart from videoPackage, so a setPackageName call does not redirect control broadcasts.
	 */
	private String playerPackage = "com.movienn.video";

	long interval = 0L;
	
	/**
	 * 构造函数，初始化context
	 * 
	 * @param context
	 */
	public YingnnVideoController(Context context) {
		this.context = context;
	}

	@Override
	public void setDelay(long interval) {
		this.interval = interval;
	}

	@Override
	public String getPackageName() {
		return videoPackage;
	}

	@Override
	public void setPackageName(String pkg) {
		// No check is made, so an empty value is stored and launchApp then returns without
		// launching.
		this.videoPackage = pkg;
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
		launchApp(videoPackage, true);
	}

	@Override
	public void previous() {
		MyLog.i(logTag, "preVideo");
	}

	public void nextPage() {
		sendAction("next_page");
	}

	public void pause() {
		sendAction("pause");
	}

	public void play() {
		sendAction("start");
	}

	/**
	 * nextEpisode sends -1 and previousEpisode sends -2 in the same ep_index extra that
	 * selectEpisode uses for parsed episode numbers.
	 */
	public void nextEpisode() {
		selectEpisode(-1);
	}

	public void previousEpisode() {
		selectEpisode(-2);
	}

	public void previousPage() {
		sendAction("prev_page");
	}

	public void closePage() {
		sendAction("close_page");
	}

	/**
	 * Sends the same "start" action as play.
	 */
	public void startPlayback() {
		sendAction("start");
	}
	
	/**
	 * FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the player even when it has been
	 * force-stopped. FLAG_RECEIVER_FOREGROUND runs it at foreground priority. setFlags replaces
	 * any flags the intent already had.
	 */
	private void sendAction(String action) {
		MyLog.i(logTag, "open video, package:" + videoPackage + ",action:" + action);
		
		Intent it = new Intent();
	
		it.setPackage(playerPackage);
		it.setAction(controlAction);
		
		Bundle bd = new Bundle();
		bd.putString("action", action);
		
		it.putExtras(bd);
		it.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES | Intent.FLAG_RECEIVER_FOREGROUND);
		
		this.context.sendBroadcast(it);
	}
	
	/**
	 * Reads one name per line from the "artistname" file in the cache directory and returns the
	 * longest name found inside text. With names "AB" and "ABC" and the text "ABC movie", "ABC"
	 * wins; on equal lengths the earlier line stays, because the test is strictly greater. Blank
	 * lines are skipped, and a missing or unreadable file is swallowed, returning "".
	 */
	private String findArtistInText(String text) {
		
		String artist = "";
		String cachePath = context.getCacheDir().getAbsolutePath()+File.separator;
		String artistFile = cachePath + "artistname";
		try {
			List<String> list = FileUtils.readLines(new File(artistFile), "UTF-8");
			int len = 0;
			for (int i = 0; i < list.size(); i++) {
				String name = list.get(i);
				if(TextUtils.isEmpty(name)) {
					continue;
				}
				if(text.contains(name)) {
					int slen = name.length();
					if(slen > len) {
						len = slen;
						artist = name;
					}
				}
			}
		} catch(Exception e) {
		}
		return artist;
	}

	@Override
	public long getWaitTime() {
		return 1000L;
	}

	@Override
	public void setParam(String keyword) {
		
	}

	@Override
	public boolean isAvailable() {
		return SongQueryUtils.isPackageInstalled(this.context, this.videoPackage);
	}

	@Override
	public boolean openActor(String keyword) {
		return handleVoiceCommand(context, null, keyword);
	}

	@Override
	public void setBusy(boolean busy) {
		
	}
	
	/**
	 * Sends only a play_index extra with no "action" string, unlike selectEpisode, which sends a
	 * position directly.
	 */
	public void selectEpisodeIndex(int index) {
		MyLog.i(logTag, "select, package:" + videoPackage + ", index:" + index);
		
		Intent it = new Intent();
	
		it.setPackage(playerPackage);
		it.setAction(searchAction);
		
		Bundle bd = new Bundle();
		bd.putInt("play_index", index);
		
		it.putExtras(bd);
		it.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES | Intent.FLAG_RECEIVER_FOREGROUND);
		
		this.context.sendBroadcast(it);
	}
	
	/**
	 * Direction is 2 (backward) when text contains "退" or "backward", and 1 otherwise. A text
	 * containing "到" becomes an absolute seekTo; any other text becomes a relative seekOffset. For
	 * "快退30秒", if parsing yields 30, the result is seekOffset(2, 30), sent as fast_backward with
	 * time_ms 30000.
	 */
	public boolean parseSeek(String text) {
		int forwardOrBackward = 1;// 1 forward; 2 backward
		if (text.contains("退") || text.contains("backward")) {
			forwardOrBackward = 2;
		}
		
		// The cast drops any fractional seconds, and a zero or negative result returns false
		// before any broadcast is sent.
		int seekNum = (int) SongQueryUtils.parseDurationSeconds(text);
		
		if(seekNum <= 0) {
			return false;
		}
			
		if(text.contains("到") || 
			text.contains("ward to")) {
			
			seekTo(seekNum);
		} else {
			seekOffset(forwardOrBackward, seekNum);
		}

		return true;
	}

	@Override
	public boolean searchRaw(String pkg, String keyword) {
		return handleVoiceCommand(context, pkg, keyword);
	}
	
	public void selectEpisode(int index) {
		MyLog.i(logTag, "open video, package:" + videoPackage + ", index:" + index);
		
		Intent it = new Intent();
	
		it.setPackage(playerPackage);
		it.setAction(searchAction);
		
		Bundle bd = new Bundle();
		bd.putString("action", "teleplay_ep_selected");
		bd.putInt("ep_index", index);
		
		it.putExtras(bd);
		it.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES | Intent.FLAG_RECEIVER_FOREGROUND);
		
		this.context.sendBroadcast(it);
	}

	@Override
	public void openVideoWithPrompt(boolean prompt) {
		MyLog.d(logTag, "openVideo");
		launchApp(videoPackage, prompt);
	}

	/**
	 * The prompt flag has no effect here. A null launch intent or a failed start is caught and
	 * only logged.
	 */
	private void launchApp(String pkg, boolean prompt) {
		try {
			if(TextUtils.isEmpty(pkg)) {
				return;
			}	
			Intent it = this.context.getPackageManager().getLaunchIntentForPackage(pkg);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			this.context.startActivity(it);
			
		} catch (Exception e) {
			MyLog.d(logTag, "open video app fail, no video app installed!");
		}
	}
	
	/**
	 * Checks run top to bottom and the first match wins, so open commands take priority over every
	 * other phrase. Some phrases must match exactly and others only as a suffix. Control branches
	 * return true; the seek branch returns the result of parseSeek and the search fallback returns
	 * the result of searchByScheme.
	 */
	private boolean handleVoiceCommand(Context context, String pkg, String keyword){
		
		if (TextUtils.isEmpty(keyword) || context==null)
			return false;

		if(PackageChecker.isOpenCommand(this.context, keyword)) {
			open();
		} else if (keyword.equals("播放") || 
				keyword.equals("开始播放") || 
				keyword.equals("继续播放") || 
				keyword.equals("全屏播放")) {
			play();
		} else if (keyword.equals("暂停") || 
				keyword.equals("暂停播放")) {
			pause();
		} else if (keyword.endsWith("下一集") || 
				keyword.endsWith("下一个")) {
			nextEpisode();
		} else if (keyword.endsWith("上一集") || 
				keyword.endsWith("上一个")) {
			previousEpisode();
		} else if (keyword.endsWith("下一页") || 
				keyword.endsWith("翻页")) {
			nextPage();
		} else if (keyword.endsWith("上一页") || 
				keyword.endsWith("前一页")) {
			previousPage();
		} else if (keyword.equals("退出") || 
				keyword.equals("返回") || 
				keyword.equals("退出全屏") || 
				keyword.equals("退出播放")) {
			closePage();
		} else if (keyword.equals("打开历史") || 
				keyword.equals("打开历史电影") || 
				keyword.equals("历史记录") || 
				keyword.endsWith("观看记录")) {
			sendAction("open_history");
		} else if (keyword.equals("打开收藏") || 
				keyword.endsWith("收藏记录") || 
				keyword.endsWith("我的收藏")) {
			sendAction("open_fav");
		} else if (keyword.endsWith("全部电影") || 
				keyword.endsWith("全部影视")) {
			sendAction("open_all_movie");
		} else if (keyword.equals("重播") || 
				keyword.equals("重新播放")) {
			startPlayback();
		} else if((keyword.contains("快进") || keyword.contains("快退") 
					|| keyword.contains("倒退") || keyword.contains("后退") 
					|| keyword.contains("前进") || keyword.contains("向前")) 
					&& (keyword.contains("分")|| keyword.contains("秒") || keyword.contains("小时"))) {
			return parseSeek(keyword);
		} else {
			// "第…集" selects an episode number and "第…个" a list index. If getChineseNumberString
			// finds no numeral, both fall through to the keyword search.
			if (keyword.contains("第") && keyword.contains("集")) {
				String number_str = BaseUtils.getChineseNumberString(keyword);
				
				if(!TextUtils.isEmpty(number_str)) {
					selectEpisode(BaseUtils.chineseToNumber(number_str));
					return true;
				}
			} else if (keyword.contains("第") && keyword.contains("个")) {
				String number_str = BaseUtils.getChineseNumberString(keyword);
				
				if(!TextUtils.isEmpty(number_str)) {
					selectEpisodeIndex(BaseUtils.chineseToNumber(number_str));
					return true;
				}
			}

			// no episode number recognized: search by keyword
			keyword = SongQueryUtils.stripCommandWords(keyword);

			String actor = "";
			String artist = findArtistInText(keyword);

			// The artist counts only when the stripped keyword starts with it. The director case
			// is tried first and otherwise the suffixes are removed from longest to shortest
			// ("演的", then "的", then the bare name), so the trailing title is what stays in keyword
			// while the name goes into actor.
			if (!TextUtils.isEmpty(artist) && keyword.startsWith(artist)) {
				if (keyword.contains("导演的")) {
					keyword = WordsUtils.deleteSpecialWordAndBefore(keyword, artist + "导演的");
					actor = artist;
				} else {
					keyword = WordsUtils.deleteSpecialWordAndBefore(keyword, artist + "演的");
					keyword = WordsUtils.deleteSpecialWordAndBefore(keyword, artist + "的");
					keyword = WordsUtils.deleteSpecialWordAndBefore(keyword, artist);
					actor = artist;
				}
			}
			
			try {
				return searchByScheme(keyword, actor, true);
			} catch (Exception e) {
				e.printStackTrace();
				MyLog.e(logTag, MyLog.getStackTraceString(e));
				return false;
			}
		}
		return true;
	}
	
	/**
	 * The payload is {result:0, home:1, directPlay:0, keyword:[name], actor:[artist]}. URL_SAFE
	 * with NO_WRAP keeps the Base64 text free of '+', '/' and line breaks, so it fits in one query
	 * parameter. Any exception while building or starting the intent returns false.
	 */
	private boolean searchByScheme(String name, String artist, boolean asActivity) {
	
		MyLog.i(logTag, "search, keyword:" + name + ", by scheme " + asActivity);
		try {
			JSONObject json = new JSONObject();
			
			json.put("result", 0);
			json.put("home", 1);
			json.put("directPlay", 0);
			
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(name);
			json.put("keyword", jsonArray);
			
			jsonArray = new JSONArray();
			jsonArray.put(artist);
			json.put("actor", jsonArray);
			
			String str = schemeUrl + "?" + "voice_data=" + Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
			Uri uri = Uri.parse(str);
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES | Intent.FLAG_RECEIVER_FOREGROUND);
			
			// When asActivity is true the URI is started as an activity. Otherwise it is sent as a
			// broadcast, so the receiving side must be a receiver rather than an activity.
			if (asActivity) {
				this.context.startActivity(intent);
			} else {
				this.context.sendBroadcast(intent);
			}

		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * Type 2 sends fast_backward and any other value sends fast_forward. The offset is in seconds
	 * and is multiplied into milliseconds, so 30 becomes 30000; the int product overflows past
	 * about 2147483 seconds.
	 */
	public void seekOffset(int type, int offset) {
		
		MyLog.i(logTag, "seek offset, package:" + videoPackage + ", type:" + type + ", offset:" + offset);
		
		Intent it = new Intent();
	
		it.setPackage(playerPackage);
		it.setAction(controlAction);
		
		Bundle bd = new Bundle();
		
		if(type == 2) {
			bd.putString("action", "fast_backward");
		} else {
			bd.putString("action", "fast_forward");
		}
		
		bd.putInt("time_ms", offset * 1000);
		
		it.putExtras(bd);
		it.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES | Intent.FLAG_RECEIVER_FOREGROUND);
		
		this.context.sendBroadcast(it);
	}
	
	/**
	 * offset is an absolute position in seconds, turned into milliseconds the same way as in
	 * seekOffset.
	 */
	public void seekTo(int offset) {
		MyLog.i(logTag, "seekto, package:" + videoPackage + ", offset:" + offset);
		
		Intent it = new Intent();
	
		it.setPackage(playerPackage);
		it.setAction(controlAction);
		
		Bundle bd = new Bundle();
		bd.putString("action", "seekTo");
		bd.putInt("time_ms", offset * 1000);
		
		it.putExtras(bd);
		it.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES | Intent.FLAG_RECEIVER_FOREGROUND);
		
		this.context.sendBroadcast(it);
	}
}
