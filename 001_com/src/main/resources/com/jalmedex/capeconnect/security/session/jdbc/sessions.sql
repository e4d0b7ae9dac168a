-- Table of JdbcSessionStore (SessionManager sessionStoreClass
-- com.jalmedex.capeconnect.security.session.jdbc.JdbcSessionStore). Its name is the init
-- parameter jdbc.table.name (here cc_sessions); the store inserts the columns by position, in
-- this order: the session ticket, the principal's name, the client's IP address, the expiry.
CREATE TABLE cc_sessions (
    sessionid   VARCHAR(64)  NOT NULL PRIMARY KEY,
    principal   VARCHAR(255) NOT NULL,
    address     VARCHAR(45)  NOT NULL,
    expiry_time TIMESTAMP    NOT NULL
);
CREATE INDEX cc_sessions_principal ON cc_sessions (principal);
CREATE INDEX cc_sessions_expiry_time ON cc_sessions (expiry_time);
