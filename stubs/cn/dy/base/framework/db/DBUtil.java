/* Stand-in for the ESB container framework: database helper. */
package cn.dy.base.framework.db;

import org.springframework.jdbc.core.JdbcTemplate;

public class DBUtil {
	public static int getSequence(JdbcTemplate jdbcTemplate, String sequenceName) {
		return jdbcTemplate.queryForObject("select " + sequenceName + ".nextval from dual", Integer.class);
	}
}
