/*
 * Robolectric tests of the home-screen widget and the alarms that keep it current. Widgets are
 * placed through ShadowAppWidgetManager and redrawn by option changes, by calling WidgetUpdater
 * directly or by system broadcasts. The tests then read the views the provider produced. Expected
 * names come from NamedaysRepository, so the checks hold whatever the data says for the current
 * day.
 */
package org.zalronex.asuma.namedays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetAndAlarmsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(context);
    private final ShadowAppWidgetManager widgets = shadowOf(manager);
    /**
     * The same preferences the widget reads when it draws, so a commit here changes the next
     * redraw.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    /** Places a widget and resizes it to 250x110 dp max with the given min height in dp. */
    private int place(int minHeight) {
        int id = widgets.createWidget(NamedaysWidget.class, R.layout.namedays_widget);
        Bundle size = new Bundle();
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 250);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 110);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, minHeight);
        // Changing options makes the provider redraw for the new size.
        manager.updateAppWidgetOptions(id, size);
        return id;
    }

    /**
     * Gives null for a hidden view, so a missing row can be asserted as null next to the shown
     * ones.
     */
    private String text(int widget, int view) {
        TextView t = widgets.getViewFor(widget).findViewById(view);
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
    }

    @Test
    public void resizedWidgetShowsTodayTomorrowAndOpensApp() {
        NamedaysRepository repo = new NamedaysRepository(context);
        Calendar day = Calendar.getInstance();
        // For the 5th of March in an English locale this gives "5. March:".
        String date = new SimpleDateFormat("d. MMMM:").format(day.getTime());
        day.add(Calendar.DAY_OF_MONTH, 1);
        // Calendar months start at 0, hence + 1; add rolls past month and year ends, so 31
        // December gives m = 1, d = 1.
        int m = day.get(Calendar.MONTH) + 1, d = day.get(Calendar.DAY_OF_MONTH);
        int id = place(110);
        // At 110 dp minimum height every row shows, with tomorrow's two name lines joined by a
        // newline.
        assertEquals(Arrays.asList(date, repo.getTodayNames(1), repo.getTodayNames(2),
                        "Tomorrow: " + repo.getNamesOn(m, d, 1) + "\n" + repo.getNamesOn(m, d, 2)),
                Arrays.asList(text(id, R.id.appwidget_date), text(id, R.id.appwidget_text),
                        text(id, R.id.appwidget_extended), text(id, R.id.tomorrow)));

        Bundle oneRow = new Bundle();
        oneRow.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 40);
        // Only the minimum height drops to 40 dp: the extended line hides and tomorrow keeps only
        // its first line.
        manager.updateAppWidgetOptions(id, oneRow);
        assertEquals(Arrays.asList(null, "Tomorrow: " + repo.getNamesOn(m, d, 1)),
                Arrays.asList(text(id, R.id.appwidget_extended), text(id, R.id.tomorrow)));

        // A tap on the widget root must open MainActivity.
        widgets.getViewFor(id).findViewById(R.id.appwidget).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void backgroundStylesFillWidgetSize() {
        int bg = 0xFF123456;
        prefs.edit().putInt("widget_bg_color", bg).commit();
        // getPixels below reads a 48 x 48 block and throws if the decoded icon is smaller.
        Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.namedays_w);
        int[] imagePixels = new int[48 * 48];
        image.getPixels(imagePixels, 0, 48, 0, 0, 48, 48);
        int id = place(110);
        for (String style : new String[]{"1", "2", "3"}) {
            prefs.edit().putString("widget_style", style).commit();
            // An empty bundle still counts as an options change, so the widget redraws in the
            // style just stored.
            manager.updateAppWidgetOptions(id, new Bundle());
            ImageView back = widgets.getViewFor(id).findViewById(R.id.backpic);
            Bitmap bm = ((BitmapDrawable) back.getDrawable()).getBitmap();
            // x = 249 is the last column of a 250-wide bitmap and y = 55 is half of 110.
            int right = bm.getPixel(249, 55), centre = bm.getPixel(60, 55);
            assertEquals(style, Arrays.asList(250, 110), Arrays.asList(bm.getWidth(), bm.getHeight()));
            // Style 1 draws the image, so the edge pixel must be one of the icon's. Styles 2 and 3
            // paint the colour in the middle, and only style 3 reaches the right edge; style 2
            // leaves it transparent (0).
            if (style.equals("1"))
                assertTrue(style, Arrays.stream(imagePixels).anyMatch(p -> p == right));
            else
                assertEquals(style, Arrays.asList(style.equals("3") ? bg : 0, bg), Arrays.asList(right, centre));
        }
    }

    @Test
    public void hourlyUpdateRedrawsAllWidgets() {
        int first = place(110), second = place(40);
        prefs.edit().putBoolean("widget_showtomorrow", false).commit();
        // Called directly as the hourly alarm would be; both widgets, whatever their size, must
        // then lose the tomorrow row.
        new WidgetUpdater().onReceive(context, new Intent(context, WidgetUpdater.class));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(null, null), Arrays.asList(text(first, R.id.tomorrow), text(second, R.id.tomorrow)));
    }

    @Test
    public void bootSchedulesAlarmsAndClockChangeReschedulesDaily() {
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        // Ordered as scheduled() sorts: 3600000 sorts before 86400000 as text, so the hourly entry
        // is first.
        List<String> expected = Arrays.asList(AlarmManager.INTERVAL_HOUR + " " + WidgetUpdater.class.getName(),
                AlarmManager.INTERVAL_DAY + " " + Updater.class.getName());
        // An implicit broadcast, delivered to whichever receiver the app registers for it.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(expected, scheduled(alarms));

        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, 7);
        time.set(Calendar.MINUTE, 30);
        prefs.edit().putLong("update_time", time.getTimeInMillis()).commit();
        // Taken before the broadcast, so any trigger computed from it lies after now.
        long now = System.currentTimeMillis();
        context.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        ShadowLooper.idleMainLooper();
        // Still one alarm of each kind, so rescheduling replaces the daily alarm rather than
        // adding one.
        assertEquals(expected, scheduled(alarms));
        time.setTimeInMillis(alarms.getScheduledAlarms().stream()
                .filter(a -> a.interval == AlarmManager.INTERVAL_DAY).findFirst().get().triggerAtTime);
        assertEquals(Arrays.asList(7, 30), Arrays.asList(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE)));
        // The trigger must be the next 07:30: if now is 07:31, that is tomorrow, just under a day
        // away, with 61 s of allowance beyond the day.
        assertTrue(time.getTimeInMillis() > now && time.getTimeInMillis() <= now + AlarmManager.INTERVAL_DAY + 61000);
    }

    /** "interval receiver" of each alarm, hourly first. */
    private static List<String> scheduled(ShadowAlarmManager alarms) {
        // Each alarm's target comes from the intent saved in its PendingIntent, and sorting
        // removes any dependence on scheduling order.
        return alarms.getScheduledAlarms().stream()
                .map(a -> a.interval + " " + shadowOf(a.operation).getSavedIntent().getComponent().getClassName())
                .sorted().toList();
    }
}
