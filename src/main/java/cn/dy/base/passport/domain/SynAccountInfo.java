/*
 * Carries one account to be synchronised into a target system. It pairs the target-system account
 * and password with the unified account, nickname, id_key, contact number and sts. pwd_is_md5
 * starts false and has no accessor, so code reads and writes it directly as a field.
 */
package cn.dy.base.passport.domain;

import java.io.Serializable;

/**
 * 需要同步的帐号信息
 */
public class SynAccountInfo implements Serializable {
	public String sys_account; // 需要同步的目标系统帐号
	public String sys_pwd; // 需要同步的目标系统密码
	public boolean pwd_is_md5 = false; // 目标密码是否为摘要
	
	public String account; // 帐号(归属企业内唯一)
	public String password; // 密码(MD5摘要)
	
	public String nick_name; // 昵称
	public String id_key; // 帐号标识
	public String contact_nbr; // 联系电话
	
	public String sts; // 状态
	
	public String getSys_account() {
		return this.sys_account;
	}
	
	public void setSys_account(String sys_account) {
		this.sys_account = sys_account;
	}
	
	public String getSys_pwd() {
		return this.sys_pwd;
	}
	
	public void setSys_pwd(String sys_pwd) {
		this.sys_pwd = sys_pwd;
	}
	
	public String getAccount() {
		return this.account;
	}
	
	public void setAccount(String account) {
		this.account = account;
	}
	
	public String getPassword() {
		return this.password;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	public String getNick_name() {
		return this.nick_name;
	}
	
	/**
	 * The parameter is named nickname but it assigns nick_name, which differs from the nickname
	 * field name in StaffInfo.
	 */
	public void setNick_name(String nickname) {
		this.nick_name = nickname;
	}
	
	public String getId_key() {
		return this.id_key;
	}
	
	public void setId_key(String id_key) {
		this.id_key = id_key;
	}
	
	public String getContact_nbr() {
		return this.contact_nbr;
	}
	
	public void setContact_nbr(String contact_nbr) {
		this.contact_nbr = contact_nbr;
	}
	
	public String getSts() {
		return this.sts;
	}
	
	public void setSts(String sts) {
		this.sts = sts;
	}
}
