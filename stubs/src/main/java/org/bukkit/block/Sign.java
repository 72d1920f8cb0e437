// Stand-in for the 1.8 server API: the state of a sign block with its four lines.
package org.bukkit.block;

public class Sign extends BlockState {
    private final String[] lines;

    public Sign(Block block) {
        super(block);
        this.lines = block.getSignLines();
    }

    public String getLine(int index) {
        return lines[index];
    }
}
