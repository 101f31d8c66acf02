/*
 * States a download passes through: preparing, running, then error, finished or canceled.
 */
package pl.norvoria.enums;

public enum DownloadStatus
{
	PREPARING, 
	RUNNING, 
	ERROR, 
	FINISHED, 
	CANCELED
}
