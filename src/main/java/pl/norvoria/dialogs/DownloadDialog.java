/*
 * Runs a category download behind a horizontal progress dialog. show() builds the non-cancelable
 * dialog and starts a PackageUrlTask, which reports back through onTaskCompleted. On code 3 that
 * method registers a DownloadReceiver for ACTION_DOWNLOAD_PROGRESS and starts
 * DownloadMultipleService with the returned URL and the category. The receiver then drives the
 * dialog from the broadcasts and, on FINISHED, unregisters and hands the category to the
 * DownloadCallback. mDialog and mDownloadReceiver are shared by the abort button, the retry
 * prompts and the receiver, and show() must have run before any of them touches mDialog.
 */
package pl.norvoria.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.widget.Toast;

import pl.norvoria.database.DatabaseHelper;
import pl.norvoria.enums.ConfigEnum;
import pl.norvoria.interfaces.DownloadCallback;
import pl.norvoria.interfaces.OnPackageTaskCompleted;
import pl.norvoria.models.ServiceResult;
import pl.norvoria.services.DownloadMultipleService;
import pl.norvoria.tasks.PackageUrlTask;
import pl.norvoria.utils.Constant;
import pl.norvoria.utils.DownloadParcelable;
import pl.norvoria.utils.UserManager;
import pl.norvoria.utils.Util;

public class DownloadDialog implements OnPackageTaskCompleted, UserManager.ServiceCallback
{
    /**
     * Extra keys and the broadcast action shared with DownloadMultipleService; the stop extra asks
     * the service to end a running download.
     */
    public static final String EXTRA_DOWNLOAD = "pl.norvoria.extras.EXTRA_DOWNLOAD";
    public static final String EXTRA_STOP_DOWNLOAD = "pl.norvoria.extras.EXTRA_STOP_DOWNLOAD";
    
    public static final String ACTION_DOWNLOAD_PROGRESS = "pl.norvoria.action.ACTION_DOWNLOAD_PROGRESS";

    public enum DownloadType {
    	DOWNLOAD, UPDATE
    }
    
    private final String mCategory;
    private final DownloadType mDownloadType;
    
    private ProgressDialog mDialog;
    public Activity activity;
    /**
     * Null whenever no receiver is registered; unregisterReceiver relies on this to skip a second
     * unregister.
     */
    private DownloadReceiver mDownloadReceiver;
    
    protected UserManager mUserManager;
    
    private final DownloadCallback downloadCallback;
    
    public DownloadDialog(Activity a, UserManager userManager, String category, DownloadCallback callback, DownloadType downloadType)
    {
        this.activity = a;        
        this.mUserManager = userManager;
        this.mCategory = category;
        this.downloadCallback = callback;
        this.mDownloadType = downloadType;
    }
    
    public void show()
    {
    	mDialog = new ProgressDialog(activity);
    	mDialog.setTitle(mDownloadType == DownloadType.DOWNLOAD ? "Pobieranie danych" : "Aktualizacja");
    	mDialog.setMessage("Proszę czekać");  
    	mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    	mDialog.setCancelable(false);
    	// Abort drops the receiver first, so no late broadcast reopens the dialog. It then clears
    	// the dbRefDownload config entry and tells the service to stop.
    	mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Przerwij", (dialog, which) -> 
    	{
    		unregisterReceiver();
    		
    		if(mDialog.isShowing())
    			mDialog.hide();
    		
    		DatabaseHelper.getConfigLogic(activity.getApplicationContext()).delete(ConfigEnum.dbRefDownload);
            
            Intent intent = new Intent(activity, DownloadMultipleService.class);
            intent.putExtra(EXTRA_STOP_DOWNLOAD, true);
            activity.startService(intent);
            
    	});
    	mDialog.show();
    	
