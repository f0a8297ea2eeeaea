/*
 * Shows the memo-pad groups as a coloured list and sends the user to other screens from it. Each
 * onResume runs DataLoadTask, which reads the groups through NpgDbDao off the UI thread and then
 * refills the static dataList that GroupAdapter draws. A tap opens ListActivity for the group and
 * a long press opens RegistGActivity to edit it, while the options menu opens the create, export,
 * import, settings and info screens. Before either screen starts, the group's background colour is
 * stored under "GrpColor" in the default SharedPreferences. Back asks for confirmation, then
 * stores a logout time and finishes.
 */
package com.welvemex.memorandums;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvemex.memorandums.db.DataHelper;
import com.welvemex.memorandums.db.NpgDbDao;
import com.welvemex.memorandums.db.NpgDbGrp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/***
 * メモ帳一覧管理クラス
 */
public class GroupActivity extends Activity {
	
	/**
	 * Static, so every instance of this activity shares one list; onPostExecute clears and refills
	 * it, and GroupAdapter reads it directly.
	 */
	static List<NpgDbGrp> dataList = new ArrayList<NpgDbGrp>();
	/**
	 * Static like dataList, and replaced by each onCreate, so DataLoadTask.onPostExecute notifies
	 * whichever adapter was assigned last.
	 */
	static GroupAdapter adapter = null;
	
    private ListView listView = null;
    
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requestWindowFeature throws once the content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.group);
        
        
        
        
        this.listView = (ListView) findViewById(R.id.glist);
        // Until DataLoadTask finishes, the new adapter shows whatever dataList already holds.
        adapter = new GroupAdapter();
        listView.setAdapter(adapter);
        
        // シングルクリック処理
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// タッチしたアイテムのカードデータを取得
				NpgDbGrp group = (NpgDbGrp)parent.getItemAtPosition(position);
				
				SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(GroupActivity.this);
				int bkcolor = Color.WHITE;
				// The colour is parsed as a decimal ARGB int, for example "-16776961" is opaque
				// blue. An empty string or "0" falls back to white.
				if (!isNullOrZeroLength(group.getGropColor())) {
					bkcolor =Integer.parseInt(group.getGropColor());
					if (bkcolor == 0) bkcolor = Color.WHITE ;
				}
				// commit writes synchronously, so the colour is saved before startActivity runs.
				sp.edit().putInt("GrpColor", bkcolor).commit();
				
		    	Intent listintent=new Intent(getApplicationContext(),ListActivity.class);
		    	listintent.putExtra("t_group", group);
				// With CLEAR_TOP, an instance of the target already in the task is brought forward
				// and the activities above it are closed, so no duplicate is stacked.
				listintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	GroupActivity.this.startActivity(listintent);
			}
		});
        // ロングクリック処理
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
        	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        		// タッチしたアイテムのカードデータを取得
        		NpgDbGrp group = (NpgDbGrp)parent.getItemAtPosition(position);
        		// Groups whose code is "0" cannot be opened for editing here, but the long press
        		// is still consumed, so onItemClick does not also fire.
        		if (group.getGropCode().equals("0") == false){
        			
        			SharedPreferences sp = PreferenceManager
        			.getDefaultSharedPreferences(GroupActivity.this);
        			int bkcolor = Color.WHITE;
        			if (!isNullOrZeroLength(group.getGropColor())) {
        				bkcolor =Integer.parseInt(group.getGropColor());
        				if (bkcolor == 0) bkcolor = Color.WHITE ;
        			}
					sp.edit().putInt("GrpColor", bkcolor).commit();
        			
        			// 1. 表示するActivityのクラスを指定してIntent作成
        			Intent registIntent = new Intent(getApplicationContext(), RegistGActivity.class);
        			// 2. 選択したアイテムのカードデータをIntentに付与
        			registIntent.putExtra("t_group", group);
					// No result is read back here, but edits still show up because onResume
					// reloads the list when this screen returns.
					registIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        			// 3. Activityを起動
        			GroupActivity.this.startActivityForResult(registIntent, 1);
        		}

			// イベント処理完了
			return true;
		}
	});
        
        // SDカードディレクトリなければ作成
        File exportDir = new File(Environment.getExternalStorageDirectory(), DataHelper.EXTERNAL_STORAGE_PATH);
        if (!exportDir.exists()) {
            // mkdirs also creates any missing parent directories under external storage.
            exportDir.mkdirs();
        }
    }
    
	// オプションメニュー作成処理
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
 	   MenuInflater inflater = getMenuInflater();
 	   inflater.inflate(R.menu.listg, menu);
 	   return true;
    }
    
	// オプションメニューの項目が選択されたときに呼び出される
    public boolean onOptionsItemSelected(MenuItem item) {
		// 選択されたメニューを判定
 	   int itemId = item.getItemId();
   	   switch (itemId) {
   	   // "Group_select" is set to 0 before RegistGActivity opens for a new group, and onResume
   	   // sets it back to 1.
   	   case R.id.menu_new:     // 新規作成時
   		   // SharedPreferenceの情報を読込
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
				// SharedPreferenceの情報を書込
				pref.edit().putInt("Group_select", 0).commit();
   	    	Intent moveintent=new Intent(this,RegistGActivity.class);
			moveintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
   	    	startActivity(moveintent);
   	    	break;
   	   case R.id.data_menu_Export:    // メモ帳出力時
			   	Intent Exportintent=new Intent(this,ExportActivity.class);
				Exportintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			   	startActivity(Exportintent);
		   	    break;
   	   case R.id.data_menu_Import:     // メモ帳取込時
  			   	Intent Importintent=new Intent(this,ImportActivity.class);
  				Importintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  			   	startActivity(Importintent);
  		   	    break;
	   case R.id.menu_pref:   // 設定情報表示時
   		   	Intent prefintent=new Intent(this,SearchCActivity.class);
   		   	prefintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(prefintent);
			break;
   	   case R.id.menu_info:   // アプリケーション説明表示時
   		   	Intent infointent=new Intent(this,InfoActivity.class);
   		   	infointent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
   		   	startActivity(infointent);
   		   	break;
   	   }
    // Returns true for every item, including ids the switch does not match, so no menu selection
    // reaches the default handling.
    return true;
    }
