package ie.telsario.android.util;

import ie.telsario.android.logging.LogFactory;

/**
 * Sizes memory-hungry features to the heap this process may use.
 */
public abstract class MemoryHelper {

    /**
     * The most heap the VM will let this process use, in kilobytes.
     */
    public static final long MAX_HEAP_IN_KB = Runtime.getRuntime().maxMemory() / 1024;

    /**
     * The strategy for this process, chosen once from MAX_HEAP_IN_KB.
     */
    public static final MemoryStrategy MEMORY_STRATEGY = MemoryStrategy.forMaxHeap(MAX_HEAP_IN_KB);

    public enum MemoryStrategy {
        /**
         * A small heap: keep only the neighbouring pager page alive.
         */
        LOW(1),
        /**
         * A heap of at least PLENTY_THRESHOLD_KB: keep more pages alive.
         */
        PLENTY(2);

        private static final long PLENTY_THRESHOLD_KB = 64 * 1024;

        private final int pagerOffPageLimit;

        MemoryStrategy(int pagerOffPageLimit) {
            this.pagerOffPageLimit = pagerOffPageLimit;
        }

        /**
         * The number of pages a ViewPager keeps on each side of the current one.
         */
        public int getPagerOffPageLimit() {
            return pagerOffPageLimit;
        }

        static MemoryStrategy forMaxHeap(long maxHeapInKb) {
            return maxHeapInKb >= PLENTY_THRESHOLD_KB ? PLENTY : LOW;
        }
    }

    /**
     * Records the heap figures, in kilobytes, with the crash reporter; used when memory runs out.
     */
    public static void logMemoryToCrashlytics() {
        final Runtime runtime = Runtime.getRuntime();
        final long totalKb = runtime.totalMemory() / 1024;
        final long freeKb = runtime.freeMemory() / 1024;
        LogFactory.logCrashlytics("maxHeapKb", String.valueOf(MAX_HEAP_IN_KB));
        LogFactory.logCrashlytics("usedHeapKb", String.valueOf(totalKb - freeKb));
        LogFactory.logCrashlytics("freeHeapKb", String.valueOf(freeKb));
        LogFactory.logCrashlytics("memoryStrategy", MEMORY_STRATEGY.name());
    }
}
