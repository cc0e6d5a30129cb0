package ie.telsario.android.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

import com.comscore.analytics.comScore;

import ie.telsario.android.TelsarioSearchApplication;

/**
 * Tracks whether a screen is in the foreground and reports foreground entry and exit to comScore.
 */
public abstract class BaseActivity extends AppCompatActivity {

	@Override
	protected void onResume() {
		TelsarioSearchApplication.isAppInForeground = true;
		comScore.onEnterForeground();
		super.onResume();
	}
	
	@Override
    protected void onPause() {
		TelsarioSearchApplication.isAppInForeground = false;
		comScore.onExitForeground();
		super.onPause();
	}
	
	protected final TelsarioSearchApplication getCSAApplication(){
    	return (TelsarioSearchApplication)getApplication();
    }
	
	@Override
    public void onTrimMemory(int level) {
		// Only UI_HIDDEN and higher levels mark the app as not in the foreground; the cache is flushed
		// at every level, including while the app is running under memory pressure.
		if(level >= TRIM_MEMORY_UI_HIDDEN){
			TelsarioSearchApplication.isAppInForeground = false;
		}
		getCSAApplication().getCache().flush();
        super.onTrimMemory(level);
    }
}
