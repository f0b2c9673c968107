/*
 * Formats epoch-millisecond times and second counts into display strings through five shared
 * static SimpleDateFormat instances, which use the device's default time zone.
 */
package com.mi.mobile.patient.sdk.live.lib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LiveTimeUtil {
	
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm");
	private static SimpleDateFormat hsdf = new SimpleDateFormat("HH:mm");
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private static SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy/MM/dd");
	
	public static String toDateStr(long time) {
		return dateFormat2.format(new Date(time));
	}
	
	public static String getDateTimeStr(long time) {
		return sdf.format(new Date(time));
	}
	
	public static String getTimeStr(long time){
		// Relative age in whole truncated units: d of 90 minutes, 5,400,000 ms, gives 1小时前; a time
		// in the future gives a negative d and so 刚刚; from seven days on the full date is shown.
		long d = System.currentTimeMillis()-time;
		if(d<60*1000){
			return "刚刚";
		}else if(d<60*60*1000){
			return (d/(60*1000))+"分钟前";
		}else if(d<24*60*60*1000){
			return (d/(60*60*1000))+"小时前";
		}else if(d<7*24*60*60*1000){
			return (d/(24*60*60*1000))+"天前";
		}
		return dateFormat.format(new Date(time));
	}
	
	public static String getDateStr(long time){
		return dateFormat.format(new Date(time));
	}
	public static String getMsgTimeStr(long time){
		// Within the last 24 hours only the clock time is shown, otherwise month, day and time.
		if((System.currentTimeMillis()-time)<(24*60*60*1000))
			return hsdf.format(new Date(time));
		return df.format(new Date(time));
	}
	
	public static String getUpdateTime(){
		return df.format(new Date(System.currentTimeMillis()));
	}
	
	/**
	 * 获取总时间
	 */
	public static String getTimeValueStr(int time) {
		String s = "";
		String m = "";
		int sS=time%60;
		int sM=time/60;
		int sH=time/3600;
		int sD=time/3600/24;
		// Seconds and minutes are padded to two digits, but hours and days are not. Example: 90061
		// gives sS 1, sD 1, sH 25 mod 24 = 1, sM 1501 mod 60 = 1, so 1天 1:01:01.
		if(sS<10){
			s="0"+sS;
		}else{
			s=""+sS;
		}
		if(sD>0){
			sH=sH%24;
			sM=sM%60;
			if(sM<10){
				m="0"+sM;
			}else{
				m=""+sM;
			}
			return	 sD+"天"+" "+sH+":"+m+":"+s;
		}else
		if(sH>0){
			sM=sM%60;
			if(sM<10){
				m="0"+sM;
			}else{
				m=""+sM;
			}
			return	 sH+":"+m+":"+s;
		}else{
			if(sM<10){
				m="0"+sM;
			}else{
				m=""+sM;
			}
			return	m+":"+s;
		}
	}
	
	public static String getViceDurationString(int recordTime) {
		String str = "";
		if (recordTime > 60) {
			// 125 seconds gives 2'5"; the seconds part is not padded.
			str = (recordTime / 60) % 60 +"\'" + recordTime %60+"\"";

		} else if (recordTime == 60) {

			str = "60\"";

		} else {
			if (recordTime / 3600 == 0 && (recordTime / 60) % 60 == 0) {
				str = recordTime%60+"\"";
			}
		}
		return str;
	}

}
