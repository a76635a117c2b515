/*
 * Starts an EsbHost on a free port, plus a second HTTP server that imitates another system's
 * TokenService. It then drives PassportService through JsonServiceProxy, as a remote client would.
 * The database gets a CRM system whose imp_service_name points at that fake server, a staff member
 * alice, and her CRM account. The fake server keeps the last request body in checkRequest and
 * replies with whatever checkAnswer holds. Tests therefore set checkAnswer before a call and read
 * checkRequest after it.
 */
package cn.dy.base.passport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dy.base.framework.db.util.DBExecuteUtil;
import cn.dy.base.framework.esb.EsbHost;
import cn.dy.base.framework.esb.call.imp.JsonServiceProxy;
import cn.dy.base.framework.esb.def.ServiceBusinessException;
import cn.dy.base.passport.domain.LoginResult;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.sun.net.httpserver.HttpServer;

/** PassportService published over HTTP by the host, called through JsonServiceProxy. */
class EsbHostTest {
	static EsbHost host;
	static String address;
	static HttpServer otherSystem;
	/**
	 * These are AtomicReferences because the handler runs on the HTTP server's threads while the
	 * test thread sets and reads them.
	 */
	static AtomicReference<String> checkAnswer = new AtomicReference<String>();
	static AtomicReference<String> checkRequest = new AtomicReference<String>();

	@BeforeAll
	static void setUp() throws Exception {
		// another system's token service, whose check answers as checkAnswer says
		otherSystem = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		otherSystem.createContext("/TokenService/check", exchange -> {
			checkRequest.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] body = checkAnswer.get().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		otherSystem.start();
		JdbcTemplate jdbc = new JdbcTemplate(new DBExecuteUtil().getDataSource());
		// pwd holds the MD5 hex of crmpwd. imp_service_name is the fake server's TokenService,
		// whose /check the service calls for a child account login, sending auth_addr along.
		jdbc.update("insert into sm_system_info (id, name, account, pwd, auth_type, is_master, sts, auth_addr, imp_service_name) values (2, 'CRM', 'crm', ?, 0, 0, 1, 'http://crm/auth', ?)",
				DigestUtils.md5Hex("crmpwd"), "http://localhost:" + otherSystem.getAddress().getPort() + "/TokenService");
		jdbc.update("insert into sm_staff_info (id, corp_id, account, password, sts, id_key) values (1, 1, 'alice', ?, 'Y', 'K1')", DigestUtils.md5Hex("alice123"));
		jdbc.update("insert into sm_system_account_info (id, sys_id, parent_id, account, id_key, sts) values (1, 2, 1, 'alice.crm', 'K1', 'Y')");
		host = new EsbHost();
		// start(0) loads the module, publishes the service and returns the port actually bound.
		address = "http://localhost:" + host.start(0) + "/PassportService";
	}

	@AfterAll
	static void tearDown() {
		host.stop();
		otherSystem.stop(0);
	}

	static <T> T call(Class<T> resultClass, String method, Object... params) {
		JsonServiceProxy<T> proxy = new JsonServiceProxy<T>(address, resultClass);
		// Parameters alternate name and value: "account", "alice" sets account=alice. An odd count
		// throws ArrayIndexOutOfBoundsException at params[i + 1].
		for (int i = 0; i < params.length; i += 2)
			proxy.setParam((String) params[i], params[i + 1]);
		return proxy.call(method);
	}

	@Test
	void loginAndCheckTokenOverHttp() {
		// is_encrypt false means pwd is plain text, while the row stores its MD5 hex.
		LoginResult result = call(LoginResult.class, "login", "account", "alice", "pwd", "alice123", "is_encrypt", false);
		assertEquals(0, result.result);
		assertEquals("alice.crm", result.accounts.get(0).account);
		assertEquals(true, call(Boolean.class, "checkToken", "sys_account", "crm", "sys_pwd", "crmpwd", "is_encrypt", false, "token", result.token));
		// A wrong password is not an exception: login answers result -1 over HTTP too.
		assertEquals(-1, call(LoginResult.class, "login", "account", "alice", "pwd", "wrong").result);
		// The server's failure comes back as a non-200 answer carrying the message, which the
		// proxy rethrows as ServiceBusinessException with the same text.
		ServiceBusinessException e = assertThrows(ServiceBusinessException.class,
				() -> call(Boolean.class, "checkToken", "sys_account", "crm", "sys_pwd", "crmpwd", "token", "none"));
		assertEquals("令牌[none]不存在或者已经失效", e.getMessage());
	}

	@Test
	void childAccountLoginAsksTheSystemsTokenService() {
		// With the fake TokenService answering false, the service must refuse the child token.
		checkAnswer.set("false");
		ServiceBusinessException e = assertThrows(ServiceBusinessException.class, () -> call(String.class, "childAccountLogin",
				"sys_account", "crm", "sys_pwd", "crmpwd", "childAccout", "alice.crm", "childToken", "crm-token"));
		assertEquals("系统[crm]子帐号[alice.crm]的令牌[crm-token]不合法", e.getMessage());
		// The service posted the child token and the system's auth_addr in the JSON body it sent
		// to the fake server.
		assertTrue(checkRequest.get().contains("\"token\":\"crm-token\"") && checkRequest.get().contains("http://crm/auth"));

		// Once the token service accepts the token, childAccountLogin answers the child token
		// itself.
		checkAnswer.set("true");
		assertEquals("crm-token", call(String.class, "childAccountLogin",
				"sys_account", "crm", "sys_pwd", "crmpwd", "childAccout", "alice.crm", "childToken", "crm-token"));
	}
}
