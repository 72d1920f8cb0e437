// Stand-in for the 1.8 server API: an animal that can be tamed and owned.
package org.bukkit.entity;

public interface Tameable {
    void setTamed(boolean tame);

    AnimalTamer getOwner();

    void setOwner(AnimalTamer tamer);
}
