/*
 * Declares an empty public class with no members or explicit superclass.
 */
package bean;

public class MyActivity 
{	
	
}
