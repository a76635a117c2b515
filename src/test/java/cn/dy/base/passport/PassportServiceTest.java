/*
 * Creates PassportService through PassportModule.createService and calls it in-process on the
 * database from DBExecuteUtil. The data is seeded once with a master system Portal, a child system
 * CRM, staff alice with one CRM account, and the INIT_PWD dictionary entry. Passwords are stored
 * as MD5 hex. The is_encrypt argument says whether the given password is already such a digest.
 * Some tests add their own accounts and staff to these shared rows.
 */
package cn.dy.base.passport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dy.base.framework.db.util.DBExecuteUtil;
import cn.dy.base.framework.esb.def.ServiceBusinessException;
import cn.dy.base.framework.util.SystemUtil;
import cn.dy.base.passport.dao.LoginInfoDao;
import cn.dy.base.passport.dao.SystemInfoDao;
import cn.dy.base.passport.domain.AccountInfo;
import cn.dy.base.passport.domain.LoginResult;
import cn.dy.base.passport.domain.SynAccountInfo;
import cn.dy.base.passport.service.PassportService;

import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/** The service jobs, through the module as the container creates it, on an in-memory H2. */
class PassportServiceTest {
	static PassportService service;
	static JdbcTemplate jdbc;

	@BeforeAll
	static void setUp() {
		service = (PassportService) new PassportModule().createService(PassportService.class);
		jdbc = new JdbcTemplate(new DBExecuteUtil().getDataSource());
		// is_master 1 marks Portal as the master system, which the last test reads back through
		// getMasterSystemInfo.
		jdbc.update("insert into sm_system_info (id, name, account, pwd, auth_type, is_master, sts) values (1, 'Portal', 'portal', ?, 0, 1, 1)", DigestUtils.md5Hex("portalpwd"));
		jdbc.update("insert into sm_system_info (id, name, account, pwd, auth_type, is_master, sts) values (2, 'CRM', 'crm', ?, 0, 0, 1)", DigestUtils.md5Hex("crmpwd"));
		jdbc.update("insert into sm_staff_info (id, corp_id, account, password, sts, id_key) values (1, 1, 'alice', ?, 'Y', 'K1')", DigestUtils.md5Hex("alice123"));
		// parent_id 1 ties this CRM account to alice, and its id_key K1 matches hers.
		jdbc.update("insert into sm_system_account_info (id, sys_id, parent_id, sys_account, account, id_key, sts) values (1, 2, 1, 'crm', 'alice.crm', 'K1', 'Y')");
		// INIT_PWD is the password that a master staff created by synAccount gets, as the
		// create-then-update test logs in with it.
		jdbc.update("insert into esb_data_dict (group_code, param_code, param_value) values ('SEC_POLICY', 'INIT_PWD', 'init123')");
	}

	static List<String> accounts(String sys_account, String sys_pwd) {
		// Sends the plain password with is_encrypt false and keeps only the account names.
		return service.getAccountInfosBySystem(sys_account, sys_pwd, false).stream().map(a -> a.account).toList();
	}

	/**
	 * Builds a sync request for one child account in state Y, carrying the system's own
	 * credentials in plain text.
	 */
	static SynAccountInfo syn(String sys_account, String sys_pwd, String account, String nick_name, String id_key) {
		SynAccountInfo info = new SynAccountInfo();
		info.sys_account = sys_account;
		info.sys_pwd = sys_pwd;
		info.account = account;
		info.nick_name = nick_name;
		info.id_key = id_key;
		info.sts = "Y";
		return info;
	}

	@Test
	void getSystemInfoBySystemAccount() {
		// With is_encrypt true, the MD5 hex of crmpwd is passed as given, and crm resolves to row
		// id 2.
		assertEquals(2, service.getSystemInfo("crm", DigestUtils.md5Hex("crmpwd"), true).id);
		assertEquals(List.of("alice.crm"), accounts("crm", "crmpwd"));
	}

	@Test
	void createTokenGivesANewTokenEachTime() {
		assertNotEquals(service.createToken(), service.createToken());
	}

