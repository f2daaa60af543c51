/*
 * A checked exception that carries a message together with the lower-level cause of a failure.
 */
package com.belvedor.http;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
