/*
 * Gives a role whose identity is only its name, with equals and hashCode agreeing so roles work as
 * set elements and map keys.
 */
package security.principal;

/**
 * A role with just a name.
 * <p>
 * A simple role is identified by its name.
 */
@SuppressWarnings("rawtypes")
public class SimpleRole implements Role {

    /** The role name. */
    private final String name;

    public SimpleRole(String name) {
        super();
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        Class clazz = obj.getClass();
        // An exact class check, so an instance of a subclass never equals a SimpleRole, even with
        // the same name.
        if (SimpleRole.class != clazz)
            return false;
        SimpleRole other = (SimpleRole) obj;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        return true;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // For example, a null name gives 31, otherwise the result is 31 plus the name's hash code.
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return name;
    }
}
