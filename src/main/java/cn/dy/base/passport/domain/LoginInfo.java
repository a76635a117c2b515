/*
 * Holds one login session record: the token, staff and enterprise ids, client address, login,
 * logout and pulse times, the permanent flag, sts and login method, each as a public field with a
 * matching getter and setter. It carries no logic of its own, and toString hands the whole object
 * to ToolUtil.getObjValues for its text.
 */
package cn.dy.base.passport.domain;

import cn.dy.base.passport.util.ToolUtil;

import java.io.Serializable;
import java.util.Date;

/**
 * 登录信息
 */
public class LoginInfo implements Serializable {
	
	/**
	 * Kept as a String while staff_id and corp_id are int, so an unset token is null but unset ids
	 * read as 0.
	 */
	public String token_id; // 后台ID
	public int staff_id; // 员工ID
	public int corp_id; // 企业ID
	public String client_ip; // 客户端IP
	public Date login_time; // 登陆时间
	public Date logout_time; // 注销时间
	public Date pulse_time; // 在线时间
	public String permanent; // 是否长时间登录
	public String sts; // 状态
	public String login_method; // 登录(/操作)方式
	
	public String getToken_id() {
		return this.token_id;
	}
	
	public void setToken_id(String token_id) {
		this.token_id = token_id;
	}
	
	public int getStaff_id() {
		return this.staff_id;
	}
	
	public void setStaff_id(int staff_id) {
		this.staff_id = staff_id;
	}
	
	public int getCorp_id() {
		return this.corp_id;
	}
	
	public void setCorp_id(int corp_id) {
		this.corp_id = corp_id;
	}
	
	public String getClient_ip() {
		return this.client_ip;
	}
	
	public void setClient_ip(String client_ip) {
		this.client_ip = client_ip;
	}
	
	public Date getLogin_time() {
		return this.login_time;
	}
	
	public void setLogin_time(Date login_time) {
		this.login_time = login_time;
	}
	
	public Date getLogout_time() {
		return this.logout_time;
	}
	
	public void setLogout_time(Date logout_time) {
		this.logout_time = logout_time;
	}
	
	public Date getPulse_time() {
		return this.pulse_time;
	}
	
	public void setPulse_time(Date pulse_time) {
		this.pulse_time = pulse_time;
	}
	
	public String getPermanent() {
		return this.permanent;
	}
	
	public void setPermanent(String permanent) {
		this.permanent = permanent;
	}
	
	public String getSts() {
		return this.sts;
	}
	
	public void setSts(String sts) {
		this.sts = sts;
	}
	
	public String getLogin_method() {
		return this.login_method;
	}
	
	public void setLogin_method(String login_method) {
		this.login_method = login_method;
	}
	
	/**
	 * Built by ToolUtil.getObjValues rather than a field list here, so added fields need no change
	 * to this method.
	 */
	public String toString() {
		return ToolUtil.getObjValues(this);
	}
}
