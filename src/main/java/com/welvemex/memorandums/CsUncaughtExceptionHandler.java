/*
 * Writes the stack trace of any uncaught exception to a private app file, then passes the crash on
 * to the handler that was the default when this class was initialized. On a later run,
 * SendBugReport looks for that file and, if it exists, shows a Japanese or English dialog
 * depending on the default locale. Accepting opens a mail composer with device and app version
 * details followed by the trace. Declining deletes the file. The constructor must run before
 * either path, because both read the static context and package info it sets.
 */
package com.welvemex.memorandums;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.PrintWriter;
import java.lang.Thread.UncaughtExceptionHandler;
import java.util.Locale;

public class CsUncaughtExceptionHandler implements UncaughtExceptionHandler {
	// エラー保存　ファイル名
	private static final String BUG_FILE = "BugReport";
	// コンテキスト クラス
	private static Context sContext = null;
	// 標準のデバックハンドラ保持領域
	private static final UncaughtExceptionHandler sDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	/**
	 * Set by the constructor and read by SendMail for the app version line.
	 */
	private static PackageInfo sPackInfo;

	/**
	 * コンストラクタ
	 * @param context
	 */
	public CsUncaughtExceptionHandler(Context context) {
		// アプリ状態のコンテキストを保持
		sContext = context;
		// A flags value of 0 asks for basic package info only, which is enough for versionName.
		try {
			sPackInfo = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * MODE_PRIVATE overwrites any earlier report, so only the latest crash is kept; if the file
	 * cannot be opened, only the default handler runs.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		PrintWriter printer = null;
		try {
			// PrintWriter の取得
			printer = new PrintWriter(sContext.openFileOutput(BUG_FILE, Context.MODE_PRIVATE));
			// エラーを出力する
			ex.printStackTrace(printer);
		} catch (FileNotFoundException e) {
			// ファイルを開けなかった
			e.printStackTrace();
		} finally {
			// PrintWriter を閉じる
			if (printer != null) {
				printer.close();
			}
		}
		// 標準のデバックハンドラを呼び出す。
		sDefaultHandler.uncaughtException(thread, ex);
	}


	/**
	 * 発行したエラーを報告する<br>
	 *
	 * @param activity　実行するActivity
	 */
	public static void SendBugReport(final Activity activity) {

		// This resolves the same private file name that openFileOutput wrote in uncaughtException.
		final File bugfile = activity.getFileStreamPath(BUG_FILE);

		if (bugfile.exists()) {
			String erTitle;
			String erMessage;
			String erPositive;
			String erNegative;

			// Locale.equals matches only ja_JP exactly, so for example a plain "ja" locale gets
			// the English text.
			if(Locale.JAPAN.equals(Locale.getDefault())){
				erTitle = "バグレポート";
				erMessage = "予期しないエラーが発生しました。\nお手数ですが改修の為に開発元にエラーを送信してください。";
				erPositive = "送信内容";
				erNegative = "送信しない";
			}else{
				erTitle = "ERROR Report";
				erMessage = "An unexpected error has occurred.\nPlease send an error to the developer.";
				erPositive = "Post";
				erNegative = "Cancel";
			}


			AlertDialog.Builder alert = new AlertDialog.Builder(activity);

			alert.setTitle(erTitle);
			alert.setMessage(erMessage);

			alert.setPositiveButton(erPositive, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					SendMail(activity, bugfile);
				}
			});
			alert.setNegativeButton(erNegative, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Deleting stops the dialog from appearing on the next call; dismissing the
					// dialog any other way leaves the file, so it is offered again.
					bugfile.delete();
				}
			});
			alert.show();
		}
	}

	private static void SendMail(Activity activity, File bugfile) {
		StringBuilder sb = new StringBuilder();

		// Lines are re-joined with "\n"; on a read error, the text read so far is still sent.
		try (BufferedReader br = new BufferedReader(new FileReader(bugfile))) {
			for (;;) {
				final String tmp = br.readLine();
				if (tmp == null) {
					break;
				}
				sb.append(tmp + "\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		String ErrorInf;

		if(Locale.JAPAN.equals(Locale.getDefault())){
			ErrorInf = "※送信される内容にはスマートフォンの機種情報以外の個人情報は一切含まれていません。\n";
			ErrorInf += "\t"+ "デバイス" + " : " + Build.DEVICE;
			ErrorInf += "\n"+ "モデル" + " : " + Build.MODEL;
			ErrorInf += "\n"+ "Androidのバージョン" + " : " + Build.VERSION.SDK;
			ErrorInf += "\n"+ "アプリのバージョン" + " : " + sPackInfo.versionName;
		}else{
			ErrorInf = "We receive only the information device\n";
			ErrorInf += "dev" + " : " + Build.DEVICE;
			ErrorInf += "\n"+ "mod" + " : " + Build.MODEL;
			ErrorInf += "\n"+ "sdk" + " : " + Build.VERSION.SDK;
			ErrorInf += "\n"+ "ver" + " : " + sPackInfo.versionName;
		}

		// メールボタン処理
		Intent intent = new Intent();
		// ACTION_SENDTO with mailto data targets mail apps only.
		intent.setAction(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:bugs@developer.example"));
		intent.putExtra(Intent.EXTRA_SUBJECT, "【BugReport】2131099683");
		intent.putExtra(Intent.EXTRA_TEXT, ErrorInf + "\n" + sb.toString());
		// Intent実行
		activity.startActivity(intent);

		// The file is removed as soon as the mail app is launched, whether or not the user
		// actually sends the message.
		bugfile.delete();
	}
}
