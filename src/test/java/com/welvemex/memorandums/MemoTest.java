/*
 * Exercises the memo screens under Robolectric: a group's memo list with sorting, counting and
 * search, the show screen with copy, mail and redisplay after an edit, the edit screen's save,
 * clear and delete, every form type's field round trip, copy and paste between forms, the date
 * pickers, and the picture menu. Memos are seeded through the DAO or typed into RegistActivity,
 * then read back by pointing Group_key at one group and listing it. The screens exchange state
 * through preferences such as Group_key, InputType and Sortlist_key, so each test writes them
 * before it starts the screen that reads them.
 */
package com.welvemex.memorandums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvemex.memorandums.db.NpgDb;
import com.welvemex.memorandums.db.NpgDbGrp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MemoTest extends AppScreens {

    /**
     * Property names that three things are built from: the form ids (name plus Text), the NpgDb
     * getters (get plus the capitalised name), and, with a few renames, the show labels.
     */
    private static final String[] FIELDS = {"name1", "name2", "name3", "number1", "number2", "zipCode",
            "address", "building", "tel1", "tel2", "mail1", "mail2", "hp"};

    private static List<String> titles(ListActivity screen) {
        ListView list = screen.findViewById(R.id.list);
        List<String> titles = new ArrayList<>();
        // Rows are NpgDb items, so the titles come out in adapter order, which is the sort order
        // under test.
        for (int i = 0; i < list.getCount(); i++) titles.add(((NpgDb) list.getItemAtPosition(i)).getTitle());
        return titles;
    }

    private static void search(ListActivity screen, String word) {
        ((EditText) screen.findViewById(R.id.EditText01)).setText(word);
        screen.findViewById(R.id.Button01).performClick();
        idle();
    }

    private static void tap(ListActivity screen, int position) {
        ListView list = screen.findViewById(R.id.list);
        // A row view is built from the adapter before the click, so the listener gets a real row;
        // the position also serves as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void longPress(ListActivity screen, int position) {
        longPress((ListView) screen.findViewById(R.id.list), position);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The one memo of group {@code groupKb}. */
    private static NpgDb only(int groupKb) {
        // dao().list takes only a context, so the group and search scope it lists come from these
        // preferences; the assertion fails the test when the group holds zero memos or several.
        prefs().edit().putString("Group_key", String.valueOf(groupKb))
                .putString("searchlist_key", "searchlist_full").commit();
        List<NpgDb> memos = dao().list(RuntimeEnvironment.getApplication());
        assertEquals(1, memos.size());
        return memos.get(0);
    }

    private static RegistActivity newMemo(String groupCode) {
        ListActivity list = memoList(groupCode);
        menu(list, R.id.menu_new);
        return next(list, RegistActivity.class);
    }

    private static RegistActivity editFirst(String groupCode) {
        ListActivity list = memoList(groupCode);
        // A long press opens the edit screen, while a tap opens the show screen (see the list
        // test).
        longPress(list, 0);
        return next(list, RegistActivity.class);
    }

    @Test
    public void memoListShowsTheGroupSortedCountedAndSearched() {
        NpgDb beta = memo(20, "beta");
        beta.setName1("bob");
        dao().save(beta);
        dao().save(memo(20, "Alpha"));
        NpgDb gamma = memo(90, "gamma");
        gamma.setMemoran("call bob");
        dao().save(gamma);
        NpgDbGrp memoGroup = dao().loadg(10L); // row 10 is the group "Memo", code 90
        // The colour is stored as the decimal string of its int, and the row test below reads the
        // same int back from the row's ColorDrawable.
        memoGroup.setGropColor(String.valueOf(Color.DKGRAY));
        dao().saveg(memoGroup);
        assertEquals(3, dao().list(RuntimeEnvironment.getApplication()).size()); // no group chosen yet: all

        ListActivity list = memoList("20");
        // gamma of group 90 is missing here: only group 20's two memos are listed and counted.
        assertEquals(Arrays.asList("Alpha", "beta"), titles(list));
        assertEquals("Title : count 2", list.getTitle().toString());
        // bob matches beta only through name1, so search looks beyond titles; the empty search
        // then brings back both rows.
        search(list, "bob");
        assertEquals(Arrays.asList("beta"), titles(list));
        search(list, "");
        assertEquals(Arrays.asList("Alpha", "beta"), titles(list));

        prefs().edit().putString("Sortlist_key", "input_desc").commit();
        // Group code 0 lists the memos of all groups, and that list offers no new-memo item.
        ListActivity all = memoList("0");
        // The save order was beta, Alpha, gamma, so input_desc reverses it, with gamma first.
        assertEquals(Arrays.asList("gamma", "Alpha", "beta"), titles(all));
        assertEquals("Input order, newest first : count 3", all.getTitle().toString());
        assertNull(options(all).findItem(R.id.menu_new));
        // BOB in capitals still finds gamma by its memo text and beta by its name, so the search
        // ignores case and covers several fields.
        search(all, "BOB");
        assertEquals(Arrays.asList("gamma", "beta"), titles(all));

        ListView rows = all.findViewById(R.id.list);
        View row = rows.getAdapter().getView(0, null, rows);
        // Row 0 is gamma of the Memo group, so it takes the group's dark gray background with a
        // white name, and its comment line shows the memo text.
        assertEquals(Color.DKGRAY, ((ColorDrawable) row.getBackground()).getColor());
        assertEquals(Color.WHITE, ((TextView) row.findViewById(R.id.name)).getCurrentTextColor());
        assertEquals("call bob", ((TextView) row.findViewById(R.id.comment)).getText().toString());

        tap(all, 0);
        ShowActivity show = next(all, ShowActivity.class);
        assertEquals("gamma", text(show, R.id.TitleLabel));
        // Tapping gamma stores 8 in InputType, the form type the show screen then uses.
        assertEquals(8, prefs().getInt("InputType", -1));
        // Position 1 is beta, because the BOB search left only gamma and beta in the list.
        longPress(all, 1);
        RegistActivity edit = next(all, RegistActivity.class);
        assertEquals("beta", text(edit, R.id.titleText));
    }

    @Test
    public void showDisplaysTheMemoCopiesFieldsMailsAndShowsItAgainAfterAnEdit() {
        NpgDb mum = memo(160, "Mum");
        mum.setName1("Hanako");
        mum.setMail1("hanako@example.com");
        mum.setZipCode("100-0001");
        mum.setAddress("Tokyo");
        dao().save(mum);
        ListActivity list = memoList("160");
        tap(list, 0);
        ShowActivity show = next(list, ShowActivity.class);
        // The group appears by its name, not by its code 160.
        assertEquals("Family Relations", text(show, R.id.groupNmLabel));
        assertEquals("Hanako", text(show, R.id.Name1Label));
        // Zip code and address share one label, joined by a single space.
        assertEquals("100-0001 Tokyo", text(show, R.id.addressLabel));
        // Only a filled mail field gets its icon; the empty second mail icon is GONE and takes no
        // space.
        assertEquals(View.VISIBLE, show.findViewById(R.id.icMail1).getVisibility());
        assertEquals(View.GONE, show.findViewById(R.id.icMail2).getVisibility());

        // Clicking a label copies its text to the clipboard and confirms with a toast.
        show.findViewById(R.id.Name1Label).performClick();
        ClipboardManager clipboard = (ClipboardManager) show.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hanako", clipboard.getText().toString());
        assertEquals(show.getString(R.string.clip_copyMsg), ShadowToast.getTextOfLatestToast());
        show.findViewById(R.id.icMail1).performClick();
        Intent mail = shadowOf(show).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:hanako@example.com", mail.getDataString());

        // Copy writes the memo and its form type into preferences under clp_ keys; paste later
        // offers itself only when the form type matches.
        menu(show, R.id.menu_copy);
        assertEquals("Mum", prefs().getString("clp_title", null));
        assertEquals(15, prefs().getInt("clp_InputType", -1));
        assertEquals("Tokyo", prefs().getString("clp_address", null));

        menu(show, R.id.menu_edit);
        // The edit request is peeked rather than taken, so next() can still build the edit screen
        // from it, and this intent is reused to deliver the result to the show screen.
        Intent editing = shadowOf(show).peekNextStartedActivityForResult().intent;
        RegistActivity edit = next(show, RegistActivity.class);
        type(edit, R.id.titleText, "Mother");
        menu(edit, R.id.menu_save);
        assertTrue(edit.isFinishing());
        // After RESULT_OK the show screen stays open and reloads the memo, so the edited title
        // appears.
        shadowOf(show).receiveResult(editing, Activity.RESULT_OK, null);
        assertFalse(show.isFinishing());
        assertEquals("Mother", text(show, R.id.TitleLabel));
    }

    @Test
    public void registSavesEditsClearsAndDeletesMemos() {
        RegistActivity add = newMemo("20");
        // Saving an empty form is refused with a toast, and the screen stays open.
        menu(add, R.id.menu_save);
        assertEquals(add.getString(R.string.error_required), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        type(add, R.id.titleText, "shop");
        type(add, R.id.name1Text, "user");
        type(add, R.id.mail1Text, "user@example.com");
        menu(add, R.id.menu_save);
        assertEquals(add.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        NpgDb saved = only(20);
        assertEquals("user", saved.getName1());
        // The saved memo carries the name of group 20, which was never typed on the form.
        assertEquals("Web Account", saved.getGroupNm());

        RegistActivity edit = editFirst("20");
        assertEquals("user@example.com", text(edit, R.id.mail1Text));
        type(edit, R.id.name1Text, "admin");
        menu(edit, R.id.menu_save);
        // The rowid is unchanged, so saving an opened memo updates it in place rather than adding
        // a row.
        assertEquals(saved.getRowid(), only(20).getRowid());
        assertEquals("admin", only(20).getName1());

        edit = editFirst("20");
        // menu_new empties the form, and as the later list shows, the next save then adds a new
        // memo instead of overwriting the one opened.
        menu(edit, R.id.menu_new);
        assertEquals("", text(edit, R.id.titleText));
        assertEquals("", text(edit, R.id.name1Text));
        type(edit, R.id.titleText, "second");
        menu(edit, R.id.menu_save);
        prefs().edit().putString("Sortlist_key", "input_asc").commit();
        ListActivity list = memoList("20");
        // input_asc lists in save order, so the edited first memo comes before the one added after
        // clearing.
        assertEquals(Arrays.asList("shop", "second"), titles(list));

        longPress(list, 0);
        edit = next(list, RegistActivity.class);
        menu(edit, R.id.menu_delete);
        // Delete asks for confirmation; the positive button removes shop and leaves second as the
        // group's only memo.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(edit.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
        assertEquals("second", only(20).getTitle());
    }

    private static int id(Activity screen, String name) {
        // Resolves ids by name, so the loop can probe fields that a form type's layout may lack;
        // getIdentifier returns 0 for an unknown name.
        return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
    }

    private static Object field(NpgDb memo, String name) throws Exception {
        // Builds the getter name and calls it reflectively; for example, zipCode becomes
        // getZipCode.
        return NpgDb.class.getMethod("get" + Character.toUpperCase(name.charAt(0)) + name.substring(1)).invoke(memo);
    }

    /** Every field on a type's form is saved, and shown again on its show layout. */
    @Test
    public void everyTypeSavesAndShowsTheFieldsOfItsForm() throws Exception {
        List<NpgDbGrp> groups = dao().glist(RuntimeEnvironment.getApplication());
        // Form types 0 through 15 each take the code of the first group of that type; if no group
        // has the type, code stays null and parseInt below fails the test.
        for (int t = 0; t < 16; t++) {
            String code = null;
            for (NpgDbGrp g : groups) if (code == null && g.getGropType() == t) code = g.getGropCode();
            prefs().edit().putInt("InputType", t).putString("Group_key", code).commit();
            RegistActivity add = start(RegistActivity.class, null);
            type(add, R.id.titleText, "type " + t);
            for (String f : FIELDS) {
                // Each field on this type's layout gets its name plus the type number, so tel1 on
                // type 3 becomes tel13 and every value traces back to its field and type.
                if (add.findViewById(id(add, f + "Text")) != null) type(add, id(add, f + "Text"), f + t);
            }
            menu(add, R.id.menu_save);
            NpgDb saved = only(Integer.parseInt(code));
            ShowActivity show = start(ShowActivity.class, new Intent().putExtra("t_memorandums", saved));
            for (String f : FIELDS) {
                boolean onForm = add.findViewById(id(add, f + "Text")) != null;
                // A field that is not on the form must be stored as null, not as an empty string.
                assertEquals("type " + t + " " + f, onForm ? f + t : null, field(saved, f));
                // Label ids follow the field name, with two exceptions: name and number fields are
                // capitalised (name1 gives Name1Label), and zipCode shares addressLabel.
                String label = f.startsWith("name") || f.startsWith("number")
                        ? Character.toUpperCase(f.charAt(0)) + f.substring(1) + "Label"
                        : f.equals("zipCode") ? "addressLabel" : f + "Label";
                TextView shown = show.findViewById(id(show, label));
                // contains is used rather than equals because the address label also holds the zip
                // code.
                assertEquals("type " + t + " " + f, onForm, shown != null && shown.getText().toString().contains(f + t));
            }
            for (String date : new String[] {"Date1Label", "Date2Label"}) {
                TextView shown = show.findViewById(id(show, date));
                // A date label that exists on the layout must show some text even though no date
                // was picked.
                assertTrue("type " + t + " " + date, shown == null || shown.getText().length() > 0);
            }
            // The memo is deleted so the next type starts from an empty group.
            dao().delete(saved);
        }
    }

    @Test
    public void pasteIsOfferedOnlyForACopyOfTheSameType() {
        NpgDb shop = memo(20, "shop");
        shop.setName1("user");
        shop.setHp("https://shop.example");
        // Copy reads the memo passed to the show screen, so shop is never saved; InputType 2 is
        // the form type the copy records.
        prefs().edit().putInt("InputType", 2).commit();
        menu(start(ShowActivity.class, new Intent().putExtra("t_memorandums", shop)), R.id.menu_copy);

        // Paste is offered on group 30's form and fills in the name and home page, while group
        // 90's form gets no paste item.
        RegistActivity add = newMemo("30");
        assertNotNull(options(add).findItem(R.id.menu_paste));
        menu(add, R.id.menu_paste);
        assertEquals("user", text(add, R.id.name1Text));
        assertEquals("https://shop.example", text(add, R.id.hpText));
        assertNull(options(newMemo("90")).findItem(R.id.menu_paste));
    }

    private static Calendar day(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        return cal;
    }

    @Test
    public void datePickersSetTheDayOrTheMonth() {
        RegistActivity license = newMemo("110");
        license.findViewById(R.id.date1Text).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month values are zero-based in both DatePicker and Calendar, so the 4 set here comes
        // back as 4.
        picker.updateDate(2020, 4, 17);
        press(DialogInterface.BUTTON_POSITIVE);
        type(license, R.id.titleText, "license");
        menu(license, R.id.menu_save);
        Calendar issued = day(only(110).getDate1());
        assertEquals(Arrays.asList(2020, 4, 17), Arrays.asList(issued.get(Calendar.YEAR),
                issued.get(Calendar.MONTH), issued.get(Calendar.DAY_OF_MONTH)));

        RegistActivity card = newMemo("60");
        // This form picks only a month, through an AlertDialog that holds a DatePicker.
        card.findViewById(R.id.datemText).performClick();
        AlertDialog month = dialog();
        ((DatePicker) shadowOf(month).getView()).updateDate(2021, 2, 9);
        press(DialogInterface.BUTTON_POSITIVE);
        // Month index 2 is displayed as 03, so the label adds one to the picker's month.
        assertEquals("2021/03", text(card, R.id.datemText));
        type(card, R.id.titleText, "card");
        menu(card, R.id.menu_save);
        // A month-only pick is stored in date1 as day 1 of that month.
        Calendar valid = day(only(60).getDate1());
        assertEquals(Arrays.asList(2021, 2, 1), Arrays.asList(valid.get(Calendar.YEAR),
                valid.get(Calendar.MONTH), valid.get(Calendar.DAY_OF_MONTH)));
    }

    private static void writePicture(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 40 by 30 PNG is written so that loading the picked file yields a bitmap.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void pictureIsPickedSavedShownSentTakenAndCleared() throws Exception {
        RegistActivity add = newMemo("50");
        File png = new File(add.getCacheDir(), "pick.png");
        writePicture(png);
        // The menu choice is passed straight to onContextItemSelected, without the long press that
        // would open the context menu.
        add.onContextItemSelected(new RoboMenuItem(RegistActivity.CONTEXT_IMAGE));
        Intent pick = shadowOf(add).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // A non-null tag on the image view is what marks a loaded picture, both here and on the
        // show screen.
        assertNotNull(add.findViewById(R.id.ImageSelect).getTag());
        type(add, R.id.titleText, "tv");
        menu(add, R.id.menu_save);
        NpgDb saved = only(50);
        // The stored value is the picked Uri in string form.
        assertEquals(Uri.fromFile(png).toString(), saved.getImageUrl());
        ShowActivity show = start(ShowActivity.class, new Intent().putExtra("t_memorandums", saved));
        assertNotNull(show.findViewById(R.id.ImageSelect).getTag());

        RegistActivity edit = editFirst("50");
        edit.onContextItemSelected(new RoboMenuItem(RegistActivity.CONTEXT_SEND));
        Intent chooser = shadowOf(edit).getNextStartedActivity();
        // The send goes out wrapped in a chooser, and the real send intent with the file Uri sits
        // in its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(png), send.getParcelableExtra(Intent.EXTRA_STREAM));
        shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, null); // the send's result leaves the picture
        menu(edit, R.id.menu_save);
        assertEquals(Uri.fromFile(png).toString(), only(50).getImageUrl());
        edit = editFirst("50");
        edit.onContextItemSelected(new RoboMenuItem(RegistActivity.CONTEXT_PHOTO));
        Intent camera = shadowOf(edit).peekNextStartedActivityForResult().intent;
        // The camera intent names its output file in EXTRA_OUTPUT; the test writes a picture there
        // itself before delivering RESULT_OK with no data.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(new File(photo.getPath()));
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        menu(edit, R.id.menu_save);
        assertEquals(photo.toString(), only(50).getImageUrl());

        edit = editFirst("50");
        edit.onContextItemSelected(new RoboMenuItem(RegistActivity.CONTEXT_CLEAR));
        menu(edit, R.id.menu_save);
        // Clearing stores an empty string, not null.
        assertEquals("", only(50).getImageUrl());
    }
}
