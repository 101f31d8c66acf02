/*
 * Question kinds whose toString yields the stored label instead of the constant name.
 */
package pl.norvoria.enums;

public enum QuestionType
{
	ALL("Wszystkie"), 
	SPECIALIST("Specjalistyczne"), 
	PRIMARY("Podstawowe");
	
	private String friendlyName; 
	private QuestionType(String value) {friendlyName = value;}
	@Override public String toString(){return friendlyName;}
}
