/* Stand-in for the SQLcl launcher module: starts the MCP server as `sql -mcp` does. */
module sqlcl {
    requires java.se;
    requires oracle.dbtools.extension.mcp;
    requires oracle.dbtools.common;
}
