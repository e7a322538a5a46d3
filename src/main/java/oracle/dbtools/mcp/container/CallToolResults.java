/*
 * Turns whatever a tool returns into an MCP CallToolResult. An existing result passes through
 * unchanged, strings and other objects become text content, and a Throwable becomes an error
 * result carrying its localized message.
 */
package oracle.dbtools.mcp.container;

import io.modelcontextprotocol.spec.McpSchema;

import java.util.List;

abstract class CallToolResults {
    static McpSchema.CallToolResult of(Object instance) {
        if (instance instanceof McpSchema.CallToolResult toolResult) {
            return toolResult;
        }

        McpSchema.CallToolResult.Builder result = McpSchema.CallToolResult.builder();

        if (instance instanceof String text) {
            result.addTextContent(text);
        } else if (instance instanceof Throwable error) {
            result.isError(true);
            result.addTextContent(error.getLocalizedMessage());
        } else if (instance instanceof List<?> list) {
            // An empty list yields a result with no content. Otherwise the first element decides:
            // if it is Content, every element is cast to Content; if not, each element becomes
            // text through toString.
            if (!list.isEmpty()) {
                Object first = list.get(0);
                if (first instanceof McpSchema.Content) {
                    list.forEach(content -> result.addContent((McpSchema.Content) content));
                } else {
                    List<String> text = list.stream()
                            .map(Object::toString)
                            .toList();
                    result.textContent(text);
                }
            }
        } else {
            String text = instance.toString();
            result.addTextContent(text);
        }

        return result.build();
    }
}
