// Stand-in for the JDA 3 Discord library: a user inside the guild, with nickname and permissions.
package net.dv8tion.jda.core.entities;

import java.util.EnumSet;
import java.util.Set;
import net.dv8tion.jda.core.Permission;

public class Member {
    private final Guild guild;
    private final User user;
    private String nickname;
    private final Set<Permission> permissions = EnumSet.noneOf(Permission.class);

    public Member(Guild guild, User user) {
        this.guild = guild;
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    public String getNickname() {
        return nickname;
    }

    public String getEffectiveName() {
        return nickname != null ? nickname : user.getName();
    }

    /** Administrators hold every permission. */
    public boolean hasPermission(Permission... needed) {
        // Only ADMINISTRATOR grants everything here; JDA also grants every permission to the guild
        // owner.
        if (permissions.contains(Permission.ADMINISTRATOR)) {
            return true;
        }
        for (Permission p : needed) {
            if (!permissions.contains(p)) {
                return false;
            }
        }
        return true;
    }

    // stand-in
    public Set<Permission> getPermissionSet() {
        return permissions;
    }
}
