/*
 * Static helpers that drive the paged record lists and the filter screens that narrow them, for
 * tests running under Robolectric. Loading is judged from the list's first footer view: its text
 * and whether its progress bar still shows. Date pickers and choice dialogs are found as the
 * latest popup or alert the application showed, so each helper must run right after the click that
 * opens them. After each confirming click, the main looper is idled so the screen's callbacks have
 * run before the next step.
 */
package com.velnezo.apptest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.velnezo.android.lezhangpu.R;
import com.velnezo.newversion.order.detail.service.OrderDataDetailUpdateService;
import com.velnezo.newversion.refresh.PullToGetMoreListView;
import com.velnezo.newversion.view.wheelview.WheelView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static com.velnezo.apptest.Support.shows;
import static com.velnezo.apptest.Support.text;
import static org.robolectric.Shadows.shadowOf;

/** Driving the record lists (PullToGetMoreListView) and their filter screens. */
final class RecordLists {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private RecordLists() {
    }

    /** Waits until the list holds that many rows, shows the tip and no longer loads. */
    static void await(final PullToGetMoreListView list, final int rows, final String tip) throws Exception {
        // Polled through Support.until, so a page that arrives on the main looper is seen within
        // that call's time limit.
        Support.until(rows + " rows and tip " + tip, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View footer = footer(list);
                // The adapter counts the footer as one more row, so 10 records give a count of 11;
                // a hidden progress bar means the page load has ended.
                return list.getAdapter().getCount() - 1 == rows && tip.equals(text(footer, R.id.textView))
                        && footer.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE;
            }
        });
    }

    static View footer(PullToGetMoreListView list) {
        // Takes the first footer view and throws if the list has none.
        return shadowOf(list).getFooterViews().get(0);
    }

    /** A tap on the footer loads the next page. */
    static void more(PullToGetMoreListView list) {
        footer(list).performClick();
    }

    static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new view each time, so reading a row never
        // reuses or changes the list's own row views.
        return list.getAdapter().getView(position, null, list);
    }

    /** Picks a date in the bottom picker that the row opens and confirms it. */
    static void pickDate(Activity filter, int rowId, int year, int month, int day) {
        Support.click(filter, rowId);
        // The picker is the latest popup window, so this must follow the click that opened it; if
        // the row opened none, this is null and the next line fails.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The wheel indices are offsets: year 2000 + n selects item n, and month 1 or day 1
        // selects item 0.
        View view = picker.getContentView();
        ((WheelView) view.findViewById(R.id.year)).setCurrentItem(year - 2000);
        ((WheelView) view.findViewById(R.id.month)).setCurrentItem(month - 1);
        ((WheelView) view.findViewById(R.id.day)).setCurrentItem(day - 1);
        view.findViewById(R.id.tv_filter_topbar_confirm).performClick();
        // Runs what the confirm click posted, so the row shows the date before the caller goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Chooses the item in the single-choice dialog that the row opens. */
    static void choose(Activity filter, int rowId, String item) {
        Support.click(filter, rowId);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Takes the list as the first child of the dialog's view.
        ListView items = (ListView) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Items are compared by equals with the given text. Every match is clicked, and if
            // nothing matches, no item is picked but the positive button is still pressed.
            if (item.equals(items.getAdapter().getItem(i))) {
                shadowOf(items).performItemClick(i);
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Runs the update service that the activity started, as the system would. */
    static void runUpdateService(Activity activity) {
        // getNextStartedService hands over the intent the activity started and drops it from the
        // queue; the service then gets onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(OrderDataDetailUpdateService.class, shadowOf(activity).getNextStartedService())
                .create().startCommand(0, 1);
    }

    /** Sets the filter screen's dates and submits it; the list screen reloads through the update service. */
    static void filter(Activity filter, int year, int month, int day) {
        // Start and end get the same date, so the filter spans one day.
        pickDate(filter, R.id.layout_start_time_choose, year, month, day);
        pickDate(filter, R.id.layout_end_time_choose, year, month, day);
        Support.click(filter, R.id.submit);
        // Must follow the submit click, since that click is what starts the service whose intent
        // is read here.
        runUpdateService(filter);
    }
}
