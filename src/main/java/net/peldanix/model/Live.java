/*
 * Represents a generic live feed entry whose payload stays a raw Gson JsonObject under DataObject,
 * leaving ItemType for callers to interpret. It reports ItemId as its id and eventDate as its
 * ordering date.
 */
package net.peldanix.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

import net.peldanix.support.GenericAdapter;

public class Live extends LiveItem implements GenericAdapter.Identifiable {

    @SerializedName("ItemId")
    private long itemId;
    /**
     * ItemType is a boxed Integer, so it is null rather than 0 when the key is missing.
     */
    @SerializedName("ItemType")
    private Integer itemType;
    @SerializedName("eventDate")
    private Date eventDate;
    @SerializedName("DataObject")
    private JsonObject dataObject;

    public Integer getItemType() {
        return itemType;
    }

    public JsonObject getDataObject() {
        return dataObject;
    }

    public long getItemId() {
        return itemId;
    }

    public Date getEventDate() {
        return eventDate;
    }

    @Override
    public long getId() {
        return itemId;
    }

    @Override
    public Date getDate() {
        return eventDate;
    }

    /**
     * Builds a new default Gson on every call and serializes all fields, including the nested
     * JsonObject.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
