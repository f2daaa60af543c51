/*
 * One listener can serve several HttpManager requests; the tag echoes back each constructor's tag.
 */
package com.belvedor.net;

/**
 * Receives the answer of an HttpManager request on the UI thread: code 260 with the body as a
 * String on success, another code with an error text otherwise.
 */
public interface HttpRequestListener {
	public void action(int code, Object result, int tag);
}
