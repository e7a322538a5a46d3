/*
 * Supplies Mcp.stdio() with McpStdioContainer's builder, the default stdio container.
 */
package oracle.dbtools.mcp.api;

import oracle.dbtools.mcp.container.McpStdioContainer;

class McpStdioContainers {
    static Mcp.Stdio.Builder stdio() {
        return McpStdioContainer.builder();
    }
}
