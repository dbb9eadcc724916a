/*
 * Pairs a statement with its bound values, as produced by preparedSubstitute and read by SqlTest.
 */
package net.sf.evrivia.migration;

import java.util.HashMap;
import java.util.Map;

/**
 * A sql statement and the values bound to its "?" marks, keyed by their 1-based index.
 */
public class SqlAndParameters {
    private String sql;
    /**
     * Never null; getParameters hands out this map itself, so callers fill it in place.
     */
    private Map<Integer, String> parameters = new HashMap<Integer, String>();

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public Map<Integer, String> getParameters() {
        return parameters;
    }
}
