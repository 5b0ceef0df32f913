package restmodule.models.ticket;

import restmodule.models.profile.UserProfile;

/**
 * The registered user who wrote a note: a user profile (names, e-mail, avatar) as the server
 * sends it in the note's "author".
 */
public class Author extends UserProfile {
}
