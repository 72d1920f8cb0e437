/*
 * Runs a chat trivia event built from a config section. The constructor sets the end time, winner
 * cap, attempt limit and answers, and picks one question at random. sendTriviaMessage announces
 * the event in game and on Discord. testMessage takes a player's chat message: it hides correct
 * answers from chat, records winners, rewards up to maxWinners of them and clears the plugin's
 * active event when the last place is taken. msgTimes holds minute marks, starting with the
 * opening minute, which isMsgTime checks and addMsgTime extends, and end() reports how many
 * players answered correctly.
 */
package com.norvitor.desolateplugin.random_events;

import com.norvitor.desolateplugin.DesolateMain;
import com.norvitor.desolateplugin.item.ItemManager;
import com.norvitor.desolateplugin.shop.ShopItem;
import com.norvitor.desolateplugin.util.MessageUtil;
import com.norvitor.desolateplugin.util.MiscUtil;

import java.util.HashSet;
import java.util.Set;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

public class Trivia implements ActiveEvent {

	private long endTime;
	private int maxWinners;
	/**
	 * A value of 0 or less means unlimited guesses: testMessage skips the limit and the
	 * announcement shows no guess count.
	 */
	private int maxAttempts = 0;
	private boolean strictMatching = false;
	private String question;
	/**
	 * In strict mode a message must equal one of these exactly, case included.
	 */
	private Set<String> answers;
	/**
	 * Holds player names, not UUIDs. It also collects correct answers that come in after the cap
	 * is reached, so its size can go past maxWinners.
	 */
	private Set<String> winners;
	private Set<Integer> msgTimes = new HashSet<Integer>();

	// Prevents instantiation without a file
	private Trivia() {
	}

	public Trivia(ConfigurationSection file) {
		// time is read in seconds, so 300 sets the end five minutes from now.
		this.endTime = System.currentTimeMillis() + file.getInt("time")*1000;
		// One winner for every three online players, rounded down, with a minimum of one: 10
		// players give 3, and 2 players give 1.
		this.maxWinners = Math.max(1, (Bukkit.getServer().getOnlinePlayers().size()/3));
		this.maxAttempts = file.getInt("max-attempts");
		this.answers = new HashSet<String>(file.getStringList("answers"));
		this.winners = new HashSet<String>();

		// Pick question randomly
		this.question = MiscUtil.randomIndex(file.getStringList("questions"));

		// Only read 'strict-matching' if it is set
		if(file.isBoolean("strict-matching"))
			this.strictMatching = file.getBoolean("strict-matching");

		// Adds the starting minute, for example 5 for a 300-second event, so isMsgTime(5) is true
		// from the start.
		this.msgTimes.add((int)Math.round(this.getMinutesTillEnd()));
	}

	public void sendTriviaMessage() {
		for(Player player: Bukkit.getServer().getOnlinePlayers()) {
			this.sendTriviaMessage(player);
		}

		// Send a message to Discord
		this.sendDiscordMessage();
	}

	public void sendTriviaMessage(Player player) {
		player.sendMessage(ChatColor.GOLD + "---------------------------------------------");
		player.sendMessage(ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + "[EVENT] " + ChatColor.GREEN + "" + ChatColor.BOLD + "TRIVIA");
		if(this.maxAttempts > 1)
			player.sendMessage(ChatColor.GRAY + "Answer the question in chat for a reward! (" + this.maxAttempts + " guesses)");
		else if(this.maxAttempts == 1)
			player.sendMessage(ChatColor.GRAY + "Answer the question in chat for a reward! (1 guess)");
		else
			player.sendMessage(ChatColor.GRAY + "Answer the question in chat for a reward!");
		player.sendMessage("");
		player.sendMessage(ChatColor.GREEN + "" + ChatColor.BOLD + "QUESTION: " + ChatColor.RESET + this.question);
		player.sendMessage("");
		// Below two minutes the countdown switches to seconds, so 1.5 minutes shows as 90 seconds.
		if(this.getMinutesTillEnd() >= 2)
			player.sendMessage(ChatColor.GRAY + "" + Math.round(this.getMinutesTillEnd()) + " minutes remaining..");
		else
			player.sendMessage(ChatColor.GRAY + "" + Math.round(this.getMinutesTillEnd()*60) + " seconds remaining..");
		player.sendMessage(ChatColor.GOLD + "---------------------------------------------");
	}

	public double getMinutesTillEnd() {
		// This becomes negative once endTime has passed, and the float division keeps fractions of
		// a minute.
		long time = (this.endTime - System.currentTimeMillis());

		return (float)(time/1000f/60f);
	}

