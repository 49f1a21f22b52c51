package app.validation;

import java.util.regex.Pattern;

/**
 * Input patterns for the account and sharing forms: a PIN is exactly four digits, an e-mail is
 * name@host.tld with a top-level part of two or more characters.
 */
public final class Validators {
    public static final Pattern PIN = Pattern.compile("^\\d{4}$");
    public static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]{2,}$");
}
