/*
 * Drives the export and import screens end to end. Memos are stored through the DAO, exported to
 * the app's folder on mounted external storage, then read back from the files or imported again
 * and listed through the DAO. run taps a screen button, then confirms the dialog that follows, and
 * result reads the message of the dialog that then reports the outcome. The last test covers the
 * crash report: an uncaught exception leaves a BugReport file, and the next export or import
 * screen offers it as a mail and then deletes it.
 */
package com.welvemex.memorandums;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.welvemex.memorandums.db.DataHelper;
import com.welvemex.memorandums.db.NpgDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataTest extends AppScreens {

    /**
     * With storage mounted, the screens treat external storage as available; export and import
     * both use it.
     */
    @Before
    public void storageMounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static File saved(String name) {
        // The folder under external storage where export writes and import reads, for the CSV and
        // the database copy alike.
        return new File(new File(Environment.getExternalStorageDirectory(), DataHelper.EXTERNAL_STORAGE_PATH), name);
    }

    /**
     * month counts from zero, so date(2020, 4, 17) is 17 May 2020, exported as 2020/05/17. The
     * 13:45 time checks that only the day is kept.
     */
    private static long date(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day, 13, 45);
        return cal.getTimeInMillis();
    }

    /** A licence (dates kept as days), a card (a date kept as a month) and a web account (no dates). */
    private static void storeMemos() {
        // The comma in the title checks that the CSV export turns it into two spaces.
        NpgDb licence = memo(110, "licence, Sato");
        licence.setGroupNm("License");
        licence.setName1("山田 太郎");
        licence.setAddress("1-1 Chiyoda, Tokyo");
        licence.setDate1(date(2020, 4, 17));
        licence.setDate2(date(2025, 4, 17));
        licence.setMemoran("renew, then\nat the office");
        dao().save(licence);
        NpgDb card = memo(60, "card");
        card.setNumber1("1234");
        // 1 September 2027. This group's date is exported as "2027/09" and reads back as
        // 2027/09/01 through CalLib.toCalendar.
        card.setDate1(date(2027, 8, 1));
        dao().save(card);
        NpgDb web = memo(20, "web");
        // This date is set, but the export writes no date for group 20, and after an import the
        // memo has none.
        web.setDate1(date(2001, 1, 1));
        dao().save(web);
    }

    private static String day(Long millis) {
        // 0 prints as empty, like a date the export leaves blank.
        return millis == 0 ? "" : CalLib.ymdFmt.format(millis);
    }

    /** The memos by title, as title|group|name1|number1|address|memo|date1|date2. */
    private static List<String> memos() {
        // These keys make the list return every memo, sorted by title, so the expected rows can be
        // compared in order: card, licence, web.
        prefs().edit().putString("Group_key", "0").putString("searchlist_key", "searchlist_full")
                .putString("Sortlist_key", "title").commit();
        List<String> rows = new ArrayList<>();
        for (NpgDb m : dao().list(RuntimeEnvironment.getApplication())) {
            // "" + turns a null field into "null", and replace then blanks it, so a null field and
            // an empty one compare equal.
            rows.add(String.join("|", m.getTitle(), "" + m.getGroupKb(), "" + m.getName1(), "" + m.getNumber1(),
                    "" + m.getAddress(), "" + m.getMemoran(), day(m.getDate1()), day(m.getDate2())).replace("null", ""));
        }
        return rows;
    }

    private static void run(Activity screen, int button) {
        // Idle first so that the confirmation dialog exists. press then confirms and idles again,
        // so the task has finished and shown its result dialog.
        screen.findViewById(button).performClick();
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private static String result() {
        // After run, the latest dialog is the result dialog, and its message says whether the task
        // succeeded.
        return shadowOf(dialog()).getMessage().toString();
    }

    private static String csv(String... fields) {
        return String.join(",", fields);
    }

    @Test
    public void exportWritesTheCsvOrTheDatabaseAndCanSendIt() throws Exception {
        storeMemos();
        ExportActivity export = fromGroupMenu(R.id.data_menu_Export, ExportActivity.class);
        // The default options write a CSV; the licence row has 21 fields.
        run(export, R.id.btnExport);
        assertEquals(export.getString(R.string.success_msg), result());
        // The screen requeries the cursors it manages when it comes back, so none may be left closed.
        assertTrue(shadowOf(export).getManagedCursors().stream().noneMatch(Cursor::isClosed));
        // One line per memo and no header, so three memos give three lines.
        List<String> lines = Files.readAllLines(saved("memorandums.csv").toPath(), StandardCharsets.UTF_8);
        assertEquals(3, lines.size());
        // Rows are matched by prefix because the shorter rows carry further trailing fields.
        // Commas become two spaces, and the line break in the memo becomes two full-width spaces.
        String[] starts = {
            csv("licence  Sato", "110", "License", "山田 太郎", "", "", "", "", "2020/05/17", "2025/05/17",
                    "", "", "", "", "1-1 Chiyoda  Tokyo", "", "", "", "", "renew  then　　at the office", ""),
            csv("card", "60", "", "", "", "", "1234", "", "2027/09", "", ""),
            csv("web", "20", "", "", "", "", "", "", "", "", "")};
        for (String start : starts) {
            assertTrue(start, lines.stream().anyMatch(line -> line.startsWith(start)));
        }

        export.findViewById(R.id.dbExpRadio).performClick();
        // Choosing the database copy hides the CSV options group.
        assertEquals(View.GONE, export.findViewById(R.id.ExCSVGroup).getVisibility());
        export.findViewById(R.id.expSendRadio).performClick();
        run(export, R.id.btnExport);
        // The copy must be byte-for-byte the app's own database file.
        assertArrayEquals(Files.readAllBytes(export.getDatabasePath("memorandums.db").toPath()),
                Files.readAllBytes(saved("memorandums.db").toPath()));
        // With the send option, the started intent wraps an ACTION_SEND in EXTRA_INTENT, as a
        // chooser does, with the copy's file URI as the stream.
        Intent send = shadowOf(export).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(saved("memorandums.db")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void csvExportThenImportGivesBackTheMemosInBothEncodings() {
        storeMemos();
        // The memo added after the export is gone, so an import replaces all memos rather than
        // merging them. Commas stay as two spaces, the line break comes back, and the card's month
        // becomes the 1st.
        List<String> expected = Arrays.asList("card|60||1234|||2027/09/01|",
                "licence  Sato|110|山田 太郎||1-1 Chiyoda  Tokyo|renew  then\nat the office|2020/05/17|2025/05/17",
                "web|20||||||");
        // Each pair exports in one encoding and imports in the same one. The second round starts
        // from the memos the first round imported.
        for (int[] radios : new int[][] {{R.id.exUTF8Radio, R.id.imUTF8Radio}, {R.id.exSJISRadio, R.id.imSJISRadio}}) {
            ExportActivity export = fromGroupMenu(R.id.data_menu_Export, ExportActivity.class);
            export.findViewById(radios[0]).performClick();
            run(export, R.id.btnExport);
            // Added only to the database; a correct import must remove it again.
            dao().save(memo(90, "added after the export"));

            ImportActivity importing = fromGroupMenu(R.id.data_menu_Import, ImportActivity.class);
            importing.findViewById(radios[1]).performClick();
            run(importing, R.id.btnImportCSV);
            assertEquals(importing.getString(R.string.success_msg), result());
            assertEquals(expected, memos());
        }
    }

    @Test
    public void importOfMissingFilesSaysSoAndDatabaseImportRestoresTheCopy() throws Exception {
        // Nothing has been exported yet, so both kinds of import have no file to read.
        ImportActivity importing = fromGroupMenu(R.id.data_menu_Import, ImportActivity.class);
        run(importing, R.id.btnImportCSV);
        // A CSV import failure is reported as "Error: " plus the reason, while a database import
        // failure is reported with the error_msg text.
        assertEquals("Error: " + importing.getString(R.string.csv_impErrEx), result());
        // The same button then imports the database copy instead of the CSV.
        importing.findViewById(R.id.dbTypeRadio).performClick();
        run(importing, R.id.btnImportCSV);
        assertEquals(importing.getString(R.string.error_msg) + importing.getString(R.string.data_impErrEx), result());

        storeMemos();
        ExportActivity export = fromGroupMenu(R.id.data_menu_Export, ExportActivity.class);
        export.findViewById(R.id.dbExpRadio).performClick();
        // Exporting the database copy at three memos lets the later import bring the count back
        // from four to three.
        run(export, R.id.btnExport);
        dao().save(memo(90, "added after the export"));
        assertEquals(4, memos().size());
        // The import screen opened at the start is reused, so it reads the copy that was exported
        // after it opened.
        run(importing, R.id.btnImportCSV);
        assertEquals(importing.getString(R.string.success_msg), result());
        assertEquals(3, memos().size());

        // A CSV with a row cut short is refused whole, and the memos stay.
        Files.write(saved("memorandums.csv").toPath(), Arrays.asList(
                csv("new", "90", "Memo", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""), "cut,90"));
        importing.findViewById(R.id.csvTypeRadio).performClick();
        run(importing, R.id.btnImportCSV);
        assertTrue(result().startsWith(importing.getString(R.string.error_msg)));
        assertEquals(3, memos().size());
    }

    @Test
    public void aCrashIsOfferedAsAMailOnTheNextExportOrImport() throws Exception {
        // Opening the screens installs the handler that writes BugReport, so the JVM's handler is
        // kept here and restored in finally for the other tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            // The loop runs twice so that a crash after the report was deleted is reported again,
            // once accepted and once declined.
            for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                fromGroupMenu(R.id.data_menu_Export, ExportActivity.class);
                Thread crash = new Thread(() -> {
                    throw new IllegalStateException("boom");
                });
                crash.start();
                crash.join();
                // The app's private file, which the handler writes for the crash on the background
                // thread.
                File report = RuntimeEnvironment.getApplication().getFileStreamPath("BugReport");
                assertTrue(report.exists());

                ImportActivity next = fromGroupMenu(R.id.data_menu_Import, ImportActivity.class);
                // The next import screen finds the report and asks about it first.
                assertEquals("ERROR Report", shadowOf(dialog()).getTitle().toString());
                press(button);
                Intent mail = shadowOf(next).getNextStartedActivity();
                // Accepting starts an ACTION_SENDTO whose text holds the exception; declining
                // starts nothing. Either way the report is deleted, so it is offered only once.
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    assertEquals(Intent.ACTION_SENDTO, mail.getAction());
                    assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("IllegalStateException: boom"));
                } else {
                    assertNull(mail);
                }
                assertFalse(report.exists());
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
