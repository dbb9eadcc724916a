package net.sf.evrivia.migration;

public class SqlAction extends Sql{

    public SqlAction(String statement) {
        super(statement);
    }

    /**
     * Runs the configured SQL, with line breaks replaced by spaces.
     */
    public void doAction(){
        System.out.println("Executing.................");
        // The echoed statement keeps its line breaks. Only "\n" is replaced in what is run, so
        // "\r" stays.
        System.out.println(sqlStatement);
        sqlRunner.setSql(sqlStatement.replace("\n"," "));
        sqlRunner.runSql();
        System.out.println("......................Done");
    }
}
