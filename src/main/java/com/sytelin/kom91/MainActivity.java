/*
 * Serves as the game's Android Activity, extending UnityPlayerActivity. onCreate initializes
 * Login91 with this Activity, and login, loginout, enterPlatform, buyCommodity and getImagePath
 * simply forward to Login91's static methods. Other methods return the app's version name and a
 * device summary string, show a native OK dialog that messages a chosen Unity object when tapped,
 * and tell NdInterface OnDidBecomeActive whenever a new intent arrives.
 */
package com.sytelin.kom91;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MainActivity extends UnityPlayerActivity {
	Context mContext = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Must run here, before any forwarded call, because Login91 keeps this Activity as its
		// context and returns early or fails without it.
		Login91.init(this);
	}

	public void login() {
		Login91.login(this);
	}

	public void loginout(int flag) {
		Login91.loginout(flag, this);
	}

	public void enterPlatform() {
		Login91.enter(this);
	}

	public void buyCommodity(String orderId, String productId, String name,
			String price, String originalPrice, int count) {
		Login91.buyCommodity(orderId, productId, name, price, originalPrice,
				count);
	}

	public void getImagePath(String id, String checkSum) {
		Login91.getImagePath(id, checkSum);
	}
	
	/**
	 * Returns versionName from this app's package info, or an empty string when the lookup throws
	 * NameNotFoundException.
	 */
	public String GetNowVersion()
	{
		String versionShortString ="";
		PackageManager manager = getPackageManager();
		try{
   			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
   			versionShortString = info.versionName;
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}

       return versionShortString;
	}

	protected void onNewIntent(Intent intent) {
		Log.d("debug", "i am back...");
		// Unity is told before super.onNewIntent runs, and the message is sent on every new
		// intent, with an empty argument.
		UnityPlayer.UnitySendMessage("NdInterface", "OnDidBecomeActive", "");
		super.onNewIntent(intent);
	}

	TextView tv = null;

	/**
	 * obj, method and mes name the Unity object, method and argument for UnitySendMessage, sent
	 * only when OK is tapped. runOnUiThread makes sure the dialog is built on the UI thread
	 * whatever thread calls this.
	 */
	public void showDialog(final String title,final String msg,final String obj,final String method,final String mes) {
		Log.d("debug", "get show dialog msg");
		runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(mContext)
						.setTitle(title)
						.setMessage(msg)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										UnityPlayer.UnitySendMessage(obj,
												method, mes);
									}
								}).show();
			}
		});
	}

	/**
	 * Builds a query-style string such as
	 * do=init&udid=abc&cpu=armeabi-v7a&androidos=4.4&device=X&usememory=512 MB&totalmemory=1.95
	 * GB. Values are concatenated without URL encoding, so spaces from formatFileSize appear as
	 * they are.
	 */
	public String getSystemInfo() {
		String udid = GetDeviceId();
		String usememory = getAvailMemory();
		String totalmemory = getTotalMemory();
		String cpu = getCpuName();
		String device = getModel();
		String androidos = getAndroidSdk();

		return "do=init&udid=" + udid + "&cpu=" + cpu + "&androidos="
				+ androidos + "&device=" + device + "&usememory=" + usememory
				+ "&totalmemory=" + totalmemory;
	}

	private String GetDeviceId() {
		// Reads the ANDROID_ID secure setting as the device identifier.
		return Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * 获取当前可用内存大小
	 * 
	 * @return
	 */
	private String getAvailMemory() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// availMem is in bytes, and formatFileSize turns it into a readable size string.
		return Formatter.formatFileSize(getBaseContext(), mi.availMem);
	}

	/**
	 * 获取系统总内存
	 * 
	 * @return
	 */
	private String getTotalMemory() {
		String memInfoPath = "/proc/meminfo";// 系统内存信息文件
		String firstLine;
		String[] fields;
		// Stays 0 when reading throws IOException, so the method then returns a formatted zero
		// size.
		long totalMemory = 0;

		try {
			FileReader fileReader = new FileReader(memInfoPath);
			BufferedReader bufferedReader = new BufferedReader(
					fileReader, 8192);
			firstLine = bufferedReader.readLine();// 读取meminfo第一行，系统总内存大小

			// Splits, for example, "MemTotal:  2048000 kB" on runs of whitespace into
			// ["MemTotal:", "2048000", "kB"], so fields[1] holds the kB count.
			fields = firstLine.split("\\s+");
			for (String num : fields) {
				Log.i(firstLine, num + "\t");
			}

			// Multiplying by 1024L makes the product a long, so 2048000 kB becomes 2097152000
			// bytes without int overflow.
			totalMemory = Integer.parseInt(fields[1]) * 1024L;// 获得系统总内存，单位是KB，乘以1024转换为Byte
			bufferedReader.close();

		} catch (IOException e) {
		}
		return Formatter.formatFileSize(getBaseContext(), totalMemory);// Byte转换为KB或者MB，内存大小规格化
	}

	/**
	 * 获取当前手机CPU型号
	 * 
	 * @return
	 */
	private String getCpuName() {
		// Returns the build's primary ABI string, for example armeabi-v7a.
		return android.os.Build.CPU_ABI;
	}

	/**
	 * 获取手机型号
	 * 
	 * @return
	 */
	private String getModel() {
		return android.os.Build.MODEL;
	}

	/**
	 * 获取Android版本
	 * 
	 * @return
	 */
	private String getAndroidSdk() {
		return android.os.Build.VERSION.RELEASE;
	}

}
