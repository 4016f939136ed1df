package security.principal;

/**
 * Interface for a principal.
 * 
 * <p>The purpose of a principal is to identify a peer for authentication 
 * and authorization (access control).
 */
public interface Principal {

    /**
     * Return the ID.
     */
    int getId();
    
    
    /**
     * Return name to be displayed.
     * 
     */
    String getDisplayName();
    
    
    /**
     * Check if principal has role.
     */
    boolean hasRole(Role role);
}
