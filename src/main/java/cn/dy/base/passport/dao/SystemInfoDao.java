/*
 * Reads and writes registered systems in SM_SYSTEM_INFO. Status here is numeric, with sts 1 used
 * for valid rows. Single-row lookups take the first match without an empty check. Passwords pass
 * through md5Hex both when stored and when matched.
 */
package cn.dy.base.passport.dao;

import cn.dy.base.framework.db.DBUtil;
import cn.dy.base.passport.domain.SystemInfo;
import cn.dy.base.passport.util.ToolUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.cxf.common.util.StringUtils;
import org.springframework.jdbc.core.JdbcTemplate;

public class SystemInfoDao extends CommonDao {
	public List<SystemInfo> getSystemInfos(Map<String, Object> params) {
		String sql = "select * from sm_system_info where 1=1 ";
		sql += ToolUtil.getWhere(params);
		return db.queryList(sql, params, SystemInfo.class);
	}

	/**
	 * Valid means sts 1. getAllSystemInfosByType drops that filter.
	 */
	public List<SystemInfo> getValidSystemInfosByType(int auth_type) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("auth_type", auth_type);
		params.put("sts", 1);
		return getSystemInfos(params);
	}

	public List<SystemInfo> getAllSystemInfosByType(int auth_type) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("auth_type", auth_type);

		return getSystemInfos(params);
	}

	/**
	 * Takes the first active row with is_master 1. If several qualify, which one comes first
	 * depends on the query's row order.
	 */
	public SystemInfo getMasterSystemInfo() {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("is_master", 1);
		params.put("sts", 1);
		return getSystemInfos(params).get(0);
	}

	public SystemInfo getSystemInfoById(long id) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		return getSystemInfos(params).get(0);
	}

	public SystemInfo getSystemInfoByAccount(String account) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", account);
		params.put("sts", 1);
		return getSystemInfos(params).get(0);
	}
	
	/**
	 * If pwd_is_md5 is true, pwd is matched as given. Otherwise it is hashed first, so the stored
	 * column always holds the digest.
	 */
	public SystemInfo getValidSystemInfoByAccount(String account, String pwd, boolean pwd_is_md5) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", account);
		params.put("sts", 1);
		if (pwd_is_md5)
			params.put("pwd", pwd);
		else {
			params.put("pwd", DigestUtils.md5Hex(pwd));
		}
		return getSystemInfos(params).get(0);
	}

	/**
	 * Always hashes pwd and, unlike getValidSystemInfoByAccount, applies no sts filter.
	 */
	public SystemInfo getSystemInfoByAccount(String account, String pwd) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", account);
		params.put("pwd", DigestUtils.md5Hex(pwd));
		return getSystemInfos(params).get(0);
	}

	/**
	 * Hashes systemInfo.pwd unconditionally, so the caller must pass the plain password, and the
	 * object holds the digest afterwards. create_time and update_time get the same instant.
	 */
	public void createSystemInfo(SystemInfo systemInfo) {
		if (systemInfo.id == 0)
			systemInfo.id = DBUtil.getSequence(new JdbcTemplate(db.getDataSource()), "SEQ_SM_SYSTEM_INFO");

		systemInfo.update_time = new Date();
		systemInfo.pwd = DigestUtils.md5Hex(systemInfo.pwd);
		systemInfo.create_time = systemInfo.update_time;
		db.insert(systemInfo, "SM_SYSTEM_INFO");
	}

	/**
	 * update_time is always refreshed. A non-empty newPwd replaces pwd with its digest; otherwise
	 * the pwd already on the object is written back unchanged.
	 */
	public void updateSystemInfo(SystemInfo systemInfo,  String newPwd) {

		systemInfo.update_time = new Date();
		if (!StringUtils.isEmpty(newPwd))
			systemInfo.pwd = DigestUtils.md5Hex(newPwd);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", systemInfo.id);
		db.update(systemInfo, "SM_SYSTEM_INFO", "where id=:id", params);
	};
}
