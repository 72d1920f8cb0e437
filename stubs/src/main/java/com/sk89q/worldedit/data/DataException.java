// Stand-in for the WorldEdit 6 API: a schematic file that cannot be read.
package com.sk89q.worldedit.data;

public class DataException extends Exception {
    public DataException(String msg) {
        super(msg);
    }
}
