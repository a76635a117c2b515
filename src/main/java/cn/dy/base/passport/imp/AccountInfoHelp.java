/*
 * Links account records, through parent_id, to a master staff account in the master enterprise
 * taken from config, using 1 when the value is absent or unparseable. It also filters account
 * lists in memory. createAccountInfo and update both open a StaffInfoDao on accountInfoDao's db,
 * verify an optional master account and password, and create a master with a random UUID account
 * when none applies. find touches no database.
 */
package cn.dy.base.passport.imp;

import cn.dy.base.framework.esb.def.ServiceBusinessException;
import cn.dy.base.framework.esb.util.ClassUtil;
import cn.dy.base.passport.dao.AccountInfoDao;
import cn.dy.base.passport.dao.StaffInfoDao;
import cn.dy.base.passport.domain.AccountInfo;
import cn.dy.base.passport.domain.StaffInfo;
import cn.dy.base.passport.util.ToolUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 帐号辅助实现
 */
public class AccountInfoHelp {
	protected static Logger logger = LoggerFactory.getLogger(AccountInfoHelp.class);
	
	public static void createAccountInfo(AccountInfoDao accountInfoDao
			, AccountInfo src, String masterAccount, String masterPwd) {
		StaffInfoDao staffInfoDao = new StaffInfoDao();
		staffInfoDao.setDb(accountInfoDao.getDb());
		
		// An existing account with this name and sys_id ends the call quietly, changing nothing
		// and raising no error.
		if (accountInfoDao.accountExist(src.account, src.sys_id)) {
			return;
		}
		
		int masterCorpId = 1;
		try {
			masterCorpId = Integer.parseInt(ToolUtil.getConfigValue(
					"SYS_AUTH_CENTER", "MASTER_CORP_ID", "1"));
		} catch (Exception e) {
			;
		}
		StaffInfo staffInfo = new StaffInfo();
		staffInfo.corp_id = masterCorpId;
		staffInfo.nickname = src.nick_name;
		staffInfo.password = DigestUtils.md5Hex(ToolUtil.getConfigValue(
				"SEC_POLICY", "INIT_PWD", "000000"));
		staffInfo.sts = "Y";
		staffInfo.contact_nbr = src.contact_nbr;
		staffInfo.id_key = src.id_key;
		if (StringUtils.isEmpty(masterAccount)) {
			staffInfo.account = UUID.randomUUID().toString();
		}
		else {
			staffInfo.account = masterAccount;
		}
		staffInfo.signature = "统一认证中心帐号";
		
		staffInfo.syn_time = new Date();
		staffInfo.create_date = staffInfo.syn_time;
		staffInfo.pwd_update_date = staffInfo.syn_time;
		
		// Without a master account, the first valid staff entry with the same id_key in the master
		// enterprise is reused. The template is persisted only when id_key is empty or has no
		// match.
		if (StringUtils.isEmpty(masterAccount)) {
			if (!StringUtils.isEmpty(src.id_key)) {
				List<StaffInfo> staffInfos = staffInfoDao.getValidStaffInfosByIdKey(src.id_key
						, masterCorpId);
				if (staffInfos != null && staffInfos.size() > 0) {
					staffInfo = staffInfos.get(0);
				}
				else {
					staffInfoDao.createStaffInfo(staffInfo);
				}
			}
			else {
				staffInfoDao.createStaffInfo(staffInfo);
			}
		}
		else {
			if (masterPwd == null) {
				masterPwd = "";
			}
			StaffInfo masterStaffInfo = staffInfoDao.getStaffInfoByAccount(masterAccount
					, masterCorpId);
            
            if (masterStaffInfo == null) {
            	logger.warn("主帐号[" + masterAccount + "]不存在");
    			// A missing account and a wrong password raise the same first message, so callers
    			// cannot tell them apart; the second argument and the log name the actual cause.
    			throw new ServiceBusinessException("主帐号[" 
    					+ masterAccount + "]不存在或者密码错误", "主帐号[" 
                    + masterAccount + "]不存在");
            }
            // 密码可为原文或摘要
            if (!masterStaffInfo.password.equals(masterPwd)) {
            	// Second try: a caller sending "abc" matches a stored md5Hex("abc"). A null
            	// password was turned into "" above.
            	masterPwd = DigestUtils.md5Hex(masterPwd);
            	if (!masterStaffInfo.password.equals(masterPwd)) {
	            	logger.warn("主帐号[" + masterAccount + "]密码错误");
	    			throw new ServiceBusinessException("主帐号[" 
	    					+ masterAccount + "]不存在或者密码错误", "主帐号[" 
	                    + masterAccount + "]密码错误");
            	}
            }
            staffInfo = masterStaffInfo;
		}
		// Takes the id that staffInfo holds at this point: the reused or master record's id, or
		// for a created record whatever id createStaffInfo left in it.
		src.parent_id = staffInfo.id;
		accountInfoDao.createAccountInfo(src);
	}
	
