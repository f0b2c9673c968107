/*
 * Maps home-page search filter codes to category strings and back. getIndexFilterDataStr turns a
 * code into its string and getIndexFilterDataInt reverses it, so both must change together when a
 * category is added.
 */
package com.mi.mobile.patient.act.search;

/**
 * 首页搜索筛选条件
 * 
 */
public class IndexFilterType {
	public final static int FILTER_TYPE_ALL = 0;
	public final static int FILTER_TYPE_NEWS = 1;//医学资讯
	public final static int FILTER_TYPE_SUCCESSFUL_CASE = 2;//成功抗癌
	public final static int FILTER_TYPE_SICKCASE = 3;//决断病例
	public final static int FILTER_TYPE_DOCUMENT = 4;//抗癌文档
	public final static int FILTER_TYPE_TREAT = 5;//诊疗指南
	public final static int FILTER_TYPE_DRAG = 6;//药物资料
	public final static int FILTER_TYPE_EXPERT = 7;//专家推荐
	public final static int FILTER_TYPE_HOSPITAL = 8;//专业医院推荐
	public final static int FILTER_TYPE_STORY = 9;//特别抗癌故事
	/**
	 * Has no string in either direction: it yields "" and no string maps back to 10.
	 */
	public final static int FILTER_TYPE_FIND_ALL = 10;//索引搜索
	
	/**
	 * Codes outside 0 to 9, including FILTER_TYPE_FIND_ALL, fall through and return "", the same
	 * as FILTER_TYPE_ALL; for example 6 gives "DRUG".
	 */
	public static String getIndexFilterDataStr(int filterType) {
		String filterStr = "";
		switch(filterType) {
		case FILTER_TYPE_ALL: filterStr = ""; break;
		case FILTER_TYPE_NEWS: filterStr = "DOC_INFO"; break;
		case FILTER_TYPE_SUCCESSFUL_CASE: filterStr = "SUCCESS_CASE"; break;
		case FILTER_TYPE_SICKCASE: filterStr = "CLASSIC_CASE"; break;
		case FILTER_TYPE_DOCUMENT: filterStr = "INFO"; break;
		case FILTER_TYPE_TREAT: filterStr = "THERAPY"; break;
		case FILTER_TYPE_DRAG: filterStr = "DRUG"; break;
		case FILTER_TYPE_EXPERT: filterStr = "DOCTOR"; break;
		case FILTER_TYPE_HOSPITAL: filterStr = "HOSPITAL"; break;
		case FILTER_TYPE_STORY: filterStr = "STORY"; break;
		}

		return filterStr;
	} 
	
	/**
	 * Matching is exact and case-sensitive, with "" or any unknown string giving FILTER_TYPE_ALL,
	 * so "DRUG" returns 6 but "drug" returns 0; a null argument throws NullPointerException.
	 */
	public static int getIndexFilterDataInt(String filterTypeStr) {
		return filterTypeStr.equals("INFO") ? FILTER_TYPE_DOCUMENT : filterTypeStr.equals("CLASSIC_CASE") ? FILTER_TYPE_SICKCASE : 
			filterTypeStr.equals("DOCTOR") ? FILTER_TYPE_EXPERT : filterTypeStr.equals("HOSPITAL") ? FILTER_TYPE_HOSPITAL :
			filterTypeStr.equals("THERAPY") ? FILTER_TYPE_TREAT : filterTypeStr.equals("DRUG") ? FILTER_TYPE_DRAG : 
			filterTypeStr.equals("DOC_INFO") ? FILTER_TYPE_NEWS : filterTypeStr.equals("SUCCESS_CASE") ? FILTER_TYPE_SUCCESSFUL_CASE : 
			filterTypeStr.equals("STORY") ? FILTER_TYPE_STORY : FILTER_TYPE_ALL;
	} 
}
