-- The passport module's tables (Oracle SQL; run on every connection, so each statement is idempotent)
create table if not exists sm_system_info (
	id number(10) primary key,
	name varchar2(128),
	account varchar2(64) not null,
	pwd varchar2(64),
	domains varchar2(256),
	auth_type number(2) default 0,
	login_addr varchar2(256),
	auth_addr varchar2(256),
	limit_ips varchar2(512),
	is_master number(1) default 0,
	create_time date,
	update_time date,
	sts number(2) default 1,
	imp_service_name varchar2(256)
);
create table if not exists sm_system_account_info (
	id number(10) primary key,
	sys_id number(10) not null,
	parent_id number(10) default 0,
	sys_account varchar2(64),
	account varchar2(128) not null,
	nick_name varchar2(128),
	id_key varchar2(128),
	contact_nbr varchar2(32),
	sts varchar2(8),
	update_time date
);
create table if not exists sm_staff_info (
	id number(10) primary key,
	corp_id number(10) not null,
	account varchar2(128) not null,
	password varchar2(64),
	nickname varchar2(128),
	pwd_update_date date,
	sts varchar2(8),
	create_date date,
	signature varchar2(256),
	lock_time date,
	contact_nbr varchar2(32),
	id_key varchar2(128),
	syn_time date
);
create table if not exists sm_login_info (
	token_id varchar2(64) primary key,
	staff_id number(10),
	corp_id number(10),
	client_ip varchar2(64),
	login_time date,
	logout_time date,
	pulse_time date,
	permanent varchar2(1),
	sts varchar2(16),
	login_method varchar2(16)
);
create table if not exists sm_login_info_his as select * from sm_login_info where 1=0;
create sequence if not exists seq_sm_system_info start with 1000;
create sequence if not exists seq_sm_staff_info start with 1000;
create sequence if not exists seq_sm_system_account_info start with 1000;
