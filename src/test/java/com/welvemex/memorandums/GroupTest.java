/*
 * Tests the group list and the group edit screen. The list starts with 17 rows, with "All" at
 * position 0. The edit screen is opened as the app opens it, by a long press on a group's row.
 * save types a code and a name and taps the save item, and the tests then read the toast, the
 * dialog or the groups stored through the DAO. Groups and memos are also set up straight through
 * the DAO, and group() looks a group up by code and returns null when it is gone, which is how
 * deletes and code changes are checked. The colour tests reach the ColorPickerDialog through its
 * fixed child order.
 */
package com.welvemex.memorandums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvemex.memorandums.db.NpgDb;
import com.welvemex.memorandums.db.NpgDbGrp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupTest extends AppScreens {

    /**
     * Reads the stored groups afresh each time, so it shows what a save or delete actually wrote.
     */
    private NpgDbGrp group(String code) {
        for (NpgDbGrp g : dao().glist(RuntimeEnvironment.getApplication())) {
            if (g.getGropCode().equals(code)) return g;
        }
        return null;
    }

    private static ListView list(GroupActivity groups) {
        return groups.findViewById(R.id.glist);
    }

    /** Opens the edit screen of {@code code} by a long press in the group list. */
    private RegistGActivity edit(String code) {
        GroupActivity groups = groups();
        longPress(list(groups), position(list(groups), code));
        return next(groups, RegistGActivity.class);
    }

    /**
     * Only fills the fields and taps save; the caller checks the toast or the dialog that follows.
     */
    private static void save(RegistGActivity screen, String code, String name) {
        ((EditText) screen.findViewById(R.id.groupCodeText)).setText(code);
        ((EditText) screen.findViewById(R.id.groupNameText)).setText(name);
        menu(screen, R.id.menu_save);
    }

    private static int shownColor(RegistGActivity screen) {
        // The colour field shows the picked colour as a ColorDrawable background.
        return ((ColorDrawable) screen.findViewById(R.id.groupColor).getBackground()).getColor();
    }

    @Test
    public void groupListShowsGroupsOpensThemAndAsksBeforeExit() {
        GroupActivity groups = groups();
        ListView list = list(groups);
        assertEquals(17, list.getCount());
        assertEquals("All", ((NpgDbGrp) list.getItemAtPosition(0)).getGropName());
        // Position 16 is the last of the 17 rows.
        assertEquals("160", ((NpgDbGrp) list.getItemAtPosition(16)).getGropCode());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Web Account", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // Each row is painted in its group's colours; Web Account has white rows with black text.
        assertEquals(Color.WHITE, ((ColorDrawable) row.getBackground()).getColor());
        assertEquals(Color.BLACK, ((TextView) row.findViewById(R.id.comment)).getCurrentTextColor());

        // Tapping a row stores its code in "Group_key" and opens ListActivity.
        list.performItemClick(row, 2, 2);
        next(groups, ListActivity.class);
        assertEquals("20", prefs().getString("Group_key", null));

        // A long press on "All" opens nothing, while position 1 opens group 10 for editing.
        longPress(list, 0);
        assertNull(shadowOf(groups).getNextStartedActivity());
        longPress(list, 1);
        RegistGActivity edit = next(groups, RegistGActivity.class);
        assertEquals("10", ((EditText) edit.findViewById(R.id.groupCodeText)).getText().toString());

        int[] items = {R.id.menu_new, R.id.data_menu_Export, R.id.data_menu_Import, R.id.menu_pref, R.id.menu_info};
        Class<?>[] screens = {RegistGActivity.class, ExportActivity.class, ImportActivity.class,
                SearchCActivity.class, InfoActivity.class};
        // getNextStartedActivity removes the intent it returns, so each pass sees only the screen
        // its own menu item started.
        for (int i = 0; i < items.length; i++) {
            menu(groups, items[i]);
            assertEquals(screens[i].getName(),
                    shadowOf(groups).getNextStartedActivity().getComponent().getClassName());
        }

        // With a five-minute keep, Back asks before leaving, and OK stores a logout time five
        // minutes ahead.
        prefs().edit().putString("loginkeep_key", "loginkeep_5min").commit();
        groups.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        long keep = prefs().getLong("logout_time", 0) - System.currentTimeMillis();
        // 300,000 ms is five minutes; the lower bound of 290,000 leaves time for the test itself
        // to run.
        assertTrue(keep > 290_000 && keep <= 300_000);
        assertTrue(groups.isFinishing());
    }

    @Test
    public void newGroupIsSavedWithTypeAndPickedColour() {
        GroupActivity groups = groups();
        menu(groups, R.id.menu_new);
        RegistGActivity screen = next(groups, RegistGActivity.class);
        Spinner type = screen.findViewById(R.id.groupTypeSp);
        type.setSelection(7); // type codes start at 1, so 7 is "Memo" (8)
        idle();

        // This button opens the ColorPickerDialog.
        screen.findViewById(R.id.groupColorB).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The content view's first child is the dialog's layout: preview at 0, sliders at 1 to 3,
        // OK at 4.
        ViewGroup form = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((SeekBar) form.getChildAt(1)).setProgress(0x20);
        ((SeekBar) form.getChildAt(2)).setProgress(0x40);
        ((SeekBar) form.getChildAt(3)).setProgress(0x60);
        form.getChildAt(4).performClick();
        assertEquals(Color.rgb(0x20, 0x40, 0x60), shownColor(screen));
        // On this dark colour the screen shows the colour field's text in white.
        assertEquals(Color.WHITE, ((TextView) screen.findViewById(R.id.groupColor)).getCurrentTextColor());

        save(screen, "170", "Notes");
        assertEquals(screen.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        NpgDbGrp saved = group("170");
        assertEquals("Notes", saved.getGropName());
        assertEquals(Integer.valueOf(8), saved.getGropType());
        assertEquals("Memo", saved.getTypeName());
        // Stored as the decimal ARGB int: 0xFF204060 is -14663584.
        assertEquals(String.valueOf(Color.rgb(0x20, 0x40, 0x60)), saved.getGropColor());
    }

    @Test
    public void saveRefusesEmptyZeroAndUsedCodesAndTypeChangesOfUsedGroups() {
        GroupActivity groups = groups();
        menu(groups, R.id.menu_new);
        RegistGActivity screen = next(groups, RegistGActivity.class);
        // "0" counts as a duplicate because it is the code of "All", and "10" because it is taken
        // by a shipped group.
        int[] errors = {R.string.error_required, R.string.gerror_double, R.string.gerror_double};
        String[] codes = {"", "0", "10"};
        for (int i = 0; i < codes.length; i++) {
            save(screen, codes[i], "x");
            assertEquals(screen.getString(errors[i]), ShadowToast.getTextOfLatestToast());
        }
        // No refused save stored anything, so the count is still the shipped 17.
        assertEquals(17, dao().glist(screen).size());
        // "New" on a loaded group: its code is now taken like any other.
        screen = edit("20");
        menu(screen, R.id.menu_new);
        save(screen, "20", "Web Account 2");
        assertEquals(screen.getString(R.string.gerror_double), ShadowToast.getTextOfLatestToast());
        assertEquals(17, dao().glist(screen).size());

        // A memo in group 90 makes that group's type unchangeable; its type stays 8, Memo.
        dao().save(memo(90, "memo"));
        screen = edit("90");
        ((Spinner) screen.findViewById(R.id.groupTypeSp)).setSelection(0);
        idle();
        save(screen, "90", "Memo");
        assertEquals(screen.getString(R.string.gerror_type), ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.valueOf(8), group("90").getGropType());
    }

    @Test
    public void codeAndNameChangesCarryTheMemosAlong() {
        // save returns the memo with its rowid, which load uses later.
        NpgDb moved = dao().save(memo(80, "memo"));
        RegistGActivity screen = edit("80");
        // A new code asks for confirmation first; OK moves the group and rewrites both the code
        // and the name on its memos.
        save(screen, "85", "Keys");
        assertEquals(screen.getString(R.string.gerror_edittitle), shadowOf(dialog()).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        assertNull(group("80"));
        assertEquals("Keys", group("85").getGropName());
        NpgDb memo = dao().load(moved.getRowid());
        assertEquals(Integer.valueOf(85), memo.getGroupKb());
        assertEquals("Keys", memo.getGroupNm());

        // Changing only the name saves at once, with no dialog, and still renames the group on the
        // memos.
        save(edit("85"), "85", "Locks");
        assertEquals("Locks", dao().load(moved.getRowid()).getGroupNm());
        assertEquals("Locks", group("85").getGropName());
    }

    @Test
    public void colourCopiedFromOneGroupPastesIntoAnother() {
        NpgDbGrp source = group("20");
        // The colour is set straight through saveg, so the copy step starts from a known value.
        source.setGropColor(String.valueOf(Color.BLUE));
        dao().saveg(source);
        menu(edit("20"), R.id.menu_ccopy);
        // Copying keeps the colour, as a decimal string, in "clp_bcolor"; pasting on another group
        // reads it from there.
        assertEquals(String.valueOf(Color.BLUE), prefs().getString("clp_bcolor", null));

        RegistGActivity target = edit("30");
        menu(target, R.id.menu_cpaste);
        assertEquals(Color.BLUE, shownColor(target));
        // Pasting only shows the colour; it is stored when the group is saved.
        save(target, "30", "Online Shopping");
        assertEquals(String.valueOf(Color.BLUE), group("30").getGropColor());
    }

    @Test
    public void deleteRefusesAllAndUsedGroupsElseAsks() {
        // With a memo in group 40, a delete is refused with gerror_count.
        dao().save(memo(40, "memo"));
        RegistGActivity screen = edit("40");
        menu(screen, R.id.menu_delete);
        assertEquals(screen.getString(R.string.gerror_count), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.groupCodeText)).setText("0");
        menu(screen, R.id.menu_delete);
        // Code "0" is refused with gerror_required, whatever the loaded group.
        assertEquals(screen.getString(R.string.gerror_required), ShadowToast.getTextOfLatestToast());
        // An edited code does not hide the memos of the group as loaded.
        ((EditText) screen.findViewById(R.id.groupCodeText)).setText("45");
        menu(screen, R.id.menu_delete);
        assertEquals(screen.getString(R.string.gerror_count), ShadowToast.getTextOfLatestToast());
        assertEquals(17, dao().glist(screen).size());

        // Group 50 has no memos, so the delete asks, and OK removes it.
        screen = edit("50");
        menu(screen, R.id.menu_delete);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(screen.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
        assertNull(group("50"));
    }
}
