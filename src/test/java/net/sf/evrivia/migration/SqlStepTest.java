/*
 * Runs SqlAction and SqlTest against a fresh H2 in-memory database holding a people table with one
 * row, with every step sharing one SqlRunner. A SqlTest is active when whether its query found a
 * row matches its expectation. Only "true", in any case, expects a row; other text such as yes or
 * no expects none.
 */
package net.sf.evrivia.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import net.sf.evrivia.db.SqlRunner;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SqlStepTest {
    private Connection connection;
    private SqlRunner runner;
    private final ParameterSubstituter substituter = new ParameterSubstituter();

    @Before
    public void setUp() throws Exception{
        // The unnamed in-memory database belongs to this connection alone, so each test starts
        // empty, and tearDown discards it.
        connection = DriverManager.getConnection("jdbc:h2:mem:");
        runner = new SqlRunner(connection);
        run(new SqlAction("create table people (\nname varchar(20)\n)"));
        run(new SqlAction("insert into people values ('ann')"));
    }

    @After
    public void tearDown() throws Exception{
        connection.close();
    }

    private void run(SqlAction action){
        action.setSqlRunner(runner);
        action.doAction();
    }

    private boolean isActive(SqlTest test){
        test.setSqlRunner(runner);
        return test.isActive();
    }

    private boolean isActive(String name, String expectation){
        // Each call replaces the name value, and preparedSubstitute binds it as parameter 1, with
        // the quotes dropped.
        substituter.addSubstitution("name", name);
        return isActive(new SqlTest(substituter.preparedSubstitute("select * from people where name = '${name}'"), expectation));
    }

    @Test
    public void doActionRunsStatementOnDatabase() throws Exception{
        ResultSet rows = connection.createStatement().executeQuery("select name from people");
        assertTrue(rows.next());
        assertEquals("ann", rows.getString(1));
        assertFalse(rows.next());
    }

    @Test(expected = RuntimeException.class)
    public void doActionThrowsWhenDatabaseRejectsStatement(){
        run(new SqlAction("insert into nowhere values (1)"));
    }

    @Test
    public void isActiveWhenOutcomeMatchesExpectation(){
        assertTrue(isActive("ann", "TRUE"));
        // bob has no row, so the outcome false mismatches the expectation true and the test is
        // inactive.
        assertFalse(isActive("bob", "true"));
        assertTrue(isActive("bob", "false"));
        // the runner drops the last test's variables before the next statement
        run(new SqlAction("insert into people values ('bob')"));
        // yes does not count as true, so it expects no row; with rows present, the test is
        // inactive.
        assertFalse(isActive(new SqlTest("select * from people", "yes")));
        // no also expects no row, and the query finds none, so the test is active.
        assertTrue(isActive(new SqlTest("select * from people where name = 'cat'", "no")));
    }

    @Test
    public void toStringListsBoundParameters(){
        substituter.addSubstitution("name", "ann");
        substituter.addSubstitution("age", "7");
        SqlTest test = new SqlTest(substituter.preparedSubstitute("select * from people where name = ${name} and age > ${age}"), "true");
        // toString gives the sql, then each parameter as index: value on its own line.
        assertEquals("select * from people where name = ? and age > ?\n1: ann\n2: 7", test.toString());
    }
}
