/*
 * Covers the settings, help and info screens. Settings summaries follow the chosen sort and
 * login-keep values, and those values then order the memo list and set logout_time when the user
 * backs out. The help menu of each screen opens that screen's bundled HTML page. The info page's
 * WebView client keeps bundled pages inside the view and sends other links to an outside viewer.
 * Help and info pick Japanese or English pages from the default locale, so tests change that
 * locale and restoreLocale puts the captured one back after each test.
 */
package com.welvemex.memorandums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.ListPreference;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.welvemex.memorandums.db.NpgDb;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsHelpInfoTest extends AppScreens {

    /**
     * JUnit creates one instance per test, so this field holds the locale as it was before that
     * test changed it.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private static String page(Activity screen) {
        // The WebView's last loaded URL tells which page a screen shows.
        return shadowOf((WebView) screen.findViewById(R.id.WebView01)).getLastLoadedUrl();
    }

    @Test
    public void settingsShowTheChoicesWhichOrderTheListAndTimeTheLogout() {
        GroupActivity groups = groups();
        menu(groups, R.id.menu_pref);
        SearchCActivity settings = next(groups, SearchCActivity.class);
        ListPreference sort = (ListPreference) settings.findPreference("Sortlist_key");
        ListPreference keep = (ListPreference) settings.findPreference("loginkeep_key");
        // Before any choice the summaries read the sort title and Unlimited; setting a value
        // updates its summary at once.
        assertEquals(settings.getString(R.string.sort_title), sort.getSummary());
        assertEquals(settings.getString(R.string.loginkeep_Unlimited), keep.getSummary());
        sort.setValue("input_desc");
        keep.setValue("loginkeep_1h");
        assertEquals(settings.getString(R.string.sort_input_desc), sort.getSummary());
        assertEquals(settings.getString(R.string.loginkeep_1h), keep.getSummary());

        // Back on the group screen asks for confirmation, and the positive button stores
        // logout_time as now plus the one-hour keep.
        groups.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        long keepFor = prefs().getLong("logout_time", 0) - System.currentTimeMillis();
        // One hour is 3,600,000 ms; the lower bound allows ten seconds between writing the time
        // and reading it here.
        assertTrue(keepFor > 3_590_000 && keepFor <= 3_600_000);

        dao().save(memo(90, "first"));
        dao().save(memo(90, "second"));
        ListActivity list = memoList("90");
        // The list title names the sort chosen in settings, followed by the count.
        assertEquals(settings.getString(R.string.sort_input_desc) + " : count 2", list.getTitle().toString());
        // Under input_desc the memo saved last, second, comes first.
        assertEquals("second", ((NpgDb) ((ListView) list.findViewById(R.id.list)).getItemAtPosition(0)).getTitle());
    }

    private static String helpFrom(Activity screen) {
        menu(screen, R.id.menu_more);
        return page(next(screen, HelpActivity.class));
    }

    @Test
    public void helpShowsThePageOfTheScreenThatOpenedIt() throws Exception {
        Locale.setDefault(Locale.JAPAN);
        dao().save(memo(90, "memo"));
        // The password and a zero-minute keep are stored before the login screen starts.
        prefs().edit().putString("password_key", "pw").putString("loginkeep_key", "loginkeep_0min").commit();
        String login = helpFrom(start(LoginActivity.class, null));
        ListActivity list = memoList("90");
        String listPage = helpFrom(list);
        menu(list, R.id.menu_new);
        String regist = helpFrom(next(list, RegistActivity.class));
        ((ListView) list.findViewById(R.id.list)).performItemClick(null, 0, 0);
        // The row click above passes a null view, and it still opens the show screen for row 0.
        String show = helpFrom(next(list, ShowActivity.class));
        String[] pages = {login, listPage, regist, show,
                helpFrom(fromGroupMenu(R.id.menu_new, RegistGActivity.class)),
                helpFrom(fromGroupMenu(R.id.menu_pref, SearchCActivity.class)),
                helpFrom(fromGroupMenu(R.id.data_menu_Export, ExportActivity.class)),
                helpFrom(fromGroupMenu(R.id.data_menu_Import, ImportActivity.class))};
        // Names in the same order as pages above, each turned into its asset URL by the loop.
        String[] expected = {"login", "list", "regist", "show", "registg", "pref", "export", "import"};
        for (int i = 0; i < expected.length; i++) {
            expected[i] = "file:///android_asset/" + expected[i] + ".html";
        }
        assertEquals(Arrays.asList(expected), Arrays.asList(pages));

        Locale.setDefault(Locale.US);
        // Under the US locale, the list's help opens the English info page instead of the list
        // page.
        assertEquals("file:///android_asset/infoe.html", helpFrom(memoList("90")));
        for (String name : new String[] {"info", "infoe", "login", "list", "show", "regist", "registg", "pref",
                "export", "import"}) {
            // Opening each asset throws, and so fails the test, if a page the screens load is not
            // bundled.
            groups().getAssets().open(name + ".html").close();
        }
    }

    @Test
    public void infoLoadsItsPageAndOpensOnlyNewBrowsLinksOutside() {
        Locale.setDefault(Locale.JAPAN);
        assertEquals("file:///android_asset/info.html", page(fromGroupMenu(R.id.menu_info, InfoActivity.class)));
        Locale.setDefault(Locale.US);
        InfoActivity info = fromGroupMenu(R.id.menu_info, InfoActivity.class);
        assertEquals("file:///android_asset/infoe.html", page(info));

        WebView web = info.findViewById(R.id.WebView01);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Both calls return true, so the WebView never loads the URL itself: the bundled page is
        // loaded into the same view with no activity started, while the outside link starts an
        // ACTION_VIEW intent and the shown page stays the same.
        assertTrue(client.shouldOverrideUrlLoading(web, "file:///android_asset/login.html"));
        assertEquals("file:///android_asset/login.html", page(info));
        assertNull(shadowOf(info).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.example.com/new-brows"));
        Intent outside = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://www.example.com/new-brows", outside.getDataString());
        assertEquals("file:///android_asset/login.html", page(info));
    }
}
