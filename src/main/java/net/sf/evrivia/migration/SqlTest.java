/*
 * Runs a check query and reports whether its outcome matches the expected one: a test string of
 * "true" (any case) expects runSql to return true, and any other string expects false. isActive
 * passes the statement and any positional prepared variables to the runner, so setSqlRunner must
 * be called first.
 */
package net.sf.evrivia.migration;

import java.util.Map;

public class SqlTest extends Sql {

    private boolean testState = false;
    private Map<Integer, String> testVariables;

    private final static String EXISTS_TRUE = "true";

    public SqlTest(SqlAndParameters sqlAndParams, String test) {
        super(sqlAndParams.getSql());
        this.testVariables = sqlAndParams.getParameters();
        if(test.equalsIgnoreCase(EXISTS_TRUE)){
            testState = true;
        }
    }

    /**
     * testVariables stays null here, so isActive passes null variables and toString adds nothing.
     */
    public SqlTest(String sqlStatement, String test) {
        super(sqlStatement);
        if(test.equalsIgnoreCase(EXISTS_TRUE)){
            testState = true;
        }
    }

    public final boolean isActive(){
        boolean result = false;
        sqlRunner.setSql(sqlStatement);
        sqlRunner.setPreparedVariables(testVariables);
        boolean didExist = sqlRunner.runSql();
        // Same as didExist == testState; for example, no rows found with test "false" gives true.
        if((didExist && testState) || (!didExist && !testState)) {
            result = true;
        }
        return result;
    }

    @Override
    public String toString() {
        String variables = "";
        if(testVariables != null){
            for(Map.Entry<Integer,String> entry : testVariables.entrySet()){
                variables = variables.concat("\n"+entry.getKey()+": "+entry.getValue());
            }
        }
        return getSql()+variables;
    }
}
