/*
 * Maps role names to roles for lookup by name, as when parsing role lists from text.
 */
package security.principal;

import java.util.HashMap;
import java.util.Map;

/**
 * A registry for roles.
 *
 */
public class RoleRegistry {

    final private Map<String, Role> roles;

    public RoleRegistry() {
        roles = new HashMap<String, Role>();
    }

    /**
     * Register a role.
     * 
     * @param role
     */
    public void register(Role role) {
        // Registering a second role with the same name replaces the first; findRole gives null for
        // an unknown name.
        roles.put(role.getName(), role);
    }

    public Role findRole(String name) {
        return roles.get(name);
    }

    
}