	@Test
	void loginGivesATokenThatSystemsCheck() {
		// Result 0 is success. accounts lists alice's child accounts together with the system
		// account they belong to.
		LoginResult result = service.login("alice", "alice123", false);
		assertEquals(0, result.result);
		assertEquals("crm", result.accounts.get(0).sys_account);
		assertEquals("alice.crm", result.accounts.get(0).account);
		// The token from login is accepted by crm when crm presents its own credentials.
		assertTrue(service.checkToken("crm", "crmpwd", false, result.token));
		assertEquals(List.of("alice.crm"), service.getAccountInfosByToken("crm", "crmpwd", false, result.token));
		// a master system where the staff has no account of its own sees account@staff_id
		assertEquals(List.of("alice@1"), service.getAccountInfosByToken("portal", "portalpwd", false, result.token));
	}

	@Test
	void childAccountLoginLogsTheMasterStaffIn() {
		// The answer is the token the caller supplied. The next line shows it is recorded in
		// sm_login_info under staff 1, who is alice and the master of alice.crm.
		assertEquals("child-token", service.childAccountLogin("crm", "crmpwd", false, "alice.crm", "child-token", "127.0.0.1"));
		assertEquals(1, jdbc.queryForObject("select staff_id from sm_login_info where token_id='child-token'", Integer.class));
		// The master is answered as the staff's account name.
		assertEquals("alice", service.getMasterAccountInfosByChildAccount("crm", "crmpwd", false, "alice.crm"));
	}

	@Test
	void synAccountCreatesThenUpdatesAnAccount() {
		// No master is named and no account bob.crm exists yet.
		service.synAccount(syn("crm", "crmpwd", "bob.crm", "Bob", "K2"), null, null, null);
		assertTrue(accounts("crm", "crmpwd").contains("bob.crm"));
		// the new master staff is found by id_key and takes the initial password of the dictionary
		String master = service.getMasterAccountInfosByChildAccount("crm", "crmpwd", false, "bob.crm");
		assertEquals(0, service.login(master, "init123", false).result);

		// The same account and id_key are synced again with a new nick_name. The row is updated
		// rather than duplicated, and its master stays the same.
		service.synAccount(syn("crm", "crmpwd", "bob.crm", "Bobby", "K2"), null, null, null);
		List<AccountInfo> infos = service.getAccountInfosBySystem("crm", "crmpwd", false);
		assertEquals("Bobby", infos.stream().filter(a -> a.account.equals("bob.crm")).findFirst().get().nick_name);
		assertEquals(master, service.getMasterAccountInfosByChildAccount("crm", "crmpwd", false, "bob.crm"));
	}

	@Test
	void synAccountUnderAGivenMasterAccount() {
		// A master account with a wrong password makes synAccount throw, and the next line shows
		// that no account was left behind.
		assertThrows(ServiceBusinessException.class,
				() -> service.synAccount(syn("crm", "crmpwd", "al.crm", "Al", "K1"), "alice", "wrong", null));
		assertFalse(accounts("crm", "crmpwd").contains("al.crm"));
		// the master password may be the plain text or its digest
		service.synAccount(syn("crm", "crmpwd", "al.crm", "Al", "K1"), "alice", DigestUtils.md5Hex("alice123"), null);
		assertEquals("alice", service.getMasterAccountInfosByChildAccount("crm", "crmpwd", false, "al.crm"));
	}

	@Test
	void synAccountSetsTheMasterOfAnExistingAccount() {
		// parent_id 99 and 98 name staff rows that no setup creates, so these two accounts start
		// without a master staff.
		jdbc.update("insert into sm_system_account_info (id, sys_id, parent_id, sys_account, account, id_key, sts) values (2, 2, 99, 'crm', 'dan.crm', 'K4', 'Y')");
		jdbc.update("insert into sm_system_account_info (id, sys_id, parent_id, sys_account, account, id_key, sts) values (3, 2, 98, 'crm', 'eve.crm', 'K5', 'Y')");
		// an account whose master staff is gone gets a new one, or the one requested
		service.synAccount(syn("crm", "crmpwd", "dan.crm", "Dan", "K4"), null, null, null);
		// The test checks only that dan's new master is not alice.
		assertNotEquals("alice", service.getMasterAccountInfosByChildAccount("crm", "crmpwd", false, "dan.crm"));
		// The master password here is plain text, where the earlier test passed its digest.
		service.synAccount(syn("crm", "crmpwd", "eve.crm", "Eve", "K5"), "alice", "alice123", null);
		assertEquals("alice", service.getMasterAccountInfosByChildAccount("crm", "crmpwd", false, "eve.crm"));
		// and an account moves to the master requested
		service.synAccount(syn("crm", "crmpwd", "dan.crm", "Dan", "K4"), "alice", "alice123", null);
		assertEquals("alice", service.getMasterAccountInfosByChildAccount("crm", "crmpwd", false, "dan.crm"));
	}

