/*
 * Serves as the base for live feed entries and orders them by the date each subclass supplies.
 */
package net.peldanix.model;

import java.util.Date;

import net.peldanix.support.GenericAdapter;

import org.jetbrains.annotations.NotNull;

public abstract class LiveItem implements Comparable, GenericAdapter.Identifiable {

    /**
     * Sorts ascending by date. The argument must be a LiveItem and both dates non-null, otherwise
     * the cast or Date.compareTo throws.
     */
    @Override
    public int compareTo(@NotNull Object o) {
        return getDate().compareTo(((LiveItem) o).getDate());
    }

    public abstract Date getDate();
}
