/*
 * Issues login tokens and checks them against a Redis copy, so that only the latest token per
 * user, app code and device type is accepted. genLoginToken stores each new token under the key
 * from genTokenKey. validateAccessToken accepts a token only if it parses, is unexpired and still
 * equals that stored value. Deleting the keys, or a later login for the same key, makes earlier
 * tokens fail.
 */
package com.tormeria.authorization_server.token;

import com.tormeria.authorization_server.enums.LoginDeviceType;
import com.tormeria.authorization_server.exception.TokenParseException;
import com.tormeria.authorization_server.utils.RedisUtil;

import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.MalformedJwtException;
import io.jsonwebtoken.SignatureException;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AccessTokenService {

	private static final String SECRET_KEY = "<JWT_SECRET_KEY>";

	private final Logger log = LoggerFactory.getLogger(this.getClass());

	@Autowired
	private RedisUtil redisUtil;

	public Boolean validateAccessToken(String accessToken) {
		if(StringUtils.isEmpty(accessToken)) {
			log.error("Token参数解析失败，accessToken为空");
			return false;
		}

		TokenBody tokenBody = null;
		try {
			tokenBody = Tokenutil.parseGetTokenBody(accessToken, SECRET_KEY);
		}catch(Exception e) {
			log.error("Token参数解析失败，Token信息[{}]",accessToken,e);
			return false;
		}
		// expire() is true while the JWT expiry is still in the future, so this rejects expired
		// tokens and tokens with no expiry.
		if(!tokenBody.expire()) {
			log.error("Token已过期，Token信息[{}]",tokenBody);
			return false;
		}

		TokenJson tokenJson = tokenBody.getTokenJson();
		String tokenKey = genTokenKey(tokenJson.getUserId(),tokenJson.getAppCode(),tokenJson.getDeviceType());
		String cacheToken = this.getCacheToken(tokenKey);

		if(StringUtils.isEmpty(cacheToken)) {
			log.error("Token登录信息已失效，Token信息[{}]",tokenBody);
			return false;
		}

		// A later genLoginToken call for the same key overwrites the cached value, so the older
		// token fails here.
		if(!accessToken.equals(cacheToken)) {
			log.error("Token登录信息已失效，用户在其他设备已重新登录,Token信息[{}]",accessToken);
			return false;
		}
		return true;
	}
	/*
	 * 生成登录凭证 存redis 生成token
	 */
	public String genLoginToken(TokenJson tokenJson) {
		String loginToken = Tokenutil.gen(tokenJson,SECRET_KEY);
		String tokenKey = genTokenKey(tokenJson.getUserId(),tokenJson.getAppCode(),tokenJson.getDeviceType());
		// The JWT itself lasts 30 days, so for WEB logins the 4-hour Redis entry is what ends the
		// session, because validation fails once the key is gone. The device match ignores case.
		if(LoginDeviceType.WEB.toString().equalsIgnoreCase(tokenJson.getDeviceType())) {
			redisUtil.set(tokenKey, loginToken, 4L, TimeUnit.HOURS);
		}else {
			redisUtil.set(tokenKey, loginToken, 30L, TimeUnit.DAYS);
		}
		return loginToken;
	}
	/*
	 * 获取缓存的token
	 */
	public String getCacheToken(String tokenKey) {
		return tokenKey == null ? null : (String)redisUtil.get(tokenKey);
	}
	public TokenBody parseEffectiveToken(String accessToken,Boolean checkExpir) {
		try {
			TokenBody tokenBody = Tokenutil.parseGetTokenBody(accessToken, SECRET_KEY);
			if(checkExpir) {
				// The expiry is compared only when checkExpir is true, so with false an expired
				// but parseable body is returned.
				if(tokenBody.getTtl().before(new Date())) {
					log.warn("token已过期 返回null");
					return null;
				}
			}
			return tokenBody;
		}catch(MalformedJwtException | ExpiredJwtException | SignatureException | TokenParseException e) {
			log.error("token解析异常，accessToken{}",accessToken);
			return null;
		}
	}
	public void deleteAllToken(String userId,String appCode) {
		// Removes one key per device type, built from the enum's toString, e.g. u1_APP1_WEB; keys
		// stored with a differently cased device type are not matched.
		for(LoginDeviceType loginDeviceType : LoginDeviceType.values()) {
			String tokenKey = genTokenKey(userId,appCode,loginDeviceType.toString());
			redisUtil.del(tokenKey);
		}
	}
	public String genTokenKey(String userId,String appCode,String deviceType){
		return userId +"_"+ appCode +"_"+deviceType;
	}

	/**
	 * Parse failures propagate to the caller here, unlike validateAccessToken and
	 * parseEffectiveToken, which return false or null.
	 */
	public TokenJson getTokenJson(String token){
		TokenBody tokenBody = Tokenutil.parseGetTokenBody(token, SECRET_KEY);
		return tokenBody.getTokenJson();
	}

}
