/*
 * Checks the launcher's grid, titles and tap target under Robolectric. Also checks that on a
 * sw600dp screen a ColumnGridLayoutManager takes its span count from the list's width and keeps it
 * across a detach and reattach.
 */
package com.mellania.populerterlengkap2020;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherListsTheEightPlayersInTwoColumnsAndATapOpensOne() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The RecyclerView is the content frame's only child because it was passed straight to
        // setContentView.
        RecyclerView list = (RecyclerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // getChildCount counts only laid-out rows, so all eight must fit on the test screen.
        assertEquals(8, list.getChildCount());
        for (int i = 0; i < 8; i++) {
            assertEquals(activity.getString(MainActivity.TITLES[i]), ((TextView) list.getChildAt(i)).getText().toString());
        }

        // Position 5 is the sixth entry, whose player class is checked next.
        list.getChildAt(5).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Audioplayer_1581088526_ae7fcbc916.class.getName(), started.getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void onATabletAListTwiceTheScreenWideKeepsItsColumnsWhenAttachedAgain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        RecyclerView list = new RecyclerView(activity);
        // Two columns are requested; with the list twice the screen width, the test expects four.
        list.setLayoutManager(new ColumnGridLayoutManager(activity, 2));
        // Laid out before being attached, at twice the screen's pixel width and 100px tall.
        list.layout(0, 0, 2 * ScreenUtils.getScreenWidth(activity), 100);

        content.addView(list);
        assertEquals(4, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // Detaching and attaching again must not reset the span count to the requested two.
        content.removeView(list);
        content.addView(list);
        assertEquals(4, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
    }
}
