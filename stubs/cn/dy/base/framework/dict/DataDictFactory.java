/* Stand-in for the ESB container framework: the data dictionary, read from table esb_data_dict (esb_dict.sql). */
package cn.dy.base.framework.dict;

import cn.dy.base.framework.db.util.DBExecuteUtil;

import java.util.Map;

public class DataDictFactory {
	public static IDataDict getDBFactory() {
		return groupCode -> new DBExecuteUtil()
				.queryList("select param_code, param_value from esb_data_dict where group_code=:group_code",
						Map.of("group_code", groupCode), DictItem.class)
				.toArray(new DictItem[0]);
	}
}
