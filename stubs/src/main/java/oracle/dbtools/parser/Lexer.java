/* Stand-in for SQLcl's SQL lexer: words, numbers, quoted strings and symbols; white space and comments skipped. */
package oracle.dbtools.parser;

import java.util.ArrayList;
import java.util.List;

public final class Lexer {
    private Lexer() {
    }

    public static List<LexerToken> parse(String sql) {
        List<LexerToken> tokens = new ArrayList<>();
        int length = sql.length();
        int i = 0;
        while (i < length) {
            char c = sql.charAt(i);
            int start = i;
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            } else if (sql.startsWith("--", i)) {
                i = sql.indexOf('\n', i);
                i = i < 0 ? length : i;
                continue;
            } else if (sql.startsWith("/*", i)) {
                i = sql.indexOf("*/", i + 2);
                i = i < 0 ? length : i + 2;
                continue;
            } else if (c == '\'' || c == '"') {
                i = closingQuote(sql, i + 1, c);
            } else if (Character.isLetter(c) || c == '_') {
                while (i < length && (Character.isLetterOrDigit(sql.charAt(i)) || "_$#".indexOf(sql.charAt(i)) >= 0)) {
                    i++;
                }
            } else if (Character.isDigit(c)) {
                while (i < length && (Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.')) {
                    i++;
                }
            } else {
                i++;
            }
            tokens.add(new LexerToken(sql.substring(start, i), start, i));
        }
        return tokens;
    }

    private static int closingQuote(String sql, int from, char quote) {
        int i = from;
        while (i < sql.length()) {
            if (sql.charAt(i) == quote) {
                if (i + 1 < sql.length() && sql.charAt(i + 1) == quote) {
                    i += 2;
                    continue;
                }
                return i + 1;
            }
            i++;
        }
        return sql.length();
    }
}
