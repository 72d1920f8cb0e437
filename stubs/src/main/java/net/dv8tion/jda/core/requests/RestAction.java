// Stand-in for the JDA 3 Discord library: a request that is carried out when queued (no network).
package net.dv8tion.jda.core.requests;

import java.util.function.Supplier;

public class RestAction<T> {
    private final Supplier<T> action;

    public RestAction(Supplier<T> action) {
        this.action = action;
    }

    public void queue() {
        action.get();
    }
}
