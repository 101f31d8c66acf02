/*
 * Keys for config entries stored through the database config logic.
 */
package pl.norvoria.enums;

public enum ConfigEnum
{
	SwipeDialog, 
	FreeTests, 
	dbRefDownload,
	PackageUrlTemp, 
	@Deprecated Email, 
	Update16,
	IsSqlCreated
}
