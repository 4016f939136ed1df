/*
 * Holds a principal's identity, credential, contact data and role set, and builds one from a
 * comma-separated text record. parsePrincipal splits the record, resolves role names through the
 * shared registry from Roles and hands the fields to the full constructor. hasRole then checks
 * membership in that set, which depends on Role equality, and the display name falls back to the
 * login name.
 */
package security.principal;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.fenrenex.util.Base64;

/**
 * Implementation for a principal.
 * 
 */
public class PrincipalImpl implements Principal {

 
    private final int id;

 
    private final String name;


    /** An optional display name. */
    private String displayName;

    private String credential;


    /** How many times did we sign in. */
    private int loginCount;

    /** The email. */
    private String email;

    /**
     * Filled only by the constructors; the full constructor keeps the caller's set itself, so
     * later changes to that set show up in hasRole.
     */
    private final Set<Role> roles;

    private String remark;

    /**
     * Leaves displayName, email and remark null, so getDisplayName returns the name.
     */
    public PrincipalImpl(final int id, final String name, String credential, Date creationDate) {
        this.id = id;
        this.name = name;
        this.credential = credential;
        roles = new HashSet<Role>();
    }

    
    /**
     * Parse a comma separated principal record.
     */
    public static Principal parsePrincipal(final String str) {
        System.err.println("parcing principal");
        // Fields in order: id, name, credential, password, login count, godMode, creation and last
        // login times in epoch milliseconds, email, role names, then three optional fields. A
        // missing required field throws ArrayIndexOutOfBoundsException and a non-numeric one
        // throws NumberFormatException.
        String[] tokens = str.split(",");
        int pos = 0;
        final int id = Integer.parseInt(tokens[pos++]);
        final String name = tokens[pos++];
        final String credential = tokens[pos++];
        final String passwd = tokens[pos++];
        final int loginCount = Integer.parseInt(tokens[pos++]);
        final int godMode = Integer.parseInt(tokens[pos++]);
       final Date creationDate = new Date(Long.parseLong(tokens[pos++]));
        final Date lastLogin = new Date(Long.parseLong(tokens[pos++]));
        // Commas would split the email, so the record stores them as '*' and they are restored
        // here.
        final String email = tokens[pos++].replace('*', ',');
        final RoleRegistry roleRegistry = Roles.getRegistry();
        final Set<Role> roles = new HashSet<Role>();
        // Role names are separated by '|', so "Player|Admin" gives the PLAYER and ADMIN constants
        // from the registry.
        final String roleNames[] = tokens[pos++].split("\\|");
        for (String roleName : roleNames) {
            final Role role = roleRegistry.findRole(roleName);
            roles.add(role);
        }
        final String displayName;
        final int failedLogins;
        final int locationId;
        // A ten-token record such as "7,alice,c,p,3,0,0,0,a*b@x,Player" ends with pos equal to
        // tokens.length, so the defaults below apply; once an eleventh token exists, the twelfth
        // and thirteenth must exist too.
        if (pos < tokens.length) {
            final String encodedNickname = tokens[pos++];
            try {
                // The display name is stored as Base64, whose alphabet has no comma, and is
                // decoded as UTF-8.
                byte[] nicknameBytes = Base64.decode(encodedNickname);
                displayName = new String(nicknameBytes, "UTF-8");
            }
            catch (UnsupportedEncodingException e) {
               throw new RuntimeException(e);
            }
            failedLogins = Integer.parseInt(tokens[pos++]);
            locationId = Integer.parseInt(tokens[pos++]);
        } else {
            displayName = name;
            failedLogins = 0;
            locationId = 1000;
        }


        return new PrincipalImpl(id, name, credential, displayName, passwd, loginCount, godMode,
                creationDate, lastLogin, email, roles, failedLogins, locationId, "");
    }


    @Override
    public int getId() {
        return id;
    }


    @Override
    public String getDisplayName() {
        // Tests null first so equals is never called on null.
        if (displayName == null || displayName.equals("")) {
            // no alias set
            return name;
        } else {
            return displayName;
        }

    }


    @Override
    public boolean hasRole(Role role) {
        return roles.contains(role);
    }


    public void onLogin(int loginCount) {
    }


    public String getEmail() {
        return email;
    }


    public String getRemark() {
        return remark;
    }


    public String getCredential() {
        return credential;
    }


    public String getName() {
        return name;
    }


    public void setRemark(String remark) {
        this.remark = remark;
    }


    public void setLoginCount(final int loginCount) {
        this.loginCount = loginCount;
    }
    
 
    @Override
    public String toString() {
        return "PrincipalImpl[name=" + name + ",display=" + displayName + ",id=" + id + ",loginCount=" + loginCount + ",email="
                + email + "]";
    }


    public PrincipalImpl(int id, String name, String credential, String displayName, String passwd, int loginCount, int godMode,
            Date creationDate, Date lastLogin, String email, Set<Role> roles, int failedLogins, int locationId, String remark) {
        super();
        this.id = id;
        this.name = name;
        this.displayName = displayName;
        this.credential = credential;
        this.loginCount = loginCount;
        this.email = email;
        this.roles = roles;
        this.remark = remark;
    }



}
