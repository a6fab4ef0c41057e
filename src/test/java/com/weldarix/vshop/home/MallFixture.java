package com.weldarix.vshop.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.weldarix.vshop.R;
import com.weldarix.vshop.ServerRule;
import com.weldarix.vshop.ui.FragmentTabActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/** Opens the mall screens as the app joins them and reads what they show. */
final class MallFixture {
    private MallFixture() {
    }

    static Store store() {
        return ServerRule.SERVER.store();
    }

    static String title(String hashid) {
        return store().goods(hashid).title;
    }

    /** The main tabs opened on the mall tab, once the hot goods from the server are on screen. */
    static FragmentTabActivity openMall() {
        ServerRule.awaitToken();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentTabActivity.class).putExtra("hostTab", 1);
        FragmentTabActivity tabs = Robolectric.buildActivity(FragmentTabActivity.class, intent).setup().get();
        ServerRule.await(() -> shows(tabs, title("g01")));
        return tabs;
    }

    /** The screen the given one started, checked to be of the class named, and set going. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup();
    }

    static boolean shows(Activity a, String text) {
        return texts(a.getWindow().getDecorView(), 0).contains(text);
    }

    /** The texts of the shown TextViews under v (only those with the id, unless it is 0), in layout order. */
    static List<String> texts(View v, int id) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView && (id == 0 ? ((TextView) v).length() > 0 : v.getId() == id)) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) v).getChildAt(i), id));
        }
        return out;
    }

    /** Titles of the goods rows shown on the screen, in order. */
    static List<String> goodsTitles(Activity a) {
        return texts(a.getWindow().getDecorView(), R.id.text_view);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Taps the shown row of the list that reads the text. */
    static void tapRow(AbsListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row, 0).contains(text)) {
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }
}
