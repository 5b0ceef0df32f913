/*
 * Formats phone-number input in an EditText against one of two masks, where '#' is a digit slot
 * and every other character is a literal; a leading '+' picks the longer mask. beforeTextChanged
 * notes whether the edit deletes, and onTextChanged saves the input with mask literals stripped.
 * afterTextChanged inserts literals as digits are typed, or puts back the stripped input when the
 * text no longer fits the mask. The isEditing flag keeps the watcher's own edits from re-entering
 * it.
 */
package com.zalrotia.sdk2.views;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.zalrotia.sdk2.utils.LvgViewUtils;

public class LvgMaskWatcher implements TextWatcher {

    private static final char MASK_CHAR = '#';
    private static final String MASK = "(###) ###-####";
    private static final String MASK_WITH_PLUS = "+# (###) ###-####";

    private boolean isEditing;
    private boolean isDeleting;
    private String userInput;


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        isDeleting = count > after;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs before afterTextChanged, so userInput holds the unmasked text that afterTextChanged
        // may fall back to.
        if (isEditing) return;
        userInput = userInputWithoutMask(s, getMask(s));
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (isEditing) return;
        // Set before touching s because each replace or insert below calls this watcher again.
        isEditing = true;
        if (isDeleting) {
            addMaskIfNeeded(s, getMask(s));
            isEditing = false;
            return;
        }
        approveMaskIfNeeded(s, getMask(s));
        // Text that is not a valid prefix of the mask is swapped for the stripped input, so "(12a"
        // becomes "12a".
        if (!isMaskedInput(s, getMask(s))) {
            int length = s.length();
            s.replace(0, length, userInput, 0, userInput.length());
        }
        isEditing = false;
    }

    public static void updateMaskIfNeeded(EditText editText) {
        String str = editText.getText().toString();
        if (!TextUtils.isEmpty(str)) {
            String mask = LvgMaskWatcher.getMask(str);
            Editable s = editText.getText();
            if (LvgMaskWatcher.shouldUseMask(str)) {
                LvgMaskWatcher.addMaskIfNeeded(s, mask);
            }
            LvgViewUtils.cursorToEnd(editText);
        }
    }

    @NonNull
    public static String userInputWithoutMask(@NonNull CharSequence s, @NonNull String mask) {
        long length = s.toString().length();
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < length; i++) {
            char currentMaskChar;

            if (s.charAt(i) == '+' && i == 0) {
                builder.append(s.charAt(i));
                continue;
            } else if (i >= mask.length()) {
                builder.append(s.charAt(i));
                continue;
            }

            currentMaskChar = mask.charAt(i);
            if (currentMaskChar == MASK_CHAR) {
                builder.append(s.charAt(i));
                continue;
            }
            if (currentMaskChar != MASK_CHAR
                    && currentMaskChar != s.charAt(i)) {
                builder.append(s.charAt(i));
            }
        }
        return builder.toString();
    }

    private static boolean shouldUseMask(@NonNull CharSequence s) {
        String sb = getMask(s);
        String str = s.toString().replace("+", "");
        // All '+' signs are removed before the length is compared with the mask's 10 or 11 digit
        // slots; mask literals already in the text still count toward the length.
        return str.length() <= countMasks(sb.toCharArray());
    }

    public static String getMask(@NonNull CharSequence s) {
        if (s.length() > 0 && s.charAt(0) == '+') {
            return MASK_WITH_PLUS;
        }
        return MASK;
    }

    private static boolean isMaskedInput(@NonNull Editable s, @NonNull String mask) {
        long length = s.toString().length();
        // True only when s is no longer than the mask and each character either equals the literal
        // at its position or is a digit in a '#' slot, so "(12" passes and "12" fails at the '('.
        if (length > mask.length()) return false;
        for (int i = 0; i < length; i++) {
            char currentChar = s.charAt(i);
            char currentMaskChar = mask.charAt(i);
            if ((currentMaskChar != MASK_CHAR && currentChar == currentMaskChar)
                    || (currentMaskChar == MASK_CHAR && isValidInput(currentChar))) {
                continue;
            }
            return false;
        }
        return true;
    }

    private static void addMaskIfNeeded(@NonNull Editable s, @NonNull String mask) {
        final long length = s.toString().length();
        // Only text made of digits, with at most a leading '+', is rebuilt; text that already
        // holds literals is left as it is.
        if (length > mask.length() || length == 0) return;
        for (int i = 0; i < length; i++) {
            char maskChar = s.charAt(i);
           if (!(maskChar == '+' && i == 0) && !isValidInput(maskChar)) return;
        }
        StringBuilder builder = new StringBuilder();
        int pos = 0;
        int maskPos = 0;
        if (s.charAt(pos) == '+') pos++;
        // Walks the mask, copying literals and filling each '#' with the next input character, and
        // stops once the input runs out. So "1234" becomes "(123) 4", "+12" becomes "+1 (2", and
        // no trailing literals are added.
        do {
            char maskChar = mask.charAt(maskPos);
            if (maskChar == MASK_CHAR) {
                builder.append(s.charAt(pos));
                pos++;
            } else {
                builder.append(maskChar);
            }
            maskPos++;
        } while (maskPos < mask.length() && pos < length);
        s.replace(0, s.length(), builder.toString(), 0, builder.length());
    }

    private static void approveMaskIfNeeded(@NonNull Editable s, @NonNull String mask) {
        final int length = s.length();
        if (length >= mask.length() || length <= 0) return;
        // length counts the text after the new character; if that character already matches the
        // literal at its slot, nothing is added.
        if (mask.charAt(length - 1) == s.charAt(length - 1)) return;
        // When the next slot takes a digit and the typed character landed in a literal slot, that
        // single literal is inserted before it, so a first "1" becomes "(1".
        if (mask.charAt(length) == MASK_CHAR) {
            if (mask.charAt(length - 1) == MASK_CHAR) return;
            s.insert(length - 1, mask, length - 1, length);
            return;
        }
        int lastMaskIndex = length;
        int nextPos = length;
        // Otherwise this walks back over the literals from the next slot to the nearest '#',
        // leaving nextPos on the first literal of that run.
        while(lastMaskIndex > 0 && mask.charAt(lastMaskIndex) != MASK_CHAR){
            nextPos = lastMaskIndex--;
        }
        // The typed character sits in a literal slot followed by more literals, so the whole run
        // is inserted before it: "+12" becomes "+1 (2".
        if (nextPos < length && nextPos > 0){
            StringBuilder builder = new StringBuilder();
            do {
                builder.append(mask.charAt(nextPos));
                nextPos++;
            }while (nextPos < mask.length()  && mask.charAt(nextPos) != MASK_CHAR);
            s.insert(length - 1, builder);
            return;
        }
        // The typed character filled the last digit slot before a run of literals, so the run is
        // appended: "(123" becomes "(123) ".
        do {
            s.append(mask.charAt(nextPos));
            nextPos++;
        }while (nextPos < mask.length() && mask.charAt(nextPos) != MASK_CHAR);
    }

    private static int countMasks(char[] chars) {
        int count = 0;
        for (char c : chars) {
            if (c == MASK_CHAR) {
                count++;
            }
        }
        return count;
    }
    private static boolean isValidInput(char c){
        return Character.isDigit(c);
    }
}
