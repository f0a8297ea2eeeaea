/*
 * A settings screen built from R.xml.pref that shows the current choice of the sort-order and
 * login-keep lists as each list's summary. onCreate sets both summaries once. While the screen is
 * resumed, it is registered as a shared-preference listener, so any preference change recomputes
 * both summaries; onPause unregisters it. The menu opens the help screen, and any result coming
 * back from a started activity closes this screen as cancelled.
 */
package com.welvemex.memorandums;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

public class SearchCActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    
	    // プリファレンス取得
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Stores 10 under Help_key, the key RegistGActivity sets to 5.
        sp.edit().putInt("Help_key", 10).commit();

        // Has to run before findPreference, which finds nothing until the XML is loaded.
        addPreferencesFromResource(R.xml.pref);

        ListPreference sort_preference = (ListPreference)getPreferenceScreen().findPreference("Sortlist_key");

        // getValue must not be null here, so each list needs a stored or default value. Any value
        // not listed falls back to the sort_title summary.
        if(sort_preference.getValue().equals("input_asc")){
            sort_preference.setSummary(getText(R.string.sort_input_asc));
        } else if (sort_preference.getValue().equals("input_desc")){
        	sort_preference.setSummary(getText(R.string.sort_input_desc));
        } else if (sort_preference.getValue().equals("update_asc")){
            sort_preference.setSummary(getText(R.string.sort_update_asc));
        } else if (sort_preference.getValue().equals("update_desc")){
            sort_preference.setSummary(getText(R.string.sort_update_desc));
        } else{
        	sort_preference.setSummary(getText(R.string.sort_title));
        }
        // Values not listed, including the zero-minute choice, fall back to the loginkeep_0min
        // summary.
        ListPreference list_preference = (ListPreference)getPreferenceScreen().findPreference("loginkeep_key");

        if(list_preference.getValue().equals("loginkeep_5min")){
        	list_preference.setSummary(getText(R.string.loginkeep_5min));
        } else if (list_preference.getValue().equals("loginkeep_10min")){
        	list_preference.setSummary(getText(R.string.loginkeep_10min));
        } else if (list_preference.getValue().equals("loginkeep_30min")){
        	list_preference.setSummary(getText(R.string.loginkeep_30min));
        } else if (list_preference.getValue().equals("loginkeep_1h")){
        	list_preference.setSummary(getText(R.string.loginkeep_1h));
        } else if (list_preference.getValue().equals("loginkeep_1day")){
	    	list_preference.setSummary(getText(R.string.loginkeep_1day));
        } else if (list_preference.getValue().equals("loginkeep_Unlimited")){
	    	list_preference.setSummary(getText(R.string.loginkeep_Unlimited));
        } else {
        	list_preference.setSummary(getText(R.string.loginkeep_0min));
        }
    }
    @SuppressWarnings("deprecation")
	public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
        ListPreference sort_preference = (ListPreference)getPreferenceScreen().findPreference("Sortlist_key");

        if(sort_preference.getValue().equals("input_asc")){
            sort_preference.setSummary(getText(R.string.sort_input_asc));
        } else if (sort_preference.getValue().equals("input_desc")){
        	sort_preference.setSummary(getText(R.string.sort_input_desc));
        } else if (sort_preference.getValue().equals("update_asc")){
            sort_preference.setSummary(getText(R.string.sort_update_asc));
        } else if (sort_preference.getValue().equals("update_desc")){
            sort_preference.setSummary(getText(R.string.sort_update_desc));
        } else{
        	sort_preference.setSummary(getText(R.string.sort_title));
        }
        ListPreference list_preference = (ListPreference)getPreferenceScreen().findPreference("loginkeep_key");

        if(list_preference.getValue().equals("loginkeep_5min")){
        	list_preference.setSummary(getText(R.string.loginkeep_5min));
        } else if (list_preference.getValue().equals("loginkeep_10min")){
        	list_preference.setSummary(getText(R.string.loginkeep_10min));
        } else if (list_preference.getValue().equals("loginkeep_30min")){
        	list_preference.setSummary(getText(R.string.loginkeep_30min));
        } else if (list_preference.getValue().equals("loginkeep_1h")){
        	list_preference.setSummary(getText(R.string.loginkeep_1h));
        } else if (list_preference.getValue().equals("loginkeep_1day")){
	    	list_preference.setSummary(getText(R.string.loginkeep_1day));
        } else if (list_preference.getValue().equals("loginkeep_Unlimited")){
	    	list_preference.setSummary(getText(R.string.loginkeep_Unlimited));
        } else {
        	list_preference.setSummary(getText(R.string.loginkeep_0min));
        }
    }
    //--------------------------------------------------------------------------
  	//　メニュー作成
  	//---------------------------------------------------------------------------
  	@SuppressWarnings("deprecation")
	@Override
  	public boolean onCreateOptionsMenu(Menu menu) {
  		// The login menu supplies the help item that onOptionsItemSelected handles.
  		getMenuInflater().inflate(R.menu.login, menu);
  		return true;
  	}

  	 @Override
  	    public boolean onOptionsItemSelected(MenuItem item) {
  	        int  id ;

  	        id = item.getItemId();
  	      switch( id ) {
		    case R.id.menu_more:
		    	// Help画面表示
                Intent moreintent = new Intent(this, HelpActivity.class);
                // CLEAR_TOP reuses a HelpActivity already in the task instead of stacking another
                // one.
                moreintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(moreintent);
	    	  	break;
  	      }
  	        return true;
  	    }
  	 @SuppressWarnings("deprecation")
	 @Override
     protected void onResume(){
         super.onResume();
         // Paired with the unregister call in onPause, so the listener is only active while the
         // screen is in front.
         getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
     }
  	 @SuppressWarnings("deprecation")
	 @Override
     protected void onPause(){
         super.onPause();
         getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
     }

     @Override 
     protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
       // Any activity returning here closes this screen with RESULT_CANCELED.
       setResult(RESULT_CANCELED);
       // requestCode, resultCode and data are not read; the screen closes whatever comes back.
       finish();
     } 

}
