/*
 * Exercises MainActivity's three tabs, and the NamedaysRepository queries behind them, against the
 * real names database and the fake contacts provider. The calendar tab's text is checked against
 * getNamesOn (traditional names bold, then extended names smaller), the contacts tab against a
 * week of upcoming name days, and the search tab against searchNames. Most expected names come
 * from the repository for dates relative to today, so those tests pass on any run date; the search
 * and matching tests pin fixed dates and names.
 */
package org.zalronex.asuma.namedays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import common.NameDay;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private NamedaysRepository repo;

    @Before
    public void setUp() {
        repo = new NamedaysRepository(app);
        FakeContacts.install();
        // ContactLoadTask's background part runs at once; its results still come through the Looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private MainActivity start(int page) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab(activity, page);
        return activity;
    }

    /** Jumps to the tab without the slide, so pages out of reach are dropped as when a slide ends. */
    private static void tab(MainActivity activity, int page) {
        activity.viewPager.setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The row a list shows: the name, then the date as dd.mm. */
    private static void assertRow(ListView list, int i, String name, NameDay on) {
        // A null convertView makes the adapter inflate a fresh row.
        View row = list.getAdapter().getView(i, null, list);
        assertEquals(name, text(row, android.R.id.text1));
        assertEquals(String.format("%02d.%02d.", on.day, on.month), text(row, android.R.id.text2));
    }

    private List<NameDay> namesIn(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Calendar months start at 0 while the repository takes 1–12: on 30 December, days 3 gives
        // 2 January, so month 1, day 2.
        return repo.getNamedays(c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    private static List<String> names(List<NameDay> list) {
        List<String> r = new ArrayList<>();
        for (NameDay n : list)
            r.add(n.name);
        return r;
    }

    /** The text under the spans that make it bold, or else smaller. */
    private static String under(Spanned t, boolean bold) {
        StringBuilder r = new StringBuilder();
        // Collects the text under every matching span in the order getSpans returns them; trim
        // drops whitespace at the ends.
        for (Object s : t.getSpans(0, t.length(), Object.class))
            if (bold ? s instanceof StyleSpan && ((StyleSpan) s).getStyle() == Typeface.BOLD
                    : s instanceof RelativeSizeSpan && ((RelativeSizeSpan) s).getSizeChange() < 1)
                r.append(t, t.getSpanStart(s), t.getSpanEnd(s));
        return r.toString().trim();
    }

    private void assertShows(MainActivity activity, int month, int day) {
        // Kind 1 asks for traditional names and kind 2 for extended ones. The view must hold both,
        // split by a newline, with bold on the first and a smaller size on the second.
        String traditional = repo.getNamesOn(month, day, 1), extended = repo.getNamesOn(month, day, 2);
        Spanned text = (Spanned) ((TextView) activity.findViewById(R.id.namestoday)).getText();
        assertEquals(traditional + "\n" + extended, text.toString());
        assertEquals(traditional, under(text, true));
        assertEquals(extended, under(text, false));
    }

    private static CalendarCellView findCell(View v, String day) {
        // With day null this matches today's cell; otherwise it matches a cell of the shown month
        // whose number reads day, so the same number from a neighbouring month in the grid is
        // passed over.
        if (v instanceof CalendarCellView) {
            CalendarCellView c = (CalendarCellView) v;
            return (day == null ? c.isToday() : c.isCurrentMonth()
                    && c.getDayOfMonthTextView().getText().toString().equals(day)) ? c : null;
        }
        // Searches child views depth-first, and the first match wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            CalendarCellView c = findCell(((ViewGroup) v).getChildAt(i), day);
            if (c != null)
                return c;
        }
        return null;
    }

    @Test
    public void calendarShowsNamesOfTodayAndOfATappedDateAndReselectsItOnReturn() {
        MainActivity activity = start(0);
        Calendar now = Calendar.getInstance();
        int month = now.get(Calendar.MONTH) + 1, today = now.get(Calendar.DAY_OF_MONTH);
        assertShows(activity, month, today);

        // Any day other than today, so the tap changes the selection; days 15 and 16 exist in
        // every month.
        int target = today == 15 ? 16 : 15;
        // a day of the month that holds today, tapped
        View grid = (View) findCell(activity.findViewById(R.id.calendarView), null).getParent().getParent();
        findCell(grid, "" + target).performClick();
        assertShows(activity, month, target);

        // Leaving for tab 2 drops the calendar page and coming back rebuilds it, which must select
        // the tapped date again.
        tab(activity, 2);
        tab(activity, 0);
        Date selected = ((CalendarPickerView) activity.findViewById(R.id.calendarView)).getSelectedDate();
        assertEquals(target, selected.getDate());
        // Date months are 0-based, hence month - 1.
        assertEquals(month - 1, selected.getMonth());
        assertShows(activity, month, target);
    }

    /** The first name of the first date with names from today + days on (02-29 has none). */
    private NameDay firstFrom(int days) {
        List<NameDay> names = namesIn(days);
        return names.isEmpty() ? firstFrom(days + 1) : names.get(0);
    }

    @Test
    public void contactsTabListsThisWeeksNameDaysAndOpensOne() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // first falls today or soon after, later three or more days on, and the third contact's
        // date seven or more days on, which falls outside the list.
        NameDay first = firstFrom(0), later = firstFrom(3);
        FakeContacts.add(2, later.name + " Kalniņš");
        FakeContacts.add(3, first.name + " Bērziņa");
        FakeContacts.add(4, firstFrom(7).name + " Ozola");
        MainActivity activity = start(1);

        ListView list = activity.findViewById(R.id.contactList);
        // Only two rows, ordered by date: contact 3 comes first even though it was added after
        // contact 2.
        assertEquals(2, list.getCount());
        assertRow(list, 0, first.name + " Bērziņa", first);
        assertRow(list, 1, later.name + " Kalniņš", later);
        assertEquals(View.GONE, activity.findViewById(R.id.contactText).getVisibility());

        shadowOf(list).performItemClick(1);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // Clicking row 1 opens contact 2's entry, its id appended to the Contacts URI.
        assertEquals(ContactsContract.Contacts.CONTENT_URI + "/2", open.getData().toString());
    }

    @Test
    public void contactsTabReopenedDuringALoadListsEachContactOnce() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        FakeContacts.add(1, firstFrom(0).name + " Bērziņa");
        List<Runnable> loads = new ArrayList<>();
        // Loads are queued instead of run, so leaving and returning to the tab adds a second load
        // before the first finishes; running both must still show the contact only once.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        MainActivity activity = start(1);
        tab(activity, 0);
        tab(activity, 1);
        loads.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ListView) activity.findViewById(R.id.contactList)).getCount());
    }

    @Test
    public void contactsTabWithoutPermissionSaysSoAndAsksForIt() {
        FakeContacts.add(1, firstFrom(0).name + " Bērziņa");
        MainActivity activity = start(1);
        assertEquals("sorry ap is not granted to access contacts", text(activity.findViewById(R.id.pager), R.id.contactText));
        assertEquals(Manifest.permission.READ_CONTACTS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, ((ListView) activity.findViewById(R.id.contactList)).getCount());
    }

    @Test
    public void contactsTabWithoutMatchesShowsNoContacts() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        FakeContacts.add(1, "Zzz Qqq");
        MainActivity activity = start(1);
        TextView message = activity.findViewById(R.id.contactText);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(activity.getString(R.string.no_contacts), message.getText().toString());
    }

    private static List<String> shown(ListView list) {
        List<String> r = new ArrayList<>();
        // Reads adapter items rather than child views, so rows off screen count too.
        for (int i = 0; i < list.getCount(); i++)
            r.add(((NameDay) list.getItemAtPosition(i)).name);
        return r;
    }

    @Test
    public void searchTabListsMatchesOfTwoOrMoreLettersAndOpensDetails() {
        MainActivity activity = start(2);
        ListView results = activity.findViewById(R.id.results);
        EditText search = activity.findViewById(R.id.namesearch);
        View ok = activity.findViewById(R.id.okbutton);
        // Before any search, the results list today's names.
        assertEquals(names(namesIn(0)), shown(results));

        search.setText("Ivo");
        ok.performClick();
        List<String> ivo = names(repo.searchNames("Ivo"));
        assertEquals(ivo, shown(results));
        // Ivo's row reads "02.01.", since the NameDay passed here gives day 2 of month 1.
        assertRow(results, 0, "Ivo", new NameDay("Ivo", 1, 2));
        // One letter is too short, so the search is skipped and the last results stay.
        search.setText("I");
        ok.performClick();
        assertEquals(ivo, shown(results));

        search.setText("Ilva");
        // The keyboard's search action runs the same search as the button.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        List<String> ilva = names(repo.searchNames("Ilva"));
        assertEquals(ilva, shown(results));
        search.setText("I");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(ilva, shown(results));

        // Row 1 of the Ilva results is Ilvars, which is sent in the NAME extra.
        shadowOf(results).performItemClick(1);
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Ilvars", details.getStringExtra("NAME"));
    }

    @Test
    public void searchRanksExactPrefixOtherThenAlphabeticallyEmptyGivesAll() {
        // For "Anna" the ranking is the exact name, then names starting with it in alphabetical
        // order, then names holding it elsewhere, also alphabetical.
        assertEquals(List.of("Anna", "Annabella", "Annaklāra", "Annamarija", "Adrianna", "Arianna"),
                names(repo.searchNames("Anna")).subList(0, 6));
        List<NameDay> all = repo.searchNames("");
        // An empty query returns every row, 5652 of them, beginning with 1 January's traditional
        // names and then its extended ones.
        assertEquals(5652, all.size());
        assertEquals(List.of("Laimnesis", "Solvita", "Solvija", "Afra"), names(all).subList(0, 4));
    }

    @Test
    public void namesOnFiltersTraditionalOrExtendedAndJoinsWithCommas() {
        String ext = "Afra, Afrodīte, Agunda, Agurs, Januārija, Laimstars, Soleda, Solita, Solveta";
        // Kind 0 gives both lists, traditional first; 29 February has no names, so the result is
        // an empty string.
        assertEquals("Laimnesis, Solvita, Solvija", repo.getNamesOn(1, 1, 1));
        assertEquals(ext, repo.getNamesOn(1, 1, 2));
        assertEquals("Laimnesis, Solvita, Solvija, " + ext, repo.getNamesOn(1, 1, 0));
        assertEquals("", repo.getNamesOn(2, 29, 0));
    }

    @Test
    public void matchContactsFindsWholeNamesIgnoringCaseWithPhone() {
        FakeContacts.add(1, "anna berzina", "67 123 456", "+371 2612 3456", "112");
        FakeContacts.add(2, "Annamarija Ozola", "+371 2000 0000");
        FakeContacts.add(3, "Liepa ANNA", "6712");
        ArrayList<NameDay> july26 = repo.getNamedays(7, 26);
        // Without the permission, matchContacts returns null instead of a list.
        assertNull(repo.matchContacts(july26));

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Names match as whole words, ignoring case: "anna berzina" and "Liepa ANNA" match Anna on
        // 26 July, while "Annamarija Ozola" doesn't. Of contact 1's three numbers only the second
        // is kept, and contact 3's number gives an empty phone.
        List<Contact> found = repo.matchContacts(july26);
        assertEquals(2, found.size());
        Contact anna = found.get(0), liepa = found.get(1);
        assertEquals("1 26.7 +371 2612 3456", anna.contactId + " " + anna.day + "." + anna.month + " " + anna.phone);
        assertEquals("3 26.7 ", liepa.contactId + " " + liepa.day + "." + liepa.month + " " + liepa.phone);
    }
}
