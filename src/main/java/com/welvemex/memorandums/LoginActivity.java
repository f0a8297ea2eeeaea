package com.welvemex.memorandums;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.welvemex.memorandums.db.DataHelper;

import java.io.File;

public class LoginActivity extends Activity {
	public EditText edtInput;
	private EditText passwordText = null;

	private int emgCode;
	private String def_loginkeep;
	private String def_password;
	private Long def_logouttime;
	private int versionCode;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		sp.edit().putInt("Help_key", 1).commit();

		def_password = sp.getString("password_key", null);
		def_loginkeep = sp.getString("loginkeep_key", null);
		def_logouttime = sp.getLong("logout_time", 0);
		versionCode = sp.getInt("versionCode", 0);

		File exportDir = new File(Environment.getExternalStorageDirectory(), DataHelper.EXTERNAL_STORAGE_PATH);
		if (!exportDir.exists()) {
			exportDir.mkdirs();
		}

		if (isNullOrZeroLength(def_loginkeep)){
			sp.edit().putString("loginkeep_key", "loginkeep_0min").commit();
			def_loginkeep = "loginkeep_0min";
		}

	    long logintime = System.currentTimeMillis();
	    if ((def_loginkeep.equals("loginkeep_Unlimited")) || (def_logouttime > logintime)){
	    	setResult(RESULT_CANCELED);
	    	finish();
			Intent dataintent = new Intent(this, GroupActivity.class);
			dataintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(dataintent);
			return;
	    }

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.login);
		passwordText = (EditText) findViewById(R.id.passwordText);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
			);

	    if (isNullOrZeroLength(def_password)){
	    	if(versionCode != 1 ){
				sp.edit().putInt("versionCode", 1).commit();

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

				alertDialogBuilder.setTitle(R.string.login_inftitle);

				String version_Messgae = getString(R.string.login_infmes);
				alertDialogBuilder.setMessage(version_Messgae);

				alertDialogBuilder.setPositiveButton(" Ok ",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							passwordcheck();
						}
					});

				alertDialogBuilder.setCancelable(true);

				AlertDialog alertDialog = alertDialogBuilder.create();

				alertDialog.show();
	    	}else{
	    		passwordcheck();
	    	}
	    }
	}

	public void passwordcheck(){
		edtInput = new EditText(this);
		edtInput.setInputType(InputType.TYPE_CLASS_TEXT);

		new AlertDialog.Builder(this)
		   .setTitle(R.string.login_title)
		   .setView(edtInput)
		   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		       public void onClick(DialogInterface dialog, int whichButton) {
		           if(isNullOrZeroLength(edtInput.getText().toString())){
					new AlertDialog.Builder(LoginActivity.this)
					.setTitle(R.string.login_notitle)
					.setMessage(R.string.login_nomes)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {

								SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
										LoginActivity.this);

								sp.edit().putString("password_key", null).commit();
								def_password = null;

								sp.edit().putString("loginkeep_key", "loginkeep_Unlimited").commit();
								def_loginkeep = "loginkeep_Unlimited";

							}
						})
					.show();

		           }else{
		    	    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
		    	    		LoginActivity.this);
        			sp.edit().putString("password_key", edtInput.getText().toString()).commit();
					def_password = edtInput.getText().toString();

		           }
		       }
		   })
		   .setCancelable(false)
		   .show();
	}

	public void onClickButton(View view) {

		switch (view.getId()) {
		case R.id.loginok:
Log.d("kumamon", "loginkeep_Unlimited");
		    if (!(def_loginkeep.equals("loginkeep_Unlimited"))){
				String password = passwordText.getText().toString();

				if(!password.equals(def_password)){

					Toast toast = Toast.makeText(this, R.string.login_required, Toast.LENGTH_LONG);
					toast.show();
					break;
				}
		    }

			setResult(RESULT_CANCELED);
			finish();
			Intent dataintent = new Intent(this, GroupActivity.class);
			dataintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(dataintent);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		switch (item.getItemId()){
		case R.id.menu_more:
			Intent moreintent = new Intent(this, HelpActivity.class);
			moreintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(moreintent);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		setResult(RESULT_CANCELED);
		finish();
	}

    public boolean isNullOrZeroLength(String string){
        return TextUtils.isEmpty(string);
    }

    class OkAdapter implements DialogInterface.OnClickListener{
        public void onClick(DialogInterface arg0, int arg1) {
        }
    }
}
