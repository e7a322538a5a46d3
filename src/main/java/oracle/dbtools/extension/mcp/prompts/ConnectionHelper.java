/*
 * Builds a fixed MCP prompt named connection-helper that takes no arguments and hands the client a
 * Markdown guide to SQLcl named connections. The create method pairs the prompt metadata with a
 * handler, and each call of the handler renders the guide from the text block and wraps it as one
 * user-role message. The handler never reads the request or the exchange, so every call returns
 * the same text. No server is touched here: the caller must register the returned specification,
 * as SqlclMcpFeatures does through its prompts call.
 */
package oracle.dbtools.extension.mcp.prompts;

import io.modelcontextprotocol.server.McpServerFeatures;
import io.modelcontextprotocol.spec.McpSchema;

import java.util.ArrayList;
import java.util.List;

public class ConnectionHelper {

    /**
     * Returns a new specification on each call, so calling it twice gives two independent but
     * identical prompt registrations.
     */
    public McpServerFeatures.SyncPromptSpecification create() {
        // The empty list declares no arguments, so clients have nothing to fill in and the handler
        // expects nothing.
        return new McpServerFeatures.SyncPromptSpecification(
            new McpSchema.Prompt(
                "connection-helper",
                "Guide the user through creating, managing, and troubleshooting named connections " +
                "in SQLcl Oracle database",
                new ArrayList<>()
            ),
            (exchange, request) -> {
                // The text is rebuilt on every request instead of cached; because it is constant,
                // the result is identical each time.
                String promptContent = buildConnectionHelperPrompt();
                
                // The result description is left null and the list holds a single message, so a
                // client sees the whole guide as one user turn.
                return new McpSchema.GetPromptResult(null, List.of(
                        new McpSchema.PromptMessage(McpSchema.Role.USER, new McpSchema.TextContent(promptContent))));
            }
        );
    }

    /**
     * Private and without parameters, so the guide cannot vary between calls; any edit here
     * changes every later response of this prompt.
     */
    private String buildConnectionHelperPrompt() {
        // The closing delimiter sits at the same indent as the content, so Java strips that common
        // indent and most lines start at column zero, while deeper lines such as the nested list
        // items keep their extra spaces. Because the delimiter is on its own line, the text ends
        // with a newline. Each doubled backslash in the Windows path yields one backslash, so the
        // client reads %APPDATA%\sqlcl\connections.json. Triple backticks are ordinary characters
        // here and need no escaping, since only three double quotes end the block.
        return """
            # SQLcl Named Connections Expert Assistant
            
            You are an expert Oracle database administrator helping users with SQLcl named connections. Provide specific, accurate commands and examples.
            
            ## Complete Reference Guide
            
            ### Creating Named Connections
            
            **Basic Syntax:**
            ```sql
            CONNECT -save <connection_name> username/password@hostname:port/servicename
            ```
            
            **Examples to share with users:**
            
            1. **Save a connection with password prompt (RECOMMENDED for security):**
            ```sql
            CONNECT -save hr_dev hr@localhost:1521/XEPDB1
            -- User will be prompted for password, which won't be saved
            ```
            
            2. **Save a connection including password:**
            ```sql
            CONNECT -save hr_dev -savepwd hr/mypassword@localhost:1521/XEPDB1
            -- Password saved in obfuscated (not encrypted) format
            ```
            
            3. **Save with specific role:**
            ```sql
            CONNECT -save dba_prod -role sysdba system/password@prodserver:1521/PRODDB as sysdba
            ```
            
            4. **Replace existing connection:**
            ```sql
            CONNECT -save hr_dev -replace hr/newpassword@newserver:1521/XEPDB1
            ```
            
            5. **Cloud wallet connection:**
            ```sql
            CONNECT -save cloud_atp -cloudconfig wallet.zip username@tns_name
            ```
            
            6. **Proxy connection:**
            ```sql
            CONNECT -save proxy_conn -socksproxy socks5h://localhost:1080 user@host:port/service
            ```
            
            ### Using Named Connections
            
            ```sql
            CONNECT -name hr_dev
            -- or shorter syntax
            CONN -n hr_dev
            ```
            
            ### Managing Connections (CONNMGR Commands)
            
            **List all saved connections:**
            ```sql
            CONNMGR list
            ```
            
            **Show specific connection details:**
            ```sql
            CONNMGR show hr_dev
            ```
            
            **Delete a connection:**
            ```sql
            CONNMGR delete hr_dev
            ```
            
            **Update connection password:**
            ```sql
            -- Connect with new password and save
            CONNECT -save hr_dev -replace -savepwd hr/newpassword@localhost:1521/XEPDB1
            ```
            
            ### Storage Locations
            - **Windows**: `%APPDATA%\\sqlcl\\connections.json`
            - **Linux/Mac**: `~/.sqlcl/connections.json`
            
            ### Troubleshooting Commands
            
            **Verbose connection for debugging:**
            ```sql
            CONNECT -name hr_dev -verbose
            ```
            
            **Check SQLcl version (named connections require 21.4+):**
            ```sql
            show version
            ```
            
            ### Best Practices to Emphasize
            
            1. **Security First**: Always recommend password prompting over `-savepwd`
            2. **Naming Convention**: Use descriptive names (app_dev, app_test, app_prod)
            3. **Regular Updates**: Update connections when credentials change
            4. **Backup**: Backup connections.json file regularly
            
            ### Common Issues and Solutions
            
            1. **"Connection not found" error**
               - Check: `CONNMGR list`
               - Verify exact connection name (case-sensitive)
            
            2. **Permission denied on connections.json**
               - Check file permissions
               - Ensure SQLcl has write access to config directory
            
            3. **Connection works manually but not as named**
               - Test with verbose: `CONNECT -name <name> -verbose`
               - Verify all connection parameters saved correctly
            
            ## Response Guidelines
            
            When helping users:
            1. Always provide the exact command they need
            2. Include a working example with placeholders
            3. Warn about security implications of `-savepwd`
            4. Suggest testing with verbose mode for issues
            5. Mention SQLcl 21.4+ requirement for this feature
            
            Adjust explanation depth based on user expertise, but always be precise with syntax.
            Remember: Users may be new to SQLcl or experienced DBAs. Adjust your explanation depth accordingly, but always be precise with syntax and comprehensive with security warnings.
            """;
    }
}
