package com.tormeria.authorization_server.enums;

/**
 * 登录设备类型: WEB logins are cached for 4 hours, the app devices for 30 days.
 */
public enum LoginDeviceType {
	WEB,
	ANDROID,
	IOS
}
