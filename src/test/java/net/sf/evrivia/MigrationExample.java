/*
 * Builds substitutions from the arguments, then twice checks H2's information_schema for the table
 * and creates it only when the check finds no row. The check binds the table name as a prepared
 * variable, but the create statement gets it as plain text, since JDBC cannot bind a table name.
 * In round one the table is missing, so it is created. In round two the test is inactive and the
 * step is skipped.
 */
package net.sf.evrivia;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import net.sf.evrivia.db.SqlRunner;
import net.sf.evrivia.migration.ParameterSubstituter;
import net.sf.evrivia.migration.SqlAction;
import net.sf.evrivia.migration.SqlTest;

/**
 * Example caller: runs one guarded migration step twice on an H2 database in memory.
 * Arguments are name=value substitutions, e.g. table=people.
 */
public class MigrationExample {
    public static void main(String[] args) throws SQLException {
        ParameterSubstituter substituter = new ParameterSubstituter();
        for(String arg : args){
            substituter.addSubstitution(arg);
        }
        // The named in-memory database lives while this connection is open, so both rounds see the
        // same tables.
        try(Connection connection = DriverManager.getConnection("jdbc:h2:mem:example")){
            SqlRunner runner = new SqlRunner(connection);
            for(int round = 1; round <= 2; round++){
                SqlTest test = new SqlTest(substituter.preparedSubstitute(
                        "select * from information_schema.tables where lower(table_name) = lower(${table})"), "false");
                test.setSqlRunner(runner);
                System.out.println("Round " + round + ", test:\n" + test);
                if(test.isActive()){
                    SqlAction action = new SqlAction(substituter.substitute("create table ${table} (\n id int\n)"));
                    action.setSqlRunner(runner);
                    action.doAction();
                } else {
                    System.out.println("Table exists, step skipped");
                }
            }
        } catch(RuntimeException e){
            System.err.println(e.getMessage());
        }
    }
}
