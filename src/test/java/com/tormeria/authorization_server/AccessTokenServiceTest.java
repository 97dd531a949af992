/*
 * Integration tests, run in a full Spring context against a live Redis, for the token service and
 * the static Tokenutil helpers. Each test uses its own user ids, t1 to t7, so entries cached by
 * one test never share a key with another's. Together they pin the contract: one cached token per
 * user, app and device type under the key userId_appCode_deviceType, tokens ending in "***" plus
 * the app code, and a cache lifetime chosen by device type.
 */
package com.tormeria.authorization_server;

import static org.junit.jupiter.api.Assertions.*;

import com.tormeria.authorization_server.common.AuthContants;
import com.tormeria.authorization_server.token.AccessTokenService;
import com.tormeria.authorization_server.token.JwtUtil;
import com.tormeria.authorization_server.token.TokenJson;
import com.tormeria.authorization_server.token.Tokenutil;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.test.util.ReflectionTestUtils;

@SpringBootTest
class AccessTokenServiceTest {

	@Autowired
	private AccessTokenService service;

	@Autowired
	private StringRedisTemplate redis;

	/**
	 * Static so that ExampleApplicationTest can reuse it to build its HTTP request bodies.
	 */
	static TokenJson login(String userId, String appCode, String deviceType, String devicenumber) {
		TokenJson tokenJson = new TokenJson();
		tokenJson.setUserId(userId);
		tokenJson.setAppCode(appCode);
		tokenJson.setDeviceType(deviceType);
		tokenJson.setDevicenumber(devicenumber);
		return tokenJson;
	}

	@Test
	void loginTokenIsCachedFourHoursOnWebAndThirtyDaysOnOtherDevices() {
		String web = service.genLoginToken(login("t1", "APP1", "WEB", "d1"));
		String android = service.genLoginToken(login("t1", "APP1", "ANDROID", "d2"));

		// The cache must hold exactly the string that was returned to the caller.
		assertEquals(web, redis.opsForValue().get("t1_APP1_WEB"));
		long webTtl = redis.getExpire("t1_APP1_WEB", TimeUnit.SECONDS);
		// The TTL is read after the write, so it sits at or just under 4 hours; for example, 14400
		// s set and 14395 s read passes, and the 60-second window absorbs slow runs.
		assertTrue(webTtl > TimeUnit.HOURS.toSeconds(4) - 60 && webTtl <= TimeUnit.HOURS.toSeconds(4));
		assertEquals(android, redis.opsForValue().get("t1_APP1_ANDROID"));
		long androidTtl = redis.getExpire("t1_APP1_ANDROID", TimeUnit.SECONDS);
		// Thirty days is 2592000 seconds, with the same 60-second window.
		assertTrue(androidTtl > TimeUnit.DAYS.toSeconds(30) - 60 && androidTtl <= TimeUnit.DAYS.toSeconds(30));
	}

	@Test
	void onlyTheNewestLoginOfAUserAppAndDevicePasses() {
		String first = service.genLoginToken(login("t2", "APP1", "WEB", "d1"));
		assertTrue(service.validateAccessToken(first));

		// Same user, app and device type with a new device number overwrites the cached token, so
		// the first one fails below although its JWT is still signed and unexpired.
		String second = service.genLoginToken(login("t2", "APP1", "WEB", "d2"));
		String otherDevice = service.genLoginToken(login("t2", "APP1", "IOS", "d3"));
		assertFalse(service.validateAccessToken(first));
		assertTrue(service.validateAccessToken(second));
		// The IOS login lives under its own key, so it is untouched by the WEB logins.
		assertTrue(service.validateAccessToken(otherDevice));
	}

	@Test
	void readsTheUserBackFromATokenAndItsCache() {
		String token = service.genLoginToken(login("t3", "APP1", "ANDROID", "d1"));

		assertEquals("t3", service.parseEffectiveToken(token, true).getTokenJson().getUserId());
		TokenJson tokenJson = service.getTokenJson(token);
		assertEquals("APP1", tokenJson.getAppCode());
		assertEquals("ANDROID", tokenJson.getDeviceType());
		assertEquals("d1", tokenJson.getDevicenumber());
		assertEquals(token, service.getCacheToken(service.genTokenKey("t3", "APP1", "ANDROID")));
		// A null key yields null rather than an exception.
		assertNull(service.getCacheToken(null));
	}

	@Test
	void expiredForeignAndGarbageTokensFail() {
		String key = (String) ReflectionTestUtils.getField(AccessTokenService.class, "SECRET_KEY");
		// A ttl of -1 minutes puts the expiry a minute in the past; the real SECRET_KEY is read by
		// reflection so only the expiry makes this token fail.
		String expired = JwtUtil.genJwt("t4d1", login("t4", "APP1", "WEB", "d1"), -1, TimeUnit.MINUTES, key) + "***APP1";
		// Signed with another key, so only the signature check can reject it.
		String foreign = Tokenutil.gen(login("t4", "APP1", "WEB", "d1"), "another-key");

		// Each bad token must give false or null rather than throw, including junk that still
		// carries a valid "***APP1" suffix.
		for (String token : new String[] { expired, foreign, "garbage***APP1" }) {
			assertFalse(service.validateAccessToken(token), token);
			assertNull(service.parseEffectiveToken(token, true), token);
		}
		assertFalse(service.validateAccessToken(""));
	}

	@Test
	void deleteAllTokenLogsTheUserOutOfEveryDeviceOfThatAppOnly() {
		String web = service.genLoginToken(login("t5", "APP1", "WEB", "d1"));
		String android = service.genLoginToken(login("t5", "APP1", "ANDROID", "d2"));
		String ios = service.genLoginToken(login("t5", "APP1", "IOS", "d3"));
		String otherApp = service.genLoginToken(login("t5", "APP2", "WEB", "d1"));
		String otherUser = service.genLoginToken(login("t6", "APP1", "WEB", "d1"));

		// Removes the keys of every device type for t5 on APP1; t5 on APP2 and t6 on APP1 live
		// under other keys and survive.
		service.deleteAllToken("t5", "APP1");

		assertFalse(service.validateAccessToken(web));
		assertFalse(service.validateAccessToken(android));
		assertFalse(service.validateAccessToken(ios));
		assertTrue(service.validateAccessToken(otherApp));
		assertTrue(service.validateAccessToken(otherUser));
	}

	@Test
	void tokenutilSignsValidatesAndSplitsTokens() {
		String token = Tokenutil.gen(login("t7", "APP1", "WEB", "d1"));

		assertTrue(Tokenutil.validateToken(token, AuthContants.DEFAULT_SECRYKEY));
		assertFalse(Tokenutil.validateToken(token, "another-key"));
		// The app code is split off the "***" suffix alone, so even an unsigned "x.y.z" body
		// yields it.
		assertEquals("APP1", Tokenutil.getTokenAppCode(token));
		assertEquals("APP1", Tokenutil.getTokenAppCode("x.y.z***APP1"));
		assertEquals("t7", Tokenutil.parseGetTokenBody(token, AuthContants.DEFAULT_SECRYKEY).getTokenJson().getUserId());
		// Unlike the service's parseEffectiveToken, this static parser throws on a bad token
		// instead of returning null.
		assertThrows(RuntimeException.class, () -> Tokenutil.parseGetTokenBody("garbage", AuthContants.DEFAULT_SECRYKEY));
	}
}
