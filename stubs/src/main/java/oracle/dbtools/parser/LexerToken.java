/* Stand-in for SQLcl's lexer token: its text and its begin and end character offsets. */
package oracle.dbtools.parser;

public class LexerToken {
    public final String content;
    public final int begin;
    public final int end;

    LexerToken(String content, int begin, int end) {
        this.content = content;
        this.begin = begin;
        this.end = end;
    }

    @Override
    public String toString() {
        return content;
    }
}
