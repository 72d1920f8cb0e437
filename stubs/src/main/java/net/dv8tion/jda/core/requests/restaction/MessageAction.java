// Stand-in for the JDA 3 Discord library: sending one message.
package net.dv8tion.jda.core.requests.restaction;

import java.util.function.Supplier;
import net.dv8tion.jda.core.entities.Message;
import net.dv8tion.jda.core.requests.RestAction;

public class MessageAction extends RestAction<Message> {
    public MessageAction(Supplier<Message> send) {
        super(send);
    }
}
