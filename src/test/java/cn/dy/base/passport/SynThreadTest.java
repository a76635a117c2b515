/*
 * Runs a real centre: a child JVM executing EsbHost.main on its own file-based H2 database and
 * port. The test waits until that centre's PassportService answers. It then writes sync settings
 * and a staff row into this JVM's database and loads a PassportModule whose context reports the
 * container as started. The module is expected to send carol to the centre. The test polls
 * sm_staff_info.syn_time, then asks the centre for system sub's accounts. tearDown uninstalls the
 * module and ends the child process.
 */
package cn.dy.base.passport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import cn.dy.base.framework.db.util.DBExecuteUtil;
import cn.dy.base.framework.esb.EsbHost;
import cn.dy.base.framework.esb.call.imp.JsonServiceProxy;
import cn.dy.base.framework.esb.def.IModuleContext;
import cn.dy.base.passport.domain.AccountInfo;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.Date;

import org.apache.commons.codec.digest.DigestUtils;
import org.h2.Driver;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SimpleDriverDataSource;

/**
 * A subsystem's module, loaded into a container that has already started, syncs its staff to a centre that runs
 * in another JVM on its own database.
 */
class SynThreadTest {
	static Process centre;
	static PassportModule subsystem = new PassportModule();

	@AfterAll
	static void tearDown() {
		subsystem.uninstallModule();
		if (centre != null)
			centre.destroy();
	}

	static int freePort() throws Exception {
		// The socket closes before the port is returned, so the caller can bind the port
		// afterwards.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	// this module's sync settings: the centre at localhost:centrePort, its system account there, AUTO_SYN on
	static void configureSync(JdbcTemplate jdbc, int centrePort, String sysAccount, String sysPwd) {
		String sql = "insert into esb_data_dict (group_code, param_code, param_value) values ('SYS_AUTH_CENTER', ?, ?)";
		jdbc.update(sql, "RMI_URL", "http://localhost:" + centrePort);
		jdbc.update(sql, "SYS_ACCOUNT", sysAccount);
		// SYS_PWD is stored as MD5 hex to match the is_encrypt true that AuthUtil.checkSysAccount
		// sends.
		jdbc.update(sql, "SYS_PWD", DigestUtils.md5Hex(sysPwd));
		jdbc.update(sql, "AUTO_SYN", "Y");
	}

	static AccountInfo[] centreAccounts(String address) {
		// Asks the centre, as system sub with its digested password, for all accounts under that
		// system.
		JsonServiceProxy<AccountInfo[]> proxy = new JsonServiceProxy<AccountInfo[]>(address, AccountInfo[].class);
		proxy.setParam("sys_account", "sub");
		proxy.setParam("sys_pwd", DigestUtils.md5Hex("subpwd"));
		proxy.setParam("is_encrypt", true);
		return proxy.call("getAccountInfosBySystem");
	}

	@Test
	void staffArrivesAtTheCentreAndSynTimeIsRecorded(@TempDir Path dir) throws Exception {
		// A file database under the temp dir lets this JVM seed it and the child JVM open the same
		// data. The escaped semicolon separates the two RUNSCRIPT commands inside H2's INIT
		// setting.
		String centreDb = "jdbc:h2:" + dir.resolve("centre") + ";MODE=Oracle;"
				+ "INIT=RUNSCRIPT FROM 'classpath:passport.sql'\\;RUNSCRIPT FROM 'classpath:esb_dict.sql'";
		// The centre knows system sub by the MD5 hex of subpwd, which both centreAccounts and the
		// subsystem's SYS_PWD present.
		new JdbcTemplate(new SimpleDriverDataSource(new Driver(), centreDb, "sa", "")).update(
				"insert into sm_system_info (id, name, account, pwd, is_master, sts) values (5, 'Sub', 'sub', ?, 0, 1)",
				DigestUtils.md5Hex("subpwd"));
		int centrePort = freePort();
		// Launches EsbHost with this JVM's java binary and class path. db.url and esb.port are
		// passed as system properties, and all output goes to centre.log.
		centre = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "-Ddb.url=" + centreDb, "-Desb.port=" + centrePort,
				EsbHost.class.getName()).redirectErrorStream(true).redirectOutput(dir.resolve("centre.log").toFile()).start();
		String centreAddress = "http://localhost:" + centrePort + "/PassportService";
		// Polls every 200 ms for up to 30 s. A RuntimeException, such as a refused connection, is
		// retried until the deadline and then rethrown. A failed assertEquals is an
		// AssertionFailedError, not a RuntimeException, so a non-zero count fails at once.
		for (long end = System.currentTimeMillis() + 30000;; Thread.sleep(200)) {
			try {
				assertEquals(0, centreAccounts(centreAddress).length);
				break;
			} catch (RuntimeException e) {
				if (System.currentTimeMillis() > end)
					throw e;
			}
		}

		JdbcTemplate jdbc = new JdbcTemplate(new DBExecuteUtil().getDataSource());
		configureSync(jdbc, centrePort, "sub", "subpwd");
		// The staff row is written before loadModule, so it exists when sync starts. corp_id 7
		// reappears in the synced account name.
		jdbc.update("insert into sm_staff_info (id, corp_id, account, password, nickname, sts, id_key, pwd_update_date) values (1, 7, 'carol', 'x', 'Carol', 'Y', 'K7', ?)", new Date());
		// containerStarted true imitates loading into a container that is already running.
		subsystem.loadModule(new IModuleContext() {
			public boolean containerStarted() {
				return true;
			}

			public Object getContextByName(String name) {
				return null;
			}
		});

		Date synTime = null;
		// Polls every 200 ms for up to 15 s; syn_time stays null until carol has been synced.
		for (long end = System.currentTimeMillis() + 15000; synTime == null && System.currentTimeMillis() < end; Thread.sleep(200))
			synTime = jdbc.queryForObject("select syn_time from sm_staff_info where id=1", Date.class);
		assertNotNull(synTime);
		AccountInfo[] accounts = centreAccounts(centreAddress);
		assertEquals(1, accounts.length);
		// carol@7 is the staff account followed by @ and corp_id 7, since her id is 1.
		assertEquals("carol@7", accounts[0].account);
		assertEquals("K7", accounts[0].id_key);
		// parent_id is an int that defaults to 0, so a non-zero value shows that the centre linked
		// the account to a master staff of its own.
		assertNotEquals(0, accounts[0].parent_id);
	}
}
