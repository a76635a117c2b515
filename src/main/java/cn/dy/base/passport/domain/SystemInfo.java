/*
 * Describes one target system: its name, account and password digest, domains, login and auth
 * addresses, allowed IPs, master flag, sts and timestamps. LoginHelp.checkToken reads
 * imp_service_name, auth_addr, login_addr and limit_ips to call the target's external check
 * service. copy, copyFrom and toString pass the object to ToolUtil the same way StaffInfo does.
 */
package cn.dy.base.passport.domain;

import cn.dy.base.passport.util.ToolUtil;

import java.io.Serializable;
import java.util.Date;

/**
 * 目标系统信息
 */
public class SystemInfo implements Serializable {
	
	public int id; // 目标系统ID
	public String name; // 目标系统名称
	public String account; // 目标系统帐号
	public String pwd; // 目标系统密码摘要
	public String domains; // 目标系统所属域
	/**
	 * auth_type, is_master and sts are ints here, while StaffInfo and LoginInfo hold sts as a
	 * String, so values cannot be compared across these classes without conversion.
	 */
	public int auth_type; // 认证方式
	public String login_addr; // 目标系统登录地址
	public String auth_addr; // 目标系统认证地址
	/**
	 * Passed unchanged as one string to the external check service; nothing here splits or parses
	 * it.
	 */
	public String limit_ips; // 设置目标系统限制IP列表
	public int is_master; // 是否是主系统
	public Date create_time; // 创建时间
	public Date update_time; // 更新时间
	public int sts; // 状态
	
	/**
	 * When this is empty, LoginHelp.checkToken accepts any non-empty token without a remote call.
	 * Otherwise it names the JSON service whose check method decides.
	 */
	public String imp_service_name; // 目标系统外部登录所对应的实现服务名
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getAccount() {
		return account;
	}
	
	public void setAccount(String account) {
		this.account = account;
	}
	
	public String getPwd() {
		return pwd;
	}
	
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	
	public String getDomains() {
		return domains;
	}
	
	public void setDomains(String domains) {
		this.domains = domains;
	}
	
	public int getAuth_type() {
		return auth_type;
	}
	
	public void setAuth_type(int auth_type) {
		this.auth_type = auth_type;
	}
	
	public String getLogin_addr() {
		return login_addr;
	}
	
	public void setLogin_addr(String login_addr) {
		this.login_addr = login_addr;
	}
	
	public String getAuth_addr() {
		return auth_addr;
	}
	
	public void setAuth_addr(String auth_addr) {
		this.auth_addr = auth_addr;
	}
	
	public String getLimit_ips() {
		return limit_ips;
	}
	
	public void setLimit_ips(String limit_ips) {
		this.limit_ips = limit_ips;
	}
	
	public int getIs_master() {
		return is_master;
	}
	
	public void setIs_master(int is_master) {
		this.is_master = is_master;
	}
	
	public Date getCreate_time() {
		return create_time;
	}
	
	public void setCreate_time(Date create_time) {
		this.create_time = create_time;
	}
	
	public Date getUpdate_time() {
		return update_time;
	}
	
	public void setUpdate_time(Date update_time) {
		this.update_time = update_time;
	}
	
	public int getSts() {
		return sts;
	}
	
	public void setSts(int sts) {
		this.sts = sts;
	}
	
	public String getImp_service_name() {
		return imp_service_name;
	}
	
	public void setImp_service_name(String imp_service_name) {
		this.imp_service_name = imp_service_name;
	}
	
	public SystemInfo copyFrom(SystemInfo data) {
		return (SystemInfo) ToolUtil.copy(data, this);
	}
	
	public SystemInfo copy() {
		return (SystemInfo) ToolUtil.copy(this, null);
	}
	
	public String toString() {
		return ToolUtil.getObjValues(this);
	}
}
