/*
 * Question selection filters. toString returns the stored label, so printing a constant shows that
 * text rather than its name.
 */
package pl.norvoria.enums;

public enum QuestionDraw
{
	ALL("Wszystkie"),
	NOTANSWERED("Na które jeszcze nie została udzielona odpowiedź"),
	REMEMBERED("Zapamiętane"),
	INVALID("Z udzieloną błędną odpowiedzią"),
	CORRECT("Z udzieloną poprawną odpowiedzią"),
	RANDOM("Losowe");
	
	private String friendlyName; 
	private QuestionDraw(String value) {friendlyName = value;}
	@Override public String toString(){return friendlyName;}
}
