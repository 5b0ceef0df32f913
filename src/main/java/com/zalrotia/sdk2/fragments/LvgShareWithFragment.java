/*
 * Shows a share form with an email field and a message field, and hands both fields out through
 * getters so the host can read what was typed. Tapping either label moves focus into its field and
 * opens the soft keyboard.
 */
package com.zalrotia.sdk2.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.utils.KeyboardUtils;

public class LvgShareWithFragment extends BaseFragment {

  private EditText emailEt;
  private EditText messageEt;

  public static LvgShareWithFragment newInstance() {
    return new LvgShareWithFragment();
  }

  @Override public void onBackAction() {

  }

  public EditText getEmailEt() {
    return emailEt;
  }

  public EditText getMessageEt() {
    return messageEt;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_share_with, container, false);
    // Both fields are set only here, so the getters return null until the view has been created.
    emailEt = (EditText) rootView.findViewById(R.id.email);
    messageEt = (EditText) rootView.findViewById(R.id.message);
      ((TextView) rootView.findViewById(R.id.email_tv)).setOnClickListener(view -> focusEmail(view));

      ((TextView) rootView.findViewById(R.id.message_tv)).setOnClickListener(view -> focusMessage(view));
    return rootView;
  }

  /**
   * Touch-mode focus is turned on first because requestFocus will not move focus to a view that
   * cannot take focus in touch mode. The host activity must be an AppCompatActivity for the cast
   * to succeed.
   */
  private void focusEmail(View view) {
    emailEt.setFocusableInTouchMode(true);
    emailEt.requestFocus();
    KeyboardUtils.showKeyboard((AppCompatActivity) getActivity());
  }

  private void focusMessage( View view) {
    messageEt.setFocusableInTouchMode(true);
    messageEt.requestFocus();
    KeyboardUtils.showKeyboard((AppCompatActivity) getActivity());
  }
}
