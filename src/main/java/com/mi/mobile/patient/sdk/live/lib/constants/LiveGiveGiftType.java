package com.mi.mobile.patient.sdk.live.lib.constants;

/** 连送次数：30，66, 188,520,1314 */
public class LiveGiveGiftType {

	/**
	 * 连送30次
	 */
	public static final int SLEEP_30TIMES = 2000;
	
	/**
	 * 连送66次
	 */
	public static final int SLEEP_66TIMES = 3000;
	
	/**
	 * 连送188次
	 */
	public static final int SLEEP_188TIMES = 4000;
	
	/**
	 * 连送520次
	 */
	public static final int SLEEP_520TIMES = 5000;
	
	/**
	 * 连送1314次
	 */
	public static final int SLEEP_1314TIMES = 5500;

}
