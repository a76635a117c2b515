/*
 * Stand-in for the ESB container framework's database access, on Spring JDBC. Every instance works on one
 * shared DataSource, made from the settings db.url, db.user and db.password (Java system properties); rows
 * are read into new objects whose public fields take the columns of the same name, whatever the case.
 */
package cn.dy.base.framework.db.util;

import cn.dy.base.framework.esb.util.ClassUtil;

import java.lang.reflect.Field;
import java.sql.ResultSetMetaData;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcConnectionPool;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.transaction.support.TransactionTemplate;

public class DBExecuteUtil {
	// an in-memory H2 in Oracle mode that creates the module's tables and the dictionary on each connection
	public static final String DEFAULT_URL = "jdbc:h2:mem:passport;MODE=Oracle;DB_CLOSE_DELAY=-1;"
			+ "INIT=RUNSCRIPT FROM 'classpath:passport.sql'\\;RUNSCRIPT FROM 'classpath:esb_dict.sql'";
	private static DataSource dataSource;
	private final NamedParameterJdbcTemplate jdbc = new NamedParameterJdbcTemplate(getDataSource());

	public DataSource getDataSource() {
		synchronized (DBExecuteUtil.class) {
			if (dataSource == null)
				dataSource = JdbcConnectionPool.create(System.getProperty("db.url", DEFAULT_URL),
						System.getProperty("db.user", "sa"), System.getProperty("db.password", ""));
			return dataSource;
		}
	}

	public <T> List<T> queryList(String sql, Map<String, Object> params, Class<T> cls) {
		return jdbc.query(sql, params, fieldMapper(cls));
	}

	public <T> List<T> queryList(String sql, Class<T> cls) {
		return queryList(sql, new HashMap<String, Object>(), cls);
	}

	public <T> T queryObject(String sql, Class<T> cls) {
		return jdbc.getJdbcTemplate().queryForObject(sql, cls);
	}

	public void insert(Object obj, String table) {
		Map<String, Object> values = fieldValues(obj);
		jdbc.update("insert into " + table + " (" + String.join(",", values.keySet()) + ") values (:"
				+ String.join(",:", values.keySet()) + ")", values);
	}

	public void update(Object obj, String table, String where, Map<String, Object> params) {
		Map<String, Object> values = fieldValues(obj);
		String set = values.keySet().stream().map(name -> name + "=:" + name).collect(Collectors.joining(","));
		values.putAll(params);
		jdbc.update("update " + table + " set " + set + " " + where, values);
	}

	public int executeSql(String sql, Map<String, Object> params) {
		return jdbc.update(sql, params);
	}

	// every DBExecuteUtil used inside the callback, on this thread, joins its transaction
	public void executeWidthSession(IDBSessionCallback callback) {
		new TransactionTemplate(new DataSourceTransactionManager(getDataSource()))
				.executeWithoutResult(status -> callback.execute(this));
	}

	private static Map<String, Field> fields(Class<?> cls) {
		Map<String, Field> fields = new HashMap<String, Field>();
		ClassUtil.getAllFields(fields, cls, true, false, true, null);
		return fields;
	}

	private static Map<String, Object> fieldValues(Object obj) {
		Map<String, Object> values = new HashMap<String, Object>();
		try {
			for (Field field : fields(obj.getClass()).values()) {
				field.setAccessible(true);
				values.put(field.getName(), field.get(obj));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	private static <T> RowMapper<T> fieldMapper(Class<T> cls) {
		Map<String, Field> byColumn = new HashMap<String, Field>();
		for (Field field : fields(cls).values())
			byColumn.put(field.getName().toLowerCase(), field);
		return (rs, rowNum) -> {
			try {
				T row = cls.getDeclaredConstructor().newInstance();
				ResultSetMetaData meta = rs.getMetaData();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					Field field = byColumn.get(JdbcUtils.lookupColumnName(meta, i).toLowerCase());
					Object value = field == null ? null : JdbcUtils.getResultSetValue(rs, i, field.getType());
					if (value != null) {
						field.setAccessible(true);
						field.set(row, value);
					}
				}
				return row;
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		};
	}
}
