/*
 * Builds and reads token strings: a signed JWT from JwtUtil whose subject carries the TokenJson,
 * followed by "***" and the app code. gen produces that shape. parseGetTokenBody strips the
 * suffix, parses the JWT, decodes the subject as JSON and pairs it with the expiry claim.
 */
package com.tormeria.authorization_server.token;

import com.alibaba.fastjson.JSON;
import com.tormeria.authorization_server.common.AuthContants;
import com.tormeria.authorization_server.exception.TokenParseException;

import io.jsonwebtoken.Claims;

import java.util.Date;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class Tokenutil {
	
	private static  String SPACE_MARK = "***";
	
	/**
	 * 生成token
	 * @param tokenJson
	 * @return
	 */
	public static String gen(TokenJson tokenJson) {
		return gen(tokenJson, AuthContants.DEFAULT_SECRYKEY);
	}
	/**
	 * 使用指定密钥生成token
	 * @param tokenJson
	 * @return
	 */
	public static String gen(TokenJson tokenJson,String secryKey) {
		Objects.requireNonNull(tokenJson,"生成token参数tokenJson不能为null");
		// The JWT id is the user id and device number joined with no separator, and the lifetime
		// is fixed at 30 days for every device.
		String id = tokenJson.getUserId()+tokenJson.getDevicenumber();
		long timeTolive = 30;
		String genJwt = JwtUtil.genJwt(id,tokenJson, timeTolive, TimeUnit.DAYS,secryKey);
		//token串添加上appcode
		return genJwt+SPACE_MARK+tokenJson.getAppCode();
	}
	
	/**
	 * 验证token是否有效
	 * @param accesstoken
	 * @return
	 */
	public static boolean validateToken(String accesstoken,String secryKey) {
		try {
			TokenBody tokenBody = parseGetTokenBody(accesstoken,secryKey);
			// Any parse or signature failure yields false instead of propagating.
			return tokenBody.expire();
		}catch(Exception e) {
			return false;
		}
	}
	
	/**
	 * 获取请求Token的AppCode
	 * @param requestToken
	 * @return
	 */
	public static String getTokenAppCode(String requestToken){
		// "x.y.z***APP1" yields "APP1".
		return requestToken.substring(requestToken.indexOf(SPACE_MARK)+SPACE_MARK.length());
	}
	
	
	public static TokenBody parseGetTokenBody(String token,String secryKey) {
		int i = token.indexOf(SPACE_MARK);
		// Only a marker after position 0 is stripped, e.g. "a.b.c***APP1" becomes "a.b.c"; a token
		// without the marker is parsed whole.
		if(i>0) {
			token = token.substring(0, i);
		}
		Claims claims = JwtUtil.parseJWT(token,secryKey);
		String subject = claims.getSubject();
		TokenJson tokenJson = null;
		try {
			// JSON decoding errors are rethrown as TokenParseException, which parseEffectiveToken
			// catches; failures from JwtUtil above propagate unchanged.
			tokenJson = JSON.parseObject(subject,TokenJson.class);
		}catch(Exception e) {
			//token解析异常
			throw new TokenParseException(e);
		}
		Date expiration = claims.getExpiration();
		TokenBody tokenBody = new TokenBody();
		tokenBody.setTokenJson(tokenJson);
		tokenBody.setTtl(expiration);
		return tokenBody;
	}
}
