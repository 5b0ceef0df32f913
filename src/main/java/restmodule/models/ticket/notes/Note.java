/*
 * Holds one ticket note that Gson reads from JSON through the @SerializedName keys, plus a claim
 * id that is set only in code, and turns its author data into display text. getNoteAuthor tries
 * the registered author first, then an anonymous name or email, and otherwise returns a
 * caller-supplied unknown-author string.
 */
package restmodule.models.ticket.notes;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.google.common.base.MoreObjects;

import java.util.Date;

import restmodule.models.ticket.Author;

public class Note {

    @SerializedName("anonymous")
    @Expose
    private Anonymous anonymous;
    @SerializedName("author")
    @Expose
    private Author author;
    private Integer claimId;
    @SerializedName("content")
    @Expose
    private String content;
    @SerializedName("created_at")
    @Expose
    private Date createdAt;
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("updated_at")
    @Expose
    private Date updatedAt;

    public Anonymous getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(Anonymous anonymous) {
        this.anonymous = anonymous;
    }

    public Author getAuthor() {
        return author;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    public Integer getClaimId() {
        return claimId;
    }

    public void setClaimId(Integer claimId) {
        this.claimId = claimId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The caller supplies the string resources: nnUserPattern takes two arguments (first and last
     * name), and nnAnonymousUserPattern takes one. A registered author wins even when both its
     * names are null, because each null becomes an empty string. For example, a first name with a
     * null last name is formatted as that name and "".
     */
    public String getNoteAuthor(@NonNull Context context, @StringRes int strUnknownAuthorResId, @StringRes int nnUserPattern, @StringRes int nnAnonymousUserPattern) {

        if(getAuthor() != null) {
            return context.getString(nnUserPattern, MoreObjects.firstNonNull(getAuthor().getFirstName(),""), MoreObjects.firstNonNull(getAuthor().getLastName(),""));
        } else if (getAnonymous() != null) {
            if (!TextUtils.isEmpty(getAnonymous().getName())) {
                return context.getString(nnAnonymousUserPattern, getAnonymous().getName());
            } else if (!TextUtils.isEmpty(getAnonymous().getEmail())) {
                return context.getString(nnAnonymousUserPattern, getAnonymous().getEmail());
            }
        }
        // Reached when there is no author and no anonymous entry, or when the anonymous entry's
        // name and email are both empty.
        return context.getString(strUnknownAuthorResId);
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

}
