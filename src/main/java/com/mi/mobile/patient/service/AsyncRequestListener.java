/*
 * Callback pair a task uses to report a request's success result or its error message.
 */
package com.mi.mobile.patient.service;

public interface AsyncRequestListener {
	void requestSuccess(String result);
	void requestError(String str);
}
