/* Stand-in for the ESB container framework: the system's data dictionary. */
package cn.dy.base.framework.dict;

public interface IDataDict {
	DictItem[] findItem(String groupCode);
}
