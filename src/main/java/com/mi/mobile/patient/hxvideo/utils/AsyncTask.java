package com.mi.mobile.patient.hxvideo.utils;

/**
 * 与 android.os.AsyncTask 用法相同（execute / onPreExecute / doInBackground / onPostExecute），直接继承它
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
