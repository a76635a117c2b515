/*
 * Holds one account that a staff member, identified by parent_id, has in a target system. Service
 * results and JSON answers expose it through its public fields. The two copy methods fill this
 * object from a sync request or from another record through ToolUtil.copy, then return the result
 * cast to AccountInfo.
 */
package cn.dy.base.passport.domain;

import cn.dy.base.passport.util.ToolUtil;

import java.io.Serializable;
import java.util.Date;

/**
 * 目标系统帐号信息
 */
public class AccountInfo implements Serializable {
	
	public int id; // ID
	public int sys_id; // 目标系统ID
	public int parent_id; // 主帐号ID(员工ID)
	public String sys_account; // 目标系统帐号
	public String account; // 帐号(目标系统内唯一)
	public String nick_name; // 昵称
	public String id_key; // 帐号标识
	public String contact_nbr; // 联系电话
	public String sts; // 状态
	public Date update_time; // 更新时间
	
	public AccountInfo copySynAccountInfo(SynAccountInfo data) {
		return (AccountInfo) ToolUtil.copy(data, this);
	}
	
	public AccountInfo copyFrom(AccountInfo data) {
		return (AccountInfo) ToolUtil.copy(data, this);
	}
}
