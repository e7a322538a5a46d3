/* Stand-in for SQLcl's Query: one named query of a queries file. */
package oracle.dbtools.raptor.query;

public final class Query {
    private final String sql;

    Query(String sql) {
        this.sql = sql;
    }

    public String getSql() {
        return sql;
    }
}
