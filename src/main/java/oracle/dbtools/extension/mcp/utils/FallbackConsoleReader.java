/*
 * Console implementation with fixed dimensions: it reports 200 columns by 24 rows and does nothing
 * for prompt, redit, pause, redraw and clear-screen calls.
 */
package oracle.dbtools.extension.mcp.utils;

import oracle.dbtools.raptor.newscriptrunner.console.IConsoleClearScreen;

/**
 * Reader with pre-defined height and width values 
 */
public final class FallbackConsoleReader implements IConsoleClearScreen {

    /**
     * Width and height cannot change after creation, since create() is the only way to build an
     * instance.
     */
    private static final int DEFAULT_WIDTH = 200;
    private static final int DEFAULT_HEIGHT = 24;

    private final int width;
    private final int height;

    private FallbackConsoleReader(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static FallbackConsoleReader create() {
        return new FallbackConsoleReader(DEFAULT_WIDTH, DEFAULT_HEIGHT);
    }

    /**
     * No prompt state is kept, so this and the other void methods change nothing.
     */
    @Override
    public void setPrompt(String prompt) {
    }

    @Override
    public void setRedit(boolean on) {
    }

    @Override
    public void pauseReader(boolean pause) {
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void forceRedraw(boolean draw) {
    }

    @Override
    public void doClearScreen(String position) {
    }
}
