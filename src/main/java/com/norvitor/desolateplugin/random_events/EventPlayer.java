/*
 * Per-player state for random events, one record per player name kept by DesolateMain: dialogue
 * progress, hints found in the current treasure hunt, the detector cooldown and trivia attempts.
 * EventListener mutates the found-hints list in place and sets it back.
 */
package com.norvitor.desolateplugin.random_events;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class EventPlayer {

    private Map<Integer, Integer> currentDialogue = new HashMap<Integer, Integer>();
    private List<String> foundHints = new LinkedList<>();
    /**
     * Epoch milliseconds at which the detector may be used again; 0 means ready.
     */
    private long detectorTimer = 0L;

    private int triviaAttempts = 0;
    private boolean attemptMessage = false;

    public Map<Integer, Integer> getCurrentDialogue() {
        return currentDialogue;
    }

    public List<String> getFoundHints() {
        return foundHints;
    }

    public long getDetectorTimer() { return detectorTimer; }

    public void setFoundHints(List<String> foundHints) {
        this.foundHints = foundHints;
    }

    public void setCurrentDialogue(Map<Integer, Integer> currentDialogue) {
        this.currentDialogue = currentDialogue;
    }

    public void setDetectorTimer(long detectorTimer) {
        this.detectorTimer = detectorTimer;
    }

    public int getTriviaAttempts() {
        return triviaAttempts;
    }

    /**
     * A wrong answer is counted only when max > 0. With max 3, the first call reports 2 guesses
     * left, the second reports 1 guess left and the third reports no attempts left. Later calls
     * keep counting silently, since attemptMessage stays set.
     */
    public void increaseTriviaAttempts(Player player, int max) {

        if(max > 0) {
            triviaAttempts += 1;
            if(triviaAttempts >= max && !attemptMessage) {
                player.sendMessage(ChatColor.RED + "WRONG! You are now out of trivia attempts.");
                attemptMessage = true;
            } else {
                if(triviaAttempts < max) {
                    int guessesLeft = max - triviaAttempts;

                    if(guessesLeft > 1) {
                        player.sendMessage(ChatColor.RED + "That's wrong! " + guessesLeft + " guesses left.");
                    } else {
                        player.sendMessage(ChatColor.RED + "That's wrong! " + guessesLeft + " guess left.");
                    }

                }
            }
        }
    }
}
