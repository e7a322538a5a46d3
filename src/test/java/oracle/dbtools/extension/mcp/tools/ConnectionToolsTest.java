/*
 * Checks the list-connections, connect and disconnect tools end to end: each test starts a
 * TestServer in a fresh temporary home, writes saved connections into it with save, and then calls
 * tools through the in-process client. The listing test also writes an OCI config and a
 * dbtools-connections properties file under the home, so the user of an OCI connection can be
 * found through its Database Tools connection id. The connect test reads audit entries back in two
 * places: from the dbtools$mcp_log table through run-sql, and from the mcp.log file under the
 * home.
 */
package oracle.dbtools.extension.mcp.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.modelcontextprotocol.spec.McpSchema;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import oracle.dbtools.mcp.container.TestServer;

class ConnectionToolsTest {

    @Test
    void listConnectionsFiltersByNameTypeAndUser() throws Exception {
        try (TestServer server = TestServer.start()) {
            // Four saved connections are set up. Two are plain ones with the defaults, one of them
            // with userName overridden to SALES. Two are OCI_DBTOOLS ones: one carries a
            // connection id, and the other names an OCI profile that the config written below does
            // not define.
            server.save("hr_dev").save("Sales_Prod", "userName=SALES")
                    .save("cloud_prod", "type=OCI_DBTOOLS", "databaseToolsConnectionId=ocid1.dbtools.a")
                    .save("cloud_other", "type=OCI_DBTOOLS", "ociProfile=MISSING");
            Files.createDirectories(server.home.resolve(".oci"));
            Files.writeString(server.home.resolve(".oci/config"), "[DEFAULT]\nregion=eu-frankfurt-1\n");
            // Gives cloud_prod the user ADMIN through its connection id; cloud_other has no entry
            // here, so it should match no user filter.
            Files.writeString(server.home.resolve(".oci/dbtools-connections.properties"), "ocid1.dbtools.a.userName=ADMIN\n");

            // The unfiltered list is sorted ignoring case, so Sales_Prod comes last; a
            // case-sensitive order would put its capital S before every lowercase name.
            assertEquals("cloud_other\ncloud_prod\nhr_dev\nSales_Prod", server.text("list-connections"));
            // The filter matches a substring regardless of case, so PROD picks up cloud_prod and
            // Sales_Prod.
            assertEquals("cloud_prod\nSales_Prod", server.text("list-connections", "filter", "PROD"));
            // connection_type is matched regardless of case: oci gives the two OCI_DBTOOLS
            // entries, and NON_OCI gives the other two.
            assertEquals("cloud_other\ncloud_prod", server.text("list-connections", "connection_type", "oci"));
            assertEquals("hr_dev\nSales_Prod", server.text("list-connections", "connection_type", "NON_OCI"));
            // User matching ignores case. sales matches the overridden SALES, and admin matches
            // cloud_prod only through the user name held in the OCI properties file.
            assertEquals("Sales_Prod", server.text("list-connections", "user", "sales"));
            assertEquals("cloud_prod", server.text("list-connections", "user", "admin"));
            assertEquals("No saved connections match", server.text("list-connections", "user", "nobody"));

            // show_details adds the saved properties to each entry, but the password property must
            // never appear among them.
            String details = server.text("list-connections", "filter", "hr_dev", "show_details", true);
            assertTrue(details.contains("userName: hr") && details.contains("customUrl: jdbc:h2:mem:hr_dev"), details);
            assertFalse(details.contains("password"), details);
        }
    }

    @Test
    void connectAndDisconnectAreAudited() throws Exception {
        try (TestServer server = TestServer.start()) {
            server.save("hr");
            String connected = server.text("connect", "connection_name", "hr", "model", "gpt-x", "mcp_client", "cli");
            assertTrue(connected.contains("connected to: hr") && connected.contains("NLS_LANGUAGE")
                    && connected.contains("AL32UTF8"), connected);

            // The model and mcp_client given with each call are stored in the log, and the run-sql
            // row shows the model also written into the SQL as a comment.
            String log = server.text("run-sql", "sql", "select mcp_client, model, end_point_type, end_point_name, log_message from dbtools$mcp_log order by id", "model", "gpt-x", "mcp_client", "cli");
            assertTrue(log.contains("\"cli\",\"gpt-x\",\"tool\",\"connect\",\"Connected to the saved connection hr\""), log);
            assertTrue(log.contains("\"cli\",\"gpt-x\",\"tool\",\"run-sql\",\"select /* LLM in use is gpt-x */ mcp_client"), log);
            // The session reports the model as MODULE, the tool name as ACTION and the MCP client
            // as CLIENT_INFO.
            assertEquals("\"MODULE\",\"ACTION\",\"CLIENT_INFO\"\n\"gpt-x\",\"run-sql\",\"cli\"\n",
                    server.text("run-sql", "sql", "select module, action, client_info from v$session", "model", "gpt-x", "mcp_client", "cli"));

            assertEquals("Disconnected successfully", server.text("disconnect", "model", "gpt-x"));
            // A second disconnect has no session to close, so it comes back as an error result
            // rather than a thrown exception.
            McpSchema.CallToolResult again = server.call("disconnect");
            assertTrue(again.isError() && TestServer.text(again).startsWith("Not connected"));

            String file = Files.readString(server.home.resolve(".dbtools/mcp.log"));
            assertTrue(file.contains("Tool Name: connect") && file.contains("Log Message: Disconnected from the database"), file);
        }
    }

    @Test
    void connectRefusesUnknownOrMissingNames() throws Exception {
        try (TestServer server = TestServer.start()) {
            server.save("hr");
            // For an unknown name, the lookup error follows the colon in the connect failure
            // message.
            McpSchema.CallToolResult misspelt = server.call("connect", "connection_name", "hrr");
            assertTrue(misspelt.isError());
            assertEquals("Connection hrr could not be established: Connection hrr not found", TestServer.text(misspelt));

            McpSchema.CallToolResult missing = server.call("connect");
            assertTrue(missing.isError());
            assertEquals("Error: connection_name parameter is required", TestServer.text(missing));
        }
    }
}
