// Stand-in for the Easemob chat SDK: checked exception thrown by the in-memory service.
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	public EaseMobException(String message) {
		super(message);
	}
}
