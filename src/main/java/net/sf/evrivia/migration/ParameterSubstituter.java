package net.sf.evrivia.migration;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParameterSubstituter {
    protected Map<String, NameValue> substitutions;
    private boolean displayMissingSubsitutionWarning = true;
    protected static final String DOLLAR_PLACEHOLDER = "\\$\\{[^\\}]*\\}";
    protected static final String INPUT_PARAMETER_ERROR = " looks like an input parameter that should have been replaced, but wasn't.";

    protected String formatDollarName(String name) {
        return "${" + name + "}";
    }

    protected String formatAmpersandName(String name) {
        return "&" + name;
    }

    protected String formatAtName(String name) {
        return "@" + name + "@";
    }

    public ParameterSubstituter(){
        substitutions = new HashMap<String, NameValue>();
    }
    /**
     * Add a new name and value to the list of available substitutions
     * @param name to replace
     * @param value to put where name was used
     */
    public void addSubstitution(String name, String value){
        substitutions.put(name, new NameValue(name,value));
    }

    /**
     * Add new parameter in form name=value
     * @param nameAndValue
     */
    public void addSubstitution(String nameAndValue){
        // Splits at the first '=', so the value may itself contain '='. Input without '=' throws
        // StringIndexOutOfBoundsException. A repeated name replaces the earlier entry.
        String name = nameAndValue.substring(0, nameAndValue.indexOf('='));
        substitutions.put(name, new NameValue(name,nameAndValue.substring(nameAndValue.indexOf('=')+1)));
    }

    /**
     * get a parameter value from the subsitutions list
     * @param name of parameter
     * @return value of parameter
     */
    public String getSubstitution(String name){
        // Returns null when no entry has this name.
        String value = null;
        for(NameValue nValue : substitutions.values()){
            if(name.equals(nValue.getName())){
                value = nValue.getValue();
            }
        }
        return value;
    }

    /**
     * Flag that will dictate if the substitution method will throw an error if any substitutes are missed
     * @return if set the missing substitutions will throw exception
     */
    public boolean isDisplayMissingSubsitutionWarning() {
        return displayMissingSubsitutionWarning;
    }

    /**
     * Flag that will dictate if the substitution method will throw an error if any substitutes are missed
     * @param displayMissingSubsitutionWarning
     */
    public void setDisplayMissingSubsitutionWarning(boolean displayMissingSubsitutionWarning) {
        this.displayMissingSubsitutionWarning = displayMissingSubsitutionWarning;
    }

    /**
     * Throws on the first leftover ${...} only, naming it in the message. Does nothing when the
     * flag is off.
     */
    protected void checkForMissingSubstitutions(String statement){
        if(isDisplayMissingSubsitutionWarning()){
            Pattern pattern = Pattern.compile(DOLLAR_PLACEHOLDER);
            Matcher matcher = pattern.matcher(statement);
            if(matcher.find()){
                int start = matcher.start(0);
                int end = matcher.end(0);
                throw new RuntimeException(statement.substring(start,end)+INPUT_PARAMETER_ERROR);
            }
        }
    }

    /**
     * Takes a given sql statement and replaces any placeholder names with their
     * values using normal substitution
     * @param sql statement to process
     * @return updated sql statement
     */
    public String substitute(String sql){
        String sqlStatement = sql;
        // HashMap order is unspecified, so a value that itself contains another placeholder may or
        // may not be replaced in turn.
        for(NameValue parameter : substitutions.values()){
            sqlStatement = sqlStatement
                    .replace(this.formatDollarName(parameter.getName()),parameter.getValue())
                    .replace(this.formatAmpersandName(parameter.getName()),parameter.getValue())
                    .replace(this.formatAtName(parameter.getName()),parameter.getValue());
        }
        this.checkForMissingSubstitutions(sqlStatement);
        return sqlStatement;
    }

    /**
     * Takes a given sql statement and replaces any placeholder names with their
     * values using prepared statement parameters and then stores the values in a map
     * keyed with the index of the prepared variable
     * @param sql statement to process
     * @return a package containing the update sql statement and variables
     */
    public SqlAndParameters preparedSubstitute(String sql){
        SqlAndParameters sqlAndParam = new SqlAndParameters();
        String sqlStatement = sql;

        // Starts at 1 because JDBC parameter indexes are 1-based.
        Integer count = 1;
        Pattern pattern = Pattern.compile(DOLLAR_PLACEHOLDER);
        // Scans the original sql, not the rewritten copy. A repeated placeholder is therefore
        // found once per occurrence. Example: "a=${x} or b=${x}" has both replaced with "?" on the
        // first match, and the second match only records value 2, giving two "?" and two
        // parameters.
        Matcher matcher = pattern.matcher(sqlStatement);
        while(matcher.find()){
            int start = matcher.start(0);
            int end = matcher.end(0);
            // Strips "${" and "}" to get the name.
            NameValue nameValue = substitutions.get(sql.substring(start+2,end-1));
            // Unknown names use no index, so later indexes stay in step with the "?" marks.
            if(nameValue == null){
                // unknown placeholders are left for checkForMissingSubstitutions
                continue;
            }
            // A quoted '${x}' loses its quotes, since a bound value needs none.
            sqlStatement = sqlStatement
                    .replace("'"+formatDollarName(nameValue.getName())+"'", "?")
                    .replace(formatDollarName(nameValue.getName()), "?");
            sqlAndParam.getParameters().put(count++,nameValue.getValue());
        }

        // The "&" and "@" forms are still pasted in as text after binding. A ${...} brought in by
        // one of their values is never bound and trips the check below.
        for(NameValue parameter : substitutions.values()){
            sqlStatement = sqlStatement
                    .replace(this.formatAmpersandName(parameter.getName()),parameter.getValue())
                    .replace(this.formatAtName(parameter.getName()),parameter.getValue());
        }

        this.checkForMissingSubstitutions(sqlStatement);

        sqlAndParam.setSql(sqlStatement);

        return sqlAndParam;
    }

    /**
     * Changes the given object in place and returns it. Text substitution and the leftover check
     * apply to the sql and to every parameter value.
     */
    public SqlAndParameters preparedSubstitute(SqlAndParameters sqlAndParam){
        sqlAndParam.setSql(this.substitute(sqlAndParam.getSql()));

        for( Map.Entry<Integer,String> param : sqlAndParam.getParameters().entrySet()){
            param.setValue(this.substitute(param.getValue()));
        }

        return sqlAndParam;
    }

    /**
     * Holds one substitution. The map key is always the same name.
     */
    class NameValue{
         private String name;
         private String value;

         public NameValue(String name, String value){
             this.name = name;
             this.value = value;
         }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
