package com.elrevex.enterprisehouse100.bus;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import static com.elrevex.enterprisehouse100.activity.CoreTesting.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** Records for the backend stand-in and the screens' texts, for the bus and transfer tests. */
public final class BusTesting {
    private BusTesting() {
    }

    /** A record written with single quotes. */
    public static JsonObject json(String text) {
        return JsonParser.parseString(text.replace('\'', '"')).getAsJsonObject();
    }

    public static Intent intent(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The row of the list at the position, as the list would show it. */
    public static View row(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    /** The next screen of that class the activity starts (earlier ones are passed over), once it starts. */
    public static Intent started(Activity activity, Class<? extends Activity> screen) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent next; found[0] == null && (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (screen.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    public static int count(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }
}
