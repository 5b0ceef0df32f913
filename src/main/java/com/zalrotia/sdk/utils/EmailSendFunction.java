package com.zalrotia.sdk.utils;

import io.reactivex.functions.Function;

import restmodule.models.Email;

/**
 * A stateless mapper that sends the email as a side effect and passes the same object on. Use the
 * shared instance.
 */
public final class EmailSendFunction implements Function<Email, Email> {

  public static final EmailSendFunction instance = new EmailSendFunction();

  private EmailSendFunction() {}

  @Override
  public final Email apply(Email email) throws Exception {
    SendEmail.processEmail(email);
    return email;
  }
}
