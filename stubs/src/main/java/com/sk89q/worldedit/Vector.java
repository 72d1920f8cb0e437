// Stand-in for the WorldEdit 6 API: an immutable 3D point.
package com.sk89q.worldedit;

public class Vector {
    private final double x, y, z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
    /**
     * These floor, while WorldEdit 6's Vector rounds to the nearest block, so x = 1.6 gives block
     * 1 here but 2 there.
     */
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }

    public Vector add(double dx, double dy, double dz) {
        return new Vector(x + dx, y + dy, z + dz);
    }

    public Vector add(Vector v) {
        return add(v.x, v.y, v.z);
    }

    public Vector getMinimum(Vector v) {
        return new Vector(Math.min(x, v.x), Math.min(y, v.y), Math.min(z, v.z));
    }

    public Vector getMaximum(Vector v) {
        return new Vector(Math.max(x, v.x), Math.max(y, v.y), Math.max(z, v.z));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vector v && v.x == x && v.y == y && v.z == z;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(x) * 31 * 31 + Double.hashCode(y) * 31 + Double.hashCode(z);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
