package com.pelvinex.checkout;

final class Callbacks {

    /**
     * A generic task callback.
     */
    public interface Task {
        /**
         * Execute the task.
         */
        void run();
    }
}
