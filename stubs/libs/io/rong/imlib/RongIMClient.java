// Stand-in for io.rong.imlib.RongIMClient (instant messaging client): only the connect callback and its error
// codes are used.
package io.rong.imlib;

public class RongIMClient {

	public enum ErrorCode {
		// RongIM.init was not called before connect
		NOT_INIT
	}

	public abstract static class ConnectCallback {

		public abstract void onTokenIncorrect();

		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);
	}
}