	@Test
	void isMeAndCheckSysAccount() {
		String sql = "select database() from dual";
		// Only the system message is compared when no query is given.
		assertTrue(service.isMe(SystemUtil.getLocalMsg(), null, null));
		// The answer that this database gives to the same query matches, so the result is true;
		// the next line's different answer gives false.
		assertTrue(service.isMe(SystemUtil.getLocalMsg(), sql, new DBExecuteUtil().queryObject(sql, String.class)));
		assertFalse(service.isMe(SystemUtil.getLocalMsg(), sql, "another database"));
		// the caller's own query is not run
		assertFalse(service.isMe(SystemUtil.getLocalMsg(), "select 'crm' from dual", "crm"));
		// A different system message gives false even without a query.
		assertFalse(service.isMe("another system", null, null));
		// With is_encrypt true the password must already be the digest, so the plain text on the
		// next line is refused.
		assertTrue(service.checkSysAccount("crm", DigestUtils.md5Hex("crmpwd"), true));
		assertFalse(service.checkSysAccount("crm", "crmpwd", true));
	}

	@Test
	void wrongPasswordsAreRefused() {
		// A failed login answers result -1 and a desc instead of throwing.
		LoginResult result = service.login("alice", "wrong", false);
		assertEquals(-1, result.result);
		assertEquals("帐号不存在或者密码错误", result.desc);
		// The test asks only for some RuntimeException, not a narrower type.
		assertThrows(RuntimeException.class, () -> service.getSystemInfo("crm", "wrong", false));
		ServiceBusinessException e = assertThrows(ServiceBusinessException.class,
				() -> service.checkToken("crm", "wrong", false, service.login("alice", "alice123", false).token));
		assertEquals("系统帐号[crm]不存在或者密码不对", e.getMessage());
	}

	@Test
	void unknownTokensAndAccountsAreRefused() {
		assertEquals("令牌[none]不存在或者已经失效",
				assertThrows(ServiceBusinessException.class, () -> service.checkToken("crm", "crmpwd", false, "none")).getMessage());
		assertThrows(ServiceBusinessException.class, () -> service.getAccountInfosByToken("crm", "crmpwd", false, "none"));
		assertThrows(ServiceBusinessException.class, () -> service.childAccountLogin("crm", "crmpwd", false, "nobody", "t", null));
		assertThrows(ServiceBusinessException.class, () -> service.getMasterAccountInfosByChildAccount("crm", "crmpwd", false, "nobody"));
		// At DAO level an unknown token gives false rather than an exception, and plus on it
		// returns without throwing.
		assertFalse(new LoginInfoDao().checkToken("none"));
		new LoginInfoDao().plus("none");
	}

	@Test
	void synAccountRefusesAnEmptyAccountAndIgnoresTheMasterSystem() {
		// An empty account name is refused with this message.
		assertEquals("同步的帐号为空", assertThrows(ServiceBusinessException.class,
				() -> service.synAccount(syn("crm", "crmpwd", "", "Nobody", "K9"), null, null, null)).getMessage());
		// Syncing into the master system Portal raises no error but adds no account to it, and
		// Portal, id 1, stays the master.
		service.synAccount(syn("portal", "portalpwd", "carol", "Carol", "K3"), null, null, null);
		assertEquals(List.of(), accounts("portal", "portalpwd"));
		assertEquals(1, new SystemInfoDao().getMasterSystemInfo().id);
	}
}
