/*
 * Renders the home-screen widget that shows today's names, extended names, the date and,
 * optionally, tomorrow's names over a drawn background. Every refresh path ends in updateWidget.
 * It builds a fresh RemoteViews for one widget id from repository data, user preferences and the
 * widget's current size, then pushes it through AppWidgetManager. Refreshes come from the system
 * update callback, from resizes, and from the custom updateAction broadcast, which onReceive turns
 * into an update of every placed instance of this provider.
 */
package org.zalronex.asuma.namedays;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import common.AppPrefs;

public class NamedaysWidget extends AppWidgetProvider
{
    /**
     * Action string of the broadcast that forces a refresh of all instances; it is also the log
     * tag for refresh errors. Senders must target this class, as SettingsActivity does, because
     * onReceive compares the action exactly.
     */
    public static String updateAction="WIDGET_UPDATE";
    /**
     * Builds and applies the complete view for one widget id and keeps nothing between calls, so
     * sizes, text and background are recomputed each time. Any exception is logged,
     * updateAppWidget is then never reached, and the widget keeps what it last showed.
     */
    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId)
    {
        try {
            MainActivity.loadLocale(context);
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.namedays_widget);
            NamedaysRepository repo = new NamedaysRepository(context);

            AppPrefs prefs = new AppPrefs(context);
            // Get window manager
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Get our display information
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);


            float density = metrics.density;

            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            // Widget options are in dp, and multiplying by the display density gives the bitmap
            // size in pixels. For example, a max width of 250 dp at density 2.0 gives 500 px.
            int width = (int) (options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH) * density);
            int height = (int) (options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT) * density);
            int height_cur = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            // Converts the min height in dp to a row count by adding 30 and dividing by 70 per
            // row: 40 dp gives 1, 110 dp gives 2, 180 dp gives 3 and 250 dp gives 4. Under 40 dp
            // this yields 0, which, like 1 or anything above 4, falls to the smallest text sizes
            // below.
            int height_rows = (height_cur + /*padding*/30) / 70;
            // text sizes in sp, chosen by widget height in rows
            int date_size, text_size, extended_size_sc, tomorrow_size;
            if (height_rows == 2) {
                text_size = 22;
                extended_size_sc = 12;
                date_size = 16;
                tomorrow_size = 12;
            } else if (height_rows == 3) {
                text_size = 24;
                extended_size_sc = 16;
                date_size = 24;
                tomorrow_size = 16;
            } else if (height_rows == 4) {
                text_size = 28;
                extended_size_sc = 20;
                date_size = 30;
                tomorrow_size = 18;
            } else {
                text_size = 16;
                extended_size_sc = 12;
                date_size = 16;
                tomorrow_size = 12;
            }

            // Colours come from the preferences, with integer resources as defaults when none is
            // stored. The same text colour is applied to every text view.
            int bgColor=prefs.getPreferences().getInt("widget_bg_color", context.getResources().getInteger(R.integer.widget_bg_color));
            int textColor=prefs.getPreferences().getInt("widget_text_color", context.getResources().getInteger(R.integer.widget_text_color));


            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(context.getResources(), R.id.backpic, boundsOptions);


            Calendar c = Calendar.getInstance();
            // getTodayNames is called with 1 for the main line and 2 for the extended line, and
            // the same level numbers are passed to getNamesOn for tomorrow.
            String todayNames=repo.getTodayNames(1);

            views.setTextViewText(R.id.appwidget_text, todayNames);
            views.setTextColor(R.id.appwidget_text, textColor);
            views.setTextViewTextSize(R.id.appwidget_text, TypedValue.COMPLEX_UNIT_SP, text_size);
            String extendedNames=repo.getTodayNames(2);
            views.setTextViewText(R.id.appwidget_extended, extendedNames);
            views.setTextColor(R.id.appwidget_extended, textColor);
            views.setTextViewTextSize(R.id.appwidget_extended, TypedValue.COMPLEX_UNIT_SP, extended_size_sc);
            if (height_rows < 2)//only one row, no room for extended text
                views.setViewVisibility(R.id.appwidget_extended, View.GONE);
            else
                views.setViewVisibility(R.id.appwidget_extended, View.VISIBLE);

            // The pattern gives the day number, a dot, the full month name and a trailing colon,
            // formatted in the default locale.
            SimpleDateFormat formatter = new SimpleDateFormat("d. MMMM:");
            // The date text must be formatted before the calendar is moved forward one day for
            // tomorrow's names below.
            String dateText= formatter.format(c.getTime());
            views.setTextViewText(R.id.appwidget_date, dateText);
            views.setTextColor(R.id.appwidget_date, textColor);
            views.setTextViewTextSize(R.id.appwidget_date, TypedValue.COMPLEX_UNIT_SP, date_size);

            if (prefs.getPreferences().getBoolean("widget_showtomorrow",true)) {
                // Calendar.add rolls over month and year ends, so the last day of a month gives
                // the first of the next.
                c.add(Calendar.DAY_OF_MONTH, 1);

                // Calendar.MONTH is zero based, so 1 is added to pass months as 1 to 12.
                String tomorrownames = repo.getNamesOn(c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH), 1);
                // Tomorrow's extended names are appended on a second line only when the widget has
                // at least two rows.
                if (height_rows > 1)
                    tomorrownames+="\n"+repo.getNamesOn(c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH), 2);
                views.setTextViewText(R.id.tomorrow, context.getString(R.string.tomorrow)+" " + tomorrownames);
                views.setTextColor(R.id.tomorrow, textColor);
                views.setViewVisibility(R.id.tomorrow, View.VISIBLE);
                views.setTextViewTextSize(R.id.tomorrow, TypedValue.COMPLEX_UNIT_SP, tomorrow_size);
            }
            else
            {
                // GONE rather than INVISIBLE, so the tomorrow view takes no space.
                views.setViewVisibility(R.id.tomorrow, View.GONE);
            }
            // The background is drawn into a bitmap of the full widget size and shown through the
            // backpic image view, so its shape and colour follow the preferences. A zero width or
            // height makes createBitmap throw, which sends the update into the catch.
            Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            // Paint for the background
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // The style is stored as a string. A non-numeric value throws and ends the update in
            // the catch, and any number other than 1, 2 or 3 leaves the new bitmap fully
            // transparent.
            int style = Integer.valueOf(prefs.getPreferences().getString("widget_style", "3"));

            switch (style) {

                case 3://Rounded rectangle
                    paint.setColor(bgColor);
                    RectF round_rect = new RectF(0, 0, width, height);
                    // Corner radius of 6 dp converted to pixels.
                    float rx = 6 * density, ry = 6 * density;
                    canvas.drawRoundRect(round_rect, rx, ry, paint);
                    break;
                case 2://Circle
                    paint.setColor(bgColor);
                    // Radius is half the height, centred vertically, with the centre shifted so
                    // the circle's left edge sits 5 dp in from the widget's left edge.
                    canvas.drawCircle(height / 2 + 5 * density, height / 2, height / 2, paint);
                    break;
                case 1://Background image
                    Bitmap backpic = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.namedays_w);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                    // The image is stretched to the exact widget size without filtering, so its
                    // aspect ratio follows the widget's.
                    canvas.drawBitmap(Bitmap.createScaledBitmap(backpic, width, height, false), 0, 0, paint);
                    break;
            }
            // Draw the background
            views.setImageViewBitmap(R.id.backpic, bm);

            Intent clickIntent = new Intent(context, MainActivity.class);
            // Tapping the root view opens MainActivity. FLAG_CANCEL_CURRENT replaces any earlier
            // PendingIntent for the same intent and request code 0.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.appwidget, pendingIntent);

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        } catch (Exception e) {
            Log.d(updateAction,"Error refreshing widget: "+e.getMessage());
        }

    }

    @Override
    public void onEnabled(Context context)
    {
    }

    @Override
    public void onDisabled(Context context)
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // super runs first so the standard widget broadcasts still reach onUpdate and the other
        // callbacks; the custom action is handled on top of that.
        super.onReceive(context, intent);
        if (updateAction.equals(intent.getAction()))
        {
            int allWidgetIds[];
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context.getPackageName(), NamedaysWidget.class.getName());
            // Looks up every placed instance of this provider so one broadcast refreshes them all.
            allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

            Log.i("namedays","updating widgets");
            this.onUpdate(context,appWidgetManager,allWidgetIds);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions)
    {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // A resize changes the size options, so the widget is rebuilt to pick new text sizes and a
        // new background bitmap.
        updateWidget(context, appWidgetManager, appWidgetId);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each id is rendered on its own, so a failure in one is caught inside updateWidget and
        // does not stop the rest.
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }
}
