/*
 * Maps ten fixed trade type keys to a drawable and a display name, and converts between string
 * arrays of types and a list of selectable Trade items. generate builds all ten in one fixed order
 * with a shared disable flag. to(String[], boolean) enables the entries whose type appears in the
 * input, and to(List) turns the list back into type strings. Only type is non-transient, so
 * serializers that honour the modifier keep just that field; the rest is rebuilt by the
 * constructor or set by the conversion methods.
 */
package com.zalrotia.sdk2.model;

import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalrotia.sdk2.R;

import java.util.ArrayList;
import java.util.List;

public class Trade {

    public static final String SIDING = "siding";
    public static final String GUTTERS = "gutters";
    public static final String PAINTING = "painting";
    public static final String WINDOWS = "windows";
    public static final String HVACUNITS = "hvacunits";
    public static final String SCREENS = "screens";
    public static final String DOORS = "doors";
    public static final String INTERIOR = "interior";
    public static final String DECKS = "decks";
    public static final String OTHER = "other";

    /**
     * Set once in the constructor from the type; setType does not recompute it or formattedName.
     */
    @DrawableRes
    private transient int resourceId;

    private String type;
    private transient String formattedName;

    private transient boolean checked;
    private transient boolean disable;

    /**
     * Unknown types and OTHER both get the literal "other" as their name here, because Trade.OTHER
     * is passed as the fallback to nameByType.
     */
    public Trade(String tradeType) {
        this.type = tradeType;
        resourceId = drawableResByType(tradeType);
        formattedName = nameByType(tradeType, Trade.OTHER);
    }

    @DrawableRes
    public static int drawableResByType(String tradeType) {
        @DrawableRes
        int resourceId;
        // Matching is exact and case-sensitive, so "Siding" falls to the other drawable; a null
        // type throws NullPointerException, as any switch on a String does.
        switch (tradeType) {
            case SIDING:
                resourceId = R.drawable.siding;
                break;
            case GUTTERS:
                resourceId = R.drawable.gutters;
                break;
            case PAINTING:
                resourceId = R.drawable.painting;
                break;
            case WINDOWS:
                resourceId = R.drawable.windows;
                break;
            case HVACUNITS:
                resourceId = R.drawable.hvacunits;
                break;
            case SCREENS:
                resourceId = R.drawable.screens;
                break;
            case DOORS:
                resourceId = R.drawable.doors;
                break;
            case INTERIOR:
                resourceId = R.drawable.interior;
                break;
            case DECKS:
                resourceId = R.drawable.decksfencing;
                break;
            case OTHER:
            default:
                resourceId = R.drawable.other;
        }
        return resourceId;
    }

    @NonNull
    public static String formatType(@NonNull String type) {
        switch (type) {
            case SIDING:
                return SIDING;
            case GUTTERS:
                return GUTTERS;
            case PAINTING:
                return PAINTING;
            case WINDOWS:
                return WINDOWS;
            case HVACUNITS:
                return HVACUNITS;
            case SCREENS:
                return SCREENS;
            case DOORS:
                return DOORS;
            case INTERIOR:
                return INTERIOR;
            case DECKS:
                return DECKS;
            default:
                return OTHER;
        }
    }

    @NonNull
    private static List<Trade> generate(boolean disable) {
        List<Trade> trades = new ArrayList<>();

        Trade sidingTrade = new Trade(SIDING);
        Trade guttersTrade = new Trade(GUTTERS);
        Trade paintingTrade = new Trade(PAINTING);
        Trade windowsTrade = new Trade(WINDOWS);
        Trade hvacunitsTrade = new Trade(HVACUNITS);
        Trade screensTrade = new Trade(SCREENS);
        Trade doorsTrade = new Trade(DOORS);
        Trade interiorTrade = new Trade(INTERIOR);
        Trade decksTrade = new Trade(DECKS);
        Trade otherTrade = new Trade(OTHER);

        sidingTrade.setDisable(disable);
        guttersTrade.setDisable(disable);
        paintingTrade.setDisable(disable);
        windowsTrade.setDisable(disable);
        hvacunitsTrade.setDisable(disable);
        screensTrade.setDisable(disable);
        doorsTrade.setDisable(disable);
        interiorTrade.setDisable(disable);
        decksTrade.setDisable(disable);
        otherTrade.setDisable(disable);

        trades.add(sidingTrade);
        trades.add(guttersTrade);
        trades.add(paintingTrade);
        trades.add(windowsTrade);
        trades.add(hvacunitsTrade);
        trades.add(screensTrade);
        trades.add(doorsTrade);
        trades.add(interiorTrade);
        trades.add(decksTrade);
        trades.add(otherTrade);

        return trades;
    }

    @NonNull
    public static String nameByType(String type, String defValue) {
        String name;
        switch (type) {
            case SIDING:
                name = "Siding";
                break;
            case GUTTERS:
                name = "Gutters";
                break;
            case PAINTING:
                name = "Painting";
                break;
            case WINDOWS:
                name = "Windows";
                break;
            case HVACUNITS:
                name = "HVAC Units";
                break;
            case SCREENS:
                name = "Screens";
                break;
            case DOORS:
                name = "Doors";
                break;
            case INTERIOR:
                name = "Interior";
                break;
            case DECKS:
                name = "Decks/Fencing";
                break;
            case OTHER:
            default:
                name = defValue;
        }
        return name;
    }

    /**
     * A null array returns the generated list with every entry keeping the given disable flag and
     * none touched.
     */
    public static List<Trade> to(@Nullable String[] types, boolean disabledListForTheRest) {
        if (types == null) {
            return generate(disabledListForTheRest);
        }
        List<Trade> trades = generate(disabledListForTheRest);
        for (Trade trade : trades) {
            // For each trade the first input that normalises to its type wins, then the break
            // stops the search; with {"roofing", "pool"} the other entry is enabled and named
            // "roofing".
            for (String typeFromTickets : types) {
                String validatedType = formatType(typeFromTickets);
                if (TextUtils.equals(validatedType, trade.getType())) {
                    trade.setChecked(false);
                    trade.setDisable(false);
                    // The raw input is the fallback name, so a custom type keeps its own text as
                    // the other entry's label, while known types get their fixed label such as
                    // "HVAC Units".
                    trade.setFormattedName(nameByType(validatedType, typeFromTickets));
                    break;
                }
            }
        }
        return trades;
    }

    /**
     * Output has one string per list entry, in list order, including unchecked and disabled ones.
     */
    public static String[] to(@NonNull List<Trade> trades) {
        String[] types = new String[trades.size()];
        for (int i = 0; i < types.length; i++) {
            // The other entry emits its lower-cased label so a custom type round-trips: a label of
            // "Roofing" becomes "roofing", and the default label stays "other".
            if (TextUtils.equals(trades.get(i).getType(), Trade.OTHER)) {
                types[i] = trades.get(i).getFormattedName().toLowerCase();
            } else {
                types[i] = trades.get(i).getType();
            }
        }
        return types;
    }

    public String getFormattedName() {
        return formattedName;
    }

    @DrawableRes
    public int getResourceId() {
        return resourceId;
    }

    public String getType() {
        return type;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isDisable() {
        return disable;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    public void setFormattedName(String formattedName) {
        this.formattedName = formattedName;
    }

    /**
     * Changes only the key; drawable and label still reflect the type given to the constructor.
     */
    public void setType(String type) {
        this.type = type;
    }
}
