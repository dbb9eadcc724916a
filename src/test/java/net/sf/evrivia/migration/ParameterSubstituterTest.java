/*
 * Checks ParameterSubstituter's three placeholder forms, ${name}, &name and @name@, against
 * substitutions that are set up fresh before each test. substitute writes values into the text.
 * preparedSubstitute turns only ${name} into ? marks, numbering parameters from 1 in order of
 * appearance, and fills &name and @name@ in as text. A placeholder left without a value throws
 * unless the warning is turned off.
 */
package net.sf.evrivia.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;

public class ParameterSubstituterTest {
    private ParameterSubstituter substituter;

    @Before
    public void setUp(){
        substituter = new ParameterSubstituter();
        substituter.addSubstitution("x", "1");
        // A single argument splits at the first =, so the value keeps its own = and becomes a=b.
        substituter.addSubstitution("filter=a=b");
    }

    @Test
    public void substituteReplacesAllThreeForms(){
        assertEquals("a=b", substituter.getSubstitution("filter"));
        assertEquals("1 1 1 a=b", substituter.substitute("${x} &x @x@ ${filter}"));
    }

    @Test
    public void leftoverPlaceholderThrowsUnlessWarningIsOff(){
        try{
            substituter.substitute("${x} ${y}");
            fail("substitute");
        } catch(RuntimeException e){
            assertEquals("${y} looks like an input parameter that should have been replaced, but wasn't.", e.getMessage());
        }
        try{
            substituter.preparedSubstitute("${x} ${y}");
            fail("preparedSubstitute");
        } catch(RuntimeException e){
            assertEquals("${y} looks like an input parameter that should have been replaced, but wasn't.", e.getMessage());
        }
        substituter.setDisplayMissingSubsitutionWarning(false);
        // With the warning off, unknown placeholders stay in the text unchanged.
        assertEquals("1 ${y}", substituter.substitute("${x} ${y}"));
        SqlAndParameters prepared = substituter.preparedSubstitute("${y} ${x}");
        // ${y} has no value, so it is neither replaced nor counted, and ${x} becomes parameter 1.
        assertEquals("${y} ?", prepared.getSql());
        assertEquals("1", prepared.getParameters().get(1));
    }

    @Test
    public void preparedSubstituteBindsDollarPlaceholders(){
        SqlAndParameters prepared = substituter.preparedSubstitute("a='${x}' or b=${filter} or c=${x} &x @x@");
        // The quotes around '${x}' are dropped along with the placeholder, since a bound value
        // needs none.
        assertEquals("a=? or b=? or c=? 1 1", prepared.getSql());
        assertEquals("1", prepared.getParameters().get(1));
        assertEquals("a=b", prepared.getParameters().get(2));
        assertEquals("1", prepared.getParameters().get(3));
        // Each occurrence gets its own index, so x is bound twice, at 1 and at 3.
        assertEquals(3, prepared.getParameters().size());
    }

    @Test
    public void preparedSubstituteOfObjectChangesItInPlace(){
        SqlAndParameters prepared = new SqlAndParameters();
        prepared.setSql("select @x@ where y = ?");
        prepared.getParameters().put(1, "&x-${filter}");
        // The object form rewrites the sql and each parameter value in place and returns the same
        // object. Values get full substitution, not ? marks.
        assertSame(prepared, substituter.preparedSubstitute(prepared));
        assertEquals("select 1 where y = ?", prepared.getSql());
        assertEquals("1-a=b", prepared.getParameters().get(1));
    }
}
