package com.zalrotia.sdk.utils;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalrotia.sdk.LvgApplication;
import com.zalrotia.sdk.db.model.Claims;
import com.zalrotia.sdk.singletons.CommonSingleton;
import com.zalrotia.sdk2.R;

import com.google.common.base.MoreObjects;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import restmodule.models.LvgSettings;
import restmodule.models.profile.UserProfile;
import restmodule.models.ticket.Contact;
import restmodule.models.ticket.Customer;
import restmodule.models.ticket.Ticket;

public class TextFormatterUtils {
    /**
     * One shared SimpleDateFormat is not thread-safe, so concurrent timeToName calls can garble
     * each other.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US);

    /**
     * Units step by 1024, for example 1536 gives exp 1, "K" and "1.5 Kb". Values under 1024 skip
     * the log, which would give exp 0 and index -1 into "KMGTPE".
     */
    public static String bytesToString(long bytes){
        if (bytes < 1024) return bytes + " b";
        int exp = (int) (Math.log(bytes) / Math.log(1024));
        String str = "KMGTPE".charAt(exp-1) + "";
        double resValue = bytes / Math.pow(1024, exp);
        return String.format(Locale.getDefault(), "%.1f %sb", resValue, str);
    }

    /**
     * Applies italic and/or bold style to the text before the first occurrence of
     * {@code stringForHighlight}, or, when {@code fromStringStart} is set, from that
     * occurrence to the end of the text.
     */
    public static SpannableString getTextWithFormat(String textWithFullString, String stringForHighlight, boolean isItalic, boolean isBold, boolean fromStringStart){
        // An empty highlight string matches at index 0, so without fromStringStart nothing is
        // styled and with it the whole text is.
        if(textWithFullString == null) return new SpannableString("");
        if(stringForHighlight == null) stringForHighlight = "";
        int start, end;

        // A missing highlight sets end to the full length, which styles all text, or nothing when
        // fromStringStart is set.
        if(textWithFullString.contains(stringForHighlight)) end = textWithFullString.indexOf(stringForHighlight);
        else end = textWithFullString.length();

        if(fromStringStart) {
            start = end;
            end = textWithFullString.length();
        } else {
            start = 0;
        }

        SpannableString spannableString = new SpannableString(textWithFullString);

        if (isItalic) {
            spannableString.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (isBold) {
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    /**
     * Created ticketbased name for claim
     *
     * @param ticket to return string
     * @return ticket name for example ("Administrator #19998")
     */
    @NonNull
    public static String ticketName(@NonNull Ticket ticket) {
        // The null check stays despite @NonNull because ticketName(Claims) passes the result of
        // Claims.toTicket straight in.
        if(ticket == null){
            return "";
        }

        if(!ticket.isLocal()) {

            if(ticket.getDisplayName() == null){
               return ticketDisplayedNameForStreamActivity(ticket);

            } else {
                return ticket.getDisplayName();
            }

        } else {
            return ticketDisplayedNameForStreamActivity(ticket);
        }
    }

    /**
     * Created ticketbased name for claim
     *
     * @param claims to return string
     * @return ticket name for example ("Administrator #19998")
     */
    @NonNull
    public static String ticketName(@NonNull Claims claims) {
        return ticketName(Claims.toTicket(claims));
    }

    /**
     * Formatted ticket name
     * * @param ticket to return string
     *
     * @return ticket name for example ("Administrator #19998")
     */
    @NonNull
    public static String ticketDisplayedNameForStreamActivity(@NonNull Ticket ticket) {
        String tiketBasedName;
        LvgSettings serverSettings = CommonSingleton.getInstance().getServerSetting();
        // The ticket label from server settings replaces "Claim" when set. The server settings
        // object is dereferenced without a null check.
        tiketBasedName = TextUtils.isEmpty(serverSettings.getTicketLabel()) ? "Claim" : serverSettings.getTicketLabel();

        String lastNameShort = "";
        if (ticket.getCustomer() != null && !TextUtils.isEmpty(ticket.getCustomer().getFirstName()) && !TextUtils.isEmpty(ticket.getCustomer().getLastName())) {

            // A last name longer than one character is shortened to its upper-cased initial plus a
            // dot, for example "Smith" becomes "S.". A one-character name is kept as is with no
            // dot.
            lastNameShort = ticket.getCustomer().getLastName().length() > 1 ? ticket.getCustomer().getLastName().substring(0, 1).toUpperCase() + "." : ticket.getCustomer().getLastName();

            lastNameShort = ticket.getCustomer().getFirstName() + " " + lastNameShort;
        }
        String resultStr = "";
        // Priority: reference UID, then server id for non-local tickets, then "First L." for local
        // tickets. Local tickets without a full customer name get "".
        if (!TextUtils.isEmpty(ticket.getReferenceUid())) {
            resultStr = tiketBasedName + " #" + ticket.getReferenceUid();
        } else if (!ticket.isLocal) {
            resultStr = tiketBasedName + " #" + ticket.getId();
            return resultStr;
        } else {
            resultStr = lastNameShort;
        }
        return resultStr;
    }

    /**
     * Formatted ticket name for the ticket built from the claim
     *
     * @param claims to return string
     * @return ticket name for example ("Administrator #19998")
     */
    @NonNull
    public static String ticketDisplayedNameForStreamActivity(@NonNull Claims claims) {
        return ticketDisplayedNameForStreamActivity(Claims.toTicket(claims));
    }

    /**
     * Customer name of the ticket built from the claim
     *
     * @param claims to take the customer from
     * @param defaultName returned when the customer's first or last name is missing
     * @return first and last name separated by a space, or {@code defaultName}
     */
    @NonNull
    public static String customerName(@Nullable Claims claims, @NonNull String defaultName) {
        return customerName(Claims.toTicket(claims), defaultName);
    }

    /**
     * Customer name of the ticket
     *
     * @param ticket to take the customer from
     * @param defaultName returned when the customer's first or last name is missing
     * @return first and last name separated by a space, or {@code defaultName}
     */
    @NonNull
    public static String customerName(@Nullable Ticket ticket, @NonNull String defaultName) {
        if (ticket != null && ticket.getCustomer() != null && !TextUtils.isEmpty(ticket.getCustomer().getFirstName())
                && !TextUtils.isEmpty(ticket.getCustomer().getLastName())) {
            return String.format(Locale.getDefault(), "%s %s",
                                 MoreObjects.firstNonNull(ticket.getCustomer().getFirstName(), ""),
                                 MoreObjects.firstNonNull(ticket.getCustomer().getLastName(), ""));
        }
        return defaultName;
    }

    /**
     * Created ticketbased name for claim
     *
     * @param claims
     * @return ticket name for example ("Administrator #19998")
     */
    @NonNull
    public static String getTicketName(Claims claims){
        if(claims == null){
            return "";
        }
        String firstName = MoreObjects.firstNonNull(claims.getFirstName(), "");
        String lastName = MoreObjects.firstNonNull(claims.getLastName(), "");
        // The reference UID fallback is never used, because Integer.toString never gives an empty
        // or null value.
        String ticketId = MoreObjects.firstNonNull(Integer.toString(claims.getTicketId()), claims.getReferenceUID());
        lastName = lastName.length() > 1 ? lastName.substring(0, 1).toUpperCase() + "." : lastName;
        StringBuilder resultTicketNamePartBuilder = new StringBuilder();
        // For example "John", "Smith", id 42, not local gives "John S. #42". With no last name the
        // "#" is appended directly.
        resultTicketNamePartBuilder.append(firstName).append(firstName.length() != 0 ? " " : "").append(lastName);
        if(!claims.isLocal()){
            resultTicketNamePartBuilder.append(lastName.length() == 0 ? "#" : " #").append(ticketId);
        }
        return resultTicketNamePartBuilder.toString();
    }

    /**
     * Name for a claim: its own display name if set, otherwise the ticket label with the
     * reference UID for a local claim, otherwise the result of {@link #getTicketName(Claims)}.
     *
     * @param claims
     * @return claim name
     */
    public static String makeSpecialNameForClaim(Claims claims){
        String displayName = claims.getClaimDisplayName();
        if (!TextUtils.isEmpty(displayName))
            return displayName;
        // A label with a reference UID is used only for local claims. Everything else falls back
        // to getTicketName.
        displayName = CommonSingleton.getInstance().getServerSetting().getTicketLabel();
        if (TextUtils.isEmpty(displayName))
            return getTicketName(claims);
        else {
            if ((claims.isLocal()) && !TextUtils.isEmpty(claims.getReferenceUID())) {
                displayName += " #" + claims.getReferenceUID();
            }
            else
                return getTicketName(claims);
         }
        return displayName;
    }

    /**
     * Cuts the text to {@code maxSize} characters and appends an ellipsis when it is longer.
     */
    public static String maxLength(String textToLimitString, int maxSize) {
        // A negative maxSize always passes the length check, so Math.abs is never reached with a
        // negative value. The ellipsis adds one character beyond maxSize.
        if (textToLimitString.length() <= maxSize) return textToLimitString;
        return textToLimitString.substring(0, Math.abs(maxSize)) + "\u2026";

    }

    /**
     * Remove from string symbols defined in pattern

     * @param srcText String to replace
     * @return String without symbols defined in pattern
     */
    public static String removeSpecialCharacters(String srcText){
        if(srcText == null){
            return null;
        }
        // Blank input is returned untrimmed, while other input is trimmed after the symbols are
        // removed.
        if(srcText.trim().length() == 0){
            return srcText;
        }
        // replaceAll takes a regex. These single symbols are not regex metacharacters, so they
        // match literally.
        String result = srcText.replaceAll("°", "");
        result = result.replaceAll("©", "");
        result = result.replaceAll("®", "");
        result = result.replaceAll("™", "");
        return result.trim();
    }

    /**
     * Set normal text size of {@code TextView}.
     *
     * @param view {@link TextView} that we want to set text size.
     * @param sizeDim normal text size dimension from Dimens.xml.
     */
    public static void setTextNormalSize(@NonNull TextView view, @DimenRes int sizeDim) {
        // Setting the size in PX with a value not scaled by font settings keeps the size fixed
        // regardless of the user's text scale.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtils.pxNotScaledByDimension(sizeDim));
    }

    /**
     * Formatted customers display name
     *
     * @param customer to return string
     * @return first and last name separated by a space
     */
    @NonNull
    public static String customerDisplayedName(@Nullable Customer customer) {
        if (customer != null) {
            return String.format(Locale.getDefault(), "%s %s",
                                 MoreObjects.firstNonNull(customer.getFirstName(), ""),
                                 MoreObjects.firstNonNull(customer.getLastName(), ""));
        } else {
            return "";
        }
    }

    /**
     * Formatted customers address
     *
     * @param customer to return string
     * @param addedNewLine adds a line break after the street address
     * @return address, city, state and zip separated by commas
     */
    @NonNull
    public static String customerDisplayedAddress(@Nullable Customer customer,boolean addedNewLine) {
        if (customer == null) {
            return "";
        }
        StringBuilder addressBuilder = new StringBuilder();

        // Each present part is followed by ", " except the zip. With no zip the result ends in ",
        // ".
        if (!TextUtils.isEmpty(customer.getAddress())) {
            addressBuilder.append(customer.getAddress());
            addressBuilder.append(", ");
            if (addedNewLine)  addressBuilder.append("\n");
        }

        if (!TextUtils.isEmpty(customer.getCity())) {
            addressBuilder.append(customer.getCity());
            addressBuilder.append(", ");
        }

        if (!TextUtils.isEmpty(customer.getState())) {
            addressBuilder.append(customer.getState());
            addressBuilder.append(", ");
        }

        if (!TextUtils.isEmpty(customer.getZip())) {
            addressBuilder.append(customer.getZip());
        }

        return addressBuilder.toString();
    }

    /**
     * Formatted contact display name
     *
     * @param contact to return string
     * @return first and last name separated by a space
     */
    @NonNull
    public static String contactDisplayedName(@Nullable Contact contact) {
        if (contact != null) {
            return String.format(Locale.getDefault(), "%s %s",
                                 MoreObjects.firstNonNull(contact.getFirstName(), ""),
                                 MoreObjects.firstNonNull(contact.getLastName(), ""));
        } else {
            return "";
        }
    }

    /**
     * Formatted user profile display name
     *
     * @param userProfile to return string
     * @return first and last name separated by a space
     */
    @NonNull
    public static String userProfileDisplayedName(@Nullable UserProfile userProfile) {
        if (userProfile != null) {
            return String.format(Locale.getDefault(), "%s %s",
                                 MoreObjects.firstNonNull(userProfile.getFirstName(), ""),
                                 MoreObjects.firstNonNull(userProfile.getLastName(), ""));
        } else {
            return "";
        }
    }

    /**
     * Formatted user profile display name for Scheduler appointment
     *
     * @param userProfile create display name
     * @return first name and last name initial with a dot
     */
    @NonNull
    public static String userProfileDisplayedShortName(@Nullable UserProfile userProfile) {
        if (userProfile != null) {
            // get last name initial
            String lastName = userProfile.getLastName();
            // A one-character last name is also upper-cased and gets a dot here, unlike
            // ticketDisplayedNameForStreamActivity.
            if (lastName != null) {
                lastName = lastName.length() > 1 ? lastName.substring(0, 1) : lastName;
                lastName = lastName.toUpperCase() + "."; // add dot at the end
            }
            return String.format(Locale.getDefault(), "%s %s",
                                 MoreObjects.firstNonNull(userProfile.getFirstName(), ""),
                                 MoreObjects.firstNonNull(lastName, ""));
        } else {
            return "";
        }
    }

    /**
     * Formatted app name
     *
     * @return app name with dots and spaces replaced by underscores
     */
    @NonNull
    public static String escapeAppName() {
        return LvgApplication.toString(R.string.app_name_long).replace(".", "_").replace(" ", "_");
    }

    /**
     * Millisecond timestamp in US locale, for example "20240101_120000_000". Two calls within the
     * same millisecond give the same name.
     */
    public static String timeToName() {
        return sdf.format(new Date());
    }

}
