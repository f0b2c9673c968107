package com.mi.mobile.patient.common;

/**
 * 公用请求码和结果码
 */
public class CommonContextResult {

    /* request code */

    public static final int REQUEST_CODE_CONTEXT_MENU = 3;

    /* result code*/
    public static final int RESULT_CODE_SAVE = 1;
}
