package oracle.dbtools.extension.mcp.resources;

/**
 * Reference of the fixed (V$) views that describe a Data Guard configuration
 */
public class DGAIFixedViewResource extends MarkdownResource {
    public DGAIFixedViewResource() {
        super("sqlcl://dataguard/fixed-views", "dataguard-fixed-views", "Data Guard fixed views",
                "Which V$ views answer which question about a Data Guard configuration, with sample queries",
                "DGAIFixedViewResource.md");
    }
}