/***
  * Activityが表示された際に呼出されるメソッド
  * メモ帳のデータをデーターベースから取得する
  */
    @Override
    public void onResume() {
 	   super.onResume();
		// SharedPreferenceの情報を読込
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// SharedPreferenceの情報を書込
		pref.edit().putInt("Group_select", 1).commit();
		// A "Help_key" of 0 makes HelpActivity load info.html when the locale is Japanese.
		pref.edit().putInt("Help_key", 0).commit();

       DataLoadTask task = new DataLoadTask();
       // An AsyncTask can execute only once, so each resume creates a new task.
       task.execute();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
/**
  * キー押下処理
  * バックキー押下を判定し、終了可否を尋ねるダイアログを表示する
   * トップ画面の場合のみ使用する
  */ 
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        boolean status = false;
        final int keyCode = event.getKeyCode();
        switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			status = onKeyEventBack(event);
			break;
		}
        // Back events are consumed here, and every other key goes to the default dispatch.
        return status ? true : super.dispatchKeyEvent(event);
    }
/**
  * 終了可否確認ダイアログ制御
  */
    private boolean onKeyEventBack(KeyEvent event) {
		// Back arrives as a down and an up event. Only the down opens the dialog, but both are
		// reported as handled, so the system never finishes the activity on its own.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(GroupActivity.this);
			dialog.setTitle(getText(R.string.exit_title));
			dialog.setMessage(getText(R.string.exit_comment));

			// OKボタン
			dialog.setPositiveButton(getText(R.string.exit_yes),
					new DialogInterface.OnClickListener() {
						// ボタンをクリックしたときの動作
						public void onClick(DialogInterface dialog, int which) {
							// SharedPreferenceの情報を読込
							SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(GroupActivity.this);
							// ログイン保持時間算出
							String loginkeep = sp.getString("loginkeep_key", null);
						   	 long logouttime = System.currentTimeMillis();
						   	 // The logout time is now plus the chosen keep duration, for example
						   	 // "loginkeep_30min" at time T stores T+1,800,000 ms. A null or
						   	 // unlisted value stores the current time.
						   	 if ("loginkeep_5min".equals(loginkeep))      logouttime += 300L * 1000L;
						   	 else if ("loginkeep_10min".equals(loginkeep))  logouttime += 600L * 1000L; 
						   	 else if ("loginkeep_30min".equals(loginkeep))  logouttime += 1800L * 1000L;
						   	 else if ("loginkeep_1h".equals(loginkeep))     logouttime += 3600L * 1000L;
						   	 else if ("loginkeep_1day".equals(loginkeep))   logouttime += 3600L * 1000L * 24L;
						   	 
						   	sp.edit().putLong("logout_time", logouttime).commit();

							dialog.dismiss();
							// finish closes only this activity, and the logout time has already
							// been committed.
							finish();
						}
					});

			// NOボタン
			dialog.setNegativeButton(getText(R.string.exit_no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});

			// Cancelボタンで閉じるか
			dialog.setCancelable(false);

			// The dialog is not cancelable, so neither back nor an outside touch closes it and the
			// user must pick a button.
			dialog.show();
		}
		return true;
    }
    
    /**
     * ヌルチェック
     * @param str 入力文字列
     * @return 可否
     */
    public boolean isNullOrZeroLength(String str) {
        boolean result = false;
        // TextUtils.isEmpty is true for both null and "".
        if (TextUtils.isEmpty(str)) {
               result = true;
        }
        return result;
    }    
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    private class GroupAdapter extends BaseAdapter{
		public int getCount() {
	        return dataList.size();
		}
		public Object getItem(int position) {
	        return dataList.get(position);
		}
		public long getItemId(int position) {
	        // Row ids are list positions, not database keys.
	        return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			
			// 1行設定用のレイアウトを生成
			if (v == null) {
				// A recycled convertView is reused and a row is inflated only when none is passed
				// in. Text, text colours and background are all set again below, so values from
				// the previous row don't remain.
				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.list_group, null);
			}
			
			// positionで指定されたカードデータを読み込み
			NpgDbGrp item = (NpgDbGrp) getItem(position);
			if (item != null) {
				TextView textView1 = (TextView) v.findViewById(R.id.name);
				TextView textView2 = (TextView) v.findViewById(R.id.comment); 
				
				// 種別名取得
				String Wkname = item.getTypeName();
				
				// フォントカラー設定
				int bkcolor = Color.WHITE;
				if (!isNullOrZeroLength(item.getGropColor())) {
					bkcolor =Integer.parseInt(item.getGropColor());
						if (bkcolor == 0) bkcolor = Color.WHITE ;
				}
				int r1 = Color.red(bkcolor);
				int g1 = Color.green(bkcolor);
				int b1 = Color.blue(bkcolor);
				// Text is black when the RGB sum exceeds 384 and white otherwise. For example,
				// white sums to 765 and gets black text, while pure red sums to 255 and gets white
				// text.
				if ((r1+g1+b1) > (256+128)) {
					textView1.setTextColor(Color.BLACK);	
					textView2.setTextColor(Color.BLACK);
				} else {
					textView1.setTextColor(Color.WHITE);	
					textView2.setTextColor(Color.WHITE);
				}

				textView1.setText(item.getGropName());
				textView2.setText(Wkname);
				
				// バック色設定
				v.setBackgroundColor(bkcolor);

				}
			return v;
			}
	}
    
