/*
 * Serves the passport operations that other systems call: almost every operation first checks the
 * caller's system account and password through SystemInfoDao and turns any failure there into a
 * ServiceBusinessException. The login operations write a LoginInfo record through LoginInfoDao and
 * hand back its token_id as the session token. Child accounts belong to a system, and their
 * parent_id links them to a StaffInfo master record. Methods that use more than one DAO call setDb
 * so that every DAO uses the database object of one of them. Lookups that fail are reported as
 * business errors with the offending account or token in the message.
 */
package cn.dy.base.passport.imp;

import cn.dy.base.framework.db.util.DBExecuteUtil;
import cn.dy.base.framework.db.util.IDBSessionCallback;
import cn.dy.base.framework.esb.def.ESBAnnotation;
import cn.dy.base.framework.esb.def.ServiceBusinessException;
import cn.dy.base.framework.util.SystemUtil;
import cn.dy.base.passport.dao.AccountInfoDao;
import cn.dy.base.passport.dao.LoginInfoDao;
import cn.dy.base.passport.dao.StaffInfoDao;
import cn.dy.base.passport.dao.SystemInfoDao;
import cn.dy.base.passport.domain.AccountInfo;
import cn.dy.base.passport.domain.LoginInfo;
import cn.dy.base.passport.domain.LoginResult;
import cn.dy.base.passport.domain.StaffInfo;
import cn.dy.base.passport.domain.SynAccountInfo;
import cn.dy.base.passport.domain.SystemInfo;
import cn.dy.base.passport.service.PassportService;
import cn.dy.base.passport.util.AuthUtil;
import cn.dy.base.passport.util.ToolUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.cxf.common.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PassportServiceImp implements PassportService {
	protected static Logger logger = LoggerFactory.getLogger(PassportServiceImp.class);

	@ESBAnnotation(names = { "sys_account", "sys_pwd" })
	public SystemInfo getSystemInfo(String sys_account, String sys_pwd, boolean is_encrypt) {
		SystemInfoDao systemInfoDao = new SystemInfoDao();
		return systemInfoDao.getValidSystemInfoByAccount(sys_account, sys_pwd, is_encrypt);
	}

	/**
	 * Checks the system credentials first, then lists the valid accounts stored under that
	 * system's id.
	 */
	@ESBAnnotation(names = { "sys_account", "sys_pwd" })
	public List<AccountInfo> getAccountInfosBySystem(String sys_account, String sys_pwd, boolean is_encrypt) {
		AccountInfoDao accountInfoDao = new AccountInfoDao();
		SystemInfoDao systemInfoDao = new SystemInfoDao();
		SystemInfo systemInfo = systemInfoDao.getValidSystemInfoByAccount(sys_account, sys_pwd, is_encrypt);
		return accountInfoDao.getValidAccountInfosBySysId(systemInfo.id);
	}

	public String createToken() {
		return LoginHelp.createToken();
	}

	@ESBAnnotation(names = { "sys_account", "sys_pwd", "is_encrypt", "childAccout", "childToken", "client_ip" })
	public String childAccountLogin(String sys_account, String sys_pwd, boolean is_encrypt, String childAccout,
			String childToken, String client_ip) {
		LoginInfoDao loginInfoDao = new LoginInfoDao();
		StaffInfoDao staffInfoDao = new StaffInfoDao();
		SystemInfoDao systemInfoDao = new SystemInfoDao();
		AccountInfoDao accountInfoDao = new AccountInfoDao();
		// The other three DAOs take loginInfoDao's database object, so the lookups and the
		// createLogin below all go through one database object.
		systemInfoDao.setDb(loginInfoDao.getDb());
		staffInfoDao.setDb(loginInfoDao.getDb());
		accountInfoDao.setDb(loginInfoDao.getDb());
		SystemInfo systemInfo = null;
		try {
			systemInfo = systemInfoDao.getValidSystemInfoByAccount(sys_account, sys_pwd, is_encrypt);
		} catch (Exception e) {
			// Any exception from the credential check is reported the same way, whether the
			// account is missing or the password is wrong.
			throw new ServiceBusinessException("系统帐号[" + sys_account + "]不存在或者密码不对", "");
		}
		// A master system that passes a token which already has a login record gets that token
		// straight back, without any check of the child account.
		if (systemInfo.is_master == 1 && !StringUtils.isEmpty(childToken)
				&& loginInfoDao.getLoginInfoByToken(childToken) != null) {
			return childToken;
		}
		AccountInfo childAccountInfo = null;
		try {
			childAccountInfo = accountInfoDao.getAccount(childAccout, systemInfo.id);
		} catch (Exception e) {
			throw new ServiceBusinessException("系统[" + sys_account + "]子帐号[" + childAccout + "]不存在", "");
		}
		if (childAccountInfo == null) {
			throw new ServiceBusinessException("系统[" + sys_account + "]子帐号[" + childAccout + "]不存在", "");
		}
		// Even after the child account is found, the supplied token must still pass
		// LoginHelp.checkToken for this system.
		if (!LoginHelp.checkToken(loginInfoDao, systemInfo, childToken))
			throw new ServiceBusinessException("系统[" + sys_account + "]子帐号[" + childAccout + "]的令牌[" + childToken + "]不合法",
					"");
		// The child account's parent_id selects the staff (master) record whose identity the login
		// is created for.
		StaffInfo staffInfo = staffInfoDao.getStaffInfo(childAccountInfo.parent_id);
		// Only a staff record with sts "Y" may log in; a missing or other-status record ends in
		// the last exception.
		if (staffInfo != null && "Y".equals(staffInfo.sts)) {
			LoginInfo loginInfo = new LoginInfo();
			loginInfo.staff_id = staffInfo.id;
			loginInfo.corp_id = staffInfo.corp_id;
			loginInfo.client_ip = client_ip;
			loginInfo.login_method = "SIN";
			// The caller's token is kept only when auth_type is 0; otherwise token_id is left
			// unset, and the method returns whatever createLogin leaves in it.
			if (!StringUtils.isEmpty(childToken) && systemInfo.auth_type == 0) {
				loginInfo.token_id = childToken;
			}
			loginInfoDao.createLogin(loginInfo);
			return loginInfo.token_id;
		}
		throw new ServiceBusinessException(
				"系统[" + sys_account + "]子帐号[" + childAccout + "]关联主帐号不存在", "");
	}

	@ESBAnnotation(names = { "account", "pwd", "is_encrypt" })
	public LoginResult login(String account, String pwd, boolean is_encrypt) {
		// A missing config value falls back to "1", and a non-numeric value such as "abc" throws
		// NumberFormatException inside parseInt, which is swallowed, so masterCorpId stays 1.
		int masterCorpId = 1;
		try {
			masterCorpId = Integer
					.parseInt(ToolUtil.getConfigValue("SYS_AUTH_CENTER", "MASTER_CORP_ID", "1"));
		} catch (Exception e) {
		}
		LoginInfoDao loginInfoDao = new LoginInfoDao();
		StaffInfoDao staffInfoDao = new StaffInfoDao();
		SystemInfoDao systemInfoDao = new SystemInfoDao();
		AccountInfoDao accountInfoDao = new AccountInfoDao();
		staffInfoDao.setDb(loginInfoDao.getDb());
		accountInfoDao.setDb(loginInfoDao.getDb());
		systemInfoDao.setDb(loginInfoDao.getDb());
		LoginResult loginResult = new LoginResult();
		StaffInfo staffInfo = null;
		try {
			// Credential failures are reported in the result object (result -1) rather than
			// thrown, unlike the system-facing methods.
			staffInfo = staffInfoDao.getStaffInfoByAccount(account, pwd, masterCorpId, is_encrypt);
		} catch (Exception e) {
			loginResult.result = -1;
			loginResult.desc = "帐号不存在或者密码错误";
			return loginResult;
		}
		List<AccountInfo> accountInfos = accountInfoDao.getValidAccountInfosByIdKey(staffInfo.id_key);
		LoginInfo loginInfo = new LoginInfo();
		loginInfo.staff_id = staffInfo.id;
		loginInfo.corp_id = staffInfo.corp_id;
		try {
			// Insert failures give result -2; on success the caller reads token_id after
			// createLogin has run.
			loginInfoDao.createLogin(loginInfo);
		} catch (Exception e) {
			loginResult.result = -2;
			loginResult.desc = "登录异常，内部错误";
			return loginResult;
		}
		loginResult.result = 0;
		loginResult.token = loginInfo.token_id;
		loginResult.accounts = new ArrayList<SynAccountInfo>();
		if (accountInfos != null) {
			for (AccountInfo accountInfo : accountInfos) {
				// Accounts with parent_id 0 are left out of the returned list.
				if (accountInfo.parent_id == 0)
					continue;
				// One system lookup per account, used to report which system each synced account
				// belongs to.
				SystemInfo systemInfo = systemInfoDao.getSystemInfoById(accountInfo.sys_id);
				SynAccountInfo synAccountInfo = new SynAccountInfo();
				synAccountInfo.sys_account = systemInfo.account;
				synAccountInfo.contact_nbr = accountInfo.contact_nbr;
				synAccountInfo.account = accountInfo.account;
				synAccountInfo.id_key = accountInfo.id_key;
				synAccountInfo.nick_name = accountInfo.nick_name;
				synAccountInfo.sts = accountInfo.sts;
				loginResult.accounts.add(synAccountInfo);
			}
		}
		return loginResult;
	}

	@ESBAnnotation(names = { "sys_account", "sys_pwd", "is_encrypt", "token" })
	public boolean checkToken(String sys_account, String sys_pwd, boolean is_encrypt, String token) {
		SystemInfoDao systemInfoDao = new SystemInfoDao();
		LoginInfoDao loginInfoDao = new LoginInfoDao();
		loginInfoDao.setDb(systemInfoDao.getDb());
		try {
			// The returned SystemInfo is ignored; only whether the call throws matters here.
			systemInfoDao.getValidSystemInfoByAccount(sys_account, sys_pwd, is_encrypt);
		} catch (Exception e) {
			throw new ServiceBusinessException("系统帐号[" + sys_account + "]不存在或者密码不对", "");
		}
		LoginInfo loginInfo = loginInfoDao.getLoginInfoByToken(token);
		if (null == loginInfo) {
			throw new ServiceBusinessException("令牌[" + token + "]不存在或者已经失效", "");
		}
		// plus is called on the token only after the token has been found, once for each
		// successful check.
		loginInfoDao.plus(token);
		return true;
	}

	@ESBAnnotation(names = { "sys_account", "sys_pwd", "is_encrypt", "childAccount" })
	public String getMasterAccountInfosByChildAccount(String sys_account, String sys_pwd, boolean is_encrypt,
			String childAccount) {
		SystemInfoDao systemInfoDao = new SystemInfoDao();
		StaffInfoDao staffInfoDao = new StaffInfoDao();
		AccountInfoDao accountInfoDao = new AccountInfoDao();
		accountInfoDao.setDb(systemInfoDao.getDb());
		staffInfoDao.setDb(systemInfoDao.getDb());
		SystemInfo systemInfo = null;
		try {
			systemInfo = systemInfoDao.getValidSystemInfoByAccount(sys_account, sys_pwd, is_encrypt);
		} catch (Exception e) {
			throw new ServiceBusinessException("系统帐号[" + sys_account + "]不存在或者密码不对", "");
		}
		// Returns the account name of the staff record that the child account's parent_id points
		// to.
		try {
			AccountInfo childAccountInfo = accountInfoDao.getAccount(childAccount, systemInfo.id);
			if (childAccountInfo == null) {
				throw new ServiceBusinessException("子帐号[" + childAccount + "]不存在", "");
			}
			StaffInfo staffInfo = staffInfoDao.getStaffInfo(childAccountInfo.parent_id);
			if (staffInfo == null) {
				throw new ServiceBusinessException("子帐号[" + childAccount + "]未关联一个主帐号", "");
			}
			return staffInfo.account;
		} catch (ServiceBusinessException e) {
			throw e;
		} catch (Exception e) {
			throw new ServiceBusinessException("子帐号[" + childAccount + "]不存在或者已经失效", "");
		}
	}

	@ESBAnnotation(names = { "sys_account", "sys_pwd", "is_encrypt", "token" })
	public List<String> getAccountInfosByToken(String sys_account, String sys_pwd, boolean is_encrypt, String token) {
		SystemInfoDao systemInfoDao = new SystemInfoDao();
		LoginInfoDao loginInfoDao = new LoginInfoDao();
		StaffInfoDao staffInfoDao = new StaffInfoDao();
		AccountInfoDao accountInfoDao = new AccountInfoDao();
		accountInfoDao.setDb(systemInfoDao.getDb());
		loginInfoDao.setDb(systemInfoDao.getDb());
		staffInfoDao.setDb(systemInfoDao.getDb());
		SystemInfo systemInfo = null;
		try {
			systemInfo = systemInfoDao.getValidSystemInfoByAccount(sys_account, sys_pwd, is_encrypt);
		} catch (Exception e) {
			throw new ServiceBusinessException("系统帐号[" + sys_account + "]不存在或者密码不对", "");
		}
		// Any exception in this block, including one from a missing login or staff record, is
		// reported as an unknown or expired token.
		try {
			List<String> result = new ArrayList<String>();
			LoginInfo loginInfo = loginInfoDao.getLoginInfoByToken(token);
			StaffInfo staffInfo = staffInfoDao.getStaffInfo(loginInfo.staff_id);
			// If the staff has valid accounts in this system, only their account names are
			// returned.
			List<AccountInfo> accounts = accountInfoDao.getValidAccountInfos(staffInfo.id, systemInfo.id);
			if (accounts != null && accounts.size() > 0) {
				for (AccountInfo info : accounts) {
					result.add(info.account);
				}
				return result;
			}
			// With no accounts, a master system gets one entry made of account@id, e.g. staff
			// "admin" with id 42 gives "admin@42"; a non-master system gets an empty list.
			if (systemInfo.is_master == 1) {
				result.add(staffInfo.account + "@" + staffInfo.id);
			}
			return result;
		} catch (Exception e) {
			throw new ServiceBusinessException("令牌[" + token + "]不存在或者已经失效", "");
		}
	}

	@ESBAnnotation(names = { "accountInfo", "masterAccount", "masterPwd", "oldChildAccount" })
	public void synAccount(SynAccountInfo synAccountInfo, String masterAccount, String masterPwd,
			String oldChildAccount) {
		final AccountInfo accountInfo = new AccountInfo();
		accountInfo.copySynAccountInfo(synAccountInfo);
		SystemInfoDao systemInfoDao = new SystemInfoDao();
		SystemInfo systemInfo = null;
		try {
			// The credentials come from the sync payload itself, and its pwd_is_md5 flag is used
			// as the is_encrypt argument.
			systemInfo = systemInfoDao.getValidSystemInfoByAccount(synAccountInfo.sys_account,
					synAccountInfo.sys_pwd, synAccountInfo.pwd_is_md5);
		} catch (Exception e) {
			throw new ServiceBusinessException("系统帐号[" + synAccountInfo.sys_account + "]不存在或者密码不对", "");
		}
		if (accountInfo == null || StringUtils.isEmpty(accountInfo.account)) {
			throw new ServiceBusinessException("同步的帐号为空", "");
		}
		// A master system keeps no synced child accounts, so the call succeeds without writing
		// anything.
		if (systemInfo.is_master == 1) {
			return;
		}
		final AccountInfoDao accountInfoDao = new AccountInfoDao();
		accountInfoDao.setDb(systemInfoDao.getDb());
		AccountInfo oldAccountInfo = null;
		// A non-empty oldChildAccount that differs from the new name means a rename, so the
		// existing record is looked up under the old name; otherwise it is looked up under the
		// current name.
		if (!StringUtils.isEmpty(oldChildAccount)
				&& !accountInfo.account.equals(oldChildAccount)) {
			oldAccountInfo = accountInfoDao.getAccount(oldChildAccount, systemInfo.id);
		} else {
			oldAccountInfo = accountInfoDao.getAccount(accountInfo.account, systemInfo.id);
		}
		final AccountInfo find = oldAccountInfo;
		// sys_id must be set before the callback runs, because both update and create receive this
		// object.
		accountInfo.sys_id = systemInfo.id;
		// The update or create runs inside one database session.
		accountInfoDao.getDb().executeWidthSession(new IDBSessionCallback() {
			public void execute(DBExecuteUtil dbOpe) {
				if (find != null)
					AccountInfoHelp.update(accountInfoDao, accountInfo, find, masterAccount,
							masterPwd);
				else
					AccountInfoHelp.createAccountInfo(accountInfoDao, accountInfo, masterAccount,
							masterPwd);
			}
		});
	}

	@ESBAnnotation(names = { "systemMsg", "sql", "dbMsg" })
	public boolean isMe(String systemMsg, String sql, String dbMsg) {
		if (SystemUtil.getLocalMsg().equals(systemMsg)) {
			// A null sql means only the local system message is compared, and no database check is
			// made.
			if (sql == null) {
				return true;
			}
			DBExecuteUtil db = new DBExecuteUtil();
			String result = null;
			// the module's own query; the caller's sql only asks for the databases to be compared
			try {
				// A failed query is swallowed and leaves result null.
				result = db.queryObject(AuthUtil.DB_MSG_SQL, String.class);
			} catch (Exception e) {
			}
			// The databases match when both values are equal, or when both are null.
			if (dbMsg != null && dbMsg.equals(result)) {
				return true;
			}
			if (dbMsg == null && result == null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reports the credential check as a boolean: true when getValidSystemInfoByAccount returns
	 * without throwing.
	 */
	public boolean checkSysAccount(String sys_account, String sys_pwd, boolean is_encrypt) {
		SystemInfoDao systemInfoDao = new SystemInfoDao();
		try {
			systemInfoDao.getValidSystemInfoByAccount(sys_account, sys_pwd, is_encrypt);
			return true;
		} catch (Exception e) {
		}
		return false;
	}
}
