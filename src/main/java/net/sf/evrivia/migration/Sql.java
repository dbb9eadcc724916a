/*
 * Holds an SQL statement and the SqlRunner used to run it; the runner starts null, so setSqlRunner
 * must be called before a subclass runs SQL.
 */
package net.sf.evrivia.migration;

import net.sf.evrivia.db.SqlRunner;

public abstract class Sql {
    protected String sqlStatement = null;
    protected SqlRunner sqlRunner = null;

    public Sql(String statement) {
        sqlStatement = statement;
    }

    public void setSqlRunner(SqlRunner sqlRunner) {
        this.sqlRunner = sqlRunner;
    }

    public String getSql(){
        return sqlStatement;
    }
}
