/*
 * Shared base of the Robolectric screen tests. It starts screens with the very intents the app
 * started, captured from the shadows, and it drives menus, list rows and dialogs. After each
 * action it runs the paused main looper, because callbacks and AsyncTask results posted there do
 * not run otherwise. groups() logs in through a kept login, and fromGroupMenu and memoList build
 * on it, so most tests begin at the group list. The DAO helpers write memos straight to the app
 * database, without any screen.
 */
package com.welvemex.memorandums;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.ListView;

import com.welvemex.memorandums.db.NpgDb;
import com.welvemex.memorandums.db.NpgDbDao;
import com.welvemex.memorandums.db.NpgDbGrp;

import dalvik.system.CloseGuard;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Shared steps of the screen tests: start screens as the app hands them on, menus, dialogs. */
public abstract class AppScreens {

    @Before
    public void host() {
        // doInBackground runs at execute(); onPostExecute waits on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The app leaves its cursors to the collector; no warning for each of them.
        CloseGuard.setEnabled(false);
    }

    /**
     * The app's own default preferences, which the tests set to steer screens, for example
     * "loginkeep_key".
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs everything queued on the main looper, such as dialog callbacks and onPostExecute;
     * without it, toasts and result dialogs would not appear yet.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume, so its dialogs and lists
        // exist on return. A null intent is used for the launch screen.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the screen that {@code from} asked for, which must be {@code screen}. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Takes the next intent from the activity's queue of started intents, so every started
        // screen can be taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    /** Logs in as the app does when the login is kept, which opens the group list. */
    static GroupActivity groups() {
        prefs().edit().putString("loginkeep_key", "loginkeep_Unlimited").commit();
        // LoginActivity, started with a kept login, finishes at once and starts GroupActivity, and
        // next then launches that screen.
        return next(start(LoginActivity.class, null), GroupActivity.class);
    }

    /** Opens {@code screen} from the group list's menu. */
    static <T extends Activity> T fromGroupMenu(int item, Class<T> screen) {
        GroupActivity groups = groups();
        menu(groups, item);
        return next(groups, screen);
    }

    /** Position of the group {@code code} in the group list. */
    static int position(ListView groups, String code) {
        for (int i = 0; i < groups.getCount(); i++) {
            // List items are NpgDbGrp rows, and codes are compared as strings, so "20" matches
            // group 20.
            if (((NpgDbGrp) groups.getItemAtPosition(i)).getGropCode().equals(code)) return i;
        }
        // Throwing here makes a test fail and name the missing code, instead of going on at
        // position -1.
        throw new AssertionError("no group " + code);
    }

    static void longPress(ListView list, int position) {
        // Calls the listener directly with a null view and the position as the id, so the listener
        // may use only the position.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    /** Taps the group {@code code} in the group list, which opens its memo list. */
    static ListActivity memoList(String code) {
        GroupActivity groups = groups();
        ListView list = groups.findViewById(R.id.glist);
        int at = position(list, code);
        // performItemClick needs a row view, so one is built from the adapter for that position.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        return next(groups, ListActivity.class);
    }

    static NpgDbDao dao() {
        return new NpgDbDao(RuntimeEnvironment.getApplication());
    }

    /** A memo not yet stored, with empty fields and no dates. */
    static NpgDb memo(int groupKb, String title) {
        NpgDb memo = new NpgDb();
        memo.setTitle(title);
        memo.setGroupKb(groupKb);
        for (String field : new String[] {"Name1", "Name2", "Name3", "Number1", "Number2", "Mail1", "Mail2",
                "Hp", "ZipCode", "Address", "Building", "Tel1", "Tel2", "Memoran"}) {
            try {
                // A setter that has been renamed or removed makes getMethod fail, and the failure
                // is rethrown as an AssertionError that names it.
                NpgDb.class.getMethod("set" + field, String.class).invoke(memo, "");
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        // 0 is the "no date" value, which DataTest.day prints as empty.
        memo.setDate1(0L);
        memo.setDate2(0L);
        return memo;
    }

    static void menu(Activity activity, int id) {
        // Runs onOptionsItemSelected as a tap on the item would, then idles so that the dialogs or
        // screens it starts are ready.
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /** The options menu as the screen builds it. */
    static Menu options(Activity activity) {
        // A RoboMenu lets a test read the items onCreateOptionsMenu adds, without a real action
        // bar.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    static AlertDialog dialog() {
        // The AlertDialog shown most recently anywhere in the test, so press and the result checks
        // act on the newest one.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }
}
