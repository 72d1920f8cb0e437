// Stand-in for the WorldEdit 6 API: thrown when an edit session passes its block limit.
package com.sk89q.worldedit;

public class MaxChangedBlocksException extends Exception {
    public MaxChangedBlocksException(int max) {
        super("Max blocks changed in an operation reached (" + max + ").");
    }
}
