/*
 * Guards API requests by requiring a valid token in the accessToken header before the handler
 * runs. preHandle rejects a request by throwing, since a WebRequestInterceptor has no return value
 * that stops the chain. AccessTokenService does the check itself, and CommonsUtils supplies the
 * current servlet request only so the rejected URL can be logged.
 */
package com.tormeria.authorization_server.intercepter;

import com.tormeria.authorization_server.token.AccessTokenService;
import com.tormeria.authorization_server.utils.CommonsUtils;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.ui.ModelMap;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.context.request.WebRequestInterceptor;

@Component
public class ApiAccessInterceptor implements WebRequestInterceptor {

	private final Logger log = LoggerFactory.getLogger(this.getClass());

	@Autowired
	private AccessTokenService tokenService;
	
	@Override
	public void preHandle(WebRequest webRequest) throws Exception {
		String accessToken = webRequest.getHeader("accessToken");

		// Null and empty headers are both rejected here, before any parsing.
		if(StringUtils.isEmpty(accessToken)) {
			HttpServletRequest request = CommonsUtils.currentRequest();
			log.info("进入权限校验,请求头中未获取到token信息====>URL:{}",request.getRequestURL());
			throw new RuntimeException("request header 'accessToken' is  missing ");
		}

		// Fails on a bad signature, an expired token, or a token no longer matching the cached
		// login.
		if(!tokenService.validateAccessToken(accessToken)) {
			HttpServletRequest request = CommonsUtils.currentRequest();
			log.info("进入权限校验,token校验不通过====>URL:{}",request.getRequestURL());

			throw new RuntimeException("Token checked no pass");
		}
		
	}

	@Override
	public void postHandle(WebRequest webRequest, ModelMap modelMap) throws Exception {
		
	}

	@Override
	public void afterCompletion(WebRequest webRequest, Exception e) throws Exception {

	}
}
