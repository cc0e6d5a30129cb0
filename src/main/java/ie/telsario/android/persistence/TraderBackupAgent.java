package ie.telsario.android.persistence;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

import ie.telsario.android.util.TMGLog;

public class TraderBackupAgent extends BackupAgentHelper {

	// A key to uniquely identify the set of backup data
	private static final String PREFS_BACKUP_KEY = "autoTraderPrefs";

	// The names of the SharedPreferences groups that the application maintains.
	private static final String PREFS_COMPLETE_VPC     = "uk.co.autotrader.androidconsumersearch.vpc";
	private static final String PREFS_IN_PROGRESS_VPC  = "uk.co.autotrader.androidconsumersearch.TRANSACTION_STORE_PREFS";

	// Use SharedPreferencesBackupHelper to back up SharedPreferences
	@Override
	public void onCreate() {
		super.onCreate();
		TMGLog.d("Adding Backup Helpers");
		// Backs up both report preference files and the default preferences file, whose name is
		// the package name followed by "_preferences".
		addHelper(PREFS_BACKUP_KEY, new SharedPreferencesBackupHelper(this,
				PREFS_COMPLETE_VPC, // completed vpc reports
				PREFS_IN_PROGRESS_VPC, // vpc reports still in progress
				getPackageName() + "_preferences")); // the default preferences
	}
}
