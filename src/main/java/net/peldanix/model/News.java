/*
 * Represents a news article deserialized by Gson. It keeps both HTML and plain forms of the
 * description and the story, along with link, author, image, thumbnails and two dates. As a
 * LiveItem it sorts by PubDate rather than CreateDate and reports N_ID as its id. toString turns
 * the whole object back into JSON with a default Gson.
 */
package net.peldanix.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

import net.peldanix.support.GenericAdapter;

public class News extends LiveItem implements GenericAdapter.Identifiable {
    @SerializedName("N_ID")
    private long nId;
    @SerializedName("NF_ID")
    private int nFId;
    @SerializedName("Comments")
    private String comments;
    @SerializedName("Description")
    private String description;
    @SerializedName("DescriptionPlain")
    private String descriptionPlain;
    @SerializedName("GUID")
    private String gUID;
    @SerializedName("Link")
    private String link;
    @SerializedName("Author")
    private String author;
    /**
     * pubDate is the date used for ordering. An item that lacks PubDate has a null date, and
     * comparing it throws.
     */
    @SerializedName("PubDate")
    private Date pubDate;
    @SerializedName("Title")
    private String title;
    @SerializedName("StoryHTML")
    private String storyHTML;
    @SerializedName("StoryPlain")
    private String storyPlain;
    @SerializedName("Thumbnails")
    private String thumbnails;
    @SerializedName("CreateDate")
    private Date createDate;
    @SerializedName("NewsImage")
    private String newsImage;
    @SerializedName("sys_ProcessStatus")
    private String processStatus;

    public long getNId() {
        return nId;
    }

    public int getnFId() {
        return nFId;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getDescription() {
        return description;
    }

    public String getDescriptionPlain() {
        return descriptionPlain;
    }

    public Date getPubDate() {
        return pubDate;
    }

    public String getLink() {
        return link;
    }

    public String getgUID() {
        return gUID;
    }

    public String getComments() {
        return comments;
    }

    public String getStoryHTML() {
        return storyHTML;
    }

    public String getStoryPlain() {
        return storyPlain;
    }

    public String getThumbnails() {
        return thumbnails;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public String getProcessStatus() {
        return processStatus;
    }

    public String getNewsImage() {
        return newsImage;
    }

    /**
     * Returns the long N_ID. The separate int NF_ID plays no part in the id.
     */
    @Override
    public long getId() {
        return nId;
    }

    @Override
    public Date getDate() {
        return pubDate;
    }

    /**
     * Creates a new Gson on each call. Date fields come out in Gson's default format, which need
     * not match the format they were read from.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
