/*
 * User states, from demo use to logged in with media or category missing, or complete.
 */
package pl.norvoria.enums;

public enum UserInfo
{
	DEMO, 
	LOGGED_MISSING_MEDIA, 
	LOGGED_MISSING_CATEGORY, 
	LOGGED_FULL
}
