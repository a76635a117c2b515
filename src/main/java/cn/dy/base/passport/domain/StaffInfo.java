/*
 * Holds one staff account row within an enterprise, with its password stored as an MD5 hex digest.
 * AccountInfoHelp fills its public fields directly when it creates a master account. copy and
 * copyFrom hand the work to ToolUtil.copy: the first passes this as source with no target, the
 * second passes data as source with this as target.
 */
package cn.dy.base.passport.domain;

import cn.dy.base.passport.util.ToolUtil;

import java.io.Serializable;
import java.util.Date;

/**
 * 帐号信息
 */
public class StaffInfo implements Serializable {
	
	public int id; // ID
	public int corp_id; // 企业ID
	public String account; // 帐号(归属企业内唯一)
	/**
	 * AccountInfoHelp stores DigestUtils.md5Hex output here. It accepts a caller password equal to
	 * this stored text or whose MD5 hex equals it, so a caller may present either form.
	 */
	public String password; // 密码(MD5摘要)
	public String nickname; // 昵称
	public Date pwd_update_date; // 密码最近修改时间
	public String sts; // 状态
	public Date create_date; // 创建时间
	public String signature; // 签名
	public Date lock_time; // 锁定时间
	public String contact_nbr; // 联系电话
	public String id_key;  // 标识键
	/**
	 * When AccountInfoHelp creates an account it sets syn_time, create_date and pwd_update_date
	 * from one Date, so the three start equal.
	 */
	public Date syn_time; // 同步时间
	
	public int getId() {
		return this.id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getCorp_id() {
		return this.corp_id;
	}
	
	public void setCorp_id(int corp_id) {
		this.corp_id = corp_id;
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
	
	public String getNickname() {
		return this.nickname;
	}
	
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	public Date getPwd_update_date() {
		return this.pwd_update_date;
	}
	
	public void setPwd_update_date(Date pwd_update_date) {
		this.pwd_update_date = pwd_update_date;
	}
	
	public String getSts() {
		return this.sts;
	}
	
	public void setSts(String sts) {
		this.sts = sts;
	}
	
	public Date getCreate_date() {
		return this.create_date;
	}
	
	public void setCreate_date(Date create_date) {
		this.create_date = create_date;
	}
	
	public String getSignature() {
		return this.signature;
	}
	
	public void setSignature(String signature) {
		this.signature = signature;
	}
	
	public Date getLock_time() {
		return this.lock_time;
	}
	
	public void setLock_time(Date lock_time) {
		this.lock_time = lock_time;
	}
	
	public String getContact_nbr() {
		return this.contact_nbr;
	}
	
	public void setContact_nbr(String contact_nbr) {
		this.contact_nbr = contact_nbr;
	}
	
	public String getId_key() {
		return this.id_key;
	}
	
	public void setId_key(String id_key) {
		this.id_key = id_key;
	}
	
	public Date getSyn_time() {
		return this.syn_time;
	}
	
	public void setSyn_time(Date syn_time) {
		this.syn_time = syn_time;
	}
	
	/**
	 * Returns whatever ToolUtil.copy produces with this as source and a null target, cast to
	 * StaffInfo.
	 */
	public StaffInfo copy() {
		return (StaffInfo) ToolUtil.copy(this, null);
	}
	
	public StaffInfo copyFrom(StaffInfo data) {
		return (StaffInfo) ToolUtil.copy(data, this);
	}
	
	public String toString() {
		return ToolUtil.getObjValues(this);
	}
}
