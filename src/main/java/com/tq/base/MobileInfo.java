/*
 * Collects device facts: brand, model and OS version from Build, device id and free memory from
 * system services, total memory and CPU details from /proc and /sys files, and storage from
 * StatFs. Byte counts are turned into readable strings with Formatter. Methods that need the
 * Context return an empty string or "0" when it is null, and the file-reading ones catch their
 * exceptions and fall back to 0.
 */
package com.tq.base;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.regex.Pattern;

public final class MobileInfo {
	private Context mContext = null;
	
	public MobileInfo(Context context) {
		mContext = context;
	}
	
	// 获取手机品牌
	public String GetBrand() {
		return Build.BRAND;
	}
	
	// 获取手机型号
	public String GetModel() {
		return Build.MODEL;
	}
	
	// 获取Android版本
	public String GetAndroidVersion() {
		return Build.VERSION.RELEASE;
	}
	
	// 获取手机唯一识别码
	public String GetIMEI() {
		if (mContext == null) {
			return "";
		}
		
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		
		return tm.getDeviceId();
	}
	
	// 获取手机内存大小,单位为GB或MB
	public String GetTotalMemory() {
		if (mContext == null) {
			return "0";
		}
		
		String strMemoryTotal = "";
		try {
			RandomAccessFile randFile = new RandomAccessFile("/proc/meminfo", "r");
			strMemoryTotal =  randFile.readLine();
			
			randFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Example: a first line like "MemTotal:  3869740 kB" splits into three tokens, and the
		// second is multiplied by 1024 to give bytes. If reading failed, the string stays empty,
		// splits into one token, and the size stays 0.
		String[] arrMemoryTotalInfo = strMemoryTotal.split("\\s+");
		long memMemoryTotal = 0;
		if (arrMemoryTotalInfo.length >= 2) {
			// 仅获取第二个数字，默认单位为KB
			memMemoryTotal = Long.parseLong(arrMemoryTotalInfo[1]);
		}
		
		return Formatter.formatFileSize(mContext, memMemoryTotal * 1024);
	}
	
	// 获取手机可用内存,单位为GB或MB
	public String GetAvailMemory() {
		if (mContext == null) {
			return "0";
		}
		
		ActivityManager actManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		actManager.getMemoryInfo(memInfo);
		
		return Formatter.formatFileSize(mContext, memInfo.availMem);
	}
	
	// 获取手机ROM,单位为GB或MB
	public String GetTotalRom() {
		File dataDir = Environment.getDataDirectory();
		StatFs statFs = new StatFs(dataDir.getPath());
		
		// Block size times block count gives total bytes, for example 4096 × 1,000,000 =
		// 4,096,000,000; both values are long, so the product does not overflow int.
		long BlockSize = statFs.getBlockSize();
		long Blocks = statFs.getBlockCount();
		
		return Formatter.formatFileSize(mContext, Blocks * BlockSize);
	}
	
	// 获取手机可用ROM,单位为GB或MB
	public String GetAvailRom() {
		File dataDir = Environment.getDataDirectory();
		StatFs statFs = new StatFs(dataDir.getPath());
		
		long BlockSize = statFs.getBlockSize();
		long Blocks = statFs.getAvailableBlocks();
		
		return Formatter.formatFileSize(mContext, Blocks * BlockSize);
	}
	
	// 获取处理器型号
	public String GetProcessorName() {
		return System.getProperty("os.arch") + " " + System.getProperty("os.version");
	}
	
	// 获取处理器核数
	public int GetProcessorNum() {
		int nCpuNum = 0;
		
		try {
			File dirCpu = new File("/sys/devices/system/cpu/");
			// Accepts only names that are entirely "cpu" followed by one digit, so entries such as
			// cpufreq or cpuidle are skipped.
			class CpuFileFilter implements FileFilter {
				@Override
				public boolean accept(File pathname) {
					if (Pattern.matches("cpu[0-9]", pathname.getName())) {
						return true;
					}
					return false;
				}
			}
			
			// listFiles returns null if the directory cannot be listed; the resulting exception is
			// caught and 0 is returned.
			File[] cpuFiles = dirCpu.listFiles(new CpuFileFilter());
			nCpuNum = cpuFiles.length;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return nCpuNum;
	}
	
	// 获取CPU最小频率（单位KHZ）
	public String GetMinProcessorFreq() {
		int nMinFreq = this.ReadSystemFileAsInt("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
		// The 1024L factor makes the multiplication long, so large readings do not overflow int.
		return Formatter.formatFileSize(mContext, nMinFreq * 1024L);
	}
	
	// 获取CPU最大频率（单位KHZ）
	public String GetMaxProcessorFreq() {
		int nMaxFreq = this.ReadSystemFileAsInt("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
		return Formatter.formatFileSize(mContext, nMaxFreq * 1024L);
	}
	
	// 读取系统文件
	public int ReadSystemFileAsInt(String strFile) {
		int nContent = 0;
		
		try {
			FileReader fReader = new FileReader(strFile);
			BufferedReader buffReader = new BufferedReader(fReader);
			String strContent = buffReader.readLine();
			buffReader.close();
			// A missing file, a null first line or non-numeric text all end in the catch block,
			// leaving 0.
			nContent = Integer.parseInt(strContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return nContent;
	}
}
