/*
 * A mutable bean with four string fields, serialized by fastjson into the JWT subject in
 * JwtUtil.genJwt and handed back by the token service when a token is read.
 */
package com.tormeria.authorization_server.token;

/**
 * The JWT subject: who logged in, to which app, from which device.
 */
public class TokenJson {

	private String userId;

	private String appCode;

	private String deviceType;

	/**
	 * Not part of the userId_appCode_deviceType cache key, so a later login from another device
	 * number of the same type replaces the earlier one.
	 */
	private String devicenumber;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAppCode() {
		return appCode;
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getDevicenumber() {
		return devicenumber;
	}

	public void setDevicenumber(String devicenumber) {
		this.devicenumber = devicenumber;
	}

	@Override
	public String toString() {
		return "TokenJson [userId=" + userId + ", appCode=" + appCode + ", deviceType=" + deviceType
				+ ", devicenumber=" + devicenumber + "]";
	}
}
