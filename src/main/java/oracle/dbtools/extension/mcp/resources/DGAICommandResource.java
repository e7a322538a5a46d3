package oracle.dbtools.extension.mcp.resources;

/**
 * Reference of the SQLcl DG commands that run Data Guard broker operations
 */
public class DGAICommandResource extends MarkdownResource {
    public DGAICommandResource() {
        super("sqlcl://dataguard/commands", "dataguard-commands", "Data Guard commands in SQLcl",
                "The SQLcl DG commands for Data Guard broker configurations: what each is for and how to use it",
                "DGAICommandResource.md");
    }
}