	public void testMessage(Player player, String message, Cancellable event, EventPlayer eventPlayer) {
		DesolateMain plugin = DesolateMain.getInstance();

		// A correct answer is always removed from chat, even when it then earns nothing because
		// the player's attempts are used up or they already won.
		if(testAnswer(message)) {
			String playerName = player.getName();
			// Do not send their message to global chat because they are answering the question
			event.setCancelled(true);

			// Players who used up their attempts cannot answer anymore
			if(this.maxAttempts > 0 && eventPlayer.getTriviaAttempts() >= this.maxAttempts)
				return;

			if (this.winners.contains(playerName)) {
				player.sendMessage(ChatColor.RED + "You have already answered the question!");
				return;
			} else {
				// The name is added before the cap check, so a late correct answer is recorded
				// too, and that player gets the already-answered reply if they try again.
				this.winners.add(playerName);

				if(this.winners.size() > this.maxWinners) {
					player.sendMessage(ChatColor.RED + "You got the answer, but others were faster. Better luck next time!");
					return;
				}

				// Example: with maxWinners 3, the first winner leaves 2 and the third leaves 0,
				// which ends the event here.
				int winnersLeft = this.maxWinners - this.winners.size();
				MessageUtil.sendMessageToAllPlayers(ChatColor.GREEN + "" + ChatColor.BOLD + playerName + " guessed the correct answer!" + ChatColor.GRAY + " (" + winnersLeft + " left)");

				// Send a message to Discord
				MiscUtil.sendDiscordMessage("chat-log", "```" + playerName + " guessed the correct answer! (" + winnersLeft + " left)```");

				this.reward(player);

				// The plugin's active event is cleared directly here, without calling end().
				if(winnersLeft == 0) {
					plugin.setActiveHuntTimer(0);
					plugin.setActiveHunt(null);

					plugin.removeEventPlayers();
				}
			}
		} else {
			// Only wrong guesses from players who have not won count against the attempt limit.
			if (!this.winners.contains(player.getName()))
				eventPlayer.increaseTriviaAttempts(player, this.maxAttempts);
		}

	}

	@Override
	public void end() {
		// The count includes late correct answers added past maxWinners; only the case where
		// nobody answered is also sent to Discord.
		if(this.winners.size() > 0) {
			if(this.winners.size() == 1)
				MessageUtil.sendMessageToAllPlayers(ChatColor.GREEN + "" + ChatColor.BOLD + "Trivia Event has ended! One player got the correct answer.");
			else
				MessageUtil.sendMessageToAllPlayers(ChatColor.GREEN + "" + ChatColor.BOLD + "Trivia Event has ended! " + this.winners.size() + " players got the correct answer.");
		} else {
			MessageUtil.sendMessageToAllPlayers(ChatColor.RED + "" + ChatColor.BOLD + "Trivia Event has ended! Nobody got the correct answer.");

			// Send a message to Discord
			 MiscUtil.sendDiscordMessage("chat-log", "```Trivia Event has ended! Nobody got the correct answer.```");
		}
	}

	/**
	 * The Discord copy leaves out the question and the guess count, and switches from minutes to
	 * seconds at the same two-minute mark.
	 */
	public void sendDiscordMessage() {
		StringBuilder msg = new StringBuilder("");

		// Add the standard trivia message
		msg.append("```");
		msg.append("-----------------------------------------------\n");
		msg.append("[EVENT] TRIVIA\n");
		msg.append("Answer the question in chat for a reward!\n");
		msg.append("\n");

		double time = this.getMinutesTillEnd();
		if(time >= 2)
			msg.append(Math.round(time) + " minutes remaining..");
		else
			msg.append(Math.round(time*60) + " seconds remaining..");

		msg.append("```");

		MiscUtil.sendDiscordMessage("chat-log", msg.toString());
	}

	public boolean isMsgTime(int time) {
		return this.msgTimes.contains(time);
	}

	public void addMsgTime(int time) {
		this.msgTimes.add(time);
	}

	private boolean testAnswer(String givenAnswer) {
		// Non-strict matching accepts a message that contains any answer in lower case, so the
		// answer Paris matches it is paris; the message itself is not lowercased here. Both modes
		// end with an exact, case-sensitive lookup in the set.
		if(!this.strictMatching) {
			for(String ans: this.answers) {
				if(givenAnswer.contains(ans.toLowerCase()))
					return true;
			}
		}
		return this.answers.contains(givenAnswer);
	}

	private void reward(Player player) {
		DesolateMain plugin = DesolateMain.getInstance();

		// Nothing is given when no shop item named TriviaRewardBox is loaded, and in that case the
		// player gets no message.
		ShopItem triviaBox = plugin.getItem("TriviaRewardBox");
		if(triviaBox != null) {
			ItemStack box = triviaBox.createItemStack();
			ItemManager.addItem(player, box);
			player.sendMessage(ChatColor.AQUA + "You have received a Trivia Reward Box.");
		}
	}
}
