/*
 * Exercises run-sql, run-sqlcl, dbtools-get-tool-request and schema-information against saved H2
 * connections in Oracle mode. The connected helper starts a server, saves a connection under the
 * given name and connects to it, so each test works on its own named in-memory database. The job
 * test shows that a statement still running when run-sql replies comes back as a background job.
 * Its id is then used to poll, cancel or fetch results through dbtools-get-tool-request.
 */
package oracle.dbtools.extension.mcp.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.modelcontextprotocol.spec.McpSchema;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import oracle.dbtools.mcp.container.TestServer;

class SqlToolsTest {

    /**
     * Returns a server already connected to a database called name; the caller must close it, as
     * the try-with-resources blocks below do.
     */
    static TestServer connected(String name) throws Exception {
        TestServer server = TestServer.start().save(name);
        server.text("connect", "connection_name", name);
        return server;
    }

    /**
     * Takes the digits after "background job" out of a run-sql reply; if there are none, the test
     * fails with the reply as the message.
     */
    static String jobId(String background) {
        Matcher id = Pattern.compile("background job (\\d+)").matcher(background);
        assertTrue(id.find(), background);
        return id.group(1);
    }

    @Test
    void runSqlAnswersInCsvAndRunSqlclAsSqlclPrints() throws Exception {
        try (TestServer server = TestServer.start()) {
            // No connect was made on this server, so run-sql must answer with an error result.
            McpSchema.CallToolResult notConnected = server.call("run-sql", "sql", "select 1 from dual");
            assertTrue(notConnected.isError() && TestServer.text(notConnected).startsWith("Not connected"));
        }
        try (TestServer server = connected("sqldb")) {
            server.text("run-sql", "sql", "create table emp (id number primary key, name varchar2(20))");
            assertEquals("1 row inserted.\n", server.text("run-sql", "sql", "insert into emp values (1, 'King')"));
            // A double quote and a comma in one value check the CSV quoting: the value is wrapped
            // in quotes and the inner quote is doubled, giving "O""Neil, Jr".
            server.text("run-sql", "sql", "insert into emp values (2, 'O\"Neil, Jr')");
            assertEquals("\"ID\",\"NAME\"\n1,\"King\"\n2,\"O\"\"Neil, Jr\"\n",
                    server.text("run-sql", "sql", "select * from emp order by id", "model", "m-1 /* x */"));
            assertTrue(server.text("run-sql", "sql", "select log_message from dbtools$mcp_log")
                    .contains("select /* LLM in use is m-1  x */ * from emp order by id"));
            // A model holding *--/ must not change the statement either, so the query still
            // returns its single row.
            assertEquals("\"ID\"\n1\n", server.text("run-sql", "sql", "select id from emp where id = 1", "model", "m *--/ x"));
            // A database error comes back as ordinary reply text, not as an error result; text
            // would throw on an error result.
            assertTrue(server.text("run-sql", "sql", "select * from nosuch").startsWith("Table \"NOSUCH\" not found"));

            // run-sqlcl runs a SQLcl script: set sqlformat json turns the output of the following
            // query into JSON, and the column type shows H2's name for varchar2.
            assertEquals("{\"results\":[{\"columns\":[{\"name\":\"NAME\",\"type\":\"CHARACTER VARYING\"}],"
                    + "\"items\":[{\"name\":\"King\"}]}]}\n",
                    server.text("run-sqlcl", "sqlcl", "set sqlformat json\nselect name from emp where id = 1;"));
        }
    }

