/*
 * Defines the fixed roles as constants and lazily builds one shared registry that holds all five.
 */
package security.principal;

/**
 * Simple set of roles.
 */
public class Roles {

    private static RoleRegistry registry;

    public static final Role PLAYER = new SimpleRole("Player"); 

    public static final Role ONLINE = new SimpleRole("Online");
    
    public static final Role TESTER = new SimpleRole("Tester");
        
    public static final Role DEVELOPER = new SimpleRole("Developer");

    public static final Role ADMIN = new SimpleRole("Admin");

 
    /**
     * Return the registry, creating it with all roles on first use.
     */
    public static RoleRegistry getRegistry() {
        // The first call creates and fills the registry, and each later call returns that same
        // instance, so roles looked up by name are these constants.
        if (registry == null) {
            registry = new RoleRegistry();
            registry.register(PLAYER);
            registry.register(ONLINE);
            registry.register(TESTER);
            registry.register(DEVELOPER);
            registry.register(ADMIN);
        }
        return registry;
    }

}
