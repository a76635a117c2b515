/*
 * Manages login sessions keyed by token_id in sm_login_info. createLogin fills in defaults and
 * inserts a session. plus and checkToken refresh its pulse_time. move2His copies the session to
 * sm_login_info_his with a logout time and status, then deletes the live row. Each operation first
 * loads the row by token, so an unknown token makes it a no-op or gives a false result.
 */
package cn.dy.base.passport.dao;

import cn.dy.base.passport.PassportModule;
import cn.dy.base.passport.domain.LoginInfo;
import cn.dy.base.passport.imp.LoginHelp;
import cn.dy.base.passport.util.ToolUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginInfoDao extends CommonDao {
	protected static Logger logger = LoggerFactory.getLogger(LoginInfoDao.class);

	public List<LoginInfo> getLoginInfos(Map<String, Object> params) {
		String sql = "select * from sm_login_info where 1=1 ";
		sql += ToolUtil.getWhere(params);
		return db.queryList(sql, params, LoginInfo.class);
	}

	/**
	 * Returns the first row for the token, or null when there is none.
	 */
	public LoginInfo getLoginInfoByToken(String token) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token_id", token);
		List<LoginInfo> result = getLoginInfos(params);
		if (result != null && result.size() > 0) {
			return result.get(0);
		}
		return null;

	}

	/**
	 * Unknown tokens are ignored silently. The in-memory pulse_time is set only to pass the same
	 * timestamp to the update.
	 */
	public void plus(String token_id) {
		LoginInfo loginInfo = getLoginInfoByToken(token_id);
		if (loginInfo == null)
			return;
		loginInfo.pulse_time = new Date();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token_id", token_id);
		params.put("pulse_time", loginInfo.pulse_time);
		db.executeSql("update sm_login_info set pulse_time=:pulse_time where token_id=:token_id", params);
	}

	/**
	 * Runs the same update as plus but reports the outcome. It returns false when the token is not
	 * found, or when the update touches no row, for example if the row was deleted between the
	 * read and the update.
	 */
	public boolean checkToken(String token_id) {
		LoginInfo loginInfo = getLoginInfoByToken(token_id);
		if (loginInfo == null)
			return false;
		loginInfo.pulse_time = new Date();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token_id", token_id);
		params.put("pulse_time", loginInfo.pulse_time);
		int result=db.executeSql("update sm_login_info set pulse_time=:pulse_time where token_id=:token_id", params);
		if(result>0)return true;
		
		return false;
	}

	/**
	 * The history row is written before the live row is deleted. Any exception is logged and
	 * swallowed, so callers get no signal of failure.
	 */
	public void move2His(String token_id, String logoutSts) {
		try {
			LoginInfo loginInfo = getLoginInfoByToken(token_id);
			if (loginInfo != null) {
				loginInfo.logout_time = new Date();
				// A null or empty logoutSts is recorded as EXITED.
				if (StringUtils.isEmpty(logoutSts))
					loginInfo.sts = "EXITED";
				else
					loginInfo.sts = logoutSts;
				db.insert(loginInfo, "sm_login_info_his");

				Map<String, Object> params = new HashMap<String, Object>();
				params.put("token_id", token_id);
				db.executeSql("delete from sm_login_info where token_id=:token_id", params);
			}
		} catch (Exception e) {
			logger.warn("令牌[" + token_id + "]转入历史失败", e);
		}

	}

	public LoginInfo createLogin(LoginInfo loginInfo) {
		// With a null argument a fresh LoginInfo is built, and staff_id and corp_id are read from
		// the module context. A missing or non-numeric value leaves that field unset, because the
		// parse exceptions are ignored.
		if (loginInfo == null) {
			loginInfo = new LoginInfo();
			if (PassportModule.context != null) {
				try {
					loginInfo.staff_id = Integer.parseInt(PassportModule.context.getContextByName("staff_id").toString());
				} catch (Exception e) {
				}
				try {
					loginInfo.corp_id = Integer.parseInt(PassportModule.context.getContextByName("corp_id").toString());
				} catch (Exception e) {

				}
			}

		}

		// Only null or empty fields get defaults: a token from LoginHelp.createToken, login_time
		// now, pulse_time equal to login_time, permanent "N" and sts "ONLINE". The object is
		// returned with these filled in.
		if (loginInfo.token_id == null)
			loginInfo.token_id = LoginHelp.createToken();
		if (loginInfo.login_time == null)
			loginInfo.login_time = new Date();
		if (loginInfo.pulse_time == null)
			loginInfo.pulse_time = loginInfo.login_time;
		if (StringUtils.isEmpty(loginInfo.permanent))
			loginInfo.permanent = "N";

		if (StringUtils.isEmpty(loginInfo.sts))
			loginInfo.sts = "ONLINE";

		db.insert(loginInfo, "sm_login_info");
		return loginInfo;
	}
}
