package com.renterex.suarahantuterseramterlengkapterbaru;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Where a PlaylistCache or PlaylistExpander run stands. Another thread may set CANCELLED at any
 * time; the run itself moves on only through advance, so it never overwrites a cancel.
 */
public enum TaskState {
    PENDING,
    RUNNING,
    FINISHED,
    FAILED,
    CANCELLED;

    /** Sets the task's state to next unless it is CANCELLED; returns false when it is. */
    static <T> boolean advance(AtomicReferenceFieldUpdater<T, TaskState> state, T task, TaskState next) {
        TaskState now;
        do {
            now = state.get(task);
            if (now == CANCELLED) {
                return false;
            }
        } while (!state.compareAndSet(task, now, next));
        return true;
    }
}
