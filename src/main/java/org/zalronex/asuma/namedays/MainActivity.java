/*
 * Hosts the three-page main screen: a calendar of name days, contacts whose name days fall in the
 * coming week, and a name search. onCreate settles preferences and permissions, schedules alarms
 * through PoolReceiver, and creates the shared NamedaysRepository. It then attaches a
 * SectionsPagerAdapter whose PlaceholderFragment pages build their views by section number. The
 * pages share static fields: day and month hold the selected date, todayNames feeds both the
 * calendar selection and the search results, and ContactLoadTask fills contactNames for the
 * contacts list. DetailsActivity also calls the static helpers loadLocale and applyTheme before it
 * sets its layout.
 */
package org.zalronex.asuma.namedays;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.tabs.TabLayout;
import com.squareup.timessquare.CalendarPickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import common.AppPrefs;
import common.NameDay;
import helpers.ContactsAdapter;
import helpers.NameDayListAdapter;

public class MainActivity extends AppCompatActivity {

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    ViewPager viewPager;
    /**
     * Maps pager positions to PlaceholderFragment sections and supplies the tab titles.
     */
    SectionsPagerAdapter pagerAdapter;

    /**
     * These are views of the contacts page, static so the activity and ContactLoadTask can reach
     * them; they stay null until that page's view is created.
     */
    static ListView contactList;
    static TextView contactText;

    /**
     * The application context, set in onCreate; the list adapters, the contact-open intent and
     * loadLocale use it. It is null before that.
     */
    private static Context appContext;
    static NamedaysRepository repository;

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * The selected date, with month 1-based (1 to 12) and day as the day of month; both are 0
     * until onCreate's first calendar build or a date selection sets them.
     */
    static int day = 0;
    static int month = 0;
    /**
     * The search page's adapter is built on this list object, so the calendar and search code
     * refill it with clear and addAll.
     */
    static ArrayList<NameDay> todayNames = new ArrayList<>();
    static ArrayList<Contact> contactNames = new ArrayList<>();
    /**
     * The last contacts loader started, kept so the next visit to the contacts page can cancel it.
     */
    ContactLoadTask contactLoadTask;

    /**
     * Set in onCreate so the next calendar page build jumps to today once; that build clears it
     * again.
     */
    static boolean updateToday = false;

