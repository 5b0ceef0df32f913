package restmodule.models.ticket;

import java.util.LinkedHashMap;

/**
 * A ticket's "restrictions" object, kept as the server sends it (name to value), so it is stored
 * with the claim unchanged.
 */
public class Restrictions extends LinkedHashMap<String, Object> {
}
