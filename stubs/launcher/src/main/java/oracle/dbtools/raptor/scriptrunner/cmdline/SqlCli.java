/* Stand-in for SQLcl's launcher: does SQLcl's part of `sql -mcp` and no more. It sets one ScriptRunnerContext on
 * the MCP server and waits until the client closes standard input. */
package oracle.dbtools.raptor.scriptrunner.cmdline;

import java.util.concurrent.CountDownLatch;

import oracle.dbtools.mcp.api.Mcp;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public final class SqlCli {
    private SqlCli() {
    }

    public static void main(String[] args) throws InterruptedException {
        Mcp.Stdio.Builder builder = Mcp.stdio();
        if (!builder.enabled(args)) {
            System.err.println("Usage: sql -mcp");
            System.exit(1);
        }
        CountDownLatch closed = new CountDownLatch(1);
        try (Mcp.Stdio server = builder.set(ScriptRunnerContext.class, new ScriptRunnerContext())
                .onClose(closed::countDown)
                .build()) {
            closed.await();
        }
        System.exit(0);
    }
}