	public static void update(AccountInfoDao accountInfoDao
			, AccountInfo src, AccountInfo dest, String masterAccount, String masterPwd) {
		// Identity comes from the stored record, so copying src into dest later keeps dest's id,
		// system and master, unless the master is relinked below.
		src.id = dest.id;
		src.sys_id = dest.sys_id;
		src.parent_id = dest.parent_id;
		
		int masterCorpId = 1;
		try {
			masterCorpId = Integer.parseInt(ToolUtil.getConfigValue(
					"SYS_AUTH_CENTER", "MASTER_CORP_ID", "1"));
		} catch (Exception e) {
			;
		}
        StaffInfoDao staffInfoDao = new StaffInfoDao();
        staffInfoDao.setDb(accountInfoDao.getDb());
        
        StaffInfo masterStaffInfo = staffInfoDao.getStaffInfo(dest.parent_id);
        if (!StringUtils.isEmpty(masterAccount)) {
        	if (masterPwd == null) {
        		masterPwd = "";
        	}
        	StaffInfo reqMasterStaffInfo = staffInfoDao.getStaffInfoByAccount(masterAccount
        			, masterCorpId);
            if (reqMasterStaffInfo == null) {
            	logger.warn("主帐号[" + masterAccount + "]不存在");
    			throw new ServiceBusinessException("主帐号[" 
    					+ masterAccount + "]不存在或者密码错误", "主帐号[" 
                    + masterAccount + "]不存在");
            }
            if (!reqMasterStaffInfo.password.equals(masterPwd)) {
            	masterPwd = DigestUtils.md5Hex(masterPwd);
            	if (!reqMasterStaffInfo.password.equals(masterPwd)) {
	            	logger.warn("主帐号[" + masterAccount + "]密码错误");
	    			throw new ServiceBusinessException("主帐号[" 
	    					+ masterAccount + "]不存在或者密码错误", "主帐号[" 
	                    + masterAccount + "]密码错误");
            	}
            }
            // A verified master that differs from the current one, or arrives when there is no
            // current one, relinks both src and dest to it. Naming the same master again changes
            // nothing.
            if (masterStaffInfo == null || !masterStaffInfo.account.equals(
            		reqMasterStaffInfo.account)) {
            	masterStaffInfo = reqMasterStaffInfo;
            	src.parent_id = dest.parent_id = reqMasterStaffInfo.id;
            }
        }
        // When no master is linked and none was requested, a fresh one is built from dest's
        // nickname, contact and id_key, and both records are pointed at it.
        if (masterStaffInfo == null) {
    		StaffInfo staffInfo = new StaffInfo();
    		staffInfo.corp_id = masterCorpId;
    		staffInfo.nickname = dest.nick_name;
    		staffInfo.password = DigestUtils.md5Hex(ToolUtil.getConfigValue(
    				"SEC_POLICY", "INIT_PWD", "000000"));
    		staffInfo.sts = "Y";
    		staffInfo.contact_nbr = dest.contact_nbr;
    		staffInfo.id_key = dest.id_key;
    		staffInfo.account = UUID.randomUUID().toString();
    		staffInfo.signature = "统一认证中心帐号";
    		staffInfo.syn_time = new Date();
    		staffInfo.create_date = staffInfo.syn_time;
    		staffInfo.pwd_update_date = staffInfo.syn_time;
    		staffInfoDao.createStaffInfo(staffInfo);
    		src.parent_id = dest.parent_id = staffInfo.id;
    		masterStaffInfo = staffInfo;
        }
        
        // Taken only when dest has a non-empty id_key that src changes. A dest with an empty
        // id_key takes the plain update below even if src brings an id_key.
        if (!StringUtils.isEmpty(dest.id_key) 
        		&& !dest.id_key.equals(src.id_key)) {
            dest.copyFrom(src);
            // Set after copyFrom so the copy cannot overwrite it; src gets the same value so the
            // caller sees it.
            dest.update_time = new Date();
            src.update_time = dest.update_time;
            
	        // Read after the copy, so the master staff record and the update keyed by parent_id
	        // both get the id_key that copyFrom left in dest.
	        masterStaffInfo.id_key = dest.id_key;
			masterStaffInfo.syn_time = new Date();
			masterStaffInfo.pwd_update_date = masterStaffInfo.syn_time;
			
			staffInfoDao.updateStaffInfo(masterStaffInfo, null);
			accountInfoDao.updateAccountInfo(dest);
			accountInfoDao.updateAccountInfo(dest.parent_id, dest.id_key);
        }
        else {
	        dest.copyFrom(src);
	        dest.update_time = new Date();
	        src.update_time = dest.update_time;
	        
	        accountInfoDao.updateAccountInfo(dest);
        }
	}
	
	/**
	 * 属性定义名字查询
	 */
	public static List<AccountInfo> find(List<AccountInfo> accountInfos, Map<String, Object> findMap) {
		Map<String, Field> map = new HashMap<String, Field>();
		ClassUtil.getAllFields(map
				, AccountInfo.class, true, false, false, null);
		Set<String> keys = findMap.keySet();
		List<AccountInfo> findResult = new ArrayList<AccountInfo>();
		Object value;
		for (AccountInfo info : accountInfos) {
			int count = 0;
			for (String key : keys) {
				// A key that is not a field of AccountInfo gives a null Field. The resulting
				// exception is swallowed and value stays null, so such a key matches only a null
				// search value.
				Field field = map.get(key);
				value = null;
				try {
					value = field.get(info);
				} catch (Exception e) {
				}
				Object compareValue = findMap.get(key);
				// Matching uses equals, so null matches only null and the types must agree: an int
				// field yields an Integer, which a Long never equals.
				if ((compareValue != null && value != null 
					&& !compareValue.equals(value))
							|| (compareValue != null && value == null)
							|| (compareValue == null && value != null)) {
					break;
				}
				count++;
			}
			// Every key must match. For example, {sts: "A"} keeps the infos whose sts equals "A",
			// and an empty findMap keeps all of them.
			if (count == keys.size()) {
				findResult.add(info);
			}
		}
		return findResult;
	}
}
