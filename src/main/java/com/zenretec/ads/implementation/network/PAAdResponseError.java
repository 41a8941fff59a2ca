/*
 * An error reply to a server request that keeps a title, a numeric code and a message; of the
 * three, this class offers a getter for the code alone.
 */
package com.zenretec.ads.implementation.network;

public class PAAdResponseError extends PAAdResponse{

	private String title;
	private int errorCode;
	private String message;

	public PAAdResponseError(String title, int errorCode, String message){
		this.title = title;
		this.errorCode = errorCode;
		this.message = message;
	}

	public int getErrorCode(){
		return errorCode;
	}
}