    @Test
    void longStatementsGoOnAsBackgroundJobs() throws Exception {
        // A second plain JDBC connection opens the same named in-memory database, so it can hold a
        // row lock against the server's session.
        try (TestServer server = connected("jobdb");
                Connection other = DriverManager.getConnection("jdbc:h2:mem:jobdb;MODE=Oracle", "hr", "hr")) {
            server.text("run-sql", "sql", "create table t (id number primary key, n number)");
            server.text("run-sql", "sql", "insert into t values (1, 0)");

            // A cross join of two 100000-row ranges, 10^10 pairs, keeps the statement busy long
            // enough to be handed to the background.
            String spin = jobId(server.text("run-sql", "sql", "select sum(a.x * b.x) from system_range(1, 100000) a, system_range(1, 100000) b"));
            assertEquals("RUNNING", server.text("dbtools-get-tool-request", "job_id", spin));
            // Cancelling reports CANCELLED at once; the results fetched later say the statement
            // was canceled.
            assertEquals("CANCELLED", server.text("dbtools-get-tool-request", "job_id", spin, "action", "CANCEL"));

            // The update is left uncommitted so the select for update below waits on the row lock.
            // The saved URL's LOCK_TIMEOUT=30000 lets it wait up to 30 seconds rather than fail.
            other.setAutoCommit(false);
            other.createStatement().execute("update t set n = 1 where id = 1");
            String blocked = jobId(server.text("run-sql", "sql", "select n from t where id = 1 for update"));
            assertEquals("RUNNING", server.text("dbtools-get-tool-request", "job_id", blocked, "action", "status"));
            other.commit();
            // Polls at most 100 times, 100 ms apart (about 10 seconds), until the commit above
            // releases the lock and the job reports FINISHED.
            for (int i = 0; i < 100 && !"FINISHED".equals(server.text("dbtools-get-tool-request", "job_id", blocked)); i++) {
                Thread.sleep(100);
            }
            // The blocked job read the row only after the commit, so it sees n = 1.
            assertEquals("\"N\"\n1\n", server.text("dbtools-get-tool-request", "job_id", blocked, "action", "results"));
            assertTrue(server.text("dbtools-get-tool-request", "job_id", spin, "action", "results").contains("canceled"));

            // job_id must parse as a whole number. Both a parse failure and an id with no job come
            // back as error results.
            McpSchema.CallToolResult notANumber = server.call("dbtools-get-tool-request", "job_id", "abc");
            assertTrue(notANumber.isError());
            assertEquals("Invalid job id abc: a whole number is expected", TestServer.text(notANumber));
            McpSchema.CallToolResult unknown = server.call("dbtools-get-tool-request", "job_id", "999", "action", "cancel");
            assertTrue(unknown.isError());
            assertEquals("No job found with id 999", TestServer.text(unknown));
        }
    }

    @Test
    void schemaInformationDescribesTablesAndViews() throws Exception {
        try (TestServer server = connected("schemadb")) {
            server.text("run-sql", "sql", "create table emp (id number primary key, name varchar2(20) not null, hired date)");
            server.text("run-sql", "sql", "create view emp_names as select name from emp");

            // The basic listing also includes the server's DBTOOLS$MCP_LOG audit table in the
            // connected schema, alongside the user's table and view.
            assertEquals("TABLE DBTOOLS$MCP_LOG\nTABLE EMP\nVIEW EMP_NAMES\n",
                    server.text("schema-information", "detail", "basic"));
            // objects_list and schema match regardless of case. Columns show H2 type names: number
            // becomes DECFLOAT and date becomes TIMESTAMP.
            assertEquals("TABLE EMP (ID DECFLOAT, NAME CHARACTER VARYING, HIRED TIMESTAMP)\n",
                    server.text("schema-information", "objects_list", "emp", "schema", "public"));
            // The ddl detail adds lengths and NOT NULL; ID is NOT NULL because it is the primary
            // key.
            assertEquals("CREATE TABLE EMP (ID DECFLOAT NOT NULL, NAME CHARACTER VARYING(20) NOT NULL, HIRED TIMESTAMP);\n",
                    server.text("schema-information", "objects_list", "emp", "detail", "ddl"));
            // sub_object_list_regex filters columns, so ^na keeps only NAME, in both the table and
            // the view.
            assertEquals("TABLE EMP (NAME CHARACTER VARYING)\nVIEW EMP_NAMES (NAME CHARACTER VARYING)\n",
                    server.text("schema-information", "sub_object_list_regex", "^na"));
            // A schema with no objects gives an empty answer, not an error.
            assertEquals("", server.text("schema-information", "schema", "nobody"));
        }
    }
}
