/*
 * Asks the user whether to upload a document or take a photo for the item identified by
 * pictureTag, and hands the choice to an OnDocumentActionListener. The dialog is non-cancelable
 * and none of its handlers dismisses it. Each callback therefore receives the dialog itself so the
 * listener can close it, and Cancel reports onClose.
 */
package com.zalrotia.sdk2.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalrotia.sdk.utils.TypefaceUtils;
import com.zalrotia.sdk2.R;

public class GetDocumentDialog extends Dialog {
    public static final String TAG = GetDocumentDialog.class.getSimpleName();
    /**
     * This value is passed back unchanged in each callback, so the listener can tell which item
     * the choice is for.
     */
    private String pictureTag;
    private OnDocumentActionListener onDocumentActionListener;

    public GetDocumentDialog(Context context, String pictureTag, @NonNull OnDocumentActionListener onDocumentActionListener) {
        super(context);
        this.pictureTag = pictureTag;
        this.onDocumentActionListener = onDocumentActionListener;
    }

    private void onUploadClick(View uploadBox) {
        if (onDocumentActionListener != null)
            onDocumentActionListener.onUploadDocument(this, pictureTag);
    }

    private void onTakePhotoClick(View takePhotoBox) {
        if (onDocumentActionListener != null)
            onDocumentActionListener.onTakePhotoDocument(this, pictureTag);
    }

    private void onCancelClick(View cancelBox) {
        if (onDocumentActionListener != null)
            onDocumentActionListener.onClose(this, pictureTag);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_get_pricture);

        // Back presses and outside taps are ignored, so the three buttons are the user's only way
        // to leave.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        TextView tvUploadDocument = (TextView) findViewById(R.id.tvUploadDocument);
        TextView tvTakePicture = (TextView) findViewById(R.id.tvTakePicture);
        Button btCancel = (Button) findViewById(R.id.btCancel);

        TypefaceUtils.setTypeface(R.string.helveticaneue_regular, btCancel);
        // The Cancel button uses the regular weight, and both option labels use the roman weight.
        TypefaceUtils.setTypeface(R.string.helveticaneue_roman, tvTakePicture, tvUploadDocument);

        // The clicks go to the btnUploadDocument and btnTakePicture containers rather than to the
        // labels found above; btCancel is both styled and clickable.
        findViewById(R.id.btnUploadDocument).setOnClickListener(v -> onUploadClick(v));
        findViewById(R.id.btnTakePicture).setOnClickListener(v -> onTakePhotoClick(v));
        findViewById(R.id.btCancel).setOnClickListener(v -> onCancelClick(v));
    }

    /**
     * Callbacks come from click listeners on the main thread, and each one receives the dialog so
     * the implementation decides when to dismiss it.
     */
    public interface OnDocumentActionListener {
        void onUploadDocument(GetDocumentDialog dialog, String pictureTag);

        void onTakePhotoDocument(GetDocumentDialog dialog, String pictureTag);

        void onClose(GetDocumentDialog dialog, String pictureTag);
    }
}
