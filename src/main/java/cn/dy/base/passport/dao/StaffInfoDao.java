/*
 * Reads and writes staff rows in SM_STAFF_INFO. Lookups pass column filters through getStaffInfos.
 * Passwords are stored and compared as MD5 hex digests from DigestUtils. getNeedSyn picks rows
 * whose syn_time is missing or older than pwd_update_date.
 */
package cn.dy.base.passport.dao;

import cn.dy.base.framework.db.DBUtil;
import cn.dy.base.passport.domain.StaffInfo;
import cn.dy.base.passport.util.ToolUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.cxf.common.util.StringUtils;
import org.springframework.jdbc.core.JdbcTemplate;

public class StaffInfoDao extends CommonDao {
	/**
	 * create_date defaults to now and pwd_update_date defaults to create_date. An id of 0 is
	 * replaced from SEQ_SM_STAFF_INFO and written back into the object.
	 */
	public void createStaffInfo(StaffInfo staffInfo) {
		if (staffInfo.create_date == null)
			staffInfo.create_date = new Date();
		if (staffInfo.pwd_update_date == null)
			staffInfo.pwd_update_date = staffInfo.create_date;
		if (staffInfo.id == 0)
			staffInfo.id = DBUtil.getSequence(new JdbcTemplate(db.getDataSource()), "SEQ_SM_STAFF_INFO");
		db.insert(staffInfo, "SM_STAFF_INFO");
	}

	public List<StaffInfo> getStaffInfos(Map<String, Object> params) {
		String sql = "select * from SM_STAFF_INFO where 1=1 ";
		sql += ToolUtil.getWhere(params);
		return db.queryList(sql, params, StaffInfo.class);
	}

	/**
	 * Narrows the valid rows for this id_key to a single corp_id. The overload below spans all
	 * corps.
	 */
	public List<StaffInfo> getValidStaffInfosByIdKey(String idKey, int corp_id) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id_key", idKey);
		params.put("sts", "Y");
		params.put("corp_id", corp_id);
		return this.getStaffInfos(params);
	}

	public List<StaffInfo> getValidStaffInfosByIdKey(String idKey) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id_key", idKey);
		params.put("sts", "Y");

		return this.getStaffInfos(params);
	}

	public List<StaffInfo> getAllStaffInfosByIdKey(String idKey) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id_key", idKey);
		return this.getStaffInfos(params);
	}

	/**
	 * Uses Oracle's rownum to cap the batch at 3000 rows and skips rows without an id_key. No
	 * values are bound, so the parameterless queryList is used.
	 */
	public List<StaffInfo> getNeedSyn() {
		String sql = "select * from sm_staff_info where (syn_time is null or syn_time<pwd_update_date) and id_key is not null and rownum<=3000";
		return db.queryList(sql, StaffInfo.class);
	}

	public StaffInfo getStaffInfo(int staffId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", staffId);
		List<StaffInfo> result = this.getStaffInfos(params);
		if (result != null && result.size() > 0) {
			return result.get(0);
		}
		return null;
	}

	/**
	 * Only active rows (sts "Y") qualify. Returns the first match or null.
	 */
	public StaffInfo getStaffInfoByAccount(String account, int corp_id) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", account);
		params.put("corp_id", corp_id);
		params.put("sts", "Y");
		List<StaffInfo> result = this.getStaffInfos(params);
		if (result != null && result.size() > 0) {
			return result.get(0);
		}
		return null;
	}

	/**
	 * When pwdIsmd5 is false, the plain password is hashed with md5Hex before it is matched
	 * against the stored digest. There is no sts filter, and no match raises from get(0).
	 */
	public StaffInfo getStaffInfoByAccount(String account, String pwd, int corp_id, boolean pwdIsmd5) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", account);
		if (pwdIsmd5)
			params.put("password", pwd);
		else {
			params.put("password", DigestUtils.md5Hex(pwd));
		}
		params.put("corp_id", corp_id);

		return this.getStaffInfos(params).get(0);
	}

	/**
	 * Moves every staff row from old_id_key to new_id_key in one statement.
	 */
	public void updateStaffInfoIdKey(String old_id_key, String new_id_key) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("old_id_key", old_id_key);
		params.put("new_id_key", new_id_key);
		String sql = "update SM_STAFF_INFO set id_key=:new_id_key where id_key=:old_id_key";
		db.executeSql(sql, params);
	}

	/**
	 * A non-empty newPwd replaces the password on the object with its MD5 digest before the
	 * update. Null or empty keeps the current value. The row is matched on id.
	 */
	public void updateStaffInfo(StaffInfo staffInfo, String newPwd) {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", staffInfo.id);
		if(!StringUtils.isEmpty(newPwd))staffInfo.password = DigestUtils.md5Hex(newPwd);
		db.update(staffInfo, "SM_STAFF_INFO", "where id=:id", params);
		
	}

}
