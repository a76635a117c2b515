/*
 * Reads and writes rows of sm_system_account_info as AccountInfo objects. Each lookup builds a map
 * of column filters and goes through getAccountInfos. The "valid" variants add sts "Y" and the
 * "all" variants leave it out. An insert draws its id from SEQ_SM_SYSTEM_ACCOUNT_INFO when id is
 * 0, and each write stamps update_time.
 */
package cn.dy.base.passport.dao;

import cn.dy.base.framework.db.DBUtil;
import cn.dy.base.passport.domain.AccountInfo;
import cn.dy.base.passport.util.ToolUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

public class AccountInfoDao extends CommonDao {
	/**
	 * The same params map both produces the appended condition text through ToolUtil.getWhere and
	 * supplies the named values to queryList, so every key should name a column of the table.
	 */
	public List<AccountInfo> getAccountInfos(Map<String, Object> params) {
		String sql = "select * from sm_system_account_info where 1=1 ";
		sql += ToolUtil.getWhere(params);
		return db.queryList(sql, params, AccountInfo.class);
	}

	public List<AccountInfo> getValidAccountInfosByIdKey(String id_key) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id_key", id_key);
		params.put("sts", "Y");
		return this.getAccountInfos(params);
	}

	public List<AccountInfo> getValidAccountInfosBySysId(long sys_id) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sys_id", sys_id);
		params.put("sts", "Y");
		return this.getAccountInfos(params);
	}

	public List<AccountInfo> getValidAccountInfosBySysId(long sys_id, String id_key) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sys_id", sys_id);
		params.put("id_key", id_key);
		params.put("sts", "Y");
		return this.getAccountInfos(params);
	}

	/**
	 * Adds parent_id 0 to the id_key and sts filters, and returns the first row found or null when
	 * nothing matches.
	 */
	public AccountInfo getMasterAccountInfo(String id_key) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id_key", id_key);
		params.put("sts", "Y");
		params.put("parent_id", 0);

		List<AccountInfo> result = this.getAccountInfos(params);
		if (result != null && result.size() > 0) {
			return result.get(0);
		}
		return null;
	}

	public List<AccountInfo> getValidAccountInfos(int parent_id, int sys_id) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("parent_id", parent_id);
		params.put("sys_id", sys_id);
		params.put("sts", "Y");
		return this.getAccountInfos(params);
	}


	public List<AccountInfo> getAllAccountInfosByIdKey(String id_key) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id_key", id_key);
		return this.getAccountInfos(params);
	}

	/**
	 * Has no sts filter, so an inactive row is returned too. Returns null on no match.
	 */
	public AccountInfo getAccount(int account_id) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", account_id);
		List<AccountInfo> result = this.getAccountInfos(params);
		if (result != null && result.size() > 0) {
			return result.get(0);
		}
		return null;
	}

	/**
	 * Does not filter on sts. It returns the first row with sts "Y" and otherwise falls back to
	 * the first row of any status: rows [N, Y] give the second, rows [N, N] give the first.
	 */
	public AccountInfo getAccount(String account, int sys_id) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", account);
		params.put("sys_id", sys_id);
		List<AccountInfo> result = this.getAccountInfos(params);
		if (result != null && result.size() > 0) {
			for (AccountInfo accountInfo : result) {
				if ("Y".equals(accountInfo.sts))
					return accountInfo;

			}
			return result.get(0);
		}
		return null;
	}

	/**
	 * Unlike getAccount there is no null or empty check, so a lookup with no match ends in an
	 * exception from get(0) instead of returning null.
	 */
	public AccountInfo getAccountInfoByAccout(String sys_account, String account) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", account);
		params.put("sys_account", sys_account);
		return this.getAccountInfos(params).get(0);
	}

	/**
	 * As with getAccountInfoByAccout, a missing id raises from get(0) rather than returning null.
	 */
	public AccountInfo getAccountInfoById(int id) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		return this.getAccountInfos(params).get(0);
	}

	public void createAccountInfo(AccountInfo accountInfo) {
		// An id of 0 counts as unset. A new id is drawn from the sequence and written back into
		// the passed object, so after the call the caller holds the stored key. update_time is
		// always overwritten on insert.
		if (accountInfo.id == 0)
			accountInfo.id = DBUtil.getSequence(new JdbcTemplate(db.getDataSource()), "SEQ_SM_SYSTEM_ACCOUNT_INFO");
		accountInfo.update_time = new Date();
		db.insert(accountInfo, "SM_SYSTEM_ACCOUNT_INFO");
	}

	/**
	 * True as soon as any row exists for the account and system, whatever its sts.
	 */
	public boolean accountExist(String account, int sys_id) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", account);
		params.put("sys_id", sys_id);
		List<AccountInfo> result = this.getAccountInfos(params);
		if (result == null || result.size() == 0)
			return false;
		return true;
	}

	/**
	 * Unlike the insert, this keeps an update_time the caller already set and fills it only when
	 * it is null. The row is matched on id.
	 */
	public void updateAccountInfo(AccountInfo accountInfo) {
		if (accountInfo.update_time == null)
			accountInfo.update_time = new Date();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", accountInfo.id);
		db.update(accountInfo, "SM_SYSTEM_ACCOUNT_INFO", "where id=:id", params);
	}

	/**
	 * Rewrites id_key on every row whose parent_id equals the argument, not on a single row, and
	 * gives all of them the same update_time.
	 */
	public void updateAccountInfo(int parent_id, String new_id_key) {
		String sql = "update SM_SYSTEM_ACCOUNT_INFO set id_key=:new_id_key,update_time=:update_time where parent_id=:parent_id";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("update_time", new Date());
		params.put("parent_id", parent_id);
		params.put("new_id_key", new_id_key);
		db.executeSql(sql, params);
	}
}
