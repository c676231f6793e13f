/*
 * Sorts JSON message objects by their "date" long, oldest first; getThreadMessages uses it to
 * order its combined SMS and MMS list.
 */
package app.cleanup;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

import org.json.JSONObject;

public final class MessageDateComparator implements Comparator {

    public MessageDateComparator() {
    }

    @Override
    public int compare(Object first, Object second) {
        try {
            return ComparisonsKt.compareValues(((JSONObject) first).getLong("date"), ((JSONObject) second).getLong("date"));
        } catch (Throwable thrown) {
            // getLong throws the checked JSONException when "date" is missing or not numeric; it
            // leaves compare unwrapped because Comparator cannot declare it.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
