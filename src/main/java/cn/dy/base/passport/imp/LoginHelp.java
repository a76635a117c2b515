/*
 * Decides whether a token is accepted for a target system, and makes new tokens as random UUID
 * strings.
 */
package cn.dy.base.passport.imp;

import cn.dy.base.framework.esb.call.imp.JsonServiceProxy;
import cn.dy.base.passport.dao.LoginInfoDao;
import cn.dy.base.passport.domain.SystemInfo;

import java.util.UUID;

import org.apache.cxf.common.util.StringUtils;

/**
 * 登录辅助实现
 */
public class LoginHelp {
	
	/**
	 * 检查标识
	 */
	public static boolean checkToken(LoginInfoDao loginInfoDao, SystemInfo systemInfo, String token) {
		// An empty token, or a system with no imp_service_name, is accepted without any remote
		// call. Otherwise the named JSON service's check method decides.
		boolean result = true;
		
		if (!StringUtils.isEmpty(token)) {
			if (StringUtils.isEmpty(systemInfo.imp_service_name)) {
				result = true;
			}
			else {
				try {
					JsonServiceProxy<Boolean> jsonServiceProxy
						= new JsonServiceProxy<Boolean>(systemInfo.imp_service_name, Boolean.class);
					jsonServiceProxy.setParam("auth_addr", systemInfo.auth_addr);
					jsonServiceProxy.setParam("login_addr", systemInfo.login_addr);
					jsonServiceProxy.setParam("limit_ips", systemInfo.limit_ips);
					jsonServiceProxy.setParam("token", token);
					
					result = jsonServiceProxy.call("check");
				} catch (Exception e) {
					// Any failure rejects the token, including unboxing a null Boolean result.
					result = false;
				}
			}
		}
		return result;
	}
	
	/**
	 * 生成标识
	 */
	public static String createToken() {
		return UUID.randomUUID().toString();
	}
}
