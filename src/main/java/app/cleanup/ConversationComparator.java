/*
 * Sorts conversation entries by their ConversationSummary byte totals, largest first, by passing
 * the second entry's bytes first to compareValues; getConversationSummaries uses it when ordering
 * threads.
 */
package app.cleanup;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;
import java.util.Map;

public final class ConversationComparator implements Comparator {

    public ConversationComparator() {
    }

    // Largest conversations first
    @Override
    public int compare(Object first, Object second) {
        return ComparisonsKt.compareValues(((MessageExporter.ConversationSummary) ((Map.Entry) second).getValue()).getBytes(), ((MessageExporter.ConversationSummary) ((Map.Entry) first).getValue()).getBytes());
    }
}
