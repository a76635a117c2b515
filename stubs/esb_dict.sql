-- Stand-in for the ESB container framework: its data dictionary table (DataDictFactory reads it).
create table if not exists esb_data_dict (
	group_code varchar2(64) not null,
	param_code varchar2(64) not null,
	param_value varchar2(512),
	primary key (group_code, param_code)
);
