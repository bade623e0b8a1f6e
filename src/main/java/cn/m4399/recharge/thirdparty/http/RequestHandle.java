/*
 * Wraps an async HTTP request in a weak reference so callers can cancel or poll it without keeping
 * it alive. Once the request has been collected, all three queries report true.
 */
package cn.m4399.recharge.thirdparty.http;

import com.loopj.android.http.AsyncHttpRequest;

import java.lang.ref.WeakReference;

public class RequestHandle {
	private final WeakReference<AsyncHttpRequest> request;

	public RequestHandle(AsyncHttpRequest request) {
		this.request = new WeakReference<AsyncHttpRequest>(request);
	}

	public boolean cancel(boolean mayInterruptIfRunning) {
		AsyncHttpRequest _request = request.get();
		if (_request != null) {
			if (!_request.cancel(mayInterruptIfRunning)) {
				return false;
			}
		}
		return true;
	}

	public boolean isFinished() {
		AsyncHttpRequest _request = request.get();
		if (_request != null) {
			if (!_request.isDone()) {
				return false;
			}
		}
		return true;
	}

	public boolean isCancelled() {
		AsyncHttpRequest _request = request.get();
		if (_request != null) {
			if (!_request.isCancelled()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Clears the reference once the request is cancelled or done, letting whoever holds handles
	 * drop this one.
	 */
	public boolean shouldBeGarbageCollected() {
		boolean should = isCancelled() || isFinished();
		if (should)
			request.clear();
		return should;
	}
}
