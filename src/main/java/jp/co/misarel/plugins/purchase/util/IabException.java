package jp.co.misarel.plugins.purchase.util;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException carries an associated error code.
 */
public class IabException extends Exception {

	private String mErrorCode;

	/**
	 * No message reaches Exception, so getMessage() returns null; use getErrorCode() instead.
	 */
	public IabException(String errorCode) {
		mErrorCode = errorCode;
	}

	public String getErrorCode(){
		return mErrorCode;
	}

}
