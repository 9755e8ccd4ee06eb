package app.login;

import reader.model.BaseEntry;

/**
 * Asks the main screen to show the shelf page, where the reader logs in to borrow.
 */
public class LoginPage extends BaseEntry {
}