    /**
     * The value "default" keeps the device locale, and any other value is used as a language code,
     * e.g. "en" gives new Locale("en"). The process default is changed, the given context's
     * resources are updated in place, and a new configured context is returned. On an exception
     * the original context comes back unchanged. The shown callers ignore the return value and
     * rely on the in-place update.
     */
    public static Context applyLocale(String lang, Context context) {
        try {
            Locale locale;
            if (lang.equals("default")) {
                locale = Locale.getDefault();
            } else {
                locale = new Locale(lang);
            }

            Locale.setDefault(locale);

            Resources resources = context.getResources();
            Configuration configuration = new Configuration(resources.getConfiguration());
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            configuration.setLocale(locale);

            context = context.createConfigurationContext(configuration);
            resources.updateConfiguration(configuration, displayMetrics);
            return context;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return context;
    }

    /**
     * Reads "application_lang" through the static app context. If that lookup throws, the language
     * stays "default".
     */
    public static Context loadLocale(Context context) {
        String language = "default";
        try {
            AppPrefs appPrefs = new AppPrefs(getAppContext());
            SharedPreferences prefs = appPrefs.getPreferences();
            language = prefs.getString("application_lang", "default");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return applyLocale(language, context);
    }

    /**
     * Maps "application_theme": "D" forces light, "N" forces dark, and any other value or any
     * exception follows the system setting.
     */
    public static void applyTheme(Context context) {
        try {
            AppPrefs appPrefs = new AppPrefs(context);
            SharedPreferences prefs = appPrefs.getPreferences();
            String theme = prefs.getString("application_theme", "default");
            int nightMode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
            switch (theme) {
                case "D":
                    nightMode = AppCompatDelegate.MODE_NIGHT_NO;
                    break;
                case "N":
                    nightMode = AppCompatDelegate.MODE_NIGHT_YES;
                    break;
            }
            AppCompatDelegate.setDefaultNightMode(nightMode);
        } catch (Exception ex) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }

    private ActivityResultLauncher permissionLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The calendar page then starts on today's date the first time it is built after this
        // launch.
        updateToday = true;
        MobileAds.initialize(this.getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AppPrefs appPrefs = new AppPrefs(this);
        // contact notifications can't stay enabled without the contacts permission
        if (!ContactsReader.hasContactsPermission(this)
                && appPrefs.getPreferences().getBoolean("notification_if_contacts", false)) {
            // Turns the stored flag off so the setting matches the missing permission.
            SharedPreferences.Editor editor = appPrefs.getPreferences().edit();
            editor.putBoolean("notification_if_contacts", false);
            editor.apply();
        }

        permissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    result.getResultCode();
                }
        );
        // request the permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.SET_ALARM) != PackageManager.PERMISSION_GRANTED) {
            // Request code 2 is the one onRequestPermissionsResult handles to reschedule the
            // alarms.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SET_ALARM}, 2);
        }
        // notifications need POST_NOTIFICATIONS permission
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // This runtime permission exists only from API 33; its request code 1 has no case
                // in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
            }
        }
        // Initialize the update time if none is defined by the user
        if (appPrefs.getPreferences().getLong("update_time", 0) == 0) {
            SharedPreferences.Editor editor = appPrefs.getPreferences().edit();
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 10); // 10AM by default
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            // Stored as epoch milliseconds for today at 10:00:00; a stored 0 is what counts as
            // unset.
            editor.putLong("update_time", calendar.getTimeInMillis());
            editor.apply();
        }

        // Set before the layout and the pager, so fragment views created afterwards find a
        // non-null app context.
        appContext = getApplicationContext();
        setContentView(R.layout.activity_main);
        // Alarms are scheduled on every launch, and the same two calls run again once SET_ALARM is
        // granted.
        PoolReceiver.scheduleDailyNotification(this, 0, 0);
        PoolReceiver.scheduleWidgetUpdates(this, 0);
        // Created before the pager adapter is attached, because every page reads names from it.
        repository = new NamedaysRepository(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Create the adapter that will return a fragment for each of the
        // primary sections of the activity.
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);

        // tab indicator for the view pager
        TabLayout tabLayout = findViewById(R.id.tabs);
        // The tab titles come from SectionsPagerAdapter.getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 is section 1, the calendar page.
                if (position == 0) {
                    CalendarPickerView view = findViewById(R.id.calendarView);
                    // Does nothing if the calendar page's view has not been created yet.
                    if (view == null) return;
                    // manually update the selection in case the page has just been created
                    Calendar calendar = Calendar.getInstance();
                    // Calendar months are 0-based while the static month is 1-based; e.g. month 3,
                    // day 14 sets MONTH to 2.
                    calendar.set(Calendar.MONTH, month - 1);
                    calendar.set(Calendar.DAY_OF_MONTH, day);
                    // update names
                    todayNames = repository.getNamedays(month, day);
                    view.selectDate(calendar.getTime());
                }
                if (position == 1) {   // contact list
                    ContactsAdapter adapter;
                    ListView list = findViewById(R.id.contactList);
                    String contactsPermissionDenied = "sorry ap is not granted to access contacts";
                    // Without contacts access the page shows a fixed message, and on API 23 and
                    // above it asks for READ_CONTACTS with request code 1. That code has no case
                    // in onRequestPermissionsResult.
                    if (!AppPrefs.isContactsGranted(MainActivity.this)) {
                        contactText.setText(contactsPermissionDenied);
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            MainActivity.this.requestPermissions(
                                    new String[]{Manifest.permission.READ_CONTACTS}, 1);
                        }
                    } else {
                        // populate contacts
                        if (contactLoadTask != null) contactLoadTask.cancel(false);
                        // The old task is cancelled without interrupting it, so it may keep
                        // running. Its onProgressUpdate adds nothing once it is cancelled, so the
                        // cleared list gets only the new task's results.
                        contactNames.clear();
                        contactLoadTask = new ContactLoadTask();
                        contactLoadTask.execute();
                        // The adapter wraps contactNames, so this call shows the cleared list at
                        // once, before any results arrive.
                        adapter = ((ContactsAdapter) list.getAdapter());
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Each known item opens its own screen and consumes the event; other ids go to the
            // superclass.
            case R.id.action_settings:
                Intent intent = new Intent(this, SettingsActivity2.class);
                startActivity(intent);
                return true;
            case R.id.action_send_congratulation:
                intent = new Intent(this, SendSMSActivity.class);
                startActivity(intent);
                return true;
            case R.id.action_privacy:
                intent = new Intent(this, PrivacyViewerActivity.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // reschedule the alarms once SET_ALARM has been granted
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 2, the SET_ALARM request, is acted on; other codes are only passed to
        // the superclass.
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("namedays", "SET_ALARM granted");
                    PoolReceiver.scheduleDailyNotification(this, 0, 0);
                    PoolReceiver.scheduleWidgetUpdates(this, 0);
                } else
                    Log.d("namedays", "SET_ALARM denied");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied again on each resume, so a language or theme chosen elsewhere takes effect when
        // this screen returns to the front.
        loadLocale(this);
        applyTheme(this);
    }

    /**
     * Finds contacts whose name days fall in the seven days starting today and appends them to
     * contactNames one day at a time. It takes the contacts page's adapter when constructed, so it
     * must be created after that page's view exists.
     */
    private class ContactLoadTask extends AsyncTask<Void, ArrayList<Contact>, Void> {

        ContactsAdapter adapter;

        public ContactLoadTask() {
            super();
            adapter = ((ContactsAdapter) contactList.getAdapter());
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ArrayList<NameDay> today;
            Calendar calendar = Calendar.getInstance();
            // collect the matching contacts for the coming week
            for (int j = 0; j < 7; j++) {
                // Calendar months are 0-based, hence the +1. Adding one day rolls over month and
                // year ends, so 31 December is followed by 1 January.
                today = repository.getNamedays(calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH));
                calendar.add(Calendar.DAY_OF_MONTH,1);
                // Publishes after each day so the list fills in gradually, on the main thread.
                publishProgress(repository.matchContacts(today));
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(ArrayList<Contact>... found) {
            super.onProgressUpdate(found);
            // Runs on the main thread; a cancelled task adds nothing, so stale results do not mix
            // into a newer task's list.
            if (!isCancelled()) contactNames.addAll(found[0]);
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Not called for a cancelled task. The empty-state text appears when no contact
            // matched on any of the seven days.
            adapter.notifyDataSetChanged();
            if (contactNames.size() == 0) {
                contactText.setVisibility(View.VISIBLE);
            } else
                contactText.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Builds one pager page from its section number: 1 is the calendar, 2 the contacts and 3 the
     * search. Any other number gives no view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onResume() {
            // The saved language is applied again before the page resumes, so its strings follow
            // the setting.
            loadLocale(getContext());
            super.onResume();
        }

        @Override
        public View onCreateView(
                LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            loadLocale(getContext());
            // A missing argument gives 0, which falls to the default case and returns no view.
            int sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER, 0);
            View rootView;
            switch (sectionNumber) {
                case 1:
                    rootView = inflater.inflate(R.layout.calendar, container, false);
                    AdView adView = rootView.findViewById(R.id.adViewCalendar);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);

                    final TextView namesToday = rootView.findViewById(R.id.namestoday);
                    final CalendarPickerView calendarView = rootView.findViewById(R.id.calendarView);

                    // min and max date for calendar
                    Calendar nextYear = Calendar.getInstance();
                    // The selectable range runs from ten years back to twenty years ahead, with
                    // today selected.
                    nextYear.add(Calendar.YEAR, 20);
                    Calendar lastYear = Calendar.getInstance();
                    lastYear.add(Calendar.YEAR, -10);
                    Date today = new Date();

                    calendarView.init(lastYear.getTime(), nextYear.getTime())
                            .withSelectedDate(today);
                    calendarView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
                        @Override
                        public void onDateSelected(Date date) {
                            // Date.getMonth is 0-based and getDate is the day of month, so the
                            // repository is asked with m + 1; for a date in March, m is 2 and
                            // month becomes 3.
                            int m = date.getMonth();
                            int d = date.getDate();
                            // Both calls ask for the same date and differ only in their last
                            // argument; the first result is shown bold and the second in small
                            // text.
                            Spanned text = Html.fromHtml("<b>" + repository.getNamesOn(m + 1, d, 1) + "</b><br/><small>" +
                                    repository.getNamesOn(m + 1, d, 2));
                            namesToday.setText(text);
                            day = d;
                            month = m + 1;
                            // Clear and addAll keep the list object that the search page's adapter
                            // wraps, so that list now holds this day's names.
                            todayNames.clear();
                            todayNames.addAll(repository.getNamedays(month, day));
                        }

                        @Override
                        public void onDateUnselected(Date date) {

                        }
                    });
                    // start in a today if needed
                    if (updateToday) {
                        // Runs once per activity launch; later rebuilds of this page keep the last
                        // selected date from the static day and month.
                        Calendar myCalendar = Calendar.getInstance();
                        day = myCalendar.get(Calendar.DAY_OF_MONTH);
                        month = myCalendar.get(Calendar.MONTH) + 1;
                        todayNames.clear();
                        todayNames.addAll(repository.getNamedays(month, day));
                        updateToday = false;
                    }

                    // Shows names for the static date, which is today on the first build and the
                    // last selected date after that.
                    Spanned text = Html.fromHtml("<b>" + repository.getNamesOn(month, day, 1) + "</b><br/><small>" +
                            repository.getNamesOn(month, day, 2));
                    namesToday.setText(text);

                    break;

                case 2:
                    // contact list here
                    rootView = inflater.inflate(R.layout.contacts, container, false);
                    AdView adViewEvents = rootView.findViewById(R.id.adViewEvents);
                    AdRequest adEventsRequest = new AdRequest.Builder().build();
                    adViewEvents.loadAd(adEventsRequest);
                    contactList = rootView.findViewById(R.id.contactList);

                    contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, final View view,
                                                int position, long id) {
                            // get the selected item
                            final Contact contact = (Contact) parent.getItemAtPosition(position);
                            // open the contact
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            // Needed because the activity is started from the application context
                            // rather than from an activity.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Builds the contact's URI by appending its id to the contacts content
                            // URI, e.g. "/42" for contactId 42.
                            i.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                                    String.valueOf(contact.contactId)));
                            appContext.startActivity(i);
                        }
                    });

                    // The adapter wraps the static contactNames list that ContactLoadTask fills.
                    ContactsAdapter contactsListAdapter = new ContactsAdapter(MainActivity.getAppContext(), contactNames);
                    contactList.setAdapter(contactsListAdapter);
                    contactText = rootView.findViewById(R.id.contactText);
                    // The default empty-state text; the permission branch in onPageSelected may
                    // replace it.
                    contactText.setText(getString(R.string.no_contacts));
                    break;

                case 3:
                    rootView = inflater.inflate(R.layout.search, container, false);
                    final AutoCompleteTextView nameSearch = rootView.findViewById(R.id.namesearch);
                    final ListView results = rootView.findViewById(R.id.results);

                    AdView adViewSearch = rootView.findViewById(R.id.adView);
                    AdRequest adRequestSearch = new AdRequest.Builder().build();
                    adViewSearch.loadAd(adRequestSearch);

                    // Wraps the shared todayNames list, so it shows the calendar's selected day
                    // until a search replaces the names.
                    final NameDayListAdapter adapter = new NameDayListAdapter(getAppContext(), todayNames);
                    results.setAdapter(adapter);

                    // Picking a suggestion searches at once, with no minimum length.
                    nameSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            todayNames.clear();
                            todayNames.addAll(repository.searchNames(nameSearch.getText().toString()));
                            adapter.notifyDataSetChanged();
                        }
                    });

                    nameSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                                // The keyboard search needs at least two characters; shorter text
                                // returns false and leaves focus and the keyboard unchanged.
                                if (textView.getText().length() > 1) {
                                    todayNames.clear();
                                    todayNames.addAll(repository.searchNames(textView.getText().toString()));
                                    adapter.notifyDataSetChanged();
                                } else return false;

                                // After a search, focus is dropped and the keyboard is hidden.
                                textView.clearFocus();
                                InputMethodManager in = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                                in.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                                return true;
                            }
                            return false;
                        }
                    });

                    final Button ok = rootView.findViewById(R.id.okbutton);
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The same two-character minimum as the keyboard search.
                            if (nameSearch.getText().length() < 2) return;
                            todayNames.clear();
                            todayNames.addAll(repository.searchNames(nameSearch.getText().toString()));
                            adapter.notifyDataSetChanged();
                        }
                    });

                    results.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, final View view,
                                                int position, long id) {
                            // get the selected item
                            final NameDay nameDay = (NameDay) parent.getItemAtPosition(position);
                            // open the details page
                            Log.d("namedays", "clicked on " + nameDay.name);
                            // DetailsActivity reads the name back from the "NAME" extra.
                            Intent i = new Intent(getAppContext(), DetailsActivity.class);
                            i.putExtra("NAME", nameDay.name);
                            startActivity(i);

                        }
                    });

                    // The search field's suggestions come from the repository.
                    nameSearch.setAdapter(repository.getNameAdapter());
                    break;

                default:
                    return null;
            }

            return rootView;
        }
    }

    /**
     * Returns a fragment corresponding to one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Pager positions 0 to 2 map to section numbers 1 to 3, so position 1 builds the contacts
         * page.
         */
        @Override
        public Fragment getItem(int position) {
            // Return a PlaceholderFragment for the given page.
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.title_section1);
                case 1:
                    return getString(R.string.title_section2);
                case 2:
                    return getString(R.string.title_section3);
            }
            // Positions outside 0 to 2 have no title.
            return null;
        }
    }
}
