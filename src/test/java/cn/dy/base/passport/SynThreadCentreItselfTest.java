/*
 * Points this JVM's sync settings at the port of an EsbHost started in the same JVM, so the sync
 * thread meets the centre as itself. It then checks that the thread ends and that no account row
 * or staff syn_time was written.
 */
package cn.dy.base.passport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import cn.dy.base.framework.db.util.DBExecuteUtil;
import cn.dy.base.framework.esb.EsbHost;
import cn.dy.base.passport.imp.SynThread;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/** A module whose RMI_URL names its own host is the centre itself: its thread stops and syncs nothing. */
class SynThreadCentreItselfTest {
	@Test
	void noSyncWhenTheCentreIsThisHost() throws Exception {
		int port = SynThreadTest.freePort();
		JdbcTemplate jdbc = new JdbcTemplate(new DBExecuteUtil().getDataSource());
		jdbc.update("insert into sm_system_info (id, name, account, pwd, is_master, sts) values (5, 'Self', 'self', ?, 0, 1)", DigestUtils.md5Hex("selfpwd"));
		SynThreadTest.configureSync(jdbc, port, "self", "selfpwd");
		jdbc.update("insert into sm_staff_info (id, corp_id, account, password, sts, id_key) values (1, 1, 'dave', 'x', 'Y', 'K8')");
		EsbHost host = new EsbHost();
		host.start(port);
		try {
			// join waits at most 10000 ms; the thread is expected to have ended by then, which the
			// next line checks.
			SynThread.create().join(10000);
			assertFalse(SynThread.create().isAlive());
			// The counts stay at zero, so nothing was synced, not even dave, whose row exists for
			// the sync to pick up.
			assertEquals(0, jdbc.queryForObject("select count(*) from sm_system_account_info", Integer.class));
			assertEquals(0, jdbc.queryForObject("select count(*) from sm_staff_info where syn_time is not null", Integer.class));
		} finally {
			host.stop();
		}
	}
}
