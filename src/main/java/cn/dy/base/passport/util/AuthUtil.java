/*
 * A lazily created singleton client for the authentication centre. Each method builds a fresh
 * JsonServiceProxy aimed at the centre's PassportService, sets named parameters and calls one
 * remote method. The proxies share no state, so the methods can be called in any order.
 */
package cn.dy.base.passport.util;

import cn.dy.base.framework.db.util.DBExecuteUtil;
import cn.dy.base.framework.esb.call.imp.JsonServiceProxy;
import cn.dy.base.framework.util.SystemUtil;
import cn.dy.base.passport.domain.SynAccountInfo;
import cn.dy.base.passport.service.PassportService;

/**
 * 认证中心调用: the PassportService of the central system at SYS_AUTH_CENTER.RMI_URL
 */
public class AuthUtil {
	// a query whose answer tells this database from another
	public static final String DB_MSG_SQL = "select database() from dual";
	static AuthUtil instance;

	public static AuthUtil create() {
		// The check and the assignment both run under the class lock, so concurrent first calls
		// all get the same object.
		synchronized (AuthUtil.class) {
			if (instance == null)
				instance = new AuthUtil();
		}
		return instance;
	}

	private AuthUtil() {
	}

	private <T> JsonServiceProxy<T> center(Class<T> resultClass) {
		return new JsonServiceProxy<T>(ToolUtil.getConfigValue("SYS_AUTH_CENTER", "RMI_URL", null) + "/"
				+ PassportService.class.getSimpleName(), resultClass);
	}

	/**
	 * 认证中心是否为另一个系统
	 */
	public boolean isNeedCall() {
		String dbMsg = null;
		try {
			// If the query fails, dbMsg stays null and the centre is still asked. The tests show
			// that isMe with a null query and answer compares only the system message.
			dbMsg = new DBExecuteUtil().queryObject(DB_MSG_SQL, String.class);
		} catch (Exception e) {
		}
		JsonServiceProxy<Boolean> proxy = center(Boolean.class);
		proxy.setParam("systemMsg", SystemUtil.getLocalMsg());
		proxy.setParam("sql", DB_MSG_SQL);
		proxy.setParam("dbMsg", dbMsg);
		// The centre answers true when the caller's system message and database answer match its
		// own. A true answer therefore means this code runs inside the centre, and no remote call
		// is needed.
		return !proxy.call("isMe");
	}

	/**
	 * 在认证中心验证本系统帐号(密码为摘要)
	 */
	public boolean checkSysAccount() {
		JsonServiceProxy<Boolean> proxy = center(Boolean.class);
		proxy.setParam("sys_account", ToolUtil.getConfigValue("SYS_AUTH_CENTER", "SYS_ACCOUNT", ""));
		proxy.setParam("sys_pwd", ToolUtil.getConfigValue("SYS_AUTH_CENTER", "SYS_PWD", ""));
		// is_encrypt true tells the centre that sys_pwd is already a digest. The tests store
		// SYS_PWD as the MD5 hex of the password.
		proxy.setParam("is_encrypt", true);
		return proxy.call("checkSysAccount");
	}

	/**
	 * 同步帐号到认证中心, 失败时抛出异常
	 */
	public void synAccount(SynAccountInfo accountInfo) {
		JsonServiceProxy<Object> proxy = center(Object.class);
		proxy.setParam("accountInfo", accountInfo);
		// The answer is discarded. A refusal reaches the caller only as the exception that call
		// throws.
		proxy.call("synAccount");
	}
}
