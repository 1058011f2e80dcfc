package com.sollario.android.reader.framework.core;

/**
 * The Class PS_Counter.
 */
public class PS_Counter {
    /**
     * The count.
     */
    public int count = 0;
    /**
     * The did succeed.
     */
    private boolean didSucceed = true;
    /**
     * The listener.
     */
    private CounterListener listener;


    /**
     * Instantiates a new PS_Counter
     *
     * @param count the count
     */
    public PS_Counter(int count) {
        // No listener here, so reaching zero notifies nobody.
        this.count = count;
    }

    /**
     * Instantiates a new p s_ counter.
     *
     * @param count    the count
     * @param listener the listener
     */
    public PS_Counter(int count, CounterListener listener) {
        this.count = count;
        this.listener = listener;

        // A count of zero or less finishes at once, during construction, reporting success.
        if (this.count <= 0) {
            listener.finished(didSucceed);
        }

    }

    /**
     * Dec.
     *
     * @param success the success
     */
    public void dec(boolean success) {
        // One failed step marks the whole run failed; later successes don't reset it.
        if (!success) {
            didSucceed = false;
        }

        count--;
        if (listener != null && count <= 0) {
            listener.finished(didSucceed);
            // Cleared so finished fires at most once, even if dec keeps being called past zero.
            listener = null;
        }
    }

    /**
     * Did succeed.
     *
     * @return true, if successful
     */
    public boolean didSucceed() {
        return didSucceed;
    }

    /**
     * The listener interface for receiving counter events.
     */
    public interface CounterListener {

        /**
         * Finished.
         *
         * @param success the success
         */
        void finished(boolean success);
    }


}
