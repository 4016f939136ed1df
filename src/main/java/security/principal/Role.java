package security.principal;

/**
 * Interface to represent a role (e.g. administrator).
 */
public interface Role {

    /**
     * The key under which RoleRegistry stores and finds the role.
     */
    String getName();
}
