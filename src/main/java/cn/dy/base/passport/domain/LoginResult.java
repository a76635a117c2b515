/*
 * Carries a login outcome: result code defaulting to 0, description, token and subsystem accounts.
 */
package cn.dy.base.passport.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 登录返回结果
 */
public class LoginResult implements Serializable {
	public int result = 0; // 登录返回结果
	public String desc; // 登录描述信息(可为错误描述)
	
	public String token; // 登录标记
	public List<SynAccountInfo> accounts; // 子系统信息
}
