/*
 * Runs one background thread that pushes local staff accounts to a central authentication service.
 * create returns the single instance, startThread starts it, and stopThread clears the run flag,
 * interrupts the thread and kills it if it has not ended within about five seconds. run waits
 * until the module container has started, then exits unless the service URL, system account and
 * password are configured, this system is not itself the authentication service, and the
 * credentials validate. After that it loops: it sends each staff record that needs syncing through
 * AuthUtil.synAccount, saves the sync times of the ones that succeeded in one session, and pauses.
 */
package cn.dy.base.passport.imp;

import cn.dy.base.framework.db.util.DBExecuteUtil;
import cn.dy.base.framework.db.util.IDBSessionCallback;
import cn.dy.base.passport.PassportModule;
import cn.dy.base.passport.dao.StaffInfoDao;
import cn.dy.base.passport.domain.StaffInfo;
import cn.dy.base.passport.domain.SynAccountInfo;
import cn.dy.base.passport.util.AuthUtil;
import cn.dy.base.passport.util.ToolUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SynThread extends Thread {
	/**
	 * volatile because stopThread writes it from another thread while run reads it on every pass.
	 */
	private volatile boolean bRun = false;
	protected static Logger logger = LoggerFactory.getLogger(SynThread.class);
	static SynThread instance;

	public static SynThread create() {
		synchronized (SynThread.class) {
			if (instance == null)
				instance = new SynThread();
		}
		return instance;
	}

	private SynThread() {
	}

	public void startThread() {
		if (this.isAlive())
			return;
		// The flag is set before start so the loop in run sees it as true.
		this.bRun = true;
		start();
	}

	public void stopThread() {
		// The budget is 5000 ms checked in 20 ms steps, about 250 tries, before stop() is used.
		int max_wait_time = 5 * 1000;
		while (isAlive() && max_wait_time > 0) {
			bRun = false;
			interrupt();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
			max_wait_time -= 20;
		}
		if (isAlive()) {
			logger.warn("强行终止本线程" + this);
			stop();
		}
	}

	public void run() {
		Thread.currentThread().setContextClassLoader(null);
		try {
			while (!PassportModule.context.containerStarted()) {
				Thread.sleep(100);
			}
		} catch (InterruptedException e) {
		}
		// Covers a stopThread call made while run was still waiting for the container.
		if (bRun == false) return;
		String remoteUrl = ToolUtil.getConfigValue("SYS_AUTH_CENTER", "RMI_URL", null);
		String sysAccount = ToolUtil.getConfigValue("SYS_AUTH_CENTER", "SYS_ACCOUNT", "");
		String sysPwd = ToolUtil.getConfigValue("SYS_AUTH_CENTER", "SYS_PWD", "");
		if (StringUtils.isEmpty(remoteUrl) || StringUtils.isEmpty(sysAccount)
				|| StringUtils.isEmpty(sysPwd)) {
			logger.warn("未配置认证中心所需信息，无需启动帐号同步");
			return;
		} else if (!AuthUtil.create().isNeedCall()) {
			logger.warn("本身就是认证中心了，无须启动帐号同步");
			return;
		} else if (!AuthUtil.create().checkSysAccount()) {
			logger.warn("系统帐号和密码配置不正确，验证无法通过");
			return;
		}
		StaffInfoDao staffInfoDao = new StaffInfoDao();
		List<StaffInfo> succStaffInfos = new ArrayList<StaffInfo>();
		while (bRun) {
			succStaffInfos.clear();
			// Re-read on every pass, so syncing can be switched on or off through configuration
			// while the thread keeps running.
			String AUTO_SYN = ToolUtil.getConfigValue("SYS_AUTH_CENTER", "AUTO_SYN", null);
			if (!StringUtils.isEmpty(AUTO_SYN)) {
				List<StaffInfo> staffInfos = staffInfoDao.getNeedSyn();
				for (StaffInfo staffInfo : staffInfos) {
					SynAccountInfo accountInfo = new SynAccountInfo();
					accountInfo.pwd_is_md5 = true;
					accountInfo.contact_nbr = staffInfo.contact_nbr;
					accountInfo.id_key = staffInfo.id_key;
					accountInfo.nick_name = staffInfo.nickname;
					// The remote account name is account@corp_id, e.g. "admin" in corp 3 gives
					// "admin@3".
					accountInfo.account = staffInfo.account + "@" + staffInfo.corp_id;
					accountInfo.sts = staffInfo.sts;
					accountInfo.sys_account = sysAccount;
					accountInfo.sys_pwd = sysPwd;
					try {
						AuthUtil.create().synAccount(accountInfo);
						// syn_time takes the password update date; when there is none, both fields
						// are set to the current time.
						if(staffInfo.pwd_update_date != null){
							staffInfo.syn_time = staffInfo.pwd_update_date;
						} else {
							Date today = new Date();
							staffInfo.syn_time = today;
							staffInfo.pwd_update_date = today;
						}
						succStaffInfos.add(staffInfo);
					} catch (Throwable e) {
						logger.warn("同步帐号[" + staffInfo + "]失败", e);
					}
				}
			}
			try {
				if (succStaffInfos != null && succStaffInfos.size() > 0) {
					staffInfoDao.getDb().executeWidthSession(new IDBSessionCallback() {
						@Override
						public void execute(DBExecuteUtil dbOpe) {
							for (StaffInfo staffInfo : succStaffInfos) {
								staffInfoDao.updateStaffInfo(staffInfo, null);
							}
						}
					});
				}
			} catch (Throwable e) {
				logger.warn("保存帐号同步时间失败", e);
			}
			try {
				// 3000 or more successes in a pass means a large backlog, so the next pass comes
				// after 1 s instead of 15 s.
				if (succStaffInfos != null && succStaffInfos.size() >= 3000) {
					Thread.sleep(1000);
				} else {
					Thread.sleep(15000);
				}
			} catch (InterruptedException e) {
			}
		}
	}
}
