/*
 * Pairs two values of any types in final fields, read directly.
 */
package com.tapsdk.tapad.internal.tracker.experiment.entities;

public class ExperimentResult<F, S> {
    public final F first;
    public final S second;

    public ExperimentResult(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
