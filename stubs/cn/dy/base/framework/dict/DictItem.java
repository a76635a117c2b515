/* Stand-in for the ESB container framework: one item of a dictionary group. */
package cn.dy.base.framework.dict;

public class DictItem {
	public String param_code; // 参数编码
	public String param_value; // 参数值
}
