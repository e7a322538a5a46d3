/* Stand-in for SQLcl's console reader interface. */
package oracle.dbtools.raptor.newscriptrunner.console;

public interface IConsoleClearScreen {
    void setPrompt(String prompt);

    void setRedit(boolean on);

    void pauseReader(boolean pause);

    int getWidth();

    int getHeight();

    void forceRedraw(boolean draw);

    void doClearScreen(String position);
}
