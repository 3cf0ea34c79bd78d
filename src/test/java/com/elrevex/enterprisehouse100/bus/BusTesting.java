/*
 * Helpers for the bus tests: they parse JSON records written with single quotes, build intents for
 * a screen, read the text of a view by id, and inflate or bind one row of a ListView or
 * RecyclerView so its text can be read. `started` polls through `waitFor` and drains the
 * activity's queue of started intents, which changes what later calls see.
 */
package com.elrevex.enterprisehouse100.bus;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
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
    /**
     * The class holds only static helpers and is never instantiated.
     */
    private BusTesting() {
    }

    /** A record written with single quotes. */
    public static JsonObject json(String text) {
        // Every single quote becomes a double quote, so no value can hold an apostrophe; "{'a':1}"
        // parses as {"a":1}, and a non-object record throws.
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
        // A null convert view makes the adapter build a fresh row each call instead of reusing the
        // one on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** The screen of that class the activity started, once it starts; screens it started after that one are passed over. */
    public static Intent started(Activity activity, Class<? extends Activity> screen) {
        // One-element array, since the lambda can only capture an effectively final local.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Intents of other classes are consumed and lost; the loop stops at the first match,
            // so with queued A, target, C, the intent C stays for the next call.
            for (Intent next; found[0] == null && (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (screen.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The item of the recycler view at the position, bound as the list would bind it. */
    public static View item(Activity activity, int recyclerId, int position) {
        RecyclerView list = activity.findViewById(recyclerId);
        RecyclerView.Adapter adapter = list.getAdapter();
        // A new holder of the item's view type is bound, so the item need not be on screen.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    public static int count(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        // Gives 0 while no adapter is set, so `waitFor` polls can run before data arrives.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }
}
