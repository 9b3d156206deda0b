/*
 * Delivers result messages from native code to a Unity scene object through
 * UnityPlayer.UnitySendMessage, using a stored object name and method name. The payload is either
 * a raw string or a key/value map flattened by SDKUtil.mapToStr. The nested enums supply the
 * result codes.
 */
package com.ixdaro;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

public class SDKCallback {
	
	public String gameObject = null;
	public String method = null;
	
	public SDKCallback () {
		
	}
	
	public SDKCallback (String gameObject, String method) {
		this.gameObject = gameObject;
		this.method = method;
	}
	
	/**
	 * Both target names must be set. The no-arg constructor leaves them null, so every send on
	 * such an instance is silently skipped.
	 */
	public boolean isValid () {
		return gameObject != null && method != null;
	}
	
	public void invoke (String message) {
		if (isValid() && message != null)
			UnityPlayer.UnitySendMessage(gameObject, method, message);
	}
	
	public void invokeWithMsg (Enum<?> resultCode, String msg) {
		if (isValid()) {
			HashMap<String, String> map = new HashMap<String, String>();
			// The code sent is the enum ordinal, so reordering constants changes what Unity
			// receives; for example, UserResultCode.LoginFailed sends "5".
			map.put("code", Integer.toString(resultCode.ordinal()));
			map.put("msg", msg);
			String mapStr = SDKUtil.mapToStr(map);
			UnityPlayer.UnitySendMessage(gameObject, method, mapStr);
		}
	}
	
	public void invokeWithParam (String... params) {
		// Parameters are key, value pairs, and an odd count sends nothing. For example,
		// ("gold","10","gem","2") becomes {gold=10, gem=2}, and a repeated key keeps its last
		// value.
		if (isValid() && params != null && params.length % 2 == 0) {
			HashMap<String, String> map = new HashMap<String, String>();
			for (int i=0; i<params.length-1; i+=2)
				map.put(params[i], params[i+1]);
			String str = SDKUtil.mapToStr(map);
			UnityPlayer.UnitySendMessage(gameObject, method, str);
		}
	}
	
	public enum UserResultCode {
		None,
		NotSupport,
		InitSuccess,
		InitFailed,
		LoginSuccess,
		LoginFailed,
		LogoutSuccess,
		LogoutFailed,
		EnterUserCenter,
		LeaveUserCenter,
		ChangeUserSuccess,
		ChangeUserFailed,
		BindAccount,
	}
	
	public enum OrderResultCode {
		None,
		NotSupport,
		OrderInitSuccess,
		OrderInitFailed,
		OrderSuccess,
		OrderFailed,
		ShowWaiting,
		CloseWaiting,
	}
	
	public enum AdsResultCode {
		None,
		NotSupport,
		AdsInitSuccess,
		AdsInitFailed,
		AdsVideoSuccess,
		AdsVideoFailed,
	}
}
