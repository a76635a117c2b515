/* Stand-in for the ESB container framework: work done in one transaction. */
package cn.dy.base.framework.db.util;

public interface IDBSessionCallback {
	void execute(DBExecuteUtil dbOpe);
}
