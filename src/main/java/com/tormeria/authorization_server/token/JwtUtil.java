package com.tormeria.authorization_server.token;

import com.alibaba.fastjson.JSON;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class JwtUtil {

	private JwtUtil() {}

	/**
	 * 生成HS256签名的JWT, the TokenJson as its subject, expiring ttl from now
	 */
	public static String genJwt(String id, TokenJson tokenJson, long ttl, TimeUnit unit, String secryKey) {
		return Jwts.builder().setId(id).setSubject(JSON.toJSONString(tokenJson))
				.setExpiration(new Date(System.currentTimeMillis() + unit.toMillis(ttl)))
				.signWith(SignatureAlgorithm.HS256, secryKey.getBytes(StandardCharsets.UTF_8)).compact();
	}

	/**
	 * 校验签名与有效期; jjwt's exceptions (expired, bad signature, malformed) go to the caller
	 */
	public static Claims parseJWT(String jwt, String secryKey) {
		return Jwts.parser().setSigningKey(secryKey.getBytes(StandardCharsets.UTF_8)).parseClaimsJws(jwt).getBody();
	}
}
