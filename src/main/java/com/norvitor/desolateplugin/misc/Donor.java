/*
 * Holds one donor's name, rank and chosen shop particle style as plain mutable fields, and
 * combines rank and style into the yes/no check used when drawing shop-sign effects.
 */
package com.norvitor.desolateplugin.misc;

public class Donor {
    private String name;
    private ShopParticles shopParticles;
    private DonorRank rank;
    public enum DonorRank {
        NOBLE, DUKE, LORD, KING
    }
    public enum ShopParticles {
        NONE, SPARKLE, ERUPTION
    }

    public String getName() {
        return name;
    }
    public void setName(String playerName) {
        this.name = playerName;
    }
    public boolean shopParticles() {
        // True only for LORD or KING (ordinal 2 or 3) with a style other than NONE (ordinal 0); a
        // null rank or style throws here.
        return (rank.ordinal() > 1 && shopParticles.ordinal() > 0);
    }
    public ShopParticles getShopParticles() {
        return shopParticles;
    }
    public void setShopParticles(ShopParticles sP) {
        shopParticles = sP;
    }
    public DonorRank getRank() {
        return rank;
    }
    public void setRank(DonorRank rank) {
        this.rank = rank;
    }
}
