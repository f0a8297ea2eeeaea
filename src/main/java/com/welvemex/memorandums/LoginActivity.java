/*
 * Puts an optional password in front of GroupActivity. onCreate reads the stored password, the
 * keep-logged-in setting and the logout time from default shared preferences. It skips the login
 * screen entirely when the setting is unlimited or the logout time is still ahead. With no stored
 * password, a one-time notice leads to passwordcheck, which stores a new password as a salted
 * PBKDF2 string, or turns the login off when left empty. onClickButton checks the typed password
 * with passwordMatches before moving on.
 */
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
import android.util.Base64;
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
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class LoginActivity extends Activity {
	public EditText edtInput;
	private EditText passwordText = null;

	private int emgCode;
	private String def_loginkeep;
	private String def_password;
	/**
	 * Epoch milliseconds; login is skipped while this is later than now. It is 0 when unset, which
	 * never skips.
	 */
	private Long def_logouttime;
	/**
	 * Set to 1 once the first-run notice has been shown, so the notice appears at most once.
	 */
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

		// Created when missing, before any login decision, so the folder exists even when the
		// login screen is skipped.
		File exportDir = new File(Environment.getExternalStorageDirectory(), DataHelper.EXTERNAL_STORAGE_PATH);
		if (!exportDir.exists()) {
			exportDir.mkdirs();
		}

		// A missing setting defaults to loginkeep_0min, which never takes the skip branch below on
		// its own.
		if (isNullOrZeroLength(def_loginkeep)){
			sp.edit().putString("loginkeep_key", "loginkeep_0min").commit();
			def_loginkeep = "loginkeep_0min";
		}

	    long logintime = System.currentTimeMillis();
	    // Skips login when the keep setting is unlimited or logout_time lies ahead. A logout time
	    // five minutes from now skips it; the default 0 does not. The return stops the login
	    // layout from being built.
	    if ((def_loginkeep.equals("loginkeep_Unlimited")) || (def_logouttime > logintime)){
	    	setResult(RESULT_CANCELED);
	    	finish();
			Intent dataintent = new Intent(this, GroupActivity.class);
			dataintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(dataintent);
			return;
	    }

		// Must come before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.login);
		passwordText = (EditText) findViewById(R.id.passwordText);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
			);

	    // No stored password: on first run the notice's Ok button chains into passwordcheck,
	    // otherwise passwordcheck opens at once.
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

	/**
	 * Non-cancelable prompt for a new password. Empty input opens a dialog whose OK clears the
	 * password and sets the keep setting to unlimited, so later starts skip login. Other input is
	 * hashed with a fresh salt and stored. def_password is updated so onClickButton checks against
	 * it in this session.
	 */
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
					def_password = hashPassword(edtInput.getText().toString(), null);
        			sp.edit().putString("password_key", def_password).commit();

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

				if(!passwordMatches(password, def_password)){

					Toast toast = Toast.makeText(this, R.string.login_required, Toast.LENGTH_LONG);
					toast.show();
					// Leaving the switch here keeps the screen open and never starts
					// GroupActivity.
					break;
				}
				// A password kept in plain text by an earlier version is stored hashed from now on.
				if (password.equals(def_password)) {
					PreferenceManager.getDefaultSharedPreferences(this).edit()
							.putString("password_key", hashPassword(password, null)).commit();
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

	/**
	 * The stored form of a password: its salt and its PBKDF2 hash, both in Base64, as "salt:hash".
	 * A null salt draws a new random one.
	 */
	private static String hashPassword(String password, byte[] salt) {
		if (salt == null) {
			salt = new byte[16];
			new SecureRandom().nextBytes(salt);
		}
		try {
			// Uses 10000 iterations and a 256-bit key, giving 32 bytes. Without line wrapping,
			// Base64 turns the 16-byte salt into 24 characters and the hash into 44. The whole
			// string is therefore 69 characters, the shape passwordMatches tests for.
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
					.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
			return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			// A missing algorithm becomes an unchecked exception, so callers need no try block.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A stored value without the "salt:hash" form is a password saved in plain text by an earlier
	 * version, and is compared as it is.
	 */
	private static boolean passwordMatches(String password, String stored) {
		// The pattern is exactly the 24:44 shape that hashPassword writes. A null stored value
		// makes equals return false, so no input matches.
		if (stored == null || !stored.matches("[A-Za-z0-9+/=]{24}:[A-Za-z0-9+/=]{44}")) {
			return password.equals(stored);
		}
		// Decodes the salt from the first 24 characters, hashes the typed password with it and
		// compares the whole "salt:hash" strings.
		return hashPassword(password, Base64.decode(stored.substring(0, 24), Base64.NO_WRAP)).equals(stored);
	}

    class OkAdapter implements DialogInterface.OnClickListener{
        public void onClick(DialogInterface arg0, int arg1) {
        }
    }
}
