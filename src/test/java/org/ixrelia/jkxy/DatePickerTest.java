/*
 * Drives the date picker popup with synthetic drags and button clicks. It checks the date and
 * weekday the picker shows, and what each field receives on confirm or cancel. Expected values are
 * computed with Calendar and SimpleDateFormat rather than read back from the picker.
 */
package org.ixrelia.jkxy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.ixrelia.jkxy.view.DormChaActivity;
import org.ixrelia.jkxy.widget.MyDatePicker;

public class DatePickerTest extends ServerTestBase {

    /**
     * Indexed by DAY_OF_WEEK - 1, so 1 (Sunday) gives "日".
     */
    private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

    private static View openPicker(View field) {
        field.performClick();
        idle();
        // After queued work has run, the picker is taken to be the most recently shown
        // PopupWindow.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Drags a wheel down by one item: it turns back to the previous entry. */
    private static void turnBackOne(View wheel) {
        // When the wheel is measured five rows tall, this equals one row height.
        float step = wheel.getHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, step, 0));
        // The drag covers 1.2 rows. The move turns back one item and leaves 0.2 of a row, which is
        // below the half row that would snap another item on release.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, step * 2.2f, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, step * 2.2f, 0));
    }

    @Test
    public void turnedWheelsGiveTheDateAndWeekdayOnConfirm() throws Exception {
        Activity record = launch(firstStudentRecord());

        Calendar today = Calendar.getInstance();
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(today.getTime()),
                text(record, R.id.study_record_day));
        View picker = openPicker(record.findViewById(R.id.study_record_day));
        MyDatePicker wheels = (MyDatePicker) picker.findViewById(R.id.datepicker_layout);
        // Child 0 is the year wheel.
        turnBackOne(((ViewGroup) wheels).getChildAt(0));
        Calendar lastYear = (Calendar) today.clone();
        // On 29 February, both this and the picker give 28 February, because the picker clamps the
        // day to the shorter month.
        lastYear.add(Calendar.YEAR, -1);
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(lastYear.getTime());
        String weekday = "星期" + WEEK[lastYear.get(Calendar.DAY_OF_WEEK) - 1];
        assertEquals(day + " " + weekday, text(picker, R.id.datepicker_date_and_weekday));
        picker.findViewById(R.id.datepicker_btsure).performClick();
        assertEquals(day, text(record, R.id.study_record_day));
        assertEquals(weekday, text(record, R.id.study_record_week));
    }

    @Test
    public void confirmWithoutTurningGivesTodayAndCancelKeepsTheField() {
        DormChaActivity query = Robolectric.buildActivity(DormChaActivity.class).setup().get();
        View field = query.findViewById(R.id.dorm_cha_record_day);
        View picker = openPicker(field);
        WindowManager.LayoutParams shown = (WindowManager.LayoutParams) picker.getRootView().getLayoutParams();
        assertEquals(0, shown.y);
        // Child 1 is the month wheel; this turn is then cancelled.
        turnBackOne(((ViewGroup) picker.findViewById(R.id.datepicker_layout)).getChildAt(1));
        picker.findViewById(R.id.datepicker_btcancel).performClick();
        assertEquals("点击选择", text(query, R.id.dorm_cha_record_day));

        picker = openPicker(field);
        // Confirming straight away must give today, so the cancelled turn does not carry into the
        // reopened picker.
        picker.findViewById(R.id.datepicker_btsure).performClick();
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Calendar.getInstance().getTime()),
                text(query, R.id.dorm_cha_record_day));
    }
}
