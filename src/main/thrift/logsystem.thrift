// the log server's interface: the client sends its logs through ThriftForLog
namespace java com.caltetro.logsystem.thrift

struct TPageEventLog {
	1: i64 start_time,
	2: i64 end_time,
	3: i32 server_id,
	4: string IP_address,
	5: string curl,
	6: string purl,
	7: string request_method,
	8: string user_agent,
	9: string request_content,
	10: string user_account,
	11: i32 cookie_id
}

struct TServiceLog {
	1: i64 start_time,
	2: i64 end_time,
	3: string belong_class,
	4: string method_name,
	5: string reutrn_value,
	6: list<string> parameters_type,
	7: bool is_error,
	8: string error_msg
}

struct TDaoLog {
	1: i64 start_time,
	2: i64 end_time,
	3: string belong_class,
	4: string method_name,
	5: string reutrn_value,
	6: list<string> parameters_type,
	7: bool is_error,
	8: string error_msg,
	9: list<map<string, string>> parameters_value
}

struct TLogData {
	1: string request_guid,
	2: TPageEventLog t_page_event_log,
	3: list<TServiceLog> t_service_logs,
	4: list<TDaoLog> t_dao_logs
}

service ThriftForLog {
	bool ping(),
	void send(1: string appFlag, 2: list<TLogData> logs),
	i64 getCurrentTime()
}