/**
  * メモ帳マスターデータを抽出するタスククラス
  */
public class DataLoadTask extends AsyncTask<Object, Integer, List<NpgDbGrp>> {
	/**
	 * The dialog is created in onPreExecute and dismissed in onPostExecute, both of which run on
	 * the UI thread.
	 */
	private ProgressDialog progressDialog = null;

	@Override
	protected void onPreExecute() {
		// プログレスダイアログを作成して表示
		progressDialog = new ProgressDialog(GroupActivity.this);
		progressDialog.setMessage(getResources().getText(R.string.data_loading));
		progressDialog.setIndeterminate(true);
		progressDialog.show();
	}

       /**
        * Runs off the UI thread and only returns the query result, leaving the views and dataList
        * alone.
        */
       protected List<NpgDbGrp> doInBackground(Object... params) {
    	   NpgDbDao dao = new NpgDbDao(GroupActivity.this);
           List<NpgDbGrp> results = dao.glist(getApplicationContext());
           return results;
       }


	@Override
	protected void onPostExecute(List<NpgDbGrp> result) {
		progressDialog.dismiss();
		// Clearing and refilling keeps the same list instance that GroupAdapter reads.
		dataList.clear();
		for (NpgDbGrp group : result) {
			dataList.add(group);
			adapter.notifyDataSetChanged();
		}
		// データ抽出結果を知らせる
		adapter.notifyDataSetChanged();
	}
	}

}