    	// The task starts right after the dialog appears, so progress is visible from the first
    	// request.
    	download();
    }
    
    public void download()
    {
    	// The task reports to this object through onTaskCompleted with the category it was given.
    	PackageUrlTask task = new PackageUrlTask(activity.getApplicationContext(), activity, mCategory, this);
        task.execute();
    }

	@Override
	public void onFinish(Integer result) 
	{
		// Code 0 asks the user manager for credentials again, with this object as the callback.
		// Code -1 only reports no connection. Code 3 calls show(), which builds a fresh progress
		// dialog and restarts the task. Any other code is ignored.
		switch(result)
		{
			case 0:
				Toast.makeText(activity, "Niepoprawne dane. Spróbuj ponownie", Toast.LENGTH_LONG).show();
				this.mUserManager.reEnterPassword(this);
				break;
				
			case -1:
				Toast.makeText(activity, "Brak połączenia z internetem", Toast.LENGTH_LONG).show();
				break;
				
			case 3:
				this.show();
				break;
		}
	}

	@Override
	public void onTaskCompleted(ServiceResult result, String category) 
	{
		// Code 0 hides the dialog and asks for credentials again. Codes 1 and 2 show payment and
		// activation alerts. Code 3 carries the download URL in Data. Code -1 offers a retry. Any
		// other code leaves the dialog as it is.
		switch(result.Code)
		{
			case 0:
				mDialog.hide();
				
				Toast.makeText(activity, "Niepoprawne dane", Toast.LENGTH_LONG).show();
				
				mUserManager.reEnterPassword(this);
				break;
				
			case 1:
				mDialog.hide();
				Util.showAlert("Brak płatności", "Proszę wykupić dostęp", activity, android.R.drawable.ic_dialog_dialer);
				return;
				
			case 2:
				mDialog.hide();
				Util.showAlert("Brak aktywacji",  "Proszę w menu głównym kliknąć 'Aktywuj dostęp'", activity, android.R.drawable.ic_dialog_dialer);
				return;
				
			case 3:
				
				// Below API 21, every "https" substring in the URL becomes "http".
				if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
					result.Data = result.Data.replace("https", "http");
				
				// Any earlier receiver is dropped first, so a repeated success never leaves two
				// receivers registered.
				unregisterReceiver();
				
				mDownloadReceiver = new DownloadReceiver();
				
	            IntentFilter intentFilter = new IntentFilter();
	            intentFilter.addAction(ACTION_DOWNLOAD_PROGRESS);
	            
	            // The receiver is registered on the activity, so unregisterReceiver must use that
	            // same activity.
	            activity.registerReceiver(mDownloadReceiver, intentFilter);
	
	            Intent intent = new Intent(activity, DownloadMultipleService.class);
	            intent.putExtra(Constant.DRIVE_SERVICE_URL, result.Data);
	            intent.putExtra(Constant.DRIVE_SERVICE_CATEGORY, category);
	            
	            activity.startService(intent);
				break;
				
			case -1:
				Toast.makeText(activity.getApplicationContext(), "Brak połączenia z internetem", Toast.LENGTH_LONG).show();
				mDialog.hide();
				
	    		// Retry reshows the existing progress dialog and reruns the task; Later only drops
	    		// the receiver.
	    		new AlertDialog.Builder(activity)
	    		.setTitle(mDownloadType == DownloadType.DOWNLOAD ? "Pobieranie danych" : "Aktualizacja  pytań")
		    	.setCancelable(false)
		    	.setPositiveButton("Spróbuj ponownie", (dialog, which) -> 
		    	{
		    		dialog.cancel();
		    		mDialog.show();
		    		download();
		    		
		    	})
		    	.setNegativeButton("Później", (dialog, which) ->
		    	{
		    		dialog.cancel();
		    		unregisterReceiver();
		    	})
		    	.setMessage("Wystąpił błąd podczas pobierania.")
		    	.show();
				break;
		}
	}
	
	/**
	 * Calling this when nothing is registered does nothing, because the field is null after the
	 * first call.
	 */
	public void unregisterReceiver()
	{	
		if(mDownloadReceiver != null)
		{
			activity.unregisterReceiver(mDownloadReceiver);
			mDownloadReceiver = null;
		}
	}
	
	private class DownloadReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			try
			{
				// Each broadcast must carry a DownloadParcelable under EXTRA_DOWNLOAD. Without it,
				// download is null, getStatus() throws, and the catch below swallows the error.
				DownloadParcelable download = intent.getParcelableExtra(EXTRA_DOWNLOAD);
				switch(download.getStatus())
		  		{
					case ERROR:
						mDialog.hide();
			    		new AlertDialog.Builder(activity)
			    			.setTitle(mDownloadType == DownloadType.DOWNLOAD ? "Pobieranie danych" : "Aktualizacja")
			    			.setCancelable(false)
			    			.setPositiveButton("Spróbuj ponownie", (dialog, which) -> 
					    	{
					    		dialog.cancel();
					    		mDialog.show();
					    		download();
					    		
					    	})
					    	.setNegativeButton("Później", (dialog, which) ->
					    	{
					    		dialog.cancel();
					    		unregisterReceiver();
					    	})
			    			.setMessage("Wystąpił błąd podczas pobierania.")
			    			.show();
						break;
						
					case FINISHED:
						
						if(mDialog.isShowing()) 
							mDialog.hide();

						// Unregistering before the callback means no further broadcast reaches
						// this dialog once the completion handler runs.
						unregisterReceiver();
						downloadCallback.onDownloadCompleted(mCategory);
			    		break;
			  		
					case PREPARING:
					case RUNNING:

						// A progress broadcast reopens a dialog hidden earlier, for example by an
						// error, before updating it.
						if(!mDialog.isShowing()) 
							mDialog.show();
						
						if(mDialog.isShowing())
						{	
							mDialog.setProgress(download.getTotalProgress());
				    		mDialog.setMessage(download.getMessage() + "\n\nCałkowity postęp:");
						}			
						break;
						
					case CANCELED:

						// A cancel broadcast likewise brings the dialog back, to show the
						// cancellation message.
						if(!mDialog.isShowing()) 
							mDialog.show();
						
						if(mDialog.isShowing())
					        mDialog.setMessage("Pobieranie zostało anulowane przez użytkownika.");
						
						break;
					default:
						
				}
			}catch(Exception e)
			{
				// Any failure while handling a broadcast is printed and otherwise ignored, so that
				// update is lost.
				e.printStackTrace();
			}
		}		
	}
}
