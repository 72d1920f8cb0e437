/*
 * Contract for a running event that can be ended on demand.
 */
package com.norvitor.desolateplugin.random_events;

public interface ActiveEvent {
    void end();
}
