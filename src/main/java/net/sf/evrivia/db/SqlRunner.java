/*
 * Prepares the stored statement on the connection, binds any stored variables as strings, executes
 * it and reports whether a result set came back with a row. setSql must come before runSql.
 * Variables must be set after setSql, since setSql clears them. The statement and result set are
 * closed on every exit, while the connection stays open for the caller.
 */
package net.sf.evrivia.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * Runs one statement at a time over JDBC on a connection that the caller opens and closes.
 */
public class SqlRunner {
    private final Connection connection;
    private String sql;
    private Map<Integer, String> preparedVariables;

    public SqlRunner(Connection connection){
        this.connection = connection;
    }

    /**
     * The statement to run next. It starts with no bound variables.
     */
    public void setSql(String sql){
        this.sql = sql;
        // Cleared here so that variables bound for an earlier statement never carry over to this
        // one.
        this.preparedVariables = null;
    }

    /**
     * Values bound by their 1-based index; null means none.
     */
    public void setPreparedVariables(Map<Integer, String> preparedVariables){
        this.preparedVariables = preparedVariables;
    }

    /**
     * Runs the statement.
     * @return true when it gave a result set with at least one row
     */
    public boolean runSql(){
        try(PreparedStatement statement = connection.prepareStatement(sql)){
            if(preparedVariables != null){
                for(Map.Entry<Integer, String> variable : preparedVariables.entrySet()){
                    statement.setString(variable.getKey(), variable.getValue());
                }
            }
            // execute returns false for updates and DDL, so those always count as giving no rows.
            if(!statement.execute()){
                return false;
            }
            try(ResultSet resultSet = statement.getResultSet()){
                return resultSet.next();
            }
        } catch(SQLException e){
            // Database errors reach callers unchecked, as a RuntimeException wrapping the
            // SQLException.
            throw new RuntimeException(e);
        }
    }
}
