// Stand-in for the WorldEdit 6 API: a copied cuboid of blocks, saved as a plain text schematic.
package com.sk89q.worldedit;

import com.sk89q.worldedit.data.DataException;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import org.bukkit.Material;
import org.bukkit.block.Block;

/**
 * File format, one item per line:
 *   schematic SX SY SZ
 *   origin X Y Z
 *   offset X Y Z
 *   x y z MATERIAL data      (relative to the cuboid's low corner, one line per block)
 */
public class CuboidClipboard {
    private final int sx, sy, sz;
    private final Material[][][] types;
    private final byte[][][] data;
    private Vector origin;
    private Vector offset;

    public CuboidClipboard(Vector size, Vector origin) {
        this(size, origin, new Vector(0, 0, 0));
    }

    public CuboidClipboard(Vector size, Vector origin, Vector offset) {
        sx = size.getBlockX();
        sy = size.getBlockY();
        sz = size.getBlockZ();
        types = new Material[sx][sy][sz];
        data = new byte[sx][sy][sz];
        this.origin = origin;
        this.offset = offset;
    }

    /** Reads the blocks from origin to origin + size - 1. */
    @SuppressWarnings("deprecation")
    public void copy(EditSession session) {
        for (int x = 0; x < sx; x++) {
            for (int y = 0; y < sy; y++) {
                for (int z = 0; z < sz; z++) {
                    Block b = session.block(origin.add(x, y, z));
                    types[x][y][z] = b.getType();
                    data[x][y][z] = b.getData();
                }
            }
        }
    }

    /** Writes the blocks with their low corner at newOrigin + offset; noAir leaves air out. */
    public void paste(EditSession session, Vector newOrigin, boolean noAir) throws MaxChangedBlocksException {
        Vector base = newOrigin.add(offset);
        for (int x = 0; x < sx; x++) {
            for (int y = 0; y < sy; y++) {
                for (int z = 0; z < sz; z++) {
                    Material type = types[x][y][z];
                    if (type == null || (noAir && type == Material.AIR)) {
                        continue;
                    }
                    session.setBlock(base.add(x, y, z), type, data[x][y][z]);
                }
            }
        }
    }

    /**
     * Writes a plain text file, while WorldEdit 6 saves a gzipped NBT schematic in the MCEdit
     * format, so neither can read the other's files.
     */
    public void saveSchematic(File file) throws IOException, DataException {
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (PrintWriter out = new PrintWriter(file)) {
            out.println("schematic " + sx + " " + sy + " " + sz);
            out.println("origin " + origin.getBlockX() + " " + origin.getBlockY() + " " + origin.getBlockZ());
            out.println("offset " + offset.getBlockX() + " " + offset.getBlockY() + " " + offset.getBlockZ());
            for (int x = 0; x < sx; x++) {
                for (int y = 0; y < sy; y++) {
                    for (int z = 0; z < sz; z++) {
                        if (types[x][y][z] != null) {
                            out.println(x + " " + y + " " + z + " " + types[x][y][z].name() + " " + data[x][y][z]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads only the plain text layout written by saveSchematic here, not the MCEdit NBT
     * schematics that WorldEdit 6 loads.
     */
    public static CuboidClipboard loadSchematic(File file) throws DataException, IOException {
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            Vector size = readVector(in.readLine(), "schematic");
            CuboidClipboard clip = new CuboidClipboard(size, readVector(in.readLine(), "origin"), readVector(in.readLine(), "offset"));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.isBlank()) {
                    continue;
                }
                String[] p = line.trim().split(" ");
                try {
                    int x = Integer.parseInt(p[0]), y = Integer.parseInt(p[1]), z = Integer.parseInt(p[2]);
                    clip.types[x][y][z] = Material.valueOf(p[3]);
                    clip.data[x][y][z] = Byte.parseByte(p[4]);
                } catch (RuntimeException e) {
                    throw new DataException("Bad schematic line in " + file + ": " + line);
                }
            }
            return clip;
        }
    }

    private static Vector readVector(String line, String key) throws DataException {
        String[] p = line == null ? new String[0] : line.trim().split(" ");
        if (p.length != 4 || !p[0].equals(key)) {
            throw new DataException("Expected '" + key + " X Y Z' in schematic, got: " + line);
        }
        return new Vector(Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3]));
    }
}
