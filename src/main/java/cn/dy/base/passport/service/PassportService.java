/*
 * Declares the passport operations offered over the ESB: reading system and account information,
 * issuing and checking tokens, logging in accounts and child accounts, and syncing account data.
 * Each @ESBAnnotation lists the parameter names in the same order as the method's arguments. Most
 * operations take a system account, password and is_encrypt flag. All set req_login to false
 * except getMasterAccountInfosByChildAccount.
 */
package cn.dy.base.passport.service;

import cn.dy.base.framework.esb.def.ESBAnnotation;
import cn.dy.base.passport.domain.AccountInfo;
import cn.dy.base.passport.domain.LoginResult;
import cn.dy.base.passport.domain.SynAccountInfo;
import cn.dy.base.passport.domain.SystemInfo;

import java.util.List;

public interface PassportService {
	@ESBAnnotation(names = {"sys_account","sys_pwd","is_encrypt"}, req_login = false)
	public SystemInfo getSystemInfo(String sys_account,String sys_pwd,boolean is_encrypt);

	@ESBAnnotation(names = {"sys_account","sys_pwd","is_encrypt"}, req_login = false)
	public List<AccountInfo> getAccountInfosBySystem(String sys_account,String sys_pwd,boolean is_encrypt);

	@ESBAnnotation(names = {""}, req_login = false)
	public String createToken();

	/**
	 * The names entry childAccout matches the parameter's own spelling, so the two must be kept
	 * the same.
	 */
	@ESBAnnotation(names = {"sys_account","sys_pwd","is_encrypt","childAccout","childToken","client_ip"}, req_login = false)
	public String childAccountLogin(String sys_account,String sys_pwd,boolean is_encrypt,String childAccout,String childToken,String client_ip);

	@ESBAnnotation(names = {"account","pwd","is_encrypt"}, req_login = false)
	public LoginResult login(String account, String pwd,boolean is_encrypt);

	@ESBAnnotation(names = {"sys_account","sys_pwd","is_encrypt","token"}, req_login = false)
	public boolean checkToken(String sys_account,String sys_pwd,boolean is_encrypt, String token);

	/**
	 * This is the only method without req_login=false, so it takes the annotation's default for
	 * that setting.
	 */
	@ESBAnnotation(names = {"sys_account","sys_pwd","is_encrypt","childAccount"})
	public String getMasterAccountInfosByChildAccount(String sys_account,String sys_pwd,boolean is_encrypt,String childAccount);

	@ESBAnnotation(names = {"sys_account","sys_pwd","is_encrypt","token"}, req_login = false)
	public List<String> getAccountInfosByToken(String sys_account,String sys_pwd,boolean is_encrypt,String token);

	/**
	 * Unlike the sys_account methods, synAccount takes a master account and password instead of
	 * the system credentials.
	 */
	@ESBAnnotation(names = {"accountInfo","masterAccount","masterPwd","oldChildAccount"}, req_login = false)
	public void synAccount(SynAccountInfo accountInfo,String masterAccount,String masterPwd,String oldChildAccount);

	@ESBAnnotation(names = {"systemMsg","sql","dbMsg"}, req_login = false)
	public boolean isMe(String systemMsg,String sql,String dbMsg);

	@ESBAnnotation(names = {"sys_account","sys_pwd","is_encrypt"}, req_login = false)
	public boolean checkSysAccount(String sys_account, String sys_pwd, boolean is_encrypt);

}
