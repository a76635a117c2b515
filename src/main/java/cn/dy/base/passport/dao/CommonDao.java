/*
 * Base for the DAOs. It holds the DBExecuteUtil that subclasses use as db and creates a default
 * one whenever none is supplied.
 */
package cn.dy.base.passport.dao;

import cn.dy.base.framework.db.util.DBExecuteUtil;

public class CommonDao {
	DBExecuteUtil db = null;

	public CommonDao() {
		init();
	}

	public CommonDao(DBExecuteUtil db) {
		this.db = db;
		init();
	}

	public void init() {
		if (db == null)
			db = new DBExecuteUtil();

	}

	public DBExecuteUtil getDb() {
		return db;
	}

	public void setDb(DBExecuteUtil db) {
		this.db = db;
	}

}
